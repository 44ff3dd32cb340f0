/*
 * Shows one chosen picture at full screen width and, when allowed, lets it be deleted. setPictures
 * records the index and loads that picture. The delete button sends what 115 with arg1 set to that
 * index to the handler, then closes the dialog.
 */
package com.alvetix.rbwdjdo.module.dynamic.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.module.dynamic.bean.MultiPictureBean;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.image.ImageLoader;

import java.util.List;

/**
 * 浏览选择的图片, 可删除
 */
public class PicOptionsDialog extends Dialog {
    private ImageView image;
    private int position;

    public PicOptionsDialog(Context context, final Handler handler, boolean canDelete) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_dynamic_pic_options);
        image = (ImageView) findViewById(R.id.pic_options_img);
        View deleteButton = findViewById(R.id.pic_options_delete_btn);
        // With canDelete false the button is gone, so no 115 message can be sent.
        deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(115, position, 0).sendToTarget();
                dismiss();
            }
        });
    }

    /**
     * Call this before showing the dialog. position must be a valid index into pictures, or get
     * throws.
     */
    public void setPictures(int position, List<MultiPictureBean> pictures) {
        this.position = position;
        String path = pictures.get(position).getPath();
        // 大图另用一个缓存键, 不与格子里的小图混用
        new ImageLoader(path, "big" + path).load(image, -1, MyApplication.phoneInfo.screenWidth);
    }
}

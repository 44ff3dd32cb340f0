/*
 * Offers photograph, album, video and cancel options, and passes the tag of a tapped option to the
 * listener. showPhotoOnly and showAllOptions hide or show the video option before the dialog is
 * shown.
 */
package com.alvetix.rbwdjdo.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alvetix.rbwdjdo.R;

/**
 * 选择拍照, 相册或视频
 */
public class MediaChooserDialog extends Dialog implements View.OnClickListener {
    private MediaChooserListener listener;
    private View videoText;

    public interface MediaChooserListener {
        void onChoose(String chooser);
    }

    public MediaChooserDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.yh_media_chooser_dialog);
        findViewById(R.id.media_photograph_tx).setOnClickListener(this);
        findViewById(R.id.media_album_tx).setOnClickListener(this);
        findViewById(R.id.media_cancel_tx).setOnClickListener(this);
        videoText = findViewById(R.id.media_video_tx);
        videoText.setOnClickListener(this);
    }

    public void setOnChooseListener(MediaChooserListener listener) {
        this.listener = listener;
    }

    public void showPhotoOnly() {
        videoText.setVisibility(View.GONE);
    }

    public void showAllOptions() {
        videoText.setVisibility(View.VISIBLE);
    }

    /**
     * Dismissing first means the dialog closes whatever is tapped. listener is used without a null
     * check, so set it before showing.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        // 选项的 tag 即选择: "photograph", "album", "video"; 取消没有 tag
        if (v.getTag() != null) {
            listener.onChoose((String) v.getTag());
        }
    }
}

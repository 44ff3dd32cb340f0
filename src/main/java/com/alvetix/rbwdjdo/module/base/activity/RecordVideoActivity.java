/*
 * Screen titled for video recording whose only wired action opens ChoiceVideoActivity to pick a
 * local video and hands that result straight back to its own caller.
 */
package com.alvetix.rbwdjdo.module.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;

/**
 * 拍摄视频; 可选择本地视频, 其路径以 "path" 返回
 */
public class RecordVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_record_video);
        initTitleBar("拍摄视频");
        findViewById(R.id.record_video_choice_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RecordVideoActivity.this, ChoiceVideoActivity.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for request code 1 is forwarded; the chooser's Intent is returned
        // as it came, and a cancelled pick leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

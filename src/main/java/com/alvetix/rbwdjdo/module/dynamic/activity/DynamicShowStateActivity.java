/*
 * Base screen offering toasts for pending dynamic uploads and for video recording being
 * unsupported, plus an empty initPage hook for subclasses.
 */
package com.alvetix.rbwdjdo.module.dynamic.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.module.dynamic.upload.UploadManager;

/**
 * 显示动态上传状态的页面
 */
public class DynamicShowStateActivity extends BaseActivity {

    //子类绑定视图和数据之后调用
    protected void initPage() {
    }

    //提示待发布的动态数
    protected void showUploadState() {
        // Counts UploadManager.stateList at the moment of the call.
        showToast("有 " + UploadManager.stateList.size() + " 条动态待发布");
    }

    protected void showUnsupportedTip() {
        showToast("系统版本过低，无法录制视频");
    }
}

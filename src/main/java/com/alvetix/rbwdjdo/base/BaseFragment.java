/*
 * Base for fragments that take server answers themselves. onCreate calls the subclass's initData,
 * and the default failure handler drops the loading dialog before showing a network toast. The
 * toast, loading-dialog and screen-opening helpers all work through the host activity.
 */
package com.alvetix.rbwdjdo.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.LogUtils;

import frame.http.core.ApiResponse;
import frame.http.core.ResponseListener;

/**
 * A screen part that asks the server and takes its answers.
 */
public abstract class BaseFragment extends Fragment implements ResponseListener {
    /**
     * At most one dialog at a time; null means none is showing.
     */
    private ProgressDialog loading;

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the fragment's view is made, so initData must not touch views.
        initData();
    }

    public ResponseListener getRequestCallback() {
        return this;
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
    }

    @Override
    public void onRequestFailed(int flag) {
        hideLoading();
        showToast("网络连接失败，请稍后再试");
    }

    public void showToast(String text) {
        // While the fragment is detached, getActivity is null and the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showNoNetwork(String text) {
        showToast("网络连接不可用" + text);
    }

    public void showLoading(String tag) {
        // A second call while the dialog shows does nothing; the tag is not used.
        if (loading == null && getActivity() != null) {
            loading = ProgressDialog.show(getActivity(), null, "加载中...");
        }
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            // Cleared so the next showLoading makes a fresh dialog.
            loading = null;
        }
    }

    public void logAction(String action) {
        LogUtils.d(getClass().getSimpleName(), action);
    }

    /** Opens a screen; the extras come as key, value, key, value... */
    public void openActivity(Class<?> target, Object... extras) {
        startActivity(ActivityJumper.intent(getActivity(), target, extras));
    }
}

package com.alvetix.rbwdjdo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.utils.ActivityJumper;

import frame.http.core.ApiResponse;
import frame.http.core.ResponseListener;

/**
 * A screen that asks the server and takes its answers.
 */
public class BaseActivity extends FragmentActivity implements ResponseListener {
    /**
     * At most one loading dialog at a time; null while none is showing.
     */
    private ProgressDialog loading;

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    /** Opens a screen; the extras come as key, value, key, value... */
    public void openActivity(Class<?> target, Object... extras) {
        startActivity(ActivityJumper.intent(this, target, extras));
    }

    /** The title bar (layout yh_dynamic_title_bar): its title, and back closes the screen. */
    protected void initTitleBar(String title) {
        ((TextView) findViewById(R.id.title_tx)).setText(title);
        findViewById(R.id.title_back_ly).setOnClickListener(v -> finish());
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The tag is not used. A call while a dialog is already up opens no second one.
     */
    public void showLoading(String tag) {
        if (loading == null) {
            loading = ProgressDialog.show(this, null, "加载中...");
        }
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            // Clearing the field lets the next showLoading open a fresh dialog.
            loading = null;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
    }

    @Override
    public void onRequestFailed(int flag) {
        // A failed request closes the loading dialog before the toast, so the screen does not stay
        // blocked.
        dismissLoading();
        showToast("网络连接失败，请稍后再试");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and passed to onBackKey, so subclasses change back handling
        // there; its return value is not read.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Back was pressed; returns whether the app is left. */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // By default only this screen closes, and false reports that the app is not left.
        finish();
        return false;
    }

    /** Leaves the app: closes every screen of the task. */
    public void exitApp() {
        finishAffinity();
    }

    public void confirmExit() {
        new AlertDialog.Builder(this).setMessage("确定要退出吗？")
                .setPositiveButton("退出", (dialog, which) -> exitApp())
                .setNegativeButton("取消", null)
                .show();
    }
}

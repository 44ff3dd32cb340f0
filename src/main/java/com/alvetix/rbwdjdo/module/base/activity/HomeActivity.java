/*
 * Entry screen that makes sure a signed-in user exists before it builds the home tab. With no user
 * kept in MyApplication it sends a login request with flag 1. A successful reply stores and saves
 * the parsed user and continues to afterSignIn, which may finish or redirect according to intent
 * extras and otherwise requests the config with flag 2. A config reply, successful or not, and a
 * failed config request all end in showHome, which inflates the layout, the bottom bar and the
 * nearby-users fragment.
 */
package com.alvetix.rbwdjdo.module.base.activity;

import android.os.Bundle;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseWithRedActivity;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.view.BottomBarView;
import com.alvetix.rbwdjdo.module.freshfeel.adapter.NearbyAdapter;
import com.alvetix.rbwdjdo.module.freshfeel.fragment.HomeAdsFragment;
import com.alvetix.rbwdjdo.parser.DataParser;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.core.ApiResponse;

/**
 * The launcher and home tab: signs in when no user is kept, then shows the nearby users.
 */
public class HomeActivity extends BaseWithRedActivity {
    /**
     * Created only in showHome; the bottom bar's reselect action refreshes its list.
     */
    private HomeAdsFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.user == null) {
            showLoading("login");
            ApiClient.login().send(getContext(), 1, "login");
        } else {
            afterSignIn();
        }
    }

    private void afterSignIn() {
        // A caller that only needed the sign-in sets "goBackOnlyFinish", so the activity closes
        // without showing any home content or loading the config.
        if (getIntent().getBooleanExtra("goBackOnlyFinish", false)) {
            finish();
            return;
        }
        // When a "returnClass" extra is present, that activity opens instead of home and this one
        // finishes, so sign-in acts as a gate in front of it.
        Class<?> returnClass = (Class<?>) getIntent().getSerializableExtra("returnClass");
        if (returnClass != null) {
            openActivity(returnClass);
            finish();
            return;
        }
        ApiClient.getConfig().send(getContext(), 2, "config");
    }

    private void showHome() {
        setContentView(R.layout.yh_activity_home);
        bottomBar = new BottomBarView(this, findViewById(R.id.yh_bottom));
        homeFragment = new HomeAdsFragment(new NearbyAdapter(this, new PageList<User>()), "0");
        // Tapping the home tab while it is already selected starts a pull-to-refresh of the nearby
        // list.
        bottomBar.setOnReselectListener(() -> homeFragment.listView.startRefresh());
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content_fl, homeFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bottomBar exists only after showHome, so a resume during login or config loading skips
        // this; later resumes, such as returning from another tab, check the home tab again.
        if (bottomBar != null) {
            bottomBar.select(bottomBar.homeTab);
        }
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        if (flag == 1) {
            dismissLoading();
            // A ret of 0 marks success; any other value shows the server's "msg" and leaves the
            // user null, so the screen stays without content.
            if (response.getJson().optInt("ret") == 0) {
                MyApplication.user = DataParser.parseUser(response.getJson().optJSONObject("user"));
                MyApplication.save();
                afterSignIn();
            } else {
                showToast(response.getString("msg"));
            }
        } else if (flag == 2) {
            if (response.getJson().optInt("ret") == 0) {
                MyApplication.dataConfig = DataParser.parseConfig(response.getJson().optJSONObject("config"));
            }
            // Home is shown even when the config reply reports a failure, leaving dataConfig as it
            // was.
            showHome();
        }
    }

    @Override
    public void onRequestFailed(int flag) {
        super.onRequestFailed(flag);
        // A failed login with flag 1 gets only the base handling; a failed config request still
        // reaches the home screen.
        if (flag == 2) {
            showHome();
        }
    }
}

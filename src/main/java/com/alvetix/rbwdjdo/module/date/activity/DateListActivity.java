/*
 * Hosts the two-page date screen, keeps its top tabs, pager and overlays in step, and runs the
 * daily sign-in check. onCreate sends signed-out users to login; otherwise it builds the views and
 * either posts message 50 or makes the user pick a city first. Message 50 fills the ViewPager with
 * a page-0 fragment (a WebFragment or a DateFragment) and a DateListFragment, and the tab
 * listener, page listener and selectTab keep tabs and pages matched. A lazily inflated float panel
 * holds city and type filters, applied on the finish button. A scroll listener and a fade
 * animation hide or show the publish button by scroll direction.
 */
package com.alvetix.rbwdjdo.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseWithRedActivity;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.Sign;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.view.BottomBarView;
import com.alvetix.rbwdjdo.module.base.view.TopBarView;
import com.alvetix.rbwdjdo.module.date.adapter.DatePagerAdapter;
import com.alvetix.rbwdjdo.module.date.fragment.DateFragment;
import com.alvetix.rbwdjdo.module.date.fragment.DateListFragment;
import com.alvetix.rbwdjdo.module.date.fragment.WebFragment;
import com.alvetix.rbwdjdo.module.date.view.DateTypeDialog;
import com.alvetix.rbwdjdo.module.find.dialog.SignRewardDialog;
import com.alvetix.rbwdjdo.module.user.activity.WantGoActivity;
import com.alvetix.rbwdjdo.module.user.view.CityPickerDialog;
import com.alvetix.rbwdjdo.parser.DataParser;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import frame.http.core.ApiResponse;
import frame.image.ImageLoader;
import frame.listener.DebouncedClickListener;
import frame.storage.Prefs;
import frame.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as click handler, ViewStub inflate listener and callback target for both date fragments;
 * messageHandler serialises list refreshes and page rebuilds on the main thread.
 */
public class DateListActivity extends BaseWithRedActivity implements View.OnClickListener, ViewStub.OnInflateListener, DateFragment.DateFragmentListener, DateListFragment.DateSelectionListener {

    /**
     * Longitude at index 0 and latitude at index 1, as read from MyApplication.lngAndLatMap when a
     * city is picked at startup.
     */
    private String[] lngLat;
    private Sign sign;
    private SignRewardDialog signDialog;
    private boolean isLocationSuccess;
    private CityPickerDialog cityDialog;
    private ViewPager centerPager;
    private DatePagerAdapter pagerAdapter;
    private DateFragment dateFragment;
    private WebFragment vipFragment;
    private long resumeTime;

    private boolean floatInflated;
    private View floatView;
    private RelativeLayout publishLayout;

    private Animation fadeAnimation;
    private DateTypeDialog typeDialog;
    private LinearLayout typeLayout;
    private TextView typeText;

    private boolean overflowShowing = false;
    private RelativeLayout overflowLayout;
    private ViewStub floatStub;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private RelativeLayout overflowBgLayout;
    /**
     * Display names paired by index with TYPE_IDS; both arrays hold 13 entries, so index i of one
     * always matches index i of the other.
     */
    public static final String[] TYPE_NAMES = new String[]{"全部", "美食", "电影", "逛街", "游玩", "唱歌", "运动", "泡吧", "度假", "演出展览", "美容养生", "刺激冒险", "其他"};
    public static final int[] TYPE_IDS = new int[]{-1, 1, 2, 13, 14, 3, 4, 6, 15, 9, 16, 17, 0};
    /**
     * Filter type chosen in the float panel; onCreate resets it to -1, the id of the first entry,
     * before any use.
     */
    private int dateType = Prefs.getInt("date_type_local", -1);
    private User filterUser = new User();
    private LinearLayout wantGoLayout;
    private CityPickerDialog cityPickerDialog;
    private TopBarView topBar;
    private DateListFragment listFragment;
    private int dialogState = 1;
    /**
     * Backs the pager adapter; setupPages refills it and onResume may swap index 0 in place.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Pager position reported by onPageSelected; it picks which list message 40 refreshes and
     * whether finishing the filter stores dateType.
     */
    private int currentPage = 0;

    /**
     * Handles the three messages this activity posts: 40 refreshes or scrolls the list of the page
     * in arg2, 30 scrolls page 0's list to the top and refreshes it, and 50 updates the city label
     * and rebuilds the pages.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 40:
                    RefreshListView listView = null;
                    // arg2 carries the page index from refreshCurrent; page 0 also brings the
                    // publish button back and clears scrollUp so the scroll listener starts from
                    // the shown state.
                    if (msg.arg2 == 0) {
                        listView = dateFragment.listView;
                        onScrollDirection(false);
                        scrollUp = false;
                    } else if (msg.arg2 == 1) {
                        listView = listFragment.listView;
                    }
                    // ClickThrottle with 500L keeps repeated reselects from stacking refreshes; a
                    // list already at the top is refreshed, one further down is only scrolled back
                    // to item 0.
                    if (ClickThrottle.isAllowed(500L))
                        if (listView.getFirstVisiblePosition() == 0) {
                            listView.startRefresh();
                        } else {
                            ClickThrottle.cancel(listView);
                            listView.setSelection(0);
                            listView.setSelectionFromTop(0, 0);
                        }
                    break;
                case 30:
                    // Used after the filter panel closes; unlike message 40 it scrolls and then
                    // refreshes in one pass, so the new filter loads from the top.
                    if (dateFragment != null && dateFragment.listView != null) {
                        if (dateFragment.listView.getFirstVisiblePosition() > 0) {
                            ClickThrottle.cancel(dateFragment.listView);
                            dateFragment.listView.setSelectionFromTop(0, 0);
                        }
                        dateFragment.listView.startRefresh();
                        onScrollDirection(false);
                        scrollUp = false;
                    }
                    break;
                // Runs once the city is known, either straight from onCreate or after the city
                // picker.
                case 50:
                    updateFilterCityText();
                    setupPages();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The content view, top bar and fade animation are set up before the location check, because
     * message 50 and the city picker both use topBar and centerPager. The date type is then reset
     * to -1 both in memory and in Prefs.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without a logged-in user, sign-in reopens the activity afterwards and this instance
        // ends; nothing below runs.
        if (MyApplication.user == null) {
            ActivityJumper.toLogin(getContext(), DateListActivity.class);
            finish();
            return;
        }

        setContentView(R.layout.yh_activity_date_list);

        initViews();
        initTopBar();
        initFadeAnimation();
        signDialog = new SignRewardDialog(R.style.Dialog, this);


        isLocationSuccess = getIntent().getBooleanExtra("isLocationSuccess", false);
        // && binds tighter than ||, so pages build if the intent says location succeeded, or if at
        // least one coordinate is set and a city is known; with no coordinates and no city, the
        // picker is shown instead.
        if (isLocationSuccess || !(TextUtils.isEmpty(MyApplication.getLatitude()) && TextUtils.isEmpty(MyApplication.getLongitude())) && !TextUtils.isEmpty(MyApplication.getCity())) {
            messageHandler.obtainMessage(50).sendToTarget();
        } else {
            showCityPicker();
        }


        dateType = -1;
        Prefs.put("date_type_local", -1);
    }

    /**
     * Builds a picker whose back key exits the app, so the screen is never left without a city.
     */
    private void showCityPicker() {
        dialogState = 0;
        MyApplication.getLngAndLatOfCityMap();
        cityDialog = new CityPickerDialog(this, R.style.Dialog, "直辖市");

        cityDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                exitApp();
                return true;
            }
            return false;
        });

        // Municipalities and special regions are looked up by city name and other provinces by
        // province name; the resulting pair is saved as jm_latitude and jm_longitude.
        cityDialog.setOnCitySelectedListener((province, city) -> {
            if (province.equals("直辖市") || province.equals("特别行政区")) {
                lngLat = MyApplication.lngAndLatMap.get(city);
                Prefs.put("jm_province", city);
            } else {
                lngLat = MyApplication.lngAndLatMap.get(province);
                Prefs.put("jm_province", province);
            }
            Prefs.put("jm_latitude", lngLat[1]);
            Prefs.put("jm_longitude", lngLat[0]);
            // Normalises the saved name with a trailing 市, so a pick without it is stored with the
            // suffix appended; buildTopText strips it again for display.
            if (!city.endsWith("市")) {
                city = city + "市";
            }
            Prefs.put("jm_city", city);
            Prefs.put("jm_district", "");
            Prefs.put("jm_filter_city", city);
            // Request 666 is sent only when a user id exists; its reply just dismisses the loading
            // indicator in onResponse.
            if (MyApplication.getCurrentUserId() != null) {
                ApiClient.getInstance().request(getContext(), 666);
            }
            // Message 50 rebuilds the pages with the newly stored city.
            messageHandler.obtainMessage(50).sendToTarget();
        });

        cityDialog.show();
    }

    /**
     * Asks for today's sign-in reward only for a logged-in actual VIP; the reply arrives in
     * onResponse with tag 88.
     */
    private void requestSign() {
        if (MyApplication.user != null)
            if (MyApplication.isActualVip()) {
                ApiClient.getVipInstance().request(getContext(), 88);
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears and refills fragments, then swaps in a new adapter, so calling it again replaces both
     * pages.
     */
    private void setupPages() {
        fragments.clear();
        // VIP users with the date feature enabled get a WebFragment on page 0, a relabelled first
        // tab and no publish button; the DateFragment branch leaves those views as initTopBar set
        // them.
        if (MyApplication.dataConfig != null && MyApplication.dataConfig.isDateEnabled() && MyApplication.isActualVip()) {
            vipFragment = WebFragment.newInstance(0);
            fragments.add(vipFragment);
            topBar.firstTab.setText("约见面");
            publishLayout.setVisibility(View.GONE);
        } else {
            dateFragment = DateFragment.newInstance(0);
            fragments.add(dateFragment);
        }

        listFragment = DateListFragment.newInstance(1);
        fragments.add(listFragment);

        // The page change listener is attached before setCurrentItem(0), so tab state follows the
        // initial page.
        pagerAdapter = new DatePagerAdapter(getSupportFragmentManager(), fragments);
        centerPager.setAdapter(pagerAdapter);
        centerPager.setOnPageChangeListener(pageChangeListener);
        centerPager.setCurrentItem(0);
    }

    /**
     * Tag 88 stores sign_day as today's yyyy-MM-dd date joined with the user's uid on both ret 0
     * and ret 2, which makes needsSignToday false for the rest of the day. Only ret 0 shows the
     * reward dialog, and any other ret shows the server's msg as a toast.
     */
    @Override
    public void onResponse(ApiResponse apiResponse, int tag) {
        if (tag == 666) {
            dismissLoading();
            apiResponse.getJson().optInt("ret");
        } else if (tag == 88) {
            dismissLoading();
            if (apiResponse.getJson().optInt("ret") == 0) {
                sign = DataParser.parseSign(apiResponse.getJson());
                showSignResult(sign);
                signDialog.show();
                // Marks news as pending so the shared red-point state reflects the new reward.
                if (!MyApplication.redPointNews.hasNewsPending()) {
                    MyApplication.redPointNews.setNewsPending(true);
                }
                Prefs.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUid());
            } else if (apiResponse.getJson().optInt("ret") == 2) {
                Prefs.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUid());
            } else {
                showToast(apiResponse.getJson().optString("msg"));
            }
        }
    }

    /**
     * Three layouts: type -1 shows coins and an amount count, type 0 shows coins alone, and any
     * other type shows the count with an image loaded from the sign's URL; coins are truncated to
     * an int for the label.
     */
    protected void showSignResult(Sign sign) {
        if (sign.getType() == -1) {
            signDialog.rewardLayout.setVisibility(View.VISIBLE);
            signDialog.countText.setVisibility(View.VISIBLE);
            signDialog.coinText.setText((int) sign.getCoins() + "银币");
            signDialog.countText.setText(sign.getAmount() + "");
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.imageView.setVisibility(View.GONE);
        } else if (sign.getType() == 0) {
            signDialog.rewardLayout.setVisibility(View.VISIBLE);
            signDialog.countText.setVisibility(View.GONE);
            signDialog.coinText.setText((int) sign.getCoins() + "银币");
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.imageView.setVisibility(View.GONE);
        } else {
            signDialog.rewardLayout.setVisibility(View.GONE);
            signDialog.countText.setVisibility(View.VISIBLE);
            signDialog.countText.setText(sign.getAmount() + "");
            signDialog.coinIcon.setVisibility(View.GONE);
            signDialog.imageView.setVisibility(View.VISIBLE);
            new ImageLoader(sign.getImageUrl(), null).load(signDialog.imageView, -1, 300);
        }
    }

    /**
     * Wraps the shared top bar, sets its two tab labels and routes the city, finish and filter
     * buttons to onClick; both tabs share tabCheckListener.
     */
    private void initTopBar() {
        topBar = new TopBarView(this, findViewById(R.id.yh_top));
        topBar.locationIcon.setImageResource(R.drawable.icon_positioning);
        updateFilterCityText();
        topBar.addButton.setVisibility(View.GONE);
        topBar.cityLayout.setVisibility(View.VISIBLE);
        topBar.searchButton.setVisibility(View.VISIBLE);
        topBar.firstTab.setText("约会");
        topBar.secondTab.setText("约哪");
        topBar.rightText.setVisibility(View.GONE);
        topBar.rightLayout.setVisibility(View.VISIBLE);
        topBar.backButton.setVisibility(View.VISIBLE);
        topBar.cityLayout.setOnClickListener(this);
        topBar.finishText.setOnClickListener(this);
        topBar.filterButton.setOnClickListener(this);

        topBar.firstTab.setOnCheckedChangeListener(tabCheckListener);
        topBar.secondTab.setOnCheckedChangeListener(tabCheckListener);

        wantGoLayout = (LinearLayout) findViewById(R.id.datelist_right_mywantgo);
        wantGoLayout.setOnClickListener(this);
    }

    /**
     * An empty filter city blanks the label rather than showing only the sex suffix.
     */
    private void updateFilterCityText() {
        if (!TextUtils.isEmpty(MyApplication.getFilterCity())) {
            topBar.filterCityText.setText(buildTopText());
        } else {
            topBar.filterCityText.setText("");
        }
    }

    /**
     * Joins the filter city without its trailing 市 and a sex marker with a middle dot; for example
     * "上海市" with sex 1 becomes "上海·女", and a null sex leaves just "上海".
     */
    private String buildTopText() {
        String sex = "";
        if (MyApplication.user.getSex() != null)
            if (MyApplication.user.getSex() == 0) {
                sex = "男";
            } else {
                sex = "女";
            }

        String cityText = stripCitySuffix(MyApplication.getFilterCity());
        if (!TextUtils.isEmpty(sex)) {
            cityText = cityText + "·" + sex;
        }
        return cityText;
    }


    /**
     * Only onPageSelected acts: swiping updates the tab checks through selectTab and records
     * currentPage.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            currentPage = position;
        }
    };
    /**
     * Unchecked events are ignored, so the setChecked(false) calls in selectTab do nothing here.
     */
    CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.top_center_segment_red_first_rb:
                        selectTab(0);
                        topBar.cityLayout.setVisibility(View.VISIBLE);
                        // Creates a DateFragment when neither page-0 fragment exists, then moves
                        // the pager to page 0.
                        if (vipFragment != null || dateFragment != null) {
                        } else {
                            dateFragment = DateFragment.newInstance(0);
                        }

                        centerPager.setCurrentItem(0);
                        break;
                    case R.id.top_center_segment_red_second_rb:
                        MobclickAgent.onEvent(getContext(), "yuehui_yuena_01");
                        selectTab(1);
                        // Opening the second page closes the filter overlay first, since the city
                        // layout that toggles it is hidden on that page.
                        if (overflowShowing) {
                            overflowShowing = false;
                            hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
                        }
                        topBar.cityLayout.setVisibility(View.GONE);

                        if (listFragment == null) {
                            listFragment = DateListFragment.newInstance(1);
                        }
                        centerPager.setCurrentItem(1);
                        break;
                }
            }
        }
    };

    /**
     * Tab last selected through selectTab; it starts at 0, so selectTab(0) does nothing until
     * another tab has been chosen.
     */
    private int selectedPage = 0;

    /**
     * setChecked(true) fires tabCheckListener, which calls selectTab again with the same index;
     * the early return ends that loop.
     */
    protected void selectTab(int index) {
        if (selectedPage == index) {
            return;
        }

        selectedPage = index;
        topBar.firstTab.setChecked(false);
        topBar.secondTab.setChecked(false);

        switch (selectedPage) {
            case 0:
                topBar.firstTab.setChecked(true);
                wantGoLayout.setVisibility(View.GONE);
                break;
            case 1:
                // Entering the second tab consumes the red point, clearing both the shared flag
                // and the dot.
                if (MyApplication.redPointNews.isRedPointShown()) {
                    MyApplication.redPointNews.setRedPointShown(false);
                    topBar.redDot.setVisibility(View.GONE);
                }
                topBar.secondTab.setChecked(true);
                wantGoLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Removes one trailing 市 if present; null or empty input is returned unchanged.
     */
    private String stripCitySuffix(String cityText) {
        if (!TextUtils.isEmpty(cityText) && cityText.endsWith("市")) {
            cityText = cityText.substring(0, cityText.length() - 1);
        }

        return cityText;
    }

    /**
     * The publish button's clicks pass through DebouncedClickListener with 500 before reaching
     * onClick, and reselecting the current bottom tab refreshes the visible list.
     */
    private void initViews() {
        centerPager = (ViewPager) findViewById(R.id.datelist_center_content_pager);

        overflowLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_rl);
        overflowBgLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_bg_rl);
        floatStub = (ViewStub) findViewById(R.id.yh_date_float_include);

        publishLayout = (RelativeLayout) findViewById(R.id.datelist_publish_date_yue_rl);
        publishLayout.setOnClickListener(new DebouncedClickListener(this, 500));

        bottomBar = new BottomBarView(this, findViewById(R.id.yh_bottom));

        bottomBar.setOnReselectListener(() -> refreshCurrent());

        setInflateListener();
    }

    /**
     * Sends message 40 with the page in arg2; the whole call is skipped while dateFragment is
     * null, as it is when a WebFragment holds page 0.
     */
    private void refreshCurrent() {
        if (dateFragment != null) {
            messageHandler.obtainMessage(40, 0, currentPage).sendToTarget();
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Must be set before the stub inflates, because onInflate is what sets floatInflated.
     */
    private void setInflateListener() {
        floatStub.setOnInflateListener(this);
    }

    /**
     * Tapping the dim background closes the overlay through onClick.
     */
    private void initFloatViews() {
        overflowBgLayout.setOnClickListener(this);


        String cityText = "";
        if (!TextUtils.isEmpty(MyApplication.getFilterCity())) {
            cityText = MyApplication.getFilterCity();
        } else {
            cityText = MyApplication.getCity();
        }
        if (!TextUtils.isEmpty(cityText) && cityText.endsWith("市")) {
            cityText = cityText.substring(0, cityText.length() - 1);
        }
        // typeLayout is set by findFloatViews, which getFloatView runs before this method.
        typeLayout.setOnClickListener(this);
        findViewById(R.id.dateList_float_city_ll).setOnClickListener(this);
    }

    protected void reportCityClick() {
        MobclickAgent.onEvent(getContext(), "yuehui_chengshi_01");
    }

    /**
     * Inflates the float panel on first use and returns the same view afterwards. Because onPause
     * and the hide paths call this, the panel can be inflated even if the user never opened it.
     */
    public View getFloatView() {
        // floatInflated turns true inside inflate() through onInflate, so a second call does not
        // inflate the consumed stub again.
        if (!floatInflated) {
            floatStub.inflate();
            findFloatViews();
        }
        // Binding happens once, when floatView is first found, and updateTypeText then shows the
        // name matching dateType.
        if (floatView == null) {
            floatView = findViewById(R.id.yh_date_float_inflate_id);
            initFloatViews();
            updateTypeText(0);
        }
        return floatView;
    }

    private void findFloatViews() {
        typeText = (TextView) findViewById(R.id.dateList_float_type_text);
        typeLayout = (LinearLayout) findViewById(R.id.dateList_float_type_ll);
    }

    /**
     * Makes the overlay container visible before the slide starts, so the panel moves in from off
     * screen.
     */
    void showFloatView(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        overflowLayout.setVisibility(View.VISIBLE);
        topBar.finishText.setText("完成");
        topBar.finishText.setVisibility(View.VISIBLE);
        startSlideIn(view, fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    private void startSlideIn(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // Deltas are fractions of the parent; showing uses fromY -1.0 to 0, sliding the panel down
        // from one parent height above, over 300 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_PARENT, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta);
        slideInAnimation.setDuration(300);
        view.startAnimation(slideInAnimation);
    }

    /**
     * The 200 ms slide-out hides overflowLayout only in onAnimationEnd, so the panel stays drawn
     * until it has left the screen.
     */
    private void startSlideOut(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_PARENT, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                overflowLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(slideOutAnimation);
    }

    /**
     * Hides the finish text at once, while the panel itself disappears at the end of the slide.
     */
    public void hideFloatView(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        topBar.finishText.setVisibility(View.GONE);
        startSlideOut(view, fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    /**
     * Handles every click wired by this activity, with each case chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_segment_left_img_text_ll:
                // The city control opens and closes the filter overlay, but only while a
                // DateFragment exists; overflowShowing tracks which slide to run.
                if (dateFragment != null) {
                    if (!overflowShowing) {
                        overflowShowing = true;
                        showFloatView(getFloatView(), 0.0f, 0.0f, -1.0f, 0.0f);
                    } else {
                        overflowShowing = false;
                        hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
                    }
                }
                break;
            case R.id.datelist_publish_date_yue_rl:
                // Clears the stored theme address, coordinates, id and image before opening
                // CreateDateActivity, so the new date starts with no theme.
                Prefs.put("date_theme_adress", null);
                Prefs.put("date_theme_latitude", null);
                Prefs.put("date_theme_longitude", null);
                Prefs.put("date_theme_id", null);
                Prefs.put("date_theme_img_url", null);
                openActivity(CreateDateActivity.class);
                break;
            case R.id.dateList_overflow_float_bg_rl:
                overflowShowing = false;
                hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
                break;
            case R.id.dateList_float_city_ll:
                // The first tap creates and shows a picker whose choice goes to saveLocation;
                // later taps reuse it and show it after 100 ms when it is not already showing.
                if (cityPickerDialog == null) {
                    cityPickerDialog = new CityPickerDialog(this, R.style.Dialog, "直辖市");
                    cityPickerDialog.setOnCitySelectedListener((province, city) -> {
                        saveLocation(province, city);
                    });
                    cityPickerDialog.show();
                } else {
                    new Handler().postDelayed(() -> showCityPickerIfHidden(), 100);
                }
                break;
            case R.id.dateList_float_type_ll:
                // A new type dialog is built on each tap; the choice only updates the label and
                // dateType, and nothing is stored until finish is pressed.
                typeDialog = new DateTypeDialog(this, R.style.Dialog, TYPE_NAMES, TYPE_IDS);
                typeDialog.setOnTypeSelectedListener((name, type) -> {
                    setTypeLabel(name, type);
                });
                typeDialog.show();
                break;
            case R.id.top_segment_finish_tx:
                if (overflowShowing) {
                    overflowShowing = false;
                    hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
                    // dateType is persisted only while page 0 is current, so choices made from the
                    // other page are not saved.
                    if (currentPage == 0) {
                        Prefs.put("date_type_local", dateType);
                    }
                    // The 250 ms delay lets the 200 ms slide-out end before message 30 refreshes
                    // page 0's list.
                    messageHandler.postDelayed(() -> resetListPosition(), 250);
                }
                break;
            case R.id.datelist_right_mywantgo:
                MobclickAgent.onEvent(getContext(), "yuehui_yuena_wodexiangqu_01");
                openActivity(WantGoActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Only updates memory and the label; the finish button persists the choice.
     */
    private void setTypeLabel(String name, int type) {
        typeText.setText(name);
        dateType = type;
    }

    /**
     * Stores the picked city as the filter city, unlike the startup picker which also changes the
     * location; the top label is refreshed at once.
     */
    private void saveLocation(String province, String city) {
        filterUser.setProvince(province);
        filterUser.setCity(city);
        Prefs.put("jm_filter_city", city);
        updateFilterCityText();
        reportCityClick();
    }

    private void showCityPickerIfHidden() {
        if (!cityPickerDialog.isShowing()) {
            cityPickerDialog.show();
        }
    }

    /**
     * Message 30 ignores its arguments and always works on dateFragment's list.
     */
    private void resetListPosition() {
        messageHandler.obtainMessage(30, currentPage, 0).sendToTarget();
    }

    /**
     * Replacing the intent lets onResume read tab_tag from the latest launch rather than the
     * first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Runs after onCreate on each return to the screen; it records resumeTime for onPause's
     * duration event and restores the bottom tab. It also refreshes the red point and requests the
     * sign-in reward if not yet done today.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page-view event is counted only when page 0 is showing.
        if (centerPager != null && centerPager.getCurrentItem() == 0) {
            MobclickAgent.onEvent(getContext(), "yuehui_01");
        }
        resumeTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tab_tag"))) {
            topBar.tabTagCheck.setChecked(true);
        }
        this.bottomBar.select(this.bottomBar.currentTab);
        updateRedPoint();
        if (needsSignToday()) {
            requestSign();
        }
        // After a VIP purchase the flag is turned off and page 0 is swapped from DateFragment to
        // WebFragment in place. Clearing dateFragment then disables refreshCurrent and the overlay
        // toggle for that page.
        if (Prefs.isSet("BuyVipSuccessOfDate")) {
            Prefs.put("BuyVipSuccessOfDate", false);
            if (MyApplication.dataConfig != null && MyApplication.dataConfig.isDateEnabled()) {
                if (this.fragments != null && !this.fragments.isEmpty() && !(this.fragments.get(0) instanceof WebFragment)) {
                    this.vipFragment = WebFragment.newInstance(0);
                    this.fragments.set(0, this.vipFragment);
                    this.pagerAdapter.notifyDataSetChanged();
                    this.topBar.firstTab.setText("约见面");
                    this.publishLayout.setVisibility(View.GONE);
                    this.dateFragment = null;
                }
            }
        }
    }

    /**
     * Compares today's yyyy-MM-dd date plus uid against the stored sign_day; a new day or a
     * different user both give true, and no user gives false.
     */
    private boolean needsSignToday() {
        if (MyApplication.user != null)
            return !(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUid()).equals(Prefs.getString("sign_day"));
        return false;
    }

    /**
     * The duration is whole seconds on screen, for example 95,400 ms since onResume sends 95. The
     * overlay is then closed, so a paused screen resumes with the panel hidden.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onEventValue(getContext(), "yuehui_tingliu_01", null, Integer.parseInt((System.currentTimeMillis() - resumeTime) / 1000 + ""));
        overflowShowing = false;
        hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
        super.onPause();
    }

    /**
     * An open overlay is closed and false is returned; with no overlay the app exits and true is
     * returned.
     */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (overflowShowing) {
            overflowShowing = false;
            hideFloatView(getFloatView(), 0.0f, 0.0f, 0.0f, -1.0f);
            return false;
        } else {
            exitApp();
            return true;
        }
    }

    /**
     * The dot shows only while the shared flag is set and the second tab is not checked; otherwise
     * the flag is cleared as well, so the dot will not come back on its own.
     */
    @Override
    public void updateRedPoint() {
        LogUtils.d("xxx", MyApplication.redPointNews.isRedPointShown() + "  haha");
        if (MyApplication.redPointNews.isRedPointShown() && !topBar.secondTab.isChecked()) {
            topBar.redDot.setVisibility(View.VISIBLE);
        } else {
            MyApplication.redPointNews.setRedPointShown(false);
            topBar.redDot.setVisibility(View.GONE);
        }
    }

    /**
     * Records that the float stub was inflated, which getFloatView checks before inflating again.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        if (stub.getId() == R.id.yh_date_float_include) {
            floatInflated = true;
        }
    }

    /**
     * Looks up the field dateType in TYPE_IDS and shows the name at the same index, so dateType 13
     * shows the entry at index 3; an id with no match leaves the text unchanged.
     */
    private void updateTypeText(int date_type) {
        for (int i = 0; i < TYPE_IDS.length; i++) {
            if (dateType == TYPE_IDS[i]) {
                typeText.setText(TYPE_NAMES[i]);
            }
        }
    }

    /**
     * Fragment callback: tag 0 hides the red dot, tag 1 shows it, and tag -1 logs an analytics
     * event.
     */
    @Override
    public void resetSelection(int tag) {
        switch (tag) {
            case 0:
                topBar.redDot.setVisibility(View.GONE);
                break;
            case 1:
                topBar.redDot.setVisibility(View.VISIBLE);
                break;
            case -1:
                MobclickAgent.onEvent(getContext(), "yuehui_yuena_zhuti_01");
                break;
            default:
                break;
        }
    }

    /**
     * Fragment callback; only tag -1 is acted on, by logging an analytics event.
     */
    @Override
    public void onDateAction(int tag) {
        if (tag == -1) {
            MobclickAgent.onEvent(getContext(), "yuehui_chakan_01");
        }
    }

    /**
     * Scroll tracking state: scrollUp is the last direction reported, scrollDelta the net step
     * count since then, and lastFirstVisible and lastTop the previous top item and its screen y.
     */
    private boolean scrollUp = false;
    private int scrollDelta = 0;
    private int lastFirstVisible = 0;
    private int lastTop = 0;
    /**
     * Turns raw scroll events into a direction and reports a change only after more than two net
     * steps, so small jitters do not flip the publish button.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // An empty list has no top child to measure, so nothing is counted.
            if (view.getChildCount() > 0) {
                View topChild = view.getChildAt(0);
                if (topChild == null)
                    return;
                int[] location = new int[2];
                topChild.getLocationOnScreen(location);

                boolean isScrollToUp = false; // 是否向上滑。若true为上滑,false为下滑
                // A new first visible index gives the direction directly; otherwise the direction
                // comes from the top child's y moving up or down, and an unchanged y counts no
                // step.
                if (firstVisibleItem != lastFirstVisible) { // 最上一个可视项不同时
                    if (firstVisibleItem > lastFirstVisible) {
                        scrollDelta++;
                        isScrollToUp = true;
                    } else {
                        scrollDelta--;
                        isScrollToUp = false;
                    }
                    lastFirstVisible = firstVisibleItem;
                    lastTop = location[1];
                } else { // 当最上一个可视项未发生变化时
                    if (lastTop > location[1]) {
                        scrollDelta++;
                        isScrollToUp = true;
                    } else if (lastTop < location[1]) {
                        scrollDelta--;
                        isScrollToUp = false;
                    }
                    lastTop = location[1];
                }

                // For example, three frames whose top child moves up give scrollDelta 3, which
                // passes the threshold as upward; the count then restarts from zero.
                if (Math.abs(scrollDelta) > 2) {
                    scrollDelta = 0;

                    // Only a change from the last reported direction reaches onScrollDirection, so
                    // steady scrolling does not restart the fade.
                    if (scrollUp != isScrollToUp) {
                        onScrollDirection(isScrollToUp);
                        scrollUp = isScrollToUp;
                    }
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * Scrolling up fades the publish button out; scrolling down shows it again at once.
     */
    private void onScrollDirection(boolean isScrollToUp) {
        LogUtils.d("isScrollToUp", isScrollToUp ? "上滑" : "下滑!!!");
        if (isScrollToUp) {
            hidePublishButton();
        } else {
            showPublishButton();
        }
    }

    /**
     * fadeRunning and fadeCancelled let showPublishButton stop an in-progress fade; without the
     * cancel flag onAnimationEnd would still hide the publish button after it was asked to show.
     */
    private boolean fadeRunning = false;
    private boolean fadeCancelled = false;

    /**
     * Cancelling a running fade sets fadeCancelled before clearAnimation, so onAnimationEnd keeps
     * the layout visible.
     */
    private void showPublishButton() {
        if (fadeRunning) {
            fadeCancelled = true;
            publishLayout.clearAnimation();
        }
        publishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starting the same fadeAnimation again restarts it from full opacity.
     */
    private void hidePublishButton() {
        publishLayout.startAnimation(fadeAnimation);
    }

    /**
     * A 500 ms fade from opaque to clear whose listener keeps fadeRunning and fadeCancelled in
     * step with each run.
     */
    private void initFadeAnimation() {
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each new fade clears any earlier cancel, so only a showPublishButton call made
                // during this run stops the final hide.
                fadeCancelled = false;
                fadeRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeRunning = false;
                // The layout is only set GONE when the fade finished without a showPublishButton
                // call in between.
                if (!fadeCancelled) {
                    publishLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}

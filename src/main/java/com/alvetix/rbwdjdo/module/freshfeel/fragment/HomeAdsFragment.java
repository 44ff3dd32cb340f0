/*
 * Shows the nearby-users list under a swipeable banner of ads. buildRequest asks for users of the
 * sex opposite the logged-in user. loadData adds the banner header and also requests ads with
 * request type 100, which onDataLoaded passes to bindAds. bindAds filters ads by VIP status and by
 * installed apps. When more than one ad is left, it pads the list with copies of the last and
 * first ads so the pager can wrap. The handler then advances the pager every 5 seconds, while
 * AdPageChangeListener jumps back from the copies and moves the dot indicator.
 */
package com.alvetix.rbwdjdo.module.freshfeel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.Ad;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.bean.Home;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.activity.EmbedHtmlActivity;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.base.adapter.AdsPagerAdapter;
import com.alvetix.rbwdjdo.module.date.activity.DateThemeDetailActivity;
import com.alvetix.rbwdjdo.module.date.activity.DateThemeListActivity;
import com.alvetix.rbwdjdo.module.date.activity.DetailTestActivitiy;
import com.alvetix.rbwdjdo.module.date.activity.SingleThemeActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.DynamicDetailActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.DynamicTopicActivity;
import com.alvetix.rbwdjdo.module.mall.activity.MallDetailActivity;
import com.alvetix.rbwdjdo.module.mall.bean.JumpMall;
import com.alvetix.rbwdjdo.module.pay.activity.RechargeVoiceActivity;
import com.alvetix.rbwdjdo.module.setting.FeedBackActivity;
import com.alvetix.rbwdjdo.network.NetworkUtils;
import com.alvetix.rbwdjdo.parser.DataParser;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.ApkUtils;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.analytics.AnalyticsTracker;
import frame.base.PageListAdapter;
import frame.base.bean.PageList;
import frame.fragment.PageListFragment;
import frame.http.core.ApiResponse;
import frame.http.core.ApiRequest;
import frame.cache.CacheStore;
import frame.storage.Prefs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeAdsFragment extends PageListFragment<User>
        implements View.OnClickListener {
    /**
     * True only after bindAds shows more than one ad; onResume restarts the timer only in that
     * case.
     */
    private boolean autoScroll = false;
    private View headerView;

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private AdsPagerAdapter adsAdapter;
    /**
     * Message code for the auto-advance timer, kept apart from code 33, whose messages carry an Ad
     * in msg.obj.
     */
    private final int scrollWhat = 35;
    /**
     * Keeps the last page returned by parseUsers.
     */
    private PageList<User> userList;
    /**
     * Handles two kinds of message. Code 33 opens the screen for a tapped ad, and scrollWhat moves
     * the banner on by one page. The same handler is given to AdsPagerAdapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    Ad ad = (Ad) msg.obj;
                    LogUtils.d("广告类型", ad.getType() + "");
                    // The target's meaning depends on the type. Types 2, 3, 12, 13 and 14 need a
                    // numeric target, because Long.parseLong throws NumberFormatException on
                    // anything else, and only type 7 is wrapped in a try.
                    switch (ad.getType()) {
                        case 6:
                            openActivity(EmbedHtmlActivity.class, "html", ad.getTarget());
                            break;

                        case 7:
                            // If the URI cannot be parsed or no app can handle it, the exception
                            // is swallowed and the tap does nothing.
                            try {
                                Uri uri = Uri.parse(ad.getTarget());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                            break;

                        case 16:
                            openActivity(RechargeVoiceActivity.class);
                            break;

                        case 2:
                            // The appointment id and the page tag are passed through Prefs, not as
                            // intent extras, so both must be written before the activity starts.
                            Prefs.put("appointmentID",
                                    Long.parseLong(ad.getTarget()));
                            Prefs.put("pageTag", "Home");

                            openActivity(DetailTestActivitiy.class);
                            break;

                        case 3:
                            // The mall item is handed over through MyApplication before the jump,
                            // because no extra is put on the start call.
                            MyApplication.setJumpMall(new JumpMall(
                                    3, "", Long.parseLong(ad
                                    .getTarget())));
                            ActivityJumper.start(getActivity(), MallDetailActivity.class);
                            break;

                        case 8:
                            openActivity(FeedBackActivity.class);
                            break;

                        case 9:
                            openActivity(DateThemeListActivity.class);
                            break;
                        case 10:
                            // Types 10 and 11 do nothing when the target is empty.
                            if (!TextUtils.isEmpty(ad.getTarget())) {
                                ActivityJumper.start(
                                        getActivity(),
                                        SingleThemeActivity.class,
                                        "theme_id", ad.getTarget());
                            }
                            break;

                        case 11:
                            if (!TextUtils.isEmpty(ad.getTarget())) {
                                ActivityJumper.start(
                                        getActivity(),
                                        DateThemeDetailActivity.class,
                                        "theme_id", ad.getTarget());
                            }
                            break;

                        case 12:
                        case 13:
                            // With no logged-in user, the return leaves handleMessage entirely and
                            // HomeActivity opens instead.
                            if (MyApplication.user == null) {
                                ActivityJumper.start(getActivity(), HomeActivity.class,
                                        "goBackOnlyFinish", true);
                                return;
                            }
                            // Builds a Dynamic that holds only its id and passes it as a one-item
                            // list with p set to 0; the ArrayList is serializable, so the cast is
                            // valid.
                            Dynamic dynamic = new Dynamic();
                            dynamic.setId(Long.parseLong(ad.getTarget()));

                            Intent intent = new Intent(getActivity(),
                                    DynamicDetailActivity.class);
                            List<Dynamic> dynamics = new ArrayList<Dynamic>();
                            dynamics.add(dynamic);
                            intent.putExtra("dynamic", (Serializable) dynamics);
                            intent.putExtra("p", 0);
                            startActivity(intent);
                            break;
                        case 14:
                            Prefs.put(
                                    "newhome_topicsId",
                                    Long.parseLong(ad.getTarget()
                                    )
                            );
                            Prefs.put("newhome_topic_content", ad.getContent());
                            openActivity(DynamicTopicActivity.class);
                            break;

                        case 18:
                            // For this type the content is a package name and the target is a
                            // download URL; the click is tracked before installApp runs.
                            AnalyticsTracker.trackClick(ad.getContent());
                            installApp(ad.getContent(), ad.getTarget());
                            break;

                        default:
                            break;
                    }
                    break;
                case scrollWhat:
                    // Moves one page on and then schedules itself again, so the loop runs until
                    // removeMessages is called in onStop, onResume or bindAds. Wrapping past the
                    // padded copies is left to AdPageChangeListener.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(scrollWhat, 5000);
                    break;
            }
        }
    };

    /**
     * Works through four cases in order: launch the app if it is installed; install a finished
     * download; show a "downloading" toast if the file is still incomplete; otherwise start a
     * download if online, or ask the user to check the network.
     */
    private void installApp(String pkg, String url) {
        if (ApkUtils.isInstalled(getContext(), pkg)) {
            ApkUtils.launch(getContext(), pkg);
            ApkUtils.trackOpen(pkg);
        } else {
            // whether downloaded
            File apk = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), pkg + ".apk");
            if (ApkUtils.exists(apk)) {
                if (ApkUtils.isComplete(getContext(), apk.getPath())) {
                    ApkUtils.install(getContext(), apk);
                    ApkUtils.trackInstall(pkg);
                } else
                    showToast("应用下载中...");
            } else {
                if (NetworkUtils.isConnected(getContext())) {
                    // download apk
                    ApkUtils.download(getContext(), url, apk.getName());
                    ApkUtils.trackInstall(pkg);
                    AnalyticsTracker.trackDownload(pkg);
                    showToast("应用开始下载");
                } else
                    showToast("请检查网络连接，稍后再试");
            }
        }
    }

    @SuppressLint("ValidFragment")
    public HomeAdsFragment(PageListAdapter<User> adapter, String requestPageTag) {
        super(adapter, requestPageTag);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeAdsFragment() {
        super();
    }

    @Override
    public int getListViewId() {
        return R.id.nearby_lv;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.nearby_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_nearby_listview;
    }

    @Override
    public ApiRequest buildRequest(String requestPageTag) {
        // With no logged-in user, sex is 2. Sex 0 asks for 1 and sex 1 asks for 0; anything else,
        // including null, asks for 2.
        Integer sex = MyApplication.user == null ? 2
                : MyApplication.user.getSex();

        Integer wantedSex = null;
        if (sex != null && sex == 0) {
            wantedSex = 1;
        } else if (sex != null && sex == 1) {
            wantedSex = 0;
        } else {
            wantedSex = 2;
        }

        // The page tag is parsed as a long cursor, so it must be a numeric string.
        return ApiClient.getNearbyUsers(Long.parseLong(requestPageTag),
                wantedSex, 0);
    }

    @Override
    public PageList<User> parseUsers(ApiResponse response) {
        JSONObject json = response.getJson();
        // Besides returning the parsed page, this keeps a reference to it in userList.
        userList = DataParser.parseUserList(json);
        return userList;
    }

    @Override
    public void loadData() {
        // The header is added after super.loadData. The ads request uses type 100 so that
        // onDataLoaded can tell its response apart from list pages.
        super.loadData();
        setupHeader();
        ApiClient.getHomeAds(1).send(getResponseListener(), 100);
    }

    @Override
    public void onRetry(int apiid) {

    }

    /**
     * Builds the banner header hidden; only bindAds makes it visible, once ads are known.
     */
    private void setupHeader() {
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.yh_base_ads_layout, null);


        viewPager = (ViewPager) headerView
                .findViewById(R.id.yh_base_ads_vp);
        dotsLayout = (LinearLayout) headerView
                .findViewById(R.id.yh_base_ads_ly);


        // Keeps a 720:400 ratio, so a 1080-pixel-wide screen gives a height of 600. Multiplying
        // before dividing keeps integer precision.
        int headHeight = MyApplication.phoneInfo.screenWidth * 400
                / 720;

        viewPager.getLayoutParams().height = headHeight;

        viewPager.setVisibility(View.GONE);
        dotsLayout.setVisibility(View.GONE);


        listView.addHeaderView(headerView);

    }

    @Override
    public void onFinishLoad() {
        super.onFinishLoad();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared at once so the refresh happens only once. The ads are fetched again
        // because bindAds filters them by VIP status.
        if (Prefs.getBoolean(
                "BuyVipSuccessOfNearby")) {
            Prefs.put("BuyVipSuccessOfNearby", false);

            if (adapter != null) {
                listView.startRefresh();
            }
            ApiClient.getHomeAds(1).send(getResponseListener(), 100);
        }
        if (autoScroll) {
            // Removing first keeps only one timer message queued.
            handler.removeMessages(scrollWhat);
            handler.sendEmptyMessageDelayed(scrollWhat, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-advance while the fragment is not visible; onResume schedules it again.
        handler.removeMessages(scrollWhat);
    }

    /**
     * A config flag hides the banner outright. Otherwise the Home record and each ad pass a
     * show-type check: 0 shows to everyone, 1 only to non-VIP users, and 2 only to VIP users. Type
     * 18 ads are dropped when their package is already installed.
     */
    private void bindAds(Home newHome) {
        if (MyApplication.dataConfig != null
                && MyApplication.dataConfig.isAdHidden()) {
            viewPager.setVisibility(View.GONE);
            dotsLayout.setVisibility(View.GONE);
        } else {
            if (newHome.getShowType() == 0
                    || (newHome.getShowType() == 1 && !MyApplication
                    .isActualVip())
                    || (newHome.getShowType() == 2 && MyApplication
                    .isActualVip())) {
                List<Ad> adsList = new ArrayList<Ad>();
                for (int j = 0; j < newHome.getAds().size(); j++) {
                    Ad ad = newHome.getAds().get(j);
                    if (ad.getShowType() == 0
                            || (ad.getShowType() == 1 && !MyApplication
                            .isActualVip())
                            || (ad.getShowType() == 2 && MyApplication
                            .isActualVip())) {
                        if (!(ad.getType() == 18 && ApkUtils.isInstalled(
                                getContext(), ad.getContent()))) {

                            // Each kept ad is copied field by field into a new Ad.
                            Ad newAd = new Ad();
                            newAd.setType(ad.getType());
                            newAd.setTarget(ad.getTarget());
                            newAd.setContent(ad.getContent());
                            newAd.setId(ad.getId());
                            newAd.setImageUrl(ad.getImageUrl());
                            newAd.setShowType(ad.getShowType());
                            adsList.add(newAd);
                        }

                    }

                }
                if (!adsList.isEmpty()) {
                    viewPager.setVisibility(View.VISIBLE);
                    dotsLayout.setVisibility(View.VISIBLE);
                    int dotCount = adsList.size();
                    // Dots are created from the count of real ads, before any padding.
                    List<ImageView> dots = createDots(dotCount, dotsLayout);

                    // For ads A, B, C the list becomes C, A, B, C, A with five pages, and the
                    // pager starts on index 1, which is A.
                    if (dotCount > 1) {
                        autoScroll = true;
                        Ad first = adsList.get(0);
                        adsList.add(0, adsList.get(dotCount - 1));
                        adsList.add(first);
                        handler.removeMessages(scrollWhat);
                        handler.sendEmptyMessageDelayed(scrollWhat, 5000);
                    } else {
                        autoScroll = false;
                    }

                    adsAdapter = new AdsPagerAdapter(getActivity(), handler,
                            adsList);

                    viewPager.setAdapter(adsAdapter);
                    viewPager.setPageTransformer(true, new ScalePageTransformer());
                    viewPager.setOffscreenPageLimit(2);
                    viewPager.setCurrentItem(autoScroll ? 1 : 0);

                    // bindAds can run again after onResume fetches ads, so the old listener is
                    // cleared; the new one gets the padded page count.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new AdPageChangeListener(
                            adsList.size(), dots));
                } else {
                    viewPager.setVisibility(View.GONE);
                    dotsLayout.setVisibility(View.GONE);
                }

            } else {
                viewPager.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataLoaded(ApiResponse result, int requestType) {
        super.onDataLoaded(result, requestType);
        JSONObject json = result.getJson();
        // Only type-100 responses with ret 0 are handled here. The Home record is cached before
        // the banner is bound, and null ads leave the banner as it was.
        if (requestType == 100) {
            if (json.optInt("ret") == 0) {
                Home newHome = DataParser.parseHome(json);

                CacheStore.save("newhome_all", newHome);

                if (newHome.getAds() != null) {
                    bindAds(newHome);
                }
            }
        }
    }

    /**
     * Removes old dots first so a rebind does not stack them. The first dot starts focused. Each
     * dot is 7dp square with 8-pixel side margins.
     */
    private List<ImageView> createDots(int dotCount, LinearLayout dotsGroup) {
        List<ImageView> dots = new ArrayList<ImageView>();
        dotsGroup.removeAllViews();
        int dotSize = MyApplication.phoneInfo
                .dpToPx(7);
        for (int j = 0; j < dotCount; j++) {
            ImageView dot = new ImageView(getActivity());
            if (j == 0) {
                dot.setImageResource(R.drawable.home_dot_focused);
            } else {
                dot.setImageResource(R.drawable.home_dot_normal);
            }

            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dotParams.setMargins(8, 0, 8, 0);
            dotParams.width = dotSize;
            dotParams.height = dotSize;
            dot.setLayoutParams(dotParams);
            dotsGroup.addView(dot);
            dots.add(dot);
        }
        return dots;
    }


    /**
     * Maps pager pages to real ads and keeps the dot indicator in step.
     */
    class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        private int pageCount;
        private List<ImageView> dots;
        private int currentPosition;

        public AdPageChangeListener(int pageCount, List<ImageView> dots) {
            this.pageCount = pageCount;
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the pager jumps without animation to currentPosition, which
            // may have been mapped from a copy page to its real page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                viewPager.setCurrentItem(currentPosition, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int dotPosition = position;
            // With pageCount 5, position 0 (the copy of C) maps to 3 and dot 2, and position 4
            // (the copy of A) maps to 1 and dot 0. With a single ad, the page and the dot share
            // the same index.
            if (autoScroll) {
                // the first and last pages are copies used for endless scrolling
                if (position < 1) {
                    position = pageCount - 2;
                } else if (position > pageCount - 2) {
                    position = 1;
                }
                dotPosition = position - 1;
            }

            currentPosition = position;

            dots.get(dotPosition).setImageResource(R.drawable.home_dot_focused);

            for (int i = 0; i < dots.size(); i++) {
                if (i != dotPosition) {
                    dots.get(i).setImageResource(R.drawable.home_dot_normal);
                }
            }
        }

    }

    /**
     * Shrinks and fades pages as they move away from the centre, down to a scale of 0.85 and an
     * alpha of 0.5 at one page out.
     */
    public class ScalePageTransformer implements
            ViewPager.PageTransformer {

        private float minScale = 0.85f;
        private float minAlpha = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            view.setScaleX(0.999f);

            view.setPivotY(pageHeight / 2);
            view.setPivotX(pageWidth / 2);

            // Pages more than one page off to the left pivot on their right edge, and pages off to
            // the right pivot on their left edge, so both shrink toward the centre page.
            if (position < -1) {
                view.setAlpha(minAlpha);
                view.setScaleX(minScale);
                view.setScaleY(minScale);
                view.setPivotX(pageWidth);
            } else if (position <= 1) {
                if (position < 0) {
                    // At position -0.5 the scale is 0.5*0.15+0.85=0.925, the alpha is 0.75 and the
                    // pivot sits at 0.75 of the width. At 0 both the scale and the alpha are 1.
                    float scaleFactor = (1 + position)
                            * (1 - minScale) + minScale;
                    float alphaFactor = minAlpha + (1 + position)
                            * (1 - minAlpha);
                    view.setAlpha(alphaFactor);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    view.setPivotX(pageWidth * (-position * .5f + .5f));
                } else {
                    // Mirrors the left side: at position 1 the scale is 0.85 and the alpha is 0.5,
                    // with the pivot on the left edge.
                    float scaleFactor = (1 - position)
                            * (1 - minScale) + minScale;
                    float alphaFactor = minAlpha + (1 - position)
                            * (1 - minAlpha);
                    view.setAlpha(alphaFactor);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    view.setPivotX(pageWidth * ((1 - position) * .5f));
                }
            } else {
                view.setAlpha(minAlpha);
                view.setPivotX(0);
                view.setScaleX(minScale);
                view.setScaleY(minScale);
            }
        }
    }
}

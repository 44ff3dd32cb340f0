/*
 * Tests HomeActivity and its HomeAdsFragment under Robolectric: signing in at start and restoring
 * the cached user, the nearby list loaded page by page, the endless ads pager with its auto-turn
 * and per-user filtering, what tapping an ad or a user starts, and reloads after a VIP purchase
 * flagged in Prefs. The static helpers find the list, pager and fragment by id, tap an ad by
 * instantiating its page, and draw frames so the pager's scrolling moves on.
 */
package com.alvetix.rbwdjdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alvetix.rbwdjdo.bean.Home;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.activity.EmbedHtmlActivity;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.DynamicTopicActivity;
import com.alvetix.rbwdjdo.module.freshfeel.fragment.HomeAdsFragment;
import com.alvetix.rbwdjdo.module.user.activity.MeHomeActivity;
import com.alvetix.rbwdjdo.module.user.activity.OthersHomeActivity;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.cache.CacheStore;
import frame.storage.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class HomeTest extends AppTest {
    private static ListView nearby(HomeActivity home) {
        return (ListView) home.findViewById(R.id.nearby_lv);
    }

    private static ViewPager ads(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.yh_base_ads_vp);
    }

    private static HomeAdsFragment fragment(HomeActivity home) {
        return (HomeAdsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content_fl);
    }

    /** Taps the ad on the given page of the pager. */
    private static void tapAd(HomeActivity home, int page) {
        // instantiateItem gives the page view for any position, including off-screen ones, so its
        // image can be clicked directly.
        PagerAdapter adapter = ads(home).getAdapter();
        ((View) adapter.instantiateItem(ads(home), page)).findViewById(R.id.home_ads_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a second of frames, so that the pager's scrolling runs. */
    private static void frames(HomeActivity home) {
        // Sixty 16 ms steps make about a second of looper time, each followed by a draw, since the
        // pager's scroll advances while drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Start-up signs in user 10001, checks the home tab and writes the user to CacheStore under
     * the key user.
     */
    @Test
    public void startSignsInKeepsTheUserAndShowsTheHome() {
        HomeActivity home = startApp();
        assertEquals(10001L, (long) MyApplication.getCurrentUserId());
        assertTrue(((RadioButton) home.findViewById(R.id.bottom_home_rb)).isChecked());
        assertEquals(10001L, (long) new CacheStore<User>().read("user").getId());

        // the next start restores the user without signing in
        server.stop();
        // With the server stopped and the user cleared, rerunning the application's onCreate must
        // restore the user from that cache.
        MyApplication.user = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("小雨", MyApplication.user.getNickname());
    }

    /**
     * Selecting the last row loads a second page up to 10 users, all with sex 1 and distinct ids;
     * the first page alone holds 8.
     */
    @Test
    public void nearbyListShowsTheOtherSexPageByPage() {
        HomeActivity home = startApp();
        ListView list = nearby(home);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> fragment(home).getAdapter().getCount() == 10);
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < 10; i++) {
            User user = fragment(home).getAdapter().getItemData(i);
            assertEquals(1, (int) user.getSex());
            ids.add(user.getId());
        }
        assertEquals(10, ids.size());
        // reselecting the home tab reloads from the first page
        click(home.getWindow().getDecorView(), R.id.bottom_home_rb);
        waitFor(() -> fragment(home).getAdapter().getCount() == 8);

        // A row's texts begin with the nickname and include the age, a distance with two decimals
        // and km second to last, and a text chosen by onlineType 1, 2 or any other.
        View row = fragment(home).getAdapter().getView(0, null, list);
        User first = fragment(home).getAdapter().getItemData(0);
        assertEquals(first.getNickname(), texts(row).get(0));
        assertTrue(texts(row).contains(first.getAge() + ""));
        assertTrue(Pattern.matches("\\d+\\.\\d\\dkm", texts(row).get(texts(row).size() - 2)));
        assertTrue(texts(row).contains(first.getOnlineType() == 1 ? "15分钟内"
                : first.getOnlineType() == 2 ? "1小时内" : "24小时"));
    }

    /**
     * Five ads plus a copy at each end give 7 pages, starting at 1, the first real ad, while the
     * cache keeps all 6 ads the server sent. Five seconds of looper time turn it to page 2.
     */
    @Test
    public void adsKeepTheirShowTypesPageEndlesslyAndTurn() {
        HomeActivity home = startApp();
        ViewPager pager = ads(home);
        // five ads of show type 0 or 1 for a non-VIP, a copy at each end, one dot each
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) home.findViewById(R.id.yh_base_ads_ly)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(6, new CacheStore<Home>().read("newhome_all").getAds().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        frames(home);

        // a VIP sees the show type 2 ad instead of the show type 1 one, and none for an installed app
        MyApplication.user.setVipLevel(1);
        // Installing the package and raising BuyVipSuccessOfNearby make onResume reload and clear
        // the flag: 4 ads plus 2 copies give 6 pages.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        shadowOf(home.getPackageManager()).installPackage(reader);
        Prefs.put("BuyVipSuccessOfNearby", true);
        fragment(home).onResume();
        settle();
        assertFalse(Prefs.getBoolean("BuyVipSuccessOfNearby"));
        assertEquals(6, pager.getAdapter().getCount());
        // paging back from the first ad turns to the last
        frames(home);
        // Page 0 is the copy of the last ad, so after the frames the pager sits on 4, the last
        // real one, whose tap opens an ACTION_VIEW intent.
        pager.setCurrentItem(0);
        frames(home);
        assertEquals(4, pager.getCurrentItem());
        tapAd(home, 4);
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/summer", view.getDataString());
    }

    @Test
    public void adsAreHiddenWhenTheConfigSaysSo() {
        HomeActivity home = startApp();
        // With adHidden set and the flag raised, the next resume hides the pager.
        MyApplication.dataConfig.setAdHidden(true);
        Prefs.put("BuyVipSuccessOfNearby", true);
        fragment(home).onResume();
        waitFor(() -> ads(home).getVisibility() == View.GONE);
    }

    /**
     * Page 1 opens EmbedHtmlActivity with its HTML in an extra; page 3 stores the topic id and
     * text in Prefs and opens DynamicTopicActivity.
     */
    @Test
    public void tappingAnAdDoesWhatItsTypeSays() throws Exception {
        HomeActivity home = startApp();
        tapAd(home, 1);
        Intent html = nextStarted(home);
        assertEquals(EmbedHtmlActivity.class.getName(), html.getComponent().getClassName());
        assertTrue(html.getStringExtra("html").contains("新人福利"));

        tapAd(home, 3);
        assertEquals(DynamicTopicActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(2L, Prefs.getLong("newhome_topicsId", 0));
        assertEquals("旅行日记", Prefs.getString("newhome_topic_content"));

        // the app ad: download when online, wait for an unfinished download, refuse offline
        tapAd(home, 5);
        assertEquals("应用开始下载", lastToast());
        // An apk named after the package in the public Downloads folder counts as an unfinished
        // download; it is deleted again before the offline case.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com.example.reader.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        tapAd(home, 5);
        assertEquals("应用下载中...", lastToast());
        apk.delete();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapAd(home, 5);
        assertEquals("请检查网络连接，稍后再试", lastToast());
    }

    /**
     * Tapping a row stores that user's id as othersHome_userId and opens OthersHomeActivity; the
     * own id 10001 opens MeHomeActivity, and with no user the tap starts HomeActivity through the
     * application.
     */
    @Test
    public void tappingAUserOpensTheirHome() {
        HomeActivity home = startApp();
        HomeAdsFragment fragment = fragment(home);
        waitFor(() -> fragment.getAdapter().getCount() > 0);
        View row = fragment.getAdapter().getView(0, null, nearby(home));
        row.findViewById(R.id.nearby_list_item_ll).performClick();
        Intent other = nextStarted(home);
        assertEquals(OthersHomeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals((long) fragment.getAdapter().getItemData(0).getId(), Prefs.getLong("othersHome_userId", 0));

        fragment.getAdapter().getItemData(0).setId(10001L);
        row.findViewById(R.id.nearby_list_item_ll).performClick();
        assertEquals(MeHomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        MyApplication.user = null;
        row.findViewById(R.id.nearby_list_item_ll).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list items and the ads adapter are emptied first, so the final wait proves the flag made
     * onResume reload both; the flag itself is reset to false.
     */
    @Test
    public void comingBackAfterBuyingVipReloadsListAndAds() {
        HomeActivity home = startApp();
        HomeAdsFragment fragment = fragment(home);
        waitFor(() -> fragment.getAdapter().getCount() > 0);
        fragment.getAdapter().getPageList().getItems().clear();
        ads(home).setAdapter(null);
        Prefs.put("BuyVipSuccessOfNearby", true);
        fragment.onResume();
        assertFalse(Prefs.getBoolean("BuyVipSuccessOfNearby"));
        waitFor(() -> fragment.getAdapter().getCount() > 0 && ads(home).getAdapter() != null);
    }
}

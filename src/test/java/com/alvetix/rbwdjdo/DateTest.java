/*
 * Drives DateListActivity and the screens it leads to under Robolectric, as a user would: open the
 * dates tab from home, answer the CityPickerDialog, then tap tabs, filters and buttons. Helpers
 * choose list items by their text, reach the pager's fragments and count the dates, and keep the
 * last started screen in controller so its pause and resume can be replayed. Checks cover list
 * counts from the server, Prefs keys the screens write, started intents, toasts and visible texts,
 * and several tests stop the server to see what a new screen shows from cache.
 */
package com.alvetix.rbwdjdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.date.activity.CreateDateActivity;
import com.alvetix.rbwdjdo.module.date.activity.CreateDateListActivity;
import com.alvetix.rbwdjdo.module.date.activity.DateListActivity;
import com.alvetix.rbwdjdo.module.date.activity.DateThemeDetailActivity;
import com.alvetix.rbwdjdo.module.date.activity.SingleThemeActivity;
import com.alvetix.rbwdjdo.module.date.adapter.DateListAdapter;
import com.alvetix.rbwdjdo.module.date.adapter.DatePagerAdapter;
import com.alvetix.rbwdjdo.module.date.fragment.DateFragment;
import com.alvetix.rbwdjdo.module.date.fragment.DateListFragment;
import com.alvetix.rbwdjdo.module.date.fragment.WebFragment;
import com.alvetix.rbwdjdo.module.user.activity.MineActivity;
import com.alvetix.rbwdjdo.module.user.activity.WantGoActivity;
import com.alvetix.rbwdjdo.module.user.view.CityPickerDialog;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.http.core.ApiResponse;
import frame.storage.Prefs;
import frame.view.RefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

public class DateTest extends AppTest {
    /**
     * Set by startDates to the latest DateListActivity, so resumeDates and the final check in
     * cityKeyingSuffixAndTopText act on that instance only.
     */
    private ActivityController<DateListActivity> controller;

    private DateListActivity startDates(Intent intent) {
        controller = Robolectric.buildActivity(DateListActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Opens the date tab from the home screen and picks the city in the dialog it shows. */
    private DateListActivity openDatesIn(Activity home, String province, String city) {
        // Under Robolectric the bottom tab only starts an intent, so the dates screen is built
        // from nextStarted; it shows the city picker, which pickCity then answers.
        tap(home, R.id.bottom_date_rb);
        DateListActivity dates = startDates(nextStarted(home));
        pickCity(province, city);
        return dates;
    }

    private DateListActivity openDatesInBeijing() {
        DateListActivity dates = openDatesIn(startApp(), "直辖市", "北京");
        // Eight dates is what the server gives for this city; the list loads off the main thread,
        // hence waitFor.
        waitFor(() -> dateCount(dates) == 8);
        return dates;
    }

    private void resumeDates() {
        // Replaying pause and resume reruns onResume, where the tests expect the screen to react
        // to changed Prefs flags and a changed user.
        controller.pause().resume();
        settle();
    }

    private void signInAsVip() {
        // setVip changes the server's record, so the user is cleared and signed in again to fetch
        // it.
        server.setVip(10001, 1);
        MyApplication.user = null;
        signIn();
    }

    private static void pickCity(String province, String city) {
        Dialog picker = null;
        // getShownDialogs keeps earlier dialogs too, so the loop ends on the last
        // CityPickerDialog; with none, picker stays null and the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CityPickerDialog) {
                picker = dialog;
            }
        }
        choose(picker.findViewById(R.id.city_picker_province_lv), province);
        choose(picker.findViewById(R.id.city_picker_city_lv), city);
    }

    private static void choose(View listView, String text) {
        ListView list = (ListView) listView;
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared to the text with equals, so the adapter must hold Strings; every
            // match is clicked, with a null view.
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    private static void filterType(Activity activity, String type) {
        tap(activity, R.id.top_segment_left_img_text_ll);
        // The type chooser opens as a dialog whose content's first child is its list.
        tap(activity, R.id.dateList_float_type_ll);
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        choose(content.getChildAt(0), type);
        assertEquals(type, textOf(activity, R.id.dateList_float_type_text));
        tap(activity, R.id.top_segment_finish_tx);
        // Advances the main looper's clock 300 ms, so work the closing panel posts with a delay
        // runs without waiting in real time.
        idle(300);
    }

    private static Fragment page(Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.datelist_center_content_pager);
        // Reaches the pager's fragments through DatePagerAdapter.getItem rather than through the
        // FragmentManager.
        return ((DatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static DateFragment dateFragment(Activity activity) {
        return (DateFragment) page(activity, 0);
    }

    private static int dateCount(Activity activity) {
        return dateFragment(activity).getAdapter().getCount();
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward instead of sleeping, unlike settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static boolean isShown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /**
     * Opening dates with no user first goes through sign-in; picking a province and city then
     * gives 2 dates, and signing in again returns that city with a suffix added to the picked
     * name.
     */
    @Test
    public void firstVisitPicksTheCity() {
        gate(new Intent(), DateListActivity.class);
        DateListActivity dates = openDatesIn(startApp(), "广东", "广州");
        waitFor(() -> dateCount(dates) == 2);
        MyApplication.user = null;
        signIn();
        assertEquals("广州市", MyApplication.user.getCity());
        // With jm_city cleared a new dates screen shows the picker again, and backing out of the
        // picker finishes the screen.
        Prefs.put("jm_city", null);
        DateListActivity again = startDates(null);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    /**
     * The red dot shows while redPointNews says so and goes once the second tab is chosen; swiping
     * the pager back checks the first radio button, so tabs and pager follow each other both ways.
     */
    @Test
    public void tabsPagerAndRedDot() {
        MyApplication.redPointNews.setRedPointShown(true);
        DateListActivity dates = openDatesInBeijing();
        assertTrue(isShown(dates, R.id.top_red_dot));
        tap(dates, R.id.top_center_segment_red_second_rb);
        ViewPager pager = (ViewPager) dates.findViewById(R.id.datelist_center_content_pager);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(isShown(dates, R.id.top_red_dot));
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) dates.findViewById(R.id.top_center_segment_red_first_rb)).isChecked());
    }

    /**
     * dataConfig is loaded only after startApp. With dates enabled, a VIP user and the
     * BuyVipSuccessOfDate flag, a resume swaps page 0 for a WebFragment, renames the first tab and
     * hides the publish button.
     */
    @Test
    public void buyingVipSwapsInWebPage() {
        HomeActivity home = startApp();
        MyApplication.dataConfig.setDateEnabled(true);
        DateListActivity dates = openDatesIn(home, "直辖市", "北京");
        signInAsVip();
        Prefs.put("BuyVipSuccessOfDate", true);
        resumeDates();
        assertTrue(page(dates, 0) instanceof WebFragment);
        assertEquals("约见面", textOf(dates, R.id.top_center_segment_red_first_rb));
        assertFalse(isShown(dates, R.id.datelist_publish_date_yue_rl));
    }

    @Test
    public void filterPanelSetsCityAndType() {
        DateListActivity dates = openDatesInBeijing();
        tap(dates, R.id.top_segment_left_img_text_ll);
        assertTrue(isShown(dates, R.id.dateList_overflow_float_rl));
        assertTrue(isShown(dates, R.id.top_segment_finish_tx));
        tap(dates, R.id.dateList_float_city_ll);
        pickCity("直辖市", "上海");
        // The private filterUser is read by reflection to check that the city picked in the panel
        // reached it.
        Object filterUser = ReflectionHelpers.getField(dates, "filterUser");
        assertEquals("上海", ReflectionHelpers.getField(filterUser, "city"));
        // Tapping the backdrop closes the panel; further down, the back key closes it again
        // without finishing the screen.
        tap(dates, R.id.dateList_overflow_float_bg_rl);
        idle(300);
        assertFalse(isShown(dates, R.id.dateList_overflow_float_rl));
        tap(dates, R.id.top_segment_left_img_text_ll);
        dates.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertFalse(isShown(dates, R.id.dateList_overflow_float_rl));
        assertFalse(dates.isFinishing());
        ListView list = dateFragment(dates).listView;
        // Scrolled down first, so the last check shows that choosing a new type returns the list
        // to its top.
        list.setSelection(5);
        filterType(dates, "美食"); // Shanghai has one, Beijing two
        waitFor(() -> dateCount(dates) == 1);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void publishAndWantGo() {
        DateListActivity dates = openDatesInBeijing();
        // A theme id left in Prefs must be removed when the publish button starts
        // CreateDateActivity.
        Prefs.put("date_theme_id", "4");
        tap(dates, R.id.datelist_publish_date_yue_rl);
        assertEquals(CreateDateActivity.class.getName(), startedClass(dates));
        assertNull(Prefs.getString("date_theme_id"));
        tap(dates, R.id.top_center_segment_red_second_rb);
        tap(dates, R.id.datelist_right_mywantgo);
        assertEquals(WantGoActivity.class.getName(), startedClass(dates));
    }

    /**
     * A VIP opening dates gets the daily sign dialog with its reward, and sign_day holds today's
     * ISO date followed directly by the user id, here 10001.
     */
    @Test
    public void vipSignsOnceADayPerUser() throws Exception {
        server.setVip(10001, 1);
        DateListActivity dates = openDatesInBeijing();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertTrue(MyApplication.redPointNews.hasNewsPending());
        assertEquals(List.of("签到成功", "30银币", "知道了"), texts(dialogView));
        String today = LocalDate.now().toString();
        assertEquals(today + 10001, Prefs.getString("sign_day"));
        dialog.dismiss();
        // a new day: the answer of type 2 marks it
        Prefs.put("sign_day", "2000-01-0110001");
        // The stored day no longer matches, so resume signs again and rewrites sign_day, yet the
        // dismissed dialog is not shown again.
        resumeDates();
        assertFalse(dialog.isShowing());
        assertEquals(today + 10001, Prefs.getString("sign_day"));
        // another user: the message of the answer
        MyApplication.user.setId(99999L);
        // sign_day now holds another id, so resume asks again and the server's message is toasted.
        resumeDates();
        assertEquals("请先登录", lastToast());
        // onResponse is fed directly with code 88 to check the rendering: coins and amount each
        // become a text ahead of the button.
        dates.onResponse(new ApiResponse(new JSONObject("{type:-1,coins:5,amount:3}")), 88);
        assertEquals(List.of("签到成功", "5银币", "3", "知道了"), texts(dialogView));
        // A type 2 answer shows the reward image and hides the coin row.
        dates.onResponse(new ApiResponse(new JSONObject("{type:2}")), 88);
        assertTrue(dialogView.findViewById(R.id.sign_reward_img).isShown());
        assertFalse(dialogView.findViewById(R.id.sign_reward_coin_ll).isShown());
    }

    /**
     * Tapping the current bottom tab scrolls the list to the top; with its items cleared, a tap
     * 600 ms later reloads the 8 dates.
     */
    @Test
    public void reselectAndScrollDirection() {
        DateListActivity dates = openDatesInBeijing();
        ListView list = dateFragment(dates).listView;
        list.setSelection(5);
        settle();
        tap(dates, R.id.bottom_date_rb);
        assertEquals(0, list.getFirstVisiblePosition());
        dateFragment(dates).getAdapter().getPageList().getItems().clear();
        idle(600);
        tap(dates, R.id.bottom_date_rb);
        waitFor(() -> dateCount(dates) == 8);
        View publish = dates.findViewById(R.id.datelist_publish_date_yue_rl);
        // Scrolls in 5 px steps, at most 50 of them, until the publish button has an animation.
        for (int i = 0; i < 50 && publish.getAnimation() == null; i++) {
            list.scrollListBy(5);
        }
        assertNotNull("scrolling up animates the publish button", publish.getAnimation());
        idle(600);
        // Scrolling back the other way: after two steps the button is hidden, after a third it
        // shows again.
        list.scrollListBy(-5);
        list.scrollListBy(-5);
        assertFalse(publish.isShown());
        list.scrollListBy(-5);
        assertTrue(publish.isShown());
    }

    /**
     * Row 1 of the theme list opens a single theme with theme_id 1 and row 3 opens
     * DateThemeDetailActivity.
     */
    @Test
    public void themeList() {
        DateListActivity dates = openDatesInBeijing();
        tap(dates, R.id.top_center_segment_red_second_rb);
        RefreshListView list = ((DateListFragment) page(dates, 1)).listView;
        list.getChildAt(1).performClick();
        settle();
        assertEquals("1", nextStarted(dates).getStringExtra("theme_id"));
        list.getChildAt(3).performClick();
        settle();
        assertEquals(DateThemeDetailActivity.class.getName(), startedClass(dates));
        ((DateListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setData(List.of());
        // With the adapter emptied a refresh loads 9 rows, counting any header and footer views;
        // selecting the last row loads one more, giving 10.
        list.startRefresh();
        waitFor(() -> list.getCount() == 9);
        list.setSelection(8);
        waitFor(() -> list.getCount() == 10);
        // With no active network a refresh only leaves a toast.
        shadowOf(dates.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.startRefresh();
        assertEquals("网络连接不可用", lastToast());
        signInAsVip();
        // With the mini diversion switched on for a VIP, resume shows the header row.
        MyApplication.dataConfig.setMiniDiversionOpen(true);
        MyApplication.dataConfig.setMiniDiversionId(1);
        resumeDates();
        assertTrue(isShown(dates, R.id.yh_nearby_main_header_rl));
        // With the server down a new screen shows the themes from cache, header text first.
        server.stop();
        ListView cached = ((DateListFragment) page(startDates(null), 1)).listView;
        assertEquals(List.of("打开微信小程序", "浪漫晚餐", "周末看电影", "城市骑行"), texts(cached));
    }

    /**
     * The web page's URL ends with the user id and the picked city. Pay links are caught by the
     * WebViewClient and started as intents with the same data; with checkActivities on and no
     * activity for the link, it is still caught but nothing starts.
     */
    @Test
    public void webPage() {
        server.setVip(10001, 1);
        HomeActivity home = startApp();
        MyApplication.dataConfig.setDateEnabled(true);
        DateListActivity dates = openDatesIn(home, "直辖市", "上海");
        WebView web = (WebView) dates.findViewById(R.id.fragment_vip_city_date_wb);
        assertEquals("https://share.example/wechat/leaser/list/yuejian/10001/上海", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String url : List.of("weixin://wap/pay?id=1", "alipays://platformapi/startapp?appId=1")) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, nextStarted(dates).getDataString());
        }
        // no app takes the pay link: nothing opens
        shadowOf(dates.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?id=2"));
        assertNull(nextStarted(dates));
        shadowOf(web).setCanGoBack(true);
        // The WebView's key listener sits in View's private mListenerInfo, so it is read by
        // reflection; with history, back is consumed and calls goBack once.
        Object listenerInfo = ReflectionHelpers.getField(web, "mListenerInfo");
        View.OnKeyListener backListener = ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(backListener.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /**
     * The first page gives 9 rows, the second text being the first theme after the header;
     * selecting the last row loads a tenth. Offline, a reopened screen shows only the cached
     * header text.
     */
    @Test
    public void singleThemeCachesItsHeader() {
        signIn();
        Intent intent = new Intent().putExtra("theme_id", "1");
        ListView list = (ListView) open(SingleThemeActivity.class, intent).findViewById(R.id.date_lv);
        waitFor(() -> list.getCount() == 9);
        assertEquals("胡同里的西餐厅", texts(list).get(1));
        list.setSelection(8);
        waitFor(() -> list.getCount() == 10);
        server.stop();
        View cached = open(SingleThemeActivity.class, intent).findViewById(R.id.date_lv);
        assertEquals(List.of("　　精选适合约会的餐厅，灯光刚好，菜也好吃。"), texts(cached));
    }

    /**
     * Date management is reached from the mine tab: the signed-in user's list holds a movie date
     * with an answer, while user 10016 gets the empty-state texts.
     */
    @Test
    public void dateManagement() {
        HomeActivity home = startApp();
        tap(home, R.id.bottom_mine_rb);
        MineActivity mine = open(MineActivity.class, nextStarted(home));
        tap(mine, R.id.user_mine_datemanage_rl);
        Intent intent = nextStarted(mine);
        List<String> all = texts(open(CreateDateListActivity.class, intent).getWindow().getDecorView());
        assertTrue(all.contains("找人一起看电影"));
        assertTrue(all.contains("子轩 应约"));
        MyApplication.user.setId(10016L);
        View none = open(CreateDateListActivity.class, intent).getWindow().getDecorView();
        assertEquals(List.of("返回", "我的约会", "收到的应约", "暂无数据", "没有应约约会"), texts(none));
    }

    // the rules

    @Test
    public void cityKeyingSuffixAndTopText() {
        signIn();
        // province and city picked, province kept, longitude and latitude
        String[][] cities = {
            {"直辖市", "北京", "北京", "116.40", "39.90"},
            {"特别行政区", "香港", "香港", "114.17", "22.28"},
            {"河北", "唐山", "河北", "114.51", "38.04"},
        };
        // Each row clears jm_city so a new screen shows the picker. jm_city gets the picked name
        // plus a suffix, while jm_province holds the city itself for the first two rows and the
        // province for the third.
        for (String[] city : cities) {
            Prefs.put("jm_city", null);
            startDates(null);
            pickCity(city[0], city[1]);
            assertEquals("province of " + city[1], city[2], Prefs.getString("jm_province"));
            assertEquals("city of " + city[1], city[1] + "市", Prefs.getString("jm_city"));
            assertEquals("longitude of " + city[1], city[3], Prefs.getString("jm_longitude"));
            assertEquals("latitude of " + city[1], city[4], Prefs.getString("jm_latitude"));
        }
        // The top text is the last picked city followed by a marker for the user's sex: one for
        // the signed-in user's sex, another for sex 1, none when sex is null.
        assertEquals("唐山·男", textOf(controller.get(), R.id.top_filter_city_tx));
        MyApplication.user.setSex(1);
        assertEquals("唐山·女", textOf(startDates(null), R.id.top_filter_city_tx));
        MyApplication.user.setSex(null);
        assertEquals("唐山", textOf(startDates(null), R.id.top_filter_city_tx));
    }

    /**
     * One type filter leaves no dates, shows the empty text and stores 0 as date_type_local;
     * filtering by all brings back the 8.
     */
    @Test
    public void typeIds() {
        DateListActivity dates = openDatesInBeijing();
        filterType(dates, "其他");
        waitFor(() -> isShown(dates, R.id.date_lv_nullTx));
        assertEquals("暂无进行中的约会", textOf(dates, R.id.date_lv_nullTx));
        assertEquals(0, Prefs.getInt("date_type_local", -1));
        filterType(dates, "全部");
        waitFor(() -> dateCount(dates) == 8);
    }
}

package com.alvetix.rbwdjdo;

import static com.alvetix.rbwdjdo.R.id.*;
import static android.view.KeyEvent.*;
import static com.alvetix.rbwdjdo.utils.MyApplication.*;
import static frame.storage.Prefs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.alvetix.rbwdjdo.module.date.activity.*;
import com.alvetix.rbwdjdo.module.date.adapter.*;
import com.alvetix.rbwdjdo.module.date.fragment.*;
import com.alvetix.rbwdjdo.module.user.activity.*;
import com.alvetix.rbwdjdo.module.user.view.CityPickerDialog;

import frame.http.core.ApiResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.*;
import java.util.*;

public class DateTest extends AppTest {
  private ActivityController<DateListActivity> tab;

  DateListActivity start(Intent i) {
    tab = Robolectric.buildActivity(DateListActivity.class, i).setup();
    settle();
    return tab.get();
  }
  DateListActivity located(Activity h, String p, String c) {
    tap(h, bottom_date_rb);
    var a = start(nextStarted(h));
    pick(p, c);
    return a;
  }
  DateListActivity beijing() {
    var a = located(startApp(), "直辖市", "北京");
    waitFor(() -> count(a) == 8);
    return a;
  }
  void resume() {
    tab.pause().resume();
    settle();
  }
  void vip() {
    server.setVip(10001, 1);
    user = null;
    signIn();
  }

  static void pick(String p, String c) {
    Dialog d = null;
    for (var x : getShownDialogs()) {
      d = x instanceof CityPickerDialog ? x : d;
    }
    choose(d.findViewById(city_picker_province_lv), p);
    choose(d.findViewById(city_picker_city_lv), c);
  }
  static void choose(View list, String text) {
    var l = (ListView) list;
    for (int i = 0; i < l.getCount(); i++) {
      if (text.equals(l.getItemAtPosition(i))) {
        l.performItemClick(null, i, i);
      }
    }
    settle();
  }
  static void filterType(Activity a, String name) {
    tap(a, top_segment_left_img_text_ll);
    tap(a, dateList_float_type_ll);
    choose(((ViewGroup) getLatestDialog().findViewById(android.R.id.content)).getChildAt(0), name);
    assertEquals(name, text(a, dateList_float_type_text));
    tap(a, top_segment_finish_tx);
    idle(300);
  }
  static android.support.v4.app.Fragment page(Activity a, int i) {
    return ((DatePagerAdapter) ((ViewPager) a.findViewById(datelist_center_content_pager)).getAdapter()).getItem(i);
  }
  static DateFragment dates(Activity a) {
    return (DateFragment) page(a, 0);
  }
  static int count(Activity a) {
    return dates(a).getAdapter().getCount();
  }
  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
  static void tap(Activity a, int id) {
    click(a.getWindow().getDecorView(), id);
  }
  static boolean shown(Activity a, int id) {
    return a.findViewById(id).isShown();
  }
  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }
  static String started(Activity a) {
    return nextStarted(a).getComponent().getClassName().replaceAll(".*\\.", "");
  }

  @Test
  public void firstVisitPicksTheCity() {
    var a = located(startApp(), "广东", "广州");
    waitFor(() -> count(a) == 2);
    user = null;
    signIn();
    assertEquals("广州市", user.getCity());
    put("jm_city", null);
    var b = start(null);
    getLatestDialog().dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
    assertTrue(b.isFinishing());
  }

  @Test
  public void tabsPagerAndRedDot() {
    redPointNews.setRedPointShown(true);
    var a = beijing();
    assertTrue(shown(a, top_red_dot));
    tap(a, top_center_segment_red_second_rb);
    var pager = (ViewPager) a.findViewById(datelist_center_content_pager);
    assertEquals(1, pager.getCurrentItem());
    assertFalse(shown(a, top_red_dot));
    pager.setCurrentItem(0);
    assertTrue(((RadioButton) a.findViewById(top_center_segment_red_first_rb)).isChecked());
  }

  @Test
  public void buyingVipSwapsInWebPage() {
    var h = startApp();
    dataConfig.setDateEnabled(true);
    var a = located(h, "直辖市", "北京");
    vip();
    put("BuyVipSuccessOfDate", true);
    resume();
    assertTrue(page(a, 0) instanceof WebFragment);
    assertEquals("约见面", text(a, top_center_segment_red_first_rb));
    assertFalse(shown(a, datelist_publish_date_yue_rl));
  }

  @Test
  public void filterPanelSetsCityAndType() {
    var a = beijing();
    tap(a, top_segment_left_img_text_ll);
    assertTrue(shown(a, dateList_overflow_float_rl) && shown(a, top_segment_finish_tx));
    tap(a, dateList_float_city_ll);
    pick("直辖市", "上海");
    assertEquals("上海", getField(getField(a, "filterUser"), "city"));
    tap(a, dateList_overflow_float_bg_rl);
    idle(300);
    assertFalse(shown(a, dateList_overflow_float_rl));
    tap(a, top_segment_left_img_text_ll);
    a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
    idle(300);
    assertFalse(shown(a, dateList_overflow_float_rl) || a.isFinishing());
    var list = dates(a).listView;
    list.setSelection(5);
    filterType(a, "逛街");
    waitFor(() -> count(a) == 1);
    assertEquals(0, list.getFirstVisiblePosition());
  }

  @Test
  public void publishAndWantGo() {
    var a = beijing();
    put("date_theme_id", "4");
    tap(a, datelist_publish_date_yue_rl);
    assertEquals("CreateDateActivity", started(a));
    assertNull(getString("date_theme_id"));
    tap(a, top_center_segment_red_second_rb);
    tap(a, datelist_right_mywantgo);
    assertEquals("WantGoActivity", started(a));
  }

  @Test
  public void vipSignsOnceADayPerUser() throws Exception {
    server.setVip(10001, 1);
    var a = beijing();
    var d = getLatestDialog();
    var v = d.getWindow().getDecorView();
    assertTrue(d.isShowing() && redPointNews.hasNewsPending());
    assertEquals("[签到成功, 30银币, 知道了]", texts(v).toString());
    var today = LocalDate.now().toString();
    assertEquals(today + 10001, getString("sign_day"));
    d.dismiss();
    // new day: ret 2 marks it
    put("sign_day", "2000-01-0110001");
    resume();
    assertFalse(d.isShowing());
    assertEquals(today + 10001, getString("sign_day"));
    // other user: its msg
    user.setId(99999L);
    resume();
    assertEquals("请先登录", lastToast());
    a.onResponse(new ApiResponse(new JSONObject("{type:-1,coins:5,amount:3}"), null), 88);
    assertEquals("[签到成功, 5银币, 3, 知道了]", texts(v).toString());
    a.onResponse(new ApiResponse(new JSONObject("{type:2}"), null), 88);
    assertTrue(v.findViewById(sign_reward_img).isShown() && !v.findViewById(sign_reward_coin_ll).isShown());
  }

  @Test
  public void reselectAndScrollDirection() {
    var a = beijing();
    var list = dates(a).listView;
    list.setSelection(5);
    settle();
    tap(a, bottom_date_rb);
    assertEquals(0, list.getFirstVisiblePosition());
    dates(a).getAdapter().getPageList().getItems().clear();
    idle(600);
    tap(a, bottom_date_rb);
    waitFor(() -> count(a) == 8);
    var publish = a.findViewById(datelist_publish_date_yue_rl);
    while (publish.getAnimation() == null) {
      list.scrollListBy(5);
    }
    idle(600);
    list.scrollListBy(-5);
    list.scrollListBy(-5);
    assertFalse(publish.isShown());
    list.scrollListBy(-5);
    assertTrue(publish.isShown());
  }

  @Test
  public void themeList() {
    var a = beijing();
    tap(a, top_center_segment_red_second_rb);
    var list = ((DateListFragment) page(a, 1)).listView;
    list.getChildAt(1).performClick();
    settle();
    assertEquals("1", nextStarted(a).getStringExtra("theme_id"));
    list.getChildAt(3).performClick();
    settle();
    assertEquals("DateThemeDetailActivity", started(a));
    ((DateListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).setData(List.of());
    list.startRefresh();
    waitFor(() -> list.getCount() == 9);
    list.setSelection(8);
    waitFor(() -> list.getCount() == 10);
    shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    list.startRefresh();
    assertEquals("网络连接不可用", lastToast());
    vip();
    dataConfig.setMiniDiversionOpen(true);
    dataConfig.setMiniDiversionId(1);
    resume();
    assertTrue(shown(a, yh_nearby_main_header_rl));
    server.stop();
    assertEquals("[打开微信小程序, 浪漫晚餐, 周末看电影, 城市骑行]", texts(((DateListFragment) page(start(null), 1)).listView).toString());
  }

  @Test
  public void webPage() {
    server.setVip(10001, 1);
    var h = startApp();
    dataConfig.setDateEnabled(true);
    var a = located(h, "直辖市", "上海");
    var web = (WebView) a.findViewById(fragment_vip_city_date_wb);
    assertEquals("https://share.example/wechat/leaser/list/yuejian/10001/上海", shadowOf(web).getLastLoadedUrl());
    var client = shadowOf(web).getWebViewClient();
    for (var url : List.of("weixin://wap/pay?id=1", "alipays://platformapi/startapp?appId=1")) {
      assertTrue(client.shouldOverrideUrlLoading(web, url));
      assertEquals(url, nextStarted(a).getDataString());
    }
    shadowOf(web).setCanGoBack(true);
    View.OnKeyListener back = getField(getField(web, "mListenerInfo"), "mOnKeyListener");
    assertTrue(back.onKey(web, KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
    assertEquals(1, shadowOf(web).getGoBackInvocations());
  }

  @Test
  public void singleThemeCachesItsHeader() {
    signIn();
    var intent = new Intent().putExtra("theme_id", "1");
    var list = (ListView) open(SingleThemeActivity.class, intent).findViewById(date_lv);
    waitFor(() -> list.getCount() == 9);
    assertEquals("胡同里的西餐厅", texts(list).get(1));
    list.setSelection(8);
    waitFor(() -> list.getCount() == 10);
    server.stop();
    assertEquals("[　　精选适合约会的餐厅，灯光刚好，菜也好吃。]",
        texts(open(SingleThemeActivity.class, intent).findViewById(date_lv)).toString());
  }

  @Test
  public void dateManagement() {
    var h = startApp();
    tap(h, bottom_mine_rb);
    var mine = open(MineActivity.class, nextStarted(h));
    tap(mine, user_mine_datemanage_rl);
    var intent = nextStarted(mine);
    var all = texts(open(CreateDateListActivity.class, intent).getWindow().getDecorView());
    assertTrue(all.contains("找人一起看电影") && all.contains("子轩 应约"));
    user.setId(10016L);
    assertEquals("[返回, 我的约会, 收到的应约, 暂无数据, 没有应约约会]",
        texts(open(CreateDateListActivity.class, intent).getWindow().getDecorView()).toString());
  }

  // the rules

  @Test
  public void cityKeyingSuffixAndTopText() {
    signIn();
    for (var c : List.of("直辖市 北京 北京 116.40 39.90", "特别行政区 香港 香港 114.17 22.28", "河北 唐山 河北 114.51 38.04")) {
      var v = c.split(" ");
      put("jm_city", null);
      start(null);
      pick(v[0], v[1]);
      assertEquals(v[2] + v[1] + "市" + v[3] + v[4], getString("jm_province") + getString("jm_city")
          + getString("jm_longitude") + getString("jm_latitude"));
    }
    assertEquals("唐山·男", text(tab.get(), top_filter_city_tx));
    user.setSex(1);
    assertEquals("唐山·女", text(start(null), top_filter_city_tx));
    user.setSex(null);
    assertEquals("唐山", text(start(null), top_filter_city_tx));
  }

  @Test
  public void typeIds() {
    var a = beijing();
    filterType(a, "其他");
    waitFor(() -> shown(a, date_lv_nullTx));
    assertEquals("暂无进行中的约会", text(a, date_lv_nullTx));
    assertEquals(0, getInt("date_type_local", -1));
    filterType(a, "全部");
    waitFor(() -> count(a) == 8);
  }
}

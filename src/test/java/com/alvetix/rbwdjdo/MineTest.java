/*
 * Drives the mine tab under Robolectric against the test backend in `server`, using reflection to
 * reach its users and follows tables and MyApplication.redPointNews, so that state is set before a
 * screen is built or resumed. The helpers build the tab from the home screen, resume it so it
 * reloads, read texts and visibility, and tap an entry to get back the intent it started. Each
 * test then follows the same order: seed data, open or resume a screen, then assert.
 */
package com.alvetix.rbwdjdo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.date.activity.CreateDateListActivity;
import com.alvetix.rbwdjdo.module.find.activity.*;
import com.alvetix.rbwdjdo.module.pay.activity.VipActivity;
import com.alvetix.rbwdjdo.module.setting.SettingMainActivity;
import com.alvetix.rbwdjdo.module.user.activity.*;
import com.alvetix.rbwdjdo.utils.MyApplication;
import com.boblive.plugin.body.ui.pay.RechargeActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.cache.CacheStore;
import frame.list.BaseListFragment;
import frame.storage.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.*;

public class MineTest extends AppTest {
	/** The mine tab from the app's start. */
	private ActivityController<MineActivity> mine() {
		// Clicking the bottom tab makes the home screen start an intent; nextStarted picks it up
		// and the mine screen is built from it, with setup running create, start and resume, and
		// settle letting its requests finish.
		HomeActivity home = startApp();
		home.findViewById(R.id.bottom_mine_rb).performClick();
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class, nextStarted(home)).setup();
		settle();
		return c;
	}

	private static MineActivity resume(ActivityController<MineActivity> c) {
		// Pausing and then resuming runs onResume again, which refreshes the balance, the sign
		// marker and the red dots, as the later tests rely on; settle lets the requests it starts
		// finish before anything is read.
		c.pause().resume();
		settle();
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent tap(Activity a, int id) {
		// Returns whatever intent the click started, which is null when the tap started nothing
		// (as in the cloakroom case with presents hidden).
		click(a.getWindow().getDecorView(), id);
		return nextStarted(a);
	}

	private Map<Long, JSONObject> users() {
		// The server's user records, keyed by id; editing a record changes what the next user
		// request returns.
		return ReflectionHelpers.getField(server, "users");
	}

	private static void news(String field, Object value) {
		// Sets a red-dot field by name through reflection; the reading overload below unboxes, so
		// the fields it reads must hold Integers.
		ReflectionHelpers.setField(MyApplication.redPointNews, field, value);
	}

	private static int news(String field) {
		return ReflectionHelpers.<Integer>getField(MyApplication.redPointNews, field);
	}

	private static int signIcon(Activity a) {
		// The shadow records the resource a drawable was made from, so the sign button's state is
		// compared by drawable id.
		return shadowOf(((ImageView) a.findViewById(R.id.user_mine_sign_btn)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void signInGateReturnsToMineAndFollows() {
		Intent toMine = mine().getIntent();
		news("mineCount", 3);
		// Opening the mine screen through the gate clears mineCount from 3 to 0; the follows
		// entry, also opened through the gate, starts on its follows tab.
		MineActivity mine = open(MineActivity.class, gate(toMine, MineActivity.class));
		assertEquals(0, news("mineCount"));
		Intent toFollows = tap(mine, R.id.user_mine_myfriment_rl);
		MyFollowsActivity follows = open(MyFollowsActivity.class, gate(toFollows, MyFollowsActivity.class));
		assertTrue(((RadioButton) follows.findViewById(R.id.follows_myfollows_btn)).isChecked());
	}

	@Test
	public void mineShowsUserCoinsAndSign() throws Exception {
		// The balance is set before the tab is built, so the first fetch returns 4321, which shows
		// with grouping as "4,321" and is also stored in the "user" cache.
		users().get(10001L).put("fcoin", 4321);
		MineActivity mine = mine().get();
		assertEquals("ID:10001", text(mine, R.id.user_mine_userid_tx));
		assertTrue(((SimpleDraweeView) mine.findViewById(R.id.user_mine_head_img)).getController().toString()
				.contains("https://img.example/avatar/10001.jpg"));
		assertEquals("4,321", text(mine, R.id.user_mine_fcoin_tx));
		assertEquals(4321.0, new CacheStore<User>().read("user").getFcoin(), 0);
		assertEquals(R.drawable.mine_btn_sign, signIcon(mine));
	}

	@Test
	public void configHidesEntries() {
		MineActivity mine = mine().get();
		int[] entries = {R.id.user_mine_vip_rl, R.id.user_mine_gain_fcion_rl, R.id.user_mine_exchange_code_rl,
				R.id.user_mine_cloakroom_rl, R.id.user_mine_bookstore_rl};
		for (int i = 0; i < entries.length; i++) {
			// By default the first four entries show and the bookstore entry at index 4 is hidden;
			// after the three config switches, none of the five shows on a screen opened anew.
			assertEquals(i < 4, shown(mine, entries[i]));
		}
		MyApplication.dataConfig.setHidePayEntries(true);
		MyApplication.dataConfig.setExchangeCodeSwitch(2);
		MyApplication.dataConfig.setPresentHidden(true);
		mine = open(MineActivity.class, mine.getIntent());
		for (int id : entries) {
			assertFalse(shown(mine, id));
		}
	}

	@Test
	public void eachEntryOpensItsScreenAndBackAsksToLeave() {
		MineActivity mine = mine().get();
		news("dateCount", 2);
		news("friendCount", 5);
		MyApplication.giveGoods.add("rose");
		// This array and screens are parallel: tapping ids[i] must start screens[i]. Index 1 is
		// the coin screen (page_tag "mine"), 8 the VIP screen and 9 recharge.
		int[] ids = {R.id.user_mine_exchange_code_rl, R.id.user_mine_gain_fcion_rl, R.id.user_mine_datemanage_rl,
				R.id.user_mine_personal_rl, R.id.user_mine_setting_rl, R.id.user_mine_sign_btn,
				R.id.user_mine_cloakroom_rl, R.id.user_mine_myfriment_rl, R.id.user_mine_vip_rl, R.id.user_mine_prepaid_rl};
		Class<?>[] screens = {ExchangeCodeActivity.class, GainFcionActivity.class, CreateDateListActivity.class,
				MeHomeActivity.class, SettingMainActivity.class, SignActivity.class, PackageActivity.class,
				MyFollowsActivity.class, VipActivity.class, RechargeActivity.class};
		Activity[] opened = new Activity[ids.length];
		for (int i = 0; i < ids.length; i++) {
			opened[i] = open((Class<Activity>) screens[i], tap(mine, ids[i]));
			assertEquals(screens[i].getName(), opened[i].getIntent().getComponent().getClassName());
		}
		assertEquals("mine", opened[1].getIntent().getStringExtra("page_tag"));
		assertEquals("no", opened[8].getIntent().getStringExtra("is_show_free_desc"));
		// Visiting the entries has cleared the date and friend counters and emptied giveGoods.
		assertTrue(news("dateCount") + news("friendCount") == 0 && MyApplication.giveGoods.isEmpty());
		assertEquals("充值（来源 1）：未支付", texts(opened[9].getWindow().getDecorView()).get(0));

		MyApplication.dataConfig.setPresentHidden(true);
		// With presents hidden, the cloakroom tap starts no screen and shows a toast instead.
		assertNull(tap(mine, R.id.user_mine_cloakroom_rl));
		assertEquals("抱歉,礼物功能暂未开放!", lastToast());

		// Back shows a confirm dialog, and the screen finishes only after its positive button is
		// pressed.
		mine.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(mine.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(mine.isFinishing());
	}

	private static List<String> rows(BaseListFragment<User> list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is rendered fresh and its texts are joined with spaces, giving a name
			// followed by the follow status.
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list.listView))));
		}
		return rows;
	}

	private static void press(BaseListFragment<User> list, int row) {
		// The row view is built only to receive the click; its effect is read back through rows().
		list.getAdapter().getView(row, null, list.listView).findViewById(R.id.follow_item_status_btn).performClick();
		settle();
	}

	@Test
	public void followsAndFansListsPageAndFollow() {
		Set<String> follows = ReflectionHelpers.getField(server, "follows");
		for (long id = 10006; id <= 10011; id++) {
			// Follows are stored as "follower>followee" strings, so this adds six users, 10006 to
			// 10011, followed by 10001.
			follows.add("10001>" + id);
		}
		// The isFans extra makes the screen open on the fans page, index 1.
		Intent intent = tap(mine().get(), R.id.user_mine_myfriment_rl).putExtra("isFans", true);
		MyFollowsActivity a = open(MyFollowsActivity.class, intent);
		ViewPager pager = (ViewPager) a.findViewById(R.id.follows_viewpager);
		RadioButton followsTab = (RadioButton) a.findViewById(R.id.follows_myfollows_btn);
		assertTrue(pager.getCurrentItem() == 1 && ((RadioButton) a.findViewById(R.id.follows_myfans_btn)).isChecked());
		tap(a, R.id.follows_myfollows_btn);
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertFalse(followsTab.isChecked());
		pager.setCurrentItem(0);
		assertTrue(followsTab.isChecked());

		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		BaseListFragment<User> mine = (BaseListFragment<User>) pages.getItem(0);
		BaseListFragment<User> fans = (BaseListFragment<User>) pages.getItem(1);
		assertEquals(8, mine.getAdapter().getCount());
		assertEquals("[阿哲 好友, 林深 关注, 子轩 好友, 安然 关注]", rows(fans).toString());

		// unfollow drops the row; the next page still starts after it
		press(mine, 7);
		assertFalse(follows.contains("10001>10010"));
		// After the drop the list has 7 rows; selecting row 6 near the end loads the next page,
		// taking the count to 9.
		mine.listView.setSelection(6);
		waitFor(() -> mine.getAdapter().getCount() == 9);
		assertEquals("[明远 已关注, 景行 已关注, 糖糖 已关注]", rows(mine).subList(6, 9).toString());

		// friend and follow change the user's row in both lists
		press(mine, 0);
		assertFalse(follows.contains("10001>10002"));
		assertEquals("阿哲 关注", rows(mine).get(0));
		assertEquals("阿哲 关注", rows(fans).get(0));
		press(fans, 1);
		assertTrue(follows.contains("10001>10004"));
		assertEquals("林深 好友", rows(fans).get(1));
		press(fans, 0);
		assertEquals("阿哲 好友", rows(mine).get(0));
		assertEquals("阿哲 好友", rows(fans).get(0));

		// With the user gone the follow request fails with a toast, and the row keeps its old
		// status.
		users().remove(10013L);
		press(fans, 3);
		assertEquals("用户不存在", lastToast());
		assertEquals("安然 关注", rows(fans).get(3));
	}

	@Test
	public void coinCapAndFormatAndSignMarker() throws Exception {
		ActivityController<MineActivity> c = mine();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
		int sign = R.drawable.mine_btn_sign;
		// Each case gives the balance, the expected text, the sign_day pref and the expected icon.
		// The signed marker shows only when sign_day is today's date followed by the current id
		// 10001. 12345.6 rounds to "12,346", exactly 1000000 shows no plus, and anything above it
		// shows "1,000,000+".
		Object[][] cases = {{0, "0", today + "10001", R.drawable.mine_btn_signed},
				{12345.6, "12,346", yesterday + "10001", sign}, {1000000, "1,000,000", today + "10002", sign},
				{1000000.5, "1,000,000+", null, sign}};
		for (Object[] k : cases) {
			users().get(10001L).put("fcoin", k[0]);
			Prefs.put("sign_day", k[2]);
			assertEquals(k[1], text(resume(c), R.id.user_mine_fcoin_tx));
			assertEquals(k[3], signIcon(c.get()));
		}
		users().remove(10001L); // ret 1 leaves the balance
		// The user fetch now fails, so the shown balance comes from the local user object, set
		// here to 7.
		MyApplication.user.setFcoin(7);
		assertEquals("7", text(resume(c), R.id.user_mine_fcoin_tx));
	}

	@Test
	public void redDotSumsAndGuidanceFlag() {
		ActivityController<MineActivity> c = mine();
		MineActivity mine = c.get();
		int reply = R.id.user_mine_reply_news_tx, gift = R.id.user_mine_gift_news_tx;
		assertFalse(shown(mine, reply) || shown(mine, gift) || shown(mine, R.id.user_mine_fans_news_tx));
		news("fansCount", 7);
		news("messageCount", 2);
		news("giftNews", true);
		news("fcoinReceived", true);
		// The reply dot shows when messageCount or replyCount is above zero and the gift dot
		// follows giftNews, while the coin dot stays hidden even with fcoinReceived set; the fans
		// dot shows the count itself.
		assertTrue(shown(resume(c), reply) && shown(mine, gift));
		assertFalse(shown(mine, R.id.user_mine_gain_fcoin_news_tx));
		assertEquals("7", text(mine, R.id.user_mine_fans_news_tx));
		news("messageCount", 0);
		news("replyCount", 1);
		assertTrue(shown(resume(c), reply));
		news("replyCount", 0);
		assertFalse(shown(resume(c), reply));

		// the guidance shows on each start until touched
		View guidance = mine.findViewById(R.id.mine_guidance_rl);
		// A full stop and start cycle shows the guidance again while it has never been touched.
		c.pause().stop().start().resume();
		assertEquals(View.VISIBLE, guidance.getVisibility());
		// A single ACTION_DOWN is enough to hide it, and a screen opened afterwards keeps it
		// hidden.
		guidance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, guidance.getVisibility());
		assertFalse(shown(open(MineActivity.class, c.getIntent()), R.id.mine_guidance_rl));
		// or until the page is left while signed in
		Prefs.put("mine_isFirstLaunch", null);
		MyApplication.user = null;
		Robolectric.buildActivity(MineActivity.class, c.getIntent()).create().destroy();
		assertTrue(Prefs.getBoolean("mine_isFirstLaunch", true));
		signIn();
		Robolectric.buildActivity(MineActivity.class, c.getIntent()).setup().destroy();
		assertFalse(Prefs.getBoolean("mine_isFirstLaunch", true));
	}
}

/*
 * Builds the logged-in user's "mine" page: it shows the avatar, ID, support-coin balance, sign-in
 * state and red-dot badges, and opens a feature screen for each row that is tapped. A missing user
 * sends the screen to login and closes it before any view exists. Each onResume redraws from the
 * cached user and then asks the server for the coin balance, which comes back to onResponse under
 * task 111. A one-time guidance overlay is driven by the "mine_isFirstLaunch" preference, shared
 * by onStart, the overlay touch handler and onDestroy.
 */
package com.alvetix.rbwdjdo.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.plugin.body.ui.pay.RechargeActivity;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseWithRedActivity;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.module.base.activity.EmbedHtmlActivity;
import com.alvetix.rbwdjdo.module.base.view.BottomBarView;
import com.alvetix.rbwdjdo.module.date.activity.CreateDateListActivity;
import com.alvetix.rbwdjdo.module.find.activity.GainFcionActivity;
import com.alvetix.rbwdjdo.module.find.activity.SignActivity;
import com.alvetix.rbwdjdo.module.pay.activity.VipActivity;
import com.alvetix.rbwdjdo.module.setting.SettingMainActivity;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.HostPluginManager;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import frame.image.ImageLoader;
import frame.http.core.ApiResponse;
import frame.storage.Prefs;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 用户我的资料页
 */
public class MineActivity extends BaseWithRedActivity {

	private ImageView headImage;
	private TextView userIdText;
	private TextView fcoinText;// 应援币
	private TextView fansNewsText;// 粉丝消息
	private TextView replyNewsText;// 回复消息
	private TextView giftNewsText;// 礼物消息
	private TextView gainFcoinNewsText;// 免费领取应援币

	private RelativeLayout dateManageLayout;// 约会管理
	private RelativeLayout personalLayout;// 个人资料
	private RelativeLayout settingLayout;// 设置
	private ImageView signButton;// 签到按钮
	private RelativeLayout exchangeCodeLayout;// 兑换码
	private RelativeLayout cloakroomLayout;// 应援礼物
	private RelativeLayout gainFcoinLayout;// 获得应援币
	private RelativeLayout myFriendLayout;// 我的好友
	private RelativeLayout prepaidLayout;// 充值
	private RelativeLayout bookstoreLayout;// 书城
	private RelativeLayout vipLayout;// 特权中心
	private RelativeLayout guidanceLayout;

	/**
	 * 1 means onCreate redirected to login and finished; 0 means the page was built. onDestroy
	 * reads this flag to decide whether the guidance counts as seen.
	 */
	private int loggedOutFlag;// 退出标识
	/**
	 * Whole numbers with thousands separators and no decimals, e.g. 12345 shows as "12,345".
	 */
	Format numberFormat = new DecimalFormat("#,##0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mine badge count is cleared before the login check, so it is reset even when the
		// page immediately redirects.
		MyApplication.redPointNews.setMineCount(0);
		LogUtils.d("onCreate", "onCreate");
		if (MyApplication.user == null) {
			// Finishing inside onCreate makes Android skip onStart and onResume and go straight to
			// onDestroy, so none of the view fields below are ever touched on this path.
			ActivityJumper.toLogin(getContext(), MineActivity.class);
			loggedOutFlag = 1;
			finish();
			return;
		}
		setContentView(R.layout.yh_user_mine);
		loggedOutFlag = 0;
		initViews();
	}

	/**
	 * 判断当前时间是否签到
	 */
	private boolean needsSignToday() {
		// A sign-in is recorded as the date in yyyy-MM-dd form followed by the user ID. Any
		// mismatch, whether a new day or another account on the same device, counts as not signed.
		// With no user it reports false, so the signed image is chosen.
		if (MyApplication.user != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return !(sdf.format(new Date()) + MyApplication.user.getUserId())
					.equals(Prefs.getString("sign_day"));
		}
		return false;
	}

	@Override
	protected void onResume() {
		LogUtils.d("onResume", "onResume");
		super.onResume();
		MobclickAgent.onEvent(getContext(), "wo_zhuye_01");
		// bottomBar is created in initViews, so this relies on onCreate having built the views.
		bottomBar.select(bottomBar.mineTab);
		// 更新当前用户
		if (MyApplication.user != null) {
			LogUtils.d("xxx", MyApplication.user.getAvatar());
			new ImageLoader(MyApplication.user.getAvatar(),
					"photo")
							.load(headImage, R.drawable.login_avatar_default, 200);
			userIdText.setText("ID:" + MyApplication.user.getUserId());// 我的id
			// 超过一百万显示 1,000,000+
			if (MyApplication.user.getFcoin() > 1000000) {
				fcoinText
						.setText(numberFormat.format(1000000) + "+");
			} else {
				fcoinText.setText("" + numberFormat.format(MyApplication.user.getFcoin()));

			}
			// 查看是否签到
			signButton.setImageResource(needsSignToday() ?
					R.drawable.mine_btn_sign : R.drawable.mine_btn_signed);
		}
		// The counts are read from MyApplication.redPointNews, so badges cleared by a click before
		// leaving the page show as cleared on return.
		updateRedPoint();
		// The reply arrives in onResponse as task 111. The cached value shown above is replaced
		// once the server answers.
		ApiClient.queryMoney().send(getContext(),
				111, "refreshMoney");
	}

	@Override
	protected void onStart() {
		LogUtils.d("onStart", "onStart");
		// The preference defaults to true, so the overlay appears on the first visit and on every
		// visit until it is touched or the page is destroyed after a normal build.
		if (Prefs.getBoolean("mine_isFirstLaunch",
				true)) {
			showGuidance();
		}
		super.onStart();
	}

	private void showGuidance() {
		guidanceLayout = (RelativeLayout) findViewById(R.id.mine_guidance_rl);
		guidanceLayout.setVisibility(View.VISIBLE);
		guidanceLayout.setOnTouchListener(this::hideGuidance);
	}

	private boolean hideGuidance(View v, MotionEvent event) {
		guidanceLayout.setVisibility(View.GONE);
		Prefs.putBoolean("mine_isFirstLaunch", false);
		// Returning true consumes the touch, so it does not reach the views under the overlay.
		return true;
	}

	/**
	 * One shared listener serves every row; handleClick dispatches on the view ID.
	 */
	View.OnClickListener clickListener = this::handleClick;

	@Override
	protected void onDestroy() {
		LogUtils.d("onDestroy", "onDestroy");
		// 第一次引导页，只有用户登录才消失
		if (Prefs.getBoolean(
				"mine_isFirstLaunch", true)
				&& loggedOutFlag == 0) {
			Prefs.putBoolean(
					"mine_isFirstLaunch", false);
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	void initViews() {
		// 消息通知
		giftNewsText = (TextView) findViewById(R.id.user_mine_gift_news_tx);
		fansNewsText = (TextView) findViewById(R.id.user_mine_fans_news_tx);
		replyNewsText = (TextView) findViewById(R.id.user_mine_reply_news_tx);
		gainFcoinNewsText = (TextView) findViewById(R.id.user_mine_gain_fcoin_news_tx);
		fcoinText = (TextView) findViewById(R.id.user_mine_fcoin_tx);// 应援币
		// bottomBar must exist before onResume calls select on it.
		bottomBar = new BottomBarView(getContext(), findViewById(R.id.yh_bottom));

		// 领取应援币
		gainFcoinLayout = (RelativeLayout) findViewById(R.id.user_mine_gain_fcion_rl);
		gainFcoinLayout.setOnClickListener(clickListener);
		// 约会管理
		dateManageLayout = (RelativeLayout) findViewById(R.id.user_mine_datemanage_rl);
		dateManageLayout.setOnClickListener(clickListener);
		// 我的资料
		personalLayout = (RelativeLayout) findViewById(R.id.user_mine_personal_rl);
		personalLayout.setOnClickListener(clickListener);
		// 设置
		settingLayout = (RelativeLayout) findViewById(R.id.user_mine_setting_rl);
		settingLayout.setOnClickListener(clickListener);
		userIdText = (TextView) findViewById(R.id.user_mine_userid_tx);// id号
		headImage = (ImageView) findViewById(R.id.user_mine_head_img);// 头像
		// 应援礼物
		cloakroomLayout = (RelativeLayout) findViewById(R.id.user_mine_cloakroom_rl);
		cloakroomLayout.setOnClickListener(clickListener);
		// 我的好友
		myFriendLayout = (RelativeLayout) findViewById(R.id.user_mine_myfriment_rl);
		myFriendLayout.setOnClickListener(clickListener);
		// 书城
		bookstoreLayout = (RelativeLayout) findViewById(R.id.user_mine_bookstore_rl);
		bookstoreLayout.setOnClickListener(clickListener);
		// 特权中心
		vipLayout = (RelativeLayout) findViewById(R.id.user_mine_vip_rl);
		vipLayout.setOnClickListener(clickListener);
		// 充值
		prepaidLayout = (RelativeLayout) findViewById(R.id.user_mine_prepaid_rl);
		prepaidLayout.setOnClickListener(clickListener);
		// 签到按钮
		signButton = (ImageView) findViewById(R.id.user_mine_sign_btn);
		signButton.setOnClickListener(clickListener);
		// 兑换码
		exchangeCodeLayout = (RelativeLayout) findViewById(R.id.user_mine_exchange_code_rl);
		exchangeCodeLayout.setOnClickListener(clickListener);

		// 按配置隐藏特权中心、书城和领取应援币
		if (MyApplication.dataConfig != null
				&& MyApplication.dataConfig.shouldHidePayEntries()) {
			vipLayout.setVisibility(View.GONE);
			bookstoreLayout.setVisibility(View.GONE);
			gainFcoinLayout.setVisibility(View.GONE);
		}

		// The bookstore row is hidden here whatever the config says.
		bookstoreLayout.setVisibility(View.GONE);

		// The exchange-code row is shown only when the switch is exactly 1. A missing config or
		// any other value hides it.
		if (MyApplication.dataConfig != null
				&& MyApplication.dataConfig.getExchangeCodeSwitch() == 1) {
			exchangeCodeLayout.setVisibility(View.VISIBLE);
		} else {
			exchangeCodeLayout.setVisibility(View.GONE);
		}
		// The same isOpenPresentConfig check guards the click in handleClick, so a row shown here
		// always opens the package screen.
		cloakroomLayout.setVisibility(MyApplication.isOpenPresentConfig()
				? View.GONE : View.VISIBLE);
	}

	private void handleClick(View view) {
		switch (view.getId()) {
			case R.id.user_mine_exchange_code_rl:// 兑换码
				openActivity(ExchangeCodeActivity.class);
				break;
			case R.id.user_mine_gain_fcion_rl:// 领取应援币
				MobclickAgent.onEvent(getContext(), "wo_lingyinbi_01");
				openActivity(GainFcionActivity.class,
						"page_tag",
						"mine");
				break;
			case R.id.user_mine_datemanage_rl:// 约会管理
				// The date badge count is cleared before the screen opens, so updateRedPoint no
				// longer sees it when this page resumes.
				MyApplication.redPointNews.setDateCount(0);
				openActivity(CreateDateListActivity.class);
				break;
			case R.id.user_mine_personal_rl:// 我的资料
				openActivity(MeHomeActivity.class);
				break;
			case R.id.user_mine_setting_rl:// 设置
				openActivity(SettingMainActivity.class);
				break;
			case R.id.user_mine_sign_btn:// 签到按钮
				openActivity(SignActivity.class);
				break;
			case R.id.user_mine_cloakroom_rl:// 应援礼物
				if (!MyApplication.isOpenPresentConfig()) {
					MobclickAgent.onEvent(getContext(), "wo_daoju_01");
					// The shared gift recipient and goods list are reset so that PackageActivity
					// starts with no recipient and an empty selection.
					MyApplication.giveUser = null;
					MyApplication.giveGoods = new Vector<>();// 初始化
					openActivity(PackageActivity.class);
				} else {
					showToast("抱歉,礼物功能暂未开放!");
				}
				break;
			case R.id.user_mine_myfriment_rl:// 我的好友
				// Clears the friend badge count before opening the follows and fans screen.
				MyApplication.redPointNews.setFriendCount(0);
				openActivity(MyFollowsActivity.class);
				break;
			case R.id.user_mine_bookstore_rl:// 书城
				openActivity(
						EmbedHtmlActivity.class,
						"html", "http://books.example/",
						"title", "在线阅读");
				break;
			case R.id.user_mine_vip_rl:// 特权中心
				if ("if_xynewif_yhtkza".equals("youyuan")) {
					openActivity(VipActivity.class,
							"jump_class_after_openvip_success",
							MineActivity.class,
							"is_show_free_desc", "no");
				} else {
					// Clears the shared return target before opening the VIP page with the free
					// description hidden.
					MyApplication.returnClassAfterPay = null;
					openActivity(
							VipActivity.class,
							"is_show_free_desc", "no");
				}
				break;
			case R.id.user_mine_prepaid_rl:// 充值
				Intent intent = new Intent(this, RechargeActivity.class);
				// This is started with a plain Intent instead of openActivity so that an int extra
				// can be passed.
				intent.putExtra("paySrcType", 1);
				startActivity(intent);
				break;
			case R.id.user_mine_level_tv:
				HostPluginManager.getInstance().openLevelInfo(this);
				break;
		}
	}

	@Override
	public boolean onBackKey(int keyCode, KeyEvent event) {
		confirmExit();
		// The back key is consumed, so leaving this page always goes through the exit
		// confirmation.
		return true;
	}

	@Override
	public void onEmptyHook() {
	}

	@Override
	public void onEmptyEvent(int event) {
	}

	/**
	 * 请求成功
	 *
	 * @param res    返回参数
	 * @param taskId 任务id
	 */
	@Override
	public void onResponse(ApiResponse res, int taskId) {
		super.onResponse(res, taskId);
		switch (taskId) {
			case 111:// 应援币和幸运币
				JSONObject jsonObject = res.getJson();
				if (jsonObject.optInt("ret") == 0) {
					// The new balance is saved through MyApplication.save() as well as shown, and
					// it uses the same one-million cap as onResume.
					Double fcoin = jsonObject.optDouble("fcoin");
					if (fcoin != null) {
						// 更新应援币显示和存本地
						if (MyApplication.user != null) {
							MyApplication.user.setFcoin(fcoin);
							MyApplication.save();
							// 超过一百万显示 1,000,000+
							if (MyApplication.user.getFcoin() > 1000000) {
								fcoinText.setText(numberFormat
										.format(1000000) + "+");
							} else {
								fcoinText.setText("" + numberFormat
										.format(MyApplication.user.getFcoin()));

							}
						}
					}
				}
				break;

			// Only the ret value is read for this task, and nothing uses it.
			case 222:
				jsonObject = res.getJson();
				@SuppressWarnings("unused")
				int ret = jsonObject.optInt("ret");
				break;
		}
	}


	@Override
	public void updateRedPoint() {
		// The fans badge shows the count itself. The reply badge below is only a dot, lit when
		// replies plus messages add up to more than zero.
		if (MyApplication.redPointNews.getFansCount() > 0) {
			fansNewsText.setVisibility(View.VISIBLE);
			fansNewsText
					.setText(MyApplication.redPointNews.getFansCount() + "");
		} else {
			fansNewsText.setVisibility(View.GONE);
		}
		if (MyApplication.redPointNews.getReplyCount() + MyApplication.redPointNews
				.getMessageCount() > 0) {
			replyNewsText.setVisibility(View.VISIBLE);
		} else {
			replyNewsText.setVisibility(View.GONE);
		}
		if (MyApplication.redPointNews.hasGiftNews()) {
			giftNewsText.setVisibility(View.VISIBLE);
		} else {
			giftNewsText.setVisibility(View.GONE);
		}
		// 已领取时隐藏领取提示
		if (MyApplication.redPointNews.isFcoinReceived()) {
			gainFcoinNewsText.setVisibility(View.GONE);
		} else {
			gainFcoinNewsText.setVisibility(View.VISIBLE);
		}
	}
}

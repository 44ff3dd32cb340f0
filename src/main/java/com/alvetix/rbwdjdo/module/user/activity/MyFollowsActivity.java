/*
 * Shows two swipeable tabs, the users the current user follows and the user's fans, each as a
 * fragment with its own FollowListAdapter. Both adapters post follow actions to one shared Handler
 * as messages 226, 227 or 228 carrying the User. The handler keeps that user in selectedUser and
 * sends an unfollow or follow request. onResponse then edits the lists using that same
 * selectedUser. onCreate must check the login before initData, and it must call initTabs and
 * initData before initPager.
 */
package com.alvetix.rbwdjdo.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.user.adapter.FollowListAdapter;
import com.alvetix.rbwdjdo.module.user.fragment.FansFragment;
import com.alvetix.rbwdjdo.module.user.fragment.FollowsFragment;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.core.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注 粉丝
 *
 */
public class MyFollowsActivity extends BaseActivity {

	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;// tab页
	private RadioButton followsTab;// 关注
	private RadioButton fansTab;// 粉丝
	private LinearLayout backLayout;// 返回

	private FollowListAdapter followsAdapter;
	private FollowListAdapter fansAdapter;
	/**
	 * 我的关注列表.
	 */
	private PageList<User> followsPage;
	/**
	 * 我的粉丝列表.
	 */
	private PageList<User> fansPage;
	private User selectedUser;
	private FollowsFragment followsFragment;
	private FansFragment fansFragment;
	/**
	 * 操作(包括 取消关注 关注 好友)的handler
	 */
	private Handler actionHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 226:
					/**
					 * 取消关注
					 */
					selectedUser = (User) message.obj;
					showLoading("cancelfollow");
					ApiClient.unfollow(selectedUser.getUserId()).send(getContext(),
							122, "cancelfollow");
					break;
				case 227:
					/**
					 * 关注
					 */
					selectedUser = (User) message.obj;
					showLoading("follow");
					ApiClient.follow(selectedUser.getUserId()).send(getContext(), 123,
							"follow");
					break;
				case 228:
					/**
					 * 好友
					 */
					selectedUser = (User) message.obj;
					showLoading("follow");
					ApiClient.unfollow(selectedUser.getUserId()).send(getContext(),
							124, "friend");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录过期
		if (MyApplication.getCurrentUserId() == null) {
			ActivityJumper.toLogin(getContext(),
					MyFollowsActivity.class);// 返回当前activity
			finish();
			return;
		}
		setContentView(R.layout.yh_user_follows);
		initTabs();
		initData();
		initPager();
	}

	/**
	 * 初始化tabs
	 */
	private void initTabs() {
		backLayout = (LinearLayout) findViewById(R.id.follows_back_ly);
		followsTab = (RadioButton) findViewById(R.id.follows_myfollows_btn);
		fansTab = (RadioButton) findViewById(R.id.follows_myfans_btn);

		viewPager = (ViewPager) findViewById(R.id.follows_viewpager);
		// 更改标头
		followsTab.setText("我的关注");
		fansTab.setText("我的粉丝");
		// 关联tab页面监听事件
		backLayout.setOnClickListener(tabClickListener);
		followsTab.setOnClickListener(tabClickListener);
		fansTab.setOnClickListener(tabClickListener);
	}

	private void initData() {
		// With ID 42, the keys are "myFollows_follows_42" and "myFollows_fans_42". Each key goes
		// to both the adapter and the fragment of one tab, so the pair shares a per-user key.
		long uid = MyApplication.getCurrentUserId();// 用户id
		String followsKey =
				"myFollows_follows_"
						+ uid;
		String fansKey =
				"myFollows_fans_"
						+ uid;
		// 初始化界面列表
		fragments = new ArrayList<Fragment>();
		followsPage = new PageList<User>();
		fansPage = new PageList<User>();
		followsAdapter = new FollowListAdapter(
				getContext(), followsPage,
				actionHandler, followsKey);
		fansAdapter = new FollowListAdapter(
				getContext(), fansPage, actionHandler,
				fansKey);
		followsFragment = new FollowsFragment(followsAdapter,
				uid, followsKey);
		fansFragment = new FansFragment(fansAdapter, uid,
				fansKey);
		fragments.add(followsFragment);
		fragments.add(fansFragment);
	}


	private void initPager() {
		pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int index) {
				return fragments.get(index);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// The tab is checked here directly, because pageListener is attached only after the
		// initial setCurrentItem.
		if (getIntent().getBooleanExtra("isFans", false)) {
			fansTab.setChecked(true);
			viewPager.setCurrentItem(1);// 粉丝界面
		} else {
			followsTab.setChecked(true);
			viewPager.setCurrentItem(0);// 我的关注界面
		}

		viewPager.setOnPageChangeListener(pageListener);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the radio buttons in step when the user swipes. A tab click sets the page,
			// which comes back through here and checks that tab again.
			switch (position) {
				case 0:
					followsTab.setChecked(true);
					break;
				case 1:
					fansTab.setChecked(true);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	@Override
	public void onResponse(ApiResponse res, int taskId) {
		switch (taskId) {
			case 122:
				dismissLoading();
				// On success the unfollowed user's row is removed from the follows list, and the
				// fragment is told to refresh.
				int ret = res.getJson().optInt("ret");
				if (ret == 0) {
					followsAdapter.userList.removeItem(selectedUser);
					followsAdapter.notifyDataSetChanged();
					followsFragment.refreshList();
				} else {
					showToast(res.getString("msg"));
				}
				break;
			case 123:
				dismissLoading();
				if (res.getJson().optInt("ret") == 0) {
					int followStatus =
							res.getJson().optInt("follow_status");
					// The user's rows in both tabs take the new status, then both adapters redraw.
					setFollowStatus(followStatus);
					followsAdapter.notifyDataSetChanged();
					fansAdapter.notifyDataSetChanged();
				} else {
					showToast(res.getString("msg"));
				}
				break;
			case 124:
				dismissLoading();
				if (res.getJson().optInt("ret") == 0) {
					int followStatus =
							res.getJson().optInt("follow_status");
					setFollowStatus(followStatus);
					followsAdapter.notifyDataSetChanged();
					fansAdapter.notifyDataSetChanged();
				} else {
					showToast(res.getString("msg"));
				}
				break;
		}
	}

	/** Each list holds its own copy of a user who is in both, e.g. a friend. */
	private void setFollowStatus(int followStatus) {
		// Both lists are merged into a temporary list so that one loop covers them. Every row
		// whose user ID is equal to selectedUser's ID is updated, not only the first match.
		List<User> rows = new ArrayList<User>(followsPage.getItems());
		rows.addAll(fansPage.getItems());
		for (User user : rows) {
			if (user.getUserId().equals(selectedUser.getUserId())) {
				user.setFollowStatus(followStatus);
			}
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.follows_back_ly:// 返回
					finish();
					break;
				case R.id.follows_myfollows_btn:// 关注
					// Changing the page fires onPageSelected, which keeps the checked tab in sync.
					viewPager.setCurrentItem(0);
					break;
				case R.id.follows_myfans_btn:// 粉丝
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
			}
		}
	};
}

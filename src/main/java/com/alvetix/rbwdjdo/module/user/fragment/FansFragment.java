package com.alvetix.rbwdjdo.module.user.fragment;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.user.adapter.FollowListAdapter;
import com.alvetix.rbwdjdo.parser.DataParser;

import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.list.BaseListFragment;

/**
 * 我的粉丝
 */
public class FansFragment extends BaseListFragment<User> {

	private long uid;

	public FansFragment(FollowListAdapter adapter, long uid, String key) {
		super(adapter);
		this.uid = uid;
	}

	@Override
	public void updateEmptyView() {
		emptyTextView.setText("还没有粉丝");
		super.updateEmptyView();
	}

	@Override
	public ApiRequest createRequest(String key) {
		return ApiClient.getFans(uid, key);
	}

	@Override
	public PageList<User> parsePage(ApiResponse response) {
		return DataParser.parseUserList(response.getJson());
	}

	@Override
	public int getListViewId() {
		return R.id.date_lv;
	}

	@Override
	public int getEmptyViewId() {
		return R.id.date_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_datelist_nearby_listview;
	}
}

/*
 * Lists the users that uid follows, page by page, in the nearby-date list layout. It shows
 * emptyText when the list is empty.
 */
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
 * 我的关注
 */
public class FollowsFragment extends BaseListFragment<User> {

	protected long uid;
	/**
	 * Subclasses replace this in their constructor, and updateEmptyView writes it into the empty
	 * view each time it runs.
	 */
	protected String emptyText = "还没有关注任何人";

	public FollowsFragment(FollowListAdapter adapter, long uid, String key) {
		super(adapter);
		this.uid = uid;
	}

	/**
	 * 取消关注后刷新列表/空白提示
	 */
	public void refreshList() {
		updateEmptyView();
	}

	@Override
	public void updateEmptyView() {
		// The text is set before the base call so the empty view shows this fragment's wording.
		// emptyTextView is dereferenced directly, so it must exist before this runs.
		emptyTextView.setText(emptyText);
		super.updateEmptyView();
	}

	@Override
	public ApiRequest createRequest(String key) {
		return ApiClient.getFollows(uid, key);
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

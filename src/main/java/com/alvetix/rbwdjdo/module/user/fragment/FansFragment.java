/*
 * Reuses the follows list for a user's fans, changing only the request and the empty-list text.
 */
package com.alvetix.rbwdjdo.module.user.fragment;

import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.module.user.adapter.FollowListAdapter;

import frame.http.core.ApiRequest;

/**
 * 我的粉丝
 */
public class FansFragment extends FollowsFragment {

	public FansFragment(FollowListAdapter adapter, long uid, String key) {
		super(adapter, uid, key);
		// Set after super so it replaces the follows default.
		emptyText = "还没有粉丝";
	}

	@Override
	public ApiRequest createRequest(String key) {
		return ApiClient.getFans(uid, key);
	}
}

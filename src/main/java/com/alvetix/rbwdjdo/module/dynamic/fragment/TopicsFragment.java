/*
 * Supplies the paged list base with what it needs for topics: the request for a page key, the
 * parsing of the answer into topics, and the ids of the layout, list and empty view.
 */
package com.alvetix.rbwdjdo.module.dynamic.fragment;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.Topics;
import com.alvetix.rbwdjdo.module.dynamic.adapter.TopicsAdapter;
import com.alvetix.rbwdjdo.parser.DataParser;

import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.list.BaseListFragment;

/**
 * 话题列表, 分页加载
 */
public class TopicsFragment extends BaseListFragment<Topics> {

    public TopicsFragment(TopicsAdapter adapter, String tag) {
        super(adapter, tag);
    }

    @Override
    public ApiRequest createRequest(String key) {
        // The page key is passed through unchanged to the topics request.
        return ApiClient.getTopics(key);
    }

    @Override
    public PageList<Topics> parsePage(ApiResponse response) {
        // An answer without a topics array gives an empty page, and an empty or absent next_key
        // marks the page as the last one.
        return DataParser.parseTopics(response.getJson());
    }

    @Override
    public int getListViewId() {
        return R.id.topics_lv;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.topics_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_topics_listview;
    }
}

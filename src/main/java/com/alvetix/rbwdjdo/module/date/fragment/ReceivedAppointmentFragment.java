/*
 * Supplies received invites of one type to the inherited paged list fragment. createRequest builds
 * the call for each page key, parsePage converts the response, and updateEmptyView hides the
 * loading state and shows the empty text when the adapter holds no items.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.InviteMessage;
import com.alvetix.rbwdjdo.parser.DataParser;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.list.BaseListFragment;

@SuppressLint("ValidFragment")
public class ReceivedAppointmentFragment extends BaseListFragment<InviteMessage> {
    /**
     * Invite type passed with every request; it stays 0 when the no-argument constructor was used.
     */
    private int type;

    private PageList<InviteMessage> list;

    public ReceivedAppointmentFragment() {
    }

    public ReceivedAppointmentFragment(BaseListAdapter<InviteMessage> adapter, int type) {
        super(adapter);
        this.type = type;
    }

    @Override
    public ApiRequest createRequest(String key) {
        // The first-page key "0" is sent as null, and other keys go through as they are. A null
        // key throws NullPointerException here.
        if (key.equals("0")) {
            return ApiClient.getInvites(null, type);
        } else {
            return ApiClient.getInvites(key, type);
        }

    }

    @Override
    public PageList<InviteMessage> parsePage(ApiResponse response) {
        list = DataParser.parseInvites(response.getJson());
        return list;
    }

    @Override
    public void updateEmptyView() {
        // Loading is hidden before the empty check, so it ends whether or not the list is empty.
        hideLoading();
        if (getAdapter().getPageList().getCount() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText("没有应约约会");
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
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

/*
 * Feeds a paged list of AppointmentMessage items into the inherited list fragment. createRequest
 * builds the call for a page key, parsePage turns the response JSON into a PageList, and
 * updateEmptyView switches the empty-state text on the adapter's count. The filter id and flag
 * chosen at construction go into every request.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.AppointmentMessage;
import com.alvetix.rbwdjdo.parser.DataParser;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.list.BaseListFragment;

@SuppressLint("ValidFragment")
public class AppointmentListFragment extends BaseListFragment<AppointmentMessage> {
    /**
     * Holds the page most recently returned by parsePage.
     */
    private PageList<AppointmentMessage> list;

    private boolean isFiltered = false;
    private Long filterId;

    /**
     * The system uses this constructor when it recreates the fragment, so filterId is then null
     * and isFiltered false.
     */
    public AppointmentListFragment() {
    }

    public AppointmentListFragment(BaseListAdapter<AppointmentMessage> adapter, String title, Long filterId, boolean isFiltered) {
        super(adapter, title);
        this.filterId = filterId;
        this.isFiltered = isFiltered;
    }

    @Override
    public ApiRequest createRequest(String key) {
        // A key of "0" is sent as an empty string, and any other key, null included, is passed on
        // unchanged.
        if ("0".equals(key)) {
            return ApiClient.getAppointments("", filterId,isFiltered);
        } else {
            return ApiClient.getAppointments(key, filterId,isFiltered);
        }
    }

    @Override
    public PageList<AppointmentMessage> parsePage(ApiResponse response) {
        list = DataParser.parseAppointments(response.getJson());
        return list;
    }


    @Override
    public void onResponse(ApiResponse response, int flag) {
        super.onResponse(response, flag);
    }

    @Override
    public void updateEmptyView() {
        // Reads the count from the adapter's page list rather than from list, so it reflects
        // whatever the adapter currently shows.
        if (getAdapter().getPageList().getCount() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText("暂无进行中的约会");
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

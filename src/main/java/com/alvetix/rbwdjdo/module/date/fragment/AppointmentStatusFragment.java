/*
 * Loads a user's appointments with a given status code into the inherited paged list fragment. The
 * owner id and status set at construction go into every request, and parsePage converts each
 * response into a PageList.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.annotation.SuppressLint;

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
public class AppointmentStatusFragment extends BaseListFragment<AppointmentMessage> {
    private String ownerId;
    private PageList<AppointmentMessage> list;
    /**
     * Status code sent with every request, and setStatus changes it for requests built afterwards.
     */
    private int status;

    public AppointmentStatusFragment() {
    }

    public AppointmentStatusFragment(BaseListAdapter<AppointmentMessage> adapter, String title, String ownerId, int status) {
        super(adapter, title);
        this.ownerId = ownerId;
        setStatus(status);
    }

    /**
     * The page key must parse as an int, for example "2" gives page 2, or a NumberFormatException
     * is thrown.
     */
    @Override
    public ApiRequest createRequest(String key) {
        return  ApiClient.getUserAppointments(ownerId,status,Integer.parseInt(key));


    }

    @Override
    public PageList<AppointmentMessage> parsePage(ApiResponse response) {
        list= DataParser.parseUserAppointments(response.getJson());
        return list;
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        super.onResponse(response, flag);
    }
    /**
     * Public so a caller can switch the status filter, but it does not trigger a reload by itself.
     */
    public void setStatus(int status){
        this.status=status;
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

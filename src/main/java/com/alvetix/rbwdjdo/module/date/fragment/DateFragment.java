/*
 * Appointment list page hosted by DateListActivity that builds each request from the paging key
 * and the date type saved in prefs. Tapping a row tells the activity -1, stores the appointment id
 * and a page tag in prefs, then opens DetailTestActivitiy.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.os.Bundle;

import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.AppointmentMessage;
import com.alvetix.rbwdjdo.module.date.activity.DateListActivity;
import com.alvetix.rbwdjdo.module.date.activity.DetailTestActivitiy;
import com.alvetix.rbwdjdo.module.date.adapter.AppointmentAdapter;

import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.storage.Prefs;

/**
 * 约会列表: 筛选城市的约会, 按选中的类型("date_type_local", -1 为全部)筛选
 */
public class DateFragment extends AppointmentListFragment {

    public interface DateFragmentListener {
        void onDateAction(int tag);
    }

    /**
     * Keeps index in the arguments bundle so it survives the fragment being recreated.
     */
    public static DateFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);

        DateFragment fragment = new DateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        adapter = new AppointmentAdapter(getActivity(), new PageList<AppointmentMessage>());
    }

    @Override
    public ApiRequest createRequest(String key) {
        // 每次都读取类型, 点"完成"后的刷新用新的类型
        long type = Prefs.getInt("date_type_local", -1);
        // Key "0" marks the first page and is sent as empty, so a first load with no saved type
        // sends "" with -1 for all types.
        return ApiClient.getAppointments("0".equals(key) ? "" : key, type, true);
    }

    @Override
    public void initListView() {
        super.initListView();
        // Both casts require the host to be a DateListActivity that also implements
        // DateFragmentListener.
        listView.setOnScrollListener(((DateListActivity) getActivity()).scrollListener);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AppointmentMessage date = (AppointmentMessage) parent.getItemAtPosition(position);
            ((DateFragmentListener) getActivity()).onDateAction(-1);
            Prefs.put("appointmentID", date.getId());
            Prefs.put("pageTag", "Date");
            openActivity(DetailTestActivitiy.class);
        });
    }
}

/*
 * Binds each hot place into the shared date row, with the name as title, the address in the name
 * line and the description as the info line.
 */
package com.alvetix.rbwdjdo.module.date.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvetix.rbwdjdo.bean.HotPlace;

import frame.base.PageListAdapter;
import frame.base.bean.PageList;

/**
 * 主题下的约会地点
 */
public class SingleThemeAdapter extends PageListAdapter<HotPlace> {

    public SingleThemeAdapter(Context context, PageList<HotPlace> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotPlace place = getItemData(position);
        return AppointmentAdapter.bindRow(convertView, parent, place.getImage(), place.getName(),
                place.getAddress(), place.getDescription());
    }
}

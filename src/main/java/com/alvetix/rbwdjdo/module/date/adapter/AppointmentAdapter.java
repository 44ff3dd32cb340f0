/*
 * Adapts paged appointment messages into list rows and supplies bindRow, the row binder that
 * InviteAdapter and SingleThemeAdapter also call. Each row shows an image from a formatted URL
 * plus title, name and info text.
 */
package com.alvetix.rbwdjdo.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.AppointmentMessage;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageListAdapter;
import frame.base.bean.PageList;

/**
 * 约会列表
 */
public class AppointmentAdapter extends PageListAdapter<AppointmentMessage> {

    public AppointmentAdapter(Context context, PageList<AppointmentMessage> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppointmentMessage date = getItemData(position);
        // The info line joins place and time with two spaces, so place "Park" and time "19:00"
        // give "Park  19:00".
        return bindRow(convertView, parent, date.getUser().getHeadUrl(), date.getTitle(),
                date.getUser().getNickname(), date.getPlace() + "  " + date.getTime());
    }

    /** 约会模块列表共用的一行: 图片和三行文字 */
    static View bindRow(View row, ViewGroup parent, String image, String title, String name, String info) {
        // Inflates yh_date_item only when no recycled row is given; a recycled row has all four
        // fields set again, so no text from its last item remains.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.yh_date_item, parent, false);
        }
        ((SimpleDraweeView) row.findViewById(R.id.date_item_img)).setImageURI(Uri.parse(ClickThrottle.formatUrl(image)));
        ((TextView) row.findViewById(R.id.date_item_title_tx)).setText(title);
        ((TextView) row.findViewById(R.id.date_item_name_tx)).setText(name);
        ((TextView) row.findViewById(R.id.date_item_info_tx)).setText(info);
        return row;
    }
}

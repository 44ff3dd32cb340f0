/*
 * Adapts received invites into the shared date row, marking the user as responding and appending a
 * status text after the time.
 */
package com.alvetix.rbwdjdo.module.date.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvetix.rbwdjdo.bean.InviteMessage;

import frame.base.PageListAdapter;
import frame.base.bean.PageList;

/**
 * 收到的应约
 */
public class InviteAdapter extends PageListAdapter<InviteMessage> {
    /**
     * Indexed by invite status: 1 to 3 have text and 0 adds nothing, so status 2 appends STATUS[2]
     * after the time and two spaces.
     */
    private static final String[] STATUS = {"", "待处理", "已接受", "已拒绝"};

    public InviteAdapter(Context context, PageList<InviteMessage> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteMessage invite = getItemData(position);
        return AppointmentAdapter.bindRow(convertView, parent, invite.getUser().getHeadUrl(), invite.getTitle(),
                invite.getUser().getNickname() + " 应约", invite.getTime() + "  " + STATUS[invite.getStatus()]);
    }
}

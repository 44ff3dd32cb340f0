/*
 * Two-page screen for dates: the user's own appointments and the received invites, each a paged
 * list fragment in a ViewPager. Pager swipes and the radio group are kept in step in both
 * directions: a page change checks the matching button, and a checked button moves the pager.
 */
package com.alvetix.rbwdjdo.module.date.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.bean.AppointmentMessage;
import com.alvetix.rbwdjdo.bean.InviteMessage;
import com.alvetix.rbwdjdo.module.date.adapter.AppointmentAdapter;
import com.alvetix.rbwdjdo.module.date.adapter.DatePagerAdapter;
import com.alvetix.rbwdjdo.module.date.adapter.InviteAdapter;
import com.alvetix.rbwdjdo.module.date.fragment.AppointmentStatusFragment;
import com.alvetix.rbwdjdo.module.date.fragment.ReceivedAppointmentFragment;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.base.bean.PageList;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会管理: 我的约会(进行中)和收到的应约
 */
public class CreateDateListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yh_activity_create_date_list);
        findViewById(R.id.create_date_list_back).setOnClickListener(v -> finish());

        List<Fragment> fragments = new ArrayList<Fragment>();
        // Page 0 lists appointments for the signed-in user's id and page 1 lists invites; this
        // order must match the position-to-button mapping in both listeners below.
        fragments.add(new AppointmentStatusFragment(new AppointmentAdapter(this, new PageList<AppointmentMessage>()),
                "我的约会", MyApplication.getUserIdString(), 0));
        fragments.add(new ReceivedAppointmentFragment(new InviteAdapter(this, new PageList<InviteMessage>()), 0));

        ViewPager pager = (ViewPager) findViewById(R.id.create_date_list_pager);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.create_date_list_rg);
        pager.setAdapter(new DatePagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 maps to the invite button; check() on a button that is
                // already checked does nothing, so the two listeners do not call each other in a
                // loop.
                tabs.check(position == 0 ? R.id.create_date_list_mine_rb : R.id.create_date_list_invite_rb);
            }
        });
        tabs.setOnCheckedChangeListener((group, checkedId) -> pager.setCurrentItem(checkedId == R.id.create_date_list_mine_rb ? 0 : 1));
    }
}

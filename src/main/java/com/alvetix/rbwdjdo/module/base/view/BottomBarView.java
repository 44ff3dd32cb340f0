/*
 * Wires three radio buttons to the home, date and mine activities, with each position in
 * TAB_ACTIVITIES matching the button order. The hosting context's class decides the current tab at
 * construction. Tapping another tab starts its activity, brought to front if it already runs,
 * while tapping the current one runs the reselect listener.
 */
package com.alvetix.rbwdjdo.module.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.date.activity.DateListActivity;
import com.alvetix.rbwdjdo.module.user.activity.MineActivity;

/**
 * The tab bar (layout yh_bottom_bar): home, date and mine; reselecting the current tab calls the
 * listener.
 */
public class BottomBarView implements View.OnClickListener {
    public interface OnReselectListener {
        void onReselect();
    }

    /**
     * Indexed in the same order as buttons; a context matching none of these classes keeps
     * currentTab at 0.
     */
    private static final Class<?>[] TAB_ACTIVITIES = {
            HomeActivity.class, DateListActivity.class, MineActivity.class};

    public final int homeTab = 0;
    public final int mineTab = 2;
    public int currentTab;
    private final Context context;
    private final RadioButton[] buttons;
    private OnReselectListener reselectListener;

    public BottomBarView(Context context, View root) {
        this.context = context;
        buttons = new RadioButton[]{(RadioButton) root.findViewById(R.id.bottom_home_rb),
                (RadioButton) root.findViewById(R.id.bottom_date_rb),
                (RadioButton) root.findViewById(R.id.bottom_mine_rb)};
        for (int i = 0; i < buttons.length; i++) {
            // isInstance also matches subclasses, and a later match overrides an earlier one.
            if (TAB_ACTIVITIES[i].isInstance(context)) {
                currentTab = i;
            }
            buttons[i].setOnClickListener(this);
        }
        select(currentTab);
    }

    public void select(int tab) {
        buttons[tab].setChecked(true);
    }

    public void setOnReselectListener(OnReselectListener listener) {
        reselectListener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != v) {
                continue;
            }
            if (i == currentTab) {
                // With no listener set, reselecting does nothing.
                if (reselectListener != null) {
                    reselectListener.onReselect();
                }
            } else {
                context.startActivity(new Intent(context, TAB_ACTIVITIES[i])
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                // After another tab launches, this bar checks its own tab again, so the screen
                // left behind still shows its tab when the user returns.
                select(currentTab);
            }
        }
    }
}

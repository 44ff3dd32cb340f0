/*
 * Holds references to the top bar's views, looked up once under the given root, so screens can
 * show, hide or set listeners on them directly. Only the back button gets behavior here: it
 * finishes the passed activity.
 */
package com.alvetix.rbwdjdo.module.base.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;

/**
 * The top bar (layout yh_top_bar): binds its views; the back button finishes the activity.
 */
public class TopBarView {
    public ImageView backButton;
    public ImageView locationIcon;
    public ImageView addButton;
    public ImageView searchButton;
    public ImageView filterButton;
    public LinearLayout cityLayout;
    public TextView filterCityText;
    public TextView rightText;
    public TextView finishText;
    public RadioButton firstTab;
    public RadioButton secondTab;
    /**
     * Not a separate view: the constructor points it at secondTab, so checking either field acts
     * on the same button.
     */
    public CompoundButton tabTagCheck;
    public View redDot;
    public RelativeLayout rightLayout;

    /**
     * Each lookup searches root, and a view absent from that layout leaves its field null; root
     * must contain the back image, since a listener is set on it without a check.
     */
    public TopBarView(final Activity activity, View root) {
        backButton = (ImageView) root.findViewById(R.id.top_back_img);
        cityLayout = (LinearLayout) root.findViewById(R.id.top_segment_left_img_text_ll);
        locationIcon = (ImageView) root.findViewById(R.id.top_location_img);
        filterCityText = (TextView) root.findViewById(R.id.top_filter_city_tx);
        firstTab = (RadioButton) root.findViewById(R.id.top_center_segment_red_first_rb);
        secondTab = (RadioButton) root.findViewById(R.id.top_center_segment_red_second_rb);
        tabTagCheck = secondTab;
        redDot = root.findViewById(R.id.top_red_dot);
        addButton = (ImageView) root.findViewById(R.id.top_add_btn);
        searchButton = (ImageView) root.findViewById(R.id.top_search_btn);
        filterButton = (ImageView) root.findViewById(R.id.top_filter_btn);
        rightText = (TextView) root.findViewById(R.id.top_right_tx);
        rightLayout = (RelativeLayout) root.findViewById(R.id.top_right_rl);
        finishText = (TextView) root.findViewById(R.id.top_segment_finish_tx);
        backButton.setOnClickListener(v -> activity.finish());
    }
}

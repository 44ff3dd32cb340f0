/*
 * Hosts a SingleThemeFragment that lists the places of one theme, identified by the "theme_id"
 * extra, through a SingleThemeAdapter over an empty page list.
 */
package com.alvetix.rbwdjdo.module.date.activity;

import android.os.Bundle;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.bean.HotPlace;
import com.alvetix.rbwdjdo.module.date.adapter.SingleThemeAdapter;
import com.alvetix.rbwdjdo.module.date.fragment.SingleThemeFragment;

import frame.base.bean.PageList;

/**
 * 单一主题: 主题的地点列表
 */
public class SingleThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yh_activity_single_theme);
        findViewById(R.id.single_theme_back).setOnClickListener(v -> finish());
        SingleThemeAdapter adapter = new SingleThemeAdapter(this, new PageList<HotPlace>());
        // The fragment replaces anything in the container; a missing "theme_id" extra passes null
        // to the fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.single_theme_container, new SingleThemeFragment(adapter, getIntent().getStringExtra("theme_id"), "约会主题"))
                .commit();
    }
}

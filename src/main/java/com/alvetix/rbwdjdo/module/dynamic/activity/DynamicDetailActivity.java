package com.alvetix.rbwdjdo.module.dynamic.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends BaseActivity {
}

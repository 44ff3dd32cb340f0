/*
 * Declares an activity with no code of its own beyond BaseActivity.
 */
package com.alvetix.rbwdjdo.module.mall.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class MallDetailActivity extends BaseActivity {
}

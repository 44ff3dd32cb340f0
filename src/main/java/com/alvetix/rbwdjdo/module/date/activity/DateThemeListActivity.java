/*
 * Activity with no behavior beyond what BaseActivity provides.
 */
package com.alvetix.rbwdjdo.module.date.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class DateThemeListActivity extends BaseActivity {
}

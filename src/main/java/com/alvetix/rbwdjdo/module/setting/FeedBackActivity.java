/*
 * Declares an activity with no code of its own beyond BaseActivity.
 */
package com.alvetix.rbwdjdo.module.setting;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class FeedBackActivity extends BaseActivity {
}

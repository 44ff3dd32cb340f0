/*
 * Declares an activity with no code of its own beyond BaseActivity.
 */
package com.alvetix.rbwdjdo.module.user.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class OthersHomeActivity extends BaseActivity {
}

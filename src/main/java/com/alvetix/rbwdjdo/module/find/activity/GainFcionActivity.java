/*
 * Declares an activity with no code of its own beyond BaseActivity.
 */
package com.alvetix.rbwdjdo.module.find.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class GainFcionActivity extends BaseActivity {
}

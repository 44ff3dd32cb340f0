/*
 * Declares an activity with no code of its own beyond BaseActivity.
 */
package com.alvetix.rbwdjdo.module.pay.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

public class RechargeVoiceActivity extends BaseActivity {
}

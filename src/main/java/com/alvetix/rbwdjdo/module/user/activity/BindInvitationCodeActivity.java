package com.alvetix.rbwdjdo.module.user.activity;

import com.alvetix.rbwdjdo.activity.BaseActivity;

/**
 * 绑定邀请码
 */
public class BindInvitationCodeActivity extends BaseActivity {
}

/*
 * Builds the reward dialog from its layout and exposes the reward row, the count and coin texts
 * and the two images as public fields for the caller to fill. Tapping the close text dismisses it.
 */
package com.alvetix.rbwdjdo.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;

/**
 * 签到奖励
 */
public class SignRewardDialog extends Dialog {
    public LinearLayout rewardLayout;
    public TextView countText;
    public TextView coinText;
    public ImageView coinIcon;
    public ImageView imageView;

    /**
     * The theme comes first here, the reverse of Dialog's own context-then-theme order.
     */
    public SignRewardDialog(int theme, Context context) {
        super(context, theme);
        setContentView(R.layout.yh_sign_reward_dialog);
        rewardLayout = (LinearLayout) findViewById(R.id.sign_reward_coin_ll);
        countText = (TextView) findViewById(R.id.sign_reward_count_tx);
        coinText = (TextView) findViewById(R.id.sign_reward_coin_tx);
        coinIcon = (ImageView) findViewById(R.id.sign_reward_coin_img);
        imageView = (ImageView) findViewById(R.id.sign_reward_img);
        findViewById(R.id.sign_reward_close_tx).setOnClickListener(v -> dismiss());
    }
}

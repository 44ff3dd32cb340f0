// Stand-in for the billing plugin's top-up screen: no payment can be made here, so it always
// answers unpaid.
package com.boblive.plugin.body.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RechargeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("充值（来源 " + getIntent().getIntExtra("paySrcType", 0) + "）：未支付");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}

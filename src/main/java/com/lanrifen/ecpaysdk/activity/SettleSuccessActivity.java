/*
 * Payment-result screen. onCreate sets the layout, and through the base class that runs
 * doInitView. doInitView builds a white title bar and then fills the state, amount and org views.
 * It uses the PayOrderDetailPro extra when one is present, and otherwise the ordStas and
 * payOrderId string extras. The done button only finishes the activity.
 */
package com.lanrifen.ecpaysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.utils.AmountUtil;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

/**
 * 结算成功: the order's amount and org name, or the settled state when only payOrderId and ordStas
 * come; the button closes it.
 */
public class SettleSuccessActivity extends NhsaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_settle_success);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        // getRootView works here because doInitView runs only after setContentView has set the
        // layout.
        new CommonTitleBarManager.Builder(getRootView())
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "支付结果", R.color.color_303133))
                .build();
        TextView state = findViewById(R.id.tv_success_state);
        TextView amount = findViewById(R.id.tv_success_amount);
        TextView org = findViewById(R.id.tv_success_org);
        // Null when the extra is absent, which selects the else branch; an object of another type
        // under this key throws ClassCastException.
        SettleOrderDetailPro order = (SettleOrderDetailPro) getIntent().getSerializableExtra("PayOrderDetailPro");
        if (order != null) {
            state.setText("结算成功");
            // Concatenating with "" makes a string of whatever getFeeSumamt returns, which
            // AmountUtil then formats.
            amount.setText(AmountUtil.getFormatAmount("" + order.getFeeSumamt()));
            org.setText(order.getOrgName());
        } else {
            // "6": the order was settled before this visit
            state.setText("6".equals(getIntent().getStringExtra("ordStas")) ? "订单已结算" : "结算成功");
            // Without a payOrderId extra this reads "订单号 null"; the amount view keeps the layout's
            // own text in this branch.
            org.setText("订单号 " + getIntent().getStringExtra("payOrderId"));
        }
        findViewById(R.id.btn_success_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

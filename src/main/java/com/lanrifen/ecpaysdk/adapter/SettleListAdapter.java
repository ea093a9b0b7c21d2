/*
 * Row binding for SettleOrder. convert writes the org name, the formatted fee total and the
 * creation time into the row. It also sets a click listener that starts CashierActivity with the
 * order's payOrdId as the payOrderId extra.
 */
package com.lanrifen.ecpaysdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.activity.CashierActivity;
import com.lanrifen.ecpaysdk.bean.SettleOrder;
import com.lanrifen.ecpaysdk.utils.AmountUtil;

import java.util.List;

/**
 * A pending order's row; tapping it opens the cashier for request 101, so the list reloads after a
 * payment.
 */
public class SettleListAdapter extends CommonAdapter<SettleOrder> {

    /**
     * The hosting activity's onActivityResult must test for this code to react to the cashier's
     * result.
     */
    public static final int REQUEST_CASHIER = 101;

    public SettleListAdapter(Context context, List<SettleOrder> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, final SettleOrder settleOrder, int position) {
        holder.setText(R.id.tv_settle_org, settleOrder.getOrgName())
                .setText(R.id.tv_settle_amount, AmountUtil.getFormatAmount("" + settleOrder.getFeeSumamt()))
                .setText(R.id.tv_settle_time, settleOrder.getCrteTime());
        // The listener is replaced on each bind, so a recycled row opens the order now bound to
        // it, not the one it showed before.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity, since only an Activity can start for a result; the
                // cast below throws ClassCastException otherwise.
                Intent intent = new Intent(mContext, CashierActivity.class);
                intent.putExtra("payOrderId", settleOrder.getPayOrdId());
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CASHIER);
            }
        });
    }
}

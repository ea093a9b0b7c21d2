/*
 * Shows a bottom, full-width dialog with a settlement's institution, order number and five
 * amounts. setmSettleOrderDetailPro writes each field of the given SettleOrderDetailPro into its
 * TextView. Amounts are turned into strings and passed through AmountUtil.getFormatAmount before
 * display. The close icon only dismisses the dialog.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.utils.AmountUtil;

/**
 * 费用明细：机构、订单号和各项金额，从底部弹出。
 */
public class OrderDetailDialog extends Dialog {

    public OrderDetailDialog(Context context) {
        super(context, R.style.weight_dialog);
        setContentView(R.layout.m_pay_dialog_order_detail);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setmSettleOrderDetailPro(SettleOrderDetailPro pro) {
        // A null detail leaves whatever text the views already show.
        if (pro == null) {
            return;
        }
        // A null institution name or order id is shown as an empty string.
        setText(R.id.tv_detail_org_name, pro.getOrgName() == null ? "" : pro.getOrgName());
        setText(R.id.tv_detail_pay_ord_id, pro.getPayOrdId() == null ? "" : pro.getPayOrdId());
        // Concatenating with "" turns the amount into its string form, which is what
        // AmountUtil.getFormatAmount takes.
        setText(R.id.tv_detail_fee_sumamt, AmountUtil.getFormatAmount("" + pro.getFeeSumamt()));
        setText(R.id.tv_detail_fund_pay, AmountUtil.getFormatAmount("" + pro.getFundPay()));
        setText(R.id.tv_detail_psn_acct_pay, AmountUtil.getFormatAmount("" + pro.getPsnAcctPay()));
        setText(R.id.tv_detail_oth_fee_amt, AmountUtil.getFormatAmount("" + pro.getOthFeeAmt()));
        setText(R.id.tv_detail_ownpay_amt, AmountUtil.getFormatAmount("" + pro.getOwnpayAmt()));
    }

    /**
     * Each id passed in must belong to a TextView in m_pay_dialog_order_detail, or the cast fails.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}

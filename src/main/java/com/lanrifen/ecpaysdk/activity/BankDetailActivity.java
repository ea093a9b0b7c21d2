/*
 * Shows one bound card, passed in as "bankBean", and lets the user unbind it. A type label is
 * worked out from the card type code and appended to the bank name. Submit posts the card's
 * bankCardId to the del endpoint. On success, or on a "data_null" error, the screen sets RESULT_OK
 * and closes, so the list screen reloads.
 */
package com.lanrifen.ecpaysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

public class BankDetailActivity extends NhsaBaseActivity implements View.OnClickListener {


    TextView mTvCardNo, mTvCardType, mTvCardED;
    Button mSubmit;

    BankBean mBankBean;

    @Override
    protected void doInitView() {
        new CommonTitleBarManager.Builder(this.getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "银行卡信息", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BankDetailActivity.this.finish();
                    }
                }).build();

        // If this extra is missing, the text views keep the text from the layout.
        mBankBean = (BankBean) getIntent().getSerializableExtra("bankBean");

        mTvCardNo = findViewById(R.id.tv_cardno);
        mTvCardType = findViewById(R.id.tv_cardtype);
        mTvCardED = findViewById(R.id.tv_card_ed);
        if (mBankBean != null) {
            String label = "";
            // D or DC gives the savings-card label, C, CC or SCC gives the credit-card label, and
            // P or PC gives the third label; any other code leaves the label empty, for example
            // "CC" gives a credit-card label after the bank name.
            if ("D".equals(mBankBean.getCardType()) || "DC".equals(mBankBean.getCardType())) {
                label = "储蓄卡";
            } else if ("C".equals(mBankBean.getCardType()) || "CC".equals(mBankBean.getCardType()) || "SCC".equals(mBankBean.getCardType())) {
                label = "信用卡";
            } else if ("P".equals(mBankBean.getCardType()) || "PC".equals(mBankBean.getCardType())) {
                label = "准贷记卡";
            }

            mTvCardNo.setText(mBankBean.getBankNo() == null ? "" : mBankBean.getBankNo());
            // The label is added only when the bank name is non-null; a null name gives an empty
            // line with no label.
            mTvCardType.setText(mBankBean.getBankName() == null ? "" : mBankBean.getBankName() + label);
            // The expiry field is always cleared, because the bean supplies no value for it here.
            mTvCardED.setText("");

        }
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            unbindCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_detail);

    }


    /**
     * The loading text stays until one of the two callbacks dismisses it.
     */
    private void unbindCard() {
        showLoading("正在解除绑定");
        TreeMap map = UrlConstant.getCommonMap();
        map.put("bankCardId", mBankBean.getBankCardId());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/del", map, new GenericsCallback<Object>() {

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                // A "data_null" message is handled like onResponse: the success hint, RESULT_OK
                // and finish.
                if ("data_null".equalsIgnoreCase(message)) {
                    ToastUtils.showHint(BankDetailActivity.this, "解除成功");
                    setResult(RESULT_OK);
                    BankDetailActivity.this.finish();
                } else {
                    ToastUtils.showHint(BankDetailActivity.this, message == null || StringUtil.isEmpty(message) ? "解绑银行卡失败" : message);
                }
            }

            @Override
            public void onResponse(String code, String msg, Object result) {
                dismissLoading();
                ToastUtils.showHint(BankDetailActivity.this, "解除成功");
                // RESULT_OK is what makes BankListActivity reload after request 101; without it
                // the list is left as it was.
                setResult(RESULT_OK);
                BankDetailActivity.this.finish();
            }
        });
    }
}

/*
 * Lets the user enter a phone number and an SMS code, then binds the bank card whose details came
 * in the launching Intent. This takes two requests. Tapping the code button posts the card, ID and
 * phone to the sendSms endpoint and keeps the returned BankSms. Submit then posts the bind
 * request, which carries that BankSms serial number as originalSerialNo, so an SMS must be sent
 * before binding can go ahead. The submit button is enabled only while both the phone and code
 * fields hold text, and this is re-checked on every text change and checkbox toggle. On success
 * the returned bank id is stored, RESULT_OK is set and the screen closes.
 */
package com.lanrifen.ecpaysdk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBin;
import com.lanrifen.ecpaysdk.bean.BankBindResult;
import com.lanrifen.ecpaysdk.bean.BankSms;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.SPHelper;
import com.lanrifen.ecpaysdk.weight.IdentifyCode;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

public class BankAddValidateActivity extends NhsaBaseActivity implements View.OnClickListener, TextWatcher {


    TextView mTvPhone, mTvCode;
    CheckBox mCbBind;
    IdentifyCode mIdentifyCode;
    Button mSubmit;
    LinearLayout mBindAgent;

    /**
     * Stays null until a send returns a non-empty serial number, and setBankBind refuses to
     * continue while it is null.
     */
    BankSms mBankSms;

    /**
     * Read once from the Intent extras in doInitView; the card number goes to both requests, and
     * the date and code go to the bind request as validDate and cvn2, unchanged.
     */
    String mName, mIdno, mCard, mDate, mCode;
    /**
     * Decides whether the agreement row is shown and supplies the card type, bank name and bank
     * code sent to the server.
     */
    BankBin mBankBin;


    @Override
    protected void doInitView() {

        super.doInitView();
        new CommonTitleBarManager.Builder(this.getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .hidenSpliteLine()
                .hidenTitleLine()
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BankAddValidateActivity.this.finish();
                    }
                }).build();

        mName = getIntent().getStringExtra("name");
        mIdno = getIntent().getStringExtra("idno");
        mCard = getIntent().getStringExtra("card");
        mDate = getIntent().getStringExtra("date");
        mCode = getIntent().getStringExtra("code");
        mBankBin = (BankBin) getIntent().getSerializableExtra("BankBin");


        mTvPhone = findViewById(R.id.tv_phone);
        mTvCode = findViewById(R.id.tv_code);
        mCbBind = findViewById(R.id.cb_bind_protect);
        mIdentifyCode = findViewById(R.id.m_pay_code_btn);
        mBindAgent = findViewById(R.id.bind_agent);
        mIdentifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBankSms();
            }
        });
        mIdentifyCode.setEnabled(true);
        mSubmit = findViewById(R.id.submit);
        mTvPhone.addTextChangedListener(this);
        mTvCode.addTextChangedListener(this);
        mCbBind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is not part of this test; the agreement tick is checked only
                // on submit in setBankBind.
                if (!TextUtils.isEmpty(mTvPhone.getText()) && !TextUtils.isEmpty(mTvCode.getText()))
                    mSubmit.setEnabled(true);
                else mSubmit.setEnabled(false);
            }
        });
        mSubmit.setOnClickListener(this);
        // When no BankBin was passed, the agreement row keeps the visibility set in the layout.
        if (mBankBin != null) {
            if (StringUtil.isEmpty(mBankBin.getBindAgent())) {
                // INVISIBLE keeps the row's space in the layout, unlike GONE.
                mBindAgent.setVisibility(View.INVISIBLE);
            } else {
                mBindAgent.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            setBankBind();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_add_validate);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so a change to either one re-evaluates both; for
        // example, clearing the code disables submit even when the phone is complete.
        if (!TextUtils.isEmpty(mTvPhone.getText()) && !TextUtils.isEmpty(mTvCode.getText()))
            mSubmit.setEnabled(true);
        else mSubmit.setEnabled(false);
    }

    public void sendBankSms() {
        // Only the length is checked, so 11 or more characters pass; with 10 characters a hint is
        // shown and nothing is sent.
        if (mTvPhone.getText().length() < 11) {
            ToastUtils.showHint(this, "请输入11位数字的手机号");
            return;
        }
        mTvCode.requestFocus();
        // The 60-second countdown starts before the request; both failure paths cancel it so the
        // user can retry at once.
        mIdentifyCode.timeClick(60);
        TreeMap map = UrlConstant.getCommonMap();
        // Removes the spaces from the card text, so a grouped card number is sent as digits only.
        map.put("cardNo", mCard.replace(" ", ""));
        map.put("cardType", mBankBin.getCardType());
        map.put("certNo", mIdno);
        map.put("certType", "01");
        map.put("name", mName);
        map.put("phone", mTvPhone.getText().toString());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/sendSms", map, new GenericsCallback<BankSms>() {
            @Override
            public void onError(String code, String message) {
                mIdentifyCode.cancel();
                ToastUtils.showHint(BankAddValidateActivity.this, StringUtil.isEmpty(message) ? "短信发送失败" : message);
            }

            @Override
            public void onResponse(String code, String msg, BankSms content) {
                // A reply without a serial number counts as a failure, because the bind request
                // cannot be built without it.
                if (content == null || StringUtil.isEmpty(content.getSerialNo())) {
                    mIdentifyCode.cancel();
                    ToastUtils.showHint(BankAddValidateActivity.this, "短信发送失败");
                } else {
                    // A later successful send replaces the earlier BankSms, so binding always uses
                    // the latest serial number.
                    mBankSms = content;
                }

            }
        });

    }

    /**
     * The checks run in this order: phone length, SMS sent, code at least 6 characters, then the
     * agreement tick (only when the bank has a bind agent). The first check that fails shows a
     * hint and returns before the loading dialog appears.
     */
    public void setBankBind() {
        if (mTvPhone.getText().length() < 11) {
            ToastUtils.showHint(this, "请输入11位数字的手机号");
            return;
        }
        if (mBankSms == null) {
            ToastUtils.showHint(this, "请先发送短信验证码");
            return;
        }
        if (mTvCode.getText().length() < 6) {
            ToastUtils.showHint(this, "请输入6位数字的短信验证码");
            return;
        }
        if (!StringUtil.isEmpty(mBankBin.getBindAgent()) && !mCbBind.isChecked()) {
            ToastUtils.showHint(this, "请勾选用户绑卡协议");
            return;
        }
        // The loading dialog is shown only after every check passes, and each callback dismisses
        // it.
        showLoading();
        TreeMap map = UrlConstant.getCommonMap();

        map.put("bthChnlName", mBankBin.getBankName());
        map.put("bankCode", mBankBin.getBankCode());
        map.put("cardNo", mCard.replace(" ", ""));
        map.put("cardType", mBankBin.getCardType());
        map.put("validDate", mDate);
        map.put("cvn2", mCode);

        map.put("phone", mTvPhone.getText().toString());
        map.put("sendMsg", mTvCode.getText().toString());
        // Links this bind to the SMS request that produced the code.
        map.put("originalSerialNo", mBankSms.getSerialNo());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/bind", map, new GenericsCallback<BankBindResult>() {

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                // The error "data_null", compared case-insensitively, is handled as success, the
                // same as onResponse. Any other error closes the loading dialog and shows why.
                if ("data_null".equalsIgnoreCase(message)) {
                    ToastUtils.showHint(BankAddValidateActivity.this, "绑卡成功");
                    setResult(RESULT_OK);
                    finish();

                } else {
                    ToastUtils.showHint(BankAddValidateActivity.this, StringUtil.isEmpty(message) ? "绑卡失败" : message);
                }
            }

            @Override
            public void onResponse(String code, String msg, BankBindResult content) {
                dismissLoading();
                // The bank id is saved only when the reply holds one; the success hint, RESULT_OK
                // and finish happen either way.
                if (content != null && content.getBankId() != null) {
                    SPHelper.setPayBankId(content.getBankId());
                }
                ToastUtils.showHint(BankAddValidateActivity.this, "绑卡成功");

                setResult(RESULT_OK);
                BankAddValidateActivity.this.finish();
            }
        });
    }
}

/*
 * Second step of adding a credit card: shows the identity and card details passed in by the
 * previous screen and collects the card's expiry date and security code. The name and ID arrive
 * unmasked in the intent and are shown masked. They are then forwarded unmasked, together with the
 * new inputs and the BankBin, to BankAddValidateActivity. A RESULT_OK from that child, started
 * with request code 101, closes this screen with RESULT_OK.
 */
package com.lanrifen.ecpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBin;
import com.lanrifen.ecpaysdk.utils.SensitiveDeal;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

public class BankAddNextActivity extends NhsaBaseActivity implements View.OnClickListener, TextWatcher {

    Button mSubmit;
    TextView mTvCardType;
    TextView mTvName;
    TextView mTvIdno;
    TextView mTvCard;
    TextView mTvCardDate;
    TextView mTvCardCode;

    /**
     * Values from the launching intent are kept unmasked here; only the views hold masked copies.
     */
    String mName;
    String mIdno;
    String mCard;
    BankBin mBankBin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_add_next);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .hidenSpliteLine()
                .hidenTitleLine()
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        mName = getIntent().getStringExtra("name");
        mIdno = getIntent().getStringExtra("idno");
        mCard = getIntent().getStringExtra("card");
        // BankBin arrives as a Serializable extra. When it is absent, the card type label is left
        // unset and submit keeps its initial state.
        mBankBin = (BankBin) getIntent().getSerializableExtra("BankBin");

        mTvName = findViewById(R.id.tv_name);
        mTvIdno = findViewById(R.id.tv_idno);
        mTvCard = findViewById(R.id.tv_cardno);
        mSubmit = findViewById(R.id.submit);

        mTvCardType = findViewById(R.id.tv_cardtype);
        mTvCardDate = findViewById(R.id.tv_date);
        mTvCardCode = findViewById(R.id.tv_code);

        mTvName.setText(SensitiveDeal.sensitiveName(mName));
        mTvIdno.setText(SensitiveDeal.sensitiveIdNo(mIdno));
        mTvCard.setText(mCard == null ? "" : mCard);

        // Both inputs share one watcher, which re-evaluates submit from both fields on every edit.
        mTvCardDate.addTextChangedListener(this);
        mTvCardCode.addTextChangedListener(this);
        mSubmit.setOnClickListener(this);

        if (mBankBin != null) {
            mTvCardType.setText(mBankBin.getBankName() + mBankBin.getCardTypeName());
            // Credit cards start with submit disabled until both extra fields have text. Debit
            // cards start with it enabled because they need neither field.
            if("C".equalsIgnoreCase(mBankBin.getCardType())){
                mSubmit.setEnabled(false);
            }else if("D".equalsIgnoreCase(mBankBin.getCardType())){
                mSubmit.setEnabled(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void toNext(){
        Intent intent = new Intent(this, BankAddValidateActivity.class);
        intent.putExtra("name", mName);
        intent.putExtra("idno", mIdno);
        // The card number is forwarded as displayed, which is the text received from the previous
        // screen.
        intent.putExtra("card", mTvCard.getText().toString());
        intent.putExtra("date", mTvCardDate.getText().toString());
        intent.putExtra("code", mTvCardCode.getText().toString());
        intent.putExtra("BankBin", mBankBin);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if("C".equalsIgnoreCase(mBankBin.getCardType())){
                // Credit cards need exactly 4 characters of expiry date and 3 of security code.
                // The date is checked first, so when both are wrong only the date hint appears.
                if (mTvCardDate.getText().length() == 4) {
                    if (mTvCardCode.getText().length() == 3) {
                        toNext();
                    } else {
                        ToastUtils.showHint(this, "请输入3位校验码");
                    }
                } else {
                    ToastUtils.showHint(this, "请输入4位有效期");
                }
            }else{
                // Any other card type skips the checks and forwards whatever the two fields hold,
                // even if they are empty.
                toNext();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This applies to every card type. After any edit, submit is enabled only while both
        // fields have text, so it can become disabled for a debit card that started enabled.
        if (!TextUtils.isEmpty(mTvCardDate.getText()) && !TextUtils.isEmpty(mTvCardCode.getText())) {
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setEnabled(false);
        }
    }
}

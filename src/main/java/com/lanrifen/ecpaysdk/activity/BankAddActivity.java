/*
 * Lets the user enter a bank card number and starts card binding for it. doInitView wires the
 * views, reads the optional org code from the launching intent, and asks the server for the user's
 * identity. That identity fills and locks the name and ID fields in masked form, while mUserInfo
 * keeps the full values. Pressing submit checks the digit count and calls goToBankH5, which posts
 * the identity and card number and opens a web view with the returned page content or URL. Each
 * child screen is started with request code 101, and a RESULT_OK from it closes this screen with
 * RESULT_OK as well.
 */
package com.lanrifen.ecpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBin;
import com.lanrifen.ecpaysdk.bean.BankBindH5Bean;
import com.lanrifen.ecpaysdk.bean.UserInfo;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.lanrifen.ecpaysdk.utils.SensitiveDeal;
import com.lanrifen.ecpaysdk.weight.NumSpaceTextWatcher;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.TreeMap;

/**
 * Serves as its own click listener for the submit button and as its own text watcher for the card
 * field.
 */
public class BankAddActivity extends NhsaBaseActivity implements View.OnClickListener, TextWatcher {

    Button mSubmit;
    TextView mTvName;
    TextView mTvIdno;
    EditText mTvCard;

    /**
     * Unmasked identity returned by the user info query. It stays null until that query succeeds,
     * and goToBankH5 refuses to run while it is null or lacks the ID number or name.
     */
    UserInfo mUserInfo;
    /**
     * Optional code passed by the caller under the extra orgCodg. When it is null or empty it is
     * left out of the bind request.
     */
    private String orgCodg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_add);
    }

    @Override
    protected void doInitView() {
        super.doInitView();
        // The back icon only finishes the screen without setting a result, so the caller receives
        // the default cancelled result.
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .hidenSpliteLine()
                .hidenTitleLine()
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(this, "", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        mTvName = findViewById(R.id.tv_name);
        mTvIdno = findViewById(R.id.tv_idno);
        mTvCard = findViewById(R.id.tv_cardno);
        mSubmit = findViewById(R.id.submit);

        // Two watchers listen to the card field: this one only toggles submit, and the second one
        // changes the text. Every later read of the number therefore removes spaces before
        // checking or sending it.
        mTvCard.addTextChangedListener(this);
        mSubmit.setOnClickListener(this);
        mTvCard.addTextChangedListener(new NumSpaceTextWatcher(mTvCard, 4));

        orgCodg = getIntent().getStringExtra("orgCodg");
        // This runs as soon as the views exist. Until it answers, the name and ID fields stay
        // editable and mUserInfo stays null.
        getUserInfo();
    }

    //获取银行卡种类，按信用卡/借记卡跳转到对应界面
    public void getBankBin() {

        showLoading();
        TreeMap<String, Object> map = UrlConstant.getCommonMap();
        // Sends the first six digits, with the spaces of the grouping stripped. The number must have
        // at least 6 digits, or substring throws.
        map.put("cardNo", mTvCard.getText().toString().replace(" ", "").substring(0, 6));

        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/v1/bankcard/mapping", map, new GenericsCallback<BankBin>() {
            @Override
            public void onError(String code, String errorMsg) {
                dismissLoading();
                ToastUtils.showHint(BankAddActivity.this, "暂不支持该类型银行卡，请检查是否输入错误");
            }

            @Override
            public void onResponse(String code, String message, BankBin bean) {
                dismissLoading();

                if (bean != null) {

                    // Card type C goes to BankAddNextActivity, which collects the expiry date and
                    // code. Type D skips that step and goes straight to BankAddValidateActivity.
                    // Both receive the same extras and request code 101.
                    if ("C".equalsIgnoreCase(bean.getCardType())) {
                        Intent intent = new Intent(BankAddActivity.this, BankAddNextActivity.class);
                        // Identity values from the server take precedence. The text views are the
                        // fallback when the server returned them empty or the user info query failed.
                        if (mUserInfo != null && !StringUtil.isEmpty(mUserInfo.getIdNo())) {
                            intent.putExtra("idno", mUserInfo.getIdNo());
                        } else {
                            intent.putExtra("idno", mTvIdno.getText().toString());
                        }
                        if (mUserInfo != null && !StringUtil.isEmpty(mUserInfo.getUserName())) {
                            intent.putExtra("name", mUserInfo.getUserName());
                        } else {
                            intent.putExtra("name", mTvName.getText().toString());
                        }
                        intent.putExtra("card", mTvCard.getText().toString());
                        intent.putExtra("BankBin", bean);
                        startActivityForResult(intent, 101);
                    } else if ("D".equalsIgnoreCase(bean.getCardType())) {
                        Intent intent = new Intent(BankAddActivity.this, BankAddValidateActivity.class);
                        if (mUserInfo != null && !StringUtil.isEmpty(mUserInfo.getIdNo())) {
                            intent.putExtra("idno", mUserInfo.getIdNo());
                        } else {
                            intent.putExtra("idno", mTvIdno.getText().toString());
                        }
                        if (mUserInfo != null && !StringUtil.isEmpty(mUserInfo.getUserName())) {
                            intent.putExtra("name", mUserInfo.getUserName());
                        } else {
                            intent.putExtra("name", mTvName.getText().toString());
                        }
                        intent.putExtra("card", mTvCard.getText().toString());
                        intent.putExtra("BankBin", bean);
                        startActivityForResult(intent, 101);
                    } else {
                        // Any other card type is rejected. The hint names the type when the server
                        // supplied a type name, and otherwise falls back to the generic message
                        // also used on error.
                        if (!StringUtil.isEmpty(bean.getCardTypeName())) {
                            ToastUtils.showHint(BankAddActivity.this, "暂不支持绑定" + bean.getCardTypeName());
                        } else {
                            ToastUtils.showHint(BankAddActivity.this, "暂不支持该类型银行卡，请检查是否输入错误");
                        }
                    }
                } else {
                    ToastUtils.showHint(BankAddActivity.this, "暂不支持该类型银行卡，请检查是否输入错误");
                }
            }
        });
    }

    public void getUserInfo() {

        // The loading indicator is dismissed in both callbacks. On error nothing else happens, so
        // the fields stay editable and mUserInfo stays null.
        showLoading();
        TreeMap<String, Object> map = UrlConstant.getCommonMap();

        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/info/query", map, new GenericsCallback<UserInfo>() {
            @Override
            public void onError(String code, String errorMsg) {
                dismissLoading();
            }

            @Override
            public void onResponse(String code, String message, UserInfo bean) {
                dismissLoading();
                // The full values are kept here for the bind request, while the fields only show
                // masked forms.
                mUserInfo = bean;

                if (!StringUtil.isEmpty(bean.getIdNo())) {
                    // Each field is locked only when the server returned a value for it, so an
                    // empty name or ID field can still be typed into.
                    mTvIdno.setEnabled(false);
                    mTvIdno.setText(SensitiveDeal.sensitiveIdNo(bean.getIdNo()));
                }
                if (!StringUtil.isEmpty(bean.getUserName())) {
                    mTvName.setEnabled(false);
                    mTvName.setText(SensitiveDeal.sensitiveName(bean.getUserName()));
                }
            }
        });
    }

    /**
     * 获取绑定跳转h5页面url
     */
    public void goToBankH5() {
        // Both the ID number and the name must come from the server, and text typed into the
        // fields is never used here. A failed user info query therefore blocks binding on this
        // screen instance.
        if(mUserInfo == null || StringUtil.isEmpty(mUserInfo.getIdNo()) || StringUtil.isEmpty(mUserInfo.getUserName())){
            ToastUtils.showWarn(this, "数据异常，请重新进入！");
            return;
        }
        showLoading();
        // A fresh map is built instead of UrlConstant.getCommonMap(), so the common entries used
        // by the other two requests are not put into this one.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("idNo", mUserInfo.getIdNo());
        map.put("idType", "01");//证件类型为01
        map.put("userName", mUserInfo.getUserName());
        map.put("cardNo", mTvCard.getText().toString().replace(" ",""));
        if (!StringUtil.isEmpty(orgCodg)) {
            map.put("orgCodg", orgCodg);
        }
        map.put("returnUrl", "app://sueccss");
        // The channel type is added only when LanriFenTask has one set.
        if(!StringUtil.isEmpty(LanriFenTask.getLanriFenTask().getPayChnlType())){
            map.put("payChnlType", LanriFenTask.getLanriFenTask().getPayChnlType());//渠道类型
        }

        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/bindCard/redirect/h5Url", map, new GenericsCallback<BankBindH5Bean>() {
            @Override
            public void onError(String code, String errorMsg) {
                dismissLoading();
                ToastUtils.showHint(BankAddActivity.this, errorMsg);
            }

            @Override
            public void onResponse(String code, String message, BankBindH5Bean bean) {
                dismissLoading();

                // Inline page content takes precedence over a URL when both are present. Each is
                // handed to YhWebViewActivity under its own extra, together with the card number
                // without spaces.
                if(!StringUtil.isEmpty(bean.getContent())){
                    Intent intent = new Intent(BankAddActivity.this, YhWebViewActivity.class);
                    intent.putExtra("content", bean.getContent());
                    intent.putExtra("bankno", mTvCard.getText().toString().replace(" ", ""));
                    startActivityForResult(intent, 101);
                } else if(!StringUtil.isEmpty(bean.getUrl())){
                    Intent intent = new Intent(BankAddActivity.this, YhWebViewActivity.class);
                    intent.putExtra("mUrl", bean.getUrl());
                    intent.putExtra("bankno", mTvCard.getText().toString().replace(" ", ""));
                    startActivityForResult(intent, 101);
                } else {
                    ToastUtils.showHint(BankAddActivity.this, "操作失败，请重试！");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from a child started with 101 closes this screen. A cancelled
        // child leaves the user here to edit the card number.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // After spaces are removed, the number must have 8 to 28 digits. For example, a
            // 16-digit number typed in groups passes, while 7 digits shows the hint.
            if(mTvCard.getText().toString().replace(" ","").length() > 7 && mTvCard.getText().toString().replace(" ","").length() < 29){
                goToBankH5();
            }else{
                ToastUtils.showHint(this, "请输入正确的银行卡号");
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
        // Submit is enabled as soon as the field holds any text, even only spaces. The real length
        // check happens on click.
        if (TextUtils.isEmpty(mTvCard.getText())) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
    }
}

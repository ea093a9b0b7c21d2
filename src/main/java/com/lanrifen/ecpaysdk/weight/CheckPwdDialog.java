/*
 * Shows a payment-password dialog at 85% of screen width and keeps the soft keyboard up. Each text
 * change in the hidden EditText redraws the dots in ll_pwd, one filled dot per character typed.
 * When the text reaches PWD_LENGTH, the callback gets the whole string. The caller then checks the
 * password and, on failure, calls setErrorText, which clears the input and so empties every dot.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;

/**
 * 六位支付密码输入框。A transparent EditText over six PwdDotViews takes the digits; the sixth
 * digit fires OnPwdOver.
 */
public class CheckPwdDialog extends Dialog {

    public interface OnPwdOver {
        void onPwdOver(String pwd);
    }

    private static final int PWD_LENGTH = 6;

    private final EditText mEtPwd;
    private final TextView mTvError;
    private final LinearLayout mLlPwd;
    private OnPwdOver mOnPwdOver;

    public CheckPwdDialog(Context context) {
        super(context, R.style.weight_dialog);
        setContentView(R.layout.m_pay_dialog_check_pwd);
        Window window = getWindow();
        if (window != null) {
            // For example, a 1080 px wide screen gives a window 918 px wide.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        mEtPwd = findViewById(R.id.et_pwd);
        mTvError = findViewById(R.id.tv_error);
        mLlPwd = findViewById(R.id.ll_pwd);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 已输入几位就显示几个圆点
                for (int i = 0; i < mLlPwd.getChildCount(); i++) {
                    PwdDotView dot = (PwdDotView) mLlPwd.getChildAt(i);
                    if (i < s.length()) {
                        dot.setImageResource(R.drawable.m_pay_pwd_dot);
                    } else {
                        dot.setImageDrawable(null);
                    }
                }
                // The callback fires only when the length equals 6 exactly. It fires again
                // whenever the text returns to six characters, for example after a deletion and a
                // new digit.
                if (s.length() == PWD_LENGTH && mOnPwdOver != null) {
                    mOnPwdOver.onPwdOver(s.toString());
                }
            }
        });
        // Focus goes to the EditText so keystrokes from the always-visible keyboard land in it.
        mEtPwd.requestFocus();
    }

    public void setOnPwdOver(OnPwdOver onPwdOver) {
        mOnPwdOver = onPwdOver;
    }

    /**
     * 显示错误信息并清空已输入的密码
     */
    public void setErrorText(String text) {
        mTvError.setText(text);
        // Clearing the text runs afterTextChanged with length 0, which blanks every dot and does
        // not fire onPwdOver.
        mEtPwd.setText("");
    }
}

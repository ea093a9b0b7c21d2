/*
 * Shows a dialog sized to 85% of the screen width with two buttons. The add button dismisses the
 * dialog and then calls onBankAddClick if a listener is set; the cancel button only dismisses. The
 * listener can be set after construction, because the click handler reads mListener only when the
 * button is clicked.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanrifen.ecpaysdk.R;

/**
 * 提示用户还没有银行卡，可去添加。
 */
public class BankAddDialog extends Dialog {

    public interface OnDlalogClickListener {
        void onBankAddClick();
    }

    private OnDlalogClickListener mListener;

    public BankAddDialog(Context context) {
        super(context, R.style.weight_dialog);
        setContentView(R.layout.m_pay_dialog_bank_add);
        Window window = getWindow();
        if (window != null) {
            // On a screen 1080 px wide this gives 918 px; the height follows the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.btn_bank_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onBankAddClick();
                }
            }
        });
        findViewById(R.id.btn_bank_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnDialogClickListener(OnDlalogClickListener listener) {
        mListener = listener;
    }
}

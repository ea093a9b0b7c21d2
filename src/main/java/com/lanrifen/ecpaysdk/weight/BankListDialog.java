/*
 * Shows the user's bank cards in a full-width list that slides up from the bottom, plus buttons to
 * add a card, manage cards or close. The ListView adapter and setData share one backing list:
 * setData refills it in place and tells the adapter to redraw. Every button and selectable row
 * first dismisses the dialog and then calls the matching OnItemClickListener method, if one is
 * set. A row whose card status is not "1" shows a toast and keeps the dialog open.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.BankListDialogAdapter;
import com.lanrifen.ecpaysdk.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行卡：列出已绑定的卡，另可添加或管理银行卡，从底部弹出。
 */
public class BankListDialog extends Dialog {

    public interface OnItemClickListener {
        void onBankAddClick();

        void onBankManagerClick();

        void onCodeUsedClick(BankBean bankBean);
    }

    /**
     * The adapter is given this same list instance, so setData must change it in place; replacing
     * the list would leave the adapter showing the old cards.
     */
    private final List<BankBean> mBankBeans = new ArrayList<>();
    private final BankListDialogAdapter mAdapter;
    private OnItemClickListener mListener;

    public BankListDialog(Context context) {
        super(context, R.style.weight_dialog);
        setContentView(R.layout.m_pay_dialog_bank_list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = findViewById(R.id.lv_dialog_bank);
        mAdapter = new BankListDialogAdapter(context, mBankBeans, R.layout.m_pay_item_cashier_bank_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mBankBeans directly because the adapter reads from that
                // same list.
                BankBean bankBean = mBankBeans.get(position);
                // 只有状态为"1"的卡可以选用
                if (!"1".equals(bankBean.getBankCardStas())) {
                    ToastUtils.showHint(getContext(), "该银行卡状态异常");
                    return;
                }
                // The dialog closes before the callback runs, and it closes even when no listener
                // is set.
                dismiss();
                if (mListener != null) {
                    mListener.onCodeUsedClick(bankBean);
                }
            }
        });
        findViewById(R.id.tv_dialog_bank_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onBankAddClick();
                }
            }
        });
        findViewById(R.id.tv_dialog_bank_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onBankManagerClick();
                }
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Copies the given cards into the shared list. A null argument leaves the list empty rather
     * than failing. Without notifyDataSetChanged the ListView would keep drawing the previous
     * rows.
     */
    public void setData(List<BankBean> bankBeans) {
        mBankBeans.clear();
        if (bankBeans != null) {
            mBankBeans.addAll(bankBeans);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null listener is allowed; every click handler checks for null before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}

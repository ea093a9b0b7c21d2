/*
 * Renders bank cards with the same label, logo and status rules as the dialog list, and adds
 * single-choice selection. checkedPosition records the chosen row. Each bind marks the iv_bank
 * check view as selected only for that row, and shows it only for cards with status "1". A row
 * click updates checkedPosition, redraws every row so the old mark clears, and then notifies the
 * optional item listener.
 */
package com.lanrifen.ecpaysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.utils.GildeUtil;

import java.util.List;

public class CashierBankListAdapter extends CommonAdapter<BankBean> {
    public CashierBankListAdapter(Context context, List<BankBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * -1 means nothing is chosen. The setter accepts any value and redraws. A value that matches
     * no row leaves every mark unselected.
     */
    int checkedPosition = -1;

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    private CashierBankListAdapter.OnItemClickListener mOnItemClickListener;

    // 设置条目点击监听
    public void setOnItemClickListener(CashierBankListAdapter.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    // 主要作为监听器对象，setOnItemClickListener的参数
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    protected void convert(final ViewHolder holder, final BankBean bankBean,
                           final int position) {
        // Example: name X, type "C", number 1234567890 gives X(信用卡7890). The type code matches
        // case-insensitively, and unknown codes add nothing. A number of four or fewer characters
        // is shown whole, and a null number is omitted.
        StringBuilder label = new StringBuilder();
        if (!StringUtil.isEmpty(bankBean.getBankName()))
            label.append(bankBean.getBankName());
        label.append("(");
        if ("A".equalsIgnoreCase(bankBean.getCardType())) {
            label.append("贷记卡");
        } else if ("C".equalsIgnoreCase(bankBean.getCardType())) {
            label.append("信用卡");
        } else if ("D".equalsIgnoreCase(bankBean.getCardType())) {
            label.append("储蓄卡");
        }
        if (bankBean.getBankNo() != null) {
            if (bankBean.getBankNo().length() > 4) {
                label.append(bankBean.getBankNo().substring(bankBean.getBankNo().length() - 4, bankBean.getBankNo().length()));
            } else {
                label.append(bankBean.getBankNo());
            }
        }
        label.append(")");
        holder.setText(R.id.bank_content, label.toString());

        if (!StringUtil.isEmpty(bankBean.getBankLogoAddress())) {
            Glide.with(mContext).load(bankBean.getBankLogoAddress()).apply(GildeUtil.options).into((ImageView) holder.getView(R.id.bank_logo));
        } else {
            holder.setImageResource(R.id.bank_logo, R.drawable.m_base_logo_bank_default);
        }

        // The add link, reload icon and check mark are all reset to hidden first, so a reused row
        // starts clean.
        holder.getView(R.id.ll_goto_add).setVisibility(View.GONE);
        holder.getView(R.id.iv_reload).setVisibility(View.GONE);


        holder.getView(R.id.iv_bank).setVisibility(View.GONE);
        // A null, empty or any non-"1" status greys the text and keeps the check mark hidden. The
        // row stays clickable.
        if (StringUtil.isEmpty(bankBean.getBankCardStas()) || !bankBean.getBankCardStas().equals("1")) {
            holder.setTextColor(R.id.bank_content, R.color.color_999999);

            // Rebinding wins over reloading and shows the add link. Reloading shows a spinning
            // icon, and neither flag clears any old spin.
            if (bankBean.isReBindingCard()) {
                holder.getView(R.id.iv_reload).clearAnimation();
                holder.getView(R.id.ll_goto_add).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_reload).setVisibility(View.GONE);
            } else if (bankBean.isReLoadingCard()) {
                holder.getView(R.id.ll_goto_add).setVisibility(View.GONE);
                holder.getView(R.id.iv_reload).setVisibility(View.VISIBLE);
                Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.reload_rotate);
                rotateAnimation.setInterpolator(new LinearInterpolator());//保证动画匀速轮询
                holder.getView(R.id.iv_reload).startAnimation(rotateAnimation);
            } else {
                holder.getView(R.id.iv_reload).clearAnimation();
            }
        } else {
            holder.setTextColor(R.id.bank_content, R.color.color_303133);
            // Only cards with status "1" show the check mark.
            holder.getView(R.id.iv_bank).setVisibility(View.VISIBLE);

        }


        // The selected state is recomputed on each bind, so only the row equal to checkedPosition
        // appears chosen.
        if (checkedPosition == position) {
            holder.getView(R.id.iv_bank).setSelected(true);
        } else {
            holder.getView(R.id.iv_bank).setSelected(false);
        }
        holder.getView(R.id.ll_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking an already selected row keeps it selected rather than toggling it off.
                // A greyed card's mark is never selected, so clicking it does move checkedPosition
                // there. The listener is called in every case.
                if (!holder.getView(R.id.iv_bank).isSelected()) {
                    checkedPosition = position;
                }
                // Redraws all rows so the previously chosen row loses its mark.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getView(R.id.ll_total), position);
                }
            }
        });

    }
}

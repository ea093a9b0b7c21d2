/*
 * Binds each bank card to a row showing its name, its number through SensitiveDeal, and a logo and
 * background looked up by bank code in BankUtils. Cards whose status is anything but "1" get an
 * error overlay. That overlay shows either a rebind prompt or a reload icon that spins while the
 * card is reloading. Clicks on the overlay are forwarded, with the card and its position, to an
 * optional BankErrorClick listener.
 */
package com.lanrifen.ecpaysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankSrc;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.utils.BankUtils;
import com.lanrifen.ecpaysdk.utils.GildeUtil;
import com.lanrifen.ecpaysdk.utils.SensitiveDeal;

import java.util.List;

public class BankListAdapter extends CommonAdapter<BankBean> {
    public BankListAdapter(Context context, List<BankBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Optional. It is read only when the overlay is clicked, so it can be set after rows are
     * bound.
     */
    private BankErrorClick mBandErrorClick;

    public void setmBandErrorClick(BankErrorClick mBandErrorClick) {
        this.mBandErrorClick = mBandErrorClick;
    }

    @Override
    protected void convert(final ViewHolder holder, final BankBean bankBean, final int position) {
        String bankNo = SensitiveDeal.formatToBankCard2(bankBean.getBankNo());
        holder.setText(R.id.bank_name, bankBean.getBankName()).setText(R.id.bank_num, bankNo);

        RelativeLayout rlBankError = (RelativeLayout) holder.getView(R.id.rl_bank_error);
        // A null, empty or any non-"1" status counts as abnormal and shows the overlay.
        if (StringUtil.isEmpty(bankBean.getBankCardStas()) || !bankBean.getBankCardStas().equals("1")) {
            rlBankError.setVisibility(View.VISIBLE);
            // The rebinding flag takes precedence over reloading. Any spin left from an earlier
            // binding of this view is cleared before the icon is hidden.
            if (bankBean.isReBindingCard()) {
                holder.getView(R.id.iv_reload).clearAnimation();
                holder.getView(R.id.iv_reload).setVisibility(View.GONE);
                holder.getView(R.id.tv_rebind).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_reload).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_rebind).setVisibility(View.GONE);
                // The spin runs only while isReLoadingCard is true. Otherwise the animation is
                // cleared so a reused view stops turning.
                if (bankBean.isReLoadingCard()) {
                    Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.reload_rotate);
                    rotateAnimation.setInterpolator(new LinearInterpolator());//保证动画匀速轮询
                    holder.getView(R.id.iv_reload).startAnimation(rotateAnimation);
                } else {
                    holder.getView(R.id.iv_reload).clearAnimation();
                }
            }
        } else {
            rlBankError.setVisibility(View.GONE);
        }

        BankSrc bankSrc = BankUtils.getInstance().getBankSrc(bankBean.getBankCode());

        ImageView imageView = (ImageView) holder.getView(R.id.bank_logo);
        // Known banks get the remote logo and their own background. Unknown ones cancel any
        // pending Glide load into this ImageView, so an earlier card's logo cannot arrive late,
        // and fall back to the default logo on grey.
        if (bankSrc != null) {
            Glide.with(mContext).load(bankBean.getBankLogoAddress()).apply(GildeUtil.options).into(imageView);
            holder.setBackground(R.id.bank_content, bankSrc.getBankBg());
        } else {
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.drawable.m_base_logo_bank_default);
            holder.setBackground(R.id.bank_content, R.color.color_9094A3);
        }

        // A new listener is set on each bind, so the click always reports the card and position of
        // the current binding.
        rlBankError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBandErrorClick != null) {
                    mBandErrorClick.onBankErrorClick(bankBean, position);
                }
            }
        });

    }

    public interface BankErrorClick {
        void onBankErrorClick(BankBean bankBean, int position);
    }
}

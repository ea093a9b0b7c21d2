/*
 * Renders the list of payment channels with single-choice selection. The icon is picked by
 * substring of the channel id, and the name comes from the record. A click moves checkedPosition,
 * redraws the list and notifies the optional listener.
 */
package com.lanrifen.ecpaysdk.adapter;

import android.content.Context;
import android.view.View;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.bean.PaySelfChnlRecord;

import java.util.List;

public class ChnlListAdapter extends CommonAdapter<PaySelfChnlRecord> {
    public ChnlListAdapter(Context context, List<PaySelfChnlRecord> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * -1 means no channel is chosen. The setter stores any value and redraws the list.
     */
    int checkedPosition = -1;

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener;

    // 设置条目点击监听
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    // 主要作为监听器对象，setOnItemClickListener的参数
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    protected void convert(final ViewHolder holder, final PaySelfChnlRecord chnlRecord,
                           final int position) {

        // The divider is kept invisible rather than gone on the first row, so that row keeps the
        // same height as the others.
        if (position == 0) {
            holder.getView(R.id.view_deliver).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.view_deliver).setVisibility(View.VISIBLE);
        }

        if (checkedPosition == position) {
            holder.getView(R.id.iv_chnl).setSelected(true);
        } else {
            holder.getView(R.id.iv_chnl).setSelected(false);
        }

        // "ALI" is tested before "WX", so an id containing both gets the first icon. An id
        // containing neither passes resource 0 to the holder.
        if (chnlRecord.getPayChnlId().contains("ALI")){
            holder.setImageResource(R.id.iv_chnl_logo, R.drawable.lanrifen_pay_logo_to_ali);
        }else if (chnlRecord.getPayChnlId().contains("WX")){
            holder.setImageResource(R.id.iv_chnl_logo, R.drawable.lanrifen_pay_logo_to_wx);

        }else {
            holder.setImageResource(R.id.iv_chnl_logo, 0);
        }
        holder.setText(R.id.tv_chnl_content,chnlRecord.getPayChnlName());

        holder.getView(R.id.ll_chnl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the selected row does not unselect it. A click on any other row moves
                // the choice there, and the listener runs either way.
                if (!holder.getView(R.id.iv_chnl).isSelected()) {
                    checkedPosition = position;
                }
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getView(R.id.ll_chnl), position);
                }
            }
        });

    }
}

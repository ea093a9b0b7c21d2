/*
 * Lists the user's bank cards and routes each tap to adding, viewing or re-checking a card.
 * getBankList fetches one page of up to 1000 records into bankItems, the list the adapter draws
 * from. A row whose status is "1" opens the detail screen with request 101, while the footer and
 * rows marked for re-binding open the add screen with request 102. A row's error button otherwise
 * runs bankCheck, which queries that card's status and updates its flags in place before
 * refreshing the adapter.
 */
package com.lanrifen.ecpaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.BankListAdapter;
import com.lanrifen.ecpaysdk.bean.BankBean;
import com.lanrifen.ecpaysdk.bean.BankBeanPro;
import com.lanrifen.ecpaysdk.bean.BankStatusBean;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.NetWorkSecUtil;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.lanrifen.ecpaysdk.weight.ToastUtils;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BankListActivity extends NhsaBaseActivity {


    ListView mListView;
    /**
     * This list is only cleared and refilled, never reassigned, so the adapter keeps seeing the
     * same instance.
     */
    List<BankBean> bankItems = new ArrayList<>();
    BankListAdapter mAdapter;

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
                        BankListActivity.this.finish();
                    }
                }).build();

        mListView = findViewById(R.id.m_voucher_bank_list_recycle);
        // The adapter is given bankItems itself, so changing that list and calling
        // notifyDataSetChanged refreshes the rows.
        mAdapter = new BankListAdapter(this, bankItems, R.layout.m_pay_item_settle_bank_list);
        View footer = LayoutInflater.from(this).inflate(R.layout.m_pay_activity_bank_list_footer, null);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BankListActivity.this, BankAddActivity.class);
                // For request 102, onActivityResult reloads the list whatever the result code.
                startActivityForResult(intent, 102);
            }
        });
        // The footer sits at position bankItems.size(), so the range check in onItemClick keeps
        // footer taps out.
        mListView.addFooterView(footer);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= 0 && position < bankItems.size()) {
                    // Only rows with status "1" open the detail screen; other rows do nothing here
                    // and are handled through their error button.
                    if ("1".equals(bankItems.get(position).getBankCardStas())) {
                        Intent intent = new Intent(BankListActivity.this, BankDetailActivity.class);
                        intent.putExtra("bankBean", bankItems.get(position));
                        startActivityForResult(intent, 101);
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.setmBandErrorClick(new BankListAdapter.BankErrorClick() {
            @Override
            public void onBankErrorClick(BankBean bean, int position) {
                // bankCheck sets this flag when the status comes back as "2" or "3", so the next
                // tap on that error button opens the add screen instead of querying again.
                if (bean.isReBindingCard()) {
                    Intent intent = new Intent(BankListActivity.this, BankAddActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    bankCheck(bean, position);
                }
            }
        });
        getBankList();

    }

    /**
     * The position is an index into bankItems, and both callbacks look up the item at that same
     * position when the reply arrives.
     */
    public void bankCheck(BankBean bean, int position) {
        // The reloading flag blocks repeat queries for the same row until a callback clears it.
        if (bankItems.get(position).isReLoadingCard()) return;
        bankItems.get(position).setReLoadingCard(true);
        mAdapter.notifyDataSetChanged();
        TreeMap map = UrlConstant.getCommonMap();
        map.put("signNo", bean.getSignNo());
        map.put("finInsCode", bean.getFinInsCode());
        map.put("mpcAppId", NetWorkSecUtil.getInstance().getAppId());

        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/queryTiedCard", map, new GenericsCallback<BankStatusBean>() {
            @Override
            public void onError(String code, String message) {
                bankItems.get(position).setReLoadingCard(false);
                mAdapter.notifyDataSetChanged();
                ToastUtils.showHint(BankListActivity.this, message);
            }

            @Override
            public void onResponse(String code, String msg, BankStatusBean statusBean) {
                bankItems.get(position).setReLoadingCard(false);
                // An empty or missing status leaves the card's status and re-bind flag unchanged;
                // only the loading flag is cleared.
                if (statusBean != null && !StringUtil.isEmpty(statusBean.getBankCardStas())) {
                    bankItems.get(position).setReBindingCard(false);

                    // With "1", re-bind stays false and the row can now open the detail screen.
                    // With "2" or "3", re-bind is set. Any other value shows the server's message.
                    // In every case the new status is stored below.
                    if (!statusBean.getBankCardStas().equals("1")) {
                        if (statusBean.getBankCardStas().equals("3") || statusBean.getBankCardStas().equals("2")) {
                            bankItems.get(position).setReBindingCard(true);
                        } else
                            ToastUtils.showHint(BankListActivity.this, statusBean.getBankCardStasMsg());
                    }
                    bankItems.get(position).setBankCardStas(statusBean.getBankCardStas());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_bank_list);

    }


    public void getBankList() {
        TreeMap map = UrlConstant.getCommonMap();
        // All cards are requested in a single page of up to 1000 items.
        map.put("pageSize", "1000");
        map.put("pageNo", "1");
        // payChnlType is sent only when the task has one set.
        if (!StringUtil.isEmpty(LanriFenTask.getLanriFenTask().getPayChnlType()))
            map.put("payChnlType", LanriFenTask.getLanriFenTask().getPayChnlType());
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_BANK + "pmc-ac/api/pay/bankCard/v1/list", map, new GenericsCallback<BankBeanPro>() {
            @Override
            public void onError(String code, String message) {
                // "data_null": the user has no card (left)
                if ("data_null".equalsIgnoreCase(message)) {
                    bankItems.clear();
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                ToastUtils.showHint(BankListActivity.this, message == null || StringUtil.isEmpty(message) ? "查询银行卡列表失败" : message);
            }

            @Override
            public void onResponse(String code, String msg, BankBeanPro bankBeanPro) {
                // The list is cleared first, so a null reply or null records leaves an empty list.
                bankItems.clear();
                if (bankBeanPro != null && bankBeanPro.getRecords() != null)
                    bankItems.addAll(bankBeanPro.getRecords());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 always reloads; any other request, such as 101 from the detail screen,
        // reloads only on RESULT_OK.
        if (requestCode == 102) {//绑卡
            getBankList();
        } else {//解绑
            if (resultCode == RESULT_OK) {
                getBankList();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

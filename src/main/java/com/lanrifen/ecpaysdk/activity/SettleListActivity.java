/*
 * Shows the list of orders awaiting settlement, fetched from the server and sorted newest first.
 * doInitView builds the title bar, the adapter over mSettleListItems and the page-state view.
 * getSettleList refills that list in place and then calls notifyDataSetChanged. A fetch starts on
 * every onResume, when the page-state refresh button is pressed, and when the cashier screen
 * returns RESULT_OK. The page-state view switches between error, empty and normal states depending
 * on the outcome.
 */
package com.lanrifen.ecpaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.adapter.SettleListAdapter;
import com.lanrifen.ecpaysdk.bean.SettleOrder;
import com.lanrifen.ecpaysdk.bean.SettleOrderPro;
import com.lanrifen.ecpaysdk.net.GenericsCallback;
import com.lanrifen.ecpaysdk.net.NetRequestComm;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.weight.PageStateView;
import com.lanrifen.ecpaysdk.weight.commonTitle.CommonTitleBarManager;
import com.lanrifen.ecpaysdk.weight.commonTitle.TitleMiddlerViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class SettleListActivity extends NhsaBaseActivity {

    ListView mListView;

    /**
     * This list is cleared and refilled on each response rather than reassigned, because this same
     * reference is handed to the adapter's constructor in doInitView.
     */
    List<SettleOrder> mSettleListItems = new ArrayList<>();
    SettleListAdapter mAdapter;
    PageStateView mPageStateView;

    @Override
    protected void doInitView() {
        super.doInitView();
        new CommonTitleBarManager.Builder(getRootView())
                .setLeftDrawable(R.drawable.title_bar_back)
                .setBackgroundColor(R.color.white)
                .setMiddlerView(TitleMiddlerViewUtil.createTextView(SettleListActivity.this, "待结算处方", R.color.color_303133))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        mListView = findViewById(R.id.m_pay_settle_list_recycle);
        mAdapter = new SettleListAdapter(SettleListActivity.this, mSettleListItems, R.layout.m_pay_item_settle_list);
        mPageStateView = findViewById(R.id.page_state);
        // The retry button on the error or empty state repeats the same request.
        mPageStateView.setOnPageStateClick(new PageStateView.OnPageStateClick() {
            @Override
            public void onRefreshClick() {
                getSettleList();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shows the loading indicator and posts the common parameter map to the unsettled-orders
     * endpoint. Both callbacks dismiss the loading indicator before updating the page state.
     */
    public void getSettleList() {
        showLoading();
        TreeMap map = UrlConstant.getCommonMap();
        NetRequestComm.doPostRequestByUrl(UrlConstant.URL_PAY + "pmc/api/msg/listUnSettlement", map, new GenericsCallback<SettleOrderPro>() {
            @Override
            public void onError(String errorCode, String message) {
                dismissLoading();
                // On failure the list is left untouched, so items from an earlier successful load
                // stay in it. The server message is shown, or a fixed fallback text when that
                // message is empty.
                mPageStateView.setState(PageStateView.State.STATE_MESSAGE_WRONG);
                mPageStateView.setMessage(StringUtil.isEmpty(message) ? "查询待结算订单失败" : message);
            }

            @Override
            public void onResponse(String code, String message, SettleOrderPro settleOrderPro) {
                dismissLoading();
                mSettleListItems.clear();
                // A null response or a null order list leaves the list empty, which leads to the
                // no-data state below.
                if (settleOrderPro != null && settleOrderPro.getOrders() != null) {
                    mSettleListItems.addAll(settleOrderPro.getOrders());
                }
                // Sorts descending by crteTime, so the newest comes first, and an order with a
                // null time sorts ahead of all timed ones. Example: with times A < B and one null,
                // the order becomes null, B, A.
                Collections.sort(mSettleListItems, new Comparator<SettleOrder>() {
                    @Override
                    public int compare(SettleOrder o1, SettleOrder o2) {
                        if (o1.getCrteTime() == null) {
                            return o2.getCrteTime() == null ? 0 : -1;
                        }
                        if (o2.getCrteTime() == null) {
                            return 1;
                        }
                        return o2.getCrteTime().compareTo(o1.getCrteTime());
                    }
                });
                if (mSettleListItems.size() < 1) {
                    mPageStateView.setState(PageStateView.State.STATE_NO_DATA);
                } else {
                    mPageStateView.setState(PageStateView.State.STATE_NORMAL);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result comes from the cashier request code and is RESULT_OK. A
        // cancelled payment leaves the list as it was.
        if (requestCode == SettleListAdapter.REQUEST_CASHIER && resultCode == Activity.RESULT_OK) {
            getSettleList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_pay_activity_settle_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground. That includes coming back from the cashier,
        // where onActivityResult has already started a fetch of its own.
        getSettleList();
    }
}

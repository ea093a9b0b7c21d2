/*
 * Drives the pay SDK's settlement entry points through mPay and checks what the user then sees:
 * the pending-order list, its empty and error states, the settled-record web page and the screens
 * a push message opens. Each test first calls a bridge method, and openList then waits for the
 * list to finish loading. The tests read replies from mWebview and started activities from mPage,
 * all set up by PayTestSupport. The request configuration and the debug flag live in the SDK, so a
 * test that changes the sec must set it back before it retries.
 */
package com.lanrifen.ecpaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanrifen.ecpaysdk.PayTestSupport;
import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettleFlowTest extends PayTestSupport {

    /**
     * user(userId) is completed with "}" here, so it is an unclosed JSON object that callers
     * finish themselves. This method returns once the list has at least one row or the page-state
     * view is visible, which covers loaded, empty and failed loads alike.
     */
    private SettleListActivity openList(String userId) throws Exception {
        mPay.gotoSettle(user(userId) + "}", "s");
        SettleListActivity list = started(mPage, SettleListActivity.class);
        View state = list.findViewById(R.id.page_state);
        ListView rows = list.findViewById(R.id.m_pay_settle_list_recycle);
        // Waiting on either condition keeps the helper usable for the empty and error tests, where
        // no row ever appears.
        waitFor(() -> rows.getCount() > 0 || state.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void initRequestConfigAndDebug() throws Exception {
        // This is the reply recorded before the test body runs, and it must already be a success.
        assertEquals(0, new JSONObject(mWebview.last().data).getInt("code"));
        // An empty sec is rejected with code -1 and a fixed message.
        mPay.initRequestConfig("{\"sec\":\"\"}", "empty");
        JSONObject reply = new JSONObject(mWebview.last().data);
        assertEquals(-1, reply.getInt("code"));
        assertEquals("sec不能为空", reply.getString("msg"));

        // enableDebug switches on the LanriFenTask singleton's debug flag, which the network layer
        // then reads.
        mPay.enableDebug("{}", "debug");
        assertEquals(0, new JSONObject(mWebview.last().data).getInt("code"));
        assertTrue(LanriFenTask.getInstance().isDebug());
        openList("U1");
        // With debug on, one list load must write at least two entries under the NetRequestComm
        // tag.
        assertTrue(ShadowLog.getLogsForTag("NetRequestComm").size() >= 2);
    }

    @Test
    public void pendingOrdersNewestFirstAndARowOpensItsCashier() throws Exception {
        SettleListActivity list = openList("U1");
        ListView rows = list.findViewById(R.id.m_pay_settle_list_recycle);
        // User U1 has three pending orders, and row 0 carries the later time, so the list is
        // sorted newest first.
        assertEquals(3, rows.getCount());
        assertEquals("2024-05-22 10:00:00", text(row(rows, 0), R.id.tv_settle_time));
        assertEquals("2024-05-20 09:30:00", text(row(rows, 2), R.id.tv_settle_time));
        // The amount is shown with the currency sign and two decimals.
        assertEquals("¥120.00", text(row(rows, 2), R.id.tv_settle_amount));
        assertEquals(View.GONE, list.findViewById(R.id.page_state).getVisibility());

        // Clicking the oldest row starts the cashier for a result and passes that order's id as
        // payOrderId.
        row(rows, 2).performClick();
        Intent cashier = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("P1001", cashier.getStringExtra("payOrderId"));
    }

    @Test
    public void noOrdersAndErrorStates() throws Exception {
        // U3 has no orders, so the state view shows its no-data message and the list stays empty.
        SettleListActivity empty = openList("U3");
        assertEquals("暂无数据", text(empty.getRootView(), R.id.page_state_view_message));

        // A wrong sec makes the load fail, and the state view reports an invalid request
        // configuration.
        mPay.initRequestConfig("{\"sec\":\"wrong-sec\"}", "bad");
        SettleListActivity list = openList("U1");
        assertEquals("请求配置无效", text(list.getRootView(), R.id.page_state_view_message));
        // The good sec must be restored before the retry click, because the retry reads the
        // current configuration; after it the three rows load and the state view hides.
        mPay.initRequestConfig("{\"sec\":\"example-sec\"}", "good");
        click(list.findViewById(R.id.page_state_view_btn));
        ListView rows = list.findViewById(R.id.m_pay_settle_list_recycle);
        waitFor(() -> rows.getCount() == 3);
        assertEquals(View.GONE, list.findViewById(R.id.page_state).getVisibility());
    }

    @Test
    public void settleRecordPageListsSettledOrders() throws Exception {
        mPay.gotoSettleRecord(user("U1") + "}", "r");
        YhWebViewActivity web = started(mPage, YhWebViewActivity.class);
        // The record page is a YhWebViewActivity given its address in the mUrl extra, with the
        // user id in the query.
        String url = web.getIntent().getStringExtra("mUrl");
        assertTrue(url.contains("pmc/h5/settleRecord?userId=U1"));
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The test fetches the same address directly and checks that the page lists one of U1's
        // settled orders.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("P0999") || page.contains("2024-05-10 08:20:31"));
        }
    }

    @Test
    public void messagesOpenTheCashierOrThePendingList() throws Exception {
        // A message whose data has payOrdId opens the cashier at once from mPage, and the id
        // reaches it under the key payOrderId.
        mPay.handleApns(user("U1") + ",\"data\":{\"payOrdId\":\"P1002\"}}", "m1");
        Intent cashier = shadowOf(mPage).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("P1002", cashier.getStringExtra("payOrderId"));

        // A message without an order id opens the pending list instead.
        mPay.handleApns(user("U1") + ",\"data\":{\"msgType\":\"notice\"}}", "m2");
        assertEquals(SettleListActivity.class.getName(),
                shadowOf(mPage).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives CashierActivity from push messages handled by MDHSAMPay. The tests cover an order's
 * amounts, cards and channels, switching cards in the list dialog, and settling by card, with or
 * without a password, or through a host app's self-pay page. editState adds order P2001, a copy of
 * the first order, for the five-card collapse. open waits until the lists have loaded or the
 * cashier has already finished, as it does for a settled order.
 */
package com.lanrifen.ecpaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanrifen.ecpaysdk.PayTestSupport;
import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.lanrifen.ecpaysdk.weight.BankListDialog;
import com.lanrifen.ecpaysdk.weight.CheckPwdDialog;
import com.lanrifen.ecpaysdk.weight.OrderDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import payplatform.PayPlatform;

@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest extends PayTestSupport {

    @Override
    protected void editState(JSONObject state) {
        // an order of U2, the user with five cards
        JSONObject order = (JSONObject) state.getJSONArray("orders").getJSONObject(0).clone();
        order.put("payOrdId", "P2001");
        order.put("userId", "U2");
        state.getJSONArray("orders").add(order);
    }

    /** The cashier of payOrdId as a push message opens it, once its lists have loaded. */
    private CashierActivity open(String userId, String payOrdId) throws Exception {
        // The push payload is the user JSON plus a data object naming the order.
        mPay.handleApns(user(userId) + ",\"data\":{\"payOrdId\":\"" + payOrdId + "\"}}", "m");
        CashierActivity cashier = started(mPage, CashierActivity.class);
        ListView banks = cashier.findViewById(R.id.lv_bank);
        // && binds tighter than ||, so waiting ends when the cashier finishes, or when the card
        // list has more than its footer and the channel panel is visible.
        waitFor(() -> cashier.isFinishing() || banks.getAdapter().getCount() > 1
                && cashier.findViewById(R.id.ll_chnl).getVisibility() == View.VISIBLE);
        return cashier;
    }

    private static void waitForPage(Activity from, Class<?> page) throws Exception {
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so started can still take it
            // afterwards.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && page.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void showsTheOrderCardsChannelsAndDialogs() throws Exception {
        CashierActivity cashier = open("U1", "P1001");
        assertEquals("示例市第一人民医院", text(cashier.getRootView(), R.id.m_voucher_hospital));
        // Own pay is the total less the fund and account parts: 120 - 60 - 50 = 10.
        assertEquals("¥120.00", text(cashier.getRootView(), R.id.tv_total_amount));
        assertEquals("¥60.00", text(cashier.getRootView(), R.id.tv_nopay_yb_func_amount));
        assertEquals("¥50.00", text(cashier.getRootView(), R.id.tv_nopay_yb_account_amount));
        assertEquals("¥10.00", text(cashier.getRootView(), R.id.tv_pay_amount_2));
        ListView banks = cashier.findViewById(R.id.lv_bank);
        assertEquals(3, banks.getAdapter().getCount()); // two cards and the footer
        // The first card is selected from the start.
        assertTrue(row(banks, 0).findViewById(R.id.iv_bank).isSelected());
        assertEquals(2, ((ListView) cashier.findViewById(R.id.lv_chnl)).getAdapter().getCount());

        // Declining the account part moves its 50 into own pay, 10 + 50 = 60, and shows the
        // account part as 0.00.
        click(cashier.findViewById(R.id.tv_no_user_gz));
        waitFor(() -> "¥60.00".equals(text(cashier.getRootView(), R.id.tv_pay_amount_2)));
        assertEquals("¥0.00", text(cashier.getRootView(), R.id.tv_nopay_yb_account_amount));

        click(cashier.findViewById(R.id.tv_detail));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderDetailDialog);

        click(cashier.findViewById(R.id.ll_bank_card));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof BankListDialog);
        ListView dialogList = choice.findViewById(R.id.lv_dialog_bank);
        // U1's second card is in error, so choosing it is refused with a toast.
        dialogList.performItemClick(null, 1, 1);
        assertEquals("该银行卡状态异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noChannelRecordsLeaveTheChannelsHidden() throws Exception {
        // The platform's state is reached through its private field so that channels can be
        // removed after the server has started.
        Field state = PayPlatform.class.getDeclaredField("state");
        state.setAccessible(true);
        ((JSONObject) state.get(mPlatform)).put("channels", null); // the channel list comes without records
        mPay.handleApns(user("U1") + ",\"data\":{\"payOrdId\":\"P1001\"}}", "m");
        CashierActivity cashier = started(mPage, CashierActivity.class);
        ListView banks = cashier.findViewById(R.id.lv_bank);
        // Waits for the card list and for every NetRequestComm thread to end, so all replies are
        // posted before the looper runs them.
        waitFor(() -> banks.getAdapter().getCount() > 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("NetRequestComm")));
        shadowOf(Looper.getMainLooper()).idle(); // the channel list's reply
        assertFalse(cashier.isFinishing());
        // With no records the cashier stays open and hides the channel panel.
        assertEquals(View.GONE, cashier.findViewById(R.id.ll_chnl).getVisibility());
    }

    @Test
    public void moreThanTwoCardsCollapseBehindTheFooter() throws Exception {
        CashierActivity cashier = open("U2", "P2001");
        ListView banks = cashier.findViewById(R.id.lv_bank);
        // Of the five cards only two are shown, plus the footer offering more banks.
        assertEquals(3, banks.getAdapter().getCount());
        assertEquals("查看更多银行", text(cashier.getRootView(), R.id.tv_bank_tip));

        click(cashier.findViewById(R.id.ll_bank_card));
        BankListDialog choice = (BankListDialog) ShadowDialog.getLatestDialog();
        ((ListView) choice.findViewById(R.id.lv_dialog_bank)).performItemClick(null, 4, 4);
        // Picking the fifth card in the dialog expands the list to all five plus the footer,
        // selects that row and turns the footer into adding a card.
        assertEquals(6, banks.getAdapter().getCount());
        assertTrue(row(banks, 4).findViewById(R.id.iv_bank).isSelected());
        assertEquals("添加银行卡", text(cashier.getRootView(), R.id.tv_bank_tip));

        // The footer now opens the add-card page for a result.
        banks.getAdapter().getView(5, null, banks).performClick();
        Intent add = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals(BankAddActivity.class.getName(), add.getComponent().getClassName());
        // back from adding a card, the list collapses again and the fifth card is no longer shown
        shadowOf(cashier).receiveResult(add, Activity.RESULT_CANCELED, null);
        waitFor(() -> banks.getAdapter().getCount() == 3);
        // The next submit is refused with a toast asking for a payment method.
        click(cashier.findViewById(R.id.m_voucher_settle_submit));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payByCardWithThePassword() throws Exception {
        CashierActivity cashier = open("U1", "P1001");
        click(cashier.findViewById(R.id.m_voucher_settle_submit));
        // With the first card preselected, submit asks for the password in a dialog; six digits
        // are checked without any button.
        CheckPwdDialog dialog = (CheckPwdDialog) ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(R.id.et_pwd);
        pwd.setText("000000");
        waitFor(() -> "密码错误".equals(text(dialog.findViewById(R.id.tv_error).getRootView(), R.id.tv_error)));
        pwd.setText("123456");
        waitForPage(cashier, SettleSuccessActivity.class);
        SettleSuccessActivity success = started(cashier, SettleSuccessActivity.class);
        assertEquals("结算成功", text(success.getRootView(), R.id.tv_success_state));
        assertNotNull(success.getIntent().getStringExtra("SetlSn"));

        // Opening the settled order again finishes the cashier and goes straight to the success
        // page with the already-settled message.
        CashierActivity again = open("U1", "P1001");
        assertTrue(again.isFinishing());
        SettleSuccessActivity settled = started(again, SettleSuccessActivity.class);
        assertEquals("订单已结算", text(settled.getRootView(), R.id.tv_success_state));
    }

    @Test
    public void withoutPasswordAndWithZeroOwnPay() throws Exception {
        CashierActivity mixpay = open("U1", "P1002");
        // P1002 settles on submit without a password dialog.
        click(mixpay.findViewById(R.id.m_voucher_settle_submit));
        waitForPage(mixpay, SettleSuccessActivity.class);

        CashierActivity zero = open("U1", "P1003");
        // P1003 leaves nothing for the user to pay, yet it still asks for the password.
        assertEquals("¥0.00", text(zero.getRootView(), R.id.tv_pay_amount_2));
        click(zero.findViewById(R.id.m_voucher_settle_submit));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText("123456");
        waitForPage(zero, SettleSuccessActivity.class);
    }

    @Test
    public void payBySelfPayChannel() throws Exception {
        CashierActivity cashier = open("U1", "P1002");
        // Choosing the first channel switches payment to the host's self-pay page.
        row(cashier.findViewById(R.id.lv_chnl), 0).findViewById(R.id.ll_chnl).performClick();
        click(cashier.findViewById(R.id.m_voucher_settle_submit));
        // Without a pay action set on LanriFenTask, submit only shows a toast.
        assertEquals("请设置自费页面", ShadowToast.getTextOfLatestToast());

        LanriFenTask.getInstance().setPayHiAction("com.example.host.PAY");
        click(cashier.findViewById(R.id.m_voucher_settle_submit));
        // The host page is started for a result with the set action, and with the channel id and
        // the order data as extras.
        Intent host = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals("com.example.host.PAY", host.getAction());
        assertNotNull(host.getStringExtra("payChnlId"));
        assertNotNull(host.getStringExtra("orderData"));

        // payStatus 0 gives a failure toast; payStatus 1 opens the success page with isOtherPay
        // set.
        shadowOf(cashier).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("payStatus", "0"));
        assertEquals("自费支付失败，请重试！", ShadowToast.getTextOfLatestToast());
        shadowOf(cashier).receiveResult(host, Activity.RESULT_OK, new Intent().putExtra("payStatus", "1"));
        assertTrue(started(cashier, SettleSuccessActivity.class).getIntent().getBooleanExtra("isOtherPay", false));
    }
}

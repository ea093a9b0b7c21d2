/*
 * Walks the bank card pages against the local platform: the card manager list, the detail page
 * that unbinds a card, re-checking cards in error, and adding cards through the web bind page or
 * through the expiry, phone and SMS-code pages. editState gives the second user's fifth card an
 * error status and adds U4 with a single card. Pages opened for a result are found by scanning the
 * intents started for a result, and results are handed back with receiveResult.
 */
package com.lanrifen.ecpaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanrifen.ecpaysdk.PayTestSupport;
import com.lanrifen.ecpaysdk.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends PayTestSupport {

    @Override
    protected void editState(JSONObject state) {
        JSONObject u2 = state.getJSONArray("users").getJSONObject(1);
        // Status 9 and its message are what the error panel and the frozen-card toast show later.
        u2.getJSONArray("cards").getJSONObject(4).fluentPut("status", "9").fluentPut("statusMsg", "银行卡已冻结");
        JSONObject u4 = (JSONObject) u2.clone();
        u4.put("userId", "U4");
        // U4 keeps the rest of U2's entry but lists only the first card, for the one-card unbind
        // test.
        u4.put("cards", u2.getJSONArray("cards").subList(0, 1));
        state.getJSONArray("users").add(u4);
    }

    /** The card manager of userId, once it lists cards cards and the add footer. */
    private BankListActivity manager(String userId, int cards) throws Exception {
        // The user JSON is closed here; the list holds the cards plus one add footer, hence cards
        // + 1.
        mPay.gotoBankManager(user(userId) + "}", "b");
        BankListActivity list = started(mPage, BankListActivity.class);
        waitFor(() -> rows(list).getCount() == cards + 1);
        return list;
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.m_voucher_bank_list_recycle);
    }

    /** Waits for from to start type for a result, and starts it. */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda hand back the intent. Each round drains the queued
        // for-result intents and skips those with no component or for another class, since the
        // target page may start only after a network reply.
        Intent[] found = {null};
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private BankAddActivity addCard(String userId) throws Exception {
        BankListActivity list = manager(userId, 0);
        row(rows(list), 0).performClick(); // the add footer
        BankAddActivity add = startedForResult(list, BankAddActivity.class);
        // A filled-in name shows that the user's details have loaded and the page is ready for
        // input.
        waitFor(() -> !text(add.getRootView(), R.id.tv_name).isEmpty());
        return add;
    }

    @Test
    public void listsCardsAndUnbindsAGoodOne() throws Exception {
        BankListActivity list = manager("U2", 5);
        // Only the last four digits are shown, in groups of four.
        assertEquals("**** **** **** 0011", text(row(rows(list), 0), R.id.bank_num));
        // Row 4 is the card that editState set to status 9.
        assertEquals(View.VISIBLE, row(rows(list), 4).findViewById(R.id.rl_bank_error).getVisibility());
        // Glide puts the logo the platform serves, fitted to the view, in place of the 48 px placeholder
        waitFor(() -> rows(list).getChildCount() > 0 && ((ImageView) rows(list).getChildAt(0)
                .findViewById(R.id.bank_logo)).getDrawable().getIntrinsicWidth() == 36);

        BankListActivity one = manager("U4", 1);
        // U4's single card opens the detail page, which shows the full number and unbinds on
        // submit.
        rows(one).performItemClick(row(rows(one), 0), 0, 0);
        BankDetailActivity detail = startedForResult(one, BankDetailActivity.class);
        assertEquals("6222020000000000011", text(detail.getRootView(), R.id.tv_cardno));
        click(detail.findViewById(R.id.submit));
        waitFor(detail::isFinishing);
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Handing the detail's result back makes the list reload from the platform.
        shadowOf(one).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> rows(one).getCount() == 1); // the add footer alone
    }

    @Test
    public void aCardInErrorIsCheckedAgainThenBoundAgain() throws Exception {
        BankListActivity list = manager("U1", 2);
        // The first tap on a card in error checks it again and shows the rebind label; the second
        // tap opens the add page to bind it again.
        row(rows(list), 1).findViewById(R.id.rl_bank_error).performClick();
        waitFor(() -> row(rows(list), 1).findViewById(R.id.tv_rebind).getVisibility() == View.VISIBLE);
        row(rows(list), 1).findViewById(R.id.rl_bank_error).performClick();
        startedForResult(list, BankAddActivity.class);

        BankListActivity frozen = manager("U2", 5);
        // For the frozen card the tap shows, as a toast, the statusMsg set in editState.
        row(rows(frozen), 4).findViewById(R.id.rl_bank_error).performClick();
        waitFor(() -> "银行卡已冻结".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsACardThroughTheBindPage() throws Exception {
        BankAddActivity add = addCard("U3");
        // The name is masked down to its last character and the ID number down to its first three
        // and last four.
        assertEquals("*五", text(add.getRootView(), R.id.tv_name));
        assertEquals("110***********0033", text(add.getRootView(), R.id.tv_idno));
        EditText card = add.findViewById(R.id.tv_cardno);
        // Seven digits are refused with a toast; sixteen digits are accepted and shown in groups
        // of four.
        card.setText("6222021");
        click(add.findViewById(R.id.submit));
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        card.setText("6222029999888877");
        assertEquals("6222 0299 9988 8877", card.getText().toString());
        click(add.findViewById(R.id.submit));
        // Submit opens the web page with the bind URL in the mUrl extra, which the WebView loads.
        YhWebViewActivity web = startedForResult(add, YhWebViewActivity.class);
        String page = web.getIntent().getStringExtra("mUrl");
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // the browser's part: the bind page's form is posted, and its script goes on to returnUrl
        HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The part before the ? is the form's address, and the query string is sent as the
            // POST body.
            out.write(page.substring(page.indexOf('?') + 1).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("app://sueccss"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://sueccss"));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("6222029999888877", add.getSharedPreferences("lanrifen_sdk", Context.MODE_PRIVATE)
                .getString("payBankNo", null));

        // The platform now lists one card for U3.
        manager("U3", 1);
    }

    @Test
    public void webPageFromContentAndClose() {
        // With a content extra instead of a URL, the form is embedded as a single-quoted script
        // string, with its single quotes escaped and its backslash doubled.
        Intent intent = new Intent().putExtra("content", "<form action='http://127.0.0.1/bind' method=\"post\"><input name=\"dir\" value=\"C:\\pay\"></form>");
        YhWebViewActivity web = Robolectric.buildActivity(YhWebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data
                .contains("var form = '<form action=\\'http://127.0.0.1/bind\\' method=\"post\"><input name=\"dir\" value=\"C:\\\\pay\"></form>'"));
        // a certificate error cancels the page and lets no insecure content in afterwards
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler(), null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://close"));
        assertTrue(web.isFinishing());
        assertFalse(shadowOf(web).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void bindsACreditCardWithTheSmsCode() throws Exception {
        BankAddActivity add = addCard("U3");
        ((EditText) add.findViewById(R.id.tv_cardno)).setText("6225889999990001");
        // Calling getBankBin directly skips the submit click; this credit card number leads to the
        // page asking for expiry and code.
        add.getBankBin();
        BankAddNextActivity next = startedForResult(add, BankAddNextActivity.class);
        ((EditText) next.findViewById(R.id.tv_date)).setText("128");
        ((EditText) next.findViewById(R.id.tv_code)).setText("123");
        // A three-digit expiry is refused; 1228 passes.
        click(next.findViewById(R.id.submit));
        assertEquals("请输入4位有效期", ShadowToast.getTextOfLatestToast());
        ((EditText) next.findViewById(R.id.tv_date)).setText("1228");
        click(next.findViewById(R.id.submit));

        BankAddValidateActivity validate = startedForResult(next, BankAddValidateActivity.class);
        EditText phone = validate.findViewById(R.id.tv_phone);
        phone.setText("1370013");
        validate.findViewById(R.id.m_pay_code_btn).performClick();
        // A seven-digit phone number is refused before any code is sent.
        assertEquals("请输入11位数字的手机号", ShadowToast.getTextOfLatestToast());

        PrintStream console = System.out;
        ByteArrayOutputStream phoneScreen = new ByteArrayOutputStream();
        // The sent code is read from what is printed to System.out, as six digits after the
        // marker, so output is captured until it appears and then restored.
        System.setOut(new PrintStream(phoneScreen, true, "UTF-8"));
        Matcher sms = Pattern.compile("验证码 (\\d{6})").matcher("");
        try {
            phone.setText("13700137000");
            validate.findViewById(R.id.m_pay_code_btn).performClick();
            // The code button turns into a 60-second countdown as soon as the request goes out.
            assertEquals("60s后重新获取", text(validate.getRootView(), R.id.m_pay_code_btn));
            waitFor(() -> sms.reset(phoneScreen.toString()).find());
        } finally {
            System.setOut(console);
        }
        EditText code = validate.findViewById(R.id.tv_code);
        // A code sure to be wrong: 111111 if the real one is 000000, otherwise 000000.
        code.setText(sms.group(1).equals("000000") ? "111111" : "000000");
        click(validate.findViewById(R.id.submit));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the refusal closes the loading
        // A refused code leaves the page open for another try.
        assertFalse(validate.isFinishing());
        code.setText(sms.group(1));
        click(validate.findViewById(R.id.submit));
        waitFor(validate::isFinishing);
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast());
        // Binding stores the new card's id under payBankId.
        assertTrue(add.getSharedPreferences("lanrifen_sdk", Context.MODE_PRIVATE).contains("payBankId"));
    }

    @Test
    public void aDebitCardWithABindAgentNeedsTheAgreement() throws Exception {
        BankAddActivity add = addCard("U3");
        ((EditText) add.findViewById(R.id.tv_cardno)).setText("6222021111222233");
        add.getBankBin();
        // This debit card goes straight to the validate page, where the bind agent and its
        // agreement appear.
        BankAddValidateActivity validate = startedForResult(add, BankAddValidateActivity.class);
        assertEquals(View.VISIBLE, validate.findViewById(R.id.bind_agent).getVisibility());
        ((EditText) validate.findViewById(R.id.tv_phone)).setText("13700137000");
        validate.findViewById(R.id.m_pay_code_btn).performClick();
        ((EditText) validate.findViewById(R.id.tv_code)).setText("123456");
        // Each waitFor round clicks submit again and checks the latest toast, passing once a click
        // yields the agreement prompt, since the box is never ticked.
        waitFor(() -> {
            click(validate.findViewById(R.id.submit));
            return "请勾选用户绑卡协议".equals(ShadowToast.getTextOfLatestToast());
        });
    }
}

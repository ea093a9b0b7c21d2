/*
 * Drives the bridge modules on a plain Robolectric activity with no page loaded, calling each
 * method by reflection and printing each call line and callback line. The payment tests call
 * initRequestConfig before a goto method. They then start, from the intent Robolectric recorded,
 * the activity that call launched. They pump the main looper until its list fills or a page state
 * shows, and print the rows by building them from the list's adapter.
 */
package example;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.activity.BankListActivity;
import com.lanrifen.ecpaysdk.activity.SettleListActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.MDHSAMPay;
import com.pelronor.hybird.module.mdGZYBZHY;
import com.pelronor.hybird.module.rsa.MDRsaEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The hybrid page's part, under Robolectric as the Android host: on an activity, the bridge
 * modules are made with a web view that prints each callback, and their methods are called by
 * name with JSON params, as the page calls them. settle() and bankManager() drive MDHSAMPay against
 * the payment platform stand-in, which must be running on 127.0.0.1:18090 (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HybridPageExample {

    /**
     * Callbacks print with a leading "<-" and their callback ID, so each pairs with the "->" line
     * of the call that carried the same ID; JUnit makes a new instance per test, so each test has
     * its own webview.
     */
    private final MDWebview webview = new MDWebview() {
        @Override
        public void callback(CallbackInfo info) {
            System.out.println("   <- " + info.callbackId + " data=" + info.data + " error=" + info.error);
        }
    };

    /**
     * getMethod finds only a public method taking exactly (String, String); a missing one throws
     * NoSuchMethodException, and an exception inside the method arrives wrapped in
     * InvocationTargetException, failing the test either way.
     */
    private static void call(Object module, String method, String params, String callbackId) throws Exception {
        System.out.println("-> " + module.getClass().getSimpleName() + "." + method + "(" + params + ")");
        module.getClass().getMethod(method, String.class, String.class).invoke(module, params, callbackId);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the modules receive a
        // live, visible activity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        Object rsa = new MDRsaEncrypt(page, webview);
        call(rsa, "encrypt", "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}", "rsa-1");
        call(rsa, "verify", "{\"content\":\"hello\",\"sign\":\"aGVsbG8=\"}", "rsa-2");
        call(rsa, "decrypt", "{\"name\":\"bm90IGEgY2lwaGVy\"}", "rsa-3");
        // Empty params rather than JSON; whatever encrypt makes of it shows up on the rsa-4
        // callback line.
        call(rsa, "encrypt", "", "rsa-4");

        Object face = new mdGZYBZHY(page, webview);
        call(face, "initSDK", "{\"AEYE_AliveMotionNum\":3,\"AEYE_cameraIndex\":0}", "face-1");
        call(face, "startLivenessDetect", "{}", "face-2");
    }

    @Test
    public void settle() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Object pay = new MDHSAMPay(page, webview);
        call(pay, "initRequestConfig", "{\"sec\":\"example-sec\"}", "pay-1");
        // gotoSettle is expected to start an activity; the next step takes that started intent.
        call(pay, "gotoSettle", "{\"authCode\":\"AUTH-U1\",\"userId\":\"U1\",\"appId\":\"APP1\"}", "pay-2");

        // Robolectric only records started intents, so the test builds SettleListActivity itself
        // from the recorded intent to carry its extras.
        SettleListActivity list = Robolectric.buildActivity(SettleListActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.m_pay_settle_list_recycle);
        View state = list.findViewById(R.id.page_state);
        // Polls at most 500 times with 10 ms sleeps, about 5 s, until rows appear or the page
        // state shows; each pass idles the main looper so results posted from background work run.
        // On timeout it simply prints what is there.
        for (int i = 0; i < 500 && rows.getCount() == 0 && state.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("SettleListActivity lists " + rows.getCount() + " pending order(s):");
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so printing does not
            // depend on the ListView having laid out child views.
            View row = adapter.getView(i, null, rows);
            System.out.println("   " + text(row, R.id.tv_settle_time) + "  " + text(row, R.id.tv_settle_org)
                    + "  " + text(row, R.id.tv_settle_amount));
        }
        // A visible page state means the screen showed a message, so its text is printed after any
        // rows.
        if (state.getVisibility() == View.VISIBLE) {
            System.out.println("   page state: " + text(state, R.id.page_state_view_message));
        }
    }

    @Test
    public void bankManager() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Object pay = new MDHSAMPay(page, webview);
        call(pay, "initRequestConfig", "{\"sec\":\"example-sec\"}", "pay-3");
        call(pay, "gotoBankManager", "{\"authCode\":\"AUTH-U2\",\"userId\":\"U2\",\"appId\":\"APP1\"}", "pay-4");

        BankListActivity manager = Robolectric.buildActivity(BankListActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        ListView rows = manager.findViewById(R.id.m_voucher_bank_list_recycle);
        // Both loops treat the last list entry as not a card: they wait for more than one entry
        // and print count - 1 rows, so with 3 entries rows 0 and 1 print.
        for (int i = 0; i < 500 && rows.getCount() <= 1; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("BankListActivity lists " + (rows.getCount() - 1) + " card(s):");
        for (int i = 0; i < rows.getCount() - 1; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The suffix is added only when the row's rl_bank_error view is visible.
            System.out.println("   " + text(row, R.id.bank_name) + "  " + text(row, R.id.bank_num)
                    + (row.findViewById(R.id.rl_bank_error).getVisibility() == View.VISIBLE ? "  (状态异常)" : ""));
        }
    }

    private static String text(View parent, int id) {
        // A missing id gives null and a NullPointerException; a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

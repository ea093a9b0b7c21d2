/*
 * Shared setup for the Robolectric SDK tests: after editState has had its turn, a PayPlatform is
 * started on the state, the SDK's URLs are pointed at it, and a host Activity and an MDHSAMPay are
 * built on top. After each test it stops the server and resets the LanriFenTask singleton. The
 * helpers wait for asynchronous replies, click past the fast-click guard and fetch list rows and
 * started activities.
 */
package com.lanrifen.ecpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrifen.ecpaysdk.net.UrlConstant;
import com.lanrifen.ecpaysdk.utils.HSAClickUtils;
import com.lanrifen.ecpaysdk.utils.LanriFenTask;
import com.pelronor.hybird.module.MDHSAMPay;
import com.pelronor.hybird.module.ModuleTestSupport;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import payplatform.PayPlatform;

/**
 * The page, MDHSAMPay and the payment platform stand-in, started from examples/payplatform-state.json
 * as changed by editState.
 */
public abstract class PayTestSupport {

    protected PayPlatform mPlatform;
    protected Activity mPage;
    protected ModuleTestSupport mWebview = new ModuleTestSupport();
    protected MDHSAMPay mPay;

    /** Changes the platform's state before it starts. */
    protected void editState(JSONObject state) {
    }

    @Before
    public void startPlatform() throws Exception {
        JSONObject state = JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/payplatform-state.json")), "UTF-8"));
        editState(state);
        mPlatform = new PayPlatform(0, state.toJSONString());
        mPlatform.start();
        // The real port is known only after start, so the URLs are set from getPort afterwards;
        // both static URLs point at the same local server.
        UrlConstant.URL_PAY = UrlConstant.URL_BANK = "http://127.0.0.1:" + mPlatform.getPort() + "/";
        mPage = Robolectric.buildActivity(Activity.class).setup().get();
        mPay = new MDHSAMPay(mPage, mWebview);
        mPay.initRequestConfig("{\"sec\":\"example-sec\"}", "init");
        // Robolectric's clock starts again for each test; the guard's last click is from the last one
        Field lastClick = HSAClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
    }

    @After
    public void stopPlatform() {
        mPlatform.stop();
        // The singleton outlives each test, so the self-pay action and the debug flag are cleared
        // for the next one.
        LanriFenTask.getInstance().setPayHiAction(null);
        LanriFenTask.getInstance().setDebug(false);
    }

    protected static String user(String userId) {
        // Leaves the JSON object open so callers can append more fields or just a closing brace,
        // as in user("U1") + "}".
        return "{\"authCode\":\"AUTH-" + userId + "\",\"userId\":\"" + userId + "\",\"appId\":\"APP1\"";
    }

    /** Runs the main looper until cond holds, while the requests go out on their own threads. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds of a 5 ms sleep, about five seconds; idling the main looper delivers
        // the callbacks that the request threads posted.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Clicks after the fast-click guard's interval. */
    protected static void click(View view) {
        // Advancing the clock a full second gets past the guard; performClick returns true only if
        // a listener handled the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A fresh view of row position of the list. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the row reflects the adapter's
        // current data rather than a recycled child.
        return list.getAdapter().getView(position, null, list);
    }

    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

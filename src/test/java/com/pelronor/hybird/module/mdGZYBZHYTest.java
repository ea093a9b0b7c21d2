/*
 * Exercises the mdGZYBZHY liveness module against the face SDK in AEFacePack. initSDK passes page
 * options to the SDK and replies with a code. startLivenessDetect then runs recognition and
 * replies with the SDK's finish code as value and its result JSON as data. The SDK is a singleton
 * whose listener and parameters outlive each call, so every test calls initSDK first.
 */
package com.pelronor.hybird.module;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mdGZYBZHYTest {

    /**
     * One recorder serves all calls in a test, so each check reads the newest reply.
     */
    private final ModuleTestSupport webview = new ModuleTestSupport();

    @Test
    public void pageOptionsReachTheSdkAndTheResultComesBack() throws Exception {
        mdGZYBZHY module = new mdGZYBZHY(Robolectric.buildActivity(Activity.class).setup().get(), webview);
        // The module maps these options onto the SDK: the result must show 3 motions, a camera id
        // of 0, and an alive level of 2, because "x" is not a number.
        module.initSDK("{\"AEYE_AliveMotionNum\":3,\"AEYE_cameraIndex\":2,\"AEYE_AliveLevel\":\"x\"}", "i1");
        assertEquals("i1", webview.last().callbackId);
        assertEquals(0, new JSONObject(webview.last().data).getInt("code"));
        module.startLivenessDetect("{}", "s1");
        JSONObject finish = new JSONObject(webview.last().data);
        assertEquals("s1", webview.last().callbackId);
        assertEquals(0, finish.getInt("value"));
        JSONObject result = new JSONObject(finish.getString("data"));
        assertEquals(3, result.getInt("motions"));
        assertEquals(0, result.getInt("cameraId"));
        assertEquals(2, result.getInt("aliveLevel"));

        // Turning the alive switch off gives 0 motions. The camera id is back at the SDK's default
        // of 1, so options from the earlier init do not carry over.
        module.initSDK("{\"AEYE_AliveSwitch\":0}", "i2");
        module.startLivenessDetect("{}", "s2");
        result = new JSONObject(new JSONObject(webview.last().data).getString("data"));
        assertEquals(0, result.getInt("motions"));
        assertEquals(1, result.getInt("cameraId"));

        // Input that is not JSON gets no reply at all.
        int replies = webview.replies.size();
        module.initSDK("not json", "i3");
        assertEquals(replies, webview.replies.size());
    }

    @Test
    public void withoutAContextInitFailsAndRecognitionReportsIt() throws Exception {
        // With a null context, AEYE_Init returns -1, and recognition then finishes at once with -1
        // because the SDK was never initialised.
        mdGZYBZHY module = new mdGZYBZHY(null, webview);
        module.initSDK("{}", "i1");
        assertEquals(-1, new JSONObject(webview.last().data).getInt("code"));
        module.startLivenessDetect("{}", "s1");
        assertEquals(-1, new JSONObject(webview.last().data).getInt("value"));
    }
}

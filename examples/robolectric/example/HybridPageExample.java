package example;

import android.app.Activity;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.mdGZYBZHY;
import com.pelronor.hybird.module.rsa.MDRsaEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hybrid page's part, under Robolectric as the Android host: on an activity, the bridge
 * modules are made with a web view that prints each callback, and their methods are called by
 * name with JSON params, as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridPageExample {

    private final MDWebview webview = new MDWebview() {
        @Override
        public void callback(CallbackInfo info) {
            System.out.println("   <- " + info.callbackId + " data=" + info.data + " error=" + info.error);
        }
    };

    private static void call(Object module, String method, String params, String callbackId) throws Exception {
        System.out.println("-> " + module.getClass().getSimpleName() + "." + method + "(" + params + ")");
        module.getClass().getMethod(method, String.class, String.class).invoke(module, params, callbackId);
    }

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        Object rsa = new MDRsaEncrypt(page, webview);
        call(rsa, "encrypt", "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}", "rsa-1");
        call(rsa, "verify", "{\"content\":\"hello\",\"sign\":\"aGVsbG8=\"}", "rsa-2");
        call(rsa, "decrypt", "{\"name\":\"bm90IGEgY2lwaGVy\"}", "rsa-3");
        call(rsa, "encrypt", "", "rsa-4");

        Object face = new mdGZYBZHY(page, webview);
        call(face, "initSDK", "{\"AEYE_AliveMotionNum\":3,\"AEYE_cameraIndex\":0}", "face-1");
        call(face, "startLivenessDetect", "{}", "face-2");
    }
}

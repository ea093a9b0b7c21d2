/*
 * Checks MDRsaEncrypt against a private key loaded from test resources. The module encrypts and
 * verifies with the rsaEncrypt public key from Config.json. The helpers here do the private-key
 * half: they decrypt what the module encrypted, encrypt what it should decrypt, and sign what it
 * should verify. Every reply is read back through reply, which also checks its callback id.
 */
package com.pelronor.hybird.module.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.module.ModuleTestSupport;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDRsaEncryptTest {

    private Activity page;
    private ModuleTestSupport webview;
    private MDRsaEncrypt module;
    private PrivateKey privateKey;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        webview = new ModuleTestSupport();
        module = new MDRsaEncrypt(page, webview);
        // The resource is MIME Base64 text of a PKCS#8 DER private key.
        try (InputStream in = getClass().getResourceAsStream("/rsa/private_key.b64")) {
            byte[] der = Base64.getMimeDecoder().decode(in.readAllBytes());
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
    }

    /**
     * The cipher text is split into 256-byte blocks, the block size of a 2048-bit key. A value too
     * long for one block comes back as several encrypted blocks joined together, and the decrypted
     * pieces are concatenated.
     */
    private String privateDecrypt(String base64) throws Exception {
        byte[] in = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += 256) {
            out.write(cipher.doFinal(in, off, 256));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Encrypting with the private key gives text that the module's public key can undo.
     */
    private String privateEncrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Asserting the callback id makes the check fail when the expected call sent no reply, because
     * last would then return an older one.
     */
    private CallbackInfo reply(String callbackId) {
        CallbackInfo info = webview.last();
        assertEquals(callbackId, info.callbackId);
        return info;
    }

    @Test
    public void encryptsEachValueForThePrivateKeyHolder() throws Exception {
        // The memo is 180 characters, which is 540 bytes in UTF-8. That is more than one 2048-bit
        // PKCS#1 block can hold (245 bytes), so the module has to encrypt it in several blocks.
        String longText = "医保电子凭证".repeat(30);
        module.encrypt("{\"name\":\"张三\",\"memo\":\"" + longText + "\"}", "e1");
        JSONObject data = new JSONObject(reply("e1").data);
        assertEquals("张三", privateDecrypt(data.getString("name")));
        assertEquals(longText, privateDecrypt(data.getString("memo")));
    }

    @Test
    public void decryptsWhatThePrivateKeyEncrypted() throws Exception {
        // Decrypted values that are a JSON object or array come back nested in the reply, and
        // other text comes back as a string.
        module.decrypt("{\"obj\":\"" + privateEncrypt("{\"a\":1}") + "\",\"arr\":\"" + privateEncrypt("[1,2]")
                + "\",\"text\":\"" + privateEncrypt("hi") + "\"}", "d1");
        JSONObject data = new JSONObject(reply("d1").data);
        assertEquals(1, data.getJSONObject("obj").getInt("a"));
        assertEquals(2, data.getJSONArray("arr").getInt(1));
        assertEquals("hi", data.getString("text"));
    }

    @Test
    public void verifiesSha256WithRsaSignatures() throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update("订单123".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signer.sign());
        // The signature is SHA256withRSA over the UTF-8 bytes of the content.
        module.verify("{\"content\":\"订单123\",\"sign\":\"" + sign + "\"}", "v1");
        assertEquals("{\"result\":true}", reply("v1").data);
        // Changing one character of the content makes the same signature fail.
        module.verify("{\"content\":\"订单124\",\"sign\":\"" + sign + "\"}", "v2");
        assertEquals("{\"result\":false}", reply("v2").data);
    }

    @Test
    public void errorReplies() throws Exception {
        module.encrypt("", "x1");
        assertEquals("传入的参数为空", reply("x1").error);
        module.decrypt("{not json", "x2");
        assertEquals("传入的参数格式错误", reply("x2").error);
        // A value that does not decrypt is reported in error and leaves data null.
        module.decrypt("{\"a\":\"bm90IGEgY2lwaGVy\"}", "x3");
        assertEquals("数据解密出错,请检查公钥是否正确", reply("x3").error);
        assertNull(reply("x3").data);
        module.verify("{\"content\":\"c\"}", "x4");
        assertEquals("content和sign不能为空", reply("x4").error);

        // The wrapper's assets hold no Config.json, so the module finds no rsaEncrypt public key.
        Context noConfig = new ContextWrapper(page) {
            // Returning the wrapper itself keeps any lookup through the application context on the
            // overridden assets.
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                try {
                    return AssetManager.class.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Both encrypt and verify need the public key, so both fail with the same configuration
        // message.
        MDRsaEncrypt keyless = new MDRsaEncrypt(noConfig, webview);
        keyless.encrypt("{\"a\":\"b\"}", "x5");
        assertEquals("请在Config.json中配置rsaEncrypt公钥", reply("x5").error);
        keyless.verify("{\"content\":\"c\",\"sign\":\"s\"}", "x6");
        assertEquals("请在Config.json中配置rsaEncrypt公钥", reply("x6").error);
    }
}

/*
 * Encrypts a UTF-8 string to lowercase hex and decrypts hex back to a string. Both go through the
 * private sm4Ecb, which builds a new Cipher from ProviderUtils for each call. That helper wraps
 * any GeneralSecurityException in IllegalArgumentException.
 */
package com.garvemex.yhtool.crypto;

import app.crypto.util.encoders.HexCodec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM4 in ECB mode with PKCS#7 padding; keys are 16 bytes given as 32 hex characters, texts are
 * UTF-8. A bad key or cipher text throws IllegalArgumentException.
 */
public final class EasyCipherUtils {

    /**
     * Padding adds 1 to 16 bytes, so 5 text bytes give 16 cipher bytes (32 hex), and exactly 16
     * bytes give 32 (64 hex).
     */
    private static final String SM4_ECB = "SM4/ECB/PKCS5Padding";

    private EasyCipherUtils() {
    }

    private static byte[] sm4Ecb(int mode, byte[] data, String keyHex) {
        try {
            // A fresh Cipher per call means no state is shared between threads; an unknown
            // transformation throws IllegalStateException here, outside the catch.
            Cipher cipher = ProviderUtils.getCipher(SM4_ECB);
            // The key hex is decoded on every call; a non-hex character throws from HexCodec, not
            // as a GeneralSecurityException.
            cipher.init(mode, new SecretKeySpec(HexCodec.decode(keyHex), "SM4"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("SM4 failed: " + e.getMessage(), e);
        }
    }

    public static String sm4EcbEncryptAsHexFromString(String text, String keyHex) {
        return HexCodec.encodeToString(
                sm4Ecb(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), keyHex));
    }

    /**
     * Cipher text that is not a whole number of 16-byte blocks, or whose padding does not check
     * out, fails in doFinal and returns as IllegalArgumentException.
     */
    public static String sm4EcbDecryptAsStringFromHex(String hex, String keyHex) {
        return new String(sm4Ecb(Cipher.DECRYPT_MODE, HexCodec.decode(hex), keyHex),
                StandardCharsets.UTF_8);
    }
}

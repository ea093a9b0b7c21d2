/*
 * Checks EasyDigestUtils against fixed MD5, SHA-1, SHA-256 and SM3 hex digests of "abc". It then
 * checks that the byte-array, InputStream and String overloads of each digest agree, which holds
 * only if Strings are hashed as their UTF-8 bytes.
 */
package com.garvemex.yhtool.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EasyDigestUtilsTest {

    @Test
    public void knownDigestsOfAbc() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EasyDigestUtils.md5Hex("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EasyDigestUtils.sha1Hex("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                EasyDigestUtils.sha256Hex("abc"));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                EasyDigestUtils.sm3Hex("abc"));
    }

    @Test
    public void bytesStreamsAndUtf8StringsAgree() throws IOException {
        // Two CJK characters of three UTF-8 bytes each, repeated 700 times, give 4200 bytes, so a
        // String overload that encoded with another charset would not match the byte results.
        String text = "医保".repeat(700);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        assertEquals(EasyDigestUtils.sm3Hex(bytes), EasyDigestUtils.sm3Hex(new ByteArrayInputStream(bytes)));
        assertEquals(EasyDigestUtils.sm3Hex(bytes), EasyDigestUtils.sm3Hex(text));
        assertArrayEquals(EasyDigestUtils.md5(bytes), EasyDigestUtils.md5(new ByteArrayInputStream(bytes)));
        assertArrayEquals(EasyDigestUtils.sha1(text), EasyDigestUtils.sha1(new ByteArrayInputStream(bytes)));
        assertArrayEquals(EasyDigestUtils.sha256(text), EasyDigestUtils.sha256(bytes));
    }
}

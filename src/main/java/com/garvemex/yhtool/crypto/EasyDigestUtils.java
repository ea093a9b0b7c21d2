/*
 * Computes MD5, SHA-1, SHA-256 and SM3 digests, each as raw bytes or as a hex string, over byte
 * arrays, input streams or strings. Each call asks ProviderUtils for a MessageDigest by algorithm
 * name. String input is encoded as UTF-8 and then hashed as a byte array. Stream input is fed
 * through updateDigest until the stream ends, and the digest is finished afterwards.
 */
package com.garvemex.yhtool.crypto;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 通用摘要计算
 * 
 */
public class EasyDigestUtils {

    /**
     * UTF-8 is fixed, so a given string hashes the same on every platform, whatever its default
     * charset.
     */
    private static byte[] getBytes(String str) {
        return str.getBytes(Charset.forName("UTF-8"));
    }

    private static MessageDigest getMD5Digest() {
        return ProviderUtils.getMessageDigest("MD5");
    }

    private static MessageDigest getSHA1Digest() {
        return ProviderUtils.getMessageDigest("SHA-1");
    }

    private static MessageDigest getSHA256Digest() {
        return ProviderUtils.getMessageDigest("SHA-256");
    }

    private static MessageDigest getSm3Digest() {
        return ProviderUtils.getMessageDigest("SM3");
    }

    public static byte[] md5(byte[] data) {
        return getMD5Digest().digest(data);
    }

    /**
     * Hex forms encode the same digest bytes with Hex.toHexString. For the same bytes, the byte array, stream
     * and string overloads of one algorithm give the same digest.
     */
    public static String md5Hex(byte[] data) {
        return Hex.toHexString(md5(data));
    }

    public static byte[] sha1(byte[] data) {
        return getSHA1Digest().digest(data);
    }

    public static String sha1Hex(byte[] data) {
        return Hex.toHexString(sha1(data));
    }

    public static byte[] sha256(byte[] data) {
        return getSHA256Digest().digest(data);
    }

    public static String sha256Hex(byte[] data) {
        return Hex.toHexString(sha256(data));
    }

    public static byte[] sm3(byte[] data) {
        return getSm3Digest().digest(data);
    }

    public static String sm3Hex(byte[] data) {
        return Hex.toHexString(sm3(data));
    }

    /**
     * Reads up to 1024 bytes at a time and updates only with the count actually read, until read
     * returns -1. A read of 0 bytes adds nothing and the loop continues. The stream is not closed
     * here; it is left at its end for the caller to close.
     */
    private static MessageDigest updateDigest(MessageDigest digest, InputStream data)
                                                                                     throws IOException {
        byte[] buffer = new byte[1024];

        int read = data.read(buffer, 0, 1024);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, 1024);
        }

        return digest;
    }

    public static byte[] md5(InputStream data) throws IOException {
        // digest() both finishes the hash and returns the result, so the stream must have been
        // fully consumed by updateDigest first.
        return updateDigest(getMD5Digest(), data).digest();
    }

    public static String md5Hex(InputStream data) throws IOException {
        return Hex.toHexString(md5(data));
    }

    public static byte[] sha1(InputStream data) throws IOException {
        return updateDigest(getSHA1Digest(), data).digest();
    }

    public static String sha1Hex(InputStream data) throws IOException {
        return Hex.toHexString(sha1(data));
    }

    public static byte[] sha256(InputStream data) throws IOException {
        return updateDigest(getSHA256Digest(), data).digest();
    }

    public static String sha256Hex(InputStream data) throws IOException {
        return Hex.toHexString(sha256(data));
    }

    public static byte[] sm3(InputStream data) throws IOException {
        return updateDigest(getSm3Digest(), data).digest();
    }

    public static String sm3Hex(InputStream data) throws IOException {
        return Hex.toHexString(sm3(data));
    }

    public static byte[] md5(String data) {
        return md5(getBytes(data));
    }

    public static String md5Hex(String data) {
        return Hex.toHexString(md5(data));
    }

    public static byte[] sha1(String data) {
        return sha1(getBytes(data));
    }

    public static String sha1Hex(String data) {
        return Hex.toHexString(sha1(data));
    }

    public static byte[] sha256(String data) {
        return sha256(getBytes(data));
    }

    public static String sha256Hex(String data) {
        return Hex.toHexString(sha256(data));
    }

    public static byte[] sm3(String data) {
        return sm3(getBytes(data));
    }

    public static String sm3Hex(String data) {
        return Hex.toHexString(sm3(data));
    }

}

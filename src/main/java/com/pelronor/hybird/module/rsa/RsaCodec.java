package com.pelronor.hybird.module.rsa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with an X.509 public key in Base64: PKCS#1 v1.5 encryption, block by block, and
 * SHA256withRSA verification. Cipher texts and signatures are Base64.
 */
public final class RsaCodec {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    private RsaCodec() {
    }

    private static PublicKey publicKey(String publicKey) throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Coder.decode(publicKey)));
    }

    /** Runs data through cipher in blocks of at most blockSize bytes. */
    private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += blockSize) {
            out.write(cipher.doFinal(data, off, Math.min(blockSize, data.length - off)));
        }
        return out.toByteArray();
    }

    /** Encrypts the UTF-8 data with the public key. */
    public static String encrypt(String data, String publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / Byte.SIZE - 11;
        return Base64Coder.encode(doBlocks(cipher, data.getBytes(StandardCharsets.UTF_8), blockSize));
    }

    /** Decrypts, with the public key, what the holder of the private key encrypted. */
    public static String decrypt(String cipherText, String publicKey) throws Exception {
        PublicKey key = publicKey(publicKey);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / Byte.SIZE;
        return new String(doBlocks(cipher, Base64Coder.decode(cipherText), blockSize), StandardCharsets.UTF_8);
    }

    /** Whether sign is a SHA256withRSA signature of the UTF-8 content; false when it can't be read. */
    public static boolean verify(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(publicKey(publicKey));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64Coder.decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}

package com.garvemex.yhtool.crypto;

import app.crypto.util.encoders.HexCodec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

/**
 * SM3withSM2 signatures as plain 64-byte r||s, with the default SM2 user ID.
 */
public final class EasySignerUtils {

    private static final String SM3_WITH_SM2 = "SM3withSM2";
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    private EasySignerUtils() {
    }

    private static Signature sm3withSM2() throws GeneralSecurityException {
        Signature signature = ProviderUtils.getSignature(SM3_WITH_SM2);
        AlgorithmParameterSpec spec = ProviderUtils.getProviderService()
                .createAlgorithmParameterSpec("SM2", DEFAULT_ID);
        if (spec != null) {
            signature.setParameter(spec);
        }
        return signature;
    }

    /**
     * @param priKeyHex the private key D in hex
     * @param pubKeyHex the public key, 04xy or xy in hex: the signer's own, from the same pair
     */
    public static byte[] signSM3withSM2DHex(String priKeyHex, String pubKeyHex, byte[] data)
            throws GeneralSecurityException {
        PrivateKey key = CryptHelper.getPrivatekeyFromD(new BigInteger(priKeyHex, 16));
        Signature signature = sm3withSM2();
        signature.initSign(key);
        signature.update(data);
        return CryptHelper.rsAsn1ToPlainByteArray(signature.sign());
    }

    /**
     * @param pubKeyHex the public key, 04xy or xy in hex
     * @param sign      plain 64-byte r||s
     */
    public static boolean verifySM3withSM2XYHex(String pubKeyHex, byte[] data, byte[] sign) {
        try {
            PublicKey key = CryptHelper.getPublickeyFromXYBytes(HexCodec.decode(pubKeyHex));
            Signature signature = sm3withSM2();
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(CryptHelper.rsPlainByteArrayToAsn1(sign));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("SM2 verify failed: " + e.getMessage(), e);
        }
    }
}

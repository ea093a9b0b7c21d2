/*
 * Stand-in for the HSM provider's EC private key (com.sansec, a device that is not here): the
 * scalar S of a key the device keeps under an index.
 */
package com.sansec.jce.provider;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class JCEECPrivateKey implements ECPrivateKey {

    private final BigInteger s;
    private final ECParameterSpec params;

    JCEECPrivateKey(BigInteger s, ECParameterSpec params) {
        this.s = s;
        this.params = params;
    }

    public BigInteger getS() {
        return s;
    }

    public ECParameterSpec getParams() {
        return params;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}

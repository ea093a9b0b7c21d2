/*
 * Stand-in for the HSM provider's SM2 private key (com.sansec, a device that is not here): the
 * key structure, encoded as DER.
 */
package com.sansec.jce.provider;

import com.sansec.asn1.pkcs.SM2PrivateKeyStructure;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.PrivateKey;

public class JCESM2PrivateKey implements PrivateKey {

    private final SM2PrivateKeyStructure structure;

    public JCESM2PrivateKey(SM2PrivateKeyStructure structure) {
        this.structure = structure;
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "DER";
    }

    public byte[] getEncoded() {
        try {
            return structure.getEncoded("DER");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

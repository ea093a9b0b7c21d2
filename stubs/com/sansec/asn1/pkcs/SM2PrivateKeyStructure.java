/*
 * Stand-in for the HSM vendor's SM2 private key structure (com.sansec, a device that is not
 * here): the SEC 1 ECPrivateKey of Bouncy Castle, 256 bits, with the public point.
 */
package com.sansec.asn1.pkcs;

import com.sansec.asn1.DERBitString;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.sec.ECPrivateKey;

public class SM2PrivateKeyStructure extends ECPrivateKey {

    public SM2PrivateKeyStructure(BigInteger key, DERBitString publicKey, ASN1Encodable parameters) {
        super(256, key, publicKey, parameters);
    }
}

/*
 * Stand-in for the HSM vendor's ASN.1 bit string (com.sansec, a device that is not here): Bouncy
 * Castle's DERBitString under the vendor's name.
 */
package com.sansec.asn1;

public class DERBitString extends org.bouncycastle.asn1.DERBitString {

    public DERBitString(byte[] data) {
        super(data);
    }
}

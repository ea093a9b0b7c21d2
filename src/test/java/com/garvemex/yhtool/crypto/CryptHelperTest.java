/*
 * Uses one fixed key pair, hex scalar D and hex point XY, to check CryptHelper's key conversions.
 * These cover raw X/Y and D values, byte arrays, X.509 and PKCS#8 encodings. The class also checks
 * that D times the curve generator gives XY and that an EasySignerUtils signature verifies only
 * for the signed text. Other tests cover rejected inputs, the two cipher-text byte orders, DER
 * versus plain r‖s signatures and hex-string checks.
 */
package com.garvemex.yhtool.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crypto.util.encoders.HexCodec;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Test;

public class CryptHelperTest {

    static final String D = "dc23df28aad1591c7f70c4f310fa060d990353336d74a568bd1057f87ce1e7ec";
    static final String XY = "043c7e794f1abd95af47f65da573655818f2e8213f7dc36121bc8e55c3d0625027"
            + "54b97e86a0061e32073dbc0c0a4fab91cff8b3bc168f4e03bd4e6cb233beacf4";

    @Test
    public void keysFromDAndXYMakeAPair() throws Exception {
        byte[] xy = HexCodec.decode(XY);
        // Bytes 1 to 32 are X and 33 to 64 are Y, read as unsigned, skipping the leading prefix
        // byte.
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(xy, 1, 33));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(xy, 33, 65));
        // Rebuilding from X and Y must give back all 65 bytes, prefix included.
        assertArrayEquals(xy, CryptHelper.getXYBytesFromXY(x, y));

        PublicKey fromXY = CryptHelper.getPublickeyFromXY(x, y);
        assertEquals(fromXY, CryptHelper.getPublickeyFromXYBytes(xy));
        // The 64-byte form without the prefix byte must give the same key.
        assertEquals(fromXY, CryptHelper.getPublickeyFromXYBytes(Arrays.copyOfRange(xy, 1, 65)));
        assertEquals(fromXY, CryptHelper.getPublickeyFromX509Bytes("EC", fromXY.getEncoded()));
        // The public point must equal D times the generator, which shows D and XY are one pair.
        assertEquals(CryptHelper.getBCECPublickeyFromXYBytes(xy).getQ(),
                CryptHelper.getBCECPrivatekeyFromD(new BigInteger(D, 16)).getParameters().getG()
                        .multiply(new BigInteger(D, 16)).normalize());

        PrivateKey fromD = CryptHelper.getPrivatekeyFromD(new BigInteger(D, 16));
        byte[] dBytes = CryptHelper.getDbytesFromD(new BigInteger(D, 16));
        // D comes back as 32 bytes, the same 64 hex characters it started from.
        assertEquals(D, HexCodec.encodeToString(dBytes));
        assertEquals(fromD, CryptHelper.getPrivatekeyFromDBytes(dBytes));
        assertEquals(fromD, CryptHelper.getPrivatekeyFromPkcs8("EC", fromD.getEncoded()));

        byte[] sign = EasySignerUtils.signSM3withSM2DHex(D, XY, "text".getBytes());
        // The signature is a plain 64-byte r‖s, not DER.
        assertEquals(64, sign.length);
        assertTrue(EasySignerUtils.verifySM3withSM2XYHex(XY, "text".getBytes(), sign));
        // Changing one letter of the message must make verification fail.
        assertFalse(EasySignerUtils.verifySM3withSM2XYHex(XY, "texT".getBytes(), sign));
    }

    @Test
    public void badKeyInputs() throws Exception {
        // Null or empty encodings return null instead of throwing.
        assertNull(CryptHelper.getPublickeyFromX509Bytes("EC", null));
        assertNull(CryptHelper.getPublickeyFromX509Bytes("EC", new byte[0]));
        try {
            // 63 bytes is neither the 64- nor the 65-byte form, so it is rejected with "err key
            // length".
            CryptHelper.getPublickeyFromXYBytes(new byte[63]);
            fail();
        } catch (RuntimeException e) {
            assertEquals("err key length", e.getMessage());
        }
    }

    @Test
    public void cipherTextLayoutsConvertBothWays() {
        byte[] c1c2c3 = new byte[100];
        for (int i = 0; i < c1c2c3.length; i++) {
            // Each byte holds its own index, so the asserts show where every section moved.
            c1c2c3[i] = (byte) i;
        }
        byte[] c1c3c2 = CryptHelper.changeC1C2C3ToC1C3C2(c1c2c3);
        // The asserts imply a 65-byte C1 (0–64), a 3-byte C2 (65–67) and a 32-byte C3 (68–99).
        // After reordering, C1 stays at 0–64, C3 fills 65–96 and C2 fills 97–99.
        assertEquals(64, c1c3c2[64]);
        assertEquals(68, c1c3c2[65]);
        assertEquals(99, c1c3c2[96]);
        assertEquals(65, c1c3c2[97]);
        assertEquals(67, c1c3c2[99]);
        assertArrayEquals(c1c2c3, CryptHelper.changeC1C3C2ToC1C2C3(c1c3c2));
    }

    @Test
    public void signaturesConvertBetweenDerAndPlain() {
        byte[] plain = new byte[64];
        // A high first byte of r means DER needs a leading zero to keep the integer positive; the
        // check reads r as unsigned.
        plain[0] = (byte) 0x80;
        plain[63] = 5;
        byte[] der = CryptHelper.rsPlainByteArrayToAsn1(plain);
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        assertEquals(new BigInteger(1, Arrays.copyOf(plain, 32)),
                ASN1Integer.getInstance(seq.getObjectAt(0)).getValue());
        assertEquals(BigInteger.valueOf(5), ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
        // Converting back must restore the fixed 64 bytes, with r and s left-padded to 32 bytes
        // each.
        assertArrayEquals(plain, CryptHelper.rsAsn1ToPlainByteArray(der));
        try {
            // Plain signatures must be exactly 64 bytes; 63 is rejected with "err rs. ".
            CryptHelper.rsPlainByteArrayToAsn1(new byte[63]);
            fail();
        } catch (RuntimeException e) {
            assertEquals("err rs. ", e.getMessage());
        }
    }

    @Test
    public void hexStrings() {
        assertTrue(CryptHelper.isHexString("09afAF"));
        // An empty string counts as hex; only a non-hex character such as 'g' makes it false.
        assertTrue(CryptHelper.isHexString(""));
        assertFalse(CryptHelper.isHexString("0g"));
    }
}

/*
 * Converts SM2 key material, signatures and ciphertexts between raw byte layouts, BouncyCastle key
 * objects and JDK keys, all on the sm2p256v1 curve. Raw d or x/y values become BouncyCastle keys
 * through the shared curve spec. JDK keys are made by encoding that key as PKCS#8 or X.509 and
 * parsing it with a key factory from ProviderUtils. Signatures move between a DER SEQUENCE of two
 * INTEGERs and a 64-byte r||s made of fixed 32-byte halves. Ciphertexts are reordered on the fixed
 * sizes of a 65-byte C1 and a 32-byte C3.
 */
package com.garvemex.yhtool.crypto;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public final class CryptHelper {

    // jdk算法参数
    private static X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Curve, base point and order of sm2p256v1; every BouncyCastle key built in this class uses
     * this spec, so all of them share one curve.
     */
    private static ECParameterSpec ecParameterSpec = new ECParameterSpec(x9ECParameters.getCurve(),
            x9ECParameters.getG(), x9ECParameters.getN());

    private static ECDomainParameters ecDomainParameters = new ECDomainParameters(x9ECParameters.getCurve(),
            x9ECParameters.getG(), x9ECParameters.getN(), ECConstants.ONE, null);
    /**
     * Byte length of one coordinate, or of r or s, on this 256-bit curve; the fixed layouts below
     * derive from it, e.g. 64 bytes for x||y and 65 with the 0x04 prefix.
     */
    private static final int RS_LEN = 32;

    private CryptHelper() {
    }

    /**
     * Pads or trims a non-negative value to exactly 32 big-endian bytes. toByteArray is two's
     * complement, so a value with its top bit set comes back as 33 bytes led by 0x00, which is
     * dropped. A shorter value, e.g. 30 bytes, is copied to offset 2 behind zero bytes. Any other
     * length of 32 or more, such as 34, throws.
     */
    private static byte[] bigIntToFixexLengthBytes(BigInteger rOrS) {
        // for sm2 p256 curve
        byte[] rs = rOrS.toByteArray();
        if (rs.length == RS_LEN) {
            return rs;
        } else if (rs.length == RS_LEN + 1 && rs[0] == (byte) 0x00) {
            return Arrays.copyOfRange(rs, 1, RS_LEN + 1);
        } else if (rs.length >= RS_LEN) {
            throw new RuntimeException("err rs: " + Hex.toHexString(rs));
        } else {
            byte[] result = new byte[RS_LEN];
            Arrays.fill(result, (byte) 0);
            System.arraycopy(rs, 0, result, RS_LEN - rs.length, rs.length);
            return result;
        }
    }

    /**
     * c1c2c3 转换 c1c3c2
     */
    public static byte[] changeC1C2C3ToC1C3C2(byte[] c1c2c3) {
        // Needs at least 97 bytes: C1 is the first 65, C3 the last 32, and C2 is everything
        // between. For 150 bytes, C1 stays at 0..64, C3 moves from 118..149 to 65..96, and the
        // 53-byte C2 moves from 65..117 to 97..149.
        byte[] result = new byte[c1c2c3.length];
        System.arraycopy(c1c2c3, 0, result, 0, 65);
        System.arraycopy(c1c2c3, c1c2c3.length - 32, result, 65, 32);
        System.arraycopy(c1c2c3, 65, result, 65 + 32, c1c2c3.length - 65 - 32);
        return result;
    }

    /**
     * c1c3c2 转换为 c1c2c3 c1(65字节) c3(32字节) c2
     */
    public static byte[] changeC1C3C2ToC1C2C3(byte[] c1c3c2) {
        // Inverse of changeC1C2C3ToC1C3C2 with the same 97-byte minimum: for 150 bytes, C2 at
        // 97..149 goes to 65..117 and C3 at 65..96 goes to the tail 118..149.
        byte[] result = new byte[c1c3c2.length];
        System.arraycopy(c1c3c2, 0, result, 0, 65);
        System.arraycopy(c1c3c2, 65 + 32, result, 65, c1c3c2.length - 65 - 32);
        System.arraycopy(c1c3c2, 65, result, c1c3c2.length - 32, 32);
        return result;
    }

    public static BCECPrivateKey getBCECPrivatekeyFromD(BigInteger d) {
        ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(d, ecParameterSpec);
        return new BCECPrivateKey("EC",
                ecPrivateKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    public static BCECPrivateKey getBCECPrivatekeyFromDBytes(byte[] prik) {
        // The bytes are read as an unsigned big-endian number, so a first byte of 0x80 or more
        // does not make d negative.
        return getBCECPrivatekeyFromD(BigIntegers.fromUnsignedByteArray(prik));
    }

    public static BCECPublicKey getBCECPublickeyFromXY(BigInteger x,
                                                       BigInteger y) {
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(x9ECParameters.getCurve().createPoint(x, y), ecParameterSpec);
        return new BCECPublicKey("EC", publicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * 根据公钥的XY 构造bouncy的公钥对象
     * 
     * @param xyBytes 支持65字节 04xy 或 64字节 xy
     */
    public static BCECPublicKey getBCECPublickeyFromXYBytes(byte[] xyBytes) {
        // Any other length throws a RuntimeException before any bytes are read.
        if (xyBytes.length != RS_LEN * 2 && xyBytes.length != RS_LEN * 2 + 1) {
            throw new RuntimeException("err key length");
        }
        BigInteger x, y;
        // For 65 bytes the first byte is skipped without being checked, so x starts at offset 1
        // and y at offset 33.
        if (xyBytes.length > RS_LEN * 2) {
            x = BigIntegers.fromUnsignedByteArray(xyBytes, 1, RS_LEN);
            y = BigIntegers.fromUnsignedByteArray(xyBytes, 1 + RS_LEN, RS_LEN);

        } else {
            x = BigIntegers.fromUnsignedByteArray(xyBytes, 0, RS_LEN);
            y = BigIntegers.fromUnsignedByteArray(xyBytes, RS_LEN, RS_LEN);

        }
        return getBCECPublickeyFromXY(x, y);

    }

    public static byte[] getDbytesFromD(BigInteger d) {
        // The result has no sign byte and no padding, so it is shorter than 32 bytes when d has
        // leading zero bytes; getBCECPrivatekeyFromDBytes reads it back.
        return BigIntegers.asUnsignedByteArray(d);
    }

    public static PrivateKey getPrivatekeyFromD(BigInteger d)
            throws InvalidKeySpecException {
        // Encodes the BouncyCastle key as PKCS#8 and parses it with the EC key factory from
        // ProviderUtils, so the returned class depends on that factory.
        return getPrivatekeyFromPkcs8("EC",
                getBCECPrivatekeyFromD(d).getEncoded());
    }

    public static PrivateKey getPrivatekeyFromDBytes(byte[] priKeyBytes)
            throws InvalidKeySpecException {
        return getPrivatekeyFromPkcs8("EC",
                getBCECPrivatekeyFromDBytes(priKeyBytes).getEncoded());
    }

    /**
     * 根据PKCS#8 格式的私钥二进制数据，获得jdk标准的私钥数据
     */
    public static PrivateKey getPrivatekeyFromPkcs8(String algo, byte[] bs)
            throws InvalidKeySpecException {
        PKCS8EncodedKeySpec pkcs = new PKCS8EncodedKeySpec(bs);
        return ProviderUtils.getKeyFactory(algo).generatePrivate(
                pkcs);
    }

    /**
     * 根据X509格式的公钥二进制数据，获得jdk的标准的公钥数据
     */
    public static PublicKey getPublickeyFromX509Bytes(String algo, byte[] bs)
            throws InvalidKeySpecException {
        // Null or empty input returns null instead of throwing, and the XY-based methods below
        // pass that result straight through.
        if (bs == null || bs.length == 0)
            return null;
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(bs);
        return ProviderUtils.getKeyFactory(algo).generatePublic(x509);
    }

    /**
     * 根据公钥的两个大数，得到jdk标准的公钥
     */
    public static PublicKey getPublickeyFromXY(BigInteger x, BigInteger y)
            throws InvalidKeySpecException {
        BCECPublicKey bcecPublicKey = getBCECPublickeyFromXY(x, y);
        return getPublickeyFromX509Bytes("EC", bcecPublicKey.getEncoded());
    }

    /**
     * 根据公钥的XY字节，产生jdk标准的公钥
     * 
     * @param xyBytes 支持65字节 04xy 或 64字节 xy
     */
    public static PublicKey getPublickeyFromXYBytes(byte[] xyBytes)
            throws InvalidKeySpecException {
        BCECPublicKey key = getBCECPublickeyFromXYBytes(xyBytes);
        return getPublickeyFromX509Bytes("EC", key.getEncoded());
    }

    public static byte[] getXYBytesFromXY(BigInteger x, BigInteger y) {
        byte[] point = new byte[RS_LEN * 2 + 1];
        // Builds the 65-byte uncompressed form 0x04||x||y, with each coordinate left-padded to 32
        // bytes; getBCECPublickeyFromXYBytes accepts this form.
        point[0] = 0x04;
        System.arraycopy(BigIntegers.asUnsignedByteArray(RS_LEN, x), 0, point, 1, RS_LEN);
        System.arraycopy(BigIntegers.asUnsignedByteArray(RS_LEN, y), 0, point, 1 + RS_LEN, RS_LEN);
        return point;
    }

    /**
     * 判格式，必须16进制
     */
    public static boolean isHexString(String key) {
        // "0123456789abcdef"
        for (byte c : key.getBytes()) {
            // Bytes come from the platform default charset, so any non-ASCII character fails the
            // check. An empty string has no bytes and returns true.
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')
                    || (c >= 'a' && c <= 'f')) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 将DER格式的签名转换为64字节r&s
     */
    public static byte[] rsAsn1ToPlainByteArray(byte[] signature) {
        // The input must be a SEQUENCE whose first two elements are the INTEGERs r and s. Each is
        // normalised to 32 bytes, so r fills bytes 0..31 of the result and s fills 32..63.
        ASN1Sequence asn1 = ASN1Sequence.getInstance(signature);
        byte[] r = bigIntToFixexLengthBytes(ASN1Integer.getInstance(asn1.getObjectAt(0)).getValue());
        byte[] s = bigIntToFixexLengthBytes(ASN1Integer.getInstance(asn1.getObjectAt(1)).getValue());
        byte[] result = new byte[RS_LEN * 2];
        System.arraycopy(r, 0, result, 0, r.length);
        System.arraycopy(s, 0, result, RS_LEN, s.length);
        return result;
    }

    /**
     * 将64字节r&s 转换为asn1格式
     */
    public static byte[] rsPlainByteArrayToAsn1(byte[] sign) {
        if (sign.length != RS_LEN * 2) {
            throw new RuntimeException("err rs. ");
        }
        // Signum 1 reads each half as unsigned, so a first byte of 0x80 or more stays positive,
        // and the DER INTEGER then gets its own 0x00 prefix.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(sign, 0, RS_LEN));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(sign, RS_LEN,
                RS_LEN * 2));
        ASN1EncodableVector v = new ASN1EncodableVector(10);
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        try {
            // An IOException is rethrown unchecked, so callers only ever see RuntimeException.
            return new DERSequence(v).getEncoded("DER");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Checks the three ProviderService implementations. The two that report the BC provider build SM2
 * parameter specs and map sm2 to EC. SwxajceProviderService, configured by an address and password
 * map, maps ec to SM2, gives no spec, and derives keys deterministically from an index.
 */
package com.garvemex.yhtool.crypto.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvemex.yhtool.crypto.CryptHelper;
import com.sansec.jce.provider.JCESM2PrivateKey;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.junit.Test;

public class ProviderServiceTest {

    @Test
    public void bouncyCastleServices() {
        for (ProviderService service : new ProviderService[] {new BCProviderService(), new SCProviderService()}) {
            assertEquals("BC", service.createProvider().getName());
            // getProvider is cached: two calls give the same instance.
            assertSame(service.getProvider(), service.getProvider());
            // The lowercase ec and the uppercase SM2 both get an SM2ParameterSpec whose ID is the
            // given bytes; RSA gets null.
            SM2ParameterSpec spec = (SM2ParameterSpec) service.createAlgorithmParameterSpec("ec", new byte[] {1, 2});
            assertArrayEquals(new byte[] {1, 2}, spec.getID());
            assertTrue(service.createAlgorithmParameterSpec("SM2", new byte[0]) instanceof SM2ParameterSpec);
            assertNull(service.createAlgorithmParameterSpec("RSA", new byte[0]));
            assertEquals("EC", service.transferKeyAlgorithm("sm2"));
            assertEquals("RSA", service.transferKeyAlgorithm("RSA"));
        }
    }

    @Test
    public void hsmKeysByIndex() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ipAddress", "127.0.0.1");
        params.put("password", "device-pass");
        SwxajceProviderService service = new SwxajceProviderService(params);
        Provider p = service.createProvider();
        assertEquals("SM2", service.transferKeyAlgorithm("ec"));
        assertEquals("SM4", service.transferKeyAlgorithm("SM4"));
        assertNull(service.createAlgorithmParameterSpec("SM2", new byte[0]));

        // Keys follow from the index: index 1 asked for twice gives equal public keys, while index
        // 2, asked for as SM2, gives a different one.
        KeyPair one = service.genKeyPairByIndex(p, "EC", 0, 1);
        assertEquals(one.getPublic(), service.genKeyPairByIndex(p, "EC", 0, 1).getPublic());
        assertFalse(one.getPublic().equals(service.genKeyPairByIndex(p, "SM2", 0, 2).getPublic()));
        ECPublicKey pub = (ECPublicKey) one.getPublic();
        BigInteger s = ((ECPrivateKey) one.getPrivate()).getS();
        // The public point must equal G times the private scalar s on the curve from
        // getBCECPrivatekeyFromD; only the affine X is compared.
        assertEquals(CryptHelper.getBCECPrivatekeyFromD(s).getParameters().getG().multiply(s).normalize()
                .getAffineXCoord().toBigInteger(), pub.getW().getAffineX());

        Key sm4 = service.genKeyByIndex(p, "SM4", 0, 3);
        // SM4 keys by index are 16 bytes long, repeat for index 3 and differ for index 4.
        assertEquals(16, sm4.getEncoded().length);
        assertArrayEquals(sm4.getEncoded(), service.genKeyByIndex(p, "SM4", 0, 3).getEncoded());
        assertFalse(java.util.Arrays.equals(sm4.getEncoded(), service.genKeyByIndex(p, "SM4", 0, 4).getEncoded()));

        // transferPrivateKey packs the scalar and the public point into a JCESM2PrivateKey whose
        // encoding parses as a SEC ECPrivateKey carrying the same s and the X and Y bytes from
        // getXYBytesFromXY.
        PrivateKey sm2 = service.transferPrivateKey(one.getPrivate(), one.getPublic());
        assertTrue(sm2 instanceof JCESM2PrivateKey);
        org.bouncycastle.asn1.sec.ECPrivateKey st = org.bouncycastle.asn1.sec.ECPrivateKey.getInstance(sm2.getEncoded());
        assertEquals(s, st.getKey());
        assertArrayEquals(CryptHelper.getXYBytesFromXY(pub.getW().getAffineX(), pub.getW().getAffineY()),
                st.getPublicKey().getOctets());
        PrivateKey other = CryptHelper.getPrivatekeyFromD(BigInteger.TEN);
        // A key made by getPrivatekeyFromD comes back as the very same object, not as a converted
        // one.
        assertSame(other, service.transferPrivateKey(other, one.getPublic()));
    }
}

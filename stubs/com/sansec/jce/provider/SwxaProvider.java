/*
 * Stand-in for the hardware security module's JCE provider (com.sansec, a device that is not
 * here; nothing is contacted). The device keeps keys under indexes: here the key of an index is
 * derived from the configured password and the index with SM3, so the same index gives the same
 * key. The index is read from the upper 16 bits of the size given to initialize / init.
 */
package com.sansec.jce.provider;

import com.sansec.device.bean.config.userConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

public class SwxaProvider extends Provider {

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    private final userConfig config;

    public SwxaProvider(userConfig config) {
        super("SwxaJCE", "1.0", "HSM stand-in: SM2 key pairs and SM4 keys by index");
        this.config = config;
        putService(new KeyService(this, "KeyPairGenerator", "SM2"));
        putService(new KeyService(this, "KeyGenerator", "SM4"));
    }

    /** SM3 of the password, a label and the index: the device's key material for that index. */
    private byte[] derive(String label, int index) {
        byte[] in = (config.getPasswrod() + "/" + label + "/" + index).getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static final class KeyService extends Service {
        KeyService(Provider provider, String type, String algorithm) {
            super(provider, type, algorithm, SwxaProvider.class.getName() + "$" + type, null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            SwxaProvider provider = (SwxaProvider) getProvider();
            return "KeyGenerator".equals(getType()) ? provider.new SM4KeyGenerator()
                    : provider.new SM2KeyPairGenerator();
        }
    }

    final class SM2KeyPairGenerator extends KeyPairGeneratorSpi {
        private int index;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            index = keysize >>> 16;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            throw new UnsupportedOperationException("keys are chosen by index");
        }

        @Override
        public KeyPair generateKeyPair() {
            BigInteger n = SM2.getN();
            BigInteger d = new BigInteger(1, derive("SM2", index)).mod(n.subtract(BigInteger.ONE))
                    .add(BigInteger.ONE);
            ECParameterSpec spec = new ECParameterSpec(SM2.getCurve(), SM2.getG(), n);
            ECPublicKey pub = new BCECPublicKey("EC",
                    new ECPublicKeySpec(SM2.getG().multiply(d).normalize(), spec),
                    BouncyCastleProvider.CONFIGURATION);
            return new KeyPair(pub, new JCEECPrivateKey(d, pub.getParams()));
        }
    }

    final class SM4KeyGenerator extends KeyGeneratorSpi {
        private int index;

        @Override
        protected void engineInit(SecureRandom random) {
            index = 0;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            throw new UnsupportedOperationException("keys are chosen by index");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            index = keysize >>> 16;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            return new SecretKeySpec(Arrays.copyOf(derive("SM4", index), 16), "SM4");
        }
    }
}

/*
 * Connects the JCE layer to a Swxa provider driven by a userConfig. The constructor lays optional
 * parameters over built-in defaults and fills the config. createProvider then builds providers on
 * that shared config. Keys and key pairs are made by an index given to the generator's init call,
 * and EC private keys from the provider can be rewrapped as SM2 keys. Algorithm names go the other
 * way from the Bouncy Castle services: EC becomes SM2.
 */
package com.garvemex.yhtool.crypto.provider;

import com.sansec.asn1.DERBitString;
import com.sansec.asn1.pkcs.SM2PrivateKeyStructure;
import com.sansec.device.bean.config.userConfig;
import com.sansec.jce.provider.JCEECPrivateKey;
import com.sansec.jce.provider.JCESM2PrivateKey;
import com.sansec.jce.provider.SwxaProvider;
import com.garvemex.yhtool.crypto.CryptHelper;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

import javax.crypto.KeyGenerator;

public class SwxajceProviderService extends AbstractProviderService implements
        ProviderService {

    /**
     * These defaults hold unless the constructor's params map carries a key of the same name.
     */
    private String deviceType = "hsm";
    private String serviceMode = "1";
    private String logLevel = "1";
    private String logFile = "./swsds.log";
    private String logMaxsize = "";
    private String ipAddress = "172.17.10.105";
    private String port = "8008";
    private String password = "PASSWORD_PLACEHOLDER";
    private String connect = "30";
    private String service = "60";
    private String poolSize = "5";

    /**
     * Filled once in the constructor and shared by every provider that createProvider builds.
     */
    private userConfig config = null;

    public SwxajceProviderService(Map<String, String> params) {
        config = new userConfig();
        // A null map keeps every default. A key that is present replaces its default even when its
        // value is null, because containsKey is checked and not the value.
        if (params != null) {
            if (params.containsKey("deviceType")) {
                deviceType = params.get("deviceType");
            }
            if (params.containsKey("serviceMode")) {
                serviceMode = params.get("serviceMode");
            }
            if (params.containsKey("logLevel")) {
                logLevel = params.get("logLevel");
            }
            if (params.containsKey("logFile")) {
                logFile = params.get("logFile");
            }
            if (params.containsKey("logMaxsize")) {
                logMaxsize = params.get("logMaxsize");
            }
            if (params.containsKey("ipAddress")) {
                ipAddress = params.get("ipAddress");
            }
            if (params.containsKey("port")) {
                port = params.get("port");
            }
            if (params.containsKey("password")) {
                password = params.get("password");
            }
            if (params.containsKey("connect")) {
                connect = params.get("connect");
            }
            if (params.containsKey("service")) {
                service = params.get("service");
            }
            if (params.containsKey("poolSize")) {
                poolSize = params.get("poolSize");
            }
        }
        // Copied only after all overrides are applied, so the config sees the final values.
        config.setDeviceType(deviceType);
        config.setLogLevel(logLevel);
        config.setLogFile(logFile);
        config.setIpAddress(ipAddress);
        config.setPort(port);
        config.setPasswrod(password);
        config.setConnect(connect);
        config.setService(service);
        config.setPoolSize(poolSize);
    }

    public Provider createProvider() {
        // Each call makes a new provider, and all of them share one config instance.
        return new SwxaProvider(config);
    }

    public AlgorithmParameterSpec createAlgorithmParameterSpec(String algorithm,
            byte[] idBytes) {
        // No parameter spec is supplied for any algorithm, so callers get null for every name
        // here.
        return null;
    }

    public String transferKeyAlgorithm(String keyAlgorithm) {
        // EC maps to SM2 for this provider; other names, null included, pass through unchanged.
        if ("EC".equalsIgnoreCase(keyAlgorithm)) {
            return "SM2";
        }
        return keyAlgorithm;
    }

    public Key genKeyByIndex(Provider p, String keyAlgorithm, int algorithmSpec, int index)
            throws NoSuchAlgorithmException {
        // The name is translated first, so asking for EC loads the provider's SM2 generator.
        KeyGenerator kg = KeyGenerator.getInstance(transferKeyAlgorithm(keyAlgorithm), p);
        // The index is shifted into the bits above the low 16 of the size argument, so index 3 is
        // passed as 196608 (3 × 65536). algorithmSpec plays no part in the value.
        kg.init(index << 16);
        return kg.generateKey();
    }

    public KeyPair genKeyPairByIndex(Provider p, String keyAlgorithm, int algorithmSpec, int index)
            throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(transferKeyAlgorithm(keyAlgorithm), p);
        // Same encoding as genKeyByIndex: index 5 becomes 327680 (5 × 65536).
        kpg.initialize(index << 16);
        return kpg.genKeyPair();
    }

    /**
     * An EC private key of this provider is rewrapped as an SM2 private key built from its scalar
     * S and the public point of publicKey. Any other key type comes back unchanged.
     */
    public PrivateKey transferPrivateKey(PrivateKey privateKey, PublicKey publicKey) {
        if (privateKey instanceof JCEECPrivateKey) {
            ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
            // publicKey must be an ECPublicKey holding the matching public point, or this cast throws
            // ClassCastException.
            ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
            // The public point's affine X and Y go through CryptHelper.getXYBytesFromXY to build
            // the bytes of the bit string that sits beside S in the SM2 structure.
            DERBitString bitString = new DERBitString(
                    CryptHelper.getXYBytesFromXY(
                            ecPublicKey.getW().getAffineX(),
                            ecPublicKey.getW().getAffineY()));

            SM2PrivateKeyStructure keyStructure = new SM2PrivateKeyStructure(
                    ecPrivateKey.getS(), bitString, null);

            return new JCESM2PrivateKey(
                    keyStructure);
        }
        return privateKey;
    }

}

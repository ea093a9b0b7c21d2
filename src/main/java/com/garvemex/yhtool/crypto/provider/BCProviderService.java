/*
 * Gives callers the Bouncy Castle JCE provider, plus helpers that turn key algorithm names and
 * signer IDs into what that provider accepts.
 */
package com.garvemex.yhtool.crypto.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.jcajce.spec.SM2ParameterSpec;

public class BCProviderService extends AbstractProviderService implements ProviderService {
    public Provider createProvider() {
        return new BouncyCastleProvider();
    }

    public AlgorithmParameterSpec createAlgorithmParameterSpec(String algorithm,
            byte[] idBytes) {
        // Only SM2 or EC, in any case, yields a spec carrying idBytes; any other name, null
        // included, gives null.
        if ("SM2".equalsIgnoreCase(algorithm) || "EC".equalsIgnoreCase(algorithm)) {
            return new SM2ParameterSpec(idBytes);
        }
        return null;
    }

    public String transferKeyAlgorithm(String keyAlgorithm) {
        // SM2 keys are requested under the EC name; any other name, null included, passes through
        // unchanged.
        if ("SM2".equalsIgnoreCase(keyAlgorithm)) {
            return "EC";
        }
        return keyAlgorithm;
    }


}

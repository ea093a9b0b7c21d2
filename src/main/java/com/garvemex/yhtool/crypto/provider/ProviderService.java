package com.garvemex.yhtool.crypto.provider;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A JCA provider and the names and parameters it wants for SM2.
 */
public interface ProviderService {

    /** The provider, made once by createProvider. */
    Provider getProvider();

    Provider createProvider();

    /** The SM2 signer ID parameter for algorithm, or null when the provider takes none. */
    AlgorithmParameterSpec createAlgorithmParameterSpec(String algorithm, byte[] idBytes);

    /** The provider's own name for a key algorithm. */
    String transferKeyAlgorithm(String keyAlgorithm);
}

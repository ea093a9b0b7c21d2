/*
 * Makes the provider on the first getProvider call and returns that instance thereafter;
 * synchronized, so two first callers cannot both create one.
 */
package com.garvemex.yhtool.crypto.provider;

import java.security.Provider;

/**
 * Keeps the one provider each service makes.
 */
public abstract class AbstractProviderService implements ProviderService {

    private Provider provider;

    public synchronized Provider getProvider() {
        if (provider == null) {
            provider = createProvider();
        }
        return provider;
    }
}

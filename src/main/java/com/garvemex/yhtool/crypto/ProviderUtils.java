/*
 * Keeps one shared, replaceable ProviderService behind static factories for KeyFactory,
 * MessageDigest, Signature and Cipher. Each call asks the current service for its provider and
 * builds a new JCA object from it. Checked GeneralSecurityException becomes IllegalStateException
 * with the cause kept.
 */
package com.garvemex.yhtool.crypto;

import com.garvemex.yhtool.crypto.provider.BCProviderService;
import com.garvemex.yhtool.crypto.provider.ProviderService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * JCA objects of the current provider service, BCProviderService unless changed. A name the
 * provider does not know throws IllegalStateException.
 */
public final class ProviderUtils {

    /**
     * Volatile, so a service set on one thread is seen by later calls on others; objects already
     * handed out keep the provider they were made with.
     */
    private static volatile ProviderService providerService = new BCProviderService();

    private ProviderUtils() {
    }

    public static ProviderService getProviderService() {
        return providerService;
    }

    /**
     * No null check; after setting null, every later factory call throws NullPointerException at
     * getProvider.
     */
    public static void setProviderService(ProviderService service) {
        providerService = service;
    }

    public static KeyFactory getKeyFactory(String algorithm) {
        try {
            // Only key factories translate the name through the service first; digest, signature
            // and cipher names go to the provider as given.
            return KeyFactory.getInstance(providerService.transferKeyAlgorithm(algorithm),
                    providerService.getProvider());
        } catch (GeneralSecurityException e) {
            // The cause is kept, so the original NoSuchAlgorithmException stays in the trace.
            throw new IllegalStateException(e);
        }
    }

    public static MessageDigest getMessageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm, providerService.getProvider());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Signature getSignature(String algorithm) {
        try {
            return Signature.getInstance(algorithm, providerService.getProvider());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Cipher getCipher(String transformation) {
        try {
            return Cipher.getInstance(transformation, providerService.getProvider());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

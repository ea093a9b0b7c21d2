package app.crypto.util;

/**
 * What the running platform provides.
 */
public final class Platform {

    private Platform() {
    }

    public static String lineSeparator() {
        return System.lineSeparator();
    }
}

package app.crypto.util.encoders;

import org.bouncycastle.util.encoders.Hex;

/**
 * Lowercase hex, two characters a byte, through Bouncy Castle's Hex.
 */
public final class HexCodec {

    private HexCodec() {
    }

    /** Hex of data as ASCII bytes. */
    public static byte[] encode(byte[] data) {
        return Hex.encode(data);
    }

    public static String encodeToString(byte[] data) {
        return Hex.toHexString(data);
    }

    /** Reads upper or lower case hex; a character that is not hex throws. */
    public static byte[] decode(String hex) {
        return Hex.decode(hex);
    }
}

package cn.melreza.iep.sdk;

/**
 * A failed call: the gateway's code and message, or -1 / -2 for what the client found itself.
 */
public class HsaException extends Exception {

    private final int code;

    public HsaException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

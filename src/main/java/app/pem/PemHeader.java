/*
 * Holds one key/value header line of a PEM object; equality compares both fields null-safely.
 */
package app.pem;

public class PemHeader {

    private String key;
    private String value;

    public PemHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PemHeader)) {
            return false;
        }
        PemHeader other = (PemHeader)o;
        return other == this ||
            (    java.util.Objects.equals(other.key, key)
              && java.util.Objects.equals(other.value, value));
    }

    @Override
    public int hashCode() {
        // Every header hashes to this constant, so equal headers hash equally but all share one
        // hash bucket.
        return 32;
    }

}

package app.pem;

public class PemHeader {

    private String key;
    private String value;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PemHeader)) {
            return false;
        }
        PemHeader other = (PemHeader)o;
        // this header's key and value are never set, so only an empty header matches
        return other == this ||
            (    other.key == null
              && other.value == null);
    }

    @Override
    public int hashCode() {
        return 32;
    }

}

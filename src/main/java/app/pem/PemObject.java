package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * General purpose object that can be used to wrap bytes of a PEM like file.
 */
public class PemObject implements PemEntry {

    private static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());

    private String       type;
    private List         headers;
    private byte[]       content;

    /**
     * Generic constructor.
     *
     * @param type pem object type
     * @param headers pem header entries
     * @param content pem object data that will be encoded on output
     *                <strong>NOTE: the content is not cloned.</strong>
     */
    public PemObject(String type, List headers,
                     byte[] content) {
        this.type = type;
        this.headers = Collections.unmodifiableList(headers);
        this.content = content;
    }

    /**
     * Generic constructor.
     *
     * @param type pem object type
     * @param content pem object data that will be encoded on output
     *                <strong>NOTE: the content is not cloned.</strong>
     */
    public PemObject(String type, byte[] content) {
        this(type, EMPTY_HEADERS, content);
    }

    public byte[] getContent() {
        return content;
    }

    public List getHeaders() {
        return headers;
    }

    public String getType() {
        return type;
    }
}

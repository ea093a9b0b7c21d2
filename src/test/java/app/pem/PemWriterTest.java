/*
 * Checks PemWriter's text layout, using the platform line separator. The layout is BEGIN line,
 * optional "key: value" headers and a blank line, Base64 body in lines of 64, then END line. Also
 * checks that PemHeader equality needs both key and value to match.
 */
package app.pem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class PemWriterTest {

    /**
     * Closing the writer in try-with-resources ensures all output reaches the StringWriter before
     * it is read.
     */
    private static String write(PemObject object) throws IOException {
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }

    @Test
    public void writesContentAsBase64LinesOf64() throws IOException {
        byte[] content = new byte[50];
        content[0] = (byte) 0xab;
        String nl = System.lineSeparator();
        // 50 bytes give 68 Base64 characters. The first 48 bytes fill one 64-char line: 0xab then
        // zeros encode as "qw" plus 62 'A'. The last 2 bytes give "AAA=".
        assertEquals("-----BEGIN TEST-----" + nl + "qw" + "A".repeat(62) + nl + "AAA=" + nl
                + "-----END TEST-----" + nl, write(new PemObject("TEST", content)));
    }

    @Test
    public void writesHeadersThenABlankLine() throws IOException {
        PemObject object = new PemObject("KEY", Arrays.asList(
                new PemHeader("Proc-Type", "4,ENCRYPTED"), new PemHeader("DEK-Info", "SM4")),
                new byte[] {1});
        String nl = System.lineSeparator();
        // After the headers comes an empty line, then the single byte 1 encoded as "AQ==".
        assertEquals("-----BEGIN KEY-----" + nl + "Proc-Type: 4,ENCRYPTED" + nl + "DEK-Info: SM4" + nl
                + nl + "AQ==" + nl + "-----END KEY-----" + nl, write(object));
    }

    @Test
    public void headersAreEqualByKeyAndValue() {
        assertEquals(new PemHeader("a", "1"), new PemHeader("a", "1"));
        assertNotEquals(new PemHeader("a", "1"), new PemHeader("a", "2"));
        assertNotEquals(new PemHeader("a", "1"), new PemHeader("b", "1"));
        // Comparing with a header whose key and value are null must return unequal rather than
        // throw.
        assertNotEquals(new PemHeader("a", "1"), new PemHeader(null, null));
    }
}

package app.pem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class PemWriterTest {

    private static String write(PemObject object) throws IOException {
        StringWriter out = new StringWriter();
        try (PemWriter writer = new PemWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }

    @Test
    public void writesContentAsHexLinesOf64() throws IOException {
        byte[] content = new byte[40];
        content[0] = (byte) 0xab;
        String nl = System.lineSeparator();
        String zeros = "00".repeat(31);
        assertEquals("-----BEGIN TEST-----" + nl + "ab" + zeros + nl + "0000000000000000" + nl
                + "-----END TEST-----" + nl, write(new PemObject("TEST", content)));
    }

    @Test
    public void writesHeadersThenABlankLine() throws IOException {
        PemObject object = new PemObject("KEY", Arrays.asList(
                new PemHeader("Proc-Type", "4,ENCRYPTED"), new PemHeader("DEK-Info", "SM4")),
                new byte[] {1});
        String nl = System.lineSeparator();
        assertEquals("-----BEGIN KEY-----" + nl + "Proc-Type: 4,ENCRYPTED" + nl + "DEK-Info: SM4" + nl
                + nl + "01" + nl + "-----END KEY-----" + nl, write(object));
    }

    @Test
    public void headersAreEqualByKeyAndValue() {
        assertEquals(new PemHeader("a", "1"), new PemHeader("a", "1"));
        assertNotEquals(new PemHeader("a", "1"), new PemHeader("a", "2"));
        assertNotEquals(new PemHeader("a", "1"), new PemHeader("b", "1"));
        assertNotEquals(new PemHeader("a", "1"), new PemHeader(null, null));
    }
}

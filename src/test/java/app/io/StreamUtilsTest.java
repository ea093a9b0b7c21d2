/*
 * Checks StreamUtils.readAll and readFully against a stream that returns at most three bytes per
 * read. It also checks that TeeOutputStream copies every kind of write to both streams.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class StreamUtilsTest {

    /** Hands out at most three bytes a read, as a slow socket does. */
    private static InputStream trickle(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 3 forces many short reads: 10000 bytes need 3334 reads, so the
                // code must keep looping.
                return super.read(b, off, Math.min(3, len));
            }
        };
    }

    @Test
    public void readAllAndReadFullyGatherShortReads() throws IOException {
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        // A different last byte shows that the final short read is not dropped.
        data[9999] = 9;
        assertArrayEquals(data, StreamUtils.readAll(trickle(data)));

        byte[] buf = new byte[12];
        // The buffer offers 11 bytes from offset 1 but the stream holds 10, so the expected return
        // is the 10 bytes read before end of stream.
        assertEquals(10, StreamUtils.readFully(trickle("0123456789".getBytes()), buf, 1, 11));
        assertEquals("0123456789", new String(buf, 1, 10));
    }

    @Test
    public void teeWritesBothStreams() throws IOException {
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (TeeOutputStream tee = new TeeOutputStream(a, b)) {
            tee.write('x');
            tee.write("yz".getBytes());
            // Writing offset 1, length 2 of "0123" adds "12", giving "xyz12".
            tee.write("0123".getBytes(), 1, 2);
        }
        // Try-with-resources closes the tee first, so both buffers hold their final content.
        assertEquals("xyz12", a.toString());
        assertEquals("xyz12", b.toString());
    }
}

package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /** Gets all bytes from a stream. */
    public static byte[] readAll(InputStream ins) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (true) {
            int n = ins.read(buf, 0, 4096);
            if (n < 0) break;
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads up to len bytes into buf at off.  Returns the number of bytes successfully read. */
    public static int readFully(InputStream ins, byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = ins.read(buf, off + n, len - n);
            if (c < 0) {
                break;
            }
            n += c;
        }
        return n;
    }

}

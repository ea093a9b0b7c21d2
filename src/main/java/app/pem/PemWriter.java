/*
 * Writes a PEM object as text: a BEGIN line with the type, optional "key: value" header lines
 * followed by a blank line, the Base64 content in lines of at most 64 characters, then an END
 * line. Nothing is flushed here.
 */
package app.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Base64;
import java.util.Iterator;

public class PemWriter extends BufferedWriter {

    /**
     * Base constructor.
     */
    public PemWriter(Writer out) {
        super(out);
    }

    /**
     * One output line of Base64 characters, reused for each line; its length of 64 sets the line
     * width.
     */
    private char[] buffer = new char[64];

    /**
     * Write the generated data in the Pem encoding to the underlying writer.
     *
     * @param o   the pem object describing an entry in Pem format.
     * @throws IOException on failure.
     */
    public void writeObject(PemEntry o)
        throws IOException
    {
        // Only PemObject entries are handled; any other PemEntry fails this cast.
        PemObject obj = (PemObject)o;

        this.write("-----BEGIN " + obj.getType() + "-----");
            this.newLine();

        if (!obj.getHeaders().isEmpty())
        {
            for (Iterator it = obj.getHeaders().iterator(); it.hasNext();)
            {
                PemHeader hdr = (PemHeader)it.next();
                if (hdr == null)
                {
                    throw new NullPointerException();
                }

                this.write(hdr.getKey());
                this.write(": ");
                this.write(hdr.getValue());
                this.newLine();
            }


            this.newLine();
        }

        byte[] bytes = Base64.getEncoder().encode(obj.getContent());
        // Each pass writes one line: 100 content bytes give 136 Base64 characters, written as
        // lines of 64, 64 and 8. Empty content writes no lines between BEGIN and END.
        for (int i = 0; i < bytes.length; i += buffer.length)
        {

            int index = 0;
            while (index != buffer.length && i + index < bytes.length)
            {
                buffer[index] = (char)bytes[i + index];
                index++;
            }


            this.write(buffer,0, index);
            this.newLine();

        }


        this.write("-----END " + obj.getType() + "-----");
        this.newLine();

    }
}

// Stand-in for the I/O helpers of the maker's I/O library.
package com.fenvetro.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes strings of any length (and null) as a length and UTF-8 bytes.
 */
public class IOUtil {
    private IOUtil() {}

    public static void writeUTFString(DataOutput out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readUTFString(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

// Stand-in for the growing byte array output of the maker's I/O library.
package com.fenvetro.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Data output that collects the written bytes in a growing array.
 */
public class ByteArrayOutput extends DataOutputStream {
    public ByteArrayOutput() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}

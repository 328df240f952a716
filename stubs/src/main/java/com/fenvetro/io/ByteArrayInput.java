// Stand-in for the byte array input of the maker's I/O library.
package com.fenvetro.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Data input that reads a window of a byte array.
 */
public class ByteArrayInput extends DataInputStream {
    public ByteArrayInput(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public ByteArrayInput(byte[] buffer, int offset, int length) {
        super(new ByteArrayInputStream(buffer, offset, length));
    }
}

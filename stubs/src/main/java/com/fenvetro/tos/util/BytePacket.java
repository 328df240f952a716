// Stand-in for the trading platform's byte packet: a window of a byte array.
package com.fenvetro.tos.util;

import java.io.Serializable;

/**
 * Bytes carried as an array with an offset and a length.
 */
public class BytePacket implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] buffer = new byte[0];
    private int offset;
    private int length;

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

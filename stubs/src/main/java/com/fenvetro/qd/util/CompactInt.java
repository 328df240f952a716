// Stand-in for the QD compact int encoding of the market-data platform.
package com.fenvetro.qd.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes ints in 1 to 5 bytes: zig-zag, then 7 bits per byte with the high bit set on all but the
 * last byte.
 */
public class CompactInt {
    private CompactInt() {
    }

    public static void writeInt(DataOutput out, int value) throws IOException {
        int v = (value << 1) ^ (value >> 31);
        while ((v & ~0x7f) != 0) {
            out.writeByte((v & 0x7f) | 0x80);
            v >>>= 7;
        }
        out.writeByte(v);
    }

    public static int readInt(DataInput in) throws IOException {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.readUnsignedByte();
            v |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return (v >>> 1) ^ -(v & 1);
    }
}

/*
 * Builds deterministic 32-hex-digit news codes from a name-based UUID and converts them to and
 * from 16-byte arrays. The string and byte forms share the same big-endian layout.
 */
package com.fenvetro.tos.chartdata;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NewsCodeUtil {
    private NewsCodeUtil() {
    }

    public static String getUuidFor(String sourcePrefix, String originalNewsCode) {
        String joined = sourcePrefix + originalNewsCode;
        // nameUUIDFromBytes gives an MD5-based UUID of the UTF-8 bytes; removing the dashes leaves
        // 32 lowercase hex digits.
        return java.util.UUID.nameUUIDFromBytes(joined.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public static byte[] toBytes(String uuid) {
        if (uuid.length() != 32)
            throw new IllegalArgumentException("bad string");

        // Each half of 16 hex digits is parsed unsigned, so leading digits 8-f do not overflow.
        // Non-hex input throws NumberFormatException.
        long first = Long.parseUnsignedLong(uuid.substring(0, 16), 16);
        long second = Long.parseUnsignedLong(uuid.substring(16, 32), 16);
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        // ByteBuffer defaults to big-endian, so the bytes keep the hex digits' order.
        buf.putLong(first).putLong(second);
        return buf.array();
    }

    /**
     * Reads exactly 16 bytes; a shorter array throws BufferUnderflowException, and extra bytes are
     * ignored. The output is always lowercase, even if the input to toBytes was uppercase.
     */
    public static String fromBytes(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        long first = buf.getLong();
        long second = buf.getLong();
        return new UUID(first, second).toString().replace("-", "");
    }

    public static String getUuidFor(NewsSource source, String originalNewsCode) {
        String sourcePrefix = source.name();
        return getUuidFor(sourcePrefix, originalNewsCode);
    }
}

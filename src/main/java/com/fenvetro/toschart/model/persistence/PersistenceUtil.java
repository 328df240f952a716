/*
 * Reads the version header of an encoded chart string, such as "@v12@", and chooses between the
 * compact and the XML decoder from it. simpleDecodeObject turns the string into a UTF-8 byte
 * stream and peeks at its first bytes through isSupportCompactChart and getVersionInConfig. Both
 * use mark/reset, so they leave the stream where it was and need a stream that supports mark,
 * which string2stream's ByteArrayInputStream does. For compact input, skipCompactHeader then
 * consumes exactly the prefix length before the payload is decoded. The remaining helpers build a
 * prefix or its bytes from a version string.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.logging.Logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class PersistenceUtil {
        private static final Logging log = Logging.getLogging(PersistenceUtil.class);

    /**
     * Version prefix with the max possible version; its length bounds the header read.
     */
    @NonNls
    public static final String MAX_CHART_PREFIX = "@v9999@";
    public static final Pattern VERSION_IN_CONFIG = Pattern.compile("@v(\\d+)@");

    private PersistenceUtil() {
    }

    public static Object simpleDecodeObject(String encodedObject) {
        InputStream in = PersistenceUtil.string2stream(encodedObject);
        boolean compact = PersistenceUtil.isSupportCompactChart(in);
        ChartPersistence persistence = compact ?
                new SimpleCompactChartPersistence() : new SimpleXmlChartPersistence();
        // skip version header
        if (compact) {
            // The order matters: getVersionInConfig resets the stream after peeking, so the header
            // is still unread here. For "@v12@..." the prefix rebuilt is "@v12@", which is 5
            // bytes, so 5 bytes are skipped and decoding starts right after the header.
            PersistenceUtil.skipCompactHeader(in, createVersionPrefix(PersistenceUtil.getVersionInConfig(in)).length());
        }
        return persistence.decodeObject(in);
    }

    public static boolean isSupportCompactChart(InputStream in) {
        if (!in.markSupported()) {
            return false;
        } else {
            // read header and reset stream to initial position
            int maxVersionLength = MAX_CHART_PREFIX.length();
            // The read limit is one more than the bytes read below, so the mark stays valid for
            // the reset in finally.
            in.mark(maxVersionLength + 1);
            boolean find;
            try {
                byte [] currentHeader = new byte[maxVersionLength];
                in.read(currentHeader, 0, maxVersionLength);
                // A shorter read leaves the trailing array bytes zero, and those zero bytes become
                // part of the decoded text.
                String header = new String(currentHeader, "UTF-8");
                Matcher matcher = VERSION_IN_CONFIG.matcher(header);
                find = matcher.find();
            } catch (Exception e) {
                find = false;
            } finally {
                try {
                    in.reset();
                } catch (IOException e) {
                    log.error("Cannot reset input stream to initial position!", e);
                }
            }
            return find;
        }
    }

    public static String getVersionInConfig(InputStream in) {
        if (!in.markSupported()) {
            throw new IllegalArgumentException("Mark should be supported");
        } else {
            // read header and reset stream to initial position
            int maxVersionLength = PersistenceUtil.MAX_CHART_PREFIX.length();
            in.mark(maxVersionLength + 1);
            try {
                byte [] currentHeader = new byte[maxVersionLength];
                in.read(currentHeader, 0, maxVersionLength);
                String header = new String(currentHeader, "UTF-8");
                Matcher matcher = PersistenceUtil.VERSION_IN_CONFIG.matcher(header);
                boolean versionFound = matcher.find();
                if (!versionFound) {
                    throw new CoderException("Object can not be decoded - incompatible format!");
                }
                return matcher.group(1);
            } catch (UnsupportedEncodingException e) {
                throw new CoderException("Object can not be decoded - incompatible format!");
            } catch (IOException e) {
                throw new CoderException("Error while trying to read header!", e);
            } finally {
                try {
                    in.reset();
                } catch (IOException ignored)//NOPMD
                {
                }
            }
        }
    }

    /**
     * Consumes bytes without mark or reset, so the stream stays advanced past the header. Read
     * failures become CoderException.
     */
    public static void skipCompactHeader(InputStream in, int length) {
        byte [] currentHeader = new byte[length];
        try {
            in.read(currentHeader, 0, length);
        } catch (Exception e) {
            throw new CoderException("Error while trying to read header!", e);
        }
    }

    /**
     * Encodes as UTF-8 and falls back to the platform default charset only if UTF-8 is reported
     * unsupported.
     */
    public static ByteArrayInputStream string2stream(String encodedObject) {
        byte [] bytes;
        try {
            bytes = encodedObject.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = encodedObject.getBytes();
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Returns the UTF-8 bytes of the given text, or null if UTF-8 is reported unsupported.
     */
    public static byte [] getCompactChartHeader(String chartVersion) {
        try {
            return chartVersion.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @NonNls
    public static String createVersionPrefix(String version) {
        // Builds the form that VERSION_IN_CONFIG parses: "12" becomes "@v12@".
        return "@v" + version + "@";
    }
}

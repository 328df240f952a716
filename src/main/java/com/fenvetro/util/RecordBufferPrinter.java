/*
 * Prints the records of a RecordBuffer as aligned text columns to a given PrintStream, or to this
 * class's logger at info level when the stream is null. print saves the buffer position, rewinds,
 * and prints a header built from the first record and its mode. It then prints one body row per
 * record and restores the saved position. The printToString variants send the same lines into an
 * in-memory stream and decode it as UTF-8. Header and body list columns in the same order: record
 * name, symbol, int fields without the void-tail suffix, object fields, and flags when the mode
 * has event flags.
 */
package com.fenvetro.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.NonNls;

/**
 * Prints records from {@link RecordBuffer} to system out or logging.
 * It can be used to debug content of {@code RecordBuffer} with properly formatted
 * output.
 */
@NonNls
public class RecordBufferPrinter {

    /**
     * Int fields whose names end with this suffix are skipped in both the header and the body, so
     * the two stay column-aligned.
     */
    private static final String VOID_TAIL_SUFFIX = ".VoidTail";

    private static final Logging log = Logging.getLogging(RecordBufferPrinter.class);

    private RecordBufferPrinter() {} // private constructor to prevent creating any instance of this class

    public static void print(RecordBuffer buf) {
        print(buf, null);
    }

    /**
     * The header is derived from the first record only, and an empty buffer prints nothing at all,
     * not even a header.
     */
    public static void print(RecordBuffer buf, PrintStream out) {
        // The position is saved before rewinding so that the buffer is left where the caller had
        // it, even though every record from the start is read.
        long position = buf.getPosition();
        buf.rewind();
        RecordCursor cur;
        boolean isHeaderShown = false;
        while ((cur = buf.next()) != null) {
            DataRecord record = cur.getRecord();
            // A fresh builder is used for each record because printHeader appends without
            // clearing; printBody resets the length itself before writing the row.
            StringBuilder sb = new StringBuilder();
            if (!isHeaderShown) {
                printHeader(sb, record, cur.getMode(), out);
                isHeaderShown = true;
            }
            printBody(sb, record, cur, out);
        }
        buf.setPosition(position);
    }

    /**
     * A non-null stream is always passed, so output is captured here and never goes to the logger.
     */
    public static String printToString(RecordBuffer buf) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(byteOut);
        print(buf, out);
        try {
            // UTF-8 is supported on every Java platform, so the default-charset fallback below is
            // only a formality.
            return byteOut.toString("UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return byteOut.toString();
    }

    /**
     * This is the same buffer walk as print, with the position saved and restored, but it emits
     * body rows only.
     */
    public static String printToStringWithoutHeader(RecordBuffer buf) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(byteOut);

        long position = buf.getPosition();
        buf.rewind();
        RecordCursor cur;
        while ((cur = buf.next()) != null) {
            DataRecord record = cur.getRecord();
            StringBuilder sb = new StringBuilder();
            printBody(sb, record, cur, out);
        }
        buf.setPosition(position);

        try {
            return byteOut.toString("UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return byteOut.toString();
    }

    /**
     * Formats just the cursor's current record as a header line plus one row; no buffer is moved.
     */
    public static String printToString(RecordCursor cur) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(byteOut);
        DataRecord record = cur.getRecord();
        StringBuilder sb = new StringBuilder();

        printHeader(sb, record, cur.getMode(), out);
        printBody(sb, record, cur, out);

        try {
            return byteOut.toString("UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return byteOut.toString();
    }

    private static void printBody(StringBuilder sb, DataRecord record, RecordCursor cur, PrintStream out) {
        sb.setLength(0);
        sb.append(record.getName());
        // The symbol is rebuilt from the cursor's cipher and symbol string through the default
        // scheme's codec.
        appendFld(sb, getSymbol(cur));
        for (int i = 0; i < record.getIntFieldCount(); i++) {
            String fieldName = record.getIntField(i).getName();
            if (!fieldName.endsWith(VOID_TAIL_SUFFIX)) {
                appendFld(sb, record.getIntField(i).getString(cur));
            }
        }
        for (int i = 0; i < record.getObjFieldCount(); i++) {
            // Each object value is rendered by its own field's toString, using the cursor's object
            // at the same index.
            appendFld(sb, record.getObjField(i).toString(cur.getObj(i)));
        }
        if (cur.getMode().hasEventFlags()) {
            appendFld(sb, EventFlag.formatEventFlags(cur.getEventFlags()));
        }
        println(sb.toString(), out);
    }

    /**
     * The builder is not cleared here, so callers must pass an empty one.
     */
    private static void printHeader(StringBuilder sb, DataRecord record, RecordMode mode, PrintStream out) {
        sb.append(record.getName());
        appendFld(sb, "Symbol");
        for (int i = 0; i < record.getIntFieldCount(); i++) {
            String fieldName = record.getIntField(i).getName();
            if (!fieldName.endsWith(VOID_TAIL_SUFFIX)) {
                appendFld(sb, shorten(record, fieldName));
            }
        }
        for (int i = 0; i < record.getObjFieldCount(); i++) {
            appendFld(sb, shorten(record, record.getObjField(i).getName()));
        }
        if (mode.hasEventFlags()) {
            appendFld(sb, "Flags");
        }
        println(sb.toString(), out);
    }

    private static void println(String str, PrintStream out) {
        if (out != null) {
            out.println(str);
        } else {
            log.info(str);
        }
    }

    /**
     * Pads each column to at least 10 characters after a separating space. For example, with
     * "Quote" in sb, the space makes the length 6, so t is 16. Appending "AAPL" reaches 10, and
     * six spaces bring it to 16. Longer values are not cut and push later columns right.
     */
    private static void appendFld(StringBuilder sb, String s) {
        sb.append(' ');
        int t = sb.length() + 10;
        sb.append(s);
        while (sb.length() < t) {
            sb.append(' ');
        }
    }

    /**
     * Drops the record-name prefix from a field name. For example, with record "Trade",
     * "Trade.Price" becomes "Price", while "TradeX" and "Trade." (length not greater than 6) stay
     * unchanged.
     */
    private static String shorten(DataRecord record, String name) {
        String rn = record.getName();
        int rnlen = rn.length();
        if (name.length() > rnlen + 1 && name.startsWith(rn) && name.charAt(rnlen) == '.') {
            return name.substring(rnlen + 1);
        }
        return name;
    }

    private static String getSymbol(RecordCursor cur) {
        return QDFactory.getDefaultScheme().getCodec().decode(cur.getCipher(), cur.getSymbol());
    }

}

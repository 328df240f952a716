package com.fenvetro.toschart.aggregate;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.AbstractRecordProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.qtp.InputStreamParser;
import com.fenvetro.qd.qtp.MessageConsumerAdapter;
import com.fenvetro.qd.qtp.MessageType;
import com.fenvetro.qd.qtp.OutputStreamComposer;
import com.fenvetro.qd.qtp.ProtocolOption;
import com.fenvetro.qd.qtp.RawDataConsumer;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.RecordBufferPrinter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Holds at most one record in a cursor it owns, and also exposes that record as RecordData.
 */
public final class SingleRecordBuffer<T extends BaseCandleRecord> extends AbstractRecordProvider implements RecordData, Serializable {
    private static final long serialVersionUID = -1408178173576085550L;

    private transient T dr;
    private transient RecordCursor cur;
    /**
     * Written by hand in writeObject together with the cursor; dr and cur are rebuilt in
     * readObject.
     */
    private boolean empty;

    /**
     * Creates record buffer for records with same structure as provided as a template record and symbol.
     * Created buffer is empty.
     * @param dr template record
     * @param symbol the decoded symbol
     * @param <T> type of DataRecord
     * @return buffer for records with same structure as provided as a template
     */
    public static <T extends BaseCandleRecord> SingleRecordBuffer<T> create(T dr, String symbol) {
        return new SingleRecordBuffer<>(dr, symbol);
    }
    /**
     * Creates record buffer for records with same structure as provided as a template record.
     * Created buffer is empty. Cursor is allocated without symbol.
     * @param dr template record
     */
    public SingleRecordBuffer(T dr) {
        this(dr, null);
    }
    /**
     * Creates record buffer for records with same structure as provided as a template record and symbol.
     * Created buffer is empty. Cursor is allocated with the symbol.
     * @param dr template record
     * @param symbol the decoded symbol
     */
    public SingleRecordBuffer(T dr, String symbol) {
        this.dr = dr;
        this.cur = QDTool.allocateCursor(dr, symbol);
        empty = true;
    }

    public boolean isEmpty() {return empty;}
    private void checkEmpty() {
        if (empty)
            throw new IllegalStateException("is empty");
    }

    @Override
    public RecordMode getMode() {return cur.getMode();}

    @Override
    public boolean retrieve(RecordSink sink) {
        checkEmpty();
        sink.append(cur);
        // Returns false because a single record leaves nothing more to retrieve; throws when
        // empty.
        return false;
    }

    public long getUID() {
        checkEmpty();
        // Raw time goes to the high 32 bits and raw sequence is added below it; time 5, sequence 7
        // gives 21474836487.
        return ((long)dr.getRawTime(cur) << 32) + dr.getRawSequence(cur);
    }

    /**
     * Clears the data but keeps the cursor and record, so the structure is kept for reuse.
     */
    public void reset() {
        empty = true;
        cur.clearData();
    }

    /**
     * Process data provided via cursor.
     * @param cursor the record cursor to peek data from.
     */
    public void processData(RecordCursor cursor) {
        // A new cursor is allocated only when the structure differs; otherwise the existing one is
        // reused.
        if (!QDTool.isSameCursorStructure(cur, cursor))
            cur = RecordCursor.allocate(cursor);
        else
            cur.copyFrom(cursor);
        // Keeps dr in step with the cursor's record after reallocation; the cast is unchecked.
        dr = (T) cur.getRecord(); // verify dr is still correct
        empty = false;
    }

    /**
     * Returns the decoded symbol of the internal cursor.
     * @return decoded symbol
     */
    public String getSymbol() {
        return cur.getDecodedSymbol();
    }

    public T getRecord() {
        return dr;
    }

    @NotNull
    public RecordCursor getCursor() {
        return cur;
    }

    /**
     * Unlike getUID, these getters do not check emptiness and read whatever the cursor holds.
     */
    @Override
    public long getTime() {
        return dr.getTime(cur);
    }

    @Override
    public int getSequence() {
        return dr.getSequence(cur);
    }

    @Override
    public double getPrice() {
        return dr.getClose(cur);
    }

    /**
     * Needed when data is written through getCursor() rather than processData, which otherwise
     * leaves the buffer marked empty.
     */
    public void markAsNonEmpty() {
        empty = false;
    }

    @Override
    public String toString() {
        String s = "{empty= " + empty + ", record=" + dr + "}";
        if (!empty) {
            s += "\ncursor data: " + RecordBufferPrinter.printToString(cur);
        }
        return s;
    }

    /**
     * Writes the empty flag, then the cursor as one RAW_DATA message, even when empty; readObject
     * relies on this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(empty);
        OutputStreamComposer osc = new OutputStreamComposer(ThinkorswimDataScheme.getInstance());
        osc.setOptSet(ProtocolOption.SUPPORTED_SET);
        osc.init(out, null);
        osc.setMessageType(MessageType.RAW_DATA);
        osc.append(cur);
        osc.flush();
    }

    /**
     * Reads in writeObject's order; the record is taken from the parsed cursor rather than from a
     * serialized field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        empty = in.readBoolean();
        InputStreamParser ip = new InputStreamParser(ThinkorswimDataScheme.getInstance());
        ip.init(in);
        RecordCursorConsumer mc = new RecordCursorConsumer();
        ip.parse(mc);
        cur = mc.getCursor();
        dr = (T) cur.getRecord();
    }

    private static class RecordCursorConsumer extends MessageConsumerAdapter implements RawDataConsumer {
        private RecordCursor cursor;

        @Override
        public void processData(DataIterator iterator, MessageType message) {
            // The stream must hold exactly one cursor, so a second data message is rejected.
            if (cursor != null) {
                throw new IllegalStateException("Expected only one cursor");
            }
            // A RecordSource supplies a cursor directly and its mode is kept; other iterators are
            // copied without a mode.
            if (iterator instanceof RecordSource) {
                RecordCursor current = ((RecordSource) iterator).current();
                cursor = RecordCursor.allocate(current.getRecord(), current.getCipher(), current.getSymbol(), current.getMode());
                cursor.copyFrom(current);
            } else {
                DataRecord rec = iterator.nextRecord();
                // An empty data message leaves no record to rebuild the cursor from.
                if (rec == null) throw new IllegalStateException("No data to process");
                int cipher = iterator.getCipher();
                String symbol = iterator.getSymbol();
                cursor = RecordCursor.allocate(rec, cipher, symbol);
                cursor.copyFrom(iterator);
            }
        }

        public RecordCursor getCursor() {
            return cursor;
        }
    }
}

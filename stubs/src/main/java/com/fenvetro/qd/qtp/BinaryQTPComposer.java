// Stand-in for the QD binary protocol composer of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes records as bytes. A message is: type, record count, then per record its name, cipher,
 * symbol, event flags, int fields and object fields (Java-serialized). {@link BinaryQTPParser}
 * reads it back.
 */
public class BinaryQTPComposer {
    private final DataScheme scheme;
    private DataOutputStream output;

    public BinaryQTPComposer(DataScheme scheme, boolean describeRecords) {
        this.scheme = scheme;
    }

    public void setOutput(OutputStream output) {
        this.output = output instanceof DataOutputStream ? (DataOutputStream) output : new DataOutputStream(output);
    }

    /**
     * Whether more records may be written now.
     */
    public boolean hasCapacity() {
        return true;
    }

    /**
     * Writes the records of the source as one message while there is capacity.
     *
     * @return true if records remain in the source
     */
    public boolean visitData(RecordSource source, MessageType message) {
        List<RecordCursor> cursors = new ArrayList<>();
        while (source.hasNext() && hasCapacity()) {
            cursors.add(source.next());
        }
        writeMessage(output, message, cursors);
        return source.hasNext();
    }

    static void writeMessage(DataOutputStream out, MessageType message, List<RecordCursor> cursors) {
        try {
            out.writeByte(message.ordinal());
            out.writeInt(cursors.size());
            for (RecordCursor cursor : cursors) {
                out.writeUTF(cursor.getRecord().getName());
                out.writeInt(cursor.getCipher());
                IOUtil.writeUTFString(out, cursor.getSymbol());
                out.writeInt(cursor.getEventFlags());
                int intCount = cursor.getRecord().getIntFieldCount();
                for (int i = 0; i < intCount; i++) {
                    out.writeInt(cursor.getInt(i));
                }
                int objCount = cursor.getRecord().getObjFieldCount();
                for (int i = 0; i < objCount; i++) {
                    writeObject(out, cursor.getObj(i));
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeObject(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(value);
        }
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }
}

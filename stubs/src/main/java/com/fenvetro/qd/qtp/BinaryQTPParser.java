// Stand-in for the QD binary protocol parser of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;

/**
 * Reads the messages written by {@link BinaryQTPComposer} and hands each one, as a record buffer,
 * to a consumer.
 */
public class BinaryQTPParser {
    private final DataScheme scheme;
    private DataInputStream input;

    public BinaryQTPParser(DataScheme scheme) {
        this.scheme = scheme;
    }

    public void setInput(InputStream input) {
        this.input = input instanceof DataInputStream ? (DataInputStream) input : new DataInputStream(input);
    }

    /**
     * Parses all messages up to the end of the input.
     */
    public void parse(MessageConsumerAdapter consumer) {
        parse(scheme, input, consumer);
    }

    /**
     * The bytes read here follow this stub's own layout, with object fields in Java serialization,
     * not the platform's binary wire protocol, so only the stub composer can produce input that
     * this parser accepts.
     */
    static void parse(DataScheme scheme, DataInputStream in, MessageConsumerAdapter consumer) {
        try {
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                MessageType message = MessageType.values()[type];
                RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
                int count = in.readInt();
                for (int n = 0; n < count; n++) {
                    String name = in.readUTF();
                    DataRecord record = scheme.findRecordByName(name);
                    if (record == null) {
                        throw new IOException("Unknown record " + name);
                    }
                    int cipher = in.readInt();
                    String symbol = IOUtil.readUTFString(in);
                    RecordCursor cursor = buffer.add(record, cipher, symbol);
                    cursor.setEventFlags(in.readInt());
                    for (int i = 0; i < record.getIntFieldCount(); i++) {
                        cursor.setInt(i, in.readInt());
                    }
                    for (int i = 0; i < record.getObjFieldCount(); i++) {
                        cursor.setObj(i, readObject(in));
                    }
                }
                consumer.deliver(buffer, message);
            }
        } catch (EOFException e) {
            // end of input
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object readObject(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}

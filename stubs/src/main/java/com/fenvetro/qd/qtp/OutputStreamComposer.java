// Stand-in for the QD output stream composer of the market-data platform.
package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.stats.QDStats;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes appended records to an output stream as messages of the set type, in the format of
 * {@link BinaryQTPComposer}.
 */
public class OutputStreamComposer {
    private final DataScheme scheme;
    private final List<RecordCursor> pending = new ArrayList<>();
    private DataOutputStream output;
    private MessageType messageType = MessageType.RAW_DATA;

    public OutputStreamComposer(DataScheme scheme) {
        this.scheme = scheme;
    }

    public void setOptSet(Set<ProtocolOption> optSet) {
    }

    public void init(OutputStream output, QDStats stats) {
        this.output = new DataOutputStream(output);
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void append(RecordCursor cursor) {
        pending.add(cursor);
    }

    /**
     * Writes the appended records as one message.
     */
    public void flush() {
        BinaryQTPComposer.writeMessage(output, messageType, pending);
        pending.clear();
    }
}

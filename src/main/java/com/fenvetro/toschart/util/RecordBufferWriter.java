/*
 * Collects every data message that a QTP parser delivers into one caller-supplied RecordBuffer,
 * which QDTool.parseBytePacket reads back through getBuffer once parsing ends.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.qtp.MessageConsumerAdapter;
import com.fenvetro.qd.qtp.MessageType;

public class RecordBufferWriter extends MessageConsumerAdapter {

    private final RecordBuffer buffer;

    public RecordBufferWriter(RecordBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    protected void processData(DataIterator iterator, MessageType message) {
        // The message type is ignored, so data of every kind lands in the same buffer, in arrival
        // order.
        getBuffer().processData(iterator);
    }

    public RecordBuffer getBuffer() {
        return buffer;
    }
}

/*
 * Collects the events of one symbol and one record into a flagged buffer, in time order, and then
 * marks that buffer as a complete snapshot. Each append call checks an event against the expected
 * record, symbol and order and copies it in. finishSnapshot must be called last: it sets the begin
 * and end flags on the outer events, and where the data does not reach the since-time it adds a
 * removal event stamped at that time.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.AbstractRecordSink;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.util.TimeSequenceUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a snapshot of a single symbol and record into a flagged {@link RecordBuffer}, setting the
 * snapshot event flags and adding a removed placeholder event at the since-time when needed.
 */
public class SnapshotMakerSink extends AbstractRecordSink {

    private final String symbol;
    /**
     * Encoded form of the symbol, used only when the sink creates a placeholder event itself.
     */
    private final int cipher;
    private final DataRecord record;
    private final long sinceTimeMillis;

    private final boolean descendingOrder;

    /**
     * Buffer position before any event was added; in ascending mode finishSnapshot reopens the
     * event stored here to give it the end flag.
     */
    private final long startPosition;
    private final RecordBuffer output;

    private long lastTimeMillis;
    /**
     * Stays null until the first append, which lets finishSnapshot tell an empty snapshot apart.
     */
    private RecordCursor lastCursor;

    public SnapshotMakerSink(@NotNull String symbol, @NotNull DataRecord record,
            long sinceMillis, boolean descendingOrder)
    {
        this.record = Objects.requireNonNull(record);
        this.symbol = Objects.requireNonNull(symbol);
        this.cipher = QDTool.getDefaultCodec().encode(symbol);
        this.descendingOrder = descendingOrder;
        // Starting at the extreme value lets the first event pass the order check in append
        // whatever its time.
        this.lastTimeMillis = descendingOrder ? Long.MAX_VALUE : Long.MIN_VALUE;
        this.sinceTimeMillis = sinceMillis;

        this.output = RecordBuffer.getInstance(RecordMode.FLAGGED_DATA);
        this.startPosition = this.output.getPosition();
    }

    public static SnapshotMakerSink ascending(@NotNull String symbol,
            @NotNull DataRecord record, long sinceTimeMillis)
    {
        return new SnapshotMakerSink(symbol, record, sinceTimeMillis, false);
    }

    public static SnapshotMakerSink descending(@NotNull String symbol,
            @NotNull DataRecord record, long sinceTimeMillis)
    {
        return new SnapshotMakerSink(symbol, record, sinceTimeMillis, true);
    }

    @Override
    public void append(RecordCursor cursor) {
        // Records are compared by reference, so the cursor must carry the very same record
        // instance given to the constructor.
        if (cursor.getRecord() != record) {
            throw new IllegalArgumentException("illegal record in cursor: " + cursor.getRecord());
        }
        if (!symbol.equals(cursor.getDecodedSymbol())) {
            throw new IllegalArgumentException("illegal symbol in cursor: "
                    + cursor.getDecodedSymbol());
        }
        // The time sequence is cut to whole seconds before scaling, so 12.750 s becomes 12000 ms
        // and events within one second compare equal.
        final long cursorTimeMillis = TimeSequenceUtil.getTimeSecondsFromTimeSequence(
                cursor.getTime()) * 1000L;
        // Equal times pass in both modes; only a step against the order, such as 5000 after 3000
        // in descending mode, is rejected.
        if (descendingOrder && cursorTimeMillis > lastTimeMillis
                || !descendingOrder && cursorTimeMillis < lastTimeMillis)
        {
            throw new IllegalArgumentException("cursor time doesn't match ordering of this sink");
        }
        final int eventFlags = cursor.getEventFlags();

        if (lastCursor == null) { // add fake cursor in case no valid cursors can be added
            if (descendingOrder) { // finishSnapshot will take care of it
                // In descending mode last cursor need to have corresponding event flags
                // so addFakeCursor is not suited. Should also set SNAPSHOT_BEGIN flag in this case.
                lastCursor = output.add(cursor);
                // Descending mode starts with the newest event, which takes the begin flag here;
                // whether a placeholder is needed is decided later in finishSnapshot, from the
                // last event.
                lastCursor.setEventFlags(eventFlags | EventFlag.SNAPSHOT_BEGIN.flag());
            } else {
                // In ascending mode the first event is the oldest, so a removal placeholder at the
                // since-time goes in front of it when the helper rejects it as a snapshot end.
                if (!QDTool.isCursorValidForSnapshotEnd(cursor, sinceTimeMillis)) {
                    addFakeCursor();
                }
                lastCursor = output.add(cursor);
            }
        } else {
            lastCursor = output.add(cursor);
        }
        // Updated after every add, so the next call checks its order against this event.
        lastTimeMillis = TimeSequenceUtil.getTimeSecondsFromTimeSequence(lastCursor.getTime()) * 1000L;
    }

    @NotNull
    private RecordCursor addFakeCursor() {
        RecordCursor fake = output.add(record, cipher, symbol);
        // setEventFlags replaces all flags, so the placeholder starts with REMOVE_EVENT alone and
        // callers add snapshot flags afterwards.
        fake.setEventFlags(EventFlag.REMOVE_EVENT.flag());
        fake.setTime(TimeSequenceUtil.getTimeSequenceFromTimeMillis(sinceTimeMillis));
        return fake;
    }

    public RecordBuffer finishSnapshot(boolean hasMoreData) {
        final int endFlag = hasMoreData ? EventFlag.SNAPSHOT_END.flag() : EventFlag.SNAPSHOT_SNIP.flag();
        // With no events, a single placeholder carries removal, begin and end flags together and
        // stands for an empty snapshot.
        if (lastCursor == null) {
            RecordCursor fakeCursor = addFakeCursor();
            fakeCursor.setEventFlags(fakeCursor.getEventFlags() | endFlag | EventFlag.SNAPSHOT_BEGIN.flag());
        } else if (descendingOrder) {
            // Descending mode ends at the oldest event: it takes the end flag if the helper
            // accepts it, otherwise a placeholder appended after it takes the flag.
            if (QDTool.isCursorValidForSnapshotEnd(lastCursor, sinceTimeMillis)) {
                lastCursor.setEventFlags(lastCursor.getEventFlags() | endFlag);
            } else {
                RecordCursor fakeCursor = addFakeCursor();
                fakeCursor.setEventFlags(fakeCursor.getEventFlags() | endFlag);
            }
        } else {
            // Here the buffer runs oldest to newest, so the last event gets the begin flag and the
            // event at startPosition, the oldest or its placeholder, gets the end flag.
            lastCursor.setEventFlags(lastCursor.getEventFlags() | EventFlag.SNAPSHOT_BEGIN.flag());
            RecordCursor firstCursor = output.writeCursorAt(startPosition);
            firstCursor.setEventFlags(firstCursor.getEventFlags() | endFlag);
        }
        return output;
    }
}

// Stand-in for the QD record source of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Records read one after another from a position.
 */
public abstract class RecordSource extends RecordProvider {
    /**
     * Returns the record at the position and moves past it, or {@code null} at the end.
     */
    public abstract RecordCursor next();

    /**
     * Returns the record at the position without moving, or {@code null} at the end.
     */
    public abstract RecordCursor current();

    public abstract boolean hasNext();

    public abstract long getPosition();

    public abstract void setPosition(long position);

    public abstract RecordCursor cursorAt(long position);

    /**
     * A source over the records from the position to the limit; reading it leaves this source's
     * position as it is.
     */
    public abstract RecordSource newSource();

    @Override
    public boolean retrieve(RecordSink sink) {
        while (hasNext()) {
            if (!sink.hasCapacity()) {
                return true;
            }
            sink.append(next());
        }
        return false;
    }
}

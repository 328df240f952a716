package com.fenvetro.toschart.aggregate;

/**
 * This class provides implementation of {@link RecordData} interface. Returns some data
 * for RecordData interface's implementation calls.
 * This class is intended for all type of data records that used for aggregation.
 */
public class SimpleRecordData implements RecordData {
    /**
     * Values are fixed at construction, unlike RecordDataImpl, whose values follow its cursor.
     */
    private final long time;
    private final int sequence;
    private final double price;

    public SimpleRecordData(long time, int sequence, double price) {
        this.time = time;
        this.sequence = sequence;
        this.price = price;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SimpleRecordData{" +
            "time=" + time +
            ", sequence=" + sequence +
            ", price=" + price +
            '}';
    }
}

package com.fenvetro.toschart.aggregate;

/**
 * Interface for accessing some data of instance of data record.
 * This class is intended for all type of data records that used for aggregation.
 */
public interface RecordData {
    /**
     * Returns consumed event's time.
     * @return wrapped event's time
     */
    long getTime();

    /**
     * Returns consumed event's sequence.
     * @return wrapped event's sequence
     */
    int getSequence();

    /**
     * Returns most useful price of the wrapped event.
     * @return most useful price for wrapped event
     */
    double getPrice();
}

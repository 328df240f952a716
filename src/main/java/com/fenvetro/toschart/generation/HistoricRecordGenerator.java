package com.fenvetro.toschart.generation;

/**
 * A source of historic records; pink-noise implementations advance their series on each call.
 */
public interface HistoricRecordGenerator {
    /**
     * @return a new record on each call.
     */
    HistoricRecord generate();

    /**
     * @return {@code true} if the records returned by {@link #generate()} should be treated as a snapshot
     */
    boolean isWithSnapshot();
}

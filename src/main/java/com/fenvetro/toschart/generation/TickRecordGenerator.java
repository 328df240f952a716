package com.fenvetro.toschart.generation;

/**
 * Supplies tick records for one symbol. Pink-noise implementations advance their series on every
 * call.
 */
public interface TickRecordGenerator {

    /**
     * @return a new record on each call
     */
    TickRecord generate();
}

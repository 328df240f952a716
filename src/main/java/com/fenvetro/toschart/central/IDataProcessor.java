package com.fenvetro.toschart.central;

/**
 * Callback handed to ClientDelayTimer to run deferred processing of buffered data.
 */
public interface IDataProcessor {
    void processData();
}

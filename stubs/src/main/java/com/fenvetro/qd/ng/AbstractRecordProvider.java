// Stand-in for the QD abstract record provider of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * Base class of record providers.
 */
public abstract class AbstractRecordProvider extends RecordProvider {
    @Override
    public RecordMode getMode() {
        return RecordMode.DATA;
    }
}

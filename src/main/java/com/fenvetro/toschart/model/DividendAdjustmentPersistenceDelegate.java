/*
 * Single shared delegate, reached through getInstance, that makes java.beans encoding write a
 * DividendAdjustment as DividendAdjustment.parse of its toString text, so decoding rebuilds it
 * from that text.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.symbol.DividendAdjustment;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Tells a java.beans Encoder to write a DividendAdjustment as a call to DividendAdjustment.parse
 * with its code.
 */
public class DividendAdjustmentPersistenceDelegate extends PersistenceDelegate {
    private static final DividendAdjustmentPersistenceDelegate INSTANCE = new DividendAdjustmentPersistenceDelegate();

    private DividendAdjustmentPersistenceDelegate() {
    }

    public static DividendAdjustmentPersistenceDelegate getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Only the identical object counts as already matching, so any other instance is written
        // again through parse.
        return oldInstance == newInstance;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        return new Expression(oldInstance, DividendAdjustment.class, "parse", new Object[]{oldInstance.toString()});
    }
}

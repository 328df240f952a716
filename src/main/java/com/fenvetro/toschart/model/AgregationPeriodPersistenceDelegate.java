/*
 * Tells a java.beans encoder how to write and rebuild a ChartAggregationPeriod: an existing value
 * is reused only when equal to the new one, and a fresh one is recorded as a call to the class's
 * create method with the period's string form.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class AgregationPeriodPersistenceDelegate extends PersistenceDelegate {
    
    /**
     * One shared delegate, so callers can register it without building their own.
     */
    public static AgregationPeriodPersistenceDelegate instance = new AgregationPeriodPersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // A null on either side counts as not reusable, so the encoder falls back to instantiate.
        return oldInstance != null && newInstance != null && oldInstance.equals(newInstance);
    }
    
    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        final ChartAggregationPeriod cap = (ChartAggregationPeriod) oldInstance;
        return new Expression(oldInstance, ChartAggregationPeriod.class, "create", new String[] {cap.getPeriod().toString()});
    }
}

/*
 * Writes a ChartRange into a java.beans encoding as a static factory call rather than constructor
 * and setter calls: custom ranges as buildCustom(length, unit), built-in ones as findByCode(code).
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartRange;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Version-resistant serialization for ChartRange and its subclasses
 */
public class ChartRangePersistenceDelegate extends PersistenceDelegate {
    public static ChartRangePersistenceDelegate instance = new ChartRangePersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // A null on either side never counts as reusable, so the encoder writes a new
        // instantiation.
        if (newInstance == null || oldInstance == null) {
            return false;
        }
        return newInstance.equals(oldInstance);
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        ChartRange cr = (ChartRange) oldInstance;
        if (cr.isCustom()) {
            return new Expression(oldInstance, ChartRange.class, "buildCustom",
                    new Object[]{cr.getLength(), cr.getUnit()});
        } else {
            // The assert runs only with assertions enabled; otherwise a null code is written into
            // the expression.
            assert cr.getCode() != null; // for builtin charts types, code must be present
            return new Expression(ChartRange.class, "findByCode", new Object[]{cr.getCode()});
        }
    }
}

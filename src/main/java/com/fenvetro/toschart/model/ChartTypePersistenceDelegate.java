package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.ChartType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Tells a java.beans Encoder to write a ChartType as a call to ChartType.getChartType with its
 * painting type, so decoding gives back the shared constant.
 */
public class ChartTypePersistenceDelegate extends PersistenceDelegate {
    public static ChartTypePersistenceDelegate instance = new ChartTypePersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return oldInstance != null && oldInstance.equals(newInstance);
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        ChartType type = (ChartType) oldInstance;
        return new Expression(oldInstance, ChartType.class, "getChartType", new Object[]{type.getChartPaintingType()});
    }
}

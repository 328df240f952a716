package com.fenvetro.toschart.model;

import com.dxfeed.event.candle.CandlePrice;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Tells a java.beans Encoder to write a CandlePrice as a call to CandlePrice.valueOf with the
 * constant's name.
 */
public class CandlePricePersistenceDelegate extends PersistenceDelegate {
    public static CandlePricePersistenceDelegate instance = new CandlePricePersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return oldInstance == newInstance;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        CandlePrice price = (CandlePrice) oldInstance;
        return new Expression(oldInstance, CandlePrice.class, "valueOf", new Object[]{price.name()});
    }
}

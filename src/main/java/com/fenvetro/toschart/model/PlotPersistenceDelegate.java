/*
 * java.beans persistence delegate that makes encoders rebuild a plot through the static
 * Plot.createPlot factory, using its name. An existing instance is reused only when the new one is
 * exactly a Plot.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.toschart.core.Plot;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;

public class PlotPersistenceDelegate extends DefaultPersistenceDelegate {
    public static PlotPersistenceDelegate instance = new PlotPersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return newInstance != null && newInstance.getClass().equals(Plot.class) && oldInstance != null;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        // The old instance must implement INamedDataHolder, or this cast throws.
        INamedDataHolder plot = (INamedDataHolder)oldInstance;
        return new Expression(oldInstance, Plot.class, "createPlot", new Object[] { plot.getName() });
    }


}

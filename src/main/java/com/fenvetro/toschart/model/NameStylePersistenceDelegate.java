/*
 * Lets java.beans encoding write a PriceLevel.NameStyle as a call to the static findByCode method
 * with the value from getStyle(), so decoding rebuilds the style through that lookup.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.drawings.PriceLevel;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class NameStylePersistenceDelegate extends PersistenceDelegate {
    public static NameStylePersistenceDelegate instance = new NameStylePersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Only a non-null value equal to the new one counts as reusable; any other case makes the
        // encoder call instantiate.
        return oldInstance != null && oldInstance.equals(newInstance);
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        PriceLevel.NameStyle style = (PriceLevel.NameStyle) oldInstance;
        return new Expression(PriceLevel.NameStyle.class, "findByCode", new Object[]{style.getStyle()});
    }
}

/*
 * Tells a java.beans Encoder how to write a CustomColor: one with a Color value is rebuilt through
 * the constructor taking that Color, and one without is rebuilt by CustomColor.findByIndex with
 * its index as a string. mutatesTo judges two instances interchangeable on the same basis,
 * comparing colors or else indexes.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class CustomColorPersistenceDelegate extends PersistenceDelegate {

    public static final CustomColorPersistenceDelegate INSTANCE = new CustomColorPersistenceDelegate();

    private CustomColorPersistenceDelegate() {}

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Returning false makes the encoder build a fresh expression instead of reusing the old
        // instance.
        if (newInstance == null || oldInstance == null) //ignore
            return false;
        if (((CustomColor) oldInstance).getColor() == null) {
            return ((CustomColor) oldInstance).getIndex() == ((CustomColor) newInstance).getIndex();
        }
        return (((CustomColor) oldInstance).getColor()).equals(((CustomColor)newInstance).getColor());
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        CustomColor cc = (CustomColor)oldInstance;
        if (cc.getColor() == null) {            // user Color is not set - set the Index instead
            return new Expression(oldInstance, CustomColor.class, "findByIndex",
                    new Object[] { String.valueOf(cc.getIndex()) });
        }
        return new Expression(oldInstance, oldInstance.getClass(), "new", new Object[] { cc.getColor() });
    }

}

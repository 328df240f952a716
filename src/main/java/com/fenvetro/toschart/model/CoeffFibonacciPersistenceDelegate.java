/*
 * Writes a CoeffFibonacci into a java.beans encoding in one of two forms. Without a coefficient it
 * becomes findByIndex, with the index as a string. With a coefficient it becomes a constructor
 * call on its own runtime class.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.drawings.CoeffFibonacci;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Version-resistant serialization for CoeffFibonacci
 */
public class CoeffFibonacciPersistenceDelegate extends PersistenceDelegate {
    public static CoeffFibonacciPersistenceDelegate instance = new CoeffFibonacciPersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Equal coefficients mean reusable when both objects exist and the old one has a
        // coefficient; otherwise only the identical object is, so two distinct instances without
        // coefficients are written anew.
        return newInstance != null && oldInstance != null && ((CoeffFibonacci) oldInstance).getCoeff() != null ?
                ((CoeffFibonacci) oldInstance).getCoeff().equals(((CoeffFibonacci) newInstance).getCoeff()) :
                newInstance == oldInstance;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        CoeffFibonacci fibonacci = (CoeffFibonacci) oldInstance;
        if (fibonacci.getCoeff() == null) {
            return new Expression(CoeffFibonacci.class, "findByIndex", new Object[]{String.valueOf(fibonacci.getIndex())});
        } else {
            return new Expression(oldInstance, oldInstance.getClass(), "new", new Object[]{fibonacci.getCoeff()});
        }
    }

}

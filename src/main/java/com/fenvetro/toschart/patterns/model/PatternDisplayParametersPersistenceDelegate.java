/*
 * Tells java.beans encoding how to write a PatternDisplayParameters: as a call to its static
 * createInstance with the four getter values, in that method's parameter order. One shared
 * delegate is used, and an existing instance is reused only when it equals the new one.
 */
package com.fenvetro.toschart.patterns.model;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

import org.jetbrains.annotations.NonNls;

public class PatternDisplayParametersPersistenceDelegate extends PersistenceDelegate {

    private static final PatternDisplayParametersPersistenceDelegate INSTANCE =
            new PatternDisplayParametersPersistenceDelegate();

    public static PatternDisplayParametersPersistenceDelegate getInstance() {
        return INSTANCE;
    }

    @NonNls
    public static final String CREATE_INSTANCE = "createInstance";

    private PatternDisplayParametersPersistenceDelegate() {
    }

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        if (newInstance == null || oldInstance == null) {
            return false;
        }
        return oldInstance.equals(newInstance);
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        // The argument order must match createInstance(showPredictedRange, trendlineColor,
        // bullishRange, bearishRange).
        PatternDisplayParameters parameters = (PatternDisplayParameters) oldInstance;
        return new Expression(
                oldInstance,
                oldInstance.getClass(),
                CREATE_INSTANCE,
                new Object[] {
                        parameters.getShowPredictedRange(),
                        parameters.getTrendlineColor(),
                        parameters.getBullishRange(),
                        parameters.getBearishRange()
                }
        );
    }
}

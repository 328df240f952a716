/*
 * Tells java.beans encoding how to write ClassicPatternParameters: as a call to a static method
 * named createInstance on the instance's class. It passes ten getter values, from minimum length
 * through clarity. One shared delegate is used, and an existing value is reused only when it
 * equals the new one.
 */
package com.fenvetro.toschart.patterns.model;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

import org.jetbrains.annotations.NonNls;

public class PatternParametersPersistenceDelegate extends PersistenceDelegate {

    private static final PatternParametersPersistenceDelegate INSTANCE =
            new PatternParametersPersistenceDelegate();

    public static PatternParametersPersistenceDelegate getInstance() {
        return INSTANCE;
    }

    @NonNls
    public static final String CREATE_INSTANCE = "createInstance";

    private PatternParametersPersistenceDelegate() {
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
        // The cast requires the delegate to be used only for ClassicPatternParameters. The ten
        // arguments must stay in createInstance's parameter order, since the decoder passes them
        // back by position.
        ClassicPatternParameters patternParameters = (ClassicPatternParameters) oldInstance;
        return new Expression(
                oldInstance,
                oldInstance.getClass(),
                CREATE_INSTANCE,
                new Object[] {
                        patternParameters.getMinLength(),
                        patternParameters.getMaxLength(),
                        patternParameters.getDirection(),
                        patternParameters.getTrend(),
                        patternParameters.getBreakout(),
                        patternParameters.getInitialTrend(),
                        patternParameters.getBreakoutStrength(),
                        patternParameters.getVolumeIncrease(),
                        patternParameters.getUniformity(),
                        patternParameters.getClarity()
                }
        );
    }
}

/*
 * Renames setMode to setStrategyExecutionMode on CompiledStrategy and its subclasses and passes
 * the value through unchanged.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.strategies.CompiledStrategy;

public class StrategyModeConverter extends ArgumentConvertor {

    public final static StrategyModeConverter INSTANCE = new StrategyModeConverter();
    
    private StrategyModeConverter() {
        super(CompiledStrategy.class, "setMode", "setStrategyExecutionMode", Object.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        // isAssignableFrom lets any subclass of CompiledStrategy match, unlike the exact class
        // checks in some other converters.
        return this.targetClass.isAssignableFrom(targetClass) && this.oldMethodName.equals(oldMethodName);
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        return oldValue;
    }

}

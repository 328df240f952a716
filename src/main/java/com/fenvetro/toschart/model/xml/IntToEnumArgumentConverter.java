/*
 * Maps an old int property value to the enum constant with that ordinal in the new value class:
 * for a three-constant enum, 1 gives the second constant, while 3 or -1 gives null.
 */
package com.fenvetro.toschart.model.xml;

import org.jetbrains.annotations.NonNls;

public class IntToEnumArgumentConverter extends ArgumentConvertor {
    public IntToEnumArgumentConverter(Class<?> targetClass, @NonNls String oldMethodName, String newMethodName, Class<? extends Enum<?>> newValueClass) {
        super(targetClass, oldMethodName, newMethodName, newValueClass);
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        final int intValue = (Integer) oldValue;
        final Enum<?>[] enumConstants = (Enum<?>[]) getNewValueClass().getEnumConstants();

        for (Enum<?> enumValue : enumConstants) {
            if (enumValue.ordinal() == intValue) {
                return enumValue;
            }
        }
        return null;
    }
}

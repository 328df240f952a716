/*
 * Renames the "setPercent" input of the "Doji" study to "setBodyFactor" for compiled study classes
 * in the Utils.EL_PACKAGE_NAME package, keeping the value itself. The match reuses
 * BeltHoldInputsConverter's suffix stripping, so "DojiStudy" matches case-insensitively.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

public class DojiInputsConverter extends ArgumentConvertor {
    public static final DojiInputsConverter INSTANCE = new DojiInputsConverter();
    @NonNls
    private static final String SETTER_OLD = "setPercent";
    @NonNls
    private static final String SETTER = "setBodyFactor";

    /**
     * With Integer as the new value class, the inherited isNeedConvertingForValue reports true for
     * any non-null value that is not an Integer.
     */
    private DojiInputsConverter() {
        super(CompiledStudy.class, SETTER_OLD, SETTER, Integer.class);
    }

    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        Package classPackage = targetClass.getPackage();
        if (classPackage == null || !Utils.EL_PACKAGE_NAME.equals(classPackage.getName())) {
            return false;
        }
        return changedInput(targetClass.getSimpleName(), oldMethodName);
    }

    private static boolean changedInput(String classNameWithSuffix, String oldMethodName) {
        String className = BeltHoldInputsConverter.getStudyName(classNameWithSuffix);
        return className.equalsIgnoreCase("Doji") && SETTER_OLD.equals(oldMethodName);
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        return oldValue;
    }

}

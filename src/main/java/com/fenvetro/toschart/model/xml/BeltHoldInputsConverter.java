/*
 * Renames the "setDays" input of the "BeltHold" study to "setTrendSetup" when old configuration is
 * loaded, for compiled study classes in the Utils.EL_PACKAGE_NAME package, and passes the value
 * through unchanged.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

@NonNls
public class BeltHoldInputsConverter extends ArgumentConvertor {
    public static final BeltHoldInputsConverter INSTANCE = new BeltHoldInputsConverter();
    private static final String SETTER_OLD = "setDays";
    private static final String SETTER = "setTrendSetup";

    private BeltHoldInputsConverter() {
        super(CompiledStudy.class, SETTER_OLD, SETTER, Object.class);
    }

    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        // Classes without a package, or in any other package, never match, whatever their simple
        // name is.
        Package classPackage = targetClass.getPackage();
        if (classPackage == null || !Utils.EL_PACKAGE_NAME.equals(classPackage.getName())) {
            return false;
        }
        return changedInput(targetClass.getSimpleName(), oldMethodName);
    }

    private static boolean changedInput(String classNameWithSuffix, String oldMethodName) {
        String className = getStudyName(classNameWithSuffix);
        return className.equalsIgnoreCase("BeltHold") && SETTER_OLD.equals(oldMethodName);
    }

    /**
     * Drops the last five characters without checking that they spell "Study": "BeltHoldStudy"
     * gives "BeltHold", and a name shorter than five characters gives an empty string, which
     * matches no study.
     */
    @NonNls
    static String getStudyName(String classNameWithSuffix) {
        if (classNameWithSuffix.length() < "Study".length()) {
            return ""; // invalid name
        }
        return classNameWithSuffix.substring(0, classNameWithSuffix.length() - "Study".length());
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        return oldValue;
    }

}

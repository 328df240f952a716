/*
 * Renames setFactor to setShadowFactor for ShootingStar study classes in the EL package and passes
 * the value through unchanged.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

public class ShootingStarInputsConverter extends ArgumentConvertor {

    public final static ShootingStarInputsConverter INSTANCE = new ShootingStarInputsConverter();
    @NonNls
    private static final String SETTER_OLD = "setFactor";
    @NonNls
    private static final String SETTER = "setShadowFactor";
    
    private ShootingStarInputsConverter() {
        
        super(CompiledStudy.class, SETTER_OLD, SETTER, Object.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        Package classPackage = targetClass.getPackage();
        // The null-package check comes first so that getName is never called on null.
        if ((classPackage == null) || !Utils.EL_PACKAGE_NAME.equals(classPackage.getName()))
            return false;
        return changedInput(targetClass.getSimpleName(), oldMethodName);
    }

    private static boolean changedInput(String classNameWithSuffix, String oldMethodName) {
        // The study name comes from the simple class name; it is compared ignoring case, but the
        // method name must match exactly.
        String className = BeltHoldInputsConverter.getStudyName(classNameWithSuffix);
        return className.equalsIgnoreCase("ShootingStar") && SETTER_OLD.equals(oldMethodName);
    }
    
    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        // Only the method name changes, so the stored value is reused as is.
        return oldValue;
    }

}

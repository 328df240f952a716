/*
 * For StochasticFast, StochasticFull and StochasticSlow classes in the EL package, keeps the
 * setSmoothingType setter name. An Integer argument becomes the value from
 * StochasticFixer.translateToEnum; any other value passes through unchanged.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.tos.thinkscript.codeport.StochasticFixer;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import org.jetbrains.annotations.NonNls;

public class StochasticInputsConverter extends ArgumentConvertor {

    public final static StochasticInputsConverter INSTANCE = new StochasticInputsConverter();
    @NonNls
    private static final String SETTER = "setSmoothingType";
    
    private StochasticInputsConverter() {
        super(CompiledStudy.class, SETTER, SETTER, Object.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        Package classPackage = targetClass.getPackage();
        if (classPackage == null)
            return false;
        if (!Utils.EL_PACKAGE_NAME.equals(classPackage.getName()))
            return false;
        // changedInput returns the setter name for the three studies and null otherwise, so null
        // means no match.
        String input = changedInput(targetClass.getSimpleName());
        if (input == null)
            return false;
        return oldMethodName.equals(input);
    }

    @Override
    public String getNewMethodName(String oldMethodName) {
        // The old and new names are the same, so the setter stays unchanged and only its argument
        // is converted.
        return getOldMethodName();
    }

    private static String changedInput(String classNameWithSuffix) {
        String className = BeltHoldInputsConverter.getStudyName(classNameWithSuffix);
        if (className.equalsIgnoreCase("StochasticFast") || 
                className.equalsIgnoreCase("StochasticFull") || 
                className.equalsIgnoreCase("StochasticSlow"))
            return SETTER;
        return null;
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        // The study is checked again from the target's runtime class, so a target outside the
        // three studies keeps its value even if called here.
        String className = target.getClass().getSimpleName();
        String input = changedInput(className);
        // The class check is exact, so only Integer values are translated; a null oldValue throws
        // NullPointerException at getClass.
        if ((input != null) && (oldValue.getClass() == Integer.class))
            return StochasticFixer.translateToEnum((Integer) oldValue);
        else
            return oldValue;
    }

}

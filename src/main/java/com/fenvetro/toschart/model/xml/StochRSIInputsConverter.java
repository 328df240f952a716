/*
 * Handles StochRSI study classes in the EL package. It renames old setters through a fixed table
 * and turns Double values into ints scaled by 100. isMatch accepts only the table's keys, and
 * getNewMethodName reads the same table, so the two must stay in step.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public class StochRSIInputsConverter extends ArgumentConvertor {

    public final static StochRSIInputsConverter INSTANCE = new StochRSIInputsConverter();
    @NonNls
    private static final Map<String, String> setters;
    static {
        // Two entries map a name to itself; those setters keep their names and only get the value
        // conversion.
        setters = new HashMap<>();
        setters.put("setLength", "setRSILength");
        setters.put("setOverBought", "setOverBought");
        setters.put("setOverSold", "setOverSold");
    }
    
    private StochRSIInputsConverter() {
        
        super(CompiledStudy.class, "setSomething", "setSomething", Object.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        Package classPackage = targetClass.getPackage();
        if (classPackage == null)
            return false;
        if (!classPackage.getName().equals(Utils.EL_PACKAGE_NAME))
            return false;
        boolean input = changedInput(targetClass.getSimpleName());
        if (!input)
            return false;
        // The key check here is what stops getNewMethodName from returning null for a name it does
        // not know.
        return setters.containsKey(oldMethodName);
    }

    @Override
    public String getNewMethodName(String oldMethodName) {
        // Returns null for any name not in the table; it relies on isMatch having accepted the
        // name first.
        return setters.get(oldMethodName);
    }

    private static boolean changedInput(String classNameWithSuffix) {
        String className = BeltHoldInputsConverter.getStudyName(classNameWithSuffix);
        return "StochRSI".equalsIgnoreCase(className);
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        if (oldValue instanceof Double) {
            double d = (Double)oldValue;
            // The scaling applies to a Double passed to any of the three setters, setLength
            // included; for example, 0.25 becomes 25, and the cast truncates toward zero, so a
            // product of 25.9 becomes 25.
            return (int)(d * 100D);
        } else {
            // Values of other types, such as an Integer, pass through unchanged.
            return oldValue;
        }
    }

}

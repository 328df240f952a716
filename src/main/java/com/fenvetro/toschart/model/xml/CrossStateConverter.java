package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;

public class CrossStateConverter extends IntToEnumArgumentConverter {
    public static final CrossStateConverter INSTANCE = new CrossStateConverter();

    private CrossStateConverter() {
        super(CommonStyleSettings.class, "setCrossState", null, CrossType.class);
    }

    /**
     * setCrossState(state) -> setCrossState(state) with state of type CrossType
     *
     * @param targetClass   style settings or common style settings class
     * @param oldMethodName old name of property (set...)
     * @return {@code true} if the converter applies to the given method
     */
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        return (getTargetClass().equals(targetClass) || StyleSettings.class.equals(targetClass)) && getOldMethodName().equals(oldMethodName);
    }
}

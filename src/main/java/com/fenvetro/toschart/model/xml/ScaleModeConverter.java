/*
 * Converts the old integer scale status, read from CommonStyleSettings or StyleSettings, into the
 * AxisScaleMode passed to setAxisScaleMode; status 0 also changes the settings object itself.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;

public class ScaleModeConverter extends ArgumentConvertor {

    public final static ScaleModeConverter INSTANCE = new ScaleModeConverter();
    
    private ScaleModeConverter() {
        super(CommonStyleSettings.class, "setScaleStatus", "setAxisScaleMode", AxisScaleMode.class);
    }
    
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        // Class equality is exact, so subclasses of either settings class do not match.
        return (getTargetClass().equals(targetClass) || StyleSettings.class.equals(targetClass)) && getOldMethodName().equals(oldMethodName);
    }

    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        // The old value must be an Integer: any other type throws ClassCastException and null
        // throws NullPointerException.
        int oldScaleStatus = (Integer)oldValue;
        // For a StyleSettings target, the fit-to-screen side effect goes to its common settings.
        CommonStyleSettings settings = target instanceof StyleSettings ? ((StyleSettings)target).getCommonStyleSettings() : (CommonStyleSettings)target;
        switch (oldScaleStatus) {
        // status 0 enables fit-to-screen and then falls through to AUTO
        case 0: settings.setFitHighLowToScreen(true);
        case 1: return AxisScaleMode.AUTO;
        case 2: return AxisScaleMode.MANUAL;
        // Any status other than 0, 1 or 2 yields null.
        default: return null;
        }
    }

}

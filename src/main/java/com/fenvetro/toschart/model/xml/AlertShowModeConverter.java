package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;

public class AlertShowModeConverter extends ArgumentConvertor {
    public static final AlertShowModeConverter INSTANCE = new AlertShowModeConverter();

    private AlertShowModeConverter() {
        super(CommonStyleSettings.class, "setShowAlert", "setAlertShowMode", AlertShowType.class);
    }

    /**
     * New val:
     * DO_NOT_SHOW,    // show no alerts
     * SHOW_ARROW_ONLY,    // show alerts as arrows
     * SHOW        // show alerts
     *
     * 2 -> SHOW
     * 3 -> SHOW + fitAlertsToScreen
     * 4 -> SHOW_ARROW_ONLY
     * any other -> DO_NOT_SHOW
     *
     * @param target style or commons styles
     * @param oldValue old code
     * @return new code (new value for property)
     * @see #isMatch
     */
    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        final int oldAlertShowCode = (Integer) oldValue;
        final CommonStyleSettings settings = (target instanceof StyleSettings)?
                ((StyleSettings) target).getCommonStyleSettings() :
                ((CommonStyleSettings) target);


        switch (oldAlertShowCode) {
            case 2:
                break;
            case 3:
                settings.setFitAlertsToScreen(true);
                break;
            case 4:
                return AlertShowType.SHOW_ARROW_ONLY;
            default:
                return AlertShowType.DO_NOT_SHOW;
        }
        return AlertShowType.SHOW;
    }
}

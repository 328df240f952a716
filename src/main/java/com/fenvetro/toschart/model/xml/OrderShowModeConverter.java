package com.fenvetro.toschart.model.xml;

import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.StyleSettings;

public class OrderShowModeConverter extends ArgumentConvertor {
    public static final OrderShowModeConverter INSTANCE = new OrderShowModeConverter();

    private OrderShowModeConverter() {
        super(CommonStyleSettings.class, "setShowOrder", "setOrderShowMode", OrderShowType.class);
    }

    /**
     * New val:
     * DO_NOT_SHOW    // show no orders
     * SHOW        // show orders
     *
     * 1, 2, 4, 5 -> SHOW
     * 3, 6 -> SHOW + setFitOrdersToScreen(true)
     * any other -> DO_NOT_SHOW
     *
     * @param target stylesettings or commons styles
     * @param oldValue old code
     * @return new code (new value for property)
     * @see #isMatch
     */
    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        final int oldOrderShowCode = (Integer) oldValue;

        final CommonStyleSettings settings = (target instanceof StyleSettings)?
                ((StyleSettings) target).getCommonStyleSettings() :
                ((CommonStyleSettings) target);

        switch (oldOrderShowCode) {
            case 6:
            case 3:
                settings.setFitOrdersToScreen(true);
            case 5:
            case 4:
            case 2:
            case 1:
                return OrderShowType.SHOW;
            default:
                return OrderShowType.DO_NOT_SHOW;
        }

    }

    /**
     * setShowOrder(state) -> setOrderShowMode(state) with state of type OrderShowType
     * @param targetClass   style settings or common style settings class
     * @param oldMethodName old name of property (set...)
     * @return {@code true} if the converter applies to the given method
     */
    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        return (getTargetClass().equals(targetClass) || StyleSettings.class.equals(targetClass)) && getOldMethodName().equals(oldMethodName);
    }
}

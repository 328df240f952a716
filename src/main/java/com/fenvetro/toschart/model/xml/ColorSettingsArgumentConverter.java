/*
 * Lets old configurations that set symbol, volume and background colors and candle fill flags
 * directly on CommonStyleSettings or StyleSettings still load and save, now that these values live
 * in the palettes of ColorStyleSettings. Each instance is bound to one old setter name, and its
 * handle methods dispatch on that name. Because isManualHandling is true, convertArgumentValue
 * writes the value itself and returns null. getArgumentValue reads the current value back through
 * the same methods by passing null. A StyleSettings target goes through
 * handleStyleSettingsArgument, and a CommonStyleSettings target goes through handleArgument.
 */
package com.fenvetro.toschart.model.xml;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.model.BarTypePalette;
import com.fenvetro.toschart.model.CandleTypePalette;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ColorSettingsArgumentConverter extends ArgumentConvertor {
    private static final String SET_FILL_DOWN_CANDLE = "setFillDownCandle";
    private static final String SET_FILL_UP_CANDLE = "setFillUpCandle";
    private static final String SET_BACKGROUND_COLOR = "setBackgroundColor";
    private static final String SET_VOLUME_COLOR = "setVolumeColor";
    private static final String SET_SYMBOL_UPTICK_COLOR = "setSymbolUptickColor";
    private static final String SET_SYMBOL_DOWNTICK_COLOR = "setSymbolDowntickColor";
    private static final String SET_SYMBOL_UPTICK_BORDER_COLOR = "setSymbolUptickBorderColor";
    private static final String SET_SYMBOL_DOWNTICK_BORDER_COLOR = "setSymbolDowntickBorderColor";

    public static final ColorSettingsArgumentConverter UPTICK_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
        SET_SYMBOL_UPTICK_COLOR);
    public static final ColorSettingsArgumentConverter DOWNTICK_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
        SET_SYMBOL_DOWNTICK_COLOR);
    public static final ColorSettingsArgumentConverter UPTICK_BORDER_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
        SET_SYMBOL_UPTICK_BORDER_COLOR);
    public static final ColorSettingsArgumentConverter DOWNTICK_BORDER_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
        SET_SYMBOL_DOWNTICK_BORDER_COLOR);
    public static final ColorSettingsArgumentConverter VOLUME_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
            SET_VOLUME_COLOR);
    public static final ColorSettingsArgumentConverter BACKGROUND_COLOR_CONVERTER = new ColorSettingsArgumentConverter(
        SET_BACKGROUND_COLOR);
    public static final ColorSettingsArgumentConverter FILL_UP_FLAG_CONVERTER = new ColorSettingsArgumentConverter(
        SET_FILL_UP_CANDLE);
    public static final ColorSettingsArgumentConverter FILL_DOWN_FLAG_CONVERTER = new ColorSettingsArgumentConverter(
        SET_FILL_DOWN_CANDLE);
    /**
     * One converter per old setter name, eight in all, so they can be registered together.
     */
    public static final ColorSettingsArgumentConverter[] COLOR_CONVERTERS = new ColorSettingsArgumentConverter[]{
        UPTICK_COLOR_CONVERTER, DOWNTICK_COLOR_CONVERTER, UPTICK_BORDER_COLOR_CONVERTER,
        DOWNTICK_BORDER_COLOR_CONVERTER, VOLUME_COLOR_CONVERTER, BACKGROUND_COLOR_CONVERTER, FILL_UP_FLAG_CONVERTER, FILL_DOWN_FLAG_CONVERTER
    };

    /**
     * A null new method name passes the base constructor's "set" prefix check. The derived getter
     * name is "get" plus the rest of the old name, for example "getSymbolUptickColor". With a null
     * value class, isNeedConvertingForValue is true for every non-null value.
     */
    private ColorSettingsArgumentConverter(String methodName) {
        super( CommonStyleSettings.class, methodName, null, null);
    }

    @Override
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        // Unlike the base check, a StyleSettings target class also matches, because
        // convertArgumentValue reaches the color settings through its CommonStyleSettings.
        return (getTargetClass().equals(targetClass) || StyleSettings.class.equals(targetClass)) && getOldMethodName().equals(oldMethodName);
    }

    /**
     * Determines whether we can obtain old getter name and the class of target is matched to
     * the method, described in this convertor.
     *
     * @param targetClass   - technical name of real target class
     * @param oldGetterName - old name of property (get...)
     * @return {@code true} if we can convert other parameters of arg for the
     *         specified method.
     */
    @Override
    public boolean isMatchGetter(Class<?> targetClass, String oldGetterName) {
        // Accepts StyleSettings as well as CommonStyleSettings, mirroring isMatch, so the old
        // getter name is found for both when saving.
        return (getTargetClass().equals(targetClass) || StyleSettings.class.equals(targetClass)) && getOldGetterName().equals(oldGetterName);
    }

    @Override
    public boolean isManualHandling() {
        // The caller must treat this property itself, because convertArgumentValue already stores
        // the value and returns null, leaving nothing to pass to a new setter.
        return true;
    }

    /**
     * setSymbolXXXColor(color)   -> setUpColor(color), setDownColor(color)
     * setVolumeColor(color)
     * setBackgroundColor(color)
     * setFillUpCandle(flag)
     * setFillDownCandle(flag)
     *
     * @param target style or commons styles
     * @param oldValue value to apply
     * @return always null, the value is applied to the settings directly
     * @see #isMatch
     */
    @Override
    public Object convertArgumentValue(Object target, Object oldValue) {
        // A StyleSettings target uses the variant that also copies symbol colors into the candle
        // border palettes.
        if (target instanceof StyleSettings) {
            StyleSettings styleSettings = (StyleSettings) target;
            CommonStyleSettings commonSettings = styleSettings.getCommonStyleSettings();
            ColorStyleSettings colorSettings = commonSettings.getColorSettings();
            handleStyleSettingsArgument(colorSettings, oldValue);
        } else {
            final ColorStyleSettings settings = ((CommonStyleSettings) target).getColorSettings();
            handleArgument(settings, oldValue);
        }
        return null;
    }

    @Override
    public Object getArgumentValue(Object target) {
        // Passing null selects the reading branch of each handle method; old names with no read
        // path, such as the fill flags, yield null.
        if (target instanceof StyleSettings) {
            return handleStyleSettingsArgument(((StyleSettings) target).getCommonStyleSettings().getColorSettings(), null);
        } else {
            return handleArgument(((CommonStyleSettings) target).getColorSettings(), null);
        }
    }

    /**
     * The difference with handleArgument method is that it saves symbol's borderColor to all palette
     * @param colorSettings settings owner
     * @param value value to be set or null if we obtaining some argument
     * @return the current value when obtaining an argument, otherwise null
     */
    private Object handleStyleSettingsArgument(ColorStyleSettings colorSettings, Object value) {
        // A null value means a read, so a null passed in by convertArgumentValue is also treated
        // as a read and its result is discarded.
        boolean setter = value != null;
        if (SET_SYMBOL_UPTICK_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                // Reading the uptick color here returns the candle fill-up color that
                // setUptickBorderColor writes, not the bar palette color.
                return getUptickBorderColor(colorSettings);
            }
            // For example, loading setSymbolUptickColor(red) for a StyleSettings target sets three
            // things to red: the fill-up color of every compatible candle palette, every bar
            // palette's up color, and the candle trend fill-up color.
            setUptickBorderColor(colorSettings, (CustomColor) value);
            setUptickColor(colorSettings, (CustomColor) value);
        } else if (SET_SYMBOL_DOWNTICK_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return getDowntickBorderColor(colorSettings);
            }
            setDowntickBorderColor(colorSettings, (CustomColor) value);
            setDowntickColor(colorSettings, (CustomColor) value);
        } else if (SET_VOLUME_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return colorSettings.getVolumeColor();
            }
            colorSettings.setVolumeColor((CustomColor) value);
        }
        // Border, background and fill flag names fall through to here, so for a StyleSettings
        // target they are neither applied nor read.
        return null;
    }

    /**
     * Actually, this method:
     * 1. By default: obtains value of property, or
     * 2. handles setting a new value
     * @param colorSettings settings owner
     * @param value value to set, or null if we obtaining some argument
     * @return the current value when obtaining an argument, otherwise null
     */
    private Object handleArgument(ColorStyleSettings colorSettings, Object value) {
        // Covers all eight old names. Each color branch returns the current value when value is
        // null; otherwise it casts the value to CustomColor and writes it, and a value of another
        // type throws ClassCastException.
        boolean setter = value != null;
        if (SET_SYMBOL_UPTICK_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return getUptickColor(colorSettings);
            }
            setUptickColor(colorSettings, (CustomColor) value);
        } else if (SET_SYMBOL_DOWNTICK_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return getDowntickColor(colorSettings);
            }
            setDowntickColor(colorSettings, (CustomColor) value);
        } else if (SET_SYMBOL_UPTICK_BORDER_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return getUptickBorderColor(colorSettings);
            }
            setUptickBorderColor(colorSettings, (CustomColor) value);
        } else if (SET_SYMBOL_DOWNTICK_BORDER_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return getDowntickBorderColor(colorSettings);
            }
            setDowntickBorderColor(colorSettings, (CustomColor) value);
        } else if (SET_VOLUME_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return colorSettings.getVolumeColor();
            }
            colorSettings.setVolumeColor((CustomColor) value);
        } else if (SET_BACKGROUND_COLOR.equals(getOldMethodName())) {
            if (!setter) {
                return colorSettings.getBackgroundColor();
            }
            colorSettings.setBackgroundColor((CustomColor) value);
        } else if (SET_FILL_UP_CANDLE.equals(getOldMethodName())) {
            // The fill flags are write-only: reading them returns null, and the Boolean is unboxed
            // into the boolean parameter of setFillUpFlag.
            if (setter) {
                setFillUpFlag(colorSettings, (Boolean) value);
            }
        } else if (SET_FILL_DOWN_CANDLE.equals(getOldMethodName())) {
            if (setter) {
                setFillDownFlag(colorSettings, (Boolean) value);
            }
        }
        return null;
    }

    /**
     * Writes the up color into every bar-type palette and into the candle trend fill-up color.
     * getUptickColor reads only from getBarTypeColors(), so a value saved back comes from that
     * single palette.
     */
    private static void setUptickColor(ColorStyleSettings colorSettings, CustomColor value) {
        for (BarTypePalette palette : colorSettings.getAllBarTypePalettes()) {
            palette.setUpColor(value);
        }
        colorSettings.getCandleTrendTypeColors().setFillUpColor(value);
    }

    private static Object getUptickColor(ColorStyleSettings colorSettings) {
        return colorSettings.getBarTypeColors().getUpColor();
    }

    /**
     * Mirror of setUptickColor for the down color: every bar-type palette plus the candle trend
     * fill-down color.
     */
    private static void setDowntickColor(ColorStyleSettings colorSettings, CustomColor value) {
        for (BarTypePalette palette : colorSettings.getAllBarTypePalettes()) {
            palette.setDownColor(value);
        }
        colorSettings.getCandleTrendTypeColors().setFillDownColor(value);
    }

    private static Object getDowntickColor(ColorStyleSettings colorSettings) {
        return colorSettings.getBarTypeColors().getDownColor();
    }

    /**
     * The symbol border color is stored as the fill-up color of the compatible candle palettes
     * only, and getUptickBorderColor reads it back from getCandleTypeColors().
     */
    private static void setUptickBorderColor(ColorStyleSettings colorSettings, CustomColor value) {
        for (CandleTypePalette palette : colorSettings.getCompatibleCandlePalettes()) {
            palette.setFillUpColor(value);
        }
    }

    private static Object getUptickBorderColor(ColorStyleSettings colorSettings) {
        return colorSettings.getCandleTypeColors().getFillUpColor();
    }

    /**
     * Same as setUptickBorderColor, but with the fill-down color.
     */
    private static void setDowntickBorderColor(ColorStyleSettings colorSettings, CustomColor value) {
        for (CandleTypePalette palette : colorSettings.getCompatibleCandlePalettes()) {
            palette.setFillDownColor(value);
        }
    }

    private static Object getDowntickBorderColor(ColorStyleSettings colorSettings) {
        return colorSettings.getCandleTypeColors().getFillDownColor();
    }

    /**
     * Fill flags go to every candle-type palette, not just the compatible ones used for border
     * colors.
     */
    private static void setFillUpFlag(ColorStyleSettings colorSettings, boolean value) {
        for (CandleTypePalette palette : colorSettings.getAllCandleTypePalettes()) {
            palette.setFillUp(value);
        }
    }

    private static void setFillDownFlag(ColorStyleSettings colorSettings, boolean value) {
        for (CandleTypePalette palette : colorSettings.getAllCandleTypePalettes()) {
            palette.setFillDown(value);
        }
    }
}

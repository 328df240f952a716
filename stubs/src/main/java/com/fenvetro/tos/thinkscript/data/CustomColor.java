// Stand-in for the thinkScript engine's colour: a predefined palette slot or a concrete RGB colour.
package com.fenvetro.tos.thinkscript.data;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * A colour of a script. Predefined colours have an index and no {@link Color}: the chart resolves them
 * through its palettes. A custom colour has a concrete {@link Color}. {@link #DEFAULT} (index -100) means
 * "the plot's own colour".
 */
public class CustomColor implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int CUSTOM_INDEX = -1;

    public static final CustomColor DEFAULT = new CustomColor(-100, null, "DEFAULT");

    public static final CustomColor COLOR_0 = predefined(0, "COLOR_0");
    public static final CustomColor COLOR_1 = predefined(1, "COLOR_1");
    public static final CustomColor COLOR_2 = predefined(2, "COLOR_2");
    public static final CustomColor COLOR_3 = predefined(3, "COLOR_3");
    public static final CustomColor COLOR_4 = predefined(4, "COLOR_4");
    public static final CustomColor COLOR_5 = predefined(5, "COLOR_5");
    public static final CustomColor COLOR_6 = predefined(6, "COLOR_6");
    public static final CustomColor COLOR_7 = predefined(7, "COLOR_7");
    public static final CustomColor COLOR_8 = predefined(8, "COLOR_8");
    public static final CustomColor COLOR_9 = predefined(9, "COLOR_9");

    public static final CustomColor UPTICK_COLOR = predefined(20, "UPTICK");
    public static final CustomColor DOWNTICK_COLOR = predefined(21, "DOWNTICK");
    public static final CustomColor NEUTRAL_TICK_COLOR = predefined(22, "NEUTRAL_TICK");
    public static final CustomColor SYMBOL_DEFAULT_COLOR = predefined(23, "SYMBOL_DEFAULT");
    public static final CustomColor VOLUME_COLOR = predefined(24, "VOLUME");
    public static final CustomColor DRAWING_COLOR = predefined(25, "DRAWING");
    public static final CustomColor OVAL_COLOR = predefined(26, "OVAL");
    public static final CustomColor CURSOR_COLOR = predefined(27, "CURSOR");
    public static final CustomColor GRID_DEFAULT_COLOR = predefined(28, "GRID_DEFAULT");
    public static final CustomColor SUBGRAPH_BACKGROUND_COLOR = predefined(29, "SUBGRAPH_BACKGROUND");
    public static final CustomColor ALERT_COLOR = predefined(30, "ALERT");

    public static final CustomColor MONKEY_POC_COLOR = predefined(60, "MONKEY_POC");
    public static final CustomColor MONKEY_VA_COLOR = predefined(61, "MONKEY_VA");
    private static final int MONKEY_FIRST = 40;
    public static final CustomColor[] MONKEY_CUSTOM_COLORS = rangeOf(MONKEY_FIRST, 16, "MONKEY_");

    private static final CustomColor[] BACKGROUND_COLORS = rangeOf(70, 10, "BACKGROUND_");
    private static final CustomColor[] RAINBOW_COLORS = rangeOf(90, 10, "RAINBOW_");

    public static final CustomColor RED = new CustomColor(Color.RED);
    public static final CustomColor GREEN = new CustomColor(Color.GREEN);
    public static final CustomColor YELLOW = new CustomColor(Color.YELLOW);
    public static final CustomColor BLACK = new CustomColor(Color.BLACK);
    public static final CustomColor DASH_COLOR = new CustomColor(Color.GRAY);

    private static final CustomColor[] PLOT_PALETTE = {
        COLOR_0, COLOR_1, COLOR_2, COLOR_3, COLOR_4, COLOR_5, COLOR_6, COLOR_7, COLOR_8, COLOR_9
    };

    /** Every predefined colour, for persistence. */
    public static final CustomColor[] ALL_CUSTOM_COLORS = concat(concat(concat(PLOT_PALETTE, new CustomColor[] {
        UPTICK_COLOR, DOWNTICK_COLOR, NEUTRAL_TICK_COLOR, SYMBOL_DEFAULT_COLOR, VOLUME_COLOR, DRAWING_COLOR,
        OVAL_COLOR, CURSOR_COLOR, GRID_DEFAULT_COLOR, SUBGRAPH_BACKGROUND_COLOR, ALERT_COLOR,
        MONKEY_POC_COLOR, MONKEY_VA_COLOR}), MONKEY_CUSTOM_COLORS), concat(BACKGROUND_COLORS, RAINBOW_COLORS));

    private final int index;
    /** The concrete colour's ARGB value (not a java.awt.Color, so that Gson can persist it), null for a predefined one. */
    private final Integer rgb;
    private final String name;

    /** A custom colour of that RGB value. */
    public CustomColor(Color color) {
        this(CUSTOM_INDEX, color, null);
    }

    /** The colour of that index with that concrete colour (null for the predefined colour of the index). */
    public CustomColor(int index, Color color) {
        this(index, color, null);
    }

    /** A copy of the colour. */
    public CustomColor(CustomColor other) {
        this(other.index, other.getColor(), other.name);
    }

    private CustomColor(int index, Color color, String name) {
        this.index = index;
        this.rgb = color == null ? null : color.getRGB();
        this.name = name;
    }

    private static CustomColor predefined(int index, String name) {
        return new CustomColor(index, null, name);
    }

    private static CustomColor[] rangeOf(int first, int count, String prefix) {
        CustomColor[] result = new CustomColor[count];
        for (int i = 0; i < count; i++)
            result[i] = predefined(first + i, prefix + i);
        return result;
    }

    private static CustomColor[] concat(CustomColor[] a, CustomColor[] b) {
        CustomColor[] result = new CustomColor[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** The palette slot, -1 for a custom colour, -100 for {@link #DEFAULT}. */
    public int getIndex() {
        return index;
    }

    /** The concrete colour, or null for a predefined one. */
    public Color getColor() {
        return rgb == null ? null : new Color(rgb, true);
    }

    /**
     * A custom colour with the built-in RGB value of the predefined colour of that index (the plot palette
     * cycles through 10 colours; the other kinds have their own shades).
     */
    public static CustomColor getColor(int index) {
        return new CustomColor(defaultColorOf(index));
    }

    private static final Color[] PLOT_RGB = {
        new Color(0xFF00FF), new Color(0x00FFFF), new Color(0xFF8080), new Color(0x808080), new Color(0xFFC800),
        new Color(0xFF0000), new Color(0x00FF00), new Color(0x404040), new Color(0xFFFF00), new Color(0xFFFFFF)
    };

    private static Color defaultColorOf(int index) {
        if (index == UPTICK_COLOR.index)
            return new Color(0x00CC00);
        if (index == DOWNTICK_COLOR.index)
            return new Color(0xCC0000);
        if (index == VOLUME_COLOR.index || index == GRID_DEFAULT_COLOR.index || index == NEUTRAL_TICK_COLOR.index)
            return Color.GRAY;
        if (index == MONKEY_POC_COLOR.index)
            return Color.ORANGE;
        if (index == MONKEY_VA_COLOR.index)
            return new Color(0x6060A0);
        if (isMonkeyColorIndex(index))
            return Color.getHSBColor((index - MONKEY_FIRST) / (float) MONKEY_CUSTOM_COLORS.length, 0.7f, 0.9f);
        if (index >= BACKGROUND_COLORS[0].index && index <= BACKGROUND_COLORS[BACKGROUND_COLORS.length - 1].index)
            return Color.getHSBColor((index - BACKGROUND_COLORS[0].index) / 10f, 0.3f, 0.25f);
        if (index >= RAINBOW_COLORS[0].index && index <= RAINBOW_COLORS[RAINBOW_COLORS.length - 1].index)
            return Color.getHSBColor((index - RAINBOW_COLORS[0].index) / 10f, 1f, 1f);
        if (index < 0)
            return Color.WHITE;
        return PLOT_RGB[index % PLOT_RGB.length];
    }

    /** The predefined colour of that index (as text), for persistence; an unknown index gives a colour of its own. */
    public static CustomColor findByIndex(String index) {
        int i = Integer.parseInt(index.trim());
        if (i == DEFAULT.index)
            return DEFAULT;
        for (CustomColor c : ALL_CUSTOM_COLORS) {
            if (c.index == i)
                return c;
        }
        return new CustomColor(i, null);
    }

    /** The plot colours, in the order plots take them. */
    public static CustomColor[] getFullCompatiblePalette() {
        return PLOT_PALETTE.clone();
    }

    public static CustomColor[] getAllColors() {
        return PLOT_PALETTE.clone();
    }

    /** The plot colours and the rainbow colours. */
    public static CustomColor[] getExtendedPalette() {
        return concat(PLOT_PALETTE, RAINBOW_COLORS);
    }

    public static CustomColor[] getAllBackGroundColors() {
        return BACKGROUND_COLORS.clone();
    }

    public static CustomColor[] getAllRainbowColors() {
        return RAINBOW_COLORS.clone();
    }

    /** The n-th plot colour, cycling through the palette. */
    public static CustomColor getSomeColor(int n) {
        return PLOT_PALETTE[Math.floorMod(n, PLOT_PALETTE.length)];
    }

    public static boolean isMonkeyColorIndex(int index) {
        return index >= MONKEY_FIRST && index < MONKEY_FIRST + MONKEY_CUSTOM_COLORS.length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CustomColor))
            return false;
        CustomColor that = (CustomColor) o;
        return index == that.index && Objects.equals(rgb, that.rgb);
    }

    @Override
    public int hashCode() {
        return 31 * index + Objects.hashCode(rgb);
    }

    @Override
    public String toString() {
        return name != null ? name : "CustomColor{" + getColor() + "}";
    }
}

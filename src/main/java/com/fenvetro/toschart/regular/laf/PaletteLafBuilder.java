/*
 * Collects named color lists into a map and hands them to a DefaultPaletteLookAndFeel. Each add
 * method fills one palette, reading colors from the UIDefaults given at construction or from
 * built-in defaults, and returns the builder for chaining. Only palettes added before build are
 * present, and adding the same palette again replaces its list. The static ChartColor arrays pair
 * each palette name with every index of the simple, background and rainbow palettes.
 */
package com.fenvetro.toschart.regular.laf;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

/**
 * Builds Palette-based laf basing on the L&F properties. By default, it takes colors from
 * {@code UIDefaults.getColor(String)}, but you have an opportunity to take colors from any other source.
 */
@NonNls
public class PaletteLafBuilder {

    /**
     * These names are the keys under which the add methods store their lists and under which
     * getColor later looks them up.
     */
    public static final String SIMPLE_PALETTE_NAME = "simple";
    public static final String REGULAR_PALETTE_NAME = "regular";
    public static final String BACKGROUND_PALETTE_NAME = "background";
    public static final String RAINBOW_PALETTE_NAME = "rainbow";

    /**
     * Sizes match the lists the add methods build: 16 simple, 9 background and 20 rainbow colors.
     * An index past the end wraps around when it is read through
     * DefaultPaletteLookAndFeel.getColor.
     */
    public static final ChartColor[] SIMPLE_PALETTE = new ChartColor[16];
    public static final ChartColor[] BACKGROUND_PALETTE = new ChartColor[9];
    public static final ChartColor[] RAINBOW_PALETTE = new ChartColor[20];

    public static final Color[] BACKGROUND_COLORS = new Color[]
        {
            new Color(0x0a004e),
            Color.BLACK,
            new Color(0x281802),
            new Color(0x7f7f7f),
            new Color(0xc9d3de),
            new Color(0xc9d7bd),
            new Color(0xf3f3f3),
            new Color(0xfffdec),
            Color.WHITE
        };

    private static final Color VOLUME_DEFAULT_COLOR = new Color(0x456de5);
    private static final Color OVAL_COLOR = new Color(0xd4d4d4);
    private static final Color CURSOR_COLOR = new Color(0x996600);
    private static final Color GRID_COLOR = new Color(0x00447D);
    private static final Color ALERT_COLOR = new Color(0xd58a00);

    public static final Color[] DEFAULT_SIMPLE_PALETTE = new Color[]
        {
            Color.MAGENTA,
            new Color(8, 143, 8),
            new Color(238, 129, 129),
            new Color(0, 198, 255),
            new Color(255, 168, 0),
            Color.RED,
            Color.BLUE,
            new Color(115, 114, 114),
            new Color(130, 40, 180),
            new Color(0, 255, 0),
            new Color(12632063),
            new Color(2200656),
            new Color(16750080),
            new Color(16315345),
            new Color(6881196),
            new Color(5833676)
        };

    public static final Color[] DEFAULT_RAINBOW_PALETTE = new Color[]
        {
            new Color(10, 93, 128),
            new Color(77, 106, 209),
            new Color(187, 118, 255),
            new Color(193, 96, 196),
            new Color(255, 64, 64),
            new Color(255, 126, 0),
            new Color(231, 190, 0),
            new Color(0, 197, 49),
            new Color(10, 127, 72),
            new Color(143, 239, 191),
            new Color(0, 255, 255),
            new Color(116, 189, 232),
            new Color(249, 233, 167),
            new Color(246, 188, 179),
            new Color(192, 191, 255),
            new Color(234, 136, 255),
            new Color(255, 102, 255),
            new Color(255, 126, 156),
            new Color(146, 46, 46),
            new Color(77, 56, 116),
        };

    static {
        // Entry i of each array refers to index i of the palette with the matching name.
        for (int i = 0; i < SIMPLE_PALETTE.length; i++)
            SIMPLE_PALETTE[i] = new ChartColor(SIMPLE_PALETTE_NAME, i);

        for (int i = 0; i < BACKGROUND_PALETTE.length; i++)
            BACKGROUND_PALETTE[i] = new ChartColor(BACKGROUND_PALETTE_NAME, i);


        for (int i = 0; i < RAINBOW_PALETTE.length; i++)
            RAINBOW_PALETTE[i] = new ChartColor(RAINBOW_PALETTE_NAME, i);
    }

    /**
     * Subclasses can put palettes of their own here before build. DefaultPaletteLookAndFeel copies
     * the map, so palettes put afterwards do not reach an instance that was already built.
     */
    protected final Map<String, List<Color>> map = new HashMap<String, List<Color>>();

    private final UIDefaults defaults;

    public PaletteLafBuilder(UIDefaults defaults) {
        this.defaults = defaults;
    }

    public PaletteLafBuilder addSimplePalette() {
        int length = DEFAULT_SIMPLE_PALETTE.length;
        List<Color> colors = new ArrayList<Color>(length);
        for (int index = 0; index < length; index++) {
            // Each slot reads TosChart.CustomColor followed by its index, such as
            // TosChart.CustomColor3. When that key has no color, it takes the default at the same
            // index.
            Color color = defaults.getColor("TosChart.CustomColor" + index);
            if (color == null)
                color = DEFAULT_SIMPLE_PALETTE[index];
            colors.add(color);
        }
        map.put(SIMPLE_PALETTE_NAME, colors);
        return this;
    }

    /**
     * List order fixes the index: 0 up, 1 down, 2 snapshot, 3 symbol, 4 volume, 5 drawing, 6 oval,
     * 7 cross, 8 axis foreground, 9 chart background, 10 alert. An index of 11 wraps back to 0
     * when read through DefaultPaletteLookAndFeel.
     */
    public PaletteLafBuilder addRegularPalette() {
        List<Color> colors = new ArrayList<Color>();
        colors.add(chooseColor("FullQuote.UpForeground", Color.GREEN));

        colors.add(chooseColor("FullQuote.DownForeground", Color.RED));

        colors.add(chooseColor("FullQuote.SnapshotForeground", Color.GRAY));

        // The symbol color gets alpha 128 whether it came from the UI defaults or the fallback.
        colors.add(addTransparency(chooseColor("TosChart.SymbolColor", Color.BLACK)));

        colors.add(chooseColor("TosChart.VolumeColor", VOLUME_DEFAULT_COLOR));

        colors.add(chooseColor("TosChart.DrawingColor", Color.BLACK));

        colors.add(chooseColor("TosChart.OvalColor", OVAL_COLOR));

        colors.add(chooseColor("TosChart.CrossColor", CURSOR_COLOR));

        colors.add(chooseColor("TosChart.AxisForeground", GRID_COLOR));

        colors.add(chooseColor("TosChart.ChartBackground", Color.WHITE));

        colors.add(chooseColor("TosChart.AlertColor", ALERT_COLOR));

        map.put(REGULAR_PALETTE_NAME, colors);
        return this;
    }

    /**
     * The background and rainbow palettes are fixed and never consult the UI defaults.
     */
    public PaletteLafBuilder addBackgroundPalette() {
        List<Color> colors = new ArrayList<Color>(BACKGROUND_COLORS.length);
        Collections.addAll(colors, BACKGROUND_COLORS);
        map.put(BACKGROUND_PALETTE_NAME, colors);
        return this;
    }

    public PaletteLafBuilder addRainbowPalette() {
        // Capacity uses the ChartColor array length, which equals the rainbow color count of 20.
        List<Color> colors = new ArrayList<Color>(RAINBOW_PALETTE.length);
        Collections.addAll(colors, DEFAULT_RAINBOW_PALETTE);
        map.put(RAINBOW_PALETTE_NAME, colors);
        return this;
    }

    public DefaultPaletteLookAndFeel build() {
        return new DefaultPaletteLookAndFeel(map);
    }

    /**
     * Returns the UI default under key, or defaultColor when none is set.
     */
    protected Color chooseColor(@NonNls String key, Color defaultColor) {
        Color c = defaults.getColor(key);
        if (c == null) return defaultColor;
        return c;
    }

    /**
     * Keeps the RGB values and sets alpha to 128, roughly half opacity, discarding any alpha the
     * input had.
     */
    protected static Color addTransparency(Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
    }

}

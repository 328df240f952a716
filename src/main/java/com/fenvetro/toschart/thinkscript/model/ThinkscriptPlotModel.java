/*
 * Describes one named plot of a script indicator: data and color keys and painting settings
 * handled by the superclass, plus flags for static hiding, title hiding, bubble display and
 * multiple colors, and per-instance keys for dynamic hiding and last-price bubbles. migrate merges
 * a saved plot into this one flag by flag, hands painting settings to their own migrate, and
 * builds the result through ThinkscriptPlotModelBuilder. Plots are identified by name compared
 * ignoring case, both in the migration name check and in getPlotIndex.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.RegularPlotModel;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Stores UI settings for ThinkScript indicator plot.
 */
public class ThinkscriptPlotModel extends RegularPlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings>
        implements MigratableModel<ThinkscriptPlotModel> {

    /**
     * Filled with this plot's name and the other plot's name when migrate is given a plot whose
     * name differs.
     */
    @NonNls
    public static final String MIGRATION_ERROR_TEMPLATE = "Can't migrate settings, plots are different: '%s' and '%s'";

    private final String name;
    private final boolean titleHidden;
    private final boolean showBubble;
    private final boolean multicolored;
    private final boolean hiddenStatic;
    // Common object keys
    private final CommonObjectKey<Boolean> hiddenDynamicKey = new CommonObjectKey<>(Boolean.class);
    /**
     * Like hiddenDynamicKey, created anew for every instance, so a copy never shares these keys
     * with the original.
     */
    private final CommonObjectKey<LastPriceBubbleModel> lastPriceBubbleKey;

    /**
     * Creates ThinkScript plot model with default painting settings.
     */
    public ThinkscriptPlotModel(DoubleKey dataKey, ItemObjectKey<PaletteBasedColor> colorKey, String name,
                                ChartColor defaultColor, PaintingStyle paintStyle) {
        // Default painting uses the FIRM curve style with the given paint style and color and no
        // defined colors; the plot is not statically hidden and its title, bubble and multicolor
        // flags are all off.
        this(dataKey, colorKey, name, false,
                new ThinkscriptPlotPaintingSettings(ChartCurveStyle.FIRM, 1, paintStyle, defaultColor, 0,
                        DefinedColors.NO_DEFINED_COLORS, false, false),
                false, false, false);
    }

    public ThinkscriptPlotModel(DoubleKey dataKey, ItemObjectKey<PaletteBasedColor> colorKey, String name,
                                boolean hiddenStatic, ThinkscriptPlotPaintingSettings paintingSettings,
                                boolean titleHidden, boolean showBubble, boolean multicolored) {
        super(dataKey, colorKey, paintingSettings);
        this.name = name;
        this.hiddenStatic = hiddenStatic;
        this.titleHidden = titleHidden;
        this.showBubble = showBubble;
        this.multicolored = multicolored;
        this.lastPriceBubbleKey = new CommonObjectKey<>(LastPriceBubbleModel.class);
    }

    public String getName() {
        return name;
    }

    public boolean isHiddenStatic() {
        return hiddenStatic;
    }

    public boolean isTitleHidden() {
        return titleHidden;
    }

    public boolean isShowBubble() {
        return showBubble;
    }

    public boolean isMulticolored() {
        return multicolored;
    }

    public CommonObjectKey<LastPriceBubbleModel> getLastPriceBubbleKey() {
        return lastPriceBubbleKey;
    }

    public CommonObjectKey<Boolean> getHiddenDynamicKey() {
        return hiddenDynamicKey;
    }

    @Override
    public ThinkscriptPlotModel migrate(ThinkscriptPlotModel oldModel,
                                        ThinkscriptPlotModel defaultModel) throws IllegalArgumentException {
        // Both the old and the default plot must carry this plot's name ignoring case, otherwise
        // IllegalArgumentException is thrown before anything is built.
        checkPlotNameMatching(oldModel);
        checkPlotNameMatching(defaultModel);
        final ThinkscriptPlotModelBuilder result = ThinkscriptPlotModelBuilder.from(this);
        result.withSettings(paintingSettings.migrate(oldModel.getPaintingSettings(), defaultModel.getPaintingSettings()));
        // Each flag that still equals the default takes the old plot's value, while one that
        // differs from the default keeps this plot's value. For example default showBubble false,
        // this false, old true gives true; with this true the result is true whatever old holds.
        if (hiddenStatic == defaultModel.isHiddenStatic())
            result.withHiddenStatic(oldModel.isHiddenStatic());
        if (titleHidden == defaultModel.isTitleHidden())
            result.withTitleHidden(oldModel.isTitleHidden());
        if (showBubble == defaultModel.isShowBubble())
            result.withShowBubble(oldModel.isShowBubble());
        if (multicolored == defaultModel.isMulticolored())
            result.withMulticolored(oldModel.isMulticolored());
        return result.build();
    }

    private void checkPlotNameMatching(ThinkscriptPlotModel model) {
        if (!getName().equalsIgnoreCase(model.getName()))
            throw new IllegalArgumentException(String.format(MIGRATION_ERROR_TEMPLATE, getName(), model.getName()));
    }

    /**
     * Returns index of plot with given name in list of plots, or '-1' if plot is not found.
     */
    public static int getPlotIndex(List<ThinkscriptPlotModel> plots, String plotName) {
        // Returns the first match, so when two names are equal ignoring case the later plot is
        // never found.
        for (int i = 0; i < plots.size(); i++) {
            ThinkscriptPlotModel plotModel = plots.get(i);
            if (plotModel.getName().equalsIgnoreCase(plotName)) {
                return i;
            }
        }
        return -1;
    }

    public ThinkscriptPlotModel copy() {
        // New key objects are constructed from the existing ones and the painting settings are
        // copied; the constructor also gives the copy fresh dynamic-hiding and last-price-bubble
        // keys.
        return new ThinkscriptPlotModel(new DoubleKey(getValuesKey()),
                new ItemObjectKey<>(getColorKey()), getName(), isHiddenStatic(),
                getPaintingSettings().copy(), isTitleHidden(), isShowBubble(), isMulticolored());
    }
}

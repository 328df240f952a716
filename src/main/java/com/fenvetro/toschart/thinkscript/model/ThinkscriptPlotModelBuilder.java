/*
 * Collects the keys, name, display flags and painting settings of one plot and passes them to the
 * ThinkscriptPlotModel constructor in build. The from factory loads every property of an existing
 * model, so a caller can change a few fields and rebuild; each setter returns the builder for
 * chaining. Nothing is validated here, and build may be called more than once, each call creating
 * a new model that shares the same key and settings objects.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

public class ThinkscriptPlotModelBuilder {
    private String name = "";
    private boolean hiddenStatic;
    private boolean titleHidden;
    private boolean showBubble;
    private boolean multicolored;
    /**
     * Each builder starts with its own default settings object (firm simple line, weight 1,
     * black), which withSettings replaces by reference.
     */
    private ThinkscriptPlotPaintingSettings settings =
            new ThinkscriptPlotPaintingSettingsBuilder().build();

    /**
     * Set by the constructor and replaceable through withDataKey and withColorKey; null is
     * accepted without a check.
     */
    protected DoubleKey dataKey;
    protected ItemObjectKey<PaletteBasedColor> colorKey;

    public ThinkscriptPlotModelBuilder(DoubleKey dataKey, ItemObjectKey<PaletteBasedColor> colorKey) {
        this.dataKey = dataKey;
        this.colorKey = colorKey;
    }

    public static ThinkscriptPlotModelBuilder from(ThinkscriptPlotModel model) {
        ThinkscriptPlotModelBuilder builder = new ThinkscriptPlotModelBuilder(model.getValuesKey(), model.getColorKey());
        builder.withName(model.getName());
        builder.withHiddenStatic(model.isHiddenStatic());
        builder.withTitleHidden(model.isTitleHidden());
        builder.withShowBubble(model.isShowBubble());
        builder.withMulticolored(model.isMulticolored());
        builder.withSettings(model.getPaintingSettings());
        return builder;
    }

    /**
     * The settings argument sits between hiddenStatic and titleHidden in the model constructor,
     * unlike the field order here.
     */
    public ThinkscriptPlotModel build() {
        return new ThinkscriptPlotModel(dataKey, colorKey, name, hiddenStatic, settings, titleHidden, showBubble, multicolored);
    }

    public ThinkscriptPlotModelBuilder withDataKey(DoubleKey dataKey) {
        this.dataKey = dataKey;
        return this;
    }

    public ThinkscriptPlotModelBuilder withColorKey(ItemObjectKey<PaletteBasedColor> colorKey) {
        this.colorKey = colorKey;
        return this;
    }

    public ThinkscriptPlotModelBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public ThinkscriptPlotModelBuilder withHiddenStatic(boolean hiddenStatic) {
        this.hiddenStatic = hiddenStatic;
        return this;
    }

    public ThinkscriptPlotModelBuilder withTitleHidden(boolean titleHidden) {
        this.titleHidden = titleHidden;
        return this;
    }

    public ThinkscriptPlotModelBuilder withShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
        return this;
    }

    public ThinkscriptPlotModelBuilder withMulticolored(boolean multicolored) {
        this.multicolored = multicolored;
        return this;
    }

    public ThinkscriptPlotModelBuilder withSettings(ThinkscriptPlotPaintingSettings settings) {
        this.settings = settings;
        return this;
    }
}

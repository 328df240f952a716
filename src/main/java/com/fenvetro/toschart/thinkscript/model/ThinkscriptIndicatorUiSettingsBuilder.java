/*
 * Collects the parts of a ThinkscriptIndicatorUISettings one at a time and assembles them with
 * build. Each field starts at the same empty or default constant the settings class uses, so unset
 * parts come out as in its one-argument constructor. from loads every part of an existing settings
 * object, after which callers such as migrate replace just the parts they change. The with methods
 * store the given reference and return the builder for chaining; build may be called repeatedly
 * and each call creates a new settings object.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;

import java.util.List;

public class ThinkscriptIndicatorUiSettingsBuilder {
    /**
     * Lists are held by reference here; copying of clouds, profiles, monkey bars, alerts and
     * orders into read-only lists happens in the settings constructor when build runs.
     */
    private List<ThinkscriptPlotModel> plots = ThinkscriptIndicatorUISettings.NO_PLOTS;
    private List<RegularHlocModel<PaletteBasedColor>> hlocs = ThinkscriptIndicatorUISettings.NO_HLOCS;
    private List<CloudModel> clouds = ThinkscriptIndicatorUISettings.NO_CLOUDS;
    private List<ProfileModel<SimpleChartProfileValue>> profiles = ThinkscriptIndicatorUISettings.NO_PROFILES;
    private List<MonkeyBarsStudyModel> monkeyBars = ThinkscriptIndicatorUISettings.NO_MONKEY_BARS;
    private ThinkscriptSwamiModel swamiModel = ThinkscriptSwamiModel.NO_SWAMI;
    private List<AlertModel> alerts = ThinkscriptIndicatorUISettings.NO_ALERTS;
    private List<OrderModel> orders = ThinkscriptIndicatorUISettings.NO_ORDERS;
    private DefinedColors definedColors = DefinedColors.NO_DEFINED_COLORS;
    private List<ThinkscriptBubbleModel> bubbleModels = ThinkscriptIndicatorUISettings.NO_BUBBLES;
    /**
     * Null by default, matching NO_MONKEY_BARS_EXP.
     */
    private MonkeyBarsExpandedProfileModel monkeyBarsExp = ThinkscriptIndicatorUISettings.NO_MONKEY_BARS_EXP;
    private boolean hidden = ThinkscriptIndicatorUISettings.DEFAULT_HIDDEN;
    private boolean leftAxis = ThinkscriptIndicatorUISettings.DEFAULT_LEFT_AXIS;

    /**
     * Loads all thirteen values the full settings constructor takes, so building right away
     * rebuilds settings holding the same parts as the source, though with new object keys.
     */
    public static ThinkscriptIndicatorUiSettingsBuilder from(ThinkscriptIndicatorUISettings uiSettings) {
        return new ThinkscriptIndicatorUiSettingsBuilder()
                .withPlots(uiSettings.getPlots())
                .withHlocs(uiSettings.getHlocs())
                .withClouds(uiSettings.getClouds())
                .withProfiles(uiSettings.getProfiles())
                .withMonkeyBars(uiSettings.getMonkeyBars())
                .withSwamiModel(uiSettings.getSwamiModel())
                .withAlerts(uiSettings.getAlerts())
                .withOrders(uiSettings.getOrders())
                .withDefinedColors(uiSettings.getDefinedColors())
                .withHidden(uiSettings.isHidden())
                .withLeftAxis(uiSettings.isLeftAxis())
                .withMonkeyBarsExp(uiSettings.getMonkeyBarsExp())
                .withBubbles(uiSettings.getBubbleModels());
    }

    /**
     * Argument order follows the settings constructor, where profiles come before clouds; keep the
     * two in step if that constructor changes.
     */
    public ThinkscriptIndicatorUISettings build() {
        return new ThinkscriptIndicatorUISettings(plots, hlocs, profiles, monkeyBars, clouds,
                swamiModel, alerts, orders, hidden, leftAxis, definedColors, monkeyBarsExp, bubbleModels);
    }

    /**
     * Stores the list itself, so changes made to it before build are still seen when build passes
     * it on.
     */
    public ThinkscriptIndicatorUiSettingsBuilder withPlots(List<ThinkscriptPlotModel> plots) {
        this.plots = plots;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withHlocs(List<RegularHlocModel<PaletteBasedColor>> hlocs) {
        this.hlocs = hlocs;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withClouds(List<CloudModel> clouds) {
        this.clouds = clouds;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withProfiles(List<ProfileModel<SimpleChartProfileValue>> profiles) {
        this.profiles = profiles;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withMonkeyBars(List<MonkeyBarsStudyModel> monkeyBars) {
        this.monkeyBars = monkeyBars;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withSwamiModel(ThinkscriptSwamiModel swamiModel) {
        this.swamiModel = swamiModel;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withAlerts(List<AlertModel> alerts) {
        this.alerts = alerts;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withOrders(List<OrderModel> orders) {
        this.orders = orders;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withDefinedColors(DefinedColors definedColors) {
        this.definedColors = definedColors;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withLeftAxis(boolean leftAxis) {
        this.leftAxis = leftAxis;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withMonkeyBarsExp(MonkeyBarsExpandedProfileModel monkeyBarsExp) {
        this.monkeyBarsExp = monkeyBarsExp;
        return this;
    }

    public ThinkscriptIndicatorUiSettingsBuilder withBubbles(List<ThinkscriptBubbleModel> bubbleModels) {
        this.bubbleModels = bubbleModels;
        return this;
    }
}

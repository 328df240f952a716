/*
 * Holds the display settings of a script-driven indicator: its plots and HLOC bars (kept by the
 * superclass), clouds, profiles, monkey-bar studies, alerts, orders, defined colors, bubbles and
 * two flags, plus per-instance keys for chart objects. Instances come from the constructors or
 * from ThinkscriptIndicatorUiSettingsBuilder, which migrate uses to assemble its result. migrate
 * merges a previously saved settings object into this one, using a defaults object as reference,
 * and hands per-plot, per-alert, per-order and color merging to those models' own migrate methods.
 * copy makes a deep copy by copying every element and going back through the full constructor.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.RegularIndicatorUISettings;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;

/**
 * Stores UI (graphic) properties of ThinkScript indicator.
 */
public class ThinkscriptIndicatorUISettings extends RegularIndicatorUISettings<PaletteBasedColor, ThinkscriptPlotModel>
        implements MigratableModel<ThinkscriptIndicatorUISettings> {
    /**
     * Shared empty defaults used by the short constructor and by the builder's starting values;
     * NO_MONKEY_BARS_EXP is null, so an absent expanded monkey-bar profile is represented by null,
     * and copy checks for it by identity.
     */
    public static final List<RegularHlocModel<PaletteBasedColor>> NO_HLOCS = emptyList();
    public static final List<ProfileModel<SimpleChartProfileValue>> NO_PROFILES = emptyList();
    public static final List<MonkeyBarsStudyModel> NO_MONKEY_BARS = emptyList();
    public static final MonkeyBarsExpandedProfileModel NO_MONKEY_BARS_EXP = null;
    public static final List<CloudModel> NO_CLOUDS = emptyList();
    public static final List<ThinkscriptPlotModel> NO_PLOTS = emptyList();
    public static final List<AlertModel> NO_ALERTS = emptyList();
    public static final List<OrderModel> NO_ORDERS = emptyList();
    public static final boolean DEFAULT_HIDDEN = false;
    public static final boolean DEFAULT_LEFT_AXIS = false;
    public static final List<ThinkscriptBubbleModel> NO_BUBBLES = emptyList();

    private final boolean hidden;
    private final boolean leftAxis;
    private final transient List<CloudModel> clouds;
    private final transient List<ProfileModel<SimpleChartProfileValue>> profiles;
    private final transient List<MonkeyBarsStudyModel> monkeyBars;
    private final transient MonkeyBarsExpandedProfileModel monkeyBarsExp;
    private final transient ThinkscriptSwamiModel swamiModel;
    private final List<AlertModel> alerts;
    private final List<OrderModel> orders;
    private final DefinedColors definedColors;
    private final List<ThinkscriptBubbleModel> bubbleModels;
    // Common object keys
    private final CommonObjectKey<List<ChartLabelModel>> labelsKey;
    private final CommonObjectKey<ChartColor> commonBackgroundKey;
    private final ItemObjectKey<ChartVerticalLineModel> verticalLinesKey;
    private final CommonObjectKey<List<LastPriceBubbleModel>> lastPriceBubblesKey;
    private final ItemObjectKey<List<ChartValueLabel>> valueLabelsKey;

    /**
     * Creates settings with the given plots and every other part empty or at its default value.
     */
    public ThinkscriptIndicatorUISettings(List<ThinkscriptPlotModel> plots) {
        this(plots, NO_HLOCS, NO_PROFILES, NO_MONKEY_BARS, NO_CLOUDS, ThinkscriptSwamiModel.NO_SWAMI, NO_ALERTS,
                NO_ORDERS, DEFAULT_HIDDEN, DEFAULT_LEFT_AXIS, DefinedColors.NO_DEFINED_COLORS,
                NO_MONKEY_BARS_EXP, NO_BUBBLES);
    }

    public ThinkscriptIndicatorUISettings(List<ThinkscriptPlotModel> plots, List<RegularHlocModel<PaletteBasedColor>> hlocs,
                                  List<ProfileModel<SimpleChartProfileValue>> profiles,
                                  List<MonkeyBarsStudyModel> monkeyBars,
                                  List<CloudModel> clouds, ThinkscriptSwamiModel swamiModel,
                                  List<AlertModel> alerts, List<OrderModel> orders,
                                  boolean hidden, boolean leftAxis, DefinedColors definedColors,
                                  MonkeyBarsExpandedProfileModel monkeyBarsExp,
                                  List<ThinkscriptBubbleModel> bubbleModels) {
        // Plots and HLOCs go to the superclass; this class reads them back through the plots and
        // hlocs fields in findPlotByName and copy, and through getPlots in migrate.
        super(plots, hlocs);
        this.hidden = hidden;
        this.leftAxis = leftAxis;
        this.definedColors = definedColors;
        // Each of these five lists is copied into a new ArrayList and wrapped read-only, so later
        // changes to the caller's list do not reach this object and the getters return lists that
        // reject modification; a null list here fails in the ArrayList constructor.
        this.clouds = unmodifiableList(new ArrayList<>(clouds));
        this.profiles = unmodifiableList(new ArrayList<>(profiles));
        this.monkeyBars = unmodifiableList(new ArrayList<>(monkeyBars));
        this.alerts = unmodifiableList(new ArrayList<>(alerts));
        this.orders = unmodifiableList(new ArrayList<>(orders));
        this.swamiModel = swamiModel;
        this.monkeyBarsExp = monkeyBarsExp;
        this.bubbleModels = bubbleModels;

        // Keys are created fresh for every instance, including each copy, so two settings objects
        // never share a key even when their contents are equal.
        this.labelsKey = new CommonObjectKey<>(emptyList().getClass());
        this.commonBackgroundKey = new CommonObjectKey<>(ChartColor.class);
        this.verticalLinesKey = new ItemObjectKey<>(ChartVerticalLineModel.class);
        this.lastPriceBubblesKey = new CommonObjectKey<>(emptyList().getClass());
        this.valueLabelsKey = new ItemObjectKey<>(emptyList().getClass());
    }

    public List<CloudModel> getClouds() {
        return clouds;
    }

    public List<AlertModel> getAlerts() {
        return alerts;
    }

    public List<OrderModel> getOrders() {
        return orders;
    }

    public List<ProfileModel<SimpleChartProfileValue>> getProfiles() {
        return profiles;
    }

    public List<MonkeyBarsStudyModel> getMonkeyBars() {
        return monkeyBars;
    }

    public MonkeyBarsExpandedProfileModel getMonkeyBarsExp() {
        return monkeyBarsExp;
    }

    public ThinkscriptSwamiModel getSwamiModel() {
        return swamiModel;
    }

    public boolean isLeftAxis() {
        return leftAxis;
    }

    public boolean isHidden() {
        return hidden;
    }

    public DefinedColors getDefinedColors() {
        return definedColors;
    }

    /**
     * Returns the first plot whose name matches ignoring case, or null if none does; migrate uses
     * this to pair plots across settings objects, so plot order does not matter there.
     */
    public ThinkscriptPlotModel findPlotByName(String name) {
        for (ThinkscriptPlotModel plot : plots) {
            if (plot.getName().equalsIgnoreCase(name))
                return plot;
        }
        return null;
    }

    public List<ThinkscriptBubbleModel> getBubbleModels() {
        return bubbleModels;
    }

    public CommonObjectKey<List<ChartLabelModel>> getLabelsKey() {
        return labelsKey;
    }

    public CommonObjectKey<ChartColor> getCommonBackgroundKey() {
        return commonBackgroundKey;
    }

    public ItemObjectKey<ChartVerticalLineModel> getVerticalLinesKey() {
        return verticalLinesKey;
    }

    public CommonObjectKey<List<LastPriceBubbleModel>> getLastPriceBubblesKey() {
        return lastPriceBubblesKey;
    }

    public ItemObjectKey<List<ChartValueLabel>> getValueLabelsKey() {
        return valueLabelsKey;
    }

    @Override
    public ThinkscriptIndicatorUISettings migrate(ThinkscriptIndicatorUISettings oldSettings,
                                                  ThinkscriptIndicatorUISettings defaultSettings) {
        // Starts from all of this object's values; the steps below overwrite only plots, defined
        // colors, alerts, orders and possibly the two flags, so every other part comes from this
        // object unchanged.
        ThinkscriptIndicatorUiSettingsBuilder result = ThinkscriptIndicatorUiSettingsBuilder.from(this);

        // Plots are paired by name: a plot with no same-named plot in oldSettings is kept as is,
        // otherwise it is migrated against the old plot and the defaults' plot of that name, and
        // ThinkscriptPlotModel.migrate requires both names to match.
        List<ThinkscriptPlotModel> newPlots = new ArrayList<>(getPlots());
        for (int i = 0; i < newPlots.size(); i++) {
            ThinkscriptPlotModel currentPlot = newPlots.get(i);
            String plotName = currentPlot.getName();
            ThinkscriptPlotModel oldPlot = oldSettings.findPlotByName(plotName);
            ThinkscriptPlotModel newPlot = oldPlot == null ?
                    currentPlot : currentPlot.migrate(oldPlot, defaultSettings.findPlotByName(plotName));
            newPlots.set(i, newPlot);
        }
        result.withPlots(newPlots);
        result.withDefinedColors(definedColors.migrate(
                oldSettings.getDefinedColors(), defaultSettings.getDefinedColors()));

        List<AlertModel> newAlerts = new ArrayList<>(getAlerts());
        List<AlertModel> defaultAlerts = defaultSettings.getAlerts();
        List<AlertModel> oldAlerts = oldSettings.getAlerts();

        // Alerts are paired by position, not by name, and only as far as both the current and old
        // lists reach; for example 3 current and 2 old alerts migrate indices 0 and 1 and keep the
        // third unchanged. defaultAlerts is read with the same index.
        int numberOfAlertsToMigrate = Math.min(newAlerts.size(), oldAlerts.size());

        for (int i = 0; i < numberOfAlertsToMigrate; i++) {
            AlertModel newAlert = newAlerts.get(i)
                    .migrate(oldAlerts.get(i), defaultAlerts.get(i));
            newAlerts.set(i, newAlert);
        }
        result.withAlerts(newAlerts);

        List<OrderModel> newOrders = new ArrayList<>(getOrders());
        List<OrderModel> defaultOrders = defaultSettings.getOrders();
        List<OrderModel> oldOrders = oldSettings.getOrders();

        // Orders follow the same positional rule as alerts.
        int numberOfOrdersToMigrate = Math.min(newOrders.size(), oldOrders.size());

        for (int i = 0; i < numberOfOrdersToMigrate; i++) {
            OrderModel newOrder = newOrders.get(i)
                    .migrate(oldOrders.get(i), defaultOrders.get(i));
            newOrders.set(i, newOrder);
        }
        result.withOrders(newOrders);

        // A flag that still equals the defaults' value takes the old settings' value, so the
        // earlier choice survives; if this object differs from the default, its own value wins.
        // For example default false, current false, old true gives true.
        if (isHidden() == defaultSettings.isHidden())
            result.withHidden(oldSettings.isHidden());
        if (isLeftAxis() == defaultSettings.isLeftAxis())
            result.withLeftAxis(oldSettings.isLeftAxis());
        return result.build();
    }

    public ThinkscriptIndicatorUISettings copy() {
        // Each collection is rebuilt from element copies rather than shared, so changing the
        // copy's models does not affect this object.
        List<ThinkscriptPlotModel> plotsCopy = plots.stream().map(ThinkscriptPlotModel::copy).collect(Collectors.toList());
        List<RegularHlocModel<PaletteBasedColor>> hlocsCopy = hlocs.stream().map(RegularHlocModel::copy).collect(Collectors.toList());
        List<CloudModel> cloudsCopy = clouds.stream().map(CloudModel::copy).collect(Collectors.toList());
        List<ProfileModel<SimpleChartProfileValue>> profilesCopy = profiles.stream().map(ProfileModel::copy).collect(Collectors.toList());
        List<MonkeyBarsStudyModel> monkeyBarsCopy = monkeyBars.stream().map(MonkeyBarsStudyModel::copy).collect(Collectors.toList());
        List<AlertModel> alertsCopy = alerts.stream().map(AlertModel::copy).collect(Collectors.toList());
        List<OrderModel> ordersCopy = orders.stream().map(OrderModel::copy).collect(Collectors.toList());
        List<ThinkscriptBubbleModel> bubbleModelsCopy = bubbleModels.stream().map(ThinkscriptBubbleModel::copy).collect(Collectors.toList());
        // The absent markers are passed through by identity instead of being copied, since
        // NO_MONKEY_BARS_EXP is null and has no copy method to call; NO_SWAMI is likewise kept as
        // the same object.
        MonkeyBarsExpandedProfileModel monkeyBarsExpCopy = monkeyBarsExp == NO_MONKEY_BARS_EXP ? NO_MONKEY_BARS_EXP : monkeyBarsExp.copy();
        ThinkscriptSwamiModel swamiModelCopy = swamiModel == ThinkscriptSwamiModel.NO_SWAMI ? ThinkscriptSwamiModel.NO_SWAMI : swamiModel.copy();
        DefinedColors definedColorsCopy = definedColors.copy();
        // Going through the full constructor gives the copy its own object keys.
        return new ThinkscriptIndicatorUISettings(plotsCopy, hlocsCopy, profilesCopy, monkeyBarsCopy, cloudsCopy, swamiModelCopy, alertsCopy,
                ordersCopy, hidden, leftAxis, definedColorsCopy, monkeyBarsExpCopy, bubbleModelsCopy);
    }
}

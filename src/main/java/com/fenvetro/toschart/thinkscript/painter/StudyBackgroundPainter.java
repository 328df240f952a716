/*
 * Paints the background layer of thinkscript studies for a single painting type. The instance
 * paint method wraps the chart graphics and visible data in a PaintLambda that calls
 * paintBackground. It then hands off to the static paint, which calls paintStudy for each
 * displayable indicator. paintStudy skips hidden studies, resolves that study's Y converter and
 * formatter, and switches on the type to choose the models (plots, HLOCs, clouds, profiles, monkey
 * bars, orders, lines, labels) and a painter for each. Profile and monkey-bars painters come from
 * three unmodifiable static maps built once in the static initializer.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.thinkscript.IndicatorFilter;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ChartCurveStyle;
import com.fenvetro.toschart.thinkscript.model.ChartValueLabel;
import com.fenvetro.toschart.thinkscript.model.ChartVerticalLineModel;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.PaintLambda;
import com.fenvetro.toschart.thinkscript.painter.cloud.CloudPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.PlotPaintersByStyles;
import com.fenvetro.toschart.thinkscript.painter.profile.PointOfControlPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileClosePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileInitialBalancePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileOpenPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ValueAreaPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.monkey.MonkeyBarsPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.simple.SimplePointOfControlPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.simple.SimpleProfileBarsPainter;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.ARROWS_DOWN;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.ARROWS_UP;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.BOOLEAN_ARROWS_DOWN;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.BOOLEAN_ARROWS_UP;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.BOOLEAN_POINTS;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.BOOLEAN_WEDGES_DOWN;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.BOOLEAN_WEDGES_UP;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.DASHED_LINE;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.HISTOGRAM;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.HISTOGRAM_WITH_GAPS;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.HORIZONTAL_LINE;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.POINTS;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.SIMPLE_LINE;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.SQUARES;
import static com.fenvetro.toschart.thinkscript.model.PaintingStyle.TRIANGLES;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_CLOSE;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_INITIAL_BALANCE;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_OPEN;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_POC_VA;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_VALUES;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.MONKEY_BARS_VOLUME;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.PROFILE_POC_VA;
import static com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.PROFILE_VALUES;

public class StudyBackgroundPainter<L extends ToschartThinkScriptLafOwner> implements BackgroundPainter<L> {
    /**
     * Opacity passed to the bars painter that draws the volume model of monkey bars.
     */
    private static final int DEFAULT_OPACITY = 100;

    /**
     * Value-area opacities for monkey bars: a stronger edge with a nearly transparent inner fill.
     * Both the values map and the volume map use this pair, so their overlays match.
     */
    private static final int MONKEY_BARS_VA_EDGE_COLOR_OPACITY = 40;
    private static final int MONKEY_BARS_VA_INNER_COLOR_OPACITY = 3;

    /**
     * For plain profiles the inner opacity is higher than the edge, the reverse of the monkey-bars
     * pair.
     */
    private static final int PROFILE_VA_EDGE_COLOR_OPACITY = 20;
    private static final int PROFILE_VA_INNER_COLOR_OPACITY = 100;

    /**
     * Filters for volume studies. In the OVERLAPPED_VOLUME pass only HISTOGRAM plots get through;
     * in the PLOT pass only HISTOGRAM_WITH_GAPS plots do.
     */
    private static final Set<PaintingStyle> OVERLAPPED_STYLE = EnumSet.of(HISTOGRAM);
    private static final Set<PaintingStyle> VOLUME_STYLES = EnumSet.of(HISTOGRAM_WITH_GAPS);

    /**
     * Styles painted in the second PLOT pass for non-volume studies, after the lines. The set
     * includes POINTS, which matters because paintPlots turns SIMPLE_LINE plots with a POINTS line
     * style into POINTS.
     */
    private static final EnumSet<PaintingStyle> SIGNAL_STYLES = EnumSet.of(
        ARROWS_DOWN,
        ARROWS_UP,
        POINTS,
        BOOLEAN_ARROWS_DOWN,
        BOOLEAN_ARROWS_UP,
        BOOLEAN_POINTS,
        DASHED_LINE,
        HORIZONTAL_LINE,
        SQUARES,
        TRIANGLES,
        BOOLEAN_WEDGES_DOWN,
        BOOLEAN_WEDGES_UP
    );

    /**
     * The complement of SIGNAL_STYLES, so every PaintingStyle falls into exactly one of the two
     * PLOT passes. No plot is drawn twice, and none is skipped by style alone.
     */
    private static final Set<PaintingStyle> REGULAR_STYLES = EnumSet.complementOf(SIGNAL_STYLES);

    /**
     * Painters for plain profiles. paintStudy reads this map only with PROFILE_POC_VA and
     * PROFILE_VALUES, and both keys are filled below.
     */
    public static final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
        ProfileModel<SimpleChartProfileValue>>> PROFILE_PAINTERS;

    /**
     * Painters applied to the values model of each monkey-bars study. paintStudy reads this map
     * for the CLOSE, OPEN, INITIAL_BALANCE, VALUES and POC_VA types.
     */
    public static final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
        ProfileModel<RealMonkeyBarsValue>>> MONKEY_PAINTERS;

    /**
     * Painters applied to the volume model of each monkey-bars study. paintStudy reads this map
     * for MONKEY_BARS_VOLUME and MONKEY_BARS_POC_VA.
     */
    public static final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
        ProfileModel<SimpleChartProfileValue>>> MONKEY_VOLUME_PAINTERS;

    static {
        // Each map is filled as a local EnumMap and published only after being wrapped
        // unmodifiable, so the shared public constants can't be changed after class
        // initialization.
        final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
            ProfileModel<SimpleChartProfileValue>>>
            profilePainters = new EnumMap<>(ThinkscriptPaintingType.class);

        // A single key holds both the value-area painter and the simple point-of-control painter
        // through a multiplexor, so one PROFILE_POC_VA pass draws both.
        profilePainters.put(
            ThinkscriptPaintingType.PROFILE_POC_VA,
            new PainterMultiplexor<>(
                Arrays.asList(
                    new ValueAreaPainter<SimpleChartProfileValue, ProfileModel<SimpleChartProfileValue>>(ProfilePainter.DECREASED_OPACITY_COEFF,
                        PROFILE_VA_EDGE_COLOR_OPACITY, PROFILE_VA_INNER_COLOR_OPACITY),
                    new SimplePointOfControlPainter()
                )
            )
        );

        profilePainters.put(ThinkscriptPaintingType.PROFILE_VALUES,
            new SimpleProfileBarsPainter<SimpleChartProfileValue>());

        PROFILE_PAINTERS = Collections.unmodifiableMap(profilePainters);

        final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
            ProfileModel<RealMonkeyBarsValue>>>
            monkeyPainters = new EnumMap<>(ThinkscriptPaintingType.class);

        // Same pairing for monkey bars, using the monkey-bars value-area opacities and the generic
        // PointOfControlPainter typed to RealMonkeyBarsValue.
        monkeyPainters.put(
            ThinkscriptPaintingType.MONKEY_BARS_POC_VA,
            new PainterMultiplexor<>(
                Arrays.asList(
                    new ValueAreaPainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>(ProfilePainter.DECREASED_OPACITY_COEFF,
                        MONKEY_BARS_VA_EDGE_COLOR_OPACITY, MONKEY_BARS_VA_INNER_COLOR_OPACITY),
                    new PointOfControlPainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>()
                )
            )
        );

        monkeyPainters.put(
            ThinkscriptPaintingType.MONKEY_BARS_CLOSE,
            new ProfileClosePainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>()
        );

        monkeyPainters.put(
            ThinkscriptPaintingType.MONKEY_BARS_OPEN,
            new ProfileOpenPainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>()
        );

        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_INITIAL_BALANCE,
            new ProfileInitialBalancePainter<RealMonkeyBarsValue, ProfileModel<RealMonkeyBarsValue>>());


        //Painter for monkey bars
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_VALUES,
            new MonkeyBarsPainter<RealMonkeyBarsValue>(ThinkscriptUiIntegrationUtil.MONKEY_BARS_COLORS));
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_VOLUME,
            new MonkeyBarsPainter<RealMonkeyBarsValue>(ThinkscriptUiIntegrationUtil.MONKEY_BARS_COLORS));

        MONKEY_PAINTERS = Collections.unmodifiableMap(monkeyPainters);

        final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner,
            ProfileModel<SimpleChartProfileValue>>>
            volumePainters = new EnumMap<>(ThinkscriptPaintingType.class);

        // Volume bars use SimpleProfileBarsPainter with the flags true and false and full opacity,
        // instead of the colored MonkeyBarsPainter used for the values model.
        volumePainters.put(ThinkscriptPaintingType.MONKEY_BARS_VOLUME,
            new SimpleProfileBarsPainter<SimpleChartProfileValue>(true, false,
                DEFAULT_OPACITY));
        // The volume model gets its own value-area and point-of-control pair with the same
        // monkey-bars opacities, because in the POC_VA case paintStudy paints both models.
        volumePainters.put(
            ThinkscriptPaintingType.MONKEY_BARS_POC_VA,
            new PainterMultiplexor<>(
                Arrays.asList(
                    new ValueAreaPainter<SimpleChartProfileValue, ProfileModel<SimpleChartProfileValue>>(ProfilePainter.DECREASED_OPACITY_COEFF,
                        MONKEY_BARS_VA_EDGE_COLOR_OPACITY, MONKEY_BARS_VA_INNER_COLOR_OPACITY),
                    new PointOfControlPainter<SimpleChartProfileValue, ProfileModel<SimpleChartProfileValue>>()
                )
            )
        );

        MONKEY_VOLUME_PAINTERS = Collections.unmodifiableMap(volumePainters);
    }

    /**
     * The single painting type this instance draws. One paint call draws only this layer, for
     * every displayable study.
     */
    private final ThinkscriptPaintingType type;

    /**
     * Supplies the list of studies to paint for the current visible data.
     */
    private final IndicatorFilter indicatorFilter;
    /**
     * Provides the X converter once per paint, and a Y converter and formatter per study model.
     */
    private final ConvertersAndFormatters converters;

    /**
     * HLOC painters keyed by chart style. The HLOC case picks one for each HLOC model by that
     * model's own type.
     */
    private final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> hlocPainters;

    /**
     * Used only by the ORDER case, for strategy studies.
     */
    private final DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter;

    /**
     * Maps each plot PaintingStyle to the painter that paintPlots uses for it.
     */
    private final PlotPaintersByStyles plotPainters;

    public StudyBackgroundPainter(ThinkscriptPaintingType type,
                                  IndicatorFilter indicatorFilter,
                                  ConvertersAndFormatters converters,
                                  Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor,
                                      L>> hlocPainters,
                                  DataSequencePainter<ToschartThinkScriptLafOwner,
                                      OrderModel> orderPainter,
                                  PlotPaintersByStyles plotPainters) {
        this.type = type;
        this.indicatorFilter = indicatorFilter;
        this.converters = converters;
        this.hlocPainters = hlocPainters;
        this.orderPainter = orderPainter;
        this.plotPainters = plotPainters;
    }

    @Override
    public void paint(final ChartGraphics<? extends L> chartGraphics, final VisibleChartData visibleData) {
        // The X converter is fetched once and captured by the lambda. The Y converter and
        // formatter vary per study, so paintStudy resolves them and passes them in on each call.
        final XAxisConverter xConverter = converters.getXConverter();
        // This is an anonymous class rather than a Java lambda because PaintLambda.paint is
        // generic in T, and a lambda can't implement a generic method.
        PaintLambda<L> paintLambda = new PaintLambda<L>() {
            @Override
            public <T> void paint(DataSequencePainter<? super L, T> painter, T model, YAxisConverter yConverter,
                ChartFormatter formatter) {
                painter.paintBackground(chartGraphics, model, visibleData, xConverter, yConverter, formatter);
            }
        };
        // The static overload receives the drawing step as a PaintLambda, so the dispatch by type
        // does not depend on paintBackground itself.
        paint(indicatorFilter, type, converters, paintLambda, hlocPainters, orderPainter, visibleData, plotPainters);
    }

    public static <L extends ToschartThinkScriptLafOwner> void paint(IndicatorFilter indicatorFilter,
                                                                     ThinkscriptPaintingType type,
                                                                     ConvertersAndFormatters converters,
                                                                     PaintLambda<L> paintLambda,
                                                                     Map<ChartHlocStyle,
                                                                         RegularHlocPainter<PaletteBasedColor,
                                                                             L>>
                                                                         hlocPainters,
                                                                     DataSequencePainter<ToschartThinkScriptLafOwner,
                                                                         OrderModel> orderPainter,
                                                                     VisibleChartData visibleData,
                                                                     PlotPaintersByStyles plotPainters) {

        // Only the indicators that the filter reports as displayable for the visible data are
        // painted, in the order the filter returns them.
        for (ThinkscriptIndicatorModel model : indicatorFilter.filterDisplayableIndicators(visibleData)) {
            paintStudy(model, type, converters, paintLambda, hlocPainters, orderPainter, visibleData, plotPainters);
        }
    }

    public static <L extends ToschartThinkScriptLafOwner> void paintStudy(final ThinkscriptIndicatorModel model,
                                                                          final ThinkscriptPaintingType type,
                                                                          final ConvertersAndFormatters converters,
                                                                          final PaintLambda<L> paintLambda,
                                                                          final Map<ChartHlocStyle,
                                                                              RegularHlocPainter<PaletteBasedColor,
                                                                                  L>>
                                                                              hlocPainters,
                                                                          final DataSequencePainter<ToschartThinkScriptLafOwner,
                                                                              OrderModel> orderPainter,
                                                                          final VisibleChartData visibleData,
                                                                          PlotPaintersByStyles plotPainters) {

        // A hidden study draws nothing for any painting type, including its orders, labels and
        // vertical lines.
        final ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();
        if (uiSettings.isHidden()) {
            return;
        }

        // Converters are looked up by model, so every painter call for this study below shares one
        // Y converter and formatter pair.
        final YAxisConverter yAxisConverter = converters.getYConverter(model);
        final ChartFormatter formatter = converters.getYFormatter(model);

        // The VOLUME flag routes plots to the histogram-only passes, and the THERMO flag is the
        // only way into the SWAMI case.
        final boolean isVolume = model.getType() == IndicatorType.VOLUME;

        final boolean isSwami = model.getType() == IndicatorType.THERMO;

        final List<ThinkscriptPlotModel> plots = uiSettings.getPlots();

        switch (type) {
            // The overlapped-volume pass paints only the HISTOGRAM plots of volume studies and
            // skips every other study.
            case OVERLAPPED_VOLUME:
                if (!isVolume) {
                    break;
                }

                paintPlots(
                    uiSettings.getPlots(), OVERLAPPED_STYLE, yAxisConverter, formatter,
                    paintLambda, visibleData, plotPainters
                );

                break;
            case PLOT: {
                // A volume study paints only its HISTOGRAM_WITH_GAPS plots here, in list order;
                // its HISTOGRAM plots are drawn in OVERLAPPED_VOLUME instead. Other studies paint
                // a reversed copy, which leaves the list held by uiSettings untouched, in two
                // passes. For example, plots [A line, B arrows, C line] become [C, B, A]: the
                // first pass draws C then A, the second draws B.
                if (isVolume) {
                    paintPlots(
                        plots, VOLUME_STYLES, yAxisConverter, formatter,
                        paintLambda, visibleData, plotPainters
                    );
                } else {
                    // Need to pre-sort the plots to split them into painting groups

                    final List<ThinkscriptPlotModel>
                        reversedPlots = new ArrayList<>(plots);

                    // All the plots are in reversed order for normal study
                    Collections.reverse(reversedPlots);

                    // Plot painting order:
                    // 1. Plots with lines
                    paintPlots(
                        reversedPlots, REGULAR_STYLES, yAxisConverter, formatter,
                        paintLambda, visibleData, plotPainters
                    );

                    // 2. Up, down, points-styled plots
                    paintPlots(
                        reversedPlots, SIGNAL_STYLES, yAxisConverter, formatter,
                        paintLambda, visibleData, plotPainters
                    );
                }
                break;
            }
            // The painter is chosen by each HLOC model's own style, so one study can mix HLOC
            // styles.
            case HLOC:
                for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
                    RegularHlocPainter<PaletteBasedColor, L> hlocPainter =
                        hlocPainters.get(hlocModel.getType());
                    paintLambda.paint(hlocPainter, hlocModel, yAxisConverter, formatter);
                }
                break;

            // Every cloud of the study is painted with the shared CloudPainter.INSTANCE.
            case CLOUD:
                for (CloudModel cloudModel : uiSettings.getClouds()) {
                    paintLambda.paint(CloudPainter.INSTANCE, cloudModel, yAxisConverter, formatter);
                }
                break;

            // Both profile types share this loop. The type picks the painter from
            // PROFILE_PAINTERS, so each profile is painted once per pass, with one painter per
            // pass.
            case PROFILE_POC_VA:
            case PROFILE_VALUES:
                for (ProfileModel<SimpleChartProfileValue> profileModel : uiSettings.getProfiles()) {
                    paintLambda.paint(PROFILE_PAINTERS.get(type), profileModel,
                        yAxisConverter, formatter);
                }
                break;

            // These four types paint the values model of each monkey-bars study with the
            // MONKEY_PAINTERS entry for the type.
            case MONKEY_BARS_CLOSE:
            case MONKEY_BARS_OPEN:
            case MONKEY_BARS_INITIAL_BALANCE:
            case MONKEY_BARS_VALUES:
                for (MonkeyBarsStudyModel monkeyBars : uiSettings.getMonkeyBars()) {
                    paintLambda.paint(MONKEY_PAINTERS.get(type),
                        monkeyBars.getValues(),
                        yAxisConverter, formatter);
                }
                break;
            // The volume type paints the volume model and takes its painter from
            // MONKEY_VOLUME_PAINTERS, not MONKEY_PAINTERS.
            case MONKEY_BARS_VOLUME:
                for (MonkeyBarsStudyModel monkeyBars : uiSettings.getMonkeyBars()) {
                    paintLambda.paint(MONKEY_VOLUME_PAINTERS.get(type),
                        monkeyBars.getVolume(),
                        yAxisConverter, formatter);
                }
                break;
            // POC/VA is painted twice for each monkey-bars study: first on the values model from
            // MONKEY_PAINTERS, then on the volume model from MONKEY_VOLUME_PAINTERS. Both models
            // therefore get value-area and point-of-control overlays.
            case MONKEY_BARS_POC_VA:
                for (MonkeyBarsStudyModel monkeyBars : uiSettings.getMonkeyBars()) {
                    paintLambda.paint(MONKEY_PAINTERS.get(type),
                        monkeyBars.getValues(),
                        yAxisConverter, formatter);
                    paintLambda.paint(
                        MONKEY_VOLUME_PAINTERS.get(type),
                        monkeyBars.getVolume(),
                        yAxisConverter, formatter);
                }
                break;
            // Only THERMO studies reach the swami painter. Other studies draw nothing in this
            // pass.
            case SWAMI:
                if (isSwami) {
                    final ThinkscriptSwamiModel swamiModel =
                        model.getUiSettings().getSwamiModel();
                    paintLambda.paint(SwamiPainter.INSTANCE, swamiModel, yAxisConverter, formatter);
                }
                break;

            // Orders are read and painted only for STRATEGY studies, each one with the
            // orderPainter that was passed in.
            case ORDER:
                if (model.getType() == IndicatorType.STRATEGY) {
                    final List<OrderModel> orders =
                        model.getUiSettings().getOrders();

                    for (OrderModel orderModel : orders) {
                        paintLambda.paint(orderPainter, orderModel, yAxisConverter, formatter);
                    }
                }
                break;

            // Vertical lines and value labels pass an ItemObjectKey rather than a model object,
            // and the painter receives that key as its model.
            case VERTICAL_LINE:
                ItemObjectKey<ChartVerticalLineModel> verticalLinesKey = model.getUiSettings().getVerticalLinesKey();
                paintLambda.paint(VerticalLinePainter.INSTANCE, verticalLinesKey, yAxisConverter, formatter);
                break;

            case VALUE_LABEL:
                ItemObjectKey<List<ChartValueLabel>> valueLabelsKey = model.getUiSettings().getValueLabelsKey();
                paintLambda.paint(ValueLabelPainter.INSTANCE, valueLabelsKey, yAxisConverter, formatter);
                break;
            // Any other type draws nothing in this method.
            default:
                break;
        }
    }

    @Override
    @NonNls
    public String toString() {
        // Only the type is printed, because it is what tells one instance of this painter from
        // another.
        return "StudyBackgroundPainter{" +
            "type=" + type +
            '}';
    }

    private static <L extends ToschartThinkScriptLafOwner> void paintPlots(List<ThinkscriptPlotModel> plots,
                                                                           Set<PaintingStyle> paintingStyles,
                                                                           final YAxisConverter yConverter,
                                                                           final ChartFormatter formatter,
                                                                           ThinkscriptPaintingType.PaintLambda<L> lambda,
                                                                           VisibleChartData visibleData,
                                                                           PlotPaintersByStyles plotPainters) {

        // Plots are visited in the order given, so the caller's ordering decides which plot is
        // drawn over which within a single pass.
        for (ThinkscriptPlotModel plotModel : plots) {
            // Plots hidden for the visible data are dropped before the style is examined.
            if (ThinkscriptPlotRuntimeUtil.isHidden(plotModel, visibleData)) {
                continue;
            }

            PaintingStyle style = plotModel.getPaintingSettings().getPaintingStyle();

            final ChartCurveStyle lineStyle = plotModel.getPaintingSettings().getLineStyle();
            // A SIMPLE_LINE plot with a POINTS line style is treated as POINTS. It then gets the
            // points painter, and in the non-volume PLOT case it moves from the first (regular)
            // pass to the second (signal) pass.
            if (style == SIMPLE_LINE && lineStyle == ChartCurveStyle.POINTS) {
                style = POINTS;
            }

            // Only plots whose possibly remapped style is in the given set are painted, so running
            // two complementary sets paints each visible plot exactly once.
            if (!paintingStyles.contains(style)) {
                continue;
            }

            // The painter is looked up by the final style, so the POINTS remapping above also
            // changes which painter draws the plot.
            lambda.paint(plotPainters.getPainter(style), plotModel, yConverter, formatter);
        }
    }
}

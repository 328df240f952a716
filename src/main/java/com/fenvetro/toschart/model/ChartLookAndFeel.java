/*
 * Supplies the chart's visual settings: it holds one look-and-feel object per chart area (axes,
 * data box, palettes, dialogs, patterns and more) and hands each out through an owner-interface
 * getter, while answering many color, font and icon queries itself, mostly with fixed values or
 * Swing UIManager lookups. Callers get an instance through createLookAndFeel, which checks the
 * current UIManager defaults and returns a ChartLookAndFeelImpl only when every required key is
 * present, otherwise this class built from those defaults. The UIDefaults constructor creates
 * default parts for every area, then fills in the three parts that are built from other parts. The
 * long constructor lets a caller supply every part, and the deprecated getLookAndFeel caches one
 * shared instance lazily.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.actions.undo.laf.ActionLafOwner;
import com.fenvetro.toschart.actions.undo.laf.ActionLookAndFeel;
import com.fenvetro.toschart.actions.undo.laf.DefaultActionLookAndFeel;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.bubbles.laf.BubbleLafOwner;
import com.fenvetro.toschart.bubbles.laf.DefaultBubbleLaf;
import com.fenvetro.toschart.control.IconInfoUtil;
import com.fenvetro.toschart.control.laf.DefaultRangeBarsLookAndFeel;
import com.fenvetro.toschart.control.laf.RangeBarsLafOwner;
import com.fenvetro.toschart.control.laf.RangeBarsLookAndFeel;
import com.fenvetro.toschart.control.tickcounter.laf.DefaultTickCounterLookAndFeel;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLafOwner;
import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLookAndFeel;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.core.mytools.laf.DefaultMyToolsLookAndFeel;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLookAndFeel;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLaf;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLafOwner;
import com.fenvetro.toschart.corporateactions.laf.DefaultCorporateActionsLaf;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.DefaultCrosshairLookAndFeel;
import com.fenvetro.toschart.databox.laf.DefaultFixedDataBoxLaf;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.describer.client.api.DefaultDescriberLaf;
import com.fenvetro.toschart.describer.client.api.DescriberLaf;
import com.fenvetro.toschart.describer.client.api.DescriberLafOwner;
import com.fenvetro.toschart.drawings.laf.DefaultDrawingsLookAndFeel;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.highlighting.laf.DefaultHighlightingLaf;
import com.fenvetro.toschart.highlighting.laf.HighlightingLaf;
import com.fenvetro.toschart.highlighting.laf.HighlightingLafOwner;
import com.fenvetro.toschart.laf.AggregationLafOwner;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultAggregationLookAndFeel;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultBaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.DefaultChartBorderFactory;
import com.fenvetro.toschart.laf.DefaultComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.DefaultOrderLookAndFeel;
import com.fenvetro.toschart.laf.DefaultStudiesLookAndFeel;
import com.fenvetro.toschart.laf.DefaultStyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.DialogLafOwner;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.OrderLookAndFeel;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.likefolio.laf.DefaultLikefolioLaf;
import com.fenvetro.toschart.likefolio.laf.LikefolioLaf;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.markinglines.laf.DefaultMarkingLaf;
import com.fenvetro.toschart.markinglines.laf.MarkingLaf;
import com.fenvetro.toschart.markinglines.laf.MarkingLafOwner;
import com.fenvetro.toschart.notification.laf.DefaultNotificationLaf;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.options.laf.DefaultOptionsLaf;
import com.fenvetro.toschart.options.laf.OptionsLaf;
import com.fenvetro.toschart.options.laf.OptionsLafOwner;
import com.fenvetro.toschart.patterns.laf.DefaultFibonacciQualityPanelLaf;
import com.fenvetro.toschart.patterns.laf.DefaultPatternsLaf;
import com.fenvetro.toschart.patterns.laf.DefaultSensitivityPanelLaf;
import com.fenvetro.toschart.patterns.laf.FibonacciQualityPanelLaf;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.laf.PatternsLookAndFeel;
import com.fenvetro.toschart.patterns.laf.SensitivityPanelLaf;
import com.fenvetro.toschart.patterns.wizard.laf.DefaultPatternWizardLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.laf.RegularLafOwner;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLafOwner;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.DefaultClickableListLaf;
import com.fenvetro.toschart.seasonality.laf.DefaultSeasonalityLaf;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLaf;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLafOwner;
import com.fenvetro.toschart.stub.laf.DefaultStubLookAndFeel;
import com.fenvetro.toschart.stub.laf.StubLafOwner;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.DefaultToschartThinkScriptLaf;
import com.fenvetro.toschart.thinkscript.laf.ThinkscriptPaletteLafBuilder;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.tradehistory.laf.DefaultTradeHistoryLaf;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLaf;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLafOwner;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.DefaultXAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.DefaultZoomingLaf;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Look-and-Feel for TOS Charting
 */
@NonNls
public class ChartLookAndFeel implements PaletteLafOwner, StatusStringLaf, DataBoxLafOwner, YAxisLafOwner, XAxisLafOwner, 
    ThinkScriptLafOwner, RegularLafOwner, CorporateActionsLafOwner, OptionsLafOwner, StubLafOwner, ClickableListLafOwner,
    PatternsLafOwner, TickCounterLafOwner, HighlightingLafOwner, ZoomingLafOwner, MyToolsLafOwner, DialogComponentFactoryOwner,
    BubbleLafOwner, NotificationLafOwner, AggregationLafOwner, RangeBarsLafOwner, ActionLafOwner, DialogLafOwner, FixedDataBoxLafOwner,
    ChartBorderFactoryOwner, TradeHistoryLafOwner, MarkingLafOwner, SeasonalityLafOwner, LikefolioLafOwner, PatternWizardLafOwner,
    DescriberLafOwner, ToschartThinkScriptLafOwner {
    /**
     * One logger for the class, used by the key check and by convertColor.
     */
    private static final Logging LOG = Logging.getLogging(ChartLookAndFeel.class);

    static {
        // Debug output is switched off when the class loads, so the per-key "not found" messages
        // in containsKeysAndColors stay silent unless something switches debug back on.
        LOG.configureDebugEnabled(false);
    }

    /**
     * Shared instance for getLookAndFeel. It is volatile so the double-checked locking there
     * publishes a fully constructed object to other threads.
     */
    private static volatile ChartLookAndFeel instance;

    /**
     * UIManager keys that must all be present before createLookAndFeel picks ChartLookAndFeelImpl.
     * Only the presence of a key is checked, not the type or value stored under it. The list mixes
     * TosChart-prefixed keys with keys from other prefixes, and all are looked up exactly as
     * written.
     */
    private static final String[] KEYS = {
        "TosChart.ChartBackground",
        "TosChart.SymbolColor",
        "FullQuote.UpForeground", // Up price color
        "FullQuote.DownForeground", // Down price color
        "FullQuote.SnapshotForeground", // Unchanged price color
        "TosChart.AlertColor",
        "TosChart.AxisForeground",
        "TosChart.VolumeColor", // volume bars color
        "TosChart.CrossColor",
        "TosChart.FstStatusStringForeground",
        "TosChart.DrawingModificationColor",
        "TosChart.DrawingColor",
        "TosChart.OvalColor",
        "TosChart.StatusStringBackground",
        "TosChart.BubblesForeground",
        "TosChart.BubblesBackground",
        "TosChart.InsideAxisLabelColor",
        "TosChart.ExclamationIconBackground",
        "TosChart.ExclamationIconBoundsColor",
        "TosChart.CNBCIcon",
        "noteIcon",
        "TosChart.AlertArrowBackground",
        "TosChart.AlertArrowForeground",
        "TosChart.AlertArrowBorder",
        "TosChart.AlertArrowBackgroundHighlighted",
        "TosChart.AlertArrowForegroundHighlighted",
        "TosChart.AlertArrowBorderHighlighted",
        "TosChart.FractionalPipFontSize",
        "TosChart.SplitterColor",
        "TosChart.MonkeyVAColor",
        "TosChart.MonkeyPOCColor",
        "TosChart.warningIcon",
    };
    /**
     * Number of numbered custom-color keys checked next to KEYS. The loop appends 0 to 11, giving
     * TosChart.CustomColor0 through TosChart.CustomColor11.
     */
    private static final int CUSTOM_COLOR_NUMBER = 12;
    /**
     * Prefix for the numbered custom-color keys. The index is appended with no separator, so index
     * 3 gives "TosChart.CustomColor3".
     */
    private static final String CUSTOM_COLOR = "TosChart.CustomColor";
    private final Font font = UIManager.getFont("Label.font");

    /**
     * Per-area parts, fixed at construction. The full constructor stores whatever it is given,
     * including null, and the getters return these references unchanged.
     */
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final ClickableListLaf clickableListLaf;
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final FontLookAndFeel fontLookAndFeel;
    private final CorporateActionsLaf corporateActionsLaf;
    private final OptionsLaf optionsLaf;
    private final StubLookAndFeel stubLookAndFeel;
    private final PatternsLookAndFeel patternsLookAndFeel;
    private final BubbleLaf bubbleLaf;
    private final TradeHistoryLaf tradeHistoryLaf;
    private final HighlightingLaf highlightingLaf;
    private final TickCounterLookAndFeel tickCounterLookAndFeel;
    private final StudiesLookAndFeel studiesLookAndFeel;
    private final MyToolsLookAndFeel myToolsLookAndFeel;
    private final BaseIconsLookAndFeel baseIconsLookAndFeel;
    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final DrawingsLookAndFeel drawingsLookAndFeel;
    private final StyleSettingsLookAndFeel styleSettingsLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final NotificationLookAndFeel notificationLookAndFeel;
    private final AggregationLookAndFeel aggregationLookAndFeel;
    private final RangeBarsLookAndFeel rangeBarsLookAndFeel;
    private final ActionLookAndFeel actionLookAndFeel;
    private final OrderLookAndFeel orderLookAndFeel;
    private final PatternWizardLaf patternWizardLaf;
    private final MarkingLaf markingLaf;
    private final FixedDataBoxLaf fixedDataBoxLaf;
    private final ComponentFactory componentFactory;
    private final SeasonalityLaf seasonalityLaf;
    private final LikefolioLaf likefolioLaf;
    private final SensitivityPanelLaf sensitivityPanelLaf;
    private final FibonacciQualityPanelLaf fibonacciQualityPanelLaf;
    private final DescriberLaf describerLaf;

    /**
     * These two are not final because the UIDefaults constructor must first delegate with null
     * here and only then build them from other parts.
     */
    private DialogComponentFactory dialogComponentFactory;
    private ChartBorderFactory borderFactory;

    /**
     * Protected and not final, so a subclass may replace it. convertColor reads it through
     * getThinkScriptLaf on every call.
     */
    protected ThinkScriptLaf thinkScriptLaf;

    @Deprecated
    public ChartLookAndFeel() {
        // Binds to the UIDefaults current at construction time. Later UIManager changes reach only
        // the methods that query UIManager on each call.
        this(UIManager.getDefaults());
    }

    /**
     * Builds a default part for each area from the given defaults. The palette is made by one
     * builder that adds the monkey-bars, regular, simple, background and rainbow palettes in that
     * order. Null goes in for the dialog component factory, the border factory and the ThinkScript
     * look-and-feel, because Java allows no instance method calls before this(...) completes.
     * Those three are built just after, once the getters they rely on return the stored parts. The
     * font size converter receives its own DefaultFontLookAndFeel, separate from the one stored as
     * fontLookAndFeel.
     */
    public ChartLookAndFeel(UIDefaults defaults) {
        this(new DefaultBackgroundLookAndFeel(defaults), new DefaultCrosshairLookAndFeel(defaults),
            new DefaultFractionalPipsLookAndFeel(defaults), new DefaultDataBoxLookAndFeel(defaults),
            new ThinkscriptPaletteLafBuilder(defaults).addMonkeyBarsPalette().addRegularPalette().addSimplePalette()
                .addBackgroundPalette().addRainbowPalette().build(), new DefaultYAxisLookAndFeel(defaults), new DefaultXAxisLookAndFeel(defaults),
            new DefaultFontLookAndFeel(defaults), new DefaultCorporateActionsLaf(defaults), new DefaultOptionsLaf(),
            new DefaultStubLookAndFeel(defaults), new DefaultClickableListLaf(), new DefaultPatternsLaf(), new DefaultZoomingLaf(), new DefaultBubbleLaf(defaults), new DefaultHighlightingLaf(), new DefaultTickCounterLookAndFeel(defaults), new DefaultStudiesLookAndFeel(), new DefaultComponentFactory(),
            new DefaultMyToolsLookAndFeel(), new DefaultBaseIconsLookAndFeel(), new DefaultDialogLookAndFeel(defaults),
            new DefaultFontSizeConverter(new DefaultFontLookAndFeel(defaults)), new DefaultDrawingsLookAndFeel(),
            new DefaultStyleSettingsLookAndFeel(), null, new DefaultNotificationLaf(defaults),
            new DefaultAggregationLookAndFeel(), new DefaultRangeBarsLookAndFeel(), new DefaultActionLookAndFeel(),
            new DefaultFixedDataBoxLaf(), null, new DefaultTradeHistoryLaf(), new DefaultOrderLookAndFeel(),
            new DefaultMarkingLaf(), new DefaultSeasonalityLaf(), new DefaultLikefolioLaf(), new DefaultPatternWizardLaf(),
            new DefaultSensitivityPanelLaf(), new DefaultFibonacciQualityPanelLaf(), new DefaultDescriberLaf(), null);

        // Needs the dialog look-and-feel and font size converter already stored by the delegated
        // constructor. Calling it earlier would pass nulls.
        dialogComponentFactory = new DefaultDialogComponentFactory(getDialogLookAndFeel(), getFontSizeConverter());
        // Built last among the parts that rely on the palette, because it takes the palette and
        // dialog look-and-feels stored above. convertColor goes through this object, so it must be
        // set before any color conversion.
        thinkScriptLaf = new DefaultToschartThinkScriptLaf(defaults, getPaletteLookAndFeel(), getDialogLookAndFeel());
        // Uses the same font size converter as the dialog component factory, so border and dialog
        // sizing follow one conversion.
        borderFactory = new DefaultChartBorderFactory(getFontSizeConverter());
    }

    /**
     * Stores each argument as given, with no null checks and no copies. A caller that passes null
     * for a part gets null back from its getter. A null thinkScriptLaf leaves convertColor unable
     * to convert non-null colors until a subclass assigns the field.
     */
    public ChartLookAndFeel(BackgroundLookAndFeel backgroundLookAndFeel, CrosshairLookAndFeel crosshairLookAndFeel,
        FractionalPipsLookAndFeel fractionalPipsLookAndFeel, DataBoxLookAndFeel dataBoxLookAndFeel,
        PaletteLookAndFeel paletteLookAndFeel, YAxisLookAndFeel yAxisLookAndFeel, XAxisLookAndFeel xAxisLookAndFeel,
        FontLookAndFeel fontLookAndFeel, CorporateActionsLaf corporateActionsLaf, OptionsLaf optionsLaf,
        StubLookAndFeel stubLookAndFeel, ClickableListLaf clickableListLaf, PatternsLookAndFeel patternsLookAndFeel,
        ZoomingLookAndFeel zoomingLookAndFeel, BubbleLaf bubbleLaf, HighlightingLaf highlightingLaf, TickCounterLookAndFeel tickCounterLookAndFeel,
        StudiesLookAndFeel studiesLookAndFeel, ComponentFactory componentFactory, MyToolsLookAndFeel myToolsLookAndFeel,
        BaseIconsLookAndFeel baseIconsLookAndFeel, DialogLookAndFeel dialogLookAndFeel,
        FontSizeConverter fontSizeConverter, DrawingsLookAndFeel drawingsLookAndFeel,
        StyleSettingsLookAndFeel styleSettingsLookAndFeel, DialogComponentFactory dialogComponentFactory,
        NotificationLookAndFeel notificationLookAndFeel, AggregationLookAndFeel aggregationLookAndFeel,
        RangeBarsLookAndFeel rangeBarsLookAndFeel, ActionLookAndFeel actionLookAndFeel, FixedDataBoxLaf fixedDataBoxLaf,
        ChartBorderFactory borderFactory,
        TradeHistoryLaf tradeHistoryLaf, OrderLookAndFeel orderLookAndFeel, MarkingLaf markingLaf, SeasonalityLaf seasonalityLaf,
        LikefolioLaf likefolioLaf, PatternWizardLaf patternWizardLaf, SensitivityPanelLaf sensitivityPanelLaf,
        FibonacciQualityPanelLaf fibonacciQualityPanelLaf,
        DescriberLaf describerLaf, ThinkScriptLaf thinkScriptLaf) {

        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.fontLookAndFeel = fontLookAndFeel;
        this.corporateActionsLaf = corporateActionsLaf;
        this.optionsLaf = optionsLaf;
        this.stubLookAndFeel = stubLookAndFeel;
        this.clickableListLaf = clickableListLaf;
        this.patternsLookAndFeel = patternsLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.bubbleLaf = bubbleLaf;
        this.tradeHistoryLaf = tradeHistoryLaf;
        this.orderLookAndFeel = orderLookAndFeel;
        this.highlightingLaf = highlightingLaf;
        this.tickCounterLookAndFeel = tickCounterLookAndFeel;
        this.studiesLookAndFeel = studiesLookAndFeel;
        this.componentFactory = componentFactory;
        this.myToolsLookAndFeel = myToolsLookAndFeel;
        this.baseIconsLookAndFeel = baseIconsLookAndFeel;
        this.dialogLookAndFeel = dialogLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
        this.drawingsLookAndFeel = drawingsLookAndFeel;
        this.styleSettingsLookAndFeel = styleSettingsLookAndFeel;
        this.dialogComponentFactory = dialogComponentFactory;
        this.notificationLookAndFeel = notificationLookAndFeel;
        this.aggregationLookAndFeel = aggregationLookAndFeel;
        this.rangeBarsLookAndFeel = rangeBarsLookAndFeel;
        this.actionLookAndFeel = actionLookAndFeel;
        this.fixedDataBoxLaf = fixedDataBoxLaf;
        this.seasonalityLaf = seasonalityLaf;
        this.likefolioLaf = likefolioLaf;
        this.patternWizardLaf = patternWizardLaf;
        this.markingLaf = markingLaf;
        this.borderFactory = borderFactory;
        this.sensitivityPanelLaf = sensitivityPanelLaf;
        this.fibonacciQualityPanelLaf = fibonacciQualityPanelLaf;
        this.describerLaf = describerLaf;

        this.thinkScriptLaf = thinkScriptLaf;
    }

    /**
     * Overridable hook over UIManager.getColor. The fixed-color methods below do not route through
     * it.
     */
    protected Color getColor(@NonNls Object key) {
        return UIManager.getColor(key);
    }

    /**
     * Overridable hook for a font lookup, read live from UIManager on each call.
     */
    protected Font getFont(@NonNls Object key) {
        return UIManager.getFont(key);
    }

    /**
     * Overridable hook for an icon lookup, read live from UIManager on each call.
     */
    protected Icon getIcon(@NonNls Object key) {
        return UIManager.getIcon(key);
    }

    /**
     * Overridable hook returning the raw UIManager value for a key, whatever its type.
     */
    protected Object get(Object key) {
        return UIManager.get(key);
    }

    public static ChartLookAndFeel createLookAndFeel() {
        // Runs the full key check on every call and returns a new object each time, with no
        // caching. For example, if only TosChart.SplitterColor is missing, the check returns false
        // and a plain ChartLookAndFeel is built from the current defaults.
        return containsKeysAndColors() ? new ChartLookAndFeelImpl() : new ChartLookAndFeel(UIManager.getDefaults());
    }

    /**
     * Use {@link ChartLookAndFeel#createLookAndFeel()} instead.
     */
    @Deprecated
    public static ChartLookAndFeel getLookAndFeel() {
        // Double-checked locking: the unsynchronized read avoids locking once the instance exists.
        // The second read inside the lock stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (ChartLookAndFeel.class) {
                if (instance == null) {
                    instance = createLookAndFeel();
                }
            }
        }
        return instance;
    }

    private static boolean containsKeysAndColors() {
        // Takes the keys once into a set so that the 32 KEYS entries and the 12 numbered keys can
        // each be checked by lookup.
        Set<Object> lafKeys = getLAFKeys();

        boolean has_missed_resource = false;
        // Does not stop at the first missing key, so every missing key gets its own debug message
        // before the method returns false.
        for (String key : KEYS) {
            if (!lafKeys.contains(key)) {
                if (LOG.debugEnabled()) {
                    LOG.debug(key + " was not found, use standart chart look&feel");
                }
                has_missed_resource = true;
            }
        }

        // Checks the numbered keys from TosChart.CustomColor0 up to TosChart.CustomColor11, i.e.
        // up to CUSTOM_COLOR_NUMBER minus one.
        for (int i = 0; i < CUSTOM_COLOR_NUMBER; i++) {
            if (!lafKeys.contains(CUSTOM_COLOR + i)) {
                if (LOG.debugEnabled()) {
                    LOG.debug(CUSTOM_COLOR + i + " was not found, use standart chart look&feel");
                }
                has_missed_resource = true;
            }
        }

        // A single missing key from either loop is enough to reject the current look-and-feel.
        if (has_missed_resource) return false;

        String lafName = UIManager.getLookAndFeel().getName();
        // Falls back to the look-and-feel's toString when it reports no name, so the success
        // message always has text to show.
        if (lafName == null) {
            lafName = UIManager.getLookAndFeel().toString();
        }
        LOG.debug("'" + lafName + "' L&F Charting verification passed successfully.");

        return true;
    }

    private static Set<Object> getLAFKeys() {
        // Copies the defaults' key set into a fresh HashSet, so the checks work on a snapshot and
        // the caller never holds the defaults' own set.
        Set<Object> result = new HashSet<Object>();
        UIDefaults defaults = UIManager.getDefaults();
        result.addAll(defaults.keySet());
        return result;
    }

    public Color getBaseBackground() {
        // Both this and getAxisBackground read Label.background live on each call, so they follow
        // look-and-feel switches, unlike the cached font.
        return UIManager.getColor("Label.background");
    }

    public Color getListBackground() {
        return UIManager.getColor("List.background");
    }

    public Color getAxisBackground() {
        return UIManager.getColor("Label.background");
    }

    @Override
    public Color getStatusForeground() {
        // Shares Button.foreground with getStatusStringPriceColor. getLabelBoxFontColor also
        // reaches it through this method.
        return UIManager.getColor("Button.foreground");
    }

    public Color getSymbolDefaultColor() {
        // Takes the symbol color's RGB and sets alpha to 128 out of 255, about half opacity. With
        // the default black symbol color the result is (0, 0, 0, 128). A subclass that overrides
        // getSymbolColor changes this result too.
        Color symbol_color = getSymbolColor();
        return new Color(symbol_color.getRed(), symbol_color.getGreen(), symbol_color.getBlue(), 128);
    }

    public Color getLastValueLabelsForecolor() {
        return Color.BLACK;
    }

    public Font getToschartFont() {
        return font;
    }

    public Font getAxisFont() {
        return getToschartFont();
    }

    public Font getCopyrightFont() {
        Font toschartFont = getToschartFont();
        return new Font(toschartFont.getFontName(), toschartFont.getStyle(), toschartFont.getSize() - 1);
    }

    public Font getMarkingStudiesFont() {
        Font toschartFont = getToschartFont();
        // One point larger than the chart font: a 12-point Label.font gives 13 points.
        return new Font(toschartFont.getFontName(), toschartFont.getStyle(), toschartFont.getSize() + 1);
    }

    public Font getStatusStrFstPartFont() {
        Font toschartFont = getToschartFont();
        // Keeps the chart font's name and size but always sets bold, dropping any italic in its
        // style.
        return new Font(toschartFont.getFontName(), Font.BOLD, toschartFont.getSize());
    }

    public Font getLabelsFont() {
        return getToschartFont();
    }

    public Color getInsideAxisLabelColor() {
        return new Color(0x0066CC);
    }

    public Color getSymbolColor() {
        return Color.BLACK;
    }

    public Color getSymbolUpColor() {
        return Color.GREEN;
    }

    public Color getSymbolDownColor() {
        return Color.RED;
    }

    public Color getSymbolNeutralColor() {
        return Color.GRAY;
    }

    public Color getAlertColor() {
        return new Color(0xD58A00);
    }

    public Color getAxisForecolor() {
        return new Color(0x00447D);
    }

    public Color getVolumeColor() {
        return new Color(0x456DE5);
    }

    @Override
    public Color getStatusStrFstPartColor() {
        return new Color(0x0A9C23);
    }

    @Override
    public Color getStatusStringPriceColor() {
        return UIManager.getColor("Button.foreground");
    }

    public Color getSplitterColor() {
        return Color.DARK_GRAY;
    }

    @Override
    public Color getStatusStringBackground() {
        return new Color(0xF5, 0xF5, 0xF5);
    }

    public Color getAxisLabelForeground() {
        return new Color(0x00447D);
    }

    @Override
    public Color getBorderColor() {
        // Border, grid and end-of-year colors all call getAxisForecolor, so a subclass that
        // overrides that one method changes all three at once.
        return getAxisForecolor();
    }

    public Color getGridColor() {
        return getAxisForecolor();
    }

    public Color getEndOfYearColor() {
        return getAxisForecolor();
    }

    public Color getDayEndColor() {
        return new Color(0x5F5F5F);
    }

    public Color getThirdFridayColor() {
        return Color.RED;
    }

    public Color getContractChangeColor() {
        return new Color(0x088F08);
    }

    public Color getExclamationIconBackground() {
        return new Color(0xffffff);
    }

    public Color getExclamationIconBoundsColor() {
        return new Color(0x00447d);
    }

    public Color getExplanationForeground() {
        return new Color(0xB3B3B3);
    }

    public Color getBubblesForeground() {
        return Color.BLACK;
    }

    public Color getBubblesBackground() {
        return Color.LIGHT_GRAY;
    }

    public int getTransparencyForVolume() {
        return 178;
    }

    public double getOverlappedYAxisHeightRatio() {
        return 0.5;
    }

    public Color getTransparentBackground() {
        // Reads the background part's current color on each call and leaves the conversion to
        // UiUtils.getTransparentColor, so a changed background shows up on the next call.
        Color background = backgroundLookAndFeel.getBackgroundColor();
        return UiUtils.getTransparentColor(background);
    }

    public Icon getEditAlarmIcon() {
        return IconInfoUtil.EDIT_ALARM.getIconDefault();
    }

    public Icon getNoteIcon() {
        return IconInfoUtil.NOTE.getSizeDependentIcon();
    }

    public Icon getGroupOrderIcon() {
        return IconInfoUtil.GROUP_ORDER.getIconDefault();
    }

    public Icon getDeleteIcon() {
        return IconInfoUtil.DELETE.getSizeDependentIcon();
    }

    public Icon getDeleteOverIcon() {
        return IconInfoUtil.DELETE_OVER.getSizeDependentIcon();
    }

    /**
     * The direction argument is not consulted, so every direction gets the same color. A subclass
     * can override the method to tell directions apart.
     */
    public Color getOrderPillBorderColor(ActiveTraderRendererDirection direction) {
        return Color.BLACK; }

    public Color getOrderPillBackgroundColor(ActiveTraderRendererDirection direction) {
        return Color.yellow;
    }

    public Color getOrderPillTextColor(ActiveTraderRendererDirection direction) {
        return Color.BLACK;
    }

    public Icon getOrderPillCancelIcon() {
        return UIManager.getIcon("smallDeleteIcon");
    }

    /**
     * Like the grouping and order-pill colors, these position-flag colors ignore their
     * GroupingColor argument and return one color for every value.
     */
    public Color getPosFlagBackgroundColor(GroupingColor color) { return Color.yellow; }

    public Color getPosFlagBorderColor(GroupingColor color) { return Color.black; }

    public Color getPosFlagFontColor(GroupingColor color) { return Color.black; }

    /**
     * The three alert-arrow methods pick one of two fixed colors by the highlighted flag. In each
     * pair the highlighted choice has the higher channel values: the background goes from 0x4F4F00
     * to 0x8A8A00 and the border from 0xA1A100 to 0xF3F300.
     */
    public Color getAlertArrowFontColor(boolean highlighted) {
        if (highlighted) {
            return new Color(0xFFFFFF);
        } else {
            return new Color(0xF3F300);
        }
    }

    public Color getAlertArrowBorderColor(boolean highlighted) {
        if (highlighted) {
            return new Color(0xF3F300);
        } else {
            return new Color(0xA1A100);
        }
    }

    public Color getAlertArrowBackgroundColor(boolean highlighted) {
        if (highlighted) {
            return new Color(0x8A8A00);
        } else {
            return new Color(0x4F4F00);
        }
    }

    /**
     * Returns white for every groupingColor. getHighlightGroupingColor returns light gray the same
     * way.
     */
    public Color getGroupingColor(GroupingColor groupingColor) {
        return Color.white;
    }

    public Color getHighlightGroupingColor(GroupingColor groupingColor) {
        return Color.lightGray;
    }

    @NotNull
    public Color convertColor(CustomColor customColor) {
        // A null input is logged as an error rather than thrown, and the caller gets the library's
        // default custom color, so the method never returns null on this branch.
        if (customColor == null) {
            LOG.error("Null customColor");
            return CustomColor.DEFAULT.getColor();
        }
        // Passes both the custom color's base color and its index to the ThinkScript
        // look-and-feel, which decides the displayed color. This needs thinkScriptLaf to be set,
        // as the UIDefaults constructor does.
        return getThinkScriptLaf().getColor(customColor.getColor(), customColor.getIndex());
    }

    public Color getLabelBoxBackgroundColor() {
        // Reuses the floating data box's background color. getComponents(null) gives its
        // color-space components without alpha, and the new color sets alpha to 0.9. For an opaque
        // white input the result is white with alpha 0.9, stored as 230 out of 255.
        Color c = dataBoxLookAndFeel.getFloatingDataBoxBackgroundColor();
        return new Color(c.getColorSpace(), c.getComponents(null), 0.9f);
    }

    public Color getLabelBoxFontColor() {
        // Routes through getStatusForeground, so the label box text uses Button.foreground unless
        // a subclass overrides either method.
        return getStatusForeground();
    }

    @Override
    public Icon getShareIcon() {
        return IconInfoUtil.SHARING.getIconDefault();
    }

    /**
     * This and the getters below return the parts exactly as stored by the constructor, with no
     * lazy creation, so a part passed as null stays null.
     */
    @Override
    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    @Override
    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public CorporateActionsLaf getCorporateActionsLaf() {
        return corporateActionsLaf;
    }

    @Override
    public StubLookAndFeel getStubLookAndFeel() {
        return stubLookAndFeel;
    }

    @Override
    public OptionsLaf getOptionsLaf() {
        return optionsLaf;
    }

    @Override
    public ClickableListLaf getClickableListLaf() {
        return clickableListLaf;
    }

    @Override
    public PatternsLookAndFeel getPatternsLookAndFeel() {
        return patternsLookAndFeel;
    }

    @Override
    public ThinkScriptLaf getThinkScriptLaf() {
        return thinkScriptLaf;
    }

    @Override
    public BubbleLaf getBubbleLaf() {
        return bubbleLaf;
    }

    @Override
    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    @Override
    public HighlightingLaf getHighlightingLaf() {
        return highlightingLaf;
    }

    @Override
    public TickCounterLookAndFeel getTickCounterLaf() {
        return tickCounterLookAndFeel;
    }

    @Override
    public StudiesLookAndFeel getStudiesLookAndFeel() {
        return studiesLookAndFeel;
    }

    @Override
    public MyToolsLookAndFeel getMyToolsLookAndFeel() {
        return myToolsLookAndFeel;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return baseIconsLookAndFeel;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public DialogLookAndFeel getDialogLookAndFeel() {
        return dialogLookAndFeel;
    }

    @Override
    public DrawingsLookAndFeel getDrawingsLookAndFeel() {
        return drawingsLookAndFeel;
    }

    @Override
    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return styleSettingsLookAndFeel;
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        // Holds the value built in the UIDefaults constructor, or whatever the full constructor
        // was given, which may be null.
        return dialogComponentFactory;
    }

    @Override
    public NotificationLookAndFeel getNotificationLookAndFeel() {
        return notificationLookAndFeel;
    }

    @Override
    public AggregationLookAndFeel getAggregationLookAndFeel() {
        return aggregationLookAndFeel;
    }

    @Override
    public RangeBarsLookAndFeel getRangeBarsLookAndFeel() {
        return rangeBarsLookAndFeel;
    }

    @Override
    public ActionLookAndFeel getActionLookAndFeel() {
        return actionLookAndFeel;
    }

    @Override
    public FixedDataBoxLaf getFixedDataBoxLaf() {
        return fixedDataBoxLaf;
    }

    public Icon getSettingsIcon() {
        // Unlike the owner getters, this icon is looked up through IconInfoUtil on every call
        // instead of being held in a field.
        return IconInfoUtil.SETTINGS.getSizeDependentIcon();
    }

    @Override
    public ChartBorderFactory getBorderFactory() {
        // Holds the border factory built from the font size converter in the UIDefaults
        // constructor, or the injected one.
        return borderFactory;
    }

    @Override
    public TradeHistoryLaf getTradeHistoryLaf() {
        return tradeHistoryLaf;
    }

    @Override
    public OrderLookAndFeel getOrderLookAndFeel() {
        return orderLookAndFeel;
    }

    @Override
    public MarkingLaf getMarkingLaf() {
        return markingLaf;
    }

    @Override
    public SeasonalityLaf getSeasonalityLaf() {
        return seasonalityLaf;
    }

    @Override
    public LikefolioLaf getLikefolioLaf() {
        return likefolioLaf;
    }

    @Override
    public PatternWizardLaf getPatternWizardLaf() {
        return patternWizardLaf;
    }

    @Override
    public SensitivityPanelLaf getSensitivityPanelLaf() {
        return sensitivityPanelLaf;
    }

    @Override
    public FibonacciQualityPanelLaf getFibonacciQualityPanelLaf() {
        return fibonacciQualityPanelLaf;
    }

    @Override
    public DescriberLaf getDescriberLaf() {
        return describerLaf;
    }
}

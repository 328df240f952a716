/*
 * Rebuilds the list of explanation messages behind a chart's exclamation indicator and decides
 * whether that indicator blinks. updateMessages is the central step: it moves the current list to
 * the old slot and runs a fixed sequence of checks. Each check reads chart context state and
 * appends templated messages to the fresh list. It then compares the result with the previous list
 * to find new messages, counts active ones (external messages included) and starts or stops
 * blinking. Blinking stops once every blinking message has been reported through
 * markMessagesAsShown. The describer and patterns callbacks set flags in two nested holders and
 * trigger a full rebuild; those flags persist until the matching clear call.
 */
package com.fenvetro.toschart.control.exclamations;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.elements.ExclamationIndicator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ContractChangeManager;
import com.fenvetro.toschart.core.ExtendedSymbol;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.settings.MarkingLinesUtils;
import com.fenvetro.toschart.describer.client.api.DescriberUiNotificationsService;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.StaleDrawingNotificationController;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.message.ExplanationMessage;
import com.fenvetro.toschart.likefolio.LikefolioPeriodUtil;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.model.ExplanationMessageWithLink;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsKeys;
import com.fenvetro.toschart.patterns.mixins.PatternsUiNotificationService;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptNotificationKeys;
import com.fenvetro.toschart.thinkscript.integration.NotEnoughDataForStudyMessage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * Implements both notification interfaces so the describer and pattern components report their
 * conditions here; each callback ends in a full updateMessages rebuild.
 */
@NonNls
public class ExclamationsController implements DescriberUiNotificationsService, PatternsUiNotificationService {
    private final ChartContext context;
    private final ExclamationIndicator exclamationIndicator;
    private final StaleDrawingNotificationController staleDrawingNotificationController;
    /**
     * The list built by the most recent rebuild; it is null until the first updateMessages call,
     * which replaces it with a new list each time.
     */
    private List<ExplanationMessageWithLink> currentMessages;
    /**
     * The list from the previous rebuild, used only to tell which current messages are new;
     * clearMessages empties the prior old list before reusing the slot.
     */
    private List<ExplanationMessageWithLink> oldMessages;
    /**
     * Messages that were new on some rebuild and started the blinking; pruned to the current
     * messages only on rebuilds that find nothing new.
     */
    private final Set<ExplanationMessageWithLink> blinkingMessages;
    /**
     * Messages the UI has reported as seen; blinking can stop only when this covers every blinking
     * message.
     */
    private final Set<ExplanationMessageWithLink> shownMessages;
    /**
     * Reused across rebuilds and cleared at the start of each, so it holds only the messages that
     * are new in the latest rebuild.
     */
    private final List<ExplanationMessageWithLink> newMessages;
    /**
     * Messages supplied by other components and not rebuilt by updateMessages; they are counted as
     * active but never added to newMessages, so they never start the blinking.
     */
    private final List<ExplanationMessage> externalMessages;
    private final DescriberNotifications describerMessages = new DescriberNotifications();

    private final PatternsNotifications patternsMessages = new PatternsNotifications();

    /**
     * Number of messages the latest rebuild considers active; read by hasNotDisabledMessages.
     */
    private int activeMessageCount;

    /**
     * Creates the indicator and the stale drawing controller against the same context; the message
     * lists stay null until the first updateMessages call.
     */
    public ExclamationsController(ChartContext context) {
        this.context = context;
        this.exclamationIndicator = new ExclamationIndicator(context);
        this.newMessages = new ArrayList<>();
        this.externalMessages = new ArrayList<>();
        staleDrawingNotificationController = new StaleDrawingNotificationController(context);
        this.blinkingMessages = new HashSet<>();
        this.shownMessages = new HashSet<>();
    }

    /**
     * The call order of the add methods below fixes the order of messages in currentMessages and
     * therefore in getMessages. Returns early without touching any state when the chart is closed.
     */
    @SuppressWarnings("unchecked")
    public void updateMessages() {
        if (isChartClosed()) {
            return;
        }
        this.clearMessages();
        addMessageLogScaleNegativeValues();
        addMessagePriceBarColoringConflict();
        addMessageUnableToHideUpperSubgraph();
        addMessagePriceType();
        addStartAtMarketOpening();
        addVolumeMessages();
        addMessageForMultipleBackground();
        addMessagesNotEnoughDataStudies();
        addMessageForLowerStudies();
        addMessageForPeriodMark();
        addThinkScriptErrors();
        addTooManyDrawings();
        addExpansionExclamation();
        addReasonSymbolPlotIsHidden();
        addReasonChartTypeChanged();
        addSomePaintablesHiddenOnChartMode();
        addContractChangeMessages();
        addHeightRegulationMessages();
        addLeftAxisMessage();
        addUnableToShowDataBoxMessage();
        addLikefolioMessages();
        addSnappingNotSupported();
        addFixedTimeInterval();
        addDescriberMessages();
        addPatternsMessages();
        addUnableToHighlightExtendedHoursMessage();
        // On the first rebuild oldMessages is null, because currentMessages was still null when
        // clearMessages moved it, so every enabled message counts as new.
        boolean oldMessagesEmpty = oldMessages == null || oldMessages.isEmpty();
        for (final ExplanationMessageWithLink message : currentMessages) {
            // Membership is decided by ExplanationMessageWithLink equality, so whether a message
            // with changed template values counts as new depends on that class's equals.
            if ((oldMessagesEmpty || !oldMessages.contains(message)) && !context.getCommands().isMsgTypeDisabled(message.getType())) {
                newMessages.add(message);
            }
        }
        // This counts the current messages whose type is not disabled. The disabled check above
        // also keeps messages from blinking. External messages count only when they
        // should be shown and are not disabled.
        activeMessageCount = (int) currentMessages.stream()
            .filter(message -> !context.getCommands().isMsgTypeDisabled(message.getType()))
            .count();
        // Only external messages that want to be shown and are not disabled raise the count;
        // disabled ones are left out entirely.
        for (ExplanationMessage extMessage: externalMessages) {
            if (extMessage.shouldBeShown() && !extMessage.isDisabled()) {
                activeMessageCount++;
            }
        }
        // Example: rebuild 1 yields A and B with no old list, so both blink. The UI marks A shown.
        // Rebuild 2 yields A and B again: nothing is new, and blinking {A,B} minus shown {A}
        // leaves B, so blinking goes on. If B then disappears, retainAll drops it and blinking
        // stops.
        if (!newMessages.isEmpty()) {
            this.blinkingMessages.addAll(newMessages);
            this.exclamationIndicator.startBlinking();
        } else {
            // Pruning happens only in this branch, so entries for vanished messages stay in both
            // sets while rebuilds keep finding new messages.
            shownMessages.retainAll(currentMessages);
            blinkingMessages.retainAll(currentMessages);
            // This branch can only stop the blinking; starting it happens solely in the branch
            // above.
            if (isAllMessagesShown()) {
                this.exclamationIndicator.stopBlinking();
            }
        }
    }

    /**
     * Works on a copy so the set difference leaves blinkingMessages and shownMessages unchanged.
     * It returns true when nothing is blinking.
     */
    private boolean isAllMessagesShown() {
        Set<ExplanationMessageWithLink> copy = new HashSet<>(blinkingMessages);
        copy.removeAll(shownMessages);
        return copy.isEmpty();
    }

    /**
     * Accepts any messages without filtering; entries that are not currently blinking stay until
     * the next rebuild with no new messages prunes them.
     */
    public void markMessagesAsShown(List<ExplanationMessageWithLink> messages) {
        shownMessages.addAll(messages);
    }

    /**
     * Duplicates are rejected by equals with a linear scan, so the list holds each equal message
     * at most once. No rebuild is triggered, so the active count reflects the change only after
     * the next updateMessages.
     */
    public void addExplanationMessage(ExplanationMessage message) {
        if (!externalMessages.contains(message)) {
            externalMessages.add(message);
        }
    }

    /**
     * Removes the single equal entry, if any; like adding, this does not refresh
     * activeMessageCount until the next rebuild.
     */
    public void removeExplanationMessage(ExplanationMessage message) {
        externalMessages.remove(message);
    }

    /**
     * The steps run in this order: empty the list from two rebuilds ago, shift current into old,
     * then start an empty current list. The old list must survive until updateMessages has
     * compared against it.
     */
    private void clearMessages() {
        if (oldMessages != null) {
            oldMessages.clear();
        }
        this.oldMessages = currentMessages;
        this.currentMessages = new ArrayList<>(0);
        this.newMessages.clear();
        this.activeMessageCount = 0;
    }

    /**
     * Returns a read-only view, not a copy. The wrapped list becomes oldMessages on the next
     * rebuild and is emptied on the one after, so a view kept by a caller ends up empty.
     */
    public List<ExplanationMessageWithLink> getMessages() {
        return Collections.unmodifiableList(currentMessages);
    }

    public List<ExplanationMessage> getExternalMessages() {
        return Collections.unmodifiableList(externalMessages);
    }
    
    /**
     * Reflects the latest rebuild only; external messages added or removed since then are not
     * counted until updateMessages runs again.
     */
    public boolean hasNotDisabledMessages() {
        return activeMessageCount > 0;
    }

    public ExclamationIndicator getExclamationIndicator() {
        return exclamationIndicator;
    }

    private void addMessagePriceBarColoringConflict() {
        if (context.isPriceBarColoringInConflictState()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.MULTIPLE_PRICE_BAR_COLOR));
        }
    }


    /**
     * Raised when the base subgraph's Y range reaches zero or below while log scale is on, since a
     * logarithm exists only for positive values.
     */
    private void addMessageLogScaleNegativeValues() {
        if (context.getBaseSubgraph().getYModel().getMinY() <= 0 && context.getCommonStyleSettings().isLogScale()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.LOG_SCALE_ON_NEGATIVE_VALUES));
        }
    }


    /**
     * Runs only when volume is shown or the chart is of the Monkey type. For Monkey the only
     * possible message is missing volume data. Otherwise the zero and overlapped messages exclude
     * each other, because overlapped requires non-zero volume.
     */
    private void addVolumeMessages() {
        if (!StyleSettingsHelper.isShowVolume(context) && !context.isMonkeyChartType()) {
            return;
        }
        if (context.isMonkeyChartType()) {
            addMonkeyVolumeMessage();
            return;   // No overlapping/zero volume messages for Monkey.
        }
        if (context.isZeroVolume()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.VOLUME_ZERO));
        }
        if (context.getCommands().getChart().takeVolumeIndicator().isOverlappedDueLackOfSpace() && !context.isZeroVolume()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.VOLUME_OVERLAPPED));
        }
    }

    private void addMonkeyVolumeMessage() {
        SimpleChartData chartData = context.getDataProvider().getChartData();
        // The flag is a boxed value read from common chart data; absent (null) is treated the same
        // as false.
        Boolean noMonkeyVolume = chartData.getCommonValue(MonkeyBarsKeys.NO_VOLUME_DATA);
        if (noMonkeyVolume != null && noMonkeyVolume) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.PROFILES_VOLUME_UNAVAILABLE));
        }
    }


    /**
     * Fires when the style settings ask to hide the upper subgraph but the base subgraph is still
     * visible.
     */
    private void addMessageUnableToHideUpperSubgraph() {
        if(!context.getCommonStyleSettings().isShowUpperSubgraph() &&
           !context.getBaseSubgraph().isHidden()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.UNABLE_TO_HIDE_BASE_SUBGRAPH));
        }
    }


    /**
     * Both study checks read notification lists published in the chart data, so they are skipped
     * entirely when no data exists.
     */
    private void addMessagesNotEnoughDataStudies() {
        if (!context.isDataExists()) {
            return;
        }
        SimpleChartData chartData = context.getDataProvider().getChartData();
        addNotEnoughDataForStudyMessages(chartData);
        addNotEnoughDataForWholeStudyMessages(chartData);
    }

    /**
     * Adds one message per reported study. For example, a study needing 200 bars with 150
     * available fills MAX_DEPTH with "200" and BARS_NUMBER with "150".
     */
    private void addNotEnoughDataForStudyMessages(SimpleChartData chartData) {
        List<NotEnoughDataForStudyMessage> messages = chartData.getCommonValue(
            ThinkscriptNotificationKeys.NOT_ENOUGH_DATA_FOR_SCRIPT);
        if(messages == null) {
            return;
        }

        for(NotEnoughDataForStudyMessage message : messages) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.NOT_ENOUGH_DATA_FOR_STUDY,
                new Pair<>(ExclamationTemplateVariable.STUDY_NAME, message.getStudyName()),
                new Pair<>(ExclamationTemplateVariable.MAX_DEPTH,
                    Integer.toString(message.getRequiredBarsNumber())),
                new Pair<>(ExclamationTemplateVariable.BARS_NUMBER,
                    Integer.toString(message.getAvailableBarsNumber()))));
        }
    }


    /**
     * Adds one message per study name listed under the not-fully-calculated key; an absent list
     * adds nothing.
     */
    private void addNotEnoughDataForWholeStudyMessages(SimpleChartData chartData) {
        List<String> studiesNames = chartData.getCommonValue(ThinkscriptNotificationKeys.NOT_FULLY_CALCULATED_STUDIES);
        if (studiesNames == null) {
            return;
        }
        for (String studyName : studiesNames) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.NOT_ENOUGH_DATA_FOR_WHOLE_STUDY,
                new Pair<>(ExclamationTemplateVariable.STUDY_NAME, studyName)));
        }
    }


    /**
     * Adds at most one message, carrying the count of unfitted indicators as text; for example,
     * three unfitted studies give "3". Nothing is added while studies are hidden.
     */
    private void addMessageForLowerStudies() {
        if (currentMessages == null || !context.getCommonStyleSettings().isShowStudies()) {
            return;
        }
        final int unfittedStudiesAmount = context.getCommands().getChart().findUnfittedIndicators().size();
        if (unfittedStudiesAmount > 0) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.LOWER_STUDY_HIDDEN,
                new Pair<>(ExclamationTemplateVariable.UNFITTED_STUDIES_AMOUNT,
                    Integer.toString(unfittedStudiesAmount))));
        }
    }

    /**
     * Period mark messages need at least one of the two marks enabled, a mode configuration that
     * shows related items, and a visible base subgraph. If any is missing, no mark message is
     * added.
     */
    private void addMessageForPeriodMark() {
        final CommonStyleSettings css = context.getCommonStyleSettings();
        if (!css.isShowExpFriday() && !css.isShowDayRollover()) {
            return;
        }
        final boolean showRelatedItems = context.getChartMode().getConfiguration().showRelatedItems();
        if (!showRelatedItems) {
            return;
        }
        if (!isBaseSubgraphShown()) {
            return;
        }
        addMessageForThirdFridayMark(css);
        addMessageForDayEndMark(css);
    }

    /**
     * A week-or-longer aggregation takes precedence: in that case the spacing check is never
     * consulted, so at most one expiration Friday message results.
     */
    private void addMessageForThirdFridayMark(CommonStyleSettings css) {
        if (css.isShowExpFriday()) {
            final boolean invalidPeriodForExpFridays = context.isAggregationPeriodAWeekOrMore();
            if (invalidPeriodForExpFridays) {
                currentMessages.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH));
            } else if (!MarkingLinesUtils.isEnoughSpaceForThirdFridayMarks(context)) {
                currentMessages.add(createNotEnoughPlaceForPeriodMarkMessage("Expiration Friday"));
            }
        }
    }

    /**
     * Day-end marks are checked only for intraday periods; for longer periods no rollover message
     * appears at all.
     */
    private void addMessageForDayEndMark(CommonStyleSettings css) {
        if (css.isShowDayRollover()) {
            final boolean validPeriodForDayEndMark = context.takeAggregationPeriod().isIntraday();
            if (validPeriodForDayEndMark && !MarkingLinesUtils.isEnoughSpaceForDayEndMarks(context)) {
                currentMessages.add(createNotEnoughPlaceForPeriodMarkMessage("rollover lines"));
            }
        }
    }

    /**
     * The mark name is a plain English literal inserted into the MARK_NAME slot of the shared
     * template.
     */
    private static ExplanationMessageWithLink createNotEnoughPlaceForPeriodMarkMessage(final String markName) {
        return createExplanationMessage(BuiltinExplanationMessage.MessageType.NOT_ENOUGH_PLACE_FOR_PERIOD_MARK,
            new Pair<>(ExclamationTemplateVariable.MARK_NAME, markName));
    }

    /**
     * Only when the left axis is disabled. It scans indicators for the first Study placed on the
     * left axis, names it in a single message and returns; non-Study indicators are ignored.
     */
    private void addLeftAxisMessage() {
        if (!context.getCommonStyleSettings().isLeftAxisEnabled()) {
            List<Indicator> indicators = context.getCommands().getChart().takeIndicators();
            for (Indicator indicator : indicators) {
                if (indicator instanceof Study) {
                    if (indicator.isLeftAxis()) {
                        Study study = (Study) indicator;
                        currentMessages.add(createExplanationMessage(
                            BuiltinExplanationMessage.MessageType.ENABLE_LEFT_AXIS,
                            new Pair<>(ExclamationTemplateVariable.STUDY_NAME, study.takeName())));
                        return;
                    }
                }
            }
        }
    }

    private boolean isBaseSubgraphShown() {
        return !context.getBaseSubgraph().isHidden();
    }

    /**
     * Skipped when studies are hidden. Each raw error string becomes the message body directly,
     * bypassing the template lookup that createExplanationMessage uses.
     */
    @SuppressWarnings("unchecked")
    private void addThinkScriptErrors() {
        if(!context.getCommonStyleSettings().isShowStudies()) {
            return;
        }
        SimpleChartData chartData = context.getDataProvider().getChartData();
        List<String> thinkscriptErrors = chartData.getCommonValue(
            ThinkscriptNotificationKeys.THINKSCRIPT_ERRORS);

        if(thinkscriptErrors == null) {
            return;
        }

        for(String error : thinkscriptErrors) {
            ExplanationMessageWithLink message = new ExplanationMessageWithLink(
                BuiltinExplanationMessage.MessageType.THINKSRIPT_ERROR,
                error);
            currentMessages.add(message);
        }
    }

    /**
     * Compares each study's background color with the last color seen, skipping studies that set
     * none. For example, red, none, red, blue gives one message at blue and stops scanning, so at
     * most one message is added.
     */
    private void addMessageForMultipleBackground() {
        ChartColor prevColor = null;
        CommonChartData chartData = context.getDataProvider().getChartData();
        for (ChartingScript indicator : context.getCommands().getChart().takeStudies()) {
            ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
            CommonObjectKey<ChartColor> bgKey = indicatorModel.getUiSettings()
                .getCommonBackgroundKey();
            ChartColor currColor = chartData.getCommonValue(bgKey);
            if (currColor == null) {
                continue;
            }
            if (prevColor != null) {
                if (!prevColor.equals(currColor)) {
                    currentMessages.add(createExplanationMessage(
                        BuiltinExplanationMessage.MessageType.MULTIPLE_BACKGROUND_COLOR));
                    return;
                }
            }
            prevColor = currColor;
        }
    }

    /**
     * A cascade in which the first matching reason adds its message and returns, so at most one
     * Likefolio message appears. It applies only when Likefolio is shown and the symbol's kinds
     * include stock.
     */
    private void addLikefolioMessages() {
        if (!context.getOtherStyleSettings().isShowLikefolio()) {
            return;
        }
        Set<SymbolKind> kinds = context.getExtendedSymbol().getSymbolKind();
        if (!kinds.contains(SymbolKind.STOCK)) {
            return;
        }
        ChartMode chartMode = context.getChartMode();
        BuiltinExplanationMessage.MessageType messageType = null;
        // Only Monkey Bars and Seasonality modes have a dedicated message; every other mode falls
        // through to the aggregation checks.
        switch(chartMode.getConfiguration().getName()) {
            case MONKEY_BARS:
                messageType = BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_MONKEY_BARS;
                break;
            case SEASONALITY:
                messageType = BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_SEASONALITY;
                break;
            default:
                break;
        }
        if (messageType != null) {
            currentMessages.add(createExplanationMessage(messageType));
            return;
        }
        ChartAggregationSettings cas = context.getStyleSettings().getChartAggregationSettings();
        if (cas.getSelectedCommonAggType() != ChartAggregationType.TIME) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_TICK_OR_RANGE));
            return;
        }
        // The period comes from the subscription key, so it is the period actually requested for
        // data.
        CandlePeriod period = context.getSubscriptionKey().getCandlePeriod();
        if (!LikefolioPeriodUtil.isAggregationPeriodSupported(period)) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.LIKEFOLIO_SUPPORTED_DAILY_AND_HOURLY));
            return;
        }
        SimpleChartData chartData = context.getDataProvider().getChartData();
        Boolean likefolioEmptyData = chartData.getCommonValue(LikefolioKey.EMPTY_DATA_KEY);
        // The empty-data flag is boxed; a null value means no report and adds nothing.
        if (likefolioEmptyData != null && likefolioEmptyData) {
            ExplanationMessageWithLink message = createExplanationMessage(
                BuiltinExplanationMessage.MessageType.LIKEFOLIO_UNAVAILABLE_FOR_SYMBOL,
                new Pair<>(ExclamationTemplateVariable.SYMBOL_NAME, context.getSymbolName()));
            currentMessages.add(message);
        }
    }

    /**
     * Only Seasonality mode reports this, and only when the snap mode is snap-to-HLOC.
     */
    private void addSnappingNotSupported() {
        ChartMode chartMode = context.getChartMode();
        if(chartMode.getConfiguration().getName() != ChartModeName.SEASONALITY) {
            return;
        }
        if(context.getStyleSettings().getCommonStyleSettings().getSnapMode()
            == SnapUtils.SnapMode.SNAP_TO_HLOC) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.SEASONALITY_NO_OHLC_SNAPPING));
        }
    }

    /**
     * A till time of Long.MAX_VALUE marks an open-ended range. Any other value yields a message
     * whose from and to titles are formatted in the chart data time zone, with Seasonality passed
     * to the formatter.
     */
    private void addFixedTimeInterval() {
        TimeFrameAggregationSettings settings = context.takeCurrentAggregationSettings();

        if(settings.getTillTime() != Long.MAX_VALUE) {
            boolean seasonality = context.getChartMode().getConfiguration().isSeasonality();
            TimeZone timeZone = TimeDef.CHART_DATA.getTimeZone();
            String from = settings.getFormatter().getFromDateTitle(timeZone, seasonality);
            String to = settings.getFormatter().getToDateTitle(timeZone, seasonality);

            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.FIXED_TIME_INTERVAL,
                new Pair<>(ExclamationTemplateVariable.FROM_DATE, from),
                new Pair<>(ExclamationTemplateVariable.TO_DATE, to)));
        }
    }

    /**
     * The stale drawing controller builds this message itself; a null result means there is
     * nothing to report.
     */
    private void addTooManyDrawings() {
        ExplanationMessageWithLink oldDrawingMessage = staleDrawingNotificationController.getMessage();
        if (oldDrawingMessage != null) {
            currentMessages.add(oldDrawingMessage);
        }
    }

    /**
     * REGULAR mode has no restrictions, so it returns at once. Other modes add one drawings
     * message if any drawing's tool is missing from the mode's allowed tools, then check studies
     * separately.
     */
    private void addSomePaintablesHiddenOnChartMode() {
        ChartMode chartMode = context.getChartMode();
        if(chartMode.getConfiguration().getName() == ChartModeName.REGULAR) {
            return; // No such restrictions in REGULAR mode.
        }
        List<Drawing> drawings = context.getDrawingStorage().getDrawings();
        if(drawings != null && !drawings.isEmpty()) {
            List<Tool> classes = Arrays.asList(chartMode.getConfiguration().getToolsAllowed());
            boolean needsExplanationMessage = false;
            for(Drawing drawing : drawings) {
                Class<? extends Drawing> drawingClass = drawing.getClass();
                if(!classes.contains(Tool.findByClass(drawingClass))) {
                    needsExplanationMessage = true;
                    break;
                }
            }
            if(needsExplanationMessage) {
                BuiltinExplanationMessage.MessageType messageType = null;
                // Modes other than Monkey Bars and Seasonality have no drawings message, even when
                // a disallowed drawing was found.
                switch(chartMode.getConfiguration().getName()) {
                    case MONKEY_BARS:
                        messageType = BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_MONKEY_BARS;
                        break;
                    case SEASONALITY:
                        messageType = BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_SEASONALITY;
                        break;
                    default:
                        break;
                }
                if(messageType != null) {
                    currentMessages.add(createExplanationMessage(messageType));
                }
            }
        }

        // In Monkey Bars mode, the first visible indicator that is a regular study or a Swami
        // yields one message. In Seasonality mode, any indicator at all yields the message,
        // whether hidden or not.
        List<Indicator> indicators = context.getCommands().getChart().takeIndicators();
        if (context.getCommonStyleSettings().isShowStudies() && !indicators.isEmpty()) {
            switch (chartMode.getConfiguration().getName()) {
                case MONKEY_BARS:
                    for(Indicator indicator : indicators) {
                        if(!(SymbolHelper.isRegularStudy(indicator) || indicator instanceof Swami) ||
                            indicator.getHidden()) {
                            continue;
                        }
                        currentMessages.add(createExplanationMessage(
                            BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_MONKEY_BARS));
                        break;
                    }
                    break;
                case SEASONALITY:
                    currentMessages.add(createExplanationMessage(
                        BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_SEASONALITY));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one message per indicator name that hides the symbol plot; none is added for Monkey
     * charts or while the base subgraph is hidden.
     */
    private void addReasonSymbolPlotIsHidden() {
        Set<String> indicators = context.getHideSymbolIndicators();
        if(!indicators.isEmpty() && !context.isMonkeyChartType() && isBaseSubgraphShown()) {
            currentMessages.addAll(indicators.stream()
                .map(indicator -> createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.SYMBOL_PLOT_IS_HIDDEN,
                    new Pair<>(ExclamationTemplateVariable.STUDY_NAME, indicator)))
                .collect(Collectors.toList()));
        }
    }

    /**
     * All chart type messages need a visible base subgraph. The Renko message fires when Renko
     * bars are selected and the painted type differs from the configured one. The configured
     * type's name is lowercased and then passed to Utils.capitalize.
     */
    private void addReasonChartTypeChanged() {
        if(!isBaseSubgraphShown()) {
            return;
        }
        ChartAggregationSettings cas = context.getStyleSettings().getChartAggregationSettings();
        boolean renko = cas.getSelectedCommonAggType() == ChartAggregationType.PRICE_RANGE &&
                        cas.getPriceAggregationSettings().getRangeType() == RangeType.RENKO_BARS;
        ChartPaintingType settingsChartType = context.getCommonStyleSettings().getChartMode().getChartPaintingType();

        if(renko && context.getChartPaintingType() != settingsChartType) {
            String chartType = Utils.capitalize(
                settingsChartType.toString().toLowerCase());

            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_RENKO,
                new Pair<>(ExclamationTemplateVariable.CHART_TYPE, chartType)));
        }
        // Independent of the Renko check, so both messages can appear together.
        if(context.isMultipleChangeChartType()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.MULTIPLE_CHART_TYPE_CHANGERS));
        }
        addChartTypeChangedByStudyMessage();
    }

    /**
     * Resolves the recorded study id to its current name through the read-only scripts storage. An
     * empty or null id, or an empty or null name, adds nothing.
     */
    private void addChartTypeChangedByStudyMessage() {
        String studyId = context.getChangedChartTypeIndicator();
        if(studyId == null || studyId.isEmpty()) {
            return;
        }
        ScriptsStorage scriptsStorage =
            context.getConfigurationProvider().getAllScriptsReadonlyStorage();
        String studyName = scriptsStorage.findById(studyId).getCurrentName();
        if(studyName == null || studyName.isEmpty()) {
            return;
        }
        currentMessages.add(createExplanationMessage(
            BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_STUDY,
            new Pair<>(ExclamationTemplateVariable.STUDY_NAME, studyName)));
    }

    /**
     * Applies only to symbols supporting contract change events, outside alert wizard, product
     * curve and Seasonality modes, and only for time-based periods.
     */
    private void addContractChangeMessages() {
        if(!ContractChangeManager.isSupportsContractChangeEvents(context.getSymbolName())) {
            return;
        }
        if(context.isAlertWizardMode() || context.isProductCurveMode()) {
            return;
        }
        if(context.getChartMode().getConfiguration().isSeasonality()) {
            return;
        }
        CandlePeriod period = context.takeAggregationPeriod().getPeriod();
        if(!CandlePeriodUtil.isTimeBased(period)) {
            return;
        }
        FuturesStyleSettings futuresStyleSettings = context.getFuturesStyleSettings();
        // A positive comparison against one day is taken as a period longer than a day. Both
        // contract messages may be added when both settings are on.
        boolean moreThanDay = CandlePeriodUtil.compareWithinType(period, CandlePeriod.DAY) > 0;
        if(futuresStyleSettings.isShowContractChangeEvents() && moreThanDay) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.CONTRACT_CHANGE_BIG_TIME_FRAME));
        }
        if(futuresStyleSettings.isAdjustForContractChanges() && moreThanDay) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.CONTRACT_ADJUSTING_FOR_TIMEFRAME));
        }
    }

    /**
     * Skipped when the symbol kinds are empty or are Forex alone, and when the mode allows no
     * intraday range. Only a non-default price type can produce messages.
     */
    private void addMessagePriceType() {
        ExtendedSymbol extendedSymbol = context.getExtendedSymbol();
        if (extendedSymbol.isSymbolKindEmpty() || extendedSymbol.isSingularSymbolKind(SymbolKind.FOREX)) {
            return; // No message for Forex or unknown symbol kinds.
        }
        if (!isIntradaySupported()) {
            return;     // No message when the chart mode allows no intraday ranges.
        }
        CandlePrice priceType = StyleSettingsHelper.getPriceType(context);
        if (priceType != CandlePrice.DEFAULT) { // Message only for non-Last price.
            ChartRange chartRange = context.takeDateRange();
            String priceTypeName = StringConstants.localize(priceType);
            // If the price type cannot be subscribed, exactly one message is added. Otherwise a
            // range longer than DAY15 and an active dividend adjustment can each add a message.
            if (!context.canSubscribeForPriceType()) {
                currentMessages.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.PRICE_TYPE_NO_DATA_FOR_TICK_OR_DAILY,
                    new Pair<>(ExclamationTemplateVariable.PRICE_TYPE_NAME, priceTypeName)));
            } else {
                if(chartRange.getLength() > ChartRange.DAY15.getLength()) {
                    currentMessages.add(createExplanationMessage(
                        BuiltinExplanationMessage.MessageType.PRICE_TYPE_NO_DATA_FOR_BIG_INTRADAY,
                        new Pair<>(ExclamationTemplateVariable.PRICE_TYPE_NAME, priceTypeName)));
                }
                if(context.getOtherStyleSettings().getDividendAdjustment() != DividendAdjustment.NONE) {
                    currentMessages.add(createExplanationMessage(
                        BuiltinExplanationMessage.MessageType.PRICE_NOT_SUPPORT_DIVIDEND_ADJUSTMENT,
                        new Pair<>(ExclamationTemplateVariable.PRICE_TYPE_NAME, priceTypeName)));
                }
            }
        }
    }


    /**
     * Returns true as soon as any allowed range can be intraday; an empty range array gives false.
     */
    private boolean isIntradaySupported() {
        ChartRange[] allowedRanges = context.getChartMode().getConfiguration().getChartRanges();
        for (ChartRange range : allowedRanges) {
            if (range.canBeIntraday()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Requires both start-at-market-open and trading-hours-only. The message fires when the symbol
     * does not have a single market opening time.
     */
    private void addStartAtMarketOpening() {
        if (!StyleSettingsHelper.isStartAtMarketOpen(context) || !StyleSettingsHelper.isTradingHoursOnly(context)) {
            return;
        }
        if (!context.getExtendedSymbol().isSingularMarketOpenTime()) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.START_AGGREGATION_TIME_DIFFERS));
        }
    }


    /**
     * Fires only when a manual right expansion is set but smaller than the smart size. For
     * example, manual 5 with smart 12 gives a message carrying "12"; a manual value of 0 never
     * does.
     */
    private void addExpansionExclamation() {
        final int manualRight = context.getCommonStyleSettings().getExpansion().getRight();
        final int smart = context.getDataProvider().getChartData().expansionSize();
        if (manualRight > 0 && manualRight < smart) {
            currentMessages.add(createExplanationMessage(
                BuiltinExplanationMessage.MessageType.EXPANSION,
                new Pair<>(ExclamationTemplateVariable.SMART_EXPANSION,
                    Integer.toString(smart))));
        }
    }


    /**
     * Adds one equal message per visible subgraph whose top panel disabled height regulation, so
     * several such subgraphs give several identical entries.
     */
    private void addHeightRegulationMessages() {
        Collection<SubgraphController<?>> subgraphs = context.getCommands().getChart().getSubgraphs();
        if (subgraphs.isEmpty()) {
            return;
        }
        for (SubgraphController<?> subGraph : subgraphs) {
            if (!subGraph.isHidden()) {
                if (subGraph.getView().getTopPanel().regulationDisabledDueLackOfSpace()) {
                    currentMessages.add(createExplanationMessage(
                        BuiltinExplanationMessage.MessageType.STUDY_MARKERS_FIT_NOT_APPLIED));
                }
            }
        }
    }

    /**
     * Fires when the data box is floating while the vertical part of the crosshair is disabled.
     */
    private void addUnableToShowDataBoxMessage() {
        if (context.getChartGroupProperties().getDataBoxMode() == DataBoxMode.FLOATING) {
            if (!context.getCommonStyleSettings().isVerticalCrossPartEnabled()) {
                currentMessages.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.FLOATING_DATA_BOX_WO_VERTICAL_CROSS));
            }
        }
    }

    /**
     * The describer flag persists across rebuilds, so this message keeps reappearing until
     * clearNotEnoughSpace resets it.
     */
    private void addDescriberMessages() {
        describerMessages.fillIn(currentMessages);
    }

    /**
     * Pattern flags persist the same way until clearPatternsNotifications resets both.
     */
    private void addPatternsMessages() {
        patternsMessages.fillIn(currentMessages);
    }

    /**
     * Applies only to intraday periods on symbols that trade in a non-default time zone. With
     * trading hours only, it reports that the extended session cannot be disabled. Otherwise, if
     * extended hours highlighting is on, it reports that highlighting is unavailable.
     */
    private void addUnableToHighlightExtendedHoursMessage() {
        if (!context.takeAggregationPeriod().isIntraday()) {
            return;
        }
        if (!SymbolTimes.isNonDefaultTimeZoneTradingSymbol(context.getSymbolName())) {
            return;
        }
        boolean extendedSessionEnabled = !StyleSettingsHelper.isTradingHoursOnly(context);
        if (!extendedSessionEnabled) {
            currentMessages.add(createExplanationMessage(BuiltinExplanationMessage.MessageType.SYMBOL_EXT_SESSION_CANNOT_BE_DISABLED,
                Pair.of(ExclamationTemplateVariable.SYMBOL_NAME, context.getSymbolName())
            ));
        } else if (StyleSettingsHelper.isHighlightExtendedHours(context)) {
            currentMessages.add(createExplanationMessage(BuiltinExplanationMessage.MessageType.SYMBOL_NO_EXT_TRADING_HOURS_HIGHLIGHT,
                Pair.of(ExclamationTemplateVariable.SYMBOL_NAME, context.getSymbolName())
            ));
        }
    }

    /**
     * Static so the static nested holders can call it too. The template for the type is filled
     * with the given variable-value pairs, and the text is paired with the type that
     * updateMessages later checks against disabled types.
     */
    @SafeVarargs
    private static ExplanationMessageWithLink createExplanationMessage(
        BuiltinExplanationMessage.MessageType messageType,
        Pair<ExclamationTemplateVariable, String> ... replacements) {
        String message = ExclamationTemplates.createMessage(messageType, replacements);
        return new ExplanationMessageWithLink(messageType, message);
    }

    /**
     * Asked through the event manager's chart; a closed chart makes updateMessages a no-op.
     */
    private boolean isChartClosed() {
        return context.getEventManager().getChart().isClosed();
    }

    /**
     * The flag is set before the rebuild so the message appears in the list that rebuild produces.
     */
    @Override
    public void notifyNotEnoughSpace() {
        describerMessages.setNotEnoughSpace();
        updateMessages();
    }

    /**
     * Resets the flag first, so the rebuild no longer includes the describer message.
     */
    @Override
    public void clearNotEnoughSpace() {
        describerMessages.clear();
        updateMessages();
    }

    @Override
    public void notifyPatternsNotSupported() {
        patternsMessages.setPatternsNotSupported();
        updateMessages();
    }

    @Override
    public void notifyDisabledExtendedTradingSessions() {
        patternsMessages.setExtendedTradingSessionDisabled();
        updateMessages();
    }

    @Override
    public void clearPatternsNotifications() {
        patternsMessages.clear();
        updateMessages();
    }

    /**
     * Holds the describer's sticky not-enough-space flag between rebuilds. The flag is set and
     * cleared only through the service callbacks, and fillIn adds at most one message.
     */
    private static class DescriberNotifications {

        private boolean notEnoughRoom;

        public void setNotEnoughSpace() {
            this.notEnoughRoom = true;
        }

        public void fillIn(List<ExplanationMessageWithLink> target) {
            if (this.notEnoughRoom) {
                target.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.DESCRIBER_NOT_ENOUGH_SPACE));
            }
        }

        public void clear() {
            notEnoughRoom = false;
        }
    }

    /**
     * Holds two independent sticky pattern flags. fillIn can add up to two messages, in a fixed
     * order, and clear resets both flags together.
     */
    private static class PatternsNotifications {

        private boolean patternsNotSupported;
        private boolean extendedTradingSessionDisabled;

        public void setPatternsNotSupported() {
            this.patternsNotSupported = true;
        }

        public void setExtendedTradingSessionDisabled() {
            this.extendedTradingSessionDisabled = true;
        }

        public void fillIn(List<ExplanationMessageWithLink> target) {
            if (patternsNotSupported) {
                target.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.PATTENS_FOR_UNSUPPORTED));
            }
            if (extendedTradingSessionDisabled) {
                target.add(createExplanationMessage(
                    BuiltinExplanationMessage.MessageType.PATTERNS_EXTENDED_SESSION_DISABLED));
            }
        }

        public void clear() {
            patternsNotSupported = false;
            extendedTradingSessionDisabled = false;
        }
    }
}

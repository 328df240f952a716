/*
 * Adapts one ConfigurationProvider to the ThinkscriptApi interface and to the chart code,
 * forwarding almost every call to one of the delegate's sub-services. The market configuration
 * service answers symbol, pricing and option queries, and the external UI service handles window,
 * menu, sound and shortcut hooks. Study and style sets come from the set configuration provider,
 * charted orders and alerts from the order alert service, and drawing alerts from the alert
 * drawing service. Sub-services are fetched from the delegate on every call and nothing is cached
 * except a lazily built description storage. That storage is registered in a list of closeables,
 * so callers should call close once they are done with the wrapper.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.AsyncResponseListener;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.dataprovider.OptionProvider;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.DefaultThinkscriptDescriptionStorage;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.shortcuts.Shortcuts;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.integration.OptionData;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationProviderWrapper implements ThinkscriptApi, Closeable {
    /**
     * Source of every forwarded call; set once in the constructor and never replaced.
     */
    private final ConfigurationProvider delegate;

    /**
     * Null until the first getDescriptionStorage call, then reused for the life of the wrapper.
     */
    private ThinkscriptDescriptionStorage descriptionStorage;

    /**
     * Resources this wrapper created itself and must release in close; filled only by
     * getDescriptionStorage.
     */
    private final List<Closeable> closeables = new ArrayList<>();

    public ConfigurationProviderWrapper(ConfigurationProvider delegate) {
        this.delegate = delegate;
    }

    public UserScriptsStorage getUserScriptsStorage() {
        return delegate.getUserScriptsStorage();
    }

    /**
     * Builds a fresh read-only view around the user storage on each call, so callers that need one
     * shared instance must keep their own reference.
     */
    public AllScriptsReadonlyStorage getAllScriptsReadonlyStorage() {
        return new AllScriptsReadonlyStorage(getUserScriptsStorage());
    }

    /**
     * The method reference evaluates getUserScriptsStorage once, when the predicate is created, so
     * the predicate keeps checking ids against that storage even if the delegate later returns a
     * different one.
     */
    public final Predicate<String> getUserCandlestickChecker() {
        return getUserScriptsStorage()::isUserCandlestickById;
    }

    /**
     * Lazily builds the default storage from the user storage and a new read-only view, caches it
     * and adds it to closeables so close releases it; later calls return the cached instance.
     */
    public ThinkscriptDescriptionStorage getDescriptionStorage() {
        if (descriptionStorage == null) {
            descriptionStorage = new DefaultThinkscriptDescriptionStorage(getUserScriptsStorage(),
                getAllScriptsReadonlyStorage());
            closeables.add(descriptionStorage);
        }
        return descriptionStorage;
    }

    /**
     * Fetched through the market configuration service on every call rather than cached here.
     */
    public SubscriptionCentral<ValueType> getSubscriptionCentral() {
        return delegate.getMarketConfigurationService().getSubscriptionCentral();
    }

    /**
     * These market-data accessors resolve the market configuration service per call, so nothing
     * here caches per-symbol values and each lookup reaches the service.
     */
    @Override
    public double getTickSize(String symbolName) {
        return delegate.getMarketConfigurationService().getTickSize(symbolName);
    }

    @Override
    public double getDollarValue(@NotNull String symbol) {
        return delegate.getMarketConfigurationService().getDollarValue(symbol);
    }

    @Override
    public DoubleFormat getPriceFormat(String symbolName) {
        return delegate.getMarketConfigurationService().getPriceFormat(symbolName);
    }

    /**
     * UI-state queries like this one go to the external UI service.
     */
    public boolean isPreviewMode() {
        return delegate.getExternalUiService().isPreviewMode();
    }

    public boolean isActiveTraderYModel() {
        return delegate.getExternalUiService().isActiveTraderYModel();
    }

    public LookAndFeelSize takeLafSize() {
        return delegate.getExternalUiService().takeLafSize();
    }

    public List<? extends Image> getApplicationTitleImages() {
        return delegate.getExternalUiService().getApplicationTitleImages();
    }

    public String getWindowTitle(String name) {
        return delegate.getExternalUiService().getWindowTitle(name);
    }

    /**
     * Study and style set lookups go to the set configuration provider; getStudySet and
     * getStyleSet are marked nullable, so callers must handle an unknown name.
     */
    public String[] getStudySetList() {
        return delegate.getSetConfigurationProvider().getStudySetList();
    }

    public List<Indicator> getStudiesDefaults() {
        return delegate.getSetConfigurationProvider().getStudiesDefaults();
    }

    @Nullable
    public StudySet getStudySet(String studySetName) {
        return delegate.getSetConfigurationProvider().getStudySet(studySetName);
    }

    /**
     * Bar count setting read from the external UI service.
     */
    public int getMostRecentBarsCount() {
        return delegate.getExternalUiService().getMostRecentBarsCount();
    }

    @Deprecated
    public String getStyleSettingXMLString(String styleSettingName) {
        return delegate.getSetConfigurationProvider().getStyleSettingXMLString(styleSettingName);
    }

    @Deprecated
    public String getStudySetXMLString(String studySetName) {
        return delegate.getSetConfigurationProvider().getStudySetXMLString(studySetName);
    }

    public String[] getStyleSettingList() {
        return delegate.getSetConfigurationProvider().getStyleSettingList();
    }

    /**
     * Order and alert actions go to the order alert service, with the triggering mouse event
     * passed through unchanged where one is given.
     */
    public void updateChartedOrders(List<ChartedOrder> listToUpdate, MouseEvent e) {
        delegate.getOrderAlertService().updateChartedOrders(listToUpdate, e);
    }

    public String getDescription(ChartedOrder order) {
        return delegate.getOrderAlertService().getDescription(order);
    }

    /**
     * Collects extra context-menu items from the external UI service for the current selection and
     * the price under the cursor; this wrapper adds no items of its own.
     */
    public Collection<JMenuItem> getOuterMenuItems(Collection<ChartedOrder> selectedOrders,
        Collection<ChartedVideo> selectedVideos, OptionInfo selectedOption, double price, MouseEvent e) {
        return delegate.getExternalUiService()
            .getOuterMenuItems(selectedOrders, selectedVideos, selectedOption, price, e);
    }

    @Override
    public PricingParameters getPricingParameters(String symbol) {
        return delegate.getMarketConfigurationService().getPricingParameters(symbol);
    }

    @Override
    public String getUnderlyingSymbol(String optionSymbol) {
        return delegate.getMarketConfigurationService().getUnderlyingSymbol(optionSymbol);
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return delegate.getMarketConfigurationService().getStockParameters(symbol);
    }

    /**
     * Changes the symbol through the market configuration service rather than through any state
     * held here.
     */
    public void setSymbol(String text) {
        delegate.getMarketConfigurationService().setSymbol(text);
    }

    /**
     * Both popup methods pass the clicked event and the selected ids straight to the order alert
     * service.
     */
    public void showCancelAlertsPopup(MouseEvent e, Collection<Long> integers) {
        delegate.getOrderAlertService().showCancelAlertsPopup(e, integers);
    }

    public void showCancelOrdersPopup(MouseEvent e, Collection<Long> integers) {
        delegate.getOrderAlertService().showCancelOrdersPopup(e, integers);
    }

    /**
     * Order deletion forwards the mouse event, while deleteAlert below forwards only the id.
     */
    public void deleteOrder(long chartedOrderId, MouseEvent e) {
        delegate.getOrderAlertService().deleteOrder(chartedOrderId, e);
    }

    public void deleteAlert(long chartedOrderId) {
        delegate.getOrderAlertService().deleteAlert(chartedOrderId);
    }

    public void initKeyboardShortcuts(Map<Shortcuts, AbstractAction> actionsMap, JPanel panel) {
        delegate.getExternalUiService().initKeyboardShortcuts(actionsMap, panel);
    }

    public DoubleFormat getAxisLabelFormat(String symbol) {
        return delegate.getMarketConfigurationService().getAxisLabelFormat(symbol);
    }

    /**
     * Asynchronous: the result arrives later through the listener, not as a return value, and
     * lastTimestamp is passed to the service unchanged.
     */
    public void requestContractChangeEvents(String rootSymbol, long lastTimestamp,
        AsyncResponseListener<List<ContractChangeEvent>> asyncResponseListener) {
        delegate.getMarketConfigurationService()
            .requestContractChangeEvents(rootSymbol, lastTimestamp, asyncResponseListener);
    }

    /**
     * Messaging and sound playback are handed to the external UI service, with the text or file
     * path passed as given.
     */
    public void sendMessage(String content) {
        delegate.getExternalUiService().sendMessage(content);
    }

    public void playSound(String filePath) {
        delegate.getExternalUiService().playSound(filePath);
    }

    @Nullable
    public StyleSet getStyleSet(String name) {
        return delegate.getSetConfigurationProvider().getStyleSet(name);
    }

    /**
     * Resolves the URL in two steps, first the script editor configuration provider and then its
     * configuration, each taken from the delegate on every call.
     */
    public String getThinkscriptReferenceUrl() {
        return delegate.takeScriptEditorConfigurationProvider().takeScriptEditorConfiguration()
            .getThinkscriptReferenceUrl();
    }

    /**
     * Unlike the other market queries this one takes no symbol, so the answer depends only on the
     * state the market configuration service holds.
     */
    @Override
    public boolean isOptionable() {
        return delegate.getMarketConfigurationService().isOptionable();
    }

    @Override
    public double getMinLotSize(String symbol) {
        return delegate.getMarketConfigurationService().getMinLotSize(symbol);
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        return delegate.getMarketConfigurationService().getMarketMakerMove(symbol);
    }

    @Override
    public String getOptionInSeriesByOffset(String symbol, int offset) {
        return delegate.getMarketConfigurationService().getOptionInSeriesByOffset(symbol, offset);
    }

    @Override
    public String getAtmOption(String symbol, OptionClass optionClass, double lastPrice, int expirationDate) {
        return delegate.getMarketConfigurationService()
            .getAtmOption(symbol, optionClass, lastPrice, expirationDate);
    }

    @Override
    public double getSeriesVolatility(String symbol, ExpirationStyle expirationStyle, int expirationDate) {
        return delegate.getMarketConfigurationService().getSeriesVolatility(symbol, expirationStyle, expirationDate);
    }

    @Override
    public String getNextExpirationOption(String symbol) {
        return delegate.getMarketConfigurationService().getNextExpirationOption(symbol);
    }

    /**
     * Sound names offered to thinkscript come from the external UI service as enum constants.
     */
    public ThinkScriptEnum<String>[] provideSoundConstants() {
        return delegate.getExternalUiService().provideSoundConstants();
    }

    public ScriptEditorConfigurationProvider takeScriptEditorConfigurationProvider() {
        return delegate.takeScriptEditorConfigurationProvider();
    }

    /**
     * These getters hand out delegate services directly, so callers then talk to them without
     * going through this wrapper.
     */
    public ChartSharingService getSharingService() {
        return delegate.getSharingService();
    }

    public SetConfigurationProvider getSetConfigurationProvider() {
        return delegate.getSetConfigurationProvider();
    }

    public List<OptionData> getOptionsData(String originalString) {
        return delegate.getMarketConfigurationService().getOptionsData(originalString);
    }

    public Collection<ChartedOrder> getChartedOrders(String symbolName) {
        return delegate.getOrderAlertService().getChartedOrders(symbolName);
    }

    /**
     * Returns the market configuration service itself typed as an OptionProvider, so option
     * lookups and the market queries above share one object.
     */
    public OptionProvider getOptionProvider() {
        return delegate.getMarketConfigurationService();
    }

    /**
     * Exposes the delegate's script storage under the script configuration interface.
     */
    public ScriptConfigurationProvider getScriptConfigurationProvider() {
        return delegate.getScriptStorage();
    }

    /**
     * Drawing-alert methods go to the alert drawing service.
     */
    public boolean isDrawingAlertsEnabled() {
        return delegate.getAlertDrawingService().isDrawingAlertEnabled();
    }

    public void createDrawingAlert(DrawingAlertCreationData drawingAlertData) {
        delegate.getAlertDrawingService().createAlert(drawingAlertData);
    }

    public void deleteDrawingAlert(long alertId) {
        delegate.getAlertDrawingService().deleteDrawingAlert(alertId);
    }

    public Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol candleSymbol) {
        return delegate.getAlertDrawingService().getDrawingAlerts(candleSymbol);
    }

    /**
     * The four drag callbacks tell the order alert service when an order or alert drag begins or
     * is canceled.
     */
    public void onOrderDragStarted(long orderId) {
        delegate.getOrderAlertService().onOrderDragStarted(orderId);
    }

    public void onAlertDragStarted(long orderId) {
        delegate.getOrderAlertService().onAlertDragStarted(orderId);
    }

    public void onOrderDragCanceled(long orderId) {
        delegate.getOrderAlertService().onOrderDragCanceled(orderId);
    }

    public void onAlertDragCanceled(long orderId) {
        delegate.getOrderAlertService().onAlertDragCanceled(orderId);
    }

    /**
     * Answers false for every expression without consulting the delegate.
     */
    @Override
    public boolean hasPermission(String expression) {
        return false;
    }

    @Override
    public double getThinkBackPlTodayValue(String symbol) {
        return delegate.getMarketConfigurationService().getThinkBackPlTodayValue(symbol);
    }

    public UserNoteService getUserNoteService() {
        return delegate.getUserNoteService();
    }

    public DrawingsService getDrawingsService() {
        return delegate.getDrawingsService();
    }

    public DescriberClientService getDescriberClientService() {
        return delegate.getDescriberClientService();
    }

    public Optional<JMenuItem> getTvChartMenu() {
        return delegate.getExternalUiService().getTvChartMenu();
    }

    /**
     * Annotated not-null, so callers may use the reporter without a null check.
     */
    @NotNull
    public ChartingClickStreamReporter getClickStreamReporter() {
        return delegate.getClickStreamReporter();
    }

    /**
     * Closes each resource this wrapper created, in the order it was added; the delegate and its
     * services are not closed.
     */
    @Override
    public void close() {
        closeables.forEach(Closeable::close);
    }
}

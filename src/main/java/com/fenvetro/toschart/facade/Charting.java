/*
 * Sets process-wide chart flags once, when the class loads, from JVM system properties, then wraps
 * one Chart and forwards calls from the host to its context, event manager, view and controllers.
 * The developer-mode property is read first because the test-mode flag it sets decides whether
 * later property failures are logged and whether the config folder is created. Apart from the
 * chart and the configuration provider, instances keep no state. encodeToString and share clear
 * the model's drawing instruments before serializing, so calling them changes the live model.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.CorrectionsHelper;
import com.fenvetro.toschart.model.ExternalCommands;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.PriceTypeListener;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;
import com.fenvetro.toschart.widgets.ChartLastPriceControl;
import com.fenvetro.toschart.widgets.UiDebugHelper;
import com.fenvetro.util.Utilities;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class Charting {
    private static final Logging log = Logging.getLogging(Charting.class);

    private static final String LAX_TOSCHART_DEVELOPER_MODE = "lax.toschart.developer.mode";
    private static final String LAX_TOSCHART_DEBUG_COMPONENT_BOUNDS = "lax.toschart.debug.componentbounds";
    private static final String LAX_TOSCHART_SERVER_CORRECTION = "lax.toschart.server.correction";
    private static final String LAX_TOSCHART_SERVERTIMEZONE = "lax.toschart.servertimezone";

    protected Chart chart;
    /**
     * @deprecated Please do not use it.
     */
    @Deprecated
    private final ConfigurationProvider configurationProvider;

    static {
        // Each property is read in its own try block, so a SecurityException from a restricted
        // environment skips only that setting and the rest still apply; the exception is logged
        // only in test mode.
        log.configureDebugEnabled(false);
        log.info("Initializing " + getVersion());

        try {
            // developer's mode
            if (System.getProperty(Charting.LAX_TOSCHART_DEVELOPER_MODE) != null &&
                    "true".equalsIgnoreCase(System.getProperty(Charting.LAX_TOSCHART_DEVELOPER_MODE))) {
                UnitTestState.testMode = true;
            }
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }

        try {
            if (System.getProperty(LAX_TOSCHART_DEBUG_COMPONENT_BOUNDS) != null &&
                    "true".equalsIgnoreCase(System.getProperty(LAX_TOSCHART_DEBUG_COMPONENT_BOUNDS))) {
                UiDebugHelper.enableComponentBoundsDebug();
            }
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }

        try {
            // server-side correction allowed
            if (System.getProperty(LAX_TOSCHART_SERVER_CORRECTION) != null &&
                    "true".equalsIgnoreCase(System.getProperty(LAX_TOSCHART_SERVER_CORRECTION))) {
                Utils.CORRECTOR_MODE = true;
            }
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }

        // Only the value "SPB", in any letter case, changes the server time zone; any other value
        // leaves the default in place.
        try {
            // server timezone
            if (System.getProperty(LAX_TOSCHART_SERVERTIMEZONE) != null &&
                    "SPB".equalsIgnoreCase(System.getProperty(LAX_TOSCHART_SERVERTIMEZONE))) {
                ChartDataUtils.SERVER_TIMEZONE = TimeZone.getTimeZone("Europe/Moscow");
            }

        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }

        // Tokens are upper-cased and trimmed, so "spy, yhoo" adds SPY and YHOO. StringTokenizer
        // skips empty pieces between adjacent commas, but a token of only spaces is added as an
        // empty string.
        try {
            // comma-separated list of test symbols used for detecting drawing sets
            // -Dlax.toschart.symbols.list="SPY,YHOO"
            if (System.getProperty("lax.toschart.symbols.list") != null) {
                StringTokenizer st = new StringTokenizer(System.getProperty("lax.toschart.symbols.list"), ",");
                while (st.hasMoreTokens()) {
                    final String symbol = st.nextToken().toUpperCase().trim();
                    Utils.SYMBOLS_SET_FOR_TESTING.add(symbol);
                    if (UnitTestState.testMode) {
                        log.debug("Added symbol " + symbol + "for testing of drawing sets ");
                    }
                }
            }
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }

        // The config folder is created only in test mode, so only when the developer-mode property
        // above was true.
        try {
            if (UnitTestState.testMode) {
                Utils.Files.createConfigFolder();
            }
        } catch (SecurityException se) {
            if (UnitTestState.testMode) {
                log.error(se.getMessage(), se);
            }
        }
    }

    public static String getVersion() {
        return Utilities.getVersion(Package.getPackage("com.fenvetro.toschart.facade"), "TOS Chart");
    }

    public Charting(Chart chart, ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
        this.chart = chart;
    }

    /**
     * Copies the symbol name the context holds at call time into the event manager.
     */
    public void init() {
        chart.getChartEventManager().setSymbolName(chart.getContext().getSymbolName());
    }

    public void chartedOrdersChanged() {
        // With no subgraphs the notice is dropped; otherwise the market configuration controller
        // handles it.
        if (chart.getSubgraphs().isEmpty()) {
            return;
        }
        chart.getMarketConfigurationController().onChartedOrdersChanged();
    }

    public void setStyleSettings(StyleSettings style) {
        // A null style is ignored, and the current settings stay in place.
        if (style == null) return;
        chart.getContext().setStyleSettings(style);
    }

    public void setManagePanel(StylePanel managePanel) {
        chart.getChartView().setManagePanel(managePanel);
    }

    public JComponent getChartComponent() {
        return chart.getChartView();
    }

    public Chart getChart() {
        return chart;
    }

    public ChartGroup getChartGroup() {
        return ChartGroupManager.getInstance().getChartGroup(getChart());
    }

    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    public ExternalCommands getCommands() {
        return chart.getChartEventManager();
    }

    /**
     * market_code must not be null, since equals is called on it. The layout-changed event fires
     * only when the code differs from the current one, so setting the same code again does
     * nothing.
     */
    public void setMarketCode(final String market_code) {
        if (!market_code.equals(chart.getContext().getMarketCode())) {
            chart.getContext().setMarketCode(market_code);
            chart.getChartEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    }

    public String encodeNode(Object object) {
        return PersistenceFacade.encodeToString(object);
    }

    public String encodeToString() {
        // The configuration state is read first and then stored in the model as its mixins state.
        // The instrument list is cleared before encoding, so the string carries none, and the list
        // stays empty in the live model afterwards.
        final String encodedConfigurationState = getChart().getStorableController().getChartConfigurationState();
        final ChartModel chartModel = getChart().getChartModel();
        chartModel.getDrawingStorage().getInstruments().clear();
        chartModel.setEncodedMixinsState(encodedConfigurationState);
        return PersistenceFacade.encodeToString(chartModel);
    }

    public String share() {
        // Same steps as encodeToString, but the storable controller's shared state is stored
        // instead of the configuration state.
        final String encodedSharedState = getChart().getStorableController().getSharedState();
        final ChartModel chartModel = getChart().getChartModel();
        chartModel.getDrawingStorage().getInstruments().clear();
        chartModel.setEncodedMixinsState(encodedSharedState);
        return PersistenceFacade.encodeToString(chartModel);
    }

    public static Object decodeNode(final String encodedObject) {
        return PersistenceFacade.decodeFromString(encodedObject);
    }

    void addLastPriceControl(ChartLastPriceControl price_control) {
        chart.getChartEventManager().setLastPriceControl(price_control);
    }

    /**
     * Applies the chart default through the chart's commands.
     */
    public boolean applyChartDefault() {
        return chart.getContext().getCommands().applyChartDefault();
    }

    public static void setCorrections(final String corrections) {
        CorrectionsHelper.setCorrections(corrections);
    }

    public static String getCorrections() {
        return CorrectionsHelper.getCorrections();
    }

    public boolean addPriceLevel(double value, long begin_date, String name) {
        return chart.getContext().getCommands().addPriceLevel(value, begin_date, name);
    }

    public boolean removePriceLevel(String name) {
        return chart.getContext().getCommands().removePriceLevel(name);
    }

    public void addPriceTypeListener(PriceTypeListener priceTypeListener) {
        chart.getMarketConfigurationController().addPriceTypeListener(priceTypeListener);
    }

    public void takeScreenShot(Graphics g) {
        // Drawing goes to a copy of the caller's Graphics, so the dispose at the end leaves the
        // caller's object usable.
        Graphics2D g2 = (Graphics2D) g.create();
        CommonStyleSettings css = chart.getContext().getStyleSettings().getCommonStyleSettings();
        // The alert and order display modes are saved, set to DO_NOT_SHOW, and the background
        // buffer is repainted, so the captured image shows neither.
        AlertShowType alertShowMode = css.getAlertShowMode();
        OrderShowType orderShowMode = css.getOrderShowMode();
        css.setAlertShowMode(AlertShowType.DO_NOT_SHOW);
        css.setOrderShowMode(OrderShowType.DO_NOT_SHOW);
        chart.getChartView().paintInBuffer(RepaintLayer.BACKGROUND_LAYER);
        chart.getChartPanel().paint(g2);
        // Restoring the saved modes and repainting the buffer again brings alerts and orders back
        // on the live chart.
        css.setAlertShowMode(alertShowMode);
        css.setOrderShowMode(orderShowMode);
        chart.getChartView().paintInBuffer(RepaintLayer.BACKGROUND_LAYER);
        g2.dispose();
    }
}

/*
 * Connects a Chart's context to outside configuration. It sends the effective candle price type to
 * every registered listener. It refills charted orders and drawing alerts for the current symbol
 * from the configuration provider, then fires a REFILL_REGULATORS event. It also fetches the
 * symbol logo through the subscription central. The logo listener is created lazily once and
 * reused on every later getSymbolLogo call; when new logo data arrives it asks for a full repaint.
 * Listeners sit in a plain list, so a listener registered twice is notified twice.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.model.PriceTypeListener;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MarketConfigurationController {
    private static final Logging log = Logging.getLogging(MarketConfigurationController.class);
    private final Chart chart;
    private final List<PriceTypeListener> priceTypeListeners = new ArrayList<>();
    private SubscriptionListener<ValueType, String, BufferedImage> logoUpdateListener;

    static {
        // Debug output for this class is switched off when the class loads, so the guarded
        // log.debug blocks below are skipped unless debug is turned on again.
        log.configureDebugEnabled(false);
    }

    public MarketConfigurationController(Chart chart) {
        this.chart = chart;
    }

    public void addPriceTypeListener(PriceTypeListener priceTypeListener) {
        priceTypeListeners.add(priceTypeListener);
    }

    public void notifyPriceTypeListeners() {
        ChartContext context = chart.getContext();
        CandlePrice priceType = context.getPriceType();
        // The configured price type falls back to CandlePrice.DEFAULT when the context cannot
        // subscribe for it, except for a single forex symbol. For example, a non-forex symbol
        // without price-type subscription gets DEFAULT, while a forex symbol keeps its configured
        // type.
        if (!context.canSubscribeForPriceType()
                && !context.getExtendedSymbol().isSingularSymbolKind(SymbolKind.FOREX)) {
            priceType = CandlePrice.DEFAULT;
        }
        for (PriceTypeListener priceTypeListener : priceTypeListeners) {
            priceTypeListener.priceTypeChanged(priceType);
        }
    }

    public void onChartedOrdersChanged() {
        ChartContext context = chart.getContext();

        if (log.debugEnabled()) {
            log.debug("chartedOrdersChanged(): symbol/drawings before refill are: "
                + context.getSymbolName() + "/" + chart.getOrders().getOrders());
        }

        /* update charted orders */
        Collection<ChartedOrder> chartedOrders = context.getConfigurationProvider().getChartedOrders(context.getSymbolName());
        // Orders are refilled first and drawing alerts second, and the REFILL_REGULATORS event
        // fires only after both, so its handlers see the refreshed data.
        chart.getOrders().updateChartedOrders(chartedOrders);

        /* update drawings alerts */
        Collection<DrawingAlertChartData> drawingAlerts = context.getConfigurationProvider()
            .getDrawingAlerts(context.getExtendedSymbol().getCandleSymbolWithPeriod());
        chart.getDrawingAlertStorage().updateDrawingAlertsData(drawingAlerts);

        if (log.debugEnabled()) {
            log.debug("chartedOrdersChanged: drawings after refill are: "
                + chart.getOrders().getOrders());
        }
        context.getEventManager().stateChanged(
            new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.REFILL_REGULATORS));
    }

    private void createIconListener() {
        // This guard makes creation happen once per controller, so the same listener instance is
        // passed on every subscription call.
        if (logoUpdateListener != null) return;
        logoUpdateListener = new SubscriptionListener<ValueType, String, BufferedImage>() {
            @Override
            public void onDataAvailable(ValueType valueType, String parameters, BufferedImage data) {
                ChartContext context = chart.getContext();
                // Updates that arrive while the chart has no context are ignored.
                if (context == null) return;
                context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
            }

            @Override
            public boolean hasOwner(Object thatOwner) {
                // Ownership is tested by identity against this controller's chart.
                return thatOwner == chart;
            }
        };
    }

    public BufferedImage getSymbolLogo() {
        createIconListener();
        SubscriptionCentral<ValueType> subscriptionCentral = chart.getContext().getConfigurationProvider().getSubscriptionCentral();
        BufferedImage logo = null;
        // Without a subscription central, the method returns null and subscribes to nothing.
        if (subscriptionCentral == null) return logo;
        logo =  subscriptionCentral.getAndSubsribe(ValueType.SYMBOL_LOGO, chart.getContext().getSymbolName(), logoUpdateListener);
        return logo;
    }
}

/*
 * Builds a side chart that plots two product curves for one futures root: today's curve and the
 * curve from seven days ago. The constructor first starts the service provider, then builds the
 * subscription central and the controller on top of it. It then applies both curves to the shared
 * settings, which the controller reads. Closing applies an empty curve list and then closes the
 * service provider, which unregisters and closes the source of today's curve.
 */
package com.fenvetro.toschart.example;

import com.dxfeed.event.candle.CandlePrice;
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.productcurve.PdcController;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.toschart.productcurve.ProductCurveSettings;
import com.fenvetro.toschart.productcurve.mixin.DefaultPdcLookAndFeel;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.shortcuts.DefaultShortcutsService;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The product curve of a futures root: today's curve and the curve of a week ago.
 */
public class ExampleProductCurve implements ExampleSideChart {
    /**
     * The root shown when the main chart's symbol is not a futures root.
     */
    public static final String DEFAULT_ROOT = "/CL";
    /**
     * The historical curve is dated this many CST days before today.
     */
    private static final int HISTORICAL_DAYS_AGO = 7;

    private final ExampleProductCurveServiceProvider serviceProvider;
    /**
     * Shared between the controller, which draws from it, and the curves applied in the
     * constructor and in close.
     */
    private final ProductCurveSettings settings = new ProductCurveSettings();
    private final ProductCurvesCentral central;
    private final PdcController controller;

    public ExampleProductCurve(ExampleProductCurveServiceProvider serviceProvider, TickSizeProvider tickSizeProvider,
            String symbol) {
        this.serviceProvider = serviceProvider;
        // Registers today's-curve data provider with the provider's subscription central before
        // the central and controller are built on the provider.
        serviceProvider.init();
        // A symbol starting with "/" is used as the root unchanged. Any other symbol, for example
        // "AAPL", falls back to "/CL".
        String root = symbol.startsWith("/") ? symbol : DEFAULT_ROOT;
        central = new ProductCurvesCentral(serviceProvider);
        controller = new PdcController(central, settings, tickSizeProvider, new DefaultShortcutsService(),
                new DefaultPdcLookAndFeel(UIManager.getDefaults()));
        // Takes today's CST day id, subtracts seven, and uses the start time of that day. The day
        // arithmetic is done by Timing, so month boundaries are handled there.
        long weekAgo = Timing.CST.getById(Timing.CST.today().day_id - HISTORICAL_DAYS_AGO).day_start;
        settings.applyProductCurves(Arrays.asList(curve(Color.GREEN, root, ProductCurve.TODAY_DATE, "Today"),
                curve(Color.ORANGE, root, weekAgo, "Week ago")));
    }

    /**
     * Every curve uses mark prices and starts with an empty approximator map, so no approximation
     * type is set.
     */
    private static ProductCurve curve(Color color, String root, long date, String name) {
        ProductCurve curve = new ProductCurve(color, root, CandlePrice.MARK, date, false, name, null);
        curve.setApproximators(new EnumMap<>(ApproximationType.class));
        return curve;
    }

    public ProductCurvesCentral getCentral() {
        return central;
    }

    public ProductCurveSettings getSettings() {
        return settings;
    }

    @Override
    public JComponent getView() {
        return controller.getView();
    }

    @Override
    public void close() {
        // Clearing the curves comes before closing the provider, so no curve is left subscribed to
        // a provider that has been shut down.
        settings.applyProductCurves(Collections.emptyList());
        serviceProvider.close();
    }
}

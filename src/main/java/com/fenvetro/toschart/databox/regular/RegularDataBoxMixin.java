/*
 * Builds and wires the regular chart's databox support. Three bundles (floating, status string and
 * fixed) are assembled from the default provider, the title provider and any extra providers. A
 * mode provider lists the modes whose bundle exists. The convenience constructor builds all three
 * bundles and delegates to the main constructor, which also registers a mouse listener when a
 * fixed bundle is present. wrapSubgraph then puts a status string bar above each subgraph panel
 * and ties its controller to the returned value.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.databox.RegularDataBoxModeProvider;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxBundle;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxController;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxProvider;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxCreator;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxBundle;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.mixins.DataBoxModeProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringBundle;
import com.fenvetro.toschart.databox.statusString.StatusStringController;
import com.fenvetro.toschart.databox.statusString.StatusStringProvider;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.widgets.WindowBuilder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RegularDataBoxMixin<I extends IndicatorModel, L extends StatusStringLaf
        & DataBoxLafOwner & FixedDataBoxLafOwner & ComponentFactoryOwner> extends DataBoxMixin<I, L> {

    /**
     * Factory that creates fresh default and title providers for the chart context and puts them
     * before the given providers; T lets the caller pass a look and feel whose type is a subtype
     * of L.
     */
    public static <I extends IndicatorModel, L extends StatusStringLaf & DataBoxLafOwner
            & FixedDataBoxLafOwner & ComponentFactoryOwner, T extends L>
            RegularDataBoxMixin<I, L> create(ChartContext chartContext,
                    CrosshairBehaviour crosshairBehaviour,
                    T laf, List<DataBoxProvider<I, L>> databoxProviders)
    {
        return new RegularDataBoxMixin<I, L>(chartContext,
            new DefaultDataBoxProvider<I, L>(),
            new TitleDataBoxProvider<I, L>(chartContext),
            databoxProviders,
            crosshairBehaviour,
            laf);
    }

    /**
     * Null disables the status string: wrapSubgraph then returns the panel unchanged, and NONE is
     * left out of the modes.
     */
    private final StatusStringBundle<I, L> statusStringBundle;
    /**
     * Null means no fixed databox: no mouse listener is added and FIXED is not offered.
     */
    private final FixedDataBoxBundle<I, L> fixedDataBoxBundle;
    private final ChartContext chartContext;

    public RegularDataBoxMixin(ChartContext chartContext, FloatingDataBoxBundle<I, L> floatingBundle,
            StatusStringBundle<I, L> statusStringBundle, final FixedDataBoxBundle<I, L> fixedBundle)
    {
        // The mode provider is built from the bundles before the fields are set, because the super
        // call must come first; each null bundle removes its mode.
        super(floatingBundle, createModeProvider(chartContext, floatingBundle, fixedBundle, statusStringBundle));
        this.statusStringBundle = statusStringBundle;
        this.fixedDataBoxBundle = fixedBundle;
        // chartContext is assigned before the listener is added, because the listener reads it
        // through this field.
        this.chartContext = chartContext;
        if (fixedBundle != null) {
            final CrossPointData mouseData = chartContext.getMouseData();
            mouseData.addListener(new ModelListener<MouseData.SubgraphMouseEvent>() {
                @Override
                public void onModelChange(MouseData.SubgraphMouseEvent event) {
                    // Mouse positions marked as broadcast are skipped, so they never move the
                    // fixed databox to this chart.
                    if (mouseData.isBroadcasted())
                        return;

                    // When the mouse is over a chart point, the shared FixedDataBoxController
                    // instance is pointed at this chart's current chart object, so the fixed
                    // databox follows the chart that last had the mouse on a point.
                    if (mouseData.getChartingPoint() != CrossPointData.NO_CHART_POINT) {
                        FixedDataBoxController.INSTANCE.setChart(RegularDataBoxMixin.this.chartContext.getCommands().getChart());
                    }
                }
            });
        }
    }

    public RegularDataBoxMixin(
            ChartContext chartContext,
            DefaultDataBoxProvider<I, L> defaultProvider,
            TitleDataBoxProvider<I, L> titleProvider,
            List<DataBoxProvider<I, L>> tail,
            CrosshairBehaviour crosshairBehaviour,
            L laf
        )
    {
        // Builds all three bundles from the same providers; the fixed bundle gets null chart group
        // properties and a window builder from the look and feel's component factory.
        this(
            chartContext,
            createFloatingBundle(defaultProvider, titleProvider, tail, crosshairBehaviour),
            createStatusStringBundle(defaultProvider, titleProvider, tail),
            createFixedBundle(null, defaultProvider, titleProvider, tail,
                laf.getComponentFactory().createWindowBuilder()));
    }

    /**
     * Without a status string bundle, the panel is wrapped as is. Otherwise a new
     * StatusStringController for this subgraph, using this mixin's mode provider, supplies a view
     * placed NORTH of the panel. The controller is attached to the returned CloseableValue
     * together with the new container.
     */
    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent panel, SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters, L laf) {
        if (statusStringBundle == null)
            return new CloseableValue<JComponent>(panel);

        StatusStringController<I, L> controller = new StatusStringController<>(subgraphModel, chartContext,
            statusStringBundle, getModeProvider(), converters, laf);
        JPanel result = new JPanel(new BorderLayout());
        result.add(panel, BorderLayout.CENTER);
        result.add(controller.getView(), BorderLayout.NORTH);
        return new CloseableValue<>(result, controller);
    }

    public FixedDataBoxBundle<I, L> getFixedDataBoxBundle() {
        return fixedDataBoxBundle;
    }

    public static <I extends IndicatorModel, L extends StatusStringLaf & DataBoxLafOwner
            & FixedDataBoxLafOwner> FloatingDataBoxBundle<I, L> createFloatingBundle(
                    DefaultDataBoxProvider<I, L> defaultProvider,
                    TitleDataBoxProvider<I, L> titleProvider,
                    List<DataBoxProvider<I, L>> tail,
                    CrosshairBehaviour crosshairBehaviour)
    {
        // Floating order is default, then title, then the tail providers in list order; a capacity
        // of tail size plus 2 holds exactly these.
        List<FloatingDataBoxProvider<I, L>> providers = new ArrayList<>(tail.size() + 2);
        providers.add(defaultProvider);
        providers.add(titleProvider);
        providers.addAll(tail);
        return new FloatingDataBoxBundle<I, L>(new DefaultFloatingDataBoxCreator<L>(), providers, crosshairBehaviour);
    }

    public static <I extends IndicatorModel, L extends FixedDataBoxLafOwner & DataBoxLafOwner
            & StatusStringLaf> FixedDataBoxBundle<I, L> createFixedBundle(
                    ChartGroupProperties chartGroupProperties,
                    DefaultDataBoxProvider<I, L> defaultProvider,
                    TitleDataBoxProvider<I, L> titleProvider,
                    List<DataBoxProvider<I, L>> tail,
                    WindowBuilder windowBuilder)
    {
        // Same order as the floating bundle: default, title, then tail.
        List<FixedDataBoxProvider<I, L>> providers = new ArrayList<FixedDataBoxProvider<I, L>>(tail.size() + 2);
        providers.add(defaultProvider);
        providers.add(titleProvider);
        providers.addAll(tail);
        return new FixedDataBoxBundle<I, L>(windowBuilder, chartGroupProperties, providers);
    }

    public static <I extends IndicatorModel, L extends StatusStringLaf & DataBoxLafOwner
            & FixedDataBoxLafOwner> StatusStringBundle<I, L> createStatusStringBundle(
                    DefaultDataBoxProvider<I, L> defaultProvider,
                    TitleDataBoxProvider<I, L> titleProvider,
                    List<DataBoxProvider<I, L>> tail)
    {
        // Unlike the other two bundles, the status string lists the title provider before the
        // default provider.
        List<StatusStringProvider<I, L>> providers = new ArrayList<StatusStringProvider<I, L>>(tail.size() + 2);
        providers.add(titleProvider);
        providers.add(defaultProvider);
        providers.addAll(tail);
        return new StatusStringBundle<I, L>(providers);
    }

    private static<I extends IndicatorModel,
        L extends StatusStringLaf & DataBoxLafOwner & FixedDataBoxLafOwner>
        DataBoxModeProvider createModeProvider(ChartContext chartContext, FloatingDataBoxBundle<I, L> floatingBundle,
            FixedDataBoxBundle<I, L> fixedBundle, StatusStringBundle<I, L> statusStringBundle)
    {
        // Modes are added in the order NONE, FLOATING, FIXED, each only when its bundle is
        // non-null. For example, with no fixed bundle the list is [NONE, FLOATING].
        List<DataBoxMode> availableModes = new ArrayList<>(3);
        if (statusStringBundle != null)
            availableModes.add(DataBoxMode.NONE);
        if (floatingBundle != null)
            availableModes.add(DataBoxMode.FLOATING);
        if (fixedBundle != null)
            availableModes.add(DataBoxMode.FIXED);
        return new RegularDataBoxModeProvider(availableModes, chartContext);
    }
}

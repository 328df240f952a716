/*
 * Builds and hosts a chart's Swing panel: each subgraph model is turned into a component by the
 * subgraph factory, the components are laid out by a container factory, and the result is wrapped
 * by each whole-chart mixin in turn. The view registers itself as a resize listener on every
 * subgraph component, and after each resize it counts zero-width subgraphs and stores a warning,
 * or clears it, through its warnings agent. Buffer-update requests, including those caused by any
 * change in the warnings storage, are passed to every subgraph and mixin before the panel is
 * repainted. setSubgraphs can be called repeatedly, because it closes everything it built on the
 * previous call.
 */
package com.fenvetro.toschart.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.warnings.WarningsAgent;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.view.container.PredefinedSubgraphsContainerFactories;
import com.fenvetro.toschart.view.container.SubgraphsContainerFactory;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Panel that handles view layout change if it is required
 *
 * @param <I> the type of indicator to be handled in the view
 * @param <L> the type of look-n-feel to use in the view
 */
public abstract class ChartView<I extends IndicatorModel, L>
    extends ComponentAdapter /* listens to resize events */
    implements BufferTrigger {
    public static final int DEFAULT_OFFSET = 10; // px

    /**
     * Shared empty array, so the loops over subgraphs and mixins do nothing before the first
     * setSubgraphs call.
     */
    protected static final CloseableBufferedComponent[] NO_COMPONENTS = new CloseableBufferedComponent[0];

    @NonNls
    public static final String COMPONENT_NAME = "ChartView";

    /**
     * The %d receives the count of hidden subgraphs and %n inserts a platform line separator.
     */
    private static final String NOT_ENOUGH_HEIGHT_WARNING =
        LocalizerHook.getString_u("toschart.view.ChartView.NotEnoughHeightWarning",
            "Some of the subgraphs (%d) are not shown due to lack of space." +
                "%nIn order to view them, increase chart's height.");

    private final JPanel view = new JPanel(new BorderLayout());

    private final WarningsAgent warningsAgent;
    private CloseableBufferedComponent[] subgraphs = NO_COMPONENTS;
    private final SubgraphFactory<I, ?, L> subgraphFactory;
    private final SubgraphsContainerFactory containerFactory;

    private final List<WholeComponentMixin<L>> mixins;
    private CloseableBufferedComponent[] chartMixins = NO_COMPONENTS;

    protected ChartView(SubgraphFactory<I, ?, L> builder, WarningsStorage warningsStorage,
                        List<WholeComponentMixin<L>> mixins) {
        // Without an explicit container factory the smart-resizable one is used.
        this(builder, PredefinedSubgraphsContainerFactories.SMART_RESIZABLE, warningsStorage, mixins);
    }

    protected ChartView(SubgraphFactory<I, ?, L> builder,
                        SubgraphsContainerFactory containerFactory,
                        WarningsStorage warningsStorage,
                        List<WholeComponentMixin<L>> mixins) {
        this.view.setName(ChartView.COMPONENT_NAME);
        warningsAgent = warningsStorage.createAgent("lower.subgraphs.hidden");
        // Any change in the storage, not only this agent's own warning, triggers a redraw of all
        // buffers.
        warningsStorage.addListener(event -> needBufferUpdate());
        subgraphFactory = builder;
        this.containerFactory = containerFactory;
        this.mixins = mixins;
    }

    public void setSubgraph(SubgraphModel<I> subgraph) {
        setSubgraphs(Collections.singletonList(subgraph));
    }

    public void setSubgraphs(List<SubgraphModel<I>> subgraphs) {
        // The panel is emptied first so that no component being closed below stays on screen.
        view.removeAll();

        for (CloseableBufferedComponent subgraph : this.subgraphs) {
            Closeable closeable = subgraph.getCloseable();
            // The listener is detached before closing so that a closed subgraph cannot report
            // resizes.
            subgraph.getComponent().removeComponentListener(this);
            closeable.close();
        }

        int size = subgraphs.size();
        this.subgraphs = new CloseableBufferedComponent[size];
        for (int i = 0; i < size; i++) {
            SubgraphModel<I> model = subgraphs.get(i);
            // Each model gets its own Y-axis logic from the subclass before its component is
            // built.
            this.subgraphs[i] = subgraphFactory.create(model, createYAxisChoosingLogic(model));
        }

        JComponent[] components = new JComponent[size];
        for (int i = 0; i < size; i++) {
            components[i] = this.subgraphs[i].getComponent();
            components[i].addComponentListener(this);
        }

        // The container receives the models as well as the components, in matching order.
        JComponent component = containerFactory.createContainer(subgraphs, Arrays.asList(components));

        // Mixins from the previous call are closed only after the new container exists, and are
        // then rebuilt around it.
        for (CloseableBufferedComponent chartMixin : this.chartMixins) {
            chartMixin.getCloseable().close();
        }

        int chartMixinsSize = mixins.size();
        this.chartMixins = new CloseableBufferedComponent[chartMixinsSize];
        for (int i = 0; i < chartMixinsSize; i++) {
            // Each mixin wraps the component produced by the previous one, so the last mixin's
            // component is outermost: with mixins A and B, A wraps the container, B wraps A's
            // component, and the panel shows B's. With no mixins the container is added directly.
            this.chartMixins[i] = mixins.get(i).wrapChart(component, subgraphFactory.getLaf());
            component = this.chartMixins[i].getComponent();
        }

        view.add(component);
        // Revalidation is needed because components were replaced after the panel was already laid
        // out.
        view.revalidate();
        view.repaint();
    }

    protected abstract MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<I> model);

    @Override
    public void needBufferUpdate() {
        // Subgraphs are invalidated before the mixins wrapping them, and the single repaint comes
        // last.
        for (CloseableBufferedComponent subgraph : subgraphs) {
            BufferTrigger bufferTrigger = subgraph.getBufferTrigger();
            bufferTrigger.needBufferUpdate();
        }
        for (CloseableBufferedComponent chartMixin : this.chartMixins) {
            chartMixin.getBufferTrigger().needBufferUpdate();
        }
        view.repaint();
    }

    public JComponent getComponent() {
        return view;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        // detect if not all graphs are shown
        int hiddenSubgraphs = 0;
        for (CloseableBufferedComponent subgraph : subgraphs) {
            // A subgraph counts as hidden only when its width is exactly zero; for example, with
            // three subgraphs of which one has width zero, the warning reports 1.
            if (subgraph.getComponent().getWidth() == 0) {
                hiddenSubgraphs++;
            }
        }
        if (hiddenSubgraphs <= 0) {
            // Remembering the empty set clears a warning stored by an earlier resize.
            warningsAgent.rememberWarnings(WarningsAgent.NO_WARNINGS);
        } else {
            String warning = String.format(NOT_ENOUGH_HEIGHT_WARNING, hiddenSubgraphs);
            warningsAgent.rememberWarnings(HtmlPiece.rawText(warning));
        }
    }
}

/*
 * Attaches a y-axis to a subgraph. The constructor builds a key pair for the per-subgraph y-axis
 * model, gives the read-write key to a YAxisController, and keeps the read-only key for painters
 * and the axis component. Before each background paint, the controller recomputes that model from
 * the subgraph and its converters. The horizontal scale-lines buffer painter and the YAxis
 * component then read the model through the read-only key. wrapSubgraph places the subgraph panel
 * and a new YAxis side by side, and the axis listens to the base runtime model.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.api.MutableYAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.api.YAxisCalculator;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.painter.HorizontalScaleLinesPainter;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Mixin responsible for providing y-axis for subgraph + corresponding controller
 */
public class YAxisMixin<I extends IndicatorModel, L extends YAxisLafOwner> extends SubgraphMixin<I, L> {
    /**
     * Shared by every YAxis this mixin creates, so all wrapped subgraphs draw their axes with the
     * same painter instances.
     */
    private final List<YAxisPainter<I>> yAxisPainters;
    private final KeyPair.Key<YAxisSubgraphModel> roKey;
    /**
     * One controller serves every subgraph this mixin handles; only it receives the read-write
     * key, while painters and axes see the read-only key.
     */
    private final YAxisController<I> controller;

    public YAxisMixin(YAxisCalculator marksCalculator, final List<YAxisPainter<I>> yAxisPainters,
                      YAxisFormatterLogic<I> formatterLogic, final L laf,
                      BufferTrigger bufferTrigger) {

        this.yAxisPainters = yAxisPainters;
        KeyPair<YAxisSubgraphModel, MutableYAxisSubgraphModel> runtimeKeys =
                new KeyPair<YAxisSubgraphModel, MutableYAxisSubgraphModel>("yaxis",
                        YAxisSubgraphModel.class, MutableYAxisSubgraphModel.class) {
                    // Factory the key pair uses for a default subgraph model; its base runtime
                    // model takes foreground and scale-line colours from the y-axis look and feel
                    // held by laf.
                    @Override
                    protected MutableYAxisSubgraphModel createDefault() {
                        YAxisLookAndFeel axisLaf = laf.getYAxisLookAndFeel();
                        return new MutableYAxisSubgraphModel(axisLaf);
                    }
                };

        this.controller = new YAxisController<I>(runtimeKeys.getReadWriteKey(), marksCalculator, formatterLogic, laf,
                bufferTrigger);
        this.roKey = runtimeKeys.getReadOnlyKey();
    }

    public YAxisMixin(YAxisCalculator marksCalculator, YAxisPainter<I> painter, YAxisFormatterLogic<I> formatterLogic,
                      L laf, BufferTrigger bufferTrigger) {
        // Wraps the single painter in an immutable one-element list and delegates to the list
        // constructor.
        this(marksCalculator, Collections.singletonList(painter), formatterLogic, laf, bufferTrigger);
    }


    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters
    ) {
        HorizontalScaleLinesPainter<I> linesPainter =
                createHorizontalLinesPainter(subgraphModel, roKey);

        // Horizontal scale lines are the only buffer-layer painter this mixin contributes,
        // returned in a one-element set with priority 400.
        return Collections.singleton(Prioritized.create(400, linesPainter));
    }

    /**
     * Overridable hook for a different scale-lines painter; it gets the same read-only key the
     * axis component uses.
     */
    protected HorizontalScaleLinesPainter<I> createHorizontalLinesPainter(SubgraphModel<I> subgraphModel,
                                                                          KeyPair.Key<YAxisSubgraphModel> roKey) {
        return new HorizontalScaleLinesPainter<I>(subgraphModel, roKey);
    }


    @Override
    public void beforeBackgroundPaint(SubgraphModel<I> subgraphModel,
                                      ConvertersAndFormatters convertersAndFormatters) {

        super.beforeBackgroundPaint(subgraphModel, convertersAndFormatters);
        // Runs after the superclass step, so the y-axis runtime model is already updated when
        // background painters read it during this paint.
        controller.updateYAxisRuntimeModel(subgraphModel, convertersAndFormatters);
    }

    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent panel, SubgraphModel<I> subgraphModel,
                                                   @Deprecated ConvertersAndFormatters convertersAndFormatters, L laf) {

        // The subgraph fills the centre of a BorderLayout and the axis sits on the east edge, so
        // the axis gets its preferred width and the full height.
        JPanel result = new JPanel(new BorderLayout());
        result.add(panel, BorderLayout.CENTER);
        YAxis<I> yAxis = createYAxis(subgraphModel, convertersAndFormatters, laf);
        result.add(yAxis, BorderLayout.EAST);
        return new CloseableValue<JComponent>(result);
    }

    public KeyPair.Key<YAxisSubgraphModel> getSubgraphModelKey() {
        return roKey;
    }

    protected YAxis<I> createYAxis(SubgraphModel<I> subgraphModel,
                                   @Deprecated ConvertersAndFormatters convertersAndFormatters,
                                   L laf) {

        final YAxis<I> yAxis = new YAxis<I>(subgraphModel, roKey, yAxisPainters, convertersAndFormatters, laf);

        // Each event fired by the base runtime model invalidates the axis buffer and requests a
        // repaint, so model changes reach the axis without another trigger.
        subgraphModel.getRuntimeModel().getValue(roKey).getBaseRuntimeModel().addListener(event -> {
            yAxis.needBufferUpdate();
            yAxis.repaint();
        });
        return yAxis;
    }

    protected YAxisController<I> getController() {
        return controller;
    }

}

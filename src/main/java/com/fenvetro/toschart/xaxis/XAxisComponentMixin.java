/*
 * Wraps a chart in a BorderLayout panel and adds an X axis strip along its bottom edge. The axis
 * is built from the shared controller and painter and is tied to the component named "Subgraph"
 * inside the chart. The returned CloseableBufferedComponent takes the axis both as the thing to
 * close and as the thing to repaint, and subclasses can change how the axis is built by overriding
 * createXaxis.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class XAxisComponentMixin<L extends XAxisLafOwner> extends WholeComponentMixin<L> {


    private final XAxisController controller;
    private final XAxisPainter painter;

    public XAxisComponentMixin(XAxisController controller, XAxisPainter painter) {
        this.painter = painter;
        this.controller = controller;
    }

    @Override
    public final CloseableBufferedComponent wrapChart(JComponent chart,  final L laf) {
        JPanel result = new JPanel(new BorderLayout());
        result.add(chart, BorderLayout.CENTER);
        Component subgraph = UiUtils.findComponentByName(chart, "Subgraph");
        XAxis xaxis = createXaxis(subgraph, laf);
        result.add(xaxis, BorderLayout.SOUTH);
        // The same axis object fills both the closeable and the buffered-paintable role, so
        // closing the wrapper closes the axis.
        return new CloseableBufferedComponent(result, xaxis, xaxis);
    }

    protected XAxis createXaxis(Component subgraph, L laf) {
        return new XAxis(controller, painter, subgraph, laf);
    }
}

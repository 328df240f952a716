/*
 * A Swing component that draws the no-data stub by handing its size, graphics and look-and-feel
 * owner to a pluggable painter, together with the message of the last data state it received. Each
 * state change is stored and followed by a repaint, so painting reflects the latest state.
 */
package com.fenvetro.toschart.stub;

import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.stub.api.ChartStubPainter;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.stub.laf.StubLafOwner;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Stub component which is shown when charts doesn't have data.
 */
public class StubComponent extends JComponent implements StubComponentProvider {
    private final StubLafOwner laf;
    private final ChartStubPainter painter;

    /**
     * Starts with the empty state, so a paint before any callback passes the empty state's
     * message.
     */
    private ChartDataState lastState = ChartDataState.empty();

    public StubComponent(ChartStubPainter painter, StubLafOwner laf) {
        this.laf = laf;
        this.painter = painter;
    }

    @Override
    protected void paintComponent(Graphics g) {
        ChartGraphics<StubLafOwner> chartGraphics = new ChartGraphics<>(
            getHeight(),
            getWidth(),
            g,
            this,
            laf,
            null);
        painter.paint(chartGraphics, lastState.getMessage());
    }

    @Override
    public JComponent getStubComponent() {
        return this;
    }

    @Override
    public void dataStateChanged(ChartDataState newState) {
        lastState = newState;
        repaint();
    }
}

package com.fenvetro.toschart.stub.api;

import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.stub.laf.StubLafOwner;

/**
 * <p>Interface for custom stub painters
 */
public interface ChartStubPainter {
    /**
     * Paint the stub.
     * This method is called every time when component needs to be repainted, so in this method one should avoid heavy computation.
     * <p>
     * Default implementation paints the logo and the error message
     * @param painter chart graphics to paint with
     * @param errorMessage error message which should be shown to user
     */
    void paint(ChartGraphics<? extends StubLafOwner> painter, String errorMessage);
}

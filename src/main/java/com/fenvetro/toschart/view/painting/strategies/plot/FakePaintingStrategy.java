/*
 * Single shared plot strategy instance that adds no behavior; the private constructor prevents
 * other instances.
 */
package com.fenvetro.toschart.view.painting.strategies.plot;

public class FakePaintingStrategy extends PlotPaintingStrategy {

    public static final FakePaintingStrategy INSTANCE = new FakePaintingStrategy();

    private FakePaintingStrategy(){
    }
}

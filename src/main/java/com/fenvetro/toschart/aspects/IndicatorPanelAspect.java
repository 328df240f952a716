/*
 * AspectJ aspect that logs a start entry and a finish entry around every execution of
 * IndicatorPanel.render, whatever its arguments.
 */
package com.fenvetro.toschart.aspects;

import com.fenvetro.toschart.regular.aspects.ChartPaintingEventLogger;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class IndicatorPanelAspect {

    @Before("execution(* com.fenvetro.toschart.control.subgraph.IndicatorPanel.render(..))")
    public void logBeforePaint() {
        ChartPaintingEventLogger.INSTANCE.logEvent("START Subgraph painting");
    }

    /**
     * After advice runs on both normal return and exception, so each start entry gets a matching
     * finish.
     */
    @After("execution(* com.fenvetro.toschart.control.subgraph.IndicatorPanel.render(..))")
    public void logAfterPaint() {
        ChartPaintingEventLogger.INSTANCE.logEvent("FINISH Subgraph painting");
    }
}

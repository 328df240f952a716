/*
 * AspectJ aspect that writes start and finish markers to the painting event log around
 * ChartSubgraphPanel.paintInternal. It logs only for calls whose second argument is true.
 */
package com.fenvetro.toschart.aspects;

import com.fenvetro.toschart.regular.aspects.ChartPaintingEventLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ChartSubgraphPanelAspect {

    @Pointcut("execution(void com.fenvetro.toschart.core.ChartSubgraphPanel.paintInternal(..))")
    public void paintChartPanelPointcut() {
    }

    @Before("paintChartPanelPointcut()")
    public void logBeforeChartPaint(JoinPoint pointcut) {
        // Reads the argument at index 1 and unboxes it, so it relies on paintInternal's second
        // parameter being a Boolean.
        boolean background = (Boolean) pointcut.getArgs()[1];
        if (background) {
            ChartPaintingEventLogger.INSTANCE.logEvent("=== CHART FRAME PAINTING STARTED ===");
        }
    }

    /**
     * After advice runs whether paintInternal returns or throws, so the FINISHED marker follows
     * every logged start.
     */
    @After("paintChartPanelPointcut()")
    public void logAfterChartPaint(JoinPoint pointcut) {
        boolean background = (Boolean) pointcut.getArgs()[1];
        if (background) {
            ChartPaintingEventLogger.INSTANCE.logEvent("=== CHART FRAME PAINTING FINISHED ===");
        }
    }

}

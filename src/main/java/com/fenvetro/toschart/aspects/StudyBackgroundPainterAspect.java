/*
 * AspectJ aspect that logs indicator painting done on behalf of StudyBackgroundPainter. Advice on
 * paintStudy stores the indicator model, painting type and visible data in fields and decides
 * whether this is background painting. Advice on each PaintLambda.paint call then reads those
 * fields to log start and finish entries. The fields are shared between advices, so the log is
 * only correct when paintStudy advice runs before the lambda calls it triggers.
 */
package com.fenvetro.toschart.aspects;

import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.aspects.ChartPaintingEventLogger;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.painter.StudyBackgroundPainter;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class StudyBackgroundPainterAspect {

    @Pointcut("execution(* com.fenvetro.toschart.thinkscript.painter.StudyBackgroundPainter.paintStudy(..))")
    public void paintStudyPointcut() {
    }

    @Pointcut("call(* com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType.PaintLambda.paint(..))")
    public void paintLambdaPointcut() {
    }

    /**
     * Written by logIndicatorPaintingStart and read by the lambda advice; they hold whatever the
     * latest paintStudy call passed.
     */
    private ThinkscriptIndicatorModel indicatorModel;
    private VisibleChartData visibleData;
    private ThinkscriptPaintingType paintingType;
    private boolean background;

    @Before("paintStudyPointcut()")
    public void logIndicatorPaintingStart(JoinPoint pointcut) {
        // Argument positions 0, 1, 3 and 6 are tied to the paintStudy parameter order; reordering
        // those parameters breaks the casts here.
        visibleData = (VisibleChartData) pointcut.getArgs()[6];
        indicatorModel = (ThinkscriptIndicatorModel) pointcut.getArgs()[0];
        paintingType = (ThinkscriptPaintingType) pointcut.getArgs()[1];

        //noinspection rawtypes
        Class callerClass = pointcut.getArgs()[3].getClass().getEnclosingClass();
        // True only when the object passed at index 3 is of a class declared inside
        // StudyBackgroundPainter.
        background = callerClass.equals(StudyBackgroundPainter.class);
    }

    @Before("paintLambdaPointcut()")
    public void logPaintLambdaStart(JoinPoint pointcut) {
        // Lambda calls outside background study painting are skipped; the flag keeps the value set
        // by the last paintStudy call.
        if (!background) {
            return;
        }

        IndicatorId indicatorId = indicatorModel.getIndicatorId();
        ChartPaintingEventLogger.INSTANCE.logEvent("START Indicator painting [" + indicatorId.getId() + "]" +
            " [visible bars: " + visibleData.size() + "] type=[" + paintingType + "]");
    }

    /**
     * After advice runs even when paint throws, so every logged start gets a finish entry.
     */
    @After("paintLambdaPointcut()")
    public void logPaintLambdaFinish(JoinPoint pointcut) {
        if (!background) {
            return;
        }

        ChartPaintingEventLogger.INSTANCE.logEvent("FINISH Indicator painting");
    }

}

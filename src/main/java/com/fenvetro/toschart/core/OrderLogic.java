/*
 * Decides which subgraph an alert pill belongs to by parsing its expression, and applies a price
 * change to an order. getAlertExpression parses in two stages, first the request and then its
 * formula, and returns null if either stage yields null. getAppropriateSubgraph returns the base
 * subgraph for a study function used without referencing. Otherwise it returns the subgraph of the
 * first visible chart study whose name matches ignoring case, and records that study on the
 * drawing. Failing that, upper studies map to the base subgraph and anything else yields null.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.orderalerts.AlertPaintable;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.FunctionProvider;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OrderLogic {

    private OrderLogic() {
    }

    public static SubgraphController getAppropriateSubgraph(AlertPaintable drawing, ChartContext context) {
        AlertExpression exp = getAlertExpression(drawing.getChorder());
        if (exp == null) {
            return null;
        }
        String studyName = exp.study;
        if (!exp.withReferencing && isStudyFunction(studyName))
            return context.getBaseSubgraph();
        List<Study> chartStudies = context.getEventManager().getChartStudies();
        for (Study study : chartStudies) {
            if (!study.getHideStudy() && study.takeName().equalsIgnoreCase(studyName)) {
                drawing.setBasedOn(study);
                return study.getSubgraph();
            }
        }
        if (isUpperStudy(studyName)) {
            return context.getBaseSubgraph();
        } else {
            return null;
        }
    }

    private static boolean isUpperStudy(String studyName) {
        return StudiesGroups.UPPER_STUDIES.contains(studyName);
    }

    private static boolean isStudyFunction(String studyName) {
        return FunctionProvider.study.getAllFunctionNames().contains(studyName);
    }

    @Nullable
    public static AlertExpression getAlertExpression(ChartedOrder alert) {
        if (alert.getExpression() == null)
            return null;
        ThinkScriptRequest request = ThinkScriptRequest.parse(alert.getExpression());
        if (request == null)
            return null;
        return ExpressionParser.parse(request.getFormula());
    }

    /**
     * Marks the order as updating, sets its new chart price, and refreshes its description from
     * the context commands before queuing it in the caller's list. The description is computed
     * after the price is set, so it reflects the new price.
     */
    public static void update(Collection<ChartedOrder> listToUpdate, ChartedOrder chorder, double newPrice,
                              ChartContext context) {
        chorder.setUpdating(true);
        chorder.setChartPrice(newPrice);
        chorder.setDescription(context.getCommands().getDescription(chorder));
        listToUpdate.add(chorder);
    }
}

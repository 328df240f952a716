/*
 * Propagates study-default changes from one chart to all the other charts the group manager
 * visits. A new default is applied to each other chart's context, and a reset clears that script's
 * default on each other chart. The payload is cast according to the event type, so senders must
 * pair STUDY_DEFAULT with a ThinkscriptBasedIndicator and RESET_STUDY_DEFAULT with a String script
 * id, or a ClassCastException follows.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;

class StudyEventHandler implements ChartEventListener {
    private final ChartGroupManager groupManager;

    StudyEventHandler(ChartGroupManager groupManager) {
        this.groupManager = groupManager;
    }

    @Override
    public void handleEvent(ChartEvent event) {
        // Event types other than the two study-default ones are ignored.
        switch (event.getEventType()) {
            case STUDY_DEFAULT:
                onStudyDefault(event.getSender(), (ThinkscriptBasedIndicator)event.getEventData());
                break;
            case RESET_STUDY_DEFAULT:
                onResetStudyDefault(event.getSender(), (String)event.getEventData());
                break;
            default:
                break;
        }
    }

    private void onStudyDefault(final Chart sender, final ThinkscriptBasedIndicator study) {
        groupManager.examineAllCharts(new ChartVisitor() {
            @Override
            public void visitChart(Chart chart, ChartGroup parentGroup) {
                // Skips the originating chart, so only the other charts receive the change.
                if (chart == sender)
                    return;
                chart.getContext().setDefaultStudyForThisChartOnly(study);
            }
        });
    }

    private void onResetStudyDefault(final Chart sender, final String scriptId) {
        groupManager.examineAllCharts(new ChartVisitor() {
            @Override
            public void visitChart(Chart chart, ChartGroup parentGroup) {
                if (chart == sender)
                    return;
                chart.getContext().clearDefaultForStudy(scriptId, true);
            }
        });
    }
}

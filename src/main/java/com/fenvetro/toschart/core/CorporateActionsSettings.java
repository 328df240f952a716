/*
 * Exposes the chart context's corporate-action display flags as a subscribable model and lazily
 * hooks a chart listener that fires a model event whenever subgraphs change. The visibility and
 * expansion queries attempt the hook, retrying on each query until a chart exists.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.event.ChartEventType;

public class CorporateActionsSettings extends SubscribableModel<String> implements CorporateActionsMixinModel {

    private final ChartContext context;
    /**
     * Set only after the chart listener is registered, so it is added at most once.
     */
    private boolean listenerIsAdded;

    public CorporateActionsSettings(ChartContext context) {
        this.context = context;
    }

    @Override
    public boolean isCnbcVideoShown() {
        return context.isShowVideo();
    }

    @Override
    public boolean isCorporateActionsShown() {
        addListenerIfAbsent();
        return context.isShowCorporateActions();
    }

    @Override
    public boolean isAutoExpansion() {
        addListenerIfAbsent();
        return context.getCommonStyleSettings().isAutoCorpActionsExpansion();
    }

    private void addListenerIfAbsent() {
        if (listenerIsAdded) {
            return;
        }
        // With no chart yet the flag stays false and a later query tries again.
        Chart chart = context.getCommands().getChart();
        if (chart == null) {
            return;
        }
        chart.addChartEventListener(event -> {
            if (event.getEventType() == ChartEventType.SUBGRAPHS_CHANGED) {
                fireEvent("visibility changed");
            }
        });
        listenerIsAdded = true;
    }

}

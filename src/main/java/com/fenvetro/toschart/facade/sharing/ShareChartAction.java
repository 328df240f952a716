/*
 * Wraps a chart sharing service as a Swing action labeled with a localized menu string. Triggering
 * the action asks the service to share the chart, and the action reports itself enabled only when
 * both its own Swing flag and the service allow sharing.
 */
package com.fenvetro.toschart.facade.sharing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ShareChartAction extends AbstractAction {
    private static final String SHARE_CHART_MENU = LocalizerHook.getString_u(
            "toschart.facade.sharing.ShareChartAction.ShareChartMenu",
            "Share chart...");

    private final ChartSharingService sharingService;

    public ShareChartAction(ChartSharingService sharingService) {
        this(SHARE_CHART_MENU, null, sharingService);
    }

    public ShareChartAction(String name, Icon icon, ChartSharingService sharingService) {
        super(name, icon);

        this.sharingService = sharingService;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Uses the overridden isEnabled, so a click is ignored when the service refuses sharing,
        // even if the action's own flag is still set.
        if (isEnabled()) {
            sharingService.shareChart();
        }
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && sharingService.isSharingEnabled();
    }
}

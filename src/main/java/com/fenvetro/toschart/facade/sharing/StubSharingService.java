/*
 * Null-object sharing service held as one shared instance: it reports sharing as disabled and
 * ignores chart and script requests, so a ShareChartAction built on it stays disabled.
 */
package com.fenvetro.toschart.facade.sharing;

import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

public class StubSharingService implements ChartSharingService {
    private static final ChartSharingService INSTANCE = new StubSharingService();

    public static ChartSharingService getInstance() {
        return INSTANCE;
    }

    private StubSharingService() {
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public void shareChart() {
    }

    @Override
    public void shareScript(ScriptEssence essence) {
    }

}

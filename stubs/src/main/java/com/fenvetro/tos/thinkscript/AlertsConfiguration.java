// Stand-in for the alerts of a running script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.LocalAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The alerts of a script: those the user configured and those the script raised.
 */
public class AlertsConfiguration {
    private final List<LocalAlert> localAlerts = new ArrayList<>();

    /** Adds an alert the script raised. */
    public void rememberAlert(LocalAlert alert) {
        localAlerts.add(alert);
    }

    /** Replaces the alerts with the configured ones. */
    public void assignAlertsConfiguration(LocalAlert... alerts) {
        localAlerts.clear();
        localAlerts.addAll(Arrays.asList(alerts));
    }

    public List<LocalAlert> getLocalAlerts() {
        return localAlerts;
    }
}

/*
 * AbstractThinkScript subclass whose alerts configuration is a lazily created AlertExtractor and
 * whose bar calculation stops quietly on interruption. calculateBarsUntil returns at once if the
 * script is already interrupted. Otherwise it runs the base calculation, catching
 * ThinkScriptInterruptionException and logging it at debug level instead of propagating it.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

import org.jetbrains.annotations.NotNull;

public class ThinkScriptExtractor extends AbstractThinkScript {
    private static final Logging log = Logging.getLogging(ThinkScriptExtractor.class);

    private AlertExtractor alertExtractor;

    public ThinkScriptExtractor(@NotNull ThinkScriptCalculator calculator, @NotNull ThinkScriptGui gui, @NotNull GenerationResult generationResult) {
        super(calculator, gui, generationResult);
    }

    @Override
    public AlertsConfiguration getAlertsConfiguration() {
        return getAlertExtractor();
    }

    public AlertExtractor getAlertExtractor() {
        // Created on first request and then reused, so getAlertsConfiguration and
        // getAlertExtractor hand out the same object.
        if (alertExtractor == null) {
            alertExtractor = new AlertExtractor();
        }
        return alertExtractor;
    }

    @Override
    public void calculateBarsUntil(int curBar) {
        if (isInterrupted()) return;
        try {
            super.calculateBarsUntil(curBar);
        } catch (ThinkScriptInterruptionException e) {
            // The debug check keeps the message string from being built when debug logging is off.
            if (log.debugEnabled()) {
                log.debug("Script interrupted: " + e.getMessage());
            }
        }
    }
}

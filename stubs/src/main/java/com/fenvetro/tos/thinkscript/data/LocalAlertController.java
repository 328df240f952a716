// Stand-in for the thinkScript engine's Alert function of a script.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.constants.AlertType;

/**
 * Alert(condition, text, alert type, sound) of the language: fires when the condition is true on the last bar.
 */
public class LocalAlertController {
    private final LocalAlert alert;

    public LocalAlertController(LocalAlert alert) {
        this.alert = alert;
    }

    /**
     * Checks the condition on bar curBar + offset; true on the last bar fires the alert once (for ONCE alerts
     * the alert is then disabled).
     * @return whether it fired
     */
    public boolean alert(int curBar, int offset, IDataHolder condition, Any text, int alertType, String sound) {
        if (!alert.getEnabled())
            return false;
        double value = condition.takeValue(curBar + offset);
        if (Double.isNaN(value) || value == 0)
            return false;
        alert.setIsDone(true);
        if (alertType == AlertType.ONCE.getId())
            alert.setEnabled(false);
        return true;
    }
}

/*
 * Mirrors alert settings into a list of AlertModel objects while keeping the behaviour of
 * AlertsConfiguration, since each override calls the superclass first and then updates the local
 * list. rememberAlert appends one model, while assignAlertsConfiguration clears the list and
 * rebuilds it from the given alerts. The static helpers convert single alerts and alert types both
 * ways between LocalAlert and AlertModel.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.constants.AlertType;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.AlertModelBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlertExtractor extends AlertsConfiguration {
    /**
     * getAlerts returns this list itself, so callers see later additions and clears.
     */
    private final List<AlertModel> alerts = new ArrayList<>(3);

    @Override
    public void rememberAlert(LocalAlert alert) {
        super.rememberAlert(alert);
        addAlertModel(alert);
    }

    @Override
    public void assignAlertsConfiguration(LocalAlert... alerts) {
        super.assignAlertsConfiguration(alerts);
        // Clearing first makes the list match exactly the alerts just assigned instead of piling
        // up across assignments.
        this.alerts.clear();
        for (LocalAlert alert : alerts)
            addAlertModel(alert);
    }

    private boolean addAlertModel(LocalAlert alert) {
        return alerts.add(extractAlertModel(alert));
    }

    public List<AlertModel> getAlerts() {
        return alerts;
    }

    /**
     * Each field is copied straight across, and only the type needs translating from its int id.
     */
    public static AlertModel extractAlertModel(LocalAlert alert) {
        return new AlertModelBuilder()
                .withEnabled(alert.getEnabled())
                .withSendMessage(alert.isSendMessage())
                .withPlaySound(alert.isPlaySound())
                .withMessage(alert.getMessage())
                .withType(convertType(alert.getType()))
                .withSound(alert.getSound())
                .build();
    }

    public static LocalAlert createAlert(AlertModel alert) {
        LocalAlert localAlert = new LocalAlert();

        localAlert.setEnabled(alert.isEnabled());
        localAlert.setSendMessage(alert.isSendMessage());
        localAlert.setPlaySound(alert.isPlaySound());
        localAlert.setMessage(alert.getMessage());
        localAlert.setType(convertType(alert.getType()));
        localAlert.setSound(alert.getSound());

        return localAlert;
    }

    /**
     * Ids are compared against BAR, ONCE and TICK in that order, and the first match wins.
     */
    public static AlertModel.Type convertType(int type) {
        if (type == AlertType.BAR.getId()) {
            return AlertModel.Type.BAR;
        } else if (type == AlertType.ONCE.getId()) {
            return AlertModel.Type.ONCE;
        } else if (type == AlertType.TICK.getId()) {
            return AlertModel.Type.TICK;
        } else {
            // Any other id lands here, including the -1 that convertType(Type) writes for
            // CONDITIONAL, as long as none of the three matched ids is -1.
            return AlertModel.Type.CONDITIONAL;
        }
    }

    public static int convertType(AlertModel.Type type) {
        switch (type) {
            case TICK:
                return AlertType.TICK.getId();
            case BAR:
                return AlertType.BAR.getId();
            case CONDITIONAL:
                // CONDITIONAL has no AlertType constant in this switch, so it is encoded as -1.
                return -1;
            case ONCE:
                return AlertType.ONCE.getId();
            default:
                // This is reached only by a Type constant that has no case here. A null type
                // throws NullPointerException at the switch instead.
                throw new UnsupportedOperationException("Unknown type: " + type);
        }
    }
}

/*
 * Offers one create-alert item for drawings that are based on a symbol indicator and allow alert
 * creation, while drawing alerts are enabled and the chart is not in playback mode. Alert data for
 * each supported drawing is captured when the menu is built. Choosing the item hands that data to
 * the configuration provider unless the drawing has since been closed.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

class CreateAlertActionMenuCreator implements DrawingActionMenuCreator {
    private static final ActionItem CREATE_ALERT_ACTION = ActionItem.CREATE_ALERT_WITH_DRAWING;
    private final ChartContext context;
    private final Predicate<Drawing> filter;

    public CreateAlertActionMenuCreator(ChartContext context) {
        filter = createFilter(context);
        this.context = context;
    }

    private static Predicate<Drawing> createFilter(ChartContext context) {
        // These checks read context state when createMenuItem filters, so entering playback mode
        // after the menu is built does not remove the item.
        return d -> {
            if (!(d.getBasedOn() instanceof SymbolIndicator)) {
                return false;
            }
            if (!context.isDrawingAlertEnabled()) {
                return false;
            }
            if (context.getCentral().isPlaybackMode()) {
                return false;
            }
            return d.isAlertCreationAllowed();
        };
    }

    @Override
    public Optional<JMenuItem> createMenuItem(List<Drawing> drawings) {
        List<Drawing> supportedDrawings = drawings.stream()
                .filter(filter)
                .collect(Collectors.toList());
        if (supportedDrawings.isEmpty()) {
            return Optional.empty();
        }
        // Alert data is collected when the menu is built, not when the item is chosen
        Map<Drawing, DrawingAlertCreationData> alertData = supportedDrawings.stream().collect(Collectors.toMap(d -> d, Drawing::getAlertData));
        JMenuItem menuItem = DrawingMenuItemsCreator.INSTANCE.createFunctionMenuItem(supportedDrawings,
                d -> createAlert(d, alertData.get(d)), d -> new JMenuItem(), CREATE_ALERT_ACTION.getActionName());
        return Optional.of(menuItem);
    }

    private void createAlert(Drawing drawing, DrawingAlertCreationData alertCreationData) {
        // A drawing closed between menu creation and selection is skipped silently.
        if (drawing.isClosed()) {
            return;
        }

        if (alertCreationData == null) {
            throw new IllegalStateException("No alert creation data");
        }

        context.getConfigurationProvider().createDrawingAlert(alertCreationData);
    }

    @Override
    public ActionItem getActionItem() {
        return CREATE_ALERT_ACTION;
    }
}

/*
 * Builds and shows, when performed, a balloon popup listing every current warning. Each entry of
 * the warnings map becomes one OneWarningPanel stacked vertically, with a line separator between
 * neighbouring panels but none before the first. The balloon is anchored to the component that
 * received the click, pointing just right of the notification icon at its vertical middle, using
 * the same offsets the painters draw with.
 */
package com.fenvetro.toschart.notification;

import com.fenvetro.tos.gui.widgets.PopupPanelAdapter;
import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;
import com.fenvetro.toschart.notification.painter.NotificationBackgroundPainter;
import com.fenvetro.toschart.notification.ui.OneWarningPanel;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class NotificationPopupAction extends AbstractAction {
    private final ChartWarnings chartWarnings;
    private final NotificationStorableModel model;
    private final NotificationLookAndFeel laf;
    /**
     * The original click; its source component becomes the balloon owner and the base for the
     * screen position.
     */
    private final MouseEvent mouseEvent;
    private final ComponentFactory componentFactory;

    public NotificationPopupAction(ChartWarnings chartWarnings,
                            NotificationStorableModel model,
                            NotificationLookAndFeel laf,
                            MouseEvent mouseEvent,
                            ComponentFactory componentFactory) {
        this.chartWarnings = chartWarnings;
        this.model = model;
        this.laf = laf;
        this.mouseEvent = mouseEvent;
        this.componentFactory = componentFactory;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PopupPanelAdapter popup = new PopupPanelAdapter();
        popup.setLayout(new BoxLayout(popup, BoxLayout.Y_AXIS));
        // Tracks the first entry so separators go only between panels, never before the first.
        boolean first = true;
        for (Map.Entry<String, List<HtmlPiece>> oneWarning : chartWarnings.getAllWarnings().entrySet()) {
            if (!first) {
                popup.add(componentFactory.createLineSeparator());
            }
            first = false;
            popup.add(new OneWarningPanel(model, oneWarning.getKey(), oneWarning.getValue(), laf));
        }
        // Assumes the click came from a JComponent; the cast fails otherwise.
        JComponent mouseOwner = (JComponent) mouseEvent.getComponent();
        // point to the right of the notification icon, at its vertical middle
        Point position = mouseOwner.getLocationOnScreen();
        // Example: a component at screen (100, 200) with a 16 by 16 hover icon gives x = 100 + 5 +
        // 16 = 121.
        position.x += NotificationBackgroundPainter.X_OFFSET + laf.getNotificationOnHoverIcon().getIconWidth();
        // Continuing the example, y = 200 + 5 + 16 / 2 = 213, the icon's vertical middle.
        position.y += NotificationBackgroundPainter.Y_OFFSET + laf.getNotificationOnHoverIcon().getIconHeight() / 2;

        // create and show the balloon popup
        BalloonPopupBuilder popupBuilder = componentFactory.createBalloonPopupBuilder();
        BalloonPopup actionPopup = popupBuilder.withOwner(mouseOwner).withContent(popup).withPointToShow(position)
                .withType(BalloonPopupBuilder.BalloonType.HELP).build();
        actionPopup.show(4);
    }
}

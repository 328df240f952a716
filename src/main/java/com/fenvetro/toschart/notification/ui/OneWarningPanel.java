/*
 * One category's block in the notification popup. The category's messages are folded into a single
 * HTML label, with a checkbox below it that marks the category as ignored in the storable model.
 * The checkbox starts at the model's current state, and toggling it writes back through
 * ignoreCategory. A property listener copies this panel's opaque flag to the label and checkbox,
 * so when NotificationPanel calls setOpaque(false), the children become transparent as well.
 */
package com.fenvetro.toschart.notification.ui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.notification.NotificationStorableModel;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class OneWarningPanel extends JPanel {

    /**
     * Localized text, with an English fallback.
     */
    private static final String DO_NOT_NOTIFY_ME_AGAIN_CHECKBOX =
            LocalizerHook.getString_u("toschart.notification.ui.OneWarningPanel.DoNotNotifyMeAgainCheckbox" //NON-NLS
                , "Do not notify me again");

    public OneWarningPanel(final NotificationStorableModel model, final String category, List<HtmlPiece> messages, NotificationLookAndFeel laf) {
        super(new BorderLayout());

        final JLabel label = new JLabel(HtmlPiece.fullFold(messages));
        label.setBorder(BorderFactory.createCompoundBorder(
            UIManager.getBorder("List.border"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        label.setForeground(laf.getNotificationForeground());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(label, BorderLayout.CENTER);

        boolean initialValue = model.isCategoryIgnored(category);
        final JCheckBox checkBox = new JCheckBox(DO_NOT_NOTIFY_ME_AGAIN_CHECKBOX);
        // This listener is registered before setSelected below. setSelected does not fire action
        // events, so setting the initial state never calls ignoreCategory.
        checkBox.addActionListener(e -> {
            boolean categoryIgnored = checkBox.isSelected();
            model.ignoreCategory(category, categoryIgnored);
            // The foreground colour is read again from the look-and-feel after the model has been
            // updated.
            label.setForeground(laf.getNotificationForeground());
        });
        checkBox.setSelected(initialValue);
        add(checkBox, BorderLayout.SOUTH);


        // The listener only fires when the opaque flag actually changes value.
        addPropertyChangeListener("opaque", evt -> {
            label.setOpaque(isOpaque());
            checkBox.setOpaque(isOpaque());
        });
    }
}

/*
 * A title bar for the undecorated windows: a label on the left, a transparent, initially empty
 * panel in the centre for extra controls, and a close button with the look and feel's
 * internal-frame close icon on the right. The builder sets its text, background and close action.
 * The windows use its area as the drag-to-move region.
 */
package com.fenvetro.toschart.widgets.window;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

final class UndecoratedWindowTitle extends JPanel {
    private final JLabel titleLabel;
    private final JButton closeButton;
    private final JPanel additionalContent;

    public UndecoratedWindowTitle() {
        setLayout(new BorderLayout());

        titleLabel = initTitle();
        closeButton = initCloseButton();
        additionalContent = initAdditionalContent();

        // The centre panel takes the width left between the label and the close button.
        add(titleLabel, BorderLayout.WEST);
        add(additionalContent, BorderLayout.CENTER);
        add(closeButton, BorderLayout.EAST);
    }

    JPanel initAdditionalContent() {
        final JPanel jPanel = new JPanel();
        jPanel.setOpaque(false);

        return jPanel;
    }

    JButton initCloseButton() {
        final JButton closeButton = new JButton();
        closeButton.setOpaque(false);
        closeButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        closeButton.setIcon(UIManager.getIcon("InternalFrame.closeIcon"));

        return closeButton;
    }

    JLabel initTitle() {
        final JLabel jLabel = new JLabel();
        jLabel.setForeground(UIManager.getColor("activeCaptionText"));

        return jLabel;
    }

    JPanel getAdditionalContent() {
        return additionalContent;
    }

    void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * setAction copies the action's icon onto the button, and the builder's close action has none,
     * so the existing icon is saved and restored.
     */
    void setCloseAction(Action closeAction) {
        Icon icon = closeButton.getIcon();
        closeButton.setAction(closeAction);
        closeButton.setIcon(icon);
    }


}

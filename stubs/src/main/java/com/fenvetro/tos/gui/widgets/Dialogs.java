// Stand-in for the trading platform's standard dialogs.
package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Shows windows and message boxes centred on their owner.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Shows the window; one not sized yet is packed, one not placed yet is centred on its owner.
     */
    public static void showDialog(Window window) {
        if (window.getWidth() == 0 || window.getHeight() == 0)
            window.pack();
        if (window.getX() == 0 && window.getY() == 0)
            window.setLocationRelativeTo(window.getOwner());
        window.setVisible(true);
    }

    public static void showError(Component parent, Object message) {
        showError(parent, message, UIManager.getString("OptionPane.messageDialogTitle"));
    }

    public static void showError(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarning(Component parent, Object message) {
        showWarning(parent, message, UIManager.getString("OptionPane.messageDialogTitle"));
    }

    public static void showWarning(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfo(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @param optionType e.g. {@link JOptionPane#YES_NO_OPTION}
     * @return the chosen option, e.g. {@link JOptionPane#YES_OPTION}, or {@link JOptionPane#CLOSED_OPTION}
     */
    public static int showConfirm(Component parent, Object message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * @return the index of the chosen option in {@code options}, or {@link JOptionPane#CLOSED_OPTION}
     */
    public static int showOption(Component parent, Object message, String title, int optionType, int messageType,
                                 Icon icon, Object[] options, Object initialValue) {
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
    }
}

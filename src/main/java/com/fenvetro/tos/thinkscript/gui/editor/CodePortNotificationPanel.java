/*
 * Builds a banner with a fixed compatibility message on the left and a Close button on the right,
 * coloured from the SectionHeader UI defaults. The panel and the button are public fields. No
 * action is attached to the button here, so callers wire up Close and place the panel themselves.
 * getPreferredheight reports the banner's preferred height.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CodePortNotificationPanel {

    private final static String MESSAGE = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.CodePortNotificationPanel.Message",
            "This script has been automatically updated for code compatibility.");
    private final static String CLOSE = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.CodePortNotificationPanel.Close", "Close");

    /**
     * One FlowLayout instance is shared by both sides, giving each a left-aligned row with gaps of
     * 5 horizontally and 4 vertically.
     */
    private final LayoutManager panelLayout = new FlowLayout(FlowLayout.LEFT, 5, 4);

    public final JPanel panel = new JPanel(new BorderLayout());
    public final JButton close = new JButton(CLOSE);

    public CodePortNotificationPanel() {
        JPanel left = new JPanel(panelLayout);
        JLabel label = new JLabel(MESSAGE);
        left.add(label);

        JPanel right = new JPanel(panelLayout);
        right.add(close);

        panel.add(left, BorderLayout.WEST);
        panel.add(right, BorderLayout.EAST);

        Color color = UIManager.getColor("SectionHeader.Background");
        panel.setBackground(color);
        left.setBackground(color);
        right.setBackground(color);
        label.setForeground(UIManager.getColor("SectionHeader.Foreground"));
    }

    public int getPreferredheight() {
        return panel.getPreferredSize().height;
    }
}

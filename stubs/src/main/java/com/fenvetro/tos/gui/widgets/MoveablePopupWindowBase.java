// Stand-in for the trading platform's movable popup window.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Undecorated window showing a popup panel under a header line. The window is moved by dragging
 * the header and closes with its close button, Escape or when it loses focus; the panel is then
 * told through {@link PopupPanel#popupWindowClosed()}.
 */
public class MoveablePopupWindowBase extends JWindow {

    private final PopupPanel panel;

    public MoveablePopupWindowBase(Component parent, PopupPanel panel, String header) {
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent));
        this.panel = panel;
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        JPanel headerPanel = new JPanel(new BorderLayout());
        JLabel title = new JLabel(header == null ? "" : header);
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        headerPanel.add(title, BorderLayout.CENTER);
        JButton close = new JButton("\u00D7");
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.setFocusable(false);
        close.addActionListener(e -> close());
        headerPanel.add(close, BorderLayout.EAST);
        MouseAdapter mover = new MouseAdapter() {
            private Point grab;

            @Override
            public void mousePressed(MouseEvent e) {
                grab = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point screen = e.getLocationOnScreen();
                setLocation(screen.x - grab.x, screen.y - grab.y);
            }
        };
        title.addMouseListener(mover);
        title.addMouseMotionListener(mover);

        root.add(headerPanel, BorderLayout.NORTH);
        root.add(panel, BorderLayout.CENTER);
        root.registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(root);
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                close();
            }
        });
        pack();
    }

    /** Shows the window with its top-left corner at the screen point. */
    public void popupAt(Point screenPoint) {
        setLocation(screenPoint);
        setVisible(true);
        toFront();
    }

    private void close() {
        if (isDisplayable()) {
            dispose();
            panel.popupWindowClosed();
        }
    }

    /** Gives a popup panel the standard popup border. */
    public static void setPopupBorder(JComponent panel) {
        panel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
    }
}

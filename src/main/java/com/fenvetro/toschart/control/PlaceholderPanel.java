package com.fenvetro.toschart.control;

import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Panel with custom placeholder.
 */
class PlaceholderPanel extends JPanel {

    @NonNls private static final String CONTENT = "CONTENT";
    @NonNls private static final String PLACEHOLDER = "PLACEHOLDER";

    /**
     * Constructor.
     *
     * @param content A real panel content.
     * @param placeholder  A custom placeholder.
     */
    public PlaceholderPanel(JComponent content, JComponent placeholder) {
        // CardLayout shows one child at a time. The names used in add below are the keys setState
        // passes to show.
        super(new CardLayout());
        add(content, CONTENT);
        add(placeholder, PLACEHOLDER);
        // The panel starts with the placeholder visible. Content appears only after showContent.
        setState(PLACEHOLDER);
    }

    /**
     * Change panel state by showing the card with the given name.
     *
     * @param newState name of the card to show.
     */
    private void setState(String newState) {
        ((CardLayout) getLayout()).show(this, newState);
    }

    @Override
    public Dimension getMaximumSize() {
        // Capping the maximum at the preferred size keeps layouts that honor maximum size from
        // stretching the panel.
        return getPreferredSize();
    }

    /**
     * Shows placeholder.
     */
    public void showPlaceholder() {
        setState(PLACEHOLDER);
    }

    /**
     * Shows content.
     */
    public void showContent() {
        setState(CONTENT);
    }

}

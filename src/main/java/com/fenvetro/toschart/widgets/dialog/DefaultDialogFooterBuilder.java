/*
 * Supplies the footer's three panels. The footer is a BorderLayout panel with a one-pixel top line
 * in the look and feel's separator color, and the right and left panels are flow layouts aligned
 * to their edges.
 */
package com.fenvetro.toschart.widgets.dialog;

import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Default dialog footer builder implementation.
 */
public class DefaultDialogFooterBuilder extends AbstractDialogFooterBuilder {
    /**
     * Pixel thickness of the footer's top border line; the other three sides are zero.
     */
    private static final int SEPARATOR_HEIGHT = 1;

    public DefaultDialogFooterBuilder(DialogLookAndFeel laf,
                                      FontSizeConverter sizeConverter) {
        super(laf, sizeConverter);
    }

    @Override
    protected JPanel createFooterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        Color separatorColor = UIManager.getColor("Separator.foreground");
        panel.setBorder(BorderFactory.createMatteBorder(SEPARATOR_HEIGHT, 0, 0, 0, separatorColor));

        return panel;
    }

    @Override
    protected JPanel createRightPanel() {
        return new JPanel(new FlowLayout(FlowLayout.RIGHT));
    }

    @Override
    protected JPanel createLeftPanel() {
        return new JPanel(new FlowLayout(FlowLayout.LEFT));
    }
}

/*
 * Supplies the standard parts of a dialog: a footer builder that gets the dialog colors and size
 * converter, a section header builder, and a padded content panel. Each call returns a new
 * instance, so no dialog shares these parts with another.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;
import com.fenvetro.toschart.widgets.dialog.DefaultDialogFooterBuilder;
import com.fenvetro.toschart.widgets.dialog.DefaultDialogSectionHeaderBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DefaultDialogComponentFactory implements DialogComponentFactory {
    private static final int BORDER_SIZE = 5;

    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontSizeConverter sizeConverter;

    public DefaultDialogComponentFactory(DialogLookAndFeel dialogLookAndFeel, FontSizeConverter sizeConverter) {
        this.dialogLookAndFeel = dialogLookAndFeel;
        this.sizeConverter = sizeConverter;
    }

    @Override
    public DialogFooterBuilder createDialogFooterBuilder() {
        return new DefaultDialogFooterBuilder(dialogLookAndFeel, sizeConverter);
    }

    @Override
    public JPanel createDialogContentPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        // Padding is BORDER_SIZE raw pixels on every side and does not go through sizeConverter,
        // so it stays 5 pixels whatever the font size.
        jPanel.setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE , BORDER_SIZE));
        return jPanel;
    }

    @Override
    public DialogSectionHeaderBuilder createSectionHeaderBuilder() {
        return new DefaultDialogSectionHeaderBuilder();
    }
}

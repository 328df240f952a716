/*
 * Builds the small Swing widgets and the two-column layout used by the TV chart settings panels.
 * Width spinners and color choosers are made on their own; rows are made as pairs by
 * createRowWithLabel and then laid out by addRows, one pair per grid row. addRows adds with
 * GridBagConstraints, so the target panel is expected to use a GridBagLayout.
 */
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.gui.widgets.DecimalSpinnerEditor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Utility class for the TV chart settings
 */
class TvSettingsUtil {
    private TvSettingsUtil() { }

    public static JSpinner createWidthSpinner(int initVal) {
        // Widths run from 1 to 15 in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if initVal lies outside that range.
        SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(initVal, 1, 15, 1);
        JSpinner result = new JSpinner(spinnerNumberModel);
        DecimalSpinnerEditor spinnerEditorComponent = new DecimalSpinnerEditor(spinnerNumberModel,
                                                                               new DecimalFormat("#0"));
        result.setEditor(spinnerEditorComponent);
        // Sized to a two-column text field plus one arrow button, which is enough for the largest
        // value, 15.
        int width = new JTextField(2).getPreferredSize().width +
                    new BasicArrowButton(SwingConstants.NORTH).getPreferredSize().width;
        // Only the width is overridden; the spinner keeps its default height.
        result.setPreferredSize(new Dimension(width, result.getPreferredSize().height));

        return result;
    }

    public static ColorChooser createColorChooser(PaletteLookAndFeel lookAndFeel, ChartColor initialColor,
                                                  ChartColor[] palette, String tooltipText) {
        ColorChooser colorChooser = new ColorChooserBuilder(lookAndFeel).withPalette(palette)
                                                                        .withInitialColor(initialColor).build();
        colorChooser.getButton().setToolTipText(tooltipText);
        return colorChooser;
    }

    /**
     * One constraints object is reused for every row, so each field that differs between the two
     * columns is set again on every pass. Insets pad top, bottom and right by inset and leave the
     * left at zero. With isReversed false, a pair from createRowWithLabel puts the control in
     * column 0, anchored east, and its label in column 1, anchored west. Column 1 has weightx 1,
     * so it takes all extra width.
     */
    public static void addRows(JPanel panel, List<Pair<? extends JComponent, ? extends JComponent>> rows, int inset,
                               boolean isReversed) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(inset, 0, inset, inset);
        int rowIndex = 0;
        for (Pair<? extends JComponent, ? extends JComponent> row : rows) {
            gbc.gridx = 0;
            gbc.gridy = rowIndex++;
            gbc.weightx = 0;
            gbc.anchor = GridBagConstraints.EAST;
            panel.add(isReversed ? (Component) row.second : (Component) row.first, gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            panel.add(isReversed ? (Component) row.first : (Component) row.second, gbc);
        }
    }

    /**
     * The pair is (control, label panel), which matches the column order that addRows uses when
     * isReversed is false.
     */
    public static Pair<JComponent, JComponent> createRowWithLabel(String labelText, JComponent component) {
        JLabel label = new JLabel(labelText);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);

        return new Pair<>(component, panel);
    }
}

/*
 * Builds a calculator-style keypad of square, non-focusable buttons in a GridBagLayout and
 * forwards each click to a FormulaKeyboardListener with the button's text. Operator strings carry
 * surrounding spaces: the label is trimmed, but the listener gets the untrimmed string. The rows
 * are 7 8 9 +, then 4 5 6 - *, then 1 2 3 / %, then 0 spanning two cells with . ( ). Once every
 * button is added, the layout is computed so that all column and row weights can be set to 1.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class FormulaKeyboard {

    @NonNls
    private static final String FAKE_BUTTON_SQRT = "sqrt";

    private static final int BUTTON_SIZE;

    static {
        JButton fake = new JButton(FAKE_BUTTON_SQRT);
        fake.setMargin(new Insets(1, 1, 1, 1));
        // The side length is the larger of width and height of a "sqrt" button with 1-pixel
        // margins, so every button is square and large enough for that label.
        BUTTON_SIZE = Math.max(fake.getPreferredSize().width, fake.getPreferredSize().height);
    }

    private final JPanel panel;
    private final FormulaKeyboardListener listener;

    public FormulaKeyboard(FormulaKeyboardListener keyboardListener) {
        listener = keyboardListener;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        panel = new JPanel(layout);

        for (int i = 7; i <= 9; i++) {
            panel.add(new CalculatorButton("" + i), gbc);
        }
        // REMAINDER closes the current row after this button; the next lines set gridwidth back to
        // 1 for the next row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new CalculatorButton(" + "), gbc);

        gbc.gridwidth = 1;
        for (int i = 4; i <= 6; i++) {
            panel.add(new CalculatorButton("" + i), gbc);
        }
        panel.add(new CalculatorButton(" - "), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new CalculatorButton(" * "), gbc);

        gbc.gridwidth = 1;
        for (int i = 1; i <= 3; i++) {
            panel.add(new CalculatorButton("" + i), gbc);
        }
        panel.add(new CalculatorButton(" / "), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new CalculatorButton(" % "), gbc);

        gbc.gridwidth = 2;
        panel.add(new CalculatorButton("0"), gbc);
        gbc.gridwidth = 1;
        panel.add(new CalculatorButton("."), gbc);
        panel.add(new CalculatorButton("("), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(new CalculatorButton(")"), gbc);

        // Forces the grid to be computed so that getLayoutWeights returns arrays sized to it: five
        // columns and four rows here.
        layout.layoutContainer(panel);

        double[][] weights = layout.getLayoutWeights();
        // Index 0 holds the column weights and index 1 the row weights; setting all of them to 1
        // shares extra space evenly among the cells.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                weights[i][j] = 1;
            }
        }
        layout.columnWeights = weights[0];
        layout.rowWeights = weights[1];
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * A panel with a 2-pixel empty border around a centered button, giving the gap between keys.
     */
    private class CalculatorButton extends JPanel {

        private final String representation;

        private CalculatorButton(String representation) {
            JButton button = new JButton(representation.trim());
            this.representation = representation;
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    listener.onFormulaKeyPressed(CalculatorButton.this.representation);
                }
            });
            // Without focus, clicking a key leaves keyboard focus on whatever component held it.
            button.setFocusable(false);
            button.setMargin(new Insets(1, 1, 1, 1));
            button.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            setLayout(new BorderLayout());
            add(button, BorderLayout.CENTER);
        }
    }
}

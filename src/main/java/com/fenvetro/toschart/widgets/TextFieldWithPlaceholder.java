/*
 * Text field that paints gray placeholder text at the text baseline while its own text is empty.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

public class TextFieldWithPlaceholder extends JTextField {

    /**
     * Must not be null, because paintComponent calls isEmpty on it.
     */
    private String placeholderText;

    public TextFieldWithPlaceholder(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Normal painting runs first so the placeholder is drawn over the field's background.
        super.paintComponent(g);

        // An empty placeholder paints nothing, even when the field is empty.
        if (!placeholderText.isEmpty() && getText().isEmpty()) {
            paintPlaceholder(g);
        }
    }

    private void paintPlaceholder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        GraphicsUtils.enableAntialiasing(g2);

        // Example: a top inset of 3 and a maximum ascent of 12 put the baseline at y 15, with x at
        // the left inset.
        g.setColor(Color.GRAY);
        //Insets.top + Font.ascent is the baseline of the text
        g.drawString(placeholderText, getInsets().left,
                g2.getFontMetrics().getMaxAscent() + getInsets().top);
    }
}

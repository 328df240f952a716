package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.model.Value;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This Label accept Value (with all prefix, mainPart, fractionalPips, suffix) text parts and
 * separately displays mainPart and fractionalPips with foreground colors according to laf,
 * fractionalPips with alpha to blend it with background to get gray hue.
 */
public class ValueLabel extends JPanel {
    /*
     Using custom alpha for blending colors, which are alpha apply to.
     */
    private static final int ALPHA = 150;

    /**
     * Holds the main part of the value; the fractional pips follow it directly.
     */
    private final JLabel pricePart;
    private final JLabel fractionalPipsPart;

    public ValueLabel() {
        FlowLayout flowLayout;
        // Zero gaps make the two parts read as one number.
        setLayout(flowLayout = new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Baseline alignment keeps the smaller pips font on the main part's baseline.
        flowLayout.setAlignOnBaseline(true);

        setOpaque(false);

        add(pricePart = new JLabel(""));
        add(fractionalPipsPart = new JLabel(""));

        // The panel takes the label's look-and-feel foreground, and the price label then inherits
        // it through its null foreground.
        setForeground(pricePart.getForeground());  //pricePart will have for color from laf
        pricePart.setForeground(null);
        fractionalPipsPart.setForeground(null);
        // Every later setForeground on the panel re-derives the pips color.
        addPropertyChangeListener("foreground", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                syncForegroundColors();
            }
        });

        syncForegroundColors();
    }

    /**
     * Accepts laf dependent features.
     */
    public void installLaf(FractionalPipsLookAndFeel laf) {
        Font currentFont = pricePart.getFont();
        int newSize = laf.getFractionalPipFontSize();
        // The font is changed only when the size differs, and it keeps the price part's style.
        if (fractionalPipsPart.getFont().getSize() != newSize) {
            fractionalPipsPart.setFont(currentFont.deriveFont(currentFont.getStyle(), newSize));
        }
    }

    /**
     * Keep the foreground color of fractional pips with blending applied
     */
    private void syncForegroundColors() {
        final Color foreground = getForeground();
        // Alpha 150 of 255 is about 59% opacity, which blends the pips toward the background.
        Color fractionalColor = new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), ALPHA);
        fractionalPipsPart.setForeground(fractionalColor);
    }

    public void setValue(Value value) {
        pricePart.setText(wrapText(value.getMainPart()));
        // A missing part shows as empty text.
        fractionalPipsPart.setText(wrapText(value.getFractionalPip()));
    }

    private static String wrapText(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    public void setValue(String text) {
        assert text != null;
        // Plain text goes in the price part only, and the pips are cleared.
        pricePart.setText(text);
        fractionalPipsPart.setText("");
    }

    public String getAllText() {
        return pricePart.getText() + fractionalPipsPart.getText();
    }
}

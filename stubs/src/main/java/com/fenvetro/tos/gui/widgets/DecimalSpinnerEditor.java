// Stand-in for the trading platform's number spinner editor.
package com.fenvetro.tos.gui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Spinner editor that shows the model's number in the given format, writes typed numbers back to
 * the model, and steps the value when the mouse is dragged up or down over it.
 */
public class DecimalSpinnerEditor extends JFormattedTextField {

    private static final int PIXELS_PER_STEP = 4;

    public DecimalSpinnerEditor(SpinnerNumberModel model, DecimalFormat format) {
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(model.getNumber().getClass());
        formatter.setMinimum(model.getMinimum());
        formatter.setMaximum(model.getMaximum());
        setFormatterFactory(new DefaultFormatterFactory(formatter));
        setHorizontalAlignment(SwingConstants.RIGHT);
        setValue(model.getValue());
        model.addChangeListener(e -> setValue(model.getValue()));
        addPropertyChangeListener("value", e -> {
            if (getValue() != null && !getValue().equals(model.getValue()))
                model.setValue(getValue());
        });
        MouseAdapter drag = new MouseAdapter() {
            private int lastY;

            @Override
            public void mousePressed(MouseEvent e) {
                lastY = e.getY();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                while (lastY - e.getY() >= PIXELS_PER_STEP) {
                    step(model, model.getNextValue());
                    lastY -= PIXELS_PER_STEP;
                }
                while (e.getY() - lastY >= PIXELS_PER_STEP) {
                    step(model, model.getPreviousValue());
                    lastY += PIXELS_PER_STEP;
                }
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    private static void step(SpinnerNumberModel model, Object value) {
        if (value != null)
            model.setValue(value);
    }
}

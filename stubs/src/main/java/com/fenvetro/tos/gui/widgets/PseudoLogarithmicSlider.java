// Stand-in for the trading platform's slider with a logarithmic-like scale.
package com.fenvetro.tos.gui.widgets;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Horizontal slider over values of type T that subclasses map to ints. Positions are spread as
 * {@code log(1 + v - min)}, so small values get more room than large ones. Labels are drawn at the
 * ints in {@link #labels}.
 */
public abstract class PseudoLogarithmicSlider<T> extends JSlider {

    /** Ints that get a label. */
    protected final Collection<Integer> labels = new ArrayList<>();
    /** Ints that subclasses always want labelled. */
    protected final List<Integer> prioritizedLabels = new ArrayList<>();
    private T outOfRangeValue;

    protected PseudoLogarithmicSlider(T min, T max) {
        super(HORIZONTAL);
        int low = convertValueToInt(min);
        int high = convertValueToInt(max);
        setModel(new DefaultBoundedRangeModel(low, 0, low, high));
        setPaintLabels(true);
        updateLabels(low, high);
    }

    protected abstract int convertValueToInt(T value);

    protected abstract T convertIntToValue(int sliderPosition);

    /** Whether {@link #setValue(Object)} keeps a value beyond the bounds (the thumb stays at the bound). */
    protected boolean outOfRangeAllowed() {
        return false;
    }

    /** Whether the thumb is drawn for the current value. */
    public boolean drawRectangle() {
        return true;
    }

    protected String formatLabel(int label) {
        return String.valueOf(label);
    }

    protected void addPrioritizedLabels(int... values) {
        for (int value : values)
            prioritizedLabels.add(value);
        updateLabels(getMinimum(), getMaximum());
    }

    protected static void addInBounds(int value, Collection<Integer> set, int start, int end) {
        if (value >= start && value <= end)
            set.add(value);
    }

    /** Labels the bounds and the prioritized ints between them. */
    public void updateLabels(int start, int end) {
        labels.clear();
        Collection<Integer> set = new TreeSet<>();
        addInBounds(start, set, start, end);
        for (int i : prioritizedLabels)
            addInBounds(i, set, start, end);
        addInBounds(end, set, start, end);
        labels.addAll(set);
        setLabelTable(createStandardLabels(1, getMinimum()));
    }

    /** Labels for the ints in {@link #labels} from {@code start} on; {@code increment} is not used. */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Hashtable createStandardLabels(int increment, int start) {
        Hashtable table = new Hashtable();
        for (int value : labels) {
            if (value >= start)
                table.put(value, new JLabel(formatLabel(value)));
        }
        return table;
    }

    /** Moves the lower bound to the value and labels the new range. */
    public void setMinimum(T value) {
        setMinimum(convertValueToInt(value));
        updateLabels(getMinimum(), getMaximum());
    }

    /** Moves the thumb to the value; no change event when the position stays the same. */
    public void setValue(T value) {
        int position = convertValueToInt(value);
        int clamped = clamp(position);
        outOfRangeValue = clamped != position && outOfRangeAllowed() ? value : null;
        setValue(clamped);
    }

    /** The value at the thumb, or the out-of-range value last set while the thumb stays at its bound. */
    public T getCurrentValue() {
        if (outOfRangeValue != null && getValue() == clamp(convertValueToInt(outOfRangeValue)))
            return outOfRangeValue;
        return convertIntToValue(getValue());
    }

    private int clamp(int position) {
        return Math.max(getMinimum(), Math.min(getMaximum(), position));
    }

    @Override
    public void updateUI() {
        setUI(new PseudoLogarithmicSliderUI());
    }

    private double scale() {
        return Math.log1p(Math.max(1, getMaximum() - getMinimum()));
    }

    /** Basic slider look with the pseudo-logarithmic position mapping. */
    private final class PseudoLogarithmicSliderUI extends BasicSliderUI {

        PseudoLogarithmicSliderUI() {
            super(PseudoLogarithmicSlider.this);
        }

        @Override
        protected int xPositionForValue(int value) {
            double fraction = Math.log1p(Math.max(0, clamp(value) - getMinimum())) / scale();
            return trackRect.x + (int) Math.round(fraction * (trackRect.width - 1));
        }

        @Override
        public int valueForXPosition(int xPos) {
            double fraction = (xPos - trackRect.x) / (double) Math.max(1, trackRect.width - 1);
            fraction = Math.max(0, Math.min(1, fraction));
            return clamp(getMinimum() + (int) Math.round(Math.expm1(fraction * scale())));
        }

        @Override
        public void paintThumb(Graphics g) {
            if (drawRectangle())
                super.paintThumb(g);
        }
    }
}

// Stand-in for the trading platform's slider with a logarithmic-like scale.
package com.fenvetro.tos.gui.widgets;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Horizontal slider over values of type T that subclasses map to ints. Positions are spread
 * logarithmically ({@code log(v / min)}, or {@code log(1 + v - min)} when min is not positive), so
 * small values get more room than large ones. Labels are drawn at the ints in {@link #labels};
 * where labels would overlap, those of higher {@link #getPriority(int)} are drawn.
 */
public abstract class PseudoLogarithmicSlider<T> extends JSlider {

    /** Ints that get a label. */
    protected final Collection<Integer> labels = new ArrayList<>();
    /** Ints that subclasses always want labelled. */
    protected final List<Integer> prioritizedLabels = new ArrayList<>();
    private static final int LABEL_GAP = 3;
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

    /** Higher wins where labels overlap: the bounds 3, prioritized labels 2, others 0. */
    public int getPriority(int label) {
        if (label == getMinimum() || label == getMaximum())
            return 3;
        return prioritizedLabels.contains(label) ? 2 : 0;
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

    /** Where the value lies between the bounds, from 0 to 1. */
    private double fraction(int value) {
        int min = getMinimum();
        int max = getMaximum();
        if (max <= min)
            return 0;
        int v = clamp(value);
        return min > 0 ? Math.log((double) v / min) / Math.log((double) max / min)
                : Math.log1p(v - min) / Math.log1p(max - min);
    }

    /** Inverse of {@link #fraction(int)}. */
    private int valueAt(double fraction) {
        int min = getMinimum();
        int max = getMaximum();
        if (max <= min)
            return min;
        double v = min > 0 ? min * Math.pow((double) max / min, fraction) : min + Math.expm1(fraction * Math.log1p(max - min));
        return clamp((int) Math.round(v));
    }

    /** Basic slider look with the pseudo-logarithmic position mapping. */
    private final class PseudoLogarithmicSliderUI extends BasicSliderUI {

        PseudoLogarithmicSliderUI() {
            super(PseudoLogarithmicSlider.this);
        }

        @Override
        protected int xPositionForValue(int value) {
            return trackRect.x + (int) Math.round(fraction(value) * (trackRect.width - 1));
        }

        @Override
        public int valueForXPosition(int xPos) {
            double fraction = (xPos - trackRect.x) / (double) Math.max(1, trackRect.width - 1);
            return valueAt(Math.max(0, Math.min(1, fraction)));
        }

        /** Draws labels by priority, skipping any that would overlap one already drawn. */
        @Override
        public void paintLabels(Graphics g) {
            Dictionary<?, ?> table = getLabelTable();
            if (table == null)
                return;
            List<Integer> values = new ArrayList<>();
            for (Enumeration<?> keys = table.keys(); keys.hasMoreElements(); ) {
                int value = (Integer) keys.nextElement();
                if (value >= getMinimum() && value <= getMaximum())
                    values.add(value);
            }
            values.sort(Comparator.comparingInt((Integer v) -> -getPriority(v)).thenComparingInt(v -> v));
            List<int[]> taken = new ArrayList<>();
            for (int value : values) {
                JComponent label = (JComponent) table.get(value);
                int width = label.getPreferredSize().width;
                int left = xPositionForValue(value) - width / 2 - LABEL_GAP;
                int right = left + width + 2 * LABEL_GAP;
                if (taken.stream().anyMatch(r -> left < r[1] && r[0] < right))
                    continue;
                taken.add(new int[] {left, right});
                label.setEnabled(isEnabled());
                g.translate(0, labelRect.y);
                paintHorizontalLabel(g, value, label);
                g.translate(0, -labelRect.y);
            }
        }

        @Override
        public void paintThumb(Graphics g) {
            if (drawRectangle())
                super.paintThumb(g);
        }
    }
}

/*
 * Builds a bottom and a top spinner over one number range and keeps bottom no greater than top.
 * Each model's change listener shifts the other spinner by the same step when its value crosses
 * it, so the gap is kept, clamped to the range. Each text editor also gets a document filter whose
 * validator reads the other spinner's current value as a bound.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.validation.DoubleRangeValidator;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;

import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combines two <code>JSpinner</code> instances into one wrapping class.
 *
 * Introduces some checks and recalculation in order to provide reasonable values for min/max
 * passed especially when dealing with float numbers
 */
public class MinMaxPairOfJSpinners<T extends Number & Comparable<T>> {
    private static final String BOTTOM_GREATER_TOP_MESSAGE = LocalizerHook.getString_u("toschart.widgets.MinMaxPairOfJSpinners.BottomGreaterTopMessage",
            "Bottom value should not be greater than top one. Bottom: %1$s top: %2$s");
    private static final String TOP_LESS_BOTTOM_MESSAGE = LocalizerHook.getString_u("toschart.widgets.MinMaxPairOfJSpinners.TopLessBottomMessage",
            "Top value should not be less than bottom one. Bottom: %1$s top: %2$s");
    private final JSpinner bottomControl;
    private final JSpinner topControl;

    public MinMaxPairOfJSpinners(T bottomValue, T topValue, T minimum, T maximum, T stepSize,
                                 final DecimalFormat decimalFormat, boolean setPrefSize, final ComponentFactoryOwner factoryOwner) {
        // Rejects an inverted pair up front; the listeners below only repair crossings made later.
        if ((bottomValue).compareTo(topValue) > 0) {
            throw new IllegalArgumentException(String.format(BOTTOM_GREATER_TOP_MESSAGE, bottomValue, topValue));
        }
        final SpinnerNumberModel bottomModel = new SpinnerNumberModel(bottomValue, minimum, maximum, stepSize);
        final SpinnerNumberModel topModel = new SpinnerNumberModel(topValue, minimum, maximum, stepSize);
        bottomControl = Utils.createDecimalSpinner(bottomModel, decimalFormat, setPrefSize);
        topControl = Utils.createDecimalSpinner(topModel, decimalFormat, setPrefSize);

        // These casts hold only if createDecimalSpinner installs a JTextField as each spinner's
        // editor; any other editor throws ClassCastException here.
        final JTextField minEditor = (JTextField) bottomControl.getEditor();
        final JTextField maxEditor = (JTextField) topControl.getEditor();

        bottomModel.addChangeListener(new ChangeListener() {
            // Last value seen, used as the start of the step by which top is shifted.
            private double prevValue = bottomModel.getNumber().doubleValue();

            @Override
            public void stateChanged(ChangeEvent e) {
                double newValue = bottomModel.getNumber().doubleValue();
                // Changes that TosMath.compare counts as equal are ignored.
                if (TosMath.compare(prevValue, newValue) == 0) {
                    return;
                }

                double actTopValue = topModel.getNumber().doubleValue();
                double max = Math.min(actTopValue, maximum.doubleValue());
                if (newValue > max) {
                    // Moves top by the same amount bottom moved, capped at the maximum. Bottom
                    // going from 5 to 10 with top at 8 gives top 8 + 5 = 13; the top listener then
                    // sees 13, which is not below bottom 10, and does nothing.
                    double newTopValue = Math.min(newValue + actTopValue - prevValue, maximum.doubleValue());
                    if (topControl.getValue() instanceof Integer) {
                        // JSpinner doesn't permit setting not Integer value if Integer value is expected
                        topControl.setValue((int) newTopValue);
                    } else {
                        topControl.setValue(newTopValue);
                    }
                }
                prevValue = newValue;
            }
        });

        topModel.addChangeListener(new ChangeListener() {
            private double prevValue = topModel.getNumber().doubleValue();

            @Override
            public void stateChanged(ChangeEvent e) {
                double newValue = topModel.getNumber().doubleValue();
                if (TosMath.compare(prevValue, newValue) == 0) {
                    return;
                }

                double actBottomValue = bottomModel.getNumber().doubleValue();
                double min = Math.max(actBottomValue, minimum.doubleValue());
                if (newValue < min) {
                    // Mirror of the bottom rule: with bottom at 5 and top moved from 8 to 3,
                    // bottom becomes 3 - 3 = 0, keeping the gap of 3, but never below the minimum.
                    double newBottomValue = Math.max(newValue - (prevValue - actBottomValue), minimum.doubleValue());
                    if (bottomControl.getValue() instanceof Integer) {
                        bottomControl.setValue((int) newBottomValue);
                    } else {
                        bottomControl.setValue(newBottomValue);
                    }
                }
                prevValue = newValue;
            }
        });

        // Bottom text may go up to the lower of the maximum and the current top. The bound is read
        // on each validation, so it follows later changes to top.
        DoubleRangeValidator rangeValidatorMin = new DoubleRangeValidator() {
            @Override
            protected double getMax() {
                return Math.min(maximum.doubleValue(), topModel.getNumber().doubleValue());
            }

            @Override
            protected double getMin() {
                return minimum.doubleValue();
            }
        };

        PopupDocumentFilter.setDocumentFilter(minEditor, new PopupDocumentFilter<>(
                bottomControl, minEditor, rangeValidatorMin, factoryOwner));

        // Top text may go down to the higher of the minimum and the current bottom.
        DoubleRangeValidator rangeValidatorMax = new DoubleRangeValidator() {
            @Override
            protected double getMax() {
                return maximum.doubleValue();
            }

            @Override
            protected double getMin() {
                return Math.max(minimum.doubleValue(), bottomModel.getNumber().doubleValue());
            }
        };

        PopupDocumentFilter.setDocumentFilter(maxEditor, new PopupDocumentFilter<>(
                topControl, maxEditor, rangeValidatorMax, factoryOwner));
    }

    public JComponent getBottomComponent() {
        return bottomControl;
    }

    public JComponent getTopComponent() {
        return topControl;
    }

    /**
     * The cast is unchecked; the runtime type is whatever the spinner model holds.
     */
    @SuppressWarnings("unchecked")
    public T getBottomValue() {
        return (T) bottomControl.getValue();
    }

    @SuppressWarnings("unchecked")
    public T getTopValue() {
        return (T) topControl.getValue();
    }

    public void setValues(T bottomValue, T topValue) {
        if ((bottomValue).compareTo(topValue) > 0) {
            throw new IllegalArgumentException(String.format(TOP_LESS_BOTTOM_MESSAGE, bottomValue, topValue));
        }
        // Bottom is set first, and if it passes the old top, its listener shifts top. The next
        // line then sets top to topValue, which the check above keeps at or above bottom, so the
        // pair ends as given.
        bottomControl.setValue(bottomValue);
        topControl.setValue(topValue);
    }

    public void addChangeListeners(ChangeListener listener) {
        // An edit that shifts the partner spinner notifies this listener twice, once for each
        // spinner.
        topControl.addChangeListener(listener);
        bottomControl.addChangeListener(listener);
    }

}

/*
 * Builds a custom chart range from a length combo and a unit chooser, offering the lengths found
 * in the given ranges grouped by unit. Typing a length and picking a unit both lead to
 * updateSelectedRange, which stores a new custom range and runs the listeners only if the length
 * is between 1 and the unit's maximum. Otherwise the last valid range is kept. validateInput
 * explains a rejected length in an error balloon, and rollbackSelectedInterval puts the controls
 * back to the last valid range. When only one unit exists, the unit is shown as a fixed label
 * instead of a combo.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.ErrorProne;
import com.fenvetro.toschart.widgets.ErrorProneComponent;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.validation.BaseDocumentFilter;
import com.fenvetro.toschart.widgets.validation.PositiveIntegerValidator;

import java.awt.Point;
import java.awt.event.ItemEvent;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Chooser for "custom" time range. This range has a length measured in units (day, month, year), for example
 * "comboValue = 25. unitCombo = days"
 */
class CustomRangeChooser implements IntervalSelection {
    private static final String DAY = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.CustomRangeChooser.Day", "Day(s)");
    private static final String MONTH = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.CustomRangeChooser.Month", "Month(s)");
    private static final String YEAR = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.timeframe.widgets.CustomRangeChooser.Year", "Year(s)");

    /**
     * The maximum length comes first and the unit name second, matching the String.format call in
     * validateRangeLength.
     */
    private static final String LENGTH_TOO_BIG =
        LocalizerHook.getString_u("toschart.widgets.timeframe.intervalselection." +
            "CustomRangeChooser.LengthTooBig", "The maximum allowed number is %1$d for %2$s");

    private static final String LENGTH_CANNOT_BE_EMPTY =
        LocalizerHook.getString_u("toschart.widgets.timeframe.intervalselection." +
            "CustomRangeChooser.LengthCannotBeEmpty", "This field cannot be empty");

    private static final String LENGTH_CANNOT_BE_ZERO =
        LocalizerHook.getString_u("toschart.widgets.timeframe.intervalselection." +
            "CustomRangeChooser.LengthCannotBeZero", "The minimum allowed number is 1");

    // unit codes: 1 - year, 2 - month, 6 - day
    private static final Map<Integer, String> UNIT_NAMES = new HashMap<>();

    static {
        // The unit combo cells, the fixed unit label and the too-big message all look up unit
        // names here by code.
        UNIT_NAMES.put(6, DAY);
        UNIT_NAMES.put(2, MONTH);
        UNIT_NAMES.put(1, YEAR);
    }

    private static final int DEFAULT_INITIAL_UNIT = 6;

    /**
     * Upper bound in years derived from the current calendar year when the class loads. The
     * constructor caps the caller's limit by it.
     */
    private static final int MAX_RANGE_LENGTH_IN_YEARS = Year.now().getValue() - 1902;
    private final ComponentFactoryOwner lafOwner;

    private final UnitChooser unitChooser;
    private final LengthChooser lengthChooser;

    private final JComponent[] components;

    /**
     * Ranges keyed by unit code, with zero-length ranges removed. The keys are the only units the
     * user can pick.
     */
    private final Map<Integer, List<ChartRange>> availableRanges;

    // runtime status
    private ChartRange selectedRange;

    /**
     * Each listener runs after every accepted change of the selected range, in registration order.
     */
    private final Collection<Runnable> listeners = new ArrayList<>();
    /**
     * Cap in years from which every unit's maximum length is computed.
     */
    private final int maxRangeLengthInYears;

    public CustomRangeChooser(ComponentFactoryOwner lafOwner, List<ChartRange> availableRanges, int maxRangeLengthInYears) {
        this.lafOwner = lafOwner;
        // groupingBy keeps input order within each unit, so get(0) below is the first non-zero
        // range given for the initial unit.
        this.availableRanges = availableRanges.stream()
            .filter(range -> range.getLength() != 0) // exclude period = 0 option
            .collect(Collectors.groupingBy(ChartRange::getUnit));
        this.maxRangeLengthInYears = Math.min(MAX_RANGE_LENGTH_IN_YEARS, maxRangeLengthInYears);

        Set<Integer> availableUnits = this.availableRanges.keySet();
        // If every given range has length zero, the map is empty and iterator().next() throws
        // NoSuchElementException.
        int initialUnit = chooseInitialUnit(availableUnits);

        selectedRange = this.availableRanges.get(initialUnit).get(0);
        unitChooser = createUnitChooser(availableUnits, selectedRange.getUnit());
        // The length combo starts with only the initial length, and updateAvailableRanges then
        // installs the full sorted list for the unit.
        lengthChooser = new LengthChooser(selectedRange.getLength(), lafOwner, this::updateSelectedRange);

        // Views are returned length combo first, unit view second.
        components = new JComponent[]{lengthChooser.combo, unitChooser.getView()};
        updateAvailableRanges();
        // Replaces the initial range with a custom range of the same unit and length if it passes
        // the length checks. No listeners are registered yet at this point.
        updateSelectedRange();
    }

    @Override
    public void addUpdateListener(Runnable updateListener) {
        listeners.add(updateListener);
    }

    private UnitChooser createUnitChooser(Collection<Integer> availableUnits, int selectedUnit) {
        // Fails fast, so the unit view never starts on a unit that has no lengths.
        if (!availableUnits.contains(selectedUnit)) {
            throw new IllegalStateException("Selected unit is not available: " + selectedUnit);
        }

        boolean noUnitChoice = availableUnits.size() == 1;
        if (noUnitChoice) {
            return new UnchangeableUnit(selectedUnit);
        }

        UnitCombo comboChooser = new UnitCombo(availableUnits, selectedUnit);

        comboChooser.combo.addItemListener(e -> {
            // Changing units fires a DESELECTED event for the old unit and a SELECTED event for
            // the new one. Only SELECTED refreshes, so the work runs once per change.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            // Lengths are refreshed before the range is rebuilt, so the new range uses the new
            // unit with whatever length text remains. hideError clears any balloon raised against
            // the old unit's limit.
            updateAvailableRanges();
            updateSelectedRange();
            hideError();
        });

        return comboChooser;
    }

    private static int chooseInitialUnit(Set<Integer> availableUnits) {
        // Falls back to the first key in HashMap iteration order, which does not depend on unit
        // size.
        return availableUnits.contains(DEFAULT_INITIAL_UNIT) ? DEFAULT_INITIAL_UNIT : availableUnits.iterator().next();
    }

    /**
     * Resets list of available lengths for the current unit of measurement
     */
    private void updateAvailableRanges() {
        int selectedUnit = unitChooser.getUnit();
        // Example: if the day ranges have lengths 10 and 5, the combo lists 5 and then 10.
        Long[] rangeLengthsForCurrentUnit = availableRanges.get(selectedUnit)
                .stream()
                // map to ranges lengths; get available lengths for the newly selected unit
                .map(ChartRange::getLength)
                // order lengths
                .sorted()
                .toArray(Long[]::new);
        DefaultComboBoxModel<Long> rangeComboModel = new DefaultComboBoxModel<>(rangeLengthsForCurrentUnit);
        // selected item could be outside of allowed range
        rangeComboModel.setSelectedItem(lengthChooser.combo.getSelectedItem());
        lengthChooser.combo.setModel(rangeComboModel);
    }

    /**
     * Example: with a cap of 10 years, days allow 3650, months 120 and years 10. Leap days are not
     * counted.
     */
    private int getMaxUnitRangeLength(int unit) {
        switch (unit) {
            case 6: // day
                return 365 * maxRangeLengthInYears;
            case 2: // month
                return 12 * maxRangeLengthInYears;
            case 1: // year
                return maxRangeLengthInYears;
            default:
                throw new IllegalStateException("Unexpected unit: " + unit);
        }
    }

    /**
     * Updates current selected range based on unit and length selected by user. If length is invalid - do nothing
     */
    private void updateSelectedRange() {
        Long selectedLength = lengthChooser.getLength();
        int selectedUnit = unitChooser.getUnit();
        int maxAllowedLength = getMaxUnitRangeLength(selectedUnit);
        // Empty text, zero or negative lengths, and lengths above the unit's maximum leave the
        // previous range in place and notify no one. validateInput is what reports these cases to
        // the user.
        if (selectedLength == null || selectedLength <= 0 || selectedLength > maxAllowedLength) {
            return;
        }
        // Any length from 1 to the maximum is accepted, even one that is not in the listed
        // lengths.
        this.selectedRange = ChartRange.buildCustom(selectedLength, selectedUnit);
        notifyListeners();
    }

    private void notifyListeners() {
        listeners.forEach(Runnable::run);
    }

    @Override
    public void setInterval(ChartRange range, long tillTime) {
        // tillTime is ignored; only the range's unit and length are applied to the controls.
        setChartRange(range);
    }

    @Override
    public JComponent[] getComponents() {
        return components;
    }

    @Override
    public long getTillTime() {
        // Returned regardless of the selected range.
        return Long.MAX_VALUE;
    }

    @Override
    public boolean validateInput() {
        // Checks run in order: empty, zero, too big. Only the first failing message is shown.
        String error = validateRangeLength();
        boolean hasError = error != null;
        if (hasError) {
            showError(error);
        } else {
            hideError();
        }
        return !hasError;
    }

    @Override
    public void rollbackSelectedInterval() {
        // Setting the length combo rewrites the editor text, which runs updateSelectedRange again
        // through the document listener.
        setChartRange(selectedRange);
    }

    private String validateRangeLength() {
        int selectedUnit = unitChooser.getUnit();
        int maxAllowedLength = getMaxUnitRangeLength(selectedUnit);

        Long selectedLength = lengthChooser.getLength();

        if (selectedLength == null) {
            return LENGTH_CANNOT_BE_EMPTY;
        }
        if (selectedLength == 0) {
            return LENGTH_CANNOT_BE_ZERO;
        }
        if (selectedLength > maxAllowedLength) {
            // Example: with a cap of 10 years and days selected, a length of 4000 produces the
            // message with 3650 and the day unit name.
            return String.format(LENGTH_TOO_BIG, maxAllowedLength, UNIT_NAMES.get(selectedUnit));
        }

        return null;
    }

    private void hideError() {
        lengthChooser.hideError();
    }

    private void showError(String text) {
        lengthChooser.showError(text, lafOwner);
    }

    @Override
    public ChartRange getChartRange() {
        return selectedRange;
    }

    /**
     * With a fixed unit, a range of any other unit makes setUnit throw
     * UnsupportedOperationException.
     */
    private void setChartRange(ChartRange range) {
        unitChooser.setUnit(range.getUnit());
        lengthChooser.combo.setSelectedItem(range.getLength());
    }

    /**
     * Custom chooser for "length" of a time range (part of custom time range)
     */
    private static class LengthChooser {

        /**
         * Editable combo. The editor text, not the selected item, is where the length is read
         * from.
         */
        private final JComboBox<Long> combo;
        private final ErrorProne error;

        /**
         * Non-null only while a balloon is shown; hideError resets it.
         */
        @Nullable private BalloonPopup errorBalloon;

        LengthChooser(long initialLength, ComponentFactoryOwner lafOwner, Runnable changeListener) {
            DefaultComboBoxModel<Long> boxModel = new DefaultComboBoxModel<>(new Long[]{initialLength});
            // The factory's wrapper supplies both the combo view and the error-state toggle used
            // by showError and hideError.
            ErrorProneComponent<? extends JComboBox<Long>> errorProneComboBox = lafOwner.getComponentFactory().createErrorProneComboBox(boxModel);
            error = errorProneComboBox;

            combo = errorProneComboBox.getView();
            // The cast requires the combo editor's component to be a text component.
            JTextComponent editorComponent = (JTextComponent)combo.getEditor().getEditorComponent();

            BaseDocumentFilter.setDocumentFilter(editorComponent, new BaseDocumentFilter<>(new PositiveIntegerValidator()));

            combo.setFocusable(true);
            combo.setEditable(true);

            // Disabling the combo removes any error marking and balloon.
            combo.addPropertyChangeListener("enabled", e -> {
                if (Boolean.FALSE.equals(e.getNewValue())) {
                    hideError();
                }
            });

            // Every text change clears the error and reruns the outer range update, so the range
            // follows the text as soon as it becomes valid.
            editorComponent.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    onUpdate();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    onUpdate();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    onUpdate();
                }

                private void onUpdate() {
                    hideError();
                    changeListener.run();
                }
            });
        }

        @Nullable Long getLength() {
            assert combo.getSelectedItem() != null;
            JTextComponent editorComponent = (JTextComponent)combo.getEditor().getEditorComponent();
            String s = editorComponent.getText();
            // Empty text maps to null, which both callers treat as no length. Text that is not a
            // valid long makes parseLong throw NumberFormatException.
            if (s.isEmpty()) {
                return null;
            } else {
                return Long.parseLong(s);
            }
        }

        void showError(String text, ComponentFactoryOwner lafOwner) {
            // A combo that is not showing gets neither a balloon nor the error state, since
            // getLocationOnScreen needs the component on screen.
            if (!combo.isShowing()) {
                return;
            }

            error.setErrorState(true);
            Point location = combo.getLocationOnScreen();

            // The balloon points at the combo's left edge, halfway down.
            Point showAt = new Point(location.x, location.y + combo.getHeight() / 2);

            errorBalloon = lafOwner.getComponentFactory()
                    .createBalloonPopupBuilder()
                    .withOwner(combo)
                    .withContent(new JLabel(text))
                    .withType(BalloonPopupBuilder.BalloonType.ERROR)
                    .withPointToShow(showAt)
                    .build();

            errorBalloon.show(2);
        }

        void hideError() {
            // Also works when no balloon exists, in which case it only clears the error state.
            error.setErrorState(false);

            if (errorBalloon != null) {
                errorBalloon.hide();
                errorBalloon = null;
            }
        }
    }

    /**
     * Lets the outer class treat a unit combo and a fixed unit label the same way.
     */
    private interface UnitChooser {
        int getUnit();

        void setUnit(int unit);

        JComponent getView();
    }

    private static class UnitCombo implements UnitChooser {
        final JComboBox<Integer> combo;

        public UnitCombo(Collection<Integer> availableUnits, int selectedUnit) {
            // Units appear in the key set's iteration order.
            Integer[] unitsComboData = availableUnits.toArray(new Integer[availableUnits.size()]);

            combo = new JComboBox<>(new DefaultComboBoxModel(unitsComboData));
            combo.setFocusable(true);
            combo.setEditable(false);

            @SuppressWarnings("unchecked") ListCellRenderer<Object> originalRenderer = (ListCellRenderer<Object>) combo
                .getRenderer();
            // Cells show the unit names instead of the numeric codes.
            combo.setRenderer((list, value, index, isSelected, hasFocus) -> {
                return originalRenderer
                    .getListCellRendererComponent(list, UNIT_NAMES.get(value), index, isSelected, hasFocus);
            });

            combo.setSelectedItem(selectedUnit);
        }

        @Override
        public int getUnit() {
            // The combo is not editable, so the selection is one of the unit codes passed in.
            return (Integer) combo.getSelectedItem();
        }

        @Override
        public void setUnit(int unit) {
            combo.setSelectedItem(unit);
        }

        @Override
        public JComponent getView() {
            return combo;
        }
    }

    /**
     * Used when only one unit exists. It shows that unit's name as a label and rejects any other
     * unit.
     */
    private static class UnchangeableUnit implements UnitChooser {
        private final int unit;
        private final JLabel view;

        public UnchangeableUnit(int unit) {
            this.unit = unit;
            view = new JLabel(UNIT_NAMES.get(unit));
        }

        @Override
        public int getUnit() {
            return unit;
        }

        @Override
        public JComponent getView() {
            return view;
        }

        @Override
        public void setUnit(int unit) {
            // Setting the same unit does nothing, which lets setChartRange work for ranges of this
            // unit.
            if (this.unit != unit) {
                throw new UnsupportedOperationException("Unit can't be changed");
            }
        }
    }
}

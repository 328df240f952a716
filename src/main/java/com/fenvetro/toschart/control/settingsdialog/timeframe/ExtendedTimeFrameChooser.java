package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;

import java.util.TimeZone;

import javax.swing.JCheckBox;

/**
 * Time frame chooser panel, which creates 'extended' versions of the tick and range aggregation components groups.
 *
 * Creates {@link TimeAggregationComponentsGroup}, {@link ExtendedTickAggregationComponentsGroup}
 * and {@link ExtendedRangeAggregationComponentsGroup} respectively.
 *
 * Just changes the base time aggregation components groups, all methods are implemented in the base class.
 */
public abstract class ExtendedTimeFrameChooser extends TimeFrameChooser {

    protected ExtendedTimeFrameChooser(ChartAggregationSettings settings, ChartMode mode,
                                       ChartLookAndFeel lookAndFeel, TimeZone timeZone) {
        super(settings, mode, lookAndFeel, timeZone);
    }

    /**
     * Only the tick and price range groups get extended versions; the time group is the base one.
     */
    @Override
    protected AggregationComponentsGroup<?> createAggregationGroup(
            ChartAggregationType initialType, ChartMode mode, ChartLookAndFeel lookAndFeel, TimeZone timeZone) {
        switch (initialType) {
            case TIME:
                return TimeAggregationComponentsGroup.createTimeComponentsGroup(mode, lookAndFeel, timeZone);
            case TICK:
                return ExtendedTickAggregationComponentsGroup.createExtendedTickComponentsGroup(lookAndFeel);
            case PRICE_RANGE:
                // The abstract creators are called on every group creation, so each group gets a
                // new checkbox and shortcut.
                return ExtendedRangeAggregationComponentsGroup.createExtendedRangeComponentsGroup(
                        createHighlightPhantomCheckBox(), createHighlightPhantomShortcut(), lookAndFeel);
            default:
                // Any other aggregation type fails at once.
                throw new UnsupportedOperationException("Creating components group for aggregation type "
                        + initialType + " is not supported");
        }
    }

    protected abstract JCheckBox createHighlightPhantomCheckBox();

    protected abstract ShortcutCheckbox createHighlightPhantomShortcut();
}

/*
 * Builds the five monkey bars price entries, open, high, low, close and range, in three forms.
 * Floating rows and fixed items are wrapped around fresh MonkeyBarsDataBoxItem instances labelled
 * with the long localized names, each set at the HLOC priority of its own interface. Status string
 * items use the short names, are wrapped in CloseableValue and all carry SYMBOL priority. Every
 * entry selects its number through an anonymous extractValue override, and range is computed as
 * high minus low.
 */
package com.fenvetro.toschart.databox.monkeybars;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MonkeyBarsDataBoxUtil {

    /**
     * Long names label the rows of the fixed and floating data boxes; each comes from the
     * localizer with the English text as default.
     */
    private static final String RANGE = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.Range", /*TU datatbox row name*/"Range:"/*NOI18N|TU*/);
    private static final String CLOSE = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.Close", /*TU datatbox row name*/"Close:"/*NOI18N|TU*/);
    private static final String LOW = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.Low", /*TU datatbox row name*/"Low:"/*NOI18N|TU*/);
    private static final String HIGH = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.High", /*TU datatbox row name*/"High:"/*NOI18N|TU*/);
    private static final String OPEN = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.Open", /*TU datatbox row name*/"Open:"/*NOI18N|TU*/);

    /**
     * Short names, ending in a space, prefix values in the compact status string.
     */
    private static final String RANGE_SHORT = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.RangeShort", /*TU datatbox row name shorten*/"R: "/*NOI18N|TU*/);
    private static final String CLOSE_SHORT = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.CloseShort", /*TU datatbox row name shorten*/"C: "/*NOI18N|TU*/);
    private static final String LOW_SHORT = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.LowShort", /*TU datatbox row name shorten*/"L: "/*NOI18N|TU*/);
    private static final String HIGH_SHORT = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.HighShort", /*TU datatbox row name shorten*/"H: "/*NOI18N|TU*/);
    private static final String OPEN_SHORT = LocalizerHook.getString_u("toschart.databox.monkeybars.MonkeyBarsDataBoxUtil.OpenShort", /*TU datatbox row name shorten*/"O: "/*NOI18N|TU*/);

    /**
     * Not instantiable; every member is static.
     */
    private MonkeyBarsDataBoxUtil() { }

    @NotNull
    public static <L> List<Prioritized<FloatingDataBoxRow<L>>> createHlocrFloatingRows(
            ItemObjectKey<? extends MonkeyBarsValue> profileKey, ChartFormatter formatter) {
        // All five floating rows share one priority, so priority does not separate them; the list
        // keeps them in open, high, low, close, range order.
        int priority = FloatingDataBoxRow.HLOC_PRIORITY;
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<Prioritized<FloatingDataBoxRow<L>>>();

        // A new item set per call, so floating rows and fixed items never share label components.
        List<MonkeyBarsDataBoxItem<L>> items = createDataBoxItems(profileKey, formatter);

        for (MonkeyBarsDataBoxItem<L> item : items)
            result.add(new Prioritized<FloatingDataBoxRow<L>>(priority, item));

        return result;
    }

    @NotNull
    public static <L> List<Prioritized<FixedDataBoxItem<L>>> createHlocrFixedItems(
            ItemObjectKey<? extends MonkeyBarsValue> profileKey, ChartFormatter formatter) {
        // The fixed box uses its own HLOC_PRIORITY constant rather than the floating one.
        int priority = FixedDataBoxItem.HLOC_PRIORITY;

        List<Prioritized<FixedDataBoxItem<L>>> result = new ArrayList<Prioritized<FixedDataBoxItem<L>>>();

        List<MonkeyBarsDataBoxItem<L>> items = createDataBoxItems(profileKey, formatter);

        // The same item type serves here because MonkeyBarsDataBoxItem also implements
        // FixedDataBoxItem.
        for (MonkeyBarsDataBoxItem<L> item : items)
            result.add(new Prioritized<FixedDataBoxItem<L>>(priority, item));

        return result;
    }

    @NotNull
    public static <L extends StatusStringLaf>
    List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createHlocrStatusStringItems(
            ItemObjectKey<? extends MonkeyBarsValue> profileKey, ChartFormatter formatter) {

        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result =
                new ArrayList<Prioritized<CloseableValue<StatusStringItem<?, L>>>>();

        // All five status string items share StatusStringItem.SYMBOL; their order comes from the
        // adding sequence below.
        int priority = StatusStringItem.SYMBOL;

        // Each anonymous subclass only chooses which profile number to show; key and formatter are
        // shared by all five.
        CloseableValue<StatusStringItem<?, L>> open = new CloseableValue<StatusStringItem<?, L>>(
                new MonkeyBarsStatusStringItem<L>(profileKey, OPEN_SHORT, formatter) {
                    @Override
                    protected double extractValue(MonkeyBarsValue profileValue) {
                        return profileValue.getOpen();
                    }
                });

        CloseableValue<StatusStringItem<?, L>> high = new CloseableValue<StatusStringItem<?, L>>(
                new MonkeyBarsStatusStringItem<L>(profileKey, HIGH_SHORT, formatter) {
                    @Override
                    protected double extractValue(MonkeyBarsValue profileValue) {
                        // High and low map to the profile's max and min price.
                        return profileValue.getMaxPrice();
                    }
                });

        // Low uses getMinPrice, the same source as the low data box row.
        CloseableValue<StatusStringItem<?, L>> low = new CloseableValue<StatusStringItem<?, L>>(
                new MonkeyBarsStatusStringItem<L>(profileKey, LOW_SHORT, formatter) {
                    @Override
                    protected double extractValue(MonkeyBarsValue profileValue) {
                        return profileValue.getMinPrice();
                    }
                });

        CloseableValue<StatusStringItem<?, L>> close = new CloseableValue<StatusStringItem<?, L>>(
                new MonkeyBarsStatusStringItem<L>(profileKey, CLOSE_SHORT, formatter) {
                    @Override
                    protected double extractValue(MonkeyBarsValue profileValue) {
                        return profileValue.getClose();
                    }
                });

        CloseableValue<StatusStringItem<?, L>> range = new CloseableValue<StatusStringItem<?, L>>(
                new MonkeyBarsStatusStringItem<L>(profileKey, RANGE_SHORT, formatter) {
                    @Override
                    protected double extractValue(MonkeyBarsValue profileValue) {
                        // Shares calculateRangeValue with the data box range row, so both show the
                        // same number.
                        return calculateRangeValue(profileValue);
                    }
                });

        // Added in open, high, low, close, range order, matching the data box rows.
        result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, open));
        result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, high));
        result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, low));
        result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, close));
        result.add(new Prioritized<CloseableValue<StatusStringItem<?, L>>>(priority, range));

        return result;
    }

    @NotNull
    private static <L> List<MonkeyBarsDataBoxItem<L>> createDataBoxItems(
            ItemObjectKey<? extends MonkeyBarsValue> profileKey, ChartFormatter formatter) {
        // Entries are added in open, high, low, close, range order, which both wrapping factories
        // keep.
        List<MonkeyBarsDataBoxItem<L>> list = new ArrayList<MonkeyBarsDataBoxItem<L>>();

        // Open row; it and the four rows below differ only in name and extracted number.
        list.add(new MonkeyBarsDataBoxItem<L>(profileKey, OPEN, formatter) {
            @Override
            protected double extractValue(MonkeyBarsValue profileValue) {
                return profileValue.getOpen();
            }
        });

        list.add(new MonkeyBarsDataBoxItem<L>(profileKey, HIGH, formatter) {
            @Override
            protected double extractValue(MonkeyBarsValue profileValue) {
                return profileValue.getMaxPrice();
            }
        });

        list.add(new MonkeyBarsDataBoxItem<L>(profileKey, LOW, formatter) {
            @Override
            protected double extractValue(MonkeyBarsValue profileValue) {
                return profileValue.getMinPrice();
            }
        });

        list.add(new MonkeyBarsDataBoxItem<L>(profileKey, CLOSE, formatter) {
            @Override
            protected double extractValue(MonkeyBarsValue profileValue) {
                return profileValue.getClose();
            }
        });

        // Range row; its number is derived rather than read from a single profile field.
        list.add(new MonkeyBarsDataBoxItem<L>(profileKey, RANGE, formatter) {
            @Override
            protected double extractValue(MonkeyBarsValue profileValue) {
                return calculateRangeValue(profileValue);
            }
        });

        return list;
    }

    /**
     * Range is max minus min price; e.g. 105.25 and 101.00 give 4.25. A NaN bound gives NaN, which
     * MonkeyBarsDataBoxItem treats as no value and hides.
     */
    private static double calculateRangeValue(MonkeyBarsValue profileValue) {
        return profileValue.getMaxPrice() - profileValue.getMinPrice();
    }
}

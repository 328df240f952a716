/*
 * Configures java.beans encoding for chart objects in two ways. setPersistenceDelegates installs
 * custom persistence delegates on a given Encoder. A transient-property registry marks chosen bean
 * properties so that default bean encoding skips them. The static initializer fills the registry
 * with eight class and property pairs, but they take effect only when setTransientProperties
 * copies them onto the Introspector's property descriptors. That call must therefore happen before
 * encoding, and delegates must be set on each Encoder that is used.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.HL2DataHolder;
import com.fenvetro.tos.thinkscript.data.HLC3DataHolder;
import com.fenvetro.tos.thinkscript.data.OHLC4DataHolder;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartType;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.core.thinkscript.ScriptCodePersistenceDelegate;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.CoeffFibonacci;
import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.FibonacciTimeRatios;
import com.fenvetro.toschart.drawings.NameStyleVertical;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TimeLevelDrawing;
import com.fenvetro.toschart.facade.DrawingSynchronizationType;
import com.fenvetro.toschart.model.AgregationPeriodPersistenceDelegate;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.CandlePricePersistenceDelegate;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartRangePersistenceDelegate;
import com.fenvetro.toschart.model.ChartTypePersistenceDelegate;
import com.fenvetro.toschart.model.CoeffFibonacciPersistenceDelegate;
import com.fenvetro.toschart.model.CustomColorPersistenceDelegate;
import com.fenvetro.toschart.model.DividendAdjustmentPersistenceDelegate;
import com.fenvetro.toschart.model.EnumPersistenceDelegate;
import com.fenvetro.toschart.model.MessageTypePersistenceDelegate;
import com.fenvetro.toschart.model.NameStylePersistenceDelegate;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.PlotPersistenceDelegate;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.persistence.delegates.DrawingSynchronizeTypePersistenceDelegate;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.utils.SnapUtils;
import com.dxfeed.event.candle.CandlePrice;

import java.beans.BeanInfo;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class PersistenceHelper {

    /**
     * Maps each class to the property names to mark as transient; filled by the static block and
     * any later setTransientProperty calls, and read only by setTransientProperties.
     */
    private static final Map<Class<?>, Set<String>> TRANSIENT_PROPERTIES = new HashMap<>();

    private PersistenceHelper() {
    }

    /**
     * Setting a delegate for a class replaces any the encoder already had for it. Many enum types
     * share EnumPersistenceDelegate, while types with dedicated delegates keep their own encoding.
     */
    public static void setPersistenceDelegates(Encoder encoder) {
        encoder.setPersistenceDelegate(ScriptCode.class, ScriptCodePersistenceDelegate.INSTANCE);
        encoder.setPersistenceDelegate(OHLC4DataHolder.class, PlotPersistenceDelegate.instance);
        encoder.setPersistenceDelegate(HLC3DataHolder.class, PlotPersistenceDelegate.instance);
        encoder.setPersistenceDelegate(HL2DataHolder.class, PlotPersistenceDelegate.instance);
        encoder.setPersistenceDelegate(ChartRange.class, ChartRangePersistenceDelegate.instance);
        // Delegates are matched to the object's own class, so each ChartRange subclass is
        // registered separately with the same delegate; a new subclass needs its own line.
        encoder.setPersistenceDelegate(ChartRange.ChartRangeYtd.class, ChartRangePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(ChartRange.ChartRangeWtd.class, ChartRangePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(ChartRange.ChartRangeToday.class, ChartRangePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(ChartAggregationPeriod.class, AgregationPeriodPersistenceDelegate.instance);
        encoder.setPersistenceDelegate(TimeFrameAggregationSettings.class,
                TimeFrameAggregationSettings.PERSISTENCE_DELEGATE);
        encoder.setPersistenceDelegate(CustomColor.class, CustomColorPersistenceDelegate.INSTANCE);
        encoder.setPersistenceDelegate(CoeffFibonacci.class, CoeffFibonacciPersistenceDelegate.instance);
        encoder.setPersistenceDelegate(TextNote.TextNoteDisplayMode.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(AndrewPitchfork.NameStyle.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(NameStyleVertical.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(RegressionChannel.Deviation.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(RegressionLine.Price.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(AndrewPitchfork.CalculationMode.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(CandlePrice.class, CandlePricePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(DividendAdjustment.class,
                DividendAdjustmentPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(ChartType.class, ChartTypePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(SnapUtils.SnapMode.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(PriceLevel.NameStyle.class, NameStylePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(BuiltinExplanationMessage.MessageType.class,
                MessageTypePersistenceDelegate.instance);
        encoder.setPersistenceDelegate(CrossType.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(ChartAggregationType.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(AxisScaleMode.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(OrderShowType.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(AlertShowType.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(DrawingSynchronizationType.class,
                DrawingSynchronizeTypePersistenceDelegate.INSTANCE);
        // A DefaultPersistenceDelegate built with property names writes the object as a
        // constructor call whose arguments are those property values in that order. For example,
        // SubgraphLayoutInfo is rebuilt as new SubgraphLayoutInfo(height, hidden), so it needs a
        // constructor taking exactly those two values.
        encoder.setPersistenceDelegate(SubgraphLayoutInfo.class,
                new DefaultPersistenceDelegate(new String[] {"height", "hidden"}));
        // Likewise SubgraphId is rebuilt from its id property through a one-argument constructor.
        encoder.setPersistenceDelegate(SubgraphId.class,
                new DefaultPersistenceDelegate(new String[] {"id"}));
        encoder.setPersistenceDelegate(FundamentalType.class, EnumPersistenceDelegate.getInstance());
        encoder.setPersistenceDelegate(ChartModeName.class, EnumPersistenceDelegate.getInstance());
    }

    /**
     * Finds or creates the class's name set: a class with no entry gets a new set, and adding a
     * name that is already present changes nothing. For example, the two Plot calls in the static
     * block leave Plot mapped to {multicolored, hidden}. Only the registry changes here;
     * descriptors stay untouched until setTransientProperties runs.
     */
    public static void setTransientProperty(Class<?> clazz, @NonNls String property) {
        Set<String> transientProperties = TRANSIENT_PROPERTIES.get(clazz);
        if (transientProperties == null) {
            transientProperties = new HashSet<String>(1);
        }
        transientProperties.add(property);
        // Needed to store a newly created set; for an existing set it puts the same object back
        // under the same key.
        TRANSIENT_PROPERTIES.put(clazz, transientProperties);
    }

    /**
     * For each registered class, reads its bean properties from the Introspector and sets the
     * "transient" attribute on those whose names were registered; java.beans encoding leaves out
     * properties carrying that attribute. Registered names that match no property are skipped
     * without error, and classes registered after this call are not marked until it runs again.
     */
    public static synchronized void setTransientProperties() {
        try {
            for (Map.Entry<Class<?>, Set<String>> entry : TRANSIENT_PROPERTIES.entrySet()) {
                // Introspector caches BeanInfo per class, so the attribute set on these
                // descriptors is seen when encoders later introspect the same class.
                BeanInfo info = Introspector.getBeanInfo(entry.getKey());
                PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();
                for (PropertyDescriptor pd : propertyDescriptors) {
                    if (entry.getValue().contains(pd.getName())) {
                        pd.setValue("transient", Boolean.TRUE);
                    }
                }
            }
        } catch (IntrospectionException e) {
            // An introspection failure is rethrown as CoderException, which is unchecked because
            // neither this method nor decodeObject declares it.
            throw new CoderException(e);
        }
    }

    static {
        // Runs when the class loads, after TRANSIENT_PROPERTIES above has been assigned; these
        // eight pairs cover six classes.
        setTransientProperty(FibonacciRetracements.class, "style");
        setTransientProperty(FibonacciTimeRatios.class, "style");
        setTransientProperty(PriceLevel.class, "nameStyle");
        setTransientProperty(TimeLevelDrawing.class, "style");
        setTransientProperty(Plot.class, "multicolored");
        setTransientProperty(Plot.class, "hidden");
        // Both ticksAP and period of ChartAggregationPeriod are left out of default bean encoding
        // once setTransientProperties has run.
        setTransientProperty(ChartAggregationPeriod.class, "ticksAP");
        setTransientProperty(ChartAggregationPeriod.class, "period");
    }
}

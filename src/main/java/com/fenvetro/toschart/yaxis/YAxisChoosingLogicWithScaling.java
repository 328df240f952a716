/*
 * Choice logic that gives every indicator the same formatter and one shared converter field. The
 * converter starts as a DummyYAxisConverter and is replaced only when createConverter is called
 * for a SYMBOL indicator, with the base runtime model's scale mode deciding the new type.
 * chooseConverter and mapConverters return whichever converter was last installed.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.base.DummyYAxisConverter;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.DefaultYAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.MutableYAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Always chooses the same formatter and a single shared converter. For symbol indicators the converter is
 * {@link DefaultYAxisConverter} in auto scale mode and {@link ManualYAxisConverter} otherwise.
 */
public class YAxisChoosingLogicWithScaling implements MutableYAxisChoosingLogic {
    private final ChartFormatter formatter;
    private final SubgraphModel<? extends IndicatorModel> subgraphModel;
    private final CurrentTickSize currentTickSize;
    private final int offset;
    private final KeyPair.Key<YAxisSubgraphModel> yModelKey;
    /**
     * Reassigned by createConverter and read by every other method, so their results depend on
     * when createConverter last ran for a symbol.
     */
    private MutableYAxisConverter converter;

    public YAxisChoosingLogicWithScaling(final SubgraphModel<? extends IndicatorModel> subgraphModel,
                                         final CurrentTickSize currentTickSize,
                                         final ChartFormatter formatter,
                                         final int offset,
                                         final KeyPair.Key<YAxisSubgraphModel> yModelKey) {
        this.subgraphModel = subgraphModel;
        this.currentTickSize = currentTickSize;
        this.formatter = formatter;
        this.offset = offset;
        this.yModelKey = yModelKey;

        // Placeholder until a symbol indicator reaches createConverter; it takes the same tick
        // size and offset as the auto converter.
        this.converter = new DummyYAxisConverter(currentTickSize, this.offset);
    }

    @Override
    public ChartFormatter chooseFormatter(final IndicatorModel indicatorModel) {
        return formatter;
    }

    @Override
    public MutableYAxisConverter chooseConverter(final IndicatorModel indicatorModel) {
        return converter;
    }

    @Override
    public MutableYAxisConverter createConverter(final IndicatorModel indicatorModel, final JComponent component) {
        // Other indicator types leave the converter untouched and get the current one back. The
        // scale mode is read only here, so a later mode change takes effect after the next call
        // for a symbol indicator.
        if (indicatorModel.getType() == IndicatorType.SYMBOL) {
            YAxisSubgraphModel yAxisSubgraphModel = subgraphModel.getRuntimeModel().getValue(yModelKey);
            YAxisRuntimeModel baseRuntimeModel = yAxisSubgraphModel.getBaseRuntimeModel();
            if (baseRuntimeModel.getScaleMode() == AxisScaleMode.AUTO) {
                converter = new DefaultYAxisConverter(offset, currentTickSize, component);
            } else {
                converter = new ManualYAxisConverter(component, baseRuntimeModel);
            }
        }
        return converter;
    }

    @Override
    public <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(Iterable<T> indicators) {
        List<Pair<YAxisConverter, Iterable<T>>> result = new ArrayList<>();
        // Every indicator shares one group with the current converter, so the list always holds
        // exactly one entry, even for an empty iterable.
        result.add(new Pair<YAxisConverter, Iterable<T>>(converter, indicators));
        return result;
    }
}

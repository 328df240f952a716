/*
 * Y-axis logic that gives every indicator in a subgraph the same formatter and a single shared
 * converter. The converter starts as a DummyYAxisConverter and is replaced by a
 * DefaultYAxisConverter only when createConverter is asked for the subgraph's first indicator.
 * Every other request returns whichever converter is current, and mapConverters groups all
 * indicators under it.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.DefaultYAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.MutableYAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class SimpleYAxisChoosingLogic implements MutableYAxisChoosingLogic {

    // contracts
    private final ChartFormatter formatter;

    // assistants
    private final SubgraphModel<? extends IndicatorModel> subgraphModel;
    private final CurrentTickSize currentTickSize;
    private final int topOffset;
    private final int bottomOffset;

    // available converter
    private MutableYAxisConverter converter;

    public SimpleYAxisChoosingLogic(
        SubgraphModel<? extends IndicatorModel> subgraphModel,
        CurrentTickSize currentTickSize,
        ChartFormatter formatter,
        int wantedOffset)
    {
        this(subgraphModel, currentTickSize, formatter, wantedOffset, wantedOffset);
    }

    public SimpleYAxisChoosingLogic(
        SubgraphModel<? extends IndicatorModel> subgraphModel,
        CurrentTickSize currentTickSize,
        ChartFormatter formatter,
        int topOffset,
        int bottomOffset)
    {
        this.formatter = formatter;
        this.subgraphModel = subgraphModel;
        this.currentTickSize = currentTickSize;

        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;

        // Placeholder, so chooseConverter and mapConverters have a converter before
        // createConverter is called.
        converter = new DummyYAxisConverter(currentTickSize, topOffset, bottomOffset);
    }

    @Override
    public ChartFormatter chooseFormatter(IndicatorModel indicatorModel) {
        // The indicator is ignored; every indicator gets the formatter passed to the constructor.
        return formatter;
    }

    @Override
    public MutableYAxisConverter chooseConverter(IndicatorModel indicatorModel) {
        return converter;
    }

    @Override
    public MutableYAxisConverter createConverter(
        IndicatorModel indicatorModel,
        JComponent axisContainer)
    {
        ReadOnlyList<? extends IndicatorModel> modelList = subgraphModel.getIndicators();
        // Compares by identity with the first indicator. With indicators [A, B],
        // createConverter(B) returns the dummy, and createConverter(A) builds a new converter;
        // calling it again for A replaces that one too.
        if (indicatorModel == modelList.get(0)) {
            converter = new DefaultYAxisConverter(
                currentTickSize,
                topOffset,
                bottomOffset,
                axisContainer);
        }

        return converter;
    }

    @Override
    public <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(
        Iterable<T> indicators)
    {
        // One pair is enough because a single converter covers all indicators.
        List<Pair<YAxisConverter, Iterable<T>>> result = new ArrayList<>(1);
        result.add(new Pair<>(converter, indicators));
        return result;
    }
}

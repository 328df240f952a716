/*
 * Picks the formatter and the y axis converter for an indicator model. It also groups models by
 * the converter they share.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.util.Pair;

import java.util.List;

public interface YAxisChoosingLogic {
    ChartFormatter chooseFormatter(IndicatorModel model);

    YAxisConverter chooseConverter(IndicatorModel model);

    /**
     * For indicator models returns corresponding y axis converters
     */
    <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(Iterable<T> models);
}

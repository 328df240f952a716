/*
 * Collects the coordinate converters and formatters a painter needs. The X and time converters are
 * stored fixed, while each Y converter or formatter is asked of the YAxisChoosingLogic on every
 * call for the given indicator.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.util.Pair;

import java.util.List;

public final class ConvertersAndFormatters {

    private final XAxisConverter xConverter;
    private final YAxisChoosingLogic logic;
    private final TimeAxisConverter timeAxisConverter;

    /**
     * The parameter order, x converter, then time converter, then logic, differs from the order of
     * the fields.
     */
    public ConvertersAndFormatters(final XAxisConverter xConverter,
                                   final TimeAxisConverter timeAxisConverter,
                                   final YAxisChoosingLogic logic) {
        this.xConverter = xConverter;
        this.logic = logic;

        this.timeAxisConverter = timeAxisConverter;
    }

    public XAxisConverter getXConverter() {
        return xConverter;
    }

    public YAxisConverter getYConverter(IndicatorModel indicator) {
        return logic.chooseConverter(indicator);
    }

    /**
     * Hands back whatever converter and indicator pairs the logic builds, with no further changes.
     */
    public <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(Iterable<T> indicators) {
        return logic.mapConverters(indicators);
    }

    public ChartFormatter getYFormatter(IndicatorModel indicator) {
        return logic.chooseFormatter(indicator);
    }

    public TimeAxisConverter getTimeAxisConverter() {
        return timeAxisConverter;
    }
}

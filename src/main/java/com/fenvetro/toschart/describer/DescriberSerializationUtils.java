/*
 * Converts API model objects into runtime describer rules. A static registry maps each concrete
 * SymbolRule class to a function that builds a SymbolMatcher: three converters are installed when
 * the class loads, and register can add more. convert takes the symbol rule through that registry
 * and builds a TimeFrameMatcher from the model's period and range. It also copies each condition
 * model into a DescriberCondition, then joins the two matchers into a RuleMatcher for the new
 * DescriberRule.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.describer.api.AnySymbolRule;
import com.fenvetro.toschart.describer.api.CollectionSymbolRule;
import com.fenvetro.toschart.describer.api.DescriberConditionModel;
import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.fenvetro.toschart.describer.api.SymbolRule;
import com.fenvetro.toschart.describer.api.SymbolTypeRule;
import com.fenvetro.toschart.describer.api.TimeFrameRule;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * This class contains static utility methods to work with the api models.
 */
public class DescriberSerializationUtils {
    /**
     * Keys are compared by exact class in convertSymbolRule, so a subclass of a registered rule
     * type has no converter unless it is registered itself.
     */
    private static final Map<Class<? extends SymbolRule>, Function<SymbolRule, SymbolMatcher>>
        CONVERTERS = new HashMap<>();

    static {
        CONVERTERS.put(SymbolTypeRule.class,
            (Function<SymbolRule, SymbolMatcher>) rule -> SymbolTypeMatchers.convert((SymbolTypeRule)rule));
        CONVERTERS.put(AnySymbolRule.class,
            (Function<SymbolRule, SymbolMatcher>) ignored -> new AnySymbolMatcher());
        CONVERTERS.put(CollectionSymbolRule.class,
            (Function<SymbolRule, SymbolMatcher>) rule -> new CollectionSymbolMatcher(((CollectionSymbolRule)rule)
                .getSymbols()));
    }

    /**
     * Registers the rule converter function into the converter maps.
     */
    public static void register(
        Class<? extends SymbolRule> clazz,
        Function<SymbolRule, SymbolMatcher> converter)
    {
        // Registration only adds: a class already present, including the three built-ins, is
        // rejected with IllegalArgumentException. A null class or a null converter causes a
        // NullPointerException, and the class is checked before the converter.
        if (CONVERTERS.containsKey(Objects.requireNonNull(clazz))) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " already has converter");
        }
        CONVERTERS.put(clazz, Objects.requireNonNull(converter));
    }

    /**
     * Converts the Describer configuration rule from the model view.
     */
    public static DescriberRule convert(DescriberRuleModel model) {
        SymbolMatcher symbolMatcher = convertSymbolRule(model.getSymbolRule());
        TimeFrameMatcher timeFrameMatcher = convertTimeFrameRule(model.getTimeFrameRule());
        // Conditions keep the model's order, which is the order Describer evaluates them in.
        List<DescriberCondition> conditions =
            model.getConditions().stream()
                .map(DescriberSerializationUtils::convertCondition)
                .collect(Collectors.toList());

        return new DescriberRule(new RuleMatcher(symbolMatcher, timeFrameMatcher), conditions);
    }

    /**
     * Converts the list of models.
     */
    public static List<DescriberRule> convert(List<DescriberRuleModel> models) {
        return models.stream()
            .map(DescriberSerializationUtils::convert)
            .collect(Collectors.toList());
    }

    static SymbolMatcher convertSymbolRule(SymbolRule rule) {
        Class<? extends SymbolRule> clazz = rule.getClass();
        // An unregistered class fails with UnsupportedOperationException, so a single model with
        // an unknown rule type aborts the conversion of the whole list.
        if (!CONVERTERS.containsKey(clazz)) {
            throw new UnsupportedOperationException("Unknown SymbolRule class: " + clazz.getSimpleName());
        }
        return CONVERTERS.get(clazz).apply(rule);
    }

    private static TimeFrameMatcher convertTimeFrameRule(TimeFrameRule rule) {
        CandlePeriod period = rule.getPeriod();
        ChartRange range = rule.getRange();
        return new TimeFrameMatcher(period, range);
    }

    private static DescriberCondition convertCondition(DescriberConditionModel model) {
        // Only the template text is stored here; DescriberCondition parses it on the first
        // getTemplate call, so a malformed template does not fail during conversion.
        return new DescriberCondition(model.getConditionThinkScript(), model.getThinkScript(), model.getTemplate());
    }

    private DescriberSerializationUtils() {

    }
}

/*
 * Lists the placeholder tokens that can appear in script exclamation message templates. Each
 * constant stores its literal token, wrapped in percent signs, and getName returns that token
 * through the Named interface.
 */
package com.fenvetro.toschart.control.exclamations;

import com.fenvetro.toschart.core.Named;

import org.jetbrains.annotations.NonNls;

/**
 * List of templates for script exclamation
 * Every template should start with symbol '%' and ends with symbol '%'
 */
@NonNls
public enum ExclamationTemplateVariable implements Named {

    STUDY_NAME("%STUDY_NAME%"),

    PRICE_TYPE_NAME("%PRICE_TYPE_NAME%"),

    MAX_DEPTH("%MAX_DEPTH%"),

    BARS_NUMBER("%BARS_NUMBER%"),

    UNFITTED_STUDIES_AMOUNT("%UNFITTED_STUDIES_AMOUNT%"),

    MARK_NAME("%MARK_NAME%"),

    OLD_DRAWINGS_AMOUNT("%OLD_DRAWINGS_AMOUNT%"),

    NUMBER_OF_DAYS("%NUMBER_OF_DAYS%"),

    SMART_EXPANSION("%SMART_EXPANSION%"),

    CHART_TYPE("%CHART_TYPE%"),

    CURRENT_RANGE("%CURRENT_RANGE%"),

    CURRENT_RANGE_VALUE("%CURRENT_RANGE_VALUE%"),

    APPLIED_RANGE("%APPLIED_RANGE%"),

    APPLIED_RANGE_VALUE("%APPLIED_RANGE_VALUE%"),

    STUDIES_NAMES("%STUDIES_NAMES%"),

    SYMBOL_NAME("%SYMBOL_NAME%"),

    FROM_DATE("%FROM_DATE%"),

    TO_DATE("%TO_DATE%");

    /**
     * Holds the full token, including both '%' delimiters. For example, STUDY_NAME gives
     * "%STUDY_NAME%" here, while the enum's own name() gives the bare "STUDY_NAME".
     */
    private final String name;

    ExclamationTemplateVariable(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}

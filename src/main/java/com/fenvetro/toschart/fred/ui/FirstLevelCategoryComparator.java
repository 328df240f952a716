/*
 * Orders top-level categories by a fixed ranking of eight known ids; FirstLevelCategoriesPanel
 * uses it as a sort comparator. Each id's rank is its position in the static initializer, and any
 * id outside the map ranks after all of them.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;

import java.util.HashMap;
import java.util.Map;

class FirstLevelCategoryComparator {
    private static final Map<Integer, Integer> ORDERING;
    private static final int MONEY_BANKING_FINANCE= 32991;
    private static final int PRICES = 32455;
    private static final int POPULATION_EMPLOYMENT_LABOR_MARKETS = 10;
    private static final int INTERNATIONAL_DATA = 32263;
    private static final int NATIONAL_ACCOUNTS = 32992;
    private static final int US_REGIONAL_DATA = 3008;
    private static final int ACADEMIC_DATA = 33060;
    private static final int PRODUCTION_BUSINESS_ACTIVITY = 1;

    static {
        Map<Integer, Integer> idOrderMap = new HashMap<>();
        // Ranks come from the order of the puts below, so reordering them reorders the top
        // categories.
        int i = 0;
        idOrderMap.put(MONEY_BANKING_FINANCE, i++);
        idOrderMap.put(PRICES, i++);
        idOrderMap.put(POPULATION_EMPLOYMENT_LABOR_MARKETS, i++);
        idOrderMap.put(INTERNATIONAL_DATA, i++);
        idOrderMap.put(NATIONAL_ACCOUNTS, i++);
        idOrderMap.put(US_REGIONAL_DATA, i++);
        idOrderMap.put(ACADEMIC_DATA, i++);
        idOrderMap.put(PRODUCTION_BUSINESS_ACTIVITY, i++);
        ORDERING = idOrderMap;
    }

    private FirstLevelCategoryComparator() {
        //empty
    }

    public static int compare(FredCategory c1, FredCategory c2) {
        Integer i1 = ORDERING.get(c1.getId());
        Integer i2 = ORDERING.get(c2.getId());
        // Both unknown ids map to Integer.MAX_VALUE and compare as equal. A ranked id against an
        // unknown one gives a negative result, which places the ranked id first.
        return Integer.compare(i1 == null ? Integer.MAX_VALUE : i1, i2 == null ? Integer.MAX_VALUE : i2);
    }
}

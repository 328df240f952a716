/*
 * Pairs a company name with the list of its divisions. The fields are set once, and equality
 * compares the list and the name.
 */
package com.fenvetro.toschart.likefolio.api;

import java.util.List;

/**
 * The divisions with Likefolio data for one company, named by its ticker.
 */
public class StatsContent {
    private final List<DivisionInfo> divisionInfos;
    private final String companyName;

    public StatsContent(List<DivisionInfo> divisionInfos, String companyName) {
        this.divisionInfos = divisionInfos;
        this.companyName = companyName;
    }

    public List<DivisionInfo> getDivisionInfos() {
        return divisionInfos;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatsContent that = (StatsContent) o;
        // List.equals compares element by element in order, so the same divisions in another order
        // make the objects unequal; a null name equals only a null one.
        return divisionInfos.equals(that.divisionInfos)
                && (companyName != null ? companyName.equals(that.companyName) : that.companyName == null);
    }

    @Override
    public int hashCode() {
        return 31 * divisionInfos.hashCode() + (companyName != null ? companyName.hashCode() : 0);
    }
}

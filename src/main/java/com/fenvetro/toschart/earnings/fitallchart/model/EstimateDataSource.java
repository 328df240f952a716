package com.fenvetro.toschart.earnings.fitallchart.model;

import java.util.Objects;

/**
 * Where the values of an estimate series come from: the reported actual values or an estimate
 * provider, shown by its short name. Used as a map key, so equal by type and name.
 */
public final class EstimateDataSource {

    /**
     * Whether a source gives reported or estimated values.
     */
    public enum SourceType {
        ACTUAL,
        ESTIMATE
    }

    private final SourceType sourceType;
    private final String shortName;

    public EstimateDataSource(SourceType sourceType, String shortName) {
        this.sourceType = sourceType;
        this.shortName = shortName;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EstimateDataSource that = (EstimateDataSource) o;
        return sourceType == that.sourceType && Objects.equals(shortName, that.shortName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceType, shortName);
    }

    @Override
    public String toString() {
        return shortName;
    }
}

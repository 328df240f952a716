package com.fenvetro.toschart.patterns.model;

import java.util.Objects;

/**
 * Query of classic patterns: a pattern name and the parameters that a found pattern must match.
 * Equal queries (same name and parameters) are one subscription.
 */
public class ClassicPatternQueryModel
        extends BasePatternQueryModel<ClassicPattern, ClassicPatternParameters, ClassicPatternName> {

    private static final long serialVersionUID = 1L;

    public ClassicPatternQueryModel(final ClassicPatternName patternName, final ClassicPatternParameters parameters) {
        super(patternName, parameters);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClassicPatternQueryModel that = (ClassicPatternQueryModel) o;
        return patternName == that.patternName && parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(patternName, parameters);
    }

    @Override
    public String toString() {
        return "ClassicPatternQueryModel{patternName=" + patternName + ", parameters=" + parameters + "}";
    }
}

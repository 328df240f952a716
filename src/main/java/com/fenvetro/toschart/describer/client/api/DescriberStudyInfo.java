/*
 * Describes one study to add as an id plus positional and named input values, exposed read-only
 * and compared by value.
 */
package com.fenvetro.toschart.describer.client.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DescriberStudyInfo {
    private final String id;
    /**
     * Input values in the order the study declares them.
     */
    private final List<String> simpleInputValues;
    /**
     * All named input values in one map.
     */
    private final Map<String, String> namedInputValues;

    public DescriberStudyInfo(String id, List<String> simpleInputValues, Map<String, String> namedInputValues) {
        this.id = id;
        // These wrappers are views, so later changes to the caller's list or map show through. A
        // null list or map fails here with NullPointerException.
        this.simpleInputValues = Collections.unmodifiableList(simpleInputValues);
        this.namedInputValues = Collections.unmodifiableMap(namedInputValues);
    }

    public String getId() {
        return id;
    }

    public List<String> getSimpleInputValues() {
        return simpleInputValues;
    }

    public Map<String, String> getNamedInputValues() {
        return namedInputValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DescriberStudyInfo that = (DescriberStudyInfo) o;
        // Two infos are equal only when the id, the ordered input list and the named map all
        // match; list order matters, map order does not.
        return id.equals(that.id)
            && simpleInputValues.equals(that.simpleInputValues)
            && namedInputValues.equals(that.namedInputValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, simpleInputValues, namedInputValues);
    }
}

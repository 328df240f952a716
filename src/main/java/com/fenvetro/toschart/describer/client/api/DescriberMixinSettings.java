/*
 * Holds the Describer panel's visibility and its studies mode as an immutable, serializable value.
 * Changes produce new instances through the with-methods, and equality and hash code compare both
 * enum fields.
 */
package com.fenvetro.toschart.describer.client.api;

import java.io.Serializable;
import java.util.Objects;

public final class DescriberMixinSettings implements Serializable {
    /**
     * Fixed version id for serialized settings; renaming or retyping the two fields changes the
     * stored form.
     */
    private static final long serialVersionUID = 1L;

    public enum Visibility {
        HIDE_PANEL,
        SHOW_PANEL,
    }

    public enum StudiesMode {
        HIDE_STUDIES,
        SHOW_STUDIES,
    }

    private final Visibility visibility;
    private final StudiesMode studiesMode;

    /**
     * Defaults to a hidden panel with studies hidden.
     */
    public DescriberMixinSettings() {
        this(
            Visibility.HIDE_PANEL,
            StudiesMode.HIDE_STUDIES
        );
    }

    /**
     * Null values are not rejected here; equals compares enums with ==, so two null fields count
     * as equal.
     */
    public DescriberMixinSettings(Visibility visibility, StudiesMode studiesMode) {
        this.visibility = visibility;
        this.studiesMode = studiesMode;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public StudiesMode getStudiesMode() {
        return studiesMode;
    }

    public DescriberMixinSettings withVisibility(Visibility visibility) {
        return new DescriberMixinSettings(visibility, this.studiesMode);
    }

    /**
     * Returns a copy with the given studies mode and the current visibility; this instance is left
     * unchanged.
     */
    public DescriberMixinSettings withShowStudies(StudiesMode studiesMode) {
        return new DescriberMixinSettings(this.visibility, studiesMode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DescriberMixinSettings that = (DescriberMixinSettings) o;
        return visibility == that.visibility && studiesMode == that.studiesMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(visibility, studiesMode);
    }

    @Override
    public String toString() {
        return "DescriberMixinSettings{" +
            "visibility=" + visibility +
            ", studiesMode=" + studiesMode +
            '}';
    }
}

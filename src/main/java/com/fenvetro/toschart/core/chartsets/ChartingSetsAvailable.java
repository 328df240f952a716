/*
 * Read-only source of available style, public style and study set names, plus user study names as
 * a set; no result is null.
 */
package com.fenvetro.toschart.core.chartsets;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ChartingSetsAvailable {

    public @NotNull
    List<String> getStylesList();

    public @NotNull
    List<String> getPublicStylesList();

    public @NotNull
    List<String> getStudiesSetList();

    public @NotNull
    Set<String> getUserStudies();
}

/*
 * Adds mutation to the corrections model: adding a correction at an index and removing one, both
 * with non-null corrections.
 */
package com.fenvetro.toschart.correction.api;

import com.fenvetro.toschart.model.Correction;

import org.jetbrains.annotations.NotNull;

public interface MutableCorrectionsModel extends CorrectionsModel {
    Correction addCorrection(@NotNull Correction correction, int index);

    void removeCorrection(@NotNull Correction correction);
}

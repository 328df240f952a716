/*
 * Holds a parsed describer template as an immutable, ordered list of pieces. The constructor and
 * getter are package-private, so only code in this package, such as the parser and the engine,
 * creates and reads instances.
 */
package com.fenvetro.toschart.describer.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class DescriberTemplate {
    private final List<DescriberTemplatePiece> pieces;

    DescriberTemplate(@NotNull List<DescriberTemplatePiece> pieces) {
        // Copies the list before wrapping it, so later changes to the caller's list do not leak
        // in; a null list fails here.
        this.pieces = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(pieces)));
    }

    List<DescriberTemplatePiece> getPieces() {
        return pieces;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DescriberTemplate that = (DescriberTemplate) o;
        return pieces.equals(that.pieces);
    }

    @Override
    public int hashCode() {
        return pieces.hashCode();
    }

    @Override
    public String toString() {
        return pieces.stream()
                .map(Object::toString)
                .collect(Collectors.joining("\n    ", "DescriberTemplate{\n    ", "\n}"));
    }

}

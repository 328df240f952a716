/*
 * Contract for the default drawing a user keeps per drawing class: lookup, saving a drawing as the
 * default, factory reset and an emptiness check.
 */
package com.fenvetro.drawings.sync;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.drawings.Drawing;

import java.util.Optional;

public interface DrawingDefaultsStorage extends Closeable {
    Optional<Drawing> getUserDrawingDefaults(Class<? extends Drawing> drawingClass);
    void setAsDrawingDefaults(Drawing drawing);
    void resetToFactoryDefaults(Class<? extends Drawing> drawingClass);
    boolean isDefaultsEmpty();
}

package com.fenvetro.toschart.drawings.service.serialization;

import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;

/**
 * Used to convert drawings and its data to string presentation and vice-versa.
 * Subclasses use different strategies of serialization.
 */
public interface DrawingsSerializer {
    /**
     * Each deserialize method reads the string form produced by its matching serialize method.
     */
    String serializeDrawing(DrawingModel drawing);
    DrawingModel deserializeDrawing(String drawing);
    String serializeDrawingData(DrawingData drawing);
    DrawingData deserializeDrawingData(String drawing);
}

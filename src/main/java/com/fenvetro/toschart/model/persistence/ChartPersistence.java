/*
 * Contract for writing an object to an output stream and reading an object back from an input
 * stream.
 */
package com.fenvetro.toschart.model.persistence;

import java.io.InputStream;
import java.io.OutputStream;

public interface ChartPersistence {
    void encodeObject(Object o, OutputStream outputStream);

    Object decodeObject(InputStream inputStream);
}

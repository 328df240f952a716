/*
 * Looks up a script's description by name and, being Closeable, can be closed.
 */
package com.fenvetro.toschart.thinkscript.description;

import com.fenvetro.toschart.core.Closeable;

public interface ThinkscriptDescriptionStorage extends Closeable {
    ThinkscriptDescription getDescription(String scriptName);
}

/*
 * Callback that receives a study's new name, its code and a modified flag.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;

public interface ScriptListener {
    void studyChanged(String newName, ScriptCode code, boolean modified);
}

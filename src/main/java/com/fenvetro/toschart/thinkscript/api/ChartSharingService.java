/*
 * Adds to the general sharing service one operation that shares a script essence.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.facade.SharingService;
import com.fenvetro.toschart.script.ScriptEssence;

public interface ChartSharingService extends SharingService {

    void shareScript(ScriptEssence script);

}

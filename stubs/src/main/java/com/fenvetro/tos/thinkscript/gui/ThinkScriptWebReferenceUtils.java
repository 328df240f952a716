// Stand-in for the thinkScript engine's links to the web reference of studies.
package com.fenvetro.tos.thinkscript.gui;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the address of the reference page of a study under a reference root.
 */
public final class ThinkScriptWebReferenceUtils {
    private ThinkScriptWebReferenceUtils() {
    }

    /**
     * @return rootUrl + "/" + the study name (URL-encoded) + ".html"; the study name alone when rootUrl is empty
     */
    public static String composeScriptReferencePath(String scriptName, String rootUrl) {
        String page = URLEncoder.encode(scriptName, StandardCharsets.UTF_8).replace("+", "%20") + ".html";
        if (rootUrl == null || rootUrl.isEmpty())
            return page;
        return rootUrl.endsWith("/") ? rootUrl + page : rootUrl + "/" + page;
    }
}

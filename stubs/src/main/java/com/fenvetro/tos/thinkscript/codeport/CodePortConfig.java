// Stand-in for the configuration of the thinkScript engine's code port (renamed studies and inputs).
package com.fenvetro.tos.thinkscript.codeport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How the predefined studies changed between versions: renamed studies, renamed inputs, added inputs. The
 * stand-in's studies have not changed, so all maps are empty.
 */
public final class CodePortConfig {
    private static final CodePortConfig INSTANCE = new CodePortConfig();

    private CodePortConfig() {
    }

    public static CodePortConfig getInstance() {
        return INSTANCE;
    }

    /** Old study name to new study name. */
    public Map<String, String> getRenamedStudies() {
        return Collections.emptyMap();
    }

    /** Study name to (old input name to new input name). */
    public Map<String, Map<String, String>> getRenamedParams() {
        return Collections.emptyMap();
    }

    /** Study name to the inputs added to it. */
    public Map<String, List<AdditionalParamInfo>> getAdditionalParams() {
        return Collections.emptyMap();
    }
}

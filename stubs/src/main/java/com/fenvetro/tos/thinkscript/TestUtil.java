// Stand-in for the test helpers of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.util.Collections;
import java.util.Set;

/**
 * Fixtures for editor tests: a source with one study, <code>TestStudy</code>.
 */
public final class TestUtil {
    /** A source holding the study <code>TestStudy</code>. */
    public static final ScriptSource SCRIPT_SOURCE = new ScriptSource() {
        private static final String NAME = "TestStudy";
        private static final String BODY = "input length = 9;\nplot avg = Average(close, length);\n";

        @Override
        public Set<String> names() {
            return Collections.singleton(NAME);
        }

        @Override
        public ScriptType getType(String name) {
            return NAME.equalsIgnoreCase(name) ? ScriptType.STUDY : null;
        }

        @Override
        public String getRealName(String anyCaseName) {
            return NAME.equalsIgnoreCase(anyCaseName) ? NAME : null;
        }

        @Override
        public String getBody(String anyCaseName) {
            return NAME.equalsIgnoreCase(anyCaseName) ? BODY : null;
        }
    };

    private TestUtil() {
    }
}

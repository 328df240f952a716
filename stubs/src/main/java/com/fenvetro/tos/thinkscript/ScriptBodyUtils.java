// Stand-in for the helpers of script texts of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.gui.HintInput;
import com.fenvetro.tos.thinkscript.gui.StudyHint;

import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the hints of a script: <code>#hint: text</code> for the script and <code>#hint name: text</code> for an input.
 */
public final class ScriptBodyUtils {
    private static final Pattern HINT = Pattern.compile("(?m)^\\s*#\\s*hint\\s*(\\w*)\\s*:\\s*(.*)$");

    private ScriptBodyUtils() {
    }

    public static boolean containsHint(String body) {
        return body != null && HINT.matcher(body).find();
    }

    /** The hints of the script, or null when it has none. */
    @Nullable
    public static StudyHint findHint(String body) {
        if (!containsHint(body))
            return null;
        Matcher m = HINT.matcher(body);
        StudyHint hint = null;
        while (m.find()) {
            if (m.group(1).isEmpty() && hint == null)
                hint = new StudyHint(m.group(2).trim());
        }
        if (hint == null)
            hint = new StudyHint("");
        m.reset();
        while (m.find()) {
            if (!m.group(1).isEmpty())
                hint.addInput(new HintInput(m.group(1), m.group(2).trim(), null));
        }
        return hint;
    }
}

// Stand-in for the script helpers of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import org.jetbrains.annotations.Nullable;

import java.util.regex.Pattern;

/**
 * Helpers for scripts and their data.
 */
public final class ThinkScriptUtils {
    /** The header comment line that predefined scripts begin with (a regular expression). */
    public static final String THINKORSWIM_HEADER = "\\A#\\s*Copyright[^\\n]*\\r?\\n";
    /** The editor's annotation of a new script (<code># @new</code>), with its line. */
    public static final Pattern NEW_SCRIPT_ANNOTATION_PATTERN = Pattern.compile("#\\s*@new[^\\n]*\\r?\\n?");
    /** The annotation of a script's web reference (<code># @reference ...</code>), with its line. */
    public static final Pattern WEB_REFERENCE_ANNOTATION_PATTERN = Pattern.compile("#\\s*@reference[^\\n]*\\r?\\n?");

    private ThinkScriptUtils() {
    }

    /** Whether the name is of a price (<code>close</code>, <code>hl2</code>, ...), written without brackets. */
    public static boolean isFundamentalOrExtraPlot(String name) {
        FundamentalType type = FundamentalType.getFundamentalTypeOrNull(name);
        return type != null && !FundamentalType.isEntityPlot(type);
    }

    /** A boolean as a script writes it. */
    public static String bool2string(Boolean value) {
        return Boolean.TRUE.equals(value) ? "yes" : "no";
    }

    /** The predefined study (not strategy) of that name (any case) with its real name and body, or null. */
    @Nullable
    public static ScriptDefinition getPreDefinedStudyByName(String name) {
        String realName = PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getRealName(name);
        String body = realName == null ? null : ScriptUtils.findBodyByName(realName, ScriptUtils.class);
        return body == null ? null : new ScriptDefinition(realName, body);
    }

    /** The body of the predefined study of that name (any case), or null. */
    @Nullable
    public static String getPreDefinedStudyScriptBody(String name) {
        return PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getBody(name);
    }

    /** The events from <code>from</code> (inclusive) to <code>to</code> (exclusive), copied. */
    public static ListActionRecord subList(ListActionRecord list, int from, int to) {
        ArrayListActionRecord result = new ArrayListActionRecord(Math.max(0, to - from));
        for (int i = Math.max(0, from); i < Math.min(to, list.size()); i++)
            result.add(list.get(i));
        return result;
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The calendar time that a number of bars of an aggregation period (its length in milliseconds) cover: bars come
     * only on the five trading days of a week, and intraday bars only in the 6.5 trading hours of a day.
     */
    public static long calcTimeByBarsCount(long aggregationPeriod, int barsCount) {
        long span = aggregationPeriod * Math.max(barsCount, 0);
        if (aggregationPeriod < DAY)
            span = span * 48 / 13;
        return span * 7 / 5;
    }
}

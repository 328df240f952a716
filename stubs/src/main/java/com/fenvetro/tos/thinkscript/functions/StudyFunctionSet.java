// Stand-in for the function groups of the thinkScript engine's help.
package com.fenvetro.tos.thinkscript.functions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The names of the groups of functions, in the order the help shows them.
 */
public final class StudyFunctionSet {
    public static final List<String> FUNCTION_GROUPS = Collections.unmodifiableList(Arrays.asList(
        "Fundamentals", "Math & Trig", "Statistical", "Tech Analysis", "Look & Feel", "Date & Time", "Others"));

    private StudyFunctionSet() {
    }
}

// Stand-in for a parsed alert or order condition of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A condition that names a study: <code>[reference] Study(a, b, name = c)[.plot]</code>.
 */
public class AlertExpression {
    /** The study's name. */
    public String study;
    /** The plot after the dot, or null. */
    public String plot;
    /** The parameters without names, in order. */
    public final List<String> unnamedParameters = new ArrayList<>();
    /** The named parameters, in order. */
    public final Map<String, String> parameters = new LinkedHashMap<>();
    /** Whether the call is written with <code>reference</code>. */
    public boolean withReferencing;
}

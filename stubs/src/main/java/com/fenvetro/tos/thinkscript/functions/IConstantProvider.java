// Stand-in for the constants of a language of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;

import java.util.Map;

/**
 * The named constants (<code>Color.RED</code>, <code>AverageType.SIMPLE</code>, ...) that scripts may use.
 */
public interface IConstantProvider {
    /** The constants of a family (e.g. <code>Color</code>) by their names in it. */
    Map<String, ConstantRecord> getConstantsByFamily(String family);
}

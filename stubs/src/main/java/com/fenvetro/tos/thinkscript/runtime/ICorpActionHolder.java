// Stand-in for the thinkScript engine's holder of corporate actions of one kind.
package com.fenvetro.tos.thinkscript.runtime;

import java.util.NavigableSet;

/**
 * Corporate actions of one kind, ordered by time.
 */
public interface ICorpActionHolder {
    NavigableSet<CorporateActionAdapter> getCorpActionRecords();
}

/*
 * Subscribable source of warnings grouped by category string, with each category mapped to a list
 * of HTML pieces.
 */
package com.fenvetro.toschart.core.model.warnings;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.util.Pair;

import java.util.List;
import java.util.Map;

public interface ChartWarnings extends Subscribable<Pair<String, List<HtmlPiece>>> {
	Map<String, List<HtmlPiece>> getAllWarnings();
}

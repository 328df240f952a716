/*
 * Decides whether a record and symbol pair is accepted.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.DataRecord;

public interface RecordFilter {

	boolean accept(final DataRecord dr, final String symbol);

}

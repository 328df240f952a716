/*
 * Accepts only the record instance held in Constants.DAY_RECORD, compared by reference; the symbol
 * is ignored.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.toschart.common.Constants;

public class DayRecordFilter implements RecordFilter {

	@Override
	public boolean accept(DataRecord dr, String symbol) {
		return Constants.DAY_RECORD == dr;
	}

}

/*
 * Accepts one given record, matched by equals, and only symbols of at most 60 characters; a
 * 61-character symbol of that record is rejected.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.qd.DataRecord;

public class SingleRecordFilter implements RecordFilter {

	private final DataRecord record;

	public SingleRecordFilter(final DataRecord record) {
		this.record = record;
	}

	@Override
	public boolean accept(final DataRecord dr, final String symbol) {
		if (!record.equals(dr)) {
			return false;
		}
		return symbol.length() <= 60;
	}

	public DataRecord getRecord() {
		return record;
	}
}

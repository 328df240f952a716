/*
 * Keeps one shared table of named script constants, such as sound, curve styles, colours and chart
 * types. The enum's only instance fills its ConstantRecordHolder once, in the constructor. It then
 * hands lookups, family queries and extra registrations to that holder.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.ConstantRecordHolder;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Collections;
import java.util.Map;

public enum ConstantProvider implements IConstantProvider {
	INSTANCE;

	private final ConstantRecordHolder holder;

	/**
	 * Adds constants from the given enum values to the same holder that lookups read. It
	 * synchronizes on the instance, like getConstant.
	 */
	public synchronized void registerConstants(ThinkScriptEnum[] values) {
		BaseFunctions.registerConstants(values, holder);
	}

	private ConstantProvider() {
		holder = new ConstantRecordHolder();
		synchronized (this) {
			// NoSound is registered first, before the BaseFunctions groups are added.
			holder.registerConstant(ConstantRecord.create("NoSound", "Sound.NoSound"));
		}

		BaseFunctions.declareCurveStyles(holder);
		BaseFunctions.declareColors(holder);
		BaseFunctions.commonConstants(holder);
		BaseFunctions.addChartTypeConstant(holder);
	}

	public synchronized ConstantRecord getConstant(ErrorHolder context, String text, Token token) {
		return holder.processConstant(text, context, token);
	}

	/**
	 * Unlike the other accessors, this one is not synchronized.
	 */
	public Map<String, ConstantRecord> getConstantsByFamily(String text) {
		return holder.getConstantsByFamily(text);
	}

	public synchronized Map<String, ConstantRecord> getConstantMap() {
		// Returns a read-only view of the holder's map, not a copy. Constants registered later
		// show up through it.
		return Collections.unmodifiableMap(holder.map);
	}

}

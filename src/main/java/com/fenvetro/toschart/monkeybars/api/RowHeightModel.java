/*
 * Immutable row-height setting for monkey bars: a height value, a mode, and a flag telling whether
 * the height is the default one. The converter sends the height and the mode name to the study,
 * but switches to AUTOMATIC when the height is default and the aggregation is not intraday.
 * Equality covers all three fields, and the converter uses it to decide whether studies must
 * reinitialise their data.
 */
package com.fenvetro.toschart.monkeybars.api;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Objects;

public class RowHeightModel {
	private final double rowHeight;
	private final RowHeightMode rowHeightMode;
	private final boolean defaultRowHeight;

	public enum RowHeightMode {
		/**
		 * Each mode carries a display label from LocalizerHook, looked up once when the enum is
		 * initialised.
		 */
		AUTOMATIC(LocalizerHook.getString_u("toschart.monkeybars.api.RowHeightModel.RowHeightMode.Automatic",
			"Automatic")),
		TICKSIZE(LocalizerHook.getString_u("toschart.monkeybars.api.RowHeightModel.RowHeightMode.Ticksize",
			"Ticksize")),
		CUSTOM(LocalizerHook.getString_u("toschart.monkeybars.api.RowHeightModel.RowHeightMode.Custom",
			"Custom"));

		private final String guiName;

		RowHeightMode(String guiName) {
			this.guiName = guiName;
		}

		public String getGuiName() {
			return guiName;
		}
	}

	/**
	 * Upper-cases the text first, so "custom" gives CUSTOM; a name matching no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static RowHeightMode resolveRowHeightMode(String value) {
		return RowHeightMode.valueOf(value.toUpperCase());
	}

	public RowHeightModel(double rowHeight, RowHeightMode rowHeightMode, boolean defaultRowHeight) {
		Objects.requireNonNull(rowHeightMode);
		this.rowHeight = rowHeight;
		this.rowHeightMode = rowHeightMode;
		this.defaultRowHeight = defaultRowHeight;
	}

	/**
	 * Without an explicit flag the height counts as the default.
	 */
	public RowHeightModel(double rowHeight, RowHeightMode rowHeightMode) {
		this(rowHeight, rowHeightMode, true);
	}

	public double getRowHeight() {
		return rowHeight;
	}

	public RowHeightMode getRowHeightMode() {
		return rowHeightMode;
	}

	public boolean isDefaultRowHeight() {
		return defaultRowHeight;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RowHeightModel that = (RowHeightModel) o;

		if (rowHeightMode != that.rowHeightMode) {
			return false;
		}
		if (defaultRowHeight != that.defaultRowHeight) {
			return false;
		}
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
		// matches the bit-based hash below.
		return Double.compare(that.rowHeight, rowHeight) == 0;
	}

	@Override
	public int hashCode() {
		long temp;
		temp = Double.doubleToLongBits(rowHeight);
		int result = (int) (temp ^ (temp >>> 32));
		result = 31 * result + rowHeightMode.hashCode();
		result = 31 * result + (defaultRowHeight ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "RowHeightModel{" +
			"rowHeight=" + rowHeight +
			", rowHeightMode='" + rowHeightMode + '\'' +
			", defaultRowHeight=" + defaultRowHeight +
			'}';
	}
}

/*
 * Extends the double-based record storage with structural edits. It can remove one record, or copy
 * a source storage's time row or one price row into this storage while leaving a one-slot gap at a
 * given index.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.DoubleArrayHolder;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.toschart.central.CorrectableDataStorage;

/**
 * Double-based data records storage correctable by corrections.
 */
public class CorrectableDoubleDataStorage extends DoubleDataStorage implements CorrectableDataStorage {

	public static final DataStorageFactory FACTORY = new DataStorageFactory() {
		@Override
		public DataStorage create(int length) {
			return new CorrectableDoubleDataStorage(length);
		}

		public IFundamentalDataHolder createArrayHolder() {
			return new DoubleArrayHolder();
		}
	};

	public CorrectableDoubleDataStorage(int length) {
		super(length);
	}

	@Override
	public DoubleDataStorage removeIndex(int index) {
		// Builds a storage one record shorter and copies everything except the record at index.
		// With size 5 and index 2, entries 0–1 are copied, then 3–4 move to 2–3; for the last
		// index the second copy is skipped.
		DoubleDataStorage newData = (DoubleDataStorage) Data.getFactory().create(size() - 1);
		long[] new_time = newData.time;
		System.arraycopy(time, 0, new_time, 0, index);
		if (index < new_time.length)
			System.arraycopy(time, index + 1, new_time, index, new_time.length - index);
		for (int i = 0; i < DIMENSION; i++) {
			double[] newPrice = newData.data[i];
			System.arraycopy(data[i], 0, newPrice, 0, index);
			if (index < newPrice.length)
				System.arraycopy(data[i], index + 1, newPrice, index, newPrice.length - index);
			newData.data[i] = newPrice;
		}
		return newData;
	}

	@Override
	public void insertTime(int index, DataStorage source, long value) {
		DoubleDataStorage src = (DoubleDataStorage)source;
		long[] from = src.time;
		// Copies the source times with a gap at index, then fills the gap with the new time.
		arrayCopyWithInsert(index, from, from.length, time);
		time[index] = value;
	}

	@Override
	public void copyDataAndInsert(DataStorage source, int index, int ordinal) {
		DoubleDataStorage storage = (DoubleDataStorage)source;
		double[] newPrice = data[ordinal];
		double[] from = storage.data[ordinal];
		// Only the row for ordinal is copied, and the gap at index is left for the caller to fill.
		arrayCopyWithInsert(index, from, from.length, newPrice);
		data[ordinal] = newPrice;
	}

	/**
	 * Copies src into dest with one empty slot at insertIndex, so [a,b,c] with index 1 gives
	 * [a,_,b,c]. Unless the gap is at the end, dest needs srcLength + 1 slots.
	 */
	private static void arrayCopyWithInsert(int insertIndex, Object src, int srcLength, Object dest) {
		if (insertIndex == 0) {
			System.arraycopy(src, 0, dest, 1, srcLength);
		} else if (insertIndex == srcLength) {
			System.arraycopy(src, 0, dest, 0, srcLength);
		} else {
			System.arraycopy(src, 0, dest, 0, insertIndex);
			System.arraycopy(src, insertIndex, dest, insertIndex + 1, srcLength - insertIndex);
		}
	}
}

package com.fenvetro.toschart.central;

import com.fenvetro.toschart.model.Correction;

/**
 * Interface for objects that correct values received from data center during runtime
 */
public interface Correctable {

	/**
	 * Applies a correction at the given data index. cancelCorrection takes a correction back.
	 */
	public void applyCorrection(Correction corr, int dataIndex);

	public String takeName();

	public void cancelCorrection(Correction corr);

}

package com.fenvetro.toschart.regular.model.hloc;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.item.DoubleKey;

/**
 * Abstraction that knows about
 * {@link DoubleKey Keys} that should be used as
 * handlers for creating anchor segment.
 */
public interface AnchorKeyProvider {

	DoubleKey getTopAnchorKey();

	DoubleKey getBottomAnchorKey();

	DoubleKey getCloseAnchorKey();

	DoubleKey getOpenAnchorKey();

	/**
	 * The returned Closeable is the handle for detaching the listener. The stub provider returns
	 * one that does nothing.
	 */
	Closeable addListener(ModelListener<String> modelListener);

	void fireChartChangedEvent();
}

package com.fenvetro.toschart.core;

/**
 * Registration contract for listeners of a model's events of type E.
 */
public interface Subscribable<E> {
	/**
	 * Add listener for Model's events (like "repaint" etc.).
	 * @param modelListener listener
	 */
	void addListener(ModelListener<E> modelListener);

	/**
	 * Remove listener from the Model's listeners.
	 * @param modelListener listener
	 */
	void removeListener(ModelListener<E> modelListener);
}

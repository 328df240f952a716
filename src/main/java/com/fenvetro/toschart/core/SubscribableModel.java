package com.fenvetro.toschart.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base for all models capable of listening model changes.
 */
public abstract class SubscribableModel<E> implements Subscribable<E> {
	////////////////////////////////////////////
	// Listeners
	////////////////////////////////////////////

	private final transient List<ModelListener<E>> modelListeners = new CopyOnWriteArrayList<>();

	/**
	 * This method registers the listener but do not start listening at it.
	 * Real listening started at the moment when {@link #fireEvent(Object)} method invoked.
	 */
	@Override
	public void addListener(ModelListener<E> modelListener) {
		assert modelListener != null;
		// Duplicate registrations are ignored, so a listener receives each event once.
		((CopyOnWriteArrayList<ModelListener<E>>) modelListeners).addIfAbsent(modelListener);
	}

	@Override
	public void removeListener(ModelListener<E> modelListener) {
		assert modelListener != null;
		modelListeners.remove(modelListener);
	}

	/**
	 * Pass the event to all registered listeners.
	 */
	protected void fireEvent(E event) {
		// The copy-on-write list iterates a snapshot. Listeners may add or remove listeners during
		// dispatch without an exception, and such changes apply from the next event.
		for (ModelListener<E> modelListener : modelListeners) {
			modelListener.onModelChange(event);
		}
	}
}

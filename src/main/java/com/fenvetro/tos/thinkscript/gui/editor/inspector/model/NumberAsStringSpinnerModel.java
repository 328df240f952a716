/*
 * Base for spinner models that keep the user's text and also try to read it as a number. Each new
 * value is stored as text and parsed at once by the subclass; while parsing succeeds the spinner
 * shows the formatted number and steps it, otherwise it shows and returns the raw text unchanged.
 * Listeners hear of a change only when the text really differs.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.model;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public abstract class NumberAsStringSpinnerModel<N extends Number> implements SpinnerModel {

	/**
	 * A copy-on-write list lets a listener add or remove listeners while an event is being
	 * delivered.
	 */
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final NumberFormat format;

	private String stringValue;
	private N numberValue;

	protected NumberAsStringSpinnerModel(NumberFormat format, String stringValue) {
		this.format = format;
		this.stringValue = stringValue;
		// The parse result is cached and stays null while the text is not a valid number.
		this.numberValue = tryParse(stringValue);
	}

	@Override
	public void setValue(Object value) {
		// Values are compared by their string form, so setting "5" when "5" is held fires no
		// event.
		if (stringValue.equals(value.toString())) {
			return;
		}
		stringValue = value.toString();
		numberValue = tryParse(stringValue);
		fireStateChanged();
	}

	@Override
	public Object getValue() {
		if (numberValue != null) {
			// A parsed number is shown through the format, so for the integer subclass "007" is
			// shown as "7".
			return format.format(numberValue);
		}
		return stringValue;
	}

	@Nullable
	public N getNumberValue() {
		return numberValue;
	}

	@Override
	public Object getNextValue() {
		if (numberValue != null) {
			return increment(numberValue);
		}
		// Unparsable text is returned as the next and previous value, so the spinner arrows leave
		// it unchanged.
		return stringValue;
	}

	@Override
	public Object getPreviousValue() {
		if (numberValue != null) {
			return decrement(numberValue);
		}
		return stringValue;
	}

	protected abstract N tryParse(String stringValue);

	protected abstract N increment(N numberValue);

	protected abstract N decrement(N numberValue);

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	private void fireStateChanged() {
		ChangeEvent changeEvent = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(changeEvent);
		}
	}
}

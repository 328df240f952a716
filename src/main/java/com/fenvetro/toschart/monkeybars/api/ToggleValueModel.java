/*
 * Immutable pairing of an on/off flag with a value, used for optional settings. getOr returns the
 * value only while enabled and the caller's default otherwise; for example, a disabled colour read
 * with getOr(null) yields null. Equality and hash cover both parts.
 */
package com.fenvetro.toschart.monkeybars.api;

import java.util.Objects;

public class ToggleValueModel <T> {
	private final boolean enabled;
	private final T value;

	public ToggleValueModel(boolean enabled, T value) {
		// The value is required even when disabled, so a switched-off toggle still holds it.
		Objects.requireNonNull(value);
		this.enabled = enabled;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ToggleValueModel<T> that = (ToggleValueModel<T>) o;

		if (enabled != that.enabled) {
			return false;
		}
		return value.equals(that.value);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public T getValue() {
		return value;
	}

	public T getOr(T defaultValue) {
		if (enabled) {
			return value;
		}
		return defaultValue;
	}

	@Override
	public int hashCode() {
		int result = (enabled ? 1 : 0);
		result = 31 * result + value.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "ToggleValue{" +
			"enabled=" + enabled +
			", value=" + value +
			'}';
	}
}

package com.fenvetro.toschart.regular.model.hloc;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

/**
 * Regular implementation for {@link com.fenvetro.toschart.regular.model.hloc.HlocModel}
 *
 * @param <C> type of color.
 */
public class RegularHlocModel<C> extends HlocModel {

	private final HlocSettings palette;
	private final ChartHlocStyle type;
	private final ItemObjectKey<C> colorKey;

	public RegularHlocModel(ChartHlocStyle type, HlocSettings palette,
							DoubleKey openKey, DoubleKey highKey, DoubleKey lowKey, DoubleKey closeKey,
							Class<C> clazz) {
		super(openKey, highKey, lowKey, closeKey);
		this.type = type;
		this.palette = palette;
		// The color key is created from clazz, so each model has its own key, and so does each
		// copy.
		colorKey = new ItemObjectKey<>(clazz);
	}

	/**
	 * {@link HlocSettings}
	 *
	 * @param <T> subtype of {@link HlocSettings},
	 *            depends on {@link #type};
	 */
	@SuppressWarnings("unchecked")
	public <T extends HlocSettings> T getPalette() {
		// Unchecked cast. The caller must ask for the settings subtype that matches type, or a
		// ClassCastException is thrown where the result is assigned.
		return (T) palette;
	}

	/**
	 * Specified by {@link RegularHlocModel#type}.
	 */
	public ChartHlocStyle getType() {
		return type;
	}

	/**
	 * Key for object that stores color.
	 */
	public ItemObjectKey<C> getColorKey() {
		return colorKey;
	}

	/**
	 * Create copy of current model. All keys be copied.
	 */
	public RegularHlocModel<C> copy() {
		// The price keys are copied, but the palette instance is shared with the original.
		return new RegularHlocModel<>(
				getType(),
				getPalette(),
				new DoubleKey(getOpenKey()),
				new DoubleKey(getHighKey()),
				new DoubleKey(getLowKey()),
				new DoubleKey(getCloseKey()),
				getColorKey().getClazz()
		);
	}
}

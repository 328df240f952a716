package com.fenvetro.toschart.regular.laf;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.laf.BackgroundLafOwner;

/**
 * Aggregates the {@link PaletteLafOwner}, {@link BackgroundLafOwner} and {@link CrosshairLafOwner}.
 */
public interface RegularLafOwner extends PaletteLafOwner, BackgroundLafOwner, CrosshairLafOwner {
}

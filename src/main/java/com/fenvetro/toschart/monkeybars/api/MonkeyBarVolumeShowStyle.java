/*
 * Chooses whether no profile, every profile, or only the last profile shows volume.
 */
package com.fenvetro.toschart.monkeybars.api;

public enum MonkeyBarVolumeShowStyle {
	NONE,
	ALL,
	LAST
}

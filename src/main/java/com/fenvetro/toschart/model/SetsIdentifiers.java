/*
 * Holds the names of the chosen style set and study set, and either may be null until it is set;
 * the drawing-set lookup always returns a new empty map.
 */
package com.fenvetro.toschart.model;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SetsIdentifiers {
	private String styleSetName;
	private String studySetName;

	@Nullable
	public String getStudySetName() {
		return studySetName;
	}

	public void setStudySetName(String studySetName) {
		this.studySetName = studySetName;
	}

	@Nullable
	public String getStyleSetName() {
		return styleSetName;
	}

	public void setStyleSetName(String styleSetName) {
		this.styleSetName = styleSetName;
	}

	@Deprecated
	public Map<String, String> getDrawingSetNames() {
		return new HashMap<String, String>();
	}
}

/*
 * Callback that receives a list of study values when they change.
 */
package com.fenvetro.toschart.studyobserver.api;

import java.util.List;

public interface StudiesValuesListener {
	void onValuesChanged(List<StudyInfo> newValues);
}

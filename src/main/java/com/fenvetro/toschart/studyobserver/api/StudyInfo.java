package com.fenvetro.toschart.studyobserver.api;

import java.util.List;

/**
 * A study on the price subgraph with the last values of its shown plots.
 */
public class StudyInfo {
	private final String name;
	private final List<PlotInfo> plots;

	public StudyInfo(String name, List<PlotInfo> plots) {
		this.name = name;
		this.plots = plots;
	}

	public String getName() {
		return name;
	}

	public List<PlotInfo> getPlots() {
		return plots;
	}

	/**
	 * Equal when name and plots are equal, so listeners are told only of real changes.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		StudyInfo studyInfo = (StudyInfo) o;
		return (name != null ? name.equals(studyInfo.name) : studyInfo.name == null) && plots.equals(studyInfo.plots);
	}

	@Override
	public int hashCode() {
		return 31 * (name != null ? name.hashCode() : 0) + plots.hashCode();
	}
}

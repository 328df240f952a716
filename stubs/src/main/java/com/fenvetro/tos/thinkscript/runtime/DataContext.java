// Stand-in for the thinkScript engine's context of the chart data requested.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

/**
 * What a chart asks for: the begin date and range of its bars and whether corrections apply.
 */
public interface DataContext {
    long getBeginDate();

    ChartRange getDateRange();

    boolean shouldApplyCorrections();

    VersionFamily getPrimaryMiDataGroupVersion();
}

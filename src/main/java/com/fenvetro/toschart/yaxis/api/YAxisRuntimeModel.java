/*
 * Read-only view of y-axis runtime state: a multiplier, a nullable foreground colour, and a
 * non-null scale mode and manual range.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.axis.api.AxisRuntimeModel;
import com.fenvetro.toschart.core.model.RuntimeSubgraphBasedModel;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.yaxis.MinMax;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface YAxisRuntimeModel extends RuntimeSubgraphBasedModel, AxisRuntimeModel<Value> {

    double getMultiplier();
    
    @Nullable
    Color getForeground();

    @NotNull
    AxisScaleMode getScaleMode();

    @NotNull
    MinMax getManualMinMax();
}

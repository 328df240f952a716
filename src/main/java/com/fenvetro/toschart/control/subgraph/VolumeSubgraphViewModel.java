/*
 * A view model for the volume subgraph that creates its Y axis once, on the first axis update, and
 * uses that same axis as the left axis; every later update returns immediately.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.ChartContext;

public class VolumeSubgraphViewModel
        extends SubgraphViewModel
{
    private boolean initialized;

    public VolumeSubgraphViewModel(int index, ChartContext context, VolumeSubgraphModel storeableModel) {
        super(index, context, storeableModel);
    }

    @Override
    protected void updateYAxises() {
        if (initialized) {
            return;
        }

        initialized = true;

        yModel = getContext().createYModel(false);
        // Both fields point at one instance, so a change made through either one shows up in the
        // other.
        leftYModel = yModel;
    }

    @Override
    public boolean isVolumeSubgraph() {
        return true;
    }
}

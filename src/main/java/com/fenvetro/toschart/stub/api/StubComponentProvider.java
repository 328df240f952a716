package com.fenvetro.toschart.stub.api;

import com.fenvetro.toschart.core.runtime.ChartDataState;

import javax.swing.JComponent;

/**
 * Interface for different interaction with Stub Component
 */
public interface StubComponentProvider {
    /**
     * @return graphic component which to show than there no data loaded
     */
    JComponent getStubComponent();

    /**
     * Callback on data state change.
     */
    void dataStateChanged(ChartDataState newState);
}

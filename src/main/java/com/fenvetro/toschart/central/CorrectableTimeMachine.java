/*
 * A TimeMachine bound to a CorrectableData that forwards correction calls, the symbol name, the
 * error flag and the version to that data object. Keeping the same object both in the superclass
 * and in the typed field lets getData return a CorrectableData without casting.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.toschart.model.Correction;

public class CorrectableTimeMachine extends TimeMachine implements Correctable {
    private static final Logging log = Logging.getLogging(CorrectableTimeMachine.class);

    /**
     * Wrapper field to properly proxy all calls to provide {@link com.fenvetro.toschart.central.CorrectableData} features
     */
    private final CorrectableData _delegate;

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Starts with zero historical bars.
     */
    public CorrectableTimeMachine(CorrectableData data, ChartRange range) {
        this(data, 0x00, range);
    }

    public CorrectableTimeMachine(CorrectableData data, int historicalBarsCount, ChartRange range) {
        super(data, historicalBarsCount, range);
        // The same object given to the superclass, kept with its concrete type.
        _delegate = data;
    }

    @Override
    public CorrectableData getData() {
        return _delegate;
    }

    @Override
    public boolean isHasError() {
        return _delegate.isHasError();
    }

    @Override
    public void applyCorrection(Correction cor, int index) {
        _delegate.applyCorrection(cor, index);
    }

    @Override
    public String takeName() {
        return _delegate.takeName();
    }

    @Override
    public void cancelCorrection(Correction cor) {
        _delegate.cancelCorrection(cor);
    }

    public void setHasError(boolean has_error) {
        _delegate.setHasError(has_error);
    }

    public long getVersion() {
        return _delegate.getVersion();
    }
}

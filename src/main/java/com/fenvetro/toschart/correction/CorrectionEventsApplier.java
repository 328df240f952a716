/*
 * Replays correction events onto the primary time machine, which is fetched from the supplier on
 * every event. ADD events apply the correction at the event's index, and CANCEL events cancel it.
 * If the supplied time machine is not a CorrectableTimeMachine, the event is dropped without
 * effect.
 */
package com.fenvetro.toschart.correction;

import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.central.CorrectableTimeMachine;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.correction.api.CorrectionEvent;
import com.fenvetro.toschart.model.Correction;

import java.util.function.Supplier;

public class CorrectionEventsApplier implements ModelListener<CorrectionEvent> {

    /**
     * The supplier is queried on each event, so a replaced primary time machine is picked up
     * without re-registering this listener.
     */
    private final Supplier<ITimeMachine> primaryTimeMachineSupplier;

    public CorrectionEventsApplier(Supplier<ITimeMachine> primaryTimeMachineSupplier) {
        this.primaryTimeMachineSupplier = primaryTimeMachineSupplier;
    }

    @Override
    public void onModelChange(CorrectionEvent event) {
        Correction correction = event.getCorrection();
        ITimeMachine iTimeMachine = primaryTimeMachineSupplier.get();
        // instanceof is also false for null, so a null supplier result just returns.
        if (!(iTimeMachine instanceof CorrectableTimeMachine)) {
            return;
        }
        CorrectableTimeMachine correctableTimeMachine = (CorrectableTimeMachine) iTimeMachine;
        switch (event.getType()) {
            case ADD:
                // The index is only used for ADD; CANCEL events from DefaultCorrectionsModel carry
                // -1.
                correctableTimeMachine.applyCorrection(correction, event.getIndex());
                break;
            case CANCEL:
                correctableTimeMachine.cancelCorrection(correction);
                break;
            default:
                break;
        }
    }
}

/*
 * Wraps a phase controller and its phase parameters as a guarded runnable. Run hands the task to
 * RunnableGuard.runGuarded, onRun runs the phase through PhaseController.runPhase with the stored
 * pair, and onThrows forwards any throwable to RunnableGuard.handleThrowable.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.GuardedRunnable;
import io.bidmachine.rendering.internal.RunnableGuard;
import io.bidmachine.rendering.model.AdPhaseParams;

public final class PhaseTask implements GuardedRunnable {

    public final PhaseController controller;
    public final AdPhaseParams params;

    public PhaseTask(PhaseController phaseController, AdPhaseParams params) {
        this.controller = phaseController;
        this.params = params;
    }

    @Override
    public void run() {
        RunnableGuard.runGuarded(this);
    }

    @Override
    public final void onRun() {
        PhaseController.runPhase(controller, params);
    }

    @Override
    public void onThrows(Throwable throwable) {
        RunnableGuard.handleThrowable(this, throwable);
    }
}

/*
 * Decides which lifecycle moves and calls the default rules allow. validateMove switches on the
 * target state and accepts only the predecessors listed for it. allowSetListener, allowProcess and
 * allowControl each test only the current state. Together they permit the cycle NONE to CREATED to
 * READY to STARTING to RUNNING to STOPPING and back to READY, with DESTROYED reachable only from
 * CREATED or READY.
 */
package com.lge.aip.engine.base;

/**
 * Default state validator for AI engine.
 *
 */
public class DefaultAIStateValidator implements AIStateValidator {

    @Override
    public boolean validateMove(AIEngineState from, AIEngineState to) {
        switch (to) {
            case CREATED:
                if (from == AIEngineState.NONE) {
                    return true;
                }
                break;
            case READY:
                // READY to READY is accepted, as is the return from STOPPING after a stop.
                if (from == AIEngineState.CREATED || from == AIEngineState.READY || from == AIEngineState.STOPPING) {
                    return true;
                }
                break;
            case STARTING:
                if (from == AIEngineState.READY) {
                    return true;
                }
                break;
            case RUNNING:
                if (from == AIEngineState.STARTING || from == AIEngineState.RUNNING) {
                    return true;
                }
                break;
            case STOPPING:
                if (from == AIEngineState.RUNNING) {
                    return true;
                }
                break;
            case DESTROYED:
                // A running engine must pass through STOPPING and then READY before it can be
                // destroyed.
                if (from == AIEngineState.READY || from == AIEngineState.CREATED) {
                    return true;
                }
                break;
            // Reached only when the target is NONE, and that move is always accepted.
            default:
                return true;
        }
        return false;
    }

    @Override
    public boolean allowSetListener(AIEngineState current) {
        return current == AIEngineState.CREATED || current == AIEngineState.READY;
    }

    @Override
    public boolean allowProcess(AIEngineState current) {
        return current == AIEngineState.RUNNING;
    }

    @Override
    public boolean allowControl(AIEngineState current) {
        // Only NONE and DESTROYED refuse control.
        return current == AIEngineState.CREATED || current == AIEngineState.READY
                || current == AIEngineState.STARTING || current == AIEngineState.RUNNING
                || current == AIEngineState.STOPPING;
    }
}

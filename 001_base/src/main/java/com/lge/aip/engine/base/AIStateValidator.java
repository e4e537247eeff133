package com.lge.aip.engine.base;

/**
 * A Interface for state validator to support customized state transition.
 *
 */
public interface AIStateValidator {

    /**
     * Check valid transition from S1 to S2
     *
     * @param from  Previous state
     * @param to    Changing state
     */
    boolean validateMove(AIEngineState from, AIEngineState to);

    /**
     * Allow to call setListener method.
     *
     * @param current  Current state
     */
    boolean allowSetListener(AIEngineState current);

    /**
     * Allow to call process method.
     *
     * @param current  Current state
     */
    boolean allowProcess(AIEngineState current);

    /**
     * Allow to call control method.
     *
     * @param current  Current state
     */
    boolean allowControl(AIEngineState current);
}

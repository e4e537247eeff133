/*
 * Lists the engine lifecycle states, each with an integer code, and maps codes back to states. Any
 * code outside 0 to 5, including -1, maps to NONE. The query helpers group states: created means
 * anything but NONE, configured also excludes CREATED, and running covers STARTING and RUNNING.
 */
package com.lge.aip.engine.base;

/**
 * A class for defining life cycle state variables of AI Engine.
 */
public enum AIEngineState {
    NONE(-1),
    CREATED(0),
    READY(1),
    STARTING(2),
    RUNNING(3),
    STOPPING(4),
    DESTROYED(5);

    final int code;

    public int getCode() {
        return code;
    }

    AIEngineState(int code) {
        this.code = code;
    }


    /**
     * Example: getState(3) returns RUNNING, while getState(-1) and getState(9) both fall to NONE
     * through the default branch.
     */
    public static AIEngineState getState(int code) {
        AIEngineState retState;
        switch (code) {
            case 0:
                retState = CREATED;
                break;
            case 1:
                retState = READY;
                break;
            case 2:
                retState = STARTING;
                break;
            case 3:
                retState = RUNNING;
                break;
            case 4:
                retState = STOPPING;
                break;
            case 5:
                retState = DESTROYED;
                break;
            default:
                retState = NONE;
                break;
        }
        return retState;
    }

    /**
     * Also true for DESTROYED, since only NONE is excluded.
     */
    public boolean isCreated() {
        return this != NONE;
    }

    public boolean isConfigured() {
        return this != NONE && this != CREATED;
    }

    public boolean isRunning() {
        return this == STARTING || this == RUNNING;
    }
}

/*
 * Drives an engine through a lifecycle state machine that begins at NONE. Each lifecycle call
 * first asks the validator whether the move from the current state is allowed, then runs the
 * subclass callback, and commits the new state only when that callback returns zero. Processing,
 * control and listener calls change no state; they only check the current state through the
 * validator. The validator and callback are built once, in the constructor, by factory methods
 * that subclasses supply.
 */
package com.lge.aip.engine.base;

import static com.lge.aip.engine.base.AIEngineState.CREATED;
import static com.lge.aip.engine.base.AIEngineState.DESTROYED;
import static com.lge.aip.engine.base.AIEngineState.READY;
import static com.lge.aip.engine.base.AIEngineState.RUNNING;
import static com.lge.aip.engine.base.AIEngineState.STARTING;
import static com.lge.aip.engine.base.AIEngineState.STOPPING;

public abstract class ManagedAIEngineAPI extends AIEngineAPI implements StateManageable {
  /**
   * Decides which moves and operations each state permits; it is a DefaultAIStateValidator unless
   * a subclass overrides the factory.
   */
  private final AIStateValidator mValidator;
  private final AIEngineCallback mCallback;

  private AIEngineState mEngineState;

  public ManagedAIEngineAPI() {
    this.mValidator = onCreateAIStateValidator();
    this.mCallback = onCreateAIEngineCallback();
    mEngineState = AIEngineState.NONE;
  }

  protected AIStateValidator onCreateAIStateValidator() {
    return new DefaultAIStateValidator();
  }

  protected abstract AIEngineCallback onCreateAIEngineCallback();

  boolean validateTo(AIEngineState toState) {
    return mValidator.validateMove(mEngineState, toState);
  }

  /**
   * Throws IllegalStateException when the validator rejects the move. Transitional states settle
   * in a second validated hop, so after start succeeds the state reads RUNNING, and after stop it
   * reads READY. If that second hop is rejected, the exception leaves the state at STARTING or
   * STOPPING.
   */
  void moveTo(AIEngineState toState) {
    if (mValidator.validateMove(mEngineState, toState)) {
      mEngineState = toState;

      // Transitional states advance immediately to their settled state.
      if (toState == STARTING) {
        moveTo(RUNNING);
      } else if (toState == STOPPING) {
        moveTo(READY);
      }
    } else {
      throw new IllegalStateException("State: " + toState + " is not allowed.");
    }
  }

  @Override
  public AIEngineState getState() {
    return this.mEngineState;
  }

  /**
   * Sets the state with no validation, unlike moveTo.
   */
  void forceMoveTo(AIEngineState toState) {
    mEngineState = toState;
  }

  boolean allowSetListener() {
    return mValidator.allowSetListener(mEngineState);
  }

  boolean allowProcess() {
    return mValidator.allowProcess(mEngineState);
  }

  boolean allowControl() {
    return mValidator.allowControl(mEngineState);
  }

  @Override
  public int create() {
    // The move is checked before onCreate runs, so the callback never runs from a disallowed
    // state. A nonzero result is returned unchanged and leaves the state as it was.
    if (validateTo(CREATED)) {
      int result = mCallback.onCreate();
      if (result == 0) {
        moveTo(CREATED);
      }

      return result;
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int configure(String setting) {
    if (validateTo(READY)) {
      int result = mCallback.onConfigure(setting);
      if (result == 0) {
        moveTo(READY);
      }

      return result;
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int start() {
    if (validateTo(STARTING)) {
      int result = mCallback.onStart();
      if (result == 0) {
        moveTo(STARTING);
      }

      return result;
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  /**
   * Gated only by the current state; no transition happens, whatever the callback returns.
   */
  @Override
  public int process(IEngineInputData data, IEngineResult result) {
    if (allowProcess()) {
      return mCallback.onProcess(data, result);
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int control(String controlJson, IEngineResult result) {
    if (allowControl()) {
      return mCallback.onControl(controlJson, result);
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int setListener(IEngineListener listener) {
    if (allowSetListener()) {
      return mCallback.onSetListener(listener);
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int stop() {
    if (validateTo(STOPPING)) {
      int result = mCallback.onStop();
      if (result == 0) {
        moveTo(STOPPING);
      }

      return result;
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  @Override
  public int destroy() {
    if (validateTo(DESTROYED)) {
      int result = mCallback.onDestroy();
      if (result == 0) {
        moveTo(DESTROYED);
      }

      return result;
    }

    return AIEngineReturn.LGAI_INVALID_STATE;
  }

  /**
   * Hooks a subclass implements; the lifecycle methods above treat a return of zero as success and
   * any other value as failure.
   */
  protected interface AIEngineCallback {
    int onCreate();

    int onConfigure(String setting);

    int onStart();

    int onStop();

    int onDestroy();

    int onSetListener(IEngineListener listener);

    int onControl(String controlJson, IEngineResult result);

    int onProcess(IEngineInputData data, IEngineResult result);
  }
}

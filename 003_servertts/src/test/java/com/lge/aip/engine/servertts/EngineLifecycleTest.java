/*
 * Walks an STTSEngine through its states and checks which calls each state accepts, with 106 for a
 * call out of order.
 */
package com.lge.aip.engine.servertts;

import static org.junit.Assert.assertEquals;

import com.lge.aip.engine.base.AIEngineState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The life cycle rules of ManagedAIEngineAPI, through a real engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineLifecycleTest {
    /**
     * Holds the three keys that configure needs; no sentence is processed with it here, since
     * process is refused before start.
     */
    static final String CONFIG = "{\"language\":\"ENG\",\"authentication\":\"k\",\"serverUrl\":\"localhost:1\"}";

    /**
     * Before create, every call answers 106. In RUNNING, setListener, configure and destroy answer
     * 106 until stop returns the engine to READY, and after destroy neither create nor start works
     * again. control answers 105 even in RUNNING.
     */
    @Test
    public void callsOutOfOrderAnswer106AndControlAnswers105() {
        STTSEngine engine = new STTSEngine();
        assertEquals(106, engine.configure(CONFIG));
        assertEquals(106, engine.start());
        assertEquals(0, engine.create());
        assertEquals(AIEngineState.CREATED, engine.getState());
        assertEquals(106, engine.create());
        assertEquals(106, engine.process(new STTSInput("hi"), null));
        assertEquals(106, engine.stop());
        assertEquals(0, engine.configure(CONFIG));
        assertEquals(0, engine.start());
        assertEquals(AIEngineState.RUNNING, engine.getState());
        assertEquals(106, engine.setListener(new RecordingListener()));
        assertEquals(106, engine.configure(CONFIG));
        assertEquals(106, engine.destroy());
        assertEquals(105, engine.control("{}", null));
        assertEquals(0, engine.stop());
        assertEquals(AIEngineState.READY, engine.getState());
        assertEquals(0, engine.destroy());
        assertEquals(AIEngineState.DESTROYED, engine.getState());
        assertEquals(106, engine.create());
        assertEquals(106, engine.start());
    }

    @Test
    public void failedCallbackKeepsTheState() {
        STTSEngine engine = new STTSEngine();
        engine.create();
        // The config lacks authentication and serverUrl, so configure answers 111 and the state
        // stays CREATED; start is then still out of order, and a null listener is rejected with
        // 1001.
        assertEquals(111, engine.configure("{\"language\":\"ENG\"}"));
        assertEquals(AIEngineState.CREATED, engine.getState());
        assertEquals(106, engine.start());
        assertEquals(1001, engine.setListener(null));
        engine.destroy();
    }
}

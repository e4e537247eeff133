package com.lge.aip.engine.base;

/**
 * LGE AI Engine API.
 * */
public abstract class AIEngineAPI {
    /**
    * AI Engine create.
    * 
    * @return       : Result code (0 is success, others are errors)
    * */
    public abstract int create();

    /**
    * AI Engine configure.
    * 
    * @param config : A serialized JSON string or a structured JSON string.
    * @return       : Result code (0 is success, others are errors)
    * */
    public abstract int configure(String config);

    /**
     * AI Engine set listener.
     *
     * @param listener  : Engine listener.
     * @return          : Result code (0 is success, others are errors).
     */
    public int setListener(IEngineListener listener) {
        // Engines that take no listener can leave this default, which returns
        // LGAI_NOT_SUPPORTED_API (105). Callers must check the code and not assume the listener
        // was stored.
        return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
    }

    /**
    * AI Engine start.
    * 
    * @return       : Result code (0 is success, others are errors)
    * */
    public abstract int start();

    /**
    * AI Engine process.
    * 
    * @param inputData : input data.
    * @param result    : result.
    * @return          : Result code (0 is success, others are errors).
    * */
    public abstract int process(IEngineInputData inputData, IEngineResult result);

    /**
    * AI Engine control.
    * 
    * @param commands  : control commands.
    * @param resultOut : control result.
    * @return          : Result code (0 is success, others are errors).
    * */
    public abstract int control(String commands, IEngineResult resultOut);

    /**
    * AI Engine stop.
    * 
    * @return       : Result code (0 is success, others are errors).
    * */
    public abstract int stop();

    /**
    * AI Engine destroy.
    * 
    * @return       : Result code (0 is success, others are errors).
    * */
    public abstract int destroy();
}

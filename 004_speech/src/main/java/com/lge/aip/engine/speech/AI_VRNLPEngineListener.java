/*
 * Deprecated empty alias of AI_ASREngineListener that declares no members.
 */
package com.lge.aip.engine.speech;

@Deprecated
public interface AI_VRNLPEngineListener extends AI_ASREngineListener {
}

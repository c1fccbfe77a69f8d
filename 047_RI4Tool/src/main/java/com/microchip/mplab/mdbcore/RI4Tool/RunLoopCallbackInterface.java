/*
 * Callbacks a run loop calls to handle a run command, runtime, streaming and scripting data, to
 * report a command timeout, and to signal that it is paused.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public interface RunLoopCallbackInterface
    {
    void HandleRunLoopCommand(RIRunCommand Request) throws RIExceptions;
    void HandleRuntimeData() throws RIExceptions;
	void HandleStreamingData()  throws RIExceptions;
	void HandleScriptingCallbacks() throws RIExceptions;
    void CommandTimeout(RIRunCommand Request) throws RIExceptions;
    void RunLoopIsPaused();
}

/*
 * Wraps another RunLoopCallbackInterface and forwards each callback to it. Each override puts its
 * call in a lambda and hands it to RunBracketedOp, which calls BeginOperation and EndOperation on
 * the public operation field around it. If operation is left null, calls go straight through.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * Class to forward calls from toolinterface to the actual callbacks
 */
public class LockingRunLoopCallbackProxy implements RunLoopCallbackInterface {

    private RunLoopCallbackInterface iface;

	public OperationBracket operation = null;

	public LockingRunLoopCallbackProxy(RunLoopCallbackInterface rci) {
		iface = rci;
	}

	interface BracketedOp {
		void call() throws RIExceptions;

	}

	/**
	 * If BeginOperation throws, the try is never entered, so the callback is skipped and
	 * EndOperation is not called. Once the operation has begun, the finally ends it even when the
	 * callback throws.
	 */
	private void RunBracketedOp(BracketedOp op) throws RIExceptions {

		if(operation != null) {
			operation.BeginOperation();
		}
		try {
			op.call();
		} finally {
			if (operation != null)
				operation.EndOperation();
		}
	}

	@Override
	public void HandleRunLoopCommand(RIRunCommand Command)  throws RIExceptions {
		RunBracketedOp( () -> iface.HandleRunLoopCommand(Command));
	}

	@Override
	public void HandleRuntimeData() throws RIExceptions{
		RunBracketedOp( () -> iface.HandleRuntimeData());
	}

	@Override
	public void HandleStreamingData() throws RIExceptions{
		RunBracketedOp( () -> iface.HandleStreamingData());
	}

	@Override
	public void HandleScriptingCallbacks()  throws RIExceptions{
		RunBracketedOp( () -> iface.HandleScriptingCallbacks());
	}

	@Override
	public void CommandTimeout(RIRunCommand Command) throws RIExceptions{
		RunBracketedOp( () -> iface.CommandTimeout(Command));
	}

	/**
	 * RunLoopIsPaused declares no checked exception, so an RIExceptions is rethrown as a
	 * RuntimeException with a fixed message.
	 */
	@Override
	public void RunLoopIsPaused() {
		try {
			RunBracketedOp( () -> iface.RunLoopIsPaused());
		} catch (RIExceptions x) {
			throw new RuntimeException("Error in RunLoopIsPaused");
		}
	}

}

package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * brackets an operation with begin/end calls
 */
public interface OperationBracket {
	/**
	 * May throw and abort the operation; EndOperation cannot throw and is called only after a
	 * successful begin.
	 */
	void BeginOperation() throws RIExceptions;
	void EndOperation();
}

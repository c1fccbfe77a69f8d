/*
 * Declares one setter by which a caller picks whether the buffer is cleared on run.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

public interface PowerMonitorTool {

	public void setClearBufferOnRun(boolean doClear) ;
	
}

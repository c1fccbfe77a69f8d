/*
 * Supplies the memory transfers for remapped regions as an array.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;

public interface RemapMediator {
	
	public MemoryTransfer[] GetRemaps();
}

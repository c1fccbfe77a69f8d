package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.util.observers.Subject;

/**
 *	TargetEmulationAdapterPIC32BVCIUPB1 supports PIC 32
 *	ICDCON is written without a dead man timer bit.
 */
public class TargetEmulationAdapterPIC32BVCIUPB1 extends TargetEmulationAdapterPIC32BVCI{
		
	/**
	 * Write ICDCON.
	 */
	@Override
	protected void WritePerihperalMemory(){
		// Rewrites ICDCON with the current clock switch, sleep and watchdog break states, keeping
		// every other bit as it was read back. Unlike the superclass, no dead man timer bit is
		// written here.
		long icdcon;
		Assembly assembly;
		MemoryModel memoryModel;
		Memory memory;
		long	 addr;
		
		// The data store set by init supplies the assembly, so init has to run before this method.
		assembly = dataStore.getAssembly();
		memoryModel = (MemoryModel)assembly.getLookup().lookup(
				PeripheralMemory.class);	
		
		// A read-modify-write on the physical word, so bits outside 0, 1, 3 and 4 keep their
		// current target values.
		memory = memoryModel.GetPhysicalMemory();
		addr = ICDCON_ADDR;
		icdcon = memory.ReadWord(addr);
		// Bit 4 (0x10) is always forced to 1, whatever the ControlPoint state is.
		icdcon |= 0x10L;
		// ICDCON[0] set means no break on clock switch
		if(breakOnClockswitch == false)
			icdcon |= 1L;
		else
			icdcon &= ~1L;
		
		// ICDCON[1]: break on sleep
		if(breakOnSleep)
			icdcon |= 2L;
		else
			icdcon &= ~2L;
		
		// ICDCON[3]: break on watchdog
		if(breakOnWatchdog)
			icdcon |= 8L;
		else
			icdcon &= ~8L;
		
		// The word is written before observers are notified, so any listener that rereads
		// peripheral memory sees the new ICDCON value.
		memory.WriteWord(addr, icdcon);
		((Subject)memory).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}	
	
	/**
	 * Evaluate enabled ControlPoints to determine if the breakOnDeadManTimer
	 * is true.
	 */
	@Override
	protected void resolveBreakTypeOtherCps(){
		
		// The superclass pass runs first. This loop only ever sets breakOnDeadManTimer to true and
		// never clears it, so the flag keeps its value from earlier resolutions.
		super.resolveBreakTypeOtherCps();
		// Every control point in the store is scanned. Disabled ones, and those whose break type
		// is not OTHER, leave the flag unchanged.
		for (int j = 0; j < cpStore.getNumberControlPoints(); j++) {
			ControlPoint cp = cpStore.getControlPoint(j);
			if(cp.getEnabled()){
				if(cp.getBreakType() == ControlPoint.BreakType.OTHER){
					if(cp.getBreakOnDeadManTimer())
						breakOnDeadManTimer = true;
				}				
			}
		}
	}
	
	/**
	 * Set when an enabled ControlPoint of break type OTHER breaks on the dead man timer.
	 */
	protected boolean breakOnDeadManTimer = false;
	
}

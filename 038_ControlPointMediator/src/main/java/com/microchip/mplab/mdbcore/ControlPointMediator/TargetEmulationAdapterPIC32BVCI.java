package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.util.observers.Subject;

/**
 *	TargetEmulationAdapterPIC32BVCI supports PIC 32 devices with the BVCI debug interface.
 *	Besides clock switch, sleep and watchdog breaks, ICDCON also carries the dead man timer bit.
 */
public class TargetEmulationAdapterPIC32BVCI extends TargetEmulationAdapterPIC32 {

	/**
	 * Address of ICDCON in peripheral memory.
	 */
	protected long ICDCON_ADDR = ICDREG_BASE_ADDR + ICDCON_OFFSET;

	/**
	 * Set when an enabled ControlPoint of break type OTHER breaks on the dead man timer.
	 */
	protected boolean breakOnDeadManTimer = false;

	/**
	 * Evaluate enabled ControlPoints to determine if the breakOnDeadManTimer is true.
	 */
	@Override
	protected void resolveBreakTypeOtherCps() {
		// The inherited flags are resolved first; this method adds only the dead man timer flag.
		super.resolveBreakTypeOtherCps();
		// Cleared on every call, so disabling the last such control point turns the break off.
		breakOnDeadManTimer = false;
		for (int j = 0; j < cpStore.getNumberControlPoints(); j++) {
			ControlPoint cp = cpStore.getControlPoint(j);
			if (cp.getEnabled() && cp.getBreakType() == ControlPoint.BreakType.OTHER
					&& cp.getBreakOnDeadManTimer()) {
				breakOnDeadManTimer = true;
			}
		}
	}

	/**
	 * Write ICDCON: bit 0 set means no break on clock switch, bit 1 break on sleep, bit 3 break on
	 * watchdog and bit 4 set means no break on the dead man timer. Other bits keep their value.
	 */
	@Override
	protected void WritePerihperalMemory() {
		Assembly assembly = dataStore.getAssembly();
		MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
		Memory memory = memoryModel.GetPhysicalMemory();
		long addr = ICDCON_ADDR;
		// Read-modify-write, so the ICDCON bits not handled here keep their value.
		long icdcon = memory.ReadWord(addr);

		// The clock switch and dead man timer bits are inverted. Example: with all four breaks
		// wanted and ICDCON at 0, the result is 0x0A.
		if (breakOnClockswitch == false)
			icdcon |= 1L;
		else
			icdcon &= ~1L;

		if (breakOnSleep)
			icdcon |= 2L;
		else
			icdcon &= ~2L;

		if (breakOnWatchdog)
			icdcon |= 8L;
		else
			icdcon &= ~8L;

		if (breakOnDeadManTimer == false)
			icdcon |= 0x10L;
		else
			icdcon &= ~0x10L;

		// Observers are notified only after the word is written, so they read the new ICDCON.
		memory.WriteWord(addr, icdcon);
		((Subject) memory).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
	}
}

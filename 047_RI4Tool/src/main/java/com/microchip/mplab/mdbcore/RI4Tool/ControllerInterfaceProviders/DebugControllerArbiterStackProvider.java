/*
 * Serializes every debug operation on the next provider in the controller stack through the shared
 * arbiter, so one call at a time reaches the debug controller. Each method takes the arbiter's
 * lock under devName, passing Integer.MAX_VALUE, calls message with its own name and true,
 * forwards to debugNextLevel if one is set, releases the lock in a finally block, and then calls
 * message with false. When the lock is refused or no next level is connected, nothing is forwarded
 * and the method returns its default of false, 0 or null. setNextLevelProvider connects the next
 * level and accepts only an RI4DebugInterface or null. The breakpoint methods forward only when
 * the next level also implements the narrower breakpoint interface.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithCustomBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DebugControllerArbiterStackProvider extends ControllerArbiterStackProviderBase implements
		RI4DebugInterfaceWithCustomBP {

	/**
	 * Next provider seen as a debug interface, set only by setNextLevelProvider; while it is null
	 * every method skips the forwarding step but still takes and releases the lock.
	 */
	private RI4DebugInterface debugNextLevel;

	/**
	 * Hands the arbiter to the base class, where the lock calls below find it; no next level is
	 * connected yet, so calls made before setNextLevelProvider forward nothing.
	 */
	public DebugControllerArbiterStackProvider(ControllerArbiter arbiter) {
		super(arbiter);
	}

	@Override
	public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
		// Records whether acuireLock returned true, so the finally block releases only a lock this
		// call actually took.
		boolean lockAcquired = false;
		try {
			// If acuireLock returns false the whole body is skipped: no entry message, no
			// forwarding, and the method falls through to the exit message.
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("PreInitWrites", true);
				if (debugNextLevel != null) {
					debugNextLevel.PreInitWrites(Transfers);
				}
			}
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		// Runs after the lock is released, whether or not it was taken, but not when the forwarded
		// call throws, because it sits after the finally block rather than inside it.
		message("PreInitWrites", false);
	}
	
	@Override
	public void InitDebugSession() throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("InitDebugSession", true);
				if (debugNextLevel != null) {
					// A RI4ControllerException from the next level leaves through the finally
					// block, so the lock is released before the exception reaches the caller.
					debugNextLevel.InitDebugSession();
				}
			}
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("InitDebugSession", false);
	}

	@Override
	public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End,
			byte[] Buf) throws RI4ControllerException {
		// Stays false when the lock is refused or no next level is set, so false covers those
		// cases as well as a read the next level reports as failed.
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("DebugReadTargetMemory", true);
				if (debugNextLevel != null) {
					// Type, Start, End and Buf go through unchanged; this layer checks neither the
					// address range nor the buffer length.
					retVal = debugNextLevel.DebugReadTargetMemory(Type, Start, End, Buf);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("DebugReadTargetMemory", false);
		return retVal;
	}

	@Override
	public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End,
			byte[] Buf) throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("DebugWriteTargetMemory", true);
				if (debugNextLevel != null) {
					// Same pass-through as the read: this layer copies nothing, and Buf is handed
					// to the next level as the same array.
					retVal = debugNextLevel.DebugWriteTargetMemory(Type, Start, End, Buf);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("DebugWriteTargetMemory", false);
		return retVal;
	}

	@Override
	public boolean IsTargetInDebugMode() throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("IsTargetInDebugMode", true);
				if (debugNextLevel != null) {
					// The answer comes from the next level while the lock is held; without a next
					// level false is returned.
					retVal = debugNextLevel.IsTargetInDebugMode();
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("IsTargetInDebugMode", false);
		return retVal;
	}

	@Override
	public long GetPC() throws RI4ControllerException {
		// A PC of 0 is returned both when no next level is set and when the lock is refused, and
		// the next level can also return 0.
		long retVal = 0;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("GetPC", true);
				if (debugNextLevel != null) {
					retVal = debugNextLevel.GetPC();
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("GetPC", false);
		return retVal;
	}

	@Override
	public boolean RunTarget(RunTimeInfo RTInfo)
			throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("RunTarget", true);
				if (debugNextLevel != null) {
					// RTInfo is forwarded as given; the lock is released as soon as the next
					// level's RunTarget call returns.
					retVal = debugNextLevel.RunTarget(RTInfo);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("RunTarget", false);
		return retVal;
	}

	@Override
	public boolean HaltTarget() throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("HaltTarget", true);
				if (debugNextLevel != null) {
					retVal = debugNextLevel.HaltTarget();
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("HaltTarget", false);
		return retVal;
	}

	@Override
	public boolean StepTarget(int flags) throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("StepTarget", true);
				if (debugNextLevel != null) {
					// flags is passed through unchanged; this layer does not interpret its bits.
					retVal = debugNextLevel.StepTarget(flags);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("StepTarget", false);
		return retVal;
	}

	@Override
	public boolean SetPC(long Addr) throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("SetPC", true);
				if (debugNextLevel != null) {
					// Addr is forwarded unchanged; the default false is returned when the call is
					// not forwarded.
					retVal = debugNextLevel.SetPC(Addr);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("SetPC", false);
		return retVal;
	}

	@Override
	public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags)
			throws RI4ControllerException {
				// Default of 0 is returned when the breakpoint call is not forwarded, so callers
				// see 0 in those cases too.
				long retVal = 0;
				boolean lockAcquired = false;
			try {
				if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
					lockAcquired = true;
					message("SetSoftwareBreakpoint", true);
					if (debugNextLevel != null) {
						retVal =  debugNextLevel.SetSoftwareBreakpoint(Addr, Instruction, flags);
					}
				}		
			} finally {
				if (lockAcquired) {
					arbiter.releaseLock();
				}
			}
			message("SetSoftwareBreakpoint", false);
			return retVal;

	}

	/**
	 * Keeps the interface's spelling of the method name, and logs under that same spelling.
	 */
	@Override
	public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info)
			throws RI4ControllerException {
		boolean lockAcquired = false;
	try {
		if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
			lockAcquired = true;
			message("SetFreezePerihperalInfo", true);
			if (debugNextLevel != null) {
				// Info is passed as the same collection object; an empty or null collection is not
				// checked here.
				debugNextLevel.SetFreezePerihperalInfo(Info);
			}
		}		
	} finally {
		if (lockAcquired) {
			arbiter.releaseLock();
		}
	}
	message("SetFreezePerihperalInfo", false);

	}

	@Override
	public boolean DebugReadNamedRegister(String Name, byte[] Buf)
			throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("DebugReadNamedRegister", true);
				if (debugNextLevel != null) {
					// Name and Buf go straight to the next level; an unknown register name is left
					// to that level to handle.
					retVal = debugNextLevel.DebugReadNamedRegister(Name, Buf);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("DebugReadNamedRegister", false);
		return retVal;
	}

	@Override
	public boolean DebugWriteNamedRegister(String Name, byte[] Buf)
			throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("DebugWriteNamedRegister", true);
				if (debugNextLevel != null) {
					retVal = debugNextLevel.DebugWriteNamedRegister(Name, Buf);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("DebugWriteNamedRegister", false);
		return retVal;
	}

	@Override
	public void ResetTarget() throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("ResetTarget", true);
				if (debugNextLevel != null) {
					// Returns nothing, so a refused lock or missing next level is not reported to
					// the caller.
					debugNextLevel.ResetTarget();
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("ResetTarget", false);

	}

	@Override
	public boolean IsRunning() throws RI4ControllerException {
		boolean retVal = false;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("IsRunning", true);
				if (debugNextLevel != null) {
					retVal = debugNextLevel.IsRunning();
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("IsRunning", false);
		return retVal;
	}

	@Override
	public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
		// Null when the call is not forwarded, so callers must handle a null map as well as an
		// empty one.
		Map<Long, byte[]> retVal = null;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("getDmaReads", true);
				if (debugNextLevel != null) {
					retVal = debugNextLevel.getDmaReads();					
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("getDmaReads", false);
		return retVal;
	}

	@Override
	public void setDmaReads(List<DmaReadInfo> reads) {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("setDmaReads", true);
				if (debugNextLevel != null) {
					debugNextLevel.setDmaReads(reads);					
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("setDmaReads", false);
	}

	@Override
	public void EndDebugSession() throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("EndDebugSession", true);
				if (debugNextLevel != null) {
					debugNextLevel.EndDebugSession();					
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("EndDebugSession", false);
		
	}

	@Override
	public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
		// Unlike the other methods, this one calls message neither before nor after forwarding, so
		// snapshot requests never reach it.
		StackSnapshotData retVal = null;
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				if (debugNextLevel != null) {
					retVal = debugNextLevel.getStackSnapshot();					
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		return retVal;
	}

	@Override
	public void setTraceDescriptor(TraceDescriptor traceDescriptor)
			throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("setTraceDescriptor", true);
				if (debugNextLevel != null) {
					// traceDescriptor is forwarded as given while the lock is held; nothing is
					// returned.
					debugNextLevel.setTraceDescriptor(traceDescriptor);				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("setTraceDescriptor", false);		
	}

	@Override
	public boolean StepTargetWithUFEX(long Instruction)
			throws RI4ControllerException {
		boolean lockAcquired = false;
		boolean retVal = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("StepTargetWithUFEX", true);
				if (debugNextLevel != null) {
					// Instruction goes to the next level unchanged; the false default covers the
					// refused and unconnected cases.
					retVal = debugNextLevel.StepTargetWithUFEX(Instruction);				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("StepTargetWithUFEX", false);
		return retVal;
	}
	
	 /**
	  * Connects or disconnects the next level; null is accepted and clears debugNextLevel, after
	  * which every method forwards nothing.
	  */
	 @Override
	    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException
	    {
		// Rejects a provider that lacks the debug interface before any field changes, so a bad
		// argument leaves the current connection in place.
		if (nextLevel != null && !(nextLevel instanceof RI4DebugInterface))
		{
		    throw new IllegalArgumentException();
		}
		// The cast cannot fail, because the check above admits only null or an RI4DebugInterface,
		// and casting null yields null.
		debugNextLevel = (RI4DebugInterface) nextLevel;
		// The base class also receives the same provider, so both it and debugNextLevel refer to
		// one object.
		super.setNextLevelProvider(nextLevel);
	    }

	@Override
	public void SendBPInfo(Object bp) throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("SendBPInfo", true);
				// Forwards only when the next level also implements RI4DebugInterfaceWithCustomBP;
				// otherwise bp is dropped and the exit message still follows.
				if (debugNextLevel != null && debugNextLevel instanceof RI4DebugInterfaceWithCustomBP) {
					((RI4DebugInterfaceWithCustomBP)debugNextLevel).SendBPInfo(bp);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("SendBPInfo", false);		
	}

	@Override
	public void setHardwareBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number,
			int address) throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("setHardwareBreakpoint", true);
				// Needs the next level to implement RI4DebugInterfaceWithBP; a plain
				// RI4DebugInterface receives nothing, and the caller is not told.
				if (debugNextLevel != null && debugNextLevel instanceof RI4DebugInterfaceWithBP) {
					((RI4DebugInterfaceWithBP)debugNextLevel).setHardwareBreakpoint(type, number, address);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("setHardwareBreakpoint", false);
		
	}

	@Override
	public void setHardwareBreakpoint(byte number, int address)
			throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("setHardwareBreakpoint", true);
				if (debugNextLevel != null && debugNextLevel instanceof RI4DebugInterfaceWithBP) {
					((RI4DebugInterfaceWithBP)debugNextLevel).setHardwareBreakpoint(number, address);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("setHardwareBreakpoint", false);
	}

	@Override
	public void clearHardwareBreakpoint(byte number)
			throws RI4ControllerException {
		boolean lockAcquired = false;
		try {
			if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
				lockAcquired = true;
				message("clearHardwareBreakpoint", true);
				if (debugNextLevel != null && debugNextLevel instanceof RI4DebugInterfaceWithBP) {
					((RI4DebugInterfaceWithBP)debugNextLevel).clearHardwareBreakpoint(number);
				}
			}		
		} finally {
			if (lockAcquired) {
				arbiter.releaseLock();
			}
		}
		message("clearHardwareBreakpoint", false);		
	}

}

/*
 * Wraps an RI4DebugInterface provider so that most debug calls are logged before and after they
 * are forwarded to it unchanged. Each logged method builds a parameter list and passes it to
 * LogAssist.preMethodLog. It then calls the provider and passes the result, or "none" for void
 * methods, to postMethodLog, using the prefix and output flag fixed at construction.
 * IsTargetInDebugMode and IsRunning skip logging. The three hardware-breakpoint methods forward
 * without logging, and only when the provider also implements RI4DebugInterfaceWithBP. No
 * try/finally surrounds the provider calls, so when one throws, its pre-log entry has no matching
 * post-log entry.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Declares the breakpoint-capable interface whatever the wrapped provider supports; isImplemented
 * reports what the provider actually offers.
 */
public class DebugInterfaceFacade implements RI4DebugInterfaceWithBP {

	/**
	 * Stores provider and logger without null checks, so a null value fails only on first use;
	 * output is passed unchanged as the last argument of every log call.
	 */
	public DebugInterfaceFacade(RI4DebugInterface provider, LogAssist la, boolean output) {
		this.interfaceProvider = provider;
		this.logAssist = la;
		sendToOutput = output;
	}

	public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
		// Each transfer is copied into an Object list only for the log entry; the provider still
		// receives the caller's original Transfers list.
		ArrayList<Object> params = new ArrayList<Object>();
		for(TransferInfo ti : Transfers) {
			params.add(ti);
		}
		logAssist.preMethodLog(logPrefix, "PreInitWrites", params, sendToOutput);
		interfaceProvider.PreInitWrites(Transfers);
		logAssist.postMethodLog(logPrefix, "PreInitWrites", "none", sendToOutput);
	}

	public void InitDebugSession() throws RI4ControllerException {
		// Methods without arguments pass null rather than an empty list as the logged parameters.
		logAssist.preMethodLog(logPrefix, "InitDebugSession", null, sendToOutput);
		interfaceProvider.InitDebugSession();
		logAssist.postMethodLog(logPrefix, "InitDebugSession", "none", sendToOutput);
	}

	public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End,
                                         byte[] Buf) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Type);
		params.add(Long.valueOf(Start));
		params.add(Long.valueOf(End));
		// Only the buffer length is logged, not its bytes; a null Buf throws NullPointerException
		// here, before the provider is reached.
		params.add("Length = "+Buf.length);
		logAssist.preMethodLog(logPrefix, "DebugReadTargetMemory", params, sendToOutput);
		// Buf is handed to the provider as is, so the bytes read land in the caller's array.
		boolean retVal = interfaceProvider.DebugReadTargetMemory(Type, Start, End, Buf);
		logAssist.postMethodLog(logPrefix, "DebugReadTargetMemory", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End,
                                          byte[] Buf) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Type);
		params.add(Long.valueOf(Start));
		params.add(Long.valueOf(End));
		// As in the read, only the length of the data to write is logged.
		params.add("Length = "+Buf.length);
		logAssist.preMethodLog(logPrefix, "DebugWriteTargetMemory", params, sendToOutput);
		boolean retVal = interfaceProvider.DebugWriteTargetMemory(Type, Start, End, Buf);
		logAssist.postMethodLog(logPrefix, "DebugWriteTargetMemory", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean IsTargetInDebugMode() throws RI4ControllerException {
		//we dont need to keep a log about this
		return interfaceProvider.IsTargetInDebugMode();
	}

	public long GetPC() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix, "GetPC", null, sendToOutput);
		long retVal = interfaceProvider.GetPC();
		logAssist.postMethodLog(logPrefix, "GetPC", Long.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(RTInfo);
		logAssist.preMethodLog(logPrefix, "RunTarget", params, sendToOutput);
		boolean retVal = interfaceProvider.RunTarget(RTInfo);
		logAssist.postMethodLog(logPrefix, "RunTarget", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean HaltTarget() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix, "HaltTarget", null, sendToOutput);
		boolean retVal = interfaceProvider.HaltTarget();
		logAssist.postMethodLog(logPrefix, "HaltTarget", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean StepTarget(int flags) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		// The flags are logged as a boxed Integer, so the entry shows their plain decimal value.
		params.add(Integer.valueOf(flags));
		logAssist.preMethodLog(logPrefix, "StepTarget", params, sendToOutput);
		boolean retVal = interfaceProvider.StepTarget(flags);
		logAssist.postMethodLog(logPrefix, "StepTarget", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean SetPC(long Addr) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(Addr));
		logAssist.preMethodLog(logPrefix, "SetPC", params, sendToOutput);
		boolean retVal = interfaceProvider.SetPC(Addr);
		logAssist.postMethodLog(logPrefix, "SetPC", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(Addr));
		params.add(Long.valueOf(Instruction));
		params.add(Integer.valueOf(flags));
		logAssist.preMethodLog(logPrefix, "SetSoftwareBreakpoint", params, sendToOutput);
		// The long from the provider is logged and returned unchanged; its meaning is up to the
		// provider.
		long retVal =  interfaceProvider.SetSoftwareBreakpoint(Addr,
				Instruction, flags);
		logAssist.postMethodLog(logPrefix, "SetSoftwareBreakpoint", Long.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		for (BitSetInfo bsi : Info) {
			// Logs new BitSetInfo objects built from the four public fields of each entry, while
			// the provider gets the caller's original collection.
			params.add(new BitSetInfo(bsi.Address, bsi.Mask, bsi.SetVal, bsi.Type));
		}
		logAssist.preMethodLog(logPrefix, "SetFreezePerihperalInfo", params, sendToOutput);
		interfaceProvider.SetFreezePerihperalInfo(Info);
		logAssist.postMethodLog(logPrefix, "SetFreezePerihperalInfo", "none", sendToOutput);
	}

	public boolean DebugReadNamedRegister(String Name, byte[] Buf)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Name);
		params.add("Length = "+Buf.length);
		logAssist.preMethodLog(logPrefix, "DebugReadNamedRegister", params, sendToOutput);
		boolean retVal =  interfaceProvider.DebugReadNamedRegister(Name, Buf);
		logAssist.postMethodLog(logPrefix, "DebugReadNamedRegister", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public boolean DebugWriteNamedRegister(String Name, byte[] Buf)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Name);
		params.add("Length = "+Buf.length);
		logAssist.preMethodLog(logPrefix, "DebugWriteNamedRegister", params, sendToOutput);
		boolean retVal = interfaceProvider.DebugWriteNamedRegister(Name, Buf);
		logAssist.postMethodLog(logPrefix, "DebugWriteNamedRegister", Boolean.valueOf(retVal), sendToOutput);
		return retVal;
	}

	public void ResetTarget() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix, "ResetTarget", null, sendToOutput);
		interfaceProvider.ResetTarget();
		logAssist.postMethodLog(logPrefix, "ResetTarget", "none", sendToOutput);
	}

	public boolean IsRunning() throws RI4ControllerException {
		//we dont need to keep a log about this
		return interfaceProvider.IsRunning();
	}

	public void EndDebugSession() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix, "EndDebugSession", null, sendToOutput);
		interfaceProvider.EndDebugSession();
		logAssist.postMethodLog(logPrefix, "EndDebugSession", "none", sendToOutput);
	}

	public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
		StackSnapshotData retVal = null;
		logAssist.preMethodLog(logPrefix, "getStackSnapshot", null, sendToOutput);
		retVal = interfaceProvider.getStackSnapshot();
		// The snapshot object itself is handed to postMethodLog, so what appears depends on how
		// LogAssist renders it.
		logAssist.postMethodLog(logPrefix, "getStackSnapshot", retVal, sendToOutput);
		return retVal;
	}
	
	public void setTraceDescriptor(TraceDescriptor traceDescriptor) throws RI4ControllerException {
	    logAssist.preMethodLog(logPrefix, "setTraceDescriptor", 
	            new ArrayList<Object>(Arrays.asList(traceDescriptor)), sendToOutput);
	    interfaceProvider.setTraceDescriptor(traceDescriptor);
	    logAssist.postMethodLog(logPrefix, "setTraceDescriptor",
	            "none", sendToOutput);
	}

	/**
	 * Calls made on the returned provider bypass this facade and are not logged.
	 */
	public RI4DebugInterface getProvider() {
		logAssist.preMethodLog(logPrefix, "getProvider", null, sendToOutput);
		RI4DebugInterface retVal = interfaceProvider;
		logAssist.postMethodLog(logPrefix, "getProvider", retVal, sendToOutput);
		return retVal;
	}

	public void setHardwareBreakpoint(HardwareBreakpointType type,
			byte number, int address) throws RI4ControllerException {
		// Checked on every call; interfaceProvider is neither final nor private, so the result
		// follows whatever it holds at that moment.
		if(interfaceProvider instanceof RI4DebugInterfaceWithBP) {
			((RI4DebugInterfaceWithBP)interfaceProvider).setHardwareBreakpoint(type, number, address);
		} else {
			// The exception carries the method name so the caller can tell which unsupported call
			// was attempted.
			throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "setHardwareBreakpoint");
		}
	}

	public void setHardwareBreakpoint(byte number, int address)
			throws RI4ControllerException {
		if(interfaceProvider instanceof RI4DebugInterfaceWithBP) {
			((RI4DebugInterfaceWithBP)interfaceProvider).setHardwareBreakpoint(number, address);
		} else {
			// Uses the same name as the three-argument overload, so the exception text does not
			// tell the two apart.
			throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "setHardwareBreakpoint");
		}
		
	}

	public void clearHardwareBreakpoint(byte number)
			throws RI4ControllerException {
		if(interfaceProvider instanceof RI4DebugInterfaceWithBP) {
			((RI4DebugInterfaceWithBP)interfaceProvider).clearHardwareBreakpoint(number);
		} else {
			throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "clearHardwareBreakpoint");
		}
		
	}

	@SuppressWarnings("rawtypes")
	public boolean isImplemented(Class c) {
		// Only the two debug interface classes can yield true; any other Class gives false, and a
		// null c throws NullPointerException at equals.
		boolean retVal = false;
		if(c.equals(RI4DebugInterface.class)) {
			// Since the field is typed RI4DebugInterface, this holds for any non-null provider and
			// fails only when it is null.
			if(interfaceProvider instanceof RI4DebugInterface) {
				retVal = true;
			}
		} else if(c.equals(RI4DebugInterfaceWithBP.class)) {
			if(interfaceProvider instanceof RI4DebugInterfaceWithBP) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * The wrapped provider that every forwarded call reaches.
	 */
	RI4DebugInterface interfaceProvider;
	LogAssist logAssist;
	protected final String debugLogPrefix = "GEN4_DEBUG_INT_LOG";
	/**
	 * Evaluates to "GEN4_TO_CONTROLLER_LOG:GEN4_DEBUG_INT_LOG" and tags every entry written by
	 * this facade.
	 */
	protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + debugLogPrefix;
	protected boolean sendToOutput = false;
}

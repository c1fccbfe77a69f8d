/*
 * Implements the breakpoint-capable debug interface by forwarding each call to the controller's
 * debugger. Most methods log entry, call the debugger, log the result and return it unchanged. A
 * few methods add logic of their own. Memory writes are trimmed to the requested address range. A
 * debug session is refused when the tool's communication interface is TPI or ISP. The stack
 * snapshot picks one of two debugger routines. Ending a session also switches trace off. The
 * general hardware breakpoint call picks the execute or data path by type. The DMA and pre-init
 * transfer lists are only handed to the debugger, which holds them.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.comm.StatusCheckerInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MemoryHelper;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class RI4DebugInterfaceImpl implements RI4DebugInterfaceWithBP {

	/**
	 * Logger to use for logging
	 */
	private static final RI4Logger logger = RI4Logger.getInstance();

	/**
	 * The reference to controller
	 */
	protected MainController controller;

	/**
	 * Creates new DebugInterface instances.
	 * 
	 * @param controller
	 *            The reference to controller
	 */
	public RI4DebugInterfaceImpl(MainController controller) {
		// The controller is stored without a check; every method reaches the debugger through it,
		// so the debugger is looked up again on each call.
		this.controller = controller;
	}

	@Override
	public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("DebugReadTargetMemory, type = %s, addres = 0x%x, end = 0x%x", Type.toString(), Start, End)); //$NON-NLS-1$ //$NON-NLS-2$
		boolean res = controller.getDebugger().readMem(Type, Start, Buf);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "DebugReadTargetMemory, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {

		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("DebugWriteTargetMemory, type = %s, addres = 0x%x, end = 0x%x", Type.toString(), Start, End)); //$NON-NLS-1$ //$NON-NLS-2$

		// A MemoryHelper built from the current device info converts the inclusive address range
		// into a buffer size, and that size depends on the memory type. For example, Start 0x100
		// and End 0x1FF give 256 addresses, which becomes 256 bytes if the helper maps one address
		// to one byte.
		MemoryHelper mh = new MemoryHelper(controller.getDevInfo());
		// The long result is cast to int, so the size is only meaningful for ranges whose byte
		// count fits in an int.
		int size = (int) mh.addressToBufferSize(End - Start + 1, Type);
		byte[] sendbuf;

		// A buffer longer than the range is cut down to its first size bytes: with Buf of 300
		// bytes and size 256, only bytes 0 to 255 are written. A buffer of equal or shorter length
		// is passed on as is, with no padding.
		if (Buf.length > size) {
			sendbuf = new byte[size];
			System.arraycopy(Buf, 0, sendbuf, 0, size);
		} else {
			sendbuf = Buf;
		}
		boolean res = controller.getDebugger().writeMem(Type, Start, sendbuf);

		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "DebugWriteTargetMemory, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean IsTargetInDebugMode() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "IsTargetInDebugMode"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean inDebugMode = controller.getDebugger().inDebugMode();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "IsTargetInDebugMode, in debug mode = " + inDebugMode); //$NON-NLS-1$ //$NON-NLS-2$
		return inDebugMode;
	}

	@Override
	public long GetPC() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "GetPC"); //$NON-NLS-1$ //$NON-NLS-2$
		long pc = controller.getDebugger().getPC();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", String.format("GetPC, pc = 0x%x", pc)); //$NON-NLS-1$ //$NON-NLS-2$
		return pc;
	}

	@Override
	public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "getStackSnapshot"); //$NON-NLS-1$
		// The debugger is asked whether it can fetch the hardware stack in one call. If it can,
		// getHardwareStack is used; otherwise getHardwareStackIterative builds the snapshot
		// instead.
		boolean deHasStack = controller.getDebugger().doesDEHaveGetHardwareStack();
		StackSnapshotData stack = deHasStack ? controller.getDebugger().getHardwareStack() : controller.getDebugger().getHardwareStackIterative();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "getStackSnapshot"); //$NON-NLS-1$
		return stack;
	}
	
	@Override
	public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "RunTarget"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean res = controller.getDebugger().run();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "RunTarget, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean RunTargetWithUFEX(RunTimeInfo RTInfo, long Instruction) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("RunTargetWithUFEX, Instruction = 0x%x", Instruction)); //$NON-NLS-1$ //$NON-NLS-2$
		// The instruction is handed to the run overload that takes an instruction, as opposed to
		// the plain run used by RunTarget.
		boolean res = controller.getDebugger().run(Instruction);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "RunTargetWithUFEX, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean HaltTarget() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "HaltTarget"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean res = controller.getDebugger().halt();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "HaltTarget, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean StepTarget(int StepType) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "StepTarget"); //$NON-NLS-1$ //$NON-NLS-2$
		// StepType is passed through unchanged as the step flags; StepTargetWithUFEX uses the same
		// call with a fixed flag and an instruction.
		boolean res = controller.getDebugger().singleStep(StepType);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "StepTarget, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}
	
	@Override
	public boolean StepTargetWithUFEX(long Instruction) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("StepTargetWithUFEX, Instruction = 0x%x", Instruction)); //$NON-NLS-1$ //$NON-NLS-2$
		// Step flags value 2 is used when stepping with an instruction
		boolean res = controller.getDebugger().singleStep(2, Instruction);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "StepTargetWithUFEX, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean SetPC(long Addr) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("SetPC, addres = 0x%x", Addr)); //$NON-NLS-1$ //$NON-NLS-2$
		boolean res = controller.getDebugger().setPC(Addr);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "SetPC, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public long SetSoftwareBreakpoint(long Addr, long Instruction, int Flags) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("SetSoftwareBreakpoint, addres = 0x%x", Addr)); //$NON-NLS-1$ //$NON-NLS-2$
		// The debugger's long result is returned to the caller unchanged, without interpretation
		// here.
		long res = controller.getDebugger().setSoftwareBreakpoint(Addr,Instruction,Flags);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "SetSoftwareBreakpoint, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public void SetFreezePerihperalInfo(Collection<BitSetInfo> info) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "SetFreezePerihperalInfo"); //$NON-NLS-1$ //$NON-NLS-2$
		// The collection is passed to the debugger as it is; this method neither copies nor checks
		// it.
		controller.getDebugger().setFreezeInfo(info);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "SetFreezePerihperalInfo"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean DebugReadNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("DebugReadNamedRegister, name = %s", Name)); //$NON-NLS-1$ //$NON-NLS-2$
		// The debugger resolves the register by name and uses Buf for the data; the boolean it
		// returns is passed back.
		boolean res = controller.getDebugger().readNamedRegister(Name, Buf);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "DebugReadNamedRegister, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public boolean DebugWriteNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("DebugWriteNamedRegister, name = %s", Name)); //$NON-NLS-1$ //$NON-NLS-2$
		boolean res = controller.getDebugger().writeNamedRegister(Name, Buf);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "DebugWriteNamedRegister, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public void ResetTarget() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "ResetTarget"); //$NON-NLS-1$ //$NON-NLS-2$
		controller.getDebugger().reset();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "ResetTarget"); //$NON-NLS-1$ //$NON-NLS-2$		
	}

	@Override
	public void InitDebugSession() throws RI4ControllerException {
		// The interface name is an Optional. A missing value is compared as an empty string,
		// matches neither protocol, and so lets the session start. The comparison ignores case, so
		// "tpi" is rejected just as "TPI" is. Both checks run before the entry log, so a rejected
		// call leaves no log entry.
		ToolInfo toolInfo = controller.getToolInfo();
		if (toolInfo.getCommunicationInterface().orElse("").equalsIgnoreCase("TPI")) {
			throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.TPIProtocolDoesNotSupportDebugging());
		} else if (toolInfo.getCommunicationInterface().orElse("").equalsIgnoreCase("ISP")) {
			throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.ISPProtocolDoesNotSupportDebugging());
		}
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "InitDebugSession"); //$NON-NLS-1$ //$NON-NLS-2$
		controller.getDebugger().enterDebugMode();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "InitDebugSession"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	@Override
	public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "PreInitWrites"); //$NON-NLS-1$ //$NON-NLS-2$
		// The transfer list goes to the debugger for use when debug mode is entered, so it needs
		// to be set before InitDebugSession to take part in that step.
		controller.getDebugger().setTransfersForEnterDebugMode(Transfers);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "PreInitWrites"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean IsRunning() throws RI4ControllerException {
		// The returned state comes from the debugger's isRunning call.
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "IsRunning"); //$NON-NLS-1$ //$NON-NLS-2$
		// Check runtime status
		StatusCheckerInterface checker = controller.getChecker();
		boolean runtime_flag = false;
		if (runtime_flag) {
			checker.checkStatus_Runtime(true);
		}
		// Check if CPU is running
		boolean res = controller.getDebugger().isRunning();
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "IsRunning, res = " + res); //$NON-NLS-1$ //$NON-NLS-2$
		return res;
	}

	@Override
	public void EndDebugSession() throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "EndDebugSession"); //$NON-NLS-1$ //$NON-NLS-2$
		// Debug mode is exited first. After that, if trace is on, a descriptor with enabled set to
		// 0 and the debugger's current trace type is sent through setTraceDescriptor, so trace is
		// switched off for the type that is active.
		controller.getDebugger().ExitDebugMode();
		if (controller.getDebugger().getTraceEnabled()) {
			TraceDescriptor disableTrace = new TraceDescriptor();
			disableTrace.setEnabled((short) 0);;
			disableTrace.setType(controller.getDebugger().getTraceType());
			setTraceDescriptor(disableTrace);
		}
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "EndDebugSession"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	@Override
	public void setHardwareBreakpoint(HardwareBreakpointType type, byte num, int address) throws RI4ControllerException {
		// Only EXECUTE goes to the code breakpoint overload; every other type, null included, goes
		// to the data breakpoint call with its type. Because equals is called on the constant, a
		// null type does not throw here.
		if (HardwareBreakpointType.EXECUTE.equals(type)) {
			setHardwareBreakpoint(num, address);
		} else {
			setHardwareDataBreakpoint(type, num, address);
		}		
	}
	

	@Override
	public void setHardwareBreakpoint(byte num, int address) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("setHardwareBreakpoint, address = 0x%x", address)); //$NON-NLS-1$ //$NON-NLS-2$
		// The slot number and address go to the debugger unchanged; this method checks neither the
		// slot range nor the address.
		controller.getDebugger().setHardwareBreakpoint(num, address);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "setHardwareBreakpoint"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setHardwareDataBreakpoint(HardwareBreakpointType type, byte num, int address) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", String.format("setHardwareDataBreakpoint, address = 0x%x", address)); //$NON-NLS-1$ //$NON-NLS-2$
		// The breakpoint type is forwarded with the slot and address, so the debugger decides what
		// kind of data access triggers the break.
		controller.getDebugger().setHardwareDataBreakpoint(type, num, address);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "setHardwareDataBreakpoint"); //$NON-NLS-1$
	}

	
	@Override
	public void clearHardwareBreakpoint(byte num) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "clearHardwareBreakpoint"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the slot number identifies the breakpoint to clear, whether it was set as an
		// execute or a data breakpoint.
		controller.getDebugger().clearHardwareBreakpoint(num);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "clearHardwareBreakpoint"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setTraceDescriptor(TraceDescriptor traceDescriptor) throws RI4ControllerException {
		logger.entering(Level.INFO, "RI4DebugInterfaceImpl", "setTraceDescriptor"); //$NON-NLS-1$ //$NON-NLS-2$
		controller.getDebugger().setTraceDescriptor(traceDescriptor);
		logger.exiting(Level.INFO, "RI4DebugInterfaceImpl", "setTraceDescriptor"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setDmaReads(List<DmaReadInfo> reads) {
		// The DMA read list is stored on the debugger with no logging. getDmaReads returns the
		// debugger's map of results, keyed by long values.
		controller.getDebugger().setDmaReads(reads);
	}

	@Override
	public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
		return controller.getDebugger().getDmaReads();
	}
	
}

/*
 * Keeps the debugger's hardware breakpoint slots in step with the enabled hardware program
 * breakpoints, and passes software breakpoints to the control point handler.
 * ProgramDebugInfoCustom splits the handler's pending dynamic changes. One or more hardware
 * changes trigger a single full reprogram through ProgramDebugInfo. That reprogram clears every
 * slot recorded in the breakpoints list, then gives fresh handles starting at 1 to each qualifying
 * breakpoint in program memory. The breakpoints list is the only record of which handles are set,
 * so clearing must run before handles are reused. getHardwareBreakpointType maps a control point's
 * break and access types to a hardware kind.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DebugHandlerWithBP extends DebugHandler
{

    /**
     * Record of one programmed hardware slot: the control point's address, enabled flag and mapped
     * hardware type, plus the handle it was given.
     */
    public static class Breakpoint
    {

        private RI4DebugInterfaceWithBP.HardwareBreakpointType type;
        private long address;
        private boolean enabled;
        private byte handle;

        public Breakpoint(ControlPoint cp, byte handle)
        {
            this.address = cp.getBreakAddress();
            this.enabled = cp.getEnabled();
            this.type = DebugHandlerWithBP.getHardwareBreakpointType(cp);
            this.handle = handle;
        }

        /**
         * This overloads rather than overrides Object.equals, so List.contains and similar calls
         * do not use it. It matches on address and type only, ignores enabled and handle, and a
         * null argument throws NullPointerException.
         */
        public boolean equals(Breakpoint other)
        {
            boolean res = false;
            if (other.getAddress() == this.getAddress() && other.getType().equals(this.getType()))
            {
                res = true;
            }
            return res;
        }

        public RI4DebugInterfaceWithBP.HardwareBreakpointType getType()
        {
            return type;
        }

        public void setType(RI4DebugInterfaceWithBP.HardwareBreakpointType type)
        {
            this.type = type;
        }

        public long getAddress()
        {
            return address;
        }

        public void setAddress(long address)
        {
            this.address = address;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        public byte getHandle()
        {
            return handle;
        }

        public void setHandle(byte handle)
        {
            this.handle = handle;
        }

    }

    protected List<Breakpoint> breakpoints = new ArrayList<Breakpoint>();
    protected RI4DebugInterfaceWithBP debuggerWithBp;

    public DebugHandlerWithBP(RI4DebugInterfaceWithBP Debugger, RI4DataInterface RData, MemoryHandler MH, RI4DbgToolComInterface RCom) throws RIExceptions
    {
        super(Debugger, RData, MH, RCom);
        this.debuggerWithBp = Debugger;
    }

    @Override
    public void ProgramDebugInfoCustom(RI4MemoryWriteInfo[] Writes) throws RIExceptions
    {
        // The cast requires CPHndlr to be a ControlPointHandlerBPsSetNatively; any other handler
        // throws ClassCastException here.
        ControlPointHandlerBPsSetNatively aIceCPHndlr = (ControlPointHandlerBPsSetNatively) this.CPHndlr;
        ArrayList<ControlPoint> BPs = aIceCPHndlr.getDynamicBPChanges();
        boolean hasHardwareBPs;
        ArrayList<ControlPoint> softwareBPs;
		hasHardwareBPs = false;
		softwareBPs  = new ArrayList<ControlPoint>();

        if (!BPs.isEmpty())
        {
            // Software changes are collected for the handler, while any number of hardware changes
            // only set one flag, because the hardware path reprograms everything at once.
            for (ControlPoint CP : BPs)
            {
				if(CP.getIsSoftwareBreakpoint())
				{
					softwareBPs.add(CP);
				}
				else {
					hasHardwareBPs = true;
				}
			}
            if(hasHardwareBPs)
			{
				// Both arguments may be null because this class's ProgramDebugInfo reads neither
				// of them.
				ProgramDebugInfo(null, null);
			}
            if(!softwareBPs.isEmpty()) {
                aIceCPHndlr.ProgramSoftwareControlPoints(softwareBPs);
            }
        }
    }

	/*
   * Clears all the hardware breakpoints then sets all the enabled hardware program breakpoints
   * between Pgm Start and End addresses.
   */
  @Override
  protected void ProgramDebugInfo(ArrayList<TransferInfo> Transfers, RI4MemoryWriteInfo[] Writes) throws RIExceptions
  {
    // A null result skips the whole method, including the clear, so previously set slots stay as
    // they are.
    Collection<ControlPoint> CPs = CPHndlr.GetBPsInfo(ControlPointHandler.RI4BPType.All,
            Long.MAX_VALUE, null);
    if (CPs != null)
    {
      try
      {
        // Clearing first is needed because handles restart at 1 below, and stale entries would
        // otherwise stay in the list and in hardware.
        clearAllBreakpoints();
        long Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        long End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
		// Handles follow iteration order over qualifying breakpoints only; for example, three
		// qualifying breakpoints among five control points get handles 1, 2 and 3.
		byte handle = 1;
		for (ControlPoint cp : CPs)
		{
			    // The address range check is inclusive at both ends, the same as validateAddress;
			    // with Start 0 and End 0x1FFF, address 0x1FFF is set and 0x2000 is skipped.
			    if (cp.getBreakType().equals(ControlPoint.BreakType.PROGRAM) &&
					    cp.getEnabled() &&
					    !cp.getIsSoftwareBreakpoint() &&
					    cp.getBreakAddress() >= Start &&
					    cp.getBreakAddress() <= End)
				    {
					    Breakpoint bp = new Breakpoint(cp, handle++);
					    bp.setEnabled(true);
					    breakpoints.add(bp);
					    // The address is narrowed to int for the controller call.
					    debuggerWithBp.setHardwareBreakpoint(bp.getHandle(), (int) bp.getAddress());
					}

		}
      } catch (RI4ControllerException ex)
      {
        // A controller failure part way through leaves the breakpoints that were already added in
        // the list and in hardware.
        Data.GetRI4ExHandler().HandleControllerException(ex);
      }
    }

  }

  /**
   * Each recorded handle is cleared in hardware before the list is emptied. If one clear throws,
   * the list is not emptied and still holds every entry.
   */
  protected void clearAllBreakpoints() throws RI4ControllerException
  {
    for (Breakpoint bp : breakpoints)
    {
      bp.setEnabled(false);
      debuggerWithBp.clearHardwareBreakpoint(bp.getHandle());
    }
    breakpoints.clear();
  }

  /**
   * Debug helper that prints the breakpoint's enabled flag, address and handle, after the given
   * prefix, to standard output.
   */
  protected void printCP(Breakpoint bp, String s)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(s);
    sb.append("Enabled = ");
    sb.append(bp.isEnabled());
    sb.append(";");
    sb.append("Address = ");
    sb.append(bp.getAddress());
    sb.append(";");
    sb.append("Handle = ");
    sb.append(bp.getHandle());
    sb.append(";");
    System.out.println(sb);
  }

  protected static RI4DebugInterfaceWithBP.HardwareBreakpointType getHardwareBreakpointType(ControlPoint cp)
  {
    // A data breakpoint takes its kind from the access type (EITHER becomes ACCESS), a program
    // breakpoint is always EXECUTE, and anything else is NONE.
    switch (cp.getBreakType())
    {
      case DATA:
        switch (cp.getAccessType())
        {
          case READ:
            return RI4DebugInterfaceWithBP.HardwareBreakpointType.READ;
          case WRITE:
            return RI4DebugInterfaceWithBP.HardwareBreakpointType.WRITE;
          case EITHER:
            return RI4DebugInterfaceWithBP.HardwareBreakpointType.ACCESS;
          default:
            return RI4DebugInterfaceWithBP.HardwareBreakpointType.NONE;
        }
      case PROGRAM:
        return RI4DebugInterfaceWithBP.HardwareBreakpointType.EXECUTE;
      default:
        return RI4DebugInterfaceWithBP.HardwareBreakpointType.NONE;
    }
  }

  protected ControlPointMediator getCPM()
  {
    return CPHndlr.CPM;
  }

  /**
   * Inclusive range test on the break address, the same condition that ProgramDebugInfo writes out
   * inline.
   */
  protected static boolean validateAddress(ControlPoint cp, long Start, long End)
  {
    return cp.getBreakAddress() >= Start && cp.getBreakAddress() <= End;

  }

}

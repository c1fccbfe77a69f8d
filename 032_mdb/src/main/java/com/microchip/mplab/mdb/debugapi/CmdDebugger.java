/*
 * Drives one debug session for a single device from command-level calls: creating the device
 * assembly, connecting, programming, setting breakpoints, stepping, reading and writing memory,
 * and reading the stopwatch. setDevice builds a pending assembly (futureasm), which connect adopts
 * as the live assembly before looking up the control point mediator (cpm) and the debugger (mdb)
 * from it, so setDevice then connect must precede the other calls. The debugger reports tool
 * events through Update, which records targetState and raises the Event objects that run, the step
 * methods, halt and Reset reset before their command and wait on after it. Breakpoints are tracked
 * in wcpMap under numbers from a counter that only grows.
 */
package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdb.debugcommands.CCSLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.StopwatchController;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.simulator.CodeCoverage;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import org.openide.util.Lookup;

/**
 * Observer of the debugger; each state-changing command relies on Update being called back for the
 * matching ToolEvent.
 */
public class CmdDebugger implements Observer
{
	/**
	 * An empty device string skips setDevice, so no assembly exists until setDevice is called
	 * separately.
	 */
	public CmdDebugger(String device, IOOutputStream outputStream)
	{
		if (device.length()>0) {
			setDevice(device);
		}
		this.outputStream = outputStream;
	}
	
	/**
	 * Settings for a data breakpoint, read by the address and symbol setBreakpoint overloads only
	 * when the break type is DATA. As a non-static inner class, it is created through a
	 * CmdDebugger instance.
	 */
	public class DataBreakpointProperties 
	{
		private ControlPoint.AccessType accessType;
		private boolean matchBP;
		private ControlPoint.DataWidth dataWidth;
		private long matchValue;
		
		public DataBreakpointProperties(ControlPoint.AccessType accessType, boolean matchBP, ControlPoint.DataWidth dataWidth, long matchValue)
		{
			this.accessType = accessType;
			this.matchBP = matchBP;
			this.dataWidth = dataWidth;
			this.matchValue = matchValue;			
		}
			
		public ControlPoint.AccessType getAccessType() {
			return accessType;
		}
				
		public boolean getMatchBP() {
			return matchBP;
		}
		
		public ControlPoint.DataWidth getDataWidth() {
			return dataWidth;
		}
		
		public long getMatchValue() {
			return matchValue;
		}	
	}

	/**
	 * Builds the assembly the next connect will adopt. For example "dspic33f" becomes "DSPIC33F"
	 * and then "dsPIC33F". On any exception the pending assembly is dropped and false is returned.
	 */
	public final boolean setDevice(String device)
	{
		boolean bRet;

		try
		{
			String d = device.toUpperCase();
			//keep the "ds" prefix lowercase (e.g. dsPIC devices)
			if (d.startsWith("DS"))
			{
				d = d.replaceFirst("DS", "ds");
			}
			// The factory is kept in a field because setTool, SetToolProperties and connect reuse
			// it; setTool needs a prior successful lookup here.
			assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);			
			futureasm = assemblyFactory.Create(d);
			futureasm.SetHeader("");
			bRet = true;
		}
		catch (Exception e)
		{
			futureasm = null;
			bRet = false;
			CCSLogger.CCSlog("Exception setting device: " + e.getMessage());
		}

		return bRet;
	}


    /**
     * Handles debugger notifications; this is where the halt and running events that the blocking
     * commands wait on are raised.
     */
    @Override
    public void Update(Object what)
    {
    	if(what instanceof ToolEvent)
    	{
    		ToolEvent.EVENTS event = ((ToolEvent)what).GetEvent();
    		// Stored for every ToolEvent, including ones the switch ignores; canTargetRun reads it
    		// to decide whether commands may run.
    		targetState = event;
    		switch(event)
    		{
    		case RUN:
    			runningFlag = true;
    			MPLABLogger.mplog.log(Level.FINE, "Debugger is running");
    			CCSLogger.CCSlog("Debugger is running");
    			debugRunningEvent.setEvent();
    			break;
    		case HALT:
    			runningFlag = false;
    			MPLABLogger.mplog.log(Level.FINE, "Debugger halted");
    			CCSLogger.CCSlog("Debugger halted");
    			debugHaltEvent.setEvent();
    			break;
    		case PROGRAM_DONE:
    			MPLABLogger.mplog.log(Level.FINE, "Program is done");
    			CCSLogger.CCSlog("Program is done");
    			programDoneEvent.setEvent();
    			break;
    		// Reset waits on debugHaltEvent, so a RESET event must release that wait. runningFlag
    		// is left as it was.
    		case RESET:
    			debugHaltEvent.setEvent();
    			CCSLogger.CCSlog("Debugger reset");
    			break;
    		}
    	}
		
    	// Every object is forwarded, ToolEvent or not, after targetState is updated, so the
    	// outside observer sees the new state through getTargetState.
    	if(debugEventObserver != null)
    	{
    		debugEventObserver.Update(what);
    	}
    }
    
    //
    // True while the target is running
    //
    public boolean getFlag()
    {
    	return runningFlag;
    }


	/**
	 * Changes the tool on the pending assembly when one exists, otherwise on the connected one, so
	 * calling it between setDevice and connect configures the assembly that connect will adopt.
	 */
	public void setTool(String toolname, String toolclass, String platformToolFlavor, String toolid)
	{
		assemblyFactory.ChangeTool(futureasm != null ? futureasm : assembly, toolname, toolclass, platformToolFlavor, toolid);
	}

	/**
	 * Needs a connected assembly, because the Loader comes from its lookup and mdb is set by
	 * connect. The file is loaded first and then programmed with AUTO_SELECT. False is returned on
	 * a load or debug exception.
	 */
	public boolean program(String file)
	{
		isProgramSuccess = false;
		try
		{
			programDoneEvent.resetEvent();
			Loader loader = assembly.getLookup().lookup(Loader.class);
			loader.Load(file);
			mdb.Program(Debugger.PROGRAM_OPERATION.AUTO_SELECT);
			isProgramSuccess = true;
			MPLABLogger.mplog.log(Level.FINE, "Program Done");
			CCSLogger.CCSlog("Program Done");
		}
		catch (LoadException le)
		{
			String msg = le.getMessage();
			MPLABLogger.mplog.log(Level.FINE, msg);
			CCSLogger.CCSlog("Exception programming: " + msg);
		}
		catch (DebugException de)
		{
				MPLABLogger.mplog.log(Level.FINE, de.getMessage());
				CCSLogger.CCSlog("Exception programming: " + de.getMessage());
		}

		return isProgramSuccess;
	}


	/**
	 * Returns the new breakpoint number, or -1 when the line maps to no address, no control point
	 * is free, or creating it throws.
	 */
	public int setBreakpoint(String file, int line, int passCount)
	{
		int breakpointNumber = -1; //FAILED RETURN VALUE

		// getAddress gives -1 when the translator cannot map the line, so no control point is
		// taken in that case.
		if (getAddress(file, line) != -1)
		{
			WritableControlPoint cp = null;
			if(cpm != null)
			{
				WritableControlPointStore cpts = cpm.getWritableControlPointStore();
				if(cpts != null && cpts.getNumberAvailableProgramControlPoints() > 0)
				{
					try
					{
						cp = cpts.getNewControlPoint();
						cp.setBreakType(ControlPoint.BreakType.PROGRAM);
						cp.setFileNameAndLine(file, line);
						cp.setPassCount(passCount);
						cp.setEnabled(true);
                        
                        // The number is taken only after every setter succeeded, so a failure
                        // leaves the counter unchanged. Numbers are never reused: after
                        // breakpoints 0, 1 and 2, clearing 1 still gives 3 to the next one.
                        breakpointNumber = nextAvailableBreakpointNumber;
						wcpMap.put(nextAvailableBreakpointNumber++, cp);
					}
					catch(Exception e)
					{
						MPLABLogger.mplog.log(Level.WARNING, "Could not create a breakpoint", e);
						CCSLogger.CCSlog("Exception setting breakpoint: " + e.getMessage());
					}
					finally
					{
						// The store is released on both success and exception; the else branch
						// releases it when no control point was free.
						cpm.commitAndReleaseWritableControlPointStore(cpts);
					}
				}
				else if (cpts != null)
				{
					cpm.commitAndReleaseWritableControlPointStore(cpts);
				}
			}

		}
		return breakpointNumber;
	}
        
    /**
     * Unlike the other overloads, this one returns -2 when no program control point is free or the
     * store is unavailable, and -1 for other failures. dbkProperties must be non-null when
     * breakType is DATA.
     */
    public int setBreakpoint(long address, ControlPoint.BreakType breakType, int passCount, DataBreakpointProperties dbkProperties)
    {
        int breakpointNumber = -1; //FAILED RETURN VALUE
        
        WritableControlPoint cp = null;
        if(cpm != null)
        {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts != null) {
                // Records how many control points were free before this allocation; getSupportedBP
                // returns this and reports -1 until this overload first runs.
                supportedBP = cpts.getNumberAvailableProgramControlPoints();
            }
            if(cpts != null && cpts.getNumberAvailableProgramControlPoints() > 0)
            {
                try
                {
                    cp = cpts.getNewControlPoint();					
                    cp.setBreakType(breakType);
                    cp.setBreakAddress(address);
                    cp.setPassCount(passCount);
                    
                    if (breakType == ControlPoint.BreakType.DATA) {
                        cp.setAccessType(dbkProperties.getAccessType());
                        cp.setMatchBP(dbkProperties.getMatchBP());
                        cp.setDataWidth(dbkProperties.getDataWidth());  
                        cp.setMatch(dbkProperties.getMatchValue());
                        // The address is resolved only after access type, match flag, width and
                        // match value are set.
                        cp.resolveBreakAddress();
                    }
                                            
                    cp.setEnabled(true);
                    
                    breakpointNumber = nextAvailableBreakpointNumber;
                    wcpMap.put(nextAvailableBreakpointNumber++, cp);
                    
                    MPLABLogger.mplog.log(Level.FINE, String.format("Set temporary breakpoint at 0x%X", address));
                                   
                }
                catch(Exception e)
                {
                    MPLABLogger.mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    CCSLogger.CCSlog("Exception setting breakpoint: " + e.getMessage());
                }
                finally
                {
                    cpm.commitAndReleaseWritableControlPointStore(cpts);
                }
            }
            else { //breakpoint limit reached
                breakpointNumber = -2;
                if (cpts != null) {
                    cpm.commitAndReleaseWritableControlPointStore(cpts);
                }
            }
        }
        
        // cp stays null when no control point was obtained, either because cpm was null or because
        // none were free.
        if (cp == null) {
            MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to set temporary breakpoint at 0x%X", address));
            CCSLogger.CCSlog(String.format("Failed to set temporary breakpoint at 0x%X", address));
        }
                     
        return breakpointNumber;
    }
        
    /**
     * Same flow as the address overload, but the break location is a symbol name. Running out of
     * control points gives -1 here rather than -2, and supportedBP is not updated.
     */
    public int setBreakpoint(String varname, ControlPoint.BreakType breakType, int passCount, DataBreakpointProperties dbkProperties)
    {
        int breakpointNumber = -1; //FAILED RETURN VALUE
        
        WritableControlPoint cp = null;
        if(cpm != null)
        {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if(cpts != null && cpts.getNumberAvailableProgramControlPoints() > 0)
            {
                try
                {
                    cp = cpts.getNewControlPoint();	
                    cp.setBreakType(breakType);
                    cp.setSymbolName(varname);
                    cp.setPassCount(passCount);
                    
                    if (breakType == ControlPoint.BreakType.DATA) {
                        cp.setAccessType(dbkProperties.getAccessType());
                        cp.setMatchBP(dbkProperties.getMatchBP());
                        cp.setDataWidth(dbkProperties.getDataWidth());  
                        cp.setMatch(dbkProperties.getMatchValue());
                        cp.resolveBreakAddress();
                    }
                                            
                    cp.setEnabled(true);
                    
                    breakpointNumber = nextAvailableBreakpointNumber;
                    wcpMap.put(nextAvailableBreakpointNumber++, cp);
                }
                catch(Exception e)
                {
                    MPLABLogger.mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    CCSLogger.CCSlog("Exception setting breakpoint: " + e.getMessage());
                }
                finally
                {
                    cpm.commitAndReleaseWritableControlPointStore(cpts);
                }
            }
            else if (cpts != null)
            {
                cpm.commitAndReleaseWritableControlPointStore(cpts);
            }
        }
        
        return breakpointNumber;
    }


	/**
	 * Program breakpoint placed on a function by symbol name; the rest follows the file-and-line
	 * overload.
	 */
	public int setBreakpoint(String file, String function, int passCount)
	{
		int breakpointNumber = -1; //FAILED RETURN VALUE
		WritableControlPoint cp = null;
		if(cpm != null)
		{
			WritableControlPointStore cpts = cpm.getWritableControlPointStore();
			if(cpts != null && cpts.getNumberAvailableProgramControlPoints() > 0)
			{
				try
				{
					cp = cpts.getNewControlPoint();
					cp.setBreakType(ControlPoint.BreakType.PROGRAM);
					cp.setSymbolName(function);
					cp.setPassCount(passCount);
					cp.setEnabled(true);

                    breakpointNumber = nextAvailableBreakpointNumber;
					wcpMap.put(nextAvailableBreakpointNumber++, cp);
				}
				catch(Exception e)
				{
					MPLABLogger.mplog.log(Level.WARNING, "Could not create a breakpoint", e);
					CCSLogger.CCSlog("Exception setting breakpoint: " + e.getMessage());
				}
				finally
				{
					cpm.commitAndReleaseWritableControlPointStore(cpts);
				}
			}
			else if (cpts != null)
			{
				cpm.commitAndReleaseWritableControlPointStore(cpts);
			}
		}
			return breakpointNumber;			
	}

	/**
	 * Clears one tracked breakpoint by number, or all of them when the number is -1. Unknown
	 * numbers are ignored.
	 */
	public void ClearBreakpoint(int breakpointNumber)
	{
		WritableControlPoint cp = null;

		if (wcpMap.containsKey(breakpointNumber))
		{
			cp = wcpMap.get(breakpointNumber);
            wcpMap.remove(breakpointNumber);
			ClearBreakpoint(cp);
		}
        else if (breakpointNumber == -1) {
            // The map is only read while iterating and cleared afterwards, which avoids modifying
            // the TreeMap during the loop.
            for(int i : wcpMap.keySet()) {
                cp = wcpMap.get(i);
                ClearBreakpoint(cp);
            }
            
            wcpMap.clear();
        }
	}

    /**
     * Clears only the first program control point found at the line's address, and drops its
     * breakpoint number from wcpMap.
     */
    public void ClearBreakpoint(String file, int line)
    {
        WritableControlPoint cp = null;
        long addr = getAddress(file, line);
        // The store is used only for the query and is released before ClearBreakpoint(cp), which
        // acquires the store again itself.
        WritableControlPointStore cpts = cpm.getWritableControlPointStore();
        if (cpts != null) {
                Collection<ControlPoint> cpCollection = null;
                cpCollection = cpts.query(new CPQ_Address(ControlPoint.BreakType.PROGRAM, addr));
                Iterator<ControlPoint> iterator = cpCollection.iterator();
                if (iterator.hasNext()) {
                        cp = (WritableControlPoint) iterator.next();
                }
                cpm.commitAndReleaseWritableControlPointStore(cpts);
                if (cp != null) {
                        ClearBreakpoint(cp);
                        final UUID cpId = cp.getUUID();
                        // Tracked entries are matched by control point UUID, since the queried
                        // object need not be the instance kept in wcpMap.
                        wcpMap.values().removeIf(w -> cpId.equals(w.getUUID()));
                }
        }
    }
	
	/**
	 * Deletes the control point from the mediator's store and commits; wcpMap is left to the
	 * caller.
	 */
	protected void ClearBreakpoint(WritableControlPoint cp)
	{
		WritableControlPointStore cpts = cpm.getWritableControlPointStore();
			
		if(cpts != null && cpm != null) {
			cpts.deleteControlPoint(cp);
			cpm.commitAndReleaseWritableControlPointStore(cpts);
			MPLABLogger.mplog.log(Level.FINE, String.format("Cleared breakpoint at 0x%X", cp.getBreakAddress()));
			CCSLogger.CCSlog(String.format("Cleared temporary breakpoint at 0x%X", cp.getBreakAddress()));
		}
	}

    /**
     * Finds the first tracked breakpoint whose break address matches and clears it. If none
     * matches, nothing is cleared and -1 is returned. Returns the number that was cleared.
     */
    public int ClearBreakpointA(long breakpointAddress)
    {
        int breakpointNumber = -1;
        WritableControlPoint cp;

        if (wcpMap != null && breakpointAddress >= 0) {
            // TreeMap keys ascend, so the lowest number wins. With breakpoints 0 and 3 both at
            // 0x200, 0 is returned and only 0 is cleared.
            for (int i : wcpMap.keySet()) {
                cp = wcpMap.get(i);
                if (cp != null && cp.getBreakAddress() == breakpointAddress) {
                    breakpointNumber = i;
                    break;
                }
            }
        }

        // The guard keeps -1 away from ClearBreakpoint(int), where it would clear every tracked
        // breakpoint.
        if (breakpointNumber != -1) {
            ClearBreakpoint(breakpointNumber);
        }
        
        return breakpointNumber;
    }
    
    public int getSupportedBP() {
        return supportedBP;
    }

	public boolean Erase()
	{
		boolean bRet = false;
		try
		{
			mdb.Erase();
			bRet = true;
		}
		catch (Exception e)
		{
			MPLABLogger.mplog.log(Level.FINE, e.getMessage());
			CCSLogger.CCSlog("Exception erasing: " + e.getMessage());
		}

		return bRet;
	}

    /**
     * The live map is returned, so changes made through it alter what ClearBreakpoint can find.
     */
    public Map<Integer, WritableControlPoint> getBreakpoints()
    {
        return wcpMap;
    }    
    	
	/**
	 * Starts the target only when canTargetRun allows it, and returns true in every case. On the
	 * first run with coverage enabled, a coverage report is built. Then execution starts and the
	 * call waits for the RUN event.
	 */
	public boolean run()
	{
		if (canTargetRun())
		{
			debugRunningEvent.resetEvent();

			if (codecov == null) {
				Properties props = assembly.GetToolProperties();
				if (props != null) {
					String ccen = props.getProperty("codecoverage.enabled");
					// The property value selects the mode: text starting with "Enabled" turns
					// coverage on, and its ending ("POR" or "Run") picks when counts reset.
					if (ccen != null && ccen.startsWith("Enabled")) {
						// With a HEX program no report is created, so codecov stays null and this
						// check repeats on every run.
						if (programWithHEX) {
							outputStream.println("************************ WARNING ************************");
							outputStream.println("Code coverage is enabled and programmed with HEX file!");
							outputStream.println("HEX file does not support code coverage functionality.");
							outputStream.println("Please try again with COF or ELF file for code coverage.");
							outputStream.println("*********************************************************");
						}
						else {
							MDBDebugTool tool = assembly.getLookup().lookup(MDBDebugTool.class);
							// A null lookup result passes the cast and is caught by the null check
							// below.
							CodeCoverage cc = (CodeCoverage) tool;
							if (cc != null) {
								codecov = new CodeCoverageReport(cc, assembly, outputStream);
							}

							// "POR" defers the coverage reset to Reset; "Run" resets it at the
							// start of every run below.
							if (ccen.endsWith("POR")) {
								ccresetonrun = false;
							}
							else if (ccen.endsWith("Run")) {
								ccresetonrun = true;
							}
						}
					}
				}
			}

			if (codecov != null && ccresetonrun) {
				codecov.Reset();
			}

			mdb.Run();
			// Blocks until Update raises the running event for the RUN notification.
			debugRunningEvent.waitEvent();
		}
		return true;
	}

	/**
	 * A count of 1 steps one instruction; any other count runs that many cycles. Either way the
	 * call waits for the halt event and returns true whenever the target was allowed to run, even
	 * if the command threw.
	 */
	public boolean stepInstr(long count)
	{
		boolean bRet = false;
		if (canTargetRun())
		{
			debugHaltEvent.resetEvent();
			try
			{
				if (count == 1)
				{
					mdb.StepInstr();
				}
				else
				{
					mdb.RunCycles(count);
				}
			}
			catch (Exception e)
			{
				MPLABLogger.mplog.log(Level.WARNING, e.getMessage());
				CCSLogger.CCSlog("Exception stepping: " + e.getMessage());
			}
			debugHaltEvent.waitEvent();
			bRet = true;
		} else {
                    CCSLogger.CCSlog("Step Failed: canTargetRun = false ( isconnected = "+ String.valueOf(isConnected()) +", targetState = " + String.valueOf(targetState) + ")");
            }
            
		return bRet;
	}

	/**
	 * Steps into the next source line and waits for the halt notification. Returns false only when
	 * the target could not run.
	 */
	public boolean stepIn()
	{
		boolean bRet = false;
		if (canTargetRun())
		{
			debugHaltEvent.resetEvent();
			try
			{
				mdb.StepIn();
			}
			catch (Exception e)
			{
				MPLABLogger.mplog.log(Level.WARNING, e.getMessage());
				CCSLogger.CCSlog("Exception stepping in: " + e.getMessage());
			}
			debugHaltEvent.waitEvent();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Only DebugException is caught here, unlike stepIn, which catches any exception.
	 */
	public boolean stepOver()
	{
		boolean bRet = false;
		if (canTargetRun())
		{
			debugHaltEvent.resetEvent();
			try
			{
				mdb.StepOver();
			}
			catch (DebugException e)
			{
				MPLABLogger.mplog.log(Level.WARNING, e.getMessage());
				CCSLogger.CCSlog("Exception stepping over: " + e.getMessage());
			}
			debugHaltEvent.waitEvent();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Works in any connected state, not only the states canTargetRun accepts.
	 */
	public void halt() {
		if (isConnected()) {
			debugHaltEvent.resetEvent();
			try {
				mdb.Halt();

				// The coverage report is shown after the halt command is issued but before the
				// halt notification is awaited.
				if (codecov != null) {
					codecov.Display();
				}
			}
			catch (DebugException e)
			{
				MPLABLogger.mplog.log(Level.FINE, e.getMessage());
				CCSLogger.CCSlog("Exception halting: " + e.getMessage());
			}
			debugHaltEvent.waitEvent();
		} else {
			CCSLogger.CCSlog("Not Halted: isConnected = false");
		}
	}

	/**
	 * Reset the target device if the debugger is connected
	 * @param main - Boolean to run to main.
     */
	public void Reset(boolean main) {
		if (isConnected()) {
			debugHaltEvent.resetEvent();
			try {
				// Coverage is cleared here only in "POR" mode; in "Run" mode run clears it
				// instead.
				if (codecov != null && !ccresetonrun) {
					codecov.Reset();
				}

				mdb.Reset(main);
			}
			catch (DebugException e)
			{
				MPLABLogger.mplog.log(Level.FINE, e.getMessage());
				CCSLogger.CCSlog("Exception resetting: " + e.getMessage());
			}
			debugHaltEvent.waitEvent();
		} else {
			CCSLogger.CCSlog("Not Reset: isConnected = false");
		}
	}

	/**
	 * With a pending assembly, any previous assembly is torn down and the new one adopted. Without
	 * one, the current assembly is disconnected and reconnected. Returns whether Connect
	 * succeeded.
	 */
	public boolean connect(Debugger.CONNECTION_TYPE connectType)
	{
		if (futureasm != null)
		{
			if (assembly != null)
			{
				// Tracked breakpoints are cleared while cpm still belongs to the old assembly,
				// before that assembly is destroyed.
				ClearBreakpoint(-1);
				// The translator and simulator are cached per assembly and looked up again lazily
				// for the new one.
				translator = null;
				simulator = null;
				assemblyFactory.Destroy(assembly);
			}
			assembly = futureasm;
			futureasm = null;
			symbolMap = new SymbolMap(assembly);
			
			cpm = assembly.getLookup().lookup(ControlPointMediator.class);

			mdb = assembly.getLookup().lookup(Debugger.class);
		}
		else
		{
			disconnect();
		}
        
		try
		{
			((Subject)mdb).Attach(this, null);
			mdb.Connect(connectType);
			isConnected = true;
		}
		catch (DebugException e)
		{
			isConnected = false;
			CCSLogger.CCSlog("Exception connecting: " + e.getMessage());
		}

		return isConnected;
	}

	/**
	 * Does nothing unless connected. After detaching, it waits for any coverage report to finish
	 * and drops it, so the next run builds a new one.
	 */
	public void disconnect()
	{
		if (isConnected())
		{
			mdb.Detach(this, null);
			mdb.Disconnect();
			isConnected = false;

			if (codecov != null) {
				codecov.waitForReportToComplete();
				codecov = null;
			}
		}
	}

	public boolean isConnected()
	{
		return isConnected;
	}


	/**
	 * While runningFlag is set, the fixed value 0xffffff is returned and the debugger is not
	 * queried.
	 */
	public long getPC()
	{
		if (runningFlag)
		{
			return 0xffffff;
		}
		else
		{
			return mdb.GetPC();
		}
	}

	/**
	 * Returns null on a translator error. translator must already have been looked up by
	 * getAddress, addressToSourceLine or connect-time use, since no lookup happens here.
	 */
	public Collection<ISymbol> getSymbols(long lScope, long lPC)
	{
		Collection<ISymbol> symbols = null;

		try
		{
			symbols = translator.getSymbols(lScope, lPC);
		}
		catch (TranslatorException e) {/* ignore */ }

		return symbols;
	}

	public ITranslator.AddrToLn addressToSourceLine(long lAddress)
	{
		ITranslator.AddrToLn addrToLn = null;

		makeSureTranslatorExists();

		try
		{
			addrToLn = translator.addressToSourceLine(lAddress);
		}
		catch (TranslatorException e) { /* ignore */ }

		return addrToLn;
	}


	public ToolEvent.EVENTS getTargetState()
	{
		return targetState;
	}

	public Debugger getMDB()
	{
		return mdb;
	}

	/**
	 * Returns the start address of the code generated for the line, or -1 when the translator
	 * cannot map it.
	 */
	public long getAddress(String file, int line)
	{
		ITranslator.LnToAddr lnToAddr;
		long addr = -1;

		makeSureTranslatorExists();

		try
		{
			lnToAddr = translator.sourceLineToAddress(file, line);
			addr = lnToAddr.lStartAddr;
		}
		catch (TranslatorException ex)
		{
			addr = -1;
		}
		return addr;
	}

	/**
	 * Uses a substring match and returns the first map value containing the name, so "main.c" also
	 * matches a path ending in "mymain.c".
	 */
	public String getFilePathFromName(String name)
	{
		String filePath = null;

		try
		{
			Map<String, String> fileMap = translator.getSourceFilesMap();
			for(String val : fileMap.values())
			{
				if(val.contains(name))
				{
					filePath = val;
					break;
				}
			}
		}
		catch (TranslatorException e) { /* ignore */ }

		return filePath;
	}

	
	/**
	 * Takes the first source line mapped to the current PC, or returns null on a translator error.
	 * Like getSymbols, it relies on translator already being set.
	 */
	public ISourceLine getCurrentSourceLine()
	{
		ITranslator.SrcLinesFromAddr slfa;
		ISourceLine ln = null;

		try
		{
			long pc = getPC();
			slfa = translator.sourceLinesFromAddress(pc, false);
			ln = slfa.result.get(0);
		}
		catch(TranslatorException e) { /* ignore */ }

		return ln;

	}
    
    /**
     * Interruptions and any other exceptions are swallowed, so the caller cannot tell whether the
     * full time elapsed.
     */
    public static void sleep(int ms)
    {
        try {Thread.sleep(ms);} catch (Exception e) {}
    }

	public SymbolMap getSymbolMap()
	{
		return symbolMap;
	}

	public void attachDebugEventObserver(Observer observer)
	{
		debugEventObserver = observer;
	}

	/**
	 * Prefers the connected assembly, whereas getToolProperties and SetToolProperties prefer the
	 * pending one.
	 */
	public Assembly getAssembly()
	{
		return (assembly != null)? assembly : futureasm;
	}

	public Properties getToolProperties()
	{
		Properties prprts = null;

		if(futureasm != null)
		{
			prprts = futureasm.GetToolProperties();
		}
		else if (assembly != null)
		{
			prprts = assembly.GetToolProperties();
		}

		return prprts;
	}

	public void SetToolProperties(Properties prprts)
	{
		if(assemblyFactory != null)
		{
			assemblyFactory.SetToolProperties((futureasm != null)?futureasm : assembly, prprts);
		}
	}


	/**
	 * Lazily looks up the translator; connect resets it to null so the next call fetches the one
	 * for the new assembly.
	 */
	private void makeSureTranslatorExists()
	{
		if (translator == null)
		{
			translator = assembly.getLookup().lookup(ITranslator.class);
		}
	}

	/**
	 * Running commands are allowed only while connected and after the last event was HALT, RESET
	 * or PROGRAM_DONE. Before any event arrives targetState is null, so these commands are
	 * refused.
	 */
	private boolean canTargetRun()
	{
		boolean canTargetRun = false;
		if (isConnected()  &&
			(targetState == ToolEvent.EVENTS.HALT || targetState == ToolEvent.EVENTS.RESET || targetState == ToolEvent.EVENTS.PROGRAM_DONE))
		{
			canTargetRun = true;
		}

		return canTargetRun;
	}

    /**
     * The frame query gets true as its second argument unless n is 1. Returns null when the target
     * cannot run or the query throws.
     */
    public List<CallStackSupport.Frame> getCallStack(int n, boolean full)
    {
        List<CallStackSupport.Frame> frames = null;

        if(canTargetRun())
        {
            try
            {
                CallStackSupport stack = translator.getCallStackSupportProvider();
                frames = stack.getCallStackFrames(mdb.GetPC(), (n != 1));
            }
            catch (Exception e) { /* ignore */ }
        }

        return frames;
    }

	/**
	 * Selects the memory model used: PERIPHERAL maps to PeripheralMemory, PROGRAM to
	 * ProgramMemory, RAM to FileRegisters and EE to EEData.
	 */
	public static enum MEMORY_TYPE
	{
		PERIPHERAL,
		PROGRAM,
		RAM,
		EE;
	}

	/**
	 * Only RAM is refreshed from the target before reading; the other types read the model's
	 * virtual memory as it is. When no model is found, an array of nbytes zero bytes is returned.
	 */
	public byte[] readMemory(MEMORY_TYPE type, long address, int nbytes)
	{
		MemoryModel mem = null;
		byte[] data = new byte[nbytes];

		switch(type) {
		case PERIPHERAL:
			mem = assembly.getLookup().lookup(PeripheralMemory.class);
			break;
		case PROGRAM:
			mem = assembly.getLookup().lookup(ProgramMemory.class);
			break;
		case RAM:
			mem = assembly.getLookup().lookup(FileRegisters.class);
			if (mem != null) {
				mem.GetVirtualMemory().RefreshFromTarget(address, nbytes);
			}
			break;
		case EE:
			mem = assembly.getLookup().lookup(EEData.class);
			break;
		}

		if (mem != null) {
			mem.GetVirtualMemory().Read(address, nbytes, data);
		}
		return data;
	}

	/**
	 * Writes into virtual memory and then commits it to the target; nothing happens when the model
	 * is not found.
	 */
	public void writeMemory(MEMORY_TYPE type, long address, int nbytes, byte[] data)
	{
		MemoryModel mem = null;

		switch(type) {
		case PERIPHERAL:
			mem = assembly.getLookup().lookup(PeripheralMemory.class);
			break;
		case PROGRAM:
			mem = assembly.getLookup().lookup(ProgramMemory.class);
			break;
		case RAM:
			mem = assembly.getLookup().lookup(FileRegisters.class);
			break;
		case EE:
			mem = assembly.getLookup().lookup(EEData.class);
			break;
		}

		if (mem != null) {
			mem.GetVirtualMemory().Write(address, nbytes, data);
			mem.GetVirtualMemory().CommitToTarget();
		}
	}

	/**
	 * Read by run to decide whether code coverage can be set up.
	 */
	public void setProgramFileType(boolean hex)
	{
		programWithHEX = hex;
	}
        
	/**
	 * Reports the stopwatch cycle count and, when a clock rate is known, the elapsed time scaled
	 * down to ms, µs or ns until it is at least 1. For example, 8000 cycles at 4,000,000 cycles
	 * per second is 0.002 s, shown as "(2 ms)". Returns "undefined" without a debugger or a count.
	 */
	public String getStopwatchContent()
	{
            String output = "Stopwatch cycle count = ";

            if (mdb != null) {
                Long val = mdb.GetStopwatchCount();

                double m_simCyclesPerSecond = getCyclesPerSecond();

                // value is valid, we can continue
                if(val != null) {
                    output += val.toString();

                    // getCyclesPerSecond returns 0 for tools other than the simulator, so only the
                    // cycle count is shown for them.
                    if (m_simCyclesPerSecond != 0) {
                        Double time = (1.0 * val) / m_simCyclesPerSecond;

						String unit = "s";
						if(time < 1) {
							time *= 1000;
							unit = "ms";
							if(time < 1) {
                                time *= 1000;
                                unit = "\u00B5s";
								if(time < 1) {
                                    time *= 1000;
                                    unit = "ns";
                                }
                            }
                        }

						// Shows up to six decimal places and drops trailing zeros.
						DecimalFormat df = new DecimalFormat("###.######");
                        output += " (" + df.format(time) + " " + unit + ")";
                    }
                }
                else
                {
                    output = "undefined";
                }
            }
            else
            {
                output = "undefined";
            }
        
            return output;
	}

	/**
	 * Has no effect when there is no mediator or it offers no stopwatch controller.
	 */
	public void stopwatchResetOnRun(boolean reset)
	{
		if (cpm != null)
		{
			StopwatchController swc = cpm.getStopwatchController();
			
			if (swc != null)
			{
				swc.setResetStopwatchOnRun(reset);
			}
		}
	}
        
    /*
    * Clears the stopwatch through the Simulator lookup; only the simulator tool is supported.
    */
    public boolean clearStopwatch() {
        
        boolean cleared = false;
        if (assembly.GetToolName().equalsIgnoreCase("simulator")) {
                    
            if (simulator == null) {
                simulator = assembly.getLookup().lookup(Simulator.class);
            }
            
            // instanceof also rejects a null lookup result, in which case false is returned.
            if (simulator instanceof Simulator) {
                simulator.resetStopwatch();
                cleared = true;
            }           
        }
        
        return cleared;
    }
    
    /**
     * Gives 0 for non-simulator tools. For the simulator it combines oscillator.frequency with
     * oscillator.frequencyunit, for example "8" and "Mega" give 8,000,000 and "32.768" with "Kilo"
     * gives 32,768. Without a frequency property it defaults to 1 Mega, which is 1,000,000.
     */
    private double getCyclesPerSecond() {
        
        double cyclesPerSecond = 0;

        if (assembly.GetToolName().equalsIgnoreCase("simulator"))
        {
            Properties properties = assembly.GetToolProperties();

            cyclesPerSecond = 1.0;
            String units = "Mega";
            boolean error = false;


            if (properties != null)
            {
                Enumeration pEnum = properties.propertyNames();

                try {
                    // The loop ends when nextElement throws NoSuchElementException after the last
                    // property name.
                    while (true) {
                        Object property = pEnum.nextElement();

                        if (property instanceof String) {
                            String propertyName = (String) property;
                            
                            String value = properties.getProperty(propertyName);
                            
                            if (propertyName.equalsIgnoreCase("oscillator.frequency")) {
                                if (value != null && !value.isEmpty()) {
                                     cyclesPerSecond = Double.parseDouble(value);
                                }
                                else {
                                    error = true;
                                }
                            }
                            else if (propertyName.equalsIgnoreCase("oscillator.frequencyunit")) {
                                if (value != null && !value.isEmpty()) {
                                    units = value;
                                }
                            }
                        }
                    }
                }
                catch (NoSuchElementException ex) {
                    // do nothing
                }
                catch (Exception ex) {
                    // if an exception occurs, the default frequency is used
                    error = true;
                }
            }

            

            // An empty frequency or a number that fails to parse falls back to 1,000,000 cycles
            // per second. A unit other than Mega or Kilo leaves the value unscaled.
            if (error) {
                cyclesPerSecond = 1000000;
            }
            else {
                if (units.equalsIgnoreCase("Mega")) {
                    cyclesPerSecond *= 1000000;
                }
                else if (units.equalsIgnoreCase("Kilo")) {
                    cyclesPerSecond *= 1000;
                }
            }
        }			
        
        return cyclesPerSecond;
    }

    AssemblyFactory assemblyFactory = null;
    /**
     * Connected assembly; futureasm holds the one built by setDevice until connect adopts it.
     */
    Assembly assembly = null;
    Assembly futureasm = null;
    ControlPointMediator cpm = null;
    Debugger mdb = null;
    Simulator simulator = null;
    SymbolMap symbolMap = null;
    ITranslator translator = null;

    /**
     * Each command resets its event before issuing and waits on it afterwards; Update raises it
     * when the matching notification arrives.
     */
    private Event debugHaltEvent = new Event("debugHaltEvent");
    private Event debugRunningEvent = new Event("debugRunningEvent");
    private Event programDoneEvent = new Event("programDoneEvent");

    private ToolEvent.EVENTS targetState = null;

    /**
     * Breakpoint numbers mapped to their control points, kept in ascending number order.
     */
    TreeMap<Integer, WritableControlPoint> wcpMap = new TreeMap<Integer, WritableControlPoint>();
    /**
     * Increments on every successful setBreakpoint and is never decremented or reset.
     */
    int nextAvailableBreakpointNumber = 0;
    Observer debugEventObserver = null;
    boolean isConnected = false;
    boolean isProgramSuccess = false;

	private CodeCoverageReport codecov = null;
	private boolean ccresetonrun = false;
	private boolean programWithHEX = false;

	private IOOutputStream outputStream = null;

    /**
     * Set on RUN and cleared on HALT in Update; getPC reads it.
     */
    boolean runningFlag;
    /**
     * Free control point count captured by the address setBreakpoint overload.
     */
    private int supportedBP = -1;
}

/*
 * Wraps one debugging session for a command-line front end around an assembly of device, tool and
 * debugger. setDevice builds a pending assembly (futureasm) for a device and records its pack
 * details, and connect promotes that pending assembly to the active one and looks up its control
 * point mediator and debugger. The run, step, halt and reset calls drive the debugger and then
 * wait on Event objects that Update sets from ToolEvents, so the observer must be attached before
 * those calls are made. Breakpoints go through a writable control point store and are numbered in
 * wcpMap. Memory access, stopwatch, code coverage reports and pack selection use the same active
 * assembly.
 */
package com.microchip.mplab.mdb.debugapi;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.DeviceProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.mdb.debugapi.cmd.cli.ConfigNetworkTool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.AccessType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.DataWidth;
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
import com.microchip.mplab.mdbcore.debugger.Debugger.CONNECTION_TYPE;
import com.microchip.mplab.mdbcore.debugger.Debugger.PROGRAM_OPERATION;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.debugger.internal.Debugger2;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.simulator.CodeCoverage;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator.AddrToLn;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator.LnToAddr;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator.SrcLinesFromAddr;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;

import org.openide.util.Lookup;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

public class CmdDebugger implements Observer {

    /**
     * Holds the settings of a data breakpoint. The setBreakpoint overloads copy them into a
     * control point only when the break type is DATA. Because this is an inner, non-static class,
     * creating one needs an enclosing instance, as in debugger.new DataBreakpointProperties(...).
     */
    public class DataBreakpointProperties {

        private AccessType accessType;
        private boolean matchBP;
        private DataWidth dataWidth;
        private long matchValue;

        public DataBreakpointProperties(AccessType accessType, boolean matchBP, DataWidth dataWidth, long matchValue) {
            this.accessType = accessType;
            this.matchBP = matchBP;
            this.dataWidth = dataWidth;
            this.matchValue = matchValue;
        }

        public AccessType getAccessType() {
            return accessType;
        }

        public boolean getMatchBP() {
            return matchBP;
        }

        public DataWidth getDataWidth() {
            return dataWidth;
        }

        public long getMatchValue() {
            return matchValue;
        }

    }

    /**
     * An empty device name skips setDevice, so no pending assembly is built and connect has
     * nothing to promote. A null name fails here on length(). The valid MDB-specific property
     * names are registered before the output stream is stored.
     */
    public CmdDebugger(String device, IOOutputStream outputStream) {
        if (device.length() > 0) {
            setDevice(device);
        }
        setMdbSpecificProperties();
        this.outputStream = outputStream;
    }
    private void setMdbSpecificProperties() {
        addValideSpecificPropertyNames(ConfigNetworkTool.getSpecificProperties());
    }
    /**
     * Returns false and leaves futureasm null if any step throws, including an empty Optional from
     * getMPLABVersionInfo, where get() throws. On success the pending assembly is ready for
     * setTool, SetToolProperties and connect.
     */
    public final boolean setDevice(String deviceName) {
        boolean bRet = false;
        try {
            // Upper-cases the name and then restores the mixed-case family prefixes. For example,
            // "atmega328p" becomes "ATMEGA328P" and then "ATmega328P", and "dspic33x" becomes
            // "DSPIC33X" and then "dsPIC33X". Only the normalized name d goes to
            // assemblyFactory.Create and the compatible-pack lookup. The installed-pack and device
            // lookups below use deviceName as given.
            String d= deviceName.toUpperCase();
            if (d.startsWith("DS")){
                d=d.replaceFirst("DS", "ds");
            } else
            if (d.startsWith("ATMEGA")){
                d=d.replaceFirst("ATMEGA", "ATmega");
            } else 
            if (d.startsWith("ATTINY")){
                d=d.replaceFirst("ATTINY", "ATtiny");
            } else
            if (d.startsWith("ATXMEGA")){
                d=d.replaceFirst("ATXMEGA", "ATxmega");
            }            
            assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);
            futureasm=assemblyFactory.Create(d);
            Optional<Map.Entry<String, String>> mplabVersionInfo = DeviceSupport.getMPLABVersionInfo();
            MPLABPackContext pack = PackManagerService.getPackRepoProvider().getLatestInstalledCompatibleDFP(
                                    d, mplabVersionInfo.get().getKey(), mplabVersionInfo.get().getValue());
            // installedPacks is the list that changePack searches for a matching version.
            installedPacks = PackManagerService.getPackRepoProvider().getInstalledPacksAndDependencies(deviceName);
            deviceProvider = PackManagerService.getDeviceProvider();
            device = deviceProvider.getDevice(deviceName, pack);
            // When no device is found, packName, inUsedPackVersion, packPath and availablePacks
            // keep their earlier values, or stay null on a first call, in which case getPackInfo
            // reports "ERROR!!!".
            if (device != null) {
                packName = device.getPackName();
                inUsedPackVersion = device.getPackVersion();
                packPath = device.getAbsolutePackLocation().getParent().toString();
                availablePacks = PackManagerService.getPackRepoProvider().getInstalledPackVersions(packName);
            }
            futureasm.SetHeader("");
            // The assembly's working directory is the JVM's current directory, taken from the
            // user.dir system property.
            assemblyFactory.ChangeDirectory(futureasm, System.getProperty("user.dir"));
            bRet = true;
        } catch (Exception e) {
            String error = "CmdDebugger::setDevice. Exception" + e;
            mplog.log(Level.SEVERE, e, () -> error);
            System.err.println(error);
            futureasm=null;
            bRet = false;
        }
        return bRet;
    }

    /**
     * Needs a successful setDevice, because device, installedPacks and deviceProvider are read
     * here. A version equal to the one in use does nothing. Otherwise the version must match an
     * installed pack exactly, as a string. The rebuilt assembly goes into futureasm, so the new
     * pack takes effect only at the next connect. availablePacks is not changed.
     */
    public void changePack(String packVersion) {
        if (!packVersion.equals(inUsedPackVersion)) {
            String deviceName = device.getName();
            MPLABPackContext pack = null;
            for (MPLABPackContext p : installedPacks) {
                if (p.getVersion().equals(packVersion)) {
                    pack = p;
                    break;
                }
            }
            if (pack == null) {
                System.out.println("Pack is not valid or not installed.");
                return;
            }
            Device newDevice = deviceProvider.getDevice(deviceName, pack);
            if (newDevice != null) {
                device = newDevice;
                inUsedPackVersion = packVersion;
                packPath = device.getAbsolutePackLocation().getParent().toString();
                System.out.println("Change the in used pack to " + packVersion);
                // Replaces whatever pending assembly existed with one built from the explicit
                // Device, so it uses the chosen pack.
                futureasm=assemblyFactory.Create(deviceName, device);
                assemblyFactory.ChangeDirectory(futureasm, System.getProperty("user.dir"));
            } else {
                System.out.println("Error! Failed to change pack.");
            }
        }
    }
    // interface method
    @Override
    public void Update(Object what) {
        // targetState is stored before the switch, so canTargetRun sees every event kind,
        // including those the switch ignores. RESET releases waiters on debugHaltEvent but leaves
        // runningFlag unchanged.
        if (what instanceof ToolEvent) {
            targetState = ((ToolEvent) what).GetEvent();
            switch (targetState) {
                case RUN:
                    runningFlag = true;
                    mplog.log(Level.FINE, "Debugger is running");
                    debugRunningEvent.setEvent();
                    break;
                case HALT:
                    runningFlag = false;
                    mplog.log(Level.FINE, "Debugger halted");
                    debugHaltEvent.setEvent();
                    break;
                case PROGRAM_DONE:
                    mplog.log(Level.FINE, "Program is done");
                    programDoneEvent.setEvent();
                    break;
                case RESET:
                    debugHaltEvent.setEvent();
                    break;
                default:
                    break;
            }
        }
        // Every update, ToolEvent or not, is passed on to the observer given to
        // attachDebugEventObserver, if one is attached.
        if(this.debugEventObserver != null){
        	this.debugEventObserver.Update(what);
        }
    }

    /**
     * Becomes true on a RUN event and false on a HALT event. It starts false.
     */
    public boolean getFlag(){
        return runningFlag;
    }
    /**
     * Targets the pending assembly when one exists, otherwise the active one. assemblyFactory is
     * only set in setDevice, so setDevice must have run first.
     */
    public void setTool(String toolname, String toolclass, String platformToolFlavor, String toolid) {
        assemblyFactory.ChangeTool(((futureasm!=null) ? futureasm : assembly), toolname, toolclass, platformToolFlavor, toolid);
    }

    /**
     * Needs a prior connect, since it uses the active assembly's Loader and mdb. The file is
     * loaded first. The debugger is then disconnected if needed, connected again with ctype after
     * a 500 ms pause, and programmed with AUTO_SELECT. This reconnect does not change the
     * isConnected field. A LoadException or DebugException prints its message and returns false.
     */
    public boolean program(String file) {
        isProgramSuccess = false;
        try {
            // Reset so that a PROGRAM_DONE event from an earlier program run is not left set. This
            // method never waits on it itself.
            programDoneEvent.resetEvent();
            Loader loader = assembly.getLookup().lookup(Loader.class);
            loader.Load(file);
            if (mdb.IsConnected())
            	mdb.Disconnect();
            sleep(500);
            mdb.Connect(ctype);
            mdb.Program(PROGRAM_OPERATION.AUTO_SELECT);
            isProgramSuccess = true;
            mplog.log(Level.FINE, "Program Done");
        } catch (LoadException le) {
            String msg = le.getMessage();
            mplog.log(Level.FINE, msg);
            System.out.println(msg);
        } catch ( DebugException de ) {
            mplog.log(Level.FINE, de.getMessage());
            System.out.println(de.getMessage());
        }
        return isProgramSuccess;
    }

    /**
     * Returns the new breakpoint number, or -1. The line must first resolve to an address through
     * the translator, and getAddress returns -1 when it does not.
     */
    public int setBreakpoint(String file, int line, int passCount) {
        int breakpointNumber = -1; // -1 means failure to set breakpoint
        if (getAddress(file, line) == -1) { // if no address returned for file/line, don't create breakpoint
            return breakpointNumber;
        }
        WritableControlPoint cp = null;
        // The store taken from cpm is handed back on every path: committed after an attempt, even
        // one that threw, or released unchanged when no program control points are free.
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts!= null) {
                if (cpts.getNumberAvailableProgramControlPoints() > 0) {
                    try {
                        cp = cpts.getNewControlPoint();
                        cp.setBreakType(BreakType.PROGRAM);
                        cp.setFileNameAndLine(file, line);
                        cp.setPassCount(passCount);
                        cp.setEnabled(true);
                        // Numbers come from a counter that only increases here, so numbers of
                        // cleared breakpoints are not reused. For example, setting three
                        // breakpoints gives 0, 1 and 2. Clearing 1 and setting another gives 3.
                        breakpointNumber = nextAvailableBreakpointNumber;
                        wcpMap.put(nextAvailableBreakpointNumber, cp);
                        nextAvailableBreakpointNumber++;
                    } catch (Exception e) {
                        mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    }
                    finally {
                        cpm.commitAndReleaseWritableControlPointStore(cpts);
                    }
                } else {
                    cpm.releaseWritableControlPointStore(cpts);
                }
            }
        }
        return breakpointNumber;
    }

    /**
     * dbkProperties is read only for BreakType.DATA, so other break types may pass null. The
     * free-slot check counts program control points whatever breakType is.
     */
    public int setBreakpoint(long address, BreakType breakType, int passCount, DataBreakpointProperties dbkProperties) {
        int breakpointNumber = -1; // -1 means failure to set breakpoint
        WritableControlPoint cp = null;
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts!= null) {
                if (cpts.getNumberAvailableProgramControlPoints() > 0) {
                    try {
                        cp = cpts.getNewControlPoint();
                        cp.setBreakType(breakType);
                        cp.setBreakAddress(address);
                        cp.setPassCount(passCount);
                        // The access type, match settings and data width are set before
                        // resolveBreakAddress, so the address is resolved with the full data
                        // configuration in place.
                        if(breakType == BreakType.DATA){
                            cp.setAccessType(dbkProperties.getAccessType());
                            cp.setMatchBP(dbkProperties.getMatchBP());
                            cp.setDataWidth(dbkProperties.getDataWidth());
                            cp.setMatch(dbkProperties.getMatchValue());
                            cp.resolveBreakAddress();
                        }
                        cp.setEnabled(true);
                        breakpointNumber = nextAvailableBreakpointNumber;
                        wcpMap.put(nextAvailableBreakpointNumber, cp);
                        nextAvailableBreakpointNumber++;
                        // %X prints the address in upper-case hex, so 496 is logged as 0x1F0.
                        mplog.log(Level.FINE, String.format("Set temporary breakpoint at 0x%X", address));
                    } catch (Exception e) {
                        mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    }
                    finally {
                        cpm.commitAndReleaseWritableControlPointStore(cpts);
                    }
                } else {
                    cpm.releaseWritableControlPointStore(cpts);
                }
            }
        }
        // cp stays null only when no control point was obtained: cpm or the store was null, or no
        // slots were free.
        if(cp == null){
            mplog.log(Level.WARNING, String.format("Failed to set temporary breakpoint at 0x%X", address));
        }
        return breakpointNumber;
    }

    /**
     * Same flow as the address overload, except the control point is keyed by a symbol name, and
     * the store resolves that name rather than this method. For DATA breaks, dbkProperties must be
     * non-null.
     */
    public int setBreakpoint(String varname, BreakType breakType, int passCount, DataBreakpointProperties dbkProperties) {
        int breakpointNumber = -1; // -1 means failure to set breakpoint
        WritableControlPoint cp = null;
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts!= null) {
                if (cpts.getNumberAvailableProgramControlPoints() > 0) {
                    try {
                        cp = cpts.getNewControlPoint();
                        cp.setBreakType(breakType);
                        cp.setSymbolName(varname);
                        cp.setPassCount(passCount);
                        if(breakType == BreakType.DATA){
                            cp.setAccessType(dbkProperties.getAccessType());
                            cp.setMatchBP(dbkProperties.getMatchBP());
                            cp.setDataWidth(dbkProperties.getDataWidth());
                            cp.setMatch(dbkProperties.getMatchValue());
                            cp.resolveBreakAddress();
                        }
                        cp.setEnabled(true);
                        breakpointNumber = nextAvailableBreakpointNumber;
                        wcpMap.put(nextAvailableBreakpointNumber, cp);
                        nextAvailableBreakpointNumber++;
                     } catch (Exception e) {
                        mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    }
                    finally {
                        cpm.commitAndReleaseWritableControlPointStore(cpts);
                    }
                } else {
                    cpm.releaseWritableControlPointStore(cpts);
                }
            }
        }
        return breakpointNumber;
    }

    /**
     * Creates a PROGRAM breakpoint by symbol name, using function. It returns -1 when cpm or the
     * store is null, when no program control points are free, or when creating the control point
     * throws.
     */
    public int setBreakpoint(String file, String function, int passCount){
        int breakpointNumber = -1; // -1 means failure to set breakpoint
        WritableControlPoint cp = null;
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts != null) {
                if (cpts.getNumberAvailableProgramControlPoints() > 0) {
                    try {
                        cp = cpts.getNewControlPoint();
                        cp.setBreakType(BreakType.PROGRAM);
                        cp.setSymbolName(function);
                        cp.setPassCount(passCount);
                        cp.setEnabled(true);
                        breakpointNumber = nextAvailableBreakpointNumber;
                        wcpMap.put(nextAvailableBreakpointNumber, cp);
                        nextAvailableBreakpointNumber++;
                    } catch (Exception e) {
                        mplog.log(Level.WARNING, "Could not create a breakpoint", e);
                    }
                    finally {
                        cpm.commitAndReleaseWritableControlPointStore(cpts);
                    }
                } else {
                    cpm.releaseWritableControlPointStore(cpts);
                }
            }
        }
        return breakpointNumber;
    }

    // Clear this breakpoint (breakpointNumber == -1 clears ALL breakpoints).
    public void ClearBreakpoint(int breakpointNumber) {
        WritableControlPoint cp = null;
        // A known number is removed from wcpMap and deleted from the store. -1 clears every
        // numbered breakpoint. Any other unknown number does nothing.
        if (wcpMap.containsKey(breakpointNumber)) {
            cp = wcpMap.get(breakpointNumber);
            wcpMap.remove(breakpointNumber);
            ClearBreakpoint(cp);
        } else if (breakpointNumber == -1) {
            // The loop only reads wcpMap, and ClearBreakpoint(cp) does not touch the map. The map
            // is emptied after the loop, which avoids changing it while iterating its keySet.
            for (int i : wcpMap.keySet()) {
                cp = wcpMap.get(i);
                ClearBreakpoint(cp);
            }
            wcpMap.clear();
        }
    }

    // Clear the program breakpoint at the address of this source line.
    public void ClearBreakpoint(String file, int line) {
        // cpm is used without a null check, so this needs a prior connect. Only the first PROGRAM
        // control point found at the line's address is deleted. If the line has no address, the
        // query runs with -1.
        WritableControlPoint cp = null;
        long addr = getAddress(file, line);
        WritableControlPointStore cpts = cpm.getWritableControlPointStore();
        if (cpts != null) {
            Collection<ControlPoint> cpCollection = null;
            cpCollection = cpts.query(new CPQ_Address(BreakType.PROGRAM, addr));
            Iterator iterator = cpCollection.iterator();
            if (iterator.hasNext()) {
                cp = (WritableControlPoint) iterator.next();
                final UUID cpId = cp.getUUID();
                cpts.deleteControlPoint(cp);
                // Matches by UUID so that the numbered entry, if there is one, leaves wcpMap
                // together with the store's control point.
                wcpMap.values().removeIf(w -> cpId.equals(w.getUUID()));
            }
            // The store is committed whether or not anything was deleted.
            cpm.commitAndReleaseWritableControlPointStore(cpts);
        }
    }

    /**
     * Each call takes and commits the store separately, so clearing all breakpoints performs one
     * commit per breakpoint.
     */
    protected void ClearBreakpoint(WritableControlPoint cp) {
        WritableControlPointStore cpts = cpm.getWritableControlPointStore();
        if (cpts != null) {
            if (cpm != null) {
                cpts.deleteControlPoint(cp);
                cpm.commitAndReleaseWritableControlPointStore(cpts);
                mplog.log(Level.FINE, String.format("Cleared breakpoint at 0x%X", cp.getBreakAddress()));
            }
        }
    }

    /**
     * Returns the internal map itself, so callers that change it change the numbering state used
     * by ClearBreakpoint.
     */
    public Map<Integer, WritableControlPoint> getBreakpoints() {
        return wcpMap;
    }

    /**
     * Returns true even when the target is not in a runnable state and nothing was started.
     * Coverage setup runs only while codecov is null, which is at the first run after construction
     * or after a disconnect.
     */
    public boolean run() {
        if (canTargetRun()) {
            // Reset before Run so that the wait below matches the RUN event caused by this call.
            debugRunningEvent.resetEvent();
            if (codecov == null) {
                Properties props = assembly.GetToolProperties();
                if (props != null) {
                    String ccen = props.getProperty("codecoverage.enabled");
                    // The codecoverage.enabled value chooses when coverage data resets. A value
                    // ending in "POR" means reset during Reset, handled in Reset. A value ending
                    // in "Run" means reset at each run. Other endings keep the current setting.
                    if (ccen != null && ccen.startsWith("Enabled")) {
                        if (programWithHEX) {
                            outputStream.println("************************ WARNING ************************");
                            outputStream.println("Code coverage is enabled and programmed with HEX file!");
                            outputStream.println("HEX file does not support code coverage functionality.");
                            outputStream.println("Please try again with COF or ELF file for code coverage.");
                            outputStream.println("*********************************************************");
                        } else {
                            MDBDebugTool tool = assembly.getLookup().lookup(MDBDebugTool.class);
                            CodeCoverage cc = (CodeCoverage) tool;
                            if (cc != null) {
                                // The coverage report is built only when the program was not
                                // loaded from a HEX file, since setProgramFileType(true) leads to
                                // the warning above instead.
                                codecov = new CodeCoverageReport(cc, assembly, outputStream);
                            }
                            if (ccen.endsWith("POR")) {
                                ccresetonrun = false;
                            } else if (ccen.endsWith("Run")) {
                                ccresetonrun = true;
                            }
                        }
                    }
                }
            }

            if (codecov != null) {
                if (ccresetonrun) {
                    codecov.Reset();
                }
            }
            // Runs the XC coverage checks before the target starts.
            validateELFForXCCodeCoverage();
            mdb.Run();
            // Waits on debugRunningEvent, which Update sets on a RUN event.
            debugRunningEvent.waitEvent();
        }
        return true;
    }

    /**
     * xcCodeCov is assigned only here and is never reset, so these checks run on the first call
     * only. Their result is left in isXCCodeCovSetInELF, which halt reads.
     */
    private void validateELFForXCCodeCoverage() {
        boolean isReportTypeSet = false;
        if (xcCodeCov == null) {
            xcCodeCov = new XCCodeCoverageReport(assembly);
            isReportTypeSet = xcCodeCov.isReportTypeSet();
            if (programWithHEX && isReportTypeSet) {
                outputStream.println("************************ WARNING ************************");
                outputStream.println("XC Code Coverage Report Type has been set and programmed with HEX file!");
                outputStream.println("HEX file does not support XC code coverage functionality.");
                outputStream.println("Please try again with COF or ELF file for code coverage.");
                outputStream.println("*********************************************************");
            }
            else if(!programWithHEX){
                isXCCodeCovSetInELF = xcCodeCov.isXCCodeCoverageSetInELF();
                //check for the valid report type
                if (!isXCCodeCovSetInELF && isReportTypeSet) {
                    outputStream.println("************************ WARNING ************************");
                    outputStream.println("XC Code Coverage Instrumentation is not set in the ELF file!");
                    outputStream.println("Please try again with ELF by setting the Code Coverage Instrumentation property in IDE.");
                }       
                else if (isXCCodeCovSetInELF && !isReportTypeSet) {
                    outputStream.println("************************ WARNING ************************");
                    outputStream.println("No report type selected. XC Code Coverage Instrumentation is set in the ELF file!");
                    outputStream.println("Please try again with set xccodecoverage.reporttype property.");
                    isXCCodeCovSetInELF=false;
                }
            }
        }
    }

    /**
     * Returns false only when the target cannot run, that is when it is disconnected or its last
     * event was not HALT, RESET or PROGRAM_DONE. A count of 1 issues one instruction step. Any
     * other count goes to RunCycles.
     */
    public boolean stepInstr(long count) {
        boolean bRet = false;
        if (canTargetRun()) {
            // Cleared before the command so that only a HALT or RESET event arriving after it
            // satisfies the wait.
            debugHaltEvent.resetEvent();
            try {
                if (count == 1) {
                    mdb.StepInstr();
                } else {
                    mdb.RunCycles(count);
                }
            } catch (Exception e) {
                // Failures are only logged. The method still waits for a halt event afterwards.
                mplog.log(Level.WARNING, e.getMessage());
            }
            debugHaltEvent.waitEvent();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Runs the target for count instruction cycles and waits until it halts again.
     */
    public boolean RunCycles(long count) {
        boolean bRet = false;
        if (canTargetRun()) {
            // Same reset-then-wait order as stepInstr, so a halt left over from an earlier command
            // is not taken for this one.
            debugHaltEvent.resetEvent();
            try {
                mdb.RunCycles(count);
            } catch (Exception e) {
                mplog.log(Level.WARNING, e.getMessage());
            }
            debugHaltEvent.waitEvent();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Issues a single step into, then waits on debugHaltEvent. It returns false only when the
     * target cannot run.
     */
    public boolean stepIn() {
        boolean bRet = false;
        if (canTargetRun()) {
            debugHaltEvent.resetEvent();
            try {
                mdb.StepIn();
            } catch (Exception e) {
                mplog.log(Level.WARNING, e.getMessage());
            }
            debugHaltEvent.waitEvent();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Unlike the other step methods, only DebugException is caught here, so other exceptions
     * propagate before the wait.
     */
    public boolean stepOver() {
        boolean bRet = false;
        if (canTargetRun()) {
            debugHaltEvent.resetEvent();
            try {
                mdb.StepOver();
            } catch (  DebugException e ) {
                mplog.log(Level.WARNING, e.getMessage());
            }
            debugHaltEvent.waitEvent();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Sends Halt and waits only when mdb2 reports the tool as not connected and ready. The
     * coverage reports are produced whenever the debugger is connected, whether or not Halt was
     * sent.
     */
    public void halt() {
        if (isConnected()) {
            if (!mdb2.DebugToolIsConnectedAndReady()) {
                debugHaltEvent.resetEvent();
                try {
                    mdb.Halt();
                } catch ( DebugException de ) {
                    mplog.log(Level.FINE, de.getMessage());
                }
                debugHaltEvent.waitEvent();
            }

            if (codecov != null) {
                codecov.Display();
            }
            // The XC report is generated only when validateELFForXCCodeCoverage found both ELF
            // instrumentation and a report type.
            if (isXCCodeCovSetInELF && xcCodeCov != null) {
                xcCodeCov.generateReport(outputStream);
            }
        }
    }

    /**
     * With POR-style coverage, that is when ccresetonrun is false, coverage data is cleared before
     * the device reset. main is passed through unchanged to the debugger's Reset.
     */
    public void Reset(boolean main) {
        if (isConnected()) {
            debugHaltEvent.resetEvent();
            try {
                if (codecov != null && ccresetonrun == false) {
                    codecov.Reset();
                }
                mdb.Reset(main);
            } catch (DebugException de) {
                mplog.log(Level.FINE, de.getMessage());
            }
            // Released by Update on either a RESET or a HALT event.
            debugHaltEvent.waitEvent();
        }
    }

    /**
     * With a pending assembly, the old active assembly is torn down first. All numbered
     * breakpoints are cleared, the cached translator and simulator are dropped so they are looked
     * up again on the new assembly, and the old assembly is destroyed. The pending assembly then
     * becomes active. nextAvailableBreakpointNumber is not reset. Without a pending assembly, the
     * current session is disconnected and the same assembly is connected again.
     */
    public boolean connect(CONNECTION_TYPE connectType) {
        if(futureasm != null) {
            if(assembly != null){
                ClearBreakpoint(-1);
                translator = null;
                simulator = null;
                assemblyFactory.Destroy(assembly);
            }
            assembly = futureasm;
            futureasm = null;
            symbolMap = new SymbolMap(assembly);
            cpm = assembly.getLookup().lookup(ControlPointMediator.class);
            mdb = assembly.getLookup().lookup(Debugger.class);
            // Throws a RuntimeException when the debugger does not implement Debugger2, because
            // halt relies on mdb2.
            setDebugger2(mdb);
        } else {
            disconnect();
        }
        try {
            ((Subject) mdb).Attach(this, null);
            mdb.Connect(connectType);
            isConnected = true;
        } catch (DebugException e) {
            isConnected = false;
        }
        return isConnected;
    }

    private void setDebugger2(Debugger mdb) {
        if (Debugger2.class.isAssignableFrom(mdb.getClass())) {
            this.mdb2 = (Debugger2) mdb;
        } else {
            throw new RuntimeException("Internal fatal error. Could not get access " +
                    "to Debugger2 interface");
        }
    }

    /**
     * Does nothing unless the debugger is connected. The coverage report is allowed to finish and
     * is then dropped, so the next run builds a new one from the tool properties at that time.
     */
    public void disconnect() {
        if (isConnected()) {
            mdb.Detach(this, null);
            mdb.Disconnect();
            isConnected = false;

            if (codecov != null) {
                codecov.waitForReportToComplete();
                codecov = null;
            }
        }
    }

    /**
     * Reflects the last connect or disconnect call. The reconnect inside program does not update
     * it.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public long getPC() {
        return mdb.GetPC();
    }

    /**
     * Does not ensure the translator exists, so a translator must already have been looked up by
     * another call. It returns null when the translator throws.
     */
    public Collection<ISymbol> getSymbols(long lScope, long lPC) {
        Collection<ISymbol> symbols = null;
        try {
            symbols = translator.getSymbols(lScope, lPC);
        } catch (TranslatorException e) {
        }
        return symbols;
    }

    /**
     * Returns null when the translator cannot map the address.
     */
    public AddrToLn addressToSourceLine(long lAddress) {
        AddrToLn addrToLn = null;

        makeSureTranslatorExists();

        try {
            addrToLn = translator.addressToSourceLine(lAddress);
        } catch (TranslatorException e) {
        }
        return addrToLn;
    }

    public ToolEvent.EVENTS getTargetState() {
        return targetState;
    }

    public Debugger getMDB() {
        return mdb;
    }

    /**
     * Returns the start address of the code generated for the line, or -1 when the translator
     * throws. The breakpoint methods use that -1.
     */
    public long getAddress(String file, int line) {
        long addr = -1;

        makeSureTranslatorExists();

        try {
            LnToAddr lnToAddr = translator.sourceLineToAddress(file, line);
            addr = lnToAddr.lStartAddr;
        } catch (TranslatorException ex) {
            addr = -1;
        }
        return addr;
    }

    /**
     * Returns the first source path, in the map's iteration order, that contains name as a
     * substring. For example, "main.c" also matches a path ending in "domain.c". It returns null
     * when nothing matches or the translator throws. The translator must already exist.
     */
    public String getFilePathFromName(String name) {
        String filePath = null;
        try {
            Map<String, String> fileMap = translator.getSourceFilesMap();
            for (String val : fileMap.values()) {
                if (val.contains(name)) {
                    filePath = val;
                    break;
                }
            }
        } catch (TranslatorException e) {
        }
        return filePath;
    }

    /**
     * Maps the current PC to source lines and returns the first one. It returns null when the
     * translator throws.
     */
    public ISourceLine getCurrentSourceLine(){
        ISourceLine ln = null;
        try {
            long pc = getPC();
            SrcLinesFromAddr slfa = translator.sourceLinesFromAddress(pc, false);
            ln = slfa.result.get(0);
        } catch (TranslatorException e) {
        }
        return ln;
    }

    /**
     * An interruption is swallowed and ends the pause early.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public SymbolMap getSymbolMap() {
        return symbolMap;
    }
    
    /**
     * Only one observer is kept. A later call replaces the earlier one.
     */
    public void attachDebugEventObserver(Observer observer) {
    	this.debugEventObserver = observer;
    }
    
    /**
     * Prefers the active assembly, which is the opposite of getToolProperties and
     * SetToolProperties. Those prefer the pending one.
     */
    public Assembly getAssembly() {
        return ((assembly!=null) ? assembly : futureasm);
    }

    /**
     * Prefers the pending assembly, so properties read or set before connect belong to the
     * assembly that connect will promote. It returns null when neither assembly exists.
     */
    public Properties getToolProperties(){
        Properties prprts = null;
        if(futureasm!= null)
        {
            prprts =futureasm.GetToolProperties();
        }
        else if(assembly != null)
        {
            prprts = assembly.GetToolProperties();
        }
        return prprts;
    }

    /**
     * Does nothing when setDevice never set assemblyFactory.
     */
    public void SetToolProperties(Properties prprts) {
            if ( assemblyFactory != null) {
                assemblyFactory.SetToolProperties( ((futureasm!=null) ? futureasm : assembly), prprts);
            }
    }

    /**
     * Looks up the translator lazily from the active assembly and caches it. connect clears the
     * cache when it swaps assemblies.
     */
    public void makeSureTranslatorExists() {
        if (translator == null) {
            translator = assembly.getLookup().lookup(ITranslator.class);
        }
    }

    /**
     * targetState is null until the first ToolEvent arrives, so a freshly connected target counts
     * as not runnable until the debugger reports a state.
     */
    private boolean canTargetRun() {
        boolean canTargetRun = false;
        if (isConnected()) {
            if (targetState == ToolEvent.EVENTS.HALT ||
                    targetState == ToolEvent.EVENTS.RESET ||
                    targetState == ToolEvent.EVENTS.PROGRAM_DONE) {
                canTargetRun = true;
            }
        }
        return canTargetRun;
    }

    /**
     * Returns null while the target is running, or on any exception. The second argument to
     * getCallStackFrames is false only when n is 1.
     */
    public List<CallStackSupport.Frame> getCallStack(int n, boolean full){
        List<CallStackSupport.Frame> frames=null;
        if (canTargetRun()) {
            makeSureTranslatorExists();
            try {
                CallStackSupport stack = translator.getCallStackSupportProvider();
                frames = stack.getCallStackFrames(mdb.GetPC(), n!=1);
            } catch (Exception e) {
            }
        }
        return frames;
    }

    public static enum MEMORY_TYPE{PERIPHERAL, PROGRAM, RAM, EE, CONFIG};

    /**
     * The returned buffer is newly allocated and zero-filled, as Java does for new arrays. It
     * keeps those zeros when the active assembly provides no memory model of the requested type.
     * The model is refreshed from the target before reading, so the bytes reflect the device
     * rather than a cached copy.
     */
    public byte[] readMemory(MEMORY_TYPE type, long address, int nbytes){
        MemoryModel mem = null;
        byte[] data = new byte[nbytes];
        switch(type){
            case PERIPHERAL:
                mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
                break;
            case PROGRAM:
                mem = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class);
                break;
            case RAM:
                mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
                break;
            case EE:
                mem = (MemoryModel) assembly.getLookup().lookup(EEData.class);
                break;
            case CONFIG:
                mem = (MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class);
                break;
        }
        if(mem != null){
            mem.GetVirtualMemory().RefreshFromTarget(address, nbytes);
            mem.GetVirtualMemory().Read(address, nbytes, data);
        }
        return data;
    }

    /**
     * Writes into the virtual memory and then commits it to the target. CONFIG has no case here,
     * so for it mem stays null and the call does nothing.
     */
    public void writeMemory(MEMORY_TYPE type, long address, int nbytes, byte[] data){
        MemoryModel mem = null;
        switch(type){
            case PERIPHERAL:
                mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
                break;
            case PROGRAM:
                mem = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class);
                break;
            case RAM:
                mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
                break;
            case EE:
                mem = (MemoryModel) assembly.getLookup().lookup(EEData.class);
                break;
        }
        if(mem != null){
            mem.GetVirtualMemory().Write(address, nbytes, data);
            mem.GetVirtualMemory().CommitToTarget();
        }
    }
    
    /**
     * Passing true makes run and validateELFForXCCodeCoverage print HEX warnings instead of
     * setting up coverage.
     */
    public void setProgramFileType(boolean hex) {
        programWithHEX = hex;
    }

    /**
     * Returns "undefined" without a debugger or a count. Tools other than the simulator get a
     * frequency of 0, so only the raw count is printed. For example, 2500 cycles at 1 MHz gives
     * 0.0025 s. That is below 1 so it becomes 2.5 ms, and the result is "Stopwatch cycle count =
     * 2500 (2.5 ms)".
     */
    public String getStopwatchContent(){
        String output = "Stopwatch cycle count = ";
        double m_simCyclesPerSecond;
        Double time;
        if (mdb!=null) {
            Long val =  mdb.GetStopwatchCount();
            m_simCyclesPerSecond = getCyclesPerSecond();

            if(val != null) {
                output += val.toString();
                if (m_simCyclesPerSecond != 0) {
                    // compute elapsed simulation time
                    time = (1.0 * val) / m_simCyclesPerSecond;
                    String unit = "s";
                    // The value is scaled by 1000 until it reaches 1 or hits nanoseconds. A count
                    // of 0 stays 0 through every step and prints as "0 ns".
                    if (time < 1.0) {
                        time *= 1000.0;
                        unit = "ms";
                        if (time < 1.0) {
                            time *= 1000.0;
                            unit = "µs";
                            if (time < 1.0) {
                                time *= 1000.0;
                                unit = "ns";
                            }
                        }
                    }
                    // Prints up to six fractional digits with no trailing zeros.
                    DecimalFormat df = new DecimalFormat("###.######");
                    output += " (" + df.format(time) + " " + unit + ")";
                }
            }
            else{
                output = "undefined";
            }
        }
        else{
            output = "undefined";
        }

        return output;
    }

    /**
     * Does nothing when there is no mediator or stopwatch controller.
     */
    public void stopwatchResetOnRun(boolean reset){
        if (cpm != null) {
            // sets the stopwatchcontroller
            StopwatchController swc = cpm.getStopwatchController();
            if (swc != null) {
                swc.setResetStopwatchOnRun(reset);
            }
        }
    }

    /**
     * Works only when the tool name equals "simulator", ignoring case. The instanceof test also
     * returns false when the lookup found no Simulator. The lookup result is cached until connect
     * swaps assemblies.
     */
    public boolean clearStopwatch(){
        boolean cleared = false;
        if (assembly.GetToolName().equalsIgnoreCase("simulator")) {
            if(simulator == null) {
                simulator = assembly.getLookup().lookup(Simulator.class);
            }
            if (simulator instanceof Simulator) {
                simulator.resetStopwatch();
                cleared = true;
            }
        }
        return cleared;
    }

    /**
     * Returns 0 for other tools, which tells getStopwatchContent not to show a time. For the
     * simulator the defaults are a frequency of 1 and a unit of "Mega", so with no properties the
     * result is 1,000,000 Hz.
     */
    private double getCyclesPerSecond(){
        double cyclesPerSecond = 0;
        if (assembly.GetToolName().equalsIgnoreCase("simulator")) {
            Properties properties = assembly.GetToolProperties();
            cyclesPerSecond = 1;
            String units = "Mega";
            boolean error = false;
            if (properties != null) {
                Enumeration pEnum = properties.propertyNames();
                String propertyName;
                try {
                    // The loop ends when nextElement throws NoSuchElementException past the last
                    // name. Any other exception, such as a NumberFormatException from parsing,
                    // marks an error and also ends the scan.
                    while (true) {
                        Object property = pEnum.nextElement();
                        if (property instanceof String) {
                            propertyName = (String) property;
                            String value = properties.getProperty(propertyName);
                            if (propertyName.equalsIgnoreCase("oscillator.frequency")) {
                                if (value != null && !value.isEmpty()) {
                                    cyclesPerSecond = Double.parseDouble(value);
                                } else {
                                    error = true;
                                }
                            } else if (propertyName.equalsIgnoreCase("oscillator.frequencyunit")) {
                                if (value != null && !value.isEmpty()) {
                                    units = value;
                                }
                            }
                        }
                    }
                } catch (NoSuchElementException e) {
                } catch (Exception e) {
                    error = true;
                }
            }
            // An empty or unparsable frequency falls back to 1 MHz. Otherwise the unit scales the
            // value. A frequency of "8" with unit "Mega" gives 8,000,000, and "32.768" with "Kilo"
            // gives 32768. Any other unit leaves the number as Hz.
            if (error) { // default value
                cyclesPerSecond = 1000000; // 1MHZ
            } else if (units.equalsIgnoreCase("Mega")) {
                cyclesPerSecond *= 1000000;
            } else if (units.equalsIgnoreCase("Kilo")) {
                cyclesPerSecond *= 1000;
            }
        }
        return cyclesPerSecond; // Hz (cycles per second)
    }

    /**
     * Returns the shared immutable empty map when the translator throws.
     */
    public Map<String, String> getSourceFilesMap() {
        makeSureTranslatorExists();
        try {
            return translator.getSourceFilesMap();
        } catch (TranslatorException ex) {
            return Collections.EMPTY_MAP;
        }
    }

    public void addMdbSpecificProperty(String name, String value) {
        mdbSpecificProperties.put(name, value);
    }
    /**
     * Returns a clone of the Properties, so changes to the result do not reach this object.
     */
    public Properties getMdbSpecificProperties() {
        return (Properties)mdbSpecificProperties.clone();
    }

    /**
     * A null list is ignored. The TreeSet drops duplicate names.
     */
    private void addValideSpecificPropertyNames(List<String> names) {
        if (names != null) {
            for (String name : names) {
                validSpecifiProperties.add(name);
            }
        }
    }

    /**
     * True only for names registered at construction from ConfigNetworkTool.
     */
    public boolean isValidSpecificProperty(String name) {
        boolean retVal = false;
        if (validSpecifiProperties.contains(name)) {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Stored only for callers. Nothing shown here reads toolName or toolIndex.
     */
    public void setToolName(String tName){
        toolName = tName;
    }
    public String getToolName(){
        return toolName;
    }
    
    public void setToolIndex(int index){
        toolIndex = index;
    }
    public int getToolIndex(){
        return toolIndex;
    }

    /**
     * Used only by the reconnect inside program. connect takes its type as an argument instead.
     */
    public void setConnectionType(CONNECTION_TYPE type) {
        ctype = type;
    }
    
    /**
     * Returns "ERROR!!!" until setDevice has found a device, because any unset pack field fails
     * the check.
     */
    public String getPackInfo() {
        if ( (packName == null) || (inUsedPackVersion == null) || (packPath == null) || (availablePacks == null)) {
            return "ERROR!!!";
        }
        return generateInfoString();
    }
    
    /**
     * For pack P with version A at path X and installed versions A and B, the result reads "P,
     * version: A", then "path: X", a blank line, "Available packs: ", "A (currently selected)" and
     * "B", each on its own line. The version comparison ignores case.
     */
    private String generateInfoString() {
        String info = packName + ", version: " + inUsedPackVersion + "\npath: " + packPath + "\n\n";
        info += "Available packs: \n";
        for (String pack : availablePacks) {
            if (pack.equalsIgnoreCase(inUsedPackVersion))
                info += pack + " (currently selected)\n";
            else
                info += pack + "\n";
        }
        return info;
    }
    
    /**
     * Set in setDevice. changePack, setTool and SetToolProperties use it, and connect uses it to
     * destroy replaced assemblies.
     */
    AssemblyFactory assemblyFactory = null;
    /**
     * The active assembly, filled in by connect. Most debugger, memory and translator calls need
     * it.
     */
    Assembly assembly = null;
    Assembly futureasm = null; // assembly for the just selected device, not yet connected
    /**
     * These are looked up from the active assembly in connect. translator and simulator are filled
     * lazily and cleared when the assembly is replaced.
     */
    ControlPointMediator cpm = null;
    Debugger mdb = null;
    Debugger2 mdb2 = null;
    Device device;
    Simulator simulator = null;
    SymbolMap symbolMap = null;
    ITranslator translator = null;
    /**
     * Update sets these events. Operations reset an event before issuing a command and then wait
     * on it.
     */
    private Event debugHaltEvent = new Event("debugHaltEvent");
    private Event debugRunningEvent = new Event("debugRunningEvent");
    private Event programDoneEvent = new Event("programDoneEvent");
    /**
     * Holds the last ToolEvent kind, and canTargetRun decides from it whether run and step may
     * proceed.
     */
    private ToolEvent.EVENTS targetState = null;
    /**
     * Maps breakpoint numbers to control points. Because it is a TreeMap, it iterates in number
     * order.
     */
    TreeMap<Integer, WritableControlPoint> wcpMap = new TreeMap<>();
    int nextAvailableBreakpointNumber = 0;
    Observer debugEventObserver = null;
    boolean isConnected = false;
    boolean isProgramSuccess = false;

    private CodeCoverageReport codecov = null;
    private XCCodeCoverageReport xcCodeCov = null;
    private boolean isXCCodeCovSetInELF = false;
    /**
     * True when coverage resets at each run, and false when it resets at device reset.
     */
    private boolean ccresetonrun = false;
    private boolean programWithHEX = false;
    private IOOutputStream outputStream = null;

    private Properties mdbSpecificProperties = new Properties();
    private TreeSet<String>  validSpecifiProperties = new TreeSet<>();
    private String toolName = "";
    private int toolIndex = 0;
    boolean runningFlag;
    /**
     * Connection type for the reconnect in program. It starts as DEBUGGER.
     */
    CONNECTION_TYPE ctype = CONNECTION_TYPE.DEBUGGER;

    DeviceProvider deviceProvider;
    /**
     * Filled by setDevice. changePack searches installedPacks, and generateInfoString lists
     * availablePacks.
     */
    List<MPLABPackContext> installedPacks;
    List<String> availablePacks = new ArrayList<>();
    String inUsedPackVersion;
    String packName;
    String packPath;
}

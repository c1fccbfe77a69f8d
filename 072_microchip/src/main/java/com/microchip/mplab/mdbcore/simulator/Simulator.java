package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.StopwatchController;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.simulator.opt.PeripheralMetaLoader;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Simulator debug tool. Engage() builds the data store, processor and memories for the device.
 * Most other operations assume Engage has run, because the fields stay null until then.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = Simulator.class)
})
public class Simulator implements MDBDebugTool, Party, SimulatorDebug, Subject, CodeCoverage {

    /** used to hold code coverage information for each simulation loop */
    private HashMap<Long, Long> codeCoverageData = null;
    
    /** Flag used to indicate that code coverage data should be collected */
    private boolean codeCoverageEnabled = false;

    private SimulatorDataStore dataStore;
    private Logger logger;
    private CopyOnWriteArrayList<Observer> observers;
    private Processor processor;
    private ReadNotificationManager readNotificationManager;
    private volatile boolean running;
    private Assembly session;
    private VATT vatt = null;
    private MirrorMonitor mirrorMonitor;
    private MessageHandler messageHandler = null;
    private SimulatorStreamingDataMediator simulatorSDM;
    private CPerformancedataOptions perfDataOptions;
    private SimulatorProperties properties;
    private StopwatchController swc;
    /** A lazily built list of peripheral IDs.  Do not use directly
     * Instead, use the getter so it will be populated.
     */
    private List<String> livePeriphIDs;
    /** A lazily built list of the peripherals' localized names */
    private List<String> livePeriphLocalizedNames;
    /** Tool that loads metadata for peripherals */
    private PeripheralMetaLoader periphMetaLoader;

    /**
     * Holds whether the performance report after a run is written to the output window. It is off
     * by default.
     */
    static class CPerformancedataOptions {
        boolean showOption = false;

        boolean show() {
            return showOption;
        }

        void setShowOption(boolean b) {
            showOption = b;
        }
    }

    /**
     * constructor
     */
    public Simulator() {
        dataStore = null;
        logger = MPLABLogger.mplog;
        observers = null;
        processor = null;
        running = false;
        session = null;
        mirrorMonitor = null;
        perfDataOptions = new CPerformancedataOptions();
    }

    /*
     * Stops a running simulation by clearing the volatile running flag, which
     * the run loop checks on every step. Not synchronized so that it can be
     * called from another thread while the simulation is running.
     */
    @Override
    public void Abort() {
        running = false;
    }

    /**
     * No longer used by the simulator; only logs the call.
     */
    @Override
    public void SetHWTool(MPLABCommTool Tool) {
        try {
            logger.fine("SetHWTool(" + Tool + ")");
        } catch (Exception e) { /* Catch all exceptions */
        }
    }

    public List<String> getLivePeripheralIDs() {
        // Cached after the first call. It needs periphMetaLoader, which is created only in Init,
        // and a null result is fetched again on the next call.
        if (livePeriphIDs == null) {
            livePeriphIDs = periphMetaLoader.listPeripheralIDs();
        }
        return livePeriphIDs;
    }
    
    public List<String> getLivePeripheralLocalizedNames() {
        // Localized names follow the order of the ID list they are built from.
        if (livePeriphLocalizedNames == null) {
            livePeriphLocalizedNames = periphMetaLoader.localizePeripheralNames(getLivePeripheralIDs() );
        }
        return livePeriphLocalizedNames;
    }

    /**
     * This method relates to the debug session's "Connect to Tool" method, which
     * should connect MPLAB to the target system. Our simulator only reads its
     * performance data options here.
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE connection_type) {
        try {
            logger.fine("ConnectToTool()");
            // read the simulator performance data show option from the properties
            UpdatePerfDataOptions();
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return true;            
    }

    /**
     * This method relates to the debug session's "Program Target" method, which
     * should program the target. Our simulator resets the processor, runs the
     * delayed scripts and initializes the hard-wired supply pins.
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION program_operation) {
        boolean retVal = true;
        // PROGRAM_DONE is sent only if PROGRAM_START and the SESSION_PROGRAM notification both
        // completed without throwing.
        boolean programStarted = false;
        try {
            logger.fine("ProgramTarget()");
            /* Notify MPLAB that the Program Target function is running */
            Notify(ToolEvent.EVENTS.PROGRAM_START);
            processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.SESSION_PROGRAM, null);
            programStarted = true;
            
            // Properties are refreshed before the reset so that the reset and the scripts see the
            // current values.
            if ( properties != null ) {
                properties.updateValues();
            }

            // Order matters: the processor reset comes first, the delayed SCL scripts run on the
            // reset state, and the supply pins are forced last. Script values therefore cannot
            // leave VDD or AVDD wrong.
            processor.reset();
            String uartInput = dataStore.getPropertiesUARTInputFile();
            if (uartInput != null && new java.io.File(uartInput).isFile()) {
                dataStore.getSCL().reset();   // loads the UART1 input file as stimulus on RXREG
            }
            dataStore.getSCL().run();     // execute any scripts that are delayed
            // init the hard-wired Pins
            // if they aren't properly tied (VDD==AVDD), then the user needs to read the needed pins back to set the state
            // hard-wired Pins can make values set by SCL run wrong... set them here if bad values could be set
            if (processor.getPinSet().getPin("VDD") != null) {
                // The pin is switched to analog before the nominal voltage is applied to it.
                processor.getPinSet().getPin("VDD").setADState(Pin.ADState.ANALOG);
                processor.getPinSet().getPin("VDD").externalSetAnalogValue(dataStore.getNominalVoltage());
            }
            if (processor.getPinSet().getPin("AVDD") != null) {
                processor.getPinSet().getPin("AVDD").setADState(Pin.ADState.ANALOG);
                processor.getPinSet().getPin("AVDD").externalSetAnalogValue(dataStore.getNominalVoltage());
            }

            // SESSION_START is sent only when every earlier step succeeded. Any exception skips it
            // and makes the method return false.
            processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.SESSION_START, null);
        } catch (Exception e) {
            retVal = false;
        } finally {
            try {
                if ( programStarted ) {
                    /* Notify MPLAB that the Program Target function is done */
                    Notify(ToolEvent.EVENTS.PROGRAM_DONE);
                }
            } catch (Exception e1) {
                // A failure while sending PROGRAM_DONE also makes the method report failure.
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * This method allows the PK3 to hold the target in reset.  Simulator should ignore
     * this command.
     */
    @Override
    public void HoldTargetInReset() {
    }

    /**
     * This method allows the PK3 to release the target from reset. Simulator
     * should ignore this command.
     */
    @Override
    public void ReleaseTargetFromReset() {
    }

    /**
     * This method relates to the debug session's "Read Target" method, which
     * should read all data from the target. Our simulator should do nothing
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean ReadTarget() {
        try {
            logger.fine("ReadTarget()");
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return true;
    }
    
    
    /**
     * Reads the "performancedata.show" option from the simulator properties.
     */
    void UpdatePerfDataOptions() {
        // With no properties loaded, the show option keeps its previous value.
        if( properties == null ) {
          // Nothing to update
        } else {
          String showOption = properties.get("performancedata.show");
          if (showOption == null) {
              perfDataOptions.setShowOption(false);
          } else {
              // Only the exact, case-sensitive string "true" turns the option on. Any other value,
              // or a missing key, turns it off.
              if ( showOption.contentEquals("true")) {
                  perfDataOptions.setShowOption(true);
              } else {
                  perfDataOptions.setShowOption(false);
              }
          }
        }
    }
     
    
    /**
     * This method has MPLABX collect some performance data from the simulator.
     * If the option showOption == true, show it to outputwindow. 
     */
    void showPerfData(long start_tick_count){
        
        // This cast assumes the factory always produces a ProcessorDefault. Any other Processor
        // would throw ClassCastException here.
        ProcessorDefault temp_proc = (ProcessorDefault)processor;
       
        long SimulationCycle = temp_proc.getSimulationCycle();
        long elapse = System.currentTimeMillis() - start_tick_count;
        // Returns before dividing when less than one millisecond has passed, so no report is made
        // for very short runs.
        if ( elapse == 0 ) return;
        // Cycles per second. For example, 5,000,000 cycles in 2000 ms gives 5,000,000 * 1000 /
        // 2000 = 2,500,000.
        long speed = ( SimulationCycle * 1000 )/elapse;
        long oneMillion = 1000000;
        
        NumberFormat formatter = new DecimalFormat("000");

        String strSpeed;
        String msg;
        // Splits the value into groups of three digits. The "000" format pads the lower groups, so
        // 2,500,007 prints as "2,500,007" rather than "2,500,7".
        if ( speed > oneMillion ) {
            strSpeed = String.format("%d", speed/oneMillion );
            strSpeed = strSpeed + ",";
            strSpeed = strSpeed + formatter.format((speed % oneMillion)/1000 );
            strSpeed = strSpeed + ",";
            strSpeed = strSpeed + formatter.format((speed % 1000) );            
        } else if ( speed > 1000 ) {
            strSpeed = String.format("%d", speed/1000 );
            strSpeed = strSpeed + ",";
            strSpeed = strSpeed + formatter.format((speed % 1000) );            
        } else { strSpeed = String.format("%d", speed ); }
        
        msg = String.format("\n=== Performance Data === \nSimulation instruction Cycles::%d\nElapse:%d Milliseconds\nSpeed(Instructions cycles per second): %s", SimulationCycle, elapse, strSpeed );
        // The report is always built, but it is written out only when "performancedata.show" was
        // read as true.
        if ( perfDataOptions.show()) {
            messageHandler.outputMessage(msg);
        }        
        
    }

    /**
     * This method relates to the debug session's "Run Target" method, which
     * should put the target system into "run" mode. Our simulator steps the
     * processor until it halts or the run is stopped.
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean RunTarget() {
        boolean retVal = false;
        boolean debug = dataStore.getDebugOn();
        long numInstructions = 0;
        long startTime = 0;
        long endTime = 0;
        boolean haltNeeded = false;

        try {
            logger.fine("RunTarget()");
            
            messageHandler.outputMessage(MessageHandler.MESSAGE.MSG_RUNNING);

            /* Notify MPLAB that the RUN function is running */
            haltNeeded = true;
            // A trace start failure is only logged; the run goes on without trace.
            if (simulatorSDM.start() < 0) {
                logger.fine("Simulator trace failed on start()");
            }

            if (swc != null) {
                if (swc.getResetStopwatchOnRun() == true) {
                    // Reset the stopwatch to zero when run
                    ((ProcessorDefault) processor).resetStopwatch();
                }
            }

            ((ProcessorDefault)processor).initBreakpointController();    // run through breakpoints and set them up to be evaluated
            ((ProcessorDefault)processor).checkForHaltAtReset();         // check to see if we are at the reset vector and waiting to halt when starting to run
            
            // starting tick count for the performance data
            long start_tick_count = System.currentTimeMillis();

            if (debug) {
                startTime = System.currentTimeMillis();
            }
            
            // Set just before the loop. Abort() and HaltTarget() clear this volatile flag from
            // other threads to end the loop after the current step.
            running = true;
            
            Notify(ToolEvent.EVENTS.RUN);
            
            while (running) {    
                 // Coverage is recorded before the step, so each count belongs to the PC of the
                 // instruction about to execute.
                 codeCoverage();  //for code coverage
                
                // Simulation step!!!
                if (!processor.singleStep()) {
                    // A false result from singleStep ends the run the same way as an external
                    // halt. That step is still counted below.
                    running = false;
                }
                // Counts every loop pass, including the final step that returned false.
                numInstructions++;
            }
            
            if (debug) {
                endTime = System.currentTimeMillis();

                long ips = 0;
                // Guards the division when the run took under one millisecond; ips then stays 0.
                if (((endTime - startTime) > 0)) {
                    ips = (numInstructions * 1000) / (endTime - startTime);
                }
                String msg = "(debug) ips: " + ips + " (" + numInstructions + ", " + (endTime - startTime) + ")";
                messageHandler.outputMessage(msg);
            }

            // performance data measurement, only shown if "performancedata.show" is turned on in the properties
            showPerfData(start_tick_count);

            // The trace is stopped after the performance report and before the halt notifications.
            if (simulatorSDM.stop() < 0) {
                logger.fine("Simulator trace failed on stop()");
            }
            retVal = true;
            // The memory notify and the HALT event are both sent while the processor is flagged as
            // in halt notify. The flag is cleared only after observers have handled HALT.
            processor.setInHaltNotify(true);
            processor.sendMemoryNotify();
            
            /* Notify MPLAB that the RUN function is done */
            Notify(ToolEvent.EVENTS.HALT);
            processor.setInHaltNotify(false);
            // Cleared only after the normal HALT was sent, so the finally block does not send a
            // second HALT on success.
            haltNeeded = false;        
            
        } catch (Exception e) {
            retVal = false;
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
                messageHandler.outputError(e);
            }
        } finally {
            try {
                if (haltNeeded) {
                    Notify(ToolEvent.EVENTS.HALT);
                }
            } catch (Exception e) {
                // A failure while sending the fallback HALT is rethrown as a SimulatorException,
                // and it replaces any false return value.
                throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,":"+e.toString());
            }
        }
        
        return retVal;
    }

    /**
     * This method relates to the debug session's "Single Step Target" method,
     * which should put the target system into "run" (for a single step) mode.
     * Our simulator executes a single processor step.
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean SingleStepTarget() {
        boolean success = false;

        try {
            logger.fine("SingleStepTarget()");
            
            // A single step always sends a memory notify afterwards, unlike FastStep.
            messageHandler.outputMessage(MessageHandler.MESSAGE.MSG_STEPPING);

            if (simulatorSDM.start() < 0) {
                logger.fine("Simulator trace failed on start()");
            }

            codeCoverage();   //for code coverage
            success = processor.singleStep();
            
            processor.setInHaltNotify(true);
            processor.sendMemoryNotify();
            processor.setInHaltNotify(false);

            if (simulatorSDM.stop() < 0) {
                logger.fine("Simulator trace failed on stop()");
            }
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            // Any failure during a step is reported and then rethrown, so a failed step does not
            // return false.
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }

        return success;
    }

    /**
     * Begins a sequence of fast operations
     * @return always true
     */
    @Override
    public boolean BeginFastOp() {
        // Nothing needs preparing. Memory notification is deferred by FastStep and sent once by
        // EndFastOp.
        return true;
    }

    /**
     * single step without memory notification
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean FastStep() {
        // Same as SingleStepTarget but without the memory notify, so a sequence of steps causes
        // only one notify at EndFastOp.
        boolean success = false;
        try {
            logger.fine("FastStep()");
            if (simulatorSDM.start() < 0) {
                logger.fine("Simulator trace failed on start()");
            }

            codeCoverage();   //for code coverage
            success = processor.singleStep();

            if (simulatorSDM.stop() < 0) {
                logger.fine("Simulator trace failed on stop()");
            }
        } catch (Exception e) {       
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }

        return success;
    }

    /**
     * End a sequence of fast operations
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean EndFastOp() {
        // Errors are reported but not rethrown, and the method always returns true.
        try {
            processor.setInHaltNotify(true);
            processor.sendMemoryNotify();
            processor.setInHaltNotify(false);
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }   
        }
        return true;
    }

    /**
     * This method relates to the debug session's "Verify" method
     * Our simulator should do nothing
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean VerifyTarget() {
        try {
            logger.fine("VerifyTarget()");
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return true;
    }

    /** 
     * This method relates to the PIC Programmers device "Erase Device" method
     * Our simulator should do nothing
     * @return boolean return type should be a pass or fail
     */
    @Override 
    public boolean EraseTarget() {
         try {
             logger.fine("EraseTarget()");
         } catch (Exception e) {
        /* Catch all exceptions */ }
         return true;
    }

    /**
     * This method relates to the debug session's "Blank Check" method
     * Our simulator should do nothing
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean BlankCheckTarget() {
        try {
            logger.fine("BlankCheckTarget()");
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return true;
    }

    /**
     * This method relates to the debug session's "Halt Target" method
     * Our simulator stops the run loop and the trace
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean HaltTarget() {
        try {
            logger.fine("HaltTarget()");
            // Only clears the flag; the run loop stops after its current step, on the thread
            // running RunTarget.
            running = false;

            if (simulatorSDM.stop() < 0) {
                logger.fine("Simulator trace failed on stop()");
            }
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return true;
    }

    /**
     * This method relates to the debug session's "Reset Target" method, which
     * should put the target into a reset mode. Our simulator resets the processor.
     * @return boolean return type should be a pass or fail
     */
    @Override
    public boolean ResetTarget() {
        boolean retVal = false;
        try {
            logger.fine("ResetTarget()");
            // Returns false if the reset throws.
            retVal = processor.reset();
        } catch (Exception e) {
        /* Catch all exceptions */ }
        return retVal;
    }

    /**
     * Sets the program counter of the simulated processor to another value.
     * @param address The address that PC will be set to.
     */
    @Override
    public void SetPC(long address) {
        try {
            logger.fine("SetPC(address)");
            processor.setPC(address);
        } catch (Exception e) { 
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }
    }

    /**
     * Gets the program counter of the simulated processor.
     * @return long return current PC value 
     */
    @Override
    public long GetPC() {

        // Never returned as a default, because any failure is rethrown.
        long retVal = Long.MAX_VALUE;
        try {
            logger.fine("GetPC()");
            retVal = processor.getPC();
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }     
        
        return retVal;
    }

    /**
     * This method relates to the debug session's method which
     * should test the tool's current connection status. Our simulator should do nothing.
     */
    @Override
    public void TestTool() {
    }
    
    /**
     * The previous program counter is not tracked by the simulator.
     * @return always Long.MAX_VALUE
     */
    @Override
    public long GetPreviousPC() {
        // Long.MAX_VALUE is the same value GetPC starts from before a read.
        return Long.MAX_VALUE;
    }

    //****************************************************************************************
    // Engage & Dismiss are initialization methods. On engage we establish the device we are simulating,
    // and initiate the objects needed to emulate the proper silicon.
    //****************************************************************************************
    @Override
    public void Engage(Assembly assembly) {
        try {
            logger.fine("Engaged");
            logger.getLevel();

            // The assembly must be stored before Init, which reads it through the data store.
            session = assembly;
            Init();
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }
    }

    //****************************************************************************************
    @Override
    public void Dismiss() {
        try {
            logger.fine("Dismissed");
            
            if ( processor != null ) {
                // Each part is deinitialized before its reference is dropped. If deInit throws,
                // the references below stay set.
                processor.deInit();
            }
            if ( mirrorMonitor != null ) {
                mirrorMonitor.deInit();
            }
                        
            mirrorMonitor = null;
            processor = null;
            session = null;
            
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
        }
    }

    //****************************************************************************************
    private void Init() {
        dataStore = new SimulatorDataStore();
        dataStore.Init(session);
        messageHandler = dataStore.getMessageHandler();
                
        // A new, empty observer list is created on each Init, so observers attached before Engage
        // are not kept. Before Engage, Attach returns false because the list is null.
        observers = new CopyOnWriteArrayList<>();
        mirrorMonitor = new MirrorMonitor();
        mirrorMonitor.init(dataStore);
        // Attach the mirror monitor when the file memory is a FileMemWrapper
        Memory tempFileMem = dataStore.getFileMemory();
        // Only a FileMemWrapper can carry the mirror monitor; other memory types are left
        // untouched.
        if (tempFileMem != null && (tempFileMem instanceof FileMemWrapper)) {
            ((FileMemWrapper)tempFileMem).setMirrorMonitor(mirrorMonitor);
        }
        
        // The processor is registered in the data store before its init call runs.
        processor = ProcessorFactory.getProcessor(dataStore);
        dataStore.SetProcessor(processor);
        processor.init(dataStore);

        simulatorSDM = dataStore.getSimulatorStreamingDataMediator();        
        
        
        if (SimulatorDataStore.FamilyType.PIC32 == dataStore.getDeviceFamily()) {
            // The VATT lookup is made only for PIC32 devices; for other families it stays null.
            vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);
        }

        // Coverage data is reset on each Engage, and collection starts off disabled.
        codeCoverageData = new HashMap<Long, Long>(); // for code coverage
        codeCoverageEnabled = false;
        
        properties = dataStore.getSimulatorProperties();    // get the ability to get some properties from sim

        ControlPointMediator cpm = dataStore.getAssembly().getLookup().lookup(ControlPointMediator.class);
        // With no ControlPointMediator, swc stays null and RunTarget skips the stopwatch reset.
        if (cpm != null) {
            swc = cpm.getStopwatchController();
        }
        
        periphMetaLoader = new PeripheralMetaLoader(this.processor.getPeripheralSet(), this.dataStore);
        livePeriphIDs = null;
        // Both lists are cleared and then built eagerly so that they match the newly engaged
        // processor.
        livePeriphIDs = this.getLivePeripheralIDs();
        livePeriphLocalizedNames = null;
        livePeriphLocalizedNames = this.getLivePeripheralLocalizedNames();
    }

    @Override
    public SimulatorDataStore getDataStore() {
        return dataStore;
    }

    /**
     * Returns the reference to the script controller
     * @return script controller = SCL
     */
    public SCL getSCL() {
        SCL scl = null;

        if (dataStore != null) {
            scl = dataStore.getSCL();
        }
        return scl;
    }

    //****************************************************************************************
    //This method relates to the debug session's "Read Target Memory" method, which
    //should read data from the target memories.
    //Our simulator reads from the emulated memory matching the memory type.
    //PIC32 devices read from their physical memories instead.
    //****************************************************************************************
    /**
     *
     * @param memtype memory type to read
     * @param address start address
     * @param size number of bytes to read
     * @param data buffer receiving the data
     * @return the value returned by the memory read, or 0 for unsupported types
     */
    @Override
    public long ReadTargetMemory(MEMTYPE memtype, long address, long size, byte[] data) {
        long retVal = 0;
       
        try {       
            logger.fine("ReadTargetMemory(" + memtype + ", 0x" + Long.toHexString(address) + ", 0x" + Long.toHexString(size) + ")");  
            // All PIC32 accesses go through the physical memories, so the switch below applies
            // only to other families.
            if (SimulatorDataStore.FamilyType.PIC32 == dataStore.getDeviceFamily()) {
                retVal = ReadTargetMemory_PIC32(memtype, address, size, data);
            } else {
                switch (memtype) {
                    case FILE_REGISTERS:               
                        retVal = dataStore.getSFRMemory().Read(address, size, data);
                        break;
                    case NMMR:
                        retVal = dataStore.getNMMRMemory().Read(address, size, data);
                        break;
                    case PROGRAM_MEMORY:              
                        retVal = dataStore.getProgMemory().Read(address, size, data);
                        break;
                    // Unsupported memory types read nothing and return 0 instead of throwing.
                    default:
                         retVal = 0;
                }                
            }          
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }

        return retVal;
    }

    //****************************************************************************************
    //This method relates to the debug session's "WriteTargetMemory" method, which
    //should write data to the target memories. Our simulator writes to the emulated
    //memory matching the memory type. PIC32 devices write to their physical memories.
    //****************************************************************************************
    /**
     *
     * @param memtype memory type to write
     * @param address start address
     * @param size number of bytes to write
     * @param data data to write
     * @return the value returned by the memory write, or 0 for unsupported types
     */
    @Override
    public long WriteTargetMemory(MEMTYPE memtype, long address, long size, byte[] data) {
        long retVal = 0;
        try {
            logger.fine("WriteTargetMemory(" + memtype + ", 0x" + Long.toHexString(address) + ", 0x" + Long.toHexString(size) + ")");   
            if (SimulatorDataStore.FamilyType.PIC32 == dataStore.getDeviceFamily()) {
                retVal = WriteTargetMemory_PIC32(memtype, address, size, data);
            } else {
                // NMMR is not writable on non-PIC32 devices and falls to the default case.
                switch (memtype) {
                    case FILE_REGISTERS:
                        retVal = dataStore.getSFRMemory().Write(address, size, data);
                        break;
                    case PROGRAM_MEMORY:
                        retVal = dataStore.getProgMemory().Write(address, size, data);
                        break;    
                    default:
                         retVal = 0;
                }            
            }         
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }

        return retVal;
    }

    //****************************************************************************************
    /**
     *
     * @param observer observer to add
     * @param object unused
     * @return true if the observer was added
     */
    @Override
    public boolean Attach(Observer observer, Object object) {
        boolean retVal = false;

        try {
            // Duplicates are allowed, and an observer added twice is notified twice.
            retVal = observers.add(observer);
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            retVal = false;
        }
        return retVal;
    }

    //****************************************************************************************
    /**
     *
     * @param observer observer to remove
     * @param object unused
     * @return true if the observer was removed
     */
    @Override
    public boolean Detach(Observer observer, Object object) {
        boolean retVal = false;
        try {
            retVal = observers.remove(observer);
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            retVal = false;
        }
        return retVal;
    }

    //****************************************************************************************
    @Override
    public void Notify(Object object) {
        try {
            if (observers != null) {
                // A CopyOnWriteArrayList iterates over a snapshot, so observers may attach or
                // detach during notification without breaking the loop.
                for (Observer observer : observers) {                    
                    // Each observer is guarded separately, so one failing observer only produces a
                    // warning and does not stop the others.
                    try {
                        observer.Update(object);
                    } catch (Exception e) {
                        if ( messageHandler != null ) {
                            messageHandler.outputWarning(MessageHandler.WARNING.WARN002_UPDATE_FAILED, e.toString());
                        }
                    } 

                } 
            } 
                       
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }
    }

    //****************************************************************************************
    //Reads PIC32 target memory from the physical memories matching the memory type.
    //****************************************************************************************
    private long ReadTargetMemory_PIC32(MEMTYPE memtype, long address, long size, byte[] data) {
        Memory memory = null;
        long byteRead = 0;
        long retVal = 0;
        SimulatorDataStore.Memories mems = dataStore.getPic32PhysicalMems();
        try {
            switch (memtype) {
                case FILE_REGISTERS:
                    memory = mems.getFileMemory();
                    byteRead = memory.Read(address, size, data);
                    retVal = byteRead;
                    break;
                case NMMR:
                    // Reads take NMMR from the data store, while PIC32 writes use the NMMR in the
                    // physical memory set.
                    memory = dataStore.getNMMRMemory();
                    byteRead = memory.Read(address, size, data);
                    retVal = byteRead;
                    break;
                case PROGRAM_MEMORY:
                    memory = mems.getProgMemory();
                    byteRead = memory.Read(address, size, data);
                    retVal = byteRead;
                    break;
                case PERIPHERAL_MEMORY:
                    memory = mems.getPeripheralMemory();
                    byteRead = memory.Read(address, size, data);
                    retVal = byteRead;
                    break;
                // Unsupported memory types return 0.
                default:
                    retVal = 0;
            }

        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }
        return retVal;
    }

    //****************************************************************************************
    //Writes PIC32 target memory to the physical memories matching the memory type.
    //****************************************************************************************
    /**
     *
     * @param memtype memory type to write
     * @param address start address
     * @param size number of bytes to write
     * @param data data to write
     * @return the value returned by the memory write, or 0 for unsupported types
     */
    public long WriteTargetMemory_PIC32(MEMTYPE memtype, long address, long size, byte[] data) {
        Memory memory = null;
        long bytesWritten = 0;
        long retVal = 0;
        SimulatorDataStore.Memories mems = dataStore.getPic32PhysicalMems();
        try {
            switch (memtype) {
                case FILE_REGISTERS:
                    memory = mems.getFileMemory();
                    bytesWritten = memory.Write(address, size, data);
                    retVal = bytesWritten;
                    break;
                case NMMR:
                    memory = mems.getNMMRMemory();
                    bytesWritten = memory.Write(address, size, data);
                    retVal = bytesWritten;
                    break;
                case PROGRAM_MEMORY:
                    memory = mems.getProgMemory();
                    bytesWritten = memory.Write(address, size, data);
                    retVal = bytesWritten;
                    break;
                case PERIPHERAL_MEMORY:
                    memory = mems.getPeripheralMemory();
                    bytesWritten = memory.Write(address, size, data);
                    retVal = bytesWritten;
                    break;
                default:
                    retVal = 0;
            }

        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }
        return retVal;
    }

    //****************************************************************************************
    @Override
    public Long GetStopwatchValue() {

        Long retVal = Long.MAX_VALUE;

        try {
            logger.fine("GetStopwatchValue()");
            // Failures are rethrown, so Long.MAX_VALUE is never returned.
            retVal = processor.getStopwatch();
        } catch (Exception e) {
            if ( messageHandler != null ) {
                messageHandler.outputError(SimulatorException.FailType.SIM010_FAILED_OPERATION, e);
            }
            throw new SimulatorException(SimulatorException.FailType.SIM010_FAILED_OPERATION,e.toString());
        }

        return retVal;
    }

    /**
     * Reports whether the probe will work while running if told to read.
     * @return always false!  The simulator does not support this even if you
     * tell it to!
     */
    @Override
    public boolean SupportsDebugModeRead() {
        return false;
    }

    @Override
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        // Returns null, not an empty collection; callers must handle that.
        return null;
    }
    
    //**********************************************************
    //  CODE COVERAGE
    //**********************************************************    
    
    @Override
    public void resetCodeCoverage() {

        codeCoverageData.clear();   //for code coverage
    }

    @Override
    public Map<Long, Long> retrieveCodeCoverage() {
        // Returns the live map, not a copy. Later steps and resetCodeCoverage change what the
        // caller holds.
        return codeCoverageData;
    }
    @Override
    public void startCodeCoverage() {
        codeCoverageEnabled = true;
    }
    @Override
    public void stopCodeCoverage() {
        codeCoverageEnabled = false;
    }
        
    private void codeCoverage()
    {

        if (codeCoverageEnabled) {
            // Coverage is collected only between startCodeCoverage and stopCodeCoverage.
            long pc = processor.getPC();
            // Keys are program counters and values are hit counts. A PC executed three times maps
            // to 3.
            Object countObject = codeCoverageData.get(pc);
            if (countObject != null) {
                long count = (Long)countObject;
                codeCoverageData.put(pc, ++count);
            } else {
                codeCoverageData.put(pc, 1L);
            }
        }
    }
    
    //**********************************************************
    // Method to set stopwatch value to zero
    //**********************************************************
    @Override
    public void resetStopwatch(){
        // Before Engage, or after Dismiss, there is no processor and the call does nothing.
        if(processor != null)
            ((ProcessorDefault)processor).resetStopwatch();
    }
}

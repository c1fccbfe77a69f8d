/*
 * Simulates midrange interrupt entry as a small state machine that advances one step on each call
 * to checkForInterrupts. When checkForInt finds a pending, enabled source, the machine passes
 * through NOP0, NOP1 and NOP2. At NOP1, activateInterrupt clears GIE, copies core registers to
 * their shadows on Cooper parts, pushes the PC and jumps to 0x4. An INTCON observer caches the
 * GIE, PEIE, EEIE and ADIE values in fields, and checkForInt reads those fields. init must run
 * first: it resolves the registers, creates the CORE and PERIPHERAL interrupt sets and gives this
 * handler to InterruptCore peripherals.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.InterruptCore;

public class MidrangeInterruptHandler extends InterruptHandler {
    
    /**
     * IDLE waits for an interrupt, NOP0 to NOP2 are the cycles spent entering it, and ACTIVE is
     * held after the vector jump until GIE is set again.
     */
    protected enum IntState { IDLE, NOP0, NOP1, NOP2, ACTIVE };
    /**
     * Stays null until init or reset sets IDLE, and switching on null in processStateMachine
     * throws NullPointerException.
     */
    protected IntState intState = null;
    
    
    /**
     * Names of INTCON fields; whether a device defines each one is recorded in the has flags.
     */
    protected static final String FIELD_GIE = "GIE";
    protected static final String FIELD_PEIE = "PEIE";
    protected static final String FIELD_EEIE = "EEIE";
    protected static final String FIELD_ADIE = "ADIE";

    
    /**
     * Null when the device has no INTCON; then no observer is registered and the cached enable
     * fields stay 0.
     */
    protected SFR INTCON = null;
    protected ProcessorMidRange processor = null;
    protected MidrangeProgramCounter progCounter = null;
    protected PIC16Stack stack = null;
    protected SFR STATUS = null;
    protected Register WREG = null;
    
    // Cooper SFRs
    protected SFR BSR = null;
    /**
     * Looked up only on Cooper parts and left null otherwise, so the shadow copies in
     * activateInterrupt skip them.
     */
    protected SFR PCLATH = null;
    protected SFR FSR0L = null;
    protected SFR FSR0H = null;
    protected SFR FSR1L = null;
    protected SFR FSR1H = null;

    /**
     * Resolved again on each activateInterrupt call rather than in init.
     */
    protected SFR STATUS_SHAD = null;
    protected SFR WREG_SHAD = null;
    protected SFR BSR_SHAD = null;
    protected SFR PCLATH_SHAD = null;
    protected SFR FSR0L_SHAD = null;
    protected SFR FSR0H_SHAD = null;
    protected SFR FSR1L_SHAD = null;
    protected SFR FSR1H_SHAD = null;

    
    /**
     * Cached copies of INTCON fields, refreshed by observerINTCON on each SFR_CHANGED event;
     * checkForInt reads these, not INTCON itself.
     */
    protected long ADIE = 0;
    protected long EEIE = 0;
    protected long GIE = 0;
    protected long PEIE = 0;
    
    /**
     * True only when INTCON exists and defines the field; all stay false without INTCON.
     */
    protected boolean hasADIE, hasEEIE, hasGIE, hasPEIE;
    
    protected ObserverINTCON observerINTCON;
    
    /**
     * Scratch results of the most recent checkForInt call.
     */
    private boolean intOccurred;
    private boolean PEIEset;
    private boolean IntTypeEnabled;
    
    @Override
    public void init(SimulatorDataStore dataStore) {
        super.init(dataStore);
        
        // The cast requires a ProcessorMidRange; any other processor throws ClassCastException.
        processor = (ProcessorMidRange)dataStore.getProcessor();
        progCounter = processor.getProgramCounter();
        stack = processor.getStack();
        SFRSet sfrs = processor.getSFRSet();
        processor.getNMMRSet();
        
        INTCON = sfrs.getSFR("INTCON");
        if (INTCON != null) {
            hasADIE = INTCON.hasField(FIELD_ADIE);
            hasEEIE = INTCON.hasField(FIELD_EEIE);
            hasGIE = INTCON.hasField(FIELD_GIE);
            hasPEIE = INTCON.hasField(FIELD_PEIE);
            observerINTCON = new ObserverINTCON();
            INTCON.addObserver(observerINTCON);
        }
        
        STATUS = sfrs.getSFR("STATUS");
        // Cooper parts expose WREG as an SFR, while other parts expose it as an NMMR.
        if(processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = (Register)dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
        intState = IntState.IDLE;
        
        // checkForInt always consults CORE under GIE, but consults PERIPHERAL only when PEIE, or
        // EEIE or ADIE, is also set.
        sets.put(InterruptHandler.SetType.CORE, new InterruptHandler.InterruptSet());
        sets.put(InterruptHandler.SetType.PERIPHERAL, new InterruptHandler.InterruptSet());
        
        if(processor.getIsCooper()) {
            // Cooper SFRs
            BSR = sfrs.getSFR("BSR");
            PCLATH = sfrs.getSFR("PCLATH");
            FSR0L = sfrs.getSFR("FSR0L");
            FSR0H = sfrs.getSFR("FSR0H");
            FSR1L = sfrs.getSFR("FSR1L");
            FSR1H = sfrs.getSFR("FSR1H");
        }

        // Register this handler with the interrupt-capable peripherals
        PeripheralSet pset = processor.getPeripheralSet();
        // Gives a reference to this handler to every peripheral that is an InterruptCore.
        for( int i = 0 ; i < pset.getNumPeripherals() ; i++) {
            Peripheral p = pset.getPeripheral(i);
            if( p instanceof InterruptCore) {
                ((InterruptCore)p).setInterruptHandler(this);
            }
        }
    }
    
    /**
     * Uses INTCON directly, so it requires a device that has INTCON.
     */
    public void reset() {
        intState = IntState.IDLE;
        INTCON.setFieldValue(FIELD_GIE, 0);
    }
    
    @Override
    public void checkForInterrupts() {
        processStateMachine();
    }
    
    protected void processStateMachine() {
        // Trace: if an interrupt is found in IDLE, the state becomes NOP0 and 2 extra cycles are
        // requested; the next call gives NOP1, the next calls activateInterrupt and gives NOP2,
        // and the next gives ACTIVE. A re-entry from ACTIVE requests 3 extra cycles instead of 2.
        switch (intState) {
            case IDLE:
                if (checkForInt() == true) {
                    intState = IntState.NOP0;
                    processor.requestExtraCycles(2);
                }
                break;
            case NOP0:
                // This is the first cycle after the interrupt
                intState = IntState.NOP1;
                break;
            case NOP1:
                // This is the second cycle after the interrupt
                intState = IntState.NOP2;
                // Store PC and register(s)
                // Disable more interrupts
                activateInterrupt();
                break;
            case NOP2:
                // This is the third cycle after the interrupt
                intState = IntState.ACTIVE;
                break;
            case ACTIVE:
                // After state gets here, we can look for another interrupt
                if (INTCON.getFieldValue(FIELD_GIE) == 1) {
                    intState = IntState.IDLE;
                    if (checkForInt() == true) {
                        intState = IntState.NOP0;
                        processor.requestExtraCycles(3);
                    }
                }
                // Reached only when the branch above left the state at IDLE, so checkForInt runs a
                // second time in the same call.
                if (intState == IntState.IDLE) {
                    // if the GIE got set, we still need to check during this cycle for Ints
                    if (checkForInt() == true) {
                        intState = IntState.NOP0;
                        processor.requestExtraCycles(3);
                    }                        

                }
                break;
        }
    }
    
    // Called when an interrupt occurs
    protected void activateInterrupt() {
        // Every source uses the same fixed vector, 0x4.
        long intVector = 0x4;
        String IEField = FIELD_GIE;
        // Clearing GIE holds the state machine in ACTIVE until GIE is set again.
        INTCON.setFieldValue(IEField, 0);
        
        // We need to save interrupt context
        if (processor.getIsCooper()) {
            // Copy the core registers to their shadow registers
            STATUS_SHAD = processor.getSFRSet().getSFR("STATUS_SHAD");
            if ((STATUS != null) && (STATUS_SHAD != null))
                STATUS_SHAD.writeWithoutNotify(STATUS.read());
            WREG_SHAD = processor.getSFRSet().getSFR("WREG_SHAD");
            if ((WREG != null) && (WREG_SHAD != null))
                WREG_SHAD.writeWithoutNotify(WREG.read());
            BSR_SHAD = processor.getSFRSet().getSFR("BSR_SHAD");
            if ((BSR != null) && (BSR_SHAD != null))
                BSR_SHAD.writeWithoutNotify(BSR.read());
            PCLATH_SHAD = processor.getSFRSet().getSFR("PCLATH_SHAD");
            if ((PCLATH != null) && (PCLATH_SHAD != null))
                PCLATH_SHAD.writeWithoutNotify(PCLATH.read());
            FSR0L_SHAD = processor.getSFRSet().getSFR("FSR0L_SHAD");
            if ((FSR0L != null) && (FSR0L_SHAD != null))
                FSR0L_SHAD.writeWithoutNotify(FSR0L.read());
            FSR0H_SHAD = processor.getSFRSet().getSFR("FSR0H_SHAD");
            if ((FSR0H != null) && (FSR0H_SHAD != null))
                FSR0H_SHAD.writeWithoutNotify(FSR0H.read());
            FSR1L_SHAD = processor.getSFRSet().getSFR("FSR1L_SHAD");
            if ((FSR1L != null) && (FSR1L_SHAD != null))
                FSR1L_SHAD.writeWithoutNotify(FSR1L.read());
            FSR1H_SHAD = processor.getSFRSet().getSFR("FSR1H_SHAD");
            if ((FSR1H != null) && (FSR1H_SHAD != null))
                FSR1H_SHAD.writeWithoutNotify(FSR1H.read());                
        }
        // The return address is pushed before setPC overwrites the PC and PCL.
        stack.push(progCounter.getPC());
        // Set the program counter to the default interrupt vector
        progCounter.setPC(intVector);
    }
    
    /**
     * Returns true when GIE is set and a source is pending in CORE, or in PERIPHERAL when the
     * peripheral enable holds. A match in power-saving mode also requests RUN.
     */
    protected boolean checkForInt() {
        intOccurred = false;
        PEIEset = false;
        IntTypeEnabled = (GIE != 0); 
        // PEIE decides when it exists; EEIE or ADIE stand in for it only on devices without PEIE.
        if (hasPEIE && (PEIE == 1))
            PEIEset = true;
        // If we have the EEIE bit and there is no PEIE bit we should check this bit
        if (!hasPEIE && hasEEIE && (EEIE == 1))
            PEIEset = true;
        // If we have the ADIE bit and there is no PEIE bit we should check this bit
        if (!hasPEIE && hasADIE && (ADIE == 1))
            PEIEset = true;

        // With GIE clear, a pending source still wakes the processor, but the method returns
        // false, so no vector is taken. Example: in sleep with GIE 0 and a CORE source pending,
        // RUN is requested and the state stays IDLE.
        if ((IntTypeEnabled == false) &&
                (processor.getOperatingMode().isPowerSavingMode())) {
            // If interrupts of this type can wake the processor, check for them
            if (PEIEset && checkForInterrupts(sets.get(InterruptHandler.SetType.PERIPHERAL)))
                processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
            if (checkForInterrupts(sets.get(InterruptHandler.SetType.CORE)))
                processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
        }
        // If interrupts of this type are enabled, check for them
        if (IntTypeEnabled) {
            if (PEIEset && checkForInterrupts(sets.get(InterruptHandler.SetType.PERIPHERAL))) {
                intOccurred = true;
                // wake from power-saving mode
                if (processor.getOperatingMode().isPowerSavingMode()) {
                    processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                }
            }
            if (checkForInterrupts(sets.get(InterruptHandler.SetType.CORE))) {
                intOccurred = true;
                if (processor.getOperatingMode().isPowerSavingMode()) {
                    processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                }
            }
        }
        return intOccurred;
    }
    
    /**
     * Runs on every INTCON notification, but only SFR_CHANGED refreshes the cached fields.
     */
    private class ObserverINTCON implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource eventSource) {
            if (event == SFREvent.SFR_CHANGED) {
                if (hasADIE)
                    ADIE = generator.getFieldValue(FIELD_ADIE);
                if (hasEEIE)
                    EEIE = generator.getFieldValue(FIELD_EEIE);
                if (hasGIE)
                    GIE = generator.getFieldValue(FIELD_GIE);
                if (hasPEIE)
                    PEIE = generator.getFieldValue(FIELD_PEIE);
            }
        }
    }
}

package com.microchip.mplab.mdbcore.simulator.pic18;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.InterruptCore;

/******************************************************************************/
/**
 * This is the InterruptHandler for PIC18 devices.  It handles all 
 * interrupts on PIC18 processors.  In addition to the general functions 
 * in InterruptHandler, it processes high/low priority interrupts, and 
 * saves the shadow registers.
 *
 */
public class PIC18InterruptHandler extends InterruptHandler {
    //CONSTANTS

    // constants to access arrays for high and low priority interrupts
    protected static final int INT_HI = 0;  // index to access high priority interrupts
    protected static final int INT_LO = 1;  // index to access low priority interrupts
    protected static final int NUM_INTS = 2;

    // other important strings
    protected static final String FIELD_GIE_GIEH = "GIE_GIEH";
    protected static final String FIELD_PEIE_GIEL = "PEIE_GIEL";
    protected static final String FIELD_IPEN = "IPEN";

    //VARIABLES

    // processor/component references
    protected ProcessorPIC18 processor = null;
    protected PIC18ProgramCounter progCounter = null;
    protected ShadowRegs shadowRegs = null;
    protected PIC18Stack stack = null;

    // special function registers
    protected SFR BSR = null;
    protected SFR INTCON = null;
    protected ObserverINTCON observerINTCON;
    protected SFR RCON = null;
    protected ObserverRCON observerRCON;
    protected SFR STATUS = null;
    protected SFR WREG = null;

    // field related variables
    protected boolean hasPEIE_GIEL;
    protected boolean hasGIE_GIEH;
    protected boolean hasIPEN;
    // need several fields for quicker checking
    protected long PEIE_GIEL;
    protected long GIE_GIEH;
    protected long IPEN;

    // state machine related variables
    protected enum IntState {
        /**
         * Each channel walks IDLE -> NOP0 -> NOP1 -> NOP2 -> ACTIVE and back to IDLE, one step per
         * checkForInterrupts call.
         */
        IDLE,   // not active
        NOP0,   // int needed, need first NOP
        NOP1,   // int needed, need second NOP
        NOP2,   // NOPs done, ready to activate int
        ACTIVE  // signaled that we need to wait to activate the next interrupt
    }

    // array to track states of all interrupts
    protected IntState[] intState = new IntState[NUM_INTS];
    

    /****************************/
    /**
     * Initialize this object with the datastore passed into this method.  
     * Save pointers to all components of the datastore as well as pointers 
     * to items such as SFRs that will be needed frequently.  Create, map, 
     * and initialize all interrupt sets.
     * 
     * @param dataStore the datastore object to initialize this InterruptHandler
     */
    public void init (SimulatorDataStore dataStore) {
        // call the parent
        super.init (dataStore);
        
        // save pointers to all PIC18-specific parts of the datastore
        processor = (ProcessorPIC18)(dataStore.getProcessor());
        progCounter = processor.getProgramCounter();
        shadowRegs = processor.getShadowRegs();
        stack = processor.getStack();
        
        // save pointers to SFRs and SFR fields that will be needed often
        SFRSet sfrSet = processor.getSFRSet();
        BSR = sfrSet.getSFR("BSR");
        INTCON = sfrSet.getSFR("INTCON");
        RCON = sfrSet.getSFR("RCON");
        STATUS = sfrSet.getSFR("STATUS");
        WREG = sfrSet.getSFR("WREG");
        // A device without INTCON gets no observer, so GIE_GIEH and PEIE_GIEL stay 0 and
        // checkForInt never reports an enabled interrupt.
        if (INTCON != null) {
            hasGIE_GIEH = INTCON.hasField(FIELD_GIE_GIEH);
            hasPEIE_GIEL = INTCON.hasField(FIELD_PEIE_GIEL);

            observerINTCON = new ObserverINTCON();
            INTCON.addObserver(observerINTCON);
        }
        if (RCON != null) {
            hasIPEN = RCON.hasField(FIELD_IPEN);
                    
            observerRCON = new ObserverRCON();
            RCON.addObserver(observerRCON);
        }
        
        // initialize the interrupt handler state machine
        intState[INT_HI] = IntState.IDLE;
        intState[INT_LO] = IntState.IDLE;
        
        // create the interrupt sets
        sets.put(SetType.CORE,new InterruptSet());
        sets.put(SetType.PERIPHERAL,new InterruptSet());
        sets.put(SetType.HIGH_PRIORITY,new InterruptSet());
        sets.put(SetType.LOW_PRIORITY,new InterruptSet());
        
        // set the interrupt handler on all cores
        PeripheralSet peripheralSet = processor.getPeripheralSet();
        for (int p=0; p < peripheralSet.getNumPeripherals(); p++){
            Peripheral peripheral = peripheralSet.getPeripheral (p);
            if (peripheral instanceof InterruptCore){
                ((InterruptCore)peripheral).setInterruptHandler(this);
            }
        }
    }

    
    /****************************/
    /**
     * Reset the interrupt handler.
     */
    public void reset (){
        // Only the state machine is cleared; the cached enable fields are refreshed solely by the
        // SFR observers.
        intState[INT_HI] = IntState.IDLE;
        intState[INT_LO] = IntState.IDLE;
    }
    
    
    /**************************/
    /**
     * Periodically check for any pending interrupts.
     */
    public void checkForInterrupts() {
        // High priority is stepped first, so in the same call the low channel's NOP2 check already
        // sees whether the high channel went back to IDLE.
        processStateMachine (INT_HI);
        processStateMachine (INT_LO);
    }

    
    /**************************/
    /**
     * Process one cycle of a state machine for a given interrupt channel ID.
     * @param intID the channel ID to handle
     */
    protected void processStateMachine (int intID) {
        switch (intState[intID]) {
            case IDLE:                  // check if an int will be generated
                if (checkForInt(intID)) {
                    intState[intID] = IntState.NOP0;
                    // Two extra cycles cover the NOP0 and NOP1 steps before the vector jump.
                    processor.requestExtraCycles(2);
                }
                break;

            case NOP0:
                intState[intID] = IntState.NOP1;
                break;

            case NOP1:
                // The jump happens while leaving NOP1, i.e. on the third call after the request
                // was found, or later for a low interrupt held while the high channel is busy.
                if (intID == INT_LO && intState[INT_HI] != IntState.IDLE) {
                    break;  // hi int in progress, do not pre-empt it
                }
                intState[intID] = IntState.NOP2;
                // clear the enable bit and push the PC
                activateInterrupt(intID);
                break;

            case NOP2:
                // A low interrupt waits in NOP2 while the high channel is busy, so it cannot reach
                // ACTIVE while a high interrupt is being serviced.
                if (intID == INT_HI){
                    intState[intID] = IntState.ACTIVE;
                } else if (intState[INT_HI] == IntState.IDLE){
                    // hi int completed, go active
                    intState[intID] = IntState.ACTIVE;
                } // else, hi int still active, do nothing
                break;

            case ACTIVE:
                // look at the GIE_GIEH bit and wait for that to change
                // then process new interrupts
                if (IPEN == 0) {
                    // wait on hi
                    if (GIE_GIEH == 1) {
                        intState[intID] = IntState.IDLE;
                    }
                } else if (intID == INT_HI) {
                    // wait on hi
                    if (GIE_GIEH == 1) {
                        intState[intID] = IntState.IDLE;
                    }
                } else { // wait on low
                    if (PEIE_GIEL == 1) {
                        intState[intID] = IntState.IDLE;
                    }
                }
                // process any pending interrupts
                if (intState[intID] == IntState.IDLE) {
                    // Short-circuit order: the other channel is checked only if this one finds
                    // nothing; either hit costs three extra cycles, though neither channel's state
                    // is changed here.
                    if (checkForInt(intID) 
                     || checkForInt((intID+1)%2)) {
                        processor.requestExtraCycles(3);
                    }
                }
                break;

            default:
                break;
        }
    }
         

    /**************************/
    /**
     * Activate an interrupt.  This method is called as an enabled interrupt 
     * is processed.  The matching enable bit (GIE_GIEH or PEIE_GIEL) is 
     * cleared.  The shadow registers are saved, the return address is 
     * pushed onto the stack, and the vector address to which to jump 
     * is determined based on whether high or low priority interrupts are 
     * selected.
     * @param intID the channel ID of the interrupt
     */
    protected void activateInterrupt (int intID) {
        long vectorAddress = 0;

        // clear the enable flag
        String IEField;

        // Literal 0 is INT_HI. Without priorities (IPEN 0) the low channel also clears GIE_GIEH
        // and uses vector 0x08; only with IPEN 1 does it use PEIE_GIEL and 0x18.
        if (intID == 0) { // hi priority interrupt
            IEField = FIELD_GIE_GIEH;
            vectorAddress = 0x08;
        } else { // low priority interrupt
            if (IPEN == 0) {
                IEField = FIELD_GIE_GIEH;
                vectorAddress = 0x08;
            } else {
                IEField = FIELD_PEIE_GIEL;
                vectorAddress = 0x18;
            }
        }
        // Clearing the enable bit fires ObserverINTCON, which updates the cached field so the
        // ACTIVE state can wait for it to be set again.
        INTCON.setFieldValue(IEField, 0);

        // store the shadow BSR, STATUS, and WREG
        shadowRegs.setSBSR(BSR.read());
        shadowRegs.setSSTATUS(STATUS.read());
        shadowRegs.setSWREG(WREG.read());

        // push the PC and set to the new address
        stack.push(progCounter.getPC());
        progCounter.setPC(vectorAddress);
    }


    /**************************/
    /**
     * Check for pending interrupt requests from all of the peripheral objects 
     * in the interrupt set selected for this channel.  If the channel is 
     * enabled and a request is found, the processor is woken from a power 
     * saving mode; if the channel is disabled, a pending request only 
     * returns the processor to RUN mode.
     * @param intID the channel ID of the interrupt
     * @return true if an appropriate interrupt was found
     */
    protected boolean checkForInt (int intID){
        // note that checking one core does not mean that we must ignore
        // other cores: all interrupts must be processed before the highest 
        // priority is chosen
        
        // priorities are set before the interrupts can be serviced:
        // for instance, if a peripheral interrupt has low priority and 
        // is checked before the high priority set, it should not be 
        // serviced.  Each interrupt's set must be checked, and the 
        // highest priority interrupt found globally must be serviced

        boolean GIE = (GIE_GIEH == 1);
        boolean IntTypeEnabled = false;
        boolean retVal = false;
        SetType setType = null;
        if (intID == INT_HI) {
            IntTypeEnabled = GIE;
            if (IPEN == 1) {
                setType = SetType.HIGH_PRIORITY;
            } else {   // GIE is combined
                setType = SetType.CORE;
            }
        } else {
            IntTypeEnabled = GIE && (PEIE_GIEL == 1);
            if (IPEN == 1) {
                setType = SetType.LOW_PRIORITY;
            } else {
                setType = SetType.PERIPHERAL;
            }
        }

        if (IntTypeEnabled) {
            if(checkForInterrupts(sets.get(setType))) {
                retVal = true;
                // An enabled interrupt in a power-saving mode requests WAKING_UP; an INT0 wake
                // source is kept, any other is reported as GENERAL_INTERRUPT.
                if (processor.getOperatingMode().isPowerSavingMode()){
                    ProcessorWakeSource wakeSource = processor.getWakeSource();
                    if (wakeSource != ProcessorWakeSource.INT0_INTERRUPT){
                        wakeSource = ProcessorWakeSource.GENERAL_INTERRUPT;
                    }
                    processor.requestOperatingMode (OperatingMode.WAKING_UP, wakeSource);
                }
            }
        } else {
            // if interrupts are NOT enabled, and an interrupt is pending,
            // we must switch to RUN mode
            if (processor.getOperatingMode().isPowerSavingMode()){
                if(checkForInterrupts(sets.get(setType))) {
                    ProcessorWakeSource wakeSource = processor.getWakeSource();
                    if (wakeSource != ProcessorWakeSource.INT0_INTERRUPT){
                        wakeSource = ProcessorWakeSource.GENERAL_INTERRUPT;
                    }
                    processor.requestOperatingMode (OperatingMode.RUN, wakeSource);
                }
            }
        }
        return retVal;
    }
    
    
    //******************************************************
    /**
     * Observer implementation to watch INTCON and access quick fields to 
     * avoid frequent string compares and field gets.
     */
    private class ObserverINTCON implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Reads are ignored; only SFR_CHANGED refreshes the cached fields, and a missing field
            // leaves its cache untouched.
            if (event == SFREvent.SFR_CHANGED){
                if (hasGIE_GIEH){
                    GIE_GIEH = generator.getFieldValue(FIELD_GIE_GIEH);
                }
                if (hasPEIE_GIEL){
                    PEIE_GIEL = generator.getFieldValue(FIELD_PEIE_GIEL);
                }
            }
        }
    }
    
    
    //******************************************************
    /**
     * Observer implementation to watch RCON and access quick fields to 
     * avoid frequent string compares and field gets.
     */
    private class ObserverRCON implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED){
                if (hasIPEN){
                    IPEN = generator.getFieldValue(FIELD_IPEN);
                }
            }
        }
    }
}

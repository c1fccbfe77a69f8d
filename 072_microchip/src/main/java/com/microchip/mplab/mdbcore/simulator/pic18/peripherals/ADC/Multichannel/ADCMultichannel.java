/*
 * Simulates a multichannel PIC18 A/D converter. It samples up to four channel groups, either one
 * after another or as one simultaneous acquisition followed by a conversion for each group. Writes
 * to ADCON0–ADCON3 and ADCHS reach ADCMCObserver, which stores each value and turns it into mode
 * flags, timing, group pins and start or stop requests. A started conversion joins the active
 * list, so update() drives the ConvertMultichannelAnalog state engine, which samples pins, scales
 * voltages to 10-bit codes and hands each result to writeResultToRegister or writeResultToQueue;
 * both raise ADIF according to the interrupt mode. After a stop the engine waits two TADs before
 * leaving the active list, and a start requested during that wait is replayed afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.Multichannel;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.ADCCommon;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ADCMultichannel extends ADCCommon {
    
    /**
     * The bound is inclusive: getAnalogValueForPin reads pins 0 through 8, and any other value,
     * including the -1 that valueToPin returns, yields 0V with a warning.
     */
    private static final int ANALOG_PIN_MAX=8; //maximum number of pins that can be selected on a MC device
                                                //values above this number are reserved and connected to 0V
    private boolean sequentialMode;
    private boolean continuousMode;
    private ADCMCTime timeCalc;
    /**
     * True from stopConversion until the WAIT2TADS_REMOVE state has counted two TADs; while it is
     * set, a start request is only recorded in restartConversion.
     */
    private boolean wait2TADs;
    /**
     * Records a start requested during the two-TAD wait so waitTwoTADsRemove can call
     * startConversion once the wait ends; cleared by stop, disable and reset.
     */
    private boolean restartConversion;
    /**
     * Mirrors membership in the active peripheral list so addToActiveList and removeFromActiveList
     * never add or remove twice.
     */
    private boolean peripheralActive;
    private boolean internalRC;
    /**
     * Set when sleep begins while the ADC is on and clocked from the internal RC; stopConversion
     * then wakes the processor. Only reset clears it.
     */
    private boolean runningInPowerSave =false;
    /**
     * Counts results written in continuous mode for the second-word and fourth-word interrupt
     * modes; it returns to zero each time ADIF is raised.
     */
    private int interruptCycleCount;
    private InterruptMode continuousInterruptMode;
    private boolean fifoEnabled;
    private boolean leftJustified = false;
    private SFR.SFRObserver controlObserver;
    private PeriphObserver observerPeriph = new PeriphObserver(); 
    /**
     * Built only when the device has SSRC in ADCON3; holds one peripheral per trigger source other
     * than ALL_DISABLED, looked up by the source's pattern.
     */
    Map<TriggerSource, Peripheral> periphTriggerMap; //will be remapped to peripherals
    private MessageHandler messageHandler = null;
    
    /**
     * Keeps the stored value and a snapshot of the previous value for each control register, and
     * reads or inserts named fields in raw register values.
     */
    private PeripheralSFRData<ADCMCField.ADCMCSFR, ADCMCField> controlData;
    //Throttling variables
    private SFR sfrADRESL;
    private SFR sfrADRESH;
    private ResultBuffer resultBuffer; 
    /**
     * While true, observer callbacks still store ADCON values but skip their process methods, so
     * the peripheral's own GO_DONE writes do not re-enter start or stop handling.
     */
    private boolean internalWrite = false;
    

    /**
     * Created in init after adcSize is set, because its constructor derives the left-justified
     * mask from the parent's adcSize.
     */
    private ConvertMultichannelAnalog converter = null;
    
    public ADCMultichannel(String id) {
        super(id);
    }
    
    ConvertMultichannelAnalog getConverter() {
        return converter;
    }
    
    ADCMCTime getTimeCalculator() {
        return timeCalc;
    }
    
    @Override
    public void reset() {
        // Clears the wait and restart flags, the result buffer and the power-save flag and leaves
        // the active list; the converter's own state is not reset here.
        wait2TADs = false;
        restartConversion = false;
        resultBuffer.reset();
        removeFromActiveList();
        this.runningInPowerSave = false;
    }
    
    void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }
    
    //Set interrupt if mode allows:
    private void setInterrupt() {
        // Single-shot conversions raise ADIF on every result; in continuous mode the ADRS-derived
        // mode decides whether every result, every second or every fourth one raises it.
        if (!isContinuousMode()) {
            setInterruptFlag();
        } else {
            switch(continuousInterruptMode) {
                case EVERY_WORD:setInterruptFlag();break;
                case SECOND_WORD: triggerSecondWordInterrupt(); break;
                case FOURTH_WORD: triggerFourthWordInterrupt(); break;
                default: break;
            }
        }
    }
    
    private void setInterruptFlag() {
        // Read-modify-write of PIR, so only ADIF is set and other flags in the same register keep
        // their values.
        long pirVal = sfrPIR.read();
        pirVal=controlData.setFieldValue(ADCMCField.ADCMCSFR.PIR, ADCMCField.ADIF, pirVal, 1);
        sfrPIR.write(pirVal);
    }
    
    //Fires an interrupt every 4 selected channels
    private void triggerFourthWordInterrupt() {
        // Example: in FOURTH_WORD mode the count goes 1, 2, 3, then 4 sets ADIF and restarts at
        // zero, so four results produce one interrupt.
        interruptCycleCount++;
        if (interruptCycleCount >= 4) {
            setInterruptFlag();
            interruptCycleCount = 0;
        }
    }
    
    //Fires and interrupt every 2 selected channels
    private void triggerSecondWordInterrupt() {
        interruptCycleCount++;
        if (interruptCycleCount >= 2) {
            setInterruptFlag();
            interruptCycleCount = 0;
        }
    }
    
    //Add observers to trigger sources to enable autoconversion
    private void connectTriggerSource(TriggerSource s) {
        // ALL_DISABLED has no peripheral in periphTriggerMap, so it is skipped; every other source
        // attaches the one shared PeriphObserver to its peripheral.
        if (s != TriggerSource.ALL_DISABLED) {
            Peripheral p = periphTriggerMap.get(s); //retrieve observed peripheral from trigger type
            p.addObserver(observerPeriph);
        }
    }
    
    private void disconnectTriggerSource(TriggerSource s) {
        if (s != TriggerSource.ALL_DISABLED) {
            Peripheral p = periphTriggerMap.get(s); //retrieve observed peripheral
            p.removeObserver(observerPeriph);
        }
    }
    
    private void processSleep() { //Called by Processor observer
        // Runs when the processor enters sleep. A conversion keeps going only if ADON is set and
        // the internal RC clock is selected; otherwise it is stopped as sleep begins.
        long adconVal = sfrADCON0.read(); //get SFR
        boolean isOn = controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ADON, adconVal)==1;
        if (isOn && isInternalRC()) {
            runningInPowerSave = true;
        } else {
            stopConversion();
        }
    }
    
    private void addToActiveList() {
        if (!isActive()) {
            periphSet.addToActivePeripheralList(this);
            peripheralActive = true;
        }
    }
    
    private void removeFromActiveList() {
        if (isActive()) {
            periphSet.removeFromActivePeripheralList(this); 
            peripheralActive = false;
        }
    }
    
    private boolean isActive() {
        return peripheralActive;
    }
    
    private void setSequentialMode(boolean seqMode) {
        sequentialMode = seqMode;
    }
    private boolean getSequentialMode() {
        return sequentialMode;
    }
    
    private boolean isFIFOEnabled() {
        return fifoEnabled;
    }
    
    private void startConversion() {
        // During the two-TAD wait after a stop, the start is deferred: a warning is printed, and
        // restartConversion makes waitTwoTADsRemove retry this method once the wait expires.
        if (wait2TADs == true) { //wait mode
            printMessage(MessageHandler.WARNING.ADC_W003_MINIMUM_2_TAD);
            restartConversion = true;
        } else {             
            // A fresh start clears the engine's tick count and voltages and rewinds the FIFO read
            // pointer before the first state is chosen.
            converter.reset();
            resultBuffer.clearFIFOPointer();
            if (getSequentialMode()) {
                converter.setCurrentState(ADCMCState.SEQUENTIAL_MODE_UPDATE);
            } else {
                converter.setCurrentState(ADCMCState.SIM_MULTI_ACQUISITION_UPDATE);
            }
            // Joining the active list is what lets update() advance the engine on each tick.
            addToActiveList(); //starts trigger update
        }
    }
    
    private void stopConversion() {
        // GO_DONE is cleared with internalWrite set, so the observer does not treat this write as
        // a user stop and call back into this method.
        setDoneGoBit(0,false);
        wait2TADs = true;
        restartConversion = false;
        converter.reset();
        // reset() drops the engine to INACTIVE; the explicit WAIT2TADS_REMOVE state then counts
        // two TADs before the peripheral leaves the active list.
        converter.setCurrentState(ADCMCState.WAIT2TADS_REMOVE);
        addToActiveList(); //continue updates
        //If the peripheral kept running in powersave, wake the processor:
        if (processor.getOperatingMode().isPowerSavingMode() && runningInPowerSave) {
            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
        }
    }
    
    private boolean isInternalRC() {
        return internalRC;
    }
    
    private Object missingSFRName(String sfrName) {
        // Builds the assertion message for an ADCON register that the SFR data could not map,
        // prefixed with the failure code.
        return SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL+" missing SFR "+sfrName;
    }


    
    private void configureGroupsAndChannels(long adchs) {
        //extract values for GASEL, GBSEL, GCSEL, and GDSEL
        //then register each active group with its selected analog pin
        long adcon0 = controlData.getStoredValue(ADCMCField.ADCMCSFR.ADCON0);
        // Mode decoding uses the stored ADCON0, so this method sees the latest ADCON0 even when
        // called from an ADCHS write.
        int acschVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ACSCH, adcon0);
        int acmodVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ACMOD, adcon0);
        // Example: ACSCH=1 and ACMOD=0b10 give SIMULTANEOUS_MODE_1, which is not sequential and
        // uses groups A and B; ACSCH=0 with the same ACMOD gives SCM3, which samples group C
        // alone.
        ADCMode mode = ADCMode.interpretMode(acschVal, acmodVal);
        setSequentialMode( mode.sequential() );
        List<ADCGroup> groupsToRead = getGroupsForMode(mode);
        // The active list is rebuilt from scratch; pin entries for a group are overwritten when
        // that group is added again.
        converter.clearActiveGroups();
        for (ADCGroup g : groupsToRead) {
            ADCMCField field = g.field();
            int groupSel = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCHS, field, adchs);
            // Example: a GASEL value of 1 maps to AN4. A value with no pin maps to -1, which
            // getAnalogValueForPin reports as a reserved selection and reads as 0V.
            int pinSel = g.valueToPin(groupSel);
            converter.addActiveGroupWithPin(g, pinSel);
        }
    }

    
    private void enableADC() {
        // Reads ADCON2 from the live register. It is called only when ADON has just turned on, so
        // clock and acquisition timing are set before a first start.
        long adcon2Val = sfrADCON2.read(); //get SFR
        int oscSel = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON2, ADCMCField.ADCS, adcon2Val);
        int acqtVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON2, ADCMCField.ACQT, adcon2Val);
        timeCalc.configureTimeForControl(oscSel, acqtVal);
    }
    
    private void setDoneGoBit(int val, boolean internalNotify) {
        // internalNotify=true lets the ADCON0 observer process the write as a GO change, which
        // trigger sources use; false sets internalWrite so the write is only stored.
        long adconVal = sfrADCON0.read(); //get SFR value
        adconVal = controlData.setFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.GO_DONE, adconVal, val);
        if (internalNotify) {
            sfrADCON0.privilegedWrite(adconVal);
        } else {
            internalWrite = true;
            sfrADCON0.privilegedWrite(adconVal);
            internalWrite = false;
        }
    }
    
    private void disableADC() {
        // Turning ADON off ends everything at once: no two-TAD wait is entered, pending restarts
        // are dropped, and GO_DONE is cleared without reprocessing.
        removeFromActiveList();
        wait2TADs = false;
        restartConversion = false;
        setDoneGoBit(0,false);
        converter.reset();
    }
    
    private void printMessageWithDetail(MessageHandler.WARNING warning, String message) {
        messageHandler.outputWarning(warning, message);
    }
    private void printMessage(MessageHandler.WARNING warning) {
        messageHandler.outputWarning(warning);
    }
    
    private boolean isContinuousMode() {
        return continuousMode;
    }
    
    private void setJustification(int formatVal) {
        // ADFM=1 selects right justification; any other value selects left justification. This
        // affects both the conversion mask and the flag passed to FIFO reads.
        if (formatVal==1) {
            leftJustified = false; //right justified
        } else {
            leftJustified = true; //left justified
        }
    }
    
    private void setTriggerSource(int triggerSource) { //disconnects sources then reconnects if enabled
        // Every source is detached first so stale connections disappear, then each source whose
        // mask bit is set in SSRC is reattached. Example: SSRC=0b00110 connects TIMER5 and
        // INPUT_CAPTURE_1.
        for (TriggerSource s : TriggerSource.values()) {
            disconnectTriggerSource(s);
            if (s.isEnabled(triggerSource)) {
                connectTriggerSource(s);
            }
        }
    }
    
    private void setInterruptMode(int adrsValue) {
        // ADRS 0 selects an interrupt on every word and 1 on every second word; 2 and any larger
        // value select every fourth word. init calls this with 0.
        switch (adrsValue) {
            case 0 : continuousInterruptMode = InterruptMode.EVERY_WORD; break;
            case 1 : continuousInterruptMode = InterruptMode.SECOND_WORD; break;
            case 2 : continuousInterruptMode = InterruptMode.FOURTH_WORD; break;
            default : continuousInterruptMode = InterruptMode.FOURTH_WORD; break;
        }
    }
    
    private void setContinuousMode(boolean continuous) {
        continuousMode = continuous;
    }
    
    //Update every timer tick (ADC is backed by a state engine)
    @Override
    public void update() {
        // Each tick is passed to the engine, whose current state decides what, if anything,
        // happens.
        converter.update();
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        // Trigger references are resolved first so setTriggerSource can find the peripherals once
        // ADCON3 is written.
        initPeripheralTriggerRefs();
        String periphArg = pd.getParam(0).getPattern();
        controlData = new PeripheralSFRData<>(ds, pd, periphArg, ADCMCField.ADCMCSFR.class, ADCMCField.class, null);
        // ADRESL and ADRESH must be mapped before setupObservers, which registers read observers
        // on them.
        sfrADRESL = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADRESL);
        assert sfrADRESL != null : "ADC ADRESL SFR not found.";
        sfrADRESH = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADRESH);
        assert sfrADRESH != null : "ADC ADRESH SFR not found.";
        setupObservers();
        // The processor observer installed by the superclass is swapped for one that also handles
        // entry into sleep.
        processor.removeObserver(observerProcessor);
        observerProcessor = new MCProcessorObserver();
        processor.addObserver(observerProcessor);
        // adcSize must be set before the converter is built, because its constructor computes the
        // left-justified mask from it; 1024 is the number of codes in a 10-bit result.
        adcSize = 10;
        messageHandler = dataStore.getMessageHandler();
        retrievesNanosPer();
        timeCalc = new ADCMCTime();
        timeCalc.setADCSize(adcSize);
        timeCalc.setNSPerRC(nanosPerRC);
        timeCalc.setNSPerInstructionCycle(nanosPerCycle);
        resultBuffer = new ResultBuffer(3, sfrADCON1, ADCMCField.ADCMCSFR.ADCON1, controlData);
        converter = new ConvertMultichannelAnalog(this, 1024, messageHandler);
        // Until ADCON3 is written, continuous conversions interrupt on every result.
        setInterruptMode(0);
    }

    @Override
    public void deInit() {
        super.deInit();
        // Trigger-source observers are detached so those peripherals stop notifying this instance.
        removePeriphObservers();
    }
     
    //removes the observers from the trigger source peripherals
    private void removePeriphObservers() {
        for ( Map.Entry<TriggerSource,Peripheral> entry : periphTriggerMap.entrySet() ) {
            disconnectTriggerSource(entry.getKey());
        }
    }

    //Set up periph trigger references by iterating through pattern searcher list:
    private void initPeripheralTriggerRefs() {
        // Without SSRC in ADCON3 the map stays unset and no trigger peripherals are looked up.
        if (hasSSRC_ADCON3) {
            periphTriggerMap = new EnumMap<>(TriggerSource.class);
            //add every trigger source except ALL_DISABLED
            for (TriggerSource s : TriggerSource.values()) {
                if (s != TriggerSource.ALL_DISABLED) {
                    Peripheral p = periphSet.getPeripheral(s.pattern());
                    assert( p != null ) : s.pattern()+" not found for ADC.";
                    periphTriggerMap.put(s, p);
                }
            }
        }
    }
    
    
 
    //talking to the register directly
    public void writeResultToRegister(long value) {
        // Splits the code across the result pair: low byte to ADRESL, the rest to ADRESH. Example:
        // left-justified 0x8000 writes 0x00 and 0x80; right-justified 0x3FF writes 0xFF and 0x03.
        sfrADRESL.write(value & 0xff);
        sfrADRESH.write(value >> 8);
        setInterrupt();
    }

    public void writeResultToQueue(long value) {
        // In FIFO mode the value goes to the result buffer instead; the ADRES registers are filled
        // from it when software reads them.
        resultBuffer.appendValue(value);
        setInterrupt();
    }
    

    @Override
    protected void setupObservers() {
        controlObserver = new ADCMCObserver();
        // One observer handles all control registers and tells them apart by SFR name; the result
        // registers are watched for reads only, so the FIFO can refill them.
        sfrADCON0.addObserver(controlObserver);
        sfrADCON1.addObserver(controlObserver);
        sfrADCON2.addObserver(controlObserver);
        sfrADCON3.addObserver(controlObserver);
        sfrADCHS.addObserver(controlObserver);
        sfrADRESL.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.READ);
        sfrADRESH.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.READ);
    }
    
    @Override
    protected void sanityCheck() {
        // Maps ADCON0–ADCON3 and asserts that each exists.
        sfrADCON0 = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADCON0);
        assert (sfrADCON0 != null) : missingSFRName(ADCMCField.ADCMCSFR.ADCON0.name());
        sfrADCON1 = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADCON1);
        assert (sfrADCON1 != null) : missingSFRName(ADCMCField.ADCMCSFR.ADCON1.name());
        sfrADCON2 = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADCON2);
        assert (sfrADCON2 != null) : missingSFRName(ADCMCField.ADCMCSFR.ADCON2.name());
        sfrADCON3 = controlData.getMappedSFR(ADCMCField.ADCMCSFR.ADCON3);
        assert(sfrADCON3 != null) : missingSFRName(ADCMCField.ADCMCSFR.ADCON3.name());
        
        // For every group, valueToPin is called with 0, 1, 2 and so on until it returns a negative
        // value, and each pin reached must exist in pinAN. Example: GROUP_A checks AN0, AN4 and
        // AN8.
        for (ADCGroup g : ADCGroup.values()) {
            //Pins are disregarded if undefined.  Reserved settings are extracted for all groups
            int value = -1;
            for (int i=0; (value = g.valueToPin(i)) >= 0; i++) {
                int pin = value;
                assert (pinAN[pin] != null) : "ADC Pin AN"+String.valueOf(pin)+" was null.";

            }
        }
    }

    ResultBuffer getResultBuffer() {
        return resultBuffer;
    }


    //Returns the analog groups which were used for the specified mode
    private List<ADCGroup> getGroupsForMode(ADCMode mode) {
        // Sequential and simultaneous modes with the same number use the same groups: mode 1 uses
        // A and B, mode 2 uses all four, and SCM1–SCM4 each use a single group A, B, C or D.
        List<ADCGroup> groupList = new ArrayList<ADCGroup>();
        switch (mode) {
            case SEQUENTIAL_MODE_1:
            case SIMULTANEOUS_MODE_1: groupList.add(ADCGroup.GROUP_A); groupList.add(ADCGroup.GROUP_B); break;
            case SEQUENTIAL_MODE_2:
            case SIMULTANEOUS_MODE_2: groupList.add(ADCGroup.GROUP_A); groupList.add(ADCGroup.GROUP_B);
                                      groupList.add(ADCGroup.GROUP_C); groupList.add(ADCGroup.GROUP_D); break;
            case SCM1: groupList.add(ADCGroup.GROUP_A); break;
            case SCM2: groupList.add(ADCGroup.GROUP_B); break;
            case SCM3: groupList.add(ADCGroup.GROUP_C); break;
            case SCM4: groupList.add(ADCGroup.GROUP_D); break;
            default: break;
        }
        return groupList;
    }
    
    //Handles calculating and returning a converted 10 bit value
    public static class ConvertMultichannelAnalog {
        /**
         * Hands out groups in order through next and hasNext and reports how many channels are
         * active; its index is reset after the last group so each pass starts over.
         */
        ActiveGroupManager activeGroups;
        private ADCMultichannel parent;
        /**
         * The four voltages hold the last sample taken by acquireSample and are zeroed by reset.
         */
        private double voltageRead;
        private double voltageGround;
        private double voltageRefHigh;
        private double voltageRefLow;
        private int adcSizeScale;
        /**
         * Tick counter shared by all states, each of which compares it against its own target from
         * ADCMCTime. The acquisition, conversion and sequential states clear it when their period
         * ends.
         */
        private int updateTime = 0;
        private ADCMCState currentState;
        /**
         * AN number of the group being converted, copied from groupPinSelect; it is -1 for a
         * reserved selection.
         */
        private int selectedChannel;
        private Map<ADCGroup, Integer> groupPinSelect;
        private MessageHandler messageHandler;
        /**
         * For a 10-bit ADC this is 0xFFC0, the top ten bits of a 16-bit word.
         */
        private int leftJustifiedMask;

        public ConvertMultichannelAnalog(ADCMultichannel parent, int adcSizeScale, MessageHandler messageHandler) {
            this.parent = parent;
            this.adcSizeScale = adcSizeScale;
            this.messageHandler = messageHandler;
            activeGroups = new ActiveGroupManager();
            groupPinSelect = new EnumMap<>(ADCGroup.class);
            currentState = ADCMCState.INACTIVE;
            calculateLeftJustifiedMask();
        }

        double getVoltageRead() {
            return voltageRead;
        }

        double getVoltageGround() {
            return voltageGround;
        }

        double getVoltageRefHigh() {
            return voltageRefHigh;
        }

        double getVoltageRefLow() {
            return voltageRefLow;
        }

        int getUpdateTime() {
            return updateTime;
        }
        int getLeftJustifiedMask() {
            return leftJustifiedMask;
        }

        int getRightJustifiedMask() {
            // Example: with adcSizeScale 1024 the right-justified mask is 0x3FF.
            return adcSizeScale-1;
        }

        ADCMCState getCurrentState() {
            return currentState;
        }

        void setCurrentState(ADCMCState currentState) {
            this.currentState = currentState;
        }

        //Tick down until TADs have expired:
        private void waitTwoTADsRemove() {
            // Counts ticks until two TADs have passed, then leaves the active list. If a start was
            // requested meanwhile, it begins at once, which puts the peripheral back on the list.
            updateTime ++;
            if (updateTime < parent.timeCalc.getTwoTAD()) return; //no change in state
            parent.wait2TADs = false;
            parent.removeFromActiveList();
            if (parent.restartConversion) {
                parent.startConversion();
            }

        }
        
        private void calculateLeftJustifiedMask() {
            // Example with adcSize 10: unusedBits=6 and inverseMask=0x40; ~0x40+1 is -0x40, which
            // masked to 16 bits gives 0xFFC0.
            int unusedBits = 16-parent.adcSize;
            int inverseMask = 1 << unusedBits;
            int twosComplement = (~inverseMask + 1) & 0xffff;
            this.leftJustifiedMask = twosComplement;
        }

        public void reset() {
            // Returns the engine to INACTIVE with a zero tick count; callers that need another
            // state set it afterwards.
            currentState = ADCMCState.INACTIVE;
            updateTime = 0;
            voltageGround = 0;
            voltageRead = 0;
            voltageRefHigh = 0;
            voltageRefLow = 0;
        }

        //returns the calculated value instead of writing it
        public long convertAnalogVoltage() {
            long result = 0;
            // With altSCL set, the sampled voltages are bypassed and sclInjection supplies the
            // result, which is returned without clamping or justification.
            if (parent.altSCL) {
                //Inject the current value of SCL into the conversion
                result = parent.sclInjection();
            } else {
                double span = (voltageRefHigh - voltageRefLow);
                // Equal references, including both left at 0 by an unrecognized adcVCFG, would
                // divide by zero, so 0 is returned.
                if (span == 0) {
                    return 0;
                }
                double resolution = span / (double)adcSizeScale;
                // Example: references of 0V and 5V give a step of 5/1024 V, so a 2.5V input over
                // 0V ground yields 512. An input of 5V or more would give 1024 and is clamped to
                // 1023.
                result = (long) ((voltageRead - voltageGround)/resolution);
                if ( result >= adcSizeScale) {
                    //if input is greater than max, the max should result.  We simulate this by stepping to the next one below.
                    result = adcSizeScale-1;
                }
                if (isLeftJustify()) {
                    // The shift of 6 is 16 minus the 10-bit size and moves the code into the top
                    // bits: 512 becomes 0x8000 and 1023 becomes 0xFFC0.
                    result = (result << 6) & getLeftJustifiedMask();
                } else {
                    result = result & getRightJustifiedMask();
                }
            }
            return result;
        }

        public void update() {
            // Dispatches one tick to the current state; INACTIVE does nothing.
            switch (currentState) {
                case SEQUENTIAL_MODE_UPDATE: sequentialUpdate(); break;
                case SIM_MULTI_ACQUISITION_UPDATE: simultaneousAcquisitionUpdate(); break;
                case SIM_MULTI_CONVERSION_UPDATE: simultaneousConversionUpdate(); break;
                case WAIT2TADS_REMOVE: waitTwoTADsRemove(); break;
                default: break;
            }
        }

        public void acquireSample() {
            // Reads the selected channel, the ground offset from VSS when that pin exists, and the
            // reference pair chosen by adcVCFG.
            voltageRead = getAnalogValueForPin(selectedChannel);

            voltageGround = 0;
            if (parent.pinVSS != null) {
                voltageGround =  parent.pinVSS.getAnalogValue();
            }
            voltageRefHigh = 0;
            voltageRefLow = 0;
            // adcVCFG 0 selects AVDD/AVSS, 1 VREF+/AVSS, 2 AVDD/VREF-, and 3 VREF+/VREF-. Other
            // values leave both references at 0, which convertAnalogVoltage turns into a 0 result.
            switch(parent.adcVCFG) {
                case 0: voltageRefHigh = parent.pinAVDD.getAnalogValue();
                        voltageRefLow = parent.pinAVSS.getAnalogValue();
                        break;
                case 1: voltageRefHigh = parent.pinVREFP.getAnalogValue();
                        voltageRefLow = parent.pinAVSS.getAnalogValue();
                        break;
                case 2: voltageRefHigh = parent.pinAVDD.getAnalogValue();
                        voltageRefLow = parent.pinVREFN.getAnalogValue();
                        break;
                case 3: voltageRefHigh = parent.pinVREFP.getAnalogValue();
                        voltageRefLow = parent.pinVREFN.getAnalogValue();
                        break;
                default:
                    break;
            }
        }

        public void clearActiveGroups() {
            activeGroups.clear();
        }

        public void addActiveGroupWithPin(ADCGroup group, int pin) {
            // Overwrites any earlier pin for the group, so repeated reconfiguration never leaves
            // duplicate entries in the map.
            groupPinSelect.put(group, pin);
            activeGroups.addActive(group);
        }

        double getAnalogValueForPin(int pin) {
            double result=0;
            // Two cases warn and read 0V: a number from 0 to 8 with no pin on the device, and a
            // number outside 0–8, where a negative value is the reserved marker from valueToPin.
            if (0 <= pin && pin <= ANALOG_PIN_MAX) {
                Pin p = parent.pinAN[pin];
                if (p != null) {
                    result = p.getAnalogValue();
                } else {
                    result = 0;
                    parent.printMessageWithDetail(MessageHandler.WARNING.ADC_W103_PIN_INVALID_CHANNEL,
                                                  String.format("Pin not found on device: AN%d. 0V will be used.", pin) );
                }
            } else {
                result = 0;
                String pinText = "";
                if (pin < 0) {
                    pinText = "Reserved value";
                } else {
                    pinText = String.format("AN%d", pin);
                }
                parent.printMessageWithDetail(MessageHandler.WARNING.ADC_W103_PIN_INVALID_CHANNEL,
                        String.format("Bad group selection for %s: %s.  0V will be used.", activeGroups.getCurrentGroup(), pinText));
            }
            return result;
        }

        public int getGroupSelection(ADCGroup group) {
            // Unboxes the stored pin, so it may be called only for groups added through
            // addActiveGroupWithPin.
            return groupPinSelect.get(group);
        }
        
        public boolean isLeftJustify() {
            return parent.leftJustified;
        }

        //Use while simultaneous conversion is in progress
        public void simultaneousConversionUpdate() {
            // Waits one conversion period per group; after the shared acquisition phase, each
            // group is converted from its own fresh sample.
            updateTime++;
            if (updateTime < parent.timeCalc.getSimultaneousConversionTime()) return; //no change in state
            ADCGroup currentGroup = activeGroups.next();
            selectedChannel = getGroupSelection(currentGroup);
            acquireSample();
            long conversionValue = convertAnalogVoltage();
            //write value to register:
            if (parent.isFIFOEnabled()) {
                parent.writeResultToQueue(conversionValue);
            } else {
                parent.writeResultToRegister(conversionValue);
            }
            //check if we should stop:
            if (!activeGroups.hasNext()) {
                activeGroups.resetIndex(); //so the next reading will start over
                if (!parent.isContinuousMode()) {
                    parent.stopConversion();
                }
            }
            // After the last group of a two- or four-channel pass, the engine returns to
            // acquisition for the next continuous pass; the state check keeps it from overriding
            // the WAIT2TADS_REMOVE set by stopConversion.
            boolean groupBLastEdge = (currentGroup == ADCGroup.GROUP_B) && (activeGroups.getChannelCount() == 2);
            boolean groupDLastEdge = (currentGroup == ADCGroup.GROUP_D) && (activeGroups.getChannelCount() == 4);
            if ((groupBLastEdge || groupDLastEdge) && currentState == ADCMCState.SIM_MULTI_CONVERSION_UPDATE) currentState = ADCMCState.SIM_MULTI_ACQUISITION_UPDATE;
            //reset updateTime for the next group
            updateTime = 0;
        }

        //Use while simultaneous acquisition is in progress
        public void simultaneousAcquisitionUpdate() {
            updateTime++;
            // One acquisition period covers all active groups at once; conversion of the groups
            // follows.
            if (updateTime < parent.timeCalc.getSimultaneousAcquireTime()) return; //no change in state
            updateTime = 0;
            currentState = ADCMCState.SIM_MULTI_CONVERSION_UPDATE;
        }
        
        //Use for sequential acquire-then-convert mode
        public void sequentialUpdate() {
            updateTime++;
            // Each group takes one full sequential period of acquiring and converting before its
            // result is written; the end-of-pass handling matches simultaneousConversionUpdate.
            if (updateTime < parent.timeCalc.getSequentialTime()) return; //no change in state
            ADCGroup currentGroup = activeGroups.next();
            selectedChannel = getGroupSelection(currentGroup);
            acquireSample();
            long conversionValue = convertAnalogVoltage();
            //write value to register:
            if (parent.isFIFOEnabled()) {
                parent.writeResultToQueue(conversionValue);
            } else {
                parent.writeResultToRegister(conversionValue);
            }
            //check if we should stop:
            if (!activeGroups.hasNext()) {
                activeGroups.resetIndex(); //so the next reading will start over
                if (!parent.isContinuousMode()) {
                    parent.stopConversion();
                }
            }
            updateTime=0;
        }
    }

    //Pins for each group value for each select
    public enum ADCGroup { 
        /**
         * Selection values map to pins: A 0→AN0, 1→AN4, 2→AN8; B 0→AN1, 1→AN5; C 0→AN2, 1→AN6; D
         * 0→AN3, 1→AN7. Any other value returns -1, marking a reserved selection.
         */
        GROUP_A(0, ADCMCField.GASEL) { public int valueToPin(int value)
                                     {switch(value){case 0x00:return 0;case 0x01:return 4;case 0x02:return 8;}
                                     return -1;
                                     }
        },
        GROUP_B(1, ADCMCField.GBSEL) { public int valueToPin(int value) 
                                     {switch(value){case 0x00:return 1;case 0x01:return 5;}
                                     return -1;
                                     }
        },
        GROUP_C(2, ADCMCField.GCSEL) { public int valueToPin(int value) 
                                     {switch(value){case 0x00:return 2;case 0x01:return 6;}
                                     return -1;
                                     }
        },
        GROUP_D(3, ADCMCField.GDSEL) { public int valueToPin(int value) 
                                     {switch(value){case 0x00:return 3;case 0x01:return 7;}
                                     return -1;
                                     }
        };

        private final int group;
        private final ADCMCField selectionField;
        
        private ADCGroup(int group, ADCMCField selectionField) {
            this.group = group;
            this.selectionField = selectionField;
        }
        
        public int group() { return group; }
        public ADCMCField field() { return selectionField; }

        public abstract int valueToPin(int value);
    }
    
    public enum ADCMCState {
        INACTIVE,
        SIM_MULTI_CONVERSION_UPDATE,
        SIM_MULTI_ACQUISITION_UPDATE,
        SEQUENTIAL_MODE_UPDATE,
        WAIT2TADS_REMOVE
    }
    
    //Values of ADRS to interrupt modes:
    public enum InterruptMode {
        EVERY_WORD, SECOND_WORD, FOURTH_WORD;
    }
    
    //Trigger source mapping to paired peripherals:
    public enum TriggerSource {
        /**
         * Each mask is one bit of the SSRC field, and the pattern names the peripheral looked up
         * in the peripheral set; ALL_DISABLED's zero mask never tests as enabled.
         */
        ALL_DISABLED("NONE", 0b00000000),
        INT0("INT", 0b00000001),
        TIMER5("TMR5", 0b00000010),
        INPUT_CAPTURE_1("IC1", 0b00000100),
        CCP2("CCP2", 0b00001000),
        PWM("PWM", 0b00010000);
        
        private final int mask;
        private final String pattern;
        
        private TriggerSource(String pattern, int mask) {
            this.mask = mask;
            this.pattern = pattern;
        }
        
        public boolean isEnabled(int source) {
            return (source & mask()) > 0;
        }
        
        public String pattern() {
            return pattern;
        }
        
        public int mask() {
            return mask;
        }
    }
    
    //ADC modes:
    public enum ADCMode {
        /**
         * Numeric values repeat between the multi-channel and single-channel sets; interpretMode
         * tells them apart with ACSCH.
         */
        SEQUENTIAL_MODE_1(0b00,true),
        SEQUENTIAL_MODE_2(0b01,true),
        SIMULTANEOUS_MODE_1(0b10,false),
        SIMULTANEOUS_MODE_2(0b11,false),
        SCM1(0b00, true),
        SCM2(0b01, true),
        SCM3(0b10, true),
        SCM4(0b11, true);
        
        private final int value;
        private final boolean sequential;
        
        private ADCMode(int value, boolean sequential) {
            this.value = value;
            this.sequential = sequential;
        }
        
        public int value() {
            return value;
        }
        
        public boolean sequential() {
            return sequential;
        }
        
        //returns the mode which was enabled
        public static ADCMode interpretMode(int acschVal, int acmodVal) {
            // ACSCH=0 searches the single-channel modes and ACSCH=1 the multi-channel ones,
            // matching on ACMOD; any other ACSCH returns null.
            if (acschVal == 0) {
                ADCMode[] singleShotValues = {SCM1, SCM2, SCM3, SCM4};
                for (ADCMode m : singleShotValues) {
                    if (m.value == acmodVal) return m;
                }
            } else if (acschVal == 1) {
                ADCMode[] multiShotValues = {SEQUENTIAL_MODE_1, SEQUENTIAL_MODE_2,
                                             SIMULTANEOUS_MODE_1, SIMULTANEOUS_MODE_2};
                for (ADCMode m : multiShotValues) {
                    if (m.value == acmodVal) return m;
                }

            }
            return null;
        }
        
    }
    
    //Used to notify the peripheral to check for a trigger
    private class PeriphObserver implements Peripheral.PeripheralObserver {
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            // Any event from a connected trigger peripheral starts a conversion if ADON is set.
            // GO_DONE is written with processing enabled, so the start goes through processADCON0;
            // if GO_DONE was already 1 the bit does not change and nothing restarts.
            long adcon0Val = controlData.getStoredValue(ADCMCField.ADCMCSFR.ADCON0);
            boolean adOn = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ADON, adcon0Val) == 1);
            if (adOn) {
                setDoneGoBit(1,true);
            }
        }
        
    }

    //SFR observer for control register writes and result register reads:
    private class ADCMCObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Only internal change events are handled. The snapshot is taken before the new value
            // is stored, so processADCON0 can XOR the two to find which bits changed.
            if ((event==SFR.SFRObserver.SFREvent.SFR_CHANGED) && (source == SFR.SFRObserver.SFREventSource.INTERNAL)) {
                String sfrName = generator.getName();
                if (sfrName.equals(sfrADCON0.getName())) {
                    controlData.takeSnapshot(ADCMCField.ADCMCSFR.ADCON0);
                    long adconVal = generator.read();
                    controlData.setStoredValue(ADCMCField.ADCMCSFR.ADCON0, adconVal);
                    if (!internalWrite) processADCON0(adconVal);
                } else if (sfrName.equals(sfrADCON1.getName())) {
                    controlData.takeSnapshot(ADCMCField.ADCMCSFR.ADCON1);
                    long adconVal = generator.read();
                    controlData.setStoredValue(ADCMCField.ADCMCSFR.ADCON1, adconVal);
                    if (!internalWrite) processADCON1(adconVal);
                } else if (sfrName.equals(sfrADCON2.getName())) {
                    controlData.takeSnapshot(ADCMCField.ADCMCSFR.ADCON2);
                    long adconVal = generator.read();
                    controlData.setStoredValue(ADCMCField.ADCMCSFR.ADCON2, adconVal);
                    if (!internalWrite) processADCON2(adconVal);
                } else if (sfrName.equals(sfrADCON3.getName())) {
                    controlData.takeSnapshot(ADCMCField.ADCMCSFR.ADCON3);
                    long adconVal = generator.read();
                    controlData.setStoredValue(ADCMCField.ADCMCSFR.ADCON3, adconVal);
                    if (!internalWrite) processADCON3(adconVal);
                } else if (sfrName.equals(sfrADCHS.getName())) {
                    controlData.takeSnapshot(ADCMCField.ADCMCSFR.ADCHS);
                    long adchsVal = generator.read();
                    controlData.setStoredValue(ADCMCField.ADCMCSFR.ADCHS, adchsVal);
                    if (!internalWrite) processADCHS(adchsVal);
                }
            } else if ((event==SFR.SFRObserver.SFREvent.SFR_READ) && (source == SFR.SFRObserver.SFREventSource.INTERNAL)) {
                String sfrName = generator.getName();
                // In FIFO mode, a read of ADRESL or ADRESH refills that register with its byte of
                // a buffered result, and the boolean passed is true for exactly one of the two
                // reads, depending on justification. Without FIFO the registers keep what
                // writeResultToRegister wrote.
                if (sfrName.equals(sfrADRESL.getName())) { //register copy
                    if (isFIFOEnabled()) {
                        long value = resultBuffer.readWithPointerIncrement(!leftJustified) & 0xFF;
                        sfrADRESL.write(value);
                    }
                } else if (sfrName.equals(sfrADRESH.getName())) {
                    if (isFIFOEnabled()) {
                        long value = resultBuffer.readWithPointerIncrement(leftJustified) >> 8;
                        sfrADRESH.write(value);
                    }
                }
            }

        }

        private void processADCON0(long adconVal) {
            // ACONV is applied on every ADCON0 write, even while ADON is off.
            boolean continuousMode = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ACONV, adconVal) == 1);
            setContinuousMode(continuousMode);
            // Bits set in changed differ from the snapshot. Example: going from ADON=0 to ADON=1
            // with GO=1 in one write sets both change bits, so timing is configured, warning W002
            // is printed and the conversion starts.
            long changed = controlData.getLastSnapshot(ADCMCField.ADCMCSFR.ADCON0) ^ adconVal;
            boolean adOnChanged = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ADON, changed) == 1);
            boolean adOn = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.ADON, adconVal) == 1);
            if (adOn) {
                long adchsVal = controlData.getStoredValue(ADCMCField.ADCMCSFR.ADCHS);
                configureGroupsAndChannels(adchsVal);
                if (adOnChanged) {
                    enableADC(); //updates timer
                }
                // GO_DONE acts only on a change: 0→1 starts and 1→0 stops, while rewriting the
                // same value does nothing.
                boolean adcGoDoneChanged = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.GO_DONE, changed) == 1);
                boolean adcGoDone = (controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON0, ADCMCField.GO_DONE, adconVal) == 1);
                if (adcGoDoneChanged) {
                    if (adcGoDone) {
                        if (adOnChanged) printMessage(MessageHandler.WARNING.ADC_W002_GO_DONE_BIT);
                        startConversion();
                    } else {
                        stopConversion();
                    }
                }
            } else {
                // With ADON clear, any write to ADCON0 disables the ADC.
                disableADC();
            }
        }

        private void processADCON1(long adconVal) {
            // Turning FIFOEN off also rewinds the FIFO read pointer.
            int fifoVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON1, ADCMCField.FIFOEN, adconVal);
            if (fifoVal == 0) {
                fifoEnabled = false;
                resultBuffer.clearFIFOPointer();
            } else {
                fifoEnabled = true;
            }
        }

        private void processADCON2(long adconVal) {
            // Any ADCON2 write reconfigures timing and justification, even while a conversion is
            // running.
            int acqtVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON2, ADCMCField.ACQT, adconVal);
            int oscSelection = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON2, ADCMCField.ADCS, adconVal);
            timeCalc.configureTimeForControl(oscSelection, acqtVal);
            int formatVal = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON2,ADCMCField.ADFM,adconVal);
            setJustification(formatVal);
        }

        private void processADCON3(long adconVal) {
            // ADRS and SSRC are reapplied on every ADCON3 write, and trigger peripherals are
            // reconnected from scratch each time.
            int interruptMode = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON3, ADCMCField.ADRS, adconVal);
            setInterruptMode(interruptMode);
            int triggerSource = (int)controlData.getFieldValue(ADCMCField.ADCMCSFR.ADCON3, ADCMCField.SSRC, adconVal);
            setTriggerSource(triggerSource);
        }

        private void processADCHS(long adchsVal) {
            // Group pins are re-read on every ADCHS write, even while ADON is off, using the
            // stored ADCON0 to decode the mode.
            configureGroupsAndChannels(adchsVal);
        }      
    }
    
    //Processor observer for sleep/conversion in progress case:
    private class MCProcessorObserver extends ADCCommon.ObserverProcessor {
        
        private MCProcessorObserver() {
            super();
        }
        
        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            super.notify(event, eventObject);
            // The superclass handling runs first; the extra sleep check applies only on entry into
            // SLEEP, not to other power-save modes.
            if (event == Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED && eventObject != null && eventObject == OperatingMode.SLEEP) {
                processSleep();
            }
        }
    }
}

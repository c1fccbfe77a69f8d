/*
 * Simulates a core timer whose count, compare and cause registers are NMMRs and whose interrupt
 * flag is a bit in an IFS SFR. init maps those registers using the peripheral's parameter pattern,
 * builds a DelayedInterrupt aimed at the IFS flag bit, and observes CAUSE and COMPARE. Internal
 * changes to CAUSE's DC bit add the timer to the processor's active peripheral list or remove it.
 * While it is active, each update() runs timerIncrement, which raises COUNT once every two calls.
 * When COUNT equals COMPARE, CAUSE.TI is set and the delayed interrupt is queued, and a later
 * change to COMPARE clears TI.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.CoreTimer;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMR.NMMRObserver;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.CoreTimer.CoreTimerNMMRField.CoreTimerNMMR;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.CoreTimer.CoreTimerSFRField.CoreTimerSFR;

public class CoreTimer extends PeripheralDefault {

    /**
     * Only one state exists, so update() always increments.
     */
    private enum CoreTimerState {

        TIMER_INCREMENT
    }

    public CoreTimer(String name) {
        super(name);
    }

    public void update() {
        switch (currentState) {
            case TIMER_INCREMENT:
                timerIncrement();
                break;
            default:
        }
    }

    /**
     * The first parameter's pattern selects which register instances get mapped. A missing
     * register trips an assertion, which fires only when assertions are enabled. That assertion is
     * rethrown as the SimulatorException that nmmrData recorded for a failed init.
     */
    public void init(SimulatorDataStore ds, PeriphDesc pd) {
        super.init(ds, pd);

        String argPattern = pd.getParam(0).getPattern();

        nmmrData = new PeripheralNMMRData<CoreTimerNMMR, CoreTimerNMMRField>(
                ds, pd, argPattern, CoreTimerNMMR.class, CoreTimerNMMRField.class, null);
        sfrData = new PeripheralSFRData<CoreTimerSFR, CoreTimerSFRField>(
                ds, pd, argPattern, CoreTimerSFR.class, CoreTimerSFRField.class, null);

        // The interrupt targets the IFS register and only its TXIF bit mask.
        delayedInterrupt = new DelayedInterrupt(getName() + "_IRQ_" + argPattern);
        delayedInterrupt.init(ds, pd,
                sfrData.getMappedSFR(CoreTimerSFR.IFS),
                sfrData.getMask(CoreTimerSFR.IFS, CoreTimerSFRField.TXIF));

        delayedInterrupt.setDelayCount(IRQ_DELAY_DEFAULT);

        processor = ds.getProcessor();

        try {
            NMMR nmmrCause = nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE);
            NMMR nmmrCompare = nmmrData.getMappedNMMR(CoreTimerNMMR.COMPARE);

            SFR sfrIFS = sfrData.getMappedSFR(CoreTimerSFR.IFS);

            assert sfrIFS != null : CoreTimerSFR.IFS + " SFR not found.";
            assert nmmrCause != null : CoreTimerNMMR.CAUSE + " NMMR not found.";
            assert nmmrCompare != null : CoreTimerNMMR.COMPARE + " NMMR not found.";

            nmmrObserver = new CoreTimerNMMRObserver();
            nmmrCause.addObserver(nmmrObserver);
            nmmrCompare.addObserver(nmmrObserver);

        } catch (AssertionError ae) {
            SimulatorException se = new SimulatorException(nmmrData.getFailInitException().getType(),
                    nmmrData.getFailInitException().getMessage());

            throw se;
        }
    }

    /**
     * The flag mirrors membership in the active list, because isActive reports it without querying
     * the list.
     */
    private void removeFromActiveList() {
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }

    private void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }

    public boolean isActive() {
        return peripheralOnActiveList;
    }

    private void enable() {
        addToActiveList();
    }

    private void disable() {
        removeFromActiveList();
    }

    /**
     * Reacts only to NMMR_CHANGED events whose source is INTERNAL, and ignores all others.
     */
    private class CoreTimerNMMRObserver implements NMMRObserver {

        public void update(NMMR generator, NMMREvent event, NMMREventSource source) {

            if ((event == NMMREvent.NMMR_CHANGED) &&
                    (source == NMMREventSource.INTERNAL)) {
                if (generator.getName().equals(nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE).getName())) {
                    long genVal = generator.read();
                    // DC = 1 stops counting by leaving the active list, and DC = 0 resumes it.
                    if (1 == nmmrData.getFieldValue(CoreTimerNMMR.CAUSE, CoreTimerNMMRField.DC, genVal))
                        disable();
                    else
                        enable();
                } else if (generator.getName().equals(nmmrData.getMappedNMMR(CoreTimerNMMR.COMPARE).getName())) {
                    // A change to COMPARE acknowledges a pending match by clearing TI.
                    clearCauseTI();
                }
            }
        }
    }

    /**
     * Sets TI, then restores the delay to 2 before the DelayedInterrupt joins the active list, so
     * the IFS flag is raised only after that delay.
     */
    private void setIntRequest() {
        setCauseTI();
        setIRQDelay(IRQ_DELAY_DEFAULT);
        processor.getPeripheralSet().addToActivePeripheralList(delayedInterrupt);
    }

    /**
     * Clears COUNT and the divider phase. Active-list membership is left as it is.
     */
    public void reset() {

        setTMR(0x00);
        divider = 0;
        setRunInPwrSave(true);
    }

    private void setRunInPwrSave(boolean enabled) {
        runInPwrSave = enabled;
    }

    private void setIRQDelay(int count) {
        delayedInterrupt.setDelayCount(count);
    }

    /**
     * A read-modify-write of CAUSE through privilegedWrite, which keeps DC and every other bit
     * intact.
     */
    private void setCauseTI() {
        long causeVal = nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE).read();
        causeVal = nmmrData.setFieldValue(CoreTimerNMMR.CAUSE, CoreTimerNMMRField.TI, causeVal, 1);
        nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE).privilegedWrite(causeVal);
    }

    private void clearCauseTI() {
         long causeVal = nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE).read();
        causeVal = nmmrData.setFieldValue(CoreTimerNMMR.CAUSE, CoreTimerNMMRField.TI, causeVal, 0);
        nmmrData.getMappedNMMR(CoreTimerNMMR.CAUSE).privilegedWrite(causeVal);
    }

    /**
     * The divider halves the rate. Starting at 0, the first call sees 0 % 2 == 0 and returns with
     * the divider at 1, and the second call sees 1, resets it to 0 and adds 1 to COUNT. The match
     * test is exact equality after incrementing, so with COMPARE at 5 the request fires as COUNT
     * goes from 4 to 5.
     */
    private void timerIncrement() {
        if (divider++ % 2 == 0) return;
        divider = 0;
        setTMR(getTMR() + 1);
        if (getTMR() == getPR()) {
            setIntRequest();
        }
    }

    private long getPR() {
        return nmmrData.getMappedNMMR(CoreTimerNMMR.COMPARE).read();
    }

    private void setTMR(long count) {
        nmmrData.getMappedNMMR(CoreTimerNMMR.COUNT).privilegedWrite(count);
    }

    private long getTMR() {
        return nmmrData.getMappedNMMR(CoreTimerNMMR.COUNT).read();
    }
    private Processor processor = null;
    /**
     * The number of delay counts between a compare match and the IFS flag being set.
     */
    private final int IRQ_DELAY_DEFAULT = 0x02;
    private PeripheralNMMRData<CoreTimerNMMR, CoreTimerNMMRField> nmmrData = null;
    private PeripheralSFRData<CoreTimerSFR, CoreTimerSFRField> sfrData = null;
    private boolean runInPwrSave = false;

    private CoreTimerState currentState = CoreTimerState.TIMER_INCREMENT;
    /**
     * The parity of this counter decides which update calls advance COUNT.
     */
    private int divider = 0;
    private DelayedInterrupt delayedInterrupt = null;
    /**
     * Stays false until an internal change to CAUSE clears DC.
     */
    private boolean peripheralOnActiveList;
    private CoreTimerNMMRObserver nmmrObserver;

}

/*
 * Simulates reading, row erasing and word programming of the baseline flash data memory, driven by
 * writes to the EECON control register. An observer on EECON decodes the RD, WR, WREN and FREE
 * fields into a state. A read finishes at once, while an erase or program sets a cycle deadline
 * and asks the processor for extra cycles. The update method checks that each unlock step arrives
 * before the next update. Once the cycle count reaches the deadline it writes flash, notifies
 * memory observers, clears the control bits and leaves the active peripheral list.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.ProcessorBaseline;
import com.microchip.mplab.util.observers.Subject;

public class EEFlash extends PeripheralDefault {
    /**
     * WAITING_FOR_WREN and WAITING_FOR_WR are the unlock steps; the erasing and programming states
     * wait for eventEnds.
     */
    protected enum States {

        IDLE,
        ERASING_FLASH,
        PROGRAMMING_FLASH,
        WAITING_FOR_WREN,
        WAITING_FOR_WR
    }

    protected static final String KEY_EEADR = "EEADR";
    protected static final String KEY_EEDATA = "EEDATA";
    protected static final String KEY_RD = "RD";
    protected static final String KEY_CP = "CP";
    protected static final String FIELD_RD = "RD";
    protected static final String FIELD_WR = "WR";
    protected static final String FIELD_WREN = "WREN";
    protected static final String FIELD_FREE = "FREE";
    protected EEFlash thisPeripheral = null;
    protected ProcessorBaseline processor = null;
    protected PeripheralSet periphSet = null;
    /**
     * Cycle count at which the pending erase or program completes.
     */
    protected long eventEnds = 0;
    protected Memory memoryFlash = null;
    /**
     * Words per erase row; init forces it to at least 1 because it is used as a divisor.
     */
    protected long latchesErase = 1;
    protected long latchesProgram = 1;
    /**
     * Multiplied by 1000 and divided by the nanoseconds per instruction to give a delay in cycles.
     */
    protected long waitErase = 0;
    protected long waitProgram = 0;
    protected SFR sfrEEADR = null;
    protected SFR sfrEECON = null;
    protected SFR sfrEEDATA = null;
    /**
     * State left by the previous update; compared with curState to detect a broken unlock
     * sequence.
     */
    protected States preState = States.IDLE;
    protected States curState = States.IDLE;
    /**
     * True while the EECON observer runs, so field writes it makes cannot re-enter it.
     */
    protected boolean updating = false;
    protected EECONObserver eeconObserver = null;

    public EEFlash(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        processor = (ProcessorBaseline) dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        memoryFlash = ds.getFlashMemory();
        latchesErase = ds.getLatchesErase();
        if (latchesErase == 0) {
            latchesErase = 1;
        }
        latchesProgram = ds.getLatchesProgram();
        waitErase = ds.getWaitErase();
        waitProgram = ds.getWaitProgram();
        sfrEEADR = getSFR(KEY_EEADR);
        sfrEEDATA = getSFR(KEY_EEDATA);
        // The control register is found under the RD key; without it no observer is attached and
        // no operation can start.
        sfrEECON = getSFR(KEY_RD);
        if (sfrEECON != null) {
            eeconObserver = new EECONObserver();
            sfrEECON.addObserver(eeconObserver);
        }
    }

    @Override
    public void update() {
        // After FREE alone, WREN must come before this update; if the state did not move to
        // WAITING_FOR_WR, even if it stayed the same, FREE is cleared and the sequence is dropped.
        if ((preState == States.WAITING_FOR_WREN) && (curState != States.WAITING_FOR_WR)) {
            sfrEECON.privilegedSetFieldValue(FIELD_FREE, 0);
            periphSet.removeFromActivePeripheralList(this);
            curState = States.IDLE;
        }
        // Likewise, after WREN, WR must start an erase or program before this update, or FREE and
        // WREN are cleared.
        if ((preState == States.WAITING_FOR_WR) && (curState != States.ERASING_FLASH) && (curState != States.PROGRAMMING_FLASH)) {
            sfrEECON.privilegedSetFieldValue(FIELD_FREE, 0);
            sfrEECON.privilegedSetFieldValue(FIELD_WREN, 0);
            periphSet.removeFromActivePeripheralList(this);
            curState = States.IDLE;
        }
        if (curState == States.ERASING_FLASH) {
            if (processor.getCycleCount() >= eventEnds) {
                // The row is EEADR / latchesErase, and each word of the row is set to 0xff; with
                // latchesErase 4 and EEADR 6, the row is 1 and words 4 to 7 past the flash data
                // start are erased.
                long row = 0;
                long address = 0;
                long word = 0xff;
                if (sfrEEADR != null) {
                    row = sfrEEADR.read() / latchesErase;
                }
                // The MEMORY_CHANGED event after this loop lets memory observers see the erased
                // words.
                for (int w = 0; w < latchesErase; w++) {
                    address = dataStore.getFlashDataStartAddr() + ((row * latchesErase) + w);
                    memoryFlash.WriteWord(address, word);
                }
                ((Subject) memoryFlash).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this));
                // Clearing WR, WREN and FREE shows firmware that the erase has finished.
                sfrEECON.privilegedSetFieldValue(FIELD_WR, 0);
                sfrEECON.privilegedSetFieldValue(FIELD_WREN, 0);
                sfrEECON.privilegedSetFieldValue(FIELD_FREE, 0);
                curState = States.IDLE;
                periphSet.removeFromActivePeripheralList(this);
            } else {
                // Deadline not yet reached, so the next update checks again.
                curState = States.ERASING_FLASH;
            }

        }
        if (curState == States.PROGRAMMING_FLASH) {
            if (processor.getCycleCount() >= eventEnds) {
                long address = 0;
                long newword = 0;
                if (sfrEEADR != null) {
                    address = sfrEEADR.read() + dataStore.getFlashDataStartAddr();
                }
                if (sfrEEDATA != null) {
                    // EEDATA is ANDed into the old word, so programming can only clear bits: old
                    // 0xF0 with EEDATA 0x3C stores 0x30. Only an erase sets bits back to 1.
                    newword = sfrEEDATA.read() & memoryFlash.ReadWord(address);
                }
                memoryFlash.WriteWord(address, newword);
                ((Subject) memoryFlash).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this));
                // FREE is left alone because programming starts only with FREE at 0.
                sfrEECON.privilegedSetFieldValue(FIELD_WR, 0);
                sfrEECON.privilegedSetFieldValue(FIELD_WREN, 0);
                curState = States.IDLE;
                periphSet.removeFromActivePeripheralList(this);
            } else {
                curState = States.PROGRAMMING_FLASH;
            }
        }
        // Recorded last, so the next update can tell whether the state moved on since this one.
        preState = curState;
    }

    protected class EECONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (!updating) {
                updating = true;
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    long curRD = sfrEECON.getFieldValue(FIELD_RD);
                    long curWR = sfrEECON.getFieldValue(FIELD_WR);
                    long curWREN = sfrEECON.getFieldValue(FIELD_WREN);
                    long curFREE = sfrEECON.getFieldValue(FIELD_FREE);
                    // A read needs RD with every other field clear. It copies the word at flash
                    // data start plus EEADR into EEDATA without notifying, and RD is cleared even
                    // when the address is invalid.
                    if (curRD == 1 && curFREE == 0 && curWREN == 0 && curWR == 0 && memoryFlash != null) {
                        long address = (dataStore.getFlashDataStartAddr() + sfrEEADR.read());
                        if (memoryFlash.IsValidAddress(address)) {
                            sfrEEDATA.writeWithoutNotify(memoryFlash.ReadWord(address));
                        }
                        sfrEECON.privilegedSetFieldValue(FIELD_RD, 0);
                        curState = States.IDLE;
                    } else if (curFREE == 1 && curWREN == 1 && curWR == 1) {
                        // For example, waitErase 2 at 250 ns per instruction gives 2000 / 250 = 8
                        // cycles; integer division drops any remainder.
                        int delayCycles = (int) (((waitErase * 1000) / processor.getNanoSecondsPerInstruction()));
                        eventEnds = processor.getCycleCount() + delayCycles + 1;   // add 1 more cycle so we can keep our eventEnds here
                        processor.requestExtraCycles(delayCycles);
                        curState = States.ERASING_FLASH;
                    } else if (curFREE == 0 && curWREN == 1 && curWR == 1) {
                        int delayCycles = (int) (((waitProgram * 1000) / processor.getNanoSecondsPerInstruction()));
                        eventEnds = processor.getCycleCount() + delayCycles + 1;     // add 1 more cycle so we can keep our eventEnds here
                        processor.requestExtraCycles(delayCycles);
                        curState = States.PROGRAMMING_FLASH;
                    } else if (curFREE == 1 && curWREN == 1 && curWR == 0) {
                        curState = States.WAITING_FOR_WR;
                    } else if (curFREE == 0 && curWREN == 1 && curWR == 0) {
                        curState = States.WAITING_FOR_WR;
                        periphSet.addToActivePeripheralList(thisPeripheral);
                    } else if (curFREE == 1 && curWREN == 0 && curWR == 0) {
                        curState = States.WAITING_FOR_WREN;
                        periphSet.addToActivePeripheralList(thisPeripheral);
                    } else if (curFREE == 1) {
                        curState = States.WAITING_FOR_WREN;
                    } else {
                        curState = States.IDLE;
                    }
                }
                updating = false;
            }
        }
    }
}

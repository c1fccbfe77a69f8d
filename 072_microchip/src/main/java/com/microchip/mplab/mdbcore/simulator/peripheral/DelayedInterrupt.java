package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * The DelayedInterrupt class is used to synthesize interrupts. While on the active
 * peripheral list it counts down on each update and, once the delay count is reached,
 * sets the interrupt flag mask in the interrupt SFR and removes itself from the list.
 * The default delay is two update cycles.
 *
 */

public class DelayedInterrupt extends PeripheralDefault {

    /**
     * Super constructor for all derived peripherals.
     * @param name - peripheral name
     */
    public DelayedInterrupt(String name) {
        super(name);
    }

    /**
     * Base initialization for all peripherals.
     * @param ds
     * @param pd
     */
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd, SFR interruptSFR, long interruptFlagMask) {
        super.init(ds, pd);
        processor = ds.getProcessor();
        sfrInterrupt = interruptSFR;
        delayCounter = delayValue;
        this.interruptFlagMask = interruptFlagMask;
    }

    @Override
    public void update() {
        // Pre-decrement: with a delay of 2 the first update takes the counter to 1 and returns,
        // and the second fires.
        if (--delayCounter > 0) {
            return;
        }
        setInterrupt();
        removeFromActiveList();
    }

    @Override
    public void reset() {
        // The counter is reloaded so that a later activation waits the full delay again.
        removeFromActiveList();
        delayCounter = delayValue;
    }

    public void setInterruptFlagMask(long mask) {
        this.interruptFlagMask = mask;
    }

    public long getInterruptFlagMask() {
        return interruptFlagMask;
    }

    public void setInterruptSFR(SFR s) {
        this.sfrInterrupt = s;
    }

    /**
     * Sets the live count as well as the reload value, so it takes effect at once; a value of 1 or
     * below fires on the next update.
     */
    public void setDelayCount(int c) {
        delayCounter = c;
        delayValue = c;
    }

    /**
     * The flag bits are ORed in with privilegedWrite, so other bits in the register are kept.
     */
    protected void setInterrupt() {
        long intRegVal = sfrInterrupt.read();
        intRegVal |= interruptFlagMask;
        sfrInterrupt.privilegedWrite(intRegVal);
        delayCounter = delayValue;  // return the counter to it's start value
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, this);
    }

    /**
     * Needs init to have set the processor first, or this throws NullPointerException.
     */
    public void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        isActive = true;
    }

    public void removeFromActiveList() {
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        isActive = false;
    }

    public SFR getSFRInterrupt() {
        return sfrInterrupt;
    }

    public boolean isActive() {
        return isActive;
    }

    private boolean isActive;
    private int delayValue = DEFAULT_DELAY_COUNT;
    private static final int DEFAULT_DELAY_COUNT = 2;
    private SFR sfrInterrupt;
    protected int delayCounter;
    private Processor processor;
    private long interruptFlagMask;
}

package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Timer extends PeripheralDefault {
    
    public Timer(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);

        warningHandler = new MessageHandler(DS);
    }


    public enum TimerEvent
    {
        TIMER_START,
        PERIOD_MATCH,
        ROLLOVER
    }

    /**
     *  Check to see if the state for ROLLOVER is met for the current Timer settings:
     *  the low 16 bits of the timer match the low 16 bits of the period, or the
     *  timer has reached the 16-bit overflow value.
     *  @param timerValue The internal timer count to compare against.
     *  @param periodValue The period value the internal timer must match.
     *  @return boolean true if timerValue has rolled over
     */
    protected boolean rolloverState(long timerValue, long periodValue)
    {
       // Only the low 16 bits are compared, so period 0x12345 matches timer 0x2345; reaching the
       // 16-bit overflow value also counts as rollover.
       return (((timerValue & 0xFFFF) == (periodValue & 0xFFFF)) || (timerValue == TimerA.TimerAMode.Mode16Bit.overflow()));
    }

    
    /**
     *  Different Timer Parameters, not all used in every timer implementation
     */
    public enum TimerParameters
    {
        TIMER,
        HIGHCOMPONENT,
        ISHIGH
    }


    public boolean hasInc()
    {
        return hasInc;
    }

    public void setInc()
    {
        hasInc = true;
    }

    public void clearInc()
    {
        hasInc = false;
    }

    /**
     * The annotation sits before the Javadoc, so this comment is not attached as the method's
     * documentation.
     */
    @Override
    /**
     *
     * To be overridden by appropriate Timer implementation
     * 
     */
    public abstract void reset();

    /**
     * 
     * 
     * To be overridden by appropriate Timer implementation
     */
    protected abstract void triggerTimer();

    /**
     *
     * @param mode
     *
     * To be overridden by appropriate Timer implementation
     */
    protected abstract void setMode(Enum<? extends TimerMode> mode);

    /**
     *
     * @return prescaler for current timer
     * To be overridden by appropriate Timer implementation
     */
    protected abstract short getPrescalerValue();

    /**
     * 
     * @return True if timer is rolled over, else False
     * To be overridden by appropriate Timer implementation
     */
    protected abstract boolean incTimerCheckRollover();

    /**
     * Notify observers of timer event
     */
    protected void notifyObservers() {
        // Every registered observer gets a generic peripheral event with a null payload, so
        // observers can't tell which TimerEvent happened.
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    /**
     * Resets prescale count to value based on size of prescaler
     */
    protected abstract void resetPrescaleCount();

    /**
     * Timer has no need to process when this set of writes is complete
     */
    protected void removeFromActiveList() {
        // Clear the flag after removal so isActive reflects the processor's active list.
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }

    protected void addToActiveList()
    {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }

    public boolean isActive()
    {
        return peripheralOnActiveList;
    }



    protected long modifyOnTCONWrite(long val)
    {
        // prevent toggling gate when TCS is on. Might be clearing TCS and turning on gate too...
        if(getClockValue(val) == 1)
        {
            // Set TGATE to value 0
            val = data.setFieldValue(TimerField.TimerSFR.TXCON, TimerField.TGATE, val, 0);
            // internalWrite marks this write as the peripheral's own, so the write handler can
            // tell it from a program write; it must be cleared again right after.
            internalWrite = true;
            data.getMappedSFR(TimerField.TimerSFR.TXCON).write(val);
            internalWrite = false;
        }
        // unimplemented sync bit will read like implemented, so it must be cleared.
        else if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSYNC))
        {
            // Set TXSYNC to value 0
            val = data.setFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, val, 0);
            internalWrite = true;
            data.getMappedSFR(TimerField.TimerSFR.TXCON).write(val);
            internalWrite = false;
        }

        // The caller gets the adjusted value, which may differ from what the program wrote.
        return val;
    }

    /**
     *
     * @param p timer pin to read
     * @return state of the pin, LOW if the pin is not mapped
     */
    protected Pin.PinState getPinValue(TimerPin p) {
        // gate can be tied to PPS
        if (pinIn.containsKey(p)) {
            // gate pin is valid
            return pinIn.get(p).get();
        } else {
            // gate pin is not mapped, ergo low
            return Pin.PinState.LOW;
        }
    }


    /**
     * Returns TCS from the given TXCON value, or 0 when the timer has no TCS field, meaning
     * internal clock.
     */
    protected long getClockValue(long txconVal)
    {
        // return timer clock value if available, else return 0
        if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TCS))
        {
            return data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TCS, txconVal);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Schedule the delayed interrupt
     */
    protected void setInterrupt()
    {
        // The interrupt is not raised here; it is queued and fires later through the
        // delayed-interrupt list.
        delayedInterrupt.addToActiveList();
    }

    /**
     * 
     * @return true if pin exists and mapped, else false
     */
    protected boolean hasExtPin()
    {
        // The key being present is not enough; a null mapping also counts as no external clock
        // pin.
        return ((pinIn.containsKey(TimerPin.TXCKI)) && (pinIn.get(TimerPin.TXCKI) != null));
    }

    /**
     * Log Peripheral Observer data helper
     * @param name
     * @param description
     * @param eventName
     * @return appropriate string message
     */
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    protected DelayedInterrupt delayedInterrupt = null;
    protected Map<TimerPin, Pin> pinIn;
    /**
     * Prescaler ratios in order, from 1 up to 256; the list index picks the ratio.
     */
    protected List<Integer> prescalerLookup = Arrays.asList(1, 2, 4, 8, 16, 32, 64, 256);

    protected Processor processor;

    // Protect against internal writes
    protected boolean internalWrite;
    
    // Internal Timer count has advanced this instruction... set with any update, clear at the end of instructions.
    protected boolean hasInc;

    protected PeripheralSFRData<TimerField.TimerSFR, TimerField> data = null;
    protected boolean peripheralOnActiveList = false;
    protected String pinExternalName;
    
    protected MessageHandler warningHandler = null;
}

/*
 * Holds the stopwatch interrupt-match and reset-on-run settings. Each new value is checked by an
 * overridable validate method before it is stored, and a refused value throws
 * ControlPointMediatorException carrying the returned FailType.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.InterruptMatch;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException.FailType;

public class DefaultStopwatchController implements StopwatchController {

    @Override
    public synchronized void setInterruptMatch(InterruptMatch matchType) {
        // This base validator refuses every match type, so interruptMatch stays DONT_CONSIDER
        // here.
        FailType status = validateNewInterruptMatch(matchType);
        if (status != FailType.NO_FAIL) {
            throw new ControlPointMediatorException(status);
        }
        interruptMatch = matchType;
    }

    @Override
    public synchronized InterruptMatch getInterruptMatch() {
        return interruptMatch;
    }

    @Override
    public synchronized void setResetStopwatchOnRun(boolean reset) {
        // This base validator accepts both values; a refused value would leave the old one in
        // place.
        FailType status = validateResetStopwatchOnRun(reset);
        if (status != FailType.NO_FAIL) {
            throw new ControlPointMediatorException(status);
        }
        resetStopwatchOnRun = reset;
    }

    @Override
    public synchronized boolean getResetStopwatchOnRun() {
        return resetStopwatchOnRun;
    }
    InterruptMatch interruptMatch = InterruptMatch.DONT_CONSIDER;
    boolean resetStopwatchOnRun = true;

    /**
     * Subclasses override this to accept interrupt match types; setInterruptMatch stores the value
     * once it is accepted.
     */
    protected synchronized FailType validateNewInterruptMatch(InterruptMatch type) {
        return FailType.STOPWATCH_INTERRUPT_MATCH_NOT_SUPPORTED;
    }

    /**
     * Returns NO_FAIL for true and false alike.
     */
    protected synchronized FailType validateResetStopwatchOnRun(boolean val) {
        return FailType.NO_FAIL;
    }
}

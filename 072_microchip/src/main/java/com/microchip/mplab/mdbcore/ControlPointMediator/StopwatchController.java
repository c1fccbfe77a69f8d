package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.InterruptMatch;

/**
 * Settings of the device stopwatch (cycle counter) shared by all control points: whether it
 * counts in interrupt code, mainline code or both, and whether it is cleared on each run.
 */
public interface StopwatchController {

    /**
     * The match type applies to the one stopwatch shared by all control points, not to any single
     * control point.
     */
    public void setInterruptMatch(InterruptMatch matchType);

    public InterruptMatch getInterruptMatch();

    public void setResetStopwatchOnRun(boolean reset);

    public boolean getResetStopwatchOnRun();
}

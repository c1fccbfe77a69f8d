package com.microchip.mplab.mdbcore.simulator.breakpoint;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;

/**
 * Wraps one control point with the runtime state needed to evaluate it inside an OR, AND or
 * SEQUENCE group; the configured counts and addresses are always read live from the wrapped
 * control point.
 */
public class ComplexBreakpoint {

    private boolean active;
    private int currentCount;
    private int currentDelay;

    public enum ComplexType {OR, AND, SEQUENCE}
    public enum BreakpointState {DISABLED, ARMED, HIT_DELAYING, HIT_COUNTING, HIT}
    public enum CountType {NONE, DELAY, PASS}

    private BreakpointState state;
    private CountType counting;
    private ControlPoint controlPoint;
    private ControlPointObserver observer;

    public ControlPointObserver getObserver() {
        return observer;
    }

    public void setObserver(ControlPointObserver observer) {
        this.observer = observer;
    }
    
    public ControlPoint.BreakType getBreakType(){
        return controlPoint.getBreakType();
    }

    private ComplexType complexState;

    /**
     * Base constructor for Complex Breakpoint containers.
     *
     * @param cp  Breakpoint control point item to wrap
     * @param state initial breakpoint state
     */
    public ComplexBreakpoint(ControlPoint cp, BreakpointState state) {
        this.controlPoint = cp;
        this.state = state;
        // currentDelay is left at its default of zero here; only reset() clears both counters
        // together.
        currentCount = 0;
        counting = CountType.NONE;
    }

    /**
     * Increment the internal variable counting the number of times breakpoint
     * has been hit.
     */
    public void incrementPassCount() {
        currentCount++;
    }

    /**
     * Increment the internal variable counting the number of delay safe hits.
     */
    public void incrementDelayCount() {
        currentDelay++;
    }

    /**
     * Get the pass count set for the breakpoint by user.
     * @return pass count set
     */
    public int getPassCount() {
        return controlPoint.getPassCount();
    }

    /**
     * Get the delay count set by the user.
     * @return delay count set
     */
    public int getDelayCount() {
        return controlPoint.getDelayCount();
    }
    
    /**
     * Return what type of counting is being used.
     * @return NONE/DELAY/PASS
     */
    public CountType getCounting() {
        return counting;
    }

    /**
     * Synchronize the state of the enumerations with the attributes of the
     * wrapped control point.
     */
    public void syncState() {

        // Delay takes precedence over pass: with both counts above zero, counting becomes DELAY. A
        // negative count that is not paired with a positive one leaves counting unchanged from its
        // previous value.
        if (getDelayCount() == 0 && getPassCount() == 0) {
            counting = CountType.NONE;
        } else if (getDelayCount() > 0) {
            counting = CountType.DELAY;
        } else if (getPassCount() > 0) {
            counting = CountType.PASS;
        }

        // MAX_VALUE marks "not in a relationship". AND wins over SEQUENCE when both are set, and
        // OR is the fallback for a standalone breakpoint.
        if (getInAnd() != Integer.MAX_VALUE) {
            complexState = ComplexType.AND;
        } else if (getInSequence() != Integer.MAX_VALUE) {
            complexState = ComplexType.SEQUENCE;
        } else {
            complexState = ComplexType.OR;
        }

    }

    /**
     * Return what type of complex breakpoint (relationship with other breakpoints)
     * this object has.
     *
     * @return AND/OR/SEQUENCE
     */
    public ComplexType getComplexType() {
        return complexState;
    }

    /**
     * Determine whether this breakpoint has been hit more times than the pass
     * count set by the user.
     *
     * @return true if breakpoint was passed the set amount of times
     */
    public boolean isPassCountReached() {
        // Needs one hit more than the pass count, so a pass count of 3 fires on the fourth hit,
        // and a pass count of 0 fires on the first.
        return currentCount >= controlPoint.getPassCount() + 1;
    }

    /**
     * Determine whether this breakpoint has been hit at least as many times as
     * the delay count set by the user.
     *
     * @return true if the delay count was reached
     */
    public boolean isDelayCountReached() {
        // Unlike the pass check there is no +1, so a delay count of 0 is reached immediately and a
        // delay count of 2 is reached after two hits.
        return currentDelay >= controlPoint.getDelayCount();
    }

    /**
     * Get the break address of the breakpoint wrapped.
     * @return address
     */
    public long getBreakAddress() {
        return controlPoint.getBreakAddress();
    }

    /**
     * Reset this breakpoint's partial results and return to the initial state.
     */
    public void reset() {
        // Goes to DISABLED rather than ARMED; callers that want the breakpoint live again must set
        // ARMED themselves. The active flag is not touched.
        state = BreakpointState.DISABLED;
        currentCount = 0;
        currentDelay = 0;
    }

    /**
     * Explicitly set the breakpoint state.
     * @param state breakpoint state
     */
    public void setState(BreakpointState state) {
        this.state = state;
    }

    /**
     * Set the breakpoint to an active state.
     */
    public void activate() {
        this.active = true;
    }

    /**
     * Set the breakpoint to deactivated.
     */
    public void deactivate() {
        this.active = false;
    }

    public ControlPoint.AccessType getAccessType() {
        return controlPoint.getAccessType();
    }

    /**
     * Get the data bus to be monitored.
     * @return data bus accessor
     */
    public ControlPoint.DataBus getDataBus() {
        return controlPoint.getDataBus();
    }

    /**
     * Determine whether breakpoint is active.
     *
     * @return active state
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Return state for this breakpoint.
     * @return breakpoint state
     */
    public BreakpointState getState() {
        return state;
    }

    /**
     * Wrapper to obtain data width of breakpoint.
     * @return data width
     */
    public ControlPoint.DataWidth getDataWidth() {
        return controlPoint.getDataWidth();
    }

    /**
     * Wrapper to collect which table is being monitored for this breakpoint.
     * @return table enum
     */
    public ControlPoint.TBLXXBP getTblXXBP() {
        return controlPoint.getTblXXBP();
    }

    /**
     * Wrapper to obtain the match flag of the breakpoint.
     * @return match criteria
     */
    public boolean getMatchBP() {
        return controlPoint.getMatchBP();
    }

    /**
     * Get value used for matching for watched table XX value.
     * @return match value
     */
    public long getMatch() {
        return controlPoint.getMatch();
    }

    /**
     * Get numeric relationship between breakpoint and sequence.
     * @return sequence value, will be MAX_VALUE if breakpoint not part of a sequence
     */
    public int getInSequence() {
        return controlPoint.getInSequence();
    }
    
    /**
     * Get the position of this breakpoint within its sequence.
     * 
     * @return sequence position
     */
    public int getSequencePosition() {
        return controlPoint.getSequencePosition();
    }

    /**
     * See if breakpoint has AND operator with other breakpoints.
     * @return count value, will be MAX_VALUE if breakpoint not part of AND op
     */
    public int getInAnd() {
        return controlPoint.getInAnd();
    }
}

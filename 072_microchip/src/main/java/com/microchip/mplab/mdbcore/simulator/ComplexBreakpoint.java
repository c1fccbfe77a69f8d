/*
 * Holds the run-time break state of one control point: a state value plus pass and delay counters
 * that are checked against the pass and delay limits the control point supplies. syncState picks
 * the counting mode from those limits, and counting stays NONE until it is called; reset clears
 * both counters.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;

public class ComplexBreakpoint
{
    private ControlPoint controlPoint;
    private ControlPointObserver observer;
    private BreakpointState state;
    private int currentCount;// the number of times this breakpoint has been hit
    private int currentDelay;
    private boolean active;
    private CountType counting;

    public ControlPointObserver getObserver(){return observer;}
    public void setObserver(ControlPointObserver observer) {this.observer = observer;}

    public enum BreakpointState {DISABLED, ARMED, HIT_DELAYING, HIT_COUNTING, HIT};
    public enum CountType {NONE, DELAY, PASS};

    public ComplexBreakpoint(ControlPoint cp, BreakpointState state) {
        controlPoint = cp;
        this.state = state;
        currentCount = 0;
        counting = CountType.NONE;
    }

    public void incrementPassCount() {
        currentCount++;
    }

    public void incrementDelayCount() {
        currentDelay++;
    }

    public int getPassCount() {
        return controlPoint.getPassCount();
    }

    public int getDelayCount() {
        return controlPoint.getDelayCount();
    }

    public CountType getCounting() {
        return counting;
    }

    /**
     * Delay wins when both limits are positive, so delay 3 and pass 5 gives DELAY; if neither is
     * positive and they are not both zero, counting keeps its old value.
     */
    public void syncState() {
        if ((getDelayCount() == 0) && (getPassCount() == 0)){
            counting = CountType.NONE;
        } else  if (getDelayCount() > 0){
            counting = CountType.DELAY;
        } else if (getPassCount() > 0){
            counting = CountType.PASS;
        }
     }

     /**
      * With a pass limit of 0 this is true at once, since currentCount starts at 0.
      */
     public boolean isPassCountReached() {
        return currentCount >= controlPoint.getPassCount();
    }

    public boolean isDelayCountReached(){
        return currentDelay >= controlPoint.getDelayCount();
    }

    public long getBreakAddress(){
        return controlPoint.getBreakAddress();
    }

    /**
     * This leaves the state DISABLED, so a caller that wants the breakpoint to fire again must set
     * the state afterwards.
     */
    public void reset() {
        state = BreakpointState.DISABLED;
        currentCount = 0;
        currentDelay = 0;        
    }

    public void setState(BreakpointState state) {
        this.state = state;
    }

    public void activate(){
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public BreakpointState getState() {
        return state;
    }

}

/*
 * Holds one combiner stage: the triggering control point, an optional reset control point, and
 * reset-chaining and sequential flags. The fields are package-private, so Combiner writes
 * resetEvent and resetChainingEnabled directly as well as through the setters.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class CombinerStage {

    /**
     * Leaves the reset event null and both flags false.
     */
    public CombinerStage (ControlPoint Event) {
	event = Event;
    }

    public CombinerStage (ControlPoint Event, ControlPoint ResetEvent, boolean EnableResetChaining, boolean EnableSequential) {
	event = Event;
	resetEvent = ResetEvent;
	resetChainingEnabled = EnableResetChaining;
	sequentialEnabled = EnableSequential;
    }

    public ControlPoint getEvent () {
	return event;
    }

    public ControlPoint getResetEvent() {
	return resetEvent;
    }

    public boolean getResetChainingEnabled() {
	return resetChainingEnabled;
    }

    public boolean getSequentialEnabled() {
	return sequentialEnabled;
    }

    public void setEvent(ControlPoint CP) {
	event = CP;	
    }

    public void setResetEvent(ControlPoint CP) {
	resetEvent = CP;	
    }

    public void setResetChainingEnabled(boolean Enabled) {
	resetChainingEnabled = Enabled;	
    }

    public void setSequentialEnabled(boolean Sequential) {
	sequentialEnabled = Sequential;
    }

    /**
     * Shallow copy: the new stage refers to the same event and reset event objects.
     */
    public CombinerStage Clone() {
	return new CombinerStage(event, resetEvent, resetChainingEnabled, sequentialEnabled);
    }
    
    @Override
    public boolean equals (Object O) {
	boolean RetVal = false;
	
	if (O instanceof CombinerStage) {
	    RetVal = isEqual((CombinerStage) O);
	}
	
	return RetVal;
    }
	
    /**
     * Each control point pair is equal when both are null, or when both are DefaultControlPoint
     * and DefaultControlPoint.isEqual agrees; any other implementation gives false.
     * sequentialEnabled is not compared, so stages that differ only in that flag are equal.
     */
    public boolean isEqual(CombinerStage Stage) {
	boolean RetVal = true;
	ControlPoint NewEvent = Stage.getEvent();
	ControlPoint NewResetEvent = Stage.getResetEvent();
	boolean NewResetChaining = Stage.getResetChainingEnabled();

//	using the assumption that both objects are of Type DefaultControlPoint, if they are not,
//	equality will return false.  If both objects are null, they are equal.  If one is null and the other
//	is not, they are not equal
	if ((event != null) && (NewEvent != null)) {
	    if ((! (event instanceof DefaultControlPoint)) || (! (NewEvent instanceof DefaultControlPoint))) {
		return false;
	    }
	    DefaultControlPoint DCP1 = (DefaultControlPoint) event;
	    DefaultControlPoint DCP2 = (DefaultControlPoint) NewEvent;
	    if (! DCP1.isEqual(DCP2)) {
		return false;
	    }
	} else if (((event == null) && (NewEvent != null)) || ((event != null) && (NewEvent == null))) {
	    return false;
	}
	
	if ((resetEvent != null) && (NewResetEvent != null)) {
	    if ((! (resetEvent instanceof DefaultControlPoint)) || (! (NewResetEvent instanceof DefaultControlPoint))) {
		return false;
	    }
	    DefaultControlPoint DCP1 = (DefaultControlPoint) resetEvent;
	    DefaultControlPoint DCP2 = (DefaultControlPoint) NewResetEvent;
	    if (! DCP1.isEqual(DCP2)) {
		return false;
	    }
	} else if (((resetEvent == null) && (NewResetEvent != null)) || ((resetEvent != null) && (NewResetEvent == null))) {
	    return false;
	}
		
	if (resetChainingEnabled != NewResetChaining) {
	    return false;
	}
		
	return RetVal;
    }

    /**
     * These defaults are what the one-argument constructor relies on for the fields it does not
     * set.
     */
    ControlPoint event = null;
    boolean resetChainingEnabled = false;
    ControlPoint resetEvent = null;
    boolean sequentialEnabled = false;
}

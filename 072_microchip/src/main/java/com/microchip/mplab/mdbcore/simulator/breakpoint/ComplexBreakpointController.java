package com.microchip.mplab.mdbcore.simulator.breakpoint;

/**
 * Contract model for relationship controllers. Controllers are in charge of
 * determining how complex breakpoints hit (or do not hit).
 *
 */
public interface ComplexBreakpointController {

    /**
     * Serves the purpose of aggregating the Complex Breakpoint based on the
     * relationship index number.
     *
     * @param cbp source breakpoint to build on top of
     * @param index index of relationship to be added to
     */
    public void addComplexBreakpoint(ComplexBreakpoint cbp, int index);

    
    /**
     * Determine whether HALT should be launched based on the relationship
     * established at init time.
     * <p>
     * Implementing classes should also build a string according to what type of
     * breakpoint hit happened.
     *
     * @param outputMessage builder the hit message is appended to
     * @return true if a halt should happen
     */
    public boolean checkForHalt(StringBuilder outputMessage);

    /**
     * Method to reset the state of breakpoints (or Relationships) back to a state
     * of "not hit", so another cycle of evaluation can be run.
     */
    public void reset();
}

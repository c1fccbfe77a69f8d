package com.microchip.mplab.mdbcore.simulator;

import java.util.Map;

/**
 * Code coverage of a debug tool that counts, while enabled, how often each program counter is
 * executed.
 */
public interface CodeCoverage {

    /**
     * Forgets all counts gathered so far.
     */
    void resetCodeCoverage();

    /**
     * @return the counts gathered so far: program counter to number of executions
     */
    Map<Long, Long> retrieveCodeCoverage();

    /**
     * Starts counting executed program counters.
     */
    void startCodeCoverage();

    /**
     * Stops counting; the counts gathered so far are kept.
     */
    void stopCodeCoverage();
}

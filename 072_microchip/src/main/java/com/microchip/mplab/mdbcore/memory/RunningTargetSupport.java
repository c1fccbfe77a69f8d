package com.microchip.mplab.mdbcore.memory;

/**
 * Implemented by originators of memory events that can tell whether the target's memory may be
 * read and written while it runs.
 */
public interface RunningTargetSupport {

    /**
     * False means the target's memory may be read and written only while the target is halted.
     */
    boolean LiveTargetAccessSupported();
}

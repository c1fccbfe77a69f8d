package com.microchip.mplab.mdbcore.ControlPointMediator;

/**
 * Global trace settings of the emulation hardware: trace on/off, stalling the CPU while the
 * trace buffer drains, and jump (branch) trace.
 */
public interface TraceController {

    /**
     * These settings belong to the emulation hardware as a whole, not to any single control point.
     */
    public void setEnableTrace(boolean enable);

    public boolean getEnableTrace();

    public void setStallCPU(boolean Stall);

    public boolean getStallCPU();

    public void setEnableJumpTrace(boolean Enable);

    public boolean getEnableJumpTrace();
}

/*
 * Stores trace options for a mediator. The trace enable flag is accepted only when the mediator's
 * emulation capabilities report trace support, while the stall-CPU and jump-trace flags are stored
 * without checks or locking.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class DefaultTraceController implements TraceController {

    ControlPointMediator cpm = null;
    boolean EnableTrace = false;
    EmulationCapabilities emuCaps = null;
    boolean StallCPU = false;
    boolean EnableJumpTrace = false;

    /*
     * Construct a trace controller for the given mediator.
     * Trace can only be enabled if the mediator's emulation capabilities support it.
     */
    public DefaultTraceController(ControlPointMediator CPM) {
        cpm = CPM;
        // The capabilities object is fetched once here and reused by every setEnableTrace call.
        emuCaps = CPM.getEmulationCapabilities();
    }

    @Override
    public synchronized void setEnableTrace(boolean enable) {
        // Null capabilities or no trace support forces false, so setEnableTrace(true) then reads
        // back false.
        if (emuCaps != null && emuCaps.getTraceSupported()) {
            EnableTrace = enable;
        } else {
            EnableTrace = false;
        }
    }

    @Override
    public synchronized boolean getEnableTrace() {
        return EnableTrace;
    }

    @Override
    public void setStallCPU(boolean Stall) {
        this.StallCPU = Stall;
    }

    @Override
    public boolean getStallCPU() {
        return this.StallCPU;
    }

    @Override
    public void setEnableJumpTrace(boolean Enable) {
        this.EnableJumpTrace = Enable;
    }

    @Override
    public boolean getEnableJumpTrace() {
        return EnableJumpTrace;
    }
}

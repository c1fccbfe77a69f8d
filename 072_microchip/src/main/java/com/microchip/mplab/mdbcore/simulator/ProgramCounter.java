/*
 * Holds a program counter with an upper bound and advances it by a default or a given step.
 * Whenever the result leaves the range 0 to pcMax-1, the counter wraps to 0 and reports the wrap
 * through setPCWrapped(true).
 */
package com.microchip.mplab.mdbcore.simulator;

public class ProgramCounter {
    private long pc;
    private long pcMax;
    private int increment;
    private Processor pr;
    private SFR pcL;
    private SFR pcH;

    public ProgramCounter(Processor pr, long pcMax, int defaultInc, SFR pc) {
        this.pr = pr;
        this.pcMax = pcMax;
        this.increment = defaultInc;
        this.pcL = pc;
        this.pcH = null;
    }

    public ProgramCounter(Processor pr, long pcMax, int defaultInc, SFR pcL, SFR pcH) {
        this.pr = pr;
        this.pcMax = pcMax;
        this.increment = defaultInc;
        this.pcL = pcL;
        this.pcH = pcH;
    }

    public long getPC() {
        return pc;
    }

    public boolean incPC() {
        return incPC(increment);
    }

    /**
     * With pcMax 0x1000, pc 0xFFE and a step of 2, the sum 0x1000 reaches the bound, so pc becomes
     * 0 and true is returned; a negative step that drops below 0 wraps the same way.
     */
    public boolean incPC(int inc) {
        pc += inc;
        if (pc >= pcMax || pc < 0) {
            setPC(0);
            setWrapWarning();
            return true;
        }
        else
            setPC(pc);
        return false;
    }

    public long getMaxPC() {
        return pcMax;
    }

    public void setPC(long newPC) {
        pc = newPC;
    }

    public void setWrapWarning() {
        pr.setPCWrapped(true);
    }

}

/*
 * Holds eight values in long fields, each with a plain getter and setter that do no masking or
 * checking; all of them start at zero. ProcessorMidRange creates one only for the Cooper family
 * and hands it out through getShadowRegs, which returns null on other cores.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

public class ShadowRegs {
    long SWREG = 0L;

    long SSTATUS = 0L;

    long SBSR = 0L;

    long SPCLATH = 0L;

    long SFSR0L = 0L;

    long SFSR0H = 0L;

    long SFSR1L = 0L;

    long SFSR1H = 0L;

    public long getSWREG()   { return this.SWREG; }
    public long getSSTATUS() { return this.SSTATUS; }
    public long getSBSR()    { return this.SBSR; }
    public long getSPCLATH() { return this.SPCLATH; }
    public long getSFSR0L()  { return this.SFSR0L; }
    public long getSFSR0H()  { return this.SFSR0H; }
    public long getSFSR1L()  { return this.SFSR1L; }
    public long getSFSR1H()  { return this.SFSR1H; }
    
    public void setSWREG(long WREG)     { this.SWREG = WREG; }
    public void setSSTATUS(long STATUS) { this.SSTATUS = STATUS; }
    public void setSBSR(long BSR)       { this.SBSR = BSR; }
    public void setSPCLATH(long PCLATH) { this.SPCLATH = PCLATH; }
    public void setSFSR0L(long FSR0L)   { this.SFSR0L = FSR0L; }
    public void setSFSR0H(long FSR0H)   { this.SFSR0H = FSR0H; }
    public void setSFSR1L(long FSR1L)   { this.SFSR1L = FSR1L; }
    public void setSFSR1H(long FSR1H)   { this.SFSR1H = FSR1H; }
}

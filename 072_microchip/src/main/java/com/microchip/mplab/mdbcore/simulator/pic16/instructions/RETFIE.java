/*
 * Simulates return from interrupt. The PC is popped from the hardware stack, GIE in INTCON is set,
 * one extra cycle is requested and INTCON is recorded as the trace destination. When getIsCooper
 * is true, it then copies each shadow register into its live counterpart. The live and shadow SFRs
 * are looked up once in the constructor and otherwise stay null.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.PIC16Stack;

/**
 * RETFIE - Return From Interrupt, Enabling interrupts (sets GIE)
 * Pops PC off hardware stack
 * On enhanced midrange devices restores registers from their shadow copies:
 * - WREG_SHAD -> WREG
 * - BSR_SHAD -> BSR
 * - STATUS_SHAD -> STATUS
 * - PCLATH_SHAD -> PCLATH
 * - FSR1L_SHAD/FSR1H_SHAD -> FSR1L/FSR1H
 * - FSR0L_SHAD/FSR0H_SHAD -> FSR0L/FSR0H
 */
public class RETFIE extends MidrangeInstruction
{
    public RETFIE(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;
        // The stack is shared with the processor, so this pop consumes the return address that a
        // call or interrupt pushed.
        stack = processor.getStack();
        INTCON = dataStore.getProcessor().getSFRSet().getSFR("INTCON");

        // Outside this branch every live/shadow field keeps its null initialiser, and execute then
        // skips all restores.
        if (processor.getIsCooper()) {
            STATUS = processor.getSFRSet().getSFR("STATUS");
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
            BSR = processor.getSFRSet().getSFR("BSR");
            PCLATH = processor.getSFRSet().getSFR("PCLATH");
            FSR0L = processor.getSFRSet().getSFR("FSR0L");
            FSR0H = processor.getSFRSet().getSFR("FSR0H");
            FSR1L = processor.getSFRSet().getSFR("FSR1L");
            FSR1H = processor.getSFRSet().getSFR("FSR1H");

            STATUS_SHAD = processor.getSFRSet().getSFR("STATUS_SHAD");
            WREG_SHAD = processor.getSFRSet().getSFR("WREG_SHAD");
            BSR_SHAD = processor.getSFRSet().getSFR("BSR_SHAD");
            PCLATH_SHAD = processor.getSFRSet().getSFR("PCLATH_SHAD");
            FSR0L_SHAD = processor.getSFRSet().getSFR("FSR0L_SHAD");
            FSR0H_SHAD = processor.getSFRSet().getSFR("FSR0H_SHAD");
            FSR1L_SHAD = processor.getSFRSet().getSFR("FSR1L_SHAD");
            FSR1H_SHAD = processor.getSFRSet().getSFR("FSR1H_SHAD");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // The PC is taken from the stack before anything else. The shadow copies that follow do
        // not affect the return address.
        progCounter.setPC(stack.pop());
        INTCON.setFieldValue("GIE", 1L);

        // The extra cycle models the instruction taking two cycles instead of one.
        processor.requestExtraCycles(1);

        // INTCON is read after GIE is set, so the trace shows the post-return value with GIE = 1.
        dmDestAddress = INTCON.getAddress();
        dmDestData = INTCON.read();
        setStatusBitForTrace(8192L);


        // Each copy runs only when both the live and the shadow SFR are non-null, so a register
        // pair that was not found is simply left alone. W is restored through its own Register
        // field, which on this path holds the SFR.
        if (processor.getIsCooper()) {
            if (STATUS != null && STATUS_SHAD != null) {
                STATUS.write(STATUS_SHAD.read());
            }

            if (WREG != null && WREG_SHAD != null) {
                WREG.write(WREG_SHAD.read());
            }

            if (BSR != null && BSR_SHAD != null) {
                BSR.write(BSR_SHAD.read());
            }

            if (PCLATH != null && PCLATH_SHAD != null) {
                PCLATH.write(PCLATH_SHAD.read());
            }

            if (FSR0L != null && FSR0L_SHAD != null) {
                FSR0L.write(FSR0L_SHAD.read());
            }

            if (FSR0H != null && FSR0H_SHAD != null) {
                FSR0H.write(FSR0H_SHAD.read());
            }

            if (FSR1L != null && FSR1L_SHAD != null) {
                FSR1L.write(FSR1L_SHAD.read());
            }

            if (FSR1H != null && FSR1H_SHAD != null) {
                FSR1H.write(FSR1H_SHAD.read());
            }
        }
    }

    /**
     * The same stack object that call instructions push onto; RETFIE only pops it.
     */
    protected PIC16Stack stack;

    protected SFR INTCON;

    protected SFR STATUS = null;
    protected SFR BSR = null;
    protected SFR PCLATH = null;
    protected SFR FSR0L = null;
    protected SFR FSR0H = null;
    protected SFR FSR1L = null;
    protected SFR FSR1H = null;

    protected SFR STATUS_SHAD = null;
    protected SFR WREG_SHAD = null;
    protected SFR BSR_SHAD = null;
    protected SFR PCLATH_SHAD = null;
    protected SFR FSR0L_SHAD = null;
    protected SFR FSR0H_SHAD = null;
    protected SFR FSR1L_SHAD = null;
    protected SFR FSR1H_SHAD = null;

    protected Register WREG = null;
}

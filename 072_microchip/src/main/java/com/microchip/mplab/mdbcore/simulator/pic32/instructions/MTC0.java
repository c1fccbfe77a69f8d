package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;
import com.microchip.mplab.mdbcore.simulator.pic32.InterruptController;

/**
 * Opcode: MTC0
 * Instruction name: Move to Coprocessor 0
 * Instruction description: 	The contents of GPR rt are loaded into coprocessor 0 register rd (of the selected bank).
 * Typical Use:  MTC0 rt, rd
 * MIPS32 compliance: MIPS32
 * Condition tested: 
 * Operation:   data← GPR[rt]
 *              Coprocessor 0 register rd← data  	- SEL(5)
 *              if MIPS32 then data is UNPREDICTABLE  	-  SEL(2)
 * 
 */

public class MTC0 extends InstructionTypeR {
    public MTC0(SimulatorDataStore.InstDesc desc) {
        super(desc);
        // The result goes to coprocessor 0, not to a core register, so the generic register
        // write-back is turned off.
        decodeType = DecodeType.CP0Reg;
        m_bWriteResultToReg = false;
        instructionCyclesNeeded = 2;
    }

    @Override
    protected void Compute() {
    	CoProcessor0 coProc0 = m_processor.getCoProcessor0();

        boolean poolIRQ=false;

        long regValue   = m_processor.readCoreReg(GetSrcRTIdx()) ;//rt register
        int  index      = GetDestRDIdx();//rd register  
        long softwareInterruptFlags = 0;
        // The CPU priority and the old register value are captured before the write, so the checks
        // below can compare before and after.
        long previousCPUPri = getCPUPriority();
        long prevoiusRegValue = coProc0.readControlReg(index, GetSrcRSIdx());
        
        coProc0.writeControlReg(index, GetSrcRSIdx(), regValue);

        if (13 == index) {//check if the software interrupt bits of the cause register are set. 
            // Bits 8 and 9 of the written value are copied into IFS0 shifted right by 7: 0x100
            // becomes 0x2 and 0x200 becomes 0x4. Existing IFS0 bits are kept by the OR.
            softwareInterruptFlags = regValue & 0x300;
            if (softwareInterruptFlags != 0) {
                InterruptController interruptCtl = m_processor.getInterruptController();
                interruptCtl.setIFS(0, interruptCtl.getIFS(0) | (softwareInterruptFlags >> 7));
            }
        }
        else if(12 == index) {
            // For register 12, polling needs IE set and EXL and ERL clear in the new value, plus a
            // change in at least one of those bits. Each comparison against 1, 2 or 4 equals the
            // mask, so it is a plain bit test.
            if (((MASK_IE & regValue) == 1) && ((MASK_EXL & regValue) == 0) && ((MASK_ERL & regValue) == 0)) {
                long changed   = prevoiusRegValue ^ regValue;
                if (((MASK_IE & changed)==1) || ((MASK_EXL & changed)==2) || ((MASK_ERL & changed)==4)) {
                   poolIRQ=true;
                }
            }
        }

        // Setting a software interrupt flag, or lowering the priority (for example from 5 to 3),
        // can let a pending request through, so IRQs are polled.
        if (softwareInterruptFlags!=0 || previousCPUPri>getCPUPriority()) {
           poolIRQ=true;
        }
        
        if(poolIRQ) {
            InterruptController interruptCtl = m_processor.getInterruptController();
            interruptCtl.pollIRQs();
        }
    }

    long getCPUPriority() {
       InterruptController interruptCtl = m_processor.getInterruptController();
       long status = interruptCtl.getStatus();
       // The 6-bit field in bits 15..10 is extracted: status 0x1400 yields 5.
       long cpupri = (status & 0xFC00) >> 10; // IPL 15:10
       return cpupri;
    }
    
    final long MASK_IE  = 0x00000001;   /* Global interrupt enable */
    final long MASK_EXL = 0x00000002;   /* Exception level */
    final long MASK_ERL = 0x00000004;   /* Error level */
  
}

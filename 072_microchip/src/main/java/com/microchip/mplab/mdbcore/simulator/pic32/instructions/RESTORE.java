/*
 * Simulates a stack-frame restore instruction in two forms, chosen by getPCIncrement. With an
 * increment of 2, the compact form raises sp by the frame size and reloads ra, s1 and s0 from just
 * below the new top. Any other increment uses the extended form, which first reloads argument
 * registers upward from the old sp. It then reloads ra, a run of extra saved registers, s1, s0 and
 * static argument registers downward from the frame top, and finally sets sp to the frame top.
 * FetchInit fills the fields once, and execute relies on them.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RESTORE extends InstructionMIPS32 {

    /**
     * ra, s0 and s1 are one-bit flags, and a value of 1 means the matching register is reloaded
     * from the stack.
     */
    long ra, s0, s1;
    /**
     * xsregs is the count of extra saved registers (18, 19 and upward, with 7 meaning 18-23 plus
     * 30), and aregs is an encoding that sets the argument and static register counts; both are
     * read only in the extended form.
     */
    int xsregs;
    int aregs;
    /**
     * Frame size in 8-byte units; the stack pointer moves by framesize << 3 bytes.
     */
    long framesize;

    public RESTORE(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {

        ra = getOperand(InstrutionField.ra);
        s0 = getOperand(InstrutionField.s0);
        s1 = getOperand(InstrutionField.s1);
        framesize = getOperand(InstrutionField.framesize);
        // An increment of 4 means the extended form, the only case that carries the xsregs and
        // aregs fields. In the compact form they keep their earlier values and are never used.
        if (getPCIncrement() == 4) {
            xsregs = getOperand(InstrutionField.xsregs);
            aregs = getOperand(InstrutionField.aregs);
        }
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        // The decoded flag makes operand decoding happen once per instance, so later executions
        // reuse the stored fields.
        if (!decoded) {
            FetchInit(instWord);
            decoded = true;
        }
        // Any increment other than 2 is treated as the extended form.
        if (getPCIncrement() == 2) {
            execute_restore(instWord);
        } else {
            execute_restoreExtended(instWord);
        }
    }

    void execute_restore(long instWord) {
        long sp = m_processor.readCoreReg(29);

        // A framesize of 0 stands for 16 units, so sp rises by 128 bytes; for framesize 3 it rises
        // by 24.
        if (framesize == 0x0) {
            sp += (16 * 8);
        } else {
            sp += (framesize << 3);
        }

        // Loads walk downward from the new top while sp itself keeps the top value. With sp=0x1000
        // and framesize 0, ra comes from 0x107C, s1 from 0x1078 and s0 from 0x1074.
        long currentSP = sp;
        // The order ra, s1, s0 sets each slot; if ra is not restored, s1 moves up to the top slot.
        if (ra == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(31, regValue);
        }
        if (s1 == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(17, regValue);
        }
        if (s0 == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(16, regValue);
        }
        // sp is written only after all loads, because the loads use the computed addresses and not
        // register 29.
        m_processor.writeCoreReg(29, sp);
        setCompleted(true);
    }

    void execute_restoreExtended(long instWord) {
        // Unlike the compact form, framesize 0 is not widened here, so frameTop equals sp.
        long sp = m_processor.readCoreReg(29);
        long frameTop = sp + (framesize << 3);
        // Arguments are read upward from the old sp, while the next two steps read downward from
        // frameTop. For sp=0x2000 and framesize 4, frameTop is 0x2020.
        execute_restoreExtended_args(sp);
        long currentSP = execute_restoreExtended_xsregs(frameTop);
        // The static registers continue below the last slot that the xsregs step used, so this
        // call must come after it.
        execute_restoreExtended_staticRegister(currentSP);
        // The final sp write passes the top of the frame, so the stack pointer moves past it.
        m_processor.writeCoreReg(29, frameTop);
        setCompleted(true);
    }

    /**
     * Decodes aregs into a count of argument registers and reloads registers 4 to 7 from
     * consecutive words starting at sp.
     */
    void execute_restoreExtended_args(long sp) {
        int args = 0;
        long currentSP = sp;
        // A value without a case, such as 15, leaves args at 0, so nothing is loaded.
        switch (aregs) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 11:
                args = 0;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                args = 1;
                break;
            case 8:
            case 9:
            case 10:
                args = 2;
                break;
            case 12:
            case 13:
                args = 3;
                break;
            case 14:
                args = 4;
                break;
        }
        // Each count includes the registers below it, so args=2 reloads register 4 from sp and
        // register 5 from sp+4.
        if (args > 0) {
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(4, regValue);
        }
        if (args > 1) {
            long regValue = m_processor.loadRamWord(currentSP + 4);
            m_processor.writeCoreReg(5, regValue);
        }
        if (args > 2) {
            long regValue = m_processor.loadRamWord(currentSP + 8);
            m_processor.writeCoreReg(6, regValue);
        }
        if (args > 3) {
            long regValue = m_processor.loadRamWord(currentSP + 12);
            m_processor.writeCoreReg(7, regValue);
        }
    }

    /**
     * Decodes aregs into a static register count and reloads registers 7 down to 4 from successive
     * words below sp. For every aregs value in the two switches, the argument and static ranges
     * never share a register.
     */
    long execute_restoreExtended_staticRegister(long sp) {
        int astatic = 0;
        long currentSP = sp;
        // aregs 11 gives four static registers and no argument registers, and aregs 7 gives one
        // argument register (4) plus three static registers (7, 6, 5).
        switch (aregs) {
            case 0:
            case 4:
            case 8:
            case 12:
            case 14:
                astatic = 0;
                break;
            case 1:
            case 5:
            case 9:
            case 13:
                astatic = 1;
                break;
            case 2:
            case 6:
            case 10:
                astatic = 2;
                break;
            case 3:
            case 7:
                astatic = 3;
                break;
            case 11:
                astatic = 4;
                break;
        }

        // Static registers are taken highest first, so with astatic=2 register 7 comes from sp-4
        // and register 6 from sp-8.
        if (astatic > 0) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(7, regValue);
        }
        if (astatic > 1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(6, regValue);
        }
        if (astatic > 2) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(5, regValue);
        }
        if (astatic > 3) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(4, regValue);
        }
        // The returned address is not used by execute_restoreExtended.
        return currentSP;
    }

    /**
     * Reloads registers downward from the frame top in a fixed order: ra, then register 30, then
     * 23 down to 18, then s1 and s0. Each register present takes the next lower word.
     */
    long execute_restoreExtended_xsregs(long sp) {
        long currentSP = sp;

        // With frameTop 0x2020 and ra set, register 31 is loaded from 0x201C.
        if (ra == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(31, regValue);
        }
        // Only xsregs=7 restores register 30. Each lower threshold adds one more register down to
        // 18, so xsregs=2 restores 19 and 18 only.
        if (xsregs > 6) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(30, regValue);
        }
        if (xsregs > 5) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(23, regValue);
        }
        if (xsregs > 4) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(22, regValue);
        }
        if (xsregs > 3) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(21, regValue);
        }
        if (xsregs > 2) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(20, regValue);
        }
        if (xsregs > 1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(19, regValue);
        }
        if (xsregs > 0) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(18, regValue);
        }
        if (s1 == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(17, regValue);
        }
        if (s0 == 0x1) {
            currentSP -= 4;
            long regValue = m_processor.loadRamWord(currentSP);
            m_processor.writeCoreReg(16, regValue);
        }
        // The returned address is the lowest slot used here, which is where the static registers
        // begin.
        return currentSP;
    }
}

/*
 * Sets up a Lightning-variant 16-bit processor: after base initialization it installs a Lightning
 * fetch unit, builds the instruction set from the Lightning mnemonic list, and fixes the interrupt
 * and trap vector addresses. initDoRepeatLoop creates a DO loop only for variants whose identifier
 * is above the 24E one, while a REPEAT loop is always created. SetMOVPAGReg routes a register
 * number to one of four page registers.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ProcessorLightning extends Processor16Bits {
    private InstructionFetchLightning instructionFetch = null;
    private InstructionFactoryLightning instructionFactory;

    @Override
    public void init(SimulatorDataStore DS) {
        super.init(DS);

        // Built after super.init so it receives the program counter, program memory and DO loop
        // fields as the base initialization left them.
        instructionFetch = new InstructionFetchLightning(m_pcPtr, GetPromPtr(), this, m_pDoLoop);

        setInstructionFetch(instructionFetch);
    }

    public void SetMOVPAGReg(long nReg, long val) {
        // Numbers 0 to 3 select DSRPAG, DSWPAG, TBLPAG through SetTBLPAG, and YPAG; any other
        // number writes nothing.
        switch ((int) nReg) {
            case 0:
                sfrDSRPAG.write(val);
                break;
            case 1:
                sfrDSWPAG.write(val);
                break;
            case 2:
                SetTBLPAG(val);
                break;
            case 3:
                sfrYPAG.write(val);
                break;
        }
    }

    @Override
    void initInstructionSet() {
        assert this.IsLightning();
        instructionSet16Bits = new InstructionSet16Bits();
        instructionSet16Bits.init();
        // The factory is created once and reused if the instruction set is rebuilt.
        if (this.instructionFactory == null) {
            this.instructionFactory = new InstructionFactoryLightning(GetVariant(), this.dataStore);
        }
        for (LightningInstructionMnemonic i : LightningInstructionMnemonic.values()) {
            this.addInstruction(i);
        }
        // the pipeline is refilled with these entries, as in the base instruction set
        initInvalidInstruction();
        initNOPInstruction();
    }

    private void addInstruction(LightningInstructionMnemonic instruction) {
        assert instruction != null;
        this.instructionSet16Bits.addInstruction(instruction.name(), this.instructionFactory.getInstruction(instruction));
    }

    @Override
    protected long getEDSRangeEnd() {
        return 0xE000;
    }

    /**
     * Initialize Interrupt specific to the Lightning variant.
     */
    @Override
    void initInterrupt() {
        assert (this.GetVariant() == VARIANTID.ID_24Exxxx) || (this.GetVariant() == VARIANTID.ID_33Exxxx);

        this.m_AIVTBase = 0x00000004;
        this.m_IVTLength = 0x00000000;
        this.m_IVTLower = 0x00000002;
        // The bound is read back through the getters as base plus twice the length, so with base 4
        // and length 0 it is 4.
        this.m_IVTUpper = this.GetAIVTBase() + this.GetIVTLength() * 2;

        this.m_OscFailVector = 0x00000000;
        // Trap vectors sit 2 apart from 0: oscillator fail 0, address error 2, generic hard 4,
        // stack 6, math 8, DMAC 10, generic soft 12.
        this.m_AddressErrVector = this.m_OscFailVector + 2;
        this.m_GenericHardTrapVector = this.m_AddressErrVector + 2;
        this.m_StackErrVector = this.m_GenericHardTrapVector + 2;
        this.m_MathErrVector = this.m_StackErrVector + 2;
        this.m_DmacErrVector = this.m_MathErrVector + 2;
        this.m_GenericSoftTrapVector = this.m_DmacErrVector + 2;

        this.m_pInterrupt = new CLightningVecTableInterrupt(this.dataStore, 0x10, 0x04);
        this.m_pPeripheralIRQHandler = new CPeripheralIRQHandler(this, this.m_pInterrupt);
    }

    @Override
    void initDoRepeatLoop() {
        // ID_24Exxxx itself and any variant with a lower identifier get no DO loop, leaving
        // m_pDoLoop null.
        if (this.GetVariant().identifier() > VARIANTID.ID_24Exxxx.identifier()) {
            this.m_pDoLoop = new DoLoopLightning(this.sfrSet, this.statusRegister, this.GetFlashCodeGuard(), this, dataStore.getMessageHandler());
        } else
            this.m_pDoLoop = null;

        // The REPEAT loop is created for every variant, independent of the DO loop decision.
        this.m_pRepeatLoop = new RepeatLoop(this.sfrSet);
    }

    private long m_GenericHardTrapVector;
    private long m_GenericSoftTrapVector;
    private static final int EP_OSC_VECTOR = 0x0000;
}

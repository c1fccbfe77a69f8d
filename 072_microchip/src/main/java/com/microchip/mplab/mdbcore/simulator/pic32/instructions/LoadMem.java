/*
 * Abstract base for load instructions. Compute adds the literal offset to the base register. If
 * the address has no bit in addressMask set and is nonzero, it asks the subclass's loadMem for the
 * value, writes it to the destination register and records trace data. Otherwise it raises an
 * address read error, and the instruction is marked complete either way.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

public abstract class LoadMem extends InstructionTypeI {

    /**
     * Bits that must be clear in a valid address, e.g. with mask 3 an address of 0x1002 fails;
     * while left at 0, every nonzero address is loaded.
     */
    long addressMask;

    public LoadMem(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    protected void Compute() {
        // compute load
        long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
        long addr = baseAddress + GetLiteral();
        if (((addr & addressMask) == 0) && (addr != 0)) {
            long memValue = loadMem(addr);
            m_processor.writeCoreReg(GetDestRDIdx(), memValue);
            setTraceData(addr, memValue, -1L, -1L);
            // The destination register index is ORed with 0xffff0000 so the trace keeps register
            // writes apart from the memory read logged above.
            setTraceData(m_destRDIdx | 0xffff0000L, memValue);
        } else if (addr == 0) {
            m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ERR_UNIMPLEMENTED_PERIPHACCESS, addr);
        } else {
            m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
        }
        setCompleted(true);
    }

    protected abstract long loadMem(long address);

}

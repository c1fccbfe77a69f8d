/*
 * Simulates run-time programming of PIC32 flash and boot memory as a state machine driven by
 * writes to the NVM control and key registers. The NVMCON observer arms the machine when
 * write-enable is set, and the NVMKEY observer then requires two specific key values in order. A
 * later WR write decodes NVMOP, fixes an end cycle and joins the active peripheral list. The
 * periodic update() waits for that cycle, erases or programs memory unless the target is
 * write-protected or unmapped, raises the flash interrupt flag, clears WR and leaves the active
 * list. The state and operation fields are shared between the observers and update().
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.rtsp;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * RTSP operation for PIC32 devices
 */
public class RTSP_DB extends RTSPCommon {
    /**
     * Set to this object in init(), and passed to the active-peripheral list so update() is polled
     * while an operation runs and stops once it ends.
     */
    protected RTSP_DB thisPeripheral;

    /**
     * Operation latched when WR is set, and read by update() once the delay has passed.
     */
    protected RTSPCommon.Operation operation = RTSPCommon.Operation.NONE;
    /**
     * Simulation cycles at which the operation began and at or after which update() applies it;
     * operationEnd = operationStart + operationCycles(operation).
     */
    protected long operationStart;
    protected long operationEnd;
    /**
     * Current step of the unlock sequence; it starts at IDLE and returns there when write-enable
     * is clear at completion.
     */
    protected RTSPCommon.State state = RTSPCommon.State.IDLE;

    protected class ObserverNVMCON extends RTSPCommon.ObserverNVMCONCommon {

        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            super.update(sfr, event, source);
            // The updating flag keeps a change made while this handler runs from re-entering the
            // state machine.
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                switch(state) {
                    case IDLE:
                        // Arm on a rising write-enable, or, with write-enable held, when WR falls
                        // from 1 to 0; either way a fresh key sequence is needed before the next
                        // operation.
                        if (rtspWREN == 1) {
                            boolean stateChange = false;
                            if (prevWREN == 0) stateChange = true;
                            if (prevWREN == 1) if ((rtspWR == 0) && (prevWR == 1)) stateChange = true;
                            if (stateChange) state = RTSPCommon.State.WAITING_FOR_NVMKEY_AA996655;
                        }
                        break;
                    case WAITING_FOR_WR:
                        if (rtspWR == 1) {
                            // Latch the operation and its deadline; e.g. start cycle 1000 and
                            // operationCycles 2000 give operationEnd 3000, and update() acts at
                            // the first cycle of 3000 or later.
                            operation = decodeOperation();
                            operationStart = processor.getSimulationCycle();
                            operationEnd = operationStart + operationCycles(operation);
                            state = State.PERFORMING_OPERATION;
                            // Joining the active list is what makes update() run; update() removes
                            // the peripheral again when it finishes.
                            periphSet.addToActivePeripheralList(thisPeripheral);
                        }
                        break;
                    default:
                        break;
                }
                updating = false;
            }
        }

        protected ObserverNVMCON() {
            super();
        }
    }

    protected class ObserverNVMKEY extends RTSPCommon.ObserverNVMKEYCommon {

        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            super.update(sfr, event, source);
            if ((!updating) && (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)) {
                updating = true;
                switch (state) {
                    // A non-matching value leaves the state unchanged, so the machine keeps
                    // waiting for the first key rather than resetting.
                    case WAITING_FOR_NVMKEY_AA996655:
                        if (rtspNVMKEY == 0xAA996655L) state = RTSPCommon.State.WAITING_FOR_NVMKEY_556699AA;
                        break;
                    // After the first key, only the second key moves on to WAITING_FOR_WR; any
                    // other value keeps it waiting for the second key.
                    case WAITING_FOR_NVMKEY_556699AA:
                        if (rtspNVMKEY == 0x556699AAL) state = RTSPCommon.State.WAITING_FOR_WR;
                        break;
                    default:
                        break;
                }
                updating = false;
            }
        }

        protected ObserverNVMKEY() {
            super();
        }
    }

    public RTSP_DB(String periphID) {
        super(periphID);
    }

    @Override
    public void init(SimulatorDataStore sds, SimulatorDataStore.PeriphDesc pd) {
        super.init(sds, pd);
        thisPeripheral = this;
    }

    @Override
    protected void sanityCheck() {
        if (sfrNVMBWP == null) missingSFR("NVMBWP");
        if (sfrNVMCON == null) missingSFR("NVMCON");
        if (sfrNVMKEY == null) missingSFR("NVMKEY");
        if (sfrNVMADDR == null) missingSFR("NVMADDR");
        if (sfrNVMDATA == null) missingSFR("NVMDATA[0]?");
        if (sfrNVMDATA1 == null) missingSFR("NVMDATA1");
        if (sfrNVMDATA2 == null) missingSFR("NVMDATA2");
        if (sfrNVMDATA3 == null) missingSFR("NVMDATA3");
        if (sfrNVMPWP == null) missingSFR("NVMPWP");
        if (sfrNVMSRCADDR == null) missingSFR("NVMSRCADDR");
        if (sfrIFS == null) missingSFR("FCEIF");

        if (fieldFCEIF == null) missingSFRField("IFS[0-9]", "FCEIF");
        if (fieldNVMOP == null) missingSFRField("NVMCON", "NVMOP");
        if (fieldWR == null) missingSFRField("NVMCON","WR");
        if (fieldWREN == null) missingSFRField("NVMCON", "WREN");
    }

    @Override
    protected void createObservers() {
        // An observer is created only when its register exists, so a missing NVMCON or NVMKEY
        // leaves that observer unset.
        if (sfrNVMCON != null) observerNVMCON = new ObserverNVMCON();
        if (sfrNVMKEY != null) observerNVMKEY = new ObserverNVMKEY();
    }

    /**
     * Maps NVMOP as 1 word, 2 quad word, 3 row and 4 page erase; any other value yields NONE,
     * which has zero delay and changes no memory, so update() only clears WR and resets the state
     * on its first call.
     */
    protected RTSPCommon.Operation decodeOperation() {
        RTSPCommon.Operation retVal = RTSPCommon.Operation.NONE;

        switch((int)rtspNVMOP) {
            case 0x01:
                retVal = RTSPCommon.Operation.PROGRAM_WORD;
                break;
            case 0x02:
                retVal = RTSPCommon.Operation.PROGRAM_QUAD_WORD;
                break;
            case 0x03:
                retVal = RTSPCommon.Operation.PROGRAM_ROW;
                break;
            case 0x04:
                retVal = RTSPCommon.Operation.ERASE_PAGE;
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Converts the configured wait into simulation cycles as (wait × 1000) / nanosPerCycle with
     * integer truncation; e.g. a wait of 25 with nanosPerCycle 40 gives 25000 / 40 = 625 cycles.
     */
    protected long operationCycles(RTSPCommon.Operation operation) {
        long cycles = 0;

        switch(operation) {
            case NONE: cycles = 0; break;
            case ERASE_PAGE: cycles = waitErase; break;
            case PROGRAM_ROW: cycles = waitProgram; break;
            case PROGRAM_QUAD_WORD: cycles = waitProgram; break;
            case PROGRAM_WORD: cycles = waitProgram; break;
        }
        return ((cycles * 1000) / nanosPerCycle);
    }

    @Override
    public void update() {
        // Before the deadline nothing happens; the peripheral stays in the active list and is
        // polled again.
        if (processor.getSimulationCycle() >= operationEnd) {
            long address, data, data1, data2, data3, srcAddress;
            long wordAddress, count;

            Memory memory;

            switch(operation) {
                // Erase rounds NVMADDR down to a 0x1000-byte boundary, e.g. 0x1D001234 becomes
                // 0x1D001000, then sets all 1024 words of that page to all ones.
                case ERASE_PAGE:
                    address = sfrNVMADDR.read();
                    address = address - (address % 0x1000);
                    memory = getMemory(address);
                    // FCEIF is raised only when the write actually happens; a protected or
                    // unmapped address leaves memory and the flag unchanged, but the operation
                    // still completes below.
                    if (!writeProtected(address) && (memory != null)) {
                        for (wordAddress = address; wordAddress < (address + 0x1000); wordAddress += 4) memory.WriteWord(wordAddress, 0xFFFFFFFFL);
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
                // Row program copies 0x200 bytes, i.e. 128 words, from data memory at NVMSRCADDR.
                // Each word is ANDed with the existing content, so bits only go from 1 to 0. The
                // protection and memory checks use the starting address only.
                case PROGRAM_ROW:
                    address = sfrNVMADDR.read();
                    srcAddress = sfrNVMSRCADDR.read();
                    memory = getMemory(address);
                    if (!writeProtected(address) && (memory != null)) {
                        count = 0L;
                        while(count < 0x200) {
                            memory.WriteWord(address, (memory.ReadWord(address) & memoryData.ReadWord(srcAddress)));
                            count += 4;
                            address += 4;
                            srcAddress += 4;
                        }
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
                // Quad-word program ANDs NVMDATA through NVMDATA3 into four consecutive words
                // starting at NVMADDR.
                case PROGRAM_QUAD_WORD:
                    address = sfrNVMADDR.read();
                    data = sfrNVMDATA.read();
                    data1 = sfrNVMDATA1.read();
                    data2 = sfrNVMDATA2.read();
                    data3 = sfrNVMDATA3.read();
                    memory = getMemory(address);
                    if (!writeProtected(address) && (memory != null)) {
                        memory.WriteWord(address, (memory.ReadWord(address) & data));
                        memory.WriteWord(address + 4, (memory.ReadWord(address + 4) & data1));
                        memory.WriteWord(address + 8, (memory.ReadWord(address + 8) & data2));
                        memory.WriteWord(address + 12, (memory.ReadWord(address + 12) & data3));
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
                // Single-word program ANDs NVMDATA into the word at NVMADDR.
                case PROGRAM_WORD:
                    address = sfrNVMADDR.read();
                    data = sfrNVMDATA.read();
                    memory = getMemory(address);
                    if (!writeProtected(address) && (memory != null)) {
                        memory.WriteWord(address, (memory.ReadWord(address) & data));
                        sfrIFS.setFieldValue(fieldFCEIF, 1);
                    }
                    break;
            }
            // Completion runs for every operation, refused ones included. WR is cleared through
            // the privileged path; if write-enable is still set, the machine expects a new key
            // sequence before the next WR.
            sfrNVMCON.privilegedSetFieldValue(fieldWR, 0);
            if (rtspWREN == 1) state = State.WAITING_FOR_NVMKEY_AA996655; else state = State.IDLE;
            periphSet.removeFromActivePeripheralList(thisPeripheral);
        }
    }

    /**
     * Picks the flash or boot memory object by address range; any other address gives null, and
     * update() then skips the write.
     */
    protected Memory getMemory(long address) {
        Memory memory = null;
        switch (memoryType(address)) {
            case FLASH:
                memory = memoryFlash;
                break;
            case BOOT:
                memory = memoryBoot;
                break;
        }
        return memory;
    }

    /**
     * Flash is protected below flashStart plus NVMPWP's PWP field, e.g. flashStart 0x1D000000 with
     * PWP 0x4000 protects up to 0x1D003FFF. Boot memory is protected whenever NVMBWP reads 0, and
     * any other address is reported unprotected.
     */
    protected boolean writeProtected(long address) {
        boolean isProtected = false;
        switch (memoryType(address)) {
            case FLASH:
                isProtected = address < (sfrNVMPWP.getFieldValue("PWP") + flashStart);
                break;
            case BOOT:
                isProtected = sfrNVMBWP.read() == 0;
                break;
        }
        return isProtected;
    }

    /**
     * Ranges are half-open, including the start and excluding the end, and flash is tested first.
     */
    protected MemoryType memoryType(long address) {
        MemoryType memType = MemoryType.UNKNOWN;
        if((address >= flashStart) && (address < flashEnd)) {
            memType = MemoryType.FLASH;
        } else if((address >= bootStart) && (address < bootEnd)) {
            memType = MemoryType.BOOT;
        }
        return memType;
    }

}

/*
 * Builds the memory operations that set up ArmV7 trace. The constructor fills the register values
 * through setupTraceData, callers add their own writes with setUserWrites, and getMemoryWrites
 * returns everything grouped by memory type. User writes go to file register memory. The built-in
 * sequence goes to emulation memory unless the base constructor saw the disable.etm.emulwrites
 * property. With trace disabled the emulation list holds only the DEMCR update; with trace enabled
 * it adds TPIU setup and an unlock, disable, configure, enable sequence on the ETM block.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.ArrayList;
import java.util.List;

/** Objects store values specific to the ArmV7 architecture.
 *
 */
public class ArmV7EtmInfo extends ArchitectureInfo{

    // member variables
    protected final EtmItmConfigure theEtm;
    /**
     * Accumulates across setUserWrites calls; duplicates are kept and nothing here clears the
     * list.
     */
    protected List<MemWordOperation> userWrites = new ArrayList<>();

    // debug control registers
    public static final long baseEmulationAddr = 0xe0000000L;
    /**
     * Fixed addresses of the debug control and TPIU registers that getEmulMemoryWrites writes.
     */
    public static final long demcrAddr = 0xe000edfcL;
    public static final long tpiuBaseAddr = 0xe0040000L;
    public static final long tpiuspprAddr = 0xe00400f0L;
    protected long demcrvalue;          // trace enable bit
    protected long tpiuCspsrValue;
    protected long tpiuSpprValue;
    // ETM registers
    protected long etmTrcLar;
    protected long etmTrcConfigr;
    protected long etmTrcEventCtl0r;
    protected long etmTrcEventCtl1r;
    protected long etmTrcStallCtlr;
    protected long etmTrcSyncPr;
    protected long etmTrcViCtlr;
    protected long etmTrcViieCtlr;
    protected long etmTrcVissCtrl;

    /**
     * setupTraceData runs after theEtm is assigned, so it, and any subclass override, can read the
     * configuration; bytesPerWord is already set by the base constructor.
     */
    public ArmV7EtmInfo(EtmItmConfigure etmData) throws EtmException {
        super(etmData);
        theEtm = etmData;
        setupTraceData();
    }

    /**
     * Only demcrvalue depends on the configuration; every other value is a fixed constant.
     */
    protected void setupTraceData() throws EtmException {
        // control register values
        if(theEtm.getTraceEnabled()){
            demcrvalue = 0x01000000;          // trace enable bit
        }else{
            demcrvalue = 0x00000000;          // trace disable
        }


        tpiuCspsrValue = 0x00000008;
        tpiuSpprValue = 0x00000000;

        // ETM registers
        etmTrcLar = 0xC5ACCE55L;
        etmTrcConfigr = 0x00001700L;
        etmTrcEventCtl0r = 0x00000000L;
        etmTrcEventCtl1r = 0x00000000L;
        etmTrcStallCtlr = 0x00000000L;
        etmTrcSyncPr = 0x0000000CL;
        etmTrcViCtlr = 0x00000201L;
        etmTrcViieCtlr = 0x00000000L;
        etmTrcVissCtrl = 0x00000000L;
   }


    @Override
    public void setUserWrites(List<MemWordOperation> writes) {
        userWrites.addAll(writes);
    }

    @Override
    public List<Pair<MemoryTypes.Type, List<MemWordOperation>>> getMemoryWrites() throws EtmException {
        List<Pair<MemoryTypes.Type, List<MemWordOperation>>> ops = new ArrayList<>();
        // An empty user list adds no FileRegs entry, so the result holds zero, one or two pairs,
        // with FileRegs first when present.
        if(!userWrites.isEmpty()) {
            ops.add(new Pair<>(MemoryTypes.Type.FileRegs, getFileRegWrites()));
        }
        if(!disableEmulMemWrites){
            ops.add(new Pair<>(MemoryTypes.Type.Emulation, getEmulMemoryWrites()));
        }
        return ops;
    }
/** Returns the user supplied writes, placed in file register memory.
 *
 * @return the user writes
 */
    protected List<MemWordOperation> getFileRegWrites(){
        // Returns the accumulated list itself, not a copy.
        return userWrites;
    }
    protected List<MemWordOperation> getEmulMemoryWrites(){
        List<MemWordOperation> writes = new ArrayList<>();
        // Inclusive end offset: a 4-byte word gives a span from demcrAddr through demcrAddr+3.
        long endOffset = theEtm.getDeviceBytesPerWord()-1;
        // base address of the ETM register block
        final long etmOffset = 0xe0041000L;

        // enable trace register
        writes.add(new MemWordOperation(MemWordOperation.opType.readmwrite, demcrAddr, demcrAddr+endOffset, demcrvalue, 0x01000000L, bytesPerWord));

        // The ETM steps are listed in a fixed order. First unlock. Then write 0 at offset 4 and
        // poll offset 12 expecting bit 0 set. Next come the configuration registers. Last, write 1
        // at offset 4 and poll offset 12 expecting bit 0 clear.
        if(theEtm.getTraceEnabled()){
            // Unlike the DEMCR write, this write and those after it use fixed 4-byte spans rather
            // than endOffset.
            writes.add(new MemWordOperation(MemWordOperation.opType.write, tpiuBaseAddr+4,tpiuBaseAddr+7, tpiuCspsrValue, 0x00000008L, bytesPerWord));
            // selected pin protocol
            writes.add(new MemWordOperation(MemWordOperation.opType.write, tpiuspprAddr, tpiuspprAddr+3, tpiuSpprValue, 0x00000003L, bytesPerWord));
            // unlock ETM
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 4016,etmOffset+4019, etmTrcLar, 0xffffffffL, bytesPerWord));
            // disable tracing
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 4, etmOffset+ 7, 0x00000000L, -1L, bytesPerWord));
            // verify that setting took place
            writes.add(new MemWordOperation(MemWordOperation.opType.poll, etmOffset + 12, etmOffset+ 15, 0x00000001L, 0x00000001L, bytesPerWord));
            // configure tracing
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 16, etmOffset+ 19, etmTrcConfigr, 0xffffffffL, bytesPerWord));
            // configure events control 0
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 32, etmOffset+ 35, etmTrcEventCtl0r, 0xffffffffL, bytesPerWord));
            // configure events control 1
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 36, etmOffset+ 39, etmTrcEventCtl1r, 0xffffffffL, bytesPerWord));
            // configure stalling control
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 44, etmOffset+ 47, etmTrcStallCtlr, 0xffffffffL, bytesPerWord));
            // configure synch period
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 52, etmOffset+ 55, etmTrcSyncPr, 0xffffffffL, bytesPerWord));
            // configure viewport
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 128, etmOffset+ 131, etmTrcViCtlr, 0xffffffffL, bytesPerWord));
            // configure viewport include/exclude
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 132, etmOffset+ 135, etmTrcViieCtlr, 0xffffffffL, bytesPerWord));
            // configure viewport start/stop control
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 136, etmOffset+ 139, etmTrcVissCtrl, 0xffffffffL, bytesPerWord));
            // enable tracing
            writes.add(new MemWordOperation(MemWordOperation.opType.write, etmOffset + 4, etmOffset+ 7, 0x00000001L, -1L, bytesPerWord));
            // another verification that setting took place
            writes.add(new MemWordOperation(MemWordOperation.opType.poll, etmOffset + 12, etmOffset+ 15, 0x00000000L, 0x00000001L, bytesPerWord));
        }
        // With trace disabled the list holds just the DEMCR write, which then clears the trace
        // enable bit.
        return writes;
    }
}

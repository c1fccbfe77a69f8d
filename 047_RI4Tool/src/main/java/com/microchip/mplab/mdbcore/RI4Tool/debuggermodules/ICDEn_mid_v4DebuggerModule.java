package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.ControlPointMediator.CombinerUtils;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Debugger module whose constructor fills in default ICDCON0 and ICDINST register addresses and
 * whose combiner reset, stopwatch start and emulation writes use fixed emulation addresses.
 */
public class ICDEn_mid_v4DebuggerModule extends ICD8bitEnMidCommon {

    public ICDEn_mid_v4DebuggerModule(RI4DataInterface data, Assembly Assembly,
	    MemoryHandler MHandlr) throws RIExceptions {
	super(data, Assembly, MHandlr);
	//fall back to default register addresses when the device data doesn't provide them
	if (ICDCON0Addr == Long.MAX_VALUE) {
	    ICDCON0Addr = 0xf90;
	}
	if (ICDINSTLAddr == Long.MAX_VALUE) {
	    ICDINSTLAddr = 0xf92;
	}
	if (ICDINSTHAddr == Long.MAX_VALUE) {
	    ICDINSTHAddr = 0xf93;
	}
    }

    @Override
    protected void SetupMemWrites() {
	// Six emulation regions in a fixed order; ManuallyStartSWOnStartBPBreak addresses entry 5 by
	// index, so reordering these breaks it.
	MemWrites = new RI4MemoryWriteInfo[6];
	MemWrites[0] = new RI4MemoryWriteInfo(0x38, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xd0c);
	MemWrites[1] = new RI4MemoryWriteInfo(0x5c, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xd8c);
	MemWrites[2] = new RI4MemoryWriteInfo(0x64, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xe0c);
	MemWrites[3] = new RI4MemoryWriteInfo(0x64, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xe8c);
	MemWrites[4] = new RI4MemoryWriteInfo(0x64, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf0c);
	// Entry 5 starts at 0xf94, so buffer index 4 within it is address 0xf98, the byte read for the
	// stopwatch.
	MemWrites[5] = new RI4MemoryWriteInfo(0x18, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf94);
    }

    @Override
    public BitInfo GetEmulMemShadowInfo() {
	return new BitInfo(0xf90, 16, 16);
    }

    @Override
    public RI4MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch() {
	RI4MemoryWriteInfo[] Mwis = new RI4MemoryWriteInfo[1];
	Mwis[0] = new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf98);
	return Mwis;
    }

    /**
     * ManuallyStartSWOnStartBPBreak
     *
     * @param Mwis the values read by GetReadsForManuallyStartingStopWatch
     * @return EBPD, the EmulBufPosAndData that writes the read byte back with
     * its MSB set to start the stopwatch
     */
    @Override
    public RIResourceAssemblerInterface.EmulBufPosAndData ManuallyStartSWOnStartBPBreak(RI4MemoryWriteInfo[] Mwis) {

	RIResourceAssemblerInterface.EmulBufPosAndData EBPD =
		new RIResourceAssemblerInterface.EmulBufPosAndData();
	EBPD.EmulBufPos = new RIResourceAssemblerInterface.EmulationMemoryBufferPosition();
	// Index 5 and offset 4 point at 0xf98 (0xf94 + 4) inside the MemWrites table, matching the
	// single read from GetReadsForManuallyStartingStopWatch.
	EBPD.EmulBufPos.MWIIndex = 5;
	EBPD.EmulBufPos.BufferIndex = 4;
	EBPD.Data = new byte[1];
	// Assumes Mwis holds the one-byte read of 0xf98; an empty array or buffer throws.
	EBPD.Data[0] = (byte) (Mwis[0].DataBuf[0] | 0x80); //set the MSB to start the stop watch
	return EBPD;
    }

    @Override
    public RI4MemoryWriteInfo[] GetHasCombinerFiredReads() {
	//we need to read the combiner control registers on this debugger module
	final RI4MemoryWriteInfo[] MWIs = new RI4MemoryWriteInfo[] {
	    new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xdb0),
	    new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xdcc),
	    new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xd0c),
	    new RI4MemoryWriteInfo(1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xd28),};

	return MWIs;

    }

    @Override
    public RI4MemoryWriteInfo[] GetResetCombinerWrites(final RI4MemoryWriteInfo[] MWI) {
	//For the combiner that fired, write it with the MSB cleared and then write back its original value
	final java.util.ArrayList<RI4MemoryWriteInfo> ClearWrites = new java.util.ArrayList<RI4MemoryWriteInfo>();
	final java.util.ArrayList<RI4MemoryWriteInfo> SetWrites = new java.util.ArrayList<RI4MemoryWriteInfo>();
	final CombinerUtils Cs = new CombinerUtils();
	for (final RI4MemoryWriteInfo mwi : MWI) {
	    // Only these four combiner addresses are examined; other reads in MWI are ignored.
	    if ((mwi.StartAddress == 0xdb0 || mwi.StartAddress == 0xdcc || mwi.StartAddress == 0xd0c
		|| mwi.StartAddress == 0xd28)) {
		//if the BP bit is set, queue a write with the MSB cleared and one with the original value
		if ((mwi.DataBuf[0] & 0x08) == 0x08) {
		    //this is the combiner that fired, we need to clear it to reset it
		    SetWrites.add(mwi.ShallowClone());

		    // Clears the MSB in the caller's buffer, so the clone taken before this keeps the
		    // original value for the restore write.
		    mwi.DataBuf[0] &= 0x7F;
		    ClearWrites.add(mwi.ShallowClone());

		    //is this combiner part of another combiner?  
		    //if so, then reset that combiner too
		    final java.util.ArrayList<WritableControlPoint> CPs =
			    Cs.getNestedCombiners(CPM.getControlPointStore(), mwi.StartAddress);
		    // A nested combiner whose address is not among the reads gets no writes.
		    if (!CPs.isEmpty()) {
			for (final WritableControlPoint cp : CPs) {
			    final long cpAddr = cp.getCombiner().GetHardwareStartAddr();
			    //now find the MWI with this address, and clear its MSB
			    for (final RI4MemoryWriteInfo mwi2 : MWI) {
				if (mwi2.StartAddress == cpAddr) {
				    //clear and then restore the other combiner
				    SetWrites.add(mwi2.ShallowClone());
				    // A nested combiner is modified in place too, so if it comes later in MWI the
				    // outer loop sees it with its MSB already cleared.
				    mwi2.DataBuf[0] &= 0x7F;
				    ClearWrites.add(mwi2.ShallowClone());
				}
			    }
			}
		    }

		    // Only the first fired combiner and its nested combiners are reset per call.
		    break;  //only the first fired combiner is handled
		}
	    }
	}
	//now if there's a set, append it to the clear writes
	for (final RI4MemoryWriteInfo SetMwi : SetWrites) {

	    // Restores go after all clears so every affected combiner is cleared before any is set
	    // back.
	    ClearWrites.add(SetMwi);
	}
	if (!ClearWrites.isEmpty()) {
	    return ClearWrites.toArray(new RI4MemoryWriteInfo[ClearWrites.size()]);
	}
	return null;
    }

    @Override
    public Collection<FieldPosition> GetPostDynamicEmulMemWrites() {
	final ArrayList<FieldPosition> FPs = new ArrayList<FieldPosition>();
	FieldPosition FP;
	// Zeroes a 32-bit field at 0xfa2 after dynamic emulation writes.
	FP = new FieldPosition(0xfa2, 32, new Long(0));
	FPs.add(FP);

	//take the trigger output out of force mode
	CPM.getTriggerController().SetTriggerOutForce(0, false);
	return FPs;
    }

    @Override
    public boolean DecrementLocalPCOnSWBPHalt() {
	return true;
    }

    @Override
    public BitInfo HasHaltInstFlag() {
	return new BitInfo(0xfa4, 0x80, 0x80);
    }

    @Override
    public boolean IsEmulMemInFileRegisterSpace() {
	return true;
    }

    @Override
    public boolean runtimeClockRateIsFixed() {
	return true;
    }

}

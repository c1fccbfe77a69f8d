package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;

/**
 * Shared base for the tool, observing control points, control point stores and device triggers,
 * and holding the tool data and messages that its methods read.
 */
public class RIDbgToolBase extends Observable implements
        ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDataInterface RIDataBase = null;

    /**
     * Prefixes for the finer-level log lines written on method entry and exit.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    
    UsedMemoryUtil UsedMem = null;
    
    /**
     * When false, the configuration pass selects both configuration panels for every used region.
     */
    protected boolean ProductionProgrammer = false;
    
    // Selects the program and configuration memory regions of a dual-panel device
    // from the used memory ranges.
    protected void SetDualPanelRegionOptions(OpDescriptor OpDes) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetDualPanelRegionOptions(OPDescriptor)");
        ArrayList<MemoryRegion> MR = null;
        // Without a used-memory helper, or with auto-calculation off, every selection and range is
        // left as it was.
        if (UsedMem != null && RIDataBase.GetAutoCalculateRange()) {
            //Default auto cal values
            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM, false);
            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM2, false);
            
            //for program memory
            MR = UsedMem.getUsedMemoryRanges(
                    ProgramMemory.class,
                    RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_PGM));
            // With no used program ranges nothing below runs: program panels stay deselected and
            // the configuration selections keep their earlier values.
            if (MR != null) { //check for nulls
                if (MR.size() > 0) { //and validity
                    // Each panel's bounds start inverted, beginning at the panel's end address and
                    // end at its start, so the first region in range moves them; if none does, the
                    // ordering check below keeps the stored range unchanged.
                    long BeginningAddr1 = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM);
                    long EndAddr1 = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
                    long BeginningAddr2 = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2);
                    long EndAddr2 = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
                    for (MemoryRegion mr : MR) {
                        //Used Memory Requirements Range, Bounds is non inclusive
                        long End = (int) mr.getAddressEnd() - 1;
                        long Beg = (int) mr.getAddressStart();
                        if ((End <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG)) && (End > EndAddr1)) {
                            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM, true);
                            EndAddr1 = End;
                        }
                        if ((Beg <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM)) && (Beg < BeginningAddr1)) {
                            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM, true);
                            BeginningAddr1 = Beg;
                        }
                        if ((End <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2)) && (End > EndAddr2)) {
                            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM2, true);
                            EndAddr2 = End;
                        }
                        // A region counts toward the start of panel 2 only if it begins at or past
                        // the end of panel 1 and no later than the end of panel 2.
                        if ((Beg >= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM)) &&
                                (Beg <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2)) &&
                                (Beg < BeginningAddr2)) {
                            RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM2, true);
                            BeginningAddr2 = Beg;
                        }
                    }
                    // A range is stored only for a selected panel whose bounds ended up ordered,
                    // so an inverted pair is never written.
                    if(RIDataBase.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM) &&
                            BeginningAddr1 < EndAddr1) {
                        RIDataBase.SetMemDataSelPgmStartAddr(RIDataInterface.MemTypes.RI_PGM, BeginningAddr1);
                        RIDataBase.SetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_PGM, EndAddr1);
                    }
                    if(RIDataBase.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_PGM2) &&
                            BeginningAddr2 < EndAddr2) {
                        RIDataBase.SetMemDataSelPgmStartAddr(RIDataInterface.MemTypes.RI_PGM2, BeginningAddr2);
                        RIDataBase.SetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_PGM2, EndAddr2);
                    }
                    //clear both CFG selections before checking the config bits
                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG, false);
                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG2, false);
                    //config bits
                    MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class);
                    if(MR != null) { //check for nulls
                        if(MR.size() > 0) { //and validity
                            BeginningAddr1 = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG);
                            EndAddr1 = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
                            BeginningAddr2 = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2);
                            EndAddr2 = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG2);
                            for (MemoryRegion mr : MR) {
                                //Used Memory Requirements Range, Bounds is non inclusive
                                long End = (int) mr.getAddressEnd() - 1;
                                long Beg = (int) mr.getAddressStart();
                                // Outside production programming each condition is always true, so
                                // both configuration panels get selected and the tracked bounds
                                // end up as the start and end of the last region, whichever panel
                                // it lies in.
                                if (((End <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG)) && (End > EndAddr1)) ||
                                        (!this.ProductionProgrammer)) {
                                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG, true);
                                    EndAddr1 = End;
                                }
                                if (((Beg <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG)) && (Beg < BeginningAddr1)) ||
                                        (!this.ProductionProgrammer)) {
                                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG, true);
                                    BeginningAddr1 = Beg;
                                }
                                if (((End <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2)) && (End > EndAddr2)) ||
                                        (!this.ProductionProgrammer)) {
                                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG2, true);
                                    EndAddr2 = End;
                                }
                                if (((Beg >= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG)) &&
                                        (Beg <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2)) &&
                                        (Beg < BeginningAddr2)) ||
                                        (!this.ProductionProgrammer) ) {
                                    RIDataBase.SetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG2, true);
                                    BeginningAddr2 = Beg;
                                }
                            }
                        }
                    }
                }
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "SetDualPanelRegionOptions(OPDescriptor)");
    }
}

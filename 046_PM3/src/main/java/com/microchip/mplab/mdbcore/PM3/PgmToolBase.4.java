package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;

// Sets up memory region options and sends the memory chunks, voltages, checksum and status to the tool.
public class PgmToolBase extends Observable {

    // Controller Section Start

    private PM3ToolCommandInterface Commands;

    private PM3DataInterface PM3DataBase = null;
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected PM3MessagesInterface BaseMessages;

    UsedMemoryUtil UsedMem = null;

    protected void SetMemoryRegionOptions(OpDescriptor OpDes) {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "SetMemoryRegionOptions(OPDescriptor)");
        long BootConfigEndAddr = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        int Region, EndAddr, StartAddr, PgmArraySize;
        ArrayList<MemoryRegion> MR = null;
        PM3Data.MemData[] TempData = null;
        if (UsedMem != null) {
            if (PM3DataBase.GetAutoCalculateRange()) {
                // TempData is read before auto-ranging rewrites the program selection. It stays
                // null unless auto-ranging runs, so the write-back at the end happens only on that
                // path.
                TempData = PM3DataBase.GetMemDataSettings();
                MR = UsedMem.getUsedMemoryRanges(ProgramMemory.class, PM3DataBase.GetMemDataPgmBoundary(PM3DataInterface.MemTypes.PM3_PGM));
                if (MR != null && (PgmArraySize = MR.size()) > 0) {
                    PM3DataBase.SetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM, MR.get(0).getAddressStart());
                    // getAddressEnd() is exclusive, so subtracting 1 makes the selected end
                    // inclusive. For example, used ranges [0x000,0x200) and [0x400,0x800) give
                    // start 0x000 and end 0x7FF. Gaps between the first and last range are
                    // included.
                    PM3DataBase.SetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM, MR.get(PgmArraySize - 1).getAddressEnd() - 1);
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM, true);
                } else {
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM, false);
                }
                MR = UsedMem.getUsedMemoryRanges(UserID.class);
                if (MR != null && MR.size() > 0) {
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID, true);
                } else {
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID, false);
                }
                // On parts with flash, FlashData decides whether the data region is selected.
                // Otherwise EEData decides it. Both feed the PM3_EE selection.
                if (PM3DataBase.GetHasFlash()) {
                    MR = UsedMem.getUsedMemoryRanges(FlashData.class);
                    if (MR != null && MR.size() > 0) {
                        PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE, true);
                    } else {
                        PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE, false);
                    }
                } else {
                    MR = UsedMem.getUsedMemoryRanges(EEData.class);
                    if (MR != null && MR.size() > 0) {
                        PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE, true);
                    } else {
                        PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE, false);
                    }

                }
            }
        }
        // An end address of zero marks a memory type the part does not have, so its region bit is
        // never set.
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                Region = OpDes.GetRegions();
                // Region bits are OR'ed so bits set earlier are kept: 0x0100 boot config, 0x0001
                // program, 0x0002 data, 0x0004 ID, 0x0008 config, 0x0010 test and 0x0020
                // calibration.
                Region |= 0x0100;
                OpDes.SetRegions(Region);
                // Boot config stops just below the debug executive. The end is stored as an offset
                // from the boot config start. For example, a debug start of 0x1F00 and a boot
                // config start of 0x1000 give 0xEFF.
                BootConfigEndAddr = PM3DataBase.GetDebugExecStartAddr() - 1;
                EndAddr = (int) (BootConfigEndAddr - PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
                Region = OpDes.GetRegions();
                Region |= 0x0001;
                OpDes.SetRegions(Region);
                // Start and end are stored as offsets from the memory's base address, not as
                // absolute addresses.
                StartAddr = (int) PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_AUX) != 0x0) {
            // Auxiliary memory uses the same program bit and Pgm member as main program memory.
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) {
                Region = OpDes.GetRegions();
                Region |= 0x0001;
                OpDes.SetRegions(Region);
                StartAddr = (int) PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_AUX) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_AUX);
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_AUX) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_AUX);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)) {
                Region = OpDes.GetRegions();
                Region |= 0x0002;
                OpDes.SetRegions(Region);
                // Data, ID, config and test regions always start at offset 0. Only their end
                // follows the selection.
                StartAddr = 0x0000;
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_USERID) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)) {
                Region = OpDes.GetRegions();
                Region |= 0x0004;
                OpDes.SetRegions(Region);
                StartAddr = 0x0000;
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_USERID);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Id, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_CFG) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)) {
                Region = OpDes.GetRegions();
                Region |= 0x0008;
                OpDes.SetRegions(Region);
                StartAddr = 0x0000;
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_CFG);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_TEST) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_TEST)) {
                Region = OpDes.GetRegions();
                Region |= 0x0010;
                OpDes.SetRegions(Region);
                StartAddr = 0x0000;
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_TEST) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_TEST);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_CAL) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CAL)) {
                // Calibration only sets its region bit and carries no address range.
                Region = OpDes.GetRegions();
                Region |= 0x0020;
                OpDes.SetRegions(Region);
            }
        }
        if (TempData != null) {
            PM3DataBase.SetMemDataSettings(TempData);
        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "SetMemoryRegionOptions(OPDescriptor)");
    }

    //method to allow for BigA
    protected OpDescriptor GetNextChunk(OpDescriptor OpDes) {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetNextChunk(OpDescriptor)");
        OpDescriptor NewOpDes = null;
        // A clone is returned only while regions are set. Regions are then cleared, so the next
        // call returns null and a caller looping until null gets exactly one chunk.
        if (OpDes.Regions != 0x0000) {
            NewOpDes = OpDes.Clone();
        }
        OpDes.Regions = 0x0000;
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetNextChunk(OpDescriptor)");
        return NewOpDes;
    }

    //method to allow for BigA
    protected MemoryWriteInfo GetNextChunk(MemoryWriteInfo WriteInfo) {
        MemoryWriteInfo MWI = null;
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetNextChunk(MemoryWriteInfo)");
        if (WriteInfo.DataBuf != null) {
            MWI = WriteInfo.Clone();
            // The returned chunk gets its own array of the clone's length, filled from the source.
            // Nulling the source buffer afterwards then does not empty the returned copy.
            MWI.DataBuf = new byte[MWI.DataBuf.length];
            System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, WriteInfo.DataBuf.length);
            // Clearing the source buffer makes the next call return null, which ends a chunk loop
            // after one pass.
            WriteInfo.DataBuf = null;
        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetNextChunk(MemoryWriteInfo)");
        return MWI;
    }

    protected boolean SendAll(OpDescriptor OpDes) throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        long BootConfigEndAddr = PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);

        // The tool is told to expect a full transfer before any memory is sent.
        Commands.SendAll2PC();
        try {
            if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG) != 0x0) {
                if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                    BootConfigEndAddr = PM3DataBase.GetDebugExecStartAddr() - 1;
                }
            }

            // Each step runs only if every earlier step succeeded. The order is program,
            // auxiliary, boot config, data, user ID, config (each alternate config before its
            // primary), then voltages, checksum and status.
            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_PGM)) {
                RetVal = SendPgmMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_AUX)) {
                RetVal = SendPgmMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_AUX),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_AUX));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                RetVal = SendBootMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) {
                RetVal = SendEEDataMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID)) {
                RetVal = SendUserIdMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT));
            }

            if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG)) {
                RetVal = SendCfgMem(
                        PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG));
            }

            if (RetVal) {
                RetVal = SendVoltages(PM3DataBase.GetVoltages());
            }

            if (RetVal) {
                RetVal = SendChecksum();
            }

            if (RetVal) {
                // A successful result requires the status reply after the checksum.
                RetVal = ReceiveStatus();
            }

        } catch (PM3Exceptions PM3Ex) {
            // The exception is rethrown, so the exit log line is skipped on that path.
            RetVal = false;
            throw PM3Ex;
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }

    protected boolean SendPgmEEDataBigAPass(OpDescriptor OpDes, int PassNum) throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];

        // If the connect or the pass-number command fails, nothing is sent and RetVal stays true.
        if (StandardPM3Connect()) {
            if (Commands.Pc2PassNum()) {
                // The cast keeps only the low 8 bits of PassNum. For example, 256 is sent as 0.
                buf[0] = (byte) PassNum;
                Commands.Send(buf, 1);
                try {
                    if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) {
                        if (Commands.Pc2PassData()) {
                            // each pass covers a 1 MB window of the data memory
                            long Start = 1024 * 1024 * PassNum;
                            // The last pass is cut at the selected data end. For example, with an
                            // end of 0x27FFFF, pass 1 sends 0x100000..0x1FFFFF and pass 2 sends
                            // 0x200000..0x27FFFF. A pass that starts past the end gives a negative
                            // difference, so the end passed is below Start.
                            if ((PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE) - Start) < 1024 * 1024) {
                                RetVal = SendEEDataMem(Start, PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE));
                            } else {
                                RetVal = SendEEDataMem(Start, Start + (1024 * 1024) - 1);
                            }
                        }

                        // Voltages, checksum and status are nested under the data-memory check, so
                        // a pass with no data memory sends none of them. They are still sent when
                        // Pc2PassData() returns false.
                        if (RetVal) {
                            RetVal = SendVoltages(PM3DataBase.GetVoltages());
                        }

                        if (RetVal) {
                            RetVal = SendChecksum();
                        }

                        if (RetVal) {
                            RetVal = ReceiveStatus();
                            if (!RetVal) {
                                // Error code 8 is set only when the tool's status reply fails in
                                // this pass.
                                PM3DataBase.SetErrCode(8);
                            }
                        }
                    }

                } catch (PM3Exceptions PM3Ex) {
                    RetVal = false;
                    throw PM3Ex;
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }
    // Controller Section End
}

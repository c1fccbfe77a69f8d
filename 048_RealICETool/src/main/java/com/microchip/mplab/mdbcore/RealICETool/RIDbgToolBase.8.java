package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CGRead;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface.MemTypes;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Debug-tool base that saves user-selected memory ranges before programming, checks CodeGuard
 * conflicts, finishes programming and blank-checks single-partition devices.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;   
    protected RIMessagesInterface BaseMessages;
	protected Converters Con;
    CodeGuardMediatorInterface CGMed = null;

    protected boolean ProductionProgrammer = false;
    /**
     * Emptied at the end of every PostProgram call, whether or not the target entered debug mode.
     */
    protected ArrayList<ControlPoint> CPsThatCantBRemovedWhenRunning = new ArrayList<ControlPoint>();
    protected PreserveMemRangeHandler PMRH = new PreserveMemRangeHandler();
    
	/**
	 * Reads each preserve region with a fresh descriptor, then reads the ID and boot config
	 * regions together in one last read.
	 */
	protected void PreserveMemoryRanges2() throws RIExceptions, MDBCommonToolException {
        OpDescriptor OpDes = null;
        while (PMRH.HasMoreRegions()) {
            // A fresh descriptor per pass, so region bits and addresses from the previous region
            // do not carry over.
            OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            MemoryRegion MR;
            //Do Program Memory First
            if ((MR = PMRH.GetNextRegion(ProgramMemory.class))!= null) {
                // The preserve region must lie wholly inside one panel; a region that crosses the
                // panel boundary matches neither test and sets no program bit.
                Pair<Long, Long> Range1 = new Pair(RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM), RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM));
                Pair<Long, Long> Range2 = null;
                if (RIDataBase.IsInDualPanelMode()) {
                    Range2 = new Pair(RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2), RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM2));
                }
                if (MR.getAddressStart() >= Range1.first && MR.getAddressEnd() <= Range1.second) {
                    int Region = OpDes.GetRegions();
                    Region |= 1;
                    OpDes.SetRegions(Region);
                    // The descriptor holds offsets from the start of the memory, not absolute
                    // addresses. A region from 0x1800 to 0x1FFF in memory that starts at 0x1000 is
                    // sent as 0x800 to 0xFFF.
                    OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int) (MR.getAddressStart()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM)));
                    OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) MR.getAddressEnd()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM));
                } else if (Range2 != null && MR.getAddressStart() >= Range2.first && MR.getAddressEnd() <= Range2.second) {
                    int Region = OpDes.GetRegions();
                    // Panel 2 uses its own region bit and its own Pgm2 member, with offsets taken
                    // from the start of panel 2.
                    Region |= 0x1000000;
                    OpDes.SetRegions(Region);
                    OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (MR.getAddressStart()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2)));
                    OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, (int) MR.getAddressEnd()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2));
                }
            }
                if ((MR = PMRH.GetNextRegion(EEData.class))!= null) {
                    int Region = OpDes.GetRegions();
                    Region |= 2;
                    OpDes.SetRegions(Region);
                    OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, (int) (MR.getAddressStart() -(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_EE)));
                    OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, (int) MR.getAddressEnd()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_EE));
                }
                // A failed read stops the whole method, so the ID and boot config regions after
                // the loop are not read either.
                if (!ReadDevice(OpDes, true, false)) {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("PRESERVE_FAILED_READING"), false);
                    return;
                } 
            
        }
        //Now do special regions
        OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
        boolean DoRead = false;
        if (RIDataBase.GetIsPreserveIDMem()) {
            DoRead = true;
            int Region = OpDes.GetRegions();
            Region |= 4;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Id, 0);
            // ID and boot config are read from offset 0 up to the selected read end, so they are
            // always read whole.
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, (int) RIDataBase.GetMemDataSelReadEndAddr(MemTypes.RI_USERID)-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_USERID));
        }
        if (RIDataBase.GetIsPreserveBootFlash()) {
            DoRead = true;
            int Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, (int) RIDataBase.GetMemDataSelReadEndAddr(MemTypes.RI_BTCFG)-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
        }
        // Reads only if at least one special region was selected, so an empty descriptor is never
        // sent.
        if (DoRead && !ReadDevice(OpDes, true, false)) {
            BaseMessages.OutputErrorMessage(BaseMessages.GetString("PRESERVE_FAILED_READING"), false);
        }             
	}          
    
    /**
     * Builds one descriptor for every enabled preserve option and reads them all in a single
     * device read.
     */
    protected void PreserveMemoryRanges() throws RIExceptions, MDBCommonToolException {
        OpDescriptor OpDes = null;
        boolean DoRead = false;
        OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
        if (RIDataBase.GetIsPreservePgmMem()){
            long PreserveEnd = RIDataBase.GetPreservePgmMemEnd();
            // The program range is placed by its end address only: first main program memory, then
            // auxiliary memory. If the end falls in neither, the program range is dropped.
            if (PreserveEnd <= RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM)) {   
                DoRead = true;
                int Region = OpDes.GetRegions();
                Region |= 1;
                OpDes.SetRegions(Region);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int) RIDataBase.GetPreservePgmMemStart()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) RIDataBase.GetPreservePgmMemEnd()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM));
            } else if (PreserveEnd>=RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX) && PreserveEnd <= RIDataBase.GetMemDataEndAddr(MemTypes.RI_AUX)) {
                DoRead = true;
                int Region = OpDes.GetRegions();
                Region |= 0x200;
                OpDes.SetRegions(Region);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Aux, (int) RIDataBase.GetPreservePgmMemStart()-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Aux, (int) PreserveEnd-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX));
            }
        }
        if (RIDataBase.GetIsPreserveEEPROMMem()){
            DoRead = true;
            int Region = OpDes.GetRegions();
            Region |= 2;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, (int) RIDataBase.GetMemDataSelReadEndAddr(MemTypes.RI_EE)-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_EE));
        }
        if (RIDataBase.GetIsPreserveIDMem()) {
            DoRead = true;
            int Region = OpDes.GetRegions();
            Region |= 4;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Id, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, (int) RIDataBase.GetMemDataSelReadEndAddr(MemTypes.RI_USERID)-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_USERID));
        }
        if (RIDataBase.GetIsPreserveBootFlash()) {
            DoRead = true;
            int Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, (int) RIDataBase.GetMemDataSelReadEndAddr(MemTypes.RI_BTCFG)-(int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
        }
        if (DoRead) {
            ReadDevice(OpDes, true, false);
        }
    }

    protected boolean PostProgram() throws RIExceptions{
        boolean Retval = false;
        try {
            // Waits 200 ms before the debug-mode check. If interrupted, the trace is printed and
            // the check still runs.
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        // A production programmer skips the debug-mode check and the freeze-peripheral write, and
        // always reports success.
        if (!ProductionProgrammer) {
            Retval = IsTargetInDebugMode(true);
            if (!Retval && RIDataBase.GetIsSlaveWithNoDebugBit()) {
                BaseMessages.KeyOutputErrorMessage("CHECK_SLAVE_DEBUG", true);
            } else if (Retval && DeviceFamily.WriteFreezePeripheralsAfterPgm()){
                // The freeze-peripheral setting is sent only when the target is confirmed in debug
                // mode.
                Retval = SendFreezePeriphalInfo();
            }
        } else {
            Retval = true;
        }
        CPsThatCantBRemovedWhenRunning.clear();
        return Retval;
    }
    
    protected boolean SendPgmExecB4Program() {
        return true;
    }

	
    /**
     * Returns true when a conflict is found, so callers abort on true. Without a CodeGuard
     * mediator it returns false and leaves the descriptor unchanged.
     */
    protected boolean CheckForSSPConflicts(OpDescriptor OpDes) throws RIExceptions {
        boolean RetVal = false;
        long Start = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
        long End = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);
        try {
            if (CGMed != null && CGMed.HasCodeGuard()) {
                //first read the codeguard regions and stash it away for others to use
                List<CGRead> Reads = CGMed.GetCGReads(CodeGuardMediatorInterface.CGRegion.Program);
                // The CodeGuard config words are read from the target into each read's buffer and
                // handed back to the mediator before the safety check uses them.
                for(CGRead R : Reads) {
                    ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_CFG, R.GetAddress(), R.Buffer.length, R.Buffer, false);
                }
                CGMed.SetCGReads(Reads, CodeGuardMediatorInterface.CGRegion.Program);
                CodeGuardResult CGR = CGMed.IsProgramMemoryOperationSafe(Start, End);
                RetVal = !CGR.Pass;
                if (RetVal) {
                    BaseMessages.OutputErrorMessage(CGR.Error, true);
                } else {
                    // The selections stack: 0 sets option bits 4, 5 and 6, 1 sets 5 and 6, 2 sets
                    // only 6, and any higher value sets none.
                    int UserSel = CGMed.GetUserSelection();
                    if (UserSel == 0) {
                        OpDes.SetOptionBit(4);
                    }
                    if (UserSel<=1) {
                        OpDes.SetOptionBit(5);
                    }
                    if (UserSel<=2) {
                        OpDes.SetOptionBit(6);
                    }
                }
            }
            return RetVal;
        } catch (Exception Ex) {
            throw new RIExceptions(BaseMessages.GetString("FAILED_DURING_SSP_CHECK"),RIExceptions.Type.MAJOR);
        }
    }
    
	public boolean SetupProgrammerToGo(OpDescriptor OD) throws RIExceptions {
        return true;
    }
    
    protected boolean EnterProgramToGo() throws RIExceptions {
        boolean RetVal = true;
        return RetVal;
    }
    
	protected boolean BlankCheckSinglePartition() throws MDBCommonToolException {
        boolean RetVal = false;
        OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
        boolean BracketsSent = false;
        RIData.SinglePartitionData SPD = ((RIData) RIDataBase).SPD;
        byte[] Data = new byte[4];
        RIExceptions BlankException = null;
        RIDevDataBaseInfo DDS = RIDataBase.GetDDS();
        // Descriptors 0 and 3 are changed to the single-partition layout for this check only. They
        // are saved here and restored in finally.
        int SavePgmStart = DDS.GetMemDescAddr(0);
        int SavePgmSize = DDS.GetMemDescSize(0);
        int SaveCfgStart = DDS.GetMemDescAddr(3);
        int SaveCfgSize = DDS.GetMemDescSize(3);
        try {
            DDS.SetMemDescAddr(0, (int)SPD.PgmStart);
            DDS.SetMemDescSize(0, (int)SPD.PgmSize);
            DDS.SetMemDescAddr(3, (int)SPD.CfgStart);
            DDS.SetMemDescSize(3, (int)SPD.CfgSize);
            SendDatabaseInfo(DDS);
            if (RetVal = BeginOperationAndClearPCOverride()) {
                OutputMessage("BLANK_CHECKING", true);
                if (SendPgmExecB4Program()) {
                    DownloadProgramExec();
                }
                //Check the first FBOOT word to ensure it is still erased
                RetVal = ReadMemoryDirectlyFromTarget(MemTypes.RI_FBOOT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT), RIDataBase.GetMemDataBytesPerWord(MemTypes.RI_FBOOT), Data, false);
                if (RetVal) {
                    // Only the low byte is compared with 0xFF; the error message reports 0xFFFF as
                    // the expected value.
                    if (Data[0] != (byte)0xFF) {
                        int Addr = (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);
                        int Val = Con.IntFlipEndian(Con.BufToInt(Data));
                        String Err =  String.format(BaseMessages.GetString("BLANK_CHECK_FAIL_CFG"), Addr, 0xFFFF, Val);
                        BaseMessages.OutputMessage(Err, false);
                        RetVal = false;
                    } else {
                        // Records that the brackets were opened, so finally closes them only when
                        // they were.
                        if (RetVal = SendBrackets(true)) {
                            BracketsSent = true;
                            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, 0);
                            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) SPD.PgmEnd);
                            OpDes.SetRegionBit(1);
                            // The descriptor is accepted only when the command returns exactly 1.
                            if (Commands.SetOpDescriptor(OpDes) != 1) {
                                RetVal = false;
                           } else {
                               RetVal = SendBlankCheckCommand();
                           }
                           if (RetVal) {
                               RetVal = BlankCheckSinglePartitionConfigsOnPC();
                           }                            
                        }
                    }      
                }             
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);
            // The exception is kept and rethrown in finally only if it carries an MDB exception.
            // Otherwise it ends in the failure message.
            BlankException = RIEx;            
        } finally {
            // The layout is restored even if the try block throws. A failure to restore is only
            // printed, so closing the brackets and EndOperation still run.
            try {
                DDS.SetMemDescAddr(0, SavePgmStart);
                DDS.SetMemDescSize(0, SavePgmSize);
                DDS.SetMemDescAddr(3, SaveCfgStart);
                DDS.SetMemDescSize(3, SaveCfgSize);
                SendDatabaseInfo(null);
            } catch (RIExceptions ex) {
                Exceptions.printStackTrace(ex);
            }
            if (BracketsSent){
                try {                    
                    SendBrackets(false);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                    RetVal = false;
                } catch (Exception Ex) {
                    RetVal = false;
                }
            }            
            // Always called, whether or not the check succeeded or threw.
            EndOperation();
            if (BlankException != null && BlankException.HasMDBException()) {
                throw BlankException.GetMDBException();
            } else if (!RetVal) {
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_2_BLANK_CHECK"), false);
                DecipherStatus(RIStatusInfoInterface.Type.BlankCheckOp);
            } else {
                OutputMessage("BLANK_CHECK_COMPLETE");
            }
        }
        return RetVal;
    }	


    
}

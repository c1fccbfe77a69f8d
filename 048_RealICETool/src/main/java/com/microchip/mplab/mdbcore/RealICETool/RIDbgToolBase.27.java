package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeData;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeMediatorInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shared base for the debug tool. It sends power module, DMA and freeze peripheral setup, queues
 * app-in data for the run loop, decodes tool status, and builds a descriptor that covers the whole
 * device.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    private RIResourceAssemblerInterface ResAssembler;
    protected RIDataInterface RIDataBase = null;
    private boolean VerboseOutputMessages;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    RIEvent AppInQueueBusy = new RIEvent(false);
    FreezeMediatorInterface FrzMed = null;
    boolean TargetAttached = false;
    protected RIStatusAnalyzer StatusAnalyzer = null;
    /**
     * Payloads are added to this queue only while AppInQueueBusy is held.
     */
    protected ConcurrentLinkedQueue<byte[]> AppInQueue = new ConcurrentLinkedQueue<byte[]>();
    protected Thread RunThread = null;

    protected boolean SendPowerModuleOptions() throws RIExceptions {
        this.BaseMessages.GetRILogger().fine(this.EnterFunc + "SendPowerModuleOptions()");
        boolean RetVal = true;
        RIVer MinVer = this.RIDataBase.GetMinPModFWVersion();
        String FWNotSupported = String.format(this.BaseMessages.GetString("FW_DOESNT_SUPPORT_POWER_MODULE"), MinVer.Major, MinVer.Minor, MinVer.Rev);
        if ((this.RIDataBase.GetIsPowerMonSupported() == false) || (this.RIDataBase.GetPowerModuleEnabled() == false)) {
            //if PModule isn't enabled, done;
        } else {
            // If the firmware is older than the minimum, a message is shown but RetVal stays true,
            // so the power module being unsupported does not fail the caller.
            if (MinVer.IsNewer(this.RIDataBase.GetCurrentFirmwareVersions().JamVer)) { //if the Power module isn't supported with this firmware, display a message
                this.BaseMessages.OutputErrorMessage(FWNotSupported, true);
            } else {
                PMonDescriptor PMD = this.GetPowerModuleOptions();
                // A null descriptor means there are no options to send, and it counts as a
                // failure.
                if (PMD == null) {
                    RetVal = false;
                } else {
                    if (this.Commands.SetPowerModDescriptor(PMD) < 1) {
                        RetVal = false;
                    }
                }
            }
        }
        this.BaseMessages.GetRILogger().fine(this.ExitFunc + "SendPowerModuleOptions()");
        return RetVal;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void AddDMARead() {

    }//AddDMARead

    protected boolean SendDMAOptions() throws RIExceptions {
        this.BaseMessages.GetRILogger().fine(this.EnterFunc + "SendDMAOptions()");
        boolean RetVal = true;

        DMAReadSetup[] DMAArray = this.ResAssembler.GetDMAReads();
        // The whole array is sent with its own length as the count. A count below 1 from the tool
        // is a failure.
        if (this.Commands.SetDMAReadDescriptor(DMAArray, DMAArray.length) < 1) {
            RetVal = false;
        }
        this.BaseMessages.GetRILogger().fine(this.ExitFunc + "SendDMAOptions()");
        return RetVal;
    }

    protected boolean SendFreezePeriphalInfo() throws RIExceptions {
        this.BaseMessages.GetRILogger().fine(this.EnterFunc + "SendFreezePeriphalInfo");
        boolean RetVal = true;
        int NumRamPeriphs = 0;
        int NumEmulPeriphs = 0;
        ArrayList<FreezeData> FDs = null;
        byte RamBuf[] = null;
        byte EmulBuf[] = null;
        int RamIndex = 0;
        int EmulIndex = 0;
        try {
            if (this.FrzMed != null) {
                if ((FDs = this.FrzMed.GetFreezeList()) != null) {
                    NumRamPeriphs = this.FrzMed.GetNumPeripherals(FileRegisters.class) + this.FrzMed.GetNumPeripherals(PeripheralMemory.class);
                    NumEmulPeriphs = this.FrzMed.GetNumPeripherals(EmulationMemory.class);
                    // Each side is limited to 85 entries, which caps each buffer at 85 * 12 = 1020
                    // bytes. Going over is thrown here so it reaches the same handler as an
                    // arraycopy overrun.
                    if ((NumRamPeriphs > 85) || (NumEmulPeriphs > 85)) {
                        throw new IndexOutOfBoundsException(); // too many freeze peripherals
                    }
                    // each entry holds address, mask and freeze value, 4 bytes each
                    if (NumRamPeriphs > 0) {
                        RamBuf = new byte[12 * NumRamPeriphs];
                    }
                    if (NumEmulPeriphs > 0) {
                        EmulBuf = new byte[12 * NumEmulPeriphs];
                    }
                    for (FreezeData F : FDs) {
                        // Entries are split by memory class. File registers and peripheral memory
                        // share the RAM buffer, and emulation memory has its own. Entries of any
                        // other class are skipped.
                        if ((NumRamPeriphs > 0) && ((F.MemType == FileRegisters.class) || (F.MemType == PeripheralMemory.class))) {
                            // Address, mask and value are cut to int and byte-swapped before
                            // packing, so each field goes out in the byte order the tool expects.
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.Address)), 0, RamBuf, RamIndex, 4);
                            RamIndex += 4;
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.Mask)), 0, RamBuf, RamIndex, 4);
                            RamIndex += 4;
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.GetFreezeValue())), 0, RamBuf, RamIndex, 4);
                            RamIndex += 4;
                        }
                        if ((NumEmulPeriphs > 0) && (F.MemType == EmulationMemory.class)) {
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.Address)), 0, EmulBuf, EmulIndex, 4);
                            EmulIndex += 4;
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.Mask)), 0, EmulBuf, EmulIndex, 4);
                            EmulIndex += 4;
                            System.arraycopy(this.Con.IntToBuf(this.Con.IntFlipEndian((int) F.GetFreezeValue())), 0, EmulBuf, EmulIndex, 4);
                            EmulIndex += 4;
                        }
                    }
                    if ((NumRamPeriphs > 0) && (this.Commands.WriteFreezePeripherals(NumRamPeriphs, (byte) 16, RamBuf) != 1)) {
                        RetVal = false;
                    }
                    // The emulation set is only sent if the RAM set was sent without error, or if
                    // there was no RAM set.
                    if (RetVal && (NumEmulPeriphs > 0) && (this.Commands.WriteFreezePeripherals(NumEmulPeriphs, (byte) 17, EmulBuf) != 1)) {
                        RetVal = false;
                    }
                }
            }
        } catch (IndexOutOfBoundsException IEx) {
            this.BaseMessages.OutputErrorMessage(this.BaseMessages.GetString("TOO_MANY_PERIPHERALS"), true);
            RetVal = false;
        } catch (RIExceptions RIEx) {
            throw RIEx;
        } catch (Exception Ex) {
            RetVal = false;
        }

        this.BaseMessages.GetRILogger().fine(this.ExitFunc + "SendFreezePeriphalInfo()");
        return RetVal;
    }

    public boolean AddAppInRequest(byte[] Data, int Count) {
        int DataSize = Count;
        RIRunCommand Command = new RIRunCommand(0, false, true, false, (short) 102);

        // pad the copy up to the register width
        int RegSize = this.RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_FILE);
        // Pad the copy up to a whole register word, e.g. Count 5 with RegSize 2 gives remainder 1
        // and DataSize 6. The padding bytes stay zero from array creation.
        int RemainingBytes = Count % RegSize;
        DataSize += RegSize - RemainingBytes;
        byte CopyData[] = new byte[DataSize];
        // The queue holds its own array, so the caller's Data buffer can be reused once this
        // returns.
        System.arraycopy(Data, 0, CopyData, 0, Count);

        boolean RetVal = false;

        // The copy is queued only if the busy event is obtained within the timeout. Otherwise
        // nothing is queued, the run command is left alone and false is returned.
        if (this.AppInQueueBusy.ObtainEvent(5000L)) {
            try {
                this.AppInQueue.add(CopyData);
                // Command 102 is queued once no matter how many payloads are waiting. The run loop
                // takes every queued payload through that single command.
                if (RunCommands.ContainsCommand((short) 102) == false) {
                    this.UpdateRunCommandQueue(Command);
                }
                RetVal = true;
            } finally {
                this.AppInQueueBusy.ReleaseEvent();
            }
        }
        // The interrupt is sent only after the event is released, so the woken run thread can take
        // the queue without waiting on this method.
        if (RetVal) {
            this.RunThread.interrupt();
        }
        return (RetVal);
    }//AddAppInRequest

    protected void OutputMessage(RIExceptions RIEx) {
        // In verbose mode the minor exceptions are output before the major one.
        if (this.VerboseOutputMessages != false) {
            this.BaseMessages.OutputErrorMessages(RIEx.GetMinorExceptions());
        }
        this.BaseMessages.OutputErrorMessage(RIEx.GetMajorException(), false);
    }

    protected void OutputMessage(String StringKey) {
        this.BaseMessages.OutputStandardMessage(this.BaseMessages.GetString(StringKey), false);
    }

    protected void OutputMessage(String StringKey, boolean NewLine) {
        this.BaseMessages.OutputStandardMessage(this.BaseMessages.GetString(StringKey), true);
    }

    /*Common Status Decoder*/
    protected boolean DecipherStatus(RIStatusData Status, RIStatusInfoInterface.Type Type) {
        if (Status != null) {
            // TargetAttached is only refreshed from a status that was read. When the read fails it
            // keeps its previous value.
            this.TargetAttached = Status.IsBitSet(129);
        }
        return this.DisplayStatusMessage(Status, Type);
    }

    protected boolean DecipherStatus(RIStatusInfoInterface.Type Type) {
        RIStatusData Status = null;
        try {
            Status = this.Commands.GetStatus();
        } catch (RIExceptions RIEx) {
            this.OutputMessage(RIEx);
        }
        // A failed read gives a null status, and DisplayStatusMessage returns true for that. So a
        // status read error does not by itself stop the operation.
        return this.DecipherStatus(Status, Type);
    }

    /**
     * Status is an out parameter and needs at least one element. Slot 0 receives the status read,
     * or null if the read failed.
     */
    protected boolean DecipherStatus(RIStatusInfoInterface.Type Type, RIStatusData Status[]) {
        try {
            Status[0] = this.Commands.GetStatus();
        } catch (RIExceptions RIEx) {
            this.OutputMessage(RIEx);
            Status[0] = null;
        }
        return this.DecipherStatus(Status[0], Type);
    }

    protected boolean DisplayStatusMessage(RIStatusData Status, RIStatusInfoInterface.Type Type) {
        boolean RetVal = true;
        StatusBitInfo Info = null;
        if (Status != null) {
            //report the first error status bit, if any
            Info = this.StatusAnalyzer.ReportFirstError(Status, Type);
            if (Info != null) {
                if (Info.Message != null) {
                    this.BaseMessages.OutputErrorMessage(Info.Message, false);
                }
                if (!Info.ContinueOperation) {
                    RetVal = false;
                }
            }
        }
        return RetVal;
    }
    //END common status decoder

    /**
     * Selects all regions for an operation
     *
     * @return OpDescriptor for the target device
     */
    protected OpDescriptor SelectEntireDeviceForOperation() {
        this.BaseMessages.GetRILogger().finer(this.EnterFunc + "SelectEntireDeviceForOperation()");
        RIDataInterface RD = this.RIDataBase; //Just to make this easier to look at
        OpDescriptor OpDes = new OpDescriptor(this.RIDataBase.GetCurrentFirmwareVersions().JamVer);

        // Each end address is stored as the region length relative to its start. For example,
        // start 0x1000 and end 0x1FFF give 0xFFF. The value is cut to int.
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_FBOOT) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FBOOT)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg2, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG2)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_EE) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_USERID) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BTCFG) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Aux, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAlias, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1Cfg, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2Cfg, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP)));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, (int) (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_TEST) - RD.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST)));

        // A region is selected only when its absolute end address is nonzero. An end address of 0
        // marks a region the device does not have.
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_FBOOT) != 0) {
            OpDes.SetRegionBit(262144);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG) != 0) {
            OpDes.SetRegionBit(8);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG2) != 0) {
            OpDes.SetRegionBit(8388608);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_EE) != 0) {
            OpDes.SetRegionBit(2);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_USERID) != 0) {
            // OTP user IDs are selected only when they are chosen for programming. Writable user
            // IDs are always selected when present.
            if (RIDataBase.GetUserIDisOTP()) {//OTP user IDs are only selected when chosen for programming
                if (RD.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_USERID)) { //check if we're doing Program
                    OpDes.SetRegionBit(4);
                }
            } else {
                OpDes.SetRegionBit(4);
            }
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM) != 0) {
            OpDes.SetRegionBit(1);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2) != 0) {
            OpDes.SetRegionBit(16777216);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BTCFG) != 0) {
            OpDes.SetRegionBit(256);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) != 0) {
            OpDes.SetRegionBit(512);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) != 0) {
            OpDes.SetRegionBit(1024);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1) != 0) {
            OpDes.SetRegionBit(2048);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2) != 0) {
            OpDes.SetRegionBit(4096);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT) != 0) {
            OpDes.SetRegionBit(8192);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG) != 0) {
            OpDes.SetRegionBit(16384);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT) != 0) {
            OpDes.SetRegionBit(32768);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG) != 0) {
            OpDes.SetRegionBit(65536);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT) != 0) {
            OpDes.SetRegionBit(131072);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) != 0) {
            OpDes.SetRegionBit(524288);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) != 0) {
            OpDes.SetRegionBit(4194304);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) != 0) {
            OpDes.SetRegionBit(1048576);
        }
        if (RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) != 0) {
            OpDes.SetRegionBit(2097152);
        }
        // The test region also needs the device to have DIA and DCI, not just a nonzero end
        // address.
        if ((RD.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_TEST) != 0) && (this.RIDataBase.GetHasDIAandDCI())) {
            OpDes.SetRegionBit(16);
        }
        this.BaseMessages.GetRILogger().finer(this.ExitFunc + "SelectEntireDeviceForOperation()");
        return OpDes;
    }
    //EOT SelectEntireDeviceForOperation
}

package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Subject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base for debug-tool operations: reads and writes target memory in debug mode, queues runtime DMA
 * reads and writes for the run loop, and sets the PC.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    protected RIDbgToolCommandInterface Commands;

    public enum PIC32InstructionMode{
        ThirtyTwo,
        Sixteen,
        MicroMIPS,
        NotApplicable
    };

    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    RIEvent Halting = new RIEvent(false);
    RIEvent DoingOneTimeDMARead = new RIEvent(false);
    TargetMemoryTransferMgr Remapper = null;

    protected int MaxChunkSize = 614400;

    /**
     * Synchronized methods fill these queues. ConcurrentLinkedQueue lets them be read without
     * taking this object's lock.
     */
    protected ConcurrentLinkedQueue<RIDataRequest> DMAWriteQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue = new ConcurrentLinkedQueue<>();

    /**
     * Non-null only while DebugReadICSPMemory is reading.
     */
    byte[] DebugReadBuf = null;
    RICallback OneTimeDMAReadCompletionHandler = null;
    RICallback DMAWriteCallback = null;



    /**
     * Long.MAX_VALUE means no PC override is in effect.
     */
    protected long OverridPC = Long.MAX_VALUE;

    protected Thread RunThread = null;

    protected boolean DebugWriteToTarget(Class MemoryType, long StartAddr, long NumBytes, byte[] Data) throws MDBCommonToolException{
        BaseMessages.GetRILogger().finer(EnterFunc + "DebugWriteToTarget(Class, long, long, byte[])");

        MemoryTransfer[] Transfers;
        boolean RetVal = false;
        boolean OperationBegun = false;
        ClearOutShadowedRestoreStates();
        try{
            if((OperationBegun = BeginOperation()) && IsTargetInDebugMode(false)){
                // A remapping from Remapper takes priority over the per-type paths below.
                if(Remapper != null && (Transfers = Remapper.GetTransfers(MemoryType, StartAddr, NumBytes, Data)) != null){
                    RetVal = WriteRemapData(MemoryType, Transfers);
                }
                else if(MemoryType == FileRegisters.class){
                    // The non-shadowed register state must be selected before file registers are
                    // written.
                    RetVal = SelectShadowedState(false);
                    if(RetVal){
                        RetVal = WriteFileMem(StartAddr, NumBytes, Data);
                    }
                }
                else if(MemoryType == PeripheralMemory.class){
                    RetVal = WritePeripheralMem(StartAddr, NumBytes, Data);
                }
                else if(MemoryType == NMMR.class){
                    //Flip byte order when the device family requires it
                    byte[] NewData = new byte[Data.length];
                    // The copy is flipped, not Data, because RestoreShadowedState below still
                    // needs the caller's bytes in their original order.
                    System.arraycopy(Data, 0, NewData, 0, Data.length);
                    if (DeviceFamily.FlipNMMREndianForWrites()) {
                        int BPW = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_NMMR);
                        // Steps one word at a time. Only 4-byte words go through IntFlipEndian;
                        // other word sizes are written as given.
                        for (int i = 0; i < NumBytes; i += (int) BPW) {
                            switch (BPW) {
                                case 4:
                                    int Val = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(NewData, i, i + (int) BPW)));
                                    System.arraycopy(Con.IntToBuf(Val), 0, NewData, i, (int) BPW);
                                    break;
                            }
                        }
                    }
                    RetVal = WriteNMMRMem(StartAddr, NumBytes, NewData);
                }
                //restore shadowed state to device
                if(RetVal){
                    // Shadowed state is restored only after a successful write; on failure the
                    // method returns false without restoring it.
                    RetVal = RestoreShadowedState(StartAddr, Data, NumBytes, MemoryType);
                }
            }
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("CANT_READ_REGISTERS", false);
            if(RIEx.HasMDBException()){
                throw RIEx.GetMDBException();
            }
            RetVal = false;
        }
        finally{
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "DebugWriteToTarget(Class, long, long, byte[])");
        return RetVal;
    }

    public synchronized void AddDMAWrite(Class MemoryType, long StartAddr, long NumBytes, byte[] Data){
        RIDataRequest DMA = new RIDataRequest(MemoryType, StartAddr, NumBytes, Data);
        DMAWriteQueue.add(DMA);
        // Command 100 is added only if it is not already pending, so many queued writes share one
        // run command.
        if(!RunCommands.ContainsCommand((short) 100)){
            RunCommands.AddCommand(new RIRunCommand(1, true, false, false,  (short) 100));
        }
    }

    /**
     * Returns -1 if Halting cannot be taken at once and 0 if earlier writes are still queued; in
     * both cases the callback is left unchanged. Returns 1 once every request, split by any
     * remapping, has been queued.
     */
    public synchronized int AddDMAWrites(Collection<RIDataRequest> Requests, RICallback callback){
        int RetVal = -1;
            if(Halting.ObtainEvent(0)){
                RetVal = 0;
                short Command = DeviceFamily.GetRunTimeMemWriteCommand();
                if(DMAWriteQueue.isEmpty()){
                    DMAWriteCallback = callback;
                    for(RIDataRequest Req : Requests){
                        for(RIDataRequest RD : GetDMAWriteRemaps(Req)){
                            DMAWriteQueue.add(RD);
                        }
                    }
                    // The write command is added only once, however many requests are queued.
                    if(!RunCommands.ContainsCommand(Command)){
                        RunCommands.AddCommand(new RIRunCommand(1, true, false, false,  Command));
                    }
                    RetVal = 1;
                }
                Halting.ReleaseEvent();
            }
        return RetVal;
    }

    /**
     * Returns 1 once reads are queued, 0 if a one-time read is already running or queued or
     * queuing failed, and -1 if Halting cannot be taken at once. A non-positive MaxDMAReadSize
     * queues nothing yet still returns 1 and interrupts RunThread.
     */
    public synchronized int SetupOneTimeDMAReads(Collection<RIDataRequest> Requests, RICallback Callback){
        //already doing one time read
        if(DoingOneTimeDMARead.IsSet()){
            return 0;
        }
        int RetVal = 0;
        int NumReads = 1;
        int MaxReadSize = DeviceFamily.MaxDMAReadSize();
        boolean Release = false;
        if(!Halting.ObtainEvent(0)){
            RetVal = -1;
        }
        else{
            Release = true;
        }
        boolean Sent = false;
        if(RetVal == 0 && OneTimeDMAReadQueue.isEmpty()){
            Sent = true;
            OneTimeDMAReadCompletionHandler = Callback;
            RetVal = 1;
            if(MaxReadSize > 0){
                //determine how many reads may be needed
                for(RIDataRequest Req : Requests){
                    int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_FILE);
                    long Address = Req.StartAddr;
                    int BytesLeft = (int) Req.NumBytes;
                    int BytesToSend = BytesLeft;
                    int Index = 0;
                    byte[] RetrieveBuf = Req.Buf;
                    try{
                        // Each request is split into reads of at most MaxReadSize bytes. For
                        // example, 1000 bytes with a limit of 256 gives reads of 256, 256, 256 and
                        // 232.
                        while(BytesLeft > 0){
                            if(BytesLeft > MaxReadSize){
                                BytesToSend = MaxReadSize;
                            }
                            else{
                                BytesToSend = BytesLeft;
                            }
                            RIOneTimeDMARead Read = new RIOneTimeDMARead((short) 103, (short) BytesToSend, (int) Address);
                            //device specific changes
                            DeviceFamily.AdjustOneTimeDMARead(Read);
                            Collection<RIOneTimeDMARead> Reads = GetDMAReadRemaps(Read);
                            for(RIOneTimeDMARead R : Reads){
                                OneTimeDMAReadQueue.add(new RIOneTimeDMAReadPlusBuf(R, Index, RetrieveBuf));
                                // One run command 103 is queued for each read, so the run loop
                                // handles each buffer entry separately.
                                RunCommands.AddCommand(new RIRunCommand(1, true, true, false, (short) 103));
                                // Index is a byte offset into the caller's buffer, but Address
                                // counts in target addresses. With 2 bytes per address, a 256-byte
                                // read moves Address forward by 128.
                                Index += R.Len;
                                Address += R.Len / BytesPerAddr;
                                BytesLeft -= R.Len;
                                DoingOneTimeDMARead.SetEvent();
                            }
                        }
                    }catch(Exception Ex){
                        // This clears the whole queue, including reads queued from earlier
                        // requests in this call.
                        OneTimeDMAReadQueue.clear();
                        DoingOneTimeDMARead.ResetEvent();
                        RetVal = 0;
                        Sent = false;
                    }
                }
            }
        }
        // Halting is released before RunThread is interrupted, so the woken run loop can take it.
        if(Release){
            Halting.ReleaseEvent();
        }
        if(RunThread != null && Sent){
            RunThread.interrupt();
        }
        return RetVal;
    }

    public boolean CanDoDebugRead(){
        if(BaseMessages != null){
            BaseMessages.GetRILogger().finer(EnterFunc + "CanDoDebugRead()");
        }
        boolean RetVal = DeviceFamily.SupportsRunTimeRead();
        // Runtime reads are also allowed when the required firmware version is not newer than the
        // current JamVer.
        if(!RetVal && RIDataBase.GetIsRuntimeReadSupported()){
            RIVer FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
            RIVer ReadVer = RIDataBase.GetRuntimeReadFWVersion();
            if(ReadVer != null && !ReadVer.IsNewer(FWVer)){
                RetVal = true;
            }
        }
        if(BaseMessages != null){
            BaseMessages.GetRILogger().finer(ExitFunc + "CanDoDebugRead()");
        }
        return RetVal;
    }

    public void SetTargetPC(long Address) throws MDBCommonToolException{
        boolean Succeeded = true;
        try{
            if(DeviceFamily.SupportsSetPC(RIDataBase.GetSubFamily())){
                // In microMIPS mode bit 0 of the address is set, which marks the target ISA on
                // MIPS cores.
                if(GetPIC32InstMode(Address).equals(PIC32InstructionMode.MicroMIPS) || GetPIC32InstMode(Address).equals(PIC32InstructionMode.MicroMIPS)){
                    Address |= 1;
                }
                MemoryWriteInfo MWI;
                // A non-null MemoryWriteInfo means this family sets the PC by a memory write. Only
                // NMMR writes are performed; other types leave Succeeded true.
                if((MWI = DeviceFamily.HasSpecialSetPC(Address)) == null){
                    if(Commands.SetPC(Address) < 0){
                        Succeeded = false;
                    }
                    else{
                        // A successful SetPC cancels any PC override. The special path leaves
                        // OverridPC as it is.
                        OverridPC = Long.MAX_VALUE;
                    }
                }
                else{
                    if(MWI.Type == RIDataInterface.MemTypes.RI_NMMR){
                        Succeeded = WriteNMMRMemDirect(MWI.StartAddress, MWI.DataBuf.length, MWI.DataBuf);
                    }
                }

            }
            else{
                BaseMessages.KeyOutputErrorMessage("OPERATION_NOT_SUPPORTED", false);
            }
        }
        catch(RIExceptions RIex){
            Succeeded = false;
            if(RIex.HasMDBException()){
                throw RIex.GetMDBException();
            }
        }
        finally{
            // The failure message is shown even when an MDB exception is being rethrown.
            if(!Succeeded){
                BaseMessages.KeyOutputErrorMessage("SET_PC_FAILED", false);
            }
        }
    }

    /**
     * Memory types other than program, EE data, configuration and user ID are not read, and the
     * method returns false.
     */
    protected boolean DebugReadICSPMemory(Class MemType, long StartAddr, long NumBytes, byte[] Data) throws MDBCommonToolException{
        RIDataBase.SetReadInDebugMode(true);
        boolean RetVal = false;
        int Region2Read = 0;
        int Region = 0;
        OpDescriptor.OpDescMemories Mem = null;
        int BytesPerAddr = 0;
        int EndAddr = 0;
        int StartAddress = (int) StartAddr;
        int Boundary = RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_PGM);
        RIDataInterface.MemTypes Type = null;
        OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
        if(MemType == ProgramMemory.class){
            Region2Read = 1;
            Mem = OpDescriptor.OpDescMemories.Pgm;
            BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM);
            Type = RIDataInterface.MemTypes.RI_PGM;
            Boundary = RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_PGM);
        }
        else if(MemType == EEData.class){
            Region2Read = 2;
            Mem = OpDescriptor.OpDescMemories.Data;
            BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_EE);
            Type = RIDataInterface.MemTypes.RI_EE;
            Boundary = RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_EE);
        }
        else if(MemType == ConfigurationBits.class){
            Region2Read = 8;
            Mem = OpDescriptor.OpDescMemories.Cfg;
            BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);
            Type = RIDataInterface.MemTypes.RI_CFG;
            Boundary = RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_CFG);
        }
        else if(MemType == UserID.class){
            Region2Read = 4;
            Mem = OpDescriptor.OpDescMemories.Id;
            BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_USERID);
            Type = RIDataInterface.MemTypes.RI_USERID;
            Boundary = RIDataBase.GetMemDataPgmBoundary(RIDataInterface.MemTypes.RI_USERID);
        }
        if(Region2Read != 0){
            Region = OpDes.GetRegions();
            // Region bits 1, 2, 4 and 8 are ORed into the regions already set on OpDes.
            Region |= Region2Read;
            OpDes.SetRegions(Region);
            EndAddr = StartAddress + (int) (NumBytes / BytesPerAddr);
            //make sure start and end are on pgm memory boundaries
            while(StartAddress % Boundary != 0){
                StartAddress--;
            }
            // An end equal to the memory's last address is left unchanged.
            if(EndAddr != RIDataBase.GetMemDataEndAddr(Type)){
                while(EndAddr % Boundary != Boundary -1){
                    EndAddr++;
                }
            }
            OpDes.SetMemberStartAddr(Mem, StartAddress);
            OpDes.SetMemberEndAddr(Mem, EndAddr);
            // ReadDevice fills DebugReadBuf while it is non-null. It is cleared afterwards, and
            // only the first NumBytes are copied out, and only on success.
            DebugReadBuf = new byte[(int)NumBytes];
            RetVal = ReadDevice(OpDes, false, false);
            if (RetVal) {
                System.arraycopy(DebugReadBuf, 0, Data, 0, (int) NumBytes);
            }
            DebugReadBuf = null;
        }
        return RetVal;
    }

    /**
     * Each remapped transfer becomes its own read at its target start address. Without a
     * remapping, the original read is returned unchanged.
     */
    protected Collection<RIOneTimeDMARead> GetDMAReadRemaps(RIOneTimeDMARead Read){
        Collection<RIOneTimeDMARead> Reads = new ArrayList<RIOneTimeDMARead>();
        MemoryTransfer[] Transfers;
        if((Transfers = Remapper.GetTransfers(FileRegisters.class, Read.Address, Read.Len, null)) != null){
            for(MemoryTransfer T : Transfers){
                Reads.add(new RIOneTimeDMARead((short) 103, (short) T.GetNumTransferBytes(), (short)T.getToStartAddrs()[0]));
            }
        }
        else{
            Reads.add(Read);
        }
        return Reads;
    }

    /**
     * Each remapped transfer becomes a file-register write carrying that transfer's data. Without
     * a remapping, the request is returned as is.
     */
    protected Collection<RIDataRequest> GetDMAWriteRemaps(RIDataRequest Request){
        Collection<RIDataRequest> Writes = new ArrayList<RIDataRequest>();
        MemoryTransfer[] Transfers;
        if((Transfers = Remapper.GetTransfers(FileRegisters.class, Request.StartAddr, Request.NumBytes, Request.Buf)) != null){
            for(MemoryTransfer T : Transfers){
                Writes.add(new RIDataRequest(FileRegisters.class, T.getToStartAddrs()[0], T.GetNumTransferBytes(), T.GetData()));
            }
        }
        else{
            Writes.add(Request);
        }
        return Writes;
    }

    protected boolean DebugReadFromTarget(Class MemoryType, long StartAddr, long NumBytes, byte[] Data) throws MDBCommonToolException{
        BaseMessages.GetRILogger().finer(EnterFunc + "DebugReadFromTarget(Class, long, long, byte[])");
        MemoryTransfer[] Transfers;
        boolean RetVal = false;
        Memory Mem = null;
        boolean OperationBegun = false;
        int OldChunkSize = MaxChunkSize;
        // Integer.MAX_VALUE means no override. The chunk size is changed only for this read and is
        // set back in the finally block.
        if(DeviceFamily.GetReadChunkSizeOverride() != Integer.MAX_VALUE){
            MaxChunkSize = DeviceFamily.GetReadChunkSizeOverride();
        }
        try{
            if(OperationBegun = BeginOperation()){
                if(MemoryType == ConfigurationBits.class){
                    // Only reads starting at the FBOOT start address are served, and only after
                    // DownloadProgramExec succeeds.
                    if(StartAddr == RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FBOOT)){
                        if(DownloadProgramExec()){
                            RetVal = ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_FBOOT, StartAddr, (int)NumBytes, Data, false);
                        }
                    }
                    else{
                        BaseMessages.OutputErrorMessage("Only FBOOT configuration reads are supported at this time", true);
                    }
                }
                else{
                    ClearOutShadowedRestoreStates();
                    if(Remapper != null && (Transfers = Remapper.GetTransfers(MemoryType, StartAddr, NumBytes, Data)) != null){
                        RetVal = ReadRemapData(MemoryType, Transfers, Data);
                        if(RetVal){
                            Mem = GetMemory(RIDataInterface.MemTypes.RI_FILE);
                        }
                    }
                    else if(MemoryType == FileRegisters.class){
                        RetVal = SelectShadowedState(false);
                        if(RetVal){
                            if(RetVal = ReadFileMem(StartAddr, NumBytes, Data)){
                                Mem = GetMemory(RIDataInterface.MemTypes.RI_FILE);
                            }
                        }
                    }
                    else if(MemoryType == PeripheralMemory.class){
                        BaseMessages.GetRILogger().finest("BEGIN PERIHPERALMEMORY READ");
                        RetVal = ReadPeripheralMem(StartAddr, NumBytes, Data);
                        BaseMessages.GetRILogger().finest("END PERIHPERALMEMORY READ");
                        if(RetVal){
                            Mem = GetMemory(RIDataInterface.MemTypes.RI_PERIPH);
                        }
                    }
                    else if(MemoryType == NMMR.class){
                        RetVal = ReadNMMRMem(StartAddr, NumBytes, Data);
                        if(RetVal){
                            Mem = GetMemory(RIDataInterface.MemTypes.RI_NMMR);
                        }
                    }
                    else if(MemoryType == Stack.class){
                        RetVal = ReadStackMem(StartAddr, NumBytes, Data);
                        if(RetVal){
                            Mem = GetMemory(RIDataInterface.MemTypes.RI_STACK);
                        }
                    }
                    if(RetVal){
                        RetVal = RestoreShadowedState(StartAddr, Data, NumBytes, MemoryType);
                    }
                    // Mem is set as soon as the read succeeds, so MEMORY_CHANGED is sent even if
                    // restoring the shadowed state then fails.
                    if(Mem != null){
                        ((Subject) Mem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
                    }
                }
            }
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("CANT_READ_REGISTERS", false);
            RetVal = false;
            if(RIEx.HasMDBException()){
                throw RIEx.GetMDBException();
            }
        }
        finally{
            MaxChunkSize = OldChunkSize;
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "DebugReadFromTarget(Class, long, long, byte[])");
        return RetVal;
    }

}

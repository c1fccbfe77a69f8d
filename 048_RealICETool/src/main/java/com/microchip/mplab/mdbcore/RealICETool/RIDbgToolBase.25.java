package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeMediatorInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.openide.util.Exceptions;

public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver,
                                                         DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {
    
    ///global data
    protected RIDbgToolCommandInterface Commands;
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    private int TestCount = 0;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool."
            + "RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool."
            + "RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    RIEvent DoingOneTimeDMARead = new RIEvent(false);
    TargetMemoryTransferMgr Remapper = null;
    ToolExecMediator ExecMediator = null;
    boolean DoingDMAReads = false;
    DataConsumerInterface DMAConsumer;
    RemapMediator RemapMed = null;
    MemoryTransfer[] Remaps = null;
    MemoryTransfer[] ShadowRemaps = null;
    MemoryTransfer[] RunTimeRemaps = null;
    FreezeMediatorInterface FrzMed = null;
    UsedMemoryUtil UsedMem = null;
    CodeGuardMediatorInterface CGMed = null;
    protected RIStatusAnalyzer StatusAnalyzer = null;
    protected int MaxChunkSize = 600*1024;
    protected boolean ProductionProgrammer = false;
    protected EmulatorPowerSetup.MclrState HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;
    protected boolean DoingFastStep = false;
    /**
     * Zeroed by PostReset on every device reset.
     */
    byte[] StopwatchValueBuf = new byte[14];
    /**
     * Consumers are keyed by endpoint number.
     */
    Map<Integer, DataConsumerInterface> StreamingDataConsumers = new HashMap<>(0);
    StreamingDataMediatorInterface SDMediator = null;
    /**
     * The head of this queue is the write whose response is expected next.
     */
    protected ConcurrentLinkedQueue<RIDataRequest> DMAWriteQueue = new ConcurrentLinkedQueue<RIDataRequest>();
    protected ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue = new ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf>();
    VATT Vatt = null;
    RICallback OneTimeDMAReadCompletionHandler = null;
    RICallback DMAWriteCallback = null;
    protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue<MemoryWriteInfo[]>();
    /**
     * Long.MAX_VALUE means no PC override is in effect.
     */
    protected long OverridPC = Long.MAX_VALUE;
    
    /**
     * Ends a fast step by finishing the step with PostStep().
     * @return Returns True if step made it to the next instruction
     * @throws MDBCommonToolException
     */
    public boolean EndFastStep() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "EndFastStep()");
        boolean OperationBegun = false;
        boolean RetVal = false;
        
        try {
            // The assignment records whether the operation began, so EndOperation runs only for an
            // operation that actually started.
            if(OperationBegun = BeginOperation()) {
                DoingFastStep = false;
                RetVal = PostStep();
            }
        }catch(RIExceptions RIEx) {
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_STEPPING", false);
            if(RIEx.HasMDBException()) {
                throw RIEx.GetMDBException();
            }
        }finally {
            if(OperationBegun) {
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "EndFastStep()");
        return RetVal;
    }
    
    /**
     * Steps the target a single instruction, or does a fast step when fast
     * stepping is active.
     * @return Returns True if step made it to the next instruction
     * @throws MDBCommonToolException
     */
    public boolean SingleStep() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "SingleStep()");
        boolean RetVal = true;
        int Step = -1;
        boolean OperationBegun = false;
        
        try {            
            if(DoingFastStep) {
                // FastStep is not wrapped in an operation here. OperationBegun is still false, so
                // the finally block does not call EndOperation.
                return FastStep();
            }
            if((OperationBegun = BeginOperation()) && IsTargetInDebugMode(false)) {
                if(PreStep()) {
                    // A result of 1 is taken as the step already done by SingleStepOverSWBP. Only
                    // 0 leads to a plain step followed by PostStep.
                    Step = SingleStepOverSWBP(false, false);
                    if(Step == 1) {
                        RetVal = true;
                    }else if((Step == 0) && RetVal) {
                        // A step command result below 1 fails the step, and PostStep is skipped by
                        // the short-circuit.
                        if(Commands.SingleStep() < 1 || !PostStep()) {
                            RetVal = false;
                        }
                    }
                    // The PC override is cleared after every step attempt that got past PreStep.
                    OverridPC = Long.MAX_VALUE;
                }
            }
        }catch(RIExceptions RIEx) {
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_STEPPING", false);
            RetVal = false;
            if(RIEx.HasMDBException()) {
                throw RIEx.GetMDBException();
            }
        }finally {
            if(OperationBegun) {
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "SingleStep()");
        return RetVal;
    }
    
    /*
     * Used to check if the tool has streaming data and if it does retrieves it
     * and calls DecipherStreamingData(). If that succeeds it calls
     * StartStreamingDataReception() again.
     */
    protected boolean GetStreamingData() {
        boolean RetVal = true;
        byte[][] StreamingBuf = new byte[1][];
        // A count above 0 means data was received, -1 is an error, and 0 means nothing was
        // waiting, which is not an error.
        int StreamingByteCount = Commands.GetStreamingData(StreamingBuf);
        if(StreamingByteCount > 0) {
            BaseMessages.GetRILogger().finest(EnterFunc + "GetStreamingData()");
            ++TestCount;
            if(DecipherStreamingData(StreamingBuf[0], StreamingByteCount)) {
                try {
                    // Reception is re-armed only after the data was deciphered. A failure to
                    // re-arm is reported but does not change the return value.
                    Commands.StartStreamingDataReception(true);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                }
            }else {
                RetVal = false;
            }
            BaseMessages.GetRILogger().finest(ExitFunc + "GetStreamingData()");
        }else if(StreamingByteCount == -1) {
            RetVal = false;
        }
        if(!RetVal) {
            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_RCVING_STREAMING_DATA"), false);
        }
        return RetVal;
    }
    
    /*
     * This checks to see if the tool has any run time data waiting and if so
     * it gets that data and deciphers it.  This returns true if no problems
     * encountered.
     */
    protected boolean GetRunTimeData() throws RIExceptions {
        boolean RetVal = true;
        byte[][] RunTimeBuf = new byte[1][];
        // A count of zero or less returns true without re-arming. An exception from re-arming goes
        // to the caller.
        int ByteCount = Commands.GetRunTimeData(RunTimeBuf);
        if(ByteCount > 0) {
            BaseMessages.GetRILogger().finer(EnterFunc + "GetRunTimeData()");
            ++TestCount;
            if(!DecipherRunTimeData(RunTimeBuf[0], ByteCount)) {
                RetVal = false;
            }else {
                Commands.StartRunTimeDataReception();
            }
            BaseMessages.GetRILogger().finer(ExitFunc + "GetRunTimeData()");
        }
        return RetVal;
    }
    
    /**
     * The purpose of this function is to allow sub-class implementations to
     * update the RunTime Command Queue.  This base implementation simply
     * returns the current flags and does not change that value.
     */
    protected int UpdateRunCommandQueue(ArrayDeque<RunTimeCommand> Queue, int CurrentFlags) {
        // The base version leaves the queue untouched and returns the flags unchanged.
        int NewFlags = CurrentFlags;
        return NewFlags;
    }
    
    /*
     * Deciphers the received streaming data
     */
    protected boolean DecipherStreamingData(byte[] Buf, int NumBytes) {
        BaseMessages.GetRILogger().finer(EnterFunc + "DecipherStreamingData(byte[], int)");
        boolean RetVal = true;
        String DbgStr = "";
            if (!StreamingDataConsumers.isEmpty()){
                Iterator Consumers = StreamingDataConsumers.entrySet().iterator();
                while (Consumers.hasNext()) {
                    Map.Entry pairs = (Map.Entry) Consumers.next();
                    int Endpoint = (Integer) pairs.getKey();
                    
                    // Only a consumer registered under endpoint 3 receives data here. A nonzero
                    // result is reported, but the method still returns true.
                    if (Endpoint == 3) {
                        DataConsumerInterface ConsInt = (DataConsumerInterface) pairs.getValue();
                        int Res = ConsInt.receive(3, 0L, NumBytes, Buf, null);
                        if (Res != 0) {
                            BaseMessages.OutputMessage(String.format("Error code = %d", Res), true);
                            BaseMessages.KeyOutputErrorMessage("CORRUPTED_STREAMING_DATA", true);
                        }
                    }
                }//end while
            }

        BaseMessages.GetRILogger().finer(ExitFunc + "DecipherStreamingData(byte[], int)");
        return RetVal;
    }
    
    /*
     * Decipher and act appropriately on the received run time data.
     */
    protected boolean DecipherRunTimeData(byte[] Buf, int NumBytes) {
        BaseMessages.GetRILogger().finer(EnterFunc + "DecipherRunTimeData(byte[], int)");
        boolean RetVal = true;
        // The first two bytes of every run-time packet hold the response code. It is byte-swapped
        // after BufToShort, so a code read as 0x6800 compares as 0x68.
        short Response = Con.BufToShort(Buf);
        Response = Con.ShortFlipEndian(Response);
        if(Response == 0x3f) {
            //nothing to handle for this response
        }else if(Response == DeviceFamily.GetRunTimeMemWriteCommand()) {
            // Each run-time write response is paired with the oldest queued write, so writes must
            // be queued in the order they are sent. remove() throws NoSuchElementException if a
            // write response arrives while the queue is empty.
            RIDataRequest DMAWrite = DMAWriteQueue.remove();
            GetRunTimeWriteResponse(DMAWrite, Arrays.copyOfRange(Buf, 2, NumBytes));
            RunCommands.SetWaiting(false);
        }else if(Response == 0x68) {//dynamic breakpoint
            // A nonzero status byte means the dynamic breakpoint was not set, and every breakpoint
            // still queued is discarded.
            if(Buf[2] != 0) {
                BaseMessages.KeyOutputErrorMessage("FAILED_SETTING_DYNAMIC_BP", false);
                DynamicBPsQueue.clear();
            }
            RunCommands.SetWaiting(false);
        }else if((Response == 0) || (Response == 0xff)) {
            RetVal = false;
            RunCommands.SetWaiting(false);
        }else if((OneTimeDMAReadQueue != null) && !OneTimeDMAReadQueue.isEmpty() &&
                 (Response == 0x67)) {
            byte[] NewData = DeviceFamily.ProcessOneTimeDMARead(Arrays.copyOfRange(Buf, 2, NumBytes),
                                                          BaseMessages);
            if(NewData != null) {
                GetOneTimeDMAReadResponse(NewData);
            }else {
                BaseMessages.KeyOutputErrorMessage("RUNTIME_READ_ERROR", true);
            }
            RunCommands.SetWaiting(false);
            // The event is reset once a one-time read response is handled, whether or not the read
            // produced data.
            DoingOneTimeDMARead.ResetEvent();
        }else if(DoingDMAReads) {
            if((DMAConsumer != null) && (DMAConsumer.receive(0L, NumBytes, Buf, null) < 0)) {
                RetVal = false;
            }
            // Waiting ends only when GetReceiveCount reports no further packets expected.
            if(RunCommands.GetReceiveCount(true) <= 0) {
                RunCommands.SetWaiting(false);
            }
        }else {
            BaseMessages.OutputErrorMessage(BaseMessages.GetString("COMMUNICATION_OUT_OF_SYNCH"), false);
            RetVal = false;
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "DecipherRunTimeData(byte[], int)");
        return RetVal;
    }
    
    /*
     * Processes the response to a run time memory write. On success the written
     * data is stored and either the write callback is notified or the next
     * write is queued. Returns true if no run time errors were detected.
     */
    protected boolean GetRunTimeWriteResponse(RIDataRequest DMAWrite, byte[] Buf) {
        boolean RetVal = true;
        // Payload bytes 0-1 are the status and bytes 2-5 are the echoed address. Both are
        // byte-swapped like the response code.
        short Success = Con.ShortFlipEndian(Con.BufToShort(Buf));
        int Address = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, 2, 6)));
        RIDataInterface.MemTypes MType = null;
        if (DMAWrite.MemType == FileRegisters.class) {
            MType = RIDataInterface.MemTypes.RI_FILE;
        } else if (DMAWrite.MemType == PeripheralMemory.class) {
            MType = RIDataInterface.MemTypes.RI_PERIPH;
        }
        // A write is accepted only when the echoed address matches the request, the status is 0
        // and the memory type is FileRegisters or PeripheralMemory. Any other memory type takes
        // the error path.
        if((DMAWrite.StartAddr == Address) && (Success == 0) && (MType != null)) {
            // The written bytes are stored locally so later reads see them without another
            // transfer.
            SetMemoryContent(MType, Address, (int)DMAWrite.NumBytes, DMAWrite.Buf, true);
            if(DMAWriteQueue.isEmpty()) {
                    if(DMAWriteCallback != null) {
                        DMAWriteCallback.Callback(DeviceFamily.GetRunTimeWriteCallbackType(true));
                        DMAWriteCallback = null;
                    }
            }else if(!RunCommands.ContainsCommand((short)0x64)) {//0x64 is write_ram command
                RunCommands.AddCommand(new RIRunCommand(1, true, false,
                        false, (short)0x64)); //0x64 is write_ram command
            }
        }else {
            // Masking widens the short status to an unsigned value, so a status of (short)-1 is
            // reported as 65535 rather than -1.
            DeviceFamily.GetAdditionalErrorInfo((short)0x64, Success & 0x0000ffffL, BaseMessages, true);
            BaseMessages.KeyOutputErrorMessage("DMAWRITE_RECEIVE_ERROR", false);
            if(DMAWriteCallback != null) {
                DMAWriteCallback.Callback(DeviceFamily.GetRunTimeWriteCallbackType(false));
            }
            // Any failed write drops every remaining queued write. The callback fires once with
            // the failure type and is then cleared.
            DMAWriteCallback = null;
            DMAWriteQueue.clear();
            RetVal = false;
        }
        return RetVal;
    }
    
    /*
     * Gets the RIOneTimeDMAReadPlusBuf info from OneTimeDMAReadQueue and copies
     * the received data into its buffer. Calls the completion handler once the
     * queue is empty.
     */
    protected void GetOneTimeDMAReadResponse(byte[] Buf) {
        int NumBytes = Buf.length;
        RIOneTimeDMAReadPlusBuf Read = OneTimeDMAReadQueue.remove();
        int Bytes = Read.Read.Len;
        // At most the requested length is copied. If a read of 8 bytes gets a 6-byte response,
        // only 6 bytes land at Read.Index and the rest of DataBuf is untouched.
        if(Bytes > NumBytes) {
            Bytes = NumBytes;
        }
        System.arraycopy(Buf, 0, Read.DataBuf, Read.Index, Bytes);
        // The completion handler runs only after the last queued read is answered. It is then
        // cleared so it never fires twice.
        if(OneTimeDMAReadQueue.isEmpty() && (OneTimeDMAReadCompletionHandler != null)) {
            OneTimeDMAReadCompletionHandler.Callback(RIDbgToolManager.CallBackType.OneTimeDMARead);
            OneTimeDMAReadCompletionHandler = null;
        }
    }
    
    /**
     * Resets the tool/target device and if successful returns true otherwise it
     * returns false.
     * @return Returns true if no errors were encountered
     * @throws MDBCommonToolException
     */
    public boolean ResetDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "ResetDevice()");
        boolean RetVal = false;
        try {
            if(BeginOperationAndClearPCOverride() && IsTargetInDebugMode(false)) {
                OutputMessage("RESETTING", true);
                // A reset result below 1 throws, so the failure message path is shared with other
                // tool errors.
                if(Commands.Reset() < 1) {
                    RetVal = false;
                    throw new RIExceptions();
                }
                OutputMessage("RESET_COMPLETE");
                RetVal = PostReset();
            }
        }catch(RIExceptions RIEx) {
            OutputMessage(RIEx);
            OutputMessage(BaseMessages.GetString("RESET_FAILED"), false);
            RetVal = false;
            if(RIEx.HasMDBException()) {
                throw RIEx.GetMDBException();
            }
        }finally {
            EndOperation();
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "ResetDevice()");
        return RetVal;
    }
    
    protected boolean PostReset() throws RIExceptions {
        boolean RetVal = true;
        // The stopwatch buffer is zeroed on every reset.
        Arrays.fill(StopwatchValueBuf, (byte)0);
        // The NMMR memory is read back only for families that supply the special read info.
        if(DeviceFamily.HasSpecialNMMRReadInfo() != null) {
            RetVal = GetNMMRMemAndWriteToMemObjects();
        }
        return RetVal;
    }
    
    protected short GetToolPowerSetting() {
        if(RIDataBase.GetPluginBoardName().equals("POWERMODULE")) {
            // Only the POWERMODULE plugin board gets tool power bits. Any other board contributes
            // 0.
            return 0x03;
        }
        return 0;
    }
    
    /**
     * Power bits are 0x03 for tool power, 0x0010 for LVP, 0x0008 for high voltage on MCLR and
     * 0x0004 for holding MCLR on a production programmer.
     */
    protected void CalculateEmulatorPowerValues(EmulatorPowerSetup PwrSetup) {
        short Power = 0;
        short voltage = 0;
        int[] Versions = new int[3];
        
        if(RIDataBase.GetIsToolPower()) {
            Power |= GetToolPowerSetting();
        }
        if(CanUseLVP() && RIDataBase.GetUseLVP()) {
            Power |= 0x0010;
        }
        // The voltage is sent as the power level times 8, so a level of 5 is sent as 40.
        voltage = (short)(RIDataBase.GetToolPowerLevel() * 8);
        PwrSetup.SetVoltage(voltage);
        RIVer CurrentFW =  RIDataBase.GetCurrentFirmwareVersions().JamVer;
        Versions[0] = CurrentFW.Major;
        Versions[1] = CurrentFW.Minor;
        Versions[2] = CurrentFW.Rev;
        // The two MCLR bits are added only when the JAM firmware version passes CompareVersions
        // against 74514.
        if(RIUsefulFunctions.CompareVersions(Versions, 74514)) {
            if(RIDataBase.GetUseHighVoltageOnMclr()) {
                Power |= 0x0008;
            }
            if(ProductionProgrammer && (HoldMCLR == EmulatorPowerSetup.MclrState.MclrHold)) {
                Power |= 0x0004;
            }
        }
        PwrSetup.SetEmulatorPower(Power);
    }
    
    /**
     * Sets the power settings of the emulator/programmer as defined by the
     * RIDataInterface's properties. If successful it will return true,
     * otherwise it will return false.
     * @param Direct If false, EndOperation() is called when done.
     * @return Returns true if operation succeeded, false otherwise.
     * @throws RIExceptions 
     */
    public boolean SetEmulatorPower(boolean Direct) throws RIExceptions {
        boolean RetVal = false;
        EmulatorPowerSetup PwrSetup = new EmulatorPowerSetup();
        
        // This runs outside the try, so an exception here skips EndOperation even when Direct is
        // false.
        ReadAndDecipherLVP();
        try {
            CalculateEmulatorPowerValues(PwrSetup);
            if(Commands.SetEmulatorPower(PwrSetup) == 1) {
                RetVal = true;
            }
            try {
                // The 50 ms pause follows the power command whether it succeeded or not. An
                // interrupt is logged and not rethrown.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }finally {
            // With Direct true the operation stays open and the caller must end it.
            if(!Direct) {
                EndOperation();
            }
        }
        return RetVal;
    }
    
    
    
    /**
     * Check if the target is in debug mode (ie enter debug mode).
     * @param SupressWarning Signals whether or not to suppress the warning
     * that the device is not in debug mode.
     * @return Returns true if the device is in debug mode else false.
     * @throws RIExceptions
     */
    protected boolean IsTargetInDebugMode(boolean SupressWarning) throws RIExceptions {
        BaseMessages.GetRILogger().fine(EnterFunc + "IsTargetInDebugMode()");
        boolean RetVal = false;
        String Error = BaseMessages.GetString("TARGET_NOT_READY_4_DEBUG");
        // A production programmer always counts as in debug mode without contacting the tool.
        if(ProductionProgrammer) {
            return true;
        }
        try {
            if(Commands.ConnectToDebug() <= 0) {
                throw new RIExceptions();
            }
            if (DeviceFamily.HasSpecialNMMRWriteInfo() != null) {
                RetVal = GetNMMRMemAndWriteToMemObjects();
            }else {
                RetVal = true;
            }
        }catch(RIExceptions RIEx) {
            // The exception is always rethrown, so SupressWarning only silences the output and
            // this method never returns false from here.
            RIEx.AddMajorException(Error);
            if(!SupressWarning) {
                OutputMessage(RIEx); //Error was already added to RIEx
            }
            RetVal = false;
            throw RIEx;
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "IsTaretInDebugMode()");
        return RetVal;
    }
    
    /**
     * Set the device family object. Object MUST be set before using this
     * class else null pointers will abound.
     * @param Family 
     */
    public void SetFamilyObject(RIFamilyBaseInterface Family) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetFamilyObject(RIFamilyBase)");
        
        DeviceFamily = Family;
        // FamilyInit reads DeviceFamily, so it must follow the assignment.
        FamilyInit();
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetFamilyObject(RIFamilyBase)");
    }
    
    /*
     * Do initialization involving the family object.
     */
    protected void FamilyInit() {
        if(DeviceFamily != null) {
            int NewChunk = DeviceFamily.GetChunkSizeOverride();
            // Integer.MAX_VALUE from the family means no override, keeping the 600*1024 = 614400
            // default.
            if(NewChunk != Integer.MAX_VALUE) {
                MaxChunkSize = NewChunk;
            }
        }
    }
    
    public void SetStreamingDataInterface(StreamingDataMediatorInterface mediator) {
        SDMediator = mediator;
    }
    
    public void SetVATT(VATT vatt) {
        Vatt = vatt;
    }
    
    /**
     * Associates the specified RIDataInterface with this object. Should be
     * called before doing anything with this class.
     * @param Data 
     */
    public void SetRIDataObject(RIDataInterface Data) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetRIDataObject(RIDataInterface)");
        
        RIDataBase = Data;
        DatabaseChange();
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetRIDataObject(RIDataInterface)");
        // StatusAnalyzer must already exist, and BaseMessages must be set before any setter
        // because each one logs first.
        StatusAnalyzer.SetDataBase(RIDataBase);
    }
    
    /**
     * Sets the object through which memory transfers will be remapped.
     * @param Mgr 
     */
    public void SetMemoryTransferMgr(TargetMemoryTransferMgr Mgr) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetMemoryTransferMgr(TargetmemoryTransferMgr)");
        
        Remapper = Mgr;
        // Remaps are added only if SetRemapMediator was called first. RIDataBase and DeviceFamily
        // must already be set. An empty mediator remap array is skipped, but shadow and special
        // remaps are added whenever they are non-null.
        if(RemapMed != null) {
            Remaps = RemapMed.GetRemaps();
            if(Remaps != null) {
                if(Remaps.length != 0) {
                    Remapper.AddTransfers(Remaps);
                }
            }
            ShadowRemaps = RIDataBase.GetShadowRemaps();
            if(ShadowRemaps != null) {
                Remapper.AddTransfers(ShadowRemaps);
            }
            RunTimeRemaps = DeviceFamily.GetSpecialRemaps(RIDataBase.GetDeviceName(),
                                                          RIDataBase.GetHeaderName());
            if(RunTimeRemaps != null) {
                Remapper.AddTransfers(RunTimeRemaps);
            }
        }
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetMemoryTransferMgr(TargetmemoryTransferMgr)");
    }
    
    public void SetToolExecMediator(ToolExecMediator TEM) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetToolExecMediator(ToolExecMediator)");
        
        ExecMediator = TEM;
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetToolExecMediator(ToolExecMediator)");
    }
    
    public void SetRemapMediator(RemapMediator RM) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetRemapMediator(RemapMediator)");
        
        RemapMed = RM;
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetRemapMediator(RemapMediator)");
    }
    
    public void SetFreezeMediator(FreezeMediatorInterface FM) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetFreezeMediator(FreezeMediatorInterface)");
        
        FrzMed = FM;
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetFreezeMediator(FreezeMediatorInterface)");
    }
    
    public void SetCodeGuardMediator(CodeGuardMediatorInterface CGM) {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetCodeGuardMediator(CodeGuardMediatorInterface)");
        
        CGMed = CGM;
        
        BaseMessages.GetRILogger().finer(ExitFunc + "SetCodeGuardMediator(CodeGuardMediatorInterface)");
    }
    
    public void SetMemUsedUtil(UsedMemoryUtil MemUtil) {
        UsedMem = MemUtil;
    }
}

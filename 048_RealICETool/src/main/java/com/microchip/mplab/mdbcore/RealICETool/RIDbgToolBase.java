package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CGRead;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.openide.util.Exceptions;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException.eCommonToolExceptionErrors;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import java.util.Arrays;
import java.util.TimerTask;
import com.microchip.crownking.edc.DEVIDs;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.SecureJTAGChallengeResponse;
import org.openide.util.Lookup;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import java.io.FileNotFoundException;
import java.util.zip.DataFormatException;
import org.openide.util.Utilities;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIHexFileReader;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import java.util.Iterator;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface.MemTypes;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import java.util.Collection;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.util.observers.Subject;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.InstrumentedTraceConfiguationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.InstrumentedTraceDelayInfo;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeMediatorInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import java.util.ArrayDeque;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeData;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import java.awt.Color;
import java.io.IOException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.memory.MemoryRange;


/**
 * Base for the debug tool. It tracks connection and busy state through events, runs the connect in
 * a separate thread, and watches control points and plug-and-play notices.
 */
public class RIDbgToolBase  extends Observable implements  ControlPointObserver,ControlPointStoreObserver,DeviceTriggerObserver,ME2TraceTestPatternProviderInterface {
    
    public enum DownloadResponse {
            None,
            Downloading,
            Declined,
            Failed
        };

        public enum PIC32InstructionMode {
            ThirtyTwo,
            Sixteen,
            MicroMIPS,
            NotApplicable };
    
    protected RIDataInterface RIDataBase=null;      //this should get set to the real class from the calling constructor
    protected RIFamilyBaseInterface DeviceFamily=null;      //this should also get set to the real class from the calling constructor
    private boolean VerboseOutputMessages;
    protected String EnterFunc="ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc="EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";    
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    protected Timer ConnectFailedTimer;
    protected RIDbgToolCommandInterface Commands;
    RIEvent ToolConnected=new RIEvent(false);  //event set means connected
    RIEvent ToolBusy=new RIEvent(false);
    RIEvent ConnectionFailed=new RIEvent(false);
    RIEvent Connecting=new RIEvent(false);
    RIEvent ConnectCalledFromLab=new RIEvent(false); //set while Connect() is running
    TargetMemoryTransferMgr Remapper=null;
    private PlugNPlayObserver PnPObsever=null;
    RemapMediator RemapMed=null;
    CodeGuardMediatorInterface CGMed=null;
    protected RIStatusAnalyzer StatusAnalyzer=null;
    protected boolean FirstConnectFlag=false;
    protected boolean NoTarget=false;
    protected boolean UnplugDebugger=false;
    private RIResourceAssemblerInterface ResAssembler;
    
    Map<Integer,DataConsumerInterface> StreamingDataConsumers=new HashMap<>(0);
    StreamingDataMediatorInterface SDMediator=null;
    protected ConcurrentLinkedQueue<RIDataRequest> DMAWriteQueue=new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue =new ConcurrentLinkedQueue<>();
    VATT Vatt=null;
    protected ConcurrentLinkedQueue<byte[]> AppInQueue=new ConcurrentLinkedQueue<>();
    /**
     * Starts true, so Connect() keeps its own result unless this is cleared.
     */
    protected volatile boolean FailConnection=true;
    protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue=new ConcurrentLinkedQueue<>();
    protected MDBCommonToolException ConnectException=null;
    protected Thread RunThread=null;
    protected RunInterruptThread InterruptThread=null;
    protected FullFWUpdateVersions FullUpdateVersions=new FullFWUpdateVersions(true);
    protected ArrayList<ControlPoint> CPsThatCantBRemovedWhenRunning=new ArrayList<>();
    protected ITranslator translator=null;
    protected String SerialNumStr="";
    String DeviceIdStr="";
    /**
     * Lowest JAM firmware version from which the serial number is read from calibration memory.
     */
    protected RIVer MinSerialNumVersion=new RIVer((byte)1,(byte)1,(byte)54,(byte)8);
    protected boolean CancelledByUser = false;


    protected static final short ONE_TIME_DMAREADE_ID=103;
    public static final int MAX_STOPWATCH_BYTES = 12;
    
    
    public RIDbgToolBase(RIDbgToolCommandInterface CommandInterface,RIMessagesInterface Messages,RIResourceAssemblerInterface ResAssembler) {
        this.Commands=CommandInterface;
        // The plug-and-play observer is registered only when a command interface is given.
        if(Commands!=null){
            PnPObsever=new PlugNPlayObserver();
            Commands.SetPlugNPlayObserver(PnPObsever);
        }
        this.ResAssembler=ResAssembler;        
        this.VerboseOutputMessages=true;
        this.BaseMessages=Messages;
        this.StatusAnalyzer=new RIStatusAnalyzer(Messages);
        this.Con=new Converters();
        StartStatusTimer();
        ConnectFailedTimer=new Timer();
        ProcessSpecialINIInfo();        
    }

    public void DatabaseChange(){
        this.BaseMessages.GetRILogger().finer(EnterFunc+"DatabaseChange()");
        // Whenever the device database changes, the ICD type is set to null.
        if(ResAssembler!=null) {
            ResAssembler.SetICDType(null);
        }
        this.BaseMessages.GetRILogger().finer(ExitFunc+"DatabaseChange()");
    }
    
    public void PreUnload() {
        if(BaseMessages!=null){
            this.BaseMessages.GetRILogger().fine(EnterFunc+"PreUnload()");
        }
        // Waits up to 2 s for the busy event. The reset still runs if the tool stays busy, only
        // with an error shown.
        if(!ToolBusy.ObtainEvent(2000L)){
            BaseMessages.KeyOutputErrorMessage("UNLOAD_WHILE_BUSY", false);
        }
        ResetToolState();
        if(BaseMessages!=null){
            this.BaseMessages.GetRILogger().fine(ExitFunc+"PreUnload()");
        }
    }
    
    public void ResetToolState(){
        BaseMessages.GetRILogger().fine(EnterFunc+"ResetToolState()");
        StopStatusTimer();
        ToolConnected.ResetEvent();
        // Resetting and then releasing the busy event frees the hold taken in PreUnload, so later
        // operations are not blocked.
        ToolBusy.ResetEvent();
        ToolBusy.ReleaseEvent();
        BaseMessages.GetRILogger().fine(ExitFunc+"ResetToolState()");
        if(InterruptThread!=null){
            InterruptThread.StoppRunning();
        }
        if(RunThread!=null){
            RunThread.interrupt();
        }
        CPsThatCantBRemovedWhenRunning.clear();
    }
    
    public void Unload() {
        if(BaseMessages!=null){
            this.BaseMessages.GetRILogger().fine(EnterFunc+"Unload()");
        }
        StreamingDataConsumers.clear();
        SDMediator=null;        
        // The observer is removed while Commands is still set. Software breakpoint observers are
        // removed before ResAssembler is cleared, and the exit log is written before BaseMessages
        // is dropped.
        if(Commands!=null){
            Commands.RemovePlugNPlayObserver(PnPObsever);
        }
        if(Remapper!=null){
            Remapper.RemoveAll();
        }
        if(ResAssembler!=null){
            RemoveSWBPObservers();
        }
        RemapMed=null;  
        Commands=null;
        StatusAnalyzer=null;
        if(BaseMessages!=null){
            BaseMessages.SetMessageMediator(null);
        }
        ResAssembler=null;
        if(BaseMessages!=null){
            this.BaseMessages.GetRILogger().fine(ExitFunc+"Unload()");
        }
        BaseMessages=null;
        if(DMAWriteQueue!=null){
            DMAWriteQueue.clear();
        }
        if(OneTimeDMAReadQueue!=null){
            OneTimeDMAReadQueue.clear();
        }
        AppInQueue.clear();
        DynamicBPsQueue.clear();
    }

    protected PIC32InstructionMode GetPIC32InstMode(long Address)
    {
        long VirtAddr;

        VirtAddr=Vatt.GetVirtualAddress(Address);
        // Keeps only the low 32 bits, so a sign-extended value such as -1 becomes 0xFFFFFFFF
        // before the sub-program range checks.
        VirtAddr = VirtAddr & 0x00000000ffffffffL;
        ArrayList<MIPS16SubProgramInfo> MInfo=null;
        PIC32InstructionMode Mode=PIC32InstructionMode.NotApplicable;

        // The mode stays NotApplicable when the family has no compressed code, the location is not
        // 16-bit, the translator throws, or no sub-program contains the address. The first
        // matching sub-program decides, and MicroMIPS wins if both compressed flags are set.
        if(DeviceFamily.HasMicroMIPS_MIPS16Code())
        {
            try {
                if(translator.is16bitInstructionLocation(Address)==true)
                {
                    MInfo=translator.getMIPS16SubProgramInfo();
                }
            } catch (TranslatorException ex) {
                MInfo=null;
                Exceptions.printStackTrace(ex);
            }
            if(MInfo!=null)
            {
                for(MIPS16SubProgramInfo Info : MInfo) {
                    if(Info.containsAddress(VirtAddr))
                    {
                        if(Info.isMIPSCompressedCode()){Mode=PIC32InstructionMode.Sixteen;}
                        if(Info.isMicroMIPSCompressedCode()){Mode=PIC32InstructionMode.MicroMIPS;}
                        break;
                    }
                }
            }
        }
        return(Mode);
    }



    /**
     * Returns true when CodeGuard reports that the program-memory range of OpDes is not safe.
     * Returns false at once when there is no mediator or no CodeGuard.
     */
    protected boolean CheckForSSPConflicts2(OpDescriptor OpDes) throws RIExceptions
    {
        boolean RetVal=false;

        long Start=OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
        long End=OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);;

        try
        {
            if((CGMed==null)||(CGMed.HasCodeGuard()==false)){return(RetVal);}

            List<CGRead> Reads=CGMed.GetCGReads(CodeGuardMediatorInterface.CGRegion.Program);
            // The first two bytes of the first program-region read buffer are overwritten and
            // stored back before the safety query. Any exception in these steps, including an
            // empty read list or a buffer shorter than two bytes, is rethrown as a MAJOR
            // RIExceptions.
            Reads.get(0).Buffer[0] = (byte) 0xff;
            Reads.get(0).Buffer[1] = (byte) 0xfd;
            CGMed.SetCGReads(Reads, CodeGuardMediatorInterface.CGRegion.Program);

            CodeGuardResult CGR=CGMed.IsProgramMemoryOperationSafe(Start, End);
            RetVal=!CGR.Pass;

            if(RetVal==true)
            {
                BaseMessages.OutputErrorMessage(CGR.Error, true);
            }
            else
            {
                // The option bits build on each other: selection 0 sets bits 4, 5 and 6, selection
                // 1 sets 5 and 6, selection 2 sets only 6, and 3 or more sets none.
                int UserSel=CGMed.GetUserSelection();
                if (UserSel == 0) {
                    OpDes.SetOptionBit(4);
                }
                if (UserSel <= 1) {
                    OpDes.SetOptionBit(5);
                }
                if (UserSel <= 2) {
                    OpDes.SetOptionBit(6);
                }                
            }           
        }
        catch(Exception Ex)
        {
            throw new RIExceptions(BaseMessages.GetString("FAILED_DURING_SSP_CHECK"), RIExceptions.Type.MAJOR);
        }

        return(RetVal);
    }
    



    public boolean Connect2() throws MDBCommonToolException {
        return(true);
    }                  



    public boolean Connect() throws MDBCommonToolException {
      MPLABLogger.mplog.fine("Entering Connect");
      this.BaseMessages.GetRILogger().fine(EnterFunc+"Connect()");
      boolean RetVal=true;
      ConnectException=null;

      FullUpdateVersions.Clear();
      CPsThatCantBRemovedWhenRunning.clear();
      try{

        if((!this.ToolConnected.IsSet())||(FullConnectionRequired()==true)){  //perform full connect
            // Set before the thread starts and cleared in the finally block, so it is set for the
            // whole of Connect().
            ConnectCalledFromLab.SetEvent();
            NoTarget=false;
            FirstConnectFlag=true;
            // The failed flag is cleared before the connect thread starts, so a failure left from
            // an earlier attempt cannot end the wait loop at once.
            this.ConnectionFailed.ResetEvent();
            Runnable r = new ConnectThread();
            Thread t=new Thread(r);
            this.Connecting.SetEvent();
            this.CancelledByUser = false;
            BaseMessages.RaiseToolWindow();
            BaseMessages.OutputStandardMessage("*****************************************************", true);
            t.start();
            // Polls every 500 ms until the connect thread either sets ToolConnected or sets
            // ConnectionFailed. If it does neither, this loop never ends.
            while(true)
                {
                    if(this.ToolConnected.IsReset())
                    {
                        if(ConnectionFailed.IsSet())
                        {
                            RetVal=false;
                            // Unplug advice is shown only when a target was found, the unplug flag
                            // is set and the user did not cancel.
                            if((!NoTarget)&&(UnplugDebugger)&&(!CancelledByUser))
                            {
                                if(RIDataBase.GetIsToolPower()==true)
                                {
                                    BaseMessages.KeyOutputErrorMessage("TARGET_CIRCUIT_NEEDS_TO_MUCH_POWER",false);  
                                }
                                BaseMessages.KeyOutputErrorMessage("CONNECTION_FAILED",false);
                                BaseMessages.KeyOutputErrorMessage("UNPLUG_REPLUG",false);
                            }
                            break;
                        }
                        else
                        {
                            try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
                        }

                    }
                    else
                    {
                        break;
                    }
                } 
        }
        else //already connected: resend the database info and, if required, set the emulator power
        {
            if (BeginOperation())
	    {
                try
                {
                    SendDatabaseInfo(null);
                    if(CheckVPPFirst())
                    {
                        SetEmulatorPower(true);
                        // Gives the emulator power 2 s to settle before the connect returns.
                        Thread.sleep(2000);
                    }
                }
                catch( RIExceptions RIEx )
                {
                    BaseMessages.OutputErrorMessage(RIEx.GetMajorException(), true);
                    ConnectException=RIEx.GetMDBException();
                }
                finally
                {
                    EndOperation();
                }
	    }           
        }

      }
      finally
      {
        ConnectCalledFromLab.ResetEvent();
        this.BaseMessages.GetRILogger().fine(ExitFunc+"Connect()");
        // Because this finally block returns, any exception from the try block other than the one
        // kept in ConnectException is discarded. When FailConnection is false, the result is
        // forced to true after the calibration check, even if the connect loop reported failure.
        if (!FailConnection) {
            CheckCalValues();
            RetVal = true;
        }
        if(ConnectException!=null) {
            throw ConnectException;
        }
        return(RetVal);
      }
    }


    public boolean AbbreviatedConnect() throws MDBCommonToolException {
        boolean RetVal=false;

        try {
            // EndOperation runs in finally even when the operation could not begin. An
            // RIExceptions without an MDB exception only makes the result false.
            if (BeginOperationAndClearPCOverride()) {
                if (CheckForUSBInit()) {
                    RetVal=GetFirmwareInfo(true);
                    if(RetVal==true){RetVal=SetEmulatorPower(true);}
                }
            }
        } catch (RIExceptions RIEx) {
            RetVal=false;
            OutputMessage(RIEx);
            if(RIEx.HasMDBException())
            {
                throw RIEx.GetMDBException();
            }
        } finally {
            EndOperation();
        }
        return(RetVal);
    }

    protected boolean CheckForValidJAMVersion(SysVersion Versions)
    {
        boolean RetVal=true;
        RIVer JAM=Versions.JamVer;
        RIVer Factory1=new RIVer((byte)0,(byte)0,(byte)0,(byte)0);
        RIVer Factory2=new RIVer((byte)255,(byte)255,(byte)255,(byte)255);

        // Versions of all zeros or all 255s are rejected as invalid.
        if((JAM.IsEqual(Factory1)==true)||(JAM.IsEqual(Factory2)==true))
        {
            RetVal=false;//JAM is invalid
        }

        return(RetVal);
    }

    protected String GetDeviceIDAndSerialNum() throws MDBCommonToolException {
        String RetStr="";

        try {
            if (BeginOperation()) {
                if (CheckForTargetMatch()) {
                    ReadSerialNumber();
                }
            }
            RetStr=DeviceIdStr;
            // Joins the two strings: id "A" with serial "B" gives "A\nB", a serial alone gives
            // "B", and both empty give "".
            if( !SerialNumStr.isEmpty()) {
                if( DeviceIdStr.isEmpty() ) {
                    RetStr=SerialNumStr;
                } else {
                    RetStr=RetStr+"\n"+SerialNumStr;
                }
            }
        } catch (RIExceptions RIEx) {
            // An RIExceptions that carries an MDB exception is swallowed, and whatever strings are
            // already held are returned.
            if(RIEx.GetMDBException()==null){
                throw new MDBCommonToolException("",MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
            }
        } finally {
            EndOperation();
        }

        return(RetStr);
    }

    protected void ReadSerialNumber() throws RIExceptions, MDBCommonToolException {
        this.BaseMessages.GetRILogger().fine(EnterFunc+"ReadSerialNumber()");
        // Cleared first, so a read that fails or is skipped leaves no stale serial number.
        SerialNumStr="";
        if(DeviceFamily.SerialNumInTestMem())
        {
            OpDescriptor OpDes=new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            long Start;
            long TestMemStart=RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST);
            long SerialNumStart=RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CAL);
            long EndAddr=RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CAL);

            //Make sure Test is on
            int Region=OpDes.GetRegions();
            Region = Region | 0x10;
            OpDes.SetRegions(Region);

            //Set start and end address;
            Start = SerialNumStart - TestMemStart;
            EndAddr=EndAddr-TestMemStart;
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test,(int)Start);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test,(int)EndAddr);

            ReadDevice(OpDes, true, true); //Ignore connection type
        }
        else if(MinSerialNumVersion.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)==false)
        {
            OpDescriptor OpDes=new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            long MemStart=RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CAL);
            long EndAddr=RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CAL);

            //Make sure OscCal is on
            int Region=OpDes.GetRegions();
            Region = Region | 0x20;
            OpDes.SetRegions(Region);

            //Set start and end address;
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.OscCal,0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.OscCal,(int)(EndAddr-MemStart));
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Aux,0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Aux,(int)(EndAddr-MemStart));

            this.ReadDevice(OpDes, true, true); //Ignore connection type
        }
        this.BaseMessages.GetRILogger().fine(ExitFunc+"ReadSerialNumber()");
    }

    class ConnectThread implements Runnable{ 
        @Override
        public void run(){  
                InternalConnect(false);
        }
    } 
    
    class PlugNPlayObserver implements Observer {
        @Override
        public synchronized void Update(Object what) {
            // A zero timeout means an event arriving while the lock is held elsewhere is dropped,
            // not queued. The lock is released even if the cast or handler throws.
            if(FakingPlugNPlay.ObtainEvent(0L)==true){
                try {
                    MPLABCommEvent Event=(MPLABCommEvent)what;
                    // Type 0 means the tool was removed and type 1 means it was connected. Other
                    // types are ignored.
                    switch (Event.EventType) {
                        case 0: //tool removed
                            HWToolRemoved();
                            break;
                        case 1: //tool connected
                            HWToolConnected();
                            break;
                    default:
                        break;
                        }             
                } finally {
                    FakingPlugNPlay.ReleaseEvent();
                }
            }
        }
    }

    /**
     * Runs FakePlugNPlay on its own thread so the timer thread is not held by it.
     */
    class ConnectFailedTimerTask extends TimerTask {

        public void run() {
            BaseMessages.GetRILogger().fine(EnterFunc + "ConnectFailedTimerTask");
            Runnable r = new FakePlugNPlay();
            Thread t = new Thread(r);
            t.start();
            BaseMessages.GetRILogger().fine(ExitFunc + "ConnectFailedTimerTask");
        }
    }
    RIEvent DownloadingFirmware = new RIEvent(false);
    RIEvent FirmwareUpgradeComplete = new RIEvent(true);
    RIFirmwareDownloader FWDownloader;
    ConfigBitsCheckerInterface CfgChecker = null;
    boolean TargetAttached = false;
    protected boolean ProductionProgrammer = false;
    byte[] StopwatchValueBuf = new byte[14];
    protected boolean ConnectingInProgrammerToGo = false;
    protected boolean VerboseFWInfo = false;
    protected boolean DoNotSynchVersions = false;
    protected boolean UsingJTAGBoard = false;

    /**
     * Serialised on this instance. Returns true when connected, when a firmware download was
     * started and reconnection is awaited, or when no connect was attempted.
     */
    protected synchronized boolean InternalConnect(boolean CalledInternally) {
        boolean RetVal = false;
        boolean Connected = false;
        String []VersionStrings = new String[6];
        String VersionStr = null,TypeStr = null;
        BaseMessages.GetRILogger().fine(EnterFunc +"InternalConnect()");
        // Both flags start pessimistic on every attempt. FailConnection is cleared only on the
        // target-matched path and the no-target path. UnplugDebugger is cleared by CheckLVP and
        // CheckDaughterBoard just before they throw.
        FailConnection = true;
        UnplugDebugger = true;
        SysVersion2 CurrentFWVersions2 = new SysVersion2();
         SysVoltages volts = new SysVoltages();
         boolean VoltsRetrieved = false;
         // Cancels the fallback timer left by an earlier firmware download, so it cannot fire in
         // the middle of this attempt.
         if (ConnectFailedTimer !=null) {
           ConnectFailedTimer.cancel();
        }
            // Once ConnectionFailed is set, later calls skip all work and return false. Nothing in
            // this class resets it.
            if(ConnectionFailed.IsReset()) {
                try {
                     try {
                  // in case we are called in valid context
                        if ( BeginOperationAndClearPCOverride() && ToolConnected.IsReset() ) {
                          if(CheckForUSBInit()) {
                             // FirstConnectFlag is only set after an earlier connection completed.
                             // When it is false, the banner is printed later instead, after
                             // emulator power is applied.
                             if (FirstConnectFlag) { // only display on initial connect
                                BaseMessages.KeyOutputStandardMessage("CONNECTING",true);
                             }
                             if(GetFirmwareInfo(true)) {
                                if (FirstConnectFlag) { // only display on initial connect
                                   BaseMessages.KeyOutputStandardMessage("CURRENT_FIRMWARE",true);
                                   GetFWDisplayStrings(VersionStrings);
                                   BaseMessages.OutputStandardMessage(VersionStrings[0],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[1],false);
                                   if ( VerboseFWInfo ) {
                                       BaseMessages.OutputStandardMessage(VersionStrings[2],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[3],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[4],false);
                                   BaseMessages.OutputStandardMessage(VersionStrings[5],false);
                                   }
                                   DisplayManufactureStrings();
                                   // An unusable JAM version forces a full, manual firmware
                                   // download on this same pass.
                                   if (!CheckForValidJAMVersion(RIDataBase.GetCurrentFirmwareVersions())) {
                                       RIDataBase.SetDownloadAllFirmwareSelected();
                                        RIDataBase.SetManualDownloadSelected(true);
                                   }
                                }
                                SysVersion CurrentFWVersions;
                                // A full download compares against FullUpdateVersions but keeps
                                // the connected tool's RS algorithm type, so only that field
                                // reflects the real hardware.
                                if  ( RIDataBase.GetIsDownloadAllFirmwareSelected()) {
                                    CurrentFWVersions = FullUpdateVersions;
                                    ((FullFWUpdateVersions) CurrentFWVersions).RSVer.AlgType = RIDataBase.GetCurrentFirmwareVersions().RSVer.AlgType;
                                }
                                else {
                                  CurrentFWVersions = RIDataBase.GetCurrentFirmwareVersions();
                                }
                                // 5: power monitor daughter board
                                if ((CurrentFWVersions.DaughterVer.Type == 5) && (!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))) {
                                   // The second version block is read only when the power-monitor
                                   // board is attached and its RS firmware is not older than
                                   // MinPwrMonFWUpgradeVer. Otherwise the empty SysVersion2 from
                                   // the start of the method is passed.
                                   CurrentFWVersions2 = RIDataBase.GetCurrentFirmwareVersions2();
                                }
                                // Any response other than None, including Declined and Failed, is
                                // treated as success pending reconnection. The 30000 ms (30 s)
                                // timer then starts FakePlugNPlay unless a later InternalConnect
                                // cancels it first.
                                if(UpdateFirmware(new SysVersionsOneAndTwo(CurrentFWVersions,CurrentFWVersions2)) != DownloadResponse.None) {  //note: loads new FW and force itself to get new version information
                                    RetVal = true;  // all is well, we just need to wait for reconnection
                                    ConnectFailedTimer = new Timer();
                                    ConnectFailedTimer.schedule(new ConnectFailedTimerTask(), 30000);
                                }
                                else {
                                   CheckDaughterBoard();
                                   RIDataBase.SetIsNewFirmwareSelected(false);
                                   FirmwareUpgradeComplete.SetEvent();
                                   boolean Suite = true;
                                   // The suite-switch message is suppressed while a firmware
                                   // download is in progress.
                                   if( !RIDataBase.GetCurrentFirmwareVersions().GetJamVersion().IsEqual(RIDataBase.GetLatestFirmwareVersion()) &&
                                          !DownloadingFirmware.IsSet()) {
                                      BaseMessages.OutputMessage(String.format(BaseMessages.GetString("SWITCHING_FIRMWARE_SUITE"),RIDataBase.GetLatestFirmwareVersion().toString() + "\n"),false);
                                   }
                                   // The suite result gates all remaining steps, but the LVP and
                                   // VPP checks still run when it is false.
                                   Suite = SetFirmwareSuite(RIDataBase.GetLatestFirmwareVersion());
                                   CheckLVP();
                                   if (CheckVPPFirst()) {
                                       if  ( Suite ) {
                                          // Reads firmware information again after the suite
                                          // switch.
                                          if(GetFirmwareInfo(false)) {
                                             if(CheckFirmwareCompatibility(true)) {
                                                if(SendDatabaseInfo(null)) {
                                                   if(OkToApplyPower()) {
                                                       if(DownloadProgramExec()) {
                                                           if(SetEmulatorPower(true)) {
                                                               if (!FirstConnectFlag) {
                                                                     BaseMessages.KeyOutputStandardMessage("CURRENT_FIRMWARE",true);
                                                                     GetFWDisplayStrings(VersionStrings);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[0],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[1],false);
                                                                     if (VerboseFWInfo) {
                                                                         BaseMessages.OutputStandardMessage(VersionStrings[2],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[3],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[4],false);
                                                                     BaseMessages.OutputStandardMessage(VersionStrings[5],false);
                                                                     }
                                                               }
                                                               // Gives the tool 1.5 s after power is applied before
                                                               // voltages and status are read.
                                                               try {
                                                               Thread.sleep(1500);
                                                               } catch (InterruptedException ex) {
                                                                    Exceptions.printStackTrace(ex);
                                                               }
                                                               RetVal = true;
                                                               FWDownloader.DownloadFinished();
                                                               FWDownloader = null;
                                                               // Voltages are stored in RIDataBase only while the
                                                               // idle status is decoded, and cleared again at the
                                                               // step below.
                                                               if ( Commands.GetVoltages(volts) == 1 ) {
                                                                     RIDataBase.SetVoltages(volts);
                                                                     VoltsRetrieved = true;
                                                               }
                                                               RIStatusData[] RSD = new RIStatusData[1];
                                                               // Only a failed decode with status bit 178 set
                                                               // aborts the connect. Any other failed decode is
                                                               // ignored here.
                                                               if (!DecipherStatus(RIStatusInfoInterface.Type.Idle, RSD)) {
                                                                  if ( (RSD[0]!= null) && RSD[0].IsBitSet(178) ) {
                                                                     throw (new RIExceptions("", RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.INVALID_TARGET_VOLTAGE));
                                                                  }
                                                               }
                                                               if ( VoltsRetrieved ) {
                                                                     RIDataBase.SetVoltages(null);
                                                               }
                                                               if (TargetAttached) {
                                                                   Connected = true;
                                                                   if (!RIDataBase.GetIsToolPower()) {
                                                                        BaseMessages.KeyOutputStandardMessage("TARGET_DETECTED",false);
                                                                   }
                                                                   else {
                                                                       BaseMessages.OutputMessage(String.format(BaseMessages.GetString("PROGRAMMER_POWER_ENABLED"),RIDataBase.GetToolPowerLevel()),false);
                                                                   }
                                                                   if (RIDataBase.getSupportsSecureJTAGEntry()) {
                                                                    handleSecureJTAG();
                                                                  }
                                                                  // A device ID address of 0 skips the target match
                                                                  // check, so such devices always count as matched.
                                                                  if(RIDataBase.GetDDS().GetDevIdAddress() != 0 && !CheckForTargetMatch()) {
                                                                         NoTarget = true;
                                                                         Connected = false;
                                                                         RetVal = false;
                                                                         // 4: JTAG plug-in board
                                                                         if(RIDataBase.GetPluginBoardId() == 4) {
                                                                            BaseMessages.KeyOutputErrorMessage("ERASE_4_JTAG",false);
                                                                         }
                                                                  }
                                                                  else {
                                                                         FailConnection = false;
                                                                         if (RIDataBase.HasSerialNumberMem()) {
                                                                            ReadSerialNumber();
                                                                          }
                                                                  }
                                                               }
                                                               else {
                                                                   // In Programmer-to-Go mode a missing target still
                                                                   // counts as connected.
                                                                   if (! ConnectingInProgrammerToGo) {
                                                                        FailConnection = false;
                                                                        NoTarget = true;
                                                                        RetVal = false;
                                                                        BaseMessages.KeyOutputErrorMessage("NO_TARGET_CONNECTED",false);
                                                                        // DISCONNECT is raised only for internal calls that
                                                                        // did not come from the lab.
                                                                        if (CalledInternally && ConnectCalledFromLab.IsReset()) {
                                                                          Notify(ToolEvent.EVENTS.DISCONNECT);
                                                                        }
                                                                   }
                                                                   else {
                                                                      Connected = true;
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                   }
                                   else {
                                     // This early return still passes through the finally block,
                                     // so the delay, EndOperation and the failure events all still
                                     // happen.
                                     RetVal = false;
                                     return RetVal;
                                   }
                                }
                             }
                          }
                        }
                        else {
                           // Outside a valid context, or when ToolConnected is already set, the
                           // call reports success without touching the tool. The finally block
                           // then clears FirstConnectFlag because Connected stays false.
                           RetVal = true;
                        }

                     }
                        catch (RIExceptions RIEx) {
                           RetVal = false;
                           OutputMessage(RIEx);
                           ConnectException = RIEx.GetMDBException();
                           if ( (ConnectException != null)  ) {
                               // 4: JTAG plug-in board
                               if ( (ConnectException.getInternalErrValue() == eCommonToolExceptionErrors.NO_DEVICE_ID) &&
                                   (RIDataBase.GetPluginBoardId() == 4) ) {
                                 BaseMessages.KeyOutputErrorMessage("ERASE_4_JTAG",false);
                               }
                           }
                        }
                        catch (Exception Ex) {
                            String ExStr = Ex.getLocalizedMessage();
                            if (ExStr != null && !ExStr.isEmpty()) {
                                BaseMessages.OutputErrorMessage(Ex.getLocalizedMessage(),false);
                            }
                         }
                  }
                finally  {
                    // The 1 s pause and EndOperation run on every exit path, including exceptions
                    // and the early return.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    // in case we are called in valid context
                    EndOperation();
                    // A connected result sets FirstConnectFlag and zeroes all 14 stopwatch bytes.
                    // A true result without a connection (firmware download pending, or the
                    // skipped path) clears FirstConnectFlag, so the next connect prints the
                    // firmware banner late rather than early.
                    if(!RetVal) {
                        DownloadingFirmware.ResetEvent();
                    }
                    else {
                        if (Connected) {
                            DownloadingFirmware.ResetEvent();
                            FirstConnectFlag = true;
                            Arrays.fill(StopwatchValueBuf,(byte)0);
                        }
                        else {
                            FirstConnectFlag = false;
                        }
                    }
                    if(Connected) {
                        ToolConnected();
                    }
                     // Setting ConnectionFailed here makes every later InternalConnect a no-op
                     // that returns false.
                     if(!RetVal) {
                        ConnectionFailed.SetEvent();
                    }
                    Connecting.ResetEvent();
                }
            }
        if (BaseMessages != null) {
         BaseMessages.GetRILogger().fine(ExitFunc +"InternalConnect()");
        }
        return RetVal;
    }

    /**
     * The K80 devices listed are exempt because CanUseLVP always allows them. For other devices,
     * LVP use requires config field 103 to be set, and a device without that field counts as not
     * set.
     */
    protected void CheckLVP() throws RIExceptions {
       boolean Set = false;
       String D = RIDataBase.GetDeviceName();
       if ( (!D.equals("PIC18F66K80")) && (!D.equals("PIC18F46K80")) && (!D.equals("PIC18F26K80")) &&
            (!D.equals("PIC18F65K80")) && (!D.equals("PIC18F45K80")) && (!D.equals("PIC18F25K80")) &&
            (!D.equals("PIC18LF25K80")) &&(!D.equals("PIC18LF26K80")) &&(!D.equals("PIC18LF45K80")) &&
            (!D.equals("PIC18LF46K80")) &&(!D.equals("PIC18LF65K80")) &&(!D.equals("PIC18LF66K80"))    ) {
          if (CfgChecker != null) {
             try {
                 // 103: LVP configuration field
                 Set = CfgChecker.CheckField(103, true);
             }
             catch (NoSuchFieldException ex) {
             }
             if ( ( !Set) && (CanUseLVP() && RIDataBase.GetUseLVP()) ) {
                UnplugDebugger = false;
                throw (new RIExceptions( BaseMessages.GetString("MUST_SET_LVPBIT_WITH_LVP"),RIExceptions.Type.MAJOR));
             }
          }
       }
    }

    /**
     * When a plug-in board is selected, its ID must equal the attached daughter type. A mismatch
     * only throws when the selected ID is 4 or 5. With no board selected, an attached type 4 or 5
     * throws. UsingJTAGBoard is only ever set here, never cleared. Returns true whenever it does
     * not throw.
     */
    protected boolean CheckDaughterBoard() throws RIExceptions {
       boolean RetVal = true;

       int AttachedType = RIDataBase.GetCurrentFirmwareVersions().GetDaughterVersion().Type;
       if ( (RIDataBase.GetPluginBoardName() != null) && (!RIDataBase.GetPluginBoardName().isEmpty())  ) {
         // 4: JTAG plug-in board
         if (AttachedType == 4) {
            UsingJTAGBoard = true;
         }
         if ( RIDataBase.GetPluginBoardId() != AttachedType) {
            UnplugDebugger = false;
            switch(RIDataBase.GetPluginBoardId()) {
               case 4:
                  throw (new RIExceptions(BaseMessages.GetString("DAUGHTER_BOARD_ID_DOESNT_MATCH_JTAG_ID"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
               case 5:
                  throw (new RIExceptions( BaseMessages.GetString("DAUGHTER_BOARD_ID_DOESNT_MATCH_POWERMOD_ID"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
            }
         }
       }
       else {
                switch(AttachedType) {
                    case 4:
                      UnplugDebugger = false;
                   throw (new RIExceptions(BaseMessages.GetString("JTAG_BOARD_NOT_SELECTED"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
                    case 5:
                      UnplugDebugger = false;
                   throw (new RIExceptions(BaseMessages.GetString("POWERMOD_BOARD_NOT_SELECTED"),RIExceptions.Type.MAJOR, eCommonToolExceptionErrors.WRONG_DAUGHTER_BOARD));
                }
       }
       return(RetVal);
    }

    /**
     * Empty here; subclasses may print manufacturing details during the first-connect banner.
     */
    protected void DisplayManufactureStrings() {

    }

     /**
      * DoNotSynchVersions skips the minimum version check entirely. Otherwise an older JAM version
      * either throws or returns false, depending on ThrowIfOlder.
      */
     protected boolean CheckFirmwareCompatibility(boolean ThrowIfOlder) throws RIExceptions {
        boolean RetVal = true;
        if((RIData.MinMPLABXFWVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)) && !DoNotSynchVersions) {
            if (ThrowIfOlder) {
              throw (new RIExceptions( String.format(BaseMessages.GetString("MIN_FW_VER_REQUIRED"), RIDataBase.GetCurrentFirmwareVersions().JamVer.toString(),RIData.MinMPLABXFWVer.toString()), RIExceptions.Type.MAJOR));
            }
            else {
              RetVal = false;
            }
        }
        return RetVal;
    }

    /**
     * Resetting ToolConnected forces the next InternalConnect through the full path, because that
     * path runs only while ToolConnected is reset.
     */
    protected boolean FullConnectionRequired() {
        boolean RetVal = false;
        RetVal = RIDataBase.GetIsNewFirmwareSelected();
        if(RetVal) {
            ToolConnected.ResetEvent();
        }
        return(RetVal);
    }

    /**
     * The listed K80 devices always qualify. Others need config field 103 and family support, with
     * production programmers passed as not debugging.
     */
    protected boolean CanUseLVP() {
        boolean RetVal = false;
        String D = RIDataBase.GetDeviceName();
        if ( (D.equals("PIC18F66K80")) || (D.equals("PIC18F46K80")) || (D.equals("PIC18F26K80")) ||
            (D.equals("PIC18F65K80")) || (D.equals("PIC18F45K80")) || (D.equals("PIC18F25K80")) ||
            (D.equals("PIC18LF25K80")) ||(D.equals("PIC18LF26K80")) ||(D.equals("PIC18LF45K80")) ||
            (D.equals("PIC18LF46K80")) ||(D.equals("PIC18LF65K80")) ||(D.equals("PIC18LF66K80"))    ) {
            RetVal = true;
        }
        else {
         // 103: LVP configuration field
         if(CfgChecker != null && CfgChecker.HasField(103)
            && DeviceFamily.SupportsLowVoltageProgramming(RIDataBase.GetSubFamily(),RIDataBase.GetDeviceName(),!ProductionProgrammer,RIDataBase.HasPin("PGM"))  ) {
                RetVal = true;
         }
        }
        return(RetVal);
    }

    /**
     * Always true here; subclasses may veto the connect before the firmware steps run.
     */
    protected boolean CheckVPPFirst() {
        return true;
    }

    /**
     * The high-voltage VPP dialog appears only when LVP is off and the part is high-voltage. Any
     * nonzero dialog result cancels and marks CancelledByUser.
     */
    protected boolean OkToApplyPower() {
        boolean RetVal = true;
        String ErrorMsg;
        if(!RIDataBase.GetUseLVP()) {
           ErrorMsg = String.format(BaseMessages.GetString("CHECK_4_HIGH_VOLTAGE_VPP"),RIDataBase.GetDeviceName());
           if(CanUseLVP()) {
             // The LVP hint is appended only when this device could use LVP instead.
             ErrorMsg += "\n\n" + BaseMessages.GetString("USE_LVP_PROGRAMMING");
           }
           if(RIDataBase.IsHighVoltagePart()) {
              if((BaseMessages.RaiseDialog(20, "", "CHECK_4_HIGH_VOLTAGE_VPP",ErrorMsg)) != 0) {
                CancelledByUser = true;
                RetVal = false;
              }
           }
        }
        return RetVal;
    }
    // ID's
    protected boolean HdrUsed = false;
    protected long ActualDeviceId = 0;
    protected long ActualDevIdRevision = 0;

    /**
     * Fills VersionStrs with display lines. Slot 0 is the suite version and slot 1 the firmware
     * type. When VerboseFWInfo is set, slots 2 to 5 hold the AP, RS, FPGA and PowerMon versions,
     * so the array then needs at least six slots.
     */
    protected void GetFWDisplayStrings(String[] VersionStrs) {
        SysVersion Version;
        SysVersion2 SysVer2;
        String Temp;
        String TypeStr = null;
        String VersionStr = null;
        try {
            // With fewer than two slots, the catch below sets every slot to null.
            if (VersionStrs.length < 2) {
                throw new Exception();
            }
            Version = RIDataBase.GetCurrentFirmwareVersions();
            SysVer2 = RIDataBase.GetCurrentFirmwareVersions2();
            VersionStr = String.format("%s.....%02x.%02x.%02x", BaseMessages.
                    GetString("FW_SUITE_VER"),
                    Version.JamVer.Major, Version.JamVer.Minor, Version.JamVer.Rev);
            // A trailing " *" marks suite firmware that differs from the database default.
            if (!RIDataBase.GetCurrentFirmwareVersions().JamVer.
                    IsEqual(RIDataBase.getDefaultFirmwareVersion())) {
                VersionStr += " *";
            }
            // Several AlgType codes share one label, such as 6 and 17 or 21 and 37. Any code not
            // listed shows as unknown.
            switch (Version.APVer.AlgType) {
                case 1:
                    Temp = BaseMessages.GetString("FW_TYPE_33F_24F_24H");
                    break;
                case 2:
                    Temp = BaseMessages.GetString("FW_TYPE_30F");
                    break;
                case 3:
                    Temp = BaseMessages.GetString("FW_TYPE_SMPS");
                    break;
                case 4:
                    Temp = BaseMessages.GetString("FW_TYPE_18FJ");
                    break;
                case 5:
                    Temp = BaseMessages.GetString("FW_TYPE_18F");
                    break;
                case 6:
                case 17:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32");
                    break;
                case 7:
                    Temp = BaseMessages.GetString("FW_TYPE_MIDRANGE");
                    break;
                case 8:
                    Temp = BaseMessages.GetString("FW_TYPE_BASELINE");
                    break;
                case 9:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_MIDRANGE");
                    break;
                case 16:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_33_24");
                    break;
                case 18:
                    Temp = BaseMessages.GetString("FW_TYPE_ME2");
                    break;
                case 20:
                    Temp = BaseMessages.GetString("FW_TYPE_HCS_MCS");
                    break;
                case 21:
                case 37:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32MZ");
                    break;
                case 22:
                    Temp = BaseMessages.GetString("FW_TYPE_IPSWITCH");
                    break;
                case 23:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_33_24");
                    break;
                case 24:
                case 34:
                    Temp = BaseMessages.GetString("FW_TYPE_EN_MIDRANGE");
                    break;
                case 25:
                    Temp = BaseMessages.GetString("FW_TYPE_33F_24F_24H");
                    break;
                case 32:
                    Temp = BaseMessages.GetString("FW_TYPE_PIC32MM");
                    break;
                case 35:
                    Temp = BaseMessages.GetString("FW_TYPE_33_CH");
                    break;
                case 38:
                    Temp = BaseMessages.GetString("FW_TYPE_33_CK");
                    break;
                default:
                    Temp = BaseMessages.GetString("FW_TYPE_UNKNOWN");
                    break;
            }
            if (Temp != null) {
                TypeStr = String.format("%s..............%s\n", BaseMessages.GetString("FW_TYPE"),
                        Temp);
            }
            VersionStrs[0] = VersionStr;
            VersionStrs[1] = TypeStr;
            // An array shorter than six slots throws here, and the catch then clears slots 0 and 1
            // as well.
            if (VerboseFWInfo) {
                VersionStrs[2] = String.format("%s%02x.%02x.%02x (Type = 0x%02x)", "AP       = ",
                        Version.APVer.Major, Version.APVer.Minor, Version.APVer.Rev,
                        Version.APVer.AlgType);
                VersionStrs[3] = String.format("%s%02x.%02x.%02x", "RS       = ",
                        Version.RSVer.Major, Version.RSVer.Minor, Version.RSVer.Rev);
                VersionStrs[4] = String.format("%s%02x.%02x.%02x", "FPGA     = ",
                        Version.FPGAVer.Major, Version.FPGAVer.Minor,
                        Version.FPGAVer.Rev);
                // When SysVer2 is null, slot 5 keeps whatever it held before.
                if (SysVer2 != null) {
                    VersionStrs[5] = String.format("%s%02x.%02x.%02x", "PowerMon = ",
                            SysVer2.PowerMonVer.Major, SysVer2.PowerMonVer.Minor,
                            SysVer2.PowerMonVer.Rev);
                }
            }
        } catch (Exception Ex) {
            // Any failure clears every slot, including those already filled, so callers never see
            // a partial set.
            for (int i = 0; i < VersionStrs.length; i++) {
                VersionStrs[i] = null;
            }
        }
    }

    /**
     * Runs the secure JTAG challenge-response when the tool reports a locked state. Every failure,
     * including a missing host provider, surfaces as a MAJOR RIExceptions carrying the inner
     * message.
     */
    protected void handleSecureJTAG() throws RIExceptions {
        // run the challenge-response when the secure JTAG state isn't cleared
        try {
            byte[] nonceBuf = new byte[0x20];
            byte[] uuidBuf = new byte[12];
            SecureJTAGChallengeResponse hostProvider = Lookup.getDefault().
                    lookup(SecureJTAGChallengeResponse.class);
            if (hostProvider == null) {
                throw new Exception("Failed retrieving secure JTAG host provider");
            }
            int status = Commands.getSecureJTAGStatus();
            // These two values mean the status itself could not be read.
            if (status == 0xffffff00 || status == 0xffff00ff) {
                throw new Exception(String.format(
                        "Failed reading secure JTAG: 0x%08x. The operation cannot continue", status));
            }
            // Only these two states need the exchange. Any other status returns without touching
            // the device.
            if (status == 0xffff0001 || status == 0xffff0010) {
                if (!Commands.getSecureJTAGNonce()) {
                    throw new Exception("Failed retrieving secure JTAG nonce");
                }
                ((RIDbgToolCommands) Commands).BulkReadMemory((short) 5,
                        0, 0x20, nonceBuf);
                if (!Commands.getSecureJTAGUUID()) {
                    throw new Exception("Failed retrieving secure JTAG uuid");
                }
                ((RIDbgToolCommands) Commands).BulkReadMemory((short) 5,
                        0, 10, uuidBuf);
                // Ten UUID bytes are read into a 12-byte buffer, and only those ten go to the host
                // provider.
                byte[] hostResponseBuf = hostProvider.challengeResponse(Arrays.copyOf(uuidBuf, 10),
                        nonceBuf);
                // The host response is written as 0x20 bytes, the same size as the nonce.
                if (!((RIDbgToolCommands) Commands).BulkWriteMemory((short) 5,
                        0, 0x20, hostResponseBuf)) {
                    throw new Exception("Failed writing secure JTAG host response data");
                }
                if (!Commands.getSecureJTAGHostResponse()) {
                    throw new Exception("Failed writing secure JTAG host response command");
                }
                status = Commands.getSecureJTAGStatus();
                // A read-failure or still-locked status after the response counts as a failed
                // unlock.
                if (status == 0xffffff00 || status == 0xffff00ff || status == 0xffff0001 || status == 0xffff0010) {
                    throw new Exception(String.format("Failed secure JTAG host response: status value = 0x%08x", status));
                }
            }
        } catch (Exception ex) {
            String errMsg = ex.getLocalizedMessage();
            throw new RIExceptions(errMsg, RIExceptions.Type.MAJOR);
        }
    }

    /**
     * CheckForTargetMatch Verifies that the device ID on the target matches the
     * one loaded from the database (unless using an alternate).
     *
     * @return true/false value according to result.
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    protected boolean CheckForTargetMatch() throws RIExceptions {
        boolean RetVal=true;
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckForTargetMatch()");
        byte[] Buf = new byte[6];
        int Id, ReqVal, Revision, AlternateHdrId;
        long RevMask;
        boolean Match = false;
        int RawId;
        String RevStr, ErrorMsg, Output;
        boolean BracketsSent = false;
        ErrorMsg = String.format(BaseMessages.GetString("CHECK_4_HIGH_VOLTAGE_VPP"),
                RIDataBase.GetDeviceName());
        AlternateHdrId = RIDataBase.GetAltHdrDevId();
        DeviceIdStr = "";
        try {
            // connect to the device
            if (RetVal && SendBrackets(true) && Commands.ConnectToDevice(Buf) == 1) {
                BracketsSent = true;
                RIDevDataBaseInfo DDS = RIDataBase.GetDDS();
                int Mask = DDS.GetDevIdMask();
                // Priority: alternate header ID, then the header's own ID when it differs from the
                // device's, then the plain device ID. The alternate ID is compared without
                // masking.
                if (HdrUsed && (AlternateHdrId != 0)) {
                    ReqVal = AlternateHdrId;
                } else if ((HdrUsed) && (DDS.GetDevHdrHeaderDevId() != 0) && !RIDataBase.
                        DoesHeaderUseSameId()) {
                    ReqVal = DDS.GetDevHdrHeaderDevId() & Mask;
                } else {
                    ReqVal = DDS.GetDevIdValue() & Mask;
                }
                // The device ID is the first four bytes of the connect reply, with byte order
                // flipped.
                Id = Con.BufToInt((Arrays.copyOfRange(Buf, 0, 4)));
                Id = Con.IntFlipEndian(Id);
                RawId = Id;
                // For example, raw 0x00031234 with mask 0x0000FFFF gives Id 0x1234 and Revision
                // 0x00030000.
                Revision = Id & (~Mask);
                Id = Id & Mask;
                ActualDeviceId = Id & 0xffffffffL;
                ActualDevIdRevision = Revision & 0xffffffffL;
                // If the device has version-specific bits, then extract them now
                RevMask = DeviceFamily.GetRevMask();
                // A family revision mask applies to the raw ID and overrides the split by the
                // device ID mask.
                if (RevMask != 0) {
                    ActualDevIdRevision = (long) RawId & RevMask;
                } else if (RIDataBase.GetHasRevisionId()) {
                    // Continuing the example, 0x00030000 >> 16 gives revision 3.
                    ActualDevIdRevision = (ActualDevIdRevision >> 16) & 0xffffffffL;
                    Revision = (int) ActualDevIdRevision;
                }

                // check for a match - either the direct value, the HDR value, or the list of allowed VersionIds.
                // Zero ID values are not allowed - that should just be some kind of communications problem.
                if (Id != 0) {
                    if (Id == ReqVal) {
                        Match = true;
                    } else if (!HdrUsed) {
                        int[] VersionIds = DDS.GetDevIdVersionIds();
                        // Exactly eight version IDs are checked, so the array needs at least eight
                        // entries. Version IDs are not tried when a header is in use.
                        for (int i = 0; i < 8; i++) {
                            if (Id == VersionIds[i]) {
                                Match = true;
                            } // if id
                        } // end for each ID Version
                    }
                } // if not a good ID we know there is not a match
                if (Match) {
                    String Found = BaseMessages.GetString("TARGET_FOUND");
                    if (Found != null && !Found.isEmpty()) {
                        BaseMessages.OutputMessage(String.format(Found, RIDataBase.GetDeviceName()), false);
                    }
                    if ((RevStr = RIDataBase.GetIDRevision(ActualDevIdRevision)) != null) {
                        Output = BaseMessages.GetString("DEVID_REVISION_STRING");
                        DeviceIdStr = String.format(Output, RevStr);
                        BaseMessages.OutputStandardMessage(String.format(Output, RevStr), false);
                    } else {
                        Output = BaseMessages.GetString("DEVID_REVISION");
                        DeviceIdStr = String.format(Output, Revision);
                        BaseMessages.OutputStandardMessage(String.format(Output, Revision),
                                false);
                    }
                } else {
                    // The raw ID, revision bits included, is looked up. A recognised part gets a
                    // message that shows both the found and the expected IDs.
                    String WhatDevice = DEVIDs.getInstance().getPICNameFromRawDeviceID(RawId);
                    if (WhatDevice != null && !WhatDevice.isEmpty()) {
                        Output = BaseMessages.GetString("GOOD_ID_MISMATCH");
                        ErrorMsg = String.format(Output, Id, ReqVal);
                        BaseMessages.OutputErrorMessage(ErrorMsg, false);
                        ErrorMsg += " Would you like to continue?";
                        // A nonzero dialog result stops with WRONG_DEVICE_ID. Zero continues, and
                        // the method returns true despite the mismatch.
                        if (BaseMessages.RaiseDialog(20, "",
                                "DEVID_MISMATCH", ErrorMsg) != 0) {
                            // User decided to stop
                            RetVal = false;
                            throw new RIExceptions("", RIExceptions.Type.MAJOR,
                                    MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
                        }
                    } else {
                        Output = BaseMessages.GetString("DEVID_MISMATCH");
                        ErrorMsg = String.format(Output, Id);
                        BaseMessages.OutputErrorMessage(ErrorMsg, false);
                        ErrorMsg += " Would you like to continue?";
                        if (BaseMessages.RaiseDialog(20, "",
                                "DEVID_MISMATCH", ErrorMsg) != 0) {
                            // User decided to stop
                            RetVal = false;
                            throw new RIExceptions("", RIExceptions.Type.MAJOR,
                                    MDBCommonToolException.eCommonToolExceptionErrors.WRONG_DEVICE_ID);
                        }
                    }
                }

                // Reached after a match or after the user chooses to continue.
                checkForWriteLock();
            } else {
                GetLastError();
                DecipherStatus(RIStatusInfoInterface.Type.CheckTarget);
                BaseMessages.OutputErrorMessage(BaseMessages.
                        GetString("CANT_CONNECT_TO_TARGET"), false);
                throw new RIExceptions(BaseMessages.GetString("FAILED_TO_GET_DEVID"),
                        RIExceptions.Type.MAJOR);
            }
            // The exit trace is logged only when no exception is thrown.
            BaseMessages.GetRILogger().fine(ExitFunc + "CheckForTargetMatch()");
        } finally {
            if (BracketsSent) {
                SendBrackets(false);
            }
        }
        return RetVal;
    }// CheckForTargetMatch - End

    /**
     * Sets the database write-lock flag. The target counts as locked only if every listed word
     * reads back equal to its SetVal. With no entries, the target is not locked.
     */
    protected void checkForWriteLock() throws RIExceptions {
        ArrayList<BitInfo> reads = RIDataBase.getWriteLockInfo();
        int bytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_TEST);
        int bytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_TEST);
        long val = 0;
        BitInfo[] sortedReads;
        boolean deviceLocked = true;

        if (reads == null || reads.isEmpty()) {
            RIDataBase.setTargetIsWriteLocked(false);
            return;
        }

        new Converters();
        // sort the reads from lowest addr to highest addr
        BitInfo[] temp = new BitInfo[reads.size()];
        sortedReads = reads.toArray(temp);
        // Sorts ascending by address so the first and last entries bound one contiguous read.
        for (int i = 0; i < sortedReads.length - 1; i++) {
            for (int x = 0; x < sortedReads.length - 1 - i; x++) {
                if (sortedReads[x + 1].Address < sortedReads[x].Address) {
                    BitInfo tempFV = sortedReads[x];
                    sortedReads[x] = sortedReads[x + 1];
                    sortedReads[x + 1] = tempFV;
                }
            }
        }

        long start = sortedReads[0].Address;
        // For example, entries at 0x100 and 0x104 with 4 bytes per word read the range 0x100 to
        // 0x107.
        long end = sortedReads[sortedReads.length - 1].Address + bytesPerWord - 1;   // last addr of last entry
        // The byte count comes from the family, since it depends on bytes per address.
        int size = (int) DeviceFamily.GetNumBytesForPgmMemReceive(start, end, bytesPerAddr);
        byte[] buf = new byte[size];
        int index;

        ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_TEST, start, size, buf, deviceLocked);
        // Byte order is fixed before indexing. The offsets below assume the adjusted layout.
        buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(start, buf, size);
        // all read data is now in buf, in a proper order
        for (int i = 0; i < sortedReads.length; i++) {
            // locate this entry's word in buf and read its value
            index = (int) ((sortedReads[i].Address - start) * bytesPerAddr);
            // Each entry sits (Address - start) * bytesPerAddr bytes into buf. 2- and 4-byte words
            // are byte-flipped before comparison.
            switch (bytesPerWord) {
                case 1:
                    val = buf[index];
                    break;
                case 2:
                    val = (long) Con.ShortFlipEndian((Con.BufToShort(Arrays.copyOfRange(buf, index, index + bytesPerWord))));
                    break;
                case 4:
                    val = (long) Con.IntFlipEndian((Con.BufToInt(Arrays.copyOfRange(buf, index, index + bytesPerWord))));
                    break;
            }
            // One differing word is enough to treat the whole target as not write locked.
            if (val != sortedReads[i].SetVal) {
                // if they are not the same, the target is not write locked
                deviceLocked = false;
                break;
            }
        }

        RIDataBase.setTargetIsWriteLocked(deviceLocked);

    }// end checkForWriteLock

    // Checks whether a firmware download should be done.
    protected int IsDownloadOk() {
        BaseMessages.GetRILogger().finer(EnterFunc + "IsDownloadOk");
        // Returns 1 when a download is mandatory, or when one is available and auto-download is
        // enabled. Returns 0 otherwise, including when there is no downloader.
        int RetVal = 0;
        if (FWDownloader != null) {
            if (FWDownloader.IsDownloadMandatory()) {
                RetVal = 1;
            } else if (FWDownloader.IsDownloadAvailable() && RIDataBase.
                    GetAutoDownloadFirmware()) {
                RetVal = 1;
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "IsDownloadOk");
        return RetVal;
    }
    RIEvent StatusError = new RIEvent(false);

    protected boolean HasFPGA = true;
    protected boolean FPGAIsBinary = true;

    public String ToolJarFile = "REALICE.jar";
    // Offsets of the version digits in the firmware file names
    protected int APVerPos = 8;
    /**
     * Each offset marks six hex digits in a file name, two each for major, minor and rev. With
     * APVerPos 8, that is characters 8-9, 10-11 and 12-13.
     */
    protected int RSVerPos = 5;
    protected int FPGAVerPos = 11;
    protected int PowerMonVerPos = 5;

    /**
     * Milliseconds added to the first wait in CheckForUSBInit. SetPostAPInitDelay sets 8000 and
     * CheckForUSBInit sets it back to 0.
     */
    protected int PostAPInitDelay = 0;


//******************************************************************************
    protected DownloadResponse UpdateFirmware(SysVersionsOneAndTwo CurrentVersions) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "UpdateFirmware(SysVersion)");

        DownloadResponse RetVal = DownloadResponse.None;

        byte[] Buf = null;
        int[] StartAddr = new int[1];
        // Starts at 1 so the failure check below passes when every GetDownloadData call returns
        // null and nothing is written.
        int ComResponse = 1;
        String CompleteStr = null;

        boolean PowerMonAttached = false;
        if(CurrentVersions.DaughterVer.Type == 5)
        {
            PowerMonAttached = true;
        }

        try
        {
            // For a manual download the version record is altered first.
            // SetManualDownloadCurrentVersions sets Major to 0 for every component whose reported
            // version differs from its file name.
            if(RIDataBase.IsManualDownloadSelected())
            {
                if(CurrentVersions.Version1 instanceof FullFWUpdateVersions)
                {
                    ((FullFWUpdateVersions)CurrentVersions.Version1).NextStage(RIDataBase.GetCurrentFirmwareVersions());
                }
                SetManualDownloadCurrentVersions(CurrentVersions);
            }

            try
            {
                // The downloader is built once and reused. Later calls only refresh its versions
                // and FPGA flags, so the daughter board type of the first call stays in effect.
                if(FWDownloader == null)
                {
                    FWDownloader = GetFWDownloader(CurrentVersions.DaughterVer.Type);
                }
            }
            catch(Exception Ex)
            {
                // Any exception while building the downloader becomes a MAJOR RIExceptions holding
                // only the CANT_CREATE_FW_DOWNLOADER text.
                throw new RIExceptions(BaseMessages.GetString("CANT_CREATE_FW_DOWNLOADER"), RIExceptions.Type.MAJOR);
            }

            FWDownloader.SetCurrentFWVersions(CurrentVersions.Version1, CurrentVersions.Version2);
            FWDownloader.SetHasFPGA(HasFPGA);
            FWDownloader.SetFPGAIsBinary(FPGAIsBinary);

            // Two hex digits at APVerPos of the latest app file name, cast to byte: "1A" gives 26
            // and "FF" gives -1. This is parsed before any download. A short or non-hex name
            // throws an unchecked exception that none of the catches below convert.
            byte Type1 = (byte)Integer.parseInt(RIDataBase.GetLatestAppFile(false).substring(APVerPos, APVerPos+2), 16);

            // -1 declines, 1 downloads, and any other value leaves None without touching the tool.
            switch(IsDownloadOk())
            {
                default:
                    break;
                case -1: // disabled by user
                    RetVal = DownloadResponse.Declined;
                    break;
                case 1:  // ok
                    DownloadingFirmware.SetEvent();
                    // FirmwareUpgradeComplete is reset and the message shown only for a download
                    // on first connect.
                    if(FirstConnectFlag)
                    {
                        FirmwareUpgradeComplete.ResetEvent();
                        String DwnldFW = String.format(BaseMessages.GetString("NEW_FIRMWARE"), RIDataBase.GetDeviceName());
                        BaseMessages.OutputMessage(DwnldFW, false);
                    }
                    // Downloading is returned once IsDownloadOk gives 1, even if every image below
                    // is already current and nothing is written.
                    RetVal = DownloadResponse.Downloading;

                    // One image per call, in this order: FPGA, bootloader, RS, AP, power monitor
                    if(HasFPGA && !FWDownloader.GetIsBootloaderLoaded() && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.FPGA, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_FPGA");
                        ComResponse = Commands.WriteFPGA(Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("FPGA_COMPLETE");
                    }
                    else if(!FWDownloader.GetIsBootloaderLoaded() && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.BOOT, StartAddr)) != null)
                    {
                        // The first two bytes, endian-flipped, must equal AP_BOOTLOADER_KEY.
                        // Otherwise the DataFormatException carries the bootloader path and is
                        // reported below as BAD_FILE_FORMAT.
                        short MagicKey = Con.ShortFlipEndian(Con.BufToShort(Buf));
                        // Verify the magic key at the start of the bootloader image
                        if(MagicKey != RIFirmwareDownloader.AP_BOOTLOADER_KEY)  // bad 0th element
                        {
                            throw new DataFormatException(RIDataBase.GetLatestBootLoaderFile(true));
                        }

                        OutputMessage("DOWNLOADING_BOOTLOADER");

                        // The bootloader goes through WriteAP at the start address the downloader
                        // supplied.
                        ComResponse = Commands.WriteAP(StartAddr[0], Buf.length, Buf);
                        if(ComResponse == 1)
                        {
                            SetPostAPInitDelay();
                            CompleteStr = BaseMessages.GetString("BOOTLOADER_COMPLETE");
                        }
                    }
                    else if((Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.RS, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_RS");
                        ComResponse = Commands.WriteRS(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("RS_COMPLETE");
                            if(ComResponse == 1)
                            {
                                // RSIsLoaded and the post-download delay apply only when the tool
                                // accepted the RS image.
                                FWDownloader.RSIsLoaded();
                                SetPostAPInitDelay();
                            }
                    }
                    else if((Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.AP, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_AP");
                        ComResponse = Commands.WriteAP(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("AP_COMPLETE");
                            if(ComResponse == 1)
                            {
                                SetPostAPInitDelay();
                                // The alg type is stored only after the AP image was accepted.
                                RIDataBase.SetAlgType(Type1);
                            }
                    }
                    else if(PowerMonAttached && (Buf = FWDownloader.GetDownloadData(RIFirmwareDownloader.FWType.POWERMON, StartAddr)) != null)
                    {
                        OutputMessage("DOWNLOADING_POWERMON");
                        ComResponse = Commands.WritePowerMon(StartAddr[0], Buf.length, Buf);
                            CompleteStr = BaseMessages.GetString("POWERMON_COMPLETE");
                            if(ComResponse == 1)
                            {
                                SetPostAPInitDelay();
                            }
                    }

                    // Any response other than 1 throws before the completion message is shown,
                    // even in the FPGA branch, which set CompleteStr before checking. The catch
                    // below adds FAILED_DOWNLOADING_FIRMWARE as the major message.
                    if(ComResponse != 1)
                    {
                        throw new RIExceptions();
                    }

                    if(CompleteStr != null)
                    {
                        BaseMessages.OutputMessage(CompleteStr, false);
                    }
                    break;
            }
        }
        catch(FileNotFoundException Fex)  // Couldn't open the file
        {
            RIExceptions riex = new RIExceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), RIExceptions.Type.MAJOR);
            riex.AddMinorExceptionString(BaseMessages.GetString("COULD_NOT_OPEN_FILE") + " " + Fex.getMessage() + " ");

            throw riex;
        }
        catch(DataFormatException DataEx) // data error
        {
            RIExceptions RIEX = new RIExceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), RIExceptions.Type.MAJOR);
            RIEX.AddMinorExceptionString(BaseMessages.GetString("BAD_FILE_FORMAT") + " " + DataEx.getMessage() + " ");

            throw RIEX;
        }catch(RIExceptions RIEx)
        {
            RIEx.AddMajorException(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"));
            throw RIEx;
        }

        // Skipped when an exception is thrown, so a failed download logs no exit line.
        BaseMessages.GetRILogger().fine(ExitFunc + "UpdateFirmware(SysVersion)");

        return RetVal;
    }

//******************************************************************************
    protected void SetManualDownloadCurrentVersions(SysVersionsOneAndTwo CurrentVersions)
    {
        // Each component is checked major, then minor, then rev, two hex digits per field from its
        // offset. The first mismatch sets that component's Major to 0, whichever field differed.
        String TempStr;
        int Val;
        TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos, APVerPos+2);
        Val = Integer.parseInt(TempStr, 16);
        // The 0xFF mask compares only the low byte, so a field holding -93 matches the digits "A3"
        // (163).
        if(Val != (CurrentVersions.APVer.Major & 0x00000000000000FF))
        {
            CurrentVersions.APVer.Major = 0;
        }
        else
        {
            TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos+2, APVerPos+4);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (CurrentVersions.APVer.Minor & 0x00000000000000FF))
            {
                CurrentVersions.APVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestAppFile(false).substring(APVerPos+4, APVerPos+6);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (CurrentVersions.APVer.Rev & 0x00000000000000FF))
                {
                    CurrentVersions.APVer.Major = 0;
                }
            }
        }


        TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos, RSVerPos+2);
        Val = Integer.parseInt(TempStr, 16);
        if(Val != (CurrentVersions.RSVer.Major & 0x00000000000000FF))
        {
            CurrentVersions.RSVer.Major = 0;
        }
        else
        {
            TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos+2, RSVerPos+4);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (CurrentVersions.RSVer.Minor & 0x00000000000000FF))
            {
                CurrentVersions.RSVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestRSFile(false).substring(RSVerPos+4, RSVerPos+6);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (CurrentVersions.RSVer.Rev & 0x00000000000000FF))
                {
                    CurrentVersions.RSVer.Major = 0;
                }
            }
        }

        // The FPGA version is checked only when the tool has an FPGA.
        if(HasFPGA)
        {
            TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos, FPGAVerPos+2);
            Val = Integer.parseInt(TempStr, 16);
            if(Val != (CurrentVersions.FPGAVer.Major & 0x00000000000000FF))
            {
                CurrentVersions.FPGAVer.Major = 0;
            }
            else
            {
                TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos+2, FPGAVerPos+4);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != (CurrentVersions.FPGAVer.Minor & 0x00000000000000FF))
                {
                    CurrentVersions.FPGAVer.Major = 0;
                }
                else
                {
                    TempStr = RIDataBase.GetLatestFPGAFile(false).substring(FPGAVerPos+4, FPGAVerPos+6);
                    Val = Integer.parseInt(TempStr, 16);
                    if(Val != (CurrentVersions.FPGAVer.Rev & 0x00000000000000FF))
                    {
                        CurrentVersions.FPGAVer.Major = 0;
                    }
                }
            }
        }

        String Latest = RIDataBase.GetLatestBootLoaderFile(false);
        String Manual = RIDataBase.GetLatestManualBootLoaderFile(false);

        // When the two bootloader names differ, the manual file is chosen if its major, minor or
        // rev digits, checked in that order, are strictly greater. A null name on either side
        // skips the comparison.
        if(Latest != null && Manual != null && !Latest.equals(Manual))
        {
            Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos, APVerPos+2);
            Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos, APVerPos+2);
            if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // Major version
            {
                RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
            }
            else
            {
                Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos+2, APVerPos+4);
                Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos+2, APVerPos+4);
                if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // Minor version
                {
                    RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
                }
                else
                {
                    Latest = RIDataBase.GetLatestBootLoaderFile(false).substring(APVerPos+4, APVerPos+6);
                    Manual = RIDataBase.GetLatestManualBootLoaderFile(false).substring(APVerPos+4, APVerPos+6);
                    if(Integer.parseInt(Manual, 16) > Integer.parseInt(Latest, 16)) // rev version
                    {
                        RIDataBase.SetBootLoaderFile(RIDataBase.GetLatestManualBootLoaderFile(true));
                    }
                }
            }
        }


        // The power monitor version is checked only for daughter board type 5 and only when a
        // power monitor file name exists.
        if(CurrentVersions.DaughterVer.Type == 5)
        {
            TempStr = RIDataBase.GetLatestPowerMonitorFile(false);
            if(TempStr != null)
            {
                TempStr = TempStr.substring(PowerMonVerPos, PowerMonVerPos + 2);
                Val = Integer.parseInt(TempStr, 16);
                if(Val != CurrentVersions.PowerMonVer.Major)
                {
                    CurrentVersions.PowerMonVer.Major = 0;
                }
                else
                {
                    TempStr = RIDataBase.GetLatestPowerMonitorFile(false).substring(PowerMonVerPos+2, PowerMonVerPos+4);
                    Val = Integer.parseInt(TempStr, 16);
                    if(Val != (CurrentVersions.PowerMonVer.Minor & 0x00000000000000FF))
                    {
                        CurrentVersions.PowerMonVer.Major = 0;
                    }
                    else
                    {
                        TempStr = RIDataBase.GetLatestPowerMonitorFile(false).substring(PowerMonVerPos+4, PowerMonVerPos+6);
                        Val = Integer.parseInt(TempStr, 16);
                        if(Val != (CurrentVersions.PowerMonVer.Rev & 0x00000000000000FF))
                        {
                            CurrentVersions.PowerMonVer.Major = 0;
                        }
                    }
                }
            }
        }
    }

//******************************************************************************
protected RIFirmwareDownloader GetFWDownloader(short DaughterBoard)
    {
        RIFirmwareDownloader RIFWDl = null;

        String DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);

        DefaultDir = DefaultDir + "/ext/" + ToolJarFile;
        // strip the initial slash
        if(DefaultDir.startsWith("/") && Utilities.isWindows())
        {
            DefaultDir = DefaultDir.substring(1);
        }

        String DownloadPath = RIDataBase.GetFirmwareDownloadFilePath();

        // Both paths use forward slashes so the startsWith test below compares like with like.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        MPLABDocumentLocator mdl = null;
        MPLABDocumentLocator BootLoaderMdl = null;
        String PowerMonFile = "";

        // it is possible that the RS doesn't have power monitoring - if so, don't add a pM file
        if(!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))
        {
            // Besides the RS version check, the power monitor file is added only for daughter
            // board type 5. Otherwise PowerMonFile keeps its initial value.
            if(DaughterBoard == 5)
            {
                PowerMonFile = RIDataBase.GetLatestPowerMonitorFile(false);
            }
        }

        // A download path outside the default jar location supplies its directory, the text before
        // the last "/". A path with no "/" makes substring throw StringIndexOutOfBoundsException.
        if(!DownloadPath.isEmpty() && !DownloadPath.startsWith(DefaultDir))
        {
            mdl = new RIDocLocator();
            mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));

            if(!RIDataBase.GetLatestBootLoaderFile(true).startsWith(DownloadPath.substring(0, DownloadPath.lastIndexOf("/"))))
            {
                // The bootloader is not under the download directory, so
                // locate it in the tool jar instead.
                BootLoaderMdl = new MPLABDocumentLocator();
                BootLoaderMdl.setJar(ToolJarFile);
            }
        }
        else
        {
            // With no separate download path, all images, bootloader included, come from the tool
            // jar and BootLoaderMdl stays null.
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);
        }

        RIFWDl = new RIFirmwareDownloader(RIDataBase.GetLatestAppFile(false), APVerPos,
                                          RIDataBase.GetLatestRSFile(false), RSVerPos,
                                          RIDataBase.GetLatestFPGAFile(false), FPGAVerPos,
                                          RIDataBase.GetLatestBootLoaderFile(false), mdl,
                                          PowerMonFile, PowerMonVerPos, BootLoaderMdl);

        return RIFWDl;
    }

    protected boolean SetFirmwareSuite(RIVer Version) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "SetFirmwareSuite(RIVer)");

        boolean RetVal = false;

        RIVer JamVersion = new RIVer();
        JamVersion.AlgType = RIDataBase.GetAlgType();
        JamVersion.Major = Version.Major;
        JamVersion.Minor = Version.Minor;
        JamVersion.Rev = Version.Rev;

        if(Commands.SetFirmwareSuite(Version) == 1)
        {
            RetVal = true;
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "SetFirmwareSuite(RIVer)");

        return RetVal;
    }

    protected boolean GetFirmwareInfo(boolean FirstTime) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "GetFirmwareInfo()");

        boolean RetVal = false;
        SysVersion Version = new SysVersion();
        SysVersion2 Version2 = new SysVersion2();

        if(Commands.GetFWInfo(Version) == 1)
        {
            // Stored before the RS check, because that check reads the RS version back from
            // RIDataBase.
            RIDataBase.SetCurrentFirmwareVersions(Version);

            // The version two data is only requested when the RS firmware is not older than the minimum power monitor version
            if(!RIData.MinPwrMonFWUpgradeVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().RSVer))
            {
                // A failed version two read returns false even though version one was already
                // stored.
                if(Commands.GetFWInfo2(Version2) == 1)
                {
                    RIDataBase.SetCurrentFirmwareVersions2(Version2);
                    RetVal = true;
                }
            }
            else
            {
                RetVal = true;
            }
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "GetFirmwareInfo()");

        return RetVal;
    }

    protected void ToolConnected()
    {
        ToolConnected.SetEvent();
        StatusError.ResetEvent();
    }
    
//******************************************************************************
    protected boolean CheckForUSBInit() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckForUSBInit()");

        boolean RetVal = true;
        RIStatusData Status = null;
       
        try 
        {
            // The first wait is 250 ms plus PostAPInitDelay: 8250 ms right after an image was
            // written, 250 ms otherwise.
            Thread.sleep(250+PostAPInitDelay);
            if(Commands.InitComm(GetInitCommCommand()))
            {

                // Cleared only once InitComm succeeds, so a failed attempt keeps the long wait for
                // the next call.
                PostAPInitDelay = 0; // we only want it 0 or 8 seconds.
                
                Thread.sleep(100);

                BaseMessages.GetRILogger().finer("Sending first status in USBInit method");
                if((Status = Commands.GetStatus()) == null)
                {
                    RetVal = false;
                }
                else
                {

                    // self test bit
                    if(Status.IsBitSet(64) != false)
                    {
                        BaseMessages.GetRILogger().finer("Running self test in USBInit method");
                        if(Commands.RunSelfTest() != 1)
                        {
                            RetVal = false;
                        }
                    }

                    // A failed first status or self test skips the one-second wait and the second
                    // status read.
                    if(RetVal == true)
                    {
                        Thread.sleep(1000);

                        // Check the status again, also for minor status errors
                        BaseMessages.GetRILogger().finer("Sending second status in USBInit method");
                        if((Status = Commands.GetStatus()) == null)
                        {
                            RetVal = false;
                        }
                        else
                        {

                            // major init pass bit
                            if(Status.IsBitSet(33) == false)
                            {
                                BaseMessages.GetRILogger().finer("ssMajInitPass failed in USBInit method");
                                // Without the init pass bit, DecipherStatus decides; only its
                                // false result fails the check.
                                if(!DecipherStatus(Status, RIStatusInfoInterface.Type.Init))
                                {
                                    RetVal = false;
                                }
                            }
                        }
                    }
                }
            }
        } 
        catch (InterruptedException e) {}
            
        BaseMessages.GetRILogger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    protected short GetInitCommCommand()
    {
        // Protected so a subclass can send a different InitComm value.
        return 37;
    }

//******************************************************************************
    protected void SetPostAPInitDelay()
    {
        // Wait 8 seconds after a firmware download before talking to the tool again.
        PostAPInitDelay = 8000;
    }

    public boolean SendDatabaseInfo(RIDevDataBaseInfo NewDDS) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendDatabaseInfo()");

        boolean RetVal = false;

        RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
        RIDevDataBaseInfo DDS;
        // A null argument sends the DDS held in RIDataBase.
        if(NewDDS != null)
        {
            DDS = NewDDS;
        }
        else
        {
            DDS = RIDataBase.GetDDS();
        }

        // Success here is any positive response, not only 1 as with the other commands.
        if(Commands.SetDDS(DDS) > 0)
        {
            RetVal = true;
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendDatabaseInfo()");

        return RetVal;
    }

    // Sets or clears the slave debug enable bits in the device database info.
    public void SetSlaveDebugBits(boolean InDebug)
    {
        ArrayList<ConfigFieldInfo> CFIs = CfgChecker.GetSlaveDebugBitInfo();
        RIDevDataBaseInfo DDS = RIDataBase.GetDDS();
        // Only the first field is used. A null or empty list leaves the stored DDS untouched.
        if(CFIs != null && !CFIs.isEmpty())
        {
            ConfigFieldInfo CFI = CFIs.get(0);
            int Mask = (int)CFI.Mask;
            int Val = (int)CFI.Val;

            if(InDebug)
            {
                // Set the Enable bit to 1
                DDS.SetMemDescAddr(13, Val);
            }
            else
            {
                // Clear out the enable bit
                Val = Val ^ 0xFFFFFFFF;
                // Together with the XOR above this yields Mask & ~Val. For Mask 0x0C and Val 0x04
                // the result is 0x08: the field's other bits set and the enable bits clear.
                Val = Val & Mask;
                DDS.SetMemDescAddr(13, Val);
            }
            RIDataBase.SetDDS(DDS);
        }
    }
    /**
     * This field has the same name as the imported TestMemory type. "TestMemory.class" below is a
     * class literal, so it always means the type, never this field.
     */
    PhysicalMemory TestMemory = null;
    ToolExecMediator ExecMediator = null;

    /**
     * Loads the debug executive through ExecMediator, collapses its load records into one, and
     * writes it to the tool. If ExecMediator is null or no record is loaded, NO_DBG_EXEC is still
     * reported, but nothing is thrown.
     */
    protected void DownloadDebugExec() throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "DownloadDebugExec()");
        boolean RetVal = false;
        RIHexFileReader HexReader = null;
        String DbgExecStr = null;
        int[] StartAddr = new int[1];
        RIDataBase.GetFullDebugExecFilePath();
        LoadRecord LR = null;
        RIExceptions DBGExecException = null;

        try {
                if (ExecMediator != null){
                   LR = ExecMediator.CollapseLoadRecords(ExecMediator.LoadDebugExec());
                   if (LR != null){
                       if (VerboseFWInfo){
                           // File name lookup order is plugin board name, then header name, then
                           // "hdr", then "de". Every lookup failure is swallowed so that verbose
                           // output can never stop the download.
                           try{
                                String DeName = ExecMediator.getFilename("de");
                                String PluginBoardName = RIDataBase.GetPluginBoardName();
                                if (PluginBoardName != null && !PluginBoardName.isEmpty()){
                                    DeName = ExecMediator.getFilename(PluginBoardName);
                                    if (DeName == null || DeName.isEmpty()){
                                        String HdrName = RIDataBase.GetHeaderName();
                                        if (!HdrName.isEmpty()){
                                            DeName = ExecMediator.getFilename(HdrName);
                                            if (DeName == null || DeName.isEmpty()){
                                                DeName = ExecMediator.getFilename("hdr");
                                            }
                                            if (DeName == null || DeName.isEmpty()){
                                                DeName = ExecMediator.getFilename("de");
                                            }
                                        }
                                        else{
                                            DeName = ExecMediator.getFilename("de");
                                        }
                                    }
                                }
                                else{
                                    String HdrName = RIDataBase.GetHeaderName();
                                    if (!HdrName.isEmpty()){
                                        DeName = ExecMediator.getFilename(HdrName);
                                        if (DeName == null || DeName.isEmpty()){
                                            DeName = ExecMediator.getFilename("hdr");
                                        }
                                        if (DeName == null || DeName.isEmpty()){
                                            DeName = ExecMediator.getFilename("de");
                                        }
                                    }
                                }
                               if (DeName != null){
                                    BaseMessages.OutputStandardMessage("DebugExcec = " + DeName, true);
                                }
                               else{
                                   BaseMessages.OutputStandardMessage("\nNo DebugExec file name was found", true);
                               }
                           }
                           catch(Exception e){
                           }
                       }
                       // A TestMemory record always starts at address 0, whatever target address
                       // it carries.
                       if (LR.getMemType() == TestMemory.class){
                           RIDataBase.SetDebugExecStartAddr(0, TestMemory.class);
                       }
                       else{
                            RIDataBase.SetDebugExecStartAddr(LR.getTargetAddress(), LR.getMemType());
                       }
                      byte[] HexFileBuf = LR.getByteBuffer();
                      // The byte count returned after reordering is what gets sent, not the
                      // original buffer length.
                      int Len = DeviceFamily.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length); 
                      RetVal = Commands.WriteDebugExec(RIDataBase.GetDebugExecStartAddr(), Len, HexFileBuf);
                  }
                }

            
        } catch (RIExceptions RIEx) {
            DBGExecException = RIEx;
            RetVal = false;
        } finally {
            // This runs for every exit path. A caught RIExceptions is rethrown from here with the
            // NO_DBG_EXEC text added. An unchecked exception still gets the message and then
            // propagates.
            if (RetVal == false) {
                BaseMessages.KeyOutputErrorMessage("NO_DBG_EXEC", false);
                if (DBGExecException != null) {
                    DBGExecException.AddMajorException(BaseMessages.GetString("NO_DBG_EXEC"));
                    throw DBGExecException;
                }
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "DownloadDebugExec()");
    }

    /**
     * Returns true when there is nothing to download: no mediator, no program executive for this
     * device, or no load record. It returns false or throws only when the write fails.
     */
    protected boolean DownloadProgramExec() throws RIExceptions {
        BaseMessages.GetRILogger().fine(EnterFunc + "DownloadProgramExec()");
        boolean RetVal = true;

        RIHexFileReader HexReader = null;
        int[] StartAddr = new int[1];
        RIDataBase.GetFullProgramExecFilePath();
        RIExceptions PGMExecException = null;

        try {
                if (ExecMediator != null && RIDataBase.GetHasPgmExec() == true){
                    if (VerboseFWInfo){
                        String PeName = ExecMediator.getFilename("pe");
                        if (PeName != null){
                            BaseMessages.OutputStandardMessage("ProgramExcec = " + PeName, true);
                        }
                        else{
                            BaseMessages.OutputStandardMessage("\nNo DebugExec file name was found", true);
                        }
                    }
                    LoadRecord LR = ExecMediator.CollapseLoadRecords(ExecMediator.LoadProgramExec());
                    if (LR != null)
                    {
                        byte[] HexFileBuf = LR.getByteBuffer();
                        int NewBytes = DeviceFamily.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length);
                        // The program executive is always written starting at address 0.
                        RetVal = Commands.WriteProgramExec(0L, NewBytes, HexFileBuf);
                    }
                }
        } catch (RIExceptions RIEx) {
            PGMExecException = RIEx;
            RetVal = false;
        } finally {
            // Same pattern as DownloadDebugExec: report first, then rethrow the caught exception
            // with NO_PGM_EXEC added.
            if (RetVal == false) {
                BaseMessages.KeyOutputErrorMessage("NO_PGM_EXEC", false);
                if (PGMExecException != null) {
                    PGMExecException.AddMajorException(BaseMessages.GetString("NO_PGM_EXEC"));
                    throw PGMExecException;
                }
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "DownloadProgramExec()");
        return RetVal;
    }

    protected boolean ReadSpecificConfigArea(long Addr, int Numbytes, byte[] Buf, boolean DontSendBrackets)throws RIExceptions {
        // reads the whole config area from the target, then copies the requested part into Buf

        long Start = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
        long End = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG);
        // The end address is inclusive. For example, Start 0x8007, End 0x8008 and 2 bytes per
        // address give (0x8008 - 0x8007 + 1) * 2 = 4 bytes.
        int TotalBytes = (int)((End - Start + 1) *
                                RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG));
        byte[] TotalBuf = new byte[TotalBytes];


        boolean RetVal = ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_CFG, Start, TotalBytes, TotalBuf, false);

        // Now pull out subset buffer
        int Index = (int)((Addr - Start) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG));

        // The copy happens even when the read returned false, so Buf then holds whatever TotalBuf
        // contained.
        System.arraycopy(TotalBuf, Index, Buf, 0, Numbytes);
        return RetVal;
    }

    protected void SetPowerForLVP()throws RIExceptions {
        EmulatorPowerSetup PwrSetup = new EmulatorPowerSetup();
        CalculateEmulatorPowerValues(PwrSetup);
        short Power = PwrSetup.GetEmulatorPower();
        // Sets bit 0x10 on top of the computed power value and keeps all other bits.
        Power |= 0x10;
        PwrSetup.SetEmulatorPower(Power);
        // The 500 ms wait happens only when the command returns 1. An interrupt ends the wait
        // early and is ignored.
        if (Commands.SetEmulatorPower(PwrSetup) == 1){
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {}
        }
    }

    /**
     * Checks the LVP config field on the target against the user's LVP choice. Power is set up
     * before the config word is read. Returns true when no checker or no LVP field info exists.
     */
    protected boolean ReadAndDecipherLVP()throws RIExceptions {
        boolean RetVal = true;
        if (CfgChecker != null){
            ConfigFieldInfo CFI = CfgChecker.GetLVPInfo();
            if (CFI != null){
                int Bytes = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
                byte[] Buf = new byte[Bytes];
                SetPowerForLVP();
                ReadSpecificConfigArea(CFI.Addr, Bytes, Buf, false);
                long Val = 0;

                boolean LVPOn = false;
                long LVPOnVal = CFI.Val;
                if (LVPOnVal != 0){
                    // shift the expected value up to the position of the mask
                    long Mask = CFI.Mask;
                    // CFI.Mask must have at least one set bit here, because the loop stops at its
                    // lowest set bit. Example: Mask 0x0080 and Val 1 shift seven times, giving
                    // 0x80.
                    while ( (Mask & 1) == 0 ){
                        Mask = Mask >> 1;
                        LVPOnVal = LVPOnVal << 1;
                    }
                    LVPOnVal &= CFI.Mask;
                }

                // Only 1, 2 and 4 byte config words are decoded. Any other width leaves Val at 0.
                // Multi-byte words are flipped in byte order and masked to their unsigned width.
                switch(Bytes){
                    case 1:
                        Val = Buf[0] & 0xFF;
                        break;
                    case 2:
                        Val = Con.ShortFlipEndian(Con.BufToShort(Buf)) & 0xFFFF;
                        break;
                    case 4:
                        Val = Con.IntFlipEndian(Con.BufToInt(Buf)) & 0xFFFFFFFFL;
                        break;
                }
                Val &= CFI.Mask;
                if (Val == LVPOnVal){
                    LVPOn = true;
                }
                // LVP that is off in the config bits is an error only when the user asked to use
                // LVP.
                if (!LVPOn && RIDataBase.GetUseLVP()){
                    CancelledByUser = true;
                    RetVal = false;
                    throw new RIExceptions(BaseMessages.GetString("MUST_NOT_USE_LVP_WHEN_LVPCFG_OFF"), RIExceptions.Type.MAJOR,  MDBCommonToolException.eCommonToolExceptionErrors.INVALID_TARGET_VOLTAGE);
                }
            }
        }
        return RetVal;
    }
    
    /**
     * Runs the config checks, then sends the debug options. The options are sent only if every
     * check passed.
     */
    protected boolean PreProgram()throws RIExceptions {
        BaseMessages.GetRILogger().finer(EnterFunc + "PreProgram()");
        boolean RetVal = true;
        ConfigChecksResult CCR = null;
        if (CfgChecker != null){
            CfgChecker.SetConfigChecks(DetermineConfigChecks());
            CCR = CfgChecker.CheckConfigs();
        }

        // CCR is non-null only when CfgChecker is set, so CfgChecker can be used below.
        if (CCR != null){
            // The checker's message is shown even when it allows continuing.
            if (!CCR.Message.isEmpty()){
                BaseMessages.OutputErrorMessage(CCR.Message, true);
            }
            if (!CCR.Continue){
                RetVal = false;
            }
            try {
                if (RIDataBase.GetUseFRCInDebugMode() && CfgChecker.CheckField(101, false)){
                    RetVal = false;
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FRCINDEBUG_NEEDS_CLOCKSWITCHING"), true);
                }
            } catch (NoSuchFieldException Ex) {
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("CANT_FIND_CLOCKSWITCHING"), true);;
            }
        }

        if (RetVal){
            RetVal = SendDebugOptions();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PreProgram()");
        return RetVal;
    }


    /**
     * Only checks when the calibration address is the last program memory address. Any read
     * failure is ignored.
     */
    protected void CheckCalValues(){
        // Read cal value, if possible
        long Addr = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM);
        byte[] Buf = new byte[2];;

        if (RIDataBase.GetDDS().GetCalibrationAddr() == Addr){
            try {
                if (ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_PGM, Addr, 2, Buf, false)){
                    int Val = DeviceFamily.GetCalMemOpCode();
                    // Integer.MAX_VALUE from GetCalMemOpCode means the family has no opcode to
                    // compare.
                    if (Val != Integer.MAX_VALUE){
                        short RecVal = this.Con.ShortFlipEndian(this.Con.BufToShort(Buf));

                        // Only the high byte of the read word is compared with the opcode. For
                        // example, 0x3480 is compared as 0x3400.
                        if ((short)Val != (RecVal & 0xff00)){
                            BaseMessages.OutputErrorMessage(String.format(BaseMessages.GetString("INVALID_CAL_VAL"), Buf[1]), false);
                        }
                    }
                }
            }
            catch (Exception EE){
                //if target down (or many other failures), ReadMemoryDirectlyFromTarget will throw exception; but we should not interrupt processing if read of cal value fails
            }
        }
    }

    /**
     * Builds the flag word passed to CfgChecker.SetConfigChecks. Debug sessions and production
     * programming set different flags. Flag 0x200 depends only on the plugin board ID and applies
     * in both modes.
     */
    protected long DetermineConfigChecks(){
        long CfgCheckFlags = 0;
        String DevName = RIDataBase.GetDeviceName();
        String HdrName = RIDataBase.GetHeaderName();

        if (DeviceFamily.CPIsPermanent(DevName,RIDataBase.GetIDRevision(ActualDevIdRevision))){
            CfgCheckFlags |= 0x400L;
        }

        // Debug mode. Flag 2 can come from the device family, the header list or the device name
        // list.
        if (ProductionProgrammer == false){
            if (!ResAssembler.SupportsBreakOnWDT()){
                 CfgCheckFlags |= 1L;
            }
            if (DeviceFamily.DisablePUTB4DbgPgm()){
                CfgCheckFlags |= 2L;
            }

            // This flag is always set in debug mode.
            CfgCheckFlags |= 0x8000000L;

            if ((CfgCheckFlags & 0x400L) != 0x400L){  //can't check config if device is protected
                CfgCheckFlags |= 8L;
            }
            // The emulation engine name must not be null here.
            if (RIDataBase.GetEmulationEngineName().equals("16fv1")){
                CfgCheckFlags |= 0x20L;
            }
            if (HdrUsed == false){
                CfgCheckFlags |= 0x40L;
            }

            // The device name list is consulted only when no header name is given. A header
            // outside the list does not fall back to it.
            if (HdrName != null && !HdrName.isEmpty())  {
                if (HdrName.equals("AC244035") ||
                        HdrName.equals("AC244036") ||
                        HdrName.equals("AC244055") ||
                        HdrName.equals("AC244046") ||
                        HdrName.equals("AC244047") ||
                        HdrName.equals("AC244051") ||
                        HdrName.equals("AC244052") ||
                        HdrName.equals("AC244056") ||
                        HdrName.equals("AC244057") ||
                        HdrName.equals("AC244048")){
                    CfgCheckFlags |= 2L;
                }
            }
            else{// without a header name, the device name is used to determine
                // DevName must not be null on this path.
                if (
                    (DevName.equals("PIC16F1939")) || (DevName.equals("PIC16F1938")) || (DevName.equals("PIC16F1829")) || (DevName.equals("PIC16F1825")) ||
                    (DevName.equals("PIC16F1459")) || (DevName.equals("PIC16F1458")) || (DevName.equals("PIC16F1455")) ||
                    (DevName.equals("PIC16F1716")) || (DevName.equals("PIC16F1713")) ||
                    (DevName.equals("PIC12F1572")) ||
                    (DevName.equals("PIC16F1847")) ||
                    (DevName.equals("PIC16F1709")) || (DevName.equals("PIC16F1705")) ||
                    (DevName.equals("PIC16F1509")) || (DevName.equals("PIC16F1508")) ||
                    (DevName.equals("PIC16F1527")) || (DevName.equals("PIC16F1526")) ||
                    (DevName.equals("PIC16F1783")) || (DevName.equals("PIC16F1782")) || (DevName.equals("PIC16F1784")) ||
                    (DevName.equals("PIC16F1786")) || (DevName.equals("PIC16F1787")) ||
                    (DevName.equals("PIC16F1788")) || (DevName.equals("PIC16F1789")) ||
                    (DevName.equals("PIC16F1704")) || (DevName.equals("PIC16F1708")) ||
                    (DevName.equals("PIC16F1946")) ||  (DevName.equals("PIC16F1947")) ||
                    (DevName.equals("PIC16F1519")) || (DevName.equals("PIC16F1518")) ||
                    (DevName.equals("PIC16F1516")) || (DevName.equals("PIC16F1517")) ||
                    (DevName.equals("PIC16F1512")) || (DevName.equals("PIC16F1513")) ||
                    (DevName.equals("PIC16F1904")) || (DevName.equals("PIC16F1906")) || (DevName.equals("PIC16F1907")) ||
                    (DevName.equals("PIC16LF1939")) || (DevName.equals("PIC16LF1938")) || (DevName.equals("PIC16LF1829")) ||
                    (DevName.equals("PIC16LF1825")) ||
                    (DevName.equals("PIC16LF1459")) || (DevName.equals("PIC16LF1458")) || (DevName.equals("PIC16LF1455")) ||
                    (DevName.equals("PIC16LF1716")) || (DevName.equals("PIC16LF1713")) ||
                    (DevName.equals("PIC12LF1572")) || (DevName.equals("PIC16LF1847")) ||
                    (DevName.equals("PIC16LF1509")) || (DevName.equals("PIC16LF1508")) ||
                    (DevName.equals("PIC16LF1527")) || (DevName.equals("PIC16LF1526")) ||
                    (DevName.equals("PIC16LF1783")) || (DevName.equals("PIC16LF1782")) || (DevName.equals("PIC16LF1784")) ||
                    (DevName.equals("PIC16LF1786")) || (DevName.equals("PIC16LF1787")) ||
                    (DevName.equals("PIC16LF1788")) || (DevName.equals("PIC16LF1789")) ||
                    (DevName.equals("PIC16LF1709")) ||
                    (DevName.equals("PIC16LF1705")) || (DevName.equals("PIC16LF1946")) ||
                    (DevName.equals("PIC16LF1947")) || (DevName.equals("PIC16LF1519")) ||
                    (DevName.equals("PIC16LF1518")) || (DevName.equals("PIC16LF1516")) || (DevName.equals("PIC16LF1517")) ||
                    (DevName.equals("PIC16LF1512")) || (DevName.equals("PIC16LF1513")) ||
                    (DevName.equals("PIC16LF1904")) ||
                    (DevName.equals("PIC16LF1906")) || (DevName.equals("PIC16LF1907"))){
                    CfgCheckFlags |= 2L;

                }
            }

        }
        else{  //production
            // Production mode. Flag 0x100 is set only when the family disallows LVP and BORV for
            // this device.
            if (!DeviceFamily.AllowLVPandBORV(RIDataBase.GetDeviceName())){
                CfgCheckFlags |= 0x100L;
            }
        }

        if (RIDataBase.GetPluginBoardId() == 4){
             CfgCheckFlags |= 0x200L;
        }
        return CfgCheckFlags;
    }

    /**
     * The base class never sends the program speed. It is protected, so subclasses can override
     * it.
     */
    protected boolean OkToSendPgmSpeed(){
        return false;
    }
    UsedMemoryUtil                               UsedMem = null;
    protected boolean          			TargetDirty=true;
    protected boolean                                           InProgrammerToGo = false;
    protected boolean                                           FirstChunk = true;


    /**
     * Returns false on failure. A caught RIExceptions is rethrown only when it wraps an MDB
     * exception; otherwise only the result reports the failure.
     */
    public boolean ProgramDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine( EnterFunc + "ProgramDevice()");

		boolean			RetVal=false;
		OpDescriptor	TempOpDes=null;
		RIExceptions	PgmException=null;
		String			FailedStr=BaseMessages.GetString("FAILED_2_PGM_DEVICE");
        boolean BracketsSent = false;

        ConfigChecksResult Error=null;

		// FirstChunk is a field, so it is reset for each call. "PROGRAMMING" is shown until a
		// chunk's descriptor has been set up.
		FirstChunk=true;
        boolean CalMemSent = false;
        boolean ProgrammingOccurred = false;
        boolean MadeItToProgramming = false;
        boolean spaceflag=true;
		try
		{
			// If BeginOperation fails, the finally block still calls EndOperation, sends
			// PROGRAM_DONE and reports FailedStr, even though PROGRAM_START was never sent.
			if(RetVal=BeginOperationAndClearPCOverride())
			{	
		        // The empty-message MAJOR exception is caught below, so FailedStr is reported.
		        if (!PreProgram())
		                    throw new RIExceptions("",RIExceptions.Type.MAJOR);
				//Notify MPLAB
				Notify( ToolEvent.EVENTS.PROGRAM_START );
				BaseMessages.RaiseToolWindow();

				GetRuntimeToolSettings();
				PreserveMemoryRanges();

                if(!ProductionProgrammer)
                    DownloadDebugExec();

				if(SendPgmExecB4Program())
					DownloadProgramExec();

                //	Setup OP Descriptor
				OpDescriptor	OpDes=new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);

				SetMemoryRegionOptions(OpDes,true);
				if(RIDataBase.GetEraseAllB4Pgming())
					OpDes.SetOptionBit(0);
				else
					OpDes.ClearOptionBit(0);

				if(OkToSendPgmSpeed())
					OpDes.SetProgramSpeed(RIDataBase.GetVariableSpeedPgmScalar());
 
				//Set or clear the preserve aux mem option
				if((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) != 0) && RIDataBase.GetDoNotEraseAuxMem())
					OpDes.SetOptionBit(12);
				else
					OpDes.ClearOptionBit(12);
 
                //Make sure we are not in an unsupported OP mode
				if(!CheckForSSPConflicts(OpDes) && SetupProgrammerToGo(OpDes))
				{
                     //Put the target device in progmode
					if(RetVal=SendBrackets(true))
                    {
                        //Output memory areas
                        String Areas = GetMemoryAreasDispalyString(OpDes);
                        if (Areas.length()>0)
                        {
                            BaseMessages.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);
                            BaseMessages.OutputMessage(Areas, false);
                        }

						// Bit 3 ends up set only when calibration memory was sent here, before the
						// chunk loop.
						OpDes.ClearOptionBit(3);

						// Send Calibration memory one time
						if ((NeedToChunkify(OpDes)) && (RIDataBase.GetProgramCalMem()))
                        {
                            CalMemSent = true;
							SendCalMem ();
							OpDes.SetOptionBit(3);
						}

                        // From here on, the finally block takes the target back out of program
                        // mode.
                        BracketsSent = true;

                        // GetNextChunk advances OpDes. The loop stops at the first failure or when
                        // no chunks remain.
                        while (RetVal && ((TempOpDes = GetNextChunk(OpDes, false)) != null))
                        {
                            // Bit 0 carries the erase-all-before-programming choice made above.
                            if((TempOpDes.GetOptions() & 1) ==  1)
                            {
                                OutputMessage("ERASING_DEVICE", true);
								spaceflag = false;
                            }
                            MadeItToProgramming = true;
                            if (FirstChunk)
                                OutputMessage("PROGRAMMING",spaceflag);

							if(TempOpDes.GetRegions()!=0)
                            {
                                ProgrammingOccurred = true;
                            }

                            // Ignored chunks still count as reaching programming, and as
                            // programming having occurred when they have regions.
                            if(!TempOpDes.IgnoreOperation)
                            {
                                //Set Memory endmarker
                                if ((RetVal = SendMemory(TempOpDes)) == true)
                                {
                                    // A clone is used so that peeking for a following chunk does
                                    // not advance OpDes. Bit 13 marks the last chunk.
                                    OpDescriptor	CheckForLastChunk = OpDes.Clone();
                                    if (GetNextChunk(CheckForLastChunk,false) == null)
                                        TempOpDes.SetOptionBit(13);

                                    //Setup Operation
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1)
                                        RetVal=false;
                                    else
                                        FirstChunk=false;
                                    
                                    if (RIDataBase.GetProgramCalMem() && !CalMemSent)
                                       SendCalMem ();
                                }

								// In programmer-to-go mode, no program command is sent per chunk.
								if(RetVal && !InProgrammerToGo)
								{
		                    		RetVal=SendProgramCommand();
								}
                            }
                        }

						// Family specific delay between programming and post programming
						DeviceFamily.DelayBetweenPgmAndPostPgm(RIDataBase.GetSubFamily());

						if (RetVal && DeviceFamily.VerifyCFGsOnPCAfterProgram())
						{
							RetVal = BlankCheckVerifyConfigsOnPC(false);
						} else 
						{
                            /* Send cfg words individually */
                            ArrayList<MemoryRegion> MR=null;
                            // A production programmer sends config words only when the image uses
                            // configuration memory.
                            if (RetVal && RIDataBase.GetSendIndividualConfigWords() && !InProgrammerToGo
								&& (!ProductionProgrammer || ((MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class)) != null && MR.size() > 0)))
							{
                                ProgrammingOccurred = true;
                                if(!DeviceFamily.IgnoreCfgBits(ProductionProgrammer,"Program"))
				                    SendIndividualConfigWords();
								if(!ProductionProgrammer)
								{
                                    //Reset this operation descriptor
                                    TempOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                                    TempOpDes.SetRegions(128);
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1)
                                        RetVal = false;
                                    else
                                        RetVal = SendProgramCommand();
								}
							}
                        }

                        //Success
                        if(RetVal)
                        {
                            FailedStr = BaseMessages.GetString("PROGRAM_COMPLETE");
                            PostProgram();
                        }
                    }
 				}
                else
                    RetVal=false;
			}
		}
        catch(RIExceptions RIEx)
        {
	        //Try to report this error to the user
            BaseMessages.OutputErrorMessage(FailedStr,false);
            RetVal=false;
            PgmException=RIEx;
        }
        finally
        {
            // Program-to-go is entered only after program mode is left successfully. Errors here
            // clear RetVal but are not rethrown.
            if (BracketsSent)
            {
                try
                {
			        if (SendBrackets(false))
			        	EnterProgramToGo();
                }
                catch(RIExceptions RIEx)
                {
                    OutputMessage(RIEx);
                    RetVal=false;
                }
                catch (Exception Ex)
                {
                    RetVal = false;
                }
            }

            // Skipped for the production programmer, which never downloads the debug executive.
            if(!ProductionProgrammer)
                InvalidateSWBPs();

            // EndOperation and PROGRAM_DONE run on every path, including failure.
            EndOperation();

            //Notify MPLAB
            Notify( ToolEvent.EVENTS.PROGRAM_DONE );

            //Pass the tool exception on to upper levels
            if(PgmException != null)
            {
                OutputMessage(PgmException);
                if (PgmException.HasMDBException())
                    throw PgmException.GetMDBException();
            }
			else if(!RetVal)
            {
                BaseMessages.OutputErrorMessage(FailedStr,false);
                DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            }
			else
            {
                // When the chunk loop never ran, a successful call prints neither message.
                if(MadeItToProgramming)
                {
                    if (ProgrammingOccurred)
                        OutputMessage("PROGRAM_COMPLETE");
                    else
                    {
                        OutputMessage("NO_PROGRAMMING_ATTEMPTED");
                    }
                }
                // Cleared only on success, so any failure leaves the target marked dirty.
                TargetDirty=false;
            }
            
            if(InProgrammerToGo)
                OutputMessage("IN_PGM_TO_GO_MODE",true);
           }

		//Log the function exit
		BaseMessages.GetRILogger().fine( ExitFunc + "ProgramDevice()");


		return RetVal;
    }
	PhysicalMemory PgmMemory = null;
	PhysicalMemory CfgMemory = null; 
	boolean KlugeFirstTime = true;
	protected MemoryRangeHandler MRH = new MemoryRangeHandler();
	protected PreserveMemRangeHandler PMRH = new PreserveMemRangeHandler();

	public boolean ProgramDevice2() throws MDBCommonToolException {

		BaseMessages.GetRILogger().fine(EnterFunc + "ProgramDevice()");
		boolean RetVal = false;
		OpDescriptor TempOpDes = null;
		OpDescriptor RangesOpDes = null;
		OpDescriptor LastOpDes = null;
		RIExceptions PgmException = null;
		String FailedStr = BaseMessages.GetString("FAILED_2_PGM_DEVICE");
		boolean BracketsSent = false;
		ConfigChecksResult Error = null;
		// Reset here and again after preserving, so the first chunk of the real programming pass
		// is seen as first.
		FirstChunk = true;
		boolean CalMemSent = false;
		boolean ProgrammingOccurred = false;
		boolean MadeItToProgramming = false;
		boolean FirstTime = true; // First time through the loop
		boolean LastTime = false;

		try {
			// check for write-locked target
			if(RIDataBase.getIsTargetWriteLocked()){
				BaseMessages.OutputErrorMessage(BaseMessages.GetString("WRITE_LOCK_WARNING"), false);
				// A write-locked target aborts before the operation begins, so nothing is sent and
				// the brackets are never opened.
				throw new RIExceptions(BaseMessages.GetString(""), RIExceptions.Type.MAJOR);
			}
			RetVal = BeginOperationAndClearPCOverride();
			if (RetVal) {
				if (!PreProgram())
					throw new RIExceptions("", RIExceptions.Type.MAJOR);

				Notify(ToolEvent.EVENTS.PROGRAM_START);
				BaseMessages.RaiseToolWindow();
				GetRuntimeToolSettings();

				if (RIDataBase.GetIsMasterDevice())
					SendDatabaseInfo(null);

				String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				// The debug executive is downloaded only in debug mode, never for a production
				// programmer.
				if (!ProductionProgrammer)
					DownloadDebugExec();

				if (SendPgmExecB4Program()) // send executable code down to jam
					DownloadProgramExec();

				// This opdescriptor is used to setup options for this session only
				OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);

				SetMemoryRegionOptions(OpDes, true);
				MemRangeErr = PMRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
				SetMemoryRegionOptions(OpDes, true);
				PreserveMemoryRanges2();

				FirstChunk = true;

				// MRH is initialized a second time, after the preserve step; the chunk loop below
				// walks its regions from this state.
				MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
				if (!MemRangeErr.isEmpty())
					throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);

				// Option bit 0: erase before programming
				if (RIDataBase.GetEraseAllB4Pgming())
					OpDes.SetOptionBit(0);
				else
					OpDes.ClearOptionBit(0);

				// Only send the speed scalar if it won't cause confusion to the firmware
				if (OkToSendPgmSpeed()) {
					OpDes.SetProgramSpeed(RIDataBase.GetVariableSpeedPgmScalar());
				}

				// Option bit 12: do not erase auxiliary memory
				if ((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) != 0) && RIDataBase.GetDoNotEraseAuxMem())
					OpDes.SetOptionBit(12);
				else
					OpDes.ClearOptionBit(12);

				if (!CheckForSSPConflicts(OpDes)) {
					if (SetupProgrammerToGo(OpDes)) {
						if (RetVal = SendBrackets(true)) {
							// Option bit 3 is set only when calibration memory has already gone
							// out up front.
							OpDes.ClearOptionBit(3);
							// Send the calibration memory up front when the operation is chunked
							if (NeedToChunkify(OpDes) && RIDataBase.GetProgramCalMem()) {
								CalMemSent = true;
								SendCalMem();
								OpDes.SetOptionBit(3); 
							}

							int FirstTimeOptions = OpDes.GetOptions();
							// LastOpDes holds what remains to be programmed once the individual ranges are done
							LastOpDes = OpDes.Clone();

							
							// The remainder carries no options, so erase and the other first-time
							// bits are not repeated on it.
							LastOpDes.SetOptions(0);

							boolean spaceflag = true; // For display stuff
							while (true) {
								// The loop ends only after every region is used up and the
								// LastOpDes remainder has been sent.
								if (!MRH.HasMoreRegions() && LastTime) {
									DeviceFamily.DelayBetweenPgmAndPostPgm(RIDataBase.GetSubFamily());

									// Individual config bit download and program
									if (RetVal && DeviceFamily.VerifyCFGsOnPCAfterProgram())
										RetVal = BlankCheckVerifyConfigsOnPC(false);
									else if ((RetVal) && RIDataBase.GetSendIndividualConfigWords() && !InProgrammerToGo) {

										ArrayList<MemoryRegion> MR = null;
										// Configs are programmed when always-program is set, in
										// debug mode, or when a production image actually uses
										// config memory; the used ranges are only fetched in that
										// last case.
										if (RIDataBase.GetAlwaysProgramConfigs() || !ProductionProgrammer
												|| ((MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class)) != null && MR.size() > 0)) {
											ProgrammingOccurred = true;
											if (!DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Program"))
												SendIndividualConfigWords();
											if (!ProductionProgrammer) {
												// In debug mode, send the CFG memory down to the emulator so it has
												// the up-to-date shadow data.
												TempOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
												// Region mask 128 selects CFG memory alone for the
												// shadow update.
												TempOpDes.SetRegions(128);
												if (Commands.SetOpDescriptor(TempOpDes) != 1) {
													RetVal = false;
												} else {
													RetVal = SendProgramCommand();
												}
											}
										}
									}
									if (RetVal) {
										FailedStr = BaseMessages.GetString("PROGRAM_COMPLETE");
										PostProgram();
									}
									break;
								}// !hasMoreRegions && lastTime

								// An FBoot region in the remainder is sent first as its own
								// descriptor carrying the first-time options, then removed from
								// LastOpDes so it is not sent again.
								if ((LastOpDes.GetRegions() & 0x40000) == 0x40000) {
									// If FBoot appears in LastOpDesc, we have to set up the Opdesc manually
									OpDes = new OpDescriptor(LastOpDes.GetFirmwareVersion());
									OpDes.SetRegions(0x40000);
									OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, LastOpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot));
									OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, LastOpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot));
									OpDes.SetOptions(FirstTimeOptions);
									LastOpDes.ClearRegionBit(0x40000);
									LastOpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, 0);
									LastOpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, 0);
									// Cleared so the first-time options are attached to one
									// descriptor only.
									FirstTimeOptions = 0;
								} else {
									OpDes = GetNextRanges();
									if (OpDes == null) {
										// With no ranges left, the remainder in LastOpDes becomes
										// the final descriptor.
										LastTime = true; // If there are no more ranges to chunk, don't try to chunk much of anything
										OpDes = LastOpDes; // Set us up to do the remainder of Last
									}
									if (FirstTime) {
										OpDes.SetOptions(FirstTimeOptions); // Now add back in the options

										// Now the display stuff
										if ((OpDes.GetOptions() & 1) == 1) { // Erase option is set
											OutputMessage("ERASING_DEVICE", true);
											spaceflag = false;
										}
										OutputMessage("PROGRAMMING", true);
										BaseMessages.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);
									}

									String Areas;
									if (!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty())
										BaseMessages.OutputMessage(Areas, false);
								}

								BracketsSent = true;
								while (RetVal && (TempOpDes = GetNextChunk(OpDes, false)) != null) {
									// FBoot chunks leave FirstTime set, so the erase and area
									// headers still print for the first ordinary range.
									if ((TempOpDes.GetRegions() & 0x40000) != 0x40000)
										FirstTime = false;
									MadeItToProgramming = true;
									if (TempOpDes.GetRegions() != 0)
										ProgrammingOccurred = true;
									if (!TempOpDes.IgnoreOperation) {
										RetVal = SendMemory(TempOpDes);
										if (RetVal) {
											// If this is the last time, and the last chunk, then notify the emulator.  Otherwise
											// don't
											if (LastTime) {
												// Check if this is really the last chunk
												OpDescriptor CheckForLastChunk = OpDes.Clone();
												if (GetNextChunk(CheckForLastChunk, false) == null)
													TempOpDes.SetOptionBit(13); // This is the last chunk
											}
											if (Commands.SetOpDescriptor(TempOpDes) != 1) {
												RetVal = false;
											} else {
												// FirstChunk is cleared only once the emulator has
												// accepted a descriptor.
												FirstChunk = false; // No longer the first time thru this.
											}
											// Send the Cal memory unless it was already sent up front
											if (RIDataBase.GetProgramCalMem() && !CalMemSent)
												SendCalMem();
										}
										// In Programmer-To-Go mode chunks are only stored; no
										// program command is issued.
										if (RetVal && !InProgrammerToGo)
											RetVal = SendProgramCommand();
									}
								}
							}
						}
					} else
						RetVal = false;
				} else
					RetVal = false;
			}

		} catch (RIExceptions RIEx) {
			BaseMessages.OutputErrorMessage(FailedStr, false);
			// The exception is held until cleanup and the PROGRAM_DONE notice have run, then
			// reported below.
			PgmException = RIEx;
			RetVal = false;
		} // Catch
		finally {
			try {
				// The closing bracket goes out only if the chunk loop was reached; failures before
				// that point skip it and Programmer-To-Go entry.
				if (BracketsSent && SendBrackets(false)) {
					EnterProgramToGo();
				}
			} catch (RIExceptions RIEx) {
				OutputMessage(RIEx);
				RetVal = false;
			} catch (Exception Ex) {
				RetVal = false;
			}

			// Done whether or not programming succeeded
			if (!ProductionProgrammer)
				InvalidateSWBPs();

			EndOperation();

			Notify(ToolEvent.EVENTS.PROGRAM_DONE);

			if (PgmException != null) {
				OutputMessage(PgmException);
				if (PgmException.HasMDBException()) {
					// Only a wrapped MDB exception is rethrown; any other failure just returns
					// false.
					throw (PgmException.GetMDBException());
				}
			} else if (!RetVal) {
				BaseMessages.OutputErrorMessage(FailedStr, false);
				DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
			} else {
				// Did we make it to programming?  If so, it's safe to print "Program complete."
				if (MadeItToProgramming) {
					if (ProgrammingOccurred)
						OutputMessage("PROGRAM_COMPLETE");
					else
						OutputMessage("NO_PROGRAMMING_ATTEMPTED");
				}
				// TargetDirty is cleared only on a clean run; every failure leaves it set.
				TargetDirty = false; // Ran cleanly  ergo, our target is clean
			}
			if (InProgrammerToGo)
				OutputMessage("IN_PGM_TO_GO_MODE", true);
		}

		BaseMessages.GetRILogger().fine(ExitFunc + "ProgramDevice()");

		return RetVal;
	}// ProgramDevice2

	/**
	 * Returns null once MRH has no regions left. A program region that fits neither panel returns
	 * a descriptor with no region bits.
	 */
	protected OpDescriptor GetNextRanges() {
		int Region = 0;
		OpDescriptor OpDes = null;

		if (MRH.HasMoreRegions()) {
			OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
			MemoryRegion MR;
			if ((MR = MRH.GetNextRegion(ProgramMemory.class)) != null) {
				Pair<Long, Long> Range1 = new Pair<Long, Long>(RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM),
						RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM));
				Pair<Long, Long> Range2 = null;
				if (RIDataBase.IsInDualPanelMode())
					Range2 = new Pair<Long, Long>(RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2), RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM2));

				// The region must lie wholly inside one panel; a region that straddles the
				// boundary sets no bit.
				if (MR.getAddressStart() >= Range1.first && MR.getAddressEnd() <= Range1.second) {
					Region = OpDes.GetRegions();
					Region |= 1;
					OpDes.SetRegions(Region);
					long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
					// Addresses are sent as offsets from the start of the memory, e.g. start
					// 0x1000 and region 0x1200..0x13FF give 0x200..0x3FF.
					OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int) (MR.getAddressStart() - AbsStart));
					OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int) (MR.getAddressEnd() - AbsStart));
				} else if (Range2 != null && MR.getAddressStart() >= Range2.first && MR.getAddressEnd() <= Range2.second) {
					Region = OpDes.GetRegions();
					Region |= 0x1000000;
					OpDes.SetRegions(Region);
					long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
					OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (MR.getAddressStart() - AbsStart));
					OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, (int) (MR.getAddressEnd() - AbsStart));
				}

			}// if pgm
			else if ((MR = MRH.GetNextRegion(EEData.class)) != null) {
				Region = OpDes.GetRegions();
				Region |= 2;
				OpDes.SetRegions(Region);
				long AbsStart = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);
				OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, (int) (MR.getAddressStart() - AbsStart));
				OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, (int) (MR.getAddressEnd() - AbsStart));
			}// if Data
		}// hasmoreregions

		return OpDes;
	}

	protected void SendCalMem() throws RIExceptions {
		String ErrorMsg = BaseMessages.GetString("CAL_WARNING");

		// The calibration word is written only if the dialog returns 0.
		if (BaseMessages.RaiseDialog(20, "", "CAL_WARNING", ErrorMsg) == 0)
			try {
				// The calibration value sits at the last program address; only its low 16 bits are
				// sent.
				int Val = (int) PgmMemory.ReadWord(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM));
				if (Commands.SetCalMem((Val & 0xFFFF)) <= 0)
					throw new RIExceptions("", RIExceptions.Type.MAJOR);

			} catch (RIExceptions RIEx) {
				String ErrStr = BaseMessages.GetString("CANT_WRITE_CAL_MEM");
				ErrStr = ErrStr + "\n" + RIEx.GetMajorException();
				BaseMessages.OutputErrorMessage(ErrStr, KlugeFirstTime);

				// The error has already been shown, so the rethrow carries an empty message.
				throw new RIExceptions("", RIExceptions.Type.MAJOR);
			}

	}

	/**
	 * Sends each required config word with its mask and blank value, one command per word.
	 */
	protected void SendIndividualConfigWords() throws RIExceptions {
		BaseMessages.GetRILogger().fine(EnterFunc + "SendIndividualConfigWords()");

		int CfgWordSize = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
		byte[] Buf = new byte[4];
		boolean FirstTime = true;
		int Flags = 0;

		// A zero config word size sends nothing.
		if (CfgWordSize > 0) {
			Iterator ReqIt = RIDataBase.GetReqCfgBitsInfo().entrySet().iterator();
			Iterator BlankIt = RIDataBase.GetInitValCfgBitsInfo().entrySet().iterator();

			// The required map and the initial-value map are walked in step, so both must iterate
			// in the same address order. Pairing stops when either runs out.
			for (int i = 0; i < RIDataBase.GetReqCfgBitsInfo().size(); i++) {
				if (ReqIt != null && ReqIt.hasNext() && BlankIt.hasNext()) {
					Map.Entry Entry1 = (Map.Entry) ReqIt.next();
					long Addr = (Long) Entry1.getKey();
					long Mask = (Long) Entry1.getValue();
					Entry1 = (Map.Entry) BlankIt.next();
					Long BlankVal = (Long) Entry1.getValue();
					Long MemVal = CfgMemory.ReadWord(Addr); 

					// Flag 1 marks the first word, flag 2 the last one
					if (FirstTime) {
						FirstTime = false;
						Flags |= 1;
					}

					// With a single entry, both flags are set, giving 3.
					if (i == RIDataBase.GetReqCfgBitsInfo().size() - 1)
						Flags |= 2;

					if ((Commands.SendSingleCfgWord((int) Addr, (int) MemVal.longValue(), (int) Mask, (int) BlankVal.longValue(), Flags)) <= 0)
						throw new RIExceptions("", RIExceptions.Type.MAJOR);

					// Reset so the first and last flags apply only to their own word.
					Flags = 0;
				}
			}
		}

		BaseMessages.GetRILogger().fine(ExitFunc + "SendIndividualConfigWords()");
	}
    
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
        return true;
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

    /**
     * Blank checks the whole device. Returns true only if the main check, the optional host-side
     * config check and the boot-region checks all pass. A non-blank one-time-programmable user ID
     * is reported as an error but does not change the return value.
     */
    public boolean BlankCheckDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "BlankCheckDevice()"); //NOI18

        boolean RetVal =false;
        boolean UserOTPResult = true;
        OpDescriptor OpDes;
        String UserOTPFail = "";

        OpDes = SelectEntireDeviceForOperation();
        
        if (RIDataBase.GetBlankCheckCfgsOnHost() ||
            DeviceFamily.IgnoreCfgBits(ProductionProgrammer, 
                                       "BlankCheck")) {
            // When configs are checked on the host, or the family ignores them, their region bits
            // are dropped so the tool does not blank check them. The host-side check, if any, runs
            // after the tool's check.
            final int IGNORE_CFG_ADDR_MASK = 0x0087E008;
            int Mask = IGNORE_CFG_ADDR_MASK;                  
            
            int Regions = OpDes.GetRegions();
            Regions = Regions & (~Mask);
            OpDes.SetRegions(Regions);
        }
        if (RIDataBase.GetUserIDisOTP()) {
            int Regions = OpDes.GetRegions();
            // The user ID region is left out here because, when it is one-time-programmable, it is
            // checked on its own with a separate descriptor.
            Regions = Regions & (~4);
            OpDes.SetRegions(Regions);
        }
        if (OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1)) {
            // Boot regions are blank checked separately below
            int Regions = OpDes.GetRegions();
            // These boot region bits are cleared from the main descriptor. Bits 0x200000 and
            // 0x100000 are set again, one at a time, on the separate boot descriptors below.
            Regions &= ~0x100000;
            Regions &= ~0x200000;
            Regions &= ~0x80000;
            Regions &= ~0x400000;
            OpDes.SetRegions(Regions);
        }
        
        String FailedStr = BaseMessages.GetString("FAILED_2_BLANK_CHECK");
        boolean BracketsSent = false;
        RIExceptions BlankException = null;
        
        try {
            // If the operation cannot begin, nothing else runs, but the finally block still calls
            // EndOperation and reports the failure.
            if (RetVal = BeginOperationAndClearPCOverride()) {
                OutputMessage("BLANK_CHECKING",
                              true);
                if (SendPgmExecB4Program()) {
                    DownloadProgramExec();
                }
                if (RetVal = SendBrackets(true)) {
                    // Set only after the opening bracket succeeded, so the closing bracket in
                    // finally is sent only when one was opened.
                    BracketsSent = true;
                    if (Commands.SetOpDescriptor(OpDes) != 1) {
                        RetVal = false;
                    } else {
                        RetVal = SendBlankCheckCommand();
                    }
                }

                // The config check on the host is the counterpart of the region bits cleared
                // above. It is skipped when the family ignores config bits.
                if (RetVal &&
                    RIDataBase.GetBlankCheckCfgsOnHost() &&
                    !DeviceFamily.IgnoreCfgBits(ProductionProgrammer, 
                                                "BlankCheck")) {
                    RetVal = BlankCheckVerifyConfigsOnPC(true);
                }
                if (RetVal && (OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1))) {
                    OpDescriptor BtLP = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                    // The end address is given relative to the region start. For example, start
                    // 0x1000 and end 0x1FFF give 0xFFF.
                    BtLP.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP,
                                          (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) -
                                                RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP)));
                    BtLP.SetRegionBit(2097152);
                    if (Commands.SetOpDescriptor(BtLP) != 1) {
                        RetVal = false;
                    } else {
                        RetVal =
                                SendBlankCheckCommand();
                    }
                    // Boot2 is checked before Boot1. Boot1 is checked only if Boot2 passed.
                    if (RetVal) {
                        BtLP = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                        BtLP.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP,
                                            (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) -
                                                  RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP)));
                        BtLP.SetRegionBit(1048576);
                        if (Commands.SetOpDescriptor(BtLP) != 1) {
                            RetVal = false;
                        } else {
                            RetVal =
                                    SendBlankCheckCommand();
                        }
                    }
                }
                // A failure here sets only UserOTPResult. The message is printed in finally after
                // the overall result.
                if (RetVal && RIDataBase.GetUserIDisOTP()) {
                    // User ID bits are One Time Programmable - create special OpDescriptor and do blank check
                    OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                    OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id,
                                           (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_USERID) -
                                                 RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID)));
                    OpDes.SetRegions(4);

                    if (Commands.SetOpDescriptor(OpDes) == 1) {
                        if (Commands.BlankCheckOpDescriptor() != 1) {
                            OpFailure OpFail = new OpFailure();
                            UserOTPResult = false;

                            if (Commands.GetFailures(OpFail) == 1) {
                                String MemFail = BaseMessages.GetString("MEM_FAIL_STRING");
                                int Regions = OpFail.GetRegions();
                                if ((Regions & 4) != 0) {
                                    UserOTPFail =
                                            String.format(MemFail, OpFail.GetIdMemAddr(), OpFail.GetIdMemExpected(),
                                                          OpFail.GetIdMemReceived());
                                }
                            }
                        }

                    }
                }
            }
        } catch (RIExceptions RIEx) {
            // The exception is kept and handled in finally, after the bracket is closed and
            // EndOperation has run. It is rethrown only if it wraps an MDB exception; otherwise
            // the method returns false.
            RIEx.AddMajorException(FailedStr);
            RetVal = false;
            BlankException = RIEx;
        } finally {
            // Any failure to close the bracket turns the result into a failure. Every exception is
            // caught here so that EndOperation still runs.
            if (BracketsSent) {
                try {
                    SendBrackets(false);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                    RetVal = false;
                } catch (Exception Ex) {
                    RetVal = false;
                }
            }

            EndOperation();
            if (BlankException != null) {
                OutputMessage(BlankException);
                if (BlankException.HasMDBException()) {
                    // Throwing here skips the exit log line and the return.
                    throw BlankException.GetMDBException();
                }
            } else if (!RetVal) {
                BaseMessages.OutputErrorMessage(FailedStr, false);
                DecipherStatus(RIStatusInfoInterface.Type.BlankCheckOp);
            } else
            {
                OutputMessage("BLANK_CHECK_COMPLETE");
            }
            if (!UserOTPResult) {
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("USER_OTP_NOT_BLANK"), true);
                BaseMessages.OutputMessage(UserOTPFail, false);
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "BlankCheckDevice()"); 
        return RetVal;
   }

 
    /**
     * Checks whether the configuration region containing the given address
     * is among the used memory regions, i.e. whether it may be read on the
     * target for verification.
     * @param MR Used memory regions
     * @param Address Address where read is to be performed
     * @return <code>true</code> if its okay to read the specified range on the target
     */
    protected boolean CanVerifyMZConfigs(ArrayList<MemoryRegion> MR,long Address) {
        // With no used-region information, nothing may be verified.
        if (MR==null || MR.isEmpty()) return false;
        boolean RetVal=false; 
        
        // Ranges include both ends. The first matching range decides, and an address outside every
        // listed range returns false.
        if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG)) 
              &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG))) { 
            if (CheckUsed(RIDataInterface.MemTypes.RI_CFG, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG, MR)) {
                RetVal=true;
            }
        }  else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)) 
                    &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT))) 
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT, MR)) {
                RetVal=true;
            }
        }
        return RetVal;
    }
    
    /**
     * Blank checks the single partition configuration areas by reading them
     * from the target and comparing the required bits against their blank
     * values.
     * @return <code>true</code> if the blank check of the config bits passes
     * @throws RIExceptions RIExceptions in case of failure
     */
    protected boolean BlankCheckSinglePartitionConfigsOnPC() throws RIExceptions {
        // Returns true when there are no single partition config areas. An area whose target read
        // fails is skipped and does not count as a failure.
        boolean RetVal = true;  // Assume success
        int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);
        RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);

        ArrayList<MemoryWriteInfo> Configs = (ArrayList<MemoryWriteInfo>)RIDataBase.GetSinglePartitionCfgAreas();
        long TargetVal = 0;
        
        if ((Configs != null) && (Configs.size() > 0)) {
            // For each CFG region
            for (MemoryWriteInfo MWI:Configs){
                int Size = MWI.DataBuf.length;
                int StartAddr = (int)MWI.StartAddress;
                byte Buf[] = MWI.DataBuf;
                
                // Read CFG region from target
                if (ReadMemoryDirectlyFromTarget(MWI.Type, StartAddr, Size, Buf, true)) {        
                
                    // Create iterators to step through the configuration bits to be verified
                    Iterator ReqIt = RIDataBase.GetSinglePartitionCfgReqBitsInfo().entrySet().iterator();
                    // The required-bits map and the blank-value map are walked in step. Entry i of
                    // one is paired with entry i of the other, so both must list the same
                    // addresses in the same order, and the blank map needs at least as many
                    // entries.
                    Iterator BlankIt = RIDataBase.GetSinglePartitionBlankCfgBitsInfo().entrySet().iterator();
    
                    // Every required entry is tried against every area. Entries whose address lies
                    // outside the area's buffer fail the index test below.
                    for (int i = 0; i < RIDataBase.GetSinglePartitionCfgReqBitsInfo().size(); i++) {
                        if ((ReqIt != null)  && ReqIt.hasNext()) {
                            Map.Entry entry = (Map.Entry)ReqIt.next();
                            long Addr = (Long)entry.getKey();
                            long Mask = (Long)entry.getValue();
                            long BlankVal;
                            entry = (Map.Entry)BlankIt.next();
                            BlankVal = (Long)entry.getValue();
                            
                            // Byte offset of Addr in the buffer. For example, StartAddr 0x100,
                            // Addr 0x104 and 2 bytes per address give index 8.
                            int BufIndex = (int)((Addr - StartAddr) * BytesPerAddr);
                            if ((BufIndex >= 0) && (BufIndex < (Size-1))) {
                                // Arrays.copyOfRange zero-fills any of the 4 bytes that fall past
                                // the end of the buffer.
                                TargetVal = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, BufIndex, BufIndex+4)));
                            }
                            // Only the bits in the required mask are compared.
                            if ((TargetVal & Mask) != (BlankVal & Mask)) { // Mismatch between blank value and data read from target
                                String ErrMsg;
                                ErrMsg =
                                        String.format(BaseMessages.GetString("BLANK_CHECK_FAIL_CFG"), Addr, BlankVal,
                                                      TargetVal);
                                // The break below leaves only this area's loop. Later areas are
                                // still read, but RetVal stays false.
                                BaseMessages.OutputMessage(ErrMsg, false);
                                RetVal = false;
                                //  No need to continue checking
                                break;
                            }
                        }
                    }
                }
            }
        }
        return RetVal;
    }


    /**
     * Checks config words read from the target. With BlankCheck true, they are compared against
     * the init values. Otherwise they are compared against the host's config memory, after the
     * family's adjustments. Returns false on the first mismatch in an area, and the message is
     * printed.
     */
    protected boolean BlankCheckVerifyConfigsOnPC(boolean BlankCheck) throws RIExceptions {
        BaseMessages.GetRILogger().finer(EnterFunc + "BlankCheckVerifyConfigsOnPC(boolean)");     //NOI18

        boolean RetVal = true; // Assume success
        int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);

        int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
        Long TargetVal = 0L;
        
        // May be null, in which case no adjustment is applied.
        Map<Long,MaskAndValue> AdjustMap = DeviceFamily.AdjustCfgFieldForVerify
                                           (RIDataBase.GetCfgFieldAdjustVals(), ProductionProgrammer, UsingJTAGBoard);

        // Get used memory information, it is needed to determine if we can verify
        // config registers on Mz.
        ArrayList<MemoryRegion> MR=UsedMem.getUsedMemoryRanges(ConfigurationBits.class);

        ArrayList<MemoryWriteInfo> Configs = (ArrayList<MemoryWriteInfo>)RIDataBase.GetConfigsAreas();
        
        if ((Configs != null) && (Configs.size() > 0)) {
            for (MemoryWriteInfo MWI:Configs){
                // For each CFG region
                int Size = MWI.DataBuf.length;
                int StartAddr = (int)MWI.StartAddress;
                // This is the area's own buffer, not a copy, so whatever the target read writes
                // into it replaces the area's data.
                byte Buf[] = MWI.DataBuf;
                
                // Read CFG region from target
                if (ReadMemoryDirectlyFromTarget(MWI.Type, StartAddr, Size, Buf, true)) {
                
                    // Create iterators to step through the configuration bits to be verified
                    Iterator ReqIt = RIDataBase.GetReqCfgBitsInfo().entrySet().iterator();
                    Iterator BlankIt = RIDataBase.GetInitValCfgBitsInfo().entrySet().iterator();
    
                    for (int i = 0; i < RIDataBase.GetReqCfgBitsInfo().size(); i++) {
                        // Both iterators are checked, so a shorter init-value map ends the
                        // comparison early instead of throwing.
                        if ((ReqIt != null) && ReqIt.hasNext() && BlankIt.hasNext()) {
                            Map.Entry entry = (Map.Entry)ReqIt.next();
                            long Addr = (Long)entry.getKey();
                            long Mask = (Long)entry.getValue();
                            Long BlankVal;
                            entry = (Map.Entry)BlankIt.next();
                            BlankVal = (Long)entry.getValue();
                            long PCVal = CfgMemory.ReadWord(Addr);
                            int BufIndex = (int)((Addr - StartAddr) * BytesPerAddr);
                            // When verifying on families that require it, only
                            // verify configuration bits in used regions
                            boolean OkToVerify=true;
                            // The used-region filter applies only when verifying. A blank check
                            // always examines every config word.
                            if (DeviceFamily.CheckToVerifyConfigs() && !BlankCheck) {
                               OkToVerify=CanVerifyMZConfigs(MR, Addr);  
                            }
                            // Only verify addresses within the buffer read from the target
                            if (OkToVerify && (BufIndex >= 0) && (BufIndex < (Size-1))) {
                                // Only 2- and 4-byte words are decoded.
                                if (BytesPerWord == 2) {
                                    TargetVal =
                                            (long)Con.ShortFlipEndian(Con.BufToShort(Arrays.copyOfRange(Buf, BufIndex,
                                                                                                        BufIndex +
                                                                                                        2)));
                                } else if (BytesPerWord == 4) {
                                    TargetVal =
                                            (long)Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, BufIndex, 
                                                                                                    BufIndex +4)));
                                }
                                // Perform Blank Check or Register read
                                String ErrMsg;
                                long CheckVal;
                                if (BlankCheck) {
                                    // Blank Check Value
                                    CheckVal = BlankVal;
                                    ErrMsg =
                                            String.format(BaseMessages.GetString("BLANK_CHECK_FAIL_CFG"), Addr, BlankVal & Mask,
                                                          TargetVal & Mask);
                                } else {
                                    // Apply the family's field adjustments to the expected value
                                    CheckVal = PCVal;
                                    MaskAndValue MaV;
                                    if (AdjustMap != null && ((MaV=AdjustMap.get(Addr))!= null)) {
                                        // Clear the adjusted field, then insert the family's
                                        // value. For example, PCVal 0xFFFF with mask 0x00F0 and
                                        // value 0x0030 gives 0xFF3F.
                                        CheckVal &= ~MaV.Mask;
                                        CheckVal |=  MaV.Value;
                                    }
                                    ErrMsg =
                                            String.format(BaseMessages.GetString("VERIFY_FAIL_CFG"), Addr, CheckVal & Mask,
                                                          TargetVal & Mask);
                                }

                                if ((TargetVal & Mask) != (CheckVal & Mask)) { // Mismatch between expected data and data read from target
                                    BaseMessages.OutputMessage(ErrMsg, false);
                                    RetVal = false;
                                    //  No need to continue checking
                                    break;
                                }
                            } 
                        }
                    }
                }
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "BlankCheckVerifyConfigsOnPC(boolean)");
        return RetVal;
    }
    protected EmulatorPowerSetup.MclrState HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;
    protected boolean AbortIssued = false;
    /**
     * Long.MAX_VALUE marks that no PC override is in effect.
     */
    protected long OverridPC = Long.MAX_VALUE;
    protected Collection<ControlPoint> SWBPsToBeRemoved = null;

    /**
     * Verify the contents of the target device
     *
     * @return true if the verify operation was successful
     * @throws MDBCommonToolException
     */
    public boolean VerifyDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "VerifyDevice()");
        boolean RetVal = false;
        // create a new operation description
        OpDescriptor OpDes;
        // get the operation descriptor if the autocalc is true
        if (RIDataBase.GetAutoCalculateRange()) {
            OpDes = SelectEntireDeviceForOperation();
        } else {
            OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            // section the memory by range and type
            SetMemoryRegionOptions(OpDes, false);
        }

        boolean BracketsSent = false;

        OpDescriptor TempOpDes = null;

        RIExceptions VerifyException = null;
        String FailedStr = BaseMessages.GetString("VERIFY_FAILED");

        // Must be true before the first chunk of every verify.
        FirstChunk = true;

        int Count = 0;

        OpDescriptor LastOpDes = null;

        try {
            String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
            // An empty string from Init means the ranges are usable; anything else aborts before
            // the operation begins.
            if (!MemRangeErr.isEmpty()) {
                throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
            }
            // begin the operation and clear any PC override
            if ((RetVal = BeginOperationAndClearPCOverride())) {
                // output the verify message
                OutputMessage("VERIFYING", true);

                boolean LastTime = false;

                String Areas = null;
                if (!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty()) {
                    BaseMessages.KeyOutputStandardMessage("AREAS_TO_VERIFY", true);
                    BaseMessages.OutputMessage(Areas, false);
                }

                if (SendPgmExecB4Program()) {
                    DownloadProgramExec();
                }
                // If the current device's configuration settings are to be verified on the PC, we need to clear the config region
                // so we do not waste time unnecessarily transferring it to the tool and back!
                if (RIDataBase.GetSendIndividualConfigWords() || DeviceFamily.VerifyCFGsOnPCAfterProgram() || DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Verify")) {
                    // Only the bits set in Mask are cleared; every other selected region stays in
                    // the verify.
                    int Mask = 8904712;
                    int Regions = OpDes.GetRegions();
                    // strip off the selected regions to clear the config region from the verfy
                    Regions &= (~Mask);

                    OpDes.SetRegions(Regions);
                }

                // output a blank line to the status window for formating
                BaseMessages.OutputStandardMessage("", false);
                boolean Verified = true;
                // attempt to send the brackets
                if ((RetVal = SendBrackets(true))) {
                    BracketsSent = true;
                    // Verify each memory range in turn, then the whole descriptor once more
                    LastOpDes = OpDes.Clone();
                    // The loop visits each range MRH hands out, then makes one last pass over
                    // LastOpDes once GetNextRanges returns null; it ends only after that pass,
                    // when MRH reports no more regions.
                    while (MRH.HasMoreRegions() || !LastTime) {
                        // initialize the OpDescriptor
                        OpDes = GetNextRanges();
                        if (OpDes == null) {
                            LastTime = true;
                            OpDes = LastOpDes;
                        }

                        // while there are no errors and more chunks
                        while (RetVal && (TempOpDes = GetNextChunk(OpDes, true)) != null) {
                            if (!TempOpDes.IgnoreOperation) {
                                // send the memory
                                RetVal = SendMemory(TempOpDes);
                                // tell the tool the current descriptor
                                if (RetVal) {
                                    // Any reply other than 1 counts as a failure.
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1) {
                                        RetVal = false;
                                    } else {
                                        // FirstChunk is reset to true at the start of each verify
                                        // and cleared only after the tool accepts a descriptor.
                                        FirstChunk = false;
                                    }
                                }

                                // call the verify command
                                if (RetVal && !SendVerifyCommand()) {
                                    // A mismatch does not stop the loop: RetVal stays true,
                                    // Verified records the failure, and the failing memory type is
                                    // dropped from OpDes, which GetNextChunk keeps reading from.
                                    Verified = false;
                                    if (TempOpDes.HasBootMemory()) {
                                        OpDes.RemoveBootMemory();
                                    }

                                    if (TempOpDes.HasProgramMemory()) {
                                        OpDes.RemoveProgramMemory();
                                    }
                                }
                            }
                        }
                    }
                    // the config words are verified on the PC instead of in the tool
                    if (RetVal && RIDataBase.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG)
                            && (RIDataBase.GetSendIndividualConfigWords() || DeviceFamily.VerifyCFGsOnPCAfterProgram())
                            && !DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Verify")) {
                        RetVal = BlankCheckVerifyConfigsOnPC(false);
                    }
                }
                // Any mismatch turns an otherwise successful run into a failure.
                if (!Verified) {
                    RetVal = false;
                }

            }
        } catch (RIExceptions RIEx) {
            // add the failure message to the exception
            RIEx.AddMajorException(FailedStr);
            VerifyException = RIEx;
            RetVal = false;
        } catch (Exception Ex) {
            Ex.printStackTrace();
            RetVal = false;
        } finally {
            // Brackets are closed only if they were opened; a failure while closing makes the
            // whole verify fail.
            if (BracketsSent) {
                try {
                    SendBrackets(false);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                    RetVal = false;
                } catch (Exception Ex) {
                    RetVal = false;
                }
            }

            // Runs even when BeginOperationAndClearPCOverride returned false or MRH.Init threw.
            EndOperation();

            // The cleanup above always runs first. An RIExceptions carrying an MDB exception is
            // rethrown here, so the exit log and return are skipped; other exceptions only end
            // with false.
            if (VerifyException != null) {
                OutputMessage(VerifyException);

                if (VerifyException.HasMDBException()) {
                    throw VerifyException.GetMDBException();
                }
            } else if (!RetVal) {
                BaseMessages.OutputErrorMessage(FailedStr, false);
                // decipher what type of error message might be in the stack to give the user more information
                DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            } else {
                OutputMessage("VERIFY_COMPLETE");
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "VerifyDevice()");
        return RetVal;
    }

    /**
     * Does nothing and returns false once an abort has been issued. The MCLR state is stored
     * before SetEmulatorPower is called; ReleaseMCLR differs only in that state.
     */
    protected boolean HoldMCLR() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "HoldMCLR()");
        boolean RetVal = false;
        try {
            if (!AbortIssued) {
                if (BeginOperation()) {
                    HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;

                    BaseMessages.GetRILogger().fine("MCLR_STATE = " + HoldMCLR.toString());

                    RetVal = SetEmulatorPower(false);
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);

            // An RIExceptions without an MDB exception is only reported, and the method returns
            // false.
            if (RIEx.GetMDBException() != null) {
                throw RIEx.GetMDBException();
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "HoldMCLR()");
        return RetVal;
    }

    protected boolean ReleaseMCLR() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "ReleaseMCLR()");
        boolean RetVal = false;
        try {
            if (!AbortIssued) {
                if (BeginOperation()) {
                    HoldMCLR = EmulatorPowerSetup.MclrState.MclrRelease;

                    BaseMessages.GetRILogger().fine("MCLR_STATE = " + HoldMCLR.toString());

                    RetVal = SetEmulatorPower(false);
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);

            if (RIEx.GetMDBException() != null) {
                throw RIEx.GetMDBException();
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "ReleaseMCLR()");
        return RetVal;
    }

    /**
     * Abort the current operation if a tool has been started and output the
     * appropriate error messages
     *
     * @throws MDBCommonToolException
     */
    public void AbortOperation() throws MDBCommonToolException {
        // keep new operations from starting
        AbortIssued = true;

        // check to see if the tool has been started
        if (ToolConnected.IsSet()) {
            // AbortIssued is set before this check, so new operations are blocked even when no
            // tool is connected. Only a reply of 2 is reported as an abort; other replies are
            // silent.
            try {
                // call abort command
                if (Commands.Abort() == 2) {
                    // report the abort
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
                }
            } catch (RIExceptions ex) {
                OutputMessage(ex);

                // check to see if the exception thrown has an MDBException to be thrown
                if (ex.HasMDBException()) {
                    throw ex.GetMDBException();
                }
            }
        }
    }

    protected boolean SetSWBreakpoints() {
        boolean RetVal = true;
        boolean FirstTime = true;
        Collection<WritableControlPoint> Points = null;
        // A production programmer never places software breakpoints and reports success.
        if (ProductionProgrammer) {
            RetVal = true;
        } else if (RIDataBase.GetAreSoftwareBPsSelected()) {
            if ((Points = ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE)) != null) {
                for (WritableControlPoint CP : Points) {
                    // Every point is observed, including ones that are already set or disabled.
                    CP.addObserver(this);
                    // Status 1 means already written to the target; only enabled points not yet
                    // written are programmed.
                    if (CP.getSoftwareBreakpointStatus() != 1 && CP.getEnabled()) {
                        if (FirstTime) {
                            OutputMessage("SETTING_SWBPS");
                            FirstTime = false;
                        }
                        RetVal = SetSWBreakpoint(CP, true, false, false);
                    }
                    if (!RetVal) {
                        break;
                    }
                }
                // Runs even after a failure has stopped the loop.
                ResAssembler.SetBPs();
            }
        }

        // Completion is reported only when at least one breakpoint was written and none failed.
        if (RetVal && !FirstTime) {
            OutputMessage("SETTING_SWBPS_COMPLETE");
        }
        return RetVal;
    }

    protected boolean SetSWBreakpoint(WritableControlPoint CP, boolean Set, boolean SingleStep, boolean Run) {
        // Call the method that deals with double instruction breakpoints
        // when setting or single stepping
        if (DeviceFamily.UseTwoInstructionsForSoftwareBreakpoints() && (Set || SingleStep)) {
            return SetSWBreakpointDoubleInstruction(CP, Set, SingleStep);
        }

        boolean RetVal = true;
        int Instruction = 0;
        int Address = 0;
        byte[] Buf = new byte[4];
        short Flags = 0;

        // Single step takes priority when both SingleStep and Run are true.
        if (SingleStep) {
            Flags |= 1;
        } else if (Run) {
            Flags |= 8;
        }

        RIVer FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
        RIVer SWBPVer = RIDataBase.GetSoftwareBPVersion();

        String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_SWBP");
        // Masking with 0xFF prints each version byte as unsigned.
        NotSupported = String.format(NotSupported, SWBPVer.Major & 0xFF, SWBPVer.Minor & 0xFF, SWBPVer.Rev & 0xFF);

        // RetVal stays true if no target is attached or it is not in debug mode, so callers see
        // success without any write.
        try {
            // Firmware older than the required breakpoint version is refused before the target is
            // touched.
            if (SWBPVer.IsNewer(FWVer)) {
                throw new RIExceptions(NotSupported, RIExceptions.Type.MAJOR);
            } else if (TargetAttached) {
                if (IsTargetInDebugMode(true)) {
                    Address = (int) CP.getBreakAddress();

                    if (Set) {
                        Instruction = DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt);
                    } else {
                        Instruction = (int) CP.getSoftwareBreakpointOpCode();
                    }

                    try {
                        if (Instruction == 0 && DeviceFamily.SetPCToStepOverNOOPSWBP(RIDataBase.GetDeviceName())) {
                            RetVal = true;
                            long Offset;
                            long PC = GetPC(true);
                            try {
                                Offset = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_PGM);
                                // When the breakpoint opcode is 0 nothing is programmed and the PC
                                // is moved past the instruction instead. With 4 bytes per word the
                                // step is 4, or 2 in 16-bit or microMIPS mode.
                                if ((GetPIC32InstMode(PC)).equals(PIC32InstructionMode.Sixteen)
                                        || (GetPIC32InstMode(PC)).equals(PIC32InstructionMode.MicroMIPS)) {
                                    Offset = Offset / 2;
                                }
                                SetTargetPC(PC + Offset);
                            } catch (MDBCommonToolException ex) {
                                RetVal = false;
                            }
                        } else if ((Commands.ProgramSingleInstruction(Instruction, Address, Flags, Buf)) > 0) {
                            RetVal = true;
                            if (Set) {
                                Instruction = Con.IntFlipEndian(Con.BufToInt(Buf));
                                CP.setSoftwareBreakpointOpCode((long) Instruction);
                                CP.setSoftwareBreakpointStatus(1);
                            } else if (!SingleStep && !Run) {
                                CP.setSoftwareBreakpointStatus(0);
                            } else if (SingleStep || Run) {
                                // After a single step or run over the breakpoint the PC override
                                // is dropped.
                                OverridPC = Long.MAX_VALUE;
                            }
                        } else {
                            RetVal = false;
                        }
                    } catch (RIExceptions ex) {
                        RetVal = false;
                    } finally {
                        if (!RetVal) {
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                        }
                    }
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);
        }
        return RetVal;
    }

    protected boolean SetSWBreakpointDoubleInstruction(WritableControlPoint CP, boolean Set, boolean SingleStep) {
        boolean RetVal = true;
        long Address = 0;
        int Instruction = 0;
        int Instruction2 = 0;
        long TotalInstruction = 0;
        short Flags = 0;
        byte[] Buf = new byte[8];
        // Address step from one program word to the next, used to find the breakpoint at the
        // following word.
        int Increment = RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM);
        try {
            if (TargetAttached) {
                if (IsTargetInDebugMode(true)) {
                    Address = CP.getBreakAddress();

                    if (Set) {
                        // Flag 4 sets a two-word breakpoint; flag 3 restores one.
                        Flags = 4;
                        // Masked so a negative int does not sign-extend into the upper word.
                        TotalInstruction = DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt) & 0xFFFFFFFFl;
                    } else {
                        Flags = 3;
                        TotalInstruction = CP.getSoftwareBreakpointOpCode();

                        Instruction2 = (int) (TotalInstruction >> 32 & 0xFFFFFFFFl);
                        // if the second word is itself a breakpoint, take the original opcode from the breakpoint at the next address
                        if (Instruction2 == DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt)) {
                            Collection<ControlPoint> CPCol = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Address + Increment, null);

                            if ((CPCol != null) && CPCol.iterator().hasNext()) {
                                Instruction2 = (int) (CPCol.iterator().next()).getSoftwareBreakpointOpCode();
                            }
                        }
                    }

                    try {
                        if ((Commands.ProgramSingleInstruction(TotalInstruction, (int) Address, Flags, Buf)) > 0) {
                            // Buf holds both replaced words: bytes 0-3 become the low 32 bits and
                            // bytes 4-7 the high 32 bits. For example, 0x1234 and 0x5678 give
                            // 0x0000567800001234.
                            if (Set) {
                                Instruction = Con.IntFlipEndian(Con.BufToInt(Buf));
                                Instruction2 = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, 4, 8)));
                                TotalInstruction = (long) Instruction2;
                                TotalInstruction = TotalInstruction << 32 & 0xFFFFFFFF00000000l;
                                TotalInstruction |= (long) Instruction;
                                CP.setSoftwareBreakpointOpCode(TotalInstruction);
                                CP.setSoftwareBreakpointStatus(1);
                            }
                        } else {
                            RetVal = false;
                        }
                    } catch (RIExceptions ex) {
                        RetVal = false;
                    } finally {
                        if (!RetVal) {
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                        }
                    }
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);
        }
        return RetVal;
    }

    protected void UpdateOldSoftwareBreakpoints(ControlPoint CP) {
        for (ControlPoint cp : SWBPsToBeRemoved) {
            if (cp.getBreakAddress() == CP.getBreakAddress()) {
                SWBPsToBeRemoved.remove(cp);
                // Leaving right after the removal avoids continuing an iteration over a collection
                // that was just modified, which would typically raise
                // ConcurrentModificationException. Only the first entry at that address is
                // removed.
                break;
            }
        }
    }

    /**
     * Reverts breakpoints on the target only when software breakpoints are no longer selected, and
     * only those still marked as set (status 1).
     */
    protected void RemoveOldSoftwareBreakpoints() {
        boolean OperationBegun = false;
        if (!RIDataBase.GetAreSoftwareBPsSelected()) {
            if (SWBPsToBeRemoved != null && !SWBPsToBeRemoved.isEmpty()) {
                try {
                    if (BeginOperation()) {
                        OperationBegun = true;
                        BaseMessages.KeyOutputStandardMessage("REMOVING_SWBPS", true);
                        for (ControlPoint BP : SWBPsToBeRemoved) {
                            if (BP.getSoftwareBreakpointStatus() == 1) {
                                SetSWBreakpoint((WritableControlPoint) BP, false, false, false);
                            }
                        }
                        BaseMessages.KeyOutputStandardMessage("REMOVING_SWBPS_COMPLETE", false);
                    }
                } catch (Exception Ex) {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                } finally {
                    // The pending list is dropped even after a failure, so removal is not retried.
                    SWBPsToBeRemoved = null;
                    // EndOperation pairs only with a successful BeginOperation.
                    if (OperationBegun) {
                        EndOperation();
                    }
                }
            }
        }
    }

    /**
     * Marks every software breakpoint as not set without touching the target, so the next
     * SetSWBreakpoints writes all enabled ones again.
     */
    protected void InvalidateSWBPs() {
        Collection<WritableControlPoint> Points = null;
        if ((Points = ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE)) != null) {
            for (WritableControlPoint CP : Points) {
                CP.addObserver(this);
                CP.setSoftwareBreakpointStatus(0);
            }
            ResAssembler.SetBPs();
        }
    }

    /**
     * Setters assign the fields directly instead of going through the DefaultControlPoint
     * implementations.
     */
    class FakeSoftwareBP extends DefaultControlPoint {

        public FakeSoftwareBP(ControlPointMediatorDataStore DS) {
            super(DS);
        }

        @Override
        public void setBreakAddress(long BA) {
            breakAddress = BA;
        }

        @Override
        public void setSoftwareBreakpointStatus(int Status) {
            softwareBreakpointStatus = Status;
        }

        @Override
        public void setSoftwareBreakpointOpCode(long OpCode) {
            softwareBreakpointOpCode = OpCode;
        }
    } //holds physical address start and actual memory
    PhysicalMemory BtCfgMemory = null;



    /**
        * Steps over a software breakpoint at the current PC.
        *
        * @param PreAndPost Set to true if we should check for bkpts before and after the step
        * @param Running set to true if step is occuring during a run
        * @return Returns -1 for "failure", 0 for "not at a breakpoint, step went ok", and 1 for "success, you stepped on a breakpoint"
        */
        protected int SingleStepOverSWBP(boolean PreAndPost, boolean Running)
        {
        int ActualRetVal = 0;
        boolean RetVal = true;
        long PC = GetPC(true);
        // Both this PC and the breakpoint addresses are cut to 32 bits, so a sign-extended value
        // still compares equal.
        PC &= 0xFFFFFFFFL; //force to unsigned
        Collection<WritableControlPoint> CPs = null;
        DefaultControlPointMediatorDataStore DataStore = new DefaultControlPointMediatorDataStore();
        boolean FakeSWBPUsed = false; //true if we used the fake breakpoint.

        long PhysicalPC = Vatt.GetPhysicalAddress(PC);
    
        PhysicalMemory Mem = this.PgmMemory;
        RIDataInterface.MemTypes MType = DeviceFamily.GetLastBootMemoryType();
        // With no PIC32 instruction mode, -1 compares the whole word and the fake breakpoint
        // opcode stays 0.
        long PCMask = -1L;
        long NoopOpCode = 0;
        if(GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.ThirtyTwo))
        {
            PCMask = 0xFFFFFFFFL;
        }
        else if(GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.Sixteen) || GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.MicroMIPS))
        {
            // In 16-bit and microMIPS modes only the low half of the word is compared against the
            // breakpoint instruction.
            PCMask = 0x0000FFFFL;
            NoopOpCode = GetPIC32InstMode(PhysicalPC).equals(PIC32InstructionMode.Sixteen) ? 0x6500L : 0xC00L;
        }
        //since the regions take a specific ramspace, we shouldn't be wrong
        //in grabbing one or the other
        if(MType != null && PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG) && PhysicalPC <= this.RIDataBase.GetMemDataEndAddr(MType))
        {
            Mem = this.BtCfgMemory;
        }
        //strip the mode bits from the PC
        long ModeMask;
        // Mode bits are stripped only after the instruction mode and memory copy have been chosen
        // from the unmasked address. Both addresses are masked so the read and the breakpoint
        // comparison use the same stripped PC.
        if((ModeMask = DeviceFamily.GetPCModeMask()) != 0L)
        {
            PhysicalPC &= ModeMask;
            PC &= ModeMask;
        }


        // A failed read is swallowed; the code then falls back to the user's enabled software
        // breakpoints, if any are selected.
        try
        {
            //if the opcode at the current PC is a software breakpoint instruction,
            //create a "fake" breakpoint for it
            if((Mem.ReadWord(PhysicalPC) & PCMask) == DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC , Vatt) )
            {
                // The list holds one entry at the current PC, so the loop below always finds it.
                // The fake point is never handed to SetBPs.
                CPs = new ArrayList<WritableControlPoint>();
                WritableControlPoint FakeBP = new FakeSoftwareBP(DataStore);
                FakeBP.setBreakAddress(PC);
                FakeBP.setSoftwareBreakpointStatus(1); //set this guy enabled for storage in our array
                FakeBP.setSoftwareBreakpointOpCode(NoopOpCode); //set this opcode as "no op"
                CPs.add(FakeBP);
                FakeSWBPUsed = true;
            }
        }
        catch(Exception Ex) { }

        if(FakeSWBPUsed || this.RIDataBase.GetAreSoftwareBPsSelected())
        {
            if(!FakeSWBPUsed)
            {
                //grab breakpoints
                CPs = this.ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE);
            }

            if(CPs != null)
            {
                MemoryWriteInfo[] MWI = null;
                for(WritableControlPoint CP : CPs)
                {
                    long BPPC = CP.getBreakAddress() & 0xFFFFFFFFL; //force to unsigned
                    if(BPPC == PC)
                    {
                        if(RetVal)
                        {
                            // Set before any step so that a failure in PreStep, SetSWBreakpoint or
                            // PostStep leaves -1 for the mapping at the end.
                            ActualRetVal = -1; //this is the fail case
                            if(PreAndPost)
                            {
                                RetVal = this.PreStep();
                            }

                            if(RetVal) //pre step succeed
                            {
                            //single step from this location
                                if(CP.getSoftwareBreakpointStatus() == 1)
                                {
                                    //do phantom step here
                                    if(this.ResAssembler.ExitingDbgModeExecutesInstructionReg() && Running)
                                    {
                                        RetVal = this.SetSWBreakpoint(CP, false, false, true); //does the following step in the case of Dbg mode exec
                                    }
                                    else
                                    {
                                        RetVal = this.SetSWBreakpoint(CP, false, true, false);
                                    }

                                    if(RetVal)
                                    {
                                        MWI = this.ResAssembler.GetPostProgramSWBPWrites();
                                        if(MWI != null)
                                        {
                                            for(MemoryWriteInfo writeinfo : MWI)
                                            {
                                            }
                                        }
                                    }
                                } //end if(CP.getSoftwareBreakpointStatus() == 1)
                                else
                                {
                                //not an enabled breakpoint, so we are ok with reporting success.
                                    ActualRetVal = 0;
                                }
                            }

                            if(RetVal && PreAndPost)
                            {
                                RetVal = this.PostStep();
                            }
                        }//end if(RetVal)
                        // Only the first breakpoint at the PC is handled.
                        break;
                    }//end if breakpoint
                }

                //restore the breakpoints if we did not use the fake one
                if(!FakeSWBPUsed)
                {
                    this.ResAssembler.SetBPs();
                }
            }

        }//end if we have software breakpoints selected or are using the fake one.

        // -1 was only a marker that a matching breakpoint was handled. It becomes 1 if every step
        // still succeeded, and stays -1 if PreStep, SetSWBreakpoint or PostStep failed.
        if(ActualRetVal == -1 && RetVal)
        {
            ActualRetVal = 1;
        }

        return ActualRetVal;
    }

    protected boolean HaltDueToSWBP()
        {
        // Defaults to true, so a device without a halt flag, or a failed read of it, is treated as
        // a software breakpoint halt.
        boolean RetVal = true;
        byte [] Data = new byte[4];

        BitInfo HaltFlag;
        if((HaltFlag = this.ResAssembler.HasHaltInstFlag()) != null)
        {
            if(this.ReadEmulMem(HaltFlag.Address, this.RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_EMUL), Data) == true)
            {
                // The emulation word is byte-swapped before the mask is applied.
                int MemVal = this.Con.IntFlipEndian(this.Con.BufToInt(Data));
                if((MemVal & HaltFlag.Mask) != HaltFlag.SetVal)
                {
                    RetVal = false; //this was not a halt due to swbp
                }
            }
        }//else this device does not store halt instructions

        return RetVal;
    }

    /**
     * Checks for breakpoints, returns why we broke.
     * @return Returns a String describing why we broke, null if we did not find a description.
     */
    protected String CheckForBreakReason() throws RIExceptions
    {
        String Message = null;
        long Address;
        int AddrInc = this.RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM);
        // A PC of 0 or below skips all checks and returns null.
        if((Address = this.GetPC(true)) > 0)
        {
            //by checking each individual breakpoint against this address we take
            //out some of the guess work
            Collection <ControlPoint> CPs = this.ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE, null);
            // There is no break, so any breakpoint at the PC sets the message.
            for(ControlPoint CP : CPs)
            {
                if(CP.getBreakAddress() == Address)
                {
                    Message = this.BaseMessages.GetString("SWBP_HALT");
                }
            }
            if(Message == null)
            {
            //if the above does not catch things it could be the halt was a sw breakpoint
                long ReadAddr = 0; //grab data at one instruction less than the breakpoint
                //since we're sometimes off by one.
                long PhysicalPC = this.Vatt.GetPhysicalAddress(Address);
                if(PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM)+(long)AddrInc)
                {
                    ReadAddr = PhysicalPC-(long)AddrInc;
                }
                // The exact PC is checked first, then the previous instruction; either match
                // reports a software breakpoint halt.
                if(PhysicalPC >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) &&
                        PhysicalPC <= this.RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM))
                {
                    if(this.PgmMemory.ReadWord(PhysicalPC) == this.DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC, this.Vatt))

                    {
                        Message = this.BaseMessages.GetString("SWBP_HALT");
                    }
                }
                if(ReadAddr >= this.RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) && ReadAddr <= this.RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM))
                {
                    if(this.PgmMemory.ReadWord(ReadAddr) == this.DeviceFamily.GetSoftwareBPInstruction(this.translator, PhysicalPC, this.Vatt))
                    {
                        Message = this.BaseMessages.GetString("SWBP_HALT");
                    }
                }
            }
        }
        //return the string to write out
        return Message;
    }

    /**
     * Checks whether the halt was on a software breakpoint and, if so, moves the PC back to it.
     * @throws RIExceptions
     */
    protected void CheckForSWBPBreak() throws RIExceptions
    {
        long Address;
        if(this.RIDataBase.GetAreSoftwareBPsSelected())
        {
            if((Address = this.GetPC(true)) > 0)
            {
                // For example, with a PC of 0x9D000104 and AddrInc 4, the address checked is
                // 0x9D000100. Unlike the single step code, it is compared without 32-bit masking.
                Address -= (long)this.RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM); //decrement to what we think the program
                //counter is supposed to actually be (we've executed another instruction
                //since the breakpoint)
                //by checking each individual breakpoint against this address we take
                //out some of the guess work
                Collection <ControlPoint> CPs = this.ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE, null);
                for(ControlPoint CP : CPs)
                {
                    if(CP.getBreakAddress() == Address)
                    {
                        //we want to do the decrement
                        if(this.ResAssembler.DecrementLocalPCOnSWBPHalt())
                        {
                            OverridPC = Address;
                        }
                        else
                        {
                            this.Commands.SetPC(Address);
                        }
                        break;
                    }
                }
            }
        }
    }

    protected void RemoveSWBPObservers()
    {
      Collection<WritableControlPoint> Points;

      // A null list means no observers are removed and SetBPs is not called.
      if((Points = this.ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.All, Long.MAX_VALUE)) != null)
      {
          for(WritableControlPoint CP: Points)
          {
              CP.removeObserver(this);
              CP.setSoftwareBreakpointStatus(0); //make sure our bps are not in the software stack at all when readding the software breakpoints
          }
          //the above loop will remove the software breakpoints from the stack
          this.ResAssembler.SetBPs(); //put them back so that we can addObservers to it as normal
      }
    }


    public void SetProductionProgrammer(boolean IsProductionProgrammer)
    {
      this.ProductionProgrammer = IsProductionProgrammer;
      this.RIDataBase.SetProductionProgrammer(IsProductionProgrammer);
    }

    /**
        * Bulk Erase Device
        * Selects the entire device and sends an erase flash command for it.
        */
        public boolean BulkEraseDevice() throws MDBCommonToolException
    {
        this.BaseMessages.GetRILogger().fine(this.EnterFunc + "BulkEraseDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes;
        //first select entire device
        OpDes = this.SelectEntireDeviceForOperation();
        // Some families need the program range sent as 0..0 for a bulk erase.
        if(this.DeviceFamily.ZeroOutBulkEraseSize())
        {
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, 0);
        }
        boolean BracketsSent=false;
        try
        {
            try
            {
                //show warnings and throw exceptions
                if(this.RIDataBase.getIsTargetWriteLocked() == true)
                {
                  this.BaseMessages.OutputErrorMessage(this.BaseMessages.GetString("WRITE_LOCK_WARNING"), false);
                  throw new RIExceptions(this.BaseMessages.GetString(""), RIExceptions.Type.MAJOR);
                }
                //next set op descriptor, begin op and send erase flash command.
                if((RetVal = this.BeginOperationAndClearPCOverride()) == true)
                {
                    this.OutputMessage("ERASING", true);
                    this.DownloadProgramExec(); //download and run flash downloader application
                    this.Commands.SetOpDescriptor(OpDes);
                    if(this.SendBrackets(true))
                    {
                        BracketsSent = true;
                        if(this.SendEraseFlashCommand() == false)
                        {
                            RetVal = false;
                            throw new RIExceptions();
                        }
                    }
                }
            }//end try
            catch(RIExceptions RIEx)
            {
                this.OutputMessage(RIEx);
                this.BaseMessages.KeyOutputErrorMessage("BULK_ERASE_FAILED", false);
                RetVal = false;
                //report exception up if it's what we said we would do
                if(RIEx.HasMDBException())
                {
                    throw RIEx.GetMDBException();
                }
            }
        }
        finally
        {
            try
            {
                // The closing bracket is sent only if the opening one was. Errors here are logged
                // or ignored so that EndOperation always runs.
                if(BracketsSent == true)
                {
                    this.SendBrackets(false);
                }
            }
            catch(RIExceptions RIEx)
            {
                this.OutputMessage(RIEx);
            }
            catch(Exception Ex) {}
            this.EndOperation();
            if(!RetVal)
            {
                this.DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            }
            else
            {
                this.OutputMessage("ERASE_COMPLETE");
            }
        }
        this.BaseMessages.GetRILogger().fine(this.ExitFunc + "BulkEraseDevice()");
        return RetVal;
    }

    /**
        * Issues the erase flash command with the selected operation descriptors
        * @return Returns true if it succeeded, else returns false.
        */
    protected boolean SendEraseFlashCommand() throws RIExceptions
    {
        this.BaseMessages.GetRILogger().finer(this.EnterFunc + "SendEraseFlashCommand()");
        boolean RetVal = false;

        //get a confirmation from the tool that we erased correctly
        if(this.Commands.EraseOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            //look for reasons for op failure
            this.CheckOpFailures();
        }
        this.BaseMessages.GetRILogger().finer(this.ExitFunc + "SendEraseFlashCommand()");

        return RetVal;
    }

    protected void SetUsedRegions(Class memoryClass)
        {
                // Integer.MAX_VALUE marks that the old page size was never read, so the finally
                // block skips the restore.
                int OldPageSize = Integer.MAX_VALUE;

        // since this function is called for Config and Boot, finally makes sure the old pagesize is put back.
        try{
                OldPageSize = UsedMem.getPageSize(memoryClass);
                // The page size is forced to 1 while ranges are collected and put back in the
                // finally block.
                UsedMem.setPageSize(memoryClass, 1);

        //turn on the memories that hold used regions of the given memory class
        ArrayList<MemoryRegion> MR = null;
        // Memory classes other than configuration bits and boot memory only get the page size
        // change and restore.
        if(memoryClass == ConfigurationBits.class)
        {
            MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class);
            if(MR != null && !MR.isEmpty())
            {
                CheckUsed(RIDataInterface.MemTypes.RI_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG, MR);
                CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT, MR);
            }
        }

        if(memoryClass == BootMemory.class)
        {
                        MR = UsedMem.getUsedMemoryRanges(BootMemory.class);
            if(MR != null && !MR.isEmpty())
            {
               CheckUsed(RIDataInterface.MemTypes.RI_BTCFG, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2, MR);
               CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, MR);
            }
        }
                }finally{
                if(OldPageSize != Integer.MAX_VALUE)
                        UsedMem.setPageSize(memoryClass, OldPageSize);
                }
        }

    /**
     * Selects the memory type for programming if any of the regions overlaps its selected range.
     * @param Type
     * @param MR
     */
    protected boolean CheckUsed(RIDataInterface.MemTypes Type, ArrayList<MemoryRegion> MR)
        {
        boolean RetVal = false;
        RIData.MemData[] memData =  this.RIDataBase.GetMemDataSettings();
        // Settings are indexed by enum ordinal, so the MemData array order must follow the
        // MemTypes declaration order.
        RIData.MemData Data = memData[Type.ordinal()];
        long Start = Data.SelectedPgmStartAddress;
        long End = Data.SelectedPgmEndAddress;
        // The type is deselected first, so it ends deselected when no region overlaps it or when
        // its end address is 0.
        this.RIDataBase.SetMemDataMemSel4Pgm(Type, false);
        if(this.RIDataBase.GetMemDataEndAddr(Type) != 0)
        {
            for(MemoryRegion mr :MR)
            {
                        // The selected range is treated as Start up to End exclusive. A region
                        // matches if it starts inside, ends inside or spans the whole range. For
                        // example, with Start 0x1000 and End 0x1100, a region 0x10FF–0x1200
                        // matches, but a region 0x0F00–0x1000 does not, because its end must be
                        // strictly above Start.
                        if((mr.getAddressStart() >= Start && mr.getAddressStart() <= End-1)
                                || (mr.getAddressEnd() > Start && mr.getAddressEnd() <= End-1)
                                || ( mr.getAddressStart() < Start && mr.getAddressEnd() > End-1))
                {
                    this.RIDataBase.SetMemDataMemSel4Pgm(Type, true);
                    RetVal = true;
                    break;
                }
            }
        }
        return RetVal;
    }
    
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
    
    // Works out the memory region options for a device operation: fills in the used memory
    // selections and then writes the region flags and start/end addresses into the descriptor.
    protected void SetMemoryRegionOptions(OpDescriptor OpDes, boolean IsProgramming)
    {
        int Region;
        int StartAddr;
        int EndAddr;
        long BootConfigEndAddr;
        ArrayList<MemoryRegion> MRs = null;
        MemoryRegion mr;
        ArrayList<MemoryRegion> TempMR;
        
        // RIDataBase and BaseMessages are dereferenced without checks, so they must be set before
        // this runs. DeviceFamily must also be set when the automatic range calculation is on.
        BaseMessages.GetRILogger().finer(EnterFunc + "SetMemoryRegionOptions(OPDescriptor)");
        // Read before any selection changes. It may be lowered later when debug executive code
        // sits in boot memory.
        BootConfigEndAddr = RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG);
        RIData.MemData[] TempData = null;
        // In dual panel mode the used-memory calculation below is skipped and TempData stays null,
        // so nothing is restored at the end.
        if (RIDataBase.IsInDualPanelMode())
        {
            SetDualPanelRegionOptions(OpDes);
        }
        else
        {
            if (RIDataBase.GetSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ )
            {
                // For PIC32MZ, every boot and boot-config area is selected across its full span on
                // each call. Only the last-page areas below depend on firmware.
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS, RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS, RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1));
                RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2));
                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2));
                // The last-page areas get their full span only when the firmware's JamVer is at
                // least MinBootLastPageVersion. Otherwise their selected start and end are both
                // set to 0.
                if (!OpDescriptor.MinBootLastPageVersion.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer))
                {
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_LP));
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP));
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP));
                }
                else
                {
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP, 0);
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, 0);
                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP, 0);
                }
            }
            if ((UsedMem != null) && (RIDataBase.GetAutoCalculateRange()))
            {
                // Initialize program memory range
                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, false);
                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_AUX, false);
                // Taken after PGM and AUX are cleared. It is handed back through
                // SetMemDataSettings at the end of the method.
                TempData = RIDataBase.GetMemDataSettings();
            
                MRs = UsedMem.getUsedMemoryRanges(ProgramMemory.class, RIDataBase.GetMemDataPgmBoundary(MemTypes.RI_PGM));
                // Only families whose debug mode uses instruction RAM drop regions that fall
                // outside the program memory bounds.
                if ((DeviceFamily.DebugModeUsesInsructionRAM()) && (MRs != null) && (!MRs.isEmpty()))
                {//REMOVE INSTRUCTION RAM REGIONS
                    TempMR = new ArrayList<>();
                    for (MemoryRegion mr1 : MRs)
                    {
                        // getAddressEnd is treated as one past the last address. A region [0x1000,
                        // 0x2000) covers 0x1000..0x1FFF and is dropped only if that span leaves
                        // the RI_PGM start/end.
                        if ( (mr1.getAddressStart() < RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM)) 
                            || (mr1.getAddressEnd() - 1 > RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM)) )
                        {
                            TempMR.add(mr1);
                        }
                    }
                    // The out-of-range regions are collected first and removed after the loop,
                    // because removing from MRs inside the for-each would break its iteration.
                    MRs.removeAll(TempMR);
                }
                int PgmArraySize;
                if ( (MRs != null) && ((PgmArraySize = MRs.size()) > 0) )
                {
                    // The selected start is the first region's start in the order UsedMem returns
                    // the list.
                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_PGM, MRs.get(0).getAddressStart());
                    Iterator itr = MRs.iterator();
                    while (itr.hasNext())
                    {
                        mr = (MemoryRegion) itr.next();
                        // Addresses are narrowed to int here. The comparisons below therefore work
                        // on 32-bit values.
                        int EndAddr1 = (int) (mr.getAddressEnd() - 1);
                        int BegAddr1 = (int) mr.getAddressStart();
                        // A region ending past the original program end either straddles that end
                        // or lies above it. A region ending within the program end sets the
                        // selected end.
                        if (EndAddr1 > RIDataBase.GetOriginalPgmMemEndAddr())
                        {
                            if (BegAddr1 <= RIDataBase.GetOriginalPgmMemEndAddr()) //IS COMPETING PROGRAM MEMORY
                            {
                                // A straddling region is clamped to the original program end, so
                                // the selection never runs past it.
                                RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_PGM, RIDataBase.GetOriginalPgmMemEndAddr());
                                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, true);
                            }
                            //IS COMPETING AUXILIARY MEMORY
                            if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_AUX) != 0) && (EndAddr1 >= RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX)) )
                            {
                                RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_AUX, true);
                            }
                        }
                        else
                        {
                            // Each fitting region overwrites the end. The last such region in list
                            // order decides the final program end, for example 0x2FFF for [0x2000,
                            // 0x3000).
                            RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_PGM, EndAddr1);
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, true);
                        }
                    }
                }
                else
                {
                    RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_PGM, false);
                }
                
                
                // User ID memory that is OTP keeps its existing selection; it is not recalculated
                // from used memory.
                if (!RIDataBase.GetUserIDisOTP())
                {
                    MRs = UsedMem.getUsedMemoryRanges(UserID.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_USERID, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_USERID, false);
                    }
                }
                
                // When config words are sent one by one, the block config selection is not
                // recalculated here.
                if (!RIDataBase.GetSendIndividualConfigWords())
                {
                    if (DeviceFamily.HasCompetingConfigAreas())
                    {
                        // Families with competing config areas pick which of those areas are used
                        // through SetUsedRegions.
                        SetUsedRegions(ConfigurationBits.class);
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(ConfigurationBits.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_CFG, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_CFG, false);
                        }
                    }
                }
                
                if (DeviceFamily.HasCompetingBootAreas())
                {
                    SetUsedRegions(BootMemory.class);
                }
                else
                {
                    // With a boot boundary of 1, the selection spans from the lowest start to the
                    // highest end among used boot regions. For example, [0x100, 0x180) and [0x40,
                    // 0x80) give start 0x40 and end 0x180.
                    if (RIDataBase.GetMemDataPgmBoundary(MemTypes.RI_BTCFG) == 1)
                    {
                        MRs = UsedMem.getUsedMemoryRanges(BootMemory.class, 1);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, true);
                            boolean First = true;
                            Iterator itr = MRs.iterator();
                            while (itr.hasNext())
                            {
                                mr = (MemoryRegion) itr.next();
                                if (First)
                                {
                                    First = false;
                                    RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG, mr.getAddressStart());
                                    RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG, mr.getAddressEnd());
                                }
                                else
                                {
                                    if (mr.getAddressStart() < RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG))
                                    {
                                        RIDataBase.SetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG, mr.getAddressStart());
                                    }
                                    if (mr.getAddressEnd() > RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG))
                                    {
                                        RIDataBase.SetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG, mr.getAddressEnd());
                                    }
                                }
                            }
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, false);
                        }
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(BootMemory.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_BTCFG, false);
                        }
                    }
                }
            
                if (RIDataBase.GetHasFlash())
                {
                    MRs = UsedMem.getUsedMemoryRanges(FlashData.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                    }
                }
                else if (RIDataBase.GetHasDataFlash())
                {
                    // For data flash, a preserve range selects RI_EE, and the used-range check
                    // below then sets the selection again.
                    if (PMRH.AreRangesDefined(DataFlash.class))
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    MRs = UsedMem.getUsedMemoryRanges(DataFlash.class);
                    if ( (MRs != null) && (MRs.size() > 0) )
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                    }
                }
                else
                {
                    // For EEPROM data, a preserve range is enough to select RI_EE, and the used
                    // ranges are not consulted.
                    if (PMRH.AreRangesDefined(EEData.class))
                    {
                        RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                    }
                    else
                    {
                        MRs = UsedMem.getUsedMemoryRanges(EEData.class);
                        if ( (MRs != null) && (MRs.size() > 0) )
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, true);
                        }
                        else
                        {
                            RIDataBase.SetMemDataMemSel4Pgm(MemTypes.RI_EE, false);
                        }
                    }
                }
            }
        }
        
        //Set region - Boot Flash
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_FBOOT) != 0) && (RIDataBase.IsInDualPanelMode()))
        {
            Region = OpDes.GetRegions();
            Region |= 0x40000;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            // Selected end minus the memory start, so an end of 0x1FC02FFF with a start of
            // 0x1FC00000 gives 0x2FFF.
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_FBOOT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, EndAddr);
        }
        
        //Set region - Boot Configuration Words
        if ( (!ProductionProgrammer) && (RIDataBase.GetMemDataEndAddr(MemTypes.RI_IMOLA_RAM_CODESPACE) != 0) && (!RIDataBase.GetAutoCalculateRange()) )
        {
            if (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BTCFG))
            {
                Region = OpDes.GetRegions();
                Region |= 0x100;
                OpDes.SetRegions(Region);
                EndAddr = (int)(BootConfigEndAddr - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
        }
        else if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG) != 0) && ( (!ProductionProgrammer) || (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BTCFG)) ) )
        {
            Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
        
            //if we are writing selectable code, take that into consideration
            if ((!ProductionProgrammer) && (RIDataBase.GetDebugExecStartAddr() != 0))
                if (RIDataBase.GetDebugExecMemType() == BootMemory.class)
                    BootConfigEndAddr = RIDataBase.GetDebugExecStartAddr() - 1;
            
            // Only families that allow partial boot programming send the selected start and end.
            // Others send the range from offset 0 up to BootConfigEndAddr.
            if (DeviceFamily.AllowPartialBootProgram())
            {
                StartAddr = (int)(RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                EndAddr = (int)(RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
            else
            {
                EndAddr = (int)(BootConfigEndAddr - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG));
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
            }
        }
        
        //Set region - DEVSEL, sent as BootCfg
        if (RIDataBase.GetMemDataEndAddr(MemTypes.RI_DEVSEL) != 0)
        {
            Region = OpDes.GetRegions();
            Region |= 0x100;
            OpDes.SetRegions(Region);
            EndAddr = (int)(RIDataBase.GetMemDataEndAddr(MemTypes.RI_DEVSEL) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_DEVSEL));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg, EndAddr);
        }
        
        //Set region - Lower Boot Flash Alias Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_LOWERBOOT_ALIAS_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x80000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_ALIAS_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP, EndAddr);
        }
        
        //Set region - Upper Boot Flash Alias
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_UPPERBOOT_ALIAS)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x400;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAlias, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAlias, EndAddr);
        }

        //Set region - Upper Boot Flash Alias Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_UPPERBOOT_ALIAS_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x400000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_UPPERBOOT_ALIAS_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP, EndAddr);
        }

        //Set region - Boot Flash1
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x800;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1, EndAddr);
        }
        
        //Set region - Boot Flash1 Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x100000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1LP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP, EndAddr);
        }

        //Set region - Boot Flash2
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x1000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2, EndAddr);
        }

        //Set region - Boot Flash2 Last Page
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_LP) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_LP)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x200000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP);
            EndAddr   = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_LP) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_LP);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2LP, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP, EndAddr);
        }


        //Set region - Program
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_PGM)) && (!MRH.AreRangesDefined()))
        {
            Region = OpDes.GetRegions();
            Region |= 1;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_PGM) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            // With preserve on, an end beyond the selected end widens the range. A selected end of
            // 0x7FF with a preserve end of 0xFFF sends the end offset 0xFFF minus the program
            // start.
            if ((RIDataBase.GetIsPreservePgmMem()) && (RIDataBase.GetPreservePgmMemEnd() > RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM)))
                EndAddr = (int)RIDataBase.GetPreservePgmMemEnd() - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, EndAddr);
        }


        //Set region - Program Flash2
        if ((RIDataBase.IsInDualPanelMode()) && (RIDataBase.GetMemDataEndAddr(MemTypes.RI_PGM2) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_PGM2)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x1000000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_PGM2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_PGM2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM2);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2, EndAddr);
        }


        //Set region - Aux
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_AUX) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_AUX)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x200;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_AUX) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_AUX) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_AUX);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Aux, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Aux, EndAddr);
        }
        
        
        //Set region - Data
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_EE) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_EE)) && (!MRH.AreRangesDefined(EEData.class)))
        {
            Region = OpDes.GetRegions();
            Region |= 2;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_EE) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_EE);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Data, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data, EndAddr);
        }
        
        
        //Set region - ID Words 
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_USERID) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_USERID)))
        {
            Region = OpDes.GetRegions();
            Region |= 4;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_USERID) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_USERID);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Id, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id, EndAddr);
        }
        
        
        //Set region - Config Words
        
        if ( (!RIDataBase.GetSendIndividualConfigWords()) || (!IsProgramming) )
        {
            if ( (RIDataBase.GetMemDataEndAddr(MemTypes.RI_CFG) !=0) && 
                (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG) || (!ProductionProgrammer)) )
            {
                Region = OpDes.GetRegions();
                Region |= 8;
                OpDes.SetRegions(Region);
                StartAddr = 0;
                EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, EndAddr);
            }

            //Set region - Config Words Panel2
            if ((RIDataBase.IsInDualPanelMode()) &&
                    (RIDataBase.GetMemDataEndAddr(MemTypes.RI_CFG2) != 0) &&
                    (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG2) || (!ProductionProgrammer)) )
            {
                Region = OpDes.GetRegions();
                Region |= 0x800000;
                OpDes.SetRegions(Region);
                StartAddr = 0;
                EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG2) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg2, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg2, EndAddr);
            }

        }

        
        //Set region - Lower Boot Flash Alias Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x2000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt, EndAddr);
        }


        //Set region - Boot1 Configuration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x4000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1Cfg, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1Cfg, EndAddr);
        }

        //Set region - Boot1 Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH1_CFG_ALT)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x8000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt, EndAddr);
        }


        //Set region - Boot2 Configuration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_CFG)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x10000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2Cfg, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2Cfg, EndAddr);
        }

        //Set region - Boot2 Configuration Alt
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_BOOTFLASH2_CFG_ALT)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x20000;
            OpDes.SetRegions(Region);
            StartAddr = (int)RIDataBase.GetMemDataSelPgmStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt, EndAddr);
        }

        //Set region - Test
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_TEST) != 0) && (RIDataBase.GetHasDIAandDCI() && !IsProgramming || RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_TEST)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x10;
            OpDes.SetRegions(Region);
            StartAddr = 0;
            EndAddr = (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_TEST) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_TEST);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test, StartAddr);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, EndAddr);
        }
        
        //Set region - Calibration
        if ((RIDataBase.GetMemDataEndAddr(MemTypes.RI_CAL) != 0) && (RIDataBase.GetMemDataMemSel4Pgm(MemTypes.RI_CAL)))
        {
            Region = OpDes.GetRegions();
            Region |= 0x20;
            OpDes.SetRegions(Region);
        }
        
        // Runs before the restore below, so PMRH gets the settings as this method left them.
        if (IsProgramming)
        {
            PMRH.SetMemDataOverride(RIDataBase.GetMemDataSettings());
        }
        
        // Null both in dual panel mode and when the used-memory calculation did not run.
        if (TempData != null)
        {//put the original settings back if they had to be changed
            RIDataBase.SetMemDataSettings(TempData);
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "SetMemoryRegionOptions(OPDescriptor)");
    }
    /**
     * The chunk limit is in bytes: 614400 = 600*1024.
     */
    protected int MaxChunkSize = 614400;

    /**
     * Builds the next descriptor to send from the pending op OpDes and updates OpDes to hold only
     * what is still left. It returns null once nothing remains.
     */
    protected OpDescriptor GetNextChunk(OpDescriptor OpDes, boolean Verifying) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "GetNextChunk(OpDescriptor)");

        OpDescriptor NewOpDes = null;
        int Regions = OpDes.GetRegions();
        long Bytes2Send = 0;
        RIDataInterface.MemTypes MemType = null;
        boolean Need2Chunk = true;
        long Overrun = 0;
        boolean OptionsOnly = false;
        // The options are read before any branch clears them, so the block at the end still sends
        // them when no region chunk was built.
        int Options = OpDes.GetOptions();

        // An abort is checked before anything is taken from the pending op, so no chunk is built
        // after it.
        if (AbortIssued)
            throw new RIExceptions(BaseMessages.GetString("OPERATION_ABORTED"), RIExceptions.Type.MINOR);
        
        // In programmer-to-go mode the device family gets no chance to replace the descriptor.
        // When it does return one, that descriptor is used unchanged and no chunking is done here.
        if (!InProgrammerToGo)
        {
            NewOpDes = DeviceFamily.AdjustOpDescriptor(OpDes);
        }
        if ((NewOpDes == null) && (Regions != 0x00000000))
        {
            NewOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            if (Verifying || NeedToChunkify(OpDes))
            {
                if (SendOptionsOnlyFirstChunk() && FirstChunk)
                {
                    OptionsOnly = true;
                    NewOpDes.SetOptions(OpDes.GetOptions()); // add it to the new op desc
                    OpDes.SetOptions(0); // clear it from the current op desc
                }
                else if ((Regions & 0x00040000) != 0x00000000) // Flash boot
                {
                    NewOpDes.SetRegions(0x00040000);
                    MemType = RIDataInterface.MemTypes.RI_FBOOT;
                }
                else
                {
                    if ((Regions & 0x00000100) != 0x00000000)  // BT_Cfg
                    {
                        NewOpDes.SetRegions(0x00000100);
                        MemType = RIDataInterface.MemTypes.RI_BTCFG;
                    }
                    else if ((Regions & 0x00000400) != 0x00000000)  // UpperBootAlias
                    {
                        NewOpDes.SetRegions(0x00000400);
                        MemType = RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS;
                    }
                    else if (((Regions & 0x00000800) != 0x00000000) && !Verifying)  // BootFlash1, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00000800);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00001000) != 0x00000000) && !Verifying)  // BootFlash2, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00001000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if ((Regions & 0x00080000) != 0x00000000) //low boot alias LP configs
                    {
                        NewOpDes.SetRegions(0x00080000);
                        MemType = RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP;
                    }
                    else if ((Regions & 0x00400000) != 0x00000000)  // UpperBootAliasLP configs
                    {
                        NewOpDes.SetRegions(0x00400000);
                        MemType = RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP;
                    }

                    else if (((Regions & 0x00100000) != 0x00000000) && !Verifying)  // BootFlash1 LP, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00100000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_LP;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00200000) != 0x00000000) && !Verifying)  // BootFlash2 LP, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00200000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_LP;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if ((Regions & 0x00000001) != 0x00000000)  // Pgm
                    {
                        NewOpDes.SetRegions(0x00000001);
                        MemType = RIDataInterface.MemTypes.RI_PGM;
                    }
                    else if ((Regions & 0x01000000) != 0x00000000)  // Pgm2
                    {
                        NewOpDes.SetRegions(0x01000000);
                        MemType = RIDataInterface.MemTypes.RI_PGM2;
                    }
                    else if ((Regions & 0x00000200) != 0x00000000)  // Aux
                    {
                        NewOpDes.SetRegions(0x00000200);
                        MemType = RIDataInterface.MemTypes.RI_AUX;
                    }
                    else if ((Regions & 0x00000002) != 0x00000000)  // Data
                    {
                        NewOpDes.SetRegions(0x00000002);
                        MemType = RIDataInterface.MemTypes.RI_EE;
                    }
                    else if ((Regions & 0x00000004) != 0x00000000)  // Id
                    {
                        NewOpDes.SetRegions(0x00000004);
                        MemType = RIDataInterface.MemTypes.RI_USERID;
                    }
                    else if ((Regions & 0x00000008) != 0x00000000)  // Cfg
                    {
                        NewOpDes.SetRegions(0x00000008);
                        MemType = RIDataInterface.MemTypes.RI_CFG;
                    }
                    else if ((Regions & 0x00800000) != 0x00000000)  // Cfg2
                    {
                        NewOpDes.SetRegions(0x00800000);
                        MemType = RIDataInterface.MemTypes.RI_CFG2;
                    }
                    else if ((Regions & 0x00002000) != 0x00000000)  // BootCfg alternate location
                    {
                        NewOpDes.SetRegions(0x00002000);
                        MemType = RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT;
                    }
                    // dual panel memory types
                    else if (((Regions & 0x00004000) != 0x00000000) && !Verifying)  // BootConfig1, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00004000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00008000) != 0x00000000) && !Verifying)  // BootConfig1 alternate location, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00008000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00010000) != 0x00000000) && !Verifying)  // BootConfig2, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00010000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00020000) != 0x00000000) && !Verifying)  // BootConfig2 alternate location, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00020000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else 
                    {
                        if ((Regions & 0x00000010) != 0x00000000)  // ICSP Test Pattern
                        {
                            NewOpDes.SetRegions(0x00000010);
                            MemType = RIDataInterface.MemTypes.RI_TEST;
                        }
                        else if ((Regions & 0x00000020) != 0x00000000)  // CalData
                        {
                            NewOpDes.SetRegions(0x00000020);
                            MemType = RIDataInterface.MemTypes.RI_CAL;
                        }
                    }
                }
            
                if (OptionsOnly || !Need2Chunk)
                {
                    OpDes.SetOptions(0); // clear the bit from pending op
                } 
                else if (MemType != null)
                {
                    // figure out the bytes we want to send
                    Bytes2Send = OpDes.GetMemberEndAddr(OpDescriptor.ConvertFromRIDataMemType(MemType));
                    Bytes2Send -= OpDes.GetMemberStartAddr(OpDescriptor.ConvertFromRIDataMemType(MemType));
                    Bytes2Send += 1;    // startaddr = endaddr = 0 -> 1 address.
                    // For example, start 0 and end 2047 with 3 bytes per address give 2048*3 =
                    // 6144 bytes.
                    Bytes2Send *= RIDataBase.GetMemDataBytesPerAddr(MemType);
                    // need to do different actions depending on whether we need to chunk or not                

                    OpDescriptor.OpDescMemories OpType = OpDescriptor.ConvertFromRIDataMemType(MemType);
                    long OffSet = 0;
                    OpDescriptor.OpDescMemories NewOpType = OpType;
                    // Every chunk carries all pending options. Only bit 0 is cleared from the
                    // pending op below, so other option bits repeat on each chunk.
                    NewOpDes.SetOptions(OpDes.GetOptions()); // add it to the new op desc
                    if (OpDes.IsOptionBitSet(0))  // only the first chunk keeps option bit 0
                        OpDes.ClearOptionBit(0);
                    if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                    {
                        NewOpType = OpDescriptor.OpDescMemories.BootCfg;
                        // An UpperBootAliasLP range is also sent as BootCfg, shifted by the gap
                        // between the LP and non-LP upper boot alias start addresses.
                        OffSet = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
                    }
                    if (Bytes2Send <= MaxChunkSize) // don't need to chunk, at least not yet...
                    {
                        // clear the region from the pending operation since it is now being added to the new op
                        OpDes.ClearRegionBit(NewOpDes.Regions);

                        NewOpDes.SetMemberStartAddr(OpType, OpDes.GetMemberStartAddr(OpType));
                        // For every region except UpperBootAliasLP, NewOpType equals OpType and
                        // OffSet is 0, so this rewrites the same value.
                        NewOpDes.SetMemberStartAddr(NewOpType, (int) (OpDes.GetMemberStartAddr(OpType) + OffSet));
                        if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                        {
                            NewOpDes.SetRegions(0x00000400);
                        }

                        NewOpDes.SetMemberEndAddr(OpType, OpDes.GetMemberEndAddr(OpType));
                        NewOpDes.SetMemberEndAddr(NewOpType, (int)(OpDes.GetMemberEndAddr(OpType) + OffSet));

                        // The whole region has been taken, so its range is zeroed in the pending
                        // op.
                        OpDes.SetMemberStartAddr(OpType, 0);
                        OpDes.SetMemberEndAddr(OpType, 0);
                    }
                    else    // gotta chunk it
                    {
                        Overrun = MaxChunkSize;
                        Overrun /= RIDataBase.GetMemDataBytesPerAddr(MemType);
                        long EndAddr = OpDes.GetMemberStartAddr(OpType);
                        EndAddr += (Overrun - 1); // last address that fits in one chunk
                        // get the chunk size : the smaller the remaining max or page size
                        int Boundary = RIDataBase.GetMemDataPgmBoundary(MemType);
                        // The boundary is capped at the chunk size so that a large page size can
                        // still be cut.
                        if (Boundary > MaxChunkSize)
                            Boundary = MaxChunkSize;
                        
                        // Overrun is reused here: it now holds how far EndAddr+1 sits past the
                        // last page boundary below it, so the chunk is cut back to end before a
                        // page boundary. GetMemDataPgmBoundary must not return 0, or the modulo
                        // throws ArithmeticException.
                        Overrun = (EndAddr+1) % Boundary;                          
                        if (Overrun > 0)
                            EndAddr = EndAddr - Overrun - 1;
                                
                        if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                        {
                            NewOpDes.SetRegions(0x00000400);
                        }
                        NewOpDes.SetMemberStartAddr(OpType, OpDes.GetMemberStartAddr(OpType));  
                        NewOpDes.SetMemberStartAddr(NewOpType, (int)(OpDes.GetMemberStartAddr(OpType) + OffSet));   

                        NewOpDes.SetMemberEndAddr(OpType, (int) EndAddr);
                        NewOpDes.SetMemberEndAddr(NewOpType, (int)((int)EndAddr + OffSet));
                                        
                        // Only the start moves. The pending end address stays, so the next call
                        // picks up the rest of this region.
                        OpDes.SetMemberStartAddr(OpType, (int) (EndAddr + 1)); 
                    }
                    // The UpperBootAliasLP chunk already holds its BootCfg copy set up above, so
                    // it skips this adjustment.
                    if(OpType != OpDescriptor.OpDescMemories.UpperBootAliasLP)
                        NewOpDes.AdjustBootAndConfigAreas();
                }
                else 
                    NewOpDes = null; // we need to chunk, but we don't have an area to chunk -> nothing for us to do.
            }
            else // chunking not needed, send the whole operation at once
            {
               // The whole op goes in one descriptor. Zeroing the pending regions and options
               // makes the next call return null.
               NewOpDes = OpDes.Clone();
               Need2Chunk = false;
               OpDes.SetRegions(0);
               NewOpDes.AdjustBootAndConfigAreas();
               OpDes.SetOptions(0); // clear the bit from pending op
            }    
            if (NewOpDes != null)
                NewOpDes.AdjustDualPanelAreas();

        }
        // This covers an op with no regions and an op whose chosen region had no range. In both
        // cases the options go out on their own, and the pending options are cleared so a later
        // call returns null.
        if ((NewOpDes == null) && (Options != 0))
        {
            NewOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            NewOpDes.SetOptions(Options); // add it to the new op desc
            OpDes.SetOptions(0); // clear it from the current op desc
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "GetNextChunk(OpDescriptor)");
        
        return NewOpDes;
    }
    
    // whether the first chunk should carry only the options
    protected boolean SendOptionsOnlyFirstChunk()
    {
        return false; // subclasses may override this
    }


    protected boolean NeedToChunkify(OpDescriptor OpDes)
    {
        // A flash boot area or dual panel mode forces chunking. These checks come before the
        // family check, so they apply even when the family disallows chunking.
        if (RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_FBOOT) != 0x00000000) // device has a flash boot area
            return true;
        if (RIDataBase.IsInDualPanelMode())
            return true;            // always chunk in dual panel mode
        if (!DeviceFamily.AllowChunkification())
            return false;
        if ((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_DEVSEL) != 0x00000000) 
                && ((OpDes.Regions & 0x00000100) != 0x00000000)) // device select area present and BT_Cfg selected
           return true;
            
        boolean RetVal = false;

        int NumRegions = 0;
        int ConfigMask = 0x3E008;
        int BootMask = 0x1D00;
        int LastPageMask = 0x00380000;
        BootMask |= LastPageMask;

        int PanelOneMask = 0x9;
        int PanelTwoMask = 0x01800000;

        int SetConfigs = OpDes.GetRegions() & ConfigMask;
        int SetBoots = OpDes.GetRegions() & BootMask;
        // the whole transfer doesn't fit in one chunk
        if (IsTransfer2Large(OpDes))
            RetVal = true;

        // if the operation has more than one type of config regions, we have to chunk
        if (!RetVal)
        {
            // This counts the set config bits and stops at the second one, because two kinds of
            // config region in one op must be split.
            for (int i = 0; i < 18; i++)
            {
                if ((SetConfigs & 0x1L) == 0x1L)
                    NumRegions++;
                if (NumRegions > 1)
                {
                    RetVal = true;
                    break;
                }
                SetConfigs >>= 1;
            }
        }
        // if the operation has more than one type of boot regions, we have to chunk
        if (!RetVal)
        {
            NumRegions = 0;
            for (int i = 0; i < 13; i++)
            {
                if ((SetBoots & 0x1L) == 0x1L)
                    NumRegions++;
                if (NumRegions > 1)
                {
                    RetVal = true;
                    break;
                }
                SetBoots >>= 1;
            }
        }   

        // if we are in dual panel mode, and have 2 pgm panel areas, we must chunk
        if (!RetVal)
        {
            // In dual panel mode, having regions from both panel masks in one op forces a split.
            if (RIDataBase.IsInDualPanelMode() && ((OpDes.GetRegions() & PanelOneMask) != 0) && ((OpDes.GetRegions() & PanelTwoMask) != 0))
                RetVal = true;
        }
        return RetVal;
    }
    /**
     * Only the BootCfg, Pgm, Data, Id and Cfg ranges are added up here. Other selected regions do
     * not count toward the size limit.
     */
    protected boolean IsTransfer2Large(OpDescriptor OpDes)
    {
        boolean RetVal = false;
        int NumTransferBytes = 0;
        int Regions = OpDes.GetRegions();

        if ((Regions & 0x00000100) != 0x00000000)  // BootConfig
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }
        if ((Regions & 0x00000001) != 0x00000000)  // Pgm
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000002) != 0x00000000)  // Data
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Data);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Data);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_EE);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000004) != 0x00000000)  // Id
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Id);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Id);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_USERID);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000008) != 0x00000000)  // Cfg
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if (NumTransferBytes > MaxChunkSize)
            RetVal = true;

        return RetVal;
    
    }


    /**
     * Hands out the next part of a raw memory write, at most MaxChunkSize bytes. It returns null
     * when WriteInfo has no buffer left.
     */
    protected MemoryWriteInfo GetNextChunk(MemoryWriteInfo WriteInfo)
    {
        MemoryWriteInfo MWI = null;
        BaseMessages.GetRILogger().finer(EnterFunc + "GetNextChunk(MemoryWriteInfo)");
        
        if (WriteInfo.DataBuf != null)
        {
            if (WriteInfo.DataBuf.length <= MaxChunkSize) // don't need to chunk, at least not yet...
            {
                MWI = WriteInfo.DeepClone();
                MWI.DataBuf = new byte[MWI.DataBuf.length];
                System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, WriteInfo.DataBuf.length);
                // Nulling the buffer marks the write as fully handed out, so the next call returns
                // null.
                WriteInfo.DataBuf = null;
            }
            else    // gotta chunk it.
            {
                long BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(WriteInfo.Type); 
                // GetMemDataBytesPerAddr must be nonzero for this type. For example, 614400 / 2
                // gives 307200 addresses.
                long AddressesToSend = MaxChunkSize / BytesPerAddr;
                long EndAddr = WriteInfo.StartAddress + AddressesToSend - 1; // last address that fits in one chunk
                
                int Boundary = RIDataBase.GetMemDataPgmBoundary(WriteInfo.Type);
                // The boundary is capped at the chunk size so that a large page size can still be
                // cut.
                if (Boundary > MaxChunkSize)
                    Boundary = MaxChunkSize;
                // only break on a page boundary
                EndAddr -= (EndAddr + 1) % Boundary;  
                // This continues the example above: (307199-100+1)*2 = 614200 bytes, which is
                // within MaxChunkSize.
                long BytesToSend = (EndAddr - WriteInfo.StartAddress + 1) * BytesPerAddr;
                MWI = new MemoryWriteInfo((int) BytesToSend, WriteInfo.Type, WriteInfo.StartAddress);
                System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, (int) BytesToSend);

                // The caller's WriteInfo is consumed in place. Its start moves past the chunk and
                // the sent bytes are dropped from its buffer, so repeated calls walk the whole
                // buffer.
                WriteInfo.StartAddress = EndAddr + 1;
                // This holds the bytes that come after the sent chunk. It is empty only if the cut
                // left nothing, which the size test above rules out.
                byte[] Temp = new byte[WriteInfo.DataBuf.length - (int) BytesToSend]; // remaining data after this chunk
                System.arraycopy(WriteInfo.DataBuf, (int) BytesToSend, Temp, 0, WriteInfo.DataBuf.length - (int) BytesToSend);
                WriteInfo.DataBuf = Temp;
            }
        }
        
        BaseMessages.GetRILogger().finer(ExitFunc + "GetNextChunk(MemoryWriteInfo)");
        return MWI;
    }
    
    /**
     * Writes each region whose bit is set in the descriptor's region mask, in this fixed order:
     * boot regions first, then program memory, auxiliary, EE, user ID and config, then the last
     * pages. Returns the result of the last write that set RetVal. Exceptions from any write
     * propagate to the caller.
     */
    protected boolean SendMemory(OpDescriptor OpDes) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendMemory(OpDescriptor)");

        boolean RetVal = true;
        long StartAddr;
        long EndAddr;
        
        RIDataBase.GetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_BTCFG);

        int Regions = OpDes.GetRegions();
        
        // The FBoot, device-select, boot-config, upper-alias and boot-flash writes run whatever
        // RetVal holds. Each of them overwrites RetVal, except the device-select write.
        try {
            //Write flash memory
            if((Regions & 0x40000) != 0)
            {
                //Writing to FBoot memory
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FBOOT);
                // Each region uses the same derivation. The end is the region base plus the
                // member's end offset, computed before the start is moved off the base. For a base
                // of 0x1000, a start offset of 0x10 and an end offset of 0x3F, the write covers
                // 0x1010..0x103F. Swapping these two lines would add the start offset into the
                // end.
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot);
                RetVal = WriteFBootMem(StartAddr, EndAddr);
            }

            // Bit 0x100 means the device-select word if the device defines one, that is, if its
            // end address is nonzero. Otherwise it means boot config memory.
            if((Regions & 0x100) != 0)
            {
                //Writing the device selection word or the boot config memory
                if(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_DEVSEL) != 0)
                {
                    //If we have the device selection word then program that to the device
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_DEVSEL);
                    // The device-select region is a single location, so start and end are equal.
                    // Its write result is not kept, and RetVal keeps its earlier value.
                    EndAddr = StartAddr;
                    WriteDevSelMem(StartAddr, EndAddr);
                }
                else
                {
                    //We don't have the device selection word so program BT Config
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG);
                    EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg);
                    RetVal = WriteBtCfgMem(StartAddr, EndAddr);
                }
            }

            if((Regions & 0x400) != 0)
            {
                //Programming the upper boot alias
                // if the boot config offset lies past the end of the upper boot
                // alias, write the upper boot alias last page instead
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
                // The boot-config start offset is applied to the upper boot alias base. For
                // example, with an alias of 0x2000..0x27FF and an offset of 0x900, 0x2900 lies
                // past the end. In that case the alias last page is written instead, using its own
                // base and offsets.
                if((StartAddr + 
                    OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg)) > (RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS)))
                {
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP);
                    EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                    RetVal = WriteUpperAliasLastPage(StartAddr, EndAddr);
                }
                else
                {
                    EndAddr = StartAddr  + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAlias);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAlias);
                    RetVal = WriteUpperAliasBtMem(StartAddr, EndAddr);
                }
            }

            if((Regions & 0x800) != 0)
            {
                //Programming Boot Flash 1
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1);
                RetVal = WriteBtFlash1Mem(StartAddr, EndAddr);
            }

            if((Regions & 0x1000) != 0)
            {
                //Programming Boot Flash 2
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2);
                RetVal = WriteBtFlash2Mem(StartAddr, EndAddr);
            }

            //Write program memory
            if((RetVal) && ((Regions & 1) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
                RetVal = WritePgmMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x1000000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2);
                RetVal = WritePgmMem2(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x200) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Aux);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Aux);
                RetVal = WriteAuxMem(StartAddr, EndAddr);
            }

            //Write data EE memory
            if((RetVal) && ((Regions & 2) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Data);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Data);
                RetVal = WriteEEDataMem(StartAddr, EndAddr);
            }

            //Writing User ID memory
            if((RetVal) && ((Regions & 4) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Id);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Id);
                RetVal = WriteUserIdMem(StartAddr, EndAddr);
            }

            //Write configuration memory
            if((RetVal) && ((Regions & 8) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg);
                RetVal = WriteCfgMem(StartAddr, EndAddr);
            }

            //Write configuration memory 2
            if((RetVal) && ((Regions & 0x800000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg2);
                RetVal = WriteCfgMem2(StartAddr, EndAddr);
            }

            //Programming the lower boot alias (flash) of configuration bits
            if((RetVal) && ((Regions & 0x2000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt);
                RetVal = WriteLowerAliasAltCfgMem(StartAddr, EndAddr);
            }

            //Programming the lower and upper boot flash configuration space
            if((RetVal) && ((Regions & 0x4000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1Cfg);
                RetVal = WriteBtFlash1CfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x8000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt);
                RetVal = WriteBtFlash1AltCfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x10000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2Cfg);
                RetVal = WriteBtFlash2CfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x20000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt);
                RetVal = WriteBtFlash2AltCfgMem(StartAddr, EndAddr);
            }

            //Programming the lower boot alias the last page of boot config
            if((RetVal) && ((Regions & 0x80000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP);
                RetVal = WriteLowerAliasLastPage(StartAddr, EndAddr);
            }

            //Programming the upper boot alias last page of boot config
            if((RetVal) && ((Regions & 0x400000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                RetVal = WriteUpperAliasLastPage(StartAddr, EndAddr);
            }

            //Programming the boot flash1 last page of boot config
            if((Regions & 0x100000) != 0)
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1LP);
                RetVal = WriteBoot1LastPage(StartAddr, EndAddr);
            }

            //Programming the boot flash2 last page of boot config
            if((Regions & 0x200000) != 0)
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2LP);
                RetVal = WriteBoot2LastPage(StartAddr, EndAddr);
            }
        }
        catch(RIExceptions RIEx)
        {
            // Marks failure before the exception is passed on unchanged to the caller.
            RetVal = false;
            throw RIEx;
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendMemory(OpDescriptor)");

        return (RetVal);
    }
    
    /**
     * A command result of 1 means success. Any other value has the failure record read and
     * reported, and false is returned whether or not an abort was flagged.
     */
    protected boolean SendProgramCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendProgramCommand()");

        boolean RetVal = false;

        if(Commands.ProgramOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendProgramCommand()");

        return (RetVal);
    }
 
    protected void GetLastError() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "GetLastError()");

        int LastError = 0;
        // One-element array used as an out-parameter for the command layer. A nonzero value read
        // back replaces the default of 0.
        int[] Result = {LastError};

        if(Commands.GetLastError(Result) == 1)
        {
            if(Result[0] != 0)
            {
                LastError = Result[0];
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "GetLastError()");
    }
    
    /**
     * Same contract as SendProgramCommand. 1 is success, and any other value reports failures and
     * returns false.
     */
    protected boolean SendVerifyCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendVerifyCommand()");

        boolean RetVal = false;

        if(Commands.VerifyOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendVerifyCommand()");

        return (RetVal);
    }

    /**
     * Same contract as SendProgramCommand, applied to blank checking.
     */
    protected boolean SendBlankCheckCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendBlankCheckCommand()");

        boolean RetVal = false;

        if(Commands.BlankCheckOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendBlankCheckCommand()");

        return (RetVal);
    }


    /**
     * Reads the contents of the OpFailure structure associated with
     * this RealIce and notifies the user of the violations that have
     * occurred.
     * @return true if an abort was issued, otherwise false.
     * @throws RIExceptions If the underlying communications fail.
     */
    public boolean CheckOpFailures() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckOpFailures()");

        boolean RetVal = false;
        OpFailure OpFail = new OpFailure();
        short Regions = 0;
        short Operation = 0;
        int SpecialCases = 0;
        String MemFail = BaseMessages.GetString("MEM_FAIL_STRING");

        // An abort short-circuits the device query, so nothing is read or reported and true is
        // returned.
        if(AbortIssued)
        {
            RetVal = true;
        }
        else
        {
            // Failure details are reported only if the tool returns the failure record, indicated
            // by a result of 1. Otherwise the method returns false silently.
            if(Commands.GetFailures(OpFail) == 1)
            {
                Regions = OpFail.GetRegions();
                Operation = OpFail.GetOperation();
                SpecialCases = OpFail.GetSpecialCases();

                //Check Regions of failure
                if((Operation != 0) && (Regions != 0))
                {
                    if((Regions & 1) != 0)
                    {
                         
                        // An all-ones address is taken to mean the memory was not blank, rather
                        // than a mismatch at a specific address. The method returns false at once,
                        // so later regions, the special-case flags and the exit trace line are all
                        // skipped.
                        if ((OpFail.GetPgmMemAddr() & 0xFFFFFFFF) == 0xFFFFFFFF) 
                        {
                            BaseMessages.KeyOutputStandardMessage("PGM_NOT_BLANK", false);
                            return RetVal;
                        }   
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("PROGRAM_MEMORY", false);
                            // MemFail is formatted with three arguments in order: address,
                            // expected value and received value.
                            BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetPgmMemAddr(), OpFail.GetPgmMemExpected(), OpFail.GetPgmMemReceived()), false);
                        }
                    }
                    if((Regions & 0x100) != 0)
                    {
                        // Same early return as for program memory. Boot config also reports "not
                        // blank" and stops on an all-ones address.
                        if ((OpFail.GetPgmMemAddr() & 0xFFFFFFFF) == 0xFFFFFFFF) 
                        {
                            BaseMessages.KeyOutputStandardMessage("BOOT_CONFIG_NOT_BLANK", false);
                            return RetVal;
                        }   
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("BOOT_CONFIG_MEMORY", false);
                            BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetBtCfgMemAddr(), OpFail.GetBtCfgMemExpected(), OpFail.GetBtCfgMemReceived()), false);
                        }
                    }
                    // The label for region bit 2 depends on the device. Program flash takes
                    // precedence, then data flash, otherwise EE data. The address and values
                    // printed are the same in every case.
                    if((Regions & 2) != 0)
                    {
                        if(RIDataBase.GetHasFlash())
                        {
                            BaseMessages.KeyOutputStandardMessage("FLASH_MEMORY", false);
                        }
                        else if(RIDataBase.GetHasDataFlash())
                        {
                            BaseMessages.KeyOutputStandardMessage("DATA_FLASH_MEMORY", false);
                        }
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("EEDATA_MEMORY", false);
                        }
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetEEMemAddr(), OpFail.GetEEMemExpected(), OpFail.GetEEMemReceived()), false);
                    }
                    if((Regions & 4) != 0)
                    {
                        // User ID memory is labelled as one-time-programmable when the device data
                        // says so.
                        if(RIDataBase.GetUserIDisOTP())
                        {
                            BaseMessages.KeyOutputStandardMessage("USEROTP_MEMORY", false);
                        }
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("USERID_MEMORY", false);
                        }
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetIdMemAddr(), OpFail.GetIdMemExpected(), OpFail.GetIdMemReceived()), false);
                    }
                    if((Regions & 8) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("CONIFGURATION_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetCfgMemAddr(), OpFail.GetCfgMemExpected(), OpFail.GetCfgMemReceived()), false);
                    }
                    if((Regions & 0x10) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("TEST_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetTestMemAddr(), OpFail.GetTestMemExpected(), OpFail.GetTestMemReceived()), false);
                    }
                    if((Regions & 0x20) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("CALIBRATION_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetOscMemAddr(), OpFail.GetOscMemExpected(), OpFail.GetOscMemReceived()), false);
                    }
                    if((Regions & 0x80) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("DEBUG_EXECUTIVE", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetTestMemAddr(), OpFail.GetTestMemExpected(), OpFail.GetTestMemReceived()), false);
                    }
                }
                // Special-case bit 1 reports code protection as an error.
                if((SpecialCases & 1) != 0)
                {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("DEVICE_CODE_PROTECTED"), false);
                }
                // Special-case bit 0x10 reports that one-time-programmable user memory could not
                // be programmed. Both flags are independent of the region bits above.
                if((SpecialCases & 0x10) !=0)
                {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("CANT_PGM_USEROTP"), false);
                }
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "CheckOpFailures()");

        return(RetVal);
    }
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    RIEvent Halting = new RIEvent(false);
    RIEvent DoingOneTimeDMARead = new RIEvent(false);

    /**
     * Non-null only while DebugReadICSPMemory is reading.
     */
    byte[] DebugReadBuf = null;
    RICallback OneTimeDMAReadCompletionHandler = null;
    RICallback DMAWriteCallback = null;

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
                        for (int i = 0; i < NumBytes; i += BPW) {
                            switch (BPW) {
                                case 4:
                                    int Val = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(NewData, i, i + BPW)));
                                    System.arraycopy(Con.IntToBuf(Val), 0, NewData, i, BPW);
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
                            RIOneTimeDMARead Read = new RIOneTimeDMARead(ONE_TIME_DMAREADE_ID, (short) BytesToSend, (int) Address);
                            //device specific changes
                            DeviceFamily.AdjustOneTimeDMARead(Read);
                            Collection<RIOneTimeDMARead> Reads = GetDMAReadRemaps(Read);
                            for(RIOneTimeDMARead R : Reads){
                                OneTimeDMAReadQueue.add(new RIOneTimeDMAReadPlusBuf(R, Index, RetrieveBuf));
                                // One ONE_TIME_DMAREADE_ID run command is queued for each read, so the run loop
                                // handles each buffer entry separately.
                                RunCommands.AddCommand(new RIRunCommand(1, true, true, false, ONE_TIME_DMAREADE_ID));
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
                Reads.add(new RIOneTimeDMARead(ONE_TIME_DMAREADE_ID, (short) T.GetNumTransferBytes(), (short)T.getToStartAddrs()[0]));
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
  /**
   * When this is null, stack snapshot reads are skipped.
   */
  PhysicalMemory StackMemory = null;

  protected boolean ReadStackMem(long StartAddress, long NumBytes, byte[] Data) {
    BaseMessages.GetRILogger().finer(EnterFunc + "UpdateStack()");
    boolean RetVal = false;
    int Addr = 0;
    int Pos = 0;
    try {
      // Without stack snapshot support or a StackMemory, nothing is read and false is returned.
      if (ResAssembler.SupportsStackSnapshot() && (StackMemory != null)) {
        RIVer FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
        RIVer SSSVer = RIDataBase.GetStackSnapshotFWVersion();
        String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_STACKSNAPSHOT"); // NOI18N
        // Masking each version field with 0xFF keeps the formatted values in the range 0 to 255.
        NotSupported = String.format(NotSupported, SSSVer.Major & 0xFF, SSSVer.Minor & 0xFF, SSSVer.Rev & 0xFF);
        // The snapshot command is refused when the firmware version required for stack snapshots
        // is newer than the running firmware version.
        if (SSSVer.IsNewer(FWVer)) {
          BaseMessages.OutputErrorMessage(NotSupported, true);
          return false;
        }
        int MemSize = StackMemory.GetMemoryModel().WordSize();
        MEStackSnapshotData MSD = new MEStackSnapshotData(ResAssembler.GetStackLevels());
        // Only a return value of 1 counts as success. Any other value leaves RetVal false without
        // a message.
        if (Commands.GetStackSnapShot(MSD) == 1) {
          ArrayList<Integer> Levels = (ArrayList<Integer>) MSD.GetStackLevels();
          // Each stack level takes MemSize bytes of Data starting at Pos. For example, 8 levels
          // with a 2-byte word need 16 bytes. If Data is too short, System.arraycopy throws, and
          // that is reported as FAILED_WRITING_STACK_MEM.
          for (int Level : Levels) {
            try {
              switch (MemSize) {
                case 2:
                  // The cast to short keeps only the low 16 bits of the level before its byte
                  // order is flipped.
                  System.arraycopy(Con.ShortToBuf(Con.ShortFlipEndian((short) Level)), 0, Data, Pos, 2);
                  break;
                case 4:
                  System.arraycopy(Con.IntToBuf(Con.IntFlipEndian(Level)), 0, Data, Pos, 4);
                  break;
              }
              // Pos advances even for word sizes other than 2 or 4, and those bytes of Data are
              // left unchanged.
              Pos += MemSize;
            } catch (Exception Ex) {
              String Failure = BaseMessages.GetString("FAILED_WRITING_STACK_MEM"); // NOI18N
              if ((Failure != null) && (!Failure.isEmpty())) {
                throw new RIExceptions(String.format(Failure, Addr), RIExceptions.Type.MINOR);
              } else {
                throw new RIExceptions();
              }
            }
          }
          RetVal = true;
        }
      }
    } catch (RIExceptions RIEx) {
      RetVal = false;
      OutputMessage(RIEx);
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "UpdateStack()");
    return RetVal;
  }

  protected boolean WriteRemapData(Class OriginalMemType, MemoryTransfer[] Transfers) throws RIExceptions {
    BaseMessages.GetRILogger().finer(EnterFunc + "WriteRemapData(Class, MemoryTransfer[])");
    boolean RetVal = false;
    Class NewMemType = null;
    // A failed write ends only the address loop of the current transfer, and later transfers still
    // run. RetVal therefore reflects the last write attempted, and an empty Transfers array
    // returns false.
    for (MemoryTransfer MT : Transfers) {
      // Transfer types not listed in the switch keep the memory type chosen for the previous
      // transfer, so NewMemType carries over across iterations. If the first transfer has such a
      // type, NewMemType is still null and that transfer writes nothing. For type 4, an original
      // type other than FileRegisters or NMMR also keeps the previous choice.
      int RemapType = MT.GetUserType();
      // Pick the memory type the transfer is remapped to; other remap types keep the previous one
      switch (RemapType) {
        case 0:
        case 2:
          NewMemType = OriginalMemType;
          break;
        case 4:
          if (OriginalMemType == FileRegisters.class) {
            SelectShadowedState(false);
            NewMemType = OriginalMemType;
          }
          else if (OriginalMemType == NMMR.class) {
            SelectShadowedState(true);
            NewMemType = FileRegisters.class;
          }
          break;
        case 8:
          NewMemType = EmulationMemory.class;
          break;
      }

      if (NewMemType == FileRegisters.class) {
        // Every address in a transfer is written with the same whole data buffer.
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = SelectShadowedState(false);
          if (RetVal) {
            RetVal = WriteFileMem(Addr, Buf.length, Buf);
          }
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == PeripheralMemory.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WritePeripheralMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == NMMR.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WriteNMMRMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == EmulationMemory.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WriteEmulMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "WriteRemapData(Class, MemoryTransfer[])");
    return RetVal;
  }

  protected boolean ReadRemapData(Class OriginalMemType, MemoryTransfer[] Transfers, byte[] Data)
      throws RIExceptions {
    BaseMessages.GetRILogger().finer(EnterFunc + "ReadRemapData(Class, MemoryTransfer[])");
    boolean RetVal = false;
    Class NewMemType = null;
    int NumBytes = 0;
    TransferLoop:
    for (MemoryTransfer MT : Transfers) {
      // Reads pass through types 0 and 1, while writes pass through types 0 and 2. Unlisted types
      // keep the memory type chosen for the previous transfer.
      int RemapType = MT.GetUserType();
      // Pick the memory type the transfer is remapped to; other remap types keep the previous one
      switch (RemapType) {
        case 0:
        case 1:
          NewMemType = OriginalMemType;
          break;
        case 4:
          if (OriginalMemType == FileRegisters.class) {
            SelectShadowedState(false);
            NewMemType = OriginalMemType;
          }
          else if (OriginalMemType == NMMR.class) {
            SelectShadowedState(true);
            NewMemType = FileRegisters.class;
          }
          break;
        case 8:
          NewMemType = EmulationMemory.class;
          break;
        // Type 7 reads the program counter and stores only its low byte in Buf[0]. If GetPC
        // returns 0 or less, every remaining transfer is abandoned.
        case 7:
          // Program counter read: its low byte goes into the transfer's buffer
          LongVal PC = new LongVal();
          if ((Commands.GetPC(PC) > 0)) {
            RetVal = true;
            int ReturnPC = (int) PC.GetValue();
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            if ((Buf != null) && (Buf.length > 0)) {
              Buf[0] = (byte) (ReturnPC);
            }
          }
          else {
            break TransferLoop;
          }
          break;
      }

      // Type 7 already filled its buffer above, so no memory read is done for it.
      if (RemapType != 7) {
        NumBytes += MT.GetData().length;
        if (NewMemType == FileRegisters.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            RetVal = ReadFileMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == PeripheralMemory.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            RetVal = ReadPeripheralMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == NMMR.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            RetVal = ReadNMMRMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == EmulationMemory.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            RetVal = ReadEmulMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
      }
    }
    // NumBytes adds up the buffer length once per transfer, as GetReadData lays the buffers out.
    // Remapper must be set whenever this copy runs.
    if (RetVal) { // If the read succeeded, copy the remapped read data into the caller's buffer
      if (NumBytes > Data.length) {
        NumBytes = Data.length;
      }
      System.arraycopy(Remapper.GetReadData(Transfers), 0, Data, 0, NumBytes);
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "ReadRemapData(Class, MemoryTransfer[])");
    return RetVal;
  }
  /** @param StartAddress The starting address to write Boot Flash 2 memory data to.
   * @param EndAddress The ending address to write Boot Flash 2 memory data to. */
  protected boolean WriteBtFlash2Mem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    // The device address is turned into an offset from the start of the region before it is sent.
    // For example, a region starting at 0x1000 and a StartAddress of 0x1010 give offset 0x10.
    if (Buf != null) {
      // Only when not acting as a production programmer is the buffer passed through
      // MakeDbgVectorBlank, using RI_BTCFG's blank value. A production image is written exactly as
      // stored.
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      // A null buffer from GetMemoryContent means nothing is written, and the method returns
      // false.
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2);
      RetVal = Commands.WriteBtFlash2Mem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Boot Flash 1 memory data to.
   * @param EndAddress The ending address to write Boot Flash 1 memory data to. */
  protected boolean WriteBtFlash1Mem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1);
      RetVal = Commands.WriteBtFlash1Mem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Upper Alias Boot memory data to.
   * @param EndAddress The ending address to write Upper Alias Boot memory data to. */
  protected boolean WriteUpperAliasBtMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
      RetVal = Commands.WriteUpperAliasBtMem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /**
   * The address arguments are not used. One byte, the low 8 bits of the device header's
   * device-select value, is always written at boot-configuration offset 0.
   */
  protected boolean WriteDevSelMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteDevSelMem(long, long)");
    byte[] Buf = new byte[1];
    Buf[0] = (byte) RIDataBase.GetDDS().GetDevHdrDevSelVal();
    boolean RetVal = Commands.WriteBtCfgMem(0, Buf.length, Buf);
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteDevSelMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Boot Configuration memory data to.
   * @param EndAddress The ending address to write Boot Configuration memory data to. */
  protected boolean WriteBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG);
      RetVal = Commands.WriteBtCfgMem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Lower Alias Boot memory data to.
   * @param EndAddress The ending address to write Lower Alias Boot memory data to.
   * @return True/false depending on whether or not the Lower Alias Last Page memory is written to correctly. */
  protected boolean WriteLowerAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasLastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, StartAddress, EndAddress);
    // Unlike the boot configuration writes, last-page writes send the buffer unchanged, with no
    // debug-vector blanking.
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP);
      RetVal = Commands.WriteLowerAliasLastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasLastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Upper Alias Boot memory data to.
   * @param EndAddress The ending address to write Upper Alias Boot memory data to.
   * @return True/false depending on whether or not the Upper Alias Last Page memory is written to correctly. */
  protected boolean WriteUpperAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasLastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
      RetVal = Commands.WriteUpperAliasLastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasLastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Last Page Boot1 memory data to.
   * @param EndAddress The ending address to write Last Page Boot1 memory data to.
   * @return True/false depending on whether or not the Boot1 Last Page memory is written to correctly. */
  protected boolean WriteBoot1LastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBoot1LastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP);
      RetVal = Commands.WriteBoot1LastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBoot1LastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Last Page Boot2 memory data to.
   * @param EndAddress The ending address to write Last Page Boot2 memory data to.
   * @return True/false depending on whether or not the Boot2 Last Page memory is written to correctly. */
  protected boolean WriteBoot2LastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBoot2LastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP);
      RetVal = Commands.WriteBoot2LastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBoot2LastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to begin reading Boot Flash Configuration memory data from.
   * @param EndAddress The ending address to begin reading Boot Flash Configuration memory data from.
   * @return True/false depending on whether or not the Boot Flash Configuration memory is read correctly. */
  protected boolean ReadBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
    boolean RetVal = false;
    BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
    long StartAddr = StartAddress;
    // StartAddress is used here as an offset within the region. The region start is added back
    // only when the result is stored. Size is the inclusive address count times bytes per address,
    // so addresses 0 to 3 at 4 bytes each read 16 bytes.
    long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
    // The byte count is cast to int, so the range must fit in an int-sized array.
    byte[] Buf = new byte[(int) NumBytes];
    RetVal = Commands.ReadBtCfgMem(StartAddr, NumBytes, Buf);
    // The memory content is updated only after a successful read, so a failed read leaves the
    // stored data unchanged.
    if (RetVal) {
      SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG) + StartAddr,
                       NumBytes, Buf, true);
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to begin reading Lower Boot Alias Last Page memory data from.
   * @param EndAddress The ending address to begin reading Lower Boot Alias Last Page memory data from.
   * @return True/false depending on whether or not the Lower Boot Alias Last Page memory is read correctly. */
  protected boolean ReadLowerBootAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    boolean RetVal = false;
    BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
    long StartAddr = StartAddress;
    // Same inclusive size rule as ReadBtCfgMem. The result is stored under the lower boot alias
    // last-page region start plus the offset.
    long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
    byte[] Buf = new byte[(int) NumBytes];
    RetVal = Commands.ReadLowerBootAliasLastPage(StartAddr, NumBytes, Buf);
    if (RetVal) {
      SetMemoryContent(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) +
                       StartAddr, NumBytes, Buf, true);
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
    return RetVal;
  }
    
    /*---------------------------------------------------------------------------------               
     ---------------------------------------------------------------------------------                
     *                                                                               
     *                  Tool Memory related methods
     *
     *                      Read and Write Memory
     *
     ---------------------------------------------------------------------------------                
     ---------------------------------------------------------------------------------*/
    
					protected boolean ReadBootFlash1LastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										// The byte count is the inclusive address span times the
										// bytes per address. Start 0x10 and End 0x1F with 2 bytes
										// per address give 16 x 2 = 32 bytes. EndAddress must not
										// be below StartAddress - 1, because a negative count
										// makes the array allocation throw. A count beyond int
										// range is cut down by the cast.
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash1LastPage(StartAddr, NumBytes, Buf)) == true) { 
												// StartAddress is relative to the region. The local
												// copy is stored at the region's start address plus
												// that offset, and only after a successful read.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
										return RetVal;  
					}

					protected boolean ReadBootFlash2LastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash2LastPage(StartAddr, NumBytes, Buf)) == true) { 
												SetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
										return RetVal;  
					}

					protected boolean ReadUpperAliasBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadUpperAliasBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadUpperAliasBtCfgMem(StartAddr, NumBytes, Buf)) == true) { 
												// Stored under RI_BTCFG at the RI_UPPERBOOT_ALIAS
												// base plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) + StartAddr, 
													NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadUpperAliasBtCfgMem(long, long)");
										return RetVal;
					}
					
					protected boolean ReadUpperBootAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadUpperAliasBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadUpperBootAliasLastPage(StartAddr, NumBytes, Buf)) == true) { 
												// Stored under RI_BTCFG at the RI_UPPERBOOT_ALIAS
												// base plus the offset, while the size uses the
												// bytes per address of RI_UPPERBOOT_ALIAS_LP.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) + StartAddr, 
													NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadUpperAliasBtCfgMem(long, long)");
										return RetVal;
					}
					
					protected boolean ReadBootFlash1Mem(long StartAddress, long EndAddress) throws RIExceptions {
										
										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBootFlash1Mem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash1Mem(StartAddr, NumBytes, Buf)) == true) {
												// Stored under RI_BTCFG at the RI_BOOTFLASH1 base
												// plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBootFlash1Mem(long, long)");
										return RetVal;
					}

					protected boolean ReadBootFlash2Mem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBootFlash2Mem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash2Mem(StartAddr, NumBytes, Buf)) == true) {
												// Stored under RI_BTCFG at the RI_BOOTFLASH2 base
												// plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2) + StartAddr, 
														NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBootFlash2Mem(long, long)");
										return RetVal;
					}					
					
    
			/**
     * Write local program memory to program memory on the target device
     * @param StartAddress - local address range of data to write to
     * @param EndAddress
     */
					protected boolean WritePgmMem(long StartAddress, long EndAddress) throws RIExceptions {
							
							BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem(long, long)");

							boolean RetVal = false;
							byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									// A null buffer sends nothing, and the method returns false.
									if(Buf != null) {
												// Buf is sent as the family leaves it. The length
												// the family returns, not Buf.length, is what goes
												// to the tool.
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Local addresses are absolute, but the tool takes
												// an offset from the region start. A region start of
												// 0x1000 and a StartAddress of 0x1040 give an offset
												// of 0x40.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);    
            
												RetVal = Commands.WritePgmMem(StartAddr, Len, Buf);
									}
							
							BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem(long, long)");
									
									return RetVal;    
					}

					protected boolean WritePgmMem2(long StartAddress, long EndAddress) throws RIExceptions {

									BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem2(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									if(Buf != null) {
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Content comes from local RI_PGM memory, but the
												// offset is taken from the RI_PGM2 start. The write
												// goes through the same WritePgmMem command.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);    
            
												RetVal = Commands.WritePgmMem(StartAddr, Len, Buf);
									}
							
									BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem2(long, long)");
									
									return RetVal;    
					}
					
					protected boolean WriteAuxMem(long StartAddress, long EndAddress) throws RIExceptions {

									BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									if(Buf != null) {
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Content comes from local RI_PGM memory, and the
												// offset is taken from the RI_AUX start.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX);    
            
												RetVal = Commands.WriteAuxMem(StartAddr, Len, Buf);
									}
							
									BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem(long, long)");
									
									return RetVal;    
					}
					
							/**
     * Read from Program Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
    protected boolean ReadPgmMem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;
										boolean Notify = true;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadPgmMem(long, long)");
					
										StartAddr = StartAddress;
										// The size is left to the device family, which is given
										// the inclusive range and the program memory bytes per
										// address, not a plain span multiplication.
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
										Buf = new byte[(int) NumBytes];
										RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
										//
										// Reorder the received data
										//
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
										if(RetVal == true) {
										//
										//    Skip the memory-changed notification while software breakpoints are set
										//
										if(ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null) != null) {
											Notify = false;
										}
										SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) + StartAddr, 
													 Buf.length, Buf, Notify);
										if(Notify == false) {
													ReplaceLocalSWBPInstruction(); 
										}
							}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadPgmMem(long, long)");
										
										return RetVal;
					}

							/**
     * Read from Program Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
    protected boolean ReadPgmMem2(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;
										boolean Notify = true;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadPgmMem2(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
										Buf = new byte[(int) NumBytes];
										RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
										//
										// Reorder the received data
										//
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
										if(RetVal == true) {
										//
										//    Skip the memory-changed notification while software breakpoints are set
										//
										if(ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null) != null) {
											Notify = false;
										}
										// Stored under RI_PGM at the RI_PGM2 base plus the offset.
										// The read itself uses the same ReadPgmMem command as
										// ReadPgmMem.
										SetMemoryContent(RIDataInterface.MemTypes.RI_PGM,
															RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2) + StartAddr, 
															Buf.length, Buf, Notify);
										if(Notify == false) {
													ReplaceLocalSWBPInstruction();
										}
							}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadPgmMem2(long, long)");
										return RetVal;
					}				
			
					protected boolean ReadAuxMem(long StartAddress, long EndAddress) throws RIExceptions {

							boolean RetVal = false;
							long StartAddr;
							long NumBytes;
							byte[] Buf;

							BaseMessages.GetRILogger().fine(EnterFunc + "ReadAuxMem(long, long)");

							StartAddr = StartAddress;
							NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
												RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
							Buf = new byte[(int) NumBytes];
							RetVal = Commands.ReadAuxMem(StartAddr, NumBytes, Buf);
							//
							// Reorder the received data
							//
							Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
							if(RetVal == true) {
											// Stored under RI_PGM at the RI_AUX base plus the
											// offset. Observers are always notified, because no
											// breakpoint check is made here.
											SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, 
														RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX) + StartAddr, 
														 Buf.length, Buf, true);
							}

							BaseMessages.GetRILogger().fine(ExitFunc + "ReadAuxMem(long, long)");
							return RetVal;
					}
													
					/**
     * Program the E2 Data of the target device from Local Mem
     * @param StartAddress
     * @param EndAddress
     */ 
    protected boolean WriteEEDataMem(long StartAddress, long EndAddress) throws RIExceptions {
							      
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteEEDataMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;

									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_EE, StartAddress, EndAddress);
									if(Buf != null) {
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);    
              
											// EEPROM data is sent as it is, with no byte-order
											// adjustment and at its full length.
											RetVal = Commands.WriteEEPROM(StartAddr, Buf.length, Buf);
									}
            
									BaseMessages.GetRILogger().fine(ExitFunc + "WriteEEDataMem(long, long)");
                  
									return RetVal;    
					}
    
    /**
     * Read Data from Data Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadDataMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;

									BaseMessages.GetRILogger().fine(EnterFunc + "ReadDataMem(long, long)");
										
									StartAddr = StartAddress;
									// This is a plain inclusive span times the RI_EE bytes per
									// address, with no family-specific sizing or reordering.
									NumBytes = ((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_EE);
									Buf = new byte[(int) NumBytes];
									if((RetVal = Commands.ReadEEPROM(StartAddr, NumBytes, Buf)) == true) {
        
										SetMemoryContent(RIDataInterface.MemTypes.RI_EE, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE) + StartAddr, Buf.length, Buf, true);
									}
    
									BaseMessages.GetRILogger().fine(ExitFunc + "ReadDataMem(long, long)");
                    
									return RetVal;
					}
    
  	
	   /**
     * Program the UserIdData of the target device from Local Mem
     * @param StartAddress
     * @param EndAddress
     */ 
    protected boolean WriteUserIdMem(long StartAddress, long EndAddress) throws RIExceptions {
							      
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteUserIdMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;

									//
									// Get local UserId and write it to Debug Tool
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_USERID, StartAddress, EndAddress);
									if(Buf != null) {
											int Len;
											// Only OTP user IDs use the program memory byte order.
											// Otherwise the buffer goes out unchanged at its own
											// length.
											if (RIDataBase.GetUserIDisOTP() == true) {
													Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
											}else {
													Len = Buf.length;
											}
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID); 
              
											RetVal = Commands.WriteUserIdMem(StartAddr, Len, Buf);
									}
            
									BaseMessages.GetRILogger().fine(ExitFunc + "WriteUserIdMem(long, long)");
                  
									return RetVal;    
					}
	 
	   /**
     * Read User ID Data to local memory
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadUserIdMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;

									BaseMessages.GetRILogger().fine(EnterFunc + "ReadDataMem(long, long)");
										
									StartAddr = StartAddress;
									// OTP user IDs are sized and reordered like program memory.
									// Others use a plain span times the RI_USERID bytes per
									// address.
									if (RIDataBase.GetUserIDisOTP() == true) {
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
									} else {
										NumBytes = ((EndAddress - StartAddress) + 1) 
										* RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_USERID);
									}
									Buf = new byte[(int) NumBytes];
									RetVal = Commands.ReadUserIdMem(StartAddr, NumBytes, Buf);
									// Reordering happens before RetVal is checked, in the same
									// order as the program memory reads.
									if(RIDataBase.GetUserIDisOTP() == true) {
										//Reorder data
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
									}
									if(RetVal == true) { 
											SetMemoryContent(RIDataInterface.MemTypes.RI_USERID, 
												RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID) + StartAddr, 
												 Buf.length, Buf, true);
									}
    
									BaseMessages.GetRILogger().fine(ExitFunc + "ReadUserIdMem(long, long)");
                    
									return RetVal;
					}
    
	   /**
     * Read from Test Memory to local memory, or show the serial number when
     * the read starts at the calibration area
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadTestMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;
        
									BaseMessages.GetRILogger().fine(EnterFunc + "ReadTestMem(long, long)");
										
									StartAddr = StartAddress;
									NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																	RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
									Buf = new byte[(int) NumBytes]; 
									if((RetVal = Commands.ReadTestMem(StartAddr, NumBytes, Buf)) == true) { 
            // StartAddress is an offset from the start of test memory, so this branch runs only
            // for a read that begins exactly at the calibration area. That read is formatted and
            // shown, and it is neither byte-reordered nor stored locally. Any other start address
            // is reordered and stored under RI_TEST.
            if((RIDataBase.HasSerialNumberMem() == true) && (StartAddress == (RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CAL) - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST)))) {
													int[] DisplayNums = new int[5];
													//
													//  Following are 5 24-bit quantities.  
													DisplayNums[0] = ((((Buf[2] << 16) & 0xFF0000) | ((Buf[1] << 8) & 0x00FF00) | (Buf[0] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[1] = ((((Buf[3] << 16) & 0xFF0000) | ((Buf[5] << 8) & 0x00FF00) | (Buf[4] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[2] = ((((Buf[8] << 16) & 0xFF0000) | ((Buf[7] << 8) & 0x00FF00) | (Buf[6] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[3] = ((((Buf[9] << 16) & 0xFF0000) | ((Buf[11] << 8) & 0x00FF00) | (Buf[10] & 0x0000FF)) & 0x00FFFFFF);                    
													DisplayNums[4] = ((((Buf[14] << 16) & 0xFF0000) | ((Buf[13] << 8) & 0x00FF00) | (Buf[12] & 0x0000FF)) & 0x00FFFFFF);
													// SerialNumStr keeps the last formatted value, and
													// within this class only this line sets it.
													SerialNumStr = String.format(BaseMessages.GetString("UDID_STRING"), DisplayNums[0], DisplayNums[1], DisplayNums[2], DisplayNums[3], DisplayNums[4]);
													BaseMessages.OutputMessage(SerialNumStr, false);
							} else {
													Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
													SetMemoryContent(RIDataInterface.MemTypes.RI_TEST, 
														RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST) + StartAddr,
														 Buf.length, Buf, true);
							}
									}

									BaseMessages.GetRILogger().fine(ExitFunc + "ReadTestMem(long, long)");
									return RetVal;
					}
   
								protected boolean WriteBtFlash2AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
									
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash2AltCfgMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
									short CheckVal = 0;
									String[] CheckMsg = new String[1];
									boolean Continue = true;

									//
									// Get local CFG Memory and write it to Tool Memory
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_CFG, StartAddress, EndAddress);
									if(Buf != null) {
											// Content is read from local RI_CFG memory, but the
											// offset is taken from the RI_BOOTFLASH2_CFG_ALT
											// start.
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT);    

										if((Continue == true)) {
												//
												// If we are not in the Production Programmer then proceed with 
												// Verifying the ConfigWords Are OK
												//
												if(ProductionProgrammer == false) {
														// In production programmer mode this step is
														// skipped, so the configuration words go to the tool
														// as read from local memory. Otherwise Buf is
														// adjusted before the write, and Buf is what gets
														// sent.
														DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
												}

												RetVal = Commands.WriteBtFlash2AltCfgMem(StartAddr, Buf.length, Buf);
										}
							}

									BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash2AltCfgMem(long, long)");
									
									return RetVal;
					}

//===========================================================================
//  Device Control Methods
//===========================================================================

   //{{{WriteBtFlash2CfgMem
   //-----------------------
   protected boolean WriteBtFlash2CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash2CfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      // Buf holds the image's configuration bytes for this range; if there are none, nothing is
      // sent and false is returned.
      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // The tool command takes an offset from the start of boot flash 2 configuration memory,
         // so the region base is subtracted. For example, a base of 0x1000 and a StartAddress of
         // 0x1004 give offset 4.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);

         if (Continue) {
            // Production programming sends the bytes as they are. Otherwise the family gets a
            // chance to adjust them first, and because its return value is discarded, any
            // adjustment must be made in Buf itself.
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash2CfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash2CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteBtFlash1AltCfgMem
   //-----------------------
   protected boolean WriteBtFlash1AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash1AltCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the boot flash 1 alternate configuration base, as the
         // command expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash1AltCfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash1AltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteBtFlash1CfgMem
   //-----------------------
   protected boolean WriteBtFlash1CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash1CfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the boot flash 1 configuration base, as the command expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash1CfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash1CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{WriteLowerAliasAltCfgMem
   //------------------------
   protected boolean WriteLowerAliasAltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasAltCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the lower boot alternate configuration base, as the command
         // expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteLowerAliasAltCfgMem(StartAddr, Buf.length, Buf);
         }
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasAltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteFBootMem
   //-----------------------
   protected boolean WriteFBootMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteFBootMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;

      // Unlike the configuration writers, this takes RI_FBOOT content and skips the family check
      // and adjustment steps.
      Buf = GetMemoryContent(MemTypes.RI_FBOOT, StartAddress, EndAddress);
      if (Buf != null) {
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);

         RetVal = Commands.WriteFBootMem(StartAddr, Buf.length , Buf);
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteFBootMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteCfgMem
   //-----------------------
   protected boolean WriteCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);

         // Only non-production writes are checked. A result of 0 means no objection.
         if (!ProductionProgrammer)
            CheckVal = DeviceFamily.CheckConfigValues(Buf, CheckMsg, RIDataBase.GetDeviceName(), BaseMessages.GetBundle());
         // Only 2 can stop the write, and only when the dialog answer is nonzero; RetVal then
         // stays false. Any other nonzero result leaves Continue set, so the write still runs and
         // its result replaces the true set below.
         if (CheckVal != 0) {
            switch (CheckVal) {
            case 2:
               // conflicting configuration values: the user decides whether to write anyway
               if (BaseMessages.RaiseDialog(12, "", "CFG_CONFLICT", CheckMsg[0]) != 0)
                  Continue = false;
               break;
            default:
               RetVal = true;
               break;
            }
         }

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteCfgMem2
   //----------------
   protected boolean WriteCfgMem2(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // The offset is taken from the RI_CFG2 base, but the bytes still come from the RI_CFG
         // image.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2);

         if (!ProductionProgrammer)
            CheckVal = DeviceFamily.CheckConfigValues(Buf, CheckMsg, RIDataBase.GetDeviceName(), BaseMessages.GetBundle());
         if (CheckVal != 0) {
            switch (CheckVal) {
            case 2:
               // conflicting configuration values: the user decides whether to write anyway
               if (BaseMessages.RaiseDialog(12, "", "CFG_CONFLICT", CheckMsg[0]) != 0)
                  Continue = false;
               break;
            default:
               RetVal = true;
               break;
            }
         }

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteCfgMem(long, long)");
      return RetVal;
   }
   //}}}

   //{{{ReadCalMem
   //---------------
   protected void ReadCalMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCalMem(long, long)");

      // The byte count is the inclusive address span times bytes per address. For example,
      // addresses 0 to 7 at 2 bytes each give 16 bytes.
      int NumBytes = (int) ((EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CAL));
      int DevSN0, DevSN1;
      byte[] Buf = new byte[NumBytes];

      // The serial number is decoded only after a successful read, and only for devices with
      // serial number memory.
      if (Commands.ReadCalMem(StartAddress, NumBytes, Buf))
         if (RIDataBase.HasSerialNumberMem()) {
            // The first 8 bytes hold two 4-byte words, each byte-flipped before formatting.
            // Arrays.copyOfRange pads with zeros when Buf is shorter than 8 bytes.
            DevSN0 = Con.IntFlipEndian(Con.BufToInt(Buf));
            DevSN1 = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, 4, 8)));
            // The text is kept in SerialNumStr for later use as well as being output now.
            SerialNumStr = String.format(BaseMessages.GetString("SERIAL_NUM"), DevSN0, DevSN1);
            BaseMessages.OutputMessage(String.format(BaseMessages.GetString("SERIAL_NUM"), DevSN0, DevSN1), false);
         }

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCalMem(long, long)");
   }
   //}}}

   //{{{ReadFBootMem
   //----------------
   protected boolean ReadFBootMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadFBootMem(long, long)");

      long StartAddr = StartAddress;
      // The count is the inclusive address span times RI_FBOOT bytes per address.
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_FBOOT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadFBootMem(StartAddr, NumBytes, Buf);
      if (RetVal)
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT) + StartAddr, NumBytes, Buf, true);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadFBootMem(long, long)");
      return RetVal;
   }
   //}}}
   
   protected boolean ReadFBootMem(long StartAddress, long EndAddress, byte[] Buf) throws RIExceptions
   {
       boolean RetVal = false;
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadFBootMem(long, long)");

      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_FBOOT);

      RetVal = Commands.ReadFBootMem(StartAddr, NumBytes, Buf);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadFBootMem(long, long)");
      return RetVal;
   }
   
   //{{{ReadCfgMem
   //---------------
   protected boolean ReadCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);
      boolean UnPack = false;
      // Families that unpack configuration reads receive them in program memory layout, so the
      // byte count comes from the program memory rules instead.
      if (UnPack = DeviceFamily.UnpackConfigReads(RIDataBase.GetMemDataBytesPerWord(MemTypes.RI_CFG)))
         NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM));
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) {
         if (UnPack)
            Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
         // Stored at the RI_CFG base plus the offset, the inverse of the write path.
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG) + StartAddr, Buf.length, Buf, true);
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{ReadCfgMem2
   //---------------
   protected boolean ReadCfgMem2(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);
      boolean UnPack = false;
      // Same unpacking rule as ReadCfgMem. Only the storage base below differs.
      if (UnPack = DeviceFamily.UnpackConfigReads(RIDataBase.GetMemDataBytesPerWord(MemTypes.RI_CFG)))
         NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM));
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) {
         if (UnPack)
            Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
         // Stored relative to the RI_CFG2 base, but still into the RI_CFG image.
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2) + StartAddr, Buf.length, Buf, true);
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadLowerBootAltCfgMem
   //--------------------------
   protected boolean ReadLowerBootAltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadLowerBootAltCfgMem(long, long)");
      long StartAddr = StartAddress;
      // The count uses the lower boot alternate configuration bytes per address.
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadLowerBootAltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal)
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadLowerBootAltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadBoot1CfgMem
   //---------------
   protected boolean ReadBoot1CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot1CfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot1CfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot1CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{ReadBoot1AltCfgMem
   //---------------
   protected boolean ReadBoot1AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot1AltCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot1AltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot1AltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadBoot2CfgMem
   //---------------
   protected boolean ReadBoot2CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot2CfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot2CfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot2CfgMem(long, long)");
      return RetVal;
   }
   //}}}

   
   //{{{ReadBoot2AltCfgMem
   //---------------
   protected boolean ReadBoot2AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot2AltCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot2AltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot2AltCfgMem(long, long)");
      return RetVal;
   }
   
   /**
    * Reads into a buffer the caller supplies, without unpacking and without updating the memory
    * image. Buf must hold the inclusive span times RI_CFG bytes per address.
    */
   protected boolean ReadCfgMem(long StartAddress, long EndAddress, byte[] Buf) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
    }

    /** Physical Memory for the NMMR Registers.. */
    PhysicalMemory NMMRMemory = null;

    /**
     * ReadLowerBootAltCfgMem()
     * <p>
     * Called to read a block of Lower Boot Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadLowerBootAltCfgMem(long StartAddress, long EndAddress,
                                               byte[] Buf) throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadLowerBootAltCfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // The range includes both ends, so the address count is End - Start + 1, scaled by the
        // bytes per address. Example: Start 0x100 and End 0x103 with 2 bytes per address gives 4
        // addresses and 8 bytes. An End below Start gives a zero or negative count, which is
        // passed on as is.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.
                                                   MemTypes.RI_LOWERBOOT_CFG_ALT);
        // Unlike the public accessors, the boot config reads do not catch RIExceptions. The
        // exception reaches the caller, and the exit message is then not logged.
        RetVal = Commands.ReadLowerBootAltCfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadLowerBootAltCfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot1CfgMem()
     * <p>
     * Called to read a block of Boot Flash 1 Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot1CfgMem(long StartAddress, long EndAddress,
                                        byte[] Buf)
                                        throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot1CfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive address-to-byte conversion as the lower boot read, with the
        // bytes per address of RI_BOOTFLASH1_CFG.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                             GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                    RI_BOOTFLASH1_CFG);
        RetVal = Commands.ReadBoot1CfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot1CfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot1AltCfgMem()
     * <p>
     * Called to read a block of Boot Flash 1 Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot1AltCfgMem(long StartAddress, long EndAddress,
                                           byte[] Buf)
                                           throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot1AltCfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH1_CFG_ALT.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                              GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                     RI_BOOTFLASH1_CFG_ALT);
        RetVal = Commands.ReadBoot1AltCfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot1AltCfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot2CfgMem()
     * <p>
     * Called to read a block of Boot Flash 2 Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot2CfgMem(long StartAddress, long EndAddress,
                                        byte[] Buf)
                                        throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot2CfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH2_CFG.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                   RI_BOOTFLASH2_CFG);
        RetVal = Commands.ReadBoot2CfgMem(StartAddr,NumBytes,Buf);

        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot2CfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }


    /**
     * ReadBoot2AltCfgMem()
     * <p>
     * Called to read a block of Boot Flash 2 Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot2AltCfgMem(long StartAddress, long EndAddress,
                                           byte[] Buf)
                                           throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                           "ReadBoot2AltCfgMem(long, "+
                                           "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH2_CFG_ALT.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                   RI_BOOTFLASH2_CFG_ALT);
        RetVal = Commands.ReadBoot2AltCfgMem(StartAddr,NumBytes,Buf);

        BaseMessages.GetRILogger().fine(ExitFunc +
                                           "ReadBoot2AltCfgMem(long, "+
                                           "long, byte[])");
        return RetVal;
    }

    /**
     * WriteNMMRMem()
     * <p>
     * Address range variant of the NMMR write. Writes nothing and
     * always returns <I>false</I>.
     * @param StartAddress The address to start writing to
     * @param EndAddress The address to end writing on
     * @throws RIExceptions Declared for derived classes
     * @returns <I>false</I>
     */
    protected boolean WriteNMMRMem(long StartAddress, long EndAddress)
                                      throws RIExceptions
    {
        boolean RetVal=false;
        
        return RetVal;
    }

    /**
     * WriteNMMRMem()
     * <p>
     * Called to write to data to the NMMR Memory.
     * @param StartAddress The address to start writing to
     * @param NumBytes The number of bytes to write
     * @param Data Buffer containing the data to write
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteNMMRMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteNMMRMem(long, long, byte[])");
        boolean RetVal = false;

        // The same word size drives the family's special-location setup and the endian flip, so
        // both group the bytes of Data the same way.
        int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.
                                                             RI_NMMR);
        try
        {
            // Setup the special locations required
            DeviceFamily.SetSpecialNMMRData(StartAddress,NumBytes,Data,BytesPerWord);

            // Flip endian if the device family requires it for writes
            
            if (DeviceFamily.FlipNMMREndianForWrites())
            {
                // The flip comes after the family's special-location step and before the direct
                // write, so the device receives the buffer in the byte order the family requires
                // for writes.
                Con.ByteBufferFlipEndian(Data,BytesPerWord);
            }

            // The direct write picks the NMMR or file register command from the family's NMMR
            // type.
            RetVal = WriteNMMRMemDirect(StartAddress,NumBytes,Data);

            BaseMessages.GetRILogger().fine(ExitFunc +
                                            "WriteNMMRMem(long, long, byte[])");


           
        }
        catch (RIExceptions RIEx)
        {
            // Any RIExceptions from the family or the command layer is reported through
            // OutputMessage and turned into a false return, so callers of this public write never
            // see the exception.
            RetVal = false;
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteNMMRMem(long, long, byte[])");
        return RetVal;
    }


    /**
     * WriteFileMem()
     * <p>
     * Called to write to data to the File Registers.
     * @param StartAddress The starting address of the File Reg mem to write.
     * @param NumBytes Integer representing the number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteFileMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteFileMem(long, long, byte[]");
        boolean RetVal = false;
        MemoryWriteInfo MWI = new MemoryWriteInfo(Data,
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        try
        {
            // GetNextChunk splits Data by the RI_FILE memory type. The loop stops at the first
            // chunk that fails, and the chunks before it have already been written. If no chunk is
            // produced, RetVal stays false.
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                // Each chunk is sent at its own start address with its own buffer, while the
                // NumBytes argument is passed unchanged for every chunk.
                RetVal = Commands.WriteFileMem(TempMWI.StartAddress,
                                               NumBytes,TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteFileMem(long, long, byte[])");
        return RetVal;
    }
    /**
     * WriteEmulMem()
     * <p>
     * Called to write to data to the Emulation Flash Memory
     * @param StartAddress The address to start writing to
     * @param NumBytes The number of bytes to write
     * @param Data Buffer containing the data to write
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteEmulMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteFileMem(long, long, byte[]");
        boolean RetVal = false;
        // Emulation memory is chunked by the RI_FILE memory type, as in the file register write.
        // The same stop-at-first-failure and false-on-no-chunk rules apply.
        MemoryWriteInfo MWI = new MemoryWriteInfo(Data,
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.WriteEmulMem(TempMWI.StartAddress,
                                               NumBytes,TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteFileMem(long, long, byte[])");
        return RetVal;
    }


    /**
     * WritePeripheralMem()
     * <p>
     * Called to write to data to the Peripheral Registers
     * @param StartAddress The starting address of the Peripheral Reg mem to write.
     * @param NumBytes The number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WritePeripheralMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WritePeripheralMem(long, long, byte[])");
        boolean RetVal = false;
        MemoryWriteInfo TempMWI;
        MemoryWriteInfo MWI  = new MemoryWriteInfo(Data,
                                                   RIDataInterface.MemTypes.
                                                   RI_PERIPH,
                                                   StartAddress);

        try
        {
            // This uses the same chunking with RI_PERIPH. The loop stops at the first failed
            // chunk, and RetVal stays false when no chunk is produced.
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.WritePeripheralMem(TempMWI.StartAddress,
                                                     NumBytes,
                                                     TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WritePeripheralMem(long, long, byte[])");
        return RetVal;
    }

    /**
     * ReadFileMem()
     * <p>
     * Called to read a block of File Register Memory
     * @param StartAddress The starting address of the File mem to read.
     * @param NumBytes The integer number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadFileMem(long StartAddress, long NumBytes, byte[] Data)
    {
        

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadFileMem(long, long, byte[])");

        boolean RetVal = false;
        // The chunk plan is built from a byte count rather than a buffer. The cast keeps the low
        // 32 bits of NumBytes, so counts past the int range wrap.
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        int Index = 0;

        
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                // Each command reads exactly one chunk's length into that chunk's own buffer.
                RetVal = Commands.ReadFileMem(TempMWI.StartAddress,
                                              TempMWI.DataBuf.length,
                                              TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // Chunks are copied back to back, so Data must hold at least the total of all
                    // chunk lengths. A shorter Data makes arraycopy throw
                    // IndexOutOfBoundsException, which is not caught here. If a chunk fails, the
                    // chunks read before it stay in Data.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadFileMem(long, long, byte[])");
        return RetVal;
    }

    /**
     * ReadEmulMem()
     * <p>
     * Called to read a block of memory from Emulation Flash Memory
     * @param StartAddress The starting address of the Emulation mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadEmulMem(long StartAddress, long NumBytes, byte[] Data)
    {


        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadEmulMem(long, long, byte[])");

        boolean RetVal = false;
        // Emulation memory reads are chunked by the RI_FILE memory type, as in the file register
        // read. The same 32-bit cast applies to NumBytes.
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        int Index = 0;


        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.ReadEmulMem(TempMWI.StartAddress,
                                              TempMWI.DataBuf.length,
                                              TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // This is the same back-to-back copy as ReadFileMem, so Data must be large
                    // enough for every chunk.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadEmulMem(long, long, byte[])");
        return RetVal;
    }



    /**
     *
     * ReadPeripheralMem()
     * <p>
     * Called to read a block of Peripheral Register Memory
     * @param StartAddress The starting address of the Peripheral mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadPeripheralMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadPeripheralMem(long, long, bytep[])");
        boolean RetVal = false;
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.
                                                  RI_PERIPH,
                                                  StartAddress);
          MemoryWriteInfo TempMWI;
        int Index = 0;

        
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.ReadPeripheralMem(TempMWI.StartAddress,
                                                    TempMWI.DataBuf.length,
                                                    TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // This is the same back-to-back copy as ReadFileMem, so Data must be large
                    // enough for every chunk.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().fine(EnterFunc +
                                "ReadPeripheralMem(long, long, byte[])");
        return RetVal;
    }

    
    /**
     * ReadNMMRMem()
     * <p>Called to read a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadNMMRMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadNMMRMem(long, long, byte[])");
        boolean RetVal = false;



        try
        {
            // Let the device family supply special NMMR data first;
            // if it does not, read the block directly
            if ((RetVal = DeviceFamily.GetSpecialNMMRData(StartAddress,
                                                          NumBytes,Data,
                                                          RIDataBase.
                                                          GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_NMMR)))
                == false)
            {
                // GetSpecialNMMRData returning true means the family filled Data itself and the
                // hardware is not read. False falls back to a direct read of the same range.
                RetVal = ReadNMMRMemDirect(StartAddress,NumBytes,Data);
            }
            BaseMessages.GetRILogger().fine(ExitFunc +
                                            "ReadNMMRMem(long, long, byte[])");
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        // The exit message is logged only when no exception was thrown. A failure is reported
        // through OutputMessage and returned as false.
        return RetVal;
    }

    /**
     * ReadNMMRMemDirect()
     * <p>
     * Called to read a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean ReadNMMRMemDirect(long StartAddress, 
                                        long NumBytes, 
                                        byte[] Data) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                        "ReadNMMRMemDirect(long, long, byte[])");
        boolean RetVal = false;

        // Find out the type of memory we should be reading
        RIDataInterface.MemTypes Type = DeviceFamily.GetNMMRReadType();

        // The family decides whether NMMR reads use the NMMR command or the file register command.
        // Any other type leaves RetVal false without reading.
        if (Type == RIDataInterface.MemTypes.RI_NMMR)
        {
            RetVal = Commands.ReadNMMRMem(StartAddress,NumBytes,Data);
        }
        else if (Type == RIDataInterface.MemTypes.RI_FILE)
        {
            RetVal = Commands.ReadFileMem(StartAddress,NumBytes,Data);
        }
        BaseMessages.GetRILogger().finer(ExitFunc +
                                        "ReadNMMRMemDirct(long, long, byte[])");
        return RetVal;
    }

    /**
     * WriteNMMRMemDirect()
     * <p>
     * Called to write a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to write.
     * @param NumBytes The number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean WriteNMMRMemDirect(long StartAddress,
                                         long NumBytes,
                                         byte[] Data) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                        "WriteNMMRMemDirect(long, long, byte[])");
        boolean RetVal = false;

        // Find out the type of memory we should be accessing
        RIDataInterface.MemTypes Type = DeviceFamily.GetNMMRReadType();

        // Writes also follow GetNMMRReadType, so a family that maps NMMR reads to file registers
        // sends NMMR writes there too. Any other type returns false with nothing written.
        if (Type == RIDataInterface.MemTypes.RI_NMMR)
        {
            RetVal = Commands.WriteNMMRMem(StartAddress, NumBytes, Data);
        }
        else if (Type == RIDataInterface.MemTypes.RI_FILE)
        {
            RetVal = Commands.WriteFileMem(StartAddress, NumBytes, Data);
        }
        BaseMessages.GetRILogger().finer(ExitFunc +
                                        "WriteNMMRMemDirct(long, long, byte[])");
        return RetVal;
    }

    /**
     * GetNMMRMemAndWriteToMemObjects()
     * <p>
     * Called to read a block of Non-Memory mapped Register Memory
     * and then write the data to the internal NMMR memory object.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean GetNMMRMemAndWriteToMemObjects() throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                         "GetNMMRMemAndWriteToMemObjects()");
        boolean RetVal = false;

        byte[] SendBuf = new byte[4];
        byte[] LSendBuf = new byte[8]; // long send buffer
        MemoryWriteInfo MWI;
        // Find out if we should be using a special buffer
        MWI  = DeviceFamily.HasSpecialNMMRReadInfo();
        // A null answer means the family needs no special layout. The default buffer covers the
        // whole NMMR byte size, cast to int, starting at address 0.
        if (MWI == null)
        {
            MWI = new MemoryWriteInfo((int)RIDataBase.
                                      GetMemDataByteSize(RIDataInterface.MemTypes.RI_NMMR),
                                      RIDataInterface.MemTypes.RI_NMMR,
                                      0);
        }
        
        // The read length comes from the buffer itself. That is either the family's special buffer
        // or one sized to the whole NMMR space from address 0. The data lands in MWI.DataBuf,
        // which the family then handles below.
        RetVal = ReadNMMRMemDirect(MWI.StartAddress,MWI.DataBuf.length,MWI.DataBuf);

        if (RetVal==true)
        {
            // Runs only after a successful read, so the family never handles data from a failed
            // transfer.
            DeviceFamily.HandleNMMRReadData(MWI.StartAddress,MWI.DataBuf.length,MWI.DataBuf);
        }

        // Update the memory objects. By now the memory values should have been read in
        MemoryWriteInfo[] MemWrites = DeviceFamily.GetNMMRMemObjectWrites((int)RIDataBase.
                                                        GetMemDataByteSize(RIDataInterface.MemTypes.RI_NMMR));

        // MemWrites is requested even when the read failed, but it is applied only when RetVal is
        // true, so a failed read leaves NMMRMemory untouched. A null array means there is nothing
        // to update.
        if (RetVal==true && MemWrites!=null)
        {
            // The -1 test below compares only the low 32 bits of StartAddress, so any entry whose
            // address has all ones in its low 32 bits is also skipped.
            for (MemoryWriteInfo M:MemWrites)
            {
                // Entries with an address of -1 are skipped
                if ((int)M.StartAddress != -1)
                {
                    // Only buffers of exactly 8 bytes take the long path; every other length is
                    // decoded as an int. Both paths reverse the byte order before storing into
                    // NMMRMemory.
                    if (M.DataBuf.length == 8) // Long!
                    {
                        long LVal = Con.BufToLong(M.DataBuf);
                        LVal = Con.LongFlipEndian(LVal);
                        LSendBuf = Con.LongToBuf(LVal);
                        NMMRMemory.Write(M.StartAddress,M.DataBuf.length,LSendBuf);
                    }
                    else 
                    {
                        int Val = Con.BufToInt(M.DataBuf);
                        Val = Con.IntFlipEndian(Val);
                        SendBuf = Con.IntToBuf(Val);

                        // Bit 0 of the register at 0xe0 is cleared
                        if (M.StartAddress==0xe0)
                        {
                            // Only the int path clears this bit, so an 8-byte entry at 0xe0 is
                            // stored unchanged. SendBuf[0] is the first byte after the flip.
                            SendBuf[0] &= 0xfe;
                        }
                        NMMRMemory.Write(M.StartAddress,M.DataBuf.length,SendBuf);
                    }
                }
            }
        }
        
        BaseMessages.GetRILogger().finer(ExitFunc +
                                         "GetNMMRMemAndWriteTomemObjects()");
        return RetVal;
    }
	
	protected boolean ReadDevice(OpDescriptor ReadOptions, boolean CompoundOperation, boolean IgnoreConnectionType) throws MDBCommonToolException{
		
		boolean RetVal = true;
		int OldChunkSize = MaxChunkSize;
		FirstChunk = true;
		boolean LastTime = false;
		OpDescriptor OpDes;
		OpDescriptor LastOpDes = null;
		try{
			BaseMessages.GetRILogger().fine(EnterFunc + "ReadDevice()");
			// Integer.MAX_VALUE from the family means no override; any override lasts only for
			// this read, since both exit paths put the old size back.
			if(DeviceFamily.GetReadChunkSizeOverride() != Integer.MAX_VALUE){
				MaxChunkSize = DeviceFamily.GetReadChunkSizeOverride(); 
			}
			if(ReadOptions == null){
				if(IgnoreConnectionType || ProductionProgrammer){
					if(RIDataBase.GetAutoCalculateRange()){
						OpDes = SelectEntireDeviceForOperation();
					} else {
						OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
						SetMemoryRegionOptions(OpDes, false);
					}
				} else {
					OpDes = SelectEntireDeviceForOperation();
					// This flag is one-shot: it must be checked at the debug-read message and sent
					// by SendDebugOptions, which clears it, before the next read.
					RIDataBase.SetReadInDebugMode(true);
				}
			} else {
				OpDes = ReadOptions;
			}
			try {
				// MRH is initialised twice: once to build the region list, then again after
				// SetMemoryRegionOptions so the list reflects the chosen memories.
				if(ReadOptions == null && !RIDataBase.GetAutoCalculateRange()) {
					String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
					if(!MemRangeErr.isEmpty()){
						throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
					}
					//Get the selected memories to read
		    			OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
			    		SetMemoryRegionOptions(OpDes, false);
					//Refresh the memories list with those selections
					MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
					if(!MemRangeErr.isEmpty()){
						throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
					}
				} else {
					//No region list to step through, so clear MRH
					MRH.Clear();
				}
				// In a compound operation the caller owns begin/end and the upload notifications,
				// so they are skipped here and in the finally block.
				if(!CompoundOperation){
					RetVal = BeginOperationAndClearPCOverride();
					if(RetVal) {
						Notify(ToolEvent.EVENTS.UPLOAD_START);
						OutputMessage("READING", true);
					}
				}
				if(RetVal) {
					if(RIDataBase.GetReadInDebugMode()){
						OutputMessage("DEBUG_READ_INFO");
					}
					SendDebugOptions();
					if(ProductionProgrammer) {
						DownloadProgramExec();
					}
					RetVal = SendBrackets(true);
					if(RetVal){
						// A copy is taken because OpDes is reassigned in the loop; when
						// GetNextRanges returns null, this copy drives one final pass.
						LastOpDes = OpDes.Clone();
						while(MRH.HasMoreRegions() || !LastTime){
							OpDes = GetNextRanges();
							if(OpDes == null) {
								LastTime = true;
								OpDes = LastOpDes;
							}
							String Areas;
							if(!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty()){
								// The area header is printed only before any chunk has been sent;
								// FirstChunk turns false only once a chunk is actually issued.
								if(FirstChunk) {
									BaseMessages.KeyOutputStandardMessage("AREAS_TO_READ", true);
								}
								BaseMessages.OutputMessage(Areas, false);
							}
							OpDescriptor TempOpDes;
							while(((TempOpDes = GetNextChunk(OpDes, false)) != null)) {
								if(!TempOpDes.IgnoreOperation) {
									Commands.SetOpDescriptor(TempOpDes);
									FirstChunk = false;
									// Only a return of 1 counts as success; anything else logs the
									// failure details and aborts the whole read.
									if (Commands.ReadOpDescriptor() != 1){
										RetVal = false;
										CheckOpFailures();
										throw new RIExceptions();
									} else {
										ReadMemoryFromDebugger(TempOpDes);
									}
								
								}
							}
						}
					}
				}
			} catch(RIExceptions RIEx){
				OutputMessage(RIEx);
				BaseMessages.KeyOutputErrorMessage("FAILED_2_READ_DEVICE", false);
				RetVal = false;
				if(RIEx.GetMDBException() != null){
					throw RIEx.GetMDBException();
				}
			} finally {
				if(!CompoundOperation){
					EndOperation();
				}
				if(!RetVal) {
					DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
				} else if(!CompoundOperation) {
					OutputMessage("READ_COMPLETE");
				}
				if(!CompoundOperation) {
					Notify(ToolEvent.EVENTS.UPLOAD_DONE);
				}
			}
			BaseMessages.GetRILogger().fine(ExitFunc + "ReadDevice()");
		} catch(Throwable e) {
			// Every throwable ends here, including an MDB exception rethrown from the inner catch:
			// the chunk size is restored and RetVal is returned.
			MaxChunkSize = OldChunkSize;
			return RetVal;
		}
		MaxChunkSize = OldChunkSize;
		return RetVal;
	}	
	
	protected String GetMemoryAreasDispalyString(OpDescriptor OpDes) {
		String DisStr = "";
		if(OpDes != null) {
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm)) {
				// The memory's start address is added so the printed range is absolute rather than
				// an offset into that memory.
				int Offset = (int) RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
				String Temp = String.format(BaseMessages.GetString("START_AND_END_ADDR"), 
						OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm) + Offset, 
						OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm) + Offset);
				DisStr =  BaseMessages.GetString("PROGRAM_MEMORY") + ": " + Temp;
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm2)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				int Offset = (int) RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
				String Temp = String.format(BaseMessages.GetString("START_AND_END_ADDR"), OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2) + Offset, OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2) + Offset);
				DisStr += BaseMessages.GetString("PROGRAM_MEMORY") + ": " + Temp;
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.BootCfg)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("BOOT_CONFIG_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("CONIFGURATION_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Data)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				// The data label goes by precedence: flash, then data flash, otherwise EEDATA.
				if(RIDataBase.GetHasFlash()){
					DisStr += BaseMessages.GetString("FLASH_MEMORY");
				} else if(RIDataBase.GetHasDataFlash()){
					DisStr += BaseMessages.GetString("DATA_FLASH_MEMORY");
				} else {
					DisStr += BaseMessages.GetString("EEDATA_MEMORY");
				}
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Id)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				if(RIDataBase.GetUserIDisOTP()){
					DisStr += BaseMessages.GetString("USEROTP_MEMORY");
				} else { 
					DisStr += BaseMessages.GetString("USERID_MEMORY");
				}
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Test)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("TEST_MEMORY");
			}
			if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Aux)){
				if(!DisStr.isEmpty()){
					DisStr += "\n";
				}
				DisStr += BaseMessages.GetString("AUX_MEM");
			}
		}
		return DisStr;
	}
	
	/**
	 * Writes the opcode of each enabled software breakpoint into the local program memory image,
	 * at the physical address when a VATT is set.
	 */
	protected void ReplaceLocalSWBPInstruction() {
		if(ResAssembler != null) {
			Collection<ControlPoint> BPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null);
			for(ControlPoint BP : BPs){
				int Instruction = Con.IntFlipEndian((int) BP.getSoftwareBreakpointOpCode());
				long Addr = BP.getBreakAddress();
				if(Vatt != null){
					Addr = Vatt.GetPhysicalAddress(Addr);
				}
				int Len = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_PGM);
				byte[] Buf = Con.IntToBuf(Instruction);
				SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, Addr, Len, Buf, true);
			}
		}
	}
	
	/**
	 * Always returns true; a failed debug-mode check is ignored.
	 */
	protected boolean PostRead () {
		boolean Retval = true;
		
		try {
			IsTargetInDebugMode(true);
		} catch(RIExceptions E){
			
		}
		
		return Retval;
	}
	
	/**
	 * For each shadow entry, reads the word and forces all mask bits set (Shadowed) or cleared,
	 * stopping at the first failed read or write. Multi-byte words are endian-flipped between
	 * buffer and value.
	 */
	protected boolean SelectShadowedState(boolean Shadowed)throws RIExceptions{
		boolean RetVal = true;
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_FILE);
		long Temp = 0;
		long OriginalVal = 0;
		boolean DoWrite = false;
		if(Size > 0) {
			byte[] Buf = new byte[BytesPerWord];
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext() && RetVal){
				Map.Entry pairs = (Map.Entry)it.next();
				long Addr = (Long) pairs.getKey();
				BitInfo Info = (BitInfo)pairs.getValue();
				long Mask = Info.Mask;
				long Val = Info.SetVal;
				DoWrite = false;
				if(DeviceFamily.FileRegsAddrsMustBeVirtual()){
					Addr = Vatt.GetVirtualAddress(Addr);
				 }
				RetVal = Commands.ReadFileMem(Addr, BytesPerWord, Buf);
				if(RetVal) {
					switch(BytesPerWord) {
						case 1:
							 Temp = Buf[0];
							 break;
						case 2:
							 Temp = Con.BufToShort(Buf);
							 Temp = Con.ShortFlipEndian((short) Temp);
							 break;
						case 4:
							 Temp = Con.BufToInt(Buf);
							 Temp = Con.IntFlipEndian((int) Temp);
					}
					OriginalVal = Temp;
					Temp &= Mask;
					// Shadowed writes when the masked value differs from SetVal; unshadowed writes
					// when it equals it.
					if ((Shadowed && Temp != Val) || (!Shadowed && Temp == Val)){
						DoWrite = true;
						// Only the first original is kept, so repeated calls still restore the
						// value seen before any change, until the states are cleared.
						if (Info.RestoreVal == null){
							Info.RestoreVal = (int)OriginalVal;
						}
					}
					if(DoWrite){
						long SetVal;
						if(Shadowed){
							SetVal = OriginalVal | Mask;
						} else {
							SetVal = OriginalVal & ~Mask;
						}
						switch(BytesPerWord) {
						case 1:
							 Buf[0] = (byte) SetVal;
							 break;
						case 2:
							 Buf = Con.ShortToBuf(Con.ShortFlipEndian((short) SetVal));
							 break;
						case 4:
							 Buf = Con.IntToBuf(Con.IntFlipEndian((int) SetVal));
						}
						RetVal = Commands.WriteFileMem(Addr, BytesPerWord, Buf);

					}
				}
			}
		}
		return RetVal;
	}
	
	/**
	 * Drops saved originals so the next SelectShadowedState captures fresh ones.
	 */
	protected void ClearOutShadowedRestoreStates() {
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		if(ShadowBits != null){
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry pairs = (Map.Entry)it.next();
				BitInfo Info = (BitInfo)pairs.getValue();
				Info.RestoreVal = null;
			}
		}
	}
	
	/**
	 * Writes back every saved original and patches the caller's Data so it shows restored values,
	 * not shadowed ones.
	 */
	protected boolean RestoreShadowedState(long StartAddr, 
			   							   byte[] Data, 
			   							   long NumBytes,
			   							   Class MemoryType) 
									throws RIExceptions {
		boolean RetVal = true;
		Map<Long, BitInfo> ShadowBits = RIDataBase.GetShadowBits();
		long Size = ShadowBits.size();
		int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_FILE);
		int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_FILE);
		// For example, StartAddr 0x100, NumBytes 16, BytesPerAddr 2 gives EndAddr 0x107.
		long EndAddr = StartAddr + (NumBytes / BytesPerAddr) - 1;
		byte[] Buf;
		if(Size > 0) {
			Buf = new byte[BytesPerWord];
			Iterator it = ShadowBits.entrySet().iterator();
			while (it.hasNext() && RetVal){
				Map.Entry pairs = (Map.Entry)it.next();
				BitInfo Info = (BitInfo)pairs.getValue();
				if (Info.RestoreVal != null){
					switch(BytesPerWord) {
						case 1:
							 Buf[0] = Info.RestoreVal.byteValue();
							 break;
						case 2:
							 Buf = Con.ShortToBuf(Con.ShortFlipEndian(Info.RestoreVal.shortValue()));
							 break;
						case 4:
							 Buf = Con.IntToBuf(Con.IntFlipEndian((int) Info.RestoreVal));
					}
					if(DeviceFamily.FileRegsAddrsMustBeVirtual()){
						RetVal = Commands.WriteFileMem(Vatt.GetVirtualAddress(Info.Address), BytesPerWord, Buf);
					} else {
						RetVal = Commands.WriteFileMem(Info.Address, BytesPerWord, Buf);
					}
					if((Info.Address >= StartAddr) && (Info.Address <= EndAddr)){
						// For example, address 0x104 with StartAddr 0x100 and BytesPerAddr 2 gives
						// index 8.
						int Index = (int)(Info.Address - StartAddr);
						Index *= BytesPerAddr;
						System.arraycopy(Buf, 0, Data, Index, BytesPerAddr);
					}
					// Cleared so the same word is not restored twice.
					Info.RestoreVal = null;
				}
			}
		}
		return RetVal;
	}
	
		
	protected boolean SendDebugOptions () throws RIExceptions {
		BaseMessages.GetRILogger().fine(EnterFunc + "SendDebugOptions()");
		boolean RetVal = true;
		DebugOptions DbgOptns = new DebugOptions();
		
		// FRC is requested only when the runtime clock rate is not fixed.
		if(RIDataBase.GetUseFRCInDebugMode() && !ResAssembler.RuntimeClockRateIsFixed()){
			DbgOptns.SetOption1Bit(0); //Use FRC when in debug mode
		}
		if(RIDataBase.GetReadInDebugMode()){ //reading memory in debug mode
			DbgOptns.SetOption1Bit(1);
		}
		RIDataBase.SetReadInDebugMode(false);
		
		Commands.SetDebugOptions(DbgOptns);
		
		BaseMessages.GetRILogger().fine(ExitFunc + "SendDebugOptions()");
		return RetVal;
	}

    protected boolean ReadMemoryDirectlyFromTarget(MemTypes Type, long StartAddr, int NumBytes, byte[] Buf, boolean DontSendBrackets) throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "ReadMemoryDirectlyFromTarget (MemTypes, long, int, byte[])");
        boolean RetVal = false;
        // A new descriptor is built on each call for the current firmware version, so no region
        // bits carry over from an earlier read.
        OpDescriptor OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
		byte[] NewBuf = new byte[10]; // fixed-size buffer; at most its length is copied back

        // These are separate ifs, but Type matches at most one. For a type not handled here
        // nothing is read and false is returned.
        if (Type == MemTypes.RI_FBOOT)      {
            int Region = OpDes.GetRegions();
            // Region bits are ORed into the existing mask so bits already set on the descriptor
            // stay set.
            Region |= 0x00040000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot, 0x0);
            // Each bound is cast to int before subtracting, so the end is an offset from the area
            // start, not an absolute address.
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_FBOOT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT));
            OpDes.AdjustDualPanelAreas();
            // FBoot is always read from offset 0 through the full area, so the caller's StartAddr
            // is ignored for this type.
            StartAddr = 0x0;
            long EndAddr = RIDataBase.GetMemDataEndAddr(MemTypes.RI_FBOOT) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);
            // The descriptor has to be set before ReadOpDescriptor, which acts on whatever
            // descriptor is current.
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadFBootMem(StartAddr, EndAddr, NewBuf);
            int Size = NumBytes;
            // Buf must hold at least Size bytes, or arraycopy throws IndexOutOfBoundsException.
            if (Size > NewBuf.length) Size = NewBuf.length;
            System.arraycopy(NewBuf, 0, Buf, 0, Size);
        }
        if (Type == MemTypes.RI_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00000008;
            OpDes.SetRegions(Region);
            // The descriptor always covers the whole selected span from the area start, whatever
            // StartAddr is. Only the read call narrows it to the requested range.
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG));
            // This must follow the descriptor setup and come before EndAddr is derived, so the
            // range passed to the read is an offset from the area start, not an absolute address.
            StartAddr -= MemStart;
            // The end is inclusive and uses integer division. With a relative start of 0, 6 bytes
            // and 2 bytes per address, EndAddr is 2. If NumBytes is smaller than bytes per
            // address, EndAddr ends up one below the start.
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_LOWERBOOT_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00002000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadLowerBootAltCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH1_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00004000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot1CfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH1_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00008000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot1AltCfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH2_CFG) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);
            int Region = OpDes.GetRegions();
            Region |= 0x00010000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot2CfgMem(StartAddr, EndAddr, Buf);
        }
        if (Type == MemTypes.RI_BOOTFLASH2_CFG_ALT) {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
            int Region = OpDes.GetRegions();
            Region |= 0x00020000;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg, 0);
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg, (int)RIDataBase.GetMemDataSelPgmEndAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - (int)RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT));
            StartAddr -= MemStart;
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = ReadBoot2AltCfgMem(StartAddr, EndAddr, Buf);
        }
        // The descriptor offsets are taken before StartAddr is made relative. For example, with
        // MemStart 0x1000, StartAddr 0x1010, NumBytes 16 and 4 bytes per address, EndAddr is
        // 0x1013 and the offsets are 0x10 to 0x13. The recomputed EndAddr below gives the same
        // offset, but the read itself is given NumBytes.
        if (Type == MemTypes.RI_PGM)        {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_PGM);
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM) - 1;
            int Region = OpDes.GetRegions();
            Region |= 0x00000001;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, (int)(StartAddr - MemStart));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, (int)(EndAddr - MemStart));
            StartAddr -= MemStart;
            EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM) - 1;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
            RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        }
        if (Type == MemTypes.RI_TEST)       {
            long MemStart = RIDataBase.GetMemDataStartAddr(MemTypes.RI_TEST);
            long EndAddr = StartAddr + NumBytes/RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_TEST) - 1;
            int Region = OpDes.GetRegions();
            Region |= 0x00000010;
            OpDes.SetRegions(Region);
            OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Test, (int)(StartAddr - MemStart));
            OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Test, (int)(EndAddr - MemStart));
            // Only the start is made relative here. The read call takes NumBytes, not EndAddr.
            StartAddr -= MemStart;
            Commands.SetOpDescriptor(OpDes);
			Commands.ReadOpDescriptor();
			RetVal = Commands.ReadTestMem(StartAddr, NumBytes, Buf);
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "ReadMemoryDirectlyFromTarget (MemTypes, long, int, byte[])");
        return RetVal;
    }

	// Reads every memory area that the descriptor contains.
    protected boolean ReadMemoryFromDebugger(OpDescriptor OpDes) throws RIExceptions,
        MDBCommonToolException{
        BaseMessages.GetRILogger().fine(EnterFunc + "ReadMemoryFromDebugger(OpDescriptor)");
        // RetVal reflects only the last area read, since each read overwrites it. Areas are read
        // in this fixed order, and a false from an earlier area is not kept.
        boolean RetVal = false;
        try{
			OpDescriptor.OpDescMemories Type = OpDescriptor.OpDescMemories.BootCfg;

            if(OpDes.HasMemType(Type)){
            RetVal = ReadBtCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));}

            Type = OpDescriptor.OpDescMemories.LowerBootAliasLP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadLowerBootAliasLastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1LP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash1LastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2LP;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash2LastPage(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            // The else binds to the inner if, so nothing happens here when UpperBootAlias is
            // absent. When the BootCfg start offset lies past the RI_BTCFG span (end minus start),
            // the last page is read with the BootCfg range; otherwise the alias range itself is
            // read.
            Type = OpDescriptor.OpDescMemories.UpperBootAlias;
            if(OpDes.HasMemType(Type))
                if(OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg) > (RIDataBase.GetMemDataEndAddr(MemTypes.RI_BTCFG) - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BTCFG)))
                    RetVal = ReadUpperBootAliasLastPage(OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg), OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg));
                else
                    RetVal = ReadUpperAliasBtCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash1Mem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2;
            if(OpDes.HasMemType(Type))
                RetVal = ReadBootFlash2Mem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Pgm;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm))
                RetVal = ReadPgmMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Pgm2;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Pgm2))
                RetVal = ReadPgmMem2(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Data;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Data))
                RetVal = ReadDataMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg))
                RetVal = ReadCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Cfg2;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Cfg2))
                RetVal = ReadCfgMem2(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt))
                RetVal = ReadLowerBootAltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1Cfg))
                RetVal = ReadBoot1CfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot1CfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1CfgAlt))
                RetVal = ReadBoot1AltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2Cfg;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot2Cfg))
                RetVal = ReadBoot2CfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Boot2CfgAlt;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot2CfgAlt))
                RetVal = ReadBoot2AltCfgMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Id;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Id))
                RetVal = ReadUserIdMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Aux;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Aux))
                RetVal = ReadAuxMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.Test;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.Test))
                RetVal = ReadTestMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.FBoot;
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.FBoot))
                RetVal = ReadFBootMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));

            Type = OpDescriptor.OpDescMemories.OscCal;
            // The calibration read runs only when the device has serial number memory, and its
            // result never changes RetVal.
            if(OpDes.HasMemType(OpDescriptor.OpDescMemories.OscCal) && RIDataBase.HasSerialNumberMem())
                ReadCalMem(OpDes.GetMemberStartAddr(Type), OpDes.GetMemberEndAddr(Type));
        } catch (RIExceptions RIEx){
            // RIExceptions pass through unchanged, and the exit log line is skipped when one is
            // thrown.
            throw RIEx;
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "ReadMemoryFromDebugger(OpDescriptor)");
        return RetVal;
    }

    protected byte[] GetMemoryContentOld(MemTypes Type, long StartAddress, long EndAddress){
		BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
		byte[] RetBuf = null;
        int[] StartAddr = new int[1];
		// Any exception leaves RetBuf null, so callers get null instead of an exception. The
		// addresses are narrowed to int for the reader.
		try{
			RIHexFileReader Reader = new RIHexFileReader("C:\\MPLAB_X\\MDBCore\\RealICETool\\PIC32MacTest\\blinkyformastersOriginalFixed.hex");
			RetBuf = Reader.ReadHexFile(StartAddr, (int)StartAddress, (int)EndAddress);
		}catch(FileNotFoundException e){

		}catch(Exception ge){

		}
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemoryContent(MemTypes, long, long)");
		return RetBuf;
	}

	protected byte[] GetMemoryContentBytes(MemTypes Type, long StartAddress, long NumBytes){
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContentBytes(MemTypes, long, long)");
		int BytesPerAddr = MemBytesPerAddr(GetMemory(Type));
        // The end is inclusive and uses integer division. With 10 bytes and 4 bytes per address,
        // EndAddress is StartAddress + 1, and the last 2 bytes are not requested.
        long EndAddress = StartAddress + (NumBytes/BytesPerAddr) - 1;
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemoryContentBytes(MemTypes, long, long)");
		return GetMemoryContent(Type, StartAddress, EndAddress);
	}
    /**
     * Long.MAX_VALUE marks that no previous PC has been retrieved yet.
     */
    long PreviousPC = Long.MAX_VALUE;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory FileRegMemory = null;
    PhysicalMemory PeriphMemory = null;
    PhysicalMemory EEPROMMemory = null;
    
    RIEvent RunInterruptEvent = new RIEvent(false);
    boolean DoingDMAReads = false;
    int DMAPollInterval = 1;
    DataConsumerInterface DMAConsumer;
    MemoryTransfer[] Remaps = null;
    MemoryTransfer[] ShadowRemaps = null;
    MemoryTransfer[] RunTimeRemaps = null;
    
    //Stopwatch state
    long StopwatchValue = 0;
    
    /**
     * This is volatile so IsToolRunning sees updates made by other threads.
     */
    protected volatile boolean ToolRunning = false;
    
    protected ControlPoint BreakCP = null;
    
    //List to hold CPs that have changed while the system is running
    protected CopyOnWriteArrayList<ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList();
    
    
	protected byte[] GetMemoryContent(RIDataInterface.MemTypes Type, long StartAddress, long EndAddress)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
        byte[] RetBuf = null;
        Memory Mem = null;
        long NumBytes = 0;
        
        //GetMemory can return null, but that will be checked for below
        Mem = GetMemory(Type);
        
        if( Mem != null)
        {
            //the number of bytes per address depends on the memory type
            int BytesPerAddr =  RIDataBase.GetMemDataBytesPerAddr( Type );
            
            //this equation calculates the correct num of bytes
            //dont forget to add 1 to NumBytes!
            NumBytes = ((long)BytesPerAddr * (EndAddress - StartAddress + 1)) & 0xffffffffL;
            RetBuf = new byte[(int)NumBytes];

            
            // A short read is only logged. The buffer is still returned, and any bytes not filled
            // stay zero.
            if( Mem.Read(StartAddress, NumBytes, RetBuf) != NumBytes)
            {
                //the source area doesnt have all the data requested
                BaseMessages.GetRILogger().finer("WARNING: GetMemoryContent did not return the correct number of bytes.");
            }
        }
        
        BaseMessages.GetRILogger().finer( ExitFunc + "GetMemoryContent(MemTypes, long, long)");
        return RetBuf;
	}
	
	protected void SetMemoryContent(RIDataInterface.MemTypes Type, long StartAddress, long NumBytes, byte[] Buf, boolean Notify)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "SetMemoryContent(MemTypes, long, long, buf[])");

        Memory Mem = GetMemory(Type);
        
        // DebugReadBuf takes priority even when Mem is null, and Notify is ignored on this path.
        // DebugReadBuf must hold at least NumBytes bytes or arraycopy throws.
        if( DebugReadBuf != null )
        {
            //when DebugReadBuf is set, the data read from the target goes there instead of the memory
            System.arraycopy(Buf, 0, DebugReadBuf, 0, (int)NumBytes);
        }
        else if( Mem != null)
        {
            Mem.Write(StartAddress, NumBytes,Buf);

            // The MEMORY_CHANGED event is sent only after the write. Mem must also implement
            // Subject or the cast throws.
            if( Notify)
            {
                ((Subject)Mem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
            }
        }
		BaseMessages.GetRILogger().finer(ExitFunc + "SetMemoryContent(MemTypes, long, long, bye[])");

	}
	
    
	/**
	 * Several boot and configuration types share BtCfgMemory or CfgMemory. Any type not listed,
	 * and any memory not yet assigned, gives null.
	 */
	protected Memory GetMemory(RIDataInterface.MemTypes Type)
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "GetMemory(MemtTypes)");

		PhysicalMemory memory = null;

        if (Type == RIDataInterface.MemTypes.RI_PGM) {
			memory = PgmMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BTCFG) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1) {
			memory = BtCfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_CFG) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT) {
			memory = CfgMemory;
        } else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_PERIPH) {
			memory = PeriphMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_USERID) {
			memory = UserIdMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_EE) {
			memory = EEPROMMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_FILE) {
			memory = FileRegMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_TEST) {
			memory = TestMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_STACK) {
			memory = StackMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_NMMR) {
			memory = NMMRMemory;
		}else if (Type == RIDataInterface.MemTypes.RI_FBOOT) {
			memory = CfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) {
			memory = BtCfgMemory;
		} else if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) {
			memory = BtCfgMemory;
		}
        
        BaseMessages.GetRILogger().finer(ExitFunc + "GetMemory(MemTypes)");

		return (Memory) memory;
	}
	
	/**
	 * Integer division, so a word size of 4 with a word increment of 2 gives 2 bytes per address.
	 */
	protected int MemBytesPerAddr(Memory Mem)
	{
		return (Mem.GetMemoryModel().WordSize() / Mem.GetMemoryModel().WordIncrement());
	}
    
	//Base functions that handle stuff that should pre or post a run
	protected boolean PreRun() throws RIExceptions
	{
        // Each option send runs only if all earlier ones returned true, so the first failure skips
        // the rest of the sends.
        BaseMessages.GetRILogger().fine(EnterFunc + "PreRun()");

		boolean RetVal = true;
	
		//get rid of old remaps
		Remapper.RemoveAll();
        
        //add in ShadowRemaps, if any
        if( ShadowRemaps != null)
        {
            // RemoveAll has just dropped everything, so during a run only the shadow and run time
            // transfers are active. Remaps is added back by PostBreak.
            Remapper.AddTransfers(ShadowRemaps);
        }
		
		//now add in any RunTime remaps
		if( RunTimeRemaps != null )
		{
			Remapper.AddTransfers(RunTimeRemaps);
		}

        RunInterruptEvent.ResetEvent();

        if( SDMediator != null)
        {
            SDMediator.start(null);
        }
        
        //Write Instrumented Trace Values, we assume that something changed the target since the last call
        RetVal = WriteInstrumentedTraceValues();

        //Send Trace Opts
		if( RetVal )
		{
			RetVal = SendTraceOptions();
		}

		//Send debug opts
		if( RetVal)
		{
			RetVal = ProgramDebugInfo();
		}

        //Send EX Trigger Info
		if( RetVal)
		{
			RetVal = SendEXTriggerOptions();
		}

		if( RetVal)
		{
			RetVal = SendPowerModuleOptions();
		}
 
        if( RetVal && DeviceFamily.SupportsDMAReads() )
        {
            RetVal = SendDMAOptions();
        }

        //Freeze peripherals if we got a request
		if( RetVal)
		{
			RetVal = SendFreezePeriphalInfo();
		}
        
        // This is not gated on RetVal, so DMA reads are prepared even if an earlier option send
        // failed. SetupRunTimeCommands reads DoingDMAReads and so must come after this.
        if( ResAssembler.DMAReadsAvailable()  )
        {
			//Prep for DMA Reads 
            DoingDMAReads = true;
            DMAConsumer = ResAssembler.GetConsumer(null);
        }
        
		//prep special NMMR writes if required
		if (RetVal && DeviceFamily.HasSpecialNMMRWriteInfo() != null)
        {
			//Dont forget to Set RetVal
			RetVal = HandlePreRunNMMRs();
		}

        //Setup info so that System.Run works correctly
        SetupRunTimeCommands();
        
        //Get the Queue ready for the next Run Loop, this may get rid of the current incoming DMA request
        //but that should be handled by the program
		DMAWriteQueue.clear();
        
        //do the same for the Other DMA Read Queue
        OneTimeDMAReadQueue.clear();
        
        // Requests queued before the run starts are discarded here, together with the DMA write
        // and one time DMA read queues.
        DynamicBPsQueue.clear();
        
        //reset the dma event in case it was left on
        DoingOneTimeDMARead.ResetEvent();

        BaseMessages.GetRILogger().fine(ExitFunc + "PreRun()");
        
        // BreakCP is cleared only when every pre-run step succeeded. A failed PreRun keeps the
        // last break control point.
        if( RetVal)
        {
            BreakCP = null;
        }
                
        //Clear the queue once the run starts
        CPsThatHaveChangedWhileRunning.clear();

		return RetVal;
	}
    
    
    //this handles writing Instrumented Trace Values to the target
    protected boolean WriteInstrumentedTraceValues()
    {
        boolean RetVal = true;

        // Only 1 and 2 byte file register words are handled. For any other size nothing is written
        // and RetVal stays true.
        int ITWriteSize = RIDataBase.GetMemDataBytesPerWord( RIDataInterface.MemTypes.RI_FILE );
              
        byte[] ITWriteBuf = null;
        
        if( SDMediator != null )
        {
            ArrayList<InstrumentedTraceDelayInfo> ITWriteInfo = ((InstrumentedTraceConfiguationInterface)SDMediator).getInstrumentedTraceDelay(RIDataBase.GetTargetInstructionSpeed());
            
            if( ITWriteInfo != null )
            {               
                for( InstrumentedTraceDelayInfo ITDI : ITWriteInfo )
                {
                    //get data ready
                    if( RetVal )
                    {
                        if( ITWriteSize == 1)
                        {
                            ITWriteBuf = new byte[1];
                            // The cast keeps the low 8 bits, so 0x1FF is written as 0xFF.
                            ITWriteBuf[0] = (byte)ITDI.cValue;
                        }
                        else if( ITWriteSize == 2)
                        {
                            // The value is truncated to 16 bits before the byte order is flipped,
                            // so 0x12345 becomes 0x2345.
                            ITWriteBuf = Con.ShortToBuf(Con.ShortFlipEndian((short)ITDI.cValue));
                        }
                        
                        if(ITWriteBuf != null)
                        {
                            RetVal = WriteFileMem(ITDI.cAddress, ITWriteSize, ITWriteBuf);
                        }
                    }
                    else
                    {
                        // Entries after the first failed write are not written.
                        break;
                    }
                }
            }
        }
        
        return RetVal;
    }
    
	protected void SetupRunTimeCommands()
	{
        BaseMessages.GetRILogger().finer(EnterFunc + "SetupRunTimeCommands()");

		//handle DMA Reads if needed
		if (DoingDMAReads)
		{
			//Need to set the DMA Command
            RIRunCommand Command = new RIRunCommand(DMAPollInterval, true, false, true, (short)101, ResAssembler.GetDMAReads().length);
			// The command carries the poll interval and the number of DMA reads the assembler
			// currently holds.
			UpdateRunCommandQueue(Command);
		}

        BaseMessages.GetRILogger().finer(ExitFunc + "SetupRunTimeCommands()");
   }
    
    protected boolean HandlePreRunNMMRs() throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "HandlePreRunNMMRs()");
        boolean RetVal = true;
        MemoryWriteInfo MemWi = null;

        
        // The NMMR write happens only when the family asks for it before a run and also supplies
        // write info.
        if( DeviceFamily.WriteNNMRMemBeforeRun() && (MemWi = DeviceFamily.HasSpecialNMMRWriteInfo()) != null )
        {
            RetVal = Commands.WriteNMMRMem(MemWi.StartAddress, MemWi.DataBuf.length, MemWi.DataBuf);
        }

        BaseMessages.GetRILogger().finer(ExitFunc + "HandlePreRunNMMRs()");

        return RetVal;
    }
    
	protected String PostBreak() throws RIExceptions
	{
        String Message = null;

        //wait for a halt that may be in progress
        Halting.ObtainEvent(1000);
        
        BaseMessages.GetRILogger().fine(EnterFunc + "PostBreak()");
        Long ShadowRestoreVal = null;

        //Stop the SD Mediator, it will be restarted with the next run
        if( SDMediator != null)
        {
            SDMediator.stop(null);
        }
        
                
        //clear the old consumers of the hash
        this.StreamingDataConsumers.clear();
        
        //Get rid of the input queue
        RunCommands.Empty();

        //Just a double check
        RunCommands.SetWaiting(false);

        //check the SW BPs to see if we broke because of them
        if( DeviceFamily.PCIncrementsB4Instruction() && HaltDueToSWBP() )
        {
            // The software breakpoint check is made only for families whose PC increments before
            // the instruction executes.
            CheckForSWBPBreak();
        }

        //save the shadow bits, they are restored further down
        ShadowRestoreVal = HandleEmulShadowBits(null);
        
        //Get the Stopwatch if there was a request
        long SWAddr;
        // Long.MAX_VALUE from GetStopwatchStartAddr means no stopwatch was requested.
        // GetStopwatchCount uses the same check.
        if( (SWAddr = ResAssembler.GetStopwatchStartAddr()) != Long.MAX_VALUE)
        {
            // GetStopwatchNumBytes plus 2 bytes are read into StopwatchValueBuf, which holds 14
            // bytes, so the stopwatch size reported by ResAssembler must not exceed 12 bytes.
            long SWReadLen = ResAssembler.GetStopwatchNumBytes()+2;
            //the read address is normalized against the start of the memory space it lives in
            long ReadAddr;
            
            // The stopwatch address is made relative to its memory space. For example, 0x2F00 in
            // file space starting at 0x2000 is read at 0xF00.
            if( DeviceFamily.IsEmulMemInFileRegisterSpace(RIDataBase.GetICDType() ) )
            {
                ReadAddr = SWAddr - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FILE);
            }
            else if( DeviceFamily.NormalizeDebugRegsStartAddr() )
            {
                ReadAddr = SWAddr - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL);
            }
            else
            {
                ReadAddr = SWAddr;
            }
            
            // On a failed read, StopwatchValue keeps the value from the previous break.
            if( Commands.ReadEmulMem(ReadAddr, SWReadLen, StopwatchValueBuf))
            {
                StopwatchValue = ResAssembler.GetStopwatchValue(StopwatchValueBuf);
            }
            
        }
        
        //Get PreviousPC data if there was a request
        RetrievePreviousPC();

        GetBreakBP();  //do this b4 get memory so it knows what is the break
        
        try
        {
            // The shadow bits are restored only if the earlier call saved a value. Exceptions here
            // are printed and swallowed so the rest of the break handling still runs.
            if( ShadowRestoreVal != null)
            {
                HandleEmulShadowBits(ShadowRestoreVal);
            }
        }
        catch(Exception Ex)
        {
            System.out.println( Ex.getMessage() );
        }

        MemoryWriteInfo MWI;
        if ((MWI = DeviceFamily.ReadNMMRMemAfterHalt()) != null) {
            GetNMMRMemAndWriteToMemObjects();
        }

        
        //Check for BreakReason, but do this after the memories are updated
        Message = CheckForBreakReason();
        
        //remove any software breakpoints that are out of date
        RemoveOutOfDateSWBPs();
        
        // The streaming consumer from PreRun is released. A new one is fetched on the next run if
        // DMA reads are available.
        DMAConsumer = null;

        //call the handler for the one time DMA read, if its set
        if(OneTimeDMAReadCompletionHandler != null)
        {
            // Both callbacks get NotRunning and are then cleared, so each fires at most once per
            // break.
            OneTimeDMAReadCompletionHandler.Callback(RIDbgToolManager.CallBackType.NotRunning);
        }
        
		//call an DMA Write callback, if its set.
		if( DMAWriteCallback != null)
		{
			DMAWriteCallback.Callback(RIDbgToolManager.CallBackType.NotRunning);
		}

        OneTimeDMAReadCompletionHandler = null;
		DMAWriteCallback = null;
        
        DoingOneTimeDMARead.ResetEvent();
        
        //empty the inQueue no mater what
        AppInQueue.clear();

        
		//clear remaps and put back the original ones
		Remapper.RemoveAll();

		// After a break the order is Remaps, then ShadowRemaps, then RunTimeRemaps. This is a
		// superset of what PreRun installs.
		if (Remaps != null)
		{
			Remapper.AddTransfers(Remaps);
		}
		
		if( ShadowRemaps != null)
		{
			Remapper.AddTransfers(ShadowRemaps);
		}
		
		//then add in any RunTime remaps
		if( RunTimeRemaps != null )
		 {
			 Remapper.AddTransfers(RunTimeRemaps);
		 }

        BaseMessages.GetRILogger().finer(ExitFunc + "PostBreak()");

         // This pairs with the ObtainEvent at the top. Its result is not checked, so PostBreak
         // goes on after the 1000 wait even if the event was never obtained.
         Halting.ReleaseEvent();
         
        return Message;
	}
	
	protected void RetrievePreviousPC() throws RIExceptions
	{
        BaseMessages.GetRILogger().fine(EnterFunc + "RetrievePreviousPC()");
        MemoryWriteInfo[] MWIs;
        
        if( ( MWIs = ResAssembler.GetPreviousPCReads() ) != null)
        {
            boolean Success = false;
            long ReadAddr;
            
            //read the previous pc information back
            for( MemoryWriteInfo mwi : MWIs )
            {
                if( DeviceFamily.IsEmulMemInFileRegisterSpace(RIDataBase.GetICDType() ) )
                {
                    ReadAddr = mwi.StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FILE);
                }
                else
                {
                    // Unlike the stopwatch read, this always subtracts the RI_EMUL start when the
                    // memory is not in file register space. NormalizeDebugRegsStartAddr is not
                    // consulted here.
                    ReadAddr = mwi.StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL);
                }
                        
                // The loop stops at the first failed read. PreviousPC then keeps its old value,
                // and it also does so when MWIs is empty, because Success stays false.
                if( !(Success = Commands.ReadEmulMem(ReadAddr, mwi.DataBuf.length, mwi.DataBuf) ))
                {
                    break;
                }
            }
            
            //if we succeeded get the PC value
            if( Success)
            {
                PreviousPC = ResAssembler.GetPreviousPC(MWIs);
            }
        }
          
       BaseMessages.GetRILogger().fine(ExitFunc + "RetrievePreviousPC()");
    }
    
    protected void RemoveOutOfDateSWBPs()
    {
        Collection<ControlPoint> CPs = CPsThatCantBRemovedWhenRunning;
        Collection<WritableControlPoint> WCPs =  ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE);

        
        try
        {
            //go through a list of software breakpoints that need to be removed
            if( CPs != null && !CPs.isEmpty())
            {
                for( ControlPoint CP : CPs)
                {
                    if( CP.getIsSoftwareBreakpoint() )
                    {
                        boolean CPFound = false;

                        for( WritableControlPoint WCP : WCPs )
                        {
                            if( WCP.getBreakAddress() == CP.getBreakAddress() )
                            {
                                CPFound = true;
                                // Every assembler breakpoint at the same address is cleared, not
                                // just the first match.
                                if( !SetSWBreakpoint(WCP, false, false, false) )
                                {
                                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), true);
                                }
                            }
                        }

                        //it really is out of date, so lets get rid of it
                        if( !CPFound )
                        {
                            // With no match in the assembler, the control point itself is cleared.
                            // It must be a WritableControlPoint or the cast throws.
                            if( !SetSWBreakpoint((WritableControlPoint)CP, false, false, false) )
                            {
                                BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), true);
                            }
                        }
                    }
                }

                // The list is cleared only when it was non-empty and the loop finished without
                // throwing. SetBPs below always runs, even after an exception.
                CPsThatCantBRemovedWhenRunning.clear();
            }
        }
        finally
        {
            //finish off by setting the breakpoints again
            ResAssembler.SetBPs();
        }
    }
    
    public Long GetStopwatchCount()
    {
        Long RetVal = null;
        
        if(ResAssembler.GetStopwatchStartAddr() != Long.MAX_VALUE )
        {
            // This is the value from the last successful read, and null when no stopwatch is
            // configured.
            RetVal = StopwatchValue;
        }
        
        return RetVal;
    }
    
    void DynamicBPTest()
    {
        try
        {
            byte[] Buf = new byte[]{0x01, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 , 0x00, 0x14};
            long Addr = 0x00000FAB;

            long FuncTime = System.currentTimeMillis();
            
            RIDbgToolCom.TestDynamicBPHalt = true;
            // The emulation memory write and the run happen only when Halt returns 1. Any
            // exception is swallowed.
            if( Commands.Halt() == 1)
            {
                //give the halt time to settle
                Thread.sleep(25);
                // The loop polls until GetRunTimeData returns false. The reported time includes
                // these sleeps.
                while( GetRunTimeData() )
                {
                    Thread.sleep(1);
                }
                if (Commands.WriteEmulMem(Addr, Buf.length , Buf))
                {
                    RIDbgToolCom.TestDynamicBPRun = true;
                    Commands.RunTarget();
                }
            }
            
            FuncTime = System.currentTimeMillis() - FuncTime;
            BaseMessages.OutputMessage(String.format("Total function time = %d millis",FuncTime) , true);
        }
        catch( Exception e)
        {
            
        }
    }
    
    public boolean IsToolRunning()
    {
        return this.ToolRunning;
    }
    private int TestCount = 0;
    
    RIEvent AppInQueueBusy = new RIEvent(false);
    ReentrantLock RunInterruptLock = new ReentrantLock();
            
    long TestTimer = 0;
    protected long MandatorySleepDelay = Long.MAX_VALUE;

    public boolean Run() throws MDBCommonToolException{
        boolean RetVal = true;
        BaseMessages.GetRILogger().fine(EnterFunc + "Run()");
        boolean DoingStreamingData = false;
        boolean StreamingOutOfSynch = false;
        boolean StreamingFirstTime = true;
        boolean RunTimeFirstTime = true;
        TestCount = 0;
        int RunCommandFlags = 0;
        long CurrentTime = 0;
        long LastReceiveTime = 0;
        boolean WaitingOnReceive = false;
        
        boolean AlwaysRead = false;
        
        RIEvent CommandWaitingEvent = new RIEvent(false);
        RIRunCommand RunCommand = null;
        
        long StatusInterval = GetRunStatusPollingInterval();
        int TestRunTimeReceiveCount = 0;
        int TestTime = 0;
        
        
        RIExceptions RunException = null;
        String FailedStr = BaseMessages.GetString("RUN_ERROR");
        
        boolean CancellingStreamingData = false;
        
        
        boolean Kill = false;
        
        InterruptThread = new RunInterruptThread();
        RunThread = new Thread(InterruptThread);
        
        boolean RunInterruptThreadInvalid = false;
        
        boolean OperationBegun = false;
        
        try{
            GetRuntimeToolSettings();
            OutputMessage("RUNNING", true);
            ToolRunning = true;


            // OperationBegun records whether EndOperation must run in the finally block.
            if(OperationBegun = BeginOperation()){
                SWBPsToBeRemoved = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll,Long.MAX_VALUE, null);
                // Short-circuit order: breakpoints are set only in debug mode, stepping off a
                // software breakpoint happens only after they are set, and PreRun only after the
                // step did not fail (a negative result). Any false leaves RetVal false without
                // running.
                if(IsTargetInDebugMode(false) && SetSWBreakpoints() && (SingleStepOverSWBP(true, true) >= 0) && PreRun()){
                    DoingStreamingData = ExpectingStreamingData();

                    if(Commands.RunTarget() == 1){
                        // Cleared so GetPC reads the target instead of an override left from
                        // before the run.
                        OverridPC = Long.MAX_VALUE;

                        //The lock needs to be acquired before the thread can start running to
                        //prevent errors with multi-threaded lock handling
                        if(!RunInterruptLock.tryLock()){
                            RunInterruptThreadInvalid = true;
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
                        }
                        else{
                            RunThread.start();
                        }

                        Notify(ToolEvent.EVENTS.RUN);

                        long SleepDelay;
                        long StatusWaitTime;
                        long StatusDelay;

                        while(true){
                            //check to see if we need to get some streaming data
                            CurrentTime = System.currentTimeMillis();
                            // LastReceiveTime starts at 0, so on the first pass StatusWaitTime is
                            // the whole epoch time and status is read straight away.
                            StatusWaitTime = CurrentTime - LastReceiveTime;

                            // While streaming, the loop only yields and never sleeps, so streaming
                            // data and commands are polled as fast as the thread is scheduled.
                            if(DoingStreamingData && (StreamingOutOfSynch == false)){
                                if(StreamingFirstTime){
                                    try{
                                        Commands.StartStreamingDataReception(false);
                                    }
                                    catch(RIExceptions RIEx){
                                        OutputMessage(RIEx);
                                        StreamingOutOfSynch = true;
                                    }
                                    StreamingFirstTime = false;
                                }
                                else{
                                    // Once reception fails, StreamingOutOfSynch stays true for the
                                    // rest of this run and the loop falls back to the sleeping
                                    // branch.
                                    StreamingOutOfSynch = !GetStreamingData();
                                }

                                if(CancellingStreamingData){
                                    CancellingStreamingData = !Commands.IsStreamingDataDone();
                                    if(CancellingStreamingData == false){
                                        DoingStreamingData = false;
                                    }
                                }

                                try{
                                    Thread.yield();
                                }catch(Exception IEx){}

                            }
                            else{

                                //get the sleep delay
                                SleepDelay = RunCommands.GetDelayTime();

                                //figure out what the delay is for getting status info from the target
                                if(StatusWaitTime > StatusInterval){
                                    StatusDelay = 0;
                                }
                                else{
                                    StatusDelay = StatusInterval - StatusWaitTime;
                                }

                                //is the status delay less than the current sleep delay?
                                if(StatusDelay < SleepDelay){
                                    SleepDelay = StatusDelay;
                                }

                                // Long.MAX_VALUE means no minimum sleep is set.
                                if(MandatorySleepDelay != Long.MAX_VALUE){
                                    if(SleepDelay < MandatorySleepDelay){
                                        SleepDelay = MandatorySleepDelay;
                                    }
                                }

                                //let's delay if necessary
                                if((AlwaysRead == false) && (SleepDelay > 0)){
                                    try{
                                        long TimeSlept = 0;
                                        BaseMessages.GetRILogger().fine("The sleep delay is " + SleepDelay);
                                        if(RunInterruptThreadInvalid){
                                            Thread.sleep(SleepDelay);
                                            // Credits the sleep to StatusWaitTime so the status
                                            // check below sees the elapsed time after sleeping.
                                            // CurrentTime keeps its value from before the sleep.
                                            StatusWaitTime += SleepDelay;
                                        }
                                        else{
                                            //let's use a thread to get an accurate sleep time
                                            InterruptThread.SetSleepTime(SleepDelay);
                                            // On failure the interrupt thread is stopped and the
                                            // lock is released, and every later delay in this run
                                            // uses Thread.sleep instead.
                                            if((TimeSlept = RunDelay(SleepDelay)) == Long.MAX_VALUE){
                                                //avoiding deadlock situations by not using the thread if we have a problem
                                                RunInterruptThreadInvalid = true;
                                                BaseMessages.OutputErrorMessage(BaseMessages.GetString("RUN_INTERRUPT_THREAD_SYNCH_ERROR"), true);
                                                InterruptThread.StoppRunning();
                                                RunInterruptEvent.ResetEvent();
                                                if(RunInterruptLock.isHeldByCurrentThread()){
                                                    RunInterruptLock.unlock();
                                                }
                                            }
                                            else{
                                                StatusWaitTime += TimeSlept;
                                            }
                                        }
                                    }catch(InterruptedException IEx){
                                    }
                                }
                            }

                            //if not waiting on a response, get next command
                            if(RunCommands.IsWaiting() == false){
                                RunCommand = RunCommands.GetNextCommand(true, Short.MAX_VALUE);
                                if(RunCommand != null){
                                    if(RunCommand.Command == 62){
                                        BaseMessages.GetRILogger().fine("Halt Issued!!!!!!!!!");
                                    }
                                    OutputMessage(String.format("%d", System.currentTimeMillis()));

                                    SendRunLoopCommand(RunCommand.Command);
                                    RunCommands.SetWaiting(RunCommand.WaitForResponse);
                                    AlwaysRead = RunCommand.AlwaysRead;
                                    if((RunCommand.WaitForResponse == true) && (RunCommand.WaitForResponseTimeout > 0)){
                                        // The timer sets CommandWaitingEvent if no reply arrives
                                        // within WaitForResponseTimeout ms. The next branch treats
                                        // that as loss of sync.
                                        RunCommands.StartWaitingForCommandTimer(CommandWaitingEvent, RunCommand.WaitForResponseTimeout);
                                    }
                                }
                                else{
                                    AlwaysRead = false;
                                }
                            }
                            else if(CommandWaitingEvent.IsSet()){
                                //the response to the command did not arrive in time
                                Kill = true;
                                String ErrorReport = BaseMessages.GetString("OUT_OF_SYNCH");
                                if((RunCommand != null) && (RunCommand.Command == 104)){
                                    ErrorReport = BaseMessages.GetString("DYNAMIC_BP_TIMEOUT") + "\n" + ErrorReport;
                                }
                                FailedStr = ErrorReport;
                                // Caught below, where FailedStr now carries the timeout text.
                                throw new RIExceptions();
                            }


                            // Status is read when a command asked for it or when at least
                            // StatusInterval ms have passed since the last read.
                            if((CancellingStreamingData == false) &&
                               (AlwaysRead || (StatusWaitTime >= StatusInterval))){

                                LastReceiveTime = CurrentTime;
                                //read status info
                                //get the run time processor status

                                if(RunTimeFirstTime){
                                	Commands.StartRunTimeDataReception();
                                	RunTimeFirstTime = false;
                                }
                                else{
	                                // False means the target is no longer running. Streaming is
	                                // cancelled before the halt is reported and the loop ends.
	                                if(GetRunTimeData() == false){
	                                    if(DoingStreamingData){
	                                    	Commands.CancelStreamingData();
	                                    }
	                                    String Msg;
	                                    
	                                    // A null or empty PostBreak message falls back to the
	                                    // generic halted text.
	                                    if(((Msg = PostBreak()) != null) && !Msg.isEmpty()){
	                                        BaseMessages.OutputMessage(Msg, true);
	                                    }
	                                    else{
	                                        OutputMessage("TARGET_HALTED");
	                                    }
	                                    break;
	                                }
                                }
                            }
                        } // while(true)

                        
                    }
                    else{
                        throw new RIExceptions(BaseMessages.GetString("RUN_COMMAND_FAILED"), RIExceptions.Type.MAJOR);
                    }
                }
                else{
                    RetVal = false;
                }
            }
            else{
                RetVal = false;
            }
        }
        catch(RIExceptions RIEx){
            BaseMessages.OutputErrorMessage(FailedStr, false);
            RunException = RIEx;
            BaseMessages.OutputErrorMessage(RIEx.GetMajorException(), WaitingOnReceive);
            RetVal = false;
        }
        finally{
            // HALT (with BreakCP when known) or KILL is always notified, whichever way the loop
            // ended.
            if(OperationBegun){
                EndOperation();
            }
            if(Kill){
                Notify(ToolEvent.EVENTS.KILL);
                Notify(ToolEvent.EVENTS.DISCONNECT);
            }
            else if(BreakCP != null){
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT, BreakCP));
            }
            else{
                Notify(ToolEvent.EVENTS.HALT);
            }
            ToolRunning = false;
            if(RunException != null){
                if(RunException.HasMDBException()){
                    // Only exceptions that carry an MDB exception reach the caller. Others end as
                    // a false return after the messages above.
                    throw RunException.GetMDBException();
                }
            }
            else if(RetVal == false){
                BaseMessages.OutputErrorMessage(FailedStr, false);
            }
            RunCommands.StopWaitingForCommandTimer();
            InterruptThread.StoppRunning();

            if(RunThread != null){
                RunThread.interrupt();
            }
            RunInterruptEvent.ResetEvent();
            // The lock may already be released if tryLock failed before start or RunDelay failed.
            if(RunInterruptLock.isHeldByCurrentThread()){
                RunInterruptLock.unlock();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "Run()");
        return RetVal;
    }

    /**
     * Waits out one run-loop delay by handing RunInterruptLock to the interrupt thread and taking
     * it back. The caller must hold the lock on entry. Returns the milliseconds actually spent, or
     * Long.MAX_VALUE if any step fails, and Run then stops using the interrupt thread. Action only
     * tells the log which step failed.
     */
    protected long RunDelay(long DelayTime){
        long InTime = System.currentTimeMillis();
        long RetVal = Long.MAX_VALUE;
        int Action = 0;
        
        try{
            try{
                // ReentrantLock.unlock throws IllegalMonitorStateException if this thread does not
                // hold the lock, so that case is reported as step 1.
                RunInterruptLock.unlock();
            }catch(IllegalMonitorStateException IEx){
                //should not happen
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 1");
                Action = 1;
                throw new Exception();
            }
            // Both waits allow 100000 ms beyond the requested delay. For DelayTime 50, each may
            // block up to 100050 ms before the thread is declared unresponsive.
            if(!RunInterruptEvent.WaitForSingleObject(DelayTime + 100000, true)){
                //Did not hear from the Run Thread this is a major error that 
                //needs to be handled conditionally
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 2");
                Action = 2;
                throw new Exception();
            }

            if(!RunInterruptLock.tryLock(DelayTime + 100000, TimeUnit.MILLISECONDS)){
                //Did not hear from the Run Thread this is a major error that
                //needs to be handled conditionally
                BaseMessages.GetRILogger().fine("RunDelay Error: Action = 3");
                Action = 3;
                throw new Exception();
            }
            // Cleared so the next delay waits for a fresh signal rather than seeing this one.
            RunInterruptEvent.ResetEvent();
            RetVal = System.currentTimeMillis() - InTime;
        }catch(Exception Ex){
            RetVal = Long.MAX_VALUE;
        }
        return RetVal;
    }
    
    /**
     * -1 from the database means no override, so the device family interval is used.
     */
    protected long GetRunStatusPollingInterval(){
        int Interval;
        if((Interval = RIDataBase.GetRunTimeStatusDelayOverride()) != -1){
            BaseMessages.GetRILogger().fine("The status interval has been overriden");
            return Interval;
        }
        return DeviceFamily.GetRunTimeStatusPollInterval();
    }
    
    protected void GetRuntimeToolSettings(){
        RIDataBase.SetSoftwareBPsSelected(ResAssembler.GetAreSoftwareBPsSet());
    }
 
    protected void ShowTime(String Prefix){
        long time = System.currentTimeMillis() - TestTimer;
        BaseMessages.OutputStandardMessage(Prefix + " " + time, false);
    }
    
    protected boolean SendRunLoopCommand(short Command){
        BaseMessages.GetRILogger().finer(EnterFunc + "SendRunLoopCommand()");
        boolean RetVal = false;
        RIDataRequest DMAWrite;
        try{
            switch(Command){
                case 1:
                    if(!DMAWriteQueue.isEmpty()){
                        DMAWrite = DMAWriteQueue.peek();
                    }
                    break;

                case 101:
                    if(Commands.SendDMAReadRequest() != 1){
                        RetVal = false;
                    }
                    break;

                case ONE_TIME_DMAREADE_ID:
                    if(!OneTimeDMAReadQueue.isEmpty()){
                        RIOneTimeDMARead DMARead = OneTimeDMAReadQueue.peek().Read;
                        
                        if(Commands.SendOneTimeDMARead(DMARead) != 1){
                            RetVal = false;
                        }
                    }
                    break;

                case 102:
                    // ObtainEvent(0) does not block. If the queue is busy, command 102 is queued
                    // again to retry later.
                    if(AppInQueueBusy.ObtainEvent(0)){
                        try{
                            // Sends one buffer per command and queues another 102 while data
                            // remains, so other run-loop commands can run in between.
                            byte[] AppInData = AppInQueue.poll();
                            if(AppInData != null){
                                Commands.SendAppInData(AppInData);
                            }

                            if(!AppInQueue.isEmpty()){
                                RunCommands.AddCommand(new RIRunCommand(0, false, true, false, (short)102));
                            }
                        }finally{
                            AppInQueueBusy.ReleaseEvent();
                        }
                    }
                    else{
                        RunCommands.AddCommand(new RIRunCommand(0, false, true, false, (short)102));
                    }
                    break;

                case 62:
                    if(Commands.Halt() != 1){
                        RetVal = false;
                    }
                    else{
                        RetVal = true;
                    }
                    break;

                case 100:
                    if(!DMAWriteQueue.isEmpty()){
                        DMAWrite = DMAWriteQueue.peek();
                        if(Commands.RunTimeDMAWrite(DMAWrite.StartAddr, (int)DMAWrite.NumBytes, DMAWrite.Buf) != 1){
                            RetVal = false;
                        }
                    }
                    break;
                case 104:
                    // One breakpoint batch per command. Further batches are queued with a 5000 ms
                    // reply timeout, and a timeout on them is reported as a dynamic breakpoint
                    // timeout.
                    MemoryWriteInfo[] MWI = DynamicBPsQueue.remove();

                    if((MWI != null) && (MWI.length != 0)){
                        Commands.SendRunTimeBPData((short)0, MWI);
                    }
                    if(!DynamicBPsQueue.isEmpty()){
                        RunCommands.AddCommand(new RIRunCommand(0, true, 5000, true, false, (short)104));
                    }
                    break;
            }
        }
        catch(RIExceptions RIEx){
            RIEx.AddMajorException(BaseMessages.GetString("FAILED_HALTING"));
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "SendRunLoopCommand()");
        return RetVal;
    }
    
    /**
     * Does not halt directly. It queues command 62, which the Run loop sends with a 5000 ms reply
     * timeout, and it returns true whatever the outcome.
     */
    public boolean Halt(){
        BaseMessages.GetRILogger().fine(EnterFunc + "Halt()");
        
        RIRunCommand Command = new RIRunCommand(100, true, 5000, false, false, (short)62);
        UpdateRunCommandQueue(Command);
                                
        OutputMessage("HALTING", true);
        BaseMessages.GetRILogger().fine(ExitFunc + "Halt()");
        return true;
    }
    /**
     * One consumer per endpoint, and a later call replaces the earlier one. Stream types not
     * listed are ignored. Any registered consumer makes Run take the streaming path.
     */
    public void EnableStreamingData(DataConsumerInterface consumer, int Endpoint, int StreamType){
        BaseMessages.GetRILogger().fine(EnterFunc + "EnableRuntimeWatch(ConsumerInterface, int)");
        switch(StreamType){
            case 0:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 12:
                StreamingDataConsumers.put(Endpoint, consumer);
                break;
            case 1:
                //only streamed when the device doesn't read it through DMA
                if(!DeviceFamily.RunTimeWatchUsesDMA()){
                    StreamingDataConsumers.put(Endpoint, consumer);
                }
                break;
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "EnableRuntimeWatch(ConsumerInterface, int)");
    }
    protected boolean ExpectingStreamingData(){
        boolean RetVal = false;
        if(!StreamingDataConsumers.isEmpty()){
            RetVal = true;
        }
        return RetVal;
    }
    
    long LastPC;
    public long GetPreviousPC(){
        BaseMessages.GetRILogger().fine(EnterFunc + "GetPreviousPC()");
        BaseMessages.GetRILogger().fine(ExitFunc + "GetPreviousPC()");
        return PreviousPC;
    }
    
    /**
     * Direct skips BeginOperation and the debug-mode check. When Direct is false but the operation
     * cannot begin or the target is not in debug mode, the second branch is used. In both branches
     * OverridPC wins over a target read, and a failed read returns LastPC.
     */
    public long GetPC(boolean Direct){
        BaseMessages.GetRILogger().fine(EnterFunc + "GetPC()");
        LongVal PC = new LongVal(LastPC);
        boolean OperationBegun = false;
        try{
            if(!Direct && (OperationBegun = BeginOperation()) && IsTargetInDebugMode(true)){
                if(OverridPC != Long.MAX_VALUE){
                    PC = new LongVal(OverridPC);
                }
                else if(!DeviceFamily.HasSpecialPC(PC)){
                    if(Commands.GetPC(PC) < 1){
                        PC.SetValue(LastPC);
                    }
                }
            }
            else if(!DeviceFamily.HasSpecialPC(PC)){
                if(OverridPC != Long.MAX_VALUE){
                    PC = new LongVal(OverridPC);
                }
                else if(Commands.GetPC(PC) < 1){
                    PC.SetValue(LastPC);
                }
            }
        }
        catch(RIExceptions RIEx){
            PC.SetValue(LastPC);
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_GETTING_PC", false);
        }
        finally{
            if((Direct == false) && OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "GetPC()");
        return PC.GetValue();
    }
    
    /**
     * Applies tool settings and pre-run NMMR handling. Exceptions are reported and give false.
     */
    protected boolean PreStep(){
        BaseMessages.GetRILogger().fine(EnterFunc + "PreStep()");
        boolean RetVal = false;
        
        GetRuntimeToolSettings();
        try{
            RetVal = HandlePreRunNMMRs();
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PreStep()");
        return RetVal;
    }

    protected boolean PostStep(){
        BaseMessages.GetRILogger().fine(EnterFunc + "PostStep()");

        boolean RetVal = false;
        
        try{
            // NMMR memory is read back only for families that report special write info.
            // RetrievePreviousPC still runs either way.
            if(DeviceFamily.HasSpecialNMMRWriteInfo() != null){
                RetVal = GetNMMRMemAndWriteToMemObjects();
            }
            else{
                RetVal = true;
            }

            RetrievePreviousPC();
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PostStep()");
        return RetVal;
    }
    
    protected boolean DoingFastStep = false;
    /**
     * Prepares a run of FastStep calls. The operation ends here even on success, so each FastStep
     * begins its own.
     */
    public boolean BeginFastStep() throws MDBCommonToolException{
        BaseMessages.GetRILogger().fine(EnterFunc + "BeginFastStep()");
        boolean RetVal = false;
        boolean OperationBegun = false;
        try{
            if((OperationBegun = BeginOperation()) && IsTargetInDebugMode(false) && PreStep()){
                RetVal = true;
                DoingFastStep = true;
            }
        }
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
            BaseMessages.KeyOutputErrorMessage("FAILED_STEPPING", false);
            if(RIEx.HasMDBException()){
                throw RIEx.GetMDBException();
            }
        }
        finally{
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "BeginFastStep()");
        return RetVal;
    }
    
    protected boolean FastStep() throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "FastStep()");
        boolean RetVal = false;
        int Step = -1;
        boolean OperationBegun = false;
        try{
            if(OperationBegun = BeginOperation()){

                //we don't want to do a PreStep here.  We want to try to continuously
                //step if possible.
                
                Step = SingleStepOverSWBP(false, false);

                // 1 means SingleStepOverSWBP already stepped, 0 means a plain single step is still
                // needed, and a negative value returns false. RIExceptions reach the caller after
                // EndOperation.
                if(Step == 1){
                    RetVal = true;
                }
                else if(Step == 0){
                    if(Commands.SingleStep() == 1){
                        RetVal = true;
                    }
                    // Cleared after a plain step so the next PC read comes from the target.
                    OverridPC = Long.MAX_VALUE;
                    RetrievePreviousPC();
                }
            }
        }
        finally{
            if(OperationBegun){
                EndOperation();
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "FastStep()");
        return RetVal;
    }
    FreezeMediatorInterface FrzMed = null;
    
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
        return CurrentFlags;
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
                 (Response == ONE_TIME_DMAREADE_ID)) {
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
  PhysicalMemory EmulMemory = null;
  protected boolean CheckClockSpeed = false;
  protected MemoryWriteInfo[] SavedEmulVals = null;


  public void SetConfigChecker(ConfigBitsCheckerInterface CFI) {
    CfgChecker = CFI;
  }

  public void SetTranslator(ITranslator trnsltr) {
    translator = trnsltr;
  }

  protected synchronized boolean ProgramDynamicBPInfo() {

    boolean RetVal = false;
    String NotSupported;
    RIVer FWVer, BPVer;
    FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
    BPVer = RIDataBase.GetDynamicBPVersion();

    NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_DYNBP");
    NotSupported = String.format(NotSupported, FWVer.Major & 0xFF, FWVer.Minor & 0xFF, FWVer.Rev & 0xFF);

    // When the dynamic breakpoint version is newer than the firmware, only the error is shown and
    // nothing is queued.
    if (BPVer != null && BPVer.IsNewer(FWVer)) {
      BaseMessages.OutputErrorMessage(NotSupported, false);
    } else {
      ResAssembler.UpdateEmulationMemory();

      // Do before a dynamic change
      DisableChangedRuntimeBPs();

      MemoryWriteInfo[] MWIs = ResAssembler.GetDebugInfoDataChangeOnly(SavedEmulVals);
      MemoryWriteInfo[] ForQueue = new MemoryWriteInfo[MWIs.length];
      int i = 0;

      if (MWIs != null && MWIs.length > 0) {

        for (MemoryWriteInfo MWI : MWIs) {

          if (MWI.Type == RIDataInterface.MemTypes.RI_EMUL && DeviceFamily.NormalizeDebugRegsStartAddr()) {
            // denormalize the address for on-board registers
            MWI.StartAddress = 0;
          }

          ForQueue[i++] = MWI.ShallowClone();
        }

        // Do after a dynamic change
        DoPostDynamicEmulMemWrites();

        // Save the information that is about to be put into the debug string
        SaveEmulVals(ResAssembler.GetDebugInfoData(true));

        DynamicBPsQueue.add(ForQueue);

        // NOTE: This has to be called after GetDebugInfoDataChangeOnly
        EnableChangedRunTimeBPs();


        /**
         * Check if the dynamic break point command is already queued and if not add it to the command list
         */

        if (!RunCommands.ContainsCommand((short) 104)) {
          RunCommands.AddCommand(
                  new RIRunCommand(0, true, 5000, true, false,
                  (short) 104));
        }

        // Cleared only when something was queued, so the same breakpoints are not disabled and
        // re-enabled again on the next update.
        CPsThatHaveChangedWhileRunning.clear();

      }
    }

    return RetVal;
  }

  /**
   * A null or empty input leaves the previous SavedEmulVals in place.
   */
  protected void SaveEmulVals(MemoryWriteInfo[] MWI) {

    int i = 0;

    if (MWI != null && MWI.length > 0) {
      SavedEmulVals = new MemoryWriteInfo[MWI.length];

      for (MemoryWriteInfo mwi : MWI) {
        SavedEmulVals[i++] = mwi.ShallowClone();
      }
    }
  }

  /**
   * Two modes. With null, reads one byte, clears Mask, ORs in SetVal, writes it back and returns
   * the original byte as 0..255. With a value, writes that byte back and returns null. Returns
   * null when there is no shadow info or the read fails. Example: byte 0xA5, Mask 0x0F, SetVal
   * 0x03 writes 0xA3 and returns 165.
   */
  protected Long HandleEmulShadowBits(Long RestoreVal) throws RIExceptions {

    Long RetVal = null;

    // get the bits and address we need to update for shadow memory, or null
    BitInfo BI = ResAssembler.GetEmulMemShadowInfo();
    byte[] ShadowBuf = new byte[1];

    // if the shadow info isnt null
    if (BI != null) {

      if (RestoreVal == null) {
        // read the current val
        if (Commands.ReadFileMem(BI.Address, 1L, ShadowBuf)) {

          // save the current value
          RetVal = (long) ShadowBuf[0];
          // The byte is signed, so 0xA5 reads as -91. The mask turns it back into 165.
          RetVal = RetVal & 0xFF;

          ShadowBuf[0] = (byte) (RetVal & ~(BI.Mask)); //clear the bits
          ShadowBuf[0] |= BI.SetVal; //set the bits

          // write it out
          Commands.WriteFileMem(BI.Address, 1L, ShadowBuf);
        }

      } else {
        ShadowBuf[0] = RestoreVal.byteValue();
        Commands.WriteFileMem(BI.Address, 1L, ShadowBuf);
      }
    }

    return RetVal;
  }

  /**
   * BreakCP is updated only when there are reads. A failed read throws MAJOR before BreakCP is
   * changed.
   */
  protected void GetBreakBP() throws RIExceptions {

    MemoryWriteInfo[] MWIs;
    String ReadError = BaseMessages.GetString("FAILED_READING_EMULATION_REGS");
    MWIs = ResAssembler.GetReadsForBPThatCausedBreak();
    ResAssembler.GetEmulStartAddrOffset();

    if (MWIs != null && MWIs.length > 0) {

      for (MemoryWriteInfo mwi : MWIs) {
        switch (mwi.Type) {
          case RI_EMUL:
            if (!Commands.ReadEmulMem(mwi.StartAddress, mwi.DataBuf.length, mwi.DataBuf)) {
              throw new RIExceptions(ReadError, RIExceptions.Type.MAJOR);
            }
            break;
          default:
            break;
        }
      }

      BreakCP = ResAssembler.GetBPThatCausedBreak(MWIs);
    }
  }

  /**
   * After a halt, check to see if the stopwatch needs to be started - this method checks for this
   * case, and if it is the case, returns the stopwatch writes to accomplish it. This will return a
   * new list. This will return an empty list if there are no modifications.
   *
   * @return the stopwatch start modifications, possibly empty
   */
  public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetStopwatchWrites() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> SWMods
            = new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    if (BreakCP != null
            && BreakCP.getStopwatchToggle() == ControlPoint.Toggle.START) {

      // get the reads
      MemoryWriteInfo[] Mwis = ResAssembler.GetReadsForManuallyStartingStopWatch();

      // any reads? lets do them
      if (Mwis != null) {
        
        for (MemoryWriteInfo Mwi : Mwis){
          switch (Mwi.Type) {
            case RI_EMUL:
              Commands.ReadEmulMem(Mwi.StartAddress, Mwi.DataBuf.length, Mwi.DataBuf);
              break;
          }
        }

        // get the mods
        RIResourceAssemblerInterface.EmulBufPosAndData SWMod = ResAssembler.ManuallyStartSWOnStartBPBreak(Mwis);

        if (SWMod != null) {
          SWMods.add(SWMod);
        }
      }
    }

    return SWMods;
  }

  /**
   * Stopwatch mods come first and read-modify-write mods after. ProgramDebugInfo applies them in
   * list order, so where they overlap, the later ones win.
   */
  protected List<RIResourceAssemblerInterface.EmulBufPosAndData> GetEmulationMemoryModifications() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> Mods =
            new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    for (RIResourceAssemblerInterface.EmulBufPosAndData swmods : GetStopwatchWrites()) {
      Mods.add(swmods);
    }

    for (RIResourceAssemblerInterface.EmulBufPosAndData RMWmods : GetEmulReadModifyWrites()) {
      Mods.add(RMWmods);
    }

    return Mods;
  }

  protected List<RIResourceAssemblerInterface.EmulBufPosAndData> GetEmulReadModifyWrites() throws RIExceptions {

    List<RIResourceAssemblerInterface.EmulBufPosAndData> RMWMods =
            new ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>();

    // get the reads
    MemoryWriteInfo[] Mwis = ResAssembler.GetReadModifyWriteEmulReads();

    // any reads? lets do them
    if (Mwis != null) {
      
        for (MemoryWriteInfo Mwi : Mwis){
          switch (Mwi.Type) {
            case RI_EMUL:
              Commands.ReadEmulMem(Mwi.StartAddress, Mwi.DataBuf.length, Mwi.DataBuf);
              break;
          }
        }

      // get the mods
      List<RIResourceAssemblerInterface.EmulBufPosAndData> Mods = ResAssembler.GetReadModifyWriteEmulMods(Mwis);

      if (Mods != null) {
        for (RIResourceAssemblerInterface.EmulBufPosAndData Mod : Mods) {
          RMWMods.add(Mod);
        }
      }
    }

    return RMWMods;
  }

  /**
   * Writes the inverse of each enable value within its mask, to the emulation image only. Example:
   * mask 0x03, setVal 0x01 makes the field 0x02. Only breakpoints that are currently enabled are
   * touched.
   */
  protected synchronized void DisableChangedRuntimeBPs() {

    for (ControlPoint cp : CPsThatHaveChangedWhileRunning) {

      ControlPoint Updatedcp = ResAssembler.GetBP(cp);

      if (Updatedcp != null && Updatedcp.getEnabled()) {

        Collection<FieldPosition> FPs = Updatedcp.getEnableValues();

        if (FPs != null && !FPs.isEmpty()) {
          for (FieldPosition FP : FPs) {
            long Val = EmulMemory.ReadWord(FP.addr);
            Val &= ~FP.mask; // clear
            Val |= (~FP.setVal & FP.mask); // and set
            EmulMemory.WriteWord(FP.addr, Val);
          }

          // We dont send the writes here, only the emulation memory image is updated
        }
      }
    }
  }

  /**
   * Sets the enable fields in the image and queues one batch holding the low byte of each updated
   * word. Nothing is queued when no field changed.
   */
  protected synchronized void EnableChangedRunTimeBPs() {

    ArrayList<MemoryWriteInfo> Writes = new ArrayList<MemoryWriteInfo>();

    for (ControlPoint cp : CPsThatHaveChangedWhileRunning) {

      ControlPoint Updatedcp = ResAssembler.GetBP(cp);

      if (Updatedcp != null && Updatedcp.getEnabled()) {

        Collection<FieldPosition> FPs = Updatedcp.getEnableValues();

        if (FPs != null && !FPs.isEmpty()) {

          byte[] TempBuf = new byte[1];

          for (FieldPosition FP : FPs) {
            long Val = EmulMemory.ReadWord(FP.addr);
            Val &= ~FP.mask; // clear
            Val |= FP.setVal; // and set
            TempBuf[0] = (byte) Val;
            EmulMemory.WriteWord(FP.addr, Val);
            Writes.add(new MemoryWriteInfo(TempBuf, RIDataInterface.MemTypes.RI_EMUL, FP.addr));
          }
        }
      }
    }

    if (!Writes.isEmpty()) {
      MemoryWriteInfo[] WriteArray = new MemoryWriteInfo[Writes.size()];
      Writes.toArray(WriteArray);
      DynamicBPsQueue.add(WriteArray);
    }
  }

  /**
   * Updates the emulation image only. No writes are queued here.
   */
  protected synchronized void DoPostDynamicEmulMemWrites() {

    Collection<FieldPosition> FPs = ResAssembler.GetPostDynamicEmulMemWrites();

    if (FPs != null && !FPs.isEmpty()) {

      byte[] TempBuf = new byte[1];

      for (FieldPosition FP : FPs) {
        long Val = EmulMemory.ReadWord(FP.addr);
        Val &= ~FP.mask; // clear
        Val |= FP.setVal; // and set
        TempBuf[0] = (byte) Val;
        EmulMemory.WriteWord(FP.addr, Val);
      }
    }
  }

  protected boolean ProgramDebugInfo() throws RIExceptions {

    BaseMessages.GetRILogger().fine(EnterFunc + "ProgramDebugInfo()");
    MemoryWriteInfo[] Mwi;
    boolean RetVal = false;
    Mwi = ResAssembler.GetDebugInfoData(true);

    // Save the information that is about to be put into the debug string
    SaveEmulVals(Mwi);


    RIResourceAssemblerInterface.EmulationMemoryBufferPosition SWP = ResAssembler.GetStopwatchPosition();
    int StopwatchLen = ResAssembler.GetStopwatchNumBytes();
    Long ShadowRestoreVal = null;

    if (Mwi != null) {

      // Shadow bits are set before any emulation registers are written and restored after all of
      // them. The restore happens only if the read succeeded, which is when a value was returned.
      ShadowRestoreVal = HandleEmulShadowBits(null);

      // Check for fired combos and reset them
      ResetFiredCombiners();

      // Capture the emulation memory modifications into a list
      ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData> EmulMods =
              (ArrayList<RIResourceAssemblerInterface.EmulBufPosAndData>) GetEmulationMemoryModifications();

      for (int i = 0; i < Mwi.length; i++) {

        switch (Mwi[i].Type) {
          case RI_EMUL:
            long StartAddr = Mwi[i].StartAddress;

            // Rebases the address into the debug register block. Example: start 0x1040, data start
            // 0x1000, offset 0 gives 0x40.
            if (DeviceFamily.NormalizeDebugRegsStartAddr()) {
              // Zero out the imem addr
              StartAddr = (Mwi[i].StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EMUL))
                      + ResAssembler.GetEmulStartAddrOffset();
            }

            // if we should reset the SW on the run then zero it 
            if (RIDataBase.GetResetSWOnRun()) {
              Arrays.fill(StopwatchValueBuf, (byte) 0);
            }

            // Do any required stopwatch updates
            if (SWP != null && i == SWP.MWIIndex) {
              // Copies StopwatchLen bytes from a 14-byte buffer. A length above 14 makes arraycopy
              // throw.
              System.arraycopy(StopwatchValueBuf, 0, Mwi[i].DataBuf, SWP.BufferIndex, StopwatchLen);
            }

            // check for external modifications
            for (RIResourceAssemblerInterface.EmulBufPosAndData Mod : EmulMods) {
              // External mods are applied after the stopwatch value, so they overwrite any
              // stopwatch bytes they overlap.
              if (Mod.EmulBufPos.MWIIndex == i) {
                System.arraycopy(Mod.Data, 0, Mwi[i].DataBuf,
                        Mod.EmulBufPos.BufferIndex, Mod.Data.length);
              }
            }

            // RetVal is reassigned for each block, so the result reflects the last write.
            RetVal = Commands.WriteEmulMem(StartAddr, Mwi[i].DataBuf.length, Mwi[i].DataBuf);

            break;
          case RI_PERIPH:
            RetVal = Commands.WritePeripheralMem(Mwi[i].StartAddress, Mwi[i].DataBuf.length, Mwi[i].DataBuf);
            break;
          case RI_PIC32_FREEZE_EMU:
            // Each freeze entry is 12 bytes, so a 36-byte buffer gives 3 peripherals.
            int NumPeripherals = Mwi[i].DataBuf.length / 12;
            if (Commands.WriteFreezePeripherals(NumPeripherals, (byte) 17, Mwi[i].DataBuf) != 1) {
              RetVal = false;
            }
            break;
        }
      }

      if (ShadowRestoreVal != null) {
        HandleEmulShadowBits(ShadowRestoreVal);
      }
    }

    BaseMessages.GetRILogger().fine(ExitFunc + "ProgramDebugInfo()");
    return RetVal;
  }

  /**
   * All reads must finish before GetResetCombinerWrites, because the writes are computed from the
   * data read. Any failed read or write throws MAJOR.
   */
  protected void ResetFiredCombiners() throws RIExceptions {
    // get the emulation mem reads necessary to determine if any combiners have fired
    MemoryWriteInfo[] MWIs = ResAssembler.GetHasCombinerFiredReads();

    String ReadError = BaseMessages.GetString("FAILED_READING_EMULATION_REGS")
            + "\n"
            + BaseMessages.GetString("STATE_UNKNOWN_RESET_TARGET");

    String WriteError = BaseMessages.GetString("FAILED_WRITING_EMULATION_REGS")
            + "\n"
            + BaseMessages.GetString("STATE_UNKNOWN_RESET_TARGET");


    // Check and reset
    if (MWIs != null) {
      // get the memory
      for (MemoryWriteInfo mwi : MWIs) {
        switch (mwi.Type) {
          case RI_EMUL:
            if (!Commands.ReadEmulMem(mwi.StartAddress, mwi.DataBuf.length, mwi.DataBuf)) {
              throw new RIExceptions(ReadError, RIExceptions.Type.MAJOR);
            }
            break;
          default:
            break;
        }
      }

      // given the info about which combiners need to be reset, do proper work
      MemoryWriteInfo[] WriteMWIs = ResAssembler.GetResetCombinerWrites(MWIs);

      if (WriteMWIs != null) {
        // now write the data out to emulation
        for (MemoryWriteInfo writemwi : WriteMWIs) {
          if (!Commands.WriteEmulMem(writemwi.StartAddress, writemwi.DataBuf.length, writemwi.DataBuf)) {
            throw new RIExceptions(WriteError, RIExceptions.Type.MAJOR);
          }
        }
      }
    }
  }

  protected boolean SendEXTriggerOptions() throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "SendEXTriggerOptions()");
    boolean RetVal = true;
    ProbeSetupData PSD = RIDataBase.GetExternalTriggerInfo();

    // A result below 1 counts as failure.
    if (Commands.SetProbes(PSD) < 1) {
      RetVal = false;
    }

    BaseMessages.GetRILogger().fine(ExitFunc + "SendEXTriggerOptions()");
    return RetVal;
  }

  /**
   * Returns null if the user declines the clock dialog. CheckClockSpeed is set before the dialog,
   * so it is shown at most once per instance, even when declined.
   */
  protected TraceDescriptorData GetTraceOptions() {

    TraceDescriptorData TD = new TraceDescriptorData();

    // Example: 40,000,000 becomes 4,000,000.
    int InstructionSpeed = RIDataBase.GetTargetInstructionSpeed() / 10;
    int Options4 = 0;

    // set when there are data capture breakpoints
    boolean DCEnabled = false;


    TD.SetType((short) RIDataBase.GetTraceType());
    TD.SetOption(2, InstructionSpeed);
    TD.SetMethod((short) RIDataBase.GetTraceMethod());

    // let the device family fill out the specifics
    DeviceFamily.SetTargetInstructionSpeed(TD, RIDataBase.GetTargetInstructionSpeed());


    if (TD.GetMethod() > 0) {
      TD.SetEnabled((short) 1);

      if (!CheckClockSpeed
              && !ResAssembler.RuntimeClockRateIsFixed()) {
        CheckClockSpeed = true;

        // ask the user to confirm the clock speed once
        if (BaseMessages.RaiseDialog(20, "", "CHECK_CLOCK",
                BaseMessages.GetString("CHECK_CLOCK")) != 0) {
          return null;
        }
      }
    }
    if (ResAssembler.DCNeedsLongAck()) {
      TD.SetOption(3, 0x01);
    }

    // Bit 0 of option 4 requests timestamps unless the plugin board is POWERMODULE. A null board
    // name counts as not POWERMODULE.
    if (RIDataBase.getUseTimeStampsWithTraceProfiling() &&
            ((RIDataBase.GetPluginBoardName() == null)
            || (!RIDataBase.GetPluginBoardName().equals("POWERMODULE")))) {
      Options4 |= 1;
    }

    TD.SetOption(4, Options4);

    Collection<ControlPoint> CPs;
    if (((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.DataCapture, Long.MAX_VALUE, null)) != null)
            && (!CPs.isEmpty())) {
      DCEnabled = true;
    }

    DeviceFamily.AdjustTraceDescriptorData(TD, DCEnabled);


    return TD;
  }

  protected PMonDescriptor GetPowerModuleOptions() {

    PMonDescriptor PMD = new PMonDescriptor();

    int Params = 0;

    PMD.SetSampleMethod(RIDataBase.GetPowerModuleSampleType());
    PMD.SetSampleRate(RIDataBase.GetPowerModuleSampleRate());

    // NOTE - the UI value is the number of volts needed
    // the FW value is in units = 1/8 volt
    PMD.SetVoltage((int) (RIDataBase.GetToolPowerLevel() * 8F));

    // Params bits: 0 tool power, 1 reset timestamp, 2 break, 3 region 1, 4 filter, 5 clear
    // buffers. Example: tool power with break gives 5.
    if (RIDataBase.GetIsToolPower()) {
      Params |= 1;
    }

    if (RIDataBase.GetPowerModuleResetTimestamp()) {
      Params |= 1 << 1;
    }

    if (RIDataBase.GetPowerModuleBreak()) {
      Params |= 1 << 2;
    }

    if (RIDataBase.GetPowerModuleRegion() == 1) {
      Params |= 1 << 3;
    }

    if (RIDataBase.GetPowerModuleFilter()) {
      Params |= 1 << 4;
    }

    if (RIDataBase.GetClearPowerMonBuffers()) {
      Params |= 1 << 5;
    }


    PMD.SetPowerParams(Params);

    // value to break power levels under
    PMD.SetPowerBreakValue(RIDataBase.GetPowerModuleBreakLevel());

    return PMD;
  }

  protected boolean SendTraceOptions() throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "SendTraceOptions()");
    boolean RetVal = true;
    TraceDescriptorData TDD = GetTraceOptions();
    MemoryWriteInfo MWI = null;
    TraceSetupInfo TraceInfo = null;
    boolean Stall = RIDataBase.GetStallCPUIfTraceFull();
    // set when there are data capture breakpoints
    boolean DCEnabled = false;

    // At this point, if TDD is null... the proper information has not been supplied
    if (TDD == null) {
      // This early return also skips the stall and jump trace settings at the end.
      return false;
    } else {

      if (Commands.SetTraceDescriptor(TDD) < 1) {
        RetVal = false;
      }

      Collection<ControlPoint> CPs;
      if (((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.DataCapture, Long.MAX_VALUE, null)) != null)
              && (!CPs.isEmpty())) {
        DCEnabled = true;
      }

      if ((CPs = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.TraceStart, Long.MAX_VALUE, null)) != null
              &&
              (!CPs.isEmpty())) {
        TraceInfo = new TraceSetupInfo(true,
                Long.MAX_VALUE,
                Long.MAX_VALUE
                , true);
      }
      // FLP needs a TraceInfo even without trace start breakpoints, so a default one is made with
      // its last flag false.
      if (RIDataBase.GetFLPEnabled()) {
        // TraceInfo can be null, or have some data.
        if (TraceInfo == null) {
          TraceInfo = new TraceSetupInfo(true,
                  Long.MAX_VALUE,
                  Long.MAX_VALUE, false);
        }
        TraceInfo.FLPEnabled = true;
      }
      // Trace setup is written only if the descriptor was accepted, and only for RI_EMUL.
      if (RetVal) {

        if (ResAssembler.SupportsTrace()
                && ((MWI = DeviceFamily.GetTraceSetupInfo(TraceInfo, Stall, TDD.GetMethod() > 0, DCEnabled)) != null)) {

          switch (MWI.Type) {
            case RI_EMUL:
              RetVal = Commands.WriteEmulMem(MWI.StartAddress, MWI.DataBuf.length, MWI.DataBuf);
              break;
          }

        }
      }
    }

    ResAssembler.SetCPUStallOnTraceFull(Stall);
    ResAssembler.SetEnableJumpTrace(RIDataBase.GetIsJumpTraceEnabled());
    BaseMessages.GetRILogger().fine(ExitFunc + "SendTraceOptions()");
    return RetVal;
  }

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
    private boolean   SimulateHardware = false;
    protected Timer         StatusTimer2;

    // Streaming: for test purposes only.
    private CircularBinaryFileBuf StreamingTestFile;

    public void ReceiveDMAOptions()
    {
        int Continue = 0;
        byte[] Buf = new byte[768];
        boolean  FirstTime = true;
        int   StreamingByteCount = 0;
        byte[][] StreamingBuf = new byte[1][];

        try
        {
            StreamingTestFile = new CircularBinaryFileBuf ("c:\\TestFiles\\TestDataCapture.bin",1000000000); 
            
            Continue = (Commands.EnterICETestMode());
            if(Continue==1) 
                Continue = (Commands.StartDMATest());
            if(Continue==1) 
            {
                // Test capture only. The first pass reads one DMA test block into Buf, and the
                // second pass records five streaming blocks to the circular file.
                for(int i =0;i<2;i++)
                {
                    if(FirstTime==true)
                    {
                        Continue = (Commands.GetDMATestData(Buf));
                        FirstTime=false;
                    }
                    else
                    {
                        for(int x = 0; x<5;x++)
                        {
                            StreamingByteCount = 0;

                            // Get the maximum block of data at one time
                            while(StreamingByteCount==0)
                            {
                                StreamingByteCount = Commands.GetStreamingData(StreamingBuf);
                                if(StreamingByteCount>0)
                                {
                                    StreamingTestFile.WriteFile(StreamingBuf[0],StreamingByteCount);
                                    Commands.StartStreamingDataReception(true); // re-arm the Daq to receive another packet
                                }
                            }
                        }
                    }
                }
            }
            StreamingTestFile.CloseFile();
        }
        catch(FileNotFoundException Ex) { }
        catch(RIExceptions RIEx) { 
            OutputMessage(RIEx);
            // handle failed command
        } 
        catch(IOException e) 
        { 
            return;
        }                

    }


      public void SetSimulateHardware(boolean  Val)
     {
      BaseMessages.GetRILogger().finest(EnterFunc+"SetSimulateHardware(boolean)");
      SimulateHardware = Val;
      BaseMessages.GetRILogger().finest(ExitFunc+"SetSimulateHardware(boolean)");
     }

        // RIRunLoopCommands Related Functions

    protected void UpdateRunCommandQueue(RIRunCommand Command)
    {
       BaseMessages.GetRILogger().finer(EnterFunc+"UpdateRunCommandQueue()");
        RunCommands.AddCommand(Command);
        BaseMessages.GetRILogger().finer(ExitFunc+"UpdateRunCommandQueue()");
     }

    protected void RunSelfTestBoard()
     {
      BaseMessages.RaiseToolWindow();
      // first run the self test command and get the result
      short Result=0;
      int TestRes=1;
      int CommandResult;

      String[] TestMsgIDsFailure = {BaseMessages.GetString("IDS_ST_SETUP_ERR"),
                 BaseMessages.GetString("IDS_ST_CLKFB_ERR"), BaseMessages.GetString("IDS_ST_DATAFB_ERR"),
                 BaseMessages.GetString("IDS_ST_VDD_DTCT_ERR"), BaseMessages.GetString("IDS_ST_VPP_DTCT_ERR"),
                 BaseMessages.GetString("IDS_ST_CLKWRITE_ERR"), BaseMessages.GetString("IDS_ST_DATWRITE_ERR"),
                 BaseMessages.GetString("IDS_ST_CLKREAD_ERR"), BaseMessages.GetString("IDS_ST_DATREAD_ERR")};

      String[] TestMsgIDsNoTest = {BaseMessages.GetString("IDS_ST_SETUP_NO_TEST"),
                 BaseMessages.GetString("IDS_ST_CLKFB_NO_TEST"), BaseMessages.GetString("IDS_ST_DATAFB_NO_TEST"),
                 BaseMessages.GetString("IDS_ST_VDD_DTCT_NO_TEST"), BaseMessages.GetString("IDS_ST_VPP_DTCT_NO_TEST"),
                 BaseMessages.GetString("IDS_ST_CLKWRITE_NO_TEST"), BaseMessages.GetString("IDS_ST_DATWRITE_NO_TEST"),
                 BaseMessages.GetString("IDS_ST_CLKREAD_NO_TEST"), BaseMessages.GetString("IDS_ST_DATREAD_NO_TEST")};
      String[] TestMsgIDsSuccess = {BaseMessages.GetString("IDS_ST_SETUP_SUCCESS"),
                 BaseMessages.GetString("IDS_ST_CLKFB_SUCCESS"), BaseMessages.GetString("IDS_ST_DATAFB_SUCCESS"),
                 BaseMessages.GetString("IDS_ST_VDD_DTCT_SUCCESS"), BaseMessages.GetString("IDS_ST_VPP_DTCT_SUCCESS"),
                 BaseMessages.GetString("IDS_ST_CLKWRITE_SUCCESS"), BaseMessages.GetString("IDS_ST_DATWRITE_SUCCESS"),
                 BaseMessages.GetString("IDS_ST_CLKREAD_SUCCESS"), BaseMessages.GetString("IDS_ST_DATREAD_SUCCESS")};

      int[] Tests = {256, 4, 8, 1, 2, 16, 32, 64, 128};
      byte[] Buf = new byte[8];

      boolean OperationBegun = false;

      try
      {
        if((OperationBegun=BeginOperation())==false) return;
        // Any nonzero reply from the confirmation dialog ends the test; the finally block still
        // releases the tool.
        if(BaseMessages.RaiseDialog(12,"","",BaseMessages.GetString("ENSURE_SELF_TEST_READY"))!=0) return;

        if ((CommandResult = Commands.RunSelfTestBoard(Buf)) == 0)
          Result = Con.BufToShort(Buf);

        if(CommandResult < 0) throw new RIExceptions();

        // Result is a bit mask of failed tests, so zero means every test passed.
        if(Result==0) 
            OutputMessage("IDS_SELF_TEST_BOARD_PASSED", true);
        else
        {
          // after the first failing test the remaining tests are reported as not run
          for(int i=0;i<Tests.length;i++)
          {
              // TestRes is 1 while every test has passed, 2 for the first failed test, and 3 for
              // every later test, which is reported as not run. The three message arrays are
              // indexed in step with Tests, so the report follows array order, not bit order.
              if(TestRes==2) TestRes=3;
              else if(TestRes!=3)
                if((Result&Tests[i])!=0) TestRes = 2;
              if(TestRes==1) BaseMessages.OutputMessage(Color.BLACK, TestMsgIDsSuccess[i], true);
              else if(TestRes==3) BaseMessages.OutputMessage(TestMsgIDsNoTest[i], true);
              else BaseMessages.OutputErrorMessage(TestMsgIDsFailure[i], true);
          }
        }
      } 
      catch(RIExceptions RIEx)
      {
          BaseMessages.KeyOutputErrorMessage("IDS_SELF_TEST_BOARD_COMMAND_FAILED",true);
          RIEx.AddMajorException(BaseMessages.GetString("IDS_SELF_TEST_BOARD_COMMAND_FAILED"));
          return;
      }
      finally
      {
          if (OperationBegun) EndOperation();
      }
     }

    public void SetMemory(PhysicalMemory Mem){
      BaseMessages.GetRILogger().finer(EnterFunc+"SetMemory()");
      MemoryRangeTable mrt = new MemoryRangeTable(4,4);
      mrt.Add(0x1d000000L,100L);
      if (Mem.GetMemoryModel().Type() == ProgramMemory.class){
        PgmMemory = Mem;
      }
      // Types are matched by exact class, so a subclass of a listed memory type is not recorded.
      // Types not listed are ignored.
      if (Mem.GetMemoryModel().Type() == ConfigurationBits.class){
        CfgMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == BootMemory.class){
        BtCfgMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == FileRegisters.class){
        FileRegMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == PeripheralMemory.class){
        PeriphMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == NMMR.class){
        NMMRMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == UserID.class){
        UserIdMemory = Mem;
      }
      // EEData, FlashData and DataFlash all share EEPROMMemory, so the last one set wins.
      if (Mem.GetMemoryModel().Type() == EEData.class){
        EEPROMMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == FlashData.class){
        EEPROMMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == DataFlash.class){
        EEPROMMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == EmulationMemory.class){
        EmulMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == TestMemory.class){
        TestMemory = Mem;
      }
      if (Mem.GetMemoryModel().Type() == Stack.class){
        StackMemory = Mem;
      }
      BaseMessages.GetRILogger().finer(ExitFunc+"SetMemory()");
    }

    protected void StartStatusTimer()
    {
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(EnterFunc+"StartStatusTimer()");

       // Any running timer is cancelled first so only one polling timer ever exists.
       if(StatusTimer2!=null) StopStatusTimer();
       
       StatusTimer2 = new Timer();
       // The first status poll comes 2000 ms after start, then every 1000 ms at a fixed rate.
       StatusTimer2.scheduleAtFixedRate(new StatusTimerTask(), 2000, 1000);
       
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(ExitFunc+"StartStatusTimer()");
    }
    protected void StopStatusTimer()
    {
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(EnterFunc+"StopStatusTimer()");

        if(StatusTimer2!=null)
        {
          StatusTimer2.cancel();
          // A cancelled Timer cannot be rescheduled, so the field is cleared and StartStatusTimer
          // builds a new one.
          StatusTimer2=null;
        }
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(ExitFunc+"StopStatusTimer()");
    }

    /**
     * Sleep for specified number of milliseconds 
     * 
     * @param Millis - milliseconds to sleep
     */
    protected void Sleep(long Millis) {
        // An interrupt ends the sleep early and is swallowed, so callers cannot tell a full wait
        // from a shortened one.
        try {Thread.sleep(Millis);
        } catch(  InterruptedException e) { }
    }

    protected void CheckDeviceState(RIStatusData Status)
    {
      TargetAttached = Status.IsBitSet(129);
    }

  

   public int SendCustomData(byte[] Buf, boolean  ResumeStatusPolling) throws RIExceptions
    {
     boolean    OperationBegun = false;
     int       RetVal = -1;
     try
     {
      if((OperationBegun=BeginOperation())==false) return RetVal;
      RetVal = Commands.SendCustomData(Buf);
     } 
     finally
     {
      // Only the caller that claimed the tool releases it. Unlike EndOperation, polling restarts
      // only when ResumeStatusPolling is set. Exceptions from the command still propagate after
      // the release.
      if(OperationBegun) 
       {
        ToolBusy.ResetEvent();
        ToolBusy.ReleaseEvent();
        if(ResumeStatusPolling) StartStatusTimer();
       }
     }
     return RetVal;
    }

   public int ReceiveCustomData(byte[] Buf, int Len, boolean  ResumeStatusPolling) throws RIExceptions
    {
     boolean    OperationBegun = false;
     int       RetVal = -1;
     try
     {
      if((OperationBegun=BeginOperation())==false) return RetVal;
      RetVal = Commands.ReceiveCustomData(Buf,Len);
     } 
     finally
     {
      // Same release rule as SendCustomData: release only when claimed, and restart polling only
      // on request.
      if(OperationBegun) 
       {
        ToolBusy.ResetEvent();
        ToolBusy.ReleaseEvent();
        if(ResumeStatusPolling) StartStatusTimer();
       }
     }
     return RetVal;
    }

   /* Clears the PC override, then begins the operation.
    */
   protected boolean   BeginOperationAndClearPCOverride() throws RIExceptions
   {
       // Long.MAX_VALUE marks that no PC override is pending.
       OverridPC = Long.MAX_VALUE;
       return BeginOperation();
   }

    protected boolean   BeginOperation() throws RIExceptions
    {
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(EnterFunc+"BeginOperation()");
      boolean RetVal = false;

      // The abort flag is consumed only while connected: a pending abort fails exactly one
      // operation, then clears. When disconnected the flag is left as it was.
      if(ToolConnected.IsSet()) if(AbortIssued==true)
      {
          BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
          AbortIssued = false;
          return false;
      }
      else AbortIssued = false;
           
      if(IsComToolValid() ==false)
          throw ( new RIExceptions(BaseMessages.GetString("NO_COMMUNICATION_WITH_DEBUGGER"), RIExceptions.Type.MAJOR ));

      // now try to get the tool
      if(ToolBusy.ObtainEvent( 1000L ) && ToolBusy.IsReset())
      {
          StopStatusTimer();
          RetVal = ToolBusy.SetEvent();
      }
      else
      {
          BaseMessages.GetRILogger().fine("A debugger request was made while the tool was busy");
      }
      if(BaseMessages!=null) BaseMessages.GetRILogger().fine(ExitFunc+"BeginOperation()");
      return RetVal;
    
    }

    /**
     * Undoes BeginOperation: frees ToolBusy and always restarts status polling.
     */
    protected void EndOperation()
    {
        if(BaseMessages!=null) BaseMessages.GetRILogger().fine(EnterFunc+"EndOperation()");
      ToolBusy.ResetEvent();
      ToolBusy.ReleaseEvent();
      StartStatusTimer();
    if(BaseMessages!=null) BaseMessages.GetRILogger().fine(ExitFunc+"EndOperation()");
    }

    protected boolean SendBrackets(boolean  Begin) throws RIExceptions
    {
        
        boolean RetVal = false;

        // PIC32MZ always sends the bracket command, and other subfamilies send it only when
        // NeedsBrackets is set. When no bracket is needed, true is returned without talking to the
        // tool.
        if( ((RIDataBase.GetSubFamily() != FamilyDefinitions.SubFamily.PIC32MZ) && !RIDataBase.NeedsBrackets())
            || (Commands.BracketChunkOp(Begin)==1) ) 
            RetVal = true;
     
        return RetVal;
    }

    protected boolean   IsComToolValid()
    {
      return true;
    }

    public boolean IsToolBusy() {
    boolean Busy;

    BaseMessages.GetRILogger().finer(EnterFunc+"IsToolBusy()");
    BaseMessages.GetRILogger().finer(ExitFunc+"IsToolBusy()");

    // while running only the current state is reported; otherwise wait for the tool to become free
    if(ToolRunning) Busy = ToolBusy.IsSet();
    else
    {
    Busy = !ToolBusy.WaitForSingleObject(1000, false);
    if(Busy)
    {
        OutputMessage("TOOL_REQUEST_DELAYED");
        Busy = !ToolBusy.WaitForSingleObject(1000, false);
        if(Busy)
        {
        BaseMessages.OutputErrorMessage(BaseMessages.GetString("TOOL_REQUEST_REJECTED"),false);
        }
    }
    }
    return Busy;
    }

    public boolean  IsToolConnected()
    {
      boolean RetVal = false;
      if(ToolConnected.IsSet()) RetVal = true;
      return RetVal;
    }

    public boolean IsToolConnecting()
    {
      boolean RetVal = false;
      if(Connecting.IsSet()) RetVal = true;
      return RetVal;
    }

    protected void ProcessSpecialINIInfo()
    {
      VerboseFWInfo = false;
      ArrayList<String> Lines = RIDbgToolManager.GetINIInfo();
      // Lines must match exactly. VerboseFWInfo is reset on every call, while DoNotSynchVersions
      // is only ever set here, never cleared.
      if(Lines.contains("OutputAllVersions=true")) VerboseFWInfo = true;
      if(Lines.contains("DoNotSynchFirmware=true")) DoNotSynchVersions = true;
    }

    public Collection<Debugger.ProjectStatusInfo> GetEnvironmentInfo() throws MDBCommonToolException
    {
      ArrayList<Debugger.ProjectStatusInfo> RetList = null;
      BaseMessages.GetRILogger().fine(EnterFunc+"GetEnvironmentDisplayInfo()");
      boolean OperationBegun = false;
      // Returns null, not an empty list, when AbbreviatedConnect fails.
      if(AbbreviatedConnect())
      {
        SysVersion SysVer = RIDataBase.GetCurrentFirmwareVersions();
        SysVersion2 SysVer2 = RIDataBase.GetCurrentFirmwareVersions2();
        RetList = new ArrayList<>();

        // firmware versions
        String Group = BaseMessages.GetString("VERSIONS");
        String Category = BaseMessages.GetString("FIRMWARE_SUITE_VER");
        String Value = SysVer.GetJamVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        Category = BaseMessages.GetString("FPGA_VER");
        Value = SysVer.GetFPGAVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        Category = BaseMessages.GetString("AP_VER");
        Value = SysVer.GetAPVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        Category = BaseMessages.GetString("OS_VER");
        Value = SysVer.GetRSVersion().toString();
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        // The power monitor line appears only when the second version block exists and its major
        // version is nonzero.
        if(SysVer2 != null && SysVer2.GetPowerMonVersion().Major != 0)
        {
          Category = BaseMessages.GetString("POWERMON_VER");
          Value = SysVer2.GetPowerMonVersion().toString();
          RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        }

        // voltages
        SysVoltages Voltages = new SysVoltages();
        // If the voltage read fails or the tool is busy, the error is ignored and the lines are
        // still built from whatever Voltages holds.
        try
        {
          if(OperationBegun = BeginOperation()) Commands.GetVoltages(Voltages);
        }
        catch(RIExceptions RIEx) { }
        finally
        {
          if(OperationBegun) EndOperation();
        }
        Group = BaseMessages.GetString("VOLTAGES");
        // Each raw reading becomes a displayed value by a linear scale. A raw VPP of 1000 gives
        // 4.0316, a raw VDD of 1000 gives 1.9234, and a raw target VDD of 1000 gives (29.2 +
        // 0.005) * 0.125 = 3.650625.
        Float Voltage = (float)(0.004 * Voltages.VPP + 0.0316);
        Value = Voltage.toString();
        Category = BaseMessages.GetString("TOOL_VPP");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        Voltage = (float)(0.0019 * Voltages.VDD + 0.0234);
        Value = Voltage.toString();
        Category = BaseMessages.GetString("TOOL_VDD");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        Voltage = (float)((Voltages.VDDTarget * 0.0292 + 0.005) * 0.125);
        Value = Voltage.toString();
        Category = BaseMessages.GetString("TARGET_VDD");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));

        // device id
        Group = BaseMessages.GetString("ENV_ID_GROUP");
        Value = Long.toHexString(ActualDeviceId);
        Category = BaseMessages.GetString("DEVICE_ID");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
        // Falls back to the raw revision in lowercase hex with no prefix, so 0x1A shows as "1a".
        if((Value = RIDataBase.GetIDRevision(ActualDevIdRevision)) == null)
          Value = Long.toHexString(ActualDevIdRevision);
        Category = BaseMessages.GetString("DEVICE_ID_REVISION");
        RetList.add(new Debugger.ProjectStatusInfo(Group, Category, Value));
      }
      BaseMessages.GetRILogger().fine(ExitFunc+"GetEnvironmentDisplayInfo()");
      return RetList;
    }

    /* Encrypts Terms with AES using Source as the key; returns null on failure.
     */
    private byte[] Analyze(long Addr, byte[] Terms, Collection<Integer> CheckVals, byte[] Source)
    {
      byte[] RetVal = null;
      try
      {
        // Source must be 16, 24 or 32 bytes long, or init throws and null is returned. With a
        // padded default transformation the output grows to the next multiple of 16 bytes, so 20
        // bytes of Terms give 32.
        SecretKeySpec K = new SecretKeySpec(Source, "AES");
        Cipher Ciph = Cipher.getInstance("AES");
        Ciph.init(Cipher.ENCRYPT_MODE, K);
        RetVal = Ciph.doFinal(Terms);
      }
      catch(Exception Ex)
      {
        RetVal = null;
      }
      return RetVal;
    }
    RIEvent                     ToolAttached              = new RIEvent(false);
    RIEvent                     FakingPlugNPlay           = new RIEvent(false);

    int                         ConnectionCount = 0;


    public void SetHeaderUse(boolean IsHdrUsed){
        HdrUsed = IsHdrUsed;
    }

    //=======================================================================================
    //=======================================================================================
    // MPLAB peripheral stuff
    //=======================================================================================
    //=======================================================================================
    protected void HWToolConnected(){
        // Set first, because HWToolRemoved does nothing while Connecting is set. A removal seen
        // during this connect is ignored.
        Connecting.SetEvent();
        BaseMessages.GetRILogger().fine( EnterFunc  + "HWToolConnected()");
        // Faked reconnects from FakePlugNPlay also come through here, so they are counted too.
        ++ConnectionCount;

        if(FirstConnectFlag){
            OutputMessage("DEBUG_TOOL_CONNECTED", true);
            BaseMessages.OutputStandardMessage("*****************************************************", true);
        }//end if

        ToolAttached.SetEvent();
        InvalidateSWBPs();
        BaseMessages.RaiseToolWindow();
        ConnectionFailed.ResetEvent();

        InternalConnect(true);

        BaseMessages.GetRILogger().fine( ExitFunc + "HWToolConnected()");
    }// end HWToolConnected();
    //=======================================================================================
    //=======================================================================================
    protected void HWToolRemoved(){
        // Removal is only processed when no connect is in progress.
        if(Connecting.IsReset()){ //only do this if no connect in progress....
            BaseMessages.GetRILogger().fine( EnterFunc + "HWToolRemoved()");
            ToolBusy.ReleaseEvent();
            ToolConnected.ResetEvent();
            StopStatusTimer();
            PreUnload();
            ResetToolEvents();
            
            
            // No removal message while firmware is downloading.
            if(DownloadingFirmware.IsReset())
                OutputMessage("DEBUG_TOOL_REMOVED", true);
    
            ToolAttached.ResetEvent();
            BaseMessages.GetRILogger().fine( ExitFunc + "HWToolRemoved()");
        }// end if

    }// end HWToolRemoved()
    //=======================================================================================
    //=======================================================================================
    protected void ResetToolEvents(){
        // Sends every end-of-operation event, so observers waiting on a halt, program, upload or
        // kill see it finish after a removal.
        Notify(ToolEvent.EVENTS.HALT);
        Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        Notify(ToolEvent.EVENTS.UPLOAD_DONE);
        Notify(ToolEvent.EVENTS.KILL);
    }

    //=======================================================================================
    //=======================================================================================
    // ------------------------------ execution control ------------------------------
    public void SetProgrammerToGoMode(boolean ProgrammerToGo){
        InProgrammerToGo = ProgrammerToGo;
    }
    //===============================================================================================
    //===============================================================================================
    public void ConnectInProgrammerToGoMode(boolean InPgmToGoMode){
        ConnectingInProgrammerToGo = InPgmToGoMode;
    }
    //===============================================================================================
    //===============================================================================================
    public synchronized void SetDMAReadPollInterval(long Millis){
        // Millis is cast to int. Values above Integer.MAX_VALUE wrap, so 3000000000 becomes a
        // negative interval.
        RunCommands.SetPollInterval((short)101, (int)Millis);
    }//end SetDMAReadPollInterval(long)
    //===============================================================================================
    //===============================================================================================
    //  ControlPointObserver interface
    //
    // public synchronized void update(ControlPoint generatingCP, ControlPointEvent event)
    //
    //===============================================================================================
    //===============================================================================================
    public synchronized void update(ControlPoint generatingCP, ControlPointObserver.ControlPointEvent event){
        // Cleared by any RIExceptions below. The finally block then reports one failure for the
        // whole update.
        boolean Succeeded = true;
        WritableControlPoint wp = null;
        // Scratch buffer for ProgramSingleInstruction.
        byte[] Buf = new byte[4];
        int Address;
        int Instruction;

        try {
            // While running, hardware breakpoints are queued for later programming. Software and
            // combiner points are not queued.
            if(ToolRunning){
                if(!generatingCP.getIsSoftwareBreakpoint() && (generatingCP.getBreakType() != ControlPoint.BreakType.COMBINER)){
                    if(!CPsThatHaveChangedWhileRunning.contains(generatingCP)){
                        CPsThatHaveChangedWhileRunning.add(generatingCP);
                    }
                }

                // A software breakpoint with status 1 still has its opcode replaced in memory.
                // That cannot be undone while running, so it is marked cleared, queued, and the
                // user is warned.
                if( (event.equals(ControlPointEvent.CP_REMOVED) || (event.equals(ControlPointEvent.CP_CHANGED) && !generatingCP.getEnabled())) && 
                    generatingCP.getIsSoftwareBreakpoint()){
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        generatingCP.setSoftwareBreakpointStatus(0);
                        CPsThatCantBRemovedWhenRunning.add(generatingCP);
                        BaseMessages.RaiseDialog(15, "", "", BaseMessages.GetString("BP_CANT_B_DELETED_WHEN_RUNNING"));
                    }//end if
                }//end if
            }else if(IsTargetInDebugMode(false) && !IsToolBusy()){
                if(event.equals(ControlPointEvent.CP_REMOVED) && generatingCP.getIsSoftwareBreakpoint()){
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        Address = (int)generatingCP.getBreakAddress();
                        Instruction = (int)generatingCP.getSoftwareBreakpointOpCode();
                        //Remove the old bp
                        if(BeginOperation()){
                            UpdateOldSoftwareBreakpoints(generatingCP);
                            try{
                                Commands.ProgramSingleInstruction(Instruction, Address, (short)0, Buf);
                                generatingCP.setSoftwareBreakpointStatus(0);
                                //if we have halted on the breakpoint, and the local target needs to be decremented, do the following
                                if(GetPC(false) == Address){
                                    if(ResAssembler.DecrementLocalPCOnSWBPHalt()){
                                        Commands.SetPC(Address);
                                    }
                                }
                            }finally{
                                EndOperation();
                            }
                        }//end if                        
                    }//end if
                }else if(event.equals(ControlPointEvent.CP_CHANGED)){
                    // A planted opcode is restored when a software breakpoint is disabled, or when
                    // the point is no longer a software breakpoint.
                    if(generatingCP.getSoftwareBreakpointStatus() == 1){
                        if( (generatingCP.getIsSoftwareBreakpoint() && !generatingCP.getEnabled())  ||
                            (!generatingCP.getIsSoftwareBreakpoint())){
                            Address = (int)generatingCP.getBreakAddress();
                            Instruction = (int)generatingCP.getSoftwareBreakpointOpCode();
                            //then, update the old bp
                            if(BeginOperation()){
                                UpdateOldSoftwareBreakpoints(generatingCP);
                                try{
                                    Commands.ProgramSingleInstruction(Instruction, Address, (short)0, Buf);
                                    generatingCP.setSoftwareBreakpointStatus(0);
                                }finally{
                                    EndOperation();
                                }
                            }//end if
                        }//end if
                    }//end if
                }//end if
            }//end if
        }//end try
        catch(RIExceptions ToolEx){
            Succeeded = false;
        }//end catch
        finally{
            if(!Succeeded){
                BaseMessages.OutputErrorMessage("FAILED_SETTING_SWBP", false);
            }//end if
        }//end finally
    }//end update(ControlPoint, ControlPointEvent)
    //===============================================================================================
    //===============================================================================================
    //  ControlPointStoreObserver interface
    //
    // public synchronized void update(ControlPointStore eventGenerator,
    //                                 ControlPointStoreObserver.ControlPointStoreEvent event)
    //
    //===============================================================================================
    //===============================================================================================
    public synchronized void update(ControlPointStore eventGenerator,
                                    ControlPointStoreObserver.ControlPointStoreEvent event){
        // While running, dynamic breakpoints need both support in the database and firmware at
        // least as new as the dynamic breakpoint version.
        if(ToolRunning){
            if(RIDataBase.GetAreDynBPsSupported()){
                RIVer DynBPVer = RIDataBase.GetDynamicBPVersion();
                String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_DYNBP");
                // Each field is masked to its low byte so it prints unsigned; a byte of -1 shows
                // as 255.
                NotSupported = String.format(NotSupported, 
                                             DynBPVer.Major & 0xff, 
                                             DynBPVer.Minor & 0xff,
                                             DynBPVer.Rev & 0xff);
                // True when the required version is newer than the running firmware.
                if(DynBPVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)){
                    BaseMessages.OutputErrorMessage(NotSupported, false);
                }else{
                    // New points are added without duplicates before the thread starts, so
                    // ProgramDynamicBPInfo sees them.
                    for(ControlPoint CP : eventGenerator.GetNewControlPoints()){
                        if(!CPsThatHaveChangedWhileRunning.contains(CP))
                            CPsThatHaveChangedWhileRunning.add(CP);
                    }//end for

                    // Programmed on its own thread, so this synchronized observer returns without
                    // waiting for the tool.
                    DynamicBPThread BPThread = new DynamicBPThread();
                    Thread T = new Thread(BPThread);
                    T.start();
                }//end if
            }else{
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("NO_DYNAMIC_BP_SUPPORT_AT_ALL"), false);
            }//end if
        }else if(event.equals(ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED)){
            if(eventGenerator.getSoftwareBreakpointsEnabled()) 
                RIDataBase.SetSoftwareBPsSelected(true);
            else{
                RIDataBase.SetSoftwareBPsSelected(false);
                // Disabling software breakpoints also removes the planted ones, on a separate
                // thread.
                SWBPRemoveThread SWThread = new SWBPRemoveThread();
                Thread S = new Thread(SWThread);
                S.start();
            }//end if
        }//end if
    }// end update(ControlPointStore, ControlPointStoreEvent)
    //===============================================================================================
    //===============================================================================================
    public void updateTriggers(){
        try{
            if(ToolRunning){
                // Unlike the store observer, unsupported or old firmware is skipped here without a
                // message.
                if(RIDataBase.GetAreDynBPsSupported()){
                    RIVer DynBPVer = RIDataBase.GetDynamicBPVersion();
                    if(!DynBPVer.IsNewer(RIDataBase.GetCurrentFirmwareVersions().JamVer)){
                        DynamicBPThread BPThread = new DynamicBPThread();
                        Thread T = new Thread(BPThread);
                        T.start();
                    }//end if
                }//end if
            }else{
                // Halted: the trigger force-writes are written straight to emulator memory.
                if(IsTargetInDebugMode(true)){
                    MemoryWriteInfo[] MWs = ResAssembler.GetTriggerForceWrites();
                    // Null means there is nothing to write.
                    if(MWs != null){
                        for(MemoryWriteInfo MW : MWs){
                            WriteEmulMem(MW.StartAddress , MW.DataBuf.length, MW.DataBuf);
                        }//end for
                    }//end if
                }//end if
            }//end if
        }//end try
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }//end catch
    }// end updateTriggers()
    //===============================================================================================
    //===============================================================================================
    //===============================================================================================
    //===============================================================================================
    // ------------------------- emulation/debug --------------------------------
    protected void RunME2TraceTestPattern()throws RIExceptions{
        Notify(ToolEvent.EVENTS.RUN);

        try{
            // A failure to start streaming is reported, but the test pattern still runs.
            Commands.StartStreamingDataReception(false);
        }//end try
        catch(RIExceptions RIEx){
            OutputMessage(RIEx);
        }//end catch

        //The handler takes this object as its provider of test pattern data.
        ME2TraceTestPatternHandler MTPH = new ME2TraceTestPatternHandler(this);
        MTPH.Run(1000);

    }// end RunME2TraceTestPattern()
    //=======================================================================================
    //=======================================================================================
    public byte[] GetTestPatterData(){
        // Single-element array used as an out parameter for GetStreamingData.
        byte[][] StreamingBuf = new byte[1][];
        try{
            int Count;
            Count = Commands.GetStreamingData(StreamingBuf);
            // Reception is restarted only after data was actually received.
            if(Count > 0)
                Commands.StartStreamingDataReception(true);
        }//end try
        catch(Exception Ex){
            // Any failure returns null; null is also returned when nothing was stored.
            StreamingBuf[0] = null;
        }//end catch

        return StreamingBuf[0];
    }
    //=======================================================================================
    //=======================================================================================
    private byte[] Disperse(byte[] ID, int Val, boolean IsUsed, byte[] Sums){
        // Decrypts ID with AES, using Sums as the key and the provider's default mode and padding.
        // Any failure, such as a key that is not 16, 24 or 32 bytes or bad padding, returns null.
        byte[] RetVal = null;
        try{
            SecretKeySpec L = new SecretKeySpec(Sums, "AES");
            Cipher Ciph = Cipher.getInstance("AES");
            Ciph.init(Cipher.DECRYPT_MODE, L);
            RetVal = Ciph.doFinal(ID);
        }//end try
        catch(Exception Ex){
            RetVal = null;
        }//end catch

        return RetVal;
    }//end Disperse(
    //=======================================================================================
    //=======================================================================================
    class RunInterruptThread implements Runnable{
        /**
         * Volatile because these are set from other threads while run loops.
         */
        volatile long sleepTime = 0;
        volatile boolean keepRunning = true;
        //===================================================================================
        //===================================================================================
        public void SetSleepTime(long SleepTimeMillis){
            sleepTime = SleepTimeMillis;
        }//end SetSleepTime(long)
        //===================================================================================
        //===================================================================================
        public void StoppRunning(){
            keepRunning = false;
        }//end StoppRunning()
        //===================================================================================
        //===================================================================================
        @Override
        public void run() {
            // Reset at start, so a StoppRunning call made before run begins has no effect.
            keepRunning = true;
            while(keepRunning){
                try{
                    // A one-day timeout makes tryLock block until the lock is free, while still
                    // letting an interrupt end the wait.
                    if(RunInterruptLock.tryLock(1, TimeUnit.DAYS)){
                        RunInterruptEvent.SetEvent();
                        // Thread.interrupted clears the interrupt flag. A pending interrupt
                        // therefore skips only this sleep and does not stop the loop.
                        if (!Thread.interrupted()) {
                            Thread.sleep(sleepTime);
                        }//end if
                        RunInterruptLock.unlock();
                        // The wait happens after unlocking, so other threads can take
                        // RunInterruptLock before the next cycle.
                        RunInterruptEvent.WaitForSingleObject(100000, false);
                    }//end if
                }//end try
                catch (InterruptedException ex) {
                    // An interrupt during the sleep lands here with the lock still held. The lock
                    // is released the same way as on the normal path so no waiter is stranded.
                    if(RunInterruptLock.isHeldByCurrentThread()){
                        RunInterruptEvent.SetEvent();
                        RunInterruptLock.unlock();
                        RunInterruptEvent.WaitForSingleObject(100000, false);
                    }//end if
                }//end catch
            }/// end while

            // On exit the event is set and the lock is dropped if still held, so nothing stays
            // blocked on a stopped thread.
            RunInterruptEvent.SetEvent();
            if(RunInterruptLock.isHeldByCurrentThread())
                RunInterruptLock.unlock();

        }//end run()
        //===================================================================================
        //===================================================================================
    }//end class RunInterruptThread
    //=======================================================================================
    //=======================================================================================
    class DynamicBPThread implements Runnable{
        public void run() {
            ProgramDynamicBPInfo();
        }//end run()
    }//end class DynamicBPThread
    //=======================================================================================
    //=======================================================================================
    class SWBPRemoveThread implements Runnable{
        public void run() {
            RemoveOldSoftwareBreakpoints();
        }//end run()
    }//end class SWBPRemoveThread
    //===============================================================================================
    //===============================================================================================
    //mPM Observers
    //=======================================================================================
    //=======================================================================================
    class RIMemoryObserver implements Observer{
        PhysicalMemory Mem;
        MemoryEvent Event;
        Class MemType;

        /**
         * Only MEMORY_CHANGED is acted on. The base MemoryChanged does nothing, so only the file
         * register and peripheral observers write to the target.
         */
        public synchronized void Update(Object what)
        {
            // Kept so Write can read the affected ranges later.
            Event = (MemoryEvent)what;
            MemoryEvent.EVENTS Type = Event.EventType();

            if(Type == MemoryEvent.EVENTS.MEMORY_CHANGED)
            {
                MemoryChanged();
            }
        }

        public void Write(){

            Collection<MemoryRange> Ranges = Event.AffectedAddresses();
            Iterator itr = Ranges.iterator();

            while (itr.hasNext())
            {
                MemoryRange MR = (MemoryRange)itr.next();
                // Each range size is cast to int for the buffer.
                byte[] Buf = new byte[(int)MR.Size()];
                // The current host copy is read and then written to the target, range by range.
                Mem.Read(MR.Address(), MR.Size(), Buf);
                try{
                    DebugWriteToTarget(MemType, MR.Address(), MR.Size(), Buf);
                }//end try
                catch(MDBCommonToolException e){

                }//end catch
            }
        }

        public void MemoryChanged()
        {
        }
    }

    //=======================================================================================
    //=======================================================================================
    class PgmMemObserver extends RIMemoryObserver{
        /**
         * The memory field is captured at construction. Assigning PgmMemory later does not change
         * this observer; the same holds for the observers below.
         */
        public PgmMemObserver(){
            Mem = PgmMemory;
            MemType = ProgramMemory.class;
        }
    }

    //=======================================================================================
    //=======================================================================================
    class CfgMemObserver extends RIMemoryObserver{
        public CfgMemObserver(){
            Mem = CfgMemory;
            MemType = ConfigurationBits.class;
        }
    }
    
        //=======================================================================================
    //=======================================================================================
    class BtCfgObserver extends RIMemoryObserver{
        public BtCfgObserver(){
            Mem = BtCfgMemory;
            MemType = BootMemory.class;
        }
    }
    //=======================================================================================
    //=======================================================================================
    class FileRegisterObserver extends RIMemoryObserver{
        public FileRegisterObserver(){
            Mem = FileRegMemory;
            MemType = FileRegisters.class;
        }

        public void MemoryChanged(){
            Write();
        }
    }
    //=======================================================================================
    //=======================================================================================
    class PeripheralMemObserver extends RIMemoryObserver{
        public PeripheralMemObserver(){
            Mem = PeriphMemory;
            MemType = PeripheralMemory.class;
        }

        public void MemoryChanged(){
            Write();
        }

    }//end class ConnectFailedTimerTask
    //===============================================================================================
    //===============================================================================================
    class FakePlugNPlay implements Runnable{
        public void run(){
            // Simulates unplugging and replugging until the firmware upgrade completes. After that
            // the retry timer is cancelled.
            if(FirmwareUpgradeComplete.IsReset()){
                if(FakingPlugNPlay.ObtainEvent(0)){
                    try{
                        FakingPlugNPlay.SetEvent();
                        HWToolRemoved();
                        HWToolConnected();
                    }//end try
                    finally{
                        FakingPlugNPlay.ReleaseEvent();
                    }//end finally
                }//end if
            }else{
                ConnectFailedTimer.cancel();
            }// end if
        }// end run(Runnable)
    }

	private boolean TestFlag  = false; 

	private int LastByteWritten; 
	
	class StatusTimerTask extends TimerTask
	{
		/**
		 * Polls the tool once per timer tick; a tick does nothing when polling is disabled, no
		 * tool is connected, ToolBusy cannot be obtained at once, or the tool is already busy.
		 */
		public void run() 
		{
			if (BaseMessages != null)
			{
				BaseMessages.GetRILogger().fine(EnterFunc + "StatusTimerTask");   
			}
			RIStatusData Status = null;
			// Tells the finally block whether this tick marked ToolBusy and must undo it.
			boolean Obtained = false;
			try
			{
				// If [Disable True] then skip this
				if((RIDataBase.GetDisableStatusPolling() == false) && (true == ToolConnected.IsSet())) 
				{
					if(ToolBusy.ObtainEvent(0))
					{
						if(true == ToolBusy.IsReset())
						{
							// Set before SetEvent so that, if anything below throws, the finally
							// block still resets and releases ToolBusy.
							Obtained = true;
							ToolBusy.SetEvent();
							Status = Commands.GetStatus();
							if (Status != null)
							{
								// Determine if the Programmer is attached to the target (status bit 129)
								boolean Attached = Status.IsBitSet(129);
								// Messages, stopwatch clearing and SWBP invalidation happen only
								// when the attached state changes, not on every poll.
								if (Attached != TargetAttached)
								{
									TargetAttached = Attached;
									if (Attached )
									{
										if (RIDataBase.GetIsToolPower() == false)
										{
											OutputMessage("TARGET_DETECTED");
										}
										else
										{
											String Temp= "";
											Temp = String.format(BaseMessages.GetString("PROGRAMMER_POWER_ENABLED"), RIDataBase.GetToolPowerLevel());
											BaseMessages.OutputMessage(Temp, false);
										}

										// Clear out the stopwatch
										Arrays.fill(StopwatchValueBuf, (byte)0);
										
										// A device ID address of 0 skips the device match check.
										if (RIDataBase.GetDDS().GetDevIdAddress() != 0)
										{
											// Disconnect if the attached device does not match
											if (!CheckForTargetMatch())
											{
												NoTarget = true;
												ToolBusy.ReleaseEvent();
												Notify(ToolEvent.EVENTS.KILL);
												Notify(ToolEvent.EVENTS.DISCONNECT);

											}
										}
									}
									else
									{
										OutputMessage("TARGET_REMOVED");

										DecipherStatus(Status,RIStatusInfoInterface.Type.Idle);
										Notify(ToolEvent.EVENTS.KILL);
									}
									// Invalidate the software breakpoints
									InvalidateSWBPs ();
								}

							}
							else
							{
								// A null status stops polling for good; the finally block still
								// releases ToolBusy.
								StopStatusTimer ();
								return;
							}

						}
					}
				}
			}
			catch (RIExceptions RIEx)
			{
				// Only RIExceptions are caught here; any other exception leaves run(), and
				// java.util.Timer then cancels the timer and stops its thread.
				OutputMessage(RIEx);
				StopStatusTimer ();
			}
			finally
			{
				if (Obtained)
				{
					ToolBusy.ResetEvent();
					ToolBusy.ReleaseEvent();
				}
				if (BaseMessages != null)
				{
					BaseMessages.GetRILogger().fine(ExitFunc  + "StatusTimerTask");
				}
			}

		}

	}
	PhysicalMemory EEDataMemory = null;
	RIEvent UpgradeFWTimeExpired = new RIEvent(false);
	RIEvent StatusBusy = new RIEvent(false);
	private CircularBinaryFileBuf OutBufTest;

	/**
	 * 32 bytes, each of value 7.
	 */
	byte [] DelimeterBuf = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};

	protected static final int RI_STATUS_POLL_INTERVAL = 1000;

	static String APP_PREFIX = "RIAP_ ";
	static String RS_PREFIX = "RIRS_";
	static String FPGA_PREFIX = "RI_FPGA_";
	static String FW_PREFIX = "RIFW_";
	boolean SupportsDMAReadIntervals = false;
	protected final int MinumumDMAPollInterval = 1;
	MemoryTransfer[] TestEquals = null;

	static public final long DEPC_ADDR = 0xE0L;

	protected int g_TestInt = 0;

	public static final int RI_MIN_24FUSE_HIGH_VOLTAGE_VERSION = 74514;

	protected CircularBinaryFileBuf TestFile = null;

	static public final String g4Connect = "GEN4_CONNECT_DIAGNOSTICS:";

	protected static final int NOOP = 0;

	protected boolean OneTimeFlag = true;
	
	private byte [] Key = 
	{
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
	};
}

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
    
}

package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RIDbgToolBase extends Observable implements 
    ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface
{
    protected RIDbgToolCommandInterface Commands;

    protected RIDataInterface   RIDataBase = null;
    private boolean   SimulateHardware = false;
    protected String  EnterFunc =        "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String  ExitFunc =         "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters        Con;
    protected RIRunLoopCommands RunCommands = new RIRunLoopCommands();
    protected Timer         StatusTimer2;

    // Physical memory descriptors
    PhysicalMemory PgmMemory = null;
    PhysicalMemory CfgMemory = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory NMMRMemory = null;
    PhysicalMemory FileRegMemory = null;
    PhysicalMemory PeriphMemory = null;
    PhysicalMemory EEPROMMemory = null;
    PhysicalMemory EmulMemory = null;
    PhysicalMemory TestMemory = null;
    PhysicalMemory StackMemory = null;

    // States
    RIEvent ToolConnected = new RIEvent(false);
    /**
     * ToolBusy serves as the ownership flag for the tool: it is set for the length of one
     * operation and gates every command sequence.
     */
    RIEvent ToolBusy = new RIEvent(false);
    RIEvent Connecting = new RIEvent(false);

    // Streaming: for test purposes only.
    private CircularBinaryFileBuf StreamingTestFile;

    boolean TargetAttached = false;
    protected boolean AbortIssued = false;
    protected long ActualDeviceId = 0L;
    protected long ActualDevIdRevision = 0L;
    /**
     * Volatile because IsToolBusy reads it from threads other than the one running the target.
     */
    protected volatile boolean ToolRunning = false;
    protected long OverridPC = Long.MAX_VALUE;
    protected boolean VerboseFWInfo = false;
    protected boolean DoNotSynchVersions = false;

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
      boolean RetVal = true;
      return RetVal;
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
}

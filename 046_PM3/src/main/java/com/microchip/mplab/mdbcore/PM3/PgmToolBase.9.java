package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.PM3.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Event;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class PgmToolBase 
extends Observable 
{

  
/**
 * This function allows the tool to save a pointer to the physical memory
 */ 
   public void SetMemory(PhysicalMemory Mem) { 
    // Each matching memory type stores the memory and attaches its own observer; types not listed
    // are ignored. The field must be assigned before the observer is built, because the observer's
    // constructor copies that field into its Mem.
    if (Mem.GetMemoryModel().Type() == ProgramMemory.class) {
      PgmMemory = Mem;
      ((Subject)PgmMemory).Attach(new PgmMemObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == ConfigurationBits.class) {
      CfgMemory = Mem;
      ((Subject)CfgMemory).Attach(new CfgMemObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == BootMemory.class) {
      BtCfgMemory = Mem;
      ((Subject)BtCfgMemory).Attach(new BtCfgObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == FileRegisters.class) {
      FileRegMemory = Mem;
      ((Subject)FileRegMemory).Attach(new FileRegisterObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == PeripheralMemory.class) {
      PeriphMemory = Mem;
      ((Subject)PeriphMemory).Attach(new PeripheralMemObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == UserID.class) {
      UserIdMemory = Mem;
      ((Subject)UserIdMemory).Attach(new UserIdMemObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == EEData.class) {
      EEPROMMemory = Mem;
      ((Subject)EEPROMMemory).Attach(new EEPROMMemObserver(), null);
    }
    // FlashData is held in the same EEPROMMemory field as EEData, so whichever is set last is the
    // one kept.
    if (Mem.GetMemoryModel().Type() == FlashData.class) {
      EEPROMMemory = Mem;
      ((Subject)EEPROMMemory).Attach(new FlashDataMemObserver(), null);
    }
    if (Mem.GetMemoryModel().Type() == TestMemory.class) {
      TestMemory = Mem;
      ((Subject)TestMemory).Attach(new TestMemObserver(), null);
    }
  }
  
  protected void StartStatusTimer() {
    // Status polling is not started; only a running timer is stopped.
    if (StatusTimer2 != null) StopStatusTimer();
  }
  
  protected void StopStatusTimer() {
    if (StatusTimer2 != null) {
      StatusTimer2.cancel();
      StatusTimer2 = null;
    }
  }

  /**
   * An interrupt ends the sleep early. The exception is swallowed, and Thread.sleep leaves the
   * interrupt status cleared.
   */
  protected void Sleep(long Millis) {

    try {
      Thread.sleep(Millis);
    } catch (InterruptedException Ex) { }

  }

  /**
   * Returns true only when this call set the busy event. Each call, including one that throws,
   * must be followed by EndOperation.
   */
  protected boolean BeginOperation() throws PM3Exceptions {
    boolean RetVal = false;

    if (ToolConnected.IsSet()) {
      // A pending abort cancels this operation before the busy event is taken, and it returns
      // false. The flag is cleared on both paths, so one abort affects only one operation.
      if (AbortIssued) {
        BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
        AbortIssued = false;
        return RetVal;
      }
      AbortIssued = false;
    } 
    
    if (IsComToolValid()) {
      // The busy event must be obtained and found reset before it is set. Otherwise another holder
      // owns the tool and a MINOR busy exception is thrown.
      if (ToolBusy.ObtainEvent(1000L)) {
        if (ToolBusy.IsReset()) {
          // Status polling is stopped while an operation holds the tool.
          StopStatusTimer();
          RetVal = ToolBusy.SetEvent();
        } else 
        throw new PM3Exceptions(BaseMessages.GetString("PM3_BUSY"), PM3Exceptions.Type.MINOR);
      } else throw new PM3Exceptions(BaseMessages.GetString("PM3_BUSY"), PM3Exceptions.Type.MINOR);
    } else throw new PM3Exceptions(BaseMessages.GetString("NO_COMMUNICATION_WITH_PROGRAMMER"), PM3Exceptions.Type.MINOR);
    return RetVal;
  }
  
  /**
   * Mirrors BeginOperation: reset, then release the busy event, then restart status handling. It
   * runs even when BeginOperation threw or returned false.
   */
  protected void EndOperation() {
   //Release busy event
   ToolBusy.ResetEvent();
   ToolBusy.ReleaseEvent();
   StartStatusTimer();
  }

  /**
   * Always true in this class, so BeginOperation never raises the no-communication exception from
   * here.
   */
  protected boolean IsComToolValid() {
   boolean RetVal = true;
   return RetVal;
  }
  
  public boolean IsToolBusy() {
   BaseMessages.GetPM3Logger().finer(EnterFunc + "IsToolBusy()" );
   BaseMessages.GetPM3Logger().finer(ExitFunc + "IsToolBusy()" );
   return ToolBusy.IsSet();
  }

  public boolean IsToolConnected() {
   boolean RetVal = false;
   if (ToolConnected.IsSet()) RetVal = true;
   return RetVal;
  }
  
  public boolean IsToolConnecting() {
   boolean RetVal = false;
   if (Connecting.IsSet()) RetVal = true;
   return RetVal;
  }
  
  /**
   * Version rows carry the text "nothing", and each voltage row shows Float 0 as "0.0". The order
   * is four version rows, then tool VPP, tool VDD and target VDD.
   */
  public Collection<Debugger.ProjectStatusInfo> GetEnvironmentInfo() {
    BaseMessages.GetPM3Logger().fine(EnterFunc + "GetEnvironmentDisplayInfo()");

    PM3DataBase.GetCurrentFirmwareVersions();
    String StrRetValue = "nothing";
    String Category = "";
    String Group = "";
    Float Voltage = 0f;
    ArrayList<Debugger.ProjectStatusInfo> RetList = new ArrayList<Debugger.ProjectStatusInfo>();
    
    
    Group = BaseMessages.GetString("VERSIONS");
    Category = BaseMessages.GetString("FIRMWARE_SUITE_VER");
    Debugger.ProjectStatusInfo psInfo = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo);
    Category = BaseMessages.GetString("FPGA_VER");
    Debugger.ProjectStatusInfo psInfo2 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo2);
    Category = BaseMessages.GetString("AP_VER");
    Debugger.ProjectStatusInfo psInfo3 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo3);
    Category = BaseMessages.GetString("OS_VER");
    Debugger.ProjectStatusInfo psInfo4 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo4);
    
    // EndOperation sits in finally, so the busy event is reset and released even when
    // BeginOperation throws.
    try {
    if (BeginOperation()) {
      //Do nothing for now
    }
    } catch (PM3Exceptions ex) { //Do nothing
    } finally {
      EndOperation();
    }

    Group = BaseMessages.GetString("VOLTAGES");

    StrRetValue = Voltage.toString();
    Category = BaseMessages.GetString("TOOL_VPP");
    Debugger.ProjectStatusInfo psInfo7 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo7);

    StrRetValue = Voltage.toString();
    Category = BaseMessages.GetString("TOOL_VDD");
    Debugger.ProjectStatusInfo psInfo8 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo8);

    StrRetValue = Voltage.toString();
    Category = BaseMessages.GetString("TARGET_VDD");
    Debugger.ProjectStatusInfo psInfo9 = new Debugger.ProjectStatusInfo(Group, Category, StrRetValue);
    RetList.add(psInfo9);
      
    BaseMessages.GetPM3Logger().fine(ExitFunc + "GetEnvironmentDisplayInfo()");
    return RetList;

  }

  /**
   * The count grows on every attach. The connected message is shown only when FirstConnectFlag is
   * set. ToolAttached is set before InternalConnect runs.
   */
  protected void HWToolConnected() {

      ConnectionCount++;
      System.out.println("Base Connection count = "+ConnectionCount);
      if (FirstConnectFlag) OutputMessage("PROGRAMMER_CONNECTED", true);
      ToolAttached.SetEvent();
      InternalConnect();
  }

  protected void HWToolRemoved() {

      // A removal is ignored while a connection is in progress.
      if ( Connecting.IsReset() ) {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "HWToolRemoved()");
       ToolConnected.ResetEvent();
       StopStatusTimer();
       Notify(ToolEvent.EVENTS.HALT);
       // No removal message while firmware is being downloaded.
       if (DownloadingFirmware.IsReset()) OutputMessage("PROGRAMMER_REMOVED", true);
       ToolAttached.ResetEvent();
       BaseMessages.GetPM3Logger().fine(ExitFunc + "HWToolRemoved()");
      }
    }
  
//********************* Observer Stuff ********************

    class PM3MemoryObserver implements Observer {
      PhysicalMemory Mem;
      MemoryEvent Event;
      Class MemType;

      /**
       * The event is kept in a field so that Write can read its affected ranges. Any argument that
       * is not a MemoryEvent fails the cast.
       */
      public synchronized void Update(Object what) {
          Event = (MemoryEvent)what;
          MemoryEvent.EVENTS Type = Event.EventType();

          if (Type == MemoryEvent.EVENTS.MEMORY_CHANGED ||
             Type == MemoryEvent.EVENTS.REFRESH_REQUESTED) {
            MemoryChanged();
          }
      }

      /**
       * Reads each affected range into a fresh buffer of that range's size; a 16-byte range gets a
       * 16-byte buffer. Size is cast to int, and Event must already be set by Update.
       */
      public void Write() {
        Collection <MemoryRange> Ranges = Event.AffectedAddresses();
        for (MemoryRange MR : Ranges) {
          byte[] Buf = new byte[(int)MR.Size()];
          Mem.Read(MR.Address(), MR.Size(), Buf);
        }
      }

      /**
       * The default reaction only marks the data base's memory as changed.
       */
      public void MemoryChanged() {
        SetMemoryChangedFlag();
      }
  }
    public void SetMemoryChangedFlag() {
      PM3DataBase.MemoryChanged(true);
    }

  class PgmMemObserver extends PM3MemoryObserver {
      public PgmMemObserver() { Mem = PgmMemory; MemType = ProgramMemory.class; }
  }

  class CfgMemObserver extends PM3MemoryObserver {
      public CfgMemObserver() { Mem = CfgMemory; MemType = ConfigurationBits.class; }
  }

  class BtCfgObserver extends PM3MemoryObserver {
      public BtCfgObserver() { Mem = BtCfgMemory; MemType = BootMemory.class; }
  }


  /**
   * Here a change triggers Write instead of setting the memory-changed flag.
   */
  class FileRegisterObserver extends PM3MemoryObserver {
      public FileRegisterObserver() { Mem = FileRegMemory; MemType = FileRegisters.class; }
      @Override
      public void MemoryChanged() { Write();  }
  }
  
  /**
   * As with file registers, a change triggers Write and leaves the changed flag untouched.
   */
  class PeripheralMemObserver extends PM3MemoryObserver {
      public PeripheralMemObserver() { Mem = PeriphMemory; MemType = PeripheralMemory.class; }
      @Override
      public void MemoryChanged() { Write(); }
  }

  class UserIdMemObserver extends PM3MemoryObserver {
      public UserIdMemObserver() { Mem = UserIdMemory; MemType = UserID.class; }
  }

  class FlashDataMemObserver extends PM3MemoryObserver {
      public FlashDataMemObserver() { Mem = EEPROMMemory; MemType = EEData.class; }
  }
  
  
  class EEPROMMemObserver extends PM3MemoryObserver {
      public EEPROMMemObserver() { Mem = EEPROMMemory; MemType = EEData.class; }
  }
  
  class TestMemObserver extends PM3MemoryObserver {
      public TestMemObserver() { Mem = TestMemory; MemType = TestMemory.class; }
  }
  
  class PlugNPlayObserver implements Observer {
      public void Update(Object what) {
        MPLABCommEvent Event = (MPLABCommEvent)what;
        // Event type 0 is a removal and 1 is an attach; any other type is ignored.
        switch (Event.EventType) {
          case 0:
            HWToolRemoved();
            break;
          case 1:
            HWToolConnected();
            break;
          default: break;
        }

      }
  }

  class ConnectThread implements Runnable {

    public void run() {
      InternalConnect();
    }
  }

  class ConnectFailedTimerTask extends TimerTask {
    @Override
    public void run() {
      // Fires only if the timer expires; it flags the failure for whoever waits on
      // ConnectionFailed.
      ConnectionFailed.SetEvent();
    }
  }
  
  /**
   * The flag is consumed by the next BeginOperation. The message is shown only while connected.
   */
  public void AbortOperation() {
    AbortIssued = true;
    if (ToolConnected.IsSet()) {
      BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
    }
  }

  class StatusTimerTask extends TimerTask {

    @Override
    public  void run() {
      // Passes 0 to ObtainEvent and takes the busy event only when it is reset. It resets and
      // releases only what it set itself, so an operation holding the event is never cleared.
      boolean Obtained = false;
      try {
      if (ToolBusy.ObtainEvent(0L)) {
          if (ToolBusy.IsReset()) {
            Obtained = true;
            ToolBusy.SetEvent();
          }
      }
      } finally {
        if (Obtained) {
          ToolBusy.ResetEvent();
          ToolBusy.ReleaseEvent();
        }
      }
    }
  }
  
  private PM3DataInterface PM3DataBase = null;
  private PM3FamilyBaseInterface DeviceFamily = null;
  
  private boolean VerboseOutputMessages;
  private boolean SimulateHardware = false;
  private boolean TestFlag = false;
  private int TestCount = 0;
  private int LastByteWritten;
  protected boolean FirstConnectFlag = false;
  
  private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  protected PM3MessagesInterface BaseMessages;

  protected Converters Con;
  protected Timer ConnectFailedTimer;
  protected Timer StatusTimer2;
  
  long LastPC;

  PhysicalMemory PgmMemory = null;
  PhysicalMemory CfgMemory = null;
  PhysicalMemory EEDataMemory = null;
  PhysicalMemory BtCfgMemory = null;
  PhysicalMemory UserIdMemory = null;
  PhysicalMemory NMMRMemory = null;
  PhysicalMemory EEPROMMemory = null;
  PhysicalMemory FileRegMemory = null;
  PhysicalMemory PeriphMemory = null;
  PhysicalMemory TestMemory = null;
  UsedMemoryUtil UsedMem = null;
  
  //Events
  PM3Event ToolConnected = new PM3Event(false);
  PM3Event ToolAttached = new PM3Event(false);
  PM3Event ToolBusy = new PM3Event(false);
  PM3Event ConnectionFailed = new PM3Event(false);
  PM3Event Connecting = new PM3Event(false);
  PM3Event DownloadingFirmware = new PM3Event(false);
  PM3Event UpgradeFWTimeExpired = new PM3Event(false);
  PM3Event StatusBusy = new PM3Event(false);
  PM3Event StatusError = new PM3Event(false);
  PM3FirmwareDownloader FWDownloader;
  boolean HasFPGA = true;
  boolean FPGAIsBinary = true;
  boolean SetFWSuite = false;
  private CircularBinaryFileBuf OutBufTest;
  /**
   * 32 bytes, all 0x7.
   */
  byte[] DelimeterBuf = { 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7,
                          0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7 };
  
  /**
   * Polling period, in milliseconds.
   */
  protected static final int PM3_STATUS_POLL_INTERVAL = 1000; // Milliseconds
  
  //Files for firmware
  static String APP_PREFIX = "RIAP_ ";
  static String RS_PREFIX = "RIRS_";
  static String FPGA_PREFIX = "PM3_FPGA_";
  static String FW_PREFIX = "RIFW_";
  public String ToolJarFile = "PM3.jar";
  
  static int OSVerPos = 5;
  static int BIOSVerPos = 5;
  static int FPGAVerPos = 7;
  static int CPLDVerPos = 7;
  static int USBVerPos = 5;
  static int DUGVerPos = 8;
  static int PWMVerPos = 5;
  static int DBVerPos = 5;

  TargetMemoryTransferMgr Remapper = null;
  ToolExecMediator ExecMediator = null;

  protected boolean ProductionProgrammer = false;
  boolean DoingDMAReads = false;
  boolean SupportsDMAReadIntervals = false;
  int ConnectionCount = 0;
  private PlugNPlayObserver PnPObsever = null;
  protected boolean AbortIssued = false;
  private PM3MemoryObserver PM3MObsever = null;
   protected MemoryRangeTable m_MRT; 
    protected MemoryRangeTable m_AttachMRT;
    public long m_ulMemoryBaseAddr;
    public long m_ulMemorySize;
    public long m_ulMemoryEndAddr;
    public int m_ulWordSize;
    public int m_ulWordIncrement;
  private boolean updateToNew = false;
  ConfigBitsCheckerInterface CfgChecker = null;
  
}

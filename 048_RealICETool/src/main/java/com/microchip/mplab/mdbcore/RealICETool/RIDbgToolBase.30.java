package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.FreezeMediator.FreezeMediatorInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base debug-tool class: an Observable that also watches control points, the control point store
 * and device triggers; tool state is shared between the status timer, the plug-and-play observer
 * and the run threads, mostly through RIEvent flags.
 */
public class RIDbgToolBase
    extends Observable 
    implements ControlPointObserver,ControlPointStoreObserver,DeviceTriggerObserver,ME2TraceTestPatternProviderInterface
{

	protected RIDbgToolCommandInterface Commands;

	protected RIDataInterface RIDataBase = null;

	

	protected RIFamilyBaseInterface DeviceFamily = null;

	private boolean VerboseOutputMessages;
	
	private boolean SimulateHardware = false;

	private boolean TestFlag  = false;
	private int TestCount = 0; 

	private int LastByteWritten;

	protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
	protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";

	protected RIMessagesInterface BaseMessages;
	
	protected Converters Con;

	protected RIRunLoopCommands RunCommands = new RIRunLoopCommands ();

	class  PlugNPlayObserver implements Observer
	{
		/**
		 * Synchronized, so two plug-and-play notifications on this observer never run their
		 * handlers at the same time.
		 */
		public synchronized void Update(Object what)
		{
			// The event is handled only when ObtainEvent(0) returns true; otherwise it is dropped
			// without waiting.
			if (FakingPlugNPlay.ObtainEvent(0l))
			{
				try
				{
					MPLABCommEvent Event = (MPLABCommEvent) what;
					
					// 0: tool removed, 1: tool attached
					switch (Event.EventType)
					{
						case 0:
						{
							HWToolRemoved ();
							break;
						}
						case 1:
						{
							HWToolConnected ();
							break;
						}
						// Any event type other than 0 or 1 is ignored, but the event is still
						// released below.
						default:
						{
							break;
						}
					}
					
				}
				finally
				{
					// Runs on every exit, including a failed cast or a throwing handler, so
					// FakingPlugNPlay is never left held.
					FakingPlugNPlay.ReleaseEvent();
				}
			}
		}

	}

	protected Timer ConnectFailedTimer; 
	protected Timer StatusTimer2; 
	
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

	long LastPC;
	long PreviousPC = Long.MAX_VALUE;

	PhysicalMemory PgmMemory = null;
	PhysicalMemory CfgMemory = null;
	PhysicalMemory EEDataMemory = null;
	PhysicalMemory BtCfgMemory = null;
	PhysicalMemory UserIdMemory = null;
	PhysicalMemory NMMRMemory = null;
	PhysicalMemory FileRegMemory = null;
	PhysicalMemory PeriphMemory = null;
	PhysicalMemory EEPROMMemory = null;
	PhysicalMemory EmulMemory = null;
	PhysicalMemory TestMemory = null;
	PhysicalMemory StackMemory = null;

	RIEvent ToolConnected = new RIEvent(false);
	RIEvent ToolAttached = new RIEvent(false);
	RIEvent ToolBusy = new RIEvent(false);
	RIEvent ConnectionFailed = new RIEvent(false);
	RIEvent UpgradeFWTimeExpired = new RIEvent(false);
	RIEvent StatusBusy = new RIEvent(false);
	RIEvent StatusError = new RIEvent(false);
	RIEvent Connecting = new RIEvent(false);
	RIEvent DownloadingFirmware = new RIEvent(false);
	RIEvent ConnectCalledFromLab = new RIEvent(false);
	RIEvent FakingPlugNPlay = new RIEvent(false);
	/**
	 * The only event here created in the set state; all the others start reset.
	 */
	RIEvent FirmwareUpgradeComplete = new RIEvent(true);
	RIEvent AppInQueueBusy = new RIEvent(false);
	RIEvent Halting = new RIEvent(false);
	RIEvent DoingOneTimeDMARead = new RIEvent(false);
	RIEvent RunInterruptEvent = new RIEvent(false);

	ReentrantLock RunInterruptLock = new ReentrantLock();

	RIFirmwareDownloader FWDownloader;

	protected boolean HasFPGA = true;
	protected boolean FPGAIsBinary = true;

	private CircularBinaryFileBuf StreamingTestFile;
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
	public String ToolJarFile = "REALICE.jar";

	protected int APVerPos = 8;
	protected int RSVerPos = 5;
	protected int FPGAVerPos = 11;
	protected int PowerMonVerPos = 5;

	TargetMemoryTransferMgr Remapper = null;

	ToolExecMediator ExecMediator = null;

	
	

	boolean DoingDMAReads = false;
	boolean SupportsDMAReadIntervals = false;
	protected final int MinumumDMAPollInterval = 1;
	
	/**
	 * Starts at the minimum interval of 1.
	 */
	int DMAPollInterval = MinumumDMAPollInterval; 

	DataConsumerInterface DMAConsumer;

	int ConnectionCount = 0;

	private PlugNPlayObserver PnPObsever = null;

	RemapMediator RemapMed = null;
	MemoryTransfer[] Remaps = null;
	MemoryTransfer[] ShadowRemaps = null;
	MemoryTransfer [] RunTimeRemaps = null;
	MemoryTransfer[] TestEquals = null;

	FreezeMediatorInterface FrzMed = null;
	UsedMemoryUtil UsedMem = null;
	CodeGuardMediatorInterface CGMed = null;

	ConfigBitsCheckerInterface CfgChecker = null;

	boolean TargetAttached = false;

    
    protected RIStatusAnalyzer StatusAnalyzer = null;
    
    /**
     * 3 * 200 * 1024 = 614400.
     */
    protected int MaxChunkSize = 3*200*1024;

	static public final long DEPC_ADDR = 0xE0L;
		
	protected boolean FirstConnectFlag = false;

	protected boolean ProductionProgrammer = false;

	protected int g_TestInt = 0;

	protected boolean TargetDirty = true;
	protected EmulatorPowerSetup.MclrState HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;

	public static final int RI_MIN_24FUSE_HIGH_VOLTAGE_VERSION = 74514;

	protected boolean AbortIssued = false;

	protected boolean DoingFastStep = false;

	protected boolean HdrUsed = false;

	long TestTimer = 0; 

	protected boolean NoTarget = false;

	protected boolean UnplugDebugger = false;

	long StopwatchValue = 0; 
	/**
	 * 14 bytes, zeroed whenever a target becomes attached.
	 */
	byte [] StopwatchValueBuf = new byte [14];

	/**
	 * A plain HashMap with no synchronization of its own.
	 */
	Map<Integer, DataConsumerInterface> StreamingDataConsumers = new HashMap<Integer, DataConsumerInterface>(0);
	StreamingDataMediatorInterface SDMediator = null;

    /**
     * Lock-free queues, so producers and the run loop can add and poll on different threads
     * without extra locking.
     */
    protected ConcurrentLinkedQueue <RIDataRequest> DMAWriteQueue = new ConcurrentLinkedQueue <RIDataRequest>();

    protected ConcurrentLinkedQueue <RIOneTimeDMAReadPlusBuf> OneTimeDMAReadQueue = new ConcurrentLinkedQueue <RIOneTimeDMAReadPlusBuf>();

	byte [] DebugReadBuf = null;

	protected int PostAPInitDelay = 0;

	protected boolean InProgrammerToGo = false;

	VATT Vatt = null;

	RICallback OneTimeDMAReadCompletionHandler = null;
	RICallback DMAWriteCallback = null;
	
	protected boolean CheckClockSpeed = false;

	boolean KlugeFirstTime = true;

	protected long ActualDeviceId = 0;
	protected long ActualDevIdRevision = 0L;

	protected ConcurrentLinkedQueue<byte []> AppInQueue = new ConcurrentLinkedQueue <byte[]>();

	/**
	 * Volatile so a write on one thread is seen by the connect and run threads without locking.
	 */
	protected volatile boolean FailConnection = true;

	protected MemoryWriteInfo[] SavedEmulVals = null;

	/**
	 * Volatile for the same reason: it is read across threads.
	 */
	protected volatile boolean ToolRunning = false;

	protected ConcurrentLinkedQueue<MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue<MemoryWriteInfo[]>();

	protected MDBCommonToolException ConnectException = null;

	/**
	 * Equals Long.MAX_VALUE, the same value PreviousPC starts with.
	 */
	protected long OverridPC = 0x7FFFFFFFFFFFFFFFL;

	protected CircularBinaryFileBuf TestFile = null;

	protected boolean ConnectingInProgrammerToGo = false;

	protected Thread RunThread = null;

	protected RunInterruptThread InterruptThread = null;

	protected FullFWUpdateVersions FullUpdateVersions = new FullFWUpdateVersions (true);

	protected ControlPoint BreakCP = null;

	protected boolean VerboseFWInfo = false;

	static public final String g4Connect = "GEN4_CONNECT_DIAGNOSTICS:";

	protected boolean DoNotSynchVersions = false;

	protected ArrayList <ControlPoint> CPsThatCantBRemovedWhenRunning = new ArrayList <ControlPoint> ();

	protected static final int NOOP = 0;

	// Control points that have changed while the target is running
	protected CopyOnWriteArrayList <ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList <ControlPoint> ();

	/**
	 * Null until a collection is assigned, so callers must check for null before use.
	 */
	protected Collection <ControlPoint> SWBPsToBeRemoved = null;

	protected boolean OneTimeFlag = true;

	protected boolean FirstChunk = true;

	protected ITranslator translator = null;

	protected String SerialNumStr = "";
	String DeviceIdStr = "";

	protected RIVer MinSerialNumVersion = new RIVer ((byte)1, (byte)1,(byte)0x36,(byte)8);

	protected boolean CancelledByUser = false;

	protected boolean UsingJTAGBoard = false;
	
	private byte [] Key = 
	{
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
	};

	protected long MandatorySleepDelay = Long.MAX_VALUE;

	protected MemoryRangeHandler MRH = new MemoryRangeHandler();
	protected PreserveMemRangeHandler PMRH = new PreserveMemRangeHandler();
}

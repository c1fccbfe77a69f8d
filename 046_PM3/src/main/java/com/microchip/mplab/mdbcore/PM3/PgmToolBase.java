/*
 * Drives a PM3 programmer through a command interface (Commands). It connects on a background
 * thread, brings the tool's firmware components up to date one per connection, and sends memory
 * images to the tool so it can program, verify, read back, blank-check or erase the target. Shared
 * state sits in PM3Event flags (ToolConnected, ConnectionFailed, DownloadingFirmware, ToolBusy),
 * in the PM3DataBase selections and in the PhysicalMemory objects that hold the image. Observers
 * on those memories raise the database's MemoryChanged flag, so an image goes back to the tool
 * only after it changes. SetPM3DataObject, SetFamilyObject and SetMemory must run before any
 * transfer, and most operations wrap their work in BeginOperation and EndOperation. Memories
 * larger than 1048576 addresses are moved in numbered passes of that size.
 */
package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Event;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.openide.util.Exceptions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.PM3.PM3DataInterface.MemTypes;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.PM3.utils.PM3HexFileReader;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.Memory;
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
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import com.microchip.mplab.util.observers.Subject;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.DataFormatException;
import org.openide.util.Utilities;

public class PgmToolBase extends Observable {

	
    /**
     * Registered with Commands by the constructor and removed by Unload. Update casts each
     * notification to MPLABCommEvent and sends event type 0 to HWToolRemoved and type 1 to
     * HWToolConnected. Other types are ignored. A reconnect after a firmware write therefore runs
     * InternalConnect on whatever thread the command layer notifies from.
     */
    class PlugNPlayObserver implements Observer {
		public void Update(Object what) {
			MPLABCommEvent Event = (MPLABCommEvent) what;
			switch (Event.EventType) {
			case 0: // tool removed
				HWToolRemoved();
				break;
			case 1: // tool connected
				HWToolConnected();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runnable that Connect starts on its own thread. This lets Connect poll ToolConnected and
	 * ConnectionFailed while InternalConnect does the USB, firmware-info and upgrade steps.
	 */
	class ConnectThread implements Runnable {
		@Override
		public void run() {
			InternalConnect();
		}
	}

	/**
	 * Scheduled by InternalConnect for 30000 ms after it starts a firmware write. If no later
	 * connection cancels it first, it sets ConnectionFailed. Connect's wait loop then returns
	 * false, and later InternalConnect calls skip their work until Connect resets the event.
	 */
	class ConnectFailedTimerTask extends TimerTask {
		@Override
		public void run() {
			ConnectionFailed.SetEvent();
		}
	}
   
    /**
     * Set by SetPM3DataObject. Nearly every method reads from it without a null check, so it must
     * be set before Connect, any memory transfer, or SetProductionProgrammer.
     */
    private PM3DataInterface PM3DataBase = null;
    /**
     * Set true in the constructor. OutputMessage(PM3Exceptions) then prints the minor exception
     * strings before the major one.
     */
    private boolean VerboseOutputMessages;
    /**
     * Set true when InternalConnect finishes with no firmware write pending, and false when a
     * write has started. HWToolConnected prints PROGRAMMER_CONNECTED only while it is true, so the
     * re-enumeration that follows a firmware write stays silent.
     */
    protected boolean FirstConnectFlag = false;


   
    /**
     * Prefixes for the entry and exit trace lines that most methods send to the PM3 logger.
     */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected PM3MessagesInterface BaseMessages;
    protected Converters Con;
    /**
     * Cancelled at the start of every InternalConnect. A cancelled java.util.Timer cannot schedule
     * again, so InternalConnect creates a new one whenever it arms the 30-second failure task.
     */
    protected Timer ConnectFailedTimer;
    /**
     * Set by ToolConnected() after a completed connection and reset by HWToolRemoved,
     * FullConnectionRequired and DownloadFirmwareFile. Connect polls it, and BeginOperation checks
     * AbortIssued only while it is set.
     */
    PM3Event ToolConnected = new PM3Event(false);
    /**
     * Raised by a failed InternalConnect or by ConnectFailedTimerTask. Connect resets it before
     * each attempt, and InternalConnect does nothing while it is set.
     */
    PM3Event ConnectionFailed = new PM3Event(false);
    /**
     * Set by DownloadFirmwareFile before a write. While it is set, HWToolRemoved does not print
     * the removal message, because the tool drops off the bus when it restarts.
     */
    PM3Event DownloadingFirmware = new PM3Event(false);
    /**
     * Created by GetFirmwareInfo only when null. It is kept across the reconnects of a
     * multi-component upgrade and cleared after DownloadFinished once a connection completes, or
     * after a user-chosen file is written. The next GetFirmwareInfo then builds a fresh one from
     * the database's latest file names.
     */
    PM3FirmwareDownloader FWDownloader = null;
    /**
     * Set true by every component write in UpdateFirmware. On a later completed connection
     * InternalConnect then sends the latest firmware suite version to the tool.
     */
    boolean SetFWSuite = false;
    /**
     * May be null. The constructor and Unload test it, but the other methods call it directly.
     */
    private PM3ToolCommandInterface Commands = null;
    private PlugNPlayObserver PnPObsever = null;
   

    /**
     * Registers the plug-and-play observer only when a command interface is given. Messages must
     * not be null, because most methods log through it.
     */
    public PgmToolBase(PM3ToolCommandInterface CommandInterface, PM3MessagesInterface Messages) {
        Commands = CommandInterface;

        if (Commands != null) {
            PnPObsever = new PlugNPlayObserver();
            Commands.SetPlugNPlayObserver(PnPObsever);
        }
        VerboseOutputMessages = true;
        BaseMessages = Messages;
        Con = new Converters();
        // Stops a status timer if one exists. No polling starts here.
        StartStatusTimer();
        // Created so InternalConnect always has a timer to cancel.
        ConnectFailedTimer = new Timer();
    }

    /**
     * Called by SetPM3DataObject after the database is replaced. Here it only writes the entry and
     * exit trace lines.
     */
    public void DatabaseChange() {
        BaseMessages.GetPM3Logger().finest(EnterFunc + "DatabaseChange()");
        BaseMessages.GetPM3Logger().finest(ExitFunc + "DatabaseChange()");

    }

    /**
     * Detaches the plug-and-play observer so hardware events no longer reach this object, then
     * drops the command and message references. Later calls that log or send commands reach those
     * null references.
     */
    public void Unload() {
        if (Commands != null) {
            Commands.RemovePlugNPlayObserver(PnPObsever);
        }
        Commands = null;
        BaseMessages = null;
    }

    // A newly selected firmware forces a full connection with all upgrade flags cleared
   protected boolean FullConnectionRequired() {
        // Resetting ToolConnected makes Connect take its full path and makes InternalConnect run
        // the USB, firmware-info and upgrade steps again. The six done flags matter in
        // manual-download mode, where UpdateFirmware writes each component whose done flag is
        // false.
        boolean RetVal = false;
        RetVal = PM3DataBase.GetIsNewFirmwareSelected();
        if (RetVal) {
            ToolConnected.ResetEvent();
            PM3DataBase.UpgradeBIOSDone(false);
            PM3DataBase.UpgradeOSDone(false);
            PM3DataBase.UpgradeDUGDone(false);
            PM3DataBase.UpgradeDBDone(false);
            PM3DataBase.UpgradeFPGADone(false);
            PM3DataBase.UpgradePMDone(false);
        }
        return RetVal;
    }

    // <editor-fold defaultstate="collapsed" desc="Connect">
    public boolean Connect() throws PM3Exceptions {
        // Returns false only when ConnectionFailed is raised while waiting. On a first connection,
        // or when new firmware is selected, the work runs on a ConnectThread while this thread
        // polls every 500 ms. When a firmware write is under way, ToolConnected is set only by a
        // later InternalConnect after the tool reconnects, or the 30-second timer raises
        // ConnectionFailed. Otherwise only SendDatabaseInfo runs between BeginOperation and
        // EndOperation.
        boolean RetVal = true;
        // Cleared first so a failure left from an earlier attempt does not end this wait at once.
        ConnectionFailed.ResetEvent();

        if (!ToolConnected.IsSet() || FullConnectionRequired()) {
            Runnable r = new ConnectThread();
            Thread t = new Thread(r);

            BaseMessages.RaiseToolWindow();
            t.start();
            // This loop has no time limit of its own. Its only exits are ToolConnected being set
            // or ConnectionFailed being raised, by InternalConnect or by the 30-second timer. An
            // interrupt only shortens one 500 ms sleep.
            while (ToolConnected.IsReset()) {
                if (ConnectionFailed.IsSet()) {
                    RetVal = false;
                    BaseMessages.OutputMessage(BaseMessages.GetString("CONNECTION_TIMEOUT"));
                    return RetVal;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            }
        } else {
            // Exceptions from BeginOperation or SendDatabaseInfo leave Connect through its throws
            // clause.
            BeginOperation();
            SendDatabaseInfo();
            EndOperation();
        }
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AbbreviatedConnect">
    public boolean AbbreviatedConnect() {
        // Opens USB and reads the firmware versions into FWDownloader without the upgrade check. A
        // PM3Exceptions is printed and returns false, and EndOperation runs on every path.
        boolean RetVal = false;
        try {
            if (BeginOperation()) {
                if (CheckForUSBInit()) {
                    RetVal = GetFirmwareInfo();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            RetVal = false;
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="InternalConnect">
    protected synchronized boolean InternalConnect() {
        // Synchronized, so a connect started by a plug-and-play event and one started by Connect
        // run one after the other. Returns true when the tool is connected or a firmware write has
        // started. It returns false when a step fails, and also when ConnectionFailed was already
        // set, in which case nothing else happens. A failed attempt raises ConnectionFailed, and a
        // completed one sets ToolConnected.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "Internal Connect()");
        boolean RetVal = false;
        boolean Connected = false;
        // Drops any failure timer armed by an earlier firmware write, because reaching this point
        // means the tool came back in time.
        if (ConnectFailedTimer != null) {
            ConnectFailedTimer.cancel();
        }
        // Once a connection has failed, every later call skips all work until Connect resets the
        // event.
        if (ConnectionFailed.IsReset()) {
            try {
                if (BeginOperation()) {
                    // When already connected, the firmware steps are skipped and the result is
                    // true.
                    if (ToolConnected.IsReset()) {
                        if (CheckForUSBInit()) {
                            if (GetFirmwareInfo()) {
                                // UpdateFirmware writes at most one component and returns
                                // Downloading after it. The tool then restarts, and the next
                                // HWToolConnected checks the next component. For example, if BIOS
                                // and OS are both outdated, the first pass writes the BIOS, the
                                // second writes the OS, and the third gets None and completes the
                                // connection.
                                if (UpdateFirmware(PM3DataBase.GetCurrentFirmwareVersions()) == DownloadResponse.None) {
                                    // Cleared so FullConnectionRequired returns false on the next
                                    // Connect.
                                    PM3DataBase.SetIsNewFirmwareSelected(false);
                                    if (SetFWSuite) {
                                        SetFirmwareSuite(PM3DataBase.GetLatestFirmwareVersion());
                                    }
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                    RetVal = true;
                                    // DisplayFWInfo asks the tool for its versions again and
                                    // prints them, so the output shows what is now installed.
                                    DisplayFWInfo();
                                    // Finishing and dropping the downloader makes the next
                                    // GetFirmwareInfo build a new one, which rereads the
                                    // database's latest file names.
                                    FWDownloader.DownloadFinished();
                                    FWDownloader = null;
                                    Connected = true;
                                } else {
                                    // firmware download under way: fail the connection if it does not finish in time
                                    RetVal = true;
                                    // A write was accepted and the tool will restart. If no
                                    // reconnect reaches InternalConnect within 30000 ms, the task
                                    // raises ConnectionFailed.
                                    ConnectFailedTimer = new Timer();
                                    ConnectFailedTimer.schedule(new ConnectFailedTimerTask(), 30000L);
                                }
                            }

                        }
                    } else {
                        RetVal = true;
                    }
                }
            } catch (PM3Exceptions PM3Ex) {
                RetVal = false;
                OutputMessage(PM3Ex);
            } finally {
                // Releases ToolBusy before the events change, so code woken by ToolConnected can
                // begin its own operation.
                EndOperation();
                // Failure resets DownloadingFirmware. A completed connection also resets it and
                // sets FirstConnectFlag. A pending write clears FirstConnectFlag, so the reconnect
                // after the tool restarts prints no connected message.
                if (!RetVal)
                {
                    DownloadingFirmware.ResetEvent();
                } else {
                    if (Connected) {
                        DownloadingFirmware.ResetEvent();
                        FirstConnectFlag = true;
                    } else {

                        FirstConnectFlag = false;
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Set only after a completed connection, never while a firmware write is pending.
                // This is the event that ends Connect's wait with success.
                if (Connected) {
                    ToolConnected();
                }
                boolean Ret1Val = RetVal;
                // A failure raises ConnectionFailed, so Connect returns false at its next poll
                // instead of waiting for the timer.
                if (!Ret1Val) {
                    ConnectionFailed.SetEvent();
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "Connect()");
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="InternalConnect1">
    protected synchronized boolean InternalConnect1() {
        // Same sequence and shared state as InternalConnect, with longer pauses: 1500 ms after the
        // firmware check succeeds and 1000 ms before the events are updated. It is synchronized on
        // the same object, so it never overlaps InternalConnect.
        long time1 = System.currentTimeMillis();
        BaseMessages.GetPM3Logger().fine(EnterFunc + "Internal Connect()");
        boolean RetVal = false;
        boolean Connected = false;
        if (ConnectFailedTimer != null) {
            ConnectFailedTimer.cancel();
        }
        if (ConnectionFailed.IsReset()) {
            try {
                if (BeginOperation()) {
                    if (ToolConnected.IsReset()) {
                        if (CheckForUSBInit()) {
                            if (GetFirmwareInfo()) {
                                if (UpdateFirmware(PM3DataBase.GetCurrentFirmwareVersions()) == DownloadResponse.None) {
                                    PM3DataBase.SetIsNewFirmwareSelected(false);
                                    if (SetFWSuite) {
                                        SetFirmwareSuite(PM3DataBase.GetLatestFirmwareVersion());
                                    }
                                    try {
                                        // Longer pause here than InternalConnect's 1 ms, before
                                        // the versions are read back and printed.
                                        Thread.sleep(1500);
                                    } catch (InterruptedException ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                    RetVal = true;
                                    DisplayFWInfo();
                                    FWDownloader.DownloadFinished();
                                    FWDownloader = null;
                                    Connected = true;
                                } else {
                                    RetVal = true;
                                    ConnectFailedTimer = new Timer();
                                    ConnectFailedTimer.schedule(new ConnectFailedTimerTask(), 30000L);
                                }
                            }

                        }
                    } else {
                        RetVal = true;
                    }
                }
            } catch (PM3Exceptions PM3Ex) {
                RetVal = false;
                OutputMessage(PM3Ex);
            } finally {
                EndOperation();
                if (!RetVal)
                {
                    DownloadingFirmware.ResetEvent();
                } else {
                    if (Connected) {
                        DownloadingFirmware.ResetEvent();
                        FirstConnectFlag = true;
                    } else {
                        FirstConnectFlag = false;
                    }
                }
                try {
                    // Pause before ToolConnected or ConnectionFailed is raised.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                if (Connected) {
                    ToolConnected();
                }
                boolean Ret1Val = RetVal;
                if (!Ret1Val) {
                    ConnectionFailed.SetEvent();
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "Connect()");
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IsDownloadOk()">
    protected int IsDownloadOk() {
        // Returns 1 when a downloader exists and a download is mandatory or available, otherwise
        // 0. Before GetFirmwareInfo has created a downloader the answer is 0.
        int RetVal = 0;
        if (FWDownloader != null) {
            if (FWDownloader.IsDownloadMandatory()) {
                RetVal = 1;
            } else if (FWDownloader.IsDownloadAvailable()) {
                RetVal = 1;
            }
        }
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ReceiveImage">
//*================================================================================================
    private boolean recieveImage() throws PM3Exceptions {
        // Reads each memory the database lists, in this fixed order, into the matching
        // PhysicalMemory with SetMemContent true. It then reads voltages and checksum, and last
        // the test memory when it is selected. Storing a block raises MEMORY_CHANGED, which marks
        // the image changed. RetVal starts true and is returned unchanged, so read failures show
        // up only as PM3Exceptions.
        boolean RetVal = true;

        //Start by retrieving the memory space
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_PGM)) // If the Database has a Progam memory
            {
                ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM),
                        true);
            }
        }

        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_AUX)) // If the Database has a Auxiliary memory
            {
                ReadAuxMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_AUX),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_AUX),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) // If the Database has an EE memory
            {
                ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) // If the database has a boot memory
            {
                ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID)) // If the database has a user ID memory
            {
                ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT)) // If the database has a configuration memory
            {
                // This and the five blocks below it pass their own address ranges to ReadCfgMem,
                // which stores the bytes in the PM3_CFG memory and checks the PM3_CFG selection
                // flag.
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG_ALT),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_LOWERBOOT_CFG),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH1_CFG),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                        true);
            }
        }
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG)) // If the database has a configuration memory
            {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BOOTFLASH2_CFG),
                        true);
            }
        }
        // Voltages and checksum follow the last configuration block and come before the optional
        // test memory.
        GetVoltsAndChecksum();
        if (RetVal) {
            // Test memory needs both the has-memory flag and the selected-for-programming flag,
            // and is followed by its own checksum read.
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_TEST)) {
                if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_TEST)) {
                    ReceiveTestMemory(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_TEST),
                            PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_TEST),
                            true);
                    GetChecksum();
                }
            }
        }
        return RetVal;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="public enum DownloadResponse">
    public enum DownloadResponse {

        /**
         * Returned when no component was written; the caller treats the connection as complete.
         */
        None,
        /**
         * Returned right after one component was written and acknowledged; the tool is expected to
         * restart.
         */
        Downloading,
        Declined,
        Failed
    };

    /**
     * Status error state, reset when the tool is connected.
     */
    PM3Event StatusError = new PM3Event(false);
    /**
     * Jar name used by GetFirmwareInfo, both for the default firmware location "ext/PM3.jar" and
     * for the locator's setJar call.
     */
    public String ToolJarFile = "PM3.jar";

    // Firmware version positions.
    static int OSVerPos = 5;
    /**
     * Each version position is passed to the PM3FirmwareDownloader constructor right after its
     * matching file name. Their meaning is defined by the downloader.
     */
    static int BIOSVerPos = 5;
    static int FPGAVerPos = 7;
    static int CPLDVerPos = 7;
    static int USBVerPos = 5;
    static int DUGVerPos = 8;
    static int PWMVerPos = 5;
    static int DBVerPos = 5;

    // Set once the firmware upgrade has been accepted.
    private boolean updateToNew = false;

    /**
     * Writes at most one firmware component per call, checked in this order: BIOS, then power
     * monitor, FPGA and daughter board on new hardware revisions only, then OS, then database. In
     * manual-download mode any component whose done flag is false is written. Otherwise only
     * components the downloader marks for upgrade are written. It returns Downloading after the
     * first write and None when there is nothing to write. File and format errors become a MAJOR
     * PM3Exceptions with a minor detail line.
     */
    protected DownloadResponse UpdateFirmware(SysVersion CurrentVersions) throws PM3Exceptions
    {
        DownloadResponse RetVal = DownloadResponse.None;
        byte[] Buf = null;
        int[] StartAddr = new int[1];
        long StartAddress = 0;
        String Dir = PM3DataBase.GetPM3Directory() + "/";
        // Every Commands.Write call below must answer 1, and any other value throws.
        int ComResponse = 1;
        byte Type1 = 0;

        try
        {
            // updateToNew is a field, so after the user accepts once, the next calls (after each
            // tool restart) write the remaining components without asking again. It returns to
            // false only when a call finds nothing left to write.
            if (!updateToNew)
            {
                // Check to see if downloading is required.
                if (!PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsAutoDownloadSelected() && FWDownloader.IsDownloadAvailable())
                {
                    // Lists one line per component marked for upgrade, with every version part as
                    // two hex digits. For example, current OS 1.2.10 against newer 1.3.0 gives
                    // "Existing OS 01.02.0a <---> newer OS 01.03.00".
                    String msg = "New firmware is available. Would you like to upgrade? Click 'Yes' to Upgrade or 'No' to continue with existing firmware.\r\n\n";
                    SysVersion CurrentVersion = FWDownloader.GetCurrentVersions();
                    SysVersion availableVersion = FWDownloader.GetUpgradeVersions();
                    if (FWDownloader.UpgradeBIOS)
                    {
                        msg += String.format("Existing BIOS %02x.%02x.%02x <---> newer BIOS %02x.%02x.%02x \r\n", CurrentVersion.BIOSVer.Major, CurrentVersion.BIOSVer.Minor, CurrentVersion.BIOSVer.Rev, availableVersion.BIOSVer.Major, availableVersion.BIOSVer.Minor, availableVersion.BIOSVer.Rev);
                    }
                    if (FWDownloader.UpgradeOS)
                    {
                        msg += String.format("Existing OS %02x.%02x.%02x <---> newer OS %02x.%02x.%02x \r\n", CurrentVersion.OSVer.Major, CurrentVersion.OSVer.Minor, CurrentVersion.OSVer.Rev, availableVersion.OSVer.Major, availableVersion.OSVer.Minor, availableVersion.OSVer.Rev);
                    }
                    if (FWDownloader.UpgradeDB)
                    {
                        msg += String.format("Existing Database %02x.%02x.%02x <---> newer Database %02x.%02x.%02x \r\n", CurrentVersion.DBVer.Major, CurrentVersion.DBVer.Minor, CurrentVersion.DBVer.Rev, availableVersion.DBVer.Major, availableVersion.DBVer.Minor, availableVersion.DBVer.Rev);
                    }
                    if (FWDownloader.UpgradePM)
                    {
                        msg += String.format("Existing Power Monitor %02x.%02x.%02x <---> newer Power Monitor %02x.%02x.%02x \r\n", CurrentVersion.PWMVer.Major, CurrentVersion.PWMVer.Minor, CurrentVersion.PWMVer.Rev, availableVersion.PWMVer.Major, availableVersion.PWMVer.Minor, availableVersion.PWMVer.Rev);
                    }
                    if (FWDownloader.UpgradeCPLD)
                    {
                        msg += String.format("Existing CPLD %02x.%02x.%02x <---> newer CPLD %02x.%02x.%02x \r\n", CurrentVersion.CPLDVer.Major, CurrentVersion.CPLDVer.Minor, CurrentVersion.CPLDVer.Rev, availableVersion.CPLDVer.Major, availableVersion.CPLDVer.Minor, availableVersion.CPLDVer.Rev);
                    }
                    if (FWDownloader.UpgradeFPGA)
                    {
                        msg += String.format("Existing FPGA %02x.%02x.%02x <---> newer FPGA %02x.%02x.%02x \r\n", CurrentVersion.FPGAVer.Major, CurrentVersion.FPGAVer.Minor, CurrentVersion.FPGAVer.Rev, availableVersion.FPGAVer.Major, availableVersion.FPGAVer.Minor, availableVersion.FPGAVer.Rev);
                    }
                    if (FWDownloader.UpgradeDUG)
                    {
                        msg += String.format("Existing Daughter card Version %02x.%02x.%02x <---> newer Daughter card Version %02x.%02x.%02x \r\n", CurrentVersion.DUGVer.Major, CurrentVersion.DUGVer.Minor, CurrentVersion.DUGVer.Rev, availableVersion.DUGVer.Major, availableVersion.DUGVer.Minor, availableVersion.DUGVer.Rev);
                    }
                    int nRet = BaseMessages.RaiseDialog(12, "Confirmation", "Firmware Upgrade", msg);
                    // A nonzero dialog answer declines. None is returned, so the connection goes
                    // ahead on the old firmware, and updateToNew stays false so the next
                    // connection asks again.
                    if (nRet != 0)
                    {
                        return (DownloadResponse.None);
                    }
                    updateToNew = true;
                }

                // Auto download needs no confirmation.
                if (PM3DataBase.IsAutoDownloadSelected())
                {
                    // Auto-download is excluded from the dialog above and is marked accepted here.
                    // Manual mode skips both and bypasses the per-component dialogs through its
                    // own check.
                    updateToNew = true;
                }
            }

            // BIOS is upgradable.
            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeBIOS)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeBIOSDone()))
            {
                // GetDownloadData returns the image bytes and stores its start address in
                // StartAddr[0]. A null buffer skips this component and goes on to the next check.
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.BIOS, StartAddr);
                if (Buf != null)
                {
                    // The per-component dialog appears only when neither manual mode nor an
                    // earlier acceptance applies.
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(12, "Confirmation", "Firmware Upgrade", "New BIOS available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating BIOS...", true);
                        ComResponse = Commands.WriteBIOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        // A response other than 1 throws. The catch at the end adds
                        // FAILED_DOWNLOADING_FIRMWARE as the major message and rethrows, and
                        // InternalConnect prints it.
                        if (ComResponse != 1)
                        {
                            throw new PM3Exceptions();
                        }
                        RetVal = DownloadResponse.Downloading;
                        // Marking the BIOS done stops manual mode from writing it again on the
                        // next pass. FullConnectionRequired clears the flag when new firmware is
                        // selected.
                        PM3DataBase.UpgradeBIOSDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            // Power monitor, FPGA and daughter board are only upgraded on the new hardware revision.
            if (FWDownloader.GetNewHwRev())
            {
                // Power monitor image, on the new hardware revision only, with the same manual and
                // upgrade-flag rule as the BIOS.
                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradePM)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradePMDone()))
                {
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.PWM, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade", "New Power monitor firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating Power Monitor...", true);
                            ComResponse = Commands.WritePM(FWDownloader, StartAddr[0], Buf.length, Buf);
                            if (ComResponse != 1)
                            {
                                throw new PM3Exceptions();
                            }
                            PM3DataBase.UpgradePMDone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }

                // FPGA image, written under the same rules and stopping after one write.
                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeFPGA)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeFPGADone()))
                {
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.FPGA, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                                "New FPGA firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating FPGA...", true);
                            ComResponse = Commands.WriteFPGA(FWDownloader, StartAddr[0], Buf.length, Buf);
                            if (ComResponse != 1)
                            {
                                throw new PM3Exceptions();
                            }
                            PM3DataBase.UpgradeFPGADone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }

                // Daughter board is upgradable.
                if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeDUG)
                        || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeDUGDone()))
                {
                    // GetDownloadData supplies the daughter board image and its start address in
                    // StartAddr[0].
                    Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.DUG, StartAddr);
                    if (Buf != null)
                    {
                        if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                                (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                                "New Daughter board firmware available. Upgrade? Click 'YES' to continue.") == 0))
                        {
                            BaseMessages.OutputStandardMessage("Updating Daughter Board...", true);
                            ComResponse = Commands.WriteDUG(FWDownloader, StartAddr[0], Buf.length, Buf);
                            if (ComResponse != 1)
                            {
                                throw new PM3Exceptions();
                            }
                            PM3DataBase.UpgradeDUGDone(true);
                            SetFWSuite = true;
                            RetVal = DownloadResponse.Downloading;
                            return (RetVal);
                        }
                    }
                }
            }

            // OS image. It is checked only after every hardware-specific component found nothing
            // to write.
            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeOS)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeOSDone()))
            {
                // OS is upgradable.
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.OS, StartAddr);
                if (Buf != null)
                {
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                            "New OS available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating OS...", true);
                        ComResponse = Commands.WriteOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        if (ComResponse != 1)
                        {
                            throw new PM3Exceptions();
                        }
                        RetVal = DownloadResponse.Downloading;
                        PM3DataBase.UpgradeOSDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            // Database image, the last component checked. Unlike the others, its start address is
            // read from the image bytes rather than from StartAddr.
            if ((!PM3DataBase.IsManualDownloadSelected() && FWDownloader.UpgradeDB)
                    || (PM3DataBase.IsManualDownloadSelected() && !PM3DataBase.IsUpgradeDBDone()))
            {
                // Database is upgradable.
                Buf = FWDownloader.GetDownloadData(PM3FirmwareDownloader.FWType.DB, StartAddr);
                if (Buf != null)
                {
                    if (PM3DataBase.IsManualDownloadSelected() || updateToNew ||
                            (BaseMessages.RaiseDialog(17, "Confirmation", "Firmware Upgrade",
                            "New Database available. Upgrade? Click 'YES' to continue.") == 0))
                    {
                        BaseMessages.OutputStandardMessage("Updating Database...", true);
                        // The start address is read least significant byte first from the first
                        // three image bytes. For example, bytes 0x00, 0x10, 0x02 give 0x021000.
                        // The & 0xFF stops bytes of 0x80 or more from sign-extending into the
                        // long.
                        StartAddress = Buf[2] & 0xFF;
                        StartAddress <<= 8;
                        StartAddress |= Buf[1] & 0xFF;
                        StartAddress <<= 8;
                        StartAddress |= Buf[0] & 0xFF;
                        ComResponse = Commands.WriteDB(FWDownloader, StartAddress, Buf.length, Buf);
                        if (ComResponse != 1)
                        {
                            throw new PM3Exceptions();
                        }
                        RetVal = DownloadResponse.Downloading;
                        PM3DataBase.UpgradeDBDone(true);
                        SetFWSuite = true;
                        return (RetVal);
                    }
                }
            }

            // Nothing to download: set the algorithm type. Every write above has already thrown on
            // a response other than 1 or returned.
            PM3DataBase.SetAlgType(Type1);
        }
        catch (FileNotFoundException Fex)
        {
            // A missing firmware file becomes a MAJOR exception with the file name in the detail
            // line.
            PM3Exceptions PM3Ex = new PM3Exceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), PM3Exceptions.Type.MAJOR);
            PM3Ex.AddMinorExceptionString(BaseMessages.GetString("COULD_NOT_OPEN_FILE") + Fex.getMessage());
            throw PM3Ex;

        }
        catch (DataFormatException DataEx)
        {
            PM3Exceptions PM3Ex = new PM3Exceptions(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"), PM3Exceptions.Type.MAJOR);
            PM3Ex.AddMinorExceptionString(BaseMessages.GetString("BAD_FILE_FORMAT") + DataEx.getMessage());
            throw PM3Ex;
        }
        catch (PM3Exceptions PM3Ex)
        {
            // Write failures and exceptions from the command layer get the download-failed major
            // message and are rethrown to InternalConnect.
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"));
            throw PM3Ex;
        }

        // Reached only when nothing was written this call, so the next firmware change will prompt
        // again.
        updateToNew = false;

        return (RetVal);
    }

    /**
     * Writes one BIOS, OS or database image that the user picked by its full path, the same way
     * UpdateFirmware writes that component from the firmware folder. The PM3 restarts after the
     * write, so the connection is dropped and the next operation connects again in full. Returns
     * true when the tool acknowledged the image.
     */
    public boolean DownloadFirmwareFile(PM3FirmwareDownloader.FWType Type, String FilePath)
    {
        boolean RetVal = false;
        int ComResponse = 0;
        int[] StartAddr = new int[1];
        long StartAddress = 0;
        byte[] Buf = null;

        try
        {
            // Order matters. BeginOperation takes the busy lock, USB must be open, and
            // GetFirmwareInfo creates FWDownloader when needed and reads the current versions
            // before the file is loaded.
            if (BeginOperation() && CheckForUSBInit() && GetFirmwareInfo())
            {
                Buf = FWDownloader.GetDownloadData(Type, FilePath, StartAddr);
                if (Buf == null)
                {
                    // A file the downloader cannot load is reported as a format error through the
                    // DataFormatException catch below.
                    throw new DataFormatException(FilePath);
                }
                // Raised before the write, so the tool dropping off the bus as it restarts prints
                // no removal message. The finally resets it only when the write was not
                // acknowledged.
                DownloadingFirmware.SetEvent();
                switch (Type)
                {
                    case BIOS:
                        BaseMessages.OutputStandardMessage("Updating BIOS...", true);
                        ComResponse = Commands.WriteBIOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        break;
                    case OS:
                        BaseMessages.OutputStandardMessage("Updating OS...", true);
                        ComResponse = Commands.WriteOS(FWDownloader, StartAddr[0], Buf.length, Buf);
                        break;
                    case DB:
                        BaseMessages.OutputStandardMessage("Updating Database...", true);
                        // The start address is in the first three bytes, least significant first.
                        StartAddress = Buf[2] & 0xFF;
                        StartAddress <<= 8;
                        StartAddress |= Buf[1] & 0xFF;
                        StartAddress <<= 8;
                        StartAddress |= Buf[0] & 0xFF;
                        ComResponse = Commands.WriteDB(FWDownloader, StartAddress, Buf.length, Buf);
                        break;
                    // Types other than BIOS, OS and DB write nothing. ComResponse stays 0 and the
                    // result is false.
                    default:
                        break;
                }
                RetVal = (ComResponse == 1);
                // The connection is marked lost either way, so the next Connect runs the full
                // connect and version check against whatever the tool now runs.
                ToolConnected.ResetEvent();
                FWDownloader.DownloadFinished();
                FWDownloader = null;
            }
        }
        catch (FileNotFoundException Fex)
        {
            // Errors here are printed, not thrown, and the method returns false.
            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE") + " "
                    + BaseMessages.GetString("COULD_NOT_OPEN_FILE") + Fex.getMessage(), true);
        }
        catch (DataFormatException DataEx)
        {
            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE") + " "
                    + BaseMessages.GetString("BAD_FILE_FORMAT") + DataEx.getMessage(), true);
        }
        catch (PM3Exceptions PM3Ex)
        {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_DOWNLOADING_FIRMWARE"));
            OutputMessage(PM3Ex);
        }
        finally
        {
            EndOperation();
            if (!RetVal)
            {
                DownloadingFirmware.ResetEvent();
            }
        }
        return RetVal;
    }

    /**
     * Sends Version as the firmware suite version and returns true only when the tool answers 1.
     * InternalConnect calls it with the latest version after components were written.
     */
    protected boolean SetFirmwareSuite(PM3Ver Version) throws PM3Exceptions
    {
        boolean RetVal = false;
        PM3Ver MjcVersion = new PM3Ver();

        MjcVersion.Major = Version.Major;
        MjcVersion.Minor = Version.Minor;
        MjcVersion.Rev = Version.Rev;

        if (Commands.SetFirmwareSuite(Version) == 1)
        {
            RetVal = true;
        }
        return (RetVal);
    }

    /**
     * Prepares the document locator that finds firmware files, creates FWDownloader if needed, and
     * asks the tool for its current versions. It returns true when GetFWInfo answers 1.
     */
    protected boolean GetFirmwareInfo() throws PM3Exceptions
    {
        boolean RetVal = false;
        String DefaultDir;
        SysVersion CurrentVersion = new SysVersion();
        MPLABDocumentLocator mdl = null;

        // Set the default jar file location.
        DefaultDir = PathRetrieval.getPath(MPLABDocumentLocator.class);
        String relativeJar = "ext" + "/" + ToolJarFile;
        DefaultDir += "/" + relativeJar;
        if(DefaultDir.startsWith("/") && Utilities.isWindows())
        {
            DefaultDir = DefaultDir.substring(1);
        }

        String DownloadPath = PM3DataBase.GetFirmwareDownloadFilePath();
        // Both paths use forward slashes, so the startsWith test below compares like with like.
        DefaultDir = DefaultDir.replace("\\", "/");
        DownloadPath = DownloadPath.replace("\\", "/");

        // Setup the MPLABDocumentLocator and set the Environment path
        if (!DownloadPath.isEmpty() && !DownloadPath.startsWith(DefaultDir))
        {
            mdl = new PM3DocLocator();
            mdl.setEnvironmentPath(DownloadPath.substring(0, DownloadPath.lastIndexOf("/")));
        }
        else
        {
            mdl = new MPLABDocumentLocator();
            mdl.setJar(ToolJarFile);
        }

        String Dir = PM3DataBase.GetPM3Directory() + "/";

        // Create the downloader class.
        if (FWDownloader == null)
        {
            FWDownloader = new PM3FirmwareDownloader(
                    PM3DataBase.GetLatestOSFile(false), OSVerPos, PM3DataBase.GetLatestPWMFile(false), PWMVerPos,
                    PM3DataBase.GetLatestCPLDFile(false), CPLDVerPos, PM3DataBase.GetLatestUSBFile(false), USBVerPos,
                    PM3DataBase.GetLatestFPGAFile(false), FPGAVerPos, PM3DataBase.GetLatestDBFile(false), DBVerPos,
                    PM3DataBase.GetLatestDUGFile(false), DUGVerPos, PM3DataBase.GetLatestBIOSFile(false), BIOSVerPos, mdl);
        }

        if (Commands.GetFWInfo(FWDownloader) == 1)
        {
            RetVal = true;
        }
        return (RetVal);
    }

    /**
     * Asks the tool for its versions again and prints nine lines with each version as two-digit
     * hex parts. It then warns when a 64-bit Mac or Linux JVM drives the older hardware revision.
     * A PM3Exceptions is only printed as a stack trace.
     */
    protected void DisplayFWInfo()
    {
        String VersionStr = null;

        try
        {
            if (this.Commands.GetFWInfo(FWDownloader) == 1)
            {
                SysVersion CurrentVersion = FWDownloader.GetCurrentVersions();
                BaseMessages.OutputStandardMessage("      PM3 Versions Details", true);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "MPLAB OS Suite Version .............. ", CurrentVersion.MjcVer.Major, CurrentVersion.MjcVer.Minor, CurrentVersion.MjcVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "BIOS Version ........................ ", CurrentVersion.BIOSVer.Major, CurrentVersion.BIOSVer.Minor, CurrentVersion.BIOSVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "OS Version .......................... ", CurrentVersion.OSVer.Major, CurrentVersion.OSVer.Minor, CurrentVersion.OSVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "Power Monitor Version ............... ", CurrentVersion.PWMVer.Major, CurrentVersion.PWMVer.Minor, CurrentVersion.PWMVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "CPLD Version ........................ ", CurrentVersion.CPLDVer.Major, CurrentVersion.CPLDVer.Minor, CurrentVersion.CPLDVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "FPGA Version ........................ ", CurrentVersion.FPGAVer.Major, CurrentVersion.FPGAVer.Minor, CurrentVersion.FPGAVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "ICSP Monitor Version ................ ", CurrentVersion.DUGVer.Major, CurrentVersion.DUGVer.Minor, CurrentVersion.DUGVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "USB Version ......................... ", CurrentVersion.USBVer.Major, CurrentVersion.USBVer.Minor, CurrentVersion.USBVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);
                VersionStr = String.format("%s.....%02x.%02x.%02x", "Database Version .................... ", CurrentVersion.DBVer.Major, CurrentVersion.DBVer.Minor, CurrentVersion.DBVer.Rev);
                BaseMessages.OutputStandardMessage(VersionStr, false);

                // Warn when a 64-bit Mac or Linux host uses the old PM3 board.
                String bitness = System.getProperty("sun.arch.data.model");
                String osname = System.getProperty("os.name");

                // Any data-model value without "32", such as "64", counts as 64-bit here.
                if (!bitness.contains("32"))
                {
                    if ((osname.contains("Mac") || osname.contains("Linux")) && !FWDownloader.NewHwRev)
                    {
                        BaseMessages.OutputErrorMessage("\nMPLAB PM3 P/N 10-00359 does not support 64-bit drivers.\nPlease refer readme document for more information.", true);
                    }
                }
            }
        }
        catch (PM3Exceptions ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Setting ToolConnected ends Connect's wait with success and makes BeginOperation check
     * pending aborts. StatusError is cleared at the same time.
     */
    protected void ToolConnected()
    {
        ToolConnected.SetEvent();
        StatusError.ResetEvent();
    }
    /**
     * Set by SetFamilyObject. Every memory send and read uses it for byte counts and byte order,
     * and DetermineConfigChecks uses it too, so it must be set before those run.
     */
    private PM3FamilyBaseInterface DeviceFamily = null;

    /**
     * Also copied into the database by SetProductionProgrammer.
     */
    protected boolean ProductionProgrammer = false;

    /**
     * Optional. PreProgram skips the configuration checks when it is null.
     */
    ConfigBitsCheckerInterface CfgChecker = null;

    /**
     * Returns true only when USBOpen reports success. An interrupt or FileNotFoundException is
     * swallowed and gives false, while PM3Exceptions propagate.
     */
    protected boolean CheckForUSBInit() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckForUSBInit()");
        boolean RetVal = false;

        try {
            if (Commands.USBOpen()) {
                RetVal = true;
                if (RetVal) {
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException ex) {
        }
        catch (FileNotFoundException FEx)
        {

        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Waits 1000 ms, opens USB, and after a successful open waits another 1100 ms. It returns true
     * unless USBOpen throws a PM3Exceptions.
     */
    protected boolean CheckForUSBInit1() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckForUSBInit()");
        boolean RetVal = true;
        long start = System.currentTimeMillis();
        try {
            Thread.sleep(1000);
            if (Commands.USBOpen()) {
                Thread.sleep(100);
                if (RetVal) {
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException ex) {
        }
        catch (FileNotFoundException FEx)
        {

        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");
        return RetVal;
    }

    /**
     * Returns StandardConnect's result. Program, read, verify, erase and device-query operations
     * call it before BeginOperation, and the pass methods call it again for every pass. An
     * interrupt during the 1 ms pauses leaves the result unchanged.
     */
    protected boolean StandardPM3Connect() throws PM3Exceptions {
        boolean RetVal = true;

        try {
            if (Commands.StandardConnect()) {
                Thread.sleep(1);
                if (RetVal) {
                    Thread.sleep(1);
                }
            } else {
                RetVal = false;
            }
        } catch (InterruptedException ex) {
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Same as StandardPM3Connect with longer waits: 1250 ms before the connect, and 1100 ms after
     * it when it succeeds.
     */
    protected boolean StandardPM3Connect1() throws PM3Exceptions {
        boolean RetVal = true;

        try {
            Thread.sleep(1250);
            if (Commands.StandardConnect()) {
                Thread.sleep(100);
                if (RetVal) {
                    Thread.sleep(1000);
                }
            } else {
                RetVal = false;
            }
        } catch (InterruptedException ex) {
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Only writes trace lines and returns false. Connect calls it on an existing connection and
     * does not check the result.
     */
    public boolean SendDatabaseInfo() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendDatabaseInfo()");
        boolean RetVal = false;



        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendDatabaseInfo()");

        return RetVal;
    }

    /**
     * Full programming sequence. It reconnects, takes the busy lock, runs configuration checks and
     * announces PROGRAM_START. Then it optionally checks the device ID, reads preserved ranges
     * back, prepares calibration memory, builds the region options and optionally erases. Last it
     * sends the image if it changed and issues the program command. A PM3Exceptions is printed,
     * kept, and printed again after PROGRAM_DONE; if it carries an MDB exception, that exception
     * is thrown.
     */
    public boolean ProgramDevice() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;

        PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    if (!PreProgram()) {
                        // The empty major message adds no text of its own. The catch appends
                        // FAILED_2_PGM_DEVICE.
                        throw new PM3Exceptions("", PM3Exceptions.Type.MAJOR);
                    }

                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    // Preserved ranges are read from the target into the image before the image is
                    // sent, so programming writes them back unchanged.
                    PreserveMemoryRanges();

                    if (PM3DataBase.GetIsPgmCalMem() && PM3DataBase.IsCalMem()) {
                        boolean ValidCal = false;
                        // The calibration value is valid when its masked bits equal the OR mask.
                        // For example, 0x3454 masked with 0xFF00 gives 0x3400, which matches an OR
                        // mask of 0x3400. An invalid value only prints the message; overwrite is
                        // enabled either way.
                        if ((PM3DataBase.GetCalMemValue() & PM3DataBase.GetCalMemMask()) == PM3DataBase.GetCalMemOrMask()) {
                            ValidCal = true;
                        }
                        if (!ValidCal) {
                            OutputMessage("Target has an invalid calibration memory value (0x%X). Do you still want to continue?", true);
                        }

                        SetCalMemOverwriteStatus(true);
                    }

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);


                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        // GetNextChunk clears OpDes.Regions after handing out a copy. The body
                        // therefore runs once when any region was selected and not at all when
                        // none was.
                        while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                            // A command-line run with neither an image nor changes stops with
                            // error code 32. The finally still ends the operation and sends
                            // PROGRAM_DONE.
                            if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged()) {
                                OutputMessage("NO_IMAGE", true);
                                PM3DataBase.SetErrCode(32);
                                RetVal = false;
                                return RetVal;
                            }

                            // The image is sent only after the memory changed or when the tool
                            // holds none yet. Clearing both flags afterwards makes the next run
                            // reuse the tool's copy.
                            if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                                if (!SendAll(TempOpDes)) {
                                    RetVal = false;
                                    throw new PM3Exceptions();
                                }
                            }
                            PM3DataBase.NoImage(false);
                            PM3DataBase.MemoryChanged(false);
                            // Reads the configuration bits back before programming without storing
                            // them in the image.
                            Fuse2PC();
                            // SendProgramCommand prints the program and verify errors itself when
                            // it fails.
                            RetVal = SendProgramCommand();
                        }
                    }

                    if (PM3DataBase.GetIsPgmCalMem() && PM3DataBase.IsCalMem()) {
                        SetCalMemOverwriteStatus(false);
                    }
                }
            }

        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * Loads the image into the programmer without programming the target. It reconnects, runs the
     * configuration checks and sends the image if it changed. There is no device ID check,
     * preserve, erase or program command. Errors are handled as in ProgramDevice, including the
     * MDB rethrow.
     */
    public boolean TransferDataToPM3() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;

        PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    if (!PreProgram()) {
                        throw new PM3Exceptions("", PM3Exceptions.Type.MAJOR);
                    }

                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);

                    // send the image to the programmer without programming the chip
                    if (RetVal) {
                        while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                            if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged()) {
                                OutputMessage("NO_IMAGE", true);
                                PM3DataBase.SetErrCode(32);
                                RetVal = false;
                                return RetVal;
                            }

                            if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                                if (!SendAll(TempOpDes)) {
                                    RetVal = false;
                                    throw new PM3Exceptions();
                                }
                            }
                            PM3DataBase.NoImage(false);
                            PM3DataBase.MemoryChanged(false);
                        }
                    }
                }
            }

        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * Runs the configuration-bit checker when one is set. Its message is printed when not empty,
     * and the result is false only when the checker says not to continue.
     */
    protected boolean PreProgram() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "PreProgram()");
        boolean RetVal = true;
        ConfigChecksResult CCR = null;

        if (CfgChecker != null) {
            CfgChecker.SetConfigChecks(DetermineConfigChecks());
            CCR = CfgChecker.CheckConfigs();
        }

        if (CCR != null) {
            if (!CCR.Message.isEmpty()) {
                BaseMessages.OutputErrorMessage(CCR.Message, true);
            }
            if (!CCR.Continue) {
                RetVal = false;
            }
        }


        BaseMessages.GetPM3Logger().fine(ExitFunc + "PreProgram()");

        return RetVal;
    }

    /**
     * Returns bit 0x400 when DeviceFamily reports the device's code protection as permanent, and 0
     * otherwise.
     */
    protected long DetermineConfigChecks() {
        long CfgCheckFlags = 0;
        String DevName;

        DevName = PM3DataBase.GetSDeviceName();


        if (DeviceFamily.CPIsPermanent(DevName)) {
            CfgCheckFlags |= 0x400L;
        }


        return CfgCheckFlags;
    }

    /**
     * Programs data memory in passes of 1048576 addresses. Each pass sends its window with
     * SendPgmEEDataBigAPass and then issues the program command, and the loop stops at the first
     * pass that returns false. Unlike ProgramDevice, this method runs no configuration checks or
     * preserve step.
     */
    public boolean ProgramBigEEData() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;
        long startTime, stopTime;
        float TimeTaken;
        // divide by maximum block size of a big A region
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
        int NumPasses;

        startTime = stopTime = 0;
        TimeTaken = 0.0f;

        // The pass count rounds up. For example, Start 0 and End 0x17FFFF give 0x180000 addresses:
        // one full pass plus a remainder of 0x80000, so 2 passes.
        NumPasses = (int) ((End + 1 - Start) / (1048576L));
        if (((End + 1 - Start) % (1048576L)) != 0) {
            NumPasses++;
        }
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);


                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        int m_Pass = 1;
                        for (m_Pass = 0; m_Pass < NumPasses; m_Pass++) {
                            RetVal = SendPgmEEDataBigAPass(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandBigA();
                            }
                            if (!RetVal) {
                                break;
                            }
                        }
                    }

                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * Programs program memory in passes of 1048576 addresses. All passes but the last send a
     * program-memory window and issue the program command for that window. The last pass goes
     * through SendOtherMem, which carries the final window plus every other memory, followed by
     * the other-memory program command.
     */
    public boolean ProgramBigA() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;
        // divide by maximum block size of a big A region
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        int NumPasses;

        // For example, 0x280000 addresses give 3 passes. Passes 0 and 1 are program-only, and pass
        // 2 also carries the other memories.
        NumPasses = (int) ((End + 1 - Start) / (1048576L));
        if (((End + 1 - Start) % (1048576L)) != 0) {
            NumPasses++;
        }
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    OpDescriptor OpDes = new OpDescriptor();
                    SetMemoryRegionOptions(OpDes);

                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        // Declared outside the loop so its final value becomes the last pass
                        // number. After a full loop it equals NumPasses minus 1, and with a single
                        // pass the loop is skipped and it stays 0.
                        int m_Pass = 1;
                        for (m_Pass = 0; m_Pass < NumPasses - 1; m_Pass++) {
                            RetVal = SendPgmBigAPass(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandBigPgmMem();
                            }
                            if (!RetVal) {
                                break;
                            }
                        }
                        // the last pass carries the remaining memory regions
                        if (RetVal) {
                            // Skipped when a program-only pass failed.
                            RetVal = SendOtherMem(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandOtherMem();
                            }
                        }

                    }

                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * True when ConnectToDevice reports that the tool reached the expected device.
     */
    protected boolean DeviceIdCheck() throws PM3Exceptions {
        boolean RetVal = false;

        if (Commands.ConnectToDevice()) {
            RetVal = true;
        }

        return RetVal;
    }

    /**
     * For each enabled preserve option, asks the tool for the target's contents and reads them
     * into the image. Program memory uses the preserve-range request and ReadPgmMemForPreserve.
     * Data memory is stored directly. The ID memory request reads every memory through
     * ReadUserIdForPreserve, but stores only the ID memory.
     */
    protected void PreserveMemoryRanges() throws PM3Exceptions, MDBCommonToolException {
        int RetVal1 = 0;

        if (PM3DataBase.GetIsPreservePgmMem()) {
            Commands.PC2PreserveRange();
            RetVal1 = Commands.SendPC2All();
            ReadPgmMemForPreserve(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
        }


        if (PM3DataBase.GetIsPreserveEEPROMMem()) {
            RetVal1 = Commands.SendEEDATA2PC();
            ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), true);
            // After the data memory bytes the exchange continues: two bytes are received, then a
            // single 0x00 byte is sent back before the next step.
            Commands.Receive(2);
            byte[] buf = new byte[1];
            buf[0] = 0x00;
            Commands.Send(buf, 1);

        }


        if (PM3DataBase.GetIsPreserveIDMem()) {
            RetVal1 = Commands.SendPC2All();
            // The program range is passed through; ReadUserIdForPreserve takes each memory's own
            // range from the database.
            ReadUserIdForPreserve(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
        }
    }

    public void SetConfigChecker(ConfigBitsCheckerInterface CFI) {
        CfgChecker = CFI;
    }

    /**
     * Also writes the flag into the database, so PM3DataBase must already be set.
     */
    public void SetProductionProgrammer(boolean IsProductionProgrammer) {
        ProductionProgrammer = IsProductionProgrammer;
        PM3DataBase.SetProductionProgrammer(IsProductionProgrammer);
    }

    /**
     * Erases the whole target. Unlike programming, the device ID is checked before the busy lock
     * is taken. Errors get BULK_ERASE_FAILED as the major message, are printed, and give false,
     * and EndOperation runs on every path.
     */
    public boolean BulkEraseDevice() {
        boolean RetVal = true;

        SelectEntireDeviceForOperation();
        try {
            if (StandardPM3Connect()) {
                if (PM3DataBase.GetDeviceIdCheck()) {
                    if (!DeviceIdCheck()) {
                        RetVal = false;
                        throw new PM3Exceptions();
                    }
                }

                if ((RetVal = BeginOperation())) {
                    if (!SendEraseFlashCommand()) {
                        RetVal = false;
                        throw new PM3Exceptions();
                    }
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            EndOperation();
        }

        return RetVal;
    }

    /**
     * True only when the tool reports the erase succeeded.
     */
    protected boolean SendEraseFlashCommand() throws PM3Exceptions {
        boolean RetVal = false;

        if (Commands.EraseFlash()) {
            RetVal = true;
        }

        return RetVal;
    }

    /**
     * Set by SetMemUsedUtil. When it is null, SetMemoryRegionOptions keeps the database's
     * selections instead of calculating them from the used memory.
     */
    UsedMemoryUtil UsedMem = null;

    /**
     * Fills OpDes with a region bitmask and per-memory offset ranges. When a used-memory utility
     * is set and auto range is on, it first selects program, ID and data memory from the used
     * ranges. Each memory with a nonzero end address and its selection flag set then adds its bit:
     * 0x0001 program or auxiliary, 0x0002 data, 0x0004 ID, 0x0008 config, 0x0010 test, 0x0020
     * calibration, 0x0100 boot. Offsets are relative to each memory's start address.
     */
    protected void SetMemoryRegionOptions(OpDescriptor OpDes) {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "SetMemoryRegionOptions(OPDescriptor)");
        long BootConfigEndAddr = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        int Region, EndAddr, StartAddr, PgmArraySize;
        ArrayList<MemoryRegion> MR = null;
        PM3Data.MemData[] TempData = null;
        if (UsedMem != null) {
            if (PM3DataBase.GetAutoCalculateRange()) {
                TempData = PM3DataBase.GetMemDataSettings();
                MR = UsedMem.getUsedMemoryRanges(ProgramMemory.class, PM3DataBase.GetMemDataPgmBoundary(PM3DataInterface.MemTypes.PM3_PGM));
                if (MR != null && (PgmArraySize = MR.size()) > 0) {
                    // For example, used ranges ending with getAddressEnd values 0x400 and 0x1000,
                    // the first starting at 0x0, select 0x0 to 0xFFF.
                    PM3DataBase.SetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM, MR.get(0).getAddressStart());
                    PM3DataBase.SetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM, MR.get(PgmArraySize - 1).getAddressEnd() - 1);
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM, true);
                } else {
                    // No used program ranges clears the program selection, so no program bit is
                    // set below.
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM, false);
                }
                MR = UsedMem.getUsedMemoryRanges(UserID.class);
                if (MR != null && MR.size() > 0) {
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID, true);
                } else {
                    PM3DataBase.SetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID, false);
                }
                // Devices with flash data take the data-memory selection from FlashData ranges,
                // and others from EEData ranges.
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
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                Region = OpDes.GetRegions();
                Region |= 0x0100;
                OpDes.SetRegions(Region);
                // The boot range ends one below the debug executive start. For example, boot start
                // 0x1FC00000 and debug executive at 0x1FC02000 give an end offset of 0x1FFF.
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
                // For example, memory start 0x1D000000 with selection 0x1D001000 to 0x1D007FFF
                // gives offsets 0x1000 to 0x7FFF.
                StartAddr = (int) PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
                EndAddr = (int) PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) - (int) PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
                OpDes.SetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm, StartAddr);
                OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm, EndAddr);
            }
        }
        if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_AUX) != 0x0) {
            if (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) {
                // Auxiliary memory sets the same 0x0001 bit and writes the Pgm member, so when
                // both are selected the auxiliary offsets replace the program offsets.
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
                // Data, ID, config and test ranges always start at offset 0; only the end comes
                // from the selection.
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
                // Calibration memory adds its bit without any address range.
                Region = OpDes.GetRegions();
                Region |= 0x0020;
                OpDes.SetRegions(Region);
            }
        }
        // The settings fetched before the auto-range step are handed back to the database once
        // OpDes is built.
        if (TempData != null) {
            PM3DataBase.SetMemDataSettings(TempData);
        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "SetMemoryRegionOptions(OPDescriptor)");
    }

    //method to allow for BigA
    protected OpDescriptor GetNextChunk(OpDescriptor OpDes) {
        // Returns a copy of OpDes while any region bit is set, otherwise null. In both cases it
        // clears the caller's Regions, so a loop over it ends after at most one chunk.
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetNextChunk(OpDescriptor)");
        OpDescriptor NewOpDes = null;
        if (OpDes.Regions != 0x0000) {
            NewOpDes = OpDes.Clone();
        }
        OpDes.Regions = 0x0000;
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetNextChunk(OpDescriptor)");
        return NewOpDes;
    }

    //method to allow for BigA
    protected MemoryWriteInfo GetNextChunk(MemoryWriteInfo WriteInfo) {
        // Returns a copy of WriteInfo with its own copy of DataBuf, then nulls the caller's
        // buffer, so a second call returns null.
        MemoryWriteInfo MWI = null;
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetNextChunk(MemoryWriteInfo)");
        if (WriteInfo.DataBuf != null) {
            MWI = WriteInfo.Clone();
            MWI.DataBuf = new byte[MWI.DataBuf.length];
            System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, WriteInfo.DataBuf.length);
            WriteInfo.DataBuf = null;
        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetNextChunk(MemoryWriteInfo)");
        return MWI;
    }

    /**
     * Tells the tool an image follows, then sends each memory the database lists, in the order
     * program, auxiliary, boot, data, ID, configuration and its six variants. Voltages, checksum
     * and the tool's status come last. Each step runs only if every earlier one succeeded, and a
     * PM3Exceptions is rethrown to the caller.
     */
    protected boolean SendAll(OpDescriptor OpDes) throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        long BootConfigEndAddr = PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);

        Commands.SendAll2PC();
        try {
            if (PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG) != 0x0) {
                if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                    BootConfigEndAddr = PM3DataBase.GetDebugExecStartAddr() - 1;
                }
            }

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
                // The configuration variants go through SendCfgMem, which reads the bytes from the
                // PM3_CFG memory and offsets them from the PM3_CFG start.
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
                // The tool's status after the checksum is the final result; false means it did not
                // accept the image.
                RetVal = ReceiveStatus();
            }

        } catch (PM3Exceptions PM3Ex) {
            RetVal = false;
            throw PM3Ex;
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }

    /**
     * Sends one 1048576-address data-memory window. It reconnects, sends the pass-number command
     * and the pass number as one byte, then the window, voltages, checksum and status. A rejected
     * status sets error code 8. The byte cast wraps pass 256 to 0.
     */
    protected boolean SendPgmEEDataBigAPass(OpDescriptor OpDes, int PassNum) throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];

        if (StandardPM3Connect()) {
            if (Commands.Pc2PassNum()) {
                buf[0] = (byte) PassNum;
                Commands.Send(buf, 1);
                try {
                    if (RetVal && PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) {
                        if (Commands.Pc2PassData()) {
                            // each pass covers a 1 MB window of the data memory
                            long Start = 1024 * 1024 * PassNum;
                            // A window is cut at the selected end. For example, selected end
                            // 0x17FFFF on pass 1 starts at 0x100000; 0x7FFFF is below 0x100000, so
                            // 0x100000 to 0x17FFFF is sent.
                            if ((PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE) - Start) < 1024 * 1024) {
                                RetVal = SendEEDataMem(Start, PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE));
                            } else {
                                RetVal = SendEEDataMem(Start, Start + (1024 * 1024) - 1);
                            }
                        }

                        if (RetVal) {
                            RetVal = SendVoltages(PM3DataBase.GetVoltages());
                        }

                        if (RetVal) {
                            RetVal = SendChecksum();
                        }

                        if (RetVal) {
                            RetVal = ReceiveStatus();
                            if (!RetVal) {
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

    protected boolean SendPgmBigAPass(OpDescriptor OpDes, int PassNum)
                                                              throws PM3Exceptions
    {
        // Sends one full program-memory window for a pass that is not the last. The window starts
        // at the selected program start plus PassNum times 1048576 and always spans 1048576
        // addresses. For example, start 0x1D000000 on pass 1 gives 0x1D100000 to 0x1D1FFFFF. A
        // 5000 ms pause comes before the status is read, and a rejected status sets error code 8.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];
        if (StandardPM3Connect())
        {
            if (Commands.Pc2PassNum())
            {
                buf[0] = (byte)PassNum;
                Commands.Send(buf, 1);
                try
                {
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM))
                    {
                        if (Commands.Pc2PassData()) {
                            long Start =
                                PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
                                1048576 * PassNum;
                            RetVal = SendPgmMem(Start,
                                                Start + 1048575L);
                        }
                        if (RetVal) {
                            RetVal = SendVoltages(PM3DataBase.GetVoltages());
                        }
                        if (RetVal) {
                            RetVal = SendChecksum();
                        }
                        //pause to allow device to complete
                        Sleep(5000L);
                        if (RetVal) {
                            RetVal = ReceiveStatus();
                            if(!RetVal)
                            {
                                PM3DataBase.SetErrCode(8);
                            }
                        }
                    }
                }
                catch(PM3Exceptions PM3Ex)
                {
                    RetVal = false;
                    throw PM3Ex;
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }
    protected boolean SendOtherMem(OpDescriptor OpDes, int PassNum)
                                              throws PM3Exceptions {
        // Sends the last pass: the pass number, then the image announcement, then the final
        // program window followed by every other memory, in the same order as SendAll. Voltages,
        // checksum and status come last. For example, program end 0x1D27FFFF on pass 2 from start
        // 0x1D000000 gives the window 0x1D200000 to 0x1D27FFFF.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        long BootConfigEndAddr = PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];
        if (StandardPM3Connect())
        {
            if (Commands.Pc2PassNum())
            {
                buf[0] = (byte)PassNum;
                Commands.Send(buf, 1);
                long Start =
                    PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
                    1048576 * PassNum;
                // Here the image announcement follows the pass number. SendAll sends it at its own
                // start.
                Commands.SendAll2PC();
                try
                {
                    if (PM3DataBase.GetMemDataEndAddr(MemTypes.PM3_BTCFG) != 0 &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
                        BootConfigEndAddr =
                            PM3DataBase.GetDebugExecStartAddr() - 1L;
                    }

                    // The program window uses the same 1048576-address pass arithmetic as
                    // SendPgmBigAPass, cut at the end of program memory.
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM)) {
                        RetVal = SendPgmMem(Start,
                                            Math.min(Start + 1048575L,
                                                     PM3DataBase.GetMemDataEndAddr(MemTypes.PM3_PGM)));
                        }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_AUX)) {
                        RetVal = SendPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_AUX),
                                            PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_AUX));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
                        RetVal = SendBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BTCFG),
                                             PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_EE)) {
                        RetVal = SendEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_EE),
                                               PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_EE));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_USERID)) {
                        RetVal = SendUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_USERID),
                                               PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_USERID));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_CFG),
                                            PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG));
                    }
                    if (RetVal) {
                        RetVal = SendVoltages(PM3DataBase.GetVoltages());
                    }
                    if (RetVal) {
                        RetVal = SendChecksum();
                    }
                    if (RetVal) {
                        RetVal = ReceiveStatus();
                    }
                }
                catch(PM3Exceptions PM3Ex)
                {
                    RetVal = false;
                    throw PM3Ex;
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }

    protected boolean SendProgramCommand() throws PM3Exceptions {
        // Issues the program command for the image already in the tool. On failure it adds an
        // error-report header and lists the program and verify errors before returning false. The
        // big-memory variants below follow the same pattern with their own commands.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgram()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * Program command sent after each data-memory pass of ProgramBigEEData.
     */
    protected boolean SendProgramCommandBigA() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramBigA()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * Verify command sent after each data-memory pass of VerifyBigEEDevice.
     */
    protected boolean SendVerifyCommandBigA() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendVerifyBigA()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * This no-argument overload sends a single command. The overload that takes a descriptor and
     * pass number sends a whole data-memory window.
     */
    protected boolean SendPgmEEDataBigAPass() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommandBigEEData()");
        boolean RetVal = false;
        if (Commands.SendPgmEEDataBigAPass()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    /**
     * Program command for a program-only pass of ProgramBigA.
     */
    protected boolean SendProgramCommandBigPgmMem() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramBigPgmMem()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    /**
     * Program command for the last pass of ProgramBigA, which also covers the non-program
     * memories.
     */
    protected boolean SendProgramCommandOtherMem() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramOtherMem()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    private boolean RecieveBigPgmMem(int PassNum) throws PM3Exceptions {
        // Reads one full 1048576-address program window for a pass that is not the last, starting
        // at the selected program start plus PassNum times 1048576, and stores it. Voltages and
        // checksum follow. It returns true; failures surface only as PM3Exceptions.
        boolean RetVal = true;
        long Start =
            PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
            1048576 * PassNum;
        ReadPgmMem(Start,
                   Start + 1048575L,
                   true);
        GetVoltsAndChecksum();
        return RetVal;
    }

    private boolean RecieveOtherMem(int PassNum) throws PM3Exceptions {
        // Reads the last pass for ReadBigA: a full program window, then auxiliary through
        // ReadPgmMem, data, boot, ID, configuration and its six variants, each stored. Voltages
        // and checksum come last.
        boolean RetVal = true;
        long Start =
            PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
            1048576 * PassNum;
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM)) {
            ReadPgmMem(Start,
                       Start + 1048575L,
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_AUX)) {
            ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_AUX),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_AUX),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_EE)) {
            ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_EE),
                      PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_EE),
                      true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
            ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BTCFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG),
                        true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_USERID)) {
            ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_USERID),
                          PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_USERID),
                          true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_CFG),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_CFG),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG),
                   PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG),
                   true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                   PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                   true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                       true);
        }
        GetVoltsAndChecksum();
        return RetVal;
    }

    protected void SetCalMemOverwriteStatus(boolean bStatus)
                                                throws PM3Exceptions
    {
        // Sends 1 to allow the calibration word to be overwritten and 0 to stop it. ProgramDevice
        // enables it before sending the image and disables it after programming.
        byte[] buf = new byte[2];
        long CalMem = PM3DataBase.GetCalMemValue();
        buf[0] = (byte)(CalMem & 0xFF);
        buf[1] = (byte)((CalMem >> 8) & 0xFF);
        if(bStatus) {
            Commands.PgmOscCal((byte)1);
        }
        else {
            Commands.PgmOscCal((byte)0);
        }
    }
    
    public boolean CheckOpFailures()
    {
        // Only writes trace lines and returns true.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckOpFailures()");
        boolean RetVal = true;

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckOpFailures()");
        return RetVal;
    }
    
    protected boolean SendPgmMem(long StartAddress, long EndAddress)
                                         throws PM3Exceptions {
        // Takes the range's bytes from the program PhysicalMemory, lets DeviceFamily reorder them
        // and give the count to send, and writes them at an offset from the program memory start.
        // For example, program start 0x1D000000 and StartAddress 0x1D100000 give offset 0x100000.
        // Auxiliary ranges also come through here and read from the program memory.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        long NumBytes = 0;
        Buf = GetMemoryContent(MemTypes.PM3_PGM, StartAddress, EndAddress);
        NumBytes = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null)
        {
            long StartAddr =
                StartAddress -
                PM3DataBase.GetMemDataStartAddr(MemTypes.PM3_PGM);
            RetVal = Commands.WritePgmMem(StartAddr,
                                          NumBytes,
                                          Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendPgmMem(long, long)");
        return RetVal;
    }   

    
    //protected member functions
    //Most member functions can be protected such that a subclass has
    //access to these functions and the public functions can be
    //overridden if necessary.
    
  

    protected boolean ReadPgmMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // DeviceFamily gives the byte count for the range and reorders the received bytes. The
        // result is stored only when the read succeeded, program memory is selected and
        // SetMemContent is true. With auto range off and a user range (start below end) that
        // differs from the request, the buffer is stored at the user start with the user range's
        // byte count. Otherwise the whole buffer is stored at StartAddress.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");        
        
        long StartAddr = StartAddress;
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);

        // adjust the byte order of the received data
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);


        long RangeStartAddr = PM3DataBase.GetUserEnteredPgmStartAddr();
        long RangeEndAddr = PM3DataBase.GetUserEnteredPgmEndAddr();
        long Range = DeviceFamily.GetNumBytesForPgmMemReceiveRange(RangeStartAddr,
                RangeEndAddr, 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));


        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) && SetMemContent) {
            if ((PM3DataBase.GetAutoCalculateRange() == false) &&  (RangeStartAddr < RangeEndAddr) &&
                    (StartAddr != RangeStartAddr || EndAddress != RangeEndAddr)){
                 SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, RangeStartAddr, (int)Range, Buf);
            }
            else 
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, StartAddr, Buf.length, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return (RetVal);
    }
    
    
    
    protected boolean ReadAuxMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // Sized with the auxiliary bytes-per-address, but stored in the program PhysicalMemory,
        // because GetMemory has no auxiliary entry. It is gated by the auxiliary selection flag.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");        
        
        long StartAddr = StartAddress;
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_AUX));

        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);

        // adjust the byte order of the received data
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);


        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, StartAddr, Buf.length, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return (RetVal);
    }
    

    protected boolean ReadPgmMemForPreserve(long StartAddress, long EndAddress) 
                throws PM3Exceptions  {
        // Reads the whole requested program range, then copies the preserve window within the
        // buffer from offset preserve-start times bytes-per-address to offset StartAddr.
        // System.arraycopy handles the overlap as if through a temporary copy. The buffer is then
        // reordered and stored at the preserve start with the preserve byte count. The other
        // memories are read without storing them, and voltages and checksum follow.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        long PreserveStartAddr = PM3DataBase.GetPreservePgmMemStart();
        long PreserveEndAddr = PM3DataBase.GetPreservePgmMemEnd();
        long Range = DeviceFamily.GetNumBytesForPgmMemReceiveRange(
                PreserveStartAddr,
                PreserveEndAddr,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));
        
                    RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
                    
                    int AddressForPreserve = (int)PreserveStartAddr * 
                    PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
                    
                    // PIC32MX addresses are rebased by 0x1D000000 before copying
                    if (PM3DataBase.IsPIC32MXPart() ) {
                        // PIC32MX addresses are rebased before use as offsets. For example, with 1
                        // byte per address, preserve start 0x1D004000 and StartAddr 0x1D000000,
                        // the copy runs from offset 0x4000 to offset 0.
                        System.arraycopy(Buf, (AddressForPreserve-0x1D000000), 
                                Buf, (int)(StartAddr-0x1D000000), (int)Range);
                    }
                    else
                         System.arraycopy(Buf, AddressForPreserve, (Buf), (int)StartAddr, (int)Range);
                     
                    // adjust the byte order of the received data
                    Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);  
                    
                    if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM))) {
                        SetMemoryContent(PM3DataInterface.MemTypes.PM3_PGM, PreserveStartAddr, Range, Buf);
                    }
                    
                // get aux memory blob
                if (RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_AUX))) {
                    this.ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_AUX),
                            PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_AUX), false);
                }
                    
                // get Eeprom memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE))) {
                     this.ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), false);
                }
                // get boot memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG))) {
                    this.ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG), false);
                }
                // get user ID memory blob
                if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID))) {
                     this.ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID), false);
                }                
                // get config memory blob
                if ( RetVal &&  ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)))) {
                     this.ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG), false);
                }      
                
        // read voltages and checksum
        this.GetVoltsAndChecksum();
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return(RetVal);
    }    
    
    protected boolean ReadUserIdForPreserve(long StartAddress, long EndAddress) 
                throws PM3Exceptions  {
        // Reads every memory the database lists, but stores only the user ID memory (SetMemContent
        // true). The other reads pass false, so only the ID values are refreshed in the image.
        // Voltages and checksum follow.
        boolean RetVal = true;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM));

        byte[] Buf = new byte[(int)NumBytes];

        // get program memory blob
        if ( RetVal && (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_PGM))) {
                     this.ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM), false);
        }
        // get Eeprom memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_EE)) )) {
                     this.ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), false);
        }
        // get boot memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_BTCFG)) )) {
                     this.ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG), false);
        }
        // get user ID memory blob
        if ( RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_USERID)) )) {
                     this.ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID), true);
        }             
        // get config memory blob
        if (RetVal && ((PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) )) {
                     this.ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG), 
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG), false);
        }      
                
        // read voltages and checksum
        this.GetVoltsAndChecksum();
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return(RetVal);
    }      
    

    protected boolean ReadBootMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // The byte count is the inclusive address span times the boot bytes-per-address. For
        // example, 0x1FC00000 to 0x1FC02FFF at 1 byte per address gives 0x3000 bytes. It uses the
        // program-memory read command.
        boolean RetVal;
        RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadPgmMem(long, long)");
        
        long StartAddr = StartAddress;
        
        
        long NumBytes = (EndAddress  - StartAddress + 1) *
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);

        if (RetVal && (PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG))
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_BTCFG, StartAddr, NumBytes, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
         return(RetVal);
    }
    
    
    
    protected boolean ReadEEMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // Same size rule with the data-memory bytes-per-address. It uses the program-memory read
        // command with data-memory byte reordering, and stores into the data memory when it is
        // selected.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadEEMem(long, long)");
        
        long StartAddr = StartAddress;
        
        long NumBytes = (EndAddress  - StartAddress + 1) *
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_EE);
        byte[] Buf = new byte[(int)NumBytes];

        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);    
        
        Buf = DeviceFamily.AdjEEMemByteOrderAfterReceive(StartAddr, Buf, (int)NumBytes);  
        
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_EE, StartAddr, NumBytes, Buf);}
 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

     /*
     * Send the specified boot memory out the PGM port.
     */
    protected boolean SendBootMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        // Takes boot memory bytes from the image, lets DeviceFamily reorder them, and sends
        // Buf.length bytes at an offset from the boot memory start.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent(PM3DataInterface.MemTypes.PM3_BTCFG,StartAddress, EndAddress);
        DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            long StartAddr = StartAddress -
                    PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
            RetVal = Commands.WritePgmMem(StartAddr, Buf.length, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendPgmMem(long, long)");
        return RetVal;
    }
    
    
     protected boolean SendEEDataMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        // Sends data memory at an offset from the data memory start. The big-data passes call it
        // with windows counted from 0, so the offset subtracts the memory's start from that window
        // start.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "WriteEEDataMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_EE, StartAddress, EndAddress);
        DeviceFamily.AdjEEMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            long StartAddr = StartAddress - PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
            RetVal = Commands.WritePgmMem(StartAddr, Buf.length, Buf);
        } 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WriteEEDataMem(long, long)");
        return RetVal;
    }
    
    
      protected boolean SendUserIdMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        // NumOfBytes is the address difference without +1. Above 0x20, the ID bytes are reordered
        // as user ID and the count from DeviceFamily is sent. Otherwise they are reordered like
        // configuration bytes and the whole buffer length is sent. For example, 0x800FF8 to
        // 0x800FFF gives 7, so it takes the configuration path. Both paths use the configuration
        // write command.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "WriteUserIdMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        int NumBytes = 0;
        int NumOfBytes =(int)(EndAddress-StartAddress);
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_USERID, StartAddress, EndAddress);
        if (NumOfBytes > 0x20)
            NumBytes = DeviceFamily.AdjUserIDByteOrderForSend(Buf, Buf.length);
        else
            NumBytes = DeviceFamily.AdjCfgMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null) {
            long StartAddr = StartAddress - PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_USERID);
            if (NumOfBytes > 0x20)
                RetVal = Commands.WriteCfgMem(StartAddr, NumBytes, Buf);
            else
                RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
        } 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WriteIserIdMem(long, long)");
        return RetVal;
    }
    

    /*
     * Send the specified config memory out the PGM port.
     */
    protected boolean SendCfgMem(long StartAddress, long EndAddress)
            throws PM3Exceptions {
        // Reads from the PM3_CFG memory whatever configuration range it is given, and sends the
        // whole buffer at an offset from the PM3_CFG start.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        Buf = this.GetMemoryContent( PM3DataInterface.MemTypes.PM3_CFG, StartAddress, EndAddress);
        long NumBytes = DeviceFamily.AdjCfgMemByteOrderForSend(Buf, Buf.length); 
        if (Buf != null) {
            long StartAddr = StartAddress -
                    PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_CFG);
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }


    /*
     * Send the specified voltages to the tool.
     */
    protected boolean SendVoltages(byte[] Buf)
            throws PM3Exceptions {
        // Sends the database's voltage bytes unchanged with their length.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        RetVal = Commands.WriteVoltages(Buf.length, Buf); 
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }
    
    
    protected boolean SendChecksum()
            throws PM3Exceptions {
        // The command takes no arguments; the tool is asked to accept the checksum for the image
        // just sent.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        RetVal = Commands.WriteChecksum();
        
        BaseMessages.GetPM3Logger().fine(ExitFunc + "WritePgmMem(long, long)");
        return RetVal;
    }
    
    
    
    protected boolean ReadCfgMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // Byte count is the inclusive span times the configuration bytes-per-address. It uses the
        // configuration read command and reordering, and stores into the PM3_CFG memory when
        // configuration memory is selected and SetMemContent is true.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadCfgMem(long, long)");
        
        long StartAddr = StartAddress;

        long NumBytes = (EndAddress  - StartAddress + 1) * 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_CFG);
        byte[] Buf = new byte[(int)NumBytes];
        
        RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
        
        Buf = DeviceFamily.AdjCFGMemByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)
                && SetMemContent) {
            SetMemoryContent(PM3DataInterface.MemTypes.PM3_CFG, StartAddr, NumBytes, Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadCfgMem(long, long)");
        return RetVal;
    }
    

    protected boolean ReadUserIDMem(long StartAddress, long EndAddress, boolean SetMemContent)
                throws PM3Exceptions  {
        // dsPIC30 subfamilies get their byte count and byte order from the family's user-ID rules.
        // Others use the inclusive span times the configuration bytes-per-address with
        // configuration byte order; for example, 4 addresses at 2 bytes give 8 bytes. The result
        // is stored into the user ID memory when it is selected.
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadUserIDMem(long, long)");
        
        
        long StartAddr = StartAddress;       
        
        long NumBytes = 0;
        if ((PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
            NumBytes = DeviceFamily.GetNumBytesForUserIDReceive(StartAddress, EndAddress,
                    PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_USERID));
        }
        else {        
          NumBytes = (EndAddress  - StartAddress + 1) * 
                PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_CFG);
        }
        byte[] Buf = new byte[(int)NumBytes];
        
        RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
        if ( (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
            Buf = DeviceFamily.AdjUserIDByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        }
        else {
            Buf = DeviceFamily.AdjCFGMemByteOrderAfterReceive(StartAddr, Buf,  (int)NumBytes);
        }
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)
                && SetMemContent) {
            if ((PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30) ||
                     (PM3DataBase.GetPicSubFamily() == FamilyDefinitions.SubFamily.DSPIC30SMPS)){      
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_USERID, StartAddr, Buf.length, Buf);
            }
            else {
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_USERID, StartAddr, NumBytes, Buf);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadCfgMem(long, long)");
        return RetVal;
    }

    /**
     * Reads voltages and checksum, which the tool sends after each image or pass.
     */
    void GetVoltsAndChecksum() throws PM3Exceptions {
        Commands.ReadVoltsAndChecksum();
    }

    /**
     * Returns the tool's status verdict after an image, voltages and checksum were sent.
     */
    boolean ReceiveStatus() throws PM3Exceptions {
        boolean RetVal = false;

        RetVal = Commands.GetStatus();

        return RetVal;
    }

    void GetChecksum() throws PM3Exceptions {
        Commands.GetCSum();
    }

    /**
     * Returns -1 when the connect fails, the busy lock cannot be taken, or a PM3Exceptions occurs.
     * Errors are printed with BULK_ERASE_FAILED as the major message. GetDeviceID and
     * GetDeviceIDRevision below follow the same pattern with 0 as their fallback.
     */
    public int GetDeviceCSum() throws PM3Exceptions {
        int CSum = -1;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    CSum = Commands.ReadChecksumfromDevice();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return CSum;
    }

    public int GetDeviceID() throws PM3Exceptions {
        int DeviceId = 0;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    DeviceId = Commands.ReadDeviceID();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return DeviceId;
    }

    public int GetDeviceIDRevision() throws PM3Exceptions {
        int DeviceIdRevision = 0;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    DeviceIdRevision = Commands.ReadDeviceIDRevision();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return DeviceIdRevision;
    }

    /**
     * Requests the configuration bits only when the device has configuration memory, and reads
     * them back without storing them in the image.
     */
    public void Fuse2PC() throws PM3Exceptions {

        if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) {
            if (Commands.SendFuse2PC()) {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        false);
            }
        }
    }

    /**
     * Requests the tool's image and receives it. Like the other read paths, this method ends the
     * operation on every exit.
     */
    protected boolean TransferToPC() {
        // The image is received only when sendCommand does not return -1. Errors are printed with
        // FAILED_2_READ_DEVICE as the major message.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();
        SetMemoryRegionOptions(OpDes);


        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    //Send command asking for image and then get the image back.
                    if (Commands.sendCommand((short) 85) != -1) {
                        RetVal = recieveImage();
                    }
                } else {
                    RetVal = false;

                }

            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            EndOperation();
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    protected boolean ReadDevice(OpDescriptor ReadOptions, boolean CompoundOperation) {
        // CompoundOperation true means the caller already holds the operation. The || then skips
        // BeginOperation, and the UPLOAD events and EndOperation are skipped as well. The device
        // ID check runs before the busy lock is taken. The tool is asked for everything and
        // recieveImage stores the result.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);


        try {
            if (StandardPM3Connect()) {
                //If requested check to see that we are connecting to the correct device
                if (PM3DataBase.GetDeviceIdCheck()) {
                    boolean ValidDevId = DeviceIdCheck();
                    if (!ValidDevId) {
                        RetVal = false;
                        throw new PM3Exceptions();
                    }
                }

                // In a compound call RetVal keeps its earlier value, because the BeginOperation
                // assignment is short-circuited.
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }
                    //Send command asking for image and then get the image back.
                    Commands.SendPC2All();
                    RetVal = recieveImage();
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }


    protected boolean ReceiveTestMemory(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions {
        // When the user has entered a test range (start below end) that differs from the request,
        // the range command goes first; PIC32MX parts use the 32-bit variant. The test data is
        // then requested and read with program byte order, and stored when the read succeeded,
        // test memory is selected and SetMemContent is true.
        boolean RetVal = false;
        long StartAddr = StartAddress;
        long NumBytes =
                DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                        PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_TEST));
        byte[] Buf;
        Buf = new byte[(int) NumBytes];
        long RangeStartAddr, RangeEndAddr;
        RangeStartAddr = PM3DataBase.GetUserEnteredTestStartAddr();
        RangeEndAddr = PM3DataBase.GetUserEnteredTestEndAddr();

        // If the requested addresses differ from the user entered test range then
        // the test range has to be sent before starting the upload
        if (RangeStartAddr < RangeEndAddr) {
            if ((StartAddr != RangeStartAddr) || (EndAddress != RangeEndAddr)) {
                if (PM3DataBase.IsPIC32MXPart()) {
                    Commands.PC2TestRange32();
                } else {
                    Commands.PC2TestRange();
                }
            }
        }
        RetVal = Commands.SendTestMemory2PC();
        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);

        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_TEST)) {
            if (SetMemContent) {
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_TEST, StartAddr, Buf.length, Buf);
            }
        }

        return RetVal;
    }

    protected boolean ReadBigEEData(OpDescriptor ReadOptions, boolean CompoundOperation) {
        // Reads data memory in passes of 1048576 addresses counted from address 0. Pass p reads
        // 1048576*p to 1048576*(p+1)-1, then voltages and checksum. For example, 3 passes read 0
        // to 0xFFFFF, 0x100000 to 0x1FFFFF and 0x200000 to 0x2FFFFF. Compound calls skip the lock
        // and events as in ReadDevice.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        byte[] buf = new byte[1];

        //get low and high for eeData
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
        int NumPasses = (int) ((End + 1 - Start) / 1048576L);

        if (((End + 1 - Start) % 1048576L) != 0) {
            NumPasses++;
        }


        try {
            if (StandardPM3Connect()) {
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }

                    for (int m_Pass = 0; m_Pass < NumPasses; m_Pass++) {

                        if (Commands.Pc2PassNum()) {
                            // Assign the pass number as an unsigned byte to the first position in the buffer
                            buf[0] = (byte) m_Pass;
                        }
                        // The pass byte is written only when Pc2PassNum succeeds, but the byte is
                        // sent either way.
                        Commands.Send(buf, 1);

                        if (Commands.ReadData2PC()) {
                            ReadEEMem(1048576 * m_Pass, 1048576 * (m_Pass + 1) - 1, true);
                        }
                        GetVoltsAndChecksum();
                    }

                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    protected boolean ReadBigA(OpDescriptor ReadOptions, boolean CompoundOperation) {
        // Reads program memory in passes of 1048576 addresses. Each pass but the last requests one
        // window and reads it with RecieveBigPgmMem. The last pass asks for everything and reads
        // the final window plus every other memory with RecieveOtherMem. After the loop m_Pass
        // holds NumPasses minus 1, or 0 when there is a single pass.
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        byte[] buf = new byte[1];

        //get low and high for program memory
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        int NumPasses = (int) ((End + 1 - Start) / 1048576L);

        if (((End + 1 - Start) % 1048576L) != 0) {
            NumPasses++;
        }


        try {
            if (StandardPM3Connect()) {
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }

                    int m_Pass = 1;
                    for (m_Pass = 0; m_Pass < NumPasses - 1; m_Pass++) {

                        if (Commands.Pc2PassNum()) {
                            // Assign the pass number as an unsigned byte to the first position in the buffer
                            buf[0] = (byte) m_Pass;
                        }
                        Commands.Send(buf, 1);
                        Commands.PassData2PC();
                        RecieveBigPgmMem(m_Pass);
                    }

                    if (Commands.Pc2PassNum()) {
                        // Assign the pass number as an unsigned byte to the first position in the buffer
                        buf[0] = (byte) m_Pass;
                    }
                    Commands.Send(buf, 1);
                    Commands.SendPC2All();
                    RecieveOtherMem(m_Pass);
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }


    /**
     * The address arguments are not passed on; the tool checks with only the command. The
     * blank-check and verify helpers below follow the same form for their own memories.
     */
    protected boolean BlankCheckPgmMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "Blank checkPgmMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckPgmMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckBootMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckBootMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckBootMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckEEDataMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckEEDataMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckEEDataMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckUserIdMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckUserIdMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckUserIdMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckCfgMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckCfgMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckCfgMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    /**
     * Blank-checks each selected memory in turn and returns false at the first one that is not
     * blank. An early return still runs the finally block, which ends the operation and prints
     * BLANK_CHECK_FAILED, since RetVal is false at that point.
     */
    protected boolean BlankCheckDevice() {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();
        OpDescriptor TempOpDes;

        SetMemoryRegionOptions(OpDes);

        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    // Stop at the first memory region that is not blank
                    while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
                            RetVal = BlankCheckPgmMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)) {
                            RetVal = BlankCheckEEDataMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                            RetVal = BlankCheckBootMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)) {
                            RetVal = BlankCheckUserIdMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)) {
                            RetVal = BlankCheckCfgMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG));
                            if (!RetVal) {
                                return false;
                            }
                        }
                    }
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            EndOperation();
            if (!RetVal) {
                BaseMessages.OutputErrorMessage("BLANK_CHECK_FAILED", false);
            } else {
                OutputMessage("BLANK_CHECK_COMPLETE");
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    /**
     * As with blank checks, the addresses are not sent; the tool compares its image with the
     * target using only the command.
     */
    protected boolean VerifyPgmMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyPgmMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyPgmMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "VerifyPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyBootMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyBootMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyBootMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "VerifyPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyEEDataMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyEEDataMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyEEDataMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyUserIdMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyUserIdMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyUserIdMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }
    protected boolean VerifyCfgMem(long StartAddress, long EndAddress) throws PM3Exceptions
    {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyCfgMem(long, long)");

        RetVal = Commands.DoVerifyCfgMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc+"VerifyCfgMem(long, long)");
        return RetVal;
    }

    /**
     * Verify the selected device memories (code, config memory, etc) and
     * report the verify errors on failure.
     *
     * @return               true if successful, else false.
     */
    protected boolean VerifyDevice() {
        // VerifyDeviceCommand sends the image when needed and verifies it. The error report is
        // printed here, only after it fails.
        if (VerifyDeviceCommand()) {
            return true;
        } else {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
            return false;
        }
    }

    protected boolean VerifyBigEEDevice() {
            // Verifies data memory in the same passes as ProgramBigEEData and stops at the first
            // failing send or verify. It calls neither BeginOperation nor EndOperation itself,
            // although SendPgmEEDataBigAPass reconnects on every pass.
            boolean RetValue = false;
            OpDescriptor TempOpDes = null;
            byte[] buf = new byte[1];

            long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
            long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
            OpDescriptor OpDes = new OpDescriptor();			// Container for the options of what is selected for the operation
            SetMemoryRegionOptions(OpDes);

            // Number of 1 MB passes needed to cover the memory
            int NumPasses = (int)(((End + 1) - Start) / (1024 * 1024));
            if ((((End + 1) - Start) % (1024 * 1024)) != 0)
            {
                NumPasses++;
            }
            int m_Pass;
            for (m_Pass=0; m_Pass<NumPasses; m_Pass++)
            {
                // Stops at the first pass whose send or verify returns false. A PM3Exceptions is
                // printed and also stops the loop with false.
                try {
                    RetValue=SendPgmEEDataBigAPass(OpDes,m_Pass);
                    if (RetValue)
                    {
                        RetValue=SendVerifyCommandBigA();
                    }
                    if( RetValue == false )
                    {
                        return RetValue;
                    }
                }
                catch (PM3Exceptions ex)
                {
                    Exceptions.printStackTrace(ex);
                    return false;
                }

            }
            return RetValue;
    }
    protected boolean VerifyBigADevice()
    {
        boolean RetValue = false;
        OpDescriptor TempOpDes = null;
        byte[] buf = new byte[1];

        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        OpDescriptor OpDes = new OpDescriptor();			// Container for the options of what is selected for the operation
        SetMemoryRegionOptions(OpDes);

        // Number of 1 MB passes needed to cover the memory
        int NumPasses = (int)(((End + 1L) - Start) / (1024 * 1024));
        if ((((End + 1L) - Start) % (1024 * 1024)) != 0)
        {
            NumPasses++;
        }

        try{
            RetValue = StandardPM3Connect();
            if( RetValue )
            {
                RetValue = BeginOperation();
                if( RetValue )
                {
                    int m_Pass;
                    for (m_Pass=0; m_Pass<NumPasses-1; m_Pass++)
                    {                         
                        RetValue=SendPgmBigAPass(OpDes,m_Pass);
                        if (RetValue)
                        {
                            RetValue=SendVerifyCommandBigPgmMem();
                        }
                        if( RetValue  == false )
                        {
                            break;
                        }                        
                    }
                    if( RetValue == true)
                    {
                        RetValue=SendOtherMem(OpDes,m_Pass);
                        if( RetValue )
                        {
                             RetValue =SendVerifyCommandOtherMem();
                        }
                    }
                }
            }
        }
        catch (PM3Exceptions ex) {
           Exceptions.printStackTrace(ex);
           RetValue = false;
           EndOperation();
        }

         return RetValue;
    }

    protected boolean VerifyDeviceCommand()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        try
        {
            if (StandardPM3Connect())
            {
                RetVal=BeginOperation();
                if (RetVal)
                {
                    OpDescriptor TempOpDes;
                    while (((TempOpDes=GetNextChunk(OpDes))!= null ))
                    {
                        if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged())
                        {
                            OutputMessage("NO_IMAGE", true);
                            PM3DataBase.SetErrCode( 32 );
                            return false;
                        }

                        if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                            SendAll(TempOpDes);
                        }
                        PM3DataBase.NoImage(false);
                        PM3DataBase.MemoryChanged(false);

                        if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                         {
                             if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE) )
                         {
                             if( VerifyEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG) )
                         {
                             if(VerifyBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID) )
                         {
                             if(VerifyUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID))== false )
                             {
                                 return false;
                             }
                         }
                         if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG) )
                         {
                             if(VerifyCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG))== false )
                             {
                                 return false;
                             }
                         }
                    }

                }
            }
        }
        // This is a major exception, which means the verify operation failed.
        catch( PM3Exceptions PM3Ex )
        {
            PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        }
        finally
        {
            EndOperation();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");

        return RetVal;
    }

     protected boolean SendVerifyCommandBigPgmMem()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        try
        {
                try
                {
                     if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                     {
                         if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                         {
                             return false;
                         }
                     }
                 }
                 // This is a major exception, which means the verify operation failed.
                catch( PM3Exceptions PM3Ex )
                 {
                    PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
                    OutputMessage(PM3Ex);
                    RetVal = false;
                }
        }
        finally
        {
            EndOperation();
        }

       BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");
        return RetVal;
    }

     protected boolean SendVerifyCommandOtherMem()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"VerifyDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);

        try  {
            try{
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM) )
                   {
                       if(VerifyPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM) ) == false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE) )
                   {
                       if( VerifyEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG) )
                   {
                       if(VerifyBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID) )
                   {
                       if(VerifyUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID))== false )
                       {
                           return false;
                       }
                   }
                   if( RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG) )
                   {
                       if(VerifyCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG))== false )
                       {
                           return false;
                       }
                   }
            }
              // This is a major exception, which means the verify operation failed.
             catch( PM3Exceptions PM3Ex )
              {
                 PM3Ex.AddMajorException( BaseMessages.GetString("FAILED_2_READ_DEVICE"));
                 OutputMessage(PM3Ex);
                 RetVal = false;
             }
        }
        finally
        {
            EndOperation();
        }
       BaseMessages.GetPM3Logger().fine(ExitFunc+"ReadDevice()");
        return RetVal;
    }

    /**
     * Reads the given address range from a fixed test hex file.
     *
     * @param Type          The type of memory you want to read (PM3_PGM, PM3_CFG, etc.)
     * @param StartAddress  Start address in the memory you want to read
     * @param EndAddress    End address in the memory you want to read
     * @return              The bytes read or null, if there was an error
     */

    protected byte[] GetMemoryContentOld( PM3DataInterface.MemTypes Type, long StartAddress, long EndAddress) {
        // Exceptions from opening or reading the file are swallowed, leaving the null result. Type
        // is not consulted.
        BaseMessages.GetPM3Logger().finer(EnterFunc + "GetMemoryContent(MemTypes, long, long)");
        byte[] RetBuf = null;
        int StartAddr[] = new int[1];
        try {
            PM3HexFileReader Reader = new PM3HexFileReader("C:\\MPLAB_X\\MDBCore\\RealICETool\\PIC32MacTest\\blinkyformastersOriginalFixed.hex");
            RetBuf = Reader.ReadHexFile(StartAddr,(int)StartAddress,(int)EndAddress);
        } catch (FileNotFoundException ex) {

        } catch(Exception GenEx)  {

        }
        BaseMessages.GetPM3Logger().finer(ExitFunc + "GetMemoryContent(MemTypes, long, long)");
        return RetBuf;

    }
    /**
     * Returns NumBytes bytes of the memory of the given type, starting at StartAddress.
     */
      protected byte[] GetMemoryContentBytes(PM3DataInterface.MemTypes Type, long StartAddress, long NumBytes) {
        // Converts a byte count to an inclusive end address. For example, 16 bytes at 4 bytes per
        // address from 0x100 end at 0x103. Integer division drops a partial address, so 10 bytes
        // at 4 cover only 2 addresses.
        int BytesPerAddr = PM3DataBase.GetMemDataBytesPerAddr(Type);
        long EndAddr = StartAddress + (NumBytes/BytesPerAddr) - 1;

        return GetMemoryContent(Type, StartAddress,EndAddr);
      }

        /**
         * Returns null when GetMemory has no PhysicalMemory for Type. That covers auxiliary memory
         * and the configuration variants. The byte count is bytes-per-address times the inclusive
         * span, kept to 32 bits. For example, 0x1D000000 to 0x1D0FFFFF at 1 byte per address gives
         * 0x100000 bytes.
         */
        protected byte[] GetMemoryContent(PM3DataInterface.MemTypes Type, long StartAddress, long EndAddress) {
        byte[] RetBuf = null;
        byte[] RetBuf1 = null;
        Memory Mem = null;
        long NumBytes = 0;

        Mem = GetMemory(Type);
        if (Mem != null) {
            int BytesPerAddr = PM3DataBase.GetMemDataBytesPerAddr(Type);
            NumBytes = (BytesPerAddr * ((EndAddress-StartAddress) + 1)) & 0xFFFFFFFFL;

            RetBuf = new byte[ (int)NumBytes ];


            // NOTDONE: Need to fix the casting to handle the long issue
            if (Mem.Read(StartAddress,  NumBytes, RetBuf) != NumBytes) {
                RetBuf1 = null;
            }

        }
        return RetBuf;

    }

    /**
     * After the write, MEMORY_CHANGED reaches the observer attached in SetMemory. For most
     * memories that sets the database's MemoryChanged flag, so the next program or verify sends
     * the image again. Types without a PhysicalMemory are ignored.
     */
    protected void SetMemoryContent(PM3DataInterface.MemTypes Type, long StartAddress, long NumBytes, byte[] Buf) {
        Memory Mem = null;

        Mem = GetMemory(Type);
        if (Mem != null) {
            Mem.Write(StartAddress, NumBytes, Buf);

            MemoryEvent MemEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
            ((Subject) Mem).Notify(MemEvent);
        }
    }

    /**
     * Maps a memory type to the PhysicalMemory stored by SetMemory. Any other type, and any memory
     * not yet supplied, gives null.
     */
    protected Memory GetMemory( PM3DataInterface.MemTypes Type)
    {
        Memory Mem = null;

        if (Type == PM3DataInterface.MemTypes.PM3_PGM) {
            Mem = PgmMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_BTCFG) {
            Mem = BtCfgMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_CFG) {
            Mem = CfgMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_PERIPH) {
            Mem = PeriphMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_USERID) {
            Mem = UserIdMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_EE) {
            Mem = EEPROMMemory;
        } else if (Type == PM3DataInterface.MemTypes.PM3_TEST) {
            Mem = TestMemory;
        }
        return Mem;
    }


    /**
     * Determines the number of bytes used to hold a single address word
     *
     * @param Mem				Memory used to determine the number of bytes per address
     * @return                  Number of bytes per address used in the memory
     */
    protected int MemBytesPerAddr(Memory Mem) {
        // Word size divided by word increment. For example, a word size of 2 with an increment of
        // 1 gives 2 bytes per address.
        return (Mem.GetMemoryModel().WordSize() / Mem.GetMemoryModel().WordIncrement());
    }

    /**
     * Must be called before any memory send or read, because those use DeviceFamily without a null
     * check.
     */
    public void SetFamilyObject(PM3FamilyBaseInterface Family){
        BaseMessages.GetPM3Logger().finest(EnterFunc+"SetFamilyObject(RIFamilyBase)");
            DeviceFamily = Family;
        BaseMessages.GetPM3Logger().finest(ExitFunc+"SetFamilyObject(RIFamilyBase)");
    }

    /**
     * Logs through BaseMessages before storing, so the messages object from the constructor must
     * still be present. It notifies DatabaseChange after the swap.
     */
    public void SetPM3DataObject(PM3DataInterface Data)
    {
            BaseMessages.GetPM3Logger().finest(EnterFunc+"SetPM3DataObject(PM3DataInterface)");
            PM3DataBase = Data;
            DatabaseChange(); 
            BaseMessages.GetPM3Logger().finest(ExitFunc+"SetPM3DataObject(PM3DataInterface)");
    }

      /**
     * Need to set the memory transfer manager object so we can remap memory page to expected locations
     */
    public void SetMemoryTransferMgr(TargetMemoryTransferMgr Mgr)
    {
        Remapper = Mgr;
    }

    /**
     * Need to set the execution mediator so we can send status to the algorithms
     */
    public void SetToolExecMediator(ToolExecMediator TEM)
    {
        ExecMediator = TEM;
    }


    /**
     * Sends the EX trigger options.  Currently nothing is sent and it always succeeds.
     *
     * @return      RetVal           True if it is successful, else false
     */
    protected boolean SendEXTriggerOptions() throws PM3Exceptions
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc+"SendEXTriggerOptions()");
        boolean RetVal = true;

        BaseMessages.GetPM3Logger().fine(ExitFunc+"SendEXTriggerOptions()");
        return RetVal;
    }

   /**
    * Sets the trace options.  Currently nothing is sent and it always succeeds.
    */
    protected boolean SendTraceOptions() throws PM3Exceptions
    {
      BaseMessages.GetPM3Logger().fine(EnterFunc+"SendTraceOptions()");
      boolean RetVal = true;

      BaseMessages.GetPM3Logger().fine(ExitFunc+"SendTraceOptions()");
      return RetVal;
    }

    /**
     * Use this function to set the used memory utility object which holds information
     * about the last memory read or write
     *
     * @param MemUtil       Used memory utility class
     */
    public void SetMemUsedUtil(UsedMemoryUtil MemUtil) {
        UsedMem = MemUtil;
    }

    public void AddDMARead() {
    }

    /**
     * Sends the DMA options.  Currently nothing is sent.
     *
     * @return          true - Success
     *                  false - Failed
     */
    protected boolean SendDMAOptions() throws PM3Exceptions
    {
        boolean RetVal = true;

        return RetVal;
    }

   /**
    * Output the major exception message of the exception.
    * Verbose output is also taken into account when geting messages from the exception.
    *
    * @param PM3Ex       The exceptions object which holds a list of exceptions
    */
    protected void OutputMessage(PM3Exceptions PM3Ex)
    {
        // With verbose output on, the minor exception strings are printed before the major one.
        BaseMessages.GetPM3Logger().finest(EnterFunc+"OutputMessage(PM3Exceptions)");
        if( VerboseOutputMessages )
        {
            BaseMessages.OutputMessages(PM3Ex.GetMinorExceptions());
        }
        BaseMessages.OutputMessage(PM3Ex.GetMajorException());
        BaseMessages.GetPM3Logger().finest(ExitFunc+"OutputMessage(PM3Exceptions)");
    }

    /**
     * Output the standard message looked up with StringKey.
     *
     * @param StringKey Key of the message string to display
     */
    protected void OutputMessage(String StringKey)    {

        // StringKey is looked up through GetString before output, so callers pass resource keys.
        BaseMessages.OutputStandardMessage(BaseMessages.GetString(StringKey),false);
    }

    protected void OutputMessage(String StringKey, boolean NewLine) {
        BaseMessages.OutputStandardMessage(BaseMessages.GetString(StringKey),true);
    }

     /**
     * This function fills in the opdescriptor object to select the entire
     * device.
     *
     * @return                  OpDes object to use
     */

    protected OpDescriptor SelectEntireDeviceForOperation()
    {
        // Builds a descriptor covering each memory's full span. End offsets are end minus start;
        // for example, program memory 0x1D000000 to 0x1D07FFFF gives 0x7FFFF. The region bits
        // match those of SetMemoryRegionOptions. Test and calibration memory are not selected.
        PM3DataInterface RD = PM3DataBase;
        OpDescriptor OpDes = new OpDescriptor();

        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_CFG)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_CFG))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Data,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_USERID)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_USERID))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM))));
        OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg,
               (int)((RD.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG)-RD.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG))));

        // Region bits: config, id, data, program memory
        OpDes.SetRegionBit(8);
        OpDes.SetRegionBit(2);
        OpDes.SetRegionBit(4);
        OpDes.SetRegionBit(1);

        // Region bit: boot config memory
        OpDes.SetRegionBit(256);

        return OpDes;
    }

     public  void SetSimulateHardware(boolean Val)
    {
        BaseMessages.GetPM3Logger().finest(EnterFunc+"SetSimulateHardware(boolean)");
        SimulateHardware = Val;
        BaseMessages.GetPM3Logger().finest(ExitFunc+"SetSimulateHardware(boolean)");
    }
    private boolean SimulateHardware = false;

    // Memory data objects
    PhysicalMemory PgmMemory = null;
    PhysicalMemory CfgMemory = null;
    PhysicalMemory BtCfgMemory = null;
    PhysicalMemory UserIdMemory = null;
    PhysicalMemory EEPROMMemory = null;
    PhysicalMemory PeriphMemory = null;
    PhysicalMemory TestMemory = null;

    // Address remapping of memory pages
    TargetMemoryTransferMgr Remapper = null;

    // Sends execution status to the algorithms
    ToolExecMediator ExecMediator = null;

  
/**
 * This function allows the tool to save a pointer to the physical memory
 */ 
   public void SetMemory(PhysicalMemory Mem) { 
    // Stores each memory under its model type and attaches an observer. The field is set first
    // because each observer's constructor copies the current field value. FlashData and EEData
    // both land in EEPROMMemory, so when both are supplied the later one replaces the earlier.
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
  
  /**
   * Cancels and drops the status timer if one exists; a java.util.Timer cannot be restarted after
   * cancel.
   */
  protected void StopStatusTimer() {
    if (StatusTimer2 != null) {
      StatusTimer2.cancel();
      StatusTimer2 = null;
    }
  }

  /**
   * Pauses for Millis milliseconds. An interrupt ends the pause early and is swallowed.
   */
  protected void Sleep(long Millis) {

    try {
      Thread.sleep(Millis);
    } catch (InterruptedException Ex) { }

  }

  /**
   * Takes the tool for one operation by setting ToolBusy. While connected, a pending abort prints
   * OPERATION_ABORTED, clears the flag, and returns false without taking the lock. When ToolBusy
   * cannot be obtained within the 1000 ms given, or is already set, PM3_BUSY is thrown as a MINOR
   * exception. Callers run EndOperation in a finally even when this throws.
   */
  protected boolean BeginOperation() throws PM3Exceptions {
    boolean RetVal = false;

    if (ToolConnected.IsSet()) {
      if (AbortIssued) {
        BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
        AbortIssued = false;
        return RetVal;
      }
      AbortIssued = false;
    } 
    
    if (IsComToolValid()) {
      if (ToolBusy.ObtainEvent(1000L)) {
        if (ToolBusy.IsReset()) {
          StopStatusTimer();
          RetVal = ToolBusy.SetEvent();
        } else 
        throw new PM3Exceptions(BaseMessages.GetString("PM3_BUSY"), PM3Exceptions.Type.MINOR);
      } else throw new PM3Exceptions(BaseMessages.GetString("PM3_BUSY"), PM3Exceptions.Type.MINOR);
    } else throw new PM3Exceptions(BaseMessages.GetString("NO_COMMUNICATION_WITH_PROGRAMMER"), PM3Exceptions.Type.MINOR);
    return RetVal;
  }
  
  /**
   * Resets and releases ToolBusy so the next BeginOperation can take it.
   */
  protected void EndOperation() {
   //Release busy event
   ToolBusy.ResetEvent();
   ToolBusy.ReleaseEvent();
   StartStatusTimer();
  }

  /**
   * Returns true here; protected, so a subclass can report lost communication, which makes
   * BeginOperation throw.
   */
  protected boolean IsComToolValid() {
   return true;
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
  
  /**
   * Reflects the Connecting event, which also makes HWToolRemoved ignore removals while it is set.
   */
  public boolean IsToolConnecting() {
   boolean RetVal = false;
   if (Connecting.IsSet()) RetVal = true;
   return RetVal;
  }
  
  /**
   * Returns fixed display rows: four firmware version rows reading "nothing" and three voltage
   * rows reading "0.0", the text of the Float 0. The BeginOperation and EndOperation pair in
   * between adds no values.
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
   * Called for each plug-in event. It counts connections, prints the connected message only after
   * a completed connection, marks the tool attached, and runs InternalConnect on the notifying
   * thread. This is how a multi-component firmware upgrade moves to its next component after each
   * restart.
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
       // Resetting ToolConnected makes the next Connect run the full connect again. HALT tells
       // listeners the tool is gone.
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
      /**
       * Memory this observer reads from in Write, copied from the tool's field when the subclass
       * is constructed.
       */
      PhysicalMemory Mem;
      MemoryEvent Event;
      Class MemType;

      /**
       * Synchronized because Update keeps the event in a field that Write reads. Both
       * MEMORY_CHANGED and REFRESH_REQUESTED go to MemoryChanged.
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
       * Reads each affected address range from Mem into a buffer sized to that range.
       */
      public void Write() {
        Collection <MemoryRange> Ranges = Event.AffectedAddresses();
        for (MemoryRange MR : Ranges) {
          byte[] Buf = new byte[(int)MR.Size()];
          Mem.Read(MR.Address(), MR.Size(), Buf);
        }
      }

      public void MemoryChanged() {
        SetMemoryChangedFlag();
      }
  }
    /**
     * Flag read by the program, transfer and verify paths, which send the image again and then
     * clear it.
     */
    public void SetMemoryChangedFlag() {
      PM3DataBase.MemoryChanged(true);
    }

  /**
   * Each subclass sets Mem and MemType in its constructor, so the tool's memory field must be set
   * before the observer is created, as SetMemory does.
   */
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
   * File registers and peripheral memory override MemoryChanged to call Write, so changes there
   * never set the image-changed flag.
   */
  class FileRegisterObserver extends PM3MemoryObserver {
      public FileRegisterObserver() { Mem = FileRegMemory; MemType = FileRegisters.class; }
      @Override
      public void MemoryChanged() { Write();  }
  }
  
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
  
  /**
   * Sets the flag that the next BeginOperation consumes while the tool is connected; the message
   * is printed here only when connected.
   */
  public void AbortOperation() {
    AbortIssued = true;
    if (ToolConnected.IsSet()) {
      BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
    }
  }

  /**
   * Tries to take ToolBusy without waiting. If the tool is idle, it sets and then immediately
   * resets and releases the lock. The finally releases only what this run obtained.
   */
  class StatusTimerTask extends TimerTask {

    @Override
    public  void run() {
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
  private boolean TestFlag = false;
  private int TestCount = 0;
  private int LastByteWritten;
  /**
   * Status timer that StartStatusTimer and StopStatusTimer cancel and clear when set.
   */
  protected Timer StatusTimer2;
  
  long LastPC;
  PhysicalMemory EEDataMemory = null;
  PhysicalMemory NMMRMemory = null;
  PhysicalMemory FileRegMemory = null;
  /**
   * Set by HWToolConnected and reset by HWToolRemoved.
   */
  PM3Event ToolAttached = new PM3Event(false);
  /**
   * The operation lock: BeginOperation obtains and sets it, EndOperation resets and releases it,
   * and IsToolBusy reports it.
   */
  PM3Event ToolBusy = new PM3Event(false);
  /**
   * When set, HWToolRemoved ignores removal events, and IsToolConnecting reports it.
   */
  PM3Event Connecting = new PM3Event(false);
  PM3Event UpgradeFWTimeExpired = new PM3Event(false);
  PM3Event StatusBusy = new PM3Event(false);
  boolean HasFPGA = true;
  boolean FPGAIsBinary = true;
  private CircularBinaryFileBuf OutBufTest;
  byte[] DelimeterBuf = { 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7,
                          0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7, 0x7 };
  
  /**
   * Status poll interval in milliseconds.
   */
  protected static final int PM3_STATUS_POLL_INTERVAL = 1000; // Milliseconds
  
  //Files for firmware
  static String APP_PREFIX = "RIAP_ ";
  static String RS_PREFIX = "RIRS_";
  static String FPGA_PREFIX = "PM3_FPGA_";
  static String FW_PREFIX = "RIFW_";
  boolean DoingDMAReads = false;
  boolean SupportsDMAReadIntervals = false;
  /**
   * Incremented by HWToolConnected and printed to standard output on each connect event.
   */
  int ConnectionCount = 0;
  /**
   * Set by AbortOperation and cleared by BeginOperation when the tool is connected.
   */
  protected boolean AbortIssued = false;
  private PM3MemoryObserver PM3MObsever = null;
   protected MemoryRangeTable m_MRT; 
    protected MemoryRangeTable m_AttachMRT;
    public long m_ulMemoryBaseAddr;
    public long m_ulMemorySize;
    public long m_ulMemoryEndAddr;
    public int m_ulWordSize;
    public int m_ulWordIncrement;
    // </editor-fold>

}

package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Event;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.openide.util.Exceptions;

public class PgmToolBase extends Observable {

	
    /**
     * Registered in the constructor only when a command interface is given, and removed again in
     * Unload.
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
	 * Runs InternalConnect off the caller's thread so Connect can poll the events. InternalConnect
	 * is synchronized, so overlapping attempts run one after another.
	 */
	class ConnectThread implements Runnable {
		@Override
		public void run() {
			InternalConnect();
		}
	}

	/**
	 * Fires once after the delay given at schedule time (30000 ms) and marks the connection as
	 * failed.
	 */
	class ConnectFailedTimerTask extends TimerTask {
		@Override
		public void run() {
			ConnectionFailed.SetEvent();
		}
	}
   
    private PM3DataInterface PM3DataBase = null;
    private boolean VerboseOutputMessages;
    protected boolean FirstConnectFlag = false;


   
    /**
     * Prefixes for the entry and exit trace lines written to the PM3 logger.
     */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected PM3MessagesInterface BaseMessages;
    protected Converters Con;
    protected Timer ConnectFailedTimer;
    /**
     * Cross-thread signals shared by Connect, InternalConnect and the failure timer.
     */
    PM3Event ToolConnected = new PM3Event(false);
    PM3Event ConnectionFailed = new PM3Event(false);
    PM3Event DownloadingFirmware = new PM3Event(false);
    PM3FirmwareDownloader FWDownloader = null;
    /**
     * When true, a completed connection also sets the firmware suite to the latest version in the
     * database.
     */
    boolean SetFWSuite = false;
    private PM3ToolCommandInterface Commands = null;
    private PlugNPlayObserver PnPObsever = null;
   

    public PgmToolBase(PM3ToolCommandInterface CommandInterface, PM3MessagesInterface Messages) {
        Commands = CommandInterface;

        if (Commands != null) {
            PnPObsever = new PlugNPlayObserver();
            Commands.SetPlugNPlayObserver(PnPObsever);
        }
        VerboseOutputMessages = true;
        BaseMessages = Messages;
        Con = new Converters();
        StartStatusTimer();
        ConnectFailedTimer = new Timer();
    }

    public void DatabaseChange() {
        BaseMessages.GetPM3Logger().finest(EnterFunc + "DatabaseChange()");
        BaseMessages.GetPM3Logger().finest(ExitFunc + "DatabaseChange()");

    }

    /**
     * BaseMessages and Commands are null afterwards, so Connect and every logging method would
     * fail if called later.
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
        boolean RetVal = true;
        // Clearing a failure left from an earlier attempt keeps the wait loop from returning false
        // at once.
        ConnectionFailed.ResetEvent();

        // Short-circuit matters: FullConnectionRequired runs only when the tool already reports
        // connected, and if it clears ToolConnected the wait loop below is entered even though no
        // connect thread was planned for a connected tool.
        if (!ToolConnected.IsSet() || FullConnectionRequired()) {
            Runnable r = new ConnectThread();
            Thread t = new Thread(r);

            BaseMessages.RaiseToolWindow();
            t.start();
            // Polls every 500 ms. The loop ends only when InternalConnect sets ToolConnected, or
            // when ConnectionFailed is set by a failed attempt or by the 30 s download timer.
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
            // Already connected with no new firmware: only the database information is sent,
            // inside one operation bracket.
            BeginOperation();
            SendDatabaseInfo();
            EndOperation();
        }
        return RetVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AbbreviatedConnect">
    public boolean AbbreviatedConnect() {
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
        BaseMessages.GetPM3Logger().fine(EnterFunc + "Internal Connect()");
        boolean RetVal = false;
        boolean Connected = false;
        // A timer armed by an earlier download attempt must not fail this one. A cancelled Timer
        // cannot schedule again, which is why a new Timer is made before scheduling.
        if (ConnectFailedTimer != null) {
            ConnectFailedTimer.cancel();
        }
        // Does nothing once a failure has been signalled, for example by the download timer
        // firing.
        if (ConnectionFailed.IsReset()) {
            try {
                if (BeginOperation()) {
                    // Already connected: nothing to redo, so the attempt counts as a success.
                    if (ToolConnected.IsReset()) {
                        if (CheckForUSBInit()) {
                            if (GetFirmwareInfo()) {
                                // Only DownloadResponse.None completes the connection here. Any
                                // other response leaves the tool unconnected but returns true and
                                // arms the 30 s failure timer, so the waiting Connect gives up
                                // after 30000 ms unless a later attempt sets ToolConnected.
                                if (UpdateFirmware(PM3DataBase.GetCurrentFirmwareVersions()) == DownloadResponse.None) {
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
                                    DisplayFWInfo();
                                    FWDownloader.DownloadFinished();
                                    FWDownloader = null;
                                    Connected = true;
                                } else {
                                    // firmware download under way: fail the connection if it does not finish in time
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
                // EndOperation runs even when BeginOperation returned false or an exception was
                // thrown.
                EndOperation();
                if (!RetVal)
                {
                    DownloadingFirmware.ResetEvent();
                } else {
                    // FirstConnectFlag becomes true only on a completed connection and false while
                    // a download is pending. On failure it keeps its previous value.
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
                // Observers hear of the connection only after EndOperation has run.
                if (Connected) {
                    ToolConnected();
                }
                boolean Ret1Val = RetVal;
                if (!Ret1Val) {
                    // Makes the waiting Connect return false and report CONNECTION_TIMEOUT.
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
        // Runs before the test memory read, and so also when no test memory is present.
        GetVoltsAndChecksum();
        if (RetVal) {
            if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_TEST)) {
                // Test memory is read only when it is also selected for programming, and the
                // checksum is fetched again after it.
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

        None,
        Downloading,
        Declined,
        Failed
    }
    // </editor-fold>

}

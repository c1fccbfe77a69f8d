package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observer;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.openide.util.Exceptions;

public class PM3ToolCommands implements PM3ToolCommandInterface {

    /**
     * Routes plug-and-play events from the communication layer: this class updates its own state
     * first, then forwards the same event object to every registered plug-and-play observer.
     */
    class PlugNPlayObserver implements Observer {

        public void Update(Object what) {
            // used to route PlugNPlay events from ToolCom to the correct PlugNPlay observers
            MPLABCommEvent Event = (MPLABCommEvent) what;
            boolean Notify = false;
            // EventType 0 means the tool was removed and 1 means it was connected. Any other type
            // is dropped without reaching the registered observers.
            switch (Event.EventType) {
                case 0:  // tool removed
                    PM3ToolCommands.this.HWToolRemoved();
                    Notify = true;
                    break;
                case 1:  // tool connected
                    PM3ToolCommands.this.HWToolConnected();
                    Notify = true;
                    break;
                default:
                    break;
            }
            // Forwarding happens only after HWToolRemoved or HWToolConnected has run, so observers
            // see the state that follows the event.
            if (Notify) {
                // notify plug and play observers
                for (Observer Ob : PlugNPlayObservers) {
                    Ob.Update(what);
                }
            }
        }
    } // class PlugNPlayObserver
    // class variables
    private PM3ToolComInterface Com;
    private PM3DataInterface PM3Data;
    private Converters Convert;
    protected PM3MessagesInterface CmdMessages;
    /**
     * These prefixes are put in front of method names in finest-level log lines, marking where a
     * method is entered and where it is left.
     */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase."; // used so we can log which function we're in.
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";  // used so we can log which function we're in.
    protected ArrayList<Observer> PlugNPlayObservers = null;
    private PlugNPlayObserver PnPObvr = null;
    protected Converters Con;

    private int DirHandle = 65535;
    private int RECEIVE_CHECKSUM_ERROR = 13;
    /**
     *
     * A misc file type
     */
    private int ATTR_NORMAL_FILE = 0x00000020;
    /**
     *
     * File attribute flags
     */
    private int ATTR_READ_ONLY = 0x00000001;
    /**
     *
     * File attribute flags
     */
    private int ATTR_HIDDEN = 0x00000002;
    /**
     *
     * File attribute flags
     */
    private int ATTR_SYSTEM = 0x00000004;
    /**
     *
     * File attribute flags
     */
    private int ATTR_VOLUME = 0x00000008;
    /**
     *
     * File attribute flags
     */
    private int ATTR_DIRECTORY = 0x00000010;
    /**
     *
     * A collection of all attribute flags
     */
    private int ATTR_MASK = 0x0000001F;
    /**
     *
     * Size of the file name buffer in a file descriptor
     */
    private int PROGRAMMER_MAX_FILENAME_CHARACTERS = 300;
    /**
     *
     * Keeps a list of the names of the files found
     */
    private ArrayList fileNames = new ArrayList();
    /**
     *
     * Current file descriptor
     */
    private MMCFILEDESCRIPTOR fdes;
    /**
     * Error codes
     */
    private static final int SENDVOLTAGES_ERROR = 0x17;
    private static final int DATABASE_CORRUPT_ERROR = 0x18;
    private static final int OS_ERROR = 0x19;
    private static final int BIOS_ERROR = 0x1A;
    private static final int MISSINGDOWNLOADFILES_ERROR = 0x1B;
    private static final int UPGRADE_ERROR = 0x1C;
    private static final int INVALID_RESPONSE_ERROR = 0x1F;
    private static final int ASYNC_ERROR = 0x21;
    private static final int MMC_ERROR = 0x22;
    private static final int INVALID_VERSION_ERROR = 0x23;
    private static final int FIRMWARE_TOO_OLD_4_HARDWARE = 0x24;
    private static final int INVALID_DEVICEID = 0x25;
    /**
     *
     * Indicates the system state is ready
     */
    private static final int R_READY = 0x01;
    /**
     *
     *Indicates the system state is a success
     */
    private static final int SUCCESS = 0x00;
    /**
     * size of a command code in bytes
     */
    private static final int CommandByteSize = 2;
    /**
     * standard command size
     */
    private static final int CommandSize = 0x12;
    /**
     * size of checksum in bytes
     */
    private static final int PM3_CHECKSUM_SIZE = 2;
    /**
     * size of the command in bytes
     */
    private static final int PM3_COMMAND_SIZE = 2;
    /**
     * size of includation of length size in bytes
     */
    private static final int PM3_INCLUDE_LENGTH = 2;
    /**
     * size of the type length size in bytes
     */
    private static final int PM3_TYPE_SIZE = 2;
    /**
     * size of the address length size in bytes
     */
    private static final int PM3_ADDRESS_SIZE = 4;
    /***
     * size of the status structure in bytes
     */
    private static final int PM3_STATUS_STRUCT_SIZE = 32;
    /**
     * size of the first response packet
     */
    private static final int PM3_COMMAND_RESPONSE_SIZE = (
            PM3_COMMAND_SIZE + PM3_STATUS_STRUCT_SIZE);
    private int RICommandResponseSize;
    private int StandardComTimeout;
    private int DebugOutEPNum;
    private int DebugINEPNum;

    /**
     * Decodes the current descriptor's name, adds it to fileNames, and returns the same descriptor
     * object rather than a copy.
     */
    private MMCFILEDESCRIPTOR getupdatetd() {
        String fileName = null;
        try {
            // Java's "UTF-16" charset treats data without a byte-order mark as big-endian. The
            // 300-byte Name field therefore decodes to 150 characters.
            fileName = new String(fdes.Name, "UTF-16");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        fileName = fileName.trim();
        fileNames.add(fileName);
        /**
         * Store String name of file
         */
        return fdes; //Return a file descriptor set with all the information our current file
    }

    private boolean CreateDirectory(byte[] TempDir) {
        File tempFile = null;
        try {
            tempFile = File.createTempFile(new String(TempDir), "");
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return tempFile.mkdir();

        //Return true if successful in creating directory. False otherwise
    }

    public class DIRUNION {

        byte[] Directory = new byte[300];// Array to hold the directory name.
        byte[] byt = new byte[510];
    }

    public class FILEDESLINK {
        MMCFILEDESCRIPTOR FilDes;
        FILEDESLINK Next;
    }

    /**
     * Fixed-size byte fields with the widths given inline. Name is sized by
     * PROGRAMMER_MAX_FILENAME_CHARACTERS, which is 300 bytes.
     */
    public class MMCFILEDESCRIPTOR {

        byte[] FileHandle = new byte[2];                      // 16-bit value
        byte[] Attributes = new byte[2];                      // Attributes of file. 16-bit value
        byte[] DateModified = new byte[2];                    // Date file was last modified.
        byte[] TimeModified = new byte[2];                     // Time file was last modified.
        byte[] Size = new byte[4];                         // 32-bit value showing the size of the file.
        byte[] Name = new byte[PROGRAMMER_MAX_FILENAME_CHARACTERS]; // Name of file.
    }

    public class BUFFERANDLEN {                    // Structure holding data and the length of the data.

        byte[] Buffer;
        long Len;
    }

    /**
     * Caches the standard timeout from the communication interface and registers a plug-and-play
     * observer with it. Logging goes through Messages directly until CmdMessages is assigned at
     * the end.
     */
    public PM3ToolCommands(PM3ToolComInterface ComInterface, PM3MessagesInterface Messages,
            PM3Data Data) {
        Messages.GetPM3Logger().finest(EnterFunc + "RIDbgToolCommands(RIDbgToolComInterface, RIMessagesInterface)");
        Com = ComInterface;
        PM3Data = Data;
        StandardComTimeout = Com.GetStandardTimeout();
        Con = new Converters();
        // The observer is created and registered only when a communication interface is present.
        // Unload later relies on PnPObvr being non-null to unregister it.
        if (Com != null) {
            PnPObvr = new PlugNPlayObserver();
            Com.SetPlugNPlayObserver(PnPObvr);
        }
        Convert = new Converters();
        CmdMessages = Messages;
        CmdMessages.GetPM3Logger().finest(ExitFunc + "RIDbgToolCommands(RIDbgToolComInterface, RIMessagesInterface)");
    }

    /**
     * After this call CmdMessages is null, so any later command that reports a message will fail.
     */
    public void Unload() {
        // stop listening for plug n play events and drop the observers
        if (PnPObvr != null) {
            Com.RemovePlugNPlayObserver(PnPObvr);
        }
        PlugNPlayObservers.clear();
        CmdMessages = null;
    }

    /**
     * Swaps each pair of bytes in place and returns the same array. For example, {0x12, 0x34,
     * 0x56, 0x78} becomes {0x34, 0x12, 0x78, 0x56}. The length must be even, or the last swap
     * reads past the end and throws.
     */
    private byte[] swapBytes(byte[] progMem) {
        byte[] byteArray = progMem;
        for (int i = 0; i < byteArray.length; i++, i++) {
            byte tempByte = byteArray[i];
            byteArray[i] = byteArray[i + 1];
            byteArray[i + 1] = tempByte;
        }
        return byteArray;
    }

    /**
     * Connects to the programmer.
     *
     * @return true
     * @throws PM3Exceptions
     *
     */
    public boolean InitComm(short InitCommand) throws PM3Exceptions {
        boolean RetVal = false;
        // The result is true whenever PCConnect returns without throwing.
        PCConnect();
        RetVal = true;
        return RetVal;
    }

    /**
     * ConnectToDevice - PM3 Command 0x0080
     *
     * Asks the PM3 to contact the device, reports any connection error and
     * compares the device ID read back with the expected device ID.
     *
     * @return true if the device has no device ID or the IDs match, else false
     * @throws PM3Exceptions
     */
    public boolean ConnectToDevice() throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[5];
        // Parts that have no device ID skip the check and count as connected.
        if (!PM3Data.HasDeviceId()) {
            return true;
        }
        long DevNum = PM3Data.GetDeviceId();
        long Devmask = PM3Data.GetDeviceIdMask();
        // For family 7 the ID and mask are held in the upper 16 bits. Shifting both down lets them
        // compare against the 16-bit ID read back. For example, 0x12340000 becomes 0x1234.
        if (PM3Data.GetFamilyName() == 7) {
            DevNum >>= 16;
            Devmask >>= 16;
        }
        DevNum &= Devmask;
        SendCommandReceiveResponse((short) 128);
        // The PM3 may send any number of 0xEF bytes before the real status byte. The loop leaves
        // the first non-0xEF byte in buf[0].
        while (ReceiveData(buf, 1) && (buf[0] & 0xff) == 0xef) {
            // skip 0xEF bytes
        }
        // buf[0] is a signed byte, so a status of 0xFF shows up as case -1. A status of 0 only
        // means the device answered; success is decided by the ID comparison below.
        switch (buf[0]) {
            case 0:		// success - received later
                break;
            case -1:
                CmdMessages.OutputMessage("An unknown error occurred.", false);
                RetVal = false;
                break;
            case 1:
                CmdMessages.OutputMessage(
                        "A VDD overcurrent has occurred. Please check your ICSP VDD connection", false);
                RetVal = false;
                break;
            case 2:
                CmdMessages.OutputMessage(
                        "The VDD could not ramp up. Please check for too much capacitance on target board.", false);
                RetVal = false;
                break;
            case 3:
                CmdMessages.OutputMessage(
                        "VDD not set. Please restart the MPLAB PM3 and try again.", false);
                RetVal = false;
                break;
            case 4:
                CmdMessages.OutputMessage(
                        "VDD over current. Please check the device orientation and the correct device is selected.", false);
                RetVal = false;
                break;
            case 5:
                CmdMessages.OutputMessage(
                        "VDD is detected on target board. Please switch to target power or disconnect power before continuing.", false);
                RetVal = false;
                break;
            case 6:
                CmdMessages.OutputMessage(
                        "Target Power is selected and no power has been detected on VDD. Please ensure target VDD is connected to MPLAB PM3 VDD.", false);
                RetVal = false;
                break;
            case 7:
                CmdMessages.OutputMessage(
                        "The VDD could not ramp up. Please check for too much capacitance on target board.", false);
                RetVal = false;
                break;
            case 8:
                CmdMessages.OutputMessage(
                        "A VPP overcurrent has occurred. Please check your ICSP VPP connection.", false);
                RetVal = false;
                break;
            case 9:
                CmdMessages.OutputMessage(
                        "The VPP could not ramp up. Please check for too much capacitance on target board.", false);
                RetVal = false;
                break;
            case 10:
                CmdMessages.OutputMessage(
                        "VPP not set. Please restart the MPLAB PM3 and try again.", false);
                RetVal = false;
                break;
            case 11:
                CmdMessages.OutputMessage(
                        "The Clock signal is held low. Please check your connections.", false);
                RetVal = false;
                break;
            case 12:
                CmdMessages.OutputMessage(
                        "The Clock signal is held high. Please check your connections.", false);
                RetVal = false;
                break;
            case 13:
                CmdMessages.OutputMessage(
                        "The Data signal is held low. Please check your connections.", false);
                RetVal = false;
                break;
            case 14:
                CmdMessages.OutputMessage(
                        "The Data signal is held high. Please check your connections.", false);
                RetVal = false;
                break;
            case 15:
                CmdMessages.OutputMessage(
                        "The PGM signal is held low. Please check your connections.", false);
                RetVal = false;
                break;
            case 16:
                CmdMessages.OutputMessage(
                        "The PGM signal is held high. Please check your connections.", false);
                RetVal = false;
                break;
            case 17:
                CmdMessages.OutputMessage(
                        "The image passed is corrupt. Please retransmit.", false);
                RetVal = false;
                break;
            default:
                RetVal = false;
                break;
        }
        // The second reply is 5 bytes: a status byte, the device ID (high byte, low byte), and the
        // revision (high byte, low byte).
        if (ReceiveData(buf, 5)) {
            long DeviceIDNumber = 0;
            switch (buf[0]) {
                case 0:		// success
                {
                    // buf[1] is sign-extended. With buf[1] = 0x81 and buf[2] = 0xA4, the value is
                    // briefly 0xFFFF...81A4; the 0xFFFF mask below reduces it to 0x81A4.
                    DeviceIDNumber = buf[1];
                    DeviceIDNumber <<= 8;
                    long test = (buf[2] & 0x000000FF);
                    DeviceIDNumber += test;
                    long DevRevision = buf[3];
                    DevRevision <<= 8;
                    test = (buf[4] & 0x000000FF);
                    DevRevision += test;
                    // The mask removes bits that vary between silicon revisions, and the 16-bit
                    // mask clears the sign extension. Both sides of the comparison are cut to 16
                    // bits so they can match.
                    DeviceIDNumber &= Devmask;
                    DeviceIDNumber &= 0x0000FFFF;
                    DevNum &= 0x0000FFFF;
                    // A matching ID is the only path that sets the result to true.
                    if (DevNum == DeviceIDNumber) {
                        RetVal = true;
                    }
                    break;
                }
                case 1:
                case 2:
                    break;
                case 3:
                    CmdMessages.OutputMessage("PM3 is unable to read device - Current operation is aborted.", false);
                    RetVal = false;
                    break;
                default:
                    CmdMessages.OutputMessage("Unexpected result - current operation aborted.", false);
                    RetVal = false;
                    break;
            }
        }
        return RetVal;
    }

    /**
     * EraseFlash - PM3 Command 0x00B2
     *
     * Erases the flash memory of the target device. Reports invalid
     * calibration bits or an unsuccessful erase.
     *
     * @return false, if unsuccessful, else true
     * @throws PM3Exceptions
     */
    public boolean EraseFlash() throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[1];
        SendCommandReceiveResponse((short) 178);
        if (ReceiveData(buf, 1)) {
            // val holds the unsigned value of the byte, 0 to 255, so it can be compared with 0xEF
            // and 0xEC. buf[0] itself stays signed.
            int val = buf[0];
            val &= 0x000000FF;
            // An asynchronous error (0xD3) is reported by OtherErrors and consumes the byte that
            // follows it. In that case no erase status is checked and the result stays false.
            if (!OtherErrors(buf[0])) {
                // Both 0xEF and 0x00 count as a successful erase.
                if (val == 0xef) {
                    RetVal = true;
                } else if (val == 0x00) {
                    RetVal = true;
                } else if (val == 0xec) {
                    CmdMessages.OutputMessage(
                            "Calibration bits are invalid. The current operation cannot continue.", false);
                } else {
                    CmdMessages.OutputMessage("Erase operation not successful.", false);
                }
            }
        }
        return RetVal;
    }

    /**
     * PgmOscCal - PM3 Command 0x0081
     *
     * Sends the command and, if the PM3 answers with the same code, sends the
     * given status byte.
     *
     * @return false, if unsuccessful, else true
     * @throws PM3Exceptions
     */
    public boolean PgmOscCal(byte bStatus) throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[1];
        // The command is 0x81. The status byte is sent only if the low byte of the response echoes
        // 0x81.
        if ((short) (SendCommandReceiveResponse((short) 129) & 0x00FF) == 129) {
            buf[0] = bStatus;
            RetVal = SendData(1, 1, buf, 10000);
        }
        // After a successful send, one more byte is read from the PM3 and its value is ignored.
        if (RetVal) {
            Receive(1);
        }
        return RetVal;
    }

    /**
     * Returns true if Val is the asynchronous-error marker 0xD3. In that case it reads the one
     * error code that follows and reports it. Any other value returns false and reads nothing
     * more.
     */
    boolean OtherErrors(byte Val) throws PM3Exceptions {
        byte[] buf = new byte[1];
        if ((Val & 0xff) == 0xd3) {
            ReceiveData(buf, 1);
            switch (buf[0]) {
                case 0x01:
                    CmdMessages.OutputMessage("A VDD overcurrent condition has occurred. Please check the orientation of the device in the socket or the ICSP wiring.", false);
                    break;
                case 0x02:
                    CmdMessages.OutputMessage("Cannot initialize another image. Please remove the previous image before continuing.", false);
                    break;
                case 0x03:
                    CmdMessages.OutputMessage("The image has been corrupted. Please reload another image before continuing.", false);
                    break;
                case 0x05:
                    CmdMessages.OutputMessage("Valid image not present. Please download an image or use a master device before continuing.", false);
                    break;
                case 0x06:
                    CmdMessages.OutputMessage("Programming algorithm not found.", false);
                    break;
                case 0x08:
                    CmdMessages.OutputMessage("The voltage could not be set. Please retry the current operation.", false);
                    break;
                case 0x09:
                    CmdMessages.OutputMessage("No target voltage detected. Please ensure that the target is powered and the ICSP is wired correctly. Choose from the Voltages property page if you would like the programmer to supply power.", false);
                    break;
                case 0x0c:
                    CmdMessages.OutputMessage("Voltage is detected on the target. Please remove power or choose Power target circuit from PM3 on the Voltages property page.", false);
                    break;
                case 0x10:
                    CmdMessages.OutputMessage("A Queue Overflow error has occurred.", false);
                    break;
                case 0x14:
                    CmdMessages.OutputMessage(
                            "A communications timeout has occurred. Please choose Establish Communications on the programmer menu.", false);
                    break;
                case 0x15:
                    CmdMessages.OutputMessage("A VPP overcurrent condition has occurred. Please check the orientation of the device within the socket or the ICSP wiring.", false);
                    break;
                default:
                    CmdMessages.OutputMessage("An unknown Asynchrounous error has occurred. Please try the current operation again.", false);
                    break;
            }
            // An unknown code still returns true, so the caller treats it as handled and does not
            // read further.
            return true;
        }
        return false;
    }

    // Big A Methods
    public boolean SendPgmEEDataBigAPass() throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[1];
        // The nominal VDD is sent before command 110 (0x6E) starts the pass.
        PCToVDDNom();
        SendCommandReceiveResponse((short) 110);
        RetVal = ErrorRoutine();
        return RetVal;
    }

    /**
     * Sends command 118 (0x76) and then the nominal VDD bytes. A message is shown only when both
     * the command response and the send result equal 1.
     */
    void PCToVDDNom() throws PM3Exceptions {
        byte[] buf = new byte[1];
        buf = PM3Data.GetVDDNom();
        // Because && short-circuits, Send runs only when the command response is exactly 0x0001.
        if (((SendCommandReceiveResponse((short) 118) == 0x0001) && (Send(buf, 1) == 0x01))) {
            CmdMessages.OutputMessage("Serial send error. Please retry the current operation.", false);
        }
    }

    public boolean SendTestMemory2PC() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 161);
        return RetVal;
    }

    /**
     * Programs each selected memory region in a fixed order: program, user ID, boot config,
     * EEPROM, auxiliary, config. It stops at the first region whose ErrorRoutine fails. If no
     * region is selected, the result is false.
     */
    public boolean SendProgram() throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[1];
        long StartAddr = PM3Data.GetUserEnteredPgmStartAddr();
        long EndAddr = PM3Data.GetUserEnteredPgmEndAddr();
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
            // A user range is used only when auto-range is off, the start is below the end, and
            // the range differs from the full program-memory range. Any other case programs the
            // whole region.
            if (!PM3Data.GetAutoCalculateRange() && (StartAddr < EndAddr) &&
                    ((StartAddr != PM3Data.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM)) ||
                    (EndAddr != PM3Data.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM)))) {
                // PIC32MX parts send their range through PC2Range32; all other parts use PC2Range.
                // Either way the range must be sent before command 135 (0x87).
                if (PM3Data.IsPIC32MXPart()) {
                    PC2Range32();
                } else {
                    PC2Range();
                }
                SendCommandReceiveResponse((short) 135);
            } else {
                // Command 80 (0x50) programs the full program memory.
                SendCommandReceiveResponse((short) 80);
            }
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)) {
            SendCommandReceiveResponse((short) 165);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
            SendCommandReceiveResponse((short) 171);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)) {
            SendCommandReceiveResponse((short) 158);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) {
            SendCommandReceiveResponse((short) 184);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)) {
            SendCommandReceiveResponse((short) 144);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        return RetVal;
    }

    public boolean SendProgramBigA() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 110);
        RetVal = ErrorRoutine();
        if (!RetVal) {
            return RetVal;
        }
        return RetVal;
    }

    public boolean SendVerifyBigA() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 111);
        RetVal = ErrorRoutine();
        if (!RetVal) {
            return RetVal;
        }
        return RetVal;
    }

    public boolean SendProgramBigPgmMem() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 80);
        RetVal = ErrorRoutine();
        return RetVal;
    }

    /**
     * Uses the same region order and early stop as SendProgram, but program memory is always
     * written in full with command 80. If no region is selected, the result is false.
     */
    public boolean SendProgramOtherMem() throws PM3Exceptions {
        boolean RetVal = false;
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
            SendCommandReceiveResponse((short) 80);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)) {
            SendCommandReceiveResponse((short) 165);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
            SendCommandReceiveResponse((short) 171);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)) {
            SendCommandReceiveResponse((short) 158);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_AUX)) {
            SendCommandReceiveResponse((short) 184);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)) {
            SendCommandReceiveResponse((short) 144);
            RetVal = ErrorRoutine();
            if (!RetVal) {
                return RetVal;
            }
        }
        return RetVal;
    }

// ****************** Bulk Memory Read/Write methods *****************
    //write to memory region
    public boolean WritePgmMem(long StartAddress, long NumBytes, byte[] Buf) throws PM3Exceptions {
        // Memory type 1 selects program memory. A failure adds a "failed to program" major message
        // to the same exception and rethrows it, so the caller still sees the original cause.
        boolean RetVal = false;
        try {
            RetVal = BulkWriteMemory((short) 1, StartAddress, NumBytes, Buf);
            return RetVal;
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"),
                    CmdMessages.GetString("PROGRAM_MEMORY")));
            throw PM3Ex;
        }
    }

    public boolean ReadPgmMem(long StartAddress, long NumBytes, byte[] Buf) throws PM3Exceptions {
        boolean RetVal = false;
        try {
            // Memory type 1 selects program memory. A failure adds a "failed to read" major
            // message to the same exception and rethrows it.
            RetVal = BulkReadMemory((short) 1, StartAddress, NumBytes, Buf);
            return RetVal;
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"),
                    CmdMessages.GetString("PROGRAM_MEMORY")));
            throw PM3Ex;
        }
    }

}

package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observer;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.openide.util.Exceptions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;
import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;

public class PM3ToolCommands implements PM3ToolCommandInterface {

    /**
     * Bridges plug-and-play events from the com interface, where the constructor registers it, to
     * this class. Event type 0 runs HWToolRemoved and type 1 runs HWToolConnected, and in both
     * cases the same event object is then passed on to each observer added with
     * SetPlugNPlayObserver. Other event types are neither handled nor passed on.
     */
    class PlugNPlayObserver implements Observer {

        /**
         * The argument must be an MPLABCommEvent, or the cast below throws ClassCastException;
         * Notify records whether the event type is one this class acts on.
         */
        public void Update(Object what) {
            // used to route PlugNPlay events from ToolCom to the correct PlugNPlay observers
            MPLABCommEvent Event = (MPLABCommEvent) what;
            boolean Notify = false;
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
    /**
     * Device and selection data: it supplies device IDs, masks, memory selections, voltages and
     * error-byte counts, and it receives the error codes (SetErrCode) and the no-image flag that
     * the command routines report.
     */
    private PM3DataInterface PM3Data;
    /**
     * Converters used for the byte-order flips in response parsing; Con below is a second
     * instance, used by ReadDeviceIDRevision.
     */
    private Converters Convert;
    /**
     * Sink for user-visible errors and progress text; Unload sets it to null, after which any
     * routine that reports a message fails.
     */
    protected PM3MessagesInterface CmdMessages;
    /**
     * Prefixes for the finest-level log lines written on entry to and exit from the constructor.
     */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase."; // used so we can log which function we're in.
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";  // used so we can log which function we're in.
    /**
     * Observers told about tool connect and remove events; it stays null until the first
     * SetPlugNPlayObserver call creates it.
     */
    protected ArrayList<Observer> PlugNPlayObservers = null;
    /**
     * Created only when a com interface is present; Unload passes it back to the com interface to
     * stop the event routing.
     */
    private PlugNPlayObserver PnPObvr = null;
    protected Converters Con;

    /**
     * Handle of the directory made by CreatePM3Environment, assembled high byte first as received.
     * It starts at 65535 (0xFFFF), the value the card lookups here return for no handle.
     * MMCChangeDir's parameter of the same name hides it.
     */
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
    /**
     * Added to the requested length when a command response is read, and used to size response
     * buffers. Nothing in this class assigns it, so it holds 0 and a response read asks for
     * exactly ReceiveLen bytes.
     */
    private int RICommandResponseSize;
    /**
     * Copied from the com interface in the constructor; used as the send timeout for command bytes
     * and as the timeout for a firmware image.
     */
    private int StandardComTimeout;
    /**
     * Endpoint numbers for the command-with-data send and for the working-status polls. Nothing in
     * this class assigns them, so they hold 0, while the other reads and sends name endpoint 1.
     */
    private int DebugOutEPNum;
    private int DebugINEPNum;

    /**
     * Decodes the name bytes of the shared descriptor fdes, which MMCGetEntry has just filled, as
     * UTF-16, trims the result and appends it to fileNames. It then returns that same descriptor
     * object. MMCGetAllEntries calls it once per entry read, so fileNames gathers the names of one
     * listing.
     */
    private MMCFILEDESCRIPTOR getupdatetd() {
        String fileName = null;
        try {
            fileName = new String(fdes.Name, "UTF-16");
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        // UTF-16 is a charset every Java platform must support, so the catch above does not run
        // and fileName is set. trim drops leading and trailing characters up to U+0020, which
        // includes the zero padding left after a short name.
        fileName = fileName.trim();
        fileNames.add(fileName);
        /**
         * Store String name of file
         */
        return fdes; //Return a file descriptor set with all the information our current file
    }

    /**
     * Calls File.createTempFile with TempDir's bytes, decoded in the platform charset, as the name
     * prefix, then returns the result of mkdir on the path it produced. createTempFile rejects a
     * prefix shorter than three characters with IllegalArgumentException, which is not caught
     * here; an IOException is only printed.
     */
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

    /**
     * Name holder used by MMCFindFile, which replaces Directory with the bytes of the file name,
     * so the 300-byte array created here is only its starting value.
     */
    public class DIRUNION {

        byte[] Directory = new byte[300];// Array to hold the directory name.
        byte[] byt = new byte[510];
    }

    /**
     * Node of a singly linked list of directory entries. MMCGetAllEntries appends a new empty node
     * after each entry it reads, so the list always ends with an empty node.
     */
    public class FILEDESLINK {
        MMCFILEDESCRIPTOR FilDes;
        FILEDESLINK Next;
    }

    /**
     * Layout of one directory entry as MMCGetEntry copies it out of the card's record: bytes 0–1
     * handle, 2–3 attributes, 4–5 date, 6–7 time, 8–11 size, and the name from byte 12 to the end
     * of the record.
     */
    public class MMCFILEDESCRIPTOR {

        byte[] FileHandle = new byte[2];                      // 16-bit value
        byte[] Attributes = new byte[2];                      // Attributes of file. 16-bit value
        byte[] DateModified = new byte[2];                    // Date file was last modified.
        byte[] TimeModified = new byte[2];                     // Time file was last modified.
        byte[] Size = new byte[4];                         // 32-bit value showing the size of the file.
        /**
         * Sized by PROGRAMMER_MAX_FILENAME_CHARACTERS (300). MMCGetEntry copies the record length
         * minus 12 bytes here, so a record may be at most 312 bytes; beyond that System.arraycopy
         * throws ArrayIndexOutOfBoundsException.
         */
        byte[] Name = new byte[PROGRAMMER_MAX_FILENAME_CHARACTERS]; // Name of file.
    }

    /**
     * Buffer-and-length pair used as the per-file slots of the environment routines; those
     * routines fill only Buffer.
     */
    public class BUFFERANDLEN {                    // Structure holding data and the length of the data.

        byte[] Buffer;
        long Len;
    }

    /**
     * Wires the commands to the com interface, the messages and the device data, and registers the
     * plug-and-play bridge. ComInterface must not be null, because its standard timeout is read
     * before the null check. Messages is used for logging before it is stored in CmdMessages.
     */
    public PM3ToolCommands(PM3ToolComInterface ComInterface, PM3MessagesInterface Messages,
            PM3Data Data) {
        Messages.GetPM3Logger().finest(EnterFunc + "RIDbgToolCommands(RIDbgToolComInterface, RIMessagesInterface)");
        Com = ComInterface;
        PM3Data = Data;
        StandardComTimeout = Com.GetStandardTimeout();
        Con = new Converters();
        if (Com != null) {
            PnPObvr = new PlugNPlayObserver();
            Com.SetPlugNPlayObserver(PnPObvr);
        }
        Convert = new Converters();
        CmdMessages = Messages;
        CmdMessages.GetPM3Logger().finest(ExitFunc + "RIDbgToolCommands(RIDbgToolComInterface, RIMessagesInterface)");
    }

    /**
     * Releases this object from the com interface: it deregisters the bridge, empties the observer
     * list and drops the message sink. Call it last, because any later routine that reports a
     * message will reach the null CmdMessages.
     */
    public void Unload() {
        // stop listening for plug n play events and drop the observers
        if (PnPObvr != null) {
            Com.RemovePlugNPlayObserver(PnPObvr);
        }
        if (PlugNPlayObservers != null) {
            PlugNPlayObservers.clear();
        }
        CmdMessages = null;
    }

    /**
     * Exchanges each adjacent byte pair in place and returns the same array, not a copy; e.g. {1,
     * 2, 3, 4} becomes {2, 1, 4, 3}. The length must be even: with an odd length the last pair
     * reads one index past the end and throws ArrayIndexOutOfBoundsException. Applying it twice
     * restores the original order.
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
        // InitCommand is not sent. The result is true whenever the connect command returns without
        // throwing, whatever the programmer answered.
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
        // Parts without a device ID skip the whole exchange and count as connected.
        if (!PM3Data.HasDeviceId()) {
            return true;
        }
        long DevNum = PM3Data.GetDeviceId();
        long Devmask = PM3Data.GetDeviceIdMask();
        // For family code 7 the stored ID and mask are shifted down 16 bits, so their upper halves
        // are compared; e.g. a stored ID of 0x12340000 becomes 0x1234.
        if (PM3Data.GetFamilyName() == 7) {
            DevNum >>= 16;
            Devmask >>= 16;
        }
        DevNum &= Devmask;
        SendCommandReceiveResponse((short) 128);
        // Reads single bytes until one is not the 0xEF filler or a read fails. buf[0] then holds
        // the first status byte, or whatever the failed read left there.
        while (ReceiveData(buf, 1) && (buf[0] & 0xff) == 0xef) {
            // skip 0xEF bytes
        }
        // The status byte is signed, so 0xFF arrives as case -1. Codes 1 to 17 and -1 print a
        // message and force false; only 0 leaves the result to the ID comparison below. The 5-byte
        // result is read whatever the status was.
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
        // Result layout: byte 0 is a code, bytes 1–2 hold the device ID and bytes 3–4 the
        // revision, each high byte first. Only code 0 with matching IDs sets true; codes 1 and 2
        // return false without a message.
        if (ReceiveData(buf, 5)) {
            long DeviceIDNumber = 0;
            switch (buf[0]) {
                case 0:		// success
                {
                    // buf[1] is sign-extended into the long, but the 0xFFFF mask below clears
                    // those bits; e.g. bytes 0x91 and 0x20 give 0x9120 once masked with a full
                    // mask.
                    DeviceIDNumber = buf[1];
                    DeviceIDNumber <<= 8;
                    long lowByte = (buf[2] & 0x000000FF);
                    DeviceIDNumber += lowByte;
                    long DevRevision = buf[3];
                    DevRevision <<= 8;
                    lowByte = (buf[4] & 0x000000FF);
                    DevRevision += lowByte;
                    DeviceIDNumber &= Devmask;
                    DeviceIDNumber &= 0x0000FFFF;
                    DevNum &= 0x0000FFFF;
                    // Both sides are now 16-bit values masked with the device mask. For example, a
                    // stored 0x9120 with mask 0xFFF0 matches a read 0x9125, because the low nibble
                    // is masked off on both sides.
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
        // Command 178 is the 0xB2 the Javadoc gives. Its reply byte is not checked; the outcome
        // comes from the single byte read next.
        SendCommandReceiveResponse((short) 178);
        if (ReceiveData(buf, 1)) {
            int val = buf[0];
            val &= 0x000000FF;
            // OtherErrors first handles an asynchronous error marker, reading and reporting its
            // detail byte; if it did, the result stays false. Otherwise 0xEF and 0x00 count as
            // success, 0xEC means invalid calibration bits, and any other value means a failed
            // erase.
            if (!OtherErrors(buf[0])) {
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
        // Only the low byte of the reply is compared with 129 (0x81). The status byte is sent only
        // when the command was echoed, and because SendData returns true, that is the success
        // case.
        if ((short) (SendCommandReceiveResponse((short) 129) & 0x00FF) == 129) {
            buf[0] = bStatus;
            RetVal = SendData(1, 1, buf, 10000);
        }
        if (RetVal) {
            // One acknowledgement byte is read and dropped; its value does not change the result.
            Receive(1);
        }
        return RetVal;
    }

    /**
     * Handles the asynchronous error marker 0xD3. For that marker it reads one detail byte, prints
     * the message for it and returns true, so the caller stops interpreting Val; for any other Val
     * it reads nothing and returns false. Detail codes without a case, such as 4 and 7, get the
     * generic message, and so does a failed read, which leaves 0.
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
            return true;
        }
        return false;
    }

    // Big A Methods
    public boolean SendPgmEEDataBigAPass() throws PM3Exceptions {
        // Sets the nominal VDD with PCToVDDNom, then sends command 110, the same code
        // SendProgramBigA uses. It returns ErrorRoutine's verdict on the error stream that
        // follows.
        boolean RetVal = false;
        byte[] buf = new byte[1];
        PCToVDDNom();
        SendCommandReceiveResponse((short) 110);
        RetVal = ErrorRoutine();
        return RetVal;
    }

    /**
     * Sends command 118 and the first byte of the nominal VDD setting. Because && short-circuits,
     * that byte goes out only when the command's reply byte is 1. Since Send returns 1, the
     * message is printed in exactly that case.
     */
    void PCToVDDNom() throws PM3Exceptions {
        byte[] buf = new byte[1];
        buf = PM3Data.GetVDDNom();
        if (((SendCommandReceiveResponse((short) 118) == 0x0001) && (Send(buf, 1) == 0x01))) {
            CmdMessages.OutputMessage("Serial send error. Please retry the current operation.", false);
        }
    }

    /**
     * Sends command 161 and returns false; no reply data is read here.
     */
    public boolean SendTestMemory2PC() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 161);
        return RetVal;
    }

    /**
     * Programs each memory region selected in the device data, in a fixed order: PM3_PGM,
     * PM3_USERID, PM3_BTCFG, PM3_EE, PM3_AUX, PM3_CFG. After each command ErrorRoutine reads the
     * error stream, and the first region that reports an error ends the sequence with false. With
     * no region selected the result is false.
     */
    public boolean SendProgram() throws PM3Exceptions {
        boolean RetVal = false;
        byte[] buf = new byte[1];
        long StartAddr = PM3Data.GetUserEnteredPgmStartAddr();
        long EndAddr = PM3Data.GetUserEnteredPgmEndAddr();
        if (PM3Data.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
            // A partial program-memory range is used only when auto-range is off, the start is
            // below the end, and the range differs from the full memory bounds. For example, full
            // bounds 0–0x7FFF with a user range 0x100–0x1FF take this branch, while a range equal
            // to the full bounds uses command 80.
            if (!PM3Data.GetAutoCalculateRange() && (StartAddr < EndAddr) &&
                    ((StartAddr != PM3Data.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM)) ||
                    (EndAddr != PM3Data.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM)))) {
                // PC2Range32 sends 4-byte start and length fields and PC2Range sends 3-byte
                // word-based ones; command 135 then programs just that range.
                if (PM3Data.IsPIC32MXPart()) {
                    PC2Range32();
                } else {
                    PC2Range();
                }
                SendCommandReceiveResponse((short) 135);
            } else {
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

    /**
     * Sends command 110 and returns ErrorRoutine's result; the early return yields the same value
     * as the last line.
     */
    public boolean SendProgramBigA() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 110);
        RetVal = ErrorRoutine();
        if (!RetVal) {
            return RetVal;
        }
        return RetVal;
    }

    /**
     * Sends command 111 and returns ErrorRoutine's result, which is false once a write-error
     * record arrives.
     */
    public boolean SendVerifyBigA() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 111);
        RetVal = ErrorRoutine();
        if (!RetVal) {
            return RetVal;
        }
        return RetVal;
    }

    /**
     * Programs the full program memory with command 80, without consulting the region selection.
     */
    public boolean SendProgramBigPgmMem() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 80);
        RetVal = ErrorRoutine();
        return RetVal;
    }

    /**
     * Same region sequence and early exit as SendProgram, but program memory always uses the
     * full-range command 80.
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
        // Region 1 is the program-memory code passed to BulkWriteMemory. On failure a translated
        // top-level message is added to the same exception, which is then rethrown.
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
        // Reads through BulkReadMemory with region 1; an error gets a translated top-level read
        // message before it is rethrown.
        boolean RetVal = false;
        try {
            RetVal = BulkReadMemory((short) 1, StartAddress, NumBytes, Buf);
            return RetVal;
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"),
                    CmdMessages.GetString("PROGRAM_MEMORY")));
            throw PM3Ex;
        }
    }
    /**
     * Running 16-bit sum shared by the transfers. SendBulkData and BulkReadData add each buffer's
     * two's-complement word checksum to it, overflow wraps because it is a short, and
     * WriteChecksum and MMCAppendFile send it. Several command routines reset it to 0 before a
     * transfer starts.
     */
    short Checksum = 0;
    /**
     * Set by ReadDeviceIDRevision to the ID bits and the revision bits of the last read, as
     * unsigned 32-bit values held in longs.
     */
    protected long ActualDeviceId = 0L;
    protected long ActualDevIdRevision = 0L;

    public int ReadChecksumfromDevice() throws PM3Exceptions
    {
    	int iret = 0;    	
    	byte Buf[] = new byte[4];
    	
    	// Command 94 returns the device checksum. The receive result is not checked, so bytes that
    	// did not arrive count as 0.
    	SendCommandReceiveResponse((short) 94);
    	// number of bytes in checksum depends on architecture
    	if (PM3Data.IsPIC32MXPart())
    	{
    		// Four bytes, high byte first; e.g. 0x12 0x34 0x56 0x78 gives 0x12345678. A first byte
    		// of 0x80 or more gives a negative int.
    		ReceiveData(Buf, 4);
    		iret = Buf[0] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[1] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[2] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[3] & 0x0FF;
    	}
    	else
    	{
    		// Two bytes, high byte first; e.g. 0xAB 0xCD gives 0xABCD.
    		ReceiveData(Buf, 2);
    		iret = Buf[0] & 0x0FF;
    		iret <<= 8;
    		iret += Buf[1] & 0x0FF;
        	iret &= 0xFFFF;
    	}
    	return iret;
    }
    
	/**
	 * Same command 128 exchange as ConnectToDevice, but it returns the 16-bit device ID read
	 * instead of comparing it.
	 */
	public int ReadDeviceID() throws PM3Exceptions
	{
		// Return values: the ID on result code 0; -2 when the programmer reports it cannot read
		// the device (code 3); and -1 for codes 1 and 2, any other code, or a failed 5-byte read.
		int DeviceIDNumber = -1;
		int DeviceRevision = -1;
		boolean RetVal = true;
		byte buf [] = new byte[5];
		SendCommandReceiveResponse((short) 128);

		// skip any 0xEF bytes sent before the error code or data
		while(ReceiveData(buf,1) && (buf[0] & 0x0FF) == 0x0EF)
		{}
		
		// The int cast keeps the byte's sign, so a 0xFF status is case -1.
		switch((int) buf[0])
		{
		case -1:
			CmdMessages.OutputMessage("An unknown error occurred.",false);
			RetVal = false;
			break;
		case 0:
			break;
		case 1:
			CmdMessages.OutputMessage("A VDD overcurrent has occurred. Please check your ICSP VDD connection",false);
			RetVal = false;
			break;
		case 2:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 3:
			CmdMessages.OutputMessage("VDD not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 4:
			CmdMessages.OutputMessage("VDD over current. Please check the device orientation and the correct device is selected.",false);
			RetVal = false;
			break;
		case 5:
			CmdMessages.OutputMessage("VDD is detected on target board. Please switch to target power or disconnect power before continuing.",false);
			RetVal = false;
			break;
		case 6:
			CmdMessages.OutputMessage("Target Power is selected and no power has been detected on VDD. Please ensure target VDD is connected to MPLAB PM3 VDD.",false);
			RetVal = false;
			break;
		case 7:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 8:
			CmdMessages.OutputMessage("A VPP overcurrent has occurred. Please check your ICSP VPP connection.",false);
			RetVal = false;
			break;
		case 9:
			CmdMessages.OutputMessage("The VPP could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 10:
			CmdMessages.OutputMessage("VPP not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 11:
			CmdMessages.OutputMessage("The Clock signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 12:
			CmdMessages.OutputMessage("The Clock signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 13:
			CmdMessages.OutputMessage("The Data signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 14:
			CmdMessages.OutputMessage("The Data signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 15:
			CmdMessages.OutputMessage("The PGM signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 16:
			CmdMessages.OutputMessage("The PGM signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 17:
			CmdMessages.OutputMessage("The image passed is corrupt. Please retransmit.",false);
			RetVal = false;
			break;
		default :
			RetVal = false;
			break;
		}
		if(ReceiveData(buf, 5))
		{
			switch(buf[0])
			{
			case 0:
				// buf[1..2] hold the device id, buf[3..4] the revision
				DeviceIDNumber = buf[1] & 0x0FF;
				DeviceIDNumber <<= 8;
				DeviceIDNumber += buf[2] & 0x0FF;
				DeviceRevision = buf[3] & 0x0FF;
				DeviceRevision <<=8;
				DeviceRevision += buf[4] & 0x0FF;
				break;
			case 3: CmdMessages.OutputMessage("PM3 is unable to read device - Current operation is aborted.",false);
				RetVal = false;
				DeviceIDNumber = -2;
				break;
			case 1:
			case 2:
				break;
			default :
				CmdMessages.OutputMessage("Unexpected result - current operation aborted.",false);
				RetVal = false;
				break;
			}
		}
		return DeviceIDNumber;
	}
    /**
     * 
     * @return The chip revision
     * @throws PM3Exceptions
     */
	public int ReadDeviceIDRevision() throws PM3Exceptions
	{
		// Returns -1 unless the 5-byte result has code 0. For code 0 it splits the first four
		// result bytes into ID bits and revision bits using the device-ID mask, stores both in
		// ActualDeviceId and ActualDevIdRevision, and returns the revision bits.
		int DeviceRevision = -1;
		boolean RetVal = true;
		byte buf [] = new byte[5];
		SendCommandReceiveResponse((short) 128);

		// skip any 0xEF bytes sent before the error code or data
		while(ReceiveData(buf,1) && (buf[0]&0x0FF) == 0x0EF)
		{
		}
		switch((int) buf[0])
		{
		case -1:
			CmdMessages.OutputMessage("An unknown error occurred.",false);
			RetVal = false;
			break;
		case 0:
			break;
		case 1:
			CmdMessages.OutputMessage("A VDD overcurrent has occurred. Please check your ICSP VDD connection",false);
			RetVal = false;
			break;
		case 2:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 3:
			CmdMessages.OutputMessage("VDD not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 4:
			CmdMessages.OutputMessage("VDD over current. Please check the device orientation and the correct device is selected.",false);
			RetVal = false;
			break;
		case 5:
			CmdMessages.OutputMessage("VDD is detected on target board. Please switch to target power or disconnect power before continuing.",false);
			RetVal = false;
			break;
		case 6:
			CmdMessages.OutputMessage("Target Power is selected and no power has been detected on VDD. Please ensure target VDD is connected to MPLAB PM3 VDD.",false);
			RetVal = false;
			break;
		case 7:
			CmdMessages.OutputMessage("The VDD could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 8:
			CmdMessages.OutputMessage("A VPP overcurrent has occurred. Please check your ICSP VPP connection.",false);
			RetVal = false;
			break;
		case 9:
			CmdMessages.OutputMessage("The VPP could not ramp up. Please check for too much capacitance on target board.",false);
			RetVal = false;
			break;
		case 10:
			CmdMessages.OutputMessage("VPP not set. Please restart the MPLAB PM3 and try again.",false);
			RetVal = false;
			break;
		case 11:
			CmdMessages.OutputMessage("The Clock signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 12:
			CmdMessages.OutputMessage("The Clock signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 13:
			CmdMessages.OutputMessage("The Data signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 14:
			CmdMessages.OutputMessage("The Data signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 15:
			CmdMessages.OutputMessage("The PGM signal is held low. Please check your connections.",false);
			RetVal = false;
			break;
		case 16:
			CmdMessages.OutputMessage("The PGM signal is held high. Please check your connections.",false);
			RetVal = false;
			break;
		case 17:
			CmdMessages.OutputMessage("The image passed is corrupt. Please retransmit.",false);
			RetVal = false;
			break;
		default :
			RetVal = false;
			break;
		}
		if(ReceiveData(buf, 5))
		{
			switch(buf[0])
			{
			case 0:
				int Id = 0;
				int Mask;
				PM3DevDataBaseInfo DDS;
				DDS=PM3Data.GetDDS();
				Mask=DDS.GetDevIdMask();
				if ((PM3Data.GetFamily()== FamilyDefinitions.Family.DSPIC33) || (PM3Data.GetFamily() == FamilyDefinitions.Family.PIC24))
				{
					// reverse the byte order of the 5 bytes
					byte temp = buf[4];
					buf[4] = buf[0];
					buf[0] = temp;
					temp = buf[3];
					buf[3] = buf[1];
					buf[1] = temp;
					buf[2] = buf[2];
				}
				// For these three families only bytes 0 and 2 change places; e.g. {0x00, 0x12,
				// 0x34, a, b} becomes {0x34, 0x12, 0x00, a, b}.
				if (PM3Data.GetFamily() == FamilyDefinitions.Family.PIC18 || PM3Data.GetFamily() == FamilyDefinitions.Family.Baseline || PM3Data.GetFamily() == FamilyDefinitions.Family.Midrange)
				{
					byte temp = buf[2];
					buf[2] = buf[0];
					buf[0] = temp;
				}
				
				// Bytes 0 to 3 are packed by BufToInt and reordered by IntFlipEndian; byte 4 is
				// not included.
				Id = Con.BufToInt(Arrays.copyOfRange(buf, 0, 4));
				Id = Con.IntFlipEndian(Id);
				// Bits outside the mask are the revision and bits inside it are the ID; e.g. Id
				// 0x50001234 with mask 0x0FFFFFFF gives revision 0x50000000 and ID 0x00001234.
				DeviceRevision = Id & (~Mask);	
                 		
    		    Id &=	Mask;
                ActualDeviceId = (Id & 0xFFFFFFFFL);
                ActualDevIdRevision = (DeviceRevision &0xFFFFFFFFL);
                
                
                // When the part has a separate revision ID, the revision is shifted down 16 bits,
                // so the 0x50000000 above becomes 0x5000, and that is the value returned.
                if (PM3Data.GetHasRevisionId())
                {
                    ActualDevIdRevision = (ActualDevIdRevision >> 16 )&0xFFFFFFFFL;
                    DeviceRevision = (int)ActualDevIdRevision;
                }                 
			    break;
			case 3: CmdMessages.OutputMessage("PM3 is unable to read device - Current operation is aborted.",false);
				RetVal = false;
				break;
			case 1:
			case 2:
				break;
			default : 
				CmdMessages.OutputMessage("Unexpected result - current operation aborted.",false);
				RetVal = false;
			}
		}
		return DeviceRevision;
	}
	
    public boolean WriteCfgMem(long StartAddress,long NumBytes,byte []Buf) throws PM3Exceptions
    {
		boolean RetVal = false;
		try
		{
			// Region 4 is the configuration-memory code that ReadCfgMem also uses; a failure gains
			// a top-level message and is rethrown.
			RetVal = BulkWriteMemory((short) 4, StartAddress, NumBytes, Buf);
		}
    	catch (PM3Exceptions PM3Ex){
    				PM3Ex.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"),
    						CmdMessages.GetString("CONFIGURATION_MEMORY")));
					throw PM3Ex;
    	}		
		return RetVal;
    }	
    
    /**
     * Pauses the calling thread. An interrupt ends the pause early and is swallowed; since
     * Thread.sleep clears the interrupt status when it throws, the interrupt is not visible
     * afterwards.
     */
    protected void Sleep(long Millis)
    {
    	try 
    	{
    	  Thread.sleep(Millis);
    	}
    	catch(InterruptedException Ex)
    	{
    		
    	}
    }

    /**
     * Write Voltages to the device
     * @param NumBytes - not used, the whole buffer is sent
     * @param Buf - Buffer to write voltages from
     * @return true if successful
     * @throws PM3Exceptions
     */
    public boolean WriteVoltages(long NumBytes,byte []Buf) throws PM3Exceptions
    {	
		boolean RetVal = false;
		// The whole Buf is sent regardless of NumBytes. SendBulkData also adds these bytes to
		// Checksum, which SendVoltages then sends with WriteChecksum.
		if (SendBulkData(Buf, Buf.length) == 1)
			RetVal = true;
		return RetVal;
	}
    
    /**
     * Sends the running Checksum high byte first, e.g. 0x1234 as 0x12 then 0x34. SendBulkData adds
     * these two bytes to Checksum after they have been taken, so the value sent is the sum as it
     * stood before this call.
     */
    public boolean WriteChecksum()  throws PM3Exceptions  
    {

		boolean RetVal = false;
		byte Buf[] = new byte[2];
        // Send Checksum to PM3
		Buf[0] = (byte) (Checksum >> 8);
        Buf[1] = (byte) Checksum; 
        if (SendBulkData(Buf, Buf.length) == 1)
        	RetVal = true;
        return RetVal;
    }

    /**    
     * Use GetCSum to get Checksum of configuration bits
     */
     public boolean GetCSum() throws PM3Exceptions
     {
 			// Reads 2 bytes, acknowledges with a single 0 byte, and returns true when the read was
 			// complete. NumBytes - 2 is 0 here, so the copy moves no bytes and the checksum step
 			// works on an empty range.
 			boolean RetVal = false;
 			byte Buf[] = new byte[16];
 			int NumBytes = 2;
 	        short CSum = 0;
 	        byte []CommandBuf = new byte[1];
 	        CommandBuf[0] = 0;
 	        byte OutBuf[] = new byte[NumBytes+2];  // extra for checksum
         	try
         	{
         	// Without braces the ifs nest, so the acknowledgement is sent only after a complete
         	// read; because SendData returns true, RetVal follows the read.
         	if (ReceiveData(Buf, NumBytes))
                if (SendData(1, 1, CommandBuf, 10000))
         		RetVal = true;
 	        OutBuf = new byte[NumBytes-2+2];  // extra for checksum
 	        System.arraycopy(Buf, 0, OutBuf, 0, NumBytes-2);
 	        try
 	        {
 	        CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf, NumBytes-2);
 	        }
 	        catch (DataFormatException DFEx){}
 	        Checksum += CSum;
         	}
         	
         	catch(PM3Exceptions PM3Ex)
         	{
         		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
         								CmdMessages.GetString("CONIFGURATION_MEMORY")));
 					throw PM3Ex;
         	}
        	return RetVal;
     }
 	
     /**    
      * Reads the voltage levels and adds them to the running checksum
      */
      public boolean ReadVoltsAndChecksum()  throws PM3Exceptions
      {
  			// Reads 16 voltage bytes, acknowledges with a single 0 byte, and adds the word
  			// checksum of the first 14 bytes to Checksum; the last two bytes are left out of the
  			// sum. Returns true only for a complete read.
  			boolean RetVal = false;
  			byte Buf[] = new byte[16];
  			int NumBytes = 16;
  	        short CSum = 0;
  	        byte []CommandBuf = new byte[1];
  	        CommandBuf[0] = 0;
  	        byte OutBuf[] = new byte[NumBytes+2];  // extra for checksum
           	try
           	{
           	if (ReceiveData(Buf, NumBytes))
                  if (SendData(1, 1, CommandBuf, 10000))
           		RetVal = true;
   	        OutBuf = new byte[NumBytes-2+2];  // extra for checksum
   	        System.arraycopy(Buf, 0, OutBuf, 0, NumBytes-2);
   	        try
   	        {
   	        CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf, NumBytes-2);
   	        }
   	        catch (DataFormatException DFEx){}
   	        Checksum += CSum;
           	}
          		
           	catch(com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions PM3Ex)
           	{
           		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
           								CmdMessages.GetString("CONIFGURATION_MEMORY")));
   					throw PM3Ex;
           	}
          	return RetVal;
      }

      
      /**    
       * Read the configuration memory .
       * @param StartAddress the starting address
       * @param NumBytes Number of Bytes to read
       * @param Buf Buffer to store read data
       * @return true if the data was read
       * @throws PM3Exceptions
       */
      public boolean ReadCfgMem(long StartAddress,long NumBytes,byte []Buf) throws PM3Exceptions  
      {
      		boolean RetVal = false;
          	try
          	{
          		// Reads through BulkReadMemory with region 4; a failure gains a top-level read
          		// message and is rethrown.
          		RetVal = BulkReadMemory((short) 4, StartAddress, NumBytes, Buf); 				
          	}
          	catch(com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions PM3Ex)
          	{
          		PM3Ex.AddMajorException( String.format( CmdMessages.GetString("FAILED_2_READ"),
          								CmdMessages.GetString("CONIFGURATION_MEMORY")));
  					throw PM3Ex;
          	}
      		return RetVal;         		
      }
      
      /**
       * Do Program Memory Blank Check
       * @return the result of the operation (true for success)
       * @throws PM3Exceptions
       */
  	public boolean DoBlankCheckPgmMem() throws PM3Exceptions
  	{
		boolean RetVal = false;
		byte Buf[] = new byte[1];
        // Command 66 starts the check; BlankCheck then polls the one-byte status until it is no
        // longer 63 (working).
        SendCommandReceiveResponse((short) 66);
        RetVal =BlankCheck();
        return RetVal;
    }

    /**
     * Boot memory blank check: command 173, then the same single-byte polling in BlankCheck. True
     * means the device reported status 0.
     */
    public boolean DoBlankCheckBootMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 173);
        RetVal =BlankCheck();
        return RetVal;
    }
    
    /**
     * User ID memory blank check with command 91; the result comes from BlankCheck's final status
     * byte.
     */
    public boolean DoBlankCheckUserIdMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 91);
        RetVal =BlankCheck();
        return RetVal;
    }

    /**
     * Configuration memory blank check with command 89, polled by BlankCheck.
     */
    public boolean DoBlankCheckCfgMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 89);
        RetVal =BlankCheck();
        return RetVal;
    }

    /**
     * EE data memory blank check with command 90, polled by BlankCheck.
     */
    public boolean DoBlankCheckEEDataMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 90);	
        RetVal =BlankCheck();
        return RetVal;
    }

    /**
     * Verifies program memory with command 86. ErrorRoutine returns false once a mismatch record
     * arrives with a code from 0xE0 to 0xEE other than 0xE4 and 0xEC.
     */
    public boolean DoVerifyPgmMem() throws PM3Exceptions
    {
    	boolean RetVal = false;
    	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 86);	
        RetVal =ErrorRoutine();
        return RetVal;
    }
    
    /**
     * Boot memory verify with command 172; ErrorRoutine collects the mismatches for
     * DisplayPgmVfyErrors.
     */
    public boolean DoVerifyBootMem() throws PM3Exceptions
    {
     	boolean RetVal = false;
     	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 172);	
        RetVal =ErrorRoutine();
        return RetVal;       
    }
    
    /**
     * User ID verify with command 166, judged by ErrorRoutine.
     */
    public boolean DoVerifyUserIdMem() throws PM3Exceptions
    {
       	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 166);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    /**
     * Configuration verify with command 139, judged by ErrorRoutine.
     */
    public boolean DoVerifyCfgMem() throws PM3Exceptions
    {
      	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 139);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    /**
     * EE data verify with command 157, judged by ErrorRoutine.
     */
    public boolean DoVerifyEEDataMem() throws PM3Exceptions
    {
      	boolean RetVal = false;
       	byte Buf[] = new byte[1];
        SendCommandReceiveResponse((short) 157);	
        RetVal =ErrorRoutine();
        return RetVal;
    }

    /**
     * Sends command 86 and reads one byte, but returns false whatever that byte is. DoVerifyPgmMem
     * sends the same code and reads the full error stream.
     */
    public boolean  VerifyMem() throws PM3Exceptions
    {
       	boolean RetVal = false;
       	byte Buf[] = new byte[1];
         
        SendCommandReceiveResponse((short) 86);
    	ReceiveData(Buf,1);	
    	
    	return RetVal;
    }

	/**
	 * Sends the first NumBytes of Buf as one bulk transfer and returns true when SendBulkData
	 * reports 1. MemRegion and StartAddress reach only the failure message, and the programmer
	 * must already expect the data. NumBytes is cast to int, so lengths above 2^31 - 1 cannot be
	 * sent.
	 */
	private boolean BulkWriteMemory(short MemRegion,long StartAddress,long NumBytes,byte [] Buf) throws PM3Exceptions
    {
    	boolean RetVal = false;
 	    Convert.IntFlipEndian((int) StartAddress);
 	    Convert.IntFlipEndian((int) NumBytes);
 	    try
 	    {
 		    if(SendBulkData(Buf, (int) NumBytes)==1)
 		    	RetVal = true;
 		   
 	    }
 	    catch (PM3Exceptions PM3EX)
 	    {
 	    		PM3EX.AddMinorExceptionString("Failed writing builk data (memory type "  + MemRegion + ", address " + (int)StartAddress);
 	    		throw PM3EX;
 	    }
        return RetVal;
    }
	
	/**
	 * Reads NumBytes into Buf through BulkReadData. MemRegion and StartAddress appear only in the
	 * failure message added to a rethrown exception.
	 */
	private boolean BulkReadMemory(short MemRegion,long StartAddress,long NumBytes,byte [] Buf) throws PM3Exceptions 
    {
    	boolean RetVal = false;
	    Convert.IntFlipEndian((int) NumBytes);
	    try
	    {
	    	if(BulkReadData(NumBytes, Buf))
	    	{
	    		RetVal = true;
	    	}
	        return RetVal;
	    }
	    catch (PM3Exceptions PM3Ex)
	    {
	    	PM3Ex.AddMinorExceptionString("Failed reading bulk data (memory type "  + MemRegion + ", address " + (int)StartAddress);
	    	throw PM3Ex;
	    }
	}

    // Reads NumBytes in chunks of 256, swapping byte order and adding each chunk to the checksum
    private boolean BulkReadData(long NumBytes,byte Buf[]) throws PM3Exceptions  	
    {
    	// RetVal is overwritten for every chunk, so the result reports the last chunk's read. Buf
    	// must hold NumBytes bytes; e.g. 600 bytes are read as 256 at offset 0, 256 at offset 256
    	// and a remainder of 88 at offset 512.
    	boolean RetVal = false;
    	int BytesToRead = 256;
    	int Address = 0;
    	byte [] InBuf = new byte[BytesToRead];
        int NumCycles = (int)(NumBytes/BytesToRead);
        try
        {		        
	        for(int i=0;i<NumCycles;i++)
	        {
				if (ReceiveData(InBuf, BytesToRead))
				{					
					RetVal = true;
				}
				else
				{					
					RetVal = false;
				}
		        // The byte-order helper runs before the copy and the checksum, so both Buf and
		        // Checksum see the reordered bytes.
		        PM3UsefulFunctions.SwipeByteOrderBuf(InBuf,BytesToRead);
		        System.arraycopy(InBuf,0,Buf,Address,BytesToRead);
		        Address += BytesToRead;					        	 
		        short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(InBuf,BytesToRead);	
		 		Checksum += CSum;	        
	        }
	        // NumBytes modulo 256 gives the tail; a multiple of 256 leaves 0 and skips this block.
	        BytesToRead = (int)(NumBytes % BytesToRead);
	        if(BytesToRead!=0)
	        {
	        	InBuf = new byte[BytesToRead];
				if (ReceiveData(InBuf, BytesToRead))
				{					
					RetVal = true;
				}
				else
				{					
					RetVal = false;
				}
		        PM3UsefulFunctions.SwipeByteOrderBuf(InBuf,BytesToRead);
		        System.arraycopy(InBuf,0,Buf,Address,BytesToRead);						        	 
		        short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(InBuf,BytesToRead);	
		 		Checksum += CSum;					        	
	        }
        }
        catch(DataFormatException DFEx) {}		
        return RetVal;
    }    
  
    /**    
     * Sends the buffer as bulk data and adds it to the running checksum
     * @param DataBuf the data to send
     * @param NumBytes the number of bytes to send
     * @return 1 if the data was sent, -1 otherwise
     * @throws PM3Exceptions
     */
	private int SendBulkData(byte [] DataBuf,int NumBytes) throws PM3Exceptions 
    {
    	int RetVal = -1;
    	// OutBuf is the payload plus two bytes. Only the first NumBytes are copied and summed, so
    	// the extra two stay 0 and are not part of the checksum. DataBuf must hold at least
    	// NumBytes bytes.
    	byte []OutBuf = new byte[NumBytes+2];  // extra for checksum
        byte[] ReceiveBuf = new byte[RICommandResponseSize];   
		int [] Index = new int[1];		
        try
        {
            System.arraycopy(DataBuf, 0, OutBuf, 0, NumBytes);
            short CSum = PM3UsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf,NumBytes);
    		Checksum += CSum;
        	// DataBuf itself is sent, with 35000 as the timeout value. SendData returns true, so 1
        	// is returned unless an exception occurs.
        	if (SendData(NumBytes, 1, DataBuf, 35000))
     		   RetVal = 1;
        }
		catch(DataFormatException DFEx) {}	
		catch (PM3Exceptions PM3EX)
		{
				String StringBuff = "Failed to send bulk data";
    			PM3EX.AddMinorExceptionString(StringBuff);
				throw PM3EX;				
		}		
		return RetVal;		
    }

	private byte[] CommandToByteBuf(short Command)
	{
		// E.g. 136 (0x0088) gives {0x88, 0x00}. SendCommandReceiveResponse(short) and
		// SndAndRcvCommand send a length of 1, so for their codes below 256 only this first byte
		// reaches the programmer.
		byte OutBuffer[] = 	new byte[2]; // low byte, high byte of the command
	    OutBuffer[0] = (byte) (Command);
	    OutBuffer[1] = (byte)((Command >> 8) & 0xFF);	      
	    return OutBuffer;
	}
    
    
    /**
     * Poll counter shared by SendCommandWithDataReceiveResponse, SuccessFailOrWorking and
     * BlankCheck. Every 100th count sleeps 1 ms, and the count carries over between calls.
     */
    private int TryCount = 0;
    /**
     * Serves the same purpose for the working loop in ReceiveCommandResponse.
     */
    int ReceiveCount = 0;

    /**
     * Puts Buf[0] in the high byte and ORs in Buf[1]. Applied to a buffer from CommandToByteBuf,
     * the bytes come out reversed: {0x88, 0x00} gives 0x8800. Buf[1] is sign-extended before the
     * OR, so a second byte of 0x80 or more fills the high byte with ones: {0x00, 0x88} gives
     * 0xFF88.
     */
    private short ByteBufToCommand(byte[] Buf) {
        short Command = (short)Buf[0];
        Command <<= 8;
        Command |= Buf[1];
        return Command;
    }
    
    
    /**
     * Sends the command's low byte and reads one byte back on endpoint 1. Returns 0 when the reply
     * equals Command; otherwise returns -1, with error code 2 for a failed send, 1 for a receive
     * result other than 0, or 6 for a different reply.
     */
    private int SndAndRcvCommand(short Command) throws PM3Exceptions {
        byte[]        Buf = CommandToByteBuf(Command);
        int   RetVal = -1;
              
            if (Com.BlockSend(Buf, 1, 1, StandardComTimeout) != 1) {
                PM3Data.SetErrCode(2);
            }
            else {
                if (Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1)) != 0) {
                    PM3Data.SetErrCode(1);
                }
                else if (Buf[0] != Command) {
                    PM3Data.SetErrCode(6);
                }
                else {
                    RetVal = 0;
                } 
            }

        return RetVal;
    }
    
    /**
     * Unlike the one-argument form, sends both command bytes and reads NumBytes reply bytes into
     * Buf through the four-argument overload, returning its result.
     */
    private int SendCommandReceiveResponseWithData(short Command, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        
        byte[] CommandBuf = CommandToByteBuf(Command);
        
        RetVal = SendCommandReceiveResponse(CommandBuf, CommandBuf.length, Buf, NumBytes);
        
        return RetVal;
    }
    
    /**
     * Sends the command's low byte and returns the first reply byte as a signed value, so 0x88
     * arrives as -120; callers mask it or compare it with small codes. With RICommandResponseSize
     * at 0 only one byte is requested, so ReceiveCommandResponse takes its short-reply branch and
     * returns 1 with index 0. That byte is handed back as read, and a failed reply leaves 0.
     */
    private int SendCommandReceiveResponse(short Command) throws PM3Exceptions {
        int   RetVal = -1;
        byte[] Buf = CommandToByteBuf(Command);
        byte[] ReceiveBuf = new byte[1];

        SendCommandReceiveResponse(Buf, 1, ReceiveBuf, 1);
        RetVal = ReceiveBuf[0];
        
        return RetVal;
    }
    
    
    /**
     * Sends CommandLen bytes on endpoint 1, reads ReceiveLen + RICommandResponseSize bytes, and
     * copies ReceiveLen of them from the data index that ReceiveCommandResponse reports. Error
     * codes: 2 for a short send, 1 when the response fails, 6 when the first copied byte differs
     * from the command's first byte. Returns ReceiveCommandResponse's result, or -1 after a short
     * send.
     */
    private int SendCommandReceiveResponse(byte[] CommandBuf, int CommandLen, byte[] ReceiveBuf, int ReceiveLen) throws PM3Exceptions {
        int   RetVal = -1;
        int ReceiveBytes = ReceiveLen + RICommandResponseSize;
        // Command is in the reversed form that ByteBufToCommand yields, the same form
        // ReceiveCommandResponse builds from the reply's first two bytes, so the two can be
        // compared.
        short Command = ByteBufToCommand(CommandBuf);
        byte[]         TempBuf = new byte[ReceiveBytes];
        byte[]         Buf = new byte[8];
        int[]   DataIndex = new int[1];
        
        if (Com.BlockSend(CommandBuf, CommandLen, 1, StandardComTimeout) != CommandLen) {
            PM3Data.SetErrCode(2);
        }
        else {
            if ( (RetVal = ReceiveCommandResponse(TempBuf, Command, ReceiveBytes, DataIndex)) >= 0) {
                for(int i = 0; i < ReceiveLen; i++) {
                    ReceiveBuf[i] = TempBuf[i + DataIndex[0]];
                } 
                if(ReceiveBuf[0] != CommandBuf[0]) {
                    PM3Data.SetErrCode(6);
                }
            }
            else {
                PM3Data.SetErrCode(1);
            }
        }

        return RetVal;
    }

    /**
     * Sends a command with its payload on DebugOutEPNum and, if any byte went out, reads a reply
     * of RICommandResponseSize bytes through ReceiveCommandResponse. Returns -1 when nothing was
     * sent.
     */
    private int SendCommandWithDataReceiveResponse(byte[] CommandBuf, int CommandBufLen) throws PM3Exceptions {
        int   RetVal = -1;
        byte[]         Buf = new byte[RICommandResponseSize];
        short Command = ByteBufToCommand(CommandBuf);
        int[]   Index = new int[1];

        if (Com.BlockSend(CommandBuf, CommandBufLen, DebugOutEPNum, StandardComTimeout) > 0) {
            TryCount++;
            if (TryCount >= 100) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SendCommandWithDataReceiveResponse " + Command));
                }
                TryCount = 0;    
            }
            RetVal = ReceiveCommandResponse(Buf, Command, RICommandResponseSize, Index);
        } 
        return RetVal;
    }
    
    
    
    /**
     * Reads a status word and waits out 'working' replies. The first two bytes, combined by
     * ByteBufToCommand and passed through ShortFlipEndian, are compared. 63 means working and
     * triggers further reads until another value arrives; 0 sets Index[0] to 2, where data follows
     * the status, and returns true; 255 and anything else return false. A first read of fewer than
     * 2 bytes returns false.
     */
    private boolean SuccessFailOrWorking(byte[] Buf, int[] Index, int NumBytes, int Timeout) throws PM3Exceptions {
        boolean RetVal = false;
        short SuccessOrWorking;

        if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= 2) {
            SuccessOrWorking = ByteBufToCommand(Buf);
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            if(SuccessOrWorking == 63) {
                do{
                    TryCount++;
                    if(TryCount >= 100) {
                        TryCount = 0;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SuccessFailOrWorking"));
                        }
                    }
                    // A receive of fewer than 2 bytes ends the wait with the status of 63 in
                    // place, so false is returned.
                    if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= 2) {
                        SuccessOrWorking = ByteBufToCommand(Buf);
                        SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                    } else {
                        break;
                    }
                }while(SuccessOrWorking == 63);
            } 
            if (SuccessOrWorking == 0) {
                Index[0]=2;
                RetVal = true;
            }
            else if (SuccessOrWorking == 255) {
                RetVal = false;
            }
        }

        return RetVal;
    }
    
    /**
     * Reads a one-byte status on endpoint 1 and keeps reading while it is 63 (working); returns
     * true on 0 and false otherwise. A failed poll keeps the value 63, so the loop goes on polling
     * instead of ending.
     */
    private boolean BlankCheck() throws PM3Exceptions {
        boolean RetVal = false;
        int[] Index = new int[1];
        byte[] Buf = new byte[1];

        Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1));

        // The status here is a single byte, on the first read and on every later poll.
        short SuccessOrWorking = (short)Buf[0];
        if(SuccessOrWorking == 63) {
            do{
                TryCount++;
                if(TryCount >= 100) {
                    TryCount = 0;
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SuccessFailOrWorking"));
                    }
                }
                if (Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1)) >= 1) {
                    SuccessOrWorking = (short)Buf[0];
                }
            }while(SuccessOrWorking == 63);
        } 
        if (SuccessOrWorking == 0) {
            Index[0]=2;
            RetVal = true;
        }
        else if (SuccessOrWorking == 255) {
            RetVal = false;
        }      

        return RetVal;
    }
    
    /**
     * Reads the reply to Command on endpoint 1. A reply of 4 bytes or more must start with the
     * command in ByteBufToCommand form, else PM3Exceptions is thrown; then come a 2-byte length
     * (for command 65 only) and a 2-byte status. Status 63 (working) leads to re-reads until it
     * changes; 0 returns 1 and 255 returns 0, both setting DataIndex just past the status; other
     * values return -1.
     */
    int ReceiveCommandResponse(byte[] Buf, short Command, int NumBytes, int[] DataIndex) throws PM3Exceptions {
        int NumRcvBytes, Temp;
        int    RetVal = -1, LengthOffset = 0;
        int     WorkingIndex;
        short   ReceiveCommand, SuccessOrWorking;
        byte[]  TempBuf = new byte[Buf.length];

        if (IsLengthParamIncluded(Command)) {
            LengthOffset = 2;
        }

        // Position of the status: 2 after the command, or 4 when a length field follows, as for
        // command 65.
        WorkingIndex = 2 + LengthOffset;

        if ((NumRcvBytes = Com.BlockReceive(Buf, NumBytes, 1, Com.CalculateTimeout(NumBytes))) >= 4) {
            ReceiveCommand = ByteBufToCommand(Buf);
            if (ReceiveCommand != Command) {
                throw new PM3Exceptions(String.format(CmdMessages.GetString("INVALID_COMMAND_RESPONSE"),
                        Convert.ShortFlipEndian(Command), Convert.ShortFlipEndian(ReceiveCommand)), PM3Exceptions.Type.MINOR);
            }

            SuccessOrWorking = ByteBufToCommand(Arrays.copyOfRange(Buf, (2+LengthOffset), Buf.length));
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            if(SuccessOrWorking == 63) {
                do{
                    ReceiveCount++;
                    // Each re-read puts the status at the start of the new buffer, so after any
                    // working reply the data index becomes 2.
                    WorkingIndex = 0;
                    if(ReceiveCount >= 100) {
                        ReceiveCount = 0;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in ReceiveCommandResponse " + Command));
                        }
                    }
                    // A re-read of fewer than 2 bytes ends the wait with -1; the status stays 63
                    // and falls through to the final else.
                    if ((Temp = Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Com.CalculateTimeout(NumBytes))) < 2) {
                        RetVal = -1;
                        break;
                    } else {
                        SuccessOrWorking = ByteBufToCommand(Buf);
                        SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                    }
                }while(SuccessOrWorking == 63);
            } 
            if (SuccessOrWorking == 0) {
                DataIndex[0] = WorkingIndex + 2;            
                RetVal = 1;
            } else if (SuccessOrWorking == 255) {
                DataIndex[0] = WorkingIndex + 2;
                RetVal = 0;
            } 
            else
                RetVal = -1;
        } else {
            // A reply shorter than 4 bytes is treated as a plain one-byte answer: 1 is returned
            // and DataIndex keeps the caller's value, which is 0 for the callers here.
            RetVal = 1;
        }
        return RetVal;
    }
    
    /**
     * Passes the command through ShortFlipEndian to get back from ByteBufToCommand's order, then
     * checks for 65, the one command whose reply carries a length field before the status.
     */
    boolean IsLengthParamIncluded(short Command) {
        boolean RetVal = false; 

        Command = Convert.ShortFlipEndian(Command);

        if (Command == 65) {
            RetVal = true;
        }

        return RetVal;
    }

    /**
     * Creates a CircularBinaryFileBuf for a fixed file, writes zero bytes of the 2816-byte buffer
     * to it and closes it; an IOException is ignored.
     */
    public void TestReceiveFromFile() {
        byte[]               Buf = new byte[2816];
        int          NumBytes = 0;
        CircularBinaryFileBuf  CBFB;
        
        try {
            CBFB = new CircularBinaryFileBuf("C:\\PM3_350\\RIUSBData.bin", NumBytes);
            CBFB.WriteFile(Buf, NumBytes);
            CBFB.CloseFile();
        } catch (IOException ex) {

        }
    }

    
    /* -- Public Methods --------------------------------------------------- */

    public boolean SendData(int NumBytes, int Endpoint, byte[] Buf, int ExtraTimeout) throws PM3Exceptions {
        // Passes the buffer to BlockSend on the given endpoint, with ExtraTimeout as its timeout.
        // BlockSend's count is not checked, so the result is true unless an exception is thrown.
        boolean RetVal = true;
        Com.BlockSend(Buf, NumBytes, Endpoint, ExtraTimeout);
        return RetVal;
    }
    
    /**
     * Reads NumBytes on endpoint 1 with a timeout from CalculateTimeout, and returns true only
     * when exactly NumBytes arrived. A short read returns false but keeps in Buf the bytes that
     * did arrive.
     */
    public boolean ReceiveData(byte[] Buf, int NumBytes) throws PM3Exceptions {
        boolean RetVal = false;
     
        int NumBytes1 = Com.BlockReceive(Buf, NumBytes, 1, Com.CalculateTimeout(NumBytes));
        if (NumBytes == NumBytes1) {
            RetVal = true;
        }

        return RetVal;
    }
    
    /**
     * Kept from GetFWInfo and used by StandardConnect and StandardMMCCardConnect, so GetFWInfo
     * must run before them.
     */
    PM3FirmwareDownloader PM3FWDownloader;
    
    /**
     * Connects with the downloader. When the BIOS is intact it reads the installed versions,
     * setting the downloader's upgrade flags, and sends the voltage table unless the programmer is
     * in BIOS mode. A corrupted BIOS marks only a BIOS upgrade. Returns 1 in both cases.
     */
    public int GetFWInfo(PM3FirmwareDownloader FWDownloader) throws PM3Exceptions {
        int RetVal = -1;
        int NumUpgrades = 0;
        byte[] buf = new byte[50];
        byte NumVersions = 14; 
        int VersionNum = 0;
        PM3FWDownloader = FWDownloader;
        PCConnect(FWDownloader);
        if(FWDownloader.BiosCorrupted == false) {
            NumUpgrades = StatusToPC(FWDownloader, true); 
            RetVal = 1;
            if(FWDownloader.BIOSMode == false) {
                SendVoltages();  
            }
        }
        else {
            FWDownloader.UpgradeBIOS = true;
            NumUpgrades = 1;    
            RetVal = 1; 
        }
        return RetVal;
    }
    /**
     * Resets Checksum, sends command 140, then sends the voltage bytes from the device data as
     * bulk data, followed by the checksum of those bytes. It then reads one acknowledgement; a
     * nonzero byte records SENDVOLTAGES_ERROR (0x17).
     */
    public void SendVoltages() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[14];
        Checksum = 0;
        RetVal = SendCommandReceiveResponse((short) 140);
        buf = PM3Data.GetVoltages();
        WriteVoltages(buf.length, buf);
        WriteChecksum();     
        ReceiveData(buf, 1);
        if (buf[0] != 0) {
            PM3Data.SetErrCode(SENDVOLTAGES_ERROR);
        }
    }

        /**
         * Downloads an image in 64-byte packets. Setup: monitor command 88, command 0x25, a 3 s
         * wait, a two-byte start sequence chosen by BIOS revision, another wait, the word count in
         * 3 bytes high first, and one reply byte. Each packet is followed by its 16-bit byte sum,
         * high byte first, and a status byte; 0 means accepted and one more byte follows. Ends
         * with a 12 s wait.
         */
        public int WriteFPGA(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
            int RetVal = -1;
            
            int            j = 0, Cksum = 0, PacketSize = 64;
            int progress = 0, progress1 = 0;
            byte[] buf = new byte[PacketSize];
            
            CmdMessages.OutputFWMessage("Please wait...");
            
            RetVal = SendCommandReceiveResponse((short) 88);

            RetVal = SendCommandReceiveResponse((short) 0x25);

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (FWDownloader.GetBiosRev4()) {
                buf[0] = (byte)0x5A;
                SendData(1, 1, buf, 65000);
                buf[0] = (byte)0xA5;
                SendData(1, 1, buf, 65000);
            }
            else {                
                buf[0] = (byte)0x55;
                SendData(1, 1, buf, 65000);
                buf[0] = (byte)0xAA;
                SendData(1, 1, buf, 65000);
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            // The word count rounds up; e.g. 101 bytes give 51 words, sent as 0x00, 0x00, 0x33.
            // Only the low 24 bits are sent.
            long Words = NumBytes / 2;
            if (NumBytes % 2 != 0) {
                Words++;
            }
      
            buf[0] = (byte) ((Words >> 16) & 0xFF);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Words >> 8) & 0xFF);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) (Words & 0xFF);
            SendData(1, 1, buf, 65000);
            
            // One reply byte is read after the word count, before the first packet; its value is
            // not checked.
            ReceiveData(buf, 1);
            for (int i = 0; i < NumBytes;) {
                buf[j] = Buf[i];
                Cksum += (buf[j] & 0xFF);
                i++;
                j++;
                // Progress is the whole percentage of bytes taken so far; a message goes out each
                // time it changes.
                progress = (int)(((float)i / (float)NumBytes) * 100.0f);
                if(progress1 != progress) {
                    progress1 = progress;
                    String msg = "Updating FPGA..." + String.valueOf(progress)+ "%";
                    CmdMessages.OutputFWMessage(msg);
                }
                // A packet goes out every 64 bytes and at the end, and the last one is padded with
                // zeros; e.g. 100 bytes make one packet of 64 and one of 36 data bytes plus 28
                // zeros. The padding pushes i past NumBytes, which ends the loop.
                if ((i % PacketSize == 0) || (i == NumBytes)) {
                    while (i % PacketSize != 0) {
                        buf[j] = 0;
                        i++;
                        j++;
                    }

                    // SendBulkData also adds the packet to the shared Checksum; the per-packet
                    // Cksum sent next is a separate plain byte sum.
                    SendBulkData(buf, PacketSize);

                    // Only the low 16 bits of the sum go out; e.g. a sum of 0x1A2B3 is sent as
                    // 0xA2 then 0xB3.
                    buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                    SendData(1, 1, buf, 65000);

                    buf[0] = (byte) (Cksum & 0xFF);
                    SendData(1, 1, buf, 65000);

                    Cksum = 0;
                    j = 0;

                    if(progress1 == 100)
                                    CmdMessages.OutputFWMessage("Please wait...");
                    // A nonzero status records UPGRADE_ERROR, but later packets are still sent.
                    // RetVal is 1 once any packet has been accepted; otherwise it keeps the reply
                    // to command 0x25.
                    if (ReceiveData(buf, 1)) {
                        if (buf[0] != 0) {
                            PM3Data.SetErrCode(UPGRADE_ERROR);
                        } else {
                            ReceiveData(buf, 1);
                            RetVal = 1;
                        }
                    }
                }
            }

            // 12 s pause after the last packet, before the completion message.
            Sleep(12000);
            CmdMessages.OutputProgressMessage("FPGA download is complete.");
            return RetVal;
        }

    /**
     * Same packet protocol as WriteFPGA, plus a start address. With an intact BIOS it first enters
     * the monitor, sends 0x48 or 0x42 depending on BIOS revision, waits 2 s and reconnects.
     * Command 0x42 is then sent in every case, and each start-sequence byte is followed by an 8 s
     * pause.
     */
    public int WriteBIOS(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        int j = 0, Cksum = 0, PacketSize = 64;
        int progress = 0, progress1 = 0;
        byte[] buf = new byte[PacketSize];

        if(FWDownloader.BiosCorrupted == false) {           
            RetVal = SendCommandReceiveResponse((short) 88);
            if (FWDownloader.GetBiosRev4()) {
                RetVal = SendCommandReceiveResponse((short) 0x48);
            } else {
                RetVal = SendCommandReceiveResponse((short) 0x42);
            }
            
            Sleep(2000);
            PCConnect(FWDownloader);
        }
        
        CmdMessages.OutputFWMessage("Please wait...");
        RetVal = SendCommandReceiveResponse((short) 0x42);
        Sleep(8000);
        
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = (byte)0x5A;
            SendData(1, 1, buf, 65000);
            Sleep(8000);

            buf[0] = (byte)0xA5;
            SendData(1, 1, buf, 65000);
            Sleep(8000);
        }
        else {
            buf[0] = (byte)0x55;
            SendData(1, 1, buf, 65000);
            Sleep(8000);

            buf[0] = (byte)0xAA;
            SendData(1, 1, buf, 65000);
            Sleep(8000);
        }

        // Start address bits 16–23, 8–15 and 0–7, high first; higher bits are not sent.
        buf[0] = (byte) ((StartAddress >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);

        buf[0] = (byte) ((StartAddress >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);

        buf[0] = (byte) (StartAddress & 0xFF);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if (NumBytes % 2 != 0) {
            Words++;
        }

        buf[0] = (byte) ((Words >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) (Words & 0xFF);
        SendData(1, 1, buf, 65000);
        
        ReceiveData(buf, 1);

        for (int i = 0; i < NumBytes;) {
            buf[j] = Buf[i];
            Cksum += (buf[j] & 0xFF);
            i++;
            j++;
            if ((i % PacketSize == 0) || (i == NumBytes)) {
                while (i % PacketSize != 0) {
                    buf[j] = 0;
                    i++;
                    j++;
                }

                SendBulkData(buf, PacketSize);

                buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                SendData(1, 1, buf, 65000);

                buf[0] = (byte) (Cksum & 0xFF);
                SendData(1, 1, buf, 65000);

                Cksum = 0;
                j = 0;

                if(progress1 == 100)
                            CmdMessages.OutputFWMessage("Please wait...");
                if (ReceiveData(buf, 1)) {
                    if (buf[0] == 0) {
                        ReceiveData(buf, 1);
                        RetVal = 1;
                    }
                    // Progress is updated only after a status byte has been read, so a missed
                    // status also skips the message.
                    progress = (int)(((float)i / (float)NumBytes) * 100.0f);
                    
                    if(progress1 != progress) {
                        progress1 = progress;
                        String msg = "Updating BIOS..." + String.valueOf(progress)+ "%";
                        CmdMessages.OutputFWMessage(msg);
                    }    
                }
             }
        }
        
        Sleep(12000);
        CmdMessages.OutputProgressMessage("Bios download is complete.");
        
        return RetVal;
    }

    /**
     * Sends the whole image as a single packet: PacketSize equals NumBytes, the data goes straight
     * from Buf, and the checksum is a sum of 16-bit words rather than bytes. The setup uses
     * command 0x23 and sends no start address.
     */
    public int WriteOS(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;

        int j = 0, Cksum = 0, PacketSize = NumBytes, temp = 0, temp1 = 0;
        int progress = 0, progress1 = 0;
        byte[] buf = new byte[64];

        RetVal = SendCommandReceiveResponse((short) 88);
        RetVal = SendCommandReceiveResponse((short) 0x23);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = (byte)0x5A;
            SendData(1, 1, buf, 65000);
            buf[0] = (byte)0xA5;
            SendData(1, 1, buf, 65000);
        }
        else {
            buf[0] = (byte)0x55;
            SendData(1, 1, buf, 65000);
            buf[0] = (byte)0xAA;
            SendData(1, 1, buf, 65000);
        }
        
        long Words = NumBytes / 2;
        if (NumBytes % 2 != 0) {
            Words++;
        }      
        
        buf[0] = (byte) ((Words >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) (Words & 0xFF);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        for (int i = 0; i < NumBytes;) {          
            // At each odd index the pair Buf[i-1] (high) and Buf[i] (low) is added; e.g. 0x12 0x34
            // adds 0x1234. The high byte is sign-extended, so 0x92 0x34 adds 0xFFFF9234, which
            // still puts 0x9234 in the 16 bits sent.
            if (i%2 != 0){

                temp = ((Buf[i-1] << 8));
                temp1 = (Buf[i] & 0xFF);
                temp += temp1;
                Cksum += temp;
            }
            i++;
            progress = (int)(((float)i / (float)NumBytes) * 100.0f);

            if(progress1 != progress) {
                progress1 = progress;
                String msg = "Updating OS..." + String.valueOf(progress)+ "%";
                if (progress1 %33 == 0) { // progress is reported only at multiples of 33 percent
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            // With PacketSize equal to NumBytes the send happens once, when i reaches NumBytes.
            // The padding loop does not run because i % PacketSize is then 0.
            if ((i % PacketSize == 0) || (i == NumBytes)) {
                while (i % PacketSize != 0) {
                    Buf[i] = 0;
                    i++;
                }
                SendBulkData(Buf, PacketSize);
                buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                SendData(1, 1, buf, 65000);
                buf[0] = (byte) (Cksum & 0xFF);
                SendData(1, 1, buf, 65000);
                Cksum = 0;
                j = 0;
                CmdMessages.OutputFWMessage("Please wait...");
                if (ReceiveData(buf, 1)) {
                    if (buf[0] == 0) {
                        ReceiveData(buf, 1);
                        RetVal = 1;
                     }
                }
            }
        }
        
        Sleep(12000);
        
        CmdMessages.OutputProgressMessage("OS download is complete.");
        return RetVal;
    }

    /**
     * Gate shared by the connect, status and card routines: while it is nonzero they skip their
     * commands. Code here sets it to INVALID_PROGRAMMER, NO_PROGRAMMER, OPFAILURE,
     * INVALID_VERSION_ERROR or MMC_ERROR, and in this class only FormatMMC's card-ready branch
     * clears it.
     */
    int OperationError = 0;

    /* --------------------------------------------------------------------------------------------*/
    public int WritePM(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        // Downloads an image in 64-byte packets like WriteFPGA, but with command 38 or 71
        // depending on BIOS revision, and with a 3-byte start address before the word count.
        // Progress messages appear only at multiples of 4 percent.
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        String msg;

        CmdMessages.OutputFWMessage("Please wait...");

        RetVal = SendCommandReceiveResponse((short) 88);
        if (FWDownloader.GetBiosRev4()) {
            RetVal = SendCommandReceiveResponse((short) 38);
        } else {
            RetVal = SendCommandReceiveResponse((short) 71);
        }
        try {
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            // -91 and -86 are the signed byte forms of 0xA5 and 0xAA, the same second bytes the
            // other downloads send.
            buf[0] = -91;
            SendData(1, 1, buf, 65000);        // Send program cmd
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);        // Send program cmd
        }
        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }
        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        while (i < NumBytes) {
            buf[j] = Buf[i];
            Cksum += (buf[j] & 0xff);
            i++;
            j++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating Power Monitor..." + String.valueOf(progress) + "%";
                if ((reportedProgress % 4) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            if (((i % 64) != 0) && (i != NumBytes)) {            // keep filling up the buffer
                continue;
            }

            // Pad the last block with zeros
            while ((i % 64) != 0) {
                buf[j] = 0;
                i++;
                j++;
            }

            SendBulkData(buf, 64);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            if (reportedProgress == 100) {
                CmdMessages.OutputFWMessage("Please wait...");
            }

            // Because of &&, the extra byte is read only after a successful 0 status, which also
            // sets RetVal to 1.
            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }

        }

        Sleep(12000);
        CmdMessages.OutputProgressMessage("Power Monitor download is complete.");
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    public int WriteDUG(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        // Identical to WritePM except for command 39 or 73, an 8 s pause before the address, and
        // progress messages at multiples of 11 percent.
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        String msg;

        CmdMessages.OutputFWMessage("Please wait...");
        RetVal = SendCommandReceiveResponse((short) 88);
        if (FWDownloader.GetBiosRev4()) {
            RetVal = SendCommandReceiveResponse((short) 39);
        } else {
            RetVal = SendCommandReceiveResponse((short) 73);
        }
        try {
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -91;
            SendData(1, 1, buf, 65000);
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);
        }

        Sleep(8000);

        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }
        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        while (i < NumBytes) {
            buf[j] = Buf[i];
            Cksum += (buf[j] & 0xff);
            i++;
            j++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating ICSP..." + String.valueOf(progress) + "%";
                if ((reportedProgress % 11) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            if (((i % 64) != 0) && (i != NumBytes)) {            // keep filling up the buffer
                continue;
            }

            // Pad the last block with zeros
            while ((i % 64) != 0) {
                buf[j] = 0;
                i++;
                j++;
            }

            SendBulkData(buf, 64);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            if (reportedProgress == 100) {
                CmdMessages.OutputFWMessage("Please wait...");
            }

            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }

        }

        Sleep(12000);
        CmdMessages.OutputProgressMessage("Daughter Board download is complete.");

        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    public int WriteDB(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        // Like WriteOS, it sends the whole image as one packet straight from Buf with a word-sum
        // checksum, after commands 88 and 36 and a 3-byte start address. Progress messages appear
        // at multiples of 33 percent.
        int RetVal = -1;
        byte[] buf = new byte[64];
        int i = 0;
        int j = 0;
        int temp = 0;
        int lowByte = 0;
        int Cksum = 0;
        int progress = 0;
        int reportedProgress = 0;
        int PacketSize = NumBytes;
        String msg;

        RetVal = SendCommandReceiveResponse((short) 88);
        RetVal = SendCommandReceiveResponse((short) 36);
        try {
            Thread.sleep(3000);       // Give device time to jump to bootloader mode
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (FWDownloader.GetBiosRev4()) {
            buf[0] = 0x5a;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -91;
            SendData(1, 1, buf, 65000);
        } else {
            buf[0] = 0x55;
            SendData(1, 1, buf, 65000);        // Send program cmd
            buf[0] = -86;
            SendData(1, 1, buf, 65000);
        }

        buf[0] = (byte) ((StartAddress >> 16) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((StartAddress) & 0xff);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if ((NumBytes % 2) != 0) {
            Words++;
        }

        buf[0] = (byte) ((Words >> 16) & 0xff);
        SendData(1, 1, buf, 10000);
        buf[0] = (byte) ((Words >> 8) & 0xff);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words) & 0xff);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);


        while (i < NumBytes) {
            // Checksum is the sum of 16-bit words
            if (i % 2 != 0) {
                temp = Buf[i - 1] << 8;
                lowByte = Buf[i] & 0xFF;
                temp += lowByte;
                Cksum += temp;

            }
            i++;
            progress = (int) ((float) i / NumBytes * 100);
            if (reportedProgress != progress) {
                reportedProgress = progress;
                msg = "Updating Database..." + String.valueOf(progress) + "%";
                if ((reportedProgress % 33) == 0) {
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            // With PacketSize equal to NumBytes this continues until the last byte, so the send
            // below runs once.
            if (((i % PacketSize) != 0) && (i != NumBytes)) {
                continue;
            }

            while ((i % PacketSize) != 0) {
                Buf[i] = 0;
                i++;
            }

            SendBulkData(Buf, PacketSize);
            buf[0] = (byte) ((Cksum >> 8) & 0xff);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Cksum) & 0xff);
            SendData(1, 1, buf, 65000);
            Cksum = 0;
            j = 0;

            CmdMessages.OutputFWMessage("Please wait...");

            if (ReceiveData(buf, 1) && buf[0] == 0) {
                ReceiveData(buf, 1);
                RetVal = 1;
            }
        }
        Sleep(12000);
        CmdMessages.OutputProgressMessage("Database download is complete.");
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    // Enters the monitor, sends the OS suite for the given version and jumps to the OS.
    // Always returns 1.
    public int SetFirmwareSuite(PM3Ver Version) throws PM3Exceptions {
        int RetVal = 1;
        // Each step checks OperationError itself, so after a failure the later commands are
        // skipped, while the 1 s pauses in PCToMonitor and JumpToOS still run.
        PCToMonitor();
        PCToOSSuite(Version);
        JumpToOS();
        return (RetVal);
    }

    /**
     * Sends command 138 and an 8-byte range, high bytes first. The address is the raw start
     * address, while Range counts words, because both ends are divided by BytesPerWord before
     * subtracting. E.g. with 1 byte per address BytesPerWord is 2, so start 0x100 to end 0x1FF
     * gives 0xFF - 0x80 + 1 = 128 words.
     */
    void PC2Range32() throws PM3Exceptions {
        // Integer division: 1 byte per address gives 2 and 2 gives 1; a value above 2 gives 0, and
        // the divisions below then throw ArithmeticException.
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[8];

        long Address = PM3Data.GetUserEnteredPgmStartAddr();
        long Range = PM3Data.GetUserEnteredPgmEndAddr() / BytesPerWord - PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 138);

        buf[0] = (byte) (Address >> 24);
        buf[1] = (byte) (Address >> 16);
        buf[2] = (byte) (Address >> 8);
        buf[3] = (byte) (Address);
        buf[4] = (byte) (Range >> 24);
        buf[5] = (byte) (Range >> 16);
        buf[6] = (byte) (Range >> 8);
        buf[7] = (byte) (Range);
        SendData(8, 1, buf, 1000);
    }

    /* --------------------------------------------------------------------------------------------*/
    void PC2Range() throws PM3Exceptions {
        // Same as PC2Range32 but with command 142, 3-byte fields, and the start address also in
        // words. E.g. start 0x100 and end 0x1FF at 1 byte per address send address 0x000080 and
        // range 0x000080.
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[6];

        long Address = PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord;
        long Range = PM3Data.GetUserEnteredPgmEndAddr() / BytesPerWord - PM3Data.GetUserEnteredPgmStartAddr() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 142);

        buf[0] = (byte) (Address >> 16);
        buf[1] = (byte) (Address >> 8);
        buf[2] = (byte) (Address);
        buf[3] = (byte) (Range >> 16);
        buf[4] = (byte) (Range >> 8);
        buf[5] = (byte) (Range);
        SendData(6, 1, buf, 1000);
    }

    /* --------------------------------------------------------------------------------------------*/
    public boolean PC2PreserveRange() throws PM3Exceptions {
        // Sends command 130 and the preserve range in PC2Range's 3-byte word form; returns true
        // without reading a reply.
        final int BytesPerWord = 2 / PM3Data.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_PGM);
        byte[] buf = new byte[6];

        long Address = PM3Data.GetPreservePgmMemStart() / BytesPerWord;
        long Range = PM3Data.GetPreservePgmMemEnd() / BytesPerWord - PM3Data.GetPreservePgmMemStart() / BytesPerWord + 1;

        SendCommandReceiveResponse((short) 130);

        buf[0] = (byte) (Address >> 16);
        buf[1] = (byte) (Address >> 8);
        buf[2] = (byte) (Address);
        buf[3] = (byte) (Range >> 16);
        buf[4] = (byte) (Range >> 8);
        buf[5] = (byte) (Range);
        SendData(6, 1, buf, 1000);
        return (true);
    }

    /* --------------------------------------------------------------------------------------------*/
    /* This function will establish a connection to the Device and complete its enabling operations.
     Always returns true. */
    public boolean EnableProgrammer() throws PM3Exceptions {
        // Establish a connection and verify operation
        PCConnect();
        // Each of these steps checks OperationError first, so once SocketToPC sets it the later
        // sends are skipped; PCConnect without arguments does not set it.
        DeviceToPC();
        PCToDevice();
        SocketToPC();
        SafeModeOff();
        return (true);
    }

    /* --------------------------------------------------------------------------------------------*/
    public boolean StandardConnect() throws PM3Exceptions {
        // Uses the downloader kept by GetFWInfo and reads its status without changing the upgrade
        // flags. Returns false only when SocketToPC reports a wrong socket module; other failures
        // show up in OperationError or in the device data's error code.
        boolean RetVal = false;

        PCConnect(PM3FWDownloader);
        StatusToPC(PM3FWDownloader, false);
        DeviceToPC();
        PCToDevice();
        if (!SocketToPC()) {
            return (false);
        }
        SafeModeOff();
        SendVoltages();
        RetVal = true;
        return (RetVal);
    }

    /* --------------------------------------------------------------------------------------------*/
    int StatusToPC(PM3FirmwareDownloader FWDownloader, boolean SetUpgradeFlags) throws PM3Exceptions {
        // Sends command 141 and reads the version report: one skipped byte, a 3-byte BIOS version,
        // then 13 or 14 triples in one read. Each installed version is compared with the
        // downloader's latest. A difference counts an upgrade and, when SetUpgradeFlags is true,
        // sets that component's flag; a match clears it. The versions read are stored with
        // SetCurrentFWVersions even if the command was skipped.
        SysVersion LatestVersion = FWDownloader.GetUpgradeVersions();
        SysVersion CurrentVersion = new SysVersion();
        int NumVersions = 0;
        int VersionNum = 0;
        int NumUpgrades = 0;
        byte[] buf = new byte[50];

        if (OperationError == 0) {

            SendCommandReceiveResponse((short) 141);
            if (OperationError == 0) {

                if (ReceiveData(buf, 1)) {
                    byte b = buf[0];
                }

                if (ReceiveData(buf, 3)) {
                    // A BIOS third byte above 3 builds a 24-bit number; e.g. 0x01 0x10 0x05 gives
                    // 0x11005, which is at least 0x11000 and marks the newer hardware revision. A
                    // third byte of 3 or less marks the older one, and a number below 0x11000
                    // leaves the setting alone.
                    if (buf[2] > 0x3) {
                        VersionNum = buf[0];
                        VersionNum = (VersionNum << 8) + buf[1];
                        VersionNum = (VersionNum << 8) + buf[2];
                        if (VersionNum >= 0x11000) {
                            FWDownloader.SetHwRevisions(true);
                        }
                    } else {
                        FWDownloader.SetHwRevisions(false);
                    }
                    CurrentVersion.BIOSVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.BIOSVer.GetMemberByteData())) {
                        NumUpgrades++;
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeBIOS = true;        // Indicate that BIOS upgrade required
                        }
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeBIOS = false;
                    }
                    // Whether the BIOS version passes CompareFirmwareVersionsForOSSuite decides if
                    // the report carries 14 entries, with Mjc before DB, or 13.
                    if (PM3UsefulFunctions.CompareFirmwareVersionsForOSSuite(buf)) {
                        NumVersions = 14;
                    } else {
                        NumVersions = 13;
                    }
                }

                if (ReceiveData(buf, NumVersions * 3)) {          // Receive all versions
                    CurrentVersion.OSVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.OSVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeOS = true;        // Indicate that OS upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeOS = false;
                    }
                    try {
                        // Each ShiftBufByNumber(buf, 6) brings the next component to the front.
                        // The read order must therefore stay OSVer, PWMVer, CPLDVer, FPGAVer,
                        // DUGVer, USBVer, then MjcVer (shifted by 3) if present, then DBVer.
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.PWMVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.PWMVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradePM = true;        // Indicate that PM upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradePM = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.CPLDVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.CPLDVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeCPLD = true;        // Indicate that CPLD upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeCPLD = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.FPGAVer.SetMemberByteData(buf);
                    // FPGAVer is stored for all hardware but compared only when GetNewHwRev is
                    // true.
                    if (FWDownloader.GetNewHwRev()) {               // Only do this code for new hardware PM
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.FPGAVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeFPGA = true;        // Indicate that FPGA upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeFPGA = false;
                        }
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.DUGVer.SetMemberByteData(buf);
                    // A DUGVer third byte of 0x84 or more on older hardware selects the revision-4
                    // start sequence that the download routines send.
                    int test = buf[2] & 0xFF;           // Make to int and remove signed extension
                    if (test >= 0x84 && !FWDownloader.GetNewHwRev()) {
                        FWDownloader.SetBiosRev4(true);
                    }
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DUGVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeDUG = true;        // Indicate that DUG upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeDUG = false;
                    }
                    try {
                        PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                    } catch (DataFormatException DFEx) {
                    }

                    CurrentVersion.USBVer.SetMemberByteData(buf);
                    if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.USBVer.GetMemberByteData())) {
                        if (SetUpgradeFlags) {
                            FWDownloader.UpgradeUSB = true;        // Indicate that USB upgrade required
                        }
                        NumUpgrades++;
                    } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                        FWDownloader.UpgradeUSB = false;
                    }

                    if (NumVersions == 13) {
                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                        } catch (DataFormatException DFEx) {
                        }
                        CurrentVersion.DBVer.SetMemberByteData(buf);
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DBVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeDB = true;        // Indicate that DB upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeDB = false;
                        }
                    } else {            // MJC version comes before the DB version
                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 6);
                        } catch (DataFormatException DFEx) {
                        }
                        CurrentVersion.MjcVer.SetMemberByteData(buf);

                        try {
                            PM3UsefulFunctions.ShiftBufByNumber(buf, 3);
                        } catch (DataFormatException DFEx) {
                        }
                        CurrentVersion.DBVer.SetMemberByteData(buf);
                        if (!PM3UsefulFunctions.CompareFirmwareVersions(buf, LatestVersion.DBVer.GetMemberByteData())) {
                            if (SetUpgradeFlags) {
                                FWDownloader.UpgradeDB = true;        // Indicate that DB upgrade required
                            }
                            NumUpgrades++;
                        } else if (SetUpgradeFlags) {                      // if equal versions and we are setting upgrade flags
                            FWDownloader.UpgradeDB = false;
                        }
                    }

                    if (OperationError == 0) {
                        if (!FWDownloader.InBIOSMode()) {
                            NumUpgrades++;
                        } else {
                            NumUpgrades++;
                        }
                    }
                }
            }
        }
        // When the command was skipped, CurrentVersion is still a fresh SysVersion and is stored
        // as such.
        FWDownloader.SetCurrentFWVersions(CurrentVersion);
        return (NumUpgrades);
    }

    /**
     * Per-region error counts that ErrorRoutine resets and fills; DisplayPgmVfyErrors prints a
     * section only for a region whose count is nonzero.
     */
    private int NumPgmMemPgmingErrors = 0;
    private int NumCfgPgmingErrors = 0;
    private int NumEEDataPgmingErrors = 0;
    private int NumUserIdPgmingErrors = 0;
    private int NumTestMemPgmingErrors = 0;
    /**
     * Records from the last ErrorRoutine in arrival order, at most 60; DataErrorType holds each
     * record's code so the display can pick out a region's rows. A 61st record would throw
     * ArrayIndexOutOfBoundsException.
     */
    PM3ErrorData[] DataError = new PM3ErrorData[60];
    private int[] DataErrorType = new int[60]; // error code of each record in DataError

    // bootloader version reported by the PM3
    int BootloaderVer = 0;


    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCConnect
    // Description:  called from applications to connect.
    // Parameters:   PM3FWDownloader - firmware downloader.
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCConnect(PM3FirmwareDownloader PM3FWDownloader) throws PM3Exceptions {
        // Sends connect command 136 and splits the reply byte into system type (high nibble) and
        // status (low nibble). Type 0x50 or 0x60 clears BiosCorrupted, 0x50 meaning BIOS mode and
        // 0x60 OS mode, and status 1 or 2 flags no image. Type 0x70 marks a corrupted BIOS;
        // command 86 must then echo 86, and a bootloader version byte below 0x10 marks older
        // hardware. Any other type sets NO_PROGRAMMER.
        int RetVal = -1;
        byte[] SystemType = new byte[1];
        byte[] buf = new byte[2];
        byte[] Status = new byte[1];

        RetVal = SendCommandReceiveResponse((short) 136);
        // E.g. a reply of 0x61 gives type 0x60 and status 1.
        SystemType[0] = (byte) (RetVal & 0xF0);
        Status[0] = (byte) (RetVal & 0x0F);

        if (SystemType[0] == 0x60 || SystemType[0] == 0x50) {
            PM3FWDownloader.BiosCorrupted = false;
            if (SystemType[0] == 0x50) {
                PM3FWDownloader.BIOSMode = true;
            } else {
                PM3FWDownloader.BIOSMode = false;
            }
            if (SystemType[0] == 0x60) {
                PM3FWDownloader.OSMode = true;
            } else {
                PM3FWDownloader.OSMode = false;
            }
            if (Status[0] == 0x01 || Status[0] == 0x02) {
                PM3Data.NoImage(true);
            }
        } else if (SystemType[0] == 0x70) {
            PM3FWDownloader.BiosCorrupted = true;
            RetVal = SendCommandReceiveResponse((short) 86);
            if (OperationError == 0) {
                if (RetVal != 86) {
                    OperationError = INVALID_PROGRAMMER;
                    PM3Data.SetErrCode(INVALID_PROGRAMMER);
                }
                /* read the bootloader version */
                else {

                    ReceiveData(buf, 1);
                    byte currentver = buf[0];
                    BootloaderVer = currentver;
                    if (BootloaderVer < 0x10) {
                        PM3FWDownloader.SetHwRevisions(false);
                    } else {
                        PM3FWDownloader.SetHwRevisions(true);
                    }
                }
            } else {
                OperationError = INVALID_PROGRAMMER;
                PM3Data.SetErrCode(INVALID_PROGRAMMER);
            }
        } else {
            OperationError = NO_PROGRAMMER;
            PM3Data.SetErrCode(NO_PROGRAMMER);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCConnect
    // Description:  called from applications to connect.
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCConnect() throws PM3Exceptions {
        // Sends connect command 136 and records only the no-image status (low nibble 1 or 2); the
        // system type is not checked and OperationError is not set.
        int RetVal = -1;
        byte[] SystemType = new byte[1];
        byte[] Status = new byte[1];
        byte[] buf = new byte[2];

        RetVal = SendCommandReceiveResponse((short) 136);
        SystemType[0] = (byte) (RetVal & 0xF0);
        Status[0] = (byte) (RetVal & 0x0F);

        if (Status[0] == 0x01 || Status[0] == 0x02) {
            PM3Data.NoImage(true);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToDevice
    // Description:  Sends the current device name to the PM3
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCToDevice() throws PM3Exceptions {
        // Sends command 134, then the family and device numbers as four single bytes, each high
        // byte first, and reads one reply byte: 0xFF records DATABASE_CORRUPT_ERROR and other
        // nonzero values OPFAILURE. Only the low 16 bits go out; e.g. family 0x0102 and device
        // 0x0304 are sent as 01 02 03 04.
        int DeviceName;
        int FamilyName;
        int RetVal = -1;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 134);
            DeviceName = PM3Data.GetDeviceName();
            FamilyName = PM3Data.GetFamilyName();

            byte[] buf = new byte[4];
            buf[0] = (byte) (FamilyName >> 8);

            SendData(1, 1, buf, 1000);
            buf[0] = (byte) (FamilyName);
            SendData(1, 1, buf, 1000);

            buf[0] = (byte) (DeviceName >> 8);
            SendData(1, 1, buf, 1000);
            buf[0] = (byte) (DeviceName);
            SendData(1, 1, buf, 1000);

            // get the response
            ReceiveData(buf, 1);
            if ((buf[0] & 0xFF) == 0xFF) {
                PM3Data.SetErrCode(DATABASE_CORRUPT_ERROR);
            } else if (buf[0] != 0) {
                PM3Data.SetErrCode(OPFAILURE);
            }
            RetVal = buf[0];
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  DeviceToPC
    // Description:  Gets the device id from the PM3.
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void DeviceToPC() throws PM3Exceptions {
        // Sends command 133 and reads the two device-ID bytes one at a time into a local array.
        int RetVal = -1;

        byte[] DevId = new byte[2];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 133);

            // get dev id   
            byte[] buf = new byte[1];
            ReceiveData(buf, 1);
            DevId[0] = buf[0];
            ReceiveData(buf, 1);
            DevId[1] = buf[0];
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SocketToPC
    // Description:  Checks the installed socket module and lists the
    //               supported ones when it is wrong.
    // Parameters:   none
    // Return:       false if the socket module is wrong
    ////////////////////////////////////////////////////////////////////////
    public boolean SocketToPC() throws PM3Exceptions {
        // Sends command 132 and reads a count byte. 0 means the fitted socket module suits the
        // device: one more byte is read and true returned. A count N is followed by N codes of
        // suitable modules, each printed by name. Error code 4 is recorded when the list was read,
        // OperationError becomes OPFAILURE, and false is returned.
        int RetVal = -1;
        int temp;
        boolean RetVal1 = true;

        byte[] buf = new byte[20];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 132);
            // Get socket #
            ReceiveData(buf, 1);

            if (buf[0] != 0) {
                // The count must not exceed the 20-byte buffer that receives the module codes.
                int NumSockets = (int) buf[0];

                if (ReceiveData(buf, NumSockets)) {
                    CmdMessages.OutputMessage("Wrong Socket Module. Please Install one of the Following socket modules:", false);
                    for (int i = 0; i < NumSockets; i++) {
                        temp = buf[i];
                        temp &= 0x000000FF;

                        switch (temp) {
                            case 0xB1: // AC164359
                                CmdMessages.OutputMessage("\r\nAC164359", false);
                                break;
                            case 0xB2: // AC164358
                                CmdMessages.OutputMessage("\r\nAC164358", false);
                                break;
                            case 0xB3: // AC164355
                                CmdMessages.OutputMessage("\r\nAC164355", false);
                                break;
                            case 0xB4: // AC164351
                                CmdMessages.OutputMessage("\r\nAC164351", false);
                                break;
                            case 0xB5: // AC164356
                                CmdMessages.OutputMessage("\r\nAC164356", false);
                                break;
                            case 0xB6: // AC164357
                                CmdMessages.OutputMessage("\r\nAC164357", false);
                                break;
                            case 0xB7: // AC164353
                                CmdMessages.OutputMessage("\r\nAC164353", false);
                                break;
                            case 0xB8: // AC164347
                                CmdMessages.OutputMessage("\r\nAC164347", false);
                                break;
                            case 0xB9: // AC164352
                                CmdMessages.OutputMessage("\r\nAC164352", false);
                                break;
                            case 0xBA: // AC164348
                                CmdMessages.OutputMessage("\r\nAC164348", false);
                                break;
                            case 0xBB: // AC164345
                                CmdMessages.OutputMessage("\r\nAC164345", false);
                                break;
                            case 0xBC: // AC164346
                                CmdMessages.OutputMessage("\r\nAC164346", false);
                                break;
                            case 0xBD: // AC164349
                                CmdMessages.OutputMessage("\r\nAC164349", false);
                                break;
                            case 0xBE: // AC164344
                                CmdMessages.OutputMessage("\r\nAC164344", false);
                                break;
                            case 0xC0: // AC164343
                                CmdMessages.OutputMessage("\r\nAC164343", false);
                                break;
                            case 0xC2: // AC164316
                                CmdMessages.OutputMessage("\r\nAC164316", false);
                                break;
                            case 0xC3: // AC164318
                                CmdMessages.OutputMessage("\r\nAC164318", false);
                                break;
                            case 0xC5: // AC164317
                                CmdMessages.OutputMessage("\r\nAC164317", false);
                                break;
                            case 0xC8: // AC164342
                                CmdMessages.OutputMessage("\r\nAC164342", false);
                                break;
                            case 0xC9: // AC164341
                                CmdMessages.OutputMessage("\r\nAC164341", false);
                                break;
                            case 0xCA: // AC164340
                                CmdMessages.OutputMessage("\r\nAC164340", false);
                                break;
                            case 0xCB: // AC164315
                                CmdMessages.OutputMessage("\r\nAC164315", false);
                                break;
                            case 0xCC: // AC164339
                                CmdMessages.OutputMessage("\r\nAC164339", false);
                                break;
                            case 0xCD: // AC164338
                                CmdMessages.OutputMessage("\r\nAC164338", false);
                                break;
                            case 0xCE: // AC164337
                                CmdMessages.OutputMessage("\r\nAC164337", false);
                                break;
                            case 0xCF: // AC164336
                                CmdMessages.OutputMessage("\r\nAC164336", false);
                                break;
                            case 0xD0: // AC164335
                                CmdMessages.OutputMessage("\r\nAC164335", false);
                                break;
                            case 0xD1: // AC164334
                                CmdMessages.OutputMessage("\r\nAC164334", false);
                                break;
                            case 0xD2: // AC164333
                                CmdMessages.OutputMessage("\r\nAC164333", false);
                                break;
                            case 0xD3: // AC164332
                                CmdMessages.OutputMessage("\r\nAC164332", false);
                                break;
                            case 0xD4: // AC164331
                                CmdMessages.OutputMessage("\r\nAC164331", false);
                                break;
                            case 0xD5: // AC164330
                                CmdMessages.OutputMessage("\r\nAC164330", false);
                                break;
                            case 0xD6: // AC164329        
                                CmdMessages.OutputMessage("\r\nAC164329", false);
                                break;
                            case 0xD7: // AC164326
                                CmdMessages.OutputMessage("\r\nAC164326", false);
                                break;
                            case 0xd8: // AC164327
                                CmdMessages.OutputMessage("\r\nAC164327", false);
                                break;
                            case 0xd9: // AC164328
                                CmdMessages.OutputMessage("\r\nAC164328", false);
                                break;
                            case 0xda: // AC164325
                                CmdMessages.OutputMessage("\r\nAC164325", false);
                                break;
                            case 0xdb: // AC164324
                                CmdMessages.OutputMessage("\r\nAC164324", false);
                                break;
                            case 0xdc: // AC164323, use with AC164333
                                CmdMessages.OutputMessage("\r\nAC164323\r\nAC164333", false);
                                break;
                            case 0xdd: // AC164322
                                CmdMessages.OutputMessage("\r\nAC164322", false);
                                break;
                            case 0xde: // AC164321
                                CmdMessages.OutputMessage("\r\nAC164321", false);
                                break;
                            case 0xdf: // AC164320
                                CmdMessages.OutputMessage("\r\nAC164320", false);
                                break;
                            case 0xe0: // AC164319
                                CmdMessages.OutputMessage("\r\nAC164319", false);
                                break;
                            case 0xe1: // AC164312
                                CmdMessages.OutputMessage("\r\nAC164312", false);
                                break;
                            case 0xe2: // AC164311
                                CmdMessages.OutputMessage("\r\nAC164311", false);
                                break;
                            case 0xe3: // AC164310
                                CmdMessages.OutputMessage("\r\nAC164310", false);
                                break;
                            case 0xe4: // AC164308
                                CmdMessages.OutputMessage("\r\nAC164308", false);
                                break;
                            case 0xe5: // AC164309
                                CmdMessages.OutputMessage("\r\nAC164309", false);
                                break;
                            case 0xe7: // AC164314
                                CmdMessages.OutputMessage("\r\nAC164314", false);
                                break;
                            case 0xe8: // AC164313
                                CmdMessages.OutputMessage("\r\nAC164313", false);
                                break;
                            case 0xe9: // AC164304
                                CmdMessages.OutputMessage("\r\nAC164304", false);
                                break;
                            case 0xea: // AC164303
                                CmdMessages.OutputMessage("\r\nAC164303", false);
                                break;
                            case 0xeb: // AC164305
                                CmdMessages.OutputMessage("\r\nAC164305", false);
                                break;
                            case 0xec: // AC164306
                                CmdMessages.OutputMessage("\r\nAC164306", false);
                                break;
                            case 0xed: // AC164307
                                CmdMessages.OutputMessage("\r\nAC164307", false);
                                break;
                            case 0xee: // AC164302
                                CmdMessages.OutputMessage("\r\nAC164302", false);
                                break;
                            case 0x94: // AC164366
                                CmdMessages.OutputMessage("\r\nAC164366", false);
                                break;
                            case 0x95: // AC164367
                                CmdMessages.OutputMessage("\r\nAC164367", false);
                                break;
                            case 0x97: // AC164369
                                CmdMessages.OutputMessage("\r\nAC164369", false);
                                break;
                            case 0x98: // AC164370
                                CmdMessages.OutputMessage("\r\nAC164370", false);
                                break;
                            case 0x99: // AC164371
                                CmdMessages.OutputMessage("\r\nAC164371", false);
                                break;
                            case 0x9A: // AC164372
                                CmdMessages.OutputMessage("\r\nAC164372", false);
                                break;
                            case 0x9B: // AC164377
                                CmdMessages.OutputMessage("\r\nAC164377", false);
                                break;
                            case 0x9D: // AC164379
                                CmdMessages.OutputMessage("\r\nAC164379", false);
                                break;
                            case 0x9E: // AC164378
                                CmdMessages.OutputMessage("\r\nAC164378", false);
                                break;
                            case 0x9F: // AC164380
                                CmdMessages.OutputMessage("\r\nAC164380", false);
                                break;
                            case 0xA1: // AC164360
                                CmdMessages.OutputMessage("\r\nAC164360", false);
                                break;
                            case 0xA2: // AC164361
                                CmdMessages.OutputMessage("\r\nAC164361", false);
                                break;
                            case 0xA3: // AC164362
                                CmdMessages.OutputMessage("\r\nAC164362", false);
                                break;
                            case 0xA4: // AC164363
                                CmdMessages.OutputMessage("\r\nAC164363", false);
                                break;
                            case 0xA5: // AC164364
                                CmdMessages.OutputMessage("\r\nAC164364", false);
                                break;
                            case 0xA6: // AC164365
                                CmdMessages.OutputMessage("\r\nAC164365", false);
                                break;
                            case 0xA7: // AC164368
                                CmdMessages.OutputMessage("\r\nAC164368", false);
                                break;
                            case 0xA9: // AC164382
                                CmdMessages.OutputMessage("\r\nAC164382 ", false);
                                break;
                            case 0xAA: // AC164383
                                CmdMessages.OutputMessage("\r\nAC164383", false);
                                break;
                            case 0xAB: // AC164384
                                CmdMessages.OutputMessage("\r\nAC164384", false);
                                break;
                            case 0xFE:
                                CmdMessages.OutputMessage("The current hardware configuration does not support ICSP for PIC17C devices. Please contact Microchip support for the latest PM3 hardware revision. The following sockets are supported:", false);
                                // falls through to list the supported socket
                            case 0xef: // AC164301
                                CmdMessages.OutputMessage("AC164301", false);
                                break;
                            case 0xFF:  //In System Programming Loop Back
                                CmdMessages.OutputMessage("\r\nICSP Header", false);
                                break;
                            default:
                                CmdMessages.OutputMessage("");
                                break;
                        }//end switch

                    }  //end for                      
                    // Errors, disconnect PM3.
                    PM3Data.SetErrCode(4);
                }

                OperationError = OPFAILURE;
                RetVal1 = false;
            } // end if socket is valid
            else {
                // get the return byte
                ReceiveData(buf, 1);
            }
        }  // end if OperationError
        return RetVal1;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SafeModeOff
    // Description:  Tell the PM3 that safe mode is off.
    // Parameters:   none.
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void SafeModeOff() throws PM3Exceptions {
        // Sends command 146 and reads one reply byte without checking it; skipped when
        // OperationError is set.
        int RetVal = -1;

        byte[] buf = new byte[1];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 146);

            /* get the response */
            ReceiveData(buf, 1);
        }

    }


    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToMonitor
    // Description:  Sends the monitor command to the PM3.
    // Parameters:   none.
    ////////////////////////////////////////////////////////////////////////
    public int PCToMonitor() throws PM3Exceptions {
        int RetVal = -1;

        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 88);
        }
        // add a chance for PM3 to get ready for next command
        Sleep(1000);

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToOSSuite
    // Description:  Sends the OS suite command followed by the version numbers.
    // Parameters:   version to be updated to
    // Return:       none.
    ////////////////////////////////////////////////////////////////////////
    public int PCToOSSuite(PM3Ver Version) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 128);
        }
        if (OperationError == 0) {
            // version numbers
            buf[0] = Version.Major;
            SendData(1, 1, buf, 65000);
            buf[0] = Version.Minor;
            SendData(1, 1, buf, 65000);
            buf[0] = Version.Rev;
            SendData(1, 1, buf, 65000);
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  JumpToOS
    // Description:  Used to start the OS.
    // Parameters:   none.
    ////////////////////////////////////////////////////////////////////////
    public int JumpToOS() throws PM3Exceptions {
        int RetVal = -1;

        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 111);
        }
        // add a chance for PM3 to get ready for next command
        Sleep(1000);

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendAll2PC
    // Description:  Sends all the device data from a uC to the PC
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendAll2PC() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 65);
        }

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendEEDATA2PC
    // Description:  Receive the eedata buffer from the pm3
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendEEDATA2PC() throws PM3Exceptions {
        int RetVal = 0;
        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 93);
        }

        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Received data from host
    ////////////////////////////////////////////////////////
    public int Receive(int NumByte) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[NumByte];
        ReceiveData(buf, NumByte);
        RetVal = 1;
        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Sends data to host
    ////////////////////////////////////////////////////////
    public int Send(byte[] buf, int NumByte) throws PM3Exceptions {
        int RetVal = -1;
        SendData(NumByte, 1, buf, 200);
        RetVal = 1;

        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Sends Command to Host
    ////////////////////////////////////////////////////////
    public int sendCommand(short Command) {
        int RetVal = -1;

        try {

            RetVal = SendCommandReceiveResponse(Command);

        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendPC2All
    // Description:  Sends all the device data from the PC to a uC
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendPC2All() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 82);
            RetVal = 0;

            RetVal = Com.BlockReceive(buf, 1, 1, 0xFFFF); // long timeout for user operation.

            if ((RetVal == 1) && (buf[0] == 0)) {
                RetVal = SendCommandReceiveResponse((short) 85);
            }
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendFuse2PC
    // Description:  Sends the fuse command; true when the PM3 echoes it.
    // Parameters:   none
    ///////////////////////////////////////////////////////////////////////
    public boolean SendFuse2PC() throws PM3Exceptions {
        int RetVal = -1;
        boolean RetValB = false;

        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 102);
            if (RetVal == 102) {
                RetValB = true;
            }
        }
        return RetValB;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  GetStatus
    // Description:  Get status from firmware.
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public boolean GetStatus() throws PM3Exceptions {
         
        boolean RetVal = false;

        byte[] buf = new byte[1];

        ReceiveData(buf, 1);

        if (buf[0] == 0) {
            RetVal = true;
        } else {
            // get the remaining status bytes
            ReceiveData(buf, 14);
        }


        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  ErrorRoutine 
    // Description:  Error routine for flash operation
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public boolean ErrorRoutine() throws PM3Exceptions {
         
        int ErrorType;
        int NumOfErrorBytes = 0;
        boolean RetVal = true;
        int i = 0;

        byte[] buf = new byte[16]; // make buf large enough to handle data
        NumOfErrorBytes = PM3Data.GetNumErrorBytes();
        NumPgmMemPgmingErrors = 0;
        NumCfgPgmingErrors = 0;
        NumEEDataPgmingErrors = 0;
        NumUserIdPgmingErrors = 0;
        NumTestMemPgmingErrors = 0;
        Arrays.fill(DataError, null);

        while (ReceiveData(buf, 1)) {
            if (buf[0] == 0) {
                break;
            }
            if ((buf[0] & 0xFF) == 0xEF) {
                continue;
            }
            if ((buf[0] & 0xFF) == 0xE4) {
                CmdMessages.OutputMessage("Parity error detected", false);
                PM3Data.SetErrCode(30);
                break;
            }
            if ((buf[0] & 0xFF) == 0xEC) // calibration bits not valid
            {
                CmdMessages.OutputMessage("Calibration bits are invalid. The current operation cannot continue.", false);
                break;
            }
            if ((buf[0] & 0xF0) == 0xE0) {

                ErrorType = (int) buf[0];
                ErrorType &= 0xFF;
                RetVal = false;                     // got an error so return false

                ReceiveData(buf, NumOfErrorBytes);
                switch (ErrorType) {
                    case 0xE0:
                        NumPgmMemPgmingErrors++;
                        break;
                    case 0xE1:
                        NumUserIdPgmingErrors++;
                        break;
                    case 0xE2:
                        NumCfgPgmingErrors++;
                        break;
                    case 0xE3:
                        NumEEDataPgmingErrors++;
                        break;
                    case 0xE5:
                        NumTestMemPgmingErrors++;
                        break;
                    default:
                        // don't handle any other error now
                        break;
                }
                if (buf != null) {

                    DataError[i] = new PM3ErrorData();
                    DataErrorType[i] = ErrorType;
                    if (PM3Data.IsPIC32MXPart()) {
                        DataError[i].SetMemberByteDataForPic32(buf);
                    } else {
                        DataError[i].SetMemberByteData(buf);
                    }
                    i++;
                }
            } else {
                // codes outside the write-error range
                ExtraErrorCodes(buf);
            }
        }// end while
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  ExtraErrorCodes
    // Description:  This routine will handle additional Error codes
    // Parameters:   Data byte
    ////////////////////////////////////////////////////////////////////////
    public void ExtraErrorCodes(byte[] Buf) throws PM3Exceptions {
          
        byte[] buf = new byte[2];

        if ((Buf[0] & 0xFF) == 0xD3) {
            ReceiveData(buf, 2);
            PM3Data.SetErrCode(OS_ERROR);
        }
    }

    private int NumFlashDataPgmingErrors = 0;

    int ConnectionCount = 0;

    private boolean SupressOutput = false;

    /**
     * Writes the header of the error report.
     */
    public void AddErrorReportHeader() {

        CmdMessages.OutputMessage("PM3 ");
        CmdMessages.OutputMessage("Report\r\n");

        String DevName = PM3Data.GetSDeviceName();

        CmdMessages.OutputMessage("Device Type: ", false);
        CmdMessages.OutputMessage(DevName, false);
        CmdMessages.OutputMessage("\r\n");

    }

    public void DisplayPgmVfyErrors() {

        if (NumPgmMemPgmingErrors != 0) {
            CmdMessages.OutputMessage("Program Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad          Voltage",
                    false);

            for (int i = 0; i < DataError.length; i++) {
                if (DataError[i] == null || DataErrorType[i] != 0xE0) continue;
                final PM3ErrorData Error = DataError[i];
                if (PM3Data.IsPIC32MXPart()) {
                    CmdMessages.OutputMessage(Error.GetAddressPic32()
                            + Error.GetGoodDataPic32()
                            + Error.GetBadDataPic32() + Error.GetVoltages(),
                            false);
                } else {
                    CmdMessages.OutputMessage(Error.GetAddress()
                            + Error.GetGoodData() + Error.GetBadData()
                            + Error.GetVoltages(), false);
                }
            }

            CmdMessages.OutputMessage("\r\n", false);

        }

        if (NumTestMemPgmingErrors != 0) {
            CmdMessages.OutputMessage("Test Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad          Voltage",
                    false);
            for (int i = 0; i < DataError.length; i++) {
                if (DataError[i] == null || DataErrorType[i] != 0xE5) continue;
                final PM3ErrorData Error = DataError[i];
                if (PM3Data.IsPIC32MXPart()) {
                    CmdMessages.OutputMessage(Error.GetAddressPic32()
                            + Error.GetGoodDataPic32()
                            + Error.GetBadDataPic32() + Error.GetVoltages(),
                            false);
                } else {
                    CmdMessages.OutputMessage(
                            Error.GetAddress() + Error.GetGoodData()
                                    + Error.GetBadData() + Error.GetVoltages(),
                            false);
                }
            }

            CmdMessages.OutputMessage("\r\n", false);
        }

        if (NumFlashDataPgmingErrors != 0) {
            CmdMessages.OutputMessage("FlashData Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad           Voltage",
                    false);

            if (NumFlashDataPgmingErrors != 0) {
                for (int i = 0; i < NumFlashDataPgmingErrors; i++) {
                    final PM3ErrorData Error = DataError[i];
                    if (PM3Data.IsPIC32MXPart()) {
                        CmdMessages.OutputMessage(Error.GetAddressPic32()
                                + Error.GetGoodDataPic32()
                                + Error.GetBadDataPic32() + Error.GetVoltages(),
                                false);
                    } else {
                        CmdMessages.OutputMessage(Error.GetAddress()
                                + Error.GetGoodData() + Error.GetBadData()
                                + Error.GetVoltages(), false);
                    }
                }
            }
            CmdMessages.OutputMessage("\r\n", false);

        }

        if (NumEEDataPgmingErrors != 0) {
            CmdMessages.OutputMessage("EEData Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad           Voltage",
                    false);
            for (int i = 0; i < DataError.length; i++) {
                if (DataError[i] == null || DataErrorType[i] != 0xE3) continue;
                final PM3ErrorData Error = DataError[i];
                if (PM3Data.IsPIC32MXPart()) {
                    CmdMessages.OutputMessage(Error.GetAddressPic32()
                            + Error.GetGoodDataPic32()
                            + Error.GetBadDataPic32() + Error.GetVoltages(),
                            false);
                } else {
                    CmdMessages.OutputMessage(Error.GetAddress()
                            + Error.GetGoodData() + Error.GetBadData()
                            + Error.GetVoltages(), false);
                }
            }

            CmdMessages.OutputMessage("\r\n", false);
        }

        if (NumUserIdPgmingErrors != 0) {
            CmdMessages.OutputMessage("ID Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad            Voltage",
                    false);
            for (int i = 0; i < DataError.length; i++) {
                if (DataError[i] == null || DataErrorType[i] != 0xE1) continue;
                final PM3ErrorData Error = DataError[i];
                if (PM3Data.IsPIC32MXPart()) {
                    CmdMessages.OutputMessage(Error.GetAddressPic32()
                            + Error.GetGoodDataPic32()
                            + Error.GetBadDataPic32() + Error.GetVoltages(),
                            false);
                } else {
                    CmdMessages.OutputMessage(Error.GetAddress()
                            + Error.GetGoodData() + Error.GetBadData()
                            + Error.GetVoltages(), false);
                }
            }

            CmdMessages.OutputMessage("\r\n", false);
        }

        if (NumCfgPgmingErrors != 0) {
            CmdMessages.OutputMessage("Configuration Memory Errors \r\n",
                    false);
            CmdMessages.OutputMessage("Field    expected  received      Voltage",
                    false);


            for (int i = 0; i < DataError.length; i++) {
                if (DataError[i] == null || DataErrorType[i] != 0xE2) continue;
                final PM3ErrorData Error = DataError[i];
                if (PM3Data.IsPIC32MXPart()) {
                    CmdMessages.OutputMessage(Error.GetAddressPic32()
                            + Error.GetGoodDataPic32()
                            + Error.GetBadDataPic32() + Error.GetVoltages(),
                            false);
                } else {
                    CmdMessages.OutputMessage(Error.GetAddress()
                            + Error.GetGoodData() + Error.GetBadData()
                            + Error.GetVoltages(), false);
                }
            }

            CmdMessages.OutputMessage("\r\n", false);
        }
    }

    public void SetPlugNPlayObserver(Observer Obsvr) {
        if (PlugNPlayObservers == null) {
            PlugNPlayObservers = new ArrayList<>();
        }
        PlugNPlayObservers.add(Obsvr);
    }

    public void RemovePlugNPlayObserver(Observer Obsvr) {
        if (PlugNPlayObservers != null) {
            PlugNPlayObservers.remove(Obsvr);
        }
    }

    protected void HWToolConnected() {

        ConnectionCount++;
        System.out.println("Command connection count = " + ConnectionCount);
    }

    protected void HWToolRemoved() {
    }

    public boolean FormatMMC() throws PM3Exceptions {
        final int NoCard = 17;
        boolean RetVal = false;

        if (OperationError == 0) {

            /* Check that the card is present before trying to format. */
            SupressOutput = true;
            int Status = MMCGetStatus();
            SupressOutput = false;

            if (((Status & NoCard) == 0)
                    || ((Status & 8) != 0)) {
                OperationError = MMC_ERROR;
            }
            if ((Status & NoCard) == 0) {
                CmdMessages.OutputMessage(Color.RED,
                        "Pm3 Card is not Inserted.", false);
            } else if ((Status & 8) != 0) {
                CmdMessages.OutputMessage(Color.RED,
                        "PM3 Card is write protected.", false);
            } else if ((Status & 1) == 0
                    && (Status & 0x10) != 0) {
                if (OperationError == MMC_ERROR) {
                    OperationError = 0;
                }
            }

            // if the card detection failed then jump out of the format function.
            if (OperationError == 0) {
                final int OptionSelected = CmdMessages.RaiseDialog(
                        17,
                        "Confirmation", "WARNING:FORMAT PM3 CARD",
                        "Formatting will Erase ALL data on the PM3 Card! To continue, click Yes. To quit, click No");

                if (OptionSelected == 0) {
                    CmdMessages.OutputMessage(Color.BLACK,
                            "Formatting PM3 SD Card... Please wait.", false);
                    if (MMCFormatDisk() == 0) {
                        CmdMessages.OutputMessage(Color.BLUE,
                                "Format Complete.", false);
                        RetVal = true;
                    } else {
                        CmdMessages.OutputMessage(Color.RED, "Format failed.",
                                false);
                        RetVal = false;
                    }
                } else {
                    CmdMessages.OutputMessage(Color.RED, "Aborted by user.",
                            false);
                }
            }
        }
        return RetVal;
    }

    public int MMCFormatDisk() throws PM3Exceptions {
        int RetVal = 238;
        byte[] buf = new byte[2];

        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 44);

            try {
                Thread.sleep(800);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (OperationError == 0) {
                buf[0] = (byte) 0xaa;
                buf[1] = (byte) 0x55;
                
                if (Send(buf,2) == 1) {
                    RetVal = GetMMCResponse();
                }
            }
        }
        return RetVal;
    }

    /**
     * Connects to the PM3 and checks that its firmware supports the card
     * commands.
     *
     * @throws PM3Exceptions
     */
    public void StandardMMCCardConnect() throws PM3Exceptions {

        PCConnect();

        StatusToPC(PM3FWDownloader, true);
        final byte[] MMCSUPPORT_VERSION = new byte[3];

        MMCSUPPORT_VERSION[0] = (byte) 0x01;
        MMCSUPPORT_VERSION[1] = (byte) 0x01;
        MMCSUPPORT_VERSION[2] = (byte) 0x01;

        MMCReset();

        if (PM3UsefulFunctions.CompareFirmwareVersionsForOSSuite(
                MMCSUPPORT_VERSION) == false) {
            OperationError = INVALID_VERSION_ERROR;
        }

    }

    /*
     * Reads the 29 byte disk information block of the card.
     */
    public byte[] MMCGetDiskInfo() throws PM3Exceptions {
        byte[] Buf = new byte[29];
        int RetVal = 238;
        if (OperationError == 0) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            SendCommandReceiveResponse((short) 43);

            if (OperationError == 0) {

                RetVal = GetMMCResponse();

                if (RetVal == 0) {
                    ReceiveData(Buf, 29);
                }
            }
        }
        return Buf;
    }

    /*
     * Reads the card status bits and resets the card when they report a
     * problem.
     */
    protected int MMCGetStatus() throws PM3Exceptions {
        int RetVal = 0;
        byte[] buf = new byte[2];

        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 32);
            if (OperationError == 0
                    && ReceiveData(buf, 2)) {
                long Val = 0x00;

                Val += ((buf[0] << 8) & 0xff) + (buf[1] & 0xff);

                RetVal = (int) (Val) & 0xffff;

            }
        }

        if ((RetVal & 0x20) != 0) {
            MMCReset();
        } else {
            if ((RetVal & 1) == 0
                    && (RetVal & 0x10) != 0) {
                MMCReset();
            }
        }
        return RetVal;
    }

    protected int MMCReset() throws PM3Exceptions {
        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 33);
            if (OperationError == 0) {
                return GetMMCResponse();
            }
        }
        return 238;
    }

    /*
     * Changes to the root directory. Returns 0 on success.
     */
    public int MMCGotoRoot() {
        try {
            MMCGetStatus();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        if (OperationError == 0) {
            try {
                SendCommandReceiveResponse((short) 45);
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
            if (OperationError == 0) {
                try {
                    return GetMMCResponse();
                } catch (PM3Exceptions ex) {
                    Exceptions.printStackTrace(ex);
                    return 1;
                }
            }
        }
        return 1;
    }

    /*
     * Searches for a file in the currently selected directory. The name is
     * sent as UTF-16 without the byte order mark. Returns the file handle, or
     * 0xFFFF if the file was not found.
     */
    int MMCFindFile(String FileName) throws PM3Exceptions {
        int Handle = 0xFFFF;
        DIRUNION DirUnion = new DIRUNION();
        boolean SendFlag = false;


        DirUnion.Directory = FileName.getBytes();

        int Len = DirUnion.Directory.length + 1;

        byte[] sd = new byte[1];
        sd[0] = (byte) Len;

        if (OperationError == 0) {

            SendCommandReceiveResponse((short) 36);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (OperationError == 0) {
                // length of file name parameter + 1
                if (Send(sd, 1) == 1) {
                    // file name parameter          
                    byte[] e = null;

                    try {
                        e = FileName.getBytes("UTF-16");
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    byte[] yp = new byte[e.length];


                    System.arraycopy(e, 2, yp, 0, e.length - 2);

                    SendBulkData(yp, FileName.length() * 2 + 2);

                    if (OperationError == 0) {

                        if (GetMMCResponse() == 0) {
                            byte[] g = new byte[4];
                            if (ReceiveData(g, 2)) {
                                ByteBuffer wrapped = ByteBuffer.wrap(g);
                                Handle = wrapped.getInt();
                                Handle = Handle >> 16;
                            }
                        }
                    }
                }
            }
        }
        return Handle;
    }

    /**
     * Walks the given PM3 card path from the root directory and returns the
     * handle of its last element.
     *
     * @param Path
     * @return
     */
    public int NavigatePM3Card(String Path) {
        boolean RetVal = false;

        int i = 0;
        int x = 0;
        int Len = Path.length();
        String FileName = "";
        int Handle = 0xffff;


        if (Len > 255) {
            System.out.println("Invalid Pm3Card path.");
            return Handle;
        }

        try {
            MMCGetStatus();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        String TempStr = Path.replace("MPLAB PM3 Card/", "");

        // Extract filename.
        FileName = Path.substring(Path.lastIndexOf("/") + 1);


        if ((OperationError == 0)
                && (MMCGotoRoot() == 0)
                && (OperationError == 0)) {
            String dummy = "";
            do {

                if (TempStr.contains("/")) {
                    String[] dd = TempStr.split("/", 2);
                    dummy = dd[0];
                    TempStr = dd[1];
                } else {
                    dummy = TempStr;
                }

                try {
                    if ((Handle = MMCFindFile(dummy)) != 0xffff) {
                        MMCChangeDir(Handle);
                    }
                } catch (PM3Exceptions ex) {
                    Exceptions.printStackTrace(ex);
                }
            } while (dummy.compareToIgnoreCase(FileName) != 0);
        }
        return Handle;
    }

    /**
     * returns the bytes read from the PM3 Card.
     *
     * @param Handle
     * @param FileLen
     * @return
     */
    public byte[] MMCGetFile(int Handle,
            long FileLen) throws PM3Exceptions {

        byte[] InBytes = null;
        final byte[] m_TransmitBuf = new byte[2];
        final byte[] m_ReceiveBuf = new byte[4];
        final byte[] m_ReceiveBuf1 = new byte[2];

        long ByteLen = 0;
        long Checksum = 0;
        int RecChecksum = 0;

        if (OperationError == 0) {
            try {
                SendCommandReceiveResponse((short) 40);
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
            if (OperationError == 0) {
                // file handle parameter
                m_TransmitBuf[0] = (byte) ((Handle >> 8) & 0xff);
                m_TransmitBuf[1] = (byte) ((Handle) & 0xff);
                if (Send(m_TransmitBuf, 2) == 1) {
                    if (GetMMCResponse() == 0) {

                        if (ReceiveData(m_ReceiveBuf, 4)) {
                            FileLen = ((m_ReceiveBuf[0] << 24) & ~(0xFFFFFF));
                            FileLen += ((m_ReceiveBuf[1] << 16) & (0x00FF0000));
                            FileLen += ((m_ReceiveBuf[2] << 8) & (0x0000FF00));
                            FileLen += (m_ReceiveBuf[3] & (0x000000FF));

                            ByteLen = FileLen;

                            if (((int) (FileLen) % 2) == 1) {
                                ByteLen++;
                            }

                            InBytes = new byte[(int) ByteLen];

                            if (BulkReadData(ByteLen, InBytes)) {
                                InBytes = swapBytes(InBytes);
                                Checksum = GetReceivedChecksum((int) ByteLen,
                                        InBytes);

                                if (ReceiveData(m_ReceiveBuf1, 2)) {
                                    RecChecksum = m_ReceiveBuf1[0] << 8;
                                    RecChecksum += m_ReceiveBuf1[1];
                                    
                                }
                            }

                        }
                    }
                }
            }
        }
        return InBytes;
    }

    public class EnvStructure {

        // Header Block.
        long MagicKey;
        // Version
        PM3ToolCommands.Version version;
        // User Text Tag   
        char[] Tag = new char[40];
        // Description
        byte[] Description = new byte[510];
        // Processor ID
        byte[] ProcID = new byte[2];
        // Device Name.   
        char[] deviceName = new char[50];
        // .hex or .cof
        byte source;
        // reserved
        byte reserved;
        // filename.       
        char[] binFileName = new char[255];
        // miscellaneous files associated with the environment.       
        char[][] miscFiles = new char[10][255];
        // Device Checksum
        long deviceChecksum;
        // Memory Operation.
        PM3ToolCommands.MemoryOptions memOptions;
        // Voltages
        PM3ToolCommands.Voltages voltages;
        // ICSP options.
        PM3ToolCommands.ICSPoptions icsp;
        // PM3 specific options.
        PM3ToolCommands.PM3Options pm3Options;
        // Serialized QuickTransfer Options.
        PM3ToolCommands.SQTPOptions sqtp;
        // Checksum Type Information
        PM3ToolCommands.checksumType chkSumType;
    }

    /**
     * Version of the environment file format.
     */
    public class Version {
        // Major version
        byte major;
        // Minor version  
        byte minor;
        // Revision version     
        byte revision;
        // padding byte.  
        byte pad;
    }

    /**
     * Memory Options
     * <p/>
     * Specifies the operations to be performed on the device and the memory
     * to operate on during the operation.
     */
    public class MemoryOptions {

        boolean RangeSet;
        // Program Memory Range start
        int RangeStartAddrs;
        // Program Memory Range size
        int RangeSize;
        // program program memory
        boolean SelectPgmMemory;
        // program the Configuration Fuses
        boolean SelectConfigs;
        // program the ID Fuses
        boolean SelectId;
        // program EEPROM
        boolean SelectEEPROM;
        // restore the calibration data
        boolean SelectCalData;
        // erase all before programming
        boolean EraseAllB4Pgm;
        // preserve EEPROM data
        boolean PreserveEEPROM;
        // program flash memory
        boolean SelectFlashMem;
        // program boot flash memory
        boolean SelectBootFlashMem;
        boolean[] Features = new boolean[7];
    }

    public class Voltages {

        // VDD minimum 
        byte Vdd_Min;
        // VDD maximum 
        byte Vdd_Max;
        // VDD nominal    
        byte Vdd_Nom;
        // VDD for using on applications
        byte Vdd_App;
        // VPP        
        byte Vpp;
    }

    public class ICSPoptions {

        // Low voltage programming
        boolean LowVoltageProgramming;
        // PM3 provides power
        boolean Pm3Powered;
        // High voltage on MCLR
        boolean HighVoltageOnMCLR;
        // Extra padding bytes
        byte[] futures = new byte[10];
    }

    public class PM3Options {

        boolean safeMode;
        // Extra padding bytes
        byte[] futures = new byte[10];
    }

    /**
     * Serialized QuickTransfer Options
     * <p/>
     * Specifies the Serialized QuickTransfer options to be performed on the
     * device.
     */
    public class SQTPOptions {

        // Use the provided file.
        boolean useSQTP;
        // Serialization options
        byte align;
        // Quick Transfer file name, with ext.
        char[] SQTPfileName = new char[255];
        // Reserved space.
        char[] futures = new char[256 + 265];
    }

    public class checksumType {

        byte[] type = new byte[2];
        long value;
    }

    public String GetPM3Environment(String Path, boolean delete) throws PM3Exceptions {
        String retPath = "";
        boolean RetVal = false;
        List FilesBuf = new ArrayList();

        for (int i = 0; i < 15; i++){
            FilesBuf.add(new BUFFERANDLEN());
        }
        File pFile = new File(System.getProperty("user.home"));
        String[] FileList = new String[15];
        byte[] TempDir = new byte[PROGRAMMER_MAX_FILENAME_CHARACTERS];
        int FileHandle;

        int FileCount = 0;
        BUFFERANDLEN pl = null;
        if ((FileHandle = NavigatePM3Card(Path)) != 0xFFFF && OperationError == 0) {
            pl = (BUFFERANDLEN) FilesBuf.get(0);

            long FilesBufLen = 0;
            String pathEnv = System.getProperty("user.home") + "/" + Path.substring(Path.lastIndexOf("/") + 1);
            pathEnv = pathEnv.replace(".pm3", "");
            String pm3File = Path.substring(Path.lastIndexOf("/") + 1);
            //Create temporary environment directory
            File envDir = new File(pathEnv);
            envDir.mkdir();
            envDir.deleteOnExit();
            pl.Buffer = MMCGetFile(FileHandle, FilesBufLen);
            if (pl.Buffer != null) {
                pl.Buffer = swapBytes(pl.Buffer);
            }

            RandomAccessFile pm3 = null;
            try {
                pm3 = new RandomAccessFile(pathEnv + "/" + pm3File, "rw");
                retPath = pathEnv + "/" + pm3File;
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (pl.Buffer != null) try {
                pm3.write(pl.Buffer);
                pm3.seek(661);

                byte[] binFile = new byte[510];
                pm3.read(binFile);
                String bFile = new String(binFile, "UTF-16").trim();

                bFile = bFile.substring(0, bFile.lastIndexOf(".") + 4);

                FileCount++;
                FileList[FileCount] = bFile;

                for (int files = 0; files < 10; files++) {
                    byte[] misc = new byte[510];
                    pm3.read(misc);
                    String miscFile = new String(misc, "UTF-16").trim();
                    if (miscFile.compareToIgnoreCase("") != 0) {
                        miscFile = miscFile.substring(0, miscFile.lastIndexOf(".") + 4);

                        FileCount++;
                        FileList[FileCount] = miscFile;
                    }
                }

                // sqtp file
                byte[] sqtp = new byte[510];
                pm3.seek(6327);
                pm3.read(sqtp);
                String sqtpFile = new String(sqtp, "UTF-16").trim();
                if (sqtpFile.compareToIgnoreCase("") != 0) {
                    sqtpFile = sqtpFile.substring(0, sqtpFile.lastIndexOf(".") + 4);

                    FileCount++;
                    FileList[FileCount] = sqtpFile;
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                pm3.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (pl.Buffer != null && OperationError == 0) {
                // Go through the other files
                int i;
                for (i = 1; i <= FileCount; i++) {
                    if (!isWithinDirectory(envDir, new File(pathEnv + "/" + FileList[i]))) {
                        System.out.println("Invalid file name " + FileList[i] + " in environment file.");
                        continue;
                    }
                    if ((FileHandle = MMCFindFile(FileList[i])) != 0xFFFF) {
                        pl.Buffer = MMCGetFile(FileHandle, 0);

                        RandomAccessFile bin = null;
                        try {
                            bin = new RandomAccessFile(pathEnv + "/" + FileList[i], "rw");
                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        if (pl.Buffer != null) try {
                            bin.write(swapBytes(pl.Buffer));
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        try {
                            bin.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        if (OperationError != 0) {
                            System.out.println("Error reading file from PM3 SD Card");
                            break;
                        }

                    }
                }
                if (i == FileCount) {
                    String tempDir = new String(TempDir);

                    if (CreateDirectory(TempDir)) {
                        for (i = 0; i < FileCount; i++) { // Copy environment files to temp directory.
                            tempDir = tempDir.concat("/").concat(new String(FileList[i]));

                            if ((pFile = new File(tempDir)) == null) {
                                System.out.println("Error copying file " + FileList[i] + " to temporary directory.");
                                break;
                            }

                            RandomAccessFile xp = null;
                            BUFFERANDLEN siz1 = (BUFFERANDLEN) FilesBuf.get(i);
                            try {
                                xp = new RandomAccessFile(pFile, "rw");
                            } catch (FileNotFoundException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            try {
                                xp.write(siz1.Buffer);
                            } catch (IOException ex) {
                               Exceptions.printStackTrace(ex);
                            }
                            try {
                                xp.close();
                            } catch (IOException ex) {
                              Exceptions.printStackTrace(ex);
                            }
                        }
                        if (i == FileCount) { // All copies successful?
                            RetVal = true;
                        } else {
                            System.out.println("Error Creating temporary environment directory.");
                        }
                    }
                }
            } else {
                System.out.println("Could not read environment file on PM3 card.");
            }

            for (int i = 0; i < 15; i++) {

                BUFFERANDLEN obj = (BUFFERANDLEN) FilesBuf.get(i);

                if (obj.Buffer != null) {
                    obj.Buffer = null;
                }
                FilesBuf.set(i, obj.Buffer);
            }
        } else {
            System.out.println("Error retrieving file" + Path);
        }

        return retPath.concat(";").concat(Path);
    }

    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            java.nio.file.Path base = baseDir.getCanonicalFile().toPath();
            java.nio.file.Path child = target.getCanonicalFile().toPath();
            return child.startsWith(base) && !child.equals(base);
        } catch (IOException ex) {
            return false;
        }
    }

    public boolean DeletePM3SDcardFile(String Path) throws PM3Exceptions, UnsupportedEncodingException {
        boolean RetVal = false;
        String EnvFileName = Path.substring(Path.lastIndexOf("/") + 1, Path.lastIndexOf("."));

        List FilesBuf = new ArrayList();
        MMCFILEDESCRIPTOR MFD = new MMCFILEDESCRIPTOR();

        for (int i = 0; i < 15; i++){
            BUFFERANDLEN buff = new BUFFERANDLEN();
            FilesBuf.add(buff);
        }

        String[] FileList = new String[15];
        int FileCount = 0;
        BUFFERANDLEN pl = null;
        int FileHandle;
        if ((FileHandle = NavigatePM3Card(Path)) != 0xFFFF && OperationError == 0) {
            // Add .pm3 file to the list
            FileCount++;
            FileList[FileCount] = Path.substring(Path.lastIndexOf("/") + 1, Path.length());
            pl = (BUFFERANDLEN) FilesBuf.get(0);
            long FilesBufLen = 0;
            // Get the file
            pl.Buffer = MMCGetFile(FileHandle, FilesBufLen);
            pl.Buffer = swapBytes(pl.Buffer);

            // go through it's file list
            byte[] binFile = new byte[510];
            System.arraycopy(pl.Buffer, 661, binFile, 0, binFile.length);
            String bFile = new String(binFile, "UTF-16").trim();

            bFile = bFile.substring(0, bFile.lastIndexOf(".") + 4);
            FileCount++;
            FileList[FileCount] = bFile;

            if (pl.Buffer != null && OperationError == 0) {
                // Go through the other files

                for (int i = 1; i <= FileCount; i++) {
                    if ((FileHandle = MMCFindFile(FileList[i])) != 0xFFFF) {
                        MMCErase(FileHandle);

                        if (OperationError != 0) {
                            System.out.println("Error erasing file from PM3 SD Card");
                            break;
                        }

                    }
                }
            } else {
                System.out.println("Could not erase environment file on PM3 card.");
            }

            MMCSetFilter("   ", ATTR_NORMAL_FILE, 0);

            if (!MMCGetEntry(MFD)) // We are in root directory look for the file
            {
                if (MMCChangeDir(1)) // Change to the environment directory.
                {
                    int Handle = 0xFFFF;
                    if ((Handle = MMCFindFile(EnvFileName)) != 0xFFFF) // Find the env file
                    {
                        if (MMCErase(Handle) == 0) {
                            RetVal = true;		// erased env file

                        }
                    }
                }
            }

            for (int i = 0; i < 15; i++) {
                BUFFERANDLEN obj = (BUFFERANDLEN) FilesBuf.get(i);
                if (obj.Buffer != null) {
                    obj.Buffer = null;
                }
                FilesBuf.set(i, obj.Buffer);
            }
        } else {
            System.out.println("Error deleting file" + Path);
        }

        return RetVal;
    }

    /**
     * Erases a folder on the PM3 card. The path may start with the card name; the parent
     * directory is entered from the root, the folder looked up there by name and its entry
     * erased. Returns true when the card reports the erase done.
     */
    public boolean DeletePM3CardFolder(String Path) throws PM3Exceptions {
        boolean RetVal = false;
        String TempStr = Path.replace("\\", "/").replace("MPLAB PM3 Card/", "");
        if (TempStr.endsWith("/")) {
            TempStr = TempStr.substring(0, TempStr.length() - 1);
        }
        if (TempStr.isEmpty() || TempStr.equals("MPLAB PM3 Card")) {
            return RetVal;      // the card root itself is not a folder to delete
        }
        String FolderName = TempStr.substring(TempStr.lastIndexOf("/") + 1);
        boolean InParent;
        if (TempStr.contains("/")) {
            InParent = NavigatePM3Card(TempStr.substring(0, TempStr.lastIndexOf("/"))) != 0xFFFF;
        } else {
            InParent = MMCGotoRoot() == 0;
        }
        if (InParent && OperationError == 0) {
            int Handle;
            if ((Handle = MMCFindFile(FolderName)) != 0xFFFF) {
                if (MMCErase(Handle) == 0) {
                    RetVal = true;
                }
            }
        }
        if (!RetVal) {
            System.out.println("Error deleting folder " + Path);
        }
        return RetVal;
    }

    private int MMCErase(int handle) throws PM3Exceptions {

        int RetVal = 0;
        RetVal = 238;

        byte[] buf = new byte[2];

        try {
            SendCommandReceiveResponse((short) 42); // erase file command
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (OperationError == 0) {
            buf[0] = (byte) ((handle >> 8) & 0xFF);
            buf[1] = (byte) (handle & 0xFF);
            Send(buf, 2);
            RetVal = GetMMCResponse();
        }

        return RetVal;
    }

    public int MMCUpdateSQTPFile(String path) throws PM3Exceptions {

        int RetVal = 0;
        RetVal = 238;

        byte[] buf = new byte[2];

        int handle = NavigatePM3Card(path);

        try {
            SendCommandReceiveResponse((short) 46); // update SQTP command
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (OperationError == 0) {
            buf[0] = (byte) ((handle >> 8) & 0xFF);
            buf[1] = (byte) (handle & 0xFF);
            Send(buf, 2);
            RetVal = GetMMCResponse();
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            SendCommandReceiveResponse((short) 48);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        RetVal = GetMMCResponse();

        return RetVal;
    }

    public ArrayList MMCGetAllEntries(FILEDESLINK pOrigFileDesLink, String Filter, int Type) throws PM3Exceptions {
        int Count = 0;
        int Status = 0;

        Type = ATTR_NORMAL_FILE | ATTR_DIRECTORY;
        // We look for normal files and directories.

        pOrigFileDesLink = new FILEDESLINK();

        FILEDESLINK pFileDesLink = pOrigFileDesLink;

        if (OperationError == 0) {

            try {
                Status = MMCGetStatus();
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
            if (((Status & 0x0001) == 0) || ((Status & 0x0008) != 0) || ((Status & 0x0010) != 0)) {
                OperationError = MMC_ERROR;
            }

            if (OperationError == 0) {

                MMCSetFilter(Filter, Type, 0);

                fileNames.clear();
                while (MMCGetEntry(pFileDesLink.FilDes)) {

                    pFileDesLink.FilDes = getupdatetd();

                    pFileDesLink.Next = new FILEDESLINK();

                    pFileDesLink = pFileDesLink.Next;
                    Count++;
                }

                pFileDesLink = pOrigFileDesLink;
            }
        }

        if (Count > 0) {
            return fileNames;
        } else {
            return null;
        }

    }

    public void MMCSetFilter(String Filter, int Type, int Handle) throws PM3Exceptions {
        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 35); // set filter command
            if (OperationError == 0) {
                byte[] m_TransmitBuf = new byte[9];
                m_TransmitBuf[0] = (byte) ((Handle >> 8) & 0xFF);
                m_TransmitBuf[1] = (byte) (Handle & 0xFF);
                m_TransmitBuf[2] = (byte) (0);
                m_TransmitBuf[3] = (Filter.getBytes()[0]);
                m_TransmitBuf[4] = (byte) (0);
                m_TransmitBuf[5] = (Filter.getBytes()[1]);
                m_TransmitBuf[6] = (byte) (0);
                m_TransmitBuf[7] = (Filter.getBytes()[2]);
                m_TransmitBuf[8] = (byte) Type;

                try {
                    Thread.sleep(800);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                Send(m_TransmitBuf, 9);
                GetMMCResponse();
            }
        }
    }

    public boolean MMCGetEntry(MMCFILEDESCRIPTOR fdesa) throws PM3Exceptions {
        boolean RetVal = false;
        long Checksum=0;
        long RecChecksum = 0;
        byte[] buf = new byte[2];

        SendCommandReceiveResponse((short) 34); // get file entry command
        int Val = 0;
        fdes=fdesa;
        if(fdes==null)
        {
            fdes = new MMCFILEDESCRIPTOR();
        }
        if (OperationError == 0 && GetMMCResponse() == 0) {
            if (OperationError == 0) {
                if(ReceiveData(buf, 2))
                {
                    int RecLen=((buf[0] & 0xFF) << 8) + (buf[1]&0xFF);
                    byte[] dat_buf=new byte[RecLen];
                    if(ReceiveData(dat_buf, RecLen))
                    {
                        System.arraycopy(dat_buf, 0, fdes.FileHandle, 0,2);
                        System.arraycopy(dat_buf, 2, fdes.Attributes, 0,2);
                        System.arraycopy(dat_buf, 4, fdes.DateModified, 0,2);
                        System.arraycopy(dat_buf, 6, fdes.TimeModified, 0,2);
                        System.arraycopy(dat_buf, 8, fdes.Size, 0,4);
                        System.arraycopy(dat_buf, 12, fdes.Name, 0,RecLen-12);
                         if(ReceiveData(buf, 2))
                         {
                             Checksum=GetReceivedChecksum(RecLen,dat_buf );
                             int Checksum1 = (buf[0] << 8 & 0xFF) + (buf[1] &0xFF);
                             RetVal=true;
                         }
                         else
                         {
                             RetVal=false;
                         }

                    }
                    else
                    {
                        RetVal=false;
                    }
                }

            }

        }
        return RetVal;

    }

    public long GetReceivedChecksum(int BytesReceived, byte[] Buf) {
        int Checksum=0;
        for(int i=0; i<BytesReceived/2; i++)
            {
                int temp=(int)Buf[i*2];
                temp<<=8;
                temp+=Buf[i*2+1];
                Checksum+=temp;
            }
        return Checksum;
    }

    public boolean MMCGetEntry() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 34); // get file entry command
        if (OperationError == 0) {
            int resp = GetMMCResponse();
            if (resp == 0) {
                RetVal = false;
            } else if (resp == 0x0000000D) {
                RetVal = true;
            }
        }
        return RetVal;
    }


    protected int GetMMCResponse() throws PM3Exceptions {
        boolean RetVal = false;

        byte[] buf = new byte[1];

        while (ReceiveData(buf, 1)) {
            int val = (int) buf[0];
            val = val & 0xFF;

            // 0xEF bytes are skipped while waiting for the real response code
            if (val == 0xEF) {
                continue;
            } else {
                switch (val) {
                    case 0:
                        return 0;
                    case 1:
                        CmdMessages.OutputMessage(Color.RED, "Internal card erase failed.", false);
                        break;
                    case 2:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card not present.", false);
                        break;
                    case 3:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card not formatted.", false);
                        break;
                    case 4:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card contains an invalid partition.", false);
                        break;
                    case 5:
                        CmdMessages.OutputMessage(Color.RED, "An Error occurred while initializing the MPLAB PM3 Card", false);
                        break;
                    case 6:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is not initialized.", false);
                        break;
                    case 7:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card bad sector read occurred.", false);
                        break;
                    case 8:
                        CmdMessages.OutputMessage(Color.RED, "Could not write MPLAB PM3 Card sector.", false);
                        break;
                    case 9:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card contains an invalid cluster.", false);
                        break;
                    case 10:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file not found.", false);
                        break;
                    case 11:
                        return val;
                    case 12:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file is corrupt.", false);
                        break;
                    case 13:
                        return buf[0];
                    case 14:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file name is too long. File names, including paths must be no longer than 255 characters.", false);
                        break;
                    case 15:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file name already exists.", false);
                        break;
                    case 17:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card directoy contains the maximum number of files allowed.", false);
                        break;
                    case 18:
                        CmdMessages.OutputMessage(Color.RED, "No more space is available on MPLAB PM3 Card.", false);
                        break;
                    case 19:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card directory is not empty.", false);
                        break;
                    case 20:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is too large to format as FAT16.", false);
                        break;
                    case 21:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card temporary mount failed.", false);
                        break;
                    case 22:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is write protected.", false);
                        break;
                    case 23:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card unlock failed.", false);
                        break;
                    case 24:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card invalid checksum.", false);
                        break;
                    case 25:
                        CmdMessages.OutputMessage(Color.RED, "Environment failed to load.", false);
                        break;
                    case 26:
                        CmdMessages.OutputMessage(Color.RED, "PM3 external RAM full.", false);
                        break;
                    case 27:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file not opened for write.", false);
                        break;
                    case 28:
                        CmdMessages.OutputMessage(Color.RED, "Invalid MPLAB PM3 Card SQTP file.", false);
                        break;
                    case 29:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card FAT - 32 not supported", false);
                        break;
                    case 32:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card FAT - 12 not supported", false);
                        break;

                    default:
                        break;

                }
                break;

            }
        }

        OperationError = MMC_ERROR;

        return buf[0];

    }


    /*
     * Creates a new environment directory on the card.
     * Stores its handle in DirHandle if successful.
     */
    public boolean CreatePM3Environment(String EnvName) throws PM3Exceptions {
        boolean RetVal = false;

        // In order to use the new MMC functions the card must be initialized
        StandardMMCCardConnect();

        // First make sure mass storage device is ready for us

        int Status = MMCGetStatus();//send command and receive status
        if (((Status & 0x0001) == 0) || ((Status & 0x0008) != 0) || ((Status & 0x0010) != 0)) {
            OperationError = MMC_ERROR;
            CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is not ready for writing.", false);
        }


        if (OperationError == 0) {
            // Reset MASS storage
            if (MMCReset() != 0) {
                OperationError = MMC_ERROR;
            }
        }

        if (OperationError == 0) {
            // UpLoad File name
            // Send name size (including the null byte)

            SendCommandReceiveResponse((short) 41); // create environment command
            if (OperationError == 0) {
                byte[] bb = new byte[1];

                bb[0] = (byte) (EnvName.length()+1);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                Send(bb, 1);
                 try {
                     byte[] e=EnvName.getBytes("UTF-16");
                     byte[] yp=new byte[e.length];
                     System.arraycopy(e, 2, yp, 0, e.length-2);
                     SendBulkData(yp,EnvName.length()*2+2);
                } catch (UnsupportedEncodingException ex) {
                    Exceptions.printStackTrace(ex);
                }

                 byte[] g=new byte[2];
                if (GetMMCResponse() == 0) {
                    if (ReceiveData(g, 2) ){
                    DirHandle = g[0] & 0xFF;
                    DirHandle = (DirHandle << 8) + (g[1] & 0xFF);
                    RetVal = true;
                }
                } else {
                    RetVal = false;
                }
            }
        }
        return RetVal;
    }
	
	private boolean MMCChangeDir( int DirHandle)
	{
		boolean RetVal = false;
 
		if(OperationError == 0)
		{
			try 
			{
				this.SendCommandReceiveResponse((short)37);
			} 
			catch (PM3Exceptions ex) 
			{
				Exceptions.printStackTrace(ex);
			}
			try 
			{
				Thread.sleep(800);
			} catch (InterruptedException ex) 
			{
				Exceptions.printStackTrace(ex);
			}
			if (OperationError == 0)
			{
		    
				byte m_TransmitBuf[] = new byte[(2)]; // 2-byte directory handle
				
				m_TransmitBuf[0] = (byte)(DirHandle >> 8 & 0xff);
				m_TransmitBuf[1] = (byte)(DirHandle & 0xff);
			
				try 
				{
					// send directory handle to pm3
					if ((1 == Send(m_TransmitBuf,2)) && (0 == GetMMCResponse()))
					{	
							
						RetVal = true;
					} 
				} 
				catch (PM3Exceptions ex) 
				{ 
					Exceptions.printStackTrace(ex);
				}
			}		
		}
		return RetVal;
	}
	
	public int CreateFileinCard(String FileHeader,byte[] data) throws PM3Exceptions,UnsupportedEncodingException
	{
		
		int FileHandle = 0xffff;
		
		if(OperationError == 0)
		{
			this.SendCommandReceiveResponse((short)38); 
			if (OperationError == 0)
			{					
					
				byte bb[] = new byte[1];
				bb[0]= (byte)(FileHeader.length()+1);  
					
				this.Sleep(800);
					
				this.Send(bb, 1);
					
				byte[] e = FileHeader.getBytes("UTF-16");
					
				byte[] yp = new byte[e.length];
					
				// drop the 2-byte byte order mark; the trailing 2 bytes stay zero as terminator
				System.arraycopy(e,2, yp,0,e.length-2);
					
				this.SendBulkData(yp, FileHeader.length() * 2 + 2); 
					
				if ((OperationError == 0) && (0 == this.GetMMCResponse()))
				{						
							
					byte[] g =new byte[2];
					
					if(this.ReceiveData(g,2)==true)
					{
						FileHandle=g[0] & 0xff;
						FileHandle=(FileHandle<<8)+(g[1] & 0xff);
					}
						
					MMCAppendFile(FileHandle,data,data.length,FileHeader);
				}
			}
		}
		return FileHandle;	

	}
	
	public boolean MMCAppendFile(int FileHandle, byte[] Data,int Length,String FileName)throws PM3Exceptions
	{
		byte ErrorStr[] = new byte[400];
		byte buf[] = new byte[10];
		int Checksum  = 0;
		int TempChecksum  = 0;
		if (OperationError == 0)
		{
			this.SendCommandReceiveResponse((short)39);  

			if (OperationError == 0) 
			{
				   buf[0] = (byte)(FileHandle>>8 & 0xff);
				   buf[1] = (byte)(FileHandle & 0xff);
				   if((1 == this.Send(buf,2)) && (0 == this.GetMMCResponse()))
					{					
						buf[0] = (byte)(Length >> 24 & 0xff);
						
					   buf[1] = (byte)(Length >> 16 & 0xff);
						
					    buf[2] = (byte)(Length >> 8 & 0xff);
						
						buf[3] = (byte)(Length   & 0xff);
						
						if(4 == this.Send(buf,4))
						{
							CmdMessages.OutputMessage("Error ");										
							return false;
						}
						else if(0 == this.GetMMCResponse())
						{
											   
							this.Checksum = 0;
							this.SendBulkData(Data,Length);
							this.Sleep(1000);
							buf[0] = (byte)(this.Checksum >> 8 & 0xff);
							buf[1] = (byte)(this.Checksum & 0xff);
							if((1 == this.Send(buf,2)) && (0 == this.GetMMCResponse()))
							{									
											
								
								return true;
								
							}
						}
						else
						{
							CmdMessages.OutputMessage("Failed");
							return false;
						}
					}
			}
				
		}
		
			
			return false;
				
	}
	
	public boolean USBOpen1() throws FileNotFoundException, PM3Exceptions {
		RandomAccessFile BinFile = null;
		String File = null;
		byte[] Buf = null;
		byte[] NewBuf = null;
		long FileLen = 0;
		int i = 0;

		ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000);

		try {
			Com.getDeviceDescriptor();
				InputStream BinaryData = null;
				MPLABDocumentLocator mdl = new MPLABDocumentLocator();
				mdl.setJar("PM3.jar");
				mdl.setFileName("PM3USB.bin");
				BinaryData = mdl.locateDoc();
					
				int Temp;
				// Convert the data into a byte array for easy parsing
				while ((Temp = BinaryData.read()) != -1) {
					BinaryBuf.add((byte) Temp);
				}
				if (BinaryBuf.size() > 0) {
					if ((BinaryBuf.size() % 2) != 0) {
						NewBuf = new byte[BinaryBuf.size() + 1];
					} else {
						NewBuf = new byte[BinaryBuf.size()];
					}
					for (Byte b : BinaryBuf) {
						NewBuf[i++] = b;
					}
				}
			Buf = new byte[NewBuf.length];
			System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);
			this.DownloadFirmware(Buf);
			
			this.Sleep(1000);
			
			
		} catch (FileNotFoundException Fex) {
			throw new FileNotFoundException(File);
		} catch (IOException ioex) {
			throw new FileNotFoundException(File);
		} catch (PM3Exceptions PM3ex) {
			throw new FileNotFoundException(File);
		}
		return true;
	}	
	public boolean USBOpen() throws FileNotFoundException, PM3Exceptions 
	{		
		RandomAccessFile BinFile = null;
		String File = null;
		byte[] Buf = null;
		byte[] NewBuf = null;
		long FileLen = 0;
		int i = 0;
		
				
		ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000); 
		
		try 
		{	Com.getDeviceDescriptor();				
			try 
			{
				
				InputStream BinaryData = null;
				MPLABDocumentLocator mdl = new MPLABDocumentLocator();
				mdl.setJar("PM3.jar");
				mdl.setFileName("PM3USB.bin");
				BinaryData = mdl.locateDoc();
				
				int Temp;

				// Convert the data into a byte array for easy parsing
				while ((Temp = BinaryData.read()) != -1)
				{
					BinaryBuf.add((byte)Temp);
				}
				if(BinaryBuf.size() > 0)
				{
					//Now that we know how big the array is, convert it to a byte buffer
					
					if((BinaryBuf.size() % 2) != 0)
					{
						NewBuf = new byte[BinaryBuf.size() + 1];
					}
					else
					{
						NewBuf = new byte[BinaryBuf.size()];
					}
					for (Byte b : BinaryBuf)
					{
						NewBuf[i++] = b;
					}
				}
			}
			catch(FileNotFoundException Fex){	
				
					throw new FileNotFoundException(File);	
				}
				catch (IOException ioex) 
				{	throw new FileNotFoundException(File);
				}
		
				Buf = new byte[NewBuf.length];

				System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);

				this.DownloadFirmware(Buf);

				
				
		} 
		catch (FileNotFoundException Fex) { throw new FileNotFoundException(File);}
		catch (IOException ioex) { throw new FileNotFoundException(File); } 
		catch (PM3Exceptions PM3ex) { throw new FileNotFoundException(File); }
		
			return true;
		}
			void DownloadFirmware(byte buf[]) throws PM3Exceptions
			{
				Com.SendFirmware(buf,this.StandardComTimeout);
			}
			
			public boolean Pc2PassNum() throws PM3Exceptions 
			{
				int RetVal = -1;
				RetVal = this.SendCommandReceiveResponse((short)0x6A); 
				return true;
			}
					
			public boolean ReadData2PC() throws PM3Exceptions 
			{
				int RetVal = -1;
			
				RetVal = this.SendCommandReceiveResponse((short)0x6D); 
				RetVal  = Receive(1);
			
				RetVal = this.SendCommandReceiveResponse((short)0x6C); 
				return true;
			}

			public boolean Pc2PassData() throws PM3Exceptions 
			{				
			
				int RetVal = -1;
				
				RetVal = SendCommandReceiveResponse((short)0x6B);			
			
				Checksum = 0;
				return true;
			}


			public boolean PassData2PC() throws PM3Exceptions 
			{
				byte buf[] = new byte[1];
				int RetVal = -1;
				

				RetVal = this.SendCommandReceiveResponse((short)0x52); 
				RetVal= 0;
				buf = new  byte[1];
				
				RetVal= Com.BlockReceive(buf,1,1,65535);
				
				if(RetVal == 1)
				{		
					
					RetVal = SendCommandReceiveResponse((short)0x6C);
					
				}
				Checksum = 0;									
				return true;
			}
			
			public int SendCommand(short command) throws PM3Exceptions 
			{
				byte buf[] = new byte[1];
				int RetVal = -1;
				RetVal = SendCommandReceiveResponse(command);  
				return RetVal;
			}
			
			public boolean PC2TestRange32() throws PM3Exceptions 
			{
				return true;
			}	
		
			public boolean PC2TestRange() throws PM3Exceptions 
			{
				return true;
			}	
			
			public void SafeModeOn() throws PM3Exceptions 
			{
		
				int RetVal = -1;
				byte buf[] = new byte[1];
			
			if (OperationError == 0)
				{
					RetVal = SendCommandReceiveResponse((short)145);  
					ReceiveData(buf, 1);
				}
			}
			private static final int R_ASYNC_ERROR			= 0xD3;
			private static final int OPFAILURE            =  0x07;
			private static final int OPSUCCESS			  =	 0x00;
			private static final int INVALID_PROGRAMMER   =  0x09;
			private static final int NO_PROGRAMMER        =  0x0A;
			private boolean SimulateHardware = false;

}

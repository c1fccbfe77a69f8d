package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.openide.util.Exceptions;

/**
 * Abstaction layer for PM3 commands to support PM3 comtool interface.
 */
public class PM3ToolCommands implements PM3ToolCommandInterface {


    // Programming error variables
    private int NumPgmMemPgmingErrors = 0;

    private int NumCfgPgmingErrors = 0;

    private int NumEEDataPgmingErrors = 0;

    private int NumFlashDataPgmingErrors = 0;

    private int NumUserIdPgmingErrors = 0;

    private int NumTestMemPgmingErrors = 0;

    /**
     * The error counters index this array from 0, so no counter may exceed 60 or the report loops
     * run past its end.
     */
    PM3ErrorData[] DataError = new PM3ErrorData[60];

    /**
     * Zero means no error. Every card method below does nothing while this is nonzero, and only
     * FormatMMC clears a value it set itself.
     */
    int OperationError = 0;

    private PM3DataInterface PM3Data;

    protected PM3MessagesInterface CmdMessages;

    protected ArrayList<Observer> PlugNPlayObservers = null;

    int ConnectionCount = 0;

    PM3FirmwareDownloader PM3FWDownloader;

    private boolean SupressOutput = false;

    public class DIRUNION {
        byte[] Directory = new byte[300];

        byte[] byt = new byte[510];

    }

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

        // Each section prints only when its counter is nonzero. PIC32MX parts use the Pic32
        // formatters for address and data.
        if (NumPgmMemPgmingErrors != 0) {
            CmdMessages.OutputMessage("Program Memory Errors \r\n", false);
            CmdMessages.OutputMessage("Address    Good     Bad          Voltage",
                    false);

            for (int i = 0; i < NumPgmMemPgmingErrors; i++) {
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
            for (int i = 0; i < NumTestMemPgmingErrors; i++) {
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
            for (int i = 0; i < NumEEDataPgmingErrors; i++) {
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
            for (int i = 0; i < NumUserIdPgmingErrors; i++) {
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


            for (int i = 0; i < NumCfgPgmingErrors; i++) {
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
        // The list is created on first use. Adding the same observer twice keeps both entries.
        if (PlugNPlayObservers == null) {
            PlugNPlayObservers = new ArrayList<>();
        }
        PlugNPlayObservers.add(Obsvr);
    }

    public void RemovePlugNPlayObserver(Observer Obsvr) {
        if (PlugNPlayObservers != null) {
            // ArrayList.remove drops only the first matching entry.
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
        // 17 is 0x11, covering bits 0 and 4. The card counts as absent only when both bits are
        // clear.
        final int NoCard = 17;
        boolean RetVal = false;

        if (OperationError == 0) {

            /* Check that the card is present before trying to format. */
            SupressOutput = true;
            // The status probe runs with output suppressed. MMCGetStatus may also reset the card
            // before returning the status it read.
            int Status = MMCGetStatus();
            SupressOutput = false;

            if (((Status & NoCard) == 0)
                    || ((Status & 8) != 0)) {
                // Error 34 (no card, or write-protected by bit 3) skips the confirmation dialog
                // and the format below.
                OperationError = 34;
            }
            if ((Status & NoCard) == 0) {
                CmdMessages.OutputMessage(Color.RED,
                        "Pm3 Card is not Inserted.", false);
            } else if ((Status & 8) != 0) {
                CmdMessages.OutputMessage(Color.RED,
                        "PM3 Card is write protected.", false);
            } else if ((Status & 1) == 0
                    && (Status & 0x10) != 0) {
                // Bit 0 clear with bit 4 set is the state in which MMCGetStatus resets the card.
                // Here it only clears an error 34.
                if (OperationError == 34) {
                    OperationError = 0;
                }
            }

            // if the card detection failed then jump out of the format function.
            if (OperationError == 0) {
                // Only a dialog result of 0, the Yes choice, goes on to format; any other result
                // aborts.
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
        // Stays 238 when the command or the confirmation bytes could not be sent. Otherwise it is
        // the card's response, and 0 means success.
        int RetVal = 238;
        byte[] buf = new byte[2];

        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 44);

            try {
                // The card gets 800 ms after the format command before the two fixed bytes follow.
                Thread.sleep(800);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (OperationError == 0) {
                buf[0] = (byte) 0xaa;
                buf[1] = (byte) 0x55;
                
                // Send reports success as 1. Any other result leaves RetVal at 238.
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

        // Order matters: connect, report status, reset the card, then check the version. The reset
        // runs even when the firmware turns out too old.
        StatusToPC(PM3FWDownloader, true);
        final byte[] MMCSUPPORT_VERSION = new byte[3];

        MMCSUPPORT_VERSION[0] = (byte) 0x01;
        MMCSUPPORT_VERSION[1] = (byte) 0x01;
        MMCSUPPORT_VERSION[2] = (byte) 0x01;

        MMCReset();

        // Firmware must be at least 1.1.1 for card commands. Otherwise error 35 blocks every later
        // card method.
        if (PM3UsefulFunctions.CompareFirmwareVersionsForOSSuite(
                MMCSUPPORT_VERSION) == false) {
            OperationError = 35;
        }

    }

    /*
     * Reads the 29 byte disk information block of the card.
     */
    public byte[] MMCGetDiskInfo() throws PM3Exceptions {
        // Returned as all zeros when any step fails. Only OperationError or the response code
        // tells that apart from real data.
        byte[] Buf = new byte[29];
        int RetVal = 238;
        if (OperationError == 0) {
            try {
                // Unlike MMCFormatDisk, the delay comes before the command here.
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

                // The value is kept to 16 bits.
                RetVal = (int) (Val) & 0xffff;

            }
        }

        // The card is reset when bit 0x20 is set, or when bit 0 is clear and bit 0x10 is set. The
        // status from before the reset is still returned.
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
        // 238 means the reset command was never sent.
        return 238;
    }

    /*
     * Changes to the root directory. Returns 0 on success.
     */
    public int MMCGotoRoot() {
        try {
            // Reading the status first may reset the card. Exceptions are printed, not passed on,
            // and any failure returns 1.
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

        // The length byte counts the default-charset bytes plus one, e.g. "ENV" gives 4. Because
        // it is sent as one byte, values above 255 wrap.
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
                        // Java's UTF-16 encoder is available on every JVM. It writes big-endian
                        // with a two-byte byte order mark first.
                        e = FileName.getBytes("UTF-16");
                    } catch (UnsupportedEncodingException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    byte[] yp = new byte[e.length];


                    // Skipping the mark leaves the last two bytes of yp zero, which end the name.
                    // For "ABC", e is 8 bytes: the mark plus 6 name bytes. yp then holds the 6
                    // name bytes and 2 zeros.
                    System.arraycopy(e, 2, yp, 0, e.length - 2);

                    // For names without surrogate pairs this equals yp.length: "ABC" gives 3 * 2 +
                    // 2 = 8.
                    SendBulkData(yp, FileName.length() * 2 + 2);

                    if (OperationError == 0) {

                        if (GetMMCResponse() == 0) {
                            byte[] g = new byte[4];
                            if (ReceiveData(g, 2)) {
                                ByteBuffer wrapped = ByteBuffer.wrap(g);
                                // The two handle bytes fill the top of a big-endian int. Shifting
                                // right by 16 brings them down, e.g. 0x01 0x23 gives 0x01230000
                                // and then 0x0123.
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


        // Paths longer than 255 characters are rejected with the not-found handle 0xffff.
        if (Len > 255) {
            System.out.println("Invalid Pm3Card path.");
            return Handle;
        }

        try {
            MMCGetStatus();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        // Every occurrence of the card prefix is removed. FileName is the text after the last '/'.
        String TempStr = Path.replace("MPLAB PM3 Card/", "");

        // Extract filename.
        FileName = Path.substring(Path.lastIndexOf("/") + 1);


        if ((OperationError == 0)
                && (MMCGotoRoot() == 0)
                && (OperationError == 0)) {
            String dummy = "";
            // Each pass takes the next segment, looks it up, and enters it if found. A segment
            // that is not found leaves the current directory unchanged. For "MPLAB PM3
            // Card/ENV/test.pm3" the passes look up "ENV" and then "test.pm3".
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
        // This is the handle of the last lookup, or 0xffff if that lookup failed.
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
                // The handle goes out big-endian: 0x0123 is sent as 0x01 then 0x23.
                m_TransmitBuf[1] = (byte) ((Handle) & 0xff);
                if (Send(m_TransmitBuf, 2) == 1) {
                    if (GetMMCResponse() == 0) {

                        if (ReceiveData(m_ReceiveBuf, 4)) {
                            // The FileLen argument is replaced by the four-byte big-endian length
                            // from the card, e.g. 00 00 01 03 gives 259.
                            FileLen = ((m_ReceiveBuf[0] << 24) & ~(0xFFFFFF));
                            FileLen += ((m_ReceiveBuf[1] << 16) & (0x00FF0000));
                            FileLen += ((m_ReceiveBuf[2] << 8) & (0x0000FF00));
                            FileLen += (m_ReceiveBuf[3] & (0x000000FF));

                            ByteLen = FileLen;

                            // Odd lengths are rounded up to an even byte count, so 259 becomes
                            // 260.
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
        // Null unless the handle was accepted and the length was received.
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
}

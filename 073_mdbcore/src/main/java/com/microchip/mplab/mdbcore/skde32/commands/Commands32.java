/*
 * Drives a USB debug probe and the MIPS target behind it through three groups of methods.
 * Command-pipe methods toggle reset and JTAG lines and shift IR/DR values. Debug-monitor methods
 * send a 12-byte header (dmcode_download) and a 256-byte program on the data pipe, then read a
 * 64-byte reply into dmexec_return. Bootloader methods erase and rewrite the probe's own firmware.
 * open connects, reads the firmware version and initialises the JTAG chain; it then either
 * reflashes a probe found in boot mode or checks the device ID and offers an update. The methods
 * share mutable buffers and actualCount, and the entry_exit_store words captured on each debug
 * entry feed memory access to the 0xA0000800 window and the run and step programs.
 */
package com.microchip.mplab.mdbcore.skde32.commands;

import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.SKDENotify;
import com.microchip.mplab.mdbcore.skde32.main.InOut;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class Commands32 implements Observer {
    private final SKDENotify notifyMe;
    /**
     * USB product IDs the probe reports in bootloader mode and in normal mode. open takes the
     * reflash path when getPid returns BOOT_PID, and reacquireTool searches for one or the other
     * after a reset.
     */
    private static final short BOOT_PID = 0x00e1;
    private static final short NORMAL_PID = 0x00e0;
    private ToolExecMediator toolExec = null;
    private MessageMediator messageMediator = null;

    private static final String TYPE_BASE = "pk"; // refers to Skde file naming
    /**
     * Comm provider, looked up lazily from the global Lookup by reacquireTool or
     * handleWindowsMadness and kept for later calls.
     */
    protected MPLABCommProviderInterface comm = null;
    private static final short MCHP_VID = (short) 0x04d8;
    /**
     * Name used to ask toolExec for the firmware image. setSkdeChipType builds it from the top two
     * bytes of currentVersion, so it stays unset until open has read a version.
     */
    private String skdeChipType;

    /**
     * Plain long max and min, used to clip address ranges against the 28-byte save window in
     * read_pmem and write_pmem.
     */
    private long max(long a, long b) {
        long res = b;
        if (a > b) {
            res = a;
        }
        return res;
    }

    private long min(long a, long b) {
        long res = b;
        if (a < b) {
            res = a;
        }
        return res;
    }

    public enum FW_TYPE {

        PIC18, PIC32
    }

    /**
     * Classifies the probe firmware by currentVersion shifted right by 16: 0x3031 means PIC32 and
     * 0x3030 means PIC18, so a version of 0x30310107 yields PIC32. Any other value is logged and
     * thrown, including the initial -1, whose upper half is 0xFFFF. The bootloader and firmware
     * methods therefore need a successful fw_version first.
     */
    private FW_TYPE getSKDebuggerType() throws Commands32Exception {
        FW_TYPE res = null;
        int msbs = helper.unsignedShiftRight((int) currentVersion, 16);
        if (msbs == PIC32_BOOTLOADER) {
            res = FW_TYPE.PIC32;
        } else if (msbs == PIC18_BOOTLOADER) {
            res = FW_TYPE.PIC18;
        } else {
            logger.log(Level.SEVERE, String.format("Commands32::getSKDebuggerType, invalid version 0x%x",
                    (int) currentVersion));
            throw new Commands32Exception();
        }
        return res;
    }

    /**
     * Carries no message or cause; the only detail of a failure is whatever SEVERE line was logged
     * before the throw.
     */
    public class Commands32Exception extends Exception {
    }

    /**
     * Returned by the wait, step, erase and firmware-writing methods. Only the debug-entry wait
     * produces Failure, on timeout; USB errors are thrown instead.
     */
    public enum Status {

        Success, Failure
    };
    Logger logger = null;
    MPLABCommTool tool;
    /**
     * Created on the first addObserver call; while it is null, Update forwards nothing.
     */
    protected ArrayList<Observer> observers = null;

    /**
     * Set by a successful Connect in open and cleared by close; only isOpen reads it.
     */
    private boolean devOpen = false;
    /**
     * Endpoint numbers. Commands and their short replies use pipe 1. Debug-monitor programs, bulk
     * memory data and the 64-byte return state use pipe 2.
     */
    private static final int cmdOutPipe = 1;
    private static final int cmdInPipe = 1;
    private static final int dataOutPipe = 2;
    private static final int dataInPipe = 2;
    /**
     * Static, so the IR width chosen by the last ir_check_fpga applies to every instance. ir_send
     * uses the 13-bit form when this is true and the 5-bit form otherwise.
     */
    private static boolean fpga_detected;

    /**
     * Raw version from fw_version, -1 until open succeeds. currentVersionBCD holds its low 16 bits
     * converted by toBDC, for comparison with the version in the image file name.
     */
    private long currentVersion = -1;
    private int currentVersionBCD = -1;
    /**
     * Reused by dr_send to pull the 32-bit value out of each 6-byte DR reply.
     */
    private Response32 response = new Response32();

    /**
     * Byte count of the last pipe transfer; every command method overwrites it and checks it
     * before going on.
     */
    private int actualCount;
    private Helper helper = new Helper();
    /**
     * IR values passed to ir_send. pic32_reset sends EJTAG_SEL, EJTAG_BOOT and EJTAG_CONTROL,
     * while erase_chip uses MTAP_SEL and MCHP_CMD.
     */
    private static byte MTAP_SEL = (byte) 4;
    private static byte EJTAG_SEL = (byte) 5;
    private static byte MCHP_CMD = (byte) 7;
    private static byte EJTAG_ADDRESS = (byte) 8;
    private static byte EJTAG_DATA = (byte) 9;
    private static byte EJTAG_CONTROL = (byte) 10;
    private static byte EJTAG_BOOT = (byte) 12;
    private static byte EJTAG_FASTDATA = (byte) 14;
    /**
     * Status bits in the DR value polled by erase_chip: it waits for bit 2 to clear and then for
     * bit 3 to set.
     */
    private static byte FC_BUSY = (byte) (1 << 2);
    private static byte FC_CFG_READY = (byte) (1 << 3);

    private static int PIC18_BOOTLOADER = 0x00003030; // '00'
    private static int PIC32_BOOTLOADER = 0x00003031; //'01'

    /**
     * MIPS general register numbers, used to build instruction words and to index register reads
     * and writes. _T2 carries the value moved by every patched instruction, and _T0 is the base
     * register for the save-slot stores in write_cpuregs.
     */
    private static byte _ZERO = 0;
    private static byte _AT = 1;
    private static byte _V0 = 2;
    private static byte _V1 = 3;
    private static byte _A0 = 4;
    private static byte _A1 = 5;
    private static byte _A2 = 6;
    private static byte _A3 = 7;
    private static byte _T0 = 8;
    private static byte _T1 = 9;
    private static byte _T2 = 10;
    private static byte _T3 = 11;
    private static byte _T4 = 12;
    private static byte _T5 = 13;
    private static byte _T6 = 14;
    private static byte _T7 = 15;
    private static byte _S0 = 16;
    private static byte _S1 = 17;
    private static byte _S2 = 18;
    private static byte _S3 = 19;
    private static byte _S4 = 20;
    private static byte _S5 = 21;
    private static byte _S6 = 22;
    private static byte _S7 = 23;
    private static byte _T8 = 24;
    private static byte _T9 = 25;
    private static byte _K0 = 26;
    private static byte _K1 = 27;
    private static byte _GP = 28;
    private static byte _SP = 29;
    private static byte _FP = 30;
    private static byte _RA = 31;
    /**
     * MIPS coprocessor 0 register numbers. read_CP0 and write_CP0 take these in the low 5 bits of
     * their offset, with a select value above them.
     */
    private static byte CP0_COUNT = 9;
    private static byte CP0_STATUS = 12;
    private static byte CP0_EPC = 14;
    private static byte CP0_DEBUG = 23;
    private static byte CP0_DEPC = 24;
    private static byte CP0_DESAVE = 31;

    private static int INTERVAL_TO_CHECK_FOR_DEBUG_ENTRY = 200;


    /**
     * Fixed command arrays sent over the command pipe. Methods that need arguments patch them in
     * place before each send, so the contents carry over from the previous call.
     */
    private byte[] write_ee_cmd = {
        (byte) 5, (byte) 1, (byte) -1, (byte) 0, (byte) 0, (byte) -86
    };

    private byte[] boot_reset_cmd = {
        (byte) -2, (byte) 0
    };

    private byte[] boot_erase_flash = {
        (byte) 3, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

    private byte[] boot_write_flash = {
        (byte) 2, (byte) 16, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

    private byte[] boot_read_flash = {
        (byte) 1, (byte) 0, (byte) 0, (byte) 120, (byte) 0, (byte) 0, (byte) 0
    };

    private byte[] boot_write_checksum = {
        (byte) 9, (byte) 0
    };
    private byte[] checksum_invalidate = {(byte) 10, (byte) 0};

    /**
     * Shared 12-byte header sent before every debug-monitor program. Bytes 4..7 take an address or
     * value and bytes 8..11 a size or data word, written through helper.AddToByteBuf. Fields a
     * call does not set keep whatever the previous call stored.
     */
    private byte[] dmcode_download = {
        (byte) 16, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

    private byte[] reset_cmd = {(byte) -1, (byte) 0};

    private byte[] fw_version_cmd = {(byte) 0, (byte) 2};

    private byte[] mclr_float = {(byte) 42, (byte) 0};

    private byte[] mclr_drive = {(byte) 43, (byte) 0};

    private byte[] mclr_on = {(byte) 44, (byte) 2};

    private byte[] mclr_off = {(byte) 45, (byte) 2};

    /**
     * setMode overwrites the second byte before each send.
     */
    private byte[] mode_select = {(byte) 32, 0};
    private byte[] twowire_float = {(byte) 33, (byte) 0};

    private byte[] twowire_drive = {(byte) 34, (byte) 0};

    private byte[] twowire_scan = {(byte) 35, (byte) 4, (byte) 77, (byte) 67, (byte) 72, (byte) 80};

    private byte[] jtag_float = {(byte) 36, (byte) 0};

    private byte[] jtag_drive = {(byte) 37, (byte) 0};

    private byte[] blast_test = {(byte) 48, (byte) 0};

    private byte[] get_ejtag_state = {(byte) 49, (byte) 0, (byte) 0};

    private byte[] exec_stop = {(byte) 50, (byte) 0, (byte) 0};

    /**
     * Scratch command and reply buffers shared by all methods. result holds the latest
     * command-pipe reply and ejtag_state the latest 3-byte state reply.
     */
    private byte[] ir_cmd = new byte[6];

    private byte[] dr_cmd = new byte[64];
    private byte[] ejtag_state = new byte[3];

    private byte[] result = new byte[64];

    private byte[] buf = new byte[128];

    /**
     * Sixteen words decoded from the 64-byte reply that each program sends back; most read methods
     * return element 1.
     */
    private int[] dmexec_return = new int[16];

    /**
     * Copy of the return state captured by wait_for_debug_entry. Bytes 36..63 stand in for the
     * 28-byte window at 0xA0000800 in read_pmem and write_pmem, and bytes 24..63 are copied into
     * the run and step programs.
     */
    private int[] entry_exit_store = new int[16];

    /**
     * Prebuilt debug-monitor programs, each sent as 256 bytes after dmcode_download. Several get
     * one instruction word patched in before sending.
     */
    private CopyFromRam copyFromRam = new CopyFromRam();

    private CopyToRam copyToRam = new CopyToRam();

    private Pgmword pgmword = new Pgmword();

    private EraseLoop eraseLoop = new EraseLoop();

    private PgmLoop pgmLoop = new PgmLoop();

    private Nvmnop nvmnop = new Nvmnop();

    private FlashProlog flashProlog = new FlashProlog();

    private GetPC getPC = new GetPC();

    private Exec_step exec_step = new Exec_step();

    private GetCPURegs0 getCPURegs0 = new GetCPURegs0();

    private GetCPURegs16 getCPURegs16 = new GetCPURegs16();

    private Read_cp0 read_cp0 = new Read_cp0();

    private DebugEntry debugEntry = new DebugEntry();

    private Exec_run exec_run = new Exec_run();

    private WriteWord writeWord = new WriteWord();

    private ReadWord readWord = new ReadWord();

    private ReadByte readByte = new ReadByte();

    private WriteByte writeByte = new WriteByte();

    private Write_cp0 write_cp0 = new Write_cp0();

    private PutPC putPC = new PutPC();

    private ErasePFM erasePFM = new ErasePFM();

    private Write_cpureg write_cpureg = new Write_cpureg();

    private P32read_hilo p32read_hilo = new P32read_hilo();

    private P32write_hilo p32write_hilo = new P32write_hilo();

    /**
     * Byte offsets into the bootloader command arrays: command, length, then address bytes from
     * lowest to most significant. Data starts at 5 for PIC18 rows and at 6 for PIC32 rows, because
     * PIC32 addresses take a fourth byte.
     */
    private static byte BOOTCMD_CMD = (byte) 0;
    private static byte BOOTCMD_LEN = (byte) 1;
    private static byte BOOTCMD_ADDRL = (byte) 2;
    private static byte BOOTCMD_ADDRH = (byte) 3;

    private static byte BOOTCMD_ADDRU = (byte) 4;
    private static byte BOOTCMD_ADDRM = (byte) 5;
    private static byte BOOTCMD_DATA_P18 = (byte) 5;
    private static byte BOOTCMD_DATA_P32 = (byte) 6;
    private static byte BOOTLOADER_DEV_HANDLE = (byte) 0x2;
    private static int BOOTLOADER_KEY1 = 0xAA996655;
    private static int BOOTLOADER_KEY2 = 0x556699AA;
    private static int SERIAL_KEY1 = 0x65623431;
    private static int SERIAL_KEY2 = 0x73697661;
    /**
     * PIC18 boot selection byte: signal_boot_normal writes the magic value at this EEPROM offset
     * and signal_boot_bootloader writes 0 there.
     */
    private static byte BOOTLOADER_EE_OFFSET = (byte) 0xff;
    private static byte BOOTLOADER_EE_MAGIC = (byte) 0xaa;
    /**
     * Addresses of the serial number block and of the probe firmware region; write_firmware_p32
     * starts 0x200 bytes past PIC32_DEBUGGER_BEGIN_ADDRESS.
     */
    private static long BOOTCMD_SERIALNUMBER_ADDR_18 = 0x00007800L;
    private static long BOOTCMD_SERIALNUMBER_ADDR_32 = 0x9D07FFE0L;
    private static long PIC32_DEBUGGER_BEGIN_ADDRESS = 0x9D020000L;

    /**
     * 512 KiB staging area for bulk reads from the target. read_pmem_raw reads the whole padded
     * block here and copies out only the requested bytes.
     */
    private byte[] memimgTarget = new byte[0x00080000];

    @Override
    public void Update(Object e) {
        // An argument that is not an MPLABCommEvent fails this cast with ClassCastException.
        MPLABCommEvent Event = (MPLABCommEvent) e;
        boolean notify = false;
        switch (Event.EventType) {
            case 0: {
                notify = true;
                // Event 0 closes the connection and, when parent and notifyMe are set, tells
                // listeners the session is halted and finished. Events 0 and 1 are forwarded to
                // observers, and others are dropped.
                close();
                if (parent != null && notifyMe != null) {
                    notifyMe.Notify(ToolEvent.EVENTS.HALT);
                    notifyMe.Notify(ToolEvent.EVENTS.PROGRAM_DONE);
                    notifyMe.Notify(ToolEvent.EVENTS.UPLOAD_DONE);
                    notifyMe.Notify(ToolEvent.EVENTS.KILL);
                }
                break;
            }
            case 1: {
                notify = true;
                break;

            }
            default: {
                break;
            }

        }
        // Observers get the original event object, in the order they were added.
        if (notify && observers != null) {
            for (Observer ob : observers) {
                ob.Update(e);
            }
        }
    }

    /**
     * The list is created on first use. The same observer may be added twice and then receives
     * each event twice.
     */
    public void addObserver(Observer ob) {
        if (observers == null) {
            observers = new ArrayList<Observer>();
        }
        observers.add(ob);
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeObserver(Observer ob) {
        if (observers != null) {
            observers.remove(ob);
        }
    }
    /**
     * Console sink for target I/O, and the condition Update checks before raising tool events.
     * When null, target output is dropped.
     */
    private InOut parent;

    /**
     * Creates a new instance of Commands32
     * @param tool
     * @param parent
     */
    public Commands32(MPLABCommTool tool, InOut parent, SKDENotify notifyMe, ToolExecMediator toolExec, MessageMediator messageMediator) {
        this.tool = tool;
        this.parent = parent;
        this.notifyMe = notifyMe;
        logger = MPLABLogger.mplog;
        this.toolExec = toolExec;
        this.messageMediator = messageMediator;
    }

    /**
     * Short form leaves notifyMe, toolExec and messageMediator null, so Update raises no tool
     * events and checkIfUpdateIsNeeded returns true at once.
     */
    public Commands32(MPLABCommTool tool, InOut parent) {
        this.tool = tool;
        this.parent = parent;
        logger = MPLABLogger.mplog;
        notifyMe = null;
        this.toolExec =null;
        this.messageMediator = null;
    }

    private void breakHere() {
    }

    /**
     * Passes text written by the target to the console.
     *
     * @param outbuf
     * @param len
     */
    private void dumpOutputFromTarget(byte[] outbuf, int len) {
        // Turns the first len bytes into text with the platform default charset before handing
        // them to the console.
        if (parent != null) {
            String s = new String(outbuf, 0, len);
            parent.puts(s);
        }
    }

    /**
     * Reads console input requested by the target.
     *
     * @param len
     * @return
     */
    private byte[] getInputForTarget(int len) {
        // Each char is narrowed to its low 8 bits. The array has as many bytes as the returned
        // string has characters, which may differ from len.
        String s = parent.reads(len);
        char[] charArray = s.toCharArray();
        byte[] byteArray = new byte[s.length()];
        int index = 0;
        for (char c : charArray) {
            byteArray[index++] = (byte) c;
        }
        return byteArray;
    }

    protected boolean inDebug = false;
    PrintStream debugPrintStream = null;
    private static String DEBUG_FILE = "c:\\t.txt";

    /**
     * Manual bring-up sequence that logs each step to the trace stream. It writes to
     * debugPrintStream directly, so it depends on startDebug having opened it.
     */
    public void doTest() throws Commands32Exception {
        startDebug();
        Status res;
        long tmp1 = fw_version();
        tmp1 = fw_version();
        debugPrintStream.println("FW_Version:");
        tmp1 = fw_version();
        debugPrintStream.println("FW_Version:");
        tmp1 = fw_version();
        debugPrintStream.println("use_4wire:");
        use_4wire();
        debugPrintStream.println("jtag_reset:");
        jtag_reset();
        debugPrintStream.println("ir_check_fpga:");
        ir_check_fpga();
        debugPrintStream.println("usir_send(4)");
        byte tmpb = ir_send(MTAP_SEL);
        debugPrintStream.println("ir_send(1):");
        tmpb = ir_send((byte) 1);
        debugPrintStream.println("dr_send(0):");
        int jtagID = dr_send(0);
        debugPrintStream.println("pic32_reset:");
        pic32_reset();
        debugPrintStream.println("wait_for_debug_entry:");
        res = wait_for_debug_entry(3000);
        debugPrintStream.println(String.format("TEST: jtagID=0x%08X, res=%s\n", jtagID, (res.equals(Status.Success) ? "Success" : "Failure")));
        byte[] tmp = new byte[4];
        debugPrintStream.println("read_pmem 0x1F882050:");
        long bmxupa = 0x1F882050;
        read_pmem(bmxupa, tmp, 4, 1);
        int l = helper.ExtractIntFromBuffer(tmp, 0, true);
        debugPrintStream.println(String.format("TEST: bmxupa=0x%08X", l));
        stopDebug();
    }

    /**
     * Closes and drops the trace stream; when tracing is off it does nothing.
     */
    public void stopDebug() {
        if (inDebug) {
            inDebug = false;
            if (debugPrintStream != null) {
                debugPrintStream.close();
                debugPrintStream = null;
            }
        }
    }

    /**
     * Restarting first closes any open stream. If the trace file cannot be opened, the stack trace
     * is printed and tracing stays off.
     */
    public void startDebug() {
        if (inDebug) {
            stopDebug();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(DEBUG_FILE);
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            return;
        }
        debugPrintStream = new PrintStream(fos);
        inDebug = true;
    }

    public boolean debugging() {
        return inDebug;
    }

    /**
     * Writes len bytes as hex in rows of 16, each row prefixed with "--"; for example, 20 bytes
     * give one row of 16 and one of 4. Nothing is written unless tracing is on.
     */
    public void debugDump(byte[] buffer, int len, int max) {
        if (debugging()) {
            int maxLen = len;
            debugPrintStream.print("--");
            int i, j;
            for (i = 0; i < maxLen;) {
                for (j = 0; i < len && j < 16; i++, j++) {
                    debugPrintStream.print(String.format("%02X ", buffer[i]));
                }
                debugPrintStream.print("\n--");
            }
            debugPrintStream.print("\n");
        }
    }

    /**
     * Reads the product ID from descriptor 1 of the current tool. With no descriptor it returns 0,
     * which matches neither PID constant, so open takes the normal path.
     */
    private short getPid() {
        short res = 0;
        MPLABCommDeviceDescriptor descriptor = (MPLABCommDeviceDescriptor) tool.GetDescriptor(1, 0, 0);
        if (descriptor != null) {
            res = (short) descriptor.wProductId;
        }
        return res;
    }

    /**
     * Builds the image name from the two high bytes of currentVersion, most significant first. An
     * upper half of 0x3031, the '01' value of PIC32_BOOTLOADER, gives pk01.
     */
    private void setSkdeChipType() {
        char c1 = (char)(helper.unsignedShiftRight((int)currentVersion,16) & 0xFF);
        char c0 = (char)(helper.unsignedShiftRight((int)currentVersion,24) & 0xFF);
        skdeChipType = TYPE_BASE + c0 + c1 ;
    }

    /**
     * Resets the probe (on macOS also reconnecting it), selects 4-wire mode, resets JTAG and
     * detects the IR width. It then selects the MTAP and sends IR 1 so the next DR shift returns
     * the 32-bit device ID. A failure of this sequence is retried once, and a second failure
     * propagates. The closing steps end with pic32_reset, and the ID is returned as an unsigned
     * value.
     */
    private long basicInit() throws Commands32Exception {
        long deviceID = -1;
        try {
        tool.ResetTool();
        if (Utilities.isMac()) {
            tool.Disconnect();
            tool.Connect();
        }
        use_4wire();
        jtag_reset();
        ir_check_fpga();
        byte tmpb = ir_send(MTAP_SEL);
        tmpb = ir_send((byte) 1);
        // The mask widens the signed DR value without sign extension, so -1 becomes 0xFFFFFFFF
        // rather than -1L.
        deviceID = (0xFFFFFFFFL) & dr_send(0);
        }
        catch(Commands32Exception ex) {
            tool.ResetTool();
            if (Utilities.isMac()) {
                tool.Disconnect();
                tool.Connect();
            }
            use_4wire();
            jtag_reset();
            ir_check_fpga();
            byte tmpb = ir_send(MTAP_SEL);
            tmpb = ir_send((byte) 1);
            deviceID = (0xFFFFFFFFL) & dr_send(0);
        }
        use_4wire();
        jtag_reset();
        pic32_reset();
        return deviceID;
    }

    /**
     * Connects, reads the firmware version and takes one of two paths. In bootloader mode
     * (BOOT_PID) it reflashes the image and reinitialises. Otherwise it compares the device ID
     * under the mask and, on a match, runs the firmware update check. ok is decided by whichever
     * path runs, and a failed version read is retried once after basicInit.
     */
    public boolean open(long mask, long id) throws Commands32Exception {
        boolean ok = false;
        int connectValue = tool.Connect();
        // A Connect result of -105 is handled by disconnecting and connecting again, once.
        if (connectValue == -105) {
            close();
            connectValue = tool.Connect();
        }
        if (connectValue == 0) {
            devOpen = true;
            ok = true;
        }
        //Now check for PID and also the FW versions ..
        try {
            currentVersion = this.fw_version();
        } catch (Commands32Exception ex) {
            basicInit();
            currentVersion = this.fw_version();
        }
            // Only the low 16 bits are converted, so 0x0107 becomes 107 for comparison with the
            // decimal version in the image file name.
            currentVersionBCD = toBDC((int) (0xFFFF & currentVersion));
            setSkdeChipType();
        short pid = getPid();
        if (pid == BOOT_PID) {
            ok = sendImageToBoot();
            if(ok) {
                basicInit();
            }
        } else {
            long currentID = basicInit();
            // Only bits set in mask are compared; with mask 0x0FFFFFFF, two IDs that differ only
            // in the top four bits still match. The error text shows the expected value first and
            // the value read second.
            if ((currentID & mask) != (id & mask)) {
                ok = false;
                String errorString = String.format("(0x%x, 0x%x)", ((id & mask)), (currentID & mask));
                printError(getString("MESSAGE_INCORRECT_PROCESSOR_ID", errorString));
            } else {
                ok = checkIfUpdateIsNeeded();
            }
        }
        return ok;
    }

    /**
     * Returns true when there is no tool. Otherwise it returns true only if Disconnect returns 0,
     * and devOpen is cleared either way.
     */
    public boolean close() {
        boolean ok = true;
        if (tool != null) {
            ok = (tool.Disconnect() == 0);
            devOpen = false;
        }
        return ok;
    }

    public boolean isOpen() {
        return devOpen;
    }

    /**
     * Sends len bytes from data on the given pipe, writing the trace dump before the transfer. A
     * negative status is logged and returned unchanged for the caller to judge.
     */
    protected int MPUSBWrite(int pipe, byte[] data, int len, int timeout) {
        if (debugging()) {
            debugPrintStream.println(String.format("-- MPUSBWrite, pipe=%d, len=0x%08X, time=0x%08X\n", pipe, len, timeout));
            debugDump(data, len, 64);
        }
        int status;
        if ((status = tool.WritePipe(pipe, 2, len, data, null, timeout)) < 0) {
            String errString = "USB Write to pipe " + Integer.toString(pipe)
                    + " for data transfer of 0x" + Integer.toHexString(len)
                    + " bytes failed. Timeout = " + Integer.toString(timeout) + ". Status = 0x" + Integer.toHexString(status);
            logger.log(Level.SEVERE, errString);
        }
        return status;
    }

    /**
     * Reads up to len bytes. The trace dump follows the transfer, so it shows the received bytes,
     * and it dumps len bytes however many actually arrived.
     */
    protected int MPUSBRead(int pipe, byte[] data, int len, int timeout) {
        int status;
        if ((status = tool.ReadPipe(pipe, 2, len, data, null, timeout)) < 0) {
            String errString = "USB Read from  pipe " + Integer.toString(pipe)
                    + " for data transfer of 0x" + Integer.toHexString(len)
                    + " bytes failed. Timeout = " + Integer.toString(timeout) + ". Status = 0x" + Integer.toHexString(status);
            logger.log(Level.SEVERE, errString);
        }
        if (debugging()) {
            debugPrintStream.println(String.format("-- MPUSBRead, pipe=%d, len=0x%08X, time=0x%08X\n", pipe, len, timeout));
            debugDump(data, len, 64);
        }
        return status;
    }

    public boolean reset() {
        return true;
    }

    /**
     * Sends the 2-byte version request and reads up to 6 bytes with a 100 ms timeout, assembling
     * the version little-endian from reply byte 2 onward. Reply bytes 07 01 31 30 at offsets 2..5
     * give 0x30310107.
     */
    public long fw_version() throws Commands32Exception {
        long res = (long) 0;
        actualCount = MPUSBWrite(cmdOutPipe, fw_version_cmd, 2, 10000);
        if (actualCount == 0) {
            logger.log(Level.SEVERE, "fw_version: wrote 0 bytes");
        }
        if (actualCount <= 0) {
            throw new Commands32Exception();
        }
        if (actualCount <= 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 6, 100);
        if (actualCount == 0) {
            logger.log(Level.SEVERE, "fw_version: read 0 bytes");
        }
        if (actualCount <= 0) {
            throw new Commands32Exception();
        }
        if (actualCount < 6) {
            // short reply: only the low version bytes are sent, assume '00' type
            res = (0xFFFFFFFFL) & (0x30300000 | ((result[3] & 0xff) << 8) | (result[2] & 0xff));
        } else {
            res = (0xFFFFFFFFL) & (((result[5] & 0xff) << 24) | ((result[4] & 0xff) << 16) | ((result[3] & 0xff) << 8) | (result[2] & 0xff));
        }
        return res;
    }

    /**
     * The mode byte is stored into the shared mode_select array before the write; no reply is
     * read.
     */
    private void setMode(byte m) throws Commands32Exception {
        mode_select[1] = m;
        actualCount = MPUSBWrite(cmdOutPipe, mode_select, 2, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
    }

    /**
     * Writes the reset command twice; only the byte count of the second write is checked.
     */
    public void jtag_reset() throws Commands32Exception {
        actualCount = 0;
        for (int i = 0; i < 2; i++) {
            actualCount = MPUSBWrite(cmdOutPipe, reset_cmd, 2, 1000);
        }
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
    }

    /**
     * Asserts or releases MCLR, then requires a 3-byte state reply within 2 seconds, which lands
     * in ejtag_state.
     */
    public void mclr_send(boolean active) throws Commands32Exception {
        actualCount = 0;
        if (active) {
            actualCount = MPUSBWrite(cmdOutPipe, mclr_on, 2, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
        } else {
            actualCount = MPUSBWrite(cmdOutPipe, mclr_off, 2, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
        }
        actualCount = MPUSBRead(cmdInPipe, ejtag_state, 3, 2000);
        if (actualCount != 3) {
            throw new Commands32Exception();
        }
    }

    /**
     * Probes with a 32-bit IR command and sets the static fpga_detected flag. A reply byte 2 of 1
     * selects the 5-bit IR path in ir_send; any other value selects the 13-bit path. Run it before
     * ir_send, or the flag keeps its previous value, which is false after class load.
     */
    private void ir_check_fpga() throws Commands32Exception {
        actualCount = 0;
        ir_cmd[0] = (byte) 40;
        ir_cmd[1] = (byte) 32;
        ir_cmd[2] = (byte) 0;
        ir_cmd[3] = (byte) 0;
        ir_cmd[4] = (byte) -1;
        ir_cmd[5] = (byte) -1;
        actualCount = MPUSBWrite(cmdOutPipe, ir_cmd, 6, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 6, 100);
        if (actualCount != 6) {
            throw new Commands32Exception();
        }
        if (result[2] == 1) {
            fpga_detected = false;
        } else {
            fpga_detected = true;
        }
    }

    /**
     * 13-bit form: the IR byte has its top three bits set, so EJTAG_SEL 5 becomes 0xE5, followed
     * by a fixed 31. Byte 2 of the 4-byte reply is returned.
     */
    private byte ir_send13(byte ir) throws Commands32Exception {
        ir_cmd[0] = (byte) 40;
        ir_cmd[1] = (byte) 13;
        ir_cmd[2] = (byte) (ir | 0xffffffe0);
        ir_cmd[3] = (byte) 31;
        actualCount = MPUSBWrite(cmdOutPipe, ir_cmd, 4, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 4, 100);
        if (actualCount != 4) {
            throw new Commands32Exception();
        }
        return result[2];
    }

    /**
     * 5-bit form: sends the IR value unchanged and returns byte 2 of the 3-byte reply.
     */
    private byte ir_send5(byte ir) throws Commands32Exception {
        ir_cmd[0] = (byte) 40;
        ir_cmd[1] = (byte) 5;
        ir_cmd[2] = ir;
        actualCount = MPUSBWrite(cmdOutPipe, ir_cmd, 3, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 3, 100);
        if (actualCount != 3) {
            throw new Commands32Exception();
        }
        return result[2];
    }

    private byte ir_send(byte ir) throws Commands32Exception {
        byte ret;
        if (fpga_detected) {
            ret = ir_send13(ir);
        } else {
            ret = ir_send5(ir);
        }
        return ret;
    }

    /**
     * Shifts a 32-bit DR value through a 6-byte command built by DrSend and returns the 32-bit
     * value at bytes 2..5 of the 6-byte reply.
     */
    private int dr_send(int dr) throws Commands32Exception {
        DrSend drs = new DrSend();
        drs.setDr(dr);
        actualCount = MPUSBWrite(cmdOutPipe, drs.asBuffer(), 6, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 6, 100);
        if (actualCount != 6) {
            throw new Commands32Exception();
        }
        response.setBuffer(result);
        return response.getIntAt(2);
    }

    /**
     * Sets mode 1, asserts MCLR, drives the MCLR and JTAG lines and floats the two-wire lines, in
     * that order. basicInit repeats this before each reset sequence.
     */
    private void use_4wire() throws Commands32Exception {
        setMode((byte) 1);
        mclr_send(true);
        actualCount = MPUSBWrite(cmdOutPipe, mclr_drive, 2, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(cmdOutPipe, jtag_drive, 2, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(cmdOutPipe, twowire_float, 2, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
    }

    /**
     * Returns the state byte as 0..255. isRunning treats 3 and 4 as debug mode,
     * wait_for_debug_entry waits for 3 and pgm_word waits for 4.
     */
    public int getEJTAGState() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, get_ejtag_state, 2, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, ejtag_state, 3, 100);
        if (actualCount != 3) {
            throw new Commands32Exception();
        }
        return (0xff & ejtag_state[2]);
    }

    /**
     * Every monitor program ends with this step: exactly 64 bytes must arrive within 10 seconds,
     * and they are decoded into the 16 words of dmexec_return. A short read throws.
     */
    private void get_return_state() throws Commands32Exception {
        byte[] buf = new byte[dmexec_return.length * 4];
        actualCount = MPUSBRead(dataInPipe, buf, 64, 10000);
        if (actualCount != 64) {
            throw new Commands32Exception();
        }
        helper.Convert(buf, dmexec_return);
    }

    /**
     * Polls the EJTAG state over USB until it reads 3, with no pause between polls, and returns
     * Failure once mSec milliseconds have passed. On success it runs the debug-entry program and
     * saves its 16 result words in entry_exit_store. read_pmem, write_pmem, single_step and
     * proc_run later use those words, so they are only as fresh as the last successful wait.
     */
    public Status wait_for_debug_entry(int mSec) throws Commands32Exception {
        Status res = Status.Success;
        long start = System.currentTimeMillis();
        while (getEJTAGState() != 3) {
            if (System.currentTimeMillis() - start > mSec) {
                logger.log(Level.SEVERE, "Commands32::wait_for_debug_entry done: timed out after " + Integer.toString(mSec) + " msec");
                return Status.Failure;
            }
        }
        if (res.equals(Status.Success)) {
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, debugEntry.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            get_return_state();
            System.arraycopy(dmexec_return, 0, entry_exit_store, 0, 16);
        }
        return res;
    }

    /**
     * Holds MCLR for 100 ms while the EJTAG TAP is selected, reset and given the boot and control
     * instructions, then releases MCLR and waits 50 ms. erase_chip runs this twice and then waits
     * for debug entry.
     */
    public void pic32_reset() throws Commands32Exception {
        mclr_send(true);
        helper.sleep(100);
        ir_send(EJTAG_SEL);
        jtag_reset();
        ir_send(EJTAG_BOOT);
        ir_send(EJTAG_CONTROL);
        mclr_send(false);
        helper.sleep(50);
    }

    /**
     * Runs the get-PC program. dmcode_download goes out with whatever arguments the last call
     * left, and the PC comes back in word 1 as an unsigned 32-bit value.
     */
    public long read_pc() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, getPC.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        int pc = dmexec_return[1];
        return (0xFFFFFFFFL) & pc;
    }

    /**
     * The new PC goes into dmcode_download bytes 4..7 for the put-PC program; the returned words
     * are discarded.
     */
    public void write_pc(long pc) throws Commands32Exception {
        helper.AddToByteBuf(dmcode_download, (int) pc, 4);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, putPC.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Encodes MIPS MFC0: COP0 opcode in the top bits, destination in rt, CP0 register in rd and
     * sel in the low bits. Reading CP0 Debug (23) into _T2 (10) gives 0x40000000 | 0xA0000 |
     * 0xB800 = 0x400AB800.
     */
    private int MFC0(int dst, int cpreg, int sel) {
        int res = 0;
        int opcode = 0x40000000;
        int rt = dst << 16;
        int rd = cpreg << 11;
        res = opcode | rt | rd | sel;
        return res;
    }

    /**
     * SrcOffset packs the CP0 register in its low 5 bits and the select above them: 23 is register
     * 23 select 0, and (1 << 5) | 12 is register 12 select 1. The MFC0 word is patched at byte 0
     * of the program and the value returns in word 1.
     */
    public int read_CP0(int SrcOffset) throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        int instruction = MFC0(_T2, SrcOffset & 0x1f, helper.unsignedShiftRight(SrcOffset, 5));
        helper.AddToByteBuf(read_cp0.asBuffer(), instruction, 0);
        actualCount = MPUSBWrite(dataOutPipe, read_cp0.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        return dmexec_return[1];
    }

    /**
     * Field helpers for MIPS instruction words: opcode at bit 26, rs at 21, rt at 16, rd at 11,
     * and the function code unchanged in the low bits.
     */
    private int opcode(int reg) {
        return reg << 26;
    }

    private int rs(int reg) {
        return reg << 21;
    }

    private int rt(int reg) {
        return reg << 16;
    }

    private int rd(int reg) {
        return reg << 11;
    }

    private int function(int op) {
        return op;
    }

    /**
     * MTC0 uses the COP0 opcode with rs = 4. Moving _T2 into CP0 DEPC (24) gives 0x40000000 |
     * 0x800000 | 0xA0000 | 0xC000 = 0x408AC000.
     */
    private int MTC0(int src, int cpreg, int sel) {
        return opcode(16) | rs(4) | rt(src) | rd(cpreg) | sel;

    }

    /**
     * SPECIAL opcode 0 with function 18 (MFLO), 16 (MFHI), 19 (MTLO) or 17 (MTHI); each of these
     * four helpers puts its register argument in the rd field.
     */
    private int MFLO(int dst) {
        return opcode(0) | rd(dst) | function(18);
    }

    private int MFHI(int dst) {
        return opcode(0) | rd(dst) | function(16);
    }

    private int MTLO(int src) {
        return opcode(0) | rd(src) | function(19);
    }

    private int MTHI(int src) {
        return opcode(0) | rd(src) | function(17);
    }

    /**
     * With a zero immediate, ORI copies src into dst; write_cpuregs uses it to move _T2 into an
     * ordinary register. Only the low 16 bits of imm are kept.
     */
    private int ORI(int dst, int src, int imm) {
        return opcode(13) | rs(src) | rt(dst) | (imm & 0xffff);
    }

    /**
     * SW stores src at base plus a 16-bit offset; write_cpuregs uses it to fill save slots
     * relative to _T0.
     */
    private int SW(int src, int offset, int base) {
        return opcode(43) | rs(base) | rt(src) | (offset & 0xffff);
    }

    /**
     * The value goes into dmcode_download bytes 4..7 and the MTC0 word is patched at byte 4 of the
     * program, unlike read_CP0, which patches byte 0. SrcOffset uses the same register/select
     * packing.
     */
    public void write_CP0(int SrcOffset, int cp0) throws Commands32Exception {
        helper.AddToByteBuf(dmcode_download, cp0, 4);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        int instruction = MTC0(_T2, SrcOffset & 0x1f, helper.unsignedShiftRight(SrcOffset, 5));
        helper.AddToByteBuf(write_cp0.asBuffer(), instruction, 4);
        actualCount = MPUSBWrite(dataOutPipe, write_cp0.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * SrcOffset 1 reads LO and 0 reads HI. The MFLO or MFHI word is patched at byte 0 and the
     * value returns in word 1.
     */
    public int read_hilo(int SrcOffset) throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        int instruction = 0;
        if (SrcOffset == 1)
        {
            instruction = MFLO(_T2);
        } else if (SrcOffset == 0) {
            instruction = MFHI(_T2);
        } else {
            logger.log(Level.SEVERE, String.format("Commands32::read_hilo: unknown SrcOffset %d", SrcOffset));
            // With assertions disabled, instruction stays 0 and a zero word is patched into
            // the program.
            assert (false);
        }

        helper.AddToByteBuf(p32read_hilo.asBuffer(), instruction, 0);
        actualCount = MPUSBWrite(dataOutPipe, p32read_hilo.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        return dmexec_return[1];
    }

    /**
     * DstOffset 1 writes LO and 0 writes HI, taking val from dmcode_download bytes 4..7; the
     * instruction is patched at byte 4 of the program.
     */
    public void write_hilo(int DstOffset, int val) throws Commands32Exception {
        helper.AddToByteBuf(dmcode_download, val, 4);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        int instruction = 0;
        if (DstOffset == 1)
        {
            instruction = MTLO(_T2);
        } else if (DstOffset == 0) {
            instruction = MTHI(_T2);
        } else {
            logger.log(Level.SEVERE, String.format("Commands32::write_hilo: unknown DstOffset %d", DstOffset));
            assert (false);
        }
        helper.AddToByteBuf(p32write_hilo.asBuffer(), instruction, 4);
        actualCount = MPUSBWrite(dataOutPipe, p32write_hilo.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Writes consecutive registers starting at DstOffset, one 4-byte value per round trip, with
     * the value in dmcode_download bytes 4..7 and a store instruction chosen per register. _T0
     * goes to CP0 DESAVE, _T1.._T4 to slots at 1408 + (reg - 9) * 4 from _T0, and _RA to slot
     * 1424; other registers get an ORI copy from _T2. Writing 8 bytes at _T3 therefore stores at
     * offsets 1416 and 1420. len should be a multiple of 4.
     */
    public void write_cpuregs(byte[] buffer, int DstOffset, int len) throws Commands32Exception {
        int i = len;
        if (i % 4 != 0) {
            logger.log(Level.SEVERE, String.format("write_cpuregs, not multiple of 4 (%d)", i));
        }
        assert (i % 4 == 0);
        int index = 0;
        while (i > 0) {
            System.arraycopy(buffer, index, dmcode_download, 4, 4);
            i -= 4;
            index += 4;
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            int instruction = 0;
            if (DstOffset >= _T0 && (DstOffset <= _T4 || DstOffset >= _RA)) {
                if (DstOffset == _RA) {
                    instruction = SW(_T2, 1424, _T0);
                } else if (DstOffset == _T0) {
                    instruction = MTC0(_T2, CP0_DESAVE, 0);
                } else {
                    instruction = SW(_T2, (1408 + ((DstOffset - _T1) * 4)), _T0);
                }
            } else {
                instruction = ORI(DstOffset, _T2, 0);
            }
            helper.AddToByteBuf(write_cpureg.asBuffer(), instruction, 4);
            DstOffset++;
            actualCount = MPUSBWrite(dataOutPipe, write_cpureg.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            get_return_state();
        }
    }

    /**
     * Registers 0..15 come from one program and 16..31 from another, each returning 16 words; a
     * range spanning both runs both. With start 14 and count 4, the first pass fills buffer
     * offsets 0 and 4 from words 14 and 15, and the second fills offsets 8 and 12 from words 0 and
     * 1.
     */
    public void read_cpuregs(byte[] buffer, int start_reg, int count) throws Commands32Exception {
        int cur_reg = start_reg;
        int end_reg = start_reg + count - 1;
        if (start_reg < 16) {
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, getCPURegs0.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            get_return_state();
            for (; cur_reg <= end_reg && cur_reg < 16; cur_reg++) {
                helper.AddToByteBuf(buffer, dmexec_return[cur_reg], (4 * (cur_reg - start_reg)));

            }
        }
        if (end_reg >= 16) {
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, getCPURegs16.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            get_return_state();
            for (; cur_reg <= end_reg && cur_reg < 32; cur_reg++) {
                helper.AddToByteBuf(buffer, dmexec_return[cur_reg - 16], (4 * (cur_reg - start_reg)));
            }
        }
    }

    /**
     * Copies entry_exit_store bytes 24..63 (words 6..15) into the step program at byte 192, so the
     * state saved on entry, including anything written through write_pmem, is restored before the
     * step. It then waits up to 10 s for debug entry, which refreshes entry_exit_store.
     */
    public Status single_step() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        byte[] entryStoreByteBuf = helper.Convert(entry_exit_store);
        byte[] execStepByteBuf = exec_step.asBuffer();
        System.arraycopy(entryStoreByteBuf, 24, execStepByteBuf, 192, 40);
        actualCount = MPUSBWrite(dataOutPipe, execStepByteBuf, 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        return wait_for_debug_entry(10000);
    }

    /**
     * Same restore as single_step but without waiting: the target runs until proc_stop or a break,
     * and entry_exit_store stays stale until the next wait_for_debug_entry.
     */
    public void proc_run() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        byte[] entryStoreByteBuf = helper.Convert(entry_exit_store);
        byte[] execRunByteBuf = exec_run.asBuffer();
        System.arraycopy(entryStoreByteBuf, 24, execRunByteBuf, 192, 40);


        actualCount = MPUSBWrite(dataOutPipe, execRunByteBuf, 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
    }

    /**
     * Sends the stop command and waits up to 5 s for debug entry, returning Failure on timeout.
     */
    public Status proc_stop() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, exec_stop, 2, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        return wait_for_debug_entry(5000);
    }

    /**
     * The address goes in dmcode_download bytes 4..7, and the read-word program returns the value
     * in word 1.
     */
    public int read_word(long SrcOffset) throws Commands32Exception {
        SrcOffset &= 0xFFFFFFFFL;
        helper.AddToByteBuf(dmcode_download, (int) SrcOffset, 4);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, readWord.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        return dmexec_return[1];
    }

    /**
     * Same as read_word but with the byte program; only the low 8 bits of word 1 are returned.
     */
    public byte read_byte(long SrcOffset) throws Commands32Exception {
        SrcOffset &= 0xFFFFFFFFL;
        helper.AddToByteBuf(dmcode_download, (int) SrcOffset, 4);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, readByte.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        return (byte) dmexec_return[1];
    }

    /**
     * Reads ObjectSize * Count bytes with the address forced into the 0xA0000000 segment. Leading
     * bytes are read singly until the address is word aligned, then the rest in one bulk transfer
     * padded to 128-byte units. For 10 bytes at 0xA0000102: two byte reads, then the remaining 8
     * bytes become 32 words, 128 bytes are read into memimgTarget and 8 are copied out. A zero
     * length reads nothing.
     */
    public void read_pmem_raw(long SrcOffset, byte[] buffer, int ObjectSize, int Count) throws Commands32Exception {
        SrcOffset &= 0xFFFFFFFFL;
        long src = SrcOffset | 0xa0000000L;
        int bytes_left = ObjectSize * Count;
        int index = 0;
        for (; bytes_left != 0 && (src & 3) != 0; src++, bytes_left--) {
            buffer[index++] = read_byte(src);
        }
        if (bytes_left != 0) {
            // Rounds up to whole 128-byte units and counts words: 1..128 bytes give 32 words, 129
            // give 64.
            int aligned_size = ((bytes_left + 127) / 128) * 32;
            helper.AddToByteBuf(dmcode_download, (int) src, 4);
            helper.AddToByteBuf(dmcode_download, aligned_size, 8);
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, copyFromRam.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            // The reply must be exactly the padded size, and that size must fit within the 0x80000
            // bytes of memimgTarget.
            actualCount = MPUSBRead(dataInPipe, memimgTarget, aligned_size * 4, 10000);
            if (actualCount != aligned_size * 4) {
                throw new Commands32Exception();
            }
            System.arraycopy(memimgTarget, 0, buffer, index, bytes_left);
            get_return_state();
        }
    }

    /**
     * Splits a read around the 28-byte window 0xA0000800..0xA000081B, taking that part from
     * entry_exit_store bytes 36..63 and reading the parts before and after from the target. For 48
     * bytes from 0xA00007F8: 8 bytes are read raw, 28 are copied from the store into
     * buffer[8..35], and the last 12 are read raw from 0xA000081C into buffer[36..47].
     */
    public void read_pmem(long SrcOffset, byte[] buffer, int ObjectSize, int Count) throws Commands32Exception {
        SrcOffset &= 0xFFFFFFFFL;
        long start_addr = SrcOffset | 0xa0000000L;
        long end_addr = start_addr + ObjectSize * Count;
        /* the debug save area is served from entry_exit_store */
        if ((start_addr < (0xA0000800L + 0x1C)) && (end_addr > 0xA0000800L)) {
            if (start_addr < 0xA0000800L) {
                read_pmem_raw(SrcOffset, buffer, 1, (int) (0xA0000800L - start_addr));
            }
            long stor_start_addr = max(start_addr, 0xA0000800L);
            long stor_end_addr = min(end_addr, 0xA0000800L + 0x1C);
            long stor_source_offset = stor_start_addr - start_addr;
            long stor_dest_offset = stor_start_addr - 0xA0000800L;
            int stor_len = (int) (stor_end_addr - stor_start_addr);
            byte[] entryExitStoreByte = helper.Convert(entry_exit_store);
            System.arraycopy(entryExitStoreByte, (int) (36 + stor_dest_offset), buffer, (int) stor_source_offset, stor_len);
            helper.Convert(entryExitStoreByte, entry_exit_store);
            if (end_addr > 0xA0000800L + 0x1C) {
                int cnt = (int) (end_addr - (0xA0000800L + 0x1C));
                byte[] tmpByte = new byte[cnt];
                read_pmem_raw(SrcOffset + ((0xA0000800L + 0x1C) - start_addr), tmpByte, 1, cnt);
                System.arraycopy(tmpByte, 0, buffer, (int) ((0xA0000800L + 0x1C) - start_addr), cnt);
            }
        } else {
            read_pmem_raw(SrcOffset, buffer, ObjectSize, Count);
        }
    }

    /**
     * Bulk copy into target RAM. DstAddr and the size in words, padded up to a multiple of 32, go
     * in the header, followed by the copy program and the padded data. The data write asks for
     * real_size * 4 bytes of buffer, so 40 bytes become 32 words and a 128-byte write.
     */
    public void write_target_vmem(long DstAddr, byte[] buffer, int ObjectSize, int Count) throws Commands32Exception {
        DstAddr &= 0xFFFFFFFFL;
        int real_size = (((Count * ObjectSize) + 127) / 128) * 32;
        helper.AddToByteBuf(dmcode_download, (int) DstAddr, 4);
        helper.AddToByteBuf(dmcode_download, real_size, 8);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, copyToRam.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, buffer, real_size * 4, 2000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Address in bytes 4..7 and the word in bytes 8..11 of the header before the write-word
     * program runs.
     */
    public void write_word(long DstOffset, int data) throws Commands32Exception {
        DstOffset &= 0xFFFFFFFFL;
        helper.AddToByteBuf(dmcode_download, (int) DstOffset, 4);
        helper.AddToByteBuf(dmcode_download, data, 8);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, writeWord.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Same header layout as write_word; the byte program stores data at the address.
     */
    public void write_byte(long DstOffset, int data) throws Commands32Exception {
        DstOffset &= 0xFFFFFFFFL;
        helper.AddToByteBuf(dmcode_download, (int) DstOffset, 4);
        helper.AddToByteBuf(dmcode_download, data, 8);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, writeByte.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Addresses in the two flash ranges, tested before any segment bits are added, are programmed
     * by loading the program loop at 0xA0000820 and running the flash prologue on a block padded
     * to 32 words. Other addresses are treated as RAM in the 0xA0000000 segment: whole 32-word
     * chunks go in one bulk copy and the remaining words one at a time. For 300 bytes that is 75
     * words: 64 copied in bulk, then 11 write_word calls starting at word index 64.
     */
    public void write_pmem_raw(long DstOffset, byte[] buffer, int ObjectSize, int Count) throws Commands32Exception {
        DstOffset &= 0xFFFFFFFFL;
        int words_to_program = ((Count * ObjectSize) + 3) / 4;
        if (((DstOffset >= 0x1FC00000L) && (DstOffset < 0x1FC03000L))
                || ((DstOffset >= 0x1d000000) && (DstOffset < 0x1D080000))) {
            /* flash write */
            int aligned_size = (((Count * ObjectSize) + 127) / 128) * 32;
            // 0xA0000820 lies just past the 28-byte window that read_pmem and write_pmem serve
            // from entry_exit_store.
            write_target_vmem(0xA0000800L + 0x20, pgmLoop.asBuffer(), 1, pgmLoop.asBuffer().length);
            helper.AddToByteBuf(dmcode_download, (int) DstOffset, 4);
            helper.AddToByteBuf(dmcode_download, aligned_size, 8);
            actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, flashProlog.asBuffer(), 256, 1000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBWrite(dataOutPipe, buffer, aligned_size * 4, 10000);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            get_return_state();
        } else {
            /* write directly to RAM */
            DstOffset |= 0xA0000000L;
            int unaligned_size;
            // Rounding down to 32-word chunks matches the padding in write_target_vmem, so the
            // bulk copy writes exactly aligned_size words.
            int aligned_size = (words_to_program / 32) * 32;
            unaligned_size = words_to_program - aligned_size;
            if (aligned_size != 0) {
                write_target_vmem(DstOffset, buffer, 4, aligned_size);
            }
            DstOffset += aligned_size * 4;
            int index = aligned_size;
            // The words are read from the converted int array and indexed from aligned_size.
            int[] intBuff = helper.Convert(buffer);
            for (; unaligned_size > 0; unaligned_size--) {
                write_word(DstOffset, intBuff[index++]);
                DstOffset += 4;
            }
        }
    }

    /**
     * Mirrors read_pmem. Bytes aimed at the window 0xA0000800..0xA000081B go into entry_exit_store
     * bytes 36..63 instead of the target, and take effect when single_step or proc_run copies the
     * store back; bytes before and after go through write_pmem_raw. Four bytes at 0xA0000804 touch
     * only store bytes 40..43.
     */
    public void write_pmem(long DstOffset, byte[] buffer, int ObjectSize, int Count) throws Commands32Exception {
        DstOffset &= 0xFFFFFFFFL;
        /* make sure we don't overwrite debugging registers */
        long start_addr = DstOffset | 0xa0000000L;
        long end_addr = start_addr + ObjectSize * Count;
        if ((start_addr < (0xA0000800L + 0x1C)) && (end_addr > 0xA0000800L)) {
            if (start_addr < 0xA0000800L) {
                write_pmem_raw(DstOffset, buffer, 1, (int) (0xA0000800L - start_addr));
            }
            long stor_start_addr = max(start_addr, 0xA0000800L);
            long stor_end_addr = min(end_addr, 0xA0000800L + 0x1C);
            long stor_source_offset = stor_start_addr - start_addr;
            long stor_dest_offset = stor_start_addr - 0xA0000800L;
            int stor_len = (int) (stor_end_addr - stor_start_addr);
            byte[] entryExitStoreByte = helper.Convert(entry_exit_store);
            System.arraycopy(buffer, (int) stor_source_offset, entryExitStoreByte, (int) (36 + stor_dest_offset), stor_len);
            helper.Convert(entryExitStoreByte, entry_exit_store);
            if (end_addr > 0xA0000800L + 0x1C) {
                int cnt = (int) (end_addr - (0xA0000800L + 0x1C));
                byte[] tmpByte = new byte[cnt];
                System.arraycopy(buffer, (int) ((0xA0000800L + 0x1C) - start_addr), tmpByte, 0, cnt);
                write_pmem_raw(DstOffset + ((0xA0000800L + 0x1C) - start_addr), tmpByte, 1, cnt);
            }
        } else {
            write_pmem_raw(DstOffset, buffer, ObjectSize, Count);
        }

    }

    /**
     * Programs one flash word with the pgmword program, then polls the EJTAG state and returns
     * only once it reads 4.
     */
    public void pgm_word(long addr, int data) throws Commands32Exception {
        addr &= 0xFFFFFFFFL;
        helper.AddToByteBuf(dmcode_download, (int) addr, 4);
        helper.AddToByteBuf(dmcode_download, data, 8);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, pgmword.asBuffer(), 256, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
        while (getEJTAGState() != 4) {
        }
    }

    private void nvmclear() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, nvmnop.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Runs the whole-array erase program; flash_erase calls it only for the full-array request.
     */
    private void erase_pfm() throws Commands32Exception {
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, erasePFM.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Erases from addr with the erase loop loaded at 0xA0000820, passing num_pages << 10 as the
     * size, so 4 pages give 4096. A request for 0x80 pages at 0x1d000000 first runs erase_pfm and
     * then still runs the loop.
     */
    public void flash_erase(long addr, int num_pages) throws Commands32Exception {
        addr &= 0xFFFFFFFFL;
        /* if this is a PFM erase, we need to use the special PFM erase specific command */
        if ((addr == 0x1d000000) && (num_pages == 0x80)) {
            erase_pfm();
        }
        write_target_vmem(0xA0000800L + 0x20, eraseLoop.asBuffer(), 1, eraseLoop.asBuffer().length);
        helper.AddToByteBuf(dmcode_download, (int) addr, 4);
        helper.AddToByteBuf(dmcode_download, num_pages << 10, 8);
        actualCount = MPUSBWrite(cmdOutPipe, dmcode_download, 12, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBWrite(dataOutPipe, flashProlog.asBuffer(), 256, 10000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        get_return_state();
    }

    /**
     * Selects the MTAP, issues the chip-erase DR value, then polls with zero DR shifts until
     * FC_BUSY clears and FC_CFG_READY sets. Two resets follow, and the result is that of the
     * 3-second debug-entry wait.
     */
    public Status erase_chip() throws Commands32Exception {
        mclr_send(true);
        helper.sleep(100);
        ir_send(MTAP_SEL);
        ir_send(MCHP_CMD);
        int ret = dr_send(0xFC000000);
        /* Wait for erase to complete */
        for (ret = dr_send(0); (ret & FC_BUSY) == FC_BUSY; ret = dr_send(0)) { /* wait to clear */

        }

        for (; (ret & FC_CFG_READY) != FC_CFG_READY;
                ret = dr_send(0)) { /* wait until config is ready */

        }

        pic32_reset();
        pic32_reset();
        return wait_for_debug_entry(3000);
    }

    /**
     * Bootloader EEPROM write: offset at index 2 and data at index 5 of the 6-byte command,
     * acknowledged by one byte within 1 s.
     */
    public void write_ee(byte offset, byte data) throws Commands32Exception {

        write_ee_cmd[BOOTCMD_ADDRL] = offset;
        write_ee_cmd[BOOTCMD_DATA_P18] = data;
        actualCount = MPUSBWrite(cmdOutPipe, write_ee_cmd, 6, 1000);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 1, 1000);
        if (actualCount != 1) {
            throw new Commands32Exception();
        }
    }

    /**
     * Sends the boot reset command without reading a reply and waits 4 s for the probe to restart.
     */
    public void reset_firmware() {
        actualCount = MPUSBWrite(cmdOutPipe, boot_reset_cmd, 6, 100);
        helper.sleep(4000);
    }

    /**
     * Spreads the 32-bit address over bytes 2..5, lowest first, so 0x9D020000 gives 00 00 02 9D.
     * One acknowledgement byte must arrive within 2 s.
     */
    public void erase_fw_block(long addr) throws Commands32Exception {
        addr &= 0xFFFFFFFFL;
        boot_erase_flash[BOOTCMD_ADDRL] = (byte) ((addr) & 0xff);
        boot_erase_flash[BOOTCMD_ADDRH] = (byte) (helper.unsignedShiftRight((int) addr, 8) & 0xff);
        boot_erase_flash[BOOTCMD_ADDRU] = (byte) (helper.unsignedShiftRight((int) addr, 16) & 0xff);
        boot_erase_flash[BOOTCMD_ADDRM] = (byte) (helper.unsignedShiftRight((int) addr, 24) & 0xff);
        actualCount = MPUSBWrite(cmdOutPipe, boot_erase_flash, 6, 100);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 1, 2000);
        if (actualCount != 1) {
            throw new Commands32Exception();
        }
    }

    /**
     * Erases the firmware region block by block: for PIC18 from 0x800 to 0x7800 in 0x40 steps (448
     * blocks), otherwise from 0x9D020000 to 0x9D078000 in 0x1000 steps (88 blocks).
     */
    public void erase_firmware() throws Commands32Exception {
        if (getSKDebuggerType().equals(FW_TYPE.PIC18)) {
            for (long addr = (long) 0x800; addr < (long) 0x7800; addr += 0x40) {
                erase_fw_block(addr);
            }

        } else {
            long endAddr = 0x9D078000L;
            for (long addr = PIC32_DEBUGGER_BEGIN_ADDRESS; addr < endAddr; addr += 0x1000) {
                erase_fw_block(addr);
            }
        }
    }

    /**
     * Writes the image in 16-byte rows from 0x800, each a 21-byte command of 5 header bytes and 16
     * data bytes, with only the low and high address bytes set. The local copy is sized from
     * origBuf.length rounded up to whole rows and padded with 0xFF, so len must not exceed
     * origBuf.length. With len 40, rows go to 0x800, 0x810 and 0x820, and the last row ends in
     * eight 0xFF bytes.
     */
    public Status write_firmware_p18(byte[] origBuf, int len) throws Commands32Exception {
        int index = 0;
        byte[] buf = new byte[(((origBuf.length - 1) / 16 + 1) * 16)];
        //init buf to 0xff
        for (int j = 0; j < buf.length; j++) {
            buf[j] = -1;
        }
        System.arraycopy(origBuf, 0, buf, 0, len);
        for (int addr = 0x800; addr < (0x800 + len); addr += 16) {

            int write_required = 0;
            for (int i = 0; i < 16; i++) {
                if ((boot_write_flash[BOOTCMD_DATA_P18 + i] = buf[index++]) != -1) {
                    write_required = 1;
                }
            }

            boot_write_flash[BOOTCMD_ADDRL] = (byte) ((byte) (addr) & 0xff);
            boot_write_flash[BOOTCMD_ADDRH] = (byte) ((byte) (helper.unsignedShiftRight(addr, 8)) & 0xff);

            actualCount = MPUSBWrite(cmdOutPipe, boot_write_flash, 21, 100);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 100);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }
        }
        return Status.Success;
    }

    /**
     * Writes 16-byte rows from 0x200 past the firmware region start, each a 22-byte command with
     * four address bytes and data from index 6. Rows are read straight from buf, so buf must hold
     * len rounded up to a multiple of 16.
     */
    public Status write_firmware_p32(byte[] buf, int len) throws Commands32Exception {
        int index = 0;
        for (long addr = PIC32_DEBUGGER_BEGIN_ADDRESS + 0x200; addr < (PIC32_DEBUGGER_BEGIN_ADDRESS + 0x200 + len); addr += 16) {

            int write_required = 0;
            for (int i = 0; i < 16; i++) {
                if ((boot_write_flash[BOOTCMD_DATA_P32 + i] = buf[index++]) != -1) {
                    write_required = 1;
                }
            }

            boot_write_flash[BOOTCMD_ADDRL] = (byte) ((byte) (addr) & 0xff);
            boot_write_flash[BOOTCMD_ADDRH] = (byte) (helper.unsignedShiftRight((int) addr, 8) & 0xff);
            boot_write_flash[BOOTCMD_ADDRU] = (byte) (helper.unsignedShiftRight((int) addr, 16) & 0xff);
            boot_write_flash[BOOTCMD_ADDRM] = (byte) (helper.unsignedShiftRight((int) addr, 24) & 0xff);

            actualCount = MPUSBWrite(cmdOutPipe, boot_write_flash, 22, 100);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 100);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }
        }
        return Status.Success;
    }

    /**
     * Dispatches on the firmware type taken from currentVersion.
     */
    public Status write_firmware(byte[] buf, int len) throws Commands32Exception {
        Status ret;
        if (getSKDebuggerType().equals(FW_TYPE.PIC18)) {
            ret = write_firmware_p18(buf, len);
        } else {
            ret = write_firmware_p32(buf, len);
        }

        return ret;
    }

    /**
     * Erases the serial block, then writes 32 bytes in two rows. The header is 26 and 3, where 26
     * is the 2 header bytes plus 12 two-byte characters; then come the first 12 bytes of buf, each
     * followed by 0, and 0xFF fills the last 6 bytes. buf must hold at least 12 bytes.
     */
    public Status write_serial_p18(byte[] buf) throws Commands32Exception {
        byte[] serbuf = new byte[32];
        long addr = BOOTCMD_SERIALNUMBER_ADDR_18;
        erase_fw_block(addr);

        for (int i = 0; i < 32; i++) {
            serbuf[i] = -1;
        }
        serbuf[0] = 26;
        serbuf[1] = (byte) 3;
        for (int i = 0; i < 12; i++) {
            serbuf[i * 2 + 2] = buf[i];
            serbuf[(i * 2) + 1 + 2] = 0;
        }

        int index = 0;
        for (addr = BOOTCMD_SERIALNUMBER_ADDR_18; addr < (BOOTCMD_SERIALNUMBER_ADDR_18 + 32); addr += 16) {

            for (int i = 0; i < 16; i++) {
                boot_write_flash[BOOTCMD_DATA_P18 + i] = serbuf[index++];
            }
            boot_write_flash[BOOTCMD_ADDRL] = (byte) ((byte) (addr) & 0xff);
            boot_write_flash[BOOTCMD_ADDRH] = (byte) (helper.unsignedShiftRight((int) addr, 8) & 0xff);
            boot_write_flash[BOOTCMD_ADDRU] = (byte) (helper.unsignedShiftRight((int) addr, 16) & 0xff);

            actualCount = MPUSBWrite(cmdOutPipe, boot_write_flash, 21, 100);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 100);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }
        }
        return Status.Success;
    }

    /**
     * Same serial layout as write_serial_p18 at the PIC32 address, using 22-byte commands with
     * four address bytes and data from index 6.
     */
    public Status write_serial_p32(byte[] buf) throws Commands32Exception {
        byte[] serbuf = new byte[32];
        long addr = BOOTCMD_SERIALNUMBER_ADDR_32;
        erase_fw_block(addr);

        for (int i = 0; i < 32; i++) {
            serbuf[i] = -1;
        }
        serbuf[0] = 26;
        serbuf[1] = (byte) 3;
        for (int i = 0; i < 12; i++) {
            serbuf[i * 2 + 2] = buf[i];
            serbuf[(i * 2) + 1 + 2] = 0;
        }

        int index = 0;
        for (addr = BOOTCMD_SERIALNUMBER_ADDR_32; addr < (BOOTCMD_SERIALNUMBER_ADDR_32 + 32); addr += 16) {

            for (int i = 0; i < 16; i++) {
                boot_write_flash[BOOTCMD_DATA_P32 + i] = serbuf[index++];
            }
            boot_write_flash[BOOTCMD_ADDRL] = (byte) ((byte) (addr) & 0xff);
            boot_write_flash[BOOTCMD_ADDRH] = (byte) (helper.unsignedShiftRight((int) addr, 8) & 0xff);
            boot_write_flash[BOOTCMD_ADDRU] = (byte) (helper.unsignedShiftRight((int) addr, 16) & 0xff);
            boot_write_flash[BOOTCMD_ADDRM] = (byte) (helper.unsignedShiftRight((int) addr, 24) & 0xff);

            actualCount = MPUSBWrite(cmdOutPipe, boot_write_flash, 22, 100);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 100);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }

        }
        return Status.Success;
    }

    public Status write_serial(byte[] buf) throws Commands32Exception {
        Status ret;
        if (getSKDebuggerType().equals(FW_TYPE.PIC18)) {
            ret = write_serial_p18(buf);
        } else {
            ret = write_serial_p32(buf);
        }
        return ret;
    }

    /**
     * Sends the first 6 bytes of the read command, with the address in bytes 2..5, and returns the
     * last of the 7 reply bytes.
     */
    public byte boot_read_byte(long addr) throws Commands32Exception {
        addr &= 0xFFFFFFFFL;
        boot_read_flash[BOOTCMD_ADDRL] = (byte) ((byte) (addr) & 0xff);
        boot_read_flash[BOOTCMD_ADDRH] = (byte) (helper.unsignedShiftRight((int) addr, 8) & 0xff);
        boot_read_flash[BOOTCMD_ADDRU] = (byte) (helper.unsignedShiftRight((int) addr, 16) & 0xff);
        boot_read_flash[BOOTCMD_ADDRM] = (byte) (helper.unsignedShiftRight((int) addr, 24) & 0xff);
        actualCount = MPUSBWrite(cmdOutPipe, boot_read_flash, 6, 500);
        if (actualCount == 0) {
            throw new Commands32Exception();
        }
        actualCount = MPUSBRead(cmdInPipe, result, 7, 500);
        if (actualCount != 7) {
            throw new Commands32Exception();
        }
        return result[actualCount - 1];
    }

    /**
     * Makes the next reset enter the bootloader: PIC18 clears the EEPROM flag byte, and PIC32
     * sends the checksum-invalidate command and waits 1 s for its acknowledgement.
     */
    public void signal_boot_bootloader() throws Commands32Exception {
        if (getSKDebuggerType().equals(FW_TYPE.PIC18)) {
            write_ee(BOOTLOADER_EE_OFFSET, (byte) 0);
        } else {
            actualCount = MPUSBWrite(cmdOutPipe, checksum_invalidate,2, 500);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 1000);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }
        }
    }

    /**
     * Opposite of signal_boot_bootloader: PIC18 writes the magic byte, and PIC32 sends the
     * write-checksum command and allows 5 s for the acknowledgement.
     */
    public void signal_boot_normal() throws Commands32Exception {
        if (getSKDebuggerType().equals(FW_TYPE.PIC18)) {
            write_ee(BOOTLOADER_EE_OFFSET, BOOTLOADER_EE_MAGIC);
        } else {
            actualCount = MPUSBWrite(cmdOutPipe, boot_write_checksum, 2, 500);
            if (actualCount == 0) {
                throw new Commands32Exception();
            }
            actualCount = MPUSBRead(cmdInPipe, result, 1, 5000);
            if (actualCount != 1) {
                throw new Commands32Exception();
            }
        }

    }

    /**
     * Checks whether the target is running and serves its console requests. In EJTAG state 3 or 4
     * it reads CP0 Debug, where bit 0 reports low power and bit 1 a debug stop. For a stop at the
     * 0x7000007f instruction, DEPC is moved past it and V0 selects the request: 1 prints A1 bytes
     * from address A0, 2 reads up to A1 input bytes into A0, and 3 reads one byte into A0. The
     * return value is always true; the answer is reported through running.
     */
    public boolean isRunning(BooleanWrap running, boolean restart) throws Commands32Exception
    { // restart - resume the target after serving its I/O request
        int[] cpuregs = new int[2];
        byte[] cpuregsAsBytes = new byte[cpuregs.length * 4];
        byte[] inbuf = null, outbuf = new byte[1024];

        running.set(true);
        int ejstate = getEJTAGState();

        if (ejstate == 4 || ejstate == 3) { /* Processor is in debug mode */
            if (ejstate == 3) {
                wait_for_debug_entry(5000);
            }
            int debug_register = read_CP0(CP0_DEBUG);

            if ((debug_register & 1) != 0) { /* Low power mode */
                running.set(false);
            } else if ((debug_register & 2) != 0) { /* In Debug Mode */
                // DEPC is masked to an unsigned 32-bit address before the opcode at it is read.
                long debug_pc = 0x0FFFFFFFFL & read_CP0(CP0_DEPC);
                int opcode = read_word(debug_pc);
                if (opcode == 0x7000007f) {
                    debug_pc += 4; /* skip sdbbp instruction (4 bytes) */
                    write_CP0(CP0_DEPC, (int) debug_pc);
                    byte[] v0_tmp_buffer = new byte[4];
                    read_cpuregs(v0_tmp_buffer, _V0, 1);
                    int v0 = helper.ExtractIntFromBuffer(v0_tmp_buffer, 0, true);
                    long targ_ptr;
                    int inlen;

                    switch (v0) {
                        case 1: {
                            read_cpuregs(cpuregsAsBytes, _A0, 2);
                            helper.Convert(cpuregsAsBytes, cpuregs);
                            // outbuf starts at 1024 bytes and grows to the target's A1 length when needed.
                            if (cpuregs[1] > outbuf.length) {
                                outbuf = new byte[cpuregs[1]];
                            }
                            read_pmem(cpuregs[0], outbuf, 1, cpuregs[1]);
                            dumpOutputFromTarget(outbuf, cpuregs[1]);
                            break;
                        }
                        case 2: {
                            read_cpuregs(cpuregsAsBytes, _A0, 2);
                            helper.Convert(cpuregsAsBytes, cpuregs);
                            targ_ptr = (0xffffffffL & cpuregs[0]);
                            inbuf = getInputForTarget(cpuregs[1]);
                            inlen = inbuf.length;
                            if (cpuregs[1] < inlen) {
                                inlen = cpuregs[1];
                            }
                            // Whole words go through write_pmem and leftover bytes one at a time;
                            // with A1 of 10 and 7 input bytes, one word is written and then 3
                            // single bytes.
                            int inWords = helper.unsignedShiftRight(inlen, 2);
                            if (inWords != 0) { /* Program 'inWords' words */
                                write_pmem(targ_ptr, inbuf, 4, inWords);
                                targ_ptr += inWords << 2;
                                inlen -= inWords << 2;

                            }
                            if (inlen != 0) {
                                byte[] rest = new byte[inlen];
                                System.arraycopy(inbuf, (inWords << 2), rest, 0, inlen);
                                int index = 0;
                                for (; inlen != 0; inlen--) {

                                    write_byte(targ_ptr++, rest[index++]);
                                }
                            }
                            break;
                        }
                        case 3:{
                            read_cpuregs(cpuregsAsBytes, _A0, 2);
                            helper.Convert(cpuregsAsBytes, cpuregs);
                            // The int address widens with sign extension here; write_byte masks it
                            // back to 32 bits.
                            targ_ptr = (cpuregs[0]);
                            inbuf = getInputForTarget(1);
                            inlen = inbuf.length;
                            write_byte(targ_ptr, inbuf[0]);
                            break;
                        }
                        default:
                            break;
                    } /* end switch */

                    // With restart false, the target stays halted after its request has been
                    // served.
                    if (restart) {
                        proc_run();
                    } else {
                        running.set(false);
                    }
                } else {
                    running.set(false);
                } /* not check point */
            } else {
                running.set(false);
            }
        }
        return true;
    }

    /** Fetch the latest blob and send to firmware to update
     *
     * @return
     */
    private boolean sendImageToBoot() throws Commands32Exception {
        boolean ok = true;
        // Asks toolExec for the image named by skdeChipType and merges its records into one byte
        // buffer. When no image is found, it prints an error and returns true without erasing
        // anything.
        Vector<LoadRecord> imageRecords = toolExec.LoadFile(skdeChipType);
        if (imageRecords == null || imageRecords.isEmpty()) {
            printError(getString("MESSAGE_NO_REFLASHER"));
            logger.log(Level.SEVERE, "SKDEOther::update, could not find reflasher");
            return ok;
        }
        LoadRecord imageSingleRecord = toolExec.CollapseLoadRecords(imageRecords);
        byte[] byteBuffer = imageSingleRecord.getByteBuffer();
        ok = sendImageToBoot(byteBuffer, byteBuffer.length);
        return ok;
    }

    /** like above but uses a known length buffer
     *
     * @param data
     * @param len
     * @return
     */
    private boolean sendImageToBoot(byte[] data, int len)throws Commands32Exception {
        // Erases and rewrites the firmware, marks it bootable and resets the probe. It then
        // detaches and closes this tool, waits 4 s, reconnects under the normal PID and runs
        // basicInit. The upgrade result is printed either way.
        boolean ok = true;
        print(getString("MESSAGE_UPGRADING"));

        erase_firmware();
        Status status = write_firmware(data, len);
        ok = status.equals(Status.Success);

        if (ok) {
            signal_boot_normal();
            reset_firmware();
            tool.Detach(this, null);
            close();
            helper.sleep(4000);
            ok = reacquireTool(NORMAL_PID);
            basicInit();
        } else {
            printError(getString("MESSAGE_NO_CONNECT_AFTER_REFLASH"));
        }
        if (ok) {
            print(getString("MESSAGE_UPGRATE_SUCCESS"));
        } else {
            printError(getString("MESSAGE_UPGRATE_FAILURE"));
        }
        return ok;
    }

    /** Extracts the firmware version from an image file name of the form
     * jarname!image, where the version is at characters 7..10 of the image part.
     *
     * @param filename
     * @return
     */
    private int getVersionFromFileName(String filename) {
        // Characters 7..10 of 0108 give 108. Each error path prints and logs its own message
        // before returning.
        int version = -1;
        if (!filename.contains("!")) {
            printError(getString("MESSAGE_INTERNAL", "getVersionFromFileName error format " + filename));
            logger.log(Level.SEVERE, "Commands32::getVersionFromFileName, expected file from jar {0}", filename);
        } else {
            String ending = filename.substring(filename.indexOf("!") + 1);
            if (ending.length() != 15) {
                printError(getString("MESSAGE_INTERNAL", "getVersionFromFileName error length " + filename));
                logger.log(Level.SEVERE, "Commands32::getVersionFromFileName, unexpected file name format {0}", filename);
            } else {
                try {
                    version = Integer.parseInt(ending.substring(7, 11));
                } catch (NumberFormatException ex) {
                    printError(getString("MESSAGE_INTERNAL", "getVersionFromFileName error version " + filename));
                    logger.log(Level.SEVERE, "Commands32::checkIfUpdateIsNeeded, incorrect version in file name {0}", filename);
                    version = -1;
                }
            }
        }

        return (0xFFFF & version);
    }

    /**
     * Reads each hex digit of val, high to low, as a decimal digit, so 0x0107 gives 107 and 0x1234
     * gives 1234. Digits above 9 are not rejected: 0x001A gives 20.
     */
    private int toBDC(int val) {
        int v = 0;
        for (int i = 28; i >= 0; i -= 4) {
            int t = helper.unsignedShiftRight(val, i);
            int b = t & 0xf;
            v = v * 10 + b;
        }
        return v;
    }

    private String getLatestFileImage() {
        return toolExec.getFilename(skdeChipType);
    }

    /**
     * Returns true when there is no toolExec or the firmware is current. If the image version is
     * newer than currentVersionBCD, the user is asked, and a reply of 0 starts updateFirmware,
     * whose result is returned. A missing file name or an unparsable version gives false.
     */
    private boolean checkIfUpdateIsNeeded() {
        boolean ok = true;
        if (toolExec == null) {
            return ok;
        }
        String filename = getLatestFileImage();
        if (filename == null) {
            ok = false;
            printError(getString("MESSAGE_INTERNAL", "checkIfUpdateIsNeeded no file name"));
            logger.log(Level.SEVERE, "Commands32::checkIfUpdateIsNeeded, could not retrieve image file");
        } else {
            int latestVersion = getVersionFromFileName(filename);
            // an unparsable name comes back as -1 masked to 16 bits
            if (latestVersion == 0xFFFF) {
                ok = false;
            }

            if (ok) {
                if (latestVersion > this.currentVersionBCD) {
                    Message m = new Message(getString("MESSAGE_UPGRADE_QUESTION"), getString("MESSAGE_UPGRADE_TITLE"), "", 12);
                    int value = messageMediator.handleMessage(m, 12);
                    if (value == 0) {
                        logger.log(Level.FINE, "Commands32::checkIfUpdateIsNeeded, need to update firmware");
                        ok = updateFirmware();
                    }

                } else {
                    logger.log(Level.FINE, "Commands32::checkIfUpdateIsNeeded, no need to update firmware");
                }
            }
        }
        return ok;
    }

    /**
     * Falls back to the key itself when the bundle lacks it; the two-argument form falls back to
     * key and argument joined by a space.
     */
    private String getString(String s) {
        String res = s;
        try {
            res = NbBundle.getMessage(Commands32.class, s);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Commands32::getString, missing resource {0}", s);
        }
        return res;
    }

    private String getString(String s, String arg) {
        String res = s + " " + arg;
        try {
            res = NbBundle.getMessage(Commands32.class, s, arg);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Commands32::getString, missing resource {0}", s);
        }
        return res;
    }

    /**
     * Progress messages go out in black and errors in red, both under the same title.
     */
    private void print(String s) {
        Message message = new Message(s + "\n", "Starter Kits", Color.BLACK, false, false, true);
        messageMediator.handleMessage(message, 2);

    }

    private void printError(String s) {
        Message message = new Message(s + "\n", "Starter Kits", Color.red, false, false, true);
        messageMediator.handleMessage(message, 4);
    }

    /**
     * Switches the probe into its bootloader and reflashes it: signal boot mode, reset, detach and
     * close, then look for the boot PID, retrying once after 6 s. On Windows a failed reacquire
     * also scans the device list for driver advice. A bootloader command error gives false.
     */
    private boolean updateFirmware() {
        // firmware needs updating
        boolean ok = true;
        try {
            print(getString("MESSAGE_INTO_BOOT"));
            signal_boot_bootloader();
            reset_firmware();
            tool.Detach(this, null);
            close();
            ok = reacquireTool(BOOT_PID);
            if (!ok) {
                print(getString("MESSAGE_WAITING_FOR_BOOT"));
                helper.sleep(6000);

                ok = reacquireTool(BOOT_PID);
            }
            if (ok) {
                ok = sendImageToBoot();
            } else {
                printError(getString("MESSAGE_CANNOT_TALK_TO_BOOT"));
                if (Utilities.isWindows()) {
                    handleWindowsMadness();
                }
            }

        } catch (Commands32Exception ex) {
            ok = false;
            printError(getString("MESSAGE_INTERNAL", "updateFirmware exception"));
            logger.log(Level.SEVERE, "Commands32::updateFirmware, could not signal boot loader");
        }
        return ok;
    }

    /** this method assumes the existing is closed  ..
     *
     * @param pid
     * @return
     */
    private boolean reacquireTool(short pid) {
        // Scans the comm provider's USB tool list for a ready entry containing the VID:=PID pair,
        // such as 04D8:=00E1 for BOOT_PID, and connects to it, replacing tool. The scan stops at
        // the first matching entry whether or not the connect works, and returns true only when
        // Connect returns 0.
        boolean ok = false;

        if (comm == null) {
            comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            //check device tree for the tool with the given pid ..
            String stringPidVid = String.format("%04X:=%04X", MCHP_VID, pid);
            Map<Integer, String> toolMap = comm.GetCurrentToolList(null, "MPLABComm-USB(04D8),ThirdParty()",null, null);
            for (int i : toolMap.keySet()) {
                //look from map if our pid match ..and state is ready ..
                String devEntry = toolMap.get(i);
                if ((devEntry.contains(":=MPLABCommUSB") || devEntry.contains(":=MPLABComm-USB")) && comm.GetToolState(i, 0) == 1) {
                    if (devEntry.contains(stringPidVid)) {
                        int toolIndex = comm.GetToolIndex(0, devEntry);
                        if (toolIndex >= 0) {
                            tool = comm.GetTool(toolIndex);
                            if (tool == null) {
                                logger.log(Level.SEVERE, "Commands32::reacquireTool, could not GetTool");
                                break;
                            }
                            int status = tool.Connect();
                            if (status == 0) {
                                ok = true;
                                logger.log(Level.FINE, "Commands32::reacquireTool, connected");
                                break;
                            } else {
                                logger.log(Level.SEVERE, String.format("Commands32::reacquireTool, connect failed with value %d", status));
                                break;
                            }
                        }
                        logger.log(Level.SEVERE, "Commands32::reacquireTool, could not GetToolIndex");
                        break;
                    }
                }
            }
        } else {
            logger.log(Level.SEVERE, "Commands32::reacquireTool, could not looup MPLABCommProviderInterface");
        }

        return ok;
    }

    /**
     * Looks for a ready USB entry with the boot PID. Finding one leads to the driver-switcher
     * message; finding none prints nothing.
     */
    private void handleWindowsMadness() {
        boolean issueDriverSwitcherMessage = false;
        if (comm == null) {
            comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            //check device tree for newly attached  boot loader ..
            String stringPidVid = String.format("%04X:=%04X", MCHP_VID, BOOT_PID);
            Map<Integer, String> toolMap = comm.GetCurrentToolList(null, "MPLABComm-USB(04D8),ThirdParty()",null, null);
            for (int i : toolMap.keySet()) {
                //look from map if our pid match ..and state is ready ..
                String devEntry = toolMap.get(i);
                if ((devEntry.contains(":=MPLABCommUSB") || devEntry.contains(":=MPLABComm-USB")) && comm.GetToolState(i, 0) == 1) {
                    if (devEntry.contains(stringPidVid)) {
                        String[] fields = PlatformMPLABCommStringParser.splitFields(devEntry);
                        String driverVersion = PlatformMPLABCommStringParser.getDriverType(fields);
                        if (driverVersion != null && !"x".equalsIgnoreCase(driverVersion)) {
                            issueDriverSwitcherMessage = true;
                        }
                        issueDriverSwitcherMessage = true;
                        break;
                    }
                }
            }
        } else {
            logger.log(Level.SEVERE, "Commands32::reacquireTool, could not looup MPLABCommProviderInterface");
        }

        if (issueDriverSwitcherMessage) {
            printError(getString("MESSAGE_WINDOWS_DRIVER_SWITCHER_SIMPLE"));
        }
    }
}

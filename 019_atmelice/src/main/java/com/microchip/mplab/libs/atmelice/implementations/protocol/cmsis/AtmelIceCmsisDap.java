/*
 * Drives a CMSIS-DAP debug probe through an AIceNativeComInterface channel to reach an Arm debug
 * port, its access ports, target memory and core registers, plus the probe's UART and SWO trace
 * functions. Every command is a packet whose first byte is a command ID; SendRequest takes comLock
 * and sends it, and GetResponse reads the echoed reply and releases the lock. Single register
 * accesses go through DoDAP_ReadReg and DoDAP_WriteReg, batched ones through DoRegAccessBlock, and
 * bulk memory through DoRegReadRepeat and DoRegWriteRepeat, which send up to PacketCount block
 * requests before collecting their replies. Memory access writes SELECT with AP_Sel, programs CSW
 * for the access size, then goes through TAR and DRW; core registers are reached through the
 * banked registers at DHCSR. Connect must run first: it reads PacketSize and PacketCount, which
 * size every chunked transfer, and for SWD it also performs line reset, sticky clearing and
 * power-up.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.cmsis;

import com.microchip.mplab.lib.scripting.DeviceInterface;
import com.microchip.mplab.lib.scripting.DeviceInterfaceImplCommon;
import com.microchip.mplab.lib.scripting.ScriptLogger;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.DapProtocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AtmelIceCmsisDap extends DeviceInterfaceImplCommon implements DapProtocol {
    protected static final int RDDI_DAP_ERROR_MEMORY = 0x201A;
    /**
     * Internal result codes. The ones built on RDDI_DAP_ERR_START serve only as local result
     * values in the block repeat loops, where any value other than RDDI_SUCCESS ends in a
     * RuntimeException.
     */
    protected static final int RDDI_DAP_ERR_START = (0x1000);
    protected static final int RDDI_SUCCESS = 0;
    protected static final int RDDI_DAP_MULTI_REG_CMD_ERR = (RDDI_DAP_ERR_START + 0x00);

    protected static final int RDDI_DAP_OPERATION_TIMEOUT = (RDDI_DAP_ERR_START + 0xE);
    protected static final int RDDI_DAP_DP_STICKY_ERR = (RDDI_DAP_ERR_START + 0xF);

    protected static final int RDDI_DAP_OPERATION_FAILED = (RDDI_DAP_ERR_START + 0xD);

    /**
     * Bit values for the DP ABORT register, sent through WriteAbort: DAPABORT cancels a stalled
     * access after a WAIT reply, and each *CLR bit clears its matching sticky flag.
     */
    protected static final int DAPABORT = 0x00000001;
    protected static final int STKCMPCLR = 0x00000002;
    protected static final int STKERRCLR = 0x00000004;
    protected static final int WDERRCLR = 0x00000008;
    protected static final int ORUNERRCLR = 0x00000010;
    /**
     * Register IDs used by the transfer helpers: the low 16 bits pick a slot, 0 to 3 for DP
     * offsets 0x0 to 0xC and 4 to 7 for AP offsets 0x0 to 0xC in the bank currently selected.
     * Values from 0x8 up name special registers that each helper either handles on its own path or
     * rejects.
     */
    protected static final int DAP_REG_DP_0x0 = 0;
    protected static final int DAP_REG_DP_0x4 = 1;
    protected static final int DAP_REG_DP_0x8 = 2;
    protected static final int DAP_REG_DP_0xC = 3;
    protected static final int DAP_REG_AP_0x0 = 4;
    protected static final int DAP_REG_AP_0x4 = 5;
    protected static final int DAP_REG_AP_0x8 = 6;
    protected static final int DAP_REG_AP_0xC = 7;
    /**
     * The DP slot at offset 0x8 (SELECT), written before AP accesses to pick the access port and
     * its register bank.
     */
    protected static final int DAP_DP_REG_APSEL = (DAP_REG_DP_0x8);
    protected static final int DAP_REG_DP_ABORT = 0x8;
    protected static final int DAP_REG_JTAG_IDCODE = 0x9;
    protected static final int DAP_REG_DAP_IDR = 0xA;
    protected static final int DAP_REG_MATCH_MASK = 0x10;
    protected static final int DAP_REG_MATCH_RETRY = 0x11;
    /**
     * Flag bits OR'd onto a register ID. DAP_REG_RnW turns the entry into a read.
     * DAP_REG_WaitForValue, honoured only by DoRegAccessBlock and only together with RnW, turns it
     * into a match read that the probe repeats until the masked value equals the entry's data
     * word.
     */
    protected static final int DAP_REG_RnW = (0x00010000);

    protected static final int DAP_REG_WaitForValue = (0x00020000);
    /**
     * Masks the bank bits of an AP byte address; they are copied into SELECT while the low nibble
     * picks the register within that bank.
     */
    protected static final int APBANKSEL = (0xf0);

    /**
     * A DP byte address: ReadDPI and WriteDPI shift it right by 2, so 8 becomes DP slot 2, the
     * SELECT register.
     */
    protected static final byte DP_SELECT = (byte) 0x8;
    protected static final int DAP_AP_REG_CSW = 0x4;
    protected static final int DAP_AP_REG_TAR = 0x5;
    protected static final int DAP_AP_REG_DRW = 0x7;
    /**
     * Fixed allocation for outgoing packets; the number of entries per packet is computed from
     * PacketSize, not from this constant.
     */
    protected static final int DAP_MAX_PACKET_SIZE = 512;

    /**
     * Bits of the per-transfer request byte: bit 0 picks AP over DP, bit 1 marks a read, bits 2
     * and 3 carry address bits A2 and A3, and bits 4 and 5 mark match-value and match-mask
     * entries. For example, a read of AP offset 0xC is 0x01|0x02|0x04|0x08 = 0x0F.
     */
    protected static final int DAP_TRANSFER_APnDP = (1 << 0);
    protected static final int DAP_TRANSFER_RnW = (1 << 1);
    protected static final int DAP_TRANSFER_A2 = (1 << 2);
    protected static final int DAP_TRANSFER_A3 = (1 << 3);
    protected static final int DAP_TRANSFER_MATCH_VALUE = (1 << 4);
    protected static final int DAP_TRANSFER_MATCH_MASK = (1 << 5);

    /**
     * Acknowledge codes found in the reply's response byte; WAIT, FAULT and ERROR each lead to a
     * different recovery step in the transfer helpers.
     */
    protected static final int DAP_TRANSFER_OK = (1 << 0);
    protected static final int DAP_TRANSFER_WAIT = (1 << 1);
    protected static final int DAP_TRANSFER_FAULT = (1 << 2);
    protected static final int DAP_TRANSFER_ERROR = (1 << 3);
    protected static final int DAP_TRANSFER_MISMATCH = (1 << 4);

    /**
     * Command IDs: the first byte of each request, which the probe echoes as the first byte of its
     * reply, and every reader checks that echo.
     */
    protected static final byte ID_DAP_Info = 0x00;
    protected static final byte ID_DAP_LED = 0x01;
    protected static final byte ID_DAP_Connect = 0x02;
    protected static final byte ID_DAP_Disconnect = 0x03;
    protected static final byte ID_DAP_TransferConfigure = 0x04;
    protected static final byte ID_DAP_Transfer = 0x05;
    protected static final byte ID_DAP_TransferBlock = 0x06;
    protected static final byte ID_DAP_TransferAbort = 0x07;
    protected static final byte ID_DAP_Write_ABORT = 0x08;
    protected static final byte ID_DAP_Delay = 0x09;
    protected static final byte ID_DAP_ResetTarget = 0x0A;
    protected static final byte ID_DAP_SWJ_Pins = 0x10;
    protected static final byte ID_DAP_SWJ_Clock = 0x11;
    protected static final byte ID_DAP_SWJ_Sequence = 0x12;
    protected static final byte ID_DAP_SWD_Configure = 0x13;
    protected static final byte ID_DAP_JTAG_Sequence = 0x14;
    protected static final byte ID_DAP_JTAG_Configure = 0x15;
    protected static final byte ID_DAP_JTAG_IDCODE = 0x16;

    protected static final byte ID_DAP_SWO_TRANSPORT = 0x17;
    protected static final byte ID_DAP_SWO_MODE = 0x18;
    protected static final byte ID_DAP_SWO_BAUDRATE = 0x19;
    protected static final byte ID_DAP_SWO_CONTROL = 0x1A;
    protected static final byte ID_DAP_SWO_STATUS = 0x1B;
    protected static final byte ID_DAP_SWO_EXTENDED_STATUS = (byte) 0x1E;
    protected static final byte ID_DAP_SWO_DATA = 0x1C;

    protected static final byte ID_DAP_UART_Transport = 0x1F;
    protected static final byte ID_DAP_UART_Configure = 0x20;

    protected static final byte ID_DAP_UART_Control = 0x22;
    protected static final byte ID_DAP_UART_Status = 0x23;
    protected static final byte ID_DAP_UART_Transfer = 0x21;

    protected static final int ID_DAP_Invalid = 0xFF;

    /**
     * Info IDs passed to DAP_Info; Connect reads the packet size and packet count through them,
     * and getCapabilities reads the capability bits.
     */
    protected static final byte DAP_ID_VENDOR_NAME = 0x01;

    protected static final byte DAP_ID_PRODUCT_NAME = 0x2;

    protected static final byte DAP_ID_SERIAL_NUMBER = 0x3;

    protected static final byte DAP_ID_PROTOCOL_VERSION = 0x4;

    protected static final byte DAP_ID_TARGET_DEVICE_VENDOR = 0x5;

    protected static final byte DAP_ID_TARGET_DEVICE_NAME = 0x6;

    protected static final byte DAP_ID_TARGET_BOARD_VENDOR = 0x7;

    protected static final byte DAP_ID_TARGET_BOARD_NAME = 0x8;

    protected static final byte DAP_ID_PRODUCT_FIRMWARE_VERSION = 0x9;

    protected static final byte DAP_ID_CAPABILITIES = (byte) 0xF0;

    protected static final byte DAP_ID_TEST_DOMAIN_TMER = (byte) 0xF1;

    protected static final byte DAP_ID_UART_RECEIVE_BUFFER_SIZE = (byte) 0xFB;

    protected static final byte DAP_ID_UART_TRANSMIT_BUFFER_SIZE = (byte) 0xFC;

    protected static final byte DAP_ID_SWO_TRACE_BUFFER_SIZE = (byte) 0xFD;

    protected static final byte DAP_ID_PACKET_COUNT = (byte) 0xFE;

    protected static final byte DAP_ID_PACKET_SIZE = (byte) 0xFF;

    /**
     * Status byte values that replies to configuration commands carry at offset 1.
     */
    protected static final int DAP_OK = 0x00;

    protected static final int DAP_ERROR = 0xFF;
    /**
     * CSW field values; the size code is OR'd into CSW_Val0 for each access, and the block helpers
     * replace the increment field with single increment.
     */
    protected static final int CSW_SIZE = 0x00000007;

    protected static final int CSW_SIZE8 = 0x00000000;

    protected static final int CSW_SIZE16 = 0x00000001;

    protected static final int CSW_SIZE32 = 0x00000002;

    protected static final int CSW_ADDRINC = 0x00000030;

    protected static final int CSW_SADDRINC = 0x00000010;

    protected static final int CSW_DBGSTAT = 0x00000040;

    protected static final int CSW_HPROT = 0x02000000;

    protected static final int CSW_RESERVED = 16777216;

    protected static final int CSW_MSTRDBG = 536870912;
    /**
     * Byte addresses within an AP or DP, passed to WriteAP, ReadDPI and WriteDPI, which divide
     * them by 4 to get the slot; AP_DRW = 12 becomes AP slot 3.
     */
    protected static final byte AP_CSW = 0;
    protected static final byte AP_TAR = 4;
    protected static final byte AP_DRW = 12;
    /**
     * DP_CTRL_STAT = 4 maps to DP slot 1. DP_ABORT = 0 maps to DP slot 0, so WriteDPI(DP_ABORT,
     * ...) goes out as a plain DP write at offset 0 rather than through the Write_ABORT command
     * that WriteAbort uses.
     */
    protected static final byte DP_CTRL_STAT = 4;
    protected static final byte DP_ABORT = 0;
    /**
     * Sticky flag bits of CTRL/STAT, tested by ClearSticky and RDDI_DAP_CheckAndClearStickyError.
     */
    protected static final byte STICKYERR = 0x20;
    protected static final byte STICKYCMP = 0x10;
    protected static final byte STICKYORUN = 0x02;
    protected static final int TRNNORMAL = 0x00000000;
    protected static final int MASKLANE = 0x00000F00;
    protected static final int WDATAERR = 0x00000080;
    /**
     * Power-up and debug-reset request and acknowledge bits of CTRL/STAT, used by
     * RDDI_DAP_DebugInit through IssueCtrlStatCmd.
     */
    protected static final int CDBGRSTREQ = 0x04000000;
    protected static final int CDBGRSTACK = 0x08000000;
    protected static final int CDBGPWRUPREQ = 0x10000000;
    protected static final int CDBGPWRUPACK = 0x20000000;
    protected static final int CSYSPWRUPREQ = 0x40000000;
    protected static final int CSYSPWRUPACK = 0x80000000;
    /**
     * How many block requests DoRegReadRepeat and DoRegWriteRepeat send before they collect
     * replies; Connect overwrites the default with the probe's reported value.
     */
    int PacketCount = 4;
    /**
     * Set by DAP_Connect; selects SWD or JTAG handling in sticky-error clearing, ERROR recovery
     * and DebugInit.
     */
    boolean isSwd = true;
    /**
     * Probe packet size, replaced in Connect; it caps each TransferBlock at (PacketSize-5)/4 words
     * and each DAP_Transfer at (PacketSize-3)/5 entries, which for 512 gives 126 and 101.
     */
    int PacketSize = 512;
    /**
     * Largest block in one RDDI_DAP_ReadBlock or RDDI_DAP_WriteBlock call and the boundary that
     * memory loops split blocks at; it must be a power of two because RWPage-1 is used as an
     * address mask.
     */
    int RWPage = 1024;
    /**
     * DoRegAccessBlock throws unless a MATCH_RETRY entry's value equals this field; GetARMRegs and
     * SetARMRegs pass 100, which matches the default.
     */
    int MatchRetry = 100;
    /**
     * WaitRetry and IdleCycles are sent to the probe by TransferConfigure during an SWD Connect.
     */
    int WaitRetry = 250;
    byte IdleCycles = 0;
    int debugPort = 0;
    /**
     * DAP index byte placed at offset 1 of Transfer, TransferBlock, Write_ABORT and JTAG_IDCODE
     * requests; SWD_ReadID writes 0 there directly instead.
     */
    byte DAP_ID;
    /**
     * Held from SendRequest until GetResponse or unlockCom on the same thread, so another thread
     * cannot send between a request and its reply; being reentrant, nested sends on one thread
     * each add a hold that needs its own release.
     */
    Lock comLock = new ReentrantLock();
    AIceNativeComInterface com;

    /**
     * Only stores the channel and the logger; nothing is sent to the probe until Connect or
     * another command is called.
     */
    public AtmelIceCmsisDap(AIceNativeComInterface comInterface, ScriptLogger logger) {
        com = comInterface;
        DAP_ID = 0; //TODO : don't know for now, so set it to 0
        this.sl = logger;
    }

    /**
     * The reply is checked only for the echoed command ID and a length of at least two bytes; its
     * status byte is not examined.
     */
    public synchronized void SWD_Configure(byte configuration) {
        byte[] packet = new byte[2];
        packet[0] = ID_DAP_SWD_Configure;
        packet[1] = configuration;
        SendRequest(packet, 2);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_SWD_Configure) {
            return;
        }
        throw new RuntimeException("CommError");
    }

    /**
     * isSwd is recorded before the request goes out, so later recovery paths use the new mode even
     * if the reply check throws. Port byte 1 is sent for SWD and 0 otherwise, and the port byte
     * from the reply is returned.
     */
    public synchronized byte DAP_Connect(boolean isswd) {
        byte[] packet = new byte[2];
        isSwd = isswd;
        packet[0] = ID_DAP_Connect;
        packet[1] = (byte) (isSwd ? 1 : 0);

        SendRequest(packet, 2);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_Connect) {
            return packet[1];
        }
        throw new RuntimeException("CommError");
    }

    /**
     * Reply layout is [ID, length, data...]; the data bytes are returned without the header, and a
     * reply shorter than its unsigned length byte plus 2 throws.
     */
    public synchronized byte[] DAP_Info(byte info) {
        byte dataLength;
        byte[] packet = new byte[2];
        packet[0] = ID_DAP_Info;
        packet[1] = info;
        SendRequest(packet, 2);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_Info) {
            dataLength = packet[1];
            if (packet.length < (dataLength & 255) + 2) {
                throw new RuntimeException("CommError");
            }
            return Arrays.copyOfRange(packet, 2, dataLength + 2);
        }
        throw new RuntimeException("CommError");
    }

    /**
     * Chooses the width from the info length: 4 or 2 bytes are read little-endian, so a packet
     * size of bytes 0x00 0x02 yields 512, and 1 byte is returned as a signed Java byte. Any other
     * length, including an empty info, is logged and gives 0.
     */
    public synchronized long DAP_InfoInt(byte info) {
        byte[] packet = DAP_Info(info);
        if (packet.length == 4) {
            return fourByteArrayToInt(packet, 0);
        } else if (packet.length == 2) {
            return twoByteArrayToInt(packet, 0);
        } else if (packet.length == 1) {
            return packet[0];
        } else {
            String str = bytesToHex(packet, packet.length);
            sl.logLn("DAP_InfoInt returned a regular array . Use DAP_Info to retrieve it : " + str);
            return 0;
        }
    }

    /**
     * trim also removes trailing NUL padding, since it strips every character at or below U+0020
     * from both ends.
     */
    public synchronized String DAP_InfoString(byte info) {
        byte[] packet = DAP_Info(info);
        return new String(packet, StandardCharsets.UTF_8).trim();
    }

    /**
     * Packet is [ID, idle cycles, wait retry low/high, match retry low/high]; with the defaults 0,
     * 250 and 100 the body is 00 FA 00 64 00. Only a reply with status DAP_OK is accepted.
     */
    public synchronized void TransferConfigure(byte idlecycles, int waitretry, int matchretry) {
        byte[] packet = new byte[6];
        packet[0] = ID_DAP_TransferConfigure;
        packet[1] = idlecycles;
        packet[2] = (byte) (0xff & (waitretry >> 0));
        packet[3] = (byte) (0xff & (waitretry >> 8));
        packet[4] = (byte) (0xff & (matchretry >> 0));
        packet[5] = (byte) (0xff & (matchretry >> 8));
        SendRequest(packet, 6);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_TransferConfigure && packet[1] == DAP_OK) {
            return;
        }
        throw new RuntimeException("CommError");
    }

    /**
     * Goes through DoDAP_WriteReg's DAP_REG_DP_ABORT path, which uses the dedicated Write_ABORT
     * command with the low 32 bits of val.
     */
    public void WriteAbort(long val) {
        sl.logLn("WriteAbort %08x", 0xffffffffL & val);
        DoDAP_WriteReg(DAP_REG_DP_ABORT, (int) (0xffffffffL & val));
    }

    /**
     * logStart and logEnd bracket the read so the address and the value appear on one log line.
     */
    public long ReadDP(byte adr) {
        sl.logStart("ReadDP %d", adr);
        long r = ReadDPI(adr);
        sl.logEnd(" %08x", 0xffffffffL & r);
        return r;
    }

    /**
     * Turns a DP byte address into a slot, e.g. DP_CTRL_STAT 4 becomes DAP_REG_DP_0x4; the value
     * comes back as a sign-extended int widened to long.
     */
    protected long ReadDPI(byte adr) {
        return DoDAP_ReadReg(DAP_REG_DP_0x0 + (adr >> 2));
    }

    public void WriteDP(byte adr, long val) {
        sl.logLn("WriteDP %d 0%08x", (int) adr, 0xffffffffL & val);
        WriteDPI(adr, val);
    }

    /**
     * Only the low 32 bits of val reach the probe because of the int cast.
     */
    protected void WriteDPI(byte adr, long val) {
        DoDAP_WriteReg(DAP_REG_DP_0x0 + (adr >> 2), (int) val);
    }

    /**
     * OR'd into every SELECT write together with the bank bits taken from the AP address, so any
     * bank bits set here stay set in every AP access.
     */
    public int AP_Sel = 0;//TODO : initialize to 0x10 ?
    /**
     * Base CSW value: CSW_MSTRDBG|CSW_HPROT|CSW_RESERVED = 0x23000000 plus
     * CSW_DBGSTAT|CSW_SADDRINC = 0x50; each access ORs in its size code.
     */
    public long CSW_Val0 = 0x23000050;

    public long ReadAP(byte adr) {
        sl.logStart("ReadAP %d", adr);
        long r = ReadAPI(adr);
        sl.logEnd("%08x", 0xffffffffL & r);
        return r;
    }

    /**
     * Two transfers: SELECT gets AP_Sel plus the address bank, then the low nibble picks the slot.
     * For adr 0xFC, SELECT gets AP_Sel|0xF0 and the read goes to slot 4+3, AP offset 0xC.
     */
    protected long ReadAPI(byte adr) {
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel | (adr & APBANKSEL));
        adr = (byte) (adr & 0x0f);
        return DoDAP_ReadReg(DAP_REG_AP_0x0 + (adr >> 2));
    }

    /**
     * Same SELECT-then-slot sequence as ReadAPI, with a write in place of the read and no logging.
     */
    public void WriteAP(byte adr, long val) {
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel | (adr & APBANKSEL));
        adr = (byte) (adr & 0x0f);
        DoDAP_WriteReg(DAP_REG_AP_0x0 + (adr >> 2), (int) val);
    }

    /**
     * One DAP_Transfer with two entries: a write of the address to TAR, then a read of DRW.
     * DoRegAccessBlock stores read results back into regData, so the value appears in regData[1].
     * The caller must already have set SELECT and CSW.
     */
    public long RDDI_DAP_ReadData(long adr) {
        int[] regID = new int[2];
        int[] regData = new int[2];
        regID[0] = (DAP_REG_AP_0x4);
        regData[0] = (int) adr;
        regID[1] = (DAP_REG_AP_0xC | DAP_REG_RnW);
        DoRegAccessBlock(2, regID, regData);
        return 0xffffffffL & regData[1];
    }

    /**
     * Reads one core register through GetARMRegs and converts its 4 little-endian bytes to an
     * unsigned 32-bit value.
     */
    public long GetARMReg(int n) {
        byte[] val = new byte[4];
        GetARMRegs(val, n, n);
        return 0xffffffffL & fourByteArrayToInt(val, 0);
    }

    /**
     * Packs val little-endian into 4 bytes and writes that single register through SetARMRegs.
     */
    public void SetARMReg(int n, long val) {
        byte[] valArray = new byte[4];
        intToFourByteArray(val, valArray, 0);
        SetARMRegs(valArray, n, n);
    }

    /**
     * Reads core registers nStartRegIndex..nEndRegIndex into outRegs, 4 little-endian bytes each,
     * so outRegs needs 4*(count) bytes. The arrays hold 3 entries per register plus one, which
     * also covers the 4-entry setup batch for a single register.
     */
    private void GetARMRegs(byte[] outRegs, int nStartRegIndex, int nEndRegIndex)
    //[nStartIndex...nEndRegIndex] 32 bit values
    {
        int regID[] = new int[1 + 3 * (nEndRegIndex - nStartRegIndex + 1)];
        int regData[] = new int[1 + 3 * (nEndRegIndex - nStartRegIndex + 1)];
        regID[0] = (DAP_REG_MATCH_RETRY);
        regData[0] = 100;
        regID[1] = (DAP_REG_MATCH_MASK);
        regData[1] = (DAP_REG_RnW);
        int DHCSR = (0xE000EDF0);
        regID[2] = (DAP_REG_AP_0x4);
        regData[2] = (DHCSR);
        regID[3] = (DAP_REG_DP_0x8);
        regData[3] = (AP_Sel | 1 << 4);
        // Setup batch: a MATCH_RETRY of 100 that is checked locally and not sent, a match mask of
        // bit 16, TAR set to DHCSR, and SELECT set to bank 1. With that bank, AP offsets 0x0, 0x4
        // and 0x8 reach the banked data registers at 0xE000EDF0, 0xE000EDF4 and 0xE000EDF8.
        DoRegAccessBlock(4, regID, regData);
        int n;
        int i = 0;
        // For each register: write its number to 0xE000EDF4 (bit 16 clear means a read), repeat
        // reads of 0xE000EDF0 until bit 16 is set, then read the value from 0xE000EDF8. The setup
        // entries are overwritten from index 0 because they were already sent.
        for (n = nStartRegIndex; n <= nEndRegIndex; n++) {
            int reg = n;
            regID[0 + i] = (DAP_REG_AP_0x4);
            regData[0 + i] = (reg);
            regID[1 + i] = (DAP_REG_AP_0x0 | DAP_REG_RnW | DAP_REG_WaitForValue);
            regData[1 + i] = DAP_REG_RnW;
            regID[2 + i] = (DAP_REG_AP_0x8 | DAP_REG_RnW);
            i += 3;
        }
        // DoRegAccessBlock fills only plain reads, so each register's value lands in regData[2+i],
        // while the match-read entries keep their match value.
        DoRegAccessBlock(i, regID, regData);
        int outBufIdx = 0;
        i = 0;
        for (n = nStartRegIndex; n <= nEndRegIndex; n++) {
            // Logs only single-register reads and register 15, which keeps bulk reads from
            // flooding the log.
            if (nStartRegIndex == nEndRegIndex || n == 15) {
                sl.logLn("ReadReg %d %08x", n, 0x00000000FFFFFFFFL & regData[2 + i]);
            }
            outRegs[outBufIdx++] = (byte) ((regData[2 + i] >> 0) & 0xff);
            outRegs[outBufIdx++] = (byte) ((regData[2 + i] >> 8) & 0xff);
            outRegs[outBufIdx++] = (byte) ((regData[2 + i] >> 16) & 0xff);
            outRegs[outBufIdx++] = (byte) ((regData[2 + i] >> 24) & 0xff);
            i += 3;
        }
    }

    /**
     * Writes core registers from regs, 4 little-endian bytes each, using the same DHCSR bank-1
     * setup as GetARMRegs; the return value is always RDDI_SUCCESS because failures throw.
     */
    private int SetARMRegs(byte[] regs, int nStartRegIndex, int nEndRegIndex)
    //[nStartRegIndex...nEndRegIndex] 32 bit values
    {
        int regID[] = new int[4 + 3 * (nEndRegIndex - nStartRegIndex + 1)];
        int regData[] = new int[4 + 3 * (nEndRegIndex - nStartRegIndex + 1)];
        regID[0] = (DAP_REG_MATCH_RETRY);
        regData[0] = 100;
        regID[1] = (DAP_REG_MATCH_MASK);
        regData[1] = (DAP_REG_RnW);
        int DHCSR = (0xE000EDF0);
        regID[2] = (DAP_REG_AP_0x4);
        regData[2] = (DHCSR);
        regID[3] = (DAP_REG_DP_0x8);
        regData[3] = (AP_Sel | 1 << 4);
        DoRegAccessBlock(4, regID, regData);
        int n;
        int i = 0;
        // For each register: put the value in 0xE000EDF8, write the register number with bit 16
        // set to 0xE000EDF4 to request the write, then wait until bit 16 of 0xE000EDF0 is set
        // before the next register.
        for (n = nStartRegIndex; n <= nEndRegIndex; n++) {
            regID[0 + i] = (DAP_REG_AP_0x8);
            int oIdx = 4 * (n - nStartRegIndex);
            regData[0 + i] = fourByteArrayToInt(regs, oIdx);
            sl.logLn("WriteReg %d %08x", n, 0x00000000FFFFFFFFL & regData[0 + i]);
            regID[1 + i] = (DAP_REG_AP_0x4);
            regData[1 + i] = DAP_REG_RnW | n;
            regID[2 + i] = (DAP_REG_AP_0x0 | DAP_REG_RnW | DAP_REG_WaitForValue);
            regData[2 + i] = DAP_REG_RnW;
            i += 3;
        }
        DoRegAccessBlock(i, regID, regData);
        return RDDI_SUCCESS;
    }


    /**
     * Last DHCSR value seen by ReadD32 or written by WriteD32, so repeated polling reads of
     * 0xE000EDF0 are logged only when the value changes.
     */
    private long oldDHCSR = 0;

    //variables for use with the implementation class
    DeviceInterface.Tif tif;

    /**
     * 32-bit read: SELECT to AP_Sel, CSW with word size, then TAR plus DRW. Reads of 0xE000EDF0
     * skip the bracketed log and log a line only when the value differs from oldDHCSR.
     */
    public long ReadD32(long adr) {
        if (adr != 0xE000EDF0L) {
            sl.logStart("Read32 %08x ", (0xffffffffL & adr));
        }
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE32;
        WriteAP(AP_CSW, CSW_Val);
        long v = RDDI_DAP_ReadData(adr);
        if (adr != 0xE000EDF0L) {
            sl.logEnd("%08x", v);
        } else {
            if (v != oldDHCSR) {
                sl.logLn("Read32 %08x %08x", (0xffffffffL & adr), (0xffffffffL & v));
                oldDHCSR = v;
            }
        }
        return v;
    }

    /**
     * Logs around ReadD16I; the value returned is already shifted down to the low 16 bits.
     */
    public int ReadD16(long adr) {
        sl.logStart("Read16  %08x ", 0xffffffffL & adr);
        int v = ReadD16I(adr);
        sl.logEnd("%04x", v);
        return v;
    }

    /**
     * The read returns the whole 32-bit DRW word, so the halfword is taken from the lane given by
     * address bit 1: adr 0x20000002 shifts by (2<<3) = 16 and returns the upper half.
     */
    protected int ReadD16I(long adr) {
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE16;
        WriteAP(AP_CSW, CSW_Val);
        long v = RDDI_DAP_ReadData(adr);
        v = 0x0000FFFF & (v >> (int) ((adr & 2) << 3));
        return (int) v;
    }

    // Read an unsigned byte
    public int Read8(long adr) {
        return ReadD8(adr);
    }

    // Read an unsigned 16-bit integer
    public int Read16(long adr) {
        return ReadD16(adr);
    }

    // Read a 32-bit integer
    public long Read32(long adr) {
        return ReadD32(adr);
    }

    public void Write8(long adr, int val) {
        WriteD8(adr, val);
    }

    public void Write16(long adr, int val) {
        WriteD16(adr, val);
    }

    public void Write32(long adr, long val) {
        WriteD32(adr, val);
    }

    /**
     * Writes the whole of src starting at adr through the alignment-splitting memory writer.
     */
    public void WriteJBA(long adr, byte[] src) {
        WriteMemJBA(adr, src, 0, src.length);
    }

    /**
     * Fills the whole of dest from memory starting at adr through the alignment-splitting memory
     * reader.
     */
    public void ReadJBA(long adr, byte[] dest) {
        ReadMemJBA(adr, dest, 0, dest.length);
    }

    // Read an unsigned byte
    public int ReadD8(long adr) {
        sl.logStart("Read8   %08x ", 0xffffffffL & adr);
        int r = ReadD8I(adr);
        sl.logEnd("%02x", r);
        return r;
    }

    /**
     * Picks the byte lane from the low two address bits: adr ending in 3 shifts by 24, so the top
     * byte of the DRW word is returned as 0..255.
     */
    private int ReadD8I(long adr) {
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE8;
        WriteAP(AP_CSW, CSW_Val);
        long v = RDDI_DAP_ReadData(adr);
        v = 0xff & (v >> (int) ((adr & 3) << 3));
        return (int) v;
    }

    /**
     * One DAP_Transfer with two entries, a write of the address to TAR and a write of val to DRW;
     * SELECT and CSW must already be set.
     */
    private void RDDI_DAP_WriteData(long adr, int val) {
        int[] regID = new int[2];
        int[] regData = new int[2];
        regID[0] = (DAP_REG_AP_0x4);
        regData[0] = (int) adr;
        regID[1] = (DAP_REG_AP_0xC);
        regData[1] = val;
        DoRegAccessBlock(2, regID, regData);
    }

    /**
     * Writing DHCSR also updates oldDHCSR, so a following read that returns the written value is
     * not logged again.
     */
    public void WriteD32(long adr, long val) {
        sl.logLn("Write32 %08x %08x", (0xffffffffL & adr), val);

        if (adr == 0xE000EDF0L) {
            oldDHCSR = val;
        }
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE32;
        WriteAP(AP_CSW, CSW_Val);
        RDDI_DAP_WriteData(adr, (int) val);
    }

    /**
     * The value is moved into the lane given by address bit 1, e.g. val 0x1234 at an address
     * ending in 2 is sent as 0x12340000.
     */
    public void WriteD16(long adr, int val) {
        sl.logLn("Write16 %08x %04x", (0xffffffffL & adr), 0xffff & val);
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE16;
        WriteAP(AP_CSW, CSW_Val);
        long v = val << (int) ((adr & 2) << 3);
        RDDI_DAP_WriteData(adr, (int) v);
    }

    /**
     * The value is moved into the lane given by the low two address bits, e.g. 0xAB at an address
     * ending in 3 is sent as 0xAB000000.
     */
    public void WriteD8(long adr, int val) {
        sl.logLn("Write8 %08x %02x", (0xffffffffL & adr), 0xff & val);
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE8;
        WriteAP(AP_CSW, CSW_Val);
        long v = val << (int) ((adr & 3) << 3);
        RDDI_DAP_WriteData(adr, (int) v);
    }

    /**
     * Reads CTRL/STAT and returns true when it found and cleared an error. SWD clears STICKYERR or
     * WDATAERR through the ABORT register, while JTAG writes the read value back to CTRL/STAT.
     */
    public boolean RDDI_DAP_CheckAndClearStickyError() {

        long dp_stat = ReadDPI(DP_CTRL_STAT);
        if (isSwd) {
            if (0 != (dp_stat & (STICKYERR | WDATAERR))) {
                sl.logLn("SwdAbort %08x", dp_stat);
                WriteAbort(STKERRCLR | WDERRCLR);
                return true;
            }
        } else {
            if (0 != (dp_stat & (STICKYERR))) {
                sl.logLn("JtagAbort %08x", dp_stat);
                WriteDPI(DP_CTRL_STAT, dp_stat);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads nMany bytes from adr as 32-bit words with a single TAR write, so nMany must be a
     * non-zero multiple of 4 no larger than RWPage; other values throw before anything is sent.
     */
    void RDDI_DAP_ReadBlock(long adr, byte[] pB, int nMany) {
        if (nMany == 0 || 0 != (nMany & 0x3) || nMany > RWPage) {
            throw new RuntimeException("Invalid args");
        }
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE32;
        // The increment field is reset and set to single increment so TAR advances 4 bytes after
        // each DRW read.
        CSW_Val &= (~(CSW_ADDRINC));
        CSW_Val |= (CSW_SADDRINC | CSW_SIZE32);
        WriteAP(AP_CSW, CSW_Val);
        WriteAP(AP_TAR, (int) adr);
        DoRegReadRepeat(nMany >> 2, DAP_REG_AP_0xC, pB);
        RDDI_DAP_CheckAndClearStickyError();
    }

    /**
     * Reads numRepeats words from one register with TransferBlock commands and stores them
     * little-endian in dataArray, which needs 4*numRepeats bytes. Requests are sent without
     * waiting until PacketCount are outstanding or the last chunk is sent, and then all
     * outstanding replies are read in order.
     */
    synchronized void DoRegReadRepeat(int numRepeats, int regID, byte[] dataArray) {
        byte[] packet;
        packet = new byte[DAP_MAX_PACKET_SIZE];
        int count;
        boolean reset;
        reset = false;
        int result;
        int cnt;
        byte request;
        byte response;
        int frame = 0;
        int ofs = 0;
        int num = 0;
        int index;
        byte id;
        result = 0;
        count = 0;
        // Each pass sends one chunk: with PacketSize 512 at most 126 words, so 300 words go out as
        // 126, 126 and 48. count keeps requested words minus words the probe reports as done.
        while (num < numRepeats) {
            cnt = numRepeats - num;
            if (cnt > (PacketSize - 5) / 4) {
                cnt = (PacketSize - 5) / 4;
            }
            count += cnt;
            id = ID_DAP_TransferBlock;
            packet[0] = id;
            packet[1] = DAP_ID;
            packet[2] = (byte) (0xff & (cnt >> 0));
            packet[3] = (byte) (0xff & (cnt >> 8));
            // Only slots 0 to 7 can be repeated; the request byte is the same register encoding as
            // in DoDAP_ReadReg with the read bit set.
            switch (regID & 0xFFFF) {
                case DAP_REG_DP_0x0:
                    request = (byte) (DAP_TRANSFER_RnW);
                    break;
                case DAP_REG_DP_0x4:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_DP_0x8:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_A3);
                    break;
                case DAP_REG_DP_0xC:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_AP_0x0:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_APnDP);
                    break;
                case DAP_REG_AP_0x4:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_APnDP | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_AP_0x8:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_APnDP | DAP_TRANSFER_A3);
                    break;
                case DAP_REG_AP_0xC:
                    request = (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_APnDP | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_DAP_IDR:
                case DAP_REG_DP_ABORT:
                case DAP_REG_JTAG_IDCODE:
                case DAP_REG_MATCH_MASK:
                case DAP_REG_MATCH_RETRY:
                    throw new RuntimeException("RDDI_DAP_REGISTER_NOT_SUPPORTED");
                default:
                    throw new RuntimeException("RDDI_DAP_BAD_REGISTER_ID");
            }
            packet[4] = request;
            index = 5;
            num += cnt;
            // Takes comLock; the finally block below releases it once for each chunk sent, whether
            // or not replies were read on this pass.
            SendRequest(packet, index);
            try {
                frame += 1;
                // With PacketCount 4 and 300 words, frame only reaches 3 when the final chunk is
                // sent, so the loop below reads 3 replies.
                if (frame == PacketCount || num == numRepeats) {
                    do {
                        packet = GetResponseUnsafe();
                        if (packet.length == 0) {
                            // Transfer timeout, abort transfer
                            TransferAbort();
                            packet = GetResponseUnsafe();
                            if (packet.length == 0) {
                                throw new RuntimeException("RDDI_COMMUNICATION_ERROR");
                            }
                        }
                        // A reply must hold at least the ID, a two-byte transfer count and the
                        // acknowledge byte, and must echo TransferBlock.
                        if (packet.length < 4 || packet[0] != id) {
                            throw new RuntimeException("RDDI_COMMUNICATION_ERROR");
                        }
                        cnt = twoByteArrayToInt(packet, 1);
                        response = packet[3];

                        count -= cnt;
                        index = 4;
                        // Copies the words the probe reports, and the ofs bound stops the copy
                        // from running past the numRepeats words dataArray holds.
                        while (cnt-- != 0 && (ofs + 1) <= numRepeats) {
                            dataArray[ofs * 4 + 0] = packet[index++];
                            dataArray[ofs * 4 + 1] = packet[index++];
                            dataArray[ofs * 4 + 2] = packet[index++];
                            dataArray[ofs * 4 + 3] = packet[index++];
                            ofs += 1;
                        }
                        // DAP_TRANSFER_ERROR falls through to default, so it both requests an SWD
                        // reset and records RDDI_DAP_OPERATION_FAILED; a later OK reply does not
                        // clear an earlier failure.
                        switch (response) {
                            case DAP_TRANSFER_OK:
                                break;
                            case DAP_TRANSFER_FAULT:
                                result = RDDI_DAP_DP_STICKY_ERR;
                                break;
                            case DAP_TRANSFER_WAIT:
                                result = RDDI_DAP_OPERATION_TIMEOUT;
                                break;
                            case DAP_TRANSFER_ERROR:
                                reset = true;
                            default:
                                result = RDDI_DAP_OPERATION_FAILED;
                                break;
                        }
                        frame -= 1;
                    }
                    while (0 != frame);
                    // Recovery runs only after all outstanding replies have been read, so the
                    // reset or ABORT write does not interleave with pending replies.
                    if (reset && isSwd) {
                        SWD_Reset();
                    }
                    // A successful acknowledge with fewer words transferred than requested still
                    // counts as a failure.
                    if (count != 0 && RDDI_SUCCESS == result) {
                        result = RDDI_DAP_MULTI_REG_CMD_ERR;
                    }
                    if (RDDI_DAP_DP_STICKY_ERR == result) {
                        WriteAbort(STKERRCLR | WDERRCLR);
                    } else if (result == RDDI_DAP_OPERATION_TIMEOUT) {
                        WriteAbort(DAPABORT);
                    }
                    if (RDDI_SUCCESS != result) {
                        // The exception message carries the last acknowledge byte, not the
                        // internal result code.
                        throw new RuntimeException("DAP transfer error " + Integer.toString((int) response));
                    }

                }
            } finally {
                unlockCom();
            }
        } // End Send Request number of repeats ///
    }

    /**
     * Write counterpart of RDDI_DAP_ReadBlock with the same rules for nMany: a non-zero multiple
     * of 4 up to RWPage, one TAR write, single increment, then a sticky-error check.
     */
    void RDDI_DAP_WriteBlock(long adr, byte[] pB, int nMany)
    // Write up to RWPage bytes //
    {
        if (nMany == 0 || 0 != (nMany & 0x3) || nMany > RWPage) {
            throw new RuntimeException("Invalid args");
        }
        DoDAP_WriteReg(DAP_DP_REG_APSEL, AP_Sel);
        long CSW_Val = CSW_Val0 | CSW_SIZE32;
        CSW_Val &= (~(CSW_ADDRINC));
        CSW_Val |= (CSW_SADDRINC);
        WriteAP(AP_CSW, CSW_Val);
        WriteAP(AP_TAR, adr);
        DoRegWriteRepeat(nMany >> 2, DAP_REG_AP_0xC, pB);
        RDDI_DAP_CheckAndClearStickyError();
    }

    /**
     * Like DoRegReadRepeat, but the data words travel inside each TransferBlock request and
     * replies carry only counts. Result checks and recovery run after every pass, so a failure
     * recorded while draining replies is thrown before the next chunk is sent.
     */
    synchronized void DoRegWriteRepeat(int numRepeats, int regID, byte[] dataArray) {
        byte[] packet = new byte[DAP_MAX_PACKET_SIZE];
        int cnt;
        int count = 0;
        int frame = 0;
        boolean reset = false;
        int result = 0;
        byte request;
        byte response;
        int index;
        byte id;
        int num = 0;
        while (num < numRepeats) {
            cnt = numRepeats - num;
            if (cnt > (PacketSize - 5) / 4) {
                cnt = (PacketSize - 5) / 4;
            }
            count += cnt;
            id = ID_DAP_TransferBlock;
            packet[0] = id;
            packet[1] = DAP_ID;
            packet[2] = (byte) (0xff & (cnt >> 0));
            packet[3] = (byte) (0xff & (cnt >> 8));
            switch (regID & 0xFFFF) {
                case DAP_REG_DP_0x0:
                    request = (byte) 0;
                    break;
                case DAP_REG_DP_0x4:
                    request = (byte) (DAP_TRANSFER_A2);
                    break;
                case DAP_REG_DP_0x8:
                    request = (byte) (DAP_TRANSFER_A3);
                    break;
                case DAP_REG_DP_0xC:
                    request = (byte) (DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_AP_0x0:
                    request = (byte) (DAP_TRANSFER_APnDP);
                    break;
                case DAP_REG_AP_0x4:
                    request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_AP_0x8:
                    request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3);
                    break;
                case DAP_REG_AP_0xC:
                    request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                    break;
                case DAP_REG_DAP_IDR:
                case DAP_REG_DP_ABORT:
                case DAP_REG_JTAG_IDCODE:
                case DAP_REG_MATCH_MASK:
                case DAP_REG_MATCH_RETRY:
                    throw new RuntimeException("RDDI_DAP_REGISTER_NOT_SUPPORTED");
                default:
                    throw new RuntimeException("RDDI_DAP_BAD_REGISTER_ID");
            }
            packet[4] = request;
            index = 5;
            // Copies cnt little-endian words from dataArray starting at word num, advancing num so
            // the outer loop condition sees progress.
            while (cnt-- != 0) {
                packet[index++] = dataArray[4 * num + 0];
                packet[index++] = dataArray[4 * num + 1];
                packet[index++] = dataArray[4 * num + 2];
                packet[index++] = dataArray[4 * num + 3];
                ++num;
            }
            SendRequest(packet, index);
            try {
                frame += 1;
                if (frame == PacketCount || num == numRepeats) {
                    do {
                        // Wait for command response

                        packet = GetResponseUnsafe();
                        if (packet.length == 0) {
                            // Transfer timeout, abort transfer
                            TransferAbort();
                            packet = GetResponseUnsafe();
                            if (packet.length == 0) {
                                throw new RuntimeException("RDDI_COMMUNICATION_ERROR");
                            }
                        }
                        if (packet.length < 4 || packet[0] != id) {
                            throw new RuntimeException("RDDI_COMMUNICATION_ERROR2");
                        }
                        cnt = twoByteArrayToInt(packet, 1);
                        response = packet[3];
                        count -= cnt;
                        switch (response) {
                            case DAP_TRANSFER_OK:
                                break;
                            case DAP_TRANSFER_FAULT:
                                result = RDDI_DAP_DP_STICKY_ERR;
                                break;
                            case DAP_TRANSFER_WAIT:
                                result = RDDI_DAP_OPERATION_TIMEOUT;
                                break;
                            case DAP_TRANSFER_ERROR:
                                reset = true;
                            default:
                                result = RDDI_DAP_OPERATION_FAILED;
                                break;
                        }
                        frame -= 1;
                    }
                    while (0 != frame);
                    if (reset && isSwd) {
                        SWD_Reset();
                    }
                    if (count != 0 && RDDI_SUCCESS == result) {
                        result = RDDI_DAP_MULTI_REG_CMD_ERR;
                    }
                }
            } finally {
                unlockCom();
            }

            if (RDDI_DAP_DP_STICKY_ERR == result) {
                WriteAbort(STKERRCLR | WDERRCLR);
            } else if (result == RDDI_DAP_OPERATION_TIMEOUT) {
                WriteAbort(DAPABORT);
            }
            if (RDDI_SUCCESS != result) {
                // Unlike the read loop, the message carries the internal result code.
                throw new RuntimeException("DAP transfer error " + Integer.toString(result));
            }
        } // End Send Request number of repeats ///
    }

    /**
     * Reads nMany bytes starting at nAdr using aligned accesses. For nAdr 0x1001 and nMany 9: one
     * byte at 0x1001, a halfword at 0x1002, a 4-byte block at 0x1004, then a halfword at 0x1008.
     * Each single access is followed by a sticky-error check; pB must hold nMany bytes.
     */
    void RDDI_DAP_ReadARMMem(long nAdr, byte[] pB, int nMany) {
        int pBI = 0;
        int n;
        int nBytes = nMany;
        int val;
        if (0 != (0x1 & nAdr) && nMany > 0) {
            long oldAdr = nAdr;
            nAdr = nAdr + 1;
            pB[pBI++] = (byte) ReadD8I(oldAdr);
            RDDI_DAP_CheckAndClearStickyError();
            nMany--;
        }
        if (0 != (0x2 & nAdr) && nMany >= 2) {
            val = ReadD16I(nAdr);
            pB[pBI++] = (byte) (val & 0xff);
            pB[pBI++] = (byte) (val >> 8);
            RDDI_DAP_CheckAndClearStickyError();
            nAdr += 2;
            nMany -= 2;
        }
        byte[] pg = new byte[RWPage];
        while (nMany >= 4) {
            // A block stops at the next RWPage boundary. With RWPage 1024 and nAdr 0x20000310,
            // 0x310 = 784 gives 240 bytes; a shorter remainder is rounded down to whole words and
            // the leftover goes to the halfword and byte steps.
            n = (int) (RWPage - (nAdr & (RWPage - 1)));
            if (nMany < n) {
                n = nMany & (~3);
            }
            RDDI_DAP_ReadBlock(nAdr, pg, n);
            for (int idx = 0; idx < n; ++idx) {
                pB[pBI++] = pg[idx];
            }
            nAdr += n;
            nMany -= n;
        }
        if (nMany >= 2) {
            val = ReadD16I(nAdr);
            pB[pBI++] = (byte) (val & 0xff);
            pB[pBI++] = (byte) (val >> 8);
            RDDI_DAP_CheckAndClearStickyError();
            nAdr += 2;
            nMany -= 2;
        }
        if (nMany > 0) {
            pB[pBI++] = (byte) ReadD8I(nAdr);
            RDDI_DAP_CheckAndClearStickyError();
            nAdr += 1;
            nMany -= 1;
        }
    } // RDDI_DAP_ReadARMMem

    /**
     * Reads into a temporary array and then copies it to pB at ofs, so the reader always works
     * from index 0.
     */
    void ReadMemJBA(long nAdr, byte[] pB, int ofs, int nMany) {
        byte[] pSub = new byte[nMany];
        RDDI_DAP_ReadARMMem(nAdr, pSub, nMany);
        System.arraycopy(pSub, 0, pB, ofs, nMany);
    }

    /**
     * Copies nMany bytes from pB at ofs into a temporary array so the writer always starts at
     * index 0.
     */
    void WriteMemJBA(long nAdr, byte[] pB, int ofs, int nMany) {
        byte[] pSub = new byte[nMany];
        System.arraycopy(pB, ofs, pSub, 0, nMany);
        RDDI_DAP_WriteARMMem(nAdr, pSub, nMany);
    }

    /**
     * Write counterpart of RDDI_DAP_ReadARMMem with the same split: a leading byte if the address
     * is odd, a halfword if bit 1 is set, page-bounded word blocks, then a trailing halfword and
     * byte.
     */
    void RDDI_DAP_WriteARMMem(long nAdr, byte[] pB, int nMany) {
        int pBI = 0;
        if (0 != (0x1 & nAdr) && nMany > 0) {
            long oldAdr = nAdr;
            nAdr = nAdr + 1;
            WriteD8(oldAdr, pB[pBI++]);
            RDDI_DAP_CheckAndClearStickyError();
            nMany--;
        }
        if (0 != (0x2 & nAdr) && nMany >= 2) {
            // The halfword is built little-endian from two unsigned bytes, e.g. 0x34, 0x12 gives
            // 0x1234; WriteD16 then places it in the right lane.
            WriteD16(nAdr, (pB[pBI + 0] & 0xff) + 256 * (pB[pBI + 1] & 0xff));
            RDDI_DAP_CheckAndClearStickyError();
            pBI += 2;
            nAdr += 2;
            nMany -= 2;
        }
        byte[] pg = new byte[RWPage];
        int n;
        while (nMany >= 4) {
            n = (int) (RWPage - (nAdr & (RWPage - 1)));
            if (nMany < n) {
                n = nMany & (~3);
            }
            for (int idx = 0; idx < n; ++idx) {
                pg[idx] = pB[pBI++];
            }
            RDDI_DAP_WriteBlock(nAdr, pg, n);
            nAdr += n;
            nMany -= n;
        }
        if (nMany >= 2) {
            WriteD16(nAdr, (pB[pBI + 0] & 0xff) + 256 * (pB[pBI + 1] & 0xff));
            RDDI_DAP_CheckAndClearStickyError();
            pBI += 2;
            nAdr += 2;
            nMany -= 2;
        }
        if (nMany > 0) {
            WriteD8(nAdr, pB[pBI++]);
            RDDI_DAP_CheckAndClearStickyError();
            nAdr += 1;
            nMany -= 1;
        }
    } // RDDI_DAP_WriteARMMem

    /**
     * Writes req to CTRL/STAT and, when reqAck is non-zero, reads it back until all reqAck bits
     * are set. tick++ < 5 allows 6 attempts in total, each one rewriting req, before returning
     * false.
     */
    public boolean IssueCtrlStatCmd(long req, long reqAck) {
        long val;
        int tick = 0;
        do {
            WriteDPI(DP_CTRL_STAT, req);
            if (reqAck == 0) {
                return true;
            }
            val = ReadDPI(DP_CTRL_STAT);
            if ((val & reqAck) == reqAck) {
                return true;
            }
        } while (tick++ < 5);
        return false;
    }

    /**
     * Order matters: SELECT is cleared, debug and system power-up are requested and must be
     * acknowledged, SWD sticky flags are cleared, a debug reset is requested, and then CTRL/STAT
     * is written once more with the power-up bits and MASKLANE. Returns RDDI_SUCCESS or throws.
     */
    public int RDDI_DAP_DebugInit() {
        WriteDPI(DP_SELECT, 0);
        if (!IssueCtrlStatCmd(CDBGPWRUPREQ | CSYSPWRUPREQ, CDBGPWRUPACK | CSYSPWRUPACK)) {
            throw new RuntimeException("Failed to power up debug module");
        }
        if (isSwd) {
            WriteAbort(STKCMPCLR | STKERRCLR | WDERRCLR | ORUNERRCLR);
        }
        // The result is ignored, so a target that never acknowledges the debug reset does not stop
        // initialisation.
        IssueCtrlStatCmd(CSYSPWRUPREQ | CDBGPWRUPREQ | CDBGRSTREQ, CDBGRSTACK);
        if (!IssueCtrlStatCmd(CSYSPWRUPREQ | CDBGPWRUPREQ | (isSwd ? 0 : 50) | TRNNORMAL | MASKLANE, 0)) {
            throw new RuntimeException("Failed to write power up core and debug module");
        }
        return RDDI_SUCCESS;
    }

    /**
     * Reads one register with a single-entry DAP_Transfer and returns its 32 bits. The JTAG ID
     * code uses its own command and is refused in SWD mode, and the other special IDs throw before
     * anything is sent.
     */
    public synchronized int DoDAP_ReadReg(int regID) {
        byte[] packet = new byte[DAP_MAX_PACKET_SIZE];
        byte id;
        byte request;
        switch (regID & 0xFFFF) {
            case DAP_REG_DP_0x0:
                request = (byte) (DAP_TRANSFER_RnW);
                break;
            case DAP_REG_DP_0x4:
                request = (byte) (DAP_TRANSFER_A2 | DAP_TRANSFER_RnW);
                break;
            case DAP_REG_DP_0x8:
                request = (byte) (DAP_TRANSFER_A3 | DAP_TRANSFER_RnW);
                break;
            case DAP_REG_DP_0xC:
                request = (byte) (DAP_TRANSFER_A3 | DAP_TRANSFER_A2 | DAP_TRANSFER_RnW);
                break;
            case DAP_REG_AP_0x0:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_RnW);
                break;
            case DAP_REG_AP_0x4:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_RnW | DAP_TRANSFER_A2);
                break;
            case DAP_REG_AP_0x8:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_RnW | DAP_TRANSFER_A3);
                break;
            case DAP_REG_AP_0xC:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_RnW | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                break;
            case DAP_REG_DAP_IDR:
            case DAP_REG_DP_ABORT:
            case DAP_REG_MATCH_MASK:
            case DAP_REG_MATCH_RETRY:
                throw new RuntimeException("DAP_RegNotSupported");
            case DAP_REG_JTAG_IDCODE:
                if (isSwd) {
                    throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
                }
                id = ID_DAP_JTAG_IDCODE;
                packet[0] = id;
                packet[1] = DAP_ID;
                SendRequest(packet, 2);
                packet = GetResponse();
                // The JTAG_IDCODE reply is [ID, status, 4-byte code] and needs DAP_OK.
                if (packet.length >= 6 && packet[0] == id && packet[1] == DAP_OK) {
                    return fourByteArrayToInt(packet, 2);
                } else {
                    throw new RuntimeException("Comm error");
                }
            default:
                throw new RuntimeException("DAP_RegBadId");
        }

        // Request layout is [Transfer ID, DAP index, count 1, request byte]; the reply is [ID,
        // transfers done, acknowledge, value...].
        byte response;
        id = ID_DAP_Transfer;
        packet[0] = id;
        packet[1] = DAP_ID;
        packet[2] = (byte) (0x1);
        packet[3] = request;
        SendRequest(packet, 4);
        packet = GetResponse();
        // The reply array's length equals com.GetPacketSize(), so this branch runs when that is
        // zero. TransferAbort's send takes comLock again, and the second GetResponse both reads
        // the retried reply and releases it.
        if (packet.length == 0) {
            // Transfer timeout, abort transfer
            TransferAbort();
            packet = GetResponse();
        }
        if (packet.length >= 3 && packet[0] == id) {
            response = packet[2];
        } else {
            throw new RuntimeException("Comm error");
        }
        // OK must also report exactly one completed transfer. WAIT writes DAPABORT, FAULT clears
        // the sticky and write-data errors, and ERROR redoes the SWD line reset; each then throws.
        switch (response & 0xFF) {
            case DAP_TRANSFER_OK:
                if (packet[1] != 1) {
                    throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
                }
                return fourByteArrayToInt(packet, 3);
            case DAP_TRANSFER_WAIT:
                WriteAbort(DAPABORT);
                throw new RuntimeException("Timeout");
            case DAP_TRANSFER_FAULT:
                WriteAbort(STKERRCLR | WDERRCLR);
                throw new RuntimeException("TransferFault");
            case DAP_TRANSFER_ERROR:
                if (isSwd) {
                    SWD_Reset();
                }
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
            default:
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED2");
        }
    }

    /**
     * Writes one register with a single-entry DAP_Transfer carrying the 32-bit value
     * little-endian. The ABORT register instead goes through the Write_ABORT command.
     */
    public synchronized void DoDAP_WriteReg(int regID, int value) {
        byte[] packet = new byte[DAP_MAX_PACKET_SIZE];
        byte id;
        byte request;
        switch (regID & 0xFFFF) {
            case DAP_REG_DP_0x0:
                request = (byte) 0;
                break;
            case DAP_REG_DP_0x4:
                request = (byte) (DAP_TRANSFER_A2);
                break;
            case DAP_REG_DP_0x8:
                request = (byte) (DAP_TRANSFER_A3);
                break;
            case DAP_REG_DP_0xC:
                request = (byte) (DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                break;
            case DAP_REG_AP_0x0:
                request = (byte) (DAP_TRANSFER_APnDP);
                break;
            case DAP_REG_AP_0x4:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A2);
                break;
            case DAP_REG_AP_0x8:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3);
                break;
            case DAP_REG_AP_0xC:
                request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                break;
            // Write_ABORT layout is [ID, DAP index, value in 4 little-endian bytes], and its reply
            // must carry DAP_OK at offset 1.
            case DAP_REG_DP_ABORT:
                id = ID_DAP_Write_ABORT;
                packet[0] = id;
                packet[1] = DAP_ID;
                packet[2] = (byte) (value >> 0);
                packet[3] = (byte) (value >> 8);
                packet[4] = (byte) (value >> 16);
                packet[5] = (byte) (value >> 24);
                SendRequest(packet, 6);
                packet = GetResponse();
                if (packet.length >= 2 && packet[0] == id && packet[1] == DAP_OK) {
                    return;
                } else {
                    throw new RuntimeException("Comm error");
                }
            case DAP_REG_DAP_IDR:
            case DAP_REG_JTAG_IDCODE:
            case DAP_REG_MATCH_MASK:
            case DAP_REG_MATCH_RETRY:
                throw new RuntimeException("RDDI_DAP_REGISTER_NOT_SUPPORTED");
            default:
                throw new RuntimeException("RDDI_DAP_BAD_REGISTER_ID");
        }
        byte response;
        id = ID_DAP_Transfer;
        packet[0] = id;
        packet[1] = DAP_ID;
        packet[2] = (byte) (0x1);
        packet[3] = request;
        packet[4] = (byte) (value >> 0);
        packet[5] = (byte) (value >> 8);
        packet[6] = (byte) (value >> 16);
        packet[7] = (byte) (value >> 24);
        SendRequest(packet, 8);
        packet = GetResponse();
        if (packet.length == 0) {
            // Transfer timeout, abort transfer
            TransferAbort();
            packet = GetResponse();
        }
        if (packet.length >= 3 && packet[0] == id) {
            response = packet[2];
        } else {
            throw new RuntimeException("Comm error");
        }
        // Same acknowledge handling as DoDAP_ReadReg; these recovery writes go through this
        // method's ABORT path, which does not use DAP_Transfer.
        switch (response & 0xFF) {
            case DAP_TRANSFER_OK:
                if (packet[1] != 1) {
                    throw new RuntimeException("RDDI_DAP_OPERATION_FAILED3");
                }
                break;
            case DAP_TRANSFER_WAIT:
                WriteAbort(DAPABORT);
                throw new RuntimeException("Timeout");
            case DAP_TRANSFER_FAULT:
                WriteAbort(STKERRCLR | WDERRCLR);
                throw new RuntimeException("TransferFault");
            case DAP_TRANSFER_ERROR:
                if (isSwd) {
                    SWD_Reset();
                }
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
            default:
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED2");
        }
    }

    /**
     * Sends a list of register accesses as one or more DAP_Transfer packets and writes each plain
     * read's result back into dataArray at the same index. Match masks are sent as entries,
     * match-retry entries are only checked locally, and match reads wait on a value without
     * returning one.
     */
    private synchronized void DoRegAccessBlock(int numRegs, int[] regIDArray, int[] dataArray) {
        byte[] packet = new byte[DAP_MAX_PACKET_SIZE];
        byte request;
        byte id;
        int cnt;
        int matchretry = 0;
        int count;
        int index;
        int ofs = 0;
        byte response;
        int num = 0;
        while (num < numRegs) {
            cnt = numRegs - num;
            // Caps entries per packet assuming 5 bytes each (request plus data) after a 3-byte
            // header: 101 for PacketSize 512.
            if (cnt > (PacketSize - 3) / 5) {
                cnt = (PacketSize - 3) / 5;
            }
            count = cnt;
            id = ID_DAP_Transfer;
            packet[0] = id;
            packet[1] = DAP_ID;
            packet[2] = (byte) (count);
            index = 3;
            while (0 != cnt--) {
                switch (regIDArray[num] & 0xFFFF) {
                    case DAP_REG_DP_0x0:
                        request = (byte) 0;
                        break;
                    case DAP_REG_DP_0x4:
                        request = (byte) (DAP_TRANSFER_A2);
                        break;
                    case DAP_REG_DP_0x8:
                        request = (byte) (DAP_TRANSFER_A3);
                        break;
                    case DAP_REG_DP_0xC:
                        request = (byte) (DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                        break;
                    case DAP_REG_AP_0x0:
                        request = (byte) (DAP_TRANSFER_APnDP);
                        break;
                    case DAP_REG_AP_0x4:
                        request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A2);
                        break;
                    case DAP_REG_AP_0x8:
                        request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3);
                        break;
                    case DAP_REG_AP_0xC:
                        request = (byte) (DAP_TRANSFER_APnDP | DAP_TRANSFER_A3 | DAP_TRANSFER_A2);
                        break;
                    case DAP_REG_DAP_IDR:
                    case DAP_REG_DP_ABORT:
                    case DAP_REG_JTAG_IDCODE:
                        throw new RuntimeException("DAP_RegNotSupported");
                    // Only a write of MATCH_MASK is allowed; it goes out as a match-mask entry
                    // whose data word applies to the following match reads.
                    case DAP_REG_MATCH_MASK:
                        if (0 == (regIDArray[num] & DAP_REG_RnW)) {
                            request = (byte) DAP_TRANSFER_MATCH_MASK;
                        } else {
                            throw new RuntimeException("DAP_RegNotSupported");
                        }
                        break;
                    // 0x80 is a local marker, not a request bit: the entry is dropped from the
                    // packet below.
                    case DAP_REG_MATCH_RETRY:
                        if (0 == (regIDArray[num] & DAP_REG_RnW)) {
                            request = (byte) 0x80;
                        } else {
                            throw new RuntimeException("DAP_RegNotSupported");
                        }
                        break;
                    default:
                        throw new RuntimeException("DAP_RegBadId");
                }
                // A read with WaitForValue carries its data word as the match value; a plain read
                // carries no data; a write carries its value.
                if (0 != (regIDArray[num] & DAP_REG_RnW))//0x00010000
                {
                    if (0 != (regIDArray[num] & DAP_REG_WaitForValue))//0x00020000
                    {
                        request |= (byte) (DAP_TRANSFER_RnW | DAP_TRANSFER_MATCH_VALUE);
                        packet[index++] = request;
                        packet[index++] = (byte) (dataArray[num] >> 0);
                        packet[index++] = (byte) (dataArray[num] >> 8);
                        packet[index++] = (byte) (dataArray[num] >> 16);
                        packet[index++] = (byte) (dataArray[num] >> 24);
                    } else {
                        request |= (byte) DAP_TRANSFER_RnW;
                        packet[index++] = request;
                    }

                } else if (request != (byte) 0x80) {
                    packet[index++] = request;
                    packet[index++] = (byte) (dataArray[num] >> 0);
                    packet[index++] = (byte) (dataArray[num] >> 8);
                    packet[index++] = (byte) (dataArray[num] >> 16);
                    packet[index++] = (byte) (dataArray[num] >> 24);
                } else {
                    --count;
                    packet[2] = (byte) (count);
                    matchretry = dataArray[num];
                    if (MatchRetry != matchretry) {
                        throw new RuntimeException("retries unsupported");
                    }

                }
                ++num;
            }
            SendRequest(packet, index);
            packet = GetResponse();
            if (packet.length == 0) {
                // Transfer timeout, abort transfer
                TransferAbort();
                packet = GetResponse();
            }
            if (packet.length < 3 || packet[0] != id) {
                throw new RuntimeException("Comm error");
            }
            // Reply layout is [ID, transfers done, acknowledge, read values...]; the count byte is
            // compared with the header count under OK.
            cnt = packet[1];
            response = packet[2];

            index = 3;
            // ofs survives across chunks, so it walks only the entries sent in this chunk. Only
            // entries whose flag bits equal exactly DAP_REG_RnW consume a 4-byte value, because
            // match reads and writes return none.
            while (ofs < num) {
                if ((regIDArray[ofs] & 0x00030000) == DAP_REG_RnW) {
                    dataArray[ofs] = fourByteArrayToInt(packet, index);
                    index += 4;
                }
                ofs += 1;
            }
            // Read values are stored before the acknowledge is checked, so on a failure dataArray
            // may already hold values from the transfers that did complete.
            switch (response & 0xFF) {
                case DAP_TRANSFER_OK:
                    if (cnt != count) {
                        throw new RuntimeException("RDDI_DAP_MULTI_REG_CMD_ERR");
                    }
                    break;
                case DAP_TRANSFER_WAIT:
                    WriteAbort(DAPABORT);
                    throw new RuntimeException("Timeout");
                case DAP_TRANSFER_FAULT:
                    WriteAbort(STKERRCLR | WDERRCLR);
                    throw new RuntimeException("TransferFault");
                case DAP_TRANSFER_ERROR:
                    if (isSwd) {
                        SWD_Reset();
                    }
                    throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
                default:
                    throw new RuntimeException("RDDI_DAP_OPERATION_FAILED2");
            }
        }
    }

    /**
     * Always returns an array of com.GetPacketSize() bytes however many bytes arrived, so length
     * checks in the callers guard against a small buffer, not a short reply. It does not release
     * comLock.
     */
    private byte[] GetResponseUnsafe() {
        byte[] packet;
        packet = new byte[com.GetPacketSize()];
        com.Receive(packet, packet.length);
        if (0 != (sl.logOptions & 2)) {
            String str = bytesToHex(packet, packet.length);
            sl.logLn("recv " + str);
        }
        return Arrays.copyOfRange(packet, 0, packet.length);
    }

    /**
     * Releases the comLock hold taken by the matching SendRequest even when receiving throws.
     */
    private byte[] GetResponse() {
        try {
            return GetResponseUnsafe();
        } finally {
            unlockCom();
        }
    }

    /**
     * Logs the outgoing bytes when bit 1 of the log options is set, then takes comLock. The lock
     * is released here only if the send throws; otherwise the caller must release it with
     * GetResponse or unlockCom.
     */
    private void SendRequest(byte[] packet, int index) {
        if (0 != (sl.logOptions & 2)) {
            String str = bytesToHex(packet, index);
            sl.logLn("send " + str);
        }
        lockCom();
        try {
            com.Send(packet, index);
        } catch (Throwable t) {
            unlockCom();
            throw t;
        }


    }

    private void unlockCom() {
        comLock.unlock();
    }

    private void lockCom() {
        comLock.lock();
    }

    /**
     * Sends a single-byte request and reads no reply. In DoDAP_ReadReg, DoDAP_WriteReg and
     * DoRegAccessBlock, the GetResponse that follows it reads the retried reply and releases the
     * lock it took.
     */
    public synchronized void TransferAbort() {
        byte[] packet = new byte[1];
        packet[0] = ID_DAP_TransferAbort;
        SendRequest(packet, 1);
        //No response here
    }

    /**
     * A line reset followed by an ID read; callers use it after a DAP_TRANSFER_ERROR acknowledge
     * in SWD mode.
     */
    public void SWD_Reset()
    // Debugger needs to ensure that SWD status is cleared
    {
        SWJ_Reset();
        SWD_ReadID();
    }

    /**
     * 51 clock cycles with the line high; the 7 bytes hold 56 bits and only the first 51 are
     * clocked out.
     */
    public void SWJ_Reset()
    // 50+ bits of 1
    {
        byte[] data = new byte[7];
        data[6] = (byte) 0xFF;
        data[5] = (byte) 0xFF;
        data[4] = (byte) 0xFF;
        data[3] = (byte) 0xFF;
        data[2] = (byte) 0xFF;
        data[1] = (byte) 0xFF;
        data[0] = (byte) 0xFF;
        SWJ_Sequence(51, data);
    }

    /**
     * Clocks out count bits from data, least significant byte first. A count of 256 is encoded as
     * 0, and (count+7)/8 bytes are copied, e.g. 51 bits take 7 bytes, so data must hold at least
     * that many. Only a reply with status 0 is accepted.
     */
    public synchronized void SWJ_Sequence(int count, byte[] data) {
        byte[] packet = new byte[DAP_MAX_PACKET_SIZE];
        int n;
        packet[0] = ID_DAP_SWJ_Sequence;
        if (count == 256) {
            packet[1] = (byte) 0;
        } else {
            packet[1] = (byte) count;
        }
        int index = 2;
        n = (count + 7) / 8;
        int dataIdx = 0;
        while (n-- != 0) {
            packet[index++] = data[dataIdx++];
        }
        SendRequest(packet, index);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_SWJ_Sequence && packet[1] == 0) {
            return;
        }
        throw new RuntimeException("Comm error");
    }

    /**
     * Clocks 8 low bits, then reads DP offset 0x0 with DAP index 0. The reply must hold at least 7
     * bytes and report exactly one transfer; only OK returns the 32-bit value.
     */
    public synchronized int SWD_ReadID() {
        // assumes SWD wakeup sequence just occurred

        byte[] packet = new byte[7];
        byte id;
        byte response;
        byte[] data = new byte[1];
        data[0] = 0;
        SWJ_Sequence(8, data);

        id = ID_DAP_Transfer;
        packet[0] = id;
        packet[1] = 0;
        packet[2] = (byte) (0x1);
        packet[3] = (byte) (DAP_TRANSFER_RnW);
        SendRequest(packet, 4);
        packet = GetResponse();
        if (packet.length >= 7 && packet[0] == id) {
            if (packet[1] != 1 /*count*/) {
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED");
            }
            response = packet[2];
        } else {
            throw new RuntimeException("Comm error");
        }
        switch (response & 0xFF) {
            case DAP_TRANSFER_OK:
                // SWD read ID

                return fourByteArrayToInt(packet, 3);
            case DAP_TRANSFER_ERROR:
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED2");
            default:
                throw new RuntimeException("RDDI_DAP_OPERATION_FAILED3");
        }
    }

    /**
     * Packet is [ID, pin output, pin select, wait time in 4 little-endian bytes]; the reply's
     * second byte, the pin input state, is returned as 0..255.
     */
    public synchronized int Pins(int pinout, int pinselect, int pinwait)
    // Returns value of selected pins
    {
        byte[] packet = new byte[7];
        sl.logLn("Pins %x %x %d", pinout, pinselect, pinwait);

        packet[0] = ID_DAP_SWJ_Pins;
        packet[1] = (byte) pinout;
        packet[2] = (byte) pinselect;
        packet[3] = (byte) (pinwait >> 0);
        packet[4] = (byte) (pinwait >> 8);
        packet[5] = (byte) (pinwait >> 16);
        packet[6] = (byte) (pinwait >> 24);
        SendRequest(packet, 7);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_SWJ_Pins) {
            return Byte.toUnsignedInt(packet[1]);
        }
        throw new RuntimeException("CommError");
    }

    static byte intToByte(int v) {
        return (byte) (v & 0xff);
    }

    /**
     * Accepts only 1 or 2; 1 connects in SWD mode and 2 in the other mode.
     */
    public void SetInterface(final int t) throws Exception {
        sl.logLn("SetInterface %s", t);
        if (t != 2 && t != 1)
            throw new RuntimeException(String.format("Invalid TIF selected: %d", t));
        DAP_Connect(t == 1);
    }

    /**
     * Order matters: any earlier session is ended, PacketSize and PacketCount are read before any
     * chunked transfer can use them, and then the port is connected. Only SWD goes on to set the
     * clock (skipped when speed is 0), configure transfers and SWD, and run initDebug.
     */
    public void Connect(final DeviceInterface.Tif tif, final int speed) throws Exception {
        this.tif = tif;
        sl.logLn("Connect %s %d", tif.toString(), speed);
        // Setup for SWD
        if (!EnumSet.of(DeviceInterface.Tif.JTAG, DeviceInterface.Tif.SWD).contains(tif))
            throw new RuntimeException(String.format("Invalid TIF selected: %s", tif.toString()));

        UnloggedDisconnect();
        // A 2-byte info such as 0x00 0x02 gives 512 and a 1-byte info gives the count directly; an
        // info of any other length is logged and leaves 0.
        PacketSize = (int) DAP_InfoInt(intToByte(DAP_ID_PACKET_SIZE));
        PacketCount = (int) DAP_InfoInt(intToByte(DAP_ID_PACKET_COUNT));

        DAP_Connect(tif == DeviceInterface.Tif.SWD);
        if (tif.equals(DeviceInterface.Tif.SWD)) {
            if (speed != 0) {
                SetInterfaceClock(speed);
            }
            TransferConfigure(IdleCycles, WaitRetry, MatchRetry);
            SWD_Configure((byte) 0);
            initDebug();
        }
    }

    /**
     * Depends on tif set by Connect. Performs a line reset and SWD select, clears sticky errors,
     * then powers up the debug domain.
     */
    public  void initDebug(){
        DetectNumberOfDAPs(tif.equals(DeviceInterface.Tif.SWD));
        ClearSticky();
        RDDI_DAP_DebugInit();
    }

    /**
     * Logs and then ends the session through UnloggedDisconnect.
     */
    public void Disconnect() {
        sl.logLn("Disconnect");
        UnloggedDisconnect();
    }

    /**
     * Accepts only a reply that echoes Disconnect with status DAP_OK; anything else throws.
     */
    public synchronized void UnloggedDisconnect() {
        byte[] packet = new byte[1];
        packet[0] = ID_DAP_Disconnect;
        SendRequest(packet, 1);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_Disconnect && packet[1] == DAP_OK) {
            return;
        }
        throw new RuntimeException("CommError");
    }

    public void JTAG_Sequence(int cnt, int tms, int tdi) {
        throw new UnsupportedOperationException("TODO DAP_JTAG_SEQUENCE not implemented");
    }

    /**
     * The value is split into 4 little-endian bytes, so cnt can be at most 32; a larger count
     * would read past the array.
     */
    public void SWJ_Sequence(int cnt, int val) {
        byte[] data = new byte[4];
        data[0] = (byte) (val >> 0);
        data[1] = (byte) (val >> 8);
        data[2] = (byte) (val >> 16);
        data[3] = (byte) (val >> 24);
        SWJ_Sequence(cnt, data);
    }

    // SWJClock Command ////
    public synchronized void SetInterfaceClock(final int clock) {
        // The clock value goes out as 4 little-endian bytes; the reply is checked only for the
        // echoed ID.
        byte[] packet = new byte[5];
        packet[0] = ID_DAP_SWJ_Clock;
        packet[1] = (byte) (clock >> 0);
        packet[2] = (byte) (clock >> 8);
        packet[3] = (byte) (clock >> 16);
        packet[4] = (byte) (clock >> 24);
        SendRequest(packet, 5);
        packet = GetResponse();
        if (packet.length >= 2 && packet[0] == ID_DAP_SWJ_Clock) {
            return;
        }
        throw new RuntimeException("CommError");
    }

    /**
     * Clocks the 16 low bits of val, low byte first; DetectNumberOfDAPs passes 0xE79E between two
     * line resets.
     */
    public void SWJ_Switch(int val) {
        byte[] data = new byte[2];
        data[0] = intToByte(val >> 0 & 0xFF);
        data[1] = intToByte(val >> 8 & 0xFF);
        SWJ_Sequence(16, data);
    }

    /**
     * In SWD mode it resets the line, sends the select sequence, resets again and reads the ID,
     * returning 1 when bit 0 of that ID is set and 0 otherwise. For JTAG it returns 0 without
     * touching the probe.
     */
    public int DetectNumberOfDAPs(boolean isswd)
    //Function should detect and return the number of connected DAP cores
    {
        // For now we assume 1 SWD or 1 JTAG attached target.
        boolean DebugSWJ = true;
        if (isswd) {
            if (DebugSWJ) {
                SWJ_Reset();
                SWJ_Switch(0xE79E); // select SWD
            }
            // Read DP ID register to moveout of Reset mode
            SWJ_Reset();
            int id;
            id = SWD_ReadID(); // SWD Mode, assumes SWD wakeup sequence just occurred
            if ((id & 1) != 0) {
                sl.logLn("Detected DAP id 0x%08x", id);
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Acts only when STICKYERR is set. SWD writes all four clear bits to DP offset 0 with a plain
     * DP write, and JTAG writes the read value back to CTRL/STAT.
     */
    public void ClearSticky() {
        long val;
        val = ReadDPI(DP_CTRL_STAT);
        if (0 != (val & (STICKYERR))) {
            if (isSwd) {
                sl.logLn("ClearStickySwd %08x", val);
                WriteDPI(DP_ABORT, STKCMPCLR | STKERRCLR | WDERRCLR | ORUNERRCLR);
            } else {
                sl.logLn("ClearStickyJtag %08x", val);
                WriteDPI(DP_CTRL_STAT, val);
            }
        }
    }

    /**
     * Selects the reset method in EnterResetExtension: 1 uses vendor command 0x85 and 2 toggles
     * pins through SWJ_Pins; any other value sends nothing.
     */
    int resetVariant = 1;

    public synchronized void EnterResetExtension() {
        sl.logLn("EnterResetExtension");
        byte RESET = (byte) 0x80;
        byte RESET_AND_CLK = (byte) 0x81;
        byte RESETCMD = (byte) 0x85;
        if (resetVariant == 2) {
            // Each Pins call waits up to 1000 for the selected pins; the sequence drives the bit
            // 0x80 pin low, releases it, drives it low together with bit 0x01, and releases it
            // again.
            Pins(0, RESET, 1000);
            Pins(RESET, RESET, 1000);
            Pins(0, RESET_AND_CLK, 1000);
            Pins(RESET, RESET, 1000);
        }
        if (resetVariant == 1) {
            // Uses vendor command 0x85 to drive reset, then reset with clock, then a release
            // command. It runs only when resetVariant is 1, its initial value.
            SendRequest(new byte[]{RESETCMD, 0x01, 0x04, 0x00, RESET, 0x00}, 6);
            GetResponse();
            try {
                Thread.sleep(1);
            } catch (InterruptedException x) {
                // An interrupt during the pause is not swallowed: the thread's interrupt flag is
                // set again before the next command is sent.
                Thread.currentThread().interrupt();
            }
            SendRequest(new byte[]{RESETCMD, 0x01, 0x04, 0x00, RESET_AND_CLK, 0x00}, 6);
            GetResponse();
            SendRequest(new byte[]{RESETCMD, 0x00, 0x00, 0x00}, 4);
            GetResponse();
        }
    }

    /**
     * Stores the low 32 bits of val little-endian, e.g. 0x12345678 becomes 78 56 34 12.
     */
    void intToFourByteArray(long val, byte[] packet, int index) {
        packet[index + 0] = (byte) (val & 0xff);
        packet[index + 1] = (byte) ((val >> 8) & 0xff);
        packet[index + 2] = (byte) ((val >> 16) & 0xff);
        packet[index + 3] = (byte) ((val >> 24) & 0xff);
    }

    /**
     * Returns the integer formed by a 32-bit little endian unsigned value
     * starting at packet[index].
     */
    int fourByteArrayToInt(byte[] packet, int index) {
        return (packet[index + 0] & 0xff)
                | ((packet[index + 1] & 0xff) << 8)
                | ((packet[index + 2] & 0xff) << 16)
                | ((packet[index + 3] & 0xff) << 24);
    }

    /**
     * Stores the low 16 bits of val little-endian; UART_Transfer uses it for its two count fields.
     */
    void intToTwoByteArray(long val, byte[] packet, int index) {
        packet[index + 0] = (byte) (val & 0xff);
        packet[index + 1] = (byte) ((val >> 8) & 0xff);
    }

    /**
     * Unsigned 16-bit little-endian value, so bytes 0x00 0x02 give 512 and 0xFF 0xFF gives 65535.
     */
    private int twoByteArrayToInt(byte[] packet, int index) {
        return (packet[index + 0] & 0xff)
                | ((packet[index + 1] & 0xff) << 8);
    }

    /**
     * IDs 0x80..0xBF map to AP byte addresses (id-0x80)*4, e.g. 0x83 becomes 0x0C; 0xC0..0xC3 map
     * to DP offsets 0x0..0xC; every other ID is taken as a core register number.
     */
    public long ReadReg64(int id) {
        // when the bit 7 is set, means it is an AP, bit 6 indicates it is a DP specific register
        if (id >= 0x80 && id < 0xC0) {
            return ReadAP((byte) ((id - 0x80) << 2));
        } else if (id >= 0xC0 && id < 0xC4) {
            return ReadDP((byte) ((id - 0xC0) << 2));
        } else {
            return GetARMReg(id);
        }
    }

    /**
     * Uses the same ID mapping as ReadReg64, with writes in place of reads.
     */
    public void WriteReg64(int id, long val) {
        if (id >= 0x80 && id < 0xC0) {
            WriteAP((byte) ((id - 0x80) << 2), val);
        } else if (id >= 0xC0 && id < 0xC4) {
            WriteDP((byte) ((id - 0xC0) << 2), val);
        } else {
            SetARMReg(id, val);
        }
    }

    /**
     * Reads core registers id0..id0+nRegs-1 into data, which needs 4*nRegs bytes; AP and DP IDs
     * are not mapped here.
     */
    public void ReadRegRange(byte[] data, int id0, int nRegs) {
        //this really only covers ARM- need to add AP and DP.
        GetARMRegs(data, id0, id0+nRegs-1);
    }

    /**
     * Writes core registers id0..id0+nRegs-1 from data, 4 little-endian bytes per register.
     */
    public void WriteRegRange(byte[] data, int id0, int nRegs) {
        SetARMRegs(data, id0, id0+nRegs-1);
    }

    /**
     * Sends the whole array as one request and returns the reply buffer unchecked; the UART and
     * SWO helpers check the echo themselves.
     */
    @Override
    public byte[] sendPacket(byte[] data) {
        SendRequest(data, data.length);
        return GetResponse();
    }

    /**
     * Listed in the order of the capability bits that getCapabilities tests, bit 0 being SWD.
     */
    public enum Capabilities {
        SWD,
        JTAG,
        SWO_UART,
        SWO_MANCHESTER,
        ATOMIC_COMMANDS,
        TEST_DOMAIN_TIMER,
        SWO_STREAMING_TRACE,
        UART_COMMUNICATION_PORT,
        USB_COM_PORT
    }

    /**
     * BitSet.valueOf reads the info bytes little-endian, so bits 0..7 come from the first byte and
     * bit 8, the USB COM port flag, from the second.
     */
    public EnumSet<Capabilities> getCapabilities() {
        EnumSet<Capabilities> capabilities = EnumSet.noneOf(Capabilities.class);
        final byte[] info = DAP_Info(DAP_ID_CAPABILITIES);
        BitSet bits = BitSet.valueOf(info);
        if (bits.get(0))
            capabilities.add(Capabilities.SWD);
        if (bits.get(1))
            capabilities.add(Capabilities.JTAG);
        if (bits.get(2))
            capabilities.add(Capabilities.SWO_UART);
        if (bits.get(3))
            capabilities.add(Capabilities.SWO_MANCHESTER);
        if (bits.get(4))
            capabilities.add(Capabilities.ATOMIC_COMMANDS);
        if (bits.get(5))
            capabilities.add(Capabilities.TEST_DOMAIN_TIMER);
        if (bits.get(6))
            capabilities.add(Capabilities.SWO_STREAMING_TRACE);
        if (bits.get(7))
            capabilities.add(Capabilities.UART_COMMUNICATION_PORT);
        if (bits.get(8))
            capabilities.add(Capabilities.USB_COM_PORT);
        return capabilities;
    }

    public enum UARTTransport {
        NONE,
        USB_COM_PORT,
        DAP_COMMANDS
    }

    /**
     * NONE keeps the code 0x00; success requires the echoed ID and DAP_OK.
     */
    public boolean UART_Transport(UARTTransport transport) {
        // Mapping of transports to transport codes in order to accommodate the Java Enum -> byte conversion
        byte transportMode = 0x00;
        switch (transport) {
            case USB_COM_PORT:
                transportMode = 0x01;
                break;
            case DAP_COMMANDS:
                transportMode = 0x02;
                break;
        }
        final byte[] response = sendPacket(new byte[]{ID_DAP_UART_Transport, transportMode});
        return response[0] == ID_DAP_UART_Transport && response[1] == DAP_OK;
    }

    public enum Parity {
        NONE,
        EVEN,
        ODD
    }

    /**
     * Builds the control byte from the data bits in the low nibble, parity in bits 4 and 5, and
     * two stop bits in bit 6. For example, 8 data bits, EVEN and 1 stop bit give 0x18, and a stop
     * bit count other than 1 or 2 throws before sending.
     */
    public int UART_Configure(int dataBits, Parity parity, int stopBits, int baud) {
        byte control = (byte) (dataBits & 0xf);
        switch (parity) {
            case EVEN: control |= 0x10; break;
            case ODD: control |= 0x20; break;
            case NONE: break;
        }
        switch (stopBits) {
            case 1: control |= 0x00; break;
            case 2: control |= 0x40; break;
            default: throw new RuntimeException(String.format("Unsupported stop bit count %d, should be 1 or 2", stopBits));
        }
        // This is sent with the UART configure command byte, and the baud rate is placed at
        // offset 2, right after the control byte.
        byte[] command = new byte[]{ID_DAP_UART_Configure, control, 0, 0, 0, 0};
        // No need to check for endianness since we need to stay coherent with the byte order expectation we set above
        intToFourByteArray(baud, command, 2);
        byte[] response =  sendPacket(command);
        // On success the probe's reply carries the baud rate it set at offset 2, which may differ
        // from the one requested.
        if (response[0] == ID_DAP_UART_Configure && response[1] == DAP_OK) {
            // If everything went right, return the baud rate granted
            return fourByteArrayToInt(response, 2);
        } else {
            throw new RuntimeException(String.format("Failed to configure UART: 0x%x", response[1]));
        }
    }

    /**
     * Control bits: 0 receive enable, 1 receive disable, 2 receive flush, 4 transmit enable, 5
     * transmit disable, 6 transmit flush; bit 3 is left clear. The result is true only for an
     * echoed ID with DAP_OK.
     */
    public boolean UART_Control(boolean receiveEnable, boolean receiveDisable, boolean receiveBufferFlush,
                                boolean transmitEnable, boolean transmitDisable, boolean transmitBufferFlush) {
        BitSet control = new BitSet(8);
        control.set(0, receiveEnable);
        control.set(1, receiveDisable);
        control.set(2, receiveBufferFlush);
        control.set(4, transmitEnable);
        control.set(5, transmitDisable);
        control.set(6, transmitBufferFlush);
        final byte[] response = sendPacket(new byte[]{ID_DAP_UART_Control, control.toByteArray()[0]});
        return response[0] == ID_DAP_UART_Control && response[1] == DAP_OK;
    }

    public enum UartStatusState {
        RECEIVE_ENABLED,
        RECEIVE_DISABLED,
        DATA_LOST,
        FRAMING_ERROR,
        PARITY_ERROR,
        TRANSMIT_ENABLED,
        TRANSMIT_DISABLED
    }

    /**
     * Immutable snapshot of UART state flags and the receive and transmit counts reported by the
     * probe.
     */
    public static class UartStatus {
        public final EnumSet<UartStatusState> status;
        public final int rxCount;
        public final int txCount;

        public UartStatus(EnumSet<UartStatusState> status, int rxCount, int txCount) {
            this.status = status;
            this.rxCount = rxCount;
            this.txCount = txCount;
        }
        public UartStatus(int rxCount, int txCount) {
            this(EnumSet.noneOf(UartStatusState.class), rxCount, txCount);
        }
    }

    /**
     * Reply layout is [ID, status byte, rx count in 4 bytes, tx count in 4 bytes]; the echo is not
     * checked here.
     */
    public UartStatus UART_Status() {
        final byte[] response = sendPacket(new byte[]{ID_DAP_UART_Status});
        final int rxCount = fourByteArrayToInt(response, 2);
        final int txCount = fourByteArrayToInt(response, 6);
        UartStatus status = new UartStatus(decodeUartStatus(BitSet.valueOf(new byte[]{response[1]})), rxCount, txCount);
        return status;
    }

    /**
     * Each enabled flag adds either the enabled or the disabled state, so the result always holds
     * one of each pair plus any error flags from bits 1 to 3.
     */
    private EnumSet<UartStatusState> decodeUartStatus(BitSet statuses) {
        EnumSet<UartStatusState> status = EnumSet.noneOf(UartStatusState.class);
        if (statuses.get(0)) status.add(UartStatusState.RECEIVE_ENABLED); else status.add(UartStatusState.RECEIVE_DISABLED);
        if (statuses.get(1)) status.add(UartStatusState.DATA_LOST);
        if (statuses.get(2)) status.add(UartStatusState.FRAMING_ERROR);
        if (statuses.get(3)) status.add(UartStatusState.PARITY_ERROR);
        if (statuses.get(4)) status.add(UartStatusState.TRANSMIT_ENABLED); else status.add(UartStatusState.TRANSMIT_DISABLED);
        return status;
    }

    public static class UartTransferStatus {
        public final UartStatus status;
        public final byte[] receiveData;

        public UartTransferStatus(UartStatus status, byte[] receiveData) {
            this.status = status;
            this.receiveData = receiveData;
        }
    }

    /**
     * Request is [ID, receive count, transmit count, data], counts 16-bit little-endian;
     * transmitCount is sent as given and not derived from transmitData.length. Arrays.copyOfRange
     * pads with zeros if rxCount runs past the reply buffer and throws if rxCount is negative.
     */
    public UartTransferStatus UART_Transfer(int receiveCount, int transmitCount, byte[] transmitData) {
        final byte[] command = new byte[5 + transmitData.length];
        command[0] = ID_DAP_UART_Transfer;
        intToTwoByteArray(receiveCount, command, 1);
        intToTwoByteArray(transmitCount, command, 3);
        System.arraycopy(transmitData, 0, command, 5, transmitData.length);
        final byte[] response = sendPacket(command);
        if (response[0] != ID_DAP_UART_Transfer) throw new RuntimeException("Wrong echo for UART_Transfer");
        final int rxCount = fourByteArrayToInt(response, 2);
        final int txCount = fourByteArrayToInt(response, 6);
        UartStatus status = new UartStatus(decodeUartStatus(BitSet.valueOf(new byte[]{response[1]})), rxCount, txCount);
        // Received data is copied starting at offset 10, right after the tx count.
        final byte[] receiveData = Arrays.copyOfRange(response, 10, 10 + rxCount);
        return new UartTransferStatus(status, receiveData);
    }

    public enum SWOTransport {
        NONE,
        DAP_SWO_DATA,
        USB_BULK
    }

    /**
     * Maps the transport to code 0, 1 or 2; success requires the echoed ID and DAP_OK.
     */
    public boolean SWO_Transport(SWOTransport transport) {
        byte control = 0x0;
        switch (transport) {
            case NONE: control = 0x0; break;
            case DAP_SWO_DATA: control = 0x1; break;
            case USB_BULK:control = 0x2; break;
        }
        final byte[] status = sendPacket(new byte[]{ID_DAP_SWO_TRANSPORT, control});
        return status[0] == ID_DAP_SWO_TRANSPORT && status[1] == DAP_OK;
    }

    public enum SWOMode {
        NONE,
        UART,
        MANCHESTER
    }

    /**
     * Maps the capture mode to code 0, 1 or 2; success requires the echoed ID and DAP_OK.
     */
    public boolean SWO_Mode(SWOMode mode) {
        byte control = 0x00;
        switch (mode) {
            case NONE: control = 0x00; break;
            case UART: control = 0x01; break;
            case MANCHESTER: control = 0x02; break;
        }
        final byte[] status = sendPacket(new byte[]{ID_DAP_SWO_MODE, control});
        return status[0] == ID_DAP_SWO_MODE && status[1] == DAP_OK;
    }


    /**
     * The requested rate goes out little-endian, and the returned value is the rate the probe
     * reports at offset 1 of its reply.
     */
    public long SWO_Baudrate(long baudrate) {
        byte[] command = new byte[5];
        command[0] = ID_DAP_SWO_BAUDRATE;
        intToFourByteArray(baudrate, command, 1);
        byte[] status = sendPacket(command);
        if (status[0] != ID_DAP_SWO_BAUDRATE) {
            throw new RuntimeException("Wrong echo for SWO_BAUDRATE");
        } else {
            return fourByteArrayToInt(status, 1);
        }
    }

    /**
     * Control 1 starts trace capture and 0 stops it; SWO_Start and SWO_Stop are thin wrappers.
     */
    public boolean SWO_Control(boolean start) {
        byte control = 0x00;
        if (start) control = 0x1;
        byte[] status = sendPacket(new byte[]{ID_DAP_SWO_CONTROL, control});
        return status[0] == ID_DAP_SWO_CONTROL && status[1] == DAP_OK;
    }

    public boolean SWO_Start() {
        return SWO_Control(true);
    }

    public boolean SWO_Stop() {
        return SWO_Control(false);
    }

    public enum SWOStatus {
        TRACE_CAPTURE_ACTIVE,
        TRACE_STREAM_ERROR,
        TRACE_BUFFER_OVERRUN
    }

    /**
     * Decodes bit 0 (capture active), bit 6 (stream error) and bit 7 (buffer overrun) of the
     * reply's status byte; the reply echo is not checked.
     */
    public EnumSet<SWOStatus> SWO_Status() {
        final byte[] response = sendPacket(new byte[]{ID_DAP_SWO_STATUS});
        EnumSet<SWOStatus> status = EnumSet.noneOf(SWOStatus.class);
        BitSet statusBits = BitSet.valueOf(new byte[]{response[1]});
        if (statusBits.get(0)) status.add(SWOStatus.TRACE_CAPTURE_ACTIVE);
        if (statusBits.get(6)) status.add(SWOStatus.TRACE_STREAM_ERROR);
        if (statusBits.get(7)) status.add(SWOStatus.TRACE_BUFFER_OVERRUN);
        final int rxCount = fourByteArrayToInt(response, 2);
        return status;
    }

    public EnumSet<SWOStatus> SWO_ExtendedStatus() {
        // TODO
        throw new UnsupportedOperationException("Not implemented");
    }

    public void SWO_Data(int count) {
        // TODO
        throw new UnsupportedOperationException("Not implemented");
    }



}

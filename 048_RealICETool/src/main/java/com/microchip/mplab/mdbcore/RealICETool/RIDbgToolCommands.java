package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.openide.util.Exceptions;

/**
 * Instances keep mutable state that every call shares (TryCount, the StatusData buffer, both
 * receive events and the observer list), and nothing in the class synchronises on it.
 */
public class RIDbgToolCommands implements RIDbgToolCommandInterface {

    /**
     * Width of the command word that starts every frame; CommandToByteBuf always returns an array
     * of exactly this length, and the many arraycopy calls that place a command rely on that.
     */
    private static final int CommandByteSize = 2;
    /**
     * Width of the checksum word appended after bulk payloads in SendBulkData and SetDDS;
     * GetFWInfo and GetVoltages also count it when sizing their reply buffers.
     */
    public static final int RI_CHECKSUM_SIZE = 2;
    public static final int RI_COMMAND_SIZE = 2;
    /**
     * Width of the 16-bit length word that follows the command in payload frames;
     * ReceiveCommandResponse also skips a word of this size in replies to commands 65, 95, 32 and
     * 73.
     */
    private static final int RI_INCLUDE_LENGTH = 2;
    /**
     * Width of the memory-region code that sits between the command and the address in the
     * BulkWriteMemory and BulkReadMemory headers.
     */
    private static final int RI_TYPE_SIZE = 2;

    /**
     * Integer.SIZE / 8 = 32 / 8 = 4. This is the width of addresses, byte counts and other 32-bit
     * fields, and ReceiveCommandResponse also uses it as the shortest reply it will inspect.
     */
    private static final int RI_ADDRESS_SIZE = Integer.SIZE / 8;

    /**
     * Only RI_COMMAND_RESPONSE_SIZE uses this fixed width; receive sizes come from StatusData
     * instead.
     */
    private static final int RI_STATUS_STRUCT_SIZE = 32;

    /**
     * 2 + 32 = 34 bytes. It sizes the header buffers in WriteFPGA, WriteRS, WriteAP and
     * WritePowerMon, of which only the first 10 bytes are sent.
     */
    private static final int RI_COMMAND_RESPONSE_SIZE = RI_COMMAND_SIZE + RI_STATUS_STRUCT_SIZE;
    
    /**
     * Status structure size plus the 2-byte command echo, fixed in the constructor. Every command
     * receive adds it as headroom for the echo, length and status ahead of any data, and
     * SuccessFailOrWorking receives exactly this many bytes.
     */
    private int RICommandResponseSize;
    
    /**
     * Copied once from Com and used for sends. SendBulkData and SuccessFailOrWorking pick their
     * own timeouts, and ReceiveCommandResponse asks Com.CalculateTimeout for each receive.
     */
    private int StandardComTimeout;
    /**
     * Endpoint that every outgoing command uses; replies are read from DebugINEPNum.
     */
    private int DebugOutEPNum;
    private int DebugINEPNum;

    protected RIDbgToolComInterface Com;
    /**
     * A single status object reused by every GetStatus call. Each successful call overwrites its
     * RawData and returns this same instance, so a caller that keeps the reference sees it change
     * on the next call.
     */
    private RIStatusData StatusData;
    /**
     * Data-ready signal for streaming on endpoint 3. StartStreamingDataReception resets it,
     * RunTarget sets it, and GetStreamingData and WaitingOnReceive test it with a zero timeout.
     */
    private RIEvent StreamXmitEvent;
    /**
     * Data-ready signal for run-time data on endpoint 1. StartRunTimeDataReception resets it,
     * RunTarget sets it, and GetRunTimeData and WaitingOnReceive test it.
     */
    protected RIEvent DbgINXmitEvent;
    /**
     * Supplies the text for error codes of commands that IsBDMCommand accepts; see
     * DecipherErrorCode.
     */
    protected BDMErrors bdmErrors;
    /**
     * Byte-order helper. Apart from the command and length words, every 16- and 32-bit field goes
     * through ShortFlipEndian or IntFlipEndian before ShortToBuf or IntToBuf, and reply fields are
     * flipped back the same way.
     */
    private Converters Convert;
    /**
     * Source of message text and of the logger. Unload sets it to null, so any later call that
     * logs or builds an error message throws NullPointerException.
     */
    protected RIMessagesInterface CmdMessages;
    /**
     * Prefix for the finer-level entry traces; each call site appends its own method signature
     * string.
     */
    private String EnterFunc = "ENTERING: " + "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommands.";
    private String ExitFunc = "EXITING: " + "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommands.";

    /**
     * Reads the timeout and both endpoint numbers from ComInterface first, so it must already be
     * usable when passed in; the sizes derived here fix the receive headroom for the life of the
     * object.
     */
    public RIDbgToolCommands(RIDbgToolComInterface ComInterface, RIMessagesInterface Messages) {
        Com = ComInterface;

        StandardComTimeout = Com.GetStandardTimeout();
        DebugOutEPNum = Com.GetDebugOutEndpointNum();
        DebugINEPNum = Com.GetDebugINEndpointNum();

        ///
        // Initialize much needed data
        //
        StatusData = new RIStatusData(2);

        // Com gets each event for its endpoint; from then on the data-ready checks in this class
        // read these same objects.
        StreamXmitEvent = new RIEvent(true);
        DbgINXmitEvent = new RIEvent(true);
        // Endpoint 3 carries the streaming data, endpoint 1 the debug input
        Com.SetSynchronizeEvent(3, StreamXmitEvent);
        Com.SetSynchronizeEvent(1, DbgINXmitEvent);

        ///
        // Plug & play capabilities
        //
        if (Com != null) {
            // The adapter forwards Com's connect and remove events to HWToolConnected or
            // HWToolRemoved and then to PlugNPlayObservers; Unload detaches it again.
            PnPObvr = new PlugNPlayObserver();
            Com.SetPlugNPlayObserver(PnPObvr);
        }

        if (SimulateHardware) {
            TestMPLABCommTool.SetSynchEvent(StreamXmitEvent);
        }

        // Has to follow the StatusData creation, and every later receive size depends on it; for
        // example, if getDataSize() returned 32 this would be 34.
        RICommandResponseSize = StatusData.getDataSize() + RI_COMMAND_SIZE;

        Convert = new Converters();

        CmdMessages = Messages;

        // The error-code table shares the same message source as the rest of the class.
        bdmErrors = new BDMErrors(Messages);
    }

    /**
     * This function unloads the resources created to communicate with the In
     * Target Debugger.
     */
    @Override
    public void Unload() {
        // Detaches the adapter first so no connection event can reach the list being cleared.
        // Registered observers are dropped, but the list object stays for later
        // SetPlugNPlayObserver calls.
        if (PnPObvr != null) {
            Com.RemovePlugNPlayObserver(PnPObvr);
        }
        if (PlugNPlayObservers != null) {
            PlugNPlayObservers.clear();
        }
        // Has to be the last step and the last call on this object: after it, any method that
        // touches CmdMessages, including most error paths, throws NullPointerException.
        CmdMessages = null;
    }

    @Override
    public boolean InitComm(short InitCommand) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Prepare the data to send.
            byte[] Buf = CommandToByteBuf(InitCommand);
            // Only the send is checked: true means all of InitCommand's 2 bytes left, and no reply
            // is read here.
            if (Com.BlockSend(Buf, Buf.length, DebugOutEPNum, StandardComTimeout) == Buf.length) {
                RetVal = true;
            }
        } catch (RIExceptions RIEx) {
            // The failure text is added to the existing exception, which is then rethrown. Callers
            // therefore see the lower-level detail plus this message; most wrappers below follow
            // the same pattern.
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_INITCOMM"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public RIStatusData GetStatus() throws RIExceptions {
        RIStatusData StatData = null;
        try {
            // Command 63 copies status-size + 2 data bytes straight into the shared
            // StatusData.RawData. Null is returned for 0 or -1, but on a failed status (0) RawData
            // has still been written, because the data is copied for failure as well.
            if (SendCommandReceiveResponseWithData((short) 63, StatusData.getDataSize() + RI_COMMAND_SIZE, StatusData.RawData) > 0) {
                StatData = StatusData;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_GETTING_STATUS"));
            throw RIEx;
        }
        return StatData;
    }

    @Override
    public int RunSelfTest() throws RIExceptions {
        //  1 - SUCCESS
        //  0 - FAILED
        // -1 - WORKING
        int RetVal = 0;
        try {
            // No receive buffer. We're not getting data back.
            RetVal = SendCommandReceiveResponse((short) 38);
            if (RetVal < 1) {
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed to run self test");
            throw RIEx;
        }
        return RetVal;
    }

    /**
     * This function runs a specific loop back test on the board.
     *
     * @param Buf Contains the loop back command and type to run.
     * @return 1 for success 0 for failure
     */
    @Override
    public int RunSelfTestBoard(byte[] Buf) throws RIExceptions {
        int RetVal;

        // Only the 2-byte command 39 is sent. Buf serves as the receive buffer: Buf.length bytes
        // that follow the status are copied into it, replacing its contents.
        RetVal = SendCommandReceiveResponseWithData((short) 39, Buf.length, Buf);

        return RetVal;
    }

    /**
     * This function attempts to restart the USB communications device
     *
     * @return 1 for success 0 for failure
     */
    @Override
    public int RestartDevice(int select) {
        int result = 0;
        // No command frame is built here; the result is whatever Com.RestartDevice returns.
        result = this.Com.RestartDevice();
        return result;
    }

    /**
     * This function sends the Device Data Structure to the Real ICE tool.
     *
     * @param DevInfo Contains the device information.
     * @return 1 = SUCCESS 0 = FAILED
     */
    @Override
    public int SetDDS(RIDevDataBaseInfo DevInfo) throws RIExceptions {
        // Stays -1 if the header send is incomplete or the final answer is short, and becomes 0 if
        // the tool reports failure for the header.
        int RetVal = -1;

        // The header is command 64 followed by the payload size, both low byte first; for example,
        // a 400-byte structure gives 64, 0, 0x90, 0x01.
        byte[] Buf = new byte[RI_COMMAND_SIZE + RI_INCLUDE_LENGTH];
        short Command = 64;
        short Size = (short) DevInfo.ByteSize();
        // Payload plus room for the trailing 2-byte checksum.
        byte[] DataBuf = new byte[Size + RI_CHECKSUM_SIZE];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Size), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        short CSum = 0;
        try {
            // Phase one sends only the 4-byte header and expects no data back; the payload goes
            // out only after the tool has answered that header with a status.
            if ((RetVal = SendCommandReceiveResponse(Buf, Buf.length, null, 0)) > 0) {
                System.arraycopy(DevInfo.GetMemberByteData(), 0, DataBuf, 0, 334);
                // The checksum covers the first Size bytes and is stored low byte first after
                // them; for example, 0x1234 puts 0x34 at DataBuf[Size] and 0x12 at DataBuf[Size +
                // 1].
                CSum = RIUsefulFunctions.GetTwosCompByteBufWordChecksum(DataBuf, Size);
                DataBuf[Size] = (byte) CSum;
                DataBuf[Size + 1] = (byte) (CSum >> 8);

                // A header status other than 1 or a short payload send raises an RIExceptions,
                // which the catch below reports with FAILED_SENDING_DATABASE before rethrowing.
                if (RetVal != 1 || !SendData(Size + RI_CHECKSUM_SIZE, DebugOutEPNum, DataBuf, StandardComTimeout)) {
                    throw new RIExceptions();
                }

                // The final answer is read raw, without ReceiveCommandResponse: any receive of at
                // least 2 bytes counts as success, and it overwrites the first two bytes of
                // DataBuf.
                if (Com.BlockReceive(DataBuf, RI_CHECKSUM_SIZE, DebugINEPNum, StandardComTimeout) >= RI_CHECKSUM_SIZE) {
                    RetVal = 1;
                } else {
                    RetVal = -1;
                }
            }
        } catch (DataFormatException e) {
        } catch (RIExceptions RIEx) {
            // Unlike most methods here, the message is written out directly by key and is not
            // added to the exception.
            CmdMessages.KeyOutputErrorMessage("FAILED_SENDING_DATABASE", false);
            throw RIEx;
        }

        return RetVal;
    }

    /**
     * This function sends the probe information to the Real ICE tool.
     *
     * @param PSD Contains the Probe information.
     * @return 1 = SUCCESS 0 = FAILED
     */
    @Override
    public int SetProbes(ProbeSetupData PSD) throws RIExceptions {
        int RetVal = -1;
        short Command = 69;
        // Frame layout shared by the descriptor setters below: command word, 16-bit length, then
        // Length bytes of member data. For example, a 20-byte structure gives a 24-byte frame.
        short Length = (short) PSD.ByteSize();
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        // Copies exactly Length bytes, so GetMemberByteData must return at least ByteSize() bytes
        // or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(PSD.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);

        try {
            // The reply is read with no data expected, so the result is just the mapped status: 1,
            // 0 or -1.
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTING_PROBES"));
            throw RIEx;
        }

        return RetVal;
    }

    /**
     * This function sends the "Enter In Circuit Test Mode" command to the Real
     * ICE handheld tool.
     *
     * @return 1 = SUCCESS 0 = FAILED
     */
    @Override
    public int EnterICETestMode() throws RIExceptions {
        // 0 = FAILED
        // 1 = SUCCESS
        int RetVal = -1;
        short Command = 33;
        // This fixed key word takes the slot that a length word has in the setters and is written
        // low byte first in the same way.
        short Key = (short) 0x5AA5;
        int BytesToSend = RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Key), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);

        try {
            // Buf.length is 4: the command plus the key, with no payload.
            RetVal = SendCommandWithDataReceiveResponse(Buf, Buf.length);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_ENTERING_TESTMODE"));
            throw RIEx;
        }

        return RetVal;
    }

    /**
     * This function starts the Real ICE Tools DMA Test
     *
     * @return 1 = Success 0 = failed
     */
    @Override
    public int StartDMATest() throws RIExceptions {
        int RetVal = -1;
        try {
            // Only the command word is sent, and no data is read back here.
            RetVal = SendCommandReceiveResponse((short) 144);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_ENTERING_TESTMODE"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SetTraceDescriptor(TraceDescriptorData TDD) throws RIExceptions {
        int RetVal = -1;
        // Command 145 uses the same descriptor framing as SetProbes; the failure text here is a
        // literal, not a message key.
        short Command = 145;
        short Length = (short) TDD.ByteSize();
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        System.arraycopy(TDD.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);

        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed to set trace descriptor");
            throw RIEx;
        }

        return RetVal;
    }

    @Override
    public int SetPowerModDescriptor(PMonDescriptor PMD) throws RIExceptions {
        int RetVal = -1;
        // Command 72 uses the same framing; on failure the SET_PMOD_DESC_FAILED text is added to
        // the exception.
        short Command = 72;
        short Length = (short) PMD.ByteSize();
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        System.arraycopy(PMD.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);

        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("SET_PMOD_DESC_FAILED"));
            throw RIEx;
        }

        return RetVal;
    }

    @Override
    public int SetDebugOptions(DebugOptions DbgOptions) throws RIExceptions {
        int RetVal = -1;
        // Command 147 uses the same command, length and payload layout.
        short Command = 147;
        short Length = (short) DbgOptions.ByteSize();
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        System.arraycopy(DbgOptions.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);

        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_2_SET_DBG_OPTIONS"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SetOpDescriptor(OpDescriptor OpDes) throws RIExceptions {
        int RetVal = -1;
        // Length is computed before the command here, but the frame order is still command,
        // length, payload.
        short Length = (short) OpDes.ByteSize();
        short Command = 80;
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        System.arraycopy(OpDes.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);

        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed to set Opdescriptor");
            throw RIEx;
        }

        return RetVal;
    }

    @Override
    public int ProgramOpDescriptor() throws RIExceptions {
        // This and the three actions below, like EraseOpDescriptor, send a bare command word (81,
        // 82, 85, 84) and return the mapped status without reading data.
        return SendCommandReceiveResponse((short) 81);
    }

    @Override
    public int VerifyOpDescriptor() throws RIExceptions {
        return SendCommandReceiveResponse((short) 82);
    }

    @Override
    public int BlankCheckOpDescriptor() throws RIExceptions {
        return SendCommandReceiveResponse((short) 85);
    }

    @Override
    public int ReadOpDescriptor() throws RIExceptions {
        return SendCommandReceiveResponse((short) 84);
    }

    /////////////////////////////////////////
    //  WriteEmulMem
    //
    //  Description: writes the buffer to the emulation memory.
    //
    //  Return: true on success
    //
    @Override
    public boolean WriteEmulMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "WriteEmulMem(RIDbgToolComInterface, RIMessagesInterface)");
        boolean RetVal = false;
        try {
            // Region 13 is also what ReadEmulMem reads and what SendRunTimeBPData uses for RI_EMUL
            // entries.
            RetVal = BulkWriteMemory((short) 13, StartAddress, NumBytes, Buf);
        } catch (RIExceptions RIEx) {
            // The int cast keeps only the low 32 bits of the address for the message, the same
            // bits BulkWriteMemory sends.
            RIEx.AddMajorException("Failed writing emulation Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "WriteEmulMem(RIDbgToolComInterface, RIMessagesInterface)");
        return RetVal;
    }

    @Override
    public boolean WriteTestMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 5, the same code ReadTestMem reads back.
            RetVal = (BulkWriteMemory((short) 5, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed to program test memory");
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 15, shared with ReadBtCfgMem.
            RetVal = (BulkWriteMemory((short) 15, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash1Mem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 22, shared with ReadBootFlash1Mem.
            RetVal = (BulkWriteMemory((short) 22, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash2Mem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 23, shared with ReadBootFlash2Mem.
            RetVal = (BulkWriteMemory((short) 23, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteUpperAliasBtMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 21 is also used by WriteUpperAliasLastPage, ReadUpperBootAliasLastPage and
            // ReadUpperAliasBtCfgMem, so those frames differ only in direction.
            RetVal = (BulkWriteMemory((short) 21, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBtCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Data lands in Buf from index 0, so Buf must hold NumBytes bytes. On a failed status
            // (0) the bytes are still copied but false is returned.
            RetVal = (BulkReadMemory((short) 15, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadLowerBootAliasLastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 29, the same code WriteLowerAliasLastPage writes.
            RetVal = (BulkReadMemory((short) 29, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadUpperBootAliasLastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 21 again; this call sends exactly the same frame as ReadUpperAliasBtCfgMem.
            RetVal = (BulkReadMemory((short) 21, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBootFlash1LastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 30, shared with WriteBoot1LastPage.
            RetVal = (BulkReadMemory((short) 30, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBootFlash2LastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 33, shared with WriteBoot2LastPage.
            RetVal = (BulkReadMemory((short) 33, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadUpperAliasBtCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Identical frame to ReadUpperBootAliasLastPage: command 97, region 21.
            RetVal = (BulkReadMemory((short) 21, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBootFlash1Mem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 22, the counterpart of WriteBtFlash1Mem.
            RetVal = (BulkReadMemory((short) 22, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBootFlash2Mem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 23, the counterpart of WriteBtFlash2Mem.
            RetVal = (BulkReadMemory((short) 23, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WritePgmMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 1, the same code ReadPgmMem reads.
            RetVal = (BulkWriteMemory((short) 1, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("PROGRAM_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteAuxMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 20, shared with ReadAuxMem.
            RetVal = (BulkWriteMemory((short) 20, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("PROGRAM_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadPgmMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 1 read; any status other than success gives false.
            RetVal = (BulkReadMemory((short) 1, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("PROGRAM_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadAuxMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 20 read, the counterpart of WriteAuxMem.
            RetVal = (BulkReadMemory((short) 20, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("PROGRAM_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadTestMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 5, the counterpart of WriteTestMem.
            RetVal = (BulkReadMemory((short) 5, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("TEST_MEMORY")));
            throw RIEx;
        }

        return RetVal;
    }

    @Override
    public boolean WriteCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 4, shared with ReadCfgMem.
            RetVal = (BulkWriteMemory((short) 4, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteFBootMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 48, shared with ReadFBootMem.
            RetVal = (BulkWriteMemory((short) 48, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteLowerAliasAltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 24, shared with ReadLowerBootAltCfgMem.
            RetVal = (BulkWriteMemory((short) 24, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash1CfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 25, shared with ReadBoot1CfgMem.
            RetVal = (BulkWriteMemory((short) 25, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash1AltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 26, shared with ReadBoot1AltCfgMem.
            RetVal = (BulkWriteMemory((short) 26, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("BOOT_CONFIG_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash2CfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 27, shared with ReadBoot2CfgMem.
            RetVal = (BulkWriteMemory((short) 27, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBtFlash2AltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 28, shared with ReadBoot2AltCfgMem.
            RetVal = (BulkWriteMemory((short) 28, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteLowerAliasLastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 29, also read by ReadLowerBootAliasLastPage.
            RetVal = (BulkWriteMemory((short) 29, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteUpperAliasLastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 21, the same code as WriteUpperAliasBtMem, so both send identical frames.
            RetVal = (BulkWriteMemory((short) 21, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBoot1LastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 30, also read by ReadBootFlash1LastPage.
            RetVal = (BulkWriteMemory((short) 30, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteBoot2LastPage(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 33, also read by ReadBootFlash2LastPage.
            RetVal = (BulkWriteMemory((short) 33, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("CONFIGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteNMMRMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "WriteNMMRMem(long, long, byte[])");
        boolean RetVal = false;
        try {
            // Region 31, shared with ReadNMMRMem; finer-level traces bracket the call.
            RetVal = (BulkWriteMemory((short) 31, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_WRITE"), CmdMessages.GetString("NMMR_MEMORY")));
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "WriteNMMRMem(long, long, byte[])");
        return RetVal;
    }

    @Override
    public boolean ReadCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 4 read, the counterpart of WriteCfgMem.
            RetVal = (BulkReadMemory((short) 4, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadLowerBootAltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 24 read.
            RetVal = (BulkReadMemory((short) 24, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBoot1CfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 25 read.
            RetVal = (BulkReadMemory((short) 25, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBoot1AltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 26 read.
            RetVal = (BulkReadMemory((short) 26, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadCalMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 9 appears only here; calibration writes in this class go through SetCalMem's
            // command 87, not a bulk region write.
            RetVal = (BulkReadMemory((short) 9, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CALIBRATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SendCustomData(byte[] Buf) throws RIExceptions {
        // Raw pass-through: Buf goes out as it is, with no command framing and no status read, and
        // the return is Com's byte count, not a 1/0/-1 status.
        return Com.BlockSend(Buf, Buf.length, DebugOutEPNum, StandardComTimeout);
    }

    @Override
    public int ReceiveCustomData(byte[] Buf, int Len) throws RIExceptions {
        // Raw receive of up to Len bytes into Buf with the standard timeout; nothing is checked or
        // decoded.
        return Com.BlockReceive(Buf, Len, DebugINEPNum, StandardComTimeout);
    }

    @Override
    public boolean getSecureJTAGNonce() throws RIExceptions {
        boolean retVal = true;
        // Only a success status (1) gives true; a failed status (0) and -1 both give false, while
        // transport errors still propagate as exceptions.
        if (SendCommandReceiveResponse((short) 119) <= 0) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    public boolean getSecureJTAGUUID() throws RIExceptions {
        boolean retVal = true;
        // Same mapping as getSecureJTAGNonce, with command 120.
        if (SendCommandReceiveResponse((short) 120) <= 0) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    public int getSecureJTAGStatus() throws RIExceptions {
        int retVal = -0x100;
        // Six bytes of reply data are read; BufToInt turns them into an int, which IntFlipEndian
        // swaps back into host order.
        byte[] buf = new byte[6];
        // Any result other than success throws, so the start value is never returned.
        if (SendCommandReceiveResponseWithData((short) 118, buf.length, buf) > 0) {
            retVal = Convert.IntFlipEndian(Convert.BufToInt(buf));
        } else {
            throw new RIExceptions("Failed while checking JTAG status", RIExceptions.Type.MAJOR);
        }
        return retVal;
    }

    @Override
    public boolean getSecureJTAGHostResponse() throws RIExceptions {
        boolean retVal = true;
        // Same mapping as getSecureJTAGNonce, with command 121.
        if (SendCommandReceiveResponse((short) 121) <= 0) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    public boolean ReadBoot2CfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 27 read.
            RetVal = (BulkReadMemory((short) 27, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadBoot2AltCfgMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 28 read.
            RetVal = (BulkReadMemory((short) 28, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadFBootMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 48 read, the counterpart of WriteFBootMem.
            RetVal = (BulkReadMemory((short) 48, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_READ"), CmdMessages.GetString("CONIFGURATION_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteDebugExec(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 7 appears only in this call.
            RetVal = (BulkWriteMemory((short) 7, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_WRITING_DEBUG_EXEC"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteProgramExec(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 8 appears only in this call.
            RetVal = (BulkWriteMemory((short) 8, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_WRITING_PGM_EXEC"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadEmulMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 13, the same code WriteEmulMem writes.
            RetVal = (BulkReadMemory((short) 13, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading emulation Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteFileMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 12 is shared with WritePeripheralMem, ReadFileMem and ReadPeripheralMem.
            RetVal = (BulkWriteMemory((short) 12, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("FILE_REGISTER_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WritePeripheralMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Same region code 12 as WriteFileMem, so the two methods send identical frames and
            // differ only in their failure text.
            RetVal = (BulkWriteMemory((short) 12, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("PERIPHERAL_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteUserIdMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 3, shared with ReadUserIdMem.
            RetVal = (BulkWriteMemory((short) 3, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("USERID_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean WriteEEPROM(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 2, shared with ReadEEPROM.
            RetVal = (BulkWriteMemory((short) 2, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(String.format(CmdMessages.GetString("FAILED_2_PROGRAM"), CmdMessages.GetString("USERID_MEMORY")));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadFileMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 12 read; ReadPeripheralMem sends the identical frame.
            RetVal = (BulkReadMemory((short) 12, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading File Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadPeripheralMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Same frame as ReadFileMem; only the message differs.
            RetVal = (BulkReadMemory((short) 12, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading Peripheral Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadNMMRMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "ReadNMMRMem(long, long, byte[])");
        boolean RetVal = false;
        try {
            // Region 31, the counterpart of WriteNMMRMem.
            RetVal = (BulkReadMemory((short) 31, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading emulation Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "ReadNMMRMem(long, long, byte[])");
        return RetVal;
    }

    @Override
    public boolean ReadUserIdMem(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 3 read.
            RetVal = (BulkReadMemory((short) 3, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading User Id Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public boolean ReadEEPROM(long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        try {
            // Region 2 read.
            RetVal = (BulkReadMemory((short) 2, StartAddress, NumBytes, Buf));
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException("Failed reading EEData Memory (address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    /////////////////////////////////////////
    //  RunTarget
    //
    // Description: This function sends the Device Run Command to the Real
    //              ICE Device
    //  Returns: 1 on success, 0 for failed, or -1 for working
    //
    @Override
    public int RunTarget() throws RIExceptions {
        int RetVal = -1;

        // Both events are set before the run command goes out. If the first SetEvent returns
        // false, && skips the second, no command is sent and -1 is returned.
        if (StreamXmitEvent.SetEvent() && DbgINXmitEvent.SetEvent()) {
            // No buffer cus we are expecting a response
            RetVal = SendCommandReceiveResponse((short) 131);
        }

        return RetVal;
    }

    @Override
    public int SingleStep() throws RIExceptions {
        // Command 132 carries no operands and reads no data.
        return (SendCommandReceiveResponse((short) 132));
    }

    /////////////////////////////////////////
    //  BulkWriteMemory
    //
    //  Parameters:
    //              MemRegion - The memory region type to write
    //              StartAddress - The address to start writing at
    //              NumBytes - The number of bytes to write
    //              Buf - The data to write
    //  Description: This writes data to the specified region of memory as
    //               requested by the function parameters.
    //
    public boolean BulkWriteMemory(short MemRegion, long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        // 12-byte header: command 96 at 0–1, region at 2–3, start address at 4–7 and byte count at
        // 8–11; for example, region 1 starts 96, 0, 1, 0.
        byte[] CommandBuf = new byte[12];
        short Command = 96;
        // The int casts keep only the low 32 bits of StartAddress and NumBytes; for example,
        // 0x1_0000_0010L goes out as 0x10.
        int StartAddr = Convert.IntFlipEndian((int) StartAddress);
        int Bytes = Convert.IntFlipEndian((int) NumBytes);
        ///
        // Prepare the buffer containing command, region, address, and bytes to send
        //
        System.arraycopy(CommandToByteBuf(Command), 0, CommandBuf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(MemRegion), 0, CommandBuf, CommandByteSize, RI_TYPE_SIZE);
        System.arraycopy(Convert.IntToBuf(StartAddr), 0, CommandBuf, CommandByteSize + RI_TYPE_SIZE, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Bytes), 0, CommandBuf, CommandByteSize + RI_TYPE_SIZE + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        try {
            // SendBulkData returns 1 only after the header status, the payload send and the final
            // status all succeed; any other value becomes false, and transport failures arrive as
            // exceptions.
            if (SendBulkData(CommandBuf, CommandBuf.length, Buf, (int) NumBytes) == 1) {
                RetVal = true;
            }
        } catch (RIExceptions RIEx) {
            // Adds a minor detail before the calling wrapper adds its major message, so the
            // exception carries both layers.
            RIEx.AddMinorExceptionString("Failed writing builk data (memory type " + MemRegion + ", address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    ///////////////////////////////////////////////
    //  BulkReadMemory
    //
    //  Parameters:
    //              MemRegion - The memory region type to read
    //              StartAddress - The address to start reading at
    //              NumBytes - The number of bytes to read
    //              Buf - Gets filled with the data read from
    //                      the memory location
    //
    //  Description: Reads data from the memory location
    //
    //  Returns: true on success
    //
    public boolean BulkReadMemory(short MemRegion, long StartAddress, long NumBytes, byte[] Buf) throws RIExceptions {
        boolean RetVal = false;
        // Sized to RICommandResponseSize, but only the first CommandSize (12) bytes are sent, so
        // that size has to stay at least 12.
        byte[] OutBuf = new byte[RICommandResponseSize];
        short Command = 97;
        int CommandSize = 12;
        int StartAddr = Convert.IntFlipEndian((int) StartAddress);
        int Bytes = Convert.IntFlipEndian((int) NumBytes);
        ///
        // Prepare the buffer containing command, region, address, and bytes to send
        //
        System.arraycopy(CommandToByteBuf(Command), 0, OutBuf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(MemRegion), 0, OutBuf, CommandByteSize, RI_TYPE_SIZE);
        System.arraycopy(Convert.IntToBuf(StartAddr), 0, OutBuf, CommandByteSize + RI_TYPE_SIZE, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Bytes), 0, OutBuf, CommandByteSize + RI_TYPE_SIZE + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);

        try {
            // NumBytes of reply data after the status are copied into Buf, so Buf needs that many
            // bytes; the receive itself asks for NumBytes plus RICommandResponseSize.
            if (SendCommandReceiveResponse(OutBuf, CommandSize, Buf, (int) NumBytes) == 1) {
                RetVal = true;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMinorExceptionString("Failed reading bulk data (memory type " + MemRegion + ", address " + (int) StartAddress);
            throw RIEx;
        }
        return RetVal;
    }

    ///////////////////////////////////////////////
    //  SendBulkData
    //
    //  Parameters: CommandBuf - The command header to send first
    //              CommandSize - Number of bytes of the command header
    //              DataBuf - Data to send to the device
    //              NumBytes - Number of data bytes to send
    //
    //  Description: This is the generic send for all bulk data commands
    //
    private int SendBulkData(byte[] CommandBuf, int CommandSize, byte[] DataBuf, int NumBytes) throws RIExceptions {
        int RetVal = -1;
        // Copy of the payload with two extra bytes for the checksum; DataBuf itself is left
        // unchanged.
        byte[] OutBuf = new byte[NumBytes + RI_CHECKSUM_SIZE];
        byte[] ReceiveBuf = new byte[RICommandResponseSize];
        // One-element out parameter through which SuccessFailOrWorking reports a data index.
        int[] Index = new int[1];
        short CSum = 0;
        int Timeout = 10000;
        ///
        // Writing the FPGA takes longer, so allow a longer timeout.
        //
        if (CommandBuf[0] == 0x24) {
            // 0x24 is 36, the low byte that CommandToByteBuf writes first for WriteFPGA's command.
            // Of the shown callers only that one gets the 60 s timeout; the others, 96, 34, 35 and
            // 149, start with different bytes.
            Timeout = 60000;
        }
        ///
        // First, send the command with the length of data to send.
        // Wait for Success(0x0000)
        //
        try {
            // Phase one sends the header alone and expects no data; only a success status lets the
            // payload go.
            if (SendCommandReceiveResponse(CommandBuf, CommandSize, null, 0) == 1) {
                ///
                // Next, send the data
                // Wait for Success(0x0000)
                //
                System.arraycopy(DataBuf, 0, OutBuf, 0, NumBytes);
                // The checksum over the NumBytes payload bytes is stored low byte first in the two
                // slots after them; for example, 0xABCD gives 0xCD then 0xAB.
                CSum = RIUsefulFunctions.GetTwosCompByteBufWordChecksum(OutBuf, NumBytes);
                OutBuf[NumBytes] = (byte) CSum;
                OutBuf[NumBytes + 1] = (byte) (CSum >> 8);
                // The payload uses the timeout chosen above, while the final status wait always
                // uses 10 s.
                if (SendData(OutBuf.length, DebugOutEPNum, OutBuf, Timeout)) {
                    // The final status arrives without a command echo, so SuccessFailOrWorking
                    // reads it at offset 0.
                    if (SuccessFailOrWorking(ReceiveBuf, Index, RICommandResponseSize, 10000)) {
                        RetVal = 1;
                    }
                }
            }
        } catch (DataFormatException e) {
        } catch (RIExceptions RIEx) {
            // A DataFormatException ends the method with -1 and is not passed on.
            RIEx.AddMinorExceptionString("Failed to send bulk data");
            throw RIEx;
        }

        return RetVal;
    }

    ///
    // Output buffer only has to be 2 long because the commands only a short.
    //
    private byte[] CommandToByteBuf(short Command) {
        // Low byte first: 145 (0x0091) gives 0x91, 0x00 and 400 (0x0190) gives 0x90, 0x01. The
        // same helper also writes length words and region codes.
        byte[] OutBuffer = new byte[CommandByteSize];
        OutBuffer[0] = (byte) Command;
        OutBuffer[1] = (byte) (Command >> 8 & 0xFF);
        return OutBuffer;
    }

    /**
     * This function converts the first two bytes of a buffer into a short,
     * taking the first byte as the high byte.
     *
     * @param Buf The buffer to convert to a short.
     * @return Converted Value.
     */
    private short ByteBufToCommand(byte[] Buf) {
        // Byte 0 is taken as the high byte, the reverse of CommandToByteBuf, so a round trip swaps
        // the bytes: 96 is sent as 0x60, 0x00 and reads back as 0x6000. Callers apply
        // ShortFlipEndian to get 96 again, and ReceiveCommandResponse compares two such swapped
        // values.
        short Command = (short) Buf[0];
        Command <<= 8;
        Command |= Buf[1];
        return Command;
    }

    /**
     * This function sends a command to the Real ICE tool and receives the
     * response back.
     *
     * @param Command The command to send.
     * @param NumBytes The number of bytes to receive.
     * @param Buf The byte buffer to fill with the number of bytes to receive.
     * @return 1 - SUCCESS, 0 - FAILED, -1 - WORKING
     */
    private int SendCommandReceiveResponseWithData(short Command, int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        byte[] CommandBuf;
        CommandBuf = CommandToByteBuf(Command);
        // NumBytes of reply data that follow the status are copied into Buf, which must hold that
        // many bytes.
        RetVal = SendCommandReceiveResponse(CommandBuf, CommandBuf.length, Buf, NumBytes);
        return RetVal;
    }

    /**
     * This command doesn't expect any data in return from the command from the
     * Real ICE device.
     *
     * @param Command The command to send the the Real ICE device.
     * @return 1 - SUCCESS, 0 - FAILED, -1 - WORKING
     */
    private int SendCommandReceiveResponse(short Command) throws RIExceptions {
        byte[] Buf = CommandToByteBuf(Command);
        // A null receive buffer is fine here only because ReceiveLen 0 keeps the copy loop from
        // running.
        return SendCommandReceiveResponse(Buf, 2, null, 0);
    }

    /**
     * This function sends a command to the device and retrieves the expected
     * number of bytes.
     *
     * @param CommandBuf
     * @param CommandLen
     * @param ReceiveBuf
     * @param ReceiveLen The number of bytes to receive from the Real ICE tool
     * @return 1 - SUCCESS, 0 - FAILED, -1 - WORKING
     */
    private int SendCommandReceiveResponse(byte[] CommandBuf, int CommandLen, byte[] ReceiveBuf, int ReceiveLen) throws RIExceptions {
        int RetVal = -1;
        // Receive size is the expected data plus RICommandResponseSize, leaving room for the echo,
        // an optional length word and the status ahead of the data.
        int ReceiveBytes = ReceiveLen + RICommandResponseSize;
        // Byte-swapped form of the command (see ByteBufToCommand), which ReceiveCommandResponse
        // matches against the reply's echo.
        short Command = ByteBufToCommand(CommandBuf);
        byte[] TempBuf = new byte[ReceiveBytes];
        int[] DataIndex = new int[1];
        ///
        // Send the command to the real ice tool
        //
        if (Com.BlockSend(CommandBuf, CommandLen, DebugOutEPNum, StandardComTimeout) == CommandLen) {
            // Data is copied for success (1) and failure (0) alike, starting where
            // ReceiveCommandResponse found the end of the status: 4 for a plain reply, 6 with a
            // length word, 2 after a working loop.
            if ((RetVal = ReceiveCommandResponse(TempBuf, Command, ReceiveBytes, DataIndex)) >= 0) {
                for (int i = 0; i < ReceiveLen; i++) {
                    ReceiveBuf[i] = TempBuf[i + DataIndex[0]];
                }
            }
        }
        return RetVal;
    }

    /**
     * This function sends a command with its data to the USB device and
     * receives the response at the USB IN endpoint. It determines if the
     * command was executed successfully or not.
     *
     * @param CommandBuf The buffer that stores the command data.
     * @param CommandBufLen The giving length of the command buffer
     * @return 1 - SUCCESS
     */
    private int SendCommandWithDataReceiveResponse(byte[] CommandBuf, int CommandBufLen) throws RIExceptions {
        int RetVal = -1;
        byte[] Buf = new byte[RICommandResponseSize];
        short Command = ByteBufToCommand(CommandBuf);
        int[] Index = new int[1];
        ///
        // Send the command to the real ice tool
        //
        if (Com.BlockSend(CommandBuf, CommandBufLen, DebugOutEPNum, StandardComTimeout) > 0) {
            ///
            // Wait for the Success
            //
            TryCount++;
            if (TryCount >= 100) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    String OutputString = " in SendCommandWithDataReceiveResponse " + Command;
                    CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), OutputString), false);
                }
                TryCount = 0;
            }
            // No data beyond the status is expected, so the receive size is just
            // RICommandResponseSize and Index is not used afterwards.
            RetVal = ReceiveCommandResponse(Buf, Command, RICommandResponseSize, Index);
        }
        return RetVal;
    }

    /**
     * This function calls the USB device to receive the specified number of
     * bytes at the USB IN endpoint. It determines if the command was executed
     * successfully or not and if there is any data to be sent back.
     *
     * @param Buf
     * @param Index
     * @param NumBytes The expected number of bytes to receive at the USB
     * endpoint.
     * @param Timeout
     * @return true - SUCCESS
     */
    private boolean SuccessFailOrWorking(byte[] Buf, int[] Index, int NumBytes, int Timeout) throws RIExceptions {
        boolean RetVal = false;
        short SuccessOrWorking;
        // Replies read here carry the status at offset 0 with no command echo, so any receive of 2
        // or more bytes can be judged.
        if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= RI_COMMAND_SIZE) {
            SuccessOrWorking = ByteBufToCommand(Buf);
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            // 63 = working, 0 = success, 255 = failed
            if (SuccessOrWorking == 63) {
                do {
                    TryCount++;
                    if (TryCount >= 100) {
                        TryCount = 0;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SuccessFailOrWorking"), false);
                        }
                    }
                    // A short follow-up receive ends the wait with the previous status of 63 in
                    // place, so false is returned.
                    if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= RI_COMMAND_SIZE) {
                        SuccessOrWorking = ByteBufToCommand(Buf);
                        SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                    } else {
                        break;
                    }
                } while (SuccessOrWorking == 63);
            }
            // Index is set to 2 only on success. Codes other than 0, 255 and 63 also return false,
            // with no error decoding.
            if (SuccessOrWorking == 0) {
                Index[0] = RI_COMMAND_SIZE;
                RetVal = true;
            } else if (SuccessOrWorking == 255) {
                RetVal = false;
            }
        }
        return RetVal;
    }
    /**
     * Counts follow-up receives made while a command reports working; it is only ever incremented.
     */
    int ReceiveCount = 0;

    /**
     * Reads one reply into Buf and maps its status word to 1 (0), 0 (255) or -1. A reply under 4
     * bytes returns -1 without inspection, and an echo that does not match throws a MAJOR
     * INVALID_RESPONSE exception; DataIndex[0] receives where the data starts.
     */
    int ReceiveCommandResponse(byte[] Buf, short Command, int NumBytes, int[] DataIndex) throws RIExceptions {
        int RetVal = -1;
        short ReceiveCommand;
        int NumRcvBytes;
        int WorkingIndex;
        int LengthOffset = 0;
        WorkingIndex = RI_COMMAND_SIZE;

        // Replies to commands 65, 95, 32 and 73 carry a length word between the echo and the
        // status, which moves the status from offset 2 to offset 4.
        if (IsLengthParamIncluded(Command)) {
            LengthOffset = RI_INCLUDE_LENGTH;
        }

        WorkingIndex += LengthOffset;

        byte[] TempBuf = new byte[Buf.length];
        // Com.CalculateTimeout scales the wait with NumBytes; 4 bytes is the least that holds an
        // echo and a status.
        if ((NumRcvBytes = Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Com.CalculateTimeout(NumBytes))) >= RI_ADDRESS_SIZE) {
            ///
            // Copy the returned command back into the command variable
            //
            ReceiveCommand = ByteBufToCommand(Buf);

            // Both values are in swapped form, so comparing them directly is valid; the message
            // flips them back for display.
            if (ReceiveCommand != Command) {
                throw new RIExceptions(String.format(CmdMessages.GetString("INVALID_COMMAND_RESPONSE"),
                        Convert.ShortFlipEndian(Command), Convert.ShortFlipEndian(ReceiveCommand)), RIExceptions.Type.MAJOR,
                        MDBCommonToolException.eCommonToolExceptionErrors.INVALID_RESPONSE);
            }
            ///
            // Find out if the "Working" status was sent back instead of the
            // success/fail status
            //
            short SuccessOrWorking;
            // The status is read at 2 + LengthOffset: offset 2 for most replies, 4 for the
            // length-word commands.
            SuccessOrWorking = ByteBufToCommand(Arrays.copyOfRange(Buf, RI_COMMAND_SIZE + LengthOffset, Buf.length));
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            if (SuccessOrWorking == 63) {
                // While the tool answers 63, each pass sleeps CommandResponsePollInterval ms and
                // reads again. Every follow-up reply starts with its status, so WorkingIndex drops
                // to 0 and the status is read at offset 0.
                do {
                    try {
                        Thread.sleep(CommandResponsePollInterval);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    ReceiveCount++;
                    WorkingIndex = 0;
                    int Temp;
                    // A follow-up shorter than 2 bytes stops polling with the status still 63,
                    // which the checks below treat like any other unknown code.
                    if ((Temp = Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Com.CalculateTimeout(NumBytes))) < RI_COMMAND_SIZE) {
                        RetVal = -1;
                        break;
                    }
                    SuccessOrWorking = ByteBufToCommand(Buf);
                    SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                } while (SuccessOrWorking == 63);
            }

            ///
            // The data index gets set to the byte index exactly after the
            // status that was sent back.
            //
            ///
            // Check to see if this was a success. success is 0x0000
            //
            if (SuccessOrWorking == 0) {
                // Data starts right after the status: 2 + 2 = 4 for a plain reply, 4 + 2 = 6 with
                // a length word, and 0 + 2 = 2 after a working loop.
                DataIndex[0] = WorkingIndex + RI_COMMAND_SIZE;
                RetVal = 1;
            } ///
            // Check to see if the operation failed.
            //
            else if (SuccessOrWorking == 255) {
                // On a failed status the index is still set, so SendCommandReceiveResponse copies
                // whatever data follows it.
                DataIndex[0] = WorkingIndex + RI_COMMAND_SIZE;
                RetVal = 0;
            } ///&
            // Any other value is an error code
            //
            else {
                String ErrorMsg;
                // Only codes that DecipherErrorCode can name are thrown, as MINOR; every other
                // code falls through to -1.
                if ((ErrorMsg = DecipherErrorCode(Command, SuccessOrWorking)) != null) {
                    // Let the exception handler send the message to the output window
                    throw (new RIExceptions(ErrorMsg, RIExceptions.Type.MINOR));
                }
                RetVal = -1;
            }
        }
        return RetVal;
    }

    /**
     * Returns null unless IsBDMCommand accepts the command value passed in; a null message means
     * ReceiveCommandResponse returns -1 and does not throw.
     */
    String DecipherErrorCode(short Command, short ErrorCode) {
        String Msg = null;
        if (IsBDMCommand(Command)) {
            Msg = bdmErrors.GetError(ErrorCode);
        }
        return Msg;
    }

    /**
     * Accepts exactly the value 153, compared as passed in without any byte flip.
     */
    boolean IsBDMCommand(short Command) {
        boolean RetVal = false;
        if (Command == 153) {
            RetVal = true;
        }
        return RetVal;
    }

    /**
     * Returns whether or not there is a length parameter included with the data
     * returned back.
     *
     * @return Returns True=included. False=not included.
     */
    boolean IsLengthParamIncluded(short Command) {
        boolean RetVal = false;
        // Expects the swapped command from ByteBufToCommand and flips it back first. The four
        // codes are the commands of GetVoltages (32), GetFWInfo (65), GetFWInfo2 (73) and
        // GetFailures (95).
        Command = Convert.ShortFlipEndian(Command);
        if (Command == 65 || Command == 95 || Command == 32 || Command == 73) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public void TestReceiveFromFile() {
        byte[] Buf = new byte[2816];
        int NumBytes = 0;
        try {
            // Opens a CircularBinaryFileBuf with size NumBytes (0), writes NumBytes bytes of Buf
            // and closes it; an IOException is ignored.
            CircularBinaryFileBuf CBFB = new CircularBinaryFileBuf("C:\\RI_350\\RIUSBData.bin", NumBytes);
            CBFB.WriteFile(Buf, NumBytes);
            CBFB.CloseFile();
        } catch (IOException e) {
        }
    }

    public boolean SendData(int NumBytes, int Endpoint, byte[] Buf, int ExtraTimeout) throws RIExceptions {
        CmdMessages.GetRILogger().finest(EnterFunc + "SendData(int, int, byte[], int)");
        boolean RetVal = true;

        // ExtraTimeout becomes the whole send timeout, not an addition to another one; the result
        // is true only when Com reports exactly NumBytes sent.
        int BytesSent = Com.BlockSend(Buf, NumBytes, Endpoint, ExtraTimeout);
        if (BytesSent != NumBytes) {
            RetVal = false;
        }
        CmdMessages.GetRILogger().finest(ExitFunc + "SendData(int, int, byte[], int)");
        return RetVal;
    }

    @Override
    public int GetStreamingData(byte[][] Buf) {
        int RetVal = 0;
        // A zero timeout makes this a non-blocking check: if the event is not signalled, 0 is
        // returned at once without touching Com.
        if (StreamXmitEvent.WaitForSingleObject(0, true)) {
            RetVal = Com.GetEndpointData(3, Buf);
        }
        return RetVal;
    }

    @Override
    public int StartStreamingDataReception(boolean AlreadyReceiving) throws RIExceptions {
        int RetVal = -1;
        // The event is reset even when AlreadyReceiving is true; in that case -1 is returned and
        // no new receive is started.
        StreamXmitEvent.ResetEvent();

        if (!AlreadyReceiving) {
            try {
                // Asks Com for a receive of the largest streaming size it allows, on endpoint 3.
                RetVal = Com.Receive(Com.GetMaxStreamingDataSize(), 3, true);
            } catch (RIExceptions RIEx) {
                RIEx.AddMajorException(CmdMessages.GetString("FAILED_STARTING_STREAMING_RECEPTION"));
                throw RIEx;
            }
        }

        return RetVal;
    }

    @Override
    public int GetRunTimeData(byte[][] Buf) {
        int RetVal = 0;
        // Same non-blocking check for endpoint 1: 0 unless DbgINXmitEvent is signalled.
        if (DbgINXmitEvent.WaitForSingleObject(0, true)) {
            RetVal = Com.GetEndpointData(1, Buf);
        }
        return RetVal;
    }

    @Override
    public boolean WaitingOnReceive() {
        boolean RetVal = false;
        // Either event being signalled counts. Both checks use a zero timeout, and the streaming
        // check runs only when the debug-IN check is false.
        if (DbgINXmitEvent.WaitForSingleObject(0, false) || StreamXmitEvent.WaitForSingleObject(0, false)) {
            RetVal = true;
        }
        return RetVal;
    }
    /**
     * Size of each endpoint-1 receive that StartRunTimeDataReception starts.
     */
    protected static final int MAX_RUNTIME_READ_SIZE = 1024;

    @Override
    public int StartRunTimeDataReception() throws RIExceptions {
        int RetVal = 0;
        // The event is reset before the receive starts, so no stale signal survives, and data
        // signalled by the new receive is kept.
        DbgINXmitEvent.ResetEvent();
        try {
            // Endpoint 1 with a fixed 1024-byte size; the failure text is added as a major entry.
            RetVal = Com.Receive(MAX_RUNTIME_READ_SIZE, 1, false);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_STARTING_RUNTIME_RECEPTION"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public void StopStreamingData() {
        ///
        // No need to do anything here, just make sure to pull all the data
        // out that is already in the buffer
        //
    }

    @Override
    public int GetDMATestData(byte[] Buf) throws RIExceptions {
        ///
        // The DMA test data is read through the streaming data reception
        //
        int RetVal = -1;
        try {
            // Passing false always starts a new streaming receive on endpoint 3 and clears
            // StreamXmitEvent first.
            StartStreamingDataReception(false);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_RECEIVING_DMATEST"));
            throw RIEx;
        }
        return RetVal;
    }

    /**
     * This function sends the Halt command to the target.
     *
     * @return 0 - failed, 1 - success
     */
    @Override
    public int Halt() throws RIExceptions {
        int RetVal = 0;
        byte[] CommandBuf = CommandToByteBuf((short) 62);
        // Command 62 goes out without reading any reply; 1 only says both bytes left. Abort sends
        // the same command word but returns the byte count instead.
        if (Com.BlockSend(CommandBuf, CommandByteSize, DebugOutEPNum, StandardComTimeout) == CommandByteSize) {
            RetVal = 1;
        }
        return RetVal;
    }

    @Override
    public int Reset() throws RIExceptions {
        // Command 133 carries no operands and returns the mapped status.
        return SendCommandReceiveResponse((short) 133);
    }

    @Override
    public int EraseOpDescriptor() throws RIExceptions {
        // Command 83 carries no operands and returns the mapped status.
        return SendCommandReceiveResponse((short) 83);
    }

    @Override
    public int ConnectToDebug() throws RIExceptions {
        // Command 113 carries no operands and returns the mapped status.
        return SendCommandReceiveResponse((short) 113);
    }

    @Override
    public int GetPC(LongVal PC) throws RIExceptions {
        int RetVal = -1;
        byte[] Buf = new byte[RI_ADDRESS_SIZE];
        int PCVal;
        // The four data bytes after the status hold the PC; BufToInt builds the int and
        // IntFlipEndian swaps it back into host order.
        if ((RetVal = SendCommandReceiveResponseWithData((short) 134, RI_ADDRESS_SIZE, Buf)) > 0) {
            PCVal = Convert.BufToInt(Buf);
            PCVal = Convert.IntFlipEndian(PCVal);
            // Takes an integer whose value may be 0x8000.0000 and returns 0x0000.0000.8000.0000
            PC.SetValue(PCVal & 0xFFFFFFFFL);
        }
        return RetVal;
    }

    @Override
    public int GetFWInfo(SysVersion Version) throws RIExceptions {
        int RetVal = -1;
        //initialize a buffer large enough to hold all Version structure data, along with the Command, Length and Checksum
        byte[] DataBuf = new byte[(Version.ByteSize()) + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + RI_CHECKSUM_SIZE];

        //retrieve the data
        RetVal = SendCommandReceiveResponseWithData((short) 65, DataBuf.length, DataBuf);

        //if there weren't any errors, set the member data
        if (RetVal == 1) {
            // Only the first ByteSize bytes of reply data are kept. Because 65 is a length-word
            // command, that data already starts past the echo, length and status.
            System.arraycopy(DataBuf, 0, Version.RawData, 0, Version.ByteSize());
            Version.SetMemberByteData(Version.RawData);
        }
        return RetVal;
    }

    @Override
    public int GetFWInfo2(SysVersion2 Version) throws RIExceptions {
        int RetVal = -1;
        //initialize a buffer large enough to hold all Version structure data, along with the Command, Length and Checksum
        byte[] DataBuf = new byte[(Version.ByteSize()) + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + RI_CHECKSUM_SIZE];

        //retrieve the data
        RetVal = SendCommandReceiveResponseWithData((short) 73, DataBuf.length, DataBuf);

        //if there weren't any errors, set the member data
        if (RetVal == 1) {
            // Same as GetFWInfo with command 73, which IsLengthParamIncluded also lists.
            System.arraycopy(DataBuf, 0, Version.RawData, 0, Version.ByteSize());
            Version.SetMemberByteData(Version.RawData);
        }
        return RetVal;
    }

    @Override
    public int WriteFPGA(int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        byte[] CommandBuf = new byte[RI_COMMAND_RESPONSE_SIZE];
        short Command = 36;
        int ByteSize = Convert.IntFlipEndian(NumBytes);

        // 34-byte buffer of which 10 bytes are sent: command at 0–1, zeros at 2–5 where other bulk
        // headers put a region or address, and the byte count at 6–9.
        System.arraycopy(CommandToByteBuf(Command), 0, CommandBuf, 0, CommandByteSize);
        ///
        // for writting to the FPGA there is no memory type specifier
        // after the command
        //
        System.arraycopy(Convert.IntToBuf(ByteSize), 0, CommandBuf, 6, RI_ADDRESS_SIZE);

        ///
        // Send the command stating the number of bytes to send
        //
        RetVal = SendBulkData(CommandBuf, 10, Buf, NumBytes);
        // The result is SendBulkData's: 1 after all three phases succeed, otherwise -1. Command
        // 36's low byte 0x24 selects the 60 s payload timeout.
        return RetVal;
    }

    @Override
    public int WriteRS(long StartAddress, int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        // Header layout: command at 0–1, address at 2–5, count at 6–9, with 10 bytes sent from a
        // 34-byte buffer. WriteAP and WritePowerMon use the same layout with commands 35 and 149.
        byte[] CommandBuf = new byte[RI_COMMAND_RESPONSE_SIZE];
        short Command = 34;
        // The cast keeps the low 32 bits of StartAddress.
        int StartAddr = (int) StartAddress;
        int Bytes = NumBytes;

        StartAddr = Convert.IntFlipEndian(StartAddr);
        Bytes = Convert.IntFlipEndian(NumBytes);

        System.arraycopy(CommandToByteBuf(Command), 0, CommandBuf, 0, CommandByteSize);

        ///
        // Commands for RS require number of bytes and an address, but no
        // region specifier.
        //
        System.arraycopy(Convert.IntToBuf(StartAddr), 0, CommandBuf, CommandByteSize, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Bytes), 0, CommandBuf, CommandByteSize + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        ///
        // Send the command stating the number of bytes to send
        //
        RetVal = SendBulkData(CommandBuf, 10, Buf, NumBytes);
        return RetVal;
    }

    @Override
    public int WriteAP(long StartAddress, int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        byte[] CommandBuf = new byte[RI_COMMAND_RESPONSE_SIZE];
        // Command 35; otherwise identical to WriteRS, including the 10 s payload timeout.
        short Command = 35;
        int StartAddr = (int) StartAddress;
        int Bytes = NumBytes;

        StartAddr = Convert.IntFlipEndian(StartAddr);
        Bytes = Convert.IntFlipEndian(NumBytes);

        System.arraycopy(CommandToByteBuf(Command), 0, CommandBuf, 0, CommandByteSize);
        ///
        // Commands for AP require command, number of bytes, and an address, but no
        // region specifier.
        //
        System.arraycopy(Convert.IntToBuf(StartAddr), 0, CommandBuf, CommandByteSize, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Bytes), 0, CommandBuf, CommandByteSize + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        ///
        // Send the command stating the number of bytes to send
        //
        RetVal = SendBulkData(CommandBuf, 10, Buf, NumBytes);
        return RetVal;
    }

    @Override
    public int WritePowerMon(long StartAddress, int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        byte[] CommandBuf = new byte[RI_COMMAND_RESPONSE_SIZE];
        // Command 149, laid out like WriteRS.
        short Command = 149;
        int StartAddr = (int) StartAddress;
        int Bytes = NumBytes;

        StartAddr = Convert.IntFlipEndian(StartAddr);
        Bytes = Convert.IntFlipEndian(NumBytes);

        System.arraycopy(CommandToByteBuf(Command), 0, CommandBuf, 0, CommandByteSize);
        ///
        // Commands for Power Monitor buffer require command, number of bytes, and an address, but no
        // region specifier.
        //
        System.arraycopy(Convert.IntToBuf(StartAddr), 0, CommandBuf, CommandByteSize, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Bytes), 0, CommandBuf, CommandByteSize + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        ///
        // Send the command stating the number of bytes to send
        //
        RetVal = SendBulkData(CommandBuf, 10, Buf, NumBytes);
        return RetVal;
    }

    @Override
    public int SetFirmwareSuite(RIVer Version) throws RIExceptions {
        int RetVal = -1;
        short Command = 66;
        int DataLen = Version.ByteSize();
        // No length word: the frame is just the command followed by the payload.
        int BytesToSend = DataLen + RI_COMMAND_SIZE;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(Version.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE, DataLen);
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            // The failure detail is added as minor, not as major like most setters.
            RIEx.AddMinorExceptionString(CmdMessages.GetString("FAILED_SETTING_FW_SUITE"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SetDMAReadDescriptor(DMAReadSetup Reads[], int NumReads) throws RIExceptions {
        int RetVal = -1;
        short Command = 98;
        // Length assumes every entry is as large as Reads[0], while the loop places each entry at
        // its index times its own size; for example, 3 reads of 8 bytes give Length 24, a 28-byte
        // frame and offsets 4, 12 and 20. NumReads must not exceed Reads.length, and Reads[0] is
        // read even when NumReads is 0.
        short Length = (short) (Reads[0].ByteSize() * NumReads);
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        for (int i = 0; i < NumReads; i++) {
            int Offset = RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + (i * Reads[i].ByteSize());
            System.arraycopy(Reads[i].GetMemberByteData(), 0, Buf, Offset, Reads[i].ByteSize());
        }
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTING_DMAREADS"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SendDMAReadRequest() throws RIExceptions {
        int RetVal = -1;
        short Command = 101;
        byte[] Buf = new byte[2];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        try {
            // 1 once both bytes are sent, -1 otherwise; no reply is read here.
            if (Com.BlockSend(Buf, CommandByteSize, DebugOutEPNum, StandardComTimeout) == CommandByteSize) {
                RetVal = 1;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_REQUESTING_DMAREADS"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int GetFailures(OpFailure OpFail) throws RIExceptions {
        int RetVal = -1;
        // 95 is a length-word command, so the data copied into DataBuf starts after the echo,
        // length and status, and OpFail is updated only on success.
        byte[] DataBuf = new byte[OpFail.ByteSize()];
        RetVal = SendCommandReceiveResponseWithData((short) 95, DataBuf.length, DataBuf);
        if (RetVal == 1) {
            OpFail.SetMemberByteData(DataBuf);
        }
        return RetVal;
    }

    @Override
    public int ConnectToDevice(byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        short Command = 112;
        int ResponseSize;
        ResponseSize = 6;
        // Copies six data bytes into Buf, which must be at least that long; the status is returned
        // as it is.
        RetVal = SendCommandReceiveResponseWithData(Command, ResponseSize, Buf);
        return RetVal;
    }

    @Override
    public int BracketChunkOp(boolean Begin) throws RIExceptions {
        int RetVal = -1;
        short Command = 160;
        byte[] Buf = new byte[4];
        // Word 1 opens a chunk and 0 closes it; it is byte-swapped and placed after the command in
        // a 4-byte frame with no length word.
        Short BeginOrEnd = 1;
        if (!Begin) {
            BeginOrEnd = 0;
        }

        BeginOrEnd = Convert.ShortFlipEndian(BeginOrEnd);
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, RI_COMMAND_SIZE);
        System.arraycopy(Convert.ShortToBuf(BeginOrEnd), 0, Buf, RI_COMMAND_SIZE, 2);
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, 4);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_BRACKET"));
            throw RIEx;
        }
        return RetVal;
    }
    ////////////////////////////////////////
    // Plug and Play Implementation
    //////////////////////////////////////

    /**
     * This function records an observer that gets notified when the Real ICE
     * tool's connection state changes.
     *
     * @param Obsvr The observer class to add to the list of observers
     */
    @Override
    public void SetPlugNPlayObserver(Observer Obsvr) {
        // The list is created lazily on the first add. Duplicates are not checked, so an observer
        // added twice is notified twice per event.
        if (PlugNPlayObservers == null) {
            PlugNPlayObservers = new ArrayList<Observer>();
        }
        PlugNPlayObservers.add(Obsvr);
    }

    @Override
    public void RemovePlugNPlayObserver(Observer Obsvr) {
        if (PlugNPlayObservers != null) {
            // ArrayList.remove drops only the first matching entry; a null list means nothing was
            // ever added.
            PlugNPlayObservers.remove(Obsvr);
        }
    }

    @Override
    public int SetCalMem(int CalValue) throws RIExceptions {
        int RetVal = -1;
        short Command = 87;
        short DataLen = RI_ADDRESS_SIZE;
        short BytesToSend;
        // Frame: command 87, length word 4, then the 32-bit value, 8 bytes in all.
        BytesToSend = (short) (RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + DataLen);

        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, RI_COMMAND_SIZE);
        System.arraycopy(CommandToByteBuf(DataLen), 0, Buf, RI_COMMAND_SIZE, RI_INCLUDE_LENGTH);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(CalValue)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, RI_ADDRESS_SIZE);
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString(""));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SendSingleCfgWord(int Address, int Value, int ReqBits, int BlankVal, int Flags) throws RIExceptions {
        int RetVal = -1;
        short Command = 158;
        // Five 32-bit fields give a length of 20 and a 24-byte frame.
        short DataLen = 5 * RI_ADDRESS_SIZE;
        short BytesToSend;
        BytesToSend = (short) (RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + DataLen);

        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, RI_COMMAND_SIZE);
        System.arraycopy(CommandToByteBuf(DataLen), 0, Buf, RI_COMMAND_SIZE, RI_INCLUDE_LENGTH);
        // Fields go out in the order Flags, Address, Value, ReqBits, BlankVal at offsets 4, 8, 12,
        // 16 and 20, which differs from the parameter order.
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Flags)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Address)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Value)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + 2 * RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(ReqBits)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + 3 * RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(BlankVal)), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + 4 * RI_ADDRESS_SIZE, RI_ADDRESS_SIZE);

        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString(""));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int ProgramSingleInstruction(long Instruction, int Address, short Flags, byte[] Buf) throws RIExceptions {
        int RetVal = -1;
        short Command = 137;
        // Reply data length is 4 bytes, or 8 when flag bit 4 is set; Buf must hold that many.
        int ReceiveLen = 4;
        // Base frame of 12 bytes: command at 0–1, the low 32 bits of Instruction at 2–5, address
        // at 6–9 and flags at 10–11.
        int CommandSize = 12;
        // Must hold 16 bytes for the flag-2 case; its size comes from RICommandResponseSize.
        byte[] OutBuf = new byte[RICommandResponseSize];

        // Flag 4 requests an 8 byte response
        if ((Flags & 4) == 4) {
            ReceiveLen = 8;
        }

        System.arraycopy(CommandToByteBuf(Command), 0, OutBuf, 0, RI_COMMAND_SIZE);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian((int) Instruction)), 0, OutBuf, 2, 4);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Address)), 0, OutBuf, 6, 4);
        System.arraycopy(Convert.ShortToBuf(Convert.ShortFlipEndian(Flags)), 0, OutBuf, 10, 2);
        ///
        // For double word program mode we have to send four additional bytes --> the high word
        //
        if ((Flags & 2) == 2) {
            // Flag bit 2 adds four more bytes at 12–15 and grows the frame to 16; for example,
            // Flags 6 sends 16 bytes and reads back 8.
            System.arraycopy(Convert.LongToBuf(Convert.LongFlipEndian(Instruction)), 4, OutBuf, 12, 4);
            CommandSize += 4;
        }
        try {
            RetVal = SendCommandReceiveResponse(OutBuf, CommandSize, Buf, ReceiveLen);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTING_SINGLE_INSTRUCTION"));
            throw RIEx;
        }

        return RetVal;
    }

    @Override
    public int SetPC(long Address) throws RIExceptions {
        int RetVal = -1;
        short Command = 135;
        // Six bytes: the command, then the low 32 bits of Address, with no length word.
        int BytesToSend = RI_COMMAND_SIZE + RI_ADDRESS_SIZE;
        byte[] Buf = new byte[BytesToSend];
        ///
        // Copy just the four bytes of the low address word
        //
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian((int) Address)), 0, Buf, CommandByteSize, RI_ADDRESS_SIZE);
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTINGPC"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SetEmulatorPower(EmulatorPowerSetup Setup) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "SetEmulatorPower(EmulatorPowerSetup)");
        int RetVal = -1;
        short Command = 99;
        // Command 99 with the standard command, length and payload framing.
        short Length = (short) Setup.ByteSize();
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        byte[] Buf = new byte[BytesToSend];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        System.arraycopy(Setup.GetMemberByteData(), 0, Buf, RI_COMMAND_SIZE + RI_INCLUDE_LENGTH, Length);
        try {
            RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTING_EMULPOWER"));
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "SetEmulatorPower(EmulatorPowerSetup)");
        return RetVal;
    }

    @Override
    public int WriteFreezePeripherals(int NumPeripherals, byte MemType, byte[] buf) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "WriteFreezePeripherals(int, byte, byte[])");
        int RetVal = -1;
        short Command = 146;
        // Each peripheral takes 12 bytes, and the length counts one more for the MemType byte; for
        // example, 2 peripherals give Length 25 and 29 bytes sent.
        short Length = (short) ((NumPeripherals * 12) + 1);
        int BytesToSend = Length + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH;
        // Fixed 1025-byte buffer: BytesToSend is NumPeripherals * 12 + 5, so at most 85
        // peripherals fit (85 * 12 + 5 = 1025); more makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] Buf = new byte[1025];
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(CommandToByteBuf(Length), 0, Buf, CommandByteSize, RI_INCLUDE_LENGTH);
        Buf[4] = MemType;
        System.arraycopy(buf, 0, Buf, 5, (Length - 1));
        try {
            // Any result other than success becomes an exception here, so the catch block below
            // also handles this method's own failure status.
            if ((RetVal = SendCommandWithDataReceiveResponse(Buf, BytesToSend)) != 1) {
                throw new RIExceptions();
            }
        } catch (RIExceptions RIEx) {
            // For a MAJOR exception the message is output directly; otherwise it is added to the
            // exception as a major entry.
            if (RIEx.IsMajor()) {
                CmdMessages.KeyOutputErrorMessage("FAILED_FREEZING_PERIPHERALS", false);
            } else {
                RIEx.AddMajorException(CmdMessages.GetString("FAILED_FREEZING_PERIPHERALS"));
            }
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "WriteFreezePeripherals(int, byte, byte[])");
        return RetVal;
    }

    @Override
    public int Abort() throws RIExceptions {
        int RetVal = -1;
        short Command = 62;
        byte[] Buf = CommandToByteBuf(Command);
        try {
            // Returns Com's raw byte count (2 when fully sent), not a status, and reads no reply.
            RetVal = Com.BlockSend(Buf, CommandByteSize, DebugOutEPNum, StandardComTimeout);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_ABORT"));
            throw RIEx;
        }
        return RetVal;
    }
    /**
     * Incremented on each connect event through HWToolConnected and never reset here.
     */
    int ConnectionCount = 0;

    /**
     * This function is called when MPLAB X IDE has detected that a Real ICE
     * device has been successfully connected.
     */
    protected void HWToolConnected() {
        ///
        // Count the number of connections.
        //
        ConnectionCount++;
    }

    /**
     * Empty here; PlugNPlayObserver calls it before notifying observers of a removal, so an
     * override in a subclass runs first.
     */
    protected void HWToolRemoved() {
    }

    @Override
    public int DebugReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) {
        int RetVal = -1;
        try {
            // Raw receive from any endpoint with the caller's timeout; any exception is swallowed
            // and -1 returned.
            RetVal = Com.BlockReceive(Buf, NumBytes, Endpoint, MsTimeout);
        } catch (Exception e) {
        }
        return RetVal;
    }

    @Override
    public void CancelStreamingData() {
        Com.CancelStreamingData();
    }

    @Override
    public boolean IsStreamingDataDone() {
        return Com.IsStreamingDataDone();
    }

    @Override
    public int RunTimeDMAWrite(long StartAddress, int NumBytes, byte[] Buf) throws RIExceptions {
        int RetVal = 0;

        // 12-byte header followed by the data: command 100, length word 12, address, then byte
        // count; for example, 16 data bytes make a 28-byte transfer, sent without reading a
        // status.
        byte[] TransmitBuf = new byte[12 + NumBytes];

        try {
            // first populate the command
            //
            System.arraycopy(CommandToByteBuf((short) 100), 0, TransmitBuf, 0, 2);
            // now populate the length (the only parameter needed)
            //
            System.arraycopy(CommandToByteBuf((short) 12), 0, TransmitBuf, 2, 2);
            // place the start address to program to into the buffer
            //
            System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian((int) StartAddress)), 0, TransmitBuf, 4, 4);
            // place the number of bytes to send into the buffer
            //
            System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(NumBytes)), 0, TransmitBuf, 8, 4);
            // now lastly place the data to send in the buffer
            //
            System.arraycopy(Buf, 0, TransmitBuf, 12, NumBytes);
            if (Com.BlockSend(TransmitBuf, TransmitBuf.length, DebugOutEPNum, StandardComTimeout) == TransmitBuf.length) {
                RetVal = 1;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_DMAWRITE"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SendOneTimeDMARead(RIOneTimeDMARead Read) throws RIExceptions {
        int RetVal = 0;
        // Fixed 12 bytes: command, size word, then the read structure at offset 4, so
        // Read.ByteSize() must be 8 or less. All 12 bytes are sent even when the structure is
        // smaller.
        byte[] CommandBuf = new byte[12];
        // create the command buffer
        //
        try {
            System.arraycopy(CommandToByteBuf((short) 103), 0, CommandBuf, 0, 2);
            // insert the size of the command, which right now is just the size of the one time dma read data structure
            //
            System.arraycopy(Convert.ShortToBuf(Convert.ShortFlipEndian((short) Read.ByteSize())), 0, CommandBuf, 2, 2);
            // copy the read data into the command buffer
            //
            System.arraycopy(Read.GetMemberByteData(), 0, CommandBuf, 4, Read.ByteSize());
            // send the one time DMA read request
            //
            if (Com.BlockSend(CommandBuf, CommandBuf.length, DebugOutEPNum, StandardComTimeout) == CommandBuf.length) {
                RetVal = 1;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_ONETIME_DMAREAD"));
            throw RIEx;
        }
        return RetVal;
    }

    @Override
    public int SendRunTimeBPData(short Flags, MemoryWriteInfo[] Info) throws RIExceptions {
        CmdMessages.GetRILogger().finer(EnterFunc + "SendRunTimeBPData(short, MemoryWriteInfo)");
        int RetVal = 0;
        byte[] OutBuf = null;
        int DataSize = 0;
        int i = 0;
        // The size word carries the number of entries, not a byte length.
        short Temp = (short) Info.length;
        int Offset = 6;
        short MemType = 13;
        // create the proper sized buffer
        //
        try {
            // Each entry costs 10 header bytes (region 2, address 4, length 4) plus its data; for
            // example, entries of 4 and 2 bytes give DataSize 26 and a 32-byte buffer.
            for (i = 0; i < Info.length; i++) {
                DataSize += 10; // This holds memory type, address and data size
                DataSize += Info[i].DataBuf.length;
            }
            OutBuf = new byte[6 + DataSize];
            // now start populating it with the command
            //
            System.arraycopy(CommandToByteBuf((short) 104), 0, OutBuf, 0, 2);
            // now place the command size in it which in this case is the number of breaks being sent
            //
            System.arraycopy(Convert.ShortToBuf(Convert.ShortFlipEndian(Temp)), 0, OutBuf, 2, 2);
            // now place the flags
            //
            System.arraycopy(Convert.ShortToBuf(Convert.ShortFlipEndian(Flags)), 0, OutBuf, 4, 2);
            // now populate the buffer with the data for each break point stored in the info buffer
            //
            for (i = 0; i < Info.length; i++) {
                // MemType keeps its previous value for any Type other than RI_EMUL or RI_PERIPH,
                // starting from 13 for the first entry.
                switch (Info[i].Type) {
                    case RI_EMUL:
                    {
                        MemType = 13;
                    }
                    break;
                    case RI_PERIPH:
                    {
                        MemType = 12;
                    }
                    break;
                }
                System.arraycopy(Convert.ShortToBuf(Convert.ShortFlipEndian(MemType)), 0, OutBuf, Offset, 2);
                Offset += 2;
                System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian((int) Info[i].StartAddress)), 0, OutBuf, Offset, 4);
                Offset += 4;
                System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Info[i].DataBuf.length)), 0, OutBuf, Offset, 4);
                Offset += 4;
                System.arraycopy(Info[i].DataBuf, 0, OutBuf, Offset, Info[i].DataBuf.length);
                Offset += Info[i].DataBuf.length;
            }
            // Success means the whole buffer went out; no reply is read.
            if (Com.BlockSend(OutBuf, OutBuf.length, DebugOutEPNum, StandardComTimeout) == 6 + DataSize) {
                RetVal = 1;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SETTING_DYNAMIC_BP"));
            throw RIEx;
        }
        CmdMessages.GetRILogger().finer(ExitFunc + "SendRunTimeBPData(short, MemoryWriteInfo)");
        return RetVal;
    }

    @Override
    public int AreWeInProgrammerToGoMode(PgmToGoInfo Info) throws RIExceptions {
        int RetVal = -1;
        byte[] Buf = new byte[Info.ByteSize()];
        // Info is updated only on a success status; the data is read with command 161.
        if ((RetVal = SendCommandReceiveResponseWithData((short) 161, Info.ByteSize(), Buf)) > 0) {
            Info.SetMemberByteData(Buf);
        }
        return RetVal;
    }

    @Override
    public int ClearProgrammerToGoMode() throws RIExceptions {
        return SendCommandReceiveResponse((short) 164);
    }

    @Override
    public int SetupProgrammerToGoMode(PgmToGoInfo Info) throws RIExceptions {
        int RetVal = -1;
        int BytesToSend = RI_COMMAND_SIZE + Info.ByteSize();
        byte[] Buf = new byte[BytesToSend];
        short Command = 162;
        System.arraycopy(CommandToByteBuf(Command), 0, Buf, 0, CommandByteSize);
        System.arraycopy(Info.GetMemberByteData(), 0, Buf, CommandByteSize, Info.ByteSize());
        // The payload follows the command directly with no length word, and no reply data is
        // expected.
        RetVal = SendCommandReceiveResponse(Buf, BytesToSend, null, 0);
        return RetVal;
    }

    @Override
    public int EnterProgrammerToGoMode() throws RIExceptions {
        return SendCommandReceiveResponse((short) 163);
    }

    @Override
    public int GetVoltages(SysVoltages Voltages) throws RIExceptions {
        int RetVal = -1;
        // The buffer reserves length and checksum room around the structure. Unlike GetFWInfo, the
        // whole buffer goes to SetMemberByteData; because 32 is a length-word command, its data
        // starts past the length word.
        byte[] Buf = new byte[RI_COMMAND_SIZE + RI_INCLUDE_LENGTH + Voltages.ByteSize() + RI_CHECKSUM_SIZE];
        if ((RetVal = SendCommandReceiveResponseWithData((short) 32, Buf.length, Buf)) == 1) {
            Voltages.SetMemberByteData(Buf);
        }
        return RetVal;
    }

    @Override
    public int SendAppInData(byte[] Data) throws RIExceptions {
        int RetVal = -1;
        // create our buffer
        //
        byte[] TransmitBuf = new byte[RI_COMMAND_SIZE + RI_ADDRESS_SIZE + Data.length];
        try {
            // first populate the command
            //
            System.arraycopy(CommandToByteBuf((short) 102), 0, TransmitBuf, 0, 2);
            // now populate the length (the only parameter needed)
            //
            System.arraycopy(Convert.IntToBuf(Convert.IntFlipEndian(Data.length)), 0, TransmitBuf, 2, 4);
            //
            // now lastly place the data to send in the buffer
            //
            System.arraycopy(Data, 0, TransmitBuf, RI_ADDRESS_SIZE + RI_COMMAND_SIZE, Data.length);
            if (Com.BlockSend(TransmitBuf, TransmitBuf.length, DebugOutEPNum, StandardComTimeout) == TransmitBuf.length) {
                RetVal = 1;
            }
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_SENDING_DMAWRITE"));
            throw RIEx;
        }
        return RetVal;
    }

    /**
     * Adapter that the constructor registers with Com and that Unload removes; it relays Com's
     * connection events into this class.
     */
    class PlugNPlayObserver implements Observer {

        ///
        // The event type tells whether the connection was lost or a new
        // connection was made; the registered observers get notified of both.
        //
        @Override
        public void Update(Object what) {
            // what must be an MPLABCommEvent, or the cast throws ClassCastException.
            MPLABCommEvent Event = (MPLABCommEvent) what;
            boolean Notify = false;
            // Type 0 is handled as a removal and 1 as a connect; other types reach neither the
            // hooks nor the observers.
            switch (Event.EventType) {
                case 0:
                {
                    HWToolRemoved();
                    Notify = true;
                }
                break;
                case 1:
                {
                    HWToolConnected();
                    Notify = true;
                }
                break;
                default:
                    break;
            }
            if (Notify && PlugNPlayObservers != null) {
                // The same event object is passed on. An observer that adds or removes observers
                // during Update makes the ArrayList iterator throw
                // ConcurrentModificationException.
                for (Observer Ob : PlugNPlayObservers) {
                    Ob.Update(what);
                }
            }
        }
    }
    ///////////////////////////////////////////
    //Observers for connection/disconnection
    //
    protected ArrayList<Observer> PlugNPlayObservers = null;
    /**
     * Field initializers run before the constructor body, so this null does not overwrite the
     * adapter the constructor creates.
     */
    private PlugNPlayObserver PnPObvr = null;
    /**
     * Shared counter for the 1 ms pacing in SendCommandWithDataReceiveResponse and
     * SuccessFailOrWorking.
     */
    private int TryCount = 0;
    private boolean SimulateHardware = false;

    @Override
    public String[] GetManufactureDisplayStrings() {
        // Element 0 is the product name and element 1 the manufacturer string, and a null from Com
        // becomes an empty string. Each getter is called twice, once for the null check.
        String[] RetStrs = new String[2];
        RetStrs[0] = "";
        RetStrs[1] = "";
        if (Com.GetProductNameString() != null) {
            RetStrs[0] = Com.GetProductNameString();
        }
        if (Com.GetManufuctureString() != null) {
            RetStrs[1] = Com.GetManufuctureString();
        }

        return RetStrs;
    }

    @Override
    public int GetLastError(int Error[]) throws RIExceptions {
        int RetVal = -1;
        // Eight data bytes are read, but only bytes 4–7 become Error[0], so Error needs at least
        // one element.
        byte[] Buf = new byte[8];
        if ((RetVal = SendCommandReceiveResponseWithData((short) 94, 8, Buf)) > 0) {
            Error[0] = Convert.IntFlipEndian(Convert.BufToInt(Arrays.copyOfRange(Buf, 4, 8)));
        }
        return RetVal;
    }

    @Override
    public int GetStackSnapShot(MEStackSnapshotData Data) throws RIExceptions {
        int RetVal = -1;

        // Reserves room for a length word and the command ahead of the structure; on success the
        // whole buffer goes to SetMemberByteData.
        byte[] DataBuf = new byte[(Data.ByteSize()) + RI_COMMAND_SIZE + RI_INCLUDE_LENGTH];
        ///
        // Buffer needs to be large enough to hold all structure data, along with the Length
        // and Command parameters
        //

        //
        // Retrieve the data
        //
        RetVal = SendCommandReceiveResponseWithData((short) 153, DataBuf.length, DataBuf);
        //
        // If no errors, set member data
        //
        if (RetVal == 1) {
            Data.SetMemberByteData(DataBuf);
        }
        return RetVal;
    }

    public void SetCommandResponsePollInterval(int Interval) {
        // Milliseconds slept between polls while a command reports working. 0 polls back to back,
        // and a negative value makes Thread.sleep throw IllegalArgumentException.
        CommandResponsePollInterval = Interval;
    }

    public void SetSimulateHardware(boolean Val) {
        SimulateHardware = Val;
    }
    /**
     * volatile, so an interval set from another thread is seen by a polling loop that is already
     * running.
     */
    protected volatile int CommandResponsePollInterval = 1; // Interval in miliseconds.
}

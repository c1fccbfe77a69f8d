package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Event;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIComLogger;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PM3ToolCom implements PM3ToolComInterface, MPLABCommCompletionInterface
{

    /* The largest chunk sent in a single USB transfer */
    public static final int MAX_USBPACKET_SIZE = 12 * 1024;
    public static final int MAX_TRANSFER_SIZE = 1024 * 1024;
    public static final int PM3_COM_DEBUG_OUT = 2;
    public static final int PM3_COM_DEBUG_IN = 1;
    public static final int PM3_COM_STREAMING_EP = 3;

    public static final int PM3_STANDARD_COM_TIMEOUT = 65000;
    public static final int PM3_USB_BYTES_PER_SECOND = 30000;
    public static final int PM3_MAX_ENDPOINTS = 3;
    public static final int PM3_MAX_STREAMING_DATA_SIZE = 512;

    /*
    * Below constants are used in USB packet formats
    */

    // Commands
    static final byte COMMAND_READ = (byte) 0x02;
    static final byte COMMAND_WRITE = (byte) 0x01;
    static final byte COMMAND_GET_USB_FW_VERSION = (byte) 0x03;
    static final byte COMMAND_GET_USB_BL_VERSION = (byte) 0x04;
    static final byte COMMAND_BOOTLOADER_COMMAND = (byte) 0x05;
    static final byte COMMAND_BOOT_TO_FIRMWARE = (byte) 0x06;
    static final byte COMMAND_BOOT_TO_BOOTLOADER = (byte) 0x07;

    // Frame structure positions
    static final int OFFSET_COMMAND = 0;
    static final int OFFSET_TRANSACTION = 1;
    static final int OFFSET_COUNT_0 = 2;
    static final int OFFSET_COUNT_1 = 3;
    static final int OFFSET_COUNT_2 = 4;
    static final int OFFSET_COUNT_3 = 5;
    static final int OFFSET_SUB_OP_0 = 2;
    static final int OFFSET_SUB_OP_1 = 3;
    static final int OFFSET_ADDRESS_0 = 4;
    static final int OFFSET_ADDRESS_1 = 5;
    static final int OFFSET_LENGTH_0 = 6;
    static final int OFFSET_LENGTH_1 = 7;

    static final int OFFSET_TRANSACTION_STATUS = 0;

    // Other constants
    static final int PAGE_SIZE = 0x0040;

    // EndPoints
    static final int PIPE_COMMAND_OUT = 1;
    static final int PIPE_STATUS_IN = 1;
    static final int PIPE_DATA_OUT = 1;
    static final int PIPE_DATA_IN = 2;

    static final int SIZE_COMMAND_HEADER = 18;
    static final int SIZE_STATUS_PACKET = 0x08;

    protected MPLABCommToolInterface MPLABCommTool;

    // Variables for decoupling threads
    protected Lock SendLock;
    protected Lock ReceiveLock;

    protected boolean DebugInTransferComplete;

    protected int BytesTransferred[];

    protected PM3Event StreamXmitEvent;
    protected PM3Event DbgInXmitEvent;

    public PM3ToolCom(MPLABCommToolInterface CommTool, PM3MessagesInterface Messages) {
        this.ComMessages = Messages;
        ComMessages.GetPM3Logger().finest(EnterFunc + "PgmToolCom(MPLABCommToolInterface, PM3MessagesInterface)");
        this.SendLock = new ReentrantLock();
        this.ReceiveLock = new ReentrantLock();
        this.DebugInTransferComplete = false;
        this.BytesTransferred = new int[PM3_MAX_ENDPOINTS];

        Connect(CommTool);

        ComMessages.GetPM3Logger().finest(ExitFunc + "PgmToolCom(MPLABCommToolInterface, PM3MessagesInterface)");
        ComLogger.SetLogger(ComMessages.GetPM3Logger());
    }

    /**
     * Observers are cleared before the comm tool is disconnected. ComMessages is set to null only
     * when a tool was present, so logging calls after Unload may fail.
     */
    public void Unload() {
        if (this.PlugNPlayObservers != null) {
            this.PlugNPlayObservers.clear();
        }

        if (this.MPLABCommTool != null) {
            if (this.PlugNPlayRef != null) {
                this.MPLABCommTool.Detach(this.PlugNPlayRef, null);
            }
            this.MPLABCommTool.Disconnect();
            this.MPLABCommTool = null;
            this.ComMessages = null;
        }
    }

    /**
     * Method: SetComTool
     * Mutator for the internal use of local MPLAB Comm object.
     * <p>
     * Parameters:
     * The method requires a properly instantiated MPLABCommTool interface
     * reference.
     */
    public void SetComTool(MPLABCommToolInterface CommTool) {
        this.MPLABCommTool = CommTool;
    }

    /**
     * Method: IsComToolValid
     * Indicates if the local instance of the mplab communication tool is valid
     * <p>
     * Parameters:
     * This method has no parameters.
     * <p>
     * Return:
     * true if the instance is valid; otherwise a PM3Exceptions is thrown.
     */
    public boolean IsComToolValid() throws PM3Exceptions {
        boolean RetVal = false;

        if (MPLABCommTool != null) {
            RetVal = true;
        } else {
            throw new PM3Exceptions("Comm Tool is not valid", PM3Exceptions.Type.MINOR);
        }

        return RetVal;
    }

    /**
     * Method: BlockSend
     * Calls the local instance of MPLABCommTool.WritePipe method without
     * non-blocking mode
     * <p>
     * Parameters:
     * This method has 4 parameters. The first parameter indicates the buffer
     * from which data will be sent. This method requires a properly
     * instantiated byte array. The second parameter specifies the number of
     * bytes to send. The third parameter indicates the endpoint number to
     * use for the transport. The fourth parameter specifies the number of
     * milliseconds the method should wait before timeout.
     * <p>
     * Return:
     * An int that indicates the number of bytes sent over the USB.
     */
    public int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws PM3Exceptions {

        // Break up large transfers into sub-transfers if necessary
        int BytesToSend = 0, NumBytesTransferred = 0;
        byte[] SendBuf = null;
        int i = 0;

        // Large buffers are sent as chunks of at most 12 KiB, each with its own command and status
        // packets; for 30000 bytes that is 12288, 12288 and 5424. Zero bytes sends nothing and
        // returns 0.
        while (i < NumBytes) {
            if ((NumBytes - i) > MAX_USBPACKET_SIZE) {
                BytesToSend = MAX_USBPACKET_SIZE;
            } else {
                BytesToSend = NumBytes - i;
            }

            // A fresh array is made for each chunk because InternalBlockSend and WritePipe take
            // the buffer from offset 0.
            SendBuf = new byte[BytesToSend];
            System.arraycopy(Buf, i, SendBuf, 0, BytesToSend);

            NumBytesTransferred = InternalBlockSend(SendBuf, BytesToSend, Endpoint, MsTimeout);

            // Any short write aborts the whole transfer with an exception, so the checks below
            // never see a short count and the loop only ends when every byte is sent.
            if (NumBytesTransferred != BytesToSend) {
                throw new PM3Exceptions("Failed sending data on endpoint " + Endpoint + " (requested " + NumBytes + ", sent " + NumBytesTransferred + ")", PM3Exceptions.Type.MINOR);
            }

            if (NumBytesTransferred >= BytesToSend) {
                NumBytesTransferred = BytesToSend;

            }
            i += NumBytesTransferred;

            if (NumBytesTransferred < BytesToSend) {
                break;
            }
        }
        return i;
    }

    /**
     * Method: BlockReceive
     * Calls the local instance of MPLABCommTool.ReadPipe method without
     * non-blocking mode
     * <p>
     * Parameters:
     * This method has 4 parameters. The first parameter specifies the buffer
     * that will be used to house the contents of the in-coming data request.
     * The second parameter specifies the number of bytes to read. The third
     * parameter indicates the endpoint reported on failure. The fourth
     * parameter is the timeout for the read command packet.
     * <p>
     * Return:
     * An int value that indicates the number of bytes received.
     */
    public int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws PM3Exceptions {

        SendUSBCommandPacket(COMMAND_READ, NumBytes, MsTimeout);
        // From here on the timeout is the largest int, so the data read and the status read below
        // wait with no practical limit; only the command packet above used the caller's timeout.
        MsTimeout = 0x7FFFFFFF;

        ComMessages.GetPM3Logger().fine(EnterFunc + "BlockReceive(byte[], int, int, int)");

        // The data is read on PM3_COM_DEBUG_OUT whatever Endpoint is passed; Endpoint only appears
        // in the error message.
        int RetVal = MPLABCommTool.ReadPipe(
                PM3_COM_DEBUG_OUT,
                2,
                NumBytes,
                Buf, /* data pointer */
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Reception on endpoint " + Endpoint + " failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        // The transaction number only advances when ReadPipe returns 0, and the status packet is
        // read after the data in both cases.
        if (RetVal == 0) {
            IncrementTransaction();
        }

        ComMessages.GetPM3Logger().fine(ExitFunc + "BlockReceive(byte[], int, int, int)");

        // The status packet must be consumed after every read, or it would be taken as the data of
        // the next transfer.
        ReceiveUSBStatusPacket(COMMAND_READ, MsTimeout);

        LogData(Buf, RetVal, RIDbgToolCom.ComDir.In);

        return RetVal;
    }

    /**
     * Method: Receive
     * Starts a read on the given endpoint; the received data is placed in the
     * streaming buffer for the streaming endpoint and in the debug-in buffer
     * otherwise. Completion is reported through ReadComplete.
     * <p>
     * Parameters:
     * This method has 3 parameters. The first parameter specifies how many
     * bytes to read from the endpoint pipe. The second parameter specifies the
     * endpoint to read from. The third parameter specifies if the received
     * data is expected to be continuous, aka vs. burst mode.
     * <p>
     * Return:
     * The result code of the read request.
     */
    public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws PM3Exceptions {

        ComMessages.GetPM3Logger().fine(EnterFunc + "Receive(int, int, boolean)");
        int RetVal = 0;
        byte[] Buf;

        // Only the streaming endpoint uses the 512-byte streaming buffer; every other endpoint
        // reads into the 1 MiB debug-in buffer, so NumBytes must fit the chosen buffer.
        if (EndpointNum == PM3_COM_STREAMING_EP) {
            Buf = StreamingDataBuf;
        } else {
            Buf = DebugInBuf;
        }

        if (Continuous == true) {
            RetVal = MPLABCommTool.ReadPipeContinuous(
                    EndpointNum,
                    2,
                    NumBytes,
                    Buf,
                    this, // completion object is this object since Receive not blocking
                    CalculateTimeout(NumBytes));
        } else {
            RetVal = MPLABCommTool.ReadPipe(
                    EndpointNum,
                    2,
                    NumBytes,
                    Buf,
                    this, // completion object is this object since Receive not blocking
                    CalculateTimeout(NumBytes));
        }

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Reception on endpoint " + EndpointNum + " failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        ComMessages.GetPM3Logger().fine(ExitFunc + "Receive(int, int, boolean)");

        return RetVal;
    }

    /**
     * Method: GetStandardTimeout
     * <p>
     * Parameters:
     * This method has no parameters
     * <p>
     * Return:
     * int standard timeout
     */
    public int GetStandardTimeout() {

        ComMessages.GetPM3Logger().finest(EnterFunc + "GetStandardTimeout()");

        ComMessages.GetPM3Logger().finest(ExitFunc + "GetStandardTimeout()");

        return PM3_STANDARD_COM_TIMEOUT;
    }

    /**
     * Method: CalculateTimeout(int BytesToTransmit)
     * <p>
     * Parameters: int number of bytes to be transmitted.
     * <p>
     * Return:
     * int timeout = (bytes / bytes per second) * standard timeout, at least
     * the standard timeout
     */
    public int CalculateTimeout(int BytesToTransmit) {

        ComMessages.GetPM3Logger().finest(EnterFunc + "CalculateTimeout(int)");

        // Integer division comes first, so the scale only grows once a transfer reaches 30000
        // bytes: 59999 bytes give 65000 * 1 = 65000 ms and 60000 bytes give 65000 * 2 = 130000 ms.
        int Timeout = PM3_STANDARD_COM_TIMEOUT * (BytesToTransmit / PM3_USB_BYTES_PER_SECOND);

        // Any transfer under 30000 bytes gives zero above, so the standard timeout is the lower
        // bound here.
        if (Timeout < PM3_STANDARD_COM_TIMEOUT) {
            Timeout = PM3_STANDARD_COM_TIMEOUT;
        }

        ComMessages.GetPM3Logger().finest(ExitFunc + "CalculateTimeout(int)");

        return Timeout;
    }

    /**
     * Buf is used as an out-parameter: Buf[0] receives the internal buffer itself, not a copy, and
     * the return value is the byte count from the last completed read. An unknown endpoint leaves
     * Buf untouched and returns 0.
     */
    public int GetEndpointData(int EndpointNum, byte[] Buf[]) {
        int RetVal = 0;

        switch (EndpointNum) {
            case PM3_COM_DEBUG_IN:
                Buf[0] = DebugInBuf;
                RetVal = DebugInCount;
                break;
            case PM3_COM_STREAMING_EP:
                Buf[0] = StreamingDataBuf;
                RetVal = StreamingDataCount;
                break;
            default:
                break;
        }

        return RetVal;
    }

    /**
     * Only the debug-in and streaming endpoints accept an event; any other endpoint number is
     * ignored.
     */
    public void SetSynchronizeEvent(int EndpointNum, PM3Event SynchEvent) {
        switch (EndpointNum) {
            case PM3_COM_DEBUG_IN:
                DbgInXmitEvent = SynchEvent;
                break;
            case PM3_COM_STREAMING_EP:
                StreamXmitEvent = SynchEvent;
                break;
            default:
                break;
        }
    }

    // Plug n' play handling methods
    /**
     * Method: SetPlugNPlayObserver
     * Adds an observer to the observer collection
     * <p>
     * Parameters:
     * This method has a single parameter. The parameter specifies the observer
     * to register.
     * <p>
     * Return:
     * This method has no return value.
     */
    public void SetPlugNPlayObserver(Observer Obsvr) {
        if (this.PlugNPlayObservers == null) {
            this.PlugNPlayObservers = new ArrayList<Observer>();
        }

        this.PlugNPlayObservers.add(Obsvr);
    }

    /**
     * Method: RemovePlugNPlayObserver
     * Searches for a specific observer and removes it from the observer array.
     * <p>
     * Parameters:
     * This method has 1 parameter. The parameter indicates the observer to
     * remove from our collection.
     * <p>
     * Return:
     * This method has no return value.
     */
    public void RemovePlugNPlayObserver(Observer Obsvr) {
        if (this.PlugNPlayObservers != null) {
            this.PlugNPlayObservers.remove(Obsvr);
        }
    }

    /**
     * A null Tool reconnects the tool already held, and HWToolConnected relies on this.
     */
    public boolean Connect(MPLABCommToolInterface Tool) {
        boolean RetVal = false;
        MPLABCommToolInterface TempTool = this.MPLABCommTool;

        if (Tool != null) {
            this.MPLABCommTool = Tool;
        }

        if (this.MPLABCommTool != null) {
            int ConnectVal = MPLABCommTool.Connect();

            // On result -105 the new tool is released and the previous one is restored and
            // connected again. If there was no previous tool, no reconnect is attempted.
            if (ConnectVal == -105) {
                Disconnect(); // release old object
                this.MPLABCommTool = TempTool; // restore last good object

                if (this.MPLABCommTool != null) {
                    ConnectVal = this.MPLABCommTool.Connect(); // try to reconnect
                    // to passed in object
                }
            }

            // The disconnected event is cleared only after a successful connect; HWToolRemoved
            // sets it again.
            if (ConnectVal == 0) {
                this.MPLABComDisconnected.ResetEvent();

                // Any earlier plug-and-play observer is detached before a new one is attached, so
                // a reconnect does not deliver each device event twice.
                if (this.PlugNPlayRef != null) {
                    MPLABCommTool.Detach(this.PlugNPlayRef, null);
                }

                this.PlugNPlayRef = new PlugNPlayObserver();
                ((Subject) MPLABCommTool).Attach(this.PlugNPlayRef, null);

                RetVal = true;
            }
        }

        return RetVal;
    }

    public void Disconnect() {

        // The observer is detached before disconnecting, so no device events reach this object
        // once the tool is dropped.
        if (MPLABCommTool != null) {
            MPLABCommTool.Detach(this.PlugNPlayRef, null);
            MPLABCommTool.Disconnect();
            MPLABCommTool = null;
        }

    }

    private int InternalBlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws PM3Exceptions {
        int RetVal = 0;

        {

            RIDbgToolCom.ComDir dir = RIDbgToolCom.ComDir.In;

            LogData(Buf, NumBytes, RIDbgToolCom.ComDir.Out);
        }

        // The command packet announcing the byte count must go out before the payload, and the
        // status packet is read after it; this order frames each write.
        SendUSBCommandPacket(COMMAND_WRITE, NumBytes, MsTimeout);

        RetVal = MPLABCommTool.WritePipe(
                Endpoint,
                2,
                NumBytes,
                Buf,
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Transmission on endpoint " + Endpoint + " failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        ReceiveUSBStatusPacket(COMMAND_WRITE, MsTimeout);

        return RetVal;
    }

    /**
     * The firmware image is sent in a single WritePipe on endpoint 1 after a fixed header. It is
     * not split into chunks and does not use the transaction counter.
     */
    public int SendFirmware(byte[] buf, int MsTimeout) throws PM3Exceptions {
        int RetVal = 0;
        byte[] CommandHeader = new byte[SIZE_COMMAND_HEADER];

        CommandHeader[0] = (byte) 0x41;
        CommandHeader[1] = (byte) 0xC0;
        CommandHeader[2] = (byte) 0x00;
        CommandHeader[3] = (byte) 0x80;
        CommandHeader[4] = (byte) 0x00;
        CommandHeader[5] = (byte) 0x80;

        RetVal = MPLABCommTool.WritePipe(1,
                2,
                SIZE_COMMAND_HEADER,
                CommandHeader,
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Transmission on endpoint 1 failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        RetVal = MPLABCommTool.WritePipe(1,
                2,
                buf.length,
                buf,
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Transmission on endpoint 1 failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        ReceiveUSBStatusPacket(COMMAND_WRITE, MsTimeout);

        return RetVal;
    }

    protected void SendUSBCommandPacket(byte Command, int Size,
            int MsTimeout) throws PM3Exceptions {
        byte[] CommandHeader = new byte[SIZE_COMMAND_HEADER];
        int RetVal = 0;

        CommandHeader[OFFSET_COMMAND] = Command; // Command

        CommandHeader[OFFSET_TRANSACTION] = Transaction; // Transaction
        // Count is stored as two big-endian 16-bit words, low word first
        CommandHeader[OFFSET_COUNT_1] = (byte) ((Size % 256));
        // Size is split into bytes by division, low word first: for 70000 (0x00011170) the header
        // holds 0x11 at COUNT_0, 0x70 at COUNT_1, 0x00 at COUNT_2 and 0x01 at COUNT_3.
        CommandHeader[OFFSET_COUNT_0] = (byte) (((Size / 256) % 256));
        CommandHeader[OFFSET_COUNT_3] = (byte) (((Size / 65536) % 256));
        CommandHeader[OFFSET_COUNT_2] = (byte) (((Size / 16777216) % 256));

        RetVal = MPLABCommTool.WritePipe(PIPE_COMMAND_OUT,
                2,
                SIZE_COMMAND_HEADER,
                CommandHeader,
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Transmission on endpoint 1 failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

    }

    protected byte[] ReceiveUSBStatusPacket(byte Command, int MsTimeout) throws PM3Exceptions {
        byte[] StatusPacket = new byte[SIZE_STATUS_PACKET];
        int RetVal = 0;

        RetVal = MPLABCommTool.ReadPipe(PIPE_STATUS_IN,
                2,
                SIZE_STATUS_PACKET,
                StatusPacket,
                null,
                MsTimeout);

        if (RetVal == -1) {
            PM3Exceptions PM3Ex = new PM3Exceptions("Transmission on endpoint 1 failed", PM3Exceptions.Type.MINOR);

            throw PM3Ex;
        }

        return StatusPacket;
    }

    protected void IncrementTransaction() {
        // The transaction byte runs from 0xC0 up to 0xFF (-1 as a signed byte) and then wraps back
        // to 0xC0, so it never takes values below 0xC0.
        if (Transaction == -1) {
            Transaction = (byte) 0xC0;
        } else {
            Transaction++;
        }
    }

    /**
     * Called when debug data or streaming data has been read.
     */
    @Override
    public int ReadComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
        int RetVal = 0;
        PM3Event Event = null;

        switch (PipeNumber) {
            case PM3_COM_DEBUG_IN:
                Event = DbgInXmitEvent;
                // The callback waits up to the standard timeout for the consumer's event before
                // recording the count and signalling. If the event is unset or the wait fails, the
                // count is left unchanged.
                if ((DbgInXmitEvent != null) && DbgInXmitEvent.WaitForSingleObject(PM3_STANDARD_COM_TIMEOUT, false)) {
                    this.DebugInCount = byteCount;
                    DbgInXmitEvent.SetEvent();
                }
                break;
            case PM3_COM_STREAMING_EP:
                Event = StreamXmitEvent;
                if ((StreamXmitEvent != null) && StreamXmitEvent.WaitForSingleObject(PM3_STANDARD_COM_TIMEOUT, false)) {
                    this.StreamingDataCount = byteCount;
                    StreamXmitEvent.SetEvent();
                }
                break;
            default:
                break;
        }

        if (PipeNumber == PM3_COM_STREAMING_EP) {
            // For streaming data the event is checked again for up to 2 s. If no event is
            // registered or the wait fails, a message is shown and 1 is returned to the comm
            // layer.
            if ((Event == null) || !Event.WaitForSingleObject(2000, false)) {
                ComMessages.OutputMessage(String.format(ComMessages.GetString("FAILED_TO_PROCESS_EPDATA"), PipeNumber));
                RetVal = 1;
            }
        }

        return RetVal;
    }

    @Override
    public int WriteComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
        int RetVal = 0;
        // No action on write completion.
        return RetVal;
    }

    @Override
    public int OperationComplete(int listHandle,
            int toolIndex,
            int PipeNumber,
            int resultCode,
            int infoSelect,
            int additionalInfo) {
        return 0;
    }

    /**
     * ConnectionCount counts attach notifications, including ones whose connect then fails.
     */
    protected boolean HWToolConnected() {
        this.ConnectionCount++;

        boolean RetVal = false;

        RetVal = this.Connect(null);

        return RetVal;
    }

    /**
     * This always returns false; only the disconnected event is set here.
     */
    protected boolean HWToolRemoved() {
        boolean RetVal = false;

        this.MPLABComDisconnected.SetEvent();

        return RetVal;
    }

    protected void LogData(byte[] Buf, int NumBytes, RIDbgToolCom.ComDir Direction) {
        if (this.ComLogger != null) {
            this.ComLogger.LogData(Buf, NumBytes, Direction);
        }
    }

    @Override
    public MPLABCommDeviceDescriptor getDeviceDescriptor() throws PM3Exceptions {
        MPLABCommDeviceDescriptor retval = null;
        this.IsComToolValid(); // throws exception if invalid
        // The descriptor comes from the current tool; IsComToolValid throws first when no tool is
        // held.
        retval = (MPLABCommDeviceDescriptor) this.MPLABCommTool.GetDescriptor(1, 0, 0);

        return retval;
    }

    // Member variables
    protected int StreamingDataCount = 0;
    protected int DebugInCount = 0;
    protected byte TransId = 0;
    public byte[] StreamingDataBuf = new byte[PM3_MAX_STREAMING_DATA_SIZE];
    public byte[] DebugInBuf = new byte[MAX_TRANSFER_SIZE];
    public boolean SimulateHardware = false;

    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.PM3.PgmToolCom";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.PM3.PgmToolCom";

    protected PM3MessagesInterface ComMessages;

    protected ArrayList<Observer> PlugNPlayObservers = null;

    protected PM3Event MPLABComDisconnected = new PM3Event(false);

    /**
     * The transaction number starts at 0xC0, matching the value it wraps back to.
     */
    byte Transaction = (byte) 0xC0;
    int ConnectionCount = 0;

    // Variables for Plug n' Play system
    protected PlugNPlayObserver PlugNPlayRef;

    /**
     * Class: PlugNPlayObserver
     * Handles the notifications for the MPLABCommTool object.
     * Implements the Observer interface to create a plug and play observer
     * object which is attached to the MPLAB Comm layer and forwards its
     * device events to the registered observers.
     */
    class PlugNPlayObserver implements Observer {

        public void Update(Object what) {
            MPLABCommEvent Event = (MPLABCommEvent) what;
            boolean Notify = false;

            switch (Event.EventType) {
                case 1: // device attached
                    if (HWToolConnected()) {
                        Notify = true;
                        // On a successful connect this break stops the fall-through into the
                        // detach handling.
                        break;
                    } else {
                        // A failed connect is handled like a removal
                        ComMessages.OutputMessage(ComMessages.GetString("FAILED_COM_CONNECT"));
                    }
                // When a connect on attach fails, control falls through from the attach case into
                // this one, so observers are notified as if the tool had been removed.
                case 0: // device detached
                    HWToolRemoved();

                    Notify = true;
                    break;
                default:
                    break;
            }

            // Every registered observer receives the original comm event object unchanged.
            if (Notify && PlugNPlayObservers != null) {
                // Re-load the parameters by pushing out the PlugNPlay message to
                // all observers.
                for (Observer Ob : PlugNPlayObservers) {
                    Ob.Update(what);
                }
            }
        }
    }

    protected boolean DoLogData = false;
    protected RIComLogger ComLogger = new RIComLogger();

}

/*
 * Wraps an MPLAB comm tool to move debugger data over numbered pipes (endpoints). BlockSend splits
 * outgoing data into chunks of at most MAX_TRANSFER_SIZE and retries busy writes, while
 * BlockReceive reads synchronously. Receive starts an asynchronous read whose completion arrives
 * in ReadComplete, which waits on the event given to SetSynchronizeEvent for that pipe, records
 * the byte count, then sets the event so the caller can fetch the data with GetEndpointData.
 * Connect attaches a PlugNPlayObserver whose Update reconnects or flags removal and forwards the
 * event to observers added with SetPlugNPlayObserver. The constructor connects at once and applies
 * an INI "timeouts=off" line, which turns most transfer timeouts into Integer.MAX_VALUE.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIComLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.Exceptions;

public class RIDbgToolCom implements RIDbgToolComInterface,  MPLABCommCompletionInterface {
    /**
     * Largest chunk InternalBlockSend is given per call; also the size of DebugInBuf.
     */
    public static final int MAX_TRANSFER_SIZE=4096;

    /**
     * Stays null until CancelStreamingData runs; ReadComplete resets it when the tool reports a
     * cancelled continuous read.
     */
    protected RIEvent StreamingDataCancelEvent = null;
    /**
     * ReadComplete waits on these before touching the pipe's buffer and count, and sets them
     * afterwards.
     */
    protected RIEvent DbgInXmitEvent;
    protected RIEvent StreamXmitEvent;
    /**
     * Byte counts stored by ReadComplete and returned by GetEndpointData.
     */
    protected int StreamingDataCount = 0;
    protected int DebugInCount = 0;
    /**
     * Target of streaming reads; ReadComplete copies it into StreamingDataBufCopy, and
     * GetEndpointData returns only the copy, so the next read can refill this buffer.
     */
    public byte[] StreamingDataBuf;
    public byte[] StreamingDataBufCopy;
    /**
     * Target of Receive for every endpoint except the streaming one; GetEndpointData returns this
     * array itself, not a copy.
     */
    public byte[] DebugInBuf = new byte[MAX_TRANSFER_SIZE];
    public boolean SimulateHardware = false;

    public static final int RI_COM_DEBUG_OUT = 2;
    public static final int RI_COM_DEBUG_IN = 1;
    public static final int RI_COM_STREAMING_EP = 3;
         
    public enum ComDir {In,Out}

    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom";

    protected RIMessagesInterface ComMessages;
    protected MPLABCommToolInterface MPLABCommTool;
    protected Lock SendLock;

    protected Lock ReceiveLock;

    protected ArrayList<Observer> PlugNPlayObservers = null;
    /**
     * Set by HWToolRemoved and reset by each successful Connect.
     */
    protected RIEvent MPLABComDisconnected = new RIEvent(false);
    int ConnectionCount = 0;
    protected PlugNPlayObserver PlugNPlayRef;
    protected boolean DebugInTransferComplete;
    protected int[] BytesTransferred;

    protected boolean DoLogData = false;
    private CircularBinaryFileBuf ReadCompleteData;
    public static int SetCount = 0;
    public static int ResetCount = 0;
    protected boolean TimeoutsOff = false;
    /**
     * Upper bound on retries of a busy (-121) result in both InternalBlockSend and Receive.
     */
    protected static int MaxUSBSendTries = 10;

    int MaxStreamingDataSize;

    /**
     * ComMessages must be assigned before ProcessSpecialINIInfo, which may print through it;
     * ComLogger already exists because field initializers run before this body.
     */
    public RIDbgToolCom(MPLABCommToolInterface CommTool, RIMessagesInterface Messages, int MaxStreamingSize) {
        StreamingDataBuf = new byte[MaxStreamingSize];
        StreamingDataBufCopy = new byte[MaxStreamingSize];
        MaxStreamingDataSize = MaxStreamingSize;

        ComMessages = Messages;

        SendLock = new ReentrantLock();
        ReceiveLock = new ReentrantLock();
        DebugInTransferComplete = false;
        BytesTransferred = new int[RI_MAX_ENDPOINTS];

        MPLABLogger.mplog.fine("Before Connecting to CommTool");
        // The result is ignored, so construction finishes even when the tool fails to connect.
        Connect(CommTool);
        MPLABLogger.mplog.fine("After Connecting to CommTool");

        ProcessSpecialINIInfo();

        ComLogger.SetLogger(ComMessages.GetRILogger());
        
    }

    /**
     * Matching is on a whole list element, so the line must be exactly "timeouts=off", same case,
     * no spaces.
     */
    protected void ProcessSpecialINIInfo()
    {
        ArrayList<String> Lines = RIDbgToolManager.GetINIInfo();

        if(Lines.contains("timeouts=off"))
        {
            ComMessages.OutputMessage("timeouts are off", true);
            TimeoutsOff = true;
        }
        else
        {
            TimeoutsOff = false;
        }
    }

    /**
     * Clears the observers; Disconnect and the nulling of ComMessages happen only while a tool is
     * still held.
     */
    public void Unload() {
        if (PlugNPlayObservers != null)
        {
            PlugNPlayObservers.clear();
        }
        if (MPLABCommTool != null)
        {
            Disconnect();
            MPLABCommTool = null;
            ComMessages = null;
        }
    }

    public void SetComTool(MPLABCommToolInterface CommTool)
    {
        MPLABCommTool = CommTool;
    }

    /**
     * Reports true whatever the connection state.
     */
    public boolean IsComToolValid()
    {
        return true;
    }

    /**
     * Example: NumBytes 10000 is sent as 4096, 4096 and 1808 bytes, each copied into a fresh
     * array, and 10000 is returned; NumBytes 0 sends nothing and returns 0.
     */
    public int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions {
        int BytesToSend = 0;
        int NumBytesTransferred = 0;
        byte[] SendBuf = null;

        int i = 0;
        for (; i < NumBytes;)
        {
            if (NumBytes - i > MAX_TRANSFER_SIZE)
            {
                BytesToSend = MAX_TRANSFER_SIZE;
            }
            else
            {
                BytesToSend = NumBytes - i;
            }

            SendBuf = new byte[BytesToSend];
            System.arraycopy(Buf, i, SendBuf, 0, BytesToSend);
            NumBytesTransferred = InternalBlockSend(SendBuf, BytesToSend, Endpoint, MsTimeout);
            // Any short chunk throws; the message shows the total requested and this chunk's
            // count.
            if (NumBytesTransferred != BytesToSend)
            {
                RIExceptions RIEx = new RIExceptions("Failed sending data on endpoint " + Endpoint + " (requested " + NumBytes + ", sent " + NumBytesTransferred + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.INVALID_RESPONSE);
                throw RIEx;
            }
            if (NumBytesTransferred >= BytesToSend)
            {
                NumBytesTransferred = BytesToSend;
            }
            i += NumBytesTransferred;
            if (NumBytesTransferred < BytesToSend)
            {
                break;
            }
        }

        return i;
    }

    /**
     * Passes no completion object, so ReadComplete is not involved; only a result of -1 is treated
     * as failure, and the count is logged and returned.
     */
    public int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions {
        int RetVal = 0;

        if (TimeoutsOff == true)
        {
            MsTimeout = Integer.MAX_VALUE;
        }

        ComMessages.GetRILogger().getLevel();

        RetVal = MPLABCommTool.ReadPipe(Endpoint, 2, NumBytes, Buf, null, MsTimeout);

        if (RetVal == -1)
        {
            RIExceptions RIEx = new RIExceptions("Reception on endpoint " + Endpoint + " failed", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            throw RIEx;
        }
        LogData(Buf, RetVal, ComDir.In);

        return RetVal;
    }

    /**
     * Passes this object as the completion, so the data and count become available through
     * ReadComplete and GetEndpointData, not through the return value.
     */
    public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions {
        // Starting at the busy code makes the loop run at least once.
        int RetVal = -121;
        int Tries = 0;
        byte[] Buf;

            Buf = DebugInBuf;

            if (EndpointNum == RI_COM_STREAMING_EP)
            {
                Buf = StreamingDataBuf;
            }

        // -121 means the USB resource is busy; retry a limited number of times
        while((RetVal == -121) && (Tries < MaxUSBSendTries)) {

            if (Continuous == true) {
                // Continuous reads use a fixed 500 ms timeout that "timeouts=off" does not change.
                RetVal = MPLABCommTool.ReadPipeContinuous(EndpointNum, 2, NumBytes, Buf, this, 500);
            } else {
                RetVal = MPLABCommTool.ReadPipe(EndpointNum, 2, NumBytes, Buf, this, CalculateTimeout(NumBytes));
            }

            // Busy results are retried up to MaxUSBSendTries times with 1 ms sleeps; if still busy
            // after that, -121 reaches the check below and throws.
            if (RetVal == -121) {
                Tries++;
                try {
                    java.lang.Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                    // An interrupt is turned into a failure so the method throws instead of
                    // returning.
                    RetVal = -1;
                    break;
                }
            }
        }

        if (RetVal < 0) {

            RIExceptions RIEx = new RIExceptions("Reception on endpoint " + EndpointNum + " failed", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            throw RIEx;
        }

        return RetVal;
    }

    public int GetStandardTimeout()
    {
        return RI_STANDARD_COM_TIMEOUT;
    }

    /**
     * Integer division gives one standard timeout per full RI_USB_BYTES_PER_SECOND bytes: 100000
     * bytes gives 3 * 10000 = 30000 ms, while anything under 60000 bytes ends at the 10000 ms
     * floor.
     */
    public int CalculateTimeout(int BytesToTransmit)
    {
        int Timeout = RI_STANDARD_COM_TIMEOUT * (BytesToTransmit / RI_USB_BYTES_PER_SECOND);
        if(Timeout < RI_STANDARD_COM_TIMEOUT)
        {
            Timeout = RI_STANDARD_COM_TIMEOUT;
        }
        if (TimeoutsOff == true)
        {
            Timeout = Integer.MAX_VALUE;
        }

        return Timeout;
    }

    public int GetDebugOutEndpointNum()
    {
        return RI_COM_DEBUG_OUT;
    }

    public int GetDebugINEndpointNum()
    {
        return RI_COM_DEBUG_IN;
    }


    /**
     * Buf must have at least one slot; for any other endpoint Buf is left unchanged and 0 is
     * returned.
     */
    public int GetEndpointData(int EndpointNum, byte[][] Buf)
    {
        int RetVal = 0;
        switch (EndpointNum)
        {
            case RI_COM_DEBUG_IN: Buf[0] = DebugInBuf; RetVal = DebugInCount; break;
            case RI_COM_STREAMING_EP: Buf[0] = StreamingDataBufCopy; RetVal = StreamingDataCount; break;
            default: break;
        }
        return RetVal;
    }

    /**
     * Events for any other endpoint number are ignored.
     */
    public void SetSynchronizeEvent(int EndpointNum, RIEvent SynchEvent)
    {
        switch (EndpointNum)
        {
            case RI_COM_DEBUG_IN: DbgInXmitEvent = SynchEvent; break;
            case RI_COM_STREAMING_EP: StreamXmitEvent = SynchEvent; break;
            default: break;
        }
    }


    /**
     * The list is created on first use; adding the same observer twice makes it notified twice.
     */
    public void SetPlugNPlayObserver(Observer Obsvr) {
        
        if (PlugNPlayObservers == null) {
            PlugNPlayObservers = new ArrayList<Observer>();
        }
        PlugNPlayObservers.add(Obsvr);
    }

    public void RemovePlugNPlayObserver(Observer Obsvr) {
        if (PlugNPlayObservers != null) {
            PlugNPlayObservers.remove(Obsvr);
        }

    }

    /**
     * A null Tool reconnects the current tool. On -105 (already open), the tool is disconnected,
     * restored and Connect is tried once more.
     */
    public boolean Connect(MPLABCommToolInterface Tool) {
        boolean RetVal = false;

        if(Tool != null)
        {
            MPLABCommTool = Tool;
        }
        if (MPLABCommTool != null) {
            MPLABLogger.mplog.fine("Before MPLABCommTool.Connect()");

            int ConnectVal = MPLABCommTool.Connect();
            MPLABLogger.mplog.fine("After MPLABCommTool.Connect()");

            if(ConnectVal == -105)
            {
                MPLABLogger.mplog.fine("MPLABCOMM_ALREADY_OPEN");

                // Disconnect nulls MPLABCommTool, so the tool is saved and restored before the
                // second Connect.
                MPLABCommToolInterface TempTool = MPLABCommTool;
                Disconnect();
                MPLABCommTool = TempTool;
                MPLABLogger.mplog.fine("Connecting after a disconnect");
                ConnectVal = MPLABCommTool.Connect();

            }

            if (ConnectVal == 0)
            {
                MPLABLogger.mplog.fine("MPLABCOMM_NO_ERROR");

                MPLABComDisconnected.ResetEvent();

                // Detaching the old observer before attaching a new one keeps only the newest
                // PlugNPlayObserver attached per successful connect.
                if (PlugNPlayRef != null)
                {
                    MPLABLogger.mplog.fine("Before detaching from MPLABCommTool plugnplay");
                    MPLABCommTool.Detach(PlugNPlayRef, null);
                }
                MPLABCommTool.Detach(PlugNPlayRef, null); // detach the previous reference

                PlugNPlayRef = new PlugNPlayObserver();

                // The tool must also implement Subject, or this cast throws ClassCastException.
                MPLABLogger.mplog.fine("Attaching to MPLABCommTool plugnplay");
                ((Subject) (MPLABCommTool)).Attach(PlugNPlayRef, null);
                RetVal = true;
            }

        }
        return RetVal;
    }

    /**
     * After this, MPLABCommTool is null, so methods that use the tool need a Connect with a
     * non-null tool first.
     */
    public void Disconnect() {
        MPLABLogger.mplog.fine("entering RIDbgToolCom.Disconnect");

        if (MPLABCommTool != null) // set to null on an unload
        {
            MPLABLogger.mplog.fine("Before detaching from MPLABCommTool plugnplay");
            MPLABCommTool.Detach(PlugNPlayRef, null);
            MPLABLogger.mplog.fine("Before MPLABCommTool.Disconnect");
            MPLABCommTool.Disconnect();

            MPLABCommTool = null;
        }
    }

    /**
     * IsStreamingDataDone reports false while this new event is set.
     */
    public void CancelStreamingData() {
        StreamingDataCancelEvent = new RIEvent(true);
        MPLABCommTool.CancelReadPipeContinuous(RI_COM_STREAMING_EP);
    }

    /**
     * True when no cancel was ever requested or the cancel has been acknowledged through
     * ReadComplete.
     */
    public boolean IsStreamingDataDone()
    {
        boolean RetVal = true;

        if ((StreamingDataCancelEvent != null) && (StreamingDataCancelEvent.IsSet()))
        {
            RetVal = false;
        }

        return RetVal;
    }

    public String GetManufuctureString()
    {
        return "";
    }

    public String GetProductNameString()
    {
        return "";
    }


    class PlugNPlayObserver implements Observer {

        /**
         * Synchronized on the observer, so events handled by one instance are processed one at a
         * time.
         */
        public synchronized void Update(Object what) {
            MPLABCommEvent Event = (MPLABCommEvent) what;
            boolean Notify = false;
            switch (Event.EventType) {
                // Type 1 tries Connect(null) on the current tool; success notifies observers,
                // failure prints a message before falling through.
                case 1:
                    
                    if (HWToolConnected() == true) {
                        Notify = true;
                        break;
                    }
                    ComMessages.OutputMessage(ComMessages.GetString("FAILED_COM_CONNECT"),
                            false);
                    // a failed connect is handled like a removal
                case 0:
                    HWToolRemoved();
                    Notify = true;
                    break;
                default:
                    break;
            }

            // The original event object is forwarded to each observer in registration order.
            if (Notify == true) {
                for (Observer Ob : PlugNPlayObservers) {
                    Ob.Update(what);
                }
            }

        }
    }

    @Override
    public int GetMaxStreamingDataSize()
    {
        return MaxStreamingDataSize;
    }


    /**
     * Data is logged before the write, so it appears in the log even when the write fails.
     */
    private int InternalBlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions {
        ComMessages.GetRILogger().getLevel();

        int RetVal = -121;
        int Tries = 0;

        LogData(Buf, NumBytes, ComDir.Out);

        if (TimeoutsOff == true)
        {
            MsTimeout = Integer.MAX_VALUE;
        }

        // -121 means the USB resource is busy; retry a limited number of times
        while((RetVal == -121) && (Tries < MaxUSBSendTries)) {

            RetVal = MPLABCommTool.WritePipe(Endpoint, 2, NumBytes, Buf, null, MsTimeout);

            if (RetVal == -121)
            {
                Tries++;
                try {
                    java.lang.Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                    RetVal = -1;
                    break;
                }
            }

        }

        if (RetVal < 0)
        {
            RIExceptions RIEx = new RIExceptions("Transmission on endpoint " + Endpoint + " failed", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            throw RIEx;
        }

        return RetVal;
    }


    /**
     * Returns 1 for an acknowledged cancel or for streaming data not processed in time, otherwise
     * 0.
     */
    public int ReadComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount)
    {
        int RetVal = 0;
        RIEvent Event = null;
        boolean SetEvent = false;

        ComMessages.GetRILogger().getLevel();


        // must be sure the endpoint has been notified of the pending
        // read operation before this is called

        // -129: a continuous read was cancelled
        if (resultCode == -129)
        {
            StreamingDataCancelEvent.ResetEvent();
            return 1;
        }

        switch (PipeNumber) {
            // If the event is missing or the wait fails, the data is not recorded and the event is
            // not set.
            case RI_COM_DEBUG_IN:
                Event = DbgInXmitEvent;
                if ((DbgInXmitEvent != null)
                        && (DbgInXmitEvent.WaitForSingleObject(RI_STANDARD_COM_TIMEOUT, false)))
                {
                    LogData(DebugInBuf, byteCount, ComDir.In);
                    DebugInCount = byteCount;
                    SetEvent = true;
                }
                break;
            case RI_COM_STREAMING_EP:
                Event = StreamXmitEvent;
                if ((StreamXmitEvent != null)
                        && (StreamXmitEvent.WaitForSingleObject(RI_STANDARD_COM_TIMEOUT, false)))
                {
                    // byteCount must not exceed MaxStreamingSize, or arraycopy throws.
                    System.arraycopy(StreamingDataBuf, 0, StreamingDataBufCopy, 0, byteCount);
                    StreamingDataCount = byteCount;
                    SetEvent = true;
                }
                break;
            default:
                break;
        }

        // For the streaming pipe, a missing event or a further wait of up to 2000 ms that returns
        // false produces the FAILED_TO_PROCESS_EPDATA message.
        if ((PipeNumber == RI_COM_STREAMING_EP) 
            && ((Event == null) || (Event.WaitForSingleObject(2000L, false) == false)))
        {
            ComMessages.OutputMessage(String.format(ComMessages.GetString("FAILED_TO_PROCESS_EPDATA"), PipeNumber), false);
            RetVal = 1;

        }   

        // Setting the event last lets waiters see the updated buffer and count.
        if(SetEvent)
        {
            Event.SetEvent();
        }

        return RetVal;
    }

    /**
     * Write and operation completions are ignored and always return 0.
     */
    public int WriteComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {

        return 0;
    }

    public int OperationComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int infoSelect, int additionalInfo) {
        return 0;

    }

    /**
     * Counts each attempt, then reconnects the tool already held.
     */
    protected boolean HWToolConnected() {

        ConnectionCount++;

        boolean RetVal = false;
        RetVal = Connect(null);

        return RetVal;
    }

    /**
     * Only signals the disconnect event; always returns false.
     */
    protected boolean HWToolRemoved() {
        boolean RetVal = false;

        MPLABComDisconnected.SetEvent();

        return RetVal;
    }

    /**
     * Logging happens only while a ComLogger exists.
     */
    protected void LogData(byte[] Buf, int NumBytes, ComDir Direction) {

        if (ComLogger != null) {
            ComLogger.LogData(Buf, NumBytes, Direction);
        }

    }



    public static boolean TestDynamicBPHalt = false;
    public static boolean TestDynamicBPRun = false;
    public static long DynamicBPTime = 0;

    protected int ComHashCode = this.hashCode();
    protected RIComLogger ComLogger = new RIComLogger();
    
    /**
     * Milliseconds; the floor in CalculateTimeout and the wait ReadComplete uses on each pipe
     * event.
     */
    public static final int RI_STANDARD_COM_TIMEOUT = 10000;
    /**
     * Bytes per standard timeout in CalculateTimeout, 30000.
     */
    public static final int RI_USB_BYTES_PER_SECOND = 3000 * 10;
    public static final int RI_MAX_ENDPOINTS = 3;
}

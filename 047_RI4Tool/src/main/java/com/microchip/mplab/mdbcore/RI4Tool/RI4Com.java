/*
 * Carries host traffic to and from a debug tool over numbered endpoints, adding endpoint routing,
 * connection-specific error messages and plug-and-play registration on top of the base tool
 * communication class. Blocking Send and Receive map a logical channel and a direction to an
 * endpoint number and call the base block transfer methods. Non-blocking and streaming reads are
 * posted through the comm tool, and completed transfers come back through ReadComplete, which
 * hands each buffer to the waiting consumer through events and buffers shared with the base class.
 * The serial number and address are parsed once from a string descriptor at construction; the
 * serial number then filters plug-and-play registrations, which cleanup releases. A trace-test
 * mode can replace streamed data with generated trace data or copy it to a binary file.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommStringDescriptor;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.Utils.CommPnP;
import com.microchip.mplab.libs.Utils.CommPnPCriteria;
import com.microchip.mplab.libs.pk4switcher.Switcher;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.TraceTest;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.openide.util.Exceptions;

public class RI4Com extends RIDbgToolCom implements RI4ComInterface, RI4DbgToolComInterface {

    /**
     * Trace-test helper; its configured type selects the alternate paths in ReadComplete,
     * postBreak, CancelStreamingData and internalReadPipeContinuous.
     */
    TraceTest traceTest = new TraceTest();

    enum ComType {
        usb,
        ethernet
    }
    /**
     * Starts as usb and is changed only through setComType. Every exception factory below checks
     * it, while Send and Receive accept both values.
     */
    ComType comType = ComType.usb;

    public enum ComDirection {
        send,
        receive
    }
    /**
     * Message sink used for error output, trace dumps and localized strings such as the
     * plug-and-play failure text.
     */
    protected RIMessagesInterface Msgs;
    /**
     * Endpoint numbers with bit 0x80 set are IN endpoints (device to host) under the USB
     * convention; the others are OUT endpoints. RI4_DATA_IN and RI4_RUNTIME_IN share 0x83.
     */
    public static int RI4_DATA_OUT = 0x04;
    public static int RI4_DATA_IN = 0x83;
    public static int RI4_COM_STREAMING_EP = 0x03;
    public static int RI4_SIDE_IN = 0x81;
    public static int RI4_SIDE_OUT = 0x02;
    public static int RI4_RUNTIME_IN = 0x83;
    //values for RI4
    protected static final int RI4MAX_RUNTIME_READ_SIZE = 1024;
    /**
     * Mirrors the base class transfer limit under a name specific to this tool.
     */
    public static final int MAX_CTRL_TRANSFER_SIZE = RIDbgToolCom.MAX_TRANSFER_SIZE;

    public static final boolean TestStreamingData = false;
    /**
     * Stays empty unless the descriptor carries a serial number. An empty value means
     * plug-and-play registration is not filtered by serial number and, in
     * setUpAlternatePNPNotifications, is not made at all.
     */
    protected String attachedSerialNumStr = "";
    protected String ipaddress = "";
    /**
     * volatile so that a change made from one thread is seen by the USBSend and USBReceive error
     * paths running on another.
     */
    private volatile boolean communicationErrorOutputSuppressed = false;
    /**
     * Each registration made by setUpAlternatePNPNotifications is kept here so that cleanup can
     * release it.
     */
    protected List<CommPnP> comPNPs = new ArrayList<>();

    /**
     * A null comm tool skips descriptor parsing, which leaves the serial number and the address as
     * empty strings.
     */
    public RI4Com(MPLABCommToolInterface CommTool, RIMessagesInterface Messages, int MaxStreamingSize, LogQueue lq) {
        super(CommTool, Messages, MaxStreamingSize, lq);
        if (CommTool != null) {
            getAttachedSerialNum(CommTool);
        }

        Msgs = Messages;
    }

    /**
     * Parses the tool's string descriptor. For "A<sn>B:=C", splitting on the tag gives ["A",
     * "B:=C"], and splitting the second part on ":=" yields "B". The address is taken from an
     * "<ipa>" tag in the same way.
     */
    protected void getAttachedSerialNum(MPLABCommToolInterface CommTool) {

        MPLABCommStringDescriptor descStr = (MPLABCommStringDescriptor) CommTool.GetDescriptor(-2, 0, 0);
        if (descStr != null) {
            if (descStr.content != null) {
                if (!descStr.content.isEmpty()) {
                    String[] ipa;
                    // The test is for "ipa" without brackets, so a descriptor that contains "ipa"
                    // but no "<ipa>" tag splits into one element and leaves the address unchanged.
                    if (descStr.content.contains("ipa")) {
                        ipa = descStr.content.split("<ipa>");
                        if (ipa.length >= 2) {
                            ipa = ipa[1].split(":=");
                            ipaddress = ipa[0];
                        }                        
                    }
                    String[] sn = descStr.content.split("<sn>");
                    if (sn.length >= 2) {
                        sn = sn[1].split(":=");
                        attachedSerialNumStr = sn[0];
                    }
                    else {
                        //old style descriptor, no tags
                        sn = descStr.content.split(":=");
                        if (sn.length >= 8) {
                            attachedSerialNumStr = sn[7];
                        }
                    }
                }
            }
        }
    }

    @Override
    public void postBreak() {
        // The binary trace file is closed on a break only in the to-file trace test mode. Failures
        // to close are printed but not raised.
        if (confirmTraceTestType(TraceTest.traceTestType.ToFiledspicITrace1TraceStatement)) {
            try {
                traceTest.closeBinaryTraceDataFile();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected RIExceptions createHostWriteException(int endpoint, int retVal) {
        // Only ethernet connections get these endpoint-specific NO_TOOL_COMMUNICATION messages;
        // usb connections keep the base class wording.
        if (comType == ComType.ethernet) {
            if (endpoint == RI4_SIDE_OUT) {
                return new RIExceptions("Host - write command failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else if (endpoint == RI4_DATA_OUT) {
                return new RIExceptions("Host - write data failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else {
                return new RIExceptions("Host - write failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            }
        } else {
            return super.createHostWriteException(endpoint, retVal);
        }       
    }

    @Override
    protected RIExceptions createHostReadException(int endpoint, int retVal) {
        if (comType == ComType.ethernet) {
            if (endpoint == RI4_SIDE_IN) {
                return new RIExceptions("Host - read command failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else if (endpoint == RI4_DATA_IN) {
                return new RIExceptions("Host - read data failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else {
                return new RIExceptions("Host - read failed (err = " + retVal + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            }
        } else {
            return super.createHostReadException(endpoint, retVal);
        }        
    }

    @Override
    protected RIExceptions createWriteBytesMismatchException(int endpoint, int requestedBytes, int sentBytes) throws RIExceptions {
        // Built when a write sends fewer bytes than requested. The message carries both counts,
        // for example "requested 64, sent 0".
        if (comType == ComType.ethernet) {
            if (endpoint == RI4_SIDE_OUT) {
                return new RIExceptions("Host - write command failed (requested " + requestedBytes + ", sent " + sentBytes + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else if (endpoint == RI4_DATA_OUT) {
                return new RIExceptions("Host - write data failed (requested " + requestedBytes + ", sent " + sentBytes + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            } else {
                return new RIExceptions("Host - write failed (requested " + requestedBytes + ", sent " + sentBytes + ")", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
            }
        } else {
            return super.createWriteBytesMismatchException(endpoint, requestedBytes, sentBytes);
        }
        
    }

    /**
     * Returns a new list, so callers can change it without affecting the registered observers. A
     * null or empty observer collection gives an empty list.
     */
    public List<Observer> getPnpObservers() {
        List<Observer> retList = new ArrayList<Observer>();

        if ((PlugNPlayObservers != null) && (!PlugNPlayObservers.isEmpty())) {
            retList.addAll(PlugNPlayObservers);
        }

        return retList;
    }

    /**
     * Uses a default timeout of 10000, the same default as the matching Receive overload.
     */
    public boolean Send(ComChannel Channel, byte Buf[], int NumBytes) {
        return ( Send(Channel, Buf, NumBytes, 10000) );
    }

    public boolean Send(ComChannel Channel, byte Buf[], int NumBytes, int Timeout) {
        boolean RetVal = false;
        // ComType has only usb and ethernet, so every call reaches USBSend; ethernet traffic uses
        // the same endpoint path.
        if (comType == ComType.usb || comType == ComType.ethernet) {
            RetVal = USBSend(Channel, Buf, NumBytes, Timeout);
        }
        return (RetVal);
    }

    @Override
    public void setCommunicationErrorOutputSuppressed(boolean suppressed) {
        this.communicationErrorOutputSuppressed = suppressed;
    }

    protected boolean isCommunicationErrorOutputSuppressed() {
        return this.communicationErrorOutputSuppressed;
    }
    
    public int Receive(ComChannel Channel, byte Buf[], int NumBytes) {
        return ( Receive(Channel, Buf, NumBytes, 10000) );
    }

    /**
     * Returns the byte count from BlockReceive, or -1 when the transfer throws.
     */
    public int Receive(ComChannel Channel, byte Buf[], int NumBytes, int Timeout) {
        int RetVal = -1;
        if (comType == ComType.usb || comType == ComType.ethernet) {
            RetVal = USBReceive(Channel, Buf, NumBytes, Timeout);
        }
        return (RetVal);
    }

    /**
     * Posts a single read, whose timeout is derived from the byte count.
     */
    public boolean NonBlockingReceive(ComChannel Channel, byte Buf[], int NumBytes, MPLABCommCompletionInterface CI) {
        return (InternalNonBlockingReceive(Channel, Buf, NumBytes, CI, false));
    }

    // Launch a continuous read on the endpoint
    public boolean NonBlockingContinuousReceive(ComChannel Channel, byte Buf[], int NumBytes, MPLABCommCompletionInterface CI) {
        return (InternalNonBlockingReceive(Channel, Buf, NumBytes, CI, true));
    }

    /**
     * Registers for device arrival and removal events that match both vendor IDs, each given
     * product ID and, when one is known, the attached serial number.
     */
    @Override
    public void setUpAlternatePNPNotifications(Observer o, ArrayList<String> pids) throws RIExceptions {
        int result = 0;
        CommPnP comPNP = new CommPnP();
        CommPnPCriteria crit = new CommPnPCriteria();
        crit.addVID("04D8");
        crit.addVID("03EB");
        for (String s : pids) {
            crit.addPID(s);
        }        
                
        if (!attachedSerialNumStr.isEmpty()) { //only listen for the serial number of the attached tool
            crit.setSerialNumber(attachedSerialNumStr);
        }

        // Registration happens only when there is at least one product ID and a serial number.
        // Otherwise result stays 0, and the method returns without registering and without an
        // error.
        if (crit.getPIDListLength() > 0 && !(crit.getSerialNumber().isEmpty())) {
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + String.format("Registering for alternate PNP notifications. CommPnPCriteria.cPIDList = %s, CommPnPCriteria.cSerialNumber = %s", pids, crit.getSerialNumber()), lQProvider);
            result = comPNP.initialize(crit, o);
            comPNPs.add(comPNP);
        }
        // -149: PNP already initialized
        if (!(result == 0 || result == -149)) {
            MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Cant register alternat PNPs. Error = " + result, lQProvider);
            throw new RIExceptions(Msgs.GetString("CANT_REGISTER_ALTERNATE_PNP"), RIExceptions.Type.MAJOR);
        }
    }
    // pipe number used for streaming, currently happens to be the same as RI4_COM_STREAMING_EP
    protected int GetStreamingEPNum() {
        return RI4_COM_STREAMING_EP;
    }

    // pipe number used for the debugging interface
    public int GetDebugINEndpointNum() {
        return RI4_RUNTIME_IN;
    }

    /**
     * The cancel event is replaced before the stream is stopped, so the -129 completion that
     * follows resets this new event in ReadComplete.
     */
    @Override
    public void CancelStreamingData() {
        StreamingDataCancelEvent = new RIEvent(true);
        internalCancelReadPipeContinuous(RI4_COM_STREAMING_EP);

        if (confirmTraceTestType(TraceTest.traceTestType.ToFiledspicITrace1TraceStatement)) {
            try {
                String err = traceTest.closeBinaryTraceDataFile();
                // closeBinaryTraceDataFile reports problems through its returned string, so a
                // non-empty value is shown as an error.
                if (!err.isEmpty()) {
                    Msgs.OutputErrorMessage(err, true);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void CancelContinuousReceive(ComChannel Channel) {
        internalCancelReadPipeContinuous(RI4_COM_STREAMING_EP);
    }

    /**
     * A zero-length send goes through the NumBytes == 0 branch of USBSend, so the result is true
     * unless an exception is thrown while choosing or writing the endpoint.
     */
    public boolean AbortTx(ComChannel Channel) {
        //Abort the send on Channel
        byte Buf[] = new byte[0];
        return (Send(Channel, Buf, 0, 500)); //send a too short message to abort
    }

    @Override
    public void switchCommTool(MPLABCommTool tool) {
        switchCommToolAndConnect(tool);
    }

    /**
     * Disconnects before connecting to the new tool, then releases every plug-and-play
     * registration whatever the connect result. Registrations must therefore be made again
     * afterwards.
     */
    @Override
    public boolean switchCommToolAndConnect(MPLABCommTool tool) {
        super.Disconnect();
        MPLABLogger.queueLog(Level.FINE, "com.microchip.mplab.mdbcore.RI4Tool.switchCommTool", lQProvider);
        boolean connected = super.Connect(tool);
        MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:release com pnp", lQProvider);

        cleanup();
        return connected;
    }

    @Override
    public Switcher getSwitcher() {
        // Wraps the current comm tool, which must actually be an MPLABCommTool for the cast to
        // succeed.
        return new Switcher((MPLABCommTool) MPLABCommTool);
    }

    @Override
    public void cleanup() {
        // Releases each registration once and then empties the list, so a second call does
        // nothing.
        if (!comPNPs.isEmpty()) {
            comPNPs.stream().forEach((pnp) -> {
                pnp.release();
            });
        }
        comPNPs.clear();
    }

    @Override
    public String getToolSerialNumber() {
        return this.attachedSerialNumStr;
    }

    public String getIPAddress() {
        return this.ipaddress;
    }

    /**
     * Completion callback for posted reads. It waits up to 10000 for the consumer's event, copies
     * the data into the shared copy buffer and count, and then signals the event. It returns 0
     * normally and 1 when processing fails or streaming was cancelled.
     */
    @Override
    public int ReadComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
        int RetVal = 0;
        RIEvent Event = null;
        boolean SetEvent = false;

        // The data is going to be in one of the IN buffers
        if (PipeNumber == GetStreamingEPNum()) {
            Event = StreamXmitEvent;
            //wait for the thread that should be waiting from StartContinuousInputData to pick this up and store it into StreamingDataBufCopy
            if (Event != null) {
                // The consumer signals this event when it is ready, so the copy buffer is not
                // overwritten while it still holds unread data. If the wait times out, the data is
                // dropped.
                if (StreamXmitEvent.WaitForSingleObject(10000L, false)) {
                    if (confirmTraceTestType(TraceTest.traceTestType.dspicITrace1TraceStatement)) {
                        // In generated-trace test mode, 32768 bytes of synthetic trace data
                        // replace what the device sent, and the count is set to match.
                        System.arraycopy(traceTest.getNextSingleTraceStatementBuffer(traceTest.getTransferCountWithIncrement()), 0, StreamingDataBufCopy, 0, 32768);
                        StreamingDataCount = 32768;
                    } else {
                        if (confirmTraceTestType(TraceTest.traceTestType.ToFiledspicITrace1TraceStatement)) {
                            // In to-file mode, the first 10 and last 2 bytes are echoed only when
                            // more than 10 arrived. With byteCount 100, these are indexes 0 to 9
                            // and 98 to 99.
                            if (byteCount > 10) {
                                HelpfulMethods hm = new HelpfulMethods();
                                Msgs.OutputMessage("First 10 bytes = " + hm.GetDataBufString(Arrays.copyOf(StreamingDataBuf, 10)), false);
                                Msgs.OutputMessage("Last 2 bytes = " + hm.GetDataBufString(Arrays.copyOfRange(StreamingDataBuf, byteCount - 2, byteCount)), true);
                            }
                            handleToFiledspicITrace1TraceStatement(byteCount);
                        }
                        System.arraycopy(StreamingDataBuf, 0, StreamingDataBufCopy, 0, byteCount);
                        StreamingDataCount = byteCount;
                    }
                    SetEvent = true;
                }
            }
        } else if (PipeNumber == GetDebugINEndpointNum()) {
            Event = DbgInXmitEvent;

            if (Event != null) {
                if (DbgInXmitEvent.WaitForSingleObject(
                        10000L, false)) {
                    LogData(DebugInBuf, byteCount, ComDir.In);
                    DebugInCount = byteCount;
                    SetEvent = true;
                }
            }
        }

        // Pipe 3 is the streaming endpoint. A missing event, or one that cannot be obtained within
        // 2000, is reported as unprocessed endpoint data and gives a return value of 1.
        if (PipeNumber == 3) {
            // waiting only on streaming data
            if ((Event == null || !Event.WaitForSingleObject(2000, false))) {
                ComMessages.OutputMessage(String.format(ComMessages.GetString("FAILED_TO_PROCESS_EPDATA"), PipeNumber), false);
                RetVal = 1;
            }
        }

        // The event is signalled only after the copy and the count are in place, so the consumer
        // sees a complete buffer.
        if (SetEvent) {
            Event.SetEvent();
        }

        // streaming was stopped
        if (resultCode == -129) {
            StreamingDataCancelEvent.ResetEvent();
            return 1;
        }

        return (RetVal);
    }

    // Post a nonblocking read on the given endpoint
    protected boolean InternalNonBlockingReceive(final ComChannel Channel, byte Buf[], int NumBytes, MPLABCommCompletionInterface CI, boolean Continuous) {
        boolean RetVal = true;

        // -121: no device, retry
        int Val = -121;
        int Tries = 0;
        int EP = 0;

        // A channel that is neither data nor side leaves EP at 0.
        if (Channel.equals(ComChannel.data)) {
            EP = RI4_DATA_IN;
        } else if (Channel.equals(ComChannel.side)) {
            EP = RI4_SIDE_IN;
        }

        // Only the no-device code is retried, up to MaxUSBSendTries times with a 1 ms pause
        // between tries. Any other code, including success, ends the loop at once.
        while ((Val == -121) && (Tries < MaxUSBSendTries)) {
            if (Continuous) {
                // Continuous reads use a fixed timeout of 500; single reads use CalculateTimeout
                // for the byte count.
                Val = internalReadPipeContinuous(EP, 2, NumBytes, Buf, CI, 500);
            } else {
                Val = ReadPipe(EP, 2, NumBytes, Buf, CI, CalculateTimeout(NumBytes));
            }
            if (Val == -121) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                    // An interrupt ends the retries with a negative value, so the method reports
                    // failure.
                    Val = -1; //no more attempts
                    break;
                }
            }
            Tries++;
        }
        // Exhausting the retries leaves Val at -121, which also returns false.
        if (Val < 0) {
            RetVal = false;
        }

        return (RetVal);
    }

    /*
     * Starts a continuous streaming read.
     * for Gen4 Tools: Endpoint is the usb ep number Pipe is the usb pipe type
     */
    protected int internalReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte data[], MPLABCommCompletionInterface completionHandler, int timeout) {
        if (confirmTraceTestType(TraceTest.traceTestType.ToFiledspicITrace1TraceStatement)) {
            try {
                traceTest.openBinaryFile("C:\\Users\\developer\\MyStuff\\InstrumentedTrace\\gp710.X\\traceBinaryData.bin");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return (MPLABCommTool.startStreamingData(pipeNumber, byteCount, data, this, 500));
    }

    protected int internalCancelReadPipeContinuous(int pipeNumber) {
        return (MPLABCommTool.stopStreamingData(pipeNumber));
    }

    /**
     * Zero-length sends report success without checking the byte count. Other sends succeed only
     * when every requested byte is written.
     */
    protected boolean USBSend(ComChannel Channel, byte Buf[], int NumBytes, int Timeout) {
        boolean RetVal = false;

        try {
            int EP = GetUSBEPNum(Channel, ComDirection.send);

            if (NumBytes == 0) {
                RetVal = true;
                InternalBlockSend( Buf, NumBytes, EP, Timeout);
            } else {
                //if ok
                if (BlockSend(Buf, NumBytes, EP, Timeout) == NumBytes) {
                    RetVal = true;
                }
            }
        } catch (RIExceptions RIEx) {
            // Errors are shown unless suppression is on; in both cases the send returns false.
            if (!communicationErrorOutputSuppressed)
                Msgs.OutputErrorMessage(RIEx.GetMajorException(), false);
            RetVal = false;
        }

        return (RetVal);
    }

    protected int USBReceive(ComChannel Channel, byte Buf[], int NumBytes, int Timeout) {
        int RetVal = -1;

        try {
            int EP = GetUSBEPNum(Channel, ComDirection.receive);

            RetVal = BlockReceive(Buf, NumBytes, EP, Timeout);
        } catch (RIExceptions RIEx) {
            if (!communicationErrorOutputSuppressed)
                Msgs.OutputErrorMessage(RIEx.GetMajorException(), false);
        }

        return (RetVal);
    }

    /**
     * Maps a channel and a direction to an endpoint. Sending on data gives 0x04 and receiving on
     * side gives 0x81. An unknown channel gives 0.
     */
    protected int GetUSBEPNum(ComChannel Channel, ComDirection Dir) {
        int EP = 0;

        if (Dir.equals(ComDirection.send)) {
            if (Channel.equals(ComChannel.data)) {
                EP = RI4_DATA_OUT;
            } else if (Channel.equals(ComChannel.side)) {
                EP = RI4_SIDE_OUT;
            }
        } else {
            if (Channel.equals(ComChannel.data)) {
                EP = RI4_DATA_IN;
            } else if (Channel.equals(ComChannel.side)) {
                EP = RI4_SIDE_IN;
            }
        }

        return (EP);
    }

    /**
     * true selects usb and false selects ethernet, which changes the messages built by the
     * exception factories above.
     */
    protected void setComType(boolean isUsb) {
        this.comType = (isUsb == true ? ComType.usb : ComType.ethernet);
    }

    /**
     * Returns false when there is no trace helper, so the trace-test branches are skipped.
     */
    protected boolean confirmTraceTestType(TraceTest.traceTestType type) {
        boolean retVal = false;

        if (traceTest != null) {
            if (traceTest.getTraceTestType().equals(type)) {
                retVal = true;
            }
        }

        return retVal;
    }

    // This method is intended as a means to extract binary trace data from the streaming endpoint buffer and save the contents to a binary file for testing purposes
    protected void handleToFiledspicITrace1TraceStatement(int byteCount) {
        try {
            if (traceTest != null) {
                traceTest.saveBinaryTraceDataToFile("C:\\Users\\developer\\MyStuff\\InstrumentedTrace\\gp710.X\\traceBinaryData.bin", Arrays.copyOf(StreamingDataBuf, byteCount));
            }
        } catch (Exception ex) {

        }
    }
}

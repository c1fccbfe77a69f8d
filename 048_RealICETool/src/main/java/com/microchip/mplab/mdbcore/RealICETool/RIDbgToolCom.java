/*
 * Moves bytes between the host and a debug tool through an MPLAB comm tool, over numbered
 * endpoints. BlockSend splits data into chunks and sends each one with a busy-retry loop, and
 * BlockReceive does a single blocking read. Receive starts an asynchronous read whose completion
 * arrives in ReadComplete. That method waits on the event given to SetSynchronizeEvent, records
 * the data for GetEndpointData and then sets the event. Connect attaches an inner observer to the
 * comm tool. Its attach or removal events reconnect or signal MPLABComDisconnected, and are then
 * passed to every registered plug-and-play observer.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommConstants;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RealICETool.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIComLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.openide.util.Exceptions;

public class RIDbgToolCom implements RIDbgToolComInterface, MPLABCommCompletionInterface {

	/**
	 * Set from the enable_slower_read system property; when true, MaxUSBSendTries becomes 20 and
	 * busy retries in Receive sleep 2000 ms instead of 1 ms.
	 */
	protected boolean enable_slower_read = false;
	protected static final String PROP_ENABLE_SLOWER_READ="enable_slower_read";
	protected static final String PROP_MAX_TRANSFER_SIZE="max_transfer_size";

	/**
	 * Static and writable: the max_transfer_size property overwrites it for all instances in any
	 * constructor. DebugInBuf below takes its size from the value current at field initialization,
	 * before the constructor reads the property.
	 */
	public static int MAX_TRANSFER_SIZE = 4096;
		
	public static final int RI_COM_DEBUG_OUT = 2;
	public static final int RI_COM_DEBUG_IN = 1;
	public static final int RI_COM_STREAMING_EP = 3;
	/**
	 * Milliseconds; also the floor of CalculateTimeout and the wait used in ReadComplete.
	 */
	public static final int RI_STANDARD_COM_TIMEOUT = 10000;
	
	/**
	 * Divisor in CalculateTimeout; whole multiples of this byte count add one standard timeout
	 * each.
	 */
	public static final int RI_USB_BYTES_PER_SECOND = 30000;
	
	public static final int RI_MAX_ENDPOINTS = 3;
	
	
	public enum ComDir {

		In, Out
	}

	
	
	
	int MaxStreamingDataSize;
	protected MPLABCommToolInterface MPLABCommTool;
	protected Lock SendLock;
	protected Lock ReceiveLock;
	protected boolean DebugInTransferComplete;
	protected int[] BytesTransferred;
	
	protected RIEvent StreamXmitEvent;
	/**
	 * Stays null until CancelStreamingData; IsStreamingDataDone treats null as done.
	 */
	protected RIEvent StreamingDataCancelEvent = null;
	
	protected RIEvent DbgInXmitEvent;
	public int StreamingDataCount = 0;
	protected int DebugInCount = 0;
	/**
	 * Target of asynchronous reads on the streaming endpoint; ReadComplete copies completed data
	 * into StreamingDataBufCopy, which GetEndpointData hands out.
	 */
	public byte[] StreamingDataBuf;
	public byte[] StreamingDataBufCopy;
	public byte[] DebugInBuf =  new byte[MAX_TRANSFER_SIZE];
	public boolean SimulateHardware = false; 
	
	protected String EnterFunc = "ENTERING: " + "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom";
	protected String ExitFunc = "EXITING: " + "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom";
	
	protected RIMessagesInterface ComMessages;
	
	protected ArrayList <Observer> PlugNPlayObservers = new ArrayList <Observer>();
	/**
	 * Set by HWToolRemoved and reset by a successful Connect.
	 */
	protected RIEvent MPLABComDisconnected = new RIEvent(false);
	
	int ConnectionCount = 0;
	protected PlugNPlayObserver PlugNPlayRef;
	
	protected boolean DoLogData = false;
	
	private CircularBinaryFileBuf ReadCompleteData;
	public static int SetCount = 0;
	public static int ResetCount = 0;
	
	/**
	 * True only when the INI info holds the exact line "timeouts=off"; then every send and receive
	 * timeout becomes Integer.MAX_VALUE.
	 */
	protected boolean TimeoutsOff = false;
	/**
	 * Maximum attempts while a pipe call keeps returning -121 (device busy).
	 */
	protected int MaxUSBSendTries = 10;
	
	public static boolean TestDynamicBPHalt = false;
	public static boolean TestDynamicBPRun = false;
	public static long DynamicBPTime = 0L;
	

	/**
	 * Gets comm tool events once Connect has attached it. Type 1 (attach) tries to reconnect, and
	 * a failed reconnect is then treated as a removal. Type 0 (removal) signals
	 * MPLABComDisconnected. Any other type is not forwarded to observers.
	 */
	class PlugNPlayObserver implements Observer{
		
		public synchronized void Update(Object what){
			MPLABCommEvent Event = (MPLABCommEvent)what;
			boolean Notify = false;
			
			switch(Event.EventType){
			case 1: // device attached
				if(HWToolConnected()) {
					Notify = true;
					break;
				}
				ComMessages.OutputMessage(ComMessages.GetString("FAILED_COM_CONNECT"), false);
				// falls through: a failed connect is handled like a removal
				
			case 0: // device removed
				HWToolRemoved();
				Notify = true;
				break;
				
			default:
				break;
			}
			
			// Every registered observer gets the same event object, in the order they were added.
			if(Notify){
				for(Observer Ob1: PlugNPlayObservers){
					MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + "Calling Update on plug and play observer " + Ob1.toString(), lQProvider);
					Ob1.Update(what);
				}
			}
		}
	};
	
	
	protected int ComHashCode = this.hashCode();
	protected RIComLogger ComLogger = new RIComLogger();
	protected LogQueue lQProvider;

	/**
	 * ComMessages is assigned before Connect because the attached observer and
	 * ProcessSpecialINIInfo use it. A non-integer max_transfer_size value makes Integer.parseInt
	 * throw out of this constructor.
	 */
	public RIDbgToolCom(MPLABCommToolInterface CommTool, RIMessagesInterface Messages, int MaxStreamingSize, LogQueue lq){

	        lQProvider = lq;
		StreamingDataBuf = new byte[MaxStreamingSize];
		StreamingDataBufCopy = new byte[MaxStreamingSize];
		MaxStreamingDataSize = MaxStreamingSize;
		
		ComMessages = Messages;
		
		SendLock = new ReentrantLock();
		ReceiveLock = new ReentrantLock();
		
		DebugInTransferComplete = false;
		BytesTransferred = new int[RI_MAX_ENDPOINTS];
		
		MPLABLogger.queueLog(Level.FINE, "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom", lq);
		
		Connect(CommTool);
		
		ProcessSpecialINIInfo();

		ComLogger.SetLogger(ComMessages.GetRILogger());

		// Check for possible configuration settings in the system properties
		Properties properties = System.getProperties();
		if (properties.containsKey(PROP_ENABLE_SLOWER_READ)) {
			String val = properties.getProperty(PROP_ENABLE_SLOWER_READ);
			// Only "true" in any letter case enables slower reads; any other value leaves the
			// default.
			if (val.equalsIgnoreCase("true")) {
				enable_slower_read = true;
			}
		}

		if (properties.containsKey(PROP_MAX_TRANSFER_SIZE)) {
			String val = properties.getProperty(PROP_MAX_TRANSFER_SIZE);
			MAX_TRANSFER_SIZE = Integer.parseInt(val);
		}

		if (enable_slower_read) {
			MaxUSBSendTries = 20;
		}
		
	}

	/**
	 * Matches whole lines from RIDbgToolManager.GetINIInfo exactly, so "timeouts = off" or extra
	 * spaces would not match.
	 */
	protected void ProcessSpecialINIInfo(){
		ArrayList <String> Lines = RIDbgToolManager.GetINIInfo();
		
		if(Lines.contains("timeouts=off")){
			ComMessages.OutputMessage("timeouts are off", true);
			TimeoutsOff = true;
		} else {
			TimeoutsOff = false;
		}
	}
	
	/**
	 * Clears observers before disconnecting. ComMessages is nulled only when a comm tool was still
	 * set, so after a previous Disconnect it stays assigned.
	 */
	public void Unload(){

		if(PlugNPlayObservers != null)
			PlugNPlayObservers.clear();
		
		if(MPLABCommTool != null){
			Disconnect();
			MPLABCommTool = null; 
			ComMessages = null;
		}
	}
	
	protected void DisconnectFromMPlabComm(){
		MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Calling MPLABCommTool.Disconnect", lQProvider);
		
		MPLABCommTool.Disconnect();
	}
	
	/**
	 * Replaces the tool without connecting or attaching the plug-and-play observer; Connect(null)
	 * afterwards does both.
	 */
	public void SetComTool(MPLABCommToolInterface CommTool){
		
		MPLABCommTool = CommTool;
	}
	
	public boolean IsComToolValid(){
		boolean RetVal = true;

		return RetVal;
	}
	
	
	/**
	 * Example with MAX_TRANSFER_SIZE 4096 and NumBytes 10000: chunks of 4096, 4096 and 1808 are
	 * each copied into a new array and sent. Any chunk sent short throws, so a normal return
	 * equals NumBytes. Zero or negative NumBytes returns 0 without sending.
	 */
	public int BlockSend(byte [] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions {
		/*
		 * Send data out to the tool in blocks of MAX_TRANSFER_SIZE.  Catches any
		 * error in the send and throws it up to level where it can be handled.
		 */
		int BytesToSend = 0;
		int NumBytesTransferred = 0;
		byte [] SendBuf = null;
		
		int i = 0;
		while (i < NumBytes) {        
            if( NumBytes - i > MAX_TRANSFER_SIZE) {
            	BytesToSend = MAX_TRANSFER_SIZE;
            } else {
            	BytesToSend = NumBytes - i;
            }

			 SendBuf = new byte[BytesToSend];
			System.arraycopy(Buf,i,SendBuf,0,BytesToSend);   

			NumBytesTransferred = InternalBlockSend(SendBuf, BytesToSend, Endpoint, MsTimeout);
			if(NumBytesTransferred != BytesToSend) {
				throw createWriteBytesMismatchException(Endpoint, BytesToSend, NumBytesTransferred);
            }			              

			if(NumBytesTransferred >= BytesToSend)
            	NumBytesTransferred = BytesToSend;
			
            i = i + NumBytesTransferred;
            if (NumBytesTransferred < BytesToSend){            	
                break;
            }

        }
        return i;
    }

		/**
		 * Builds the exception but does not throw it; BlockSend throws it.
		 */
		protected RIExceptions createWriteBytesMismatchException(int endpoint, int requestedBytes, int sentBytes)
			throws RIExceptions {
				return new RIExceptions(
					"Failed sending data on endpoint " + endpoint + " " +
					"(requested " + requestedBytes + ", sent " + sentBytes + ")",
 					RIExceptions.Type.MAJOR,
					MDBCommonToolException.eCommonToolExceptionErrors.INVALID_RESPONSE);
		}
	
	/**
	 * One ReadPipe call with no completion handler, pipe type 2, no chunking and no busy retry.
	 * Only RetVal bytes are logged, which may be fewer than NumBytes.
	 */
	public int BlockReceive(byte [] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions {
		/*
		 * Read data from the tool. Any read error is thrown as an exception.
		 */
		if(TimeoutsOff)
			MsTimeout = Integer.MAX_VALUE;
		
		int RetVal = -1;
		
		ComMessages.GetRILogger().getLevel();
		
		RetVal = ReadPipe(Endpoint, 2, NumBytes, Buf, null, MsTimeout);
	
		// Throw an exception on ANY read error
		if (RetVal < 0){
			throw createHostReadException(Endpoint, RetVal);
		}

		LogData(Buf,RetVal, ComDir.In);
		return RetVal;
	}

		protected RIExceptions createHostReadException(int endpoint, int retVal) {
		return new RIExceptions(
			"Reception on endpoint " + endpoint + " failed (err = " + retVal + ")", 
			RIExceptions.Type.MAJOR, 
			MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
	}
	
	/**
	 * Passes this as completion handler so the data arrives in ReadComplete. A busy result (-121)
	 * is retried up to MaxUSBSendTries times. If it is still busy after that, the exception
	 * carries -121. An interrupted sleep becomes -1 and throws.
	 */
	public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions {

		/*
		 * Send a request to get data back from the tool.  When this request is complete
		 * the data is sent to the callback.
		 * Continuous means the send will be repeated continuously
		 */

		// -121: device busy
		int RetVal = -121;
		
		byte [] Buf;
		
		int Tries = 0;
		
			// Every endpoint other than streaming reads into DebugInBuf, including ones
			// ReadComplete does not handle.
			if(EndpointNum == GetStreamingEPNum())
				Buf = StreamingDataBuf;
			else
				Buf = DebugInBuf;
		
		while(RetVal == -121 && Tries < MaxUSBSendTries){
			
		        if(Continuous){
				RetVal = internalReadPipeContinuous(EndpointNum, 2, NumBytes, Buf, this, 500);
			}
			else{
                                RetVal = ReadPipe(EndpointNum, 2, NumBytes, Buf, this, CalculateTimeout(NumBytes));
			}

			if(RetVal == -121) {
				try {
					if(enable_slower_read)
						Thread.sleep(2000);
					else
						Thread.sleep(1);
				} catch (InterruptedException ex) {
					Exceptions.printStackTrace(ex);
					RetVal = -1;
					break;
				}
			}
			Tries++;
		}
				
		if (RetVal < 0) {			
			throw createHostReadException(EndpointNum, RetVal);
		}				
		return RetVal;
	}

	/**
	 * Forwards with pipe type 2, this as handler and a 500 ms timeout, whatever the arguments say.
	 */
	protected int internalReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout){
		return MPLABCommTool.ReadPipeContinuous(pipeNumber, 2, byteCount, data, this, 500);
	}
	
	protected int internalCancelReadPipeContinuous(int pipeNumber){
		return MPLABCommTool.CancelReadPipeContinuous(pipeNumber);
	}
	
	protected int GetStreamingEPNum(){
		return RI_COM_STREAMING_EP;
	}
	
	public int GetStandardTimeout(){
		return RI_STANDARD_COM_TIMEOUT;
	}

	/**
	 * Integer division: 45000 bytes gives 10000 * (45000 / 30000) = 10000 ms, and 90000 bytes
	 * gives 10000 * 3 = 30000 ms. Anything under 60000 bytes ends at the 10000 ms floor.
	 */
	public int CalculateTimeout(int BytesToTransmit){
		int Timeout = RI_STANDARD_COM_TIMEOUT * (BytesToTransmit / RI_USB_BYTES_PER_SECOND); 
		
		if(Timeout < RI_STANDARD_COM_TIMEOUT){
			Timeout = RI_STANDARD_COM_TIMEOUT;
		}	
		
		if(TimeoutsOff)
			Timeout = Integer.MAX_VALUE;
		
		return Timeout;
	}
	
	public int GetDebugOutEndpointNum(){
		return RI_COM_DEBUG_OUT;
	}
	
	public int GetDebugINEndpointNum(){
		return RI_COM_DEBUG_IN;
	}
	
	/**
	 * Buf must have at least one element; the buffer is returned in Buf[0] and the byte count as
	 * the result. Other endpoints return 0 and leave Buf untouched.
	 */
	public int GetEndpointData(int EndpointNum, byte [][] Buf){
		int RetVal = 0;
		
		GetStreamingEPNum();
		if(EndpointNum == GetStreamingEPNum()){
			Buf[0] = StreamingDataBufCopy;
			RetVal = StreamingDataCount;
		} else if(EndpointNum == GetDebugINEndpointNum()){
			Buf[0] = DebugInBuf;
			RetVal = DebugInCount;
		}
		return RetVal;
	}
	
	/**
	 * Events for endpoints other than streaming and debug-in are ignored.
	 */
	public void SetSynchronizeEvent(int EndpointNum, RIEvent SynchEvent){
		if(EndpointNum == GetStreamingEPNum()){
			StreamXmitEvent = SynchEvent;
		} else if(EndpointNum == GetDebugINEndpointNum()){
			DbgInXmitEvent = SynchEvent;
		}
	}
	
	public void SetPlugNPlayObserver(Observer Obsvr){
		
		MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + "Adding new plug and play observer " + Obsvr.toString(), lQProvider);
		
		// Recreated here because Unload or other code may have left the list empty or null.
		if(PlugNPlayObservers == null)
			PlugNPlayObservers = new ArrayList<Observer>();
		PlugNPlayObservers.add(Obsvr);
		logPlugAndPlayObservers();
	}
	
	public void RemovePlugNPlayObserver(Observer Obsvr){
		
		MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + "Removing plug and play observer " + Obsvr.toString(), lQProvider);
		
		if(PlugNPlayObservers != null)
			PlugNPlayObservers.remove(Obsvr);
		logPlugAndPlayObservers();
	}
	
	/**
	 * A null CommTool reuses the current tool. If the tool reports already open (-105), it
	 * disconnects, restores the tool being connected and tries once more. On
	 * success, the plug-and-play observer is replaced so only one stays attached.
	 */
	public boolean Connect(MPLABCommToolInterface CommTool){
		boolean RetVal = false;
		
		if(CommTool != null)
			MPLABCommTool = CommTool;
		
		int ConnectVal;
		if(MPLABCommTool != null){
		
			MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Before MPLABCommTool.Connect()", lQProvider);
			
			ConnectVal = ConnectToMPlabCommTool();
			
			MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:After MPLABCommTool.Connect()", lQProvider);
			
			// -105: already open
			if(ConnectVal == -105){
				
				MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:MPLABCommTool.Connect() returned MPLABCOMM_ALREADY_OPEN", lQProvider);
				// Disconnect nulls MPLABCommTool, so the tool is held here and restored for the
				// second attempt.
				MPLABCommToolInterface TempTool = MPLABCommTool;
				Disconnect();
				MPLABCommTool = TempTool;
				
				MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Connecting after a disconnect", lQProvider);
				ConnectVal = ConnectToMPlabCommTool();
			}
			
			if(ConnectVal == 0){
				
				MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:MPLABCommTool.Connect() returned MPLABCOMM_NO_ERROR", lQProvider);
				
				MPLABComDisconnected.ResetEvent();
			
				// Detaching the old observer first keeps plug-and-play events from being delivered
				// twice after repeated connects.
				if(PlugNPlayRef != null){
					MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Before detaching from MPLABCommTool plugnplay", lQProvider);
					MPLABCommTool.Detach(PlugNPlayRef, null);
				}
				PlugNPlayRef = new PlugNPlayObserver();
				
				MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Attaching to MPLABCommTool plugnplay", lQProvider);
				((Subject)MPLABCommTool).Attach(PlugNPlayRef, null);
				
				RetVal = true;
			}
		}
		
		return RetVal;
	}

	protected int ConnectToMPlabCommTool() {
		return MPLABCommTool.Connect();
	}
	
	protected void logPlugAndPlayObservers(){
		MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:Begin PlugNPlayObservers list dump:", lQProvider);
		
		for(Observer obsrv : PlugNPlayObservers){
			MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + obsrv.toString(), lQProvider);
		}
		MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:End PlugNPlayObservers list dump:", lQProvider);
	}
	
	/**
	 * PlugNPlayRef may still be null here if no connect succeeded. It is not cleared afterwards,
	 * so the next successful Connect detaches it again. A second call with no tool does nothing.
	 */
	public void Disconnect(){
		
		MPLABLogger.mplog.fine("entering RIDbgToolCom.Disconnect");
		
		if(MPLABCommTool != null){
			
			MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + "Calling MPLABCommTool.Detach to remove tool from plug and play list", lQProvider);
			
			MPLABCommTool.Detach(PlugNPlayRef, null);
		
			MPLABLogger.queueLog(Level.FINE, "GEN4_CONNECT_DIAGNOSTICS:" + "Calling RIDbgToolCom.DisconnectFromMPlabComm", lQProvider);
			
			DisconnectFromMPlabComm();
			MPLABCommTool = null;
		}
	}
			
	/**
	 * The event is created with true; while IsSet reports it, IsStreamingDataDone returns false.
	 * The -129 completion in ReadComplete resets it.
	 */
	public void CancelStreamingData(){
			StreamingDataCancelEvent = new RIEvent(true);
			internalCancelReadPipeContinuous(GetStreamingEPNum());
	}
	
	public boolean IsStreamingDataDone(){
		boolean RetVal = true;
		
		if(StreamingDataCancelEvent != null){
			if(StreamingDataCancelEvent.IsSet())
				RetVal = false;
		}
		return RetVal;
	}
	
	public String GetManufuctureString(){
		return "";
	}
	
	public String GetProductNameString(){
		return "";
	}

	public int GetMaxStreamingDataSize(){
		return MaxStreamingDataSize;
	}
	
	/**
	 * Data is logged before sending, so failed transfers still appear in the log. Tries counts
	 * only busy (-121) results. The result is the WritePipe return value, which BlockSend compares
	 * with NumBytes.
	 */
	protected int InternalBlockSend(byte [] Buf, int NumBytes, int Endpoint, int MsTimeout)throws RIExceptions {
		/*
		 * Send data out to the tool.  Any error will be returned in the
		 * return parameter
		 */
                ComMessages.GetRILogger().getLevel();

		// -121: device busy
		int RetVal = -121;
		int Tries = 0;
		LogData(Buf,NumBytes, ComDir.Out);
		
		if(TimeoutsOff)
			MsTimeout = Integer.MAX_VALUE;
		
		while(RetVal == -121 && Tries < MaxUSBSendTries){
			RetVal = WritePipe(Endpoint, 2, NumBytes, Buf, null, MsTimeout);
				
			if(RetVal == -121){
				Tries++;
				try {
					Thread.sleep(1);
					
				} catch (InterruptedException ex) {
				    Exceptions.printStackTrace(ex);
				    RetVal = -1;
				    break;
				}
			}
        }

		if (RetVal < 0) {			
			throw createHostWriteException(Endpoint, RetVal);
		}				
		return RetVal;
	}

		protected RIExceptions createHostWriteException(int endpoint, int retVal) {
			return new RIExceptions(
				"Transmission on endpoint " + endpoint + " failed " + "(err = " + retVal + ")",
				RIExceptions.Type.MAJOR,
				MDBCommonToolException.eCommonToolExceptionErrors.NO_TOOL_COMMUNICATION);
		}

	/**
	 * Runs for asynchronous reads started by Receive. Data is copied and counted only when the
	 * endpoint's registered event exists and WaitForSingleObject returns true within 10000 ms.
	 */
	public int ReadComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
		/*
		 * Handles transfer completions for reads.
		 */
		
		int RetVal = 0;
		RIEvent Event = null;
		boolean SetEvent = false;

                ComMessages.GetRILogger().getLevel();
		
		// -129: transfer canceled
		if(resultCode == -129) {
                	// A cancelled transfer returns 1 for any pipe without copying data, after
                	// which IsStreamingDataDone reports true.
                	StreamingDataCancelEvent.ResetEvent();

			return 1;
		}
		
		if(PipeNumber == GetStreamingEPNum()){
			Event = StreamXmitEvent;
			if(Event != null && StreamXmitEvent.WaitForSingleObject(RI_STANDARD_COM_TIMEOUT, false)){
				System.arraycopy(StreamingDataBuf,0,StreamingDataBufCopy,0,byteCount);
				StreamingDataCount = byteCount;
				SetEvent = true;
			}	
		} else if(PipeNumber == GetDebugINEndpointNum()){
			Event = DbgInXmitEvent;
			if(Event != null && DbgInXmitEvent.WaitForSingleObject(RI_STANDARD_COM_TIMEOUT, false)){
				LogData(DebugInBuf,byteCount, ComDir.In);
				DebugInCount = byteCount;
				SetEvent = true;
			}
		}
		
		// The streaming endpoint waits on its event a second time with 10000 / 5 = 2000 ms. A
		// missing event or a false result reports failure and returns 1, even if data was already
		// copied above.
		if(PipeNumber == RI_COM_STREAMING_EP){
			if(Event == null || Event.WaitForSingleObject(RI_STANDARD_COM_TIMEOUT / 5, false) == false){
				ComMessages.OutputMessage(String.format(ComMessages.GetString("FAILED_TO_PROCESS_EPDATA"), PipeNumber), false);
				RetVal = 1;
			}
		}

		// The event is set only at the end, after the data has been processed
		if(SetEvent)
			Event.SetEvent();
		
		return RetVal;
    }
	
	public int WriteComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
		/*
		 * Handles transfer completions for writes; derived classes may override this.
		 */

		return 0;
	}
	
    public int OperationComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int infoSelect, int additionalInfo) {
		/*
		 * A complete operation that doesn't involve a transfer
		 */

		return 0;
	}

	/**
	 * Counts every attach event. Connect(null) reuses the current tool, so once Disconnect has
	 * nulled it this returns false and the observer treats the attach as a removal.
	 */
	protected boolean HWToolConnected(){		
		
		ConnectionCount++;

		boolean RetVal = false;
		
		MPLABLogger.queueLog(Level.FINE, "com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom.HWToolConnected", lQProvider);
		
		RetVal = Connect(null);
		
		return RetVal;
	}
	
	/**
	 * Always returns false; its only effect is signalling MPLABComDisconnected.
	 */
	protected boolean HWToolRemoved(){
		boolean RetVal = false;
		MPLABComDisconnected.SetEvent(); // let someone know we are disconnected.
		
		return RetVal;
	}
	
	protected void LogData(byte [] Buf, int NumBytes, ComDir Direction){
		if(ComLogger != null)
			ComLogger.LogData(Buf, NumBytes, Direction);	
	}
	
	/**
	 * BlockReceive and non-continuous Receive reach the comm tool through this method; continuous
	 * reads use internalReadPipeContinuous.
	 */
	protected int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout){
		return MPLABCommTool.ReadPipe(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);

	}
	
	protected int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout){
		return MPLABCommTool.WritePipe(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);

	}

/**
 * Always reports the comm library's not-implemented code.
 */
public int RestartDevice() {
	return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}


}

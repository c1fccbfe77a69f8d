package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Connects a PICkit 3 through an MPLAB comm tool and sends or receives debug packets over HID
 * reports, using endpoint 1 as the only debug-in endpoint.
 */
public class PK3DbgToolCom implements RIDbgToolComInterface, MPLABCommCompletionInterface{

	private final RIMessagesInterface ComMessages;
	protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.PICkit3Tool.PK3DbgToolCom";
	protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.PICkit3Tool.PK3DbgToolCom";

	private final ReentrantLock SendLock;
	private final ReentrantLock ReceiveLock;

	/**
	 * boolean which can be used to determine if a previous debug tool transfer has completed
	 */
	private final boolean DebugInTransferComplete;
    
	private MPLABCommToolInterface MPLABCommTool; //Communication interface
    
	protected RIEvent MPLABComDisconnected = new RIEvent(false);  //Event to signal when the comm link is disconnected (i.e. HW tool removed)
	int ConnectionCount = 0;

	protected PlugNPlayObserver PlugNPlayRef;
	protected ArrayList<Observer> PlugNPlayObservers = null;

	protected RIEvent StreamXmitEvent;
	protected RIEvent DbgInXmitEvent;

	public static final int RI_COM_DEBUG_OUT = 2;
	public static final int RI_COM_DEBUG_IN = 1;
	public static final int RI_COM_STREAMING_EP = 3;

	public static final int RI_STANDARD_COM_TIMEOUT = 10000;
	public static final int RI_USB_BYTES_PER_SECOND = 30000;

	protected boolean TimeoutsOff = false;

	static int MAX_SIZE_REPORT = 65;
	/**
	 * One report is 65 bytes, so 64 carry data; the first of them keeps the last 4 bytes for the
	 * packet length, leaving 60 free at offset 60.
	 */
	static int MAX_SIZE_PER_REPORT = MAX_SIZE_REPORT - 1;
	static int LEN_OF_LEN = 4;
	static int FIRST_REPORT_AVAILABLE_SPACE = (MAX_SIZE_PER_REPORT - LEN_OF_LEN);
	static int OFFSET_TO_LEN = MAX_SIZE_PER_REPORT - LEN_OF_LEN;
	static int MAX_POSSIBLE_CHUNK_SIZE = 1048576;
	/**
	 * Holds the last debug-in packet; GetEndpointData hands this array out itself, so a later
	 * Receive overwrites what a caller is holding.
	 */
	private byte[] txBuffer = new byte[MAX_POSSIBLE_CHUNK_SIZE];

	private PK3HID hid = null;

	int DebugInCount = 0;

	/**
	 * This is the constructor for the communication class.
	 *
	 * @param CommTool - Provide a communication tool to use with this object.  If null is
	 * passed, the previously set communication tool (if any) is used.
	 * @param Messages: RIMessagesInterface object to receive and process messages
	 */
	public PK3DbgToolCom(MPLABCommToolInterface CommTool, RIMessagesInterface Messages)
	{
		ComMessages = Messages;

		ComMessages.GetRILogger().finest(EnterFunc + "RIDbgToolCom(MPLABCommToolInterface, RIMessagesInterface)");

		this.SendLock = new ReentrantLock();
		this.ReceiveLock = new ReentrantLock();

		this.DebugInTransferComplete = false;

		this.Connect(CommTool);

		ComMessages.GetRILogger().finest(ExitFunc + "RIDbgToolCom(MPLABCommToolInterface, RIMessagesInterface)");

		// Runs after Connect, so the "timeouts=off" line only sets TimeoutsOff once a connection
		// attempt has already happened.
		ProcessSpecialINIInfo();
	}

	protected void ProcessSpecialINIInfo()
	{
		ArrayList<String> Lines = PICkit3DbgToolManager.GetINIInfo();

		if(Lines.contains("timeouts=off"))
			TimeoutsOff = true;
	}

	@Override
	public int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions
	{
		int res = 0;

		// Throws NullPointerException if no connect has succeeded yet, because hid is only created
		// by a successful Connect.
		if(this.hid.sendData(Buf, NumBytes, MsTimeout)) {
			res = NumBytes;
		}

		return res;
	}

	@Override
	public int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions
	{
		int res = 0;

		if(this.hid.getData(Buf, MsTimeout)) {
			res = NumBytes;
		}

		return res;
	}

	@Override
	public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions {
		if(EndpointNum == RI_COM_DEBUG_IN)
		{
			this.DebugInCount = BlockReceive(this.txBuffer, NumBytes, EndpointNum, RI_STANDARD_COM_TIMEOUT);
			if(DebugInCount > 0)
				DbgInXmitEvent.SetEvent();
			return DebugInCount;
		}
		return -1;
	}

	@Override
	public int GetStandardTimeout() {

		ComMessages.GetRILogger().finest(EnterFunc + "GetStandardTimeout()");

		ComMessages.GetRILogger().finest(ExitFunc + "GetStandardTimeout()");

		return RI_STANDARD_COM_TIMEOUT;
	}

	@Override
	public int CalculateTimeout(int BytesToTransmit) {

		ComMessages.GetRILogger().finest(EnterFunc + "CalculateTimeout(int)");

		int Timeout = 0;

		//determine timeout based on filesize
		Timeout = RI_STANDARD_COM_TIMEOUT * (BytesToTransmit/RI_USB_BYTES_PER_SECOND);

		// Keeps the result at least 10000 ms, including for zero or negative byte counts.
		if(Timeout < RI_STANDARD_COM_TIMEOUT)
			Timeout = RI_STANDARD_COM_TIMEOUT;

		ComMessages.GetRILogger().finest(ExitFunc + "CalculateTimeout(int)");

		return Timeout;
	}

	@Override
	public int GetDebugOutEndpointNum() {return 0; }

	@Override
	public int GetDebugINEndpointNum() {return RI_COM_DEBUG_IN; }


	/**
	 * GetEndPointData - get the last data received on the requested endpoint
	 * @param EndpointNum - endpoint number to read
	 * @param Buf - array of bytes to fill - is null for an unsupported endpoint
	 * @return number of bytes, or -1 for an unsupported endpoint
	 */
	public int GetEndpointData(int EndpointNum, byte[][] Buf) {

		int RetVal = -1;

		if(EndpointNum == RI_COM_DEBUG_IN) {
			Buf[0] = this.txBuffer;
			RetVal = this.DebugInCount;
		}
		else
			Buf[0] = null;

		return RetVal;
	}

	public void SetSynchronizeEvent(int EndpointNum, RIEvent SynchEvent)
	{
		// Endpoints other than 3 and 1 are ignored and leave both events as they were.
		switch(EndpointNum)
		{
			case RI_COM_STREAMING_EP:
				StreamXmitEvent = SynchEvent;
				break;
			case RI_COM_DEBUG_IN:
				DbgInXmitEvent = SynchEvent;
				break;
		}
	}

	@Override
	public void CancelStreamingData() {
	}

	@Override
	public boolean IsStreamingDataDone() {
		return true;
	}

	public void SetPlugNPlayObserver(Observer Obsvr)
	{
		if(PlugNPlayObservers == null)
			PlugNPlayObservers = new ArrayList<Observer>();
		PlugNPlayObservers.add(Obsvr);
	}

	public void RemovePlugNPlayObserver(Observer Obsvr)
	{
		if(PlugNPlayObservers != null)
			PlugNPlayObservers.remove(Obsvr);
	}


    @Override
    public int ReadComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int WriteComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount) {
	return 0;
    }

    @Override
    public int OperationComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int infoSelect, int additionalInfo) {
	return 0;
    }

	//TODO move up into PK3 maybe - not sure about that
	public boolean Connect(MPLABCommToolInterface Tool) {
		boolean RetVal = false;

		if(Tool != null) {
			this.MPLABCommTool = Tool;
		}
		if(this.MPLABCommTool != null)
		{
			int ConnectVal = this.MPLABCommTool.Connect();
			// Only -105 triggers a retry, and only one; Disconnect also sets MPLABComDisconnected,
			// which is reset again if the second attempt returns 0.
			if(ConnectVal == -105) { //retry once after a clean disconnect
				this.Disconnect();
				ConnectVal = this.MPLABCommTool.Connect();
			}

			if(ConnectVal == 0)
			{
				// Reset before attaching the new observer so an event raised during attach is not
				// wiped afterwards.
				this.MPLABComDisconnected.ResetEvent();

				// Detaches the old observer first so a reconnect never leaves two observers each
				// calling Connect again.
				this.MPLABCommTool.Detach(PlugNPlayRef, null);
				this.PlugNPlayRef = new PlugNPlayObserver();
				((Subject)this.MPLABCommTool).Attach(PlugNPlayRef, null);

				this.hid = new PK3HID((MPLABCommTool)this.MPLABCommTool);
				if(hid != null) {
					hid.SetMessages(ComMessages);
				}
				RetVal = true;
			}
		}

		return RetVal;
	}

	public void Disconnect() {
		if(this.MPLABCommTool != null)
		{
			this.MPLABCommTool.Detach(this.PlugNPlayRef, null);
			this.MPLABCommTool.Disconnect();
		}
		// Set even when there is no comm tool, so waiters are released in every case.
		this.MPLABComDisconnected.SetEvent();

	}

	// Plug 'n Play functions
	protected boolean HWToolConnected() {
		// Counts every connect event, including ones that fail.
		this.ConnectionCount++;
		boolean RetVal = false;

		RetVal = this.Connect(null);

		return RetVal;
	}

	protected boolean HWToolRemoved() {
		boolean RetVal = false;

		//Tell everyone the comm link is down
		this.MPLABComDisconnected.SetEvent();

		// Always returns false; the only effect is setting the disconnect event.
		return RetVal;
	}

    @Override
    public void Unload() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	/**
	 * Plug n Play observer for events from the communication tool
	 */
	class PlugNPlayObserver implements Observer {
		@Override
		public void Update(Object what)
		{
			MPLABCommEvent Event = (MPLABCommEvent)what;

			boolean Notify = false;

			// Event types other than 0 and 1 are ignored and outside observers are not told about
			// them.
			switch(Event.EventType){

				case 1: // tool connected
					if(HWToolConnected()) {
						Notify = true;
						break;
					}
					ComMessages.OutputMessage(ComMessages.GetString("FAILED_COM_CONNECT"),false);
					// a failed connect is handled like a removal
				case 0: // tool removed
					HWToolRemoved();
					Notify = true;
					break;
			}

			if(Notify && PlugNPlayObservers != null)
			{
				for(Observer Ob:PlugNPlayObservers)
					Ob.Update(what);
			}
		}
	}
}

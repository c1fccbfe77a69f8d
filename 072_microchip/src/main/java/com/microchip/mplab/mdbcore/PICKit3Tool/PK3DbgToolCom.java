/*
 * Connects the debugger layer to a PICkit 3 through an MPLAB comm tool and moves data through a
 * PK3HID wrapper. The constructor calls Connect, which builds that wrapper, registers a
 * plug-and-play observer and reads the manufacturer and product strings. BlockSend and
 * BlockReceive ignore the endpoint and go through the wrapper. Receive fills the shared txBuffer,
 * records the byte count and signals the event given to SetSynchronizeEvent, so that event must be
 * set before Receive is called. Connect and remove notifications reconnect or mark the link down,
 * then pass the event on to registered observers.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommConstants;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommStringDescriptor;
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

public class PK3DbgToolCom implements RIDbgToolComInterface, MPLABCommCompletionInterface
{

  /**
   * Supplies the logger for the entry and exit traces and the localized failure message shown by
   * the observer.
   */
  private final RIMessagesInterface ComMessages;
  protected String EnterFunc = "ENTERING: "+ "com.microchip.mplab.mdbcore.PICkit3Tool.PK3DbgToolCom";
  protected String ExitFunc = "EXITING: "+ "com.microchip.mplab.mdbcore.PICkit3Tool.PK3DbgToolCom";
  private final ReentrantLock SendLock;
  private final ReentrantLock ReceiveLock;
  private final boolean DebugInTransferComplete;

  private MPLABCommToolInterface MPLABCommTool;
  /**
   * Set by Disconnect and HWToolRemoved, and reset only when Connect succeeds, so it tracks
   * whether the link is down.
   */
  protected RIEvent MPLABComDisconnected = new RIEvent(false);
  int ConnectionCount = 0;
  protected PlugNPlayObserver PlugNPlayRef;
  protected ArrayList<Observer> PlugNPlayObservers = null;
  protected RIEvent StreamXmitEvent;   // Event for the streaming endpoint
  protected RIEvent DbgInXmitEvent; // Event signalled when data arrives on the debug-in endpoint
  public final static int RI_COM_DEBUG_OUT = 2;
  public final static int RI_COM_DEBUG_IN = 1;
  public final static int RI_COM_STREAMING_EP = 3;
  public final static int RI_STANDARD_COM_TIMEOUT = 10000;

  public final static int RI_USB_BYTES_PER_SECOND = 30000;
  protected boolean TimeoutsOff = false;

  String Manufacturer = "";
  String ProductId = "";

  // These are dependent on the physical endpoints and report sizes.
  static int MAX_SIZE_REPORT = 65;
  /**
   * With a 65-byte report, this gives 65 - 1 = 64 bytes of payload per report.
   */
  static int MAX_SIZE_PER_REPORT = MAX_SIZE_REPORT - 1;
  static int LEN_OF_LEN = 4;
  /**
   * The first report also carries a 4-byte length, leaving 64 - 4 = 60 bytes of payload.
   */
  static int FIRST_REPORT_AVAILABLE_SPACE = MAX_SIZE_PER_REPORT - LEN_OF_LEN;
  static int OFFSET_TO_LEN = MAX_SIZE_PER_REPORT - LEN_OF_LEN;
  static int MAX_POSSIBLE_CHUNK_SIZE = 1 * 1024 * 1024;

  /**
   * One 1 MiB buffer holds each debug-in read and is handed out by reference from GetEndpointData,
   * so the next Receive overwrites what a caller was given.
   */
  private byte[] txBuffer = new byte[MAX_POSSIBLE_CHUNK_SIZE];
  private PK3HID hid = null;
  int DebugInCount = 0;
  /**
   * Holds the hash code taken at construction.
   */
  protected int ComHashCode = this.hashCode();


  public PK3DbgToolCom(MPLABCommToolInterface CommTool, RIMessagesInterface Messages)
  {
    ComMessages = Messages;
    ComMessages.GetRILogger().finest(EnterFunc + "RIDbgToolCom(MPLABCommToolInterface, RIMessagesInterface)");
    SendLock = new ReentrantLock();
    ReceiveLock = new ReentrantLock();
    DebugInTransferComplete = false;

    Connect(CommTool);

    ComMessages.GetRILogger().finest(ExitFunc + "RIDbgToolCom(MPLABCommToolInterface, RIMessagesInterface)");
    // Runs after Connect, so the INI timeout flag is not yet set while connecting.
    ProcessSpecialINIInfo();
  }

  //-----------------------------------------------------------

  protected void ProcessSpecialINIInfo()
  {
    ArrayList<String> Lines = PICkit3DbgToolManager.GetINIInfo();

    // Matches only a whole line that is exactly "timeouts=off", with no trimming or case folding.
    if (Lines.contains("timeouts=off"))
    {
      TimeoutsOff = true;
    }
  }

  //-----------------------------------------------------------

  @Override
  public int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions
  {
    int res = 0;
    
    // The result is all-or-nothing: NumBytes on success and 0 on failure, never a partial count.
    if(hid.sendData(Buf, NumBytes, MsTimeout))
    {
      res = NumBytes;
    }
    
    return(res);
  }

  //-----------------------------------------------------------

  public int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions
  {
    int res = 0;
    
    // NumBytes is not passed on, so the wrapper decides how much lands in Buf, and success reports
    // NumBytes regardless.
    if(hid.getData(Buf, MsTimeout))
      res = NumBytes;
    
    return(res);
  }

  //-----------------------------------------------------------

  public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions
  {
    //just one endpoint. the endpt num doesn't really mean anything
    if (EndpointNum == RI_COM_DEBUG_IN)
    {
        // Every read uses the fixed 10-second timeout, not CalculateTimeout.
        DebugInCount = BlockReceive(txBuffer, NumBytes, EndpointNum, RI_STANDARD_COM_TIMEOUT);
        if (DebugInCount > 0)
        {
            // Signalled only when bytes arrived, so a timeout leaves any waiter blocked on its own
            // wait.
            DbgInXmitEvent.SetEvent();
        }
        return(DebugInCount);
    }

    // -1 marks any endpoint other than debug-in, which keeps it apart from a 0 for a failed read.
    return(-1);
  }

  //-----------------------------------------------------------

  public int GetStandardTimeout()
  {
    ComMessages.GetRILogger().finest(EnterFunc + "GetStandardTimeout()");

    ComMessages.GetRILogger().finest(ExitFunc + "GetStandardTimeout()");
    return (RI_STANDARD_COM_TIMEOUT);
  }

  //-----------------------------------------------------------

  public int CalculateTimeout(int BytesToTransmit)
  {
    ComMessages.GetRILogger().finest(EnterFunc + "CalculateTimeout(int)");

    // Integer division rounds down, so 90000 bytes gives 3 * 10000 = 30000 ms, while anything
    // under 60000 bytes falls to the 10000 ms floor below.
    int Timeout = RI_STANDARD_COM_TIMEOUT * (BytesToTransmit / RI_USB_BYTES_PER_SECOND);

    if (Timeout < RI_STANDARD_COM_TIMEOUT)
    {
      Timeout = RI_STANDARD_COM_TIMEOUT;
    }

    ComMessages.GetRILogger().finest(ExitFunc + "CalculateTimeout(int)");
    return (Timeout);
  }

  //-----------------------------------------------------------

  public int GetDebugOutEndpointNum()
  {
    return (0);
  }

  //-----------------------------------------------------------

  public int GetDebugINEndpointNum()
  {
    return (RI_COM_DEBUG_IN);
  }

  //-----------------------------------------------------------

  public int GetEndpointData(int EndpointNum, byte[][] Buf)
  {
    int RetVal = -1;
    if (EndpointNum == RI_COM_DEBUG_IN)
    {
      // Buf is an out-parameter holding one array slot. It receives the shared buffer itself, and
      // the return value says how many bytes of it are valid.
      Buf[0] = txBuffer;
      RetVal = DebugInCount;
    }
    else
    {
      Buf[0] = null;
    }

    return (RetVal);
  }

  //-----------------------------------------------------------

  public void SetSynchronizeEvent(int EndpointNum, RIEvent SynchEvent)
  {
    switch (EndpointNum)
    {
      case RI_COM_DEBUG_IN:
        DbgInXmitEvent = SynchEvent;
        break;
      case RI_COM_STREAMING_EP:
        StreamXmitEvent = SynchEvent;
        break;
    }
  }

  //---------------------------------------------------------

  public void SetPlugNPlayObserver(Observer Obsvr)
  {
    // The list is created lazily on the first registration. The same observer added twice is
    // notified twice.
    if (PlugNPlayObservers == null)
    {
      PlugNPlayObservers = new ArrayList<Observer>();
    }

    PlugNPlayObservers.add(Obsvr);
  }

  //---------------------------------------------------------

  public void RemovePlugNPlayObserver(Observer Obsvr)
  {
    if (PlugNPlayObservers != null)
    {
      PlugNPlayObservers.remove(Obsvr);
    }
  }

  //---------------------------------------------------------

  // return true if successful
  public boolean Connect(MPLABCommToolInterface Tool)
  {
    boolean RetVal = false;

    // A null Tool keeps the previously stored tool, which is how HWToolConnected reconnects after
    // a plug event.
    if (Tool != null)
    {
      MPLABCommTool = Tool;
    }

    if (MPLABCommTool != null)
    {
      int ConnectVal = MPLABCommTool.Connect();
      // On this one result code the link is torn down and Connect is retried once. A second
      // failure falls through to return false.
      if (ConnectVal == -105) {
        // Try again once
        Disconnect();

        ConnectVal = MPLABCommTool.Connect();
      }

      if (ConnectVal == 0)
      {
        MPLABComDisconnected.ResetEvent();
        // Detaching the previous observer before attaching a new one keeps reconnects from leaving
        // two observers that each forward every event.
        MPLABCommTool.Detach(PlugNPlayRef, null); //prevent dual Notification
        PlugNPlayRef = new PlugNPlayObserver();
        // A tool should be subject
        ((Subject) MPLABCommTool).Attach(PlugNPlayRef, null);

        // A fresh HID wrapper is made on each successful connect, and all later send and receive
        // calls use it.
        hid = new PK3HID((MPLABCommTool) MPLABCommTool);

        if(hid != null) {
            hid.SetMessages(ComMessages);
        }

        //See if there is something actually attached
        MPLABCommStringDescriptor dDescriptor = (MPLABCommStringDescriptor) MPLABCommTool.GetDescriptor(-2, 2, 60);
        if (dDescriptor != null && dDescriptor instanceof MPLABCommStringDescriptor)
        {
          String Strs[] = dDescriptor.content.split(":=");
          ProductId = Strs[6];
          Manufacturer = Strs[5];
        }

        RetVal = true;
      }
    }

    return (RetVal);
  }

  //---------------------------------------------------------

  public void Disconnect()
  {
    if (MPLABCommTool != null)
    {
      MPLABCommTool.Detach(PlugNPlayRef, null);
      MPLABCommTool.Disconnect();
    }
    // The disconnected event is set even when no tool was ever stored.
    MPLABComDisconnected.SetEvent();
  }

  //---------------------------------------------------------

  public void Unload()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  //---------------------------------------------------------
  @Override
  public void CancelStreamingData()
  {
  }

  //---------------------------------------------------------

  @Override
  public boolean IsStreamingDataDone()
  {
    return(true);
  }

  //---------------------------------------------------------

  public String GetManufuctureString() {
      return Manufacturer;
  }

//---------------------------------------------------------

  public String GetProductNameString() {
      return ProductId;
  }


    @Override
    public int ReadComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //---------------------------------------------------------

    @Override
    public int WriteComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int byteCount)
    {
        return 0;
    }

    //---------------------------------------------------------

    @Override
    public int OperationComplete(int listHandle, int toolIndex, int PipeNumber, int resultCode, int infoSelect, int additionalInfo)
    {
        return 0;
    }

    //---------------------------------------------------------

    protected boolean HWToolConnected()
    {
      // Counts every connect notification, whether or not the reconnect succeeds.
      ++ConnectionCount;
      boolean RetVal = false;
      RetVal = Connect(null);
      return RetVal;
    }

    //---------------------------------------------------------

    protected boolean HWToolRemoved()
    {
      boolean RetVal = false;
      // Only marks the link as down. The tool is not disconnected and the observer stays attached.
      MPLABComDisconnected.SetEvent();
      return RetVal;
    }

  //---------------------------------------------------------

  class PlugNPlayObserver implements Observer
  {
    @Override
    public void Update(Object what)
    {
      // Event type 1 means connect and 0 means removal. Any other type changes nothing and
      // notifies no one.
      MPLABCommEvent Event = (MPLABCommEvent) what;
      boolean Notify = false;
      switch (Event.EventType)
      {
        case 1: { // tool connected
          if (HWToolConnected())
          {
            Notify = true;
            break;
          }
          else
          {
            // a failed connect is treated as a removal
            ComMessages.OutputMessage(ComMessages.GetString("FAILED_COM_CONNECT"), false);
          }
        }
        // A failed connect reaches this case by falling through, so listeners see the event as a
        // removal.
        case 0: { // tool removed
          HWToolRemoved();
          Notify = true;
          break;
        }
      }

      if (Notify)
      {
        // Listeners get the original event object, after this class has updated its own state.
        for (Observer Ob : PlugNPlayObservers)
        {
          Ob.Update(what);
        }
      }
    }
  }

    public int GetMaxStreamingDataSize()
    {
        // Matches the size of txBuffer, so no streamed chunk can exceed that buffer.
        return (MAX_POSSIBLE_CHUNK_SIZE);
    }

    // The tool has no restart command over its HID link: -120 (no connection), as the base com.
    public int RestartDevice()
    {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }
};

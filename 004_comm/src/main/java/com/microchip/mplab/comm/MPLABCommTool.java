/*
 * Base class for a communication tool that holds the tool's identity, a reservation scheme and an
 * observer list. Identity is a list handle plus a tool index. A reservation is a count, a shared
 * flag and an id taken from one counter shared by every instance. The synchronized methods change
 * the reservation state, while the plain getters read it without locking. Attach and Detach keep a
 * copy-on-write listener list, so Notify can iterate while listeners change.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MPLABCommTool implements MPLABCommToolInterface
{
  private static final Logger LOGGER = Logger.getLogger(MPLABCommTool.class.getName());

  protected final int cListHandle;
  protected final int cToolIndex;
  public int cDeviceOpened;
  protected int cActiveInterface;
  protected MPLABCommServiceProviderInterface cServiceProvider;
  protected int cToolReservedId;
  /**
   * Static, so reservation ids come from one sequence for all tool instances and are not reused
   * while the process runs.
   */
  protected static int cToolReservationId = 0;
  protected int cShared;
  protected int cReservedCount;
  protected int cConnectCount;
  protected boolean cChildToolReserved;
  protected MPLABCommTool cParentTool;
  protected MPLABCommTool cChildTool;
  protected int cChildInterface;
  protected Map<Integer, Integer> cConnectionInuse;
  protected Map<Integer, Integer> cConnectionCancelRequested;
  protected Map<Integer, Integer> cPipeInuse;
  protected Map<Integer, Integer> cPipeCancelRequested;
  protected int cMonitoring;
  protected Map<Integer, Integer> cPipeWaitState;

  protected int cActiveState = 0;
  protected List<Observer> cListenerList = null;

  /**
   * The reservation id starts at -1, which every reservation method reads as "not reserved"; the
   * child tool is left null.
   */
  public MPLABCommTool(int listHandle, int toolIndex, MPLABCommServiceProviderInterface serviceProvider)
  {
    cListHandle = listHandle;
    cToolIndex = toolIndex;
    cDeviceOpened = 0;
    cActiveInterface = 0;
    cServiceProvider = serviceProvider;
    cReservedCount = 0;
    cConnectCount = 0;
    cShared = 0;
    cToolReservedId = -1;
    cChildToolReserved = false;
    cParentTool = null;
    cConnectionInuse = new HashMap<>();
    cConnectionCancelRequested = new HashMap<>();
    cPipeInuse = new HashMap<>();
    cPipeCancelRequested = new HashMap<>();
    cMonitoring = 0;
    cPipeWaitState = new HashMap<>();
    cListenerList = new CopyOnWriteArrayList<>();
  }

  /**
   * Ends a transfer on a pipe key (the pipe number, with bit 0x80 set for reads): its cancel
   * request is cleared with its in-use mark, so a cancel does not carry over to the next transfer.
   */
  protected void releasePipe(int pipeKey)
  {
    cPipeCancelRequested.remove(pipeKey);
    cPipeInuse.remove(pipeKey);
  }

  @Override
  public String GetProvider()
  {
    return cServiceProvider.GetProviderName();
  }

  /**
   * The second argument is ignored. Adding an observer that is already listed returns true and
   * leaves the list as it was, so the same observer is never notified twice.
   */
  @Override
  public boolean Attach(Observer who, Object what)
  {
    if (who == null)
      return false;

    boolean result = true;

    info(() -> "MCT:USB: enter Tool Attach() " + who.toString());
    if (!cListenerList.contains(who))
      result = cListenerList.add(who);
    else
      info(() -> "MCT:USB: Tool Attach(): Already in list");

    return result;
  }

  /**
   * Returns false for a null observer or one that is not listed; the second argument is ignored.
   */
  @Override
  public boolean Detach(Observer who, Object what)
  {
    if (who == null)
      return false;

    boolean result = cListenerList.contains(who);
    info(() -> "MCT:USB: enter Tool Detach() " + who.toString());
    if (result)
      result = cListenerList.remove(who);
    else
      info(() -> "MCT:USB: Tool Detach(): Not in list");

    return result;
  }

  @Override
  public void Notify(Object what)
  {
    for (Observer ob : cListenerList) {
      // Each Update call goes through SafetyNet.tryCatchLog with a message built from the
      // exception's text.
      SafetyNet.tryCatchLog(() -> ob.Update(what), Level.SEVERE, MPLABCommTool.class.getName(), ex -> "Notify: " + ex.getMessage());
    }
  }

  //---------------------------------------------------------------------------
  public synchronized int setToolReserved()
  {
    info(() -> "USB: setToolReserved e A s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);

    info(() -> "t=" + this.toString());

    // This form never changes cShared, so it only joins a reservation whose stored flag is
    // nonzero. For example, an unreserved tool goes from count 0 to count 1 and takes the next
    // global id; a second call while cShared is 0 returns -124.
    if (cToolReservedId == -1 || cShared != 0) {
      // not reserved or shared
      cReservedCount++;
      // Each successful call replaces the stored id, so getCurrentReservedId reports the most
      // recent reservation, not the first.
      cToolReservedId = cToolReservationId;
      cToolReservationId++;
      info(() -> "USB: setToolReserved x A s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
      return 0;
    }

    info(() -> "USB: setToolReserved already reserved");

    return -124;  // tool already reserved
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  public synchronized int setToolReserved(int share)
  {
    // Any nonzero share is taken as 1. The flag is stored only when the reservation succeeds.
    int requested = ((share == 0) ? 0 : 1);

    info(() -> "USB: setToolReserved e S s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);

    // A reserved tool accepts another reservation only when both the earlier and the new request
    // are shared.
    if (cToolReservedId == -1 || (cShared == 1 && requested == 1)) {
      // not reserved or shared
      cShared = requested;
      cReservedCount++;
      cToolReservedId = cToolReservationId;
      cToolReservationId++;
      info(() -> "USB: setToolReserved x S s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
      return 0;
    }

    info(() -> "USB: setToolReserved S already reserved");

    return -124;  // tool already reserved
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  public synchronized int clearToolReserved()
  {
    info(() -> "USB: clearToolReserved e s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);

    if (cToolReservedId == -1)
      return -125;  // tool not reserved

    // Two shared reservations give count 2. The first clear leaves count 1 and keeps the id, and
    // the second sets count 0 and the id to -1. cShared is not reset here.
    cReservedCount--;
    if (cReservedCount < 0)
      cReservedCount = 0;
    if (cReservedCount == 0)
      cToolReservedId = -1;
    info(() -> "USB: clearToolReserved x s:" + cShared + ",i:" + cToolReservedId + ",rc:" + cReservedCount + ",cc:" + cConnectCount);

    return 0;
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  public int getCurrentReservedId()
  {
    return cToolReservedId;
  }

  public synchronized void forceClearConnectCount()
  {
    info(() -> "USB: forceClearConnectCount");
    cConnectCount = 0;
  }

  /**
   * The reservation id is left in place. A later clearToolReserved then takes the count to -1,
   * clamps it to 0 and clears the id, so one clear releases the tool.
   */
  public synchronized void forceClearReservedCount()
  {
    info(() -> "USB: forceClearReservedCount");
    cReservedCount = 0;
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  public int getConnectCount()
  {
    return cConnectCount;
  }

  //---------------------------------------------------------------------------
  public int getReservedCount()
  {
    return cReservedCount;
  }

  //---------------------------------------------------------------------------
  public int getShared()
  {
    return cShared;
  }

  //---------------------------------------------------------------------------
  public int getToolIndex()
  {
    return cToolIndex;
  }

  //---------------------------------------------------------------------------
  public boolean isTool(int listHandle, int toolIndex)
  {
    if ((listHandle == cListHandle) && (toolIndex == cToolIndex)) {
      return true;
    }
    return false;
  }

  //---------------------------------------------------------------------------
  public boolean isTool(MPLABCommTool tool)
  {
    if (tool == this) {
      return true;
    }
    return false;
  }

  //---------------------------------------------------------------------------
  public int getcShared()
  {
    return cShared;
  }

  //---------------------------------------------------------------------------
  public boolean iscChildToolReserved()
  {
    return cChildToolReserved;
  }

  //---------------------------------------------------------------------------
  public MPLABCommTool getcChildTool()
  {
    return cChildTool;
  }

  //---------------------------------------------------------------------------
  public int getcActiveState()
  {
    return cActiveState;
  }

  //---------------------------------------------------------------------------
  public void setcShared(int cShared)
  {
    this.cShared = cShared;
  }

  /**
   * The supplier and arguments are evaluated only when the level is enabled. The arguments are
   * joined by spaces, trimmed and appended with no separator, so "x" with arguments 1 and 2 logs
   * "x1 2".
   */
  private static void log(Level level, Supplier<String> supplier, Object... args)
  {
    if (LOGGER.isLoggable(level)) {
      StringBuilder argString = new StringBuilder();
      for (Object i : args) {
        argString.append(i).append(" ");
      }
      LOGGER.log(level, () -> supplier.get() + argString.toString().trim());
    }
  }

  /**
   * Logs at INFO level, so these messages appear under default logging
   * settings.
   */
  private static void info(Supplier<String> supplier, Object... args)
  {
    log(Level.INFO, supplier, args);
  }

  /**
   * With no arguments the joined text is empty, so only the supplier's message is logged.
   */
  private static void info(Supplier<String> supplier)
  {
    log(Level.INFO, supplier);
  }
}

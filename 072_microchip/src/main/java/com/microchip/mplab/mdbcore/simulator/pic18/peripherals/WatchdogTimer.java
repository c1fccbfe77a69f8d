/*
 * Simulates the PIC18 watchdog timer. Whether it runs depends on the WDTEN config value and option
 * count, the SWDTEN bit and the processor's operating mode. While it runs, each update adds one
 * instruction's nanoseconds to a counter. When the counter reaches a target derived from WDTPS,
 * overflow notifies processor observers, then either wakes an idle or sleeping processor or
 * performs an MCLR reset. One inner observer serves WDTCON, WDTEN and processor events, and the
 * updating flag stops its config and SFR handlers from re-entering while the run state is
 * recomputed.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class WatchdogTimer extends PeripheralDefault {
  /**
   * Nanoseconds per postscale step; determineTargetWDT multiplies this by the WDTPS postscale
   * factor.
   */
  protected static final long NS_PER_WDT_TICK = 3999710L;

  protected long nanosPerCycle = 0;
  protected SFR sfrRCON = null;
  protected SFR sfrWDTCON = null;
  protected Config configWDTEN = null;
  protected Config configWDTPS = null;
  protected Config configWINEN = null;
  protected int numModes = 0;
  protected Processor processor = null;
  protected PeripheralSet periphSet = null;
  protected boolean updating = false;
  /**
   * Elapsed nanoseconds since the timer last started, was cleared or overflowed; it is compared
   * against targetWDT, also in nanoseconds.
   */
  protected long wdtCounter = 0;
  protected long targetWDT = 0;
  protected boolean wdtRunning = false;
  protected String fieldNameTO = null;
  protected String fieldNameWDTW = null;  // optional (not always present)
  protected String fieldNameSWDTEN = null;

  protected class Observer implements Config.ConfigObserver, SFR.SFRObserver, Processor.ProcessorObserver {

    @Override
    public void update(Config.ConfigObserver.ConfigEvent event) {
      if (!updating) {
        MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
        updating = true;
        checkWDTRunState();
        updating = false;
      }
    }

    /**
     * Registered on sfrWDTCON in init, so writes to the SWDTEN register re-evaluate the run state.
     */
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      if (!updating) {
        MPLABLogger.mplog.fine("Peripheral WatchdogTimer received RCON change notice ");
        updating = true;
        checkWDTRunState();
        updating = false;
      }
    }

    @Override
    public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
      handleProcessorEvent(event);
    }
  }
  
  public WatchdogTimer(String name) {
    super(name);
  }

  @Override
  public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD){
    super.init(DS, PD);

    processor = dataStore.getProcessor();
    periphSet = processor.getPeripheralSet();

    // Registers are looked up by the key of a field they hold, so sfrRCON is the register holding
    // TO and sfrWDTCON the one holding SWDTEN.
    sfrRCON = getSFR("TO");
    sfrWDTCON = getSFR("SWDTEN");

    configWDTEN = getConfig("WDTEN");
    configWDTPS = getConfig("WDTPS");

    // the windowed mode config bit is optional
    if (PD.getCFGWithKey("WINEN") != null) {
      configWINEN = getConfig("WINEN");
    } 

    SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("SWDTEN");
    fieldNameSWDTEN = fieldDesc.getName();

    fieldDesc = getSFRFieldDesc("TO");
    fieldNameTO = fieldDesc.getName();

    // A null fieldNameWDTW turns off the 75% warning flag handling in update.
    if (PD.getSFRWithKey("WDTW") != null) {
      fieldDesc = getSFRFieldDesc("WDTW");
      fieldNameWDTW = fieldDesc.getName();
    } 

    // register the config and SFR observer
    Observer observer = new Observer();
    sfrWDTCON.addObserver(observer);
    configWDTEN.addObserver(observer);

    // register for processor events
    processor.addObserver(observer);

    // The meaning of each WDTEN value depends on whether the field has two or four options; any
    // other count makes init throw.
    numModes = configWDTEN.getConfigFieldDesc().getNumOptions();
    if ((numModes != 2) && (numModes != 4)) {
      throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, PD.getPeriphID());
    }

    // wdtRunning starts false, so a running result here zeroes the counter and adds the timer to
    // the active peripheral list.
    checkWDTRunState();

  }


  /**
   * Only a stopped-to-running transition zeroes the counter. While running, the target is
   * recomputed on every call, so a WDTPS change takes effect without restarting the count.
   */
  protected void checkWDTRunState() {
    boolean prevWDTRunning = wdtRunning;

    wdtRunning = determineRunState();

    if (wdtRunning) {
      targetWDT = determineTargetWDT();
      // if we were stopped previously, we are starting now so clear the timer
      // otherwise if we were running, keep running the timer as long
      // as we still need to.
      if (!prevWDTRunning) {
        wdtCounter = 0;
        periphSet.addToActivePeripheralList(this);
      }
    } else {
      periphSet.removeFromActivePeripheralList(this);
    }
  }
  
  public boolean determineRunState(){
    boolean retVal = false;

    // Two options: 0 leaves control to SWDTEN and 1 is always on. Four options: 0 is off, 1 runs
    // except in IDLE or SLEEP, 2 follows SWDTEN and 3 is always on. Unlisted values leave the
    // timer stopped.
    switch (numModes) {
      case 2:
        switch ((int) configWDTEN.get()) {
          case 0:
            retVal = (sfrWDTCON.getFieldValue(fieldNameSWDTEN) == 1);
            break;
          case 1:
            retVal = true;
            break;
        }
        break;
      case 4:
        switch ((int) configWDTEN.get()) {
          case 0:
            retVal = false;
            break;
          case 1:
            retVal = !((processor.getOperatingMode() == OperatingMode.IDLE) || (processor.getOperatingMode() == OperatingMode.SLEEP));
            break;
          case 2:
            retVal = (sfrWDTCON.getFieldValue(fieldNameSWDTEN) == 1);
            break;
          case 3:
            retVal = true;
            break;
        }
        break;
    }
    
    return retVal;
  }

  protected long determineTargetWDT() {
    long postscale = 0;

    // Values 0 to 19 give 2 to that power and 31 gives 2^20; any other value leaves postscale 0.
    // For example, WDTPS 7 gives 128 × 3999710 = 511962880 ns.
    switch ((int)configWDTPS.get()) {
    case 0: postscale = 1; break;
    case 1: postscale = 2; break;
    case 2: postscale = 4; break;
    case 3: postscale = 8; break;
    case 4: postscale = 16; break;
    case 5: postscale = 32; break;
    case 6: postscale = 64; break;
    case 7: postscale = 128; break;
    case 8: postscale = 256; break;
    case 9: postscale = 512; break;
    case 10: postscale = 1024; break;
    case 11: postscale = 2048; break;
    case 12: postscale = 4096; break;
    case 13: postscale = 8192; break;
    case 14: postscale = 16384; break;
    case 15: postscale = 32768; break;
    case 16: postscale = 65536; break;
    case 17: postscale = 131072; break;
    case 18: postscale = 262144; break;
    case 19: postscale = 524288; break;
    case 31: postscale = 1048576; break;
    }
        
    return postscale * NS_PER_WDT_TICK;
  }

  @Override
  public void update() {
    if (wdtRunning){
    wdtCounter += processor.getNanoSecondsPerInstruction();
    if (fieldNameWDTW != null){
    // With a 511962880 ns target, WDTW reads 1 from 383972160 ns onward and 0 below that.
    if (wdtCounter >= .75 * targetWDT) {
      sfrWDTCON.setFieldValue(fieldNameWDTW, 1);
    } else {
      sfrWDTCON.setFieldValue(fieldNameWDTW, 0);
    }
    }
    if (wdtCounter >= targetWDT) {
      overflow();
    }
    }
    
  }

  protected void overflow() {
    wdtCounter = 0;

    // Observers are told of the expiry before the wake request or reset is made.
    processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, this);

    if ((processor.getOperatingMode() == OperatingMode.IDLE) || (processor.getOperatingMode() == OperatingMode.SLEEP)){
      processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
    } else {
      ((ProcessorDefault)processor).resetMCLR();
    }
    // TO is cleared last, after the wake request or MCLR reset.
    sfrRCON.setFieldValue(fieldNameTO, 0);
  }


  protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event) {
    switch (event) {
      case WAKEUP:
      case IDLED:
      case SLEEP_ENTERED:
      case POWER_SAVE_ENTERED:
        // if the run state depends on the operating mode, re-evaluate it;
        // prevent the WDT counter from being reset when it should NOT be by comparing current
        // and former states
        if ((numModes == 4) && ((int) configWDTEN.get() == 1)){
        long oldWDTCounter = wdtCounter;
        checkWDTRunState();
        if ((wdtCounter == 0) && (oldWDTCounter != 0)){
          wdtCounter = oldWDTCounter;
        }
        }
        break;

      // With WINEN at 0, clearing the timer below 75% of the target counts as an overflow. Either
      // way, the counter then restarts from zero.
      case WATCHDOG_TIMER_CLEARED:
        if(wdtRunning != false){
        if ((configWINEN != null) && (configWINEN.get() == 0) && (wdtCounter < (targetWDT*.75)) ) {
          // if Windowed mode is enabled (WINEN = 0) and a clear occurs before 75% of the time-out interval,
          // trigger a WDT reset
          overflow();
        }}

        // reset wdtCounter
        wdtCounter = 0;
        break;

    }
  }


  @Override
  public void reset() {
    // Zeroing the counter first means a timer that keeps running also restarts its count, because
    // checkWDTRunState only zeroes the counter on a stopped-to-running change.
    wdtCounter = 0;
    checkWDTRunState();
  }


}

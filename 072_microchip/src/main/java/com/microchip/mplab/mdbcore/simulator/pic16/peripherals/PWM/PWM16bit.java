/*
 * Simulates one 16-bit PWM channel in software. Each update() call advances by one instruction's
 * worth of time and runs updatePWM() once per elapsed PWM clock tick; updatePWM() steps the timer
 * for the selected mode, drives the OUT field and pin, raises match flags, broadcasts offset-match
 * events and applies buffered register loads. SFR observers copy the enable, load and output bits
 * between this channel's own registers and the shared PWMEN, PWMLD and PWMOUT registers, and use
 * the inherited updating flag to stop these copies from echoing back. Writes to the phase, duty,
 * period and offset register halves are held in delayed copies until a period match with LDA set.
 * Peripheral observers let this channel start, release a stall or resync on another PWM's offset
 * event, or arm a load from it, and a processor observer pauses counting during sleep.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PWM16bit extends PWMCommon {

  /**
   * Levels passed to setPWMOutput and written into the OUT field before polarity is applied.
   */
  private final static int HI = 1;
  private final static int LO = 0;
  private long clockInc;
  /**
   * Buffered duty value captured on each duty-register write; copied into pwmDC only by
   * processDelayedLoads at a period match while LDA is 1.
   */
  private int delayedDC;
  private int delayedOF;
  private int delayedPH;
  private int delayedPR;
  /**
   * Set when a buffered load has just been applied, so the next processTimer forces the timer to 0
   * instead of incrementing; cleared at the end of every processTimer.
   */
  private boolean ldaLoadOccurred;
  /**
   * Makes listenToOtherPWMs and stopListeningToOtherPWMs idempotent, so the offset-source observer
   * is added or removed at most once per start/stop.
   */
  private boolean listeningToPWM;
  /**
   * One-based number of the PWM whose events arm LDA, or 0 when none is observed; it indexes pwms
   * and observerPWM_LD after subtracting one.
   */
  private int listeningToPWM_LD;
  private long nanosPerIns;
  private long nanosPerPWMClk;
  private ObserverProcessor observerProcessor;
  private ObserverPWM[] observerPWM;
  private ObserverPWM_LD[] observerPWM_LD;
  private int OFSSyncReq;
  /**
   * Indexed by PWM number minus one (PWM1 at 0 through PWM4 at 3), so the one-based OFS and LDS
   * selectors map to index selector-1; this channel's own slot stays null.
   */
  private Peripheral[] pwms;
  /**
   * Nanoseconds accumulated since the state machine last started; update() turns it into PWM ticks
   * and startPWMStateMachine resets it.
   */
  private long pwmClock;
  /**
   * Tick countdown set to 2 by a resync event in offset mode 3; when it reaches 0 the state
   * machine restarts.
   */
  private int pwmDelayedSync;
  /**
   * Tick countdown that ends a stall; 0 means the stall lasts until an offset event sets it, as
   * offset mode 2 sets it to 2.
   */
  private int pwmDelayedUnStall;
  /**
   * Count direction for mode 3, +1 or -1; also sent as the payload of the offset-match event so
   * listeners with OFO set can react only to the down-count.
   */
  private int pwmDir;
  /**
   * Mode 3 only: the timer stays at PR or at 0 for one tick before reversing direction.
   */
  private boolean pwmHolding;
  /**
   * Mode 1 and 2 output latches: in mode 1 the output stays high once set, and in mode 2 the two
   * flags record which level is being held.
   */
  private boolean pwmLatchedHigh;
  private boolean pwmLatchedLow;
  private boolean pwmStalled;
  /**
   * Mode 2 only: records that the timer wrapped past PR since the last toggle, so the level can
   * flip again after PH in the next period.
   */
  private boolean pwmTimerRolled;
  private boolean sleeping;
  /**
   * Scratch value in update(): a nanosecond deadline on the fast-clock path, a tick count on the
   * slow-clock path.
   */
  private long targetClock;
  /**
   * Mirrors whether this peripheral is in the active list, so add and remove calls are never
   * repeated.
   */
  private boolean active;

  public PWM16bit(String name) {
    super(name);
  }

  @Override
  public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
    // determineClockRates reads the processor and the inherited pwmCS and pwmPS values, so it runs
    // after the base initialisation.
    super.init(ds, pd);
    determineClockRates();
    setupPWMObservers();
    // Registered so that sleep and wakeup events can pause and resume counting.
    observerProcessor = new ObserverProcessor();
    this.processor.addObserver(observerProcessor);
  }

  @Override
  public void deInit() {
    super.deInit();
    // Forcing the enable to 0 runs the disable branch of startStopPWM, which leaves the active
    // list and drops the offset-source observer.
    pwmEN = 0;
    startStopPWM();
    processor.removeObserver(observerProcessor);
    // The load-source observer is registered on its own by ObserverPWMLDCON and is not touched by
    // startStopPWM, so it has to be removed here.
    if (listeningToPWM_LD != 0) {
      if (pwms[listeningToPWM_LD - 1] != null) {
        pwms[listeningToPWM_LD - 1].removeObserver(observerPWM_LD[listeningToPWM_LD - 1]);
      }
    }
  }

  @Override
  protected void sanityCheck() {

    if (sfrPWMCON == null) {
      missingSFR(PATTERN_SFR_PWMCON[pwmNum]);
    }

    if (sfrPWMIE == null) {
      missingSFR(PATTERN_SFR_PWMIE[pwmNum]);
    }

    if (sfrPWMIR == null) {
      missingSFR(PATTERN_SFR_PWMIR[pwmNum]);
    }

    if (sfrPWMCLKCON == null) {
      missingSFR(PATTERN_SFR_PWMCLKCON[pwmNum]);
    }

    if (sfrPWMLDCON == null) {
      missingSFR(PATTERN_SFR_PWMLDCON[pwmNum]);
    }

    if (sfrPWMOFCON == null) {
      missingSFR(PATTERN_SFR_PWMOFCON[pwmNum]);
    }

    if (sfrPWMEN == null) {
      missingSFR("PWMEN");
    }

    if (sfrPWMLD == null) {
      missingSFR("PWMLD");
    }

    if (sfrPWMOUT == null) {
      missingSFR("PWMOUT");
    }

    if (sfrPWMPHH == null) {
      missingSFR(PATTERN_SFR_PWMPHH[pwmNum]);
    }

    if (sfrPWMPHL == null) {
      missingSFR(PATTERN_SFR_PWMPHL[pwmNum]);
    }

    if (sfrPWMDCH == null) {
      missingSFR(PATTERN_SFR_PWMDCH[pwmNum]);
    }

    if (sfrPWMDCL == null) {
      missingSFR(PATTERN_SFR_PWMDCL[pwmNum]);
    }

    if (sfrPWMPRH == null) {
      missingSFR(PATTERN_SFR_PWMPRH[pwmNum]);
    }

    if (sfrPWMPRL == null) {
      missingSFR(PATTERN_SFR_PWMPRL[pwmNum]);
    }

    if (sfrPWMOFH == null) {
      missingSFR(PATTERN_SFR_PWMOFH[pwmNum]);
    }

    if (sfrPWMOFL == null) {
      missingSFR(PATTERN_SFR_PWMOFL[pwmNum]);
    }

    if (sfrPWMTMRH == null) {
      missingSFR(PATTERN_SFR_PWMTMRH[pwmNum]);
    }

    if (sfrPWMTMRL == null) {
      missingSFR(PATTERN_SFR_PWMTMRL[pwmNum]);
    }

    if (!hasEN) {
      missingSFRField(PATTERN_SFR_PWMCON[pwmNum], "EN");
    }

    if (!hasOE) {
      missingSFRField(PATTERN_SFR_PWMCON[pwmNum], "OE");
    }

    if (!hasOUT) {
      missingSFRField(PATTERN_SFR_PWMCON[pwmNum], "OUT");
    }

    if (!hasPOL) {
      missingSFRField(PATTERN_SFR_PWMCON[pwmNum], "POL");
    }

    if (!hasMODE) {
      missingSFRField(PATTERN_SFR_PWMCON[pwmNum], "MODE");
    }

    if (!hasOFIE) {
      missingSFRField(PATTERN_SFR_PWMIE[pwmNum], "OFIE");
    }

    if (!hasPHIE) {
      missingSFRField(PATTERN_SFR_PWMIE[pwmNum], "PHIE");
    }

    if (!hasDCIE) {
      missingSFRField(PATTERN_SFR_PWMIE[pwmNum], "DCIE");
    }

    if (!hasPRIE) {
      missingSFRField(PATTERN_SFR_PWMIE[pwmNum], "PRIE");
    }

    if (!hasOFIF) {
      missingSFRField(PATTERN_SFR_PWMIR[pwmNum], "OFIF");
    }

    if (!hasPHIF) {
      missingSFRField(PATTERN_SFR_PWMIR[pwmNum], "PHIF");
    }

    if (!hasDCIF) {
      missingSFRField(PATTERN_SFR_PWMIR[pwmNum], "DCIF");
    }

    if (!hasPRIF) {
      missingSFRField(PATTERN_SFR_PWMIR[pwmNum], "PRIF");
    }

    if (!hasPS) {
      missingSFRField(PATTERN_SFR_PWMCLKCON[pwmNum], "PS");
    }

    if (!hasCS) {
      missingSFRField(PATTERN_SFR_PWMCLKCON[pwmNum], "CS");
    }

    if (!hasLDA) {
      missingSFRField(PATTERN_SFR_PWMLDCON[pwmNum], "LDA");
    }

    if (!hasLDT) {
      missingSFRField(PATTERN_SFR_PWMLDCON[pwmNum], "LDT");
    }

    if (!hasLDS) {
      missingSFRField(PATTERN_SFR_PWMLDCON[pwmNum], "LDS");
    }

    if (!hasOFM) {
      missingSFRField(PATTERN_SFR_PWMOFCON[pwmNum], "OFM");
    }

    if (!hasOFO) {
      missingSFRField(PATTERN_SFR_PWMOFCON[pwmNum], "OFO");
    }

    if (!hasOFS) {
      missingSFRField(PATTERN_SFR_PWMOFCON[pwmNum], "OFS");
    }

    if (!hasPWMEN_A[pwmNum]) {
      missingSFRField("PWMEN", PATTERN_FIELD_PWMEN_A[pwmNum]);
    }

    if (!hasPWMLDA_A[pwmNum]) {
      missingSFRField("PWMLD", PATTERN_FIELD_PWMLDA_A[pwmNum]);
    }

    if (!hasPWMOUT_A[pwmNum]) {
      missingSFRField("PWMOUT", PATTERN_FIELD_PWMOUT_A[pwmNum]);
    }

    if ((pinPWM == null) || (pinName == null)) {
      missingPin(PATTERN_PIN_PWM[pwmNum]);
    }

  }

  /**
   * Looks up each other PWM by the name "PWM" plus its one-based number and builds a state
   * observer and a load observer for it; none of these are registered until an offset or load
   * source selects them, and slots stay null for this channel and for missing peripherals.
   */
  private void setupPWMObservers() {
    pwms = new Peripheral[4];
    observerPWM = new ObserverPWM[4];
    observerPWM_LD = new ObserverPWM_LD[4];
    for (int p = 0; p < 4; p++) {
      if (p != pwmNum) {
        pwms[p] = periphSet.getPeripheral("PWM" + (p + 1));
        if (pwms[p] != null) {
          observerPWM[p] = new ObserverPWM(p);
          observerPWM_LD[p] = new ObserverPWM_LD(p);
        }
      }
    }
  }

  @Override
  protected void createObservers() {
    // back level do first
    super.createObservers();
    if (sfrPWMCON != null) {
      observerPWMCON = new ObserverPWMCON();
    }
    if (sfrPWMCLKCON != null) {
      observerPWMCLKCON = new ObserverPWMCLKCON();
    }
    if (sfrPWMDCH != null) {
      observerPWMDCH = new ObserverPWMDCH();
    }
    if (sfrPWMDCL != null) {
      observerPWMDCL = new ObserverPWMDCL();
    }
    if (sfrPWMLD != null) {
      observerPWMLD = new ObserverPWMLD();
    }
    if (sfrPWMLDCON != null) {
      observerPWMLDCON = new ObserverPWMLDCON();
    }
    if (sfrPWMEN != null) {
      observerPWMEN = new ObserverPWMEN();
    }
    if (sfrPWMOUT != null) {
      observerPWMOUT = new ObserverPWMOUT();
    }
    if (sfrPWMPHH != null) {
      observerPWMPHH = new ObserverPWMPHH();
    }
    if (sfrPWMPHL != null) {
      observerPWMPHL = new ObserverPWMPHL();
    }
    if (sfrPWMPRH != null) {
      observerPWMPRH = new ObserverPWMPRH();
    }
    if (sfrPWMPRL != null) {
      observerPWMPRL = new ObserverPWMPRL();
    }
    if (sfrPWMOFH != null) {
      observerPWMOFH = new ObserverPWMOFH();
    }
    if (sfrPWMOFL != null) {
      observerPWMOFL = new ObserverPWMOFL();
    }
  }

  @Override
  public void update() {
    // While asleep the accumulator is frozen, so counting resumes from the same point after
    // wakeup.
    if (sleeping) {
      return;
    }
    if (nanosPerPWMClk < nanosPerIns) {
      targetClock = pwmClock + nanosPerIns;
      while (pwmClock < targetClock) {
        pwmClock += nanosPerPWMClk;
        updatePWM();
      }
    } else {
      targetClock = pwmClock / nanosPerPWMClk;
      pwmClock += nanosPerIns;
      if ((pwmClock / nanosPerPWMClk) > targetClock) {
        updatePWM();
      }
    }
  }

  /**
   * The order of steps matters: the timer advances first, then the new count is published, and the
   * flags and offset events compare against that same count. Buffered loads come last, so new
   * values take effect on the next tick together with the forced timer reset. While stalled, only
   * the hold-at-zero and unstall countdown run.
   */
  private void updatePWM() {
    if (pwmStalled) {
      processStall();
    } else {
      processDelayedSync();
      processTimer();
      outputPWMTMR();
      outputInterrupts();
      processOFSEvents();
      processDelayedLoads();
    }
  }

  /**
   * The restart sets pwmTMR to -1, and this overrides it to 0, so processTimer later in the same
   * tick advances the timer to 1.
   */
  private void processDelayedSync() {
    if (pwmDelayedSync > 0) {
      pwmDelayedSync--;
      if (pwmDelayedSync <= 0) {
        startPWMStateMachine();
        pwmTMR = 0;
      }
    }
  }

  private void processOFSEvents() {
    // Broadcasts this channel's direction (+1 or -1) to the PWMs that use it as an offset or load
    // source.
    if (pwmTMR == pwmOF) {
      notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, pwmDir);
    }
    // In offset mode 2 the channel stops at the end of every period and waits for its source's
    // next offset event. The unstall countdown is cleared so only that event can release it.
    if ((pwmTMR == pwmPR) && (pwmOFM == 2)) {
      listenToOtherPWMs();
      pwmStalled = true;
      pwmDelayedUnStall = 0;
    }
  }

  /**
   * Flags are only ever set here, never cleared. When compare values are equal, several flags can
   * be raised on the same tick.
   */
  private void outputInterrupts() {
    if (pwmTMR == pwmOF) {
      sfrPWMIR.privilegedSetFieldValue(fieldOFIF, 1);
    }
    if (pwmTMR == pwmPH) {
      sfrPWMIR.privilegedSetFieldValue(fieldPHIF, 1);
    }
    if (pwmTMR == pwmDC) {
      sfrPWMIR.privilegedSetFieldValue(fieldDCIF, 1);
    }
    if (pwmTMR == pwmPR) {
      sfrPWMIR.privilegedSetFieldValue(fieldPRIF, 1);
    }
  }

  @SuppressWarnings("incomplete-switch")
  private void processTimer() {
    switch (pwmMODE) {
      case 0:
        // Right after a buffered load the new period starts from 0 instead of carrying the old
        // count forward.
        if (ldaLoadOccurred) {
          pwmTMR = 0;
        } else {
          pwmTMR++;
          if (pwmTMR > pwmPR) {
            pwmTMR = 0;
          }
        }
        // Mode 0 output: low through PH, high above PH up to DC, low after DC. For example PR=9,
        // PH=2, DC=6 gives ticks 0–2 low, 3–6 high and 7–9 low, so 4 of 10 ticks are high.
        if (pwmTMR <= pwmPH) {
          setPWMOutput(LO);
        } else if (pwmTMR <= pwmDC) {
          setPWMOutput(HI);
        } else {
          setPWMOutput(LO);
        }
        break;
      case 1:
        if (ldaLoadOccurred) {
          pwmTMR = 0;
        } else {
          pwmTMR++;
          if (pwmTMR > pwmPR) {
            pwmTMR = 0;
          }
        }
        // Mode 1 goes high on the first tick past PH and, through pwmLatchedHigh, stays high until
        // startPWMStateMachine clears the latch.
        if (pwmTMR <= pwmPH && (pwmLatchedHigh == false)) {
          setPWMOutput(LO);
        } else {
          pwmLatchedHigh = true;
          setPWMOutput(HI);
        }
        break;
      case 2:
        if (ldaLoadOccurred) {
          pwmTMR = 0;
        } else {
          pwmTMR++;
          if (pwmTMR > pwmPR) {
            pwmTMR = 0;
            pwmTimerRolled = true;
          }
        }
        // Mode 2 toggles the output once per period: after the first rise past PH, the level is
        // held until the timer has wrapped and then passes PH again, at which point it flips and
        // the rollover flag is cleared.
        if (pwmLatchedHigh) {
          if (pwmTimerRolled == false) {
            setPWMOutput(HI);
          } else if (pwmTMR <= pwmPH) {
            setPWMOutput(HI);
          } else {
            setPWMOutput(LO);
            pwmLatchedHigh = false;
            pwmLatchedLow = true;
            pwmTimerRolled = false;
          }
        } else if (pwmLatchedLow) {
          if (pwmTimerRolled == false) {
            setPWMOutput(LO);
          } else if (pwmTMR <= pwmPH) {
            setPWMOutput(LO);
          } else {
            setPWMOutput(HI);
            pwmLatchedHigh = true;
            pwmLatchedLow = false;
            pwmTimerRolled = false;
          }
        } else {
          if (pwmTMR <= pwmPH) {
            setPWMOutput(LO);
          } else {
            setPWMOutput(HI);
            pwmLatchedHigh = true;
            pwmLatchedLow = false;
            pwmTimerRolled = false;
          }
        }
        break;
      case 3:
        // Mode 3 counts up to PR and back down to 0, holding one tick at each end before pwmDir
        // reverses. This mode ignores ldaLoadOccurred.
        if (pwmHolding) {
          pwmHolding = false;
          pwmDir *= -1;
        } else if (pwmDir == 1) {
          pwmTMR++;
          if (pwmTMR == pwmPR) {
            pwmHolding = true;
          }
        } else {
          pwmTMR--;
          if (pwmTMR == 0) {
            pwmHolding = true;
          }
        }
        // Centre-aligned output: high while TMR exceeds PR-DC; with PR=10 and DC=4 that is counts
        // 7 to 10, both going up and coming down.
        if (pwmTMR <= (pwmPR - pwmDC)) {
          setPWMOutput(LO);
        } else {
          setPWMOutput(HI);
        }
        break;
    }
    // Cleared on every tick so that a load forces the timer reset for exactly one tick.
    ldaLoadOccurred = false;
  }

  private void outputPWMTMR() {
    // The same updating flag checked by this class's SFR observers wraps these writes, marking
    // them as internal. The high byte is pwmTMR>>8 and the low byte pwmTMR&0xFF, so 0x1234 is
    // written as 0x12 and 0x34.
    updating = true;
    sfrPWMTMRH.write(pwmTMR >> 8);
    sfrPWMTMRL.write(pwmTMR & 0xFF);
    updating = false;
  }

  private void processStall() {
    // startPWMStateMachine leaves pwmTMR at -1, so the first stalled tick writes the timer back to
    // 0 and later ticks skip the writes.
    if (pwmTMR != 0) {
      updating = true;
      pwmTMR = 0;
      sfrPWMTMRH.write(0);
      sfrPWMTMRL.write(0);
      updating = false;
    }
    // When an offset mode 2 event sets the countdown to 2, the updatePWM call inside that event
    // decrements it to 1. The next tick reaches 0 and releases the stall, and the tick after that
    // counts normally.
    if (pwmDelayedUnStall > 0) {
      pwmDelayedUnStall--;
      if (pwmDelayedUnStall <= 0) {
        pwmStalled = false;
      }
    }
  }

  private void processDelayedLoads() {
    // Buffered values are applied all at once, only at a period match (compared against the PR in
    // force before the load) and only while LDA is 1. Clearing LDA through setFieldValue lets the
    // load-control observer copy the cleared bit into PWMLD.
    if (pwmLDA == 1) {
      if (pwmTMR == pwmPR) {
        pwmDC = delayedDC;
        pwmOF = delayedOF;
        pwmPH = delayedPH;
        pwmPR = delayedPR;
        sfrPWMLDCON.setFieldValue(fieldLDA, 0);
        ldaLoadOccurred = true;
      }
    }
  }

  private void setPWMOutput(int newOut) {
    // This write is not wrapped in updating, so ObserverPWMCON reacts to it and copies the new OUT
    // bit into the shared PWMOUT register.
    sfrPWMCON.setFieldValue(fieldOUT, newOut);
    if (pwmOE == 1) {
      // The pin is driven only while OE is 1, at OUT XOR POL; for example OUT 1 with POL 1 drives
      // LOW.
      pinPWM.set((pwmOUT ^ pwmPOL) == 1 ? Pin.PinState.HIGH : Pin.PinState.LOW);
    }
    pinPWM.get();
    int i = 0;
  }

  /**
   * The base tick period depends on CS: 0 gives a quarter of the instruction time, 1 and 2 give
   * fixed nanosecond periods, and any other value keeps the instruction time. That period is then
   * scaled by 2^PS. For example 250 ns per instruction, CS 0 and PS 2 give 250/4=62 (integer
   * division) and 62*4=248 ns.
   */
  private void determineClockRates() {
    nanosPerIns = processor.getNanoSecondsPerInstruction();
    nanosPerPWMClk = nanosPerIns;
    switch (pwmCS) {
      case 0:
        nanosPerPWMClk = nanosPerIns / 4;
        break;
      case 1:
        nanosPerPWMClk = 63;
        break;
      case 2:
        nanosPerPWMClk = 31250;
        break;
    }
    nanosPerPWMClk = (long) (nanosPerPWMClk * Math.pow(2, pwmPS));
    clockInc = Math.min(nanosPerIns, nanosPerPWMClk);
  }

  private void startStopPWM() {
    // Enabling always restarts the state machine and cancels any pending stall or resync from an
    // earlier run.
    if (pwmEN == 1) {
      startPWMStateMachine();
      pwmStalled = false;
      pwmDelayedUnStall = 0;
      pwmDelayedSync = 0;
      // With an offset source set and offset mode on, the PWM does not start counting on enable;
      // it waits for an event from the selected PWM.
      if ((pwmOFS == 0) || (pwmOFM == 0)) {
        // A free-running start ticks once right away, so the timer moves from -1 to 0 and the
        // output is set at the moment of enabling.
        addToActivePeriphList();
        updatePWM();
      } else {
        listenToOtherPWMs();
        removeFromActivePeriphList();
      }
    } else {
      removeFromActivePeriphList();
      stopListeningToOtherPWMs();
    }
    // Called on both enable and disable, so pin ownership always follows the current OE bit.
    updatePinOwnership();
  }

  /**
   * pwmTMR starts at -1 so that the first increment lands on 0; every mode's latch, hold and
   * rollover flag is cleared so the output sequence starts from its first state.
   */
  private void startPWMStateMachine() {
    sfrPWMTMRH.write(0);
    sfrPWMTMRL.write(0);
    pwmClock = 0;
    pwmTMR = -1;
    pwmDir = 1;
    pwmLatchedHigh = false;
    pwmLatchedLow = false;
    pwmTimerRolled = false;
    pwmHolding = false;
    ldaLoadOccurred = false;
  }

  private void addToActivePeriphList() {
    // The active flag keeps the peripheral list free of duplicates and avoids removing an entry
    // that is not there.
    if (!active) {
      periphSet.addToActivePeripheralList(this);
      active = true;
    }
  }

  private void removeFromActivePeriphList() {
    if (active) {
      periphSet.removeFromActivePeripheralList(this);
      active = false;
    }
  }

  /**
   * OFS is a one-based source selector. A subscription happens only when OFS and OFM are both
   * non-zero and the source exists, but listeningToPWM is set in every case so a later stop is
   * paired with this call.
   */
  private void listenToOtherPWMs() {
    if (!listeningToPWM) {
      if ((pwmOFS != 0) && (pwmOFM != 0)) {
        if (observerPWM[pwmOFS - 1] != null) {
          pwms[pwmOFS - 1].addObserver(observerPWM[pwmOFS - 1]);
        }
      }
      listeningToPWM = true;
    }
  }

  private void stopListeningToOtherPWMs() {
    if (listeningToPWM) {
      if ((pwmOFS != 0) && (pwmOFM != 0)) {
        if (observerPWM[pwmOFS - 1] != null) {
          pwms[pwmOFS - 1].removeObserver(observerPWM[pwmOFS - 1]);
        }
      }
      listeningToPWM = false;
    }
  }

  /**
   * OE 0 gives the pin back, OE 1 claims it, and any other value leaves ownership unchanged.
   */
  private void updatePinOwnership() {
    switch (pwmOE) {
      case 0:
        pinPWM.releaseOwnership(pinName);
        break;
      case 1:
        pinPWM.acquireOwnership(pinName);
        break;
    }
  }

  /**
   * Handles writes to this channel's control register that did not come from internal updates. The
   * updating flag is dropped around each mirrored write so the shared register's own observer
   * processes the new value; that observer sees the bits already match and does not write back.
   */
  protected class ObserverPWMCON extends ObserverPWMCONCommon {

    protected ObserverPWMCON() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          // An EN change is copied to this channel's bit in PWMEN before the PWM is started or
          // stopped.
          if (pwmEN != prevEN) {
            if (pwmEN != pwmPWMEN_A[pwmNum]) {
              updating = false;
              sfrPWMEN.setFieldValue(fieldPWMEN_A[pwmNum], pwmEN);
              updating = true;
            }
            startStopPWM();
          }
          if (pwmOUT != prevOUT) {
            if (pwmOUT != pwmPWMOUT_A[pwmNum]) {
              updating = false;
              sfrPWMOUT.setFieldValue(fieldPWMOUT_A[pwmNum], pwmOUT);
              updating = true;
            }
          }
          // A change to OE alone re-evaluates pin ownership only while enabled; a disabled channel
          // picks up its ownership at the next startStopPWM.
          if ((pwmOE != prevOE) && (pwmEN == 1)) {
            updatePinOwnership();
          }
          updating = false;
        }
      }
    }
  }

  /**
   * A write to the shared PWMEN register that changes this channel's bit is forwarded to EN in
   * this channel's control register, so ObserverPWMCON performs the actual start or stop. For
   * example, setting this channel's PWMEN bit while EN is 0 writes EN=1, and that observer then
   * calls startStopPWM.
   */
  protected class ObserverPWMEN extends ObserverPWMENCommon {

    protected ObserverPWMEN() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          if (pwmPWMEN_A[pwmNum] != prevPWMEN_A[pwmNum]) {
            if (pwmPWMEN_A[pwmNum] != pwmEN) {
              updating = false;
              sfrPWMCON.setFieldValue(fieldEN, pwmPWMEN_A[pwmNum]);
              updating = true;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * LDA changes are copied into this channel's PWMLD bit. A change in LDT or LDS moves the
   * load-source subscription: LDT 0 drops it, LDT 1 re-subscribes to the one-based LDS source when
   * that peripheral exists, and other LDT values leave it as it is.
   */
  protected class ObserverPWMLDCON extends ObserverPWMLDCONCommon {

    protected ObserverPWMLDCON() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          if (pwmLDA != prevLDA) {
            if (pwmLDA != pwmPWMLDA_A[pwmNum]) {
              updating = false;
              sfrPWMLD.setFieldValue(fieldPWMLDA_A[pwmNum], pwmLDA);
              updating = true;
            }
          }
          if ((pwmLDT != prevLDT) || (pwmLDS != prevLDS)) {
            if (pwmLDT == 0 && listeningToPWM_LD != 0 && pwms[listeningToPWM_LD - 1] != null) {
              pwms[listeningToPWM_LD - 1].removeObserver(observerPWM_LD[listeningToPWM_LD - 1]);
              listeningToPWM_LD = 0;
            } else if (pwmLDT == 1) {
              if (listeningToPWM_LD != 0 && pwms[listeningToPWM_LD - 1] != null) {
                pwms[listeningToPWM_LD - 1].removeObserver(observerPWM_LD[listeningToPWM_LD - 1]);
                listeningToPWM_LD = 0;
              }
              if (pwmLDS != 0) {
                if (pwms[pwmLDS - 1] != null) {
                  pwms[pwmLDS - 1].addObserver(observerPWM_LD[pwmLDS - 1]);
                  listeningToPWM_LD = pwmLDS;
                }
              }
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Copies this channel's PWMLD bit back into LDA, so either register can arm a buffered load.
   */
  protected class ObserverPWMLD extends ObserverPWMLDCommon {

    protected ObserverPWMLD() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          if (pwmPWMLDA_A[pwmNum] != prevPWMLDA_A[pwmNum]) {
            if (pwmPWMLDA_A[pwmNum] != pwmLDA) {
              updating = false;
              sfrPWMLDCON.setFieldValue(fieldLDA, pwmPWMLDA_A[pwmNum]);
              updating = true;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Copies this channel's PWMOUT bit back into the OUT field; the pin is not driven here and is
   * only refreshed on the next setPWMOutput.
   */
  protected class ObserverPWMOUT extends ObserverPWMOUTCommon {

    protected ObserverPWMOUT() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          if (pwmPWMOUT_A[pwmNum] != prevPWMOUT_A[pwmNum]) {
            if (pwmPWMOUT_A[pwmNum] != pwmOUT) {
              updating = false;
              sfrPWMCON.setFieldValue(fieldOUT, pwmPWMOUT_A[pwmNum]);
              updating = true;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Clock periods are recomputed without resetting pwmClock, so the accumulated time carries over
   * into the new tick period.
   */
  protected class ObserverPWMCLKCON extends ObserverPWMCLKCONCommon {

    protected ObserverPWMCLKCON() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          determineClockRates();
        }
      }
    }
  }

  /**
   * The written value, as pwmDC holds it after the base handler, is saved in delayedDC. While
   * enabled, the live high byte is then restored from prevDCH, so the running PWM keeps its old
   * duty until processDelayedLoads applies delayedDC. While disabled, the written value stays live
   * at once.
   */
  protected class ObserverPWMDCH extends ObserverPWMDCHCommon {

    protected ObserverPWMDCH() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedDC = pwmDC;
          if (pwmDCH != prevDCH) {
            if (pwmEN == 1) {
              pwmDC = (pwmDC & 0x00FF) | prevDCH << 8;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Same buffering as the high byte: the written duty goes to delayedDC and, while enabled, the
   * live low byte is restored from prevDCL.
   */
  protected class ObserverPWMDCL extends ObserverPWMDCLCommon {

    protected ObserverPWMDCL() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedDC = pwmDC;
          if (pwmDCL != prevDCL) {
            if (pwmEN == 1) {
              pwmDC = (pwmDC & 0xFF00) | prevDCL;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Offset writes are buffered the same way: delayedOF takes the new value, and while enabled the
   * live high byte goes back to prevOFH.
   */
  protected class ObserverPWMOFH extends ObserverPWMOFHCommon {

    protected ObserverPWMOFH() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedOF = pwmOF;
          if (pwmOFH != prevOFH) {
            if (pwmEN == 1) {
              pwmOF = (pwmOF & 0x00FF) | prevOFH << 8;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Low offset byte: delayedOF takes the written value, and while enabled the live low byte is
   * restored from prevOFL.
   */
  protected class ObserverPWMOFL extends ObserverPWMOFLCommon {

    protected ObserverPWMOFL() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedOF = pwmOF;
          if (pwmOFL != prevOFL) {
            if (pwmEN == 1) {
              pwmOF = (pwmOF & 0xFF00) | prevOFL;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Phase writes are buffered: delayedPH takes the new value, and while enabled the live high byte
   * is restored from prevPHH.
   */
  protected class ObserverPWMPHH extends ObserverPWMPHHCommon {

    protected ObserverPWMPHH() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedPH = pwmPH;
          if (pwmPHH != prevPHH) {
            if (pwmEN == 1) {
              pwmPH = (pwmPH & 0x00FF) | prevPHH << 8;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Low phase byte, buffered into delayedPH; while enabled the live low byte goes back to prevPHL.
   */
  protected class ObserverPWMPHL extends ObserverPWMPHLCommon {

    protected ObserverPWMPHL() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedPH = pwmPH;
          if (pwmPHL != prevPHL) {
            if (pwmEN == 1) {
              pwmPH = (pwmPH & 0xFF00) | prevPHL;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Period writes are buffered: delayedPR takes the new value, and while enabled the live high
   * byte is restored from prevPRH, so wrap and match points stay fixed until a load.
   */
  protected class ObserverPWMPRH extends ObserverPWMPRHCommon {

    protected ObserverPWMPRH() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedPR = pwmPR;
          if (pwmPRH != prevPRH) {
            if (pwmEN == 1) {
              pwmPR = (pwmPR & 0x00FF) | prevPRH << 8;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Low period byte, buffered into delayedPR; while enabled the live low byte is restored from
   * prevPRL.
   */
  protected class ObserverPWMPRL extends ObserverPWMPRLCommon {

    protected ObserverPWMPRL() {
      super();
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      super.update(generator, event, source);
      if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
        if (!updating) {
          updating = true;
          delayedPR = pwmPR;
          if (pwmPRL != prevPRL) {
            if (pwmEN == 1) {
              pwmPR = (pwmPR & 0xFF00) | prevPRL;
            }
          }
          updating = false;
        }
      }
    }
  }

  /**
   * Receives offset-match events from the PWM selected by OFS; the payload is the source's pwmDir.
   * With OFO 1, only payload -1 is acted on, which a source produces while counting down in mode
   * 3.
   */
  private class ObserverPWM implements Peripheral.PeripheralObserver {

    int pwm;

    public ObserverPWM(int pwm) {
      this.pwm = pwm;
    }

    @Override
    public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
      if (event == PeripheralEvent.PERIPH_EVENT) {
        if (pwmOFO == 1) {
          if (eventObject instanceof Integer) {
            if (((Integer) eventObject).intValue() != -1) {
              return;
            }
          }
        }
        // OFM 1 starts once and unsubscribes, so later events are ignored. OFM 2 restarts and
        // releases the stall two ticks later, and processOFSEvents subscribes again at the next
        // period match. OFM 3 stays subscribed: the first event starts the PWM and later ones
        // resync it two ticks later through pwmDelayedSync.
        switch (pwmOFM) {
          case 1:
            stopListeningToOtherPWMs();
            addToActivePeriphList();
            startPWMStateMachine();
            updatePWM();
            break;
          case 2:
            stopListeningToOtherPWMs();
            addToActivePeriphList();
            startPWMStateMachine();
            pwmDelayedUnStall = 2;
            updatePWM();
            break;
          case 3:
            if (!active) {
              startPWMStateMachine();
              addToActivePeriphList();
              updatePWM();
            } else {
              pwmDelayedSync = 2;
            }
            break;
        }
      }
    }
  }

  /**
   * Any event from the LDS-selected PWM arms a buffered load by setting LDA, and the load-control
   * observer copies that into PWMLD. Within this class such events are fired at offset match.
   */
  private class ObserverPWM_LD implements Peripheral.PeripheralObserver {

    int pwm;

    public ObserverPWM_LD(int pwm) {
      this.pwm = pwm;
    }

    @Override
    public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
      if (event == PeripheralEvent.PERIPH_EVENT) {
        if (pwmLDA == 0) {
          sfrPWMLDCON.setFieldValue(fieldLDA, 1);
        }
      }
    }
  }

  /**
   * Processor sleep stops PWM counting unless CS is 1 or 2; other power-save modes do not stop it,
   * and wakeup always resumes counting.
   */
  private class ObserverProcessor implements Processor.ProcessorObserver {

    @Override
    public void notify(ProcessorEvent event, Object eventObject) {
      if (event == ProcessorEvent.POWER_SAVE_ENTERED) {
        if (eventObject instanceof OperatingMode) {
          if ((OperatingMode) eventObject == OperatingMode.SLEEP) {
            if ((pwmCS != 2) && (pwmCS != 1)) {
              sleeping = true;
            }
          }
        }
      } else if (event == ProcessorEvent.WAKEUP) {
        sleeping = false;
      }
    }
  }
}

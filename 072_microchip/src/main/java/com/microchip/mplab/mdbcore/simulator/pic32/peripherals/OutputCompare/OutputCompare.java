/*
 * Simulates an output compare unit that drives the OCx pin and raises its interrupt flag as a
 * selected timer's count reaches its compare values. init builds the register and field maps and
 * hooks CFGCON, timers TMR2 to TMR7 and each owned register. Each internal change to the control
 * register runs configureOnOCxCONChange, which picks the mode, the timer and the pin's starting
 * level. In 16-bit mode the SFR observer moves the step counter out of its waiting states on timer
 * count changes. update performs the later steps: the 32-bit match tests, the PWM comparison and
 * the fault checks. The fields count, selectedMode, pwmMode and the cached OCxR/OCxRS values tie
 * these paths together, and the timer registers chosen by configureOnOCxCONChange must exist
 * before update or the timer handlers can use them.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OutputCompare;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class OutputCompare extends PeripheralDefault {

  /**
   * CFGCON bit that moves OC1-OC3 and OC7-OC9 onto alternate timers; its presence on the device
   * decides whether CFGCONObserver is installed at all.
   */
  protected static final String FIELD_OCACLK = "OCACLK";
  protected static final String FIELD_OCFLT = "OCFLT";

  /**
   * Register key to SFR, filled in init only for the OutputCompareSFR kinds whose owner pattern
   * matches this instance; a lookup of any other key yields null.
   */
  protected Map<String, SFR> sfrMap;
  /**
   * Field key to the descriptors that make up that field: one entry when the device names the
   * whole field, or one entry per numbered bit when it is split; fields the device lacks have no
   * entry.
   */
  protected Map<String, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
  protected Map<String, Pin> pins;
  /**
   * A single write observer shared by the owned registers and by whichever timer control and count
   * registers configureOnOCxCONChange selects, so all their changes arrive in
   * OutputCompareSFRObserver.
   */
  private SFR.SFRObserver controlObserver = new OutputCompareSFRObserver();

  /**
   * Composite mask per OCxCON field built in init, e.g. three one-bit descriptors at bits 0, 1 and
   * 2 give 0x7.
   */
  protected Map<OutputCompareField, Long> maskMapOCxCON;
  protected Map<OutputCompareField, Long> maskMapOCxR;
  protected Map<OutputCompareField, Long> maskMapOCxRS;
  protected Map<OutputCompareField, Long> maskMapIECx;
  protected Map<OutputCompareField, Long> maskMapIFSx;

  /**
   * OCM value last accepted by configureOnOCxCONChange, 0 when disabled; both update and the timer
   * count handler switch on it.
   */
  protected long selectedMode = 0;
  /**
   * True while this unit owns OCx; it stops a second acquisition and tells the release paths
   * whether prevIOState must be restored.
   */
  protected boolean acquiredOutputPin = false;
  protected Pin OCx;
  /**
   * Set only for mode 7 and checked by the pin observer before it disables the unit on a fault
   * input.
   */
  protected boolean faultProtectionEnabled = false;

  protected SFRSet sfrSet = null;

  /**
   * Control, count and period registers of the timer chosen by configureOnOCxCONChange; they stay
   * null until the first control change, and the match and clear helpers read them without checks.
   */
  protected SFR TyCONSFR;
  protected SFR TMRySFR;
  protected SFR PRySFR;
  /**
   * Cached in init so the observer and the writability switch can reach OCxR without going through
   * sfrMap.
   */
  protected SFR OCxR;
  protected SFR OCxCON;
  protected SFR sfrIFS0;
  protected SFR sfrCFGCON;
  /**
   * Pin direction saved when OCx is acquired and put back whenever the unit releases the pin.
   */
  protected Pin.IOState prevIOState;
  
  /**
   * Created only when CFGCON has the OCACLK field, otherwise left null.
   */
  protected SFR.SFRObserver CFGCONObserver;

  /**
   * Attached to each timer peripheral from TMR2 to TMR7 that exists; the handler itself filters by
   * the selected timer.
   */
  protected Peripheral.PeripheralObserver TMRyObserver = new OutputComparePeripheralObserver();
  /**
   * Step counter of the compare state machine: 0 waits for the primary match, 1 drives the pin, 2
   * is a delay or waits for the secondary match, higher values finish the pulse and set the flag;
   * -1 arms modes 4 and 5 when a timer starts with both OCxR and the count at zero.
   */
  protected long count = 0;
  protected Processor processor;

  protected long valueOCxCON = 0;
  protected long valueOCxCONPrev = 0;
  /**
   * valueOCxR and valueOCxRS are refreshed only by the SFR observer, and every match and clear
   * helper compares against these cached copies instead of reading the registers.
   */
  protected long valueOCxR = 0;
  protected long valueOCxRPrev = 0;
  protected long valueOCxRS = 0;
  protected long valueOCxRSPrev = 0;

  protected long valueIECx = 0;
  protected long valueIECxPrev = 0;
  protected long valueIFSx = 0;
  protected long valueIFSxPrev = 0;

  /**
   * Set when OCM becomes nonzero and cleared only by disableOutputCompare; it gates update and the
   * timer event handler.
   */
  protected boolean isOCEnabled = false;
  /**
   * Mirrors the OCxIE bit, refreshed by configureOnIECxChange.
   */
  protected boolean isInterruptEnabled = false;
  /**
   * Lets modes 4 and 5 skip one primary match seen with both OCxR and the timer at zero; cleared
   * after that skip.
   */
  protected boolean firstIteration = true;
  /**
   * Set on a TIMER_START event while enabled and cleared by disableOutputCompare.
   */
  protected boolean timerStarted = false;
  /**
   * True only in modes 6 and 7; reset at the start of each reconfiguration and by
   * disableOutputCompare.
   */
  protected boolean pwmMode = false;
  protected boolean faultDetected = false;

  /**
   * Points at this instance from init; configureOnOCxCONChange reads its name to choose OC1-OC3 or
   * OC7-OC9 timer routing.
   */
  protected OutputCompare thisPeripheral = null;
  /**
   * OCACLK value seen on the previous CFGCON event, so CFGCONObserver reconfigures only on a
   * transition.
   */
  protected long preOCACLK = 0;
  
  /**
   * Reentrancy guard for update, set while a step runs so a nested call through pin or flag
   * notifications does nothing.
   */
  private boolean OCinUpdateMethod = false;
  /**
   * Reentrancy guard for configureOnOCxCONChange, which writes OCxCON itself when it clears OCFLT.
   */
  private boolean OCxCONinUpdateMethod = false;
  private boolean newVal = true;
  /**
   * Copy of the OC32 control bit; it sends update down the 32-bit path.
   */
  private boolean OC32 = false;
  
  public OutputCompare(String name) {
    super(name);
  }

  /**
   * Reports a fault unless the OCFx pin is named OCFA or OCFB and that processor pin reads HIGH,
   * so a low fault input, or an OCFx pin with neither name, counts as a fault.
   */
  private boolean isFaultDetectedOnPin() {
    boolean detected = true;

    if(this.pins.get(OutputComparePin.OCFx.key()).isNamed("OCFA")) {
      if (this.processor.getPinSet().getPin("OCFA").get() == Pin.PinState.HIGH) {
        detected = false;
      }
    }
    if (this.pins.get(OutputComparePin.OCFx.key()).isNamed("OCFB")) {
      if (this.processor.getPinSet().getPin("OCFB").get() == Pin.PinState.HIGH) {
        detected = false;
      }
    }

    return detected;
  }

  private boolean isOCxZero() {
    return valueOCxR == 0;

  }

  /**
   * Pulls OCx low once the 16-bit count has reached the duty value; PWM callers set the pin high
   * just before, so it stays high while TMRy is below OCxR. Example: OCxR 40 with TMRy 39 leaves
   * it high, while 40 or more drives it low.
   */
  private void pwmOutput() {
    if (this.TMRySFR.read() >= valueOCxR) {
      this.setOCxPinLow();
    }
  }

  /**
   * Forms the 32-bit count from the TMR2 and TMR3 pair, the low half masked to 16 bits and TMR3
   * shifted up by 16; e.g. TMR2 0x0010 and TMR3 0x0002 give 0x20010 to compare against OCxR.
   */
  private void pwm32bitOutput() {
    long TMRy = (dataStore.getProcessor().getSFRSet().getSFR("TMR2").read() & 0xFFFFL) + (dataStore.getProcessor().getSFRSet().getSFR("TMR3").read() << 16);
    if (TMRy >= valueOCxR) {
      this.setOCxPinLow();
    }
  }

  /**
   * Sets OCFLT through the privileged path; the mode 7 fault branches call it before raising the
   * interrupt flag.
   */
  private void setFaultState() {
    this.OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 1);
  }

  /**
   * Handles timer peripheral events while the unit is enabled: a ROLLOVER in PWM mode copies OCxRS
   * into OCxR, so a new duty value takes effect at the period boundary, and a TIMER_START only
   * sets timerStarted.
   */
  public class OutputComparePeripheralObserver implements Peripheral.PeripheralObserver {

    @Override
    public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object payload) {
      if(OutputCompare.this.isOCEnabled && 
        (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) && (payload instanceof Timer.TimerEvent) && 
          (payload == Timer.TimerEvent.ROLLOVER)) {
        if(!OutputCompare.this.pwmMode) {
          // not a PWM case, nothing to do
        } else {
            // The generator is a timer peripheral matched to the selected count register by name,
            // so rollovers of the other observed timers are ignored.
            if ((OutputCompare.this.TMRySFR != null) && (generator.getName().equalsIgnoreCase(OutputCompare.this.TMRySFR.getName()))) {
              MPLABLogger.mplog.fine("The selected timer was reset in PWM mode.");
              SFR OCxRS_SFR = OutputCompare.this.processor.getSFRSet().getSFR(OutputCompare.this.sfrMap.get(OutputCompareField.OutputCompareSFR.OCxRS.key()).getName());
              SFR OCxR_SFR = OutputCompare.this.processor.getSFRSet().getSFR(OutputCompare.this.sfrMap.get(OutputCompareField.OutputCompareSFR.OCxR.key()).getName());
              // Uses the privileged write because ordinary writes to OCxR are masked off while PWM
              // mode is active.
              OCxR_SFR.privilegedWrite(OCxRS_SFR.read());
            }
        }
      } else if(OutputCompare.this.isOCEnabled && (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) 
              && (payload instanceof Timer.TimerEvent) && (payload == Timer.TimerEvent.TIMER_START)) {
        OutputCompare.this.timerStarted = true;
      }
    }
  }

  /**
   * In PWM with fault protection, a HIGH on the OCFx pin disables the whole unit, releasing the
   * pin and leaving the active list.
   */
  public class OutputComparePinObserver implements Pin.PinObserver {
    @Override
    public void update(Pin generator, Pin.PinObserver.PinEvent event) {
      if(generator.isNamed(OutputComparePin.OCFx.key())) {
        if(OutputCompare.this.pwmMode && OutputCompare.this.faultProtectionEnabled) {
          if(OutputCompare.this.isOCFxSet()) {
            OutputCompare.this.disableOutputCompare();
          }
        }
      }
    }
  }

  /**
   * Must run before any observer fires. It caches the processor and register set, hooks CFGCON,
   * the timers and the owned registers, then builds fieldMap, the OCxCON masks and the pin map.
   * The mask loop depends on fieldMap, which addBitField fills in the register loop before it.
   */
  @Override
  public void init(final SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDescription) {
    thisPeripheral = this;
    super.init(dataStore, periphDescription);
    this.processor = dataStore.getProcessor();
    this.sfrSet = this.processor.getSFRSet();
    sfrMap = new HashMap<>(OutputCompareField.OutputCompareSFR.values().length);
    fieldMap = new HashMap<>(OutputCompareField.values().length);
    pins = new HashMap<>(OutputComparePin.values().length);

    sfrIFS0 = this.sfrSet.getSFR("IFS0");
    sfrCFGCON = this.sfrSet.getSFR("CFGCON");
    // Without CFGCON or its OCACLK field no CFGCONObserver is installed, and the timer choice
    // always falls back to timers 2 and 3.
    if(sfrCFGCON != null) {
      if(sfrCFGCON.hasField(FIELD_OCACLK)) {
        CFGCONObserver = new CFGCONObserver();
        sfrCFGCON.addObserver(CFGCONObserver);
      }
    }

    // TMR2 to TMR7 are observed unconditionally. The rollover handler later filters by the
    // currently selected timer.
    for (String tmrName : new String[] {"TMR2", "TMR3", "TMR4", "TMR5", "TMR6", "TMR7"}) {
      Peripheral perTMR = this.processor.getPeripheralSet().getPeripheral(tmrName);
      if(perTMR != null) {
        perTMR.addObserver(TMRyObserver);
      }
    }

    for (OutputCompareField.OutputCompareSFR sfr : OutputCompareField.OutputCompareSFR.values()) {
      // Parameter 0 of the peripheral description supplies the owner pattern; only matching
      // register kinds enter sfrMap, receive the write observer and have their fields registered.
      if (sfr.ownerMatches(periphDesc.getParam(0).getPattern())) {
        sfrMap.put(sfr.key(), getSFR(sfr.key()));
        sfrMap.get(sfr.key()).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        for (OutputCompareField field : sfr.getFieldSet()) {
          // BLANK marks unused positions in a register's field set and has no descriptor to look
          // up.
          if (field != OutputCompareField.BLANK) {
            addBitField(sfr.key(), field.key(), field.name(), field.fieldWidth(), field.optional());
          }
        }
      }
    }     
    maskMapOCxCON = new EnumMap<>(OutputCompareField.class);
    for (OutputCompareField f : OutputCompareField.OutputCompareSFR.OCxCON.getBits()) {
      long maskComposite = 0;
      List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
      // A field the device lacks has no mask entry; the assertion only requires it to be marked
      // optional.
      if ((null == fieldList) || (fieldList.isEmpty())) {
        assert (f.optional()) : f.key();
        continue;
      }
      for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
        // Shifts each descriptor's mask to its bit and ORs them together, so a field split over
        // bits 4, 5 and 6 yields 0x70.
        maskComposite |= s.getMask() << s.getBit();
      }
      maskMapOCxCON.put(f, maskComposite);
    }
    // Both registers must be in sfrMap here; they are fetched again by name from the processor's
    // register set.
    this.OCxCON = this.processor.getSFRSet().getSFR(this.sfrMap.get(OutputCompareField.OutputCompareSFR.OCxCON.key()).getName());
    this.OCxR = this.processor.getSFRSet().getSFR(this.sfrMap.get(OutputCompareField.OutputCompareSFR.OCxR.key()).getName());

    // Every OutputComparePin key is mapped, and OCx is then cached for the frequent pin writes.
    for (OutputComparePin p : OutputComparePin.values()) {
      pins.put(p.key(), getPin(p.key()));
    }
    OCx = pins.get(OutputComparePin.OCx.key());
  }

  /**
   * Runs the later steps of the state machine while the unit is enabled, choosing a 32-bit path
   * when OC32 is set, else a 16-bit path. The guard flag skips nested calls; any exception ends
   * the call quietly and the finally block always clears the flag.
   */
  @Override
  public void update() {
    try {
      if(this.isOutputCompareEnabled() & !OCinUpdateMethod) {
        OCinUpdateMethod = true;
        // In the 32-bit path update also performs the primary and secondary match tests, because
        // the SFR observer only compares the 16-bit count register.
        if(this.OC32) {
            // Nothing happens in 32-bit mode unless the selected timer's control register reads 1
            // in both its ON and T32 fields.
            if(this.TyCONSFR.hasField("ON") && (this.TyCONSFR.getFieldValue("ON") == 1)  && this.TyCONSFR.hasField("T32") && (this.TyCONSFR.getFieldValue("T32") == 1)) {
            switch((int)this.selectedMode) {
              // Mode 1 drives the pin high: count 0 waits for a match, 1 sets the pin high, 2 is a
              // one-call delay, and 3 raises OCxIF and returns to 0 while the pin is still high.
              // If OCxR and PRy are both zero, the sequence resets without output.
              case 1:
                if (this.count == 0) {
                  if(this.doTMRy32andOCxRMatch()) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                      ++this.count;
                    }
                  }
                } else if (this.count ==  1) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                      this.setOCxPinHigh();
                      ++this.count;
                    }
                } else if(this.count == 2) {
                  ++this.count;
                } else if (this.count == 3) {
                    if(this.isOCxHigh()) {
                      if(this.areOCxRAndPRyClear()) {
                        this.count = 0;
                      } else {
                      this.setInterruptFlag();
                      this.count = 0;
                    }
                  }
                }
                break;
              // Mode 2 follows the same four steps as mode 1 but drives the pin low, and it raises
              // the flag only while the pin still reads low.
              case 2:
                 if (this.count == 0) {
                  if(this.doTMRy32andOCxRMatch()) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                      ++this.count;
                    }
                  }
                } else if (this.count == 1) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                      this.setOCxPinLow();
                      ++this.count;
                    }
                  }
                else if(this.count == 2) {
                  ++this.count;
                } else if (this.count == 3) {
                   if(this.isOCxLow()) {
                      if(this.areOCxRAndPRyClear()) {
                        this.count = 0;
                      } else {
                      this.setInterruptFlag();
                      this.count = 0;
                    }

                  }
                }
                break;
              // Mode 3 toggles the pin on each match and raises the flag at count 3 without
              // checking the pin level.
              case 3:
                if (this.count == 0) {
                  if(this.doTMRy32andOCxRMatch()) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                      ++this.count;
                  }
                }
                } else if(this.count == 1) {
                    if(this.areOCxRAndPRyClear()) {
                      this.count = 0;
                    } else {
                    this.toggleOCxPin();
                    ++this.count;
                  }
                } else if (this.count == 2) {
                    ++this.count;
                } else if (this.count == 3) {
                  if(this.areOCxRAndPRyClear()) {
                    this.count = 0;
                  } else {
                    this.setInterruptFlag();
                    this.count = 0;
                  }
                }
                break;
              case 4:
                // single pulse on OCx pin on primary compare event
                if (this.count == 0){
                    // A primary match seen while OCxR and the 32-bit count are both zero is
                    // skipped once, so that first zero match does not start a pulse.
                    if(this.doTMRy32andOCxRMatch()) {
                       if(this.firstIteration && this.areOCxRAndTMRy32Clear()) {
                         this.count = 0;
                         this.firstIteration = false;
                       } else {
                          ++this.count;
                        }
                    }
                } else if (this.count == 1) {
                    this.setOCxPinHigh();
                    ++this.count;
                    // When OCxR, OCxRS and PRy are all zero the wait for the secondary match is
                    // skipped: count jumps to 3, and the pin goes low on the next call.
                    if(this.areOCxROCxRSAndPRyClear()) {
                      this.count = 3;
                    }

                } else if (this.count == 2) {
                  // Ends the high phase when the 32-bit count equals the cached OCxRS.
                  if(this.doTMRy32andOCxRSMatch()) {
                    ++this.count;
                  }
                } else if (this.count == 3) {
                  this.setOCxPinLow();
                  ++this.count;
                } else if (this.count == 4) {
                  ++this.count;
                } else if (this.count == 5) {
                  // Count goes on to 6, which no branch handles, so mode 4 produces one pulse and
                  // one flag until count is reset by selecting mode 4 again or by disabling the
                  // unit.
                  this.setInterruptFlag();
                  ++this.count;
                }
                break;
              // Mode 5 repeats the dual-compare pulse: high at the OCxR match, low after the OCxRS
              // match, flag two calls later, then back to waiting.
              case 5:
                if (this.count == 0){
                    if(this.doTMRy32andOCxRMatch()) {
                      if(this.firstIteration && this.areOCxRAndTMRy32Clear()) {
                        this.count = 0;
                        this.firstIteration = false;
                       } else {
                            ++this.count;
                          }
                    }
                } else if (this.count == 1) {
                    // Unlike mode 4, an all-zero OCxR, OCxRS and PRy here abandons the pulse and
                    // returns to waiting.
                    if(this.areOCxROCxRSAndPRyClear()) {
                      this.count = 0;
                    } else {
                    this.setOCxPinHigh();
                    ++this.count;
                    }
                } else if (this.count == 2) {
                  if(this.doTMRy32andOCxRSMatch()) {
                    ++this.count;
                  }
                } else if (this.count == 3) {
                  this.setOCxPinLow();
                  ++this.count;
                } else if (this.count == 4) {
                  ++this.count;
                } else if (this.count == 5) {
                  this.setInterruptFlag();
                  // Returning to 0 lets the next primary match start another pulse.
                  this.count = 0;
                }
                break;
              case 6:
                // PWM with no fault protection
                this.setOCxPinHigh();
                // The pin is set high and then pulled low straight away if the 32-bit count is at
                // or above OCxR, so the level left after each call reflects the duty comparison.
                this.pwm32bitOutput();
                break;
              case 7:
                // PWM with fault protection
                this.setOCxPinHigh();
                this.pwm32bitOutput();
                // A fault input sets OCFLT and OCxIF and turns OCx into an input, leaving it
                // undriven; the check repeats on every call while mode 7 stays selected.
                if(isFaultDetectedOnPin()) {
                  setFaultState();
                  setInterruptFlag();
                  OCx.setIOState(Pin.IOState.INPUT);
                }
                break;
              default:
                disableOutputCompare();
            }
          }
        } else {
            // In the 16-bit path the SFR observer moves count from 0 to 1 (and from 2 to 3 in
            // modes 4 and 5) on TMRy changes, so these cases only handle the steps after that.
            switch((int)this.selectedMode) {
          // Example: with OCxR 100 and PRy 200, TMRy reaching 100 sets count 1; the next update
          // drives the pin high, the one after is the delay, and the third raises OCxIF and resets
          // count to 0.
          case 1:
            if (this.count ==  1) {
                if(this.areOCxRAndPRyClear()) {
                  this.count = 0;
                } else {
                  this.setOCxPinHigh();
                  ++this.count;
                }
            } else if(this.count == 2) {
              ++this.count;
            } else if (this.count == 3) {
                if(this.isOCxHigh()) {
                  if(this.areOCxRAndPRyClear()) {
                    this.count = 0;
                  } else {
                  this.setInterruptFlag();
                  this.count = 0;
                }
              }
            }
            
            break;
          case 2:
            if (this.count == 1) {
                if(this.areOCxRAndPRyClear()) {
                  this.count = 0;
                } else {
                  this.setOCxPinLow();
                  ++this.count;
                }
              }
            else if(this.count == 2) {
              ++this.count;
            } else if (this.count == 3) {
               if(this.isOCxLow()) {
                  if(this.areOCxRAndPRyClear()) {
                    this.count = 0;
                  } else {
                  this.setInterruptFlag();
                  this.count = 0;
                }

              }
            }
             
            break;
          case 3:
            if(this.count == 1) {
                if(this.areOCxRAndPRyClear()) {
                  this.count = 0;
                } else {
                this.toggleOCxPin();
                ++this.count;
              }
            } else if (this.count == 2) {
                ++this.count;
            } else if (this.count == 3) {
              if(this.areOCxRAndPRyClear()) {
                this.count = 0;
              } else {
                this.setInterruptFlag();
                this.count = 0;
              }
            }
            break;
          // There is no count 2 branch here: in 16-bit mode the observer moves count from 2 to 3
          // when TMRy equals OCxRS, and it turns an armed -1 into 1.
          case 4:
            // single pulse on OCx pin on primary compare event
            if (this.count == 1) {
                this.setOCxPinHigh();
                ++this.count;
                if(this.areOCxROCxRSAndPRyClear()) {
                  this.count = 3;
                }

            } else if (this.count == 3) {
              this.setOCxPinLow();
              ++this.count;
            } else if (this.count == 4) {
              ++this.count;
            } else if (this.count == 5) {
              this.setInterruptFlag();
              // As in the 32-bit path, count stops at 6 and mode 4 stays idle after one pulse.
              ++this.count;
            }
            break;
          // Mode 5 in 16 bits uses the same split as mode 4 but returns to 0 after the flag, ready
          // for the next pulse.
          case 5:
            if (this.count == 1) {
                if(this.areOCxROCxRSAndPRyClear()) {
                  this.count = 0;
                } else {
                this.setOCxPinHigh();
                ++this.count;
                }
            } else if (this.count == 3) {
              this.setOCxPinLow();
              ++this.count;
            } else if (this.count == 4) {
              ++this.count;
            } else if (this.count == 5) {
              this.setInterruptFlag();
              this.count = 0;
            }
            break;
          case 6:
            // PWM with no fault protection
            this.setOCxPinHigh();
            this.pwmOutput();
            break;
          case 7:
            // PWM with fault protection
            this.setOCxPinHigh();
            this.pwmOutput();
            // Same fault handling as the 32-bit PWM case: OCFLT, OCxIF and an input-mode pin.
            if(isFaultDetectedOnPin()) {
              setFaultState();
              setInterruptFlag();
              OCx.setIOState(Pin.IOState.INPUT);
            }
            break;
          default:
            disableOutputCompare();
        }
          }
        }
    }catch (Exception ex) {
        return;
    } finally {
        // Runs on every exit, including the early return from the catch.
        OCinUpdateMethod = false;   
    }
  }

   /**
    * Reacts only to INTERNAL SFR_CHANGED events and dispatches by register name. Control changes
    * reconfigure the unit; value registers update their cached and previous copies and call a hook
    * only when the value actually changed. The timer control register can arm modes 4 and 5, and
    * the timer count register moves the state machine out of its waiting states.
    */
   protected class OutputCompareSFRObserver implements SFR.SFRObserver {

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
        // Names are compared in a fixed order, so the timer registers are reached only when the
        // name matched none of the owned registers.
        if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
          if (generator.getName().equals(sfrMap.get(OutputCompareField.OutputCompareSFR.OCxCON.key()).getName())) {
            configureOnOCxCONChange();
          } else if (generator.getName().equals(sfrMap.get(OutputCompareField.OutputCompareSFR.OCxR.key()).getName())) {
            valueOCxRPrev = valueOCxR;
            valueOCxR = generator.read();
            // A nonzero XOR means some bit changed; rewriting 0x40 over 0x40 gives 0 and calls no
            // hook.
            if ((valueOCxRPrev ^ valueOCxR) != 0) {
              configureOnOCxRChange();
            }
          } else if (generator.getName().equals(sfrMap.get(OutputCompareField.OutputCompareSFR.OCxRS.key()).getName())) {
            valueOCxRSPrev = valueOCxRS;
            valueOCxRS = generator.read();
            if ((valueOCxRSPrev ^ valueOCxRS) != 0) {
              configureOnOCxRSChange();
            }
          }  else if (generator.getName().equals(sfrMap.get(OutputCompareField.OutputCompareSFR.IECx.key()).getName())) {
            valueIECxPrev = valueIECx;
            valueIECx = generator.read();
            if ((valueIECxPrev ^ valueIECx) != 0) {
              configureOnIECxChange();
            }
          } else if (generator.getName().equals(sfrMap.get(OutputCompareField.OutputCompareSFR.IFSx.key()).getName())) {
            valueIFSxPrev = valueIFSx;
            valueIFSx = generator.read();
            if ((valueIFSxPrev ^ valueIFSx) != 0) {
              configureOnIFSxChange();
            }
          } else if (generator.getName().equalsIgnoreCase(TyCONSFR.getName())) {
            // In modes 4 and 5, starting the selected timer while count is 0 and both OCxR and
            // TMRy read zero sets count to -1. The count handler later turns that into 1, because
            // its count 0 path never treats a zero count as a match.
            if ((int)selectedMode == 4 || (int)selectedMode == 5) { 
              // The first test looks for a TON field, the later ones for the timer's own TMRnON or
              // ON field; each requires count to be 0, so once one sets -1 the rest are skipped.
              if ( (count == 0) && TyCONSFR.hasField("TON") && (TyCONSFR.getFieldValue("TON") == 1) && OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              } 
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T2CON")) && 
                  (((TyCONSFR.hasField("TMR2ON") && (TyCONSFR.getFieldValue("TMR2ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              } 
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T3CON")) && 
                  (((TyCONSFR.hasField("TMR3ON") && (TyCONSFR.getFieldValue("TMR3ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              }
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T4CON")) && 
                  (((TyCONSFR.hasField("TMR4ON") && (TyCONSFR.getFieldValue("TMR4ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              }
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T5CON")) && 
                  (((TyCONSFR.hasField("TMR5ON") && (TyCONSFR.getFieldValue("TMR5ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              } 
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T6CON")) && 
                  (((TyCONSFR.hasField("TMR6ON") && (TyCONSFR.getFieldValue("TMR6ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              }
              if( (count == 0) && (TyCONSFR.getName().equalsIgnoreCase("T7CON")) && 
                  (((TyCONSFR.hasField("TMR7ON") && (TyCONSFR.getFieldValue("TMR7ON") == 1)) ||
                    (TyCONSFR.hasField("ON") && (TyCONSFR.getFieldValue("ON") == 1)))) &&
                   OCxR.read() == 0 && TMRySFR.read() == 0 ) {
                count = -1;
              }
            } 
          } else if (generator.getName().equalsIgnoreCase(TMRySFR.getName())) {
            // In PWM mode any internal change that leaves TMRy at zero pulls OCx low before the
            // mode switch runs.
            if(pwmMode && TMRySFR.read() == 0) {
                setOCxPinLow();
              }
            // Modes 1 to 3 leave count 0 only when TMRy equals the cached OCxR and OCxR and PRy
            // are not both zero; e.g. OCxR 100, PRy 200 and TMRy 100 move count to 1 for update to
            // act on.
            switch((int)selectedMode) {
              case 0:
                break;
              case 1:
                  if (count == 0) {
                  if(doTMRyandOCxRMatch()) {
                    if(areOCxRAndPRyClear()) {
                      count = 0;
                    } else {
                      ++count;
                    }
                  }
                }
                break;
              case 2:
                if (count == 0) {
                  if(doTMRyandOCxRMatch()) {
                    if(areOCxRAndPRyClear()) {
                      count = 0;
                    } else {
                      ++count;
                    }
                  }
                }
                break;
              case 3:
                if (count == 0) {
                  if(doTMRyandOCxRMatch()) {
                    if(areOCxRAndPRyClear()) {
                      count = 0;
                    } else {
                      ++count;
                  }
                }
              }
                break;
              // Mode 4 uses this handler for three steps: arming from -1, the primary match from
              // 0, and the secondary match from 2.
              case 4:
                // single pulse on OCx pin on primary compare event
                if (count == -1 && TMRySFR.read() == 0 && OCxR.read() == 0 ) {
                  count = 1;
                } else if (count == 0) {
                  // A zero count is never taken as a primary match here; that case is left to the
                  // -1 arming path.
                  if (TMRySFR.read() != 0) {
                    if(doTMRyandOCxRMatch()) {
                       if(firstIteration && areOCxRAndTMRyClear()) {
                         count = 0;
                         firstIteration = false;
                       } else {
                            ++count;
                          }
                    }
                  }
                } else if (count == 2) {
                  // The secondary match moves count to 3, where update drives the pin low.
                  if(doTMRyandOCxRSMatch()){
                    ++count;
                  }
                }
                break;
              case 5:
                if (count == -1 && TMRySFR.read() == 0 && OCxR.read() == 0 ) {
                    count = 1;
                } else if (count == 0) {
                    if (TMRySFR.read() != 0) {
                    if(doTMRyandOCxRMatch()) {
                      if(firstIteration && areOCxRAndTMRyClear()) {
                        count = 0;
                        firstIteration = false;
                       } else {
                            ++count;
                          }
                    }
                  }
                } else if (count == 2) {
                  if(doTMRyandOCxRSMatch()){
                    ++count;
                }
                }
                break;
              default:
                break;
            }
          }
          newVal = true;
        } 
      }   
    }

  /**
   * Sends a PERIPH_EVENT with no payload to each registered peripheral observer in turn.
   */
  protected void notifyObservers() {
    for (Peripheral.PeripheralObserver po : observers) {
      po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
    }
  }

  /**
   * Builds the fine-level log text, e.g. name OC1, description OC1CON and event SFR_CHANGED give
   * "Peripheral OC1 received SFR_CHANGED notice for OC1CON".
   */
  protected static String peripheralObserverNotice(String name, String description, String eventName) {
    return new StringBuilder().append("Peripheral ").append(name).append(" received ")
            .append(eventName).append(" notice for ").append(description).toString();
  }
  
  /**
   * Gathers a field from its descriptors, placing each one's bits at successive positions from bit
   * 0. Example: one-bit descriptors at register bits 4, 5 and 6 with the register at 0x50 give
   * bits 1, 0, 1 and a result of 5. A field held in a single descriptor comes back whole. The
   * asserts state the preconditions but check them only when assertions are enabled.
   */
  protected long getFieldValue(String sfrKey, String fieldKey) {
    assert !sfrKey.isEmpty();
    assert !fieldKey.isEmpty();
    SFR reg = sfrMap.get(sfrKey);
    assert reg != null;
    assert OutputCompareField.OutputCompareSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField.valueOf(fieldKey));
    List<SimulatorDataStore.SFRFieldDesc>  fieldDescList = fieldMap.get(fieldKey);
    assert ((fieldDescList != null) && (!fieldDescList.isEmpty()));
    long calculatedValue = 0;
    long regValue = reg.read();
    int bitPos = 0;
    for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
      calculatedValue |= ((regValue >> i.getBit()) & i.getMask()) << bitPos;
      bitPos++;
    }
    return calculatedValue;
  }
  
  /**
   * Read-modify-write of one field: reads the register, clears the field's bits, ORs in the new
   * bits and writes the result back. setInterruptFlag uses it to set the one-bit OCxIF. The two
   * flags pick among the four write calls: ordinary or privileged, and with or without observer
   * notification.
   */
  protected void setFieldValue(String sfrKey, String fieldKey, long value, boolean privileged, boolean notify) {
    SFR reg = sfrMap.get(sfrKey);
    assert (reg != null);
    List<SimulatorDataStore.SFRFieldDesc>  fieldDescList = fieldMap.get(fieldKey);
    assert ((fieldDescList != null) && (!fieldDescList.isEmpty()));
    assert OutputCompareField.OutputCompareSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField.valueOf(fieldKey));
    long writeValue = reg.read();
    long bitMask = 0;
    long workingValue = 0;
    int bitPos = 1;
    for (SimulatorDataStore.SFRFieldDesc s : fieldDescList) {
      bitMask |= s.getMask() << s.getBit();
      // A one-bit descriptor takes the bit of value selected by bitPos (1, 2, 4, ...); a wider
      // descriptor takes the low bits of value covered by its mask.
      if (s.getMask() == 1) {
        workingValue |= (value & bitPos) << s.getBit();
      } else {
        workingValue |= (value & s.getMask()) << s.getBit();
      }
      bitPos <<= 1;
    }
    // Clearing the whole field first makes zero bits in value take effect instead of being ORed
    // over old ones.
    writeValue &= ~bitMask;
    writeValue |= (workingValue & bitMask);

    if (!privileged) {
      if (notify) {
        reg.write(writeValue);
      } else {
        reg.writeWithoutNotify(writeValue);
      }
    } else {
      if (notify) {
        reg.privilegedWrite(writeValue);
      } else {
        reg.privilegedWriteWithoutNotify(writeValue);
      }
    }
  }

  /**
   * Looks up the field first as one named descriptor. If the device has none and the field is
   * wider than one bit, it collects descriptors named by the field name with 0, 1, ... width-1
   * appended, keeping those that exist, so the device may define only some of the bits. A field
   * with no descriptors at all gets no fieldMap entry.
   */
  private void addBitField(String sfrKey, String fieldKey, String fieldName, int fieldWidth, boolean optional) {
    SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescUsingField(sfrKey, fieldKey);
    if (fieldDesc == null) {
      if (fieldWidth > 1) {
        List<SimulatorDataStore.SFRFieldDesc> fieldList = new ArrayList<>(fieldWidth);
        for (int i = 0; i < fieldWidth; ++i) {
          fieldDesc = getSFRFieldDesc(sfrKey, fieldName + String.valueOf(i));
          if (fieldDesc != null) {
            fieldList.add(fieldDesc);
          }
        }
        if (!fieldList.isEmpty()) {
          fieldMap.put(fieldKey, fieldList);
        }
      } else {
        assert optional : fieldKey;
      }
    } else {
      fieldMap.put(fieldKey, Arrays.asList(fieldDesc));
    }
  }

  /**
   * Re-reads the control fields and rebuilds the configuration: the OC32 flag, enabling for a
   * nonzero OCM, the timer choice, the pin's starting level, OCFLT clearing, OCxR writability and
   * pin ownership. The guard flag makes nested calls do nothing. Any exception is swallowed, and
   * the finally block always clears the flag.
   */
  private void configureOnOCxCONChange() {
    boolean prevFlagState = OCxCONinUpdateMethod;
    try {
    if(!OCxCONinUpdateMethod) {
    OCxCONinUpdateMethod = true;
    long modeSelect = getFieldValue(OutputCompareField.OutputCompareSFR.OCxCON.key(), OutputCompareField.OCM.key()); 
    long timerSelect = getFieldValue(OutputCompareField.OutputCompareSFR.OCxCON.key(), OutputCompareField.OCTSEL.key()); 
    long faultCondition = getFieldValue(OutputCompareField.OutputCompareSFR.OCxCON.key(), OutputCompareField.OCFLT.key()); 
    long stopInIdleMode = getFieldValue(OutputCompareField.OutputCompareSFR.OCxCON.key(), OutputCompareField.SIDL.key()); 
    long mode32bit = getFieldValue(OutputCompareField.OutputCompareSFR.OCxCON.key(), OutputCompareField.OC32.key()); 
    // Cleared first so only modes 6 and 7 set it again; the writability switch after the mode
    // switch depends on that.
    this.pwmMode = false;
     
    if(mode32bit != 0) {
      this.OC32 = true;
    } else {
      this.OC32 = false;
    }
 
    // A zero OCM does not clear isOCEnabled here; the default case of the mode switch does that
    // through disableOutputCompare.
    if(modeSelect != 0) {
      this.processor.getPeripheralSet().addToActivePeripheralList(this);
      this.isOCEnabled = true;
    }

    // OCTSEL nonzero in 16-bit mode selects the second timer of a pair, otherwise the first is
    // used, including as the low half in 32-bit mode. With OCACLK set, OC1-OC3 use timers 4 and 5
    // and OC7-OC9 use 6 and 7 instead of 2 and 3; e.g. OC2 with OCTSEL 1 and OCACLK 1 gets T5CON,
    // TMR5 and PR5.
    if(timerSelect != 0 && (mode32bit == 0)) {
      if((sfrCFGCON != null) && (sfrCFGCON.hasField(FIELD_OCACLK)) && (sfrCFGCON.getFieldValue(FIELD_OCACLK) == 1) 
          && ((!thisPeripheral.getName().equalsIgnoreCase("OC4")) &&
             (!thisPeripheral.getName().equalsIgnoreCase("OC5")) &&
             (!thisPeripheral.getName().equalsIgnoreCase("OC6")))) {
        if( (thisPeripheral.getName().equalsIgnoreCase("OC1")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC2")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC3"))) {
            MPLABLogger.mplog.fine("Timer 5 is selected for output compare");
            this.TyCONSFR = this.processor.getSFRSet().getSFR("T5CON");
            if(this.TyCONSFR != null) {
              this.TyCONSFR.addObserver(controlObserver);
            }
            this.TMRySFR = this.processor.getSFRSet().getSFR("TMR5");
            if(this.TMRySFR != null) {
              this.TMRySFR.addObserver(controlObserver);
            }
            this.PRySFR  = this.processor.getSFRSet().getSFR("PR5");
        }
        if( (thisPeripheral.getName().equalsIgnoreCase("OC7")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC8")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC9"))) {
            MPLABLogger.mplog.fine("Timer 7 is selected for output compare");
            this.TyCONSFR = this.processor.getSFRSet().getSFR("T7CON");
            if(this.TyCONSFR != null) {
              this.TyCONSFR.addObserver(controlObserver);
            }
            this.TMRySFR = this.processor.getSFRSet().getSFR("TMR7");
            if(this.TMRySFR != null) {
              this.TMRySFR.addObserver(controlObserver);
            }
            this.PRySFR = this.processor.getSFRSet().getSFR("PR7");
        }
      } else {
        // OC4-OC6, or any unit while OCACLK is 0 or absent, uses timer 3 for OCTSEL 1.
        MPLABLogger.mplog.fine("Timer 3 is selected for output compare");
        this.TyCONSFR = this.processor.getSFRSet().getSFR("T3CON");
        if(this.TyCONSFR != null) {
          this.TyCONSFR.addObserver(controlObserver);
        }
        this.TMRySFR = this.processor.getSFRSet().getSFR("TMR3");
        this.TMRySFR.addObserver(controlObserver);
        this.PRySFR = this.processor.getSFRSet().getSFR("PR3");
      }
    } else {
      // The same routing for the first timer of each pair, also used for 32-bit mode, where the
      // helpers take the next timer as the high half.
      if((sfrCFGCON != null) && (sfrCFGCON.hasField(FIELD_OCACLK)) && (sfrCFGCON.getFieldValue(FIELD_OCACLK) == 1) 
          && ((!thisPeripheral.getName().equalsIgnoreCase("OC4")) &&
             (!thisPeripheral.getName().equalsIgnoreCase("OC5")) &&
             (!thisPeripheral.getName().equalsIgnoreCase("OC6")))) {
         if( (thisPeripheral.getName().equalsIgnoreCase("OC1")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC2")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC3"))) {
            MPLABLogger.mplog.fine("Timer 4 is selected for output compare");
            this.TyCONSFR = this.processor.getSFRSet().getSFR("T4CON");
            if(this.TyCONSFR != null) {
              this.TyCONSFR.addObserver(controlObserver);
            }
            this.TMRySFR = this.processor.getSFRSet().getSFR("TMR4");
            if(this.TMRySFR != null) {
              this.TMRySFR.addObserver(controlObserver);
            }
            this.PRySFR  = this.processor.getSFRSet().getSFR("PR4");
        }
        if( (thisPeripheral.getName().equalsIgnoreCase("OC7")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC8")) ||
                (thisPeripheral.getName().equalsIgnoreCase("OC9"))) {
            MPLABLogger.mplog.fine("Timer 6 is selected for output compare");
            this.TyCONSFR = this.processor.getSFRSet().getSFR("T6CON");
            if(this.TyCONSFR != null) {
              this.TyCONSFR.addObserver(controlObserver);
            }
            this.TMRySFR = this.processor.getSFRSet().getSFR("TMR6");
            if(this.TMRySFR != null) {
              this.TMRySFR.addObserver(controlObserver);
            }
            this.PRySFR = this.processor.getSFRSet().getSFR("PR6");
        }
      } else {
        MPLABLogger.mplog.fine("Timer 2 is selected for output compare");
        this.TyCONSFR = this.processor.getSFRSet().getSFR("T2CON");
        if(this.TyCONSFR != null) {
          this.TyCONSFR.addObserver(controlObserver);
        }
        this.TMRySFR = this.processor.getSFRSet().getSFR("TMR2");
        this.TMRySFR.addObserver(controlObserver);
        
        this.PRySFR = this.processor.getSFRSet().getSFR("PR2");
      }
    }

    // OCFLT and SIDL are only logged here; neither changes the behaviour set up by this method.
    if(faultCondition == 0) {
      MPLABLogger.mplog.fine("No PWM Fault condition has occured");
    } else {
      MPLABLogger.mplog.fine("PWM Fault condition has occured");
    }

    if(stopInIdleMode == 0) {
      MPLABLogger.mplog.fine("Output Compare will continue to operate in CPU mode");
    } else {
      MPLABLogger.mplog.fine("Output Compare will halt in CPU Idle mode");
    }

      // The pin is owned and set as an output before the mode cases drive its level.
      if (modeSelect >= 1 && modeSelect <= 7) {
        acquireOutputPin();
      }
      // Modes 1, 3, 4 and 5 start the pin low and mode 2 starts it high, so the first compare
      // action produces an edge. Every case except a faulted mode 7 clears a set OCFLT.
      switch((int)modeSelect) {
        // Covers OCM 0 and any value outside 1 to 7: the unit is disabled and selectedMode is
        // zeroed.
        default: {
          MPLABLogger.mplog.fine("Output compare is disabled");
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
            OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          this.disableOutputCompare();
          selectedMode = 0;
          break;
        }
        case 1: {
          MPLABLogger.mplog.fine("Single Compare Match Mode output driven high is selected");
          selectedMode = modeSelect;
          this.setOCxPinLow();
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
            OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          break;
        }
        case 2: {
          MPLABLogger.mplog.fine("Single Compare Match Mode output driven low is selected");
          selectedMode = modeSelect;
          this.setOCxPinHigh();
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
            OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          break;
        }
        case 3: {
          MPLABLogger.mplog.fine("Single Compare Match Mode toggle output is selected");
          selectedMode = modeSelect;
          this.setOCxPinLow();
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
              OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          break;
        }
        case 4: {
          MPLABLogger.mplog.fine("Dual Compare Match Mode single output pulse is selected");
          selectedMode = modeSelect;
          // Resetting count here is the only way, apart from disabling, to re-arm mode 4 after its
          // single pulse has left count at 6.
          this.count = 0;
          this.setOCxPinLow();
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
            OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          break;
        }
        // Mode 5 keeps the current count, so a pulse already under way carries on after the
        // rewrite.
        case 5: {
            MPLABLogger.mplog.fine("Dual Compare Match Mode single output pulse is selected");
            selectedMode = modeSelect;
            this.setOCxPinLow();
            if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
              OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
            }
            break;
        }
        case 6: {
          MPLABLogger.mplog.fine("PWM mode without fault protection input pin is selected");
          selectedMode = modeSelect;
          this.pwmMode = true;
          this.faultProtectionEnabled = false;
          // PWM starts high unless OCxR is 0; pwmOutput may then pull the pin low at once if TMRy
          // is already at or above OCxR.
          if(this.valueOCxR == 0) {
            this.setOCxPinLow();
          } else {
            this.setOCxPinHigh();
          }
          this.pwmOutput();
          if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
            OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
          }
          break;
        }
        case 7: {
          MPLABLogger.mplog.fine("PWM mode with fault protection input pin is selected");
          selectedMode = modeSelect;
          this.pwmMode = true;
          this.faultProtectionEnabled = true;
          if(this.valueOCxR == 0) {
            this.setOCxPinLow();
          } else {
            this.setOCxPinHigh();
          }
          this.pwmOutput();

          // The fault input is checked as soon as mode 7 is selected, not only on later updates.
          if(isFaultDetectedOnPin()) {
            // flag the fault in OCFLT
            setFaultState();
            setInterruptFlag();
            // perform high impedance on the output compare pin
            OCx.setIOState(Pin.IOState.INPUT);
          }  else {
            // Setting OUTPUT again restores a pin that an earlier fault turned into an input.
            OCx.setIOState(Pin.IOState.OUTPUT);
            if(OCxCON.hasField("OCFLT") && OCxCON.getFieldValue("OCFLT") == 1) {
              OCxCON.privilegedSetFieldValue(OutputCompareField.OCFLT.toString(), 0);
            }
          }

          break;
        }
      } // end switch
    setOCxRWriteable(!pwmMode);   // in PWM mode OCxR is reloaded from OCxRS on timer rollover
    // For mode 0 disableOutputCompare has usually released the pin already, so the
    // acquiredOutputPin check keeps the release from repeating.
    if ( selectedMode != 0) {
      acquireOutputPin();
    } else {  // selectedMode == 0
      if (acquiredOutputPin) {
        OCx.setIOState(prevIOState);
        OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
      }
      acquiredOutputPin = false;
    }
     }
    } catch(Exception ex){
    } finally {
        OCxCONinUpdateMethod = false;
    }
  }

  /**
   * Takes the OCx pin, saves its direction and drives it as an output, unless the pin is already
   * held.
   */
  private void acquireOutputPin() {
    if (!acquiredOutputPin) {
      OCx.acquireOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
      // The direction is saved after taking ownership but before switching to OUTPUT, so the
      // release paths put back whatever direction the pin had.
      prevIOState = OCx.getIOState();
      OCx.setIOState(Pin.IOState.OUTPUT);
      acquiredOutputPin = true;
    }
  }

  /**
   * Only logs; the new value is already held in valueOCxR, where the match helpers read it.
   */
  private void configureOnOCxRChange() {
    MPLABLogger.mplog.log(Level.INFO, "OCxR changed");
  }

  private void configureOnOCxRSChange() {
    MPLABLogger.mplog.log(Level.INFO, "OCxRS changed");
  }

  /**
   * Reads OCxIE through the field descriptors and mirrors it in isInterruptEnabled.
   */
  private void configureOnIECxChange() {
    long interruptForOutputCompareEnabled = getFieldValue(OutputCompareField.OutputCompareSFR.IECx.key(), OutputCompareField.OCxIE.key());
    if (interruptForOutputCompareEnabled == 0) {
      MPLABLogger.mplog.fine("Interrupt for Output Compare is disabled");
      isInterruptEnabled = false;
    } else {
      MPLABLogger.mplog.fine("Interrupt for Output Compare is enabled");
      isInterruptEnabled = true;
    }
  }

  private void configureOnIFSxChange() {
    MPLABLogger.mplog.log(Level.INFO, "IFSx changed");
  }

  private boolean isOutputCompareEnabled() {
    return this.isOCEnabled;
  }

  public void setOCxPinLow() {
    this.OCx.set(Pin.PinState.LOW);
  }

  public void setOCxPinHigh() {
    this.OCx.set(Pin.PinState.HIGH);
  }

  /**
   * Reads the pin through the pins map; a state other than LOW or HIGH leaves it unchanged.
   */
  public void toggleOCxPin() {
    switch(this.pins.get(OutputComparePin.OCx.key()).get()) {
      case LOW:
        this.setOCxPinHigh();
        break;
      case HIGH:
        this.setOCxPinLow();
        break;
      default:
    }
  }

  public boolean isFaultProtectionEnabled() {
    return false;
  }

  public boolean isOCxHigh() {
    boolean result = false;
    if(this.pins.get(OutputComparePin.OCx.key()).get() == Pin.PinState.HIGH) {
      result = true;
    }
    return result;
  }

  /**
   * Any state that is not HIGH counts as low here.
   */
  public boolean isOCxLow() {
    return (!this.isOCxHigh());
  }

  public boolean isOCFxSet() {
    boolean result = false;
    if(this.pins.get(OutputComparePin.OCFx.key()).get() == Pin.PinState.HIGH) {
      result = true;
    }
    return result;
  }

  /**
   * Sets OCxIF with an ordinary notifying write regardless of OCxIE, then sends a PERIPH_EVENT to
   * the peripheral observers.
   */
  private void setInterruptFlag() {
    this.setFieldValue(OutputCompareField.OutputCompareSFR.IFSx.key(), OutputCompareField.OCxIF.key(), 1, false, true);
    this.notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
  }

  /**
   * True only when the cached OCxR and the period register both read 0; the single-compare modes
   * then reset instead of acting.
   */
  public boolean areOCxRAndPRyClear() {
    boolean result = false;
    long valuePRy = PRySFR.read();
    if((valueOCxR == 0) && (valuePRy == 0)) {
      result = true;
    }
    return result;
  }

  public boolean areOCxRAndTMRyClear() {
    boolean result = false;
    long valueTMRy = TMRySFR.read();
    if((valueOCxR == 0) && (valueTMRy == 0)) {
      result = true;
    }
    return result;
  }

  /**
   * Picks the register pair from the selected timer: TMR4 gives TMR4/TMR5, TMR6 gives TMR6/TMR7,
   * and anything else gives TMR2/TMR3.
   */
  public boolean areOCxRAndTMRy32Clear() {
    boolean result = false;
    SFR TMRyL = sfrSet.getSFR("TMR2");
    SFR TMRyM = sfrSet.getSFR("TMR3");
    if(TMRySFR.getName().equalsIgnoreCase("TMR4")) {
      TMRyL = sfrSet.getSFR("TMR4");
      TMRyM = sfrSet.getSFR("TMR5");
    } else if(TMRySFR.getName().equalsIgnoreCase("TMR6")) {
      TMRyL = sfrSet.getSFR("TMR6");
      TMRyM = sfrSet.getSFR("TMR7");
    }

    // Only the low 16 bits of each half are tested, matching how the 32-bit count is formed in the
    // match helpers.
    long valueTMRyL = TMRyL.read() & 0xFFFFL;
    long valueTMRyM = TMRyM.read() & 0xFFFFL;
    if((valueOCxR == 0) && (valueTMRyL == 0) && (valueTMRyM == 0)) {
      result = true;
    }
    return result;
  }

  public boolean areOCxROCxRSAndPRyClear() {
    boolean result = false;
    long valuePRy = PRySFR.read();
    if((valueOCxR == 0) && (valueOCxRS == 0) && (valuePRy == 0)) {
      result = true;
    }
    return result;
  }
  
  /**
   * The test is exact equality, so a count that jumps past OCxR without landing on it is not a
   * match.
   */
  private boolean doTMRyandOCxRMatch() {
    boolean result = false;
    long tmrValue;
    tmrValue = TMRySFR.read();
    if(tmrValue == valueOCxR) {
      result = true;
    }
    return result;
  }

  /**
   * Uses the same pair selection as areOCxRAndTMRy32Clear.
   */
  private boolean doTMRy32andOCxRMatch() {
    boolean result = false;

    SFR TMRyL = sfrSet.getSFR("TMR2");
    SFR TMRyM = sfrSet.getSFR("TMR3");
    if(TMRySFR.getName().equalsIgnoreCase("TMR4")) {
      TMRyL = sfrSet.getSFR("TMR4");
      TMRyM = sfrSet.getSFR("TMR5");
    } else if(TMRySFR.getName().equalsIgnoreCase("TMR6")) {
      TMRyL = sfrSet.getSFR("TMR6");
      TMRyM = sfrSet.getSFR("TMR7");
    }
    long tmrValue;
    // Example: TMR4 0x1234 and TMR5 0x0001 give 0x11234, a match only if the cached OCxR holds
    // exactly that value.
    tmrValue = (TMRyL.read() & 0xFFFFL) + ((TMRyM.read() & 0xFFFFL) << 16);
    if(tmrValue == valueOCxR) {
      result = true;
    }
    return result;
  }

  private boolean doTMRyandOCxRSMatch() {
    boolean result = false;
    long tmrValue;
    tmrValue = TMRySFR.read();
    if(tmrValue == valueOCxRS) {
      result = true;
    }
    return result;
  }

  /**
   * Same pairing as the primary match, but the count is compared with the cached OCxRS to end a
   * pulse.
   */
  private boolean doTMRy32andOCxRSMatch() {
    boolean result = false;

    SFR TMRyL = sfrSet.getSFR("TMR2");
    SFR TMRyM = sfrSet.getSFR("TMR3");
    if(TMRySFR.getName().equalsIgnoreCase("TMR4")) {
      TMRyL = sfrSet.getSFR("TMR4");
      TMRyM = sfrSet.getSFR("TMR5");
    } else if(TMRySFR.getName().equalsIgnoreCase("TMR6")) {
      TMRyL = sfrSet.getSFR("TMR6");
      TMRyM = sfrSet.getSFR("TMR7");
    }
    long tmrValue;
    tmrValue = (TMRyL.read() & 0xFFFFL) + ((TMRyM.read() & 0xFFFFL) << 16);
    if(tmrValue == valueOCxRS) {
      result = true;
    }
    return result;
  }

  /**
   * Returns the unit to idle: makes OCxR writable, restores and releases the pin if held, clears
   * the mode flags and count, and removes the unit from the processor's active peripheral list
   * that configureOnOCxCONChange added it to. selectedMode is left for the caller to clear.
   */
  private void disableOutputCompare() {
    this.timerStarted = false;
    setOCxRWriteable(true);
    if (acquiredOutputPin) {
      OCx.setIOState(prevIOState);
      OCx.releaseOwnership(getRealPinNameFromKeyValue(OutputComparePin.OCx.key()));
      acquiredOutputPin = false;
    }
    this.pwmMode = false;
    this.faultProtectionEnabled = false;
    this.isOCEnabled = false;
    this.count = 0;
    this.processor.getPeripheralSet().removeFromActivePeripheralList(this);
  }

  private void setOCxRWriteable(boolean b) {
    // a zero write mask blocks ordinary writes to OCxR
    if (b) {
      // -1 sets every bit of the write mask, so all bits of OCxR accept ordinary writes again.
      OCxR.setWriteAndMask(-1);
    } else {
      OCxR.setWriteAndMask(0);
    }
  }
	
  /**
   * Reconfigures only when OCACLK changes from 0 to 1 or from 1 to 0, as tracked in preOCACLK, and
   * ignores other CFGCON changes. Unlike the control observer it does not filter on event type or
   * source.
   */
  protected class CFGCONObserver implements SFR.SFRObserver {

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        if(generator.getFieldValue(FIELD_OCACLK)==1){
            if(preOCACLK==0){
                configureOnOCxCONChange();
            }
        }else if(preOCACLK==1){
                configureOnOCxCONChange();
        }
        // Recorded after the comparison so the next event is judged against this value.
        preOCACLK = generator.getFieldValue(FIELD_OCACLK);
    }
    
  }


}

package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

/**
 * The Pause class encapsulates a method for pausing the simulation for later resumption on a user defined condition.
 */

public class Pause {

  protected static SCLDataStore sclDataStore = null;

  public enum PauseType{
    CYCLE,             // pause on a simulation cycle
    PC,                // pause on the simulator PC reaching an address
    VALUE_CHANGE,      // pause on a memory address or pin value changing
    SIGNAL,            // pause until an SCL signal value is nonzero
    /**
     * Ready once the buffer holds fewer than 20 values.
     */
    REG_INJEC_BUF_FULL // pause until the register injection buffer holds fewer than 20 values
  }

  /**
   * Long.MAX_VALUE marks unset fields; a targetCycle left at that value effectively never times
   * out.
   */
  protected long address = Long.MAX_VALUE;
  protected long oldValue = Long.MAX_VALUE;
  protected Memory fileMem = null;
  protected long mask = Long.MAX_VALUE;
  protected boolean changed = false;
  protected MemObserver memObserver = null;
  protected Pin.PinObserver pinObserver = null;
  protected Pin pin = null;
  protected Processor processor = null;
  protected RegisterInjection registerInjection = null;
  protected Symbol signal = null;
  protected long targetCycle = Long.MAX_VALUE;
  protected boolean timedOut = false;
  protected PauseType type = PauseType.CYCLE;

  /**
   * Create a Pause instance.
   *
   * This constructor is for simulation cycle based pauses.
   *
   * @param type The pause type; only PauseType.CYCLE uses the value
   * @param cycle The target simulation cycle
   */
  public Pause(PauseType type, long cycle) {
    commonInit( type );

    switch(type) {
    case CYCLE :
        targetCycle = cycle;
      break;
    default :
      break;
    }
  }

  /**
   * Create a Pause instance.
   *
   * This constructor is for memory map value change and
   * pc based pauses.
   *
   * @param type One of
   *             <ul>
   *               <li>PauseType.VALUE_CHANGE
   *               <li>PauseType.PC
   *             </ul>
   * @param addressValue The address on which to pause
   * @param secondValue The mask for memory changes, the simulation cycle
   *                    for a PC pause
   */
  public Pause(PauseType type, long addressValue, long secondValue) {
    commonInit( type );

    switch(type) {
      case VALUE_CHANGE :
        address = addressValue;
        mask = secondValue;
        // The baseline is read at construction, so only changes after this point count.
        oldValue = fileMem.ReadWord(addressValue);
        break;
      case PC :
          address = addressValue;
          // For PC pauses the second value becomes the timeout cycle, not an extra match
          // condition.
          targetCycle = secondValue;
        break;
      default :
        break;
    }
  }

  /**
   * Create a Pause instance.
   *
   * This constructor is for signal value pauses.
   *
   * @param type The pause type, normally PauseType.SIGNAL
   * @param signal The signal to check
   */
  public Pause(PauseType type, Symbol signal) {
    commonInit( type );
    this.signal = signal;
  }

  /**
   * Create a Pause instance.
   *
   * This constructor is for pin value change pauses.
   *
   * @param type The pause type; PauseType.VALUE_CHANGE observes the pin
   * @param pin The pin instance to base decisions on
   */
  public Pause(PauseType type, Pin pin) {
    commonInit( type );
    this.pin = pin;
    // Only VALUE_CHANGE attaches an observer; any other type keeps the pin without watching it,
    // and ready never returns true for it except on timeout.
    if( type == PauseType.VALUE_CHANGE) {
        pinObserver = new PObserver(pin.get());
        pin.addObserver(pinObserver);
    }
  }

  /**
     * Create a Pause instance.
     *
     * This constructor is for register injection buffer pauses.
     *
     * @param type The pause type, normally PauseType.REG_INJEC_BUF_FULL
     * @param injection The register injection whose buffer is checked
     */
    public Pause(PauseType type, RegisterInjection injection) {
      commonInit( type );
      registerInjection = injection;
    }

  protected final void commonInit(PauseType type) {
      this.type = type;
    SimulatorDataStore simDatastore = sclDataStore.getSimulatorDataStore();
    processor = simDatastore.getProcessor();
    fileMem = simDatastore.getSFRMemory();
  }

  /**
   * Perform anything required to release resources held by this step,
   * such as observers and listeners.
   */
  public void deInit() {
    if (memObserver != null) {
      ((Subject)fileMem).Detach(memObserver, null);
      memObserver = null;
    }
    if (pinObserver != null) {
      pin.removeObserver(pinObserver);
      pinObserver = null;
    }
  }


  public static void init(SCLDataStore newSclDataStore) {
    sclDataStore = newSclDataStore;
  }

  /**
   * Returns true if the pause is ready to exit, false otherwise.
   * <p>
   * After execution, the pause is automatically cleared of the
   * changed state.
   *
   * @return true if the pause is ready to exit, false otherwise
   */
  public boolean ready() {
    boolean retVal = false;
      // Reset on every call so timedOut reflects only this check.
      timedOut = false;

    switch(type) {
    case CYCLE :
        retVal = processor.getSimulationCycle() == targetCycle;
      break;
    case VALUE_CHANGE :
        if (address != Long.MAX_VALUE) {
          long newValue = fileMem.ReadWord(address);

          // Only masked bits count, for example mask 0x01 ignores changes in bit 1 and above; the
          // baseline moves forward only when a change is seen.
          changed = ((newValue & mask) ^ (oldValue & mask)) != 0;
          if (changed) {
            oldValue = newValue;
          }
        }
        // For pin pauses, changed is set asynchronously by PObserver and consumed here.
        retVal = changed;
        break;
    case PC :
        retVal = sclDataStore.getCurrentProcessorPC() == address;
        break;
    case REG_INJEC_BUF_FULL :
        if (registerInjection != null) {
            retVal = registerInjection.numberAvailableValues() < 20;
        }
        break;
    case SIGNAL :
       if (signal != null) {
        retVal = signal.getValue().getValueLong() != 0;
       }
      break;
    default :
      break;
    }
    // Every non-cycle pause also exits when the timeout cycle is reached, and is flagged as timed
    // out.
    if (!retVal && type != PauseType.CYCLE) {
        if (processor.getSimulationCycle() == targetCycle) {
            timedOut = true;
            retVal = true;
        }
    }
    // Clearing changed here means each detected change releases only one ready call.
    changed = false;
    return retVal;
  }

  /**
   * Get the exit type.  If true, the pause was the result of the timeoutCycle
   * being reached.
   *
   * @return true if the pause was triggered by the timeout
   */
  public boolean getTimedOut() {
    return timedOut;
  }

  /**
   * Set the timeout cycle for the pause.
   *
   * @param targetCycle The simulation cycle on which to timeout
   */
  public void setTimeoutCycle(long targetCycle) {
    this.targetCycle = targetCycle;
  }

  /**
   * Memory change observer class.
   */
  private class MemObserver implements Observer {
    /**
     * Update this object when memory has changed by comparing the
     * masked value at the pause address with the old value.
     *
     *  @param arg Information about the observable's change
     */
    public void Update(Object arg) {
      // Stops comparing once a change is latched, until ready clears the flag.
      if (!changed) {
        long newValue = fileMem.ReadWord(address);
        changed = ((newValue & mask) ^ (oldValue & mask)) != 0;
      }
    }
  }

  /**
   * Pin change observer class.
   *<p>
   * The old state is initialized at the time of object creation.  Whenever
   * the state of the pin changes, the changed flag of the pause is set.
   */
  private class PObserver implements Pin.PinObserver {
    private Pin.PinState oldState = Pin.PinState.LOW;

    /**
     * Create an instance of the pin transition pause observer.
     *
     * @param origState The original signal state
     */
    public PObserver(Pin.PinState origState) {
        oldState = origState;
    }

    /**
     * Check each transition to determine if we should pause.
     * @param generator The pin that generated the event
     * @param event The event id generated
     */
    public void update(Pin generator, PinEvent event) {
      if (event == PinEvent.PIN_CHANGED) {
        Pin.PinState newState = generator.get();

        // Pin events with no real change of state, such as a repeated HIGH, do not trigger the
        // pause.
        if (newState != oldState) {
          oldState = newState;
          changed = true;
        }
      }
    }
  }
}

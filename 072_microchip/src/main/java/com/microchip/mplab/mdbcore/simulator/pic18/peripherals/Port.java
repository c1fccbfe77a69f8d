package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Links one LAT/PORT/TRIS register group to the pins named by portID plus the bit number; a
 * missing register or pin is skipped.
 */
public class Port extends PeripheralDefault {
  protected Logger logger = MPLABLogger.mplog;
  protected String portID = null;
  protected Pin[] pins = null;
  protected ObserverPin[] observerPin = null;
  protected SFR sfrLAT = null;
  protected SFR sfrPORT = null;
  protected SFR sfrTRIS = null;
  protected ObserverLAT observerLAT = null;
  protected ObserverPORT observerPORT = null;
  protected ObserverTRIS observerTRIS = null;
  protected long valTRIS = 0xFF;
  /**
   * Shared guard for all observers: writes made while one observer is running would otherwise
   * notify the others and recurse.
   */
  protected boolean portInUpdateMethod = false;
  protected ObserverPORT portObserver = null;
  /**
   * One bit per pin index up to 31; the last entry is sign-extended, so pin 31 also covers every
   * bit above it.
   */
  protected static final long[] PIN_MASKS = {0x0000000000000001L, 0x0000000000000002L, 0x0000000000000004L, 0x0000000000000008L,
                                    0x0000000000000010L, 0x0000000000000020L, 0x0000000000000040L, 0x0000000000000080L,
                                    0x0000000000000100L, 0x0000000000000200L, 0x0000000000000400L, 0x0000000000000800L,
                                    0x0000000000001000L, 0x0000000000002000L, 0x0000000000004000L, 0x0000000000008000L,
                                    0x0000000000010000L, 0x0000000000020000L, 0x0000000000040000L, 0x0000000000080000L,
                                    0x0000000000100000L, 0x0000000000200000L, 0x0000000000400000L, 0x0000000000800000L,
                                    0x0000000001000000L, 0x0000000002000000L, 0x0000000004000000L, 0x0000000008000000L,
                                    0x0000000010000000L, 0x0000000020000000L, 0x0000000040000000L, 0xFFFFFFFF80000000L};
  /**
   * Replaced in init by the SFR word width in bits; until then no pins array exists.
   */
  protected int MAX_PINS = Integer.MAX_VALUE;
  protected static final String KEY_LAT = "LAT";
  protected static final String KEY_PORT = "PORT";
  protected static final String KEY_TRIS = "TRIS";

  protected class ObserverTRIS implements SFR.SFRObserver {
    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      if (!portInUpdateMethod) {
        try {
          portInUpdateMethod = true;
          switch (event) {
            case SFR_CHANGED:
              // A TRIS bit of 0 makes the pin an output and 1 makes it an input.
              valTRIS = generator.read();
              if (logger.isLoggable(Level.FINE)) {
                logger.fine("Peripheral " + name + " received changed notice for " + generator.getName());
              }

              // check each pin and set IOState accordingly
              for (int p = 0; p < MAX_PINS; p++) {
                Pin pin = pins[p];
                if (pin != null) {
                  long trisState = valTRIS & PIN_MASKS[p];
                  Pin.IOState ioState = pin.getIOState();
                  // Only INPUT and OUTPUT are switched; any other IOState a pin holds is left as
                  // it is.
                  if (((ioState == Pin.IOState.INPUT) && (trisState == 0))) {
                    pin.setIOState(Pin.IOState.OUTPUT);
                  } else if (((ioState == Pin.IOState.OUTPUT) && (trisState != 0))) {
                    pin.setIOState(Pin.IOState.INPUT);
                  }
                }
              }
              // Latch is driven first so newly made outputs show their LAT value in the PORT
              // read-back.
              outputLatchToPins();
              inputPortFromPins();
              break;

          }
        } finally {
          portInUpdateMethod = false;
        }
      }
    }
  }

  protected class ObserverLAT implements SFR.SFRObserver {

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      if (!portInUpdateMethod) {
        try {
          portInUpdateMethod = true;
          switch (event) {
            case SFR_CHANGED:
              if (logger.isLoggable(Level.FINE)) {
                logger.fine("Peripheral " + name + " received changed notice for " + generator.getName());
              }
              outputLatchToPins();
              inputPortFromPins();
              break;

          }
        } finally {
          portInUpdateMethod = false;
        }
      }
    }
  }

  protected class ObserverPORT implements SFR.SFRObserver {

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
      if (!portInUpdateMethod) {
        try {
          portInUpdateMethod = true;

          switch (event) {
            case SFR_CHANGED:
              // if the write was not initiated by a privileged process (i.e.upper or lower port instruction)
              //  copy the write data to the latch
              if (logger.isLoggable(Level.FINE)) {
                logger.fine("Peripheral " + name + " received changed notice for " + generator.getName());
              }
              if (sfrLAT != null) {
                // A write to PORT is copied into LAT, so the pins are driven from the latch below.
                sfrLAT.write(generator.read());
              }
              outputLatchToPins();
              inputPortFromPins();
              break;

          }
        } finally {
          portInUpdateMethod = false;
        }
      }
    }
  }

  protected class ObserverPin implements Pin.PinObserver {
    /**
     * Placeholder values until the constructor sets the real pin index.
     */
    protected int pin = Integer.MAX_VALUE;
    protected long pinMask = Long.MAX_VALUE;

    public ObserverPin(int pinNum) {
      pin = pinNum;
      pinMask = PIN_MASKS[pin];
    }

    @Override
    public void update(Pin generator, Pin.PinObserver.PinEvent event) {
      if (!portInUpdateMethod) {
        try {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine("Peripheral " + name + " received changed notice for " + generator.toString());
          }

          portInUpdateMethod = true;

          // Drives the latch value again when a pin turns digital output or changes owner; other
          // events only refresh PORT.
          if ((event == Pin.PinObserver.PinEvent.ANALOG_STATE_CHANGED) || (event == Pin.PinObserver.PinEvent.OWNER_CHANGE)) {
            if ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.OUTPUT)) {

              // make sure pin as it's set as per the LATCH
              long val = sfrLAT.read() & pinMask;
              if (val == 0) {
                pins[pin].set(Pin.PinState.LOW);
              } else {
                pins[pin].set(Pin.PinState.HIGH);
              }
            }
          }

          // in all instances, refresh input port from pin
          inputPortFromPins();
        } finally {
          portInUpdateMethod = false;
        }
      }
    }
  }

  public Port(String name) {
    super(name);
  }

  @Override
  public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
    super.init(DS, PD);

    Processor processor = dataStore.getProcessor();
    PinSet pinSet = processor.getPinSet();
    processor.getSFRSet();

    sfrLAT = getSFR(KEY_LAT);
    sfrPORT = getSFR(KEY_PORT);
    sfrTRIS = getSFR(KEY_TRIS);

    if (sfrLAT != null) {
      observerLAT = new ObserverLAT();
      sfrLAT.addObserver(observerLAT);
    }
    if (sfrPORT != null) {
      observerPORT = new ObserverPORT();
      sfrPORT.addObserver(observerPORT);
    }
    if (sfrTRIS != null) {
      observerTRIS = new ObserverTRIS();
      sfrTRIS.addObserver(observerTRIS);
    }

    // Assemble the ID for the port
    portID = "R" + PD.getParam(0).getPattern();
    // Parameter "VP" maps to the PBIO pin names rather than RVP.
    if (portID.equalsIgnoreCase("RVP")) {
      portID = "PBIO";
    }

    // Word size in bytes times 8, e.g. 1 byte gives 8 pins; indexes above 31 would run past
    // PIN_MASKS.
    MAX_PINS = dataStore.getSFRMemory().GetMemoryModel().WordSize() * 8;
    pins = new Pin[MAX_PINS];

    for (int p = 0; p < MAX_PINS; p++) {
      pins[p] = pinSet.getPin(portID + p);
    }

    /*--
     On the PIC18F2331, PIC18F2431 the MCLR Master Reset pin can be configured as an I/O
     pin RE3/MCLR. Suppose a simulation is configured to disable the MCLR pin at configuration time.
     The RE3/MCLR/VPP pin can then be used as an I/O pin. The pin is identified in the datasheet as
     RE3, but in MPLAB X IDE Simulation, the Stimulus dialog presents it as MCLR, since that is the pin’s
     highest precedence function.

     --*/
    String deviceName = dataStore.getDeviceName();
    if (portID.equalsIgnoreCase("RE") && (deviceName.equalsIgnoreCase("PIC18F2431") || deviceName.equalsIgnoreCase("PIC18F2331"))) {
      // Index 3 is the RE3 bit, so on these two parts the MCLR pin stands in for RE3.
      pins[3] = pinSet.getPin("MCLR");
    }

    observerPin = new ObserverPin[MAX_PINS];

    for (int p = 0; p < MAX_PINS; p++) {
      if (pins[p] != null) {
        observerPin[p] = new ObserverPin(p);
        // Observer is added before setIOState and acquireOwnership, so those calls may notify it
        // while the guard is still clear.
        pins[p].addObserver(observerPin[p]);

        // initalize as an input
        pins[p].setIOState(Pin.IOState.INPUT);

        // assign owership to our observer
        pins[p].acquireOwnership(portID + p);
      } else {
        observerPin[p] = null;
      }
    }

    // Clears the guard in case an observer callback during setup left it set.
    portInUpdateMethod = false;
  }

  @Override
  public void update() {
    // nops
  }

  protected void inputPortFromPins() {
    // note: set bits in the port (which are read only) via privileged write
    long newValue = sfrPORT.read();

    // update each bit depending on the state of the pin
    for (int p = 0; p < MAX_PINS; p++) {
      long pinMask = PIN_MASKS[p];

      Pin pin = pins[p];
      if (pin != null) {
        // if pin is low in digital mode, bit = 0
        Pin.PinState ps = pin.get();
        if (((ps == Pin.PinState.LOW)) || (pin.getADState() == Pin.ADState.ANALOG)) {
          // Analog pins always read as 0; a pin in neither LOW nor HIGH state leaves its bit
          // unchanged.
          newValue &= (~pinMask);         // and stays 0 for analog mode
        } else if (ps == Pin.PinState.HIGH) {
          newValue |= pinMask;
        }
      }
    }

    // output as privileged write
    sfrPORT.privilegedWrite(newValue);
  }

  protected void outputLatchToPins() {
    // read the value of the output latch (may be 0)
  if (sfrLAT == null) {
      return;
    }
    long latValue = sfrLAT.read();

    // for each connected pin
    for (int p = 0; p < MAX_PINS; p++) {
      Pin pin = pins[p];
      if (pin != null) {

        // get the pin mask
        long pinMask = PIN_MASKS[p];

        // if this pin is in digital mode and configured as an output
        if ((pin.getADState() == Pin.ADState.DIGITAL) && (pin.getIOState() == Pin.IOState.OUTPUT)) {
          // make sure pin as it's set as per the LATCH
          long val = latValue & pinMask;
          if (val == 0) {
            pins[p].set(Pin.PinState.LOW);
          } else {
            pins[p].set(Pin.PinState.HIGH);
          }
        }
      }
    }
  }

}

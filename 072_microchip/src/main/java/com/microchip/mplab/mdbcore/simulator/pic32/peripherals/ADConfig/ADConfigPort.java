/*
 * Maps analog-capable pins to port bits and drives their analog/digital state from the per-port
 * ANSELx registers, for ports A through J without I. init first builds the pin map, indexed as
 * port*32+bit, and then attaches one ObserverANSEL to each ANSEL register that exists. Each
 * observer pushes the register's current value to its pins straight away and afterwards reacts
 * only to bits that change. deInit detaches those observers again.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADConfig;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinPhysical;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.regex.Pattern;

public class ADConfigPort extends PeripheralDefault {
  private static final int MAX_PORTS   = 9;
  private static final int MAX_PINS    = 50;
  private static final int WORD_SIZE   = 32;
  private static final long[] PIN_MASKS = {0x00000001L,0x00000002L,0x00000004L,0x00000008L,0x00000010L,0x00000020L,0x00000040L,0x00000080L,
      0x00000100L,0x00000200L,0x00000400L,0x00000800L,0x00001000L,0x00002000L,0x00004000L,0x00008000L,
      0x00010000L,0x00020000L,0x00040000L,0x00080000L,0x00100000L,0x00200000L,0x00400000L,0x00800000L,
      0x01000000L,0x02000000L,0x04000000L,0x08000000L,0x10000000L,0x20000000L,0x40000000L,0x80000000L};
  private static final String PATTERN_PORT_PIN  = "R[A-J][0-9]+";  // Matches Rxn, where x is A-J and n is 0+
  private static final String PATTERN_AN        = "AN";
  private static final String[] PATTERN_RX      = {"RA", "RB", "RC", "RD", "RE", "RF", "RG", "RH", "RJ"};
  private static final String[] PATTERN_SFR_ANSEL   = {"ANSELA", "ANSELB", "ANSELC", "ANSELD", "ANSELE", "ANSELF", "ANSELG", "ANSELH", "ANSELJ"};
  /**
   * Indexed by port index times WORD_SIZE plus bit number; a slot with no AN pin mapped to it
   * stays null.
   */
  private Pin[]                 pins            = new Pin[(MAX_PORTS*WORD_SIZE)]; // Pins
  private ObserverANSEL[]       observerANSEL   = new ObserverANSEL[MAX_PORTS]; // Observers for ANSELx SFR
  private SFR[]                 sfrANSEL        = new SFR[MAX_PORTS]; // ANSELx SFR

  // ************************************************************************************************************* //

  public ADConfigPort(String name) {
    super(name);
  }

  // ************************************************************************************************************* //

  @Override
  public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
    super.init(DS, PD);


    buildPinMap();
    setupSFRs();
  }
  @Override
  public void deInit()
  {
    super.deInit();
    for (int i = 0; i < MAX_PORTS; i++)
    {
      if ((sfrANSEL[i] != null) && (observerANSEL[i] != null))
      {
        sfrANSEL[i].removeObserver(observerANSEL[i]);
        observerANSEL[i] = null;
      }
    }

  }

  private void buildPinMap()
  {
    Processor processor = dataStore.getProcessor();
    PinSet pinSet = processor.getPinSet();
    Pin p;
    PinPhysical pp;
    String signal;
    int mapLoc;
    int index;

    // Build a mapping of AN? analog pin names to the port Rnn names
    Pattern p1 = Pattern.compile(PATTERN_PORT_PIN);

    for (int i = 0; i < MAX_PINS; i++)
    {
      if ((p = pinSet.getPin(PATTERN_AN + i)) != null)
      {
        pp = ((PinDefault) p).getPin();

        for (int j = 0, max = pp.getNumSignals(); j < max; j++)
        {
          signal = pp.getSignal(j).getName();
          if (p1.matcher(signal).matches())
          {
            mapLoc = -1;
            // The port index is the position of the two-letter prefix in PATTERN_RX; a letter
            // missing from that list, such as I, leaves mapLoc at -1 and the pin unmapped.
            for (int k = 0; k < MAX_PORTS; k++)
            {
              if (signal.startsWith(PATTERN_RX[k]))
              {
                mapLoc = k * WORD_SIZE;
                break;
              }
            }
            if (mapLoc != -1)
            {
              // For signal RB5, mapLoc is 1*32 and index is 5, so the AN pin goes into slot 37;
              // bit numbers of 32 and above are dropped.
              index = Integer.decode(signal.substring(2)); // Grab the port bit number
              if ((index >= 0) && (index < WORD_SIZE)) {
                pins[mapLoc + index] = p;
              }
            }
            // Stops at the first port-style signal, whether or not it was mapped.
            break;
          }
        }
      }
    }
  }
  private void setupSFRs()
  {
    for (int i = 0; i < MAX_PORTS; i++)
    {
      // ANSEL(x)
      sfrANSEL[i] = this.retrieveSFR(PATTERN_SFR_ANSEL[i]);
      if (sfrANSEL[i] != null)
      {
        observerANSEL[i] = new ObserverANSEL(i);
        if (observerANSEL[i] != null)
          sfrANSEL[i].addObserver(observerANSEL[i]);
      }
    }
  }

  private class ObserverANSEL implements SFR.SFRObserver
  {
    private int         port;
    private long        prevVal;
    public ObserverANSEL(int idx)
    {
      port      = idx;
      prevVal   = sfrANSEL[port].read();
      long newVal = prevVal;
      // Seeding prevVal with the complement of the current value makes every one of the low 32
      // bits differ, so the first updatePins call sets the state of every mapped pin on the port.
      prevVal     = (prevVal ^ 0xffffffffl);
      updatePins(newVal);
      prevVal     = newVal;
    }
    public void update(SFR pgen, SFREvent pevent, SFREventSource psource)
    {
      if (pevent == SFREvent.SFR_CHANGED)
      {
        long newVal = pgen.read();
        // Writes that leave the register value unchanged are ignored.
        if (newVal != prevVal)
        {
          updatePins(newVal);
          prevVal = newVal;
        }
      }
    }
    private void updatePins(long newVal)
    {
      Pin pin;
      Pin.ADState curADState;
      // Note that this assumes WORD_SIZE == 32. If that ever changes, then the array PIN_MASKS needs to expand and this
      // code needs to adjust.
      for (int i = 0; i < 32; i++)
      {
        long newBit = newVal & PIN_MASKS[i];
        long oldBit = prevVal & PIN_MASKS[i];
        if (newBit != oldBit)
        {
          pin = pins[(port * WORD_SIZE) + i];
          if (pin != null)
          {
            curADState = pin.getADState();
            // A set ANSEL bit means ANALOG and a clear bit means DIGITAL, and setADState is called
            // only when the state actually differs. Example: with prevVal 0x1 and newVal 0x3, only
            // bit 1 changes, so pin port*32+1 becomes ANALOG.
            if ((newBit != 0) && (curADState != Pin.ADState.ANALOG))
            {
              pin.setADState(Pin.ADState.ANALOG);
            }
            else if ((newBit == 0) && (curADState != Pin.ADState.DIGITAL))
            {
              pin.setADState(Pin.ADState.DIGITAL);
            }
          }
        }
      }
    }
  }

}

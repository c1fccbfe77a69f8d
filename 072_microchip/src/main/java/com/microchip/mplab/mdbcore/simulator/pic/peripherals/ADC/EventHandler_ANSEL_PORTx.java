/*
 * Mirrors ANSEL-style register writes onto pin analog/digital modes. The port letter comes from
 * the last character of the register name, and only ports A to E are handled. updatePins then
 * walks the register's writable bits and sets the matching pin to analog where the bit is 1 and
 * digital where it is 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.SFR;

import java.util.Arrays;
import java.util.List;

public class EventHandler_ANSEL_PORTx implements SFR.SFRObserver
{
  ADC adc;
  PinSet pinSet;

  public EventHandler_ANSEL_PORTx(ADC adc)
  {
    super();
    this.adc = adc;
    this.pinSet = adc.getProcessor().getPinSet();
  }

    @Override
  public void update(SFR generator, SFREvent event, SFREventSource source)
  {
      String sfrName = generator.getName();
      String port_pin_type = "R";

      // For example, a register named ANSELB yields the port prefix RB.
      port_pin_type += sfrName.charAt(sfrName.length() - 1);

      if (port_pin_names.contains(port_pin_type))
      {
      updatePins(generator, port_pin_type);
      }
  }


  //  extract pin mode from SFR ANSEL
  void updatePins(SFR generator, String port_pin_type)
  {
        long mask = generator.getAccessMask();
        long value = generator.read();

        // Bits outside the access mask are skipped, and pin names such as RB3 that have no pin in
        // the set are ignored.
        for (int index = 0; index < 32; index++)
        {
            if (((mask >> index) & 1) == 1)
            {

                String port_pin_name = port_pin_type + index;
                Pin pin = pinSet.getPin(port_pin_name);

                if (pin != null)
                {
                    if (((value >> index) & 1) == 1)
                    {
                        pin.setADState(Pin.ADState.ANALOG);
                    }
                    else
                    {
                        pin.setADState(Pin.ADState.DIGITAL);
                    }
                }

            }
        }
    }

    List<String> port_pin_names = Arrays.asList("RA", "RB", "RC", "RD", "RE");
}

package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * A subclass that computes the reference from CVRCON and the VRef+, AVdd and AVss pins instead of
 * from pin selection. It keeps its own state and overrides initialization and update entirely.
 */
public class ComparatorReferenceSelect2 extends ComparatorReferenceSelect
{
  /**
   * Field: cSfrCVRCON
   * <p>
   * Type: SFR
   * <p>
   * The SFR associated with the CVRCON Settings register in the SFRSet
   */
  protected SFR cSfrCVRCON;
  
  /**
   * Field: cCVRCONObserver
   * <p>
   * Type: Observer
   * <p>
   * An observer for changes in the CVRCON SFR.
   */
  protected CVRCONObserver cCVRCONObserver;
  
  /**
   * Field: cCanAccessCVRCON
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that CVRCON can be viewed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessCVRCON;
  
  /**
   * Field: cPinVRefPlus
   * <p>
   * Type: Pin
   * <p>
   * The pin associated with the external reference.
   */
  protected Pin cPinVRefPlus;
  
  /**
   * Field: cVRefObserver
   * <p>
   * Type: Observer
   * <p>
   * An observer for changes in the VRef+ pin.
   */
  protected VRefObserver cVRefObserver;
  
  /**
   * Field: cCanAccessVRef
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that VRef+ can be viewed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessVRef;
  
  /**
   * Field: cPinAVdd
   * <p>
   * Type: Pin
   * <p>
   * The positive rail pin associated with the package.
   */
  protected Pin cPinAVdd;
  
  /**
   * Field: cAVddObserver
   * <p>
   * Type: Observer
   * <p>
   * An observer for changes in the VDD pin.
   */
  protected AVddObserver cAVddObserver;
  
  /**
   * Field: cCanAccessAVdd
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that AVDD can be viewed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessAVdd;
  
  /**
   * Field: cPinAVss
   * <p>
   * Type: Pin
   * <p>
   * The negative rail pin associated with the package.
   */
  protected Pin cPinAVss;
  
  /**
   * Field: cAVssObserver
   * <p>
   * Type: Observer
   * <p>
   * An observer for changes in the VSS pin.
   */
  protected AVssObserver cAVssObserver;
  
  /**
   * Field: cCanAccessAVss
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that AVSS can be viewed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessAVss;
  
  /**
   * Field: cActiveRefValue
   * <p>
   * Type: double
   * <p>
   * The value of the reference voltage that is passed to the
   * CoreModule
   */
  protected double cActiveRefValue;
  
  /**
   * Field: cActiveRefSrc
   * <p>
   * Type: double
   * <p>
   * The value of the reference voltage before scaling
   */
  protected double cActiveRefSrc;

  /**
   * Field: cRefValue
   * <p>
   * Type: double
   * <p>
   * The current value of the reference in/out pin VRef+
   */
  protected double cRefValue;
  
  /**
   * Field: cAVddValue
   * <p>
   * Type: double
   * <p>
   * The current value of the positive rail
   */
  protected double cAVddValue;

  /**
   * Field: cAVssValue
   * <p>
   * Type: double
   * <p>
   * The current value of the negative rail
   */
  protected double cAVssValue;

  /**
   * Field: cCVRENSet
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that EN bit of CVRCON is set.  False means it
   * is not.
   */
  protected boolean cCVRENSet;

  /**
   * Field: cCVRRSet
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that CVRR bit of CVRCON is set.  False means it
   * is not.
   */
  protected boolean cCVRRSet;

  /**
   * Field: cCVRSSSet
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that CVRSS bit of CVRCON is set.  False means it
   * is not.
   */
  protected boolean cCVRSSSet;
  
  /**
   * Field: cCVRValue
   * <p>
   * Type: int
   * <p>
   * The value of CVR bits (SFR values) in CVRCON
   */
  protected int cCVRValue;

  //**********************************************************************************************
    // <editor-fold defaultstate="collapsed" desc="Observer Classes">

  /**
   * Class: CVRCONObserver
   * <p>
   * Purpose:
   * <p>
   * A SFR observer to handle changes in the CVRCON register.
   */
  protected class CVRCONObserver implements SFR.SFRObserver
  {

    @Override
    public void update(SFR generator,
                       SFREvent event,
                       SFREventSource source)
    {
      if(cCanAccessCVRCON) // Confirm access
      {
        try
        {
          cCanAccessCVRCON = false; // Deny others access
          switch(event)
          {
            case SFR_CHANGED:
              // Event type 14 marks a CVRCON write; its raw value is decoded in
              // updateComparatorComponent.
              cCompUpdateEvent.cEventType = 14;
              cCompUpdateEvent.cSfrValue = cSfrCVRCON.read();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(event) statement.
        } // End of try-block for obtaining CVRCON monitor.
        finally
        {
          cCanAccessCVRCON = true; // Give others access.
        }
      }
    } // End of update method of CVRCON observer.
  } // End of class CVRCONObserver.

  /**
   * Class: VRefObserver
   * <p>
   * Purpose:
   * <p>
   * A pin observer to handle changes in the state of the reference voltage source (VRef+)
   * for the comparator.
   */
  protected class VRefObserver implements Pin.PinObserver
  {
    /**
     * Method: update
     * <p>
     * Method that's called by the GPIO pin(s) when they change value.
     * Passes the new analog value on to updateComparatorComponent.
     * @param   generator A reference to the GPIO generating the update.
     * @param   sourceName The name of the event from the GPIO.
     */
    @Override
    public void update(Pin generator,
                       PinEvent sourceName)
    {
      if(cCanAccessVRef) // Confirm access
      {
        try
        {
          cCanAccessVRef = false; // Deny others access
          switch(sourceName)
          {
            case PIN_CHANGED:
              // Event type 13 carries the VRef+ pin voltage; it is distinct from 3 and 4, which
              // carry AVdd and AVss.
              cCompUpdateEvent.cEventType = 13;
              cCompUpdateEvent.cPinAnalogValue = cPinVRefPlus.getAnalogValue();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(sourceName) statement.
        } // End of try-block for obtaining pin monitor.
        finally
        {
          cCanAccessVRef = true; // Give others access.
        }
      }
    }
  } // End of class VRefObserver.

  /**
   * Class: AVddObserver
   * <p>
   * Purpose:
   * <p>
   * A pin observer to handle changes in the state of the positive rail (AVdd)
   * for the comparator.
   */
  protected class AVddObserver implements Pin.PinObserver
  {
    /**
     * Method: update
     * <p>
     * Method that's called by the GPIO pin(s) when they change value.
     * Passes the new analog value on to updateComparatorComponent.
     * @param   generator A reference to the GPIO generating the update.
     * @param   sourceName The name of the event from the GPIO.
     */
    @Override
    public void update(Pin generator,
                       PinEvent sourceName)
    {
      if(cCanAccessAVdd) // Confirm access
      {
        try
        {
          cCanAccessAVdd = false; // Deny others access
          switch(sourceName)
          {
            case PIN_CHANGED:
              // Event type 3 is reused for AVdd, so inside this class a type-3 event always
              // updates cAVddValue.
              cCompUpdateEvent.cEventType = 3;
              cCompUpdateEvent.cPinAnalogValue = cPinAVdd.getAnalogValue();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(sourceName) statement.
        } // End of try-block for obtaining pin monitor.
        finally
        {
          cCanAccessAVdd = true; // Give others access.
        }
      }
    }
  } // End of class AVddObserver.

  /**
   * Class: AVssObserver
   * <p>
   * Purpose:
   * <p>
   * A pin observer to handle changes in the state of the negative rail (AVss)
   * for the comparator.
   */
  protected class AVssObserver implements Pin.PinObserver
  {
    /**
     * Method: update
     * <p>
     * Method that's called by the GPIO pin(s) when they change value.
     * Passes the new analog value on to updateComparatorComponent.
     * @param   generator A reference to the GPIO generating the update.
     * @param   sourceName The name of the event from the GPIO.
     */
    @Override
    public void update(Pin generator,
                       PinEvent sourceName)
    {
      if(cCanAccessAVss) // Confirm access
      {
        try
        {
          cCanAccessAVss = false; // Deny others access
          switch(sourceName)
          {
            case PIN_CHANGED:
              cCompUpdateEvent.cEventType = 4;
              cCompUpdateEvent.cPinAnalogValue = cPinAVss.getAnalogValue();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(sourceName) statement.
        } // End of try-block for obtaining pin monitor.
        finally
        {
          cCanAccessAVss = true; // Give others access.
        }
      }
    }
  } // End of class AVssObserver.
  // </editor-fold>

  /**
   * Method: Constructor
   * <p>
   * Stores the Simulator's data store, this peripheral's descriptor, and this
   * peripheral's default values in corresponding fields.
   * Clears all other fields in this object.
   *
   * @param dStore  A reference to the simulator data store.
   * @param pDesc   A reference to the peripheral descriptor class.
   * @param pDef    A reference to the peripheral default class.
   */
  public ComparatorReferenceSelect2(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef)
  {
    super(dStore, pDesc, pDef);
  }

  @Override
  public void initializeComparatorComponent(ComparatorConfiguration compConfig,
                                            ArrayList<ComparatorIntermoduleInterface> feedFrom,
                                            ArrayList<ComparatorIntermoduleInterface> feedTo,
                                            boolean internalUpdate)
  {
    cCompConfig = compConfig; // Store configuration for future reference
    cFeedFrom = feedFrom;
    cFeedTo = feedTo;

    // Register and pins are looked up by name directly in the processor's sets, not through the
    // configuration keys used by the base class.
    Processor processor = cDataStore.getProcessor();
    SFRSet sfrSet = processor.getSFRSet();
    PinSet pinSet = processor.getPinSet();

    // Set up the observers
    cSfrCVRCON = sfrSet.getSFR("CVRCON");
    cCVRCONObserver = new CVRCONObserver();
    cSfrCVRCON.addObserver(cCVRCONObserver);
    cCanAccessCVRCON = true;

    cPinVRefPlus = pinSet.getPin("Vref+");  
    cVRefObserver = new VRefObserver();
    cPinVRefPlus.addObserver(cVRefObserver);
    cCanAccessVRef = true;

    cPinAVdd = pinSet.getPin("Avdd");
    cAVddObserver = new AVddObserver();
    cPinAVdd.addObserver(cAVddObserver);
    cCanAccessAVdd = true;

    cPinAVss = pinSet.getPin("Avss");
    cAVssObserver = new AVssObserver();
    cPinAVss.addObserver(cAVssObserver);
    cCanAccessAVss = true;

    // Setup our initial references and callbacks
    cActiveRefValue = 0.0;
    cActiveRefSrc = 0.0;
    // Track values to compute reference value   
    cRefValue = cPinVRefPlus.getAnalogValue();
    cAVddValue = cPinAVdd.getAnalogValue();
    cAVssValue = cPinAVss.getAnalogValue();
    cCVRENSet = false;
    cCVRRSet = false;
    cCVRSSSet = false;
    cCVRValue = 0;

    // Allocate the preallocated object to signal
    // intermodule updates, used in updateComparatorComponent
    // to update the module watching this module.
    cCompUpdateEvent = new ComparatorUpdateEvent();

    // Decode the current CVRCON value and compute the starting reference
    cCompUpdateEvent.cEventType = 14;
    cCompUpdateEvent.cSfrValue = cSfrCVRCON.read();
    updateComparatorComponent(cCompUpdateEvent, internalUpdate);
  }

  @Override
  public void removeComparatorComponent(ComparatorConfiguration compConfig)
  {
  }

  @Override
  public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate)
  {
    if(cCompConfig.getGateReference().getState() == 1)
    {
      return; // done, no updates required
    }

    double newActiveRefValue = cActiveRefValue;

    // Determine update event and parse out update values
    switch(compUpdateEvent.cEventType)
    {
      case 3:
        cAVddValue = compUpdateEvent.cPinAnalogValue;
        break;

      case 14:
        // In CVRCON, bit 7 is the enable, bit 5 selects the range, bit 4 selects the source, and
        // bits 3:0 are the CVR step count, from 0 to 15.
        cCVRENSet = ((compUpdateEvent.cSfrValue & 0x80) != 0);
        cCVRRSet = ((compUpdateEvent.cSfrValue & 0x20) != 0);
        cCVRSSSet = ((compUpdateEvent.cSfrValue & 0x10) != 0);
        cCVRValue = (int) ((compUpdateEvent.cSfrValue) & 0xF);
        break;

      case 13:
        cRefValue = compUpdateEvent.cPinAnalogValue;
        break;

      case 4:
        cAVssValue = compUpdateEvent.cPinAnalogValue;
        break;
    }

    // Now let's calculate the computed active
    // reference value...

    if(cCVRENSet)
    {
      if(cCVRRSet)
      {
        // CVREF = [(VRSRC)(CVR<3:0>/24)]
        if(cCVRSSSet) // Use high voltage
        {
          cActiveRefSrc = (cRefValue - cAVssValue);
        }
        else // Use AVdd as high voltage
        {
          cActiveRefSrc = (cAVddValue - cAVssValue);
        }

        // High range: for example, CVR = 12 with AVdd = 5.0 and AVss = 0.0 gives 12/24 × 5.0 =
        // 2.5.
        newActiveRefValue = (((double) cCVRValue) / 24.0) * cActiveRefSrc;
      }
      else // In Low Range
      {
        // CVREF = [(VRSRC/4)+(CVR<3:0>/32)(VRSRC)]
        if(cCVRSSSet) // Use high voltage
        {
          cActiveRefSrc = (cRefValue);
        }
        else
        {
          // Without CVRSS, the low-range source is the supply rails, AVdd - AVss.
          cActiveRefSrc = (cAVddValue - cAVssValue);
        }

        // Low range: for example, CVR = 8 with VRef+ = 4.0 gives 4.0/4 + 8/32 × 4.0 = 2.0.
        newActiveRefValue = (cActiveRefSrc / 4.0) +
                (((double) cCVRValue) / 32.0) * cActiveRefSrc;
      }
    }
    else // Disabled
    {
      newActiveRefValue = (double) 0;
    }

      // Handle changes (or lack thereof)
    if(newActiveRefValue != cActiveRefValue)
    {
      cActiveRefValue = newActiveRefValue;
      for(ComparatorIntermoduleInterface f: cFeedTo)
      {
        // Downstream modules receive the result as event type 3, the same type the base class uses
        // for a reference value.
        f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 3, cActiveRefValue), internalUpdate);
      }
    }
  }
} // End of ComparatorReferenceSelect2

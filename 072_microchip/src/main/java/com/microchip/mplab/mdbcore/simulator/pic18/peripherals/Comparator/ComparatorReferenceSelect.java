package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <b>Purpose:</b>
 * </p>
 * This class models the reference voltage selection control, typically
 * controlled by the COMPCON0 register and/or the COMPCON1 register.
 * <p>
 * <b>Description:</b>
 * </p>
 * This class is instantiated by the {@link ComparatorCoreModule} object and configured
 * using the same {@link ComparatorConfiguration} object.  It then registers
 * observers to all the relevant SFRs that control the selection of the reference
 * voltage used to reference the compare operation of the core module.
 * This class accesses all required data from the {@link ComparatorCoreModule}
 * object, the SimulationDataStore, and all configurations specified by the
 * ComparatorConfiguration configuration class.
 */
public class ComparatorReferenceSelect implements ComparatorIntermoduleInterface
{
  /**
   * Field: cDataStore
   * <p>
   * Type: SimulatorDataStore
   * <p>
   * A reference to the simulator data store.
   */
  protected SimulatorDataStore cDataStore;
  
  /**
   * Field: cPeriphDesc
   * <p>
   * Type: SimulatorDataStore.PeriphDesc
   * <p>
   * A reference to the object that describes the peripheral to the simulator.
   */
  protected SimulatorDataStore.PeriphDesc cPeriphDesc;
  
  /**
   * Field: cPeriphDefault
   * <p>
   * Type: PeripheralDefault
   * <p>
   * The reference to this COMPARATOR module's default values for the
   * registers of this peripheral.
   */
  protected PeripheralDefault cPeriphDefault;

  /**
   * Field: cCompConfig
   * <p>
   * Type: ComparatorConfiguration
   * <p>
   * The selected configuration for this comparator's core module.
   */
  ComparatorConfiguration cCompConfig;
  
  // Variables associated with COMPxCON.

  /**
   * Field: cCOMPxCONObserver
   * <p>
   * Type: COMPCONObserver
   * <p>
   * An observer for changes in the value of COMPxCON.
   */
  protected COMPCONObserver cCOMPxCONObserver;
  
  /**
   * Field: cCanAccessCOMPCON
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that COMPxCON can be accessed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessCOMPCON;
  
  /**
   * Field: cSfrCMCON
   * <p>
   * Type: SFR
   * <p>
   * The reference to the SFR object corresponding to the COMPCONx register 
   * within this instantiation's SFRSet.
   */
  protected SFR cSfrCMCON;

  // Variables associated with CMxCON1.

  /**
   * Field: cCOMPxCON1Observer
   * <p>
   * Type: COMPCON1Observer
   * <p>
   * An observer for changes in the value of COMPxCON1.
   */
  protected COMPCON1Observer cCOMPxCON1Observer;
  
  /**
   * Field: cCanAccessCOMPCON1
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that COMPxCON1 can be accessed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessCOMPCON1;
  
  /**
   * Field: cSfrCMCON1
   * <p>
   * Type: SFR
   * <p>
   * The reference to the SFR object corresponding to the COMPCON1 register 
   * within this instantiation's SFRSet.
   */
  protected SFR cSfrCMCON1;

  // Variables associated with input pins and reference voltages.

  /**
   * Field: cPinCxINp
   * <p>
   * Type: Pin
   * <p>
   * The currently selected reference pin of this comparator.
   */
  protected Pin cPinCxINp;

  /**
   * Field: cPinCxIN0p
   * <p>
   * Type: Pin
   * <p>
   * The pin on the package of this device associated with reference input 0.
   * Not all devices have this pin.
   */
  protected Pin cPinCxIN0p;
  
  /**
   * Field: cPinCxIN1p
   * <p>
   * Type: Pin
   * <p>
   * The pin on the package of this device associated with reference input 1.
   * Not all devices have this pin.
   */
  protected Pin cPinCxIN1p;
  
  /**
   * Field: cPinCxIN2p
   * <p>
   * Type: Pin
   * <p>
   * The pin on the package of this device associated with reference input 2.
   * Not all devices have this pin.
   */
  protected Pin cPinCxIN2p;
  
  /**
   * Field: cPinCxIN3p
   * <p>
   * Type: Pin
   * <p>
   * The pin on the package of this device associated with reference input 3.
   * Not all devices have this pin.
   */
  protected Pin cPinCxIN3p;
  

  /**
   * Field: cPinCxINRefMap
   * <p>
   * Type: HashMap<Integer,Pin>
   * <p>
   * Key value is the reference input number 0, 1, 2 or 3 corresponding 
   * to one of four selectable reference pins.
   */
  protected Map<Integer,Pin> cPinCxINRefMap;

  /**
   * Field: cCxINpObserver
   * <p>
   * Type: CxINpObserver
   * <p>
   * An observer for changes in the state of the input Cx-pin.
   */
  protected CxINpObserver cCxINpObserver;
  
  /**
   * Field: cCanAccessCxINp
   * <p>
   * Type: boolean
   * <p>
   * Set to true means that Cx VINp can be accessed.  False means that access
   * should be denied because someone else currently has the monitor.
   * Needed to handle simultaneous access conditions.
   */
  protected boolean cCanAccessCxINp;

  // Variables for virtual fields of the COMPCON register.

  /**
   * Field: cBitNumCxCM
   * <p>
   * Type: long
   * <p>
   * The bit number field describing how far to shift the register value
   * to the right to place the CxCM field at the LSB (right side) of
   * the virtual field value.
   */ 
  protected long cBitNumCxCM;
  
  
  /**
   * Field: cBitMaskCxCM
   * <p>
   * Type: long
   * <p>
   * The bit mask used with COMPXCON Reg to read/write the current CxCM bits.
   */
  protected long cBitMaskCxCM;
  
  /**
   * Field: cBitNumCxR
   * <p>
   * Type: long
   * <p>
   * The bit number field describing how far to shift the register value
   * to the right to place the CxR field at the LSB (right side) of
   * the virtual field value.
   */ 
  protected long cBitNumCxR;
  
  /**
   * Field: cBitMaskCxR
   * <p>
   * Type: long
   * <p>
   * The bit mask used with COMPXCON Reg to read/write the current CxR bit.
   */
  protected long cBitMaskCxR;
    
  /**
   * Field: cBitNumCxSEL
   * <p>
   * Type: long
   * <p>
   * The bit number field describing how far to shift the register value
   * to the right to place the CxSEL field at the LSB (right side) of
   * the virtual field value.
   */
  protected long cBitNumCxSEL;

  /**
   * Field: cBitMaskCxSEL
   * <p>
   * Type: long
   * <p>
   * The bit mask used with COMPXCON1 Reg to read/write the current CxSEL bits.
   */
  protected long cBitMaskCxSEL;
  
  // Miscellaneous fields, three of which are shared with subclasses.

  /**
   * Field: cCompUpdateEvent
   * <p>
   * Type: ComparatorUpdateEvent
   * <p>
   * Container holding the elements that describe a Comparator intermodule
   * event - for use in signaling updates with other Comparator components.
   */
  protected ComparatorUpdateEvent cCompUpdateEvent;
  
  /**
   * Field: cFeedFrom
   * <p>
   * Type: ArrayList<ComparatorIntermoduleInterface>
   * <p>
   * The array list, if any, holding information about which Comparator component
   * has already been configured that should cause update events to be fed to
   * this instantiation of this object.
   */
  protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
  
  /**
   * Field: cFeedTo
   * <p>
   * Type: ArrayList<ComparatorIntermoduleInterface>
   * <p>
   * The array list, if any, holding information about which Comparator component
   * has already been configured that is awaiting update events from this
   * instantiation of this object.
   */
  protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;

  /**
   * Field: cCxINpPinRefValue
   * <p>
   * Type: double
   * <p>
   * The latest reference voltage value.
   */
  protected double cCxINpPinRefValue;
  
  /**
   * Field: cLastMode
   * <p>
   * Type: long
   * <p>
   * The result of masking COMPxCON with cBitMaskCxCM and cBitMaskCxR
   * - which essentially is the last mode of the register;
   * used to determine if a change in the register has affected
   * a change in this mode.
   */
  protected long cLastMode;
  
  /**
   * Field: cLastSecondary
   * <p>
   * Type: long
   * <p>
   * The result of masking COMPxCON1 with cBitMaskCxSEL - which essentially
   * returns the CxSEL field bits - used to determine if the selected
   * reference has changed.
   */
  protected long cLastSecondary;
    
  /**
   * Field: cCisSelect
   * <p>
   * Type: int
   * <p>
   * The selected reference from the CxSEL bits of the COMPxCON1 register.
   */
  protected int cCisSelect;

  /**
   * Field: cRefSelect
   * <p>
   * Type: int
   * <p>
   * The selected reference from the CxR bits of the COMPxCON register.
   */
  protected int cRefSelect;
  
  /**
   * Method: Constructor
   * <p>
   * Stores the Simulator's data store, this peripheral's descriptor, and this
   * peripherals default values in corresponding fields.
   * Clears all other fields in this object.
   * @param dStore  A reference to the simulator data store.
   * @param pDesc   A reference to the peripheral descriptor class.
   * @param pDef    A reference to the peripheral default class.
   */
  public ComparatorReferenceSelect(SimulatorDataStore dStore,
                                    SimulatorDataStore.PeriphDesc pDesc,
                                    PeripheralDefault pDef)
  {
    cDataStore = dStore;
    cPeriphDesc = pDesc;
    cPeriphDefault = pDef;
    
    cCOMPxCONObserver = null;
    cCOMPxCON1Observer = null;
    cCxINpObserver = null;
    cCxINpPinRefValue = 0;
    
    // -1 is outside any masked register value, so the first register event always differs from the
    // stored mode and forces an initial call to handleSelectionChanges.
    cLastMode = -1;
    // Same sentinel as cLastMode: the first COMPXCON1 event always counts as a change of the
    // selected reference.
    cLastSecondary = -1;
    cCisSelect = 0;
    cRefSelect = 0;
    cSfrCMCON = null;
    cSfrCMCON1 = null;
    
    // These flags start true so the first notification on each source is processed; each observer
    // clears its flag only while it is running.
    cCanAccessCOMPCON = true;
    cCanAccessCOMPCON1 = true;
    cCanAccessCxINp = true;
  }

  //**********************************************************************************************
  // <editor-fold defaultstate="collapsed" desc="Observer Classes">
  
  /**
   * Class: COMPCONObserver
   * <p>
   * Purpose:
   * <p>
   * An SFR observer to handle changes in the COMPCONx register.
   */
  protected class COMPCONObserver implements SFR.SFRObserver
  {
    @Override
    public void update(SFR generator,
                       SFREvent event,
                       SFREventSource source)
    {
      // Re-entrancy guard: a notification that arrives while this observer is still handling an
      // earlier one is dropped rather than handled recursively.
      if(cCanAccessCOMPCON) // Confirm access
      {
        try
        {
          cCanAccessCOMPCON = false; // Deny others access
          // No event case is handled here, so a COMPXCON write never reaches
          // updateComparatorComponent as event type 0 through this observer.
          switch(event)
          {
            default:
              break;
          } // End of switch(event) statement.
        } // End of try-block for obtaining COMPCON monitor.
        finally
        {
          // Restored in finally so an exception inside the handler cannot leave the register
          // permanently ignored.
          cCanAccessCOMPCON = true; // Give others access.
        }
      }
    } // End of update method of COMPCON observer.
  } // End of class COMPCONObserver.
  
  /**
   * Class: COMPCON1Observer
   * <p>
   * Purpose:
   * <p>
   * An SFR observer to handle changes in the COMPCON1x register.
   */
  protected class COMPCON1Observer implements SFR.SFRObserver
  {
    @Override
    public void update(SFR generator,
                       SFREvent event,
                       SFREventSource source)
    {
      if(cCanAccessCOMPCON1) // Confirm access
      {
        try
        {
          cCanAccessCOMPCON1 = false; // Deny others access
          switch(event)
          {
            case SFR_CHANGED:
              // Event type 1 tells updateComparatorComponent to treat cSfrValue as COMPXCON1 and
              // recompute the secondary selection.
              cCompUpdateEvent.cEventType = 1;
              // The shared cCompUpdateEvent is reused for every notification, so its fields must
              // be set fully before each call.
              cCompUpdateEvent.cSfrValue = cSfrCMCON1.read();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(event) statement.
        } // End of try-block for obtaining COMPCON1 monitor.
        finally
        {
          cCanAccessCOMPCON1 = true; // Give others access.
        }
      }
    } // End of update method of COMPCON1 observer.
  } // End of class COMPCON1Observer.
  
  /**
   * Class: CxINpObserver
   * <p>
   * Purpose:
   * <p>
   * A pin observer to handle changes in the state of the selected
   * reference voltage source of the comparator.
   */
  protected class CxINpObserver implements Pin.PinObserver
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
      if(cCanAccessCxINp) // Confirm access
      {
        try
        {
          cCanAccessCxINp = false; // Deny others access
          switch(sourceName)
          {
            case PIN_CHANGED:
              // Event type 3 carries a new analog value of the currently selected reference pin.
              cCompUpdateEvent.cEventType = 3;
              // Reads from cPinCxINp, the pin chosen by handleSelectionChanges, which is the only
              // pin this observer is attached to.
              cCompUpdateEvent.cPinAnalogValue = cPinCxINp.getAnalogValue();
              updateComparatorComponent(cCompUpdateEvent, false);
              break;
            default:
              break;
          } // End of switch(sourceName) statement.
        } // End of try-block for obtaining pin monitor.
        finally 
        {
          cCanAccessCxINp = true; // Give others access.
        }
      }
    } // End of update method of Cx INp pin observer.
  } // End of class CxINpObserver.
  // </editor-fold>
  
  //**********************************************************************************************
  // <editor-fold defaultstate="collapsed" desc="Interface Methods">
  
  @Override
  public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate)
  {
    cCompConfig = compConfig; // Store configuration for future reference
    cFeedFrom = feedFrom;
    cFeedTo = feedTo;
    
    // Setup our references and callbacks
    String CXCM = null;
    String CXR = null;
    String CXSEL = null;
    
    // Masks and shifts default to zero, so any field not used by the chosen input style masks to 0
    // and never causes a mode change.
    cBitNumCxCM = 0;
    cBitMaskCxCM = 0;
    cBitNumCxR = 0;
    cBitMaskCxR = 0;
    cBitNumCxSEL = 0;
    cBitMaskCxSEL = 0;
   
    // Set which bits we will be looking at in the registers
    switch(cCompConfig.cCompRefInput)
    {
    case 0:
    case 1:
      // The field name is built from the comparator number. For example, comparator 2 gives "C2R"
      // and "C2RSEL".
      CXR = "C" + cCompConfig.cCompNumber + "R";
      CXSEL = "C" + cCompConfig.cCompNumber + "RSEL";
      break;
    case 2:
    case 3:
    case 4:
    case 5:
      CXCM = "CM";
      // CM sits in the low three bits of COMPXCON, giving mode values 0 to 7. For example, a
      // register value of 0x0E gives CM = 6.
      cBitNumCxCM = 0;
      cBitMaskCxCM = 0x07;
      break;
    case 6:
      CXR = "CREF";
      break;
    }
    
    if(CXCM != null)
    {
      cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
      cCOMPxCONObserver = new COMPCONObserver();
      cSfrCMCON.addObserver(cCOMPxCONObserver);
      cCanAccessCOMPCON = true;
    }

    // This can run after the CXCM block, but the two are exclusive by input style, so only one
    // observer is added to COMPXCON.
    if(CXR != null)
    {
      cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
      cCOMPxCONObserver = new COMPCONObserver();
      cSfrCMCON.addObserver(cCOMPxCONObserver);
      cCanAccessCOMPCON = true;

      cBitNumCxR = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXR);
      cBitMaskCxR = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXR);
    }
    
    if(CXSEL != null)
    {
      cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
      cCOMPxCON1Observer = new COMPCON1Observer();
      cSfrCMCON1.addObserver(cCOMPxCON1Observer);
      cCanAccessCOMPCON1 = true;
       
      cBitNumCxSEL = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXSEL);
      cBitMaskCxSEL = cCompConfig.getFieldBitMaskFromKeys("COMPXCON1", CXSEL);
    }
    
    // Not all of the following will exist for every device.
    try
    {
      cPinCxIN0p = cCompConfig.getPinFromKey("VIN0REF+");
    }
    catch(Exception e)
    {
      cPinCxIN0p = null;
    }
    
    try
    {
      cPinCxIN1p = cCompConfig.getPinFromKey("VIN1REF+");
    }
    catch(Exception e)
    {
      cPinCxIN1p = null;
    }
    
    try
    {
      cPinCxIN2p = cCompConfig.getPinFromKey("VIN2REF+");
    }
    catch(Exception e)
    {
      cPinCxIN2p = null;
    }
    
    try
    {
      cPinCxIN3p = cCompConfig.getPinFromKey("VIN3REF+");
    }
    catch(Exception e)
    {
      cPinCxIN3p = null;
    }
    
    // Before any selection change, the reference defaults to input 0, which may be null on devices
    // without that pin.
    cPinCxINp = cPinCxIN0p;
    // Missing pins are stored as null values, so get() on keys 0 to 3 can return null;
    // handleSelectionChanges checks for this before observing.
    cPinCxINRefMap = new HashMap<Integer,Pin>();
    cPinCxINRefMap.put(0, cPinCxIN0p);
    cPinCxINRefMap.put(1, cPinCxIN1p);
    cPinCxINRefMap.put(2, cPinCxIN2p);
    cPinCxINRefMap.put(3, cPinCxIN3p);
    
    // Allocate the preallocated object to signal 
    // intermodule updates, used in updateComparatorComponent 
    // to update the module watching this module.
    cCompUpdateEvent = new ComparatorUpdateEvent();
  }
  
  @Override
  public void removeComparatorComponent(ComparatorConfiguration compConfig)
  {
  }
  
  @Override
  public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate)
  {    
    // While the gate reference reads 1, every event is ignored, including register writes. Cached
    // mode and values stay unchanged until a later event.
    if(cCompConfig.getGateReference().getState() == 1)
    {
      return; // done, no updates required
    }
    
    // Capture the state of the register before change, to see if it changes
    long mode = cLastMode;
    long secondary = cLastSecondary;

    int refSelect = cRefSelect;
    double newValue = cCxINpPinRefValue;
    
    // Determine update event and parse out update values
    switch(compUpdateEvent.cEventType)
    {
    case 0:
      // Only the CM and CxR bits are kept, so writes to other bits of COMPXCON do not count as
      // mode changes.
      mode = compUpdateEvent.cSfrValue & (cBitMaskCxCM | cBitMaskCxR);
      break;
    case 1:
      secondary = compUpdateEvent.cSfrValue & cBitMaskCxSEL;
      break;
    case 3:
      // Pin events skip reselection unless a register event changed mode or secondary.
      newValue = compUpdateEvent.cPinAnalogValue;
      break;
    }
    
    // Account for updates that affect mode of operation
    // If mode changes, new value is based on others...
    // We update value below
    if(mode != cLastMode ||
       secondary != cLastSecondary)
    {
      // Reselection replaces any pin value just received, since the reference may now be a
      // different pin or a fixed voltage.
      newValue = handleSelectionChanges(mode, secondary);
      cLastMode = mode;
      cLastSecondary = secondary;
    }
    
    // Send update, if change
    if(newValue != cCxINpPinRefValue)
    {
      cCxINpPinRefValue = newValue;
      for(ComparatorIntermoduleInterface f: cFeedTo)
      {
        // A fresh event is allocated per listener, so receivers never share this module's reusable
        // cCompUpdateEvent.
        f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber, 3, cCxINpPinRefValue), internalUpdate);
      }
    }
  } // End of update method.
  
  // </editor-fold>

  //**********************************************************************************************
  // <editor-fold defaultstate="collapsed" desc="Handler Methods">
  
  /**
   * Method: handleSelectionChanges
   * <p>
   * Called when one of the selection registers for the reference
   * voltage is changes.  Called from the updateComparatorComponent
   * method.
   * <p>
   * The return value is the appropriate reference voltage for the set
   * produced.
   * @param mode
   * @param secondary
   * @return 
   */
  protected double handleSelectionChanges(long mode, long secondary)
  {
    int cm;
    int cr;
    int sel;
    double newValue = 0.0;
    boolean getValue = false;
    
    // Remove old reference value, if required
    if(cCxINpObserver != null)
    {
      // Change to current pin value... it's now different
      if(cPinCxINp != null)
      {
        cPinCxINp.removeObserver(cCxINpObserver);
      }
    }
    else
    {
      // First selection: create the pin observer
      cCxINpObserver = new CxINpObserver();
    }

    // Set new values and capture voltage
    switch (cCompConfig.cCompRefInput)
    {
      case 0:
      case 1:
        cr =  (int)((mode & cBitMaskCxR) >>> cBitNumCxR);
        
        if(cr == 0)
        {
          // CMREF == VIN0-
          cPinCxINp = cPinCxINRefMap.get(0);
          getValue = true;
        }
        else
        {
          // sel is computed but not used, so every nonzero CxR gives the fixed 1.024 whatever
          // CxRSEL holds.
          sel = (int)((secondary & cBitMaskCxSEL) >>> cBitNumCxSEL);
          // VIN{sel}-
          newValue = 1024.0 / 1000.0;
        }
        break;
      case 2:
        cm = (int)((mode & cBitMaskCxCM) >>> cBitNumCxCM);
        switch(cm)
        {
          case 6: // CVREF
            newValue = 1024.0 / 1000.0;
            break;
          case 7: // COMPX pins disconnected
            newValue = 0.0;
            break;
          default:
            cPinCxINp = cPinCxINRefMap.get(0);
            getValue = true;
            break;
        }
        break;
      case 3:
        cm =  (int)((mode & cBitMaskCxCM) >>> cBitNumCxCM);
        switch(cm)
        {
          case 1: // COMP1OUT->CPP1OUT
            newValue = 0.0;
            break;
          case 6: // CVREF
            newValue = 1024.0 / 1000.0;
            break;
          case 7: // COMPX pins disconnected
            newValue = 0.0;
            break;
          case 4: // VIN1-
          case 5: // VIN1-
            // This looks at pin regardless of TRIS setting
            cPinCxINp = cPinCxINRefMap.get(1);
            getValue = true;
            break;
          case 2: // VIN0-
          // Cases 2 and 3 fall through into default and select input 0.
          case 3: // VIN0-
            // This looks at pin regardless of TRIS setting
          default:
            cPinCxINp = cPinCxINRefMap.get(0);
            getValue = true;
            break;
        }
        break;
      case 4:
        cm =  (int)((mode & cBitMaskCxCM) >>> cBitNumCxCM);
        switch(cm)
        {
          case 0: // COMP1OUT->CPP1OUT, COMP2OUT->CPP2OUT
            newValue = 0.0;
            break;
          case 6: // CPREF
            newValue = 1024.0 / 1000.0;
            break;
          case 7: // Comparator outputs disabled
            newValue = 0.0;
            break;
          case 4: // VIN1- on 2, POL controlled by COMP control reg
          case 5: // VIN1- on both inputs
            // This looks at pin regardless of TRIS setting
            cPinCxINp = cPinCxINRefMap.get(1);
            getValue = true;
            break;
          case 1: // VIN0- on both inputs
          case 2: // VIN0- on 2, POL controlled by COMP control reg
          case 3: // COMP1OUT->CPP1OUT (not sent to COMP2/CPP2OUT)
          default:
            // This looks at pin regardless of TRIS setting
            cPinCxINp = cPinCxINRefMap.get(0);
            getValue = true;
            break;
        }
        break;
      case 5:
        cm =  (int)((mode & cBitMaskCxCM) >>> cBitNumCxCM);
        switch(cm)
        {
          case 0: // COMP1OUT->CPP1OUT, COMP2OUT->CPP2OUT
            newValue = 0.0;
            break;
          case 1: // COMP1OUT->CPP1OUT 
            newValue = 0.0;
            break;
          case 6: // CPREF
            newValue = 1024.0 / 1000.0;
            break;
          case 7: // Comparator outputs disabled
            newValue = 0.0;
            break;
          case 2: // VIN0- on 2, POL controlled by COMP control reg
          case 3: // COMP1OUT->CPP1OUT  (not sent to COMP2 input?)
            // This looks at pin regardless of TRIS setting
          default:
            // default sits before cases 4 and 5 here; only 0, 1, 6 and 7 take fixed values, 4 and
            // 5 use input 1, and everything else uses input 0.
            cPinCxINp = cPinCxINRefMap.get(0);
            getValue = true;
            break;
          case 4: // VIN1- on 2, POL controlled by COMP control reg
          case 5: // VIN1- on both
            // This looks at pin regardless of TRIS setting
            cPinCxINp = cPinCxINRefMap.get(1);
            getValue = true;
            break;
        }
        break;
        
      case 6:
        cr =  (int)((mode & cBitMaskCxR) >>> cBitNumCxR);
        
        if(cr == 0) 
        {
          // VIN0
          cPinCxINp = cPinCxINRefMap.get(0);
          getValue = true;
        }
        else
        {
          newValue = 1024.0 / 1000.0;
        }
        break;
    }
    
    // If the selected pin is absent on this device, no observer is attached and the value stays at
    // its 0.0 default.
    if(cPinCxINp != null && getValue)
    {
      cPinCxINp.addObserver(cCxINpObserver);
      newValue = cPinCxINp.getAnalogValue();
    }
    
    return newValue;
  } // End of handleSelectionChanges method.
  
  // </editor-fold>
} // End of class ComparatorReferenceSelect.

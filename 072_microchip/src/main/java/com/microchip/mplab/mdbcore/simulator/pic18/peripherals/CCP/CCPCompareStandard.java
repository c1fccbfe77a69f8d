/*
 * Simulates the compare side of one CCP module: the low nibble written to CCPxCON picks a mode
 * handler, and that handler watches the selected timer's low byte and acts whenever the timer pair
 * equals the CCPRx pair. configure() must run after init() and before any mode change, since it
 * resolves the pin and registers, starts on TMR1 and builds the table from mode number to handler.
 * A mode change tears down with the Mode 0 handler (release the pin, drop both observers) before
 * the new handler's init() attaches fresh observers. On a match a handler drives or toggles the
 * pin, sets the interrupt flag in the PIR register, and in mode 0xB may notify peripheral
 * observers. A second observer on the timer control register moves the timer observer when the
 * compare timer selection changes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class CCPCompareStandard extends PeripheralDefault
{
   //
   // References
   //
   protected SimulatorDataStore                 cDataStore;
   protected SimulatorDataStore.PeriphDesc      cPeriphDesc;
   
   /**
    * Current mode nibble. Because it starts at 0, a first write of mode 0 is ignored by
    * processCCPCON().
    */
   protected int                           cMode              = 0;
   /**
    * Level that Mode 2 writes on its next match; it is inverted after each write so that
    * successive matches toggle the pin.
    */
   protected Pin.PinState                  cLastCCPXPinState;
   
   //
   // Data members
   //
   String                                  cPinCCPXName;
   protected Pin                           cPinCCPX;
   protected SFR                           cSfrPIRX;
   protected SFR                           cSfrCCPXCON;
   protected SFR                           cSfrCCPRXH;
   protected SFR                           cSfrCCPRXL;
   protected SFR                           cSfrTMRControl;
   protected SFR                           cSfrTMRXH;
   protected SFR                           cSfrTMRXL;
   
   /**
    * Bit number of the interrupt flag inside cSfrPIRX, copied from the configuration, which
    * resolves it by trying several field names.
    */
   protected long                          CCP_PINBIT_CCPXIF;
   
   /**
    * Both observers are null while no compare mode is active; setTimerUsageAndObservation()
    * creates them and the Mode 0 handler removes and clears them.
    */
   protected TimerObserver                 cTimerObserver;
   protected TMRControlObserver            cTMRControlObserver;
   /**
    * Number of the timer whose TMRnH/TMRnL registers are being compared; it is also passed in the
    * timer special event of mode 0xB.
    */
   protected int                           cTimerSelect;
   protected boolean                       cCanAccessCCP         = true;
   protected boolean                       cCanAccessCCPCON      = true;
   protected boolean                       cCanAccessTimer       = true;
   protected boolean                       cCanAccessTMRControl  = true;

   //
   // The following data members are initialized in configure().
   //
   Map<Integer, CCPModeHandler>          cModeHandlerMap;
   /**
    * Handler for the current mode. It stays null until a mode with a handler is selected, so a
    * timer event before then would find no handler.
    */
   CCPModeHandler                        cModeHandler;
   CCPConfiguration                      cConfiguration;
   CCPTimerScheme                        cTimer;

   //
   // Public methods
   //
   
   //
   // Constructor
   //
   public CCPCompareStandard(String name)
   {
      super(name);
      // Timer 0 stands for "none chosen yet"; configure() still points the timer registers at TMR1
      // until a mode selects the real timer.
      cTimerSelect = 0;
   }
   
   //
   // Initialize the base class in the framework.
   //
   public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
   {
      // The store and descriptor are kept for the getSFR/getPin lookups that configure() makes
      // afterwards.
      super.init(dStore, pDesc);
      cDataStore     = dStore;
      cPeriphDesc    = pDesc;
   }

   public void configure(CCPConfiguration cfg)
   {
      cConfiguration = cfg;
      cTimer         = new CCPTimerScheme(cConfiguration);
      
      // Information relevant for the peripheral.
      // Get the pins, SFRs, and other raw data out of the simulator
      // configuration.  Note that these are per instance of this class.

      cPinCCPXName                  = getRealPinNameFromKeyValue("CCPX");
      // The pin is owned through the real pin name resolved from the "CCPX" key, so acquire and
      // release both use cPinCCPXName.
      cPinCCPX                      = getPin("CCPX");
      cSfrPIRX                      = getSFR("CCPXIF");
      cSfrCCPXCON                   = getSFR("CCPXCON");
      cSfrCCPRXH                    = getSFR("CCPRXH");
      cSfrCCPRXL                    = getSFR("CCPRXL");
      // Starts on TMR1 so the registers are never null; setTimerUsageAndObservation() swaps in the
      // timer chosen by the timer scheme.
      cSfrTMRXH                     = getSFR("TMR1H");
      cSfrTMRXL                     = getSFR("TMR1L");
      // The timer control register is optional. If the lookup throws it stays null, and no control
      // observer is ever attached, so the compare timer is fixed when the mode is entered.
      try
         { cSfrTMRControl           = getSFR("TMRCON"); }
      catch (Exception e)
         { cSfrTMRControl           = null; }

      cTimerObserver                = null;
      cTMRControlObserver           = null;
      // Seeds the Mode 2 toggle state with the pin's level at configure time.
      cLastCCPXPinState             = cPinCCPX.get();

      // No handler is active until a mode is selected.
      cModeHandler                  = null;
      cModeHandlerMap               = new HashMap<Integer, CCPModeHandler>();
      // Every nibble from 0 to 15 gets an entry; modes 1 and 3, and mode 2 when excluded, stay
      // null, and processCCPCON() ignores writes that select them.
      for (int i=0; i<16; i++)
         cModeHandlerMap.put(i, null);
      
      // Determine what we can support.
      cModeHandlerMap.put(0x0, new Mode0_Handler());
      // Mode 2 (toggle on match) gets a handler only when its exclusion bit is clear, for example
      // a mask of 0x2 leaves it null.
      long cModeExclusionMask       = cConfiguration.cModeExclusionMask;
      if ((cModeExclusionMask&cConfiguration.PWM_MODE_EXCLUDE_MODE_2)==0)
         cModeHandlerMap.put(0x2, new Mode2_Handler());
      // Nibbles 4 to 7 and 0xC to 0xF get the Mode 0 handler, which only tears down; this class
      // drives no pin or flag in those modes.
      cModeHandlerMap.put(0x4, new Mode0_Handler());
      cModeHandlerMap.put(0x5, new Mode0_Handler());
      cModeHandlerMap.put(0x6, new Mode0_Handler());
      cModeHandlerMap.put(0x7, new Mode0_Handler());
      cModeHandlerMap.put(0x8, new Mode8_Handler());
      cModeHandlerMap.put(0x9, new Mode9_Handler());
      cModeHandlerMap.put(0xA, new Mode10_Handler());
      // Mode 0xB is chosen by the special event flags in this order: DISABLED gives the
      // teardown-only handler, otherwise USE_MODE_10 gives flag-only behaviour, and anything else
      // gives the special event handler.
      if ((cConfiguration.cSpecialEventSelect&CCPConfiguration.SPECIAL_EVENT_DISABLED)!=0)
         cModeHandlerMap.put(0xB, new Mode0_Handler());
      else if ((cConfiguration.cSpecialEventSelect&CCPConfiguration.SPECIAL_EVENT_USE_MODE_10)!=0)
         cModeHandlerMap.put(0xB, new Mode10_Handler());
      else
         cModeHandlerMap.put(0xB, new Mode11_Handler());
      cModeHandlerMap.put(0xC, new Mode0_Handler());
      cModeHandlerMap.put(0xD, new Mode0_Handler());
      cModeHandlerMap.put(0xE, new Mode0_Handler());
      cModeHandlerMap.put(0xF, new Mode0_Handler());
      
      CCP_PINBIT_CCPXIF             = cConfiguration.cPinBitCCPxIF;
   }

   // Switch to the handler for the mode in the low nibble of CCPxCON.
   public void processCCPCON(int v)
   {
      // Only the mode bits count; for example, a write of 0x29 gives mode 9.
      v &= 0x0F;

      // Rewriting the same mode does nothing, so observers and pin state are not reset.
      if (cMode == v)
         return;
      
      // Teardown before the new handler's init() keeps each timer SFR from gaining a second
      // observer, because every init() that calls setTimerUsageAndObservation() creates new
      // observer objects.
      if (v!=0)
         cModeHandlerMap.get(0x0).init();
      
      // For a nibble with no handler the teardown above has still run, but cMode and cModeHandler
      // keep their old values.
      CCPModeHandler newHandler = cModeHandlerMap.get(v);
      if (newHandler != null)
      {
         cMode = v;
         cModeHandler = newHandler;
         cModeHandler.init();
      }
   }

   //
   // Observer to update the internal state in response to events.
   //
   protected class TimerObserver implements SFR.SFRObserver
   {
      public void update(final SFR generator, final SFR.SFRObserver.SFREvent event,
                         final SFR.SFRObserver.SFREventSource eventSource)
      {
         // Reentry guard: any update arriving while the handler is running, for example from the
         // register reads during the compare, is dropped. The finally block clears the guard even
         // if the handler throws.
         if (cCanAccessTimer)
         {
            try
            {
               cCanAccessTimer = false;
               switch(event)
               {
                  case SFR_CHANGED:
                  {
                     // Runs on every change of the timer low byte; the handler itself decides
                     // whether the full 16-bit values match.
                     cModeHandler.update();
                  }
                  break;
                     
                  default:
                  break;
               }
            }
            finally
               { cCanAccessTimer = true; }
         }
      }
   }

   protected class TMRControlObserver implements SFR.SFRObserver
   {
      public void update(final SFR generator, final SFR.SFRObserver.SFREvent event,
                         final SFR.SFRObserver.SFREventSource eventSource)
      {
         if (cCanAccessTMRControl)
         {
            try
            {
               cCanAccessTMRControl = false;
               switch(event)
               {
                  case SFR_CHANGED:
                  {
                     // On a control write the compare timer is looked up again; for example, if it
                     // becomes 3, the observer moves from the old TMRnL to TMR3L and later
                     // compares read TMR3H/TMR3L.
                     int tSel = cTimer.getCmpTimer(cConfiguration.cCCPNumber);
                     if (tSel != cTimerSelect)
                     {
                        // The observer must come off the old low byte before cSfrTMRXL is
                        // overwritten, or the old timer would keep calling it.
                        cSfrTMRXL.removeObserver(cTimerObserver);
                     
                        cSfrTMRXH                     = getSFR("TMR"+tSel+"H");
                        cSfrTMRXL                     = getSFR("TMR"+tSel+"L");
                     
                        cSfrTMRXL.addObserver(cTimerObserver);
                        cTimerSelect = tSel;
                     }
                  }
                  break;
                     
                  default:
                  break;
               }
            }
            finally
               { cCanAccessTMRControl = true; }
         }
      }
   }

   //
   // Compare mode handlers
   //
   protected class Mode0_Handler extends CCPModeHandler
   {
      /**
       * Teardown shared by mode 0 and all modes this class doesn't drive. Each step checks for
       * null, so it is also harmless when nothing was set up.
       */
      public void init()
      {
         // Release the pin just in case it was accidentally left taken
         cPinCCPX.releaseOwnership(cPinCCPXName);
         
         if (cTMRControlObserver!=null)
         {
            if (cSfrTMRControl!=null)
               cSfrTMRControl.removeObserver(cTMRControlObserver);
            // Clearing the references is what lets the next setTimerUsageAndObservation() start
            // from a clean state.
            cTMRControlObserver              = null;
         }

         if (cTimerObserver!=null)
         {
            cSfrTMRXL.removeObserver(cTimerObserver);
            cTimerObserver                   = null;
         }
      }
   }

   protected class Mode2_Handler extends CCPModeHandler
   {
      public void init()
      {
         cPinCCPX.acquireOwnership(cPinCCPXName);
         // Todo - use reload registers to determine the state, not the
         //        odd toggle of the current state
         cLastCCPXPinState = cPinCCPX.get();
         // The state is inverted here so that the first match drives the pin to the opposite of
         // its level at mode entry; for example, a HIGH pin goes LOW on the first match and HIGH
         // on the second.
         if (cLastCCPXPinState==Pin.PinState.HIGH)
            cLastCCPXPinState       = Pin.PinState.LOW;
         else
            cLastCCPXPinState       = Pin.PinState.HIGH;
         
         setTimerUsageAndObservation();
      }
      public void update()
      {
         if (compareCCPRandTimerMatch())
         {  
            // The flag is set after the pin is written, and the next level is flipped ready for
            // the following match.
            cPinCCPX.set(cLastCCPXPinState);
            if (cLastCCPXPinState==Pin.PinState.HIGH)
               cLastCCPXPinState       = Pin.PinState.LOW;
            else
               cLastCCPXPinState       = Pin.PinState.HIGH;
            cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
         }
      }
   }

   protected class Mode8_Handler extends CCPModeHandler
   {
      public void init()
      {
         // The pin is taken and forced low on entry so that the match drives a visible low-to-high
         // edge; Mode 9 is the mirror image.
         cPinCCPX.acquireOwnership(cPinCCPXName);
         cPinCCPX.set(Pin.PinState.LOW);

         setTimerUsageAndObservation();
      }
      public void update()
      {
         if (compareCCPRandTimerMatch())
         {  
            cPinCCPX.set(Pin.PinState.HIGH);
            cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
         }
      }
   }

   protected class Mode9_Handler extends CCPModeHandler
   {
      public void init()
      {
         cPinCCPX.acquireOwnership(cPinCCPXName);
         cPinCCPX.set(Pin.PinState.HIGH);

         setTimerUsageAndObservation();
      }
      public void update()
      {
         if (compareCCPRandTimerMatch())
         {  
            cPinCCPX.set(Pin.PinState.LOW);

            cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
         }
      }
   }

   protected class Mode10_Handler extends CCPModeHandler
   {
      public void init()
      {
         // Mode 10 never takes the pin, so the pin stays with whatever owns it after the Mode 0
         // teardown.
         setTimerUsageAndObservation();
      }
      public void update()
      {
         if (compareCCPRandTimerMatch())
         {
            cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
         }
      }
   }

   protected class Mode11_Handler extends CCPModeHandler
   {
      public void init()
      {
         setTimerUsageAndObservation();
      }
      public void update()
      {
         if (compareCCPRandTimerMatch())
         {
            cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
            // The two triggers are independent flags, so a "TA" setting sends both events: first
            // one carrying the compare timer number, then one with the fixed value 10.
            if ((cConfiguration.cSpecialEventSelect&CCPConfiguration.SPECIAL_EVENT_TRIGGER_TIMER)!=0)
               notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, 
                                  new CCPEvent(cTimerSelect,
                                               1));
            // Special event trigger for the A/D converter.
            if ((cConfiguration.cSpecialEventSelect&CCPConfiguration.SPECIAL_EVENT_TRIGGER_AD)!=0)
               notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, 
                                  new CCPEvent(10,
                                               1));
         }
      }
   }
   
   //
   // Utility functions.
   //
   protected boolean compareCCPRandTimerMatch()
   {
      // Low bytes are compared first and the high bytes are read only when the low bytes are
      // equal; a match needs both pairs to be equal.
      if (cSfrCCPRXL.readWithNotify()==cSfrTMRXL.readWithNotify())
         if (cSfrCCPRXH.readWithNotify()==cSfrTMRXH.readWithNotify())
            return true;

      return false;
   }

   /**
    * Sets up observation for a compare mode: chooses the timer from the timer scheme and CCP
    * number, points the timer registers at it, and attaches the timer observer to its low byte,
    * plus the control observer when a control register exists.
    */
   protected void setTimerUsageAndObservation()
   {
      int tSel = cTimer.getCmpTimer(cConfiguration.cCCPNumber);
      
      cTimerSelect                  = tSel;
      cSfrTMRXH                     = getSFR("TMR"+tSel+"H");
      cSfrTMRXL                     = getSFR("TMR"+tSel+"L");
      
      if (cSfrTMRControl!=null)
      {
         cTMRControlObserver        = new TMRControlObserver();
         cSfrTMRControl.addObserver(cTMRControlObserver);
      }

      // Only the low byte is watched, so a change that touches only the high byte does not trigger
      // a compare.
      cTimerObserver                = new TimerObserver();
      cSfrTMRXL.addObserver(cTimerObserver);
   }
}

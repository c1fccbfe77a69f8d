package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Capture function of a standard CCP module. In the capture modes of CCPxCON (4: every falling
 * edge, 5: every rising edge, 6: every 4th rising edge, 7: every 16th rising edge) an edge on the
 * CCPx pin copies the selected timer (TMRxH:TMRxL) into CCPRxH:CCPRxL and sets CCPxIF. The pin
 * stays an input; the module only observes it.
 */
public class CCPCaptureStandard extends PeripheralDefault
{
   //
   // References
   //
   protected SimulatorDataStore                 cDataStore;
   /**
    * Starts at 0 with no handler set, so a first processCCPCON(0) returns at once and never runs
    * the mode 0 init.
    */
   protected SimulatorDataStore.PeriphDesc      cPeriphDesc;

   protected int                           cMode              = 0;
   /**
    * Pin level at the last pin update. An edge needs both this and the new level, so it is
    * reloaded whenever a capture mode starts.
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
   protected SFR                           cSfrTMRXH;
   protected SFR                           cSfrTMRXL;

   protected long                          CCP_PINBIT_CCPXIF;

   protected PinObserver                   cPinObserver;
   /**
    * Starts at 0 while configure looks up TMR1. Unless getCapTimer returns 0, the first capture
    * therefore looks the timer SFRs up again by name.
    */
   protected int                           cTimerSelect;
   /**
    * Shared by all capture handlers and reset each time a capture mode is entered, so a prescaler
    * count never carries over from another mode.
    */
   protected int                           cEdgeCount         = 0;
   /**
    * Reentrancy guard: false while a pin update is being handled.
    */
   protected boolean                       cCanAccessPin      = true;

   //
   // The following data members are initialized in configure().
   //
   Map<Integer, CCPModeHandler>          cModeHandlerMap;
   CCPModeHandler                        cModeHandler;
   CCPConfiguration                      cConfiguration;
   CCPTimerScheme                        cTimer;

   //
   // Constructor
   //
   public CCPCaptureStandard(String name)
   {
      super(name);
      cTimerSelect = 0;
   }

   //
   // Initialize the base class in the framework.
   //
   public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
   {
      super.init(dStore, pDesc);
      cDataStore     = dStore;
      cPeriphDesc    = pDesc;
   }

   /**
    * Must run after init(), since the pin and SFR lookups use the peripheral description. It
    * leaves the module with no active handler.
    */
   public void configure(CCPConfiguration cfg)
   {
      cConfiguration = cfg;
      cTimer         = new CCPTimerScheme(cConfiguration);

      cPinCCPXName                  = getRealPinNameFromKeyValue("CCPX");
      cPinCCPX                      = getPin("CCPX");
      cSfrPIRX                      = getSFR("CCPXIF");
      cSfrCCPXCON                   = getSFR("CCPXCON");
      cSfrCCPRXH                    = getSFR("CCPRXH");
      cSfrCCPRXL                    = getSFR("CCPRXL");
      cSfrTMRXH                     = getSFR("TMR1H");
      cSfrTMRXL                     = getSFR("TMR1L");

      cPinObserver                  = null;
      // Reference level for edge detection until a capture mode reloads it in its init.
      cLastCCPXPinState             = cPinCCPX.get();

      // No handler is active until a mode is selected; modes 1 and 3 have none.
      cModeHandler                  = null;
      cModeHandlerMap               = new HashMap<Integer, CCPModeHandler>();
      for (int i=0; i<16; i++)
         cModeHandlerMap.put(i, null);

      // The compare and PWM modes belong to other CCP functions. Here they only release the pin
      // observer.
      cModeHandlerMap.put(0x0, new Mode0_Handler());
      cModeHandlerMap.put(0x2, new Mode0_Handler());
      cModeHandlerMap.put(0x4, new CaptureHandler(false, 1));
      cModeHandlerMap.put(0x5, new CaptureHandler(true, 1));
      // Rising edges, every 4th. Edges 1 to 3 are only counted; the 4th captures and resets the
      // count to 0.
      cModeHandlerMap.put(0x6, new CaptureHandler(true, 4));
      cModeHandlerMap.put(0x7, new CaptureHandler(true, 16));
      for (int i=0x8; i<=0xF; i++)
         cModeHandlerMap.put(i, new Mode0_Handler());

      CCP_PINBIT_CCPXIF             = cConfiguration.cPinBitCCPxIF;
   }

   // Switch to the handler for the mode in the low nibble of CCPxCON.
   public void processCCPCON(int v)
   {
      // Only the mode bits count, so a write of 0x35 selects mode 5.
      v &= 0x0F;

      // Rewriting the current mode keeps the observer and the edge count as they are.
      if (cMode == v)
         return;

      // Any nonzero mode first drops the previous mode's pin observer through the mode 0 handler,
      // so the pin is never observed twice.
      if (v!=0)
         cModeHandlerMap.get(0x0).init();

      CCPModeHandler newHandler = cModeHandlerMap.get(v);
      // An unsupported mode leaves cMode and the current handler unchanged.
      if (newHandler != null)
      {
         cMode = v;
         cModeHandler = newHandler;
         cModeHandler.init();
      }
   }

   //
   // Observer of the CCPx pin: each change is passed to the active capture handler.
   //
   protected class PinObserver implements Pin.PinObserver
   {
      @Override
      public void update(Pin generator, Pin.PinObserver.PinEvent event)
      {
         // A pin change raised while a handler runs, for example by the handler itself, is
         // dropped, not queued.
         if (cCanAccessPin)
         {
            try
            {
               // The finally block restores the guard even when the handler throws, so later pin
               // changes are still seen.
               cCanAccessPin = false;
               if ((event == Pin.PinObserver.PinEvent.PIN_CHANGED) && (cModeHandler != null))
                  cModeHandler.update();
            }
            finally
               { cCanAccessPin = true; }
         }
      }
   }

   //
   // Capture mode handlers
   //
   protected class Mode0_Handler extends CCPModeHandler
   {
      public void init()
      {
         if (cPinObserver!=null)
         {
            cPinCCPX.removeObserver(cPinObserver);
            cPinObserver                     = null;
         }
      }
   }

   /**
    * Captures on every rising or every falling edge, or on every 4th or 16th rising edge (the
    * prescaler), counting edges from the moment the mode is entered.
    */
   protected class CaptureHandler extends CCPModeHandler
   {
      protected final boolean  cRising;
      protected final int      cEdgesPerCapture;

      public CaptureHandler(boolean rising, int edgesPerCapture)
      {
         cRising           = rising;
         cEdgesPerCapture  = edgesPerCapture;
      }

      public void init()
      {
         // The count and the reference level are reset before the observer is attached, so the
         // first change is judged against the level at mode entry.
         cEdgeCount                    = 0;
         cLastCCPXPinState             = cPinCCPX.get();
         cPinObserver                  = new PinObserver();
         cPinCCPX.addObserver(cPinObserver);
      }

      public void update()
      {
         Pin.PinState state = cPinCCPX.get();
         boolean edge;
         if (cRising)
            edge = (cLastCCPXPinState == Pin.PinState.LOW) && (state == Pin.PinState.HIGH);
         else
            edge = (cLastCCPXPinState == Pin.PinState.HIGH) && (state == Pin.PinState.LOW);
         // Updated on every change, edge or not, so a LOW-HIGH-LOW sequence gives one rising and
         // one falling transition.
         cLastCCPXPinState = state;

         if (edge)
         {
            cEdgeCount++;
            if (cEdgeCount >= cEdgesPerCapture)
            {
               cEdgeCount = 0;
               captureTimer();
            }
         }
      }
   }

   //
   // Utility functions.
   //

   // Copies the timer selected for capture into CCPRxH:CCPRxL and sets the interrupt flag.
   protected void captureTimer()
   {
      int tSel = cTimer.getCapTimer(cConfiguration.cCCPNumber);
      if (tSel != cTimerSelect)
      {
         // For example, tSel 3 makes later captures read TMR3H and TMR3L.
         cSfrTMRXH                     = getSFR("TMR"+tSel+"H");
         cSfrTMRXL                     = getSFR("TMR"+tSel+"L");
         cTimerSelect                  = tSel;
      }
      // The low byte is read first, as the hardware latches the high byte on that read.
      long low  = cSfrTMRXL.read();
      long high = cSfrTMRXH.read();
      // Both capture bytes are stored before CCPxIF is set.
      cSfrCCPRXL.write(low);
      cSfrCCPRXH.write(high);
      cSfrPIRX.setBit(CCP_PINBIT_CCPXIF);
   }
}

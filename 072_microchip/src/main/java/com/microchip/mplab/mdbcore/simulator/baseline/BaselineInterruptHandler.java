/*
 * Drives core interrupt entry for baseline devices with a small state machine that advances one
 * step per checkForInterrupts call. init caches STATUS, INTCON0, INTCON1, the stack and the
 * program counter, creates the CORE interrupt set and hands this handler to each InterruptCore
 * peripheral. When GIE is set and a CORE interrupt is pending, the machine requests extra cycles
 * and then clears GIE. It either pushes the PC and jumps to address 4, or resets through MCLR when
 * in a power-saving mode with WUR set. It then waits in ACTIVE until GIE is set again, and reset
 * returns it to IDLE with GIE clear.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.peripherals.InterruptCore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class BaselineInterruptHandler extends InterruptHandler {

   /**
    * NOP0 is never entered from IDLE, which moves straight to NOP1.
    */
   protected enum IntState {
      IDLE,
      NOP0,
      NOP1,
      NOP2,
      ACTIVE };


   protected IntState intState = null;

   protected SFR INTCON0 = null;
   protected SFR INTCON1 = null;

   protected ProcessorBaseline processor = null;
   protected BaselineProgramCounter progCounter = null;
   protected BaselineStack stack = null;

   protected SFR STATUS = null;

   @Override
   public void init( SimulatorDataStore dataStore ) {
      super.init( dataStore );
      processor = (ProcessorBaseline) dataStore.getProcessor();
      progCounter = processor.getProgramCounter();
      stack = processor.getStack();

      SFRSet sfrSet = processor.getSFRSet();
      processor.getNMMRSet();

      INTCON0 = sfrSet.getSFR( "INTCON0" );
      INTCON1 = sfrSet.getSFR( "INTCON1" );

      STATUS = sfrSet.getSFR( "STATUS" );

      // The register fields are filled only here, so checkForInterrupts and reset need init to
      // have run first.
      intState = IntState.IDLE;
      
      sets.put( InterruptHandler.SetType.CORE, new InterruptHandler.InterruptSet() );
 
      // Store reference to InterruptHandler in InterruptCore peripherals
      PeripheralSet peripheralSet = processor.getPeripheralSet();
      // Each InterruptCore peripheral gets a reference to this handler, and other peripherals are
      // skipped.
      for (int p = 0; p < peripheralSet.getNumPeripherals(); p++) {
         Peripheral peripheral = peripheralSet.getPeripheral(p);
         if (peripheral instanceof InterruptCore) {
            ((InterruptCore) peripheral).setInterruptHandler(this);
         }
      }
   }

   public void reset() {
      intState = IntState.IDLE;
      // GIE is cleared, so no interrupt is taken until GIE is set again.
      INTCON0.setFieldValue("GIE", 0);
   }

   @Override
   public void checkForInterrupts() {
      processStateMachine();
   }

   protected void processStateMachine() {
      switch( intState ){
         case IDLE:
            // Trace: a pending interrupt in IDLE moves to NOP1 with 2 extra cycles; the next call
            // moves to NOP2 and does the vector jump; the call after that moves to ACTIVE.
            if( checkForInt() ) {
               intState = IntState.NOP1;
               // two extra cycles - there is no NOP0!
               processor.requestExtraCycles( 2 );
            }
            break;
         case NOP0:
            intState = IntState.NOP1;
            break;
         case NOP1:
            intState = IntState.NOP2;
            activateInterrupt();
            break;
         case NOP2:
            intState = IntState.ACTIVE;
            break;
         case ACTIVE:
            
            // RETFIE sets the GIE bit, enabling further interrupts
            // If we were idle, but GIE is set, we can enable an
            // extra cycle for the next interrupt
            if( INTCON0.getFieldValue( "GIE" ) == 1 ) {
               // ACTIVE ends only once GIE reads 1; the machine then returns to IDLE and asks for
               // 3 extra cycles if another interrupt is already pending.
               intState = IntState.IDLE;                     
               if( checkForInt() ) {
                  processor.requestExtraCycles( 3 );
               }
            }
            if( intState == IntState.IDLE ) {
               if( checkForInt() ) {
                  processor.requestExtraCycles( 3 );
               }
            }
            break;
         default:
            break; // impossible

            
      }
   }

   protected void activateInterrupt() {
      String IEField = "GIE";
      long vectorAddress = 4;
      // GIE is cleared before the jump, so checkForInt sees interrupts disabled until GIE is set
      // again.
      INTCON0.setFieldValue(IEField, 0);
      
      if (processor.getOperatingMode().isPowerSavingMode() && INTCON1.hasField("WUR") && INTCON1.getFieldValue("WUR") == 1) {
          processor.resetMCLR();
      } else {     
          // The current PC is pushed before the vector is loaded, so the stack holds the return
          // address.
          stack.push( progCounter.getPC() );
          progCounter.setPC( vectorAddress );
      }
   }


      // Returns true if an enabled core interrupt is pending. With GIE clear
      // in a power-saving mode, the device is reset if WUR is set, otherwise
      // it is woken up.
   protected boolean checkForInt(){

      boolean retVal = false;

      boolean GIE = (INTCON0.getFieldValue("GIE") == 1);
      boolean IntTypeEnabled = false;
      InterruptHandler.SetType setType = null;
      
      IntTypeEnabled = GIE;
      setType = InterruptHandler.SetType.CORE;
      
      // With GIE clear the result is always false, even when the device is reset or woken here.
      if (IntTypeEnabled) {
         if( checkForInterrupts( sets.get( setType ) ) ) {
            retVal = true;
         }
      } else {
         if (processor.getOperatingMode().isPowerSavingMode() && INTCON1.hasField("WUR")) {
            if (INTCON1.getFieldValue("WUR") == 1) {
               processor.resetMCLR();
            } else {
               processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
            }
         }
      }
      
      return retVal;
   }

}

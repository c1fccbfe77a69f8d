package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;

/**
 * This class models the behavior of the ADC module.
 * <br><br>
 * Simulation time is advanced in steps of at most one TAD during each update.  The input voltages are
 * latched when sampling ends and are compared to the reference voltages to determine the A/D conversion
 * count.  After 12 TADs of conversion the formatted count is written to the ADC1BUF register of the
 * current buffer slot.
 * <br><br>
 * Sampling can be ended manually, by INT0, by Timer 3 or automatically, and alternate sampling
 * between MUX A and MUX B is supported.
 */
public class ADC extends ADCCommon {
   /*
    * Local definitions
    */
   private final static long ADC_RC = 250;
   private final static long ADC_MAX = 1024;
   private final static long MIN_TAD = 65;   // smallest TAD (nS) accepted without a warning
   private final static int MUX_A = 0;
   private final static int MUX_B = 1;

   /*
    * Local data
    */
   private enum ADCState {
      OFF,        // module is disabled
      IDLE,       // not automatically sampling, and not in the middle of a sample
      SAMPLING,   // sampling is underway
      CONVERTING  // conversion in progress, can resume sampling at some point
   };
   private long adcClock;           // ADC-local simulation time
   private long adcClockTarget;     // time at which the current conversion completes
   private ADCState adcState = ADCState.OFF;
   private long adcSampleStart;     // snap shot when SAMP goes high
   private int curAN;
   private int curConv;
   private int curMUX;
   private long targetCycle;
   private double latchedVoltage;
   private double latchedVoltageNeg;
   private double vrefh;
   private double vrefl;

   /**
    * Class constructor.  The 'deviceName' refers to the implemented class (ADC) and not the module name.
    * @param deviceName
    */
   public ADC(String deviceName) {
      super(deviceName);
   }

   // PERIPHERAL LIFETIME METHODS...
   @Override
   public void init(SimulatorDataStore simDataStore, SimulatorDataStore.PeriphDesc peripheral) {
      super.init(simDataStore, peripheral);
      determineTAD();
   }

   @Override
   public void reset() {
      super.reset();
      determineTAD();
   }

   @Override
   public void deInit() {
      super.deInit();
      stopADC();
   }

   // CLASS SUPPORT METHODS...

   @Override
   protected void createObservers() {
      super.createObservers();
      if (sfrAD1CON1 != null) {
         observerAD1CON1 = new ObserverAD1CON1();
      }
      if (sfrAD1CON3 != null) {
         observerAD1CON3 = new ObserverAD1CON3();
      }
      if (sfrOSCCON != null) {
         observerOSCCON = new ObserverOSCCON();
      }
   }

   /**
    * Sanity checks the loaded module by reporting any missing SFRs, SFR fields and pins.
    *
    */
   @Override
   protected void sanityCheck() {
      // check for missing SFRs (ADC specific)...
      if (sfrAD1CON1 == null) {
         missingSFR("AD1CON1");
      }
      if (sfrAD1CON2 == null) {
         missingSFR("AD1CON2");
      }
      if (sfrAD1CON3 == null) {
         missingSFR("AD1CON3");
      }
      if (sfrAD1CHS == null) {
         missingSFR("AD1CHS");
      }
      if (sfrAD1CSSL == null) {
         missingSFR("AD1CSSL");
      }
      for (int b=0; b<16; b++) {
         if (sfrADC1BUF[b] == null) {
            missingSFR(PATTERN_ADC1BUF[b]);
         }
      }

      // check for missing SFR fields (ADC specific)...
      if (!hasON) {
         missingSFRField("AD1CON1", "ON");
      }
      if (!hasSIDL) {
         missingSFRField("AD1CON1", "SIDL");
      }
      if (!hasFORM) {
         missingSFRField("AD1CON1", "FORM");
      }
      if (!hasSSRC) {
         missingSFRField("AD1CON1", "SSRC");
      }
      if (!hasCLRASAM) {
         missingSFRField("AD1CON1", "CLRASAM");
      }
      if (!hasASAM) {
         missingSFRField("AD1CON1", "ASAM");
      }
      if (!hasSAMP) {
         missingSFRField("AD1CON1", "SAMP");
      }
      if (!hasDONE) {
         missingSFRField("AD1CON1", "DONE");
      }
      if (!hasVCFG) {
         missingSFRField("AD1CON2", "VCFG");
      }
      if (!hasOFFCAL) {
         missingSFRField("AD1CON2", "OFFCAL");
      }
      if (!hasCSCNA) {
         missingSFRField("AD1CON2", "CSCNA");
      }
      if (!hasBUFS) {
         missingSFRField("AD1CON2", "BUFS");
      }
      if (!hasSMPI) {
         missingSFRField("AD1CON2", "SMPI");
      }
      if (!hasBUFM) {
         missingSFRField("AD1CON2", "BUFM");
      }
      if (!hasALTS) {
         missingSFRField("AD1CON2", "ALTS");
      }
      if (!hasADRC) {
         missingSFRField("AD1CON3", "ADRC");
      }
      if (!hasSAMC) {
         missingSFRField("AD1CON3", "SAMC");
      }
      if (!hasADCS) {
         missingSFRField("AD1CON3", "ADCS");
      }
      if (!hasCHONB) {
         missingSFRField("AD1CHS", "CH[O|0]NB");
      }
      if (!hasCHOSB) {
         missingSFRField("AD1CHS", "CH[O|0]SB");
      }
      if (!hasCHONA) {
         missingSFRField("AD1CHS", "CH[O|0]NA");
      }
      if (!hasCHOSA) {
         missingSFRField("AD1CHS", "CH[O|0]SA");
      }
      if (!hasCSSL) {
         missingSFRField("AD1CSSL", "CSSL");
      }

      // check for missing pins (ADC specific)...
      boolean pinFound=false;
      for (int a=0; a<16; a++) {
         if (pinAN[a] != null) {
            pinFound = true;
            break;
         }
      }
      if (!pinFound) {
         missingPin(PATTERN_AN[0]);
      }
      if (pinAVDD == null) {
         missingPin("AVDD");
      }
      if (pinAVSS == null) {
         missingPin("AVSS");
      }
      if (pinVREFN == null) {
         missingPin("VREFN|Vref\\-|VREF\\-");
      }
      if (pinVREFP == null) {
         missingPin("VREFP|Vref\\+|VREF\\+");
      }
   }   

   /**
    * Mimics the operation of the ADC as real-time is elapsed during a peripheral update call.
    */
   @Override
   public void update() {
      // Each update covers one instruction cycle of ADC-local time; targetCycle is a field so
      // restartADC can rebase it when adcClock is reset partway through this loop.
      targetCycle = adcClock + nanosPerCycle;
      // The step is at most one TAD, so a TAD shorter than a cycle still gets one state check per
      // TAD. For example, a 10 nS cycle and a 5 nS TAD give two passes per update.
      long cycleInc = Math.min(nanosPerCycle, nanosPerTAD);

      while (adcClock < targetCycle) {
         adcClock += cycleInc;      // increment simulation time before checking state
         if ( adcClock > targetCycle ) {
            adcClock = targetCycle; // TAD can not be < MCLK, however as a safety measure and
                              // to maintain simulation integrity, clip ADC clock to the
                              // target value
         }
         switch (adcState) {
            case OFF:
               stopADC();
               break;
            case IDLE:
               if (adcSAMP == 1) {
                  stateTransition(ADCState.SAMPLING);
               }
               break;
            case SAMPLING:
               if (doneSampling()) {   // note firedINT0 flag
                  stateTransition(ADCState.CONVERTING);
               }
               break;
            case CONVERTING:
               if (adcClock >= adcClockTarget) {
                  stateTransition( completeConversion() );
               }
               break;
         }
      }
      // The INT0 and Timer 3 triggers are only seen during the update in which they fired;
      // clearing them here keeps a stale trigger from ending a later sample.
      firedINT0 = false;
      firedTMR3 = false;
   }   
   
   /**
    * Moves the ADC state machine to a new state, performing the actions required on entry
    * to that state.
    */
   private void stateTransition(ADCState newState) {
      // The entry actions must run before adcState is overwritten at the end, because the OFF and
      // IDLE/SAMPLING branches test the old state to decide whether to start the module.
      switch (newState) {
         case OFF:
            stopADC();
            break;
         case IDLE:
            if (adcState == ADCState.OFF) {
               startADC();
            }
            break;
         case SAMPLING:
            if (adcState == ADCState.OFF) {
               startADC();
            }
            if (adcASAM == 1) {
               // clear DONE before starting new conversion
               if (curConv != 0) {
                  sfrAD1CON1.privilegedSetFieldValue(fieldDONE, 0);
               }
               if (adcSAMP == 0) {
                  sfrAD1CON1.setFieldValue(fieldSAMP, 1);
                  adcSAMP = 1;
               }
            }
            // The sample start is taken from the ADC clock so the SAMC auto-convert end and the
            // minimum-sample warning share one time base.
            adcSampleStart = adcClock;
            break;
         case CONVERTING:
            // make sure sampling has had time to complete...
            if (adcClock < (adcSampleStart + minSample)) {
               msgHandler.outputWarning(MessageHandler.WARNING.ADC_W006_SAMP_TIME_TOO_SHORT, (minSample + " nS"));
            }
   
            // latch the input and reference voltages for the conversion
            latchInputVoltages();
   
            // A conversion takes 12 TADs. For example, a 160 nS TAD gives a target 1920 nS after
            // sampling ends.
            adcClockTarget = adcClock + (12 * nanosPerTAD);
            if (adcSAMP != 0)  {
               sfrAD1CON1.setFieldValue(fieldSAMP, 0);
            }
            break;
      }
      adcState = newState;
   }

   /**
    * Starts ADC conversions.
    *
    */
   private void startADC() {
      periphSet.addToActivePeripheralList(this);
      restartADC();
      // Each start fills the first buffer bank, whichever bank was active before.
      sfrAD1CON2.privilegedSetFieldValue(fieldBUFS, 0);   // (re)start with first (out of) bank
   }

   /**
    * (Re)starts ADC conversions.
    *
    */
   private void restartADC() {
      // Whatever is left of the current update span is kept when the clock goes back to zero. For
      // example, with adcClock 500 and targetCycle 510, the loop resumes with 0 and 10, so no time
      // is lost or repeated.
      targetCycle -= adcClock;  // this will move any forward-scheduled work to 0 boundary
      adcClock = 0;
      curMUX = 0;
      curConv = 0;
      // The scan pointer is only reseeded when scanning is enabled; -1 makes the search start at
      // AN0.
      if (adcCSCNA == 1) {
         curAN = findNextScan(-1);
      }
   }

   /**
    * Method to stop ADC operation
    */
   private void stopADC() {
      sfrAD1CON1.privilegedSetFieldValue(fieldDONE, 0);
      periphSet.removeFromActivePeripheralList(this);
   }

   /**
    * Determines the next analog input to scan.
    * @param curScan Identifier for the last analog input scanned.
    * @return New anolog input to be scanned (circular).
    */
   private int findNextScan(int curScan) {
      // -1 means no input is enabled in AD1CSSL.
      int nextScan = -1;
      int s;

      // search for first scan after current one...
      for (s=curScan+1; s<16; s++) {
         if ( ((adcCSSL >> s) & 0x01) == 1 ) {
            nextScan = s;
            break;
         }
      }

      // if nothing is found, wrap around and search from 0...
      if (nextScan == -1) {
         curScan=-1;
         for (s=curScan+1; s<16; s++) {
            if ( ((adcCSSL >> s) & 0x01) == 1 ) {
               nextScan = s;
               break;
            }
         }
      }

      // no input is selected for scanning while conversions remain in the sequence...
      if ( (nextScan == -1) && (curConv <= adcSMPI) ) {
         msgHandler.outputWarning(MessageHandler.WARNING.ADC_W007_NO_PINS_SCANNED);
         stopADC();
      }
      return(nextScan);
   }

   /**
    * Helper method to run the analog inputs through the analog analysis module and find the corresponding voltages.
    * This is important as we assume pin values don't change while a sample/hold is active.
    *
    */
   private void latchInputVoltages() {
      // clear reference values
      latchedVoltage = 0;
      latchedVoltageNeg = 0;
      vrefh = 0;
      vrefl = 0;
   
      // conditional fetch of reference voltages
      switch (adcVCFG) {
         case 0:
         case 4:
         case 5:
         case 6:
         case 7:
            // AVDD/AVSS
            vrefh = pinAVDD.getAnalogValue();
            vrefl = pinAVSS.getAnalogValue();
            break;
         case 1:
            // VREFP/AVSS
            vrefh = pinVREFP.getAnalogValue();
            vrefl = pinAVSS.getAnalogValue();
            break;
         case 2:
            // AVDD/VREFN
            vrefh = pinAVDD.getAnalogValue();
            vrefl = pinVREFN.getAnalogValue();
            break;
         case 3:
            // VREFP/VREFN
            vrefh = pinVREFP.getAnalogValue();
            vrefl = pinVREFN.getAnalogValue();
            break;
      }
   
      // capture these values from the analog analysis; the alternate negative input is AN1
      if (curMUX == MUX_A) {
         if (adcCSCNA == 1) {
            latchedVoltage = pinAN[curAN].getAnalogValue();
         } else {
            latchedVoltage = pinAN[adcCHOSA].getAnalogValue();
         }
         if (adcCHONA == 0) {
            latchedVoltageNeg = pinVREFN.getAnalogValue();
         } else {
            latchedVoltageNeg = pinAN[1].getAnalogValue();
         }
      } else {
         latchedVoltage = pinAN[adcCHOSB].getAnalogValue();
         if (adcCHONB == 0) {
            latchedVoltageNeg = pinVREFN.getAnalogValue();
         } else {
            latchedVoltageNeg = pinAN[1].getAnalogValue();
         }
      }
   }

   /**
    * Helper method to update the nanosec/tad value
    *
    */
   private void determineTAD() {
      if (adcADRC == 0) {
         // The TAD is 2 x (ADCS + 1) peripheral-bus clocks, and the bus clock is the cycle time
         // scaled by 2^PBDIV. For example, a 10 nS cycle with ADCS 3 gives 80 nS, and PBDIV 1
         // doubles this to 160 nS.
         nanosPerTAD = nanosPerCycle * ( (adcADCS + 1) * 2 ); // 2 x TPB * n
         switch (adcPBDIV) {
            case 0: nanosPerTAD *= 1; break;
            case 1: nanosPerTAD *= 2; break;
            case 2: nanosPerTAD *= 4; break;
            case 3: nanosPerTAD *= 8; break;
         }
      } else {
         nanosPerTAD = nanosPerRC;
      }
      // This only warns; the too-small TAD is still used.
      if (nanosPerTAD < MIN_TAD) {
         msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, (MIN_TAD + " nS"));
      }
   }

   /**
    * Method to determine how sampling stops
    * @return In sample mode, true if sample is ended; false if sampling continues uninterrupted.
    */
   private boolean doneSampling() {
      boolean done = false;
      // SSRC values other than 0, 1, 2 and 7 never end sampling; the AD1CON1 observer warns about
      // them.
      switch (adcSSRC) {
         case 0: // manual sample
            done = (adcSAMP == 0);
            break;
         case 1: // ext interrupt
            done = firedINT0;
            break;
         case 2: // timer 3
            done = firedTMR3;
            break;
         case 7: // autoconvert
            // In auto-convert mode sampling lasts SAMC TADs. For example, SAMC 4 with a 160 nS TAD
            // lasts 640 nS.
            done = (adcClock >= (adcSampleStart + (adcSAMC * nanosPerTAD)) );
            break;
      }
      if ( (done) && (adcSAMP != 0) ) {
         sfrAD1CON1.setFieldValue(fieldSAMP,0);
      }
      return(done);
   }

   /**
    * Helper method to determine the correct next operating state, and sets the timer,
    * if applicable
    * @return The next ADC operating state.
    */
   private ADCState completeConversion() {
      ADCState newState = ADCState.SAMPLING;
      long result = 0;
   
      // ...calculate conversion
      if (altSCL == true) {
         // An injected value replaces the voltage calculation, and OFFCAL is not applied to it.
         result = sclInjection() & 0x3FF;   // limit this to 10 bits
      } else {
         // A full-scale span is split into 1024 counts. For example, with references of 3.3 V and
         // 0 V, an input of 1.65 V gives 512. A value at or above the span is clipped to 1023.
         double scale = (vrefh - vrefl) / ADC_MAX;  // volts per count
         result = (long)( (latchedVoltage - latchedVoltageNeg) / scale);
         if (result >= ADC_MAX) {
            result = ADC_MAX - 1;
         }
         if (adcOFFCAL == 1) {
            result = 0;
         }
      }
      result = formatResult(result);
      // Bank 1 starts at slot 8. For example, BUFS 1 and curConv 2 write ADC1BUF10.
      sfrADC1BUF[ (adcBUFS*8) + curConv ].privilegedWrite(result);
   
      sfrAD1CON1.privilegedSetFieldValue(fieldDONE, 1); // always done
   
      // check for next scan or mux
      if (adcALTS == 1) {
         // With ALTS set the MUX alternates after every conversion. The scan pointer only moves
         // after a conversion that returns to MUX A.
         curMUX = 1 - curMUX;
      }
      if  ( (curMUX == 0) && (adcCSCNA == 1) ) {
         curAN = findNextScan(curAN);
      }
      // check length of each buffer, and number of buffers generated
      curConv++;
      // A burst ends after SMPI + 1 conversions, or when the bank is full: 16 slots in bank 0, 8
      // in bank 1. For example, SMPI 3 gives an interrupt every 4 conversions.
      if ( (curConv > adcSMPI) || (curConv >= (16 / (adcBUFS + 1))) ) {
         restartADC();
         if (adcBUFM == 1) {
            sfrAD1CON2.privilegedSetFieldValue(fieldBUFS, (1 - adcBUFS));  // toggle bank
         }
         if ( (sfrIFS != null) && (fieldAD1IF != null) ) {
            sfrIFS.setFieldValue(fieldAD1IF, 1);
         }
         if (adcCLRASAM == 1) {
            sfrAD1CON1.setFieldValue(fieldASAM, 0);
         }
         // burst complete...
         notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
      }
      // check for auto-sample
      if (adcASAM == 1) {
         newState = ADCState.SAMPLING;
         sfrAD1CON1.setFieldValue(fieldSAMP, 1);
      } else {
         newState = ADCState.IDLE;
      }
      return(newState);
   }

   /**
    * Method to format ADC result per the FORM bits
   * @param raw Raw data input
   * @return Formated data output
   */
   private long formatResult(long raw) {
      long result=raw;
      int bit;

      // FORM 0 to 3 give 16-bit results and 4 to 7 give 32-bit results. For example, a raw value
      // of 512 gives 0x8000 as fractional, 0x0000 as signed fractional, 0 as signed integer (b),
      // and 0x80000000 as fractional (b).
      switch (adcFORM) {
         case 0:  // integer
         case 4:  // integer (b)
            result = raw;
            break;
         case 1:  // signed integer
            // replicate the inverted bit 9 into bits 9-15, bits 0-8 remain
            bit = (int) (raw >> 9) & 0x01;  // capture sign bit
            bit = 1 - bit;
            result = result & 0xDFF;
            for (int b=9; b < 16; b++)  // signed
               result |= (bit << b);
            break;
         case 2:  // fractional
            // shift left by six
            result = (raw << 6);
            break;
         case 3:  // signed fractional
            // shift left by six and insert the inverted bit 9 at bit 15
            bit = (int) (raw >> 9) & 0x01;  // capture sign bit
            result = (raw << 6);
            result = result & 0xFFFF7FFF;          // clear sign bit
            bit = 1 - bit;                   // invert sign bit
            result = result | (bit << 15);   // insert at bit-15
            break;
         case 5:  // signed integer (b)
            // replicate the inverted bit 9 into bits 9-31, bits 0-8 remain
            bit = (int) (raw >> 9) & 0x01;  // capture sign bit
            bit = 1 - bit;
            result = (raw & 0x000001FF);
            for (int b=9; b < 32; b++)  // signed
               result |= (bit << b);
            break;
         case 6:  // fractional (b)
            // shift left by 22, no bit insertion
            result = (raw << 22);
            break;
         case 7:  // signed fractional (b)
            // as fractional (b), with the inverted bit 9 at bit 31
            bit = (int) (raw >> 9) & 0x01;  // capture sign bit
            bit = 1 - bit;
            result = (raw << 22);            // copy as per fractional (b)
            result = result & 0x7FFFFFFF;          // clear sign bit
            // The shift is done as a long so that a set bit lands only at bit 31.
            result = result | (((long)bit << 31));  // set our sign; shifted as long
                                 // so bit 31 is not sign-extended
            break;
      }
      return(result);
   }

   /**
    * Returns a static direct injection from the file provided according to the rules.
    * @return Injected value.
    */
   protected long sclInjection() {
      long result = 0;  // 10-bits 0 default
      long sclADRES = 0;
      FileInjection fileInjection;
   
      // look to the ADC1BUF0 location and try to find a match in the file list
   
      if ( fileInjectionSet != null ) {
         // target field is always ADC1BUF0
         fileInjection = fileInjectionSet.get(Long.valueOf(addressADC1BUF0));
         if ( fileInjection != null ) {
            // Long.MAX_VALUE marks a failed or exhausted injection. sclADRES is always reset to
            // zero on entry, so a failed read returns 0 rather than the previous value.
            long newVal = Long.MAX_VALUE;
            try {
               newVal = fileInjection.getNextInjectionValue();
            }
            catch (Exception ex) {
            }
            if ( newVal != Long.MAX_VALUE ) {
               sclADRES = newVal;
               result = sclADRES;
            } else {
               result = sclADRES;
            }
         }
      }
      return(result);
   }
   
   // OBSERVER CLASSES...
   
   /**
    * Override for AD1CON1 (peripheral-specific fields).
   */
   private class ObserverAD1CON1 extends ADCCommon.ObserverAD1CON1Common {
      /**
       * Standard observer update method.
       */
      @Override
      public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSource) {
         super.update(generator, event, eventSource);
         // The updating flag stops field writes made during a state transition from re-entering
         // this handler.
         if ( (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating ) {
            updating = true;
            if ( adcSSRC != prevSSRC ) {
               switch (adcSSRC) {
                  case 0:
                  case 1:
                  case 2:
                  case 7:  // all valid values
                     break;
                  default:
                     msgHandler.outputWarning(MessageHandler.WARNING.ADC_W105_RESERVED_SSRC, Integer.toString(adcSSRC));
                     break;
               }
            }
            // Turning the module on picks its first state from ASAM. Turning it off clears DONE
            // and removes it from the active list.
            if ( adcON != prevON ) {
               if (adcON == 1) {
                  if (adcASAM == 0) {
                     stateTransition(ADCState.IDLE);
                  } else {
                     stateTransition(ADCState.SAMPLING);
                  }
               } else {
                  stateTransition(ADCState.OFF);
               }
            }
            updating = false;
         }
      }
   }
   
   /**
    * Override for AD1CON3 (peripheral-specific fields).
   */
   private class ObserverAD1CON3 extends ADCCommon.ObserverAD1CON3Common {
      /**
       * Standard observer update method.
       */
      @Override
      public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSource) {
         super.update(generator, event, eventSource);
         if ( (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating ) {
            updating = true;
            // The TAD is only recalculated when its clock source or divisor changes; a change to
            // SAMC alone needs no new TAD.
            if ( (adcADRC != prevADRC) || (adcADCS != prevADCS) ) {
               determineTAD();
            }
            updating = false;
         }
      }
   }
   
   /**
    * Override for OSCCON (module-specific fields).
   */
   private class ObserverOSCCON extends ADCCommon.ObserverOSCCONCommon {
      /**
       * Standard observer update method.
       */
      @Override
      public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSource) {
         super.update(generator, event, eventSource);
         if ( (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating ) {
            updating = true;
            // A new bus divider changes the TAD whenever the TAD comes from the bus clock.
            if ( adcPBDIV != prevPBDIV ) {
               determineTAD();
            }
            updating = false;
         }
      }
   }
} // end class ADC

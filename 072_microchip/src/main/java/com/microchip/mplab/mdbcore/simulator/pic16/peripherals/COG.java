/*
 * Simulates a complementary output generator. It turns rising and falling input events from
 * comparator outputs or a fault pin into waveforms on two output pins, with phase delay, blanking
 * and dead band timed in nanoseconds. Inner SFR observers copy control register fields into plain
 * fields of the outer object. The comparator and pin observers set the risingEvent and
 * fallingEvent flags that update() consumes; update() advances its counters by one instruction
 * period per call and runs the waveform only while COGActive is set, otherwise holding the
 * auto-shutdown levels. init() must run first, because it resolves the registers and pins and
 * registers the observers that deInit() later removes.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Extends PeripheralDefault, whose getSFR, getPin and getRealPinNameFromKeyValue lookups init()
 * uses; all state lives in instance fields shared between update() and the inner observer classes.
 */
public class COG extends PeripheralDefault {//Complementary Output Generator

   //static ctrs:
   private static final String KEY_COGxPH = "COGxPH";       //Phase Delay Value
   private static final String KEY_COGxBLK = "COGxBLK";     //Blanking Value
   private static final String KEY_COGxDB = "COGxDB";       //Dead Band Value
   private static final String KEY_COGxCON0 = "COGxCON0";   //COGx Control Register 0
   private static final String KEY_COGxCON1 = "COGxCON1";   //COGx Control Register 1
   private static final String KEY_COGxASD = "COGxASD";   //COGx Auto Shutdown Control Register
   private static final String KEY_COGxOUT0 = "COGxOUT0";   //Output Pin A
   private static final String KEY_COGxOUT1 = "COGxOUT1";   //Output Pin B
   private static final String KEY_COGxFLT = "COGxFLT";     //Input Pin for External Fault
   /**
    * Source names stored in risingSource and fallingSource by the control register 1 observer and
    * compared case-insensitively by the comparator observers.
    */
   private static final String SOURCE_C1OUT = "C1OUT";
   private static final String SOURCE_C2OUT = "C2OUT";
   private static final String SOURCE_CCP1 = "CCP1";
   /**
    * Comparator control registers are looked up by these fixed names in the processor-wide SFR
    * set, not through this peripheral's keys.
    */
   private static final String SOURCE_CM1CON0 = "CM1CON0";
   private static final String SOURCE_CM2CON0 = "CM2CON0";

   
   /**
    * Field names are fixed to the G1 instance; getFieldValue and setFieldValue find fields by
    * these strings.
    */
   private static final String FIELD_GxBLKF = "G1BLKF";
   private static final String FIELD_GxBLKR = "G1BLKR";
   private static final String FIELD_GxDBF = "G1DBF";
   private static final String FIELD_GxDBR = "G1DBR";
   private static final String FIELD_GxCS = "G1CS";
   private static final String FIELD_GxLD = "G1LD";
   private static final String FIELD_GxPOL0 = "G1POL0";
   private static final String FIELD_GxPOL1 = "G1POL1";
   private static final String FIELD_GxOE0 = "G1OE0";
   private static final String FIELD_GxOE1 = "G1OE1";
   private static final String FIELD_GxEN = "G1EN";
   private static final String FIELD_GxRS = "G1RS";
   private static final String FIELD_GxFS = "G1FS";
   private static final String FIELD_GxRSIM = "G1RSIM";
   private static final String FIELD_GxFSIM = "G1FSIM";
   private static final String FIELD_GxASDSFLT = "G1ASDSFLT";
   private static final String FIELD_GxASDSC1 = "G1ASDSC1";
   private static final String FIELD_GxASDSC2 = "G1ASDSC2";
   private static final String FIELD_GxASDSHLT = "G1ASDSHLT";
   private static final String FIELD_GxASDL0 = "G1ASDL0";
   private static final String FIELD_GxASDL1 = "G1ASDL1";
   private static final String FIELD_GxARSEN = "G1ARSEN";
   private static final String FIELD_GxASDE = "G1ASDE";
   private static final String FIELD_C1OUT = "C1OUT";
   private static final String FIELD_C2OUT = "C2OUT";


  
   /**
    * COG clock period in nanoseconds used when G1CS equals 2; the two periods below are filled
    * from the processor in init().
    */
   private long nanosPerHFINT = 122;
   /**
    * Every counter in update() grows by this amount per call, so timing resolution is one
    * instruction period.
    */
   private long nanosPerInstructionCycle = 0;
   private long nanosPerSystemClock = 0;
   /**
    * Period selected by G1CS; it stays 0 until control register 0 is first observed, and with 0
    * every buffer-times-clock threshold is zero.
    */
   private long nanosPerCOGClock = 0;

   /**
    * Working copies of the phase, blanking and dead-band values in COG clock counts, multiplied by
    * nanosPerCOGClock to give thresholds in nanoseconds. The register observers refresh them only
    * while COGEnable is false, and update() reloads them when G1LD was set.
    */
   private long phaseDelayBuffer = 0;
   private long risingBlankingBuffer = 0;
   private long fallingBlankingBuffer = 0;
   private long risingDeadBandBuffer = 0;
   private long fallingDeadBandBuffer = 0;
   /**
    * Previous comparator output values and fault pin states, used for edge detection in pulse
    * mode; rising and falling sides keep separate copies.
    */
   private long preFallingInputVal = 0;
   private long preRisingInputVal = 0;
   private Pin.PinState preFallingInputState = Pin.PinState.LOW;
   private Pin.PinState preRisingInputState = Pin.PinState.LOW;
   /**
    * Real pin names, passed as the owner identifier when the output pins are acquired and
    * released.
    */
   private String pinNameCOGxOUT0 = null;
   private String pinNameCOGxOUT1 = null;
   private String pinNameCOGxFLT = null;
   /**
    * Set to C1OUT, C2OUT, CCP1 or COG1FLT by the control register 1 observer; while null, neither
    * comparator observer matches it.
    */
   private String risingSource = null;
   private String fallingSource = null;

   /**
    * Copy of G1LD made by the control register 0 observer; update() writes G1LD back to 0 after
    * reloading the buffers.
    */
   private boolean LoadBuffers = false;
   /**
    * Polarity flags from G1POL0 and G1POL1; when set, the levels that update() and the enable path
    * drive on that pin are swapped.
    */
   private boolean COGxOUT0Inverted = false;
   private boolean COGxOUT1Inverted = false;
   /**
    * Levels from G1ASDL0 and G1ASDL1 that update() drives while COGActive is false; polarity is
    * not applied to them.
    */
   private boolean SDCOGxOUT0High = false;
   private boolean SDCOGxOUT1High = false;

   /**
    * COGEnable mirrors G1EN and gates the buffer observers; COGActive decides whether update()
    * runs the waveform or holds the shutdown levels.
    */
   private boolean COGEnable = false;
   /**
    * COGShutDown mirrors G1ASDE and is also set by a low shutdown input; while true, rising events
    * do not set COGActive.
    */
   private boolean autoRestart = false;
   private boolean COGShutDown = false;
   private boolean COGActive = false;
   /**
    * In level mode these flags hold while the input stays at its level; in pulse mode update()
    * clears them at the end of one call.
    */
   private boolean risingEvent = false;
   private boolean fallingEvent = false;
   /**
    * Stage flags for the rising path (phase delay, then blanking, then dead band) and the falling
    * path; DBRCountDone and DBFCountDone start true so the first dead band carries no leftover
    * time.
    */
   private boolean phaseDelayDone = false;
   private boolean fallingEventBlankingDone = false;
   private boolean risingEventBlankingDone = false;
   private boolean DBRCountDone = true;
   private boolean DBFCountDone = true;
   /**
    * True means level-sensitive input (RSIM or FSIM equal to 0), false means edge pulse mode.
    */
   private boolean FSIMLevel = true;
   private boolean RSIMLevel = true;
   /**
    * Auto-shutdown source enables copied from the ASD register; a low level on an enabled
    * comparator output or fault pin forces shutdown.
    */
   private boolean ASDCOGxFLT = false;
   private boolean ASDC1OUT = false;
   private boolean ASDC2OUT = false;
   private boolean ASDHLTimer1 = false;

   /**
    * Kept so deInit() removes exactly the observers init() registered; each stays null when its
    * register or pin was not found.
    */
   private ObserverCOGxPH observerCOGxPH = null;
   private ObserverCOGxBLK observerCOGxBLK = null;
   private ObserverCOGxDB observerCOGxDB = null;
   private ObserverCOGxCON0 observerCOGxCON0 = null;
   private ObserverCOGxCON1 observerCOGxCON1 = null;
   private ObserverCOGxASD observerCOGxASD = null;
   private ObserverCM1CON0 observerCM1CON0 = null;
   private ObserverCM2CON0 observerCM2CON0 = null;
   private ObserverCOGxFLTPin observerCOGxFLTPin = null;


   /**
    * Handles resolved in init(); any register or pin stays null when its lookup finds nothing.
    */
   private PeripheralSet periphSet = null;
   private PinSet pinSet = null;
   private Pin pinCOGxOUT0 = null;
   private Pin pinCOGxOUT1 = null;
   private Pin pinCOGxFLT = null;
   private SFRSet sfrSet = null;
   private SFR sfrCM1CON0 = null;
   private SFR sfrCM2CON0 = null;
   private SFR sfrCOGxPH = null;
   private SFR sfrCOGxBLK = null;
   private SFR sfrCOGxDB = null;
   private SFR sfrCOGxCON0 = null;
   private SFR sfrCOGxCON1 = null;
   private SFR sfrCOGxASD = null;

   private Processor processor = null;
   /**
    * Lets the inner observers pass the outer peripheral to the peripheral set, where plain this
    * would be the observer.
    */
   private COG thisPeripheral = null;
   /**
    * Elapsed nanoseconds for the phase delay, the two blanking intervals and the two dead bands,
    * each advanced by nanosPerInstructionCycle per update() call.
    */
   private long PDCount = 0;
   private long BLKFCount = 0;
   private long BLKRCount = 0;
   private long DBFCount = 0;
   private long DBRCount = 0;
   /**
    * Dead-band time still owed when the opposite event took over; it is added to the next opposite
    * dead band so the interrupted interval is not lost.
    */
   private long DBFCountLeft = 0;
   private long DBRCountLeft = 0;
   /**
    * Dead-band thresholds in nanoseconds, recomputed on each update() call while the matching
    * blanking is done.
    */
   private long DBFTotal = 0;
   private long DBRTotal = 0;


    /**
     * Only passes the module identifier to the base class; all wiring happens in init().
     */
    public COG(String moduleId) {
       super(moduleId);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc pd) {
        super.init(dataStore, pd);

        thisPeripheral = this;

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        nanosPerInstructionCycle = processor.getNanoSecondsPerInstruction();
        // Integer division, so a 500 ns instruction period gives 125 ns, and periods not divisible
        // by 4 are truncated.
        nanosPerSystemClock = nanosPerInstructionCycle / 4;

        sfrCOGxPH = getSFR(KEY_COGxPH);
        sfrCOGxBLK = getSFR(KEY_COGxBLK);
        sfrCOGxDB = getSFR(KEY_COGxDB);
        sfrCOGxCON0 = getSFR(KEY_COGxCON0);
        sfrCOGxCON1 = getSFR(KEY_COGxCON1);
        sfrCOGxASD = getSFR(KEY_COGxASD);

        pinCOGxOUT0 = getPin(KEY_COGxOUT0);
        // The name is kept separately from the pin because it is the ownership identifier used by
        // the control register 0 observer.
        pinNameCOGxOUT0 = getRealPinNameFromKeyValue(KEY_COGxOUT0);
        pinCOGxOUT1 = getPin(KEY_COGxOUT1);
        pinNameCOGxOUT1 = getRealPinNameFromKeyValue(KEY_COGxOUT1);
        pinCOGxFLT = getPin(KEY_COGxFLT);
        pinNameCOGxFLT = getRealPinNameFromKeyValue(KEY_COGxFLT);
        sfrCM1CON0 = sfrSet.getSFR(SOURCE_CM1CON0);
        sfrCM2CON0 = sfrSet.getSFR(SOURCE_CM2CON0);

        // Each observer is created only when its register or pin exists, so a device without that
        // register has no reaction to it.
        if (sfrCOGxPH != null) {
          observerCOGxPH = new ObserverCOGxPH();
          sfrCOGxPH.addObserver(observerCOGxPH);
        }
        if (sfrCOGxBLK != null) {
          observerCOGxBLK = new ObserverCOGxBLK();
          sfrCOGxBLK.addObserver(observerCOGxBLK);
        }
        if (sfrCOGxDB != null) {
          observerCOGxDB = new ObserverCOGxDB();
          sfrCOGxDB.addObserver(observerCOGxDB);
        }
        if (sfrCOGxCON0 != null) {
          observerCOGxCON0 = new ObserverCOGxCON0();
          sfrCOGxCON0.addObserver(observerCOGxCON0);
        }
        if (sfrCOGxCON1 != null) {
          observerCOGxCON1 = new ObserverCOGxCON1();
          sfrCOGxCON1.addObserver(observerCOGxCON1);
        }
        if (sfrCOGxASD != null) {
          observerCOGxASD = new ObserverCOGxASD();
          sfrCOGxASD.addObserver(observerCOGxASD);
        }
        if (sfrCM1CON0 != null) {
          observerCM1CON0 = new ObserverCM1CON0();
          sfrCM1CON0.addObserver(observerCM1CON0);
        }
        if (sfrCM2CON0 != null) {
          observerCM2CON0 = new ObserverCM2CON0();
          sfrCM2CON0.addObserver(observerCM2CON0);
        }
        if (pinCOGxFLT != null) {
          observerCOGxFLTPin = new ObserverCOGxFLTPin();
          pinCOGxFLT.addObserver(observerCOGxFLTPin);
        }

   }

   @Override
   public void deInit() {

      // Non-null only when init() registered this observer on a register it found.
      if (observerCOGxPH != null)
        sfrCOGxPH.removeObserver(observerCOGxPH);

      if (observerCOGxBLK != null)
        sfrCOGxBLK.removeObserver(observerCOGxBLK);

      if (observerCOGxDB != null)
        sfrCOGxDB.removeObserver(observerCOGxDB);

      if (observerCOGxCON0 != null)
        sfrCOGxCON0.removeObserver(observerCOGxCON0);

      if (observerCOGxCON1 != null)
        sfrCOGxCON1.removeObserver(observerCOGxCON1);

      if (observerCOGxASD != null)
        sfrCOGxASD.removeObserver(observerCOGxASD);

      if (observerCM1CON0 != null)
        sfrCM1CON0.removeObserver(observerCM1CON0);

      if (observerCM2CON0 != null)
        sfrCM2CON0.removeObserver(observerCM2CON0);

      if (observerCOGxFLTPin != null)
        pinCOGxFLT.removeObserver(observerCOGxFLTPin);

   }

   /**
    * Advances the waveform by one instruction period per call. While active, a rising event runs
    * phase delay, then blanking, then the rising dead band before driving OUT0 active; a falling
    * event drives OUT0 inactive at once, then runs blanking and the falling dead band before
    * driving OUT1 active. Both branches run in one call if both flags are set. Example: phase 3
    * with a 125 ns COG clock gives 375 ns; with a 500 ns instruction the first call raises PDCount
    * to 500, and the second ends the delay.
    */
   @Override
   public void update() {

      if(COGActive) {
        //rising event
        if(risingEvent) {
          // When G1LD was set, the working buffers are reloaded from the registers at this event
          // and the G1LD field is written back to 0.
          if(LoadBuffers ) {         //load buffers
                phaseDelayBuffer       = sfrCOGxPH.read();
                // G1BLKF feeds risingBlankingBuffer, which times the blanking counted after a
                // rising event.
                risingBlankingBuffer   = sfrCOGxBLK.getFieldValue(FIELD_GxBLKF);   //read value from G1BLKF
                fallingBlankingBuffer  = sfrCOGxBLK.getFieldValue(FIELD_GxBLKR);   //read value from G1BLKR
                risingDeadBandBuffer   = sfrCOGxDB.getFieldValue(FIELD_GxDBR);     //read value from G1DBR
                fallingDeadBandBuffer  = sfrCOGxDB.getFieldValue(FIELD_GxDBF);     //read value from G1DBF
                sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
          }

          // A rising event restarts the blanking counted by the falling branch.
          risingEventBlankingDone = false;
          BLKRCount = 0;
          //phase delay
          if(PDCount < (phaseDelayBuffer * nanosPerCOGClock)) {
              // Still counting: PDCount grows by one instruction period per call until it reaches
              // phaseDelayBuffer times the COG clock period.
              phaseDelayDone = false;
              PDCount += nanosPerInstructionCycle;
          }
          else {
             // After the phase delay, OUT1 is driven to its inactive level (LOW, or HIGH when
             // inverted); this repeats on every later call while the rising event stays set.
             phaseDelayDone = true;
             if(COGxOUT1Inverted == false)
                   pinCOGxOUT1.set(PinState.LOW);
             else
                   pinCOGxOUT1.set(PinState.HIGH);
          }

          //blanking for falling input events
          if(phaseDelayDone == true) {
             // Blanking counts only after the phase delay; the rising dead band below waits until
             // fallingEventBlankingDone is set here, and each falling event clears it again.
             if(BLKFCount < (risingBlankingBuffer * nanosPerCOGClock)) {
                BLKFCount += nanosPerInstructionCycle;
             }
             else {
                fallingEventBlankingDone = true;
             }
          }

          if(fallingEventBlankingDone == true) {
            // A falling dead band that was cut short adds its leftover. Example: DBR 2, 125 ns
            // clock and 250 ns left give DBRTotal 500; with 500 ns instructions the first call
            // reaches 500 and the second marks the dead band done.
            if(DBFCountDone == false)
                DBRTotal = (risingDeadBandBuffer * nanosPerCOGClock) + DBFCountLeft;
            else
               DBRTotal = (risingDeadBandBuffer * nanosPerCOGClock);
            // Resetting DBFCount here makes the next falling dead band start from zero.
            DBFCount = 0;
             //Dead band for rising event
             if (DBRCount < DBRTotal) {
                // DBRCountLeft records time still owed, which a falling event arriving before
                // completion adds to its own dead band.
                DBRCount += nanosPerInstructionCycle;
                DBRCountLeft = DBRTotal - DBRCount;
                DBRCountDone = false;
             }
             else {
                // Rising dead band elapsed, so OUT0 goes to its active level (HIGH, or LOW when
                // inverted).
                DBRCountDone = true;
                if(COGxOUT0Inverted == false)
                      pinCOGxOUT0.set(PinState.HIGH);
                else
                      pinCOGxOUT0.set(PinState.LOW);
            }
          }
        }

        //Falling event
        if(fallingEvent) {
          // Same buffer reload as the rising branch; if both events are set in one call, the
          // registers are read twice.
          if(LoadBuffers ) {         //load buffers
                phaseDelayBuffer       = sfrCOGxPH.read();
                risingBlankingBuffer   = sfrCOGxBLK.getFieldValue(FIELD_GxBLKF);   //read value from G1BLKF
                fallingBlankingBuffer  = sfrCOGxBLK.getFieldValue(FIELD_GxBLKR);   //read value from G1BLKR
                risingDeadBandBuffer   = sfrCOGxDB.getFieldValue(FIELD_GxDBR);     //read value from G1DBR
                fallingDeadBandBuffer  = sfrCOGxDB.getFieldValue(FIELD_GxDBF);     //read value from G1DBF
                sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
          }
          // A falling event restarts the phase delay and falling blanking for the next rising event.
          PDCount = 0;
          BLKFCount = 0;
          // Clearing this makes the rising branch repeat its blanking before its dead band can
          // resume.
          fallingEventBlankingDone = false;
          // OUT0 goes inactive at once on a falling event, with no delay or blanking.
          if(COGxOUT0Inverted == false)
              pinCOGxOUT0.set(PinState.LOW);
           else
              pinCOGxOUT0.set(PinState.HIGH);

           // G1BLKR counts here. BLKRCount is reset by each rising event and BLKFCount by each
           // falling event, so every event gets its own blanking interval.
           if(BLKRCount < (fallingBlankingBuffer * nanosPerCOGClock)) {
              // With a G1BLKR value of 0 the threshold is 0, so blanking ends on the first call.
              BLKRCount += nanosPerInstructionCycle;
           }
           else {
                risingEventBlankingDone = true;
           }

           if(risingEventBlankingDone == true) {
           // Mirror of the rising case: leftover rising dead-band time is added to the falling
           // dead band.
           if(DBRCountDone == false)
                DBFTotal = (fallingDeadBandBuffer * nanosPerCOGClock) + DBRCountLeft;
           else
               DBFTotal = (fallingDeadBandBuffer * nanosPerCOGClock);
           // Clearing DBRCount restarts the rising dead band from zero at the next rising event.
           DBRCount = 0;
               //Dead band for falling event
               if (DBFCount < DBFTotal) {
                  DBFCount += nanosPerInstructionCycle;
                  DBFCountLeft = DBFTotal - DBFCount;
                  DBFCountDone = false;
               }
               else {
                  // Falling dead band elapsed, so OUT1 goes to its active level (HIGH, or LOW when
                  // inverted).
                  DBFCountDone = true;
                  if(COGxOUT1Inverted == false)
                        pinCOGxOUT1.set(PinState.HIGH);
                  else
                        pinCOGxOUT1.set(PinState.LOW);
               }
           }
        }
      }
      else {//not COGActive, check for autoshutdown states
        // Inactive: both outputs are held every call at the ASD-selected levels.
        if(SDCOGxOUT0High == true)
            pinCOGxOUT0.set(PinState.HIGH);
        else
            pinCOGxOUT0.set(PinState.LOW);

        if(SDCOGxOUT1High == true)
            pinCOGxOUT1.set(PinState.HIGH);
        else
            pinCOGxOUT1.set(PinState.LOW);
      }

     //in pulse mode an event lasts a single update
     if(RSIMLevel == false)
         risingEvent = false;
     if(FSIMLevel == false)
         fallingEvent = false;
   }

   /**
    * Copies the phase register into the working buffer only while the COG is disabled; while
    * enabled, new values reach the buffer only through the G1LD reload in update().
    */
   private class ObserverCOGxPH implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
         if (event == SFRObserver.SFREvent.SFR_CHANGED && COGEnable == false) { //only store changes if COGEn=0
                 phaseDelayBuffer = generator.read();
         }
      }
   }

   /**
    * Same rule for blanking: G1BLKF goes to the rising-event buffer and G1BLKR to the
    * falling-event buffer.
    */
   private class ObserverCOGxBLK implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
         if (event == SFRObserver.SFREvent.SFR_CHANGED && COGEnable == false) { //only store changes if COGEn=0
                 risingBlankingBuffer = generator.getFieldValue(FIELD_GxBLKF);   //read value from G1BLKF
                 fallingBlankingBuffer = generator.getFieldValue(FIELD_GxBLKR);   //read value from G1BLKR
         }
      }
   }

   /**
    * Same rule for the dead-band fields.
    */
   private class ObserverCOGxDB implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
         if (event == SFRObserver.SFREvent.SFR_CHANGED  && COGEnable == false) { //only store changes if COGEn=0
                risingDeadBandBuffer = generator.getFieldValue(FIELD_GxDBR);
                fallingDeadBandBuffer = generator.getFieldValue(FIELD_GxDBF);
         }
      }
   }
   /**
    * Reacts to any event on control register 0, not only changes, re-reading every field and
    * reapplying clock, load, polarity, pin ownership and enable each time.
    */
   private class ObserverCOGxCON0 implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            // A G1CS value of 3 matches no branch below and leaves the previous clock period in
            // place.
            long COGxClockSource = generator.getFieldValue(FIELD_GxCS);       //COGx clock source select (G1CS)
            long COGxLoadBuffers = generator.getFieldValue(FIELD_GxLD);       //COGx load buffers (G1LD)
            long COGxOUT0Polarity = generator.getFieldValue(FIELD_GxPOL0);    //COGxOUT0 Polarity bit (G1POL0)
            long COGxOUT1Polarity = generator.getFieldValue(FIELD_GxPOL1);    //COGxOUT1 Polarity bit (G1POL1)
            long COGxOUT0Enable = generator.getFieldValue(FIELD_GxOE0);       //Enable bit for output pin A
            long COGxOUT1Enable = generator.getFieldValue(FIELD_GxOE1);       //Enable bit for output pin B
            long EnableCOG = generator.getFieldValue(FIELD_GxEN);             //enables COG

            //a "0" in both G1CS field will select Fosc
            if(COGxClockSource == 0x0)
               nanosPerCOGClock = nanosPerSystemClock;
            else if (COGxClockSource == 0x1) //01 - instruction clock (Fosc/4)
               nanosPerCOGClock = nanosPerInstructionCycle;
            else if (COGxClockSource == 0x2) //10 - HFINTOSC
               nanosPerCOGClock = nanosPerHFINT;
            //else Reserved

            if(COGxLoadBuffers == 0x1)
                LoadBuffers = true;
            else
                LoadBuffers = false;

            if(COGxOUT0Polarity == 0x1)    //PWM inverted if G1POL0=1
                 COGxOUT0Inverted = true;
            else
                 COGxOUT0Inverted = false;

            if(COGxOUT1Polarity == 0x1)
                 COGxOUT1Inverted = true;
            else
                 COGxOUT1Inverted = false;

            // Enabling an output takes ownership under the real pin name and makes it an output;
            // disabling reverses the order, making it an input before releasing ownership.
            if(COGxOUT0Enable == 0x1) {
               if(pinCOGxOUT0 != null) {
                  pinCOGxOUT0.acquireOwnership(pinNameCOGxOUT0);
                  pinCOGxOUT0.setIOState(Pin.IOState.OUTPUT);
               }
            }
            else {
               if(pinCOGxOUT0 != null) {
                   pinCOGxOUT0.setIOState(Pin.IOState.INPUT);
                   pinCOGxOUT0.releaseOwnership(pinNameCOGxOUT0);
               }
            }

            if(COGxOUT1Enable == 0x1) {
               if(pinCOGxOUT1 != null) {
                 pinCOGxOUT1.acquireOwnership(pinNameCOGxOUT1);
                 pinCOGxOUT1.setIOState(Pin.IOState.OUTPUT);
               }
            }
            else {
               if(pinCOGxOUT1 != null) {
                   pinCOGxOUT1.setIOState(Pin.IOState.INPUT);
                   pinCOGxOUT1.releaseOwnership(pinNameCOGxOUT1);
               }
            }
            // Enabling sets both flags and puts the outer peripheral on the active list, then
            // drives OUT0 inactive and OUT1 active as the starting state.
            if(EnableCOG == 0x1) {
               COGEnable = true;
               COGActive = true;
               periphSet.addToActivePeripheralList(thisPeripheral);
               if(pinCOGxOUT0 != null)
                  if(COGxOUT0Inverted == false)
                     pinCOGxOUT0.set(PinState.LOW);
                  else
                     pinCOGxOUT0.set(PinState.HIGH);
               if(pinCOGxOUT1 != null)
                  if(COGxOUT1Inverted == false)
                     pinCOGxOUT1.set(PinState.HIGH);
                  else
                     pinCOGxOUT1.set(PinState.LOW);
            }
            else {
                // Disabling clears only COGEnable and leaves the active list; COGActive keeps its
                // value.
                COGEnable = false;
                periphSet.removeFromActivePeripheralList(thisPeripheral);
            }
      }
   }

   /**
    * Turns the source select codes into names that the input observers match; any other code
    * leaves the previous source unchanged.
    */
   private class ObserverCOGxCON1 implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            long COGxRisingSource = generator.getFieldValue(FIELD_GxRS);      //COGx rising source select (G1RS)
            long COGxFallingSource = generator.getFieldValue(FIELD_GxFS);     //COGx falling source select (G1FS)
            long RSIM = generator.getFieldValue(FIELD_GxRSIM);
            long FSIM = generator.getFieldValue(FIELD_GxFSIM);

            if(COGxRisingSource == 0x0)                   //rising source from Comparator 1
                 risingSource = SOURCE_C1OUT;
            else if (COGxRisingSource == 0x1) {      //rising source from Comparator 2
                 risingSource = SOURCE_C2OUT;
            }
            else if(COGxRisingSource == 0x2)             //rising source from CCP1
               risingSource = SOURCE_CCP1;
            else if (COGxRisingSource == 0x3) {      //rising source from COG1FLT
               // The fault pin source is matched by pin name through isNamed in the pin observer,
               // using this literal name.
               risingSource = "COG1FLT";
            }

            if(COGxFallingSource == 0x0)                   //falling source from Comparator 1
                 fallingSource = SOURCE_C1OUT;
            else if (COGxFallingSource == 0x1) {      //falling source from Comparator 2
                 fallingSource = SOURCE_C2OUT;
            }
            else if(COGxFallingSource == 0x2)             //falling source from CCP1
               fallingSource = SOURCE_CCP1;
            else if (COGxFallingSource == 0x3) {      //falling source from COG1FLT
               fallingSource = "COG1FLT";
            }

            // 0 selects level mode; any other value selects pulse mode, in which update() clears
            // the event after one call.
            if (RSIM == 0x0)
                RSIMLevel = true;
            else
                RSIMLevel = false;
            if (FSIM == 0x0)
                FSIMLevel = true;
            else
                FSIMLevel = false;
      }
   }

   /**
    * Mirrors each auto-shutdown field into a flag; any nonzero field value counts as set.
    */
   private class ObserverCOGxASD implements SFRObserver {
       @Override
       public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            long COGxFLTASDS = generator.getFieldValue(FIELD_GxASDSFLT);
            long C1ASDS = generator.getFieldValue(FIELD_GxASDSC1);
            long C2ASDS = generator.getFieldValue(FIELD_GxASDSC2);
            long HLTASDS = generator.getFieldValue(FIELD_GxASDSHLT);
            long ASDL0 = generator.getFieldValue(FIELD_GxASDL0);
            long ASDL1 = generator.getFieldValue(FIELD_GxASDL1);
            long ARSEN = generator.getFieldValue(FIELD_GxARSEN);
            long ASDE = generator.getFieldValue(FIELD_GxASDE);

            if(COGxFLTASDS == 0x0)
               ASDCOGxFLT = false;
            else
               ASDCOGxFLT = true;

            if(C1ASDS == 0x0)
               ASDC1OUT = false;
            else
               ASDC1OUT = true;

            if(C2ASDS == 0x0)
               ASDC2OUT = false;
            else
               ASDC2OUT = true;

            if(HLTASDS == 0x0)
               ASDHLTimer1 = false;
            else
               ASDHLTimer1 = true;

            if(ASDL0 == 0x0)
               SDCOGxOUT0High = false;
            else
               SDCOGxOUT0High = true;

            if(ASDL1 == 0x0)
               SDCOGxOUT1High = false;
            else
               SDCOGxOUT1High = true;

            if(ARSEN == 0x0)
               autoRestart = false;
            else
               autoRestart = true;

            // Clearing COGShutDown does not set COGActive; that happens only on a later rising
            // event or a write of 1 to G1EN.
            if(ASDE == 0x0)
               COGShutDown = false;
            else
               COGShutDown = true;
       }
   }

   
   /**
    * Turns C1OUT into events when comparator 1 is a selected source, then applies auto-shutdown.
    * It runs on any notification from CM1CON0, so in pulse mode a notification with C1OUT
    * unchanged clears the event, because the stored previous value equals the current one.
    */
   private class ObserverCM1CON0 implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        long valC1OUT = generator.getFieldValue(FIELD_C1OUT);

        if(SOURCE_C1OUT.equalsIgnoreCase(risingSource)) {
           if(RSIMLevel == true) {
              // Level mode: the event follows the output, and a high output reactivates the COG
              // unless it is shut down.
              if(valC1OUT == 1) {
                 risingEvent = true;
                 if (COGShutDown == false)
                    COGActive = true;
              }
              else
                 risingEvent = false;
           }//if rsimlevel
           else { //rsim pulse
              // Pulse mode: only a 0-to-1 step since the last notification counts, so values 0, 1,
              // 1 give false, true, false.
              if(valC1OUT == 1 && preRisingInputVal == 0) {
                 risingEvent = true;
                 if(COGShutDown == false)
                    COGActive = true;
              }
              else
                 risingEvent = false;

           }
           // Stored after the test so the next notification compares against this value.
           preRisingInputVal = valC1OUT;
        }//if c1 rising source

        if(SOURCE_C1OUT.equalsIgnoreCase(fallingSource)) {
           if(FSIMLevel == true) {
              // Level mode for the falling side: a low output holds fallingEvent true but does not
              // change COGActive.
              if(valC1OUT == 0) {
                 fallingEvent = true;
              }
              else
                 fallingEvent = false;
           }//if fsimlevel
           else { //fsim pulse
              // Pulse mode: only a 1-to-0 step since the last notification counts.
              if(valC1OUT == 0 && preFallingInputVal == 1) {
                 fallingEvent = true;
              }
              else
                 fallingEvent = false;
           }
           preFallingInputVal = valC1OUT;
        }//if c1 falling source

        // With C1 as a shutdown source, a low output stops the waveform at once and sets G1ASDE; a
        // high output clears G1ASDE only when auto-restart is on, and COGActive still waits for a
        // rising event.
        if(ASDC1OUT == true) {
           if(valC1OUT == 0) {
              COGShutDown = true;
              COGActive = false;
              sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 1);
           }
           else {
              if(autoRestart == true)
                 sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 0);
           }
        }
      }// update method
   }


   /**
    * Same logic as the comparator 1 observer, applied to C2OUT in CM2CON0 and the C2 shutdown
    * enable.
    */
   private class ObserverCM2CON0 implements SFRObserver {
      @Override
      public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        long valC2OUT = generator.getFieldValue(FIELD_C2OUT);
        if(SOURCE_C2OUT.equalsIgnoreCase(risingSource)) {
           if(RSIMLevel == true) {
              if(valC2OUT == 1) {
                 risingEvent = true;
                 if (COGShutDown == false)
                    COGActive = true;
              }
              else
                 risingEvent = false;
           }//if rsimlevel
           else { //rsim pulse
              if(valC2OUT == 1 && preRisingInputVal == 0) {
                 risingEvent = true;
                 if(COGShutDown == false)
                    COGActive = true;
              }
              else
                 risingEvent = false;

           }
           preRisingInputVal = valC2OUT;
        }//if c2 rising source
        if(SOURCE_C2OUT.equalsIgnoreCase(fallingSource)) {
           if(FSIMLevel == true) {
              if(valC2OUT == 0) {
                 fallingEvent = true;
              }
              else
                 fallingEvent = false;
           }//if fsimlevel
           else { //fsim pulse
              if(valC2OUT == 0 && preFallingInputVal == 1) {
                 fallingEvent = true;
              }
              else
                 fallingEvent = false;

           }
           preFallingInputVal = valC2OUT;
        }//if c2 falling source
        if(ASDC2OUT == true) {
           if(valC2OUT == 0) {
              COGShutDown = true;
              COGActive = false;
              sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 1);
           }
           else {
              if(autoRestart == true)
                 sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 0);
           }
        }
      }// update method
   }

   /**
    * Handles the fault pin both as an event source, matched by name against the selected sources,
    * and as a shutdown input; only PIN_CHANGED events are processed.
    */
   private class ObserverCOGxFLTPin implements PinObserver {
      @Override
      public void update(Pin generator, PinObserver.PinEvent event) {
        if(event == PinObserver.PinEvent.PIN_CHANGED) {
           if(generator.isNamed(risingSource)) {
              if(RSIMLevel == true) {
                 if(generator.get() == PinState.HIGH) {
                    risingEvent = true;
                    if(COGShutDown == false)
                       COGActive = true;
                 }
                 else
                    risingEvent = false;
              }//if rsimlevel
              else { //rsim pulse
                 // Pulse mode compares against the stored previous state, so only LOW followed by
                 // HIGH is a rising edge.
                 if(generator.get() == PinState.HIGH && preRisingInputState == PinState.LOW) {
                    risingEvent = true;
                    if(COGShutDown == false)
                       COGActive = true;
                 }
                 else
                    risingEvent = false;
              }
              // Stored after the test so the next change compares against it.
              preRisingInputState = generator.get();
           }

           if(generator.isNamed(fallingSource)) {
              if(FSIMLevel == true) {
                 if(generator.get() == PinState.LOW) {
                    fallingEvent = true;
                 }
                 else
                    fallingEvent = false;
              }//if fsimlevel
              else { //fsim pulse
                 // Only HIGH followed by LOW is a falling edge in pulse mode.
                 if(generator.get() == PinState.LOW && preFallingInputState == PinState.HIGH) {
                    fallingEvent = true;
                 }
                 else
                    fallingEvent = false;
              }
              preFallingInputState = generator.get();
           }

           if(ASDCOGxFLT == true) {
              // A LOW fault pin forces shutdown as the comparator observers do; HIGH clears G1ASDE
              // only with auto-restart.
              if(generator.get() == PinState.LOW) {
                 COGShutDown = true;
                 COGActive = false;
                 sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 1);
              }
              else {
                 if(autoRestart == true)
                    sfrCOGxASD.privilegedSetFieldValue(FIELD_GxASDE, 0);
              }
           }
        }
      }
   }
}

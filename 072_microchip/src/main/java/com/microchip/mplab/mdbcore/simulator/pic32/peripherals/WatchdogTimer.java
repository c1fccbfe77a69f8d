/*
 * Simulates a watchdog timeout. While the timer runs, each update call adds one instruction
 * cycle's nanoseconds to a counter. When the counter reaches a target chosen from the FWDTPS
 * config value, it sets the WDTO field in the RCON-matched SFR, notifies processor observers, and
 * resets the processor unless the processor is idle or asleep. init resolves the SFRs, configs and
 * field names, then registers one shared Observer on WDTCON and FWDTEN. That Observer shadows
 * FWDTPS into WDTPS, handles WDTCLR clear writes and re-evaluates the run state, which adds or
 * removes this peripheral from the active peripheral list. reset loads the cycle time that
 * counting depends on.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * Class to model the PIC32 Watchdog Timer
 *
 */
public class WatchdogTimer extends PeripheralDefault {
    
    /**
     * Pattern keys passed to getSFR, getConfig and getSFRFieldDesc; the real register and field
     * names come from the returned descriptors.
     */
    private static final String PATTERN_FWDTPS = "FWDTPS";
    private static final String PATTERN_FWDTEN = "FWDTEN";
    private static final String PATTERN_WDTO = "WDTO";
    private static final String PATTERN_WDTPS = "WDTPS";
    private static final String PATTERN_WDTCLR = "WDTCLR";
    private static final String PATTERN_ON = "ON";
    /**
     * Assigned only in reset, so it stays zero until the first reset and update adds nothing
     * before then.
     */
    private long nanosecondsPerInstructionCycle;
    /**
     * Nanoseconds elapsed since the last clear, expiry or run-state change.
     */
    private long WDTCounter; //calculated by this peripheral
    private long wdtWDTCLR;
    private long wdtWDTPS;
    private long wdtWDTO;
    private long wdtON;
    /**
     * Timeout in nanoseconds, recomputed by every CheckWDTRunState call.
     */
    private long targetWDT;
    private String fieldWDTPS;
    private String fieldWDTCLR;
    private String fieldWDTO;
    private String fieldON;
    /**
     * Bit width of WDTCLR; the Observer uses it to choose between key-clear and single-bit-clear
     * handling.
     */
    private long sizeWDTCLR;
    
    private Processor processor;
    private PeripheralSet periphSet;
    private Observer observer;
    private boolean WDTRunning;
    /**
     * Reentrancy guard shared by both Observer callbacks, so any notification raised by their own
     * writes inside a callback is ignored.
     */
    private boolean updating;
    private boolean hasWDTPS;
    private boolean hasWDTCLR;
    private boolean hasWDTO;
    private boolean hasON;
    private Config configFWDTEN;
    private Config configFWDTPS;
    private SFR sfrWDTCON;
    private SFR sfrRCON;
    
    /**
     * Constructor for the WatchdogTimer class
     * 
     * @param name
     */
    public WatchdogTimer(String name) {
        super(name);
    }
    
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(ds, periphDesc);
        
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();

        // WDTCON is found through the ON pattern and RCON through the WDTO pattern.
        sfrWDTCON = getSFR(PATTERN_ON);
        sfrRCON = getSFR(PATTERN_WDTO);
        configFWDTEN = getConfig(PATTERN_FWDTEN);
        configFWDTPS = getConfig(PATTERN_FWDTPS);
        if (sfrWDTCON != null) {
            SimulatorDataStore.SFRFieldDesc fd = getSFRFieldDesc(PATTERN_WDTPS);
            this.fieldWDTPS = fd.getName();
            this.hasWDTPS = sfrWDTCON.hasField(this.fieldWDTPS);
            fd = getSFRFieldDesc(PATTERN_WDTCLR);
            this.fieldWDTCLR = fd.getName();
            this.hasWDTCLR = sfrWDTCON.hasField(this.fieldWDTCLR);
            // Width of the WDTCLR field; a value of 16 selects key-based clearing.
            this.sizeWDTCLR = fd.getSize();
            fd = getSFRFieldDesc(PATTERN_ON);
            this.fieldON = fd.getName();
            this.hasON = sfrWDTCON.hasField(this.fieldON);
            fd = getSFRFieldDesc(PATTERN_WDTO);
            this.fieldWDTO = fd.getName();
            this.hasWDTO = sfrWDTCON.hasField(this.fieldWDTO);
        }
        this.observer = new Observer();
        // Each registration is made only if its WDTCON SFR or FWDTEN config was found; field names are
        // only resolved when WDTCON exists.
        if (sfrWDTCON != null) {
            sfrWDTCON.addObserver(this.observer);
        }
        if (this.configFWDTEN != null) {
            this.configFWDTEN.addObserver(this.observer);
        }
        // Both are required because CheckWDTRunState dereferences sfrWDTCON and configFWDTEN, and
        // determineTargetWDT also reads configFWDTPS.
        if (sfrWDTCON != null && this.configFWDTEN != null) {
            CheckWDTRunState();
        }
    }
    
    /**
     * DeInitialize this object; primarily for cleanup.
     */
    @Override
    public void deInit() {
            // Detaching from both sources and nulling the observer makes a repeated deInit do
            // nothing.
            if (observer != null) {
                    if (sfrWDTCON != null) {
                            sfrWDTCON.removeObserver(observer);
                    }
                    if (configFWDTEN != null) {
                            configFWDTEN.removeObserver(observer);
                    }	
                    observer = null;
            }
    }
    
    /**
     * FWDTEN equal to 1 forces the timer on regardless of ON; otherwise the ON field decides. The
     * counter is zeroed only on a transition. For example, with FWDTEN 0 and ON going from 0 to 1,
     * the state goes from false to true, the counter is cleared and the peripheral joins the
     * active list.
     */
    protected void CheckWDTRunState() {
        boolean prevWDTRunning = WDTRunning;
        
        if (configFWDTEN.get() == 1) WDTRunning = true;
        else WDTRunning = (sfrWDTCON.getFieldValue(fieldON) == 1);
        this.targetWDT = determineTargetWDT();
        if (WDTRunning != prevWDTRunning) {
            this.WDTCounter = 0;
            if (WDTRunning) {
                periphSet.addToActivePeripheralList(this);
           }
            else {
                periphSet.removeFromActivePeripheralList(this);
            }

        }
   }
    
    /**
     * Maps an FWDTPS value n to 2^n times 1,000,000 ns. For example, 0x3 gives 8,000,000 ns, and
     * any value above 0x14 falls through to the 0x14 result of 1,048,576,000,000 ns.
     */
    protected long determineTargetWDT() {
        //(0->19) 1..2..4..8..16..32..64..128..256..512..1024...2048...4096.....1048576
        long retVal=0;
        
        switch ((int) configFWDTPS.get()) {
        case 0x0:
            retVal = 1000000L;
            break;
        case 0x1:
            retVal = 2000000L;
            break;
        case 0x2:
            retVal = 4000000L;
            break;
        case 0x3:
            retVal = 8000000L;
            break;            
        case 0x4:
            retVal = 16000000L;
            break;
        case 0x5:
            retVal = 32000000L;
            break;
        case 0x6:
            retVal = 64000000L;
            break;
        case 0x7:
            retVal =128000000L;
            break;
        case 0x8:
            retVal =256000000L;
            break;
        case 0x9:
            retVal =512000000L;
            break;
        case 0xA:
            retVal =1024000000L;
            break;
        case 0xB:
            retVal =2048000000L;
            break;
        case 0xC:
            retVal =4096000000L;
            break;
        case 0xD:
            retVal =8192000000L;
            break;
        case 0xE:
            retVal =16384000000L;
            break;
        case 0xF:
            retVal =32768000000L;
            break;
        case 0x10:
            retVal =65536000000L;
            break;
        case 0x11:
            retVal =131072000000L;
            break;
        case 0x12:
            retVal =262144000000L;
            break;
        case 0x13:
            retVal =524288000000L;
            break;
        case 0x14:
        default: //Since we don't know what's in this reg.
            retVal =1048576000000L;
            break;
        }
        return(retVal);
    }
    
    @Override
    public void update() {
        // With 25 ns per cycle and a 1,000,000 ns target, the counter expires on the 40,000th
        // update and then restarts from 0.
        this.WDTCounter += this.nanosecondsPerInstructionCycle;
        if (this.WDTCounter >= targetWDT) {
            this.WDTCounter = 0;
            // The WDTO flag is set and observers are notified before the reset decision, so in
            // IDLE or SLEEP they still see the expiry without a processor reset.
            sfrRCON.setFieldValue(this.fieldWDTO, 1);
            OperatingMode opMode = processor.getOperatingMode();
            
            processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, this);
            
            if ( (opMode != OperatingMode.IDLE) && (opMode != OperatingMode.SLEEP) ) {
                ((PIC32Processor) processor).resetInternal(); //Reset
            }

        }
        MPLABLogger.mplog.fine("Peripheral " + name + " update called.  WDT:  " + this.WDTCounter);
    }
    
    @Override
    public void reset() {
        // The cycle time is refreshed first, then the counter is zeroed before the run state is
        // re-evaluated.
        nanosecondsPerInstructionCycle = processor.getNanoSecondsPerInstruction();
        this.WDTCounter = 0;
        CheckWDTRunState();
    }
    
    /**
     * One instance serves as both the SFR observer for WDTCON and the config observer for FWDTEN.
     */
    protected class Observer implements SFR.SFRObserver, Config.ConfigObserver {
        /**
         * Last ON value acted on; it starts at 0 and is toggled rather than re-read, which relies
         * on ON holding only 0 or 1.
         */
        private long curON;

        @Override
        public void update(ConfigEvent event) {
            if (!updating) {
                updating = true;
                // After a config change the run state is re-checked, since FWDTEN may now force
                // the timer on or off.
                sfrWDTCON.privilegedSetFieldValue(fieldWDTPS, configFWDTPS.get()); //We shadow the Config bits here.
                CheckWDTRunState();
                updating = false;
            }
        }

        @Override
        public void update(SFR generator, SFREvent event,
                SFREventSource source) {
            if (!updating && event == SFREvent.SFR_CHANGED) {
                updating = true;

                // Re-shadowing after each WDTCON change replaces whatever software wrote into
                // WDTPS with the config value.
                if (generator == sfrWDTCON) {
                    sfrWDTCON.privilegedSetFieldValue(fieldWDTPS, configFWDTPS.get()); //We shadow the Config bits here.
                }
                // A 16-bit WDTCLR field needs a key write to clear; otherwise a single bit.
                if (sizeWDTCLR==16){
                    // Only the exact key value clears a 16-bit WDTCLR and the counter; any other
                    // value is left in the field.
                    if (sfrWDTCON.getFieldValue(fieldWDTCLR) == 0x5743) {
                        sfrWDTCON.setFieldValue(fieldWDTCLR, 0);
                        WDTCounter=0;
                    }
                } else {
                    if (sfrWDTCON.getFieldValue(fieldWDTCLR) == 1) {
                        sfrWDTCON.setFieldValue(fieldWDTCLR, 0);
                        WDTCounter=0;
                    }
                }
                // The run check fires only when ON differs from curON. For example, ON written
                // from 0 to 1 with curON at 0 triggers the check and sets curON to 1, so writing 1
                // again is ignored.
                if (sfrWDTCON.getFieldValue(fieldON) != curON) {
                    CheckWDTRunState();
                    curON = 1 - curON;
                }

                // Released at the end so that later external changes are processed again.
                updating = false;
            }
        }
    }
}

/*
 * Provides the shared base for flash self-programming peripherals. It collects the processor, the
 * boot and program flash ranges and memories, the wait times, the protection config fields and the
 * NVM registers and their fields, then attaches observers to NVMCON and NVMKEY. The observers copy
 * NVMCON's NVMOP, WR and WREN fields and each NVMKEY write into the rtsp fields that subclasses
 * read, keeping the previous values. One updating flag, shared by both observers, makes a
 * notification that arrives while either observer is running do nothing.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.rtsp;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

public class RTSPCommon extends PeripheralDefault
{
// enums
    protected enum Operation
    {
        NONE,
        ERASE_PAGE,
        PROGRAM_ROW,
        PROGRAM_QUAD_WORD,
        PROGRAM_WORD
    }

    protected enum State
    {
        IDLE,
        WAITING_FOR_NVMKEY_AA996655,
        WAITING_FOR_NVMKEY_556699AA,
        WAITING_FOR_WR,
        PERFORMING_OPERATION
    }

    protected enum MemoryType
    {
        BOOT,
        FLASH,
        UNKNOWN
    }

// patterns
    protected static final String PATTERN_BWP = "BWP";
    /**
     * These strings are passed as register, field and configuration patterns; read as regular
     * expressions, NVMDATA[0]? accepts NVMDATA or NVMDATA0, and IFS[0-9] accepts an IFS register
     * with one digit.
     */
    protected static final String PATTERN_DEVCFG = "DEVCFG[0-9]";
    protected static final String PATTERN_FCEIF = "FCEIF";
    protected static final String PATTERN_IFS = "IFS[0-9]";
    protected static final String PATTERN_NVMADDR = "NVMADDR";
    protected static final String PATTERN_NVMBWP = "NVMBWP";
    protected static final String PATTERN_NVMCON = "NVMCON";
    protected static final String PATTERN_NVMDATA = "NVMDATA[0]?";
    protected static final String PATTERN_NVMDATA1 = "NVMDATA1";
    protected static final String PATTERN_NVMDATA2 = "NVMDATA2";
    protected static final String PATTERN_NVMDATA3 = "NVMDATA3";
    protected static final String PATTERN_NVMKEY = "NVMKEY";
    protected static final String PATTERN_NVMOP = "NVMOP";
    protected static final String PATTERN_NVMPWP = "NVMPWP";
    protected static final String PATTERN_NVMSRCADDR = "NVMSRCADDR";
    protected static final String PATTERN_PWP = "PWP";
    protected static final String PATTERN_WR = "WR";
    protected static final String PATTERN_WREN = "WREN";

// protected data members
    protected long bootStart;
    protected long bootEnd;
    protected Config configBWP;
    protected Config configPWP;
    /**
     * Field names found on the registers, null when absent; the has flags below record the same
     * facts for the observers.
     */
    protected String fieldFCEIF;
    protected String fieldNVMOP;
    protected String fieldWR;
    protected String fieldWREN;
    protected long flashEnd;
    protected long flashStart;
    protected boolean hasFCEIF;
    protected boolean hasNVMOP;
    protected boolean hasWR;
    protected boolean hasWREN;
    protected Memory memoryBoot;
    protected Memory memoryData;
    protected Memory memoryFlash;
    /**
     * Nanoseconds per instruction, read in reset and used as the divisor when wait times are
     * turned into cycles.
     */
    protected long nanosPerCycle;
    protected SFR.SFRObserver observerNVMCON;
    protected SFR.SFRObserver observerNVMKEY;
    protected PeripheralSet periphSet;
    protected Processor processor;
    /**
     * Width mask of the PWP configuration field shifted down to bit 0; it stays 0 when there is no
     * PWP config.
     */
    protected long pwpFieldMask;
    protected SFR sfrIFS;
    protected SFR sfrNVMADDR;
    protected SFR sfrNVMBWP;
    protected SFR sfrNVMCON;
    protected SFR sfrNVMDATA;
    protected SFR sfrNVMDATA1;
    protected SFR sfrNVMDATA2;
    protected SFR sfrNVMDATA3;
    protected SFR sfrNVMKEY;
    protected SFR sfrNVMPWP;
    protected SFR sfrNVMSRCADDR;
    /**
     * Cached register values, written only by the observers below and read by subclasses.
     */
    protected long rtspNVMKEY;
    protected long rtspNVMOP;
    protected long rtspWR;
    protected long rtspWREN;
    /**
     * Shared guard: it is true while either observer's update runs and is cleared before that
     * update returns.
     */
    protected boolean updating;
    protected long waitErase;
    protected long waitProgram;

// lifecycle methods
    public RTSPCommon(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd)
    {
        super.init(ds, pd);
        this.processor = dataStore.getProcessor();
        this.periphSet = processor.getPeripheralSet();
        this.bootEnd = dataStore.getBootMemEndAddr();
        this.bootStart = dataStore.getBootMemStartAddr();
        this.flashEnd = dataStore.getProgMemEndAddr();
        this.flashStart = dataStore.getProgMemStartAddr();
        this.memoryData = dataStore.getFileMemory();
        this.memoryFlash = dataStore.getProgMemory();
        this.memoryBoot = dataStore.getBootMem();
        this.waitErase = dataStore.getWaitErase();
        this.waitProgram = dataStore.getWaitProgram();
        // Fields are looked up only on registers found by retrieveSFRs, and observer constructors
        // read those fields. sanityCheck may throw before anything is attached, and setupObservers
        // attaches only what createObservers built.
        retrieveConfigs();
        retrieveSFRs();
        determineFields();
        createObservers();
        sanityCheck();
        setupObservers();
    }

    @Override
    public void deInit()
    {
        super.deInit();
        // Detaches only observers that exist and then nulls them, so a second deInit skips these
        // steps.
        if((sfrNVMCON != null) && (observerNVMCON != null))
        {
            sfrNVMCON.removeObserver(observerNVMCON);
            observerNVMCON = null;
        }
        if((sfrNVMKEY != null) && (observerNVMKEY != null))
        {
            sfrNVMKEY.removeObserver(observerNVMKEY);
            observerNVMKEY = null;
        }
    }

    @Override
    public void reset()
    {
        // Re-read on each reset so that wait-time conversions use the current instruction timing.
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
    }

    protected void retrieveSFRs()
    {
        sfrIFS = retrieveSFR(PATTERN_IFS, PATTERN_FCEIF);
        sfrNVMADDR = retrieveSFR(PATTERN_NVMADDR);
        sfrNVMBWP = retrieveSFR(PATTERN_NVMBWP);
        sfrNVMCON = retrieveSFR(PATTERN_NVMCON);
        sfrNVMDATA = retrieveSFR(PATTERN_NVMDATA);
        sfrNVMDATA1 = retrieveSFR(PATTERN_NVMDATA1);
        sfrNVMDATA2 = retrieveSFR(PATTERN_NVMDATA2);
        sfrNVMDATA3 = retrieveSFR(PATTERN_NVMDATA3);
        sfrNVMKEY = retrieveSFR(PATTERN_NVMKEY);
        sfrNVMPWP = retrieveSFR(PATTERN_NVMPWP);
        sfrNVMSRCADDR = retrieveSFR(PATTERN_NVMSRCADDR);
    }

    protected void retrieveConfigs()
    {
        configBWP = retrieveConfig(PATTERN_DEVCFG, PATTERN_BWP);
        configPWP = retrieveConfig(PATTERN_DEVCFG, PATTERN_PWP);
        if(configPWP != null)
        {
            // mask of the PWP field shifted down to bit 0
            SimulatorDataStore.ConfigFieldDesc desc = configPWP.getConfigFieldDesc();
            // Example: a mask of 0xFF000 at bit 12 gives 0xFF, one of the two widths RTSP's
            // protection check handles.
            pwpFieldMask = desc.getMask() >> desc.getBit();
        }
    }

    protected void determineFields()
    {
        // Without NVMCON the field names stay null and the has flags stay false, so the base
        // observers skip those reads and RTSP's sanityCheck rejects the missing fields.
        if (sfrNVMCON != null)
        {
            fieldNVMOP = retrieveSFRField(PATTERN_NVMCON, PATTERN_NVMOP);
            hasNVMOP = fieldNVMOP != null;
            fieldWR = retrieveSFRField(PATTERN_NVMCON, PATTERN_WR);
            hasWR = fieldWR != null;
            fieldWREN = retrieveSFRField(PATTERN_NVMCON, PATTERN_WREN);
            hasWREN = fieldWREN != null;
        }
        if (sfrIFS != null)
        {
            fieldFCEIF = retrieveSFRField(PATTERN_IFS, PATTERN_FCEIF);
            hasFCEIF = fieldFCEIF != null;
        }
    }

    protected void createObservers()
    {
        if (sfrNVMCON != null)
        {
            observerNVMCON = new ObserverNVMCONCommon();
        }
        if (sfrNVMKEY != null)
        {
            observerNVMKEY = new ObserverNVMKEYCommon();
        }
    }

    protected void setupObservers()
    {
        if ((sfrNVMCON != null) && (observerNVMCON != null))
        {
            sfrNVMCON.addObserver(observerNVMCON);
        }
        if ((sfrNVMKEY != null) && (observerNVMKEY != null))
        {
            sfrNVMKEY.addObserver(observerNVMKEY);
        }
    }

    /**
     * Empty here, so the base accepts any missing register; RTSP overrides it to throw.
     */
    protected void sanityCheck()
    {
    }

    @Override
    protected void missingSFR(String sfrName)
    {
        // When called from sanityCheck, the throw ends init before setupObservers, so no observer
        // is attached.
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing sfr" + sfrName);
    }

    @Override
    protected void missingSFRField(String sfrName, String fieldName)
    {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
            "missing sfr field" + sfrName + "." + fieldName);
    }

// observers
    /**
     * Caches the NVMCON field values, keeping the previous ones.
     */
    protected class ObserverNVMCONCommon implements SFR.SFRObserver
    {
    // protected data members
        protected long prevNVMOP;
        protected long prevWR;
        protected long prevWREN;

    // lifecycle methods
        public ObserverNVMCONCommon()
        {
            // Seeds the previous values from the register as it stands when the observer is built;
            // an absent field leaves its value at 0.
            if (hasNVMOP)
            {
                prevNVMOP = sfrNVMCON.getFieldValue(fieldNVMOP);
            }
            if (hasWR)
            {
                prevWR = sfrNVMCON.getFieldValue(fieldWR);
            }
            if (hasWREN)
            {
                prevWREN = sfrNVMCON.getFieldValue(fieldWREN);
            }
        }

    // implemented methods
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if ((event == SFREvent.SFR_CHANGED) && !updating)
            {
                updating = true;
                // Previous values are taken from the cache, meaning the values seen at the last
                // change. The cache is then refreshed from the register, but only for fields that
                // exist.
                prevNVMOP = rtspNVMOP;
                prevWR = rtspWR;
                prevWREN = rtspWREN;
                if (hasNVMOP)
                {
                    rtspNVMOP = sfrNVMCON.getFieldValue(fieldNVMOP);
                }
                if (hasWR)
                {
                    rtspWR = sfrNVMCON.getFieldValue(fieldWR);
                }
                if (hasWREN)
                {
                    rtspWREN = sfrNVMCON.getFieldValue(fieldWREN);
                }
                updating = false;
            }
        }
    }

    /**
     * Latches each value written to NVMKEY and clears the register again.
     */
    protected class ObserverNVMKEYCommon implements SFR.SFRObserver
    {
    // protected data members
        protected long prevNVMKEY;

    // lifecycle methods
        public ObserverNVMKEYCommon()
        {
            prevNVMKEY = sfrNVMKEY.read();
        }

    // implemented methods
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (!updating && (event == SFREvent.SFR_CHANGED))
            {
                updating = true;
                prevNVMKEY = rtspNVMKEY;
                // Latches the written value before clearing the register, so subclasses compare
                // rtspNVMKEY rather than NVMKEY, which holds 0 afterwards.
                rtspNVMKEY = generator.read();
                // If this write notifies the observers again, updating is still true and the
                // nested call does nothing.
                sfrNVMKEY.write(0);
                updating = false;
            }
        }
    }
}

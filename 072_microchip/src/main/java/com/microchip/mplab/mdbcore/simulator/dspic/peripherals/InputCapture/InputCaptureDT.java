/*
 * Simulates the timer-based (DT) variant of an Input Capture module, which has its own 16-bit
 * ICxTMR counter and a second control register, ICxCON2. Writes to ICxCON or ICxCON2 reach
 * configure or configureForControl2 through an SFR observer, and these set the clock source,
 * cascade, trigger/sync mode and capture mode. Each tick, update runs a small state machine: read
 * states advance the counter through m_doReadClk, and reset states hold it at zero. The counter
 * publishes its sync output as a SyncOutSpecialEvent, and modules listen for it through
 * InputCaptureSpecialEventObserver on the peripheral chosen by setSyncSel. In cascade mode an odd
 * module drives one 32-bit count across itself and the next-numbered module.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.InputCaptureSFR;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer.Timer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICI;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICM;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICOV;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICSIDL;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICTRIG;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.ICTSEL;

public class InputCaptureDT extends InputCapture
{
    protected SFR sfrICXTMR;
    protected SFR sfrICXCON2;
    /**
     * Clock-source code that means the system clock; it lies outside the ClockSource keys 0 to 4,
     * so setClkSrc stores it whenever no external timer applies.
     */
    protected final static int MAX_ICTMR_CLK = 7;
    /**
     * Current sync output level, 0 or 1, changed through setSyncOut so observers hear each change
     * once.
     */
    protected int m_sync_out;
    /**
     * Sync input level set by the special-event observer: 0 after a falling edge from the sync
     * source and 1 after any other event; update uses it to enter or leave the reset state.
     */
    protected int m_sync_trig_in;
    protected int m_clkSrc;
    protected ClockMode m_trigSyncMode;
    /**
     * Clock timers keyed by ICTSEL code (ClockSource.lookup), so a field value can be used
     * directly as a key.
     */
    protected Map<Integer, Peripheral> m_pClkTmr;
    /**
     * Sync source peripherals keyed by SyncSource.lookup code, the value setSyncSel takes.
     */
    protected Map<Integer, Peripheral> syncSourceMap;
    protected InputCaptureSpecialEventObserver specialEventObserver;
    protected int m_syncSel;
    protected boolean m_bCascade;
    /**
     * Set by capture and cleared by readTimer, so a capture leads to one timer read on the next
     * clock step.
     */
    protected boolean m_bNeedReadTimer;
    protected ReadClockState readClockState;
    /**
     * Cascade partner that holds the upper 16 bits; set only for odd-numbered modules and null
     * otherwise.
     */
    protected Peripheral inputCaptureEven;
    protected boolean isOddNumberedPeripheral;

    /**
     * Timers usable as clock source, keyed by their ICTSEL value.<BR>
     * <BR>
     */
    protected static enum ClockSource
    {
        /**
         * Lookup values are the ICTSEL codes, not the timer numbers: TMR1 is selected by 4 and
         * TMR3 by 0.
         */
        TMR1(4),
        TMR2(1),
        TMR3(0),
        TMR4(2),
        TMR5(3)
        ;

        private final int lookup;

        ClockSource(int lookup){
            this.lookup = lookup;
        }

        public int lookup(){
            return lookup;
        }

    }

    /**
     * Sync/trigger sources, keyed by their selection value.<BR>
     * <BR>
     */
    protected static enum SyncSource
    {
        /**
         * Codes are not in name order (ICAP5 uses 0x0A while ICAP1 uses 0x14), so selection must
         * go through lookup() rather than the ordinal or the number in the name.
         */
        OC1(0x01),
        OC2(0x02),
        OC3(0x03),
        OC4(0x04),
        OC5(0x05),
        OC6(0x06),
        OC7(0x07),
        OC8(0x08),
        OC9(0x09),
        TMR1(0x0B),
        TMR2(0x0C),
        TMR3(0x0D),
        TMR4(0x0E),
        TMR5(0x0F),
        ICAP1(0x14),
        ICAP2(0x15),
        ICAP3(0x16),
        ICAP4(0x17),
        ICAP5(0x0A),
        ICAP6(0x1D),
        ICAP7(0x12),
        ICAP8(0x13),
        ICAP9(0x1E),
        CMP1(0x18),
        CMP2(0x19),
        CMP3(0x1A),
        AD(0x1B),
        CTMU(0x1C);

        private final int lookup;

        SyncSource(int lookup)
        {
            this.lookup = lookup;
        }

        public int lookup()
        {
            return lookup;
        }
    }

    /**
     * Reads the timer only when a capture has asked for it since the last read.
     */
    private void doReadTimer()
    {
        if (m_bNeedReadTimer) {
            readTimer();
        }
    }

    private void readTimer()
    {
        readTimerCommon();
        // Clearing the flag stops repeated reads on later ticks until capture sets it again.
        m_bNeedReadTimer = false;
    }

    /**
     * Advances the 16-bit counter by one; at 0xFFFF it wraps to 0 and raises the sync output for
     * one tick per period. Example: 0xFFFE becomes 0xFFFF with sync 0, the next call gives 0 with
     * sync 1, and the call after that drops sync to 0, which observers see as a falling edge.
     */
    private void incTimer()
    {
        long tmrVal = getTMR();
        if (tmrVal == 0xFFFF) {
            setSyncOut(1);
            setTMR(0);
        } else {
            setSyncOut(0);
            setTMR(tmrVal + 1);
        }
    }

    /**
     * Advances a 32-bit count whose low half is this odd module's counter and whose high half is
     * the partner's; both modules wrap and pulse sync together. Example: low 0xFFFF and high
     * 0x0001 form 0x1FFFF, which becomes 0x20000, so the low half is set to 0 and the high half to
     * 2.
     */
    private void incTimer_CascMode()
    {
        // Needs inputCaptureEven, which init sets only for odd modules; setClkSrc picks the
        // cascade states that call this only for odd modules.
        InputCaptureDT t = (InputCaptureDT) inputCaptureEven;
        long tmrOdd = getTMR();
        long tmrEven = t.getTMR();
        long tmr = tmrOdd | (tmrEven << 16);
        // A long built from two 16-bit halves tops out at 0xFFFFFFFF, so the wrap is detected
        // at that value.
        if (tmr == 0xFFFFFFFFL) {
            setSyncOut(1);
            setTMR(0);

            t.setSyncOut(1);
            t.setTMR(0);
        } else {
            tmr = tmr + 1;
            setTMR(tmr & 0xFFFF);
            setSyncOut(0);

            // The shift gives the upper 16 bits of the incremented count for the even half.
            t.setTMR(tmr >> 16);
            t.setSyncOut(0);
        }
    }

    /**
     * Notifies observers only when the level changes, because for values 0 and 1 the XOR is
     * positive exactly on a change. negTrans marks a 1 to 0 edge, which
     * InputCaptureSpecialEventObserver in SYNC mode treats as the release from reset.
     */
    protected void setSyncOut(int value)
    {
        if ((m_sync_out ^ value) > 0) {
            boolean negTrans = ((m_sync_out > 0) && (value == 0));
            m_sync_out = value;
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,
                    new SyncOutSpecialEvent(negTrans, m_sync_out > 0));
        }
    }

    /**
     * Moves the shared specialEventObserver from the old sync source to the new one, so the module
     * follows the selected source. A code with no mapped peripheral leaves the selection unchanged
     * and reports at level 4: a code that names a SyncSource gives an "unavailable" message, and
     * any other code gives an "invalid" one.
     */
    protected void setSyncSel(int source)
    {
        if (source != m_syncSel) {
            Peripheral p = syncSourceMap.get(source);
            if (p != null) {
                syncSourceMap.get(m_syncSel).removeObserver(specialEventObserver);
                p.addObserver(specialEventObserver);
                m_syncSel = source;
            } else {
                // Tells a known code whose peripheral is absent on this device apart from a code
                // that no SyncSource uses.
                for (SyncSource s : SyncSource.values())
                {
                    if (s.lookup() == source) {
                        userMessage.setMessageString("Sync source setting " + Integer.toString(source) + " unavailable for " + getName() + " on " + dataStore.getDeviceName());
                        simOutput.handleMessage(userMessage, 4);
                        return;
                    }
                }

                userMessage.setMessageString("Sync source setting invalid: " + Integer.toString(source));
                simOutput.handleMessage(userMessage, 4);
            }
        }
    }

    /**
     * Payload that setSyncOut sends with PERIPH_EVENT, carrying whether the edge was falling and
     * the new level.
     */
    protected static class SyncOutSpecialEvent
    {
        private final boolean negativeTransition;
        private final boolean currentState;

        public SyncOutSpecialEvent(boolean negative, boolean currentState)
        {
            this.negativeTransition = negative;
            this.currentState = currentState;
        }

        public boolean isNegTransition()
        {
            return this.negativeTransition;
        }

        public boolean currentState()
        {
            return this.currentState;
        }
    }

    protected class InputCaptureDTSFRWriteObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // Reacts only to external changes; capture sets internalWrite around its own ICOV
            // write, so that write does not run configure again.
            if ((event == SFREvent.SFR_CHANGED)
                    && (source == SFREventSource.EXTERNAL)
                    && !internalWrite)
            {
                // Matches by register name to send ICxCON to configure and ICxCON2 to
                // configureForControl2; other registers are ignored.
                if (generator.getName().equals(sfrICXCON.getName())) {
                configure(); }
                else if (generator.getName().equals(sfrICXCON2.getName())) {
                configureForControl2(); }
            }
        }
    }

    protected class InputCaptureSpecialEventObserver implements PeripheralObserver
    {
        @Override
        public void notify(Peripheral generator, PeripheralObserver.PeripheralEvent event, Object eventObject)
        {
            // Null and any payload other than SyncOutSpecialEvent are ignored.
            if (eventObject == null || !(eventObject instanceof SyncOutSpecialEvent)) {
                return;
            }
            SyncOutSpecialEvent se = (SyncOutSpecialEvent) eventObject;
            // In SYNC mode a falling edge releases the counter to count and any other edge holds
            // it in reset. In TRIGGER mode any sync event starts the trigger sequence, which
            // update completes through setTrigger(1).
            if (m_trigSyncMode == ClockMode.SYNC) {
                if (se.isNegTransition()) {
                    currentState = InputCaptureState.READ_CLK_SYNC;
                    m_sync_trig_in = 0;
                } else {
                    currentState = InputCaptureState.RESET_CLK_SYNC;
                    m_sync_trig_in = 1;
                }
            } else if (m_trigSyncMode == ClockMode.TRIGGER) {
                currentState = InputCaptureState.SET_TRIGGER_BIT_TRIG;
            }
        }
    }

    /**
     * Chosen by setClkSrc and used by m_doReadClk to decide how the counter advances.
     */
    protected enum ReadClockState
    {
        READ_SYS_CLK,
        READ_EXT_CLK,
        READ_SYS_CLK_CASCADE,
        READ_EXT_CLK_CASCADE,
        READ_NO_CLK_CASCADE
    }

    protected enum ClockMode
    {
        TRIGGER,
        SYNC
    }

    public InputCaptureDT(String name)
    {
        super(name);
    }

    /**
     * In cascade mode the odd module's counter is the low half of the 32-bit count.
     */
    public long getTMR(){
        return sfrICXTMR.read();
    }

    public void setTMR(long val){
        sfrICXTMR.privilegedWrite(val);
    }
    
    /**
     * Up to four captures are accepted while ICOV is clear, and each asks for a timer read and an
     * interrupt. After that, or once ICOV is set, ICOV is written to ICxCON and the interrupt is
     * still raised.
     */
    @Override
    protected void capture() {
        long icconVal = sfrICXCON.read();
        if ((captureCount < 4) && (data.getFieldValue(InputCaptureSFR.ICxCON, ICOV, icconVal) != 1)) {
            m_bNeedReadTimer = true;
            setInterruptPS();
        } else {
            icconVal = data.setFieldValue(InputCaptureSFR.ICxCON, ICOV, icconVal, 1);
            // internalWrite keeps the SFR observer from treating this write as a user
            // reconfiguration.
            internalWrite = true;
            sfrICXCON.write(icconVal);
            internalWrite = false;

            setInterruptPS();
        }
    }

    /**
     * Advances the counter according to readClockState, then performs any pending capture read.
     * External-clock states step only on ticks where the selected timer reports hasInc(), and
     * system-clock states step on every call. READ_NO_CLK_CASCADE is the even half of a cascade,
     * which never counts itself because its odd partner writes its counter.
     */
    protected void m_doReadClk()
    {
        switch (readClockState)
        {
            case READ_EXT_CLK:
                if (((Timer) m_pClkTmr.get(m_clkSrc)).hasInc()) {
                    incTimer();
                }
                doReadTimer();
                break;
            case READ_EXT_CLK_CASCADE:
                if (((Timer) m_pClkTmr.get(m_clkSrc)).hasInc()) {
                    incTimer_CascMode();
                }
                doReadTimer();
                break;
            case READ_NO_CLK_CASCADE:
                doReadTimer();
                break;
            case READ_SYS_CLK:
                incTimer();
                doReadTimer();
                break;
            case READ_SYS_CLK_CASCADE:
                incTimer_CascMode();
                doReadTimer();
                break;
            default:
                break;
        }
    }

    /**
     * True selects TRIGGER and false selects SYNC; setTrigger and the special-event observer
     * depend on this mode, so it must be set before they run.
     */
    protected void setTrigSyncMode(boolean triggerEnable)
    {
        m_trigSyncMode = triggerEnable ? ClockMode.TRIGGER : ClockMode.SYNC;
    }

    /**
     * Builds the sync and clock maps from peripherals looked up by enum name, then maps this
     * module's counter and ICxCON2 registers. The module number comes from the first parameter
     * pattern, parsed as "DT" followed by digits: "DT3" gives 3, and an odd number takes "IC4" as
     * its cascade partner. A parse failure, or a missing register while JVM assertions are
     * enabled, is rethrown as a SIM006 init failure.
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        syncSourceMap = new HashMap<Integer,Peripheral>();
        m_pClkTmr = new HashMap<Integer,Peripheral>();
        specialEventObserver = new InputCaptureSpecialEventObserver();

        for (SyncSource s : SyncSource.values()) {
            Peripheral p = processor.getPeripheralSet().getPeripheral(s.name());
            syncSourceMap.put(s.lookup(), p);
        }

        for (ClockSource c : ClockSource.values()) {
            Peripheral p = processor.getPeripheralSet().getPeripheral(c.name());
            m_pClkTmr.put(c.lookup(), p);
        }
                
        NumberFormat format = new DecimalFormat("'DT'0");
        SimulatorException se = new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, " " + PD.getPeriphID());
        PD.getParam(0).getPattern();
        try {
            sfrICXTMR = data.getMappedSFR(InputCaptureSFR.ICxTMR);
            assert(sfrICXTMR != null);
            sfrICXCON2 = data.getMappedSFR(InputCaptureSFR.ICxCON2);
            assert(sfrICXCON2 != null);
            int param = format.parse(PD.getParam(0).getPattern()).intValue();
            isOddNumberedPeripheral = ((param & 1) > 0);
            // An odd module takes the peripheral named "IC" plus the next number as its cascade
            // partner.
            if (isOddNumberedPeripheral) {
                inputCaptureEven = processor.getPeripheralSet().getPeripheral("IC" + (param + 1));
            } else {
                inputCaptureEven = null;
            }
        } catch (ParseException pe) {
            throw se;
        } catch (AssertionError ae) {
            throw se;
        }
        // Starts with the counter in the sync read state until reset or configuration sets the
        // trigger/sync mode.
        timerSelection = TimerSelection.TIMER_B;
        currentState = InputCaptureState.READ_CLK_SYNC;
    }

    /**
     * After the base reset, derives trigger/sync mode, sync selection, cascade and trigger state
     * from ICxCON2. The mode must come before setTrigger, which changes state only in TRIGGER
     * mode.
     */
    @Override
    public void reset()
    {
        super.reset();
        // Default before the register is read; setTrigSyncMode overwrites it on the next line.
        m_trigSyncMode = ClockMode.TRIGGER;
        long icxCon2Val = sfrICXCON2.read();
        setTrigSyncMode(data.getFieldValue(InputCaptureSFR.ICxCON2, InputCaptureField.ICTRIG, icxCon2Val) == 1);
        // If the selection is already 0, this does nothing, since setSyncSel acts only on a
        // change.
        setSyncSel(0);
        setCascade((int) data.getFieldValue(InputCaptureSFR.ICxCON2, InputCaptureField.IC32, icxCon2Val));
        setTrigger((int) data.getFieldValue(InputCaptureSFR.ICxCON2, InputCaptureField.ICTRIG, icxCon2Val));
        m_bNeedReadTimer = false;
    }

    /**
     * IC9 never cascades, whatever its IC32 field holds; any other module cascades only for field
     * value 1.
     */
    protected void setCascade(int cascade)
    {
        if (this.periphDesc.getPeriphID().equals("IC9")) {
            m_bCascade = false;
        } else {
            m_bCascade = (cascade == 1);
        }
    }

    /**
     * Without cascade, a code that maps to a timer and is below the map size (5, one per
     * ClockSource) picks that external clock; otherwise the system clock is used with code
     * MAX_ICTMR_CLK. Example: ICTSEL 4 selects TMR1 and READ_EXT_CLK, while ICTSEL 7 has no entry
     * and gives READ_SYS_CLK. Uses m_bCascade from ICxCON2, but this runs only from configure, so
     * a cascade change takes effect at the next ICxCON configure.
     */
    protected void setClkSrc(int tsel)
    {
        if (!m_bCascade) {
            if (m_pClkTmr.get(tsel) != null && (tsel < m_pClkTmr.size())) {
                m_clkSrc = tsel;
                readClockState = ReadClockState.READ_EXT_CLK;
            } else {
                m_clkSrc = MAX_ICTMR_CLK;
                readClockState = ReadClockState.READ_SYS_CLK;
            }
        } else {
            // Cascade Mode
            if (isOddNumberedPeripheral) {
                if (m_pClkTmr.get(tsel) != null && (tsel < MAX_ICTMR_CLK)) {
                    m_clkSrc = tsel;
                    readClockState = ReadClockState.READ_EXT_CLK_CASCADE;
                } else {
                    m_clkSrc = MAX_ICTMR_CLK;
                    readClockState = ReadClockState.READ_SYS_CLK_CASCADE;
                }
            } else {
                m_clkSrc = tsel;
                readClockState = ReadClockState.READ_NO_CLK_CASCADE;
            }
        }
    }

    /**
     * Only in TRIGGER mode does this move the state machine: to READ_CLK_TRIG for a positive trig
     * and to RESET_CLK_TRIG otherwise. In SYNC mode the state stays as it is.
     */
    protected void setTrigger(int trig) {
        long icCon2Val = sfrICXCON2.read();
        if (trig > 0) {
            icCon2Val = data.setFieldValue(InputCaptureSFR.ICxCON2, ICTRIG, icCon2Val, 1);
            if (m_trigSyncMode == ClockMode.TRIGGER) {
                currentState = InputCaptureState.READ_CLK_TRIG;
            }
        } else {
            icCon2Val = data.setFieldValue(InputCaptureSFR.ICxCON2, ICTRIG, icCon2Val, 0);
            if (m_trigSyncMode == ClockMode.TRIGGER) {
                currentState = InputCaptureState.RESET_CLK_TRIG;
            }
        }
    }

    /**
     * Applies ICxCON in order: ICSIDL set means stop in power save, then the interrupt postscale
     * from ICI, the clock source from ICTSEL, and last the capture mode from ICM, which also adds
     * the module to the active list or removes it.
     */
    @Override
    public void configure()
    {
        long icconVal = sfrICXCON.read();

        if (data.getFieldValue(InputCaptureSFR.ICxCON, ICSIDL, icconVal) > 0) {
            setRunInPowerSave(false);
        } else {
            setRunInPowerSave(true);
        }

        setIRQPostScale((int) data.getFieldValue(InputCaptureSFR.ICxCON, ICI, icconVal));

        setClkSrc((int) data.getFieldValue(InputCaptureSFR.ICxCON, ICTSEL, icconVal));

        setMode((int) data.getFieldValue(InputCaptureSFR.ICxCON, ICM, icconVal));
    }

    /**
     * Applies ICxCON2 in the same order as reset, so the trigger/sync mode is known before
     * setTrigger picks a state.
     */
    private void configureForControl2()
    {
        long iccon2Val = sfrICXCON2.read();
        setTrigSyncMode((int) data.getFieldValue(InputCaptureSFR.ICxCON2, InputCaptureField.ICTRIG, iccon2Val) == 1);
        setSyncSel(0);
        setCascade((int) data.getFieldValue(InputCaptureSFR.ICxCON2,InputCaptureField.IC32, iccon2Val));
        setTrigger((int) data.getFieldValue(InputCaptureSFR.ICxCON2, InputCaptureField.ICTRIG, iccon2Val));
    }

    /**
     * Maps the current mode to its reset state; getReadClockMode gives the matching read state,
     * and update switches between the two.
     */
    protected InputCaptureState getResetClockMode()
    {
        switch (m_trigSyncMode) {
            case SYNC:
                return InputCaptureState.RESET_CLK_SYNC;
            case TRIGGER:
                return InputCaptureState.RESET_CLK_TRIG;
            default:
                throw new IllegalStateException("Clock mode was not set.");
        }
    }

    protected InputCaptureState getReadClockMode()
    {
        switch (m_trigSyncMode) {
            case SYNC:
                return InputCaptureState.READ_CLK_SYNC;
            case TRIGGER:
                return InputCaptureState.READ_CLK_TRIG;
            default:
                throw new IllegalStateException("Clock mode was not set.");
        }
    }

    /**
     * One step of the counter state machine. Read states keep counting until released into reset:
     * in SYNC mode when the sync input is 1, in TRIGGER mode when ICTRIG reads 0. Reset states
     * hold the counter at 0 on each step until the input drops to 0 or ICTRIG reads 1. An
     * IllegalStateException from the mode lookups becomes a SIM005 SimulatorException naming this
     * module.
     */
    @Override
    public void update()
    {
        try {
            switch (currentState)
            {
                case READ_CLK_SYNC:
                    if (m_sync_trig_in == 1) {
                        currentState = getResetClockMode();
                    } else {
                        m_doReadClk();
                    }
                    break;
                case READ_CLK_TRIG:
                    long icxCon2Val = sfrICXCON2.read();
                    if (data.getFieldValue(InputCaptureSFR.ICxCON2, ICTRIG, icxCon2Val) == 0) {
                        currentState = getResetClockMode();
                    } else {
                        m_doReadClk();
                    }
                    break;

                case RESET_CLK_SYNC:
                    setTMR(0);
                    if (m_sync_trig_in == 0) {
                        currentState = getReadClockMode();
                    }
                    break;
                case RESET_CLK_TRIG:
                    setTMR(0);
                    icxCon2Val = sfrICXCON2.read();
                    if (data.getFieldValue(InputCaptureSFR.ICxCON2, ICTRIG, icxCon2Val) == 1) {
                        currentState = getReadClockMode();
                    }
                    break;
                // Reached from the special-event observer in TRIGGER mode; setTrigger(1) moves to
                // READ_CLK_TRIG, so counting starts on the following step.
                case SET_TRIGGER_BIT_TRIG:
                    setTrigger(1);
                    break;
            }
        } catch (IllegalStateException state) {
            throw new SimulatorException(SimulatorException.FailType.SIM005_NO_VALUE_AVAILABLE, " " + getName()
                    + ": " + state.getMessage());
        }
    }

    /**
     * Mode 0 turns the module off: it leaves the active list, clears its counter and drives sync
     * out high, which holds SYNC-mode followers in reset. Any other mode adds it to the active
     * list and drives sync out low, a falling edge that releases them if the output was high.
     */
    @Override
    protected void setMode(int mode) {
        super.setMode(mode);
        if (mode == 0) {
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            setTMR(0);
            setSyncOut(1);
        } else {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            setSyncOut(0);
        }
    }

}

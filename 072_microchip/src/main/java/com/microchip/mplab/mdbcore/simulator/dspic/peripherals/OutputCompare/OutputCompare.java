/*
 * Simulates a dsPIC output compare channel. SFR write observers decode its control, compare,
 * interrupt-enable and flag registers, and each update() call moves the OCx pin one step through a
 * per-mode state machine. init() must run first: it resolves the channel's registers by the owner
 * pattern in parameter 0, builds field descriptor lists and composite masks, and subscribes to
 * whichever of the TMR2 and TMR3 peripherals exist. A write to OCxCON selects the mode and timer,
 * claims or releases the OCx pin, and adds the peripheral to or removes it from the active list.
 * In PWM modes a timer match drives OCx low, and the timer's PERIPH_DONE callback drives it high
 * again and reloads OCxR from OCxRS.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OutputCompareSFR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import static com.microchip.mplab.mdbcore.simulator.Pin.PinState.HIGH;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.BLANK;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCFLT;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCM;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCSIDL;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCTSEL;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCxIE;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare.OutputCompareField.OCxIF;

public class OutputCompare extends PeripheralDefault {

    /**
     * Registers of this channel keyed by OutputCompareSFR key. Only SFRs whose owner matches
     * parameter 0's pattern are stored, so a lookup of any other key returns null.
     */
    protected Map<String, SFR> sfrMap;
    /**
     * For each field key, the descriptors that make up the field, lowest bit first. A field that
     * the device splits into numbered parts has one descriptor per part, and getFieldValue
     * reassembles them in list order.
     */
    protected Map<String, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
    protected Map<String, Pin> pins;

    /**
     * Registered for WRITE events on every register in sfrMap. It caches the register values and
     * dispatches to the configureOn handlers.
     */
    private SFR.SFRObserver controlObserver = new OutputCompareSFRObserver();

    /**
     * Composite masks per field, each the OR of mask shifted by bit over that field's descriptors.
     * Optional fields that have no descriptors on the device have no entry.
     */
    protected Map<OutputCompareField, Long> maskMapOCxCON;
    protected Map<OutputCompareField, Long> maskMapOCxR;
    protected Map<OutputCompareField, Long> maskMapOCxRS;
    protected Map<OutputCompareField, Long> maskMapIECx;
    protected Map<OutputCompareField, Long> maskMapIFSx;

    /**
     * Mirrors the OCM value accepted by configureOnOCxCONChange, 1 to 7, or 0 for disabled or
     * rejected values, and selects the branch taken in update().
     */
    protected long selectedMode = 0;
    /**
     * True while this channel owns OCx, so ownership is taken once and prevIOState is saved only
     * on the first enabling write.
     */
    protected boolean acquiredOutputPin = false;
    protected Pin OCx;
    protected boolean faultProtectionEnabled = false;
    /**
     * Timer and period registers chosen by OCTSEL. They stay null until the first change of
     * OCxCON.
     */
    protected SFR TMRySFR;
    protected SFR PRySFR;
    /**
     * The processor's OCxR register, kept so its write mask can be switched between PWM and
     * non-PWM modes.
     */
    protected SFR OCxR;
    /**
     * IO direction OCx had before this channel took it; it is restored when the mode returns to 0.
     */
    protected Pin.IOState prevIOState;

    /**
     * Attached to the TMR2 and TMR3 peripherals; it acts only on PERIPH_DONE from the selected
     * timer.
     */
    protected Peripheral.PeripheralObserver TMRyObserver = new OutputComparePeripheralObserver();
    /**
     * Step counter of the update() state machine, where 0 means waiting for a match. It is reset
     * on every change of OCxCON, so a new mode always starts from waiting.
     */
    protected long count = 0;

    protected Processor processor;

    /**
     * Last seen values of each register, maintained by the SFR observer. The match helpers compare
     * TMRy against valueOCxR and valueOCxRS instead of reading the registers again. The Prev
     * copies let the observer skip writes that leave a value unchanged.
     */
    protected long valueOCxCON = 0;
    protected long valueOCxCONPrev = 0;
    protected long valueOCxR = 0;
    protected long valueOCxRPrev = 0;
    protected long valueOCxRS = 0;
    protected long valueOCxRSPrev = 0;
    protected long valueIECx = 0;
    protected long valueIECxPrev = 0;
    protected long valueIFSx = 0;
    protected long valueIFSxPrev = 0;

    /**
     * Set when a non-zero mode is written and cleared by disableOutputCompare; update() does
     * nothing while it is false.
     */
    protected boolean isOCEnabled = false;
    /**
     * Follows the OCxIE bit of IECx.
     */
    protected boolean isInterruptEnabled = false;
    /**
     * In modes 4 and 5 this lets a match with OCxR and PRy both zero be skipped only once. After
     * it is cleared, such matches start a pulse.
     */
    protected boolean firstIteration = true;
    /**
     * Whether TMRy equalled OCxR at the last toggle-mode update, so that a match lasting several
     * updates (a prescaled timer) toggles the pin once.
     */
    protected boolean toggleMatched = false;
    /**
     * True only in modes 6 and 7; it gates the timer-period reload, the fault handling and OCxR
     * write protection.
     */
    protected boolean pwmMode = false;
    /**
     * Selects the timer interrupt flag pin: 2 for T2IF, 3 for T3IF. While it is 0, the flag
     * setters do nothing.
     */
    protected int tyIFID = 0;

    /**
     * When the selected timer sends PERIPH_DONE in PWM mode, this starts the next PWM period. OCx
     * goes high unless OCxRS is 0, and OCxRS is copied into OCxR for the coming match. Example:
     * with OCxRS 0x40 the pin goes high, OCxR becomes 0x40, and update() drives the pin low when
     * TMRy reaches 0x40.
     */
    public class OutputComparePeripheralObserver implements Peripheral.PeripheralObserver
    {
        @Override
        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
        {
            // Other peripheral events are ignored.
            if(event == PeripheralEvent.PERIPH_DONE)
            {
                if (pwmMode && TMRySFR != null)
                {
                    // The notifying peripheral is matched by comparing its name with the selected
                    // timer register's name, ignoring case.
                    if (generator.getName().equalsIgnoreCase(TMRySFR.getName()))
                    {
                        MPLABLogger.mplog.fine("The selected timer was reset in PWM mode.");
                        SFR OCxRS_SFR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareSFR.OCxRS.key()).getName());
                        SFR OCxR_SFR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareSFR.OCxR.key()).getName());
                        long value = OCxRS_SFR.read();
                        if (value != 0)
                        {
                            setOCxPinHigh();
                        }
                        // privilegedWrite bypasses the zero write mask that PWM mode puts on OCxR,
                        // so this reload is the only way OCxR changes during PWM.
                        OCxR_SFR.privilegedWrite(OCxRS_SFR.read());
                    }
                }
            }
        }
    }

    /**
     * Disables the channel when OCFx changes to high while PWM with fault protection is active.
     * Other pins, events and modes are ignored.
     */
    public class OutputComparePinObserver implements Pin.PinObserver
    {
        @Override
        public void update(Pin generator, PinEvent event)
        {
            if(event == Pin.PinObserver.PinEvent.IO_STATE_CHANGED)
            {
                if (generator.isNamed(OutputComparePin.OCFx.key()))
                {
                    if (pwmMode && faultProtectionEnabled)
                    {
                        if (isOCFxSet())
                        {
                            disableOutputCompare();
                        }
                    }
                }
            }
        }
    }

    public OutputCompare(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDescription) {
        super.init(dataStore, periphDescription);

        processor = dataStore.getProcessor();

        sfrMap = new HashMap<String, SFR>(OutputCompareSFR.values().length);
        fieldMap = new HashMap<String, List<SimulatorDataStore.SFRFieldDesc>>(OutputCompareField.values().length);
        pins = new HashMap<String, Pin>(OutputComparePin.values().length);

        /* Observe timers 2 and 3.
        * Create a map of the Output Compare registers whose owner matches the param(0) pattern.
        * Attach an observer to each register.
        */

        Peripheral perTMR = processor.getPeripheralSet().getPeripheral("TMR2");
        // Either timer may be absent on a device, so the observer is added only to the timers that
        // are found. It filters events by the selected timer later.
        if (perTMR != null)
        {
            perTMR.addObserver(TMRyObserver);
        }
        perTMR = processor.getPeripheralSet().getPeripheral("TMR3");
        if (perTMR != null)
        {
            perTMR.addObserver(TMRyObserver);
        }

        // For each register belonging to this channel, this registers the write observer and
        // builds fieldMap entries. BLANK placeholders in the field set are skipped because they
        // have no descriptors.
        for (OutputCompareSFR sfr : OutputCompareSFR.values()) {
            if (sfr.ownerMatches(periphDesc.getParam(0).getPattern())) {
                this.sfrMap.put(sfr.key(), this.getSFR(sfr.key()));
                this.sfrMap.get(sfr.key()).addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
                for (OutputCompareField f : sfr.getFieldSet()) {
                    if (f != BLANK) {
                        addBitField(sfr.key(), f.key(), f.field(), f.fieldWidth(), f.optional());
                    }
                }
            }
        }

        // Builds the OCxCON composite masks. Example: a field split into one-bit descriptors at
        // bits 4, 5 and 6 yields (1<<4)|(1<<5)|(1<<6) = 0x70. A field with no descriptors gets no
        // entry, which the assert allows only for optional fields. The four loops below repeat
        // this for the other registers.
        maskMapOCxCON = new EnumMap<OutputCompareField, Long>(OutputCompareField.class);
        for (OutputCompareField f : OutputCompareSFR.OCxCON.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if ((null != fieldList) && (!fieldList.isEmpty()))
            {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << s.getBit());
                }
                maskMapOCxCON.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }

        maskMapOCxR = new EnumMap<OutputCompareField, Long>(OutputCompareField.class);
        for (OutputCompareField f : OutputCompareSFR.OCxR.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if ((null != fieldList) && (!fieldList.isEmpty())) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << s.getBit());
                }
                maskMapOCxR.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }

        // OCxR must be among the registers matched above, since its sfrMap entry is dereferenced
        // here.
        OCxR = processor.getSFRSet().getSFR(sfrMap.get(OutputCompareSFR.OCxR.key()).getName());

        maskMapOCxRS = new EnumMap<OutputCompareField, Long>(OutputCompareField.class);
        for (OutputCompareField f : OutputCompareSFR.OCxRS.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if ((null != fieldList) && (!fieldList.isEmpty())) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << s.getBit());
                }
                maskMapOCxRS.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }

        maskMapIECx = new EnumMap<OutputCompareField, Long>(OutputCompareField.class);
        for (OutputCompareField f : OutputCompareSFR.IECx.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if ((null != fieldList) && (!fieldList.isEmpty())) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << s.getBit());
                }
                maskMapIECx.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }

        maskMapIFSx = new EnumMap<OutputCompareField, Long>(OutputCompareField.class);
        for (OutputCompareField f : OutputCompareSFR.IFSx.getBits()) {
            long maskComposite = 0;
            List<SimulatorDataStore.SFRFieldDesc> fieldList = fieldMap.get(f.key());
            if ((null != fieldList) && (!fieldList.isEmpty())) {
                for (SimulatorDataStore.SFRFieldDesc s : fieldMap.get(f.key())) {
                    maskComposite |= (s.getMask() << s.getBit());
                }
                maskMapIFSx.put(f, maskComposite);
            } else {
                assert f.optional();
            }
        }

        // Every OutputComparePin is looked up, including OCFx, which isOCFxSet reads later.
        for (OutputComparePin p : OutputComparePin.values()) {
            pins.put(p.key(), getPin(p.key()));
        }
        OCx = pins.get(OutputComparePin.OCx.key());
    }

    /* Notify observers of a peripheral event. */

    protected void notifyObservers()
    {

        // Sends PERIPH_EVENT with no payload to each registered observer.
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }

    }

    /**
     * Example: name "OC1", peripheral "OC1CON" and source "SFR_CHANGED" give "Peripheral OC1
     * received SFR_CHANGED notice for OC1CON".
     */
    protected static String peripheralObserverNotice(String name, String peripheral, String source) {
        return "Peripheral " + name + " received " + source + " notice for " + peripheral;
    }

    /* Read from the field in sfrKey */

    protected long getFieldValue(String sfrKey, String fieldKey) {
        assert(!sfrKey.isEmpty());
        assert(!fieldKey.isEmpty());
        
        SFR reg = sfrMap.get(sfrKey);
        assert (reg != null);
        assert (OutputCompareSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField.valueOf(fieldKey)));
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert ((null != fieldDescList) && (!fieldDescList.isEmpty()));
        // Reassembles the field one descriptor at a time. Each descriptor's bits are extracted
        // from the register and placed at the next result position, so list order sets bit
        // significance. Example: one-bit descriptors at bits 2, 3 and 4 with register value
        // 0b10100 give 1 | 0<<1 | 1<<2 = 5. A field with a single wider descriptor is returned
        // unshifted.
        long calculatedValue = 0;
        long regValue = reg.read();
        int bitPos = 0;
        for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
            calculatedValue |= ((regValue >> i.getBit() & i.getMask()) << bitPos);
            bitPos++;
        }
        return calculatedValue;
    }

    /* Write value to the field specified in sfrKey. */

    protected void setFieldValue(String sfrKey, String fieldKey, long value, boolean privileged, boolean notify) {
        SFR reg = sfrMap.get(sfrKey);
        assert (reg != null);
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(fieldKey);
        assert ((null != fieldDescList) && (!fieldDescList.isEmpty()));
        assert (OutputCompareSFR.valueOf(sfrKey).getFieldSet().contains(OutputCompareField.valueOf(fieldKey)));
        // Read-modify-write. bitMask covers every descriptor of the field; those bits are cleared
        // and refilled from value, and all other register bits keep their current value. Example:
        // a single one-bit descriptor at bit 3 with value 1 gives workingValue 0x8, so only bit 3
        // is set.
        long writeValue = reg.read();
        long bitMask = 0;
        long workingValue = 0;
        int bitPos = 1;
        for (SimulatorDataStore.SFRFieldDesc s : fieldDescList) {
            bitMask |= (s.getMask() << s.getBit());
            if (s.getMask() == 1) {
                workingValue |= ((value & bitPos) << s.getBit());
            } else {
                workingValue |= ((value & s.getMask()) << s.getBit());
            }
            bitPos = bitPos << 1;
        }
        writeValue &= ~bitMask;
        writeValue |= (workingValue & bitMask);

        // The four write paths differ in whether the write mask applies, which privileged skips,
        // and whether the notifying or non-notifying call is used.
        if (!privileged) {
            if (notify) {
                reg.write(writeValue);
            } else {
                reg.writeWithoutNotify(writeValue);
            }
        } else {
            /* writes value without write filter due to privileged user */
            if (notify) {
                reg.privilegedWrite(writeValue);
            } else {
                reg.privilegedWriteWithoutNotify(writeValue);
            }
        }
    }

    /* Add the fields for a specific field in the Output Compare registers */

    protected void addBitField(String sfrKey, String fieldKey, String fieldName, int fieldWidth, boolean optional) {
        // Tries the field name as one descriptor first. If the device splits the field, it looks
        // up name0 through name(width-1) and keeps those found in index order, which getFieldValue
        // treats as low to high. If none are found nothing is stored, and a missing one-bit field
        // must be optional.
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc(sfrKey, fieldName);
        if (fieldDesc == null) {
            if (fieldWidth > 1) {
                List<SimulatorDataStore.SFRFieldDesc> fieldList = new ArrayList<SimulatorDataStore.SFRFieldDesc>(fieldWidth);
                for (int i = 0; i < fieldWidth; i++) {
                    fieldDesc = getSFRFieldDesc(sfrKey, fieldName + String.valueOf(i));
                    if (fieldDesc != null) {
                        fieldList.add(fieldDesc);
                    }
                }
                if (!fieldList.isEmpty()){
                    fieldMap.put(fieldKey,fieldList);
                }
            } else {
                assert optional;
            }
        } else {
            fieldMap.put(fieldKey,Arrays.asList(fieldDesc));
        }
    }

    /* This method configures the operation for PWM / Compare according to
     * what has been written to the OCxCON register. */

    private void configureOnOCxCONChange()
    {
        long modeSelect = getFieldValue(OutputCompareSFR.OCxCON.key(), OCM.key());
        long timerSelect = getFieldValue(OutputCompareSFR.OCxCON.key(), OCTSEL.key());
        long faultCondition = getFieldValue(OutputCompareSFR.OCxCON.key(), OCFLT.key());
        long stopInIdleMode = getFieldValue(OutputCompareSFR.OCxCON.key(), OCSIDL.key());
        // Because faultProtection is held at 1, selecting mode 7 always turns fault protection on.
        long faultProtection = 1;

        // count is cleared so the newly written mode waits for a fresh match rather than resuming
        // a step of the old one.
        pwmMode = false;
        count = 0;

        // Any non-zero OCM marks the channel enabled and active. For mode 0 and out-of-range
        // values, the switch undoes this through disableOutputCompare.
        if (modeSelect != 0)
        {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            isOCEnabled = true;
        }

        // Modes 1 to 5 first set the pin to the level opposite to the one their first match
        // produces: low for the high-going, toggle and pulse modes, and high for mode 2. The PWM
        // modes leave the pin to the timer period callback.
        switch ((int) modeSelect)
        {
            case 0:
                MPLABLogger.mplog.fine("Output compare is disabled");
                disableOutputCompare();
                selectedMode = 0;
                break;

            case 1:
                MPLABLogger.mplog.fine("Single Compare Match Mode output driven high is selected");
                selectedMode = modeSelect;
                setOCxPinLow();
                break;

            case 2:
                MPLABLogger.mplog.fine("Single Compare Match Mode output driven low is selected");
                selectedMode = modeSelect;
                setOCxPinHigh();
                break;

            case 3:
                MPLABLogger.mplog.fine("Single Compare Match Mode toggle output is selected");
                selectedMode = modeSelect;
                setOCxPinLow();
                break;

            case 4:
                MPLABLogger.mplog.fine("Dual Compare Match Mode single output pulse is selected");
                selectedMode = modeSelect;
                setOCxPinLow();
                break;

            case 5:
                MPLABLogger.mplog.fine("Dual Compare Match Mode continuous output pulses is selected");
                selectedMode = modeSelect;
                setOCxPinLow();
                break;

            case 6:
                MPLABLogger.mplog.fine("PWM mode without fault protection input pin is selected");
                selectedMode = modeSelect;
                pwmMode = true;
                faultProtectionEnabled = false;
                break;

            case 7:
                MPLABLogger.mplog.fine("PWM mode with fault protection input pin is selected");
                selectedMode = modeSelect;
                pwmMode = true;
                if (faultProtection == 1) {
                    faultProtectionEnabled = true;
                }
                else {
                    faultProtectionEnabled = false;
                }
                break;

            default:
                MPLABLogger.mplog.fine("Output compare is disabled");
                disableOutputCompare();
                selectedMode = 0;
                break;
        }
        // Any non-zero OCTSEL selects timer 3.
        if (timerSelect == 0) {
            MPLABLogger.mplog.fine("Timer 2 is selected for output compare");
            TMRySFR = processor.getSFRSet().getSFR("TMR2");
            PRySFR = processor.getSFRSet().getSFR("PR2");
        } else {
            MPLABLogger.mplog.fine("Timer 3 is selected for output compare");
            TMRySFR = processor.getSFRSet().getSFR("TMR3");
            PRySFR = processor.getSFRSet().getSFR("PR3");
        }
        if (faultCondition == 0) {
            MPLABLogger.mplog.fine("No PWM Fault condition has occured");
        } else {
            MPLABLogger.mplog.fine("PWM Fault condition has occured");
        }
        if (stopInIdleMode == 0) {
            MPLABLogger.mplog.fine("Output Compare will continue to operate in CPU mode");
        } else {
            MPLABLogger.mplog.fine("Output Compare will halt in CPU Idle mode");
        }

        // The OCxR register is write able in non-PWM modes
        setOCxRWriteable(!pwmMode);

        // The first enabling write claims OCx under the tag "OC1", saves its IO state and makes it
        // an output. Returning to mode 0 restores the saved state and releases the pin.
        if (selectedMode == 0)
        {
            if (acquiredOutputPin)
            {
                OCx.setIOState(prevIOState);
                OCx.releaseOwnership("OC1");
            }
            acquiredOutputPin = false;
        }
        else
        {
            if (!acquiredOutputPin)
            {
                OCx.acquireOwnership("OC1");
                prevIOState = OCx.getIOState();
                OCx.setIOState(Pin.IOState.OUTPUT);
            }
            acquiredOutputPin = true;
        }
    }

    /* Called when a new value has been written to the OCxR register. */

    private void configureOnOCxRChange()
    {
        MPLABLogger.mplog.log(Level.INFO, "OCxR changed");
    }

    /*
     * Called when a new value has been written to the OCxRS register.
     */

    private void configureOnOCxRSChange()
    {
        MPLABLogger.mplog.log(Level.INFO, "OCxRS changed");
    }

    /* This method handles what is being done when a value has been written
     * to the IECx register. */

    private void configureOnIECxChange()
    {
        // Any non-zero OCxIE value counts as enabled.
        long interruptForOutputCompareEnabled = getFieldValue(OutputCompareSFR.IECx.key(), OCxIE.key());
        if (interruptForOutputCompareEnabled == 0) {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is disabled");
            isInterruptEnabled = false;
        } else {
            MPLABLogger.mplog.fine("Interrupt for Output Compare is enabled");
            isInterruptEnabled = true;
        }
    }

    /* This method handles what is being done when a value has been written
     * to the IFSx register. */

    private void configureOnIFSxChange()
    {

    }

    private boolean isOutputCompareEnabled() {
        return isOCEnabled;
    }

    /**
     * Dispatches each SFR_CHANGED event by register name. For the channel registers, the handler
     * runs only when the new value differs from the cached one (XOR non-zero), so rewriting OCxCON
     * with the same value does not reset the state machine. Other events are only logged.
     */
    protected class OutputCompareSFRObserver implements  SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)
            {
                if (generator.getName().equals(sfrMap.get(OutputCompareSFR.OCxCON.key()).getName()))
                {
                    valueOCxCONPrev = valueOCxCON;
                    valueOCxCON = generator.read();
                    if ((valueOCxCONPrev ^ valueOCxCON) != 0)
                    {
                        configureOnOCxCONChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareSFR.OCxR.key()).getName()))
                {
                    valueOCxRPrev = valueOCxR;
                    valueOCxR = generator.read();
                    if ((valueOCxRPrev ^ valueOCxR) != 0)
                    {
                        configureOnOCxRChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareSFR.OCxRS.key()).getName()))
                {
                    valueOCxRSPrev = valueOCxRS;
                    valueOCxRS = generator.read();
                    if ((valueOCxRSPrev ^ valueOCxRS) != 0)
                    {
                        configureOnOCxRSChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareSFR.IECx.key()).getName()))
                {
                    valueIECxPrev = valueIECx;
                    valueIECx = generator.read();
                    if ((valueIECxPrev ^ valueIECx) != 0 )
                    {
                        configureOnIECxChange();
                    }
                }
                else if (generator.getName().equals(sfrMap.get(OutputCompareSFR.IFSx.key()).getName()))
                {
                    valueIFSxPrev = valueIFSx;
                    valueIFSx = generator.read();
                    if ((valueIFSxPrev ^ valueIFSx) != 0)
                    {
                        configureOnIFSxChange();
                    }
                }
                else if (generator.getName().equalsIgnoreCase(TMRySFR.getName()))
                {
                    // Records which timer flag pin setTyIFPinHigh and setTyIFPinLow drive.
                    if (TMRySFR.getName().equalsIgnoreCase("TMR2"))
                    {
                        tyIFID = 2;
                    }
                    else if (TMRySFR.getName().equalsIgnoreCase("TMR3"))
                    {
                        tyIFID = 3;
                    }

                    // In PWM mode, TMRy reading 0 raises the timer flag and drives OCx low.
                    if (pwmMode && TMRySFR.read() == 0)
                    {
                        setTyIFPinHigh();
                        setOCxPinLow();
                    }
                }
            }
        }
    }

    /* The OCx pin is driven low. */

    public void setOCxPinLow()
    {
        OCx.set(Pin.PinState.LOW);
    }

    /* The OCx pin is driven high */

    public void setOCxPinHigh()
    {
        OCx.set(Pin.PinState.HIGH);
    }

    /* The Timer interrupt flag is set high */

    public void setTyIFPinHigh()
    {
        // The flag pin names are fixed as T2IF and T3IF; a tyIFID of 0 leaves both untouched.
        switch (tyIFID)
        {
            case 2:
                processor.getPinSet().getPin("T2IF").set(Pin.PinState.HIGH);
                break;

            case 3:
                processor.getPinSet().getPin("T3IF").set(Pin.PinState.HIGH);
                break;

            default:
                break;
        }
    }

    /* Called to reset the Tyif Pin (drive low) */

    public void setTyIFPinLow()
    {
        switch (tyIFID)
        {
            case 2:
                processor.getPinSet().getPin("T2IF").set(Pin.PinState.LOW);
                break;

            case 3:
                processor.getPinSet().getPin("T3IF").set(Pin.PinState.LOW);
                break;

            default:
                break;
        }
    }

    /* The OCx pin is toggled. */

    public void toggleOCxPin()
    {
        // Any state other than LOW or HIGH leaves the pin unchanged.
        switch (pins.get(OutputComparePin.OCx.key()).get())
        {
            case LOW:
                setOCxPinHigh();
                break;
            case HIGH:
                setOCxPinLow();
                break;
            default:
                break;
        }
    }

    /* Returns true if OCx pin is high */

    public boolean isOCxHigh()
    {
        // Any state other than HIGH counts as not high, so isOCxLow also returns true for such
        // states.
        boolean result = false;
        if (pins.get(OutputComparePin.OCx.key()).get() == HIGH)
        {
            result = true;
        }
        return result;
    }

    /* Returns true if OCx pin is low */

    public boolean isOCxLow() { return !isOCxHigh(); }

    /* Returns true if OCFx pin is set */

    public boolean isOCFxSet() {
        boolean result = false;
        if (pins.get(OutputComparePin.OCFx.key()).get() == HIGH)
        {
            result = true;
        }
        return result;
    }

    /* Sets the interrupt flag in the IFSx register */

    private void setInterruptFlag()
    {
        // Sets OCxIF to 1 using the non-privileged, non-notifying write path, so only that bit of
        // IFSx changes.
        setFieldValue(OutputCompareSFR.IFSx.key(), OCxIF.key(),1, false, false);
    }

    /* Returns true if OCxR and PRy are clear. */

    public boolean areOCxRAndPRyClear()
    {
        boolean result = false;
        // PRy is read from the register, but OCxR comes from the cached valueOCxR. Example: with
        // OCxR 0 and PR2 0 this returns true, so modes 1 to 3 abandon the match.
        long valuePRy = PRySFR.read();
        if ((valueOCxR == 0) && (valuePRy == 0))
        {
            result = true;
        }
        return result;
    }

    /*Returns true if OCxR, OCxRS, and PRy are clear. */

    public boolean areOCxROCxRSAndPRyClear()
    {
        boolean result = false;
        long valuePRy = PRySFR.read();
        // Adds OCxRS to the zero check; modes 4 and 5 use it to drop a pulse when all three
        // registers are zero.
        if ((valueOCxR == 0) && (valueOCxRS == 0) && (valuePRy == 0))
        {
            result = true;
        }
        return result;
    }

    /* Returns true if TMRy and the OCxR register match */

    private boolean doTMRyandOCxRMatch()
    {
        boolean result = false;
        // Only exact equality counts. A timer that steps past the value without landing on it
        // gives no match.
        long tmrValue = TMRySFR.read();
        if (tmrValue == valueOCxR)
        {
            result = true;
        }
        return result;
    }

    /* Returns true if TMRy and the OCxRS register match */

    private boolean doTMRyandOCxRSMatch()
    {
        boolean result = false;
        long tmrValue = TMRySFR.read();
        if (tmrValue == valueOCxRS)
        {
            result = true;
        }
        return result;
    }

    /* Disables the output compare module. */
    private void disableOutputCompare()
    {
        // Restores write access to OCxR, gives back OCx with its saved IO state, clears
        // isOCEnabled so update() does nothing, and leaves the active list.
        setOCxRWriteable(true);
        if (acquiredOutputPin)
        {
            OCx.setIOState(prevIOState);
            OCx.releaseOwnership("OC1");
        }
        pwmMode = false;
        faultProtectionEnabled = false;
        isOCEnabled = false;
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
    }

    /* Sets the write mask of OCxR so that all 16 bits are writable,
    * or none are. */

    private void setOCxRWriteable(boolean b)
    {
        // 65535 lets all 16 bits be written. 0 blocks every user bit, so only privileged writes
        // change OCxR in PWM mode.
        if (b)
        {
            OCxR.setWriteAndMask(65535);
        }
        else
        {
            OCxR.setWriteAndMask(0);
        }
    }

    @Override
    public void update()
    {
        // Each call advances the current mode's state machine by at most one step, keyed by count.
        if (isOutputCompareEnabled())
        {
            switch ((int) selectedMode)
            {
                case 0: //OC module is disabled
                    disableOutputCompare();
                    break;
                case 1: //Set OCx to HIGH
                    // Mode 1 trace: the update that sees TMRy equal to OCxR moves count to 1, the
                    // next drives OCx high, and the one after moves count to 3. The fourth sets
                    // OCxIF if the pin reads high and returns count to 0. With OCxR and PRy both 0
                    // the sequence is abandoned. If the pin is not high at step 3, count stays at
                    // 3 and the check repeats.
                    if ((count == 0) && (doTMRyandOCxRMatch()))
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            count += 1;
                        }
                    }
                    else if (count == 1)
                    {
                        if (areOCxRAndPRyClear()) {
                            count = 0;
                        } else {
                            setOCxPinHigh();
                            count += 1;
                        }
                    }
                    else if (count == 2)
                    {
                        count += 1;
                    }
                    else if (count == 3) {

                        if (isOCxHigh())
                        {
                            if (areOCxRAndPRyClear())
                            {
                                count = 0;
                            }
                            else
                            {
                                setInterruptFlag();
                                count = 0;
                            }
                        }
                    }
                    break;

                case 2: // Modify pin to drive low 2 timer cycles after a match

                    // Mirrors mode 1 with OCx driven low; at step 3 the flag waits for the pin to
                    // read low.
                    if ((count == 0) && (doTMRyandOCxRMatch()))
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            count += 1;
                        }
                    }
                    else if (count == 1)
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            setOCxPinLow();
                            count += 1;
                        }
                    }
                    else if (count == 2)
                    {
                        count += 1;
                    }
                    else if (count == 3)
                    {
                        if (isOCxLow())
                        {
                            if (areOCxRAndPRyClear())
                            {
                                count = 0;
                            }
                            else
                            {
                                setInterruptFlag();
                                count = 0;
                            }
                        }
                    }
                    break;

                case 3: // Modify pin based on the last state - high or low

                    // The toggle mode raises the flag at count 3 without checking the pin level,
                    // because either level is valid after a toggle. Only a new match starts it.
                    if ((count == 0) && (doTMRyandOCxRMatch()) && !toggleMatched)
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            count += 1;
                        }
                    }
                    else if (count == 1)
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            // Flips whatever level the pin has at this step, so successive matches
                            // alternate the output.
                            toggleOCxPin();
                            count += 1;
                        }
                    }
                    else if (count == 2)
                    {
                        count += 1;
                    }
                    else if (count == 3)
                    {
                        if (areOCxRAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            setInterruptFlag();
                            count = 0;
                        }
                    }
                    // Updated on every call whatever the count, so it always reflects this call's
                    // TMRy value for the next call's check.
                    toggleMatched = doTMRyandOCxRMatch();
                    break;

                case 4:  // Dual Compare Single-Shot Mode

                    // Modes 4 and 5: a match with OCxR starts the pulse, and OCx goes high one
                    // update later. Count then waits at 2 until TMRy equals OCxRS, the pin goes
                    // low on the following update, and OCxIF is set two updates after that.
                    // Example: with OCxR 10 and OCxRS 20, the pin rises after TMRy hits 10 and
                    // falls after it hits 20.
                    if ((count == 0) && (doTMRyandOCxRMatch()))
                    {
                        if ((firstIteration) && (areOCxRAndPRyClear()))
                        {
                            count = 0;
                            firstIteration = false;
                        }
                        else
                        {
                            count += 1;
                        }
                    }
                    else if (count == 1)
                    {
                        // With OCxR, OCxRS and PRy all zero, the pulse is dropped and count
                        // returns to 0.
                        if (areOCxROCxRSAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            setOCxPinHigh();
                            count += 1;
                        }
                    }
                    else if ((count == 2) && (doTMRyandOCxRSMatch()))
                    {
                        count += 1;
                    }
                    else if (count == 3)
                    {
                        // Reached on the update after the OCxRS match, since count 2 advances only
                        // on that match.
                        setOCxPinLow();
                        count += 1;
                    }
                    else if (count == 4)
                    {
                        count += 1;
                    }
                    else if (count == 5)
                    {
                        // Single-shot: count moves past 5, so the flag is set once and no new
                        // pulse starts.
                        setInterruptFlag();
                        count += 1;
                    }
                    break;

                case 5: // Dual Compare Continuous Mode

                    if ((count == 0) && (doTMRyandOCxRMatch()))
                    {
                        if ((firstIteration) && (areOCxRAndPRyClear()))
                        {
                            count = 0;
                            firstIteration = false;
                        }
                        else
                        {
                            count += 1;
                        }
                    }
                    else if (count == 1)
                    {
                        if (areOCxROCxRSAndPRyClear())
                        {
                            count = 0;
                        }
                        else
                        {
                            setOCxPinHigh();
                            count += 1;
                        }
                    }
                    else if ((count == 2) && (doTMRyandOCxRSMatch()))
                    {
                        count += 1;
                    }
                    else if (count == 3)
                    {
                        setOCxPinLow();
                        count += 1;
                    }
                    else if (count == 4)
                    {
                        count += 1;
                    }
                    else if (count == 5)
                    {
                        // Continuous mode returns count to 0 after the flag, so the next OCxR
                        // match starts another pulse.
                        setInterruptFlag();
                        count = 0;
                    }
                    break;

                case 6: //Pwm mode
                    // On a match with the duty value in OCxR, drives OCx low and raises the timer
                    // flag. The rising edge comes from the PERIPH_DONE observer.
                    if (doTMRyandOCxRMatch())
                    {
                        setOCxPinLow();
                        setTyIFPinHigh();
                    }
                    break;

                // Mode 7 differs from mode 6 only through faultProtectionEnabled, which lets
                // OutputComparePinObserver disable the channel when OCFx goes high.
                case 7: // same as case 6
                    if (doTMRyandOCxRMatch())
                    {
                        setOCxPinLow();
                        setTyIFPinHigh();
                    }
                    break;
                default:
                    // OCM values above 7 are treated like mode 0.
                    disableOutputCompare();
                    break;
            }
        }
    }

}

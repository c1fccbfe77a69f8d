/*
 * Simulates an input capture peripheral. init maps the peripheral's SFRs and bit fields from the
 * data store, attaches a write observer to CAPxCON and a pin observer to the capture pin, and
 * looks up the timer peripheral. A change to CAPxCON runs configure and setMode, which choose the
 * working mode and whether the peripheral claims the pin. Each later pin change goes through the
 * pin observer to executeIC, which can copy the timer into the capture buffer, reset the timer,
 * set the interrupt flag or notify observers of a special event. init must complete before any
 * callback, because every path reads the SFR, pin and mask fields it fills.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.InputCapture;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.Signal;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer.Timer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Lookup;

/**
 * This is the simulation Input Capture peripheral definition.
 * 
 * <p>
 * This Input Capture peripheral simulation code basically handles three major
 * functions. They are:
 * <ol>
 * <li>Register read/write handling,</li>
 * <li>Measuring of time between Input transitions</li>
 * <li>Detection of Input events and generating requests for capturing an event.</li>
 * </ol>
 * </p>
 * <p>
 * The first function is handled by SFRs and bit-fields.
 * </p>
 * <p>
 * The second function copies the Timer count into the capture buffer registers on
 * a capture and, if enabled, resets the Timer.
 * </p>
 * <P>
 * The third function is implemented using control callback observers and pin event callback
 * observers. </p>
 * 
 */
public class InputCapture extends PeripheralDefault {

    /**
     * Capture event count history queue size
     */
    protected static final int FIFO_SIZE = 4;
    protected static final int MAX_IRQ_DELAY_HANDLERS = 3;
    
    /*
     *  Input Capture implementation variables
     */
    protected int captureCount;
    
    protected long[] captureQueue = new long[FIFO_SIZE];         // Queue of the up to 4 capture counts
    protected long[] captureBuffer = new long[FIFO_SIZE];
    protected int queueWritePos;                                   // Write position in event Queue
    protected int queueReadPos;                                    // Read position in event Queue
    protected int postscaleCounter;
    protected int postscaleSetting;
    /**
     * Counts rising edges in DETECT_RISING_EDGE_WITHPS and returns to 0 after each capture.
     */
    protected int prescaleCounter;
    /**
     * Set to 4 or 16 by setMode and cleared to 0 by reset.
     */
    protected int prescaleSetting;
    protected boolean inPwrSave;
    /**
     * Can differ from the CAPxM code: setMode maps several codes to other working modes, and
     * executeIC turns each first-edge mode into its two-edge mode.
     */
    protected InputCaptureMode inputCaptureMode;
    
    protected boolean hasSpecialEvent() {
        return hasSpecialEvent;
    }
    
    /**
     * The timer is copied before any reset, so the buffer holds the count reached at the edge and
     * not zero; the flag is set whether or not CAPxREN is set.
     */
    protected void capture() {
        readTMR();
        long capconVal = sfrICXCON.read();
        if (getFieldValue(InputCaptureField.InputCaptureSFR.CAPxCON, InputCaptureField.CAPxREN, capconVal) == 1L) {
            resetTimer();
        }
        
        setInterrupt();
    }
    
    /**
     * Only notifies observers; no capture is made and no flag is set.
     */
    protected void specialEvent() {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
    }
    
    protected void readTMR() {
        // The low byte is copied first, then the high byte.
        sfrCAPXBUFL.write(sfrTMRL.read());
        sfrCAPXBUFH.write(sfrTMRH.read());
    }
    
    /**
     * Needs the peripheral found under the TMR5 ID to be a Timer, or the cast throws
     * ClassCastException.
     */
    protected void resetTimer() {
        ((Timer) periphTimer).inputCaptureClear();
    }
    
    protected void setInterrupt() {
        // Read-modify-write, so every PIR bit other than ICXIF keeps its value.
        long pirVal = setFieldValue(InputCaptureField.InputCaptureSFR.PIR, InputCaptureField.ICXIF, sfrInterrupt.read(), 1L);
        sfrInterrupt.write(pirVal);
    }

    
    /**
     * Pairs a pin with the signal name under which the peripheral claims it; isActive records the
     * last ownership set, and the pin observer ignores edges while it is false.
     */
    public class PinWithSignalName {
        private Pin pin;
        private String name;
        private boolean isActive;
        
        public PinWithSignalName(Pin p, String n) {
            pin = p;
            name = n;
            // These checks run only when Java assertions are enabled.
            assert p != null;
            assert n != null;
            assert !n.isEmpty();
            isActive = false;
        }
        
        /** Sets whether the peripheral owns this pin.
         * <p>Acquires ownership of the pin under the signal name when owned,
         * releases it otherwise.</p>
         * @param owned true if the peripheral will be owner of the pin.
         */
        public void setOwnership (boolean owned) {
            isActive = owned;
            if (owned) {
                pin.acquireOwnership(name);
            } else {
                pin.releaseOwnership(name);
            }
        }
        
        public boolean isActive() {
            return isActive;
        }
        
        public void setPin(Pin p) {
            assert p != null;
            pin = p;
        }
        
        public void setName(String n) {
            assert n != null;
            assert !n.isEmpty();
            name = n;
        }
        
        public Pin getPin() {
            return pin;
        }
        
        public String getName() {
            return name;      
        }

        /**
         * Casts to PinDefault, so it needs the default pin type; it is true only while the pin's
         * current signal has exactly this name.
         */
        public boolean signalMatches(Pin pinToCheck) {
            Signal signal = ((PinDefault)pinToCheck).getSignal();
            return (signal.getName().equals(name));
        }
    }
    
    protected enum PeriphConnect {
        /**
         * init looks up this fixed ID whatever the peripheral number is.
         */
        TIMER("TMR5");
        private final String periphID;

        PeriphConnect(String periphID) {
            this.periphID = periphID;
        }
        public String periphID() {
            return periphID;
        }
    }
    
    /**
     * Each constant lists the CAPxM codes that map to it. DETECT_RISE_TO_FALL, DETECT_FALL_TO_RISE
     * and DETECT_RISING_EDGE_WITHPS list none, so only setMode or executeIC can set them.
     */
    protected enum InputCaptureMode {
        DETECT_RISE_AND_SEV(15),
        DETECT_FALL_AND_SEV(14),
        DETECT_RISE_TO_FALL,
        DETECT_FALL_TO_RISE,
        DETECT_EITHER_EDGE(8),
        DETECT_FIRST_EDGE_RISE_TO_FALL(7),
        DETECT_FIRST_EDGE_FALL_TO_RISE(6),
        FREQ_MEASURE_MODE(5),
        DETECT_RISIGN_EDGE_16PS(4),
        DETECT_RISING_EDGE_4PS(3),
        DETECT_RISING_EDGE_WITHPS,
        DETECT_RISING_EDGE(2),
        DETECT_FALLING_EDGE(1),
        DISABLED(9, 10, 11, 12, 13),
        OFF(0);

        private final int[] value;
        InputCaptureMode(int... value) {
            this.value = value;
        }
        public int[] value() {
            return value;
        }
        /** used to convert the CAPxM field value to an InputCaptureMode
         *
         * @param modeValue int of value from field for bit field
         * @return InputCaptureMode matching that value, DISABLED if none matches
         */
        static public InputCaptureMode getMode(int modeValue) {
            // Searches in declaration order and returns the first constant listing the code. For
            // example, 12 gives DISABLED, 5 gives FREQ_MEASURE_MODE, and 16, which no constant
            // lists, falls through to DISABLED.
            for (InputCaptureMode i : InputCaptureMode.values()) {
                for (int c : i.value()) {
                    if (c == modeValue) {
                        return i;
                    }
                }
            }

            return DISABLED;
        }
    }
    
    public InputCapture(String name) {
        super(name);
    }
    
    /**
     * Contains the implementation of the Input Capture emulation.
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);
        processor = dataStore.getProcessor();
        // Parameter 0 is the peripheral number, matched below against owner patterns such as
        // "(1|2|3)".
        String argPattern = periphDesc.getParam(0).getPattern();
        controlObserver = new InputCaptureWriteObserver();
        readObserver = new InputCaptureReadObserver();
        sfrMap = new EnumMap<>(InputCaptureField.InputCaptureSFR.class);
        fieldMaskMap = new EnumMap<>(InputCaptureField.InputCaptureSFR.class);
        fieldBitMap = new EnumMap<>(InputCaptureField.InputCaptureSFR.class);
        fieldMap = new EnumMap<>(InputCaptureField.class);
        pins = new EnumMap<>(InputCapturePin.class);
 
        String specialEventPattern = periphDesc.getParam(1).getPattern();
        // Any value other than "true", in any case, leaves the special-event modes disabled.
        if (specialEventPattern.equalsIgnoreCase("true")) {
            hasSpecialEvent = true;
        } else {
            hasSpecialEvent = false;
        }
        //traverse all the SFRs and if they match the ownerPattern, ...
        for (InputCaptureField.InputCaptureSFR sfr : InputCaptureField.InputCaptureSFR.values()) {
            // An SFR whose owner pattern does not match the number stays out of sfrMap, and the
            // lookups further down then fail.
            if (sfr.ownerMatches(argPattern)) {  // ...map SFR to constant just to get rid of all the .key() references in the code
                sfrMap.put(sfr, getSFR(sfr.key()));
                
                if (sfr == InputCaptureField.InputCaptureSFR.CAPxCON) {
                    // CAPxCON is the only register that gets the write observer, so it is the only
                    // write that can change the mode.
                    sfrMap.get(sfr).addObserver(controlObserver);
                }
                // map field mask & shift values
                fieldMaskMap.put(sfr, new EnumMap<InputCaptureField, Long>(InputCaptureField.class));
                fieldBitMap.put(sfr, new EnumMap<InputCaptureField, Long>(InputCaptureField.class));
                for (InputCaptureField bf : sfr.fieldSet()) {
                    // BLANK marks registers with no fields of their own, such as the timer and
                    // buffer bytes.
                    if (bf != InputCaptureField.BLANK && bf.ownerMatches(argPattern)) {  // ... match the peripheral number ...
                        try {
                            // ... to find the bit field names
                            SimulatorDataStore.PeriphSFRDesc periphSFRDesc = periphDesc.getSFRWithKey(bf.field());
                            String fieldExpression = periphSFRDesc.getFieldPattern();
                            addBitField(sfr, bf, fieldExpression, bf.width(), bf.optional());
                        } catch (AssertionError ae) {
                            // An assertion raised in addBitField, for a missing field that is not
                            // optional, becomes the peripheral init failure.
                            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, " " + periphDesc.getPeriphID());
                        }

                        // The mask and LSB are computed right after addBitField fills fieldMap,
                        // and only when it stored an entry for the field.
                        if (fieldMap.containsKey(bf)) {
                            fieldMaskMap.get(sfr).put(bf, getMask(sfr, bf));
                            fieldBitMap.get(sfr).put(bf, getLSB(sfr, bf));
                        }
                    }
                }
            }
        }
        
        // Static, so it is filled once and shared by all instances. Entry i is the bit count of i,
        // floor(log2 i)+1, and entry 0 is 1: 5 gives 3 and 15 gives 4. setFieldValue indexes it by
        // a shifted mask, so fields are limited to 4 bits.
        if (bitsRequired.isEmpty()) {
            bitsRequired.add(1);
            for (int i = 1; i < 16; i++) {
                bitsRequired.add((int)(Math.floor(Math.log((double)i)/Math.log(2)) + 1));
            }
        
        }


        // The observer must exist before the loop attaches it to each pin.
        pinObserver = new InputCapturePinObserver();               
        
        try {
            for (InputCapturePin p : InputCapturePin.values()) {
                SimulatorDataStore.PeriphPinDesc pinPeriphDesc = periphDesc.getPinWithKey(p.key());
                // The pin name comes from the pin pattern in the descriptor and becomes the signal
                // name used by signalMatches.
                String pinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());
                pins.put(p, new PinWithSignalName(getPin(p.key()), pinName));
                pins.get(p).getPin().addObserver(pinObserver);

            }
            
            // These asserts throw only when assertions are enabled; the catch below logs the
            // message and rethrows it as an init failure.
            sfrInterrupt = sfrMap.get(InputCaptureField.InputCaptureSFR.PIR);
            assert sfrInterrupt != null;
            
            sfrICXCON = sfrMap.get(InputCaptureField.InputCaptureSFR.CAPxCON);
            assert sfrICXCON != null;

            sfrCAPXBUFH = sfrMap.get(InputCaptureField.InputCaptureSFR.CAPxBUFH);
            assert sfrCAPXBUFH != null;
            
            sfrCAPXBUFL = sfrMap.get(InputCaptureField.InputCaptureSFR.CAPxBUFL);
            assert sfrCAPXBUFL != null;
            
            sfrTMRH = sfrMap.get(InputCaptureField.InputCaptureSFR.TMRXH);
            assert sfrTMRH != null;
            
            sfrTMRL = sfrMap.get(InputCaptureField.InputCaptureSFR.TMRXL);
            assert sfrTMRL != null;
            
            pinCAPX = pins.get(InputCapturePin.CAPX);
            assert pinCAPX != null;
            
            // The timer is found by its fixed ID through the processor's peripheral set, not
            // through the peripheral number.
            periphTimer = processor.getPeripheralSet().getPeripheral(PeriphConnect.TIMER.periphID());
            assert periphTimer != null;
            
        } catch (AssertionError ae) {
            MPLABLogger.mplog.logp(Level.WARNING, "InputCapture", "init", ae.getMessage());
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, " " + periphDesc.getPeriphID());
        }
        
        // default configuration for device reset
        inputCaptureMode = InputCaptureMode.OFF;
       
        // setup standard output for displaying any runtime events (Java breaks or errors)
        simOutput = Lookup.getDefault().lookup(MessageMediator.class);
        userMessage = new Message("", "Simulator", Color.RED, false, false, true);
    }
    protected SFR getMappedSFR(InputCaptureField.InputCaptureSFR key) {
        return sfrMap.get(key);
    }
    protected class InputCaptureReadObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        }
    }
    /**
     * Reconfigures only for SFR_CHANGED events from the INTERNAL source on the register named like
     * CAPxCON, and only while internalWrite is false.
     */
    protected class InputCaptureWriteObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (generator.getName().equals(sfrICXCON.getName())) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                        if (!internalWrite) {
                            configure();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Logs every event at fine level. It then acts only if the pin is owned, pinCAPX is active and
     * the pin's signal matches.
     */
    protected class InputCapturePinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.toString(), event.name()));
            if (generator.isOwned() && (pinCAPX.isActive()) && (pinCAPX.signalMatches(generator))) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                    boolean negEdgeTransition = false;
                    
                    // Any state other than LOW after a change counts as a rising edge.
                    negEdgeTransition = (generator.get() == Pin.PinState.LOW);
                    
                    OperatingMode processorMode = processor.getOperatingMode();
                    // While the processor sleeps, edges are dropped unless runInPowerSave returns
                    // true.
                    if (!processorMode.isSleep() || runInPowerSave()) {
                        executeIC(negEdgeTransition);
                    }
                }
            }
        }
    }
    
    protected boolean runInPowerSave() {
        // False here, so no edge is handled in sleep unless a subclass overrides this.
        return false;
    }
    
    public void configure() {
        // read the mode
        long icconVal = sfrICXCON.read();
        // The mode set here first affects the next pin edge; no capture runs at configure time.
        setMode((int) getFieldValue(InputCaptureField.InputCaptureSFR.CAPxCON, InputCaptureField.CAPxM, icconVal));
    }
    public void executeIC(boolean negativeEdge) {
        // OFF, DISABLED and the mode codes that setMode always remaps fall to the default case and
        // ignore the edge.
        switch (inputCaptureMode) {
            // The special-event modes only notify observers on their edge, with no capture and no
            // flag.
            case DETECT_FALL_AND_SEV:
                if (negativeEdge) {
                    specialEvent();
                }
                break;
            case DETECT_RISE_AND_SEV:
                if (!negativeEdge) {
                    specialEvent();
                }
                break;
            case DETECT_RISING_EDGE:
                if (!negativeEdge) {
                    capture();
                }
                break;
            case DETECT_FALLING_EDGE:
                if (negativeEdge) {
                    capture();
                }
                break;
            case DETECT_EITHER_EDGE:
                capture();
                break;
            // Runs once after setMode. Either edge loads the buffer, but the timer resets only on
            // the edge named first, whatever CAPxREN holds. For example, in mode 6 a falling edge
            // loads the buffer, resets the timer and switches to DETECT_FALL_TO_RISE; the next
            // rising edge then captures the count since that fall and sets the flag.
            case DETECT_FIRST_EDGE_FALL_TO_RISE:
                readTMR();
                if (negativeEdge) {
                    resetTimer();
                }
                inputCaptureMode = InputCaptureMode.DETECT_FALL_TO_RISE;
                break;
            case DETECT_FIRST_EDGE_RISE_TO_FALL:
                readTMR();
                if (!negativeEdge) {
                    resetTimer();
                }
                inputCaptureMode = InputCaptureMode.DETECT_RISE_TO_FALL;
                break;
            case DETECT_RISING_EDGE_WITHPS:
                if (!negativeEdge) {
                    // Falling edges do not count. With a setting of 4, the fourth rising edge
                    // captures and the counter returns to 0.
                    prescaleCounter += 1;
                    if (prescaleCounter >= prescaleSetting) {
                        capture();
                        prescaleCounter = 0;
                    }
                }
                break;
            // The rising edge only restarts timing, if CAPxREN is 1; the falling edge captures and
            // flags without resetting, unlike capture().
            case DETECT_RISE_TO_FALL:
                if (!negativeEdge) {
                    long capconVal = sfrICXCON.read();
                    if (getFieldValue(InputCaptureField.InputCaptureSFR.CAPxCON, InputCaptureField.CAPxREN, capconVal) == 1L) {
                        resetTimer();
                    }
                } else {
                    readTMR();
                    setInterrupt();
                }
                break;
            case DETECT_FALL_TO_RISE:
                if (negativeEdge) {
                    long capconVal = sfrICXCON.read();
                    if (getFieldValue(InputCaptureField.InputCaptureSFR.CAPxCON, InputCaptureField.CAPxREN, capconVal) == 1L) {
                        resetTimer();
                    }
                } else {
                    readTMR();
                    setInterrupt();
                } 
                break;
            default:
                break;
                
        }
    }
    @Override
    public void reset() {
        queueWritePos = 0;
        queueReadPos = 0;
        captureCount = 0;
        postscaleCounter = 0;
        postscaleSetting = 0;
        prescaleSetting = 0;
        
        Arrays.fill(captureBuffer, 0);
        Arrays.fill(captureQueue, 0);
        
        inputCaptureMode = InputCaptureMode.OFF;
        pinCAPX.setOwnership(false);
    }

    @Override
    public void update() {}
    
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        // Builds a text such as "Peripheral X received PIN_CHANGED notice for P" from the three
        // arguments.
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }
    
    /*
     * The code below is for SFR Bit Fields
     */
    protected void addBitField(InputCaptureField.InputCaptureSFR sfr, InputCaptureField field, String fieldName, int fieldWidth, boolean optional) {
        // First looks up the pattern name itself. If it is missing and the field is wider than one
        // bit, it tries the name with 0 to width-1 appended and keeps the pieces found, in index
        // order. A missing one-bit field must be optional, or the assertion fails, which init
        // catches. If no piece is found, fieldMap gets no entry, init stores no mask for the
        // field, and later getFieldValue or setFieldValue calls on it fail.
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc(sfr.key(), fieldName);
        if (fieldDesc == null) {
            if (fieldWidth > 1) {
                List<SimulatorDataStore.SFRFieldDesc> fieldList = new ArrayList<SimulatorDataStore.SFRFieldDesc>(fieldWidth);
                for (int i = 0; i < fieldWidth; i++) {
                    fieldDesc = getSFRFieldDesc(sfr.key(), fieldName + String.valueOf(i));
                    if (fieldDesc != null) {
                        fieldList.add(fieldDesc);
                    }
                }
                if (!fieldList.isEmpty()) {
                    fieldMap.put(field, fieldList);
                }
            } else {
                assert(optional);
            }
        } else {
            fieldMap.put(field, Arrays.asList(fieldDesc));
        }
    }
    /**
     * Masks, then shifts down by the LSB. For example, with mask 0x0F and LSB 0, a register value
     * of 0x35 gives 5. The field must have been mapped in init; the asserts check this only when
     * enabled.
     */
    protected long getFieldValue(InputCaptureField.InputCaptureSFR sfr, InputCaptureField field, long val) {
        assert(fieldMaskMap.containsKey(sfr));
        assert(fieldMaskMap.get(sfr).containsKey(field));

        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);
        return (val & mask) >> (int)bit;
    }
    protected long setFieldValue(InputCaptureField.InputCaptureSFR sfr, InputCaptureField field, long sfrVal, long fieldVal) {
        assert(fieldMaskMap.containsKey(sfr));
        assert(fieldMaskMap.get(sfr).containsKey(field));
        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);

        long workingVal = 0;

        // Brings the mask down to bit 0 so that it can index bitsRequired, which needs a result no
        // greater than 15.
        mask = mask >> (int) bit;
        if (mask > 0x01) {
            // spread the field value bits over the set bits of the mask
            int bitPos = 0x01;
            int j = 0x01;
            // For a contiguous mask 0x0F and fieldVal 5, j takes the values 1, 2, 4 and 8, and
            // workingVal becomes 5&1|5&2|5&4|5&8 = 5. Any fieldVal bits above the field width are
            // dropped.
            for (int i = 0; i < bitsRequired.get((int)mask); i++) {

                if ((mask & bitPos) > 0) {
                    workingVal = workingVal | (fieldVal & j);
                    j = j << 1;
                }
                
                bitPos = bitPos << 1;
            }
            
            workingVal = workingVal << (int) bit;
        } else {
            // Covers one-bit fields: only bit 0 of fieldVal is kept and moved to the field
            // position, as setInterrupt does for ICXIF.
            workingVal = (fieldVal & mask) << (int) bit;
        }

        // Clears only the field's bits in the register value and ORs in the new field, so all
        // other bits are kept.
        return (sfrVal & ~(mask << (int) bit)) | workingVal;
    }

    /**
     * Uses the bit of the first descriptor, which is either the single field or the piece with
     * suffix 0.
     */
    protected long getLSB(InputCaptureField.InputCaptureSFR sfr, InputCaptureField field) {
        assert(sfr != null);
        assert(field != null);
        assert(sfr.fieldSet().contains(field));

        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert(fieldDescList != null && !fieldDescList.isEmpty());

        return fieldDescList.get(0).getBit();
    }

    /**
     * ORs each descriptor's mask after shifting it to that descriptor's bit. For example, four
     * one-bit pieces at bits 0 to 3, each with mask 1, give 0x0F.
     */
    protected long getMask(InputCaptureField.InputCaptureSFR sfr, InputCaptureField field) {
        assert(sfr != null);
        assert(field != null);
        assert(sfr.fieldSet().contains(field));

        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert(fieldDescList != null && !fieldDescList.isEmpty());

        long mask = 0;

        for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
            mask |= (i.getMask() << (int) i.getBit());
        }

        return mask;
    }

    protected void setMode(int i) {
        // Codes are converted by getMode, so any unlisted code ends up DISABLED.
        InputCaptureMode workingMode = InputCaptureMode.getMode(i);
        
        switch (workingMode) {
            case OFF:
                // ensure things are in reset state before listening
                reset();
                break;
            case FREQ_MEASURE_MODE:
                // Mode 5 captures on every rising edge, like DETECT_RISING_EDGE.
                workingMode = InputCaptureMode.DETECT_RISING_EDGE;
                pinCAPX.setOwnership(true);
                break;
            case DETECT_RISIGN_EDGE_16PS:
                // Mode 4 captures every 16th rising edge and mode 3 every 4th, through the shared
                // prescaled case in executeIC.
                workingMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
                prescaleSetting = 16;
                pinCAPX.setOwnership(true);
                break;
            case DETECT_RISING_EDGE_4PS:
                workingMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
                prescaleSetting = 4;
                pinCAPX.setOwnership(true);
                break;
            case DETECT_FALL_AND_SEV:
            case DETECT_RISE_AND_SEV:
                // Without special-event support, the mode becomes DISABLED and the pin ownership
                // is left as it was.
                if (!hasSpecialEvent()) {
                    workingMode = InputCaptureMode.DISABLED;
                    break;
                }
                pinCAPX.setOwnership(true);
                break;
            case DETECT_RISING_EDGE:
            case DETECT_FALLING_EDGE:
            case DETECT_EITHER_EDGE:
            case DETECT_FIRST_EDGE_FALL_TO_RISE:
            case DETECT_FIRST_EDGE_RISE_TO_FALL:
                pinCAPX.setOwnership(true);
                break;
            default:
                // DISABLED codes 9 to 13 end here and release the pin.
                workingMode = InputCaptureMode.DISABLED;
                pinCAPX.setOwnership(false);
                break;

        }
        inputCaptureMode = workingMode;
    }
    
    /**
     * Number of bits needed for each value from 0 to 15, filled once by the first init.
     */
    protected static List<Integer> bitsRequired = new ArrayList<>(16);

    /**
     * Per SFR, each field's mask in its register position; filled in init from getMask.
     */
    protected Map<InputCaptureField.InputCaptureSFR, Map<InputCaptureField, Long>> fieldMaskMap;
    /**
     * Per SFR, each field's lowest bit number, used as the shift count.
     */
    protected Map<InputCaptureField.InputCaptureSFR, Map<InputCaptureField, Long>> fieldBitMap;
    /**
     * Descriptors found for each field by addBitField: one entry, or the numbered pieces in index
     * order.
     */
    protected Map<InputCaptureField, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;
    

    protected Map<InputCaptureField.InputCaptureSFR, SFR> sfrMap;          // map of shared memory objects associated with peripheral SFRs
    /**
     * Each pin key wrapped with its signal name; set up in init.
     */
    protected Map<InputCapturePin, PinWithSignalName> pins;
    protected SFR.SFRObserver readObserver;
    protected SFR.SFRObserver controlObserver;
    protected Pin.PinObserver pinObserver;
    /**
     * While true, CAPxCON changes do not reconfigure the mode.
     */
    protected boolean internalWrite = false;
    
    protected MessageMediator simOutput;
    protected Message userMessage;
    
    protected Processor processor;
    /**
     * The peripheral found under the TMR5 ID; resetTimer casts it to Timer.
     */
    protected Peripheral periphTimer;
    
    protected SFR sfrInterrupt;
    protected SFR sfrICXCON;
    protected SFR sfrTMRL;
    protected SFR sfrTMRH;
    protected SFR sfrCAPXBUFL;
    protected SFR sfrCAPXBUFH;
    
    /**
     * The capture input; its active flag gates every edge the pin observer handles.
     */
    protected PinWithSignalName pinCAPX;
    
    /**
     * Set from init parameter 1; setMode disables modes 14 and 15 when it is false.
     */
    protected boolean hasSpecialEvent;

}

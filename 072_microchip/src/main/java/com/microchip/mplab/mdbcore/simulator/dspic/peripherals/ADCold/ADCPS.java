/*
 * Simulates a paired-channel ADC. A trigger sets a pair's pending bit in its ADCPCx register and
 * calls startConversion, which runs one pair at a time through sample and conversion states.
 * update() forwards to the current state object; setCurrentState keeps that object non-null, with
 * the peripheral on the active list, in every state except WAIT_SAM. The do* methods count down
 * fractional budgets from setInstrPerConv and carry any overshoot into the next phase.
 * finishConversion goes back to WAIT_SAM and testReStart launches the next pending pair, so init
 * must run before any trigger.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADCFeatures;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCLDefault;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold.ADCPSConst.ADCON_ADCS_PS_MASK;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold.ADCPSConst.AD_CPC_SWTRIG_MASK;
import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold.ADCPSConst.AD_PEND_CONV_MASK;

/**
 * At most one pair converts at a time. A trigger that arrives while converting only zeroes that
 * pair's sample count. The pending bit its caller set in ADCPCx stays, so testReStart can pick the
 * pair up later.
 */
public class ADCPS extends PeripheralDefault {

    /**
     * eh_ADCON is created here because init_SFR attaches it to ADCON and setAdcon calls its reset.
     */
    public ADCPS(String name) {
        super(name);
        eh_ADCON = new EventHandler_ADCON_ADCPS(this);
    }

    @Override
    public void update() {
        // In WAIT_SAM currentState is null, so an idle converter does nothing here.
        if (currentState != null) {
            currentState.update();
        }
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // processor, periphSet and scl are set before init_SFR because it and init_ADCBuffer read
        // them.
        processor = DS.getProcessor();
        messageHandler = DS.getMessageHandler();
        periphSet = processor.getPeripheralSet();
        scl = (SCLDefault) DS.getSCL();
        adcFeatures = new ADCFeatures();
        init_SFR(DS, PD);
        adcFeatures.init(DS, this, "");

        init_pins(DS, PD);
        init_ifs_name_mask(DS, PD);
        init_events();
        // Starts idle, which also takes the peripheral off the active list.
        setCurrentState(ADCState.WAIT_SAM);
    }

    void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        SFRSet sfrset = processor.getSFRSet();

        ifs = getSFR("IFS");
        iec = getSFR("IEC");
        adcon = getSFR("ADCON");

        // Without an ADCON register the peripheral gets no ADCON observer.
        if (adcon != null)
            adcon.addObserver(eh_ADCON);

        adstat = getSFR("ADSTAT");
        adbase = getSFR("ADBASE");

        adpcfg = getSFR("ADPCFG");
        if (adpcfg != null)
            adpcfg.addObserver(new EventHandler_ADxPCFG_ADCPS(this));

        adpcfg2 = getSFR("ADPCFG2");
        if (adpcfg2 != null)
            adpcfg2.addObserver(new EventHandler_ADxPCFG_ADCPS(this));


        /* All pairs channels should be observed. Each ADCPCx register
         * holds two channel pairs.
         */
        adcpcx[0] = getSFR("ADCPC0");
        // The ADCPC handler gets the index of its first pair, twice the register number; the pair
        // count reaches up to the highest register present.
        if (adcpcx[0] != null) {
            // m_ChannelPairs still holds its default 0 here, so this handler's first pair index is
            // 0.
            adcpcx[0].addObserver(new EventHandler_ADCPC_ADCPS(this, m_ChannelPairs));
            m_ChannelPairs = 2;
        } else {
            m_ChannelPairs = 0;
        }

        // Pair count example: if ADCPC0 and ADCPC2 exist but ADCPC1 does not, the loop ends with
        // m_ChannelPairs = 6. Pairs 2 and 3 then index the absent register, whose reads give 0 and
        // whose writes are skipped.
        for (int i = 1; i < adcpcx.length; i++) {
            String cpcSFRInstanceName = String.format("ADCPC%d", i);
            adcpcx[i] = sfrset.getSFR(cpcSFRInstanceName);
            if (adcpcx[i] != null) {
                adcpcx[i].addObserver(new EventHandler_ADCPC_ADCPS(this, 2 * i));
                m_ChannelPairs = 2 * i + 2;
            }
        }

        init_ADCBuffer(DS, PD);
    }

    private void init_ADCBuffer(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The %X format yields ADCBUF0 through ADCBUFF. Absent registers stay null and setAdcbufN
        // skips them.
        adcBuffer = new SFR[16];

        SFRSet sfrset = processor.getSFRSet();
        for(int index = 0; index < 16; index++) {
            String sfrName = String.format("ADCBUF%X", index);
            adcBuffer[index] = sfrset.getSFR(sfrName);
        }
        if (adcBuffer[0] != null) {
            // Only ADCBUF0's address is registered, and readData takes both samples of a pair from
            // the injection keyed to that address.
            scl.getFileInjectionSet().addPeripheralOnlySFR(adcBuffer[0].getAddress());
        }
    }

    void init_pins(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        PinSet pinSet = processor.getPinSet();

        // Slots AN0 to AN32. Pins the device lacks stay null, and the loops over pin_an skip them.
        pin_an = new Pin[33];
        for (int i = 0; i < 33; i++) {
            pin_an[i] = pinSet.getPin(PIN_NAME + i);
        }

        pin_INT0 = pinSet.getPin("INT0");
        if (pin_INT0 != null) {
        }
    }

    void init_ifs_name_mask(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        SimulatorDataStore.SFRFieldDesc fieldDesc;

        fieldDesc = getSFRFieldDesc("ADXIF");
        // setInterrupt uses this bit position to raise the flag in IFS.
        adxif_bit_position = fieldDesc.getBit();

        fieldDesc = getSFRFieldDesc("ADXIE");
        adxie_bit_position = fieldDesc.getBit();
    }

    void init_events() {
        // Attach observers from Timers
        Peripheral tmr1 = periphSet.getPeripheral("TMR1");
        if (tmr1 != null) {
            // A handler is attached only when that timer exists in the peripheral set.
            tmr1.addObserver(new EventHandler_Timer1(this));
        }

        Peripheral tmr2 = periphSet.getPeripheral("TMR2");
        if (tmr2 != null) {
            tmr2.addObserver(new EventHandler_Timer2(this));
        }
    }

    protected long getANPins() {
        // ADPCFG fills the low bits and ADPCFG2 is shifted in from bit 16. For example, 0x0003 and
        // 0x0001 combine to 0x10003, marking AN0, AN1 and AN16.
        long pinCfg = adpcfg.read();

        if (adpcfg2 != null) {
            long pin32_48 = adpcfg2.read();
            pin32_48 <<= 16;
            pinCfg |= pin32_48;
        }
        return pinCfg;
    }

    protected long getADCSS() {
        return 0;
    }

    boolean isConverting() {
        return m_bConverting;
    }

    void setConverting(boolean value) {
        m_bConverting = value;
    }


    void setInterrupt() {
        ifs.setBit(adxif_bit_position);
    }

    boolean getConverting() {
        return m_bConverting;
    }

    void setConversionOrder(boolean odd) {
        m_bOrderOddFirst = odd;
    }

    boolean convertOddFirst() {
        return m_bOrderOddFirst;
    }

    void setEarlyInt(boolean EI) {
        m_bEarlyInterrupt = EI;
    }

    boolean earlyInt() {
        return m_bEarlyInterrupt;
    }

    void setAdcon(long val) {
        // Uses privilegedWriteWithoutNotify like the other setters, but also resets the ADCON
        // handler afterwards.
        adcon.privilegedWriteWithoutNotify(val);
        eh_ADCON.reset();
    }

    long getAdcon() {
        return adcon.read();
    }

    long getAdcpcx(int idx) {
        // A missing ADCPCx register reads as 0.
        return adcpcx[idx] != null ? adcpcx[idx].read() : 0;
    }

    void setAdcpcx(int idx, long val) {
        if (adcpcx[idx] != null) {
            adcpcx[idx].privilegedWriteWithoutNotify(val);
        }
    }

    void setAdstat(long val) {
        adstat.privilegedWriteWithoutNotify(val);
    }

    long getAdstat() {
        return adstat.read();
    }

    long getAdpcfg() {
        return adpcfg.read();
    }

    void setAdcbufN(int N, int value) {
        if (adcBuffer[N] != null) {
            adcBuffer[N].privilegedWriteWithoutNotify(value);
        }
    }

    void setTriggerType(int chan, EADCTriggerType trig) {
        // chan indexes a 12-entry array, one entry per channel pair.
        m_TriggerRequests[chan] = trig;
    }

    void enableAdcPS(boolean en) {
        m_AdcEnabled = en;

        // enabled() also needs m_PLLEnabled, so this flag alone does not let trigger paths start
        // conversions.
        if (en && !m_PLLEnabled) {
        }
    }

    boolean enabled() {
        return m_AdcEnabled && m_PLLEnabled;
    }

    void enInterrupt(int chan, boolean en) {

        m_InterruptEnable[chan] = en;
    }

    void globalSWTrigger() {
        // Unlike the timer and PWM paths, this does not test enabled(). Pending-bit example: pair
        // 3 is register 1, shifted by 8, so ADCPC1 gets 0x4000; pair 2 gets 0x40 in the same
        // register.
        for (int i = 0; i < m_ChannelPairs; i++) {
            if (m_TriggerRequests[i] == EADCTriggerType.eGlobalSWTrigger) {
                // Set pending conv. flag
                setAdcpcx(i >> 1, getAdcpcx(i >> 1) | AD_PEND_CONV_MASK << (8 * (i & 1)));

                // Only the first matching pair actually starts. The later ones find isConverting()
                // true, get their sample count zeroed and stay pending.
                startConversion(i);
            }
        }
    }

    void incSampleTime() {
        // Advances the sample-time count of pairs 0 through 5, one per call.
        m_PairSampleTimeCount[0]++;
        m_PairSampleTimeCount[1]++;
        m_PairSampleTimeCount[2]++;
        m_PairSampleTimeCount[3]++;
        m_PairSampleTimeCount[4]++;
        m_PairSampleTimeCount[5]++;
    }

    void clearSampleTime() {
        m_PairSampleTimeCount[0] = 0;
        m_PairSampleTimeCount[1] = 0;
        m_PairSampleTimeCount[2] = 0;
        m_PairSampleTimeCount[3] = 0;
        m_PairSampleTimeCount[4] = 0;
        m_PairSampleTimeCount[5] = 0;
    }

    void PLLEnabled(boolean en) {
        m_PLLEnabled = en;

        // Turning the PLL off mid-conversion drops the pair in progress and every pending request.
        if (!en && isConverting()) {
            // Stop conversion if in progress
            abortConversion();
        }
    }

    void readData() {
        int CHSel;

        // Samples come in pairs from the injection stream at ADCBUF0's address. With no stream,
        // both results are 0 and a warning names ADCBUF0.
        FileInjection injection = scl.getFileInjectionSet().get(adcBuffer[0].getAddress());
        try {
            if(injection != null) {
                m_Results[0] = (int) injection.getNextInjectionValue();
                m_Results[1] = (int) injection.getNextInjectionValue();
            } else {
                m_Results[0] = 0;
                m_Results[1] = 0;
                messageHandler.outputWarning(MessageHandler.WARNING.ADC_W001_NO_STIMULUS_FILE, adcBuffer[0].getName() +".");
            }
        } catch (Exception e) {}

        CHSel = m_ChannelPairSel;


        // Pair n maps to pins AN(2n) and AN(2n+1). For example, pair 2 checks AN4 for slot 0 and
        // AN5 for slot 1.
        updateDate(0, (CHSel * 2));
        updateDate(1, (CHSel * 2) + 1);
    }

    void updateDate(int channel, int pinNumber) {
        // A missing pin, a pin set digital or a pin driven as output reads 0. Otherwise the
        // injected value stays.
        if (pin_an[pinNumber] == null) {
            m_Results[channel] = 0;
        } else if (pin_an[pinNumber].getADState() == Pin.ADState.DIGITAL) {
            m_Results[channel] = 0;
        } else if (pin_an[pinNumber].getIOState() == Pin.IOState.OUTPUT) {
            m_Results[channel] = 0;
        }
    }

    /**
     * Allow the ADC peripheral to take control of/release the pins
     *
     * @param adcEnabled boolean whether ADC is enabled or not
     */
    public void updatePinOwnerShip(boolean adcEnabled) {
        for (int i = 0; i < pin_an.length; i++) {
            if (pin_an[i] == null) {
                continue;
            }

            // The same "AN" + index name is used to acquire and release, so the two calls refer to
            // one owner name.
            String pinFullName = PIN_NAME + i;
            if (adcEnabled) {
                pin_an[i].acquireOwnership(pinFullName);
            } else {
                pin_an[i].releaseOwnership(pinFullName);
            }
        }
    }
   
    public void updateANIOPins() {
        // I assume the values ADPCFG are already reset by a
        // Power on Reset.
        long analogPinMask = getANPins();
        // Update the status of all the pins.
        analogPinMask = ~analogPinMask;

        for (int i = 0; i < 33; i++) {
            Pin pin = pin_an[i];

            if (pin == null) {
                continue;
            }

            // Example: ADPCFG = 0x0001 inverts to a mask with bit 0 clear, so AN0 becomes digital
            // and AN1 becomes analog.
            long isAnalogPin = (analogPinMask >> i) & 1;


            // A cleared ADPCFG bit makes the pin analog, a set bit makes it digital
            if (isAnalogPin == 1) {
                pin.setADState(Pin.ADState.ANALOG);
            } else {
                pin.setADState(Pin.ADState.DIGITAL);
            }
        }
    }

    EADCTriggerType lookupTriggerType(long triggerId) {
        // HashMap.get returns null for codes outside the table, so callers can receive null.
        return EADCTriggerType.get(triggerId);
    }

    void writeResult(int ChannelOffset, int convSlot) {
        // Buffer index is pair*2 plus offset. For example, pair 3 with offset 1 writes ADCBUF7.
        // convSlot picks which sample goes there.
        setAdcbufN((m_ChannelPairSel * 2) + ChannelOffset, m_Results[convSlot]);
    }
    
    /**
     * writeResult passes an int, so Java picks the int overload above; this one takes long values.
     */
    void setAdcbufN(int N, long value) {
        if (adcBuffer[N] != null) {
            adcBuffer[N].privilegedWriteWithoutNotify(value);
        }
    }

    void startConversion(int pair) {
        // The caller has already set this pair's pending bit, so zeroing the count is enough to
        // queue it for testReStart.
        if (isConverting()) {
            // Restart the sample time count of this pair
            m_PairSampleTimeCount[pair] = 0;
            return;
        }
        // The pair must be selected before setInstrPerConv and readData, because both read
        // m_ChannelPairSel.
        m_ChannelPairSel = pair;
        setInstrPerConv();
        readData();
        setCurrentState(ADCState.SAMPLE1);
        converting(true);
    }

    void converting(boolean c) {
        m_bConverting = c;
    }

    // A Conversion has just finished, it's time to check if any other CH has any interrupt/conversion
    // set.
    void testReStart() {
        // Each ADCPCx register holds two pairs: the low byte is the even pair and the high byte
        // the odd one. pair therefore tracks 2*i, and the first pending pair found wins.
        int chanRegs = (m_ChannelPairs / 2);
        int pair = 0;
        long CPCx;
        for (int i = 0; i < chanRegs; i++) {
            CPCx = getAdcpcx(i);
            if ((CPCx & AD_PEND_CONV_MASK) != 0) {
                // finishConversion cleared the converting flag just before calling here, so this
                // start goes ahead. Example with a 2.0 sample budget: a pair that already sampled
                // 1 count needs 1.0 more, while one that sampled 5 goes straight to CONVERT1.
                startConversion(pair);

                // We have restarted another conversion, so deduct the
                // time the pair has already been sampling
                if (m_PairSampleTimeCount[pair] < m_InstrPerSample)
                    m_InstrPerSample -= m_PairSampleTimeCount[pair];
                else
                    setCurrentState(ADCState.CONVERT1);
                return;
            } else if ((CPCx & (AD_PEND_CONV_MASK << 8)) != 0) {
                startConversion(pair + 1);
                // We have restarted another conversion, so deduct the
                // time the pair has already been sampling
                if (m_PairSampleTimeCount[pair + 1] < m_InstrPerSample)
                    m_InstrPerSample -= m_PairSampleTimeCount[pair + 1];
                else
                    setCurrentState(ADCState.CONVERT1);
                return;
            } else {
                pair += 2;
            }
        }
    }

    void doConversion1() {
        // One call consumes one unit of the conversion budget. With ADCS = 3 the budget is 12.5,
        // so the 13th call leaves -0.5.
        --m_InstrPerConv;
        if (m_InstrPerConv <= 0) {
            // Odd-first order sends sample slot 0 to the odd buffer of the pair. finishConversion
            // then sends slot 1 to the even one, and the reverse holds otherwise.
            if (convertOddFirst())
                writeResult(1, 0);
            else
                writeResult(0, 0);

            // The leftover is zero or negative. Adding it to the fresh budget below charges the
            // overshoot: with ADCS = 3, -0.5 turns the next 12.5 into 12.0.
            double timeUsed = m_InstrPerConv;

            // Recomputes both budgets, so the second channel gets a full sample time or conversion
            // time.
            setInstrPerConv();
            if (m_bSequencialSample) {
                setCurrentState(ADCState.SAMPLE2);
                m_InstrPerSample += timeUsed;
            } else {
                setCurrentState(ADCState.CONVERT2);
                m_InstrPerConv += timeUsed;
            }
            // With early interrupt, the ADSTAT bit for the pair (1 << pair) and the IFS flag are
            // set after the first result instead of in finishConversion.
            if (earlyInt()) {
                setAdstat(getAdstat() | (1 << m_ChannelPairSel));
                setInterrupt();
            }
        } else {
            incSampleTime();
        }
    }

    void doConversion2() {
        --m_InstrPerConv;
        if (m_InstrPerConv <= 0) {
            finishConversion();
        } else {
            incSampleTime();
        }
    }

    void abortConversion() {
        // Flush out all possible pending conversions
        for (int i = 0; i < m_ChannelPairs; i++)
            setAdcpcx(i >> 1, getAdcpcx(i >> 1) & ~(AD_PEND_CONV_MASK << 8 * (i & 1)));

        converting(false);
        setCurrentState(ADCState.WAIT_SAM);
    }

    void doSample1() {
        --m_InstrPerSample;
        if (m_InstrPerSample <= 0) {
            // Transfer to conversion time
            m_InstrPerConv += m_InstrPerSample;
            setCurrentState(ADCState.CONVERT1);
        } else {
            incSampleTime();
        }
    }

    void doSample2() {
        --m_InstrPerSample;
        if (m_InstrPerSample <= 0) {
            // Transfer to conversion time
            m_InstrPerConv += m_InstrPerSample;
            setCurrentState(ADCState.CONVERT2);
        } else {
            incSampleTime();
        }
    }

    void finishConversion() {
        // Writes the second sample to the buffer that doConversion1 did not use.
        if (convertOddFirst())
            writeResult(0, 1);
        else
            writeResult(1, 1);

        // Without early interrupt, this is where the pair's ADSTAT bit and the IFS flag are set.
        if (!earlyInt()) {
            setAdstat(getAdstat() | (1 << m_ChannelPairSel));
            setInterrupt();
        }

        // Clear conversion pending bit
        setAdcpcx(m_ChannelPairSel >> 1, getAdcpcx(m_ChannelPairSel >> 1) & ~(AD_PEND_CONV_MASK << 8 * (m_ChannelPairSel & 1)));

        // The order matters: the flag and WAIT_SAM must be in place before testReStart, so that
        // startConversion is not refused. If a pair is pending, SAMPLE1 puts the peripheral back
        // on the active list.
        converting(false);
        setCurrentState(ADCState.WAIT_SAM);

        testReStart();
    }

    void setInstrPerConv() {
        long con = getAdcon();

        // Pairs whose index is at or above m_iSampleHolds sample their second channel after the
        // first conversion (SAMPLE2). Others convert it directly (CONVERT2).
        if (m_ChannelPairSel >= m_iSampleHolds)
            m_bSequencialSample = true;
        else
            m_bSequencialSample = false;

        // ADCS values 0 and 1 are raised to 2, so the smallest budgets are 10.0 and 2.0.
        if ((con & ADCON_ADCS_PS_MASK) < 2)
            con = 2;

        // Conversion takes (2*ADCS+4)*10/8 units and sampling (2*ADCS+4)*2/8. With ADCS = 7 that
        // gives 22.5 and 4.5.
        m_InstrPerConv = ((((con & ADCON_ADCS_PS_MASK) << 1) + 4) * 10) / 8.0;
        m_InstrPerSample = ((((con & ADCON_ADCS_PS_MASK) << 1) + 4) * 2) / 8.0;
    }

    void sleep() {
    }

    void idle() {
    }

    void wakeUp() {
    }

    @Override
    public void reset() {
        // Pin analog or digital state is refreshed from the current ADPCFG values before the flags
        // are cleared.
        updateANIOPins();
        setCurrentState(ADCState.WAIT_SAM);

        m_bEarlyInterrupt = false;
        m_bOrderOddFirst = false;
        m_bConverting = false;
        m_bRunningInPs = false;
        // With m_AdcEnabled false, enabled() stays false until enableAdcPS(true), so only
        // globalSWTrigger can start a conversion.
        m_AdcEnabled = false;

        int i = m_ChannelPairs;
        // Resets entries m_ChannelPairs-1 down to 0. Higher entries keep their earlier contents,
        // which is null if never set.
        while (i-- != 0) {
            m_TriggerRequests[i] = EADCTriggerType.eNoTrigger;
            m_InterruptEnable[i] = false;
        }

        clearSampleTime();
        // Passing true cannot abort, because the abort path runs only when the flag goes false.
        PLLEnabled(true);
    }

    void disable() {
    }

    void takeExtCtrl() {
    }

    void releaseExtCtrl() {
    }

    void createBindings() {
    }

    void timer1Match() {
        // Every pair mapped to Timer1 is marked pending. Only the first one starts if the
        // converter was idle.
        if (enabled()) {
            for (int i = 0; i < m_ChannelPairs; i++) {
                if (m_TriggerRequests[i] == EADCTriggerType.eTmr1PMTrigger) {
                    setAdcpcx(i >> 1, getAdcpcx(i >> 1) | (AD_PEND_CONV_MASK << (8 * (i & 1))));
                    startConversion(i);
                }
            }
        } else if (!m_PLLEnabled) {
        }
    }

    void timer2Match() {
        if (enabled()) {
            for (int i = 0; i < m_ChannelPairs; i++) {
                if (m_TriggerRequests[i] == EADCTriggerType.eTmr2PMTrigger) {
                    setAdcpcx(i >> 1, getAdcpcx(i >> 1) | (AD_PEND_CONV_MASK << (8 * (i & 1))));
                    startConversion(i);
                }
            }
        } else if (!m_PLLEnabled) {
        }
    }

    void pwmEvent(EADCTriggerType type) {
        // Same as the timer paths, but matches whichever trigger type the caller passes.
        if (enabled()) {
            for (int i = 0; i < m_ChannelPairs; i++) {
                if (m_TriggerRequests[i] == type) {
                    setAdcpcx(i >> 1, getAdcpcx(i >> 1) | (AD_PEND_CONV_MASK << (8 * (i & 1))));
                    startConversion(i);
                }
            }
        } else if (!m_PLLEnabled) {
        }
    }

    void pwmMatch() {
        if (enabled()) {
            for (int i = 0; i < m_ChannelPairs; i++) {
                if (m_TriggerRequests[i] == EADCTriggerType.ePWMSpecEventTrigger) {
                    setAdcpcx(i >> 1, getAdcpcx(i >> 1) | (AD_PEND_CONV_MASK << (8 * (i & 1))));
                    startConversion(i);
                }
            }
        } else if (!m_PLLEnabled) {
        }
    }

    void SWTrigger(int chan) {
        if (enabled() && m_TriggerRequests[chan] == EADCTriggerType.eIndSWTrigger) {
            // Example: chan 1 gets ADCPC0 |= 0x4000, then the next step clears 0x2000, its
            // software trigger bit.
            setAdcpcx(chan >> 1, getAdcpcx(chan >> 1) | (AD_PEND_CONV_MASK << (8 * (chan & 1))));
            // Clear the SW trigger bit
            setAdcpcx(chan >> 1, getAdcpcx(chan >> 1) & ~(AD_CPC_SWTRIG_MASK << (8 * (chan & 1))));
            startConversion(chan);
        } else if (!m_PLLEnabled) {
        }
    }

    void checkWarnings() {
    }

    void setCurrentState(ADCState substate) {
        // Every active state adds the peripheral to the active list so it receives update().
        // WAIT_SAM nulls the state and removes it, and RESET falls to default, changing nothing.
        switch (substate) {
            case SAMPLE1:
                periphSet.addToActivePeripheralList(this);
                currentState = state_sample1;
                break;
            case SAMPLE2:
                currentState = state_sample2;
                periphSet.addToActivePeripheralList(this);
                break;
            case CONVERT1:
                currentState = state_conversion1;
                periphSet.addToActivePeripheralList(this);
                break;
            case CONVERT2:
                currentState = state_conversion2;
                periphSet.addToActivePeripheralList(this);
                break;
            case WAIT_SAM:
                currentState = null;

                periphSet.removeFromActivePeripheralList(this);
                break;
            default:
                break;
        }
    }

    public ADCFeatures getFeatures() {
        return adcFeatures;
    }

    /**
     * RESET has no case in setCurrentState, so selecting it leaves the current state in place.
     */
    enum ADCState {

        RESET,
        WAIT_SAM,
        SAMPLE1,
        SAMPLE2,
        CONVERT1,
        CONVERT2
    }

    enum EADCTriggerType {

        /**
         * Codes run from 0 to 37 in declaration order and are the values lookupTriggerType
         * resolves.
         */
        eNoTrigger(0), eIndSWTrigger(1), eGlobalSWTrigger(2), ePWMSpecEventTrigger(3), ePWMGen1Trigger(4), ePWMGen2Trigger(5), ePWMGen3Trigger(6), ePWMGen4Trigger(7), ePWMGen5Trigger(8), ePWMGen6Trigger(9), ePWMGen7Trigger(10), ePWMGen8Trigger(11), eTmr1PMTrigger(12), eTmr2PMTrigger(13), ePWMcurr1Trigger(14), ePWMcurr2Trigger(15), ePWMcurr3Trigger(16), ePWMcurr4Trigger(17), ePWMcurr5Trigger(18), ePWMcurr6Trigger(19), ePWMcurr7Trigger(20), ePWMcurr8Trigger(21), ePWMflt1Trigger(22), ePWMflt2Trigger(23), ePWMflt3Trigger(24), ePWMflt4Trigger(25), ePWMflt5Trigger(26), ePWMflt6Trigger(27), ePWMflt7Trigger(28), ePWMflt8Trigger(29), ePWMGen1SecTrigger(30), ePWMGen2SecTrigger(31), ePWMGen3SecTrigger(32), ePWMGen4SecTrigger(33), ePWMGen5SecTrigger(34), ePWMGen6SecTrigger(35), ePWMGen7SecTrigger(36), ePWMGen8SecTrigger(37);
        private long triggerType;
        /**
         * Declared before the static block, so the map exists when the block fills it. Enum
         * constants are built before static fields, so their constructors cannot use it.
         */
        private static final Map<Long, EADCTriggerType> lookup = new HashMap<Long, EADCTriggerType>();

        static {
            for (EADCTriggerType s : EnumSet.allOf(EADCTriggerType.class)) {
                lookup.put(s.getTriggerType(), s);
            }
        }

        private EADCTriggerType(int triggerType) {
            this.triggerType = triggerType;
        }

        public long getTriggerType() {
            return triggerType;
        }

        public static EADCTriggerType get(long code) {
            // The long code is boxed to a Long key. Unknown codes return null.
            return lookup.get(code);
        }
    };

    protected MessageHandler messageHandler = null;
    protected PeripheralSet periphSet;
    /**
     * File Injection
     */
    SCLDefault scl;
    EventHandler_ADCON_ADCPS eh_ADCON;
    SFR adcon;
    SFR adstat;
    SFR adbase;
    SFR adpcfg;
    SFR adpcfg2;
    /**
     * Six ADCPCx registers of two pairs each give the 12 slots of the per-pair arrays.
     */
    SFR adcpcx[] = new SFR[6];

    final String PIN_NAME = "AN";
    Pin[] pin_an;
    Pin pin_INT0;

    SFR adcBuffer[];

    EADCTriggerType[] m_TriggerRequests = new EADCTriggerType[12];
    boolean[] m_InterruptEnable = new boolean[12];
    /**
     * Sized for 12 pairs, though incSampleTime and clearSampleTime touch only the first six.
     */
    int[] m_PairSampleTimeCount = new int[12];

    int m_ChannelPairs;
    /**
     * Doubles, because the ADCS formulas give fractional budgets such as 12.5, and overshoot below
     * zero is carried forward.
     */
    double m_InstrPerConv;
    double m_InstrPerSample;
    int m_ChannelPairSel;
    int m_iSampleHolds;
    boolean m_bSequencialSample;
    /**
     * Slot 0 holds the sample written by doConversion1 and slot 1 the one written by
     * finishConversion.
     */
    int[] m_Results = new int[2];

    boolean m_bConverting;
    boolean m_bOrderOddFirst;
    boolean m_bEarlyInterrupt;
    boolean m_AdcEnabled;
    boolean m_PLLEnabled;
    boolean m_bRunningInPs;
    int m_InternalReg;
    int m_InternalTrisReg;
    int m_AdcPsVer;
    /**
     * Bit positions within IFS and IEC, read from the ADXIF and ADXIE field descriptors.
     */
    long adxif_bit_position;
    long adxie_bit_position;
    /**
     * States
     */
    protected State currentState;
    /**
     * These are built during field initialization, before the constructor body, and
     * setCurrentState only switches between them.
     */
    protected State state_sample1 = new State_ADCPS_Sample1(this);
    protected State state_sample2 = new State_ADCPS_Sample2(this);
    protected State state_conversion1 = new State_ADCPS_Conversion1(this);
    protected State state_conversion2 = new State_ADCPS_Conversion2(this);
    SFR ifs, iec;
    ADCFeatures adcFeatures;
    protected Processor processor;
}

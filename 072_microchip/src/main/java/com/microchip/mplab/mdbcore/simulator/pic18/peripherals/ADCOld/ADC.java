package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCLDefault;

/**
 * ADC simulator. Emulates ADC behaviour on the supported PIC.
 */
/*
 * Base class control flow (Implicitly aware of ADC-manipulating peripherals):
 * Use setCurrentState() to place the ADC in various states.
 */
public abstract class ADC extends PeripheralDefault
{
    protected Processor processor;              // Reference to the Processor.
    protected String deviceName;
    TriggerSource triggerSource;
    protected SCLDefault scl;                   // SCL for stim file handling
    protected PeripheralSet periphSet;

    public ADC(String name)
    {
        super(name);

        // Create states :
        state_conversion = new State_ADC_Conversion(this);
        state_sample = new State_ADC_Sample(this);
        state_wait2TADs_remove = new State_Wait2TADs_Remove(this);

        init_tad_conv();
    }

    // ****************************************************************************************************************************
    // Base class interface
    @Override
    public void update()
    {
        // A null state means the ADC is idle and an update does nothing.
        if(currentState != null)
        {
            currentState.update();
        }
    }

    // ****************************************************************************************************************************
    // Methods extended by super class
    @Override
    /**
     * Required for ADC operation.
     *
     * Cannot be called until DataStore is filled.
     */
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        deviceName = DS.getDeviceName();
        if(0 == deviceName.compareToIgnoreCase("pic18f1330"))
        {
            helper.debugPrintln("");
        }

        super.init(DS, PD);
        this.processor = DS.getProcessor();
        this.dataStore = DS;
        this.periphSet = this.processor.getPeripheralSet();
        // The SCL must be set before init_SFR, since registering ADRESL as peripheral-only uses
        // it.
        this.scl = (SCLDefault)DS.getSCL();
        this.messageHandler = dataStore.getMessageHandler();

        // Needs to be called BEFORE init of SFR.
        init_ADCFeatures();

        // Change these SFR in individual ADC if needed.
        init_SFR(DS, PD);
        init_EventHandler_SFR();
        init_EventHandler_Peripheral();

        init_pins(DS, PD);

        init_others();

        // Default GO/DONE mask.
        setGO_DONE_MASK(0x02);
    }

    protected abstract void init_ADCFeatures();
    protected abstract void init_EventHandler_SFR();
    protected abstract void init_others();
    public abstract ADCFeatures getFeatures();

    //
    // m_ic_tad are tad Time in Instruction Cycles.
    //
    final void init_tad_conv()
    {
        // Indexed by the ADC clock select value passed to setConvertTime; the table must hold
        // exactly m_conv.length (8) entries, and a value of 0 marks the internal RC clock.
        m_ic_tad[0] = 0.5;
        m_ic_tad[1] = 2;
        m_ic_tad[2] = 8;
        m_ic_tad[3] = 0;
        m_ic_tad[4] = 1;
        m_ic_tad[5] = 4;
        m_ic_tad[6] = 16;
        m_ic_tad[7] = 0;

        // Conversion time for each TAD setting: (bits + 1) TADs, rounded up.
        //
        for (int i = 0; i < m_conv.length; i++)
        {
            // Each TAD setting needs (bits + 1) TADs, rounded up to whole instruction cycles: with
            // 10 bits, 0.5 IC per TAD gives ceil(11 * 0.5) = 6, 16 gives 176, and the zero entries
            // stay 0, which setConvertTime reads as the internal RC clock. m_NumOfBits is read
            // here, in the constructor, so a subclass value set later does not reach m_conv.
            m_conv[i] = (long) Math.ceil((double) (m_NumOfBits + 1) * m_ic_tad[i]);
        }
    }

    // Initialises SFR Common to 18f series ADC's
    void init_SFR_Per(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        adcon0 = this.getSFR("ADCON0");
        adcon1 = this.getSFR("ADCON1");

        pir = this.getSFR("PIR1");
        pie = this.getSFR("PIE1");

        init_SFR_Per_ADCBuffer();
    }

    // Initialise the following SFR elements:
    // - ADRESH
    // - ADRESL
    // - adcBuffer[0]
    protected void init_SFR_Per_ADCBuffer()
    {
        // Initialise ADCBuffer:
        adresh = this.getSFR("ADRESH");
        adresl = this.getSFR("ADRESL");
        adcBuffer[0] = adresl;
        // ADRESL is registered as peripheral-only so stimulus injection cannot write it; the ADC
        // fills it.
        if (adcBuffer[0] != null)
        {
            // PeripheralOnlySFR : SFR written by the peripheral and therefor can't be stimulated
            scl.getFileInjectionSet().addPeripheralOnlySFR(adcBuffer[0].getAddress());
        }
        else
        {
            System.out.print("");
        }
    }

    // Initialises SFR less common elements to 18f series ADC's
    protected void init_SFR_Other(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        SFRSet sfrset = processor.getSFRSet();
        adcon2 = sfrset.getSFR("ADCON2");
        adcon3 = sfrset.getSFR("ADCON3");
    }

    // Initialises ADC event handlers for peripherals associated with ADC operation:
    void init_EventHandler_Peripheral()
    {
        int NumPeripherals;
        Peripheral peripheral;

        // Debug depicting all periperhals connected to system
        NumPeripherals = periphSet.getNumPeripherals();
        for (int index = 0; index < NumPeripherals; index++)
        {
            peripheral = periphSet.getPeripheral(index);
            helper.debugPrintln(peripheral.getName());
        }

        peripheral = periphSet.getPeripheral("CCP1");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_CCP1(this));
        }

        peripheral = periphSet.getPeripheral("CCP2");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_CCP2(this));
        }

        peripheral = periphSet.getPeripheral("CCP5");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_CCP5(this));
        }

        peripheral = periphSet.getPeripheral("CTMU");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_CTMU(this));
        }

        peripheral = periphSet.getPeripheral("IC1");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_IC1(this));
        }

        peripheral = periphSet.getPeripheral("PWM");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_PWM(this));
        }

        peripheral = periphSet.getPeripheral("RTCC");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_RTCC(this));
        }

        peripheral = periphSet.getPeripheral("TMR1");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_TMR1(this));
        }

        peripheral = periphSet.getPeripheral("TMR3");
        if (peripheral != null)
        {
            // TMR3 and TMR5 reuse the TMR1 handler.
            peripheral.addObserver(new EventHandler_Periph_TMR1(this));
        }

        peripheral = periphSet.getPeripheral("TMR5");
        if (peripheral != null)
        {
            peripheral.addObserver(new EventHandler_Periph_TMR1(this));
        }
    }

    void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        init_SFR_Per(DS, PD);
        init_SFR_Other(DS, PD);
        init_SFR_Fileds();
    }

    // Initialises pin_an[]
    private void init_pins(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        PinSet pinSet = processor.getPinSet();
        // Always 32 slots; a missing ANx pin is left null, and callers skip or warn on nulls.
        pin_an = new Pin[32];

        for (int index = 0; index < 32; index++)
        {
            pin_an[index] = pinSet.getPin(PIN_NAME + index);
        }
    }

    // Initialise SFR fields
    protected void init_SFR_Fileds()
    {
        SimulatorDataStore.SFRFieldDesc fieldDesc;

        // Read the PIR interrupt bit position related to ADC events.
        fieldDesc = this.getSFRFieldDesc("ADXIF");
        if (fieldDesc != null)
        {
            adxif_bit_position = fieldDesc.getBit();
        }

        // Read the PIE interrupt bit position related to ADC events.
        fieldDesc = this.getSFRFieldDesc("ADXIE");
        if (fieldDesc != null)
        {
            adxie_bit_position = fieldDesc.getBit();
        }
    }

    // ************************************************************************
    // ANALOG DIGITAL CONVERTER
    void setGO_DONE_MASK(long GoDone)
    {
        m_ADGO_DONE_MASK = GoDone;
    }

    // Select the channel from the CHS bits of ADCON0.
    void setChannels(long adcon0)
    {
        // CHS field sits from bit 2 upward in ADCON0.
        setChannel((adcon0 & ADCConst.ADCON0_CHS_MASK) >> 2);
    }

    public void setChannel(long ch)
    {
        m_SelectedChannel = (int) ch;
    }

    long getSelChan()
    {
        return m_SelectedChannel;
    }

    public long getADCON0()
    {
        return adcon0.read();
    }

    void setADCON0(long val)
    {
        // Written without notifying observers, then the ADCON0 handler is invoked directly as an
        // external change so it can react without a notify loop; eh_ADCON0 must already be set by
        // init_EventHandler_SFR.
        adcon0.privilegedWriteWithoutNotify(val);

        // Let the ADCON0 handler react to the new value.
        eh_ADCON0.update(adcon0, SFR.SFRObserver.SFREvent.SFR_CHANGED, SFR.SFRObserver.SFREventSource.EXTERNAL);
    }

    public long getADCON1()
    {
        return adcon1.read();
    }

    void setADCON1(long val)
    {
        // Unlike setADCON0, no handler is invoked for this write.
        adcon1.privilegedWriteWithoutNotify(val);
    }

    long getANCON0()
    {
        return ancon0.read();
    }

    long getANCON1()
    {
        return ancon1.read();
    }

    long getADCON2()
    {
        return adcon2.read();
    }

    /**
     * Set the value of the ADRESL Register ADRESL must be set before ADRESH.
     * @param val Value to be set
     */
    void setADRESL(long val)
    {
        adresl.privilegedWriteWithoutNotify(val);
    }

    /**
     * Set the value of the ADRESH Register ADRESL must be set before ADRESH.
     * @param val Value to be set
     */
    void setADRESH(long val)
    {
        if (adresh != null)
        {
            adresh.privilegedWriteWithoutNotify(val);
        }
    }

    void setPIR(long val)
    {
        pir.privilegedWriteWithoutNotify(val);
    }

    long getPIR()
    {
        return pir.read();
    }

    long getPIE()
    {
        return pie.read();
    }

    void enablePORcfg()
    {
        m_bCfgPORADC = true;
    }

    void setInterrupt()
    {
        if (pie != null)
        {
            // Guarded on pie but writes pir, so both SFRs must exist for an interrupt to be
            // flagged.
            pir.setBit(adxif_bit_position);
        }
    }

    boolean isInternalRC()
    {
        return m_bRCClock;
    }

    boolean isLeftJustify()
    {
        return m_bLeftJustify;
    }

    void setInternalRC(boolean value)
    {
        m_bRCClock = value;
    }

    void setMinimumTadTime(float fadcTime)
    {
        m_MinimumTadTime = fadcTime;
    }

    /**
     * Set the result justification: 0 selects left justification, any other
     * value right justification.
     *
     * @param fmt
     */
    public void setFormat(long fmt)
    {
        if (fmt == 0)
        {
            m_bLeftJustify = true;
        }
        else
        {
            m_bLeftJustify = false;
        }
    }

    public void setAquTime(long aqu)
    {
        // aqu must be 0..7 to index tad; the value is in TADs, not cycles, and takes effect only
        // when computeTime next runs.
        m_AquisitionTADTime = tad[(int) aqu];
    }

    void setAQUTimeUsed()
    {
        m_bAQUTimeUsed = true;
    }

    /**
     * Compute Aquisition Time and total converstion time (Tconv).
     */
    protected final void computeTime()
    {
        // Compute AQUTime.
        m_AQUTime = (long) (m_AquisitionTADTime * m_fICsPerTAD);

        // Upper value.
        if (m_AQUTime % 1 != 0)
        {
            m_AQUTime++;
        }

        // The total is taken before the zero-acquisition adjustment below, so that extra cycle
        // only reaches the total on the next computeTime call.
        m_TotalConversionTime = m_AQUTime + m_ConvertTime;

        if (m_AQUTime == 0 && m_bAQUTimeUsed)
        {
            m_ConvertTime += 1;	// Add one cycle if AQ time = 0,
            // as it takes one cycle to sample.
        }
    }

    /**
     * Enable (and power up) the ADC.
     */
    public void enableADC()
    {
        double tad = (this.m_fICsPerTAD * processor.getNanoSecondsPerInstruction());
        if (tad < m_MinimumTadTime)
        {
            String detailMsg;
            detailMsg = String.format("%1.2fus.", m_MinimumTadTime / 1000.0);
            messageHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, detailMsg);
        }
    }

    /**
     * Stop the ADC state machine and clear the GO bit. Power management is
     * not considered at this stage.
     */
    void disable()
    {
        // Leaving the active list stops updates, and GO is cleared with any pending restart or
        // wait dropped.
        setCurrentState(ADCState.WAIT_SAM);
        m_RestartConversion = false;
        m_bWaiting = false;
        setADCON0(getADCON0() & ~m_ADGO_DONE_MASK);
        m_upDateTime = 0;
    }

    /**
     * End the Conversion: - Clear the ADGO bit. - Set the m_bWaiting state
     * and initialise the counter to twoTads. - Start the Wait 2TAD state.
     */
    public void endConversion()
    {
        // GO is cleared and m_bWaiting set before the wait state begins, so a start requested
        // during the wait is deferred by startConversion rather than run at once.
        setADCON0(getADCON0() & ~m_ADGO_DONE_MASK);
        m_bWaiting = true;
        m_RestartConversion = false;
        // Two TADs in IC, truncated: 0.5 IC per TAD gives 1 cycle.
        m_TwoTads = (long) (m_fICsPerTAD * 2.0);
        m_upDateTime = 0;

        // Submit the wait for the 2 TADs.
        //
        setCurrentState( ADCState.WAIT2TADs_REMOVE);
    }

    boolean hasINT0SpecialEvent()
    {
        return m_bSupportINT0SpecialEvent;
    }

    void setSpecialEventEnable(boolean b)
    {
        if (b)
        {
            setTriggerSource(ADC.TriggerSource.PWM);
        }
        else
        {
            setTriggerSource(ADC.TriggerSource.NONE);
        }
    }

    /**
     * Start the conversion: test the ADC is not removing 2 TADs, then start
     * the conversion process.
     */
    public void startConversion()
    {
        // First check if two tads need to be removed.
        // If yes signal a warning and prepare the shift.
        if (m_bWaiting)
        {
            messageHandler.outputWarning(MessageHandler.WARNING.ADC_W003_MINIMUM_2_TAD);
            m_RestartConversion = true;
            return;
        }

        m_upDateTime = 0;

        testChannelSelection(getSelChan());

        setCurrentState(ADCState.CONVERT);
    }

    /**
     * Set the convertion Time, and Tcy Computed from the TAD
     * 
     * @param osc
     */
    public void setConvertTime(long osc)
    {
        // osc must be 0..7 or the table lookups throw.
        m_ConvertTime = m_conv[(int) osc];
        m_fICsPerTAD = m_ic_tad[(int) osc];

        // Internal RC Clock Oscillator
        if (m_fICsPerTAD == 0)
        {
            // Internal RC: 4000 ns per TAD divided by the instruction period, e.g. 4000 / 250 ns
            // gives 16 IC per TAD.
            m_fICsPerTAD = (float) (4000L / processor.getNanoSecondsPerInstruction());
        }

        // Test if Oscillator is Internal Conversion Clock;
        if (m_ConvertTime == 0)
        {
            // Rounds (bits + 1) TADs up to whole cycles: 11 * 1.6 = 17.6 is cast to 17, then the
            // fraction bumps it to 18.
            m_ConvertTime = (long) (m_fICsPerTAD * (m_NumOfBits + 1));

            if (((m_fICsPerTAD * (m_NumOfBits + 1)) - m_ConvertTime) != 0)
            {
                m_ConvertTime++;
            }

            setInternalRC(true);
        }
        else
        {
            setInternalRC(false);
        }

        // Update the conversion time
        computeTime();
    }

    /**
     * Manages the update of the ADC (supposing it is started); Update the ADC
     * timer; at the end of the conversion read the AD value and end the
     * conversion.
     */
    void conversionUpdate()
    {
        // Counts one instruction cycle per update; the result is read only once the count reaches
        // acquisition plus conversion time.
        if (++m_upDateTime < m_TotalConversionTime)
        {
            return;
        }

        readData();
        endConversion();
    }

    /**
     * Called on a special event trigger. If the ADC is on, not converting and
     * triggered by PWM, set the GO bit and start a conversion.
     */
    void CCPSpecialEvent()
    {
        long adcon = getADCON0();
        // Bit 0 is taken as the ADC on bit; a trigger only starts a conversion when the ADC is on,
        // idle (GO clear) and the trigger source is PWM.
        if ((adcon & 1L) != 0 && (adcon & m_ADGO_DONE_MASK) == 0
                && triggerSource == TriggerSource.PWM)
        {
            setADCON0(adcon | m_ADGO_DONE_MASK);
            startConversion();
        }
    }

    /**
     * Method called when the analog input has to be tested.
     * Default does nothing.
     *
     * @param chan
     */
    void testChannelSelection(long chan)
    {
    }

    /**
     * Read the data from the stimulus and call ajustADSampleValue to ajust
     * the A/D sampled value, load ADRESL and ADRESH and set the interrupt.
     */
    void readData()
    {
        long sample = 0;

        // Read the fileInject value if any:
        try
        {
            // Any failure, including a missing buffer SFR, leaves the sample at 0 without a
            // warning.
            FileInjection injection = scl.getFileInjectionSet().get(adcBuffer[0].getAddress());
            if (injection != null)
            {
                // No need to ajust according ajustADSampleValue() because mask below will restrict the value.
                sample = injection.getNextInjectionValue() & m_maxAdReading;
            }
            else
            {
                // warn that no stimulus file loaded
                messageHandler.outputWarning(MessageHandler.WARNING.ADC_W001_NO_STIMULUS_FILE, "" + adcBuffer[0].getName() + ".");
            }
        }
        catch (Exception except)
        {
            // no stimulus value available; keep 0
        }

        // check A/D pin voltage (set digital values to 0):
        sample = ajustADSampleValue(pin_an[m_SelectedChannel], sample);

        // adjust sample value according to left or right justification
        if (isLeftJustify())
        {
            // e.g. with a 10-bit result and a shift of 6, 0x3FF becomes 0xFFC0: ADRESH gets 0xFF
            // and ADRESL the low byte.
            sample = (sample << m_leftJustifyShift);
        }

        // udate our ADRESL and ADRESH registers
        setADRESL(sample);
        setADRESH(sample >> 8);

        // set the interrupt.
        setInterrupt();
    }

    /**
     * Ajust the value of the sampling according the pin: - If no pin -> 0 -
     * If digital -> 0 - If output -> maximum reading when high, else 0.
     *
     * @param pin Reference to the Pin
     * @param value Value of the sample
     * @return value ajusted value
     */
    protected long ajustADSampleValue(Pin pin, long value)
    {
        long ajustedValue = value;

        // Check if pin exists
        if (pin == null)
        {
            String supplementalMsg;
            supplementalMsg = String.format("%d", m_SelectedChannel) + ".";
            messageHandler.outputWarning(MessageHandler.WARNING.ADC_W103_PIN_INVALID_CHANNEL, supplementalMsg);
            ajustedValue = 0;
        }
        // Check for digital I/O
        else
        {
            Pin.IOState ioState = pin.getIOState();
            Pin.ADState adState = pin.getADState();

            // if digital I/O, then return 0
            if (adState == Pin.ADState.DIGITAL)
            {
                String supplementalMsg;
                supplementalMsg = String.format("%d", m_SelectedChannel) + ".";
                messageHandler.outputWarning(MessageHandler.WARNING.ADC_W101_PIN_DIGITAL_IO, supplementalMsg);
                ajustedValue = 0;
            }
            // else if analog output, return value according to pin state
            else if (ioState == Pin.IOState.OUTPUT)
            {
                String supplementalMsg;
                supplementalMsg = String.format("%d", m_SelectedChannel) + ".";
                messageHandler.outputWarning(MessageHandler.WARNING.ADC_W102_PIN_OUPUT, supplementalMsg);
                // Same pin as the argument when called from readData, which passes
                // pin_an[m_SelectedChannel].
                if (pin_an[m_SelectedChannel].get() == Pin.PinState.HIGH)
                {
                    ajustedValue = m_maxAdReading;
                }
                else
                {
                    ajustedValue = 0;
                }
            }
        }

        return ajustedValue;
    }

    /** 
     * Change the PinOwner of all the AN0->AN31.
     * 
     * @param adon 
     */
    public void updatePinOwnerShip(boolean adon)
    {
        // Change the PinOwner
        for (int index = 0; index < 32; index++)
        {
            if (pin_an[index] != null)
            {
                String pinFullName = PIN_NAME + index;
                // All existing AN pins are acquired or released together, keyed by their full name
                // such as AN8.
                if (adon)
                {
                    pin_an[index].acquireOwnership(pinFullName);
                }
                else
                {
                    pin_an[index].releaseOwnership(pinFullName);
                }
            }
        }
    }

    /**
     * Update the pins' ADState according to the given mask: bit i set makes
     * ANi analog, cleared makes it digital.
     *
     * @param anX analog pin mask
     */
    public void updateANPins(long anX)
    {
        long isAnalogPin;

        for (int i = 0; i < 32; i++)
        {
            Pin pin = pin_an[i];
            if (pin == null)
            {
                continue;
            }

            // Bit i of the mask sets ANi to analog when 1, digital when 0; bits above 31 are
            // ignored.
            isAnalogPin = (anX >> i) & 1;
            if (isAnalogPin == 1)
            {
                pin.setADState(Pin.ADState.ANALOG);
            }
            else
            {
                pin.setADState(Pin.ADState.DIGITAL);
            }
        }
    }

    /**
     * Set the currentState to wait sample, sample, convert or wait2TADs.
     *
     * @param substate Next state of the state machine
     */
    void setCurrentState(ADCState substate)
    {
        switch (substate)
        {
            case SAMPLE:
                // Every running state keeps the ADC on the active peripheral list so update() is
                // called; WAIT_SAM removes it and leaves no current state.
                periphSet.addToActivePeripheralList(this);
                currentState = state_sample;
                break;

            case WAIT2TADs_REMOVE:
                periphSet.addToActivePeripheralList(this);
                currentState = state_wait2TADs_remove;
                break;

            case CONVERT:
                currentState = state_conversion;
                periphSet.addToActivePeripheralList(this);
                break;

            case WAIT_SAM:
                currentState = null;
                periphSet.removeFromActivePeripheralList(this);
                break;
        }
    }

    /**
     * Waiting two TAD cycles before the next conversion may start.
     */
    void wait2TADs_Remove()
    {
        // Wait twoTads.
        //
        if (++m_upDateTime < m_TwoTads)
        {
            return;
        }

        // The wait leaves the active list here, but currentState stays on the wait state until
        // something sets it again.
        m_bWaiting = false;
        periphSet.removeFromActivePeripheralList(this);

        if (m_RestartConversion)
        {
            startConversion();
        }
    }

    // **************************************************************************
    // UTIL METHODS
    public SFR getSFRFromDataStore(String sfr)
    {
        SFR value = null;

        SFRSet sfrset = processor.getSFRSet();
        value = sfrset.getSFR(sfr);

        return value;
    }

    NMMR getNMMRFromDataStore(String nmmr)
    {
        NMMR value = null;

        NMMRSet nmmrset = processor.getNMMRSet();
        value = nmmrset.getNMMR(nmmr);

        return value;
    }

    Processor getProcessor()
    {
        return processor;
    }

    SimulatorDataStore getDataStore()
    {
        return dataStore;
    }

    // ******************************************************************************
    // ADC states
    //
    enum ADCState
    {
        RESET, WAIT_SAM, SAMPLE, WAIT2TADs_REMOVE, CONVERT
    }

    // ******************************************************************************
    // Utility methods.
    @Override
    public void reset()
    {
        // Reset clears the trigger source to NONE, so no peripheral event starts a conversion
        // until one is set again.
        setSpecialEventEnable(false);
        m_bRunningInPwrSave = false;
        m_bWaiting = false;
        setCurrentState(ADCState.WAIT_SAM);
    }

    // *********************************************************************************
    // Properties not published in the NMMR/SFR and their getters.
    public void setTriggerSource(TriggerSource triggerSource)
    {
        this.triggerSource = triggerSource;
    }

    TriggerSource getTriggerSource()
    {
        return triggerSource;
    }

    // *******************************************************************************
    /**
     * Some events (listed for each peripheral of interest in this.init()) shall
     * start an ADC convertion.
     *
     * @param generator
     * @param event
     * @param eventObject
     * @param triggerSource
     */
    public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject, ADC.TriggerSource triggerSource)
    {
        // Only an event whose source matches the selected trigger starts a conversion; with NONE
        // selected, no peripheral event does.
        if (getTriggerSource() == triggerSource)
        {
            long adcon = getADCON0();

            // Fixed masks 1 and 2 are used here instead of m_ADGO_DONE_MASK, so they agree only
            // while the default GO/DONE mask of 0x02 is in place.
            if ((adcon & 1L) != 0 && (adcon & 2L) == 0x0000)
            {
                // Set ADGO bit
                this.setADCON0(adcon | 2L);
                this.startConversion();
            }
        }
    }

    public MessageHandler getMessageHandler()
    {
        return messageHandler;
    }

    // *********************************************************************************
    // Properties
    public enum TriggerSource
    {
        NONE,
        CCP1,
        CCP2,
        CCP5,
        CTMU,
        ECCP1,
        ECCP2,
        IC1,
        PSMC1_periodMatch,
        PSMC1_raisingEdge,
        PSMC1_failingEdge,
        PSMC2_periodMatch,
        PSMC2_raisingEdge,
        PSMC2_failingEdge,
        PWM,
        RTCC,
        Timer1,
        Timer3,
        Timer5
    }

    protected MessageHandler messageHandler = null;    // MessageHandler to print warning messages.

// Pins
    // Reference to the pins AN0->AN31.
    protected Pin[] pin_an;

    // Prefix to get access, for example, to AN8 via getPin(PIN_NAME+8).
    protected final String PIN_NAME = "AN";

    protected State currentState;// CurrentState.
    protected State state_sample;// Sample State.
    protected State state_conversion;// Conversion State.
    protected State state_wait2TADs_remove;// Waiting for two TADs.

    double m_MinimumTadTime;	// Minimum TAD Time for the ADC
    protected double m_fICsPerTAD;	// Number of IC per TAD time.
    protected int m_NumOfBits = 10;	// By default a 10 bits conversion.
    protected int m_leftJustifyShift;

    // Analog pin masks, one per configuration setting.
    public static long pin_hexSelect_mask[]
        = {0x0000FFFF, 0x00003FFF, 0x00001FFF, 0x00000FFF, 0x000007FF, 0x000003FF, 0x000001FF, 0x000000FF, 0x0000007F, 0x0000003F, 0x0000001F, 0x0000000F, 0x00000007, 0x00000003, 0x00000001, 0x00000000};

    /** Analog pin masks for mid-range devices, one per configuration setting.
     */
    public static long pin_midRangeSelect_mask[]
        = {0x000000FF, 0x000000FF, 0x0000001F, 0x0000001F, 0x0000000B, 0x0000000B, 0x00000000, 0x00000000, 0x000000FF, 0x0000003F, 0x0000003F, 0x0000003F, 0x0000001F, 0x0000000F, 0x00000001, 0x0000000D};

    private long[] tad = {0, 2, 4, 6, 8, 12, 16, 20};
    protected long[] m_conv = new long[8];
    double[] m_ic_tad = new double[8];
    protected long m_AquisitionTADTime;

    long m_ADGO_DONE_MASK;	// The mask to determine if a conversion is taking place.
    int m_SelectedChannel;		// The default channel to start the convertion

    long m_IRQMask;	// Interrupt bit mask.

    // Aquitition Time in machine cycles.
    // Duration to sample in machine cycles.
    long m_AQUTime;
    long m_TotalConversionTime;

    // Conversion time in Machine Cycles;
    // Time to convert in machine cycle.
    protected long m_ConvertTime;

    // Update Time in IC. To be compare to
    // totalConversion & twoTads.
    long m_upDateTime;

    // Two TADs in IC
    long m_TwoTads;

    // If TRUE while waiting the two TADs after a conversion.
    boolean m_bWaiting;

    // If TRUE the ADC support INT0 for special
    // trigger.
    boolean m_bSupportINT0SpecialEvent;

    // TRUE if the ADC is running in PWR_SAVE mode.
    boolean m_bRunningInPwrSave;

    // To restart the conversion after two TADs
    // if set.
    boolean m_RestartConversion;

    // If TRUE Port Configuration is determined during POR
    boolean m_bCfgPORADC;

    // Define the clock used for the conversion.
    boolean m_bRCClock;

    // A flag to check if the data are left or right
    // justifed.
    boolean m_bLeftJustify;

    // TRUE if the Aquisition Time register is used,
    // false if not.
    boolean m_bAQUTimeUsed;

    protected int m_maxAdReading; // Maximum A/D reading. Used when input voltage high (5V) or digital output (high).

    // SFRs, NMMR's and their bits
    protected long adxif_bit_position;// ADXIF bit position in PIR1
    protected long adxie_bit_position;

    protected SFR adcon0;
    protected SFR adcon1;
    protected SFR adcon2;
    SFR adcon3;

    protected SFR adresh;
    protected SFR adresl;

    protected SFR pir;
    protected SFR pie;
    SFR ancon0;
    SFR ancon1;

    // EntityHander(s) (contain Observer(s).
    protected SFR.SFRObserver eh_ADCON0 = null; // Control register
    SFR.SFRObserver eh_ADCON1 = null;      // init if featured

    // The ADC buffer: adcBuffer[0] holds ADRESL.
    protected SFR[] adcBuffer = new SFR[2];
}

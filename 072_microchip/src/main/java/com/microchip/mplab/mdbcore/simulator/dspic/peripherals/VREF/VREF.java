/*
 * Simulates a comparator voltage reference whose output is a fraction of a selectable source
 * voltage span, driven onto the CVREF output pins. Each pin observer and the CVRCON register
 * observer first runs its base update and then, guarded by the shared updating flag, recomputes
 * the output through updateVREF; the register observer also re-evaluates pin ownership before
 * that. updateVREF picks the source pins, computes the span CVrsrc, scales it by the CVR tap value
 * and writes the result to each pin whose output is enabled. Public getters let other modules read
 * the latest Vref and the internal reference levels derived from the register fields.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.VREF;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;

//------------------------------------------------------------------------------

public class VREF extends VREFCommon
{
    /**
     * Ladder modes used by determineOutputVoltage: CVRR_24 gives steps of span/24 starting at 0 V,
     * while the other mode adds a span/4 offset to steps of span/32.
     */
    static final int CVRR_32 = 0;
    static final int CVRR_24 = 1;

    /**
     * Used by determineReferenceVoltages to choose the AVDD/AVSS pair or the VREF+/VREF- pins as
     * the source span.
     */
    static final int CVRSS_AVDD = 0;
    static final int CVRSS_VREF = 1;

    static final int DISABLED = 0;
    static final int ENABLED = 1;

    /**
     * CVrsrc holds VrefP - VrefN from the last recomputation. Vref is kept unchanged while the
     * module is disabled, because updateVREF then returns without touching it.
     */
    double CVrsrc;
    double Vref;
    double VrefN;
    double VrefP;

    //**************************************************************************

    public VREF(String name)
    {
        super(name);
    }

    //==========================================================================
    //== Internal Classes
    //==========================================================================

    class ObserverPinAVDD extends ObserverPinAVDDCommon
    {
        //======================================================================
        // Local Methods
        //======================================================================

        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // The updating flag is shared by all observers, so an update that arrives while a
            // recomputation is already running, from this or any other observer, does not start a
            // nested one.
            super.update(generator, event);
            if (!updating)
            {
                updating = true;
                updateVREF();
                updating = false;
            }
        }
    }

    class ObserverPinAVSS extends ObserverPinAVSSCommon
    {
        //======================================================================
        // Local Methods
        //======================================================================

        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // Same guarded recomputation as the AVDD observer, here for changes on AVSS.
            super.update(generator, event);
            if (!updating)
            {
                updating = true;
                updateVREF();
                updating = false;
            }
        }
    }

    class ObserverPinVREFN extends ObserverPinVREFNCommon
    {
        //======================================================================
        // Local Methods
        //======================================================================

        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // Same guarded recomputation, here for changes on the VREF- pin.
            super.update(generator, event);
            if (!updating)
            {
                updating = true;
                updateVREF();
                updating = false;
            }
        }
    }

    class ObserverPinVREFP extends ObserverPinVREFPCommon
    {
        //======================================================================
        // Local Methods
        //======================================================================

        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // Same guarded recomputation, here for changes on the VREF+ pin.
            super.update(generator, event);
            if (!updating)
            {
                updating = true;
                updateVREF();
                updating = false;
            }
        }
    }

    class ObserverCVRCON extends ObserverCVRCONCommon
    {
        //======================================================================
        // Local Methods
        //======================================================================

        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            super.update(generator, event, source);
            if (!updating)
            {
                updating = true;
                // Ownership is settled first, so the CVREF pins are outputs owned by this module
                // before outputCVREF writes to them. When the module is disabled the pins are
                // released and updateVREF does nothing.
                determinePinOwnership();
                updateVREF();
                updating = false;
            }
        }
    }

    //==========================================================================
    //== Internal Methods
    //==========================================================================

    protected void createObservers()
    {
        // CVRCON always gets an observer, but a pin observer is created only when the device has
        // that pin.
        super.createObservers();
        observerCVRCON = new ObserverCVRCON();
        if (pinAVDD != null)
            observerPinAVDD = new ObserverPinAVDD();
        if (pinAVSS != null)
            observerPinAVSS = new ObserverPinAVSS();
        if (pinVREFN != null)
            observerPinVREFN = new ObserverPinVREFN();
        if (pinVREFP != null)
            observerPinVREFP = new ObserverPinVREFP();
    }

    //--------------------------------------------------------------------------

    // Update output value as a result of a change in a module or in an input

    void updateVREF()
    {
        // While disabled, nothing is recomputed or driven, so the pins keep their last analog
        // value.
        if (vrefCVREN == ENABLED)
        {
            VrefP = 0f;
            VrefN = 0f;
            determineReferenceVoltages();
            determineOutputVoltage();
            outputCVREF();
        }
    }

    //--------------------------------------------------------------------------

    // Determine whether the module or the port is driving the pins

    void determinePinOwnership()
    {
        if (vrefCVREN == ENABLED)
        {
            if (pinCVREF != null)
            {
                // Only pins currently set as input are switched to output; each pin is then
                // claimed under this module's pin name.
                if (pinCVREF.getIOState() == Pin.IOState.INPUT)
                {
                    pinCVREF.setIOState(Pin.IOState.OUTPUT);
                }
                pinCVREF.acquireOwnership(pinNameCVREF);
            }
            if (pinCVREF2 != null)
            {
                if (pinCVREF2.getIOState() == Pin.IOState.INPUT)
                {
                    pinCVREF2.setIOState(Pin.IOState.OUTPUT);
                }
                pinCVREF2.acquireOwnership(pinNameCVREF2);
            }
        }
        else
        {
            // Releasing uses the same pin names that were used to acquire ownership.
            if (pinCVREF != null)
                pinCVREF.releaseOwnership(pinNameCVREF);
            if (pinCVREF2 != null)
                pinCVREF2.releaseOwnership(pinNameCVREF2);
        }
    }

    //--------------------------------------------------------------------------

    // Determine reference voltages IN

    void determineReferenceVoltages()
    {
        VrefN = 0f;
        VrefP = 0f;
        // Without a CVRSS field the span always comes from the supply pins VDD and VSS. On every
        // path, a side whose pin is absent stays at 0 V.
        if (fieldCVRSS == null)
        {
            if (pinVDD != null)
                VrefP = pinvalVDD;
            if (pinVSS != null)
                VrefN = pinvalVSS;
        }
        else
        {
            if (vrefCVRSS == CVRSS_AVDD)
            {
                if (pinAVDD != null)
                {
                    VrefP = pinvalAVDD;
                }
                if (pinAVSS != null)
                {
                    VrefN = pinvalAVSS;
                }
            }
            else
            {
                if (pinVREFP != null)
                {
                    VrefP = pinvalVREFP;
                }
                if (pinVREFN != null)
                {
                    VrefN = pinvalVREFN;
                }
            }
        }
        // Example: AVDD at 3.3 V and AVSS at 0 V give CVrsrc = 3.3.
        CVrsrc = VrefP - VrefN;
    }

    //--------------------------------------------------------------------------

    // Determine reference voltage OUT

    void determineOutputVoltage()
    {
        Vref = 0f;
        if (fieldCVRR == null)
        {
            // Without a CVRR field the output is offset from VrefN; for example VrefN 0 V, CVR 16
            // and span 3.3 V give 0 + 16*3.3/32 = 1.65 V.
            Vref = VrefN + ((double)vrefCVR * CVrsrc / 32.0);
        }
        else
        {
            if (vrefCVRR == CVRR_24)
            {
                // This mode is measured from 0 V rather than from VrefN; for example CVR 12 with a
                // 3.3 V span gives 12*3.3/24 = 1.65 V.
                Vref = (double)vrefCVR * CVrsrc / 24.0;
            }
            else
            {
                // Example: with a 3.3 V span and CVR 8, this gives 0.825 + 8*3.3/32 = 1.65 V.
                Vref = (CVrsrc / 4.0) + ((double)vrefCVR * CVrsrc / 32.0);
            }
        }
    }

    //--------------------------------------------------------------------------

    // Output to Pins

    void outputCVREF()
    {
        // Each pin is driven only when its own output-enable bit is set, so the two outputs can be
        // enabled independently.
        if ((pinCVREF != null) && (vrefCVROE == ENABLED))
            pinCVREF.setAnalogValue(Vref);
        if ((pinCVREF2 != null) && (vrefCVR2OE == ENABLED))
            pinCVREF2.setAnalogValue(Vref);
    }

    //==========================================================================
    //== External Methods
    //==========================================================================

    public double getVREF()
    {
        // Returns the last computed output, which is 0 until the module has been enabled and has
        // run a recomputation.
        return Vref;
    }

    /**
     * With a VREFSEL field, the value 1 reads the voltage currently on the CVREF pin, and any
     * other value returns the internal Vref. It returns 0 when the field is absent, or when the
     * value is 1 but there is no CVREF pin falls back to Vref.
     */
    public double getCVREFIN()
    {
        double cvrefin = 0f;
        if (fieldVREFSEL != null)
        {
            if ((vrefVREFSEL == 1) && (pinCVREF != null))
                cvrefin = pinCVREF.getAnalogValue();
            else
                cvrefin = Vref;
        }
        return cvrefin;
    }

    /**
     * A CVREFM field, or a BGSEL field when dataSheet is 70616, selects 1.2, 0.6 or 0.2 V, or the
     * VREF+ pin voltage. For other devices BGSEL maps only 2 to 1.2 V and 3 to Vref. Any unlisted
     * selection, or having neither field, returns 0.
     */
    public double getINTREFN()
    {
        double intref = 0f;
        if (fieldCVREFM != null)
        {
            switch (vrefCVREFM)
            {
                case 0: intref = 1.2; break;
                case 1: intref = 0.6; break;
                case 2: intref = 0.2; break;
                case 3: intref = pinvalVREFP; break;
            }
        }
        else if (fieldBGSEL != null)
        {
            if (dataSheet == 70616)
            {
                switch (vrefBGSEL)
                {
                    case 0: intref = 1.2; break;
                    case 1: intref = 0.6; break;
                    case 2: intref = 0.2; break;
                    case 3: intref = pinvalVREFP; break;
                }
            }
            else
            {
                switch (vrefBGSEL)
                {
                    case 2: intref = 1.2; break;
                    case 3: intref = Vref; break;
                }
            }
        }
        return intref;
    }

    /**
     * A CVREFP value of 0 selects the VREF+ pin voltage and 1 selects Vref. Any other value, or a
     * missing field, returns 0.
     */
    public double getINTREFP()
    {
        double intref = 0f;
        if (fieldCVREFP != null)
        {
            switch (vrefCVREFP)
            {
                case 0: intref = pinvalVREFP; break;
                case 1: intref = Vref; break;
            }
        }
        return intref;
    }

    //**************************************************************************
}

//------------------------------------------------------------------------------

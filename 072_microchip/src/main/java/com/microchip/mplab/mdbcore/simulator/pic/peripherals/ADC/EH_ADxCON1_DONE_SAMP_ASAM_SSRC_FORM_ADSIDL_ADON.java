package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Basic ADxCON1 handler: decodes DONE, SAMP, ASAM, SSRC, FORM, ADSIDL and ADON by field name and
 * drives the ADC state machine the way EventHandler_ADxCON1 does with fixed bit positions.
 */
public class EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON extends EH_ADCON_base {

    /**
     * Shifts and masks are looked up by field name in the device description, so one class serves
     * every register whose layout has these fields.
     */
    long SHIFT_DONE;
    long SHIFT_SAMP;
    long SHIFT_ASAM;
    long SHIFT_SSRC;
    long SHIFT_FORM;
    long SHIFT_ADSIDL;
    long SHIFT_ADON;
    /**
     * Each mask sits at bit 0. Fields are read as (adcon >> SHIFT) & MASK and written back as MASK
     * << SHIFT.
     */
    long MASK_DONE;
    long MASK_SAMP;
    long MASK_ASAM;
    long MASK_SSRC;
    long MASK_FORM;
    long MASK_ADSIDL;
    long MASK_ADON;

    /**
     * Values decoded from the latest internal change. previousValue holds the register as last
     * handled, and updateADCState compares the two.
     */
    long done;
    long samp;
    long asam;
    long ssrc;
    long form;
    long adsidl;
    long adon;

    public EH_ADxCON1_DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON() {

        arraySRFID = new String[1];
        arraySRFID[0] = "DONE_SAMP_ASAM_SSRC_FORM_ADSIDL_ADON";
    }

    @Override
    protected void init_shift_mask(SFR adcon) {

        SimulatorDataStore.SFRFieldDesc sfrFieldDesc = adcFeature.getSFRField(adcon, "DONE");
        SHIFT_DONE = sfrFieldDesc.getBit();
        MASK_DONE = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "SAMP");
        SHIFT_SAMP = sfrFieldDesc.getBit();
        MASK_SAMP = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "ASAM");
        SHIFT_ASAM = sfrFieldDesc.getBit();
        MASK_ASAM = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "SSRC");
        SHIFT_SSRC = sfrFieldDesc.getBit();
        MASK_SSRC = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "FORM");
        SHIFT_FORM = sfrFieldDesc.getBit();
        MASK_FORM = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "ADSIDL");
        SHIFT_ADSIDL = sfrFieldDesc.getBit();
        MASK_ADSIDL = sfrFieldDesc.getMask();

        sfrFieldDesc = adcFeature.getSFRField(adcon, "ADON");
        SHIFT_ADON = sfrFieldDesc.getBit();
        MASK_ADON = sfrFieldDesc.getMask();
    }

    @Override
    protected void decodeSFRFields() {
        // Example: if SSRC were three bits at bit 5, its mask would be 7, so adcon 0x00E0 would
        // decode to ssrc 7.
        done = (adcon >> SHIFT_DONE & MASK_DONE);
        samp = (adcon >> SHIFT_SAMP & MASK_SAMP);
        asam = (adcon >> SHIFT_ASAM & MASK_ASAM);
        ssrc = (adcon >> SHIFT_SSRC & MASK_SSRC);
        form = (adcon >> SHIFT_FORM & MASK_FORM);
        adsidl = (adcon >> SHIFT_ADSIDL & MASK_ADSIDL);
        adon = (adcon >> SHIFT_ADON & MASK_ADON);
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

        // An external write only resyncs the last value seen, so nothing starts.
        if (source == SFR.SFRObserver.SFREventSource.EXTERNAL) {
            previousValue = adc.getAdcon1();
            return;
        }
        // Only internal events get here. The fields are decoded from this fresh read before
        // updateADCState uses them.
        adcon = adc.getAdcon1();
        decodeSFRFields();
        adc.onAdCon1Changed();
        updateADCState();
        // The register is reread because updateADCState may have written it.
        previousValue = adc.getAdcon1();
    }

    @Override
    protected void updateADCState() {

        // Old bits use the same shift and mask on previousValue, so an edge means a change between
        // the last handled value and this one.
        long oldAdon = previousValue >> SHIFT_ADON & MASK_ADON;
        long oldSamp = previousValue >> SHIFT_SAMP & MASK_SAMP;
        long oldAsam = previousValue >> SHIFT_ASAM & MASK_ASAM;

        // ADON is off both before and after, so there is nothing to act on.
        if (oldAdon == 0 && adon == 0) {
            return;
        }
        // Pin ownership moves only on an ADON edge, not on every write while powered.
        if (oldAdon != adon) {
            adc.updatePinOwnerShip(adon != 0);
        }

        if (adon != 0) {
            if (oldAdon != 0) {
                // SAMP falling while powered starts a conversion under manual trigger (SSRC 0),
                // otherwise SAMP is set back.
                if (oldSamp != 0 && samp == 0) {
                    if (ssrc == 0) {
                        adc.startConversion(0);
                    } else {
                        // With SSRC nonzero, SAMP is set again, so clearing it by hand has no
                        // effect. The return skips the sampling test below.
                        adc.setAdcon1(adcon | (MASK_SAMP << SHIFT_SAMP));
                    }
                    return;
                }
                // SAMP or ASAM got set while idle: start sampling
                if (oldSamp == 0 && oldAsam == 0 && (samp != 0 || asam != 0) && adc.getCurrentState() == null) {
                    adc.startSampling(0);
                }
            } else {
                // ADON switched on: start sampling if SAMP or ASAM is set
                adc.setBufIdx();
                adc.checkWarnings(adcon);
                if (samp != 0 || asam != 0) {
                    adc.startSampling(0);
                }
            }
        } else {
            // Powering off clears SAMP, aborts any conversion and parks the machine in WAIT_SAM.
            if (oldSamp != 0) {
                adc.m_ulNsecAfterSamp = 0;
                adc.setAdcon1(adcon & ~(MASK_SAMP << SHIFT_SAMP));
            }
            // The cast requires currentState to be a State_Convert_Base whenever isConverting is
            // true; any other type throws ClassCastException.
            if (adc.isConverting()) {
                ((State_Convert_Base) adc.currentState).abortConversion();
            }
            // WAIT_SAM is set even when nothing was sampling or converting.
            adc.setCurrentState(ADC.ADCState.WAIT_SAM);
        }
    }
}

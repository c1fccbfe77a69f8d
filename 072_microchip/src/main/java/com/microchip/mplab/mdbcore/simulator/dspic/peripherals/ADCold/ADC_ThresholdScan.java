/*
 * Adds threshold-detect scanning to ADC1012. When detection is enabled, each conversion result is
 * saved, compared, or both, depending on the write mode, and each comparison hit sets that
 * channel's bit in one of two hit registers. The setters turn register field values into the enum
 * modes, and they must run before the first conversion, because processConversionResult switches
 * on writeMode and doComparison switches on comparisonMode. Interrupts are raised per value
 * (after-VC) or when a conversion finishes (after-TDS); cr_anyChannel records whether any channel
 * hit between finishes. With detection disabled, the base class handles results and interrupts.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADC_ThresholdScan extends ADC1012
{
    /******************************************************************************************************
     *                      Class extensions for Threshold Scan
    *******************************************************************************************************/

    SFR adcHitL;
    SFR adcHitH;

    ComparisonMode  comparisonMode;
    InterrupMode    interrupMode;
    WriteMode       writeMode;
    ADBufferMode    adBufferMode;

    boolean thresholdDetectEnabled;
    boolean comparisonResult;
    /**
     * Set by any comparison hit; cleared by reset and by each after-TDS-VC check, so it covers
     * only the hits since the last finish.
     */
    boolean cr_anyChannel;

    @Override
    protected long getANPins() {
        return 0; // not supported for thresholdScan
    }

    @Override
    protected void init_SFR(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init_SFR(DS, PD);
        this.adcHitL=getSFR("ADCHITL");
        this.adcHitH=getSFR("ADCHITH");
    }

    public ADC_ThresholdScan(String ID)
    {
        super(ID);
    }

    @Override
    public void reset()
    {
        super.reset();
        // Clearing here keeps hits seen before a reset from raising the first after-TDS-VC
        // interrupt.
        cr_anyChannel = false;
    }
    @Override
    protected void setIntReq_afterFinishConversion() {
        if(thresholdDetectEnabled) {
            setIntReq_after_TDS();
        }
        else {
            super.setIntReq_afterFinishConversion();
        }
    }

    /**
     * Maps the two-bit field values 0 to 3; any other value only trips the assert when assertions
     * are on, and otherwise leaves the previous mode in place.
     */
    public void setComparisongMode(long CMBits){
        switch((int)CMBits) {
            case 0: this.comparisonMode = ComparisonMode.less_than_reference_threshold;break;
            case 1: this.comparisonMode = ComparisonMode.greater_than_reference_threshold;break;
            case 2: this.comparisonMode = ComparisonMode.inside_window;break;
            case 3: this.comparisonMode = ComparisonMode.outside_window;break;
            default: assert(false); //invalid configuration
        }
    }



    public void setInterrupMode(long ASINTBits){
        switch((int)ASINTBits) {
            case 0: this.interrupMode = InterrupMode.interrupt_none;break;
            case 1: this.interrupMode = InterrupMode.interrupt_after_TDS;break;
            case 2: this.interrupMode = InterrupMode.interrupt_after_VC;break;
            case 3: this.interrupMode = InterrupMode.interrupt_after_TDS_VC;break;
            default: assert(false); //invalid configuration
        }
    }

    public void setWriteMode(long WCMBits){
        switch((int)WCMBits) {
            case 0: this.writeMode = WriteMode.save_only;break;
            case 1: this.writeMode = WriteMode.compare_and_save;break;
            case 2: this.writeMode = WriteMode.compare_only;break;
            default: assert(false); //invalid configuration
        }
    }

    public void setThresholdDetectEnabled(long ASENBit){
        if(ASENBit == 1)
            thresholdDetectEnabled = true;
        else
            thresholdDetectEnabled = false;
    }

    /**
     * Unlike the other setters, an invalid value still leaves a usable mode, because it falls back
     * to FIFO before the assert.
     */
    public void setADBufferMode(long BUFREGENBit){
        switch((int)BUFREGENBit) {
            case 0: this.adBufferMode = ADBufferMode.FIFO;break;
            case 1: this.adBufferMode = ADBufferMode.indexed_by_ch;break;
            default: {
                this.adBufferMode = ADBufferMode.FIFO; //default
                assert(false); //invalid configuration
            }
        }
    }

    enum ComparisonMode{
        less_than_reference_threshold,
        greater_than_reference_threshold,
        inside_window,
        outside_window,
    }

    /**
     * Runs once per converted value; in save-only mode comparisonResult was just cleared, so no
     * request is made.
     */
    void setIntReq_after_VC(){
        if(interrupMode == InterrupMode.interrupt_after_VC){
            if(comparisonResult)
                setIntReq();
        }
    }

    /**
     * In after-TDS mode every finish raises a request; in after-TDS-VC mode a finish raises one
     * only if some channel hit since the previous finish, and the flag is then cleared for the
     * next round.
     */
    void setIntReq_after_TDS(){
        if(interrupMode == InterrupMode.interrupt_after_TDS){
            setIntReq();
         }
         else if(interrupMode == InterrupMode.interrupt_after_TDS_VC){
            if(cr_anyChannel)
                setIntReq();
            cr_anyChannel = false;
         }
    }

    /**
     * In save-only mode no comparison runs, so comparisonResult is cleared before the after-VC
     * check below.
     */
    @Override
    protected void processConversionResult(int value, int ch) {
        if(thresholdDetectEnabled){
            switch(writeMode){
                case save_only:
                    comparisonResult = false;
                    writeToADBuffer(value, ch);
                    break;
                case compare_and_save:
                    doComparison(value,ch);
                    writeToADBuffer(value,ch);
                    break;
                case compare_only:
                    doComparison(value,ch);
                    break;
            }
            setIntReq_after_VC();
        }
        else {
            super.processConversionResult(value, ch);
        }
    }

    /**
     * Buffer layout follows the mode set by setADBufferMode, which is indexed by channel or FIFO
     * order.
     */
    void writeToADBuffer(int value, int ch){
        if(adBufferMode == ADBufferMode .indexed_by_ch) {
            writeSample_CH(value, ch);
        }
        else{
            writeSample_FIFO(value, ch);
        }
    }

    /**
     * The lower threshold is read from the channel's own buffer entry, and the window modes also
     * read a ceiling. Example with lower 100 and ceiling 200: inside_window hits for 150 but not
     * for 100, since both bounds are strict; outside_window hits for 99 but not for 100 or 200,
     * since its bounds are inclusive.
     */
    void doComparison(long value, int ch){
        // Reset first so that a miss does not keep the previous value's hit.
        comparisonResult = false;
        long threshold_value1, threshold_value2;
        threshold_value1 = getADCBufValue(ch);

        switch(comparisonMode){
            case less_than_reference_threshold:
                if(value<threshold_value1)
                    comparisonResult  = true;
                break;
            case greater_than_reference_threshold:
                if(value>threshold_value1)
                    comparisonResult  = true;
                break;
            case inside_window:
                threshold_value2 = getCeilingThreshold(ch) ;
                if(value>threshold_value1 && value<threshold_value2)
                    comparisonResult  = true;
                break;
            case outside_window:
                threshold_value2 = getCeilingThreshold(ch) ;
                if(value>=threshold_value1 && value <=threshold_value2){}
                else
                    comparisonResult  = true;
                break;
        }

        if(comparisonResult){
            setCompareHitRegister(ch);
            cr_anyChannel = true;
        }
    }

    /**
     * Channel 5 sets ADCHITL bit 5, channel 20 sets ADCHITH bit 4, and channel 32 or above sets
     * nothing; bits are only set here.
     */
    void setCompareHitRegister(int channel){
        if(channel<16)
            adcHitL.setBit(channel);
        else if (channel>=16 && channel<32)
            adcHitH.setBit(channel-16);

    }

    enum InterrupMode{
        interrupt_none,
        interrupt_after_TDS,
        interrupt_after_VC,
        interrupt_after_TDS_VC,
    }

    enum WriteMode{
        save_only,
        compare_and_save,
        compare_only,
    }

    enum ADBufferMode{
        FIFO,
        indexed_by_ch,
    }
}

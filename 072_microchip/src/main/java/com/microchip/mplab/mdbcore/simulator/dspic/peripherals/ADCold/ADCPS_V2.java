package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

/**
 * ADC pair trigger variant whose trigger-source codes are decoded through its own table in place
 * of the base mapping.
 */
public class ADCPS_V2 extends ADCPS
{
    public ADCPS_V2(String ds) {
        super(ds);
    }

    /**
     * Maps a 5-bit trigger-select field to a trigger type. Any code at or past the table length
     * yields no trigger, so out-of-range values never index the array.
     */
    @Override
    EADCTriggerType lookupTriggerType(long bits)
    {
        EADCTriggerType result = EADCTriggerType.eNoTrigger;

        // The long comparison runs before the int cast, so a huge value can't wrap into a valid
        // index.
        if(bits < V2_SourceLookup.length)
            result = V2_SourceLookup[(int)bits];

        return result;
    }

    /**
     * Indexed directly by the select code, so the order of entries is the encoding. Codes 0x0D and
     * 0x16 are reserved and map to no trigger. 32 entries cover every 5-bit value.
     */
    ADCPS.EADCTriggerType [] V2_SourceLookup =
        {
            EADCTriggerType.eNoTrigger	//  0x00 - no trigger
            ,EADCTriggerType.eIndSWTrigger	//  0x01 - individual sw trigger
            ,EADCTriggerType.eGlobalSWTrigger	//  0x02 - global sw trigger
            ,EADCTriggerType.ePWMSpecEventTrigger	//  0x03 - PWM Special Event Trigger
            ,EADCTriggerType.ePWMGen1Trigger	//  0x04 - PWM 1 Trigger
            ,EADCTriggerType.ePWMGen2Trigger	//  0x05 - PWM 2 Trigger
            ,EADCTriggerType.ePWMGen3Trigger	//  0x06 - PWM 3 Trigger
            ,EADCTriggerType.ePWMGen4Trigger	//  0x07 - PWM 4 Trigger
            ,EADCTriggerType.ePWMGen5Trigger	//  0x08 - PWM 5 Trigger
            ,EADCTriggerType.ePWMGen6Trigger	//  0x09 - PWM 6 Trigger
            ,EADCTriggerType.ePWMGen7Trigger	//  0x0A - PWM 7 Trigger
            ,EADCTriggerType.ePWMGen8Trigger	//  0x0B - PWM 8 Trigger
            ,EADCTriggerType.eTmr1PMTrigger	//  0x0C - Timer1 period match
            ,EADCTriggerType.eNoTrigger	//  0x0D - no trigger
            ,EADCTriggerType.ePWMGen1SecTrigger	//  0x0E - PWM 1 secondary Trigger
            ,EADCTriggerType.ePWMGen2SecTrigger	//  0x0F - PWM 2 secondary Trigger
            ,EADCTriggerType.ePWMGen3SecTrigger	//  0x10 - PWM 3 secondary Trigger
            ,EADCTriggerType.ePWMGen4SecTrigger	//  0x11 - PWM 4 secondary Trigger
            ,EADCTriggerType.ePWMGen5SecTrigger	//  0x12 - PWM 5 secondary Trigger
            ,EADCTriggerType.ePWMGen6SecTrigger	//  0x13 - PWM 6 secondary Trigger
            ,EADCTriggerType.ePWMGen7SecTrigger	//  0x14 - PWM 7 secondary Trigger
            ,EADCTriggerType.ePWMGen8SecTrigger	//  0x15 - PWM 8 secondary Trigger
            ,EADCTriggerType.eNoTrigger	//  0x16 - no trigger
            ,EADCTriggerType.ePWMcurr1Trigger	//  0x17 - PWM 1 current Trigger
            ,EADCTriggerType.ePWMcurr2Trigger	//  0x18 - PWM 2 current Trigger
            ,EADCTriggerType.ePWMcurr3Trigger	//  0x19 - PWM 3 current Trigger
            ,EADCTriggerType.ePWMcurr4Trigger	//  0x1A - PWM 4 current Trigger
            ,EADCTriggerType.ePWMcurr5Trigger	//  0x1B - PWM 5 current Trigger
            ,EADCTriggerType.ePWMcurr6Trigger	//  0x1C - PWM 6 current Trigger
            ,EADCTriggerType.ePWMcurr7Trigger	//  0x1D - PWM 7 current Trigger
            ,EADCTriggerType.ePWMcurr8Trigger	//  0x1E - PWM 8 current Trigger
            ,EADCTriggerType.eTmr2PMTrigger                // 0x1F - Timer2 period match
        } ;

}

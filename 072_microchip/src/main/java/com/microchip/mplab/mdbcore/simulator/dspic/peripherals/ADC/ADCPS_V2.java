/*
 * Maps a numeric trigger-source selection to an ADC trigger type for this variant, replacing the
 * lookup inherited from ADCPS. The constructor only passes the module name up, and
 * lookupTriggerType reads a fixed 32-entry table by index.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

public class ADCPS_V2 extends ADCPS {
    public ADCPS_V2(String moduleName) {
        super(moduleName);
    }

    /**
     * Falls back to eNoTrigger when the index is past the end of the table, so unmapped selections
     * start no conversion.
     */
    @Override
    EADCTriggerType lookupTriggerType(long index) {
        EADCTriggerType returnType = EADCTriggerType.eNoTrigger;
        // The check uses the long value before the cast, so an index such as 40 never reaches the
        // array and returns eNoTrigger. Index 12, for example, returns eTmr1PMTrigger.
        if(index < V2_SourceLookup.length) {
            returnType = V2_SourceLookup[(int) index];
        }
        return returnType;
    }
    /**
     * Entry n is the trigger for selection n, and each binary comment shows that index. Codes 0,
     * 13 and 22 map to eNoTrigger. Codes 4 to 11 map to PWM generators 1 to 8, 14 to 21 to their
     * secondary triggers, and 23 to 30 to the PWM current triggers.
     */
    EADCTriggerType[] V2_SourceLookup =
            {EADCTriggerType.eNoTrigger,        /*0000 00000*/
             EADCTriggerType.eIndSWTrigger,     /*0000 00001*/
             EADCTriggerType.eGlobalSWTrigger,  /*0000 00010*/
             EADCTriggerType.ePWMSpecEventTrigger,  /*0000 00011*/
             EADCTriggerType.ePWMGen1Trigger,   /*0000 00100*/
             EADCTriggerType.ePWMGen2Trigger,   /*0000 00101*/
             EADCTriggerType.ePWMGen3Trigger,   /*0000 00110*/
             EADCTriggerType.ePWMGen4Trigger,   /*0000 00111*/
             EADCTriggerType.ePWMGen5Trigger,   /*0000 01000*/
             EADCTriggerType.ePWMGen6Trigger,   /*0000 01001*/
             EADCTriggerType.ePWMGen7Trigger,   /*0000 01010*/
             EADCTriggerType.ePWMGen8Trigger,   /*0000 01011*/
             EADCTriggerType.eTmr1PMTrigger,    /*0000 01100*/
             EADCTriggerType.eNoTrigger,        /*0000 01101*/
             EADCTriggerType.ePWMGen1SecTrigger,    /*0000 01110*/
             EADCTriggerType.ePWMGen2SecTrigger,    /*0000 01111*/
             EADCTriggerType.ePWMGen3SecTrigger,    /*0000 10000*/
             EADCTriggerType.ePWMGen4SecTrigger,    /*0000 10001*/
             EADCTriggerType.ePWMGen5SecTrigger,    /*0000 10010*/
             EADCTriggerType.ePWMGen6SecTrigger,    /*0000 10011*/
             EADCTriggerType.ePWMGen7SecTrigger,    /*0000 10100*/
             EADCTriggerType.ePWMGen8SecTrigger,    /*0000 10101*/
             EADCTriggerType.eNoTrigger,        /*0000 10110*/
             EADCTriggerType.ePWMcurr1Trigger,  /*0000 10111*/
             EADCTriggerType.ePWMcurr2Trigger,  /*0000 11000*/
             EADCTriggerType.ePWMcurr3Trigger,  /*0000 11001*/
             EADCTriggerType.ePWMcurr4Trigger,  /*0000 11010*/
             EADCTriggerType.ePWMcurr5Trigger,  /*0000 11011*/
             EADCTriggerType.ePWMcurr6Trigger,  /*0000 11100*/
             EADCTriggerType.ePWMcurr7Trigger,  /*0000 11101*/
             EADCTriggerType.ePWMcurr8Trigger,  /*0000 11110*/
             EADCTriggerType.eTmr2PMTrigger};   /*0000 11111*/
}

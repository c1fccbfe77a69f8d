/*
 * Holds shared constants for the Output Compare peripheral: seven numeric mode codes, string names
 * for timers, period registers, per-module timer registers, input capture and comparator sources,
 * and a two-state enum. Only constant values are declared; there is no behavior.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

public class OutputCompareConstants {

    /**
     * Mode codes run from 1 to 7, so each fits in the three bits that the field enums give OCM. No
     * constant is defined for 0.
     */
    public static final int SINGLE_COMPARE_MATCH_OUTPUT_DRIVEN_HIGH	=	0x0001;

    public static final int SINGLE_COMPARE_MATCH_OUTPUT_DRIVEN_LOW	=	0x0002;

    public static final int SINGLE_COMPARE_MATCH_TOGGLE_OUTPUT		=	0x0003;

    public static final int DUAL_COMPARE_MATCH_SINGLE_OUTPUT_PULSE	=	0x0004;

    public static final int DUAL_COMPARE_MATCH_CONTINUOUS_OUTPUT_PULSE	=	0x0005;

    public static final int PWM_WITHOUT_FAULT_PROTECTION	=	0x0006;

    public static final int PWM_WITH_FAULT_PROTECTION		=	0x0007;


    /**
     * Module 1 comes last in both the TMR and PR lists. Each value is the same text as its
     * constant's name.
     */
    protected static final String TMR2	= "TMR2";
    protected static final String TMR3	= "TMR3";
    protected static final String TMR4	= "TMR4";
    protected static final String TMR5	= "TMR5";
    protected static final String TMR1	= "TMR1";
    protected static final String PR2	= "PR2";
    protected static final String PR3	= "PR3";
    protected static final String PR4	= "PR4";
    protected static final String PR5	= "PR5";
    protected static final String PR1	= "PR1";

    protected static final String OC1TMR = "OC1TMR";
    protected static final String OC2TMR = "OC2TMR";
    protected static final String OC3TMR = "OC3TMR";
    protected static final String OC4TMR = "OC4TMR";
    protected static final String OC5TMR = "OC5TMR";
    protected static final String OC6TMR = "OC6TMR";
    protected static final String OC7TMR = "OC7TMR";
    protected static final String OC8TMR = "OC8TMR";
    protected static final String OC9TMR = "OC9TMR";

    /**
     * A bare two-state enum with no data. The declaration order fixes DELAY_1 at ordinal 0 and
     * DELAY_2 at ordinal 1.
     */
    public enum OutputCompareState {

        DELAY_1, DELAY_2
    };

    protected static final String T2IF = "T2IF";
    protected static final String T3IF = "T3IF";

    protected static final String IC1 = "IC1";
    protected static final String IC2 = "IC2";
    protected static final String IC3 = "IC3";
    protected static final String IC4 = "IC4";
    protected static final String IC5 = "IC5";
    protected static final String IC6 = "IC6";
    protected static final String IC7 = "IC7";
    protected static final String IC8 = "IC8";
    protected static final String IC9 = "IC9";

    /**
     * Unlike every other group here, these values differ from their constant names: OC1DT holds
     * "OC1", with no DT suffix.
     */
    protected static final String OC1DT = "OC1";
    protected static final String OC2DT = "OC2";
    protected static final String OC3DT = "OC3";
    protected static final String OC4DT = "OC4";
    protected static final String OC5DT = "OC5";
    protected static final String OC6DT = "OC6";
    protected static final String OC7DT = "OC7";
    protected static final String OC8DT = "OC8";
    protected static final String OC9DT = "OC9";

    /**
     * The ADC string sits beside the comparator names as one more source name.
     */
    protected static final String COMP1 = "COMP1";
    protected static final String COMP2 = "COMP2";
    protected static final String COMP3 = "COMP3";
    protected static final String ADC	= "ADC";
}

package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OutputCompare;

/**
 * Constants for Output Compare.
 */
public class OutputCompareConstants {
     
   /**
    * Modes
    */
    
    public static final int SINGLE_COMPARE_MATCH_OUTPUT_DRIVEN_HIGH = 1;
    /**
     * Mode numbers are compared against the OCM field value, which is 3 bits wide, so they stay
     * within 0 to 7.
     */
    public static final int SINGLE_COMPARE_MATCH_OUTPUT_DRIVEN_LOW = 2;
    public static final int SINGLE_COMPARE_MATCH_TOGGLE_OUTPUT = 3;
    public static final int DUAL_COMPARE_MATCH_SINGLE_OUTPUT_PULSE = 4;
    public static final int DUAL_COMPARE_MATCH_CONTINUOUS_OUTPUT_PULSE = 5;
    public static final int PWM_WITHOUT_FAULT_PROTECTION  = 6;
    public static final int PWM_WITH_FAULT_PROTECTION = 7;
    
    
    /**
     * Possible delay states of the Output Compare.
     */
    public  static enum OutputCompareState{
        DELAY_1,
        DELAY_2
    };
    
   /*
    * Special Function Registers
    */
    protected static final String TMR2   = "TMR2";
    protected static final String TMR3   = "TMR3";    
    protected static final String PR2    = "PR2";
    protected static final String PR3    = "PR3";
    protected static final String T2IF   = "T2IF"; 	   //Timer2 Interrupt Flag Status bit 
    protected static final String T3IF   = "T3IF";     //Timer3 Interrupt Flag Status bit 
}

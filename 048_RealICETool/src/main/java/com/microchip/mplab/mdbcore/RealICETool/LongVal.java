package com.microchip.mplab.mdbcore.RealICETool;

/**********************************************************************
 * A container class for a long value so it can get passed by reference
 **********************************************************************/
public class LongVal {
    /**
     * The default constructor leaves the value at zero.
     */
    LongVal() {};
    LongVal(long Value) {this.Value=Value;};

    /**
     * Callers that receive this object read back whatever the callee stored here.
     */
    void SetValue(long Value) {this.Value=Value;}
    long GetValue() {return this.Value;}


    long Value;
};

/*
 * Mutable record of a function name with its sample count, percentage and duration.
 */
package com.microchip.mplab.debugger.mdb.ui;

class SampleMapping {
    public String cFuntionName = "";
    public long cCount;
    public double cPercent;
    public double duration;
    
    public SampleMapping() {
    }
}

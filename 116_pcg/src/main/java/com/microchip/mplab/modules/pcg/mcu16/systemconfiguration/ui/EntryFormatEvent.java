/*
 * Carries one value, an int, a double or a String, from a source object to listeners. Only the
 * field set by the chosen constructor holds that value; the other two getters return 0, 0.0 or
 * null.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import java.util.EventObject;

public class EntryFormatEvent extends EventObject {
    private int dataInteger;
    private double dataDouble;
    private String dataString;
    
    public EntryFormatEvent(Object src, int data) {
        super(src);
       dataInteger = data;
    }
    
    public EntryFormatEvent(Object src, double data) {
        super(src);
       dataDouble = data;
    }
    
    public EntryFormatEvent(Object src, String data) {
        super(src);
       dataString = data;
    }
    
    public int getInteger(){
        return dataInteger;
    }
    
    public double getDouble(){
        return dataDouble;
    }
    
    public String getString(){
        return dataString;
    }
}

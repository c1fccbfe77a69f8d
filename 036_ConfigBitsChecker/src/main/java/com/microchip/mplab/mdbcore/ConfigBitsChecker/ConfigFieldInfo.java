/*
 * Holds a configuration field's address, mask and value as public fields, with an optional name
 * that only the four-argument constructor sets.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

public class ConfigFieldInfo {

    public ConfigFieldInfo(long Address, long Mask, long Value) {
        this.Addr = Address;
        this.Mask = Mask;
        this.Val  = Value;
    }
    public ConfigFieldInfo(long Address, long Mask, long Value, String FieldName) {
        this.Addr = Address;
        this.Mask = Mask;
        this.Val  = Value;
        this.Name = FieldName;
    }
    
    public long Addr;
    public long Mask;
    public long Val;
    public String Name="";
};

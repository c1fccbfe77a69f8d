package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * One bit field of a register: the register address, the mask selecting the field, the value to
 * put into the field, and (while the field is changed) the register's value from before the change.
 */
public class BitInfo {
    public long Address;
    public int Mask;
    public int SetVal;
    /**
     * Null while nothing needs restoring.
     */
    public Integer RestoreVal = null;

    public BitInfo() {
    }

    public BitInfo(long Address, int Mask, int SetVal) {
        this.Address = Address;
        this.Mask = Mask;
        this.SetVal = SetVal;
    }
}

/*
 * Holds one memory block as a byte buffer, its start address and its memory type, each readable
 * and replaceable through a getter and setter.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

public class Exec {

    protected byte[] buf;
    protected long dtartAddress;
    MemoryTypes.Type type;

    /**
     * The array is stored by reference, so later changes made by the caller show through getBuf.
     */
    public Exec(byte[] buf, long dtartAddress, MemoryTypes.Type type) {
        this.buf = buf;
        this.dtartAddress = dtartAddress;
        this.type = type;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public long getDtartAddress() {
        return dtartAddress;
    }

    public void setDtartAddress(long dtartAddress) {
        this.dtartAddress = dtartAddress;
    }

    public MemoryTypes.Type getType() {
        return type;
    }

    public void setType(MemoryTypes.Type type) {
        this.type = type;
    }

}

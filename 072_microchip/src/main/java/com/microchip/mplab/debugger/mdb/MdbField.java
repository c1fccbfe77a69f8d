/*
 * A variable whose name and type can be set after it is created.
 */
package com.microchip.mplab.debugger.mdb;

public interface MdbField extends Variable {
    public void setName (String name);
    public void setType (String type);
}

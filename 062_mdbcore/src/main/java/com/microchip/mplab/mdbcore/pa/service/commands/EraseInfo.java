package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Plain fields only, so GSON can fill it straight from JSON.
 */
public class EraseInfo {// POJO for GSON conversion
    public String serialNum;
    public String device;
    
}

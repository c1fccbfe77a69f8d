/*
 * Declares three parameterless operations, each reporting success or failure as a boolean.
 */
package com.microchip.mplab.mdbcore.checksum.devicedatabase;

public interface ChecksumDeviceDB {
    public boolean FillDeviceDataToDataStructure();

    public boolean setOptionsStructs();

    public boolean getConfigSettings();

}

/*
 * One socket entry from package-types.json, copied as it is into pm5Data.json. packageType is the
 * key matched against the environment's socket package types.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5JsonSocketInfo {
    public int packageType;
    public int structVersion;
    public String socketId;
    public String gndPinsLo;
    public String gndPinsHi;
    public String vddPinsLo;
    public String vddPinsHi;
    public String vppPinsLo;
    public String vppPinsHi;
    public int pgmClkPin;
    public int pgmDataPin;
    public int pgmTdiPin;
    public int pgmTmsPin;
    public int pgmAuxPin;
}

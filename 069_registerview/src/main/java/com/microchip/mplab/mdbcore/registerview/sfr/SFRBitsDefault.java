/*
 * Keeps four boolean register flags in one array, each read and written through an overloaded
 * z-prefixed getter and setter pair that indexes by its enum constant's ordinal.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.mplab.mdbcore.registerview.interfaces.SFRBits;

public class SFRBitsDefault implements SFRBits
{
    enum FlagBits {
        fSFR,
        fNMMR,
        fChanged,
        fHiLo,
        FlagBitsSize
    }

    /**
     * One slot per enum constant, including FlagBitsSize, indexed by ordinal; every flag starts
     * false until its setter runs.
     */
    boolean Flags[] = new boolean[FlagBits.values().length];


    public void zSFR (boolean bFlag) {
        Flags[FlagBits.fSFR.ordinal()] = bFlag;
    }

    public boolean zSFR () {
        return Flags[FlagBits.fSFR.ordinal()];
    }

    public void zNMMR (boolean bFlag) {
        Flags[FlagBits.fNMMR.ordinal()] = bFlag;
    }

    public boolean zNMMR () {
        return Flags[FlagBits.fNMMR.ordinal()];
    }

    public void zHiLo (boolean bFlag) {
        Flags[FlagBits.fHiLo.ordinal()] = bFlag;
    }

    public boolean zHiLo () {
        return Flags[FlagBits.fHiLo.ordinal()];
    }

    public void zChanged (boolean bFlag) {
        Flags[FlagBits.fChanged.ordinal()] = bFlag;
    }

    public boolean zChanged () {
        return Flags[FlagBits.fChanged.ordinal()];
    }

}

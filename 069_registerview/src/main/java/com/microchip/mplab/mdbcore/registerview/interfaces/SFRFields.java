package com.microchip.mplab.mdbcore.registerview.interfaces;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;

public interface SFRFields {
    /**
     * Per-device settings applied before GetFieldNames formats field names.
     */
    public void SetFileRegBitsPerWord (int bitsPerWord);
    public void SetFamily (FamilyDefinitions.Family devFamily);

    // GetFieldNames(reg, maxChars)
    // Description:  Captures the field name strings of the register in a single formatted string
    //      suitable for display in a tool tip, with lines no longer than maxChars.
    // Inputs:               SFRegister reference
    //                       max chars per line
    // Returns:              single string (maybe null or empty) w/o any regard for how it might be rendered.
    public String GetFieldNames (SFRegister reg, int maxChars);
}

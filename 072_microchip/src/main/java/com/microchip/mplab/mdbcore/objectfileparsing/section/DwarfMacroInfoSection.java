/*
 * Loads a section's bytes once from the reader at construction and hands the same array to every
 * caller, without decoding it.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import java.io.IOException;

/**
 * The raw bytes of the .debug_macinfo section.
 */
public class DwarfMacroInfoSection {

    private final byte[] data;

    public DwarfMacroInfoSection(MDBObjFileReader reader, int sectionIdx) throws IOException {
        this.data = reader.getSectionData(sectionIdx);
    }

    public byte[] getData() {
        return data;
    }
}

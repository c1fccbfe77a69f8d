package com.microchip.mplab.mdbcore.objectfileparsing.reader;

import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import java.io.IOException;
import java.util.HashMap;

/**
 * An ELF reader that hands out the bytes of the DWARF sections by name, reading each once.
 */
public class DwarfReader extends MDBObjFileReader {

    private final HashMap<String, byte[]> sections = new HashMap<>();

    public DwarfReader(MDBFileMagic fileMagic, boolean dataPadded) throws IOException {
        // Start 0 and the whole file's length, so the object spans the entire file.
        super(fileMagic, 0L, fileMagic.getReader().length());
        setDataPadded(dataPadded);
    }

    /** The bytes of the named section, or an empty array when the file has none. */
    public synchronized byte[] getSectionBytes(String name) throws IOException {
        // Synchronized because the cache is a plain HashMap and reads move the shared file
        // position. Missing sections are cached as empty arrays, so each name costs at most one
        // file read. Every caller gets the same cached array, so a change made by one is seen by
        // the next.
        byte[] b = sections.get(name);
        if (b == null) {
            ElfSection sec = getELFSection(name);
            b = (sec == null) ? new byte[0] : getSectionData(sec.getSectionIdx());
            sections.put(name, b);
        }
        return b;
    }

    @Override
    public void clear() {
        // Once the section headers are cleared, later lookups find no section and cache empty
        // arrays.
        sections.clear();
        super.clear();
    }
}

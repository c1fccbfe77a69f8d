package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

import java.util.Collection;
import java.util.List;
import org.openide.util.Pair;

/**
 * The content of a UBROF8 debug file: code and EEPROM segments, source files, line entries,
 * scoped symbol blocks and segment parts.
 */
public interface UBROF8 {

    /** A block of bytes at an address. */
    interface Segment {

        long getAddress();

        byte[] getCode();
    }

    /** A source line covering getAddressIncrement() addresses from getAddress(). */
    interface LineEntry {

        long getAddress();

        long getAddressIncrement();

        String getFile();

        String getFunctionName();

        long getLine();
    }

    List<? extends Segment> getCode();

    List<? extends Segment> getEepromSections();

    Collection<String> getFileEntries();

    List<? extends LineEntry> buildLineEntries();

    List<? extends UBROF8ScopedBlock> getScopedBlocks();

    /** The (start, end) address pairs of the parts of a named segment. */
    List<Pair<Long, Long>> getSegmentParts(String segmentName);

    void setProjectBaseDirectory(String directory);
}

package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The content of a Nordic (OMF-51 style) debug file: code, source files, line entries and
 * symbols.
 */
public interface Nordic {

    /** A block of code bytes at an address. */
    interface Code {

        long getAddress();

        byte[] getCode();
    }

    /** A symbol with its segment type. */
    interface SymbolEntry {

        String getName();

        long getAddress();

        NordicSymbolType getType();
    }

    List<? extends Code> getCode();

    Collection<? extends NordicFileEntry> getFileEntries();

    List<? extends NordicLineEntry> buildLineEntries();

    /** The name of the file with this index, with its directory when full is true. */
    String getFileName(int fileIndex, boolean full);

    Iterator<? extends SymbolEntry> getSymbols();

    void setProjectBaseDirectory(String directory);
}

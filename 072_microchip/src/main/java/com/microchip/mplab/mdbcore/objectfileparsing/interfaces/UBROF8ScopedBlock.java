package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

import java.util.List;

/**
 * A scope of a UBROF8 debug file (a file, function or block) with its symbols and inner scopes.
 */
public interface UBROF8ScopedBlock {

    String getName();

    String getFile();

    long getStartLine();

    long getEndLine();

    List<? extends UBROF8SymbolEntry> getSymbols();

    List<? extends UBROF8ScopedBlock> getChildren();
}

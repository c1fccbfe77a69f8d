package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * An entry of the symbol map built while decoding PIC32 instrumented trace records. The decoder
 * only collects these in a list; no member of an entry is read.
 */
public class PIC32SymbolMapItem {
}

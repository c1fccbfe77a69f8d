/*
 * Contract for turning a reader's INI text into memory word operations.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import java.io.BufferedReader;
import java.util.List;

public interface EtmIniFileParser {
	List<MemWordOperation> parseIniFile(BufferedReader reader) throws EtmException;
}

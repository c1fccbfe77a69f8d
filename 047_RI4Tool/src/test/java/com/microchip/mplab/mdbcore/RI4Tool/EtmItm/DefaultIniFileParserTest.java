package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A poll line without a timeout field keeps the operation's default timeout; a given timeout is
 * used as written.
 */
class DefaultIniFileParserTest {

    @Test
    void aPollWithoutTimeoutKeepsTheDefault() throws EtmException {
        // The first poll line has no fifth field; the second gives 250 as its timeout.
        String ini = "poll, 0xE0042004, 0x1, 0x1\npoll, 0xE0042008, 0x1, 0x1, 250\n";
        List<MemWordOperation> ops = new DefaultIniFileParser(4, 4).parseIniFile(new BufferedReader(new StringReader(ini)));
        assertEquals(2, ops.size());
        // The expected default comes from a poll operation built directly, so the test follows
        // whatever default that constructor sets.
        assertEquals(new MemWordOperation(MemWordOperation.opType.poll, 0, 3, 0, 0, 4).getPollTimeout(), ops.get(0).getPollTimeout());
        assertEquals(250, ops.get(1).getPollTimeout());
    }
}

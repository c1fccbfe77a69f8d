/*
 * Checks that the low-voltage row erase runs the config-memory erase script on a part whose
 * database gives an end address only for program memory, so every other memory ends at 0. DataBase
 * and Api are subclassed with fixed answers. executeScript records whether ESID_CONFIG_MEM_ERASE
 * was among the scripts run.
 */
package com.microchip.mplab.mdbcore.pickit2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

public class ProgContMidrangeTest {

    @Test
    void lowVoltageEraseRunsTheConfigEraseScriptOnAPartWithoutEeprom() throws PKException {
        boolean[] configErased = {false};
        ProgContMidrange pc = new ProgContMidrange();
        pc.logger = Logger.getLogger("test");
        pc.commonController = new CommonController();
        pc.dataBase = new DataBase() {
            @Override public int GetRowEraseSize() { return 32; }
            @Override public long GetMemAddressEnd(int ID) { return ID == FWScript.MemType.MT_PROGRAM.getValue() ? 0x7FF : 0; }
            @Override public int GetMemAddressInc(int ID) { return 1; }
            @Override public int GetMemEraseVal(int ID) { return 0xFF; }
            @Override public byte[] GetExecScript(FWScript.ExecScriptID ESID) { return new byte[] {0}; }
        };
        pc.api = new Api() {
            @Override public void customAlgorithm(byte[] tx, int len, byte[] rx) { }
            // The |= keeps the flag true once it is set, so scripts run later cannot clear it.
            @Override public void executeScript(FWScript.ExecScriptID ESID) { configErased[0] |= ESID == FWScript.ExecScriptID.ESID_CONFIG_MEM_ERASE; }
        };
        pc.LVRowEraseTarget();
        assertTrue(configErased[0]);
    }
}

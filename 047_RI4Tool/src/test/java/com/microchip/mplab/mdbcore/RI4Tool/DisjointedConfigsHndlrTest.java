/*
 * Checks that DisjointedConfigsHndlr writes a config word as a whole row read back from the
 * device, with the word at its own offset in that row. RI4Data is subclassed to report disjointed
 * configs, two bytes per address and per word, a boundary of 4 and no unused config values.
 * ProgramHandler is subclassed so that read operations fill their buffers with 0xFF and write
 * operations' buffers are only collected for the assertion.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

class DisjointedConfigsHndlrTest {

    /** A config word inside a row of two-byte addresses is written at its own place in the row. */
    @Test
    void configWordLandsAtItsAddressInTheRow() throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        RIMessagesInterface msgs = ConnectionHandlerTest.proxy(RIMessagesInterface.class, Map.of("GetRILogger", Logger.getGlobal()));
        RI4Data data = new RI4Data(msgs, Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC24FJ64GA002")) {
            @Override
            public boolean hasDisjointedConfigs() { return true; }
            @Override
            public int GetMemDataBytesPerAddr(RI4MemTypes type) { return 2; }
            @Override
            public byte GetMemDataBytesPerWord(RI4MemTypes type) { return 2; }
            @Override
            public int GetMemDataBoundary(RI4MemTypes type) { return 4; }
            @Override
            public ArrayList<FieldVal> GetUnusedConfigVals() { return new ArrayList<>(); }
        };
        List<byte[]> written = new ArrayList<>();
        ProgramHandler pgm = new ProgramHandler(null, data, null) {
            @Override
            protected void SendOperationDirect(OperationInfo op) {
                for (TransferInfo t : op.GetTransfers()) {
                    if (op.GetOperationType() == OperationInfo.Operation.read) {
                        // Filling reads with 0xFF gives the row's bytes outside the word a known
                        // value in the written buffer.
                        Arrays.fill(t.Data, (byte) 0xFF);
                    } else {
                        written.add(t.Data);
                    }
                }
            }
        };
        // The expected row is 8 bytes: a boundary of 4 addresses times 2 bytes per address. The
        // word's bytes 1, 2 land at byte 4, which is address 2 times 2 bytes. Every other byte
        // keeps the 0xFF from the read, which a signed byte shows as -1.
        List<TransferInfo> transfers = new ArrayList<>(List.of(new TransferInfo(2, 2, MemoryTypes.Type.Cfg, new byte[] {1, 2})));
        new DisjointedConfigsHndlr(data, pgm).AdjustOperation(new OperationInfo(transfers, OperationInfo.Operation.write));
        assertArrayEquals(new byte[] {-1, -1, -1, -1, 1, 2, -1, -1}, written.get(0));
    }
}

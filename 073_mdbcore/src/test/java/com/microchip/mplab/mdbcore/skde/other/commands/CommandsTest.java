/*
 * Checks that erasing one program-memory row through Commands sends exactly one packet, and that
 * its second byte is the flash-erase operation. The Ethernet tool's pipe methods are overridden so
 * no hardware is reached: every write is recorded and every read answers as a flash-action reply
 * with status 1.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommEthernetTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CommandsTest {

    @Test
    void rowEraseSendsAnEraseFlashAction() {
        List<byte[]> sent = new ArrayList<>();
        MPLABCommEthernetTool tool = new MPLABCommEthernetTool(0, 0, null, null) {
            @Override public int Connect() { return 0; }
            @Override public int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data,
                    MPLABCommCompletionInterface completion, int timeout) {
                // Cloned so the recorded bytes stay as they were at this write, even if the same
                // buffer is filled again later.
                sent.add(data.clone());
                return byteCount;
            }
            @Override public int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data,
                    MPLABCommCompletionInterface completion, int timeout) {
                // Every read gets this reply: byte 0 echoes the flash-action command and byte 1 is
                // 1. Both open and the erase must accept it for the two assertTrue checks to pass.
                data[0] = Command.CommandVal.MYSTAMP_CMD_FLASH_ACTION.getValue();
                data[1] = 1;
                return byteCount;
            }
        };
        Commands commands = new Commands(tool);
        assertTrue(commands.open());
        assertTrue(commands.eraseSKDEProgramMemoryRow(0x1000));
        assertEquals(1, sent.size());
        // Only one write went out, so index 0 is the erase packet, and its byte 1 must hold the
        // erase operation's value.
        assertEquals(CommandReadWriteSKDEProgramMemory.FlashOperation.FLASH_ERASE.getValue(), sent.get(0)[1]);
    }
}

/*
 * Builds an RIDbgToolBase whose command, message, data and family objects are all dynamic proxies
 * from fake. It then checks RestoreShadowedState with one shadowed register inside a 4-byte read
 * and one past its end. A proxy answers a logger, the shared shadow map, non-virtual file
 * registers and 2 bytes per word and per address; any other boolean method returns true, any int
 * method 0, and the rest null.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class RIDbgToolBaseTest {

    /**
     * Returned by every proxy's GetShadowBits, so the entries put in by the test are the ones the
     * tool sees; keyed by register address.
     */
    private final Map<Long, BitInfo> shadowBits = new HashMap<>();

    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "GetRILogger": return Logger.getAnonymousLogger();
                case "GetShadowBits": return shadowBits;
                case "FileRegsAddrsMustBeVirtual": return false;
                // With 2 bytes per address, a 4-byte read from 0x100 covers addresses 0x100 and
                // 0x101.
                case "GetMemDataBytesPerWord": case "GetMemDataBytesPerAddr": return (byte) 2;
                default: return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
            }
        }));
    }

    /** A shadowed register restored past the end of a read is written back but not copied into the read. */
    @Test
    void shadowRestoreStaysInsideTheRead() throws Exception {
        RIDbgToolBase tool = new RIDbgToolBase(fake(RIDbgToolCommandInterface.class), fake(RIMessagesInterface.class), null);
        try {
            tool.RIDataBase = fake(RIDataInterface.class);
            tool.DeviceFamily = fake(RIFamilyBaseInterface.class);
            // 0x101 sits at offsets 2 and 3 of the read, so its restore value 0x1234 must appear
            // there little-endian as 0x34, 0x12.
            BitInfo inside = new BitInfo(0x101, 0xFF, 0);
            inside.RestoreVal = 0x1234;
            // 0x103 lies past the read's last address 0x101, so its 0x5678 must not reach the
            // buffer.
            BitInfo outside = new BitInfo(0x103, 0xFF, 0);
            outside.RestoreVal = 0x5678;
            shadowBits.put(0x101L, inside);
            shadowBits.put(0x103L, outside);
            byte[] data = new byte[4]; // addresses 0x100 and 0x101, two bytes each
            assertTrue(tool.RestoreShadowedState(0x100, data, data.length, FileRegisters.class));
            assertArrayEquals(new byte[] {0, 0, 0x34, 0x12}, data);
        } finally {
            // Stops the tool's status timer whether or not the assertions pass.
            tool.StopStatusTimer();
        }
    }
}

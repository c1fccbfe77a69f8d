package com.microchip.mplab.logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Clearing the log leaves every logger writing through the one new shared file handler.
 */
public class MPLABLoggerTest {

    @Test
    void aLoggerMadeBeforeClearLogsWritesToTheNewFile() {
        Logger before = MPLABLogger.getLogger("m031.before");
        // clearLogs runs between the two getLogger calls, so the logger made earlier has to be
        // moved onto the new handler.
        MPLABLogger.clearLogs();
        Logger after = MPLABLogger.getLogger("m031.after");
        // Exactly one handler means the old file handler is not kept beside the new one.
        assertEquals(1, after.getHandlers().length);
        assertArrayEquals(after.getHandlers(), before.getHandlers());
    }
}

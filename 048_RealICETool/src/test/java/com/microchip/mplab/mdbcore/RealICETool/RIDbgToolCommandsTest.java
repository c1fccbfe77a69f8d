/*
 * Runs RIDbgToolCommands over a proxy of RIDbgToolComInterface. Its BlockReceive answers follow
 * the script in receive, stepped by the receives counter. BlockSend reports every requested byte
 * as sent. One test drives WriteRS into a cut-short reply, the other starts run-time reception and
 * reads the data count.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class RIDbgToolCommandsTest {

    /**
     * Number of BlockReceive calls so far; it picks the scripted reply and is never reset.
     */
    private int receives;
    /**
     * Captured when SetSynchronizeEvent is called with index 1; Receive sets it, so it must have
     * been captured before Receive is called.
     */
    private RIEvent runTimeEvent;

    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "GetRILogger": return Logger.getAnonymousLogger();
                // Reports the full requested count, a[1], as sent.
                case "BlockSend": return a[1];
                case "BlockReceive": return receive((byte[]) a[0], (Integer) a[1]);
                case "SetSynchronizeEvent":
                    if ((Integer) a[0] == 1) {
                        runTimeEvent = (RIEvent) a[1];
                    }
                    return null;
                case "Receive": runTimeEvent.SetEvent(); return 0; // the data arrives at once
                // The count GetRunTimeData is expected to return.
                case "GetEndpointData": return 5;
                default: return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
            }
        }));
    }

    /** Header accepted (echo of command 34, status 0), then "working" (63), then a short reply. */
    private int receive(byte[] buf, int numBytes) {
        // Zeroes the buffer so no byte of an earlier reply carries over into this one.
        java.util.Arrays.fill(buf, (byte) 0);
        switch (receives++) {
            // Call 0 echoes command 34 with status 0 and call 1 reports working (63), both at full
            // length; from call 2 on, 0 bytes arrive.
            case 0: buf[0] = 34; return numBytes;
            case 1: buf[0] = 63; return numBytes;
            default: return 0;
        }
    }

    /** A short reply while the tool reports working ends a bulk write as failed. */
    @Test
    void bulkWriteEndsWhenWorkingReplyIsCutShort() {
        RIDbgToolCommands commands = new RIDbgToolCommands(fake(RIDbgToolComInterface.class), fake(RIMessagesInterface.class));
        // The preemptive 10-second limit turns an endless wait for more data into a test failure;
        // the write must return -1.
        assertEquals(-1, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> commands.WriteRS(0, 4, new byte[4])));
    }

    /** Run-time data that arrives while its reception is being started is reported. */
    @Test
    void runTimeDataArrivingAtStartIsReported() throws Exception {
        RIDbgToolCommands commands = new RIDbgToolCommands(fake(RIDbgToolComInterface.class), fake(RIMessagesInterface.class));
        commands.StartRunTimeDataReception();
        // 5 is what the proxy's GetEndpointData gives, so the data signalled at start was picked
        // up.
        assertEquals(5, commands.GetRunTimeData(new byte[1][]));
    }
}

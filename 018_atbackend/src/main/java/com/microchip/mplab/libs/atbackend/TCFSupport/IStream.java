package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.EnumSet;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

/**
 * Stream service interface provide optional control of TCF log data emitted by the service remotely.
 *
 */
public interface IStream extends IService {

    public static final String NAME = "Stream";

    /**
     * Log levels of the atbackend TCF debug log stream. Each level maps to one bit:
     * 0x01 - Trace
     * 0x02 - Debug
     * 0x04 - Info
     * 0x08 - Warn
     * 0x10 - Notice
     * 0x20 - Error
     * 0x40 - Critical
     * 0x80 - Fatal
     */
    public enum LogLevel {
        /**
         * Values are bit positions, not masks: Error(5) is sent as 1 << 5 = 0x20.
         */
        Trace(0),
        Debug(1),
        Info(2),
        Warn(3),
        Notice(4),
        Error(5),
        Critical(6),
        Fatal(7);
        private final int value;
        private LogLevel(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }

    public interface DoneSetLogBits {
        void doneSetLogBits(IToken token, Exception error);
    }

    /**
     * Set the log levels sent on the log stream.
     * @param logLevel Set of levels; each level is sent as one bit of the level mask.
     */
    IToken setLogBits(EnumSet<LogLevel>  logLevel, DoneSetLogBits done);
}

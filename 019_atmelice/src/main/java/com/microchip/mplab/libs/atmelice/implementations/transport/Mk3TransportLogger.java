/*
 * Turns transport traffic into one text line per message. Each line has a prefix with an optional
 * handler id, a direction marker, then each byte as two uppercase hex digits. The line goes to the
 * MPLAB logger at FINER and, when a queue was given, also to that queue.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;

import java.util.Optional;
import java.util.logging.Level;

/**
 * Messages visible in MPLAB log.
 */
class Mk3TransportLogger {

    private static final Level LEVEL = Level.FINER;

    /**
     * Markers prefixed to the hex dump; OUT is used for sent commands, IN for replies and EVENT
     * for polled events.
     */
    enum LogDirection {
        IN, OUT, EVENT;

        @Override
        public String toString() {
            switch (this) {
                case OUT:
                    return "<<< ";
                case IN:
                    return ">>> ";
                case EVENT:
                    return "||| ";
                default:
                    return "[]";
            }
        }
    }

    /**
     * Stays empty with the no-argument constructor, so lines then reach only the MPLAB logger.
     */
    private Optional<LogQueue<String>> logQueue = Optional.empty();

    public Mk3TransportLogger(LogQueue<String> logQueue) {
        this.logQueue = Optional.of(logQueue);
    }

    public Mk3TransportLogger() {
    }

    public void log(byte[] data, LogDirection direction) {
        String prefix = "pro JtagIce3";
        this.log(prefix, data, direction);
    }

    public void log(byte handlerId, byte[] data, LogDirection direction) {
        // Handler 0x12 with direction OUT and bytes {0x0E, 0x00} produces "pro JtagIce3 [0x12] <<<
        // 0E 00 ".
        String prefix = String.format("pro JtagIce3 [0x%02X]", handlerId);
        this.log(prefix, data, direction);
    }

    private void log(String prefix, byte[] data, LogDirection direction) {
        StringBuilder s;
        s = new StringBuilder(prefix + " " + direction);
        for (byte b : data) {
            s.append(String.format("%02X ", b));
        }
        this.log(s.toString());
    }

    private void log(String string) {
        this.logQueue.ifPresent(logger -> logger.addMessage(string));
        MPLABLogger.mplog.log(LEVEL, string);
    }
}

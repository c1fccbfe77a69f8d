/*
 * Collects timed log text in a StringWriter, and only while bit 0 of logOptions is set. Each entry
 * is prefixed with the milliseconds since the last LogPackets call, or epoch milliseconds before
 * the first call. A per-thread pending line lets logStart begin an entry and logEnd finish it.
 * logLn first flushes any pending text from the same thread.
 */
package com.microchip.mplab.lib.scripting;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScriptLogger {

    private boolean shouldLog() { return 0!=(logOptions&1);}
    public int logOptions = 0;

    private long t0 = 0;

    StringWriter writer;

    ThreadLocal<String> crtLine = new ThreadLocal<>();

    public ScriptLogger(StringWriter theWriter) {
        // The date header is written even when logging is off.
        writer = theWriter;
        logText(new SimpleDateFormat("MMMMMMMMM dd YYYY--- HH:mm:ss").format(new Date()));
    }

    private void logText(String text) {
        writer.write(text);
    }

    public void LogPackets(int log) {
        t0 = System.currentTimeMillis();
        logOptions = log;
    }

    public void logLn(String format, Object... args) {
        if(!shouldLog())
            return;
        flushLine();
        logText(String.format("%d ", System.currentTimeMillis()-t0) + (String.format(format, args)));
    }

    public void logStart(String format, Object... args) {
        if(!shouldLog())
            return;

        crtLine.set(String.format("%d ", System.currentTimeMillis()-t0) + (String.format(format, args)));
    }

    private void flushLine() {
        if(crtLine.get() == null)
            return;
        if(crtLine.get().length() == 0)
            return;
        logText(crtLine.get());
        // Resetting to "" keeps a later flush from writing the same text a second time.
        crtLine.set("");
    }

    public void logEnd(String format, Object... args) {
        if(!shouldLog())
            return;

        crtLine.set(crtLine.get() + (String.format(format, args)));
        flushLine();
    }
}

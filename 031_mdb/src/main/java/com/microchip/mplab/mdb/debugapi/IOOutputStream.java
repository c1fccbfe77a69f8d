package com.microchip.mplab.mdb.debugapi;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The stream the commands and reports of the command-line debugger print to (the console by
 * default); flushed at each line.
 */
public class IOOutputStream extends PrintStream {

    public IOOutputStream() {
        this(System.out);
    }

    public IOOutputStream(OutputStream out) {
        // true turns on auto-flush, so each println reaches the output at once.
        super(out, true);
    }
}

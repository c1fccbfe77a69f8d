/*
 * Console filter stream: only trimmed text containing "IPE:" is written, minus its first four
 * characters and ending in CRLF.
 */
package com.microchip.mplab.ipecmd;

import java.io.OutputStream;
import java.io.PrintStream;

public class FilterSystemMessage extends PrintStream {

    public FilterSystemMessage(OutputStream out) {
        super(out, true);
    }

    public void print(String x) {
        String val = "";

        val = x.trim();
        // For example, " IPE:Done " trims to "IPE:Done" and prints "Done\r\n"; a bare "IPE:"
        // prints nothing.
        if (val.contains("IPE:")  && (val.length() > 4)) {
            val = val.substring(4);
            super.print(val + "\r\n");
        }
    }

    public void println(String x) {
        String val = "";

        val = x.trim();
        if (val.contains("IPE:")  && (val.length() > 4)) {
            val = val.substring(4);
            super.print(val + "\r\n");
        }
    }

}

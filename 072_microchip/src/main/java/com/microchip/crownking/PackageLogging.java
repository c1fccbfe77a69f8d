/*
 * Renders a throwable's printed stack trace, causes included, into one string.
 */
package com.microchip.crownking;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PackageLogging {

    public static String getStackTraceAsString(Throwable x) {
        StringWriter sw = new StringWriter();
        x.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

/*
 * Writes lines to a debug session's console tab: normal lines go to its output writer, error lines
 * to its error writer, and a line becomes a hyperlink when a listener is given.
 */
package com.microchip.mplab.debugger.mdb;

import java.io.IOException;

import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;

/**
 * The debug session's console tab: lines and error lines, each optionally a hyperlink.
 */
public class IOManager {

    private final InputOutput io;

    public IOManager(InputOutput io) {
        this.io = io;
    }

    public InputOutput getIO() {
        return io;
    }

    public void println(String text, OutputListener link) {
        try {
            if (link == null) {
                io.getOut().println(text);
            } else {
                io.getOut().println(text, link);
            }
        } catch (IOException ex) {
            // Writing with a link can throw IOException; the text is then written again without
            // the link so the line still appears.
            io.getOut().println(text);
        }
    }

    public void printErrln(String text, OutputListener link) {
        try {
            if (link == null) {
                io.getErr().println(text);
            } else {
                io.getErr().println(text, link);
            }
        } catch (IOException ex) {
            io.getErr().println(text);
        }
    }
}

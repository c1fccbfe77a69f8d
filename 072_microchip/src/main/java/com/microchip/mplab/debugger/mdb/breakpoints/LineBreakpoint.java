package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * Breakpoint on a line of a source file (the file's URL and the 1-based line number).
 */
public class LineBreakpoint extends ComplexBreakpointComponent {

    protected LineBreakpoint(String url, int lineNumber) {
        setURL(url);
        setLineNumber(lineNumber);
    }

    public static LineBreakpoint create(String url, int lineNumber) {
        return new LineBreakpoint(url, lineNumber);
    }

    @Override
    public String toString() {
        return "LineBreakpoint " + getURL() + ":" + getLineNumber();
    }
}

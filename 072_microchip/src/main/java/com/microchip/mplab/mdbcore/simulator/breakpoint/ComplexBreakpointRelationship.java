package com.microchip.mplab.mdbcore.simulator.breakpoint;

public abstract class ComplexBreakpointRelationship {

    public abstract void addComplexBreakpoint(ComplexBreakpoint cbp);

    public abstract boolean checkForHit(StringBuilder outputMessage);

    public abstract void reset();

    /**
     * Utility method for formatting addresses so we have a single method that
     * implements this formatting.
     *
     * @param address number
     * @return formatted string represented in hex format
     */
    public static String formatAddress(long address) {
        // Uppercase hex without zero padding, for example 4096 becomes "@0x1000".
        return String.format("@0x%1$X", address);
    }
}

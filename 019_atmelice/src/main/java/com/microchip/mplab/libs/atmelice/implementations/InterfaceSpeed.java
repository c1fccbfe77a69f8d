/*
 * Holds fixed default, minimum and maximum speed values for each programming or debug interface as
 * shared immutable constants. forInterface maps an interface name to one of them.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import java.util.Optional;

public class InterfaceSpeed {
    private final long defaultSpeed;
    private final long min;
    private final long max;

    /**
     * The arguments are default, minimum and maximum, in that order. For example, ISP has a
     * default of 125000 within a range of 2000 to 5000000.
     */
    private InterfaceSpeed(long defaultSpeed, long min, long max) {
        this.defaultSpeed = defaultSpeed;
        this.max = max;
        this.min = min;
    }

    public long getDefault() {
        return defaultSpeed;
    }


    public long getMinimum() {
        return min;
    }

    public long getMaximum() {
        return max;
    }

    /**
     * Names match ignoring case. An unknown name gives an empty Optional, and a null name throws
     * NullPointerException. "dw" returns the ISP values.
     */
    public static Optional<InterfaceSpeed> forInterface(String interfaceType){
        if(interfaceType.equalsIgnoreCase("swd")){
            return Optional.of(SWD);
        }
        if(interfaceType.equalsIgnoreCase("updi")) {
            return Optional.of(UPDI);
        }
        if(interfaceType.equalsIgnoreCase("pdi")) {
            return Optional.of(PDI);
        }
        if(interfaceType.equalsIgnoreCase("megajtag")) {
            return Optional.of(MEGA_JTAG);
        }
        if(interfaceType.equalsIgnoreCase("xmegajtag")) {
            return Optional.of(XMEGA_JTAG);
        }
        if(interfaceType.equalsIgnoreCase("isp")){
            return Optional.of(ISP);
        }
        if(interfaceType.equalsIgnoreCase("dw")){
            return Optional.of(ISP);
        }
        if(interfaceType.equalsIgnoreCase("samjtag")){
            return Optional.of(SAM_JTAG);
        }
        return Optional.empty();
    }

    /**
     * Every default lies within its own range, and XMEGA_JTAG's default equals its maximum.
     */
    public final static InterfaceSpeed ISP = new InterfaceSpeed(125000, 2000, 5000000);
    public final static InterfaceSpeed XMEGA_JTAG = new InterfaceSpeed(7500000, 32000, 7500000);
    public final static InterfaceSpeed MEGA_JTAG = new InterfaceSpeed(200000, 8000, 7500000);
    public final static InterfaceSpeed PDI = new InterfaceSpeed(4000000, 32000, 7500000);
    public final static InterfaceSpeed UPDI = new InterfaceSpeed(500000, 100000, 750000);
    public final static InterfaceSpeed SWD = new InterfaceSpeed(2000000, 32000, 10000000);
    public final static InterfaceSpeed SAM_JTAG = new InterfaceSpeed(4000000, 32000, 12000000);
}

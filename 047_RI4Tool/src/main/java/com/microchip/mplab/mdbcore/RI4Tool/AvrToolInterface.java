/*
 * Names the programming and debug interfaces a tool may use, and ranks them by preference.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import java.util.Arrays;
import java.util.List;

public interface AvrToolInterface {
    /**
     * Interface fields are implicitly public, static and final, so these strings are constants
     * shared by every implementer.
     */
    static final String TOOL_INTERFACE_NAME_ISP = "ISP";
    static final String TOOL_INTERFACE_NAME_HVPP = "HVPP";
    static final String TOOL_INTERFACE_NAME_HVSP = "HVSP";
    static final String TOOL_INTERFACE_NAME_PDI = "PDI";
    static final String TOOL_INTERFACE_NAME_UPDI = "UPDI";
    static final String TOOL_INTERFACE_NAME_JTAG = "JTAG";
    static final String TOOL_INTERFACE_NAME_AWIRE = "aWire";
    static final String TOOL_INTERFACE_NAME_DEBUGWIRE = "debugWIRE";
    static final String TOOL_INTERFACE_NAME_TPI = "TPI";
    static final String TOOL_INTERFACE_NAME_SWD = "SWD";
    static final String TOOL_INTERFACE_NAME_USBSERIAL = "USB-Serial";
    static final String TOOL_INTERFACE_NAME_SERIAL = "Serial";

    /**
     * Ordered from first choice to last. Only ten of the twelve names appear; USB-Serial and
     * Serial are absent, so indexOf returns -1 for them. Arrays.asList gives a fixed-size list:
     * add or remove throws, while set would change the order for every user.
     */
    static final List<String> PREFERED_INTERFACE_ORDERED = Arrays.asList(
            TOOL_INTERFACE_NAME_SWD,
            TOOL_INTERFACE_NAME_AWIRE,
            TOOL_INTERFACE_NAME_DEBUGWIRE,
            TOOL_INTERFACE_NAME_UPDI,
            TOOL_INTERFACE_NAME_PDI,
            TOOL_INTERFACE_NAME_JTAG,
            TOOL_INTERFACE_NAME_ISP,
            TOOL_INTERFACE_NAME_TPI,
            TOOL_INTERFACE_NAME_HVSP,
            TOOL_INTERFACE_NAME_HVPP
    );

}

package com.microchip.mplab.debugger.mdb.disassembly;

import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;

import org.openide.text.Annotation;

/**
 * A lookup service for disassembly.
 */
public interface DisassemblyService {

    /**
     * Show address in disassembly editor when necessary.
     * @param address address of an instruction to be shown.
     * @return whether done
     */
    public boolean showAddress(String address);

    /**
     * Show breakpoint position in disassembly editor when necessary.
     * @param bkp address breakpoint to be shown.
     * @return whether done
     */
    public boolean showBreakpoint(AddressBreakpoint bkp);

    /**
     * Add annotation to an address for the purpose of marking
     * @param address address of an instruction to be marked.
     * @param message annotation message
     * @return the annotation
     */
    public Annotation annotateAddress(String address, String message);

    /**
     * Get disassembly line number from address.
     * @param address Address
     * @return line number
     */
    public int getAddressLine(String address);

    /**
     * Get disassembly line number from breakpoint.
     * @param bkp address breakpoint
     * @return line number
     */
    public int getBreakpointLine(AddressBreakpoint bkp);

    /**
     * Get address from disassembly line number.
     * @param line Line number
     * @return address
     */
    public String getLineAddress(int line);

    /**
     * Test whether the given document is the disassembly.
     * @param url Document url
     * @return true if it is disassembly.
     */
    public boolean isDis(String url) ;
}

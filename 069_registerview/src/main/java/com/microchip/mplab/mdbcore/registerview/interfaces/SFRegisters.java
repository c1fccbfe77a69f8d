package com.microchip.mplab.mdbcore.registerview.interfaces;

import java.util.LinkedList;

/*
 * Interface to a list of SFRegister objects.
 */
public interface SFRegisters {

    /*
    * Finds and returns the handle to Register with given address and memory type
    *
    * @deprecated
    *
    * @param address of register
    * @param memType type of memory to look for address in
    * @return handle to a register
    */
    @Deprecated
    public SFRegister FindAddress(long address, RegisterViewProvider.eRegisterMemType memType);
    /**
     * Non-deprecated lookup by address with no memory type.
     */
    public SFRegister FindAddress (long reqAddr);

    @Deprecated
    public SFRegister FindAnyAddress(long address);

    /*
    * Finds and returns the handle to SFRegister represented by name
    *
    * @param name of register
    * @return the handle to the register, else null
    */
    public SFRegister FindName(String name);

    /**
     * RegisterViewDefault builds these sets from either the eSFRegister or the eAllRegisters
     * filter, so the contents depend on the filter used.
     */
    public LinkedList<SFRegister> getAllRegisters();

    /*
     * Returns the list of field names of a register as a formatted string.
     * @param reg register to return field names for
     * @param maxChars - max number of characters in a given line of the text
     * @return String containing a formatted list of field name lines
    */
    public String getBitFieldToolTipInfo (SFRegister reg, int maxChars);

    public void Dump();
}

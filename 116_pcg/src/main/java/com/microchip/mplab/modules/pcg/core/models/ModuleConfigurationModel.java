package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

public interface ModuleConfigurationModel {

    /**
     * Used as the start of driver file names, as in "drv_tmr0".
     */
    public static final String DRIVER_PREFIX = "drv_";
    /**
     * Has no trailing underscore, unlike DRIVER_PREFIX, so "sys_interrupt" only results if the
     * separator is added elsewhere.
     */
    public static final String SYS_PREFIX = "sys";

    /**
     * Set all member variables to null for Garbage Collection purposes
     */
    public void cleanUp();

    /**
     * @return Returns the current mode name
     */
    public String getModeName();

    /**
     * Adds the given interrupt to the list of the used interrupts
     *
     * @param interrupt The interrupt to add to the list
     */
    public void addUsedInterrupt(Interrupt interrupt);

    /**
     * Removes the given interrupt from the list of the used interrupts
     *
     * @param interrupt The interrupt to be removed
     */
    public void removeUsedInterrupt(Interrupt interrupt);

    /**
     * Removes all interrupts from the used interrupts list
     */
    public void removeAllInterrupts();

    /**
     * @return Returns the interrupt handling method
     */
    public boolean getUseInterrupt();

    /**
     * @return Returns the function prefix e.g. EXT_INT, Input Capture, TMR1
     */
    public String getFunctionPrefix();

    /**
     * Sets the prefix
     *
     * @param name The new prefix
     */
    public void setFunctionPrefix(String name);

    /**
     * A file has a prefix before its full extension e.g. drv_tmr0 or sys_interrupt
     *
     * @return Returns the prefix of the file which is either DRIVER_PREFIX or SYS_PREFIX
     */
    public String getFilePrefix();
}

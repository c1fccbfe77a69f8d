package com.microchip.mplab.comm;

/**
 * This is an extension of MPLABCommUSBAccessInterface that is NOT inherently engrained to the structure and use.
 */
public interface MPLABCommUSBAccessInterface3 {
    /**
     * Return the extended version or additional version information
     * @return string in the format 3.50.rel ver description:date - for example
     *      3.50.20130415   Longer version description.
     */
    public String USB_GetExtendedVersion();
    
    
}

/*
 * Supplies three meta-location strings, one each for XC8, XC16 and XC32.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

public interface CompilerInfo {

    public String getXC8MetaLocation();

    public String getXC16MetaLocation();

    public String getXC32MetaLocation();
}

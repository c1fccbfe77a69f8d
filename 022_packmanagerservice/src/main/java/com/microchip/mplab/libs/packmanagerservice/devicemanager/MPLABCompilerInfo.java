/*
 * Exposes the XC8, XC16 and XC32 compiler locations recorded in a library ICompilerInfo, returning
 * an empty string when either the wrapped object or the requested location is null.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.CompilerInfo;
import com.microchip.packslib.ICompilerInfo;

public class MPLABCompilerInfo implements CompilerInfo {

    /**
     * May be null, because MPLABDevice passes the library's compiler info through without checking
     * it.
     */
    private final ICompilerInfo packslibCompilerInfo;

    public MPLABCompilerInfo(ICompilerInfo compilerInfo) {
        this.packslibCompilerInfo = compilerInfo;
    }

    @Override
    public String getXC8MetaLocation() {
        String xc8MetaLocation = "";
        // The null check on the wrapped object comes first, so a device without compiler info
        // yields "" rather than an exception.
        if (packslibCompilerInfo != null && packslibCompilerInfo.getXC8Location() != null) {
            xc8MetaLocation = packslibCompilerInfo.getXC8Location();
        }
        return xc8MetaLocation;
    }

    @Override
    public String getXC16MetaLocation() {
        String xc16MetaLocation = "";
        if (packslibCompilerInfo != null && packslibCompilerInfo.getXC16Location() != null) {
            xc16MetaLocation = packslibCompilerInfo.getXC16Location();
        }
        return xc16MetaLocation;
    }

    @Override
    public String getXC32MetaLocation() {
        String xc32MetaLocation = "";
        if (packslibCompilerInfo != null && packslibCompilerInfo.getXC32Location() != null) {
            xc32MetaLocation = packslibCompilerInfo.getXC32Location();
        }
        return xc32MetaLocation;
    }

}

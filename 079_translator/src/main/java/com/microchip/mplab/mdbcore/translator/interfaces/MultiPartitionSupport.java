package com.microchip.mplab.mdbcore.translator.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

/**
 * Implemented by translators that hold debug information for several program memory partitions
 * or slave core images, of which one is active at a time.
 */
public interface MultiPartitionSupport {

    /**
     * Makes the debug information of the given partition the active one.
     */
    public void updateActivePartition(CommonEnumerations.eProgramMemoryPartition partition);

    /**
     * The symbols with the given name in the slave core images of the loaded programs.
     */
    public Collection<ISymbol> getSlaveCoreDualPramImageIds(String symbolName);

    /**
     * Makes the slave core image with the given id the active one.
     */
    public void updateActiveSlaveImageId(long imageId);
}

package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3IspPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3TpiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.TpiProtocol;

/**
 * The factory creates concrete implementations of the {@link ProgrammingAdapter
 * interface}.
 *
 */
public class ProgrammingAdapterFactory {

    /**
     * Throws so that reflection cannot create an instance either.
     */
    private ProgrammingAdapterFactory() {
        throw new UnsupportedOperationException("This is a static factory");
    }

    /**
     * This method will determine the protocol which was instanced depending on
     * the supplied physical.
     *
     * @param physical The physical over which the communication will happen.
     * This parameter determines the type of target.
     * @param avr8generic Protocol instance of the Mk3 protocol.
     * @param ispProtocol Protocol instance of the ISP protocol. Only used for
     * an ISP physical, otherwise this can be null.
     * @param tpiProtocol Protocol instance of the TPI protocol. Only used for
     * a TPI physical, otherwise this can be null.
     * @param atdf atdf of the target which will be accessed by the
     * implementation
     * @return ProgrammingAdapter chosen depending on the physical layer
     * instance.
     */
    @Deprecated
    public static ProgrammingAdapter create(Mk3PhysicalInterface physical, Mk3Avr8GenericProtocol avr8generic, IspProtocol ispProtocol, TpiProtocol tpiProtocol, AvrToolsDeviceFileType atdf) {
        // ISP is checked before TPI; any other physical, null included, falls through to the Mk3
        // adapter.
        if (isIspInterface(physical)) {
            // The ISP protocol may be null here and is passed on as given.
            return new IspProtocolProgrammingAdapter(physical, ispProtocol, atdf);
        } else if (isTpiInterface(physical)) {
            // The TPI adapter throws on a null protocol, so a TPI physical needs a tpiProtocol.
            return new TpiProtocolProgrammingAdapter(tpiProtocol, atdf);
        } else {
            return new Mk3Avr8GenericProtocolProgrammingAdapter(physical, avr8generic, atdf);
        }
    }

    /**
     * Factory for obtaining the ISP programming adapter.
     *
     * @param physical The physical over which the communication will happen.
     * @param ispProtocol the ISP protocol to operate on
     * @param atdf atdf of the target which will be accessed by the
     * implementation
     * @return Loosely coupled ISP programming adapter instance
     */
    public static ProgrammingAdapter create(Mk3PhysicalInterface physical, IspProtocol ispProtocol, AvrToolsDeviceFileType atdf) {
        // The caller chooses the adapter directly; the physical type is not checked.
        return new IspProtocolProgrammingAdapter(physical, ispProtocol, atdf);
    }

    /**
     * Factory for obtaining the TPI programming adapter.
     *
     * @param tpiProtocol the TPI protocol to operate on
     * @param atdf atdf of the target which will be accessed by the
     * implementation
     * @return Loosely coupled TPI programming adapter instance
     */
    public static ProgrammingAdapter create(TpiProtocol tpiProtocol, AvrToolsDeviceFileType atdf) {
        // The TPI adapter does not use the physical interface.
        return new TpiProtocolProgrammingAdapter(tpiProtocol, atdf);
    }

    /**
     * This is a Mk3 specific factory for obtaining the main programming
     * adapter.
     *
     * @param physical The physical over which the communication will happen.
     * @param avr8generic Protocol instance of the Mk3 protocol
     * @param atdf atdf of the target which will be accessed by the
     * implementation
     * @return Loosely coupled programming adapter instance
     */
    public static ProgrammingAdapter create(Mk3PhysicalInterface physical, Mk3Avr8GenericProtocol avr8generic, AvrToolsDeviceFileType atdf) {
        // Nothing checks that the physical is not an ISP or TPI interface.
        return new Mk3Avr8GenericProtocolProgrammingAdapter(physical, avr8generic, atdf);
    }

    /**
     * The check is by type only, so a subclass of the ISP physical also gets the ISP adapter.
     */
    private static boolean isIspInterface(Mk3PhysicalInterface physical) {
        return physical instanceof Jtagice3IspPhysicalInterface;
    }

    private static boolean isTpiInterface(Mk3PhysicalInterface physical) {
        return physical instanceof Jtagice3TpiPhysicalInterface;
    }

}

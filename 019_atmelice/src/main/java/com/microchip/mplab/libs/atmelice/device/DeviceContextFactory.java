/*
 * Chooses the DeviceContext subclass for an ATDF. The choice comes from the first device's
 * architecture and from the first interface whose type is a known programming or debug type. It
 * returns empty when no such interface exists or the pairing is unsupported. The private
 * constructor throws, so only the static method is used.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.InterfacetypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;

import java.util.List;
import java.util.Optional;

public class DeviceContextFactory {

    public static Optional<DeviceContext> get(AvrToolsDeviceFileType atdf) {
        // Only the first device entry is examined; the ATDF is expected to list at least one
        // device.
        String architecture = atdf.getDevices().getDevice().get(0).getArchitecture();
        List<ProgDbgInterfaceType> interfaces = atdf.getDevices().getDevice().get(0).getInterfaces().getInterface();

        ProgDbgInterfaceType debugInterface = null;

        // Interfaces are checked in list order and the loop stops at the first match. Entries with
        // no type are skipped.
        for (ProgDbgInterfaceType intrface : interfaces) {
            InterfacetypeType interfaceType = intrface.getType();
            if (interfaceType == null){
                continue;
            }
            String interfaceTypeValue = interfaceType.value();
            // matches needs the whole value to equal one alternative, ignoring case. For example,
            // a list of isp then updi selects updi, because isp is not in the pattern.
            if (interfaceTypeValue.matches("(?i)megajtag|xmegajtag|pdi|updi|dw|jtag|icsp|swd")) {
                debugInterface = intrface;
                break;
            }
        }
        if (debugInterface == null) {
            return Optional.empty();
        }

        switch (architecture) {
            case "AVR8":
                // For AVR8, only megajtag and dw have contexts. For example, an AVR8 whose chosen
                // interface is jtag gets an empty result.
                switch (debugInterface.getType().value()) {
                    case "megajtag":
                        return Optional.of(new MegaAvrJtagDeviceContext(atdf, debugInterface));
                    case "dw":
                        return Optional.of(new MegaAvrDebugwireDeviceContext(atdf, debugInterface));
                    default:
                        // Unsupported AVR8 debug interface
                        return Optional.empty();
                }
            case "AVR8_XMEGA":
                return Optional.of(new XmegaPdiDeviceContext(atdf, debugInterface));
            case "AVR8X":
                return Optional.of(new Avr8XDeviceContext(atdf, debugInterface));
            // These three architectures share ArmDeviceContext, whichever interface was chosen.
            case "CORTEX-M0PLUS":
            case "CORTEX-M7":
            case "pic16":
                return Optional.of(new ArmDeviceContext(atdf, debugInterface));
            default:
                // Unsupported architecture
                return Optional.empty();
        }
    }

    /**
     * Throwing here means the class cannot be instantiated, even through reflection.
     */
    private DeviceContextFactory() {
        throw new IllegalStateException("Factory class");
    }
}

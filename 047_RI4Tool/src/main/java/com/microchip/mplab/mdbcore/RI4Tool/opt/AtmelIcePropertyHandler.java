/*
 * Fills a shared Properties object from the device's ATDF and the tool name. It records which
 * programming and debug interfaces exist, the default interface, that interface's clock range in
 * MHz, UPDI high-voltage display options, and whether the tool can supply power. SetProperties
 * runs the communication, program and power steps in that order. Subclasses override steps and add
 * their own. Values are stored as strings, mostly "true" or "false".
 */
package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.implementations.InterfaceSpeed;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

public class AtmelIcePropertyHandler {
    protected Assembly assembly;
    protected Properties properties;
    protected Properties toolProperties;
    
    /**
     * Possible HV_IMPLEMENTATION values from the ATDF's UPDI_INTERFACE group, matched in
     * setUpdiHvProperties.
     */
    public static final int TINYX_HIGH_VOLTAGE_IMPL_SHARED_PIN = 0;
    public static final int TINYX_HIGH_VOLTAGE_IMPL_NONE = 1;
    public static final int TINYX_HIGH_VOLTAGE_IMPL_RESET = 2;

    
    public AtmelIcePropertyHandler(Assembly assembly, Properties properties) {
        this.assembly = assembly;
        this.properties = properties;
    }
    
    public void SetProperties() {
        SetCommunicationProperties();
        SetProgramProperties();
        setPowerProperties();
    }
    
    public void SetCommunicationProperties() {
        // Resets every known interface flag to "false" so that flags left from an earlier call do
        // not carry over. The default-interface key is not cleared. An unknown device returns
        // right after the reset.
        clearCommunicationProperties();
        String deviceName = assembly.GetDeviceName();
        DeviceQuery query = DeviceInfoFactory.getQuery(deviceName).orElse(null);
        if (query == null) {
            return;
        }
        // Each non-null interface type's toString, lowercased, becomes the suffix of a
        // communication.interface.has.* key.
        List<String> interfaceTypes = query.getInterfaces().stream()
                .map(ProgDbgInterfaceType::getType)
                .filter(Objects::nonNull)
                .map(Enum::toString)
                .map(String::toLowerCase)
                .collect(Collectors.toList());
        if (interfaceTypes.isEmpty()) {
            properties.setProperty("communication.has.no.atdf", "true");
            properties.setProperty("communication.interface.has.no.clock", "true");
        } else {
            for (String interfaceType : interfaceTypes) {
                properties.setProperty("communication.interface.has." + interfaceType, "true");
                // Speeds are written only when this interface becomes the default, so the speed
                // properties describe the final default interface.
                if (setDefaultCommunicationInterfaceIfNotSet(interfaceType)) {
                    setCommunicationSpeeds(interfaceType);
                }
            }
        }
        // clearCommunicationProperties always sets this key before this point, so getProperty
        // returns a value, not null.
        if (properties.getProperty("communication.interface.has.updi").equals("true")) {
            setUpdiHvProperties(query);
        } else {
            properties.setProperty("communication.show.updihv", "false");
        }
    }

    /**
     * Determine the tinyX HV Implementation property from the UPDI_INTERFACE
     * property group of the ATDF.
     * If it is not set, the default is 1 for devices with a dedicated UPDI pin
     * and 0 otherwise.
     */
    private int getHvImplementationProperty(DeviceQuery deviceQuery) {
        Optional<PropertyType> hvImplementation = deviceQuery.getPropertyFromPropertyGroup("UPDI_INTERFACE", "HV_IMPLEMENTATION");
        // A non-numeric ATDF value makes Integer.parseInt throw NumberFormatException, which this
        // method does not catch. Without the property, the default is 1 or 0.
        return hvImplementation
                .map(p -> Integer.parseInt(p.getValue()))
                .orElse(deviceQuery.hasDedicatedUpdiPin() ? 1 : 0);
    }

    private void setUpdiHvProperties(DeviceQuery deviceQuery) {
        int hvImplementation = getHvImplementationProperty(deviceQuery);

        // Both power toggles start hidden. Only the default branch of the switch turns them back
        // on.
        properties.setProperty("communication.show.autopowertoggle", "false");
        properties.setProperty("communication.show.userpowertoggle", "false");

        // A value of 1 returns without setting updihv. A value of 2 shows updihv except on
        // PowerDebuggerTool. Any other value, including 0, shows updihv and the user toggle, and
        // shows the auto toggle only on PowerDebuggerTool.
        switch (hvImplementation) {
            case TINYX_HIGH_VOLTAGE_IMPL_NONE:
            return;
            case TINYX_HIGH_VOLTAGE_IMPL_RESET:
                if ("PowerDebuggerTool".equals(assembly.GetToolName())) {
                    return;
                }
                break;
            default:
                properties.setProperty("communication.show.userpowertoggle", "true");
                if ("PowerDebuggerTool".equals(assembly.GetToolName())) {
                    properties.setProperty("communication.show.autopowertoggle", "true");
                }
        }
        properties.setProperty("communication.show.updihv", "true");
    }
    
    private void clearCommunicationProperties() {
        Arrays.asList(
            "communication.interface.has.megajtag",
            "communication.interface.has.xmegajtag",
            "communication.interface.has.samjtag",
            "communication.interface.has.avr32jtag",
            "communication.interface.has.updi",
            "communication.interface.has.dw",
            "communication.interface.has.pdi",
            "communication.interface.has.swd",
            "communication.interface.has.isp",
            "communication.interface.has.hvsp",
            "communication.interface.has.hvpp",
        "communication.interface.has.tpi")
            .forEach(p -> properties.setProperty(p, "false"));
    }
    
    private void setCommunicationSpeeds(String interfaceType) {
        // Assumes no clock until InterfaceSpeed recognizes the interface. An unrecognized
        // interface gets all three speeds as 0.
        properties.setProperty("communication.interface.has.no.clock", "true");
        
        Optional<InterfaceSpeed> speeds = InterfaceSpeed.forInterface(interfaceType);
        if (speeds.isPresent()) {
            InterfaceSpeed speed = speeds.get();
            
            properties.setProperty("communication.interface.has.no.clock", "false");
            
            setDisplayCommunicationSpeed("default", speed.getDefault());
            setDisplayCommunicationSpeed("lower", speed.getMinimum());
            setDisplayCommunicationSpeed("upper", speed.getMaximum());
        } else {
            setDisplayCommunicationSpeed("default", 0);
            setDisplayCommunicationSpeed("lower", 0);
            setDisplayCommunicationSpeed("upper", 0);
        }
    }
    
    private void setDisplayCommunicationSpeed(String property, long speed) {
        // Converts Hz to MHz with three decimals, e.g. 7500000 becomes "7.500". String.format uses
        // the default locale, so the decimal separator follows that locale.
        float MHZSpeed = (float)speed/1000000;
		String displaySpeed = String.format("%.3f", MHZSpeed);
        properties.setProperty("communication.speed." + property, displaySpeed);
    }
    
    /**
     * Empty here. SetProperties calls it between the communication and power steps, so subclasses
     * can override it.
     */
    public void SetProgramProperties() {
        
    }


    /**
     * Returns true when this interface becomes the default: always when none is set, otherwise
     * only when it outranks the current one. For example, with "swd" current, a later "isp" wins
     * because its index 0 is below 4.
     */
    private boolean setDefaultCommunicationInterfaceIfNotSet(String interfaceType) {
        String defaultCommunicationInterface = "communication.interface.default";
        if (properties.getProperty(defaultCommunicationInterface, null) == null) {
            properties.setProperty(defaultCommunicationInterface, getDefaultCommunicationInterface(interfaceType));
            return true;
        } else if (isInterfaceBetterThan(getDefaultCommunicationInterface(interfaceType), properties.getProperty("communication.interface.default"))) {
            properties.setProperty(defaultCommunicationInterface, getDefaultCommunicationInterface(interfaceType));
            return true;
        }
        return false;
    }

    /**
     * List order ranks preference: isp is highest and jtag is lowest. All JTAG variants are mapped
     * to "jtag" before ranking.
     */
    private static final List<String> programmingInterfaces = Arrays.asList("isp", "tpi", "hvsp", "hvpp", "swd", "jtag");
    private static final List<String> jtagInterfaces = Arrays.asList("megajtag", "xmegajtag", "avr32jtag", "samjtag");
    
    private String getDefaultCommunicationInterface(String interfaceType) {
        String finalInterfaceType = interfaceType;
        // For example, "samjtag" and "megajtag" both become "jtag", so every JTAG variant ranks
        // the same.
        if (jtagInterfaces.stream().anyMatch(i -> i.equals(finalInterfaceType))) {
            interfaceType = "jtag";
        }
        return interfaceType;
    }


    private boolean isInterfaceBetterThan(String interfaceType, String current) {
        // A current default outside the ranked list is never replaced. An unranked newcomer such
        // as "updi" replaces any ranked current default.
        if (!programmingInterfaces.contains(current)) {
            return false;
        }
        
        if (!programmingInterfaces.contains(interfaceType)) {
            return true;
        }
        
        int currentIndex = AtmelIcePropertyHandler.programmingInterfaces.indexOf(current);
        int newIndex = AtmelIcePropertyHandler.programmingInterfaces.indexOf(interfaceType);
        
        return newIndex < currentIndex;
    }
    
    private void setPowerProperties() {
        String toolId = assembly.GetToolName();
        // Reports power supply for the four exact tool names and for any name whose lowercased
        // form starts with "ri4".
        if ("nEdbgTool".equals(toolId) || "PowerDebuggerTool".equals(toolId) || "DB32pkob4Tool".equals(toolId) || "DB32Tool".equals(toolId) || toolId.toLowerCase().startsWith("ri4")) {
            properties.setProperty("can.supply.power", "true");
        } else {
            properties.setProperty("can.supply.power", "false");
        }
    }
}

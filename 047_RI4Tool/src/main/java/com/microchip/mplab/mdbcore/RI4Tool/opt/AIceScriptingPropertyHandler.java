/*
 * Extends the base device-property setup with boot-flash, software-breakpoint, timer and freeze
 * flags, and marks devices that have no usable ATDF. SetProperties runs the base communication,
 * program and power steps first. Because SetCommunicationProperties is overridden, the base
 * sequence runs the version in this file. Memory and freeze properties are then added. Every value
 * is written as a "true" or "false" string into the Properties object passed to the constructor.
 */
package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

public class AIceScriptingPropertyHandler extends AtmelIcePropertyHandler {

    public AIceScriptingPropertyHandler(Assembly assembly, Properties properties) {
        super(assembly, properties);
    }

    @Override
    public void SetProperties() {
        super.SetProperties();
        SetMemoryProperties();
        setFreezeProperties();
    }

    /**
     * Devices without an ATDF to query, or with a MIPS ATDF, are marked as having no ATDF
     * and no interface clock before the common communication properties are set.
     */
    @Override
    public void SetCommunicationProperties() {
        String deviceName = assembly.GetDeviceName();
        Optional<AvrToolsDeviceFileType> atdf = DeviceInfoFactory.get(deviceName);
        // With no ATDF, or with a query that reports no architecture, isAtdfMips stays false.
        boolean isAtdfMips = atdf.map(a -> new DeviceQuery(a))
            .flatMap(query -> query.getDeviceArchitecture())
            .map(arch -> arch.equalsIgnoreCase("MIPS"))
            .orElse(false);
        if (!atdf.isPresent() || isAtdfMips) {
            properties.setProperty("communication.has.no.atdf", "true");
            properties.setProperty("communication.interface.has.no.clock", "true");
        }
        // The base call leaves has.no.atdf as set here. It can still set has.no.clock back to
        // false when one of the device's interfaces has known speeds.
        super.SetCommunicationProperties();
    }

    private void setFreezeProperties() {
        xPIC pic = assembly.GetDevice();
        boolean runTimersWhileStopped = shouldRunTimersWhileStopped();
        // False only for AVR or ARM32BIT devices without freeze, and even then true when timers
        // may run while stopped. For example, an AVR8 device without freeze gives true, an
        // ARM32BIT device without freeze gives false, and any other family gives true.
        boolean supportsFreeze = !((pic.getFamily().equals(FamilyDefinitions.Family.AVR) ||
                pic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT)) &&
                !pic.getFreeze().hasFreeze()) ||
                runTimersWhileStopped;
        properties.setProperty("can.run.timers.while.stopped", runTimersWhileStopped ? "true" : "false");
        properties.setProperty("supportsFreeze", supportsFreeze ? "true" : "false");
    }
    
    /**
     * Any exception, such as one from a missing device or partition, is swallowed, so the
     * properties after the failing step are not written.
     */
    public void SetMemoryProperties() {
        try {
            HelpfulMethods HM = new HelpfulMethods();
            xPIC pic = assembly.GetDevice();
            EmulationCapabilities emuCaps = null;
            xMemoryPartition MP = pic.getMainPartition();
            
            // The mediator is optional. Without it, emuCaps stays null and software breakpoints
            // are reported as unsupported.
            ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
            if (cpm != null)
                emuCaps = cpm.getEmulationCapabilities();
            
            properties.setProperty("memories.bootflash.exists", MP.hasBootConfig() ? "true" : "false");

            Pair<Long, Long> Ranges = HM.GetCodeRegionRange(pic.getMainPartition(), "IFLASH");
            if (Ranges == null) {
                Ranges = MP.getInstRange();
            }

            // Starts as "false" and becomes "true" only when the emulation capabilities report
            // software breakpoint support.
            properties.setProperty("isSWBPSupported", "false");
            
            if (emuCaps != null && emuCaps.getSoftwareBreakpointsSupported()) 
                properties.setProperty("isSWBPSupported", "true");
            
            // Stores the assembly's tool properties in the inherited toolProperties field.
            toolProperties = assembly.GetToolProperties();
        } catch (Exception ex) {

        }
	}

    private boolean shouldRunTimersWhileStopped() {
        String deviceName = assembly.GetDeviceName();
        // A device with no ATDF query, or with no architecture, yields an empty string and so a
        // result of false.
        String architecture = DeviceInfoFactory.getQuery(deviceName)
                .flatMap(q -> q.getDeviceArchitecture())
                .orElse("");
        String[] architectures = {"AVR8", "AVR8L"};
        // Exact, case-sensitive match, so only AVR8 and AVR8L return true.
        return Arrays.stream(architectures).anyMatch(architecture::equals);
    }
}

/*
 * Looks up devices in the packs library and wraps them as Device objects, either in a given pack
 * and version or by name alone. It also decides whether a device depends on CMSIS. For that it
 * finds the device (in the given pack, or in its latest version when no pack is given), takes the
 * startup components of its "Barebone C Project" project type and checks their component class.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.DeviceProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Project;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ProjectComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.parsers.PackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DeviceProvider.class)
public class MPLABDeviceProvider implements DeviceProvider {

    private final IPackManager packManager;
    /**
     * Project type whose startup components isCMSISDependent inspects; MPLABDevice matches it
     * ignoring case.
     */
    static final String BAREBONE_CPROJECT_TYPE = "Barebone C Project";
    /**
     * Component class that marks a CMSIS dependency, compared ignoring case.
     */
    static final String CMSIS_CLASS = "CMSIS";
    
    public MPLABDeviceProvider() {
        packManager = PackManager.getInstance();
    }
    
    MPLABDeviceProvider(IPackManager packManager){
        this.packManager = packManager;
    }
    
    @Override
    public Device getDevice(String deviceName, MPLABPackContext pack) {
        
        Device deviceInfo = null;
        //Return null if no pack is given
        if(pack != null){
            // Only the pack's name and version are passed; its vendor plays no part in the lookup.
            IDevice device = packManager.getVersionOfDevice(deviceName, pack.getName(), pack.getVersion());
            
            if (device != null) {
                deviceInfo = new MPLABDevice(device);
            }
        }
        return deviceInfo;
    }

    @Override
    public Device getDevice(String deviceName) {
        IDevice device = packManager.getDevice(deviceName);

        Device deviceInfo = null;
        if (device != null) {
            deviceInfo = new MPLABDevice(device);
        }
        return deviceInfo;
    }

    @Override
    public boolean isCMSISDependent(String deviceName, MPLABPackContext pack) {

        // Fails fast on a null device name; a null pack is allowed and means the latest version of
        // the device.
        Objects.requireNonNull(deviceName);

        boolean depends = false;
        List<ProjectComponent> startupComponents = getStartupComponentsFromDeviceAndPack(deviceName, pack);

        // Returns false when the device or its barebone project is not found, since the list is
        // then empty; returns true as soon as one component's class is CMSIS in any letter case.
        for (ProjectComponent component : startupComponents) {
            if (CMSIS_CLASS.equalsIgnoreCase(component.getCclass())) {
                depends = true;
                break;
            }
        }
        return depends;
    }

    private List<ProjectComponent> getStartupComponentsFromDeviceAndPack(String deviceName, MPLABPackContext pack) {
        Device deviceInfo = null;
        if(pack != null){
            deviceInfo = getDevice(deviceName, pack);
        }
        else{
            deviceInfo = getLatestVersionOfDevice(deviceName);
        }

        if (deviceInfo == null) {
            return Collections.emptyList();
        }
        return getcomponentsFromDevice(deviceInfo);
    }

    private List<ProjectComponent> getcomponentsFromDevice(Device deviceInfo) {
        // getProjectComponentList builds new wrappers on each call, so the list checked for
        // emptiness and the list copied below are separate instances.
        Project projectInfo = deviceInfo.getProjectStartupComponents(BAREBONE_CPROJECT_TYPE);
        List<ProjectComponent> projectComponents = new ArrayList<>();

        if (projectInfo != null && !projectInfo.getProjectComponentList().isEmpty()) {
            projectComponents.addAll(projectInfo.getProjectComponentList());
        }
        return projectComponents;
    }

    private Device getLatestVersionOfDevice(String deviceName) {
        IDevice device = packManager.getLatestVersionOfDevice(deviceName);
        Device deviceInfo = null;
        if (device != null) {
            deviceInfo = new MPLABDevice(device);
        }
        return deviceInfo;
    }
}

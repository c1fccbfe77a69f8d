/*
 * Adapts a library IDevice to the Device interface. Most methods pass values straight through,
 * nulls included. The rest either wrap nested library objects (projects, compiler info, processor)
 * in new adapters, or scan the device's prerequisite list to answer version questions for a named
 * toolchain or component, matching names case-insensitively.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.CompilerInfo;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Processor;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Project;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.IProject;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public class MPLABDevice implements Device {

    private final IDevice device;

    public MPLABDevice(IDevice device) {
        this.device = device;
    }

    @Override
    public Path getPICLocation() {
        return device.getDevicePICLocation();
    }

    @Override
    public Path getATDFLocation() {
        return device.getDeviceATDFLocation();
    }

    @Override
    public String getDescription() {
        // Unlike MPLABComponent, text values here are returned as they are, so they can be null.
        return device.getDescription();
    }

    @Override
    public String getPackName() {
        return device.getPackName();
    }

    @Override
    public String getPackVersion() {
        return device.getPackVersion();
    }

    @Override
    public String getPackVendor() {
        return device.getPackVendor();
    }

    @Override
    public String getName() {
        return device.getName();
    }
       
    @Override
    public Project getProjectStartupComponents(String projectType) {
        Project projectComponents = null;
        List<IProject> projectTypeList = device.getProjectList();
        if (projectTypeList != null && !projectTypeList.isEmpty()) {
            for (IProject prjType : projectTypeList) {
                Project project = new MPLABProject(prjType);
                if (project.getProjectName().equalsIgnoreCase(projectType)) {
                    projectComponents = project;
                    break;
                }
            }
        }
        return projectComponents;
    }

    @Override
    public Path getDeviceACLocation() {
        return device.getDeviceACLocation();
    }

    @Override
    public Path getAbsolutePackLocation() {
        return device.getAbsolutePackLocation();
    }

    @Override
    public Path getDeviceACAsPICLocation(String deviceName) {
        return device.getDeviceACAsPICLocation(deviceName);
    }

    @Override
    public boolean meetsPrerequisiteForComponent(String component, String version) {
        return device.meetsPrerequisitesForComponent(component, version);
    }

    @Override
    public CompilerInfo getCompilerInfo() {
        // A new adapter is made on each call; it tolerates a null compiler info by returning empty
        // locations.
        return new MPLABCompilerInfo(device.getCompilerInfo());
    }

    @Override
    public Processor getProcessor() {
        // Likewise a new adapter per call, which gives an empty core string when the processor is
        // null.
        return new MPLABProcessor(device.getProcessor());
    }

    @Override
    public List<Path> getHwTool(String type) {
        return device.getHwTool(type);
    }

    @Override
    public boolean isDeprecated() {
        return device.isDeprecated();
    }

    @Override
    public Optional<String> getDeprecationDate() {
        return device.getDeprecationDate();
    }

    @Override
    public boolean isCompatibleWithCompiler(String toolChainName, String toolChainVersion) {
        boolean isCompatible = true;
        List<IPrerequisite> prerequisiteList = device.getPrerequisiteList();
        if (prerequisiteList != null) {
            for (IPrerequisite prerequisite : prerequisiteList) {
                if (prerequisite.getComponent().equalsIgnoreCase(toolChainName)) {
                    isCompatible = prerequisite.isVersionMatching(toolChainVersion);
                    if (!isCompatible) {
                        break;
                    }
                }
            }

        }
        return isCompatible;
    }

    @Override
    public Optional<String> getMinimumInclusiveVersionForComponent(String prerqusiteName) {
        Optional<String> minimumVersion = Optional.empty();
        List<IPrerequisite> prerequisiteList = device.getPrerequisiteList();
        if (prerequisiteList != null) {
            for (IPrerequisite prerequisite : prerequisiteList) {
                if (prerequisite.getComponent().equalsIgnoreCase(prerqusiteName)) {
                    minimumVersion = Optional.ofNullable(prerequisite.getMinVersionInclusive());
                }
            }

        }
        return minimumVersion;
    }

    @Override
    public String getFamilyName() {
        return device.getFamilyName();
    }
}

/*
 * Declares how assemblies are created, destroyed and changed. The Create overloads take different
 * combinations of device name, description file, header, pack device info and tool pack release.
 * Every other operation takes the assembly to change as its first argument, so one factory can
 * serve many assemblies.
 */
package com.microchip.mplab.mdbcore.assemblies;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public interface AssemblyFactory {

    Assembly Create(String whoami);

    Assembly Create(String whoami, File picpath);

    public Assembly Create(String whoami, String header);

    @Deprecated
    public Assembly Create(String whoami, String header, Device packDeviceInfo);

    public Assembly Create(String whoami, Device packDeviceInfo);

    public Assembly Create(String device, Device packDeviceInfo, ToolPackRelease toolPackRelease);
    
    public Assembly Create(String device, File picFilePath, ToolPackRelease toolPackRelease);

    public Assembly Create(String device, String header, Device packDeviceInfo, ToolPackRelease toolPackRelease);

    /**
     * MCAssembly's own Destroy dismisses its cached parties and releases its device description.
     */
    void Destroy(Assembly aReference);

    void ChangeDirectory(Assembly aReference, String newDir);

    void ChangeTool(Assembly aReference, String newName, String newClass, String newFlavor, String newID);

    void SetToolProperties(Assembly aReference, Properties props);

    void PutProperties(Assembly aReference, String ID, Properties props);

    /**
     * MCAssembly's map form of PutProperties replaces all existing properties instead of merging
     * them.
     */
    void PutProperties(Assembly aReference, Map<String, Properties> idOntoProps);

    void PutPrivateProperties(Assembly aReference, String ID, Properties props);

    void SetSuppressibleMessageMemo(Assembly aReference, SuppressibleMessageMemo memo);

    void ChangeCompiler(Assembly aReference, String newName, String newVersion);

    void ChangeCompiler(Assembly aReference, String newName, String newVersion, String newMode);

    void SetPackDeviceInfo(Assembly assembly, Device packDeviceInfo);

}

/*
 * Builds MCAssembly objects from an architecture name plus a pack Device, a device file path or a
 * header name, and forwards later changes on an assembly to MCAssembly. Every Create overload
 * checks its required arguments for null and then calls one of two makeAssembly helpers: one works
 * from a Device and one works from a File path. The Device path looks up the newest installed pack
 * device when none is given and passes that pack's name, vendor and version to the assembly. Both
 * helpers log a PartyException and return null. The other public methods cast their Assembly to
 * MCAssembly, so they only accept assemblies of that class.
 */
package com.microchip.mplab.mdbcore.assemblies.assemblyfactory;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.packmanagerservice.interfaces.DeviceProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory.PackManagerService;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.assemblies.assembly.MCAssembly;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;

/**
 * Registers this class in the NetBeans global lookup under AssemblyFactory, so callers obtain it
 * through a lookup instead of constructing it.
 */
@ServiceProvider(service = AssemblyFactory.class)
public final class MCAssemblyFactory implements AssemblyFactory {

  private static final Logger logger = Logger.getLogger(MCAssemblyFactory.class.getName());

  @Override
  public Assembly Create(String arch) {
    Objects.requireNonNull(arch);

    // The architecture name doubles as the device name for the pack lookup; if that lookup finds
    // nothing, makeAssembly receives null and tries the same lookup again.
    return Create(arch, getLatestInstalledDevice(arch), (ToolPackRelease) null);
  }

  @Override
  public Assembly Create(String arch, Device device) {
    // The arch null check happens in the three-argument overload; a null device is resolved later
    // in makeAssembly.
    return Create(arch, device, (ToolPackRelease) null);
  }

  @Override
  public Assembly Create(String arch, File picFilePath) {
    return Create(arch, picFilePath, (ToolPackRelease) null);
  }

  @Override
  public Assembly Create(String arch, Device device, ToolPackRelease toolPackRelease) {
    Objects.requireNonNull(arch);

    return makeAssembly(arch, device, Optional.<String>empty(), toolPackRelease);
  }

  @Override
  public Assembly Create(String arch, File picFilePath, ToolPackRelease toolPackRelease) {
    Objects.requireNonNull(arch);
    Objects.requireNonNull(picFilePath);

    // Header and header path are both empty, so makeAssembly takes the path-only MCAssembly
    // constructor.
    return makeAssembly(arch, picFilePath, Optional.<String>empty(), Optional.<File>empty(), toolPackRelease);
  }

  @Override
  public Assembly Create(String arch, String header) {
    Objects.requireNonNull(arch);
    Objects.requireNonNull(header);

    // Passing a null device makes makeAssembly resolve the newest installed device for arch.
    return makeAssembly(arch, null, Optional.of(header), null);
  }

  /**
   * This overload and the five-argument File overload below are public but not part of the
   * overridden interface set; all four arguments must be non-null.
   */
  public Assembly Create(String arch, File picFilePath, String header, File headerFilePath) {

    Objects.requireNonNull(arch);
    Objects.requireNonNull(picFilePath);
    Objects.requireNonNull(header);
    Objects.requireNonNull(headerFilePath);

    return makeAssembly(arch, picFilePath, Optional.of(header), Optional.of(headerFilePath), null);
  }

  @Override
  public Assembly Create(String arch, String header, Device device) {
    Objects.requireNonNull(arch);
    Objects.requireNonNull(header);

    return makeAssembly(arch, device, Optional.of(header), null);
  }

  @Override
  public Assembly Create(String arch, String header, Device device, ToolPackRelease toolPackRelease) {
    Objects.requireNonNull(arch);
    Objects.requireNonNull(header);

    return makeAssembly(arch, device, Optional.of(header), toolPackRelease);
  }

  public Assembly Create(String arch, File picFilePath, String header, File headerFilePath, ToolPackRelease toolPackRelease) {
    Objects.requireNonNull(arch);
    Objects.requireNonNull(picFilePath);
    Objects.requireNonNull(header);
    Objects.requireNonNull(headerFilePath);

    return makeAssembly(arch, picFilePath, Optional.of(header), Optional.of(headerFilePath), toolPackRelease);
  }

  private Assembly makeAssembly(String arch, Device device, Optional<String> header, ToolPackRelease toolPackRelease) {
    try {
      logger.log(Level.FINEST, "Creating Assembly for {0} using device={1}, header={2}, toolPackRelease={3}", new Object[] { arch, Objects.toString(device), Objects.toString(header), Objects.toString(toolPackRelease) });

      Assembly asm = null;
      // Resolves a missing device here so that the pack coordinates and SetPackDeviceInfo both see
      // the same Device.
      if (device == null) {
        device = getLatestInstalledDevice(arch);
      }

      // If no device was found, all three pack fields are null and SetPackDeviceInfo below
      // receives null.
      final String packName    = device == null ? null : device.getPackName();
      final String packVendor  = device == null ? null : device.getPackVendor();
      final String packVersion = device == null ? null : device.getPackVersion();

      if (header.isPresent()) {
        asm = new MCAssembly(arch, header.get(), packName, packVendor, packVersion, toolPackRelease);
      } else {
        asm = new MCAssembly(arch, packName, packVendor, packVersion, toolPackRelease);
      }

      asm.SetPackDeviceInfo(device);

      return asm;
    } catch (PartyException ex) {
      logger.log(Level.SEVERE, "Failed to create Assembly", ex);
      // Only PartyException is caught; callers must handle a null result, while other runtime
      // exceptions propagate.
      return null;
    }
  }

  private Assembly makeAssembly(String arch, File picFilePath, Optional<String> header, Optional<File> headerFilePath, ToolPackRelease toolPackRelease) {
    try {
      logger.log(Level.FINEST, "Creating Assembly for {0} using device path={1}, header={2}, headerPath={3}, toolPackRelease={4}", new Object[] { arch, Objects.toString(picFilePath), Objects.toString(header), Objects.toString(headerFilePath), Objects.toString(toolPackRelease) });

      // Both header parts must be present for the header constructor; in the shown callers they
      // are either both present or both empty.
      if (header.isPresent() && headerFilePath.isPresent()) {
        return new MCAssembly(arch, picFilePath, header.get(), headerFilePath.get(), toolPackRelease);
      } else {
        return new MCAssembly(arch, picFilePath, toolPackRelease);
      }
    } catch (PartyException ex) {
      logger.log(Level.SEVERE, "Failed to create Assembly", ex);
      return null;
    }
  }

  @Override
  public void Destroy(Assembly assembly) {
    ((MCAssembly)assembly).Destroy();
  }

  @Override
  public void ChangeDirectory(Assembly assembly, String dir) {
    ((MCAssembly)assembly).SetDirectory(dir);
  }

  @Override
  public void ChangeTool(Assembly assembly, String platformToolID, String platformToolClass, String platformToolFlavor, String connectedToolDescriptionString) {
    // When the tool ID is unknown, the USB product ID list is left as it was, but SetTool still
    // runs; when known, the IDs are set before the tool.
    PlatformToolMeta platformToolMeta = PlatformToolMetaManager.getTool(platformToolID);
    if (platformToolMeta != null) {
      List<String> listOfAllPIDs = platformToolMeta.getUSBProductIDs();
      MCAssembly mcAssembly = (MCAssembly)assembly;
      mcAssembly.SetAllPIDs(listOfAllPIDs);
    }
    ((MCAssembly)assembly).SetTool(platformToolID, platformToolClass, platformToolFlavor, connectedToolDescriptionString);
  }

  @Override
  public void SetToolProperties(Assembly assembly, Properties props) {
    ((MCAssembly)assembly).SetToolProperties(props);
  }

  @Override
  public void PutProperties(Assembly assembly, String id, Properties props) {
    ((MCAssembly)assembly).PutProperties(id, props);
  }

  @Override
  public void PutProperties(Assembly assembly, Map<String, Properties> idOntoProps) {
    ((MCAssembly)assembly).PutProperties(idOntoProps);
  }

  @Override
  public void PutPrivateProperties(Assembly assembly, String id, Properties idOntoPrivateProps) {
    ((MCAssembly)assembly).PutPrivateProperties(id, idOntoPrivateProps);
  }

  @Override
  public void SetSuppressibleMessageMemo(Assembly assembly, final SuppressibleMessageMemo memo) {
    ((MCAssembly)assembly).SetSuppressibleMessageMemo(memo);
  }

  @Override
  public void ChangeCompiler(Assembly assembly, String compiler, String version) {
    ((MCAssembly)assembly).SetCompiler(compiler, version);
  }

  @Override
  public void ChangeCompiler(Assembly assembly, String compiler, String version, String mode) {
    ((MCAssembly)assembly).SetCompiler(compiler, version, mode);
  }

  @Override
  public void SetPackDeviceInfo(Assembly assembly, Device device) {
    ((MCAssembly)assembly).SetPackDeviceInfo(device);
  }

  /**
   * Picks the newest installed device pack compatible with the running MPLAB version, then asks
   * for the device in that pack and falls back to a lookup by name alone. Optional.get throws
   * NoSuchElementException when no version info is available.
   */
  private Device getLatestInstalledDevice(String deviceName) {
    Optional<Map.Entry<String, String>> mplabVersionInfo = DeviceSupport.getMPLABVersionInfo();
    MPLABPackContext pack = PackManagerService.getPackRepoProvider().getLatestInstalledCompatibleDFP(deviceName, mplabVersionInfo.get().getKey(), mplabVersionInfo.get().getValue());
    DeviceProvider deviceProvider = PackManagerService.getDeviceProvider();
    Device device = deviceProvider.getDevice(deviceName, pack);
    if (device == null) {
      device = deviceProvider.getDevice(deviceName);
    }
    return device;
  }
}

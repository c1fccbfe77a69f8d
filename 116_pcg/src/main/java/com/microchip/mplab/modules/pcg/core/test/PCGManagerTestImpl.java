/*
 * PCGManager for tests: its constructor loads icons and registers the object through
 * PCGManager.setInstance. Device-dependent calls go to the inherited deviceModel, which
 * setSelectedDevice or update must create before getDeviceName, requestModule or the generate-list
 * methods are used. requestModule looks the module up in that model, enables it in the requested
 * mode when it is not yet enabled, and registers the requester with the superclass; a failure
 * while enabling resets the module and is reported in a dialog. Pin, interrupt, alert, focus and
 * output hooks do nothing or return fixed values.
 */
package com.microchip.mplab.modules.pcg.core.test;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Generatable;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.DialogUtils;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PCGManagerTestImpl extends PCGManager {

  public PCGManagerTestImpl() {
    PCGIconProvider.loadIcons();

    // Registration happens before any device model exists; deviceModel stays null until
    // setSelectedDevice or update is called.
    PCGManager.setInstance(this);
  }

  @Override
  public void addInterrupt(PCGObject module, Interrupt intrpt) {
  }

  @Override
  public void addToGenerateList(Generatable module) {
    // Only ModuleMode objects are tracked by the device model; any other Generatable is ignored,
    // here and in removeFromGenerateList.
    if (module instanceof ModuleMode) {
      deviceModel.addToNeedGeneration((ModuleMode) module);
    }
  }

  @Override
  public List<String> getAllPinFunctions(Module module) {
    return new ArrayList<String>();
  }

  @Override
  public long getClockFrequency() {

    // Without a device model the frequency falls back to 8000000 Hz, matching the "8 MHz" string
    // below, and a warning is logged.
    if (deviceModel != null) {
      return deviceModel.getDeviceClock();
    }
    Logger.getLogger("MCCLog").log(Level.WARNING, "No device model. Using a default device frequency of 8 MHz");
    return 8000000L;
  }

  @Override
  public String getClockFrequencyString() {
    if (deviceModel != null) {
      return deviceModel.getDeviceClockString();
    }
    Logger.getLogger("MCCLog").log(Level.WARNING, "No device model. Using a default device frequency of 8 MHz");
    return "8 MHz";

  }

  public DeviceConfigurationModel getDeviceModel() {
    return deviceModel;
  }

  @Override
  public String getDeviceName() {
    // Requires a device model; with none set, this throws a NullPointerException.
    return deviceModel.getSelectedDevice();
  }

  @Override
  public long getInstructionClockFrequency() {
    return 0;
  }

  @Override
  public boolean isPPSFunction(String functionName, Module module) {
    return false;
  }

  @Override
  public boolean isPinAvailable(String alternateName, Module module) {
    return false;
  }

  @Override
  public void needsFocus(Module module) {
  }

  @Override
  public boolean pinExists(String pinAlias) {
    return true;
  }

  @Override
  public void printToOutputWindow(String toPrint) {
  }

  @Override
  public void printToOutputWindow(String toPrint, Color colorOfText) {
  }

  @Override
  public void releasePin(Pin pin) {
  }

  @Override
  public void removeAlert(Module module) {
  }

  @Override
  public void removeAllInterrupts(PCGObject module) {
  }

  @Override
  public void removeFromGenerateList(Generatable module) {
    if (module instanceof ModuleMode) {
      deviceModel.removeNeedGeneration((ModuleMode) module);
    }
  }

  @Override
  public void removeInterrupt(PCGObject module, Interrupt intrpt) {
  }

  @Override
  public void removeNeedsFocus(Module module) {
  }

  @Override
  public void reportAlert(Module module) {
  }

  public void setSelectedDevice(String device) {
    // Replaces the model without cleaning up the previous model's modules, unlike update.
    deviceModel = new DeviceConfigurationModel(device);
  }

  @Override
  public Module requestModule(Module requester, String requestedModule, String requestedModuleMode,
          ModuleEventListener mel, boolean fullControl) {
    // When full control is asked for and canTakeOverModule reports -1, nothing is enabled and null
    // is returned.
    if (fullControl && (canTakeOverModule(requestedModule) == (-1))) {
      return null;
    } else {
      Module enableModule = deviceModel.getModule(requestedModule);

      // The module is enabled only if the model does not list it as enabled yet, so repeated
      // requests keep its current mode.
      if (enableModule != null && !deviceModel.getEnabledModules().contains(enableModule)) {
        enableModule(requestedModule, requestedModuleMode);
      }

      // The requester is registered only while the module is not under control; otherwise the
      // module is still returned but the requester is not added.
      if ((enableModule != null) && !enableModule.isUnderControl()) {
        super.addUsingModule(enableModule, requester, mel, fullControl);
      }

      return enableModule;
    }

  }

  /**
   * Sets the mode, enables it, refreshes its viewer, records the module as enabled and runs its
   * extra actions, in that order; any exception resets the module, logs a failed reset and shows
   * an enable-error dialog. The module is returned whether or not enabling succeeded.
   */
  private Module enableModule(Module module, String mode) {
    ModuleMode newModule = super.setActiveMode(module, mode);

    try {
      newModule.enableMode();
      newModule.updateViewer();
      deviceModel.addEnabledModule(module);

      newModule.additionalActions();

    } catch (Exception ex) {

      try {
        resetModule(module);
      } catch (Exception e) {
        Logger.getLogger("MCCLog").log(Level.SEVERE, "", e);
      }
      DialogUtils.reportEnableException(module.getModuleName(), ex, false);

    }

    return module;
  }

  /**
   * A null name, or a name the device model does not know, gives null without enabling anything.
   */
  private Module enableModule(String moduleName, String mode) {
    if (moduleName != null) {
      Module module = deviceModel.getModule(moduleName);
      if (module != null) {
        return enableModule(module, mode);
      }
    }
    return null;
  }

  @Override
  public Pin requestPin(String pinName, Module module) {
    // Returns a new pin built from fixed values, whatever pinName and module are.
    return new PinImpl("a", "a", "a", "a", "a", null, null, null);
  }

  @Override
  public void resetModule(Module module) {
    super.resetModule(module);
  }

  public void resetModules(Module[] modules) {
    // Resets each module in array order through the superclass.
    for (Module m : modules) {

      super.resetModule(m);
    }
  }

  @Override
  public ModuleMode setActiveMode(Module module, String mode) {
    return super.setActiveMode(module, mode);
  }

  public void update(String device) {

    // The old model's modules are cleaned in the superclass and the model itself cleaned up before
    // it is replaced.
    if (deviceModel != null && deviceModel.getDeviceModules() != null) {
      super.cleanModules(deviceModel.getDeviceModules());
      deviceModel.cleanUp();
    }

    deviceModel = new DeviceConfigurationModel(device);

    // Formats are refreshed from getNumberOfBytes once the new model has been assigned.
    updateFormats(getNumberOfBytes());

  }

  @Override
  protected Pin lockPin(FunctionalityManager manager, String pinAlias) {
    // Never locks a pin; always returns null.
    return null;
  }

  @Override
  protected void handleConfigurationBitPin(ConfigurationBit configBit) {
  }

  @Override
  protected void releaseModule(Module requester, Module module, ModuleEventListener listener) {
  }

  protected void setMode(Module module, String mode) {
    // The ModuleMode returned by the superclass is discarded.
    super.setActiveMode(module, mode);
  }

  @Override
  protected void unlockPin(FunctionalityManager manager, Pin pin) {
  }

}

/*
 * Links the system configuration panel to the system model and saves and restores its settings.
 * getSaveConfiguration writes each configuration bit's option, positive oscillator values and the
 * generateConfigBits flag, and reloadConfiguration reads them back. Reloaded oscillator values and
 * initializer options are kept in fields when no panel exists yet, and enable applies and clears
 * them once it builds the panel. After that, panel events arrive through viewerChanged and
 * mcu16EventAction, which update the model, request generation and forward clock changes as PCG
 * events.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.MCU16SystemConfigurationPanel1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MCU16SystemModule extends SystemModule implements ViewerEventListener, MCU16SystemListner {
  /**
   * Stays null until enable builds the panel.
   */
  MCU16SystemConfigurationPanel1 viewer;

  /**
   * -1 means no reloaded oscillator value is waiting to be applied by enable.
   */
  private int priOsc = -1;
  private int secOsc = -1;
  private SystemData systemData;

  private int nextWarningID = 1;

  /**
   * Gives each distinct warning key a stable ID, numbered from nextWarningID starting at 1.
   */
  private HashMap<String, Integer> warningMap;

  /**
   * Holds initializer options read by reloadConfiguration until enable applies them to the
   * selected initializer, after which it is reset to null.
   */
  private ArrayList<Pair<String, String>> settingList = null;

  public MCU16SystemModule(SystemData data) {
    super(data);
    warningMap = new HashMap<String, Integer>();
    systemData = data;
  }

  /**
   * Retrieves the viewer widget of the module.If the module doesn't have any viewer, return value should be null
   * 
   * @return A SystemConfigurationPanel object
   */
  @Override
  public SystemConfigurationPanel getViewer() {
    return viewer;
  }

  /**
   * Reloads the configuration bit selections of the module.
   * 
   * @param data
   *          a instance of ReloadModuleData
   * @param reloadedConfBits
   *          selected option names keyed by configuration bit name
   */
  public void reloadData(ReloadModuleData data, HashMap<String, String> reloadedConfBits) {
    // Walks every bit of every configuration register. A bit's option is set only when the map has
    // its name, but pin handling runs for every bit, changed or not.
    ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

    for (int i = 0; i < configurationRegisters.length; ++i) {
      ConfigurationRegister reg = configurationRegisters[i];

      Iterator<ConfigurationBit> settingsIterator = reg.getConfigurationBitIterator();

      while (settingsIterator.hasNext()) {
        ConfigurationBit bit = settingsIterator.next();
        String selectedValue = reloadedConfBits.get(bit.getName());

        if (selectedValue != null) {
          bit.setSelectedOption(selectedValue);
        }

        handleConfiguratoinBitIO(bit);
      }

    }
  }

  @Override
  public ManagerSaveConfigurationData getSaveConfiguration() {
    // Starts from the model's initializers and adds one setting per configuration bit, keyed by
    // the bit's name.
    ManagerSaveConfigurationData saveConfigurationData = new ManagerSaveConfigurationData(model.getInitializers());
    ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

    for (int i = 0; i < configurationRegisters.length; ++i) {
      ConfigurationRegister reg1 = configurationRegisters[i];

      Iterator<ConfigurationBit> settingsIterator = reg1.getConfigurationBitIterator();

      while (settingsIterator.hasNext()) {
        ConfigurationBit configurationBit = settingsIterator.next();
        saveConfigurationData.addSetting(configurationBit.getName(), configurationBit.getSelectedOptionName());
      }
    }

    if (viewer != null) {
      int oscillator = viewer.getPrimaryOscillator();

      // Only positive values are saved, for example 8000000 as "8000000", so a later reload leaves
      // an absent oscillator at -1.
      if (oscillator > 0) {
        saveConfigurationData.addSetting("Primary Oscillator", String.format("%d", oscillator));
      }

      oscillator = viewer.getSecondaryOscillator();

      if (oscillator > 0) {
        saveConfigurationData.addSetting("Secondary Oscillator", String.format("%d", oscillator));
      }
    }
    // Stored as text ("true" or "false") and read back with Boolean.parseBoolean when reloading.
    saveConfigurationData.addSetting("generateConfigBits", model.getGlobalSettings().get("generateConfigBits")
        .toString());
    return saveConfigurationData;
  }

  @Override
  public String reloadConfiguration(ManagerReloadData data) {
    String oscillator;
    ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

    for (int i = 0; i < configurationRegisters.length; ++i) {
      ConfigurationRegister reg1 = configurationRegisters[i];

      Iterator<ConfigurationBit> settingsIterator = reg1.getConfigurationBitIterator();

      while (settingsIterator.hasNext()) {
        ConfigurationBit bit = settingsIterator.next();
        String selectedValue = data.getOtherSettingOption(bit.getName());

        if (selectedValue != null) {
          bit.setSelectedOption(selectedValue);
        }

        handleConfiguratoinBitIO(bit);
      }
    }

    oscillator = data.getOtherSettingOption("Primary Oscillator");

    if (oscillator != null) {
      // Integer.parseInt throws NumberFormatException if the saved text is not an integer.
      priOsc = Integer.parseInt(oscillator);
    }

    oscillator = data.getOtherSettingOption("Secondary Oscillator");

    if (oscillator != null) {
      secOsc = Integer.parseInt(oscillator);
    }

    // With a panel present, the values go straight to it and the pending fields are reset. Without
    // one, they wait in priOsc and secOsc for enable. -1 is passed when nothing was saved.
    if (viewer != null) {
      viewer.setPrimaryOscillator(priOsc);
      viewer.setSecondaryOscillator(secOsc);
      priOsc = -1;
      secOsc = -1;
    }

    // Boolean.parseBoolean gives false for a missing entry or any text other than "true" (ignoring
    // case), so a missing setting turns generation off.
    model.setGlobalSetting("generateConfigBits", Boolean.parseBoolean(data.getOtherSettingOption("generateConfigBits")));

    // reload initializers
    Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();

    // Only the first reloaded initializer is added. Its options go into settingList rather than
    // onto the initializer, because enable applies them once the panel's registers have been
    // merged in.
    if (initializers.hasNext()) // Do only one initializer at this point
    {
      ReloadModuleData.ReloadedInitializer reloadInit = initializers.next();
      Initializer init = new Initializer(reloadInit.getName());
      init.setComment(reloadInit.getComment());
      model.addInitializer(init);

      Iterator<String> settings = reloadInit.getSettings();

      if (settings.hasNext()) {
        settingList = new ArrayList<Pair<String, String>>();

        String name;
        String option;

        while (settings.hasNext()) {
          name = settings.next();
          option = reloadInit.getOption(name);
          settingList.add(new Pair<String, String>(name, option));
        }

      }
    }

    return null;
  }

  @Override
  public void reloadingFinished() {
    removeNeedsGeneration();
  }

  /**
   * Builds an initializer from the registers' interfaces, adds it and selects it as the last
   * index.
   */
  private void addInitializer(String name, Register[] regs) {
    Initializer lastInitializer = new Initializer(name);

    for (Register reg : regs) {
      lastInitializer.add(reg.getRegisterInterface());
    }

    model.addInitializer(lastInitializer);
    model.setSelectedInitializer(model.getInitializers().size() - 1);
  }

  @Override
  public void enable() {
    // Each call replaces the viewer with a new panel built from the model and system data.
    viewer = new MCU16SystemConfigurationPanel1(model, systemData);

    // Add initializers. We only want one initializer, so reuse the existing initializer
    Register[] initRegs = viewer.getInitializerRegisters();

    // Keeps a single initializer. If there is none, it is created from the panel's registers.
    // Otherwise the panel's registers are merged into the first initializer by name, so an
    // initializer holding A and B with panel registers B and C gains only C.
    if (model.getInitializers().isEmpty()) // Check to see if there is an initializer
    {
      addInitializer("Initializer", initRegs);
    } else // There is an initializer
    {
      List<Initializer> initList = model.getInitializers();
      Initializer init = initList.get(0); // There is only allowed to be 1 initializer at this point
      List<RegisterInterface> initRegList = init.getRegisters();

      for (Register reg : initRegs) {
        boolean add = true;

        for (RegisterInterface regInt : initRegList) {
          if (regInt.getName().equals(reg.getName())) {
            add = false;

            break;
          }
        }

        if (add) {
          init.add(reg.getRegisterInterface());
        }
      }

      model.setSelectedInitializer(model.getInitializers().size() - 1);
    }

    // Reloaded options are applied only after the initializer holds the panel's registers, then
    // pushed to the panel.
    if (settingList != null) {
      Initializer init = model.getSelectedInitializer();

      for (Pair<String, String> settingPair : settingList) {
        init.setOption(settingPair.getValue1(), settingPair.getValue2());
      }

      viewer.setInitializerSettings(model.getSelectedInitializer());
      settingList = null;

    }

    // Listeners are registered before the broadcast below, so any events that call raises reach
    // this module.
    viewer.addSystemListener(this);

    // add for viewer events
    viewer.addViewerListener(this);

    // Sets the clock default to 8 MHz (8000000 Hz) for both string and value pairs, until a
    // SYSTEM_CLOCK_SET event replaces it.
    model.setCurrentClockString("8 MHz", 8000000L, "8 MHz", 8000000L);

    viewer.setSelectedInitializer(model.getSelectedInitializerIndex());

    viewer.broadCastCPUFrequency();

    // Reloaded oscillator values that had no panel earlier are applied now and reset to -1.
    if (priOsc != -1) {
      viewer.setPrimaryOscillator(priOsc);
      priOsc = -1;
    }

    if (secOsc != -1) {
      viewer.setSecondaryOscillator(secOsc);
      secOsc = -1;
    }

    // Add Configuration bits
    ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

    for (int i = 0; i < configurationRegisters.length; ++i) {
      ConfigurationRegister reg1 = configurationRegisters[i];

      Iterator<ConfigurationBit> settingsIterator = reg1.getConfigurationBitIterator();

      // Re-applies pin handling for every bit so pins match the options currently selected.
      while (settingsIterator.hasNext()) {
        ConfigurationBit bit = settingsIterator.next();

        // update registers according to selected options
        handleConfiguratoinBitIO(bit);
      }
    }

    Map<String, Object> globalSettings = model.getGlobalSettings();

    // If the flag is missing, it defaults to true and is written back to the model.
    if (globalSettings != null && globalSettings.containsKey("generateConfigBits")) {
      viewer.setGenerateConfigurationBits((Boolean) model.getGlobalSettings().get("generateConfigBits"));
    } else { // No global settings for some reason, set default
      model.setGlobalSetting("generateConfigBits", true);
      viewer.setGenerateConfigurationBits(true);
    }

    requestNeedsGeneration();
  }

  /**
   * Implementeaza ViewerEventListener
   */
  @Override
  public void viewerChanged(ViewerEvent ve) {
    // Only "setting" events are handled, and each one requests generation, even for unrecognised
    // properties.
    if (ve.getType().equals("setting")) {
      String property = ve.getProperty();

      if (property.equals("genConfBits")) {
        // The event value is stored as is; enable later reads it back as a Boolean.
        model.setGlobalSetting("generateConfigBits", ve.getValue());
      } else if (property.equals(SystemConfigurationPanel.CONFIG_BIT_CHANGED)) {
        // The panel has already set the bit's option; its pins follow it as on CFG_SET.
        handleConfiguratoinBitIO((ConfigurationBit) ve.getValue());
      }

      requestNeedsGeneration();
    }
  }

  /**
   * Applies a changed viewer setting to the selected initializer.
   */
  private void viewerSetting(ViewerEvent ve) {
    String property = ve.getProperty();
    // The event property is the setting name, and the value's toString text is the option.
    String option = ve.getValue().toString();

    model.updateSelectedInitializer(property, option);
  }

  @Override
  public void mcu16EventAction(MCU16SystemEvent evt) {
    // configuration is modified, code need to be generated
    requestNeedsGeneration();

    Object data = evt.getData();
    String event = null;
    Pair<String, String> eventData = null;

    switch (evt.getAction()) {
    case CFG_SET:
      Pair<String, String> configSet = (Pair<String, String>) data;
      // update registers selected by config bit change
      ConfigurationBit configurationBit = model.getConfigurationBit(configSet.getValue1());
      handleConfiguratoinBitIO(configurationBit);

      break;

    case SFR_SET:
      Pair<String, String> sfrData = (Pair<String, String>) data;
      model.updateSelectedInitializer(sfrData.getValue1(), sfrData.getValue2());

      break;

    case ADDITIONAL_SETTING:
      Pair<String, String> additionalData = (Pair<String, String>) data;
      model.getSelectedInitializer().setAdditionalSetting(additionalData.getValue1(), additionalData.getValue2());

      break;

    case SYSTEM_CLOCK_SET:
      event = "clockChanged";
      eventData = (Pair<String, String>) data;

      String currClock = eventData.getValue1();
      // For example, "8 MHz" becomes 8000000, stored as both the display string and the value.
      long currClockValue = convertClockStringToHz(currClock);
      model.setCurrentClockString(currClock, currClockValue, currClock, currClockValue);

      break;

    case INSTRUCTION_CLOCK_SET:
      event = "instructionClockChanged";
      eventData = (Pair<String, String>) data;

      break;

    case LPRC_CLOCK_SET:
      event = "lprcClockChanged";
      eventData = (Pair<String, String>) data;

      break;

    case SOSC_CLOCK_SET:
      event = "soscClockChanged";
      eventData = (Pair<String, String>) data;

      break;

    case ADD_WARNING:
      Pair<String, String> addWarningData = (Pair<String, String>) data;
      int warningID;

      // A known key keeps its ID and a new key takes the next one. For example, the first key gets
      // 1, a second new key gets 2, and repeating the first key still gives 1.
      if (warningMap.containsKey(addWarningData.getValue1())) {
        warningID = warningMap.get(addWarningData.getValue1());
      } else {
        warningID = nextWarningID++;
        warningMap.put(addWarningData.getValue1(), warningID);
      }

      break;

    case REMOVE_WARNING:
      Pair<String, String> removeWarningData = (Pair<String, String>) data;

      if (warningMap.containsKey(removeWarningData.getValue1())) {
      }

      break;

    default:
      break;
    }

    // Only the clock cases set both values, so only they fire a PCG event.
    if ((event != null) && (eventData != null)) {
      firePCGEvent(event, eventData.getValue1(), eventData.getValue2());
    }
  }

  /**
   * Expects "<number> <unit>" separated by a space. The unit is compared case-insensitively: kHz
   * multiplies by 1000, MHz by 1000000, and anything else by 1. For example, "1.5 MHz" gives
   * 1500000. The result is truncated to a long. A string with no space throws
   * ArrayIndexOutOfBoundsException.
   */
  private long convertClockStringToHz(String clockString) {
    String[] splitClock = clockString.split(" ");

    float freq = Float.parseFloat(splitClock[0]);
    int multiplier;

    if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("khz")) {
      multiplier = 1000;
    } else if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("mhz")) {
      multiplier = 1000000;
    } else {
      multiplier = 1;
    }

    return (long) (freq * multiplier);
  }

  /**
   * Every configuration bit change from reload, enable and panel events passes through here to the
   * inherited pin handling.
   */
  private void handleConfiguratoinBitIO(ConfigurationBit configBit) {
    handleConfigurationBitPin(configBit);
  }

  @Override
  public BasicData getData() {
    return model.getManagerData();
  }
}

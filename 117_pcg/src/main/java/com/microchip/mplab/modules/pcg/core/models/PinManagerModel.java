/*
 * Holds the device's port pins and derives from them the per-port register values, analog select
 * values, interrupt-on-change entries and pull-up setting that code generation reads. The
 * constructor splits power and non-port pins off the supplied array, gathers register interfaces
 * into an Initializer and publishes itself through PinViewerModel.instance. setDeviceModules must
 * run next: it loads PPS and analog data, records each pin's possible IOC edges and fills
 * deviceModules, which module queries and the pinsPerModule rebuild read. Modules claim pins
 * through selectPin and release them through deselectPin or freeUsedPins. pinsPerModule stores
 * positions in pinVector, so sorting pins or changing alternate pin configuration rebuilds it, and
 * cleanUp leaves the model unusable.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PinManagerModel extends FunctionalityManagerModel
{
  /**
   * Alias of the global weak pull-up enable setting that getWPUSettingString looks up.
   */
  protected static final String WPU_GLOBAL_ENABLE = "nWPUEN";
  protected static final String RBPU_GLOBAL_ENABLE = "RBPU";

  /**
   * Interrupts registered by modules; addUsedInterrupt keeps out equal entries, and lookups by
   * name return the first match.
   */
  protected List<Interrupt> usedInterrupts;
  /**
   * Modules that name at least one pin, packed at the front and trimmed by setDeviceModules; null
   * until that method runs.
   */
  Module[] deviceModules;
  boolean hasAPFCON = false;
  /**
   * Set by setDeviceModules from PinImpl.loadPPS; it gates getDefaultPin and hasPPS().
   */
  boolean hasPPS = false;
  boolean initialized = false;
  Pin lastModifiedPin;
  /**
   * Maps a module name to the positions in pinVector of the pins it uses; positions go stale when
   * pinVector is reordered, so the map is rebuilt after sorting.
   */
  Map<String, List<Integer>> pinsPerModule;
  /**
   * Port pins only, once createPinVectors has removed power and non-port pins; its order follows
   * setPinSorting.
   */
  Pin[] pinVector;
  /**
   * Power pins and non-port pins split off from the supplied array, trimmed to their count.
   */
  Pin[] powerPins;
  Pin[] portPins;
  Initializer settings;
  private boolean sorting;
  List<Module> usedModules;
  /**
   * Per-module name filters consulted by isFunctionUsed; a module with no entry uses every
   * function.
   */
  private final Map<String, List<PinPattern>> includePatterns;

  public PinManagerModel(Pin[] pinVector, ManagerData data)
  {
    super(data);
    this.sorting = true;
    this.hasAPFCON = false;
    this.hasPPS = false;
    this.initialized = false;
    this.pinsPerModule = new HashMap<String, List<Integer>>();
    this.includePatterns = new HashMap<String, List<PinPattern>>();

    // Must run before anything reads pinVector; it also writes null into the caller's array for
    // each pin it moves to powerPins.
    createPinVectors(pinVector);

    usedModules = new ArrayList<Module>();

    if(data != null)
    {
      Iterator<Register> registersIterator = data.getRegistersIterator();
      if(registersIterator != null)
      {
        // settings stays null when there is no data or no register iterator.
        settings = new Initializer(null);
        while (registersIterator.hasNext())
        {
          Register register = registersIterator.next();
          settings.add(register.getRegisterInterface());
          // One match is enough, so the name check is skipped once the flag is set.
          if (!hasAPFCON && register.getName().contains("APFCON"))
          {
            hasAPFCON = true;
          }
        }
      }
    }

    usedInterrupts = new ArrayList<Interrupt>();

    // Publishes this model through a static field, so PinViewerModel sees the most recently
    // constructed model until cleanUp clears it.
    PinViewerModel.instance = this;
  }

  public void addUsedInterrupt(Interrupt interrupt)
  {
    if(usedInterrupts == null)
    {
      usedInterrupts = new ArrayList<Interrupt>();
    }
    // Duplicates are judged by the interrupt's equals, so adding the same interrupt twice keeps
    // one entry.
    if(!usedInterrupts.contains(interrupt))
      usedInterrupts.add(interrupt);
  }

  /**
   * Unlike interrupts, modules are appended without a duplicate check; removeUsedModule removes
   * one occurrence.
   */
  public void addUsedModule(Module module)
  {
    usedModules.add(module);
  }

  /**
   * Rejects a name that matches any other pin's name, custom name or current function name. The
   * pin being renamed is skipped by identity, so it may keep its own names. Only pins in pinVector
   * are checked, not power pins.
   */
  public boolean canUsePinCustomName(Pin currentPin, String name)
  {
    for(Pin pin : pinVector)
    {
      if(pin == currentPin)
        continue;

      String pinName, pinCName, pinUsedName;
      pinName = pin.getName();
      pinCName = pin.getCustomName();
      pinUsedName = pin.getFunctionName();

      if((pinName != null && pinName.equals(name)) || (pinCName != null && pinCName.equals(name)) || (pinUsedName != null && pinUsedName.equals(name)))
        return false;
    }
    return true;
  }

  @Override
  public void cleanUp()
  {
    // Each PinImpl is cleaned before its slot is nulled; afterwards pinVector, deviceModules,
    // usedModules and settings are null, so the model cannot be queried again.
    for(int i=0; i<pinVector.length; i++)
    {
      ((PinImpl)pinVector[i]).cleanUp();
      pinVector[i] = null;
    }
    pinVector = null;
    powerPins = null;
    deviceModules = null;
    usedModules.clear();
    usedModules = null;
    settings = null;
    // The per-module lists are emptied before the map itself is cleared.
    Iterator<String> iterator =pinsPerModule.keySet().iterator();
    while(iterator.hasNext()) {
      List<Integer> get = pinsPerModule.get(iterator.next());
      get.clear();
    }
    pinsPerModule.clear();

    // Drops the static reference set in the constructor.
    PinViewerModel.instance = null;

    super.cleanUp();
  }

  /**
   * Compares by identity, while hasPins compares with equals; both read deviceModules, so
   * setDeviceModules must have run.
   */
  public boolean containsDeviceModule(Module module)
  {
    for(Module deviceModule : deviceModules)
    {
      if(deviceModule == module)
        return true;
    }
    return false;
  }

  public void deselectPin(Pin pin, Module module)
  {
    ((PinImpl)pin).resetValues();
  }

  public void deselectPin(Pin pin)
  {
    if(pin != null)
      ((PinImpl)pin).resetValues();
  }

  /**
   * Releases every pin whose using module is this exact instance and reports whether any pin was
   * released.
   */
  public boolean freeUsedPins(Module module)
  {
    boolean usedPins = false;
    for(Pin pin : pinVector)
    {
      if(pin.getUsingModule() == module)
      {
        ((PinImpl)pin).resetValues();
        usedPins = true;
      }
    }
    return usedPins;
  }

  /**
   * Lets each pin update the two caller-owned lists for the given configuration bit; the lists are
   * filled by PinImpl, this method only walks the pins.
   */
  public void handleConfigurationBitPinLock(ConfigurationBit configBit, List<Pair<Pin, String>> lockedPins, List<Pin> unlockedPins)
  {
    for(Pin pin : pinVector)
    {
      PinImpl pinImpl = (PinImpl)pin;
      pinImpl.handleConfigurationBitLock(configBit, lockedPins, unlockedPins);
    }
  }

  public void handleConfigurationBitPinAlternate(ConfigurationBit configBit, Set <Pair<Module, Pin>> added, Set <Pair<Module, Pin>> removed)
  {
    for(Pin pin : pinVector)
    {
      PinImpl pinImpl = (PinImpl)pin;
      pinImpl.handleConfigurationBitAlternate(configBit, added, removed);
    }

    // pinsPerModule is rebuilt only when some module-pin pairing was added or removed.
    if(!added.isEmpty() || !removed.isEmpty())
      updatePinsPerModule();
  }

  /**
   * Collects, in pinVector order, every name each pin has in the module; pins with no names add
   * nothing, so an unused module yields an empty list.
   */
  public List<String> getAllPinFunctions(Module module)
  {
    List<String> retVal = new ArrayList<String>();
    for(int i=0; i<pinVector.length; i++)
    {
      Pin p = pinVector[i];
      String[] namesInModule = p.getNamesInModule(module);
      if(namesInModule != null && namesInModule.length > 0)
      {
        retVal.addAll(Arrays.asList(namesInModule));
      }
    }

    return retVal;
  }

  public List<AnalogRegister> getAnalogRegisters()
  {
    List<AnalogRegister> registers = new ArrayList<AnalogRegister>();

    // On PIC24 devices each pin names its own analog SFR and bit field; elsewhere the bit is
    // derived from the ANSn select name.
    boolean isPIC24 = PCGManager.getManager().getDeviceName().contains("PIC24");

    for (Pin pin : pinVector)
    {
      if (!pin.isPowerPin() && pin.getHasAnsel())
      {
        if (isPIC24)
        {
          // Registers are created lazily and kept in first-seen order; the pin's bit field is ORed
          // in, so pins sharing an SFR accumulate.
          AnalogRegister reg = getAnalogReg(registers , pin.getAnalogSFR());
          if (reg == null)
          {
            reg = new AnalogRegister(pin.getAnalogSFR());
            registers.add(reg);
          }

          reg.updateValue(pin.getAnalogSFRBitField());
        }
        else
        {
          // ANS9 becomes 9; a suffix that is not a plain number throws, and the empty catch skips
          // that pin.
          final String anselShift = pin.getAnselName().replace("ANS", "");
          try
          {
            int index = Integer.parseInt(anselShift);
            String regName = "ANSEL";

            // Indices above 7 belong to the high register.
            if (index > 7)
            {
              regName = "ANSELH";
            }

            AnalogRegister reg = getAnalogReg(registers , regName);
            if (reg == null)
            {
              reg = new AnalogRegister(regName);
              reg.value = 0;
              registers.add(reg);
            }

            // Reduces an index above 7 modulo 8, so ANS9 becomes bit 1 of ANSELH.
            for (; index > 7; index %= 8)
            {
            }

            // An analog pin sets its bit and a digital one leaves it clear; analog ANS9 ORs 0x02
            // into ANSELH.
            long val = (pin.isSetAsDigital() ? 0 : 1);

            reg.updateValue(val << index);
          }
          catch (NumberFormatException nfe)
          {
          }
        }
      }
    }

    return registers;
  }

  /**
   * An edge of zero means no interrupt-on-change is configured for the pin.
   */
  public boolean getAnyPinUsesIOC()
  {
    for(Pin pin : pinVector)
    {
      if(pin.getIOCEdge() != 0)
        return true;
    }
    return false;
  }

  public ManagerData getDataModel()
  {
    return data;
  }

  /**
   * Finds the pin a PPS input is mapped to by default. The setting name is the alias plus PPS on
   * the mcu08 family and R elsewhere; if that setting is absent, the alias from PinImpl.getRemap
   * is tried. The setting's default value is read as hex, so 0x0B gives index 11, and the first
   * PPS pin carrying the alias with that index is returned. Returns null when the device has no
   * PPS or no setting matches.
   */
  public Pin getDefaultPin(String alias)
  {
    if(hasPPS)
    {
      String settingName = alias + (PCGManager.getManager().getDeviceFamily().equals("mcu08") ? "PPS" : "R");
      if(!data.containsSetting(settingName))
      {
        String remap = PinImpl.getRemap(alias);
        settingName = remap+(PCGManager.getManager().getDeviceFamily().equals("mcu08") ? "PPS" : "R");
      }
      if(data.containsSetting(settingName))
      {
        Setting setting = data.getSetting(settingName);
        String defaultValue = setting.getDefaultValue();
        // A default value without the 0x prefix is still parsed as hex; a non-hex value throws
        // NumberFormatException to the caller.
        int ppsIndex = Integer.parseInt(defaultValue.replaceFirst("0x", ""), 16);
        for(Pin pin : pinVector)
        {
          if(pin.isPPS() && pin.isAlso(alias) && (pin.getPPSIndex() == ppsIndex))
            return pin;
        }
      }
    }
    return null;
  }

  /**
   * First pin in current sort order that carries the alias and is both free and unlocked.
   */
  public Pin getFirstFreePinByAlias(String alias)
  {
    for(Pin pin : pinVector)
    {
      if(pin.isAlso(alias) && pin.isFree() && !pin.isLocked())
      {
        return pin;
      }
    }
    return null;
  }

  public boolean getHasAPFCON()
  {
    return hasAPFCON;
  }

  /**
   * Builds one interrupt entry per pin with a nonzero IOC edge. Edge 1 names the positive-edge
   * setting, 2 the negative one, 3 both joined by an underscore and 4 a single per-pin setting.
   * The last argument is the pin's position in pinVector at the time of the call.
   */
  public List<Interrupt> getIOCList()
  {
    List<Interrupt> retVal = new ArrayList<Interrupt>();
    for(int i=0; i<pinVector.length; i++)
    {
      Pin pin = pinVector[i];
      int edge = pin.getIOCEdge();
      // Edge values outside 1 to 4 add no entry.
      if(edge != 0)
      {
        String flag;
        // The setting stem is IOC plus the second character of the IOC name: for RB4, settingName
        // is IOCB, index is 4 and flag is IOCBF4.
        String settingName = "IOC"+pin.getIOCName().charAt(1);
        String index = pin.getIOCName().replaceAll("[aA-zZ]", "");
        flag = settingName+"F"+index;
        if(edge == 1)
        {
          // For RB4 this gives IOCBP4.
          String settingNameP = settingName+"P"+index;
          retVal.add(new InterruptImpl(pin.getIOCName(), flag, settingNameP, null, null, null, null, edge, i));
        }
        else if( edge == 2)
        {
          String settingNameN = settingName+"N"+index;
          retVal.add(new InterruptImpl(pin.getIOCName(), flag, settingNameN, null, null, null, null, edge, i));
        }
        else if(edge == 3)
        {
          String settingNameP = settingName+"P"+index;
          String settingNameN = settingName+"N"+index;
          // Both edges: for RB4 the setting string is IOCBP4_IOCBN4.
          retVal.add(new InterruptImpl(pin.getIOCName(), flag, settingNameP+"_"+settingNameN, null, null, null, null, edge, i));
        }
        else if(edge == 4)
        {
          // Edge 4 uses a single setting such as IOCB4. The flag comes from the first port-change
          // interrupt the device has among RAI, RBI and RABI, and stays IOCBF4 if none exists.
          settingName = settingName + pin.getIOCName().charAt(2);
          if(data.containsInterrupt("RAI"))
          {
            flag = "RAIF";
          }
          else if(data.containsInterrupt("RBI"))
          {
            flag = "RBIF";
          }
          else if(data.containsInterrupt("RABI"))
          {
            flag = "RABIF";
          }
          retVal.add(new InterruptImpl(pin.getIOCName(), flag, settingName, null, null, null, null, edge, i));
        }
      }
    }

    return retVal;
  }

  public Interrupt getInterrupt(String interruptName)
  {
    if(usedInterrupts != null)
    {
      for(int i=0; i<usedInterrupts.size(); i++)
      {
        if(usedInterrupts.get(i).getName().equals(interruptName))
          return usedInterrupts.get(i);
      }
    }
    return null;
  }

  public void setLastModifiedPin(Pin pin)
  {
    this.lastModifiedPin = pin;
  }

  /**
   * Matches by the pin's manager alias rather than its name.
   */
  public Pin getManagerPin(String pinAlias)
  {
    for(Pin pin : pinVector)
    {
      if(pin.isAlsoManagerPin(pinAlias))
        return pin;
    }

    return null;
  }

  public int getNumberOfUsedModules()
  {
    return usedModules.size();
  }

  /**
   * Exact, case-sensitive match on the pin name; power pins are not in pinVector, so they are
   * never found.
   */
  public Pin getPin(String name)
  {
    for(Pin pin : pinVector)
    {
      if(pin.getName().equals(name))
        return pin;
    }
    return null;
  }

  public Pin getPin(int i)
  {
    return pinVector[i];
  }

  public Pin[] getPins()
  {
    return pinVector;
  }

  public boolean getPinSorting()
  {
    return sorting;
  }

  /**
   * Builds one PinRegister per port letter, taken from the second character of the pin name, so
   * RB4 goes to B. Each pin's bit is ORed into the LAT, TRIS, ANSEL and WPU values. Registers that
   * received no bit are dropped, and the rest are sorted by name.
   */
  public List<PinRegister> getRegisters()
  {
    List<PinRegister> retVal = new ArrayList<PinRegister>();

    for (Pin pin : pinVector)
    {
      if (!pin.isPowerPin() && pin.isPortPin())
      {
        char portName = pin.getName().charAt(1);
        PinRegister reg = getReg(retVal, Character.toString(portName));
        if (reg == null)
        {
          reg = new PinRegister(Character.toString(portName));
          retVal.add(reg);
        }

        if (pin.getHasLat())
        {
          // LATB4 yields bit 4; the value is the pin's starting level.
          int index = Integer.parseInt(pin.getLatName().substring(4));
          int val = ((pin.getStartingValue()) ? 1 : 0);
          reg.updateLatValue(val, index);
        }

        if (pin.getHasTris())
        {
          int index = Integer.parseInt(pin.getTrisName().substring(5));
          // Outputs clear their TRIS bit and inputs set it: with RB0 an output and RB1 an input,
          // TRIS for B is 0x02.
          int val = ((pin.getDirection() == Pin.OUTPUT || pin.getDirection() == Pin.BIDIRECTIONAL_OUTPUT) ? 0 : 1);
          reg.updateTrisValue(val, index);
        }

        if (pin.getHasAnsel())
        {
          String anselName = pin.getAnselName();
          if (!PCGManager.getManager().getDeviceName().toLowerCase(Locale.ENGLISH).contains("k20") &&
              !PCGManager.getManager().getDeviceName().toLowerCase(Locale.ENGLISH).contains("13k22") &&
              !PCGManager.getManager().getDeviceName().toLowerCase(Locale.ENGLISH).contains("14k22"))
          { // ANSEL values are not generated for K20 and 13K22/14K22 devices
            // ANSB4 yields 4; a select name with nothing after its first four characters is
            // skipped.
            final String anselShift = anselName.substring(4);
            if (!anselShift.isEmpty())
            {
              int index = Integer.parseInt(anselShift);
              int val = (pin.isSetAsDigital() ? 0 : 1);
              reg.updateAnselValue(val, index);
            }
          }
        }

        if(pin.getHasWPU())
        {
          // WPUB4 yields bit 4, which is set when the pin's pull-up is enabled.
          int index = Integer.parseInt(pin.getWpuName().substring(4));
          int val = pin.isWpuEnabled() ? 1 : 0;
          reg.updateWpuValue(val, index);
        }
      }
    }

    // Walking backwards keeps the remaining indices valid while entries are removed.
    for(int i=retVal.size()-1; i>-1; i--)
    {
      PinRegister reg = retVal.get(i);
      if(!reg.getHasAnsel() && !reg.getHasLat() && !reg.getHasTris() && !reg.getHasWpu())
        retVal.remove(i);
    }

    Collections.sort(retVal, new ComparatorImpl());

    return retVal;
  }

  public Initializer getSettings()
  {
    return settings;
  }

  public Module getUsedModule(int i)
  {
    return usedModules.get(i);
  }

  /**
   * True only when the device supports PPS and at least one pin has a PPS mapping in use.
   */
  public boolean hasPPS()
  {
    if(hasPPS)
      for(Pin pin : pinVector)
      {
        if(pin.isPPSUsed())
          return true;
      }
    return false;
  }

  public boolean hasWPU()
  {
    for(Pin pin : pinVector)
    {
      if(pin.getHasWPU())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Produces a C assignment made of the register name, bits., the setting name and the option
   * value in hex. It picks the enabled option when any pin enables its pull-up and the disabled
   * option otherwise. Returns an empty string when the device lacks the setting or its register.
   */
  public String getWPUSettingString()
  {
    String returnString = "";

    String settingName = null;
    settingName = WPU_GLOBAL_ENABLE;

    if (settingName != null && data.containsSettingByAlias(settingName))
    {
      Setting s = data.getSettingByAlias(settingName);
      Register registerForSettingByAlias = data.getRegisterForSettingByAlias(settingName);
      if (registerForSettingByAlias != null)
      {
        boolean useWPU = false;

        for (Pin pin : pinVector)
        {
          if (pin.isWpuEnabled())
          {
            useWPU = true;
            break;
          }
        }

        Option option = s.getOption(useWPU ? "enabled" : "disabled");

        returnString = registerForSettingByAlias.getName() + "bits." + s.getName() + " = 0x" + String.format(PCGManager.INT_FORMAT, option.getValue()) + ";";
        return returnString;
      }
    }

    return returnString;
  }

  public boolean hasPins(Module module)
  {
    for(Module deviceModule : deviceModules)
    {
      if(deviceModule.equals(module))
        return true;
    }
    return false;
  }

  /**
   * With no patterns registered for the module every function counts as used; otherwise PinPattern
   * decides.
   */
  public boolean isFunctionUsed(String module, String functionName)
  {
    if(includePatterns.containsKey(module))
      return PinPattern.shouldUse(includePatterns.get(module), functionName);

    return true;
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  /**
   * Looks up by exact pin name and requires the pin to be free and unlocked.
   */
  public boolean isPinAvailable(String pinName)
  {
    for(Pin pin : pinVector)
    {
      if(pin.getName().equals(pinName) && pin.isFree() && !pin.isLocked())
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Matches the function name case-insensitively against the names in the module of each free,
   * unlocked pin.
   */
  public boolean isPinAvailableByFunction(String pinName, Module module)
  {
    for(Pin pin : pinVector)
    {
      String[] namesInModule = pin.getNamesInModule(module);
      if(namesInModule != null && pin.isFree() && !pin.isLocked())
      {
        for(int j=0; j<namesInModule.length; j++)
        {
          if(namesInModule[j].compareToIgnoreCase(pinName) == 0)
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  public void removeAllInterrupts()
  {
    if(usedInterrupts != null)
    {
      usedInterrupts.clear();
    }
  }

  public void removePinPatterns(String module)
  {
    includePatterns.remove(module);
  }

  public void removeUsedInterrupt(Interrupt interrupt)
  {
    usedInterrupts.remove(interrupt);
  }

  /**
   * Also drops the module's include patterns, which are keyed by module name.
   */
  public void removeUsedModule(Module module)
  {
    usedModules.remove(module);
    includePatterns.remove(module.getModuleName());
  }

  /**
   * Assigns the module to the first pin in current order that carries the alias and returns that
   * pin.
   */
  public Pin selectPin(String pinName, Module module)
  {
    for(Pin candidate : pinVector)
    {
      if(candidate.isAlso(pinName))
      {
        PinImpl pin = (PinImpl)candidate;
        pin.setUsingModule(module, pinName);
        return pin;
      }
    }
    return null;
  }

  public void selectPin(Pin pin, String name, Module module)
  {
    ((PinImpl)pin).setUsingModule(module, name);
  }

  /**
   * Must run once the pins exist and before module queries. It loads PPS and analog data into
   * PinImpl, converts each pin to alias form and records which IOC settings each pin has. Then it
   * keeps only the modules that name at least one pin.
   */
  public void setDeviceModules(Module[] modules, FunctionalityManager[] managers)
  {
    int pinModules = 0;
    deviceModules = new Module[modules.length];

    if(data != null)
    {
      hasPPS = PinImpl.loadPPS(modules, data);
      PinImpl.loadAnalog(data);
    }

    for(Pin basePin : pinVector)
    {
      PinImpl pin = (PinImpl)basePin;
      pin.convertToPinAlias(managers, modules);
      // Each IOC setting found sets a bit: for RB4, IOCBP4 gives 1, IOCBN4 gives 2 and IOCB4 gives
      // 4, so a pin with both edge settings gets 3.
      int intEdge = 0;
      char ch = pin.getName().charAt(1);
      String number = pin.getName().replaceAll("[aA-zZ]", "");
      intEdge |= ((data != null && data.containsSetting("IOC"+ch+"P"+number)) ? 1 : 0);
      intEdge |= ((data != null && data.containsSetting("IOC"+ch+"N"+number)) ? 2 : 0);
      intEdge |= ((data != null && data.containsSetting("IOC"+ch+number)) ? 4 : 0);
      pin.setPossibleIOC(intEdge);
    }

    // Called only after every pin has been converted.
    PinImpl.doneLoading();

    for(Module module : modules)
    {
      // The first pin naming the module is enough; the break keeps a module from being counted
      // twice.
      for(int i=0; i<pinVector.length; i++)
      {
        Pin pin = pinVector[i];
        String[] nameInModule = pin.getNamesInModule(module);
        if(nameInModule != null)
        {
          deviceModules[pinModules] = module;
          pinModules++;
          break;
        }
      }
    }

    updatePinsPerModule();

    // Trims unused trailing slots; ten modules of which six name pins leave an array of six.
    if(pinModules < deviceModules.length)
      deviceModules = Arrays.copyOf(deviceModules, pinModules);

    initialized = true;
  }

  /**
   * Appends the positions of every pin naming the module to that module's list, creating the list
   * on first use. Existing entries are kept, unlike updatePinsPerModule, which clears the lists
   * first.
   */
  public void updatePinsPerModuleMap(Module module)
  {
    for(int i=0; i<pinVector.length; i++)
    {
      Pin pin = pinVector[i];
      String[] nameInModule = pin.getNamesInModule(module);
      if(nameInModule != null)
      {
        String key = module.getModuleName();
        List<Integer> get = pinsPerModule.get(key);
        if(get == null)
        {
          List<Integer> arrayList = new ArrayList<Integer>();
          arrayList.add(i);
          pinsPerModule.put(key, arrayList);
        }
        else
        {
         get.add(i);
        }
      }
    }
  }

  public void setPinPatterns(String module, List<PinPattern> patterns)
  {
    includePatterns.put(module, patterns);
  }

  /**
   * Sorting reorders pinVector in place, so the stored pin positions are recomputed right after.
   */
  public void setPinSorting(boolean ascending)
  {
    this.sorting = ascending;
    Arrays.sort(pinVector, new ComparatorImpl1(ascending));
    updatePinsPerModule();
  }

  /**
   * Empties every list but keeps the keys, so a module with no pins left maps to an empty list. It
   * then records each pin position under each device module the pin is used in, which requires
   * deviceModules from setDeviceModules.
   */
  private void updatePinsPerModule()
  {
    Iterator<String> iterator =pinsPerModule.keySet().iterator();
    while(iterator.hasNext()) {
      List<Integer> get = pinsPerModule.get(iterator.next());
      get.clear();
    }

    for(int i=0; i<pinVector.length; i++)
    {
      for(Module deviceModule : deviceModules)
      {
        if(((PinImpl)pinVector[i]).isUsedIn(deviceModule))
        {
          String key = deviceModule.getModuleName();
          List<Integer> get = pinsPerModule.get(key);
          if(get == null)
          {
            List<Integer> arrayList = new ArrayList<Integer>();
            arrayList.add(i);
            pinsPerModule.put(key, arrayList);
          }
          else
          {
            get.add(i);
          }
        }
      }
    }
  }

  /**
   * Forwards to the Initializer built in the constructor.
   */
  public void updateSetting(String setting, String option)
  {
    settings.setOption(setting, option);
  }

  public boolean usedModuleContains(Module module)
  {
    return usedModules.contains(module);
  }

  public boolean usesInterrupt(String interruptName)
  {
    if(usedInterrupts != null)
    {
      for(int i=0; i<usedInterrupts.size(); i++)
      {
        if(usedInterrupts.get(i).getName().equals(interruptName))
          return true;
      }
    }
    return false;
  }

  /**
   * Case-insensitive search by module name; returns -1 when not found.
   */
  int getDeviceModuleIndex(String module)
  {
    for(int i=0; i<deviceModules.length; i++)
    {
      if(deviceModules[i].getModuleName().equalsIgnoreCase(module))
        return i;
    }

    return -1;
  }

  /**
   * Translates a position in usedModules into the module's position in deviceModules, or -1 if it
   * is not a device module.
   */
  int getModuleIndex(int index)
  {
    Module module = usedModules.get(index);
    for(int i=0; i<deviceModules.length; i++)
    {
      if(deviceModules[i].equals(module))
      {
        return i;
      }
    }
    return -1;
  }

  int getUsedModuleIndex(String module)
  {
    for(int i=0; i<usedModules.size(); i++)
    {
      if(usedModules.get(i).getModuleName().equalsIgnoreCase(module))
        return i;
    }

    return -1;
  }

  /**
   * Moves power pins and non-port pins into powerPins, compacts what remains and stores a trimmed
   * copy as pinVector.
   */
  private void createPinVectors(Pin[] pinVector)
  {
    powerPins = new Pin[2];
    int powerPinIndex = 0;
    // gather power pins and non port pins
    for(int i=0; i<pinVector.length; i++)
    {
      Pin pin = pinVector[i];
      if(pin.isPowerPin() || !pin.isPortPin())
      {
        powerPins[powerPinIndex++] = pin;
        // Grows by two whenever full; the copy below trims it to the real count, including zero.
        if(powerPinIndex == powerPins.length)
          powerPins = Arrays.copyOf(powerPins, powerPins.length+2);

        // Nulling the slot in the caller's array marks it for compaction below.
        pinVector[i] = null;
      }
    }

    if(powerPinIndex < powerPins.length)
      powerPins = Arrays.copyOf(powerPins, powerPinIndex);

    // Scanning from the end, each null is closed by shifting the entries after it left by one and
    // shrinking the tail: [A, null, B] becomes [A, B, B] with tail 2, and the copy keeps [A, B].
    int currentTail = pinVector.length;
    // rearrange the pin vector (remove null entries)
    for(int i=pinVector.length-1; i>=0; i--)
    {
      if(pinVector[i] == null)
      {
        for(int j=0; j<currentTail-i-1; j++) {
          pinVector[i + j] = pinVector[i + j + 1];
        }
        --currentTail;
      }
    }

    this.pinVector = Arrays.copyOf(pinVector, currentTail);

    // create the pin vector containing only port pins
    portPins = new Pin[pinVector.length];
    // portPins is sized to the caller's original array length, so only its first numberPortPins
    // entries are filled.
    int numberPortPins = 0;
    for(Pin pin : this.pinVector)
    {
      if(pin.isPortPin())
        portPins[numberPortPins++] = pin;
    }
  }

  /**
   * A null name never matches; the caller then adds a new register.
   */
  private AnalogRegister getAnalogReg(List<AnalogRegister> ret, String name)
  {
    if(name != null){
      for(int i=0; i<ret.size(); i++)
      {
        AnalogRegister analogReg = ret.get(i);
        if(analogReg.getName().equals(name))
          return analogReg;
      }
    }

    return null;
  }

  private int getPinIndex(Pin pin)
  {
    for(int i=0; i<pinVector.length; i++)
    {
      if(pinVector[i].equals(pin))
      {
        return i;
      }
    }
    return -1;
  }

  private PinRegister getReg(List<PinRegister> ret, String name)
  {
    for(int i=0; i<ret.size(); i++)
    {
      if(ret.get(i).getName().equals(name))
        return ret.get(i);
    }
    return null;
  }

  /**
   * Accumulates an analog-select register value by ORing in bits.
   */
  public static class AnalogRegister
  {
    String  name;
    long    value = 0;

    public AnalogRegister(String name)
    {
      this.name = name;
    }

    public String getName(){
      return name;
    }

    /**
     * Prints two, four or eight hex digits depending on magnitude: 0x1A3 prints as 0x01A3.
     */
    public String getValue(){
      if (value > 0xFFFF)
      {
        return "0x"+String.format("%08X", value & (long)0xFFFFFFFF);
      }
      else{
        if(value > 0xFF)
          return "0x"+String.format("%04X", value & (long)0xFFFF);
      }
      return "0x"+String.format("%02X", value & (long)0xFF);
    }

    public void updateValue(long value)
    {
      this.value |= value;
    }

  }

  /**
   * Orders PinRegisters by name, so port A precedes port B.
   */
  private static class ComparatorImpl implements Comparator<PinManagerModel.PinRegister>
  {
    public ComparatorImpl()
    {
    }

    @Override
    public int compare(PinRegister o1, PinRegister o2)
    {
      return o1.name.compareTo(o2.name);
    }

  }

  /**
   * Orders pins by the non-digit part of the name, then by the number in it. When ascending, RA2
   * comes before RA10, which plain string order would reverse.
   */
  private static class ComparatorImpl1 implements Comparator<Pin>
  {
    private final boolean ascending;

    public ComparatorImpl1(boolean ascending) {
      this.ascending = ascending;
    }

    @Override
    public int compare(Pin pin1, Pin pin2)
    {
      String name1 = pin1.getName();
      String name2 = pin2.getName();

      String alfa1 = name1.replaceAll("[0-9]", "");
      String alfa2 = name2.replaceAll("[0-9]", "");

      int comp = alfa1.compareTo(alfa2);
      if (comp == 0)
      {// same port
        // extract the digit part of the pin name
        name1 = name1.replaceAll("[aA-zZ]", "");
        name2 = name2.replaceAll("[aA-zZ]", "");

        // A name with no digits sorts after every numbered pin with the same letters when
        // ascending, and before them when descending.
        int index1 = Integer.MAX_VALUE;
        int index2 = Integer.MAX_VALUE;
        if (!name1.isEmpty())
          index1 = Integer.parseInt(name1.replaceAll("[aA-zZ]", ""));
        if (!name2.isEmpty())
          index2 = Integer.parseInt(name2.replaceAll("[aA-zZ]", ""));
        if (ascending)
          comp = index1 - index2;
        else
          comp = index2 - index1;
      }

      return comp;
    }
  }

  /**
   * Collects LAT, TRIS, ANSEL, WPU and PORT bits for one port. lat and tris use -1 to mean no bit
   * recorded yet, which getRegisters uses to drop empty registers; the first update resets them to
   * 0 before ORing.
   */
  public static class PinRegister
  {
    int ansel = 0;
    boolean hasAnsel = false;
    boolean hasWPU = false;
    int lat = -1;
    String name;
    int port = 0;
    int tris = -1;
    int wpu = 0;
    private boolean fullName = false;

    public PinRegister(String name)
    {
      this(name, false);
    }

    public PinRegister(String name, boolean fullName)
    {
      this.name = name;
    }

    /**
     * Two registers are equal when their names match; from this side, a String holding the name
     * also counts as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != String.class && getClass() != obj.getClass())
      {
        return false;
      }
      if (obj.getClass() == String.class)
      {
        String other = (String) obj;
        if ((this.name == null) || (!this.name.equals(other)))
        {
          return false;
        }
      }
      else
      {
        final PinRegister other = (PinRegister) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name))
        {
          return false;
        }
      }
      return true;
    }

    /**
     * Same width rule as AnalogRegister.getValue: 0x0F prints as 0x0F and 0x1F0 as 0x01F0.
     */
    public String getAnselValue()
    {
      if (ansel > 0xFFFF)
      {
        return "0x" + String.format("%08X", ansel & 0xFFFFFFFF);
      }
      if (ansel > 0xFF)
      {
        return "0x" + String.format("%04X", ansel & 0xFFFF);
      }
      return "0x" + String.format("%02X", ansel & 0xFF);
    }

    public boolean getHasAnsel()
    {
      return hasAnsel;
    }

    public boolean getHasLat()
    {
      return (lat != -1);
    }

    public boolean getHasTris()
    {
      return (tris != -1);
    }

    public boolean getHasWpu()
    {
      return (hasWPU);
    }

    public boolean getHasFullName()
    {
      return fullName;
    }

    public String getLatValue()
    {
      if (lat > 0xFFFF)
      {
        return "0x" + String.format("%08X", lat & 0xFFFFFFFF);
      }
      if (lat > 0xFF)
      {
        return "0x" + String.format("%04X", lat & 0xFFFF);
      }
      return "0x" + String.format("%02X", lat & 0xFF);
    }

    public String getName()
    {
      return name;
    }

    public String getPortValue()
    {
      if (port > 0xFFFF)
      {
        return "0x" + String.format("%08X", port);
      }
      if (port > 0xFF)
      {
        return "0x" + String.format("%04X", port & 0xFFFF);
      }
      return "0x" + String.format("%02X", port & 0xFF);
    }

    public String getTrisValue()
    {
      if (tris > 0xFFFF)
      {
        return "0x" + String.format("%08X", tris & 0xFFFFFFFF);
      }
      if (tris > 0xFF)
      {
        return "0x" + String.format("%04X", tris & 0xFFFF);
      }
      return "0x" + String.format("%02X", tris & 0xFF);
    }

    /**
     * Always two hex digits, keeping only the low eight bits.
     */
    public String getWpuValue()
    {
      return "0x" + String.format("%02X", wpu & 0xFF);
    }

    /**
     * Every instance hashes alike, which stays consistent with equals because equality depends
     * only on the name.
     */
    @Override
    public int hashCode()
    {
      return 3;
    }

    protected void updateAnselValue(int value, int bitIndex)
    {
      if (!hasAnsel)
      {
        hasAnsel = true;
      }
      // Sets hasAnsel even when value is 0, so a port whose pins are all digital still yields an
      // ANSEL value of 0x00.
      ansel |= (value << bitIndex);
    }

    protected void updateLatValue(int value, int bitIndex)
    {
      if (lat == -1)
      {
        lat = 0;
      }
      lat |= (value << bitIndex);
    }

    protected void updatePortValue(int value, int bitIndex)
    {
      if (port == -1)
      {
        port = 0;
      }
      port |= (value << bitIndex);
    }

    protected void updateTrisValue(int value, int bitIndex)
    {
      if (tris == -1)
      {
        tris = 0;
      }
      tris |= (value << bitIndex);
    }

    protected void updateWpuValue(int value, int bitIndex)
    {
      if (!hasWPU)
      {
        hasWPU = true;
      }
      wpu |= (value << bitIndex);
    }

  }
}

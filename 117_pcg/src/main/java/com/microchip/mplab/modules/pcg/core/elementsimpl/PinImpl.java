/*
 * Models one device pin for code generation and keeps class-wide device tables that all pins
 * share. The static loaders run first: addPackage, loadAnalog and loadPPS fill the package list,
 * the analog select bits and the PPS input/output function maps from ManagerData. Each pin then
 * collects aliases through addPinAlias, and convertToPinAlias sorts them into manager and module
 * maps, adding the PPS functions that apply to the pin. doneLoading must come after every pin has
 * converted, because conversion reads the PPS maps that it clears. At run time, setUsingModule and
 * resetValues claim and release functions in the shared disabled lists that isUsableAs consults,
 * and getPPSRegisterNames turns the current assignment into C assignment lines.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.AdditionalProperty;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Constraint;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.PPSAlias;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.PinAlias;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.parsers.PCGParserInterface;
import com.microchip.mplab.modules.pcg.core.utils.ArraysUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * One pin's register names, per-package pin numbers, function aliases and current assignment; the
 * static members describe the loaded device and are shared by every instance.
 */
public class PinImpl implements Pin {

   protected String anselName;
   protected String customName;
   protected boolean digital;
   protected PinDirection direction;
   protected int iocEdge;
   protected String name;
   protected String portName;
   /**
    * Edge capability code set by setPossibleIOC: hasIOCPositive accepts 1 or 3, hasIOCNegative
    * accepts 2 or 3, and hasIOCEdgeless accepts 0 or 4 when the pin also has an IOC name.
    */
   protected int possibleIocEdge;
   protected String trisName;
   protected String iocName;
   protected String wpuName;
   protected boolean wpuEnable;
   protected boolean startingValue;
   /**
    * Module that currently owns the pin; null means the pin is free, as isFree reports.
    */
   private Module using;
   /**
    * resetValues sets this to -1 until setRegisterSelectValue stores a real value.
    */
   private int selectValue;
   protected String latName;
   /**
    * Function name passed to setUsingModule; the PPS lookups and the generated assignment comment
    * are keyed by it.
    */
   private String usedName;
   private boolean isLocked = false;
   /**
    * Set by addPinAlias only while the power alias is the first key added, so a pin that also has
    * other functions is not a power pin.
    */
   private boolean isPowerPin = false;
   private boolean isPPSInput = false;
   private boolean isPPSOutput = false;
   private boolean isReference;
   private boolean portPin = false;
   private static final String POWER_MODULE = "power";
   private static final String GPIO_MODULE = "gpio";

   private HashMap<String, String> pinNumbers = new HashMap<>();
   /**
    * Stays -1 for pins built without a PPS name, which is what isPPS tests.
    */
   private int ppsIndex = -1;
   private String ppsName;
   /**
    * Records whether the assigned function uses the PPS input register, the output register, or
    * both; getPPSRegisterNames and resetValues branch on it.
    */
   private PPSState ppsState = PPSState.NOT_USED;

   /**
    * Aliases keyed by lower-case module or manager name as given to addPinAlias; convertToPinAlias
    * moves them out and then sets this to null.
    */
   private Map<String, List<PinAlias>> pinAliases = new HashMap<>();
   private Map<FunctionalityManager, List<PinAlias>> managerPinAliasMap;
   private Map<Module, List<PinAlias>> modulePinAliasMap;
   /**
    * Holds separate list copies of modulePinAliasMap, so configuration-bit handling can remove
    * aliases here while the full set stays in modulePinAliasMap.
    */
   private Map<Module, List<PinAlias>> availableModulePinAliasMap;

   /**
    * Analog select information keyed by setting name, filled by loadAnalog and read through the
    * pin's ANSEL name.
    */
   private static Map<String, AnalogManager> analogMap = new HashMap<>();

   private static PropertyChangeListener changeListener;
   /**
    * PPS functions already taken per module; isPPSDisabled hides them from every pin until
    * resetValues gives them back.
    */
   private static Map<Module, List<String>> disabledPPSInput = new HashMap<>();
   private static Map<Module, List<String>> disabledPPSOutput = new HashMap<>();
   /**
    * Starts with one null slot, which addPackage fills before it grows the array.
    */
   private static String[] packages = new String[1];
   /**
    * Module-to-function maps built by loadPPS, read by convertToPinAlias and emptied by
    * doneLoading.
    */
   private static Map<Module, List<PPSAlias>> ppsInputMap = new HashMap<>();
   /**
    * Output function number per function name; it is written into the pin's output PPS register.
    */
   private static Map<String, Integer> ppsOutputFunctionNumber = new HashMap<>();
   private static Map<Module, List<PPSAlias>> ppsOutputMap = new HashMap<>();
   static volatile List<String> ppsInputFunctions = null;
   /**
    * Created lazily by loadPPS only when some property has a remapTo attribute.
    */
   private static volatile Map<String, String> ppsRemap = null;
   private static String selectedPackage = null;
   /**
    * Device data kept by loadPPS and used to resolve PPS fields to registers when assignments are
    * generated.
    */
   static ManagerData data;

   /**
    * Return codes of handleConfigurationBitAlternate.
    */
   public static final int ALIAS_ADDED = 1;
   public static final int ALIAS_REMOVED = -1;
   public static final int ALIAS_NO_CHANGE = 0;

   private enum PPSState {INPUT, OUTPUT, DUAL_STATE, NOT_USED};

   /**
    * Null and duplicate names are ignored; the array grows by one only when its last slot is
    * already used, so the initial null slot is filled first. Example: from [null], adding "A"
    * gives ["A"] and selects "A"; adding "B" then gives ["A","B"], and the selection stays "A".
    */
   public static void addPackage(String packageName) {
      if(packageName != null){
         for (int i = 0; i < packages.length; i++) {
            if(packageName.equals(packages[i])){
               return;
            }
         }
         if(packages[packages.length - 1] != null){
            packages = Arrays.copyOf(packages, packages.length + 1);
         }
         packages[packages.length - 1] = packageName;
         if(selectedPackage == null){
            selectedPackage = packages[0];
         }
      }
   }

   /**
    * Resets the static device tables between devices; the package array and the change listener
    * are not touched here, and clearPackages handles the packages.
    */
   public static void cleanUpClass() {

      if (ppsInputMap != null) {
         Collection<List<PPSAlias>> entrySet = ppsInputMap.values();
         cleanPPSAliasList(entrySet);
         ppsInputMap.clear();
      }

      if (ppsOutputMap != null) {
         Collection<List<PPSAlias>> entrySet = ppsOutputMap.values();
         cleanPPSAliasList(entrySet);
         ppsOutputMap.clear();
      }

      if (ppsInputFunctions != null) {
         ppsInputFunctions.clear();
         ppsInputFunctions = null;
      }

      if (disabledPPSInput != null) {
         Collection<List<String>> values = disabledPPSInput.values();
         for (List<String> list : values) {
            list.clear();
         }
         disabledPPSInput.clear();
      }

      if (disabledPPSOutput != null) {
         Collection<List<String>> values = disabledPPSOutput.values();
         for (List<String> list : values) {
            list.clear();
         }
         disabledPPSOutput.clear();
      }

      if (ppsOutputFunctionNumber != null) {
         ppsOutputFunctionNumber.clear();
      }

      if (analogMap != null) {
         analogMap.clear();
      }

      if (ppsRemap != null) {
         ppsRemap.clear();
         ppsRemap = null;
      }

      selectedPackage = null;
      data = null;
   }

   /**
    * Each alias is cleaned before its list is emptied, so the alias objects are released along
    * with the lists.
    */
   private static void cleanPinAliasList(Collection<List<PinAlias>> collection) {
      if (collection != null) {
         for (List<PinAlias> list : collection) {
            for (PinAlias alias : list) {
               alias.cleanUp();
            }
            list.clear();
         }
      }
   }

   private static void cleanPPSAliasList(Collection<List<PPSAlias>> collection) {
      if (collection != null) {
         for (List<PPSAlias> list : collection) {
            for (PPSAlias alias : list) {
               alias.cleanUp();
            }
            list.clear();
         }
      }
   }

   /**
    * Restores the single empty slot so the next addPackage fills index 0; the selected package is
    * left as it was.
    */
   public static void clearPackages(){
      packages = new String[1];
   }

   /**
    * Clears the PPS maps.
    *
    */
   public static void doneLoading() {

      // Only the module maps are dropped; ppsInputFunctions and ppsOutputFunctionNumber stay, so
      // isPPSFunction, isUsableAs and setUsingModule keep working after loading.
      if (ppsInputMap != null) {
         ppsInputMap.clear();
      }

      if (ppsOutputMap != null) {
         ppsOutputMap.clear();
      }
   }

   /**
    * Returns the live array, while getPackageNames returns a copy.
    */
   public static String[] getPackages() {
      return packages;
   }

   public static void setPropertyChangeListener(PropertyChangeListener list) {
      changeListener = list;
   }

   /**
    * Null when no remap was loaded or the function has none.
    */
   public static String getRemap(String function) {
      if (ppsRemap != null) {
         return ppsRemap.get(function);
      } else {
         return null;
      }
   }

   public static String getSelectedPackage() {
      return selectedPackage;
   }

   /**
    * Matching ignores case but the argument is stored as given; a name that matches no package
    * leaves the selection unchanged.
    */
   public static void setSelectedPackage(String packageName) {
      for(int i = 0; i < packages.length; i++){
         if(packages[i].equalsIgnoreCase(packageName)){
            selectedPackage = packageName;
         }
      }
   }

   public static boolean hasPackage(String packageName){
      for(int i = 0; i < packages.length; i++){
         if(packages[i].equalsIgnoreCase(packageName)){
            return true;
         }
      }
      return false;
   }

   /**
    * A function counts as PPS when it is a known input function or has an output function number.
    */
   public static boolean isPPSFunction(String function) {
      boolean retVal = ppsInputFunctions != null && ppsInputFunctions.contains(function);
      retVal |= ppsOutputFunctionNumber != null && ppsOutputFunctionNumber.containsKey(function);
      return retVal;
   }

   /**
    * Only registers aliased "ANALOG" are read; each setting becomes a single-bit mask at its
    * displacement, so displacement 3 gives mask 8, and analogSet records whether the "analog"
    * option value is positive. A later setting with the same name replaces the earlier entry.
    */
   public static void loadAnalog(ManagerData data) {
      Iterator<Register> analogRegs = data.getRegistersIterator();

      while (analogRegs.hasNext()) {
         Register reg = analogRegs.next();
         if (reg.getAlias().equals("ANALOG")) {
            Iterator<Setting> regSettings = reg.getSettingsIterator();
            while (regSettings.hasNext()) {
               Setting setting = regSettings.next();
               AnalogManager manager = new AnalogManager();
               manager.mask = 1 << setting.getRegisterDisplacement();
               manager.sfr = reg.getName();
               Option analogOption = setting.getOption("analog");
               manager.analogSet = analogOption.getValue() > 0;
               analogMap.put(setting.getName(), manager);
            }
         }
      }
   }

   /**
    * Data is stored even when there are no additional properties, and the result is true only if
    * some property matched a module. Properties are checked against every module, so one property
    * can feed several modules.
    */
   public static boolean loadPPS(Module[] modules, ManagerData data) {
      AdditionalProperty[] properties = data.getAdditionalProperties();
      PinImpl.data = data;
      if (properties == null) {
         return false;
      }

      boolean retVal = false;

      for (int i = 0; i < modules.length; i++) {

         Module module = modules[i];
         String moduleName = module.getModuleName();

         for (int j = 0; j < properties.length; j++) {

            AdditionalProperty property = properties[j];

            String propModuleNames = property.getAttributeValue("module");
            String remapTo = property.getAttributeValue("remapTo");
            String function = property.getAttributeValue("alias");
            String indexString = property.getAttributeValue("value");
            // The ppsSupport sub-properties limit the function to the listed PPS pin names;
            // getPPSFunctions treats an empty list as allowed on every pin.
            List<AdditionalProperty> ppsPinList = property.getSubProperty("ppsSupport");
            List<String> ppsPinNameList = new ArrayList<>();
            for (AdditionalProperty ppsPinProperty : ppsPinList) {
               ppsPinNameList.add(ppsPinProperty.getAttributeValue("pps"));
            }

            // The remap is recorded whether or not the property matches the current module, and
            // repeat iterations rewrite the same key with the same value.
            if (remapTo != null) {
               if (ppsRemap == null) {
                  ppsRemap = new HashMap<>();
               }
               ppsRemap.put(function, remapTo);
            }

            // The module attribute may name several modules separated by "/", for example "A/B".
            String[] split = propModuleNames.split("/");
            for (String propModuleName : split) {

               if (propModuleName != null && propModuleName.equals(moduleName)) {

                  PPSAlias ppsAlias = new PPSAlias(function);
                  ppsAlias.setAvailablePinList(ppsPinNameList);

                  // Only "output" selects the output map; any other direction is treated as input.
                  if (property.getAttributeValue("direction").equals("output")) {

                     List<PPSAlias> aliasList;
                     if (!ppsOutputMap.containsKey(module)) {
                        aliasList = new ArrayList<>();
                     } else {
                        aliasList = ppsOutputMap.get(module);
                     }
                     aliasList.add(ppsAlias);
                     ppsOutputMap.put(modules[i], aliasList);
                     int index;
                     // Values containing "0x" in either case are read as hex and others as
                     // decimal, so "0x1A" gives 26 and "26" gives 26.
                     if (indexString.toLowerCase().contains("0x")) {
                        index = Integer.parseInt(indexString.toLowerCase().replace("0x", ""), 16);
                     } else {
                        index = Integer.parseInt(indexString);
                     }
                     ppsOutputFunctionNumber.put(function, index);
                  } else {

                     List<PPSAlias> aliasList;
                     if (!ppsInputMap.containsKey(module)) {
                        aliasList = new ArrayList<>();
                     } else {
                        aliasList = ppsInputMap.get(module);
                     }
                     aliasList.add(ppsAlias);
                     ppsInputMap.put(modules[i], aliasList);

                  }
                  retVal = true;
               }

            }
         }
      }
      return retVal;

   }

   /**
    * An empty LAT name is stored as null so getHasLat reports false. For PPS pins, the index comes
    * from the digits of ppsName when no ppsValue is given (for example "RB4" gives 4), from
    * ppsValue as hex with "0x" removed on the "mcu08" family, and otherwise from ppsValue with
    * letters stripped. A PPS name containing "I" makes the pin input-only; any other name makes it
    * both input and output.
    */
   public PinImpl(String name, String lat, String tris, String ansel, String wpu, String ppsName, String ppsValue, String iocName) {

      this.name = name;
      if (lat != null && lat.isEmpty()) {
         lat = null;
      }
      this.latName = lat;
      this.trisName = tris;
      this.anselName = ansel;
      this.wpuName = wpu;

      if (ppsName != null) {
         this.ppsName = ppsName;

         if (ppsValue == null) {
            this.ppsIndex = Integer.parseInt(ppsName.replaceAll("[aA-zZ]", ""));
         } else if(PCGManager.getManager().getDeviceFamily().equals("mcu08")){
            this.ppsIndex = Integer.parseInt(ppsValue.replaceAll("0x", ""), 16);
         } else {
            this.ppsIndex = Integer.parseInt(ppsValue.replaceAll("[aA-zZ]", ""));
         }

         if (ppsName.contains("I")) {
            this.isPPSInput = true;
            this.isPPSOutput = false;
         } else {
            this.isPPSInput = true;
            this.isPPSOutput = true;
         }
      }

      this.iocName = iocName;

      // ppsState starts as NOT_USED, so this sets the defaults without touching the shared
      // disabled lists; digital starts true only when the pin has no ANSEL.
      resetValues();

   }

   /**
    * A second number for the same package replaces the first.
    */
   public void addPackageNumber(String packageName, String number) {
      pinNumbers.put(packageName, number);
   }

   /**
    * Keys are lower-cased with the English locale so later lookups by module or manager name match
    * regardless of case. An alias named "vref" in any case gets "+" appended, which lets
    * checkForReference find it as Vref+.
    */
   public void addPinAlias(String module, PinAlias alias) {

      String aliasName = alias.getName();
      String key = module.toLowerCase(Locale.ENGLISH);

      if (aliasName.equalsIgnoreCase("vref")) {
         alias.setName(aliasName + "+");
      }

      List<PinAlias> list = pinAliases.get(key);
      if (list == null) {
         list = new ArrayList<>();
      }

      list.add(alias);
      pinAliases.put(key, list);

      // Recomputed on each power alias, so it is true only if no other module key exists yet at
      // that moment.
      if (key.equals(POWER_MODULE)) {
         isPowerPin = pinAliases.size() == 1;
      }

      if (key.equalsIgnoreCase(PinImpl.GPIO_MODULE)) {
         portPin = true;

         // On PIC18 device names whose pin name has a letter second, the port becomes a bit field,
         // for example "RA0" gives "PORTAbits.RA0"; every other GPIO pin uses its plain name.
         if(PCGManager.getManager().getDeviceName().contains("PIC18") && this.name != null && this.name.length() > 2 && Character.isLetter(this.name.charAt(1))){ //older device go here
            portName = "PORT" + this.name.charAt(1) + "bits." + this.name;
         }
         if (portName == null) {
            portName = this.name;
         }

      }

   }

   /**
    * Walks each module alias whose constraints are "configBit" with "alt" and that name this
    * config bit. When the required option equals the selected one, the alias joins the module's
    * available list (skipping names already there) and the pin goes into added. Otherwise the
    * alias leaves that list, the module key is dropped once the list is empty, and the pin goes
    * into removed. The return value reflects only the last variable handled.
    */
   public int handleConfigurationBitAlternate(ConfigurationBit configBit, Set<Pair<Module, Pin>> added,
           Set<Pair<Module, Pin>> removed) {
      int result = ALIAS_NO_CHANGE;

      if( availableModulePinAliasMap != null && modulePinAliasMap != null){
         Iterator<Map.Entry<Module,List<PinAlias>>> moduleIterator = modulePinAliasMap.entrySet().iterator();

         while(moduleIterator.hasNext()){
            Map.Entry<Module,List<PinAlias>> next = moduleIterator.next();
            Module module = next.getKey();
            List<PinAlias> aliasList = next.getValue();

            if(aliasList != null && !aliasList.isEmpty()){
               for(PinAlias pinAlias : aliasList){

                  List<Constraint> constraintList = pinAlias.getConstraintList("configBit","alt");
                  for(Constraint constraint : constraintList){
                     List<Pair<String,String>> variableList = constraint.getVariableList(configBit.getName());
                     for(Pair<String,String> variable : variableList){

                        if(variable.getValue2().equalsIgnoreCase(configBit.getSelectedOptionName())){
                           List<PinAlias> list;
                           if(availableModulePinAliasMap.containsKey(module)){
                              list = availableModulePinAliasMap.get(module);
                              boolean found = false;
                              for(PinAlias checkAlias: list){
                                 if(checkAlias.getName().equalsIgnoreCase(pinAlias.getName())){
                                    found = true;
                                 }
                              }
                              if(!found){
                                 list.add(pinAlias);
                              }
                           } else {
                              list = new ArrayList<>();
                              list.add(pinAlias);
                           }
                           // The put is needed for a newly created list and is harmless for an
                           // existing one.
                           availableModulePinAliasMap.put(module, list);
                           added.add(new Pair<>(module,(Pin)this));
                           result = ALIAS_ADDED;

                        } else {
                           if(availableModulePinAliasMap.containsKey(module)){
                              List<PinAlias> list = availableModulePinAliasMap.get(module);
                              list.remove(pinAlias);
                              if(list.isEmpty()){
                                 availableModulePinAliasMap.remove(module);
                              }
                              removed.add(new Pair<>(module,(Pin)this));
                              result = ALIAS_REMOVED;
                           }
                        }
                     }

                  }

               }


            }
         }
      }

      return result;
   }

   /**
    * Only manager aliases are checked, for "configBit" constraints with a "lock" variable for this
    * bit. A matching selected option adds the pin with the alias name to lockedPins, once per
    * match. A mismatch adds the pin to unlockedPins only once, so the caller can apply both lists.
    */
   public void handleConfigurationBitLock(ConfigurationBit configBit, List<Pair<Pin,String>> lockedPins,
           List<Pin> unlockedPins) {

      if (managerPinAliasMap != null) {
         Iterator<List<PinAlias>> listIterator = managerPinAliasMap.values().iterator();

         while (listIterator.hasNext()) {
            List<PinAlias> list = listIterator.next();

            for (PinAlias alias : list) {
               List<Constraint> constraintList = alias.getConstraintList("configBit");

               for (Constraint constraint : constraintList) {
                  List<Pair<String, String>> variableList = constraint.getVariableList(configBit.getName(), "lock");

                  for (Pair<String, String> variable : variableList) {
                     if (variable.getValue2().equalsIgnoreCase(configBit.getSelectedOptionName())) {
                        lockedPins.add(new Pair<>((Pin)this, alias.getName()));
                     } else {
                        if (!unlockedPins.contains((Pin)this)) {
                           unlockedPins.add((Pin)this);
                        }
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Releases per-pin state by cleaning every alias list and nulling the maps and names; the
    * static device tables are left to cleanUpClass.
    */
   public void cleanUp() {
      pinNumbers.clear();

      if (pinAliases != null) {
         Collection<List<PinAlias>> entrySet = pinAliases.values();
         cleanPinAliasList(entrySet);
         pinAliases.clear();
         pinAliases = null;
      }

      if (managerPinAliasMap != null) {
         Collection<List<PinAlias>> entrySet = managerPinAliasMap.values();
         cleanPinAliasList(entrySet);
         managerPinAliasMap.clear();
         managerPinAliasMap = null;
      }

      if (modulePinAliasMap != null) {
         Collection<List<PinAlias>> entrySet = modulePinAliasMap.values();
         cleanPinAliasList(entrySet);
         modulePinAliasMap.clear();
         modulePinAliasMap = null;
      }

      if (availableModulePinAliasMap != null) {
         Collection<List<PinAlias>> entrySet = availableModulePinAliasMap.values();
         cleanPinAliasList(entrySet);
         availableModulePinAliasMap.clear();
         availableModulePinAliasMap = null;
      }

      using = null;
      anselName = null;
      customName = null;
      iocName = null;
      latName = null;
      name = null;
      portName = null;
      trisName = null;
      wpuName = null;
      ppsName = null;
      ppsState = null;
      usedName = null;
   }

   /**
    * Order matters: managers claim their keys from pinAliases first, modules take theirs next, and
    * the leftovers are logged before pinAliases is nulled. This means it runs once per pin, after
    * all addPinAlias calls. checkForReference comes last because it reads the available module map
    * built here.
    */
   public void convertToPinAlias(FunctionalityManager[] managers, Module[] modules) {
      convertManagersToPinAlias(managers);
      convertModulesToPinAlias(modules);
      logPinAliasesNoteUsed();
      checkForReference();
   }

   private void convertManagersToPinAlias(FunctionalityManager[] managers) {
      managerPinAliasMap = new HashMap<>();

      if (!pinAliases.isEmpty()) {
         for (int i = 0; i < managers.length; i++) {
            // Names are lower-cased to match the keys used by addPinAlias; matched keys are
            // removed so modules and the unused-alias log never see them.
            String managerName = managers[i].getManagerName().toLowerCase(Locale.ENGLISH);
            List<PinAlias> list = pinAliases.get(managerName);

            if (list != null) {
               managerPinAliasMap.put(managers[i], list);
               pinAliases.remove(managerName);
            }
         }
      }
   }

   /**
    * For each module, the aliases declared on the pin are merged with the PPS function names that
    * apply to this pin, taking input functions if the pin can be PPS input and output functions if
    * it can be PPS output. The available map receives its own copy of each list, and modules that
    * end up with nothing get no key, so isUsedIn reports false for them.
    */
   private void convertModulesToPinAlias(Module[] modules) {
      modulePinAliasMap = new HashMap<>();
      availableModulePinAliasMap = new HashMap<>();
      for (int i = 0; i < modules.length; i++) {

         String moduleName = modules[i].getModuleName().toLowerCase(Locale.ENGLISH);

         List<PinAlias> moduleList = pinAliases.get(moduleName);
         List<PinAlias> aliasList = new ArrayList<>();
         if (moduleList != null) {
            pinAliases.remove(moduleName);
            aliasList.addAll(moduleList);

         }

         if(this.isPPSInput()){
            String[] in = getPPSFunctions(ppsInputMap,moduleName,ppsName);
            if (in != null) {
               for (String ppsInName : in) {
                  PinAlias ppsAlias = new PinAlias(ppsInName);
                  aliasList.add(ppsAlias);
               }
               // Every input function seen here is recorded once in the shared list, which
               // isPPSFunction and setUsingModule rely on.
               if (ppsInputFunctions == null){
                  ppsInputFunctions = new ArrayList<>();
               }
               for (String s : in){
                  if (!ppsInputFunctions.contains(s)) {
                     ppsInputFunctions.add(s);
                  }
               }
            }
         }

         if(this.isPPSOutput()){
            String[] out = getPPSFunctions(ppsOutputMap,moduleName,ppsName);
            if (out != null) {
               for (String ppsOutName : out) {
                  PinAlias ppsAlias = new PinAlias(ppsOutName);
                  aliasList.add(ppsAlias);
               }
            }
         }

         if (!aliasList.isEmpty()) {
            modulePinAliasMap.put(modules[i], aliasList);
            List<PinAlias> availableList = new ArrayList<>();
            availableList.addAll(aliasList);
            availableModulePinAliasMap.put(modules[i], availableList);
         }
      }
   }

   /**
    * Uses the first map entry whose module name matches without regard to case, and keeps the
    * functions whose ppsSupport list is empty or contains this pin's PPS name. Example: with
    * support ["RB4","RC2"], pin "RC2" gets the function and pin "RA0" does not. It returns an
    * empty array when the module is found but nothing fits, and null when the module is absent.
    */
   private static String[] getPPSFunctions(Map<Module, List<PPSAlias>> map, String moduleName, String ppsName){

      Set<Map.Entry<Module, List<PPSAlias>>> set = map.entrySet();

         if (set != null) {
            for (Map.Entry<Module, List<PPSAlias>> entry : set) {
               if (entry.getKey().getModuleName().equalsIgnoreCase(moduleName)) {
                  List<PPSAlias> list = entry.getValue();
                  List<String> functionList = new ArrayList<>();
                  for (int idx = 0; idx < list.size(); idx++) {
                     PPSAlias ppsAlias = list.get(idx);

                     boolean use = false;
                     List<String> ppsPinList = ppsAlias.getAvailablePinList();
                     if (ppsPinList.isEmpty()) {
                        use = true;
                     } else {
                        for (String ppsPinName : ppsPinList) {
                           if (ppsPinName.equals(ppsName)) {
                              use = true;
                           }
                        }
                     }
                     if (use) {
                        functionList.add(ppsAlias.getName());
                     }
                  }
                  String[] retVal = new String[functionList.size()];
                  for(int i = 0; i < functionList.size(); i++){
                     retVal[i] = functionList.get(i);
                  }
                  return retVal;
               }
            }
         }
      return null;
   }

   /**
    * Keys still present belong to modules that no manager or module claimed; GPIO keys are
    * expected to stay unclaimed and so are not logged.
    */
   private void logPinAliasesNoteUsed() {
      if (!pinAliases.isEmpty()) {
         Iterator<String> iterator = pinAliases.keySet().iterator();
         while (iterator.hasNext()) {
            String moduleName = iterator.next();
            if (moduleName.toLowerCase(Locale.ENGLISH).equals(PinImpl.GPIO_MODULE) == false) {
               Logger.getLogger("MCCLog").log(PCGParserInterface.INFO,
                                              "Pin {0} is declared as having functionality in {1} but this module is not declared in the device xml file ",
                                              new Object[]{name, moduleName});
            }
         }
      }

      pinAliases.clear();
      pinAliases = null;
   }

   /**
    * Matches ignore case and cover only the available module aliases, including those renamed from
    * "vref" by addPinAlias.
    */
   private void checkForReference() {
      if (isAlso("Vref+") || isAlso("Vref-")) {
         isReference = true;
      }
   }

   /**
    * The register holding this pin's analog select bit, found by the pin's ANSEL name in the table
    * from loadAnalog.
    */
   @Override
   public String getAnalogSFR() {
      if (anselName != null) {
         AnalogManager manager = analogMap.get(anselName);
         if (manager != null) {
            return manager.sfr;
         }
      }
      return null;
   }

   /**
    * Returns the bits to write so the register matches the chosen mode. analogSet means a set bit
    * selects analog. Example with mask 8 and analogSet true: a digital pin gives 0 and an analog
    * pin gives 8. With analogSet false the results are swapped.
    */
   @Override
   public int getAnalogSFRBitField() {

      if (anselName != null) {
         AnalogManager manager = analogMap.get(anselName);
         if (manager != null) {
            if (digital) {
               if (manager.analogSet) {
                  return 0;
               }
               return (int)manager.mask;
            }
            if (manager.analogSet) {
               return (int)manager.mask;
            }
            return 0;
         }
      }
      return 0;
   }

   @Override
   public String getAnselName() {
      return anselName;
   }

   @Override
   public String getCustomName() {
      return customName;
   }

   @Override
   public void setCustomName(String customName) {
      String oldname = this.customName;
      this.customName = customName;
      firePropertyChange("customName", oldname, this.customName);
   }

   /**
    * Makes the name usable in a macro, for example "Vref+" becomes "VrefPos" and "AN-" becomes
    * "ANNeg".
    */
   public String getCustomNameForDefine() {
      if (customName != null) {
         String defineName = customName;

         if (defineName.contains("+")) {
            defineName = defineName.replace("+", "Pos");
         }

         if (defineName.contains("-")) {
            defineName = defineName.replace("-", "Neg");
         }

         return defineName;
      }
      return null;
   }

   @Override
   public void setDigital(boolean value) {
      boolean oldVal = this.digital;
      this.digital = value;
      firePropertyChange("customName", oldVal, this.digital);
   }

   @Override
   public PinDirection getDirection() {
      return this.direction;
   }

   @Override
   public void setDirection(PinDirection direction) {
      PinDirection oldVal = this.direction;
      this.direction = direction;
      firePropertyChange("direction", oldVal, this.direction);
   }

   @Override
   public boolean getHasAnsel() {
      return anselName != null;
   }

   @Override
   public boolean getHasLat() {
      return latName != null;
   }

   @Override
   public boolean getHasPort() {
      return portName != null;
   }

   @Override
   public boolean getHasTris() {
      return trisName != null;
   }

   @Override
   public boolean getHasWPU() {
      return wpuName != null;
   }

   @Override
   public boolean hasWpu() {
      return getHasWPU();
   }

   @Override
   public int getIOCEdge() {
      return iocEdge;
   }

   @Override
   public void setIOCEdge(int iocEdge) {
      int oldIOCEdge = this.iocEdge;
      this.iocEdge = iocEdge;
      firePropertyChange("ioc", oldIOCEdge, iocEdge);
   }

   @Override
   public String getIOCName() {
      return iocName;
   }

   /**
    * Only OUTPUT and BIDIRECTIONAL_OUTPUT give "OUTPUT"; every other value, null included, gives
    * "INPUT".
    */
   @Override
   public String getDirectionString() {
      return (this.direction != Pin.OUTPUT && this.direction != Pin.BIDIRECTIONAL_OUTPUT)
              ? "INPUT"
              : "OUTPUT";
   }

   @Override
   public boolean isSetAsDigital() {
      return (this.digital) ? true : false;
   }

   @Override
   public String getLatName() {
      return latName;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getFunctionName() {
      return usedName;
   }

   /**
    * Returns null rather than an empty array when the module has no available aliases or
    * conversion has not run.
    */
   @Override
   public String[] getNamesInModule(Module module) {
      String[] returnName = null;
      if(availableModulePinAliasMap != null){
         List<PinAlias> list = availableModulePinAliasMap.get(module);
         if (list != null && !list.isEmpty()) {
            returnName = new String[list.size()];
            for (int idx = 0; idx < list.size(); idx++) {
               PinAlias alias = list.get(idx);
               returnName[idx] = alias.getName();
            }
         }
      }
      return returnName;
   }

   @Override
   public int getPPSIndex() {
      return ppsIndex;
   }

   @Override
   public String getPPSName() {
      return ppsName;
   }

   @Override
   public String getPackageName() {
      return selectedPackage;
   }

   /**
    * A copy, so callers cannot change the shared package array.
    */
   @Override
   public String[] getPackageNames(){
      return Arrays.copyOf(packages, packages.length);
   }

   /**
    * Null when no package is selected or the pin has no number for it.
    */
   @Override
   public String getPinNumber() {
      return pinNumbers.get(selectedPackage);
   }

   @Override
   public String getPinNumber(String packageName) {
      return pinNumbers.get(packageName);
   }

   @Override
   public String getPortName() {
      return portName;
   }

   public void setPossibleIOC(int ioc) {
      this.possibleIocEdge = ioc;
   }

   /**
    * Two or more uppercase hex digits with a "0x" prefix, for example 10 gives "0x0A".
    */
   @Override
   public String getRegisterSelectValue() {
      return "0x" + String.format("%02X", this.selectValue);

   }

   @Override
   public void setRegisterSelectValue(int registerSelectValue) {
      this.selectValue = registerSelectValue;
   }

   @Override
   public int getRegisterSelectValueInteger() {
      return selectValue;
   }

   @Override
   public String getStartingValueString() {

      if (startingValue) {
         return "HIGH";
      } else {
         return "LOW";
      }
   }

   @Override
   public boolean getStartingValue() {
      return startingValue;
   }

   @Override
   public void setStartingValue(boolean startingValue) {
      boolean oldVal = this.startingValue;
      this.startingValue = startingValue;
      firePropertyChange("customName", oldVal, this.startingValue);
   }

   @Override
   public String getTrisName() {
      return trisName;
   }

   @Override
   public Module getUsingModule() {
      return using;
   }

   public void setUsingModule(Module reference) {
      setUsingModule(reference, null);
   }

   @Override
   public boolean isWpuEnabled() {
      return wpuEnable;
   }

   @Override
   public void enableWpu(boolean enable) {
      boolean oldVal = this.wpuEnable;
      this.wpuEnable = enable;
      firePropertyChange("customName", oldVal, this.wpuEnable);
   }

   @Override
   public String isWpuEnabledString() {
      if (this.wpuEnable) {
         return "ENABLED";
      }
      return "DISABLED";
   }

   @Override
   public String getWpuName() {
      return wpuName;
   }

   /**
    * INPUT and OUTPUT each give one line. DUAL_STATE skips the input line only for OUTPUT
    * direction and the output line only for INPUT direction, so other directions get both lines. A
    * pin with no PPS assignment yields a #warning line instead of an assignment.
    */
   @Override
   public List<String> getPPSRegisterNames(){
      List<String> list = new ArrayList<>();
      switch(ppsState){

         case INPUT:
            list.add(createPPSInputRegister());
            break;
         case OUTPUT:
            list.add(createPPSOutputRegister());
            break;
         case DUAL_STATE:
            if(this.direction != OUTPUT){
               list.add(createPPSInputRegister());
            }
            if(this.direction != INPUT){
               list.add(createPPSOutputRegister());
            }
            break;
         default:
            list.add("#warning This pin does not have a PPS value");
            break;
      }
      return list;
   }

   @Override
   public boolean hasIOC() {
      return this.iocName != null;
   }

   /**
    * Unlike the positive and negative checks, the edgeless check also needs an IOC register name.
    */
   @Override
   public boolean hasIOCEdgeless() {

      return (this.possibleIocEdge == 4
              || this.possibleIocEdge == 0) && hasIOC();
   }

   @Override
   public boolean hasIOCNegative() {
      return this.possibleIocEdge == 3
              || this.possibleIocEdge == 2;
   }

   @Override
   public boolean hasIOCPositive() {
      return this.possibleIocEdge == 3
              || this.possibleIocEdge == 1;
   }

   @Override
   public boolean isAlso(String name) {
      return isAlso(availableModulePinAliasMap, name);
   }

   /**
    * Searches only manager aliases, so it relies on convertToPinAlias having built
    * managerPinAliasMap.
    */
   @Override
   public boolean isAlsoManagerPin(String name) {
      Iterator<List<PinAlias>> listIterator = managerPinAliasMap.values().iterator();
      while(listIterator.hasNext()){
         List<PinAlias> list = listIterator.next();
         for(PinAlias alias: list){
            if(alias.getName().equalsIgnoreCase(name)){
               return true;
            }
         }
      }
      return false;
   }

   /**
    * The name must be in the module's available list and not taken by another pin. A function that
    * is both a PPS input function and has an output number also needs a pin that can be PPS input
    * and output; for any other function, being listed is enough.
    */
   public boolean isAvailableAs(String functionName, Module module) {
      if(availableModulePinAliasMap != null){
         List<PinAlias> list = availableModulePinAliasMap.get(module);
         if (list != null && !list.isEmpty()) {
            String[] staticAlias = new String[list.size()];

            for (int idx = 0; idx < list.size(); idx++) {
               PinAlias pinAlias = list.get(idx);
               staticAlias[idx] = pinAlias.getName();
            }

            if (ArraysUtils.arrayContains(staticAlias, functionName) && !isPPSDisabled(module, functionName)) {
               if (ppsInputFunctions == null
                       || !ppsInputFunctions.contains(functionName)
                       || ppsOutputFunctionNumber == null
                       || ppsOutputFunctionNumber.get(functionName) == null) {
                  return true;
               } else {
                  if (isPPSInput && isPPSOutput) {
                     return true;
                  }
               }

            }
         }
      }
      return false;
   }

   @Override
   public boolean isExternalReference() {
      return isReference;
   }

   @Override
   public boolean isFree() {
      return using == null;
   }

   @Override
   public boolean isLocked() {
      return isLocked;
   }

   @Override
   public boolean isPPS() {
      return ppsIndex != -1;
   }

   @Override
   public boolean isPPSInput() {
      return isPPSInput;
   }

   @Override
   public boolean isPPSOutput() {
      return isPPSOutput;
   }

   @Override
   public boolean isPPSUsed() {
      return ppsState != PPSState.NOT_USED;
   }

   @Override
   public boolean isPowerPin() {
      return isPowerPin;
   }

   @Override
   public boolean isPortPin() {
      return portPin;
   }

   /**
    * Applies the same tests as isAvailableAs: listed for the module, not disabled, and for a
    * function with both PPS roles, a pin capable of both.
    */
   public boolean isUsableAs(String functionName, Module module) {
      if(availableModulePinAliasMap != null){
         List<PinAlias> list = availableModulePinAliasMap.get(module);
         if (list != null && !list.isEmpty()) {
            String[] staticAlias = new String[list.size()];
            for (int idx = 0; idx < list.size(); idx++) {
               PinAlias pinAlias = list.get(idx);
               staticAlias[idx] = pinAlias.getName();
            }
            if (ArraysUtils.arrayContains(staticAlias, functionName) && !isPPSDisabled(module, functionName)) {
               if (ppsInputFunctions == null
                       || !ppsInputFunctions.contains(functionName)
                       || ppsOutputFunctionNumber == null
                       || ppsOutputFunctionNumber.get(functionName) == null) {
                  return true;
               } else {
                  if (isPPSInput && isPPSOutput) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * A key exists only for modules with at least one available alias, so configuration-bit removal
    * can make this false.
    */
   public boolean isUsedIn(Module moduleName) {
      return availableModulePinAliasMap.containsKey(moduleName);
   }

   /**
    * Only the lock flag and the displayed name change; the owning module is left as it is.
    */
   public void lockPin(String lockName) {
      this.isLocked = true;
      this.customName = lockName;
   }

   /**
    * The function is returned to the shared disabled lists before using and usedName are cleared,
    * because those lists are looked up by the owning module and the function name. It is final
    * because the constructor calls it. Afterwards the pin is an input driven low, digital only
    * when it has no ANSEL, with select value -1 and no IOC edge.
    */
   public final void resetValues() {
      List<String> in = disabledPPSInput.get(using);
      List<String> out = disabledPPSOutput.get(using);
      if (ppsState == PPSState.DUAL_STATE) {
         in.remove(this.usedName);
         out.remove(this.usedName);
      } else if (ppsState == PPSState.INPUT) {
         in.remove(this.usedName);
      } else if (ppsState == PPSState.OUTPUT) {
         out.remove(this.usedName);
      }
      ppsState = PPSState.NOT_USED;
      direction = Pin.INPUT;
      startingValue = false;
      customName = null;
      digital = (anselName == null);
      wpuEnable = false;
      using = null;
      usedName = null;
      selectValue = -1;
      iocEdge = 0;
   }

   /**
    * For PPS pins, the function is marked taken for the module in the input list, the output list,
    * or both, and ppsState follows. Example: a function that is both an input function and has an
    * output number gives DUAL_STATE. Disabled entries from an earlier assignment are only removed
    * by resetValues.
    */
   public void setUsingModule(Module reference, String pinName) {
      using = reference;
      ppsState = PPSState.NOT_USED;
      this.usedName = pinName;
      if(isPPS()){
         if(ppsInputFunctions.contains(usedName)){
            disableModulePPSFunction(disabledPPSInput, using, usedName);
            ppsState = PPSState.INPUT;
         }
         if(ppsOutputFunctionNumber.containsKey(usedName)){
            disableModulePPSFunction(disabledPPSOutput, using, usedName);
            ppsState = ppsState == PPSState.NOT_USED ? PPSState.OUTPUT : PPSState.DUAL_STATE;
         }
      }
   }

   /**
    * resetValues also clears the custom name that lockPin set.
    */
   public void unlockPin() {
      resetValues();
      isLocked = false;
   }

   /**
    * One static listener serves every pin; events are dropped when none is set, and the pin is the
    * event source.
    */
   protected void firePropertyChange(String property, Object oldVal, Object newVal) {
      if (changeListener != null) {
         PropertyChangeEvent event = new PropertyChangeEvent((Pin)this, property, oldVal, newVal);
         changeListener.propertyChange(event);
      }
   }

   /**
    * A taken function counts as disabled for every pin, including the pin that holds it.
    */
   boolean isPPSDisabled(Module module, String functionName) {

      if (disabledPPSInput != null) {
         List<String> disabledList = disabledPPSInput.get(module);
         if (disabledList != null && disabledList.contains(functionName)) {
            return true;
         }
      }

      if (disabledPPSOutput != null) {
         List<String> disabledList = disabledPPSOutput.get(module);
         if (disabledList != null && disabledList.contains(functionName)) {
            return true;
         }
      }

      return false;
   }

   private String createPPSInputRegister() {

      boolean found = false;

      // Tries the plain field, a "0" suffixed one, a numberless one and finally the remapped name.
      String ppsField = usedName + (PCGManager.getManager().isMCU16() ? "R" : "PPS");
      // The field name uses suffix "R" on 16-bit devices and "PPS" otherwise, so function "INT0"
      // looks for "INT0PPS" on other devices.
      found = data.containsSetting(ppsField);
      if (!found && !data.containsSetting(ppsField)) {
         if (data.containsSetting(ppsField + "0")) {
            ppsField = ppsField + "0";
            found = true;
         }
      }

      if (!found && PCGManager.getManager().isMCU08()) {
         // 8-bit devices strip every digit, so "INT0PPS" becomes "INTPPS", and "INTPPS0" is tried
         // next.
         String ppsFieldNoNumbers = ppsField.replaceAll("[0-9]", "");
         if (data.containsSetting(ppsFieldNoNumbers)) {
            ppsField = ppsFieldNoNumbers;
            found = true;
         } else if (data.containsSetting(ppsFieldNoNumbers + "0")) {
            ppsField = ppsFieldNoNumbers + "0";
            found = true;
         }

      }

      if (!found && !data.containsSetting(ppsField)) {
         // The remapped function name replaces usedName in the field and is then tried with the
         // "0" suffix.
         if (ppsRemap != null) {
            String remap = ppsRemap.get(usedName);
            if (remap != null) {
               ppsField = remap + (PCGManager.getManager().isMCU16() ? "R" : "PPS");
            }
         }

         if (!found && !data.containsSetting(ppsField)) {
            if (data.containsSetting(ppsField + "0")) {
               ppsField = ppsField + "0";
            }
         }

         // On 16-bit devices, a function name containing "IN" after its first character uses the
         // text before the last "IN" plus "R", which replaces any remap result; for example
         // "FOOIN" gives "FOOR".
         if (PCGManager.getManager().isMCU16()) {
            int inIdx = usedName.lastIndexOf("IN");
            if (inIdx > 0 && inIdx < usedName.length()) {
               ppsField = usedName.substring(0, inIdx);
               ppsField = ppsField + "R";
            }
         }

      }

      // Fails rather than emit an assignment to a field the device data does not define.
      if (!data.containsSetting(ppsField)) {
         throw new IllegalStateException("The PPS Input Field is not valid. The field " + ppsField + " does not map to a SFR");
      }

      // Input routing writes this pin's PPS index into the function's register.
      return makeAssignment(ppsField, this.ppsIndex);
   }

   private String createPPSOutputRegister() {

      // The output field is named after the pin, not the function, for example "RB4PPS" or, on
      // 16-bit devices, "RB4R".
      String ppsField = ppsName + (PCGManager.getManager().isMCU16() ? "R" : "PPS");
      if (!data.containsSetting(ppsField)) {
         if (data.containsSetting(ppsField + "0")) {
            ppsField = ppsField + "0";
         }
      }

      if (!data.containsSetting(ppsField)) {
         throw new IllegalStateException("The PPS Output Field is not valid. The field " + ppsField + " does not map to a SFR");
      }

      // Output routing writes the function's output number into the pin's register, the reverse of
      // the input case.
      return makeAssignment(ppsField, ppsOutputFunctionNumber.get(this.usedName));

   }

   /**
    * Builds a line of C such as "Rbits.F = 0x05;    // pin->module:function" for register R and
    * field F. Device names PIC16F1614, 1615, 1618, 1619 and their LF forms get the register name
    * alone in place of "Rbits.F". The trailing comment records the pin, the owning module and the
    * function.
    */
   private String makeAssignment(String ppsName, int assignedValue) {

      String device = PCGManager.getManager().getDeviceName();
      String ppsRegister = data.getRegisterForSetting(ppsName).getName();

      StringBuilder assign = new StringBuilder();
      if (device.matches("PIC16L?F161[4589]")) {
         assign.append(ppsRegister);
      } else {
         assign.append(ppsRegister);
         assign.append("bits.");
         assign.append(ppsName);
      }

      assign.append(" = ");
      assign.append(String.format("0x%02X;", assignedValue));
      assign.append(String.format("    // %s->%s:%s", name, using.getModuleName(), usedName));

      return assign.toString();
   }

   /**
    * Name matching ignores case and covers every module's list.
    */
   private boolean isAlso(Map<Module, List<PinAlias>> map, String name) {

      Iterator<List<PinAlias>> iterator = map.values().iterator();
      while (iterator.hasNext()) {
         List<PinAlias> list = iterator.next();
         for (PinAlias pinAlias : list) {
            if (pinAlias.getName().equalsIgnoreCase(name)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Adds the function to the module's disabled list, creating the list on
    * first use and skipping duplicates.
    */
   private void disableModulePPSFunction(Map<Module, List<String>> disabledMap, Module m, String function) {

      // The new list goes into the map before the function is added, so later calls and
      // resetValues find the same list.
      List<String> list = disabledMap.get(m);
      if (list == null) {
         list = new ArrayList<>();
         disabledMap.put(m, list);
      }

      if (!list.contains(function)) {
         list.add(function);
      }
   }

   /**
    * One analog select bit from loadAnalog: its register name, a single-bit mask, and whether a
    * set bit means analog.
    */
   static class AnalogManager {

      boolean analogSet;
      long mask;
      String sfr;
   }

}

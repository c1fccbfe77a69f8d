/*
 * Gives Swing views read-only access to the pin and module data kept by one static
 * PinManagerModel, as the base of concrete table models. Pins are addressed either by position in
 * the manager's pinVector or by their package pin-number string, which is searched in pinVector
 * and then in powerPins. Modules are addressed by position in deviceModules or usedModules, or by
 * name. Most queries fall back to null, 0, -1 or false while no manager is set. The involved
 * decision is isClickable, which checks locking, pin functions and, on APFCON devices, the
 * selection settings of the data model.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public abstract class PinViewerModel extends AbstractTableModel {
    /**
     * Shared by every PinViewerModel instance; each query reads the manager's pinVector,
     * powerPins, deviceModules, usedModules and pinsPerModule through this one reference.
     */
    static PinManagerModel instance;

    /**
     * Returns the pin's function name only when the module using the pin has exactly the given
     * name; a free pin, another module or an out-of-range index gives null.
     */
    public String getCurrentUsedName(int pin, String module) {
        if (instance == null) {
            return null;
        } else if (pin < instance.pinVector.length && pin > -1) {
            Pin p = instance.pinVector[pin];
            if (p.getUsingModule() != null && p.getUsingModule().getModuleName().equals(module)) {
                return p.getFunctionName();
            }
        }
        return null;
    }

    /*
     Non-Data Model specific methods for views to get data from the manager model. Separation between data model and view
     */
    /**
     * Identifies the name of the device module
     */
    public String getDeviceModuleName(int index) {
        if (instance == null) {
            return null;
        } else if (index < instance.deviceModules.length) {
            return instance.deviceModules[index].getModuleName();
        } else {
            return null;
        }
    }

    /**
     * gets the Number of device modules of the currently loaded device
     */
    public int getNumberOfDeviceModules() {
        if (instance == null) {
            return 0;
        } else {
            return instance.deviceModules.length;
        }
    }

    /**
     * Gets the number of pins of the device that are not power pins.
     */
    public int getNumberOfNonPowerPins() {
        if (instance == null) {
            return 0;
        } else {
            // Only pinVector is scanned, so pins held in the separate powerPins array are never
            // counted here.
            Pin[] vector = instance.pinVector;
            int totalPins = 0;
            for (int i = 0; i < vector.length; i++) {
                if (!vector[i].isPowerPin()) {
                    totalPins++;
                }
            }
            return totalPins;
        }
    }

    public int getNumberOfPins() {
        if (instance == null) {
            return 0;
        } else {
            return instance.pinVector.length;
        }
    }

    /**
     * Gets the total number of pins of the device.
     */
    public int getTotalNumberOfPins() {
        int totalNumberOfPins = 0;
        try {
            // Any exception, such as a null manager or a null array, is swallowed and leaves the
            // count at 0.
            totalNumberOfPins = instance.pinVector.length + instance.powerPins.length;
        } catch (Throwable e) {
        }// no pin data available
        return totalNumberOfPins;
    }

    /**
     * Gets the number of modules used.
     */
    public int getNumberOfUsedModules() {
        if (instance == null) {
            return 0;
        } else {
            return instance.usedModules.size();
        }
    }

    public String getPinCompleteToolTip(int pinIndex) {
        if (instance == null || pinIndex < 0 || pinIndex >= instance.pinVector.length) {
            return null;
        } else {
            Pin pin = instance.pinVector[pinIndex];
            StringBuilder tooltip = new StringBuilder("Pin " + pin.getName() + "<br>");
            // A free pin that is locked is reported as used, with its custom name.
            if (pin.isFree() && !pin.isLocked()) {
                tooltip.append("Pin is unused\n");
            } else {
                tooltip.append("Pin is used as ").append(pin.getCustomName()).append("\n");
            }
            if (pin.getHasAnsel()) {
                tooltip.append("Pin is: ").append(pin.isSetAsDigital() ? "Digital" : "Analog").append("\n");
            }
            if (pin.getHasWPU()) {
                tooltip.append("Weak pull-up is: ").append(pin.isWpuEnabled() ? "Enabled" : "Disabled").append("\n");
            }
            // OUTPUT and BIDIRECTIONAL_OUTPUT both show as "Output"; every other direction shows
            // as "Input".
            tooltip.append("Direction: ").append((pin.getDirection() == Pin.OUTPUT || pin.getDirection() == Pin.BIDIRECTIONAL_OUTPUT) ? "Output" : "Input").append("\n");
            tooltip.append("Start value: ").append(pin.getStartingValue() ? "High" : "Low").append("\n");
            return tooltip.toString();
        }
    }

    public String getPinCustomName(int pinIndex) {
        if (instance == null || pinIndex < 0 || pinIndex >= instance.pinVector.length) {
            return null;
        } else {
            return instance.pinVector[pinIndex].getCustomName();
        }
    }

    /**
     * Provides a map of modules into lists of pin indexes
     */
    public Map<String, List<Integer>> getPinFunctionalitiesPerModule() {
        if (instance != null) {
            // The manager's own map is returned, so changes made by a caller reach the manager.
            return instance.pinsPerModule;
        } else {
            return null;
        }
    }

    /*
     * Gets the index of the pin in the list of all pins*/
    public int getPinIndex(String pinName) {
        if (instance != null && pinName != null) {
            // Case-sensitive scan where the first equal name wins; -1 means no pin has that name
            // or no manager is set.
            for (int i = 0; i < instance.pinVector.length; i++) {
                if (instance.pinVector[i].getName().equals(pinName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Gets the name of the pin with specified index
     */
    public String getPinName(int index) {
        if (instance == null) {
            return null;
        } else if (index < instance.pinVector.length) {
            return instance.pinVector[index].getName();
        } else {
            return null;
        }
    }

    /**
     * Returns the pin name given a pin number, also taking into account power pins
     */
    public String getPinNameForPackageIndex(String index) {
        // The string is compared with each pin's package number, not with an array position;
        // pinVector is searched before powerPins, and the first match wins.
        if (instance != null) {
            Pin[] pins = instance.pinVector;
            for (Pin pin : pins) {
                String pinNumber = pin.getPinNumber();
                if (pinNumber != null && pinNumber.equals(index)) {
                    return pin.getName();
                }
            }

            //power pins
            pins = instance.powerPins;
            for (Pin pin : pins) {
                String pinNumber = pin.getPinNumber();
                if (pinNumber != null && pinNumber.equals(index)) {
                    return pin.getName();
                }
            }
        }
        return null;
    }

    /*
     * Returns null if there is no selected module or the pin is free */
    public String getPinNameForTooltip(int index, int moduleIndex) {
        if (instance == null) {
            return null;
        } else if (index < instance.pinVector.length && index > -1) {
            // moduleIndex is only tested for being non-negative; it is not used to choose a
            // module.
            if (moduleIndex > -1) {
                Pin pin = instance.pinVector[index];
                if (pin.isFree()) {
                    return null;
                } else {
                    // A custom name takes priority; the function name is the fallback when none is
                    // set.
                    String re = pin.getCustomName();
                    if (re != null) {
                        return re;
                    } else {
                        return pin.getFunctionName();
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String[] getPinNamesInModule(int index, String modulename) {
        if (instance == null) {
            return null;
        } else if (index < instance.pinVector.length && index > -1) {
            // The module name is turned into a deviceModules position, and -1 from that lookup
            // gives null.
            int val = instance.getDeviceModuleIndex(modulename);
            if (val > -1) {
                return instance.pinVector[index].getNamesInModule(instance.deviceModules[val]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getPinNumber(int index) {
        if (instance == null) {
            return null;
        } else if (index < instance.pinVector.length) {
            return instance.pinVector[index].getPinNumber();
        } else {
            return null;
        }
    }

    public String getPinNumber(String pinName) {
        if (instance == null || pinName == null) {
            return null;
        }
        // Same name match as getPinIndex, but it returns the package number instead of the
        // position.
        for (Pin pin : instance.pinVector) {
            if (pin.getName().equals(pinName)) {
                return pin.getPinNumber();
            }
        }
        return null;
    }

    public int getSelectedModuleIndex(int pinIndex) {
        // The result is a position in usedModules, or -1 when the pin is out of range, unused, or
        // there is no manager.
        int index = -1;
        if (instance != null) {
            Pin[] pinVector = instance.pinVector;
            if (pinIndex < pinVector.length && pinIndex > -1) {
                Module usingModule = pinVector[pinIndex].getUsingModule();
                if (usingModule != null) {
                    index = instance.getUsedModuleIndex(usingModule.getModuleName());
                }
            }
        }
        return index;
    }

    public int getUsedModuleIndex(String moduleName) {
        // Unlike most queries here, this one does not check for a missing manager first.
        return instance.getUsedModuleIndex(moduleName);
    }

    public String getUsedModuleName(int index) {
        if (instance == null) {
            return null;
        } else if (index < instance.usedModules.size()) {
            return instance.usedModules.get(index).getModuleName();
        } else {
            return null;
        }
    }

    public String getUsedPinNameForPackageIndex(String index) {
        if (instance != null) {
            Pin[] pins = instance.pinVector;
            // Only pinVector is searched; the first pin with the number returns its custom or
            // function name, even when that pin is free.
            for (Pin pin : pins) {
                String pinNumber = pin.getPinNumber();
                if (pinNumber != null && pinNumber.equals(index)) {
                    String re = pin.getCustomName();
                    if (re != null) {
                        return re;
                    } else {
                        return pin.getFunctionName();
                    }
                }
            }
        }
        return null;
    }

    public boolean isPinLockedFromPackageIndex(String index) {
        if (instance != null) {
            Pin[] pins = instance.pinVector;
            for (Pin pin : pins) {
                String pinNumber = pin.getPinNumber();
                if (pinNumber != null && pinNumber.equals(index)) {
                    return pin.isLocked();
                }
            }
        }
        return false;
    }

    /*
     * Checks if the device has PPS.
     */
    public boolean hasPPSPins(String moduleName) {
        // The answer comes from the device-wide flag only.
        return instance.hasPPS;
    }

    /*
     * APFCON lookup is not supported; always returns false.
     */
    public boolean isApfconDevice(int pinIndex, int moduleIndex, String functionName) {
        return false;
    }

    /*
     * APFCON lookup is not supported; always returns false.
     */
    public boolean isApfconUsed(int pinIndex, int used, String functionName) {
        return false;
    }

    /**
     * A pin is clickable for a function of the used module at position used when it is unlocked
     * and either free and usable for that function, or already taken by that same module for that
     * same function.
     */
    public boolean isClickable(int pinIndex, int used, String functionName) {
        if (instance != null) {
            Pin[] pinVector = instance.pinVector;
            List<Module> modules = instance.usedModules;
            if (pinIndex < pinVector.length && pinIndex > -1 && used > -1 && used < modules.size()) {
                Pin pin = pinVector[pinIndex];
                // Locked pins are never clickable, whatever module or function is asked for.
                if (!pin.isLocked()) {
                    if (pin.getUsingModule() == null) {
                        Module module = modules.get(used);
                        String[] names = pin.getNamesInModule(module);
                        // The pin must be a PinImpl for this check, and it must have names in the
                        // module before isUsableAs is consulted.
                        boolean clickable = (names != null && ((PinImpl) instance.pinVector[pinIndex]).isUsableAs(functionName, module));

                        if (clickable && instance.getHasAPFCON()) {
                            // The APFCON selection setting is looked up first as the function name
                            // plus "SEL", for example "TX" gives "TXSEL", and then by alias, in
                            // which case the real setting name is used.
                            String settingName = functionName + "SEL";
                            String moduleName = module.getModuleName();
                            boolean contains;
                            contains = instance.getDataModel().containsSetting(settingName);
                            if (!contains) {
                                contains = instance.getDataModel().containsSettingByAlias(settingName);
                                if (contains) {
                                    settingName = instance.getDataModel().getSettingByAlias(settingName).getName();
                                }
                            }
                            // the function is not clickable if another pin already has it selected in the same module
                            for (int j = 0; j < names.length; j++) {
                                if (!contains) {
                                    settingName = names[j] + "SEL";
                                    contains = (!instance.isFunctionUsed(moduleName, names[j]) && instance.getDataModel().containsSetting(settingName));
                                }
                                if (!contains) {
                                    settingName = functionName + names[j] + "SEL";
                                    contains = (!instance.isFunctionUsed(moduleName, names[j]) && instance.getDataModel().containsSetting(settingName));
                                }
                                if (contains) {
                                    Setting setting = instance.getDataModel().getSetting(settingName);
                                    // Each option of the selection setting names a pin; if a
                                    // different pin is already taken by this module for this same
                                    // function, the function cannot be chosen here.
                                    Iterator<Option> optionsIterator = setting.getOptionsIterator();
                                    while (optionsIterator.hasNext()) {
                                        Option next = optionsIterator.next();
                                        String name1 = next.getName();
                                        if (!name1.equals(pin.getName())) {
                                            Pin pin1 = instance.getPin(name1);
                                            Module usingModule = pin1.getUsingModule();
                                            String usedName = pin1.getFunctionName();
                                            if (usingModule != null && usingModule == module && usedName.equals(functionName)) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        return clickable;
                    } else {
                        // For a pin already in use, the comparison is case-insensitive and
                        // requires the very same Module object.
                        Module module = modules.get(used);
                        String usedName = pin.getFunctionName();
                        return (pin.getUsingModule() == module && usedName.equalsIgnoreCase(functionName));
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isFunctionUsed(String moduleName, String functionName) {
        if (instance != null) {
            return instance.isFunctionUsed(moduleName, functionName);
        } else {
            // Without a manager every function is reported as used.
            return true;
        }
    }

    /*
     * Checks if the device has PPS and the pin is a PPS pin
     */
    public boolean isPPSPin(int pinIndex) {
        // No bounds or null check is made, so a missing manager or a bad index throws.
        return instance.hasPPS && instance.pinVector[pinIndex].isPPS();
    }

    public boolean isPinAlso(int pinIndex, String name) {
        if (instance == null) {
            return false;
        } else if (pinIndex < instance.pinVector.length && pinIndex > -1) {
            return instance.pinVector[pinIndex].isAlso(name);
        } else {
            return false;
        }
    }

    public boolean isPowerPin(String packageIndex) {
        // Searched in the same order as getPinNameForPackageIndex; an unknown package number gives
        // false.
        Pin[] pins = instance.pinVector;
        for (Pin pin : pins) {
            String pinNumber = pin.getPinNumber();
            if (pinNumber != null && pinNumber.equals(packageIndex)) {
                return pin.isPowerPin();
            }
        }

        //power pins
        pins = instance.powerPins;
        for (Pin pin : pins) {
            String pinNumber = pin.getPinNumber();
            if (pinNumber != null && pinNumber.equals(packageIndex)) {
                return pin.isPowerPin();
            }
        }
        return false;
    }

    public boolean isSelectedUsedModules(int pinIndex, int usedModuleIndex, String functionName) {
        if (instance != null) {
            Pin[] pinVector = instance.pinVector;
            List<Module> modules = instance.usedModules;
            // Both indexes are range-checked; the pin must be held by that same used Module object
            // under a case-insensitive equal function name.
            if (pinIndex < pinVector.length && pinIndex > -1 && usedModuleIndex > -1 && usedModuleIndex < modules.size()) {
                Module get = modules.get(usedModuleIndex);
                Module usedModule = pinVector[pinIndex].getUsingModule();
                return (usedModule == get && pinVector[pinIndex].getFunctionName().equalsIgnoreCase(functionName));
            }
        }
        return false;
    }

    /**
     * Decides whether a module's pins are shown collapsed; true is the default for unknown modules
     * and for modules with no Boolean setting.
     */
    public boolean shouldCollapsePins(String moduleName) {
        if (instance != null) {
            int usedModuleIndex = instance.getUsedModuleIndex(moduleName);
            if (usedModuleIndex > -1 && usedModuleIndex < instance.getNumberOfUsedModules()) {
                Module module = instance.getUsedModule(usedModuleIndex);
                
                // Any PPS function on any of the module's pins stops collapsing, whatever the
                // configured property says.
                if (hasPPSPins(module)) {
                    return false;
                } else {
                    // Only a Boolean value of this configured property is honoured; other types
                    // are ignored.
                    Object configuredProperty = module.getConfiguredProperty("module.propertycollapsePins");
                    if (configuredProperty != null && configuredProperty instanceof Boolean) {
                        return (boolean) configuredProperty;
                    }
                }
            }
        }
        return true;
    }

    private boolean hasPPSPins(Module module) {
        // Scans every pin's names in the module and stops at the first name that PinImpl
        // classifies as a PPS function.
        for (Pin p : instance.pinVector) {
            String[] namesInModule = p.getNamesInModule(module);
            if (namesInModule != null) {
                for (String s : namesInModule) {
                    if (PinImpl.isPPSFunction(s)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

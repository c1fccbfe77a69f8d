/*
 * Holds the state of one device configuration: the device's module array, its functionality
 * managers, the enabled modules, the module modes waiting for generation, and several clock rates
 * in hertz. Clocks arrive as text such as "8 MHz" and are converted by convertClockStringToHz.
 * setNewClock also derives the system and peripheral clocks from the device clock. Both lists keep
 * insertion order and skip duplicates on add, and cleanUp drops the module array and empties both
 * lists but leaves clocks and managers as they are.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceConfigurationModel {
    private Module[] deviceModules;
    private FunctionalityManager[] managers;
    private String selectedDevice = "";
    private long deviceClock;
    private String deviceClockString;
    private long systemClock;
    private long instructionClock;
    private long peripheralClock;
    /**
     * -1 marks these two clocks as not yet set; the other clocks start at 0.
     */
    private long soscClock = -1;
    private long lprcClock = -1;
    private final List<ModuleMode> needGeneration;
    private final List<Module> usedModules;

    public DeviceConfigurationModel(String selectedDevice) {
        this.selectedDevice = selectedDevice;
        usedModules = new ArrayList<>();
        needGeneration = new ArrayList<>();

    }

    public void addEnabledModule(Module module) {
        if (!usedModules.contains(module)) {
            usedModules.add(module);
        }
    }

    public void addToNeedGeneration(ModuleMode needsGeneration) {
        if (!this.needGeneration.contains(needsGeneration)) {
            this.needGeneration.add(needsGeneration);
        }
    }

    public void cleanUp() {
        deviceModules = null;
        if(usedModules != null) {
            usedModules.clear();
        }

        if (needGeneration != null) {
            needGeneration.clear();
        }
    }

    public long getDeviceClock() {
        return deviceClock;
    }

    public String getDeviceClockString() {
        return deviceClockString;
    }

    /**
     * Null until setDeviceModules is called, and again after cleanUp.
     */
    public Module[] getDeviceModules() {
        return deviceModules;
    }

    public void setDeviceModules(Module[] modules) {
        deviceModules = modules;
    }

    /**
     * Returns the live list, so changes made by callers affect this model directly.
     */
    public List<Module> getEnabledModules() {
        return usedModules;
    }

    public long getInstructionClock() {
        return instructionClock;
    }

    public final void setInstructionClock(String clockString) {
        this.instructionClock = convertClockStringToHz(clockString);
    }

    public long getLPRCClock() {
        return lprcClock;
    }

    public final void setLPRCClock(String clockString) {
        this.lprcClock = convertClockStringToHz(clockString);
    }

    public FunctionalityManager[] getManagers() {
        return managers;
    }

    public void setManagers(FunctionalityManager[] managers) {
        this.managers = managers;
    }

    /**
     * Names are compared case-insensitively by lower-casing both in English, and the first match
     * is returned. The result is null when the array is unset or nothing matches, and a null name
     * throws once the array has entries.
     */
    public Module getModule(String moduleName) {
        if (deviceModules != null) {
            for (Module deviceModule : deviceModules) {
                if (deviceModule.getModuleName().toLowerCase(Locale.ENGLISH).equals(moduleName.toLowerCase(Locale.ENGLISH))) {
                    return deviceModule;
                }
            }
        }
        return null;
    }

    public List<ModuleMode> getNeedGeneration() {
        return this.needGeneration;
    }

    public int getNeedGenerationSize() {
        return this.needGeneration.size();
    }

    /**
     * Example: "16 MHz" sets the device and system clocks to 16000000 and the peripheral clock to
     * half of that, 8000000. The instruction clock is left unchanged.
     */
    public final void setNewClock(String newClock) {
        deviceClockString = newClock;
        this.deviceClock = convertClockStringToHz(newClock);
        systemClock = deviceClock;
        peripheralClock = deviceClock/2;
    }

    public int getNumberOfEnabledModules() {
        return usedModules.size();
    }

    public int getNumberOfModules() {
        if (deviceModules != null)  {
            return deviceModules.length;
        } else {
            return 0;
        }
    }

    public long getPeripheralClock() {
        return peripheralClock;
    }

    public final void setPeripheralClock(String clockString) {
        this.peripheralClock = convertClockStringToHz(clockString);
    }

    public long getSOSCClock() {
        return soscClock;
    }

    public final void setSOSCClock(String clockString) {
        this.soscClock = convertClockStringToHz(clockString);
    }


    public String getSelectedDevice() {
        return selectedDevice;
    }

    public long getSystemClock() {
        return systemClock;
    }

    public final void setSystemClock(String clockString) {
        this.systemClock = convertClockStringToHz(clockString);
    }

    public void removeEnabledModule(Module module) {
        usedModules.remove(module);
    }

    public void removeNeedGeneration(ModuleMode needsGeneration) {
        this.needGeneration.remove(needsGeneration);
    }

    /**
     * The text must be a number, one space and a unit; for example, "500 kHz" gives 500000. "kHz"
     * and "MHz" match regardless of case, and any other unit multiplies by 1. Fewer than two parts
     * throws ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
     */
    private long convertClockStringToHz(String clockString) {
        long multiplier;
        String[] splitClock = clockString.split(" ");
        float freq = Float.parseFloat(splitClock[0]);

        if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("khz")) {
            multiplier = 1000;
        } else if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("mhz")) {
            multiplier = 1000*1000;
        } else {
            multiplier = 1;
        }

        // The number is parsed as a float and the product is cast to long, so fractional hertz are
        // cut off toward zero.
        return (long) (freq*multiplier);    }
}

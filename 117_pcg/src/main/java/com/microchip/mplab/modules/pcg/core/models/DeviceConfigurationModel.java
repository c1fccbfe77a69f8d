/*
 * Stores the clock frequencies and module lists for the selected device. Each clock setter takes
 * text such as "8 MHz" and converts it to hertz through convertClockStringToHz. setNewClock sets
 * the device clock and derives the system and peripheral clocks from it, so a later setSystemClock
 * or setPeripheralClock overrides those derived values. The enabled-module and need-generation
 * lists reject duplicates by equals, are returned live to callers, and are emptied by cleanUp
 * together with the device module array.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceConfigurationModel {
    private long deviceClock;
    private String deviceClockString;
    private Module[] deviceModules;
    private long instructionClock;
    /**
     * The LPRC, SOSC, POSC and FRC clocks read -1 until their setters are called; the other clocks
     * read 0.
     */
    private long lprcClock = -1;
    private FunctionalityManager[] managers;
    private final List<ModuleMode> needGeneration;
    private long peripheralClock;
    private String selectedDevice = "";
    private long soscClock = -1;
    private long poscClock = -1;
    private long frcClock = -1;
    private long systemClock;
    private final List<Module> usedModules;

    public DeviceConfigurationModel(String selectedDevice) {
        this.selectedDevice = selectedDevice;
        usedModules = new ArrayList<Module>();
        needGeneration = new ArrayList<ModuleMode>();
    }

    public void addEnabledModule(Module module) {
        if (!usedModules.contains(module)) {
            usedModules.add(module);
        }
    }

    public void addToNeedGeneration(ModuleMode needsGeneration) {
        if (!needGeneration.contains(needsGeneration)) {
            this.needGeneration.add(needsGeneration);
        }
    }

    /**
     * Leaves every clock value and the managers array untouched.
     */
    public void cleanUp() {
        deviceModules = null;
        if (usedModules != null) {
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

    public Module[] getDeviceModules() {
        return deviceModules;
    }

    public void setDeviceModules(Module[] modules) {
        deviceModules = modules;
    }

    public List<Module> getEnabledModules() {
        return usedModules;
    }

    public long getInstructionClock() {
        return instructionClock;
    }

    public final void setInstructionClock(String clockString) {
        instructionClock = convertClockStringToHz(clockString);
    }

    public long getLPRCClock() {
        return lprcClock;
    }

    public final void setLPRCClock(String clockString) {
        lprcClock = convertClockStringToHz(clockString);
    }

    public FunctionalityManager[] getManagers() {
        return managers;
    }

    public void setManagers(FunctionalityManager[] managers) {
        this.managers = managers;
    }

    public Module getModule(String name) {
        if (deviceModules != null) {
            for (int i = 0; i < deviceModules.length; i++) {
                // Case-insensitive match on the module name using the English locale, so the
                // result does not depend on the default locale; returns the first match, or null
                // when nothing matches or no modules are set. The name must not be null.
                if (deviceModules[i].getModuleName().toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH))) {
                    return deviceModules[i];
                }
            }
        }
        return null;
    }

    public List<ModuleMode> getNeedGeneration() {
        return needGeneration;
    }

    public int getNeedGenerationSize() {
        return needGeneration.size();
    }

    public final void setNewClock(String newClockValue) {
        deviceClockString = newClockValue;
        deviceClock = convertClockStringToHz(newClockValue);
        // For example "16 MHz" gives a device and system clock of 16000000 Hz and a peripheral
        // clock of 8000000 Hz, with integer division rounding odd values down.
        systemClock = deviceClock;
        peripheralClock = deviceClock / 2;
    }

    public int getNumberOfEnabledModules() {
        return usedModules.size();
    }

    public int getNumberOfModules() {
        if (deviceModules != null) {
            return deviceModules.length;
        }
        else {
            return 0;
        }
    }

    public long getPeripheralClock() {
        return peripheralClock;
    }

    public final void setPeripheralClock(String clockString) {
        peripheralClock = convertClockStringToHz(clockString);
    }

    public long getSOSCClock() {
        return soscClock;
    }

    public long getPOSCClock() {
        return poscClock;
    }

    public long getFRCClock() {
        return frcClock;
    }

    public final void setSOSCClock(String clockString) {
        soscClock = convertClockStringToHz(clockString);
    }

    public final void setPOSCClock(String clockString) {
        poscClock = convertClockStringToHz(clockString);
    }

    public final void setFRCClock(String clockString) {
        frcClock = convertClockStringToHz(clockString);
    }

    public String getSelectedDevice() {
        return selectedDevice;
    }

    public long getSystemClock() {
        return systemClock;
    }

    public final void setSystemClock(String clockString) {
        systemClock = convertClockStringToHz(clockString);
    }

    public void removeEnabledModule(Module module) {
        usedModules.remove(module);
    }

    public void removeNeedGeneration(ModuleMode needsGeneration) {
        this.needGeneration.remove(needsGeneration);
    }

    private long convertClockStringToHz(String clockString) {
        // Expects a number and a unit separated by a single space; text without a second token
        // throws ArrayIndexOutOfBoundsException, and a non-numeric first token throws
        // NumberFormatException.
        String[] splitClock = clockString.split(" ");
        float freq = Float.parseFloat(splitClock[0]);
        int multiplier;
        // The unit match ignores case: "kHz" multiplies by 1000, "MHz" by 1000000, and any other
        // unit, such as "Hz", by 1, so "500 kHz" gives 500000.
        if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("khz")) {
            multiplier = 1000;
        }
        else if (splitClock[1].toLowerCase(Locale.ENGLISH).contentEquals("mhz")) {
            multiplier = 1000000;
        }
        else {
            multiplier = 1;
        }
        // The product is computed in float and truncated to long, so fractional frequencies can
        // lose precision; "1.5 MHz" gives 1500000.
        return (long) (freq * multiplier);
    }
}

/*
 * Holds the system module's clock and oscillator state on top of its SystemData. It also looks up
 * configuration bits and their selected options by name. The clock label and frequency values are
 * set only together through setCurrentClockString. usingInternal starts false until
 * setUsingInternal changes it.
 */
package com.microchip.mplab.modules.pcg.core.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;

public class SystemModuleModel extends FunctionalityManagerModel {

    public static final String OSCILLATOR_DATA = "Internal Oscillator";
    private String currentClockString;
    private long currentClock;
    private boolean usingInternal = false;
    private String defaultInternalFrequency;
    private String nonPLLFrequency;
    private long nonPllCurrentClock;

    public SystemModuleModel(SystemData managerData) {
        super(managerData);
    }

    /**
     * The setting found under bitName is cast, so a setting of another type throws
     * ClassCastException.
     */
    public ConfigurationBit getConfigurationBit(String bitName) {
        return (ConfigurationBit) data.getSetting(bitName);
    }

    /**
     * Returns the name of the selected option, not its value. For example, "8 MHz" read back after
     * reloadData selected it.
     */
    public String getConfigurationBitOption(String bitName) {
        ConfigurationBit configurationBit = getConfigurationBit(bitName);
        return configurationBit.getSelectedOption().getName();
    }

    public ConfigurationRegister[] getConfigurationRegisters() {
        return ((SystemData) data).getRegisters();
    }

    public long getCurrentClock() {
        return currentClock;
    }

    public String getCurrentClockString() {
        return currentClockString;
    }

    public String getDefaultInternalFrequency() {
        return defaultInternalFrequency;
    }

    public boolean isDefaultInitializerSelected() {
        // selectedInitializer is inherited, and index 0 counts as the default initializer.
        return selectedInitializer == 0;
    }

    public boolean isUsingInterna() {
        return usingInternal;
    }

    public void setUsingInternal(boolean state) {
        this.usingInternal = state;
    }

    /**
     * The PLL and non-PLL values are stored as given, with no check that label and number agree.
     * DefaultSystemModule passes "8 MHz" with 8000000 for both.
     */
    public void setCurrentClockString(String currentClockString, long currentClock, String currentClockNonPllString, long currentClockNonPll) {
        this.currentClockString = currentClockString;
        this.currentClock = currentClock;
        this.nonPLLFrequency = currentClockNonPllString;
        this.nonPllCurrentClock = currentClockNonPll;
    }
}

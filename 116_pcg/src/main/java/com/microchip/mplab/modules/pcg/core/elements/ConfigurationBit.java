package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;

/**
 * Setting that also tracks which option is selected, by index into the options array.
 */
public class ConfigurationBit extends SettingImpl{

    private int selectedOption;

    public ConfigurationBit(String name, String alias, String description,
            String defaultOption, Option[] options) {
        // Configuration bits have no value of their own, so the value argument is fixed at "0x0".
        super(name, alias, description, defaultOption, options, "0x0");

        // An unknown default falls back to index 0. An empty options array would make every getter
        // below throw.
        selectedOption = getDefaultIndex(defaultOption);
    }

    /**
     * Returns the description of the specified option
     *
     * @param optionIndex index of the required option
     * @return description of the option
     */
    public String getOptionDescription(int optionIndex) {
        return options[optionIndex].getDescription();
    }

    /**
     * Returns the currently selected option
     *
     * @return selected option
     */
    public Option getSelectedOption() {
        return options[selectedOption];
    }

    /**
     * Sets the currently selected option
     *
     * @param option name of the option to be selected
     */
    public void setSelectedOption(String option) {
        // Matching ignores case. An unknown name leaves the current selection as it is.
        for (int i = 0; i < options.length; i++) {
            if (options[i].getName().equalsIgnoreCase(option)) {
                selectedOption = i;
                break;
            }
        }
    }
    
    /**
     * Sets the currently selected option
     *
     * @param i index of option to be selected
     */
    public void setSelectedOption(int i) {
        // An out-of-range index is ignored, so selectedOption always stays a valid index.
        if (i < options.length && i > -1) {
            selectedOption = i;
        }
    }
    
    /**
     * Returns the description of currently selected option
     *
     * @return description of currently selected option
     */
    public String getSelectedOptionDescription() {
        return options[selectedOption].getDescription();
    }

    /**
     * Returns the index of the currently selected option
     *
     * @return index of currently selected option
     */
    public int getSelectedOptionIndex() {
        return this.selectedOption;
    }

    /**
     * Returns the name of currently selected option
     *
     * @return name of currently selected option
     */
    public String getSelectedOptionName() {
        return options[selectedOption].getName();
    }

    /**
     * Unlike setSelectedOption, this match is case-sensitive.
     */
    private int getDefaultIndex(String defaultOption) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].getName().equals(defaultOption)) {
                return i;
            }
        }
        return 0;
    }
}

package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains and manages the data of the Initializers and Initialization strings of a module
 */
public class InitializerModel {

    protected Map<String, Object> globalSettings;
    protected List<Initializer> initializers = new ArrayList<>();
    //The index of the currently selected Initializer
    protected int selectedInitializer;

    /**
     * Adds a Initializer to the list of Initializers
     *
     * @param init The new Initializer to add
     */
    public void addInitializer(Initializer init) {
        if (init != null) {
            //Make sure the name of the Initializer is updated
            String name = init.getCustomName();
            // The longer token is replaced first; replacing "Initializer" first would turn
            // "InitializerDefault" into "InitializeDefault" and the default suffix would survive.
            name = name.replace("InitializerDefault", "Initialize");
            name = name.replace("Initializer", "Initialize");
            // The name is made unique against the current list before the duplicate check below,
            // so an instance already in the list may be renamed even though it is not added again.
            init.setName(Initializer.getInitializerUniqueName(name, initializers));

            // Membership is tested with the element's equals, so an equal Initializer already
            // present keeps its slot and the list gets no duplicate.
            if (initializers.contains(init) == false) {
                initializers.add(init);
            }
        }
    }

    /**
     * Adds a new Initializer to the list of Initializers
     *
     * @param data         The register data which the new Initializer will be created from
     * @param initFuncName The name of the new Initializer
     * @return The new Initializer
     */
    public Initializer addNewInitializer(ModuleData data, String initFuncName) {
        //Make sure the name of the Initializer is updated
        initFuncName = initFuncName.replace("InitializerDefault", "Initialize");
        // Same renaming order as addInitializer, for example "TMR1_InitializerDefault" becomes
        // "TMR1_Initialize" and "TMR1_Initializer" also becomes "TMR1_Initialize".
        initFuncName = initFuncName.replace("Initializer", "Initialize");
        initFuncName = Initializer.getInitializerUniqueName(initFuncName, initializers);

        Initializer lastInitializer = new Initializer(initFuncName);
        // Every register of the module data contributes its interface to the new Initializer, in
        // the order the iterator yields them.
        Iterator<Register> registersIterator = data.getRegistersIterator();
        while (registersIterator.hasNext()) {
            lastInitializer.add(registersIterator.next().getRegisterInterface());
        }
        // New Initializers are always appended, so the last index is the one just created; with
        // three existing entries the selection becomes 3.
        initializers.add(lastInitializer);
        //Change the selected Initializer in the GUI
        selectedInitializer = initializers.size() - 1;
        return lastInitializer;
    }

    /**
     * Adds a new Initializer to the list of Initializers which are reloaded from a pcg file
     *
     * @param data The register data which the new Initializer will be created from
     * @param init The reloaded Initializer
     * @return The new Initializer
     */
    public Initializer addReloadedInitializer(ModuleData data, ReloadModuleData.ReloadedInitializer init) {

        //Initialize the initializer with the available registers and their default values
        Initializer newInitializer = addNewInitializer(data, init.getName());
        //Fill the new Initializer with the reloaded values
        newInitializer.reloadSettings(init);
        //Change the selected Initializer in the GUI
        selectedInitializer = 0;
        // The selection is reset to the first entry after each reload, overriding the index
        // addNewInitializer just set.
        return newInitializer;
    }

    /**
     * @param configName The configuration name of the setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer, except the currently selected Initializer has the requested option
     */
    public boolean anyInitializerExceptSelectedUses(String configName, String setting) {
        // With zero or one Initializer there is no entry besides the selected one, so the answer
        // is false without looking at any option.
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                // The selected index is skipped by position, so after cleanUp sets it to -1 every
                // entry is checked.
                if (i != selectedInitializer) {
                    if (initializers.get(i).getOption(configName).contains(setting)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param configName The configuration name of the additional setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer, except the currently selected Initializer has the requested option
     */
    public boolean anyInitializerExceptSelectedUsesAdditionalSetting(String configName, String setting) {
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                if (i != selectedInitializer) {
                    if (initializers.get(i).getAdditionalSettingOption(configName).
                            contains(setting)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param configName The alias of the setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer, except the currently selected Initializer has the requested option
     */
    public boolean anyInitializerExceptSelectedUsesByAlias(String configName, String setting) {
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                if (i != selectedInitializer) {
                    if (initializers.get(i).getOptionByAlias(configName).
                            contains(setting)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param configName The configuration name of the setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer has the requested option
     */
    public boolean anyInitializerUses(String configName, String setting) {
        // Unlike the "ExceptSelected" variants, the selected Initializer is included and an empty
        // list yields false.
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getOption(configName).contains(setting)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param configName The configuration name of the additional setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer has the requested option
     */
    public boolean anyInitializerUsesAdditionalOption(String configName, String setting) {
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getAdditionalSettingOption(configName).contains(setting)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param configName The alias of the setting in which we are looking for the option
     * @param setting    The name of the setting of which option we are looking for
     * @return True if any Initializer has the requested option
     */
    public boolean anyInitializerUsesByAlias(String configName, String setting) {
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getOptionByAlias(configName).contains(setting)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans up the Initializers
     */
    public void cleanUp() {
        initializers.clear();
        // -1 marks "nothing selected"; the getters that index the list without a guard will throw
        // until an Initializer is added or selected.
        selectedInitializer = -1;
        if (globalSettings != null) {
            globalSettings.clear();
            // The map is dropped as well as emptied, so setGlobalSetting creates a fresh one on
            // next use and getGlobalSettings returns null until then.
            globalSettings = null;
        }
    }

    /**
     * @return The global settings
     */
    public Map<String, Object> getGlobalSettings() {
        return globalSettings;
    }

    /**
     * @return The list of initializers
     */
    public List<Initializer> getInitializers() {
        return initializers;
    }

    /**
     * @return The currently selected Initializer
     */
    public Initializer getSelectedInitializer() {
        // Throws IndexOutOfBoundsException when the selection is -1 or past the end of the list.
        return initializers.get(selectedInitializer);
    }

    /**
     * Changes the comment of the selected Initializer
     *
     * @param comment The new comment string
     */
    public void setSelectedInitializerComment(String comment) {
        initializers.get(selectedInitializer).setComment(comment);
    }

    /**
     * @return The index of the currently selected Initializer
     */
    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    /**
     * Changes the name of the selected Initializer
     *
     * @param newInitFuncName The new name of the selected Initializer
     */
    public void setSelectedInitializerName(String newInitFuncName) {
        // Only the -1 "no selection" value is guarded here; an index beyond the list still throws.
        if (selectedInitializer != -1) {
            initializers.get(selectedInitializer).setName(newInitFuncName);
        }
    }

    /**
     * Removes an earlier set global settings.
     *
     * @param name The unique name of the configuration setting
     * @return The removed setting's value
     */
    public Object removeGlobalSetting(String name) {
        if (globalSettings != null) {
            return globalSettings.remove(name);
        }
        return null;
    }

    /**
     * Removes the selected Initializer
     */
    public void removeSelectedInitializer() {
        // This removes by int index, not by object; after removing the last entry the selection
        // moves back one, and an emptied list leaves it at -1.
        initializers.remove(selectedInitializer);
        if (selectedInitializer >= initializers.size()) {
            selectedInitializer = initializers.size() - 1;
        }
    }

    /**
     * Settings the value of a global setting. Global settings stores those settings which are the same for all the Initializers of a module.
     *
     * @param configName The unique name of the configuration setting
     * @param value      The value of the configuration setting
     */
    public void setGlobalSetting(String configName, Object value) {
        if (globalSettings == null) {
            // Created lazily so models without global settings keep the map null.
            globalSettings = new HashMap<>();
        }
        globalSettings.put(configName, value);
    }

    /**
     * Changes the currently selected Initializer
     *
     * @param index The index of the Initializer. It must be contained in the Initializers list.
     * @return The new selected Initializer
     */
    public Initializer setSelectedInitializer(int index) {
        // The index is stored before get runs, so an out-of-range index is kept as the selection
        // even though the call throws.
        selectedInitializer = index;
        return initializers.get(index);
    }

    /**
     * @param setting    The name of the setting which we want to change the option of
     * @param optionName The name or count of the option
     */
    public void updateSelectedInitializer(String setting, String optionName) {
        initializers.get(selectedInitializer).setOption(setting, optionName);
    }

    /**
     * @param configName The alias of the setting which we want to change the option of
     * @param option     The name or count of the option
     */
    public void updateSelectedInitializerByAlias(String configName, String option) {
        // Unlike the other selected-Initializer updates, an invalid selection is silently ignored
        // here.
        if (selectedInitializer != -1 && selectedInitializer < initializers.size()) {
            initializers.get(selectedInitializer).setOptionByAlias(configName, option);
        }
    }
}

/*
 * Keeps a list of initializers, each a named set of register settings, along with the index of the
 * selected one and an optional map of global settings. New initializers are built from a module's
 * registers and become selected, and the query methods scan every initializer, or every one except
 * the selected, for a setting option. Methods that read the selected initializer expect a valid
 * index, while cleanUp empties the list and sets the index to -1, so a selection must be made
 * again before those methods are used.
 */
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

public class InitializerModel {
    protected Map<String, Object> globalSettings;
    protected List<Initializer> initializers = new ArrayList<Initializer>();
    /**
     * Index into initializers; it starts at 0 even while the list is empty, and is -1 after
     * cleanUp or after the last initializer is removed.
     */
    protected int selectedInitializer;

    public void addInitializer(Initializer initializer) {
        if (initializer != null) {
            String initializerName = initializer.getCustomName();
            // The replacements run longest first: "SPI1InitializerDefault" becomes
            // "SPI1Initialize", whereas replacing "Initializer" first would leave
            // "SPI1InitializeDefault". The result is passed with the current list to
            // getInitializerUniqueName before being set.
            initializerName = initializerName.replace("InitializerDefault", "Initialize");
            initializerName = initializerName.replace("initializerDefault", "Initialize");
            initializerName = initializerName.replace("Initializer", "Initialize");
            initializer.setName(Initializer.getInitializerUniqueName(initializerName, initializers));
            // The duplicate check by equals runs after the renaming, and the selection index is
            // not changed.
            if (!initializers.contains(initializer)) {
                initializers.add(initializer);
            }
        }
    }

    public Initializer addNewInitializer(ModuleData data, String initializerName) {
        initializerName = initializerName.replace("InitializerDefault", "Initialize");
        // Unlike addInitializer, this does not replace the lower-case "initializerDefault" form.
        initializerName = initializerName.replace("Initializer", "Initialize");
        initializerName = Initializer.getInitializerUniqueName(initializerName, initializers);
        Initializer lastInitializer = new Initializer(initializerName);
        Iterator<Register> registersIterator = data.getRegistersIterator();
        // Copies the register interface of every register in the module data into the new
        // initializer, in iterator order.
        while (registersIterator.hasNext()) {
            lastInitializer.add(registersIterator.next().getRegisterInterface());
        }
        initializers.add(lastInitializer);
        // Selects the new initializer; with two existing initializers its index becomes 2.
        selectedInitializer = initializers.size() - 1;
        return lastInitializer;
    }

    public Initializer addReloadedInitializer(ModuleData data, ReloadModuleData.ReloadedInitializer init) {
        Initializer newInitializer = addNewInitializer(data, init.getName());
        newInitializer.reloadSettings(init);
        // Resets the selection to the first initializer once the reloaded settings are applied,
        // overriding the selection made by addNewInitializer.
        selectedInitializer = 0;
        return newInitializer;
    }

    public boolean anyInitializerExceptSelectedUses(String setting, String option) {
        // With fewer than two initializers the result is false without scanning.
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                if (i != selectedInitializer) {
                    if (initializers.get(i).getOption(setting).contains(option)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesAdditionalSetting(String setting, String option) {
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                if (i != selectedInitializer) {
                    if (initializers.get(i).getAdditionalSettingOption(setting).contains(option)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String settingAlias, String optionName) {
        if (initializers.size() > 1) {
            for (int i = 0; i < initializers.size(); i++) {
                if (i != selectedInitializer) {
                    if (initializers.get(i).getOptionByAlias(settingAlias).contains(optionName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean anyInitializerUses(String settingName, String optionName) {
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getOption(settingName).contains(optionName)) {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerUsesAdditionalOption(String settingName, String optionName) {
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getAdditionalSettingOption(settingName).contains(optionName)) {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerUsesByAlias(String settingAlias, String optionName) {
        for (int i = 0; i < initializers.size(); i++) {
            if (initializers.get(i).getOptionByAlias(settingAlias).contains(optionName)) {
                return true;
            }
        }
        return false;
    }

    public void cleanUp() {
        initializers.clear();
        // List.get with -1 throws IndexOutOfBoundsException, so getSelectedInitializer and the
        // other unguarded methods need setSelectedInitializer to be called again first.
        selectedInitializer = -1;
        if (globalSettings != null) {
            globalSettings.clear();
            // The map is dropped and only recreated by the next setGlobalSetting, so
            // getGlobalSettings returns null until then.
            globalSettings = null;
        }
    }

    public Map<String, Object> getGlobalSettings() {
        return globalSettings;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public void setSelectedInitializerComment(String comment) {
        initializers.get(selectedInitializer).setComment(comment);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public void setSelectedInitializerName(String name) {
        // Only -1 is guarded here; any other out-of-range index still throws.
        if (selectedInitializer != -1) {
            initializers.get(selectedInitializer).setName(name);
        }
    }

    public Object removeGlobalSetting(String settingName) {
        if (globalSettings != null) {
            return globalSettings.remove(settingName);
        }
        return null;
    }

    public void removeSelectedInitializer() {
        initializers.remove(selectedInitializer);
        // Keeps the index in range: with three initializers and index 2 selected, removal leaves
        // two and the index becomes 1. Removing the only initializer sets it to -1, while index 0
        // of three stays 0 and now refers to the former second entry.
        if (selectedInitializer >= initializers.size()) {
            selectedInitializer = initializers.size() - 1;
        }
    }

    public void setGlobalSetting(String settingName, Object option) {
        if (globalSettings == null) {
            // Created lazily, so getGlobalSettings returns null until the first setting is stored.
            globalSettings = new HashMap<String, Object>();
        }
        globalSettings.put(settingName, option);
    }

    public Initializer setSelectedInitializer(int selected) {
        // There is no range check; the index is stored before get, so an invalid index throws but
        // stays stored.
        selectedInitializer = selected;
        return initializers.get(selected);
    }

    public void updateSelectedInitializer(String settingName, String optionName) {
        initializers.get(selectedInitializer).setOption(settingName, optionName);
    }

    public void updateSelectedInitializerByAlias(String settingAlias, String optionName) {
        // Unlike updateSelectedInitializer, this does nothing when no valid selection exists.
        if (selectedInitializer != -1 && selectedInitializer < initializers.size()) {
            initializers.get(selectedInitializer).setOptionByAlias(settingAlias, optionName);
        }
    }
}

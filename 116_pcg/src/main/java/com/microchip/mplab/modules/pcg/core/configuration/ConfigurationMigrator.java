package com.microchip.mplab.modules.pcg.core.configuration;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ReloadModuleDataImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helps carry a saved configuration over to a changed device description, by finding the names
 * (modes, options) that come closest to the saved ones.
 */
public class ConfigurationMigrator {

    /** device modules that saved modules have been renamed to in this reload pass */
    private static Set<String> claimedModules;

    private ConfigurationMigrator() {
    }

    /**
     * Starts a reload pass: no device module has yet been taken by a renamed saved module.
     */
    public static synchronized void load() {
        // The set is static, so one reload pass at a time shares it across all modules.
        claimedModules = new HashSet<String>();
    }

    /**
     * Ends the reload pass started by load.
     */
    public static synchronized void clear() {
        claimedModules = null;
    }

    /**
     * A saved module whose name the device no longer has is renamed to the device module of the
     * same type whose name comes closest, unless another saved module was already renamed to it.
     *
     * @return the new name, or null if no module of that type is left
     */
    public static synchronized String migrateModuleNameChange(ReloadModuleData data, Module[] deviceModules) {
        // The rename goes through ReloadModuleDataImpl.setName, so other implementations are left
        // alone.
        if (data == null || deviceModules == null || !(data instanceof ReloadModuleDataImpl)) {
            return null;
        }
        // Types are compared ignoring case in the English locale. A null saved type only matches a
        // device module whose type is empty.
        String type = data.getType() == null ? "" : data.getType().toLowerCase(Locale.ENGLISH);
        Module best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Module module : deviceModules) {
            if (module == null || module.getModuleType() == null || !type.equals(module.getModuleType().toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            // Outside a load/clear pass claimedModules is null, and the same device module can be
            // chosen again.
            if (claimedModules != null && claimedModules.contains(module.getModuleName())) {
                continue;
            }
            int distance = levenshteinDistance(data.getName(), module.getModuleName());
            // Strict "<" means that on a tie the module that comes first in deviceModules wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = module;
            }
        }
        if (best == null) {
            return null;
        }
        if (claimedModules != null) {
            claimedModules.add(best.getModuleName());
        }
        ((ReloadModuleDataImpl) data).setName(best.getModuleName());
        return best.getModuleName();
    }

    /**
     * A saved mode that the module no longer has is changed to the module's mode whose name comes
     * closest.
     *
     * @return the new mode name, or null if the saved mode still exists or the module has no mode
     */
    public static String migrateModeChanged(ReloadModuleData data, Module module) {
        if (data == null || module == null || !(data instanceof ReloadModuleDataImpl) || module.getModuleModes() == null) {
            return null;
        }
        ModuleMode best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (ModuleMode mode : module.getModuleModes()) {
            // A case-insensitive match anywhere in the list ends the search with no change, even
            // after a closer candidate was recorded.
            if (mode.getModeName().equalsIgnoreCase(data.getMode())) {
                return null;
            }
            int distance = levenshteinDistance(data.getMode(), mode.getModeName());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mode;
            }
        }
        if (best == null) {
            return null;
        }
        ((ReloadModuleDataImpl) data).setModeName(best.getModeName());
        return best.getModeName();
    }

    /**
     * Carries a module's saved configuration from an older version over to the module as the
     * device description now has it: a mode the module no longer has becomes the closest one, a
     * saved setting the module no longer has is dropped, and a saved option a setting no longer
     * has becomes the setting's closest option.
     */
    public static void migrate(ReloadModuleData data, Module module) {
        if (data == null || module == null) {
            return;
        }
        migrateModeChanged(data, module);
        BasicData moduleData = module.getModuleData();
        for (Iterator<ReloadModuleData.ReloadedInitializer> it = data.getInitializersIterator(); it.hasNext();) {
            ReloadModuleData.ReloadedInitializer initializer = it.next();
            // The loop works on a copy of the names, because entries are removed or replaced
            // inside it.
            for (String name : new ArrayList<String>(initializer.keySet())) {
                if (!moduleData.containsSetting(name)) {
                    initializer.remove(name);
                } else {
                    // closestOption returns null when the saved option still exists; then the
                    // entry is left unchanged.
                    String option = closestOption(moduleData.getSetting(name), initializer.getOption(name));
                    if (option != null) {
                        initializer.addSetting(name, option);
                    }
                }
            }
        }
    }

    /**
     * Carries a manager's saved configuration from an older version over: a saved option of one
     * of the manager's settings (its configuration bits) that the setting no longer has becomes
     * the setting's closest option. Saved entries that are not settings of the manager are kept.
     */
    public static void migrate(ManagerReloadData data, ManagerData managerData) {
        // A null data also fails instanceof, so it returns here.
        if (!(data instanceof ReloadModuleDataImpl) || managerData == null) {
            return;
        }
        // The names are collected first, because addOtherSettings inside the loop changes what the
        // iterator would run over.
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = data.getOtherSettingsIterator(); it.hasNext();) {
            names.add(it.next());
        }
        for (String name : names) {
            if (managerData.containsSetting(name)) {
                String option = closestOption(managerData.getSetting(name), data.getOtherSettingOption(name));
                if (option != null) {
                    ((ReloadModuleDataImpl) data).addOtherSettings(name, option);
                }
            }
        }
    }

    /**
     * @return the option of the setting whose name comes closest to the saved one, or null if the
     * setting still has the saved option or holds a number rather than a choice of options
     */
    private static String closestOption(Setting setting, String saved) {
        Option[] options = setting.getOptionsAsArray();
        // With fewer than two options there is nothing to choose between, and the saved value is
        // kept.
        if (options == null || options.length < 2) {
            return null;
        }
        Option best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Option option : options) {
            // Option names must match exactly, with case. Mode names in migrateModeChanged ignore
            // case.
            if (option.getName().equals(saved)) {
                return null;
            }
            int distance = levenshteinDistance(saved, option.getName());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = option;
            }
        }
        // best is set here: there are at least two options, and every distance is below
        // Integer.MAX_VALUE.
        return best.getName();
    }

    /**
     * Levenshtein edit distance: the least number of single-character insertions, deletions and
     * substitutions that turn one string into the other. A null string counts as empty.
     */
    public static int levenshteinDistance(String s1, String s2) {
        String a = (s1 == null) ? "" : s1;
        String b = (s2 == null) ? "" : s2;
        // Keeps only two rows of the table, so memory grows with the length of b alone. Example:
        // "kitten" to "sitting" gives 3.
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
                // Takes the smallest of insertion (left + 1), deletion (above + 1) and
                // substitution or match (diagonal + cost).
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // After the swap, previous holds the row just computed. If a is empty, the loop never
            // runs and the result is b.length().
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}

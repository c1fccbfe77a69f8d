package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for configuration names. A configuration's name is used in make's CONF= and in the
 * names of the generated makefiles and build folders, and is unique in its project.
 */
public class ConfigurationSupport {

    private static final String NEW_NAME = "NewConfiguration";

    /**
     * The name with every character other than a letter, a digit, '_', '-' or '.' replaced by
     * '_'.
     */
    public static String makeNameLegal(String name) {
        // For example, "Debug build#1" becomes "Debug_build_1".
        return name.replaceAll("[^A-Za-z0-9_.\\-]", "_");
    }

    /**
     * The name itself when none of the taken names is it, else the name followed by "_" and the
     * first number that makes it free.
     */
    public static String getUniqueName(List<String> takenNames, String name) {
        // The name is compared exactly, case-sensitively, and is not made legal first.
        if (!takenNames.contains(name)) {
            return name;
        }
        int n = 1;
        // With "Foo" and "Foo_1" taken, this yields "Foo_2". It counts up from 1 each time rather
        // than after the highest suffix.
        while (takenNames.contains(name + "_" + n)) {
            n++;
        }
        return name + "_" + n;
    }

    public static String getUniqueName(Configuration[] confs, String name) {
        return getUniqueName(names(confs), name);
    }

    /**
     * A free name for a new configuration.
     */
    public static String getUniqueNewName(List<String> takenNames) {
        return getUniqueName(takenNames, NEW_NAME);
    }

    public static String getUniqueNewName(Configuration[] confs) {
        return getUniqueNewName(names(confs));
    }

    /**
     * A free name for a copy of the named configuration: its name followed by "_copy".
     */
    public static String getUniqueCopyName(List<String> takenNames, String name) {
        // "default" gives "default_copy", then "default_copy_1" once that name is taken.
        return getUniqueName(takenNames, name + "_copy");
    }

    private static List<String> names(Configuration[] confs) {
        List<String> names = new ArrayList<>();
        for (Configuration conf : confs) {
            names.add(conf.getName());
        }
        return names;
    }
}

/*
 * Holds a project's configurations in order, with the index of the active one. setActive moves the
 * default flag from the old active configuration to the new one. It ignores an index out of range.
 * Every method locks the instance.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * The configurations of a project in their order, and which one is active.
 */
public class Configurations {

    private final List<Configuration> configurations = new ArrayList<>();
    /**
     * -1 means none is active, and getConf(-1) then returns null.
     */
    private int active = -1;

    public synchronized void init(Configuration[] confs, int activeIndex) {
        configurations.clear();
        for (Configuration c : confs) {
            configurations.add(c);
        }
        // After clear, active still holds the old list's index. If that index is in range for the
        // new list, setActive clears the default flag of whichever new configuration sits there.
        // An out-of-range activeIndex leaves active unchanged.
        setActive(activeIndex);
    }

    public synchronized int size() {
        return configurations.size();
    }

    /**
     * A copy of the list of configurations.
     */
    public synchronized List<Configuration> getConfigurtions() {
        return new ArrayList<>(configurations);
    }

    public synchronized Configuration[] getConfs() {
        return configurations.toArray(new Configuration[0]);
    }

    /**
     * The configuration of the given name, or null.
     */
    public synchronized Configuration getConf(String name) {
        for (Configuration c : configurations) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Configuration getConf(int index) {
        return index >= 0 && index < configurations.size() ? configurations.get(index) : null;
    }

    /**
     * The active configuration, or null when there is none.
     */
    public synchronized Configuration getActive() {
        return getConf(active);
    }

    public synchronized void setActive(int index) {
        if (index >= 0 && index < configurations.size()) {
            if (active >= 0 && active < configurations.size()) {
                configurations.get(active).setDefault(false);
            }
            active = index;
            configurations.get(index).setDefault(true);
        }
    }

    public synchronized void setActive(String name) {
        Configuration c = getConf(name);
        if (c != null) {
            setActive(configurations.indexOf(c));
        }
    }
}

package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * The configurations of a project and which one is active.
 */
public class MakeConfigurationBook {

    private final List<MakeConfiguration> configurations = new ArrayList<>();
    private int active = -1;

    public MakeConfigurationBook(List<MakeConfiguration> configurations, int active) {
        this.configurations.addAll(configurations);
        this.active = active;
    }

    /**
     * The active configuration, or null when there is none.
     */
    public MakeConfiguration getActiveConfiguration() {
        if (active < 0 || active >= configurations.size()) {
            return null;
        }
        return configurations.get(active);
    }
}

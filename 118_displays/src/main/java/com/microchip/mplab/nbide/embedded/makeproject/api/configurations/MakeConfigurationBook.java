package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * The configurations of a project and which one is active.
 */
public class MakeConfigurationBook {

    private final List<MakeConfiguration> configurations = new ArrayList<>();
    private int active = -1;
    private String baseDir;
    private final Folder logicalFolders = new Folder(null, "root", "root", true, Folder.Kind.ROOT);
    private final List<String> sourceRoots = new ArrayList<>();
    private boolean modified;

    public MakeConfigurationBook(List<MakeConfiguration> configurations, int active) {
        this.configurations.addAll(configurations);
        this.active = active;
    }

    public MakeConfigurationBook(String baseDir, List<MakeConfiguration> configurations, int active) {
        this(configurations, active);
        this.baseDir = baseDir;
    }

    /**
     * The project folder.
     */
    public String getBaseDir() {
        return baseDir;
    }

    /**
     * The root of the project's logical folders.
     */
    public Folder getLogicalFolders() {
        return logicalFolders;
    }

    /**
     * A copy of the project's source roots (folder paths relative to the project folder).
     */
    public synchronized List<String> getSourceRoots() {
        return new ArrayList<>(sourceRoots);
    }

    /**
     * Takes newList as the source roots when it differs from oldList.
     */
    public synchronized void checkForChangedSourceRoots(List<String> oldList, List<String> newList) {
        if (!oldList.equals(newList)) {
            sourceRoots.clear();
            sourceRoots.addAll(newList);
            modified = true;
        }
    }

    public synchronized boolean isModified() {
        return modified;
    }

    /**
     * Marks the book as saved; the in-memory state is the stored state.
     */
    public synchronized boolean save() {
        modified = false;
        return true;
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

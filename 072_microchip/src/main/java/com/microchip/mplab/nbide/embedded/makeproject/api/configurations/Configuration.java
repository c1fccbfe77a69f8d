package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.spi.project.ProjectConfiguration;

/**
 * A named configuration of a project, relative to the project's base folder, with the auxiliary
 * objects (compiler options and the like) it carries.
 */
public abstract class Configuration implements ProjectConfiguration {

    private final String baseDir;
    private String name;
    private boolean defaultConfiguration;
    private Configuration cloneOf;
    private final List<ConfigurationAuxObject> auxObjects = new ArrayList<>();

    protected Configuration(String baseDir, String name) {
        this.baseDir = baseDir;
        this.name = name;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Names are not checked for uniqueness or legality here; ConfigurationSupport provides
        // both.
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * The configuration this one was copied from, or null for one of its own.
     */
    public void setCloneOf(Configuration cloneOf) {
        this.cloneOf = cloneOf;
    }

    /**
     * A copy of this configuration, its auxiliary objects cloned.
     */
    public abstract Configuration copy();

    public boolean isDefault() {
        return defaultConfiguration;
    }

    public void setDefault(boolean b) {
        // Configurations.setActive uses this to keep exactly one configuration marked as the
        // default.
        defaultConfiguration = b;
    }

    /**
     * Adds the object, replacing one of the same id.
     */
    public synchronized void addAuxObject(ConfigurationAuxObject obj) {
        // Removing first keeps ids unique; the new object goes to the end of the list.
        removeAuxObject(obj.getId());
        auxObjects.add(obj);
    }

    public synchronized void removeAuxObject(String id) {
        // id must not be null. A stored object with a null id never matches.
        auxObjects.removeIf(o -> id.equals(o.getId()));
    }

    /**
     * Removes the object of the same id as the given one; returns the removed object, or null.
     */
    public synchronized ConfigurationAuxObject removeAuxObject(ConfigurationAuxObject obj) {
        // The first object of that id is returned, but every object of that id is removed.
        ConfigurationAuxObject old = getAuxObject(obj.getId());
        removeAuxObject(obj.getId());
        return old;
    }

    /**
     * The auxiliary object of the given id, or null.
     */
    public synchronized ConfigurationAuxObject getAuxObject(String id) {
        for (ConfigurationAuxObject o : auxObjects) {
            if (id.equals(o.getId())) {
                return o;
            }
        }
        return null;
    }

    public synchronized ConfigurationAuxObject[] getAuxObjects() {
        // A snapshot; changing the array does not change the configuration.
        return auxObjects.toArray(new ConfigurationAuxObject[0]);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}

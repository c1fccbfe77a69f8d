package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;

/**
 * The settings of one project file in one configuration: whether it is left out of the build,
 * whether the configuration's compiler (or assembler) builds it, and whether it overrides the
 * configuration's option sets with its own (kept here under their ids).
 */
public class ItemConfiguration implements ConfigurationAuxObject {

    private final Item item;
    private final MakeConfiguration conf;
    private final BooleanConfiguration excluded;
    private final BooleanConfiguration overriding;
    private final List<ConfigurationAuxObject> auxObjects = new ArrayList<>();
    private boolean changed;

    public ItemConfiguration(Configuration conf, Item item) {
        this.item = item;
        // conf must be a MakeConfiguration; any other kind throws ClassCastException here.
        this.conf = (MakeConfiguration) conf;
        // Both flags have no master, so an item's setting never follows another configuration's.
        this.excluded = new BooleanConfiguration(null, false);
        this.overriding = new BooleanConfiguration(null, false);
    }

    /**
     * A copy of another item configuration: its flags and a clone of each of its option sets.
     */
    public ItemConfiguration(ItemConfiguration other) {
        this(other.conf, other.item);
        excluded.setValue(other.excluded.getValue());
        overriding.setValue(other.overriding.getValue());
        for (ConfigurationAuxObject aux : other.getAuxObjects()) {
            auxObjects.add(aux.clone(conf));
        }
    }

    public Item getItem() {
        return item;
    }

    public MakeConfiguration getConfiguration() {
        return conf;
    }

    public BooleanConfiguration getExcluded() {
        return excluded;
    }

    /**
     * Whether the file is built with its own option sets instead of the configuration's.
     */
    public BooleanConfiguration getOverriding() {
        return overriding;
    }

    /**
     * Whether a tool of the configuration's toolchain makes an object of the file: its extension
     * is one the toolchain maps to an object, or a header (which the rules skip).
     */
    public boolean isCompilerToolConfiguration() {
        return item.hasHeaderOrSourceExtension(false, false) || item.getObjectExtension(conf) != null;
    }

    /**
     * The file's own option set of the given id, or null.
     */
    public synchronized ConfigurationAuxObject getAuxObject(String id) {
        for (ConfigurationAuxObject o : auxObjects) {
            if (id.equals(o.getId())) {
                return o;
            }
        }
        return null;
    }

    /**
     * Adds the file's own option set, replacing one of the same id.
     */
    public synchronized void addAuxObject(ConfigurationAuxObject obj) {
        // Keeps at most one set per id; the new set goes to the end of the list.
        auxObjects.removeIf(o -> obj.getId().equals(o.getId()));
        auxObjects.add(obj);
    }

    /**
     * Takes the given option sets as the file's own.
     */
    public synchronized void setAuxObjects(List<ConfigurationAuxObject> objects) {
        auxObjects.clear();
        auxObjects.addAll(objects);
    }

    public synchronized ConfigurationAuxObject[] getAuxObjects() {
        // An array copy, so callers can iterate it without holding this lock.
        return auxObjects.toArray(new ConfigurationAuxObject[0]);
    }

    @Override
    public void initialize() {
        clearChanged();
    }

    /**
     * The id under which the item's settings are kept in a configuration: "item-" and its path.
     */
    @Override
    public String getId() {
        // The id rests on the path alone, so two items with the same path share one id.
        return "item-" + item.getPath();
    }

    @Override
    public boolean shared() {
        return false;
    }

    /**
     * No decoder of its own: the book's codec reads the excluded flag (the conf's item element).
     */
    @Override
    public XMLDecoder getXMLDecoder() {
        return null;
    }

    /**
     * Nothing written here: the book's codec writes the excluded flag (see getXMLDecoder).
     */
    @Override
    public XMLEncoder getXMLEncoder() {
        return xes -> {
        };
    }

    @Override
    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void markChanged() {
        changed = true;
    }

    @Override
    public void clearChanged() {
        changed = false;
    }

    @Override
    public void assign(ConfigurationAuxObject other) {
        ItemConfiguration o = (ItemConfiguration) other;
        excluded.setValue(o.excluded.getValue());
        overriding.setValue(o.overriding.getValue());
        // Only the list is guarded. o's lock is taken inside this one's, through o.getAuxObjects.
        synchronized (this) {
            auxObjects.clear();
            for (ConfigurationAuxObject aux : o.getAuxObjects()) {
                // Each set is cloned for this object's conf, so the copy belongs to the target
                // configuration and not to o's.
                auxObjects.add(aux.clone(conf));
            }
        }
    }

    @Override
    public ConfigurationAuxObject clone(Configuration conf) {
        // The copy starts unchanged: assign does not touch the changed flag.
        ItemConfiguration copy = new ItemConfiguration(conf, item);
        copy.assign(this);
        return copy;
    }
}

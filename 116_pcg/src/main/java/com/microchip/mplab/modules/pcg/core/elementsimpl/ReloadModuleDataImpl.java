/*
 * Collects what was reloaded for one module. That covers type, name, mode, pin reload text,
 * display order and the generated flag, plus initializers, other setting-option pairs, pins and
 * resources grouped by type. The add methods fill the collections and the getters return iterators
 * over them. Pins and unknown resource types fall back to empty iterators, so callers can iterate
 * without checking for null.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ReloadModuleDataImpl implements ReloadModuleData {

    private List<ReloadedInitializer> initializers;
    private String mode;
    private String name;
    private HashMap<String, String> otherSettings;
    private String pinReload;
    private List<ReloadedPin> reloadedPins;
    /**
     * Maps each resource type to the resources of that type in the order they were added.
     */
    private Map<String, ArrayList<Resource>> resources;
    private String type;
    /**
     * Holds -1 when the order text is missing or is not an integer.
     */
    private int displayOrder;

    private boolean wasGenerated;


    public ReloadModuleDataImpl(String type, String name, String mode,String pin, boolean generated,String order) {
        this.type = type;
        this.name = name;
        this.mode = mode;
        pinReload = pin;
        initializers = new ArrayList<>();
        otherSettings = new HashMap<>();
        resources = new HashMap<>();
        wasGenerated = generated;

        // Integer.parseInt throws on null or on text like "abc", and both are caught here and
        // become -1. "3" becomes 3.
        try {
            int ord=Integer.parseInt(order);
            displayOrder = ord;
        } catch (Exception ex) {
            displayOrder = -1;
        }
    }

    /**
     * Returns the new initializer so the caller can go on filling it. Initializers are iterated in
     * the order they were added.
     */
    public ReloadedInitializer addInitializer(String name, String comment) {
        ReloadedInitializer t = new ReloadedInitializer(name, comment);
        initializers.add(t);
        return t;
    }

    public void addOtherSettings(String setting, String option) {
        // A repeated setting name overwrites the earlier option.
        otherSettings.put(setting, option);
    }

    public void addPinResource(String usingModule, String name, String customName, String function, String direction, boolean startingValue, boolean wpuEnable, boolean digital, int iocValue) {
        // The pin list is created only when the first pin arrives.
        if (reloadedPins==null) reloadedPins=new ArrayList<>();
        reloadedPins.add(new ReloadedPin(usingModule,name,customName,function,direction,startingValue,wpuEnable,digital,iocValue));
    }

    /**
     * Null input is ignored. The first list is copied, so later changes to the caller's list are
     * not seen, and later lists are appended.
     */
    public void addReloadedPins(List<ReloadedPin> pins) {
        if (pins!=null) {
            if (reloadedPins==null) {
                reloadedPins=new ArrayList<>(pins);
            }
            else {
                reloadedPins.addAll(pins);
            }
        }
    }
    
    public void addResource(String type, String name, String customName) {
        // Creates the list for a type when its first resource arrives. The four-argument overload
        // below does the same but also stores a value.
        ArrayList<Resource> typeList = resources.get(type);
        if (typeList != null) {
            typeList.add(new Resource(name, customName, type));
        } else {
            typeList = new ArrayList<>();
            typeList.add(new Resource(name, customName, type));
            resources.put(type,typeList);
        }
    }

    public void addResource(String type, String name, String customName, String value) {
        ArrayList<Resource> typeList = resources.get(type);
        if (typeList != null) {
            typeList.add(new Resource(name, customName, type, value));
        } else {
            typeList = new ArrayList<>();
            typeList.add(new Resource(name, customName, type, value));
            resources.put(type,typeList);
        }
    }

    @Override
    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    @Override
    public String getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public String getOtherSettingOption(String settingName) {
        return otherSettings.get(settingName);
    }

    @Override
    public Iterator<String> getOtherSettingsIterator() {
        return otherSettings.keySet().iterator();
    }

    @Override
    public String getPinReload() {
        return pinReload;
    }

    @Override
    public Iterator<ReloadedPin> getReloadedPinsIterator() {
        if (reloadedPins!=null) return reloadedPins.iterator();
        return new ReloadedPinIterator();
    }

    @Override
    public Iterator<Resource> getResourceTypeIterator(String type) {
        ArrayList<Resource> get = resources.get(type);
        if (get != null) return get.iterator();
        return new ResourceIterator();
    }

    @Override
    public Iterator<String> getResourcesTypesIterator() {
        return resources.keySet().iterator();
    }

    @Override
    public String getType() {
        return type;
    }

    public void setName(String name) {
        // A null argument is ignored and the current name is kept. setModeName treats the mode the
        // same way.
        if (name!=null)
        this.name=name;
    }

    public void setModeName(String mode) {
        if (mode!=null) {
            this.mode = mode;
        }
    }

    @Override
    public boolean wasGenerated() {
        return wasGenerated;
    }

    /**
     * Empty pin iterator: hasNext is false, next throws NoSuchElementException and remove does
     * nothing.
     */
    private static class ReloadedPinIterator implements Iterator<ReloadedPin> {


        public ReloadedPinIterator() {
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public ReloadedPin next() {
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {}
    }

    /**
     * Empty resource iterator: hasNext is false and next returns null.
     */
    private static class ResourceIterator implements Iterator<Resource> {

        public ResourceIterator() {
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Resource next() {
            return null;
        }

        @Override
        public void remove() {}
    }
}

package com.microchip.mplab.ipe.ui.settings;

/**
 * One installed device pack offered in the settings' pack chooser: name, version and vendor.
 */
public class PackInfo {

    private final String name;
    private final String version;
    private final String vendor;

    public PackInfo(String name, String version, String vendor) {
        this.name = name;
        this.version = version;
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * The text shown in the chooser: name and version.
     */
    @Override
    public String toString() {
        // This is the same text PackInfoConverter gives, so a pack reads alike with or without the
        // converter. A null field prints as "null".
        return name + " " + version;
    }
}

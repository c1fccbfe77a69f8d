/*
 * Holds a project's list of packs, with list behaviour and dirty tracking inherited from
 * VectorConfiguration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.packs.Pack;

import java.util.ArrayList;

public class PacksConfiguration extends VectorConfiguration<Pack> {

    private StringConfiguration packVendor;
    private StringConfiguration packName;
    private StringConfiguration packVersion;
    private boolean isDirty = false;

    public PacksConfiguration() {
        super(null);
    }

    /**
     * Reports the dirty state kept by the VectorConfiguration base through getDirty.
     */
    public boolean isDirty() {
        return getDirty();
    }

    @Override
    public PacksConfiguration clone() {
        // The clone gets a new ArrayList, so adding or removing packs does not affect the
        // original, but the Pack elements are shared.
        PacksConfiguration clone = new PacksConfiguration();
        clone.setValue(new ArrayList<>(getValue()));
        return clone;
    }
}

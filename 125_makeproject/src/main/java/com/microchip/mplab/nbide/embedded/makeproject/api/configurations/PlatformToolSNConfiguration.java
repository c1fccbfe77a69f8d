/*
 * Holds one platform tool serial-number selection as a string inside a StringConfiguration and
 * tracks whether the last assign changed it. The stored string is passed to
 * PlatformToolMetaManager.getTool for metadata and a display name. assign copies another
 * instance's value and sets the dirty flag, while clone gives a separate copy.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

public class PlatformToolSNConfiguration {

    private StringConfiguration platformToolSN;
    private boolean dirty = false;


    /**
     * The copy gets a cloned StringConfiguration, so setValue on either object leaves the other
     * unchanged. dirty is not copied and starts false.
     */
    private PlatformToolSNConfiguration(PlatformToolSNConfiguration other) {
        this.platformToolSN = other.platformToolSN.clone();
    }

    public PlatformToolSNConfiguration() {
        platformToolSN = new StringConfiguration(null, "");
    }

    public StringConfiguration getPlatformToolSN() {
        return platformToolSN;
    }

    public void setPlatformToolSN(StringConfiguration sn) {
        this.platformToolSN = sn;
    }

    public String getValue() {
        return platformToolSN.getValue();
    }

    public void setValue(String name) {
        platformToolSN.setValue(name);
    }

    public PlatformToolMeta getPlatformTool() {
        return PlatformToolMetaManager.getTool(getPlatformToolSN().getValue());
    }

    public String getName() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return getDisplayName(false);
    }

    /**
     * Returns the name of the tool getTool finds for the stored string. If none is found, it
     * returns "not found" when displayIfNotFound is true, and an empty string otherwise.
     */
    public String getDisplayName(boolean displayIfNotFound) {
        PlatformToolMeta platformTool = PlatformToolMetaManager.getTool(getPlatformToolSN().getValue());

        String displayName = null;
        if (platformTool != null) {
            return platformTool.getName();
        }

        if (displayIfNotFound) {
            return "not found";
        }

        return "";
    }

    public void assign(PlatformToolSNConfiguration conf) {
        String oldName = getValue();
        String newName = conf.getValue();
        // Dirty is true only for a non-null new value that differs from the old one: old "1" and
        // new "2" gives true, while new "1" or null gives false. The flag is overwritten each
        // time, so an earlier true can be cleared.
        setDirty(newName != null && !newName.equals(oldName));
        setValue(newName);
    }

    @Override
    public PlatformToolSNConfiguration clone() {
        return new PlatformToolSNConfiguration(this);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getDirty() {
        return dirty;
    }

    public boolean isValid() {
        return true;
    }

    public void setValid() {
    }

}

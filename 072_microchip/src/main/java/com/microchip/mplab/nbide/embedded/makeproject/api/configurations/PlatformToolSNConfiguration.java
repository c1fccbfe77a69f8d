/*
 * Holds a platform tool's serial number as a StringConfiguration and uses that value as the key
 * when asking PlatformToolMetaManager for tool metadata. assign copies the serial from another
 * instance and sets a dirty flag that records whether it changed. clone gives the copy its own
 * StringConfiguration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

public class PlatformToolSNConfiguration {
    private StringConfiguration platformToolSN;
    private boolean dirty = false;

    /**
     * The copy gets a cloned serial object and a clear dirty flag.
     */
    private PlatformToolSNConfiguration(PlatformToolSNConfiguration other) {
        this.platformToolSN = other.platformToolSN.clone();
    }

    public PlatformToolSNConfiguration() {
        this.platformToolSN = new StringConfiguration(null, ""); //NOI18N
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

    /**
     * Looks the tool up by the stored serial value, so an empty or unknown serial gives whatever
     * the manager returns for that key.
     */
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
     * Returns the found tool's name, "not found" when requested, or "" otherwise.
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

        return ""; //NOI18N
    }

    /**
     * Sets the flag to true only when a non-null serial differs from the old one; any other assign
     * clears it. The new value is stored even when it is null.
     */
    public void assign(PlatformToolSNConfiguration conf) {
        String oldName = getValue();
        String newName = conf.getValue();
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

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Always reports true regardless of the stored serial.
     */
    public boolean isValid() {
        return true;
    }

    public void setValid() {
    }
}

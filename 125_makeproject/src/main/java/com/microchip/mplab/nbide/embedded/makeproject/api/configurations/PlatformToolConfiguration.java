/*
 * Holds one platform tool selection as a string inside a StringConfiguration and tracks whether
 * the last assign changed it. The stored string is passed to PlatformToolMetaManager.getTool to
 * get tool metadata and a display name. assign copies another instance's value and sets the dirty
 * flag from the comparison, while clone gives a separate copy.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

public class PlatformToolConfiguration {

    private StringConfiguration platformToolName;
    private boolean dirty = false;

    /**
     * The copy gets a cloned StringConfiguration, so a later setValue on one side does not reach
     * the other. dirty is not copied and starts false.
     */
    private PlatformToolConfiguration(PlatformToolConfiguration other) {
        this.platformToolName = other.platformToolName.clone();
    }

    public PlatformToolConfiguration() {
        platformToolName = new StringConfiguration(null, "");
    }

    public StringConfiguration getPlatformToolName() {
        return platformToolName;
    }

    public void setPlatformToolName(StringConfiguration name) {
        this.platformToolName = name;
    }

    public String getValue() {
        return platformToolName.getValue();
    }

    public void setValue(String name) {
        platformToolName.setValue(name);
    }

    public PlatformToolMeta getPlatformTool() {
        return PlatformToolMetaManager.getTool(getPlatformToolName().getValue());
    }

    public String getName() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return getDisplayName(false);
    }

    /**
     * Returns the tool's name when getTool finds one for the stored string. Otherwise it returns
     * "not found" if displayIfNotFound is true, and an empty string if not.
     */
    public String getDisplayName(boolean displayIfNotFound) {
        PlatformToolMeta platformTool = PlatformToolMetaManager.getTool(getPlatformToolName().getValue());

        String displayName = null;
        if (platformTool != null) {
            return platformTool.getName();
        }

        if(displayIfNotFound) {
            return "not found";
        }

        return "";
    }

    public void assign(PlatformToolConfiguration conf) {
        String oldName = getValue();
        String newName = conf.getValue();
        // Dirty becomes true only for a non-null value that differs from the current one: old "A"
        // and new "B" gives true, while new "A" or null gives false. Because the flag is
        // overwritten, this also clears an earlier true.
        setDirty(newName != null && !newName.equals(oldName));
        setValue(newName);
    }

    @Override
    public PlatformToolConfiguration clone() {
        return new PlatformToolConfiguration(this);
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

/*
 * Holds the selected platform tool as a StringConfiguration name and resolves it to tool metadata
 * through PlatformToolMetaManager on each request. assign copies another instance's name and
 * records in a dirty flag whether the name actually changed. Copies made with clone get their own
 * StringConfiguration and start clean.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

public class PlatformToolConfiguration {
    private StringConfiguration platformToolName;
    private boolean isDirty = false;
            
    /**
     * Clones the name object so the copy and the original can change independently; isDirty is not
     * copied and stays false.
     */
    private PlatformToolConfiguration(PlatformToolConfiguration other) {
        this.platformToolName = other.platformToolName.clone();
    }

    public PlatformToolConfiguration() {
        this.platformToolName = new StringConfiguration(null, "");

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
     * The tool's own name if the lookup succeeds; otherwise "not found" when asked for, else "".
     */
    public String getDisplayName(boolean displayIfNotFound) {
        PlatformToolMeta platformTool = PlatformToolMetaManager.getTool(getPlatformToolName().getValue());
        String displayName = null;
        if (platformTool != null) {
            return platformTool.getName();
        } else if (displayIfNotFound) {
            return "not found";
        }
        return "";
    }

    /**
     * Every assign overwrites the flag: true only for a non-null name that differs from the old
     * one, false otherwise, even if the flag was set earlier. A null name is still stored.
     */
    public void assign(PlatformToolConfiguration conf) {
        String oldName = getValue();
        String newName = conf.getValue();
        setDirty(newName!=null && !newName.equals(oldName));
        setValue(newName);
    }

    @Override
    public PlatformToolConfiguration clone() {
        return new PlatformToolConfiguration(this);
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDirty() {
        return isDirty;
    }

}

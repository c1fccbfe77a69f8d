/*
 * Pairs a subordinate core name with a debug-enabled flag; both stay null after the no-argument
 * constructor.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

public class SubordinateCoreItem {
    private String coreName;
    private Boolean debugEnabled;

    public SubordinateCoreItem(){
    }

    public SubordinateCoreItem(String coreName, Boolean debugEnabled) {
        this.coreName = coreName;
        this.debugEnabled = debugEnabled;
    }

    public String getCoreName() {
        return coreName;
    }

    public void setCoreName(String coreName) {
        this.coreName = coreName;
    }

    public Boolean getDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(Boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public String toString() {
        // Shows a null or empty core name as "" rather than "null".
        if(null == coreName || coreName.isEmpty()) return "";
        return coreName;
    }        
}

/*
 * One project path plus the configuration names requested for it, where null means all
 * configurations.
 */
package com.microchip.makegenerator;

public class MGTask {
    private final String projectPath;
    private final String[] cfgNames;
    
    public MGTask(String projectPath, String[] cfgNames) {
        this.projectPath = projectPath;
        this.cfgNames = cfgNames;
    }

    public String getProjectPath() {
        return projectPath;
    }
    
    public String[] getCfgNames() {
        return cfgNames;
    }

    /**
     * Splits on @, so prj1@default@custom gives path prj1 and names default and custom. Since
     * split drops trailing empty strings, prj1@ gives null names, meaning all.
     */
    public static MGTask createFromCLIArg(String s) {
        String[] parts = s.split("@");
        String prjPath = parts[0];
        String[] cfgNames;
        if(parts.length==1) {
           cfgNames = null; 
        } else {
            cfgNames = new String[parts.length-1];
            System.arraycopy(parts, 1, cfgNames, 0, cfgNames.length);
        }
        return new MGTask(prjPath, cfgNames);
    }
}

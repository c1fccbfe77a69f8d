/*
 * Lists the sections an import summary can contain, each paired with a text key and an integer
 * priority read through heading() and priority().
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

public enum SummaryHeading {
    PROJECT_NAME                ("PROJECT_NAME",0),
    PROJECT_DIRECTORY           ("PROJECT_DIRECTORY",1),
    PROJECT_LOCATION            ("PROJECT_LOCATION",1),
    TARGET_DEVICE               ("TARGET_DEVICE",2),
    TARGET_HEADER               ("TARGET_HEADER",3),
    PLATFORM_TOOL               ("PLATFORM_TOOL",4),
    LANGUAGE_TOOLCHAIN          ("LANGUAGE_TOOLCHAIN",5),
    
    MISSING_FILES               ("MISSING_FILES",7),
    GENERATED_FILES             ("GENERATED_FILES",8),
    VERSION_CONTROL             ("VERSION_CONTROL",9),
    
    CUSTOM_BUILD                ("CUSTOM_BUILD",10),
    TOOL_LOCKING                ("TOOL_LOCKING",11),
    SUITE_OPTIONS               ("SUITE_OPTIONS",12),
    
    /**
     * The key for this constant differs from its name.
     */
    DIRECTORY_SETTINGS          ("DIRECTORIES_AND_SEARCH_PATHS",13),
    PROJECT_FILES               ("PROJECT_FILES",14),
    IAR_COMPATIBILITY           ("IAR_COMPATIBILITY",0),
    C_CASE_CHANGE               ("C_CASE_CHANGE",0);
    
    private final String heading;
    /**
     * Priorities are not unique: PROJECT_DIRECTORY and PROJECT_LOCATION share 1, three constants
     * share 0, and no constant uses 6.
     */
    private final int priority;
    
    private SummaryHeading(String heading, int priority) {
        this.heading = heading;
        this.priority = priority;
    }
    
    public String heading() {
        return this.heading;
    }
    public int priority() {
        return this.priority;
    }
}

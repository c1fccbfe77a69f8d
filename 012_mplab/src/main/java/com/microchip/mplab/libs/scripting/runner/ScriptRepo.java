package com.microchip.mplab.libs.scripting.runner;

import java.util.Locale;

/**
 *
 * ScriptRepo is to hold zombie reference to a ScriptLanguageRepository
 */
public class ScriptRepo {
    
    /**
     * The location of the repository.
     */
    private final String repoLocation;
    
    /**
     * The name of the script to be sought in the repo.
     */
    private final String scriptName;

    /**
     * The name of the device for which the script is being sought.
     */
    private final String deviceName;

    /**
     * Construct a script repo.
     * @param repoLocation The location of the repo (as defined by a ScriptLanguageRepository)
     * @param scriptLocation The name of the script within the repo
     * @param deviceName The device for which the script is being sought
     */
    public ScriptRepo(String repoLocation, String scriptLocation, String deviceName)
        {
        this.repoLocation = repoLocation;
        this.scriptName = scriptLocation.toLowerCase(Locale.ENGLISH);
        // The repo location keeps its case because file paths can be case-sensitive.
        this.deviceName = deviceName.toLowerCase(Locale.ENGLISH);
        }
    
}

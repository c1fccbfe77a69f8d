/*
 * Describes a pack by name with its releases and the installed subset, its latest and latest
 * installed release, and all release version strings. It also tells whether the pack is
 * deprecated, with an optional replacement pack context.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.List;
import java.util.Optional;

public interface Pack {
    
    public String getName();            
    public List<PackRelease> getListOfInstalledReleases();    
    public PackRelease getLatestInstalledRelease();        
    public List<PackRelease> getListOfReleases();    
    public List<String> getReleaseVersions();            
    public PackRelease getLatestRelease();         
    public boolean isDeprecated();
    public Optional<MPLABPackContext> getReplacement();
}

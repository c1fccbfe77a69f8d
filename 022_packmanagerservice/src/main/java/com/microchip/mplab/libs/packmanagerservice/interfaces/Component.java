/*
 * Describes a component found in a pack: its class, group, vendor and version, and the name,
 * vendor and version of the pack it comes from. It also gives its resource files, either all of
 * them or only those of one category, its dependent components, and how it was resolved.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import com.microchip.packslib.packelements.ResourceFileCategory;

import java.util.List;

public interface Component {
    /**
     * 
     * @return The component class name
     */
    public String getCClass();
    public String getCGroup();
    public String getCVendor();
    public String getCVersion();
    public List<ResourceFile> getFiles();
    public List<ResourceFile> getFileListForCategory(ResourceFileCategory fileCategory);
    public List<Component> getDependentComponents();
    public String getPackName();
    public String getPackVendor();
    public String getPackVersion();
    public ResolutionStatus getResolutionStatus();
    
    public enum ResolutionStatus {RESOLVED,
                                  MISSING,
                                  UNRESOLVED,
                                  MULTIPLE_COMPONENTS_FOUND;}
}

/*
 * Describes a component's resource file by its name, category, attribute, condition, select,
 * source and version strings, with its absolute path.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.nio.file.Path;

public interface ResourceFile {
    public String getName();
    public String getCategory();
    public String getFileAttribute();
    public String getCondition();
    public String getSelect();
    public String getSrc();
    public String getVersion();
    public Path getAbsolutePath();
}

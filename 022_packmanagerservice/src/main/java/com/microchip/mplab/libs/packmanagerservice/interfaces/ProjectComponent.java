/*
 * Describes a project component by vendor, class and group, with its list of template entries.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.List;

public interface ProjectComponent {
    public String getCvendor();
    public String getCclass();
    public String getCgroup();
    public List<ProjectComponentTemplate> getTemplateContextList();
}

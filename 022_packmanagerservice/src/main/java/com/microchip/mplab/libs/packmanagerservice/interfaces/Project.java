/*
 * Describes a project by its name and processor name, with its list of project components.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.List;

public interface Project {    
     String getProjectName();     
     String getProcessorName();
     List<ProjectComponent> getProjectComponentList();
}

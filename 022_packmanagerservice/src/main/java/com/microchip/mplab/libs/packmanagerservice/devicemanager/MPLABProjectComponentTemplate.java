/*
 * Adapts a library IProjectComponentTemplate, exposing only its select value as the template.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.ProjectComponentTemplate;
import com.microchip.packslib.IProjectComponentTemplate;

/**
 * This class implements the Project Component Template interface of MPLAB
 *
 */
public class MPLABProjectComponentTemplate implements ProjectComponentTemplate {

    private IProjectComponentTemplate projectComponentTemplate;

    public MPLABProjectComponentTemplate(IProjectComponentTemplate projectComponentTemplate) {
        this.projectComponentTemplate = projectComponentTemplate;
    }

    @Override
    public String getTemplate() {
        // The interface's template value is the library's select attribute, returned unchanged,
        // null included.
        return projectComponentTemplate.getSelect();
    }

}

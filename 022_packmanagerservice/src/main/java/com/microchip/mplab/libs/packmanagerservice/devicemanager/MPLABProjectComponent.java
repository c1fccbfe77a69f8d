/*
 * Adapts a library IProjectComponent, passing its vendor, class and group through unchanged and
 * wrapping each of its templates in an MPLABProjectComponentTemplate.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.ProjectComponent;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ProjectComponentTemplate;
import com.microchip.packslib.IProjectComponent;
import com.microchip.packslib.IProjectComponentTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Project Component interface of MPLAB
 *
 */
public class MPLABProjectComponent implements ProjectComponent {

    private IProjectComponent projectComponent;

    public MPLABProjectComponent(IProjectComponent projectComponent) {
        this.projectComponent = projectComponent;
    }

    @Override
    public String getCvendor() {
        // There is no empty-string substitution here, so callers get null whenever the library
        // value is null; MPLABDeviceProvider's CMSIS check copes because it calls equalsIgnoreCase
        // on its constant.
        return projectComponent.getCvendor();
    }

    @Override
    public String getCclass() {
        return projectComponent.getCclass();
    }

    @Override
    public String getCgroup() {
        return projectComponent.getCgroup();
    }

    @Override
    public List<ProjectComponentTemplate> getTemplateContextList() {

        // Each call builds a new list of new wrappers; a null template list gives an empty list.
        List<ProjectComponentTemplate> mplabProjectComponentTemplate = new ArrayList<>();
        List<IProjectComponentTemplate> templates = projectComponent.getTemplateList();
        if (templates != null) {
            templates.forEach((template) -> {
                mplabProjectComponentTemplate.add(new MPLABProjectComponentTemplate(template));
            });
        }
        return mplabProjectComponentTemplate;
    }
}

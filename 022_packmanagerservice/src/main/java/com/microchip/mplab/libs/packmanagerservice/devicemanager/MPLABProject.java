/*
 * Adapts a library IProject, passing its name and processor name straight through and wrapping its
 * component list.
 */
package com.microchip.mplab.libs.packmanagerservice.devicemanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Project;
import com.microchip.mplab.libs.packmanagerservice.interfaces.ProjectComponent;
import com.microchip.packslib.IProject;
import com.microchip.packslib.IProjectComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Project interface of MPLAB
 *
 */
public class MPLABProject implements Project {

    /**
     * Must be non-null, since every method dereferences it.
     */
    private IProject project;

    public MPLABProject(IProject project) {
        this.project = project;
    }

    @Override
    public String getProjectName() {
        return project.getProjectName();
    }

    @Override
    public String getProcessorName() {
        return project.getProcessorName();
    }

    @Override
    public List<ProjectComponent> getProjectComponentList() {
        // Each call builds a new list of new MPLABProjectComponent adapters, so changes to the
        // returned list do not reach the library project; a null library list yields an empty
        // list.
        List<ProjectComponent> mplabProjectComponents = new ArrayList<>();
        List<IProjectComponent> projectComponents = project.getProjectComponentList();
        if (projectComponents != null) {
            projectComponents.forEach((projectComponent) -> {
                mplabProjectComponents.add(new MPLABProjectComponent(projectComponent));
            });
        }
        return mplabProjectComponents;
    }
}

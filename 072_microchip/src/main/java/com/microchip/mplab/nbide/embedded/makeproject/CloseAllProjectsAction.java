/*
 * Registers a "Close All Projects" action in the Project category that, when invoked, closes every
 * project OpenProjects reports as open at that moment in a single close call.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Project", id = "com.microchip.mplab.nbide.embedded.makeproject.CloseAllProjectsAction")
@ActionRegistration(displayName = "Close All Projects")  // in the project's popup (MakeLogicalViewProvider)
public final class CloseAllProjectsAction implements ActionListener {

    private final List<Project> context;

    public CloseAllProjectsAction(List<Project> context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The array is a snapshot taken at invocation, so a project opened after this line is not
        // closed.
        Project[] projects = OpenProjects.getDefault().getOpenProjects();
        OpenProjects.getDefault().close(projects);
    }
}

/*
 * Opens the listing for one project: the one from the current debug session's project event if
 * there is one, else the IDE's main project.
 */
package com.microchip.mplab.nbide.dislist;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Opens the disassembly listing of the debugged project (else the main project).
 */
@ActionID(category = "Window", id = "com.microchip.mplab.nbide.dislist.DisassemblyListingAction")
@ActionRegistration(displayName = "#LBL_Disassembly_Listing")
@ActionReference(path = "Menu/Window/Debug")
public final class DisassemblyListingAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        // The debugger is null when no debug session is running, and the event lookup can come
        // back empty, so pae may be null either way.
        ProjectActionEvent pae = debugger == null ? null : debugger.getLookup().lookupFirst(null, ProjectActionEvent.class);
        Project project = pae != null ? pae.getProject() : OpenProjects.getDefault().getMainProject();
        // With no debug project and no main project set, the action does nothing and opens
        // nothing.
        if (project != null) {
            DisassemblyListing.Open(project);
        }
    }
}

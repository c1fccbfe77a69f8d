/*
 * Opens the project's customizer on one page. The project comes from the global selection context,
 * and the customizer provider in its lookup is asked for "<active configuration name>/<page>". The
 * no-argument constructor picks the libraries page, and subclasses pass another id.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.netbeans.api.project.Project;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Properties of the selected node's project, opened on its active configuration's Libraries page.
 */
class PropertiesLibrariesAction extends AbstractAction {

    private final String page;

    PropertiesLibrariesAction() {
        this("libraries"); // NOI18N
    }

    /**
     * page: the id of the configuration's page ("libraries", "loading").
     */
    PropertiesLibrariesAction(String page) {
        super(NbBundle.getMessage(PropertiesLibrariesAction.class, "LBL_Properties_Action"));
        this.page = page;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Anything that is not a MakeProject, including no selected project at all, makes the
        // action do nothing. For a configuration named default, the customizer is asked for
        // "default/libraries".
        Project project = Utilities.actionsGlobalContext().lookup(Project.class);
        if (project instanceof MakeProject) {
            project.getLookup().lookup(MakeCustomizerProvider.class).showCustomizer(((MakeProject) project).getActiveConfiguration().getName() + "/" + page);
        }
    }
}

/*
 * Reacts to project action events named Load or Upload, compared without regard to case, by having
 * the view query the hot project and then rebuild its tree table. Only MakeProject or SuiteProject
 * instances trigger this. Other project types, other action names and non-ProjectActionEvent
 * objects are ignored.
 */
package com.microchip.mplab.nbide.projectenv.memory;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;
import com.microchip.mplab.util.observers.Observer;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;

public class ObserverLoader implements Observer
{
    ProjectEnvironmentView m_View;

    public ObserverLoader(ProjectEnvironmentView view)
    {
        m_View = view;
    }

    @Override
    public void Update(Object what)
    {
        if (what instanceof ProjectActionEvent)
        {
            ProjectActionEvent evt = (ProjectActionEvent) what;
            String strEvt = evt.getActionName();

            // Either name in any letter case, such as "UPLOAD", starts the same refresh.
            if (strEvt.equalsIgnoreCase("Load")
                    || strEvt.equalsIgnoreCase("Upload"))
            {
                //Do Load Project Event processing
                Project project = evt.getProject();
                ProjectInformation projectInfo;

                if ((project instanceof MakeProject) ||
                        (project instanceof SuiteProject))
                {
                    projectInfo = project.getLookup().lookup(ProjectInformation.class);
                    String strProj;

                    if (projectInfo instanceof ProjectInformation)
                    {
                        strProj = projectInfo.getName();
                    }

                    // A null view makes this test false, which skips both calls.
                    if (m_View instanceof ProjectEnvironmentView)
                    {
                        // queryHotProject is called before initTreeTableRP, so the rebuild runs
                        // after the view has re-read the hot project.
                        m_View.queryHotProject();
                        m_View.initTreeTableRP();
                    }
                }
            }
        }
    }
}

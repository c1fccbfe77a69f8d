/*
 * Refreshes the PC sampling view when the current hot project is loaded or uploaded,
 * re-initialising its function filter first if filtering is enabled. It ignores other events and
 * other projects, and matches the action name case-insensitively.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.util.observers.Observer;

import org.netbeans.api.project.Project;

class LoadObserver implements Observer
{
    PCSamplingViewTopComponent cTC = null;

    public LoadObserver(PCSamplingViewTopComponent tc)
    {
        cTC = tc;
    }

    @Override
    public void Update(Object what)
    {
        if (what instanceof ProjectActionEvent)
        {
            ProjectActionEvent evt = (ProjectActionEvent)what;

            String strEvt = evt.getActionName();

            if (strEvt.equalsIgnoreCase("Load") || strEvt.equalsIgnoreCase("Upload"))
            {
                Project project = evt.getProject();

                // Reference comparison, so events for any other open project are skipped.
                if (project == HotProject.getProject())
                {
                    if (cTC.m_bUSE_FUNCTION_FILTER)
                    {
                        cTC.initFunctionFilter();
                    }

                    cTC.UpdateTable();

                }
            }
        }
    }
}

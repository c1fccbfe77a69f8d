/*
 * Tells a table model that an image was loaded. On a "Load" or "Upload" action of a make or suite
 * project, it passes whether the image is a debug image and then asks the model to refresh.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.util.observers.Observer;

import org.netbeans.api.project.Project;

public class LoaderObserver implements Observer {
    TModelBase m_model;
    public LoaderObserver(TModelBase model) {
        m_model = model;
    }
    @Override
    public void Update(Object what) {
        if (what instanceof ProjectActionEvent){
            ProjectActionEvent evt = (ProjectActionEvent)what;
            String strEvt = evt.getActionName();
            // Names are compared ignoring case; other actions and notifications that are not
            // project actions are ignored.
            if (strEvt.equalsIgnoreCase("Load") || strEvt.equalsIgnoreCase("Upload")){
                Project project = evt.getProject();
                if((project instanceof MakeProject) || (project instanceof SuiteProject)) {
                    if(m_model instanceof TModelBase) {
                        boolean bDebugImage = evt.isDebug();
                        m_model.updateDebugImageLoaded(bDebugImage);
                        m_model.updateFromObserverLoader();
                    }
                }
            }
        }
    }
    
}

/*
 * Maps debugger tool events onto the project environment view. Some events only refresh the debug
 * run state, some only rebuild the tree table, and RUN does both. Any other event, and any object
 * that is not a ToolEvent, is ignored.
 */
package com.microchip.mplab.nbide.projectenv.memory;

import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;
import com.microchip.mplab.util.observers.Observer;

public class ObserverDebugger implements Observer
{
    ProjectEnvironmentView m_View;

    public ObserverDebugger(ProjectEnvironmentView view)
    {
        m_View = view;
    }

    @Override
    public void Update(Object what)
    {
        // The instanceof test on m_View is false when the view is null, so an observer without a
        // view does nothing.
        if (what instanceof ToolEvent &&
                m_View instanceof ProjectEnvironmentView)
        {
            ToolEvent.EVENTS evt = ((ToolEvent) what).GetEvent();
            switch (evt)
            {
                // These three events fall through to the tree rebuild below without touching the
                // run state.
                case KILL:
                case CONNECTED:
                case DISCONNECTED:
                    break;
                case HALT:
                case RESET:
                {
                    // Only the run state changes, the tree is not rebuilt
                    m_View.updateDebugRunState(evt);
                    return;
                }
                case RUN:
                {
                    m_View.updateDebugRunState(evt);
                    break;
                }
                default:
                    return;
            }
            m_View.initTreeTableRP();
        }
    }

}

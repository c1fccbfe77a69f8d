/*
 * Forwards every control point store notification, with its store and event unchanged, to the
 * project environment view given at construction. Nothing is filtered, and no state is kept apart
 * from that view reference.
 */
package com.microchip.mplab.nbide.projectenv.memory;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;

public class ObserverControlPointStore implements ControlPointStoreObserver
{
    ProjectEnvironmentView m_View;

    public ObserverControlPointStore(ProjectEnvironmentView view)
    {
        m_View = view;
    }

    @Override
    public void update(ControlPointStore cps, ControlPointStoreEvent cpse)
    {
        m_View.updateControlPointStore(cps, cpse);
    }
}

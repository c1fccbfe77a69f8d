/*
 * A queryable collection of the control points held for a tool, iterable and addressable by UUID
 * or by integer user index, with counts of free slots by kind, a filter taking a
 * ControlPointQuery, and observer registration for ControlPointStoreEvent notifications. Changes
 * are made through the WritableControlPointStore that ControlPointMediator hands out.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.Collection;
import java.util.UUID;

public interface ControlPointStore extends Iterable<ControlPoint>  {

    public void init(ControlPointMediatorDataStore CPDS);

    public ControlPoint getControlPoint(UUID CPuuid);

    public ControlPoint getControlPoint(int userIndex);
    
    public int getNumberControlPoints();

    /**
     * The control points added since the tool last took them.
     */
    public Collection<ControlPoint> GetNewControlPoints();
    public int getNumberAvailableControlPoints();
    
    public int getNumberAvailableSimpleControlPoints();
    public int getNumberAvailableAdvancedControlPoints();
    
    public int getNumberAvailableDataControlPoints();
    
    public boolean getSoftwareBreakpointsEnabled();

    public boolean isOKToAddSimpleProgramControlPoint();

    public int getNumberAvailableProgramControlPoints();

    public Collection<ControlPoint>  query(final ControlPointQuery query);

    public void addObserver(ControlPointStoreObserver observer);
    
    public void removeObserver(ControlPointStoreObserver observer);

    public void log();
}

package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException.FailType;

import java.util.Collection;
import java.util.UUID;

/**
 * A control point store that may be changed: control points are created, fetched for writing and
 * deleted here, then the whole store is validated and committed through the
 * <code>ControlPointMediator</code>.
 */
public interface WritableControlPointStore extends ControlPointStore {

    public WritableControlPoint getWritableControlPoint(int index);

    public WritableControlPoint getWritableControlPoint(UUID u);

    /**
     * Creates a new control point and adds it to this store.
     */
    public WritableControlPoint getNewControlPoint();

    /**
     * Like every other change here, clearing reaches the device only once the store is validated
     * and committed through the mediator.
     */
    public void clear();

    /**
     * Deleting by index, by object or by UUID removes the same control point; a deletion also
     * takes effect only on commit.
     */
    public void deleteControlPoint(int index);

    public void deleteControlPoint(ControlPoint controlPoint);

    public void deleteControlPoint(UUID u);

    /**
     * The control points added to this store since it was handed out.
     */
    public Collection<ControlPoint> GetNewControlPoints();

    /**
     * @return FailType.NO_FAIL when the store may be committed
     */
    public FailType validate();

    /**
     * Like a query on the store, but the results may be changed and those changes go into this
     * store's commit.
     */
    public Collection<WritableControlPoint> queryWritable(ControlPointQuery q);
}

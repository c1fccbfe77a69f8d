/*
 * Abstract Swing table model whose rows each describe one module; subclasses supply the per-row
 * type, group, subgroup and mode strings, the usage, alert, focus, generation and interrupt flags,
 * and row removal, alongside the usual AbstractTableModel cell methods.
 */
package com.microchip.mplab.modules.pcg.core.custom;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractSelectionTableModel extends AbstractTableModel {
    public abstract String getModuleType(int row);

    public abstract String getModuleGroup(int row);

    public abstract String getModuleSubGroup(int row);

    public abstract boolean isUsing(int row);

    public abstract boolean isUsed(int row);

    public abstract boolean isRemovable(int row);

    public abstract boolean hasAlert(int row);

    public abstract String getModuleMode(int row);

    public abstract boolean needsFocus(int row);

    public abstract boolean needsGeneration(int row);

    public abstract boolean usesInterrupts(int row);

    public abstract void removeRow(int row);
}

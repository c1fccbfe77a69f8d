package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;

/**
 * Column model that also holds the column groups a {@link GroupableTableHeader} draws.
 */
public class GroupableTableColumnModel extends DefaultTableColumnModelExt {

    private final List<ColumnGroup> columnGroups = new ArrayList<>();

    public void addColumnGroup(ColumnGroup group) {
        columnGroups.add(group);
    }

    /**
     * The groups over column, outermost first; empty when the column is in none.
     */
    public List<ColumnGroup> getColumnGroups(TableColumn column) {
        // The first top-level group holding column wins; a column placed in two groups shows only
        // under the first.
        for (ColumnGroup g : columnGroups) {
            List<ColumnGroup> path = new ArrayList<>();
            if (g.findPath(column, path)) {
                return path;
            }
        }
        // A new list on each call, so callers may change it.
        return new ArrayList<>();
    }

    /**
     * Columns removed from the model leave their groups, so a rebuilt column set starts without
     * the old groups.
     */
    @Override
    public void removeColumn(TableColumn column) {
        super.removeColumn(column);
        // Groups are cleared only when the last column goes, not when just some columns are
        // removed.
        if (getColumnCount() == 0) {
            columnGroups.clear();
        }
    }
}

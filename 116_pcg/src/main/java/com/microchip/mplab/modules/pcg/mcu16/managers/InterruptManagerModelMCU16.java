/*
 * Keeps the ordered list of module and interrupt pairs that sets interrupt priority for 16-bit
 * devices, together with the selected row and a Swing table model over that list. The table model
 * is built lazily around the list object itself, so each add, remove and swap here is followed by
 * a fire call naming the rows that changed. Pairs are matched by the identity of module and
 * interrupt, so one pair appears at most once. lowSelection follows the selected row and is kept
 * inside the list when rows are removed one at a time.
 */
package com.microchip.mplab.modules.pcg.mcu16.managers;

import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.Reorderable;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.ui.InterruptManagerMCU16TableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class InterruptManagerModelMCU16 extends FunctionalityManagerModel {
    private boolean preemptive;
    /**
     * Its order is the priority order shown in the Order column and saved by the manager; the same
     * object is shared with the table model and returned by getLowList.
     */
    private ArrayList<Pair<PCGObject, Interrupt>> priorityList;
    private InterruptManagerMCU16TableModel tableModel;
    private int lowSelection;
    private int highSelection;
    private static final String[] TABLE_HEADER = {"Order", "Source", "Description", "Priority"};

    public InterruptManagerModelMCU16(ManagerData mData) {
        super(mData);
        this.preemptive = true;
        this.priorityList = new ArrayList<>();
    }

    public TableModel getTableModel() {
        // Created on first call; addInterruptSource and the remove and move methods fire events on
        // it, so this must run before them.
        if (this.tableModel == null) {
            this.tableModel = new InterruptManagerMCU16TableModel(this.priorityList);
        }
        return this.tableModel;
    }

    public boolean isPreemptive() {
        return this.preemptive;
    }

    public void setPreemptive(boolean preempt) {
        this.preemptive = preempt;
    }

    private boolean contains(PCGObject module, Interrupt interrupt) {
        for (int i = 0; i < this.priorityList.size(); i++) {
            Pair<PCGObject, Interrupt> pair = this.priorityList.get(i);
            // Compares by reference, not with equals, so an equal but distinct Interrupt object
            // counts as new.
            if (pair.getValue1() == module && pair.getValue2() == interrupt) {
                return true;
            }
        }
        return false;
    }

    public void addInterruptSource(PCGObject module, Interrupt interrupt) {
        // A duplicate is refused and logged at INFO level rather than thrown.
        if (!contains(module, interrupt)) {
            this.priorityList.add(new Pair<>(module, interrupt));
            int lastRow = this.priorityList.size() - 1;
            this.tableModel.fireTableRowsInserted(lastRow, lastRow);
            return;
        }
        Logger.getLogger("MCCLog").log(Level.INFO, "Trying to add the same interrupt to the interrupt manager. Adding was rejected but there might be a problem with the module code!");
    }

    private int getIndexOf(ArrayList<Pair<PCGObject, Interrupt>> list, PCGObject module, Interrupt interrupt) {
        for (int i = 0; i < list.size(); i++) {
            Pair<PCGObject, Interrupt> pair = list.get(i);
            if (pair.getValue1() == module && pair.getValue2() == interrupt) {
                return i;
            }
        }
        return -1;
    }

    public void removeInterruptSource(PCGObject module, Interrupt interrupt) {
        int indexOf = getIndexOf(this.priorityList, module, interrupt);
        int index = indexOf;
        if (index > -1) {
            this.priorityList.remove(index);
            this.tableModel.fireTableRowsDeleted(index, index);
            // Removing a row at or above the selection moves the selection up by one. In [A,B,C]
            // with row 1 selected, removing row 0 gives selection 0 (still B), removing row 1
            // gives 0 (A), and removing row 2 leaves 1.
            if (index <= this.lowSelection || this.lowSelection == this.priorityList.size()) {
                this.lowSelection--;
            }
            // Removing row 0 while it is selected leaves -1; the selection is reset to 0 if rows
            // remain and stays -1 once the list is empty.
            if (this.priorityList.size() > 0 && this.lowSelection < 0) {
                this.lowSelection = 0;
            }
        }
    }

    public void removeAllInterruptSources(PCGObject module) {
        // Walks backwards so that removing row i does not shift rows not yet visited.
        for (int i = this.priorityList.size() - 1; i >= 0; i--) {
            Pair<PCGObject, Interrupt> pair = this.priorityList.get(i);
            if (pair.getValue1() == module) {
                this.priorityList.remove(i);
                this.tableModel.fireTableRowsDeleted(i, i);
            }
        }
    }

    public void setLowSelection(int lowSelection) {
        this.lowSelection = lowSelection;
    }

    public void setHighSelection(int highSelection) {
        this.highSelection = highSelection;
    }

    public int getLowSelection() {
        return this.lowSelection;
    }

    public int getHighSelection() {
        return this.highSelection;
    }

    public void moveModuleUp(boolean isLow) {
        if (isLow) {
            // Swaps the selected row with the one above and moves the selection with it;
            // lowSelection must be at least 1 or the swap throws IndexOutOfBoundsException. With
            // isLow false nothing changes.
            Collections.swap(this.priorityList, this.lowSelection, this.lowSelection - 1);
            this.tableModel.fireTableRowsUpdated(this.lowSelection - 1, this.lowSelection);
            this.lowSelection--;
        }
    }

    public void moveModuleDown(boolean isLow) {
        if (isLow) {
            // Swaps the selected row with the one below; lowSelection must be below size minus
            // one.
            Collections.swap(this.priorityList, this.lowSelection, this.lowSelection + 1);
            this.tableModel.fireTableRowsUpdated(this.lowSelection, this.lowSelection + 1);
            this.lowSelection++;
        }
    }

    public void moveIntToHigh(int row) {
    }

    public void moveIntToLow(int row) {
    }

    public int getNumberOfInterrupts() {
        return this.priorityList.size();
    }

    public ArrayList<String> getIntSrcListPIC16() {
        return new ArrayList<>();
    }

    public ArrayList<Interrupt> getInterrupts() {
        // Returns just the interrupts, in priority order, in a new list.
        ArrayList<Interrupt> retVal = new ArrayList<>();
        for (int i = 0; i < this.priorityList.size(); i++) {
            Pair<PCGObject, Interrupt> get = this.priorityList.get(i);
            Interrupt in = get.getValue2();
            PCGObject m = get.getValue1();
            retVal.add(in);
        }
        return retVal;
    }

    public ArrayList<Pair<PCGObject, Interrupt>> getLowList() {
        // Returns the live list rather than a copy; changes made through it fire no table events.
        return this.priorityList;
    }

    public ArrayList<String> getIntSrcListPIC18High() {
        return new ArrayList<>();
    }

    public ArrayList<String> getIntSrcListPIC18Low() {
        return new ArrayList<>();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        this.tableModel = null;
        // Clearing also empties the list held by the table model before the reference here is
        // dropped.
        if (this.priorityList != null) {
            this.priorityList.clear();
        }
        this.priorityList = null;
    }

    /**
     * A read-only table model over a pair list that also supports moving a row through reorder.
     */
    public static class InterruptTableModel extends DefaultTableModel implements Reorderable {
        ArrayList<Pair<PCGObject, Interrupt>> list;

        public InterruptTableModel(ArrayList<Pair<PCGObject, Interrupt>> list) {
            this.list = list;
        }

        @Override
        public String getColumnName(int column) {
            if (column < InterruptManagerModelMCU16.TABLE_HEADER.length && column >= 0) {
                return InterruptManagerModelMCU16.TABLE_HEADER[column];
            }
            return null;
        }

        @Override
        public int getRowCount() {
            // A null list counts as zero rows.
            return this.list == null ? 0 : this.list.size();
        }

        @Override
        public int getColumnCount() {
            return InterruptManagerModelMCU16.TABLE_HEADER.length;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (row < this.list.size()) {
                if (column == 0) {
                    // The Order column shows the 1-based row position.
                    return Integer.toString(row + 1);
                }
                if (column == 1) {
                    return this.list.get(row).getValue1().getName();
                }
                if (column == 2) {
                    return this.list.get(row).getValue2().getDescription();
                }
                if (column == 3) {
                    return this.list.get(row).getValue2().getPriority();
                }
                return null;
            }
            return null;
        }

        @Override
        public void reorder(int fromIndex, int toIndex) {
            // Removes and then inserts, so the entries between the two positions shift by one. In
            // [A,B,C], moving row 0 to row 2 gives [B,C,A], and rows 0 through 2 are reported as
            // updated.
            if (fromIndex < this.list.size() && toIndex < this.list.size()) {
                Pair<PCGObject, Interrupt> get = this.list.get(fromIndex);
                this.list.remove(fromIndex);
                this.list.add(toIndex, get);
                if (fromIndex < toIndex) {
                    fireTableRowsUpdated(fromIndex, toIndex);
                } else {
                    fireTableRowsUpdated(toIndex, fromIndex);
                }
            }
        }
    }
}

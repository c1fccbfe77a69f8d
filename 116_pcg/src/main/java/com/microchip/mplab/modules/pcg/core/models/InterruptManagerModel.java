/*
 * Keeps the interrupt sources of a project as two ordered lists of (module, interrupt) pairs, one
 * for high priority and one for low priority, along with a selected row index for each. A new
 * source always goes to the end of the high list. Moving a pair between the lists sets its
 * interrupt priority to "2" for high or "1" for low. Each list can be shown through a lazily built
 * InterruptTableModel that wraps the same list object, so changes made here fire row events on
 * that model when it exists. The move methods need a valid selection and the table models they use
 * already built.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.Reorderable;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class InterruptManagerModel extends FunctionalityManagerModel {

    /**
     * Read by InterruptTableModel for its column count and column names, so adding a header entry
     * also needs a matching branch in getValueAt.
     */
    private static final String[] TABLE_HEADER = {"Order", "Source", "Description"};
    private List<Pair<PCGObject, Interrupt>> highPriorityList = null;
    private int highSelection;
    private InterruptTableModel highTM;
    private List<Pair<PCGObject, Interrupt>> lowPriorityList = null;
    private int lowSelection;
    private InterruptTableModel lowTM;
    /**
     * Stores the low-priority preemption flag that isPreemptiveLow and setPreemptiveLow read and
     * write.
     */
    private boolean preemptive = true;
    private boolean preemptiveHigh = true;
    /**
     * Fixed by the constructor and used only by getNumberOfInterrupts, which then also counts
     * low-priority entries.
     */
    private boolean usingLow = false;
    /**
     * Read by both getUsesIPEN and isIPEN, and written by setUseIPEN.
     */
    private boolean usesIPEN = false;

    public InterruptManagerModel(ManagerData data, boolean usingLow) {
        super(data);
        this.usingLow = usingLow;
        lowPriorityList = new ArrayList<>();
        highPriorityList = new ArrayList<>();

    }

    /**
     * A pair counts as a duplicate when the same module and interrupt instances are already in
     * either list. A duplicate is only logged and is never added a second time.
     */
    public void addInterruptSource(PCGObject module, Interrupt interrupt) {
        if (!contains(module, interrupt)) {
            highPriorityList.add(new Pair<>(module, interrupt));
            int idx = highPriorityList.size() - 1;
            // highTM is null until getHighTableModel is called and after cleanUp; a model built
            // later reads the list as it stands.
            if (highTM != null) {
                highTM.fireTableRowsInserted(idx, idx);
            }
            // Sets "2", the same value moveIntToHigh sets, so every entry in the high list carries
            // that priority.
            interrupt.setPriority("2");
        } else {
            Logger.getLogger("MCCLog").log(Level.INFO, "Trying to add the same interrupt to the interrupt manager. "
                    + "Adding was rejected but there might be a problem with the module code!");
        }
    }

    /**
     * Empties the lists but keeps them allocated, so later adds still work. It drops both table
     * models, so the next getter builds new ones over the same lists.
     */
    @Override
    public void cleanUp() {
        highPriorityList.clear();
        lowPriorityList.clear();
        highTM = null;
        lowTM = null;
        super.cleanUp();
    }

    public List<Pair<PCGObject, Interrupt>> getHighList() {
        return highPriorityList;
    }

    public int getHighSelection() {
        return highSelection;
    }

    public void setHighSelection(int selection) {
        this.highSelection = selection;
    }

    /**
     * Built on first call. The model keeps this list object itself, so later changes made in this
     * class show up in it.
     */
    public TableModel getHighTableModel() {
        if (highTM == null) {
            highTM = new InterruptTableModel(highPriorityList);
        }
        return highTM;
    }

    /**
     * Copies the interrupts into a new list in high-list order. Changing the returned list leaves
     * the manager's lists as they are.
     */
    public List<Interrupt> getHighInterrupts() {
        ArrayList<Interrupt> retVal = new ArrayList<>();
        if (highPriorityList != null) {
            for (int i = 0; i < highPriorityList.size(); i++) {
                final Pair<PCGObject, Interrupt> get = highPriorityList.get(i);
                final Interrupt in = get.getValue2();
                retVal.add(in);
            }
        }
        return retVal;
    }

    public List<Interrupt> getLowInterrupts() {
        ArrayList<Interrupt> retVal = new ArrayList<>();
        for (int i = 0; i < lowPriorityList.size(); i++) {
            final Pair<PCGObject, Interrupt> get = lowPriorityList.get(i);
            final Interrupt in = get.getValue2();
            retVal.add(in);
        }
        return retVal;
    }

    public List<Pair<PCGObject, Interrupt>> getLowList() {
        return lowPriorityList;
    }

    public int getLowSelection() {
        return lowSelection;
    }

    public void setLowSelection(int selection) {
        this.lowSelection = selection;
    }

    public TableModel getLowTableModel() {
        if (lowTM == null) {
            lowTM = new InterruptTableModel(lowPriorityList);
        }
        return lowTM;
    }

    /**
     * When usingLow is false, any entries in the low list are left out of the count.
     */
    public int getNumberOfInterrupts() {
        if (usingLow) {
            return lowPriorityList.size() + highPriorityList.size();
        }
        return highPriorityList.size();
    }

    public boolean getUsesIPEN() {
        return usesIPEN;
    }

    public void setUseIPEN(boolean ipen) {
        usesIPEN = ipen;
    }

    public boolean hasInterrupts() {
        return hasHighInterrupts() || hasLowInterrupts();
    }

    public boolean hasHighInterrupts() {
        return (highPriorityList != null) && !highPriorityList.isEmpty();
    }

    public boolean hasLowInterrupts() {
        return (lowPriorityList != null) && !lowPriorityList.isEmpty();
    }

    public boolean isPreemptiveHigh() {
        return preemptiveHigh;
    }

    public boolean isPreemptiveLow() {
        return preemptive;

    }

    public boolean isIPEN() {
        return usesIPEN;

    }

    public void setPreemptiveHigh(boolean b) {
        preemptiveHigh = b;

    }

    public void setPreemptiveLow(boolean b) {
        preemptive = b;

    }

    /**
     * Requires lowSelection to be a valid low index and both table models to have been created by
     * their getters.
     */
    public void moveIntToHigh() {
        final Pair<PCGObject, Interrupt> get = lowPriorityList.remove(lowSelection);
        lowTM.fireTableRowsDeleted(lowSelection, lowSelection);
        // Clamps the selection to the shortened list. For example, with 3 low entries and
        // lowSelection 2, removal leaves 2 entries and the selection becomes 1. If the list
        // becomes empty, the selection is -1.
        lowSelection = lowSelection > lowPriorityList.size() - 1 ? lowPriorityList.size() - 1 : lowSelection;
        get.getValue2().setPriority("2");
        highPriorityList.add(get);
        int idx = highPriorityList.size() - 1;
        highTM.fireTableRowsInserted(idx, idx);
        highSelection = idx;

    }

    public void moveIntToLow() {
        final Pair<PCGObject, Interrupt> get = highPriorityList.remove(highSelection);
        highTM.fireTableRowsDeleted(highSelection, highSelection);
        // Same clamp as in moveIntToHigh. The moved pair becomes the selected last row of the low
        // list.
        highSelection = highSelection > highPriorityList.size() - 1 ? highPriorityList.size() - 1 : highSelection;
        get.getValue2().setPriority("1");
        lowPriorityList.add(get);
        int idx = lowPriorityList.size() - 1;
        lowTM.fireTableRowsInserted(idx, idx);
        lowSelection = idx;

    }

    /**
     * Swaps the selected row with the next one, and the selection follows the moved row. The
     * caller must ensure that selection + 1 is still inside the chosen list and that its table
     * model exists.
     */
    public void moveModuleDown(boolean high) {
        if (!high) {
            Collections.swap(lowPriorityList, lowSelection, lowSelection + 1);
            lowTM.fireTableRowsUpdated(lowSelection, lowSelection + 1);
            lowSelection++;
        } else {
            Collections.swap(highPriorityList, highSelection, highSelection + 1);
            highTM.fireTableRowsUpdated(highSelection, highSelection + 1);
            highSelection++;
        }
    }

    /**
     * The mirror of moveModuleDown: the caller must ensure that the selection is at least 1.
     */
    public void moveModuleUp(boolean high) {
        if (!high) {
            Collections.swap(lowPriorityList, lowSelection, lowSelection - 1);
            lowTM.fireTableRowsUpdated(lowSelection - 1, lowSelection);
            lowSelection--;
        } else {
            Collections.swap(highPriorityList, highSelection, highSelection - 1);
            highTM.fireTableRowsUpdated(highSelection - 1, highSelection);
            highSelection--;
        }
    }

    /**
     * Walks each list from the end, so removing an entry never shifts the indices still to be
     * visited. Each deleted-row event uses the row's position at the moment it is removed.
     */
    public void removeAllInterruptSources(PCGObject module) {
        for (int i = lowPriorityList.size() - 1; i >= 0; i--) {
            final Pair<PCGObject, Interrupt> pair = lowPriorityList.get(i);
            if (pair.getValue1() == module) {
                lowPriorityList.remove(i);
                if (lowTM != null) {
                    lowTM.fireTableRowsDeleted(i, i);
                }
            }
        }
        // Pairs match by module identity only, so every interrupt that module registered is
        // removed from both lists.
        for (int i = highPriorityList.size() - 1; i > -1; i--) {
            final Pair<PCGObject, Interrupt> pair = highPriorityList.get(i);
            if (pair.getValue1() == module) {
                highPriorityList.remove(i);
                if (highTM != null) {
                    highTM.fireTableRowsDeleted(i, i);
                }
            }
        }
    }

    /**
     * Searches the high list first and only tries the low list when the pair is not in the high
     * list, so at most one entry is removed.
     */
    public void removeInterruptSource(PCGObject module, Interrupt interrupt) {
        int indexOf = getIndexOf(highPriorityList, module, interrupt);
        if (indexOf > -1) {
            indexOf = getIndexOf(highPriorityList, module, interrupt);
            if (indexOf > -1) {
                highPriorityList.remove(indexOf);
                if (highTM != null) {
                    highTM.fireTableRowsDeleted(indexOf, indexOf);
                }
                // Keeps the selection on the same row. For example, with high entries [A,B,C] and
                // highSelection 2, removing B at index 1 makes the selection 1, which is still C.
                // A selection that now equals the list size pointed past the end and is also
                // decremented.
                if (indexOf <= highSelection || highSelection == highPriorityList.size()) {
                    highSelection--;
                }
                // After a decrement below zero, a non-empty list gets row 0 selected. An emptied
                // list keeps the selection at -1.
                if (highPriorityList.size() > 0 && highSelection < 0) {
                    highSelection = 0;
                }
            }
        } else {
            indexOf = getIndexOf(lowPriorityList, module, interrupt);
            if (indexOf > -1) {
                lowPriorityList.remove(indexOf);
                if (lowTM != null) {
                    lowTM.fireTableRowsDeleted(indexOf, indexOf);
                }
                if (indexOf <= lowSelection || lowSelection == lowPriorityList.size()) {
                    lowSelection--;
                }
                if (lowPriorityList.size() > 0 && lowSelection < 0) {
                    lowSelection = 0;
                }
            }

        }
    }

    /**
     * Compares with == on both elements, so equal but distinct objects count as different sources.
     */
    private boolean contains(PCGObject module, Interrupt interrupt) {
        for (int i = 0; i < highPriorityList.size(); i++) {
            final Pair<PCGObject, Interrupt> pair = highPriorityList.get(i);
            if (pair.getValue1() == module && pair.getValue2() == interrupt) {
                return true;
            }
        }
        for (int i = 0; i < lowPriorityList.size(); i++) {
            final Pair<PCGObject, Interrupt> pair = lowPriorityList.get(i);
            if (pair.getValue1() == module && pair.getValue2() == interrupt) {
                return true;
            }
        }
        return false;
    }

    private int getIndexOf(List<Pair<PCGObject, Interrupt>> list, PCGObject module, Interrupt interrupt) {
        for (int i = 0; i < list.size(); i++) {
            final Pair<PCGObject, Interrupt> pair = list.get(i);
            if (pair.getValue1() == module && pair.getValue2() == interrupt) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Leaves DefaultTableModel's own data vector unused: the count and cell methods below read
     * straight from the shared list. Because of this, the "Order" column is recomputed from the
     * row position on every read.
     */
    public static class InterruptTableModel extends DefaultTableModel implements Reorderable {

        List<Pair<PCGObject, Interrupt>> list;

        public InterruptTableModel(List<Pair<PCGObject, Interrupt>> list) {

            this.list = list;
        }

        @Override
        public int getColumnCount() {
            return TABLE_HEADER.length;
        }

        @Override
        public String getColumnName(int column) {
            if (column < TABLE_HEADER.length && column >= 0) {

                return TABLE_HEADER[column];
            } else {
                return null;
            }
        }

        @Override
        public int getRowCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Rows at or beyond the list size return null, which covers a table that still shows
            // rows after the list has shrunk.
            if (row < list.size()) {
                if (column == 0) {
                    return Integer.toString(row + 1);
                } else if (column == 1) {
                    return list.get(row).getValue1().getName();
                } else if (column == 2) {
                    return list.get(row).getValue2().getDescription();
                }
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        /**
         * Removes the entry and then inserts it at the destination, so the rows in between shift
         * by one. For example, [A,B,C,D] with source 0 and destination 2 becomes [B,C,A,D], and
         * rows 0 to 2 are reported as updated.
         */
        @Override
        public void reorder(int sourceIndex, int destinationIndex) {
            if (sourceIndex < list.size() && destinationIndex < list.size()) {
                final Pair<PCGObject, Interrupt> get = list.get(sourceIndex);
                list.remove(sourceIndex);
                list.add(destinationIndex, get);
                if (sourceIndex < destinationIndex) {
                    fireTableRowsUpdated(sourceIndex, destinationIndex);
                } else {
                    fireTableRowsUpdated(destinationIndex, sourceIndex);
                }
            }

        }
    };
}

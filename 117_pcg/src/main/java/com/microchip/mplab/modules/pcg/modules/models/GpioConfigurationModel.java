/*
 * Keeps an ordered list of GPIO pins and a selection, and shows the list in a nine-column Swing
 * table through the inner GpioTableModel, which reads the same list directly. A selection is one
 * row, no row, or a group of rows set through setMultiplePins; a group is represented by the
 * placeholder pin in the field multiple. Each setSelectedPin... method writes to the selected pin
 * or to every row in the group, then fires table events so only the affected cells or rows
 * repaint. Those setters fire through the table model that getTableModel creates on first use, so
 * that method has to be called before any of them. Each pin stores its interrupt-on-change setting
 * as a single edge code, which the table splits into three boolean columns and the IOC helpers
 * recombine.
 */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.Reorderable;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

/**
 * Model for all GPIO mode components table
 * @see DefaultTableModel
 *
 */

public class GpioConfigurationModel extends DefaultModuleModel {

    /**
     * Marks a group selection in selectedPinIndex. It cannot clash with -1 (no selection) or with
     * any row index, which is 0 or more.
     */
    private static final int MULTIPLE = -2;
    /**
     * Row indexes of the group selection, sorted ascending, so the first and last entries bound
     * the range passed to fireTableRowsUpdated; null when no group is selected.
     */
    private int[] multiplePins;
    private ArrayList<Pin> pins = new ArrayList<Pin>();
    /**
     * Either a pin from pins, the multiple placeholder, or null when nothing is selected.
     */
    private Pin selectedPin;
    /**
     * Row of selectedPin, MULTIPLE for a group, or -1 for no selection.
     */
    private int selectedPinIndex;
    /**
     * Placeholder for a group selection. Direction and starting value are written to it first and
     * then copied to each selected row. The group getters report its WPU and starting value. It is
     * never added to pins in this class.
     */
    private final Pin multiple;

    /**
     * Created lazily by getTableModel and dropped by cleanUp. addPin and removePin test it for
     * null; the selected-pin setters do not.
     */
    private GpioTableModel tableModel;

    public GpioConfigurationModel() {
        super("GPIO");
        multiple = new PinImpl(null, null, null, null, null, null, null, null);
    }

    public void addPin(Pin pin){
        // The first pin added becomes the selection. Before it, and after setSelectedPin(-1) (as
        // when removePin empties the table), the selection is null.
        if (pins.isEmpty()) {
            selectedPin = pin;
            selectedPinIndex = 0;
        }
        pins.add(pin);
        // The pin is always appended, so its row is size-1: with three pins already present, the
        // event covers row 3 only.
        int index = pins.size() - 1;
        if (tableModel != null) {
            tableModel.fireTableRowsInserted(index, index);
        }
    }

    @Override
    public void cleanUp() {
        // cleanUp sets pins to null, so a second call skips this block.
        if (pins != null) {
            for (int i = 0; i < pins.size(); i++) {
                Pin pin = pins.get(i);
                // Each IOC-capable pin with a nonzero edge is reset to 0 (none) before the list is
                // dropped, because the pin objects themselves are not discarded here.
                if (pin.hasIOC()) {
                    if (pin.getIOCEdge() != 0) {
                        pin.setIOCEdge(0);
                    }
                }
            }
            pins.clear();
            // After this, getRowCount reports 0 because it tests pins for null.
            pins = null;
        }
        multiplePins = null;
        selectedPin = null;
        tableModel = null;
    }

    public int[] getMultiplePins() {
        return multiplePins;
    }

    /**
     * Sorts the caller's array in place and switches the selection to the placeholder without
     * firing any event. Every entry must be a valid row of pins.
     */
    public void setMultiplePins(int[] multiplePins) {
        this.multiplePins = multiplePins;
        Arrays.sort(multiplePins);
        selectedPin = multiple;
        selectedPinIndex = MULTIPLE;
    }

    public int getNumberOfPins(){
        return pins.size();
    }

    /**
     * Only the upper bound is checked: an index at or past the end gives null.
     */
    public Pin getPin(int i) {
        if (i < pins.size()) {
            return pins.get(i);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; changes made through it fire no table events.
     */
    public ArrayList<Pin> getPins() {
        return pins;
    }

    public Pin getSelectedPin() {
        return selectedPin;
    }

    /**
     * Any call ends a group selection. -1 clears the selection; any other value must be a valid
     * row, e.g. 2 selects pins.get(2) with index 2.
     */
    public void setSelectedPin(int pinIndex) {
        if (selectedPin != null && selectedPin.equals(multiple)) {
            this.multiplePins = null;
        }
        if (pinIndex != -1) {
            this.selectedPin = pins.get(pinIndex);
            this.selectedPinIndex = pinIndex;
        } else {
            this.selectedPin = null;
            this.selectedPinIndex = pinIndex;
        }
    }

    public String getSelectedPinCustomName() {
        String name = null;
        // Gives null both when nothing is selected and when a group is selected.
        if (selectedPin != null && selectedPin != multiple) {
            name = selectedPin.getCustomName();
        }
        return name;
    }

    /**
     * Column 8 is the custom-name column. In the single-pin case, customName must be non-null and
     * a pin must be selected.
     */
    public void setSelectedPinCustomName(String customName) {

        if (this.selectedPin != multiple) {
            // If the name changed, set the new name and update the model
            if (!customName.equals(selectedPin.getCustomName())) {
                selectedPin.setCustomName(customName);
                tableModel.fireTableCellUpdated(this.selectedPinIndex, 8);
            }
        } else {  // if the selectedPin is multiple, set the custom names of multiple pins
            PCGManager pcgManager = PCGManager.getManager();
            for (int i = 0; i < multiplePins.length; i++) {
                // Numbers the names by position in the sorted group: "LED" over three rows becomes
                // "LED", "LED1", "LED2".
                String newCustomName = customName + (i > 0 ? Integer.toString(i) : "");
                Pin tempPin = pins.get(multiplePins[i]);
                // A row whose name PCGManager rejects keeps its old name and gets no update event.
                if (pcgManager.canUsePinCustomName(tempPin, newCustomName)) {
                    tempPin.setCustomName(customName + (i > 0 ? Integer.toString(i) : ""));
                    tableModel.fireTableCellUpdated(multiplePins[i], 8);
                }
            }
        }
    }

    public Pin.PinDirection getSelectedPinDirection() {
        // With no selection, INPUT is reported.
        return this.selectedPin == null ? Pin.INPUT : this.selectedPin.getDirection();
    }

    /**
     * Choosing input clears the starting value and choosing output disables WPU. This matches
     * isCellEditable, which allows starting value only on outputs and WPU only on inputs.
     */
    public void setSelectedPinDirection(Pin.PinDirection direction) {
        this.selectedPin.setDirection(direction);
        if (direction == Pin.INPUT) {
            this.selectedPin.setStartingValue(false);
        } else {
            this.selectedPin.enableWpu(false);
        }
        if (this.selectedPin.equals(multiple)) {
            for (int i = 0; i < multiplePins.length; i++) {
                Pin pin = pins.get(multiplePins[i]);
                pin.setDirection(multiple.getDirection());
                if (direction == Pin.INPUT) {
                    pin.setStartingValue(false);
                } else {
                    pin.enableWpu(false);
                }
            }
            // The event spans the first to the last sorted row, so unselected rows in between
            // repaint too: a group of rows 1 and 4 refreshes rows 1 to 4.
            tableModel.fireTableRowsUpdated(multiplePins[0],
                multiplePins[multiplePins.length - 1]);
        } else {
            this.tableModel.fireTableRowsUpdated(selectedPinIndex, selectedPinIndex);
        }
    }

    /**
     * A group reports true only if every row in it has TRIS; the placeholder's own flag is not
     * consulted. No selection gives false.
     */
    public boolean getSelectedPinHasTris() {
        if (this.selectedPin != null) {
            if (this.selectedPin == multiple) {
                for (int i = 0; i < multiplePins.length; i++) {
                    Pin pin = pins.get(multiplePins[i]);
                    if (!pin.getHasTris()) {
                        return false;
                    }
                }
                return true;
            }
            return this.selectedPin.getHasTris();
        }
        return false;
    }

    public boolean getSelectedPinHasWpu() {
        // As with TRIS, a group needs WPU hardware on every row.
        if (this.selectedPin == multiple) {
            for (int i = 0; i < multiplePins.length; i++) {
                Pin pin = pins.get(multiplePins[i]);
                if (!pin.getHasWPU()) {
                    return false;
                }
            }
            return true;
        }
        return (this.selectedPin != null &&
                this.selectedPin.getHasWPU());

    }

    /**
     * Column 7 is the negative-edge column. In a group, each row is recombined from its own
     * current edge and gets its own cell event.
     */
    public void setSelectedPinIOCNegative(int iocEdge) {
        if (this.selectedPin != multiple) {
            this.setIOCN(selectedPin, iocEdge);
            tableModel.fireTableCellUpdated(selectedPinIndex, 7);
        } else {
            for (int i =0; i < this.multiplePins.length; i++) {
                this.setIOCN(pins.get(multiplePins[i]), iocEdge);
                tableModel.fireTableCellUpdated(multiplePins[i], 7);
            }
        }
    }

    /**
     * Column 6 is the positive-edge column; otherwise this works like setSelectedPinIOCNegative.
     */
    public void setSelectedPinIOCPositive(int iocEdge) {
        if (this.selectedPin != multiple) {
            this.setIOCP(selectedPin, iocEdge);
            tableModel.fireTableCellUpdated(selectedPinIndex, 6);
        } else {
            for (int i =0; i < this.multiplePins.length; i++) {
                this.setIOCP(pins.get(multiplePins[i]), iocEdge);
                tableModel.fireTableCellUpdated(multiplePins[i], 6);
            }
        }
    }

    /**
     * Column 5 is the edgeless column.
     */
    public void setSelectedPinIOC(int iocState) {
        if (this.selectedPin != multiple) {
            this.setIOC(selectedPin, iocState);
            tableModel.fireTableCellUpdated(selectedPinIndex, 5);
        } else {
            for (int i =0; i < this.multiplePins.length; i++) {
                this.setIOC(pins.get(multiplePins[i]), iocState);
                tableModel.fireTableCellUpdated(multiplePins[i], 5);
            }
        }
    }

    public int getSelectedPinIndex() {
        return selectedPinIndex;
    }

    public boolean getSelectedPinStartingValue() {
        // For a group this reports the placeholder's value.
        return selectedPin != null && selectedPin.getStartingValue();
    }

    /**
     * For a group, only rows set to output take the placeholder's value; input rows keep theirs. A
     * single pin repaints column 3 only.
     */
    public void setSelectedPinStartingValue(boolean startingValue) {
        selectedPin.setStartingValue(startingValue);
        if (selectedPin.equals(multiple)) {
            for (int i = 0; i < multiplePins.length; i++) {
                Pin pin = pins.get(multiplePins[i]);
                if (pin.getDirection() == Pin.OUTPUT) {
                    pin.setStartingValue(multiple.getStartingValue());
                }
            }
            tableModel.fireTableRowsUpdated(multiplePins[0],
                multiplePins[multiplePins.length - 1]);

        } else {
            tableModel.fireTableCellUpdated(selectedPinIndex, 3);
        }
    }

    public boolean getSelectedPinWpu() {
        // For a group this reports the placeholder's WPU state.
        return (this.selectedPin != null && this.selectedPin.isWpuEnabled());

    }

    public void setSelectedPinWpu(boolean wpu) {
        // In a group, only input rows that have WPU hardware change. The placeholder is updated
        // after them so the group getter reflects the request.
        if (selectedPin.equals(multiple)) {
            for (int i = 0; i < multiplePins.length; i++) {
                Pin pin = pins.get(multiplePins[i]);
                if (pin.getHasWPU() && pin.getDirection() == Pin.INPUT) {
                     pin.enableWpu(wpu);
                }
            }

            selectedPin.enableWpu(wpu);
            tableModel.fireTableRowsUpdated(multiplePins[0],
            multiplePins[multiplePins.length - 1]);

        } else if(selectedPin.getHasWPU()){
            selectedPin.enableWpu(wpu);
            tableModel.fireTableCellUpdated(selectedPinIndex, 4);
        }
    }

    public GpioTableModel getTableModel() {
        // Returns the same instance on each call until cleanUp clears the field; the next call
        // after that builds a new one.
        if (tableModel == null) {
            tableModel = new GpioTableModel();
        }
        return tableModel;
    }

    public boolean isUsingMultiple() {
        // Compares by reference with the placeholder.
        return selectedPin == multiple;
    }

    /**
     * Rows are matched with equals. Each removal keeps the selection consistent before the
     * row-deleted event is fired.
     */
    public void removePin(Pin pin) {
        for (int i = 0; i < pins.size(); i++) {
            if (pins.get(i).equals(pin)) {
                pins.remove(i);

                if (pins.isEmpty()) {
                    setSelectedPin(-1);
                } else if (selectedPin != null && selectedPin.equals(pin)) {
                    // The selection moves to the pin that now sits at the removed row, or to the
                    // new last row. With A, B, C: removing selected B selects C at 1; removing
                    // selected C at 2 selects B at 1.
                    if (i < pins.size())
                        setSelectedPin(i);
                    else if (pins.size() > 0)
                      setSelectedPin(pins.size() - 1);
                } else if (selectedPin == multiple) {
                    // The removed row leaves the multiple selection and later rows shift up by one.
                    int[] kept = new int[multiplePins.length];
                    // Example: group {1, 3, 4} with row 3 removed becomes {1, 3}.
                    int n = 0;
                    for (int row : multiplePins) {
                        if (row != i)
                            kept[n++] = row > i ? row - 1 : row;
                    }
                    // When the removed row was the only one in the group, the selection is
                    // cleared.
                    if (n == 0)
                        setSelectedPin(-1);
                    else
                        multiplePins = Arrays.copyOf(kept, n);
                } else {
                  // A single selection below the removed row moves up: selected row 4 with row 2
                  // removed becomes row 3. An index of -1 never changes, because i is never
                  // negative.
                  if (i < selectedPinIndex)
                      selectedPinIndex--;
                }

                // The event is fired only after the list and the selection agree.
                if (tableModel != null) {
                    tableModel.fireTableRowsDeleted(i, i);
                }
            }
        }
    }

    /*****
     *  Handling IOC
     *  IOC edge values: 0 none, 1 positive, 2 negative, 3 both, 4 edgeless
     * @param pin
     * @param iocEdge
     */
    private void setIOCN(Pin pin, int iocEdge) {
        // Combines a negative-edge request with the current positive edge. Current 1 plus a
        // nonzero request gives 3, and current 3 with 0 gives 1. In every other case iocEdge is
        // stored as given, e.g. 0 on edge 2 gives 0.
        int newVal = iocEdge;
        if (iocEdge == 0) {
            if (pin.getIOCEdge() == 3)
                newVal = 1;
        } else {
            if (pin.getIOCEdge() == 1)
                newVal = 3;
        }
        pin.setIOCEdge(newVal);
    }
    /**
     * Mirror of setIOCN for the positive edge: current 2 plus a nonzero request gives 3, and
     * current 3 with 0 gives 2.
     */
    private void setIOCP(Pin pin, int iocEdge) {
        int newVal = iocEdge;
        if (iocEdge == 0) {
            if (pin.getIOCEdge() == 3)
                newVal = 2;
        } else {
            if (pin.getIOCEdge() == 2)
                newVal = 3;
        }
        pin.setIOCEdge(newVal);
    }

    /*******
     * setIOC
     * iocState 0:false 1:true
     * @param iocState
     */
    private void setIOC(Pin pin, int iocState) {
        // Edgeless (4) is exclusive of the edge values. Enabling it replaces any current value
        // (0, 1, 2 or 3) with 4. Disabling maps 4 to 0.
        int newVal = iocState;
        // With iocState 0 the stored value is 0 whatever the current edge, so a positive or
        // negative edge is cleared as well. Any nonzero state gives 4.
        if (iocState == 0) {
            if (pin.getIOCEdge() == 4)
                newVal = 0;
        } else {
            newVal = 4;
        }
        pin.setIOCEdge(newVal);
    }

    public void sortBy(int columnNumber) {}

    /**
     * Inner, non-static table over the outer pins list. Column 0 is the name and 1 the pin number.
     * Column 2 is true for output, 3 the starting value and 4 WPU. Columns 5 to 7 are edgeless,
     * positive and negative IOC, and column 8 the custom name.
     */
    public class GpioTableModel extends DefaultTableModel implements Reorderable {

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 0 falls through to Object.
            if (columnIndex == 4) {
                return Boolean.class;
            } else if (columnIndex == 3) {
                return Boolean.class;
            } else if (columnIndex == 8) {
                return String.class;
            } else if (columnIndex == 2) {
                return Boolean.class;
            } else if (columnIndex == 1) {
                return Integer.class;
            } else if (columnIndex == 5) {
                return Boolean.class;
            } else if (columnIndex == 6) {
                return Boolean.class;
            } else if (columnIndex == 7) {
                return Boolean.class;
        }
            return Object.class;
        }

        @Override
        public int getColumnCount() {
            return 9;
        }

        @Override
        public int getRowCount() {
            // The null test covers use after cleanUp.
            return pins != null ? pins.size() : 0;
        }

        @Override
        public Object getValueAt(int row, int column) {

            // Rows past the end and columns outside 0 to 8 give null.
            if (row < pins.size()) {
                if (column == 0) {
                    return pins.get(row).getName();
                } else if (column == 1) {
                    return pins.get(row).getPinNumber();
                } else if (column == 2) {
                    return pins.get(row).getDirection() == Pin.OUTPUT;
                } else if (column == 8) {
                    return pins.get(row).getCustomName();
                } else if (column == 3) {
                    return pins.get(row).getStartingValue();
                } else if (column == 4) {
                    return pins.get(row).isWpuEnabled();
                } else if (column == 5) {
                    int iocEdge = pins.get(row).getIOCEdge();
                    return (iocEdge == 4);
                } else if (column == 6) {
                    int iocEdge = pins.get(row).getIOCEdge();
                    // Edge code 3 (both) sets this column and column 7.
                    return (iocEdge == 3 || iocEdge == 1);
                } else if (column == 7) {
                    int iocEdge = pins.get(row).getIOCEdge();
                    return (iocEdge == 3 || iocEdge == 2);
                }
            }
            return null;
        }

        /**
         * Columns 0 and 1 are never editable.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            Pin pin = pins.get(rowIndex);
            boolean returnValue = false;
            if (colIndex == 2) {
                if (pin.getHasTris()) {
                    // Direction is editable only for pins with TRIS that do not also serve under
                    // any of these three manager names.
                    returnValue |= pin.isAlsoManagerPin("MCLR");
                    returnValue |= pin.isAlsoManagerPin("MCLRE");
                    returnValue |= pin.isAlsoManagerPin("NMCLR");
                    // Inverts the accumulated match, so any match locks the column.
                    returnValue = !returnValue;
                }
            } else if (colIndex == 3) {
                returnValue = pin.getDirection() == Pin.OUTPUT;
            } else if (colIndex == 4) {
                returnValue = pin.getHasWPU() &&
                       pin.getDirection() == Pin.INPUT;
            } else if (colIndex == 8) {
                returnValue = true;
            } else if (colIndex == 5) {
                returnValue = pin.hasIOCEdgeless();
            } else if (colIndex == 6) {
                returnValue = pin.hasIOCPositive();
            } else if (colIndex == 7) {
                returnValue = pin.hasIOCNegative();
            }
            return returnValue;
        }

        @Override
        public void setValueAt(Object o, int row, int column) {}

// Implementation of the Reorderable interface
        @Override
        public void reorder(int fromIndex, int toIndex) {
            // Both indexes must be below the row count. Removing and then inserting moves the pin:
            // A, B, C with 0 to 2 gives B, C, A. The event covers the span in either direction.
            if (fromIndex < pins.size() && toIndex < pins.size()) {
                Pin get = pins.get(fromIndex);
                pins.remove(fromIndex);
                pins.add(toIndex, get);
                if (fromIndex < toIndex)
                    fireTableRowsUpdated(fromIndex, toIndex);
                else
                    fireTableRowsUpdated(toIndex, fromIndex);
            }
        }
    }

}

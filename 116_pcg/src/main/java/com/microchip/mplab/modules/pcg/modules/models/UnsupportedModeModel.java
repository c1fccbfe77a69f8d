/*
 * Keeps a list of pins and shows them through a read-only Swing table model, created lazily, with
 * one row per list entry. Edits go through a selected-row index set by setSelectedPin: each
 * selected-pin setter changes that Pin and then tells the table that one cell changed. Adding and
 * removing pins fire row events only when the table model exists. cleanUp empties the list without
 * firing any event.
 */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class UnsupportedModeModel extends DefaultModuleModel {

    private ArrayList<Pin> pins = new ArrayList<Pin>();
    private int selectedPin;
    private PinsTableModel model;

    /**
     * Column indexes shared by getValueAt and the cell-update events; their order matches the
     * header array in PinsTableModel.
     */
    private static final int PIN_NUMBER_COL = 1;
    private static final int PIN_NAME_COL = 0;
    private static final int DIRECTION_COL = 2;
    private static final int STARTING_VALUE_COL = 3;
    private static final int WPU_COL = 4;
    private static final int CUSTOM_NAME_COL = 5;

    public UnsupportedModeModel(String modeName) {
        this(modeName, null);
    }

    public UnsupportedModeModel(String modeName, String instancenumber) {
        super(modeName, instancenumber);
    }

    public void addNewPin(Pin newPin) {
        pins.add(newPin);
        // The custom name starts as the pin's name in its using module; row is the new last index,
        // e.g. adding to two pins gives row 2.
        newPin.setCustomName(newPin.getNameInUsingModule());
        int row = pins.size() - 1;
        if (model != null) {
            model.fireTableRowsInserted(row, row);
        }
    }

    public void cleanUp() {
        super.cleanUp();
        pins.clear();
    }

    public ArrayList<Pin> getAllPins() {
        return pins;
    }

    /**
     * Built on the first call; addNewPin and removePin check for null, but the selected-pin
     * setters use model directly, so this must be called before them.
     */
    public TableModel getPinTableModel() {
        if (model == null) {
            model = new PinsTableModel();
        }
        return model;
    }

    public void setSelectedPin(int i) {
        selectedPin = i;
    }

    /**
     * Each selected-pin accessor reads pins at selectedPin, so an out-of-range index makes
     * ArrayList.get throw.
     */
    public Pin.PinDirection getSelectedPinDirection() {
        return pins.get(selectedPin).getDirection();
    }

    public void setSelectedPinDirection(Pin.PinDirection dir) {
        pins.get(selectedPin).setDirection(dir);
        model.fireTableCellUpdated(selectedPin, DIRECTION_COL);

    }

    public boolean getSelectedPinHasWpu() {
        return pins.get(selectedPin).getHasWPU();
    }

    public int getSelectedPinIndex() {
        return selectedPin;
    }

    public void setSelectedPinName(String name) {
        pins.get(selectedPin).setCustomName(name);
        model.fireTableCellUpdated(selectedPin, PIN_NAME_COL);

    }

    public boolean getSelectedPinStartingValue() {
        return pins.get(selectedPin).getStartingValue();
    }

    public void setSelectedPinStartingValue(boolean value) {
        pins.get(selectedPin).setStartingValue(value);
        model.fireTableCellUpdated(selectedPin, STARTING_VALUE_COL);
    }

    public boolean getSelectedPinWpu() {
        return pins.get(selectedPin).getWpuEnable();
    }

    public void setSelectedPinWpu(boolean value) {
        pins.get(selectedPin).setWpuEnable(value);
        model.fireTableCellUpdated(selectedPin, WPU_COL);
    }

    public void removePin(Pin pin) {
        // The deletion event fires before the list changes. The selection stays at the removed
        // index, or moves to the new last row when the last pin was removed: removing index 2 of 3
        // pins selects 1, and removing the only pin selects -1. A pin not in the list leaves ind
        // at -1, which becomes the selection.
        int ind = pins.indexOf(pin);
        if (model != null) {
            model.fireTableRowsDeleted(ind, ind);
        }
        if (ind != -1) {
            pins.remove(ind);
            if (ind >= pins.size()) {
                ind = pins.size() - 1;
            }
        }
        this.selectedPin = ind;
    }

    private class PinsTableModel extends DefaultTableModel {

        private String[] tableHeader = {"Pin", "Pin No.", "Direction", "Starting Value", "WPUE", "Custom Name"};

        PinsTableModel() {
        }

        public int getColumnCount() {
            return 6;
        }

        public String getColumnName(int columnIndex) {
            return tableHeader[columnIndex];
        }

        public int getRowCount() {
            return pins.size();
        }

        public Object getValueAt(int row, int column) {

            // Rows past the end of the list and unknown columns give null.
            if (row < pins.size()) {
                if (column == PIN_NAME_COL) {
                    return pins.get(row).getName();
                } else if (column == PIN_NUMBER_COL) {
                    return pins.get(row).getPinNumber();
                } else if (column == DIRECTION_COL) {
                    return pins.get(row).getIoDirection();
                } else if (column == CUSTOM_NAME_COL) {
                    return pins.get(row).getCustomName();
                } else if (column == STARTING_VALUE_COL) {
                    return pins.get(row).getStartValue();
                } else if (column == WPU_COL) {
                    Pin p = pins.get(row);
                    // Pins without a weak pull-up show a dash instead of the enable state.
                    if (p.getHasWPU()) {
                        return pins.get(row).getWpuEnabled();
                    } else {
                        return "-";
                    }
                }
            }
            return null;
        }

        /**
         * No cell can be edited and setValueAt does nothing, so changes arrive only through the
         * outer class's setters.
         */
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        public void setValueAt(Object value, int row, int column) {
        }
    }
}

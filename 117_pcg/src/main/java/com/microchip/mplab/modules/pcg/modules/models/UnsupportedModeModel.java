/*
 * Holds the pins of a module in a mode that has no dedicated editor and shows them in a read-only
 * six-column table. The selection is a plain row index, and each setter writes to the pin at that
 * index and then fires a cell event through the table model. Those setters expect getPinTableModel
 * to have been called first. Adding a pin seeds its custom name from its function name.
 */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Model for any generated module component under an unsupported mode
 *
 */
public class UnsupportedModeModel extends DefaultModuleModel {

    private ArrayList<Pin> pins = new ArrayList<Pin>();
    private PinsTableModel model;
    /**
     * Row index used by every selected-pin accessor. It is not range-checked, so it must be a
     * valid row whenever they are called.
     */
    private int selectedPin;

    /**
     * Column indexes shared by the table and the setters' update events, in the same order as
     * tableHeader.
     */
    private static final int PIN_NAME_COL = 0;
    private static final int PIN_NUMBER_COL = 1;
    private static final int DIRECTION_COL = 2;
    private static final int STARTING_VALUE_COL = 3;
    private static final int WPU_COL = 4;
    private static final int CUSTOM_NAME_COL = 5;

    public UnsupportedModeModel(String modeName) {
        this(modeName, null);
    }

    public UnsupportedModeModel(String modeName, String instanceNumber) {
        super(modeName, instanceNumber);
    }

    public void addNewPin(Pin pin){
        pins.add(pin);
        // Overwrites any earlier custom name with the pin's function name.
        pin.setCustomName(pin.getFunctionName());

        int index = pins.size() - 1;
        if (model != null) {
            model.fireTableRowsInserted(index, index);
        }
    }

    @Override
    public void cleanUp()
    {
        // The list is emptied but kept, so the table reports 0 rows afterwards.
        super.cleanUp();
        pins.clear();
    }

    public ArrayList<Pin> getAllPins(){
        return pins;
    }

    public TableModel getPinTableModel(){
        // Built on first request and reused afterwards.
        if(model == null){
            model = new PinsTableModel();
        }
        return model;
    }

    public void setSelectedPin(int index) {
        selectedPin = index;
    }


    public Pin.PinDirection getSelectedPinDirection() {
        // Indexes pins directly, so an out-of-range selection throws IndexOutOfBoundsException.
        return pins.get(selectedPin).getDirection();
    }

    public void setSelectedPinDirection(Pin.PinDirection value) {
        pins.get(selectedPin).setDirection(value);
        // Fires through model without a null test.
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
        return pins.get(selectedPin).isWpuEnabled();
    }

    public void setSelectedPinWpu(boolean value) {
        pins.get(selectedPin).enableWpu(value);
        model.fireTableCellUpdated(selectedPin, WPU_COL);
    }

    public void removePin(Pin pin) {
        int indexOf = pins.indexOf(pin);

        if (model != null) {
            model.fireTableRowsDeleted(indexOf, indexOf);
        }

        if (indexOf != -1) {
            pins.remove(indexOf);
            // The selection moves to the row now at the removed index, clamped to the last row:
            // removing row 2 of 3 selects row 1, and removing the only row gives -1. A pin not in
            // the list also sets the selection to -1.
            if (indexOf >= pins.size()) {
                indexOf = pins.size() - 1;
            }
        }
        selectedPin = indexOf;
    }

    /**
     * Shows every value as display text rather than typed booleans.
     */
    private class PinsTableModel extends DefaultTableModel {

        private String[] tableHeader = {"Pin", "Pin No.", "Direction", "Starting Value", "WPUE", "Custom Name"};

        PinsTableModel(){}

        public int getColumnCount() {
            return 6;
        }

        @Override
        public String getColumnName(int i) {
            // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 5.
            return tableHeader[i];
        }

        public int getRowCount() {
            return pins.size();
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (row < pins.size()) {
                if (column == PIN_NAME_COL) {
                   return pins.get(row).getName();
                } else if (column == PIN_NUMBER_COL) {
                    return pins.get(row).getPinNumber();
               } else if (column == DIRECTION_COL) {
                    return pins.get(row).getDirectionString();
                } else if (column == CUSTOM_NAME_COL) {
                    return pins.get(row).getCustomName();
                } else if (column == STARTING_VALUE_COL) {
                    return pins.get(row).getStartingValueString();
                } else if (column == WPU_COL) {
                    Pin pin = pins.get(row);
                    if (pin.getHasWPU()){
                        return pins.get(row).isWpuEnabledString();
                    } else {
                        // Pins without WPU hardware show "-" instead of a state.
                        return "-";
                    }
                }
            }

            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            // No cell is editable; changes go only through the outer setters.
            return false;
        }

        @Override
        public void setValueAt(Object o, int row, int column) {}
    }

}

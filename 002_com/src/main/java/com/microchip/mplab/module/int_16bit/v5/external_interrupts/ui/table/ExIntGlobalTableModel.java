/*
 * Presents the module's allocated pins as a four-column Swing table model: pin name, pin number,
 * external interrupt function and custom name. The pin list is shared by reference with the module
 * model, which fires the row events. This class only reads rows and writes custom names back to
 * the Pin objects. Column data comes from the nested enum, so every index lookup goes through it.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ExternalInterruptModuleModel;
import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ExIntGlobalTableModel extends ExIntTableModel {

    private ArrayList<Pin> allocatedPins;

    /**
     * Column enum for the External Interrupt Settings Table
     */
    public enum ExternalInterruptColumns {
        /**
         * Each constant gives the column index, value class, header, editability and a widest
         * sample string; indexes run 0 to 3 in declaration order, so the order of values() matches
         * column order.
         */
        PIN(0, String.class, "Pin", false, "RG123"),
        PIN_NUMBER(1, String.class, "No.", false, "999"),
        EX_INT(2, String.class, "External Interrupt", false, "INT99"),
        CUSTOM_NAME(3, String.class, "Custom Name", true, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        private Class type;
        private String name;
        private boolean editable;
        private int index;
        private String maxEntry;

        ExternalInterruptColumns(int index, Class type, String name, boolean editable, String maxEntry){
            this.index = index;
            this.type = type;
            this.name = name;
            this.editable = editable;
            this.maxEntry = maxEntry;
        }

        public Class getColumnClass(){
            return type;
        }

        public int getColumnIndex(){
            return index;
        }

        public boolean isColumnEditable(){
            return editable;
        }

        public String getColumnName(){
            return name;
        }

        public String getMaxEntry(){
            return maxEntry;
        }

        /**
         * Linear search by stored index; an index with no column gives null.
         */
        public static ExternalInterruptColumns getColumnFromIndex(int idx){
            for(ExternalInterruptColumns column : values()){
                if(column.getColumnIndex() == idx)
                    return column;
            }
            return null;
        }

        public static String[] getColumnNames(){
            ExternalInterruptColumns[] columns = ExternalInterruptColumns.values();
            String[] names = new String[columns.length];
            for(int i = 0; i < columns.length; i++){
                names[i] = columns[i].getColumnName();
            }
            return names;
        }

        public static String getColumnNameFromIndex(int idx){
            for(ExternalInterruptColumns column : values()){
                if(column.getColumnIndex() == idx)
                    return column.getColumnName();
            }
            return null;
        }


        public static Class getClassFromIndex(int idx){
            ExternalInterruptColumns[] columns = ExternalInterruptColumns.values();
            for(int i = 0; i < columns.length; i++){
                if(columns[i].getColumnIndex() == idx)
                    return columns[i].getColumnClass();
            }
            return null;
        }

        /**
         * Unknown indexes count as not editable.
         */
        public static boolean isEditableFromIndex(int idx){
            ExternalInterruptColumns[] columns = ExternalInterruptColumns.values();
            for(int i = 0; i < columns.length; i++){
                if(columns[i].getColumnIndex() == idx)
                    return columns[i].isColumnEditable();
            }
            return false;
        }
    }

    public ExIntGlobalTableModel(ArrayList<Pin> pinList) {
        // Keeps the caller's list rather than a copy, so rows follow later changes to it.
        allocatedPins = pinList;
    }

    @Override
    public TableCellRenderer getTableCellRenderer(int columnIdx) {
        ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(columnIdx);
        // A new renderer is made on each call; only the custom name is left aligned, and every
        // other column, including an unknown index, is centered.
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        if(selectedColumn == ExternalInterruptColumns.CUSTOM_NAME){
            tcr.setHorizontalAlignment(SwingConstants.LEFT);
        }else {
            tcr.setHorizontalAlignment(SwingConstants.CENTER);
        }
            return tcr;
    }

    @Override
    public TableCellEditor getTableCellEditor(int columnIdx) {
        // No column supplies its own editor.
        return null;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return ExternalInterruptColumns.getClassFromIndex(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editability depends only on the column, so only custom name cells can be edited.
        return ExternalInterruptColumns.isEditableFromIndex(columnIndex);
    }

    @Override
    public int getRowCount() {
        // A null list reads as an empty table.
        if(allocatedPins!= null)
            return allocatedPins.size();
        return 0;
    }

    @Override
    public int getColumnCount() {
        return ExternalInterruptColumns.values().length;
    }

    @Override
    public String getColumnName(int column) {
        return ExternalInterruptColumns.getColumnNameFromIndex(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = null;
        // Rows past the end yield null rather than throwing.
        if(row < allocatedPins.size()){
            Pin pinValue = allocatedPins.get(row);
            ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(column);
            if(selectedColumn != null){
                switch(selectedColumn){
                    case PIN: value = pinValue.getName(); break;
                    case PIN_NUMBER: value = pinValue.getPinNumber(); break;
                    case EX_INT: value = pinValue.getFunctionName();break;
                    case CUSTOM_NAME: value = pinValue.getCustomName(); break;
                }
            }
        }
        return value;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if(row < allocatedPins.size()){
            ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(column);
            Pin pinValue = allocatedPins.get(row);
            if(selectedColumn == ExternalInterruptColumns.CUSTOM_NAME){
                // The edited value must be a String, or the cast throws.
                String name = (String)aValue;
                // An empty entry is ignored, and one that sanitizes to nothing keeps the old name.
                // The cell update still fires in both cases, so the view shows the stored value.
                if(!name.equals("")){
                    name = ExternalInterruptModuleModel.getSourceCustomName(name);
                    if(!name.isEmpty())
                        pinValue.setCustomName(name);
                }
                fireTableCellUpdated(row, column);
            }
        }
    }

    @Override
    public String getPinNumber(int row) {
        // Reads through getValueAt, so a row past the end gives null.
        return (String)getValueAt(row, ExternalInterruptColumns.PIN_NUMBER.getColumnIndex());
    }

    @Override
    public String getExternalInterrupt(int row) {
        return (String)getValueAt(row, ExternalInterruptColumns.EX_INT.getColumnIndex());
    }

    @Override
    public Pin getPin(int row){
        return allocatedPins.get(row);
    }

    @Override
    public String getColumnMaxEntry(int column) {
        return ExternalInterruptColumns.getColumnFromIndex(column).getMaxEntry();
    }

}

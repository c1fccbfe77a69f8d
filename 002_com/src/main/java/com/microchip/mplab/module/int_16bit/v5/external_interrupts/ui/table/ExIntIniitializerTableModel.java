/*
 * Shows one initializer's pins as a five-column table: the global table's columns plus an edge
 * detect column. Rows are ExternalInterruptPin wrappers from a list shared by reference with the
 * initializer, which fires the row insert and delete events. This model writes edges into the
 * wrappers and custom names into the wrapped Pins. One ExternalInterruptEdgeCell, built with the
 * choices "Positive" and "Negative", supplies both the renderer and the editor for the edge
 * column, so every row shares the same combo box components.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ExternalInterruptModuleModel;
import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ExternalInterruptPin;
import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ExIntIniitializerTableModel extends ExIntTableModel {

    private ArrayList<ExternalInterruptPin> allocatedPins;
    /**
     * Created once and reused for every row and call.
     */
    private ExternalInterruptEdgeCell edgeCell;

    /**
     * Column enum for the External Interrupt Initializer Table
     */
    public enum ExternalInterruptColumns {
        /**
         * Indexes run 0 to 4 in declaration order, so the order of values() matches column order;
         * only EDGE_DETECT is typed Object, and it and CUSTOM_NAME are the editable columns.
         */
        PIN(0, String.class, "Pin", false, "RG123"),
        PIN_NUMBER(1, String.class, "No.", false, "999"),
        EX_INT(2, String.class, "External Interrupt", false, "INT99"),
        EDGE_DETECT(3, Object.class, "Edge Detect", true, "NEGATIVE"),
        CUSTOM_NAME(4, String.class, "Custom Name", true, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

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
         * Linear search; an index with no column yields null.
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
         * Unknown indexes are treated as read-only.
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

    public ExIntIniitializerTableModel(ArrayList<ExternalInterruptPin> pinList) {
        allocatedPins = pinList;
        // "Positive" matches the default edge of new ExternalInterruptPin wrappers, so a new row
        // shows a value from the list.
        edgeCell = new ExternalInterruptEdgeCell(new String[]{"Positive","Negative"});
    }

    @Override
    public TableCellRenderer getTableCellRenderer(int columnIdx) {
        // Text columns get a new renderer on each call, centered except the left-aligned custom
        // name. The edge column returns the shared combo renderer. An unknown index gets a new
        // renderer with no alignment set.
        ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(columnIdx);
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        if(selectedColumn != null){
            switch (selectedColumn){
                case PIN:
                case PIN_NUMBER:
                case EX_INT: tcr.setHorizontalAlignment(SwingConstants.CENTER);
                    return tcr;
                case CUSTOM_NAME: tcr.setHorizontalAlignment(SwingConstants.LEFT);
                    return tcr;
                case EDGE_DETECT: return edgeCell.getCellRender();
            }
        }
        return tcr;
    }

    @Override
    public TableCellEditor getTableCellEditor(int columnIdx) {
        // Only the edge column has its own editor; every other column, and any unknown index,
        // gives null.
        ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(columnIdx);
        if(selectedColumn != null){
            switch (selectedColumn){
                case PIN:
                case PIN_NUMBER:
                case EX_INT:
                case CUSTOM_NAME: return null;
                case EDGE_DETECT: return edgeCell.getCellEditor();
            }
        }
        return null;
    }

    @Override
    public String getPinNumber(int row) {
        return (String)getValueAt(row, ExternalInterruptColumns.PIN_NUMBER.getColumnIndex());
    }

    @Override
    public String getExternalInterrupt(int row) {
        return (String)getValueAt(row, ExternalInterruptColumns.EX_INT.getColumnIndex());
    }

    /**
     * Returns the edge of the row holding this pin, or null when the pin has no row.
     */
    public String getExternalInterruptEdgeDetect(Pin pin){
        for(ExternalInterruptPin exIntPin:allocatedPins){
            if(exIntPin.getPin().equals(pin)){
                return exIntPin.getEdge();
            }
        }
        return null;
    }

    /**
     * Goes through setValueAt, so the stored edge changes and a cell update fires; a pin with no
     * row is ignored. The initializer keeps one wrapper per pin, so at most one row matches.
     */
    public void setExternalInterruptEdgeDetect(Pin pin, String edge){
        for(ExternalInterruptPin exIntPin:allocatedPins){
            if(exIntPin.getPin().equals(pin)){
                setValueAt(edge, allocatedPins.indexOf(exIntPin), ExternalInterruptColumns.EDGE_DETECT.getColumnIndex());
            }
        }
    }

    @Override
    public Pin getPin(int row){
        return allocatedPins.get(row).getPin();
    }

    /**
     * Custom names are stored on the Pin, not in this model, so a name change made through the Pin
     * reaches the view only after this event. The loop stops at the first matching row and does
     * nothing for an unknown pin.
     */
    public void updatePin(Pin pin){
        for(ExternalInterruptPin exIntPin:allocatedPins){
            if(exIntPin.getPin().equals(pin)){
                int row = allocatedPins.indexOf(exIntPin);
                fireTableCellUpdated(row, ExternalInterruptColumns.CUSTOM_NAME.getColumnIndex());
                return;
            }
        }
    }

    @Override
    public String getColumnMaxEntry(int column) {
        return ExternalInterruptColumns.getColumnFromIndex(column).getMaxEntry();
    }

    @Override
    public String getColumnName(int column) {
        return ExternalInterruptColumns.getColumnNameFromIndex(column);
    }

    @Override
    public int getRowCount() {
        // A null list reads as zero rows.
        if(allocatedPins!= null)
            return allocatedPins.size();
        return 0;
    }

    @Override
    public int getColumnCount() {
        return ExternalInterruptColumns.values().length;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return ExternalInterruptColumns.getClassFromIndex(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return ExternalInterruptColumns.isEditableFromIndex(columnIndex);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Rows past the end return null for every column.
        if(row < allocatedPins.size()){
            Pin pinValue = allocatedPins.get(row).getPin();
            // The edge is read before the column is known and is returned only for EDGE_DETECT.
            String edge = allocatedPins.get(row).getEdge();
            ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(column);
            if(selectedColumn != null){
                switch(selectedColumn){
                    case PIN: return pinValue.getName();
                    case PIN_NUMBER: return pinValue.getPinNumber();
                    case EX_INT: return pinValue.getFunctionName();
                    case CUSTOM_NAME: return pinValue.getCustomName();
                    case EDGE_DETECT: return edge;
                }
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Only the edge and custom name columns are stored. The value must be a String, or the cast throws.
        if(row < allocatedPins.size()){
            ExternalInterruptColumns selectedColumn = ExternalInterruptColumns.getColumnFromIndex(column);
            if(selectedColumn == ExternalInterruptColumns.EDGE_DETECT){
                allocatedPins.get(row).setEdge((String)aValue);
                fireTableCellUpdated(row, column);
            } else if(selectedColumn == ExternalInterruptColumns.CUSTOM_NAME){
                // As in the global table, the name is sanitized; one that sanitizes to nothing
                // keeps the previous name.
                String name = ExternalInterruptModuleModel.getSourceCustomName((String)aValue);
                if(!name.isEmpty())
                    allocatedPins.get(row).getPin().setCustomName(name);
                fireTableCellUpdated(row, column);
            }
        }
    }
    
}

/*
 * Keeps register-injection stimulus rows as a Swing table model with nine columns, where each row
 * is an Object array indexed by the COL_ constants. Edits pass through setValueAt. It trims labels
 * and checks them with the inherited m_pStimCtrl controller, parses the PC and width columns from
 * decimal or "0x" hex, fills defaults once a Reg/Var is entered, and keeps the PC value and format
 * in line with the trigger. Which cells may be edited depends on the Reg/Var and trigger cells.
 * appendRow adds a row only after the last one passes isWellFormed, which reports the first
 * problem it finds through the controller. init, removeRow and ClearAll each leave at least one
 * row in the table.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;

/**
 * Register Injection table model
 *
 */
public class RegInjectTableModel extends BaseTableModel {

    /**
     * One table row; a null cell means unset, and the string getters return it as "".
     */
    private class Row {

        public Object cells[] = {
            null, // label
            null, // destination/ register
            null, // trigger
            null, // PC value
            null, // width/ bytes
            null, //  data filename
            null, // rewind
            null, // format
            null, // comments
            null
        };
    }
    /**
     * These indices select both the header in m_columns and the slot in Row.cells, so the three
     * must stay in the same order.
     */
    public final static int COL_LABEL = 0;
    public final static int COL_DEST = 1;
    public final static int COL_TRIG = 2;
    public final static int COL_PCADDR = 3;
    public final static int COL_BYTES = 4;
    public final static int COL_FILENAME = 5;
    public final static int COL_REWIND = 6;
    public final static int COL_FORMAT = 7;
    public final static int COL_COMMENT = 8;
    private final String[] m_columns = {
        "Label",
        "Reg/Var",
        "Trigger",
        "PC Value",
        "Width",
        "Data Filename",
        "Wrap",
        "Format",
        "Comments"
    };
    /**
     * Other methods compare against the exact texts "PC = " and "Message", so any change to these
     * strings must be made there too.
     */
    private final static String[] stringTriggers = {"Demand", "PC = ", "Message"};
    private final static String[] stringRewind = {"Yes", "No"};
    /**
     * Index 0 ("Hex") is the default format that setValueAt fills in.
     */
    private final static String[] stringFormat = {"Hex", "Raw", "SCL", "Dec"};
    private final static String[] stringFormatPacket = {"Pkt"};
    private ArrayList<Row> m_data;

    /**
     * Starts with no rows; init adds the first blank row.
     */
    public RegInjectTableModel() {
        super();
        m_data = new ArrayList<Row>();
    }

    /**
     * Adds a blank row directly instead of through appendRow, so the well-formed check is not run.
     */
    @Deprecated
    public RegInjectTableModel(StimulusController stimCtrl) {
        super(stimCtrl);
        m_data = new ArrayList<Row>();
        m_data.add(new Row());
    }

    @Override
    public void init(StimulusController stimCtrl) {
        super.init(stimCtrl);
        // Once the list is cleared, appendRow always adds, because the row count is zero; the
        // model ends up with exactly one blank row.
        m_data.clear();
        appendRow();
    }

    public void appendRow() {

        // Check that the last row is valid before adding a new row.
        if ((getRowCount() == 0) || isWellFormed(getRowCount() - 1, true)) {
            m_data.add(new Row());
            fireTableDataChanged();
        }

    }

    public void removeRow(int row) {
        // An out-of-range index throws from ArrayList.remove.
        m_data.remove(row);
        if (m_data.isEmpty()) {
            // Removing the only row adds a fresh blank row, so the table never stays empty.
            appendRow();
        }
        fireTableDataChanged();
    }

    public void ClearAll() {
        m_data.clear();
        appendRow();
    }

    public static String[] getTriggerChoices() {
        return stringTriggers;
    }

    public static String[] getWrapChoices() {
        return stringRewind;
    }

    public static String[] getFormatChoices() {
        return stringFormat;
    }

    public String[] getFormatChoices(int row) {
        // A row with the Message trigger can only use the packet format "Pkt".
        if (getTriggerString(row).equals("Message")) { // Message choice
            return stringFormatPacket;
        }
        return stringFormat;
    }

    @Override
    public String getColumnName(int column) {
        return m_columns[column];
    }

    @Override
    public int getRowCount() {
        return m_data.size();
    }

    @Override
    public int getColumnCount() {
        return m_columns.length;
    }

    @Override
    public boolean isCellEditable(int row,
            int col) {
        // A new row first needs a Reg/Var before most cells can be edited. The PC value opens only
        // for the "PC = " trigger, and the format stays locked for Message, which is fixed to
        // "Pkt".
        switch (col) {
            case COL_LABEL:
            case COL_DEST:
                return true;
            case COL_PCADDR:
                return getTriggerString(row).equals("PC = "); // PC = trigger type.
            case COL_FORMAT:
                return ((!getDestString(row).isEmpty()) && !(getTriggerString(row).equals("Message"))); // Do not allow select trigger message  
            default:
                return !getDestString(row).isEmpty();
        }
    }

    @Override
    public Object getValueAt(int row,
            int col) {
        // Out-of-range indices return null, so the getters below return "" for them.
        if ((row >= 0 && row < getRowCount())
                && (col >= 0 && col < getColumnCount())) {
            return m_data.get(row).cells[col];
        }
        return null;
    }

    public String getLabelString(int row) {
        String val = (String) getValueAt(row, COL_LABEL);
        if (val != null) {
            // For example "a\r\nb" becomes "ab".
            return val.replaceAll("(\\r|\\n)", ""); // Strip the carriage return out to make the tooltip display properly.
        }
        return "";
    }

    public String getDestString(int row) {
        String val = (String) getValueAt(row, COL_DEST);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getTriggerString(int row) {
        String val = (String) getValueAt(row, COL_TRIG);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getPCString(int row) {
        // The value is returned in decimal even if it was entered as hex: "0x10" is stored as 16
        // and returned as "16".
        Integer val = (Integer) getValueAt(row, COL_PCADDR);
        if (val != null) {
            return String.valueOf(val);
        }
        return "";
    }

    public String getWidthString(int row) {
        Integer val = (Integer) getValueAt(row, COL_BYTES);
        if (val != null) {
            return String.valueOf(val);
        }
        return "";
    }

    public String getFilenameString(int row) {
        String val = (String) getValueAt(row, COL_FILENAME);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getWrapString(int row) {
        String val = (String) getValueAt(row, COL_REWIND);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getFormatString(int row) {
        String val = (String) getValueAt(row, COL_FORMAT);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getCommentsString(int row) {
        String val = (String) getValueAt(row, COL_COMMENT);
        if (val != null) {
            return val.replaceAll("(\\r|\\n)", "");  // Strip the carriage return out to make the tooltip display properly.
        }
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        // setValueAt uses the Integer result to decide whether to parse the value, and the table
        // uses it to pick a cell editor.
        switch (col) {
            case COL_DEST:
            case COL_TRIG:
            case COL_FILENAME:
            case COL_REWIND:
            case COL_FORMAT:
            case COL_LABEL:
            case COL_COMMENT:
                return String.class;
            case COL_PCADDR:
            case COL_BYTES:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    /// Make sure that the cells get updated when the destination is set. The value must be filled for saving.
    @Override
    public void setValueAt(Object value,
            int row,
            int col) {
        // Only the upper bound is checked; a negative row throws from ArrayList.get.
        if(row >= getRowCount()){
            return;
        }
        
        // Entering a Reg/Var fills any unset trigger, width, wrap and format with "Demand", 2,
        // "Yes" and "Hex". After that, isWellFormed fails only on the filename, or on the PC value
        // for a PC trigger.
        if ((col == COL_DEST) && (value != null)) {
            if (m_data.get(row).cells[COL_TRIG] == null) {
                m_data.get(row).cells[COL_TRIG] = stringTriggers[0];
                fireTableCellUpdated(row, COL_TRIG);
            }
            if (m_data.get(row).cells[COL_BYTES] == null) {
                m_data.get(row).cells[COL_BYTES] = 2;
                fireTableCellUpdated(row, COL_BYTES);

            }
            if (m_data.get(row).cells[COL_REWIND] == null) {
                m_data.get(row).cells[COL_REWIND] = stringRewind[0];
                fireTableCellUpdated(row, COL_REWIND);
            }
            if (m_data.get(row).cells[COL_FORMAT] == null) {
                m_data.get(row).cells[COL_FORMAT] = stringFormat[0];
                fireTableCellUpdated(row, COL_FORMAT);
            }
        } else if ((col == COL_LABEL) && (value != null)) {
            // For example "  my label " becomes "my_label". If the controller rejects the label,
            // nothing is stored.
            value = ((String)value).trim().replace(" ", "_"); // take out spaces an replace with underscores
            // Validate the label name here:
            if (!m_pStimCtrl.ValidateLabel((String) value)) {
                return;
            }
        }

        if (this.getColumnClass(col) == Integer.class) { // Int
            // For the integer columns the value must be a String or null.
            String s = (String) value;
            if (s != null) {
                try {
                    Integer val;
                    // For example "0x1F" gives 31 and "-5" is clamped to 0; unparsable text such
                    // as "abc" stores 0.
                    if (s.startsWith("0x") || s.startsWith("0X")) {
                        val = Integer.parseInt(s.substring(2), 16);
                    } else {
                        val = Integer.parseInt(s, 10);
                    }
                    if (val < 0) {
                        val = 0;
                    }
                    m_data.get(row).cells[col] = val;
                } catch (NumberFormatException e) {
                    m_data.get(row).cells[col] = 0;
                }
            } else {
                m_data.get(row).cells[col] = value;
            }
        } else {
            m_data.get(row).cells[col] = value;
        }

        // Set the PC value default when the trigger is changed to PC:
        if (col == COL_TRIG) {
            // Switching to the PC trigger puts 0 in an empty PC value, and any other trigger
            // clears it, so isWellFormed's PC check passes right after the change.
            if (getTriggerString(row).equals("PC = ") ) { // "PC = "
                if (getPCString(row).isEmpty()) {
                    m_data.get(row).cells[COL_PCADDR] = 0;
                }
            } else {
                m_data.get(row).cells[COL_PCADDR] = null;
            }
            fireTableCellUpdated(row, COL_PCADDR);
            
            // Every trigger change resets the format, to "Pkt" for Message and otherwise to "Hex",
            // even when the user had picked a different format before.
            if (getTriggerString(row).equals("Message") ) { // select trigger Message //
                 m_data.get(row).cells[COL_FORMAT] = "Pkt";
            } else {
                m_data.get(row).cells[COL_FORMAT] = stringFormat[0];
            }
            fireTableCellUpdated(row, COL_FORMAT);
        }
    }

    public boolean isEmptyRow(int row) {
        // A row counts as empty only when all nine cells are null.
        for (int col = 0; col < getColumnCount(); col++) {
            if (getValueAt(row, col) != null) {
                return false;
            }
        }
        return true;
    }

    public boolean isWellFormed(int row, boolean outputMessage) {
        // The checks run in order and only the first failure is reported. Label, width and
        // comments are not checked. On success, an empty status message clears any earlier error.
        if (getDestString(row).isEmpty()) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError("Error: Reg/Var must be defined.");
            }
            return false;
        }
        if (getTriggerString(row).isEmpty()) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError("Error: Trigger must be defined.");
            }
            return false;
        }
        if (getFilenameString(row).isEmpty()) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError("Error: Data Filename must be defined.");
            }
            return false;
        }
        if (getWrapString(row).isEmpty()) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError("Error: Wrap must be defined.");
            }
            return false;
        }
        if (getFormatString(row).isEmpty()) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError("Error: Format must be defined.");
            }
            return false;
        }
        if (getTriggerString(row).equals("PC = ")) { // "PC = "
            if (getPCString(row).isEmpty()) {
                if (outputMessage) {
                    m_pStimCtrl.printStatusError("Error: PC Value must be defined for trigger PC= .");
                }
                return false;
            }
        }
        if (outputMessage) {
            m_pStimCtrl.printStatusMessage("");
        }
        return true;
    }
}

/*
 * Holds the rows of a clock stimulus table, each with eight cells (label, pin, initial level, low
 * and high cycle counts, begin, end and comment) indexed by the COL_ constants. After init,
 * clearAll or removeRow, the table holds at least one row. appendRow adds a row only when the last
 * row passes isWellFormed, so blank rows do not pile up. Setting a pin fills in defaults for the
 * row's other unset cells. Label edits are validated, and cycle counts are parsed and clamped
 * through setValueAt, using the controller given to init. The string getters turn unset cells into
 * "".
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;

public class ClockTableModel extends BaseTableModel {
    // Column indices
    public static final int COL_LABEL = 0;
    public static final int COL_PIN = 1;
    public static final int COL_INITIAL = 2;
    public static final int COL_LOW_CYCLES = 3;
    public static final int COL_HIGH_CYCLES = 4;
    public static final int COL_BEGIN = 5;
    public static final int COL_END = 6;
    public static final int COL_COMMENT = 7;

    /**
     * One cell per column, indexed by the COL_ constants; every cell starts null, which the
     * getters, isEmptyRow and isWellFormed all treat as unset.
     */
    private class Row {
        Object [] cells = {null, null, null, null, null, null, null, null};
    };
    /**
     * Header names in column-index order; getColumnCount returns this length, so it must stay in
     * step with the COL_ constants and the size of Row.cells.
     */
    private final String [] m_columns = {"Label", "Pin", "Initial", "Low Cycles", "High Cycles", "Begin", "End", "Comments"};
    /**
     * Index 0 ("Low") is the default Initial value applied when a pin is set; getInitialChoices
     * hands out this same array.
     */
    private static final String [] stringInitial = {"Low", "High"};
    private ArrayList<Row> m_data = new ArrayList<Row>();

    public ClockTableModel() {
        super();
    }
    
    @Deprecated
    public ClockTableModel(StimulusController stimCtrl) {
        super(stimCtrl);
        // Adds a blank row directly, skipping the well-formed check that appendRow makes.
        m_data.add(new Row());
    }

    @Override
    public void init(StimulusController stimCtrl) {
        super.init(stimCtrl);
        // With the list cleared, appendRow's zero-row branch always adds one blank row, so the
        // table never starts empty.
        m_data.clear();
        appendRow();
    }

    public void appendRow() {
        // Example: if the last row has no pin, isWellFormed prints "Pin must be defined." and no
        // row is added.
        if (getRowCount() == 0 || isWellFormed(getRowCount()-1, true)) {
            m_data.add(new Row());
            fireTableDataChanged();
        }
    }

    public void removeRow(int row) {
        // An index out of range throws from ArrayList; removing the only row empties the list, so
        // appendRow then adds a blank one.
        m_data.remove(row);
        if (m_data.isEmpty()) {
            appendRow();
        }
        fireTableDataChanged();
    }

    public void clearAll() {
        m_data.clear();
        appendRow();
    }

    public static String[] getInitialChoices() {
        return stringInitial;
    }
    
    /*** Required Overrides **/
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
    public boolean isCellEditable(int row, int col) {
        // Begin and End are never user-editable; they get values only from the defaults set when a
        // pin is entered, or from direct setValueAt calls.
        switch(col) {
            case COL_LABEL:
            case COL_PIN:
                return true;
            case COL_BEGIN:
            case COL_END:
                return false;
            default: // rest of them are editable only after the Pin is set
                return !getPinString(row).isEmpty();
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range indices give null instead of throwing, so every getString method returns ""
        // for them.
        if(row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount()) {
            return m_data.get(row).cells[col];
        }
        return null;
    }

    public String	getLabelString(int row) {
        // Label and comment have CR and LF characters stripped, so each stays on one line.
        String val = (String)getValueAt(row, COL_LABEL);
        if(val != null)
            return val.replaceAll("(\\r|\\n)","");
        return "";
    }

    public String	getPinString(int row) {
        String val = (String)getValueAt(row, COL_PIN);
        if(val != null)
            return val;
        return "";
    }
    
    public String	getInitialString(int row) {
        String val = (String)getValueAt(row, COL_INITIAL);
        if(val != null)
            return val;
        return "";
    }
    
    public String	getLowCyclesString(int row) {
        // The cycle columns hold Integers, which setValueAt stores after parsing the edited text.
        Integer val = (Integer)getValueAt(row,COL_LOW_CYCLES);
        if(val != null)
            return String.valueOf(val);
        return "";
    }
    
    public String	getHighCyclesString(int row) {
        Integer val = (Integer)getValueAt(row,COL_HIGH_CYCLES);
        if(val != null)
            return String.valueOf(val);
        return "";
    }
  
    public String	getBeginString(int row) {
        String val = (String)getValueAt(row, COL_BEGIN);
        if(val != null)
            return val;
        return "";
    }
    
    public String	getEndString(int row) {
        String val = (String)getValueAt(row, COL_END);
        if(val != null)
            return val;
        return "";
    }
  
    public String	getCommentsString(int row) {
        String val = (String)getValueAt(row, COL_COMMENT);
        if(val != null)
            return val.replaceAll("(\\r|\\n)","");
        return "";
    }
    
    @Override
    public Class getColumnClass(int col)
    {
    	switch (col) {
	        case COL_LABEL:
	        case COL_PIN:
	        case COL_INITIAL:
	        case COL_BEGIN:
	        case COL_END:
	        case COL_COMMENT:
	            return String.class;
	        case COL_LOW_CYCLES:
	        case COL_HIGH_CYCLES:
	        	return Integer.class;
	        default:
	            return Object.class;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int col) {
        // Only the upper bound is checked; a negative row still reaches ArrayList.get and throws.
        if(row >= getRowCount())
            return;

        // Any non-null pin fills in only the cells that are still null, so values already entered
        // survive a pin change; the pin itself is stored at the end.
        if(col == COL_PIN && value != null) { // Add defaults if necessary
            if(m_data.get(row).cells[COL_INITIAL] == null) {
                m_data.get(row).cells[COL_INITIAL] = stringInitial[0];
                fireTableCellUpdated(row, COL_INITIAL);
            }
            if(m_data.get(row).cells[COL_LOW_CYCLES] == null) {
                m_data.get(row).cells[COL_LOW_CYCLES] = 1;
                fireTableCellUpdated(row, COL_LOW_CYCLES);
            }
            if(m_data.get(row).cells[COL_HIGH_CYCLES] == null) {
                m_data.get(row).cells[COL_HIGH_CYCLES] = 1;
                fireTableCellUpdated(row, COL_HIGH_CYCLES);
            }
            if(m_data.get(row).cells[COL_BEGIN] == null) {
                m_data.get(row).cells[COL_BEGIN] = "At Start";
                fireTableCellUpdated(row, COL_BEGIN);
            }
            if(m_data.get(row).cells[COL_END] == null) {
                m_data.get(row).cells[COL_END] = "Never";
                fireTableCellUpdated(row, COL_END);
            }
        }
        else if(col == COL_LABEL && value != null) {
            // Example: "  my clock " becomes "my_clock"; if the controller rejects the label, the
            // method returns and the cell keeps its old value.
            value = ((String)value).trim().replace(" ", "_");
            if(!m_pStimCtrl.ValidateLabel((String)value))
                return;
        }

        // For the cycle columns the value must be a String or null, because it is cast before
        // parsing.
        if(getColumnClass(col) == Integer.class) {
            String s = (String)value;
            if(s != null) {
                try {
                    Integer val;
                    // Examples: "0x10" gives 16, "12" gives 12, while "0" and "-5" are clamped to
                    // 1, and "abc" falls into the catch and also gives 1.
                    if(s.startsWith("0x") || s.startsWith("0X"))
                        val = Integer.parseInt(s.substring(2), 16);
                    else
                        val = Integer.parseInt(s, 10);

                    if(val <= 0)
						val = 1;
                    m_data.get(row).cells[col] = val;
                } catch(NumberFormatException e) {
                    m_data.get(row).cells[col] = 1;
				}
            } else {
				// A null value clears the cell, and isWellFormed then rejects the row.
				m_data.get(row).cells[col] = value;
            }
        }
        else {
            m_data.get(row).cells[col] = value;
		}
    }

    /**
     * A row counts as empty only when all eight cells are null; any default filled in by a pin
     * edit makes it non-empty.
     */
    public boolean isEmptyRow(int row) {
        for(int col = 0; col < getColumnCount(); ++col) {
            if(getValueAt(row, col) != null)
                return false;
        }
        return true;
    }

    /**
     * Use this method to check if the conditions to add a stimulus
     * are met.
     *
     * @param row The index in the table data to check.
     *
     * @param print Determines if this method will
     *              automatically print an error
     *              with the reason why a row is not valid.
     */
    public boolean isWellFormed(int row, boolean print) {
        // The checks run in column order, and only the first missing field is reported. On success
        // with print set, the status message is reset.
        if(getPinString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: Pin must be defined.");
            return false;
        }
        if(getInitialString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: Initial must be defined.");
            return false;
        }
        if(getLowCyclesString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: Low cycles must be defined.");
            return false;
        }
        if(getHighCyclesString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: High cycles must be defined.");
            return false;
        }
        if(getBeginString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: Begin condition must be defined.");
            return false;
        }
        if(getEndString(row).isEmpty()) {
            if(print)
                m_pStimCtrl.printStatusError("Error: End condition must be defined.");
            return false;
        }

        if(print)
            m_pStimCtrl.printStatusMessage("");
        
        return true;
    }
}

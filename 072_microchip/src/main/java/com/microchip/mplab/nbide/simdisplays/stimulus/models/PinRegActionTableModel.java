package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The Pin/Register Action table. This table contains rows of Evaluation Times,
 * the numeric values of the signals at those times, and the column
 * headers on the top contain the corresponding names of the signals.
 *
 */
public class PinRegActionTableModel extends BaseTableModel {

    /**
     * COL_SIGNAL is the first signal column. Signal columns run from 1 to m_columns.size(), and
     * the last column is the "click here" header, which holds no data.
     */
    public static final int COL_TIME = 0;
    public static final int COL_SIGNAL = 1;

    /**
     * Private class to handle the columns of this table's data.
     */
    private class Column implements Comparable<String> {

        /**
         * Maps an evaluation time to this signal's value at that time. A null value marks an
         * explicit "X", which is different from an absent key.
         */
        Map<Integer, Integer> definitions = new HashMap<Integer, Integer>();
        String signalName;
        StimulusController.Radix radix;

        public Column(String signalName) {
            this.signalName = signalName;
            // The radix is read once, when the column is built; getPreferredRadix asks the
            // controller again on each call.
            this.radix = m_pStimCtrl.getPreferredSignalRadix(signalName);
        }

        /**
         * Compares itself to the given key by comparing only the signalName.
         *
         * @param name The name to compare to.
         * @return a negative value if it should be before the given signalName,
         * 0 if it is the same, a positive value if it should be after the given
         * signalName.
         */
        public int compareTo(String name) {
            return signalName.compareTo(name);
        }
    }

    // Column names
    ArrayList<Column> m_columns = new ArrayList<Column>();
    /**
     * m_times is in display order and may hold one null, for an unfilled row. m_sortedTimes is a
     * sorted copy with the null first, rebuilt by every helper that changes m_times.
     */
    ArrayList<Integer> m_times = new ArrayList<Integer>();
    ArrayList<Integer> m_sortedTimes = new ArrayList<Integer>();
    private final String m_columnNameTime = "Time";
    private final String m_columnNameClick = "Click here to add/remove signals";

    public PinRegActionTableModel() {
        super();
    }

    @Override
    public void init(StimulusController stimCtrl) {
        super.init(stimCtrl);
        clearAll();
    }

    public void insertRow(int row) {
        try {
            // Don't add any new rows if an empty row is already inserted.
            if (m_times.isEmpty() || m_sortedTimes.get(0) != null) {
                addTime(row, null);
                fireTableDataChanged();
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Updates the m_sortedTimes array to
     * match the m_times array.
     */
    private void updateSortedTimes() {
        m_sortedTimes = new ArrayList<Integer>(m_times);
        Collections.sort(m_sortedTimes, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                // Null sorts before every time, so an empty row can be found at index 0.
                if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                }
                // This compares Integer objects with ==, which tests identity and not the numeric
                // value.
                return (o1 > o2 ? 1 : (o1 == o2 ? 0 : -1));
            }
        });
    }

    private void addTime(int row, Integer value) {
        m_times.add(row, value);
        updateSortedTimes();
    }

    /**
     * Sets the time at the given row in the m_times array and updates all the
     * previously set values in each column at the old time to the new time.
     *
     * @param row
     * @param time
     */
    private void setTime(int row, Integer time) {
        Integer oldTime = m_times.get(row);
        // Values stored under the old time move to the new key, so a row keeps its signal values
        // when its time is edited.
        if (oldTime != null) {
            // update all the columns data to have the new time key
            for (int i = 0; i < m_columns.size(); i++) {
                if (m_columns.get(i).definitions.containsKey(oldTime)) {
                    Integer sigValue = m_columns.get(i).definitions.remove(oldTime);
                    if (sigValue != null) {
                        m_columns.get(i).definitions.put(time, sigValue);
                    }
                }
            }
        }
        m_times.set(row, time);
        updateSortedTimes();
    }

    private void removeTime(int row) {
        m_times.remove(row);
        updateSortedTimes();
    }

    /**
     * Determines if a row is empty.
     * A row is empty if the Time column
     * is set to null.
     */
    public boolean isEmptyRow(int row) {
        Integer rowTime = m_times.get(row);
        if (rowTime != null) {
            return false;
        }
        return true;
    }

    private boolean isWellForm(int row) {
        Integer rowTime = m_times.get(row);
        if (rowTime != null && m_times.contains(rowTime)) {
        }
        return false;
    }

    public String[] getColumns() {
        return getSignalColumns();
    }

    /**
     * Appends a new row of empty data to the table.
     */
    public void appendRow(int currentRow) {
        try {
            if (m_times.isEmpty()) {
                // Always add the row at the top if nothing to sort by.
                addTime(0, null);
                fireTableDataChanged();
            // Don't add a row if there is currently an empty row, so
            // we can keep things sorted.
            } else if (m_sortedTimes.get(0) != null) {
                // The new empty row goes directly below the row the user is on; it is not placed
                // by time.
                addTime(currentRow + 1, null);
                fireTableDataChanged();
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public void removeRow(int row) {
        try {
            Integer time = m_times.get(row);
            // A row with no time has nothing to remove, so it is kept. Because of this, the row
            // without a time can never be deleted.
            if (time != null) {
                removeTime(row);
                for (Column col : m_columns) {
                    col.definitions.remove(time);
                }
                fireTableDataChanged();
            }
        } catch (IndexOutOfBoundsException e) {
        }
        if (m_times.isEmpty()) {
            appendRow(0);
        }
    }

    public void clearAll() {
        m_times.clear();
        m_sortedTimes.clear();
        m_columns.clear();
        // Always insert an empty row.
        insertRow(0);
    }

    @Override
    public int getRowCount() {
        return m_times.size();
    }

    @Override
    public int getColumnCount() {
        // One Time column, one column per signal, and the trailing "click here" column.
        return m_columns.size() + 2;
    }

    @Override
    public Class getColumnClass(int col) {
        // All columns are displayed as numbers.
        return Integer.class;
    }

    @Override
    public String getColumnName(int col) {
        if (col == COL_TIME) {
            return m_columnNameTime;
        } else if (col >= getColumnCount() - 1) {
            return m_columnNameClick;
        } else {
            try {
                return m_columns.get(col - 1).signalName;
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return null;
    }

    /**
     * Cells are editable except for the click here column
     * or if there is no time in the row (leaves the feild empty to be interpreted as an X)
     * @param row
     * @param col
     * @return 
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == COL_TIME) {
            return true;
        } else if (col >= getColumnCount() - 1) {
            return false;
        }
        // Don't let user update field if there is no time defined.
        Integer time = m_times.get(row);
        if (time == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the evaluation time at a given index
     * of the sorted time array.
     *
     * @param row
     * @return Integer value of the sorted time.
     *
     */
    public Integer getSortedTimeAt(int row) {
        if (row >= 0 && row < getRowCount()) {
            return m_sortedTimes.get(row);
        }
        // An out-of-range row gives 0, not null, so callers cannot tell it apart from a real time
        // of 0.
        return 0;
    }

    /**
     * Gets the value at the given row/col location from the sorted table data.
     * Note: This method always gets data for a ordered column (such as time).
     *
     * @param row
     * @param col
     * @return
     */
    public String getSortedValueAt(int row, int col) {
        if (row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount() - 1) {
            try {
                Integer time = m_sortedTimes.get(row);
                if (col == COL_TIME) {
                    return time == null ? null : time.toString();
                }
                Integer iVal = m_columns.get(col - 1).definitions.get(time);
                if (iVal == null) {
                    return null;
                }
                switch (getPreferredRadix(col)) {
                    case BIN:
                        return Integer.toBinaryString(iVal);
                    case HEX:
                        return Integer.toHexString(iVal);
                    case DEC:
                    default:
                        return Integer.toString(iVal);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The bound of getColumnCount() - 1 leaves out the "click here" column.
        if (row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount() - 1) {
            try {
                Integer time = m_times.get(row);
                if (col == COL_TIME) {
                    return time;
                }
                Integer iVal = m_columns.get(col - 1).definitions.get(time);
                if (iVal == null) {
                    return null;
                }
                StimulusController.Radix radix = getPreferredRadix(col);
                int width = getSignalWidth(col);
                if (radix != null) {
                    switch (radix) {
                        case BIN:
                            // Binary values are zero-padded to the signal width: with a width of
                            // 4, the value 5 is shown as "0101".
                            return String.format("%" + width + "s", Integer.toBinaryString(iVal)).replace(' ', '0');
                        case HEX:
                            return "0x" + Integer.toHexString(iVal);
                        case DEC:
                        default:
                            return Integer.toString(iVal);
                    }
                }
                return Integer.toString(iVal);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return null;
    }

    /**
     * Sets the value at the given row/col location. This also
     * updates the associated entry in the corresponding signal hashtable.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount() - 1) {
            // Text that does not parse leaves iVal at 0, so bad input stores 0. An empty string
            // stores null.
            Integer iVal = 0;
            // Convert value to correct mask
            if (getColumnClass(col) == Integer.class) {
                String s = (String) value;
                if (s != null) {
                    if (s.isEmpty()) {
                        iVal = null;
                    } else {
                        try {
                            // A "0x" prefix always means hex. Without it, the digits are read in
                            // the column's radix, so "10" is 2 in a binary column.
                            if (s.startsWith("0x") || s.startsWith("0X")) {
                                iVal = Integer.parseInt(s.substring(2), 16);
                            } else {
                                StimulusController.Radix radix = getPreferredRadix(col);
                                if (radix != null) {
                                    switch (radix) {
                                        case BIN:
                                            iVal = Integer.parseInt(s, 2);
                                            break;
                                        case HEX:
                                            iVal = Integer.parseInt(s, 16);
                                            break;
                                        case DEC:
                                        default:
                                            iVal = Integer.parseInt(s, 10);
                                    }
                                } else {
                                    iVal = Integer.parseInt(s, 10);
                                }
                            }
                            if (iVal < 0) {
                                iVal = 0;
                            }

                            // Values are clipped to the signal width: with width 4, 0x1F is stored
                            // as 15. The Time column uses Integer.MAX_VALUE as its mask.
                            int mask = getSignalMask(col);
                            iVal = iVal & mask;
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            } else {
                iVal = null;
            }

            try {
                if (col == COL_TIME) {
                    int pos = timeAlreadyDefined(iVal);
                    // Two rows cannot share a time, since the time is the key into every column's
                    // definitions. Setting a row to its own time is allowed.
                    if (pos != -1 && pos != row) {
                        m_pStimCtrl.printStatusError("Error: Time = " + iVal + " is already defined in another row.");
                    } else {
                        setTime(row, iVal);
                        m_pStimCtrl.printStatusMessage("");
                    }
                } else {
                    String s = (String) value;
                    Integer time = m_times.get(row);
					// Check to see if we need to put a null (whenever user inputs "x" or "X")
					if(s.toUpperCase().equals("X"))
						m_columns.get(col - 1).definitions.put(time, null);
					else
	                    m_columns.get(col - 1).definitions.put(time, iVal);
                    m_pStimCtrl.printStatusMessage("");
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Looks up the row in which the given time is already defined.
     *
     * @param iVal The time value to check.
     * @return The index of the row defining the time, or -1 if it is not defined.
     */
    private int timeAlreadyDefined(Integer iVal) {
        Integer tVal;
        int index;
        // The search runs from the end, so if several rows matched, the last one would be
        // returned. A null time never matches.
        for (index = m_times.size() - 1; index >= 0; index--) {
            tVal = m_times.get(index);
            if (tVal != null && tVal.equals(iVal)) {
                break;
            }
        }
        return index;
    }

    /**
     * Gets the bit mask of the signal in the given column, using the
     * signal's preferred width.
     *
     * @param col The column of the signal to get the mask for.
     */
    public int getSignalMask(int col) {
        if (col == COL_TIME) {
            return Integer.MAX_VALUE;
        } else if (col == getColumnCount() - 1) {
            return 0;
        }
        String signalName = m_columns.get(col - 1).signalName;
        int width = m_pStimCtrl.getPreferredSignalWidth(signalName);
        // Create a mask that has all 1's with the appropriate width.
        return (int) ((1L << width) - 1);
    }

    public int getSignalWidth(int col) {
        if (col == COL_TIME) {
            // log10 of Integer.MAX_VALUE, truncated, is 9.
            return (int) Math.log10(Integer.MAX_VALUE);
        } else if (col == getColumnCount() - 1) {
            return 0;
        }
        String signalName = m_columns.get(col - 1).signalName;
        return m_pStimCtrl.getPreferredSignalWidth(signalName);
    }

    /**
     * Gets the preferred radix of the signal in the given column.
     *
     * @param col The column of the signal to get the radix for.
     */
    public StimulusController.Radix getPreferredRadix(int col) {
        if (col == COL_TIME) {
            return StimulusController.Radix.DEC;
        } else if (col == getColumnCount() - 1) {
            return null;
        }
        String signalName = m_columns.get(col - 1).signalName;
        return m_pStimCtrl.getPreferredSignalRadix(signalName);
    }

    public String[] getSignalColumns() {
        ArrayList<String> columns = new ArrayList<String>();
        for (Column col : m_columns) {
            columns.add(col.signalName);
        }
        return columns.toArray(new String[columns.size()]);
    }

    private int getIndexInColumns(String name) {
        for (int i = 0; i < m_columns.size(); i++) {
            if (m_columns.get(i).compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates the signal columns and preserves any existing columns with it
     * matches the names of the previous columns.
     *
     * @param newSignals
     */
    public void updateSignalColumns(String[] newSignals) {
        ArrayList<Column> newColumns = new ArrayList<Column>();
        for (int i = 0; i < newSignals.length; i++) {
            int col = getIndexInColumns(newSignals[i]);
            if (col != -1) {
                newColumns.add(m_columns.get(col));
            } else {
                Column newColumn = new Column(newSignals[i]);
                newColumns.add(newColumn);
            }
        }
        m_columns = newColumns;
        // The column count changed: the table and its sorter rebuild their columns.
        fireTableStructureChanged();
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
        if (getValueAt(row, 0) == null) {
            if (print) {
                m_pStimCtrl.printStatusError("Error: Time must be defined.");
            }
            return false;
        }

        if (print) {
            m_pStimCtrl.printStatusMessage("");
        }

        return true;
    }
}

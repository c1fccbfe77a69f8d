/*
 * A Swing table model for advanced triggers. Each row has five fixed trigger cells (enable,
 * condition, type, re-arm delay, delay units), then one column per selected signal, then a
 * trailing "add/remove signals" column. Fixed cells live in each Row's array. Signal values live
 * in each Column's map, keyed by the Row object, so a value stays with its signal when the columns
 * are reordered or rebuilt. setValueAt fills defaults once a condition is chosen, and it parses
 * signal text in the signal's preferred radix and masks it to the signal's width; getValueAt
 * formats the value back. Column construction and all status messages go through the controller
 * that init stores.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdvTrigTableModel extends BaseTableModel {
    /**
     * One trigger row, with cells indexed COL_ENABLE through COL_DELAYUNITS. Row does not override
     * equals or hashCode, so the definitions maps find a row by object identity: two rows with
     * equal cells are still separate keys.
     */
    private class Row {
        Object cells[] = { null, null, null, null, null };
    }

    /**
     * Comparable against a plain String, so getIndexInColumns can match a column by its signalName
     * alone. The radix field is set once here, but formatting and parsing ask the controller again
     * through getPreferredRadix.
     */
    private class Column implements Comparable<String> {
        String    signalName;
        StimulusController.Radix radix;
        /**
         * A row with no key, or a key mapped to null (entered as "X" or as empty text), reads back
         * as null from getValueAt and as "" from getSignalValueAt.
         */
        Map<Row, Integer> definitions = new HashMap<>();

        public Column( String signalName ) {
            this.signalName = signalName;
            radix = m_pStimCtrl.getPreferredSignalRadix(signalName);
        }

        @Override
        public int compareTo( String name ) {
            return signalName.compareTo(name);
        }
    }

    /**
     * m_data is the row order. m_columns is the display order of the signal columns, with signal k
     * at table column COL_SIGNAL + k.
     */
    ArrayList<Row>    m_data    = new ArrayList<>( );
    ArrayList<Column> m_columns = new ArrayList<>( );

    private final String m_columnNameEnable     = "Enable";
    private final String m_columnNameCondition  = "Condition";
    private final String m_columnNameType       = "Type";
    private final String m_columnNameReArmDelay = "Re-Arm Delay";
    private final String m_columnNameClick      = "Click here to add/remove signals";

    /**
     * Fixed column indexes. With two signals, the signals sit at 5 and 6 and the trailing column
     * at 7.
     */
    public static final int COL_ENABLE =  0;
    public static final int COL_COND   =  1;
    public static final int COL_TYPE   =  2;
    public static final int COL_DELAY  =  3;
    public static final int COL_DELAYUNITS = 4;
    public static final int COL_SIGNAL =  5;

    /**
     * Index 0 ("Cont") is the default that setValueAt fills in. "1x" clears the delay and locks it
     * against editing.
     */
    private static final String[] stringTrigTypes      = { "Cont", "1x" };
    private static final String[] stringTrigDelayUnits = { "cyc", "h:m:s", "ms", "us", "ns" };

    @Override
    public void init( StimulusController DS ) {
        super.init(DS);
        // clearAll drops all signal columns and leaves a single empty row.
        clearAll();
    }

    public void appendRow() {
        // A new row is added only when the table is empty or the last row has a condition.
        // Otherwise isWellFormed prints an error and nothing is added.
        if (getRowCount() == 0 || this.isWellFormed( getRowCount() - 1, true ) == true) {
            m_data.add( new Row() );
            fireTableDataChanged();
        }
    }

    public void removeRow( int row ) {
        // Throws for an out-of-range index. When the last row goes, appendRow adds a fresh empty
        // row, so the table never stays at zero rows.
        m_data.remove( row );
        if (m_data.isEmpty( )) {
            appendRow( );
        }
        fireTableDataChanged( );
    }

    public boolean isEmptyRow(int row){
      // Checks every column through getValueAt, including the signal columns. The trailing column
      // always reads as null.
      for (int col = 0; col < getColumnCount(); col++) {
        if (getValueAt(row, col) != null) {
          return false;
        }
      }
      return true;
    }

    public String[] getColumns() {
      // Returns the signal column names in their current order.
      return getSignalColumns();
    }
    
    public void clearAll() {
        m_data.clear( );
        m_columns.clear( );
        appendRow( );
    }

    @Override
    public int getRowCount() {
        return m_data.size( );
    }

    @Override
    public int getColumnCount() {
        // Five fixed columns, plus the signals, plus one. For example, two signals give 8 columns,
        // with the last at index 7.
        return m_columns.size() + 5 + 1; // the trailing "add/remove signals" column is always there
    }

    @Override
    public Class getColumnClass( int col ) {
        // Every index from COL_SIGNAL up, the trailing one included, reports Integer. That class
        // is what makes setValueAt run its text parsing for signal edits.
        if (col >= COL_SIGNAL) {
            return Integer.class;
        }

        switch (col) {
            case COL_ENABLE:
                return Boolean.class;

            case COL_COND:
            case COL_TYPE:
            case COL_DELAYUNITS:
                return String.class;

            case COL_DELAY:
                return Integer.class;

            default:
                return Object.class;
        }
    }

    @Override
    public String getColumnName( int col ) {
        // Handles indexes outside the fixed range. The last index gets the click text. A negative
        // or otherwise unmatched index throws in m_columns.get and yields null.
        if (col < 0 || col > COL_DELAYUNITS) {
            if ( col >= getColumnCount() - 1) {
                return m_columnNameClick;
            }
            try {
                return m_columns.get( col - COL_SIGNAL ).signalName;
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        switch (col) {
            case COL_ENABLE:
                return m_columnNameEnable;

            case COL_COND:
                return m_columnNameCondition;

            case COL_TYPE:
                return m_columnNameType;

            case COL_DELAY:
                return m_columnNameReArmDelay;

            // Both delay columns carry the same header text.
            case COL_DELAYUNITS:
                return m_columnNameReArmDelay;

            default:
                return m_columnNameClick;
        }
    }

    @Override
    public boolean isCellEditable( int row, int col ) {
        // the condition cell is always editable
        if (col == COL_COND) {
            return true;
        }

        // don't allow editing of the re-arm delay and units fields when the trigger type is "one shot"
        if ((col == COL_DELAY || col == COL_DELAYUNITS ) && getTrigTypeString( row ).equals( "1x" )) {
            return false;
        }

        // ensure the row is well-formed before this cell can be edited
        if (col < getColumnCount() - 1) {
            return this.isWellFormed( row, true );
        }

        // The trailing add/remove column is never edited in place.
        return false;
    }

    @Override
    public Object getValueAt( int row, int col ) {
        // Out-of-range rows, out-of-range columns and the trailing column all read as null.
        if (row < 0 || row >= getRowCount( ) || col < 0 || col >= getColumnCount( ) - 1) {
            return null;
        }

        try {
            Row data = m_data.get( row );

            // Fixed cells are returned exactly as stored: Boolean, String or Integer.
            if (col < COL_SIGNAL) {
                return data.cells[col];
            }
            else {
                String    signalName = m_columns.get( col - COL_SIGNAL ).signalName;
                Map<Row, Integer> definitions = m_columns.get( col - COL_SIGNAL ).definitions;
                for (int i = 0; i < definitions.size( ); i++) {
                    // A non-null value is returned at the first pass. A missing key or a null
                    // value leaves the method falling through to null.
                    if (definitions.containsKey( data )) {
                        Integer iVal = definitions.get( data );

                        if (iVal != null) {
                            StimulusController.Radix radix = getPreferredRadix( col );
                            int width = getSignalWidth( col );

                            if (radix != null) {
                                switch (radix) {
                                    case BIN:
                                        // Binary is left-padded with zeros to the signal width.
                                        // For example, width 8 and value 5 give "00000101".
                                        return String.format("%" + width + "s", Integer.toBinaryString(iVal)).replace(' ', '0');

                                    case HEX:
                                        // Hex is lowercase, with no padding. For example, 255
                                        // gives "0xff".
                                        return "0x" + Integer.toHexString( iVal );

                                    default:
                                        return Integer.toString( iVal );
                                }
                            }
                            else
                                return Integer.toString( iVal );
                        }
                    }
                }
            }

            return null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Get the signal's value at a row and col
     */
    public String getSignalValueAt( int row, int col ) {
        if (row < 0 || row >= getRowCount( ) || col < 0 || col >= getColumnCount( ) - 1) {
            return "";
        }

        try {
            Row data = m_data.get( row );

            if (col < COL_SIGNAL) {
                return "";
            }
            else {
                String    signalName = m_columns.get( col - COL_SIGNAL ).signalName;
                Map<Row, Integer> definitions = m_columns.get( col - COL_SIGNAL ).definitions;
                for (int i = 0; i < definitions.size( ); i++) {
                    if (definitions.containsKey( data )) {
                        Integer iVal = definitions.get( data );

                        if (iVal != null) {
                            StimulusController.Radix radix = getPreferredRadix( col );
                            int width = getSignalWidth( col );

                            if (radix != null) {
                                switch (radix) {
                                    case BIN:
                                        return Integer.toBinaryString(iVal);

                                    case HEX:
                                        return Integer.toHexString( iVal );

                                    default:
                                        return Integer.toString( iVal );
                                }
                            }
                            else
                                return Integer.toString( iVal );
                        }
                    }
                }
            }

            return "";
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    @Override
    public void setValueAt( Object value, int row, int col ) {
        // Edits to out-of-range cells or to the trailing column are dropped.
        if (row < 0 || row >= getRowCount( ) || col < 0 || col >= getColumnCount( ) - 1) {
            return;
        }

        // The first non-null condition fills only the cells still unset: enable true, type "Cont",
        // delay 1 and units "cyc", each with its own update event. The condition itself is stored
        // at the final else branch, since its column class is String.
        if (col == COL_COND && value != null) {
            if (m_data.get( row ).cells[COL_ENABLE] == null) {
                m_data.get( row ).cells[COL_ENABLE] = true;
                fireTableCellUpdated( row, COL_ENABLE );
            }

            if (m_data.get( row ).cells[COL_TYPE] == null) {
                m_data.get( row ).cells[COL_TYPE] = stringTrigTypes[0];
                fireTableCellUpdated( row, COL_TYPE );
            }

            if (m_data.get( row ).cells[COL_DELAY] == null) {
                m_data.get( row ).cells[COL_DELAY] = 1;
                fireTableCellUpdated( row, COL_DELAY );
            }

            if (m_data.get( row ).cells[COL_DELAYUNITS] == null) {
                m_data.get( row ).cells[COL_DELAYUNITS] = stringTrigDelayUnits[0];
                fireTableCellUpdated( row, COL_DELAYUNITS );
            }

            m_pStimCtrl.printStatusMessage( "" );
        }

        // Switching to "Cont" restores the delay defaults if they are empty. Switching to "1x"
        // clears both delay cells, which then read as null and are locked by isCellEditable. The
        // type string itself is stored by the final else branch.
        if (col == COL_TYPE) {
            if (value.equals( "Cont" )) {
                if (m_data.get( row ).cells[COL_DELAY] == null) {
                    m_data.get( row ).cells[COL_DELAY] = 1;
                    fireTableCellUpdated( row, COL_DELAY );
                }

                if (m_data.get( row ).cells[COL_DELAYUNITS] == null) {
                    m_data.get( row ).cells[COL_DELAYUNITS] = stringTrigDelayUnits[0];
                    fireTableCellUpdated( row, COL_DELAYUNITS );
                }
            }
            else
            if (value.equals( "1x" )) {
                // the re-arm delay won't be needed for this trigger
                m_data.get( row ).cells[COL_DELAY] = null;
                fireTableCellUpdated( row, COL_DELAY );
                m_data.get( row ).cells[COL_DELAYUNITS] = null;
                fireTableCellUpdated( row, COL_DELAYUNITS );
            }

            m_pStimCtrl.printStatusMessage( "" );
        }

        // iVal starts at 0, so text that fails to parse (its NumberFormatException is swallowed)
        // ends as 0. Empty text becomes null instead.
        Integer iVal = 0;

        if (getColumnClass( col ) == Integer.class) {
            String s = (String)value;

            if (s != null) {
                if (s.isEmpty( )) {
                    iVal = null;
                }
                else {
                    try {
                        // A "0x" or "0X" prefix always means hex, whatever the radix. Without it
                        // the preferred radix decides: in BIN, "101" gives 5; in HEX, "ff" gives
                        // 255; with no radix, decimal is used.
                        if (s.startsWith( "0x" ) || s.startsWith( "0X" )) {
                            iVal = Integer.parseInt( s.substring( 2 ), 16 );
                        }
                        else {
                            StimulusController.Radix radix = getPreferredRadix( col );

                            if (radix != null) {
                                switch (radix) {
                                    case BIN:
                                        iVal = Integer.parseInt( s, 2 );
                                        break;

                                    case HEX:
                                        iVal = Integer.parseInt( s, 16 );
                                        break;

                                    default:
                                        iVal = Integer.parseInt( s, 10 );
                                        break;
                                }
                            }
                            else
                                iVal = Integer.parseInt( s, 10 );
                        }

                        // Negatives are clamped to 0, then masked to the signal width. For
                        // example, width 4 and "0x1F" give 31 & 15 = 15. For COL_DELAY the mask is
                        // Integer.MAX_VALUE, which leaves a non-negative value unchanged.
                        if (iVal < 0) {
                            iVal = 0;
                        }

                        int mask = getSignalMask( col );
                        iVal = iVal & mask;

                    } catch (NumberFormatException e) {
                        ;
                    }
                }
            }

            // An empty delay, unparsable text (read as 0) or zero becomes 1, and the rule is shown
            // in the status line. For example, "abc" gives 0, which becomes 1 with the message.
            if (col == COL_DELAY) {
                if (iVal == null || iVal <= 0) {
                    iVal = 1;
                    m_pStimCtrl.printStatusMessage( "Re-Arm delay must be a positive integer." );
                }
                else {
                    m_pStimCtrl.printStatusMessage( "" );
                }

                m_data.get( row ).cells[col] = iVal;
            }
            else {
                // this is a signal cell edit
                try {
                    Row data = m_data.get( row );

                    // "X" doesn't have to be case-sensitive as it's 16 or greater in all supported radices
                    if (s.toUpperCase().equals( "X" )) {
                        m_columns.get( col - COL_SIGNAL ).definitions.put( data, null );
                    }
                    else {
                        // Empty text arrives here as null, so it is stored exactly like "X".
                        m_columns.get( col - COL_SIGNAL ).definitions.put( data, iVal );
                    }
                    m_pStimCtrl.printStatusMessage( "" );
                } catch (IndexOutOfBoundsException e) {
                    ;
                }
            }
        }
        else {
            // Enable, condition, type and units are stored exactly as the editor hands them over.
            m_data.get( row ).cells[col] = value;
        }
    }

    /** Returns an integer mask of the signal's preferred bit-width at the column
     *  (essentially, 2^width - 1)
     */
    public int getSignalMask( int col ) {
        
        if (col == COL_DELAY)
            return Integer.MAX_VALUE;

        // Non-numeric fixed columns and the trailing column get mask 0.
        if (col == COL_ENABLE || col == COL_COND || col == COL_TYPE ||
            col == COL_DELAYUNITS || col == getColumnCount() - 1)
            return 0;

        String signalName = m_columns.get( col - COL_SIGNAL ).signalName;
        int width = m_pStimCtrl.getPreferredSignalWidth( signalName );
        // Width 8 gives 255; a width of 32 or more keeps all bits.
        if (width >= 32)
            return -1;
        // A width of 0 gives mask 0, which forces every value to 0.
        return (1 << width) - 1;
    }

    public int getSignalWidth( int col ) {
        // The int cast truncates log10 of 2147483647 (about 9.33) to 9.
        if (col == COL_DELAY)
            return (int) Math.log10(Integer.MAX_VALUE);

        if (col == COL_ENABLE || col == COL_COND || col == COL_TYPE ||
            col == COL_DELAYUNITS || col == getColumnCount() - 1)
            return 0;

        String signalName = m_columns.get( col - COL_SIGNAL ).signalName;
        return m_pStimCtrl.getPreferredSignalWidth( signalName );
    }

    public StimulusController.Radix getPreferredRadix( int col ) {
        // The delay is always decimal. Non-numeric columns return null, which makes parsing and
        // formatting fall back to decimal.
        if (col == COL_DELAY)
            return StimulusController.Radix.DEC;

        if (col == COL_ENABLE || col == COL_COND || col == COL_TYPE ||
            col == COL_DELAYUNITS || col == getColumnCount() - 1)
            return null;

        String signalName = m_columns.get( col - COL_SIGNAL ).signalName;
        return m_pStimCtrl.getPreferredSignalRadix( signalName );
    }

    /** Returns a list of current columns that aren't there to hold trigger properties
     */
    public String[] getSignalColumns() {
        // A new array of the signal names, in display order, on each call.
        ArrayList<String> columns = new ArrayList<>( );

        for (Column col : m_columns) {
            columns.add( col.signalName );
        }

        return columns.toArray( new String[columns.size( )] );
    }

    /**
     * A linear search by exact name. It returns the first match, or -1 when the name is absent.
     */
    private int getIndexInColumns( String name ) {
        for (int i = 0; i < m_columns.size( ); i++) {
            if ( m_columns.get( i ).compareTo( name ) == 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Rebuilds the signal list in the given order. A listed name already present keeps its Column,
     * with its definitions and radix. A new name gets a fresh Column whose radix is read from the
     * controller. Names left out are dropped together with their values. An existing name listed
     * twice puts the same Column in two places, while a new name listed twice creates two separate
     * Columns.
     */
    public void updateSignalColumns( String newSignals[] ) {
        ArrayList<Column> newColumns = new ArrayList<>( );

        for ( int i = 0; i < newSignals.length; i++) {
            int col = getIndexInColumns( newSignals[i] );

            if (col != -1) {
                // this column is already in m_columns
                newColumns.add( m_columns.get( col ) );
            }
            else {
                // this is a new column
                Column newColumn = new Column( newSignals[i] );
                newColumns.add( newColumn );
            }
        }

        m_columns = newColumns;
        // The column count changed: the table and its sorter rebuild their columns.
        fireTableStructureChanged();
    }

    /**
     * A row counts as well formed once it has a condition; no other cell is checked. With
     * outputMessage set, failure prints an error and success clears the status line.
     */
    public boolean isWellFormed( int row, boolean outputMessage ) {
        if (getValueAt( row, COL_COND ) == null) {
            if (outputMessage) {
                m_pStimCtrl.printStatusError( "Please select a condition for this trigger first." );
            }
            return false;
        }

        if (outputMessage) {
            m_pStimCtrl.printStatusMessage( "" );
        }

        return true;
    }

    /**
     * The typed accessors below turn an unset cell into false or "", so callers need no null
     * checks. The delay cell always holds an Integer, because setValueAt stores parsed values
     * there.
     */
    public boolean getTrigEnableBoolean( int row ) {
        Boolean val = (Boolean)getValueAt( row, COL_ENABLE );

        if (val != null) {
            return val;
        }

        return false;
    }

    public String getTrigCondString( int row ) {
        String val = (String)getValueAt( row, COL_COND );

        if (val != null) {
            return val;
        }

        return "";
    }

    public String getTrigTypeString( int row ) {
        String val = (String)getValueAt( row, COL_TYPE );

        if (val != null) {
            return val;
        }

        return "";
    }

    public String getTrigDelayString( int row ) {
        Integer val = (Integer)getValueAt( row, COL_DELAY );

        if (val != null) {
            return String.valueOf( val );
        }

        return "";
    }

    public String getTrigDelayUnitString( int row ) {
        String val = (String)getValueAt( row, COL_DELAYUNITS );

        if (val != null) {
            return val;
        }

        return "";
    }

    /**
     * Both getters return the static arrays themselves, not copies.
     */
    public static String[] getTriggerTypes() {
        return stringTrigTypes;
    }

    public static String[] getTriggerDelayUnits() {
        return stringTrigDelayUnits;
    }
}

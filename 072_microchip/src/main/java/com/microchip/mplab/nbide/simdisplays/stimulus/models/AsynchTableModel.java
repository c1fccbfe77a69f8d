/*
 * A Swing table model for asynchronous stimulus actions. Each row is a six-cell array: fire, pin,
 * action, width, units and comments. Picking a pin on a row with no action fills in "Set High".
 * Picking a pulse action fills width 1 and the first time unit, and any other action clears them.
 * isWellFormed gates firing and appending: a row needs a pin and an action, plus a width and units
 * when the action is a pulse. The string getters turn unset cells into "" for output, and those
 * that emit free text strip line breaks.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;

// TODO: add units to the column title?

public class AsynchTableModel extends BaseTableModel {
    private class Row {
        Object cells[] = { null, null, null, null, null, null };
    }

    /**
     * Header text, indexed by the COL_ constants below.
     */
    private final String m_columns[] = {
        "Fire", "Pin", "Action", "Width", "Units", "Comments"
    };

    public static final int COL_FIRE     = 0;
    public static final int COL_PIN      = 1;
    public static final int COL_ACTION   = 2;
    public static final int COL_WIDTH    = 3;
    public static final int COL_UNIT     = 4;
    public static final int COL_COMMENTS = 5;

    private static final String STR_ACTION_SET_HIGH   = "Set High";
    private static final String STR_ACTION_SET_LOW    = "Set Low";
    private static final String STR_ACTION_TOGGLE     = "Toggle";
    private static final String STR_ACTION_PULSE_HIGH = "Pulse High";
    private static final String STR_ACTION_PULSE_LOW  = "Pulse Low";

    /**
     * Index 0 ("Set High") is the action filled in when a pin is first chosen.
     */
    private static final String[] stringActions = {
        STR_ACTION_SET_HIGH, STR_ACTION_SET_LOW, STR_ACTION_TOGGLE,
        STR_ACTION_PULSE_HIGH, STR_ACTION_PULSE_LOW
    };

    private ArrayList<Row> m_data = new ArrayList<>( );

    /**
     * Leaves no rows and no controller until Reset is called.
     */
    public AsynchTableModel() {
    }

    @Deprecated
    public AsynchTableModel( StimulusController DS ) {
        // Adds one empty row directly, without firing a table event.
        super( DS );
        m_data.add( new Row( ) );
    }

    /**
     * Reset stores the controller before appendRow, because appendRow can print status through it.
     * On an empty list, appendRow adds a row without any check.
     */
    public void Reset( StimulusController DS ) {
        super.init( DS );
        m_data.clear( );
        appendRow( );
    }

    /**
     * Keeps the current controller and leaves one empty row.
     */
    public void ClearAll() {
        m_data.clear( );
        appendRow( );
    }

    public void appendRow() {
        // Adds a row only when the table is empty or the last row passes isWellFormed. On failure
        // the error is printed and no row is added.
        if (getRowCount( ) == 0 || this.isWellFormed( getRowCount() - 1, true ) == true) {
            m_data.add( new Row( ) );
            fireTableDataChanged( );
        }
    }

    public void removeRow( int row ) {

        // Throws for a bad index. Removing the last row refills the table with one empty row.
        m_data.remove( row );
        if (m_data.isEmpty( )) {
            appendRow( );
        }
        fireTableDataChanged( );
    }

    @Override
    public String getColumnName( int column ) {
        // A column outside 0-5 throws ArrayIndexOutOfBoundsException.
        return m_columns[column];
    }

    @Override
    public int getRowCount() {
        return m_data.size( );
    }

    @Override
    public int getColumnCount() {
        return m_columns.length;
    }

    @Override
    public boolean isCellEditable( int row, int col ) {
        // The pin is always editable. Fire is editable only on a well-formed row, and the check
        // prints the reason when it fails. Every other cell needs a pin first, and width and units
        // also need a pulse action.
        switch (col) {
            case COL_PIN:
                return true;

            case COL_FIRE:
                return this.isWellFormed( row, true );

            default:
                if (getValueAt( row, COL_PIN ) != null) {
                    if ((col == COL_UNIT || col == COL_WIDTH) && !actionIsPulse( row )) {
                        return false;
                    }
                    else {
                        return true;
                    }
                }
                else {
                    return false;
                }
        }
    }

    @Override
    public Object getValueAt( int row, int col ) {
        if (row < 0 || row >= getRowCount( ) || col < 0 || col >= getColumnCount( )) {
            return null;
        }
        return m_data.get( row ).cells[col];
    }

    public boolean isEmptyRow(int row){
      for (int col = 0; col < getColumnCount(); col++) {
        if (getValueAt(row, col) != null) {
          return false;
        }
      }
      return true;
    }

    /**
     * The checks run in order (pin, then action, then pulse width and units), and only the first
     * failure is reported. Success clears the status line even when bOutput is false.
     */
    public boolean isWellFormed(int row, boolean bOutput){
      if (this.getSignalString(row).isEmpty()){
        if( bOutput ){
          m_pStimCtrl.printStatusError("Error: Pin/SFR must be defined.");
        }
        return false;
      }
      if ( this.getActionString(row).isEmpty() ){
        if( bOutput ){
          m_pStimCtrl.printStatusError("Error: Action must be defined.");
        }
        return false;
      }

      if ( actionIsPulse( row ) ){
        if ( this.getWidthString(row).isEmpty() || this.getUnitString(row).isEmpty() ){
          if( bOutput ){
            m_pStimCtrl.printStatusError("Error: Width and Units must be defined for pulse.");
          }
          return false;
        }
      }
      m_pStimCtrl.printStatusMessage("");
      return true;
    }

    public String getSignalString( int row ) {
        String signal = (String)getValueAt( row, AsynchTableModel.COL_PIN );

        if (signal != null) {
            return signal;
        }

        return "";
    }

    public String getSignalStringForSCL( int row ) {
        String signal = (String)getValueAt( row, AsynchTableModel.COL_PIN );
        if (signal != null) {
            // change CLC2_I1+ to CLC2_I1P, CLC2_I1- to CLC2_I1N
            return signal.replace('+','P').replace('-','N');
        }

        return "";
    }

    public String getActionString( int row ) {
        String action = (String)getValueAt( row, AsynchTableModel.COL_ACTION );

        if (action != null) {
            // Carriage returns and line feeds are removed. For example, "Set\nHigh" gives
            // "SetHigh".
            return action.replaceAll( "(\\r|\\n)", "" );
        }

        return "";
    }

    public String getWidthString( int row ) {
        Integer width = (Integer)getValueAt( row, AsynchTableModel.COL_WIDTH );

        if (width != null) {
            return String.valueOf( width );
        }

        return "";
    }

    public String getUnitString( int row ) {
        String unit = (String)getValueAt( row, AsynchTableModel.COL_UNIT );

        if (unit != null) {
            return unit;
        }

        return "";
    }

    public String getCommentsString( int row ) {
        String comments = (String)getValueAt( row, AsynchTableModel.COL_COMMENTS );

        if (comments != null) {
            return comments.replaceAll( "(\\r|\\n)", "" );
        }

        return "";
    }

    @Override
    public Class getColumnClass( int col ) {
        switch (col) {
            case COL_FIRE:
                return Boolean.class;

            case COL_PIN:
                return StimulusController.Signal.class;

            case COL_ACTION:
                return String.class;

            case COL_WIDTH:
                return Integer.class;

            case COL_UNIT:
                return String.class;

            case COL_COMMENTS:
                return String.class;

            default:
                return Object.class;
        }
    }

    @Override
    public void setValueAt( Object value, int row, int col ) {
        // Rows past the end are ignored.
        if (row >= getRowCount( )) {
            return;
        }
        // To set actions to set high on new rows where pin has just been
        // filled. Basically give small bit of help saying: "I see you
        // want to change something here, so we'll fill this in for you."
        if (col == COL_PIN && value != null &&
                m_data.get( row ).cells[COL_ACTION] == null) {
            m_data.get( row ).cells[COL_ACTION] = stringActions[0];
            fireTableCellUpdated( row, COL_ACTION );
        }
        // To set the Width and Units if the action is set to pulse high or low
        // Also to disable the Width and Units cells if action is not pulse
        if (col == COL_ACTION) {
            // The action is stored before actionIsPulse runs, so the check sees the new choice.
            // The else branch below then stores the same value again.
            m_data.get( row ).cells[COL_ACTION] = (String)value;
            if( this.actionIsPulse( row ) ) {
                // A pulse overwrites any earlier width and units with 1 and "cyc", the first entry
                // of stringUnits.
                m_data.get( row ).cells[COL_WIDTH] = 1;
                m_data.get( row ).cells[COL_UNIT]  = stringUnits[0];
            } else {   //Clear the Width and Units boxes.
                m_data.get( row ).cells[COL_WIDTH] = null;
                m_data.get( row ).cells[COL_UNIT]  = null;
            }

            fireTableCellUpdated( row, COL_WIDTH );
            fireTableCellUpdated( row, COL_UNIT );
        }
        // This is to ensure that the width is never negative.
        if (col == COL_WIDTH && value != null) {
            try {
                // The width arrives as text. "-3" is stored as 0, and unparsable text as 1.
                Integer val = Integer.parseInt( (String)value );

                if (val < 0) {
                    val = 0;
                }

                m_data.get( row ).cells[col] = val;
            } catch (NumberFormatException e) {
                m_data.get( row ).cells[col] = 1;
            }
        }
        else {
            // Every other column, the action included, is stored as given.
            m_data.get( row ).cells[col] = value;
        }

        // The fire cell is refreshed after every edit, because its editability depends on
        // isWellFormed.
        fireTableCellUpdated( row, COL_FIRE );
    }

    public static String[] getActions() {
        return stringActions;
    }

    /**
     * True only for "Pulse High" or "Pulse Low", compared after line breaks are stripped. An unset
     * action gives false.
     */
    public boolean actionIsPulse( int row ) {
        String action = this.getActionString( row );

        if (action.isEmpty()) {
            return false;
        }

        return (action.equals( STR_ACTION_PULSE_HIGH ) ||
                action.equals( STR_ACTION_PULSE_LOW ));
    }
}

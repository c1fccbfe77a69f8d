/*
 * Backs the condition table, where each row holds eight cells: a generated label, when-type,
 * signal, operator, value, wait, wait unit and comments. Two companion models are kept in step.
 * Each row that appendRow or removeRow adds or drops is mirrored in the when-left combo model, and
 * the trigger-table condition combo model is told to refresh when labels appear or shift. The
 * first when-type set on a row assigns the next COND label from a counter shared by all instances,
 * and fills in a default operator, value, wait and unit. appendRow, removeRow, clearAll and
 * when-type assignment all dereference both companion models, so both must be set before init.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;

public class AdvCondTableModel extends BaseTableModel{

    /**
     * Cells are indexed by the COL_ constants and all start null, which isEmptyRow and the string
     * getters treat as unset.
     */
    private class Row {
        Object[] cells = {null, null, null, null, null, null, null, null};
    }

    /**
     * Header order must match the COL_ index constants below.
     */
    private final String[] m_columns = {"Condition","When","Signal","Op","Value", "Wait","Unit","Comments"};
    /**
     * Static, so label numbers continue across every instance of this model; clearAll resets it to
     * 1 and setNextCondLabel overwrites it.
     */
    private static Integer m_idCond = 1;

    /**
     * "Any" here is the type string that isCellEditable, setValueAt, isWellFormed and
     * onlyHasDefaultRow compare against.
     */
    private final static String[] stringCondWhenTypes = {"SFR","Bit","Pin","Any"};
    private final static String[] stringCondWhenOps = {"=","!=","<=",">=","<",">"};
    /**
     * The first entry, "cyc", is the default wait unit that setValueAt fills in and
     * onlyHasDefaultRow expects.
     */
    private final static String[] stringCondDelayUnits = {"cyc","h:m:s","ms","us","ns"};

    /**
     * A row's index here is also its index in the when-left combo model's per-row lists.
     */
    private ArrayList<Row> m_data = new ArrayList<>();

    private AdvCondTableWhenLeftComboModel whenLeftComboModel;
    private AdvTrigTableCondComboModel trigTableCondComboModel;

    public static final int COL_LABEL = 0;
    public static final int COL_WHENTYPE = 1;
    public static final int COL_WHENLEFT = 2;
    public static final int COL_WHENOP = 3;
    public static final int COL_WHENRIGHT = 4;
    public static final int COL_WAIT = 5;
    public static final int COL_WAITUNITS = 6;
    public static final int COL_COMMENTS = 7;

    public AdvCondTableModel(){
        super();
    }

    /**
     * Adds the starting row straight to the list instead of through appendRow, so neither
     * companion model is touched here.
     */
    @Deprecated
    public AdvCondTableModel(StimulusController stimCtrl){
        super(stimCtrl);
        m_data.add(new Row());
    }

    @Override
    public void init(StimulusController stimCtrl) {
        super.init(stimCtrl);
        m_data.clear();
        appendRow();
        setValueAt("Any", 0, COL_WHENTYPE);
        appendRow();
    }

    public void setWhenLeftComboModel(AdvCondTableWhenLeftComboModel model){
        whenLeftComboModel = model;
    }

    public void setTrigTableCondComboModel(AdvTrigTableCondComboModel model){
        trigTableCondComboModel = model;
    }

    /**
     * With outputMessage true, a refused append also prints the reason as a status error, for
     * example when the last row has no when-type yet.
     */
    public void appendRow(){
        // Ignore the append if the previous row is not yet well formed.
        if (getRowCount()==0 || isWellFormed(getRowCount()-1, true)){
            m_data.add(new Row());
            // Keeps the combo model's per-row lists the same length as m_data.
            whenLeftComboModel.appendRow();
            fireTableDataChanged();
        }
    }

    /**
     * Labels below the removed row shift up by one, hence the trigger combo refresh. The label
     * counter is not rewound, so a removed label number is not reused.
     */
    public void removeRow(int row){
        m_data.remove(row);
        whenLeftComboModel.removeRow(row);
        trigTableCondComboModel.refreshChoices();
        // Always leave at least one row.
        if (m_data.isEmpty()){
            // Always succeeds, because appendRow skips the well-formed check when the table has no
            // rows.
            appendRow();
        }
        fireTableDataChanged();
    }

    /**
     * Leaves a single blank row with the label counter back at 1, so the next condition is COND1.
     */
    public void clearAll(){
        m_data.clear();
        trigTableCondComboModel.refreshChoices();
        m_idCond = 1;
        appendRow();
    }

    /**
     * Builds the same two-row shape as init, but adds the trailing blank row directly. This
     * bypasses the well-formed check, and one table change is fired at the end.
     */
    public void clearAllWithDefaultAnyCondition(){
        clearAll();
        setValueAt("Any", 0, COL_WHENTYPE);
        m_data.add(new Row());
        whenLeftComboModel.appendRow();
        fireTableDataChanged();
    }

    /**
     * These three return the shared static arrays themselves, so changing an element changes the
     * choices for every caller.
     */
    public static String[] getCondWhenTypes(){
        return stringCondWhenTypes;
    }

    public static String[] getCondWhenOps(){
        return stringCondWhenOps;
    }

    public static String[] getCondWaitUnits(){
        return stringCondDelayUnits;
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

    private String[] stringCondLabels;

    /**
     * JTable queries this before it starts editing, so the status messages below print as a side
     * effect of that query.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == COL_LABEL) {
            m_pStimCtrl.printStatusMessage("This column is not editable. Select the \"When\" to generate a condition name.");
            return false;
        }
        if (col == COL_WHENTYPE) {
            //Clear previous status message.
            m_pStimCtrl.printStatusMessage("");
            return true;
        }
        // A signal, operator or value cell on an "Any" row stays locked even when the row is well
        // formed.
        if (getWhenTypeString(row).equals("Any") && (col == COL_WHENLEFT || col == COL_WHENOP || col == COL_WHENRIGHT)) {
            return false;
        }
        // Wait, unit and comments become editable only once the row is well formed; a row that
        // fails prints its error here.
        return isWellFormed(row, true);
    }

    /**
     * Out-of-range positions give null. Only the value column is converted, to text in the
     * signal's preferred radix: 255 in HEX gives "0xff", 5 in BIN with width 8 gives "00000101",
     * and any other or missing radix gives decimal "5".
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
            return null;
        }
        if (col != COL_WHENRIGHT){
            return m_data.get(row).cells[col];
        }
        Integer iVal = (Integer)m_data.get(row).cells[col];
        if (iVal != null){
            String signalName = getWhenLeftString(row);
            StimulusController.Radix radix = m_pStimCtrl.getPreferredSignalRadix(signalName);
            //Note: these do not handle negative intergers correctly.
            int width = m_pStimCtrl.getPreferredSignalWidth(signalName);
            if (radix != null) {
                switch (radix){
                    case HEX:
                        return "0x" + Integer.toHexString(iVal);
                    case BIN:
                        // Pads the binary digits with spaces up to the width, then turns the
                        // spaces into zeros; binary text longer than the width is not cut.
                        return String.format("%"+width+"s", Integer.toBinaryString(iVal)).replace(' ','0');
                    default:
                        return Integer.toString((int)iVal);
                }
            } else {
                return Integer.toString((int)iVal);
            }
        }
        return null;
    }

    /**
     * Uses the same radix choice as getValueAt but without the 0x prefix or width padding, so 5 in
     * BIN gives "101". Every other column, a blank value or a bad position gives the empty string.
     */
    public String getSignalValueAt(int row, int col) {
        if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
            return "";
        }
        if (col != COL_WHENRIGHT){
            return "";
        }
        Integer iVal = (Integer)m_data.get(row).cells[col];
        if (iVal != null){
            String signalName = getWhenLeftString(row);
            StimulusController.Radix radix = m_pStimCtrl.getPreferredSignalRadix(signalName);
            m_pStimCtrl.getPreferredSignalWidth(signalName);
            if (radix != null) {
                switch (radix){
                    case HEX:
                        return Integer.toHexString(iVal);
                    case BIN:
                        return Integer.toBinaryString(iVal);
                    default:
                        return Integer.toString(iVal);
                }
            } else {
                return Integer.toString(iVal);
            }
        }
        return "";
    }

    /**
     * Strips CR and LF characters from the label; a null label becomes the empty string.
     */
    public String getCondLabelString(int row) {
        String val = (String)getValueAt(row, COL_LABEL);
        if (val != null) {
            return val.replaceAll("(\\r|\\n)", "");
        }
        return "";
    }

    /**
     * This getter and the ones below turn a null cell into the empty string, which isWellFormed
     * relies on for its emptiness checks.
     */
    public String getWhenTypeString(int row){
        String val = (String)getValueAt(row, COL_WHENTYPE);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getWhenLeftString(int row){
        String val = (String)getValueAt(row, COL_WHENLEFT);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getWhenOpString(int row){
        String val = (String)getValueAt(row, COL_WHENOP);
        if (val != null) {
            return val;
        }
        return "";
    }

    /**
     * The value arrives already formatted by getValueAt, so a HEX signal yields text such as
     * "0xff" rather than the stored number.
     */
    public String getWhenRightString(int row){
        String val = (String)getValueAt(row, COL_WHENRIGHT);
        if (val != null) {
            return String.valueOf(val);
        }
        return "";
    }

    public String getWaitString(int row){
        // The wait cell holds an Integer, either the default 0 or a value parsed by setValueAt.
        Integer val = (Integer)getValueAt(row, COL_WAIT);
        if (val != null) {
            return String.valueOf(val);
        }
        return "";
    }

    public String getWaitUnitString(int row){
        String val = (String)getValueAt(row, COL_WAITUNITS);
        if (val != null) {
            return val;
        }
        return "";
    }

    public String getCommentsString(int row){
        String val = (String)getValueAt(row, COL_COMMENTS);
        if (val != null) {
            return val.replaceAll("(\\r|\\n)", "");
        }
        return "";
    }

    /**
     * Returns the current number, then increments it: with the counter at 3 this yields "COND3"
     * and leaves 4.
     */
    private String getNextCondLabel(){
        return "COND"+(m_idCond++).toString();
    }

    /**
     * The new number is not checked against labels already in the table.
     */
    public void setNextCondLabel(int nextID){
        m_idCond = nextID;
    }

    /**
     * Picks the controller's pin, SFR or bit-field names by the row's when-type; "Any" or no type
     * gives an empty array.
     */
    public String[] getWhenLeftChoices(int row){
        String type = getWhenTypeString(row);
        ArrayList<String> list;
        if (type.equals("Pin")){
            list = m_pStimCtrl.getPins();
        } else if (type.equals("SFR")){
            list = m_pStimCtrl.getSFR();
        } else if (type.equals("Bit")){
            list = m_pStimCtrl.getFields();
        } else {
            list = new ArrayList<>();
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Marking the value and wait columns as Integer sends their edits through the parsing branch
     * of setValueAt; the when-type column falls through to Object.
     */
    @Override
    public Class getColumnClass(int col){
        switch(col){
            case COL_LABEL:
            case COL_WHENLEFT:
            case COL_WHENOP:
            case COL_WAITUNITS:
            case COL_COMMENTS:
                return String.class;
            case COL_WHENRIGHT:
            case COL_WAIT:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    /**
     * Rows past the end are ignored. Setting a non-null when-type first fills in defaults for the
     * row, and the cell itself is stored at the end.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row >= getRowCount()){
            return;
        }
        if (col == COL_WHENTYPE && value != null){
            // Provide the first time assign of default values.
            if (m_data.get(row).cells[COL_WHENTYPE]==null){
                m_data.get(row).cells[COL_LABEL] = getNextCondLabel();
                trigTableCondComboModel.refreshChoices();
                fireTableCellUpdated(row, COL_LABEL);
            }
            String s = (String)value;
            m_data.get(row).cells[COL_WHENTYPE] = s;
            // Rebuilds that row's signal choices and selects the first one, but only when the type
            // actually changed.
            whenLeftComboModel.setWhenType(row, s);
            fireTableCellUpdated(row, COL_WHENTYPE);

            if (!value.equals("Any")){
                // getSelectedItem reads the combo model's current row, not necessarily this one,
                // so the copied signal belongs to this row only when setCurRow(row) was called
                // first.
                m_data.get(row).cells[COL_WHENLEFT] = whenLeftComboModel.getSelectedItem();
                fireTableCellUpdated(row, COL_WHENLEFT);
                // The existing operator and value are kept when switching between non-"Any" types;
                // only empty cells get "=" and 0.
                if (m_data.get(row).cells[COL_WHENOP]==null){
                    m_data.get(row).cells[COL_WHENOP] = stringCondWhenOps[0];
                    fireTableCellUpdated(row, COL_WHENOP);
                }
                if (m_data.get(row).cells[COL_WHENRIGHT]==null){
                    m_data.get(row).cells[COL_WHENRIGHT] = 0;
                    fireTableCellUpdated(row, COL_WHENRIGHT);
                }
            } else {
                // "Any" rows carry no signal comparison, so all three comparison cells are
                // cleared.
                m_data.get(row).cells[COL_WHENLEFT] = null;
                fireTableCellUpdated(row, COL_WHENLEFT);
                m_data.get(row).cells[COL_WHENOP] = null;
                fireTableCellUpdated(row, COL_WHENOP);
                m_data.get(row).cells[COL_WHENRIGHT] = null;
                fireTableCellUpdated(row, COL_WHENRIGHT);
            }

            // The wait defaults (0 in "cyc") are filled in for both kinds of type.
            if (m_data.get(row).cells[COL_WAIT]==null){
                m_data.get(row).cells[COL_WAIT] = 0;
                fireTableCellUpdated(row, COL_WAIT);
            }
            if (m_data.get(row).cells[COL_WAITUNITS] == null){
                //TODO Should be default value in either model field or BaseTableModel
                m_data.get(row).cells[COL_WAITUNITS] = stringCondDelayUnits[0];
                fireTableCellUpdated(row, COL_WAITUNITS);
            }
        }
        // Parse integer columns; negative values become 0 and invalid input becomes 0.
        // For Hex, require the input to begin with 0x.
        if (getColumnClass(col) == Integer.class) {
            // Integer columns expect String input, such as a text cell editor supplies. "0x1F"
            // stores 31 and "42" stores 42. "-5" stores 0. "ff" or "0x" throw
            // NumberFormatException and store 0.
            String s = (String) value;
            if (s != null) {
                try {
                    Integer val;
                    if (s.startsWith("0x") || s.startsWith("0X")) {
                        val = Integer.parseInt(s.substring(2), 16);
                    } else {
                        val = Integer.parseInt(s, 10);
                    }
                    if (val < 0) {
                        val = 0;
                    }
                    m_data.get(row).cells[col] = val;
                } catch (NumberFormatException nfex) {
                    m_data.get(row).cells[col] = 0;
                }
            } else {
                // A null value clears the cell.
                m_data.get(row).cells[col] = value;
            }
        } else {
            m_data.get(row).cells[col] = value;
        }
    }

    /**
     * Reads through getValueAt, so a position outside the table also counts as empty.
     */
    public boolean isEmptyRow(int row){
        boolean empty = true;
        for (int col=0; col < getColumnCount(); ++col){
            if (getValueAt(row, col) != null){
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * True only for the shape built by init and clearAllWithDefaultAnyCondition. That means two
     * rows, with the second empty and the first an untouched "Any" row: no comments, wait "0" and
     * unit "cyc". The label is not checked.
     */
    public boolean onlyHasDefaultRow(){
        int nRow = getRowCount();
        if (nRow == 2 && isEmptyRow(1)){
            if (getWhenTypeString(0).equals("Any") &&
            getWhenLeftString(0).isEmpty() &&
            getWhenOpString(0).isEmpty() &&
            getWhenRightString(0).isEmpty() &&
            getCommentsString(0).isEmpty() &&
            getWaitString(0).equals("0") &&
            getWaitUnitString(0).equals("cyc"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * well formed is requiring the label, "when", and if not "any", the left side,
     * operation and right side of the when; if "any", the wait time and unit.
     */
    public boolean isWellFormed(int row, boolean outputMessage) {
        // The checks run in order, and with outputMessage true the first failure prints its error
        // and returns false. For example, a "Pin" row with a signal and operator but a null value
        // fails the third check. Passing clears the status line.
        if (getWhenTypeString(row).isEmpty()) {
            if (outputMessage) m_pStimCtrl.printStatusError("Condition must have the \"when\" defined.");
            return false;
        }
        if (getCondLabelString(row).isEmpty()){
            if (outputMessage) m_pStimCtrl.printStatusError("Condition must have a label.");
            return false;
        }
        if (!getWhenTypeString(row).equals("Any")) {
        if (getWhenLeftString(row).isEmpty() || getWhenOpString(row).isEmpty() || getWhenRightString(row).isEmpty()) {
            if (outputMessage) m_pStimCtrl.printStatusError("When Changed condition must be defined.");
            return false;
        }
      }
      else
      {
        if (getWaitString(row).isEmpty() || getWaitUnitString(row).isEmpty()) {
            if (outputMessage) m_pStimCtrl.printStatusError("Condition must have a wait time.");
            return false;
        }
      }

        if (outputMessage) {
            m_pStimCtrl.printStatusMessage("");
        }
        return true;
    }
}

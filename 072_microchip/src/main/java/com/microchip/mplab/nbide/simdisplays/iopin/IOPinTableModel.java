/*
 * Backs a Swing table of watched simulator pins. Each row holds a pin name typed by the user, the
 * Pin it resolves to, and cached mode, value and owner text for the other three columns. Names can
 * be typed at any time, but they are resolved through the controller only in debug (setValueAt,
 * setInDebug, refreshAllPinData) or when a saved setup is loaded. Once a row has a Pin, one shared
 * PortPinObserver refreshes that row's cached cells whenever the pin reports a change. appendRow
 * keeps a MSG_NEW_PIN placeholder row at the end for typing new names, and getSetup and loadSetup
 * save and restore the names with their LED flags as text.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinPhysical;
import com.microchip.mplab.mdbcore.simulator.PinVirtual;
import com.microchip.mplab.mdbcore.simulator.Signal;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class IOPinTableModel extends AbstractTableModel implements Reorderable{

    /**
     * One table row. cells is indexed by the COL_* constants, pin stays null until the name is
     * resolved, and bDisplayInLED defaults to true and is saved and restored with the setup text.
     */
    private class Row {
        Object[] cells = {null,null,null,null};  // [0] name, [1] mode, [2] value, [3] owner
        boolean bDisplayInLED = true;
        Pin pin = null;
    }
    
    /**
     * Indices into Row.cells and m_columns; getColumnCount is the length of m_columns, so these
     * four must stay within 0..3.
     */
    public static final int COL_PIN = 0;
    public static final int COL_MODE = 1;
    public static final int COL_VALUE = 2;
    public static final int COL_OWNER = 3;


    /**
     * Localized headers filled in the constructor; the array's length fixes the column count.
     */
    private String [] m_columns = new String[4]; // pin Name, Mode, Value, Owner
    /**
     * Localized mode labels. getSignalModeTooltip maps a cached mode back to its tooltip by string
     * comparison, so the four labels must differ from each other.
     */
    private final String STR_MODE_DIN;
    private final String STR_MODE_DOUT;
    private final String STR_MODE_AIN;
    private final String STR_MODE_AOUT;
    private final String STR_TOOLTIP_MODE_DIN;
    private final String STR_TOOLTIP_MODE_DOUT;
    private final String STR_TOOLTIP_MODE_AIN;
    private final String STR_TOOLTIP_MODE_AOUT;
    private final String MSG_ERROR_PIN_UNDEFINED;
    /**
     * Name of the trailing placeholder row. isWellFormed treats a row with this name as unnamed,
     * and reorder will not move it.
     */
    public final String MSG_NEW_PIN;
    /**
     * Owner text shown when a non-virtual pin has no physical pin behind it.
     */
    private final String STR_UNDEFINED = "--";

    /**
     * Rows in display order; every row index taken by this class indexes this list directly.
     */
    private ArrayList<Row> data = new ArrayList<>();
    /**
     * Resolves names to Pin objects. It must be set through setSimCtrl or Reset before
     * setInDebug(true), refreshAllPinData or loadSetup are used.
     */
    protected SimulatorController m_pStimCtrl;

    /**
     * One observer shared by all rows and attached per row, so a row's observer has to be removed
     * before that row's pin is replaced.
     */
    private PortPinObserver pinObserver;
    /**
     * When false, setValueAt only stores names without resolving them. Switching it to true
     * re-resolves every row.
     */
    private boolean inDebug;
    
    protected int numRows = 0;
    protected int numCols = 0; 

    /** Observer for Port Signal Pin Changes.
     *
     */
    protected class PortPinObserver implements Pin.PinObserver {
        /**
         * Scans every row rather than stopping at the first match, so a pin listed on several rows
         * refreshes all of them. Each matching row has its mode, value and owner recomputed before
         * its repaint is fired.
         */
        @Override
        public void update(Pin generator, PinEvent event) {

            /* Find who changed */
            for(int row = 0; row < data.size(); row++) {
                if(generator.equals(data.get(row).pin)) {
                    updatePinStates(row);
                    fireTableRowsUpdated(row, row);
                }
            }
        }
    }

    /**
     * Loads all labels and headers from the bundle. The table starts with no rows until Reset,
     * ClearAll or loadSetup adds the placeholder.
     */
    public IOPinTableModel(){
        super();
        pinObserver = new PortPinObserver();
        MSG_ERROR_PIN_UNDEFINED = NbBundle.getMessage(IOPinTableModel.class, "MSG_IOPinError");
        MSG_NEW_PIN = NbBundle.getMessage(IOPinTableModel.class, "MSG_NewPin");
        STR_MODE_DIN = NbBundle.getMessage(IOPinTableModel.class, "STR_MODE_DIN");
        STR_MODE_DOUT = NbBundle.getMessage(IOPinTableModel.class, "STR_MODE_DOUT");
        STR_MODE_AIN = NbBundle.getMessage(IOPinTableModel.class, "STR_MODE_AIN");
        STR_MODE_AOUT = NbBundle.getMessage(IOPinTableModel.class, "STR_MODE_AOUT");

        STR_TOOLTIP_MODE_DIN = NbBundle.getMessage(IOPinTableModel.class, "STR_TOOLTIP_MODE_DIN");
        STR_TOOLTIP_MODE_DOUT = NbBundle.getMessage(IOPinTableModel.class, "STR_TOOLTIP_MODE_DOUT");
        STR_TOOLTIP_MODE_AIN = NbBundle.getMessage(IOPinTableModel.class, "STR_TOOLTIP_MODE_AIN");
        STR_TOOLTIP_MODE_AOUT = NbBundle.getMessage(IOPinTableModel.class, "STR_TOOLTIP_MODE_AOUT");


        m_columns[COL_PIN] = NbBundle.getMessage(IOPinTableModel.class,"IOPinTopComponent.tableIOPin.columnModel.Pin");
        m_columns[COL_MODE] = NbBundle.getMessage(IOPinTableModel.class, "IOPinTopComponent.tableIOPin.columnModel.Mode");                
        m_columns[COL_VALUE] = NbBundle.getMessage(IOPinTableModel.class, "IOPinTopComponent.tableIOPin.columnModel.Value");                
        m_columns[COL_OWNER] = NbBundle.getMessage(IOPinTableModel.class, "IOPinTopComponent.tableIOPin.columnModel.Owner");                

   }
    
    public void setSimCtrl(SimulatorController stimCtrl){
        m_pStimCtrl = stimCtrl;
    }
        
    /**
     * Switches to a new controller, drops all rows after detaching their observers, and leaves
     * only the placeholder row.
     */
    public void Reset(SimulatorController DS){
        setSimCtrl(DS);
        clearData();
        appendRow();
    }
    
    public void ClearAll(){
        clearData();
        appendRow();
    }
    
    /**
     * Detaching is best effort: exceptions from the pin are swallowed so that clearing or renaming
     * carries on.
     */
    private void removePinObserver(int row) {
        Pin pin = data.get(row).pin;
        if (pin != null) {
            try {
                pin.removeObserver(pinObserver);
            } catch (Exception ex) {
                //ignore
            }
        }
    }
    
    /**
     * A row with no resolved pin gets no observer, so pin events never refresh it.
     */
    private void addPinObserver(int row) {
        Pin pin = data.get(row).pin;
        if (pin != null) {
            try {
                pin.addObserver(pinObserver);
            } catch (Exception ex) {
                //ignore
            }
        }
    }

    private void clearData() {
        // Observers are detached while the rows still exist, because after data.clear() the pins
        // would no longer be reachable from here.
        for(int row = 0; row < data.size(); row++)
            removePinObserver(row);
        data.clear();
        fireTableDataChanged();     // the table's sorter holds the old row count until told
    }

    /**
     * Adds a placeholder only when the table is empty or its last row has a real name. For
     * example, rows [RA0] gain a placeholder, while rows [RA0, placeholder] stay unchanged, so
     * repeated calls add at most one.
     */
    public void appendRow() {
        if( getRowCount() == 0 || isWellFormed(getRowCount() - 1, true) ){
            Row r = new Row();
            r.cells[COL_PIN] = MSG_NEW_PIN;
            data.add(r);
            fireTableDataChanged();
        }
    }
    
    /**
     * The index must be in range, or ArrayList.remove throws.
     */
    public void removeRow(int row) {
        data.remove(row);
        if (data.isEmpty()) {
            appendRow();  // always add an empty row if there are none
        }
        fireTableDataChanged();
    }
    
    @Override
    public String getColumnName(int column){
        return m_columns[column];
    }
       

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return m_columns.length;
    }


    @Override
    public boolean isCellEditable(int row, int col){
        switch(col){
        case COL_PIN: return true;
        case COL_VALUE: return isWellFormed(row, false);
        case COL_MODE:  // fall thru ...
        case COL_OWNER: return false;
        default: return false;
        }
    }    
        
    @Override
    public Object getValueAt(int row, int col) {
        try{
            // Returns the cached cell rather than a live reading; updatePinStates refreshes the
            // cache.
            if( row < 0 || row >= this.getRowCount() || col < 0 || col >= this.getColumnCount() ) return null;
            return data.get(row).cells[col];
        }catch(Exception ex){
        }
        return null;
    }

    /**
     * True for the placeholder, or when every cell in the row is null.
     */
    public boolean isEmptyRow(int row) {
        // Empty Rows shall have name of MSG_NEW_PIN and all other fields empty
        if( this.getSignalString(row).equals(MSG_NEW_PIN) ) return true;
        for(int col = 0; col < getColumnCount(); col++ ) {
            if( getValueAt(row, col) != null ) return false;
        }
        return true;
    }
        
    public boolean isWellFormed(int row, boolean bOutput){
        // Well formed only means a non-empty name other than the placeholder. It does not mean the
        // name resolved to a pin.
        if( this.getSignalString(row).isEmpty() || this.getSignalString(row).equals(MSG_NEW_PIN) ) return false;
        return true;
    }

    public String getSignalString(int row){
        // A null name reads as an empty string, so callers can compare without null checks.
        String signal = (String)data.get(row).cells[COL_PIN];
        if (signal != null) return signal;
        else return "";
    }
    
    public boolean displayLED(int row){
        return data.get(row).bDisplayInLED;
    }
    
    @Override
    public Class getColumnClass(int col){
        switch(col){
        case COL_PIN:   return String.class;
        case COL_MODE:  return String.class;
        case COL_VALUE: return Object.class;
        case COL_OWNER: return String.class;
        default:         return Object.class;
        }
    }

    public Pin getPin(int row){
        return data.get(row).pin;
    }

    public boolean isAnalog(int row){
        // Rows without a real name report false without querying the pin.
        if( !isWellFormed(row,false) ) return false;
        return (this.getPin(row).getADState() == Pin.ADState.ANALOG);
    }
    
    private boolean isInput(int row){
        if( !isWellFormed(row,false) ) return false;
        Pin pin = this.getPin(row);
        return pin.getIOState() == Pin.IOState.INPUT;
    }
    
   /**
    * Analog pins give their analog value and digital pins their state from get(). Nameless or
    * unresolved rows give null, which shows as a blank cell.
    */
   private Object getSignalValue(int row){
        if( !isWellFormed(row,false) ) return null;
        Pin pin = this.getPin(row);
        if( pin == null ) return null;
        if( pin.getADState() == Pin.ADState.ANALOG ) return pin.getAnalogValue();
        return pin.get();
    } 
    
    /**
     * Maps analog/digital and input/output to one of four labels. For example, an analog pin that
     * is not an input gets STR_MODE_AOUT.
     */
    private String getSignalMode(int row){
        
        if( !this.isWellFormed(row,false) ) return null;
        Pin pin = this.getPin(row);
        if( pin == null ) return null;
        boolean isAnalog = (pin.getADState() == Pin.ADState.ANALOG);
        boolean isInput = ( pin.getIOState() == Pin.IOState.INPUT );
        boolean isVirtual = pin.getIsVirtual();
        if( isAnalog ){
            if( isInput ){ return STR_MODE_AIN;}
            else{ return STR_MODE_AOUT;}
        }else{
            if( isInput ) return STR_MODE_DIN;
            else return STR_MODE_DOUT;
        }
    }

    /**
     * The tooltip is looked up from the cached mode text in cells[COL_MODE], so it stays stale until
     * updatePinStates runs again.
     */
    public String getSignalModeTooltip(int row){
        if( !this.isWellFormed(row,false) ) return null;
        String mode = (String)data.get(row).cells[COL_MODE];
        if( mode == null ) return null;
        if( mode.equals(STR_MODE_AIN) ) return STR_TOOLTIP_MODE_AIN;
        if( mode.equals(STR_MODE_AOUT) ) return STR_TOOLTIP_MODE_AOUT;
        if( mode.equals(STR_MODE_DIN) ) return STR_TOOLTIP_MODE_DIN;
        if( mode.equals(STR_MODE_DOUT) ) return STR_TOOLTIP_MODE_DOUT;
        return null;
    }

    /**
     * Entering debug re-resolves every row. Leaving debug keeps the existing pins and observers.
     */
    public void setInDebug( boolean debug) {
        inDebug = debug;
        if( inDebug )
            refreshAllPinData();
    }
    
    public void refreshAllPinData(){
        // For each row, the old observer is removed before the pin is replaced and attached again
        // afterwards. The placeholder's label is looked up like any other name.
        for(int row = 0; row < this.getRowCount(); row++){
            this.removePinObserver(row);
            Row r = data.get(row);
            String pinName = (String)r.cells[COL_PIN];
            r.pin = m_pStimCtrl.getPin(pinName);
            updatePinStates(row);
            this.addPinObserver(row);
        }
    }

    /**
     * Stores the name, resolves it and refreshes the derived cells. It does not touch observers,
     * so callers detach before and attach after, as setValueAt does.
     */
    private void setPinName(int row, String value){
        Row r = data.get(row);
        r.cells[COL_PIN] = value;  // name
        r.pin = m_pStimCtrl.getPin(value);
        updatePinStates(row);
    }

    /**
     * Recomputes the three derived cells from the current pin; the mode cell written here is what
     * getSignalModeTooltip reads back.
     */
    public void updatePinStates(int row){
        Row r = data.get(row);
        r.cells[COL_MODE] = getSignalMode(row); // mode
        r.cells[COL_VALUE] = getSignalValue(row); // value
        r.cells[COL_OWNER] = getPinAliasesAndOwner(row); // alias and owner
    }
    
    /**
     * Builds HTML text for the owner column. For a physical pin, all its signal names are joined
     * with a slash and the owning signal is wrapped in bold tags. For a virtual pin, the signal
     * names of its mapped pins are joined with commas in italics. Any exception while walking the
     * pins gives null, which is a blank cell.
     */
    public String getPinAliasesAndOwner(int row) {
        PinDefault pin = (PinDefault) data.get(row).pin;
        if (pin == null) {
            return null;
        }

        try {
            StringBuilder retVal = new StringBuilder(100);
            if (!pin.getIsVirtual()) {
                PinPhysical pinPhysical = pin.getPin();
                if (pinPhysical == null) {
                    return STR_UNDEFINED;
                }

                Iterator<Signal> iter = pinPhysical.iterator();
                int s = 0;
                Signal owner = pinPhysical.getOwner();

                // need to split to individual resources and signals
                retVal.append("<html><body style=\\\"white-space:nowrap\\\">");

                while (iter.hasNext()) {
                    // s counts the names already written, so separators go only between names.
                    if (s != 0) {
                        retVal.append("/");
                    }
                    Signal signal = iter.next();
                    if (signal.equals(owner)) {
                        retVal.append("<b>").append(signal.getName()).append("</b>");
                    } else {
                        retVal.append(signal.getName());
                    }
                    s++;
                }
                retVal.append("</body></html>");
                return retVal.toString();
                
            } else {
                PinVirtual pinVirtual = (PinVirtual) pin;

                // need to split to individual resources and signals
                Iterator<PinDefault> iter = pinVirtual.getMapPinsIterator();
                int s = 0;
                retVal.append("<html><body style=\\\"white-space:nowrap\\\"><i>");
                while (iter.hasNext()) {
                    if (s != 0) {
                        retVal.append(", ");
                    }
                    PinDefault pps = iter.next();
                    retVal.append(pps.getSignal().getName());
                    s++;
                }
                retVal.append("</i></body></html>");
                return retVal.toString();
            }
        } catch (Exception ex) {
            return null;
        }
    }    
    
    private void setPinValue(int row, Object value){

        Pin pin = this.getPin(row);
        if( this.isAnalog(row) ){
            Double val;
            if(value instanceof String){
                // Keeps the leading run of digits and dots, then at most its first two
                // dot-separated parts. For example, "  3.75V" gives 3.75, "1.2.3" gives 1.2, ".5"
                // gives 0.5, and "." splits into no parts and becomes 0.
                String[] res =((String)value).trim().split("[^0-9.]")[0].split("\\.");
                String strValue;
                if (res.length > 1) {
                    strValue = res[0] + "." + res[1];
                }else if(res.length == 1) {
                    if(res[0].length() == 0)
                        strValue = "0";
                    else
                        strValue = res[0];
                } else {
                    strValue = "0";
                }
                val = Double.valueOf(strValue);
            }else{
                val = (Double) value;
            }
            pin.externalSetAnalogValue(val);
        }else{
            Pin.PinState state;
            if( value instanceof String ){
                // Text sets HIGH only for exactly "1"; any other text, including "0" or " 1", sets
                // LOW.
                state = ((String)value).equals("1") ? Pin.PinState.HIGH : Pin.PinState.LOW;
            }else{
                state = (Pin.PinState) value;
            }
            pin.externalSet(state);
        }
        // Read back through the pin, so the cell shows what the pin holds after the external set.
        data.get(row).cells[COL_VALUE] = getSignalValue(row); // value
    }

        
    /**
     * Outside debug, only names are stored, unresolved, and values are ignored. In debug, a name
     * change swaps the observer around re-resolving the pin, and a value goes straight to the pin.
     * Exceptions from either path are swallowed, leaving the model as far as it got.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if( row >= this.getRowCount() ) return;
        if(!inDebug) {
            if ( (col == COL_PIN) && (value != null) ) {  // can set the NAME
                Row r = data.get(row);
                r.cells[COL_PIN] = value;
                // Checked after the name is stored, so appendRow sees the new last name and adds a
                // placeholder; an empty typed name adds none.
                if ( row == this.getRowCount()-1 ) {
                    this.appendRow();
                }
            }
            return;
        }
        
        try{
            if ( (col == COL_PIN) && (value != null)  ) {  // can set the NAME
                removePinObserver(row);
                setPinName(row,(String)value);
                if ( row == this.getRowCount()-1 ) {
                    this.appendRow();
                }
                addPinObserver(row);
                fireTableDataChanged();
            }
            if( (col == COL_VALUE) && (value != null) ) { 
                this.setPinValue(row, value);
            }
        } catch( Exception ex) { }
    }
    
    /**
     * Reads text in the form getSetup writes: an optional VERSION header, then one "name flag"
     * line per row. Names that do not resolve to a pin are dropped, so row counts only kept rows
     * and matches the index of the row just added. A read error or malformed line stops loading
     * where it failed, and a placeholder is appended afterwards either way.
     */
    public void loadSetup( BufferedReader reader ) {
        try{
            String line = reader.readLine();
            int row = 0;
            if (line.startsWith("VERSION = {")) {
                line = line.replaceAll(" ", "");
                int b = line.indexOf('{');
                int e = line.indexOf('}');
                line.substring(b + 1, e); // version is not used
                line = reader.readLine();
            }
            
            clearData();
            while( line != null ){
                int pos = line.indexOf(' ');
                String name = line.substring(0,pos);
                // Boolean.valueOf gives true only for "true" in any letter case, so "RA0 " with no
                // flag loads as not shown in the LED view.
                Boolean bLED = Boolean.valueOf(line.substring(pos+1));
                Row r = new Row();
                r.cells[COL_PIN] = name;
                r.bDisplayInLED = bLED;
                r.pin = m_pStimCtrl.getPin(name);
                if( r.pin != null ){
                    data.add(r);
                    updatePinStates(row);
                    r.pin.addObserver(pinObserver);
                    row++;
                }
                line = reader.readLine();
            }
        }catch(IOException ex){
        } catch (Exception e) {
            int x = 1;
            x++;
        }
        appendRow();
    }
    
    /**
     * Writes a VERSION header, then one "name flag" line per row including the placeholder, using
     * the platform line separator; for example, RA0 shown as an LED gives "RA0 true".
     */
    public StringBuilder getSetup(){
        StringBuilder buf = new StringBuilder(1000);
        String EOL = System.getProperty("line.separator");        
        buf.append("VERSION = { 1 }").append(EOL);
        int numRow = this.getRowCount();
        for(int i=0; i< numRow; i++){
            buf.append(this.getSignalString(i)).append(" ").append(this.displayLED(i)).append(EOL);
        }
        return buf;
    }
    
    /**
     * toIndex is an insertion point counted before the removal, so moving down decrements it. For
     * example, from 0 to 3 in [A,B,C,D] removes A and inserts it at 2, giving [B,C,A,D].
     */
    @Override
    public void reorder(int fromIndex, int toIndex) {
        if(this.getSignalString(fromIndex).equals(this.MSG_NEW_PIN)) return;
        Row row = data.remove(fromIndex);
        if( fromIndex < toIndex ) toIndex--;
        data.add(toIndex,row);
        fireTableDataChanged();
    }

}

/*
 * Keeps an ordered list of ADC table register rows and exposes it both through row-indexed
 * accessors and through an inner Swing table model that reads and edits the same list. Each row
 * holds a register name, either a single-ended or a differential channel name, two pins, a pin
 * flag, a sample list name, and a register value with its comment. Rows added through
 * addTableRegister are announced to the table with a row-inserted event while a table model
 * exists. Toggling the differential column in the table switches a row between modes and clears
 * the other mode's channel name. cleanUp empties the list and drops the table model, and
 * getNewTableModel builds a new one on its next call.
 */
package com.microchip.mplab.modules.mcc.modules.adc_1012_upb.v1;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class Adc1012Upbv1DefaultModel extends DefaultModuleModel {
	
	/**
	 * Column indices shared by the outer accessors and AdcTableModel; their order matches the
	 * tableHeader array, so index 3 is "Single Channel".
	 */
	private static final int SAMPLE_LIST_NAME_COL = 0;
	public static final int TABLE_NAME_COL = 1;
	public static final int DIFF_SELECTION_COL = 2;
	public static final int SINGLE_ENDED_CH_COL = 3;
	public static final int DIFFERENTIAL_CH_COL = 4;
	
	public static final boolean ALIGN_RIGHT =true;
        public static final boolean ALIGN_LEFT = false;
        
        /**
         * The one backing list for every row-indexed method and for AdcTableModel; a row number
         * anywhere in this class is a position in this list.
         */
        private ArrayList<TableRegister> tableRegisters = new ArrayList<>();
        private AdcTableModel model = new AdcTableModel(); 
        
        /**
         * The differentialEnable argument is not stored; each row picks its mode from its own
         * channel name in the TableRegister constructor.
         */
        public Adc1012Upbv1DefaultModel(String modeName, String instanceNumber, boolean differentialEnable) {
        super(modeName, instanceNumber);
    }
	
	public ArrayList<TableRegister> getTableRegisters() {
        return tableRegisters;
    }
	
	 /**
	  * Returns the same instance on every call; a new AdcTableModel is made only when cleanUp has
	  * set the field to null.
	  */
	 public TableModel getNewTableModel(){
        if(model == null){
            model = new AdcTableModel();
        }
        return model;
    }
        
    @Override
    public void cleanUp() {
        super.cleanUp();
        tableRegisters.clear();
        // While the model is null, addTableRegister fires no insert events until getNewTableModel
        // is called again.
        model = null;
    }
    
    public void addTableRegister(String registerName, String channel){
        if(tableRegisters == null){
            tableRegisters = new ArrayList<>();
        }

        // ArrayList.add returns true, so the event depends only on a model existing; the new row's
        // index is size minus one, for example index 2 after the third add.
        if(tableRegisters.add(new TableRegister(registerName, channel)) && model != null){
            int row = tableRegisters.size();
            model.fireTableRowsInserted(row-1,row-1);
        }
    }
    
     /**
      * Removal fires no table event, so views stay stale until an event such as the one from
      * tableUpdated is fired.
      */
     public void removeTableRegister(int row){
        tableRegisters.remove(row);
     }
     
     public void setChannelPin1(int row, Pin pin){
        tableRegisters.get(row).setPin1(pin);
    }

    public void setChannelPin2(int row, Pin pin){
        tableRegisters.get(row).setPin2(pin);
    }
    
    public void setSampleListName(int row, String name) {
	tableRegisters.get(row).setSampleListName(name);	
    }
    
    public Pin getChannelPin1(int row){
        return tableRegisters.get(row).getPin1();
    }

    public String getSampleListName(int row) {
        return tableRegisters.get(row).getSampleListName();
    }

    public int getNumberOfTableRegisters(){
        return tableRegisters.size();
    }

    public Pin getChannelPin2(int row){
        return tableRegisters.get(row).getPin2();
    }
    
    public boolean getChannelPinStatus(int row) {
        return tableRegisters.get(row).getChannelPinStatus();
    }
    
    public void setChannelPinStatus(int row, boolean status){
        tableRegisters.get(row).setChannelPinStatus(status);
    }
    
    /**
     * Writes into whichever name field matches the row's current mode: with diffEnable true only
     * diffChName changes and singleChName keeps its old value.
     */
    public void setTableRegisterChannel(int row, String channel) {
        if (tableRegisters.get(row).getDiffEnable()) {
            tableRegisters.get(row).setDiffChannel(channel);
        } else {
            tableRegisters.get(row).setSingleChannel(channel);
        }
    }
    
    /**
     * Reads by the same rule as setTableRegisterChannel, so a row that was switched modes returns
     * the name for its current mode, which may be null.
     */
    public String getTableRegisterChannel(int row) {
        if (tableRegisters.get(row).getDiffEnable()) {
            return tableRegisters.get(row).getDiffChName();
        } else {
            return tableRegisters.get(row).getSingleChName();
        }
    }
    
    public boolean isDiffEnableSet(int row) {
        return tableRegisters.get(row).getDiffEnable();
    }
    
    public String getRegisterName(int row) {
        return tableRegisters.get(row).getTableRegisterName();
    }
    
    /**
     * Fires a whole-table change on the current model so every row and cell is redrawn.
     */
    void tableUpdated() {
        model.fireTableDataChanged();
    }

    /**
     * The value and its comment are always replaced together for the same row.
     */
    void setTableRegisterValue(int row, String value, String comment) {
        tableRegisters.get(row).setValue(value);
        tableRegisters.get(row).setComment(comment);
    }
    
    String getTableRegisterValue(int row) {
        return tableRegisters.get(row).getValue();
    }
    
    String getTableRegisterComment(int row) {
        return tableRegisters.get(row).getComment();
    }

/**
 * One row of the table; its select and enable flags decide which channel column AdcTableModel lets
 * the user edit.
 */
public static class TableRegister {
		static boolean PIN_NOT_AVAILABLE = false;
        static boolean PIN_AVAILABLE = true;

        private final String tableRegisterName;

        private String diffChName;
        private String singleChName;
		private boolean diffEnable;
        private boolean diffSelect;
        private boolean singleSelect;
        private boolean pinStatus;
        
        private Pin pin1;
        private Pin pin2;
		private String sampleListName;
        private String tableRegisterValue;
		private String comment;

        /**
         * Mode comes from the channel name: a name with a backslash becomes differential with
         * diffEnable and diffSelect true while singleSelect stays true; any other name is
         * single-ended; null leaves both names null in single mode.
         */
        public TableRegister(String tableRegisterName, String channelName) {
            this.tableRegisterName = tableRegisterName;
            diffEnable = false;
            diffSelect = false;
            singleSelect = true;
            if(channelName != null){
                // channel names containing a backslash are differential
                if((channelName.contains("\\"))){
                    diffChName = channelName;
                    diffEnable = true;
                    diffSelect = true;
                }else
                {
                    singleChName = channelName;
                }
            }
            pinStatus = PIN_NOT_AVAILABLE;
            sampleListName = "";
            // Default value and comment stay until setTableRegisterValue replaces them.
            tableRegisterValue = "0x0000";
			comment = "ADCH AN0; DIFF disabled; UCTMU disabled;";
        }

		public String getTableRegisterName() {
            return tableRegisterName;
        }

        public void setValue(String value) {
            tableRegisterValue = value;
        }

        public String getValue() {
            return tableRegisterValue;
        }

        public String getDiffChName() {
            return diffChName;
        }
        
        public String getSingleChName() {
            return singleChName;
        }
        
        public void setComment(String comment) {
			this.comment = comment;
		}

		public String getComment() {
            return comment;
        }
        
        public boolean getChannelPinStatus(){
          return pinStatus; 
        }
        
        public void setChannelPinStatus(boolean pinstatus){
            pinStatus = pinstatus;
        }

        public void setPin1(Pin pin){
            pin1 = pin;
        }

        public Pin getPin1(){
            return pin1;
        }

        public void setPin2(Pin pin){
            pin2 = pin;
        }

        public Pin getPin2(){
            return pin2;
        }
        
        public boolean getDiffEnable(){
            return diffEnable;
        }
        
        public boolean getDiffSelect(){
            return diffSelect;
        }
        
        public boolean getSingleSelect(){
            return singleSelect;
        }
        
        public void setDiffSelect(boolean value){
            diffSelect = value;
        }
        
        public void setSingleSelect(boolean value){
            singleSelect = value;
        }
        
        public void setDiffEnable(boolean value){
            diffEnable = value;
        }
        
        public void setDiffChannel(String diffchannel){
            diffChName = diffchannel;
        }
        
         public void setSingleChannel(String singlechannel){
            singleChName = singlechannel;
        }
         
         public void setSampleListName(String name){
             sampleListName = name;
         }
         
         public String getSampleListName(){
             return sampleListName;
         }

    }
        
/**
 * Inner, not static, so it reads the enclosing model's current tableRegisters list rather than a
 * copy of it.
 */
public class AdcTableModel extends DefaultTableModel {

        private final String[] tableHeader = {  "Sample List Name", 
                                                "Table Register",
                                                "Differential Enable",
                                                "Single Channel",
                                                "Differential Channel"};

        
        @Override
        public String getColumnName(int columnIndex) {
            return tableHeader[columnIndex];
        }

        @Override
        public int getRowCount() {
            // Guards the null case and otherwise tracks the list size on every call, so added rows
            // appear once an event tells the view to re-query.
            return (tableRegisters != null) ? tableRegisters.size() : 0;
        }

        @Override
        public int getColumnCount() {
            // Fixed at five to match the tableHeader array; getColumnName throws for any higher
            // index.
            return 5;
        }
        
        /**
         * The differential channel column is editable only when diffSelect and diffEnable are both
         * true, the single channel column only when singleSelect is true and diffEnable is false,
         * the checkbox column always, and the two name columns never.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            if(mColIndex == DIFFERENTIAL_CH_COL){
                return (tableRegisters.get(rowIndex).getDiffSelect() 
                        && tableRegisters.get(rowIndex).getDiffEnable());
            }
            else 
                if(mColIndex == SINGLE_ENDED_CH_COL){  
                    return (tableRegisters.get(rowIndex).getSingleSelect() 
                            && !tableRegisters.get(rowIndex).getDiffEnable());
                
            }
                 else 
                    if(mColIndex == DIFF_SELECTION_COL){  
                        return true;
            }
                        return false;
                    }
	
        @Override
        public Object getValueAt(int row, int column) {
            // Rows past the end of the list and unknown column indices both yield null.
            if(tableRegisters != null && row < tableRegisters.size()){
                if(column == SAMPLE_LIST_NAME_COL){
		    return tableRegisters.get(row).getSampleListName();
		} else if(column == DIFF_SELECTION_COL){
		    return tableRegisters.get(row).getDiffEnable();
		} else if(column == TABLE_NAME_COL){
		    return tableRegisters.get(row).getTableRegisterName();
		} else if(column == DIFFERENTIAL_CH_COL){
		    return tableRegisters.get(row).getDiffChName();
		} else if(column == SINGLE_ENDED_CH_COL){
		    return tableRegisters.get(row).getSingleChName();
		}
            }
            return null;
        }
        
        @Override
        public void setValueAt(Object newValue, int row, int column) {
            // Only the checkbox and the two channel columns are written; edits to the name columns
            // are ignored, as are rows past the end.
            if(tableRegisters != null && row < tableRegisters.size()){
                if(column == DIFF_SELECTION_COL) {
                    // The cast unboxes newValue, so a null value throws NullPointerException
                    // before any field changes.
                    tableRegisters.get(row).setDiffEnable((boolean)newValue);
                    // Example: ticking the box on a single-ended row sets diffEnable and
                    // diffSelect true, singleSelect false and clears singleChName, so
                    // isCellEditable then allows only the differential channel column.
                    if ((boolean)newValue) {
                        tableRegisters.get(row).setDiffSelect(true);
                        tableRegisters.get(row).setSingleSelect(false);
                        tableRegisters.get(row).setSingleChannel(null);
                    } else {
                        tableRegisters.get(row).setSingleSelect(true);
                        tableRegisters.get(row).setDiffSelect(false);
                        tableRegisters.get(row).setDiffChannel(null);
                    }
                } else if (column == DIFFERENTIAL_CH_COL) {
                    // This branch sets diffSelect but leaves diffEnable as it was, so the row's
                    // mode flag is not changed by a channel edit.
                    String value = (String)newValue;
		    tableRegisters.get(row).setDiffChannel(value);
                    tableRegisters.get(row).setSingleChannel(null);
                    tableRegisters.get(row).setDiffSelect(true);
                    tableRegisters.get(row).setSingleSelect(false);
                    fireTableCellUpdated(row, column);
		} else if (column == SINGLE_ENDED_CH_COL) {
                    String value = (String)newValue;
                    tableRegisters.get(row).setSingleChannel(value);
                    tableRegisters.get(row).setDiffChannel(null);
                    tableRegisters.get(row).setDiffSelect(false);
                    tableRegisters.get(row).setSingleSelect(true);
                    fireTableCellUpdated(row, column);
		}
            }
        }
	
        @Override
        public Class getColumnClass(int columnIndex){
            // Reporting Boolean lets JTable's default renderer and editor show this column as a
            // checkbox; every other column is treated as text.
            if(columnIndex == DIFF_SELECTION_COL){
                return Boolean.class;
            }
            else
            return String.class;
        }
    }
}

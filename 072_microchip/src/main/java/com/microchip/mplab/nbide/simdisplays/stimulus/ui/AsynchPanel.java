/*
 * Edits asynchronous pin stimuli in a table backed by AsynchTableModel: each row holds a pin, an
 * action, an optional pulse width and unit, and a comment. Pressing the button in column 0 builds
 * an SCL process for that row, wraps it in a testbench for the current device and passes it to the
 * controller's AppendSCL. The panel also writes and reads its "## ASYNCH" section of the setup
 * file as a fixed sequence of lines per row. The constructor must run initComponents, then init,
 * then initPage: the table and model must exist, and refreshCombos needs the controller to list
 * pins. Adding, removing and clearing rows are ignored while the page is disabled.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.nbide.simdisplays.stimulus.AsynchButtonColumn;
import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.IntegerCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.StringCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.defines.SCLSETUP;
import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.StimulusPage;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.TableOperator;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.AsynchTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

/**
 * Asychronous Stimuli GUI page
 */
public class AsynchPanel extends javax.swing.JPanel implements TableOperator, StimulusPage {  

	/**
	 * parent/ owner of this panel
	 */
   private StimulusController m_pStimCtrl = null;
    
   /**
	 * button column that fires the stimulus of its row
	 */
   private AsynchButtonColumn buttonColumn;
   /**
    * Created here so that refreshCombos can fill it. The column 1 editor wraps this same instance,
    * so refilling it changes the signal choices.
    */
   private JComboBox comboSignals = new JComboBox();
   private JComboBox comboUnits;
   private JComboBox comboActions = new JComboBox();
   
   /**
	 * tracks if panel enabled
	 */
   private boolean pageEnabled = true;
   
   /**
	 * table model 
	 */
   private AsynchTableModel dm;

   /**
	 * Creates new form AsynchPanel
    */
   public AsynchPanel( StimulusController stimCtrl) {
      // The table and model are created first, the controller is stored next, and the editors and
      // combos are set up last.
      initComponents();
      init(stimCtrl);
      initPage();
   }
   
   @Override
   public void init( StimulusController stimCtrl) {
        m_pStimCtrl = stimCtrl;
    }   
    /**
     * initialize widgets associated with this panel
     */
   private void initPage() {

        // Assign relevant event listeners to the table:
       
        asynchronousTable.setDefaultEditor(String.class, new StringCellEditor());
        // Integer cells such as the pulse width get this editor.
        asynchronousTable.setDefaultEditor(Integer.class, new IntegerCellEditor());
       
        asynchronousTable.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
       
        TableColumnModel model = asynchronousTable.getColumnModel();
        // Fills the signal combo with the controller's pins before it becomes the column 1 editor.
        refreshCombos();
        //Configure the button column
        model.getColumn(0).setResizable(false);
        model.getColumn(0).setPreferredWidth(40);
        model.getColumn(0).setMaxWidth(40);
        
        // Column 0 holds the fire buttons. The action command carries the row's model index as a
        // decimal string, which is passed to FireAsynchStimulus.
        buttonColumn = new AsynchButtonColumn(0,asynchronousTable,
                new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JXTable table = (JXTable) e.getSource();
                        int modelRow = Integer.valueOf(e.getActionCommand());
                        FireAsynchStimulus(modelRow); 
                    }
                });
        // Column layout: 1 signal, 2 action, 3 width, 4 unit, 5 comments. loadSetup writes cells
        // by these same indices.
        model.getColumn(1).setPreferredWidth(100);
        model.getColumn(1).setCellEditor(new DefaultCellEditor(comboSignals));

        model.getColumn(2).setPreferredWidth(100);
        comboActions = new JComboBox(AsynchTableModel.getActions());
        model.getColumn(2).setCellEditor(new DefaultCellEditor(comboActions));
       
        model.getColumn(3).setPreferredWidth(50);
        model.getColumn(4).setPreferredWidth(50);
        comboUnits = new JComboBox(AsynchTableModel.getUnits());
        model.getColumn(4).setCellEditor(new DefaultCellEditor(comboUnits));
       
        model.getColumn(5).setPreferredWidth(300);
     
    }

     /**
    * reset panel contents
    * @param stimCtrl controller element from which load occurs
    */
   @Override
   public void update( StimulusController stimCtrl)
   {
      // The controller is replaced even by null, but then the table and combos are left as they
      // are.
      m_pStimCtrl = stimCtrl;
      if (m_pStimCtrl != null)
      {
         dm.Reset(m_pStimCtrl);
         refreshCombos();
         asynchronousTable.repaint();
      }
   }
   
   private void refreshCombos()
   {
      // Clearing first keeps repeated refreshes from adding duplicate pins; without a controller
      // the list stays empty.
      comboSignals.removeAllItems();
      if (m_pStimCtrl != null)
      {
         ArrayList<String> pins = m_pStimCtrl.getPins();
         for(int i = 0; i < pins.size(); i++)
         {
             comboSignals.addItem(pins.get(i));
         }
      }
   }
   
   
    /**
     * This method is called from within the constructor to initialize the form.
     */
   @SuppressWarnings("unchecked")
   private void initComponents() {

      guiRegInjectPage = new javax.swing.JPanel();
      jScrollPane1 = new javax.swing.JScrollPane();
      asynchronousTable = new org.jdesktop.swingx.JXTable();

      guiRegInjectPage.setLayout(new BorderLayout());
      jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      jScrollPane1.setPreferredSize(new Dimension(452, 800));
      

      // The panel owns this model; update and the row operations all act on it.
      dm = new AsynchTableModel();
      asynchronousTable.setModel(dm);
      asynchronousTable.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
      asynchronousTable.setGridColor(new java.awt.Color(204, 204, 204));
      // With sorting off, view rows keep the same order as model rows. removeSelectedRows relies
      // on this when it passes selected view indices straight to dm.removeRow.
      asynchronousTable.setSortable(false);
      
      jScrollPane1.setViewportView(asynchronousTable);

      guiRegInjectPage.add(jScrollPane1, BorderLayout.CENTER);

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(guiRegInjectPage, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(guiRegInjectPage, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
      );
   }
    
   /**
    * Fire the asynchronous stimulus
    * @param Row row index of the stimulus to fire
    */
   private void FireAsynchStimulus(int Row) 
   {
        StringBuilder buf = new StringBuilder(1000);
        String strAction;
        String strTimeUnit;
        
        // A row with no signal produces nothing: no SCL and no status message.
        String strPin = dm.getSignalStringForSCL(Row);
        //Fire this stimuli
        if (strPin.isEmpty())
            return;

        strAction = dm.getActionString(Row);
        // Doubles any quote so the comment can sit inside the quoted report text; He said "hi"
        // becomes He said ""hi"".
        String strComments = dm.getCommentsString(Row).replaceAll("\"", "\"\"");
           
        if (!strPin.isEmpty())
        {
           buf.append("process").append(" ").append("is").append(SCLTOKEN.EOL);
           buf.append("begin").append(SCLTOKEN.EOL);
           buf.append("report").append(" ").append("\"");
           buf.append("Asynchronous Stimulus ");
           String strStatus;
           // The status is "pin: comments" when there is a comment; otherwise it is "action pin",
           // for example "Set High RB0".
           if (!strComments.isEmpty())       
           {
              strStatus = strPin + ":" + " " + strComments;
           }
           else
           {
              strStatus = strAction + " " + strPin;
           }
           buf.append(strStatus);
           buf.append(" fired.");
           buf.append("\"").append(";").append(SCLTOKEN.EOL);
           // For example, Set Low on RB0 emits "RB0 <= '0';" and Toggle emits "RB0 <= not RB0;".
           if (strAction.equals("Set Low"))
           {
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'0'").append(";").append(SCLTOKEN.EOL);
           }
           else if (strAction.equals("Set High"))
           {
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'1'").append(";").append(SCLTOKEN.EOL);
           }
           else if (strAction.equals("Toggle"))
           {
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("not").append(" ");
              buf.append(strPin).append(";").append(SCLTOKEN.EOL);
           }
           else if (strAction.equals("Pulse Low"))
           {
              // Pulse Low acts only if the pin is currently '1'. It drives the pin to '0', waits
              // for the width and unit, then restores '1'.
              buf.append("if").append(" ").append(strPin).append(" ");
              buf.append("==").append(" ").append("'1'").append(" ");
              buf.append("then").append(SCLTOKEN.EOL);
              
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'0'").append(";").append(SCLTOKEN.EOL);
              strAction = dm.getWidthString(Row);
              strAction += " ";
              strTimeUnit = dm.getUnitString(Row);
              // "cyc" in the unit is rewritten to "ic", so a width of 5 with unit "cyc" gives
              // "wait for 5 ic;".
              strAction += strTimeUnit.replaceAll("cyc", "ic") ;
              buf.append("wait").append(" ").append("for").append(" ");
              buf.append(strAction).append(";").append(SCLTOKEN.EOL);
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'1'").append(";").append(SCLTOKEN.EOL);
              buf.append("end").append(" ").append("if").append(";").append(SCLTOKEN.EOL);
              
           }
           else if (strAction.equals("Pulse High"))
           {
              // The mirror of Pulse Low: it acts only from '0' and pulses the pin high for the
              // width.
              buf.append("if").append(" ").append(strPin).append(" ");
              buf.append("==").append(" ").append("'0'").append(" ");
              buf.append("then").append(SCLTOKEN.EOL);
              
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'1'").append(";").append(SCLTOKEN.EOL);
              strAction = dm.getWidthString(Row);
              strAction += " ";
              strTimeUnit = dm.getUnitString(Row);
              strAction += strTimeUnit.replaceAll("cyc", "ic") ;
              buf.append("wait").append(" ").append("for").append(" ");
              buf.append(strAction).append(";").append(SCLTOKEN.EOL);
              buf.append(strPin).append(" ").append("<=");
              buf.append(" ").append("'0'").append(";").append(SCLTOKEN.EOL);
              buf.append("end").append(" ").append("if").append(";").append(SCLTOKEN.EOL);
           }
           buf.append("wait").append(";").append(SCLTOKEN.EOL);
           buf.append("end").append(" ").append("process").append(";").append(SCLTOKEN.EOL);
           AppendAsynchSCL(buf, strStatus);
        }
   }
    
   /**
    * Append asynchronous stimulus trigger operation to the SCL file
    * @param strSCL contents generated by FireAsynchStimulus
    * @param strStatus generated status message used for logging execution
    */
   private void AppendAsynchSCL(StringBuilder strSCL, String strStatus) 
   {
        StringBuilder buf = new StringBuilder();
        // The device name is lowercased before it goes into the testbench header.
        String strDeviceName = m_pStimCtrl.getSimulatorDataStore().getDeviceName().toLowerCase();
      
        buf.append("testbench").append(" ").append("for").append(" ");
        buf.append("\"").append(strDeviceName).append("\"").append(" ").append("is").append(SCLTOKEN.EOL);
        buf.append("begin").append(SCLTOKEN.EOL);
           
        buf.append(strSCL);

        buf.append("end").append(" ").append("testbench").append(";").append(SCLTOKEN.EOL);

        // The status line is printed only when the controller reports that the SCL was appended.
        boolean succeeded =  m_pStimCtrl.AppendSCL(buf);
        if (succeeded)
        {
            String status = "Asynchronous Stimulus " + strStatus + " fired.";            
            m_pStimCtrl.printStatusMessage(status);
        }
   }

   /** 
    * Add row to the table
    */
   @Override
   public void addRow()
   {
      if (pageEnabled)
      {
         int insRow = asynchronousTable.getSelectedRow();
         // Cancelling discards any edit in progress so it is not applied to the table while rows
         // change.
         if (asynchronousTable.getCellEditor() != null)
            asynchronousTable.getCellEditor().cancelCellEditing();
         dm.appendRow();
      }
   }


   /** 
    * Delete the selected rows
    */
   @Override
   public void removeSelectedRows()
   {
      if (pageEnabled)
      {
         int[] rows = asynchronousTable.getSelectedRows();

         if (asynchronousTable.getCellEditor() != null)
        	  asynchronousTable.getCellEditor().cancelCellEditing();

         // Rows are removed from the highest index down, because JTable returns the selection in
         // ascending order and removing a lower row first would shift the higher ones. For
         // example, a selection of 1 and 3 removes row 3, then row 1.
         for (int i = rows.length-1; i>=0; i--)
         {
            dm.removeRow(rows[i]);
         }
      }
   }

   /**
    * clear actual data stored in the table
    */
   @Override
   public void clearAllContents()
   {
      if (pageEnabled)
      {
         // Refreshes the pins so a new controller's signals are offered before the model is reset.
         refreshCombos();
         dm.ClearAll();
      }
   }

   
   /** 
    * enable panel for operation
    */
   @Override
   public void setTabEnabled(boolean state)
   {
      pageEnabled = state;
      asynchronousTable.setEnabled(state);
      asynchronousTable.getTableHeader().setEnabled(state);
      // Greys out the header text while disabled, as a visible cue.
      asynchronousTable.getTableHeader().setForeground(state ? Color.BLACK :  Color.LIGHT_GRAY);
   }
   
   /**
    * A unit's position in this array is the number that saveSetup writes; GetUnit returns -1 for a
    * unit not listed.
    */
   private String[] SCLUNITWIDTH = {"ic","ns", "us", "ms", "sec"};
      
   private int  GetUnit(String strUnit) 
   {
     for(int i = 0; i < SCLUNITWIDTH.length; i++)
     {
    	 if (strUnit.equals(SCLUNITWIDTH[i]))
            return i;
     }
     return -1;
    }

    /** 
     * Save this panel's data
     */
    @Override
    public void saveSetup(StringBuilder buf)
    {
        String str;
        String strUnit = "";
        String strAction = "";
        int row, unitIndex, nSize;
        nSize = dm.getRowCount();
        String strPin = "Pin";
        
        // Writes the section header "## ASYNCH", then seven lines for each non-empty row: "Pin",
        // signal, action, width and unit (or a blank line), comment, unit index, and "--". The
        // section ends with "&".
        buf.append("## ASYNCH").append(SCLSETUP.EOL);
        for (row = 0; row < nSize; row++)
        {
           if (!dm.isEmptyRow(row) ) 
           {
              str = strPin;
              buf.append(str).append(SCLSETUP.EOL);
              
              str =  dm.getSignalString(row);
              
              buf.append(str ).append(SCLSETUP.EOL);
              
              str = dm.getActionString(row);
              strAction = str;
              buf.append(str ).append(SCLSETUP.EOL);
              
              // Only pulse actions save a width. For example, width 10 with unit "us" saves "10
              // us", and its index line is 2.
              if (dm.actionIsPulse(row))
              {
                 str = dm.getWidthString(row);
                 str += " ";
                 strUnit = dm.getUnitString(row);
                 str += strUnit;
                 buf.append(str ).append(SCLSETUP.EOL);
              }
              else
              {
                 buf.append(SCLSETUP.EOL);
              }
              str = dm.getCommentsString(row);
              buf.append(str ).append(SCLSETUP.EOL);
              
              unitIndex = -1;
              
              if (dm.actionIsPulse(row))
              {
                 unitIndex = GetUnit(strUnit);
              }
              buf.append(unitIndex).append(SCLSETUP.EOL); 
              buf.append("--").append(SCLSETUP.EOL); 
           }
        }
        buf.append("&").append(SCLSETUP.EOL);
    }
   
    @Override
    public void loadSetup(BufferedReader br, String SBSFileVersion)
    {
       try
       {
          String line;
          // Only the exact version "v2.00.01" is parsed; any other version leaves the table as it
          // is.
          if (SBSFileVersion.compareTo("v2.00.01") == 0)
          {
             do                                                //skip to next section
             {
                // Lines are skipped up to the section header. If the file ends first, readLine
                // returns null, and the exception from line.equals goes to the empty catch below.
                line = br.readLine();
             } while(!line.equals("## ASYNCH"));
             // This clear is skipped while the page is disabled, and then the loaded values
             // overwrite the existing rows starting at row 0.
             clearAllContents();
             int row = 0;
             int col = 0;
             line =  br.readLine();
             while( !line.equals("&"))
             {
                while( !line.equals("--"))
                {
                   col = 0;
                   if (line.isEmpty())
                   {
                      line = null;
                   }
                   col++;//Headings

                   // The current line is the "Pin" heading, so the next line read is the signal.
                   // It is converted from its SCL name before being stored in column 1.
                   line = m_pStimCtrl.SCLNameToDataSheetName( br.readLine() );  //Signal
                   if (line.isEmpty())
                   {
                      line = null;
                   }
                   dm.setValueAt(line, row, col++);

                   line = br.readLine();                //action
                   if (line.isEmpty())
                   {
                      line = null;
                   }
                   dm.setValueAt(line, row, col++);

                   line = br.readLine();                     //width value
                   if (line.isEmpty())
                   {
                      line = null;
                   }
                   else
                   {
                      // For example "10 us" gives width "10" in column 3 and unit "us" in column
                      // 4. A line without a space throws, and the empty catch ends the load.
                      String items[] = line.split(" "); //width value
                      if (items[0].isEmpty())
                      {
                         items[0] = null;
                      }
                      dm.setValueAt(items[0], row, col++);

                      if (items[1].isEmpty())
                      {
                         items[1] = null;
                      }
                      dm.setValueAt(items[1], row, col++);
                   }

                   line = br.readLine();     //comments
                   if (line.isEmpty())
                   {
                      line = null;
                   }
                   // Comments always go to column 5, because col is not advanced when the width
                   // line is blank.
                   dm.setValueAt(line, row, 5);

                   // The first read skips the saved unit index line. The second reads the "--"
                   // separator, which ends the inner loop.
                   line = br.readLine();                      //Units
                   line = br.readLine();                      //Numeric units value
                }
                row++;
                // Requests a row for the next record. Then the next line is read, either "Pin" or
                // the closing "&".
                dm.appendRow();
                line = br.readLine();
             }
          }
       }
       catch (IOException e) 
       {
          // Only I/O failures are reported; any other exception ends the load with no message.
          m_pStimCtrl.printStatusError("Error: I/O Error while loading the asynchronous stimulus section of the workbook.");
       }
       catch (Exception e)
       {
       }   
    }
   // Variables declaration
   private JPanel guiRegInjectPage;
   private JScrollPane jScrollPane1;
   /**
    * The table views dm; its column 0 holds the fire buttons.
    */
   private JXTable asynchronousTable;
   
   /**
    * Do we have any data to save?
    * @return true if there is data to be saved, false otherwise
    */
   @Override
   public boolean hasData(){
   
      int i, nItem;
      nItem = dm.getRowCount();
      // Returns true as soon as any row has a non-null cell.
      for (i = 0; i < nItem; i++)
      {
         if (dm.isEmptyRow(i) == false)
            return true;
      }
      return false;
   }
   
   // End of variables declaration   
}

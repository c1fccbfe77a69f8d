/*
 * Shows the external-interrupt settings as two tables: a global table of pins and a table for the
 * currently displayed initializer. The Add and Remove buttons move the selected global rows into
 * or out of that initializer. Each such move fires a viewer event that carries the pin's function
 * name and its edge setting. Table-model events keep the initializer table in step with edits made
 * in the global table, and edits in the initializer table are reported as setting changes. The
 * constructor binds the global table, and displayCurrentInitializerSettings must run before any
 * global selection, because the button checks cast the initializer table's model.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts;

import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table.ExIntGlobalTableModel;
import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table.ExIntIniitializerTableModel;
import com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table.ExIntTableModel;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * One instance listens to both table models, to the selection models of both tables and to both
 * buttons, so each callback first checks which source fired.
 */
public class Int_16bitv5ExternalInterruptsModeViewer extends ModeContainer implements TableModelListener, ListSelectionListener, ActionListener {
    
    /**
     * The global model is cast to ExIntGlobalTableModel, so any other TableModel type fails here.
     * initComponents must come first because it creates the tables and buttons that the later
     * calls use.
     */
    public Int_16bitv5ExternalInterruptsModeViewer (List<Initializer> initializers,TableModel globalTblModel) {
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        //set the background color as appropiate
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        this.setBackground(color);
        settings.setBackground(color);

        // Only the global table is bound now; the initializer table keeps its empty placeholder
        // model until an initializer is displayed.
        this.initTable(this.exIntGlobalTbl,
                (ExIntGlobalTableModel) globalTblModel);
        this.initButtons();
    }
    
    /**
     * Until the first call, exIntInit is null and exIntInitTbl still holds the placeholder
     * DefaultTableModel, so the add and remove paths cannot run correctly before it.
     */
    public void displayCurrentInitializerSettings (int selectedInitializer,Initializer init){
        super.setSelectedInitializer(selectedInitializer);
        // The old model stops reporting to this viewer, so edits to an initializer that is no
        // longer shown fire no setting-change events; on the first call there is no old model to
        // detach.
        if (this.exIntInit != null) {
            ExIntIniitializerTableModel oldModel = (ExIntIniitializerTableModel) this.exIntInit
                    .getTableModel();
            oldModel.removeTableModelListener(this);
        }
        // The initializer must be an ExternalInterruptInitializer whose table model is an
        // ExIntIniitializerTableModel, or one of these casts throws.
        this.exIntInit = (ExternalInterruptInitializer) init;
        this.initTable(this.exIntInitTbl,
                (ExIntIniitializerTableModel) this.exIntInit.getTableModel());    
    }

    private void initButtons (){
        addExInt.addActionListener(this);
        removeExInt.addActionListener(this);
    }
    /**
     * Binds a model to a table and sizes each column from the model's own renderer, editor and
     * widest entry, then registers this viewer for model and selection events.
     */
    private void initTable(JTable table, ExIntTableModel tableModel) {
        table.setModel(tableModel);

        TableColumnModel columnModel = table.getColumnModel();

        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) table
                .getTableHeader().getDefaultRenderer();
        tableHeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        for (int idx = 0; idx < columnModel.getColumnCount(); idx++) {
            TableColumn column = columnModel.getColumn(idx);
            // Each column takes the model's renderer unconditionally, but an editor only when the
            // model supplies one, so a column without one keeps the table's default editor.
            TableCellRenderer tcr = tableModel.getTableCellRenderer(idx);
            column.setCellRenderer(tcr);
            TableCellEditor tce = tableModel.getTableCellEditor(idx);
            if (tce != null) {
                column.setCellEditor(tce);
            }

            // The header text is padded with two spaces before it is measured, which leaves room
            // beside the centred title.
            String data = tableModel.getColumnName(idx) + "  ";
            int columnNameWidth = tableHeaderRenderer
                    .getTableCellRendererComponent(table, data, false, false,
                    -1, -1).getPreferredSize().width;
            data = tableModel.getColumnMaxEntry(idx) + "  ";
            int columnMaxWidth = tcr.getTableCellRendererComponent(table,
                    tableModel.getColumnMaxEntry(idx), false, false, -1, -1)
                    .getPreferredSize().width;

            // check which is larger of the columns name or contained text
            if (columnNameWidth > columnMaxWidth) {
                // For example, a header measuring 80 pixels and a widest entry measuring 50 give a
                // column width of 80; an entry of 120 would win instead.
                columnMaxWidth = columnNameWidth;
            }

            // set the preferred and minimum width to this size
            column.setPreferredWidth(columnMaxWidth);
            // The minimum equals the preferred width, so the column can never shrink below its
            // widest content.
            column.setMinWidth(columnMaxWidth);

            // check if a column should be editable and if so, allow resizing it
            // otherwise keep the width limited
            boolean resize = false;
            // Row 0 stands in for the whole column, so editability is judged from the first row
            // only; only editable String columns may widen, and all others are capped at their
            // computed width.
            if (tableModel.isCellEditable(0, idx)
                    && tableModel.getColumnClass(idx).equals(String.class)) {
                resize = true;
            } else {
                column.setMaxWidth(columnMaxWidth);
            }

            column.setResizable(resize);
        }

        // These registrations are what drive tableChanged and valueChanged for this table.
        tableModel.addTableModelListener(this);
        table.getSelectionModel().addListSelectionListener(this);
    }
    /**
     * Returns false as soon as any selected global row matches an initializer row on both pin
     * number and interrupt name, so one already-added row blocks Add for the whole selection. With
     * no selection, the loop never runs and the result is true.
     */
    private boolean canAddToInitializer(){
        ExIntGlobalTableModel globalModel = (ExIntGlobalTableModel) exIntGlobalTbl.getModel();
        ExIntIniitializerTableModel initModel = (ExIntIniitializerTableModel) exIntInitTbl.getModel();
        for (int row : exIntGlobalTbl.getSelectedRows()) 
        {
            String pinNo = globalModel.getPinNumber(row);
            String exInt = globalModel.getExternalInterrupt(row);
            for (int i=0;i<initModel.getRowCount();i++){
                if (initModel.getPinNumber(i).equals(pinNo) &&
                    initModel.getExternalInterrupt(i).equals(exInt))
                    return false;
            }
        }
        return true;
    }
    /**
     * This is the exact opposite of the add check, so Remove is enabled exactly when at least one
     * selected global row is already in the initializer.
     */
    private boolean canRemoveFromInitializer(){
        return !canAddToInitializer();
    }
    /**
     * Adds every selected global pin to the current initializer and announces each successful add
     * to listeners of this viewer.
     */
    private void handleAddExternalInterruptPress() {
        ExIntGlobalTableModel globalModel = (ExIntGlobalTableModel) exIntGlobalTbl.getModel();
        for (int row : exIntGlobalTbl.getSelectedRows()) {
            com.microchip.mplab.modules.pcg.core.elements.Pin selectedPin =
                    globalModel.getPin(row);
            // If allocatePin refuses the pin, nothing is fired, so listeners hear only about pins
            // that were actually added.
            if (exIntInit.allocatePin(selectedPin)) {
                ExIntIniitializerTableModel initTblModel = (ExIntIniitializerTableModel) exIntInit.getTableModel();
                String modulePinName = selectedPin.getFunctionName();
                String setting = initTblModel.getExternalInterruptEdgeDetect(selectedPin);
                // Spaces are stripped from the displayed edge-detect text, so a two-word label is
                // sent as a single token; the setting-change path in tableChanged does the same.
                setting = setting.replace(" ", "");
                Pair <String,String> value = new Pair<String,String>(modulePinName,setting);
                fireViewerEvent("action", Int_16bitv5ExternalInterruptsMode.PROPERTY_INITIALIZER_ADD_EX_INT_PIN,value);
            }
        }
    }
    private void handleRemoveExternalInterruptPress() {
        ExIntGlobalTableModel globalModel = (ExIntGlobalTableModel) exIntGlobalTbl.getModel();
        for (int row : exIntGlobalTbl.getSelectedRows()) {
            com.microchip.mplab.modules.pcg.core.elements.Pin selectedPin =
                    globalModel.getPin(row);
            // As with add, an event fires only when deallocatePin reports success.
            if (exIntInit.deallocatePin(selectedPin)) {
                String modulePinName = selectedPin.getFunctionName();
                // A removed pin is reported with the fixed setting "none" rather than its edge
                // setting.
                Pair <String,String> value = new Pair<String,String>(modulePinName,"none");
                fireViewerEvent("action", Int_16bitv5ExternalInterruptsMode.PROPERTY_INITIALIZER_REMOVE_EX_INT_PIN,value);
            }
        }
    }
    /**
     * The parent cleanup runs before the child components are detached from this panel.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        this.removeAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        settings = new JPanel();
        jScrollPane2 = new JScrollPane();
        exIntInitTbl = new JTable();
        jScrollPane1 = new JScrollPane();
        exIntGlobalTbl = new JTable();
        addExInt = new JButton();
        removeExInt = new JButton();

        // The matte border has no top edge and one-pixel black left, bottom and right edges.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // This empty placeholder model stays until displayCurrentInitializerSettings rebinds the
        // table through initTable.
        exIntInitTbl.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        exIntInitTbl.setRowSelectionAllowed(false);
        jScrollPane2.setViewportView(exIntInitTbl);

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                .addContainerGap())
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        exIntGlobalTbl.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(exIntGlobalTbl);

        addExInt.setText("Add to Initialization Table");
        addExInt.setEnabled(false);

        removeExInt.setText("Remove From Initialization Table");
        removeExInt.setEnabled(false);

        // The layout is installed on the container returned by getIt rather than directly on this
        // object.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addExInt)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeExInt)
                .addContainerGap(244, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addExInt)
                    .addComponent(removeExInt))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    // Variables declaration - do not modify
    private JButton addExInt;
    private JTable exIntGlobalTbl;
    private JTable exIntInitTbl;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JButton removeExInt;
    private JPanel settings;
    // End of variables declaration
    // </editor-fold>
    
    // TableModelListener
    private ExternalInterruptInitializer exIntInit = null;
    @Override
    public void tableChanged(TableModelEvent e) {
        // An update in the global table is passed to the initializer model so that it can refresh
        // the same pin.
        if (e.getSource() instanceof ExIntGlobalTableModel && e.getType() == TableModelEvent.UPDATE) {
            ExIntGlobalTableModel globalModel = (ExIntGlobalTableModel) exIntGlobalTbl.getModel();
            // Only the event's first row is read, so an update that spans several rows passes on
            // only its first pin.
            com.microchip.mplab.modules.pcg.core.elements.Pin updatedPin = globalModel.getPin(e.getFirstRow());
            ExIntIniitializerTableModel initModel = (ExIntIniitializerTableModel) exIntInitTbl.getModel();
            initModel.updatePin(updatedPin);
        }
        
        // Any update to the initializer model is reported once for each currently selected
        // initializer row; with nothing selected, no event is fired.
        if (e.getSource() instanceof ExIntIniitializerTableModel && e.getType() == TableModelEvent.UPDATE){
            ExIntIniitializerTableModel initTblModel = (ExIntIniitializerTableModel) exIntInit.getTableModel();
            for (int selectedRow : exIntInitTbl.getSelectedRows()) {
                com.microchip.mplab.modules.pcg.core.elements.Pin selectedPin = initTblModel.getPin(selectedRow);
                String modulePinName = selectedPin.getFunctionName();
                String setting = initTblModel.getExternalInterruptEdgeDetect(selectedPin);
                setting = setting.replace(" ", "");
                Pair <String,String> value = new Pair<String,String>(modulePinName,setting);
                fireViewerEvent("setting", Int_16bitv5ExternalInterruptsMode.PROPERTY_SETTING_CHANGE_EX_INT_PIN, value);
            }
        }
    }
    
    //ListSelectionListener
    @Override
    public void valueChanged(ListSelectionEvent e) {
        //disable all buttons if the selection is empty, otherwise enable them as applicable
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        // The empty check looks at whichever table's selection fired, but the enable rules always
        // read the global table's selection.
        if (lsm.isSelectionEmpty()) {
            addExInt.setEnabled(false);
            removeExInt.setEnabled(false);
        } else {
            addExInt.setEnabled(canAddToInitializer());
            removeExInt.setEnabled(canRemoveFromInitializer());
        }
    }

    //ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if( addExInt.equals( src ) ){ 
            handleAddExternalInterruptPress(); 
        }
        if( removeExInt.equals( src ) ){ 
            handleRemoveExternalInterruptPress(); 
        }
        // After either button is pressed, both buttons are recomputed from the global selection as
        // it now stands, because the initializer's rows have just changed.
        addExInt.setEnabled(canAddToInitializer());
        removeExInt.setEnabled(canRemoveFromInitializer());
    }
}

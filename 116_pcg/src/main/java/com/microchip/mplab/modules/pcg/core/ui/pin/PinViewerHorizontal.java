/*
 * Shows a package's pins as columns of a horizontal JTable. Two extra headers sit above it: one
 * groups pin columns into port columns (PortTableColumn), the other holds pin numbers.
 * createModels builds every column model from a CollapsedHorizontalTableModel. It runs when the
 * viewer is built and again on each sortingChanged. Clicking a port header collapses or expands
 * that port, and the popup menu does this for all ports. Clicking a pin header fires "focusPin"
 * with a name such as "RA3". Selecting a cell fires "cellClicked" with a SelectedPin, then the
 * selection is cleared so the same cell can be clicked again.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.utils.SelectedPin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PinViewerHorizontal extends PinViewer implements ListSelectionListener {

    /**
     * Columns for model columns 0 and 1, which hold the pin-name data; they are never added to
     * pinTable itself and are handed out by getPinNamesColumnModel. createModels rebuilds this
     * model and cleanUp sets it to null.
     */
    private DefaultTableColumnModel pinNames;
    private List<TableColumn> pinNumberColumns; // every pin number column, visible or collapsed
    private JTableHeader extraPinTableHeader; // table header for the Port names
    private JTableHeader pinNumberTableHeader; //table header for the pin numbers
    private JMenuItem collapseAll;
    private JMenuItem expandAll;
    private JPopupMenu jPopupMenu1;
    private JTable pinTable; //table only to hold the pin info

    /**
     * Creates a new instance of PinViewerHorizontal
     */
    public PinViewerHorizontal() {
        // Must run first: it creates pinTable and jPopupMenu1, which the rest of the constructor
        // configures and attaches to the headers.
        initComponents();
        this.putClientProperty("print.printable", Boolean.TRUE);

        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        //set table header alignment
        JTableHeader tableHeader = pinTable.getTableHeader();
        // The cast relies on the header's default renderer being a DefaultTableCellRenderer, so
        // the alignment change reaches the renderer every header column shares.
        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) tableHeader.getDefaultRenderer();
        tableHeaderRenderer.setHorizontalAlignment(JLabel.CENTER);
        pinTable.setIntercellSpacing(new Dimension(0, 0));
        //set table cell renderer
        pinTable.setDefaultRenderer(Object.class, new HorizontalPinTableCellRenderer());
        //column header
        extraPinTableHeader = new JTable().getTableHeader();
        ((DefaultTableCellRenderer) extraPinTableHeader.getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        //column header
        pinNumberTableHeader = new JTable().getTableHeader();
        ((DefaultTableCellRenderer) pinNumberTableHeader.getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        pinTable.setBackground(color);
        pinTable.getTableHeader().setBackground(color);
        //add MouseClicked Listener only to send back the name of pin in package
        pinTable.getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Button 1 is the left button; other clicks are ignored so they do not fire focus
                // events.
                if (e.getButton() == 1) { // left mouse
                    JTableHeader header = (JTableHeader) e.getSource();
                    int columnAtPoint = header.columnAtPoint(e.getPoint());
                    if (columnAtPoint > -1) {
                        // now figure out which column this is
                        TableColumn pinNumberColumn = pinTable.getColumnModel().getColumn(columnAtPoint);
                        TableColumnModel portColumnModel = extraPinTableHeader.getColumnModel();
                        // Searches every port for the one that holds the clicked column. The loop
                        // does not stop at a match, so any port holding it fires an event.
                        // Example: port 'A' and header value "3" give the pin name "RA3".
                        for (int i = 0; i < portColumnModel.getColumnCount(); i++) {
                            PortTableColumn column = (PortTableColumn) portColumnModel.getColumn(i);
                            if (column.containsColumn(pinNumberColumn)) {
                                String pinName = "R" + column.getPortName() + pinNumberColumn.getHeaderValue();
                                fireViewerEvent("action", "focusPin", pinName);
                            }
                        }
                    }
                }
            }
        });
        extraPinTableHeader.setResizingAllowed(false);
        extraPinTableHeader.setReorderingAllowed(false);
        extraPinTableHeader.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == 1) { // left mouse
                    JTableHeader header = (JTableHeader) e.getSource();
                    int columnAtPoint = header.columnAtPoint(e.getPoint());
                    if (columnAtPoint > -1) {
                        // now figure out which column this is
                        PortTableColumn column = (PortTableColumn) header.getColumnModel().getColumn(columnAtPoint);
                        // A port with a single pin column has nothing to collapse, so clicks on it
                        // do nothing.
                        if (column.getNumberOfSubColumns() > 1) {
                            // Collapsing or expanding changes the pin table, the pin-number header
                            // and the port header together, so all three column models are passed.
                            // validate() then lays the header out again for its new width.
                            column.toggleVisibility(pinTable.getColumnModel(), pinNumberTableHeader.getColumnModel(), header.getColumnModel());
                            header.validate();
                        }
                    }
                }
            }
        });
        extraPinTableHeader.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // The tooltip changes only when the mouse is over a port column; elsewhere the
                // last tooltip stays.
                int columnAtPoint = extraPinTableHeader.columnAtPoint(e.getPoint());
                if (columnAtPoint > -1) {
                    PortTableColumn column = (PortTableColumn) extraPinTableHeader.getColumnModel().getColumn(columnAtPoint);
                    extraPinTableHeader.setToolTipText("PORT " + column.getPortName());
                }
            }
        });
        extraPinTableHeader.setComponentPopupMenu(jPopupMenu1);
        extraPinTableHeader.setBackground(color);
        pinNumberTableHeader.setResizingAllowed(false);
        pinNumberTableHeader.setReorderingAllowed(false);
        pinNumberTableHeader.setBackground(color);

        // Runs last because it reads pinNumberTableHeader's renderer and installs models into both
        // extra headers created above.
        createModels();
    }

    // create the models and renderers
    private void createModels() {
        CollapsedHorizontalTableModel tableModel;
        // The data model is created once and kept on later calls, so sortingChanged only rebuilds
        // the column models around the existing data.
        if (!(pinTable.getModel() instanceof CollapsedHorizontalTableModel)) {
            tableModel = new CollapsedHorizontalTableModel();

            pinTable.setModel(tableModel);
        } else {
            tableModel = (CollapsedHorizontalTableModel) pinTable.getModel();
        }
        DefaultTableColumnModel model = (DefaultTableColumnModel) pinTable.getColumnModel();
        if (model != null) {
            // The listener moves to the new column model at the end, so the old model must stop
            // calling valueChanged.
            model.getSelectionModel().removeListSelectionListener(this);
        }
        model = new DefaultTableColumnModel();
        pinTable.setColumnModel(model);
        pinNames = new DefaultTableColumnModel();
        pinNames.setColumnMargin(0);
        PortTableColumn ptc = null;
        DefaultTableColumnModel portTableModel = new DefaultTableColumnModel();
        DefaultTableColumnModel pinNumberTableModel = new DefaultTableColumnModel();
        pinNumberColumns = new ArrayList<TableColumn>();
        // Holds the port letter of the previous pin column; starting at a space makes the first
        // pin column open a new port.
        char c = ' ';

        // determine minimum width of a cell width
        TableCellRenderer defaultRenderer = pinNumberTableHeader.getDefaultRenderer();
        // The cell width is the preferred width of the header renderer showing the total pin count
        // as text. For 100 pins it renders "100", so every pin and number column is wide enough
        // for a three-digit number.
        Component tr = defaultRenderer.getTableCellRendererComponent(pinTable, Integer.toString(tableModel.getTotalNumberOfPins()), false, false, 0, 0);
        int minimumWidth = tr.getPreferredSize().width;
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (i < 2) {
                // pin name
                TableColumn tc = new TableColumn(i);
                int w = 150;
                tc.setHeaderValue(tableModel.getColumnName(i));
                tc.setMaxWidth(w);
                tc.setWidth(w);
                tc.setMinWidth(minimumWidth);
                pinNames.addColumn(tc);
            } else {
                TableColumn tc = new TableColumn(i);
                String columnName = tableModel.getColumnName(i);
                // The character class covers every ASCII letter, so a column name such as "RA3"
                // becomes the header "3".
                tc.setHeaderValue(columnName.replaceAll("[aA-zZ]", ""));
                tc.setMaxWidth(minimumWidth);
                tc.setWidth(minimumWidth);
                tc.setMinWidth(minimumWidth);
                model.addColumn(tc);
                // The port letter is the second character of the column name, e.g. 'A' in "RA3"; a
                // new letter closes the previous port and starts another one.
                char charAt = columnName.charAt(1);
                if (c != charAt) {
                    if (ptc != null) {
                        // Called once a port has all its columns, since the loop adds columns to a
                        // port after creating it.
                        ptc.resetVisibleSize();
                    }
                    // The arguments are the port letter, the port's position among the port
                    // columns, this pin column's index counted without the two name columns, and
                    // the cell width.
                    ptc = new PortTableColumn(charAt, portTableModel.getColumnCount(), i - 2, minimumWidth);
                    portTableModel.addColumn(ptc);
                    c = charAt;
                }
                // pin number
                TableColumn numberColumn = new TableColumn(i - 2);
                numberColumn.setHeaderValue(tableModel.getPinNumber(columnName));
                numberColumn.setMaxWidth(minimumWidth);
                numberColumn.setWidth(minimumWidth);
                numberColumn.setMinWidth(minimumWidth);
                pinNumberTableModel.addColumn(numberColumn);
                pinNumberColumns.add(numberColumn);
                if (ptc != null) {
                    ptc.addColumn(tc);
                    ptc.addPinNumberColumn(numberColumn);
                }
            }
        }
        // The last port never meets a new letter inside the loop, so it is closed here.
        if (ptc != null) {
            ptc.resetVisibleSize();
        }
        // Cell clicks reach valueChanged through the column selection model of the newly built
        // pinTable columns.
        model.getSelectionModel().addListSelectionListener(this);
        extraPinTableHeader.setColumnModel(portTableModel);
        pinNumberTableHeader.setColumnModel(pinNumberTableModel);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        this.removeAll();
        // Removes the listener from the current column model, which createModels registered,
        // before the header fields are cleared.
        pinTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
        pinNames = null;
        extraPinTableHeader = null;
        pinNumberTableHeader = null;
    }

    @Override
    public TableColumnModel getPinNamesColumnModel() {
        return pinNames;
    }

    @Override
    public TableModel getPinNamesTableModel() {
        return pinTable.getModel();
    }

    @Override
    public JTableHeader getPinTableHeader() {
        return pinTable.getTableHeader();
    }

    @Override
    public JTableHeader getExtraPinTableHeader() {
        return extraPinTableHeader;
    }

    @Override
    public JTableHeader getExtraPinTableHeader2() {
        // Returns the pin-number header, which is the second extra header.
        return pinNumberTableHeader;
    }

    @Override
    public TableCellRenderer getPinNamesRenderer() {
        return pinTable.getDefaultRenderer(Object.class);
    }

    @Override
    public void updateView() {
        this.repaint();
    }

    @Override
    public void sortingChanged() {
        // Rebuilds every column model, so the port grouping and pin columns follow the model's
        // current column order.
        createModels();
    }

    @Override
    public void moduleAdded(String moduleName) {
        ((CollapsedHorizontalTableModel) pinTable.getModel()).addModule(moduleName);
    }

    @Override
    public void moduleRemoved(String moduleName) {
        ((CollapsedHorizontalTableModel) pinTable.getModel()).removeModule(moduleName);
    }

    /**
     * **** ListselectionListener on the pinTable ****
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the mouse drags are skipped; only the final selection is
        // handled.
        if (!e.getValueIsAdjusting()) {
            if (pinTable.getSelectedRow() >= 0 && pinTable.getSelectedColumn() >= 0) {
                int lastRow = pinTable.getSelectedRow();
                int lastColumn = pinTable.getSelectedColumn();
                // Converts the view index to a model index, since collapsed ports remove columns
                // from the view. Example: view column 0 may be model column 2.
                lastColumn = pinTable.getColumnModel().getColumn(lastColumn).getModelIndex();
                CollapsedHorizontalTableModel model = (CollapsedHorizontalTableModel) pinTable.getModel();
                if (model.isClickable(lastRow, lastColumn)) {
                    // The pin index is the model column minus the two name columns, the same index
                    // the pin-number columns use.
                    int selectedPin = lastColumn - 2;
                    // The module is found from the text in column 0 of the selected row, so each
                    // row stands for a module.
                    int selectedModule = model.getUsedModuleIndex(model.getValueAt(lastRow, 0).toString());
                    String selectedModulePin = model.getPinNameToUse(lastRow, lastColumn);
                    fireViewerEvent("action", "cellClicked", new SelectedPin(selectedPin, selectedModule, selectedModulePin));
                }
            }
            // Clearing on every final event lets the same cell fire again. The event caused by
            // clearing finds no selected row and so fires nothing.
            pinTable.clearSelection();
        }
    }

    @Override
    public void packageChanged(String packageName) {
        CollapsedHorizontalTableModel tableModel;
        tableModel = (CollapsedHorizontalTableModel) pinTable.getModel();
        // Only the pin number headers are relabelled; the pin number column with model index i
        // corresponds to model column i + 2.
        for (TableColumn numberColumn : pinNumberColumns) {
            String columnName = tableModel.getColumnName(numberColumn.getModelIndex() + 2);
            numberColumn.setHeaderValue(tableModel.getPinNumber(columnName));
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jPopupMenu1 = new JPopupMenu();
        collapseAll = new JMenuItem();
        expandAll = new JMenuItem();
        pinTable = new JTable();

        collapseAll.setFont(new Font("Segoe UI", 0, 11));
        collapseAll.setText("Collapse All \u25bc");
        collapseAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                collapseAllActionPerformed(evt);
            }
        });

        jPopupMenu1.add(collapseAll);

        expandAll.setFont(new Font("Segoe UI", 0, 11));
        expandAll.setText("Expand All \u25ba");
        expandAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                expandAllActionPerformed(evt);
            }
        });

        jPopupMenu1.add(expandAll);


        // With this off, the setModel call in createModels does not discard the column models
        // built there.
        pinTable.setAutoCreateColumnsFromModel(false);
        // This four-by-four model is replaced the first time createModels runs, because it is not
        // a CollapsedHorizontalTableModel.
        pinTable.setModel(new DefaultTableModel(new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                }, new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }));
        // Turning auto-resize off keeps the fixed widths that createModels sets on each column.
        pinTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        pinTable.setAutoscrolls(false);
        pinTable.setFillsViewportHeight(true);
        pinTable.setPreferredSize(null);
        pinTable.setRowMargin(0);
        pinTable.getTableHeader().setReorderingAllowed(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pinTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pinTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Collapses every port with more than one pin, using the same three column models as a single
     * port-header click.
     */
    private void collapseAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_collapseAllActionPerformed
        TableColumnModel model = extraPinTableHeader.getColumnModel();
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            PortTableColumn ptc = (PortTableColumn) model.getColumn(i);
            if (ptc.getNumberOfSubColumns() > 1) {
                ptc.collapse(pinTable.getColumnModel(), pinNumberTableHeader.getColumnModel(), model);
            }
        }
    }//GEN-LAST:event_collapseAllActionPerformed

    /**
     * Expands every port with more than one pin. It mirrors collapseAll with the same three column
     * models.
     */
    private void expandAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expandAllActionPerformed
        TableColumnModel model = extraPinTableHeader.getColumnModel();
        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            PortTableColumn ptc = (PortTableColumn) model.getColumn(i);
            if (ptc.getNumberOfSubColumns() > 1) {
                ptc.expand(pinTable.getColumnModel(), pinNumberTableHeader.getColumnModel(), model);
            }
        }
    }//GEN-LAST:event_expandAllActionPerformed
}

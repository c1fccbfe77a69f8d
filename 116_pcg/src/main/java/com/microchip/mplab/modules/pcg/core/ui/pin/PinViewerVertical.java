/*
 * Shows pins as rows and used modules as columns of a JTable fed by VerticalTableModel. In that
 * model, columns 0 and 1 give each pin's name and number, and each later column gives the name a
 * module uses on that pin. The name and number columns live in pinNames, which
 * getPinNamesColumnModel hands out, while pinTable holds only the module columns. These are added
 * through moduleAdded or addNewColumn and removed by name, with the remaining columns re-indexed.
 * Clicking a clickable cell fires "cellClicked" with the row, module index and cell text, then
 * clears the selection.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.models.PinViewerModel;
import com.microchip.mplab.modules.pcg.core.utils.SelectedPin;

import java.awt.Color;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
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

/**
 * This class is the UI containing the Pin configuration diagram
 *
 */
public class PinViewerVertical extends PinViewer implements ListSelectionListener {

    /**
     * The two leading column names; the length of this array is the offset between model columns
     * and module indices everywhere in the model.
     */
    private final String[] additionalInfo = {"Name", "No."};
    /**
     * Set only when a clickable cell is selected; together with selectedColumn it keeps the last
     * clicked cell in model coordinates.
     */
    int selectedRow;
    int selectedColumn;
    Color grey = new Color(238, 238, 238);
    /**
     * Holds the same object as pinTable's model; moduleAdded reads it back from the table.
     */
    VerticalTableModel tableModel;
    private DefaultTableColumnModel pinNames;
    private JTable pinTable; //table only to hold the pin info

    /**
     * Creates a new instance of PinViewerVertical
     */
    public PinViewerVertical() {
        initComponents();
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        pinNames = new DefaultTableColumnModel();
        pinNames.setColumnMargin(0);
        tableModel = new VerticalTableModel();
        // pinTable does not create columns from its model, so after this call it still has no
        // columns until modules are added.
        pinTable.setModel(tableModel); // table only to hold the pin info
        JTableHeader tableHeader = pinTable.getTableHeader();
        tableHeader.setReorderingAllowed(true);
        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) tableHeader.getDefaultRenderer();
        tableHeaderRenderer.setHorizontalAlignment(JLabel.CENTER);
        VerticalPinTableCellRenderer cellRenderer = new VerticalPinTableCellRenderer();
        cellRenderer.setHorizontalAlignment(JLabel.CENTER);
        pinTable.setDefaultRenderer(Object.class, cellRenderer);
        pinTable.setBackground(color);
        this.setBackground(color);
        ((DefaultTableColumnModel) pinTable.getColumnModel()).getSelectionModel().addListSelectionListener(this);
        putClientProperty("print.printable", Boolean.TRUE);

        TableColumn tc;
        // Both name columns are 50 pixels wide and capped at 50 when the OS name contains "mac",
        // otherwise 40.
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac")) {
            tc = new TableColumn(0, 50);
            tc.setMaxWidth(50);
        } else {
            tc = new TableColumn(0, 40);
            tc.setMaxWidth(40);
        }
        tc.setHeaderValue(additionalInfo[0]);
        pinNames.addColumn(tc);
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac")) {
            tc = new TableColumn(1, 50);
            tc.setMaxWidth(50);
        } else {
            tc = new TableColumn(1, 40);
            tc.setMaxWidth(40);
        }
        tc.setHeaderValue(additionalInfo[1]);
        pinNames.addColumn(tc);
    }

    @Override
    public void cleanUp() {
        // The listener is removed while pinTable still holds its column model; the superclass
        // cleanup runs last.
        pinTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
        pinTable.removeAll();
        eventListenerList = null;
        this.removeAll();
        super.cleanUp();
    }

    public void addNewColumn(int columnIndex, String columnName) {
        // The new view column is bound to the given model index and labelled with the given name.
        TableColumn tc = new TableColumn(columnIndex);
        tc.setHeaderValue(columnName);
        pinTable.addColumn(tc);
    }

    public void removeColumn(String columnName) {
        TableColumnModel cm = pinTable.getColumnModel();
        VerticalTableModel tm = (VerticalTableModel) pinTable.getModel();
        // The column is found by comparing header values with the module name.
        int columnIndex = cm.getColumnIndex(columnName);
        TableColumn column = cm.getColumn(columnIndex);
        cm.removeColumn(column);

        // Every column after the removed one gets its model index again from its header.
        // getModelIndex adds 2 to the module's used index, so a module at used index 1 maps to
        // model column 3.
        for (int i = columnIndex; i < cm.getColumnCount(); i++) {
            TableColumn tc = cm.getColumn(i);
            tc.setModelIndex(tm.getModelIndex(tc.getHeaderValue().toString()));
        }
        // pinTable does not create columns from the model, so this event refreshes data without
        // rebuilding the columns set above.
        tableModel.fireTableStructureChanged();
    }

    /**
     * **** ListSelectionListener on pinTable ****
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (pinTable.getSelectedRow() >= 0 && pinTable.getSelectedColumn() >= 0) {
                int lastRow = pinTable.getSelectedRow();
                int lastColumn = pinTable.getSelectedColumn();
                // Headers can be reordered, so the view column is converted to its model index
                // before the model is asked.
                lastColumn = pinTable.getColumnModel().getColumn(lastColumn).getModelIndex();
                VerticalTableModel model = (VerticalTableModel) pinTable.getModel();
                if (model.isClickable(lastRow, lastColumn)) {
                    selectedColumn = lastColumn;
                    selectedRow = lastRow;
                    String selectedModulePin = model.getValueAt(lastRow, lastColumn).toString();
                    // The pin is the selected row, the module index comes from the column's name,
                    // and the pin text is the cell value.
                    fireViewerEvent("action", "cellClicked", new SelectedPin(selectedRow, model.getUsedModuleIndex(model.getColumnName(selectedColumn)), selectedModulePin));
                }
                // Cleared only after a cell was selected; the event this causes finds no selection
                // and returns.
                pinTable.clearSelection();
                pinTable.repaint();
            }
        }
    }

    @Override
    public void sortingChanged() {
        VerticalTableModel model = (VerticalTableModel) pinTable.getModel();
        // Only the data changes, so the module columns and their order stay as they are.
        model.fireTableDataChanged();
    }

    @Override
    public void updateView() {
        pinTable.repaint();
    }

    @Override
    public void moduleAdded(String moduleName) {
        tableModel = (VerticalTableModel) pinTable.getModel();
        // The newly added module is taken to be the last model column, so the view column is bound
        // to index count - 1.
        pinTable.addColumn(new TableColumn(tableModel.getColumnCount() - 1));
    }

    @Override
    public void moduleRemoved(String moduleName) {
        this.removeColumn(moduleName);
    }

    /**
     * ******* model for table ********
     */
    public class VerticalTableModel extends PinViewerModel {

        @Override
        public Class getColumnClass(int column) {
            if (column < 2) {
                return PinViewerVertical.class;
            }
            return String.class;
        }

        @Override
        public int getColumnCount() {
            return super.getNumberOfUsedModules() + additionalInfo.length;
        }

        @Override
        public String getColumnName(int column) {
            if (column < additionalInfo.length) {
                return additionalInfo[column];
            }
            return super.getUsedModuleName(column - additionalInfo.length);
        }

        public int getModelIndex(String columnName) {
            return super.getUsedModuleIndex(columnName) + additionalInfo.length;
        }

        @Override
        public int getRowCount() {
            return super.getNumberOfPins();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 returns the pin name and column 1 the pin number; later columns return the
            // name the module at that position uses on this pin.
            if (columnIndex < additionalInfo.length) {
                if (columnIndex == 0) {
                    return super.getPinName(rowIndex);
                }
                return super.getPinNumber(rowIndex);
            }
            String moduleName = super.getUsedModuleName(columnIndex - additionalInfo.length);
            String name = "";
            if (name.isEmpty()) {
                name = super.getCurrentUsedName(rowIndex, moduleName);
            }
            return name;
        }

        public boolean isApfcon(int row, int column) {
            if (column < additionalInfo.length) {
                return false;
            }
            // The cell's own text is passed to the superclass together with the module index.
            return super.isApfconUsed(row, column - additionalInfo.length, (String) getValueAt(row, column));
        }

        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }

        public boolean isClickable(int row, int column) {
            if (column < additionalInfo.length) {
                return false;
            }
            // Name and number cells are never clickable; module cells pass the row, module index
            // and cell text to the superclass.
            return super.isClickable(row, column - additionalInfo.length, (String) getValueAt(row, column));
        }

        public boolean isSelected(int row, int column) {
            if (column < additionalInfo.length) {
                return false;
            }
            // Every module column counts as selectable; only the two leading columns do not.
            return true;
        }
    }

    @Override
    public TableCellRenderer getPinNamesRenderer() {
        return pinTable.getDefaultRenderer(Object.class);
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

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        pinTable = new JTable();

        this.setAutoscrolls(true);
        this.setPreferredSize(null);

        // Without automatic columns, models set later add no columns, so the constructor and
        // module methods control every column.
        pinTable.setAutoCreateColumnsFromModel(false);
        pinTable.setModel(new DefaultTableModel(new Object[][]{
            },
                new String[]{
            }));
        // Resizing all columns lets the module columns share the available width.
        pinTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        pinTable.setCellSelectionEnabled(true);
        pinTable.setPreferredSize(null);
        pinTable.setSelectionForeground(new Color(0, 0, 0));
        pinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(pinTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(0, 0, 0))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(pinTable, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(0, 0, 0))
                );
    }
}

package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.ui.utils.BooleanRenderer;
import com.microchip.mplab.modules.pcg.core.ui.utils.GpioStringEditor;
import com.microchip.mplab.modules.pcg.core.ui.utils.ToolTipTableHeader;
import com.microchip.mplab.modules.pcg.core.ui.utils.TransferHandleMouseMotionAdapter;
import com.microchip.mplab.modules.pcg.core.utils.TableRowTransferHandler;
import com.microchip.mplab.modules.pcg.modules.models.GpioConfigurationModel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 *  This viewer is used to configure the on board
 *  GPIO pins of a microcontroller by specifying their direction, default value
 *  and some other properties.
 *  Using this viewer the user can act directly on the model
 *  {@link GpioConfigurationModel.GpioTableModel} active on the selected device.
 */
public class GpioViewer extends ModeContainer {

    /**
     * String used to notify that the selected pin has changed
     */
    public static final String SELECTED_PIN_CHANGED = "selectedPinChanged";
    /**
     * String used to notify that the pin direction has changed
     */
    public static final String DIRECTION_CHANGED = "directionChanged";
    /**
     * String used to notify that the pin starting value has changed
     */
    public static final String STARTING_VALUE_CHANGED = "startvalueChanged";
    /**
     * String used to notify that the state of the weak pull-up has changed
     */
    public static final String WPU_CHANGED = "wpuChanged";
    /**
     * String used to notify that the state of the Interrupt-On-Change has changed
     */
    public static final String IOC_CHANGED = "iocChanged";
    /**
     * String used to notify that the state of the p-branch Interrupt-On-Change
     * has changed
     */
    public static final String IOCP_CHANGED = "iocpChanged";
    /**
     * String used to notify that the state of the n-branch Interrupt-On-Change
     * has changed
     */
    public static final String IOCN_CHANGED = "iocnChanged";
    /**
     * String used to notify that the pin custom name has changed
     */
    public static final String PIN_CUSTOM_NAME_CHANGED = "getCustomName";
    // this array lists the name of the columns in the table
    private static final Object[] tableHeader = new Object[]{
        "Pin",
        "No.",
        "Output",
        "Start High",
        "WPUE",
        "IOC",
        "IOCP",
        "IOCN",
        "Custom Name"
    };
    //the table listing the device pins and the pins configuration
    private JTable ioPinsTable;
    private JScrollPane jScrollPane2;

    /**
     * Creates a new <code>GpioViewer</code> using the specified data model.
     * A {@link TableRowSorter} is also specified on the resulting
     * <code>GpioViewer</code> so that the user can sort the table according to
     * its column values.
     *
     * @param model the data model holding the data regarding the pins
     *
     * @see #getSelectedPins()
     */
    public GpioViewer(GpioConfigurationModel.GpioTableModel model) {
        super(true);
        initComponents();
        super.relayout();
        // The look-and-feel default PCG.backgroundColor replaces the fixed grey set in
        // initComponents. The viewport has to be painted separately, or the area below the last
        // row keeps its own colour.
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        ioPinsTable.setBackground(color);
        jScrollPane2.setBackground(color);
        jScrollPane2.getViewport().setBackground(getBackground());

        // Tooltips are matched to columns by position, so getTooltips must keep the same order and
        // length as tableHeader.
        ioPinsTable.setTableHeader(new ToolTipTableHeader(ioPinsTable.getColumnModel(), getTooltips()));
        ioPinsTable.getTableHeader().setReorderingAllowed(false);
        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) ioPinsTable.getTableHeader().getDefaultRenderer();
        tableHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);

        // the pin number column gets left justified too
        tableHeaderRenderer = (DefaultTableCellRenderer) ioPinsTable.getDefaultRenderer(Integer.class);
        tableHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);

        // The identifiers are set before the model is attached, so the column model below is built
        // with these nine headers.
        model.setColumnIdentifiers(tableHeader);
        ioPinsTable.setModel(model);
        // each column width is taken from a sample string (pin name and number
        // columns) or from the column header; all the columns but the last one
        // get a fixed width
        TableColumnModel columnModel = ioPinsTable.getColumnModel();
        // Width sampling uses the header renderer for every column. Columns 0 and 1 are measured
        // from sample strings ("RG15" and "999"), so longer pin names or four-digit numbers get
        // clipped.
        TableCellRenderer defaultRenderer = ioPinsTable.getTableHeader().getDefaultRenderer();
        int totalSize = 0;
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            int preferredWidth;
            if (i == 0) {
                preferredWidth = defaultRenderer.getTableCellRendererComponent(
                        ioPinsTable, "RG15", false, false, -1, -1).getPreferredSize().width;
            } else if (i == 1) {
                preferredWidth = defaultRenderer.getTableCellRendererComponent(
                        ioPinsTable, "999", false, false, -1, -1).getPreferredSize().width;
            } else {
                preferredWidth = defaultRenderer.getTableCellRendererComponent(
                        ioPinsTable, column.getHeaderValue(), false, false, -1, -1).getPreferredSize().width;
            }
            totalSize += preferredWidth;
            column.setMinWidth(preferredWidth);
            // Every column except the last gets min = max = preferred width. With
            // AUTO_RESIZE_LAST_COLUMN, all extra space therefore goes to the Custom Name column.
            if (i != columnModel.getColumnCount() - 1) {// the last column stays resizable

                column.setMaxWidth(preferredWidth);
                column.setResizable(false);
            }
        }

        Dimension minimumSize = jScrollPane2.getMinimumSize();
        // The scroll pane can never shrink below the sum of the fixed widths, so no column is
        // squeezed under its sample width.
        minimumSize.width = totalSize;
        jScrollPane2.setMinimumSize(minimumSize);

        prepareStringEditor();

        DefaultCellEditor defaultEditor = (DefaultCellEditor) ioPinsTable.getDefaultEditor(Boolean.class);
        // A single click toggles a check box instead of the default double click.
        defaultEditor.setClickCountToStart(1);
        ioPinsTable.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingCanceled(ChangeEvent e) {
            }

            @Override
            public void editingStopped(ChangeEvent e) {
                TableCellEditor editor = (TableCellEditor) e.getSource();
                boolean value = (Boolean) editor.getCellEditorValue();
                // The column comes from the view selection. That matches the model index only
                // because column reordering is disabled in both the constructor and
                // initComponents.
                int editingColumn = ioPinsTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
                if (editingColumn == 2) {
                    fireViewerEvent("setting", DIRECTION_CHANGED, value ? Pin.OUTPUT : Pin.INPUT);
                } else if (editingColumn == 3) {
                    fireViewerEvent("setting", STARTING_VALUE_CHANGED, value);
                } else if (editingColumn == 4) {
                    fireViewerEvent("setting", WPU_CHANGED, value);
                } else if (editingColumn == 5) {
                    // The three interrupt-on-change columns send distinct non-zero values when set
                    // and 0 when cleared. Receivers tell the columns apart by these values as well
                    // as by the event name.
                    fireViewerEvent("setting", IOC_CHANGED, value ? 4 : 0);
                } else if (editingColumn == 6) {
                    fireViewerEvent("setting", IOCP_CHANGED, value ? 1 : 0);
                } else if (editingColumn == 7) {
                    fireViewerEvent("setting", IOCN_CHANGED, value ? 2 : 0);
                }

            }
        });
        ioPinsTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());

        ioPinsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int newselectedPin = ioPinsTable.getSelectedRow();
                // A selection change that leaves nothing selected (row -1) fires no event, so
                // listeners keep the last non-empty selection.
                if (newselectedPin != -1) {//selezione cambiata
                    int[] selection = ioPinsTable.getSelectedRows();
                    for (int i = 0; i < selection.length; i++) {
                        // Rows are converted to model indexes because the row sorter may reorder
                        // the view. Listeners therefore receive model positions.
                        selection[i] = ioPinsTable.convertRowIndexToModel(selection[i]);
                    }
                    fireViewerEvent("action", SELECTED_PIN_CHANGED, selection);
                }
            }
        });
        // The sorter is attached after the selection listener. It reorders view rows only, and the
        // model order is untouched.
        ioPinsTable.setRowSorter(new TableRowSorter<GpioConfigurationModel.GpioTableModel>(model));

        /* these lines below allow to drag and drop a pin row in order to sort
         * pins in the table; this operation is performed in the very table row
         * order, not in the pin internal order; sort the whole table however
         * requires column sorting*/
        ioPinsTable.setDragEnabled(true);
        ioPinsTable.setDropMode(DropMode.INSERT_ROWS);
        // Drops insert between rows rather than replacing a row, and the handler moves the dragged
        // row.
        ioPinsTable.setTransferHandler(new TableRowTransferHandler());
        // this second line below enable the drag and drop on only the drag handler
        // zone of the cell (the left side one)
        ioPinsTable.addMouseMotionListener(new TransferHandleMouseMotionAdapter());
    }

    private String[] getTooltips() {
        String[] tooltips = {
            null,
            null,
            "Set the pin direction. Default is Input",
            "Set the pin starting value. Available only if the pin is set as Output",
            "Enable the Weak Pull-up. Available only of the pin supports this capability and the direction of the pin is set to Output",
            "Enable Interrupt-On-Change",
            "Enable Interrupt-On-Change on a rising edge",
            "Enable Interrupt-On-Change on a falling edge",
            "Set the name you want to use in your application to addres this pin"
        };
        return tooltips;
    }

    //this method prepare the String editor cell giving the user feedback on the edited text
    private void prepareStringEditor() {
        DefaultCellEditor stringEditor = new GpioStringEditor();
        ioPinsTable.setDefaultEditor(String.class, stringEditor);
        // One click starts editing the custom name, matching the Boolean columns.
        stringEditor.setClickCountToStart(1);
        stringEditor.addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingCanceled(ChangeEvent e) {
            }

            @Override
            public void editingStopped(ChangeEvent e) {
                TableCellEditor editor = (TableCellEditor) e.getSource();
                String name = (String) editor.getCellEditorValue();
                // Invalid names are dropped silently. No event is fired, though the table cell
                // still holds whatever was typed.
                name = checkString(name);
                if (name != null) {
                    fireViewerEvent("action", PIN_CUSTOM_NAME_CHANGED, name);
                }
            }
        });
    }

    /**
     * Returns a trimmed name with spaces removed, or null if it is invalid. For example, "  led
     * out " becomes "ledout". Other whitespace inside the name, such as tabs, is kept and then
     * fails the letter/digit check.
     */
    private String checkString(String newName) {
        if (newName == null || newName.isEmpty()) {
            return null;
        }
        newName = newName.replaceAll("\\s+$", "");
        newName = newName.replaceAll("^\\s+", "");
        newName = newName.replaceAll(" ", "");
        if (newName.isEmpty()) {
            return null;
        }
        // The first character must be a letter and the last a letter or digit, so "_a" and "a_"
        // are both rejected. A one-character name passes if it is a letter.
        if (!Character.isLetter(newName.charAt(0))) {
            return null;
        }
        if (!Character.isLetterOrDigit(newName.charAt(newName.length() - 1))) {
            return null;
        }
        // Only the inner characters may be underscores. The loop skips the first and last, which
        // were already checked.
        for (int i = 1; i < newName.length() - 1; i++) {
            if (!Character.isLetterOrDigit(newName.charAt(i)) && newName.charAt(i) != '_') {
                return null;
            }
        }
        return newName;
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mplab.modules.pcg.core.ModeContainer#cleanUp()
     */
    @Override
    public void cleanUp() {
        // removing the table itself
        super.cleanUp();
        // Removing the children after super.cleanUp leaves an empty panel. The table is not
        // rebuilt, so the viewer cannot be reused afterwards.
        removeAll();
    }

    /**
     * Sets the label showing the number of selected pins to the specified value
     *
     * @param number the number of selected pins
     */
    public void setNumberOfPinsLabel(int number) {
        // The title is changed on the existing border, which assumes the titled border set in
        // initComponents is never replaced.
        TitledBorder border = (TitledBorder) jScrollPane2.getBorder();
        border.setTitle("Selected pins: " + number);
    }

    /**
     * Returns the position indexes of the selected pins
     *
     * @return and array made of <code>int</code> numbers indicating the
     * positions of the selected pins
     */
    public int[] getSelectedPins() {
        // The view rows are converted through the row sorter, so these are the model indexes
        // that SELECTED_PIN_CHANGED sends, also when the table is sorted.
        int[] selection = ioPinsTable.getSelectedRows();
        for (int i = 0; i < selection.length; i++) {
            selection[i] = ioPinsTable.convertRowIndexToModel(selection[i]);
        }
        return selection;
    }

    @Override
    public void setUsingModuleLabel(String text) {
        // empty
    }

    @Override
    public void setUsedByModuleLabel(String text) {
        // empty
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane2 = new JScrollPane();
        ioPinsTable = new JTable();

        jScrollPane2.setBackground(new Color(238, 238, 238));
        jScrollPane2.setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(0, 0, 0), 1, true), "Selected pins: 0"));
        jScrollPane2.setMinimumSize(null);

        ioPinsTable.setBackground(new Color(238, 238, 238));
        ioPinsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        ioPinsTable.setCellSelectionEnabled(true);
        ioPinsTable.setDragEnabled(true);
        ioPinsTable.setGridColor(new Color(0, 0, 0));
        ioPinsTable.setPreferredSize(null);
        ioPinsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ioPinsTable.getTableHeader().setResizingAllowed(false);
        ioPinsTable.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(ioPinsTable);
        // Columns can only be selected as one contiguous range, while rows allow multiple ranges.
        ioPinsTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // The layout is installed on getIt(), the container supplied by ModeContainer, not on this
        // component directly.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(10, 10, 10))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 231, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents
}

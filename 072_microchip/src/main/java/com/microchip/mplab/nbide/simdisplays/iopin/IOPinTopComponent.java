/*
 * A dockable NetBeans window that shows a table of simulator I/O pins, one row per pin, with
 * columns for name, mode, value and owner. It follows the hot project, falling back to the main
 * project: SyncHotProjectData attaches to that project's debugger, and resetIOPinDataStore builds
 * a SimulatorController over the simulator's data store, resets the table model and restores the
 * project's saved pin setup. Debugger session callbacks switch the shared ProjectTab into and out
 * of debug mode, which decides whether mode and value cells are shown and edited. m_pSimCtrl being
 * null disables the table, its popup and the column chooser. The setup is written back before each
 * resync, on session changes and when the main window closes.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.api.debugger.ActionsManagerListener;
import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the IOPin GUI.
 */
@TopComponent.Description(preferredID = "IOPinTopComponent", iconBase = "com/microchip/mplab/nbide/simdisplays/resources/LED1.png", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.microchip.mplab.nbide.simdisplays.iopin.IOPinTopComponent")
@ActionReference(path = "Menu/Window/Simulator")
@TopComponent.OpenActionRegistration(displayName = "#CTL_IOPinTopComponent", preferredID = "IOPinTopComponent")
public final class IOPinTopComponent extends TopComponent implements
        PropertyChangeListener, Observer, java.awt.event.ActionListener, DebuggerManagerListener {

    /**
     * Lazily created by getDefault; findInstance prefers the instance the window system already
     * holds and falls back to this one.
     */
    private static IOPinTopComponent instance;

    /**
     * Icon resources loaded through ImageUtilities; LED0 and LED1 are indexed by the digital pin
     * value 0 or 1, and the crossover image marks remappable pins.
     */
    static final String PPS_PATH = "com/microchip/mplab/nbide/simdisplays/resources/crossover12.png";
    static final String LED0_PATH = "com/microchip/mplab/nbide/simdisplays/resources/LED0.png";
    static final String LED1_PATH = "com/microchip/mplab/nbide/simdisplays/resources/LED1.png";
    static final String ICON_PATH = "com/microchip/mplab/nbide/simdisplays/resources/LED1.png";
    static final String VISIBLE_COL_PATH = "com/microchip/mplab/nbide/simdisplays/resources/visibleColumns.png";

    private static final String PREFERRED_ID = "IOPinTopComponent";
    /**
     * Update fires PROP_DEBUG_HALT through firePropertyChanges when the debugger reports a halt.
     */
    public static final String PROP_DEBUG_HALT = "debugger.Halted";
    public static final String PROP_DEBUG_RUN = "debugger.Running";
    public static final String PROP_DEBUG_RESET = "debugger.Reset";
    /**
     * Read from the bundle in the constructor and shown as the tooltip of virtual pins in the name
     * column.
     */
    private final String STR_REMAPPABLE_PIN;
    private final int COLWIDTH_PIN = 50;
    private final int COLWIDTH_MODE = 20;
    private final int COLWIDTH_VALUE = 30;
    private final int COLWIDTH_OWNER = 1000000000;
    /**
     * Visibility flag per column index 0 to 3; it is handed to ColumnSelectPanel and replaced by
     * the panel's result on OK, but chooseColumns only applies entries 1 to 3, so the pin name
     * column always stays visible.
     */
    private boolean visible[] = {true, true, true, true};
    /**
     * Filled by index in initUI so chooseColumns can toggle a column's visibility later, even
     * after it has been hidden from the view.
     */
    TableColumnExt jTableColumnExt[] = new TableColumnExt[4];
    /**
     * The project whose setup the table currently holds; SyncHotProjectData returns early when
     * asked for this same project, so callers set it to null to force a full resync.
     */
    private Project m_activeProject = null;
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.iopin");
    /**
     * Assembly and debugger of the synced project; the debugger has this window attached as an
     * Observer so Update receives its ToolEvents, and it is detached before another project's
     * debugger is attached.
     */
    Assembly mdbSession = null;
    Debugger mdbDebug = null;
    /**
     * Project customizer of the synced project, with this window registered as its ActionListener
     * so OK or APPLY in the project properties triggers actionPerformed and a resync.
     */
    MakeCustomizerProvider mcp = null;
    /**
     * Last tool event received through Update.
     */
    ToolEvent.EVENTS m_toolEventState = null;
    PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Simulator data store behind m_pSimCtrl; resetIOPinDataStore compares it with the store it
     * finds and rebuilds nothing when they are the same object.
     */
    SimulatorDataStore dataStore = null;
    /**
     * Controller over the simulator; while null the table reports itself disabled and the popup,
     * Delete and column chooser do nothing.
     */
    SimulatorController m_pSimCtrl = null;
    JPopupMenu popupMenu;
    JMenuItem menuItemNew, menuItemDelete, menuItemDeleteAll;
    JButton buttonChangeColumns;
    /**
     * Editor for the pin name column, filled by refreshCombos with the controller's pin names
     * without PPS.
     */
    JComboBox comboSignals = new JComboBox() {
        // A typed pin name (e.g. "RB0") selects by its prefix without the combo's action, which
        // would end the table's edit at the first key; Enter or a click commits the selection.
        boolean typing;

        @Override
        public boolean selectWithKeyChar(char keyChar) {
            // The flag is set only for the duration of the key search; the finally clears it even
            // if the search throws, so later clicks still fire.
            typing = true;
            try {
                return super.selectWithKeyChar(keyChar);
            } finally {
                typing = false;
            }
        }

        @Override
        protected void fireActionEvent() {
            // Suppressing the event while typing keeps the table editor open; a later click or
            // Enter arrives with typing false and commits.
            if (!typing) {
                super.fireActionEvent();
            }
        }
    };
    /**
     * Index 0 and 1 match pinValues, so a parsed value doubles as the icon index.
     */
    ImageIcon imageLEDs[];
    /**
     * Text for the digital values; also the items of comboDigitalPinValue, added in the same order
     * as the icons.
     */
    String pinValues[] = {"0", "1"};
    ImageIcon imagePPS;

    /**
     * Deletes the selected rows from the model, leaving the row whose signal is the model's
     * new-pin placeholder, and does nothing without a simulator controller.
     */
    private void deleteSelectRows() {
        if (m_pSimCtrl == null) {
            return;
        }
        // Selected indexes are view indexes; converting each to the model index keeps deletion
        // right when the table is sorted.
        int rows[] = tableIOPin.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = tableIOPin.convertRowIndexToModel(rows[i]);
        }
        // Sorting lets the loop remove from the highest model index down, so earlier removals
        // never shift rows still to be removed; with rows 2 and 5 selected, 5 goes first, then 2.
        Arrays.sort(rows);

        // Delete from last selected to first.
        for (int i = rows.length - 1; i >= 0; i--) {
            int selectedRow = rows[i];
            if (selectedRow >= 0) {
                IOPinTableModel dm = (IOPinTableModel) tableIOPin.getModel();
                if (!dm.getSignalString(selectedRow).equals(dm.MSG_NEW_PIN)) {
                    if (tableIOPin.isEditing()) {
                        // An open editor is stopped before removal so it does not write its value
                        // into a row that has moved or gone.
                        tableIOPin.getCellEditor().stopCellEditing();
                    }
                    dm.removeRow(selectedRow);
                }
            }
        }
    }

    /**
     * Dispatches the popup menu actions by comparing the event source with the three menu items.
     */
    class TablePopupActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JMenuItem menu = (JMenuItem) e.getSource();
            if (menu == menuItemNew) {
                // start editing the last row
                tableIOPin.editCellAt(((IOPinTableModel) tableIOPin.getModel()).getRowCount() - 1, 0);
            } else if (menu == menuItemDelete) {
                deleteSelectRows();
            } else if (menu == menuItemDeleteAll) {
                ((IOPinTableModel) tableIOPin.getModel()).ClearAll();
            }
        }
    }

    /**
     * Renders the pin name column; while in debug, a virtual (remappable) pin gets the crossover
     * icon and the remappable tooltip.
     */
    class PinNameComboBoxCell extends JLabel implements TableCellRenderer {

        protected DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

        final Color disableColor = UIManager.getColor("Table.gridColor");
        final Color enableColor = UIManager.getColor("textText");

        public void PinNameComboBoxCell() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            JLabel renderer;

            // The default renderer supplies selection and focus colours and returns the same label
            // on every call, so icon and tooltip are set or cleared on each path to avoid carrying
            // one row's look into the next.
            renderer = (JLabel) defaultRenderer.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            IOPinTableModel dm = (IOPinTableModel) tableIOPin.getModel();
            // Without a model or value the cell is blanked rather than showing the previous row's
            // text.
            if (dm == null || value == null) {
                renderer.setText(null);
                renderer.setIcon(null);
                return renderer;
            }

            // make sure the JComboBox can show up aligning with the text
            renderer.setHorizontalTextPosition(JLabel.LEFT);

            Pin pin = dm.getPin(row);
            renderer.setText((String) value);
            if ((projectTabs.bInDebug) && pin != null && pin.getIsVirtual()) {
                renderer.setToolTipText(STR_REMAPPABLE_PIN);
                renderer.setIcon(imagePPS);
            } else {
                renderer.setToolTipText(null);
                renderer.setIcon(null);
            }
            return renderer;
        }
    }

    /**
     * Renders entries of the pin name dropdown; the icon comes from the controller's PinDesc for
     * that name.
     */
    class PinNameComboBoxRenderer extends JLabel implements ListCellRenderer {

        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        public void PinNameComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

            // Colours are set from the list explicitly so the highlighted entry follows the
            // dropdown's selection colours.
            if (isSelected) {
                renderer.setBackground(list.getSelectionBackground());
                renderer.setForeground(list.getSelectionForeground());
            } else {
                renderer.setBackground(list.getBackground());
                renderer.setForeground(list.getForeground());
            }

            // make sure the JComboBox can show up aligning with the text
            renderer.setHorizontalTextPosition(JLabel.LEFT);

            renderer.setText((String) value);
            renderer.setFont(list.getFont());
            // getPinDesc may fail for an unknown name, and a null m_pSimCtrl raises a
            // NullPointerException here; either way the catch leaves the entry without an icon.
            try {
                SimulatorDataStore.PinDesc pin;
                pin = m_pSimCtrl.getPinDesc((String) value);
                if ((projectTabs.bInDebug) && pin.getIsVirtual()) {
                    renderer.setIcon(imagePPS);
                } else {
                    renderer.setIcon(null);
                }
            } catch (Exception e) {
                renderer.setIcon(null);
            }
            return renderer;
        }
    }

    /**
     * Renders the mode column: outside debug the cell is empty and has no tooltip, in debug it
     * shows the value and the model's mode tooltip for that row.
     */
    class PinModeCell extends JLabel implements TableCellRenderer {

        protected DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

        public void PinModeCell() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            JLabel renderer = (JLabel) defaultRenderer.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            if (projectTabs.bInDebug) {
                String tooltip = ((IOPinTableModel) tableIOPin.getModel()).getSignalModeTooltip(row);
                renderer.setToolTipText(tooltip);
                renderer.setText((String) value);
            } else {
                renderer.setToolTipText(null);
                renderer.setText(null);
            }
            return renderer;
        }
    }

    /**
     * Renders the value column: blank outside debug, voltage text for analog rows, and an LED icon
     * with 0 or 1 for digital rows.
     */
    class PinValueComboBoxCell extends JLabel implements TableCellRenderer {

        protected DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

        public void PinValueComboBoxCell() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            JLabel renderer;

            renderer = (JLabel) defaultRenderer.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            IOPinTableModel dm = (IOPinTableModel) tableIOPin.getModel();
            if (!projectTabs.bInDebug || dm == null || value == null) {
                renderer.setText(null);
                renderer.setIcon(null);
                return renderer;
            }

            int selectedIndex = -1;
            try {
                // convert a row-index from the view to an index into the model.
                // this may be required when the model is sorted (not view)
                int modelRow = tableIOPin.convertRowIndexToModel(row);
                // Analog rows show the value with a volt suffix, for example 3.3 becomes "3.3V",
                // and no icon.
                if (dm.isAnalog(modelRow)) {
                    renderer.setText(value.toString() + "V");
                    renderer.setIcon(null);
                    return renderer;
                }

                // A string value is matched against the LOW and HIGH names first, then parsed as
                // an integer, so "HIGH" gives index 1 and "0" gives index 0; a non-string value is
                // cast to PinState.
                if (value instanceof java.lang.String) {
                    String strValue = (String) value;
                    if (strValue.equals(Pin.PinState.LOW.toString())) {
                        selectedIndex = 0;
                    } else if (strValue.equals(Pin.PinState.HIGH.toString())) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex = Integer.parseInt((String) value);
                    }
                } else {
                    selectedIndex = (Pin.PinState) value == Pin.PinState.HIGH ? 1 : 0;
                }
            } catch (Exception e) {
                renderer.setText(null);
                renderer.setIcon(null);
                return renderer;
            }

            // The resolved index picks both the LED icon and the displayed text, keeping them in
            // step.
            ImageIcon icon = imageLEDs[selectedIndex];
            renderer.setIcon(icon);
            renderer.setText(pinValues[selectedIndex]);
            return renderer;
        }
    }

    /**
     * Renders the 0 and 1 entries of the digital value dropdown, each with its LED icon; outside
     * debug the entries are blank.
     */
    class PinValueComboBoxRenderer extends JLabel implements ListCellRenderer {

        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        public void PinValueComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

            if (!projectTabs.bInDebug) {
                renderer.setText(null);
                renderer.setIcon(null);
                return renderer;
            }

            // Items are the strings from pinValues, so parsing yields the index into imageLEDs.
            int selectedIndex = Integer.parseInt((String) value);
            if (isSelected) {
                renderer.setBackground(list.getSelectionBackground());
                renderer.setForeground(list.getSelectionForeground());
            } else {
                renderer.setBackground(list.getBackground());
                renderer.setForeground(list.getForeground());
            }

            ImageIcon icon = imageLEDs[selectedIndex];
            renderer.setIcon(icon);
            renderer.setText((String) value);
            renderer.setFont(list.getFont());
            return renderer;
        }
    }

    /**
     * Moves a single row within the same table by drag and drop; the payload is just a row index
     * in a flavor private to this handler.
     */
    public class TableRowTransferHandler extends TransferHandler {

        private final DataFlavor localObjectFlavor
                = new DataFlavor(Integer.class, "Integer Row Index");
        private JTable table = null;

        public TableRowTransferHandler(JTable table) {
            this.table = table;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            assert (c == table);
            // Only the lead selected row travels, even when several are selected; -1 means nothing
            // was selected and importData rejects it.
            return new DataHandler(new Integer(table.getSelectedRow()),
                    localObjectFlavor.getMimeType());
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport info) {
            // A drop is accepted only onto this same table and with the private flavor; reading
            // the payload confirms the data is actually available.
            boolean b = info.getComponent() == table && info.isDrop()
                    && info.isDataFlavorSupported(localObjectFlavor);

            try {
                Integer rowFrom = (Integer) info.getTransferable().getTransferData(localObjectFlavor);
            } catch (UnsupportedFlavorException ex) {
                Exceptions.printStackTrace(ex);
                b = false;
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                b = false;
            }

            // The cursor shows whether the current drop point is accepted.
            table.setCursor(b ? DragSource.DefaultMoveDrop
                    : DragSource.DefaultMoveNoDrop);
            return b;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        /**
         * Reorders the model by moving the dragged row to the insert point, then selects it.
         */
        @Override
        public boolean importData(TransferHandler.TransferSupport info) {
            JTable target = (JTable) info.getComponent();
            JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
            int index = dl.getRow();
            int max = table.getModel().getRowCount();
            // An insert point outside 0 to the row count is treated as the end, and a drop at the
            // end is then rejected.
            if (index < 0 || index > max) {
                index = max;
            }
            target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            if (index == max) {
                return false;
            }

            try {
                Integer rowFrom = (Integer) info.getTransferable().getTransferData(localObjectFlavor);
                // The last row can't be dragged, and dragging onto its own position or with no
                // selection does nothing.
                if (rowFrom == max - 1) {
                    return false;
                }
                if ((rowFrom == -1) || (rowFrom == index)) {
                    return false;
                }
                Reorderable dm = ((Reorderable) table.getModel());
                dm.reorder(rowFrom, index);
                // Dropping below the source lowers the selected index by one: with rowFrom 1 and
                // insert point 4 the selection goes to row 3, where the moved row sits once it has
                // left its old place above.
                if (index > rowFrom) {
                    index--;
                }
                target.getSelectionModel().addSelectionInterval(index, index);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void exportDone(JComponent c, Transferable t, int act) {
            // Restores the normal cursor after a completed move, since canImport changed it during
            // the drag.
            if (act == TransferHandler.MOVE) {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Per-project state; a single instance lives in projectTabs and getProjectTab returns it for
     * any project, so its bInDebug flag is what every renderer and the value editor check.
     */
    class ProjectTab {

        Project project = null;
        boolean bInDebug = false;
        IOPinSession session = null;
        SimulatorController simCtrl = null;
        IOPinTableModel dataModel = null;

        /**
         * Returns the project directory path, or null while no project is set.
         */
        public String getprojectUUID() {
            String projectUUID = null;

            if (project != null) {
                projectUUID = project.getProjectDirectory().getPath();
            }
            return projectUUID;
        }
    };
    ProjectTab projectTabs = new ProjectTab();
    private JPanel jPanel1;
    private JScrollPane scrollPane;
    private IOPinTableModel dm;
    private JComboBox comboDigitalPinValue;
    private DefaultCellEditor dce;
    private TableCellRenderer valueRenderer;
    private JXTable tableIOPin;

    /**
     * initComponents must run before initUI, which configures the table and combos it creates; the
     * project sync at the end needs the model and table to exist.
     */
    public IOPinTopComponent() {
        initComponents();
        initUI();
        setName(NbBundle.getMessage(IOPinTopComponent.class, "CTL_IOPinTopComponent"));
        setToolTipText(NbBundle.getMessage(IOPinTopComponent.class, "HINT_IOPinTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));
        STR_REMAPPABLE_PIN = NbBundle.getMessage(IOPinTopComponent.class, "STR_REMAPPABLE_PIN");

        // save the signal setup when the main window closes
        WindowManager.getDefault().getMainWindow().addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent e) {

            }

            @Override
            public void windowClosing(WindowEvent e) {
                saveSetupToPreference();
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }
        });

        // Syncs with the hot or main project at creation; without one the window stays disabled.
        queryHotProject();
        if (m_activeProject == null) {
            enableButtonsBar(false);
            String strOpenProjectFirst = NbBundle.getMessage(IOPinTopComponent.class,
                    "MSG_SELECT_PORJECT_FIRST");
        }
        putClientProperty("TopComponentAllowDockAnywhere", Boolean.TRUE);
    }

    /**
     * Configures the table created by initComponents: selection, corner button, header and popup
     * menus, Delete key, row drag and drop, and each column's width, renderer and editor.
     */
    private void initUI() {
        tableIOPin.setRowSelectionAllowed(true);
        // Single-interval selection keeps the selection one contiguous range, which maybeShowPopup
        // reads through its first and last rows.
        tableIOPin.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        //the upper-right corner of the table scroll pane to hold a "change columns" button.
        JPanel buttonCorner = new JPanel();
        buttonChangeColumns = new JButton();
        buttonChangeColumns.addActionListener((java.awt.event.ActionEvent evt) -> {
            changeColumnsButtonPressed(evt);
        });
        buttonChangeColumns.setMargin(new Insets(0, 0, 0, 0));
        buttonChangeColumns.setVerticalAlignment(SwingConstants.TOP);
        buttonChangeColumns.setIcon(new ImageIcon(ImageUtilities.loadImage(VISIBLE_COL_PATH, true)));
        buttonCorner.setLayout(new GridLayout(1, 1));
        buttonCorner.add(buttonChangeColumns);
        // The change-columns button sits in the scroll pane's upper-right corner, kept present by
        // always showing the vertical scroll bar.
        scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, buttonCorner);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // A right click on the header opens the same column chooser as the corner button.
        tableIOPin.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    chooseColumns();
                }
            }
        });

        popupMenu = new JPopupMenu();
        menuItemNew = new JMenuItem(
                NbBundle.getMessage(IOPinTopComponent.class, "POPUP_NEWWATCH"));
        menuItemDelete = new JMenuItem(
                NbBundle.getMessage(IOPinTopComponent.class, "POPUP_DELETE"), KeyEvent.VK_DELETE);
        menuItemDeleteAll = new JMenuItem(
                NbBundle.getMessage(IOPinTopComponent.class, "POPUP_DELETEALL"));
        menuItemDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        TablePopupActionListener listener = new TablePopupActionListener();
        menuItemNew.addActionListener(listener);
        menuItemDelete.addActionListener(listener);
        menuItemDeleteAll.addActionListener(listener);
        popupMenu.add(menuItemNew);
        popupMenu.addSeparator();
        popupMenu.add(menuItemDelete);
        popupMenu.add(menuItemDeleteAll);

        // The popup is handled on both press and release because platforms differ in which of the
        // two reports the popup trigger.
        tableIOPin.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent event) {
                if (m_pSimCtrl == null) {
                    return;
                }
                if (SwingUtilities.isRightMouseButton(event)) {
                    if (event.getComponent() instanceof JTable) {
                        popupMenu.show(event.getComponent(), event.getX(),
                                event.getY());
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent event) {
                if (m_pSimCtrl == null) {
                    return;
                }
                maybeShowPopup(event);
            }

            // Adjusts the selection before the popup shows: with rows 2 to 4 selected, a right
            // click on row 3 keeps 2 to 4, a click on row 6 selects only 6, and a click below the
            // rows clears the selection.
            void maybeShowPopup(MouseEvent event) {
                Point point = event.getPoint();
                int currentRow = tableIOPin.rowAtPoint(point);
                int alreadySelectedRows[] = tableIOPin.getSelectedRows();
                int numRowsAlreadySelected = alreadySelectedRows.length;
                if (numRowsAlreadySelected == 0) {
                    if (currentRow < 0 || currentRow >= tableIOPin.getRowCount()) {
                        tableIOPin.clearSelection();
                    } else {
                        tableIOPin.setRowSelectionInterval(currentRow, currentRow);
                    }
                } else if (currentRow >= alreadySelectedRows[0]
                        && currentRow <= alreadySelectedRows[numRowsAlreadySelected - 1]) {
                    tableIOPin.setRowSelectionInterval(alreadySelectedRows[0],
                            alreadySelectedRows[numRowsAlreadySelected - 1]);
                } else {
                    if (currentRow == -1) {
                        tableIOPin.clearSelection();
                    } else {
                        tableIOPin.setRowSelectionInterval(currentRow, currentRow);
                    }
                }

                if (event.isPopupTrigger()) {
                    if (event.getComponent() instanceof JTable) {
                        popupMenu.show(event.getComponent(), event.getX(),
                                event.getY());
                    }
                }

            }
        });

        // The binding is active while the table or any component inside it has focus, so Delete
        // also works while a cell editor is focused; deleteSelectRows stops that editor first.
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        InputMap inputMap = tableIOPin.getInputMap(condition);
        ActionMap actionMap = tableIOPin.getActionMap();

        String STR_DELETE = NbBundle.getMessage(IOPinTopComponent.class, "STR_DELETE");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), STR_DELETE);
        actionMap.put(STR_DELETE, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteSelectRows();
            }
        });

        // INSERT_ROWS makes drop locations fall between rows, which is what
        // TableRowTransferHandler.importData treats as the insert point.
        tableIOPin.setDragEnabled(true);
        tableIOPin.setDropMode(DropMode.INSERT_ROWS);
        tableIOPin.setTransferHandler(
                new TableRowTransferHandler(tableIOPin));

        // Overrides the AUTO_RESIZE_OFF set in initComponents, since initUI runs after it.
        tableIOPin.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumnModel colModel = tableIOPin.getColumnModel();

        // The pin name column renders with PinNameComboBoxCell and edits through comboSignals.
        jTableColumnExt[0] = tableIOPin.getColumnExt(0);
        jTableColumnExt[0].setPreferredWidth(COLWIDTH_PIN);
        jTableColumnExt[0].setCellRenderer(new PinNameComboBoxCell());
        jTableColumnExt[0].setCellEditor(new DefaultCellEditor(comboSignals));
        imagePPS = new ImageIcon(ImageUtilities.loadImage(PPS_PATH, true));
        comboSignals.setRenderer(new PinNameComboBoxRenderer());

        jTableColumnExt[1] = tableIOPin.getColumnExt(1);
        jTableColumnExt[1].setPreferredWidth(COLWIDTH_MODE);
        jTableColumnExt[1].setCellRenderer(new PinModeCell());

        jTableColumnExt[2] = tableIOPin.getColumnExt(2);
        jTableColumnExt[2].setPreferredWidth(COLWIDTH_VALUE);
        jTableColumnExt[2].setCellRenderer(new PinValueComboBoxCell());
        // The text field editor is reached only for analog rows; the table's getCellEditor returns
        // the 0/1 combo for digital rows and no editor outside debug.
        jTableColumnExt[2].setCellEditor(new DefaultCellEditor(new JTextField()));
        imageLEDs = new ImageIcon[2];
        imageLEDs[0] = new ImageIcon(ImageUtilities.loadImage(LED0_PATH, true));
        imageLEDs[0].setDescription(pinValues[0]);
        // Items are added in icon order so PinValueComboBoxRenderer can parse an item as its icon
        // index.
        comboDigitalPinValue.addItem(pinValues[0]);
        imageLEDs[1] = new ImageIcon(ImageUtilities.loadImage(LED1_PATH, true));
        imageLEDs[1].setDescription(pinValues[1]);
        comboDigitalPinValue.addItem(pinValues[1]);
        PinValueComboBoxRenderer renderer = new PinValueComboBoxRenderer();
        comboDigitalPinValue.setRenderer(renderer);
        // Two rows show both values without a scroll bar.
        comboDigitalPinValue.setMaximumRowCount(2);

        jTableColumnExt[3] = tableIOPin.getColumnExt(3);
        // Owner column: in debug the tooltip lists the pin's aliases and owner from the model;
        // outside debug text and tooltip are cleared.
        jTableColumnExt[3].setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                JLabel c = (JLabel) super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
                if (projectTabs.bInDebug) {
                    String tooltip = ((IOPinTableModel) tableIOPin.getModel()).getPinAliasesAndOwner(row);
                    c.setToolTipText(tooltip);
                } else {
                    c.setToolTipText(null);
                    c.setText(null);
                }
                return c;
            }
        });
    }

    private void changeColumnsButtonPressed(ActionEvent evt) {
        chooseColumns();
    }

    /**
     * Shows a modal column selection dialog; nothing changes unless it closes with OK, after which
     * columns 1 to 3 follow the new flags and packAll refits the widths.
     */
    private void chooseColumns() {
        if (m_pSimCtrl == null) {
            return;
        }
        ResourceBundle bundle = NbBundle.getBundle(ColumnSelectPanel.class);
        ColumnSelectPanel panel = new ColumnSelectPanel(visible);
        DialogDescriptor dd = new DialogDescriptor(panel, bundle.getString("CTL_ColumnSelect_Title"), true, DialogDescriptor.OK_CANCEL_OPTION, null, DialogDescriptor.DEFAULT_ALIGN, null, null);
        panel.setDialogDescriptor(dd);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.dispose();
        if (dd.getValue() != DialogDescriptor.OK_OPTION) {
            return;
        }

        visible = panel.getVisible();
        jTableColumnExt[1].setVisible(visible[1]);
        jTableColumnExt[2].setVisible(visible[2]);
        jTableColumnExt[3].setVisible(visible[3]);
        tableIOPin.packAll();
    }

    /**
     * Refills the pin name dropdown from the current controller; with no controller the dropdown
     * is left empty.
     */
    private void refreshCombos() {
        comboSignals.removeAllItems();
        if (m_pSimCtrl != null) {
            ArrayList<String> pins = m_pSimCtrl.getPinsNoPPS();
            for (int i = 0; i < pins.size(); i++) {
                comboSignals.addItem(pins.get(i));
            }
        }
    }

    /**
     * Creates the table, the value combo and its editor, the table model and the layout; the
     * JXTable subclass ties enablement, editing and text colour to the simulator controller and
     * debug state.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        scrollPane = new JScrollPane();
        comboDigitalPinValue = new JComboBox<>();
        dce = new DefaultCellEditor(comboDigitalPinValue);
        tableIOPin = new JXTable() {
            final Color disableColor = UIManager.getColor("Table.gridColor");
            final Color enableColor = UIManager.getColor("textText");

            // Reporting disabled while no controller exists keeps the table inert regardless of
            // setEnabled calls.
            @Override
            public boolean isEnabled() {
                if (m_pSimCtrl == null) {
                    return false;
                }
                return super.isEnabled();
            }

            // Editors are chosen by model column and row so the decision stays right when the view
            // is sorted or columns are hidden.
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                //use the convert column and row methods to get indices in the underlying model.
                int modelColumn = convertColumnIndexToModel(column);
                int modelRow = convertRowIndexToModel(row);
                try {
                    if (modelColumn == 2) {
                        // A null editor makes JTable refuse to edit the cell, so values are only
                        // editable during debug.
                        if (!projectTabs.bInDebug) {
                            return null;
                        }
                        if (!dm.isAnalog(modelRow)) {
                            return dce;
                        }
                    }
                    return super.getCellEditor(row, column);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int Index_row, int Index_col) {
                // Text is drawn greyed with the grid colour while there is no simulator
                // controller.
                Component comp = super.prepareRenderer(renderer, Index_row, Index_col);
                if (m_pSimCtrl != null) {
                    comp.setForeground(enableColor);
                } else {
                    comp.setForeground(disableColor);
                }
                return comp;
            }
        };

        setBackground(new Color(238, 238, 238));
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        jPanel1.setPreferredSize(new Dimension(646, 260));

        // One model instance serves every project; resetIOPinDataStore resets and refills it when
        // the simulator store changes.
        dm = new IOPinTableModel();
        tableIOPin.setModel(dm);
        tableIOPin.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        tableIOPin.setDragEnabled(true);
        tableIOPin.setGridColor(SystemColor.controlHighlight);
        scrollPane.setViewportView(tableIOPin);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
        );

        add(jPanel1);
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files
     * only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized IOPinTopComponent getDefault() {
        if (instance == null) {
            instance = new IOPinTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the IOPinTopComponent instance. Never call {@link #getDefault}
     * directly!
     */
    public static synchronized IOPinTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(IOPinTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            // Falling back to the singleton keeps callers working even when the window system does
            // not know this component.
            return getDefault();
        }
        if (win instanceof IOPinTopComponent) {
            return (IOPinTopComponent) win;
        }
        Logger.getLogger(IOPinTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Always persisted so the window system restores it with the rest of the layout.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // TopComponent opened
        super.componentOpened();

        // Listens for hot project and open project changes and for debugger sessions and engines;
        // componentClosed removes the same four listeners.
        HotProject.addPropertyChangeListener(this);
        OpenProjects.getDefault().addPropertyChangeListener(this);
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_DEBUGGER_ENGINES, this);
        // A session started before the window opened is taken up as if it had just been added, so
        // its rows show their pins' mode and value now rather than from the next session on.
        for (Session session : DebuggerManager.getDebuggerManager().getSessions()) {
            sessionAdded(session);
        }
    }

    @Override
    public boolean canClose() {
        return super.canClose();
    }

    @Override
    public void componentClosed() {
        // TopComponent closed
        HotProject.removePropertyChangeListener(this);
        OpenProjects.getDefault().removePropertyChangeListener(this);
        DebuggerManager.getDebuggerManager().removeDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
        DebuggerManager.getDebuggerManager().removeDebuggerListener(DebuggerManager.PROP_DEBUGGER_ENGINES, this);
        // Clearing the map drops the per-project IOPinSession listeners, so sessionAdded creates
        // fresh ones after reopening.
        sessions.clear();
    }

    void writeProperties(Properties p) {
        // Only a format version is stored; the pin setup is kept through PersistenceManager
        // instead.
        p.setProperty("version", "1.0");
    }

    /**
     * Returns the current singleton field, which is null if getDefault has not run.
     */
    Object readProperties(Properties p) {
        if (instance == null) {
        }
        return instance;
    }

    /**
     * Reads back the version written by writeProperties.
     */
    private void readPropertiesImpl(Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Picks the hot project, else the main project, and syncs to it; with neither, the customizer
     * listener is detached.
     */
    private void queryHotProject() {
        Project proj = HotProject.getProject();
        if (proj == null) {
            proj = OpenProjects.getDefault().getMainProject();
        }
        if (proj != null) {
            SyncHotProjectData(proj);
        } else if (mcp != null) {
            mcp.removeActionListener(this);
            mcp = null;
        }
    }

    /**
     * Returns false for a null project or for the project already active, and true after
     * switching.
     */
    private boolean SyncHotProjectData(Project project) {
        if (project == null) {
            return false;
        }

        // The current tab's controller is refreshed even when the project is unchanged.
        refreshAllProjectTabs();

        if (project.equals(m_activeProject)) {
            return false;
        }

        // Detach from the previous debugger.
        if (mdbDebug != null) {
            mdbDebug.Detach(this, null);
        }

        // For a new configuration, start a new session in the IOPin. The IOPin will maintain the new signal setup.
        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            mdbSession = assemblyProvider.getAssembly();
            if (mdbSession != null) {
                mdbDebug = mdbSession.getLookup().lookup(Debugger.class);
                if (mdbDebug != null) {
                    mdbDebug.Attach(this, null);
                }

                // Outside debug the old project's setup is saved while m_activeProject still names
                // it, then the new project becomes active and its data store and setup are loaded;
                // swapping these steps would store the old rows under the new project.
                if (!projectTabs.bInDebug) {
                    saveSetupToPreference();
                    m_activeProject = project;
                    resetIOPinDataStore(project);
                    if (dataStore != null) {
                    }
                }
            }
        }
        // The customizer listener moves to the synced project; queryHotProject removes it when no
        // project is found.
        if (mcp != null) {
            mcp.removeActionListener(this);
        }
        mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
        if (mcp != null) {
            mcp.addActionListener(this);
        }
        return true;
    }

    @Override
    public void Update(Object what) {
        // Only ToolEvents are handled; on HALT an open cell edit is committed before halt
        // listeners are told.
        if (what instanceof ToolEvent) {
            m_toolEventState = ((ToolEvent) what).GetEvent();
            switch (m_toolEventState) {
                case HALT:
                    ProjectTab projectTab = getProjectTab(m_activeProject);
                    if (tableIOPin.isEditing()) {
                        tableIOPin.getCellEditor().stopCellEditing();
                    }
                    firePropertyChanges(new PropertyChangeEvent(this, PROP_DEBUG_HALT, null, null));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    /**
     * Listeners are read as a snapshot from pcs, so one added or removed during delivery does not
     * disturb the loop.
     */
    synchronized private void firePropertyChanges(PropertyChangeEvent evt) {
        for (PropertyChangeListener pcl : pcs.getPropertyChangeListeners()) {
            if (pcl != null) {
                pcl.propertyChange(evt);
            }
        }
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // After OK or APPLY in the project customizer, clearing the active project makes
        // queryHotProject resync the same project and look up its tool and data store again.
        if (e.getActionCommand().equals("OK") || e.getActionCommand().equals("APPLY")) {
            m_activeProject = null;
            queryHotProject();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {
            // Property names are compared ignoring case; a hot project change syncs to the new
            // project and is passed on, and an open-projects change only refreshes the project
            // tab.
            if (evt.getPropertyName().compareToIgnoreCase("hot.project") == 0) {
                Object obj = evt.getSource();
                if (obj instanceof HotProject) {
                    SyncHotProjectData(((HotProject) obj).getHotProject());
                }
                firePropertyChanges(evt);
            } else {
                if (evt.getPropertyName().compareToIgnoreCase(OpenProjects.PROPERTY_OPEN_PROJECTS) == 0) {
                    refreshAllProjectTabs();
                }
            }
        }
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @return the initial array of Breakpoints
     */
    @Override
    public Breakpoint[] initBreakpoints() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param brkpnt a new added Breakpoint
     */
    @Override
    public void breakpointAdded(Breakpoint brkpnt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param brkpnt a removed Breakpoint
     */
    @Override
    public void breakpointRemoved(Breakpoint brkpnt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     */
    @Override
    public void initWatches() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param watch a new added Watch
     */
    @Override
    public void watchAdded(Watch watch) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param watch a removed Watch
     */
    @Override
    public void watchRemoved(Watch watch) {
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param session new Session
     */
    @Override
    public void sessionAdded(Session session) {
        // Acts only for a session started on the current hot project, found through the session's
        // ProjectActionEvent, and keeps one IOPinSession per project.
        Project project = HotProject.getProject();
        if (project != null) {
            ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(project)) {
                IOPinSession s = sessions.get(project);
                if (s == null) {
                    s = new IOPinSession();
                    sessions.put(project, s);
                }
                final IOPinSession ios = s;
                // The table and its model change on the event thread only, as the debugger
                // manager may call this on its own thread.
                SwingUtilities.invokeLater(() -> {
                    if (tableIOPin.isEditing()) {
                        tableIOPin.getCellEditor().stopCellEditing();
                    }
                    // Saves and resyncs before reading m_pSimCtrl, so the debug flag is decided
                    // from the controller of the project just synced.
                    saveSetupToPreference();
                    m_activeProject = null;
                    queryHotProject();
                    ProjectTab projectTab = getProjectTab(project);
                    assert (projectTab != null);
                    projectTab.session = ios;
                    projectTab.simCtrl = m_pSimCtrl;
                    // With a controller the tab and model go into debug mode and the non-debug
                    // buttons are disabled; without one the table is disabled.
                    if (m_pSimCtrl != null) {
                        // register project is in debug
                        projectTab.bInDebug = true;
                        projectTab.dataModel = ((IOPinTableModel) tableIOPin.getModel());
                        projectTab.dataModel.setInDebug(true);
                        enableNonDebugButtons(false);
                    } else {
                        projectTab.bInDebug = false;
                        projectTab.dataModel = null;
                        ((IOPinTableModel) tableIOPin.getModel()).setInDebug(false);
                        enableIOPinGUI(false);
                    }
                });
            }
        }
    }

    /**
     * Ignores its argument and returns the single shared tab.
     */
    private ProjectTab getProjectTab(Project project) {
        return projectTabs;
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param session removed Session
     */
    @Override
    public void sessionRemoved(Session session) {
        // The session ends on the debugger's finish thread, while the table may be painting: its
        // model and sorter change on the event thread only, or the paint asks for rows gone.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> sessionRemoved(session));
            return;
        }
        Project project = HotProject.getProject();
        if (project != null) {
            // The setup is saved before the debug flag is cleared and the model is refreshed, so
            // mode and value cells blank out and the table resyncs to the hot project.
            saveSetupToPreference();
            ProjectTab projectTab = getProjectTab(project);
            projectTab.bInDebug = false;
            ((IOPinTableModel) tableIOPin.getModel()).setInDebug(false);
            if (tableIOPin.isEditing()) {
                tableIOPin.getCellEditor().stopCellEditing();
            }
            ((IOPinTableModel) tableIOPin.getModel()).fireTableDataChanged();

            m_activeProject = null;
            queryHotProject();
            enableNonDebugButtons(true);
        }
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param engine new DebuggerEngine
     */
    @Override
    public void engineAdded(DebuggerEngine engine) {
        // Attaches the project's IOPinSession, created in sessionAdded, to the engine's actions
        // manager so debugger actions reach it.
        Project pjt = HotProject.getProject();
        if (pjt != null) {
            ProjectActionEvent pae = engine.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                IOPinSession s = sessions.get(pjt);
                engine.getActionsManager().addActionsManagerListener(s);
            }
        }
    }

    /**
     * Implementation of
     *
     * @DebuggerManagerListener.
     *
     * @param engine removed DebuggerEngine
     */
    @Override
    public void engineRemoved(DebuggerEngine engine) {
        // Detaches the IOPinSession of the engine's project, if one is registered.
        Project pjt = engine.lookupFirst(null, ProjectActionEvent.class).getProject();
        IOPinSession s = sessions.get(pjt);
        if (s != null) {
            engine.getActionsManager().removeActionsManagerListener(s);
        }
    }

    /**
     * Receives debugger actions for a project through the engine's actions manager; the action's
     * string form identifies a reset.
     */
    class IOPinSession implements ActionsManagerListener {

        @Override
        public void actionPerformed(Object action) {
            if (action.toString().equals("reset")) {
                ProjectTab projectTab = getProjectTab(m_activeProject);
            }
        }

        @Override
        public void actionStateChanged(Object action, boolean enabled) {
        }

    }
    /**
     * One IOPinSession per project, filled by sessionAdded and cleared when the window closes.
     */
    private Map<Project, IOPinSession> sessions = new HashMap<>();

    private void enableButtonsBar(boolean state) {
    }

    private void enableNonDebugButtons(boolean state) {
    }

    /**
     * Sets the table's enabled and focusable state and forwards it to the buttons bar; the table
     * still reports itself disabled while no controller exists.
     */
    private void enableIOPinGUI(boolean state) {
        tableIOPin.setEnabled(state);
        tableIOPin.setFocusable(state);
        enableButtonsBar(state);
    }

    /**
     * Starts disabled and lets the project sync enable the table when a simulator is found.
     */
    private void initTable() {
        enableIOPinGUI(false);
        queryHotProject();
    }

    /**
     * Refreshes only the single tab, for the project it last recorded.
     */
    private void refreshAllProjectTabs() {
        Project p = projectTabs.project;
        refreshProjectSimulatorController(p);
    }

    private void refreshProjectSimulatorController(Project p) {
        // Only a MakeProject whose assembly tool is named "simulator", compared ignoring case,
        // gets a new controller; another tool clears the tab's controller. The result goes to the
        // tab, not to m_pSimCtrl.
        if (p instanceof MakeProject) {
            ProjectTab tab = getProjectTab(p);
            if (tab != null) {
                tab.project = p;
                AssemblyProvider assemblyProvider = p.getLookup().lookup(AssemblyProvider.class);
                if (assemblyProvider != null) {
                    Assembly assembly = assemblyProvider.getAssembly();
                    if (assembly != null) {
                        String debugToolName = assembly.GetToolName();
                        if (debugToolName.equalsIgnoreCase("simulator")) {
                            Simulator sim = assembly.getLookup().lookup(Simulator.class);
                            if (sim instanceof Simulator) {
                                SimulatorDataStore ds = sim.getDataStore();
                                if (ds instanceof SimulatorDataStore) {
                                    SimulatorController simCtrl = new SimulatorController(sim, ds);
                                    FileObject fo = p.getProjectDirectory();
                                    if (fo != null) {
                                        simCtrl.setProjectDirectory(fo.getPath());
                                    }
                                    tab.simCtrl = simCtrl;
                                    enableIOPinGUI(true);
                                    enableNonDebugButtons(!tab.bInDebug);
                                }
                            }
                        } else {
                            tab.simCtrl = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the controller only when the simulator's data store differs from the one held; with
     * the same store the table keeps its rows, and a non-simulator tool disables the table and
     * drops the controller.
     */
    private void resetIOPinDataStore(Project project) {
        if (mdbSession != null) {
            String m_DebugToolName = mdbSession.GetToolName();

            if (m_DebugToolName.equalsIgnoreCase("simulator")) {
                Simulator sim = mdbSession.getLookup().lookup(Simulator.class);

                if (sim instanceof Simulator) {
                    SimulatorDataStore ds = sim.getDataStore();
                    if (dataStore != ds) {
                        if (ds instanceof SimulatorDataStore) {
                            dataStore = ds;
                            m_pSimCtrl = new SimulatorController(sim, dataStore);
                            if (project != null) {
                                FileObject fo = project.getProjectDirectory();
                                if (fo != null) {
                                    m_pSimCtrl.setProjectDirectory(fo.getPath());
                                }
                            }
                            // Resetting the model to the new controller comes before refreshing
                            // the dropdown and enabling the table, which both use that controller.
                            dm.Reset(m_pSimCtrl);
                            refreshCombos();
                            enableIOPinGUI(true);// Must follows dm.Reset()

                            // Restore signal setup from custom options model.
                            String setup = PersistenceManager.getSetup(project);
                            // An empty stored setup leaves the freshly reset model as it is.
                            if (!setup.isEmpty()) {
                                BufferedReader reader = new BufferedReader(new StringReader(setup));
                                dm.loadSetup(reader);
                            }
                            ProjectTab projectTab = getProjectTab(project);
                            if (projectTab != null) {
                                projectTab.project = project;
                                projectTab.simCtrl = m_pSimCtrl;
                                enableNonDebugButtons(!projectTab.bInDebug);
                            }
                        } else {
                            dataStore = null;
                        }
                    }
                }
            } else {
                enableIOPinGUI(false);
                dataStore = null;
                m_pSimCtrl = null;
            }
        }
    }

    /**
     * Serializes the model's rows through getSetup and stores them under the active project; with
     * no active project nothing is saved.
     */
    private void saveSetupToPreference() {
        if (m_activeProject != null) {
            StringBuilder persistence = ((IOPinTableModel) tableIOPin.getModel()).getSetup();
            // Store signal setup to persistence manager.
            PersistenceManager.setSetup(m_activeProject, persistence.toString());
        }
    }

    /**
     * Loads the stored setup into the tab's model, which sessionAdded assigns when a session
     * starts with a controller; an empty setup loads nothing.
     */
    private void LoadSetupFromPreference(Project project) {
        String setup = PersistenceManager.getSetup(project);

        if (!setup.isEmpty()) {
            BufferedReader reader = new BufferedReader(new StringReader(setup));
            projectTabs.dataModel.loadSetup(reader);
        }
    }
}

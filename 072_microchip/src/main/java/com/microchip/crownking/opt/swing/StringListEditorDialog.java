/*
 * Runs a modal dialog for editing the string list of a StringListOption as a one-column table,
 * with buttons to delete, reorder and browse for file or directory paths. The constructors copy
 * the option's values into the shared strings list and add a blank row, then init builds the
 * widgets, lays them out and sets the file chooser's mode from the option's file and directory
 * flags. Button presses go through actionPerformed, which changes strings and tells Model.
 * SelectionListener enables buttons for the selected row, and the renderer marks invalid entries.
 * display blocks until the dialog closes, after which callers read commitChanges and getValue.
 */
package com.microchip.crownking.opt.swing;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.StringListOption;
import com.microchip.crownking.opt.util.PathRelativizer;
import com.microchip.crownking.opt.util.StringJoiner;
import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class StringListEditorDialog extends JDialog
                                    implements ActionListener, DialogBasedOptionEditor {
    private StringListOption stringListOption;
    /**
     * Working copy that the table edits in place. It normally holds a blank entry where new text
     * is typed; setValueAt appends a fresh one whenever none is left.
     */
    private List<String> strings;
    private String baseDir;
    /**
     * Set to true only by OK; Cancel leaves it false.
     */
    private boolean commitChanges = false;

    private JButton cancelButton;
    private JButton okButton;
    private JButton destroyButton;
    private JButton downButton;
    private JButton upButton;
    private JButton browseButton;
    private JScrollPane scrollPane;
    private StringTable table;
    private JTextPane browseInfo;
    private JPanel bottomPanel;

    private JFileChooser fileChooser;

    /**
     * Gap between widgets and the dialog's edges; padding is the gap between the top button row
     * and the table.
     */
    private static final int margin = 10;
    private static final int padding = 8;

    public StringListEditorDialog(Dialog owner, StringListOption stringListOption) {
        super(owner, stringListOption.getName(), true /* modal */);
        setSize(400, 300);
        // Set position to be one quarter down the parent's X and Y coordinates
        if (owner != null) {
            // For example, an owner at x=100 with width 400 puts this dialog at x=200.
            setLocation(owner.getX() + owner.getWidth()/4, owner.getY() + owner.getHeight()/4);
        }

        this.stringListOption = stringListOption;

        // Note defensive copy
        strings = new ArrayList<String>(stringListOption.getValues());
        // This trailing blank row gives a place to type a new entry, and createWidgets selects it
        // at start.
        strings.add("");

        // Must run after strings is filled, because createWidgets selects the last row of strings.
        init();
    }
    
    /**
     * Same setup as the Dialog constructor, for a Frame owner.
     */
    public StringListEditorDialog(Frame owner, StringListOption stringListOption) {
        super(owner, stringListOption.getName(), true /* modal */);
        setSize(400, 300);
        // Set position to be one quarter down the parent's X and Y coordinates
        if (owner != null) {
            setLocation(owner.getX() + owner.getWidth()/4, owner.getY() + owner.getHeight()/4);
        }

        this.stringListOption = stringListOption;

        // Note defensive copy
        strings = new ArrayList<String>(stringListOption.getValues());
        strings.add("");

        init();
    }

    /**
     * Indicate a base relative to which the paths in this are interpreted.
     */
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;

        // Add the relative paths widget only if the base is set
        if (this.baseDir != null) {
            // The browse action reads this accessory to decide whether to make the chosen path
            // relative; display installs a fresh one again before showing.
            fileChooser.setAccessory(new PathAccessory());
        }
    }
    
    /**
     * Indicate initial directory for file chooser
     */
    public void setInitialDir(String initialDir) {
    	File file = null;
    	if (initialDir != null) {
    		file = new File(initialDir);
    	}
    	// A null file makes JFileChooser fall back to the user's default directory.
    	fileChooser.setCurrentDirectory(file);
    }

    /**
     * Creates fileChooser, so setBaseDir and setInitialDir work only after construction.
     */
    private void init() {
        createWidgets();
        layoutWidgets();

        fileChooser = new JFileChooser();

        // When the option is neither a directory nor both file and directory, the chooser keeps
        // its default files-only mode.
        if (stringListOption.isFile() && stringListOption.isDirectory()) {
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        } else if (stringListOption.isDirectory()) {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Model model = (Model)table.getModel();

        if (e.getActionCommand().equals("cancel")) {
            setVisible(false);

        } else if (e.getActionCommand().equals("ok")) {

            // Ends any cell edit so the typed text reaches strings through setValueAt before the
            // dialog closes.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }

            commitChanges = true;
            setVisible(false);

        } else if (e.getActionCommand().equals("destroy")) {
            // The index is kept so the same position can be selected again after the structure
            // change clears the selection. With 3 strings and row 2 removed, the size becomes 2
            // and row steps back to 1.
            int row = table.getSelectedRow();

            strings.remove(table.getSelectedRow());

            model.fireTableStructureChanged();

            if (strings.size() > 0) {
                if (row >= strings.size()) {
                    row--;
                }
                table.setRowSelectionInterval(row, row);
                table.setColumnSelectionInterval(0, 0);
            }

        } else if (e.getActionCommand().equals("down")) {
            // Read before the edit is committed: a commit that adds rows clears the selection.
            int row = table.getSelectedRow();

            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }

            // Down is enabled only when row is below the last index, so row + 1 exists; the two
            // entries trade places.
            String s = strings.get(row);
            strings.set(row, strings.get(row + 1));
            strings.set(row + 1, s);

            model.fireTableDataChanged();

            table.setRowSelectionInterval(row + 1, row + 1);
            table.setColumnSelectionInterval(0, 0);

        } else if (e.getActionCommand().equals("up")) {
            // Read before the edit is committed, as in the down case; Up is enabled only for row >
            // 0, so row - 1 exists.
            int row = table.getSelectedRow();

            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }

            String s = strings.get(row);
            strings.set(row, strings.get(row - 1));
            strings.set(row - 1, s);

            model.fireTableDataChanged();

            table.setRowSelectionInterval(row - 1, row - 1);
            table.setColumnSelectionInterval(0, 0);

        } else if (e.getActionCommand().equals("browse")) {

            // The edit is committed first because a commit that adds rows clears the selection, so
            // the row is read only afterwards.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }

            int row = table.getSelectedRow();

            // With no usable selection, a blank row is appended and selected to receive the chosen
            // path.
            if (row < 0 || row >= strings.size()) {
                strings.add("");
                model.fireTableStructureChanged();
                row = strings.size() - 1;
                table.setRowSelectionInterval(row, row);
                table.setColumnSelectionInterval(0, 0);
            }

            // Blocks until the chooser closes; only an approved choice writes a path.
            int dismissalCode = fileChooser.showOpenDialog(this);
            if (JFileChooser.APPROVE_OPTION == dismissalCode) {
                String path = fileChooser.getSelectedFile().getPath();

                // Relativize the path, if requested
                if (baseDir != null) {
                    // A PathAccessory is installed whenever baseDir is non-null, by setBaseDir and
                    // display, so the cast matches.
                    PathAccessory accessory = (PathAccessory)fileChooser.getAccessory();
                    if (accessory.isRelative()) {
                        path = PathRelativizer.convert(baseDir, path, File.separator);
                    }
                }

                // The row count is unchanged here, so a data change is enough to repaint.
                strings.set(row, path);

                model.fireTableDataChanged();
            }
        }
    }

    public void display() {
        // The focus request is queued with invokeLater because setVisible(true) on this modal
        // dialog does not return until it closes; the queued task runs once the dialog is showing.
        class TableFocuser implements Runnable {
            public void run() {
                table.requestFocusInWindow();
            }
        }
        SwingUtilities.invokeLater(new TableFocuser());

        if (baseDir != null) {
            fileChooser.setAccessory(new PathAccessory());
        }

        // Blocks until the dialog is dismissed
        setVisible(true);
    }

    public boolean commitChanges() {
        return commitChanges;
    }

    /**
     * Joins with ";", the same separator that setValueAt splits on, so no single entry can hold a
     * semicolon.
     */
    public String getValue() {
        return StringJoiner.join(strings, ";");
    }

    private class SelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Skips events fired while the selection is still changing and handles only the final
            // one.
            if (e.getValueIsAdjusting()) {
                return;
            }
            Model model = (Model)table.getModel();

            int row = table.getSelectedRow();

            // Destroy is enabled only for a non-empty row, so the blank entry row cannot be
            // deleted by the button.
            destroyButton.setEnabled(row >= 0 && row < strings.size() && strings.get(row).length() > 0);
            // Down is disabled on the last row and Up on the first, which keeps the swaps in
            // actionPerformed in range.
            downButton.setEnabled(row >= 0 && row < strings.size() - 1);
            upButton.setEnabled(row > 0);
        }
    }

    /**
     * Returns a new renderer for every cell, so each cell starts with a fresh text field's colours
     * and border.
     */
    private class StringTable extends JTable {
        @Override
        public TableCellRenderer getCellRenderer(int row, int col) {
            return new TextFieldCellRenderer();
        }
    }

    private class TextFieldCellRenderer extends JTextField implements TableCellRenderer {
        /**
         * Reads strings by row instead of using obj, so the text shown always matches the working
         * list.
         */
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            }

            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    border = null;
                }
                if (border == null) {
                    border = new LineBorder(new Color(99, 130, 191));
                }
                setBorder(border);
            }

            // A blank row shows a hint in place of its text; the hint mentions Browse only when
            // the option is browsable.
            String s = strings.get(row);

            if (s.length() == 0) {
                if (stringListOption.isBrowsable()) {
                    setText("(Enter or 'Browse' string here)");
                } else {
                    setText("(Enter string here)");
                }
            } else {
                setText(s);

                Option.Validator validator = stringListOption.getValidator();
                // A non-empty string that fails the option's validator is drawn with a red
                // background and a "!!! " prefix; only the display changes, not strings.
                if (validator != null && !validator.isValid(s)) {
                    setBackground(Color.RED);
                    setText("!!! " + s);
                }
            }

            return this;
        }
    }

    /**
     * Headerless one-column model whose row count is always the current size of strings.
     */
    private class Model extends AbstractTableModel {
        @Override
        public String getColumnName(int col) {
            return "";
        }

        public int getRowCount() {
            return strings.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int col) {
            if (col == 0 && row >= 0 && row < strings.size()) {
                return strings.get(row);
            } else {
                return null;
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            if (col == 0 && row >= 0 && row < strings.size()) {
                // Input is split on runs of semicolons. For "a;;b;" the tokens are "a" and "b":
                // "a" replaces the row and "b" is inserted after it. Empty tokens, such as the one
                // a leading ";" produces, are skipped, so empty input leaves the row's old text in
                // place.
                String[] tokens = ((String)obj).split(";+");
                int tokensAdded = 0;
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i];
                    if (token.length() > 0) {
                        if (tokensAdded == 0) {
                            strings.set(row, token);
                        } else {
                            strings.add(row + tokensAdded, token);
                        }
                        tokensAdded++;
                    }
                }
                // If the edit filled the old blank row, a new blank row is appended, and counting
                // it makes the structure refresh below fire.
                if (!strings.contains("")) {
                    strings.add("");
                    tokensAdded++;
                }

                // A structure change is fired only when rows were added; a single replacement
                // keeps the same row count.
                if (tokensAdded > 1) {
                    fireTableStructureChanged();
                }
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 0 && row >= 0 && row < strings.size();
        }
    }

    /**
     * Each button sends its action command to actionPerformed. Destroy, Down and Up start disabled
     * until the selection listener enables them.
     */
    private void createWidgets() {
        cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        destroyButton = new JButton("Destroy");
        destroyButton.setEnabled(false);
        destroyButton.setActionCommand("destroy");
        destroyButton.addActionListener(this);
        getContentPane().add(destroyButton);

        downButton = new JButton("Down");
        downButton.setEnabled(false);
        downButton.setActionCommand("down");
        downButton.addActionListener(this);
        getContentPane().add(downButton);

        upButton = new JButton("Up");
        upButton.setEnabled(false);
        upButton.setActionCommand("up");
        upButton.addActionListener(this);
        getContentPane().add(upButton);

        browseButton = new JButton("Browse...");
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(this);
        if (!stringListOption.isBrowsable()) {
            browseButton.setVisible(false);
        }
        // The browse button is added even when hidden, because the top-row layout places it in the
        // chain.
        getContentPane().add(browseButton);

        table = new StringTable();
        table.setTableHeader(null);
        table.setRowHeight(table.getRowHeight() + 8);
        // Single selection lets getSelectedRow name the one row that each action works on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new SelectionListener());
        // The listener is added before the model and before the first selection, so the initial
        // selection sets the button states.
        table.setModel(new Model());
        // Selects the trailing blank row; strings is never empty here because the constructor
        // added that row.
        table.setRowSelectionInterval(strings.size() - 1, strings.size() - 1);
        table.setColumnSelectionInterval(0, 0);

        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane);

        browseInfo = new JTextPane();
        browseInfo.setContentType("text/html");
        browseInfo.setFont(browseButton.getFont());
        browseInfo.setEditable(false);
        browseInfo.setBackground(getBackground());
        // The dashed border is drawn only when the option has non-blank browse info.
        if (!stringListOption.getBrowseInfo().trim().isEmpty()) {
            browseInfo.setBorder(new WindowsBorders.DashedBorder(Color.GRAY, 1));
        }
        browseInfo.setMinimumSize(cancelButton.getPreferredSize());
        // Wraps the info in a font tag so the HTML pane matches the button font at a smaller size.
        browseInfo.setText("<font face=\""+browseButton.getFont().getFontName()+"\" size=\"-1\">" +
            stringListOption.getBrowseInfo() +
            "</font>");

        bottomPanel = new JPanel();
        getContentPane().add(bottomPanel);
        bottomPanel.add(browseInfo);
        bottomPanel.add(okButton);
        bottomPanel.add(cancelButton);
    }

    /**
     * Uses two SpringLayouts: one arranges the browse info, OK and Cancel inside bottomPanel, and
     * one places the button row, table and bottomPanel in the dialog.
     */
    private void layoutWidgets() {
        SpringLayout layout;

        // Create the spring layout
        layout = new SpringLayout();
        bottomPanel.setLayout(layout);

        // Put the buttons at the bottom
        int h = Math.max(cancelButton.getPreferredSize().height, browseInfo.getPreferredSize().height);
        // The panel's width is stretched by the outer layout's east and west constraints, so only
        // the height h matters; it is the taller of a button and the info pane.
        Dimension d = new Dimension(h, h);
        bottomPanel.setPreferredSize(d);
        bottomPanel.setMinimumSize(d);

        layout.putConstraint(SpringLayout.EAST, cancelButton, 0, SpringLayout.EAST, bottomPanel);
        layout.putConstraint(SpringLayout.SOUTH, cancelButton, 0, SpringLayout.SOUTH, bottomPanel);
        layout.putConstraint(SpringLayout.EAST, okButton, -margin, SpringLayout.WEST, cancelButton);
        layout.putConstraint(SpringLayout.SOUTH, okButton, 0, SpringLayout.SOUTH, bottomPanel);

        // The info pane fills the space from the panel's left edge up to a margin before OK, one
        // pixel inside the panel's top and bottom.
        layout.putConstraint(SpringLayout.EAST, browseInfo, -margin, SpringLayout.WEST, okButton);
        layout.putConstraint(SpringLayout.WEST, browseInfo, 0, SpringLayout.WEST, bottomPanel);
        layout.putConstraint(SpringLayout.NORTH, browseInfo, 1, SpringLayout.NORTH, bottomPanel);
        layout.putConstraint(SpringLayout.SOUTH, browseInfo, -1, SpringLayout.SOUTH, bottomPanel);

        // Create the spring layout
        layout = new SpringLayout();
        // JDialog passes setLayout on to its content pane, which is what the constraints below
        // refer to.
        setLayout(layout);

        layout.putConstraint(SpringLayout.EAST, bottomPanel, -margin, SpringLayout.EAST, getContentPane());
        layout.putConstraint(SpringLayout.WEST, bottomPanel, margin, SpringLayout.WEST, getContentPane());
        layout.putConstraint(SpringLayout.SOUTH, bottomPanel, -margin, SpringLayout.SOUTH, getContentPane());

        layout.putConstraint(SpringLayout.EAST, cancelButton, -margin, SpringLayout.EAST, getContentPane());
        layout.putConstraint(SpringLayout.SOUTH, cancelButton, -margin, SpringLayout.SOUTH, getContentPane());
        layout.putConstraint(SpringLayout.EAST, okButton, -8, SpringLayout.WEST, cancelButton);
        layout.putConstraint(SpringLayout.SOUTH, okButton, -margin, SpringLayout.SOUTH, getContentPane());

        // The top row runs left to right: Destroy starts at the margin and Down, Up and Browse
        // follow edge to edge.
        layout.putConstraint(SpringLayout.WEST, destroyButton, margin, SpringLayout.WEST, getContentPane());
        layout.putConstraint(SpringLayout.NORTH, destroyButton, margin, SpringLayout.NORTH, getContentPane());

        layout.putConstraint(SpringLayout.WEST, downButton, 0, SpringLayout.EAST, destroyButton);
        layout.putConstraint(SpringLayout.NORTH, downButton, margin, SpringLayout.NORTH, getContentPane());

        layout.putConstraint(SpringLayout.WEST, upButton, 0, SpringLayout.EAST, downButton);
        layout.putConstraint(SpringLayout.NORTH, upButton, margin, SpringLayout.NORTH, getContentPane());

        layout.putConstraint(SpringLayout.WEST, browseButton, 0, SpringLayout.EAST, upButton);
        layout.putConstraint(SpringLayout.NORTH, browseButton, margin, SpringLayout.NORTH, getContentPane());

        layout.putConstraint(SpringLayout.EAST, scrollPane, -margin, SpringLayout.EAST, getContentPane());
        layout.putConstraint(SpringLayout.SOUTH, scrollPane, -margin, SpringLayout.NORTH, bottomPanel);
        layout.putConstraint(SpringLayout.WEST, scrollPane, margin, SpringLayout.WEST, getContentPane());
        // The table stretches from padding below the button row down to a margin above
        // bottomPanel, so it takes all leftover height when the dialog resizes.
        layout.putConstraint(SpringLayout.NORTH, scrollPane, padding, SpringLayout.SOUTH, destroyButton);

        layout.putConstraint(SpringLayout.WEST, browseInfo, margin, SpringLayout.WEST, getContentPane());
        layout.putConstraint(SpringLayout.SOUTH, browseInfo, -margin, SpringLayout.SOUTH, getContentPane());
        layout.putConstraint(SpringLayout.EAST, browseInfo, -margin, SpringLayout.WEST, okButton);
    }
}

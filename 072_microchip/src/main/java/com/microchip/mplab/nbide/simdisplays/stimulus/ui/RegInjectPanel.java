/*
 * Swing panel that edits a table of register-injection rows, turns them into SCL stimulus code and
 * saves or reloads them as plain setup text. The table model `dm` holds the rows. Combo-box
 * editors supply the destination SFR, trigger, wrap and format values, and the filename column
 * opens a file chooser. `ToSCL`, `saveSetup` and `loadSetup` read or fill the same model row by
 * row. The controller held in `m_pStimCtrl` supplies the SFR list, the project directory,
 * address-to-name lookups and status messages, and `pageEnabled` decides whether edits that change
 * rows are allowed.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.mdbcore.simulator.scl.SCLHelper;
import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.IntegerCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.StringCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.defines.SCLSETUP;
import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.SCLGenerator;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.StimulusPage;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.TableOperator;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.RegInjectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

/**
 * Serves as table operator, stimulus page and SCL generator for one tab. Each entry point works on
 * the model `dm` rather than on the view.
 */
public class RegInjectPanel extends JPanel implements TableOperator, StimulusPage, SCLGenerator {
    /**
     * Set by `init` and `update`, and may stay null until then. `popUpFileChooser`, `ToSCL` and
     * `loadSetup` call it without a null check.
     */
    private StimulusController m_pStimCtrl = null;
    /**
     * Filled with SFR names by `refreshCombos` and used as the cell editor for the destination
     * column (1).
     */
    private JComboBox comboDest = new JComboBox();
    /**
     * Replaced in `initPage` by a box built from the model's trigger choices, so this initial
     * empty box is never shown. The same holds for the wrap and format boxes below.
     */
    private JComboBox comboTrigger = new JComboBox();
    private JComboBox comboWrap = new JComboBox();
    private JComboBox comboFormat = new JComboBox();

    /**
     * When false, `addRow`, `removeSelectedRows` and `clearAllContents` return at once. Only
     * `setTabEnabled` changes it.
     */
    private boolean pageEnabled = true;

    /** Constructor */
    public RegInjectPanel(StimulusController stimCtrl) {
        // Order matters: `initComponents` creates `regInjectTable` and `dm`, which `initPage`
        // uses. `init` stores the controller before `initPage`, so the first `refreshCombos` can
        // load the SFR names.
        initComponents();
        init(stimCtrl);
        initPage();
    }

    @Override
    public void init(StimulusController stimCtrl) {
        m_pStimCtrl = stimCtrl;
    }

    private void initPage() {
        // Cell editors
        regInjectTable.setDefaultEditor(String.class, new StringCellEditor());
        // Editors are chosen by column class, so they apply to every String or Integer column that
        // has no combo editor set below.
        regInjectTable.setDefaultEditor(Integer.class, new IntegerCellEditor());

        // Disable the auto-resize
        regInjectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Widths are set while auto-resize is off, so each preferred width is kept as given.
        TableColumnModel model = regInjectTable.getColumnModel();

        // Fill up the combo boxes
        refreshCombos();

        TableColumn col;
        col = model.getColumn(0);
        col.setPreferredWidth(50);
        col = model.getColumn(1);
        col.setPreferredWidth(80);
        col.setCellEditor(new DefaultCellEditor(comboDest));
        col = model.getColumn(2);
        col.setPreferredWidth(60);
        comboTrigger = new JComboBox(RegInjectTableModel.getTriggerChoices());
        col.setCellEditor(new DefaultCellEditor(comboTrigger));
        col = model.getColumn(3);
        col.setPreferredWidth(55);
        col = model.getColumn(4);
        col.setPreferredWidth(45);
        col = model.getColumn(5);
        col.setPreferredWidth(100);
        col = model.getColumn(6);
        col.setPreferredWidth(45);
        comboWrap = new JComboBox(RegInjectTableModel.getWrapChoices());
        col.setCellEditor(new DefaultCellEditor(comboWrap));
        col = model.getColumn(7);
        col.setPreferredWidth(45);
        comboFormat = new JComboBox(RegInjectTableModel.getFormatChoices());
        col.setCellEditor(new DefaultCellEditor(comboFormat));
        // Column 8 gets no preferred width. After the switch below to `AUTO_RESIZE_LAST_COLUMN`,
        // it takes up whatever width the table has left.
        col = model.getColumn(8);

        regInjectTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    }

    @Override
    public void update(StimulusController stimCtrl) {
        // Stores the new controller even when it is null. The model and combos are refreshed only
        // for a non-null controller.
        m_pStimCtrl = stimCtrl;
        // Update the dropdown boxes
        if (m_pStimCtrl != null) {
            dm.init(stimCtrl);
            refreshCombos();
            // Repaints so cells show values that the model's re-init may have changed.
            regInjectTable.repaint();
        }
    }

    private void refreshCombos() {
        // Clears the list first so that repeated calls do not pile up duplicate SFR names. With no
        // controller, the box stays empty.
        comboDest.removeAllItems();
        // populate the stimulus combo boxes with the SFR's
        if (m_pStimCtrl != null) {
            ArrayList<String> sfrs = m_pStimCtrl.getSFR();
            for (int i = 0; i < sfrs.size(); i++) {
                comboDest.addItem(sfrs.get(i));
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        guiRegInjectPage = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();

        // Created here so that `initPage` and the event handlers can rely on it.
        regInjectTable = new JXTable();

        setLayout(new java.awt.BorderLayout());

        guiRegInjectPage.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Puts the table in a scroll pane inside an inner panel, and both are centred so the table
        // fills the tab.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(452, 800));

        dm = new RegInjectTableModel();
        regInjectTable.setModel(dm);
        regInjectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        regInjectTable.setGridColor(new java.awt.Color(204, 204, 204));
        // With sorting off, view row indices match model rows. The mouse handler relies on this
        // when it passes `rowAtPoint` straight to the model.
        regInjectTable.setSortable(false);
        regInjectTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                regInjectTableMouseClicked(evt);
            }
        });
        regInjectTable.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                regInjectTableKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(regInjectTable);

        guiRegInjectPage.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        add(guiRegInjectPage, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A left click on the enabled table opens the file chooser only when it lands in the filename
     * column (5).
     */
    private void regInjectTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_regInjectTableMouseClicked
        if ((evt.getComponent().isEnabled() == true)
                && (evt.getButton() == java.awt.event.MouseEvent.BUTTON1)) {
            Point p = evt.getPoint();
            int row = regInjectTable.rowAtPoint(p);
            int col = regInjectTable.columnAtPoint(p);
            if (col == 5) {
                popUpFileChooser(row, col);
            }
        }
    }//GEN-LAST:event_regInjectTableMouseClicked

    private void regInjectTableKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_regInjectTableKeyTyped
        if ((evt.getComponent().isEnabled() == true) && (evt.getKeyChar() == ' ')) {
            // Keyboard path: a space typed while a cell is being edited uses the editing cell,
            // converted to model indices, to pick the row for the file chooser.
            int row = regInjectTable.convertRowIndexToModel(regInjectTable.getEditingRow());
            int col = regInjectTable.convertColumnIndexToModel(regInjectTable.getEditingColumn());
            if (col == 5) {
                popUpFileChooser(row, col);
            }
        }
    }//GEN-LAST:event_regInjectTableKeyTyped

    @Override
    public void addRow() {
        if (pageEnabled == false) {
            return;
        }
        int row = regInjectTable.getSelectedRow();
        // Cancels any open editor, so a pending edit is thrown away rather than written while the
        // rows change.
        if (regInjectTable.getCellEditor() != null) {
            regInjectTable.getCellEditor().cancelCellEditing();
        }
        dm.appendRow();
    }

    @Override
    public void removeSelectedRows() {
        if (pageEnabled == false) {
            return;
        }
        // For example, with rows 2 and 5 selected, row 5 is removed first, so index 2 still points
        // at the intended row.
        int[] rows = regInjectTable.getSelectedRows();
        if (regInjectTable.getCellEditor() != null) {
            // stop editing if required
            regInjectTable.getCellEditor().cancelCellEditing();
        }
        // iterate through indexes in reverse order
        // to avoid unwanted effects of renumbering due to deletion
        for (int i = rows.length - 1; i >= 0; i--) {
            dm.removeRow(rows[i]);
        }
    }

    private void popUpFileChooser(int row, int col) {
        // Acts only when the model allows editing that cell.
        if (dm.isCellEditable(row, col)) {
            JFileChooser c = new JFileChooser();
            String filename = dm.getFilenameString(row);

            // With no file yet, the chooser starts in the project directory; otherwise it
            // preselects the current file.
            if ((filename == null) || filename.isEmpty()) {
                String dir = m_pStimCtrl.getProjectDirectory();
                File file = new File(dir);
                c.setCurrentDirectory(file);
            } else {
                File file = new File(filename);
                c.setSelectedFile(file);
            }
            int rVal = c.showOpenDialog(RegInjectPanel.this);
            // On cancel, `filename` keeps its earlier value and is written back unchanged. If
            // resolving the canonical path fails, the cell is cleared to an empty string.
            if (rVal == JFileChooser.APPROVE_OPTION) {
                try {
                    filename = c.getSelectedFile().getCanonicalPath();
                } catch (IOException ex) {
                    filename = "";
                }
            }

            dm.setValueAt(filename, row, col);
            // Clears any status message left over from earlier.
            m_pStimCtrl.printStatusMessage("");
        }
    }

    @Override
    public void ToSCL(StringBuilder buf, int nIndent) {
        // Emits one block per row that has a destination. Rows with the "Message" trigger are
        // passed to `SCLHelper`, and any other row also needs a filename. A typical result is `L1:
        // process is`, `begin`, `triggerin("f", hex_mode, PORTA, 16#100#, true);`, `wait;`, `end
        // process L1;`, followed by a blank line.
        int nItem = dm.getRowCount();
        for (int i = 0; i < nItem; i++) {
            String strLabel = dm.getLabelString(i);
            String strDest = dm.getDestString(i);
            if (!strDest.isEmpty()) {
                boolean bIsProgVar = false;
                // Because `bIsProgVar` is fixed at false, only this SFR test decides whether the
                // destination is resolved further.
                boolean bIsSFR = (m_pStimCtrl.getSignalType(strDest) == StimulusController.Signal.Type.SFR);
                if (!bIsProgVar && !bIsSFR) {
                    // If the destination is not a known SFR, it is looked up as an address. For
                    // example, "2A" with a matching SFR name is replaced by that name; otherwise
                    // it becomes "16#2A#" and stays non-SFR.
                    String strSFR = m_pStimCtrl.AddrToSFRName(strDest);
                    if (!strSFR.isEmpty()) {
                        bIsSFR = true;
                        strDest = strSFR;
                    } else {
                        strDest = "16#" + strDest + "#";
                    }
                }
                String strBytes = dm.getWidthString(i);
                String strFilename = dm.getFilenameString(i);
                String strFormat = dm.getFormatString(i);
                String strRewind = dm.getWrapString(i);
                String strTrigger = dm.getTriggerString(i);
                String strPC = dm.getPCString(i);
                // An empty PC defaults to "0". A PC that is not a program label is wrapped too, so
                // "0" becomes "16#0#".
                if (strPC.isEmpty()) {
                    strPC = "0";
                }
                if (!m_pStimCtrl.isProgLabel(strPC)) {
                    strPC = "16#" + strPC + "#";
                }
                String strComments = dm.getCommentsString(i);

                // Check for Message Box
                if (strTrigger.compareTo("Message") == 0) {
                    // Message-box rows take a separate generator, with no PC, width or format.
                    SCLHelper.GenMBStimulusSCLCode(buf, nIndent, strLabel, strDest, strFilename, strRewind, strComments, null, false);
                } else {
                    if (!strFilename.isEmpty()) {
                        buf.append(SCLTOKEN.INDENT[nIndent])
                                .append("// ");
                        if (strComments.isEmpty()) {
                            buf.append("Register Injection")
                                    .append(SCLTOKEN.EOL);
                        } else {
                            buf.append(strComments)
                                    .append(SCLTOKEN.EOL);
                        }
                        buf.append(SCLTOKEN.INDENT[nIndent]);
                        if (!strLabel.isEmpty()) {
                            buf.append(strLabel);
                            buf.append(":")
                                    .append(" ");
                        }
                        buf.append("process")
                                .append(" ")
                                .append("is")
                                .append(SCLTOKEN.EOL);
                        buf.append(SCLTOKEN.INDENT[nIndent])
                                .append("begin")
                                .append(SCLTOKEN.EOL);
                        buf.append(SCLTOKEN.INDENT[nIndent + 1]);
                        // The "PC = " trigger gives `triggerin`, or `triggerin_gpr` when the
                        // destination is not an SFR. Every other trigger gives `accessin`.
                        if (strTrigger.equals("PC = ")) {
                            if (bIsSFR) {
                                buf.append("triggerin");
                            } else {
                                buf.append("triggerin_gpr");
                            }
                        } else {
                            buf.append("accessin");
                        }
                        buf.append("(");
                        buf.append("\"")
                                .append(strFilename)
                                .append("\"");
                        buf.append(",")
                                .append(" ");
                        // Maps the format column to a mode keyword. Any value other than Raw, Hex
                        // or SCL, including empty, falls back to `dec_mode`.
                        if (strFormat.equals("Raw")) {
                            buf.append("binary_mode");
                        } else if (strFormat.equals("Hex")) {
                            buf.append("hex_mode");
                        } else if (strFormat.equals("SCL")) {
                            buf.append("formatted_mode");
                        } else {
                            buf.append("dec_mode");
                        }

                        buf.append(",")
                                .append(" ");
                        buf.append(strDest);
                        buf.append(",")
                                .append(" ");
                        // Demand-triggered rows leave out the PC argument, so the argument list is
                        // shorter by one.
                        if (!strTrigger.equals("Demand")) {
                            buf.append(strPC)
                                    .append(",")
                                    .append(" ");
                        }
                        if (strRewind.equals("Yes")) {
                            buf.append("true");
                        } else {
                            buf.append("false");
                        }
                        // Only non-SFR destinations (named or raw addresses) get the byte-width
                        // argument, because an SFR's width is not passed.
                        if (bIsSFR == false) {
                            buf.append(",")
                                    .append(" ");
                            buf.append(strBytes);
                        }
                        buf.append(")")
                                .append(";")
                                .append(SCLTOKEN.EOL);
                        buf.append(SCLTOKEN.INDENT[nIndent + 1])
                                .append("wait")
                                .append(";")
                                .append(SCLTOKEN.EOL);
                        buf.append(SCLTOKEN.INDENT[nIndent]);
                        buf.append("end")
                                .append(" ")
                                .append("process");
                        if (!strLabel.isEmpty()) {
                            buf.append(" ")
                                    .append(strLabel);
                        }
                        buf.append(";")
                                .append(SCLTOKEN.EOL)
                                .append(SCLTOKEN.EOL);
                    }
                }
            }
        }
    }

    /**
     * Clear everything and reinitialize the GUI
     */
    @Override
    public void clearAllContents() {
        // A disabled page keeps its rows. `loadSetup` calls this too, so loading into a disabled
        // page adds to the existing rows instead of replacing them.
        if (pageEnabled == false) {
            return;
        }
        refreshCombos();
        dm.ClearAll();
    }

    /**
     * Enable/Disable the register injection tab
     * @param state True to enable
     */
    @Override
    public void setTabEnabled(boolean state) {
        pageEnabled = state;
        // The header turns light grey when disabled, so the state is visible even without a
        // selection.
        regInjectTable.setEnabled(state);
        regInjectTable.getTableHeader().setEnabled(state);
        regInjectTable.getTableHeader().setForeground((state == true ? Color.BLACK : Color.LIGHT_GRAY));
    }

    @Override
    public void saveSetup(StringBuilder buf) {
        // Writes a header line, then nine lines for each non-empty row in this order: label,
        // destination, trigger, PC, width, filename, format, wrap, comments. Each record ends with
        // "--", and "&" ends the section. `loadSetup` reads this exact layout back.
        buf.append("## STIMULUSFILE")
                .append(SCLSETUP.EOL);

        int nItem = dm.getRowCount();
        for (int i = 0; i < nItem; i++) {
            String stimFilename = dm.getFilenameString(i);
            if (dm.isEmptyRow(i) == false) {
                buf.append(dm.getLabelString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getDestString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getTriggerString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getPCString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getWidthString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getFilenameString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getFormatString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getWrapString(i))
                        .append(SCLSETUP.EOL);
                buf.append(dm.getCommentsString(i))
                        .append(SCLSETUP.EOL);
                buf.append("--")
                        .append(SCLSETUP.EOL);
            }
        }
        buf.append("&")
                .append(SCLSETUP.EOL);
    }

    @Override
    public void loadSetup(BufferedReader br, String SBSFileVersion) {
        try {
            String line;
            // Only the "v2.00.01" layout is parsed. Any other version leaves the table untouched.
            if (SBSFileVersion.compareTo("v2.00.01") == 0) {
                line = br.readLine();
                // Skips lines up to the section header written by `saveSetup`.
                while (!line.equals("## STIMULUSFILE")) {
                    line = br.readLine();
                }

                clearAllContents();

                int row = 0;

                // Stays 0, which is the label column; the other columns are written by fixed
                // index.
                int col = 0;
                line = br.readLine();
                while (!line.equals("&")) {
                    // Reads one nine-line record, and the line after it must be "--". The
                    // "(optional)" placeholder in the label or comments is stored as empty (null),
                    // as are blank lines.
                    while (!line.equals("--")) {
                        // Label
                        if ((line.equals("(optional)")) || (line.isEmpty())) {
                            line = null;
                        }
                        dm.setValueAt(line, row, col);

                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 1);
                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 2);

                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 3);

                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 4);

                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 5);

                        // Format
                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        // The file has format before wrap, so format goes to column 7 and wrap to
                        // column 6, the reverse of their column order.
                        dm.setValueAt(line, row, 7);

                        // Wrap
                        line = br.readLine();
                        if (line.isEmpty()) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 6);

                        // Comments
                        line = br.readLine();
                        if ((line.equals("(optional)")) || (line.isEmpty())) {
                            line = null;
                        }
                        dm.setValueAt(line, row, 8);

                        line = br.readLine();
                    }
                    // --
                    // Next Row
                    dm.appendRow();

                    // Next Line
                    col = 0;
                    row++;
                    line = br.readLine();
                }
            }
        } catch (IOException e) {
            // I/O failures are reported on the status line. Any other exception is ignored, and
            // rows loaded so far stay in the table.
            m_pStimCtrl.printStatusError("Error: I/O Error while loading the file injection section of the workbook.");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean hasData() {
        // Returns true at the first non-empty row, so an all-blank table counts as having no data.
        int nItem = dm.getRowCount();
        for (int i = 0; i < nItem; i++) {
            if (dm.isEmptyRow(i) == false) {
                return true;
            }
        }
        return false;
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel guiRegInjectPage;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The model holding all row data. Every read and write in this panel goes through it, using
     * model row and column indices.
     */
    private com.microchip.mplab.nbide.simdisplays.stimulus.models.RegInjectTableModel dm;
    /**
     * Created in `initComponents`. Its view indices are used directly only by the mouse handler.
     */
    private org.jdesktop.swingx.JXTable regInjectTable;
    // End of variables declaration//GEN-END:variables
}

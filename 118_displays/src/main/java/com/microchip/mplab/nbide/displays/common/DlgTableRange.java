/*
 * Prefills an address range and a line range from the model and the current cell, shows them in
 * two radio-button groups of text fields with a single-column checkbox, and lets OnOK parse the
 * fields back into the m_ fields that the getters return. Until OnOK runs, the getters return the
 * prefilled values, false for single column and true for the address choice. The layout is the
 * same for import and export.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel asking for the range of a table to export or import: an address range (hex) or a line
 * range, and whether only a single column is meant. The values are read from the widgets by OnOK.
 */
public class DlgTableRange extends javax.swing.JPanel {

    TModelBase m_model;
    boolean m_bImport;

    long m_StartAddress;
    long m_EndAddress;
    int m_StartLine;
    int m_EndLine;
    boolean m_bSingleColumn;
    /**
     * True makes the address range the preselected choice, because initComponents copies this flag
     * into the two radio buttons.
     */
    boolean m_bValueIsAddress = true;

    private final JRadioButton radAddress = new JRadioButton();
    private final JRadioButton radLine = new JRadioButton();
    private final JTextField txtStartAddr = new JTextField(10);
    private final JTextField txtEndAddr = new JTextField(10);
    private final JTextField txtStartLine = new JTextField(10);
    private final JTextField txtEndLine = new JTextField(10);
    private final JCheckBox chkSingleColumn = new JCheckBox();

    /**
     * The range starts at the current position and ends at the model's last row.
     */
    public DlgTableRange(TModelBase model, TCellPos currentPos, boolean bImport) {
        m_model = model;
        m_bImport = bImport;

        // Without a model, rowCount is 0. The end line is never below the start line: current row
        // 2 of 10 rows gives 2..9, and an empty model gives 0..0 because max(0, -1) is 0.
        int rowCount = (model != null) ? model.getRowCount() : 0;
        m_StartLine = (currentPos != null && currentPos.IsValid()) ? currentPos.row : 0;
        m_EndLine = Math.max(m_StartLine, rowCount - 1);
        // Without a model both addresses stay 0 and are shown as "0".
        if (model != null) {
            // A valid current cell gives its own address as the start; otherwise the start is the
            // model's first address.
            m_StartAddress = (currentPos != null && currentPos.IsValid())
                    ? model.getAddressFromPos(currentPos) : model.getAddressBegin();
            m_EndAddress = model.getAddressEnd();
        }
        // This must run after the range fields are computed, because initComponents writes them
        // into the text fields.
        initComponents();
    }

    private void initComponents() {
        radAddress.setText(BundleMessages.getBundleMessage("Dialog_Range_Address", "Address range"));
        radLine.setText(BundleMessages.getBundleMessage("Dialog_Range_Line", "Line range"));
        chkSingleColumn.setText(BundleMessages.getBundleMessage("Dialog_Range_SingleColumn", "Single column"));
        // The group makes the two radio buttons exclusive, so exactly one range kind is chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(radAddress);
        group.add(radLine);
        radAddress.setSelected(m_bValueIsAddress);
        radLine.setSelected(!m_bValueIsAddress);

        // Addresses are shown as uppercase hex without a prefix, for example 255 as "FF"; OnOK
        // parses them back in base 16.
        txtStartAddr.setText(Long.toHexString(m_StartAddress).toUpperCase());
        txtEndAddr.setText(Long.toHexString(m_EndAddress).toUpperCase());
        txtStartLine.setText(Integer.toString(m_StartLine));
        txtEndLine.setText(Integer.toString(m_EndLine));

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;

        // Grid of four columns: each radio button spans its own row, the row below it holds Start
        // label, start field, End label and end field, and the checkbox spans the last row.
        c.gridx = 0; c.gridy = 0; c.gridwidth = 4;
        add(radAddress, c);
        c.gridwidth = 1; c.gridy = 1;
        add(new JLabel(BundleMessages.getBundleMessage("Dialog_Range_Start", "Start")), c);
        c.gridx = 1;
        add(txtStartAddr, c);
        c.gridx = 2;
        add(new JLabel(BundleMessages.getBundleMessage("Dialog_Range_End", "End")), c);
        c.gridx = 3;
        add(txtEndAddr, c);

        c.gridx = 0; c.gridy = 2; c.gridwidth = 4;
        add(radLine, c);
        c.gridwidth = 1; c.gridy = 3;
        add(new JLabel(BundleMessages.getBundleMessage("Dialog_Range_Start", "Start")), c);
        c.gridx = 1;
        add(txtStartLine, c);
        c.gridx = 2;
        add(new JLabel(BundleMessages.getBundleMessage("Dialog_Range_End", "End")), c);
        c.gridx = 3;
        add(txtEndLine, c);

        c.gridx = 0; c.gridy = 4; c.gridwidth = 4;
        add(chkSingleColumn, c);
    }

    /**
     * Reads the widgets; a field that does not parse keeps its previous value, and a range given
     * backwards is swapped.
     */
    public void OnOK() {
        m_bValueIsAddress = radAddress.isSelected();
        m_bSingleColumn = chkSingleColumn.isSelected();
        // Each field is parsed in its own try, so one unreadable field, such as an empty one or
        // "G1", does not stop the others from being read.
        try {
            m_StartAddress = Long.parseLong(strip(txtStartAddr.getText()), 16);
        } catch (NumberFormatException e) {
        }
        try {
            m_EndAddress = Long.parseLong(strip(txtEndAddr.getText()), 16);
        } catch (NumberFormatException e) {
        }
        try {
            m_StartLine = Integer.parseInt(txtStartLine.getText().trim());
        } catch (NumberFormatException e) {
        }
        try {
            m_EndLine = Integer.parseInt(txtEndLine.getText().trim());
        } catch (NumberFormatException e) {
        }
        // Both ranges are put in order whichever radio button is selected; for example, lines
        // entered as 9 and 3 become 3..9.
        if (m_EndAddress < m_StartAddress) {
            long t = m_StartAddress; m_StartAddress = m_EndAddress; m_EndAddress = t;
        }
        if (m_EndLine < m_StartLine) {
            int t = m_StartLine; m_StartLine = m_EndLine; m_EndLine = t;
        }
    }

    /**
     * Trims blanks and removes one leading 0x or 0X, so " 0x1F00 " becomes "1F00"; any other text
     * is passed on unchanged for parseLong to accept or reject.
     */
    private static String strip(String s) {
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        return s;
    }

    public long getStartAddress() {
        return m_StartAddress;
    }

    public long getEndAddress() {
        return m_EndAddress;
    }

    public int getStartLine() {
        return m_StartLine;
    }

    public int getEndLine() {
        return m_EndLine;
    }

    public boolean getSingleColumn() {
        return m_bSingleColumn;
    }

    public boolean getValueIsAddress() {
        return m_bValueIsAddress;
    }
}

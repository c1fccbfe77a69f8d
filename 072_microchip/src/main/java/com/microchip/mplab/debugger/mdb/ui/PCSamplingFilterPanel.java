/*
 * Shows the loaded function names in a multi-select Swing list so the user can choose which ones
 * the filter keeps. The constructor builds the widgets, stores the selected and loaded name lists,
 * then lets initDialog fill the list and preselect each loaded name that is already in the
 * selection. The Select All and Clear All buttons only change the list's selection. OnOK writes
 * the list's current selection back into the selected-names list, and getFunctionFilterList
 * returns a copy of it. Call OnOK before getFunctionFilterList, or the caller gets the initial
 * selection back.
 */
package com.microchip.mplab.debugger.mdb.ui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

/**
 * Also listens to its own list's selection events, but the chosen names are read only when OnOK
 * runs.
 */
public class PCSamplingFilterPanel extends JPanel implements ListSelectionListener {

    /**
     * Display order of the list rows: row i shows element i.
     */
    private ArrayList<String> m_LoadedFunctionNames;
    /**
     * When the caller passes a list, the constructor keeps that same object, so OnOK rewrites the
     * caller's list in place.
     */
    private ArrayList<String> m_SelectedFunctionNames = new ArrayList<String>();
    /**
     * Row numbers of the loaded names that start selected, filled in increasing order by
     * initDialog.
     */
    private List<Integer> m_IndicesSelectedFunction = new ArrayList<Integer>();
    private DefaultListModel listModel;
    /**
     * Set by initDialog; Select All uses it to build the row numbers 0 to count-1.
     */
    int m_nFunctionCount; // Number of loaded functions.
    
    /** Creates new form PCSamplingFilterPanel */
    public PCSamplingFilterPanel(ArrayList<String> selectedFunctionNames, ArrayList<String> loadedFunctionNames) {
        // Must run first, because initDialog uses jList1, which is created here.
        initComponents();
        
        m_SelectedFunctionNames = selectedFunctionNames;
        // This list must be non-null: it is copied below when there is no selection and is
        // iterated in initDialog.
        m_LoadedFunctionNames = loadedFunctionNames;
        if(m_SelectedFunctionNames == null) {
            // With no prior filter, every loaded function starts selected; a copy, so OnOK leaves
            // the loaded list as it is.
            m_SelectedFunctionNames = new ArrayList<String>(m_LoadedFunctionNames);
        }        
        
        initDialog();
    }

    /**
     * A new list is returned, so changes the caller makes to it do not affect the panel's state.
     */
    public ArrayList<String> getFunctionFilterList() {
        ArrayList<String> named = new ArrayList<String>();
        named.addAll(this.m_SelectedFunctionNames);
        return named;
    }

    /**
     * Replaces the selected names with the list's currently selected values, in row order, and
     * always returns true. With nothing selected the result is empty.
     */
    public boolean OnOK() {
        if (!m_SelectedFunctionNames.isEmpty()) {
            m_SelectedFunctionNames.clear();
        }
        Object[] objSelect = jList1.getSelectedValues();
        for (Object ob : objSelect) {
            m_SelectedFunctionNames.add(ob.toString());
        }
        return true;
    }

    /**
     * Nothing in this method changes state: the chosen names are collected only in OnOK.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && jList1.getSelectedIndex() != -1) {
            // parameter ListSelectionEvent e is too important to be ignored
            // anyway, just let's do nothing here because the result of
            // __multiple__ selection is to be returned later at
            // the end of a successful modal dialog
        }

        int indx1 = e.getFirstIndex();
        int indx2 = e.getLastIndex();
        boolean isAdjusting = e.getValueIsAdjusting();
    }

    /**
     * Walks the loaded names in order, adding each as a row and recording its row number when the
     * name is already selected. Example: loaded [a, b, c] and selected [c, a] give indices [0, 2],
     * so rows 0 and 2 are selected and the list scrolls to row 0. Always returns true.
     */
    private boolean initDialog() {
        m_nFunctionCount = 0;
        listModel = new DefaultListModel();
        jList1.removeAll();
        jList1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Registers this panel, so valueChanged receives every later selection change, including
        // those made by the buttons.
        jList1.addListSelectionListener(this);

        //*** 1. ListBox
        Iterator<String> iterator = m_LoadedFunctionNames.iterator();
        
        while(iterator.hasNext()) {
            String nextFunctionName = iterator.next();
            listModel.addElement(nextFunctionName);
            // A name that appears twice in the loaded list is preselected at both of its rows.
            if (m_SelectedFunctionNames.contains(nextFunctionName)) {
                m_IndicesSelectedFunction.add(m_nFunctionCount);
            }
            m_nFunctionCount++;
        }
        // Installed after filling, so the JList receives the complete model at once.
        jList1.setModel(listModel);

        // Zero when no loaded name matches the selection; the guard below then leaves every row
        // unselected.
        int indicesCount = m_IndicesSelectedFunction.size();

        //** 2. Selected indices & selection
        if ((m_nFunctionCount > 0) && (indicesCount > 0)) {
            //deselect all previously selected items
            jList1.clearSelection();
            jList1.getSelectionModel().clearSelection();

            // setSelectedIndices takes an int array, so the boxed list is copied into one.
            int[] indices = new int[indicesCount];
            for (int J = 0; J < m_IndicesSelectedFunction.size(); J++) {
                indices[J] = m_IndicesSelectedFunction.get(J);
            }

            //this method selects not a single item but whole set/list
            jList1.setSelectedIndices(indices);

            //** 3. Visibility 
            int scrollIndex = m_IndicesSelectedFunction.get(0);
            // Indices were added in increasing order, so element 0 is the topmost selected row.
            Rectangle rect = jList1.getCellBounds( scrollIndex, scrollIndex );

            //scroll list to show the first selected function 
            jList1.scrollRectToVisible(rect);
        }
        return true;
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jList1 = new JList();
        jLabel1 = new JLabel();
        jButtonClearALL = new JButton();
        jButtonSelectALL = new JButton();

        jScrollPane1.setViewportView(jList1);

        // The label and button texts come from the resource bundle keyed by this class.
        jLabel1.setText(NbBundle.getMessage(PCSamplingFilterPanel.class, "PCSamplingFilterPanel.jLabel1.text")); // NOI18N

        jButtonClearALL.setText(NbBundle.getMessage(PCSamplingFilterPanel.class, "PCSamplingFilterPanel.jButtonClearALL.text")); // NOI18N
        // Both button listeners only forward to the handler methods further down.
        jButtonClearALL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonClearALLActionPerformed(evt);
            }
        });

        jButtonSelectALL.setText(NbBundle.getMessage(PCSamplingFilterPanel.class, "PCSamplingFilterPanel.jButtonSelectALL.text")); // NOI18N
        jButtonSelectALL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectALLActionPerformed(evt);
            }
        });

        // The list's scroll pane has a fixed preferred size of 508 by 256. The buttons and the
        // label sit below it, and the gaps take up any extra space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 403, Short.MAX_VALUE)
                .addGap(117, 117, 117))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonSelectALL)
                .addGap(18, 18, 18)
                .addComponent(jButtonClearALL)
                .addContainerGap(324, Short.MAX_VALUE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 508, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(297, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSelectALL)
                    .addComponent(jButtonClearALL))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 256, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(105, Short.MAX_VALUE))));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only deselects rows; if OnOK runs next, it produces an empty filter list.
     */
    private void jButtonClearALLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonClearALLActionPerformed
        jList1.clearSelection();
    }//GEN-LAST:event_jButtonClearALLActionPerformed

    private void jButtonSelectALLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectALLActionPerformed
        // Builds every row number, for example [0, 1, 2] for three functions. With zero functions
        // the array is empty and nothing is selected.
        int indices[] = new int[this.m_nFunctionCount];
        for (int J = 0; J < m_nFunctionCount; J++) {
            indices[J] = J; // array of the  indices of all items
        }
        jList1.setSelectedIndices(indices);
    }//GEN-LAST:event_jButtonSelectALLActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonClearALL;
    private JButton jButtonSelectALL;
    private JLabel jLabel1;
    private JList jList1;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}

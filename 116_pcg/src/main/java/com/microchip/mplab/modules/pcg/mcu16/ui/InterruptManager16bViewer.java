/*
 * Shows an interrupt table in a scroll pane under a one-line hint and reports row selections as
 * viewer events. The constructor first builds the layout in initComponents with a placeholder
 * CustomTableModel, then swaps in the given model and installs renderers column by column. An
 * InterruptManagerMCU16TableModel supplies its own renderer for each column and the priority
 * editor, while any other model gets centred default renderers and no editor. Selecting a row
 * fires a "lowSelected" event carrying the row index, and setSelectedIndex moves the selection
 * from outside.
 */
package com.microchip.mplab.modules.pcg.mcu16.ui;

import com.microchip.mplab.modules.pcg.core.models.CustomTableModel;
import com.microchip.mplab.modules.pcg.mcu8.ui.interrupt.InterruptManagerViewer;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class InterruptManager16bViewer extends InterruptManagerViewer
{
    private javax.swing.JTable intSrcTable;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane2;

    public InterruptManager16bViewer(TableModel model)
    {
        initComponents();
        // Replaces the placeholder model set in initComponents, and the table rebuilds its columns
        // from this model, so the renderer loop below must run after this call.
        intSrcTable.setModel(model);
        
        intSrcTable.getTableHeader().setReorderingAllowed(false);
        // The colour is read from the UI defaults by key and overrides the fixed grey that
        // initComponents gave the table.
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        this.setBackground(color);
        intSrcTable.setBackground(color);

        TableCellRenderer tcr;
        TableCellEditor tce;
        
        // Walks every column the new model produced, which is four for the MCU16 model because its
        // column count is the number of enum constants.
        for(int idx = 0; idx < intSrcTable.getColumnModel().getColumnCount(); idx++) {
            if( model instanceof InterruptManagerMCU16TableModel )
            {
                tcr = ((InterruptManagerMCU16TableModel)model).getTableCellRenderer(idx);

                intSrcTable.getColumnModel().getColumn(idx).setCellRenderer(tcr);

                tce = ((InterruptManagerMCU16TableModel)model).getTableCellEditor(idx);
                
                // Only the editable column yields an editor, and it is installed on column 3, the
                // Priority column, which is the one column the MCU16 model reports as editable.
                if (tce != null )
                    intSrcTable.getColumnModel().getColumn(3).setCellEditor(tce);
            }
            else{
                // Any other model gets a fresh centred renderer for each column and no editor.
                tcr = new DefaultTableCellRenderer();
                DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)tcr;
                dtcr.setHorizontalAlignment(SwingConstants.CENTER);
                intSrcTable.getColumnModel().getColumn(idx).setCellRenderer(dtcr);
            }
        }

        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) intSrcTable.getTableHeader().getDefaultRenderer();
        // Centring the header titles lines them up with the centred cell contents.
        tableHeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        intSrcTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events are ignored while a selection is still changing, so one
                // click gives one event, and a cleared selection (row -1) fires nothing.
                if(!e.getValueIsAdjusting())
                {
                    int selected = intSrcTable.getSelectedRow();
                    if(selected > -1)
                    {
                        // The qualified this names the enclosing viewer, since a bare this here
                        // would be the anonymous listener.
                        InterruptManager16bViewer.this.fireViewerEvent("lowSelected", selected);
                    }
                }
            }

        });
    }

    /**
     * Acts on the lead index of the same row selection model the constructor's listener watches,
     * so a selection change made here is reported as a lowSelected event.
     */
    public void setSelectedIndex(int i) 
    {
        intSrcTable.getSelectionModel().setLeadSelectionIndex(i);
    }
    
    @Override
    public void cleanUp() 
    {
        // The parent's cleanup runs first, then every child component is detached from this panel.
        super.cleanUp();
        removeAll();
    }

    private void resetView()
    {
        if(intSrcTable.getSelectedRow() < 0)
        {
            intSrcTable.repaint();
        }
    }

    private void intSrcTableMouseReleased(java.awt.event.MouseEvent evt)
    {
    }

    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        intSrcTable = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();

        setAutoscrolls(true);

        // The horizontal scroll bar is disabled; the vertical one appears when rows do not fit
        // the viewport.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // This is only the preferred size, since the layout below lets the scroll pane grow in
        // both directions up to Short.MAX_VALUE.
        jScrollPane2.setPreferredSize(new java.awt.Dimension(288, 402));
        
        intSrcTable.setBackground(new Color(240, 240, 240));
        // A placeholder model keeps the table valid until the constructor installs the real one.
        intSrcTable.setModel(new CustomTableModel());
        intSrcTable.setAlignmentX(0.1F);
        intSrcTable.setAlignmentY(0.1F);
        intSrcTable.setAutoResizeMode(4);
        intSrcTable.setGridColor(new Color(153, 153, 153));
        // One row at a time, so getSelectedRow in the listener names the single chosen row.
        intSrcTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        intSrcTable.getTableHeader().setReorderingAllowed(false);
        intSrcTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                intSrcTableMouseReleased(evt);
            }
        });

        jScrollPane2.setViewportView(intSrcTable);
        intSrcTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        jLabel3.setText("To set the interrupt vector's priority, use the Priority column.");
        jLabel3.setOpaque(true);
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the scroll pane spans the width between container gaps with a preferred
        // width of 453, and the label sits 73 pixels in from the left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(73, 73, 73)
                        .addComponent(jLabel3)))
                .addContainerGap())
        );
        // Vertically there are 17 pixels above the label, a related gap, then the scroll pane
        // (preferred height 284, free to grow) and 11 pixels at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                .addGap(11, 11, 11))
        );
    }
}

/*
 * A one-list interrupt priority panel with a table of interrupt sources backed by the caller's
 * model, up and down arrow buttons, a preemptive checkbox and a warning label. User actions leave
 * as ViewerEvents: a settled row selection sends PROPERTY_HIGH_SELECTION with the row index, the
 * arrows send PROPERTY_SHIFT_UP_HIGH or PROPERTY_SHIFT_DOWN_HIGH with a null value, and the
 * checkbox sends PROPERTY_PREEMPT_HIGH with its new Boolean state. The listener pushes state back
 * through setUpState, setDownState, setSelectedIndex and setPreemptive. Rows can also be reordered
 * by drag and drop through TableRowTransferHandler.
 */
package com.microchip.mplab.modules.pcg.mcu8.ui.interrupt;

import com.microchip.mplab.modules.pcg.core.models.CustomTableModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.ToolTipDismissExtender;
import com.microchip.mplab.modules.pcg.core.ui.utils.TransferHandleMouseMotionAdapter;
import com.microchip.mplab.modules.pcg.core.utils.TableRowTransferHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class InterruptManagerViewerPIC16  extends InterruptManagerViewer{


    private JLabel jLabel2;
    private JLabel jLabel4;
    private JScrollPane jScrollPane2;
    private JButton moveDown;
    private JButton moveUp;
    private JCheckBox preempt;
    private JTable intSrcTable;

    public InterruptManagerViewerPIC16(TableModel model) {
        super();
        initComponents();
        // Replaces the placeholder CustomTableModel installed by initComponents; this must come
        // after initComponents because the table is created there.
        this.intSrcTable.setModel(model);
        this.intSrcTable.getTableHeader().setReorderingAllowed(false);
        
       
            // Reads the colour registered in the UIManager defaults under "PCG.backgroundColor";
            // the cast expects a Color there, and an unregistered key gives null.
            Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");

            this.setBackground(color);
            this.intSrcTable.setBackground(color);
            this.jLabel4.setBackground(color);

            // Centres cell text by changing the table's default renderer for column 0's class, so
            // every column of that class in this table is centred too.
            DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer) this.intSrcTable.getDefaultRenderer(this.intSrcTable.getColumnClass(0));
            dtcr.setHorizontalAlignment(JLabel.CENTER);
            
        DefaultTableCellRenderer tableHeaderRenderer = (DefaultTableCellRenderer) this.intSrcTable.getTableHeader().getDefaultRenderer();
        tableHeaderRenderer.setHorizontalAlignment(JLabel.CENTER);
        

        // Ignores intermediate adjusting events so one selection gesture reports once, and skips
        // -1, which means the selection was cleared. Selections set through setSelectedIndex also
        // reach this listener and fire the event unless stopFire is set.
        this.intSrcTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (!e.getValueIsAdjusting()) {
                            int selected = InterruptManagerViewerPIC16.this.intSrcTable.getSelectedRow();
                            if (selected > -1) {
                                // Only one list exists here, so the high-selection code is used;
                                // the value is the view row index boxed as an Integer.
                                InterruptManagerViewerPIC16.this.fireViewerEvent(InterruptManagerViewer.PROPERTY_HIGH_SELECTION, selected);
                            }

                        }
                    }
                });
        // A non-opaque table lets the viewport's background colour, set just below, show through
        // behind the rows.
        this.intSrcTable.setOpaque(false);
        jScrollPane2.setBackground(color);
        jScrollPane2.getViewport().setBackground(color);
        

        //setup DnD
        this.intSrcTable.setTransferHandler(new TableRowTransferHandler());
        TableColumn column = this.intSrcTable.getColumnModel().getColumn(0);
      
        // Locks column 0 at its preferred width so extra width goes to the other columns; this
        // needs the supplied model to have at least one column.
        column.setMaxWidth(column.getPreferredWidth());
        
        intSrcTable.addMouseMotionListener(new TransferHandleMouseMotionAdapter());
        this.preempt.addMouseListener(new ToolTipDismissExtender());
        

    }//end constructor

    public void setUpState(boolean state) {
        this.moveUp.setEnabled(state);
    }

    public void setDownState(boolean state) {
        this.moveDown.setEnabled(state);
    }

    /**
     * Selects exactly row i; this goes through the selection listener and can emit
     * PROPERTY_HIGH_SELECTION.
     */
    public void setSelectedIndex(int i) {
        intSrcTable.getSelectionModel().setSelectionInterval(i, i);
    }

    /**
     * setSelected fires no ActionEvent, so setting the state from code does not send
     * PROPERTY_PREEMPT_HIGH back to the listeners.
     */
    public void setPreemptive(boolean b) {
        preempt.setSelected(b);
    }

    /**
     * Releases the base class's event plumbing first, then removes every child component, which
     * leaves an empty panel.
     */
    @Override
    public void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    
    
    
    /**
     * Builds the child components, wires the buttons and the checkbox to their handlers, and lays
     * them out; the constructor depends on every field being created here.
     */
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        intSrcTable = new JTable();
        moveUp = new JButton();
        moveDown = new JButton();
        jLabel4 = new JLabel();
        preempt = new JCheckBox();
        jLabel2 = new JLabel();

        setAutoscrolls(true);

        jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Both scroll bars are off, so rows beyond the visible height cannot be scrolled into
        // view; the preferred size and the vertical layout set how much of the table shows.
        jScrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setPreferredSize(new Dimension(288, 402));

        intSrcTable.setBackground(new Color(240, 240, 240));
        // Placeholder model; the constructor swaps in the caller's model straight after this
        // method returns.
        intSrcTable.setModel(new CustomTableModel());
        intSrcTable.setToolTipText("Drag and Drop the Interrupt sources to reorder the execution priority");
        intSrcTable.setAlignmentX(0.1F);
        intSrcTable.setAlignmentY(0.1F);
        intSrcTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        intSrcTable.setDragEnabled(true);
        intSrcTable.setDropMode(DropMode.INSERT_ROWS);
        intSrcTable.setGridColor(new Color(153, 153, 153));
        // Single selection means getSelectedRow always names the one row that the selection event
        // refers to.
        intSrcTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        intSrcTable.getTableHeader().setReorderingAllowed(false);
        intSrcTable.setUpdateSelectionOnSort(false);
        intSrcTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane2.setViewportView(intSrcTable);
        intSrcTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        moveUp.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowup.png"))); 
        moveUp.setIconTextGap(0);
        moveUp.setMargin(new Insets(0, 0, 0, 0));
        moveUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                moveUpActionPerformed(evt);
            }
        });

        moveDown.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowdown.png"))); 
        moveDown.setIconTextGap(0);
        moveDown.setMargin(new Insets(0, 0, 0, 0));
        moveDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                moveDownActionPerformed(evt);
            }
        });

        jLabel4.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif"))); // NOI18N
        jLabel4.setText("Please remember to enable the Peripheral and Global Interrupts in your code!");
        jLabel4.setOpaque(true);

        preempt.setText("Preemptive interrupt routine");
        // The tooltip describes the generated code: when checked, the handlers form one if /
        // else-if / else chain; when unchecked, each handler gets its own if, so several pending
        // interrupts are served in one pass.
        preempt.setToolTipText("<html>If checked it will generate \n<b><br>if(..) \n<br>{\n<br>}\n<br> else if(..)\n<br> {\n<br>}\n<br> else\n<br>{\n<br>}\n</b><br>\nstatements for all interrupt handlers which might preempt the exection of the latter handlers otherwise generates \n<b><br>if\n<br>{\n<br>}</b> \n<br>statements for each handler making sure multiple interrupt events can be handled in one pass.");
        preempt.setBorder(null);
        preempt.setHorizontalAlignment(SwingConstants.CENTER);
        preempt.setHorizontalTextPosition(SwingConstants.LEFT);
        preempt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                preemptActionPerformed(evt);
            }
        });

        jLabel2.setText("Interrupt Vector");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: the scroll pane fills its own row after a 10-pixel gap. Below it sits
        // a column with the warning label over a control row of caption, two 22-pixel arrow
        // buttons 5 pixels apart, a 30-pixel gap and the checkbox.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(moveUp, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(moveDown, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addGap(30, 30, 30)
                        .addComponent(preempt)))
                .addGap(0, 10, Short.MAX_VALUE))
        );
        // Vertical layout: a 10-pixel gap, the warning label, a 10-pixel gap, then the control row
        // centred on one line. After a 1-pixel gap comes the scroll pane, preferring 205 pixels
        // and free to grow, then a final 10-pixel gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabel4)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(moveUp)
                    .addComponent(moveDown)
                    .addComponent(jLabel2)
                    .addComponent(preempt))
                .addGap(1, 1, 1)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );

    }

    /**
     * Sends only the property name with a null value; the event carries no row index.
     */
    private void moveUpActionPerformed(ActionEvent evt) {

        fireViewerEvent(InterruptManagerViewer.PROPERTY_SHIFT_UP_HIGH, (Object) null);
    }

    private void moveDownActionPerformed(ActionEvent evt) {

        fireViewerEvent(InterruptManagerViewer.PROPERTY_SHIFT_DOWN_HIGH, (Object) null);
    }

    /**
     * Reads the checkbox after the click has toggled it, so the value sent is the new state.
     */
    private void preemptActionPerformed(ActionEvent evt) {
        fireViewerEvent(InterruptManagerViewer.PROPERTY_PREEMPT_HIGH, Boolean.valueOf(this.preempt.isSelected()));
    }

    
   

}

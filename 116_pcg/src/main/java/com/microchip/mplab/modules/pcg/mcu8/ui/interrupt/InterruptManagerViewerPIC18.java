/*
 * Builds a Swing panel with two tables of interrupt sources, one for the high-priority vector and
 * one for the low-priority vector. It adds arrow buttons to reorder rows and to move rows between
 * the tables, plus checkboxes for preemptive handling and for using priority levels. The panel
 * never reorders anything itself: every button click, checkbox click and settled row selection
 * becomes a named event sent through fireViewerEvent from InterruptManagerViewer, carrying a row
 * index, a Boolean or null. The receiver of those events calls back into the public setters to
 * enable arrows, tick checkboxes, select rows, or show and hide the low-priority half through
 * enableIPEN. The constructor must run initComponents before any field is touched, then installs
 * the caller's models and styles both tables.
 */
package com.microchip.mplab.modules.pcg.mcu8.ui.interrupt;

import com.microchip.mplab.modules.pcg.core.models.CustomTableModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.TableColumnAdjuster;
import com.microchip.mplab.modules.pcg.core.ui.utils.ToolTipDismissExtender;
import com.microchip.mplab.modules.pcg.core.ui.utils.TransferHandleMouseMotionAdapter;
import com.microchip.mplab.modules.pcg.core.utils.TableRowTransferHandler;

import java.awt.Color;

import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class InterruptManagerViewerPIC18 extends InterruptManagerViewer {

  private javax.swing.JTable highIntSrcTable;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JTable lowIntSrcTable;
  private javax.swing.JButton moveHighIntSrcDown;
  private javax.swing.JButton moveHighIntSrcToLow;
  private javax.swing.JButton moveHighIntSrcUp;
  private javax.swing.JButton moveLowIntSrcDown;
  private javax.swing.JButton moveLowIntSrcToHigh;
  private javax.swing.JButton moveLowIntSrcUp;
  private javax.swing.JCheckBox preemptHigh;
  private javax.swing.JCheckBox preemptLow;
  /**
   * Checkbox whose user clicks report "useIPEN"; enableIPEN may tick it but never clears it.
   */
  private javax.swing.JCheckBox useIPEN;

  /**
   * highModel and lowModel replace the placeholder CustomTableModel instances that initComponents
   * installs, and the boolean sets the starting visibility of the low-priority widgets. Inside
   * this constructor the parameter useIPEN shadows the checkbox field of the same name, so useIPEN
   * here is the boolean, not the checkbox.
   */
  public InterruptManagerViewerPIC18(TableModel highModel, TableModel lowModel, boolean useIPEN) {
    // initComponents creates every widget the rest of the constructor dereferences, so it has to
    // come first; touching a field before it would throw NullPointerException.
    initComponents();
    initComponents();
    // Setting the models here discards the empty placeholder models created in initComponents, so
    // every later step works on the caller's data.
    highIntSrcTable.setModel(highModel);
    lowIntSrcTable.setModel(lowModel);
    
    highIntSrcTable.getTableHeader().setReorderingAllowed(false);
    lowIntSrcTable.getTableHeader().setReorderingAllowed(false);
    
    // initComponents turned dragging on; it is switched off here, while the transfer handlers and
    // mouse-motion adapters installed further down stay attached.
    highIntSrcTable.setDragEnabled(false);
    lowIntSrcTable.setDragEnabled(false);

    // The colour is looked up under the PCG.backgroundColor key in the UIManager defaults. It is
    // applied to the panel, both tables, the three labels and, further down, both scroll panes and
    // their viewports, so the whole view shares one background.
    Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
    setBackground(color);
    highIntSrcTable.setBackground(color);
    lowIntSrcTable.setBackground(color);
    jLabel1.setBackground(color);
    jLabel2.setBackground(color);
    jLabel3.setBackground(color);

    // getDefaultRenderer returns the table's shared renderer for column 0's class, so centring it
    // also centres every other column whose class maps to that same renderer.
    DefaultTableCellRenderer dtcrHigh = (DefaultTableCellRenderer) highIntSrcTable
        .getDefaultRenderer(highIntSrcTable.getColumnClass(0));
    dtcrHigh.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    DefaultTableCellRenderer dtcrLow = (DefaultTableCellRenderer) lowIntSrcTable
        .getDefaultRenderer(lowIntSrcTable.getColumnClass(0));
    dtcrLow.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    // The header's default renderer draws every header cell of this table, so one call centres all
    // of its column titles.
    DefaultTableCellRenderer highTableHeaderRenderer = (DefaultTableCellRenderer) highIntSrcTable
        .getTableHeader().getDefaultRenderer();
    highTableHeaderRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    DefaultTableCellRenderer lowTableHeaderRenderer = (DefaultTableCellRenderer) lowIntSrcTable
        .getTableHeader().getDefaultRenderer();
    lowTableHeaderRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    
    // Sends "highSelected" with the selected row index only once a change has settled, that is
    // when getValueIsAdjusting is false. A mouse drag across several rows therefore yields one
    // event, not one per row. A cleared selection, where getSelectedRow returns -1, sends nothing.
    // Selections made in code through setSelectedIndex pass through here as well.
    highIntSrcTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting() == false) {
          int selected = highIntSrcTable.getSelectedRow();
          if (selected > -1) {
            fireViewerEvent("highSelected", selected);
          }
        }
      }
    });
    // Same rule as the high table's listener, reported as "lowSelected" with the low table's row
    // index.
    lowIntSrcTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting() == false) {
          int selected = lowIntSrcTable.getSelectedRow();
          if (selected > -1) {
            fireViewerEvent("lowSelected", selected);
          }
        }
      }
    });
    
    // With the tables non-opaque and the viewports painted in the shared colour, the empty area
    // below the last row shows the panel background.
    highIntSrcTable.setOpaque(false);
    lowIntSrcTable.setOpaque(false);
      
    jScrollPane2.setBackground(color);
    jScrollPane2.getViewport().setBackground(color);
    jScrollPane1.setBackground(color);
    jScrollPane1.getViewport().setBackground(color);
    

    // Row selection is already SINGLE_SELECTION from initComponents. This call restricts the
    // separate column selection model to one contiguous interval.
    lowIntSrcTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    highIntSrcTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    
    // Each table gets its own TableRowTransferHandler and TransferHandleMouseMotionAdapter
    // instance; none is shared between the two tables.
    lowIntSrcTable.setTransferHandler(new TableRowTransferHandler());
    highIntSrcTable.setTransferHandler(new TableRowTransferHandler());
    lowIntSrcTable.addMouseMotionListener(new TransferHandleMouseMotionAdapter());
    highIntSrcTable.addMouseMotionListener(new TransferHandleMouseMotionAdapter());

    // Runs after all listeners are in place, so the panel is fully built when widgets are shown or
    // hidden. Ticking the checkbox inside enableIPEN fires no "useIPEN" event, because setSelected
    // on a checkbox produces no ActionEvent.
    this.enableIPEN(useIPEN);

    //adjust the column widths of both tables
    resizeAllColumns();

    // Only the two preempt checkboxes, which carry the long HTML tooltips, get a
    // ToolTipDismissExtender.
    this.preemptHigh.addMouseListener(new ToolTipDismissExtender());
    this.preemptLow.addMouseListener(new ToolTipDismissExtender());
    
    
    
  }
  
  /**
   * Reapplies AUTO_RESIZE_SUBSEQUENT_COLUMNS and runs a TableColumnAdjuster with dynamic
   * adjustment on each table, low table first. The constructor calls it after setModel, so the
   * adjusters see the caller's models rather than the placeholders.
   */
  private void resizeAllColumns(){
    //for the low int src table
    lowIntSrcTable.setAutoResizeMode(lowIntSrcTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    TableColumnAdjuster tcaLow = new TableColumnAdjuster(lowIntSrcTable);
    tcaLow.setDynamicAdjustment(true);
    tcaLow.adjustColumns();
    //for the high int src table
    highIntSrcTable.setAutoResizeMode(highIntSrcTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    TableColumnAdjuster tcaHigh = new TableColumnAdjuster(highIntSrcTable);
    tcaHigh.setDynamicAdjustment(true);
    tcaHigh.adjustColumns();
  }

  /**
   * Shows or hides the whole low-priority half: its table and scroll pane, its up and down arrows,
   * both cross-table arrows, its preempt checkbox, and both vector labels. The high table, its
   * arrows, its preempt checkbox and the useIPEN checkbox stay visible either way. For example,
   * enableIPEN(false) leaves a single high table with its up/down buttons, and enableIPEN(true)
   * brings the rest back and ticks useIPEN if it was clear.
   */
  public void enableIPEN(boolean enable) {
    lowIntSrcTable.setVisible(enable);
    moveLowIntSrcDown.setVisible(enable);
    moveLowIntSrcUp.setVisible(enable);
    moveHighIntSrcToLow.setVisible(enable);
    moveLowIntSrcToHigh.setVisible(enable);
    preemptLow.setVisible(enable);
    jScrollPane2.setVisible(enable);
    jLabel2.setVisible(enable);
    jLabel3.setVisible(enable);
    if (!enable) {
      lowIntSrcTable.removeAll();
    }
    // Disabling leaves the checkbox as it is; only enabling ticks it. Since setSelected sends no
    // ActionEvent, no "useIPEN" event loops back to the receiver that called this method.
    if ((!useIPEN.isSelected()) && (enable)) {
      useIPEN.setSelected(true);
    }
  }

  /**
   * useHigh chooses which table's up arrow is enabled or disabled; the other table's arrow is left
   * unchanged. setDownState below applies the same rule to the down arrows.
   */
  public void setUpState(boolean state, boolean useHigh) {
    if (useHigh) {
      moveHighIntSrcUp.setEnabled(state);
    } else {
      moveLowIntSrcUp.setEnabled(state);
    }
  }

  public void setDownState(boolean state, boolean useHigh) {
    if (useHigh) {
      moveHighIntSrcDown.setEnabled(state);
    } else {
      moveLowIntSrcDown.setEnabled(state);
    }
  }

  /**
   * Enables or disables the arrow that moves a low-table row into the high table, the one that
   * fires "lowHigh"; setMoveLow controls the opposite arrow, which fires "highLow".
   */
  public void setMoveHigh(boolean move) {
    moveLowIntSrcToHigh.setEnabled(move);
  }

  public void setMoveLow(boolean move) {
    moveHighIntSrcToLow.setEnabled(move);
  }

  /**
   * Selects one row in each table, high first. Because the constructor's listeners see these
   * changes with getValueIsAdjusting false, this call also fires "highSelected" and then
   * "lowSelected" for the new rows. Reselecting a row that is already selected changes nothing, so
   * that table's listener sends no event.
   */
  public void setSelectedIndex(int highIndex, int lowIndex) {
    this.highIntSrcTable.getSelectionModel().setSelectionInterval(highIndex, highIndex);
    this.lowIntSrcTable.getSelectionModel().setSelectionInterval(lowIndex, lowIndex);
  }

  /**
   * Sets the checkbox without sending "preemptLow", since setSelected produces no ActionEvent;
   * only user clicks report back. setPreemptiveHigh below works the same way.
   */
  public void setPreemptiveLow(boolean b) {
    this.preemptLow.setSelected(b);
  }

  public void setPreemptiveHigh(boolean b) {
    this.preemptHigh.setSelected(b);
  }

  /**
   * Runs the superclass cleanup first, then removes every child component from this panel.
   */
  @Override
  public void cleanUp() {
    super.cleanUp();
    this.removeAll();
  }

  /**
   * Creates every widget, gives each table a placeholder CustomTableModel, wires each button and
   * checkbox to its handler, and lays out the panel with GroupLayout. Both tables get single-row
   * selection, INSERT_ROWS drop mode and dragging turned on, though the constructor switches
   * dragging back off afterwards.
   */
  private void initComponents() {
    jScrollPane1 = new javax.swing.JScrollPane();
    highIntSrcTable = new javax.swing.JTable();
    jScrollPane2 = new javax.swing.JScrollPane();
    lowIntSrcTable = new javax.swing.JTable();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    moveLowIntSrcDown = new javax.swing.JButton();
    moveLowIntSrcUp = new javax.swing.JButton();
    moveHighIntSrcDown = new javax.swing.JButton();
    moveHighIntSrcUp = new javax.swing.JButton();
    moveHighIntSrcToLow = new javax.swing.JButton();
    moveLowIntSrcToHigh = new javax.swing.JButton();
    preemptHigh = new javax.swing.JCheckBox();
    preemptLow = new javax.swing.JCheckBox();
    useIPEN = new javax.swing.JCheckBox();

    // Placeholder only; the constructor replaces it with the high-priority model passed in.
    highIntSrcTable.setModel(new CustomTableModel());
    highIntSrcTable.setToolTipText("Drag and Drop the Interrupt sources to reorder the execution priority");
    highIntSrcTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    highIntSrcTable.setDragEnabled(true);
    highIntSrcTable.setDropMode(javax.swing.DropMode.INSERT_ROWS);
    highIntSrcTable.setGridColor(new java.awt.Color(153, 153, 153));
    highIntSrcTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    highIntSrcTable.getTableHeader().setReorderingAllowed(false);
    highIntSrcTable.setUpdateSelectionOnSort(false);
    highIntSrcTable.setVerifyInputWhenFocusTarget(false);
    jScrollPane1.setViewportView(highIntSrcTable);

    // Placeholder only; the constructor replaces it with the low-priority model passed in.
    lowIntSrcTable.setModel(new CustomTableModel());
    lowIntSrcTable.setToolTipText("Drag and Drop the Interrupt sources to reorder the execution priority");
    lowIntSrcTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    lowIntSrcTable.setDragEnabled(true);
    lowIntSrcTable.setDropMode(javax.swing.DropMode.INSERT_ROWS);
    lowIntSrcTable.setGridColor(new java.awt.Color(153, 153, 153));
    lowIntSrcTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    lowIntSrcTable.getTableHeader().setReorderingAllowed(false);
    lowIntSrcTable.setUpdateSelectionOnSort(false);
    lowIntSrcTable.setVerifyInputWhenFocusTarget(false);
    jScrollPane2.setViewportView(lowIntSrcTable);

    // All icons load through getResource from fixed classpath paths, so these image files must be
    // packaged with the class for the panel to build.
    jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif"))); // NOI18N
    jLabel1.setText("Please remember to enable the Peripheral and Global Interrupts in your code!");

    jLabel2.setText("High Priority Interrupt Vector");

    jLabel3.setText("Low Priority Interrupt Vector");

    moveLowIntSrcDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowdown.png"))); // NOI18N
    // Zero margins keep each arrow button no larger than its icon plus border.
    moveLowIntSrcDown.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveLowIntSrcDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveLowIntSrcDownActionPerformed(evt);
      }
    });

    moveLowIntSrcUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowup.png"))); // NOI18N
    moveLowIntSrcUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveLowIntSrcUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveLowIntSrcUpActionPerformed(evt);
      }
    });

    moveHighIntSrcDown.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowdown.png"))); // NOI18N
    moveHighIntSrcDown.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveHighIntSrcDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveHighIntSrcDownActionPerformed(evt);
      }
    });

    moveHighIntSrcUp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowup.png"))); // NOI18N
    moveHighIntSrcUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveHighIntSrcUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveHighIntSrcUpActionPerformed(evt);
      }
    });

    moveHighIntSrcToLow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowright.png"))); // NOI18N
    moveHighIntSrcToLow.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveHighIntSrcToLow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveHighIntSrcToLowActionPerformed(evt);
      }
    });

    moveLowIntSrcToHigh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/arrowleft.png"))); // NOI18N
    moveLowIntSrcToHigh.setMargin(new java.awt.Insets(0, 0, 0, 0));
    moveLowIntSrcToHigh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveLowIntSrcToHighActionPerformed(evt);
      }
    });

    preemptHigh.setText("Preemptive interrupt routine");
    preemptHigh.setToolTipText("<html>If checked it will generate \n<b><br>if(..) \n<br>{\n<br>}\n<br> else if(..)\n<br> {\n<br>}\n<br> else\n<br>{\n<br>}\n</b><br>\nstatements for all interrupt handlers which might preempt the exection of the latter handlers otherwise generates \n<b><br>if\n<br>{\n<br>}</b> \n<br>statements for each handler making sure multiple interrupt events can be handled in one pass.");
    preemptHigh.setBorder(null);
    preemptHigh.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    preemptHigh.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    // Each checkbox handler reads isSelected after the click has already toggled the box, so the
    // event carries the new state.
    preemptHigh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        preemptHighActionPerformed(evt);
      }
    });

    preemptLow.setText("Preemptive interrupt routine");
    preemptLow.setToolTipText("<html>If checked it will generate \n<b><br>if(..) \n<br>{\n<br>}\n<br> else if(..)\n<br> {\n<br>}\n<br> else\n<br>{\n<br>}\n</b><br>\nstatements for all interrupt handlers which might preempt the exection of the latter handlers otherwise generates \n<b><br>if\n<br>{\n<br>}</b> \n<br>statements for each handler making sure multiple interrupt events can be handled in one pass.");
    preemptLow.setBorder(null);
    preemptLow.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    preemptLow.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    preemptLow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        preemptLowActionPerformed(evt);
      }
    });

    useIPEN.setText("Use High/Low Interrupt Vector Priority");
    useIPEN.setToolTipText("Enable/Disable priority levels on interrupts");
    useIPEN.setBorder(null);
    useIPEN.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    useIPEN.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    useIPEN.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        useIPENActionPerformed(evt);
      }
    });

    // Horizontally, the high column comes first: jLabel2 fixed at 147 wide, its up and down
    // arrows, a 30-pixel gap and its preempt checkbox, all above its scroll pane. After a 10-pixel
    // gap sits the column with the two cross-table arrows, then the low column built the same way.
    // jLabel1 shares the left span, and useIPEN has its own row. Both scroll panes can shrink to 0
    // and grow to Short.MAX_VALUE.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveHighIntSrcUp)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveHighIntSrcDown)
                .addGap(30, 30, 30)
                .addComponent(preemptHigh))
              .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
            .addGap(10, 10, 10)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(moveHighIntSrcToLow)
              .addComponent(moveLowIntSrcToHigh))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED))
          .addGroup(layout.createSequentialGroup()
            .addGap(10, 10, 10)
            .addComponent(jLabel1)
            .addGap(32, 32, 32)))
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(jLabel3)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(moveLowIntSrcUp)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(moveLowIntSrcDown)
            .addGap(30, 30, 30)
            .addComponent(preemptLow))
          .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
        .addGap(10, 10, 10))
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(useIPEN)
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically, the stack runs: warning label, a 10-pixel gap, useIPEN, another 10-pixel gap,
    // then one centred row. That row holds both vector labels at a fixed height of 22, all four up
    // and down arrows, and both preempt checkboxes. Below it the two scroll panes sit side by
    // side, with the cross-table arrows stacked 4 pixels apart between them. Only the low scroll
    // pane declares a preferred height of 269.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
      .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
        .addGap(6, 6, 6)
        .addComponent(jLabel1)
        .addGap(10, 10, 10)
        .addComponent(useIPEN)
        .addGap(10, 10, 10)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
          .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(moveLowIntSrcUp)
          .addComponent(moveLowIntSrcDown)
          .addComponent(moveHighIntSrcDown)
          .addComponent(moveHighIntSrcUp)
          .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(preemptHigh)
          .addComponent(preemptLow))
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
          .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
          .addGroup(layout.createSequentialGroup()
            .addComponent(moveHighIntSrcToLow)
            .addGap(4, 4, 4)
            .addComponent(moveLowIntSrcToHigh))
          .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }

  /**
   * The arrow handlers send null as the value; the event name alone says which table and which
   * direction, as in "downLow" for the low table's down arrow.
   */
  private void moveLowIntSrcDownActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("downLow", null);
  }

  private void moveLowIntSrcUpActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("upLow", null);
  }

  private void moveHighIntSrcDownActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("downHigh", null);
  }

  private void moveHighIntSrcUpActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("upHigh", null);
  }

  /**
   * "highLow" names a move from the high table to the low table; "lowHigh" below names the
   * reverse.
   */
  private void moveHighIntSrcToLowActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("highLow", null);
  }

  private void moveLowIntSrcToHighActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("lowHigh", null);
  }

  /**
   * The boolean is autoboxed, so the preempt events carry a Boolean value rather than null.
   */
  private void preemptHighActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("preemptHigh", preemptHigh.isSelected());
  }

  private void preemptLowActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("preemptLow", preemptLow.isSelected());
  }

  /**
   * Only reports the user's tick or untick; this handler does not call enableIPEN, so the
   * low-priority widgets change only when the receiver of "useIPEN" calls enableIPEN.
   */
  private void useIPENActionPerformed(java.awt.event.ActionEvent evt) {
    fireViewerEvent("useIPEN", useIPEN.isSelected());
  }
}

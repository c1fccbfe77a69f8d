/*
 * Shows a device package's pins two ways: a graphical package drawing and a pin spreadsheet with a
 * pin-names column and stacked header panes, placed in the two halves of a split pane. The header
 * panes share their horizontal scroll bar model with the spreadsheet pane, and the names column
 * shares its vertical one, so they scroll together. Events from the child viewers are passed on to
 * this viewer's own listeners, and update requests are merged into one queued Updater run.
 * Package, module and sorting changes are passed down to both children. The popup menu changes the
 * split layout and prints or exports either half.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.print.MCCPrintable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Container viewer that owns one tabular viewer and one graphical viewer and relays their events;
 * it also passes its own update, sorting, package and module calls down to them.
 */
public class PinManagerViewer extends PinViewer implements ViewerEventListener {

    /**
     * The only tabular viewer switchTable is ever given here; cleanUp sets it to null.
     */
    PinViewerHorizontal horizontalViewer;

    /**
     * Replaced on each packageChanged call. Listeners and the drag handler are moved from the old
     * instance to the new one. cleanUp sets it to null.
     */
    GraphicalPackage graphicalPackage;
    /**
     * Four frames chosen by switchTable so that the topmost visible header pane gets the top line
     * and the panes below it do not draw a second one.
     */
    private Border horizontalBorder;
    private Border verticalBorder;
    private Border topBorder;
    private Border sideBorder;

    /**
     * Last viewer passed to switchTable; invertSplitPanes uses it to rebuild the table panes after
     * the halves are swapped.
     */
    PinViewer selectedViewer;

    /**
     * One pan handler shared by every graphicalPackage instance, so its armed state and start
     * point carry over when the package is swapped.
     */
    ComponentDragScrollListener graphicalPackageHandler;

    /**
     * Kept so cleanUp can remove the same listener instance it added.
     */
    transient AncestorListener ancestorList;
    /**
     * Non-null while an update is queued on the event thread; updateView uses it to drop repeated
     * requests until that run finishes.
     */
    Updater updater;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JCheckBoxMenuItem dividerHorizontal;
    private JCheckBoxMenuItem dividerVertical;
    private JScrollPane graphicalScrollPane;
    private JRadioButton horizontalRadioButton;
    private JMenuItem invertSplitPanes;
    private JButton jButton1;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPanel jPanel1;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JSplitPane jSplitPane1;
    private JTable pinNamesTable;
    private JMenuItem printIO;
    private JMenuItem printIO1;
    private JScrollPane spreadSheetScrollPane;
    private JRadioButton verticalRadioButton;

    /**
     * The component tree must exist before the code below can set colours, scroll bar models and
     * viewports, so initComponents runs first.
     */
    public PinManagerViewer(String[] packages, String selectedPackage) {
        initComponents();

        // A MatteBorder's arguments are top, left, bottom, right thicknesses, so horizontalBorder
        // draws only the bottom and right lines.
        horizontalBorder = new MatteBorder(0, 0, 1, 1, Color.BLACK);
        verticalBorder = new MatteBorder(1, 0, 0, 1, Color.BLACK);
        topBorder = new MatteBorder(1, 1, 0, 1, Color.BLACK);
        sideBorder = new MatteBorder(0, 1, 0, 1, Color.BLACK);

        final Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");

        jScrollPane1.setBackground(color);
        jScrollPane1.getViewport().setBackground(color);
        // Sharing the model means scrolling the spreadsheet sideways also moves this header pane,
        // and the reverse, with no listener code.
        jScrollPane1.getHorizontalScrollBar().setModel(spreadSheetScrollPane.getHorizontalScrollBar().getModel());

        jScrollPane5.getHorizontalScrollBar().setModel(spreadSheetScrollPane.getHorizontalScrollBar().getModel());
        jScrollPane6.getHorizontalScrollBar().setModel(spreadSheetScrollPane.getHorizontalScrollBar().getModel());

        jScrollPane2.setBackground(color);
        jScrollPane2.getViewport().setBackground(color);
        // The pin-names column follows the spreadsheet's vertical scrolling through the shared
        // model, so each name stays level with its row.
        jScrollPane2.getVerticalScrollBar().setModel(spreadSheetScrollPane.getVerticalScrollBar().getModel());

        jScrollPane3.setBackground(color);
        jScrollPane3.getViewport().setBackground(color);

        this.setComponentPopupMenu(jPopupMenu1);

        jSplitPane1.setOneTouchExpandable(true);
        jSplitPane1.setBackground(color);

        horizontalViewer = new PinViewerHorizontal();
        horizontalViewer.setInheritsPopupMenu(true);
        horizontalViewer.addViewerListener(this);

        // The package comes from PinImpl's selection, not the selectedPackage argument; the
        // argument only sets the combo box at the end of this constructor.
        graphicalPackage = GraphicalPackage.getGraphicalViewerForPackage(graphicalPackage, PinImpl.getSelectedPackage());
        graphicalPackage.addViewerListener(this);
        graphicalPackageHandler = new ComponentDragScrollListener();
        graphicalPackage.addMouseListener(graphicalPackageHandler);
        graphicalPackage.addMouseMotionListener(graphicalPackageHandler);
        graphicalScrollPane.setViewportView(graphicalPackage);
        //center the view
        JScrollBar vertical = graphicalScrollPane.getVerticalScrollBar();
        JScrollBar horizontal = graphicalScrollPane.getHorizontalScrollBar();

        vertical.setUnitIncrement(10);
        // Half of what remains after the visible amount and minimum are subtracted from the
        // drawing's preferred width; for example a width of 800, visible amount 300 and minimum 0
        // give 250.
        int coord = (graphicalPackage.getPreferredSize().width - vertical.getVisibleAmount() - vertical.getMinimum()) / 2;
        vertical.setValue(coord);
        horizontal.setUnitIncrement(10);

        coord = (graphicalPackage.getPreferredSize().height - horizontal.getVisibleAmount() - horizontal.getMinimum()) / 2;
        horizontal.setValue(coord);

        // Right-clicks on these panes bring up this viewer's popup menu, because they inherit it
        // from their parent.
        graphicalScrollPane.setInheritsPopupMenu(true);

        spreadSheetScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        spreadSheetScrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        spreadSheetScrollPane.setBackground(color);
        spreadSheetScrollPane.getViewport().setBackground(color);
        spreadSheetScrollPane.setInheritsPopupMenu(true);

        jPanel1.setBackground(color);
        jPanel1.setInheritsPopupMenu(true);

        pinNamesTable.setBackground(color);

        // This only fills the list. The selection is set near the end of the constructor, once
        // listeners and viewers are in place.
        jComboBox1.setModel(new DefaultComboBoxModel<String>(packages));

        // Zero spacing lets adjacent name cells touch, matching the table's hidden grid lines.
        pinNamesTable.setIntercellSpacing(new Dimension(0, 0));
        ((DefaultTableCellRenderer) pinNamesTable.getDefaultRenderer(Integer.class)).setHorizontalAlignment(SwingConstants.CENTER);
        // The cast assumes the default Integer renderer is a DefaultTableCellRenderer, and integer
        // cells are centred. Columns of class PinViewerHorizontal are drawn by the viewer's own
        // names renderer.
        pinNamesTable.setDefaultRenderer(PinViewerHorizontal.class, horizontalViewer.getPinNamesRenderer());

        // The header viewports start empty; switchTable fills them from the selected viewer.
        jScrollPane1.setViewportView(null);
        jScrollPane1.setInheritsPopupMenu(true);
        jScrollPane3.setViewportView(null);
        jScrollPane3.setInheritsPopupMenu(true);
        jScrollPane5.setViewportView(null);
        jScrollPane5.setInheritsPopupMenu(true);
        setComponentPopupMenu(jPopupMenu1);

        // Each time this viewer is added under a shown ancestor, the table panes are rebuilt from
        // horizontalViewer. This runs after the components are in place, and it runs again if the
        // viewer is moved to another parent.
        this.addAncestorListener(ancestorList = new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                switchTable(horizontalViewer);
                jPanel1.revalidate();
            }

            public void ancestorMoved(AncestorEvent event) {
            }

            public void ancestorRemoved(AncestorEvent event) {
            }
        });

        // If this differs from the current selection, the combo's item listener fires a
        // packageChanged action event to listeners. Setting the same item fires nothing.
        jComboBox1.setSelectedItem(selectedPackage);

        selectedViewer = horizontalViewer;

        // Only the horizontal viewer exists, so the orientation choice is hidden.
        horizontalRadioButton.setVisible(false);
        verticalRadioButton.setVisible(false);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        horizontalViewer.removeViewerListener(this);
        horizontalViewer.cleanUp();
        horizontalViewer = null;

        graphicalPackage.removeViewerListener(this);
        graphicalPackage.removeMouseListener(graphicalPackageHandler);
        graphicalPackage.removeMouseMotionListener(graphicalPackageHandler);
        graphicalPackage.cleanUp();
        graphicalPackage = null;

        removeAncestorListener(ancestorList);
        ancestorList = null;

        horizontalBorder = null;

        verticalBorder = null;

        topBorder = null;

        sideBorder = null;

        graphicalPackageHandler = null;
        removeAll();
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // pin focus events are not forwarded
        if (!ve.getProperty().equals("focusPin")) {
            fireViewerEvent(ve);
        }
    }

    @Override
    public void updateView() {
        if (updater == null) {
            updater = new Updater();
            SwingUtilities.invokeLater(updater);
        }
    }

    @Override
    public void sortingChanged() {
        horizontalViewer.sortingChanged();
        graphicalPackage.sortingChanged();
    }

    @Override
    public void packageChanged(String packageName) {
        horizontalViewer.packageChanged(packageName);
        graphicalPackage.removeViewerListener(this);
        graphicalPackage.removeMouseListener(graphicalPackageHandler);
        graphicalPackage.removeMouseMotionListener(graphicalPackageHandler);

        graphicalPackage = GraphicalPackage.getGraphicalViewerForPackage(graphicalPackage, packageName);
        graphicalPackage.addViewerListener(this);
        graphicalPackage.addMouseListener(graphicalPackageHandler);
        graphicalPackage.addMouseMotionListener(graphicalPackageHandler);
        graphicalScrollPane.setViewportView(graphicalPackage);
    }

    @Override
    public void moduleAdded(String moduleName) {
        horizontalViewer.moduleAdded(moduleName);
        graphicalPackage.moduleAdded(moduleName);
    }

    @Override
    public void moduleRemoved(String moduleName) {
        horizontalViewer.moduleRemoved(moduleName);
        graphicalPackage.moduleRemoved(moduleName);
    }

    /**
     * Pans the graphical package by left-dragging. Points are kept in viewport coordinates because
     * the view itself moves during the drag, while the viewport stays fixed.
     */
    private static class ComponentDragScrollListener extends MouseAdapter {
        /**
         * Set only by a left-button press on a component whose parent is a viewport; release or
         * exit clears it, which stops panning.
         */
        private boolean armed = false;
        private final Cursor dc = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        private final Cursor hc = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        private Point startPt = new Point();

        @Override
        public void mouseDragged(MouseEvent e) {
            JComponent jc = (JComponent) e.getSource();
            Container c = jc.getParent();
            if (armed && (c instanceof JViewport)) {
                JViewport vport = (JViewport) jc.getParent();
                Point cp = SwingUtilities.convertPoint(jc, e.getPoint(), vport);
                int dx = startPt.x - cp.x;
                int dy = startPt.y - cp.y;
                Point vp = vport.getViewPosition();
                vp.translate(dx, dy);
                jc.scrollRectToVisible(new Rectangle(vp, vport.getSize()));
                // Resetting the start point makes each event move the view only by the distance
                // since the previous event.
                startPt.setLocation(cp);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            ((JComponent) e.getSource()).setCursor(dc);
            armed = false;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The press point is recorded in viewport coordinates so mouseDragged can compare
            // points in the same frame.
            JComponent jc = (JComponent) e.getSource();
            Container c = jc.getParent();
            if (c instanceof JViewport && e.getButton() == MouseEvent.BUTTON1) {
                jc.setCursor(hc);
                JViewport vport = (JViewport) c;
                Point cp = SwingUtilities.convertPoint(jc, e.getPoint(), vport);
                startPt.setLocation(cp);
                armed = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            ((JComponent) e.getSource()).setCursor(dc);
            armed = false;
        }
    } // class ComponentDragScrollListener

    /**
     * Rebuilds the table area for one viewer. It sets the spreadsheet, copies the names column and
     * model, sizes the name panes, and shows or hides the two extra header panes with borders that
     * depend on which headers exist.
     */
    private void switchTable(PinViewer pv) {
        selectedViewer = pv;

        spreadSheetScrollPane.setViewportView(pv);

        // With no names column model, the names table keeps its previous model and sizes.
        if (pv.getPinNamesColumnModel() != null) {
            pinNamesTable.setColumnModel(pv.getPinNamesColumnModel());
            pinNamesTable.setModel(pv.getPinNamesTableModel());
            // The names header's preferred size fixes both the names column pane and the header
            // cell above it, so they have the same width as the header.
            Dimension preferredSize = pinNamesTable.getTableHeader().getPreferredSize();
            jScrollPane2.setSize(preferredSize);
            jScrollPane2.setMinimumSize(preferredSize);
            jScrollPane2.setPreferredSize(preferredSize);
            jScrollPane3.setMinimumSize(preferredSize);
            jScrollPane3.setPreferredSize(preferredSize);
            jScrollPane3.setSize(preferredSize);
        }

        final JTableHeader pinTH = pv.getExtraPinTableHeader();
        final JTableHeader pinTH2 = pv.getExtraPinTableHeader2();
        // With both extra headers, pane 6 is on top with the top border, pane 5 gets side lines
        // only, and pane 1 closes with bottom and right lines. With only pinTH, pane 5 gets the
        // top border. With neither, pane 1 draws the top line itself.
        if (pinTH != null) {
            jScrollPane5.setSize(pinTH.getPreferredSize());
            jScrollPane5.setVisible(true);
            jScrollPane5.setViewportView(pinTH);
            if (pinTH2 == null) {
                jScrollPane5.setBorder(topBorder);
            } else {
                jScrollPane5.setBorder(sideBorder);
            }
            jScrollPane1.setBorder(horizontalBorder);
        } else {
            jScrollPane5.setVisible(false);
            jScrollPane5.setViewportView(null);
            jScrollPane1.setBorder(verticalBorder);
        }
        if (pinTH2 != null) {
            jScrollPane6.setSize(pinTH2.getPreferredSize());
            jScrollPane6.setVisible(true);
            jScrollPane6.setViewportView(pinTH2);
            jScrollPane6.setBorder(topBorder);
        } else {
            jScrollPane6.setVisible(false);
            jScrollPane6.setViewportView(null);
            jScrollPane6.setBorder(null);
        }
        final JComponent pinsTH = pv.getPinTableHeader();
        // A null pin header leaves whatever jScrollPane1 showed before.
        if (pinsTH != null) {
            jScrollPane1.setViewportView(pinsTH);
        }

        // The names header goes in jScrollPane3, which the layout places level with the pin header
        // in jScrollPane1, not above jScrollPane2's viewport.
        jScrollPane2.setColumnHeaderView(null);
        jScrollPane3.setViewportView(pinNamesTable.getTableHeader());

    }

    /**
     * Returns the pane that is also the split pane's first half. A Swing component has one parent,
     * so adding it elsewhere removes it from the split pane.
     */
    public Component getGraphicalPinManagerComponent() {
        return graphicalScrollPane;
    }

    /**
     * Returns the panel that is also the split pane's second half; the same single-parent rule
     * applies.
     */
    public Component getTabularPinManagerComponent() {
        return jPanel1;
    }

    /**
     * Builds the popup menu, the split pane and the table panel's group layout. All later code
     * reads the fields assigned here.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPopupMenu1 = new JPopupMenu();
        invertSplitPanes = new JMenuItem();
        jMenu1 = new JMenu();
        dividerHorizontal = new JCheckBoxMenuItem();
        dividerVertical = new JCheckBoxMenuItem();
        jMenu2 = new JMenu();
        printIO = new JMenuItem();
        printIO1 = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        buttonGroup2 = new ButtonGroup();
        jSplitPane1 = new JSplitPane();
        graphicalScrollPane = new JScrollPane();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jButton1 = new JButton();
        horizontalRadioButton = new JRadioButton();
        verticalRadioButton = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        jScrollPane2 = new JScrollPane();
        pinNamesTable = new JTable();
        jScrollPane3 = new JScrollPane();
        jScrollPane5 = new JScrollPane();
        jScrollPane6 = new JScrollPane();
        spreadSheetScrollPane = new JScrollPane();

        jPopupMenu1.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                jPopupMenu1PopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });

        invertSplitPanes.setText("Invert Split Panes");
        invertSplitPanes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                invertSplitPanesActionPerformed(evt);
            }
        });
        jPopupMenu1.add(invertSplitPanes);

        jMenu1.setText("Divider");

        buttonGroup2.add(dividerHorizontal);
        dividerHorizontal.setText("Horizontal");
        dividerHorizontal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dividerHorizontalActionPerformed(evt);
            }
        });
        jMenu1.add(dividerHorizontal);

        buttonGroup2.add(dividerVertical);
        // Checked to match the vertical split orientation set on the split pane below.
        dividerVertical.setSelected(true);
        dividerVertical.setText("Vertical");
        dividerVertical.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dividerVerticalActionPerformed(evt);
            }
        });
        jMenu1.add(dividerVertical);

        jPopupMenu1.add(jMenu1);

        jMenu2.setText("Print");

        printIO.setText("Package");
        printIO.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printIOActionPerformed(evt);
            }
        });
        jMenu2.add(printIO);

        printIO1.setText("Table");
        printIO1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printIO1ActionPerformed(evt);
            }
        });
        jMenu2.add(printIO1);

        jPopupMenu1.add(jMenu2);

        jMenu3.setText("Export");

        jMenuItem1.setText("Package as..");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem1);

        jMenuItem2.setText("Table as...");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem2);

        jPopupMenu1.add(jMenu3);

        setPreferredSize(null);

        jSplitPane1.setDividerSize(15);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A weight of 0.5 gives each half equal shares of any extra or lost space when the split
        // pane resizes.
        jSplitPane1.setResizeWeight(0.5);
        jSplitPane1.setComponentPopupMenu(jPopupMenu1);

        // In a vertical split the left component is the top half, so the drawing starts above the
        // table.
        jSplitPane1.setLeftComponent(graphicalScrollPane);

        jLabel1.setText("Package");

        // The prototype fixes the combo's width to that text, whatever package names are loaded.
        jComboBox1.setPrototypeDisplayValue("PDIP128");
        jComboBox1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBox1ItemStateChanged(evt);
            }
        });

        jButton1.setText("Reverse Pin Order");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(horizontalRadioButton);
        horizontalRadioButton.setSelected(true);
        horizontalRadioButton.setText("Horizontal");
        horizontalRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                horizontalRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(verticalRadioButton);
        verticalRadioButton.setText("Vertical");
        verticalRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                verticalRadioButtonActionPerformed(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(0, 0, 0)));
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setInheritsPopupMenu(true);
        // A 1x1 preferred size lets the layout, not the header's content, decide this pane's size.
        jScrollPane1.setPreferredSize(new Dimension(1, 1));

        jScrollPane2.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Columns are not built from the model, because switchTable supplies the column model for
        // every viewer.
        pinNamesTable.setAutoCreateColumnsFromModel(false);
        pinNamesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        pinNamesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pinNamesTable.setShowHorizontalLines(false);
        pinNamesTable.setShowVerticalLines(false);
        jScrollPane2.setViewportView(pinNamesTable);

        jScrollPane3.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, new Color(0, 0, 0)));
        jScrollPane3.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jScrollPane5.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(0, 0, 0)));
        jScrollPane5.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane5.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane5.setPreferredSize(null);

        jScrollPane6.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(0, 0, 0)));
        jScrollPane6.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane6.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane6.setPreferredSize(null);

        spreadSheetScrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, new Color(0, 0, 0)));
        spreadSheetScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        spreadSheetScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        spreadSheetScrollPane.setInheritsPopupMenu(true);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Left column: names header above names pane, at least 75 wide. Right column: spreadsheet,
        // with the header stack ending 16 px short of the spreadsheet's right edge, where its
        // always-shown vertical bar sits.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButton1)
                        .addPreferredGap(ComponentPlacement.RELATED, 44, Short.MAX_VALUE)
                        .addComponent(verticalRadioButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(horizontalRadioButton)
                        .addGap(0, 178, Short.MAX_VALUE))
                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                            .addComponent(jScrollPane3))
                        .addGap(0, 0, 0)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(spreadSheetScrollPane)
                            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                                    .addComponent(jScrollPane5, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                    .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(16, 16, 16)))))
                .addContainerGap())
        );
        // Header stack from top: pane 6, pane 5, then the names header level with the pin header.
        // The names pane's 27 px bottom gap exceeds the spreadsheet's 10 px by 17, the span of the
        // spreadsheet's always-shown horizontal bar.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(horizontalRadioButton)
                    .addComponent(verticalRadioButton)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jButton1))
                .addGap(10, 10, 10)
                .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(jScrollPane3)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(spreadSheetScrollPane, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                        .addGap(10, 10, 10))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addGap(27, 27, 27)))
            )
        );

        jSplitPane1.setRightComponent(jPanel1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jSplitPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
        );
    }

    private void horizontalRadioButtonActionPerformed(ActionEvent evt) {
        switchTable(horizontalViewer);
        revalidate();
    }

    /**
     * There is no vertical viewer, so this only re-lays out; the button is hidden anyway.
     */
    private void verticalRadioButtonActionPerformed(ActionEvent evt) {
        revalidate();
    }

    private void dividerHorizontalActionPerformed(ActionEvent evt) {
        jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    }

    private void dividerVerticalActionPerformed(ActionEvent evt) {
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    }

    private void invertSplitPanesActionPerformed(ActionEvent evt) {
        // Both slots are cleared first so each component is detached before it goes into the other
        // slot. The table panes are then rebuilt from the viewer last shown.
        Component rightComp = jSplitPane1.getRightComponent();
        Component leftComp = jSplitPane1.getLeftComponent();
        jSplitPane1.setRightComponent(null);
        jSplitPane1.setLeftComponent(null);
        jSplitPane1.setRightComponent(leftComp);
        jSplitPane1.setLeftComponent(rightComp);
        switchTable(selectedViewer);
        revalidate();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Only an action event is sent; the listeners do the reversing.
        fireViewerEvent("action", "reverse", null);
    }

    private void jComboBox1ItemStateChanged(ItemEvent evt) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one, so
        // checking SELECTED sends one event per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("action", "packageChanged", jComboBox1.getSelectedItem());
        }
    }

    private void jPopupMenu1PopupMenuWillBecomeVisible(PopupMenuEvent evt) {
    }

    private void printIOActionPerformed(ActionEvent evt) {
        // Package printing uses the current graphicalPackage, read when the page is drawn.
        PCGManager.getManager().print(new PackagePrinter());
    }

    private void printIO1ActionPerformed(ActionEvent evt) {
        PCGManager.getManager().print(new TablePrinter());
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        // setup the graphics size for the package image
        final double toPrintW = 1920.0;
        final double toPrintH = 1080.0;
        // The package image uses a fixed 1920 x 1080 size whatever the drawing's own size.
        PCGManager.getManager().saveAsImage(new PackagePrinter(), new Dimension((int) toPrintW, (int) toPrintH));
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {

        // The table image is sized to the full table content, not the visible part.
        PCGManager.getManager().saveAsImage(new TablePrinter(), getTableSizeForPrint());
    }

    /**
     * Adds up the current laid-out sizes of the table parts. Width is the names table plus the
     * spreadsheet view. Height is the spreadsheet view plus each shown extra header and the pin
     * header. For example, 100 + 900 wide and 600 + 40 + 30 high gives 1000 x 670.
     */
    private Dimension getTableSizeForPrint() {
        Dimension retVal = new Dimension();
        retVal.width = pinNamesTable.getWidth() + spreadSheetScrollPane.getViewport().getView().getWidth();
        retVal.height = spreadSheetScrollPane.getViewport().getView().getHeight();
        Component view;
        view = jScrollPane5.getViewport().getView();
        if ((view != null) && jScrollPane5.isVisible()) {
            retVal.height += view.getHeight();
        }
        view = jScrollPane6.getViewport().getView();
        if ((view != null) && jScrollPane6.isVisible()) {
            retVal.height += view.getHeight();
        }
        // Unlike panes 5 and 6, the pin header pane's height is added without checking whether it
        // is visible.
        view = jScrollPane1.getViewport().getView();
        if (view != null) {
            retVal.height += view.getHeight();
        }
        return retVal;
    }

    /**
     * Prints the graphical package on one page, clipped to the printable area and not scaled.
     */
    private class PackagePrinter extends MCCPrintable {

        public PackagePrinter() {
        }

        @Override
        protected boolean isValidPage(int pageIndex) {
            return (pageIndex == 0);
        }

        @Override
        protected void printData(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            // The child graphics is shifted and clipped to the imageable area, so the drawing
            // starts at the margin.
            Graphics2D g2 = (Graphics2D) graphics.create(
                    (int) pageFormat.getImageableX(),
                    (int) pageFormat.getImageableY(),
                    (int) pageFormat.getImageableWidth(),
                    (int) pageFormat.getImageableHeight());

            graphicalPackage.print(g2);

            g2.dispose();
        }
    }

    /**
     * Prints the whole table area on one page, scaled down to fit and centred.
     */
    private class TablePrinter extends MCCPrintable {

        @Override
        protected boolean isValidPage(int pageIndex) {
            return (pageIndex == 0);
        }

        @Override
        protected void printData(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            Dimension tableSizeForPrint = getTableSizeForPrint();
            // The smaller ratio keeps the aspect ratio. For 1000 x 670 on a 468 x 648 area,
            // factorX is 0.468 and factorY is about 0.967, so 0.468 is used, giving about 468 x
            // 313.
            double factorX = (pageFormat.getImageableWidth()) / (tableSizeForPrint.width);
            double factorY = (pageFormat.getImageableHeight()) / (tableSizeForPrint.height);
            double factor = Math.min(factorX, factorY);
            // Compound assignment truncates the scaled sizes to int before they are used for
            // centring.
            tableSizeForPrint.width *= factor;
            tableSizeForPrint.height *= factor;
            // Centres the scaled table. In the example, x gets no offset and y is pushed down by
            // (648 - 313) / 2 = 167.
            int x = (int) pageFormat.getImageableX() + (int) ((pageFormat.getImageableWidth() - tableSizeForPrint.width) / 2);
            int y = (int) pageFormat.getImageableY() + (int) ((pageFormat.getImageableHeight() - tableSizeForPrint.height) / 2);
            int yExtra = jScrollPane6.getY();
            int xExtra = jScrollPane2.getX();
            Graphics2D g2 = (Graphics2D) graphics.create(x, y, (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
            g2.scale(factor, factor);
            // Shifting by the names pane's x and pane 6's y moves the table area's top-left corner
            // to the origin before each pane is placed.
            g2.translate(-xExtra, -yExtra);
            JScrollPane[] scrollPanes = {jScrollPane1, jScrollPane2, jScrollPane3, jScrollPane5, jScrollPane6, spreadSheetScrollPane};
            JScrollPane pane;
            Component view;
            Graphics create;
            for (int i = 0; i < scrollPanes.length; i++) {
                pane = scrollPanes[i];
                // Each view is drawn whole at its pane's position in the panel, so the print shows
                // full content, not just the scrolled part.
                view = pane.getViewport().getView();
                if (view != null) {
                    create = g2.create();
                    create.translate(pane.getX(), pane.getY());
                    view.print(create);
                    create.dispose();
                }
            }

            g2.dispose();
        }
    }

    /**
     * Runs once on the event thread per queued request, and clears the field last. Any updateView
     * call made by the children during the run is dropped, not queued again.
     */
    private class Updater implements Runnable {

        @Override
        public void run() {
            // The null checks cover a run that was queued before cleanUp cleared these fields.
            if (horizontalViewer != null) {
                horizontalViewer.updateView();
            }
            if (graphicalPackage != null) {
                graphicalPackage.updateView();
            }
            revalidate();
            updater = null;
        }
    }

}

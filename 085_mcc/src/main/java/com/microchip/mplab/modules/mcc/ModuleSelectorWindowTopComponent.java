/*
 * Builds a docked window with two parts: a table of the project's enabled modules plus plain panel
 * entries, and a tree of the device's available modules grouped by group, subgroup and mode, with
 * a keyword search that swaps in a separate results tree. enableView must run before
 * createModuleSelection, addEnabledModule or removeEnabledModule, because it stores the device
 * model and fills the per-group subgroup counts that decide whether a subgroup gets its own tree
 * node or is written as a name prefix. User actions are reported as ViewerEvents to registered
 * listeners: double click or Space on a tree leaf, Delete or a menu choice in the table, Remove
 * All, Mark All for Regeneration, and table selection. Callers then report results back through
 * addEnabledModule and removeEnabledModule, which move module nodes out of and back into the tree.
 * The table model reads its rows live from the device model, with simple panel entries placed
 * before enabled modules.
 */
package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.custom.AbstractSelectionTableModel;
import com.microchip.mplab.modules.pcg.core.custom.ModuleNode;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.ui.utils.ModuleNodeTreeCellRenderer;
import com.microchip.mplab.modules.pcg.core.ui.utils.SelectedModuleRenderer;
import com.microchip.mplab.modules.pcg.core.utils.ModuleKeywordSeachEngine;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Window-system component used as a singleton through getDefault and findInstance;
 * PERSISTENCE_NEVER means the window system saves no state for it between sessions. It listens to
 * its own table's selection and to button actions from the table's cell editor.
 */
@TopComponent.Description(preferredID = "ModuleSelectorWindowTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER)
public class ModuleSelectorWindowTopComponent extends TopComponent implements ActionListener , ListSelectionListener {     
   
    /**
     * Property codes written into the shared ViewerEvent; ADD_MODULE carries a (mode name, module
     * name) pair parsed from the chosen tree leaf.
     */
    public static final String ADD_MODULE = "addModule";
    /**
     * Carries a pair whose two halves are both the selected row title's text before its first
     * "::", e.g. "TMR1::Timer" gives ("TMR1", "TMR1").
     */
    public static final String REMOVE_MODULE = "removeModule";
    /**
     * Sent with a null value from the Remove All menu item; listeners perform the removal.
     */
    public static final String REMOVE_ALL_MODULES = "removeAll";
    /**
     * Sent with a null value from the Mark All for Regeneration menu item.
     */
    public static final String REGENERATE_ALL_MODULES = "regenAll";

    /**
     * Carries (full row title, title with everything from the first "::" on stripped), e.g.
     * ("TMR1::Timer", "TMR1").
     */
    public static final String SELECTED_MODULE = "selectedModule"; 

    /**
     * Created lazily by getDefault, adopted by readProperties when unset, and set back to null by
     * cleanUp so the next getDefault builds a fresh component.
     */
    private static ModuleSelectorWindowTopComponent instance;
    /**
     * Created in initComp, so the rebuild in componentOpened starts with an empty list and every
     * listener must be added again after openByUs.
     */
    private EventListenerList eventListenerList;
    /**
     * One event object is reused for every notification; fireViewerEvent overwrites its property
     * and value, so a listener that keeps the event sees later values.
     */
    ViewerEvent changeEvent;
    /**
     * Set by enableView; the table model reads enabled modules from it, and getRowCount tolerates
     * null so the table can paint before enableView runs.
     */
    private DeviceConfigurationModel pcgModel;
    private static final String PREFERRED_ID = "ModuleSelectorWindowTopComponent";
    /**
     * Full device tree; the tree shows either this model or a search-results model, and identity
     * comparison against it tells whether results are shown.
     */
    private DefaultTreeModel modulesModel;
    /**
     * Number of modules per group among modules that have no subgroup, filled by createMaps.
     */
    Map<String, Integer> groupToInstancesMap;
    /**
     * Group name to (subgroup name to number of modules in that subgroup); a count of exactly 1
     * makes the subgroup a "Sub::" name prefix instead of a separate tree node.
     */
    Map<String, HashMap<String, Integer>> groupToSubGroupMap;
    /**
     * Bound to the Space key in initComp and also called by the double-click handler with a null
     * event.
     */
    NodeClickedAction nodeClickedAction;
    /**
     * Result of the last keyword search; null when nothing matched, and checked by add/remove so
     * the results tree is kept in step with the full tree.
     */
    List<Module> currentSearch;
    /**
     * Held so cleanUp can detach exactly this listener from the table.
     */
    private MouseListener projectAreaMouseListener;

    /**
     * Set to true only while close() runs inside closeByUs.
     */
    private boolean closedByUs;
    /**
     * Set to true only while open() runs inside openByUs, which is how componentOpened tells a
     * programmatic open from any other.
     */
    private boolean openedByUs;
    private JButton btnSearchClose;
    private JMenuItem collapseAll;
    private JPopupMenu deviceResourcesPopUpMenu;
    private JMenuItem expandAll;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JPopupMenu projectResourcesPopUpMenu;
    private JMenuItem regenerateAll;
    private JMenuItem removeAll;
    private JMenuItem removeModule;
    private JTable tblSelectedModules;
    private JTree treeModules;
    private JTextField txtSearchForModule;

    public ModuleSelectorWindowTopComponent() {
        setName(NbBundle.getMessage(ModuleSelectorWindowTopComponent.class, "CTL_ModuleSelectorWindowTopComponent"));
        setToolTipText(NbBundle.getMessage(ModuleSelectorWindowTopComponent.class, "HINT_ModuleSelectorWindowTopComponent"));
        // Asks the window system to keep this non-persistent component in its model after it is
        // closed.
        putClientProperty("KeepNonPersistentTCInModelWhenClosed", true);
        putClientProperty(TopComponent.PROP_CLOSING_DISABLED, Boolean.TRUE); //prevent this TopComponent from being closed by user thru GUI

        // initComponents must come first, since initComp configures the widgets it creates.
        initComponents();
        initComp();
    }

    /**
     * Applies colors, tree listeners and key binding, the custom table model, renderer, editor and
     * column model, and the table's popup handling; componentOpened runs it again after rebuilding
     * all widgets.
     */
    private void initComp() {
        // One background color read from UI defaults is applied to every panel, viewport, tree and
        // table below.
        Color c = (Color) UIManager.getDefaults().get("PCG.backgroundColor");

        jPanel1.setBackground(c);
        
        eventListenerList = new EventListenerList();
        changeEvent = new ViewerEvent(this);

        jSplitPane1.setBackground(c);
        
        jScrollPane1.setBackground(c);
        jScrollPane1.getViewport().setBackground(c);
        
        jScrollPane2.setBackground(c);
        jScrollPane2.getViewport().setBackground(c);
        // A non-opaque viewport lets what lies behind it show through where the tree does not
        // paint.
        jScrollPane2.getViewport().setOpaque(false);
        
        treeModules.setBackground(c);
        // Vetoes collapsing of any node without a parent; the anonymous listener below also vetoes
        // collapsing of the current model's root, so both the full and the results tree keep their
        // root open.
        treeModules.addTreeWillExpandListener(new TreeWillExpandListenerImpl());
        // Space runs NodeClickedAction with a real ActionEvent, so on a non-leaf node it toggles
        // expansion, unlike the double-click path, which passes null.
        treeModules.getInputMap().put(KeyStroke.getKeyStroke("pressed SPACE"), "myAction");
        treeModules.getActionMap().put("myAction", nodeClickedAction = new NodeClickedAction());
        
        // setup cell renderer
        ModuleNodeTreeCellRenderer renderer = new ModuleNodeTreeCellRenderer(c);
        treeModules.setCellRenderer(renderer);

        // prevent collapsing of Device Resources tree root
        treeModules.addTreeWillExpandListener(new TreeWillExpandListener() {
            // The root is read from the tree at event time, so this check also holds after the
            // model is swapped for search results.
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                // prevent collapsing of tree root
                TreePath path = event.getPath();
                Object[] pathArray = (path == null ? null : path.getPath());
                // A path of length one whose only element is the model root identifies the root
                // itself; any deeper path may collapse.
                if (pathArray!=null && pathArray.length==1 && pathArray[0]==treeModules.getModel().getRoot()) {
                    throw new ExpandVetoException(event); 
                }
            }
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            }
            
        });
        
        tblSelectedModules.setBackground(c);
        // Replaces the empty DefaultTableModel set in initComponents; because automatic column
        // creation is off, the columns come from the model built below.
        tblSelectedModules.setModel(new SelectedModulesTableModel());
        tblSelectedModules.setBackground(c);
        // Table selection changes reach valueChanged, which fires SELECTED_MODULE.
        tblSelectedModules.getSelectionModel().addListSelectionListener(this);
        tblSelectedModules.setIntercellSpacing(new Dimension(0, 0));
        // Two renderer instances: this one, with this component registered on it, becomes the cell
        // editor, while the second one below paints cells and supplies the button size used for
        // the arrow column and the resize handler.
        SelectedModuleRenderer r = new SelectedModuleRenderer();
        r.addListener(this);
        SelectedModuleRenderer selectedModuleRenderer = new SelectedModuleRenderer();
        tblSelectedModules.setDefaultRenderer(Object.class, selectedModuleRenderer);
        tblSelectedModules.setDefaultEditor(Object.class, r);

        // prepare the column model for the selected modules table
        TableColumnModel tm = new DefaultTableColumnModel();
        
        //first column - is a buffer
        TableColumn tc = new TableColumn(0, 5);
        tc.setMinWidth(5);
        tc.setPreferredWidth(5);
        tm.addColumn(tc);
        
        // second column - is for the phase icons (alerts, generation, focus)
        tc = new TableColumn(1, 30);
        tc.setMinWidth(30);
        tc.setPreferredWidth(30);
        tm.addColumn(tc);

        // third column - is for the label & description panel for em modules
        tc = new TableColumn(2, 100);
        tc.setMinWidth(100);
        tc.setPreferredWidth(100);
        tm.addColumn(tc);

        // fourth column - is for the arrow only
        tc =  new TableColumn(3, selectedModuleRenderer.getButtonSize() + tblSelectedModules.getIntercellSpacing().width);
        tc.setMaxWidth(selectedModuleRenderer.getButtonSize() + tblSelectedModules.getIntercellSpacing().width);
        tc.setPreferredWidth(selectedModuleRenderer.getButtonSize() + tblSelectedModules.getIntercellSpacing().width);
        tm.addColumn(tc);

        // Zero margin lets the four columns sit edge to edge with no gaps.
        tm.setColumnMargin(0);
        tblSelectedModules.setColumnModel(tm);
        
        // Platforms differ on whether the popup trigger is reported on press or on release, so the
        // press result is stored and checked again at release.
        projectAreaMouseListener = new MouseAdapter() {
            boolean isPopupTrigger = false;
            
            @Override
            public void mousePressed(MouseEvent evt) {
                isPopupTrigger = evt.isPopupTrigger();
            }
            
            @Override
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger() || isPopupTrigger) {
                    if (projectResourcesPopUpMenu.isShowing()) {
                        // popup is already showing - nothing to do
                    } 
                    else {
                        Point point = evt.getPoint();
                        // Selecting the clicked row first makes the Remove Module item act on that
                        // row.
                        int rowAtPoint = tblSelectedModules.rowAtPoint(point);
                        if (rowAtPoint != -1) {
                            tblSelectedModules.getSelectionModel().setSelectionInterval(rowAtPoint, rowAtPoint);

                            SelectedModulesTableModel model = (SelectedModulesTableModel)tblSelectedModules.getModel();
                            // Remove Module is offered only on enabled-module rows and is disabled
                            // while the module is in use; the popup's invisibility handler takes
                            // it out again, so each showing starts without it.
                            if (model.isRemovable(rowAtPoint)) {
                                removeModule.setEnabled(!model.isUsed(rowAtPoint));
                                projectResourcesPopUpMenu.insert(removeModule, 0);
                            }

                            projectResourcesPopUpMenu.show(tblSelectedModules, evt.getX(), evt.getY());
                        }
                        else if (tblSelectedModules.contains(point)) {
                            projectResourcesPopUpMenu.show(tblSelectedModules, evt.getX(), evt.getY());
                        }
                    }
                }
                // Cleared on every release, so a stale press flag cannot open a menu on a later
                // click.
                isPopupTrigger = false;
                tblSelectedModules.repaint();
            }
        };
        tblSelectedModules.addMouseListener(projectAreaMouseListener);
    }
    
    /**
     * Must precede createModuleSelection and any add or remove call. Example: modules A(group G,
     * subgroup S), B(G, S), C(G, T), D(H, none) give groupToSubGroupMap {G: {S: 2, T: 1}} and
     * groupToInstancesMap {H: 1}.
     */
    public void enableView(DeviceConfigurationModel deviceModel) {
        this.pcgModel = deviceModel;
        
         // prepare data for easier search
        Module[] deviceModules = pcgModel.getDeviceModules();
        groupToInstancesMap = new HashMap<String, Integer>();
        groupToSubGroupMap = new HashMap<String, HashMap<String, Integer>>();
        createMaps(groupToInstancesMap, groupToSubGroupMap, deviceModules);
    }

    /**
     * Listeners are called synchronously on the thread that fires the event.
     */
    public void addViewerListener(ViewerEventListener l) {
        eventListenerList.add(ViewerEventListener.class, l);
    }

    /**
     * Writes the code and value into the shared event, then calls each listener in turn on the
     * calling thread; the event is not copied per listener.
     */
    void fireViewerEvent(String eventCode, Object newValue) {
        // Guaranteed to return a non-null array
        Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);

        // notify all listeners in registration order
        changeEvent.setProperty(eventCode);
        changeEvent.setValue(newValue);
        for (int i = 0; i < listeners.length; i++) {
            ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
        }
    }

    public void removeViewerListener(ViewerEventListener l) {
        eventListenerList.remove(ViewerEventListener.class, l);
    }
    
    /**
     * The row title is taken from pane.getName(), which is also the name removeSimpleEntry and
     * needsGeneration match against.
     */
    public void addSimpleEntry(String displayName, JPanel pane) {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) tblSelectedModules.getModel();
        tableModel.addSimpleEntry(pane);
    }
    
    /**
     * Removes the first simple entry whose panel name equals displayName; when none matches,
     * nothing changes.
     */
    public void removeSimpleEntry(String displayName) {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) tblSelectedModules.getModel();
        tableModel.removeSimpleEntry(displayName);        
    }    
    
    /**
     * Called once the module is already in the device model's enabled list. Fires a row insertion
     * at index (simple entries + enabled modules), then takes the module's nodes out of the full
     * tree and, when search results are showing and include the module, out of the results tree as
     * well.
     */
    public void addEnabledModule(Module module, boolean updateSelection) {
        // notify the table about the new row
        SelectedModulesTableModel tmodel = (SelectedModulesTableModel) tblSelectedModules.getModel();
        tmodel.rowAdded();
        
        // remove the module from the Device Resources (all modules)
        addEnabledModule(module, modulesModel, updateSelection);
        
        // if Device Resources(all modules) are not filtered - no need for presenting search results
        if ((treeModules.getModel() != modulesModel) && (currentSearch!=null) && currentSearch.contains(module)) {
            // if Device Resources are filtered and the module is part of the current search
            // then remove it from the search results tree
            addEnabledModule(module, (DefaultTreeModel)treeModules.getModel(), true);
        }
    }
    
    /**
     * Finds the module's node under its group and removes it with removeEmptyNodes. A subgroup
     * counted once is prefixed into the node name (e.g. "S::TMR1::Timer" directly under the
     * group); a subgroup with several modules has its own child node to search under.
     */
    private void addEnabledModule(Module module, DefaultTreeModel model, boolean updateSelection) {
        // when adding any module we stop any editing in progress
        if (treeModules.getLastSelectedPathComponent()!=null) {
            treeModules.stopEditing();
        }
        // find the tree node holding the enabled module
        HashMap<String, Integer> numberOfSubgroups = groupToSubGroupMap.get(module.getModuleGroup());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        DefaultMutableTreeNode moduleNode;
        if (!module.hasSubGroup()) {
            // if the module is with no subgroup
            moduleNode = getNode(root, module.getModuleGroup());
            removeModuleFromTree(module, model, moduleNode, updateSelection);
        }
        else {
            // if the module has subgroup
            Integer numberOfInstancesForSubgroup = numberOfSubgroups.get(module.getModuleSubGroup());
            String toAppend = "";
            moduleNode = getNode(root, module.getModuleGroup());
            // The int literal forces unboxing, so this compares the count by value.
            if (numberOfInstancesForSubgroup == 1) {
                // if there is only one instance for the subgroup
                toAppend = module.getModuleSubGroup()+"::";
            }
            else {
                // if there are multiple instances for the subgroup
                DefaultMutableTreeNode subgroupNode = getNode(moduleNode, module.getModuleSubGroup());
                moduleNode = subgroupNode;
            }

            // toAppend is empty when a subgroup node was chosen and "Sub::" when the subgroup is
            // folded into the name, matching how processModule built the node.
            removeSubgroupModuleFromTree(module, toAppend, model, moduleNode, updateSelection);
        }
        // check for "Remove All"
        checkRemoveAll();
    }
    
    /**
     * Puts the module's nodes back into the full tree in sorted position, and into the results
     * tree when it is showing and contains the module; then recomputes Remove All.
     */
    public void removeEnabledModule(Module module) {
        // add it back to the Device Resources (all modules)
        processModule(module, modulesModel);
        
        // if Device Resources(all modules) are not filtered - no need for presenting search results
        if ((treeModules.getModel() != modulesModel) && (currentSearch!=null) && currentSearch.contains(module)) {
            // if Device Resources are filtered and the module is part of the current search
            // then add it to the search results tree
            processModule(module, (DefaultTreeModel)treeModules.getModel());
            // refresh device resources
            for (int i=0; i<treeModules.getRowCount(); i++) {
                treeModules.expandRow(i);
            }
        }
        else {
            // expand root
            treeModules.expandRow(0);
        }
        // check for "Remove All"
        checkRemoveAll();
    }
    
    /**
     * Linear scan returning the index of the first child whose name sorts after nodeName by
     * String.compareTo, which is case-sensitive and puts uppercase before lowercase. Children
     * "ADC", "TMR" with "SPI" give index 1; a name equal to an existing one goes after it; no
     * greater name appends at the end. Every child must be a ModuleNode or the cast fails.
     */
    private int getInsertionIndex(DefaultMutableTreeNode root, String nodeName) {
        Enumeration childCount = root.children();
        int i = 0;
        while (childCount.hasMoreElements()) {
            ModuleNode node = (ModuleNode) childCount.nextElement();
            if (node.getUserObject().toString().compareTo(nodeName) > 0) {
                return i;
            }
            i++;
        }
        return root.getChildCount();
    }
    
    /** get the node with given name if it's child of root and null is returned if none found
     *
     */
    private DefaultMutableTreeNode getNode(DefaultMutableTreeNode root, String nodeName) {
        // Matches against the user object with equals, so it finds a node only when that object is
        // the name string; the first match wins.
        Enumeration childCount = root.children();
        while (childCount.hasMoreElements()) {
            ModuleNode node = (ModuleNode) childCount.nextElement();
            if (node.getUserObject().equals(nodeName)) {
                    return node;
            }
        }
        return null;
    }
    
    /**
     * Inserts a module's nodes into the given model, creating the group node and, for subgroups
     * counted more than once, the subgroup node, each at its sorted position. A single-mode module
     * becomes the leaf "Name::Mode"; a multi-mode module becomes a "Name" node with one leaf per
     * mode. Used for both the full tree and search results, so both share one layout.
     */
    void processModule(Module module, DefaultTreeModel model) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
        HashMap<String, Integer> numberOfSubgroups = groupToSubGroupMap.get(module.getModuleGroup());
        
        if (!module.hasSubGroup()) {
            // if the module is with no subgroup
            DefaultMutableTreeNode moduleNode = getNode(rootNode, module.getModuleGroup());
            if (moduleNode == null) {
                // Group nodes are created on demand, so a group appears only once one of its
                // modules is present in this model.
                moduleNode = new ModuleNode(module.getModuleGroup(), module.getModuleGroup(), null);
                model.insertNodeInto(moduleNode, rootNode, getInsertionIndex(rootNode, (String) moduleNode.getUserObject()));
            }
            
            // prepare data optimized for search
            addModuleToTree(module, null, model, moduleNode);
        }
        else {
            // if the module has subgroup
            String moduleToAppend = null;
            Integer numberOfInstancesForSubgroup = numberOfSubgroups.get(module.getModuleSubGroup());
            String toAppend = "";
            DefaultMutableTreeNode moduleNode = getNode(rootNode, module.getModuleGroup());
            if (moduleNode == null) {
                moduleNode = new ModuleNode(module.getModuleGroup(), module.getModuleGroup(), null);
                model.insertNodeInto(moduleNode, rootNode, getInsertionIndex(rootNode, (String) moduleNode.getUserObject()));
            }
            // Example: group G with {S: 1} puts single-mode module TMR1 in mode Timer as leaf
            // "S::TMR1::Timer" directly under G; with {S: 2} the leaf "TMR1::Timer" goes under a
            // child node "S".
            if (numberOfInstancesForSubgroup == 1) {
                // if there is only one instance for the subgroup
                toAppend = module.getModuleSubGroup()+"::";
            }
            else {
                // if there are multiple instances for the subgroup
                DefaultMutableTreeNode subgroupNode = getNode(moduleNode, module.getModuleSubGroup());
                if (subgroupNode == null) {
                    subgroupNode = new ModuleNode(module.getModuleSubGroup());
                    model.insertNodeInto(subgroupNode, moduleNode, getInsertionIndex(moduleNode, (String) subgroupNode.getUserObject()));
                }
                moduleNode = subgroupNode;
            }
            
            // prepare data optimized for search
            addSubgroupModuleToTree(module, toAppend, moduleToAppend, model, moduleNode);
        }
    }
     
    /**
     * One pass over the device modules, incrementing a per-group count for modules without a
     * subgroup and a per-(group, subgroup) count for modules with one; the maps passed in are
     * filled in place and must start empty for counts to be exact.
     */
    private void createMaps(Map<String, Integer> withoutSubgroup, Map<String, HashMap<String, Integer>> withSubgroup, Module[] moduleNames) {
        for (int i=0; i<moduleNames.length; i++) {
            Module module = moduleNames[i];
            if (module.hasSubGroup()) {
                // case when module has subgroup
                HashMap<String, Integer> subGroup = withSubgroup.get(module.getModuleGroup());
                if (subGroup == null) {
                    subGroup = new HashMap<String, Integer>();
                    withSubgroup.put(module.getModuleGroup(), subGroup);
                }
                
                Integer numberOfInstances = subGroup.get(module.getModuleSubGroup());
                if (numberOfInstances == null) {
                    // no such subgroup found so far in this group
                    numberOfInstances = 0;
                }
                numberOfInstances++;
                subGroup.put(module.getModuleSubGroup(), numberOfInstances);
            }
            else {
                // case when module does not have subgroup
                Integer count = withoutSubgroup.get(module.getModuleGroup());
                if (count==null) {
                    count = 0;
                }
                count++;
                withoutSubgroup.put(module.getModuleGroup(), count);
            }
        }        
    }
        
    /* removes the given path's node and all of it's ancestors as long as they 
     * have no children. 
     * 
     */
    private void removeEmptyNodes(DefaultTreeModel model, DefaultMutableTreeNode node, boolean updateSelection) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        // The node must have a parent; removeNodeFromParent fires the tree events that keep the
        // JTree in step.
        DefaultMutableTreeNode parentOfNodeToBeDeleted = (DefaultMutableTreeNode)node.getParent();
        DefaultMutableTreeNode temp;
        int index = parentOfNodeToBeDeleted.getIndex(node); // index of node to be deleted

        // delete it from it's parent
        model.removeNodeFromParent(node);
        
        // delete parents as long as the have no children
        while (parentOfNodeToBeDeleted != root && parentOfNodeToBeDeleted.getChildCount() == 0) {
            temp = (DefaultMutableTreeNode)parentOfNodeToBeDeleted.getParent();
            model.removeNodeFromParent(parentOfNodeToBeDeleted);
            parentOfNodeToBeDeleted = temp;        
        }
        
        if (updateSelection) {
            // reset selection in the tree - highligh the node 
            if (parentOfNodeToBeDeleted == root) {
                // Clamping keeps the index inside the remaining children; an empty parent yields
                // -1 and leaves the selection unchanged.
                if (index >= root.getChildCount()) {
                    index = root.getChildCount()-1;
                }
                if (index > -1) {
                    DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) root.getChildAt(index);
                    if (childAt != null) {
                        treeModules.setSelectionPath(new TreePath(childAt.getPath()));
                    }
                }
            }
            else {
                if (index >= parentOfNodeToBeDeleted.getChildCount()) {
                    index = parentOfNodeToBeDeleted.getChildCount()-1;
                }
                if (index > -1) {
                    DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) parentOfNodeToBeDeleted.getChildAt(index);
                    treeModules.setSelectionPath(new TreePath(childAt.getPath()));
                }
            }
        }
    }
    
    /**
     * Rebuilds the name addModuleToTree used. For a single mode it is "Name::Mode", so only that
     * leaf goes; for several modes it is the module name itself, so the whole module node and all
     * its mode leaves are removed.
     */
    void removeModuleFromTree(Module module, DefaultTreeModel model, DefaultMutableTreeNode root, boolean updateSelection) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        String name = moduleModes.size() == 1 ? module.getModuleName() + "::" + module.getUsedMode().getModeName() : module.getModuleName();
        DefaultMutableTreeNode node = getNode(root, name);
        removeEmptyNodes(model, node, updateSelection);
    }
    
    /**
     * Unlike removeModuleFromTree, a multi-mode subgroup module loses only the leaf of its used
     * mode, found under the node named toAppend + module name; that module node disappears only
     * when it has no leaves left.
     */
    void removeSubgroupModuleFromTree(Module module, String toAppend, DefaultTreeModel model, DefaultMutableTreeNode root, boolean updateSelection) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        ModuleMode mode = module.getUsedMode();
        String name = moduleModes.size() == 1 ? toAppend + module.getModuleName() + "::" + mode.getModeName() : mode.getModeName();
        DefaultMutableTreeNode parent = moduleModes.size() == 1 ? root : getNode(root, toAppend + module.getModuleName());
        DefaultMutableTreeNode node = getNode(parent, name);
        removeEmptyNodes(model, node, updateSelection);
    }

    /**
     * A single-mode module becomes one leaf "Name::Mode" directly under the given node; several
     * modes reuse or create a "Name" node and add one leaf per mode, all at sorted positions. Each
     * leaf carries its mode's hint, which treeModulesMouseMoved shows as a tooltip.
     */
    void addModuleToTree(Module module, String group, DefaultTreeModel model, DefaultMutableTreeNode root) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        if (moduleModes.size() == 1) {
            ModuleMode mode = moduleModes.get(0);
            ModuleNode newChild = new ModuleNode(module.getModuleName() + "::" + mode.getModeName(), group, mode.getHint());
            model.insertNodeInto(newChild, root, getInsertionIndex(root, (String) newChild.getUserObject()));
        } else {
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleName());
            if (moduleNode == null) {
                moduleNode = new ModuleNode(module.getModuleName(), group, null);
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }
            List<ModuleMode> modes = module.getModuleModes();
            for (int j = 0; j < modes.size(); j++) {
                ModuleMode mode = modes.get(j);
                ModuleNode leaf = new ModuleNode(mode.getModeName(), group, mode.getHint());
                model.insertNodeInto(leaf, moduleNode, getInsertionIndex(moduleNode, (String) leaf.getUserObject()));
            }
        }
    }
    /**
     * Same layout as addModuleToTree, except that toAppend prefixes the single-mode leaf and the
     * multi-mode module node, while mode leaves under that node stay bare.
     */
    void addSubgroupModuleToTree(Module module, String toAppend, String group, DefaultTreeModel model, DefaultMutableTreeNode root) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        if (moduleModes.size() == 1) {
            ModuleMode mode = moduleModes.get(0);
            ModuleNode newChild = new ModuleNode(toAppend + module.getModuleName() + "::" + mode.getModeName(), group, mode.getHint());
            model.insertNodeInto(newChild, root, getInsertionIndex(root, (String) newChild.getUserObject()));
        }
        else {
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleName());
            if (moduleNode == null) {
                moduleNode = new ModuleNode(toAppend + module.getModuleName());
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }
            List<ModuleMode> modes = module.getModuleModes();
            for (int j = 0; j < modes.size(); j++) {
                ModuleMode mode = modes.get(j);
                ModuleNode leaf = new ModuleNode(mode.getModeName(), group, mode.getHint());
                model.insertNodeInto(leaf, moduleNode, getInsertionIndex(moduleNode, (String) leaf.getUserObject()));
            }
        }
    }
    
    /**
     * Builds a new full tree from every device module, with the device name from PCGManager in the
     * root label, and shows it in place of any earlier tree or results. Needs pcgModel and the
     * subgroup counts from enableView.
     */
    public void createModuleSelection() {        
        ModuleNode root = new ModuleNode("Device Resources - " + PCGManager.getManager().getDeviceName());
        modulesModel = new DefaultTreeModel(root);
        treeModules.setModel(modulesModel);
        Module[] deviceModules = pcgModel.getDeviceModules();
        
        // iterate through all modules
        for (int i = 0; i < deviceModules.length; i++) {
            Module module = deviceModules[i];
            processModule(module, modulesModel);
        }
        // The count is taken once before the loop, so the loop expands as many rows as were
        // visible when it started.
        int rowCount = treeModules.getRowCount();
        for (int i=0; i<rowCount; i++) {
            treeModules.expandRow(i);
        }
    }
    
    /**
     * Fires an update for the module's row, found as (simple entries + its index in the enabled
     * list), so the renderer repaints it; a module not in that list is ignored.
     */
    public void needsFocus(Module module) {
        SelectedModulesTableModel m = (SelectedModulesTableModel) tblSelectedModules.getModel();
        m.update(module);
    }

    public void refreshSelectedModules() {
        tblSelectedModules.repaint();
    }

    /**
     * Any button source removes the selected table row; no other source is acted on.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source instanceof JButton) {            
            removeModuleEnty();
        }
    }
    
    /**
     * Row titles come from getValueAt, which ignores the column; "TMR1::Timer" yields the pair
     * ("TMR1::Timer", "TMR1"), and a simple entry's panel name without "::" is passed whole in
     * both halves.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        //Ignore extra messages.
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // The lead index is checked against the current row count because selection events can
        // arrive after rows were removed.
        int selected = lsm.getLeadSelectionIndex();
                
        if (selected > -1 && tblSelectedModules.getRowCount() > selected) {
            String title = (String)tblSelectedModules.getValueAt(selected, 0);
            String selectedModule = title.replaceAll("::(.*)", "");
            Pair<String, String> selectedModulePair = new Pair<String, String>(title, selectedModule);
            fireViewerEvent(SELECTED_MODULE, selectedModulePair);
        }
    }
    
    /**
     * Fires REMOVE_MODULE while the row still exists, then stops any cell edit and fires the row
     * deletion. The table counts module rows from the device model, so by the time the deletion
     * fires the listener is expected to have dropped the module from the enabled list. Afterwards
     * the same index stays selected, or the new last row when the removed row was last: with 3
     * rows, removing row 2 selects row 1.
     */
    private void removeModuleEnty() {
        int selectedRow = tblSelectedModules.getSelectedRow();
        String content = tblSelectedModules.getValueAt(selectedRow, 0).toString();
        
        String[] split = content.split("::");           
        Pair<String, String> removedMode = new Pair<String, String>(split[0], split[0]);
        fireViewerEvent(REMOVE_MODULE, removedMode);
        TableCellEditor cellEditor = tblSelectedModules.getCellEditor();
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }
        ((SelectedModulesTableModel)tblSelectedModules.getModel()).removeRow(tblSelectedModules.getSelectedRow());
        if (selectedRow < tblSelectedModules.getRowCount()) {
            tblSelectedModules.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        } else {
            selectedRow = tblSelectedModules.getRowCount()-1;
            tblSelectedModules.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }
    
    /**
     * Detaches everything the window holds: simple entries, the tree's root and model, the table's
     * renderer, editor and popup listener, the device model, the shared event and the maps. It
     * also clears the singleton so getDefault builds a new component. Nothing can fire events or
     * rebuild trees afterwards until the widgets are recreated and enableView runs again.
     */
    public void cleanUp() {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) tblSelectedModules.getModel();
        tableModel.removeAll();
        
        // Container.removeAll removes child Swing components of the tree, not tree nodes; the
        // nodes are cleared through the root below.
        treeModules.removeAll();
        TreeModel model=treeModules.getModel();
        if (model != null) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
            root.removeAllChildren();
            root.removeFromParent();
            treeModules.setModel(null);
        }
        modulesModel = null;
        
        tblSelectedModules.setDefaultRenderer(Object.class, null);
        tblSelectedModules.setDefaultEditor(Object.class, null);
        tblSelectedModules.removeMouseListener(projectAreaMouseListener);
        
        pcgModel = null;
        changeEvent = null;
        
        if (groupToInstancesMap != null) {
            groupToInstancesMap.clear();
        }
        if (groupToSubGroupMap != null) {
            groupToSubGroupMap.clear();
        }
        
        nodeClickedAction = null;

        instance = null;
    }
  
    /**
     * Restores the placeholder text and the full tree; currentSearch is kept, but with the full
     * tree showing, the results branch in add and remove is not taken.
     */
    private void resetModulesTree() {
        txtSearchForModule.setText("Search for modules...");
        DefaultTreeModel model = (DefaultTreeModel)treeModules.getModel();
        if (model!=modulesModel) {
            treeModules.setModel(modulesModel);
        }        
    }
    
    /**
     * Returns the scroll pane that holds the device module tree.
     */
    public Component getDRComponent() {
        return jScrollPane2;
    }
    
    /**
     * Returns the scroll pane that holds the enabled-modules table.
     */
    public Component getPRComponent() {
        return jScrollPane1;
    }
    
    /**
     * Module rows always follow simple entries, so the last row is removable exactly when at least
     * one module is enabled. Example: 2 simple entries and no modules give isRemovable(1), false;
     * with one module, isRemovable(2) maps to module 0 and returns true.
     */
    private void checkRemoveAll() {
        int rowCount = tblSelectedModules.getRowCount();
        SelectedModulesTableModel model = (SelectedModulesTableModel) tblSelectedModules.getModel();
        removeAll.setEnabled(model.isRemovable(rowCount - 1));
    }
        
    /** Creates and lays out the form components.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every field assigned here is replaced with a new instance each time componentOpened
        // rebuilds the window.
        projectResourcesPopUpMenu = new JPopupMenu();
        removeAll = new JMenuItem();
        regenerateAll = new JMenuItem();
        deviceResourcesPopUpMenu = new JPopupMenu();
        expandAll = new JMenuItem();
        collapseAll = new JMenuItem();
        removeModule = new JMenuItem();
        jLabel2 = new JLabel();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        tblSelectedModules = new JTable();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        treeModules = new JTree();
        txtSearchForModule = new JTextField();
        jLabel1 = new JLabel();
        btnSearchClose = new JButton();

        projectResourcesPopUpMenu.setName("projectResourcesPopUpMenu"); // NOI18N
        // Only the hiding event is handled: it removes the Remove Module item that the table's
        // mouse listener inserts before each showing.
        projectResourcesPopUpMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
                projectResourcesPopUpMenuPopupMenuWillBecomeInvisible(evt);
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
            }
        });

        Mnemonics.setLocalizedText(removeAll, "Remove All");
        // Starts disabled; checkRemoveAll enables it once a module row exists.
        removeAll.setEnabled(false);
        removeAll.setName("removeAll"); // NOI18N
        removeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeAllActionPerformed(evt);
            }
        });
        projectResourcesPopUpMenu.add(removeAll);

        Mnemonics.setLocalizedText(regenerateAll, "Mark All for Regeneration");
        regenerateAll.setName("regenerateAll"); // NOI18N
        regenerateAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                regenerateAllActionPerformed(evt);
            }
        });
        projectResourcesPopUpMenu.add(regenerateAll);

        deviceResourcesPopUpMenu.setName("deviceResourcesPopUpMenu"); // NOI18N

        Mnemonics.setLocalizedText(expandAll, "Expand All");
        expandAll.setName("expandAll"); // NOI18N
        expandAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expandAllActionPerformed(evt);
            }
        });
        deviceResourcesPopUpMenu.add(expandAll);

        Mnemonics.setLocalizedText(collapseAll, "Collapse All");
        collapseAll.setName("collapseAll"); // NOI18N
        collapseAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                collapseAllActionPerformed(evt);
            }
        });
        deviceResourcesPopUpMenu.add(collapseAll);

        // This item is not added to a menu here; it is inserted into the project popup only when a
        // removable row is right-clicked.
        Mnemonics.setLocalizedText(removeModule, "Remove Module");
        removeModule.setName("removeModule"); // NOI18N
        removeModule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeModuleActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel2, "Project Resources");
        jLabel2.setName("jLabel2"); // NOI18N

        jSplitPane1.setDividerSize(10);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.5);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        // Lets the scroll pane's empty area show the same popup; clicks on the table itself go
        // through the table's own mouse listener.
        jScrollPane1.setComponentPopupMenu(projectResourcesPopUpMenu);
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                jScrollPane1ComponentResized(evt);
            }
        });

        // With automatic column creation off, installing a new model in initComp keeps the
        // hand-built four-column model.
        tblSelectedModules.setAutoCreateColumnsFromModel(false);
        tblSelectedModules.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Title 1"
            }
        ));
        // Auto resizing is off so the description column width comes only from
        // jScrollPane1ComponentResized.
        tblSelectedModules.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblSelectedModules.setIntercellSpacing(new Dimension(1, 0));
        tblSelectedModules.setName("tblSelectedModules"); // NOI18N
        tblSelectedModules.setRowHeight(20);
        tblSelectedModules.setSelectionBackground(new Color(155, 219, 250));
        tblSelectedModules.setSelectionForeground(new Color(0, 0, 0));
        // Single selection keeps getSelectedRow and the lead index in valueChanged pointing at the
        // same row.
        tblSelectedModules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblSelectedModules.setShowHorizontalLines(false);
        tblSelectedModules.setShowVerticalLines(false);
        tblSelectedModules.setTableHeader(null);
        tblSelectedModules.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tblSelectedModulesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tblSelectedModules);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanel1.setName("jPanel1"); // NOI18N

        jScrollPane2.setBackground(new Color(238, 238, 238));
        jScrollPane2.setBorder(null);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        treeModules.setBackground(new Color(238, 238, 238));
        treeModules.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
        // Placeholder root, replaced when createModuleSelection installs the device tree.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
        treeModules.setModel(new DefaultTreeModel(treeNode1));
        treeModules.setName("treeModules"); // NOI18N
        treeModules.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                treeModulesMouseClicked(evt);
            }
        });
        treeModules.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                treeModulesMouseMoved(evt);
            }
        });
        jScrollPane2.setViewportView(treeModules);

        // Placeholder text; the focus handlers clear it while the full tree is shown and restore
        // it afterwards.
        txtSearchForModule.setText("Search for modules...");
        txtSearchForModule.setName("txtSearchForModule"); // NOI18N
        txtSearchForModule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtSearchForModuleActionPerformed(evt);
            }
        });
        txtSearchForModule.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtSearchForModuleFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtSearchForModuleFocusLost(evt);
            }
        });
        txtSearchForModule.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                txtSearchForModuleKeyReleased(evt);
            }
        });

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/find.gif"))); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        btnSearchClose.setFont(new Font("Tahoma", 1, 11));
        Mnemonics.setLocalizedText(btnSearchClose, "x");
        btnSearchClose.setAlignmentY(0.0F);
        btnSearchClose.setIconTextGap(0);
        btnSearchClose.setMargin(new Insets(1, 1, 1, 1));
        btnSearchClose.setName("btnSearchClose");
        btnSearchClose.setPreferredSize(null);
        // On macOS the close button gets a fixed size and the size-variant client property that
        // some look and feels read to draw a smaller control.
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac")) {
            btnSearchClose.setPreferredSize(new Dimension(35, 30));
            btnSearchClose.putClientProperty("JComponent.sizeVariant", "small");
        }
        btnSearchClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSearchCloseActionPerformed(evt);
            }
        });

        // The search row (icon, text field, close button) sits above the tree scroll pane, which
        // takes all remaining height.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtSearchForModule, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(btnSearchClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(txtSearchForModule, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnSearchClose, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))
        );

        jSplitPane1.setRightComponent(jPanel1);

        // The "Project Resources" label sits above the split pane that holds the table and the
        // search-plus-tree panel.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
            .addComponent(jSplitPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addGap(0, 0, 0)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 508, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Delete follows the same rule as the menu item: only module rows whose module is not in use
     * are removed.
     */
    private void tblSelectedModulesKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tblSelectedModulesKeyPressed
        int row = tblSelectedModules.getSelectedRow();
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            if (row != -1) {
                SelectedModulesTableModel model = (SelectedModulesTableModel) tblSelectedModules.getModel();
                if (model.isRemovable(row) && !model.isUsed(row)) {
                    removeModuleEnty();
                }
            }
        }
    }//GEN-LAST:event_tblSelectedModulesKeyPressed

    /**
     * Example: a viewport 300 pixels wide with a button size of 20 leaves 300 - (5 + 25 + 20 + 7)
     * = 243 pixels for the description column.
     */
    private void jScrollPane1ComponentResized(ComponentEvent evt) {//GEN-FIRST:event_jScrollPane1ComponentResized
        SelectedModuleRenderer renderer = (SelectedModuleRenderer)tblSelectedModules.getDefaultRenderer(Object.class);
        int width = this.jScrollPane1.getViewport().getWidth();
        
        width -= (5 + 25 + renderer.getButtonSize() + 7); // subtract other visible columns space: buffer col + icons + arrow + scrollbar
        TableColumn desc = tblSelectedModules.getColumnModel().getColumn(2);
        desc.setWidth(width);
        desc.setPreferredWidth(width);
    }//GEN-LAST:event_jScrollPane1ComponentResized

    /**
     * getClosestPathForLocation returns the nearest row even when the pointer is below the last
     * one, so the tooltip follows the closest row's hint; only ModuleNode rows supply one.
     */
    private void treeModulesMouseMoved(MouseEvent evt) {//GEN-FIRST:event_treeModulesMouseMoved
        TreePath tp = this.treeModules.getClosestPathForLocation(evt.getX(), evt.getY());
        if (tp!=null) {
            Object node = tp.getLastPathComponent();
            if (node!=null && node instanceof ModuleNode) {
                this.treeModules.setToolTipText(((ModuleNode)node).getHint());
            }
            else {
                this.treeModules.setToolTipText(null);
            }
        }
    }//GEN-LAST:event_treeModulesMouseMoved

    /**
     * The first click of a double click has already selected the node, and the action works on the
     * selection; passing null makes it skip its own expand/collapse branch, so non-leaf nodes only
     * react to the tree's built-in double-click toggling.
     */
    private void treeModulesMouseClicked(MouseEvent evt) {//GEN-FIRST:event_treeModulesMouseClicked
        Point point = evt.getPoint();
        if (evt.getClickCount()>1 && evt.getButton()==MouseEvent.BUTTON1) {
            if (treeModules.getPathForLocation(point.x, point.y)!=null) {
                nodeClickedAction.actionPerformed(null);                
            }
        }
    }//GEN-LAST:event_treeModulesMouseClicked

    /**
     * Runs the keyword search, labels the root by outcome (null: "Nothing found", empty list: "All
     * desired modules are used", otherwise "Search Results:"), and builds a separate model through
     * processModule with the same layout as the full tree. The results model replaces the full one
     * until reset.
     */
    private void txtSearchForModuleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtSearchForModuleActionPerformed
        currentSearch = ModuleKeywordSeachEngine.search(this.txtSearchForModule.getText());
        String s=null;
        
        if (currentSearch==null) {
            s = "Nothing found";
        }
        else if (currentSearch.isEmpty()) {
            s = "All desired modules are used";
        }
        else {
            s = "Search Results:";
        }
                
        DefaultMutableTreeNode root = new ModuleNode(s);
        DefaultTreeModel searchModel = new DefaultTreeModel(root);
        if (currentSearch != null) {
            for (int i = 0; i < currentSearch.size(); i++) {
                Module module = currentSearch.get(i);
                processModule(module, searchModel);
            }
        }

        treeModules.setModel(searchModel);
        // expand the results tree
        for (int i=0; i<treeModules.getRowCount(); i++) {
            treeModules.expandRow(i);
        }
    }//GEN-LAST:event_txtSearchForModuleActionPerformed

    private void btnSearchCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSearchCloseActionPerformed
        resetModulesTree();        
    }//GEN-LAST:event_btnSearchCloseActionPerformed
    
    /**
     * Escape drops the results and moves focus to the tree, so the keyboard can continue there.
     */
    private void txtSearchForModuleKeyReleased(KeyEvent evt) {//GEN-FIRST:event_txtSearchForModuleKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            resetModulesTree();
            treeModules.requestFocus();
        }
    }//GEN-LAST:event_txtSearchForModuleKeyReleased

    /**
     * The placeholder returns when the query is empty or the full tree is showing; an active query
     * stays visible alongside its results.
     */
    private void txtSearchForModuleFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtSearchForModuleFocusLost
        String text = txtSearchForModule.getText();
        if (text==null || text.isEmpty() || treeModules.getModel()==modulesModel) {
            this.txtSearchForModule.setText("Search for modules");
        }
    }//GEN-LAST:event_txtSearchForModuleFocusLost

    /**
     * While the full tree shows, the placeholder is cleared for typing; while results show, the
     * query is selected so typing replaces it.
     */
    private void txtSearchForModuleFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtSearchForModuleFocusGained
        if (treeModules.getModel()==modulesModel) {
            this.txtSearchForModule.setText(null);
        }        
        else {
            this.txtSearchForModule.selectAll();
        }
    }//GEN-LAST:event_txtSearchForModuleFocusGained

    /**
     * Acts only when a row is selected; the menu item itself is enabled only for modules not in
     * use.
     */
    private void removeModuleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeModuleActionPerformed
        if (tblSelectedModules.getSelectedRow() != -1) {
            removeModuleEnty();
        }
    }//GEN-LAST:event_removeModuleActionPerformed

    /**
     * Row count is re-read each pass, so rows revealed by expanding are visited later in the same
     * loop.
     */
    private void expandAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expandAllActionPerformed
        for (int i=0; i<treeModules.getRowCount(); i++) {
            treeModules.expandRow(i);
        }
    }//GEN-LAST:event_expandAllActionPerformed

    private void collapseAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_collapseAllActionPerformed
        // don't start with index 0 since this path guarantees not being collapsed
        for (int i=treeModules.getRowCount(); i>0; i--) {
            treeModules.collapseRow(i);
        }
    }//GEN-LAST:event_collapseAllActionPerformed

    /**
     * Only notifies listeners; this window changes nothing itself.
     */
    private void regenerateAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_regenerateAllActionPerformed
        fireViewerEvent(REGENERATE_ALL_MODULES, null);
    }//GEN-LAST:event_regenerateAllActionPerformed

    private void removeAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeAllActionPerformed
        fireViewerEvent(REMOVE_ALL_MODULES, null);
    }//GEN-LAST:event_removeAllActionPerformed

    /**
     * Pairs with the insertion in the table's mouse listener, so the item is never left in the
     * menu between showings.
     */
    private void projectResourcesPopUpMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {//GEN-FIRST:event_projectResourcesPopUpMenuPopupMenuWillBecomeInvisible
        projectResourcesPopUpMenu.remove(removeModule);
    }//GEN-LAST:event_projectResourcesPopUpMenuPopupMenuWillBecomeInvisible

    /**
     * Programmatic close for a window users cannot close: removes this component's children and
     * its table selection listener, then closes with closedByUs set only for the duration of
     * close().
     */
    public void closeByUs() {
        this.closedByUs = true;      
        removeAll();
        tblSelectedModules.getSelectionModel().removeListSelectionListener(this);
        close();
        closedByUs = false;
    }
    
    /**
     * Docks into the "explorer" mode when the window system has one, then opens with openedByUs
     * set, which makes componentOpened tear down and rebuild the whole window.
     */
    public void openByUs() {
        Mode explorerMode = WindowManager.getDefault().findMode("explorer");
        if (explorerMode != null) {
            explorerMode.dockInto(this);
        }
        
        this.openedByUs = true;      
        open();
        openedByUs = false;
    }

    /**
     * Gets the default instance, creating it if needed.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    @TopComponent.Registration(mode = "explorer", openAtStartup = false)
    public static synchronized ModuleSelectorWindowTopComponent getDefault() {
        if (instance == null) {
            instance = new ModuleSelectorWindowTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ModuleSelectorWindowTopComponent instance.
     */
    public static synchronized ModuleSelectorWindowTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger("MCCLog").warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ModuleSelectorWindowTopComponent) {
            return (ModuleSelectorWindowTopComponent) win;
        }
        Logger.getLogger("MCCLog").warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void componentOpened() {
        if (openedByUs) {
            cleanUp();
            removeAll();
            
            initComponents();
            initComp();

            tblSelectedModules.getSelectionModel().addListSelectionListener(this);            
        }
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Writes only a version entry; no view state is stored.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * Adopts this component as the singleton when none is set and returns whichever instance holds
     * that role.
     */
    Object readProperties(Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(Properties p) {
    }
    
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Rows are simple panel entries first, then enabled modules in the device model's order.
     * Example: 2 simple entries and enabled [M0, M1] make row 3 map to M1 (3 - 2 = 1). Every
     * per-row query below applies this offset.
     */
    private class SelectedModulesTableModel extends AbstractSelectionTableModel {

        ArrayList<JPanel> simpleEntry = new ArrayList<JPanel>();
                
        @Override
        public int getColumnCount() {
            // getValueAt ignores the column, so every column reports the same row title; the
            // view's four columns come from the column model built in initComp.
            return 3;
        }

        /**
         * For simple entries the panel name stands in for the group, as it does for subgroup and
         * type below.
         */
        public String getModuleGroup(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                else {
                    rowIndex = rowIndex - simpleEntry.size();
                    if (rowIndex < pcgModel.getNumberOfEnabledModules()){
                        Module module = pcgModel.getEnabledModules().get(rowIndex);
                        return module.getModuleGroup();
                    }
                }
            }
            return null;
        }
        
        /**
         * A simple-entry row gives a negative shifted index and so returns null.
         */
        public String getModuleMode(int rowIndex) {
            rowIndex = rowIndex - simpleEntry.size();
            if (rowIndex > -1 && rowIndex < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(rowIndex);
                return module.getUsedMode().getModeName();
            }
            return null;
        }
        
         public String getModuleSubGroup(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                else {
                    rowIndex = rowIndex - simpleEntry.size();
                    if (rowIndex < pcgModel.getNumberOfEnabledModules()){
                        Module module = pcgModel.getEnabledModules().get(rowIndex);
                        return module.getModuleSubGroup();
                    }
                }
            }
            return null;
        }
        
        public String getModuleType(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                else {
                    rowIndex = rowIndex - simpleEntry.size();
                    if (rowIndex < pcgModel.getNumberOfEnabledModules()) {
                        Module module = pcgModel.getEnabledModules().get(rowIndex);
                        return module.getModuleType();
                    }
                }
            }
            return null;
        }
        
        /**
         * Fetching a module's viewer also clears that module's needs-focus flag, so painting or
         * editing a row acknowledges its focus request.
         */
        public JPanel getPanel(int row) {
            if (row > -1) {
                if (row < simpleEntry.size()) {
                    return simpleEntry.get(row);
                }
                else {
                    row = row - simpleEntry.size();
                    if (row < pcgModel.getNumberOfEnabledModules()) {
                        Module mod = pcgModel.getEnabledModules().get(row);
                        mod.setNeedsFocus(false);
                        return mod.getUsedMode().getViewer();
                    }
                }                
            }
            return null;
        }
        
        /**
         * With no device model yet, only simple entries are counted.
         */
        @Override
        public int getRowCount() {
            int retVal = simpleEntry.size();
            if (pcgModel != null) {
                retVal += pcgModel.getNumberOfEnabledModules();
            }

            return retVal;
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex>-1) {
                if (rowIndex < simpleEntry.size()){
                    return simpleEntry.get(rowIndex).getName();
                }
                else {
                    // module entry
                    rowIndex = rowIndex - simpleEntry.size();
                    if (rowIndex > -1 && rowIndex < pcgModel.getNumberOfEnabledModules()){
                        Module module = pcgModel.getEnabledModules().get(rowIndex);
                        return module.getModuleName() + "::" + module.getUsedMode().getModeName();
                    } 
                }
            }
            return null;
        }

        /**
         * Simple entries never show an alert; module rows report their used mode's alert state.
         */
        public boolean hasAlert(int row) {
            if (row < simpleEntry.size()) return false;
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                return module.getUsedMode().hasAlert();
            } 
            return false;
        }
        
        @Override
        public boolean isCellEditable(int row, int column) {
            if (column == 3 && row >= simpleEntry.size()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * True only for rows that map to an enabled module; negative or out-of-range rows return
         * false.
         */
        public boolean isRemovable(int row) {
            if (row > -1) {
                if (row < simpleEntry.size()) {
                    return false;
                }
                else {
                    row = row - simpleEntry.size();
                    if (row < pcgModel.getNumberOfEnabledModules()){
                        return true;
                    } 
                }
            }
            return false;
        }
        
        /**
         * A module in use cannot be removed through the Delete key or the Remove Module item.
         */
        public boolean isUsed(int row) {
            if (row < simpleEntry.size()) return false;
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                return module.isUsed();
            } 
            return false;
        }
        
        public boolean isUsing(int row) {
            if (row < simpleEntry.size()) return false;
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                return module.isUsing();
            } 
            return false;           
        }
        
        public boolean needsFocus(int row) {
            if (row < simpleEntry.size()) return false;
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                return module.needsFocus();
            } 
            return false;                        
        }
        
        /**
         * A simple entry needs generation when a FunctionalityManager with the same name as its
         * panel says so; a module row needs it when its used mode is in the device model's
         * need-generation collection.
         */
        public boolean needsGeneration(int row) {
            if (row < simpleEntry.size()) {
                 FunctionalityManager[] managers = pcgModel.getManagers();
                 if (managers != null) {
                    String name = this.simpleEntry.get(row).getName();
                    for (int i=0;i<managers.length;i++) {
                        if (name.equals(managers[i].getManagerName())) {
                            return managers[i].needsGeneration();
                        }
                    }
                 }
                 return false;
            }
            row = row - simpleEntry.size();
            
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                if (pcgModel.getNeedGeneration().contains(module.getUsedMode())) return true;
            }
            return false;            
        }                

        /**
         * The new panel is appended after existing simple entries, so it sits above every module
         * row, and the insertion event uses its index.
         */
        public void addSimpleEntry(JPanel panel) {
            simpleEntry.add(panel);
            fireTableRowsInserted(this.simpleEntry.size()-1, this.simpleEntry.size()-1);        
        }
        
        /**
         * Only simple entries are held here; a module row's data lives in the device model, so for
         * those rows only the deletion event is fired.
         */
        public void removeRow(int row) {    
            if (row < simpleEntry.size()) {
                simpleEntry.remove(row);
            }
            fireTableRowsDeleted(row, row);
        }
        
        /**
         * Stops at the first match, so of several panels with the same name only one is removed.
         */
        public void removeSimpleEntry(String displayName) {
            for (int i=0;i<simpleEntry.size();i++){
                if (simpleEntry.get(i).getName().equals(displayName)) {
                    removeRow(i);
                    break;
                }
            }            
        }
        
        /**
         * Fires an insertion at index (simple entries + enabled modules) to tell the table a
         * module row was added.
         */
        public void rowAdded() {
			int ins = this.simpleEntry.size() + pcgModel.getNumberOfEnabledModules();
			fireTableRowsInserted(ins, ins);
        }
        
          @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (aValue != null) {
                super.setValueAt(aValue, row, column);
            }
        }
         
        /**
         * Module rows show status icons; simple entries and out-of-range rows do not.
         */
        public boolean shouldUseIcon(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                return true;
            }
            return false;
        }

    /**
     * The row index is the module's position in the enabled list shifted past the simple entries;
     * modules not in the list produce no event.
     */
    public void update(Module module) {
	        int i = simpleEntry.size();
            int indexOf = ModuleSelectorWindowTopComponent.this.pcgModel.getEnabledModules().indexOf(module);
            if (indexOf > -1) {
            	indexOf += i;
            	fireTableRowsUpdated(indexOf, indexOf);
        	}
    }		    
     
        /**
         * False for simple entries and for modules whose used mode has no data model; otherwise
         * the mode's interrupt setting.
         */
        public boolean usesInterrupts(int row) {
        	if (row < simpleEntry.size()) return false;	
            row = row - simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()){
                Module module = pcgModel.getEnabledModules().get(row);
                ModuleMode usedMode = module.getUsedMode();
                ModuleConfigurationModel dataModel = usedMode.getDataModel();
                if (dataModel == null) return false;
                return dataModel.getUseInterrupt();
            } 
            return false;                        
        }
        
        /**
         * Clears only simple entries; module rows still come from the device model until it is
         * dropped.
         */
        void removeAll() {
            simpleEntry.clear();
            fireTableDataChanged();
        }        
    }        

    /**
     * Implementation of action the happens after mouse double click or space
     * keyboard key on a leaf node
     */
    private class NodeClickedAction extends AbstractAction {
        
        /**
         * A non-root leaf names a mode: "S::TMR1::Timer" gives mode "Timer" (the greedy pattern
         * strips through the last "::") and module "TMR1" (second-to-last part); a bare leaf
         * "Timer" takes its module from its parent's name, using the last "::" part of "S::TMR1"
         * or the whole of "TMR1". Fires ADD_MODULE with (mode, module). When results are showing
         * and only one row remains, the full tree comes back.
         */
        public void actionPerformed(ActionEvent e) {
            TreePath tp = treeModules.getSelectionPath();
            
            if (tp != null) {
                ModuleNode node = (ModuleNode) tp.getLastPathComponent();
                if (node.isLeaf() && !node.isRoot()) { // this means we selected a module 
                    String nodeName = node.getName();
                    String modeName = nodeName.replaceAll(".*::", "");
                    String moduleName;
                    if (nodeName.contains("::")) {
                        String[] split = nodeName.split("::");
                        moduleName = split[split.length - 2];
                    }
                    else {
                        ModuleNode parent = (ModuleNode) node.getParent();
                        String parentName = parent.getName();
                        if (parentName.contains("::")) {
                            String[] split = parentName.split("::");
                            moduleName = split[split.length - 1];
                        }
                        else {
                            moduleName = parentName;
                        }
                    }
                    Pair<String, String> pair = new Pair<String, String>(modeName, moduleName);
                    fireViewerEvent(ADD_MODULE, pair);
                    // One remaining row in the results tree means only its root is left, so the
                    // results are dropped in favor of the full tree.
                    if ((treeModules.getModel()!= modulesModel) && (treeModules.getRowCount()==1)) {
                        resetModulesTree();
                    } 
                }
                else {
                    if (e!=null) { //skip when invoked directly by the double click handler
                        TreePath treePath = new TreePath(node.getPath());
                        // Only the Space binding reaches this branch, toggling a group or module
                        // node open or closed.
                        if (!treeModules.isExpanded(treePath)) {
                            treeModules.expandPath(treePath);
                        }
                        else {
                            treeModules.collapsePath(treePath);
                        }
                    }
                }
            }           
        }
    }

    /**
     * Class to implement prevention of root collapsing
     */
    private static class TreeWillExpandListenerImpl implements TreeWillExpandListener {
        /**
         * Vetoes collapsing of any node without a parent; together with the anonymous listener in
         * initComp, the tree root stays expanded.
         */
        public TreeWillExpandListenerImpl() {
        }
        
        public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
            if (((DefaultMutableTreeNode)tee.getPath().getLastPathComponent()).isRoot()) {
                throw new ExpandVetoException(tee); 
            }
        }
        
        public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException {
        }
    }
}

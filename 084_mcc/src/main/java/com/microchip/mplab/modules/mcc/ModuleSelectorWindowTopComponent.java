/*
 * Builds a NetBeans window with two panes in a vertical split. One pane is a table of project
 * resources: named simple panels first, then the enabled modules of a DeviceConfigurationModel.
 * The other is a tree of available device resources, grouped by group, subgroup, module and mode,
 * with a keyword search that swaps in a filtered tree. User actions in either pane are reported to
 * registered listeners as ViewerEvents carrying name pairs. Callers then update the view through
 * addEnabledModule and removeEnabledModule, which move a module's nodes out of or back into the
 * full tree and, when it is shown, the filtered tree. enableView must run before
 * createModuleSelection or any tree update, because tree building reads the stored device model
 * and the group and subgroup counts it computes.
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

import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Acts as its own action listener for the remove buttons in the table's cell editor, and as its
 * own selection listener for the project resources table.
 */
public class ModuleSelectorWindowTopComponent extends TopComponent implements ActionListener, ListSelectionListener {
    public ModuleSelectorWindowTopComponent() {
        // Window title and tooltip come from the package's resource bundle under these keys.
        setName(NbBundle.getMessage(ModuleSelectorWindowTopComponent.class, "CTL_ModuleSelectorWindowTopComponent"));
        setToolTipText(NbBundle.getMessage(ModuleSelectorWindowTopComponent.class, "HINT_ModuleSelectorWindowTopComponent"));
        // These NetBeans window-system client properties keep the component in the window model
        // when it is closed and turn off its close action, so only closeByUs closes it.
        putClientProperty("KeepNonPersistentTCInModelWhenClosed", true);
        putClientProperty("netbeans.winsys.tc.closing_disabled",Boolean.TRUE);
        // initComponents must run first because initComp styles and rewires the widgets it
        // creates.
        initComponents();
        initComp();
    }

    /**
     * Finishes setup that the form builder cannot express: shared colours, the listener list, the
     * tree's keyboard action and renderer, the real table model, renderer and editor, a fixed
     * four-column layout and the popup mouse handling. componentOpened calls it again after
     * rebuilding the widgets.
     */
    private void initComp() {
        // One look-and-feel colour, read from UIManager under this key, is applied to every pane
        // so the areas blend together.
        Color disabledC = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        jPanel1.setBackground(disabledC);
        eventListenerList = new EventListenerList();
        changeEvent = new ViewerEvent(this);
        jSplitPane1.setBackground(disabledC);
        jScrollPane1.setBackground(disabledC);
        jScrollPane1.getViewport().setBackground(disabledC);
        jScrollPane2.setBackground(disabledC);
        jScrollPane2.getViewport().setBackground(disabledC);
        jScrollPane2.getViewport().setOpaque(false);
        modulesTree.setBackground(disabledC);
        modulesTree.addTreeWillExpandListener(new TreeWillExpandListenerImpl());
        // The space key on the tree runs the same NodeClickedAction as a double click, so keyboard
        // users can add a module or toggle a branch.
        modulesTree.getInputMap().put(KeyStroke.getKeyStroke("pressed SPACE"), "myAction");
        modulesTree.getActionMap().put("myAction", nodeClickedAction = new NodeClickedAction());
        ModuleNodeTreeCellRenderer renderer = new ModuleNodeTreeCellRenderer(disabledC);

        modulesTree.setCellRenderer(renderer);
        modulesTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                // A second veto on collapsing the root: the event path has length one only when it
                // is the root itself, so the top node always stays expanded.
                TreePath expaned = event.getPath();
                Object[] path = expaned == null ? null : expaned.getPath();
                if (path != null && path.length == 1 && path[0] == modulesTree.getModel().getRoot()) {
                    throw new ExpandVetoException(event);
                }
            }

            @Override
            public void treeWillExpand(TreeExpansionEvent event) {

            }
        });

        selectedModulesTable.setBackground(disabledC);
        // Replaces the placeholder DefaultTableModel set by initComponents with the model that
        // reads rows from simple entries and the device model.
        selectedModulesTable.setModel(new SelectedModulesTableModel());
        selectedModulesTable.setBackground(disabledC);
        selectedModulesTable.getSelectionModel().addListSelectionListener(this);
        selectedModulesTable.setIntercellSpacing(new Dimension(0, 0));

        // Two renderer instances are used. The editor instance r has this component as listener,
        // so a button pressed while editing reaches actionPerformed. The other instance only
        // paints cells.
        SelectedModuleRenderer r = new SelectedModuleRenderer();
        r.addListener(this);
        SelectedModuleRenderer selectedModuleRenderer = new SelectedModuleRenderer();
        selectedModulesTable.setDefaultRenderer(Object.class, selectedModuleRenderer);
        selectedModulesTable.setDefaultEditor(Object.class, r);
        TableColumnModel tm = new DefaultTableColumnModel();
        // Column 0 is 5 px, column 1 is 30 px and column 2 starts at 100 px. The resize handler
        // later widens column 2 to fill the viewport.
        TableColumn tc = new TableColumn(0, 5);
        tc.setMinWidth(5);
        tc.setPreferredWidth(5);
        tm.addColumn(tc);
        tc = new TableColumn(1, 30);
        tc.setMinWidth(30);
        tc.setPreferredWidth(30);
        tm.addColumn(tc);
        tc = new TableColumn(2, 100);
        tc.setMinWidth(100);
        tc.setPreferredWidth(100);
        tm.addColumn(tc);
        // The button column is capped at the button size plus the intercell width, which is 0
        // after the line above, so a 20 px button gives a 20 px column.
        tc = new TableColumn(3, selectedModuleRenderer.getButtonSize() + selectedModulesTable.getIntercellSpacing().width);
        tc.setMaxWidth(selectedModuleRenderer.getButtonSize() + selectedModulesTable.getIntercellSpacing().width);
        tc.setPreferredWidth(selectedModuleRenderer.getButtonSize() + selectedModulesTable.getIntercellSpacing().width);
        tm.addColumn(tc);
        tm.setColumnMargin(0);
        selectedModulesTable.setColumnModel(tm);

        // Popup menus are raised on press on some platforms and on release on others. The press
        // result is remembered so the release handler sees either case.
        projectAreaMouseListener = new MouseAdapter() {
            boolean isPopupTrigger = false;

            @Override
            public void mousePressed(final MouseEvent evt) {
                isPopupTrigger = evt.isPopupTrigger();
            }

            @Override
            public void mouseReleased(final MouseEvent evt) {
                if (evt.isPopupTrigger() || isPopupTrigger) {
                    if (!projectResourcesPopUpMenu.isShowing()) {
                        Point point = evt.getPoint();
                        // A right click on a row first selects that row, so the menu's actions act
                        // on the clicked entry.
                        int rowAtPoint = selectedModulesTable.rowAtPoint(point);
                        if (rowAtPoint != -1) {
                            selectedModulesTable.getSelectionModel().setSelectionInterval(rowAtPoint, rowAtPoint);
                            SelectedModulesTableModel model = (SelectedModulesTableModel) selectedModulesTable.getModel();
                            // Remove Module is inserted only for enabled module rows, and it is
                            // disabled while the module is in use. The popup's invisibility
                            // handler takes it out again, so it is never listed twice.
                            if (model.isRemovable(rowAtPoint)) {
                                removeModule.setEnabled(!model.isUsed(rowAtPoint));
                                projectResourcesPopUpMenu.insert(removeModule, 0);
                            }
                            projectResourcesPopUpMenu.show(selectedModulesTable, evt.getX(), evt.getY());
                        } else if (selectedModulesTable.contains(point)) {
                            projectResourcesPopUpMenu.show(selectedModulesTable, evt.getX(), evt.getY());
                        }
                    }
                }
                // The flag is reset on every release so a stale press cannot trigger a menu on a
                // later ordinary click.
                isPopupTrigger = false;
                selectedModulesTable.repaint();
            }
        };
        selectedModulesTable.addMouseListener(projectAreaMouseListener);

    }

    /**
     * Must be called before createModuleSelection. It stores the device model and counts the
     * modules per group and per group and subgroup, which later decide whether a subgroup gets its
     * own tree node.
     */
    public void enableView(final DeviceConfigurationModel deviceModel) {
        pcgModel = deviceModel;
        Module[] moduleNames = pcgModel.getDeviceModules();
        groupToInstancesMap = new HashMap<String, Integer>();
        groupToSubGroupMap = new HashMap<String, HashMap<String, Integer>>();
        createMaps(groupToInstancesMap, groupToSubGroupMap, moduleNames);
    }

    /**
     * Add a ViewerEventListener to be notified of ModuleSelectorWindow events
     * (AddModule, RemoveModule, SelectedModule)
     *
     * @param l ViewerEventListerner
     */
    public void addViewerListener(final ViewerEventListener l) {
        // Listeners are kept in an EventListenerList, so the same listener added twice is notified
        // twice.
        eventListenerList.add(ViewerEventListener.class, l);
    }

    /**
     * One ViewerEvent object is reused for every notification. Its property and value are
     * overwritten on each call, so a listener can rely on them only during its own callback. The
     * event codes are the public string constants of this class.
     */
    void fireViewerEvent(final String eventCode, final Object newValue) {
        // Guaranteed to return a non-null array
        Object[] listeners = eventListenerList.getListeners(ViewerEventListener.class);
        // The event code goes into the property and the payload into the value. The payload is
        // usually a Pair of names, or null for the bulk actions.
        changeEvent.setProperty(eventCode);
        changeEvent.setValue(newValue);
        // Process the listeners first to last, notifying
        // each of them of this event
        for (int i = 0; i < listeners.length; i++) {
            ((ViewerEventListener) listeners[i]).viewerChanged(changeEvent);
        }
    }

    /**
     * Remove the ViewerEventListener.
     *
     * @param l ViewerEventListerner
     */
    public void removeViewerListener(final ViewerEventListener l) {
        eventListenerList.remove(ViewerEventListener.class, l);
    }

    /**
     * displayName is not used. The row is named by the panel's own component name, which is what
     * getValueAt and removeSimpleEntry read back.
     */
    public void addSimpleEntry(String displayName, JPanel pane) {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) selectedModulesTable.getModel();
        tableModel.addSimpleEntry(pane);
    }

    public void removeSimpleEntry(String displayName) {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) selectedModulesTable.getModel();
        tableModel.removeSimpleEntry(displayName);
    }

    /**
     * Add a module that was enabled in the DesignContex to the internal
     * structures.
     *
     * @param module Module
     */
    public void addEnabledModule(final Module module, final boolean updateSelection) {
        // The table is told about the new row before the tree changes, at the index equal to the
        // simple entry count plus the number of enabled modules reported by the device model.
        SelectedModulesTableModel tmodel = (SelectedModulesTableModel) selectedModulesTable.getModel();

        tmodel.rowAdded();
        //remove the enabled module from the main modules tree
        addEnabledModule(module, modulesModel, updateSelection);
        // A filtered tree is shown when the tree's model is not the full model. In that case the
        // module's node is also removed there, always moving the selection, but only if the search
        // found this module.
        if (modulesTree.getModel() != modulesModel && currentSearch != null) {//we have a filtered tree
            if (currentSearch.contains(module)) {
                //if the enabled module is among the filtered results
                //we also need to update the tree model
                addEnabledModule(module, (DefaultTreeModel) modulesTree.getModel(), true);
            }
        }
    }

    /**
     * Finds the node that holds the module, under its group and, when its subgroup has more than
     * one module, under a subgroup node. It then removes it and prunes any branches left empty.
     * Any edit in progress is stopped first so the editor does not keep a node that is about to
     * vanish.
     */
    private void addEnabledModule(final Module module, DefaultTreeModel model, final boolean updateSelection) {
        if (modulesTree.getLastSelectedPathComponent() != null) {
            modulesTree.stopEditing();
        }

        // Only modules with a subgroup use these counts. For them, a count of 1 means the subgroup
        // name is folded into the node name instead of being a separate node.
        HashMap<String, Integer> numberOfSubgroups = groupToSubGroupMap.get(module.getModuleGroup());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        //if no subgroup
        if (!module.hasSubGroup()) {
            //the parent node will be the module group
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleGroup());
            removeModuleFromTree(module, model, moduleNode, updateSelection);
        } else {
            // Example: group G has subgroup S with one module named M, so the leaf is found under
            // G as "S::M::mode". With two modules in S, the search goes through a node S under G.
            Integer numberOfInstancesForSubgroup = numberOfSubgroups.get(module.getModuleSubGroup());
            String toAppend = "";
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleGroup());
            if (numberOfInstancesForSubgroup == 1) {//the subgroup name will be included in module name
                toAppend = module.getModuleSubGroup() + "::";
            } else {//the subgroup will be treated as a separate node
                DefaultMutableTreeNode subgroupNode = getNode(moduleNode, module.getModuleSubGroup());
                moduleNode = subgroupNode;
            }
            removeSubgroupModuleFromTree(module, toAppend, model, moduleNode, updateSelection);

        }
        // Re-evaluates Remove All after the table gained a row.
        checkRemoveAll();
    }

    /**
     * Remove a module that was disabled in the DesignContex to the internal
     * structures.
     *
     * @param module Module
     */
    public void removeEnabledModule(final Module module) {
        //put the disabled module back on the main modules tree
        processModule(module, modulesModel);
        //also, maybe we have a filtered tree
        if (modulesTree.getModel() != modulesModel && currentSearch != null) {//we have a filtered tree
            // The module goes back into the filtered tree only if it matched the current search.
            // Every row is then expanded; each expansion adds rows, so the growing row count lets
            // the loop reach every nested level.
            if (currentSearch.contains(module)) {
                //if the disabled module is among the filtered results
                //we also need to update the tree model
                processModule(module, (DefaultTreeModel) modulesTree.getModel());
                int i;
                for (i = 0; i < modulesTree.getRowCount(); i++) {
                    modulesTree.expandRow(i);

                }
            }
        } else {
            // With the full tree shown, only the root row is expanded here.
            modulesTree.expandRow(0);
        }
        checkRemoveAll();
    }

    /**
     * Returns the first position whose child name sorts after nodeName, which keeps children in
     * ascending String.compareTo order (case-sensitive, so "Z" sorts before "a"). Example:
     * children "A" and "C" with "B" inserted gives 1. An equal name goes after the existing one,
     * and an empty parent gives 0.
     */
    private int getInsertionIndex(DefaultMutableTreeNode root, String nodeName) {
        int index = 0;
        Enumeration childCount = root.children();
        while (childCount.hasMoreElements()) {
            ModuleNode node = (ModuleNode) childCount.nextElement();
            // Every child must be a ModuleNode, otherwise the cast throws ClassCastException.
            if (node.getUserObject().toString().compareTo(nodeName) > 0) {
                return index;
            }
            index++;
        }
        return root.getChildCount();
    }

    /**
     * Linear search of the direct children only. It compares the user object with equals and
     * returns the first match, or null when no child has that name.
     */
    private DefaultMutableTreeNode getNode(DefaultMutableTreeNode root, String nodeName) {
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
     * Inserts a module's nodes into the given tree, either the full model or a search model. The
     * path is root, then group, then a subgroup node only when the subgroup has more than one
     * module, then a module node only when the module has several modes, then one leaf per mode.
     * Missing group and subgroup nodes are created at their sorted positions. groupToSubGroupMap
     * must already be filled by enableView.
     */
    void processModule(final Module module, DefaultTreeModel model) {
        DefaultMutableTreeNode moduleNode;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        HashMap<String, Integer> numberOfSubgroups = groupToSubGroupMap.get(module.getModuleGroup());
        //if no subgroup
        if (!module.hasSubGroup()) {
            moduleNode = getNode(root, module.getModuleGroup());
            // Group nodes are created lazily, so a search tree only gets the groups of matching
            // modules.
            if (moduleNode == null) { //no group node? add it.
                moduleNode = new ModuleNode(module.getModuleGroup(), module.getModuleGroup(), null);
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }
            addModuleToTree(module, null, model, moduleNode);
        } else {
            Integer numberOfInstancesForSubgroup = numberOfSubgroups.get(module.getModuleSubGroup());
            String toAppend = "";
            moduleNode = getNode(root, module.getModuleGroup());
            if (moduleNode == null) {//no group? add it
                moduleNode = new ModuleNode(module.getModuleGroup(), module.getModuleGroup(), null);
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }
            // Single-module subgroup: toAppend becomes "S::", so a one-mode module M with mode X
            // yields a leaf "S::M::X" directly under the group.
            if (numberOfInstancesForSubgroup == 1) {//only one module in this subgroup, then don't add the subgroup node
                //instead, put the subgroup name in module name
                toAppend = module.getModuleSubGroup() + "::";
            } else {
                DefaultMutableTreeNode subgroupNode = getNode(moduleNode, module.getModuleSubGroup());
                if (subgroupNode == null) {
                    subgroupNode = new ModuleNode(module.getModuleSubGroup());
                    model.insertNodeInto(subgroupNode, moduleNode,
                            getInsertionIndex(moduleNode, (String) subgroupNode.getUserObject()));
                }
                moduleNode = subgroupNode;
            }
            addSubgroupModuleToTree(module, toAppend, null, model, moduleNode);
        }
    }

    /**
     * Walks the modules once and counts them per group (modules without a subgroup) and per group
     * and subgroup (modules with one). Example: two modules in group G, subgroup S, give
     * withSubgroup {G: {S: 2}}. The counts only grow, so calling it again on the same maps adds to
     * existing values; enableView passes fresh maps.
     */
    private void createMaps(final Map<String, Integer> withoutSubgroup, final Map<String, HashMap<String, Integer>> withSubgroup, Module[] moduleNames) {
        for (int i = 0; i < moduleNames.length; i++) {
            Module module = moduleNames[i];

            // Counts are kept as boxed Integers. A missing key starts at 0 before the increment.
            if (module.hasSubGroup()) {

                HashMap<String, Integer> subGroup = withSubgroup.get(module.getModuleGroup());
                if (subGroup == null) {
                    subGroup = new HashMap<String, Integer>();
                    withSubgroup.put(module.getModuleGroup(), subGroup);
                }

                Integer numberOfInstances = subGroup.get(module.getModuleSubGroup());
                if (numberOfInstances == null) {
                    numberOfInstances = Integer.valueOf(0);
                }
                numberOfInstances++;
                subGroup.put(module.getModuleSubGroup(), numberOfInstances);
            } else {

                Integer get = withoutSubgroup.get(module.getModuleGroup());
                if (get == null) {
                    get = Integer.valueOf(0);
                }
                get++;
                withoutSubgroup.put(module.getModuleGroup(), get);
            }
        }
    }

    /**
     * Removes node, then walks upward removing each ancestor left with no children, stopping at
     * the root so the root is never removed. When updateSelection is set, it selects the child now
     * at the removed leaf's former index in the surviving ancestor, clamped to that ancestor's
     * last child. Nothing is selected when it has no children left.
     */
    private void removeEmptyNodes(DefaultTreeModel model, DefaultMutableTreeNode node, boolean updateSelection) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // The index is taken before removal, because afterwards the node no longer has a parent.
        int index = parent.getIndex(node);
        //firstly, remove the leaf module node
        model.removeNodeFromParent(node);
        // Example: removing the only leaf of module node M, whose group node G has no other child,
        // removes M and then G, and parent ends as the root.
        while (parent != root && parent.getChildCount() == 0) {//remove all empty nodes on this branch
            DefaultMutableTreeNode temp = (DefaultMutableTreeNode) parent.getParent();
            model.removeNodeFromParent(parent);
            parent = temp;
        }
        //now, parent contains the last non-emtpy node
        DefaultMutableTreeNode childAt = null;
        if (updateSelection) {
            if (parent == root) {
                // Example: the leaf was at index 2 and two children remain, so index is clamped to
                // 1 and the last child is selected.
                if (index >= root.getChildCount()) {
                    index = root.getChildCount() - 1;
                }
                if (index > -1) {
                    childAt = (DefaultMutableTreeNode) root.getChildAt(index);
                    if (childAt != null) {
                        modulesTree.setSelectionPath(new TreePath(childAt.getPath()));
                    }

                }
            } else {
                if (index >= parent.getChildCount()) {
                    index = parent.getChildCount() - 1;
                }
                if (index > -1) {
                    childAt = (DefaultMutableTreeNode) parent.getChildAt(index);
                    modulesTree.setSelectionPath(new TreePath(childAt.getPath()));
                }

            }
        }
    }

    /**
     * Removes the tree entry of a module without a subgroup. A one-mode module is a single leaf
     * "name::mode". A module with several modes is removed as its whole module node, which takes
     * all its mode leaves with it.
     */
    void removeModuleFromTree(final Module module, DefaultTreeModel model, final DefaultMutableTreeNode root,
            final boolean updateSelection) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        String name = moduleModes.size() == 1 ? module.getModuleName() + "::" + module.getUsedMode().getModeName() : module.getModuleName();
        // The node must exist under root. A null result would fail inside removeEmptyNodes.
        DefaultMutableTreeNode node = getNode(root, name);
        //keep the tree clean
        removeEmptyNodes(model, node, updateSelection);
    }

    /**
     * Removes a subgroup module's entry. For a one-mode module this is the "prefix name::mode"
     * leaf. Otherwise only the leaf of the mode in use is removed from under the module node; if
     * that empties the module node, removeEmptyNodes prunes it too.
     */
    void removeSubgroupModuleFromTree(final Module module, String toAppend, DefaultTreeModel model, final DefaultMutableTreeNode root, final boolean updateSelection) {
        List<ModuleMode> moduleModes = module.getModuleModes();
        ModuleMode mode = module.getUsedMode();
        String name = moduleModes.size() == 1 ? toAppend + module.getModuleName() + "::" + mode.getModeName() : mode.getModeName();
        // The prefix holds "S::" only when the subgroup has a single module, and is empty
        // otherwise.
        DefaultMutableTreeNode parent = moduleModes.size() == 1 ? root : getNode(root, toAppend + module.getModuleName());
        DefaultMutableTreeNode node = getNode(parent, name);
        //keep the tree clean
        removeEmptyNodes(model, node, updateSelection);
    }

    /**
     * Adds the nodes of a module without a subgroup under root, which is its group node. One mode
     * gives a single leaf "name::mode" carrying that mode's hint, shown later as a tooltip.
     * Several modes give a module node, reused if present, with one leaf per mode.
     */
    void addModuleToTree(final Module module, final String group, DefaultTreeModel model, final DefaultMutableTreeNode root) {
        ModuleNode newChild;
        ModuleNode leaf;

        List<ModuleMode> moduleModes = module.getModuleModes();
        // A one-mode module gets no module node, so NodeClickedAction recovers the module from the
        // leaf's own "::" separated name.
        if (moduleModes.size() == 1) {

            //one mode; add only the leaf
            ModuleMode mode = moduleModes.get(0);
            newChild = new ModuleNode(module.getModuleName() + "::" + mode.getModeName(), group,
                    mode.getHint());
            model.insertNodeInto(newChild, root, getInsertionIndex(root, (String) newChild.getUserObject()));

        } else {
            //1st create the module node
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleName());

            // A module node created here has no hint, so hovering over it clears the tooltip.
            if (moduleNode == null) { //no module node? create one
                moduleNode = new ModuleNode(module.getModuleName(), group, null);
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }

            // now, for each module mode, create a child leaf 
            List<ModuleMode> modes = module.getModuleModes();
            // All modes are inserted, each at its sorted position among the module node's
            // children.
            for (int j = 0; j < modes.size(); j++) {
                ModuleMode mode = modes.get(j);
                leaf = new ModuleNode(mode.getModeName(), group, mode.getHint());
                model.insertNodeInto(leaf, moduleNode, getInsertionIndex(moduleNode, (String) leaf.getUserObject()));
            }
        }
    }

    /**
     * Same as addModuleToTree, but names carry the "S::" prefix when the subgroup has only one
     * module. A multi-mode module node created here uses the single-argument ModuleNode
     * constructor, without group or hint.
     */
    void addSubgroupModuleToTree(final Module module, String toAppend, final String group, DefaultTreeModel model, final DefaultMutableTreeNode root) {
        ModuleNode newChild;
        ModuleNode leaf;

        List<ModuleMode> moduleModes = module.getModuleModes();
        if (moduleModes.size() == 1) {
            //one mode; add only the leaf
            ModuleMode mode = moduleModes.get(0);
            newChild = new ModuleNode(toAppend + module.getModuleName() + "::" + mode.getModeName(), group,
                    mode.getHint());
            model.insertNodeInto(newChild, root, getInsertionIndex(root, (String) newChild.getUserObject()));

        } else {
            //1st create module node
            DefaultMutableTreeNode moduleNode = getNode(root, module.getModuleName());
            if (moduleNode == null) {
                moduleNode = new ModuleNode(toAppend + module.getModuleName());
                model.insertNodeInto(moduleNode, root, getInsertionIndex(root, (String) moduleNode.getUserObject()));
            }
            List<ModuleMode> modes = module.getModuleModes();
            for (int j = 0; j < modes.size(); j++) {
                ModuleMode mode = modes.get(j);
                leaf = new ModuleNode(mode.getModeName(), group, mode.getHint());
                model.insertNodeInto(leaf, moduleNode, getInsertionIndex(moduleNode, (String) leaf.getUserObject()));
            }
        }
    }

    /**
     * Builds the full device resources tree from scratch, with a root named after the current
     * device, and makes it the shown model. Requires enableView to have set the device model and
     * counts.
     */
    public void createModuleSelection() {
        ModuleNode root = new ModuleNode("Device Resources - " + PCGManager.getManager().getDeviceName());
        modulesModel = new DefaultTreeModel(root);
        modulesTree.setModel(modulesModel);

        Module[] deviceModules = pcgModel.getDeviceModules();
        for (int i = 0; i < deviceModules.length; i++) {
            Module module = deviceModules[i];

            // Each device module is inserted in turn. processModule creates group and subgroup
            // nodes as needed and keeps every level sorted.
            processModule(module, modulesModel);
        }

        
        // The row count is read once, so only the rows visible before the loop starts are
        // expanded.
        int rowCount = modulesTree.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            modulesTree.expandRow(i);
        }

    }

    /**
     * Indicate a module change so that the Project Resources view knows to
     * update.
     */
    public void needsFocus(final Module name) {
        // Fires a row-updated notification for the given module's row so the renderer repaints it.
        // A module that is not enabled is ignored.
        SelectedModulesTableModel m = (SelectedModulesTableModel) selectedModulesTable.getModel();
        m.update(name);
    }

    public void refreshSelectedModules() {
        selectedModulesTable.repaint();
    }

    /**
     * Any JButton source counts as a remove request. The only button wired to this listener in the
     * shown code is the one in the table's cell editor.
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        Object source = evt.getSource();
        if (source instanceof JButton) {
            removeModuleEnty();

        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Intermediate events while the selection is being dragged are skipped; only the final
        // selection is reported.
        if (!e.getValueIsAdjusting()) {
            ListSelectionModel model = (ListSelectionModel) e.getSource();
            int selected = model.getLeadSelectionIndex();
            if (selected > -1 && selectedModulesTable.getRowCount() > selected) {
                // The cell text is "module::mode" for module rows or the panel name for simple
                // rows.
                String title = (String) selectedModulesTable.getValueAt(selected, 0);
                //title is the last selected module; we need to remove any mode entities
                // ::modenname
                String selectedModule = title.replaceAll("::(.*)", "");
                // The regex strips everything from the first "::" on, so "M::X" becomes "M". The
                // pair carries the full title and the bare module name.
                fireViewerEvent(SELECTED_MODULE, new Pair<String, String>(title, selectedModule));
            }
        }
    }

    /**
     * Handles removal of the selected row. It sends the module part of "module::mode" as both pair
     * elements, stops any cell edit, notifies the table model, then keeps a row selected.
     */
    private void removeModuleEnty() {
        int selectedRow = selectedModulesTable.getSelectedRow();
        String content = selectedModulesTable.getValueAt(selectedRow, 0).toString();
        // Example: "M::X" splits into ["M","X"], so "M" is sent. A simple entry name without "::"
        // is sent whole.
        String[] split = content.split("::");
        fireViewerEvent(REMOVE_MODULE, new Pair<String, String>(split[0], split[0]));
        // The button being edited belongs to the row that is about to go away, so editing is
        // stopped before the row is removed.
        TableCellEditor cellEditor = selectedModulesTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }
        ((SelectedModulesTableModel) selectedModulesTable.getModel()).removeRow(selectedModulesTable.getSelectedRow());
        // Example: removing row 4 of 5 leaves 4 rows, so 4 is out of range and row 3, the new last
        // row, is selected. If the table becomes empty the interval is set to -1.
        if (selectedRow < selectedModulesTable.getRowCount()) {
            selectedModulesTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        } else {
            selectedRow = selectedModulesTable.getRowCount() - 1;
            selectedModulesTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }


    /**
     * Drops the table's simple entries, the tree nodes, renderers, mouse listener, device model,
     * shared event and counts. It also clears the static instance, so the next getDefault builds a
     * new component. Used before the widgets are rebuilt in componentOpened.
     */
    public void cleanUp() {
        SelectedModulesTableModel tableModel = (SelectedModulesTableModel) selectedModulesTable.getModel();
        tableModel.removeAll();
        // Container.removeAll removes child components of the tree widget. The nodes are cleared
        // separately below through the model's root.
        modulesTree.removeAll();
        //remove all tree nodes;
        TreeModel model = modulesTree.getModel();
        if (model != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
            node.removeAllChildren();
            node.removeFromParent();
            modulesTree.setModel(null);
        }
        modulesModel = null;
        selectedModulesTable.setDefaultRenderer(Object.class, null);
        selectedModulesTable.setDefaultEditor(Object.class, null);
        selectedModulesTable.removeMouseListener(projectAreaMouseListener);
        pcgModel = null;
        changeEvent = null;
        if (groupToInstancesMap != null) {
            groupToInstancesMap.clear();
        }
        if (groupToSubGroupMap != null) {
            groupToSubGroupMap.clear();
        }
        nodeClickedAction = null;
        // Clearing the static reference means findInstance and getDefault can hand out a different
        // object afterwards.
        instance = null;
    }

    /**
     * Leaves search mode by showing the full tree again and restoring the search field's
     * placeholder text. The filtered model is simply dropped.
     */
    private void resetModulesTree() {
        jTextField1.setText("Search for modules...");
        DefaultTreeModel model = (DefaultTreeModel) modulesTree.getModel();
        if (model != modulesModel) {
            modulesTree.setModel(modulesModel);
        }
    }

    /**
     * Exposes the device resources scroll pane to callers.
     */
    public Component getDRComponent() {
        return jScrollPane2;
    }

    /**
     * Exposes the project resources scroll pane to callers.
     */
    public Component getPRComponent() {
        return jScrollPane1;
    }

    /**
     * Remove All is enabled only if the last row is an enabled module. Module rows follow all
     * simple entries, so this holds exactly when at least one module is enabled. An empty table
     * gives row -1, which isRemovable rejects.
     */
    private void checkRemoveAll() {
        int rowCount = selectedModulesTable.getRowCount();
        SelectedModulesTableModel model = (SelectedModulesTableModel) selectedModulesTable.getModel();
        removeAll.setEnabled(model.isRemovable(rowCount - 1));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-builder layout: a Project Resources label above a split pane whose top holds the
        // table and whose bottom holds the search bar and the tree, plus the two popup menus.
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
        selectedModulesTable = new JTable();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        modulesTree = new JTree();
        jTextField1 = new JTextField();
        jLabel1 = new JLabel();
        jButton1 = new JButton();

        // When the project resources popup closes it drops Remove Module, which the table's mouse
        // handler inserts only for removable rows.
        projectResourcesPopUpMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
                projectResourcesPopUpMenuPopupMenuWillBecomeInvisible(evt);
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(removeAll, "Remove All");
        // Starts disabled; checkRemoveAll turns it on once a module is enabled.
        removeAll.setEnabled(false);
        removeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeAllActionPerformed(evt);
            }
        });
        projectResourcesPopUpMenu.add(removeAll);

        org.openide.awt.Mnemonics.setLocalizedText(regenerateAll, "Mark All for Regeneration");
        regenerateAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                regenerateAllActionPerformed(evt);
            }
        });
        projectResourcesPopUpMenu.add(regenerateAll);

        org.openide.awt.Mnemonics.setLocalizedText(expandAll, "Expand All");
        expandAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expandAllActionPerformed(evt);
            }
        });
        deviceResourcesPopUpMenu.add(expandAll);

        org.openide.awt.Mnemonics.setLocalizedText(collapseAll, "Collapse All");
        collapseAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                collapseAllActionPerformed(evt);
            }
        });
        deviceResourcesPopUpMenu.add(collapseAll);

        org.openide.awt.Mnemonics.setLocalizedText(removeModule, "Remove Module");
        removeModule.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeModuleActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, "Project Resources");

        jSplitPane1.setDividerSize(10);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setResizeWeight(0.5);

        // The popup is attached to the scroll pane, so a click on empty viewport space also opens
        // it.
        jScrollPane1.setComponentPopupMenu(projectResourcesPopUpMenu);
        jScrollPane1.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                jScrollPane1ComponentResized(evt);
            }
        });

        // Column creation from the model is turned off, so initComp's hand-built four-column model
        // survives the later model swap.
        selectedModulesTable.setAutoCreateColumnsFromModel(false);
        selectedModulesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Title 1"
            }
        ));
        // With auto resize off, column 2's width is set by the resize handler instead of by the
        // table.
        selectedModulesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        selectedModulesTable.setIntercellSpacing(new Dimension(1, 0));
        selectedModulesTable.setRowHeight(20);
        selectedModulesTable.setSelectionBackground(new Color(155, 219, 250));
        selectedModulesTable.setSelectionForeground(new Color(0, 0, 0));
        // Single selection keeps lead index, selected row and the popup actions referring to one
        // row.
        selectedModulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectedModulesTable.setShowHorizontalLines(false);
        selectedModulesTable.setShowVerticalLines(false);
        // No header is shown; the table reads as a plain list.
        selectedModulesTable.setTableHeader(null);
        selectedModulesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                selectedModulesTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(selectedModulesTable);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jScrollPane2.setBackground(new Color(238, 238, 238));
        jScrollPane2.setBorder(null);

        modulesTree.setBackground(new Color(238, 238, 238));
        modulesTree.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
        // Placeholder root only. createModuleSelection installs the real model.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("root");
        modulesTree.setModel(new DefaultTreeModel(treeNode1));
        modulesTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                modulesTreeMouseClicked(evt);
            }
        });
        modulesTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                modulesTreeMouseMoved(evt);
            }
        });
        jScrollPane2.setViewportView(modulesTree);

        jTextField1.setText("Search for modules...");
        jTextField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextField1FocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jTextField1FocusLost(evt);
            }
        });
        jTextField1.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTextField1KeyReleased(evt);
            }
        });

        // The search icon is loaded from the classpath. getResource returns null if the file is
        // missing, and the ImageIcon constructor then fails.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/find.gif"))); // NOI18N

        // The clear button shows an "x"; its click handler leaves search mode.
        jButton1.setFont(new Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(jButton1, "x");
        jButton1.setAlignmentY(0.0F);
        jButton1.setIconTextGap(0);
        jButton1.setMargin(new Insets(1, 1, 1, 1));
        jButton1.setPreferredSize(null);
        // On macOS the button gets a fixed 35 by 30 size and the small size variant client
        // property.
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac"))
        {
            jButton1.setPreferredSize(new Dimension(35, 30));
            jButton1.putClientProperty("JComponent.sizeVariant", "small");
        }
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Search row on top, with icon, field and clear button centred vertically, and the tree
        // filling the rest below.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE))
        );

        jSplitPane1.setRightComponent(jPanel1);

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
     * The Delete key removes the selected row only under the same conditions the popup uses: an
     * enabled module row that is not in use.
     */
    private void selectedModulesTableKeyPressed(KeyEvent evt) {//GEN-FIRST:event_selectedModulesTableKeyPressed
        int row = selectedModulesTable.getSelectedRow();
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && row != -1) {
            SelectedModulesTableModel model = (SelectedModulesTableModel) selectedModulesTable.getModel();
            if (model.isRemovable(row) && !model.isUsed(row)) {
                removeModuleEnty();
            }
        }
    }//GEN-LAST:event_selectedModulesTableKeyPressed

    /**
     * Keeps the name column filling the viewport. Column 2 gets the viewport width minus 30 for
     * the icon column, the button size and 7 more pixels.
     */
    private void jScrollPane1ComponentResized(ComponentEvent evt) {//GEN-FIRST:event_jScrollPane1ComponentResized
        SelectedModuleRenderer renderer = (SelectedModuleRenderer) selectedModulesTable.getDefaultRenderer(Object.class);
        int width = jScrollPane1.getViewport().getWidth();
        // Example: viewport 250 px and a 20 px button give 250 - (30 + 20 + 7) = 193 px.
        width -= 30 + renderer.getButtonSize() + 7;
        TableColumn column = selectedModulesTable.getColumnModel().getColumn(2);
        column.setWidth(width);
        column.setPreferredWidth(width);
    }//GEN-LAST:event_jScrollPane1ComponentResized

    private void modulesTreeMouseMoved(MouseEvent evt) {//GEN-FIRST:event_modulesTreeMouseMoved
        // The closest path is used, so the tooltip follows the nearest row even when the pointer
        // is beside the text.
        TreePath tp = modulesTree.getClosestPathForLocation(evt.getX(), evt.getY());
        if (tp != null) {
            Object node = tp.getLastPathComponent();
            // The tooltip is the node's hint, null for group, subgroup and module nodes. A
            // non-ModuleNode clears it.
            if (node != null && node instanceof ModuleNode) {
                modulesTree.setToolTipText(((ModuleNode) node).getHint());
            } else {
                modulesTree.setToolTipText(null);
            }
        }
    }//GEN-LAST:event_modulesTreeMouseMoved

    /**
     * A left double click on a row runs NodeClickedAction on the current selection.
     */
    private void modulesTreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_modulesTreeMouseClicked
        Point point = evt.getPoint();
        // check for double click
        if (evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1) {
            //mhm, is it over a row?

            if (modulesTree.getPathForLocation(point.x, point.y) != null) {
                // A null event tells NodeClickedAction not to toggle branches itself, since JTree
                // already toggles a branch on double click by default.
                nodeClickedAction.actionPerformed(null);
            }
        }
    }//GEN-LAST:event_modulesTreeMouseClicked

    /**
     * Pressing Enter in the search field runs the keyword search and replaces the shown tree with
     * a new model holding only the matches. The full model is kept in modulesModel for
     * resetModulesTree.
     */
    private void jTextField1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextField1ActionPerformed
        // The result is stored so that later add and remove calls can keep the filtered tree in
        // step.
        currentSearch = ModuleKeywordSeachEngine.search(jTextField1.getText());

        String s = null;
        // Root label: null means no match, an empty list means matches exist but all are already
        // used, anything else lists the results.
        if (currentSearch == null)
            s = "Nothing found";
        else if (currentSearch.isEmpty())
            s = "All desired modules are used";
        else
            s = "Search Results:";

        // Search trees have their own group and subgroup nodes, built by processModule from the
        // same counts as the full tree.
        DefaultMutableTreeNode root = new ModuleNode(s);
        
        DefaultTreeModel searchModel = new DefaultTreeModel(root);
        
        if (currentSearch != null) {
            for (int i = 0; i < currentSearch.size(); i++) {
                Module module = currentSearch.get(i);
                processModule(module, searchModel);
            }
        }
        modulesTree.setModel(searchModel);
        int i = 0;
        // The row count is re-read on each pass, so rows revealed by an expansion are expanded in
        // turn and every level opens.
        for (i = 0; i < modulesTree.getRowCount(); i++) {
            modulesTree.expandRow(i);

        }
    }//GEN-LAST:event_jTextField1ActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        resetModulesTree();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jTextField1KeyReleased(KeyEvent evt) {//GEN-FIRST:event_jTextField1KeyReleased
        // Escape leaves search mode and moves focus back to the tree.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            resetModulesTree();
            modulesTree.requestFocus();
        }
    }//GEN-LAST:event_jTextField1KeyReleased

    /**
     * Restores a placeholder when the field is left empty or the full tree is shown.
     */
    private void jTextField1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
        String text = jTextField1.getText();
        if (text == null || text.isEmpty() || modulesTree.getModel() == modulesModel) {
            jTextField1.setText("Search for modules");
        }

    }//GEN-LAST:event_jTextField1FocusLost

    private void jTextField1FocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusGained
        // In full-tree mode the placeholder is cleared for typing. In search mode the previous
        // query is selected so it can be replaced or refined.
        if (modulesTree.getModel() == modulesModel) {
            jTextField1.setText(null);
        } else {
            jTextField1.selectAll();
        }
    }//GEN-LAST:event_jTextField1FocusGained

    /**
     * The popup's Remove Module item acts on the row selected by the mouse handler.
     */
    private void removeModuleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeModuleActionPerformed
        if (selectedModulesTable.getSelectedRow() != -1) {
            removeModuleEnty();
        }
    }//GEN-LAST:event_removeModuleActionPerformed

    /**
     * The row count is re-read after each expansion, so nested levels are reached too.
     */
    private void expandAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expandAllActionPerformed
        int i = 0;
        for (i = 0; i < modulesTree.getRowCount(); i++) {
            modulesTree.expandRow(i);
        }
    }//GEN-LAST:event_expandAllActionPerformed

    /**
     * Collapses rows from the bottom up so lower indices stay valid. The tree's listeners veto
     * collapsing the root.
     */
    private void collapseAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_collapseAllActionPerformed
        int i = 0;
        for (i = modulesTree.getRowCount(); i > 0; i--) {
            modulesTree.collapseRow(i);
        }
    }//GEN-LAST:event_collapseAllActionPerformed

    /**
     * Only notifies listeners; no view state changes here.
     */
    private void regenerateAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_regenerateAllActionPerformed
        fireViewerEvent(REGENERATE_ALL_MODULES, null);
    }//GEN-LAST:event_regenerateAllActionPerformed

    /**
     * Only notifies listeners; the rows are removed when callers react.
     */
    private void removeAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeAllActionPerformed
        fireViewerEvent(REMOVE_ALL_MODULES, null);
    }//GEN-LAST:event_removeAllActionPerformed

    /**
     * Pairs with the insertion in the table's mouse handler, so the item never accumulates across
     * popups.
     */
    private void projectResourcesPopUpMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt) {//GEN-FIRST:event_projectResourcesPopUpMenuPopupMenuWillBecomeInvisible
        projectResourcesPopUpMenu.remove(removeModule);
    }//GEN-LAST:event_projectResourcesPopUpMenuPopupMenuWillBecomeInvisible

    /**
     * Closes the window after removing its child components and detaching the selection listener,
     * so no selection event fires during teardown.
     */
    public void closeByUs() {
        // The flag is true only for the duration of this close.
        closedByUs = true;
        removeAll();
        selectedModulesTable.getSelectionModel().removeListSelectionListener(this);
        close();
        closedByUs = false;
    }

    /**
     * Docks into the explorer mode when the window system has it, then opens. openedByUs is true
     * only during open(), so componentOpened rebuilds the widgets only for this path.
     */
    public void openByUs() {
        Mode explorerMode = WindowManager.getDefault().findMode("explorer"); //NOI18N
        if (explorerMode != null) {
            explorerMode.dockInto(this);
        }
        openedByUs = true;
        open();
        openedByUs = false;
    }

    /**
     * Event codes carried in the ViewerEvent property. Listeners compare them to decide how to
     * react.
     */
    public static final String REMOVE_MODULE = "removeModule";
    public static final String REMOVE_ALL_MODULES = "removeAll";
    public static final String REGENERATE_ALL_MODULES = "regenAll";
    public static final String SELECTED_MODULE = "selectedModule";
    /**
     * Shared instance for getDefault and findInstance. readProperties can set it and cleanUp
     * clears it.
     */
    private static ModuleSelectorWindowTopComponent instance;

    private EventListenerList eventListenerList;
    /**
     * Created in initComp and reused by every fireViewerEvent call.
     */
    ViewerEvent changeEvent;
    private DeviceConfigurationModel pcgModel;

    private static final String PREFERRED_ID = "ModuleSelectorWindowTopComponent";
    /**
     * The full device resources tree. The shown tree model differs from it exactly while search
     * results are displayed.
     */
    private DefaultTreeModel modulesModel;
    /**
     * Per group, the number of modules without a subgroup. Filled by createMaps; not read
     * elsewhere in the shown code.
     */
    Map<String, Integer> groupToInstancesMap;
    /**
     * Per group, then per subgroup, the number of modules. A count of 1 folds the subgroup name
     * into the node name.
     */
    Map<String, HashMap<String, Integer>> groupToSubGroupMap;
    NodeClickedAction nodeClickedAction;
    /**
     * The last search result: null for no match, possibly empty. It decides whether add and remove
     * calls touch the filtered tree.
     */
    List<Module> currentSearch;
    private MouseListener projectAreaMouseListener;

    /**
     * Get the default instance of this top component.
     */
    public static synchronized ModuleSelectorWindowTopComponent getDefault() {
        // Lazily creates the instance. The method is synchronized so concurrent callers get the
        // same object.
        if (instance == null) {
            instance = new ModuleSelectorWindowTopComponent();
        }
        return instance;
    }
    /**
     * Set during closeByUs only; no shown code reads it.
     */
    private boolean closedByUs;
    private boolean openedByUs;

    /**
     * Obtain the ModuleSelectorWindowTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ModuleSelectorWindowTopComponent findInstance() {
        // Prefers the instance registered with the window system under the preferred ID. When
        // there is none, or the registered component has another type, it logs a warning to the
        // "MCCLog" logger and falls back to getDefault.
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

    /**
     * The window is never saved to or restored from the window system's persisted state.
     */
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_NEVER;
    }

    /**
     * Only an opening started by openByUs rebuilds the window. It clears state, removes all child
     * components, recreates the form and its wiring, then reattaches the table selection listener
     * removed in closeByUs.
     */
    public void componentOpened() {
       if(openedByUs){
            cleanUp();
            removeAll();
            initComponents();
            initComp();
            selectedModulesTable.getSelectionModel().addListSelectionListener(this);
        }
    }

    public void componentClosed() {
    }

    /**
     * Only a version marker is written.
     */
    void writeProperties(final Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * Adopts this object as the shared instance if none exists yet, then returns the shared
     * instance.
     */
    Object readProperties(final Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(final Properties p) {
    }

    /**
     * Used by the window system to register and find this component, matching the lookup in
     * findInstance.
     */
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Event code fired when a leaf is chosen in the tree. The value is a Pair of mode name and
     * module name.
     */
    public static final String ADD_MODULE = "addModule";

    /**
     * Runs on double click and on the space key. On a mode leaf it works out the mode and module
     * names from the node names and fires ADD_MODULE. On a branch it toggles expansion, but only
     * when invoked with a real event.
     */
    private class NodeClickedAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            TreePath tp = modulesTree.getSelectionPath();
            if (tp != null) {
                ModuleNode node = (ModuleNode) tp.getLastPathComponent();
                // The root is excluded, so an empty search tree whose root is a leaf fires
                // nothing.
                if (node.isLeaf() && !node.isRoot()) {
                    String nodeName = node.getName();
                    // The greedy regex keeps only the text after the last "::", so "S::M::X" gives
                    // mode "X".
                    String modeName = nodeName.replaceAll(".*::", "");
                    String moduleName;
                    if (nodeName.contains("::")) {
                        String[] split = nodeName.split("::");
                        // The module is the part just before the mode: "S::M::X" splits into [S,
                        // M, X], giving M, and "M::X" gives M.
                        moduleName = split[split.length - 2];
                    } else {
                        // A bare leaf is a mode under a module node, so the module name comes from
                        // the parent.
                        ModuleNode parent = (ModuleNode) node.getParent();
                        String parentName = parent.getName();
                        // A parent named "S::M", a module in a single-module subgroup, gives M; a
                        // plain parent name is used as is.
                        if (parentName.contains("::")) {
                            String[] split = parentName.split("::");
                            moduleName = split[split.length - 1];
                        } else {
                            moduleName = parentName;
                        }

                    }
                    Pair<String, String> pair = new Pair<String, String>(modeName, moduleName);
                    fireViewerEvent(ADD_MODULE, pair);
                    // In a filtered tree, when only one row is left (the root), the full tree is
                    // shown again.
                    if (modulesTree.getModel() != modulesModel) {
                        if (modulesTree.getRowCount() == 1) {
                            resetModulesTree();
                        }
                    }
                } else {
                    // A null event comes from the double-click handler, where JTree already
                    // toggles the branch.
                    if (e != null) {
                        TreePath treePath = new TreePath(node.getPath());
                        if (!modulesTree.isExpanded(treePath)) {
                            modulesTree.expandPath(treePath);
                        } else {
                            modulesTree.collapsePath(treePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Table rows are the simple entries first, then the device model's enabled modules in list
     * order. Each row accessor subtracts the simple entry count to index the enabled list.
     * Example: with 2 simple entries, row 3 maps to enabled module 1. Rows past the end, and for
     * most accessors negative rows, return null or false.
     */
    private class SelectedModulesTableModel extends AbstractSelectionTableModel {

        /**
         * Extra panels shown above the modules. Each row is named by the panel's component name.
         */
        ArrayList<JPanel> simpleEntry;

        public SelectedModulesTableModel() {
            simpleEntry = new ArrayList<JPanel>();
        }

        /**
         * Appends a panel and reports its new row. While no module row follows it, that row is the
         * last simple entry.
         */
        public void addSimpleEntry(JPanel panel) {
            simpleEntry.add(panel);
            fireTableRowsInserted(simpleEntry.size() - 1, simpleEntry.size() - 1);
        }

        public int getColumnCount() {

            //0 = arrow for expansions
            //1 = module type dependant icon
            //2 = module name::mode name
            // 3 = button
            return 3;
        }

        /**
         * For simple rows the panel name is returned in place of a group.
         */
        public String getModuleGroup(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                rowIndex -= simpleEntry.size();
                if (rowIndex < pcgModel.getNumberOfEnabledModules()) {
                    Module module = (Module) pcgModel.getEnabledModules().get(rowIndex);
                    return module.getModuleGroup();

                }
            }

            return null;
        }

        /**
         * Simple rows give a negative index after the subtraction and fall through to null.
         */
        public String getModuleMode(int rowIndex) {
            rowIndex -= simpleEntry.size();
            if (rowIndex > -1 && rowIndex < pcgModel.getNumberOfEnabledModules()) {
                Module module = (Module) pcgModel.getEnabledModules().get(rowIndex);
                return module.getUsedMode().getModeName();
            }
            return null;
        }

        public String getModuleSubGroup(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                rowIndex -= simpleEntry.size();
                if (rowIndex < pcgModel.getNumberOfEnabledModules()) {
                    Module module = (Module) pcgModel.getEnabledModules().get(rowIndex);
                    return module.getModuleSubGroup();

                }
            }
            return null;
        }

        public String getModuleType(int rowIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                rowIndex -= simpleEntry.size();
                if (rowIndex < pcgModel.getNumberOfEnabledModules()) {
                    Module module = (Module) pcgModel.getEnabledModules().get(rowIndex);
                    return module.getModuleType();

                }
            }
            return null;
        }

        /**
         * Returns the panel for a row: a simple entry itself, or the viewer of the module's mode
         * in use.
         */
        public JPanel getPanel(int row) {
            if (row > -1) {
                if (row < simpleEntry.size()) {
                    return simpleEntry.get(row);
                }
                row -= simpleEntry.size();
                if (row < pcgModel.getNumberOfEnabledModules()) {
                    Module mod = (Module) pcgModel.getEnabledModules().get(row);
                    // Fetching a module's viewer also clears its focus request flag.
                    mod.setNeedsFocus(false);
                    return mod.getUsedMode().getViewer();
                }
            }
            return null;
        }

        /**
         * Tolerates a null device model, before enableView or after cleanUp, by counting simple
         * entries only.
         */
        public int getRowCount() {
            int retVal = simpleEntry.size();

            if (pcgModel != null) {
                retVal += pcgModel.getNumberOfEnabledModules();
            }
            return retVal;
        }

        /**
         * The column is ignored; every column gets the same row text, "module::mode" for modules
         * or the panel name for simple rows.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex > -1) {
                if (rowIndex < simpleEntry.size()) {
                    return simpleEntry.get(rowIndex).getName();
                }
                rowIndex -= simpleEntry.size();
                if (rowIndex > -1 && rowIndex < pcgModel.getNumberOfEnabledModules()) {
                    Module module = (Module) pcgModel.getEnabledModules().get(rowIndex);
                    return module.getModuleName() + "::" + module.getUsedMode().getModeName();
                }

            }
            return null;
        }

        /**
         * Simple rows never show an alert. Module rows report the alert of their mode in use.
         */
        public boolean hasAlert(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module module = (Module) pcgModel.getEnabledModules().get(row);
                return module.getUsedMode().hasAlert();
            }
            return false;
        }

        /**
         * Only the button column of module rows is editable, so the remove button in the editor
         * works only there.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            if (column == 3 && row >= simpleEntry.size()) {
                return true;
            }
            return false;
        }

        /**
         * True only for enabled module rows; simple entries and out-of-range rows cannot be
         * removed.
         */
        public boolean isRemovable(int row) {
            if (row > -1) {
                if (row < simpleEntry.size()) {
                    return false;
                }
                row -= simpleEntry.size();
                if (row < pcgModel.getNumberOfEnabledModules()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Module rows report the module's own used flag. The popup and Delete key refuse removal
         * while it is true.
         */
        public boolean isUsed(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module module = (Module) pcgModel.getEnabledModules().get(row);
                return module.isUsed();
            }
            return false;
        }

        public boolean isUsing(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module module = (Module) pcgModel.getEnabledModules().get(row);
                return module.isUsing();
            }
            return false;
        }

        /**
         * Ask the model whether the view needs to have the focus.
         *
         * @return boolean true if the view needs focus.
         */
        public boolean needsFocus(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module module = (Module) pcgModel.getEnabledModules().get(row);
                return module.needsFocus();
            }
            return false;
        }

        /**
         * Ask the model whether code generation is appropriate.
         *
         * @return boolean true if the model needs code generation.
         */
        public boolean needsGeneration(int row) {
            // Simple rows ask the functionality manager whose name equals the panel name. Module
            // rows are true when their mode in use appears in the device model's generation list.
            if (row < simpleEntry.size()) {
                FunctionalityManager[] managers = pcgModel.getManagers();
                if (managers != null) {
                    String name = simpleEntry.get(row).getName();
                    for (int i = 0; i < managers.length; i++) {
                        if (name.equals(managers[i].getManagerName())) {
                            return managers[i].needsGeneration();
                        }
                    }
                }

                return false;
            }
            // Both generation checks run only for rows within the enabled module count.
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module get = (Module) pcgModel.getEnabledModules().get(row);
                if (pcgModel.getNeedGeneration().contains(get.getUsedMode())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only simple entries are stored here. For a module row, this fires the deletion notice
         * without changing any list, since module rows mirror the device model.
         */
        public void removeRow(int row) {
            if (row < simpleEntry.size()) {
                simpleEntry.remove(row);
            }
            fireTableRowsDeleted(row, row);
        }

        /**
         * Removes the first simple entry whose panel name equals displayName; other entries with
         * the same name stay.
         */
        public void removeSimpleEntry(String displayName) {
            for (int i = 0; i < simpleEntry.size(); i++) {
                if (simpleEntry.get(i).getName().equals(displayName)) {
                    removeRow(i);
                    break;
                }
            }
        }

        /**
         * Notify the table model that a row has been added.
         */
        public void rowAdded() {
            // Fires an insertion at the index equal to the simple entry count plus the enabled
            // module count reported at call time.
            int ins = simpleEntry.size() + pcgModel.getNumberOfEnabledModules();
            fireTableRowsInserted(ins, ins);
        }

        /**
         * Null values are ignored, so a cell edit that yields null leaves the row unchanged.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (aValue != null) {
                super.setValueAt(aValue, row, column);
            }
        }

        /**
         * Based on the row number, tell whether an icon should be used for
         * the row.
         *
         * @param row int
         * @return boolean
         */
        public boolean shouldUseIcon(int row) {
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= 3;
            if (row < pcgModel.getNumberOfEnabledModules()) {
                return true;
            }
            return false;

        }

        /**
         * Notify the table that the row of the given enabled module changed.
         *
         * @param module Module
         */
        public void update(Module module) {
            // The module's position in the enabled list is shifted by the simple entry count to
            // get its table row.
            int i = simpleEntry.size();
            int indexOf = pcgModel.getEnabledModules().indexOf(module);
            if (indexOf > -1) {
                indexOf += i;
                fireTableRowsUpdated(indexOf, indexOf);

            }

        }

        /**
         * Ask the model if the row is associated with a module that uses
         * interrupts.
         *
         * @param row int
         * @return bool
         */
        public boolean usesInterrupts(int row) {
            // Module rows read the interrupt setting from their mode's configuration model. A
            // missing configuration model gives false.
            if (row < simpleEntry.size()) {
                return false;
            }
            row -= simpleEntry.size();
            if (row < pcgModel.getNumberOfEnabledModules()) {
                Module get = (Module) pcgModel.getEnabledModules().get(row);
                ModuleMode usedMode = get.getUsedMode();
                ModuleConfigurationModel dataModel = (ModuleConfigurationModel) usedMode.getDataModel();
                return dataModel == null ? false : dataModel.getUseInterrupt();
            }
            return false;

        }

        /**
         * Clears only the simple entries; module rows keep coming from the device model.
         */
        void removeAll() {
            simpleEntry.clear();
            fireTableDataChanged();
        }
    }

    /**
     * Prevents the tree's root node from being collapsed. Registered in initComp alongside the
     * inline veto listener.
     */
    private static class TreeWillExpandListenerImpl implements TreeWillExpandListener {

        public TreeWillExpandListenerImpl() {
        }

        /**
         * Throwing ExpandVetoException cancels the collapse, so the root stays expanded. Any other
         * node collapses normally.
         */
        public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
            // the root node must stay expanded
            if (((DefaultMutableTreeNode) tee.getPath().getLastPathComponent()).isRoot()) {
                throw new ExpandVetoException(tee);
            }

        }

        public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException {
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem collapseAll;
    /**
     * The popup for the device resources tree, holding Expand All and Collapse All.
     */
    private JPopupMenu deviceResourcesPopUpMenu;
    private JMenuItem expandAll;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JTextField jTextField1;
    private JTree modulesTree;
    private JPopupMenu projectResourcesPopUpMenu;
    private JMenuItem regenerateAll;
    private JMenuItem removeAll;
    private JMenuItem removeModule;
    private JTable selectedModulesTable;
    // End of variables declaration//GEN-END:variables

}

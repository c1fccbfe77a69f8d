/*
 * Backs a JTree that lets the user pick a compiler toolchain for a device; the class is both the
 * tree's model and its selection listener. The tree has three levels: a root; one node per meta
 * the meta manager lists for the device, or whose installed toolchain is not RED for it; and,
 * under each meta, one node per installed toolchain of that meta, coloured by its support level. A
 * SwingWorker builds the tree and makes its node changes on the event thread. When it finishes,
 * the saved meta ID and directory are selected, rows are expanded and the change listener is told.
 * The accepted selection is kept in lastPath, which never accepts a click on the root or on a RED
 * node.
 */
package com.microchip.mplab.nbide.embedded.api.ui;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;
import com.microchip.mplab.nbide.embedded.ui.StringColorizer;

import java.awt.Component;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.openide.util.NbBundle;


public class LanguageToolchainSelector implements TreeModel,TreeSelectionListener {
    /**
     * The configuration type value that turns on the library-capability filter in the worker; any
     * other value lets every meta through.
     */
    private static final int LIBRARY_CONFIGURATION = 3;
    private JTree tree;
    private DefaultMutableTreeNode root;
    private Vector<TreeModelListener> treeModelListeners = new Vector<>();
    private ChangeListener changeListener;
    /**
     * Path of the last accepted selection. The getters read this instead of the tree's own
     * selection, and valueChanged puts the tree back to it when a click is refused.
     */
    private TreePath lastPath;
    private int configurationType;   // used to filter out toolchains without library capability for the library configuration type
    /**
     * Set only in the constructor, so every update reselects these values rather than whatever the
     * user picked since.
     */
    private String toolchainMetaID = null;
    private String toolchainDir = null;

    /**
     * Installs this object as the model and sets single selection before update(device) starts the
     * background build, so the worker's nodes land in this tree.
     */
    public LanguageToolchainSelector(final JTree tree, ChangeListener changeListener, String device, String toolchainMetaID, String toolchainDir, int configurationType) {
        this.tree = tree;
        root = new DefaultMutableTreeNode("Compiler Toolchains");
        root.setUserObject(ToolchainInfo.createRoot());
        this.configurationType = configurationType;
        this.toolchainMetaID = toolchainMetaID;
        this.toolchainDir = toolchainDir;
        this.changeListener = changeListener;
        tree.setModel(this);
        tree.setCellRenderer(new TreeCellRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        update(device);
        tree.addTreeSelectionListener(this);
        ToolTipManager.sharedInstance().registerComponent(this.tree);
    }

    /**
     * Rebuilds the whole tree for one device. It keeps its own copies of the ID and directory, and
     * done reselects those values.
     */
    private class LTSelectorWorker extends SwingWorker<Void, Void> {
        private String device = null;
        private String toolchainMetaID = null;
        private String toolchainDir = null;

        private LTSelectorWorker(String device, String toolchainMetaID, String toolchainDir) {
            this.device = device;
            this.toolchainMetaID = toolchainMetaID;
            this.toolchainDir = toolchainDir;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Shows a single placeholder node while the metas are being gathered. The nodes are
            // shown by the tree, so they change on the event thread only.
            DefaultMutableTreeNode loadingNode = new DefaultMutableTreeNode();
            loadingNode.setUserObject(ToolchainInfo.createLoadingNode());
            // invokeAndWait blocks the worker thread until the placeholder is showing, so the slow
            // meta lookup below starts only after the old nodes are gone.
            SwingUtilities.invokeAndWait(() -> {
                removeAllNodes();
                root.add(loadingNode);
                tree.updateUI();
            });

            // Metas are keyed by name. The second loop adds an installed toolchain's meta only
            // when its name is not already listed, so a meta from the device list is never
            // replaced by another with the same name.
            final Map<String, LanguageToolchainMeta> myLTCMap = new HashMap<>();
            final List<String> names = new LinkedList<>();
            for (LanguageToolchainMeta tcMeta : LanguageToolchainMetaManager.getToolchainsSupportingDevice(device)) {
                myLTCMap.put(tcMeta.getName(), tcMeta);
                names.add(tcMeta.getName());
            }
            List<LanguageToolchain> installedCompilers = LanguageToolchainManager.getDefault().getToolchains();
            for (LanguageToolchain lt : installedCompilers) {
                DeviceSupport.ToolSupport support = lt.getSupport(device);
                // An installed toolchain counts only when its support for the device is known and
                // is not RED; a null support leaves it out.
                if (support != null && !support.equals(DeviceSupport.ToolSupport.RED)) {
                    String name = lt.getMeta().getName();
                    if (name != null && !names.contains(name)) {
                        myLTCMap.put(name, lt.getMeta());
                        names.add(name);
                    }
                }
            }
            // Case-insensitive order turns "beta", "Alpha", "Gamma" into "Alpha", "beta", "Gamma",
            // where natural String order would give "Alpha", "Gamma", "beta".
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            SwingUtilities.invokeAndWait(() -> {
                for (String str : names) {
                    LanguageToolchainMeta toolchainMeta = myLTCMap.get(str);
                    // hasToolchains only changes the label; a meta with no installed toolchain
                    // still gets a node.
                    boolean hasToolchains = LanguageToolchainManager.getDefault().hasToolchainWithMetaID(toolchainMeta.getID());

                    DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                    node.setUserObject(ToolchainInfo.createForToolchainMeta(toolchainMeta, hasToolchains));
                    boolean addToolchainMeta = true;
                    // In the library configuration a meta is dropped only when hasCapability
                    // returns FALSE; a null answer keeps it.
                    if (configurationType == LIBRARY_CONFIGURATION) {
                        Boolean noLibraryCapability = toolchainMeta.hasCapability("library");
                        if (noLibraryCapability != null && !noLibraryCapability) {
                            addToolchainMeta = false;
                        }
                    }
                    if (addToolchainMeta) {
                        root.add(node);
                    }
                }
                // The placeholder goes only after the metas are in, and the toolchain level is
                // filled in this same event-thread task, so the tree is complete before done runs.
                root.remove(loadingNode);
                tree.updateUI();
                updateWithInstalledCompilers(device);
            });
            return null;
        }

        @Override
        protected void done() {
            // done runs on the event thread after both invokeAndWait blocks have returned.
            // Selecting before expanding and notifying means the listener sees the restored
            // choice.
            selectToolchain(toolchainMetaID, toolchainDir);
            expandAllNodes();
            if (changeListener != null) {
                changeListener.stateChanged(new ChangeEvent(this));
            }
        }
    }

    /**
     * Resolves lastPath to its node's info. Returns null when nothing is selected, when the node
     * has no info, or when the node is the root; meta and toolchain nodes both pass through.
     */
    private ToolchainInfo getSelectedToolchainInfo() {
        if (lastPath == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (lastPath.getLastPathComponent());
        if (node == null) {
            return null;
        }
        ToolchainInfo info = (ToolchainInfo) node.getUserObject();
        if (info == null) {
            return null;
        }
        if (info.isRoot()) {
            return null;
        }
        return info;
    }

    /**
     * A meta node returns its own ID. A toolchain node's info holds its directory in the id slot,
     * so the method climbs to the parent meta node and returns that node's ID instead.
     */
    public String getSelectedToolchainMetaID() {
        ToolchainInfo info = getSelectedToolchainInfo();
        if (info == null) {
            return null;
        }
        if (info.isRoot()) {
            return null;
        }
        if (info.isMeta()) {
            return info.getID();
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (lastPath.getLastPathComponent());
        node = (DefaultMutableTreeNode) (node.getParent());
        if (node == null) {
            return null;
        }
        info = (ToolchainInfo) node.getUserObject();
        if (info == null) {
            return null;
        }

        return info.getID();
    }

    /**
     * Only toolchain nodes have a directory: createForToolchain stores toolchain.getDirectory() in
     * the field that getDir reads.
     */
    public String getSelectedToolchainDir() {
        ToolchainInfo info = getSelectedToolchainInfo();
        if (info == null) {
            return null;
        }
        if (info.isMeta()) {
            return null;
        }
        return info.getDir();
    }

    /**
     * The version is set only by createForToolchain, so meta nodes give null here.
     */
    public String getSelectedToolchainVersion() {
        ToolchainInfo info = getSelectedToolchainInfo();
        if (info == null) {
            return null;
        }
        if (info.isMeta()) {
            return null;
        }
        return info.getVersion();
    }

    /**
     * Selects the root first, so the root stays selected when nothing matches. It then finds the
     * meta child by ID and, if a directory is given, that meta's toolchain child by directory. For
     * ID "m1" and directory "/opt/tc", the selection moves from the root to m1 and then to m1's
     * child whose directory is "/opt/tc". If no child matches, m1 stays selected.
     */
    public void selectToolchain(String toolchainMetaID, String toolchainDir) {
        lastPath = new TreePath(root.getPath());
        tree.setSelectionPath(lastPath);
        if (toolchainMetaID == null || "".equals(toolchainMetaID)) {
            return;
        }
        if (root == null) {
            return;
        }
        Enumeration eMeta = root.children();
        while (eMeta.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) eMeta.nextElement();
            ToolchainInfo info = (ToolchainInfo) node.getUserObject();

            if (toolchainMetaID.equals(info.getID())) {
                lastPath = new TreePath(node.getPath());
                tree.setSelectionPath(lastPath);
                if (toolchainDir == null || "".equals(toolchainDir)) {
                    return;
                }
                Enumeration eProper = node.children();
                while (eProper.hasMoreElements()) {
                    node = (DefaultMutableTreeNode) eProper.nextElement();
                    info = (ToolchainInfo) node.getUserObject();
                    if (toolchainDir.equals(info.getDir())) {
                        lastPath = new TreePath(node.getPath());
                        tree.setSelectionPath(lastPath);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A null keeps the current type. The new value takes effect only at the next update, because
     * the filter runs while the worker builds the nodes.
     */
    public void setConfigurationType(Integer configurationType) {
        if (configurationType != null) {
            this.configurationType = configurationType;
        }
    }

    /**
     * Each call starts a new worker that clears and rebuilds the whole tree, then reselects the
     * constructor's meta ID and directory.
     */
    public void update(String device) {
        LTSelectorWorker ltw = new LTSelectorWorker(device, toolchainMetaID, toolchainDir);
        ltw.execute();
    }


    /**
     * Called on the event thread from the worker. Installed toolchains are sorted latest version
     * first, so each meta's children appear newest first. They are matched to meta nodes by exact
     * display name, which means a meta labelled "(None found)" gets no children. RED, GREEN,
     * YELLOW and ALPHA support map to the colour of the same name; a null support or any other
     * value maps to NONE.
     */
    private void updateWithInstalledCompilers(String device) {
        Enumeration e = root.children();
        List<LanguageToolchain> installedCompilers = LanguageToolchainManager.getDefault().getToolchains();
        Collections.sort(installedCompilers, LanguageToolchain.VERSION_ORDER_LATEST_FIRST);
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) e.nextElement();
            ToolchainInfo info = (ToolchainInfo) thisNode.getUserObject();
            String id = info.getID();
            String name = info.getName();
            for (LanguageToolchain toolchain : installedCompilers) {
                if (toolchain.getMeta().getName().equals(name)) {
                    DefaultMutableTreeNode myNode = new DefaultMutableTreeNode();
                    StringColorizer.Color color = StringColorizer.Color.NONE;
                    DeviceSupport.ToolSupport support = toolchain.getSupport(device);
                    if (support != null) {
                        switch (support) {
                        case RED:
                            color = StringColorizer.Color.RED;
                            break;
                        case GREEN:
                            color = StringColorizer.Color.GREEN;
                            break;
                        case YELLOW:
                            color = StringColorizer.Color.YELLOW;
                            break;
                        case ALPHA:
                            color = StringColorizer.Color.ALPHA;
                            break;
                        default:
                            color = StringColorizer.Color.NONE;
                            break;
                        }
                    }
                    myNode.setUserObject(ToolchainInfo.createForToolchain(toolchain, color));
                    thisNode.add(myNode);
                }
            }
        }
    }

    private void removeAllNodes() {
        root.removeAllChildren();
    }

    /**
     * getRowCount is read again on every pass and grows as rows expand. Rows revealed by an
     * earlier expansion, such as a meta's toolchain rows, are therefore visited too.
     */
    private void expandAllNodes() {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private void expandOnlyGreenNodes() {
        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode myNode = (DefaultMutableTreeNode) e.nextElement();
            ToolchainInfo info = (ToolchainInfo) myNode.getUserObject();
            StringColorizer.Color col = info.getColor();
            if (col == StringColorizer.Color.GREEN) {
                TreePath myPath = new TreePath(myNode.getPath());
                tree.expandPath(myPath);
            }
        }
    }

    /**
     * Sends a structure change rooted at the root node to every registered listener, which makes
     * the tree reload all of its nodes.
     */
    private void fireEventToRedrawTree() {
        int len = treeModelListeners.size();
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {root});
        for (TreeModelListener tml : treeModelListeners) {
            tml.treeStructureChanged(e);
        }
    }


    /**
     * Returns the first meta node, or null when the root has no children.
     */
    private DefaultMutableTreeNode getFirstToolchainNode() {
        if (root != null && root.getChildCount() >= 1) {
            return (DefaultMutableTreeNode) (root.getChildAt(0));
        }
        return null;
    }

    // The TreeModel interface
    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) parent;
        return n.getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((DefaultMutableTreeNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((DefaultMutableTreeNode) node).isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Searches the parent's children in order using equals. Returns -1 when the child is not among
     * them, as TreeModel requires.
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        DefaultMutableTreeNode p = (DefaultMutableTreeNode) parent;
        DefaultMutableTreeNode ch = (DefaultMutableTreeNode) child;

        int count = p.getChildCount();
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) p.getChildAt(i);
            if (child.equals(n)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.addElement(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.removeElement(l);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // If lastPath points at a RED node it is cleared first. A refused click then calls
        // setSelectionPath(null), which empties the selection instead of restoring the RED node.
        if (lastPath != null) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) lastPath.getLastPathComponent();
            if (dmtn != null) {
                ToolchainInfo tcinfo = (ToolchainInfo) dmtn.getUserObject();
                if (StringColorizer.Color.RED.equals(tcinfo.getColor())) {
                    lastPath = null;
                }
            }
        }
        // This selection change may come from the user or from a setSelectionPath call made in
        // this class.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (tree.getLastSelectedPathComponent());
        if (node == null) {
            return;
        }
        ToolchainInfo info = (ToolchainInfo) node.getUserObject();
        // The root is never accepted, so the previous path is put back.
        if (info.isRoot()) {
            tree.setSelectionPath(lastPath);
            return;
        }
        if (StringColorizer.Color.RED.equals(info.getColor())) {
            tree.setSelectionPath(lastPath);
            return;
        }
        // Only an accepted pick updates lastPath and notifies the change listener.
        lastPath = new TreePath(node.getPath());
        tree.setSelectionPath(lastPath);

        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Returns null when the resource is missing, so that status is drawn without an icon rather
     * than failing.
     */
    private static ImageIcon createImageIcon(String path) {
        URL imgURL = LanguageToolchainSelector.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find resource: " + path);
            return null;
        }
    }

    /**
     * Loads the icons once per renderer. The placeholder gets the wait icon, and other non-root
     * nodes get an icon and tooltip chosen by colour; ALPHA reuses the red icon with its own
     * tooltip.
     */
    private class TreeCellRenderer extends DefaultTreeCellRenderer {
        Icon red = createImageIcon("/com/microchip/mplab/nbide/embedded/resources/red.png");
        Icon yellow = createImageIcon("/com/microchip/mplab/nbide/embedded/resources/yellow.png");
        Icon green = createImageIcon("/com/microchip/mplab/nbide/embedded/resources/green.png");
        Icon loading = createImageIcon("/com/microchip/mplab/nbide/embedded/resources/wait.gif");

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                if (node.getUserObject() instanceof ToolchainInfo) {
                    ToolchainInfo info = (ToolchainInfo) node.getUserObject();
                    if (!info.isRoot()) {
                        if (info.isPlaceholder()) {
                            setIcon(loading);
                        } else {
                            // Only the root and placeholder infos have a null colour, and both are
                            // handled above, so this switch never sees null. Meta nodes carry NONE
                            // and fall to the default case.
                            switch (info.getColor()) {
                            case GREEN:
                                setIcon(green);
                                setToolTipText("Production Tested");
                                break;
                            case YELLOW:
                                setIcon(yellow);
                                setToolTipText("Beta Support");
                                break;
                            case RED:
                                setIcon(red);
                                setToolTipText("Not Supported");
                                break;
                            case ALPHA:
                                setIcon(red);
                                setToolTipText("Alpha Support");
                                break;
                            default:
                                setIcon(null);
                                setToolTipText(null);
                                break;
                            }
                        }
                    }
                }
            }

            return this;
        }
    }

    /**
     * The user object of every node; each factory fixes which flags are set. For toolchain nodes
     * the id field holds the install directory, so getID and getDir read the same field.
     */
    private static class ToolchainInfo {
        private String id;
        private String name;
        private String version;
        private StringColorizer.Color color;
        private boolean isRoot = false;
        private boolean isMeta = false;
        private boolean isSelectable = false;
        private boolean isPlaceholder = false;

        public static ToolchainInfo createRoot() {
            return new ToolchainInfo(null, NbBundle.getMessage(LanguageToolchainSelector.class, "COMPILER_TOOLCHAINS"), null, true, false, false, false);
        }

        public static ToolchainInfo createLoadingNode() {
            return new ToolchainInfo(null, NbBundle.getMessage(LanguageToolchainSelector.class, "PLEASE_WAIT"), null, false, false, false, true);
        }

        /**
         * A meta named "cc" with no installed toolchain is shown as "cc (None found)".
         * updateWithInstalledCompilers compares against this full label.
         */
        public static ToolchainInfo createForToolchainMeta(LanguageToolchainMeta toolchainMeta, boolean hasToolchains) {
            String displayName = toolchainMeta.getName();
            if (!hasToolchains) {
                displayName = displayName + " (None found)";
            }
            return new ToolchainInfo(toolchainMeta.getID(), displayName, StringColorizer.Color.NONE, false, true, true, false);
        }

        public static ToolchainInfo createForToolchain(LanguageToolchain toolchain, StringColorizer.Color color) {
            // The directory goes in the id slot, and toolchain.toString() becomes the label shown
            // in the tree.
            ToolchainInfo info = new ToolchainInfo(toolchain.getDirectory(), toolchain.toString(), color, false, false, true, false);
            info.setVersion(toolchain.getVersion());
            return info;
        }

        public ToolchainInfo(String id, String name, StringColorizer.Color color, boolean isRoot, boolean isMeta, boolean isSelectable, boolean isPlaceholder) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.isRoot = isRoot;
            this.isMeta = isMeta;
            this.isSelectable = isSelectable;
            this.isPlaceholder = isPlaceholder;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        public boolean isRoot() {
            return isRoot;
        }

        public boolean isMeta() {
            return isMeta;
        }

        public boolean isSelectable() {
            return isSelectable;
        }

        public boolean isPlaceholder() {
            return isPlaceholder;
        }

        public String getID() {
            return id;
        }

        public String getDir() {
            return id;
        }

        public String getName() {
            return name;
        }

        StringColorizer.Color getColor() {
            return color;
        }

        /**
         * The tree shows each node by its user object's toString, so this name is the visible
         * text.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}

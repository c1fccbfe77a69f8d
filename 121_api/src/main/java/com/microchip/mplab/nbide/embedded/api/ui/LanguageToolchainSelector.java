package com.microchip.mplab.nbide.embedded.api.ui;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;
import com.microchip.mplab.nbide.embedded.ui.StringColorizer;

import java.awt.Component;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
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

/**
 * Serves as both the JTree's model and its selection listener, and keeps a three-level tree: root,
 * then metas, then installed toolchains or a placeholder.
 */
public class LanguageToolchainSelector 
implements TreeModel, TreeSelectionListener
{



private JTree tree;
private DefaultMutableTreeNode root;
private Vector<TreeModelListener> treeModelListeners = new Vector<TreeModelListener>();
private ChangeListener changeListener;
/**
 * The last accepted selection; valueChanged restores it when the root or a red node is clicked.
 */
private TreePath lastPath;

/**
 * Populate tree with compiler toolchain info
 */
public LanguageToolchainSelector(JTree tree, ChangeListener changeListener,
        String device, String toolchainMetaID, String toolchainID) {
    this.tree = tree;

    // tree has to have a root to show the toolchain metas
    root = new DefaultMutableTreeNode("Compiler Toolchains");
    // The root info carries a null id and null color, so getColor on the root returns null.
    root.setUserObject(new ToolchainInfo(null, "Compiler Toolchains", null, true, false, false, false));

    // change listener to capture selection changes
    this.changeListener = changeListener;

    // Our own model to manage the tree
    tree.setModel(this);

    // own renderer to use icons
    tree.setCellRenderer(new TreeCellRenderer());

    // single tree selection
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Change tree so that it lists available tool metas/tools
    // and their support level for the given device
    update(device);

    // Select toolchain based on provided toolchain meta and toolchain IDs
    selectToolchain(toolchainMetaID, toolchainID);

    // The tree has to be notified about selection changes.
    tree.addTreeSelectionListener(this);
	
	// Register the tree component so it starts listening to mouse moves to
	// determine when to show tooltips
	ToolTipManager.sharedInstance().registerComponent(this.tree);
}

/**
 * Returns the meta ID for a selected meta or toolchain, and null for the root or when nothing is
 * selected.
 */
public String getSelectedToolchainMetaID() {
    if (lastPath==null) return null;

    DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) lastPath.getLastPathComponent();
    if (null==node) return null;

    ToolchainInfo info = (ToolchainInfo) node.getUserObject();
    if (info==null) return null;

    if (info.isRoot()) return null;

    // A meta node's parent is the root, so its own ID is returned before the parent lookup.
    if (info.isMeta()) {
        // the selected one happens to be a meta itself
        return info.getID();
    }
	
    // get parent of currently selected
    node = (DefaultMutableTreeNode) node.getParent();
    if (null==node) return null;
    
    // get the info from it
    info = (ToolchainInfo) node.getUserObject();
    if (info==null) return null;

    return info.getID();
}
        
/**
 * For a toolchain node this is the toolchain's user ID; for a meta node it is the meta's ID; for
 * the placeholder it is "(None found)".
 */
public String getSelectedToolchainID() {
    if (lastPath==null) return null;

    DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) lastPath.getLastPathComponent();
    if (null==node) return null;

    ToolchainInfo info = (ToolchainInfo) node.getUserObject();
    if (info==null) return null;

    if (info.isRoot()) return null;

    return info.getID();
}
        
/**
 * Attempt to select a particular toolchain
 * @param toolchainMetaID
 * @param toolchainID
 * 
 * toolchainID may be null (e.g. select last used toolchain meta, of which none are installed)
 * 
 * If all selections fail, the selected item is root
 */
public void selectToolchain(String toolchainMetaID, String toolchainID) {

    // by default, select the root
    lastPath = new TreePath(root.getPath());
    tree.setSelectionPath(lastPath);
    
    if (null==toolchainMetaID||"".equals(toolchainMetaID)) return;
    if (null==root) return;

    // enumerate the first level childs
    Enumeration eMeta = root.children(); 
    while(eMeta.hasMoreElements()) {
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) eMeta.nextElement();
        ToolchainInfo info = (ToolchainInfo) node.getUserObject();

        String metaID = info.getID();
        // A matching meta with no matching toolchain stays selected while later metas are still
        // checked.
        if (!toolchainMetaID.equals(metaID)) continue;

        // found the given toolchainMetaID, try to select something
        lastPath = new TreePath(node.getPath());
        tree.setSelectionPath(lastPath);

        
        // With no toolchain ID requested, the meta itself stays selected.
        if (null==toolchainID||"".equals(toolchainID)) return;

        // enumerate the proper toolchains
        Enumeration eProper = node.children();
        while (eProper.hasMoreElements()) {

            node = (DefaultMutableTreeNode) eProper.nextElement();
            info = (ToolchainInfo) node.getUserObject();
            String ID = info.getID();
            if (!toolchainID.equals(ID)) continue;

            // found the given toolchainID, select it
            lastPath = new TreePath(node.getPath());
            tree.setSelectionPath(lastPath);
            return;
        }

        // not found: keep the found meta selected
        // and look at the remaining metas
        continue;
        
        
    }
    
    // we'll settle with what is selected already
    return;
}

/**
 * Rebuilds the tree for the given device while keeping the current selection where the same IDs
 * still exist.
 */
public void update(String device) {
        
    // save state
    String toolchainMetaSelection = getSelectedToolchainMetaID();
    String toolchainSelection = getSelectedToolchainID();
    
    // remove the old tree
    removeAllNodes();
			
    // Add all top-level metas; i.e. "Microchip Xc8", "XC16" ...
    for (LanguageToolchainMeta toolchainMeta : LanguageToolchainMetaManager.getAllToolchains()) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        node.setUserObject(new ToolchainInfo(toolchainMeta.getID(), toolchainMeta.getName(), StringColorizer.Color.NONE, false, true, true, false));
        root.add(node);
        tree.updateUI();
    }
    
    // add tool level and show what's installed
    // add a placeholder if no tools available for the top-level node
    updateWithInstalledCompilers(device);
    
    // Update the tree
    fireEventToRedrawTree();
    
    // restore state, now that the toolchain nodes exist and the tree has reloaded
    selectToolchain(toolchainMetaSelection, toolchainSelection);
    if (changeListener!=null) changeListener.stateChanged(new ChangeEvent(this));

    expandOnlyGreenNodes();
        
}

private void updateWithInstalledCompilers(String device) {

    // walk all top-level nodes (regardless whether they have subnodes or not)
    Enumeration e = root.children();
    
    // obtain the list of all installed compilers
    List<LanguageToolchain> installedCompilers = LanguageToolchainManager.getDefault().getToolchains();
    
    while (e.hasMoreElements()) {
    	DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode)e.nextElement();
    	ToolchainInfo info =( ToolchainInfo) thisNode.getUserObject();
    	String ID = info.getID();
    	String name = info.getName();
        	
    	// look into list of installed compilers
    	for (LanguageToolchain toolchain : installedCompilers) {
    		// Installed toolchains are matched to metas by display name, not by ID.
    		if (toolchain.getMeta().getName().equals(name)) {
    			// installed: create it
    			DefaultMutableTreeNode myNode = new DefaultMutableTreeNode();
    			// Determine toolchain color
    			StringColorizer.Color color = StringColorizer.Color.NONE;
    			DeviceSupport.ToolSupport support = toolchain.getSupport(device);
    			if ( support != null) {
    				// A support level not listed here falls back to no color, as does a null
    				// support.
    				switch ( support){
    					case RED: color = StringColorizer.Color.RED; break;
    					case GREEN: color = StringColorizer.Color.GREEN; break;
    					case YELLOW: color = StringColorizer.Color.YELLOW; break;
    					case ALPHA: color = StringColorizer.Color.ALPHA; break;
    					default: color = StringColorizer.Color.NONE; break;
    				}
    			}
    			myNode.setUserObject(new ToolchainInfo(toolchain.getUserID(), toolchain.toString(), color, false, false, true, false));
    			
    			thisNode.add(myNode);
    		}
    	}
    	
    	// Add place holder if no toolchain found for this node
    	if (thisNode.getChildCount()==0) {		
    		DefaultMutableTreeNode myNode = new DefaultMutableTreeNode();
    		// The placeholder uses "(None found)" as its ID as well as its name.
    		myNode.setUserObject(new ToolchainInfo("(None found)", "(None found)", StringColorizer.Color.NONE, false, false, false, true));
    		thisNode.add(myNode);
    	}
	}  
}

private void removeAllNodes(){ 
    root.removeAllChildren(); 
}

private void expandAllNodes()
{
    for ( int i = 0; i < tree.getRowCount(); i++ ) {
        tree.expandRow( i );
    }
}

/**
 * Expand nodes only if they are marked as 'supported'.
 * Don't expand nodes that contain an unsupported toolchain.
 */
private void expandOnlyGreenNodes()
{
	// Only meta nodes are checked here, and they are always created with no color, so no path is
	// expanded by this loop.
	Enumeration e = root.children();
	while (e.hasMoreElements()) {
		DefaultMutableTreeNode myNode = (DefaultMutableTreeNode) e.nextElement();
		ToolchainInfo info = ( ToolchainInfo )myNode.getUserObject();
		StringColorizer.Color col = info.getColor();
		if( col==StringColorizer.Color.GREEN){
			TreePath myPath=new TreePath(myNode.getPath());
			tree.expandPath(myPath);
		}
	}
}

private void fireEventToRedrawTree(){
	treeModelListeners.size();
    // A single structure change at the root makes listeners reload the whole tree.
    TreeModelEvent e = new TreeModelEvent(this, new Object [] {root});
    for ( TreeModelListener tml : treeModelListeners) {
    	tml.treeStructureChanged(e);
    }
}

private DefaultMutableTreeNode getFirstToolchainNode(){
	if ((root) != null && root.getChildCount() >= 1 ) {
		return (DefaultMutableTreeNode)root.getChildAt(0);
	}
	return null;
}

public Object getRoot() {
	return root;
}

/* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
 */
public Object getChild(Object parent, int index) 
{
	DefaultMutableTreeNode n = (DefaultMutableTreeNode) parent;
	return n.getChildAt(index);
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
 */
public int getChildCount(Object parent) 
{
	return ((DefaultMutableTreeNode) parent).getChildCount();
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
 */
public boolean isLeaf(Object node) 
{
	return ((DefaultMutableTreeNode) node).isLeaf();
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
 */
public void valueForPathChanged(TreePath path, Object newValue) 
{
	// Editing a node's value is refused, so the tree has to stay non-editable.
	throw new UnsupportedOperationException("Not supported yet.");
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
 */
public int getIndexOfChild(Object parent, Object child) 
{
	DefaultMutableTreeNode p = (DefaultMutableTreeNode) parent;
	DefaultMutableTreeNode ch = (DefaultMutableTreeNode) child;
	int count = p.getChildCount();
	for (int i = 0; i < count; i++) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) p.getChildAt(i);
		// The match is by equals; DefaultMutableTreeNode does not override it, so this is
		// identity.
		if ( child.equals(n))
			return i;
	}
	// -1 is the value TreeModel expects when the child is not under this parent.
	return -1;
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
 */
public void addTreeModelListener(TreeModelListener l) 
{
	treeModelListeners.addElement(l);
}

  /* (non-Javadoc)
 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
 */
public void removeTreeModelListener(TreeModelListener l) 
{
	treeModelListeners.removeElement(l);
}
  /* (non-Javadoc)
 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
 * keep lastPath as the last good path, i.e. not root and NOT RED 
 */  
public void valueChanged( TreeSelectionEvent e ) 
{
	// // Favor loosing the selection if the last 
	// // selection was a red one. Force this.
    if (this.lastPath!=null){
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) 
                 this.lastPath.getLastPathComponent( );
        if (dmtn!=null){
           ToolchainInfo tcinfo = (ToolchainInfo) dmtn.getUserObject( );
           // The root's color is null, so equals is called on RED and not on the node's color.
           if ( StringColorizer.Color.RED.equals( tcinfo.getColor( ) ) ){
               // Clearing lastPath means a red follow-up click resets the selection to nothing
               // rather than going back to a red node.
               this.lastPath = null;
           }
        } 
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
    
    	// Do nothing if nothing is selected
    	if (node == null){
    		return;
    	}
	
    	ToolchainInfo info = ( ToolchainInfo )node.getUserObject();
    	// If root is selected then do not allow selection; keep previous path
    	if ( info.isRoot() ) {
    		// setSelectionPath calls valueChanged again; the restored path is not root or red, so
    		// the next call ends normally.
    		this.tree.setSelectionPath( this.lastPath);
    		return;
    	}
	
    	// If unsupported, restore the previous selection and don't fire the change listener
    	if ( StringColorizer.Color.RED.equals(info.getColor()) ) {
    		this.tree.setSelectionPath( this.lastPath);
    		return;
    	}
    	// Keep the selected path
        this.lastPath = new TreePath( node.getPath( ) );
        // Setting the same path again causes no selection event, so this does not recurse.
        this.tree.setSelectionPath( this.lastPath );
        
    	// Notify that the selection has changed (so that the wizard panel
    	// can decide if selection is good and then enable
    	// the 'next' button)
    	if ( changeListener != null ) {
    		changeListener.stateChanged(new ChangeEvent(this));
    	}
}

/**
 * Returns an ImageIcon, or null if the path was invalid.
 */
private static ImageIcon createImageIcon(String path) {
    URL imgURL = LanguageToolchainSelector.class.getResource(path);
    if (imgURL != null) {
        return new ImageIcon(imgURL);
    } else {
        System.err.println("Couldn't find resource: " + path); //NOI18N
        return null;
    }
}

/**
 * Cell renderer that shows tool icons based on their support level
 */
private class TreeCellRenderer extends DefaultTreeCellRenderer {
/**
 * These icons are loaded once for each renderer; a missing resource leaves the icon null, so that
 * state shows no icon.
 */
Icon red = LanguageToolchainSelector.createImageIcon("/com/microchip/mplab/nbide/embedded/resources/red.png");
Icon yellow = LanguageToolchainSelector.createImageIcon("/com/microchip/mplab/nbide/embedded/resources/yellow.png");
Icon green = LanguageToolchainSelector.createImageIcon("/com/microchip/mplab/nbide/embedded/resources/green.png");

@Override
public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus);

    // Change the icon if the node had one of the selected values
    if ( value instanceof DefaultMutableTreeNode ) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node.getUserObject() instanceof ToolchainInfo ) {
            ToolchainInfo info = (ToolchainInfo) node.getUserObject();
            // The root is left out because its color is null and a switch on a null enum throws
            // NullPointerException.
            if ( !info.isRoot() ){
                switch ( info.getColor() ) {
                    case GREEN: 
                        this.setIcon(green); 
                        this.setToolTipText("Production Tested");
                        break;
                    case YELLOW: 
                        this.setIcon(yellow); 
                        this.setToolTipText("Beta Support");
                        break;
                    case RED: 
                        this.setIcon(red); 
                        this.setToolTipText("Not Supported");
                        break;
                    case ALPHA: 
                        // Alpha support uses the red icon with its own tooltip.
                        this.setIcon(red); 
                        this.setToolTipText("Alpha Support");
                        break;
                    default: 
                        this.setIcon(null); 
                        this.setToolTipText(null);
                        break;
                }
            }
        }
    }
    // Swing reuses this one component to paint every cell, so every branch above has to set both
    // the icon and the tooltip.
    return this;
}
}

/**
 * Data tied to every tree node
 */
private class ToolchainInfo
{
    private String id;
    private String name;
    private StringColorizer.Color color;
    // True, if the root node
    private boolean isRoot = false;
    
    // True, if a meta node
    private boolean isMeta = false;
    
    // True, if the node may be selected
    private boolean isSelectable = false;
    
    // True, only for a placeholder node, otherwise false
    private boolean isPlaceholder = false;
    
    public ToolchainInfo ( String id, String name, StringColorizer.Color color, boolean isRoot, boolean isMeta, boolean isSelectable, boolean isPlaceholder)
    {
        this.id = id;
        this.name = name;
        this.color = color;
        this.isRoot = isRoot;
        this.isMeta = isMeta;
        this.isSelectable = isSelectable;
        this.isPlaceholder = isPlaceholder;
    }
    
    public boolean isRoot()
    {
        return isRoot;
    }
    
    public boolean isMeta()
    {
        return isMeta;
    }
    
    public boolean isSelectable()
    {
        return isSelectable;
    }
    
    public boolean isPlaceholder()
    {
        return isPlaceholder;
    }
    
    public String getID()
    {
        return id;
    }
    
    public String getName()
    {
        return name;
    }
    
    StringColorizer.Color getColor(){
        return color;
    }
    
    @Override
    public String toString()
    {
        return name;
    }
};
}

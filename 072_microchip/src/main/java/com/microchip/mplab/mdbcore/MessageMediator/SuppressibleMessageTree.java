package com.microchip.mplab.mdbcore.MessageMediator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.util.Lookup;

/**
 * This is a JTree where each leaf is for a message that may be suppressed.
 * The branch nodes represent category names by which the messages are grouped.
 * Each leaf is a checkbox. Toggling the checkbox toggles the message between suppressed and not suppressed.
 * The tree shows both global and project-specific messages.
 */
public class SuppressibleMessageTree extends JTree
{
	private FolderNode rootNode;
	private FolderNode globalNode;
	private SuppressibleMessageMemo globalMemo;
	private Map<String,SuppressibleMessageMemo> projectMemos = new HashMap<>();
	private List<MessageNode> messageNodes = new ArrayList<>();
	
	public SuppressibleMessageTree()
	{
		super(new FolderNode(null, "__root"));
		rootNode = (FolderNode) getModel().getRoot(); // the model is created with this root by the super constructor
		setRootVisible(false);
		setCellRenderer(new NodeRenderer());
		setCellEditor(new NodeEditor(this));
		setEditable(true);
	}
	
	/**
	 * Gather all global messages from all providers and add for user to review/edit.
	 */
	public void addGlobalSuppressibleMessages()
	{
		MessageMediator messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
		this.globalMemo = messageMediator.getSuppressibleMessageMemo();
		globalNode = new FolderNode(rootNode, "Globally Suppressible Messages");
		rootNode.add(globalNode);
		for (SuppressibleMessageProvider provider : getProviders())
		{
			for (String messageKey : provider.getGlobalMessageKeys())
			{
				addMessageNode(globalNode, provider, messageKey, globalMemo);
			}
		}
		//
		// Tell the tree that the model has changed.
		// This notification is crucial; otherwise, the structure has not been created, and the tree will not respond to clicks.
		//
		DefaultTreeModel defaultTreeModel = (DefaultTreeModel) getModel();
		defaultTreeModel.reload();
	}
	
	/**
	 * Gather all project-specific messages from all providers and add for user to review/edit.
	 * @param projectName - for display label
	 * @param memo - for storing state
	 */
	public void addProjectSuppressibleMessages(String projectName, SuppressibleMessageMemo memo)
	{
		// A second call with the same project name replaces the stored memo, but the earlier
		// project folder and its nodes stay in the tree and still save to the old memo.
		projectMemos.put(projectName, memo);
		FolderNode projectNode = new FolderNode(rootNode, String.format("Suppressible Messages for Project '%s'", projectName));
		rootNode.add(projectNode);
		for (SuppressibleMessageProvider provider : getProviders())
		{
			for (String messageKey : provider.getProjectMessageKeys())
			{
				addMessageNode(projectNode, provider, messageKey, memo);
			}
		}
		//
		// Tell the tree that the model has changed.
		// This notification is crucial; otherwise, the structure has not been created, and the tree will not respond to clicks.
		//
		DefaultTreeModel defaultTreeModel = (DefaultTreeModel) getModel();
		defaultTreeModel.reload();
	}
	
	/**
	 * Save the global and all the project messages as currently shown.
	 */
	public void save()
	{
		// Node states are first copied into their memos without saving, so each memo is then saved
		// once, however many nodes point at it.
		for (MessageNode node : messageNodes)
		{
			node.save();
		}
		// Throws if addGlobalSuppressibleMessages was never called, since globalMemo stays null
		// until then.
		globalMemo.save();
		for (SuppressibleMessageMemo projectMemo : projectMemos.values())
		{
			projectMemo.save();
		}
	}
	
	/**
	 * Find all message providers.
	 * @return
	 */
	private List<SuppressibleMessageProvider> getProviders()
	{
		List<SuppressibleMessageProvider> providers = new ArrayList<SuppressibleMessageProvider>();
		Collection<? extends SuppressibleMessageProvider> objs = Lookup.getDefault().lookupAll(SuppressibleMessageProvider.class);
		Iterator iterator = objs.iterator();
		while (iterator.hasNext())
		{
			Object obj = (SuppressibleMessageProvider) iterator.next();
			SuppressibleMessageProvider provider = (SuppressibleMessageProvider) obj;
			providers.add(provider);
		}
		return providers;
	}

	/**
	 * Adds a message node for the given information with correct parent node.
	 * @param topFolderNode
	 * @param provider
	 * @param messageKey
	 * @param memo
	 */
	private void addMessageNode(FolderNode topFolderNode, SuppressibleMessageProvider provider, String messageKey, SuppressibleMessageMemo memo)
	{
		String displayName = provider.getMessageDisplayName(messageKey);
		String providerKey = provider.getProviderKey();
		// The initial checkbox state is read from the memo here, so later changes to the memo are
		// not shown until the tree is rebuilt.
		MessageNode messageNode = new MessageNode(providerKey, messageKey, memo, displayName);
		String displayCategory = provider.getMessageDisplayCategory(messageKey);
		FolderNode folderNode = acquireFolderNode(topFolderNode, displayCategory);
		folderNode.add(messageNode);
		// Kept in a flat list so save() can reach every leaf without walking the tree.
		messageNodes.add(messageNode);
	}
	
	/**
	 * Gets or creates the folder node for the last of the path elements of the category string.
	 * Slashes delimit folders. 
	 * Example: uses this to get "baz" from "foo/bar/baz", creating it if it does not already exist.
	 * @param contextNode The initial folder node representing the root of the current branch.
	 * @param displayCategory
	 * @return
	 */
	private FolderNode acquireFolderNode(FolderNode contextNode, String displayCategory)
	{
		// An empty or null category puts the message straight under the top folder, with no
		// subfolder.
		if (displayCategory == null || "".equals(displayCategory))
		{
			return contextNode;
		}
		List<String> steps = splitPath(displayCategory);
		for (String step : steps)
		{
			// Folders are matched by name within one parent only, so "a/b" and "c/b" give two
			// separate "b" folders.
			FolderNode childNode = contextNode.getChildFolder(step);
			if (childNode == null)
			{
				// lazy creation
				childNode = new FolderNode(contextNode, step);
				contextNode.add(childNode);
			}
			contextNode = childNode;
		}
		return contextNode;
	}

	/**
	 * Split by slash, to list.
	 * @param path
	 * @return
	 */
	private List<String> splitPath(String path)
	{
		// Empty tokens are dropped, so "/foo//bar/" gives ["foo", "bar"], and a category made only
		// of slashes gives an empty list, which leaves the message under the top folder.
		String[] tokenArray = path.split("/");
		List<String> tokenList = new ArrayList<>();
		for (String token : tokenArray)
		{
			if (!"".equals(token))
			{
				tokenList.add(token);
			}
		}
		return tokenList;
	}
	
	/**
	 * A plain TreeNode for category folders. It always reports itself as a branch, even with no
	 * children, so the renderer never draws it as a checkbox.
	 */
	static class FolderNode implements TreeNode
	{
		private FolderNode parent;
		private Vector<TreeNode> children;
		private String name;
		private Object userObj;

		public FolderNode(FolderNode parent, String name)
		{
			this.parent = parent; // parent may be null
			children = new Vector<TreeNode>();
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public Enumeration<TreeNode> children()
		{
			return children.elements();
		}

		public boolean getAllowsChildren()
		{
			return true; // folder nodes may have children
		}

		public TreeNode getChildAt(int childIndex)
		{
			return children.elementAt(childIndex);
		}

		public int getChildCount()
		{
			return children.size();
		}

		public int getIndex(TreeNode childNode)
		{
			return children.indexOf(childNode);
		}

		public TreeNode getParent()
		{
			return parent;
		}

		public boolean isLeaf()
		{
			// Because this is always false, an empty folder still renders as a branch rather than
			// a checkbox leaf.
			return false; // foldernodes can't be leaves
		}

		/**
		 * Specialized for our needs: finds a child folder by name.
		 * @param childName
		 * @return child folder, or null if no child folder by that name found
		 */
		public FolderNode getChildFolder(String childName)
		{
			// Message leaves can share a parent with folders, so only FolderNode children are
			// compared.
			for (TreeNode childNode : children)
			{
				if (childNode instanceof FolderNode)
				{
					FolderNode childFolderNode = (FolderNode) childNode;
					if (childName.equals(childFolderNode.getName()))
					{
						return childFolderNode;
					}
				}
			}
			return null;
		}

		/**
		 * Specialized add.
		 * @param childNode
		 */
		public void add(TreeNode childNode)
		{
			children.add(childNode);
		}

		@Override
		public String toString()
		{
			return name;
		}
		
	}
	
	/**
	 * A message node has a checkbox and a label.
	 * The checkbox reflects a suppressed/enabled state.
	 * Calling save() causes the new state to be written to the current memo.
	 */
	static class MessageNode extends DefaultMutableTreeNode
	{
		private String providerKey;
		private String messageKey;
		private SuppressibleMessageMemo memo;
		private String text;
		private boolean isSuppressed;
		
		public MessageNode(String providerKey, String messageKey, SuppressibleMessageMemo memo, String displayName)
		{
			this.providerKey = providerKey;
			this.messageKey = messageKey;
			this.memo = memo;
			this.text = displayName;
			this.isSuppressed = memo.isMessageSuppressed(providerKey, messageKey);
		}

		public void save()
		{
			memo.setMessageSuppressedWithoutSaving(providerKey, messageKey, isSuppressed);
		}
		
		@Override
		public String toString()
		{
			return text;
		}

		public boolean isSuppressed()
		{
			return isSuppressed;
		}
		@Override
		public boolean getAllowsChildren()
		{
			return false; // no children
		}
		@Override
		public boolean isLeaf()
		{
			return true; // this is a leaf
		}
		/**
		 * The tree editor hands back a Boolean from getCellEditorValue, and it arrives here. Any
		 * other value, or null, is ignored so that the flag keeps its old state.
		 */
		@Override
		public void setUserObject(Object userObject)
		{
			if (userObject != null)
			{
				if (userObject instanceof Boolean)
				{
					this.isSuppressed = (Boolean) userObject;
				}
			}
		}
		@Override
		public Object getUserObject()
		{
			// Gives the suppressed flag, not the label; the label comes from toString().
			return isSuppressed;
		}
		
	}
	
	/**
	 * A renderer to be used by this tree, with special support for MessageNodes.
	 */
	static class NodeRenderer implements TreeCellRenderer
	{
		private JCheckBox leafRenderer = new JCheckBox();
		private DefaultTreeCellRenderer branchRenderer = new DefaultTreeCellRenderer();
		private Color selectionBorderColor;
		private Color selectionForeground;
		private Color selectionBackground;
		private Color textForeground;
		private Color textBackground;
		
		protected JCheckBox getLeafRenderer()
		{
			return leafRenderer;
		}
		
		public NodeRenderer()
		{
			Font font = UIManager.getFont("Tree.font");
			if (font != null)
			{
				leafRenderer.setFont(font);
			}
			// Null means the look and feel sets no value, and this is read as no focus painting.
			Boolean bool = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
			leafRenderer.setFocusPainted((bool != null && bool));
			selectionBorderColor = UIManager.getColor("Tree.selectionBorderColor");
			selectionForeground = UIManager.getColor("Tree.selectionForeground");
			selectionBackground = UIManager.getColor("Tree.selectionBackground");
			textForeground = UIManager.getColor("Tree.textForeground");
			textBackground = UIManager.getColor("Tree.textBackground");
		}
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus)
		{
			// Folders use the standard label renderer; only leaves are drawn as checkboxes.
			if (!isLeaf)
			{
				return branchRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
			}
			// Override the default leaf renderer (a text label) with a checkbox, since this tree is operated by its checkboxes.
			
			String cellText = tree.convertValueToText(value, isSelected, isExpanded, isLeaf, row, false);
			leafRenderer.setText(cellText);
			// One checkbox is reused for every leaf, so state left over from the row drawn before
			// must be reset here.
			leafRenderer.setSelected(false); // default; will be overridden below for MessageNodes
			leafRenderer.setEnabled(tree.isEnabled());
			if (isSelected)
			{
				// If the checkbox is enabled, these colors do not apply.
				// But if an accessibility style is set such that checkboxes cannot be enabled, these colors must be used.
				leafRenderer.setForeground(selectionForeground);
				leafRenderer.setBackground(selectionBackground);
			}
			else
			{
				// If the checkbox is enabled, these colors do not apply.
				// But if an accessibility style is set such that checkboxes cannot be enabled, these colors must be used.
				leafRenderer.setForeground(textForeground);
				leafRenderer.setBackground(textBackground);
			}
			// For a MessageNode, the label and check state replace the text from
			// convertValueToText.
			if ((value != null) && (value instanceof MessageNode))
			{
				MessageNode msgNode = (MessageNode) value;
				leafRenderer.setText(msgNode.toString());
				leafRenderer.setSelected(msgNode.isSuppressed());
			}

			return leafRenderer;
		}
		
	}
	
	/**
	 * We want the user to be able to edit messages at the leaves in this tree.
	 */
	static class NodeEditor extends AbstractCellEditor implements TreeCellEditor
	{
		NodeRenderer renderer = new NodeRenderer();
		JTree tree;

		public NodeEditor(JTree tree)
		{
			this.tree = tree;
		}

		/**
		 * The leaf checkbox toggles itself when clicked, so its new state is the edited value that
		 * goes to MessageNode.setUserObject.
		 */
		public Object getCellEditorValue()
		{
			// Called when the user clicks into the editor to check its state. Must answer with that same state, i.e., the checkbox selection.
			return renderer.getLeafRenderer().isSelected();
		}

		@Override
		public boolean isCellEditable(EventObject event)
		{
			boolean result = false;
			// Only mouse clicks on a MessageNode start editing; keyboard and programmatic edit
			// requests are turned down.
			if (event instanceof MouseEvent)
			{
				MouseEvent mouseEvent = (MouseEvent) event;
				TreePath treePath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
				if (treePath != null)
				{
					Object obj = treePath.getLastPathComponent();
					if (obj != null)
					{
						if (obj instanceof MessageNode)
						{
							result = true;
						}
					}
				}
			}
			return result;
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row)
		{
			// This editor has its own renderer, so the checkbox it returns is never the one used
			// for painting.
			Component editor = renderer.getTreeCellRendererComponent(tree, value, true, isExpanded, isLeaf, row, true);

			// editor always selected / focused
			ItemListener itemListener = new ItemListener()
			{
				// Ends editing as soon as the box toggles, so one click both changes the value and
				// commits it.
				public void itemStateChanged(ItemEvent itemEvent)
				{
					if (stopCellEditing())
					{
						fireEditingStopped();
					}
				}
			};
			// A new listener is added each time editing starts, and none is removed, so the same
			// checkbox builds up listeners over many edits.
			if (editor instanceof JCheckBox)
			{
				((JCheckBox) editor).addItemListener(itemListener);
			}

			return editor;
		}
	}
	
}

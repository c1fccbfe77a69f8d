package com.microchip.mplab.nbide.FWBrowseDisplay;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.io.File;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.util.RequestProcessor;

/**
 * @brief Form for browsing directories and .jar file contents and selecting
 * a firmware file.
 */
@SuppressWarnings("serial")
public class BrowseJPanel extends javax.swing.JPanel {

	protected DefaultMutableTreeNode CurrentTreeSelection = null;						/**<highlighted node in the tree. */
	protected String InstallDir = "C:\\MPLAB_X\\mplabide-nb-platform\\nbbuild\\netbeans\\mplablibs\\modules\\ext"; /**<default directory of the .jar file shown in the tree. */
	protected volatile boolean Initialized = false;										/**<set to true in the end of MyInit(): */
																						/** displaying progress cursor 						*/
																						/** fill up tree structure							*/
																						/** select the default location						*/
																						/** show cursor again								*/
	protected String FullJarPath;														/**<full path of .jar file. */
	protected static String DownloadPath = "";											/**<full path of the selected file for download. */
	protected String DefaultJarDestination = "REALICE.jar";								/**<replaced with default .jar sub-destination. */
	protected String JarFileName = "REALICE.jar";										/**<replaced with default .jar filename; ""for non-MCHP browsers. */
	protected String FWPrefix = "RIFW";													/**<prefix of file names in the list. */
	protected String FWSuffix = ".jam";													/**<suffix of file names in the list. */

	/**creates the form.
	* @param InstallDir: default part of the path in the tree
	* @param JarName: .jar file name (nbbuild\netbeans\mplablibs\mplabdat\REALICE.jar)
	* @param JarSubDir: nbbuild\netbeans\<dir1>\<dir2>\... within .jar file
	* @param Prefix: file name prefix
	* @param Suffix: file name suffix.
	*/
	public BrowseJPanel(String InstallDir, String JarName, String JarSubDir, String Prefix, String Suffix) {
		initComponents();

		// Nulls become "" so the equals, isEmpty and concatenation calls below never see null.
		if (InstallDir == null) InstallDir = "";
		if (JarName == null) JarName = "";
		if (JarSubDir == null) JarSubDir = "";
		if (Prefix == null) Prefix = "";
		if (Suffix == null) Suffix = "";

		this.InstallDir = InstallDir;
		DefaultJarDestination = JarSubDir;
		JarFileName = JarName;
		// This is compared in FillUpNode after the separators are normalised, so mixing "\" in
		// InstallDir with "/" here is fine.
		FullJarPath = this.InstallDir + "/" + JarFileName;
		FWPrefix = Prefix;
		FWSuffix = Suffix;
		MyInit();
	}

	/**Initialize components */
	@SuppressWarnings("unchecked")
	protected void MyInit() {
		// The model is built with asksAllowsChildren set to true, so a node shows an expand handle
		// only if it holds children. This is why the dummy child nodes below exist.
		jTree1.setEditable(false);
		// first node
		DefaultMutableTreeNode Root = new DefaultMutableTreeNode("Computer");
		jTree1.setModel(new DefaultTreeModel(Root, true));
		DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
		File[] Files = (new DialogOperations()).GetRootDirs();
		int i = 0;
		DefaultMutableTreeNode DisplayNode = null;
		for (File F : Files) {
			String TempName = F.getPath();
			if (!TempName.isEmpty()) {
				DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(TempName);
				if (i == 0)
					DisplayNode = NewNode;

				if ((new DialogOperations()).GetContainedFiles(F.getPath(), DialogOperations.FileTypes.DirOnly, null, null, JarFileName) != null) {
					// An empty child gives the drive an expand handle without listing it yet.
					// FillUpNode replaces it with the real children when the node is expanded.
					NewNode.insert(new DefaultMutableTreeNode(""), 0); // dummy node
				}
				model.insertNodeInto(NewNode, Root, i++);
			}
		}
		// temp fwbrowser specific
		jList1.setModel(new DefaultListModel<String>());
		// fwbrowser specific
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The default path is expanded by a posted task, after the panel is built. The cursor
		// stays WAIT until that task has expanded it on the EDT.
		rpCreateNodesThread = new RequestProcessor("FirmwareBrowseDisplay", 10);
		rpCreateNodesThread.post(new Runnable() {
			public void run() {
				// Expanding fills the tree and list models, and selection, scrolling and the
				// cursor are Swing calls, so all of them run on the EDT.
				// Initialized is set only after setSelectionPath, so jTree1ValueChanged ignores
				// this selection and keeps the list that ExpandToDefault already filled.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						ExpandToDefault();
						if (TPath != null) {
							jTree1.setSelectionPath(TPath);
							jTree1.scrollPathToVisible(TPath);
						}
						Initialized = true;
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
			}
		}, 0, Thread.MIN_PRIORITY);
	} // MyInit()

	/**Expand tree nodes to the path chosen by default.*/
	protected void ExpandToDefault() {
		DialogOperations Dlg = new DialogOperations();
		String[] NodeNames = Dlg.GetNodeNamesFromPath(InstallDir);
		DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
		DefaultMutableTreeNode Root = (DefaultMutableTreeNode)model.getRoot();
		Enumeration Enum = Root.breadthFirstEnumeration();
		int i = 0;
		DefaultMutableTreeNode node = null;
		// "?" stands for no subdirectory within the .jar file
		String JarSubDir = "?";
		// JarSubDir stays "?" when the destination is null or equals the .jar name.
		if ((DefaultJarDestination != null) && !DefaultJarDestination.equals(JarFileName))
			JarSubDir = DefaultJarDestination;
		while (Enum.hasMoreElements() && (i < NodeNames.length)) {
			node = (DefaultMutableTreeNode)Enum.nextElement();
			String NodeName = (String)node.getUserObject();
			// Drive entries can end with a separator, such as "C:\", while the tree node may hold
			// "C:". The last character is checked so the else-if below can match the name without
			// it.
			char LastChar = NodeNames[i].charAt(NodeNames[i].length() - 1);
			if (NodeName.equals(NodeNames[i])) {
				FillUpNode(node);
				// The search restarts from the matched node, so the next path element is only
				// looked for below it. The walk therefore goes down one level per element, and i
				// counts the elements matched.
				Enum = node.breadthFirstEnumeration();
				i++;
			} else if (((LastChar != '\\') && (LastChar != '/')) || !NodeName.equals(NodeNames[i].substring(0, NodeNames[i].length() - 1))) {
				// continue until the node with the installation dir name found
			} else {
				FillUpNode(node);
				Enum = node.breadthFirstEnumeration();
				i++;
			}
		} // while
		
		// node is the last node reached by the walk. If it is a dummy (empty name), or no .jar
		// name is set, the .jar level is not built.
		if ((node != null) && !((String)node.getUserObject()).isEmpty() && !JarFileName.isEmpty()) {
			// at .jar file level
			node.removeAllChildren();
			DefaultMutableTreeNode JarNode = new DefaultMutableTreeNode(JarFileName);
			DefaultMutableTreeNode DestNode = JarNode;
			node.insert(JarNode, 0);
			
			// When the destination equals the .jar name, ignoring case, there is no subdirectory.
			// The list then shows files from the top of the .jar.
			if (!DefaultJarDestination.equalsIgnoreCase(JarFileName)) {
				// There are subdirs in the .jar.
				if (!DefaultJarDestination.equals(JarFileName))
					JarSubDir = DefaultJarDestination;
				// Fill in child nodes for all subdirectories in the .jar.
				NodeNames = Dlg.GetJarFileDirectories(InstallDir + "/" + JarFileName, JarSubDir);
				i = 0;
				if (NodeNames != null) {
					for (String S : NodeNames) {
						node = new DefaultMutableTreeNode(S);
						JarNode.insert(node, i++);
						// Only an exact match is selected; otherwise the .jar node itself stays
						// the selection.
						if (S.equals(DefaultJarDestination))	// Select DestSubDir in the tree.
							DestNode = node;
					}
				}
			}

			TreeNode[] TNodes = model.getPathToRoot(DestNode);
			CurrentTreeSelection = DestNode;
			DefaultListModel LModel = (DefaultListModel)jList1.getModel();
			TPath = new TreePath(TNodes);
			// Fill the list with the files from the .jar file's DestSubDir
			String Sub = JarSubDir;
			// "?" is only a marker for "no subdirectory" and is passed on as null.
			if (JarSubDir.equals("?"))
				Sub = null;
			String[] FWFiles = Dlg.GetJarFileFiles(InstallDir + "/" + JarFileName, Sub, FWPrefix, FWSuffix);
			if (FWFiles != null) {
				for (String S : FWFiles) {
					LModel.addElement(S);
				}
			}
		}
	}

	/**fill up the node with contained elements.
	* @param Node
	* @return true if any child node was added
	*/
	public boolean FillUpNode(DefaultMutableTreeNode Node) {
		boolean RetVal = false;
		DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
		DialogOperations Dlg = new DialogOperations();
		String FullPath = Dlg.GetTreeNodeFullPath(Node);
		int i = 0;
		String DefaultSubdir = null;
		String[] JarDirs;
		String FilePath = null;
		if ((DefaultJarDestination != null) && !DefaultJarDestination.equals(JarFileName))
			DefaultSubdir = DefaultJarDestination;
		if (!FullPath.isEmpty()) {
			Node.removeAllChildren();
			// fill up subdirectories
			File[] Files = Dlg.GetContainedFiles(FullPath, DialogOperations.FileTypes.DirOnly, null, null, JarFileName);
			if (Files != null) {
				for (File F : Files) {
					FilePath = F.getAbsolutePath();
					FilePath = FilePath.replace("\\", "/");
					// Separators are normalised to "/" on both sides before the compare, so
					// "C:\x\R.jar" and "C:/x/R.jar" count as equal. Directory entries named *.jar
					// are left out unless they are the configured .jar.
					if (!FilePath.endsWith(".jar") || FilePath.equals(FullJarPath.replace("\\", "/"))) {
						// .jar files other than the default one are not listed in the tree
						RetVal = true;
						DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(F.getName());
						NewNode.insert(new DefaultMutableTreeNode(""), 0); // dummy node
						model.insertNodeInto(NewNode, Node, i++);
						// The model is reloaded after each insert, so the view stays consistent
						// with children changed outside the model by removeAllChildren.
						model.reload(Node);
					}
				}
			}

			// The default firmware node already gets its files from the .jar in FillUpList, so
			// .jar subdirectories are not added to it as tree children.
			if (!IsDefaultFWNode(Node, false)
				&& ((JarDirs = Dlg.GetJarFileDirectories(FullPath, DefaultSubdir)) != null)) {
				// subdirectories within a .jar file
				for (String S : JarDirs) {
					DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(S);
					NewNode.insert(new DefaultMutableTreeNode(""), 0); // dummy node
					model.insertNodeInto(NewNode, Node, i++);
					model.reload(Node);
					RetVal = true;
				}
			}
		}
		return RetVal;
	} // FillUpNode()

	/**Check if it is a default firmware node or its parent or grand parent node.
	* @param Node: default firmware or default firmware parent node.
	* @param ParentNode: true if it is a default firmware parent node, false for default firmware node.
	* @return true if the path of the node matches the default path
	*/
	protected boolean IsDefaultFWNode(DefaultMutableTreeNode Node, boolean ParentNode) {
		boolean RetVal = true;
		DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
		DialogOperations Dlg = new DialogOperations();
		String[] DefaultNodeNames = null; // path names of default firmware node

		if (ParentNode)
			DefaultNodeNames = Dlg.GetNodeNamesFromPath(InstallDir);
		else {
			String Path = InstallDir + "/" + JarFileName;
			if (!JarFileName.equals(DefaultJarDestination))
				Path += "/" + DefaultJarDestination;
			DefaultNodeNames = Dlg.GetNodeNamesFromPath(Path);
		}
		int i = 0;
		boolean IsRoot = false;
		boolean Continue = true;
		// The root is skipped. Each later path element must match the next expected name in one of
		// its spellings with or without a trailing separator.
		TreeNode[] TNodes = model.getPathToRoot(Node);
		// With no path or no names to check, the result is true.
		if ((TNodes == null) || (DefaultNodeNames == null))
			return RetVal;
		for (TreeNode T : TNodes) {
			// the root element is not compared
			if (T.getParent() == null) {
			} else {
				DefaultMutableTreeNode NextNode = (DefaultMutableTreeNode)T;
				String[] NodeNames = GetPossibleNodeNames((String)NextNode.getUserObject());
				for (String S : NodeNames) {
					RetVal = false;
					if (i >= DefaultNodeNames.length) {
						Continue = false;
						break;
					}
					if (S.equals(DefaultNodeNames[i])) {
						i++;
						RetVal = true;
						break;
					}
				}
				// several nodes don't match this node, return false
				if (RetVal == false)
					Continue = false;
			}
			if (Continue == false)
				break;
		}
		// A match counts only when every expected name was consumed. A shorter path, such as the
		// parent of the default node, gives false.
		if (i != DefaultNodeNames.length)
			RetVal = false;
		return RetVal;
	}

	/**Get all possible user mode node names (with and without trailing "\" or "/")
	* @param Name: name of the node in model
	* @return Names with all possible name combinations
	*/
	public String[] GetPossibleNodeNames(String Name) {
		int i = 1;
		String Temp0 = Name;
		String Temp1 = null;
		String Temp2 = null;
		String[] RetString = null;
		// Name must not be empty, or charAt(-1) throws. For example, "C:\" gives {"C:\", "C:"},
		// and "lib" gives {"lib", "lib\", "lib/"}.
		if ((Name.charAt(Name.length() - 1) == '\\') || (Name.charAt(Name.length() - 1) == '/')) {
			Temp1 = Name.substring(0, Name.length() - 1);
			i = 2;
		} else {
			Temp1 = Name + "\\";
			Temp2 = Name + "/";
			i = 3;
		}
		RetString = new String[i];
		RetString[0] = Temp0;
		// i is always 2 or 3 at this point, so index 1 is always filled.
		if (i >= 2)
			RetString[1] = Temp1;
		if (i == 3)
			RetString[2] = Temp2;
		return RetString;
	}

	/**fill up file list of selected node.
	* @param Node: node selected.
	*/
	protected void FillUpList(DefaultMutableTreeNode Node) {
		DialogOperations Dlg = new DialogOperations();
		DefaultListModel LModel = (DefaultListModel)jList1.getModel();
		LModel.clear();
		// Files on disk come first. For the default firmware node, files inside the .jar are
		// appended after them.
		File[] Files = Dlg.GetContainedFiles(Dlg.GetTreeNodeFullPath(Node), DialogOperations.FileTypes.FileOnly, FWPrefix, FWSuffix, null);
		if (Files != null) {
			for (File F : Files) {
				LModel.addElement(F.getName());
			}
		}
		if (IsDefaultFWNode(Node, false)) {
			// special case
			String Path = InstallDir + "/" + JarFileName;
			String JarDir = null;
			if (!JarFileName.equals(DefaultJarDestination))
				JarDir = DefaultJarDestination;
			String[] FWFiles = Dlg.GetJarFileFiles(Path, JarDir, FWPrefix, FWSuffix);
			if (FWFiles != null) {
				for (String S : FWFiles) {
					LModel.addElement(S);
				}
			}
		}
	}

	public static String GetDownloadPath() {
		return DownloadPath;
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jTree1 = new javax.swing.JTree();
		jScrollPane2 = new javax.swing.JScrollPane();
		jList1 = new javax.swing.JList();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jTextField1 = new javax.swing.JTextField();

		jTree1.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
			public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
			}

			public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
				jTree1TreeWillExpand(evt);
			}
		});
		jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				jTree1ValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(jTree1);

		jList1.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() {
				return strings.length;
			}
			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jList1ValueChanged(evt);
			}
		});
		jScrollPane2.setViewportView(jList1);

		jLabel1.setText(org.openide.util.NbBundle.getMessage(BrowseJPanel.class, "BrowseJPanel.jLabel1.text")); // NOI18N

		jLabel2.setText(org.openide.util.NbBundle.getMessage(BrowseJPanel.class, "BrowseJPanel.jLabel2.text")); // NOI18N

		jTextField1.setText(org.openide.util.NbBundle.getMessage(BrowseJPanel.class, "BrowseJPanel.jTextField1.text")); // NOI18N
		jTextField1.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				jTextField1FocusLost(evt);
			}
		});
		jTextField1.addInputMethodListener(new java.awt.event.InputMethodListener() {
			public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
			}
			public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
				jTextField1InputMethodTextChanged(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 279, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(34, 34, 34)
				.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
				.addContainerGap())
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addGap(111, 111, 111)
				.addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 211, Short.MAX_VALUE)
				.addComponent(jLabel1)
				.addGap(143, 143, 143))
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jTextField1, javax.swing.GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
			.addContainerGap())
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(jLabel2))
				.addGap(8, 8, 8)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addComponent(jScrollPane1)
					.addComponent(jScrollPane2))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
				.addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(40, 40, 40))
			);
	}// </editor-fold>//GEN-END:initComponents

	private void jTree1TreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {//GEN-FIRST:event_jTree1TreeWillExpand
		DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
		TreePath SelectionPath = evt.getPath();
		DefaultMutableTreeNode SelNode =
			(DefaultMutableTreeNode)SelectionPath.getLastPathComponent();
		int i = 0;
		int x = 0;
		DialogOperations Dlg = new DialogOperations();
		boolean AtRoot = true;
		// Before Initialized is set, ExpandToDefault fills the nodes itself, so expansion events
		// are ignored then. The root (no parent) is never refilled.
		if (Initialized && (SelNode != null) && (SelNode.getParent() != null)) {
			SelNode.removeAllChildren();
			String FullPath = Dlg.GetTreeNodeFullPath(SelNode);
			if (!FullPath.isEmpty()) {
				if (!FillUpNode(SelNode)) {
					// nothing to show: restore the dummy node and cancel expansion
					SelNode.removeAllChildren();
					SelNode.insert(new DefaultMutableTreeNode(""),0); // dummy node
					// With no children found, the dummy is restored first so the node keeps its
					// expand handle. The veto then cancels this expansion, and the user can try
					// again later.
					throw new ExpandVetoException(evt);
				}
			}
		} // if
	}//GEN-LAST:event_jTree1TreeWillExpand

	private void jList1ValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jList1ValueChanged
		// CurrentTreeSelection may still be null before any selection is made. The Path null check
		// below does not cover the isEmpty call on the next branch.
		String Path = (new DialogOperations()).GetTreeNodeFullPath(CurrentTreeSelection);
		// A separator is added only if one is missing, so "C:/" stays as it is and "C:/fw" becomes
		// "C:/fw/".
		if ((Path != null) && !Path.isEmpty() && (Path.charAt(Path.length() - 1) != '\\') && (Path.charAt(Path.length() - 1) != '/')) {
			Path = Path + "/";
		}
		String Selection = (String)jList1.getSelectedValue();
		if (!Path.isEmpty() && (Selection != null)) {
			Path = Path + Selection;
			jTextField1.setText(Path);
		} else {
			jTextField1.setText("");
		}
		// DownloadPath is static and shared by every panel, so the last panel to change it decides
		// what GetDownloadPath returns.
		DownloadPath = jTextField1.getText().trim();
	}//GEN-LAST:event_jList1ValueChanged

	private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_jTree1ValueChanged
		if (Initialized) {
			DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
			DefaultMutableTreeNode Root = (DefaultMutableTreeNode)model.getRoot();
			DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
			// The tree selection is remembered so that list clicks can build the full path from
			// it.
			CurrentTreeSelection = SelNode;
			FillUpList(SelNode);
		}
	}//GEN-LAST:event_jTree1ValueChanged

	private void jTextField1InputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_jTextField1InputMethodTextChanged
		// Typed edits and focus loss both copy the field, so a path entered by hand also reaches
		// DownloadPath.
		DownloadPath = jTextField1.getText().trim();
	}//GEN-LAST:event_jTextField1InputMethodTextChanged

	private void jTextField1FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
		DownloadPath = jTextField1.getText().trim();
	}//GEN-LAST:event_jTextField1FocusLost
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JList jList1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JTextField jTextField1;
	private javax.swing.JTree jTree1;
	// End of variables declaration//GEN-END:variables

	private RequestProcessor rpCreateNodesThread = null;
	protected TreePath TPath = null;
}

/*
 * A Swing panel for choosing a firmware file. The left tree shows folders, starting from a root
 * labelled "Computer", and also shows directory entries read from inside one jar file. The right
 * list shows files that match FWPrefix and FWSuffix in the selected folder or jar directory. Tree
 * nodes are filled lazily: a node gets an empty placeholder child so that it can be expanded, and
 * FillUpNode replaces its children on expansion. Picking a list entry writes the full path into
 * the text field and into the static DownloadPath, which GetDownloadPath returns. The Initialized
 * flag stays false until MyInit has built and expanded the tree, so listener work is skipped
 * during setup.
 */
package com.microchip.mplab.ipe.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BrowseJPanel extends javax.swing.JPanel {

    /**
     * Node whose folder or jar directory the file list currently shows. It is set by tree
     * selection and by ExpandToDefault, and jList1ValueChanged uses it as the base of the chosen
     * path.
     */
    protected DefaultMutableTreeNode CurrentTreeSelection = null;
    /**
     * Folder that holds the jar file. ExpandToDefault splits this path into node names to open the
     * tree at it, and the constructor always overwrites this value.
     */
    protected String InstallDir = "C:\\MPLAB_X\\mplabide-nb-platform\\nbbuild\\netbeans\\mplablibs\\modules\\ext";
    /**
     * Set true only as the last step of MyInit, so selection and expansion events fired while the
     * tree is being built neither refill nodes nor refill the list.
     */
    protected volatile boolean Initialized = false;
    /**
     * InstallDir, a slash and JarFileName. FillUpNode compares it, with backslashes turned into
     * slashes, to let this one jar through its .jar filter.
     */
    protected String FullJarPath;
    /**
     * Static, so every panel shares the last chosen path. It is empty until a list selection or a
     * text field event stores the trimmed field text.
     */
    protected static String DownloadPath="";

    /**
     * Directory inside the jar that holds the firmware. When it equals JarFileName, the firmware
     * sits at the jar's top level and no subdirectory is passed to the jar listings.
     */
    protected String DefaultJarDestination = "REALICE.jar";
    protected String JarFileName = "REALICE.jar";
    /**
     * Name filters handed to every file listing for the right-hand list.
     */
    protected String FWPrefix = "RIFW";
    protected String FWSuffix = ".jam";

    /**
     * Creates new form BrowseJPanel
     */
    public BrowseJPanel(String InstallDir, String JarName, String JarSubDir, String Prefix, String Suffix) {
        // initComponents must run first, because MyInit and ExpandToDefault use jTree1 and jList1.
        initComponents();
        // Null arguments become empty strings, so the later isEmpty, equals and string
        // concatenation calls never see null.
        if (InstallDir == null)
            InstallDir = "";
        if (JarName == null)
            JarName="";
        if (JarSubDir == null) 
        	JarSubDir="";
        if (Prefix == null)
            Prefix = "";
        if (Suffix == null)
            Suffix = "";

        this.InstallDir = InstallDir;
        this.DefaultJarDestination = JarSubDir;
        this.JarFileName = JarName;
        // Example: InstallDir "C:/x/ext" and JarName "a.jar" give "C:/x/ext/a.jar".
        FullJarPath = this.InstallDir + "/" + this.JarFileName;
        this.FWPrefix = Prefix;
        this.FWSuffix = Suffix;
        // Called last, because it reads every field set above.
        MyInit();
    }

    protected void MyInit() {
        jTree1.setEditable(false);
        // initialize the tree in the dialog
        DefaultMutableTreeNode Root = new DefaultMutableTreeNode("Computer");
        // The second argument makes the model ask each node whether it allows children, which
        // DefaultMutableTreeNode allows by default, so every node is drawn as expandable even
        // before it is filled.
        jTree1.setModel(new DefaultTreeModel(Root, true));
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();

        // One top-level node is made for each entry of GetRootDirs that has a non-empty path.
        File Files[] = new DialogOperations().GetRootDirs();
        String TempName;
        DefaultMutableTreeNode DisplayNode = null;
        int i = 0;

        for (File F : Files) {
            TempName = F.getPath();
            if (!TempName.isEmpty()) {
                DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(TempName);
                if (i == 0) {
                    DisplayNode = NewNode;
                }
                // An empty placeholder child is added only when the directory listing returns
                // non-null; jTree1TreeWillExpand and FillUpNode replace it later.
                if ((new DialogOperations().GetContainedFiles(F.getPath(), DialogOperations.FileTypes.DirOnly, null, null,JarFileName)) != null) {
                    NewNode.insert(new DefaultMutableTreeNode(""), 0);
                }
                // i grows only for inserted nodes, so the insertion indices under Root stay
                // contiguous.
                model.insertNodeInto(NewNode, Root, i++);
            }
        }
        // clear the content of the file list
        jList1.setModel(new DefaultListModel<String>());
        // now expand tree to default position
        ExpandToDefault();
        // Set only after ExpandToDefault, so the selection it makes does not trigger FillUpList.
        Initialized = true;
    }

    /**
     * Expand the tree to the position pointed to by the InstallDir. The position
     * points to the folder that contains the jar file.
     */
    protected void ExpandToDefault() {
        String ActString;
        DialogOperations Dlg = new DialogOperations();
        // get the node names to reach
        String NodeNames[] = Dlg.GetNodeNamesFromPath(InstallDir);

        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
        DefaultMutableTreeNode Root = (DefaultMutableTreeNode) model.getRoot();
        Enumeration Enum = Root.breadthFirstEnumeration();
        int i = 0;
        DefaultMutableTreeNode node = null;
        // "?" stands for "no jar subdirectory". It is replaced when DefaultJarDestination differs
        // from JarFileName, and it turns into null before the jar files are listed.
        String JarSubDir = "?";

        if ((DefaultJarDestination != null) && (!DefaultJarDestination.equals(JarFileName))) {
            JarSubDir = DefaultJarDestination;
        }

        // Walks the tree breadth first. When a node matches the next path name, it is filled and
        // the enumeration restarts from that node, so the search goes on inside its subtree. The
        // loop stops when all names have matched or the enumeration runs out, leaving node as the
        // last node visited.
        while ((Enum.hasMoreElements()) && (i < NodeNames.length)) {
            node = (DefaultMutableTreeNode) Enum.nextElement();
            ActString = (String) node.getUserObject();
            char LastChar = NodeNames[i].charAt(NodeNames[i].length() - 1);
            if (ActString.equals(NodeNames[i])) {
                FillUpNode(node);
                Enum = node.breadthFirstEnumeration();
                i++;
            } else if ((LastChar == '/') || (LastChar == '\\')) {
                if (ActString.equals(NodeNames[i].substring(0, NodeNames[i].length() - 1))) {
                    FillUpNode(node);
                    Enum = node.breadthFirstEnumeration();
                    i++;
                }

            }
        }
        // The reached folder node keeps only one child, the jar node. This holds only when that
        // node has a label and a jar name is configured.
        if ((node != null) && (!((String) node.getUserObject()).isEmpty()) && (!JarFileName.isEmpty())) {
            node.removeAllChildren();
            DefaultMutableTreeNode JarNode = new DefaultMutableTreeNode(JarFileName);
            DefaultMutableTreeNode DestNode = JarNode;
            node.insert(JarNode, 0);
            // The jar's subdirectories become children of the jar node. DestNode moves to the
            // child whose name equals DefaultJarDestination; otherwise it stays the jar node.
            if (!DefaultJarDestination.equalsIgnoreCase(JarFileName)) {
                if (!DefaultJarDestination.equals(JarFileName)) {
                    JarSubDir = DefaultJarDestination;
                }

                // add all possible subdirs
                NodeNames = Dlg.GetJarFileDirectories(InstallDir + "/" + JarFileName, JarSubDir);
                i = 0;
                if (NodeNames != null) {
                    for (String S : NodeNames) {
                        node = new DefaultMutableTreeNode(S);
                        JarNode.insert(node, i++);
                        if (S.equals(DefaultJarDestination)) {
                            DestNode = node;
                        }
                    }
                }
            }
            // DestNode is selected and scrolled into view. Because Initialized is still false
            // during MyInit, the selection listener does not fill the list, so the files are added
            // directly below.
            TreeNode TNodes[] = model.getPathToRoot(DestNode);
            CurrentTreeSelection = DestNode;
            DefaultListModel LModel = (DefaultListModel) jList1.getModel();
            TreePath TPath = new TreePath(TNodes);
            jTree1.setSelectionPath(TPath);
            jTree1.scrollPathToVisible(TPath);
            // Now add the files
            if (JarSubDir.equals("?")) {
                JarSubDir = null;
            }
            String FWFiles[];
            // Jar entries filtered by prefix and suffix go into the empty list, read from the
            // subdirectory or from the jar's top level when JarSubDir is null.
            if ((FWFiles = Dlg.GetJarFileFiles(InstallDir + "/" + JarFileName, JarSubDir, FWPrefix, FWSuffix)) != null) {
                for (String S : FWFiles) {
                    LModel.addElement(S);
                }
            }
        }
    }

    /**
     * Attache the contents of the folder represented by the passed node.
     * returns true if some content was found in the folder, false otherwise.
     * The files within the selected folder are not added !
     *
     * @param Node
     * @return
     */
    public boolean FillUpNode(DefaultMutableTreeNode Node) {
        boolean RetVal = false;
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
        DialogOperations Dlg = new DialogOperations();

        // An empty path leaves the node untouched and makes the method return false.
        String FullPath = Dlg.GetTreeNodeFullPath(Node);
        int i = 0;

        String JarSubDir = null;
        String FilePath = null;
        // The subdirectory stays null when the firmware sits at the jar's top level.
        if ((DefaultJarDestination != null) && (!DefaultJarDestination.equals(JarFileName))) {
            JarSubDir = DefaultJarDestination;
        }

        if (!FullPath.isEmpty()) {
            // remove all childs from the current node
            Node.removeAllChildren();
            File NodeContent[] = Dlg.GetContainedFiles(FullPath, DialogOperations.FileTypes.DirOnly, null, null,JarFileName);
            if (NodeContent != null) {
                Arrays.sort(NodeContent); // make sure that the folders are listed in alphabetical order
                for (File F : NodeContent) {
                    FilePath = F.getAbsolutePath();
                    FilePath = FilePath.replace("\\", "/");//change the path structure according to "/"
                    // Every entry whose slash-form path does not end in ".jar" is kept. A .jar
                    // entry is kept only if it is FullJarPath or its path contains "ext". Example:
                    // "C:/x/lib/b.jar" is dropped and "C:/x/ext/b.jar" is kept.
                    if((! FilePath.endsWith(".jar"))|| ((FilePath.equals((FullJarPath.replace("\\","/")))))|| (FilePath.contains("ext")&& (FilePath.endsWith(".jar")))){
                        RetVal = true;

                        DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(F.getName());
                        // Each new child gets its own placeholder, so it can be expanded later.
                        NewNode.insert(new DefaultMutableTreeNode(""), 0);
                        // The index i is shared with the jar loop below, so jar directories come
                        // after the folders.
                        model.insertNodeInto(NewNode, Node, i++);
                        // model.reload() has to be called to let the changes take effect
                        model.reload(Node);
                    }
                }
            }

            // now add the jar elements to the node (unless it is the default node itself)
            String JarDirs[];
            // The firmware destination node itself gets no jar directories. For other nodes, the
            // jar listing is asked for FullPath, which is the jar itself when the node is a jar.
            if (!IsDefaultFWNode(Node, false)) {
                // get the directory list from the jar and attach it to the node
                if ((JarDirs = Dlg.GetJarFileDirectories(FullPath, JarSubDir)) != null) {
                    for (String S : JarDirs) {
                        DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(S);
                        NewNode.insert(new DefaultMutableTreeNode(""), 0);
                        model.insertNodeInto(NewNode, Node, i++);
                        model.reload(Node);
                        RetVal = true;

                    }
                }
            }
        }
        // A false result makes jTree1TreeWillExpand veto the expansion.
        return RetVal;
    }

    /**
     * Checks if the given node is on the path of the default directory (or lies
     * within there.
     *
     * @param Node - the node to check.
     * @param ParentNode - check with the selected node or the node's parent.
     * @return true if it is on the path, false otherwise.
     */
    protected boolean IsDefaultFWNode(DefaultMutableTreeNode Node, boolean ParentNode) {
        // Returns true when either name array is null, because the check below is then skipped.
        boolean RetVal = true;
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
        DialogOperations Dlg = new DialogOperations();

        String DefaultNodeNames[] = null;
        // True compares the node with the InstallDir folder. False compares it with
        // InstallDir/JarFileName, followed by /DefaultJarDestination when that differs from the
        // jar name.
        if (ParentNode) {
            DefaultNodeNames = Dlg.GetNodeNamesFromPath(InstallDir);
        } else {
            String Path = InstallDir + "/" + JarFileName;
            if (!JarFileName.equals(DefaultJarDestination)) {
                Path += "/" + DefaultJarDestination;
            }
            DefaultNodeNames = Dlg.GetNodeNamesFromPath(Path);
        }

        int i = 0;
        boolean IsRoot = false;
        boolean Continue = true;

        TreeNode TNodes[] = model.getPathToRoot(Node);
        if ((TNodes != null) && (DefaultNodeNames != null)) {
            // Each non-root node on the path from the root must match the next expected name in
            // one of its spellings, and the first mismatch stops the walk. A node below the target
            // runs out of expected names and fails, so the result is true only for the exact
            // target node.
            for (TreeNode T : TNodes) {
                if (T.getParent() == null) {
                    // the root node is not part of the path names
                } else {
                    DefaultMutableTreeNode NextNode = (DefaultMutableTreeNode) T;
                    // check the name of the node
                    String NodeNames[] = GetPossibleNodeNames((String) NextNode.getUserObject());
                    for (String S : NodeNames) {
                        RetVal = false;
                        if (i >= DefaultNodeNames.length) {
                            break;
                        }
                        if (S.equals(DefaultNodeNames[i])) {
                            i++;
                            RetVal = true;
                            break; // move to the next node;s check
                        }
                    }
                }
                if (!RetVal) {
                    break;
                }
            }
            // check if we are at the end of the node names list too
            if (i != DefaultNodeNames.length) {
                RetVal = false;
            }
            return RetVal;
        }
        return RetVal;
    }

    /**
     * Returns the spellings a node label may take in a path. "C:\" gives {"C:\", "C:"}, and "x"
     * gives {"x", "x\", "x/"}. Name must be non-empty, because its last character is read.
     */
    public String[] GetPossibleNodeNames(String Name) {
        int i = 1;
        String Temp0;
        String Temp1 = null;
        String Temp2 = null;
        String RetString[] = null;

        Temp0 = Name;
        if ((Name.charAt(Name.length() - 1) == '\\') || (Name.charAt(Name.length() - 1) == '/')) {
            Temp1 = Name.substring(0, Name.length() - 1);
            i = 2;
        } else {
            Temp1 = Name + '\\'; //for (name + '\\')
            Temp2 = Name + '/';
            i = 3;
        }

        RetString = new String[i];
        RetString[0] = Temp0;
        if (i >= 2) {
            RetString[1] = Temp1;
        }
        if (i == 3) {
            RetString[2] = Temp2;
        }

        return RetString;
    }

    /**
     * Rebuilds the right-hand list for Node. Matching files in the folder come first, then
     * matching jar entries when the node is the firmware destination or a jar under an "ext"
     * folder inside InstallDir.
     */
    protected void FillUpList(DefaultMutableTreeNode Node) {
        DialogOperations Dlg = new DialogOperations();

        DefaultListModel LModel = (DefaultListModel) jList1.getModel();
        // clear the list
        LModel.clear();

        // get the files and dirs inside the node to the list
        File NodeContent[] = Dlg.GetContainedFiles(Dlg.GetTreeNodeFullPath(Node), DialogOperations.FileTypes.FileOnly,
                FWPrefix, FWSuffix, null);
        if (NodeContent != null) {
            for (File F : NodeContent) {
                LModel.addElement(F.getName());
            }
        }

        
        // if the contents of the node has arrived from inside the jar file, 
        // add the files within the jar too to the list  
        if (IsDefaultFWNode(Node, false)) {
            String Path = InstallDir + "/" + JarFileName;
            String JarDir = null;
            if (!JarFileName.equals(DefaultJarDestination)) {
                JarDir = DefaultJarDestination;
            }
            String FWFiles[];
            if ((FWFiles = Dlg.GetJarFileFiles(Path, JarDir, FWPrefix, FWSuffix)) != null) {
                for (String S : FWFiles) {
                    LModel.addElement(S);
                }
            }
        } 
        else if ((Dlg.GetTreeNodeFullPath(Node).contains("ext")) && (Dlg.GetTreeNodeFullPath(Node)).contains(".jar")) { 	
            String Path = Dlg.GetTreeNodeFullPath(Node);
            if(Path.contains("ext")){
                String Pth_ref1 = InstallDir;
                // The path is cut after the last "ext". For "C:/x/ext/a.jar" this gives "C:/x/ext".
                String Pth_ref2 = Path.substring(0,Path.lastIndexOf("ext") + "ext".length());
                /* Change the path structure according to "/" */
                Pth_ref1 =	Pth_ref1.replace("\\","/");
                Pth_ref2 =	Pth_ref2.replace("\\","/");
                System.out.println("path 1"+Pth_ref1+"\n path 2 "+Pth_ref2);
                // Slashes are unified first. InstallDir "C:\x\ext" becomes "C:/x/ext", which the
                // cut path "C:/x/ext" contains, while a jar under "C:/y/ext" fails this check.
                if(Pth_ref2.contains(Pth_ref1)){	/*checking whether the jar belongs to ext folder only	or other jar */
                    String JarDir = null;
                    if (!JarFileName.equals(DefaultJarDestination)) {
                        JarDir = DefaultJarDestination;
                    }
                    String FWFiles[];
                    if ((FWFiles = Dlg.GetJarFileFiles(Path,JarDir, FWPrefix, FWSuffix)) != null) {
                        for (String S : FWFiles) {
                        	LModel.addElement(S);
                        }
                    }
                }
            }	
        }
    }

    /**
     * Get the file name of the downloadable file.
     *
     * @return
     */
    public static String GetDownloadPath() {
        // Returns the trimmed text field content recorded by the last list selection, text change
        // or focus loss.
        return DownloadPath;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<String>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();

        setName("MPLAB IPE Manual Download of firmware files"); // NOI18N

        // Every expansion passes through jTree1TreeWillExpand, which can veto it by throwing
        // ExpandVetoException.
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

        // Placeholder items, replaced with an empty DefaultListModel in MyInit.
        jList1.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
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
        // Focus loss and input-method text changes both copy the field text into DownloadPath, so
        // a path typed by hand is stored by the time focus leaves the field at the latest.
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
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                .addGap(34, 34, 34)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(111, 111, 111)
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 189, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addGap(143, 143, 143))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTextField1, javax.swing.GroupLayout.DEFAULT_SIZE, 551, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        this.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(BrowseJPanel.class, "BrowseJPanel.AccessibleContext.accessibleName")); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    private void jTree1TreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws ExpandVetoException {//GEN-FIRST:event_jTree1TreeWillExpand
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();

        TreePath SelectionPath = evt.getPath();
        DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode) SelectionPath.getLastPathComponent();
        int i = 0;
        int x = 0;

        DialogOperations Dlg = new DialogOperations();
        boolean AtRoot = true;

        // Before setup finishes, expansion goes ahead without refilling, because ExpandToDefault
        // fills the nodes on its path itself.
        if (Initialized) {
            if ((SelNode == null) || (SelNode.getParent() == null)) {
                // the root node is always expandable
            } else {
                // Children are cleared before the path check. A node whose path is empty therefore
                // expands with no children.
                SelNode.removeAllChildren();

                String FullPath = Dlg.GetTreeNodeFullPath(SelNode);
                if (!FullPath.isEmpty()) {
                    // When nothing was found, the placeholder is put back, so the node still looks
                    // expandable and can be tried again, and the expansion is cancelled.
                    if (!FillUpNode(SelNode)) {
                        SelNode.removeAllChildren();
                        SelNode.insert(new DefaultMutableTreeNode(""), 0);
                        throw new ExpandVetoException(evt);
                    }
                }

            }
        }
    }//GEN-LAST:event_jTree1TreeWillExpand

    private void jList1ValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jList1ValueChanged
        // Builds the chosen path from the current tree node plus the selected name, adding a
        // separator when needed. Example: "C:/x" and "RIFW1.jam" give "C:/x/RIFW1.jam".
        String Path = new DialogOperations().GetTreeNodeFullPath(CurrentTreeSelection);
        if (Path != null) {
            if (!Path.isEmpty()) {
                if ((Path.charAt(Path.length() - 1) != '\\') && (Path.charAt(Path.length() - 1) != '/')) {
                    Path += '/';
                }
            }
        }
        String Selection = jList1.getSelectedValue();
        // With no selection, the field is cleared and DownloadPath becomes empty.
        if ((Path.isEmpty()) || (Selection == null)) {
            jTextField1.setText("");
        } else {
            Path += Selection;
            jTextField1.setText(Path);
        }
        // fetch the actual content of the textbox
        DownloadPath = jTextField1.getText().trim();
       
    }//GEN-LAST:event_jList1ValueChanged

    private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_jTree1ValueChanged
        if (Initialized) {
            DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
            DefaultMutableTreeNode Root = (DefaultMutableTreeNode) model.getRoot();

            DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
            // Stored so that a later list selection knows which folder the entries belong to.
            CurrentTreeSelection = SelNode;
            this.FillUpList(SelNode);
        }
    }//GEN-LAST:event_jTree1ValueChanged

    /**
     * Input-method text changes also refresh DownloadPath from the field, so edits made through an
     * input method are stored right away.
     */
    private void jTextField1InputMethodTextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_jTextField1InputMethodTextChanged
        // fetch the actual content of the textbox when it has been typed into
        DownloadPath = jTextField1.getText().trim();
    }//GEN-LAST:event_jTextField1InputMethodTextChanged

    /**
     * Copying the field text on focus loss stores a hand-edited path once the user moves away from
     * the field.
     */
    private void jTextField1FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
        // fetch the actual content of the textbox when it has been typed into
        DownloadPath = jTextField1.getText().trim();
    }//GEN-LAST:event_jTextField1FocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Holds bare names only; the full path is rebuilt from CurrentTreeSelection.
     */
    private javax.swing.JList<String> jList1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField jTextField1;
    /**
     * Uses the model set in MyInit; its root is the "Computer" node and is never vetoed on
     * expansion.
     */
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables
}

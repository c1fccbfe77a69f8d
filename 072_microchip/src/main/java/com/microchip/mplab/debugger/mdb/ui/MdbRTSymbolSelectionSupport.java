/*
 * Builds and drives a Swing panel where the user picks a global symbol or a special function
 * register to add as a runtime watch. getRuntimeWatchPanel builds the panel lazily: an expression
 * field, two radio buttons and a scroll pane showing a tree. It also caches the debugger. Symbol
 * and register providers are looked up from that debugger's assembly or, without one, from the hot
 * project's assembly. Clicking a radio button queues a task on the event thread that fetches and
 * filters names and rebuilds the tree. Selecting a leaf copies its name into the expression field
 * and marks a registered dialog valid.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.api.editor.DialogBinding;
import org.netbeans.api.project.Project;
import org.netbeans.editor.Utilities;
import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.openide.DialogDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/* Support class for selecting a symbol for watching in the IDE wizards.
 * */
public class MdbRTSymbolSelectionSupport implements ActionListener, ListSelectionListener, TreeSelectionListener {
    public static final String FIELD= "resources/Field.gif";
    public static final String WATCH= "resources/watch_16.png";   //generic source runtime watch
    public static final String RTWATCH= "resources/NewRTWatch.gif";   //source runtime watch
    public static final String FIXEDWATCH = "resources/FixedWatch.gif";  //source fixed watch
    public static final String CREATE_NEW_WATCH= "resources/create_new_watch_16.png";
    /**
     * Icon for runtime watch nodes, loaded through MdbDebugger's class loader so the resource path
     * is resolved relative to that class's package.
     */
    ImageIcon watchRTNodeIcon   = new ImageIcon(MdbDebugger.class.getResource(RTWATCH));
    /**
     * Built once by getRuntimeWatchPanel and returned unchanged on later calls; null until then.
     */
    private JPanel panel;
    /**
     * Single-line editor created in getRuntimeWatchPanel; every method that writes to it needs the
     * panel to have been built first.
     */
    private JTextComponent editorPane;
    private JComboBox jcbSymbols;
    /**
     * Radio button whose action command "getsymbollist" makes actionPerformed rebuild the tree
     * from filtered global symbols.
     */
    private JRadioButton jrbsym = null;
    /**
     * Radio button whose action command "getsfrlist" makes actionPerformed rebuild the tree from
     * register names.
     */
    private JRadioButton jrbsfr = null;
    /**
     * Text the expression field starts with when no identifier is available from Utils.
     */
    private String expression;    
    RequestProcessor RPGetSymbols = new RequestProcessor("MdbWatchGetSymbolsRP", 10);
    /**
     * Set from MdbDebugger.getMdbDebugger() when the panel is built; while it is null, getSession
     * falls back to the hot project's assembly.
     */
    private MdbDebugger dbg = null;
    /**
     * Backing model of the flat list; addSymbols and addSFRs replace its contents, and
     * getRuntimeWatchPanel seeds it with a single placeholder string.
     */
    private DefaultListModel jcbSymbolsModel= new DefaultListModel();
    private JList jcbSymbolsList= new JList(jcbSymbolsModel);
    /**
     * Created around the list, but the constructor later swaps its viewport to the globals tree,
     * so the tree is what the panel displays.
     */
    private JScrollPane jcbSymbolsScrollPane = new JScrollPane(jcbSymbolsList);
    /**
     * Reused by the list selection handler; cleared on each selection change before the selected
     * strings are gathered again.
     */
    LinkedList<String> multiSelectNames = new LinkedList<String>();
    /* Members - initialized through the constructor */
    JTree treeGlobals;
    /**
     * Hidden root; every rebuild removes its children and adds new top-level nodes under it.
     */
    DefaultMutableTreeNode topGlobals;
    DefaultTreeModel treeModelGlobals;
    /**
     * Dialog whose valid flag follows the tree selection; stays null unless
     * registerDialogDescriptor is called.
     */
    DialogDescriptor dialogParent = null;

    
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb.ui");

    /** Creates a new instance of MdbRTSymbolSelectionSupport 
     * @param expression initial text of the expression field */
    public MdbRTSymbolSelectionSupport(String expression) {
        // The tree, its model and the renderer are built here rather than in getRuntimeWatchPanel,
        // so they exist before the panel does.
        this.expression = expression;
        /* Initialize Global Tree Panels */     
        topGlobals = new DefaultMutableTreeNode("Global Symbols");
        // The root is hidden and root handles are shown, so each top-level symbol or register
        // looks like a root of its own.
        treeModelGlobals = new DefaultTreeModel(topGlobals);
        treeGlobals = new JTree(treeModelGlobals);
        treeGlobals.setShowsRootHandles(true);
        treeGlobals.addTreeSelectionListener(this);
        treeGlobals.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeGlobals.setRootVisible(false);
        // With asksAllowsChildren false, a node counts as a leaf only when it has no children, so
        // setAllowsChildren(true) on scalar nodes does not stop them being selectable leaves.
        treeModelGlobals.setAsksAllowsChildren(false);

        ImageIcon FieldIcon = new ImageIcon(MdbDebugger.class.getResource(FIELD));
        ImageIcon watchRootIcon = new ImageIcon(MdbDebugger.class.getResource(WATCH));
        ImageIcon FixedWatchIcon = new ImageIcon(MdbDebugger.class.getResource(FIXEDWATCH));
        
        // Leaves get the watch icon and inner nodes get the fixed-watch icon whether expanded or
        // collapsed.
        if (FieldIcon != null && watchRootIcon != null) {
            DefaultTreeCellRenderer symbolRenderer = new DefaultTreeCellRenderer();
            symbolRenderer.setIcon(FixedWatchIcon);
            symbolRenderer.setOpenIcon(FixedWatchIcon);
            symbolRenderer.setClosedIcon(FixedWatchIcon);
            symbolRenderer.setLeafIcon(watchRootIcon);
            treeGlobals.setCellRenderer(symbolRenderer);
        }

        // Replaces the list given to the scroll pane's constructor, so the tree becomes the
        // visible view.
        jcbSymbolsScrollPane.setViewportView(treeGlobals);
    }

    /* Create the tree by preorder traversal */
    private void createChildNodes(DefaultMutableTreeNode top, SymbolInfo field) {
        // Walks the members depth first. Each child node's user object is replaced by the member's
        // qualified name, so a leaf selection yields a ready-to-use expression; members that have
        // members of their own get their own subtree.
        if (field.getMemberCount() > 0) {
            for (SymbolInfo si : field.getMembers()) {
                DefaultMutableTreeNode variable = new DefaultMutableTreeNode(si, true);
                variable.setUserObject(si.getQualifiedName());
                top.add(variable);
                if (si.getMemberCount() != 0) {
                    createChildNodes(variable, si);
                }
            }
        }
   }

    /**
     * Resolves each name in order and adds one top-level node per name that resolves to a symbol;
     * null names, register names and names whose lookup throws SymbolViewException are skipped
     * without a node.
     */
    private void createNodes(DefaultMutableTreeNode top, String[] names, long lPC) {
        DefaultMutableTreeNode category = null;
        DefaultMutableTreeNode variable = null;
        SymbolViewProvider symbolView = getSymbolViewProvider();  
        RegisterViewProvider registerView = getRegisterViewProvider();  

        for (String name : names) {
            SymbolInfo sinfo=null;

            try {
                // Have a look at any SFR w/ this name
                //
                try {
                    // A name the register provider resolves is treated as a register and left out
                    // of the symbol tree; symbol resolution happens only when that lookup returns
                    // null or no register provider exists.
                    if ((name != null) && ((registerView == null) || (registerView.resolve(name) == null))) {
                        // Without a register provider the name is resolved as a symbol. A null
                        // symbolView throws a NullPointerException here, which none of the
                        // surrounding catch blocks handles.
                        sinfo = symbolView.resolve(name, lPC, false);
                    }
                } catch (RegisterViewException ex) {
                    // If the register lookup itself throws, the name is still tried as a symbol; a
                    // SymbolViewException from this fallback is caught by the outer block.
                    sinfo = symbolView.resolve(name, lPC, false);
                }
            } catch (SymbolViewException ex) { 
            }

            // An aggregate node keeps the SymbolInfo as its user object and gets member children;
            // a scalar node becomes a leaf holding the qualified name string that the tree
            // selection handler reads.
            if (sinfo != null) {
                variable = new DefaultMutableTreeNode(sinfo, true);                 
                if(sinfo.getMemberCount()!=0) // Aggregate: add its members
                    createChildNodes(variable, sinfo);
                else {
                    variable.setAllowsChildren(true);
                    variable.setUserObject(sinfo.getQualifiedName());
                }
                top.add(variable);
            }
        }
    }

    /* Construct tree for SFRs */
    private void createSFRNodes(DefaultMutableTreeNode top, String[] names) {
        // Register nodes carry only their name as user object and get no children, so each is a
        // selectable leaf.
        DefaultMutableTreeNode category = null;
        DefaultMutableTreeNode variable = null;

            for (String name : names) {
                variable = new DefaultMutableTreeNode(name, true);
                variable.setUserObject(name);
                variable.setAllowsChildren(true); 
                top.add(variable);
           }
    }

    /**
     * The debugger's assembly has priority; without a debugger the hot project is used, but only
     * when it is a MakeProject whose lookup offers an AssemblyProvider, otherwise null is
     * returned.
     */
    private Assembly getSession() {
        Assembly session=null;
        if (dbg != null) {
            session = dbg.getAssembly();
        } else {
            Project project = MdbWatchManager.getDefault().getHotProject();
            if (project!=null && (project instanceof MakeProject)) {
                AssemblyProvider assembly = ((MakeProject)project).getLookup().lookup(AssemblyProvider.class);
                if (assembly!=null) {
                    session = assembly.getAssembly();
                }
            }
        }
        return session;
    }
    
    /**
     * Returns null when there is no session or the session's lookup has no register provider;
     * callers treat null as "no registers available".
     */
    private RegisterViewProvider getRegisterViewProvider() {
        Assembly session = getSession();
        if (session!=null) {
            return session.getLookup().lookup(RegisterViewProvider.class);
        }
        return null;
    }

    /**
     * Same lookup as the register provider, for the symbol provider; null means no symbol list can
     * be built.
     */
    private SymbolViewProvider getSymbolViewProvider() {
        Assembly session = getSession();
        if (session!=null) {
            return session.getLookup().lookup(SymbolViewProvider.class);
        }
        return null;
    }
    
    /* Set the cursor to be the wait cursor */
    public boolean setCursorWait(final JComponent component) {
        // The instanceof test also rejects null. Off the event thread the cursor change is queued
        // with invokeLater, because Swing components are changed on the event dispatch thread. The
        // method always returns true.
        if (component instanceof JComponent) {
            if (!EventQueue.isDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    }
                });
            } else {
                component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        }
        return true;
    }

    /* Set the cursor to be the default pointer */
    public boolean setCursorDefault(final JComponent component) {
        // Mirror of setCursorWait that restores the default pointer; also always returns true.
        if (component instanceof JComponent) {
            if (!EventQueue.isDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            } else {    
                component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        return true;
    }
    
    /* Returns the names of the global symbols that can be selected.
     * Symbols are filtered by whether "Create Runtime Watch" is possible
     * so not all global symbols are returned.
     */       
    private String[] getSymbolList(JComponent component) {
        // The returned array has one slot per global symbol, but only accepted names are written,
        // so trailing slots stay null. For example, 5 globals with 2 accepted give an array of
        // length 5 holding 2 names and 3 nulls; callers skip the nulls. Null is returned when
        // there is no symbol provider, no symbol list, or an exception occurs before the array is
        // created.
        LinkedList<Symbol> symbols = null;
        String[] names = null;

        if (component != null) {
            setCursorWait(component);
        }
        SymbolViewProvider symbolView = getSymbolViewProvider();
        MdbWatchManager wm = MdbWatchManager.getDefault();
        if (symbolView!=null) {
            try {
                // We need only global scope
                symbols = (LinkedList) symbolView.getSymbols(ISymbol.eSymbolScope.SYMBOLS_GLOBAL, 0L);
                if (symbols != null) {
                    int idx = 0;
                    names = new String[symbols.size()];                
                    Iterator it = symbols.listIterator();
                    while (it.hasNext()) {
                        Symbol sym = (Symbol) it.next();
                        /** Include symbols only if they:
                         * have external scope
                         * have data associated with them (i.e., no functions)
                         * and are not watches as
                         *    (a) candidate is non-array, non-struct &
                         *    (b) is not RTW candidate either,
                         * i.e. SourceWatch is more appropriate
                         */
                        if (sym.Class()==SymbolType.eSymbolClasses.SC_EXT.value()) {
                            // Symbols whose memory is unknown or program memory are dropped, and
                            // everything is dropped when there is no watch manager. Arrays and
                            // structs are always kept, while scalars are kept only when the watch
                            // manager accepts their memory kind and intrinsic size as a runtime
                            // watch.
                            if (sym.Memory() != ISymbol.eSymbolMemory.UNKNOWN && sym.Memory() != ISymbol.eSymbolMemory.PROGRAM && wm!=null) {
                                if(!SymbolType.IsAry(sym.Type()) && SymbolType.BaseType(sym.Type())!=SymbolType.eFundamentalType.ST_STRUCT.value()) {
                                    if(wm.isRuntimeWatchCandidate(sym.Memory().value(), symbolView.getIntrinsicSizeInformation(sym)))
                                        names[idx++] = sym.Name();
                                }
                                else {
                                    names[idx++] = sym.Name();
                                }
                            }
                        }
                    }
                }                
            } catch (Exception ex) {
                // Any failure is only logged at FINER; names written before the failure are still
                // returned.
                m_Logger.logp(Level.FINER, "MdbRTSymbolSelectionSupport.class", "getSymbolList()", "Unexpected error retrieving RTW symbol names", ex);
            }
        }        
        // Restored after the fetch whether or not it succeeded, because the catch block above does
        // not return.
        if (component != null) {
            setCursorDefault(component);
        }
        
        return names;
    }

    /**
     * Returns the full list of initialized special function registers, or null when there is no
     * register provider or any exception is thrown.
     */
    private LinkedList<SFRegister> getSFRList() {
        RegisterViewProvider registerView = getRegisterViewProvider();
        try {
            if (registerView == null) {
                return null;
            }
            SFRegisters regs = registerView.getInitializedRegisters(RegisterViewProvider.eRegisterMemFilter.eSFRegister);
            return regs.getAllRegisters();
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Lets the tree selection handler mark the dialog valid only when a usable leaf is chosen.
     */
    public void registerDialogDescriptor(DialogDescriptor dd) {
        dialogParent = dd;
     }

    public JComponent getRuntimeWatchPanel() {
        // Later calls return the cached panel without re-reading the debugger or refreshing the
        // lists.
        if (panel != null) {
            return panel;
        }
        
       /*
        * Create Runtime Watch Panel - called when panel shows up.  Initial widget widths
        * are specified to avoid display oddities (height are set to approximately 18) 
        * for something to show up while the real widget heights are determined by layout. 
        */
        dbg=MdbDebugger.getMdbDebugger();
        // Fixed preferred and minimum sizes give the panel a usable starting size before the grid
        // bag layout computes real sizes.
        panel = new JPanel();
        panel.setSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.setPreferredSize(new Dimension(282, 172));
        panel.setMinimumSize(new Dimension(282, 172));
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // Strings are read from the bundle that belongs to MdbSymbolSelectionSupport's package, so
        // every key used here must exist there.
        ResourceBundle bundle = NbBundle.getBundle(MdbSymbolSelectionSupport.class);
        panel.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_RuntimeWatchPanel")); //NOI18N

        final javax.swing.JLabel textLabel = new javax.swing.JLabel();
        org.openide.awt.Mnemonics.setLocalizedText(textLabel, bundle.getString("CTL_Runtime_Watch_Name_Selectable"));
        
        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints ();
        gbc.gridwidth = 278;
        panel.setLayout(gbl);
        
        gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc.weightx=1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new java.awt.Insets(4, 4, 4, 4);
        gbl.setConstraints(textLabel, gbc);
        panel.add(textLabel, gbc);
        
        // Two kinds of editor - based on context - source or plain
        FileObject file = EditorContextDispatcher.getDefault().getMostRecentFile();
        // Without a recent file, plain text is used and the field is not tied to any source
        // context.
        int line = EditorContextDispatcher.getDefault().getMostRecentLineNumber();
        String mimeType = (file != null) ? file.getMIMEType() : "text/plain"; //NOI18N
        JComponent editorComponents[];
        try {
            // An unsupported MIME type throws IllegalArgumentException, so the editor is rebuilt
            // as plain text instead.
            editorComponents = Utilities.createSingleLineEditor(mimeType);
        } catch (IllegalArgumentException ex) {
            // Odd ... assume plain text, then
            mimeType = "text/plain"; //NOI18N
            editorComponents = Utilities.createSingleLineEditor(mimeType);
        }

        // Element 1 of the returned array is used as the text field and is also cast to
        // JEditorPane below.
        editorPane = (JTextComponent) editorComponents[1];
        
        ((JEditorPane) editorPane).setAutoscrolls(true);
        // Ties the field to the most recent file and line so it is edited in that source context;
        // skipped when no file is known or the line number is negative.
        if ((file != null) && (line >= 0)) {
                DialogBinding.bindComponentToFile(file, line, 0, 0, editorPane);
        }
        
        editorPane.setText(expression);
        editorPane.selectAll();
        editorPane.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_CTL_Watch_Name"));

        // The final text is the identifier from Utils when it returns one and the constructor's
        // expression otherwise, so the earlier setText is overwritten here.
        String t;
        t = Utils.getIdentifier();
        if (t != null) {
            editorPane.setText(t);
        } else {
            editorPane.setText(expression);
        }

        editorPane.selectAll();

        gbc.gridx = 0;  
        gbc.gridy = 1;
        editorPane.setSize(new java.awt.Dimension(Integer.MAX_VALUE, 18));
        editorPane.setPreferredSize(new Dimension(276, 18));
        editorPane.setMinimumSize(new java.awt.Dimension(276, 18));
        editorPane.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 18));
        editorPane.setAutoscrolls(true);
        editorPane.setToolTipText(bundle.getString("CTL_Watch_Enter_Expression_Hint"));
        // The editor is added below without a constraints argument, so it depends on these
        // constraints having been set on the layout first.
        gbl.setConstraints(editorPane, gbc);
        panel.add(editorPane);
            
        /* Create radio buttons for a choice between Symbol or an SFR. */
        javax.swing.ButtonGroup jbg=new javax.swing.ButtonGroup();
        jrbsym = new JRadioButton();
        jrbsfr = new JRadioButton();
        jrbsym.addActionListener(this);
        jrbsfr.addActionListener(this);
        // Both buttons start unselected; the ButtonGroup keeps at most one selected once the user
        // clicks.
        jrbsym.setSelected(false);
        jrbsfr.setSelected(false);
        jrbsym.setActionCommand("getsymbollist");
        jrbsfr.setActionCommand("getsfrlist");
        jrbsym.setToolTipText(bundle.getString("CTL_Runtime_Watch_Symbol_Type_Hint"));
        jrbsfr.setToolTipText(bundle.getString("CTL_Runtime_Watch_SFR_Type_Hint"));
        jbg.add(jrbsym);
        jbg.add(jrbsfr);

        gbc.gridx=0;
        gbc.gridy=2;
        gbc.weightx=1.0;
        gbc.weighty=.25;
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbl.setConstraints(jrbsym, gbc);
        org.openide.awt.Mnemonics.setLocalizedText(jrbsym, bundle.getString("CTL_RuntimeWatch_Symbols"));
        panel.add(jrbsym, gbc);

        gbc.gridx=1;
        gbc.gridy=2;
        // The register button shares row 2 with the symbol button and is anchored to the right
        // edge of its cell.
        gbc.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gbl.setConstraints(jrbsfr, gbc);
        org.openide.awt.Mnemonics.setLocalizedText(jrbsfr, bundle.getString("CTL_Runtime_Watch_SFRs"));
        panel.add(jrbsfr, gbc);

        /* scroll pane to hold list of selectable names. */
        jcbSymbolsScrollPane.setSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsScrollPane.setPreferredSize(new Dimension(276, 252));
        jcbSymbolsScrollPane.setMinimumSize(new java.awt.Dimension(276, 96));
        jcbSymbolsScrollPane.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsScrollPane.setAutoscrolls(true);
        // Disabling the scroll pane does not disable the tree inside it; the tree's own enabled
        // flag is set when it is filled.
        jcbSymbolsScrollPane.setEnabled(false);
        jcbSymbolsScrollPane.setToolTipText(bundle.getString ("CTL_Watch_Symbol_Select_Hint"));
        jcbSymbolsList.setToolTipText(bundle.getString ("CTL_Watch_Symbol_Select_Hint"));
        jcbSymbolsList.addListSelectionListener(this);

        gbc.fill = java.awt.GridBagConstraints.BOTH;
        gbc.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc.gridx=0;
        gbc.gridy=3;
        gbc.weightx=1.0;
        // The large vertical weight gives nearly all extra height to the tree area.
        gbc.weighty=10.0;
        gbl.setConstraints(jcbSymbolsScrollPane, gbc);
        panel.add(jcbSymbolsScrollPane, gbc);
        
        // The placeholder sits in the disabled list; addSymbols and addSFRs clear the field and
        // enable the list the first time they fill it.
        jcbSymbolsModel.addElement(bundle.getString ("CTL_Watch_Empty_Select"));
        jcbSymbolsList.setEnabled(false);
        FamilyDefinitions.Family family = MdbWatchManager.getDefault().getDeviceFamily();

        /**
         * Only show the SFR choice if the device family is known and, when
         * not debugging, an SFR view provider can be found.
         */
        if ((dbg != null) && (dbg.getState() != MCDebugger.State.EXITED)) {
            jrbsym.setVisible(true);
            if (family == FamilyDefinitions.Family.UNKNOWN) {
                jrbsfr.setEnabled(false);
                jrbsfr.setVisible(false);
            } else {
                jrbsfr.setVisible(true);
            }
            jcbSymbolsScrollPane.setVisible(true);
        } else {
            // Without a live session, the register radio is shown only when both a register
            // provider exists and the family is known.
            if (getRegisterViewProvider() != null) {
                if (family != FamilyDefinitions.Family.UNKNOWN) {
                    jrbsfr.setVisible(true);
                } else {
                    jrbsfr.setEnabled(false);
                    jrbsfr.setVisible(false);
                }
            } else {
                jrbsfr.setEnabled(false);
                jrbsfr.setVisible(false);
            }
            jrbsym.setVisible(true);

            // Idea is to search for global symbols and populate as appropriate
            String[] symbols = getSymbolList(panel);

            /**
             * If symbols exist, select the Symbols radio and fill the tree
             * unless SFRs are selected. If there are no symbols to select,
             * disable the Symbols radio and give a hint as to why it's disabled.
             */
            if ((symbols != null) && (symbols.length > 0)) {
                // Both radios were set unselected above, so here the symbol radio is always
                // preselected and its tree fill queued whenever at least one slot exists.
                jrbsym.setEnabled(true);
                if (!jrbsfr.isSelected()) {                    
                    jrbsym.setSelected(true); /* select the symbol rb */
                    scheduleSymbolListAction(panel);
                }
            } else { 
                // An empty or missing list disables the symbol radio and swaps in a tooltip
                // explaining why.
                jrbsym.setEnabled(false);
                jrbsym.setToolTipText(bundle.getString("CTL_Runtime_Watch_Disabled_Symbol_Type_Hint"));
            }                    
            jcbSymbolsScrollPane.setVisible(true);
        }        
        editorPane.requestFocus();
        return panel;
    }

    /**
     * Returns the trimmed text of the expression field.
     */
    public String getExpression() {
        // Throws a NullPointerException if called before getRuntimeWatchPanel, because the field
        // does not exist until then.
        return editorPane.getText().trim();
    }

    public void addSymbols(String[] symbols) {
        if (jcbSymbolsList.isVisible()) {    
            // Replaces the list contents. The first fill also clears the expression field and
            // enables the list; later fills keep the current text. Null entries left by
            // getSymbolList are skipped.
            jcbSymbolsModel.removeAllElements();    

            if(!jcbSymbolsList.isEnabled()) {
                editorPane.setText("");
                jcbSymbolsList.setEnabled(true);
            }
            
            for (String name : symbols) {
                if(name!=null)
                jcbSymbolsModel.addElement(name);
            }
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
        }
    }
    
    public void addSFRs(LinkedList<SFRegister> regs) {
        if (jcbSymbolsList.isVisible()) {
            // Same refill rules as addSymbols, using each register's name; the list argument must
            // not be null.
            jcbSymbolsModel.removeAllElements();

            if(!jcbSymbolsList.isEnabled()) {
                editorPane.setText("");
                jcbSymbolsList.setEnabled(true);
            }

            for (SFRegister reg : regs) {
                if(reg!=null)
                    jcbSymbolsModel.addElement(reg.getName());
            }
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
        }
    }
    
    public void addTreeSymbols(String[] symbols) {
        // Symbols are resolved at program counter 0 when building the tree.
        long lPC=0;

        if (treeGlobals.isVisible()) {    
            // The expression field is cleared on every rebuild, so a name chosen from the old tree
            // does not remain.
            topGlobals.removeAllChildren();
            editorPane.setText("");

            if(!treeGlobals.isEnabled())
                treeGlobals.setEnabled(true);
            
            if ((symbols != null) && (symbols.length > 0)) {
                /* Resolve the already filtered symbol list into tree nodes */
                createNodes(topGlobals, symbols, lPC);
            }
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
            // Nodes were added directly to the root, not through the model, so reload is needed
            // for the tree to show the new children.
            treeModelGlobals.reload();
        }
    }
 
    /**
     * Null or empty input leaves the tree cleared and empty; otherwise each name becomes a leaf
     * node.
     */
    public void addTreeSFRs(String[] sfrs) {
        if (treeGlobals.isVisible()) {
            topGlobals.removeAllChildren();
            editorPane.setText("");    

            if(!treeGlobals.isEnabled())
                treeGlobals.setEnabled(true);

            if ((sfrs != null) && (sfrs.length != 0)) {                
                createSFRNodes(topGlobals, sfrs);
            }
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
            treeModelGlobals.reload();
        }
    }
    
    /**
     * Holds a file and a line number clamped so that zero or negative values become 0; for
     * example, -1 is stored as 0 and 12 stays 12.
     */
    private static final class Context {

        public final FileObject fileObject;
        public final int line;

        private Context(FileObject fo, int contextLine) {
            fileObject = fo;
            line = (contextLine <= 0) ? 0 : contextLine;
        }


    }

    /**
     * Runs on the event dispatch thread after pending events, so the fetch and tree rebuild happen
     * in order with other UI work. getSymbolList gets null here, so only the passed component's
     * cursor changes.
     */
    private void scheduleSymbolListAction(final JComponent component) {
        EventQueue.invokeLater(new Runnable() {
         @Override
         public void run() {
             if ((component != null) && (component instanceof JComponent)) {
                 setCursorWait(component);
             }
             String[] symbols = getSymbolList(null);
             // When Source radio/checkbox is selected, watches are selected from Globals tree
             addTreeSymbols(symbols);
             if ((component != null) && (component instanceof JComponent)) {
                 setCursorDefault(component);
             }
         }
      });
    }

    /**
     * Converts the register list to a name array. A null or empty list leaves the array null,
     * which makes addTreeSFRs clear the tree without adding nodes.
     */
    private void scheduleSFRListAction(final JComponent component) {
        EventQueue.invokeLater(new Runnable() {
         @Override
         public void run() {
             if ((component != null) && (component instanceof JComponent)) {
                 setCursorWait(component);
             }
             LinkedList<SFRegister> sfrs = null;
             String[] sfrsByName = null;
             sfrs = getSFRList();
             if (sfrs != null) {
                 if (!sfrs.isEmpty()) {
                     //
                     // Might want to add full path to the SFR but we can live w/o that, as well...
                     //
                     sfrsByName = new String[sfrs.size()];
                     int idx = 0;
                     for (SFRegister reg : sfrs) {
                         sfrsByName[idx++] = reg.getName();
                     }
                 }
             }
             addTreeSFRs(sfrsByName);
             if ((component != null) && (component instanceof JComponent)) {
                 setCursorDefault(component);
             }
         }
      });
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only button events are handled. The clicked button becomes the component whose cursor
        // shows the wait state, and the action command strings must match those set on the radio
        // buttons.
        if (ae.getSource() instanceof javax.swing.AbstractButton) {
            Object obj = ae.getSource();
            JComponent parent = null;

            try {
                if (obj instanceof JComponent) {
                    parent = (JComponent) obj;
                }
            } catch (NullPointerException ex) {
                parent=null;
            }
            if (ae.getActionCommand().compareTo("getsymbollist") == 0) {
                scheduleSymbolListAction(parent);
            } else if (ae.getActionCommand().compareTo("getsfrlist") == 0) {
                scheduleSFRListAction(parent);
            }
        }
    }

    /**
     * Puts the names selected in the list into the expression field, comma separated.
     */
    @Override
    public void valueChanged(ListSelectionEvent lse) {
        // Ignores intermediate events while a selection is still changing. The field is cleared
        // first, so the separator depends only on how many strings are selected: selecting "a" and
        // "b" gives "a, b", and selecting only "a" gives "a".
        if (!(lse.getValueIsAdjusting()) && (lse.getSource() instanceof JList)) {
            multiSelectNames.clear();
            Object[] items = jcbSymbolsList.getSelectedValues();
            for (Object n : items) {
                if (n instanceof String) {
                    multiSelectNames.add((String)n);
                }
            }
            editorPane.setText("");
            String Delimit="";
            if((multiSelectNames.size() > 1) || !("".equals(editorPane.getText())))
                Delimit=", ";

            String TempExpr="";
            for (String s : multiSelectNames) {
                // Each pass reads back the current text and appends the next name, adding the
                // separator only when text is already present.
                TempExpr = editorPane.getText();
                if (!TempExpr.isEmpty()) {
                    TempExpr = TempExpr.concat(Delimit);
                }
                editorPane.setText(TempExpr + s);
            }
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        // The user has selected a node in the globals tree.
        DefaultMutableTreeNode node;

        if(tse.getSource().equals(treeGlobals)) {
            // Selecting nothing or an inner node such as an aggregate marks the dialog invalid and
            // clears the field, so only leaves can be chosen.
            node = (DefaultMutableTreeNode)treeGlobals.getLastSelectedPathComponent();
            if ((node == null) || !node.isLeaf()) {
                if (dialogParent != null) {
                    dialogParent.setValid(false);
                }
                editorPane.setText("");
                return;
            }
            
            // Leaves built here hold either a qualified symbol name or a register name as a
            // string; an empty string leaves both the validity and the field unchanged.
            if (node.getUserObject() instanceof String) {
                String TempExpr=(String)node.getUserObject();
                if (!TempExpr.isEmpty()) {
                    if (dialogParent != null) {
                        dialogParent.setValid(true);
                    }
                    editorPane.setText(TempExpr);
                }
            }
        }
    }
    
}

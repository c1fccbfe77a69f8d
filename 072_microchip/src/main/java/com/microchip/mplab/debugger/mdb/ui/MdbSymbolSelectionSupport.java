package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.models.WatchesTreeModel;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.api.editor.DialogBinding;
import org.netbeans.api.editor.mimelookup.MimeLookup;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.editor.Utilities;
import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * Collection of support for dialogs requiring text input from the user.
 * <p/>
 * In general, most of individual debugger components needs a UI widget from which the user can input
 * some data (such as a configuration parameters, etc..). This data typically needs to get validated
 * before being entered into the debugger. That's the support for this kind of dialog is the point of 
 * the class.
 */
public class MdbSymbolSelectionSupport implements ActionListener, ListSelectionListener, TreeSelectionListener {

    /**
     * Describes the item picked in the tree: for symbols the name, address, base type and memory;
     * for SFRs the name, decimal address and register memory type.
     */
    public class symbolSelectionInfo{
        public boolean isSFR = false;
        public String symbolName = "";
        public String fileScope = "";
        public String symbolAddress = "";
        public long intrinsicType = 0;
        public ISymbol.eSymbolMemory symbolMem = ISymbol.eSymbolMemory.UNKNOWN;
        public RegisterViewProvider.eRegisterMemType regMem = RegisterViewProvider.eRegisterMemType.eFileRegister;
    }
    /**
     * Set by tree selection and read through getSelectedSymbolInfoObject; null means no symbol or
     * register is currently selected.
     */
    private symbolSelectionInfo selected_symbolInfo = null;
    
    // read in the expression - to be inserted into the Watch
    
    private String expression;

    /**
     * Allows up to 10 concurrent tasks.
     */
    RequestProcessor RPGetSymbols = new RequestProcessor("MdbWatchGetSymbolsRP", 10);

    private MdbDebugger dbg = null;

    // Use JList modeled by a DefaultListModel for our auto-complete picklist.
    private DefaultListModel jcbSymbolsModel = new DefaultListModel();
    private JList jcbSymbolsList = new JList(jcbSymbolsModel);
    private JScrollPane jcbSymbolsScrollPane = new JScrollPane(jcbSymbolsList);

    // If user has multi-selected multiple items from jcbSymbolList, store them here.
    LinkedList<String> multiSelectNames = new LinkedList<String>();
        
    /*
     * Hold a reference to the project specified in the path used to retrieve
     * a watched variable: (Drag & Drop, Add Watch dialog, Watch context menu,...)
     */
    Project m_SelectedProject = null;

    // Use a JTree to provide the symbol chooser Tree UI
    private JTree treeSymbolList;
    private DefaultMutableTreeNode topGlobalList;
    private DefaultMutableTreeNode topSFRList;
    private DefaultTreeModel treeModelSymbolList;
    private JScrollPane jcbSymbolsTreeScrollPane = new JScrollPane();

    private JPanel panel;
    private JTextComponent editorPane;
    private JComboBox jcbSymbols;
    private JRadioButton jrbsym = null;
    private JComboBox jcbWatchViewSelect = null;
    private JRadioButton jrbsfr = null;
    private JTextArea jlbBuildMsg = null;
    /**
     * Set true after the Add Watch panel is built so the first list fill keeps the editor's
     * initial text.
     */
    private boolean dialogInitializing = false;

    // resource paths for the symbol chooser TreeModel icons
    public static final String FIELD = "com/microchip/mplab/debugger/mdb/resources/Field.gif";
    public static final String WATCH = "com/microchip/mplab/debugger/mdb/resources/watch_16.png";

    static public MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb.ui");

    /**
     * Creates a new instance with the given initial expression.
     * 
     * @param expression the initial expression shown in the editor
     */
    public MdbSymbolSelectionSupport(String expression) {
        this.expression = expression;
    }


    /* get the Watch component without the Symbol picker list.
     */
    public JComponent getWatchListNoSymbols() {
        // return already instantiated instance
        if (panel != null) {
            return panel;
        }
        panel = new JPanel();
        panel.setSize(new Dimension(300, 256));
        panel.setPreferredSize(new Dimension(300, 256));
        panel.setMinimumSize(new Dimension(256, 256));
        panel.setMaximumSize(new Dimension(352, 300));

        ResourceBundle bundle = NbBundle.getBundle(MdbSymbolSelectionSupport.class);

        panel.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_WatchPanel"));

        // create label
        JLabel textLabel = new JLabel();
        Mnemonics.setLocalizedText(textLabel, bundle.getString("CTL_Watch_Name")); //NOI18N
        textLabel.setBorder(new EmptyBorder(0, 0, 5, 0));
        panel.setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(11, 12, 1, 11));
        panel.add(BorderLayout.NORTH, textLabel);
        
        FileObject file = EditorContextDispatcher.getDefault().getMostRecentFile();
        int line = EditorContextDispatcher.getDefault().getMostRecentLineNumber();
        JComponent[] editorComponents = createSingleLineEditor(file);
        editorPane = (JTextComponent) editorComponents[1];
        // The editor is bound to the most recent file and line only when both are known, giving it
        // that file's code context.
        if (file != null && line >= 0) {
            DialogBinding.bindComponentToFile(file, line, 0, 0, editorPane);
        }
        panel.add(BorderLayout.CENTER, editorComponents[0]);
        editorPane.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_CTL_Watch_Name")); //NOI18N
        editorPane.setBorder(new CompoundBorder(editorPane.getBorder(), new EmptyBorder(2, 0, 2, 0)));

        // Set initial text value of the editor pane to the currently selected component from the editor window.
        String t = Utils.getIdentifier();

        // The identifier at the editor caret takes priority over the constructor's expression.
        if (t != null) {
            editorPane.setText(t);
        } else {
            editorPane.setText(expression);
        }

        // Select the contents of the editor window
        editorPane.selectAll();
        textLabel.setLabelFor(editorPane);
        editorPane.requestFocus();

        return panel;
    }

    /* begin symbol chooser derived methods */

    /*
     * Get access to any interface APIs exposed for the current project/configuration.
     *
     * This interface is used to resolve register names and to generate the SFR listing.
     *
     * return RegisterViewProvider
     *      Reference to an interface proxy for accessing the Register information
     *      or null if it is not available.
     */
    private RegisterViewProvider getRegisterViewProvider() {
        // A project chosen through getSymbolListControl takes precedence over the currently active
        // project.
        Project project = null;
        if (m_SelectedProject != null) {
            project = m_SelectedProject;
        }
        else {
            project = HotProject.getProject();
        }
        // Providers are only looked up for make projects with a live assembly; otherwise null is
        // returned and callers disable the matching choice.
        if (project != null && project instanceof MakeProject) {
            AssemblyProvider assembly = project.getLookup().lookup(AssemblyProvider.class);
            if (assembly != null) {
                Assembly session = assembly.getAssembly();
                if (session != null) {
                    return session.getLookup().lookup(RegisterViewProvider.class);
                }
            }
        }

        return null;
    }

    /*
     * Get access to any interface APIs exposed for the current configuration.
     *
     * @return SymbolViewProvider
     */
    private SymbolViewProvider getSymbolViewProvider() {
        Project project = null;
        if (m_SelectedProject != null) {
            project = m_SelectedProject;
        }
        else {
            project = HotProject.getProject();
        }
        if (project != null && project instanceof MakeProject) {
            AssemblyProvider assembly = project.getLookup().lookup(AssemblyProvider.class);
            if (assembly != null) {
                Assembly session = assembly.getAssembly();
                if (session != null) {
                    return session.getLookup().lookup(SymbolViewProvider.class);
                }
            }
        }
        return null;
    }

    public boolean setCursorWait(final JComponent component) {
        // Cursor changes are always made on the event dispatch thread; calls from other threads
        // are posted there.
        if (component instanceof JComponent) {
            if (EventQueue.isDispatchThread() == false) {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    }
                });
            }
            else {
                component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        }
        return true;
    }


    public boolean setCursorDefault(final JComponent component) {
        if (component instanceof JComponent) {
            if (EventQueue.isDispatchThread() == false) {
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
            else {
                component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        return true;
    }


    /*
     * Retrieve the entire list of loadable Symbols.
     *
     * Function invokes the SymbolViewProvider getSymbols() method and retrieves a list
     * of Symbols for the given scope. Static symbols are listed by their file scope
     * qualified name when available, external symbols by their plain name.
     *
     * return String[]
     *      Array of symbol names (unused trailing entries are null), or null if none could be retrieved
     */
    private String[] getSymbolList(final JComponent component, ISymbol.eSymbolScope scope, boolean includeFunctions) {

        LinkedList<Symbol> symbols = null;
        String[] itemList = null;
        if (component != null && component instanceof JComponent) {
            setCursorWait(component);
        }

        final SymbolViewProvider symbolView = getSymbolViewProvider();
        if (symbolView != null) {
            try {
                // The provider's result is cast to LinkedList; any other list type throws here and
                // is swallowed by the empty catch below, so the method then returns null.
                symbols = (LinkedList<Symbol>) symbolView.getSymbols(scope, 0);
                if (symbols != null) {
                    int idx = 0;
                    // The array is sized for every symbol, but filtered-out symbols leave trailing
                    // null slots; callers such as addSymbols and createSymbolTreeNodes skip null
                    // names for this reason.
                    itemList = new String[symbols.size()];
                    Iterator iterator = symbols.iterator();
                    while (iterator.hasNext()) {
                        Symbol sym = (Symbol) iterator.next();
                        if (includeFunctions == true) {
                            // With functions included, a symbol passes if it is a function in
                            // known memory or has any non-negative address, so non-function
                            // symbols with an address are kept too.
                            if ((sym.Memory() != ISymbol.eSymbolMemory.UNKNOWN && SymbolType.IsFcn(sym.Type()))
                                    || (sym.Address() >= 0)) {
                                // Only static and external symbol classes produce entries; symbols
                                // of any other class pass the filter but are not added.
                                if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) {
                                    // Static symbols prefer the file-scope qualified name so
                                    // same-named statics from different files stay distinguishable
                                    // in the list.
                                    if (!sym.fileScopeQualifiedName().isEmpty()) {
                                        itemList[idx++] = sym.fileScopeQualifiedName();
                                    }
                                    else {
                                        itemList[idx++] = sym.Name();
                                    }
                                }
                                else if (sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value()) {
                                    itemList[idx++] = sym.Name();
                                }
                            }
                        }
                        else // if there are Symbols which represents functions, don't add them to the list
                        {
                            // Without functions, a symbol must be in known memory, not a function,
                            // and have a non-negative address; all three conditions are required.
                            if ((sym.Memory() != ISymbol.eSymbolMemory.UNKNOWN && !SymbolType.IsFcn(sym.Type())) && (sym.Address() >= 0)) {
                                if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) {
                                    if (!sym.fileScopeQualifiedName().isEmpty()) {
                                        itemList[idx++] = sym.fileScopeQualifiedName();
                                    }
                                    else {
                                        itemList[idx++] = sym.Name();
                                    }
                                }
                                else if (sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value()) {
                                    itemList[idx++] = sym.Name();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        // The wait cursor set above is always restored here, whether or not symbols were found or
        // an exception occurred.
        if (component != null && component instanceof JComponent) {
            setCursorDefault(component);
        }
        return itemList;
    }


    /*
     * Retrieve the entire list of possible SFRs.
     *
     * Function queries the RegisterViewProvider for its initialized registers,
     * optionally including non memory mapped registers.
     *
     * return LinkedList <SFRegister>
     *      Linked list containing all enumerated SFRs, or null if they could not be retrieved
     */
    private LinkedList<SFRegister> getSFRList(boolean includeNMMR) {
        RegisterViewProvider registerView = getRegisterViewProvider();

        try {
            // Query all SFRs
            if (registerView == null) {
                return null;
            }

            RegisterViewProvider.eRegisterMemFilter filter = RegisterViewProvider.eRegisterMemFilter.eAllRegisters;
            // Without non memory mapped registers, only the SFR filter is used.
            if (includeNMMR == false) {
                filter = RegisterViewProvider.eRegisterMemFilter.eSFRegister;
            }
            SFRegisters regs = registerView.getInitializedRegisters(filter);

            // Returns the providers list of registers as is.
            return (regs.getAllRegisters());
        } catch (Exception ex) {
            MdbSymbolSelectionSupport.m_Logger.logp(Level.FINER,
                    "MdbSymbolSelectionSupport.class",
                    "getSFRList()", "Unexpected error retrieving sfr names", ex);
        }
        return null;
    }

    /* begin watch alternate view control implementation */

    // getWatchViewSuffix - map the combo box selection to simple 1,2,3 suffix
    public final String getWatchViewSuffix() {
        String suffix = "";
        // A suffix is only added when alternate watch views exist and the view selector is
        // enabled; otherwise the empty string is returned.
        if (WatchAlternateViewButtons.alternateWatchButtonsActive() &&
                jcbWatchViewSelect.isEnabled() ) {
            switch (jcbWatchViewSelect.getSelectedIndex()) {
                // Index 1 maps to ":<W1>", so the second view entry targets W1 and index 0 keeps
                // the default view with no suffix.
                case 1: suffix = ":<W1>"; break;
                case 2: suffix = ":<W2>"; break;
                case 3: suffix = ":<W3>"; break;
                case 0: // fall through if not selected or non-existent
                default: break;
            }
        }
        return suffix;
    }
    /* begin methods */

    /*
     * Initialize, register and return symbol picker panel for insertion into the Watch Add dialog.
     *
     * return panel
     *      The GUI component required to construct the Symbol picker list. If selected, the list gets
     *      retrieved and populated with Symbol unique entries. Ambiguity is handled by scope and resolved
     *      by file. Only globally scoped Symbols are included.
     */
    public JComponent getWatchListControl() {

        // return already instantiated instance
        if (panel != null) {
            return panel;
        }
        // Clears any project left from a tree picker so providers resolve against the active
        // project.
        m_SelectedProject = null;

        dbg = MdbDebugger.getMdbDebugger();
        panel = new JPanel();
        panel.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.setPreferredSize(new Dimension(282, 172));
        panel.setMinimumSize(new Dimension(282, 172));
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        ResourceBundle bundle = NbBundle.getBundle(MdbSymbolSelectionSupport.class);

        panel.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_WatchPanel")); //NOI18N

        // create label
        JLabel textLabel = new JLabel();

        Mnemonics.setLocalizedText(textLabel, bundle.getString("CTL_Watch_Name_Selectable")); //NOI18N

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 278;
        panel.setLayout(gbl);

        // place/add the optional/selectable label into the GridBag panel process
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(4, 4, 4, 4);
        gbl.setConstraints(textLabel, gbc);
        panel.add(textLabel, gbc);

        // Define an editor window - this is where the typed watch name will appear (and can be editted)
        // Load a Document (contructed or retrieved using funtion illustrated this line) into the editor panel
        FileObject file = EditorContextDispatcher.getDefault().getMostRecentFile();
        int line = EditorContextDispatcher.getDefault().getMostRecentLineNumber();
        JComponent[] editorComponents = createSingleLineEditor(file);
        editorPane = (JTextComponent) editorComponents[1];
       ((JEditorPane) editorPane).setAutoscrolls (true);
        if (file != null && line >= 0) {
            DialogBinding.bindComponentToFile(file, line, 0, 0, editorPane);
        }

        editorPane.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_CTL_Watch_Name")); //NOI18N

        // Set initial text value of the editor to the currently selected component (from the editor window)
        // We want the watch name to represent the high level (upper level) Identifier - selected or under cursor
        
        // Populate the editor pane with the current identifier
        String t = Utils.getIdentifier();

        if (t != null) {
            editorPane.setText(t);
        } else {
            editorPane.setText(expression);
        }

        // Select the contents of the editor window
        editorPane.selectAll();

        // place/add the editor pane into the GridBag panel process
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.25;
        editorPane.setSize(new Dimension(Integer.MAX_VALUE, 18));
        editorPane.setPreferredSize(new Dimension(276, 18));
        editorPane.setMinimumSize(new Dimension(276, 18));
        editorPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        editorPane.setAutoscrolls (true);
        editorPane.setToolTipText(bundle.getString("CTL_Watch_Enter_Expression_Hint"));
        gbl.setConstraints(editorPane, gbc);
        panel.add(editorPane);

        // add both radio buttons to a group
        final ButtonGroup jbg = new ButtonGroup();

        jrbsym = new JRadioButton();
        jrbsfr = new JRadioButton();
        jrbsym.addActionListener(this);
        jrbsfr.addActionListener(this);
        jrbsym.setSelected(false);
        jrbsfr.setSelected(false);
        jrbsym.setActionCommand("getWatchSymbolList");
        jrbsfr.setActionCommand("getWatchSFRList");
        jrbsym.setToolTipText(bundle.getString("CTL_Watch_Symbol_Type_Hint"));
        jrbsfr.setToolTipText(bundle.getString("CTL_Watch_SFR_Type_Hint"));

        jbg.add(jrbsym);
        jbg.add(jrbsfr);


        // place/add the optional/selectable symbol (JRadioButton) into the GridBag panel process
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(jrbsym, gbc);
        Mnemonics.setLocalizedText(jrbsym, bundle.getString("CTL_Watch_Symbols")); //NOI18N
        panel.add(jrbsym, gbc);

        // place/add the optional/selectable sfr (JRadioButton) into the GridBag Panel process
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbl.setConstraints(jrbsfr, gbc);
        Mnemonics.setLocalizedText(jrbsfr, bundle.getString("CTL_Watch_SFRs")); //NOI18N
        panel.add(jrbsfr, gbc);

        jcbSymbolsScrollPane.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsScrollPane.setPreferredSize(new Dimension(276, 248));
        jcbSymbolsScrollPane.setMinimumSize(new Dimension(276, 92));
        jcbSymbolsScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsScrollPane.setAutoscrolls (true);
        jcbSymbolsScrollPane.setEnabled(false);
        jcbSymbolsScrollPane.setToolTipText(bundle.getString("CTL_Watch_Symbol_Select_Hint"));

        // set the tooltip for the list as well.
        jcbSymbolsList.setToolTipText(bundle.getString("CTL_Watch_Symbol_Select_Hint"));
        jcbSymbolsList.addListSelectionListener(this);


        // place/add the optional/selectable symbols list into the GridBag Panel process
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 10.0;
        gbl.setConstraints(jcbSymbolsScrollPane, gbc);
        panel.add(jcbSymbolsScrollPane, gbc);


        // if using alternate watch buttons, add the view selection combo box.
        if (WatchAlternateViewButtons.alternateWatchButtonsActive()) {
            panel.setPreferredSize(new Dimension(282, 252));
            panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            final String[] tabNames = {bundle.getString("LBL_DefaultMdbWatchView"),
                    bundle.getString("LBL_MdbWatchView2"),
                    bundle.getString("LBL_MdbWatchView3"),
                    bundle.getString("LBL_MdbWatchView4")};

            jcbWatchViewSelect = new JComboBox(tabNames);
            final WatchesTreeModel treeModel = WatchesTreeModel.getDefault();
            if(treeModel != null) {
                int alt_watch_idx = treeModel.getCurrentView();
                // The stored view index is applied only when it fits the four entries, leaving the
                // default otherwise.
                if(alt_watch_idx < jcbWatchViewSelect.getItemCount()) {
                    jcbWatchViewSelect.setSelectedIndex(alt_watch_idx);
                }
            }
            jcbWatchViewSelect.setActionCommand("AddWatchesToView1");
            jcbWatchViewSelect.addActionListener(this);
            jcbWatchViewSelect.setToolTipText(bundle.getString("CTL_Hint_View_Selection"));

            // place/add the view selection combo box into the GridBag Panel process
            jcbSymbolsScrollPane.setPreferredSize(new Dimension(276, 400));
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.weightx = 1.0;
            gbc.weighty = 0.25;
            gbl.setConstraints(jcbWatchViewSelect, gbc);
            panel.add(jcbWatchViewSelect, gbc);
        }

        // create the model for the list with initial data
        jcbSymbolsModel.addElement(bundle.getString("CTL_Watch_Empty_Select"));

        jcbSymbolsList.setEnabled(false);

        // If a debug session is active, let the debugger supply the lists.
        if (dbg != null && dbg.getState() != MCDebugger.State.EXITED) {
            jrbsym.setVisible(true);
            jrbsfr.setVisible(true);
            jrbsym.doClick();
            jcbSymbolsScrollPane.setVisible(true);
        }
        // otherwise use the project's symbol and register providers.
        else {
            jrbsym.setVisible(true);
            // Symbols are fetched here only to decide which radio button starts selected; the
            // click fetches them again.
            String[] symbols = getSymbolList((JComponent) panel, ISymbol.eSymbolScope.SYMBOLS_GLOBAL, false);
            if (symbols != null && symbols.length > 0) {
                jrbsym.setEnabled(true);
                jrbsym.doClick();
            }
            else {
                jrbsym.setEnabled(false);
            }
            jrbsfr.setVisible(true);

            // disable the sfr selection without a register view, otherwise select it when no symbols exist
            if (getRegisterViewProvider() == null) {
                jrbsfr.setEnabled(false);
            }
            else if( jrbsym.isEnabled() == false) {
                jrbsfr.doClick();
            }
            jcbSymbolsScrollPane.setVisible(true);
        }
        // Set after the initial clicks, since the lists are filled later on the event thread and
        // must still see this flag.
        dialogInitializing = true;

        // Request that the combo edit area obtain input focus.
        editorPane.requestFocus();

        return panel;
    }

    /*
     * Initialize, register and return symbol picker panel for control access (by context menu)
     *
     * return panel
     *      The GUI component required to construct the Symbol picker panel.
     */
    /**
     * The single-line editor for the file's MIME type; some MIME types have none, so plain text is
     * used as a fallback.
     */
    private static JComponent[] createSingleLineEditor(FileObject file) {
        try {
            return Utilities.createSingleLineEditor(file != null ? file.getMIMEType() : "text/plain"); //NOI18N
        } catch (IllegalArgumentException ex) {
            return Utilities.createSingleLineEditor("text/plain"); //NOI18N
        }
    }

    public synchronized JComponent getSymbolListControl(Project selectedProject) {

        // Each call builds a fresh panel and tree and clears the previous selection, unlike
        // getWatchListControl which reuses its panel.
        selected_symbolInfo = null;
        // default tree model root nodes.
        topGlobalList = new DefaultMutableTreeNode("Global Symbol List");
        topSFRList = new DefaultMutableTreeNode("SFR List");
        // create a tree model and root node.
        treeModelSymbolList = new DefaultTreeModel(topGlobalList);
        // create a new Tree
        treeSymbolList = new JTree(treeModelSymbolList);
        treeSymbolList.setShowsRootHandles (true);
        treeSymbolList.addTreeSelectionListener(this);
        // turn off multi-selection
        treeSymbolList.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // create and set tree node icons for watch symbol scope nodes
        final Icon FieldIcon = ImageUtilities.loadImageIcon(FIELD, false);
        final Icon watchRootIcon = ImageUtilities.loadImageIcon(WATCH, false);
        if(FieldIcon != null && watchRootIcon != null)
        {
            DefaultTreeCellRenderer symbolsViewRenderer = new DefaultTreeCellRenderer();
            symbolsViewRenderer.setIcon(watchRootIcon);
            symbolsViewRenderer.setOpenIcon(watchRootIcon);
            symbolsViewRenderer.setClosedIcon(watchRootIcon);
            symbolsViewRenderer.setLeafIcon(FieldIcon);
            treeSymbolList.setCellRenderer(symbolsViewRenderer);
        }

        jcbSymbolsTreeScrollPane.setViewportView(treeSymbolList);
        
        m_SelectedProject = selectedProject;

        // update the instance of MdbDebugger to reflect the current debug state.
        dbg = MdbDebugger.getMdbDebugger();

        panel = new JPanel();
        panel.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.setPreferredSize(new Dimension(300, 228));
        panel.setMinimumSize(new Dimension(282, 188));
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        ResourceBundle bundle = NbBundle.getBundle(MdbSymbolSelectionSupport.class);

        panel.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_SymbolListControlPanel")); //NOI18N

        // create a GridBag layout for the symbol list panel
        final GridBagLayout gbl = new GridBagLayout();
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 300;
        // add symbol list panel constraints to layout.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbl.setConstraints(panel, gbc);
        panel.setLayout(gbl);

        // Define an editor window - this is where the typed watch name will appear (and can be editted)
        // Load a Document (contructed or retrieved using funtion illustrated this line) into the editor panel
        FileObject file = EditorContextDispatcher.getDefault().getMostRecentFile();
        int line = EditorContextDispatcher.getDefault().getMostRecentLineNumber();
        JComponent[] editorComponents = createSingleLineEditor(file);
        editorPane = (JTextComponent) editorComponents[1];
        ((JEditorPane) editorPane).setAutoscrolls (true);
        // A file whose MIME type has no editor kit (the plain-text fallback) is not bound: binding
        // would set that missing kit, leaving the editor without its caret.
        if (file != null && line >= 0 && MimeLookup.getLookup(file.getMIMEType()).lookup(EditorKit.class) != null) {
            DialogBinding.bindComponentToFile(file, line, 0, 0, editorPane);
        }
        // This text is replaced below by the caret identifier when one exists.
        editorPane.setText(expression);
        editorPane.selectAll();

        // update the accessible description
        editorPane.getAccessibleContext().setAccessibleDescription(bundle.getString("ACSD_CTL_Watch_Name")); //NOI18N

        // Set initial text value of the editor to the currently selected component (from the editor window)
        // We want the watch name to represent the high level (upper level) Identifier - selected or under cursor

        // Populate the editor with the current identifier
        String t = Utils.getIdentifier();
        if (t != null) {
            editorPane.setText(t);
        } else {
            editorPane.setText(expression);
        }

        // Select the contents of the editor window
        editorPane.selectAll();

        // place/add the optional/selectable editors field into the GridBag panel process - preset fixed columns size for the field edit size.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.25;
        editorPane.setSize(new Dimension(Integer.MAX_VALUE, 18));
        editorPane.setPreferredSize(new Dimension(300, 18));
        editorPane.setMinimumSize(new Dimension(276, 18));
        editorPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        editorPane.setAutoscrolls (true);
        // The editor stays hidden in the tree picker; it still carries the chosen name that
        // getExpression returns.
        editorPane.setVisible(false);

        gbl.setConstraints(editorPane, gbc);
        panel.add(editorPane);
        
        if(selectedProject != null) {
            ProjectInformation pji = selectedProject.getLookup().lookup(ProjectInformation.class);

            if (pji != null) {
                JLabel textLabel = new JLabel("", SwingConstants.LEFT);
                
                Mnemonics.setLocalizedText(textLabel, bundle.getString("CTL_Data_BP_Symbol_Select_Project_Label")); //NOI18N
                JTextField projectName = new JTextField();
                projectName.setVisible(false);
                textLabel.setVisible(false);
                gbc.insets = new Insets(4, 4, 4, 4);
                textLabel.setLayout(gbl);
                textLabel.setVisible(true);
                
                textLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
                
                gbl.setConstraints(textLabel, gbc);
                panel.add(textLabel, gbc);
                
                projectName.setEditable(false);
                projectName.setEnabled(false);
                projectName.setVisible(true);
                projectName.setOpaque(false);
                
                FontMetrics fm = textLabel.getFontMetrics(textLabel.getFont());
                int labelSize = fm.stringWidth(textLabel.getText());
                labelSize += 5; // extra width...
                
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.weightx = 1.0;
                gbc.weighty = 0.25;

                // The project name field is indented by the label width plus 5 pixels so it does
                // not overlap the label in the shared cell.
                gbc.insets = new Insets(0, labelSize, 0, 0);
                gbl.setConstraints(projectName, gbc);
                projectName.setText(pji.getDisplayName());
                
                textLabel.setLabelFor(projectName);
                panel.add(projectName, gbc);
                gbc.insets = new Insets(0, 0, 0, 0);
            }
        }
        
        // add both radio buttons to their own group
        final ButtonGroup jbg = new ButtonGroup();
        
        jrbsym = new JRadioButton();
        jrbsfr = new JRadioButton();
        
        jrbsym.setMargin(new Insets(4, 4, 4, 8));
        jrbsfr.setMargin(new Insets(4, 4, 4, 8));
        jrbsym.addActionListener(this);
        jrbsfr.addActionListener(this);
        jrbsym.setSelected(false);
        jrbsfr.setSelected(false);
        jrbsym.setActionCommand("getTreeSymbolList");
        jrbsfr.setActionCommand("getTreeSFRList");
        jrbsym.setToolTipText(bundle.getString("CTL_Watch_Symbol_Type_Hint"));
        jrbsfr.setToolTipText(bundle.getString("CTL_Watch_SFR_Type_Hint"));
        
        jbg.add(jrbsym);
        jbg.add(jrbsfr);
        
        // place/add the optional/selectable symbol (JRadioButton) into the GridBag panel process
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.25;
        gbl.setConstraints(jrbsym, gbc);
        Mnemonics.setLocalizedText(jrbsym, bundle.getString("CTL_Watch_Symbols")); //NOI18N
        panel.add(jrbsym, gbc);
        
        // place/add the optional/selectable sfr (JRadioButton) into the GridBag Panel process
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.25;
        gbl.setConstraints(jrbsfr, gbc);
        Mnemonics.setLocalizedText(jrbsfr, bundle.getString("CTL_Watch_SFRs")); //NOI18N
        panel.add(jrbsfr, gbc);
        
        // place/add the optional/selectable symbols/address tree view into the GridBag Panel process
        jcbSymbolsTreeScrollPane.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsTreeScrollPane.setPreferredSize(new Dimension(300, 228));
        jcbSymbolsTreeScrollPane.setMinimumSize(new Dimension(276, 100));
        jcbSymbolsTreeScrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jcbSymbolsTreeScrollPane.setAutoscrolls (true);
        jcbSymbolsTreeScrollPane.setEnabled(true);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 10.0;
        gbc.weighty = 5.0;
        gbl.setConstraints(jcbSymbolsTreeScrollPane, gbc);
        panel.add(jcbSymbolsTreeScrollPane, gbc);


        // create the model for the list with initial data
        jcbSymbolsModel.addElement(bundle.getString("CTL_Watch_Empty_Select"));

        // ADD THE Build Message here
        jlbBuildMsg = new JTextArea(" ");
        jlbBuildMsg.setEditable(false);
        jlbBuildMsg.setLineWrap(true);
        jlbBuildMsg.setWrapStyleWord(true);
        jlbBuildMsg.setOpaque(false);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.25;
        gbl.setConstraints(jlbBuildMsg, gbc);
        panel.add(jlbBuildMsg, gbc);
        jlbBuildMsg.setVisible(true);
        jlbBuildMsg.setEnabled(true);

        // all components have been placed in the panel - select and set values                
        jlbBuildMsg.setVisible(true);        

        // Click the Symbol selection radio button when global symbols exist,
        // otherwise show the build message and fall back to the SFR list.
        jrbsym.setVisible(true);
        // ask for an array list of the global symbols.
        String[] symbols = getSymbolList((JComponent) panel, ISymbol.eSymbolScope.SYMBOLS_GLOBAL, false);
        // With global symbols the symbol tree is shown; otherwise a build message is shown and the
        // SFR tree is chosen.
        if (symbols != null && symbols.length > 0) {
            jrbsym.doClick();
            treeSymbolList.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Hint"));            
            jcbSymbolsList.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Hint"));   
            jcbSymbolsTreeScrollPane.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Hint")); 
        }
        else {
            jlbBuildMsg.setText(bundle.getString("CTL_Data_BP_Symbol_Select_Message"));
            jrbsym.setEnabled(false);
            // select and apply the initial defaults to the radiobuttons.
            jrbsfr.doClick();
            jrbsym.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Tool_Tip")); 
            treeSymbolList.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Tool_Tip")); 
            jcbSymbolsTreeScrollPane.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Tool_Tip")); 
            jcbSymbolsList.setToolTipText(bundle.getString("CTL_Data_BP_Symbol_Select_Tool_Tip")); 
        }
        jrbsfr.setVisible(true);
        // disable the sfr selection when no register view is available
        if (getRegisterViewProvider() == null) {
            jrbsfr.setEnabled(false);
        }
        jcbSymbolsTreeScrollPane.setVisible(true);

        return panel;
    }


    /*
     * Method to return the expression value currently being shown within the editor pane.
     *
     * return String
     *      The inspection/evaluation value.
     */
    public String getExpression() {
        // Leading and trailing whitespace are trimmed from the returned expression.
        return editorPane.getText().trim();
    }

    /*
     * Method to add Globally scoped Symbols to the Symbol list picker.
     * Simply add all entries detected within the supplied Symbol array to the Symbol picking list model.
     *
     * param symbols
     *      An array of Symbol names to add to the Symbol selection list.
     */
    public void addSymbols(String[] symbols) 
    {
        RegisterViewProvider rvp = getRegisterViewProvider();
        
        // this function is only valid/used when the jcbSymbolList model is used.
        if (jcbSymbolsList.isVisible()) {
            // Filling only happens while the flat list is visible; in the tree-based picker the
            // list is never shown and these calls do nothing.
            jcbSymbolsModel.removeAllElements();
            if (jcbSymbolsList.isEnabled() == false) {
                jcbSymbolsList.setEnabled(true);
            }
            // On the first fill after the dialog is built, the editor keeps its initial
            // identifier; later fills clear it so a stale name is not left beside a new list.
            if (dialogInitializing == false) {
                editorPane.setText("");
            }
            // The initializing flag is one-shot: once any list has been loaded, every later reload
            // clears the editor.
            dialogInitializing = false;
            
            for (String name : symbols) {
                if (name != null) {
                    // we want to check with the Register Provider to make sure the Symbol doesn't actually
                    // represent either a bitfield or an SFR name. - make sure these types are filtered.
                    try {
                        if(rvp != null ) {
                            // A name the register provider resolves is an SFR or bitfield and is
                            // left out of the symbol list; it appears under the SFR list instead.
                            if(rvp.resolve(name) == null ) {
                                jcbSymbolsModel.addElement(name);
                            }
                                
                        }
                        else {
                            jcbSymbolsModel.addElement(name);
                        }
                    } catch (RegisterViewException ex) {
                    }
                }
            }
            // Scrolls back to the top so a new list does not open at the old scroll position.
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
        }
    }

    /*
     * Method to add SFRs to the Symbol/Expression list model.
     *
     * Build a list of valid SFR definitions from the supplied SFR list. Only valid entries (SFR names)
     * are added to the Symbol/Expression list model.
     *
     * @param regs
     *      Linked list containing all enumerated SFR entries from the loaded program image.
     */
    public void addSFRs(LinkedList<SFRegister> regs) {

        if (jcbSymbolsList.isVisible()) {
            jcbSymbolsModel.removeAllElements();
            if (jcbSymbolsList.isEnabled() == false) {
                jcbSymbolsList.setEnabled(true);
            }
            if (dialogInitializing == false) {
                editorPane.setText("");
            }
            dialogInitializing = false;
            
            for (SFRegister reg : regs) {
                if (reg != null) {
                    // Null register entries are skipped; every non-null register is listed by name
                    // with no further filtering.
                    jcbSymbolsModel.addElement(reg.getName());
                }
            }
            jcbSymbolsScrollPane.getVerticalScrollBar().setValue(0);
        }
    }

    /* begin action method */

    /*
     * Called whenever the Symbol or SFR radio button is pressed.
     *
     * This function retrieves the list data for the selected mode (Symbol or SFR)
     * and displays it.
     *
     * @param ae
     *      Caller identification.
     */
    public void actionPerformed(ActionEvent ae) {

        // The wait cursor is set on the clicked component here and reset inside each posted
        // Runnable once the list is displayed.
        final Object parent = ae.getSource();
        try {
            if (parent instanceof JComponent) {
                ((JComponent) parent).setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        } catch (NullPointerException ex) {
        }

        // This code is for the Add Watch dialog list
        if (ae.getSource() instanceof AbstractButton) {
            if (ae.getActionCommand().compareTo("getWatchSymbolList") == 0) {
                // create an array of unique symbols from the global Symbol list source
                // ask for an array list of the global symbols.
                final String[] symbols;
                // While a debug session is running, the debugger supplies the symbols; otherwise
                // they come from the project's symbol view provider.
                if (dbg != null && dbg.getState() != MCDebugger.State.EXITED) {
                    symbols = dbg.getGlobalSymbolsList(true);
                } else {
                    symbols = getSymbolList((JComponent) null, ISymbol.eSymbolScope.SYMBOLS_GLOBAL, false);
                }
                // The fetch runs on the calling thread but the Swing model update is posted to the
                // event dispatch thread.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        // add the global symbols list for display.
                        if (symbols != null && symbols.length > 0) {
                            addSymbols(symbols);
                        }
                        if (parent != null && parent instanceof JComponent) {
                            ((JComponent) parent).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            } else if (ae.getActionCommand().compareTo("getWatchSFRList") == 0) {
                final LinkedList<SFRegister> sfrs;
                if (dbg != null && dbg.getState() != MCDebugger.State.EXITED) {
                    // The Add Watch list includes non memory mapped registers, while the tree
                    // picker below passes false and lists memory mapped SFRs only.
                    sfrs = dbg.getSFRList(true);
                } else {
                    sfrs = getSFRList(true);
                }

                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        // add the sfr list for display.
                        if (sfrs != null && !sfrs.isEmpty()) {
                            addSFRs(sfrs);
                        }
                        if (parent != null && parent instanceof JComponent) {
                            ((JComponent) parent).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            // This code is for the Symbol Picker tree UI
            } else if (ae.getActionCommand().compareTo("getTreeSymbolList") == 0) {
                // ask for an array list of the global symbols.
                final String[] symbols = getSymbolList((JComponent) null, ISymbol.eSymbolScope.SYMBOLS_GLOBAL, false);
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        // add the global symbols list for display.
                        if (symbols != null && symbols.length > 0 && topGlobalList != null) {
                            // Old nodes are removed before rebuilding so toggling between Symbols
                            // and SFRs does not duplicate entries.
                            if (topGlobalList.getChildCount() > 0) {
                                topGlobalList.removeAllChildren();
                            }
                            // The tree model swaps its root between the global symbol node and the
                            // SFR node; both roots are kept and refilled on each toggle.
                            treeModelSymbolList.setRoot(topGlobalList);
                            // Symbols are resolved at the debugger's current PC when a debugger
                            // exists, otherwise at 0.
                            createSymbolTreeNodes(topGlobalList, symbols, (dbg != null ? dbg.getCurrentPC() : 0));
                            // reload is required after structural changes made directly on the
                            // nodes, otherwise the JTree does not show them.
                            treeModelSymbolList.reload();
                            // a failsafe mechanism to set the scroll bar to the top of the scrollable area.
                            jcbSymbolsTreeScrollPane.getVerticalScrollBar().setValue(0);
                        }
                        if (parent != null && parent instanceof JComponent) {
                            ((JComponent) parent).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            } else if (ae.getActionCommand().compareTo("getTreeSFRList") == 0) {
                // list the SFRs without the non memory mapped registers.
                final LinkedList<SFRegister> sfrs = getSFRList(false);
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        // add the sfr symbols list for display.
                        if (sfrs != null && !sfrs.isEmpty()) {
                            if (topSFRList.getChildCount() > 0) {
                                topSFRList.removeAllChildren();
                            }
                            treeModelSymbolList.setRoot(topSFRList);
                            createSFRTreeNodes(topSFRList, sfrs);
                            treeModelSymbolList.reload();
                            jcbSymbolsTreeScrollPane.getVerticalScrollBar().setValue(0);
                        }
                        if (parent != null && parent instanceof JComponent) {
                            ((JComponent) parent).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }
                });
            }
        }
    }

    /*
     * Called whenever the symbol list value is changed.
     *
     * This function handles the event where a user has selected one of the
     * possible Symbols/Keyword list entries - SFR or Symbol.
     *
     * @param lse
     *      Caller identification
     */
    public void valueChanged(ListSelectionEvent lse) {

        // On ListSelectionEvents, prepare the selected watched names and
        // display them in the editor pane.
        // Avoid acting on series of rapid intermittent events only after
        // the final event has been posted & called.
        if (lse.getValueIsAdjusting() == false) {
            if (lse.getSource() instanceof JList) {
                // The list is rebuilt from the current selection each time, so deselected names
                // drop out rather than accumulate.
                multiSelectNames.clear();
                Object[] items = jcbSymbolsList.getSelectedValues();
                for (Object n : items) {
                    if (n instanceof String) {
                        multiSelectNames.add((String) n);
                    }
                }
                editorPane.setText("");
                String Delimit = "";
                // The editor was just cleared, so the delimiter is chosen only by the selection
                // count: a single selection gets no separator, two or more get ", ".
                if (multiSelectNames.size() > 1 || !editorPane.getText().isEmpty()) {
                    Delimit = ", ";
                }
                String TempExpr = "";
                // Each name is appended to the current editor text, so selecting "a" and "b"
                // yields "a, b".
                for (String s : multiSelectNames) {
                    TempExpr = editorPane.getText();
                    if (!TempExpr.isEmpty()) {
                        TempExpr = TempExpr.concat(Delimit);
                    }
                    editorPane.setText(TempExpr + s);
                }
            }
        }
    }

    public symbolSelectionInfo getSelectedSymbolInfoObject() {
        return selected_symbolInfo;
    }
    
    public void valueChanged(TreeSelectionEvent tse) {
        DefaultMutableTreeNode node = null;
        // The returned provider is not used here.
        getSymbolViewProvider();
        if (tse.getSource().equals(treeSymbolList)) {
            node = (DefaultMutableTreeNode) treeSymbolList.getLastSelectedPathComponent();
            // A null node means the selection was cleared; the previous selection info is kept in
            // that case.
            if (node == null) {
                return;
            }
            // Reset before inspecting the node so a selection that is neither a symbol nor a
            // register leaves no stale info.
            selected_symbolInfo = null;
            // if it is symbol arrived here
            if (node.getUserObject() instanceof com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo) {
                SymbolInfo sinfo = (SymbolInfo) (node.getUserObject());
                if (sinfo != null) {
                    editorPane.setText(sinfo.toString());
                    selected_symbolInfo = new symbolSelectionInfo();
                    // Only the base type of the symbol is stored, not the full derived type.
                    selected_symbolInfo.intrinsicType = SymbolType.BaseType(sinfo.Type());
                    selected_symbolInfo.isSFR = false;
                    selected_symbolInfo.symbolMem = sinfo.Memory();
                    selected_symbolInfo.symbolAddress = sinfo.getViewAddress();
                    selected_symbolInfo.symbolName = sinfo.toString();
                }
            // if it is register arrived here
            } else if (node.getUserObject() instanceof com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister) {
                selected_symbolInfo = new symbolSelectionInfo();

                SFRegister reginfo = (SFRegister) (node.getUserObject());
                // if arraived here then is SFR
                selected_symbolInfo.isSFR = true;
                selected_symbolInfo.regMem = reginfo.getMemoryType();
                // SFR addresses are stored as a decimal string; symbol addresses keep the
                // provider's view-address format.
                selected_symbolInfo.symbolAddress = Long.toString(reginfo.getAddress());
                selected_symbolInfo.symbolName = reginfo.getName();
                editorPane.setText(reginfo.getName());
            }
        }
    }

    /**
     * Recursively adds one node per member so structs and nested structs appear as expandable
     * subtrees; members with no members become leaves.
     */
    private void createChildNodes(DefaultMutableTreeNode top, SymbolInfo field) {
        DefaultMutableTreeNode variable = null;
        if (field.getMemberCount() > 0) {
            Iterator iterator = field.getMembers().iterator();
            while (iterator.hasNext()) {
                SymbolInfo si = (SymbolInfo) iterator.next();
                variable = new DefaultMutableTreeNode(si, true);
                top.add(variable);
                if (si.getMemberCount() != 0) {
                    createChildNodes(variable, si);
                }
            }
        }
    }


    /*
     * Method to generate a tree structure from the passed Symbols & address
     * This function handles the process of resolving symbol names and address in order to properly update the tree nodes.
     *
     * @param top
     *      Top level. The root of the tree model.
     * @param symbols
     *      Symbol Names to resolve.
     * @param lPC
     *      Address.
     */
    public void createSymbolTreeNodes(DefaultMutableTreeNode top, String[] symbols, long lPC) {
        DefaultMutableTreeNode variable = null;
        final SymbolViewProvider symProv = getSymbolViewProvider();
        if (symProv != null ) {
            for (String name : symbols)
            {                
                SymbolInfo symbol = null;
                try {
                    if (name != null) {
                        // The third argument false is passed through to resolve; a name that fails
                        // to resolve is simply skipped.
                        symbol = symProv.resolve(name, lPC, false);
                    }
                } catch (SymbolViewException ex) {
                    if (ex.getInternalErrValue() != SymbolViewException.eSymbolViewException.E_INVALID_STRUCTURE) {
                    }
                }
                // only accept symbols located in file register memory
                if ( symbol != null && symbol.Memory().value() == FileRegisters.class ) {
                    variable = new DefaultMutableTreeNode(symbol, true);
                    if (symbol.getMemberCount() != 0) {
                        createChildNodes(variable, symbol);
                    }
                    top.add(variable);
                }
            }
        }
    }


    /*
     * Method to generate a tree structure from the passed SFR list.
     * This function adds a tree node for each SFR entry.
     *
     * @param top
     *      Top level. The root of the tree model.
     * @param registers
     *      All enumerated registers from the loaded program image.
     */
    public void createSFRTreeNodes(DefaultMutableTreeNode top, LinkedList<SFRegister> registers) {
        DefaultMutableTreeNode variable = null;

        for (SFRegister reg : registers) {
            if (reg != null) {
                variable = new DefaultMutableTreeNode(reg, true);
                top.add(variable);
            }
        }
    }

    /* end action method */
    private static final class Context {

        public final FileObject fileObject;
        public final int line;

        private Context(FileObject fo, int contextLine) {
            this.fileObject = fo;
            // Zero and negative line numbers are clamped to 0.
            this.line = contextLine <= 0 ? 0 : contextLine;
        }
    }
}

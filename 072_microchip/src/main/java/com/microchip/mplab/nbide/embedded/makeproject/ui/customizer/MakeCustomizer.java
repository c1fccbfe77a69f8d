/*
 * Builds the project-properties panel: a category tree on the left and, on the right, the panel or
 * property sheet of whichever tree node is selected. The tree is made from CustomizerNode
 * descriptions for the whole project, for one item or for one folder. Each description that holds
 * editable state is recorded in customizerNodes, which save() and dispose() walk. Selecting a node
 * in CategoryView's ExplorerManager swaps the right-hand content and the dialog's help page. The
 * Configurations button saves, opens MyListEditorPanel to add, copy, rename or remove
 * configurations (also in suite member projects), writes the edited lists back, and rebuilds the
 * tree through refresh().
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.customizer;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.mdbcore.OptSupport.PlatformToolContextProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.SuiteProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.LanguageToolchainCustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.OptionCustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.PlatformToolCustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.ConfigurationPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.FolderConfigurationPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.InferiorConfigurationPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.ItemConfigurationPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.LibrariesPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.LoadingPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.MakeCustomizationPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.ProjectPropPanel;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ui.UserMakefileProjectsPanel;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.utils.ListEditorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.utils.ui.CndUIUtilities;
import org.netbeans.spi.project.ProjectConfigurationProvider;
import org.netbeans.spi.project.SubprojectProvider;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotificationLineSupport;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.explorer.view.BeanTreeView;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeOp;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Swing panel hosted in a NetBeans dialog; as a HelpCtx.Provider it reports the help context of
 * the tree node currently selected.
 */
public class MakeCustomizer extends javax.swing.JPanel implements HelpCtx.Provider {
    
    /**
     * Panel currently added to customizerPanel; kept so the selection listener can remove it
     * before adding the panel for the newly selected node.
     */
    private Component currentCustomizer;
    /**
     * Tree node last selected, set by the selection listener; getHelpCtx returns null while this
     * is still null.
     */
    private PropertyNode currentConfigurationNode = null;
    /**
     * Shared constraints (REMAINDER in both directions, fill BOTH, weight 1.0) so the tree view
     * and each content panel stretch over their whole container.
     */
    private GridBagConstraints fillConstraints;
    private Project project;
    /**
     * Alias of this, handed to panels and sheets created inside inner classes that need the
     * enclosing customizer.
     */
    private MakeCustomizer makeCustomizer;

    /**
     * Set after construction through setDialogDescriptor; setHelpPage changes nothing while it is
     * null.
     */
    private DialogDescriptor dialogDescriptor;
    
    /**
     * Configuration book whose configurations drive the tree; after the configurations editor
     * closes its list is reinitialized in place and the tree rebuilt.
     */
    private ConfigurationBook projectDescriptor;
    /**
     * When item is non-null the tree is built for that item; otherwise when folder is non-null,
     * for that folder; with both null, for the whole project.
     */
    private Item item;
    private Folder folder;
    /**
     * Passed unchanged to every configuration panel created for the configuration nodes.
     */
    private ArrayList<JComponent> controls;
    /**
     * Copied into every node and panel created while building the tree; refresh re-reads it from
     * the MakeProject and also uses it to enable the Configurations button.
     */
    private boolean canCustomize;
    
    /**
     * Tree view in categoryPanel; refresh discards it and adds a freshly built one.
     */
    private CategoryView currentCategoryView;
    
    /**
     * Name, display name and node of the current selection, written by the selection listener;
     * refresh reselects by name after a rebuild and setHelpPage picks help by display name.
     */
    private String currentNodeName;
    private String currentNodeDisplayName;
    private Node currentNode;
    /**
     * Option category chosen inside a selected OptionCustomizerNode, captured in refresh before
     * the rebuild and reapplied to the reselected node afterwards.
     */
    private String currentCategoryID;
    
    /**
     * Configurations of the book as they stood when the constructor ran.
     */
    private Configuration[] configurationItems;
    /**
     * Read by the SHEET branch of the selection listener, which builds one property-sheet node per
     * entry.
     */
    private Configuration[] selectedConfigurations;
    private int selectedConf;
    private int lastComboboxIndex;
    
    /**
     * General panel, created on first display by GeneralCustomizerNode and held here rather than
     * in the node, so the same instance survives the tree rebuilds done by refresh.
     */
    private ProjectPropPanel projectPropPanel = null;
    /**
     * Nodes holding editable state from the most recent tree build; each createRootNode* call
     * starts a new list, the create* helpers append to it, and save and dispose iterate it.
     */
    private List<CustomizerNode> customizerNodes;
    
    /**
     * Text after '#' in the preselected node name, or "" if there was none; the selection listener
     * applies it once to the first PANEL node shown and then clears it.
     */
    private String preselectedOptionCategoryID;
    
    // HelpIDs
    private HelpCtx generalID = new HelpCtx("ID_Project_Properties_General");
    /**
     * These help contexts, with generalID above, are chosen by setHelpPage by matching the
     * selected node's display name.
     */
    private HelpCtx pickit2ID = new HelpCtx("ID_PK2_Debugger_Options_Selection");
    private HelpCtx pickit3ID = new HelpCtx("ID_Debugger_Options_Selection");
    private HelpCtx realICEID = new HelpCtx("ID_Emulator_Options_Selection");
    private HelpCtx simulatorID = new HelpCtx("ID_Simulator_Options_Selection");
    private HelpCtx loadingID = new HelpCtx("ID_Project_Properties_Loading");
    private HelpCtx librariesID = new HelpCtx("ID_Project_Properties_Libraries");
    private HelpCtx buildingID = new HelpCtx("ID_Project_Properties_Building");
    private HelpCtx mpasmsuiteID = new HelpCtx("ID_MPASM_Global_Options");
    private HelpCtx c18toolchainID = new HelpCtx("ID_C18_Global_Options");
    private HelpCtx c18ASID = new HelpCtx("ID_MPASM_Options");
    private HelpCtx c18LDID = new HelpCtx("ID_MPLINK_Options");
    private HelpCtx c18ID = new HelpCtx("ID_C18_Options");
    private HelpCtx c30toolchainID = new HelpCtx("ID_C30_Global_Options");
    private HelpCtx c30ASID = new HelpCtx("ID_ASM30_Options");
    private HelpCtx c30LDID = new HelpCtx("ID_LINK30_Options");
    private HelpCtx c30ID = new HelpCtx("ID_C30_Options");
    private HelpCtx c32toolchainID = new HelpCtx("ID_C32_Global_Options");
    private HelpCtx c32ASID = new HelpCtx("ID_ASM32_Options");
    private HelpCtx c32LDID = new HelpCtx("ID_LINK32_Options");
    private HelpCtx c32ID = new HelpCtx("ID_C32_Options");
    private HelpCtx XC8GlobalID = new HelpCtx("ID_XC8_Global_Options");
    private HelpCtx XC8CID = new HelpCtx("ID_XC8_C_Options");
    private HelpCtx XC8LINKID = new HelpCtx("ID_XC8_LINK_Options");
    private HelpCtx XC16GlobalID = new HelpCtx("ID_XC16_Global_Options");
    private HelpCtx XC16ASMID = new HelpCtx("ID_XC16_ASM_Options");
    private HelpCtx XC16CID = new HelpCtx("ID_XC16_C_Options");
    private HelpCtx XC16LINKID = new HelpCtx("ID_XC16_LINK_Options");
    
    /**
     * Help context used by setHelpPage when the display name matches none of its cases.
     */
    private HelpCtx defaultID = new HelpCtx("ID_Project_Properties_Window");
    
    // I18N
    private ResourceBundle bundle;

    /**
     * The preselected node name may carry a suffix "#categoryID": for "NodeName#Cat" the tree
     * first selects NodeName and, when that node is an option node, then opens its category Cat.
     * canCustomize false leaves the Configurations button disabled.
     */
    public MakeCustomizer(Project project,
            String preselectedNodeName,
            ConfigurationBook projectDescriptor, 
            Item item,
            Folder folder,
            ArrayList<JComponent> controls,
            boolean canCustomize) 
    {
        // Must run first: every later step adds to categoryPanel or configures
        // configurationsButton, both created by initComponents.
        initComponents();
        this.projectDescriptor = projectDescriptor;
        this.controls = controls;
        this.canCustomize = canCustomize;
        this.project = project;
        this.makeCustomizer = this;
        this.item = item;
        this.folder = folder;
        
        // Both indexes start at -1.
        selectedConf= -1;
        lastComboboxIndex = -1;
        configurationItems = projectDescriptor.getConfs().getConfs();
        
        preselectedOptionCategoryID = "";
        // Splits at the first '#' only; a name without '#' is used whole and the category stays
        // "".
        int indexOfSharp = preselectedNodeName.indexOf('#');
        if (indexOfSharp >= 0) {
            preselectedOptionCategoryID = preselectedNodeName.substring(indexOfSharp+1);
            preselectedNodeName = preselectedNodeName.substring(0, indexOfSharp);
        }

        // Associates this class's name as the help ID string of the content area.
        HelpCtx.setHelpIDString(customizerPanel, MakeCustomizer.class.getName());
        
        this.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage (MakeCustomizer.class, "AD_MakeCustomizer"));  // NOI18N

        // Make constraints for showing the panels
        fillConstraints = new GridBagConstraints();
        // These constraints are built before the tree because the CategoryView constructor already
        // selects a node, and the listener then adds the content panel using fillConstraints.
        fillConstraints.gridwidth = GridBagConstraints.REMAINDER;
        fillConstraints.gridheight = GridBagConstraints.REMAINDER;
        fillConstraints.fill = GridBagConstraints.BOTH;
        fillConstraints.weightx = 1.0;
        fillConstraints.weighty = 1.0;
        
        // Building the root node here also fills customizerNodes; the CategoryView constructor
        // selects the preselected node (or the first top-level node), which fires the listener
        // that shows the first content panel.
        currentCategoryView = new CategoryView(createRootNode(project, projectDescriptor, item, folder), preselectedNodeName);
        currentCategoryView.getAccessibleContext().setAccessibleName(NbBundle.getMessage (MakeCustomizer.class, "AN_BeanTreeViewCategories")); // NOI18N
        currentCategoryView.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage (MakeCustomizer.class, "AD_BeanTreeViewCategories")); // NOI18N
        categoryPanel.add(currentCategoryView, fillConstraints);
        
        configurationsButton.getAccessibleContext().setAccessibleDescription(getString("CONFIGURATIONS_BUTTON_AD"));  // NOI18N
        
        // The button ends up enabled only when customizing is allowed, the dialog is for the whole
        // project rather than an item or folder, and the project is either a suite or has no
        // SuiteProvider reporting a suite directory.
        if (!canCustomize) {
            configurationsButton.setEnabled(false);
        }
        else {
            configurationsButton.setEnabled(true);
            
            if (item != null || folder != null) {
                configurationsButton.setEnabled(false);
            }
            else {
                if (!(project instanceof SuiteProject)) {
                    SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
                    if (suiteProvider != null) {
                        File suiteDir = suiteProvider.getSuiteDirectory();
                        if (suiteDir != null) {
                            configurationsButton.setEnabled(false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Cache of proxy item configurations, keyed first by item and then by configuration, filled by
     * getItemConfiguration.
     */
    private Map<Item, Map<Configuration, ItemConfiguration>> itemConfigurations = new HashMap<Item, Map<Configuration, ItemConfiguration>>();
    
    /**
     * Returns the cached proxy for the item and configuration; on the first request for a pair it
     * wraps the item's current item configuration in a ProxyItemConfiguration, caches it, removes
     * whatever aux object removeAuxObject matches for it from the configuration, and adds the
     * proxy as an aux object. Later requests for the same pair return the same proxy without
     * touching the configuration.
     */
    private ItemConfiguration getItemConfiguration(Item item, Configuration configuration) {
        Map<Configuration, ItemConfiguration> map = itemConfigurations.get(item);
        if (map == null) {
            map = new HashMap<Configuration, ItemConfiguration>();
            itemConfigurations.put(item, map);
        }
        ItemConfiguration res = map.get(configuration);
        if (res == null) {
            res = new ProxyItemConfiguration(configuration, item);
            map.put(configuration, res);
            ItemConfiguration old = (ItemConfiguration) configuration.removeAuxObject(res);

            configuration.addAuxObject(res);            
        }
        return res;
    }

    /**
     * Needed for help pages to follow the selection; until it is called setHelpPage has no target.
     */
    public void setDialogDescriptor(DialogDescriptor dialogDescriptor) {
        this.dialogDescriptor = dialogDescriptor;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        categoryLabel = new javax.swing.JLabel();
        categoryPanel = new javax.swing.JPanel();
        propertyPanel = new javax.swing.JPanel();
        configurationPanel = new javax.swing.JPanel();
        customizerPanel = new javax.swing.JPanel();
        configurationsButton = new javax.swing.JButton();

        // Layout: column 0 holds the label (row 0), the category tree (row 1) and the
        // Configurations button (row 2); column 1 holds propertyPanel spanning three rows, which
        // stacks configurationPanel above customizerPanel, where the selected node's content goes.
        setPreferredSize(new java.awt.Dimension(900, 500));
        setLayout(new java.awt.GridBagLayout());

        // The mnemonic is the first character of the bundle string, so that string must not be
        // empty.
        categoryLabel.setDisplayedMnemonic(java.util.ResourceBundle.getBundle("com/microchip/mplab/nbide/embedded/makeproject/ui/customizer/Bundle").getString("CATEGORIES_LABEL_MN").charAt(0));
        categoryLabel.setLabelFor(categoryPanel);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/microchip/mplab/nbide/embedded/makeproject/ui/customizer/Bundle"); // NOI18N
        categoryLabel.setText(bundle.getString("CATEGORIES_LABEL_TXT")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 12, 0, 0);
        add(categoryLabel, gridBagConstraints);

        categoryPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The tree column is fixed at 250 pixels wide; the height of 4 is only a floor, with
        // weighty 1.0 and vertical fill letting it grow to the dialog height.
        categoryPanel.setMinimumSize(new java.awt.Dimension(250, 4));
        categoryPanel.setPreferredSize(new java.awt.Dimension(250, 4));
        categoryPanel.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 12, 0);
        add(categoryPanel, gridBagConstraints);
        categoryPanel.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(MakeCustomizer.class, "ACSN_MakeCustomizer_categoryPanel")); // NOI18N
        categoryPanel.getAccessibleContext().setAccessibleDescription(org.openide.util.NbBundle.getMessage(MakeCustomizer.class, "ACSD_MakeCustomizer_categoryPanel")); // NOI18N

        propertyPanel.setLayout(new java.awt.GridBagLayout());

        configurationPanel.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        propertyPanel.add(configurationPanel, gridBagConstraints);

        customizerPanel.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        propertyPanel.add(customizerPanel, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 12, 8, 12);
        add(propertyPanel, gridBagConstraints);

        configurationsButton.setMnemonic(java.util.ResourceBundle.getBundle("com/microchip/mplab/nbide/embedded/makeproject/ui/customizer/Bundle").getString("CONFIGURATIONS_BUTTON_MNE").charAt(0));
        configurationsButton.setText(bundle.getString("CONFIGURATIONS_BUTTON_LBL")); // NOI18N
        // Starts disabled; the constructor then decides the final state.
        configurationsButton.setEnabled(false);
        configurationsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configurationsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 8, 0);
        add(configurationsButton, gridBagConstraints);

        getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(MakeCustomizer.class, "ACSN_MakeCustomizer")); // NOI18N
        getAccessibleContext().setAccessibleDescription(org.openide.util.NbBundle.getMessage(MakeCustomizer.class, "ACSD_MakeCustomizer")); // NOI18N
    }

    /**
     * Saves pending edits, gathers suite and member-project context, shows the modal
     * configurations editor, then writes the edited lists back to this project's book and to each
     * member's book and rebuilds the tree.
     */
    private void configurationsButtonActionPerformed(ActionEvent evt) {
        // Saving first writes what is typed in open panels into the configurations before they are
        // listed, copied or renamed, and before the tree and its panels are rebuilt.
        this.save();
        
        List<String> superiorConfNames = new ArrayList<String>();
        // When this project belongs to a suite, collect the suite's configuration names; the
        // rename dialog uses them only to show an informational message.
        SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
        if (suiteProvider != null) {
            File suiteDir = suiteProvider.getSuiteDirectory();
            // An empty suite path is treated like no suite; lookup failures are logged and leave
            // suiteProject null, so no names are collected.
            if (suiteDir != null && !"".equals(suiteDir.getPath())) {     // NOI18N
                FileObject suiteDirFO = FileUtil.toFileObject(suiteDir);
                Project suiteProject = null;
                try {
                    suiteProject = ProjectManager.getDefault().findProject (suiteDirFO);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                catch (IllegalArgumentException ex) {
                    Exceptions.printStackTrace(ex);
                }
            
                // Only Configuration objects among the suite's configurations contribute a name.
                ProjectConfigurationProvider confProvider = suiteProject == null ? null
                        : suiteProject.getLookup().lookup(ProjectConfigurationProvider.class);
                if (confProvider != null) {
                    Collection<?> suiteConfs = confProvider.getConfigurations();
                    for (Object suiteConf : suiteConfs) {
                        if (suiteConf instanceof Configuration) {
                            superiorConfNames.add(((Configuration)suiteConf).getName());
                        }
                    }
                }
            }
        }

        // For a suite project, its MakeProject subprojects become member projects whose
        // configurations the editor adds, copies, renames and removes together with the suite's
        // own.
        List<Project> memberProjects = new ArrayList<Project>();
        if (project != null && project instanceof SuiteProject) {
            SubprojectProvider spp = project.getLookup().lookup(SubprojectProvider.class);
            if (spp != null) {
                Set<?> objs = spp.getSubprojects();
                for (Object obj : objs) {
                    if (!(obj instanceof MakeProject)) {
                        continue;
                    }
                    memberProjects.add((Project)obj);
                }
            }
        }

        // The editor caches each member's configurations in its own lists; nothing reaches the
        // member books until the loop below after the dialog closes.
        MyListEditorPanel configurationsEditor = new MyListEditorPanel(projectDescriptor.getConfs().getConfigurtions(), superiorConfNames, memberProjects);
        
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        outerPanel.add(configurationsEditor, gridBagConstraints);
        
        // The dialog is modal with only an OK button, so setVisible blocks until it closes and the
        // edited lists are read afterwards.
        Object[] options = new Object[]{NotifyDescriptor.OK_OPTION};
        DialogDescriptor dd = new DialogDescriptor(outerPanel,
            getString("CONFIGURATIONS_EDITOR_TITLE"),                            // NOI18N
            true,
            options,
            NotifyDescriptor.OK_OPTION,
            DialogDescriptor.DEFAULT_ALIGN,
            null,
            null);
        DialogDisplayer dialogDisplayer = DialogDisplayer.getDefault();
        
        Dialog dl = dialogDisplayer.createDialog(dd);
        dl.getAccessibleContext().setAccessibleDescription(getString("CONFIGURATIONS_EDITOR_AD")); // NOI18N        
        dl.pack();
        // Width is fixed at 400 pixels; height is the packed preferred height plus 12.
        dl.setSize(new Dimension(400, (int)dl.getPreferredSize().getHeight()+12));        
        dl.setVisible(true);

        // Collect the new configurations and set the default
        Configuration[] editedConfs = configurationsEditor.getListData().toArray(new Configuration[configurationsEditor.getListData().size()]);
        // The active index is the position of the first configuration marked default, or -1 if
        // none is; for [A, B*, C] it is 1, and init receives the whole list with that index.
        int active = -1;
        for (int i = 0; i < editedConfs.length; i++) {
            if (editedConfs[i].isDefault()) {
                active = i;
                break;
            }
        }
        projectDescriptor.getConfs().init(editedConfs, active);
        
        // Collect the new member configurations and set the default
        for (Map.Entry<Project, List<Configuration>> entry : configurationsEditor.getMembers().entrySet()) {
            // Each member project's book is reinitialized the same way from its edited list, with
            // its own first default as the active index.
            ConfigurationBookProvider confBookProvider = entry.getKey().getLookup().lookup(ConfigurationBookProvider.class);
            ConfigurationBook confBook = confBookProvider.getConfigurationBook();

            Configuration[] editedMemberConfs = entry.getValue().toArray(new Configuration[entry.getValue().size()]);
            int activeMember = -1;
            for (int i = 0; i < editedMemberConfs.length; i++) {
                if (editedMemberConfs[i].isDefault()) {
                    activeMember = i;
                    break;
                }
            }
            confBook.getConfs().init(editedMemberConfs, activeMember);
        }
        
        // The rebuild shows renamed, added and removed configurations; toggling visibility makes
        // Swing lay out and repaint the category panel.
        refresh();
        categoryPanel.setVisible(false);
        categoryPanel.setVisible(true);
    }
    
    /**
     * Rebuilds the tree while keeping the user's place: remembers the selected node name and, for
     * an option node, its selected category, replaces the CategoryView with one built from the
     * current book, then reselects the node and restores the category. The project must be a
     * MakeProject. Building the new tree also replaces customizerNodes.
     */
    public void refresh() {
        canCustomize = ((MakeProject)project).canCustomize();

        if (currentCategoryView != null) {
            String selectedNodeName = currentNodeName;
            // The category must be read before the old view is removed, since the old node is
            // discarded with it.
            if (currentNode instanceof PropertyNode) {
                PropertyNode propertyNode = (PropertyNode)currentNode;
                if (propertyNode.getDescription() instanceof OptionCustomizerNode) {
                    currentCategoryID = ((OptionCustomizerNode)propertyNode.getDescription()).getSelectedCategoryID();
                }
            }
            
            categoryPanel.remove(currentCategoryView);
            // Built with no preselection, so its constructor selects the first top-level node and
            // fires the listener; selectNode below then moves to the remembered node, or stays on
            // the first node if the name no longer exists.
            currentCategoryView = new CategoryView(createRootNode(project, projectDescriptor, item, folder), null);
            currentCategoryView.getAccessibleContext().setAccessibleName(NbBundle.getMessage (MakeCustomizer.class, "AN_BeanTreeViewCategories")); // NOI18N
            currentCategoryView.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage (MakeCustomizer.class, "AD_BeanTreeViewCategories")); // NOI18N
            categoryPanel.add(currentCategoryView, fillConstraints);
            if (selectedNodeName != null) {
                currentCategoryView.selectNode(selectedNodeName);
                // An empty or null category ID leaves the option node on its default category.
                if (currentCategoryID != null && !("".equals(currentCategoryID))) {
                    Node[] selectedNodes = currentCategoryView.getSelectedNodes();
                    if (selectedNodes!=null && selectedNodes.length > 0) {
                        Node n = selectedNodes[0];
                        if (n instanceof PropertyNode && ((PropertyNode)n).getDescription() instanceof OptionCustomizerNode) {
                            ((OptionCustomizerNode)((PropertyNode)n).getDescription()).selectCategoryByID(currentCategoryID);
                        }
                    }
                }
            }
        }
        // Toggling visibility makes Swing lay out and repaint the replaced tree.
        categoryPanel.setVisible(false);
        categoryPanel.setVisible(true);
        
        configurationsButton.setEnabled(canCustomize);
    }

    /**
     * Saves in two passes. The first saves every current node. The rebuild can then produce nodes
     * with IDs that did not exist before, when the saved settings change what the tree contains;
     * only those new nodes are saved in the second pass. Example: IDs before {A, B}, after refresh
     * {A, B, C}: only C is saved again.
     */
    public void save() {
        
        for (CustomizerNode node : customizerNodes) {
            node.save();
        }

        List<String> prevNodeIDs = new ArrayList<String>();
        List<CustomizerNode> nodesToSave = new ArrayList<CustomizerNode>();
        
        for (CustomizerNode n : customizerNodes) {
            prevNodeIDs.add(n.getID());
        }
        
        refresh();
        
        // prevNodeIDs is never null; when it is empty, as with no recorded nodes, the second pass
        // saves nothing.
        if (prevNodeIDs != null && !prevNodeIDs.isEmpty()) {
            for (CustomizerNode n : customizerNodes) {
                if (!prevNodeIDs.contains(n.getID())) {
                    nodesToSave.add(n);
                }
            }
        }
        
        for (CustomizerNode node : nodesToSave) {
            node.save();
        }
        
        categoryPanel.setVisible(false);
        categoryPanel.setVisible(true);
    }

    /**
     * Disposes each node of the current build, skipping null entries; nodes from earlier builds
     * replaced by refresh are not in the list.
     */
    public void dispose() {
        for (CustomizerNode node : customizerNodes) {
            if (node != null) {
                node.dispose();
            }
        }
    }

    /** 
     * Implementing the Provider interface
     */
    public HelpCtx getHelpCtx () {
        // Uses HelpCtx.findHelp on the selected PropertyNode, which delegates to the description's
        // help context.
        if (currentConfigurationNode != null) {
            return HelpCtx.findHelp((Node)currentConfigurationNode);
        }
        else {
            return null;
        }
    }
    
        
    //
    // Panels
    //
    
    private MakeCustomizationCustomizerNode createMakeCustomizationNode(MakeConfiguration conf) {
        // The localized name serves as both ID and display name; registering the node lets save()
        // reach its panel.
        String makeCustomizationNodeName = getString("MakeCustomizer.MakeCustomizationNodeName");
        MakeCustomizationCustomizerNode makeCustomizationNode = new MakeCustomizationCustomizerNode(
                makeCustomizationNodeName, 
                makeCustomizationNodeName,
                conf,
                null);
        customizerNodes.add(makeCustomizationNode);

        makeCustomizationNode.setCanCustomize(canCustomize);
        return makeCustomizationNode;
    }
    
    /** Internal class to host the category tree*/
    private class CategoryView extends JPanel implements ExplorerManager.Provider {
        /**
         * Explorer manager whose root is the customizer tree; its "selectedNodes" property changes
         * drive the right-hand content.
         */
        private ExplorerManager manager;
        public BeanTreeView btv;
        private String preselectedNodeName;

        /** Creates a new instance of CategoryView */
        CategoryView(Node rootNode, String preselectedNodeName) {
            // A null or empty name makes addNotify skip its reselection; the constructor's own
            // selectNode still falls back to the first top-level node.
            this.preselectedNodeName = preselectedNodeName;
            manager = new ExplorerManager();
            setLayout(new BorderLayout());
            Dimension size = new Dimension (220, 4);
            btv = new BeanTreeView();
            // Single selection matches the listener, which only looks at the first selected node.
            btv.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            btv.setPopupAllowed(false);
            btv.setRootVisible(true);
            btv.setDefaultActionAllowed(false);
            btv.setMinimumSize(size);
            btv.setPreferredSize(size);
            btv.setMaximumSize (size);
            btv.setDragSource(false);
            // This second call is the one in effect: the root is hidden, so the General node and
            // the per-configuration nodes appear as top-level entries.
            btv.setRootVisible(false);
            
            btv.getAccessibleContext().setAccessibleName(NbBundle.getMessage (MakeCustomizer.class, "AN_BeanTreeViewCategories")); // NOI18N
            btv.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage (MakeCustomizer.class, "AD_BeanTreeViewCategories")); // NOI18N
            
            add(btv, BorderLayout.CENTER);

            // The root is set before the listener is registered, so only the selection made below
            // reaches the listener.
            manager.setRootContext(rootNode);
            ManagerChangeListener managerChangeListener = new ManagerChangeListener();
            manager.addPropertyChangeListener(managerChangeListener);
            
            // Selecting here fires the listener, which shows the first content panel right away.
            selectNode(preselectedNodeName);
            
            
            // Expand the tree
            expandRecursively(rootNode);
        }
        
        /**
         * Depth-first: expands each child and then its descendants, so every branch of the tree
         * ends up expanded.
         */
        private void expandRecursively(Node parentNode) {
            Node[] nodes = parentNode.getChildren().getNodes();
            
            for (int n = 0; n < nodes.length; n++) {
                btv.expandNode(nodes[n]);
                expandRecursively(nodes[n]);
            }
        }

        /* Expands the direct children of the root node */
        private void expandCollapseTree(Node rootNode, BeanTreeView btv) {
            // Expands only the first level under the root.
            Children children = rootNode.getChildren();
            Node[] nodes = children.getNodes();

            for (int i = 0; i < nodes.length; i++) {
                btv.expandNode(nodes[i]);
            }
        }

        public ExplorerManager getExplorerManager() {
            return manager;
        }

        /**
         * Runs when the view becomes part of a displayable hierarchy; re-expands the first level
         * and repeats a non-empty preselection.
         */
        public void addNotify() {
            super.addNotify();
            expandCollapseTree(manager.getRootContext(), btv);
            if (preselectedNodeName != null && preselectedNodeName.length() > 0) {
                selectNode(preselectedNodeName);
            }
        }
        
        /**
         * Recursively finds the child node with the given name.
         */
        private Node findNode(Node pnode, String name) {
            // may find outright ...
            
            Node node = NodeOp.findChild(pnode, name);
            // NodeOp.findChild matches a direct child by its name, which for PropertyNode is the
            // description ID.
            if (node != null) return node;
            
            // or look among the descendants
            
            Children ch = pnode.getChildren();
            // getNodes(true) asks for the complete child list rather than a partial one; the
            // search is depth-first and returns the first match, so with duplicate names the
            // earliest branch wins.
            Node[] nodes = ch.getNodes(true);
            for (int i = 0; i < nodes.length; i++) {                
                Node cnode = findNode(nodes[i], name);
                if (cnode != null) {
                    return cnode;
                }
            }
            return null;
        }

        /**
         * Selects the node with the given name, or the first child of the root when the name is
         * null or not found; a veto from setSelectedNodes is ignored and leaves the selection as
         * it was.
         */
        private void selectNode(String name) {
            Node node = null;
            if (name != null) {
                node = findNode(manager.getRootContext(), name);
            }            
            if (node == null) {
                node = manager.getRootContext().getChildren().getNodes()[0];
            }
            
            if (node != null) {
                try {                    
                    manager.setSelectedNodes(new Node[] { node });
                } catch (Exception e) {}
            }
        }

        /**
         * Returns the manager's current selection, which refresh reads after reselecting a node.
         */
        private Node[] getSelectedNodes()  {
            return manager.getSelectedNodes();
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        // Listen to selection in attach tree and report back to parent
        private class ManagerChangeListener implements PropertyChangeListener {
            /**
             * Handles selection changes: records the node, replaces the content area with the
             * node's panel or a property sheet, returns focus to the tree and updates the help
             * page.
             */
            public void propertyChange(PropertyChangeEvent e) {
                // Only events from this view's own manager count.
                if (e.getSource() != manager)
                    return;
                
                if ("selectedNodes".equals(e.getPropertyName()))  { // NOI18N
                    Node[] nodes = manager.getSelectedNodes();
                    
                    if (nodes != null && nodes.length > 0)  {
                        Node node = nodes[0];
                        currentNodeName = node.getName();
                        currentNodeDisplayName = node.getDisplayName();
                        currentNode = node;

                        // Replace the old customizer by the newly selected
                        if (currentCustomizer != null) {
                            // The previous panel must go first, otherwise both would share the
                            // GridBag cell.
                            customizerPanel.remove(currentCustomizer);
                        }
                        
                        JPanel panel = new JPanel();
                        panel.setLayout(new GridBagLayout());
                        // The cast holds because every node in this tree is created as a
                        // PropertyNode by the constructor or by PropertyNodeChildren.
                        currentConfigurationNode = (PropertyNode)node;
                        
                        // PANEL nodes cache their panel, so selecting the node again shows the
                        // same instance with its unsaved edits.
                        if (currentConfigurationNode.custumizerStyle() == CustomizerNode.CustomizerStyle.PANEL) {
                            JPanel p = currentConfigurationNode.getPanel(project, projectDescriptor);
                            if (p != null) {
                                panel.add(p, fillConstraints);
                            }
                            // The '#' category from the constructor is used once, for the first
                            // PANEL node shown; clearing it keeps later selections from reapplying
                            // it.
                            if (!"".equals(preselectedOptionCategoryID)) {
                                String optionCategoryID = new String(preselectedOptionCategoryID);
                                preselectedOptionCategoryID = "";
                                if (node instanceof PropertyNode && ((PropertyNode)node).getDescription() instanceof OptionCustomizerNode) {
                                    PropertyNode propertyNode = (PropertyNode)node;
                                    if (propertyNode.getDescription() instanceof OptionCustomizerNode) {
                                        OptionCustomizerNode optionNode = (OptionCustomizerNode)propertyNode.getDescription();
                                        optionNode.selectCategoryByID(optionCategoryID);
                                    }
                                }
                            }
                        }
                        else if (currentConfigurationNode.custumizerStyle() == CustomizerNode.CustomizerStyle.SHEET) { 
                            // SHEET nodes get one DummyNode per selected configuration, named
                            // after it, and the PropertySheet shows their sheets.
                            panel.setBorder(new EtchedBorder());
                            PropertySheet propertySheet = new PropertySheet();
                            DummyNode[] dummyNodes = new DummyNode[selectedConfigurations.length];
                            for (int i = 0; i < selectedConfigurations.length; i++) {
                                dummyNodes[i] = new DummyNode(currentConfigurationNode.getSheet(project, projectDescriptor, selectedConfigurations[i]), selectedConfigurations[i].getName());
                            }
                            propertySheet.setNodes(dummyNodes);
                            panel.add(propertySheet, fillConstraints);
                        }
                        
                        // validate and repaint are needed because the child was swapped after the
                        // container was shown.
                        customizerPanel.add(panel, fillConstraints);
                        customizerPanel.validate();
                        customizerPanel.repaint();
                        // Remembered so the next selection can remove it.
                        currentCustomizer = panel;
                        
                        // Focus returns to the tree so keyboard navigation continues after the
                        // content changes.
                        CndUIUtilities.requestFocus(btv);
                        setHelpPage();
                    }
                }
            }
        }
    }

    /**
     * Maps the selected display name to a help context by case-insensitive comparison, first match
     * winning; any other name gets defaultID. Example: "general" selects generalID, while a
     * configuration node such as "Conf: [default]" falls through to defaultID.
     */
    private void setHelpPage() {
        if (dialogDescriptor != null && currentNodeDisplayName != null) {

            if (currentNodeDisplayName.equalsIgnoreCase("General")) { // NOI18N
                dialogDescriptor.setHelpCtx(generalID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("PICkit 2")) {  // NOI18N
                dialogDescriptor.setHelpCtx(pickit2ID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("PICkit 3")) {  // NOI18N
                dialogDescriptor.setHelpCtx(pickit3ID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("Real ICE")) {  // NOI18N
                dialogDescriptor.setHelpCtx(realICEID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("Simulator")) {  // NOI18N
                dialogDescriptor.setHelpCtx(simulatorID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("Loading")) {  // NOI18N
                dialogDescriptor.setHelpCtx(loadingID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("Libraries")) {  // NOI18N
                dialogDescriptor.setHelpCtx(librariesID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("Building")) {  // NOI18N
                dialogDescriptor.setHelpCtx(buildingID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("mpasm (global options)")) {  // NOI18N
                dialogDescriptor.setHelpCtx(mpasmsuiteID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("C18 (global options)")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c18toolchainID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("mpasm") ||  currentNodeDisplayName.equalsIgnoreCase("MPASMWIN")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c18ASID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("mplink") ||  currentNodeDisplayName.equalsIgnoreCase("MPLINK")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c18LDID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("mcc18")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c18ID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("C30 (global options)")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c30toolchainID);             
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic30-as")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c30ASID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic30-ld")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c30LDID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic30-gcc")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c30ID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("C32 (global options)")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c32toolchainID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic32-as")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c32ASID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic32-ld")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c32LDID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("pic32-gcc")) {  // NOI18N
                dialogDescriptor.setHelpCtx(c32ID);    
            } else if (currentNodeDisplayName.equalsIgnoreCase("XC8 global options")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC8GlobalID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("XC8 compiler")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC8CID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("XC8 linker")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC8LINKID); 
            } else if (currentNodeDisplayName.equalsIgnoreCase("XC16 (Global Options)")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC16GlobalID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("xc16-as")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC16ASMID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("xc16-gcc")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC16CID);
            } else if (currentNodeDisplayName.equalsIgnoreCase("xc16-ld")) {  // NOI18N
                dialogDescriptor.setHelpCtx(XC16LINKID);                         
            } else {
                dialogDescriptor.setHelpCtx(defaultID);
            }
        }
    }

    /**
     * Components created in initComponents: categoryPanel hosts the CategoryView and
     * customizerPanel hosts the selected node's content.
     */
    private javax.swing.JPanel categoryPanel;

    private javax.swing.JLabel categoryLabel;

    private javax.swing.JPanel configurationPanel;

    private javax.swing.JPanel propertyPanel;

    private javax.swing.JButton configurationsButton;

    private javax.swing.JPanel customizerPanel;

    /**
     * Item takes precedence over folder; with neither, the tree covers the whole project.
     */
    private Node createRootNode(Project project, ConfigurationBook projectDescriptor, Item item, Folder folder) {
        if (item != null) {
            return createRootNodeItem(project, item);
        }
        if (folder != null) {
            return createRootNodeFolder(project, folder);
        }
        return createRootNodeProject(project, projectDescriptor);
    }
    
    /**
     * Builds one configuration node per configuration for the item, replacing any node that comes
     * back null with a "(bad config)" placeholder; all sit under a hidden "Configuration
     * Properties" root. customizerNodes is reset first so it holds only this build's nodes.
     */
    private Node createRootNodeItem(Project project, Item item) {
        List<CustomizerNode> descriptions = new ArrayList<CustomizerNode>();
        customizerNodes = new ArrayList<CustomizerNode>();
        // Iterates the book in the projectDescriptor field, not a parameter.
        for (Configuration conf : projectDescriptor.getConfs().getConfs()) {
            CustomizerNode node = createConfigurationNode(project, (MakeConfiguration) conf, item, null);
            if (node != null) {
                descriptions.add(node);
            } else {
                descriptions.add(new DummyCustomizerNode("_bad_config", "(bad config) - " + conf.getName()));
            }
        }
        // Put all configurations under on node
        CustomizerNode rootDescription = new CustomizerNode(
                "Configuration Properties", 
                getString("CONFIGURATION_PROPERTIES"), 
                descriptions.toArray(new CustomizerNode[descriptions.size()]));
        return new PropertyNode(rootDescription);
    }

    /**
     * Same shape as the item tree; the item field is passed too, and it is null whenever
     * createRootNode reaches this method.
     */
    private Node createRootNodeFolder(Project project, Folder folder) {
        List<CustomizerNode> descriptions = new ArrayList<CustomizerNode>();
        customizerNodes = new ArrayList<CustomizerNode>();
        for (Configuration conf : projectDescriptor.getConfs().getConfs()) {
            CustomizerNode node = createConfigurationNode(project, (MakeConfiguration) conf, item, folder);
            if (node != null) {
                descriptions.add(node);
            } else {
                descriptions.add(new DummyCustomizerNode("_bad_config", "(bad config) - " + conf.getName()));
            }
        }
        // Put all configurations under on node
        CustomizerNode rootDescription = new CustomizerNode(
                "Configuration Properties",
                getString("CONFIGURATION_PROPERTIES"),
                descriptions.toArray(new CustomizerNode[descriptions.size()]));
        return new PropertyNode(rootDescription);
    }
    
    /**
     * Project tree: a General node first (omitted for a suite project), then one node per
     * configuration with the same placeholder for a null result.
     */
    private Node createRootNodeProject(Project project, ConfigurationBook projectDescriptor) {
        List<CustomizerNode> descriptions = new ArrayList<CustomizerNode>();
        customizerNodes = new ArrayList<CustomizerNode>();
        
        CustomizerNode node = null;

        if (!(project instanceof SuiteProject)) {
            node = createGeneralDescription(project);
            if (node != null) {
                descriptions.add(node);
            }
        }
        
        for (Configuration conf : projectDescriptor.getConfs().getConfs()) {
            node = createConfigurationNode(project, (MakeConfiguration) conf, null, null);
            if (node != null) {
                descriptions.add(node);
            } else {
                descriptions.add(new DummyCustomizerNode("_bad_config", "(bad config) - " + conf.getName()));
            }
        }
        
        // Put all configurations under on node
        CustomizerNode rootDescription = new CustomizerNode(
                "Configuration Properties", 
                getString("CONFIGURATION_PROPERTIES"), 
                descriptions.toArray(new CustomizerNode[descriptions.size()]));
        PropertyNode resultNode = new PropertyNode(rootDescription);
        
        return resultNode;
    }
    
    /**
     * Builds one configuration's node. Children are added in a fixed order: the platform tool
     * (project level, non-inferior configurations only), then Loading, Libraries and Makefile
     * (project level, non-suite, each only if the configuration supports it), then the
     * customization node and language toolchain when language nodes apply. The configuration node
     * itself is not added to customizerNodes.
     */
    private CustomizerNode createConfigurationNode(Project project, MakeConfiguration conf, Item item, Folder folder) {
        ArrayList<CustomizerNode> childNodes = new ArrayList<CustomizerNode>();
        boolean isInferior = conf.isInferior();
        
        // PlatformTool
        if (item ==null && folder == null && !isInferior) {
            CustomizerNode node = createPlatformToolNode(project, conf);
            if (node != null) {
                childNodes.add(node);
                customizerNodes.add(node);
            } else {
                childNodes.add(new DummyCustomizerNode("_bad_platform_tool", "(bad platform tool)"));
            }
        }
        if (item == null && folder == null && !(project instanceof SuiteProject) && conf.canHaveLoadableItem()) {
            childNodes.add(createLoadingNode(project, conf));
        }
        if (item == null && folder == null && !(project instanceof SuiteProject) && conf.isLinkerConfiguration()) {
            childNodes.add(createLibrariesNode(project, conf));
        }
        if (item == null && folder == null && !(project instanceof SuiteProject) && conf.isUserMakefileConfiguration()) {
            childNodes.add(createUserMakefileProjectNode(project, conf));
        }
        
        // Language nodes: never for prebuilt-image configurations; for an item only when its item
        // configuration overrides; never for a folder; otherwise always.
        boolean makeLanguageNodes = false;
        boolean isOverriding = false;

        if (!conf.isPrebuiltImageConfiguration()) {
            makeLanguageNodes = true;

            if (item != null) {
                ItemConfiguration itemConf = item.getItemConfiguration(conf);
                // isOverriding is set whenever an item is given, even if the override flag turns
                // language nodes off.
                makeLanguageNodes = itemConf.getOverriding().getValue();
                isOverriding = true;
            }
            if (folder != null) {
                makeLanguageNodes = false;
            }
        }
            
        // User-makefile configurations get the Makefile node instead of customization and
        // toolchain nodes.
        if (makeLanguageNodes && !conf.isUserMakefileConfiguration()) {
            // MakeConfiguration$Customization
            CustomizerNode customizationNode = createMakeCustomizationNode(conf);
            childNodes.add(customizationNode);
            // LanguageToolchain
            CustomizerNode node = createLanguageToolchainNode(project, conf, item, isOverriding);
            if (node != null) {
                childNodes.add(node);
                customizerNodes.add(node);
            } else {
                childNodes.add(new DummyCustomizerNode("_bad_language_toolchain", "(bad language toolchain)"));
            }
        }
        
        // Return result node
        String displayName = conf.getName();
        // Stays null for non-default configurations, so those show their plain display name.
        String htmlDisplayName = null;
        // Example: the default configuration "default" becomes "Conf: [default]" shown in bold
        // HTML; a non-default "debug" becomes "Conf: debug".
        if (conf.isDefault()) {
            displayName = "[" + displayName + "]";
        }
        displayName="Conf: " + displayName;
        // Show the active configuration in bold
        if (conf.isDefault()) {
            htmlDisplayName = "<html><body><a><b>" + displayName + "</b></a></body></html>";
        }
        // The node type follows the mode: item, then folder, then inferior configuration, else the
        // plain configuration node; all receive the children built above.
        CustomizerNode resultNode = null;
        if (item != null) {
            resultNode = new ItemConfigurationCustomizerNode(
                    conf.getName(),
                    displayName, 
                    conf, 
                    item,
                    controls,
                    childNodes.toArray(
                    new CustomizerNode[childNodes.size()]));
        }
        else if (folder != null) {
            // The folder node receives every item in the folder, as gathered by getAllItemsAsList.
            List<NativeFileItem> items = folder.getAllItemsAsList();
            resultNode = new FolderConfigurationCustomizerNode(
                    conf.getName(),
                    displayName,
                    conf,
                    items, 
                    controls,
                    childNodes.toArray(
                    new CustomizerNode[childNodes.size()]), folder);
        }
        else if (isInferior){
            resultNode = new InferiorConfigurationCustomizerNode(
                    conf.getName(),
                    displayName,
                    conf,
                    controls,
                    childNodes.toArray(
                    new CustomizerNode[childNodes.size()]));
        }
        else {
            resultNode = new ConfigurationCustomizerNode( 
                    conf.getName(),
                    displayName,
                    conf, 
                    controls,
                    childNodes.toArray(
                    new CustomizerNode[childNodes.size()]));
        }
        // Set after construction because it depends on the outer canCustomize at build time.
        resultNode.setCanCustomize(canCustomize);
        resultNode.setHtmlDisplayName(htmlDisplayName);
        return resultNode;
    }
    
    /**
     * Creates the Loading node and registers it so save() reaches its panel.
     */
    private CustomizerNode createLoadingNode(Project project, MakeConfiguration conf) {
        CustomizerNode node = new LoadingCustomizerNode(conf);
        customizerNodes.add(node);
        return node;
    }
    
    /**
     * Creates the Libraries node and registers it for saving.
     */
    private CustomizerNode createLibrariesNode(Project project, MakeConfiguration conf) {
        CustomizerNode node = new LibrariesCustomizerNode(conf);
        customizerNodes.add(node);
        return node;
    }
    
    /**
     * Creates the Makefile node and registers it for saving.
     */
    private CustomizerNode createUserMakefileProjectNode(Project project, MakeConfiguration conf) {
        CustomizerNode node = new UserMakefileProjectCustomizerNode(conf);
        customizerNodes.add(node);
        return node;
    }

    /**
     * Creates the runtime Properties object the tool metadata names by class: loads the class with
     * the thread's context class loader and instantiates it with its no-arg constructor. Returns
     * null when no class name is given or loading or instantiation fails (failures are logged). A
     * PlatformToolContextProperties instance is also tied to this configuration's assembly.
     */
    private Properties createGlobalRuntimeProperties(PlatformToolMeta meta, Project project, MakeConfiguration conf) {
        String className = meta.getRuntimePropertiesClassName();
        if (className != null && !"".equals(className)) {
            Class klass = null;
            try {
                klass = Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (klass == null) {
                return null;
            }
            
            Properties props = null;
            try {
                props = (Properties) klass.newInstance();
            } catch (InstantiationException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IllegalAccessException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (props == null) {
                return null;
            }
            
            // Context properties get the assembly of the configuration
            if ((Object) props instanceof PlatformToolContextProperties) {
                // Without an AssemblyProvider or an assembly for this configuration name, the
                // properties are returned without an assembly.
                AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
                if (provider != null) {
                    Assembly assembly = provider.getAssembly(conf.getName());
                    if (assembly != null) {
                        // The tool's properties read and fill the assembly's tool properties: hand
                        // it these when it has none yet (a tool whose options were never saved).
                        if (assembly.GetToolProperties() == null) {
                            Lookup.getDefault().lookup(AssemblyFactory.class).SetToolProperties(assembly, props);
                        }
                        ((PlatformToolContextProperties)(Object) props).setAssembly(assembly);
                    }
                }
            }
            // The result may be null; createPlatformToolNode passes it on to the metadata either
            // way.
            return props;
        }
        return null;
    }
    
    /**
     * Builds the platform tool node and its children from the tool metadata. The runtime
     * properties decide which child nodes the metadata lists. Returns null when the configuration
     * has no tool metadata, and the caller substitutes a placeholder.
     */
    private CustomizerNode createPlatformToolNode(Project project, MakeConfiguration conf) {
        PlatformToolMeta meta = conf.getPlatformTool().getPlatformTool();
        if (meta == null) {
            return null;
        }
        
        Properties props = createGlobalRuntimeProperties(meta, project, conf);
        
        ArrayList<CustomizerNode> childNodes = new ArrayList<CustomizerNode>();
        List<String> childClassNames = meta.getChildCustomizerNodeClassNames(props);
        List<String> childIDs = meta.getChildCustomizerNodeIDRefs(props);
        List<String> childNames = meta.getChildCustomizerNodeNames(props);
        // The class-name, ID and name lists are read in parallel by index, so the ID and name
        // lists must be at least as long as the class-name list. A child that fails to build
        // becomes a "(bad tool)" placeholder and is not registered.
        for (int n = 0; n < childClassNames.size(); n++) {
            CustomizerNode childNode = createPlatformToolNodeImpl(
                    childClassNames.get(n),
                    childIDs.get(n),
                    childNames.get(n),
                    new ArrayList<CustomizerNode>(),
                    meta.getSignature(childIDs.get(n)),
                    canCustomize,
                    conf,
                    project);
            if (childNode != null) {
                childNodes.add(childNode);
                customizerNodes.add(childNode);
            } else {
                childNodes.add(new DummyCustomizerNode("_bad_platform_tool", "(bad tool)"));
            }
        }
        
        String implClassName = meta.getCustomizerNodeClassName();
        String id = meta.getConfigurationObjectID();
        String name = meta.getCustomizerNodeName();
        // An empty customizer node name falls back to the tool's own name.
        if (name == null || name.length() == 0) {
            name = meta.getName();
        }
        OptionLanguage.Signature sig = meta.getSignature(id);
        return createPlatformToolNodeImpl(implClassName, id, name, childNodes, sig, canCustomize, conf, project);
    }
    
    /**
     * Creates a platform tool option node with ID "<configuration>/<id>"; configuration "default"
     * and id "tool" give "default/tool". A given class name is instantiated through
     * OptionCustomizerNode.createImpl with the context class loader, otherwise the Default
     * implementation is used. Initialization order matters: customizability and configuration are
     * set before the configuration object and option language are initialized.
     */
    private static CustomizerNode createPlatformToolNodeImpl(String implClassName, String id, String name,
            List<CustomizerNode> children, OptionLanguage.Signature sig, boolean canCustomize, MakeConfiguration conf,
            Project project) {
        OptionCustomizerNode node = null;
        if (implClassName != null && implClassName.length() > 0) {
            node = OptionCustomizerNode.createImpl(Thread.currentThread().getContextClassLoader(), implClassName,
                    conf.getName() + "/" + id, name, children.toArray(new CustomizerNode[children.size()]), sig);
        } else {
            node = new PlatformToolCustomizerNode.Default(conf.getName() + "/" + id, name,
                    children.toArray(new CustomizerNode[children.size()]), sig);
        }
        if (node != null) {
            node.setCanCustomize(canCustomize);
            node.setConfiguration(conf);
            node.initializeConfigurationObject();
            node.initializeOptionLanguage(project);
        }
        return node;
    }
    
    /**
     * Builds the language toolchain node and one child per tool listed by the toolchain metadata,
     * with the same parallel-list and placeholder rules as the platform tool node. Returns null
     * when the configuration has no toolchain metadata.
     */
    private CustomizerNode createLanguageToolchainNode(Project project, MakeConfiguration conf, Item item, boolean isOverriding) {
        LanguageToolchainMeta meta = conf.getLanguageToolchain().getToolchainMeta();
        if (meta == null) {
            return null;
        }
        
        ArrayList<CustomizerNode> childNodes = new ArrayList<CustomizerNode>();
        List<String> childClasses = meta.getToolCustomizerNodeClassNames();
        List<String> childIDs = meta.getToolCustomizerNodeIDRefs();
        List<String> childNames = meta.getToolCustomizerNodeNames();
        for (int n = 0; n < childClasses.size(); n++) {
            CustomizerNode childNode = createLanguageToolchainNodeImpl(
                    childClasses.get(n),
                    childIDs.get(n),
                    childNames.get(n),
                    new ArrayList<CustomizerNode>(),
                    meta.getSignature(childIDs.get(n)),
                    canCustomize,
                    conf,
                    item,
                    project);
            if (childNode != null) {
                childNodes.add(childNode);
                customizerNodes.add(childNode);
            } else {
                childNodes.add(new DummyCustomizerNode("_bad_language_tool", "(bad language tool)"));
            }
        }
        
        String nodeClassName = meta.getToolchainCustomizerNodeClassName();
        return createLanguageToolchainNodeImpl(
                nodeClassName,
                meta.getToolchainCustomizerNodeIDRef(),
                meta.getToolchainCustomizerNodeName(),
                childNodes,
                meta.getSignature(meta.getToolchainCustomizerNodeIDRef()),
                canCustomize,
                conf,
                item,
                project);
    }
    
    /**
     * Like the platform tool version but also sets the item, so options can apply per item. Only
     * the reflectively created node gets initializeConfigurationObject and
     * initializeOptionLanguage; the Default node gets customizability, configuration and item
     * only.
     */
    private static CustomizerNode createLanguageToolchainNodeImpl(String implClassName, String id, String name,
            List<CustomizerNode> children, OptionLanguage.Signature sig, boolean canCustomize, MakeConfiguration conf,
            Item item, Project project) {
        if (implClassName != null && implClassName.length() > 0) {
            OptionCustomizerNode node = OptionCustomizerNode.createImpl(Thread.currentThread().getContextClassLoader(),
                    implClassName, conf.getName() + "/" + id, name,
                    children.toArray(new CustomizerNode[children.size()]), sig);
            if (node != null) {
                node.setCanCustomize(canCustomize);
                node.setConfiguration(conf);
                node.setItem(item);
                node.initializeConfigurationObject();
                node.initializeOptionLanguage(project);
            }
            return node;
        }
        OptionCustomizerNode node = new LanguageToolchainCustomizerNode.Default(conf.getName() + "/" + id, name,
                children.toArray(new CustomizerNode[children.size()]), sig);
        if (node != null) {
            node.setCanCustomize(canCustomize);
            node.setConfiguration(conf);
            node.setItem(item);
        }
        return node;
    }
    
    /**
     * Placeholder description using the name as ID and "<name> - not found" as display name, with
     * no children.
     */
    private CustomizerNode createNotFoundNode(String nodeName) {
        return new CustomizerNode(nodeName, nodeName + " - not found", null);
    }

    /**
     * Loading category of one configuration, ID "<configuration>/loading". The panel is created on
     * first display and cached; save writes only when the panel exists, so a node never opened
     * saves nothing.
     */
    private class LoadingCustomizerNode extends CustomizerNode {
        private MakeConfiguration conf;
        private LoadingPanel panel;
        public LoadingCustomizerNode(MakeConfiguration conf) {
            super(conf.getName() + "/loading",  // NOI18N
                    "Loading",
                    new CustomizerNode[0]);
            this.conf = conf;
        }

        public JPanel getPanel(Project project, ConfigurationBook confBook) {
            if (panel == null) {
                // A new empty list is passed here in place of the controls list, and canCustomize
                // is read when the panel is first created.
                panel = new LoadingPanel(project, conf, confBook.getBaseDir(), new ArrayList<>(), canCustomize);
            }
            return panel;
        }

        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }

        public void save() {
            if (panel != null) {
                panel.save();
            }
        }

    }

    /**
     * Libraries category, ID "<configuration>/libraries", with the same create-on-display and
     * save-if-created behavior as Loading.
     */
    private class LibrariesCustomizerNode extends CustomizerNode {
        private MakeConfiguration conf;
        private LibrariesPanel panel;
        public LibrariesCustomizerNode(MakeConfiguration conf) {
            super(conf.getName() + "/libraries",  // NOI18N
                    "Libraries",
                    new CustomizerNode[0]);
            this.conf = conf;
        }

        public JPanel getPanel(Project project, ConfigurationBook confBook) {
            if (panel == null) {
                panel = new LibrariesPanel(project, conf, confBook.getBaseDir(), new ArrayList<>(), canCustomize);
            }
            return panel;
        }

        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }

        public void save() {
            if (panel != null) {
                panel.save();
            }
        }

    }
    
    /**
     * Makefile category for user-makefile configurations, ID
     * "<configuration>/usermakefileproject"; the panel is created on first display and saved only
     * if created.
     */
    private class UserMakefileProjectCustomizerNode extends CustomizerNode {
        private MakeConfiguration conf;
        private UserMakefileProjectsPanel panel;
        
        public UserMakefileProjectCustomizerNode(MakeConfiguration conf) {
            super(conf.getName() + "/usermakefileproject",  // NOI18N
                    "Makefile",
                    new CustomizerNode[0]);
            this.conf = conf;
        }
        
        public JPanel getPanel(Project project, ConfigurationBook confBook) {
            if (panel == null) {
                panel = new UserMakefileProjectsPanel(project, conf, confBook.getBaseDir(), canCustomize);
            }
            return panel;
        }
        
        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }
        
        public void save() {
            if (panel != null) {
                panel.save();
            }
        }
        
    }

    /**
     * Configuration node in folder mode: its panel edits the configuration for all items of the
     * folder.
     */
    private class FolderConfigurationCustomizerNode extends ConfigurationCustomizerNode {
        private List<NativeFileItem> items;
        private Folder folder;
        
        public FolderConfigurationCustomizerNode(
                String name,
                String displayName,
                MakeConfiguration conf,
                List<NativeFileItem> items,
                ArrayList<JComponent> controls,
                CustomizerNode[] children,
                Folder folder) {
            super(name, displayName, conf, controls, children);
            this.items = items;
            this.folder = folder;
        }
        
        /**
         * An empty or null item list yields no panel, so getPanel keeps returning null and the
         * listener adds nothing to the content area.
         */
        public JPanel getPanel(Project project, ConfigurationBook confDesc) {
            if (panel == null) {
                if (items != null && !items.isEmpty()) {
                    panel = new FolderConfigurationPanel(project, confDesc, conf, items, controls, canCustomize, folder);
                }
            }
            return panel;
        }
    }
    
    /**
     * Configuration node in item mode: its panel edits one item's configuration.
     */
    private class ItemConfigurationCustomizerNode extends ConfigurationCustomizerNode {
        private Item item;
        
        public ItemConfigurationCustomizerNode(
                String name,
                String displayName,
                MakeConfiguration conf,
                Item item,
                ArrayList<JComponent> controls,
                CustomizerNode[] children) {
            super(name, displayName, conf, controls, children);
            this.item = item;
        }
        
        /**
         * The panel receives the enclosing customizer through setCustomizer.
         */
        public JPanel getPanel(Project project, ConfigurationBook confDesc) {
            if (panel == null) {
                panel = new ItemConfigurationPanel(project, confDesc, conf, item, controls, canCustomize);
                ((ItemConfigurationPanel)panel).setCustomizer(makeCustomizer);
            }
            return panel;
        }
    }
    
    /**
     * Configuration node for inferior configurations, shown with InferiorConfigurationPanel.
     */
    private class InferiorConfigurationCustomizerNode extends ConfigurationCustomizerNode {
        public InferiorConfigurationCustomizerNode(String name, String displayName, MakeConfiguration conf, ArrayList<JComponent> controls, CustomizerNode[] children) {
            super(name, displayName, conf, controls, children);
        }
        
        public JPanel getPanel(Project project, ConfigurationBook confBook) {
            if (panel == null) {
                panel = new InferiorConfigurationPanel(project, confBook, conf, controls, canCustomize);
            }
            return panel;
        }
    }
    
    /**
     * Base node for a configuration: holds the configuration, the shared controls and a panel
     * created on first display and then reused. It does not override save.
     */
    private class ConfigurationCustomizerNode extends CustomizerNode {
        protected MakeConfiguration conf;
        protected JPanel panel;
        protected ArrayList<JComponent> controls;        
        
        public ConfigurationCustomizerNode(String name, String displayName, MakeConfiguration conf, ArrayList<JComponent> controls, CustomizerNode[] children) {
            super(name, displayName, children);
            this.conf = conf;
            this.controls = controls;
        }
        
        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }
        
        @Override
        public HelpCtx getHelpCtx() {
            // Same help ID string as defaultID in the outer class.
            return new HelpCtx("ID_Project_Properties_Window");
        }
                
        public JPanel getPanel(Project project, ConfigurationBook confDesc) {
            if (panel == null) {
                panel = new ConfigurationPanel(project, confDesc, conf, controls, canCustomize);
            }
            return panel;
        }
    }
    
    /**
     * Per-configuration customization node; created lazily like the others and saved only if its
     * panel was created.
     */
    private class MakeCustomizationCustomizerNode extends CustomizerNode {
        protected MakeConfiguration conf;
        protected MakeCustomizationPanel panel;
        
        public MakeCustomizationCustomizerNode(String name, String displayName, MakeConfiguration conf, CustomizerNode[] children) {
            super(name, displayName, children);
            this.conf = conf;
        }
        
        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }
        
        @Override
        public HelpCtx getHelpCtx() {
            return new HelpCtx("ProjectPropsMPLAB");
        }
                
        public JPanel getPanel(Project project, ConfigurationBook confDesc) {
            if (panel == null) {
                panel = new MakeCustomizationPanel(project, confDesc, conf, canCustomize);
            }
            return panel;
        }
        
        public void save() {
            if (panel != null) {
                panel.save();
            }
        }
    }
    
    /**
     * The General node is registered so save() reaches projectPropPanel; its ID "General" is what
     * the tree searches for when it is preselected by name.
     */
    private CustomizerNode createGeneralDescription(Project project) {
        CustomizerNode node = new GeneralCustomizerNode("General", getString("LBL_Config_General"), null);   // NOI18N
        customizerNodes.add(node);
        node.setCanCustomize(canCustomize);
        return node;
    }

    /** Class to host first node*/
    private class GeneralCustomizerNode extends CustomizerNode {

        public GeneralCustomizerNode(String name, String displayName, CustomizerNode[] children) {
            super(name, displayName, children);
        }

        @Override
        public JPanel getPanel(Project project, ConfigurationBook configurationDescriptor) {
            if (projectPropPanel == null) {
                projectPropPanel = new ProjectPropPanel(project, configurationDescriptor, canCustomize);
            }
            return projectPropPanel;
        }
        
        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }
        
        @Override
        public HelpCtx getHelpCtx() {
            return new HelpCtx("ProjectProperties");
        }

        @Override
        public void save() {
            if (projectPropPanel != null) {
                projectPropPanel.save();
            }
        }
    }

    /**
     * Builds a General node for an item, with ID "GeneralItem".
     */
    private CustomizerNode createGeneralItemDescription(Project project, Item item) {
        return new GeneralItemCustomizerNode(item, "GeneralItem", getString("LBL_Config_General"), null);   // NOI18N
    }

    /** Class to host first node*/
    private class GeneralItemCustomizerNode extends CustomizerNode {

        private Item item;
        
        public GeneralItemCustomizerNode(Item item, String name, String displayName, CustomizerNode[] children) {
            super(name, displayName, children);
            this.item = item;
        }

        @Override
        public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
            // Creating the sheet registers the item's proxy configuration through
            // getItemConfiguration; the node itself shows no sheet.
            MakeCustomizer.this.getItemConfiguration(item, configuration);
            return null;
        }
    }

    private CustomizerNode createGeneralFolderDescription(Project project, Folder folder) {
        // Builds a General node for a folder, reusing the "GeneralItem" ID.
        return new GeneralFolderCustomizerNode(folder, "GeneralItem", getString("LBL_Config_General"), null);   // NOI18N
    }

    /** Class to host first node*/
    private static class GeneralFolderCustomizerNode extends CustomizerNode {

        private Folder folder;
        
        public GeneralFolderCustomizerNode(Folder folder, String name, String displayName, CustomizerNode[] children) {
            super(name, displayName, children);
            this.folder = folder;
        }

        @Override
        public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
            // The sheet comes from the folder's configuration for the given configuration.
            return folder.getFolderConfiguration(configuration).getGeneralSheet();
        }

        public JPanel getPanel(Project project, ConfigurationBook confDesc) {
            return null;
        }
    }

    private CustomizerNode createPackagingDescription() {
        // Packaging node: a SHEET-style description whose sheet comes from each configuration's
        // packaging configuration.
        CustomizerNode node = new PackagingCustomizerNode("Packaging", getString("LBL_PACKAGING_NODE"), null);   // NOI18N
        return node;
    }

    /** Class to host packaging node */
    private class PackagingCustomizerNode extends CustomizerNode {

        public PackagingCustomizerNode(String name, String displayName, CustomizerNode[] children) {
            super(name, displayName, children);
        }

        @Override
        public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
            return ((MakeConfiguration)configuration).getPackagingConfiguration().getGeneralSheet(makeCustomizer);
        }

        @Override
        public HelpCtx getHelpCtx() {
            return new HelpCtx("ProjectPropsPackaging");
        }
    }

    /**
     * Placeholder for a node that could not be built; its ID starts with "_bad_", it is a leaf,
     * and selecting it shows an empty panel. Placeholders are never registered, so save and
     * dispose skip them.
     */
    class DummyCustomizerNode extends CustomizerNode {
        
        public DummyCustomizerNode(String name, String displayName) {
            super(name, displayName, null);
        }
        
        @Override
        public CustomizerStyle customizerStyle() {
            return CustomizerStyle.PANEL;
        }
        
        @Override
        public JPanel getPanel(Project project, ConfigurationBook configDesc) {
            return new JPanel();
        }
    }
    
    /**
     * A null text gives an empty label with default alignment; any other text is centered.
     */
    private JLabel createEmptyLabel(String text) {
        JLabel label;
        if (text == null) {
            label = new JLabel();
        } else {
            label = new JLabel(text);
            label.setHorizontalAlignment(JLabel.CENTER);
        }
        return label;
    }
    
    /**
     * Leaf node that only carries a property sheet, named after its configuration for the
     * PropertySheet; a null sheet leaves the node without one.
     */
    private static class DummyNode extends AbstractNode {
        public DummyNode(Sheet sheet, String name) {
            super(Children.LEAF);
            if (sheet != null)
                this.setSheet(sheet);
            this.setName(name);
        }
    }
    
    /**
     * Tree node wrapping a CustomizerNode description, whose ID becomes the node name used for
     * searching and reselection. Content, style and help all delegate to the description.
     */
    private final class PropertyNode extends AbstractNode implements HelpCtx.Provider {
        private CustomizerNode description;
        private String htmlDisplayName;
        
        public PropertyNode(CustomizerNode description) {
            // A description without children becomes a leaf; otherwise children are created lazily
            // by PropertyNodeChildren. The cast gives both branches of the conditional the type
            // Children.
            super(description.children == null ? Children.LEAF : (Children) new PropertyNodeChildren(description.children));
            this.setName(description.id);
            this.setDisplayName(description.name);
            this.setHtmlDisplayName(description.htmlDisplayName);
            this.setIconBaseWithExtension("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/general.gif"); // NOI18N
            this.description = description;
        }
        
        public void setHtmlDisplayName(String htmlDisplayName) {
            this.htmlDisplayName = htmlDisplayName;
        }

        /**
         * Returning null, as for non-default configurations, makes the tree show the plain display
         * name.
         */
        public String getHtmlDisplayName() {
            return htmlDisplayName;
        }
        
        public CustomizerNode getDescription() {
            return description;
        }
        
        public CustomizerNode.CustomizerStyle custumizerStyle() {
            return description.customizerStyle();
        }
        
        public Sheet getSheet(Project project, ConfigurationBook configurationDescriptor, Configuration configuration) {
            return description.getSheet(project, configurationDescriptor, configuration);
        }
        
        public JPanel getPanel(Project project, ConfigurationBook configurationDescriptor) {
            return description.getPanel(project, configurationDescriptor);
        }
        
        public HelpCtx getHelpCtx() {
            return description.getHelpCtx();
        }
    }
    
    
    /**
     * Lazy children: keys are set when the node is first expanded and cleared when no longer
     * needed, and each description key yields exactly one PropertyNode, so the whole tree is made
     * of PropertyNodes.
     */
    private class PropertyNodeChildren extends Children.Keys<CustomizerNode> {
        private Collection<CustomizerNode> descriptions;

        public PropertyNodeChildren(CustomizerNode[] descriptions) {
            this.descriptions = Arrays.asList(descriptions);
        }

        @Override
        public void addNotify() {
            setKeys(descriptions);
        }

        @Override
        public void removeNotify() {
            setKeys(Collections.EMPTY_LIST);
        }

        @Override
        protected Node[] createNodes(CustomizerNode key) {
            return new Node[] {
                    new PropertyNode(key)
            };
        }
    }

    /**
     * Configuration list editor. When member projects are present, add, copy, rename and remove go
     * to deep variants that also change each member's cached configuration list, matching member
     * configurations to project configurations by name. The caller writes the lists back to the
     * books after the dialog closes.
     */
    private class MyListEditorPanel extends ListEditorPanel<Configuration> {
        
        private JButton deepAddButton;
        private JButton deepCopyButton;
        private JButton deepEditButton;
        private JButton deepRemoveButton;
        
        private List<String> superiorConfNames;
        
        /**
         * Member project to its editable configuration list, filled from each member's book when
         * the editor opens; hasMembers is false when this map is empty.
         */
        private Map<Project, List<Configuration>> memberProjectOntoConfs;
        
        private boolean hasMembers() {
            return memberProjectOntoConfs != null && !memberProjectOntoConfs.isEmpty();
        }
        
        public Map<Project, List<Configuration>> getMembers() {
            return memberProjectOntoConfs;
        }
        
        public MyListEditorPanel(List<Configuration> objects, List<String> superiorConfNames, List<Project> memberProjects) {
            super(objects);
            
            this.superiorConfNames = superiorConfNames;
            memberProjectOntoConfs = new HashMap<Project, List<Configuration>>();
            if (memberProjects != null && !memberProjects.isEmpty()) {
                initMemberConfCache(memberProjects);
            }
            
            setAllowedToRemoveAll(false);
        }
        
        /**
         * Copies each member's configurations into a new list, so additions and removals here
         * leave the member's book untouched until written back.
         */
        private void initMemberConfCache(List<Project> memberProjects) {
            for (Project memberProject : memberProjects) {
                memberProjectOntoConfs.put(memberProject, new ArrayList<Configuration>());
                ConfigurationBookProvider confBookProvider = memberProject.getLookup().lookup(ConfigurationBookProvider.class);
                ConfigurationBook confBook = confBookProvider.getConfigurationBook();
                for (Configuration conf : confBook.getConfs().getConfs()) {
                    memberProjectOntoConfs.get(memberProject).add(conf);
                }
            }
        }

        /**
         * Adds four buttons in positions 1 to 4 (Deep New, Deep Duplicate, Deep Rename, Deep
         * Remove), each wired to its deep action.
         */
        private void addDeepButtons() {
            deepRemoveButton = new JButton("Deep Remove");
            deepRemoveButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    deepRemoveActionPerformed(e);
                }
            });
            addExtraButton(deepRemoveButton, 4);
            
            deepEditButton = new JButton("Deep Rename");
            deepEditButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    deepEditActionPerformed(e);
                }
            });
            addExtraButton(deepEditButton, 3);
            
            deepCopyButton = new JButton("Deep Duplicate");
            deepCopyButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    deepCopyActionPerformed(e);
                }
            });
            addExtraButton(deepCopyButton, 2);
            
            deepAddButton = new JButton("Deep New");
            deepAddButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    deepAddActionPerformed(e);
                }
            });
            addExtraButton(deepAddButton, 1);
        }
        
        /**
         * Distinct names in list order.
         */
        private List<String> getConfNames() {
            List<String> result = new ArrayList<String>();
            for (Configuration conf : this.getListData()) {
                if (!result.contains(conf.getName())) {
                    result.add(conf.getName());
                }
            }
            return result;
        }
        
        /**
         * Distinct names across all member lists; their order follows HashMap iteration and is not
         * stable.
         */
        private List<String> getMemberConfNames() {
            List<String> result = new ArrayList<String>();
            for (List<Configuration> memberConfs : this.memberProjectOntoConfs.values()) {
                for (Configuration memberConf : memberConfs) {
                    if (!result.contains(memberConf.getName())) {
                        result.add(memberConf.getName());
                    }
                }
            }
            return result;
        }
        
        /**
         * Creates a configuration in the host project's book with a new name unique among
         * takenNames.
         */
        private Configuration createNewConf(Project hostProject, List<String> takenNames) {
            return createConf(hostProject, ConfigurationSupport.getUniqueNewName(takenNames));
        }
        
        /**
         * The new configuration copies the configuration type and build working directory of the
         * active (default) configuration; with no default, type 2 and no directory are used. It is
         * created by the host project's own book and its languages are recounted against that
         * book.
         */
        private Configuration createConf(Project hostProject, String newConfName) {
            int type = 2;
            String buildDir = null;
            
            if (this.getActive() != null) {
                type = ((MakeConfiguration)this.getActive()).getConfigurationType().getValue();
                buildDir = ((MakeConfiguration)this.getActive()).getMakefileConfiguration().getBuildCommandWorkingDirValue();
            }
            
            ConfigurationBookProvider confBookProvider = hostProject.getLookup().lookup(ConfigurationBookProvider.class);
            ConfigurationBook confBook = confBookProvider.getConfigurationBook();
            Configuration newConf = confBook.defaultConf(newConfName, type);
            
            if (buildDir != null) {
                ((MakeConfiguration)newConf).getMakefileConfiguration().getBuildCommandWorkingDir().setValue(buildDir);
            }

            ((MakeConfiguration)newConf).reCountLanguages((MakeConfigurationBook)confBook);

            return newConf;
        }
        
        /**
         * One new configuration per member project, all with the same name, so they stay paired by
         * name with the new project configuration.
         */
        private Map<Project, Configuration> createMemberConfs(String newConfName) {
            Map<Project, Configuration> result = new HashMap<Project, Configuration>();
            for (Project memberProject : memberProjectOntoConfs.keySet()) {
                result.put(memberProject, createConf(memberProject, newConfName));
            }
            return result;
        }

        /**
         * Single-project add: creates a uniquely named configuration shaped like the active one
         * and opens the rename dialog; cancelling returns null and the new configuration is
         * dropped.
         */
        public Configuration addAction() {
            if (hasMembers()) {
                return deepAddAction();
            }
            
            String newName = ConfigurationSupport.getUniqueNewName(getConfs());
            
            int type = 2;
            String buildDir = null;
            
            if (this.getActive() != null) {
                type = ((MakeConfiguration)this.getActive()).getConfigurationType().getValue();
                buildDir = ((MakeConfiguration)this.getActive()).getMakefileConfiguration().getBuildCommandWorkingDirValue();
            }
            
            Configuration newconf = projectDescriptor.defaultConf(newName, type);
            
            if (buildDir != null) {
                ((MakeConfiguration)newconf).getMakefileConfiguration().getBuildCommandWorkingDir().setValue(buildDir);
            }
            
            ((MakeConfiguration)newconf).reCountLanguages((MakeConfigurationBook)projectDescriptor);
            
            return editActionImpl(newconf) ? newconf : null;
        }
        
        /**
         * Deep add: the new name must be unique across this project and all members. Example:
         * project {default}, member {default, debug} gives taken names {default, debug}. Member
         * configurations are created with the same name, renamed with the project one in the
         * dialog, and appended to member lists only after OK.
         */
        public Configuration deepAddAction() {
            List<String> takenConfNames = this.getConfNames();
            for (String s : this.getMemberConfNames()) {
                if (!takenConfNames.contains(s)) {
                    takenConfNames.add(s);
                }
            }
            
            Configuration newConf = createNewConf(project, takenConfNames);
            Map<Project, Configuration> newMemberConfs = createMemberConfs(newConf.getName());
            
            if (!deepEditActionImpl(newConf, newMemberConfs)) {
                return null;
            }
            
            for (Map.Entry<Project, Configuration> entry : newMemberConfs.entrySet()) {
                memberProjectOntoConfs.get(entry.getKey()).add(entry.getValue());
            }
            return newConf;
        }
        
        /**
         * Appends the new configuration at the end, selects it, scrolls to it and updates the
         * buttons.
         */
        public void deepAddActionPerformed(ActionEvent e) {
            Configuration newObject = deepAddAction();
            if (newObject == null) {
                return;
            } 
            ArrayList<Configuration> listToAdd = new ArrayList<Configuration> ();
            listToAdd.add(newObject);
            this.isChanged = true;
            
            // The size before appending is the new element's index: with 3 entries the new one
            // lands at index 3.
            int addAtIndex = this.listData.size();
            Vector<Configuration> newListData = new Vector<Configuration> ();
            newListData.addAll(listData);
            newListData.addAll(listToAdd);
            listData = newListData;
            this.setData(listData);
            setSelectedIndex(addAtIndex);
            this.ensureIndexIsVisible(addAtIndex);
            this.checkSelection();
            deepAddButton.requestFocus();
        }
        
        /**
         * Single-project copy: the copy is not default, is marked as no clone, and gets a copy
         * name unique among this list's names.
         */
        public Configuration copyAction(Configuration srcConf) {
            if (hasMembers()) {
                return deepCopyAction(srcConf);
            }
            
            Configuration newConf = srcConf.copy();
            newConf.setDefault(false);
            newConf.setCloneOf(null);
            List<String> takenNames = new ArrayList<String>();
            for (Configuration conf : getListData()) {
                takenNames.add(conf.getName());
            }
            String newUniqueName = ConfigurationSupport.getUniqueCopyName(takenNames, newConf.getName());
            newConf.setName(newUniqueName);
            return newConf;
        }
        
        /**
         * Deep copy: the copy name is unique across the project and every member, and each member
         * holding a configuration with the source's name gets a copy of its first such
         * configuration under the same new name. Members without that name get nothing.
         */
        public Configuration deepCopyAction(Configuration srcConf) {
            Configuration newConf = srcConf.copy();
            newConf.setDefault(false);
            newConf.setCloneOf(null);
            List<String> takenNames = new ArrayList<String>();
            for (Configuration conf : getListData()) {
                takenNames.add(conf.getName());
            }
            for (List<Configuration> memberConfs : memberProjectOntoConfs.values()) {
                for (Configuration memberConf : memberConfs) {
                    if (!takenNames.contains(memberConf.getName())) {
                        takenNames.add(memberConf.getName());
                    }
                }
            }
            
            String newUniqueName = ConfigurationSupport.getUniqueCopyName(takenNames, newConf.getName());
            newConf.setName(newUniqueName);
            
            for (List<Configuration> memberConfs : memberProjectOntoConfs.values()) {
                for (Configuration memberConf : memberConfs) {
                    if (memberConf.getName().equals(srcConf.getName())) {
                        Configuration newMemberConf = memberConf.copy();
                        newMemberConf.setDefault(false);
                        newMemberConf.setCloneOf(null);
                        newMemberConf.setName(newUniqueName);
                        memberConfs.add(newMemberConf);
                        break;
                    }
                }
            }
            
            return newConf;
        }

        /**
         * Copies the selected entry and appends it; out-of-range selections do nothing.
         */
        public void deepCopyActionPerformed(ActionEvent e) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex < 0) {
                return;
            }
            if (selectedIndex >= listData.size()) {
                return;
            }
            Configuration newObject = deepCopyAction(listData.elementAt(selectedIndex));
            if (newObject == null) {
                return;
            }
            this.isChanged = true;
            int addAtIndex = listData.size();
            listData.add(addAtIndex, newObject);
            this.setData (listData);
            setSelectedIndex(addAtIndex);
            deepCopyButton.requestFocus();
            this.checkSelection();
            deepCopyButton.requestFocus();
        }

        /**
         * Single-project removal only moves the default mark: when the removed configuration is
         * default, the first entry becomes default, or the second when the removed one is itself
         * first (compared by identity). Example: [A*, B, C] removing A makes B default.
         */
        public void removeAction(Configuration o) {
            if (hasMembers()) {
                deepRemoveAction(o);
                return;
            }
            
            // if conf is default make some other conf default
            Configuration c = o;
            if (c.isDefault()){
                if (getListData().elementAt(0) == o){
                    getListData().elementAt(1).setDefault(true);
                } else {
                    getListData().elementAt(0).setDefault(true);
                }
            }            
        }
        
        /**
         * Deep removal also drops the first same-named configuration from each member list, then
         * moves the default mark the same way as removeAction.
         */
        public void deepRemoveAction(Configuration o) {
            Configuration c = o;
            for (List<Configuration> memberConfs : memberProjectOntoConfs.values()) {
                for (int i = 0; i < memberConfs.size(); i++) {
                    if (memberConfs.get(i).getName().equals(c.getName())) {
                        memberConfs.remove(i);
                        break;
                    }
                }
            }
            // if conf is default make some other conf default
            if (c.isDefault()){
                if (getListData().elementAt(0) == o){
                    getListData().elementAt(1).setDefault(true);
                } else {
                    getListData().elementAt(0).setDefault(true);
                }
            }            
        }

        /**
         * After removal the selection keeps its index, or steps back one when the last entry was
         * removed. Example: 3 entries, remove index 2 gives 2 entries and selects 1; removing the
         * only entry leaves index -1 and just rechecks the buttons.
         */
        public void deepRemoveActionPerformed(ActionEvent e) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex < 0) {
                return;
            }
            deepRemoveAction(listData.elementAt(selectedIndex));
            this.isChanged = true;
            listData.removeElementAt(selectedIndex);
            this.setData(listData);

            selectedIndex = ((selectedIndex >= listData.size()) ? (selectedIndex - 1) : selectedIndex);
            if (selectedIndex >= 0) {
                this.ensureIndexIsVisible(selectedIndex);
                this.checkSelection(selectedIndex);
                setSelectedIndex(selectedIndex);
            } else {
                this.checkSelection();
            }
            if (deepRemoveButton.isEnabled()) {
                deepRemoveButton.requestFocus();
            } else {
                deepAddButton.requestFocus();
            }            
        }

        /**
         * Clears the default mark on every entry, then sets it on the chosen one, so exactly one
         * is default afterwards.
         */
        public void defaultAction(Configuration o) {
            Vector confs = getListData();
            for (Enumeration e = confs.elements(); e.hasMoreElements(); )
                ((Configuration)e.nextElement()).setDefault(false);
            o.setDefault(true);
        }

        public void editAction(Configuration o) {
            if (hasMembers()) {
                deepEditAction(o);
                return;
            }
            editActionImpl(o);
        }
        
        /**
         * Pairs each member project with its first configuration having the same name as conf,
         * then renames them together; members without that name are left out of the rename.
         */
        public void deepEditAction(Configuration conf) {
            Map<Project, Configuration> memberConfs = new HashMap<Project, Configuration>();
            for (Map.Entry<Project, List<Configuration>> entry : memberProjectOntoConfs.entrySet()) {
                for (Configuration memberConf : entry.getValue()) {
                    if (conf.getName().equals(memberConf.getName())) {
                        memberConfs.put(entry.getKey(), memberConf);
                        break;
                    }
                }
            }
            deepEditActionImpl(conf, memberConfs);
        }
        
        /**
         * Renames the selected entry deeply and redisplays the list at the same selection.
         */
        public void deepEditActionPerformed(ActionEvent e) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex < 0) {
                return;
            }
            if (selectedIndex >= listData.size()) {
                return;
            }

            deepEditAction(listData.elementAt(selectedIndex));

            this.isChanged = true;
            setData(listData);
            setSelectedIndex(selectedIndex);
            deepEditButton.requestFocus();
            checkSelection();
            deepEditButton.requestFocus();
        }

        /**
         * Shows the rename dialog. Cancel returns false; OK with the name unchanged returns true
         * without renaming; otherwise the input is made legal, made unique among this list's names
         * and applied.
         */
        private boolean editActionImpl(Configuration o) {
            // try to edit the item
            Configuration c = o;
            ValidatingInputLine validatingInputLine = new ValidatingInputLine(getString("CONFIGURATION_RENAME_DIALOG_LABEL"), getString("CONFIGURATION_RENAME_DIALOG_TITLE"));
            
            validatingInputLine.setInputText(c.getName());

            DialogDisplayer.getDefault().notify(validatingInputLine);
            if (validatingInputLine.getValue() != NotifyDescriptor.OK_OPTION)
                return false;
            if (c.getName().equals(validatingInputLine.getInputText())) {
                return true;
            }
            String suggestedName = ConfigurationSupport.makeNameLegal(validatingInputLine.getInputText());
            String name = ConfigurationSupport.getUniqueName(getConfs(), suggestedName);
            c.setName(name);
            return true;
        }
        
        /**
         * Returns false on cancel and true otherwise; the member renames happen only when the name
         * changed.
         */
        private boolean deepEditActionImpl(Configuration conf, Map<Project, Configuration> memberConfs) {
            // The entered name is not necessarily unique, hence still have to check it for uniqueness.
            
            ValidatingInputLine validatingInputLine = new ValidatingInputLine(getString("CONFIGURATION_RENAME_DIALOG_LABEL"), getString("CONFIGURATION_RENAME_DIALOG_TITLE"));
            
            validatingInputLine.setInputText(conf.getName());
            validatingInputLine.setMemberConfNames(getMemberConfNames());
            
            DialogDisplayer.getDefault().notify(validatingInputLine);
            if (validatingInputLine.getValue() != NotifyDescriptor.OK_OPTION) {
                return false;
            }

            if (conf.getName().equals(validatingInputLine.getInputText())) {
                return true;
            }
            
            // Uniqueness is checked against the project list only; clashes with member names are
            // resolved in the loop below.
            String newLegalName = ConfigurationSupport.makeNameLegal(validatingInputLine.getInputText());
            String newUniqueName = ConfigurationSupport.getUniqueName(getConfs(), newLegalName);
            
            conf.setName(newUniqueName);
            
            // Now rename all members that should be renamed, fix all members that need fixing
            
            for (List<Configuration> otherMemberConfs : memberProjectOntoConfs.values()) {
                
                // Per member, the taken names are the project's names plus that member's own
                // names.
                List<String> takenNames = new ArrayList<String>();
                for (Configuration otherConf : this.getListData()) {
                    if (!takenNames.contains(otherConf.getName())) {
                        takenNames.add(otherConf.getName());
                    }
                }
                for (Configuration otherMemberConf : otherMemberConfs) {
                    if (!takenNames.contains(otherMemberConf.getName())) {
                        takenNames.add(otherMemberConf.getName());
                    }
                }
                
                // Frees the new name in each member: the first member configuration that already
                // bears it is renamed to another unique name. The paired member configurations
                // still carry the old name here, so they are not moved. Example: renaming
                // "default" to "debug" while a member has both; its "debug" is renamed away, then
                // its "default" becomes "debug" below.
                for (Configuration otherMemberConf : otherMemberConfs) {
                    if (otherMemberConf.getName().equals(newUniqueName)) {
                        String anotherUniqueName = ConfigurationSupport.getUniqueName(takenNames, otherMemberConf.getName());
                        otherMemberConf.setName(anotherUniqueName);
                        break;
                    }
                }
            }
            
            // Only then do the paired member configurations take the new name.
            for (Configuration memberConf : memberConfs.values()) {
                memberConf.setName(newUniqueName);
            }

            return true;
        }
        
        public String getListLabelText() {
            return getString("CONFIGURATIONS_LIST_NAME");     // NOI18N
        }

        public char getListLabelMnemonic () {
            return getString("CONFIGURATIONS_LIST_MNE").charAt(0);// NOI18N
        }
        
        /**
         * Snapshot array of the current list entries.
         */
        public Configuration[] getConfs() {
            return getListData().toArray(new Configuration[getListData().size()]);
        }
        
        /**
         * First configuration marked default, or null when none is.
         */
        public Configuration getActive() {
            Configuration[] confs = getConfs();
            Configuration active = null;
            for (int i = 0; i < confs.length; i++) {
                if (confs[i].isDefault()) {
                    active = confs[i];
                    break;
                }
            }
            return active;
        }

        /** Check the selection and disable buttons that should be disabled
        */
        protected void checkSelection() {
            // After the base checks, the Default button is disabled when the selected entry is
            // already the default.
            super.checkSelection();
            int i = getSelectedIndex();
            if (i < 0) {
                return;
            }
            Configuration conf = getListData().get(i);
            getDefaultButton().setEnabled(!conf.isDefault());
        }
        
        /**
         * Rename input dialog that revalidates on each text change; its messages only inform and
         * never block OK.
         */
        private class ValidatingInputLine extends NotifyDescriptor.InputLine implements DocumentListener {
            
            private List<String> memberConfNames = new ArrayList<String>();
            
            void setMemberConfNames(List<String> memberConfNames) {
                this.memberConfNames = memberConfNames;
            }
            
            public ValidatingInputLine(String label, String title) {
                super(label, title);
                // The notification line must exist before validate calls
                // getNotificationLineSupport; textField is InputLine's text field.
                createNotificationLineSupport();
                // register listener to fire validation
                textField.getDocument().addDocumentListener(this);
            }
            
            public void changedUpdate(DocumentEvent e) {
                validate();
            }

            public void insertUpdate(DocumentEvent e) {
                validate();
            }

            public void removeUpdate(DocumentEvent e) {
                validate();
            }
            
            /**
             * Computes the name the rename would actually apply (made legal, then unique among the
             * project's names) and warns when members have a configuration with that name;
             * otherwise it notes when the name matches a suite configuration.
             */
            private void validate() {
                NotificationLineSupport nls = this.getNotificationLineSupport();
                nls.clearMessages();
                String suggestedName = ConfigurationSupport.makeNameLegal(this.getInputText());
                String name = ConfigurationSupport.getUniqueName(getConfs(), suggestedName);
                if (memberConfNames.contains(name)) {
                    nls.setWarningMessage("Member-project configurations will be renamed.");
                } else if (superiorConfNames.contains(name)) {
                    nls.setInformationMessage("This configuration will be bound to a composite-project configuration.");
                }
            }
        }
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // I18N
    //
    // Get localized string

    private String getString(String s) {
	// The resource bundle is loaded on first use and cached.
	if (bundle == null) {
	    bundle = NbBundle.getBundle(MakeCustomizer.class);
        }
	return bundle.getString(s);
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Proxy configuration item configuration
    private static class ProxyItemConfiguration extends ItemConfiguration {
        /**
         * Built from the item's current item configuration for the given configuration, through
         * ItemConfiguration's constructor that takes another item configuration.
         */
        private ProxyItemConfiguration(Configuration configuration, Item item) {
            super(item.getItemConfiguration(configuration));
        }
    }
}

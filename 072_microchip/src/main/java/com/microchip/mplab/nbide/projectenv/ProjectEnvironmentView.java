package com.microchip.mplab.nbide.projectenv;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.HeaderConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PluginBoardConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.loader.LoadNotification;
import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.data.DataMemoryStats;
import com.microchip.mplab.nbide.projectenv.data.DataSheetFinder;
import com.microchip.mplab.nbide.projectenv.memory.ObserverControlPointStore;
import com.microchip.mplab.nbide.projectenv.memory.ObserverDebugger;
import com.microchip.mplab.nbide.projectenv.memory.ObserverLoader;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeBase;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeDevice;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeLanguageTool;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeMemory;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeResources;
import com.microchip.mplab.nbide.projectenv.model.BranchNodeTools;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;
import com.microchip.mplab.nbide.projectenv.resource.UIUtils;
import com.microchip.mplab.nbide.projectenv.ui.DashboardFileChooser;
import com.microchip.mplab.nbide.projectenv.ui.DlgSelectDataSheet;
import com.microchip.mplab.nbide.projectenv.ui.DlgSimPeripherals;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.FormatFlagsConversionMismatchException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ui.CustomizerProvider;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * ProjectEnvironmentView component "Dashboard".
 * <p>
 * Top component which displays the environment of the hot project.
 */
@TopComponent.Description(preferredID = "ProjectEnvironmentView", iconBase = "com/microchip/mplab/nbide/projectenv/resource/penv.gif", persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED)
@TopComponent.Registration(mode = "navigator", openAtStartup = true)
@ActionID(category = "Window", id = "com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView")
@ActionReference(path = "Menu/Window")
@TopComponent.OpenActionRegistration(displayName = "#CTL_ProjectEnvironmentView", preferredID = "ProjectEnvironmentView")
public final class ProjectEnvironmentView extends TopComponent implements PropertyChangeListener{
    private final boolean m_bUSE_DEFAULT_RENDER = false;  //define to remove custom renderer for JTree
    private final String  strEMPTY = "";
    private Assembly m_Assembly;
    private String m_ProjectName = strEMPTY; // currently selected project
    private String m_PrjFileObjectName = strEMPTY; // project path which files are relative to;
    private MakeConfigurationBook m_MakeConfBook; //configuration Book
    private PropertiesConfiguration m_PropsConfig; //Properties Configuration
    private String m_ActiveConfigName; // active configuration name "default"
    private String m_PlatformToolName; // active Platform Tool e.g. PKOB, SIMULATOR
    private String m_DebugToolName = strEMPTY; // human readable name e.g. MPLAB PKOB, MPLAB SIM
    private String m_ltcName = strEMPTY; // Language tool chain name
    private String m_ltcCompilerHelpPath  = strEMPTY;  // full path to Compiler help
    private String m_ltcCompilerOptimizeLevel  = strEMPTY;  // Compiler optimization level
    private String m_ltcLicenseSource = strEMPTY; // compiler license source
    private String m_ltcBestOwnedLicense = strEMPTY; // compiler license
    private String m_ltcPreferredLicense = strEMPTY; // compiler license
    private String m_mcHeaderConfig = strEMPTY; // language header
    private String m_mcPluginBoardConfig = strEMPTY; // plugin board
    private DefaultTreeModel m_TreeModel;
    private BranchNodeBase m_RootNode;
    public DataAssembly m_AssyData;
    boolean m_bDebugRun;
    // built in loader listeners
    private LoadNotification m_LoadNotification;
    private ObserverLoader m_ObserverLoader;
    // break point listeners
    private Debugger m_Debugger;
    private ObserverDebugger m_ObserverDebugger;
    // control point store observers
    private ControlPointMediator m_cpm;
    private ObserverControlPointStore m_ObserverCPStore;
    // Output window Message Mediator
    private MessageMediator m_MessageMed;
    private int MessageAction = 5;
    private Color OutputWinMsgColor = Color.BLACK;
    private Color OutputWinDftColor = Color.BLACK;
    private Color OutputWinHdrColor = Color.BLUE;
    private String WindowTitle;
    // Tool Status Flags
    private boolean m_bRefreshButton;
    // State Flags
    private BranchNodeDevice m_BranchNodeDevice;
    private BranchNodeTools m_BranchNodeTools;
    private BranchNodeResources m_BranchNodeResources;
    // datasheet location results from dialog
    private  boolean m_bDataSheetLocationOK = false;
    private  boolean m_bLocalDataSheet;
    private  boolean m_bHTTPDownload;
    private  boolean m_bProductPage;
    // last datasheet location path
    static String m_LastPath = ".";
    // popup menu
    protected ProjectEnvironmentPopup m_Popup;
    // debug tool status
    Collection<Debugger.ProjectStatusInfo> projectStatusInfo;

    // initTreeTable runs in a worker threads task, not in EDT
    private final RequestProcessor rpThread = new RequestProcessor("DataAssembly Thread", 5);
    private RequestProcessor.Task taskDbgTool;

    // Async thread for jButton_DataSheetActionPerformed()
    private RequestProcessor rpDataSheetThread = new RequestProcessor("DataSheetFinder Thread", 6);
    private final Object DispatchDataSheetTask = new Object(); // prevent runDataSheetFinder() interleaved execution

    // Async thread for jButton_CompilerHelpActionPerformed()
    private RequestProcessor rpCompilerHelpThread = new RequestProcessor("CompilerHelp Thread", 7);
    private final Object DispatchCompilerHelpTask = new Object(); // prevent runHelpFileLocator() interleaved execution

    // Async thread for initTreeTableRP()
    private RequestProcessor rpCreateNodesThread = null;
    private final Object DispatchCreateNodeTask = new Object(); // prevent createNodes interleaved execution

    private MouseListener m_ml;

    private static ProjectEnvironmentView instance;

    private static final String PREFERRED_ID = "ProjectEnvironmentView";

    private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    ImageIcon SWBP_Enabled;
    ImageIcon SWBP_Disabled;
    
    public ProjectEnvironmentView() {
        initComponents();
        WindowTitle = NbBundle.getMessage(ProjectEnvironmentView.class, "CTL_ProjectEnvironmentView");
        setName(WindowTitle);
        setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "HINT_ProjectEnvironmentView"));

        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        ToolTipManager.sharedInstance().registerComponent(jTree1);

        // put up UI icons
        SWBP_Enabled = UIUtils.createImageIcon("resource/SWBP_Enabled.png");
        SWBP_Disabled = UIUtils.createImageIcon("resource/SWBP_Disabled.png");

        // define a renderer
        if( !m_bUSE_DEFAULT_RENDER ) {
            jTree1.setCellRenderer( new PEVTreeRenderer() );
        }
        // Create our popup menu around this treebox
        m_Popup = new ProjectEnvironmentPopup(jTree1, this);
        jTree1.setDragEnabled(false);
        jTree1.setEditable(false);

        // Default Node is "Select Project"
        String strNode = BundleStrings.getBundleString( "LBL_SelectProject", "Select Project." );
        m_RootNode = new BranchNodeBase(strNode);
        m_TreeModel = new DefaultTreeModel(m_RootNode);
        jTree1.setModel(m_TreeModel);
    }

    /**
     * Obtain the ProjectEnvironmentView instance.
     */
    public static synchronized ProjectEnvironmentView getDefault() {
        if (instance == null) {
            instance = new ProjectEnvironmentView();
        }
        return instance;
    }

    /**
     * Obtain the ProjectEnvironmentView instance by {@link org.openide.windows.WindowManager}.
     */
    public static synchronized ProjectEnvironmentView findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(ProjectEnvironmentView.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ProjectEnvironmentView) {
            return (ProjectEnvironmentView) win;
        }
        Logger.getLogger(ProjectEnvironmentView.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Only persisted if it was open when the IDE closed.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    public void componentOpened() {
        setRequestFocusEnabled(true);

        // The listeners registered here are removed in componentClosed(), so opening and closing
        // must stay paired to avoid duplicate notifications.
        HotProject.addPropertyChangeListener(this);

        // obtain the load notification interface
        m_LoadNotification = Lookup.getDefault().lookup(LoadNotification.class);
        if( m_LoadNotification instanceof LoadNotification) {
            m_ObserverLoader = new ObserverLoader(this);
            if (m_ObserverLoader instanceof ObserverLoader) {
                m_LoadNotification.Attach(m_ObserverLoader, this);
            }
        }

        m_MessageMed = Lookup.getDefault().lookup(MessageMediator.class);
        // find the currently hot project
        queryHotProject();
    }

    @Override
    public void componentClosed() {
        // the object no longer listens to HotProject changes
        HotProject.removePropertyChangeListener(this);
        // free up the built in loader notifications
        if( m_LoadNotification instanceof LoadNotification) {
            if (m_ObserverLoader instanceof ObserverLoader) {
                m_LoadNotification.Detach(m_ObserverLoader, this);
            }
            m_LoadNotification = null;
            m_ObserverLoader = null;
        }
        // remaining use adds in here.
        deInit();
    }

    void writeProperties(java.util.Properties p) {
        // version the settings
        p.setProperty("version", "1.0");
        p.setProperty("datasheetpath", m_LastPath );
    }

    void readProperties(java.util.Properties p) {
        p.getProperty("version");
        // If the property is absent this sets null. SyncHotProjectData() and
        // chooseLocalDataSheet() replace a null with the project path.
        m_LastPath = p.getProperty("datasheetpath");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }


    /**
     * Method that handles changes to the "hot" project property (switching between any of the open IDE projects)
     * @param evt 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if( evt instanceof PropertyChangeEvent ) {
            // If there is new hotProject different than before
            // initialize the component state as per new Project
            String hot = evt.getPropertyName();
            // Only hot project and hot configuration changes trigger a resync. Other HotProject
            // properties are ignored.
            if (hot instanceof String &&
                    (hot.equals("hot.project")
                    || hot.equals("hot.configuration"))) {
                Object obj = evt.getSource();
                if (obj instanceof HotProject) {
                    Project hotProj = ((HotProject) obj).getHotProject();
                    // initialize the component state as per new Project
                    SyncHotProjectData(hotProj, hot);
                }
            }
        }
    }

    public void deInit(){
        // Stop control point store observers(s)
        if( m_cpm instanceof ControlPointMediator && m_ObserverCPStore instanceof ObserverControlPointStore ){
            m_cpm.getControlPointStore().removeObserver(m_ObserverCPStore);
        }
        m_cpm = null;
        m_ObserverCPStore = null;
        
        // release the data assembly
        if( m_AssyData instanceof DataAssembly ){
            m_AssyData.deInit();
        }
        m_AssyData = null;
        
        // break point observers(s)
        if( m_Debugger instanceof Debugger ){
            if( m_ObserverDebugger instanceof ObserverDebugger ){
                m_Debugger.Detach(m_ObserverDebugger, this);
            }
            m_ObserverDebugger = null;
        }
        m_Debugger = null;

        //remove double click mouse  listener
        if( m_ml instanceof MouseListener ){
            jTree1.removeMouseListener( m_ml );
        }   
    }


    public void queryHotProject(){
        // obtain the currently selected "hot" project
        Project hotProj = HotProject.getProject();
        // An empty event name never matches "hot.project", so the early exit for an unchanged
        // Assembly is skipped and a rebuild is forced.
        String noEvent = new String();
        // initialize the component state as per current Project
        SyncHotProjectData(hotProj, noEvent);
    }

    /**
     * Method that obtains a copy of the currently hot or active project
     * <p>
     * @param hotProj is the current active project
     */
    private boolean SyncHotProjectData(Project hotProj, String strEvent ){

        if( hotProj  == null ){
            // no project is present
            return false;
        }

        // get the project interfaces

        if( hotProj instanceof MakeProject || hotProj instanceof SuiteProject ) {

            // FIND THE LOADER INTERFACES

            AssemblyProvider assemblyProvider = hotProj.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                Assembly currentAssembly = assemblyProvider.getAssembly();
                // The same Assembly on a "hot.project" event means nothing has changed, and
                // rebuilding would only redraw identical data. A "hot.configuration" event, or the
                // empty event from queryHotProject(), still falls through, because configuration
                // data may differ for the same Assembly.
                if( currentAssembly != null && (currentAssembly).equals(m_Assembly) ){
                    // Early detect of no work to do.
                    // We do not want to recreate nodes table with the same old data twice.
                    if( strEvent.equals("hot.project")  ){
                        return false;
                    }
                }
                else if( currentAssembly instanceof Assembly ){
                    // fall thru for new setup
                    m_Assembly = currentAssembly;
                    deInit(); //m_cpm, m_ObserverCPStore, m_AssyData, m_Debugger, m_ObserverDebugger, m_ml
                    m_Debugger = m_Assembly.getLookup().lookup(Debugger.class);
                    if( m_Debugger instanceof Debugger ){
                        // this is the Dashboard working object
                        // register it with the bp stuff for all breakpoint change notification
                        m_ObserverDebugger = new ObserverDebugger(this);
                        if( m_ObserverDebugger instanceof ObserverDebugger ){
                            m_Debugger.Attach(m_ObserverDebugger, this);
                        }
                    }

                    m_cpm = m_Assembly.getLookup().lookup(ControlPointMediator.class);
                    if ( m_cpm instanceof ControlPointMediator ){
                        // get user called forced update
                        m_ObserverCPStore = new ObserverControlPointStore(this);
                        // A NullPointerException here is swallowed, and m_ObserverCPStore stays
                        // set even though it was never added.
                        try{
                            m_cpm.getControlPointStore().addObserver(m_ObserverCPStore);
                        }
                        catch(NullPointerException ex){
                        }
                    }
                }
            }


            String str = m_PrjFileObjectName;
            String strPjtName = m_ProjectName;

            // get name for the selected project
            ProjectInformation projectInfo = hotProj.getLookup().lookup(ProjectInformation.class);
            if( projectInfo instanceof ProjectInformation ) {
                strPjtName = projectInfo.getName();
                Project pjt = projectInfo.getProject();
                if ( pjt instanceof Project ){
                    FileObject fo = pjt.getProjectDirectory();
                    if ( fo instanceof FileObject ){
                        m_PrjFileObjectName =  fo.getPath();
                    }
                }
            }
            // If the project has changed
            if( m_LastPath != null && !m_LastPath.isEmpty() ){
                // Keep m_LastPath iff it is in path to the current project
                if( m_PrjFileObjectName != null && -1 == m_LastPath.indexOf(m_PrjFileObjectName)){
                    m_LastPath = m_PrjFileObjectName;
                }
            }
            else{
                // Init with the current project file object name
                m_LastPath = m_PrjFileObjectName;
            }
            m_ProjectName = strPjtName;

            // common tool names
            m_DebugToolName = "Unknown" ;
            m_ltcPreferredLicense = strEMPTY;
            m_ltcBestOwnedLicense = strEMPTY;
            m_ltcLicenseSource = strEMPTY;
            m_ltcCompilerOptimizeLevel = strEMPTY;
            m_mcHeaderConfig = strEMPTY;
            m_mcPluginBoardConfig = strEMPTY;
            m_ltcName = strEMPTY;
            m_MakeConfBook = null; //configuration descriptor
            m_PropsConfig = null;

            // Find theConfiguration Book Provider where active configuration created
            ConfigurationBookProvider confBookProvider = hotProj.getLookup().lookup(ConfigurationBookProvider.class);
            // Get the descriptor associated with each configuration
            m_MakeConfBook = confBookProvider.getConfigurationDescriptor();

            if (m_MakeConfBook instanceof MakeConfigurationBook) {
                // get the essential debug tool display name and platform tool
                MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();
                if( makeCfg instanceof MakeConfiguration ) {
                    PlatformToolConfiguration ptc = makeCfg.getPlatformTool();
                    if( ptc instanceof PlatformToolConfiguration ) {
                        m_DebugToolName = ptc.getDisplayName();
                        // NB.getPlatformToolName() - is a very long name e.g. com.microchip.mplab.nbide.embedded.launch.mplabicd2Launcher
                        StringConfiguration platformToolConfig = ptc.getPlatformToolName();
                        m_PlatformToolName = platformToolConfig.getValue();
                    }

                    // get name to state machine property
                    m_ActiveConfigName = makeCfg.getName();

                    // find the properties that hold builder and hex file options
                    String current = makeCfg.getPlatformTool().getValue();
                    if (current instanceof String) {
                        ConfigurationAuxObject auxConf = makeCfg.getAuxObject(current);
                        if (auxConf instanceof ConfigurationAuxObject) {
                            m_PropsConfig = (PropertiesConfiguration) auxConf;
                        }
                    }
                    // Find Compilers Header file option
                    HeaderConfiguration hdrCfg = makeCfg.getHeader();
                    if( hdrCfg instanceof  HeaderConfiguration){
                        m_mcHeaderConfig = hdrCfg.getDisplayName();
                    }
                    // Find Plugin Board COnfiguration
                    PluginBoardConfiguration pluginCfg = makeCfg.getPluginBoard();
                    if( pluginCfg instanceof PluginBoardConfiguration ){
                        m_mcPluginBoardConfig = pluginCfg.getName();
                    }
                    // compiler help is specific to language tool
                    jButton_CompilerHelp.setEnabled(true);
                    LanguageToolchainConfiguration ltc = makeCfg.getLanguageToolchain();
                    if( ltc instanceof LanguageToolchainConfiguration ){
                        m_ltcName = ltc.getDisplayName();
                        
                        // Toolchain names containing "XC" select an option book: XC16 uses C30,
                        // XC8 uses HI-TECH-COMP, and any other XC name uses C32. The first match
                        // wins, and XC16 is tested before XC8.
                        if( -1 != m_ltcName.indexOf("XC", 0) ){
                            String optionID =  "optimization-level";
                            String optionBookID = "C32";

                            boolean bXC8 = false;
                            boolean bXC16 = false;
                            if( -1 != m_ltcName.indexOf("XC16", 0) ){
                                bXC16 = true;
                                optionBookID = "C30";
                            }
                            else if( -1 != m_ltcName.indexOf("XC8", 0) ){
                                bXC8 = true;
                                optionBookID = "HI-TECH-COMP";
                            }

                            Project project = m_MakeConfBook.getProject();
                            if( !bXC8 ){
                                // get combined C/C++ optimization for gcc compilers
                                Object levelOption = EmbeddedProjectSupport.getSynthesizedOption(project, optionBookID, optionID, null);
                                if( levelOption instanceof String && !((String) levelOption).isEmpty() ){
                                    // e.g. -O3
                                    String gcc = (String) levelOption;
                                    // Strip unwanted tokens
                                    int index = gcc.indexOf("-");
                                    // Only a leading dash is stripped. For example, "-O3" becomes
                                    // "O3", giving "gcc O3", and a lone "-" is left as it is.
                                    if( 0 == index && gcc.length() > 1 ){
                                        gcc = gcc.substring(1);
                                    }
                                    m_ltcCompilerOptimizeLevel = "gcc "; // gcc C Space
                                    m_ltcCompilerOptimizeLevel += gcc;
                                }
                                // C++ optimization, not for xc16 compilers
                                if( !bXC16 ){
                                    optionBookID = "C32CPP";
                                    levelOption = EmbeddedProjectSupport.getSynthesizedOption(project, optionBookID, optionID, null);
                                    if( levelOption instanceof String && !((String) levelOption).isEmpty() ){
                                        // e.g. -O3
                                        String gccPlus = (String) levelOption;
                                        // Strip unwanted tokens
                                        int index = gccPlus.indexOf("-");
                                        if( 0 == index && gccPlus.length() > 1 ){
                                            gccPlus = gccPlus.substring(1);
                                        }
                                        m_ltcCompilerOptimizeLevel += " gcc++ "; // gcc C Space
                                        m_ltcCompilerOptimizeLevel += gccPlus;
                                    }
                                }
                            }
                            else{
                                // get optimization level for HiTech compilers
                                Object levelOption = EmbeddedProjectSupport.getSynthesizedOption(project,
                                        optionBookID, "optimization-speed", null);
                                
                                if( levelOption instanceof String && !((String) levelOption).isEmpty() ){
                                    // HI-TECH options are flags. "true" in any letter case means
                                    // speed, and any other non-empty value means space. For
                                    // example, speed=true and debug=TRUE give "+speed +debug ".
                                    if( 0 == ((String) levelOption).compareToIgnoreCase("true") ){
                                        m_ltcCompilerOptimizeLevel = "+speed ";
                                    }
                                    else{
                                        m_ltcCompilerOptimizeLevel = "+space ";
                                    }                        
                                }
                                levelOption = EmbeddedProjectSupport.getSynthesizedOption(project,
                                        optionBookID, "optimization-debug", null);
                                
                                if( levelOption instanceof String && !((String) levelOption).isEmpty() ){
                                    if( 0 == ((String) levelOption).compareToIgnoreCase("true") ){
                                        m_ltcCompilerOptimizeLevel += "+debug ";
                                    }
                                }
                            }
                        }
                        LanguageToolchain lt = ltc.getToolchain();
                        if( lt instanceof LanguageToolchain ){
                            try {
                                m_ltcCompilerHelpPath = lt.getHelpFile();
                            }
                            catch( Exception ex ){
                                System.err.println("ILicensingInfoProvider throw.");
                            }
                        }
                    }
                    if( m_ltcCompilerHelpPath == null || "".equalsIgnoreCase(m_ltcCompilerHelpPath)){
                        jButton_CompilerHelp.setEnabled(false);
                    }
                }
            }
        }
        // Assemble the tree
        initTreeTableRP();
        return true;
    }

    void setupTreeDoubleclick(){
        // remove old listener
        if( m_ml instanceof MouseListener ){
            jTree1.removeMouseListener( m_ml );
            m_ml = null;
        }
        // tree double clicks
        // First left mouse click does selection if any, then click again to get descendents
        m_ml = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if( e.getClickCount() == 2){
                    // Double click left mouse button
                    int selRow = jTree1.getRowForLocation(e.getX(), e.getY());
                    // Row 0 is the root, which shows the project name. Double-clicking it opens
                    // the project properties.
                    if( selRow == 0 ){ // root row double clicked
                        // bring up project properties
                        ActionEvent evt = null;
                        jButton_ProjectPropertiesActionPerformed(evt);
                    }
                    else{
                        boolean bHandled = false;
                        TreePath selPath = jTree1.getPathForLocation(e.getX(), e.getY());
                        if( selPath instanceof TreePath ){
                            // BUG: these cast appear to crash
                            try{
                                Object obj = selPath.getLastPathComponent();
                                if( obj instanceof DefaultMutableTreeNode){
                                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
                                    // handle leaf nodes only
                                    if( treeNode.isLeaf() ) {
                                        String node = treeNode.toString();
                                        
                                        if( node instanceof String && !node.isEmpty() )
                                        {
                                            String SWNode = BundleStrings.getBundleString( "LBL_Node_SWBPSupport", "SW BP." );
                                            // Leaf nodes are matched by their localized label
                                            // text, so the SW BP and simulator nodes are
                                            // recognized only while their bundle strings match the
                                            // text the BranchNode classes display.
                                            if( -1 != node.indexOf(SWNode) ){
                                                if( m_AssyData instanceof DataAssembly ){
                                                    if( m_AssyData.getSWBPSupported() ){
                                                        // toggle software button property
                                                        toggleSWBP();
                                                        bHandled = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch( Exception ex ){
                            }
                            // Any double-click on a path counts as handled, even if it is not the
                            // SW BP node. Properties open only when the click falls outside every
                            // row.
                            bHandled = true;
                        }
                        if( !bHandled ){
                            // bring up project properties
                            ActionEvent evt = null;
                            jButton_ProjectPropertiesActionPerformed(evt);
                        }
                    }
                }
                else if( e.getClickCount() == 1){
                    // Single click e.g. left mouse button
                    TreePath selPath = jTree1.getPathForLocation(e.getX(), e.getY());
                    if( selPath instanceof TreePath ){
                        // BUG: these cast appear to crash
                        try{
                            Object obj = selPath.getLastPathComponent();
                            if( obj instanceof DefaultMutableTreeNode){
                                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
                                BranchNodeBase bnb = null;
                                // handle leaf nodes only
                                if( treeNode.isLeaf() ) {
                                    String node = treeNode.toString();
                                    String SimNode = BundleStrings.getBundleString( "LBL_Node_SimPeripheral", "Click for Simulated Peripherals." );
                                    if( -1 != node.indexOf(SimNode) ){
                                        ShowSimPeripherals();
                                    }
                                }
                            }
                        }
                        catch(Exception ex){
                            System.out.println("updateDebugToolStatus - reload OutofBounds catch");
                        }
                    }
                }
            }
        };
        jTree1.addMouseListener( m_ml );
    }

    // debug tool status task
    public void initDebugToolRP(){
        // The task is created once under the rpThread lock. Repeated refresh clicks reschedule the
        // same task, so clicks within the 500 ms delay collapse into one status run.
        synchronized (rpThread) {
            if (null == taskDbgTool) {
                taskDbgTool = rpThread.create(new Runnable() {
                    public void run() {
                        runDebugToolStatus();
                    }
                });
            }
        }
        // schedule a task
        taskDbgTool.schedule(500); // milliseconds
    }

    // get tool status
    public void runDebugToolStatus(){
        if (m_Debugger instanceof Debugger) {
            // The tool node is refreshed in place first, then the whole tree is rebuilt with the
            // fresh ProjectStatusInfo. m_bRefreshButton must still be true when initTreeTableRP()
            // captures it.
            updateDebugToolStatus(); // TooBar First

            // GetProjectStatusInfo = Nodes Left
            projectStatusInfo = m_Debugger.GetProjectStatusInfo();
            // project info changed
            initTreeTableRP(); // tree table second

            // Reset flag for next time
            m_bRefreshButton = false;
            requestAttention(true);
        }

    }

    // Thread task to drive support nodes and put them into the tree table
    public void initTreeTableRP()  {
        // ON ANY PROJECT LOAD OR PROJECT PROPERTY CHANGE:
        // Once a project is selected a worker thread activity occurs:
        // Gather update Control Point datastructure in Debugger and in DataAssembly
        // Re-populate the tree and system flags display fields:
        // Device, Compiler, Memory, Tools.
        final int MAX_TREE_NODES_SAFETY = 50;
        final int MAX_PROJECT_NAME_LENGTH = 20;
        // The refresh flag is captured now. runDebugToolStatus() resets m_bRefreshButton right
        // after this call returns, before the posted runnables read it.
        final boolean bRefreshButton = m_bRefreshButton;

        // The NetBeans API tells us to do GUI work in the EDT
        // So this is an Asynchronous operation.
        // MAJOR WINDOW MANAGER HANDLERS RUN IN THE EDT
        // ANY TIME SPENT HERE CREATES AN IDE FREEZE(HANG)
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Change window title bar to show current project as subtitle
                String tabName = m_ProjectName;
                String windowName = NbBundle.getMessage(ProjectEnvironmentView.class, "CTL_ProjectEnvironmentView");

                if (tabName.isEmpty()) {
                    tabName = windowName;
                }
                else{
                    int tabNameLen = tabName.length();
                    // Show end - TODO: improve by formatter i.e. MessageFormat.format()
                    if (tabNameLen > MAX_PROJECT_NAME_LENGTH) {
                        tabName = tabName.substring(tabNameLen - MAX_PROJECT_NAME_LENGTH);
                    }
                    tabName += " - ";
                    tabName += windowName;
                }

                setName(tabName);

                // Change tooltip to show current project as subtitle
                String tooltipName = m_ProjectName;
                if (tooltipName.isEmpty()) {
                    tooltipName = windowName;
                } else {
                    tooltipName += " - ";
                    tooltipName += windowName;
                }
                setToolTipText(tooltipName);

                // No Assembly means no project has been loaded yet. The tree is reset to the
                // single "Select Project" root instead of starting a worker that would build nodes
                // against a null assembly.
                if (null == m_Assembly) {
                    // Kill all nodes so no getProjectStatusInfo gets done   
                    jTree1.removeAll();
                    m_RootNode.removeAllChildren();
                    // Default Node is "Select Project"
                    String strNode = BundleStrings.getBundleString("LBL_SelectProject", "Select Project.");
                    m_RootNode = new BranchNodeBase(strNode);
                    m_TreeModel = new DefaultTreeModel(m_RootNode);
                    jTree1.setModel(m_TreeModel);
                } else {
                    // BUSY, Working...
                    ProjectEnvironmentView.super.setCursor(waitCursor);
                    // Do all the remaining asynchronous work
                    dispatchCreateNodesWorkerThread(bRefreshButton);
                }
            }
        });

    }

    private void dispatchCreateNodesWorkerThread( final boolean bRefreshButton){
        final int MAX_TREE_NODES_SAFETY = 50;
        final ProjectEnvironmentView inst = this;
        final Object TaskLock = DispatchCreateNodeTask;
        // The processor is created lazily, and only from the EDT via initTreeTableRP(), so the
        // check-then-create runs on a single thread.
        if( null == rpCreateNodesThread ){
            // COULD BE SYNCHONIZED
            rpCreateNodesThread = new RequestProcessor("dispatchCreateNodesWorkerThread", 10);
        }

        rpCreateNodesThread.post(new Runnable() {
            // new root of the tree, handed over to the EDT
            private BranchNodeBase new_RootNode = null;

            @Override
            public void run() {
                // *** Protect recreation of the data plugin elements for different projects ***
                {
                    // Serializes DataAssembly teardown and rebuild with createNodes(). Two quick
                    // project or configuration events can post two runs to this ten-thread
                    // processor, and without the lock one run could deInit the assembly the other
                    // is still reading.
                    synchronized (TaskLock) {
                        // *** Include the data plugin elements ***
                        // Destroy the old assembly
                        if( m_AssyData instanceof DataAssembly){
                            m_AssyData.deInit();
                            m_AssyData = null;
                        }

                        // Create a new assembly
                        m_AssyData = new DataAssembly(inst, m_Assembly, m_DebugToolName );
                        if (m_AssyData instanceof DataAssembly) {
                            m_AssyData.setLanguageToolName(m_ltcName);
                            m_AssyData.setCompilerOptimizeLevel(m_ltcCompilerOptimizeLevel);
                            m_AssyData.setHeaderConfig(m_mcHeaderConfig);
                            m_AssyData.setPluginBoardConfig(m_mcPluginBoardConfig);
                            m_AssyData.setLanguageLicenseSource(m_ltcLicenseSource);
                            m_AssyData.setLanguageBestOwnedLicense(m_ltcBestOwnedLicense);
                            m_AssyData.setLanguagePreferredLicense(m_ltcPreferredLicense);
                            m_AssyData.setProjectStatusInfo(projectStatusInfo);
                            
                            // This is how the dashboard finds out about SWBP BreakPoint changes
                            boolean bSWBP = m_AssyData.getSWBPSupported();
                            // A debugger observer is attached here when SWBP is supported and
                            // SyncHotProjectData() has not already attached one, so deInit()
                            // detaches the single observer held in m_ObserverDebugger.
                            if (bSWBP && m_Debugger instanceof Debugger && !(m_ObserverDebugger instanceof ObserverDebugger)) {
                                // this is the Dashboard working object
                                // register it with the bp stuff for all breakpoint change notification
                                m_ObserverDebugger = new ObserverDebugger(inst);
                                if (m_ObserverDebugger instanceof ObserverDebugger) {
                                    m_Debugger.Attach(m_ObserverDebugger, inst);
                                }
                            }
                        } 
                        // ************** UPDATE THE TREE MODEL FOR THIS PROJECT ****************************** 
                        // Create a NEW Root Branch = Project Name
                        new_RootNode = new BranchNodeBase(m_ProjectName);
                        // Create branches of the root
                        createNodes(new_RootNode, bRefreshButton);
                    }
                    // Smack the Busy Cursor and restore the old tree on the EDT
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Replace busy spin cursor with an default cursor
                            ProjectEnvironmentView.super.setCursor(defaultCursor); 

                            // Now lets update the display
                            // Delete the old root and reset new one and repaint

                            // Kill the old root if not already gone
                            jTree1.removeAll();
                            m_RootNode.removeAllChildren();

                            m_RootNode = new_RootNode;

                            // create the new tree model
                            m_TreeModel = new DefaultTreeModel(m_RootNode);
                            // add the root node model to the tree
                            jTree1.setModel(m_TreeModel);

                            // Expand the tree all the way
                            // Huge update to all branch nodes can be time consuming for large branches
                            int rowCount = jTree1.getRowCount(); // expand children

                            // Expands from the last visible row back up to row 1, because each
                            // expandRow() adds rows beneath it and walking upward keeps the
                            // indexes of the rows still to be visited unchanged. Row 0 is the
                            // root, which a fresh DefaultTreeModel already shows expanded.
                            for (int J = rowCount; J > 0; J--) {
                                jTree1.expandRow(J);
                                // Force in any newly added descendents
                                TreePath tp;
                                int K = J;
                                // Inner sweep that pulls in descendants which appeared after the
                                // expand above. It stops when getPathForRow() returns null past
                                // the last row, or at MAX_TREE_NODES_SAFETY rows, which puts a
                                // ceiling on the work per outer pass. For example, with 12 rows
                                // and J = 5 it touches rows 5 to 12 and then row 13, which is
                                // null. expandPath(null) is tolerated by JTree.
                                do {
                                    tp = jTree1.getPathForRow(K++);
                                    jTree1.expandPath(tp);
                                } while (null != tp && K < MAX_TREE_NODES_SAFETY);
                            }

                            // Must run after the model swap. It removes any previous listener
                            // first, so repeated rebuilds leave exactly one double-click listener
                            // on the tree.
                            setupTreeDoubleclick();
                        }
                    });// EventQueue.
                }
            }
        }, 0, Thread.MIN_PRIORITY );
    }

    // Build the hierarchical tree: add each level's branch node to the root one at a time
    private void createNodes(DefaultMutableTreeNode root, boolean bRefreshButton ) {
        // Only runs on the create nodes worker thread
        if( null != rpCreateNodesThread && rpCreateNodesThread.isRequestProcessorThread() ){
            DefaultMutableTreeNode node = null; // util object
             // *** CREATE BRANCHES***
            // *** Device Node - active device
            m_BranchNodeDevice = new BranchNodeDevice((BranchNodeBase)root, m_AssyData);
            // *** Language Tool Node - active device tools
            node = new BranchNodeLanguageTool((BranchNodeBase)root, m_AssyData);
            // *** Memory Node - active device
            node = new BranchNodeMemory((BranchNodeBase)root, m_AssyData);
            // *** Tools Node = Debug Tool, Programmer, Debugger, Simulator, None
            m_BranchNodeTools = new BranchNodeTools((BranchNodeBase)root, m_AssyData, bRefreshButton);
            // *** Resources Node
            m_BranchNodeResources = new BranchNodeResources((BranchNodeBase)root, m_AssyData);
            // Posts an EDT update that reads m_AssyData and m_BranchNodeResources, so it has to
            // come after both are assigned above.
            updateToggleSWBPButton();
        }
    }

    /* ======================================================================= */
    // Dynamically Update the Tool Status Flags with the current tool builder - programmer notification
    // TooBar Second
    // MPcc Thread
    public void updateDebugToolStatus() {
        // this is refreshed in Tools node
        if (m_BranchNodeTools instanceof BranchNodeTools) {
            // This is called from the MPcc thread and reloads the shared tree model off the EDT.
            // An ArrayIndexOutOfBoundsException from a concurrent model swap is only logged.
            m_BranchNodeTools.updateNodes(m_RootNode);
            // and update the screen
            if (m_TreeModel instanceof DefaultTreeModel) {
                try {
                    m_TreeModel.reload(m_BranchNodeTools);
                } catch (ArrayIndexOutOfBoundsException obe) {
                    System.out.println("updateDebugToolStatus - reload OutofBounds catch");
                }
            }
        }
    }

    /* ======================================================================= */
    // Dynamically Update the Run State Flags - program run - halt notification
    // MPcc Thread
    public long updateDebugRunState(ToolEvent.EVENTS what) {
        // to regulate software breakpoint button state.
        switch (what) {
            case RESET:
            case HALT:
                m_bDebugRun = false;
                updateToggleSWBPButton();
                break;
            case RUN:
                m_bDebugRun = true;
                updateToggleSWBPButton();
                break;
            default: // pay no mind to the other events here...
                break;
        }
        return 0;
    }

    /* ======================================================================= */
    // Dynamically Update the Resource Flags with the breakpoint manager
    // Both a Breakpoint Mgr notification and a resources struct reference
    // MPcc Thread
    public void updateControlPointStore(ControlPointStore cps, ControlPointStoreObserver.ControlPointStoreEvent cpse ) {
        // to regulate software breakpoint button state.
        // Nothing is updated while running
        if( !m_bDebugRun ){
            if (m_BranchNodeResources instanceof BranchNodeResources) {
                // *** RESOURCES - USED/MAX HW BREAKPOINTS
                m_BranchNodeResources.updateNodes(m_RootNode);
                // and update the screen
                try {
                    if (m_TreeModel instanceof DefaultTreeModel) {
                        m_TreeModel.reload(m_BranchNodeResources);
                    }
                } catch (ArrayIndexOutOfBoundsException obe) {
                    System.out.println("updateControlPointStore - reload OutofBounds catch");
                }
            }
            updateToggleSWBPButton();
        }
    }

    /* ======================================================================= */
    // Dynamically Update Software Breakpoint State - software breakpoint notification
    private void updateToggleSWBPButton() {
        // execute on window event thread
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                boolean bEnableToggleSWBP = false;
                if( m_AssyData instanceof DataAssembly ){
                    try
                    {
                        bEnableToggleSWBP = m_AssyData.getSWBPSupported();
                        // The toggle is enabled only when the assembly supports SWBP and the
                        // target is halted.
                        bEnableToggleSWBP &= !m_bDebugRun;
                        jButton_ToggleSWBP.setEnabled(bEnableToggleSWBP);
                        // and update the RESOURCE NODE of the Tree
                        if (m_BranchNodeResources instanceof BranchNodeResources) {
                            // *** RESOURCES - USED/MAX HW BREAKPOINTS
                            m_BranchNodeResources.updateNodes(m_RootNode);
                            // and update the screen
                            try {
                                if (m_TreeModel instanceof DefaultTreeModel) {
                                    m_TreeModel.reload(m_BranchNodeResources);
                                }
                            } catch (ArrayIndexOutOfBoundsException obe) {
                                System.out.println("updateToggleSWBPButton - reload OutofBounds catch");
                            }
                        }
                        // The default is Disabled, so the Disabled icon is used when the state
                        // cannot be read. Any state other than Enabled or Disabled leaves the
                        // current icon unchanged.
                        DataAssembly.eSWBPStates state = DataAssembly.eSWBPStates.eSWBPDisabled;
                        if (m_AssyData instanceof DataAssembly) {
                            state = m_AssyData.getSWBPState();
                        }
                        if( null != SWBP_Enabled && state == DataAssembly.eSWBPStates.eSWBPEnabled )
                        {
                            jButton_ToggleSWBP.setIcon(SWBP_Enabled);
                        }
                        else if(  null != SWBP_Disabled && state == DataAssembly.eSWBPStates.eSWBPDisabled ){
                            jButton_ToggleSWBP.setIcon(SWBP_Disabled);
                        }

                        // Dynamic hint
                        String strToggleSWBP = NbBundle.getMessage(ProjectEnvironmentView.class, "ProjectEnvironmentView.jButton_ToggleSWBP.toolTipText");
                        String strState = strEMPTY;
                        if( m_AssyData instanceof DataAssembly ){
                            strState = m_AssyData.getSWBP();
                        }
                        strToggleSWBP += " - ";
                        strToggleSWBP += strState;
                        jButton_ToggleSWBP.setToolTipText(strToggleSWBP);
                    }
                    catch (NullPointerException npe) {
                    }
                }
            }
        });
    }

    /* ======================================================================= */
    // Dynamically Update the System State Flags with the current project
    // TooBar Third - hardware notification
    // EDT Thread
    public void updateStatusFlags() {
        if (m_BranchNodeDevice instanceof BranchNodeDevice) {
            // Devices
            m_BranchNodeDevice.updateNodes();
            // and update the screen
            if (m_TreeModel instanceof DefaultTreeModel) {
                m_TreeModel.reload(m_BranchNodeDevice);
            }
        }
    }

    /* ======================================================================= */
    public boolean OutputMessage(String Message, boolean PreceedingNewLine)
    {
        boolean RetVal = false;

        if( null != Message )
        {
            // A blank line is written first by a recursive call with an empty message. The return
            // value is always false.
            if( PreceedingNewLine){
                OutputMessage(strEMPTY, false);
            }

            Message += "\n";

            if( null != m_MessageMed )
               m_MessageMed.handleMessage(new Message(Message, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
        }

        return RetVal;
    }

    /* ======================================================================= */
    public void printDescendents(TreeNode node) {
        boolean bShow = true;
        if( node instanceof TreeNode ){
            if( bShow ){
                OutputMessage(node.toString(), false);
            }
            Enumeration children = node.children();
            if (null != children) {
                while (children.hasMoreElements()) {
                    printDescendents((TreeNode) children.nextElement());
                }
            }
        }
    }
    /* ======================================================================= */

    public void printAllSystemProperties() {
        Properties props = System.getProperties();
        Enumeration en = props.propertyNames();
        if (null != en) {
            while (en.hasMoreElements())
            {
                String key = (String) en.nextElement();
                String value = props.getProperty(key);
                OutputMessage(key + " : " + value, false);
            }
        }
    }
    /* ======================================================================= */

    public void printControlPoints() {
        // sending the data in pieces
        String strHead = BundleStrings.getBundleString("LBL_Control_Points", "Control Points.");
        // The header colour is swapped in only for the header line and then reset to the default.
        // OutputMessage() reads OutputWinMsgColor at the time of the call.
        OutputWinMsgColor = OutputWinHdrColor;
        OutputMessage(strHead, true);
        OutputWinMsgColor = OutputWinDftColor;
        if(  m_Assembly instanceof Assembly) {
            ControlPointMediator cpm = m_Assembly.getLookup().lookup(ControlPointMediator.class);

            if (cpm instanceof ControlPointMediator) {
                EmulationCapabilities emuCap = cpm.getEmulationCapabilities();
                if (emuCap instanceof EmulationCapabilities) {
                    boolean supported =  emuCap.getDataCaptureSupported();
                    supported = emuCap.getSoftwareBreakpointsSupported();
                }
                ControlPointStore cpts = cpm.getControlPointStore();
                if (cpts instanceof ControlPointStore) {
                    boolean swbpe = cpts.getSoftwareBreakpointsEnabled();
                    String filename = strEMPTY;
                    String symbolname = strEMPTY;
                    int num = cpts.getNumberControlPoints();
                    // Control points are numbered from 0 to getNumberControlPoints() minus 1.
                    for (int J = 0; J < num; J++) {
                        ControlPoint cp = cpts.getControlPoint(J);
                        if (cp instanceof  ControlPoint) {
                            symbolname = cp.getSymbolName();
                            filename = cp.getFileName(); // only program breakpoints have file/line
                            if(!filename.isEmpty() )
                             {
                                 // Convert the file path to its native form
                                 filename = FilePathAdaptor.naturalize(filename);
                            }
                            long fileline = cp.getFileLine();
                            boolean Invisible = cp.getInvisible();
                            boolean Unresolved = cp.unresolved();
                            long lAddress = cp.getBreakAddress();
                            ControlPoint.BreakType btype = cp.getBreakType();
                            try {
                                String fmt = strEMPTY;
                                // Addresses print as 8 hex digits. For example, 0x1D000010 prints
                                // as "PROGRAM 0x1D000010 line:42 main.c". Any other break type
                                // leaves fmt empty, which prints an empty line.
                                if ( btype == ControlPoint.BreakType.PROGRAM )
                                {
                                    if( filename.isEmpty() ){
                                        fmt = String.format("PROGRAM 0x%08X", lAddress);
                                    }
                                    else{
                                         fmt = String.format("PROGRAM 0x%08X line:%d %s", lAddress, fileline,filename);
                                    }
                                }
                                else if ( btype == ControlPoint.BreakType.DATA)
                                    fmt = String.format("DATA 0x%08X %s", lAddress, symbolname);
                                else if ( btype == ControlPoint.BreakType.OTHER)
                                    fmt = String.format("OTHER 0x%08X %s", lAddress, symbolname);
                                else if (btype == ControlPoint.BreakType.COMBINER )
                                    fmt = String.format("COMBINER 0x%08X line:%d %s", lAddress, fileline, filename);
                                OutputMessage(fmt,false);
                            } catch (Exception e1) {
                                OutputMessage(e1.getMessage(), false);
                            }
                        }
                    }
                }
            }
        }
    }
     
    /* ======================================================================= */
    public void printOurSystemProperties() {
        String value;

        // NUM_ITEMS must match the array length and the number of keys filled in. Adding a key
        // means raising both.
        int NUM_ITEMS = 18;
        String[] key = new String[18];
        key[0] = "os.name";
        key[1] = "os.arch";
        key[2] = "os.version";
        key[3] = "sun.arch.data.model";

        key[4] = "java.version";
        key[5] = "java.vm.version";
        key[6] = "java.runtime.version";
        key[7] = "java.specification.version";

        key[8] = "netbeans.user";
        key[9] = "netbeans.projects.dir";
        key[10] = "netbeans.home";
        key[11] = "java.io.tmpdir";

        key[12] = "user.home";
        key[13] = "user.country";
        key[14] = "user.language";
        key[15] = "sun.jnu.encoding";

        key[16] = "file.encoding";
        key[17] = "file.separator";

        Properties props = System.getProperties();
        if (props instanceof Properties) {
            String strHead = BundleStrings.getBundleString("LBL_System_Properties", "System Properties.");
            OutputWinMsgColor = OutputWinHdrColor;
            OutputMessage(strHead, true);
            OutputWinMsgColor = OutputWinDftColor;

            // Header
            value = WindowManager.getDefault().getMainWindow().getTitle();
            OutputMessage(value, false);

            // Body
            for (int J = 0; J < NUM_ITEMS; J++) {
                value = props.getProperty(key[J]);
                OutputMessage(key[J] + " : " + value, false);
            }
        }
    }

    /* ======================================================================= */
    public void printProjectDetails() {
        if( m_AssyData instanceof DataAssembly ){
            String strHead = BundleStrings.getBundleString("LBL_Other_Project_Info", "Other Project Info.");
            OutputWinMsgColor = OutputWinHdrColor;
            OutputMessage(strHead, true);
            OutputWinMsgColor = OutputWinDftColor;

            strHead = BundleStrings.getBundleString("LBL_RAM_Reserved_Memory", "RAM Reserved Memory.");
            OutputMessage(strHead, false);
            String details = m_AssyData.getReservedMemoryDetails(DataMemoryStats.eMemoryType.eMTFileReg);
            OutputMessage(details, false);

            strHead = BundleStrings.getBundleString("LBL_Flash_Reserved_Memory", "Flash Reserved Memory.");
            OutputMessage(strHead, false);
            details = m_AssyData.getReservedMemoryDetails(DataMemoryStats.eMemoryType.eMTProgram);
            OutputMessage(details, false);
        }
    }

    /* ======================================================================= */
    public void copyToOutput() {
        TreeModel model = jTree1.getModel();
        Object rootObject = model.getRoot();

        // set emphasis that follows for current project
        if (null != m_MessageMed) {
            //set emphasis on the next message
            m_MessageMed.handleMessage(new Message(strEMPTY, WindowTitle, OutputWinMsgColor, true, true, true), MessageAction);
        }

        if (null != rootObject && rootObject instanceof DefaultMutableTreeNode) {
            // Normal Project root object
            OutputWinMsgColor = OutputWinHdrColor;
            OutputMessage(m_PrjFileObjectName, true);
            OutputWinMsgColor = OutputWinDftColor;

            DefaultMutableTreeNode root = (DefaultMutableTreeNode) rootObject;
            // Visit All Nodes
            printDescendents(root);
        }

        printProjectDetails();
        printControlPoints();
        printOurSystemProperties();
    }

    public void toggleSWBP( ) {
        if( m_PropsConfig instanceof  PropertiesConfiguration && m_MakeConfBook instanceof  MakeConfigurationBook ){
            Properties Props = m_PropsConfig.getProperties();
            if( Props instanceof Properties ){
                final String SWBP_NAME = "debugoptions.useswbreakpoints";
                final String FALSE = "false";
                final String TRUE = "true";
                String SWBP = Props.getProperty(SWBP_NAME);
                // Anything other than exactly "true", including an absent property, is treated as
                // off and turned on. patch() writes the change back into the configuration book.
                if( TRUE.equals(SWBP) ){
                    m_PropsConfig.setProperty(SWBP_NAME, FALSE); // changes state
                }
                else{
                    m_PropsConfig.setProperty(SWBP_NAME, TRUE); // changes state through default
                }
                m_MakeConfBook.patch(); //This changes section where info got stored
            }
        }
    }

    public boolean getDataSheetLocation() {

        // dialog #1 locate the part where you are getting the data sheet
        ShowDataSheetLocatorDlg();
        // start the task
        if( m_bDataSheetLocationOK ){
            // Open a local PDF
            if( m_bLocalDataSheet ){
                chooseLocalDataSheet();
            }
            else if( m_bHTTPDownload ){
                // find the datasheet online
                initDataSheetFinderRP();
            }
            else if( m_bProductPage ){
                // find the product page
                initDataSheetFinderRP();
            }
        }
        return true;
    }

    private void initHelpFileLocatorRP() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // BUSY, Working...
                ProjectEnvironmentView.super.setCursor(waitCursor);
                // turn this off
                jButton_CompilerHelp.setEnabled(false);
                dispatchHelpFileLocatorThread();
            }
        });
    }

    private void dispatchHelpFileLocatorThread() {
        final Object TaskLock = DispatchCompilerHelpTask;
        if( rpCompilerHelpThread instanceof RequestProcessor ){
            rpCompilerHelpThread.post(new Runnable() {
                @Override
                public void run() {
                    // *** Protect against interleaved execution ***
                    {
                        // The lock prevents two help-file opens from interleaving. The cursor
                        // restore is queued while the lock is still held.
                        synchronized (TaskLock) {
                            runHelpFileLocator();
                            scheduleHelpFileDefaultCursorRestoreEvent();
                        }
                    }
                }
            }, 0, Thread.MIN_PRIORITY );
        }
    }

    private void scheduleHelpFileDefaultCursorRestoreEvent() {
        // schedule GUI update on event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Replace busy spin cursor with an default cursor
                ProjectEnvironmentView.super.setCursor(defaultCursor);
                jButton_CompilerHelp.setEnabled(true);
            }
        });
    }

    private boolean runHelpFileLocator() {
        try {
            // check if full path empty
            if( m_ltcCompilerHelpPath == null || "".equalsIgnoreCase(m_ltcCompilerHelpPath)){
                return false;
            }
            File f = new File(m_ltcCompilerHelpPath);
            // confirm file still exists
            if (!f.exists()) {
                return false;
            }
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if( desktop instanceof Desktop ){
                    desktop.open(f);
                }
            }

        } catch (IOException iOException) {
            OutputMessage(iOException.getMessage(), false);
            return false;
        }
        catch (Exception e1) {
            OutputMessage(e1.getMessage(), false);
        }
        return true;
    }

    // Show dialog containing the simulated peripherals
    public void ShowSimPeripherals(){

        // a reference to a descriptor --  allows you to get to Window
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];

        // A reference to the new window
        final Dialog[] dialogPtr = new Dialog[1];

        // The wait cursor covers only the synchronous peripheral query. If the simulator throws,
        // the failure is listed in the dialog instead of the peripherals.
        super.setCursor(waitCursor);
        String devName = strEMPTY;
        List<String> simList = new ArrayList<String>();
        if( m_Assembly instanceof Assembly ){
            devName = m_Assembly.GetDeviceName();
            
            Simulator sim = m_Assembly.getLookup().lookup(Simulator.class);
            if ( sim instanceof Simulator ){
                try {
                    // limited to active sim peripherals
                    simList = sim.getLivePeripheralLocalizedNames();
                }
                catch( Exception ex ){
                    // show the failure in the list instead
                    simList.add(devName);
                    simList.add( ex.toString() );
                }
            }
        }
        super.setCursor(defaultCursor);

        // Instance a dialog dynamic panel
        DlgSimPeripherals dlg = new DlgSimPeripherals(devName, simList);
        // use the same references as the controls do
        final JComponent c = dlg;
        // close button allows you to close the window
        final String strClose = BundleStrings.getBundleString("BTN_Dialog_Button_Close", "Close.");
        final Object[] options = {new JButton(strClose)};// create one button called close
        // handle buttons
        final ActionListener buttonsActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // An empty closing-options array keeps the dialog open on a button press. It is
                // hidden here only for the Close button, and the arrays let this listener reach
                // the descriptor and dialog that are created later.
                if (descriptorPtr[0].getValue() == options[0]) {
                    dialogPtr[0].setVisible(false);
                }
            }
        };
        // Create a descriptor
        DialogDescriptor descriptor = new DialogDescriptor(c,
                BundleStrings.getBundleString("LBL_Simulated_Peripherals", "Simulated_Peripherals."),
                true,
                options,
                options[0],
                DialogDescriptor.DEFAULT_ALIGN,
                null,
                buttonsActionListener);
        descriptor.setClosingOptions(new Object[]{});

        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        d.setVisible(true);
    }

    // Show dialog with choices for data sheet location
    public void ShowDataSheetLocatorDlg(){

        DialogDescriptor descriptorPtr[] = new DialogDescriptor[1];

        Dialog dialogPtr[] = new Dialog[1];
        
        // Instance a dialog dynamic panel as a dialog
        final DlgSelectDataSheet dlg =  new DlgSelectDataSheet(m_LastPath);

        // use the same references as the controls do
        final JComponent c = (JComponent) dlg;

        final ActionListener buttonsActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // OK records the dialog's choices and marks the location as valid. Cancel clears
                // the valid flag. Closing the window through its frame leaves the flags from the
                // previous run unchanged.
                if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION)  {
                    dlg.OnOK();
                    // Record changed values
                    m_bLocalDataSheet = dlg.getLocalDataSheet();
                    m_bHTTPDownload = dlg.getHTTPDownload();
                    m_bProductPage = dlg.getFTPDownload();
                    m_bDataSheetLocationOK = true;
                    // done with this window
                    dialogPtr[0].setVisible(false);
                }
                else if (descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION)  {
                    dialogPtr[0].setVisible(false);
                    m_bDataSheetLocationOK = false;
                }
            }
        };
        // Create a descriptor
        final DialogDescriptor descriptor = new DialogDescriptor(c,
                BundleStrings.getBundleString("LBL_Select_DataSheet_Location", "Select Datasheet Location."),
                true,
                DialogDescriptor.OK_CANCEL_OPTION,
                DialogDescriptor.OK_OPTION,
                DialogDescriptor.DEFAULT_ALIGN,
                null,
                buttonsActionListener);
        descriptor.setClosingOptions(new Object[]{});
        // create the new dialog window
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        // resize it to show all componets
        d.pack();
        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        
        // INVOKE MODAL
        d.setVisible(true);
    }

    private void initDataSheetFinderRP() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The datasheet button stays disabled until scheduleDefaultCursorRestoreEvent()
                // runs after the finder completes.
                jButton_DataSheet.setEnabled(false);
                dispatchDataSheetFinderThread();
            }
        });
    }

    private void dispatchDataSheetFinderThread() {
        final Object TaskLock = DispatchDataSheetTask;
        if( rpDataSheetThread instanceof RequestProcessor ){
            rpDataSheetThread.post(new Runnable() {
                @Override
                public void run() {
                    // *** Protect against interleaved execution ***
                    {
                        synchronized (TaskLock) {
                            runDataSheetFinder();
                            scheduleDefaultCursorRestoreEvent();
                        }
                    }
                }
            }, 0, Thread.MIN_PRIORITY);
        }
    }

     private void scheduleDefaultCursorRestoreEvent() {
        // schedule GUI update on event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Replace busy spin cursor with an default cursor
                ProjectEnvironmentView.super.setCursor(defaultCursor);
                jButton_DataSheet.setEnabled(true);
            }
        });
    }

   private void runDataSheetFinder() {
        DataSheetFinder ds = new DataSheetFinder();
        if( ds instanceof DataSheetFinder ){
            ds.getMCHPDataSheet(m_bHTTPDownload);
        }
    }

    public void chooseLocalDataSheet(){
        // default to the project folder
        if( m_LastPath == null || m_LastPath.isEmpty() ){
            m_LastPath = m_PrjFileObjectName;
        }
        // default open document folder
        String dftPath = m_LastPath;
        DashboardFileChooser chooser = new DashboardFileChooser( m_LastPath );
        if( chooser instanceof DashboardFileChooser ){
             
            chooser.setCurrentDirectory(new File(dftPath));
            // filter (allow only PDF files)
            FileNameExtensionFilter TXTfilter = new FileNameExtensionFilter("PDF files", "pdf");
            chooser.setFileFilter(TXTfilter);
            chooser.setMultiSelectionEnabled(false);
            chooser.setAcceptAllFileFilterUsed(false); // removes the all files extension

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int retval = chooser.showOpenDialog(jTree1);
            if (retval == JFileChooser.APPROVE_OPTION) {
                File outFile = chooser.getSelectedFile();
                // set default to show chosen files directory next time
                try
                {
                    // The chosen file's full path is stored, including the file name, and it seeds
                    // both the dialog and the chooser next time. It is also written by
                    // writeProperties().
                    m_LastPath =  outFile.getCanonicalPath().toString();
                    if (Desktop.isDesktopSupported()) {
                        Desktop desktop = Desktop.getDesktop();
                        if( desktop instanceof Desktop ){
                            desktop.open(outFile);
                        }
                    }
                }
                catch( IOException e ) {
                    System.err.println(e);
                }
                catch( FormatFlagsConversionMismatchException f ){
                   System.err.println(f);
                   System.err.println(f.getConversion() );
                }
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new JToolBar();
        jButton_ProjectProperties = new JButton();
        jButton_UpdateToolStatus = new JButton();
        jButton_ToggleSWBP = new JButton();
        jButton_DataSheet = new JButton();
        jButton_CompilerHelp = new JButton();
        jScrollPane1 = new JScrollPane();
        jTree1 = new JTree();

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(1);
        jToolBar1.setRollover(true);

        jButton_ProjectProperties.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/ProjectOptions.png"))); // NOI18N
        jButton_ProjectProperties.setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "BTN_ProjectProp_TOOLTIP")); // NOI18N
        jButton_ProjectProperties.setFocusable(false);
        jButton_ProjectProperties.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_ProjectProperties.setMaximumSize(new Dimension(23, 23));
        jButton_ProjectProperties.setMinimumSize(new Dimension(23, 23));
        jButton_ProjectProperties.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_ProjectProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton_ProjectPropertiesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_ProjectProperties);

        jButton_UpdateToolStatus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/updateNow.png"))); // NOI18N
        jButton_UpdateToolStatus.setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "BTN_ToolProp_TOOLTIP")); // NOI18N
        jButton_UpdateToolStatus.setFocusable(false);
        jButton_UpdateToolStatus.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_UpdateToolStatus.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_UpdateToolStatus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton_UpdateToolStatusActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_UpdateToolStatus);

        jButton_ToggleSWBP.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/SWBP_Enabled.png"))); // NOI18N
        jButton_ToggleSWBP.setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "ProjectEnvironmentView.jButton_ToggleSWBP.toolTipText")); // NOI18N
        jButton_ToggleSWBP.setDisabledIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/SWBP_NoSupport.png"))); // NOI18N
        jButton_ToggleSWBP.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/SWBP_NoSupport.png"))); // NOI18N
        jButton_ToggleSWBP.setDoubleBuffered(true);
        jButton_ToggleSWBP.setFocusable(false);
        jButton_ToggleSWBP.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_ToggleSWBP.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_ToggleSWBP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton_ToggleSWBPActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_ToggleSWBP);

        jButton_DataSheet.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/pdf.gif"))); // NOI18N
        jButton_DataSheet.setText(NbBundle.getMessage(ProjectEnvironmentView.class, "ProjectEnvironmentView.jButton_DataSheet.text")); // NOI18N
        jButton_DataSheet.setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "BTN_DataSheet_TOOLTIP")); // NOI18N
        jButton_DataSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton_DataSheetActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DataSheet);

        jButton_CompilerHelp.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/help.png"))); // NOI18N
        jButton_CompilerHelp.setText(NbBundle.getMessage(ProjectEnvironmentView.class, "ProjectEnvironmentView.jButton_CompilerHelp.text")); // NOI18N
        jButton_CompilerHelp.setToolTipText(NbBundle.getMessage(ProjectEnvironmentView.class, "ProjectEnvironmentView.jButton_CompilerHelp.toolTipText")); // NOI18N
        jButton_CompilerHelp.setDisabledIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/help_disabled.png"))); // NOI18N
        jButton_CompilerHelp.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/projectenv/resource/help_disabled.png"))); // NOI18N
        jButton_CompilerHelp.setFocusable(false);
        jButton_CompilerHelp.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_CompilerHelp.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_CompilerHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton_CompilerHelpActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_CompilerHelp);

        jScrollPane1.setViewportView(jTree1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
                .addGap(25, 25, 25))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButton_ProjectPropertiesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton_ProjectPropertiesActionPerformed
        Project project = HotProject.getProject();
        if ( project instanceof Project) {
            CustomizerProvider cp = project.getLookup().lookup(CustomizerProvider.class);
            if (cp != null) {
                cp.showCustomizer();
            }
        }
    }//GEN-LAST:event_jButton_ProjectPropertiesActionPerformed

    private void jButton_UpdateToolStatusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton_UpdateToolStatusActionPerformed
        // Flag for initNodes
        m_bRefreshButton = true;
        initDebugToolRP();
    }//GEN-LAST:event_jButton_UpdateToolStatusActionPerformed

    private void jButton_ToggleSWBPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton_ToggleSWBPActionPerformed
        toggleSWBP();
    }//GEN-LAST:event_jButton_ToggleSWBPActionPerformed

    private void jButton_DataSheetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton_DataSheetActionPerformed
        getDataSheetLocation();
    }//GEN-LAST:event_jButton_DataSheetActionPerformed

    private void jButton_CompilerHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton_CompilerHelpActionPerformed
        initHelpFileLocatorRP();
    }//GEN-LAST:event_jButton_CompilerHelpActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton_CompilerHelp;
    private JButton jButton_DataSheet;
    private JButton jButton_ProjectProperties;
    private JButton jButton_ToggleSWBP;
    private JButton jButton_UpdateToolStatus;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JTree jTree1;
    // End of variables declaration//GEN-END:variables
}

/*
 * Runs the NetBeans new-project wizard for embedded make projects. A static factory picks one of
 * the TYPE_ kinds, initialize builds that kind's panel list and step titles, the navigation
 * methods move an index through the panels, and instantiate turns what the panels stored into a
 * project on disk. The shared state is the WizardDescriptor in wiz: panels write values under
 * WizardProperty keys, and each Create method reads them back, builds one "default"
 * MakeConfiguration and hands it to MakeProjectGenerator or SuiteProjectGenerator. Import and
 * image kinds then fill logical folders and may set up a device Assembly. Calls must run
 * initialize, navigation, instantiate, uninitialize, because wiz is null outside that window.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.wizards;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectGenerator;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectOperations;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProjectGenerator;
import com.microchip.mplab.nbide.embedded.makeproject.ui.SuiteLogicalView;
import com.microchip.mplab.nbide.embedded.makeproject.ui.customizer.SuiteUtils;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.IARProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.IARParser;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Project;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.LegacyFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.LegacyProjectToken;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.PanelImportIARProjectDescriptor;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.PanelImportLegacyProjectDescriptor;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.PanelSummaryDescriptor;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.PrebuiltProjectWizardPanel1;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectCompilerDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectDeviceDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectHeaderDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectHeaderPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectHostProjectDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectImageFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectPluginBoardDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectPluginBoardPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectProjectInfoDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectSourceProjectDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.SelectToolDescriptorPanel;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.UserMakefileProjectWizardPanel1;
import com.microchip.mplab.nbide.streamingdatacontroller.StreamingDataController;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.xml.crypto.MarshalException;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.utils.CndPathUtilitities;
import org.netbeans.spi.project.ui.support.HeadlessProjectOperations;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class NewMakeProjectWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    private static final long serialVersionUID = 1L;

    /**
     * The *_PROJECT_NAME strings reach the name field through the factories; initialize strips
     * spaces from name before passing it to createPanels.
     */
    public static final String USERMAKEFILE_PROJECT_NAME = "MakefileProject";
    public static final String MCHP_USERMAKEFILE_PROJECT_NAME = "UserMakefileProject";
    public static final String FROMMCP_PROJECT_NAME = "MakefileProjectFromMCP";
    public static final String FROMIAR_PROJECT_NAME = "MakefileProjectFromIAR";
    public static final String APPLICATION_PROJECT_NAME = "ApplicationMakefileProject";
    public static final String LIBRARY_PROJECT_NAME = "LibraryMakefileProject";
    public static final String PROP_NAME_INDEX = "nameIndex";
    public static final String LOADABLEIMAGE_PROJECT_NAME = "LoadableImageFileProject";
    public static final String SUITE_PROJECT_NAME = "SuiteProject";
    public static final String MEMBER_PROJECT_NAME = "MemberProject";

    /**
     * Wizard kinds. Each factory passes one to the constructor, getPanels picks the panel list by
     * it, instantiate picks the Create method by it, and every panel-list method also writes it
     * into the descriptor under APPLICATION_TYPE.
     */
    public static final int TYPE_USERMAKEFILE = 0;
    public static final int TYPE_FROMMCP = 1;
    public static final int TYPE_APPLICATION = 2;
    public static final int TYPE_LIBRARY = 3;
    public static final int TYPE_FROMIMAGE = 4;
    public static final int TYPE_SUITE = 5;
    public static final int TYPE_MEMBER = 6;
    public static final int TYPE_MEMBERFROMCOPY = 7;
    public static final int TYPE_FROMIAR = 8;
    public static final int TYPE_MCHP_USERMAKEFILE = 9;

    // kind of project this wizard creates, one of the TYPE_ constants
    public int wizardtype;
    // host project directory, if known
    private String hostProjectDir;
    
    /**
     * Of these three strings, only name is read by the methods here, in initialize; wizardTitle
     * and wizardACSD are stored by the constructor and not read by any method here.
     */
    public String name;
    public String wizardTitle;
    public String wizardACSD;
    /**
     * Set only by CreateMemberProject, to the new member project's directory; it stays null for
     * every other wizard kind.
     */
    private FileObject projectFolder;

    /**
     * Returns null until this iterator has instantiated a member project.
     */
    public FileObject getProjectFolder() {
        return projectFolder;
    }

    /**
     * A null or empty hostProjectDir makes the member wizards show the host-selection panel. A
     * non-empty one is written into the descriptor as HOST_PROJECT_DIR when the panel list is
     * built, and that panel is left out.
     */
    public NewMakeProjectWizardIterator(int wizardtype, String hostProjectDir, String name, String wizardTitle, String wizardACSD) {
        this.wizardtype = wizardtype;
        this.hostProjectDir = hostProjectDir;
        this.name = name;
        this.wizardTitle = wizardTitle;
        this.wizardACSD = wizardACSD;
    }

    /**
     * Each factory pairs a TYPE_ constant with a name constant and with a title and wizardACSD
     * string read from this class's resource bundle. getString throws MissingResourceException for
     * a missing key, so a bad key fails here, before any wizard is built.
     */
    public static NewMakeProjectWizardIterator newProjectWithMakefile() {
        String name = USERMAKEFILE_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newProjectWithMakefile.xml");
        String wizardACSD = getString("EmbeddedMakefileNameACSD");
        return new NewMakeProjectWizardIterator(TYPE_USERMAKEFILE, null, name, wizardTitle, wizardACSD);
    }

    /**
     * The title comes through NbBundle.getMessage for this class rather than the cached bundle in
     * getString; both read this class's bundle.
     */
    public static NewMakeProjectWizardIterator newProjectFromMCP() {
        String name = FROMMCP_PROJECT_NAME;
        String wizardTitle = NbBundle.getMessage(NewMakeProjectWizardIterator.class, "Templates/Project/Embedded/newProjectFromMCP.xml");
        String wizardACSD = getString("EmbeddedNewProjectFromMCPACSD");

        return new NewMakeProjectWizardIterator(TYPE_FROMMCP, null, name, wizardTitle, wizardACSD);
    }

    public static NewMakeProjectWizardIterator newProjectFromIAR() {
        String name = FROMIAR_PROJECT_NAME;
        String wizardTitle = NbBundle.getMessage(NewMakeProjectWizardIterator.class, "Templates/Project/OtherEmbedded/newProjectFromIAR.xml");
        String wizardACSD = getString("EmbeddedNewProjectFromIARACSD");

        return new NewMakeProjectWizardIterator(TYPE_FROMIAR, null, name, wizardTitle, wizardACSD);
    }
    
    public static NewMakeProjectWizardIterator newUserMakefileProject() {
        String name = MCHP_USERMAKEFILE_PROJECT_NAME;
        String wizardTitle = NbBundle.getMessage(NewMakeProjectWizardIterator.class, "Templates/Project/Embedded/newUserMakefileProject.xml");
        String wizardACSD = getString("EmbeddedUserMakefileProjectACSD");

        return new NewMakeProjectWizardIterator(TYPE_MCHP_USERMAKEFILE, null, name, wizardTitle, wizardACSD);
    }

    public static NewMakeProjectWizardIterator newProjectFromImage() {
        String name = LOADABLEIMAGE_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newProjectFromImage.xml");
        String wizardACSD = getString("EmbeddedNewProjectFromMCPACSD");
        return new NewMakeProjectWizardIterator(TYPE_FROMIMAGE, null, name, wizardTitle, wizardACSD);
    }

    public static NewMakeProjectWizardIterator newApplicationProject() {
        String name = APPLICATION_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newApplicationProject.xml");
        String wizardACSD = getString("EmbeddedNewLibraryACSD");
        return new NewMakeProjectWizardIterator(TYPE_APPLICATION, null, name, wizardTitle, wizardACSD);
    }

    public static NewMakeProjectWizardIterator newLibraryProject() {
        String name = LIBRARY_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newLibraryProject.xml");
        String wizardACSD = getString("EmbeddedNewDynamicLibraryACSD");
        return new NewMakeProjectWizardIterator(TYPE_LIBRARY, null, name, wizardTitle, wizardACSD);
    }

    public static NewMakeProjectWizardIterator newSuiteProject() {
        String name = SUITE_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newSuiteProject.xml");
        String wizardACSD = getString("EmbeddedNewSuiteProjectACSD");
        return new NewMakeProjectWizardIterator(TYPE_SUITE, null, name, wizardTitle, wizardACSD);
    }

    /**
     * Passing null leaves the host unknown, so getMemberPanels adds
     * SelectHostProjectDescriptorPanel and the user picks the suite.
     */
    public static NewMakeProjectWizardIterator newMemberProject() {
        return newMemberProjectWithKnownHost(null);
    }

    /**
     * A non-empty hostProjectDir fixes the host suite: getMemberPanels stores it as
     * HOST_PROJECT_DIR and shows only the project-info panel.
     */
    public static NewMakeProjectWizardIterator newMemberProjectWithKnownHost(String hostProjectDir) {
        String name = MEMBER_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newMemberProject.xml");
        String wizardACSD = getString("EmbeddedNewMemberProjectACSD");
        return new NewMakeProjectWizardIterator(TYPE_MEMBER, hostProjectDir, name, wizardTitle, wizardACSD);
    }

    /**
     * Like newMemberProject, a null host makes the copy wizard ask for the suite before the source
     * project.
     */
    public static NewMakeProjectWizardIterator newMemberProjectFromCopy() {
        return newMemberProjectWithKnownHostFromCopy(null);
    }

    /**
     * A non-empty hostProjectDir is preset as HOST_PROJECT_DIR by getMemberFromCopyPanels, so only
     * the source-project and project-info panels appear.
     */
    public static NewMakeProjectWizardIterator newMemberProjectWithKnownHostFromCopy(String hostProjectDir) {
        String name = MEMBER_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newMemberProjectFromCopy.xml");
        String wizardACSD = getString("EmbeddedNewMemberProjectFromCopyACSD");
        return new NewMakeProjectWizardIterator(TYPE_MEMBERFROMCOPY, hostProjectDir, name, wizardTitle, wizardACSD);
    }


    /**
     * Parses the IAR project file named by PROJECT_FILENAME, copies the chosen wizard values onto
     * an IARProject, and lets it write the new project into PROJECT_DIR. A missing file or a
     * MarshalException is printed and yields an empty set, so instantiate returns nothing to open;
     * any other IOException propagates to the wizard.
     */
    public Set<FileObject> createProjectFromIAR() throws IOException {
        
        // An EnumSet iterates in the enum's declaration order, whatever order the add calls below
        // use. HEADER and PLUGINBOARD are collected but have no case in the switch, so they leave
        // the IARProject unchanged.
        Set<WizardProperty> propertiesToAssign = EnumSet.noneOf(WizardProperty.class);
        
        propertiesToAssign.add(WizardProperty.PROJECT_FILENAME);
        propertiesToAssign.add(WizardProperty.PROJECT_DIR);
        propertiesToAssign.add(WizardProperty.PROJECT_NAME);
        propertiesToAssign.add(WizardProperty.MAKE_FILENAME);
        propertiesToAssign.add(WizardProperty.DEVICE);
        propertiesToAssign.add(WizardProperty.HEADER);
        propertiesToAssign.add(WizardProperty.PLUGINBOARD);
        propertiesToAssign.add(WizardProperty.PLATFORM_TOOL_META_ID);
        propertiesToAssign.add(WizardProperty.PLATFORM_TOOL_SERIAL);
        propertiesToAssign.add(WizardProperty.LANGUAGE_TOOL_META_ID);
        propertiesToAssign.add(WizardProperty.LANGUAGE_TOOLCHAIN_DIR);
        propertiesToAssign.add(WizardProperty.LANGUAGE_TOOL_VERSION);

        // PROJECT_FILENAME must hold a File here; the import panel stores the chosen project file
        // under this key.
        File projectFilename = (File)wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        
        IARParser iarParser = new IARParser();
        try {
            Project projectSource = iarParser.loadProject(projectFilename);
            IARProject iarProject = new IARProject(projectSource);
            File projectDirectory = null;

            // Each value is read as either a String or a File. A null value is skipped, so the
            // IARProject keeps its own default for that setting; a value of any other type still
            // reaches the switch, with both sValue and fValue null.
            for(WizardProperty prop : propertiesToAssign) {
                Object value = wiz.getProperty(prop.key());
                String sValue = null;
                File fValue = null;
                if(value instanceof String) {
                    sValue = (String)value;
                } else if(value instanceof File){
                    fValue = (File)value;
                }
                if(value == null) {
                    continue;
                }
                switch(prop) {
                    case PROJECT_FILENAME:
                        // Also takes the source project's directory from the file's parent; for
                        // example /work/iar/demo/demo.ewp gives /work/iar/demo.
                        iarProject.setProjectFilename(fValue);
                        if(fValue != null) {
                            iarProject.setProjectDirectory(fValue.getParentFile());
                        }
                        break;
                    case PROJECT_DIR:
                        // Not set on iarProject: it is the destination handed to createIARProject
                        // after the loop, and it stays null when the descriptor has no
                        // PROJECT_DIR.
                        projectDirectory = fValue;
                        break;
                    case PROJECT_NAME:
                        iarProject.setProjectName(sValue);
                        break;
                    case MAKE_FILENAME:
                        iarProject.setMakeFilename(new File(sValue));
                        break;
                    case DEVICE:
                        iarProject.setTargetDevice(sValue);
                        break;
                    case PLATFORM_TOOL_META_ID:
                        iarProject.setPlatformTool(sValue);
                        break;
                    case PLATFORM_TOOL_SERIAL:
                        iarProject.setDebuggerSerialNumber(sValue);
                        break;
                    case LANGUAGE_TOOLCHAIN_DIR:
                        iarProject.setLanguageToolchainDirectory(sValue);
                        break;
                    case LANGUAGE_TOOL_META_ID:
                        iarProject.setLanguageToolchainID(sValue);
                        break;
                    case LANGUAGE_TOOL_VERSION:
                        iarProject.setLanguageToolchainVersion(sValue);
                        break;
                }
            }

            // The returned set comes straight from createIARProject and becomes instantiate's
            // result.
            return iarProject.createIARProject(projectDirectory);
        } catch (MarshalException ex) {
            Exceptions.printStackTrace(ex);
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
        return Collections.emptySet();
    }

    
    /**
     * Builds a project around a user-supplied makefile: one configuration carrying the build,
     * debug build and clean commands, image names and working directory, then logical folders
     * holding the release and debug images. When the debug image loads into a device Assembly, the
     * source and header files its translator lists are added too. Failures while creating the
     * Assembly or reading that list are printed or logged, and the project is still returned with
     * its folders partly filled. Only the project directory is in the returned set.
     */
    public Set<FileObject> createUserMakefileProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        // PROJECT_DIR must be set: dirF.getPath() below dereferences it. Normalizing it first
        // gives every later path and FileObject lookup the same canonical form.
        File dirF = (File)wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null)
            dirF = FileUtil.normalizeFile(dirF);
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String)wiz.getProperty( WizardProperty.MAKE_FILENAME.key());

        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", 9);

        conf.getDevice().setValue((String)wiz.getProperty( WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String)wiz.getProperty( WizardProperty.HEADER.key()));
        // The plugin-board property holds either a DeviceSupport.PluginBoard, whose name is
        // stored, or a plain String stored as is. A null value fails the instanceof test, takes
        // the else branch and stores null.
        if (wiz.getProperty( WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue( ((DeviceSupport.PluginBoard)wiz.getProperty( WizardProperty.PLUGINBOARD.key())).getName() );
        } else {
            conf.getPluginBoard().setValue((String)wiz.getProperty( WizardProperty.PLUGINBOARD.key()) );
        }

        // The meta ID is kept in a local because the Assembly step below looks the tool up again
        // by it to get its class name and flavor.
        String platformToolMetaID = (String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        conf.getPlatformTool().setValue(platformToolMetaID);
        conf.getPlatformToolSN().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));
        
        // Each user-makefile property is copied verbatim into its configuration field; an unset
        // property stores null.
        String buildCommand = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_BUILD_COMMAND.key());
        conf.getBuildCommand().setValue(buildCommand);
        String debugBuildCommand = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_BUILD_COMMAND.key());
        conf.getDebugBuildCommand().setValue(debugBuildCommand);
        String cleanCommand = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_CLEAN_COMMAND.key());
        conf.getCleanCommand().setValue(cleanCommand);
        String imageName = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key());
        conf.getImageName().setValue(imageName);
        String debugImageName = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
        conf.getDebugImageName().setValue(debugImageName);
        String workingDirectory = (String)wiz.getProperty(WizardProperty.USERMAKEFILE_WORKING_DIRECTORY.key());
        conf.getWorkingDirectory().setValue(workingDirectory);

        MakeConfiguration[] confs = new MakeConfiguration[]{conf};
        // Standalone kinds pass a null host path and true here, while CreateMemberProject passes
        // the host path and false. The single configuration in confs becomes the project's only
        // configuration.
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, null, projectName, makefileName, confs, null, null, null, true,null); 


        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);
        
        // Only a Charset object sets the source encoding, using its canonical name; any other
        // value, or none, keeps whatever encoding the generator wrote.
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding( ( (Charset)encoding ).name() );
        }
        
        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        // add project files to the logical view
        Object copyFilesProp = wiz.getProperty(WizardProperty.COPY_FILES.key());

        // The generated logical folders are cleared and rebuilt: ExternalFiles, registered as the
        // external-items folder, then LoadableFiles, SourceFiles and HeaderFiles, which the steps
        // below fill.
        newProjectDescriptor.getLogicalFolders().removeAll();
        newProjectDescriptor.setExternalFileItems(newProjectDescriptor.getLogicalFolders().addNewFolder("ExternalFiles", NbBundle.getMessage(MakeConfigurationBook.class, "ImportantFilesTxt"), false));
        Folder destFolder  = newProjectDescriptor.getLogicalFolders().addNewFolder("LoadableFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "LoadableFilesTxt") , true);
        Folder sourceFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("SourceFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "SourceFilesTxt") , true);
        Folder headerFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("HeaderFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "HeaderFilesTxt"), true);

        // release and debug image files go into the loadable files folder
        Object projectFileProp = wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        // The release image is listed first, then the debug image; each is left out when its
        // property is absent, so the list has zero, one or two entries.
        ArrayList<Object> imageFiles = new ArrayList<Object>();
        Object obj = wiz.getProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key());
        if (obj != null)
            imageFiles.add(obj);
        obj = wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
        if (obj != null)
            imageFiles.add(obj);
        File projectFile = null;
        // After the loop projectFile holds the last listed path, which is the debug image whenever
        // one was given; the Assembly step below loads something only if that file exists. Files
        // that do not exist are neither copied nor listed.
        for(int i=0; imageFiles != null && i < imageFiles.size(); i++) {
            projectFileProp = imageFiles.get(i);
            if (projectFileProp != null) {
                projectFile = new File(projectFileProp.toString());
                boolean copyFiles = false;
                if ( projectFile.exists()) {
                    if (copyFilesProp != null) {
                        copyFiles = (Boolean) copyFilesProp;
                    }
                    // A COF image is always copied, and other images only when COPY_FILES is TRUE.
                    // The copy replaces projectFile, so the listed item points inside the project
                    // rather than at the original location.
                    if (copyFiles || projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                        // copy the image file into the project directory; COF files go below dist/
                        File destFile = null;
                        // COF copies go under dist/ followed by the configuration and image-type
                        // macros expanded by this configuration; other copies land directly in the
                        // project directory.
                        if (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                            destFile = new  File(dirF.getPath() + File.separatorChar + conf.expandMacros("dist/${CND_CONF}/${IMAGE_TYPE}",false) + File.separatorChar + projectFile.getName());
                            // mkdirs creates each missing level of the dist path before the copy
                            // writes into it.
                            if (!destFile.getParentFile().exists()) {
                                destFile.getParentFile().mkdirs();
                            }
                        } else {
                            destFile = new  File(dirF.getPath() + File.separatorChar + projectFile.getName());
                        }
                        ParseLegacyProject.copyFileStream(projectFile, destFile);
                        projectFile = destFile;
                    }
                    // The item is added only for files that exist; destFolder is the LoadableFiles
                    // folder created above.
                    Item newFileItem = new Item(projectFile.getPath());
                    if (destFolder != null) {
                        destFolder.addItem(newFileItem);
                    }
                }
            }
        }
        // The Assembly is built for the configured device, then given the header, plugin board and
        // tool. Any exception in this block is printed, and assembly stays null or partly set up,
        // so the later steps do less.
        Assembly assembly = null;
        Map<String, String> sourceFileMap  = null;
        try {
            AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
            if (factory == null) {
                MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            } else if (conf == null) {
                MPLABLogger.mplog.log(Level.WARNING, "No active configuration");
            } else {
                String device  = conf.getDevice().getValue();
                String header = conf.getHeader().getValue();
                String pluginboard = conf.getPluginBoard().getValue();
                String platformToolClassName = PlatformToolMetaManager.getTool(platformToolMetaID).getClassName();
                String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolMetaID).getFlavor();
                String platformToolSN = conf.getPlatformToolSN().getValue();
                assembly = factory.Create(device);
                if (assembly != null) {
                    assembly.SetHeader(header);
                    assembly.SetPluginBoard(pluginboard);
                    factory.ChangeTool(assembly, platformToolMetaID, platformToolClassName, platformToolFlavor, platformToolSN);
                }
            }

            // The debug image property is read again here, so the loader gets the original debug
            // image path, not a copy made above, and nothing is loaded when only a release image
            // was given.
            if (assembly != null && projectFile != null && projectFile.exists()) {
                Loader loader = assembly.getLookup().lookup(Loader.class);
                if (loader != null) {
                    try {
                        obj = wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
                        if (obj != null)
                        {
                            projectFile = new File(obj.toString());
                            if (projectFile != null && projectFile.exists()) {
                                loader.Load(projectFile.getPath());
                            }
                        }
                    } catch (LoadException le) {
                        // A load failure is printed; the translator step still runs and may find
                        // no source files.
                        Exceptions.printStackTrace(le);
                    }

                }
            }
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
        }
        // The translator comes from the assembly's lookup. Any failure reading its map is logged
        // at FINEST and leaves the map null, so SourceFiles and HeaderFiles stay empty.
        ITranslator trans = null;
        if (assembly != null) {
            trans = assembly.getLookup().lookup(ITranslator.class);
        }
        try {
            if (trans != null) {
                sourceFileMap = trans.getSourceFilesMap();
            }
        } catch(TranslatorException tex) {
            MPLABLogger.mplog.log(Level.FINEST, tex.getMessage());
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.FINEST, ex.getMessage());
        }

        // Map keys naming files that do not exist on this machine are skipped. The rest go to
        // HeaderFiles when the item's MIME type is text/x-h and to SourceFiles otherwise.
        if(sourceFileMap != null) {
            for(Map.Entry<String, String> entry: sourceFileMap.entrySet()) {
                if(entry != null && entry.getKey() != null) {
                    File f = new File(entry.getKey());
                    if(!f.exists()) {
                        continue;
                    }
                    Item item = new Item(f.getPath());
                    if( item != null) {
                        if("text/x-h".equals(item.getMIMEType())) {
                            headerFolder.addItem(item);
                        } else {
                            sourceFolder.addItem(item);
                        }
                    }
                }

            }
        }

        return resultSet;
    }


    /**
     * Imports a legacy MCP project that the import panel parsed and stored as PROJECT_PARSER. It
     * builds one configuration of the parsed type with the chosen device, tool and toolchain,
     * generates the project, then rebuilds the legacy file layout as logical folders, items and
     * library items with per-file and global options. It also sets the source roots and stores
     * tool and trace settings through a device Assembly. Only the project directory is returned.
     */
    public Set<FileObject> CreateProjectFromMCP() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        ParseLegacyProject projectParser = (ParseLegacyProject) wiz.getProperty(WizardProperty.PROJECT_PARSER.key());
        File startFile = (File) wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null) {
            dirF = FileUtil.normalizeFile(dirF);
        }
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String)wiz.getProperty( WizardProperty.MAKE_FILENAME.key());

        // An unknown project type defaults to application.
        int conftype = MakeConfiguration.TYPE_APPLICATION;
        // APPLICATION and LIBRARY map to the matching configuration types; any other ProjectType
        // keeps the application type set above.
        ParseLegacyProject.ProjectType projectType=  projectParser.getProjectType();
        if (projectType == ParseLegacyProject.ProjectType.APPLICATION) {
            conftype = MakeConfiguration.TYPE_APPLICATION;
        } else if (projectType == ParseLegacyProject.ProjectType.LIBRARY) {
            conftype = MakeConfiguration.TYPE_LIBRARY;
        }
        MakeConfiguration embedded = new MakeConfiguration(dirF.getPath(), "default", conftype);
        embedded.getDevice().setValue((String)wiz.getProperty( WizardProperty.DEVICE.key()));
        embedded.getHeader().setValue((String)wiz.getProperty( WizardProperty.HEADER.key()));
        if (wiz.getProperty( WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            embedded.getPluginBoard().setValue( ((DeviceSupport.PluginBoard)wiz.getProperty( WizardProperty.PLUGINBOARD.key())).getName() );
        } else {
            embedded.getPluginBoard().setValue((String)wiz.getProperty( WizardProperty.PLUGINBOARD.key()) );
        }

        String platformToolMetaID = (String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        embedded.getPlatformTool().setValue(platformToolMetaID);
        embedded.getPlatformToolSN().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        // The toolchain is stored as three strings, meta ID, directory and version, each wrapped
        // in a StringConfiguration.
        String languageToolchainMetaID = (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key());
        String languageToolchainDir = (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key());
        String languageToolchainVersion = (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key());
        embedded.getLanguageToolchain().setMetaID(new StringConfiguration(null, languageToolchainMetaID));
        embedded.getLanguageToolchain().setDir(new StringConfiguration(null, languageToolchainDir));
        embedded.getLanguageToolchain().setVersion(new StringConfiguration(null, languageToolchainVersion));
       
        // set the active toolchain while the project is generated
        LanguageToolchainManager csm = LanguageToolchainManager.getDefault();
        // The previous default is captured first and restored right after createProject, so the
        // user's default toolchain is the same once the import finishes.
        LanguageToolchain originalCompilerSet = csm.getDefaultToolchain();
        LanguageToolchain newCompilerSet = csm.getToolchain(languageToolchainMetaID, languageToolchainDir,
                                                            languageToolchainVersion);
        csm.setDefault(newCompilerSet);
       
	MakeConfiguration[] confs = new MakeConfiguration[]{embedded};
	MakeProject newProject = MakeProjectGenerator.createProject(dirF, null, projectName, makefileName, confs, null, null, null, true, null); 
        csm.setDefault(originalCompilerSet);
        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);
        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        
        // LibraryFiles and ObjectFiles are temporary. The parser may route files into them,
        // isLinkerFolder then turns such files into library items, and removeDeprecatedFolders
        // deletes both folders near the end.
        newProjectDescriptor.getLogicalFolders().addNewFolder("LibraryFiles", "LibraryFiles", true);
        newProjectDescriptor.getLogicalFolders().addNewFolder("ObjectFiles", "ObjectFiles", true);
        // create Other Files Logical Folder only if required.
        for (ConvertedFile convertedFile : projectParser.getFileList()) {
            LegacyFile f = (LegacyFile) convertedFile;
            // The loop stops at the first file marked other, so at most one such folder is added
            // however many such files there are.
            if(f.isOther()) {
                newProjectDescriptor.getLogicalFolders().addNewFolder(LegacyProjectToken.OTHER.folderName(), getString("OtherFilesFolderTxt"), false);
                break;
            }
        }
        
        // The parser's own folders are added after these, so getLogicalFolder below can return any
        // of them.
        projectParser.addLogicalFolders(newProjectDescriptor.getLogicalFolders());
        Item logicalFile = null;
        boolean copyFiles = false;
        
        //loop through each file in the MCP project
        LanguageToolchainMeta languageToolchain = LanguageToolchainMetaManager.getToolchain(languageToolchainMetaID);
        // Per-file and global options are attached to the generated project's active
        // configuration, read back from the project rather than from the local embedded.
        MakeConfiguration conf = (MakeConfiguration)newProject.getActiveConfiguration();
        // copyFiles is always false here, so paths are relativized with the legacy files left
        // where they are.
        projectParser.relativizePaths(startFile.getParentFile(), dirF, copyFiles);
        Set<String> sourceRootSet = new HashSet<String>();
        // if mcp filename extension is '.C', rename it to '.c'
        List<LegacyFile> cFiles = projectParser.getFilesWithExtension(".C");
        // The replacement pattern is ".C" anchored to the end of the path, so /src/main.C becomes
        // /src/main.c and the file on disk is renamed to match.
        for (LegacyFile file : cFiles) {
            String expression = String.format("%s$", ".C");
            String filename = file.getCanonicalPath().replaceFirst(expression, ".c");
            file.getFile().renameTo(new File(filename));
        }
        for (ConvertedFile convertedFile : projectParser.getFileList()) {
            LegacyFile f = (LegacyFile) convertedFile;
            // Each path is made relative to the new project directory for use in the makefile; the
            // canonical file is used, so links and ".." parts are resolved first.
            String relativizedPath = ParseLegacyProject.getRelativePathForMake(dirF, f.getFile().getCanonicalFile(), true);
            //if the relative path is absolute, in case of a mplab 8 project under different drive letters
            File relativeTest = new File(relativizedPath);
            if (relativeTest.isAbsolute()) {
                // Backslashes become forward slashes, so C:\old\main.c is written as
                // C:/old/main.c.
                relativizedPath = relativizedPath.replace("\\", "/");
            }
            //if the directory of the legacy file exists, put it in the sourceRootSet.
            File parent = new File(dirF,f.getFile().getParentFile().getPath()).getAbsoluteFile();
            // The parent is resolved against dirF, so a relative legacy parent is checked from the
            // new project directory. Only an existing directory adds a source root: the
            // relativized path's parent, or "." when it has none. For example, ../old/main.c adds
            // ../old.
            if (parent != null) {
                if (parent.exists()) {
                    File relativeParent = relativeTest.getParentFile();
                    sourceRootSet.add(relativeParent == null ? "." : relativeParent.getPath());
                }
            }
            
            // The item is built from the relativized path, so the project refers to the legacy
            // file in place.
            logicalFile = new Item(relativizedPath);
            Folder destFolder = projectParser.getLogicalFolder(newProjectDescriptor.getLogicalFolders(), f);
            if (destFolder != null) {
                // Files landing under LibraryFiles or ObjectFiles become library items of the
                // project instead of folder items, since those folders are removed before the
                // method returns.
                if (isLinkerFolder(destFolder)) {
                    LibraryItem li = new LibraryItem.FileItem(relativizedPath);
                    newProjectDescriptor.addLibraryItem(li);
                } else
                    destFolder.addItem(logicalFile);

                // get options for item and set them
                if (f.hasBuildOptions()) {
                    // Options are looked up by the file's number in the legacy project. Only a
                    // non-empty result is attached, and then the item's configuration is marked as
                    // overriding the project-wide settings.
                    ItemConfiguration c = logicalFile.getItemConfiguration(conf);
                    List<ConfigurationAuxObject> auxObjects= projectParser.parseOptions(f.getFileNumber(), languageToolchain, dirF.getName(), conf, newProject);
                    if (auxObjects.size() > 0) {
                        c.setAuxObjects(auxObjects);
                        c.getOverriding().setValue(true);
                    }
                }
            }
        }
        //parse global options and add them to the configuration
        for (ConfigurationAuxObject a : projectParser.parseOptions("", languageToolchain, dirF.getName(), conf, newProject)) {
            // An empty file number asks the parser for the options that apply to the whole
            // project; each becomes an aux object of the active configuration.
            conf.addAuxObject(a);
        }
        // This runs only after every item is placed, so the isLinkerFolder checks above still
        // found the folders.
        removeDeprecatedFolders(newProjectDescriptor.getLogicalFolders());
        /*
         * Adds relative path of the MCP directory into `sourceRoots` for the new MPLAB X project,
         * so that files of the imported project can be found.
         */
        String mcpRel = null;
        // When the legacy project file sits in the new directory itself the root is "."; otherwise
        // it is the relative path to its directory, passed through trimSlashes.
        if (dirF.getPath().equals(startFile.getParentFile().getPath()))
            mcpRel = ".";
        else
            mcpRel = ParseLegacyProject.getRelativePathForMake(dirF, startFile.getParentFile(), true);
            
        if (mcpRel != null)
        {
            mcpRel = CndPathUtilitities.trimSlashes(mcpRel);
            sourceRootSet.add(mcpRel);
        }
            
        // The HashSet drops duplicate roots, and its iteration order, not insertion order, becomes
        // the order of the source roots.
        List<String> sourceRoots = new ArrayList<String>(sourceRootSet);
        newProjectDescriptor.setSourceRoots(sourceRoots);
        
        /*
         * Setup the Assembly and store the tool and trace properties.
         */
        Assembly assembly = null;
        try {
            AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
            if (factory == null) {
                MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            } else if (embedded == null) {
                MPLABLogger.mplog.log(Level.WARNING, "No active configuration");
            } else {
                String device = embedded.getDevice().getValue();
                String header = embedded.getHeader().getValue();
                String pluginboard = embedded.getPluginBoard().getValue();
                String platformToolClassName = PlatformToolMetaManager.getTool(platformToolMetaID).getClassName();
                String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolMetaID).getFlavor();
                String platformToolSN = embedded.getPlatformToolSN().getValue();
                assembly = factory.Create(device);
                
                if (assembly != null) {
                    assembly.SetHeader(header);
                    assembly.SetPluginBoard(pluginboard);
                    factory.ChangeTool(assembly, platformToolMetaID, platformToolClassName, platformToolFlavor, platformToolSN);
                    // Every PropertiesConfiguration among the active configuration's aux objects,
                    // including those just parsed from the legacy options, is passed to the
                    // assembly keyed by its ID.
                    Map<String, Properties> result = new HashMap<String, Properties>();
                    ConfigurationAuxObject[] auxObjects = conf.getAuxObjects();
                    for (int i =0; i< auxObjects.length; i++) {
                        if (auxObjects[i] instanceof PropertiesConfiguration) {
                            result.put(auxObjects[i].getId(), ((PropertiesConfiguration)auxObjects[i]).getProperties());
                        }
                    }

                    factory.PutProperties(assembly, result);
                    // The streaming data controller is engaged on the assembly before its tool
                    // properties are read and edited below.
                    StreamingDataController sdc = new StreamingDataController();
                    sdc.Engage(assembly);

                    Properties properties = assembly.GetToolProperties();
                    // The medium is always written. The port or SPI selection is written only for
                    // that mode, and the disable flag only for DISABLED. tracecontrol.select is 2
                    // when the parser reports instrumented trace enabled and 0 otherwise.
                    ParseLegacyProject.TraceMedium trace = projectParser.getInstrumentedTraceMode();
                    properties.setProperty("tracecontrol.medium", String.valueOf(trace.mode().streamingDataMedium()) );
                    if (trace.mode() == ParseLegacyProject.InstrumentedTraceMode.PORT) {
                        properties.setProperty("tracecontrol.portselect", String.valueOf(trace.streamingDataMedium()));
                    } else if(trace.mode() == ParseLegacyProject.InstrumentedTraceMode.SPI) {
                        properties.setProperty("tracecontrol.spiselect", String.valueOf(trace.streamingDataMedium()));
                    } else if(trace.mode() == ParseLegacyProject.InstrumentedTraceMode.DISABLED) {
                        properties.setProperty("tracecontrol.disablemacros", "true");
                    }

                    if(projectParser.isInstrumentedTraceEnabled()) {
                        properties.setProperty("tracecontrol.select", String.valueOf(2) );
                    } else {
                        properties.setProperty("tracecontrol.select", String.valueOf(0) );
                    }
                    MPLABLogger.mplog.log(Level.FINEST, String.format("Created Assembly for project '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName()));



                } else {
                    MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for project '%s', device '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName(), device));
                }
            }
        } catch (Exception x) {
            // Any exception in the assembly setup is printed, and the import still completes with
            // the project, folders, options and source roots already written.
            Exceptions.printStackTrace(x);
        }
        //end of assembly setup
        
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding( ( (Charset)encoding ).name() );
        }
        
	return resultSet;
    }

    /**
     * Creates a "member project" within a suite.
     * @return Set of fileobject to be auto-opened
     * @throws java.io.IOException
     */
    private Set<FileObject> CreateMemberProject() throws IOException {

        // The member's configurations are stubs derived from the host suite, so the host directory
        // must hold a SuiteProject that ProjectManager can find. HOST_PROJECT_DIR comes from the
        // host panel, or from getMemberPanels when the host was known.
        File memberProjectDir = (File) wiz.getProperty(
                WizardProperty.PROJECT_DIR.key());
        if (memberProjectDir != null)
            memberProjectDir = FileUtil.normalizeFile(memberProjectDir);

        // create stub configuration for the metadata file of this member project.
        String hostProjectPath = (String) wiz.getProperty(WizardProperty.HOST_PROJECT_DIR.key());
        File _hostProjectDir = new File( hostProjectPath );
        if (_hostProjectDir != null)
            _hostProjectDir = FileUtil.normalizeFile(_hostProjectDir);
        FileObject hostProjectFO = FileUtil.toFileObject(_hostProjectDir);
        SuiteProject hostSuiteProject = (SuiteProject) ProjectManager.getDefault().findProject(hostProjectFO);
        MakeConfiguration[] memberMakeConfs = SuiteUtils.createMemberConfigurationStubs(
                hostSuiteProject, memberProjectDir);

        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());
        // Unlike the standalone kinds, the host path is passed here and the final flag is false.
        MakeProject memberProject = MakeProjectGenerator.createProject(
                memberProjectDir, hostProjectPath, projectName, makefileName, memberMakeConfs, null, null, null, false, null);

        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset)
            memberProject.setSourceEncoding(((Charset) encoding).name());

        // This is the only place projectFolder is set; getProjectFolder exposes it to callers
        // after instantiate.
        this.projectFolder = FileUtil.toFileObject(memberProjectDir);

        // return a set of fileobjects to be opened
        Set<FileObject> resultSet = new HashSet<FileObject>();
        resultSet.add(FileUtil.toFileObject(memberProjectDir));
        return resultSet;
    }

    /**
     * Walks from f up through its ancestors and returns true if any of them is named LibraryFiles
     * or ObjectFiles. The folder with no parent, the root, is never tested by name. For example,
     * root > LibraryFiles > sub gives true for sub, and false for a folder directly under root
     * with another name.
     */
    private boolean isLinkerFolder(Folder f)
    {
        while (f.getParent() != null)
        {
            if (f.getName().equals("LibraryFiles") || f.getName().equals("ObjectFiles"))
                return true;
            f = f.getParent();
        }

        return false;
    }

    /**
     * Removes from root each folder returned by getAllFolders(true) whose name is LibraryFiles or
     * ObjectFiles; CreateProjectFromMCP calls it once those folders' files have become library
     * items.
     */
    private void removeDeprecatedFolders(Folder root)
    {
        for (Folder f : root.getAllFolders(true))
        {
            if (f.getName().equals("LibraryFiles") || f.getName().equals("ObjectFiles"))
                root.removeFolder(f);
        }
    }

    /**
     * Copies an existing project to the location chosen in the wizard and registers the copy as a
     * member of the host suite. The copy runs as one atomic file-system action. Registration adds
     * configuration stubs and a module reference in the suite, then saves both; a copy the suite
     * already contains only triggers a message. Exceptions during registration other than
     * IOException are dropped, so the copied project is still returned.
     */
    private Set<FileObject> CreateMemberProjectFromCopy() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        // The progress handle is started with 100 work units and passed to the copy operation.
        ProgressHandle handle = ProgressHandleFactory.createHandle(NbBundle.getMessage(NewMakeProjectWizardIterator.class, "LBL_Copy_Project_Handle")); // NOI18N
        handle.start(100);

        // copy the source project to the place specified in this wizard.
        String newName = ((String) wiz.getProperty(WizardProperty.PROJECT_NAME.key())) + ".X";

        // The copy is named PROJECT_NAME plus ".X" (for example "blink" gives blink.X) and placed
        // in the parent of PROJECT_DIR. PROJECT_DIR must name that same folder, because the
        // lookups after the copy use newProjectDir.
        File newProjectDir = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        File newProjectParentDir = null;
        if (newProjectDir != null) {
            newProjectDir = FileUtil.normalizeFile(newProjectDir);
            newProjectParentDir = newProjectDir.getParentFile();
        }
        final FileObject newProjectParentFO = FileUtil.toFileObject(newProjectParentDir);

        String sourceProjectPath = (String) wiz.getProperty(WizardProperty.SOURCE_PROJECT_DIR.key());
        File _sourceProjectDir = new File(sourceProjectPath);
        if (_sourceProjectDir != null) {
            _sourceProjectDir = FileUtil.normalizeFile(_sourceProjectDir);
        }
        FileObject sourceProjectFO = FileUtil.toFileObject(_sourceProjectDir);
        // The source project comes from SOURCE_PROJECT_DIR, stored by the source-project panel;
        // its file system also runs the atomic copy below.
        final org.netbeans.api.project.Project sourceProject = ProjectManager.getDefault().findProject(sourceProjectFO);

        FileSystem.AtomicAction action = new FileSystem.AtomicAction() {

            // run may only throw IOException, so any other exception from the copy is wrapped in
            // one and reaches the caller of instantiate.
            public void run() throws IOException {
                try {
                    /*
                     * This will recursively copy all files of the source project (including its NetBeans config file)
                     * into newProjectParentDir\newName
                     */
                    HeadlessProjectOperations.performDefaultCopyOperation(handle, sourceProject, newName, newProjectParentFO);
                } catch (IOException x) {
                    throw x;
                } catch (Exception x) {
                    throw new IOException(x);
                }
            }
        };
        // Running the action on the source project's file system groups the copy's file events
        // into one atomic operation.
        sourceProject.getProjectDirectory().getFileSystem().runAtomicAction(action);


        FileObject newProjectFO = FileUtil.toFileObject(newProjectDir);
        // The copied project's directory is added to the result before registration, so it is
        // returned even if registration fails.
        resultSet.add(newProjectFO);

        // add reference to this new project to host project.
        String hostProjectPath = (String) wiz.getProperty(WizardProperty.HOST_PROJECT_DIR.key());
        File _hostProjectDir = new File(hostProjectPath);
        if (_hostProjectDir != null)
            _hostProjectDir = FileUtil.normalizeFile(_hostProjectDir);
        FileObject hostProjectFO = FileUtil.toFileObject(_hostProjectDir);
        final org.netbeans.api.project.Project newProject = ProjectManager.getDefault().findProject(newProjectFO);

        try {
            // The cast requires the host directory to hold a SuiteProject. A failed cast or lookup
            // is caught by the outer handler and ignored.
            SuiteProject suite = (SuiteProject) ProjectManager.getDefault().findProject(hostProjectFO);
            if (!SuiteUtils.contains(suite, (MakeProject) newProject)) {
                try {

                    // create new configuration stubs
                    Configuration[] newConfs = SuiteUtils.createMemberConfigurationStubs(
                            suite, ((MakeProject) newProject).getProjectDirectoryFile());

                    // integrate these stubs
                    SuiteUtils.integrateMemberConfigurationStubs(newProject, newConfs);

                    // add a reference in the suite to this newly copied project
                    SuiteUtils.addModule(suite, (MakeProject) newProject);

                    // save the suite project
                    ProjectManager.getDefault().saveProject(suite);

                    // save configurations for the newly copied project.
                    ConfigurationBookProvider confBookProvider = newProject.getLookup().lookup(ConfigurationBookProvider.class);
                    // The copied project's configurations, now including the integrated stubs, are
                    // saved through its ConfigurationBookProvider.
                    MakeConfigurationBook makeConfBook = (MakeConfigurationBook) confBookProvider.getConfigurationBook();
                    makeConfBook.save();


                } catch (IOException ex) {
                    // An IOException in any registration step is reported through ErrorManager and
                    // skips the remaining steps.
                    ErrorManager.getDefault().notify(ex);
                }
            } else {
                // A copy that the suite already contains is not registered again; the user sees a
                // message naming the project instead.
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(SuiteLogicalView.class, "MSG_SuiteAlreadyContainsCNB", ((MakeProject) newProject).getName())));
            }
        } catch (Exception ex) {
            // ignored
        }
        return resultSet;
    }

    /**
     * Creates name under parent, first creating each missing ancestor of parent by recursing up to
     * the nearest existing directory. For example, with /a existing and /a/b missing,
     * createFolder(/a/b, "c") creates /a/b and then /a/b/c.
     */
    private static FileObject createFolder(File parent, String name) throws IOException {
        FileObject path = FileUtil.toFileObject(parent);

        if (path != null)
            return path.createFolder(name);
        else
            return createFolder(parent.getParentFile(), parent.getName()).createFolder(name);
    }

    /**
     * Creates a plain application project: one application-type configuration with the device,
     * header, plugin board, tool and toolchain from the panels, generated with no files. Only the
     * encoding is set afterwards.
     */
    private Set<FileObject> CreateEmptyProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        File dirF = (File)wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null)
            dirF = FileUtil.normalizeFile(dirF);
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String)wiz.getProperty( WizardProperty.MAKE_FILENAME.key());
        // The configuration's base path is the normalized project directory, so PROJECT_DIR must
        // be set.
        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", MakeConfiguration.TYPE_APPLICATION);
        conf.getDevice().setValue((String)wiz.getProperty(WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String)wiz.getProperty(WizardProperty.HEADER.key()));
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            conf.getPluginBoard().setValue((String)wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        conf.getPlatformTool().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()));
        conf.getPlatformToolSN().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        conf.getLanguageToolchain().setMetaID(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key())));
        conf.getLanguageToolchain().setDir(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key())));
        conf.getLanguageToolchain().setVersion(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key())));

        MakeConfiguration[] confs = new MakeConfiguration[]{conf};
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, null, projectName, makefileName, confs, null, null, null, true,null); 
        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);
        
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding( ( (Charset)encoding ).name() );
        }

        return resultSet;
    }

    /**
     * Same steps as CreateEmptyProject, except that the configuration type is TYPE_LIBRARY.
     */
    private Set<FileObject> CreateLibraryProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        File dirF = (File)wiz.getProperty( WizardProperty.PROJECT_DIR.key());
        if (dirF != null)
            dirF = FileUtil.normalizeFile(dirF);
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String)wiz.getProperty( WizardProperty.MAKE_FILENAME.key());
        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", MakeConfiguration.TYPE_LIBRARY);
        conf.getDevice().setValue((String)wiz.getProperty( WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String)wiz.getProperty( WizardProperty.HEADER.key()));
        if (wiz.getProperty( WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue( ((DeviceSupport.PluginBoard)wiz.getProperty( WizardProperty.PLUGINBOARD.key())).getName() );
        } else {
            conf.getPluginBoard().setValue((String)wiz.getProperty( WizardProperty.PLUGINBOARD.key()) );
        }
        conf.getPlatformTool().setValue((String)wiz.getProperty( WizardProperty.PLATFORM_TOOL_META_ID.key()));
        conf.getPlatformToolSN().setValue((String)wiz.getProperty( WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        conf.getLanguageToolchain().setMetaID(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key())));
        conf.getLanguageToolchain().setDir(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key())));
        conf.getLanguageToolchain().setVersion(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key())));

        MakeConfiguration[] confs = new MakeConfiguration[]{conf};
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, null, projectName, makefileName, confs, null, null, null, true,null); 

        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);

        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding( ( (Charset)encoding ).name() );
        }
        
        return resultSet;
    }

    /**
     * Creates a project around a prebuilt image named by PROJECT_FILENAME. The image goes into
     * LoadableFiles, and the active configuration gets a run profile with build-first turned off.
     * The image is loaded into a device Assembly so that the source and header files its
     * translator reports can be listed.
     */
    private Set<FileObject> CreateProjectFromImage() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null)
            dirF = FileUtil.normalizeFile(dirF);
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String)wiz.getProperty( WizardProperty.MAKE_FILENAME.key());

        int conftype = MakeConfiguration.TYPE_FROMIMAGE;
        // Uses the image configuration type; no toolchain is stored, unlike the empty and library
        // kinds.
        MakeConfiguration embedded = new MakeConfiguration(dirF.getPath(), "default", conftype);
        embedded.getDevice().setValue((String)wiz.getProperty( WizardProperty.DEVICE.key()));
        embedded.getHeader().setValue((String)wiz.getProperty( WizardProperty.HEADER.key()));
        if (wiz.getProperty( WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            embedded.getPluginBoard().setValue( ((DeviceSupport.PluginBoard)wiz.getProperty( WizardProperty.PLUGINBOARD.key())).getName() );
        } else {
            embedded.getPluginBoard().setValue((String)wiz.getProperty( WizardProperty.PLUGINBOARD.key()) );
        }
        String platformToolMetaID = (String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        embedded.getPlatformTool().setValue(platformToolMetaID);
        embedded.getPlatformToolSN().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        MakeConfiguration[] confs = new MakeConfiguration[]{embedded};
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, null, projectName, makefileName, confs, null, null, null, true,null); 

        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);

        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        
        // The profile's base directory is the project's base directory and its platform is the
        // build platform of the development host; setBuildFirst(false) is applied before it is
        // attached.
        RunProfile profile = new RunProfile(newProjectDescriptor.getBaseDir(), embedded.getDevelopmentHost().getBuildPlatform());
        profile.setBuildFirst(false);
        ((MakeConfiguration)newProject.getActiveConfiguration()).addAuxObject(profile);

        // add project files to the logical view
        Object copyFilesProp = wiz.getProperty(WizardProperty.COPY_FILES.key());

        newProjectDescriptor.getLogicalFolders().removeAll();
        newProjectDescriptor.setExternalFileItems(newProjectDescriptor.getLogicalFolders().addNewFolder("ExternalFiles", NbBundle.getMessage(MakeConfigurationBook.class, "ImportantFilesTxt"), false));
        Folder destFolder  = newProjectDescriptor.getLogicalFolders().addNewFolder("LoadableFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "LoadableFilesTxt") , true);
        Folder sourceFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("SourceFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "SourceFilesTxt") , true);
        Folder headerFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("HeaderFiles" ,  NbBundle.getMessage(MakeConfigurationBook.class, "HeaderFilesTxt"), true);


        // projectFile stays null when PROJECT_FILENAME is unset. Otherwise it ends as the original
        // path or, after a copy, the copy's path.
        Object projectFileProp = wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        File projectFile = null;
        if (projectFileProp != null) {
            projectFile = (File) projectFileProp;
            boolean copyFiles = false;
            if (copyFilesProp != null) {
                copyFiles = (Boolean) copyFilesProp;
            }
            // As in the makefile kind, COF images are always copied and other images only when
            // COPY_FILES is TRUE.
            if (copyFiles || projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                // copy the image file into the project directory; COF files go below dist/
                File destFile = null;
                if (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                    destFile = new  File(dirF.getPath() + File.separatorChar + embedded.expandMacros("dist/${CND_CONF}/${IMAGE_TYPE}",false) + File.separatorChar + projectFile.getName());
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                } else {
                    destFile = new  File(dirF.getPath() + File.separatorChar + projectFile.getName());
                }
                ParseLegacyProject.copyFileStream(projectFile, destFile);
                projectFile = destFile;
            }
            Item newFileItem = new Item(projectFile.getPath());
            if (destFolder != null) {
                destFolder.addItem(newFileItem);
            }
        }
        // Assembly setup follows createUserMakefileProject: device, header, plugin board, tool. A
        // null result only logs a warning naming the project directory and device.
        Assembly assembly = null;
        Map<String, String> sourceFileMap  = null;
        try {
            AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
            if (factory == null) {
                MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            } else if (embedded == null) {
                MPLABLogger.mplog.log(Level.WARNING, "No active configuration");
            } else {
                String device  = embedded.getDevice().getValue();
                String header = embedded.getHeader().getValue();
                String pluginboard = embedded.getPluginBoard().getValue();
                String platformToolClassName = PlatformToolMetaManager.getTool(platformToolMetaID).getClassName();
                String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolMetaID).getFlavor();
                String platformToolSN = embedded.getPlatformToolSN().getValue();
                assembly = factory.Create(device);
                if (assembly != null) {
                    assembly.SetHeader(header);
                    assembly.SetPluginBoard(pluginboard);
                    factory.ChangeTool(assembly, platformToolMetaID, platformToolClassName, platformToolFlavor, platformToolSN);
                    MPLABLogger.mplog.log( Level.FINEST, String.format("Created Assembly for project '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName()));
                } else {
                    MPLABLogger.mplog.log( Level.WARNING, String.format("Failed to create an Assembly for project '%s', device '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName(), device));
                }
            }
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
        }

        // The loader is given projectFile, which is the copy inside the project when one was made.
        if (assembly != null) {
            Loader loader = assembly.getLookup().lookup(Loader.class);
            if (loader != null) {
                try {
                    loader.Load(projectFile.getPath());
                } catch (LoadException le) {
                    Exceptions.printStackTrace(le);
                }

            }
        }
        // The translator step matches createUserMakefileProject: any failure is logged at FINEST
        // and leaves the source and header folders empty.
        ITranslator trans = null;
        if (assembly != null) {
            trans = assembly.getLookup().lookup(ITranslator.class);
        }
        try {
            if (trans != null) {
                sourceFileMap = trans.getSourceFilesMap();
            }
        } catch(TranslatorException tex) {
            MPLABLogger.mplog.log(Level.FINEST, tex.getMessage());
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.FINEST, ex.getMessage());
        }

        // Existing files from the translator map go to HeaderFiles when their MIME type is
        // text/x-h and to SourceFiles otherwise.
        if(sourceFileMap != null) {
            for(Map.Entry<String, String> entry: sourceFileMap.entrySet()) {
                if(entry != null && entry.getKey() != null) {
                    File f = new File(entry.getKey());
                    if(!f.exists()) {
                        continue;
                    }
                    Item item = new Item(f.getPath());
                    if( item != null) {
                        if("text/x-h".equals(item.getMIMEType())) {
                            headerFolder.addItem(item);
                        } else {
                            sourceFolder.addItem(item);
                        }
                    }
                }

            }
        }


	resultSet.add(dir);
        
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding( ( (Charset)encoding ).name() );
        }
	return resultSet;
    }

    /**
     * Builds one configuration with device, header, plugin board, tool and toolchain and writes it
     * through SuiteProjectGenerator rather than MakeProjectGenerator. No project name, makefile
     * name or encoding is read.
     */
    private Set<FileObject> CreateSuiteProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        File dirF =  (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null)
            dirF = FileUtil.normalizeFile(dirF);
        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", 5);
        conf.getDevice().setValue((String)wiz.getProperty(WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String)wiz.getProperty(WizardProperty.HEADER.key()));

        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            conf.getPluginBoard().setValue((String)wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }

        conf.getPlatformTool().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()));
        conf.getPlatformToolSN().setValue((String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        conf.getLanguageToolchain().setMetaID(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key())));
        conf.getLanguageToolchain().setDir(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key())));
        conf.getLanguageToolchain().setVersion(new StringConfiguration(null, (String)wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key())));
       
        MakeConfiguration[] confs = new MakeConfiguration[]{conf};
        SuiteProjectGenerator.createSuiteProject(dirF, confs);

        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);

        return resultSet;
    }

    /**
     * Turns this wizard type's panel list into an array. The result is null when the type has no
     * list, such as TYPE_USERMAKEFILE, and initialize then builds no step titles.
     */
    private WizardDescriptor.Panel<WizardDescriptor>[] createPanels(String name) {
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = null;
        listOfPanels = getPanels(wizardtype);
        if (listOfPanels == null)
            return null;
        @SuppressWarnings(value = "unchecked")
        WizardDescriptor.Panel<WizardDescriptor>[] panelArray = new WizardDescriptor.Panel[listOfPanels.size()];
        panelArray = listOfPanels.toArray(panelArray);

        return panelArray;
    }

    /**
     * Picks the list by the iterator's wizardtype field. Each getXPanels method writes
     * APPLICATION_TYPE into wiz, so this must run after initialize has set wiz. A type with no
     * branch returns null.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels(int wizardType) {
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = null;
        if (wizardtype == TYPE_APPLICATION) {
            listOfPanels = getApplicationPanels();
        } else if (wizardtype == TYPE_LIBRARY ) {
            listOfPanels =  getLibraryPanels();
        } else if ( wizardtype == TYPE_FROMMCP ) {
            listOfPanels =  getImportFrom8Panels();
        } else if ( wizardtype == TYPE_FROMIAR ) {
            listOfPanels =  getImportFromIARPanels();
        } else if ( wizardtype == TYPE_FROMIMAGE) {
            listOfPanels =  getPrebuiltPanels();
        } else if ( wizardtype == TYPE_MCHP_USERMAKEFILE) {
            listOfPanels =  getMCHPUserMakefilePanels();
        } else if ( wizardtype == TYPE_SUITE ) {
            listOfPanels =  getSuitePanels();
        } else if ( wizardtype == TYPE_MEMBER ) {
            listOfPanels =  getMemberPanels();
        } else if ( wizardtype == TYPE_MEMBERFROMCOPY ) {
            listOfPanels =  getMemberFromCopyPanels();
        }
        return listOfPanels;
    }

    public List<WizardDescriptor.Panel<WizardDescriptor>> getMemberFromCopyPanels() {
        // APPLICATION_TYPE is written before any panel exists, so every panel in the list sees the
        // wizard type.
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_MEMBERFROMCOPY);

        // The host counts as known only when it is non-null and non-empty. Then HOST_PROJECT_DIR
        // is preset and the host panel is left out, and CreateMemberProjectFromCopy reads the
        // preset path.
        boolean hostProjectIsKnown =
                hostProjectDir != null && !"".equals(hostProjectDir);

        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        if (hostProjectIsKnown) {
            // Host is known, do not show the panel for selecting host
            wiz.putProperty(WizardProperty.HOST_PROJECT_DIR.key(), hostProjectDir);

            listOfPanels.add(new SelectSourceProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        } else {
            listOfPanels.add(new SelectHostProjectDescriptorPanel());
            listOfPanels.add(new SelectSourceProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        }

        return listOfPanels;
    }

    public List<WizardDescriptor.Panel<WizardDescriptor>> getMemberPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_MEMBER);

        // Same rule as the copy wizard: a known host is preset and only the project-info panel
        // remains.
        boolean hostProjectIsKnown =
                hostProjectDir != null && !"".equals(hostProjectDir);

        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        if (hostProjectIsKnown) // Host is known, do not show the panel for selecting host
        {
            wiz.putProperty(WizardProperty.HOST_PROJECT_DIR.key(), hostProjectDir);

            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        } else {
            listOfPanels.add(new SelectHostProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        }

        return listOfPanels;
    }

    /**
     * Device, header, tool, plugin board, compiler, then project info. nextPanel and previousPanel
     * may skip the header and plugin-board panels at run time.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getSuitePanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_SUITE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

     /**
      * The user-makefile panel sits between the plugin-board and project-info panels. There is no
      * compiler panel, and createUserMakefileProject stores no toolchain.
      */
     public List<WizardDescriptor.Panel<WizardDescriptor>> getMCHPUserMakefilePanels() {
         wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_MCHP_USERMAKEFILE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();        
        listOfPanels.add( new SelectDeviceDescriptorPanel() );
        listOfPanels.add( new SelectHeaderDescriptorPanel() );
        listOfPanels.add( new SelectToolDescriptorPanel() );
        listOfPanels.add( new SelectPluginBoardDescriptorPanel() );
        listOfPanels.add( new UserMakefileProjectWizardPanel1() );
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());        
        return listOfPanels;
    }

    /**
     * Two panels: image selection, then project info.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPrebuiltPanels() {
         wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_FROMIMAGE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        listOfPanels.add( new PrebuiltProjectWizardPanel1() );
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    /**
     * The IAR import panel comes first, then the device-to-compiler panels and project info, with
     * a summary panel last.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getImportFromIARPanels() {
         wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_FROMIAR);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        listOfPanels.add( new PanelImportIARProjectDescriptor() );
        listOfPanels.add( new SelectDeviceDescriptorPanel() );
        listOfPanels.add( new SelectHeaderDescriptorPanel() );
        listOfPanels.add( new SelectToolDescriptorPanel() );
        listOfPanels.add( new SelectPluginBoardDescriptorPanel() );
        listOfPanels.add( new SelectCompilerDescriptorPanel() );        
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        listOfPanels.add(new PanelSummaryDescriptor());        
        return listOfPanels;
    }
    
    /**
     * The legacy import panel comes first and must store PROJECT_PARSER and PROJECT_FILENAME,
     * which CreateProjectFromMCP casts and uses; a summary panel ends the list.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getImportFrom8Panels() {
         wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_FROMMCP);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
	    listOfPanels.add( new PanelImportLegacyProjectDescriptor() );
        listOfPanels.add( new SelectDeviceDescriptorPanel() );
        listOfPanels.add( new SelectHeaderDescriptorPanel() );
        listOfPanels.add( new SelectToolDescriptorPanel() );
        listOfPanels.add( new SelectPluginBoardDescriptorPanel() );
        listOfPanels.add( new SelectCompilerDescriptorPanel() );        
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        listOfPanels.add(new PanelSummaryDescriptor());
        return listOfPanels;
    }

    /**
     * Same panel order as the application wizard; only the stored APPLICATION_TYPE differs.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getLibraryPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_LIBRARY);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        listOfPanels.add( new SelectDeviceDescriptorPanel() );
        listOfPanels.add( new SelectHeaderDescriptorPanel() );
        listOfPanels.add( new SelectToolDescriptorPanel() );
        listOfPanels.add( new SelectPluginBoardDescriptorPanel() );
        listOfPanels.add( new SelectCompilerDescriptorPanel() );        
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    public List<WizardDescriptor.Panel<WizardDescriptor>> getApplicationPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), TYPE_APPLICATION);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
        listOfPanels.add( new SelectDeviceDescriptorPanel() );
        listOfPanels.add( new SelectHeaderDescriptorPanel() );
        listOfPanels.add( new SelectToolDescriptorPanel() );
        listOfPanels.add( new SelectPluginBoardDescriptorPanel() );
        listOfPanels.add( new SelectCompilerDescriptorPanel() );        
         
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    /**
     * Builds the step titles shown in the wizard's side list and tags each Swing panel component
     * with its index and the shared titles array. In the first pass a panel implementing Name
     * supplies its own title and other panels use their component's name; the second pass fills
     * any null title with the component's name. For example, with three panels, panel 1's
     * component gets index 1 and the same three-entry array.
     */
    public static String[] createSteps(WizardDescriptor.Panel<WizardDescriptor>[] panels) {
        String[] steps = new String[panels.length];
        for (int i = 0; i < panels.length; i++) {
            if(panels[i] instanceof Name) {
                steps[i] = ((Name)panels[i]).getName();
            } else {
                steps[i] = panels[i].getComponent().getName();
            }
        }

        for (int i = 0; i < panels.length; i++) {

            Component c = panels[i].getComponent();
            
            if (steps[i] == null) {
                // Name of panel not provided via "Name" property
                // Defaulting to the name of the component
                steps[i] = c.getName();
            }
            // These client property keys are read by the NetBeans wizard dialog to show the step
            // list and highlight the current step; components that are not JComponents get no step
            // list.
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                jc.putClientProperty ("WizardPanel_contentSelectedIndex", new Integer (i));
                jc.putClientProperty ("WizardPanel_contentData", steps);
            }
        }
        
        return steps;
    }

    /**
     * Deletes an existing project at PROJECT_DIR when asked, then calls the Create method for
     * wizardtype and returns its set of created folders. A wizardtype with no case in the switch,
     * such as TYPE_USERMAKEFILE, returns the empty set created first.
     */
    public Set<FileObject> instantiate() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        // Absent flags count as false, so nothing is deleted unless OVERWRITE_EXISTING_PROJECT is
        // TRUE.
        Boolean overwriteExistingProject = (Boolean)wiz.getProperty(WizardProperty.OVERWRITE_EXISTING_PROJECT.key());
        Boolean deleteSources = (Boolean)wiz.getProperty(WizardProperty.DELETE_SOURCES.key());
        if(overwriteExistingProject == null) {
            overwriteExistingProject = false;
        }
        
        if(deleteSources == null) {
            deleteSources = false;
        }
        //Delete the existing project first
        if(overwriteExistingProject) {
            File dirF = (File)wiz.getProperty( WizardProperty.PROJECT_DIR.key());
            if (dirF != null)
                dirF = FileUtil.normalizeFile(dirF);
            FileObject dirFO =  FileUtil.toFileObject(dirF);
            MakeProject proj = null;
            // ProjectManager finds a project only if the directory exists and holds one; otherwise
            // nothing is deleted. The result is cast to MakeProject.
            if(dirFO != null) {
                proj =  (MakeProject) ProjectManager.getDefault().findProject(dirFO);
            }

            if(proj != null) {
                MakeProject[] mprojs = new MakeProject[1];
                MakeProjectOperations mpo =  new MakeProjectOperations(proj);
                // Metadata files are always in the delete list; data files join it only when
                // DELETE_SOURCES is TRUE.
                List<FileObject> fos =  mpo.getMetadataFiles();

                if(deleteSources) {
                List<FileObject> fosData =  mpo.getDataFiles();
                for(FileObject fo: fosData) {
                    fos.add(fo);
                }
                }

                // Every file is checked for a lock before anything is closed or deleted, so one
                // locked file aborts with an IOException and leaves all files in place.
                mpo.notifyDeleting();

                for(FileObject fo: fos) {
                    if(fo.isLocked()) {
                        throw new IOException("MPLAB X cannot delete the file as it is being used by another process.");
                    }
                }

                // An open project is closed before its files are deleted.
                if(OpenProjects.getDefault().isProjectOpen(proj)) {
                    mprojs[0] = proj;
                    OpenProjects.getDefault().close(mprojs);
                }

                for(FileObject fo: fos) {
                        // A file that has become locked since the check above is skipped rather
                        // than deleted.
                        if(!fo.isLocked()) {
                            fo.delete();
                        }
                 }


                mpo.notifyDeleted();
            }
        }
        switch( wizardtype)
        {
            case TYPE_SUITE: // suite project
                resultSet = this.CreateSuiteProject();
                break;
            case TYPE_MEMBERFROMCOPY: // member project from a source member
                resultSet = this.CreateMemberProjectFromCopy();
                break;
            case TYPE_MEMBER: // member project
                resultSet = this.CreateMemberProject();
                break;
            case TYPE_APPLICATION: // application project
                resultSet = this.CreateEmptyProject();
                break;
            case TYPE_LIBRARY: // library project
                resultSet = this.CreateLibraryProject();
                break;
            case TYPE_FROMMCP: // import from MCP
                resultSet = this.CreateProjectFromMCP();
                break;
            case TYPE_FROMIMAGE: // from loadable image file
                resultSet = this.CreateProjectFromImage();
                break;
            case TYPE_FROMIAR: // import from IAR
                resultSet = createProjectFromIAR();
                break;
            case TYPE_MCHP_USERMAKEFILE: // user makefile
                resultSet = this.createUserMakefileProject();
                break;
        }
        return resultSet;
    }

    /**
     * Navigation state: index is the position in the active panel list, and panels is built by
     * initialize. simplePanels is read only while isSimple holds. wiz is the descriptor shared
     * with the panels, set by initialize and cleared by uninitialize.
     */
    public transient int index;
    public transient WizardDescriptor.Panel<WizardDescriptor>[] panels;
    public transient WizardDescriptor.Panel<WizardDescriptor>[] simplePanels;
    public transient WizardDescriptor wiz;

    /**
     * Must come before every other wizard call. It stores wiz, resets index to 0, sets the
     * branding image, and builds panels, whose getXPanels methods write APPLICATION_TYPE and
     * perhaps HOST_PROJECT_DIR into wiz. createSteps is called only to tag the panel components,
     * and its returned array is not kept.
     */
    public void initialize(WizardDescriptor wiz) {
        this.wiz = wiz;
        index = 0;
        wiz.putProperty(WizardProperty.WIZARD_PANEL_IMAGE.key(), ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/mplabWizardBrandingImage.png", true));
        panels = createPanels(name.replaceAll(" ", ""));

        // Make sure list of steps is accurate.
        if (panels != null)
            createSteps(panels);
    }

    /**
     * Clears PROJECT_DIR, PROJECT_NAME and MAIN_CLASS, plus SOURCE_ROOT for TYPE_USERMAKEFILE, in
     * the descriptor that initialize stored, not the one passed in. It then drops the descriptor
     * and panels, so any later use needs initialize again.
     */
    public void uninitialize(@SuppressWarnings(value = "unused") WizardDescriptor wiz) {
 
        this.wiz.putProperty(WizardProperty.PROJECT_DIR.key(), null);
        this.wiz.putProperty(WizardProperty.PROJECT_NAME.key(), null);
        this.wiz.putProperty(WizardProperty.MAIN_CLASS.key(), null);
        if (wizardtype == TYPE_USERMAKEFILE) {
            this.wiz.putProperty(WizardProperty.SOURCE_ROOT.key(), null);
        }
        this.wiz = null;
        this.panels = null;
    }

    public WizardDescriptor.Panel<WizardDescriptor>[] getPanels() {
        return this.panels;
    }

    /**
     * Formats the LAB_IteratorName pattern with the 1-based position and the panel count; for
     * example, index 0 with 6 panels gives the arguments 1 and 6. panels must be set.
     */
    public String name() {
        return MessageFormat.format(NbBundle.getMessage (NewMakeProjectWizardIterator.class, "LAB_IteratorName"), new Object[] { Integer.valueOf(index + 1), Integer.valueOf(panels.length)});
    }

    /**
     * Simple mode applies only to TYPE_USERMAKEFILE with SIMPLE_MODE set to TRUE; then hasNext and
     * current use simplePanels instead of panels.
     */
    private boolean isSimple() {
        return wizardtype == TYPE_USERMAKEFILE && Boolean.TRUE.equals(wiz.getProperty(WizardProperty.SIMPLE_MODE.key()));
    }
    
    /**
     * True while index is before the last panel of the active list; with 6 panels it is true for
     * index 0 to 4.
     */
    public boolean hasNext() {
        if (isSimple()) {
            return index < (simplePanels.length - 1);
        } else { 
            return index < (panels.length - 1);
            
        }
    }
    
    public boolean hasPrevious() {
        return index > 0;
    }

    /**
     * Moves one step forward and, if the new panel should not be shown, calls itself to move
     * again. For the application list (device 0, header 1, tool 2, plugin board 3, compiler 4,
     * info 5), a move from index 2 with a tool other than RealICEPlatformTool lands on 3, skips it
     * and ends at 4. Each recursive call checks hasNext first, so skipping the last panel throws
     * NoSuchElementException.
     */
    public void nextPanel() {
        if (! hasNext()) throw new NoSuchElementException();
        index++;
        if ( index >= 0 && index < panels.length)
        {
            WizardDescriptor.Panel<WizardDescriptor> panel = this.panels[index];
            if ( panel == null || panel.getComponent() == null ) return;
            // skip the header panel when the device has no header
            if (NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderName").equals(panel.getComponent().getName())) {
                // Panels are recognised by their component's display name from the bundle. The
                // header panel is skipped only when DEVICE_HEADER_PRESENT is FALSE; an unset value
                // keeps it.
                Boolean isHeaderPresent = (Boolean)wiz.getProperty(WizardProperty.DEVICE_HEADER_PRESENT.key());
                if (isHeaderPresent != null && isHeaderPresent == false) 
                    nextPanel(); 
            } 
            // the plugin board panel only applies to RealICE with a plugin board
            if (NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardName").equals(panel.getComponent().getName())) {
                // Skipped when PLUGIN_BOARD_PRESENT is FALSE, or when the tool ID is anything but
                // RealICEPlatformTool (ignoring case), which includes the case where no tool has
                // been chosen yet.
                Boolean isPluginBoardPresent = (Boolean)wiz.getProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key());
                String toolSelected = (String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());                
                if ((isPluginBoardPresent != null && isPluginBoardPresent == false) || !("RealICEPlatformTool".equalsIgnoreCase(toolSelected)) )
                    nextPanel();
            }            
        }
    }

    /**
     * Mirrors nextPanel going backwards: the same header and plugin-board checks decide whether to
     * step again, and each recursive call checks hasPrevious, so skipping panel 0 throws
     * NoSuchElementException.
     */
    public void previousPanel() {
        if (! hasPrevious()) throw new NoSuchElementException();
        index--;
        if ( index >= 0 && index < panels.length)
        {
            
            WizardDescriptor.Panel<WizardDescriptor> panel = this.panels[index];
            if ( panel == null || panel.getComponent() == null ) return;
            if (NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderName").equals(panel.getComponent().getName())) {
                Boolean isHeaderPresent = (Boolean)wiz.getProperty(WizardProperty.DEVICE_HEADER_PRESENT.key());
                if (isHeaderPresent != null && isHeaderPresent == false) 
                    previousPanel(); 
            } if (NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardName").equals(panel.getComponent().getName())) {
                Boolean isPluginBoardPresent = (Boolean)wiz.getProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key());
                String toolSelected = (String)wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());                
                if ((isPluginBoardPresent != null && isPluginBoardPresent == false) || !("RealICEPlatformTool".equalsIgnoreCase(toolSelected)) )
                    previousPanel();
            }              
        }
    }

    /**
     * Returns the panel at index from whichever list isSimple selects.
     */
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        if (isSimple()) {
            return simplePanels[ index ];
        } else {          
            return panels[ index ];
        }       
    }

    /**
     * Listeners are kept in a set, and both add and remove synchronize on that set.
     */
    public final void addChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public final void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);

    /**
     * Loaded on first use and cached in a static field shared by every iterator.
     * ResourceBundle.getString throws MissingResourceException for an unknown key.
     */
    private static ResourceBundle bundle;
    public static String getString(String s) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(NewMakeProjectWizardIterator.class);
        }
        return bundle.getString(s);
    }    

    /**
     * A panel implementing this supplies its own step title to createSteps instead of its
     * component's name.
     */
    public interface Name {
        String getName();
    }

}

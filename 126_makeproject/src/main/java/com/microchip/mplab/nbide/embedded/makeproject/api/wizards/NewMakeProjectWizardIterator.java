/*
 * Drives a NetBeans new-project wizard: static factories build an iterator for one project kind,
 * initialize picks the ordered panel list for that kind, and nextPanel and previousPanel move an
 * index through it, skipping the header and plugin-board pages when wizard properties say they
 * don't apply. When the wizard finishes, instantiate may first delete an existing project's files
 * in the chosen directory, then dispatches on wizardtype to a create method. Each create method
 * reads the panels' answers back from the shared WizardDescriptor properties, builds a
 * MakeConfiguration and generates the project. The image-based, user-makefile and MCP paths also
 * create a device Assembly, to load an image and list its sources or to carry tool and trace
 * options. The wiz field must be set by initialize before any panel-list or create method runs,
 * since all of them read or write its properties.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.wizards;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectOperations;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;
import com.microchip.mplab.nbide.embedded.makeproject.api.support.MakeProjectGenerator;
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
import java.lang.reflect.Array;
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

import javax.swing.event.ChangeListener;
import javax.xml.crypto.MarshalException;

import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * MPLAB IDE project generator.
 */
public class NewMakeProjectWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    private static final long serialVersionUID = 1L;
    /**
     * Default names the factory methods pass to the constructor as name; initialize removes their
     * spaces before handing the name to createPanels.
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
     * Wizard type codes held in wizardtype: getPanels picks the panel list from them and
     * instantiate picks the create method. instantiate has cases only for codes 1, 2, 3, 4, 8 and
     * 9; any other code falls to its default and yields an empty result set.
     */
    public static final int TYPE_USERMAKEFILE = 0;
    public static final int TYPE_FROMMCP = 1;
    public static final int TYPE_APPLICATION = 2;
    public static final int TYPE_LIBRARY = 3;
    public static final int TYPE_FROMIMAGE = 4;
    /**
     * The three deprecated codes still have panel lists in getPanels and factories below, but no
     * case in instantiate.
     */
    @Deprecated
    public static final int TYPE_SUITE = 5;
    @Deprecated
    public static final int TYPE_MEMBER = 6;
    @Deprecated
    public static final int TYPE_MEMBERFROMCOPY = 7;
    public static final int TYPE_FROMIAR = 8;
    public static final int TYPE_MCHP_USERMAKEFILE = 9;
    /**
     * Read by getPanels, instantiate, isSimple and uninitialize. The field is public and mutable,
     * so changing it after initialize leaves panels built for the earlier type.
     */
    public int wizardtype; // Can be TYPE_USERMAKEFILE, TYPE_FROMMCP, ...
    /**
     * Only the member-project panel lists read this; a null or empty value makes them add the
     * host-project selection panel first.
     */
    private String hostProjectDir; // The host project directory, if it is known prior to creating the project.
    /**
     * Passed in by the factories; initialize hands it to createPanels with all spaces removed.
     */
    public String name;
    /**
     * Title for the Wizard components.
     */
    public String wizardTitle;
    /**
     * Accessible description.
     */
    public String wizardACSD;
    private FileObject projectFolder;

    public FileObject getProjectFolder() {
        return this.projectFolder;
    }

    /**
     * Creates an iterator for the given wizard type.
     *
     * @param wizardType one of the TYPE_ constants
     * @param hostProjectDir the host project directory, or null if not known
     * @param name the project name
     * @param wizardTitle title for the wizard components
     * @param wizardACSD accessible description
     */
    public NewMakeProjectWizardIterator(int wizardType, String hostProjectDir, String name, String wizardTitle, String wizardACSD) {
        // Only stores the arguments; the WizardDescriptor, the panels and the index are set later
        // by initialize.
        this.wizardtype = wizardType;
        this.hostProjectDir = hostProjectDir;
        this.name = name;
        this.wizardTitle = wizardTitle;
        this.wizardACSD = wizardACSD;
    }

    /**
     * Each factory pairs a type code with its default name and two resource strings; getString
     * throws MissingResourceException if a key is missing from the bundle.
     */
    public static NewMakeProjectWizardIterator newProjectWithMakefile() {
        String name = USERMAKEFILE_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newProjectWithMakefile.xml");
        String wizardACSD = getString("EmbeddedMakefileNameACSD");
        return new NewMakeProjectWizardIterator(TYPE_USERMAKEFILE, null, name, wizardTitle, wizardACSD);
    }

    /**
     * This factory reads the title through NbBundle.getMessage rather than getString; both look
     * the key up in the resource bundle for this class.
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

    /**
     * The image-project factory reuses the accessible-description key of the MCP factory, so both
     * wizards share that text.
     */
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
     * Delegates with a null host, which makes getMemberPanels put the host-selection panel in
     * front.
     */
    public static NewMakeProjectWizardIterator newMemberProject() {
        return NewMakeProjectWizardIterator.newMemberProjectWithKnownHost(null);
    }

    /**
     * A non-empty hostProjectDir makes getMemberPanels store it under HOST_PROJECT_DIR and leave
     * out the host-selection panel.
     */
    public static NewMakeProjectWizardIterator newMemberProjectWithKnownHost(String hostProjectDir) {
        String name = MEMBER_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newMemberProject.xml");
        String wizardACSD = getString("EmbeddedNewMemberProjectACSD");
        return new NewMakeProjectWizardIterator(TYPE_MEMBER, hostProjectDir, name, wizardTitle, wizardACSD);
    }

    /**
     * Delegates with a null host, so getMemberFromCopyPanels starts with host selection.
     */
    public static NewMakeProjectWizardIterator newMemberProjectFromCopy() {
        return NewMakeProjectWizardIterator.newMemberProjectWithKnownHostFromCopy(null);
    }

    /**
     * Same as the member factory but with TYPE_MEMBERFROMCOPY, whose panel list adds a
     * source-project selection step.
     */
    public static NewMakeProjectWizardIterator newMemberProjectWithKnownHostFromCopy(String hostProjectDir) {
        String name = MEMBER_PROJECT_NAME;
        String wizardTitle = getString("Templates/Project/Embedded/newMemberProjectFromCopy.xml");
        String wizardACSD = getString("EmbeddedNewMemberProjectFromCopyACSD");
        return new NewMakeProjectWizardIterator(TYPE_MEMBERFROMCOPY, hostProjectDir, name, wizardTitle, wizardACSD);
    }


    /**
     * Create a new project from an IAR Embedded Workbench project.
     * 
     * @return  A set of file objects representing the project that was created
     * @throws IOException 
     */
    public Set<FileObject> createProjectFromIAR() throws IOException {
        
        // Properties copied from the wizard into the IARProject. HEADER and PLUGINBOARD are in
        // this set but have no case in the switch below, so they reach the default branch and are
        // not copied. No case depends on another case having run first, so iteration order does
        // not affect the result.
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
        
        // get the project file
        File projectFilename = (File) wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        
        // load the project from the file
        IARParser iarParser = new IARParser();
        
        // If the parser throws MarshalException or FileNotFoundException, the exception is printed
        // and the method returns an empty set instead of throwing; other IOExceptions raised
        // inside the block still propagate to instantiate.
        try {
            Project projectSource = iarParser.loadProject(projectFilename);
            IARProject iarProject = new IARProject(projectSource);
            
            File projectDirectory = null;

            // Each value is classified once as String or File. A present value of any other type
            // leaves both locals null, so the matching setter below receives null rather than
            // failing on a cast.
            for (WizardProperty prop : propertiesToAssign) {
                Object value = wiz.getProperty(prop.key());

                String stringValue = null;
                File fileValue = null;

                if (value instanceof String) {
                    stringValue = (String) value;
                } else if (value instanceof File) {
                    fileValue = (File) value;
                }

                // Absent properties leave the IARProject's own value untouched, because their
                // setter is not called at all.
                if (value == null) {
                    continue;   // skip null entries since there is nothing to assign
                }

                switch (prop) {
                    // The project filename sets both the file and the source directory, the file's
                    // parent; for example /work/src/demo.prj gives /work/src. This source location
                    // is separate from PROJECT_DIR, the destination handed to createIARProject.
                    case PROJECT_FILENAME:
                        iarProject.setProjectFilename(fileValue);

                        // project directory is derived from project filename
                        if (fileValue != null) {
                            iarProject.setProjectDirectory(fileValue.getParentFile());
                        }
                        break;
                    // Kept in a local rather than set on iarProject, because it is the argument of
                    // createIARProject at the end; it stays null when the wizard has no
                    // PROJECT_DIR.
                    case PROJECT_DIR:
                        projectDirectory = fileValue;
                        break;
                    case PROJECT_NAME:
                        iarProject.setProjectName(stringValue);
                        break;
                    // The make filename arrives as a String and is wrapped in a File; a present
                    // non-String value would leave stringValue null and new File would then throw
                    // NullPointerException.
                    case MAKE_FILENAME:
                        iarProject.setMakeFilename(new File(stringValue));
                        break;
                    case DEVICE:
                        iarProject.setTargetDevice(stringValue);
                        break;
                    case PLATFORM_TOOL_META_ID:
                        iarProject.setPlatformTool(stringValue);
                        break;
                    case PLATFORM_TOOL_SERIAL:
                        iarProject.setDebuggerSerialNumber(stringValue);
                        break;
                    case LANGUAGE_TOOLCHAIN_DIR:
                        iarProject.setLanguageToolchainDirectory(stringValue);
                        break;
                    case LANGUAGE_TOOL_META_ID:
                        iarProject.setLanguageToolchainID(stringValue);
                        break;
                    case LANGUAGE_TOOL_VERSION:
                        iarProject.setLanguageToolchainVersion(stringValue);
                        break;
                    default:
                }
            }

            // Returns the set createIARProject builds in the destination directory; the wizard
            // framework opens whatever FileObjects it contains.
            return iarProject.createIARProject(projectDirectory);

        } catch (MarshalException | FileNotFoundException ex) {
            org.openide.util.Exceptions.printStackTrace(ex);
        }
        
        return Collections.emptySet();
    }
    
    
    /**
     * Create a new project consisting of a user-specified user makefile.
     *
     * @return a set of file objects representing the project that was created
     * @throws java.io.IOException
     */
    public Set<FileObject> createUserMakefileProject() throws IOException {
        // Reads every answer from wiz, builds one configuration and generates the project, then
        // rebuilds its logical folders and fills them with the existing image files and with the
        // source files the loaded image's translator reports.
        Set<FileObject> resultSet = new HashSet<FileObject>();
        // The directory is normalized when present; the later dirF.getPath() calls require
        // PROJECT_DIR to be set.
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null) {
            dirF = FileUtil.normalizeFile(dirF);
        }

        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());

        // One configuration named default; the type argument here is the literal 9, where the
        // other create methods pass a MakeConfiguration TYPE_ constant.
        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", 9); // NOI18N

        conf.getDevice().setValue((String) wiz.getProperty(WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String) wiz.getProperty(WizardProperty.HEADER.key()));

        // PLUGINBOARD may hold a DeviceSupport.PluginBoard object or a plain String; the object is
        // reduced to its name so the configuration stores a name in either case.
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            conf.getPluginBoard().setValue((String) wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        // Kept in a local because the assembly step below looks up the tool's class name and
        // flavor from this same ID.
        String platformToolMetaID = (String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        conf.getPlatformTool().setValue(platformToolMetaID);
        conf.getPlatformToolSN().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        // User makefile specific settings.
        String buildCommand = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_BUILD_COMMAND.key());
        // The user-makefile fields are copied straight into the configuration; an absent property
        // sets that field to null.
        conf.getBuildCommand().setValue(buildCommand);
        String userIncludePaths = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_INCLUDE_PATHS.key());
        conf.getUserIncludedPaths().setValue(userIncludePaths);
        String userMacros = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_MACROS.key());
        conf.getUserMacros().setValue(userMacros);
        String debugBuildCommand = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_BUILD_COMMAND.key());
        conf.getDebugBuildCommand().setValue(debugBuildCommand);
        String cleanCommand = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_CLEAN_COMMAND.key());
        conf.getCleanCommand().setValue(cleanCommand);
        String imageName = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key());
        conf.getImageName().setValue(imageName);
        String debugImageName = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
        conf.getDebugImageName().setValue(debugImageName);
        String workingDirectory = (String) wiz.getProperty(WizardProperty.USERMAKEFILE_WORKING_DIRECTORY.key());
        conf.getWorkingDirectory().setValue(workingDirectory);

        // The project directory doubles as the host directory argument of the generator.
        String hostDir = dirF.getAbsolutePath();

        MakeConfiguration[] confs = new MakeConfiguration[]{conf};

        // The generator writes the new project from this single configuration; every change after
        // this point edits the returned project's model, which reaches disk through the save at
        // the end of the method.
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, hostDir,
                projectName, makefileName, confs, null, null,
                null, true, null);
        FileObject dir = FileUtil.toFileObject(dirF);

        // Only the project directory goes into the result, so it is the one FileObject the wizard
        // framework receives.
        resultSet.add(dir);

        // Persist encoding
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        // Only a Charset value is honoured, stored by its canonical name; a value of any other
        // type leaves the project's default encoding.
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding(((Charset) encoding).name());
        }

        // Pre-populate the imported project settings
        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        // Read once here and applied to each image file in the loop below; absent means no copying
        // except for the COF case.
        Object copyFilesProp = wiz.getProperty(WizardProperty.COPY_FILES.key());

        // Clear the existing configuration settings
        newProjectDescriptor.getLogicalFolders().removeAll();

        // The folders are recreated after removeAll: the external-files folder is registered on
        // the descriptor, and the other three are kept in locals so the image loop and the
        // source-map loop can add items to them. The boolean argument is false only for the
        // external-files folder.
        newProjectDescriptor.setExternalFileItems(newProjectDescriptor.getLogicalFolders().addNewFolder("ExternalFiles", NbBundle.getMessage(MakeConfigurationBook.class, "ImportantFilesTxt"), false, Folder.Kind.IMPORTANT_FILES_FOLDER));
        Folder destFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("LoadableFiles", NbBundle.getMessage(MakeConfigurationBook.class, "LoadableFilesTxt"), true, Folder.Kind.IMPORTANT_FILES_FOLDER);
        Folder sourceFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("SourceFiles", NbBundle.getMessage(MakeConfigurationBook.class, "SourceFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER);
        Folder headerFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("HeaderFiles", NbBundle.getMessage(MakeConfigurationBook.class, "HeaderFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER);

        // Load the image file into the loadable files folder
        Object projectFileProp = wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        // Holds the release image and then the debug image, each only if its property is set, so
        // it ends with zero, one or two entries in that order.
        ArrayList<Object> imageFiles = new ArrayList();

        // Get the main and debug images
        Object obj = wiz.getProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key());
        if (obj != null) {
            imageFiles.add(obj);
        }

        obj = wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
        if (obj != null) {
            imageFiles.add(obj);
        }

        // After the loop this is the File of the last listed image, replaced by its copy when one
        // was made; the assembly step checks only that it exists before loading.
        File projectFile = null;
        for (int i = 0; imageFiles != null && i < imageFiles.size(); i++) {
            projectFileProp = imageFiles.get(i);
            if (projectFileProp != null) {
                projectFile = new File(projectFileProp.toString());

                boolean copyFiles = false;
                // An image missing on disk is skipped entirely: it is neither copied nor listed in
                // the loadable-files folder.
                if (projectFile.exists()) {

                    if (copyFilesProp != null) {
                        copyFiles = ((Boolean) copyFilesProp).booleanValue();
                    }

                    // A file is copied when COPY_FILES is true, and a file with the COF extension
                    // is copied regardless of that flag.
                    if ((copyFiles) || (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension()))) {
                        File destFile = null;
                        if (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                            // COF files go under dist/${CND_CONF}/${IMAGE_TYPE}, with the macros
                            // expanded by this configuration, and missing parent directories are
                            // created first; other copies land directly in the project directory.
                            destFile = new File(dirF.getPath() + File.separatorChar + conf.expandMacros("dist/${CND_CONF}/${IMAGE_TYPE}", false) + File.separatorChar + projectFile.getName());
                            if (!destFile.getParentFile().exists()) {
                                destFile.getParentFile().mkdirs();
                            }
                        } else {
                            destFile = new File(dirF.getPath() + File.separatorChar + projectFile.getName());
                        }
                        // The copy replaces the original as the item's file, so the loadable-files
                        // entry points inside the project.
                        ParseLegacyProject.copyFileStream(projectFile, destFile);
                        projectFile = destFile;
                    }

                    FileObject fo = FileUtil.toFileObject(projectFile);
                    Item newFileItem = new Item(fo, projectFile.getPath());
                    if (destFolder != null) {
                        destFolder.addItem(newFileItem);
                    }
                }
            }
        }

        // Load the image file into the assembly
        Assembly assembly = null;

        // Use a temporary makeconfiguration to create the Assembly during project creation.
        Map<String, String> sourceFileMap = null;
        // Any exception while building the assembly or loading is printed and swallowed; the
        // project is still saved, only without source files from the image.
        try {
            // The factory is found through the global Lookup; if none is registered, assembly
            // stays null and the loader and translator steps are skipped.
            AssemblyFactory factory = org.openide.util.Lookup.getDefault().lookup(AssemblyFactory.class);
            if (factory == null) {
                MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            } else if (conf == null) {
                MPLABLogger.mplog.log(Level.WARNING, "No active configuration");
            } else {
                String device = conf.getDevice().getValue();
                String header = conf.getHeader().getValue();
                String pluginboard = conf.getPluginBoard().getValue();
                // The tool metadata is looked up by the ID stored earlier; if this lookup throws,
                // the outer catch leaves assembly null.
                String platformToolClassName = PlatformToolMetaManager.getTool(platformToolMetaID).getClassName();
                String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolMetaID).getFlavor();
                String platformToolSN = conf.getPlatformToolSN().getValue();

                // The assembly is created for the device, then header, plugin board and tool are
                // applied in that order before any image is loaded into it.
                assembly = factory.Create(device);
                if (assembly != null) {
                    assembly.SetHeader(header);
                    assembly.SetPluginBoard(pluginboard);
                    factory.ChangeTool(assembly, platformToolMetaID, platformToolClassName, platformToolFlavor, platformToolSN);
                }
            }

            // Load the image file into the assembly
            if (assembly != null && projectFile != null && projectFile.exists()) {
                Loader loader = assembly.getLookup().lookup(Loader.class);
                if (loader != null) {
                    try {
                        obj = wiz.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
                        if (obj != null) {
                            projectFile = new File(obj.toString());
                            if (projectFile != null && projectFile.exists()) {
                                loader.Load(projectFile.getPath());
                            }
                        }
                    } catch (LoadException le) {
                        org.openide.util.Exceptions.printStackTrace(le);
                    }
                }
            }
        } catch (Exception x) {
            org.openide.util.Exceptions.printStackTrace(x);
        }

        // Load the source files from the image into the source files folder(s)
        ITranslator trans = null;
        // The translator comes from the same assembly and is asked for source files only after the
        // loader step, so it sees whichever image was loaded.
        if (assembly != null) {
            trans = assembly.getLookup().lookup(ITranslator.class);
        }

        // Translator failures are logged at FINEST and leave sourceFileMap null, so no source or
        // header items are added.
        try {
            if (trans != null) {
                sourceFileMap = trans.getSourceFilesMap();
            }
        } catch (TranslatorException tex) {
            MPLABLogger.mplog.log(Level.FINEST, tex.getMessage());
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.FINEST, ex.getMessage());
        }

        // Only the map's keys are used, as file paths; null keys and files that don't exist are
        // skipped.
        if (sourceFileMap != null) {
            for (Map.Entry<String, String> entry : sourceFileMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    File f = new File(entry.getKey());
                    if (!f.exists()) {
                        continue;
                    }

                    FileObject fo = FileUtil.toFileObject(f);
                    Item item = new Item(fo, f.getPath());

                    if (item != null) {
                        // Items whose MIME type is text/x-h go to the header folder; every other
                        // existing file goes to the source folder.
                        if ("text/x-h".equals(item.getMIMEType())) {
                            headerFolder.addItem(item);
                        } else {
                            sourceFolder.addItem(item);
                        }
                    }
                }
            }
        }

        // save the project
        newProject.save();

        // The project was saved just above; the result holds only the project directory.
        return resultSet;
    }

    /**
     * Create a project from an MCP file.
     *
     * @return a set of file objects representing the project that was created
     * @throws java.io.IOException
     */
    public Set<FileObject> CreateProjectFromMCP() throws IOException {
        // Converts a legacy project that PROJECT_PARSER already holds parsed, with
        // PROJECT_FILENAME as its source file. A missing PROJECT_DIR returns an empty set before
        // anything is created; otherwise the parser's files, folders, options and trace settings
        // are carried into the new project.
        Set<FileObject> resultSet = new HashSet<FileObject>();
        ParseLegacyProject projectParser = (ParseLegacyProject) wiz.getProperty(WizardProperty.PROJECT_PARSER.key());
        File startFile = (File) wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF == null) {
            return resultSet;
        }

        dirF = FileUtil.normalizeFile(dirF);
        
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName  = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());

        // The configuration type starts as an application and becomes a library only for a
        // library project; any other project type keeps the application type.
        int conftype = MakeConfiguration.TYPE_APPLICATION;
        ParseLegacyProject.ProjectType projectType = projectParser.getProjectType();
        if(projectType == ParseLegacyProject.ProjectType.APPLICATION){
            conftype = MakeConfiguration.TYPE_APPLICATION;
        } else if(projectType == ParseLegacyProject.ProjectType.LIBRARY){
            conftype = MakeConfiguration.TYPE_LIBRARY;
        }
        
        
        // Device, header, plugin board and tool are copied as in the other create methods, and the
        // toolchain meta ID, directory and version are set on this configuration too.
        MakeConfiguration defaultConf = new MakeConfiguration(dirF.getPath(), "default", conftype); // NOI18N
        defaultConf.getDevice().setValue((String) wiz.getProperty(WizardProperty.DEVICE.key()));
        defaultConf.getHeader().setValue((String) wiz.getProperty(WizardProperty.HEADER.key()));
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            defaultConf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            defaultConf.getPluginBoard().setValue((String) wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        String platformToolMetaID = (String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        defaultConf.getPlatformTool().setValue(platformToolMetaID);
        defaultConf.getPlatformToolSN().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));
        
        
        String languageToolchainMetaID = (String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key());
        String languageToolchainDir = (String) wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key());
        String languageToolchainVersion = (String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key());
        // Each toolchain field is wrapped in a new StringConfiguration with a null first argument.
        defaultConf.getLanguageToolchain().setMetaID(new StringConfiguration(null, languageToolchainMetaID));
        defaultConf.getLanguageToolchain().setDir(new StringConfiguration(null, languageToolchainDir));
        defaultConf.getLanguageToolchain().setVersion(new StringConfiguration(null, languageToolchainVersion));
        
        // Temporarily make the selected toolchain the default while the project is generated.
        LanguageToolchainManager csm = LanguageToolchainManager.getDefault();
        // The current default is saved first so it can be restored after generation; if
        // createProject throws, the restore below is not reached and the selected toolchain
        // remains the default.
        LanguageToolchain originalCompilerSet = csm.getDefaultToolchain();
        // The toolchain is resolved from the meta ID, directory and version together.
        LanguageToolchain newCompilerSet = csm.getToolchain(languageToolchainMetaID, languageToolchainDir, languageToolchainVersion);
        csm.setDefault(newCompilerSet);
        
        
        MakeConfiguration[] confs = new MakeConfiguration[]{ defaultConf };


        // The project directory doubles as the host directory argument of the generator.
        String hostDir = dirF.getAbsolutePath();
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, hostDir,
                projectName, makefileName, confs, null, null,
                null, true, null);
        
        // Restore the original default toolchain.
        csm.setDefault(originalCompilerSet);
        
        
        // Only the project directory goes into the result set returned to the wizard.
        FileObject dir = FileUtil.toFileObject(dirF);
        resultSet.add(dir);
        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        
        // These two folders exist only during conversion: isLinkerFolder routes files below them
        // into library items, and removeDeprecatedFolders deletes them once every file is placed.
        newProjectDescriptor.getLogicalFolders().addNewFolder("LibraryFiles", "LibraryFiles", true, Folder.Kind.IMPORTANT_FILES_FOLDER); // deprecated folder, removed again below
        newProjectDescriptor.getLogicalFolders().addNewFolder("ObjectFiles", "ObjectFiles", true, Folder.Kind.IMPORTANT_FILES_FOLDER); // deprecated folder, removed again below

        // An "other files" folder is added when at least one file is flagged isOther; the break
        // stops the scan at the first such file, so the folder is added once.
        for (final ConvertedFile cf : projectParser.getFileList()) {
            LegacyFile f = (LegacyFile)cf;
            if(f.isOther()) {
                newProjectDescriptor.getLogicalFolders().addNewFolder(LegacyProjectToken.OTHER.folderName(), getString("OtherFilesFolderTxt"), false, Folder.Kind.IMPORTANT_FILES_FOLDER);
                break;
            }
        }

        // The parser adds its own folder tree here, before any file is placed, because
        // getLogicalFolder below looks each file's folder up in this tree.
        projectParser.addLogicalFolders(newProjectDescriptor.getLogicalFolders());

        Item fileItem;

        // The toolchain metadata and the active configuration are what parseOptions receives for
        // both per-file and global options.
        LanguageToolchainMeta languageToolchain = LanguageToolchainMetaManager.getToolchain(languageToolchainMetaID);
        MakeConfiguration conf = newProject.getActiveConfiguration();
        
        // copyFiles is passed as false; the parser's paths are made relative from the legacy
        // project's directory to the new project directory.
        boolean copyFiles = false;
        projectParser.relativizePaths(startFile.getParentFile(), dirF, copyFiles);

                // Distinct source-root paths gathered from the file loop and the legacy project's
                // directory; the set keeps each path once.
                Set<String> sourceRootSet = new HashSet<String>();
                
                // Rename .C files to .c before the files are added to the project.
                List<LegacyFile> cFiles = projectParser.getFilesWithExtension(".C"); // NOI18N
                // Files the parser reports with an uppercase .C extension are renamed on disk
                // before being added; the pattern .C$ is anchored at the end, so /src/main.C
                // becomes /src/main.c. The boolean result of renameTo is not checked.
                for (LegacyFile file : cFiles) {
                    String expression = String.format("%s$", ".C"); // NOI18N
                    String filename = file.getCanonicalPath().replaceFirst(expression, ".c"); // NOI18N
                    file.getFile().renameTo(new File(filename));
                }

                // For each file: compute its make-relative path, record its source root, find its
                // logical folder, then add it either as a library item or as a folder item with
                // any per-file build options.
                for (final ConvertedFile cf : projectParser.getFileList()) {
                    LegacyFile f = (LegacyFile)cf;
                    String relativizedPath = ParseLegacyProject.getRelativePathForMake(dirF, f.getFile().getCanonicalFile(), true);

                    // A path that could not be made relative stays absolute and has its
                    // backslashes turned into forward slashes, for example C:\lib\x.a becomes
                    // C:/lib/x.a.
                    File relativeTest = new File(relativizedPath);
                    if (relativeTest.isAbsolute()) {
                        relativizedPath = relativizedPath.replace("\\", "/"); // NOI18N
                    }
                    File parent = f.getFile().getParentFile();

                    if (parent != null && parent.exists()) {
                        // This records the parent of the relativized path as a source root, "."
                        // for a file directly in the project directory. The HashSet keeps each
                        // root only once, however many files share it.
                        File relativeParent = relativeTest.getParentFile();
                        sourceRootSet.add(relativeParent == null ? "." : relativeParent.getPath());
                    }
                    // getLogicalFolder may return null; the file is then neither added nor given
                    // build options, though its source root was already recorded.
                    Folder destFolder = projectParser.getLogicalFolder(newProjectDescriptor.getLogicalFolders(), f);

                    // The Item is built from the parent directory's FileObject together with the
                    // relative path.
                    FileObject fo = FileUtil.toFileObject(parent);
                    fileItem = new Item(fo, relativizedPath);
                    if (destFolder != null) {
                        {
                            // Files below LibraryFiles or ObjectFiles are registered on the
                            // descriptor as LibraryItem.FileItem entries instead of being added to
                            // a folder.
                            if(isLinkerFolder(destFolder)) {
                                LibraryItem li = new  LibraryItem.FileItem(relativizedPath);
                                newProjectDescriptor.addLibraryItem(li);
                            } else {
                                destFolder.addItemAction(fileItem);
                            }
                        }
                        // Options are looked up by the file's number; an empty list leaves the
                        // item without overrides, and a non-empty one sets the aux objects before
                        // the overriding flag.
                        if (f.hasBuildOptions()) {
                            ItemConfiguration c = fileItem.getItemConfiguration(conf);
                            java.util.List<ConfigurationAuxObject> auxObjects = projectParser.parseOptions(f.getFileNumber(), languageToolchain, dirF.getName(), conf, newProject);
                            if (auxObjects.size() > 0) {
                                c.setAuxObjects(auxObjects);

                                // After the build options are set the item needs to have the overriding flag set which actually turns on overriding.
                                c.getOverriding().setValue(true);
                            }
                        }
                    }
                }
                
                //Deal with global options
                for (ConfigurationAuxObject a :  projectParser.parseOptions("", languageToolchain, dirF.getName(), conf, newProject)) {
                    // Passing an empty string instead of a file number returns the project-wide
                    // options, each added to the active configuration.
                    conf.addAuxObject(a);
                }
                
                // Runs only after the file loop because isLinkerFolder needs these folders to
                // exist while files are placed.
                removeDeprecatedFolders(newProjectDescriptor.getLogicalFolders());


                // The legacy project's own directory becomes one more source root: "." when it is
                // the new project directory, otherwise its make-relative path passed through
                // trimSlashes.
                String mcpRel = null;
                if(dirF.getPath().equals(startFile.getParentFile().getPath())){
                    mcpRel = "."; //NOI18N
                } else {
                    mcpRel = ParseLegacyProject.getRelativePathForMake(dirF, startFile.getParentFile(), true);
                }
                if (mcpRel != null) {
                    mcpRel = CndPathUtilities.trimSlashes(mcpRel);
                    sourceRootSet.add(mcpRel);
                }
                // The list takes the HashSet's iteration order, which is not defined, so the order
                // of the source roots can vary.
                List<String> sourceRoots = new ArrayList<String>(sourceRootSet);

                newProjectDescriptor.setSourceRoots(sourceRoots);

                // Create an Assembly and put the properties of the ConfigurationAuxObjects into it.
                Assembly assembly = null;
                
                // Builds an assembly so tool options and trace settings can be pushed into it; any
                // exception is printed and the project is still saved afterwards.
                try {
                    AssemblyFactory factory = org.openide.util.Lookup.getDefault().lookup(AssemblyFactory.class);
        
                    if (factory == null) {
                        MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
                    } else {
                        String device = defaultConf.getDevice().getValue();
                        String header = defaultConf.getHeader().getValue();
                        String pluginboard = defaultConf.getPluginBoard().getValue();
                        String platformToolClassName = PlatformToolMetaManager.getTool(platformToolMetaID).getClassName();
                        String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolMetaID).getFlavor();
                        String platformToolSN = defaultConf.getPlatformToolSN().getValue();

                        assembly = factory.Create(device);
                        if (assembly != null) {
                            assembly.SetHeader(header);
                            assembly.SetPluginBoard(pluginboard);
                            factory.ChangeTool(assembly, platformToolMetaID, platformToolClassName, platformToolFlavor, platformToolSN);

                            // The tool's option set (its configuration object), which the
                            // assembly holds as its tool properties and takes the trace settings.
                            PlatformToolMeta toolMeta = PlatformToolMetaManager.getTool(platformToolMetaID);
                            // Adds an OptionConfiguration for the tool, keyed by its configuration
                            // object ID and signature, only if option parsing did not already
                            // create one under that ID.
                            if (conf.getAuxObject(toolMeta.getConfigurationObjectID()) == null) {
                                conf.addAuxObject(new OptionConfiguration(toolMeta.getConfigurationObjectID(), toolMeta.getSignature(toolMeta.getConfigurationObjectID())));
                            }
                            // Put the properties from the ConfigurationAuxObjects into the assembly.
                            Map<String, Properties> result = new HashMap<String, Properties>();
                            // Only PropertiesConfiguration objects contribute, each under its own
                            // ID; PutProperties then hands the whole map to the assembly in one
                            // call.
                            ConfigurationAuxObject[] auxObjects = conf.getAuxObjects();
                            for (int i = 0; i < auxObjects.length; i++) {
                                if (auxObjects[i] instanceof PropertiesConfiguration) {
                                    result.put(auxObjects[i].getId(), ((PropertiesConfiguration) auxObjects[i]).getProperties());
                                }
                            }
                            factory.PutProperties(assembly, result);
                            
                            // The streaming data controller is engaged on the assembly before the
                            // trace properties are written to its tool properties.
                            StreamingDataController sdc = new StreamingDataController();
                            sdc.Engage(assembly);
                            
                            // Migrate the instrumented trace settings.
                            Properties properties = assembly.GetToolProperties();
                            // tracecontrol.medium is set from the mode in every case; PORT and SPI
                            // also store the medium value under their own selector key, and
                            // DISABLED sets disablemacros to true.
                            ParseLegacyProject.TraceMedium trace = projectParser.getInstrumentedTraceMode();
                            properties.setProperty("tracecontrol.medium", String.valueOf(trace.mode().streamingDataMedium()));
                            if(trace.mode() == ParseLegacyProject.InstrumentedTraceMode.PORT) {
                                properties.setProperty("tracecontrol.portselect", String.valueOf(trace.streamingDataMedium()));
                            } else if(trace.mode() == ParseLegacyProject.InstrumentedTraceMode.SPI) {
                                properties.setProperty("tracecontrol.spiselect", String.valueOf(trace.streamingDataMedium()));
                            } else if (trace.mode() == ParseLegacyProject.InstrumentedTraceMode.DISABLED) {
                                properties.setProperty("tracecontrol.disablemacros", "true");
                            }
                            
                            // tracecontrol.select becomes 2 when instrumented trace is enabled in
                            // the legacy project and 0 otherwise.
                            if (projectParser.isInstrumentedTraceEnabled()) {    
                                properties.setProperty("tracecontrol.select", String.valueOf(2));
                            }
                            else
                                properties.setProperty("tracecontrol.select", String.valueOf(0));
                                             
                            
                            MPLABLogger.mplog.log(Level.FINEST, String.format("Created Assembly for project '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName()));
                        } else {
                            MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for project '%s', device '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName(), device));
                        }
                    }
                } catch (Exception x) {
                    org.openide.util.Exceptions.printStackTrace(x);
                }
                
                // Set the encoding    
                Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
                // The encoding is applied after the assembly step and before the single save, so
                // it is part of what is written.
                if (encoding != null && encoding instanceof Charset) {
                    newProject.setSourceEncoding(((Charset) encoding).name());
                }

                // Save the project.
                newProject.save();
        
        
        // Returns only the project directory; a missing PROJECT_DIR returned an empty set at the
        // top.
        return resultSet;
    }
    
    
    /**
     * Walks from f up through its parents and returns true at the first folder named LibraryFiles
     * or ObjectFiles. The loop stops at the folder with no parent, so that root's own name is not
     * tested; for f = sub inside LibraryFiles, sub fails, f moves to LibraryFiles, which matches.
     */
    private boolean isLinkerFolder(Folder f) {
        while(f.getParent() != null) {
            if(f.getName().equals("LibraryFiles") || f.getName().equals("ObjectFiles")) {
                return true;
            }
            f = f.getParent();
        }
        return false;
    }
    
    /**
     * Removes from the root every folder named LibraryFiles or ObjectFiles among those
     * getAllFolders(true) returns.
     */
    private void removeDeprecatedFolders(Folder root) {
        for (Folder f : root.getAllFolders(true)) {
            if(f.getName().equals("LibraryFiles") || f.getName().equals("ObjectFiles")) {
                root.removeFolder(f);
            }
        }
    }

    /**
     * Creates name under parent, first creating missing ancestors by recursing upward until
     * FileUtil knows a directory; for example, with only /a present, createFolder(/a/b, "c")
     * creates /a/b and then /a/b/c.
     */
    private static FileObject createFolder(File parent, String name) throws IOException {
        FileObject path = FileUtil.toFileObject(parent);
        if (path != null) {
            return path.createFolder(name);
        } else {
            return createFolder(parent.getParentFile(), parent.getName()).createFolder(name);
        }
    }

    /**
     * Used for TYPE_APPLICATION: one application configuration carrying device, plugin board, tool
     * and toolchain from the wizard, generated with the generator's folders as they are.
     */
    private Set<FileObject> CreateEmptyProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());

        if (dirF != null) {
            dirF = FileUtil.normalizeFile(dirF);
        }
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName  = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());

        // This project gets no folders or files beyond what the generator makes, and it is not
        // saved here.
        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", MakeConfiguration.TYPE_APPLICATION); // NOI18N

        conf.getDevice().setValue((String) wiz.getProperty(WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String) wiz.getProperty(WizardProperty.HEADER.key()));
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            conf.getPluginBoard().setValue((String) wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        conf.getPlatformTool().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()));
        conf.getPlatformToolSN().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));
        conf.getLanguageToolchain().setMetaID(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key())));
        conf.getLanguageToolchain().setDir(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key())));
        conf.getLanguageToolchain().setVersion(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key())));

        String hostDir = dirF.getAbsolutePath();

        MakeConfiguration[] confs = new MakeConfiguration[]{conf};

        MakeProject newProject = MakeProjectGenerator.createProject(dirF, hostDir,
                projectName, makefileName, confs, null, null,
                null, true, null);
        FileObject dir = FileUtil.toFileObject(dirF);

        resultSet.add(dir);        

        // Persist encoding
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding(((Charset) encoding).name());
        }
        return resultSet;
    }

    /**
     * Same steps as CreateEmptyProject except the configuration type is TYPE_LIBRARY; it also
     * returns without calling save.
     */
    private Set<FileObject> CreateLibraryProject() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null) {
            dirF = FileUtil.normalizeFile(dirF);
        }
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName  = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());

        MakeConfiguration conf = new MakeConfiguration(dirF.getPath(), "default", MakeConfiguration.TYPE_LIBRARY); // NOI18N
        conf.getDevice().setValue((String) wiz.getProperty(WizardProperty.DEVICE.key()));
        conf.getHeader().setValue((String) wiz.getProperty(WizardProperty.HEADER.key()));
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            conf.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            conf.getPluginBoard().setValue((String) wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        conf.getPlatformTool().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key()));
        conf.getPlatformToolSN().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        conf.getLanguageToolchain().setMetaID(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key())));
        conf.getLanguageToolchain().setDir(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key())));
        conf.getLanguageToolchain().setVersion(new StringConfiguration(null,(String) wiz.getProperty(WizardProperty.LANGUAGE_TOOL_VERSION.key())));

        String hostDir = dirF.getAbsolutePath();
        MakeConfiguration[] confs = new MakeConfiguration[]{conf};
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, hostDir,
                projectName, makefileName, confs, null, null,
                null, true, null);
        FileObject dir = FileUtil.toFileObject(dirF);

        resultSet.add(dir);

        // Persist encoding
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding(((Charset) encoding).name());
        }
        
        return resultSet;
    }


    /**
     * Builds a prebuilt-image project: a TYPE_FROMIMAGE configuration, a run profile that does not
     * build first, rebuilt logical folders holding the image and the sources the image's
     * translator reports, and one save at the end.
     */
    private Set<FileObject> CreateProjectFromImage() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();
        File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());
        if (dirF != null) {
            dirF = FileUtil.normalizeFile(dirF);
        }
        String projectName = (String) wiz.getProperty(WizardProperty.PROJECT_NAME.key());
        String makefileName  = (String) wiz.getProperty(WizardProperty.MAKE_FILENAME.key());
        
        int conftype = MakeConfiguration.TYPE_FROMIMAGE;

        MakeConfiguration embedded = new MakeConfiguration(dirF.getPath(), "default", conftype); // NOI18N
        embedded.getDevice().setValue((String) wiz.getProperty(WizardProperty.DEVICE.key()));
        embedded.getHeader().setValue((String) wiz.getProperty(WizardProperty.HEADER.key()));
        if (wiz.getProperty(WizardProperty.PLUGINBOARD.key()) instanceof DeviceSupport.PluginBoard) {
            embedded.getPluginBoard().setValue(((DeviceSupport.PluginBoard) wiz.getProperty(WizardProperty.PLUGINBOARD.key())).getName());
        } else {
            embedded.getPluginBoard().setValue((String) wiz.getProperty(WizardProperty.PLUGINBOARD.key()));
        }
        String platformToolMetaID = (String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
        embedded.getPlatformTool().setValue(platformToolMetaID);
        embedded.getPlatformToolSN().setValue((String) wiz.getProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key()));

        MakeConfiguration[] confs = new MakeConfiguration[]{embedded};
        String hostDir = dirF.getAbsolutePath();
        MakeProject newProject = MakeProjectGenerator.createProject(dirF, hostDir,
                projectName, makefileName, confs, null, null,
                null, true, null);
        FileObject dir = FileUtil.toFileObject(dirF);

        resultSet.add(dir);

        MakeConfigurationBook newProjectDescriptor = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);

        // The run profile takes the project base directory and the build platform of the
        // configuration's development host; it is added to the generated project's active
        // configuration.
        RunProfile profile = new RunProfile(newProjectDescriptor.getBaseDir(), embedded.getDevelopmentHost().getBuildPlatform());
        
        profile.setBuildFirst(false);
        newProject.getActiveConfiguration().addAuxObject(profile);

        // Pre-populate the imported project settings
        Object copyFilesProp = wiz.getProperty(WizardProperty.COPY_FILES.key());

        // Clear the existing configuration settings
        newProjectDescriptor.getLogicalFolders().removeAll();

        newProjectDescriptor.setExternalFileItems(newProjectDescriptor.getLogicalFolders().addNewFolder("ExternalFiles", NbBundle.getMessage(MakeConfigurationBook.class, "ImportantFilesTxt"), false, Folder.Kind.IMPORTANT_FILES_FOLDER));
        Folder destFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("LoadableFiles", NbBundle.getMessage(MakeConfigurationBook.class, "LoadableFilesTxt"), true, Folder.Kind.IMPORTANT_FILES_FOLDER);
        Folder sourceFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("SourceFiles", NbBundle.getMessage(MakeConfigurationBook.class, "SourceFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER);
        Folder headerFolder = newProjectDescriptor.getLogicalFolders().addNewFolder("HeaderFiles", NbBundle.getMessage(MakeConfigurationBook.class, "HeaderFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER);
        
        Object projectFileProp = wiz.getProperty(WizardProperty.PROJECT_FILENAME.key());
        File projectFile = null;
        // PROJECT_FILENAME is cast to File without a type check; unlike the user-makefile path,
        // existence is not tested before copying.
        if (projectFileProp != null) {
            projectFile = (File) projectFileProp;

            boolean copyFiles = false;
            if (copyFilesProp != null) {
                copyFiles = ((Boolean) copyFilesProp).booleanValue();
            }
            // Copies when COPY_FILES is true, and always for the COF extension; COF copies go
            // under the expanded dist/${CND_CONF}/${IMAGE_TYPE} path, others directly into the
            // project directory.
            if ((copyFiles) || (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension()))) {
                File destFile = null;
                if (projectFile.getName().endsWith(SelectImageFile.ImageFileTypes.COF.getExtension())) {
                    destFile = new File(dirF.getPath() + File.separatorChar + embedded.expandMacros("dist/${CND_CONF}/${IMAGE_TYPE}", false) + File.separatorChar + projectFile.getName());
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                } else {
                    destFile = new File(dirF.getPath() + File.separatorChar + projectFile.getName());
                }
                ParseLegacyProject.copyFileStream(projectFile, destFile);
                projectFile = destFile;
            }
            FileObject fo = FileUtil.toFileObject(projectFile);
            Item newFileItem = new Item(fo, projectFile.getPath());
            if (destFolder != null) {
                destFolder.addItem(newFileItem);
            }
            // the image the configuration loads (the model reads it from its prebuiltImage)
            newProject.getActiveConfiguration().getPrebuiltImage().setValue(projectFile.getPath());
        }

        // Create the Assembly for the image file
        Assembly assembly = null;
        
        // Use a temporary makeconfiguration to create the Assembly during project creation.
        Map<String, String> sourceFileMap = null;
        // Builds the assembly as in the user-makefile path; exceptions are printed and leave
        // assembly null, which skips loading and source listing.
        try {
            AssemblyFactory factory = org.openide.util.Lookup.getDefault().lookup(AssemblyFactory.class);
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
                    MPLABLogger.mplog.log(Level.FINEST, String.format("Created Assembly for project '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName()));
                } else {
                    MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for project '%s', device '%s'", newProjectDescriptor.getProject().getProjectDirectory().getName(), device));
                }
            }
        } catch (Exception x) {
            org.openide.util.Exceptions.printStackTrace(x);
        }

        // Load the image file into the assembly
        if (assembly != null) {
            Loader loader = assembly.getLookup().lookup(Loader.class);
            if (loader != null) {
                try {
                    loader.Load(projectFile.getPath());
                } catch (LoadException le) {
                    org.openide.util.Exceptions.printStackTrace(le);
                }
            }
        }

        // Load the source files from the image into the source files folder(s)
        ITranslator trans = null;
        // The translator is asked for sources only after the load, so it reports the files of the
        // loaded image.
        if (assembly != null) {
            trans = assembly.getLookup().lookup(ITranslator.class);
        }

        try {
            if (trans != null) {
                sourceFileMap = trans.getSourceFilesMap();
            }
        } catch (TranslatorException tex) {
            MPLABLogger.mplog.log(Level.FINEST, tex.getMessage());
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.FINEST, ex.getMessage());
        }

        // Map keys are taken as file paths; missing files are skipped, headers (text/x-h) go to
        // the header folder and all others to the source folder.
        if (sourceFileMap != null) {
            for (Map.Entry<String, String> entry : sourceFileMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    File f = new File(entry.getKey());
                    if (!f.exists()) {
                        continue;
                    }

                    FileObject fo = FileUtil.toFileObject(f);
                    Item item = new Item(fo, f.getPath());
                    if (item != null) {
                        if ("text/x-h".equals(item.getMIMEType())) {
                            headerFolder.addItem(item);
                        } else {
                            sourceFolder.addItem(item);
                        }
                    }
                }
            }
        }

        // dir is already in the set; adding it again leaves one entry.
        resultSet.add(dir);
        
        // Persist encoding
        Object encoding = wiz.getProperty(WizardProperty.PROJECT_ENCODING.key());
        if (encoding != null && encoding instanceof Charset) {
            newProject.setSourceEncoding(((Charset) encoding).name());
        }
        
        
        newProject.save();
        
        return resultSet;
    }

    /**
     * Converts the list for the current type to an array sized to it; Array.newInstance is used
     * because a generic array cannot be created directly. A type with no list returns null, which
     * initialize checks.
     */
    private WizardDescriptor.Panel<WizardDescriptor>[] createPanels(String name) {
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = null;
        listOfPanels = this.getPanels(this.wizardtype);
        if (listOfPanels == null) {
            return null;
        }
        WizardDescriptor.Panel<WizardDescriptor>[] panelArray = (WizardDescriptor.Panel[]) Array.newInstance(WizardDescriptor.Panel.class, listOfPanels.size());
        panelArray = listOfPanels.toArray(panelArray);
        return panelArray;
    }

    /**
     * Creates the wizard panels for the current wizard type.
     *
     * @return a list of panel objects
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels(int wizardType) {
        // Chooses the list by the wizardtype field. Each get...Panels method records its type
        // under APPLICATION_TYPE, so wiz must already be set when this runs.
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = null;

        if (this.wizardtype == this.TYPE_APPLICATION) {
            listOfPanels = getApplicationPanels();
        } else if (this.wizardtype == this.TYPE_LIBRARY) {
            listOfPanels = getLibraryPanels();
        } else if (this.wizardtype == this.TYPE_FROMMCP) {
            listOfPanels = getImportFrom8Panels();
        } else if (this.wizardtype == this.TYPE_FROMIAR) {
            listOfPanels = getImportFromIARPanels();
        } else if (this.wizardtype == this.TYPE_FROMIMAGE) {
            listOfPanels = getPrebuiltPanels();
        } else if (this.wizardtype == this.TYPE_MCHP_USERMAKEFILE) {
            listOfPanels = getMCHPUserMakefilePanels();
        } else if (this.wizardtype == this.TYPE_SUITE) {
            listOfPanels = getSuitePanels();
        } else if (this.wizardtype == this.TYPE_MEMBER) {
            listOfPanels = getMemberPanels();
        } else if (this.wizardtype == this.TYPE_MEMBERFROMCOPY) {
            listOfPanels = getMemberFromCopyPanels();
        }
        return listOfPanels;
    }

    /**
     * Known host: store HOST_PROJECT_DIR and start at source-project selection; otherwise host
     * selection comes first. An empty string counts as unknown.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getMemberFromCopyPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_MEMBERFROMCOPY);
        boolean hostProjectIsKnown = (this.hostProjectDir != null) && (!"".equals(this.hostProjectDir));
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        if (hostProjectIsKnown) {
            wiz.putProperty(WizardProperty.HOST_PROJECT_DIR.key(), this.hostProjectDir);
            listOfPanels.add(new SelectSourceProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        } else {
            listOfPanels.add(new SelectHostProjectDescriptorPanel());
            listOfPanels.add(new SelectSourceProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        }
        return listOfPanels;
    }

    /**
     * Known host: store HOST_PROJECT_DIR and show only the project-info panel; otherwise host
     * selection comes first.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getMemberPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_MEMBER);
        boolean hostProjectIsKnown = (this.hostProjectDir != null) && (!"".equals(this.hostProjectDir));
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        if (hostProjectIsKnown) {
            wiz.putProperty(WizardProperty.HOST_PROJECT_DIR.key(), this.hostProjectDir);
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        } else {
            listOfPanels.add(new SelectHostProjectDescriptorPanel());
            listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        }
        return listOfPanels;
    }

    /**
     * Device, header, tool, plugin board, compiler and project info, the same six panels the
     * library and application lists use.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getSuitePanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_SUITE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();


        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    /**
     * No compiler panel in this list; the makefile settings panel comes last, after project info.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getMCHPUserMakefilePanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_MCHP_USERMAKEFILE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        listOfPanels.add(new UserMakefileProjectWizardPanel1());
        return listOfPanels;
    }

    /**
     * Only image selection and project info; device, tool and plugin board are not asked in this
     * list.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPrebuiltPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_FROMIMAGE);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        listOfPanels.add(new PrebuiltProjectWizardPanel1());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    /**
     * Import panel first, then the six common panels, then a summary panel at the end.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getImportFromIARPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_FROMIAR);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        listOfPanels.add(new PanelImportIARProjectDescriptor());
        
        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        
        listOfPanels.add(new PanelSummaryDescriptor());
        return listOfPanels;
    }
    
    
    /**
     * Same shape as the other import list: legacy import panel, the six common panels, then the
     * summary.
     */
    public List<WizardDescriptor.Panel<WizardDescriptor>> getImportFrom8Panels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_FROMMCP);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();

        listOfPanels.add(new PanelImportLegacyProjectDescriptor());
        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        listOfPanels.add(new PanelSummaryDescriptor());
        return listOfPanels;
    }

    public List<WizardDescriptor.Panel<WizardDescriptor>> getLibraryPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_LIBRARY);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();
        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());
        return listOfPanels;
    }

    public List<WizardDescriptor.Panel<WizardDescriptor>> getApplicationPanels() {
        wiz.putProperty(WizardProperty.APPLICATION_TYPE.key(), this.TYPE_APPLICATION);
        List<WizardDescriptor.Panel<WizardDescriptor>> listOfPanels = new ArrayList<>();
        listOfPanels.add(new SelectDeviceDescriptorPanel());
        listOfPanels.add(new SelectHeaderDescriptorPanel());
        listOfPanels.add(new SelectToolDescriptorPanel());
        listOfPanels.add(new SelectPluginBoardDescriptorPanel());
        listOfPanels.add(new SelectCompilerDescriptorPanel());
        listOfPanels.add(new SelectProjectInfoDescriptorPanel());

        return listOfPanels;
    }

    /**
     * Step titles come from the Name interface when a panel implements it, otherwise from its
     * component's name. The second loop stores each JComponent's index and the shared steps array
     * as client properties, which the NetBeans wizard reads to show the step list and highlight
     * the current step.
     */
    public static String[] createSteps(WizardDescriptor.Panel<WizardDescriptor>[] panels) {
        String[] steps = new String[panels.length];
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] instanceof NewMakeProjectWizardIterator.Name) {
                steps[i] = ((NewMakeProjectWizardIterator.Name) panels[i]).getName();
            } else {
                steps[i] = panels[i].getComponent().getName();
            }
        }

        for (int i = 0; i < panels.length; i++) {
            Component c = panels[i].getComponent();
            
            // Only a Name panel can leave null here; it then falls back to its component's name.
            if (steps[i] == null) {
                steps[i] = c.getName();
            }

            if (c instanceof javax.swing.JComponent) {
                javax.swing.JComponent jc = (javax.swing.JComponent) c;
                jc.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));

                // Every component receives the same array instance, so all of them list the same
                // steps.
                jc.putClientProperty("WizardPanel_contentData", steps);
            }
        }
        return steps;
    }

    /**
     * With overwrite set, the old project's metadata files, plus its data files when
     * DELETE_SOURCES is true, are deleted first; then the create method for wizardtype runs, and
     * types without a case return an empty set.
     */
    @Override
    public Set<FileObject> instantiate() throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();

        Boolean overwriteExistingProject = (Boolean) wiz.getProperty(WizardProperty.OVERWRITE_EXISTING_PROJECT.key());
        Boolean deleteSources = (Boolean) wiz.getProperty(WizardProperty.DELETE_SOURCES.key());

        // Missing flags count as false.
        if (overwriteExistingProject == null) {
            overwriteExistingProject = false;
        }
        if (deleteSources == null) {
            deleteSources = false;
        }

        if (overwriteExistingProject) {
            File dirF = (File) wiz.getProperty(WizardProperty.PROJECT_DIR.key());

            if (dirF != null) {
                dirF = FileUtil.normalizeFile(dirF);
            }

            FileObject dirFO = FileUtil.toFileObject(dirF);
            MakeProject proj = null;
            if (dirFO != null) {
                // The directory must hold a MakeProject; when it holds no project, proj stays null
                // and nothing is deleted.
                proj = (MakeProject) ProjectManager.getDefault().findProject(dirFO);
            }
            if (proj != null) {
                MakeProject[] mprojs = new MakeProject[1];
                MakeProjectOperations mpo = new MakeProjectOperations(proj);
                // The metadata list is extended in place with the data files when sources are to
                // be deleted.
                List<FileObject> fos = mpo.getMetadataFiles();
                if (deleteSources) {
                    List<FileObject> fosData = mpo.getDataFiles();
                    for (FileObject fo : fosData) {
                        fos.add(fo);
                    }
                }
                // notifyDeleting comes before the lock check; a locked file then aborts with
                // IOException before anything is closed or deleted.
                mpo.notifyDeleting();
                for (FileObject fo : fos) {
                    if (fo.isLocked()) {
                        throw new java.io.IOException("MPLAB X cannot delete the file as it is being used by another process.");
                    }
                }
                // An open project is closed before its files are deleted.
                if (OpenProjects.getDefault().isProjectOpen(proj)) {
                    mprojs[0] = proj;
                    OpenProjects.getDefault().close(mprojs);
                }
                for (FileObject fo : fos) {
                    // Locks are checked again here, so a file locked since the first scan is
                    // skipped instead of being deleted.
                    if(!fo.isLocked()) {
                        fo.delete();
                    }
                }
                mpo.notifyDeleted();
            }
        }

        switch (this.wizardtype) {
            case TYPE_FROMMCP:
                resultSet = CreateProjectFromMCP();
                break;
            case TYPE_APPLICATION:
                resultSet = CreateEmptyProject();
                break;
            case TYPE_LIBRARY:
                resultSet = CreateLibraryProject();
                break;
            case TYPE_FROMIMAGE:
                resultSet = CreateProjectFromImage();
                break;
            case TYPE_FROMIAR:
                resultSet = createProjectFromIAR();
                break;
            case TYPE_MCHP_USERMAKEFILE:
                resultSet = createUserMakefileProject();
                break;
            default:
        }
        return resultSet;
    }

    @Override
    public void initialize(WizardDescriptor wiz) {
        // Must run before any panel-list method, since those write APPLICATION_TYPE into wiz. It
        // resets index to 0, sets the branding image, builds the panels and stores step data in
        // their components; the array createSteps returns is not kept.
        this.wiz = wiz;
        this.index = 0;
        wiz.putProperty(WizardProperty.WIZARD_PANEL_IMAGE.key(), ImageUtilities.loadImage("com/microchip/mplab/nbide/embedded/makeproject/ui/resources/mplabWizardBrandingImage.png", true));
        panels = createPanels(name.replaceAll(" ", ""));
        if (panels != null) {
            NewMakeProjectWizardIterator.createSteps(panels);
        }
    }

    @Override
    public void uninitialize(WizardDescriptor wiz) {
        // wizard  constants:
        this.wiz.putProperty(WizardProperty.PROJECT_DIR.key(), null);
        this.wiz.putProperty(WizardProperty.PROJECT_NAME.key(), null);
        this.wiz.putProperty(WizardProperty.MAIN_CLASS.key(), null);
        // SOURCE_ROOT is cleared only for TYPE_USERMAKEFILE.
        if (this.wizardtype == this.TYPE_USERMAKEFILE)
        {
            this.wiz.putProperty(WizardProperty.SOURCE_ROOT.key(), null);
        } // wizard constants: end
        this.wiz = null;
        panels = null;
    }

    public WizardDescriptor.Panel<WizardDescriptor>[] getPanels() {
        return panels;
    }

    @Override
    public String name() {
        // Fills the LAB_IteratorName pattern with a 1-based position and the panel count; index 2
        // with 6 panels gives the arguments 3 and 6.
        return MessageFormat.format(
                NbBundle.getMessage(NewMakeProjectWizardIterator.class, "LAB_IteratorName"),
                new Object[]{Integer.valueOf(index + 1), Integer.valueOf(panels.length)});
    }

    private boolean isSimple() {
        // True only for TYPE_USERMAKEFILE with SIMPLE_MODE exactly Boolean.TRUE; then hasNext and
        // current use simplePanels instead of panels.
        return wizardtype == TYPE_USERMAKEFILE && Boolean.TRUE.equals(wiz.getProperty(WizardProperty.SIMPLE_MODE.key()));
    }

    @Override
    public boolean hasNext() {
        if (isSimple()) {
            return index < simplePanels.length - 1;
        }
        // With 6 panels, hasNext is true for index 0 through 4.
        return index < panels.length - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    /**
     * Changes the "next" panel as panels are enabled and disabled at runtime.
     */
    @Override
    public void nextPanel() {
        // Advances index, then steps once more by recursion when the new page is the header page
        // or the plugin-board page and it doesn't apply. Pages are recognized by comparing the
        // component name with the bundle name of that panel class. If a skipped page is the last
        // one, the recursive call finds no next panel and throws NoSuchElementException.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
        if (index >= 0 && index < this.panels.length) {
            WizardDescriptor.Panel<WizardDescriptor> panel = this.panels[index];
            if (panel != null && panel.getComponent() != null) {
                if (NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderName").equals(panel.getComponent().getName())) {
                    Boolean isHeaderPresent = (Boolean) this.wiz.getProperty(WizardProperty.DEVICE_HEADER_PRESENT.key());
                    if (isHeaderPresent != null && !isHeaderPresent) {
                        // If the header option is not present for the device, skip the page.
                        nextPanel();
                    }
                }
                if (NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardName").equals(panel.getComponent().getName())) {
                    Boolean isPluginBoardPresent = (Boolean) this.wiz.getProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key());
                    String toolSelected = (String) this.wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());

                    // && binds tighter than ||, so the page is skipped when the board is reported
                    // absent, or whenever the tool ID differs from the fixed string ignoring case,
                    // including a null tool ID.
                    if (isPluginBoardPresent != null && !isPluginBoardPresent || !"RealICEPlatformTool".equalsIgnoreCase(toolSelected)) {
                        // If the plugin board is not present or the platform tool is not the RealICE, skip the page.
                        nextPanel();
                    }
                }
            }
        }
    }

    /**
     * Changes the "previous" panel as panels are enabled and disabled at runtime.
     */
    @Override
    public void previousPanel() {
        // Mirrors nextPanel going backwards: the same pages are skipped by recursing, and skipping
        // from the first page makes the recursive call throw NoSuchElementException.
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
        if (index >= 0 && index < this.panels.length) {
            WizardDescriptor.Panel panel = this.panels[index];
            if (panel != null && panel.getComponent() != null) {
                if (NbBundle.getMessage(SelectHeaderPanel.class, "SelectHeaderName").equals(panel.getComponent().getName())) {
                    Boolean isHeaderPresent = (Boolean) this.wiz.getProperty(WizardProperty.DEVICE_HEADER_PRESENT.key());
                    if (isHeaderPresent != null && !isHeaderPresent) {
                        // If the header option is not present for the device, skip the page.
                        previousPanel();
                    }
                }
                if (NbBundle.getMessage(SelectPluginBoardPanel.class, "SelectPluginBoardName").equals(panel.getComponent().getName())) {
                    Boolean isPluginBoardPresent = (Boolean) this.wiz.getProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key());
                    String toolSelected = (String) this.wiz.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
                    // Same test as in nextPanel: skipped when the board is reported absent or the
                    // tool ID differs from the fixed string, null included.
                    if (isPluginBoardPresent != null && !isPluginBoardPresent || !"RealICEPlatformTool".equalsIgnoreCase(toolSelected)) {
                        // If the plugin board is not present or the platform tool is not the RealICE, skip the page.
                        previousPanel();
                    }
                }
            }
        }
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        // Reads the array that hasNext used, so index stays within the list being walked.
        if (isSimple()) {
            return simplePanels[index];
        }
        return panels[index];
    }
    /**
     * Every access synchronizes on the set itself.
     */
    private final Set<ChangeListener> listeners = new HashSet<>(1);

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
    //====================================================================
    // Wizard state
    public transient WizardDescriptor.Panel<WizardDescriptor>[] panels;
    public transient WizardDescriptor.Panel<WizardDescriptor>[] simplePanels;

    /**
     * Set by initialize and cleared by uninitialize; every create and panel-list method reads it.
     */
    public transient WizardDescriptor wiz;
    /**
     * Position in panels, or in simplePanels in simple mode; moved only by nextPanel and
     * previousPanel.
     */
    public transient int index;
    /**
     * Loaded on first use by getString and cached for all instances.
     */
    private static ResourceBundle bundle;

    //====================================================================

    public interface Name {

        /**
         * Panels implementing this supply their own step title to createSteps.
         */
        String getName();
    }

    /**
     * Loads the bundle on first call and reuses it afterwards; a missing key throws
     * MissingResourceException.
     */
    public static String getString(String s) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(NewMakeProjectWizardIterator.class);
        }
        return bundle.getString(s);
    }
}

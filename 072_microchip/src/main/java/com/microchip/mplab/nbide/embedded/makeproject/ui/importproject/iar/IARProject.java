/*
 * Turns a parsed IAR project model into a saved MPLAB X make project. A caller first sets the
 * device, tool, toolchain, name and make-file properties, then calls createIARProject. That method
 * makes one MakeConfiguration per IAR configuration, generates the project, and copies the IAR
 * group and file tree under the SourceFiles logical folder. It then has a single
 * IARProjectOptionHandler disable files, add compiler and search-path options for each
 * configuration, and apply them before saving. The imported files collect in projectFilePool,
 * which getFileList exposes, while exploreAllProjectFiles walks the same tree on its own to list
 * local files.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar;

import com.microchip.crownking.Anomaly;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.support.MakeProjectGenerator;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Excluded;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Group;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Project;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.xml.sax.SAXException;

/**
 * Settings are plain properties read through the getters during createIARProject, so every setter
 * the import needs must run before that call.
 */
public class IARProject implements ConvertedProject {

    
    /**
     * Parsed IAR model that supplies the configurations, top-level groups and files; it can be
     * replaced through setOriginalProject before conversion.
     */
    private Project originalProject;
    
    private String projectName;
    
    private File projectDirectory;
    
    private File projectFilename;
    
    /**
     * Must be set before createIARProject, which calls getPath on it when generating the project.
     */
    private File makeFilename;

    private String targetDevice;
    
    private String targetDeviceHeader;
    
    private String platformTool;
    
    private String debuggerSerialNumber;
    
    private String languageToolchainID;

    private String languageToolchainDirectory;
    
    private String languageToolchainVersion;
    
    private String projectEncoding;
    
    /**
     * Appended to by createIARProject in IAR configuration order and searched by name in
     * getMakeConfigurationNamed.
     */
    private List<MakeConfiguration> mplabxConfigurations;
    
    /**
     * Grows through addFilesToPool and is handed out as-is by getFileList.
     */
    private List<IARFile> projectFilePool;
    
    /**
     * Plain case-sensitive suffix test on each file name, true on the first hit: extension ".s"
     * matches "start.s", "c" without a dot also matches "abc", and an empty list gives false.
     */
    static boolean containsFileExtension(List<IARFile> fileList, String extension) {
        for (IARFile f:fileList) {
            if (f.getSystemFile().getName().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * One handler serves the whole conversion; assignOptionsToXConfiguration takes no arguments,
     * so it works from what the earlier handler calls left behind.
     */
    IARProjectOptionHandler optionHandler=null;
    
    /**
     * Both collections start empty and every string or File setting stays null until its setter
     * runs.
     */
    public IARProject(Project project) {
        this.originalProject = project;
        this.mplabxConfigurations = new ArrayList<MakeConfiguration>();
        this.projectFilePool = new ArrayList<IARFile>();
        this.optionHandler = new IARProjectOptionHandler();
    }
    
    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public File getProjectDirectory() { return projectDirectory; }
    public void setProjectDirectory(File projectDirectory) { this.projectDirectory = projectDirectory; }
    public File getProjectFilename() { return projectFilename; }
    public void setProjectFilename(File projectFilename) { this.projectFilename = projectFilename; }
    public File getMakeFilename() { return makeFilename; }
    public void setMakeFilename(File makeFilename) { this.makeFilename = makeFilename; }
    
    public String getTargetDevice() { return targetDevice; }
    public void setTargetDevice(String targetDevice) { this.targetDevice = targetDevice; }
    public String getTargetDeviceHeader() { return targetDeviceHeader; }
    public void setTargetDeviceHeader(String targetDeviceHeader) { this.targetDeviceHeader = targetDeviceHeader; }
    public String getPlatformTool() { return this.platformTool; }
    public void setPlatformTool(String platformTool) { this.platformTool = platformTool; } 
    public String getDebuggerSerialNumber() { return this.debuggerSerialNumber; }
    public void setDebuggerSerialNumber(String debuggerSerialNumber) { this.debuggerSerialNumber = debuggerSerialNumber; } 
        
    public String getLanguageToolchainID() { return this.languageToolchainID; }
    public void setLanguageToolchainID(String languageToolchainID) { this.languageToolchainID = languageToolchainID; }
    public String getLanguageToolchainDirectory() { return languageToolchainDirectory; }
    public void setLanguageToolchainDirectory(String languageToolchainDirectory) { this.languageToolchainDirectory = languageToolchainDirectory; }
    public String getLanguageToolchainVersion() { return languageToolchainVersion; }
    public void setLanguageToolchainVersion(String languageToolchainVersion) { this.languageToolchainVersion = languageToolchainVersion; }
    public String getProjectEncoding() {
        return projectEncoding;
    }
    public void setProjectEncoding(String projectEncoding) {
        this.projectEncoding = projectEncoding;
    }

    /**
     * Returns a set holding only the FileObject of the destination folder; IOException comes out
     * of project generation or saving.
     */
    public Set<FileObject> createIARProject(File projectDestFolder) throws IOException {
        Set<FileObject> resultSet = new HashSet<FileObject>();
        Map<MakeConfiguration, Configuration> configConversionMap = new HashMap<MakeConfiguration, Configuration>();
        
        // Configurations...
        for (Configuration iarProjectConfig: originalProject.getConfiguration()) {
            // The name is trimmed and then made legal, so " Debug " becomes "Debug" before any
            // further cleanup by makeNameLegal.
            String configNameOriginal = iarProjectConfig.getName().trim();
            String configName = ConfigurationSupport.makeNameLegal(configNameOriginal);
            MakeConfiguration projectConf = new MakeConfiguration(
                    projectDestFolder.getPath(), 
                    configName, 
                    2);
            projectConf.getDevice().setValue(getTargetDevice());
            projectConf.getHeader().setValue(getTargetDeviceHeader());
            projectConf.getPlatformTool().setValue(getPlatformTool());
            projectConf.getPlatformToolSN().setValue(getDebuggerSerialNumber());
            // The three toolchain values are wrapped in StringConfiguration objects with a null
            // first argument rather than set as plain strings.
            projectConf.getLanguageToolchain().setMetaID(new StringConfiguration(null, this.getLanguageToolchainID()));
            projectConf.getLanguageToolchain().setDir(new StringConfiguration(null, this.getLanguageToolchainDirectory()));
            projectConf.getLanguageToolchain().setVersion(new StringConfiguration(null, this.getLanguageToolchainVersion()));
            mplabxConfigurations.add(projectConf);
            
            // Pairs each new configuration with its IAR source so the options loop below can find
            // the IAR settings again.
            configConversionMap.put(projectConf, iarProjectConfig);
        }
        
        // Build configurations and files and skeleton project
        final MakeConfiguration[] confs = mplabxConfigurations.toArray(new MakeConfiguration[0]);
        // The configurations built above are passed in as an array, so the generated project
        // starts with exactly those.
        MakeProject newProject = MakeProjectGenerator.createProject(
                projectDestFolder, null, 
                this.getProjectName(),
                this.getMakeFilename().getPath(),
                confs,
                null,
                null, null, true, 
                null);
        // The descriptor gives access to the logical folders and the configuration list that the
        // steps below modify.
        MakeConfigurationBook makeBook = MakeConfigurationBook.getMakeConfigurationDescriptor(newProject);
        // Files go only under the SourceFiles logical folder; if that folder is absent the list
        // comes back empty and nothing is imported.
        List<IARFile> addedFiles = addFilesFromProject(projectDestFolder,originalProject, makeBook);
        
        // Record Project & Configuration-wide object list
        addFilesToPool(addedFiles);
        
        // Disable disjoint source files
        List<com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration> configurations = makeBook.getConfs().getConfigurtions();
        newProject.getActiveConfiguration();
        for (com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration conf:configurations) {
            // Each configuration sees the full list of added files, including the excluded
            // configuration names recorded on each IARFile.
            optionHandler.disableDisjointFiles(addedFiles, conf);
        }
        
        // Compiler options applied to every configuration
        Properties compilerOptions = new Properties();
        // A single property set is shared by every configuration, so they all receive the same
        // use-iar flag.
        compilerOptions.setProperty("use-iar","true");
        for (com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration conf:configurations) {
            MakeConfiguration makeConfig = (MakeConfiguration)conf;
            optionHandler.addOptionsToXCCompiler(
                    compilerOptions, 
                    makeConfig.getLanguageToolchain().getToolchainMeta(), 
                    makeConfig, 
                    newProject);
            
            // Find the IAR configuration this configuration was created from
            MakeConfiguration targetMakeConf = getMakeConfigurationNamed(conf.getName());
            Configuration iarConf = configConversionMap.get(targetMakeConf);
            
            // Add search paths from the matching IAR configuration
            optionHandler.addSearchPathOptions(
                    this,
                    iarConf, 
                    makeConfig, 
                    projectDestFolder,
                    addedFiles,
                    newProject);
        }
        try {
            // Runs once, after every configuration has been handled; its failures are only
            // printed, and the project is still saved below.
            optionHandler.assignOptionsToXConfiguration();
        } catch (Anomaly ex) {
            Exceptions.printStackTrace(ex);
        } catch (SAXException ex) {
            Exceptions.printStackTrace(ex);
        } catch (ParserConfigurationException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        // Saving comes last so that files, disabled items and options are all written out
        // together.
        newProject.save();
        FileObject projectFileObject = FileUtil.toFileObject(projectDestFolder);
        resultSet.add(projectFileObject);
        return resultSet;
    }
    
    /**
     * Linear search returning the first configuration with an exactly equal, case-sensitive name,
     * or null when none matches.
     */
    private MakeConfiguration getMakeConfigurationNamed(String name) {
        for (MakeConfiguration mk:mplabxConfigurations) {
            if (mk.getName().equals(name)) {
                return mk;
            }
        }
        return null;
    }
   
    /**
     * A null list gives an empty result and null entries are skipped; the rest are added in list
     * order, one IARFile per entry.
     */
    List<IARFile> addAllFilesToFolder(File xprojectFolder, Folder destFolder,
    List<com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.File> files) {
        List<IARFile> filesAdded = new ArrayList<IARFile>();
        if (files!=null) {
            for(com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.File f: files) {
                if (f!=null) {
                    IARFile newFile = addSingleFileToFolder(xprojectFolder, destFolder,f);
                    filesAdded.add(newFile);
                }
            }
        }
        return filesAdded;
    }
    
    /**
     * Both arguments must be non-null, which the asserts check only when assertions are enabled.
     * Subgroups are handled recursively before the group's own files, so files from nested folders
     * come first in the result. Nested folder names keep their spaces, unlike top-level ones.
     */
    List<IARFile> addFilesToFolderFromGroup(File xprojectFolder, Group groupSource, MakeConfigurationBook configBook, Folder destFolder) {
        assert(destFolder!=null):"addFilesFromGroup: Folder cannot be null";
        assert(groupSource!=null):"addFilesFromGroup : groupSource cannot be null";
        List<IARFile> filesAdded = new ArrayList<IARFile>();
        for(Group subgroup : groupSource.getGroup()) {
            if (subgroup!=null) {
                Folder subFolder = destFolder.addNewFolder(subgroup.getName(),subgroup.getName(),true);
                filesAdded.addAll(addFilesToFolderFromGroup(xprojectFolder, subgroup,configBook,subFolder));
            }
        }
        if (groupSource.getFile()!=null) {
            filesAdded.addAll(addAllFilesToFolder(xprojectFolder,destFolder,groupSource.getFile()));
        }
        return filesAdded;
    }
    
    
    /**
     * Finds the logical folder named exactly "SourceFiles" among the top-level folders, or returns
     * null when there is none.
     */
    private Folder getRootFolder(MakeConfigurationBook book) {
        for (Folder f:book.getLogicalFolders().getFolders()) {
            if (f.getName().equals("SourceFiles")) {
                return f;
            }
        }
        return null;
    }
       
    /**
     * Top-level IAR files go straight into SourceFiles and then each top-level group gets its own
     * subfolder. The returned list follows that order: root files first, then each group's tree.
     */
    List<IARFile> addFilesFromProject(File xprojectFolder, Project projectData, MakeConfigurationBook book) {
        List<IARFile> itemsAdded = new ArrayList<IARFile>(); // return value
        Folder targetFolder=null;
        if( (targetFolder=getRootFolder(book))!=null) {
            List<IARFile> addedFiles = addAllFilesToFolder(xprojectFolder, targetFolder,projectData.getFile());
            itemsAdded.addAll(addedFiles);
            for (Group g: projectData.getGroup()) {
                if (g!=null) {
                    // Only top-level folder names lose their spaces, so "Startup Code" is stored
                    // as "StartupCode" while the display name stays "Startup Code".
                    String folderName = g.getName().replaceAll(" ", "");
                    Folder subfolder = targetFolder.addNewFolder(folderName, g.getName(), true);
                    List<IARFile> groupStructure = addFilesToFolderFromGroup(xprojectFolder,g, book,subfolder);
                    itemsAdded.addAll(groupStructure);
                }
            }
        }
        return itemsAdded;
    }
    
    private void addFilesToPool(List<IARFile> items) {
        projectFilePool.addAll(items);
    }
    
    public Project getOriginalProject() {
        return originalProject;
    }

    /**
     * A null parentGroup means the project root. The walk is depth-first, and files from subgroups
     * are listed before those at the current level. Each IAR path is turned into a local File by
     * the option handler, the same way as during import, but nothing is added to the project.
     */
    public List<File> exploreAllProjectFiles(Group parentGroup) {
        List<File> exploredFiles = new ArrayList<File>();
        List<Group> groupsToExplore=null;
        if (parentGroup==null) groupsToExplore = originalProject.getGroup();
        else groupsToExplore = parentGroup.getGroup();
        
        // recurse
        for (Group g:groupsToExplore) {
            if (g!=null) exploredFiles.addAll(exploreAllProjectFiles(g));
        }
        
        List<com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.File> filesToExplore=null;
        if (parentGroup==null) filesToExplore = originalProject.getFile();
        else filesToExplore = parentGroup.getFile();
        
        if (filesToExplore!=null) {
            for (com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.File f:filesToExplore) {
                if (f!=null) {
                    File localFile = optionHandler.convertPathToLocalFile(f.getName(), this);
                    exploredFiles.add(localFile);
                }
            }
        }
        
        return exploredFiles;
    }

    public void setOriginalProject(Project originalProject) {
        this.originalProject = originalProject;
    }
    
    /**
     * Resolves the IAR path to a local file, turns it into a path relative to the project folder
     * for make, and adds an Item rooted at the normalized project folder to groupFolder. Names of
     * configurations the IAR file is excluded from are copied onto the returned IARFile.
     */
    IARFile addSingleFileToFolder(File xprojectFolder, Folder groupFolder, com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.File filePath) {
        // file info
        File fileToAdd = optionHandler.convertPathToLocalFile(filePath.getName(), this);
        String relativePath = ParseLegacyProject.getRelativePathForMake( xprojectFolder, fileToAdd, true);
        Item logicalItem = new Item(FileUtil.toFileObject(FileUtil.normalizeFile(xprojectFolder)), relativePath);
        groupFolder.addItem(logicalItem);
        
        IARFile iarFile = new IARFile(fileToAdd, logicalItem);

        // deal with excluded configurations
        Excluded excluded = filePath.getExcluded();
        if (excluded!=null) {
            for (String excludedConf:filePath.getExcluded().getConfiguration()) {
                iarFile.addExcludedConfiguration(excludedConf);
            }
        }
        return iarFile;
    }

    /**
     * Returns the live list rather than a copy, and it stays empty until createIARProject has run.
     */
    @Override
    public List<? extends ConvertedFile> getFileList() {
        // Returns projectFilePool, which createIARProject fills with the imported files.
        return this.projectFilePool;
    }
}

/*
 * Keeps one MDB Assembly per configuration name of an embedded make project, plus a second map of
 * throwaway assemblies, and builds each one lazily through the AssemblyFactory from the
 * configuration's device, header, plugin board, platform tool, language toolchain and property aux
 * objects. When the project is a suite member, found through its SuiteProvider's suite directory,
 * every lookup first asks the suite project's AssemblyProvider and returns its assembly if it has
 * one. The projectOpened, projectSaved, projectPatched and projectClosed notifications reset the
 * configuration book provider, re-resolve the suite provider, and then respectively do nothing,
 * reconcile cached assemblies with the saved configurations, push fresh properties to the active
 * configuration's assembly, or destroy everything. A configuration book provider must be set
 * before any lookup can return an assembly.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.mplabcommon.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.nbide.streamingdatacontroller.StreamingDataController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/*
 * This is the implementation of the AssemblyProvider lookup in "this" (embedded
 * make project), for a one per project object that operates to associate 
 * MDB Assemblies with configurations in this project given knowledge of the
 * the configuration book.
 */
public class AssemblyProviderImpl implements AssemblyProvider {
    
    /**
     * Used to build each configuration's debug directory and to fetch the suppressible message
     * memo when it is a MakeProject; createAssembly also reads its directory path for the
     * StreamingDataController.
     */
    Project project;
    private ConfigurationBookProvider confBookProvider;
    /**
     * Suite project's provider, or null when this project is not a suite member; recomputed on
     * every project notification.
     */
    private AssemblyProvider assemblyProvider;
    /**
     * Keyed by configuration name; an entry stays until a save finds it stale or the project
     * closes.
     */
    private Map <String, Assembly> assemblies = new HashMap<>();
    /**
     * Filled only by getTemporaryAssembly and emptied by disposeTemporaryAssemblies, a save, or a
     * close.
     */
    private Map <String, Assembly> tempAssemblies = new HashMap<>();
    /**
     * Appears only in log messages.
     */
    private String projectName = "(uninitialized)";
    /**
     * Combined with the project directory and configuration name, e.g. directory /p and
     * configuration "default" give /p/debug/default.
     */
    public static String DEBUG_ARTIFACT_DIR = "debug";
    
    public void setProject(Project project) {
        this.project = project;
    }
    
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    
    public void setConfigurationBookProvider(ConfigurationBookProvider confBookProvider) {
        this.confBookProvider = confBookProvider;
    }
    
    // Use, by default, the active configuration
    @Override
    public Assembly getAssembly() {
        // Each missing link (provider, book, active configuration) yields null rather than an
        // exception.
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }
        
        MakeConfiguration conf = makeConfBook.getActiveConfiguration();
        if (null == conf) {
            MPLABLogger.mplog.log(Level.WARNING, "Failed to get active configuration");
            return null;
        }
        
        return getAssembly(conf.getName());
    }

    @Override
    public Assembly getAssembly(String confID) {
        if (null == confBookProvider) {
            return null;
        }
        
        // if there is a superior provider (suite), use its Assembly instead
        if (null != assemblyProvider) {
            // A non-null suite assembly hides any assembly this project has cached for the same
            // name.
            Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
            if (null != superiorAssembly) {
                return superiorAssembly;
            }
        }
        
        // ask for an assembly in our map
        if (assemblies.containsKey(confID)) {
            return assemblies.get(confID);
        }
        
        // construct new assembly if needed
        Assembly newAssembly = createAssembly(confID);
        if (null == newAssembly) {
            return null;
        }
        
        assemblies.put(confID, newAssembly);
        
        return newAssembly;
    }
    
    /**
     * Same lookup order as getAssembly, but a new assembly goes into tempAssemblies. An existing
     * persistent assembly is returned rather than duplicated, while a temporary one is never moved
     * into the persistent map, so a later getAssembly for that name builds a separate assembly.
     */
    public Assembly getTemporaryAssembly(String confID) {
        if (null == confBookProvider) {
            return null;
        }
        
        // if there is a superior provider (suite), use its Assembly instead
        if (null != assemblyProvider) {
            Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
            if (null != superiorAssembly) {
                return superiorAssembly;
            }
        }
        
        // ask for an assembly in our map
        if (assemblies.containsKey(confID)) {
            return assemblies.get(confID);
        }
        
        // ask for an temp assembly in our map
        if (tempAssemblies.containsKey(confID)) {
            return tempAssemblies.get(confID);
        }
        
        // construct new temp assembly if needed
        Assembly newAssembly = createAssembly(confID);
        if (null == newAssembly) {
            return null;
        }
        
        tempAssemblies.put(confID, newAssembly);
        
        return newAssembly;
    }
    
    @Override
    public void disposeTemporaryAssemblies() {
        // dispose of all temporary assemblies
        AssemblyFactory factory =
            Lookup.getDefault().lookup(AssemblyFactory.class);
        // Without a factory nothing can be destroyed, so the map is left intact for a later
        // attempt.
        if (null == factory) {
            MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }

        for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
            if (null != entry.getValue()) {
                factory.Destroy(entry.getValue());
            }
        }
        
        // Cleared only after every non-null value has been destroyed.
        tempAssemblies.clear();
    }
    
    
    
    // convenience notification methods for state management
    public void projectOpened(ConfigurationBookProvider confBookProvider) {
        // Assemblies are built on first request, so opening only records the providers.
        this.confBookProvider = confBookProvider;
        assemblyProvider = findSuperiorAssemblyProvider();
        
        // don't construct the assemblies if not needed
    }
    
    public void projectSaved(ConfigurationBookProvider confBookProvider) {
        this.confBookProvider = confBookProvider;
        assemblyProvider = findSuperiorAssemblyProvider();
        
        // update or dispose the existing assemblies
        refreshAssemblies();
    }
    
    public void projectPatched(ConfigurationBookProvider confBookProvider) {
        this.confBookProvider = confBookProvider;
        assemblyProvider = findSuperiorAssemblyProvider();
        
        // only patch the active configuration's assembly
        patchAssembly();
    }
    
    /**
     * Providers are dropped first; disposal needs only the factory, not the configuration book.
     */
    public void projectClosed() {
        this.confBookProvider = null;
        this.assemblyProvider = null;
        
        disposeAllAssemblies();
    }
    
    
    
    /**
     * Resolves this project from the configuration book's base directory, reads its suite
     * directory, opens the suite project there and returns that project's AssemblyProvider. Any
     * missing step gives null, which makes this project build its own assemblies.
     */
    private AssemblyProvider findSuperiorAssemblyProvider() {
        // try to find superior level by using suite directory
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }
        
        FileObject projectDirFO = FileUtil.toFileObject(new File(makeConfBook.getBaseDir()));
        
        // get this project
        Project project = null;
        try {
            // An IOException is swallowed and treated as "no project", which ends the search.
            project = ProjectManager.getDefault().findProject(projectDirFO);
        } catch (IOException ioe) { }
        if (null == project) {
            return null;
        }
        
        // skip creation of suite's own assembly
        if (project instanceof SuiteProject) {
            return null;
        }
        
        // get suite-directory property
        SuiteProvider suiteProvider =
                project.getLookup().lookup(SuiteProvider.class);
        File suiteDir = suiteProvider.getSuiteDirectory();
        
        // if has suite-directory, find suite project
        if ((null == suiteDir) || 0 == suiteDir.getPath().length()) {
            return null;
        }
        
        FileObject suiteDirFO = FileUtil.toFileObject(suiteDir);
        // get the suite project
        Project suiteProject = null;
        try {
            // Both IOException and IllegalArgumentException leave suiteProject null, so the search
            // ends quietly.
            suiteProject = ProjectManager.getDefault().findProject(suiteDirFO);
        } catch (IOException x) {
        } catch (IllegalArgumentException x) {
        }
        if (null == suiteProject) {
            return null;
        }
        
        // get suite project's assembly lookup, return that
        return suiteProject.getLookup().lookup(AssemblyProvider.class);
    }
    
    
    /**
     * Names that are unknown in the book, or that belong to a configuration other than a
     * MakeConfiguration, give null.
     */
    private Assembly createAssembly(String confID) {
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }
        
        Configuration conf = makeConfBook.getConfs().getConf(confID);
        if (null == conf) {
            return null;
        }
        
        if (!(conf instanceof MakeConfiguration)) {
            return null;
        }
        
        return createAssembly((MakeConfiguration) conf);
    }
    
    /**
     * Creates the assembly from the device name, then applies directory, header, plugin board,
     * tool, properties, message memo and compiler in that order, and finally tells the
     * StreamingDataController the project path and type. Any exception is printed and turned into
     * null, so callers do not cache a half-built assembly.
     */
    private Assembly createAssembly(MakeConfiguration conf) {
        
        try {
        
            AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
            if (null == factory) {
                MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
                return null;
            }

            String device = conf.getDevice().getValue();
            String header = conf.getHeader().getValue(); // may be empty
            String pluginboard = conf.getPluginBoard().getValue(); // may be empty
            String platformToolID = conf.getPlatformTool().getValue();
            String platformToolClassName = PlatformToolMetaManager.getTool(platformToolID).getClassName();
            String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolID).getFlavor();
            String platformToolSN = conf.getPlatformToolSN().getValue();// may be empty
            String languageToolchainID = conf.getLanguageToolchain().getValue(); // may be empty
            String languageToolchainVersion = conf.getLanguageToolchain().getVersion().getValue(); // may be empty

            // The device is the only value the factory needs at creation; everything else is
            // applied to the new assembly afterwards.
            Assembly newAssembly = factory.Create(device);
            if (null == newAssembly) {
                MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for '%s', device '%s'", projectName, device));
                return null;
            }

            String dir = null;
            // With no project set, dir stays null and is passed to ChangeDirectory as is.
            if (null != project) {             
                dir = FileUtil.toFile(project.getProjectDirectory()).getPath() + File.separator + DEBUG_ARTIFACT_DIR + File.separator + conf.getName();
            }
            factory.ChangeDirectory(newAssembly, dir);
            
            newAssembly.SetHeader(header);
            newAssembly.SetPluginBoard(pluginboard);
            factory.ChangeTool(newAssembly, platformToolID, platformToolClassName, platformToolFlavor, platformToolSN);
            factory.PutProperties(newAssembly, getAllProperties(conf));
            
            SuppressibleMessageMemo projectMemo = null;
            // Only a MakeProject provides a memo; for any other project null is passed to the
            // factory.
            if (project instanceof MakeProject) {
                projectMemo = ((MakeProject) project).getSuppressibleMessageMemo();
            }
            factory.SetSuppressibleMessageMemo(newAssembly, projectMemo);
            
            factory.ChangeCompiler(newAssembly, languageToolchainID, languageToolchainVersion);
            
            StreamingDataController sdc = 
                    newAssembly.getLookup().lookup(StreamingDataController.class);
            
            // map the configuration type to the project type
            EmbeddedMakeProjectConstants.ProjectType type;
            // Maps the stored configuration type number onto the project type: 0 and 9 give
            // USERMAKEFILE, 4 gives PREBUILT, and an unlisted value such as 7 falls back to
            // APPLICATION.
            switch(conf.getConfigurationType().getValue()) {
                case 0:
                case 9:
                    type = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
                    break;
                case 1:
                    type = EmbeddedMakeProjectConstants.ProjectType.FROMMCP;
                    break;
                case 2:
                    type = EmbeddedMakeProjectConstants.ProjectType.APPLICATION;
                    break;
                case 3:
                    type = EmbeddedMakeProjectConstants.ProjectType.LIBRARY;
                    break;
                case 4:
                    type = EmbeddedMakeProjectConstants.ProjectType.PREBUILT;
                    break;
                case 5:
                    type = EmbeddedMakeProjectConstants.ProjectType.SUITE;
                    break;
                default:
                    type = EmbeddedMakeProjectConstants.ProjectType.APPLICATION;
            }
            sdc.setProjectPath(project.getProjectDirectory().getPath());
            sdc.setProjectType(type);
            
            MPLABLogger.mplog.log(Level.FINEST, String.format("Created Assembly for '%s'", projectName));
            
            return newAssembly;

        } catch (Exception x) {
            Exceptions.printStackTrace(x);
            return null;
        }
    }
    
    
    /**
     * A suite member or a suite project drops every local assembly. Any other project keeps each
     * cached assembly whose device, header, plugin board, tool, tool serial and compiler name and
     * version still equal the saved configuration, re-pushing its properties, and destroys the
     * rest along with all temporary assemblies.
     */
    private void refreshAssemblies() {
        if (null != assemblyProvider) {
            // use matching suite's assemblyProvider instead - destroy external assemblies
            disposeAllAssemblies();
            
        } else {
            // this project is not part of a suite
            // change external assemblies if possible
            
            if (project instanceof SuiteProject) {
                // destroy external assemblies
                disposeAllAssemblies();
                
            } else {
                // change external assemblies (or destroy as needed)
                AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
                if (null == factory) {
                    MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
                    return;
                }
                
                MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
                if (null == makeConfBook) {
                    MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
                    return;
                }
                
                // Names are gathered and removed after the loop, because removing from a HashMap
                // while iterating its entry set throws ConcurrentModificationException.
                List<String> doomedKeys = new ArrayList<>();
                
                // change external assemblies from project
                for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {
                    // Entries with a null value are skipped and stay in the map.
                    if (null != entry.getValue()) {
                        String confID = entry.getKey();
                        
                        Configuration conf = makeConfBook.getConfs().getConf(confID);
                        if (null != conf && conf instanceof MakeConfiguration) {
                            MakeConfiguration makeConf = (MakeConfiguration) conf;
                            
                            // examine existing Assembly to decide whether to reuse
                            Assembly assembly = entry.getValue();
                            
                            // All seven values must match; changing any one, e.g. the device,
                            // destroys the assembly so the next getAssembly rebuilds it from the
                            // new configuration.
                            if (   (assembly.GetDeviceName().equals(makeConf.getDevice().getValue()))
                                && (assembly.GetHeaderName().equals(makeConf.getHeader().getValue()))
                                && (assembly.GetPluginBoardName().equals(makeConf.getPluginBoard().getValue()))
                                && (assembly.GetToolName().equals(makeConf.getPlatformTool().getValue()))
                                && (assembly.GetToolID().equals(makeConf.getPlatformToolSN().getValue()))
                                && (assembly.GetCompiler().equals(makeConf.getLanguageToolchain().getValue()))
                                && (assembly.GetCompilerVersion().equals(makeConf.getLanguageToolchain().getVersion().getValue())) ) {
                                // assembly matches make configuration
                                
                                // put properties
                                factory.PutProperties(assembly, getAllProperties(makeConf));
                                
                                // Skips the destroy below, keeping the assembly and its map entry.
                                continue;
                            }
                        }
                        
                        // assembly doesn't match or dead entry in map - destroy
                        factory.Destroy(entry.getValue());
                        // Setting the value through the entry is allowed during iteration, unlike
                        // removing the key.
                        entry.setValue(null);
                        doomedKeys.add(confID);
                    }
                }
                
                // remove entries that were destroyed
                for (String doomedKey : doomedKeys) {
                    assemblies.remove(doomedKey);
                }
                
                // change external assemblies from temporary assemblies
                for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
                    if (null != entry.getValue()) {
                        // destroy them all
                        factory.Destroy(entry.getValue());
                    }
                }
                
                tempAssemblies.clear();
            }
        }
    }
    
    /**
     * Suite members leave patching to the suite. Otherwise the active configuration's assembly is
     * fetched, and created if it is not cached yet, then given the current aux-object properties.
     */
    private void patchAssembly() {
        if (null != assemblyProvider) {
            return;
        }
        
        // change external assemblies if possible
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (null == factory) {
            MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
            return;
        }
        
        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
        
        Assembly assembly = getAssembly(makeConf.getName());
        
        // put active configuration's properties
        factory.PutProperties(assembly, getAllProperties(makeConf));
    }
    
    
    /**
     * Destroys every non-null assembly in both maps and empties them; without a factory both maps
     * are left untouched.
     */
    private void disposeAllAssemblies() {
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (null == factory) {
            MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }
        
        // Terminate all external assemblies
        for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {
            if (null != entry.getValue()) {
                factory.Destroy(entry.getValue());
            }
        }
        
        assemblies.clear();
        
        // Terminate all temporary assemblies
        for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
            if (null != entry.getValue()) {
                factory.Destroy(entry.getValue());
            }
        }
        
        tempAssemblies.clear();
    }

    
    // Collects the properties of all property aux objects, keyed by their id
    private static Map<String, Properties> getAllProperties(MakeConfiguration conf) {
        // Only PropertiesConfiguration aux objects contribute, e.g. aux objects [A with id "x", B
        // of another kind] give {"x": A's properties}. With duplicate ids, the later object
        // overwrites the earlier one.
        Map<String, Properties> result = new HashMap<>();
        ConfigurationAuxObject auxObjects[] = conf.getAuxObjects();
        for (int i = 0; i < auxObjects.length; i++) {
            if (auxObjects[i] instanceof PropertiesConfiguration) {
                result.put(auxObjects[i].getId(), ((PropertiesConfiguration) auxObjects[i]).getProperties());
            }
        }
        return result;
    }
    
}

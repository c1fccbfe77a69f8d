package com.microchip.mplab.nbide.embedded.makeproject;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.streamingdatacontroller.StreamingDataController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Caches one Assembly per configuration name for a single project. A suite-level AssemblyProvider,
 * when one exists, always takes precedence over the local caches, and every assembly held here is
 * destroyed through the AssemblyFactory on close, save or disposal.
 */
public class AssemblyProviderImpl implements AssemblyProvider {

    Project project = null;
    private ConfigurationBookProvider confBookProvider = null;
    private AssemblyProvider assemblyProvider = null;
    /**
     * Keyed by configuration name. Entries live until the project is saved, closed or the superior
     * provider appears. refreshAssemblies() may drop individual keys.
     */
    private Map<String, Assembly> assemblies = new HashMap<String, Assembly>();
    /**
     * Short-lived assemblies, kept apart so that disposeTemporaryAssemblies() can destroy them
     * without touching the normal cache.
     */
    private Map<String, Assembly> tempAssemblies = new HashMap<String, Assembly>();
    private String projectName = "(uninitialized)";
    /**
     * Subfolder of the project directory under which each configuration gets its own working
     * directory, e.g. <project>/debug/default.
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

    /**
     * Resolves the active configuration and delegates to getAssembly(String). Returns null while
     * no configuration book provider is set, which holds before projectOpened() and after
     * projectClosed().
     */
    @Override
    @SuppressWarnings("unchecked")
    public Assembly getAssembly() {

        // Get the configuration ...
        // TODO: what if project is undergoing import/open? ...
        if (this.confBookProvider == null) {
            return null;
        }
        MakeConfigurationBook makeConfBook = this.confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }
        MakeConfiguration conf = makeConfBook.getActiveConfiguration();
        if (conf == null) {
            mplog.log(Level.WARNING, "Failed to get active configuration");
            return null;
        }

        // Get the assembly from the configuration ...
        return getAssembly(conf.getName());
    }

    /**
     * Lookup order is superior provider, then cache, then a new assembly. A null from
     * createAssembly() is never cached, so a later call tries again. Callers at once (at start the
     * status toolbar and the debug actions) wait for the one assembly made.
     */
    @Override
    public synchronized Assembly getAssembly(String confID) {

        if (this.confBookProvider == null) {
            return null;
        }

        // If an assembly provided exists, the assembly will necessarily be
        // the one from there ...

        if (this.assemblyProvider != null) {
            // A superior assembly is returned but not stored locally, so it is never destroyed by
            // this class.
            Assembly superiorAssembly = this.assemblyProvider.getAssembly(confID);
            if (superiorAssembly != null) {
                return superiorAssembly;
            }
        }

        // If the assembly has already been created, just return it ...

        if (this.assemblies.containsKey(confID)) {
            return this.assemblies.get(confID);
        }

        // Create, store in member map, and return assembly ...

        Assembly newAssembly = createAssembly(confID);
        if (newAssembly == null) {
            return null;
        }

        this.assemblies.put(confID, newAssembly);

        return newAssembly;
    }

    // Identical to getAssembly(), except uses a separate map of assemblies that will
    // presumably later be deleted by disposeTemporaryAssemblies() ...

    public Assembly getTemporaryAssembly(String confID) {

        if (this.confBookProvider == null) {
            return null;
        }

        // If an assembly provided exists, the assembly will necessarily be
        // the one from there ...

        if (this.assemblyProvider != null) {
            Assembly superiorAssembly = this.assemblyProvider.getAssembly(confID);
            if (superiorAssembly != null) {
                return superiorAssembly;
            }
        }

        // If the assembly has already been created normally, just return it ...

        if (this.assemblies.containsKey(confID)) {
            return this.assemblies.get(confID);
        }

        // If the assembly has already been temporarily created, just return it ...

        if (this.tempAssemblies.containsKey(confID)) {
            return this.tempAssemblies.get(confID);
        }

        // Create, store in member temp map, and return assembly ...

        Assembly newAssembly = createAssembly(confID);
        if (newAssembly == null) {
            return null;
        }

        this.tempAssemblies.put(confID, newAssembly);

        return newAssembly;
    }

    /**
     * Destroys only the temporary map. Assemblies handed out from the superior provider or the
     * normal cache are left alone. If the factory lookup fails, the map is kept and nothing is
     * destroyed.
     */
    @Override
    public void disposeTemporaryAssemblies() {

        // Destroy all assembly instances created with getTemporaryAssembly() and clear the
        // member map at the end ...
        // This is to ensure that assemblies created through other means but needed for the short-term
        // will not leak ...

        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (factory == null) {
            mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }

        Iterator it = this.tempAssemblies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() != null) {
                factory.Destroy((Assembly) pair.getValue());
            }
        }

        this.tempAssemblies.clear();
    }

    public void projectOpened(ConfigurationBookProvider confBookProvider) {

        // We scan here only for an AssemblyProvider; once we have one,
        // it will be used for all subsequent assembly queries ...

        this.confBookProvider = confBookProvider;
        this.assemblyProvider = findSuperiorAssemblyProvider();
    }

    /**
     * The order matters here: the superior provider must be looked up again before choosing
     * between disposal and refresh, because refreshAssemblies() and patchAssembly() both depend on
     * it.
     */
    public void projectSaved(ConfigurationBookProvider confBookProvider) {

        this.confBookProvider = confBookProvider;

        // Look for an AssemblyProvider again;
        // it may exist here but not have existed at time of projectOpened().

        this.assemblyProvider = findSuperiorAssemblyProvider();

        // If we have a superior AssemblyProvider now, we want to dispose all assemblies ...
        // If not, the assemblies were already created so we only need to recreate the disqualified ones ...

        if (this.assemblyProvider != null) {
            // Once a suite provider exists, local assemblies are never consulted again, so keeping
            // them would only hold resources.
            disposeAllAssemblies();
        } else {
            refreshAssemblies(); // note that we can only be here if we don't have a superior assembly provider
        }

    }

    public void projectPatched(ConfigurationBookProvider confBookProvider) {

        this.confBookProvider = confBookProvider;
        this.assemblyProvider = findSuperiorAssemblyProvider();

        patchAssembly(); // refresh the properties of the active assembly
    }

    /**
     * The provider fields are nulled before disposal so that any getAssembly() call made
     * afterwards returns null instead of rebuilding a cache entry.
     */
    public void projectClosed() {
        this.confBookProvider = null;
        this.assemblyProvider = null;
        disposeAllAssemblies();
    }

    /**
     * Returns the AssemblyProvider of the suite that contains this project, or null at any failing
     * step: no book, no project, not in a suite, or the suite project cannot be found.
     */
    @SuppressWarnings("unchecked")
    private AssemblyProvider findSuperiorAssemblyProvider() {

        if (this.confBookProvider == null) {
            return null;
        }

        // Get the configuration book ...
        MakeConfigurationBook makeConfBook = this.confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }

        // Get the project directory from file object ...
        FileObject projectDirFO = FileUtil.toFileObject(new File(makeConfBook.getBaseDir()));
        if (projectDirFO == null) {
            // The message names the configuration book, although this branch is reached when the
            // base directory has no FileObject.
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }

        // Get the project object from project directory ...
        Project project = null;
        try {
            project = ProjectManager.getDefault().findProject(projectDirFO);
        } catch (IOException ioe) {
        }
        if (project == null) {
            return null;
        }

        // Ask SuiteProvider if the project is in a suite - ignore subject member projects ...
        SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
        if (suiteProvider == null) {
            return null;
        }
        File suiteDir = suiteProvider.getSuiteDirectory();
        // A suite directory with an empty path is treated the same as not being in a suite.
        if (suiteDir == null || suiteDir.getPath().length() == 0) {
            return null;
        }

        // ... we now know the project is part of a suite ...

        // Get the suite project file object from suite path ...
        FileObject suiteDirFO = FileUtil.toFileObject(suiteDir);

        // Get the suite project object from suite project file object ...
        Project suiteProject = null;
        try {
            // IllegalArgumentException is also caught here, because suiteDirFO may be null when
            // the directory does not exist.
            suiteProject = ProjectManager.getDefault().findProject(suiteDirFO);
        } catch (IOException x) {
        } catch (IllegalArgumentException x) {
        }
        if (suiteProject == null) {
            return null;
        }

        // Return the assembly provider on this suite ...
        // Note that this assembly provider is the one that will be used as superior assembly provider
        // for all current and future assemblies of this (subject) Make project ...
        return suiteProject.getLookup().lookup(AssemblyProvider.class);


    }

    /**
     * Returns null when the ID names no configuration, or when that configuration is not a
     * MakeConfiguration.
     */
    @SuppressWarnings("unchecked")
    private Assembly createAssembly(String confID) {

        if (this.confBookProvider == null) {
            return null;
        }

        // Get the configuration book ...
        MakeConfigurationBook makeConfBook = this.confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return null;
        }

        // Get the configuration by ID ...
        Configuration conf = makeConfBook.getConfs().getConf(confID);
        if (conf == null) {
            return null;
        }
        if (conf instanceof MakeConfiguration == false) {
            return null;
        }
        MakeConfiguration makeConf = (MakeConfiguration) conf;

        // Create the assembly for the configuration ...
        return createAssembly(makeConf);
    }

    @SuppressWarnings("unchecked")
    private Assembly createAssembly(MakeConfiguration conf) {

        // Any exception raised while building the assembly is logged and turned into a null
        // return, so callers only ever have to handle null.
        try {

            Assembly newAssembly = null;

            AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
            if (factory == null) {
                mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
                return null;
            }

            String device = conf.getDevice().getValue();
            String header = conf.getHeader().getValue();
            String pluginboard = conf.getPluginBoard().getValue();
            String platformToolID = conf.getPlatformTool().getValue();
            // getTool() is called once per value. An unknown tool ID lands in the catch below.
            String platformToolClassName = PlatformToolMetaManager.getTool(platformToolID).getClassName();
            String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolID).getFlavor();
            String platformToolSN = conf.getPlatformToolSN().getValue();
            String languageToolchainID = conf.getLanguageToolchain().getValue();
            String languageToolchainVersion = conf.getLanguageToolchain().getVersion().getValue();

            // A header is used only when it is non-empty. Otherwise the device-only factory call
            // is made.
            if (header != null && !header.isEmpty()) {
                newAssembly = factory.Create(device, header);
            }
            else {
                newAssembly = factory.Create(device);
            }
            if (newAssembly == null) {
                mplog.log(Level.WARNING, String.format("Failed to create an Assembly for '%s', device '%s'", this.projectName, device));
                return null;
            }

            // With no project set, the directory stays null and is passed on as null.
            String dir = null;
            if (this.project != null) {
                dir = FileUtil.toFile(this.project.getProjectDirectory()).getPath() + File.separator + DEBUG_ARTIFACT_DIR + File.separator + conf.getName();
            }
            factory.ChangeDirectory(newAssembly, dir);
            newAssembly.SetPluginBoard(pluginboard);

            factory.ChangeTool(newAssembly, platformToolID, platformToolClassName, platformToolFlavor, platformToolSN);

            factory.PutProperties(newAssembly, getAllProperties(conf));

            SuppressibleMessageMemo projectMemo = null;

            if (project instanceof MakeProject)
                projectMemo = ((MakeProject) project).getSuppressibleMessageMemo();

            factory.SetSuppressibleMessageMemo(newAssembly, projectMemo);

            factory.ChangeCompiler(newAssembly, languageToolchainID, languageToolchainVersion);

            StreamingDataController sdc = newAssembly.getLookup().lookup(StreamingDataController.class);
            EmbeddedMakeProjectConstants.ProjectType type;
            // These are numeric configuration type codes. Both 0 and 9 map to USERMAKEFILE, and
            // any unlisted value falls back to APPLICATION.
            switch (conf.getConfigurationType().getValue()) {
                case 0: type = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE; break;
                case 1: type = EmbeddedMakeProjectConstants.ProjectType.FROMMCP; break;
                case 2: type = EmbeddedMakeProjectConstants.ProjectType.APPLICATION; break;
                case 3: type = EmbeddedMakeProjectConstants.ProjectType.LIBRARY; break;
                case 4: type = EmbeddedMakeProjectConstants.ProjectType.PREBUILT; break;
                case 5: type = EmbeddedMakeProjectConstants.ProjectType.SUITE; break;
                case 9: type = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE; break;
                default:
                    type = EmbeddedMakeProjectConstants.ProjectType.APPLICATION;
                    break;
            }
            // This uses the project field, so a null project or a missing StreamingDataController
            // ends in the catch and the assembly is not returned.
            sdc.setProjectPath(project.getProjectDirectory().getPath());
            sdc.setProjectType(type);

            mplog.log(Level.FINEST, String.format("Created Assembly for '%s'", this.projectName));
            return newAssembly;
        } catch (Exception x) {
            Exceptions.printStackTrace(x);
            return null;
        }

    }

    /**
     * Keeps each cached assembly whose device, header, board, tool, tool serial, compiler and
     * compiler version all still match its configuration, and only re-pushes its properties. Every
     * other cached assembly is destroyed. All temporary assemblies are always destroyed.
     */
    @SuppressWarnings("unchecked")
    private void refreshAssemblies() {
        // Note: we can only be here if there is no superior assembly provider ...

        if (this.assemblyProvider != null) {
            disposeAllAssemblies();
            return;
        }

        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (factory == null) {
            mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }

        MakeConfigurationBook makeConfBook = this.confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return;
        }

        // Iterate through existing assemblies and dispose any that are unmatched or have been nullified
        // somehow ...
        // This is for assemblies previously created normally ...

        Iterator it = this.assemblies.entrySet().iterator();
        List<String> doomedKeys = new ArrayList<String>();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() != null) {
                String confID = (String) pair.getKey();
                Configuration conf = makeConfBook.getConfs().getConf(confID);
                if (conf != null && conf instanceof MakeConfiguration) {
                    MakeConfiguration makeConf = (MakeConfiguration) conf;
                    Assembly assembly = (Assembly) pair.getValue();
                    // Any difference in one of these fields means the assembly cannot be patched
                    // in place, so it falls through and is rebuilt lazily on the next
                    // getAssembly().
                    if (assembly.GetDeviceName().equals(makeConf.getDevice().getValue())
                            && assembly.GetHeaderName().equals(makeConf.getHeader().getValue())
                            && assembly.GetPluginBoardName().equals(makeConf.getPluginBoard().getValue())
                            && assembly.GetToolName().equals(makeConf.getPlatformTool().getValue())
                            && assembly.GetToolID().equals(makeConf.getPlatformToolSN().getValue())
                            && assembly.GetCompiler().equals(makeConf.getLanguageToolchain().getValue())
                            && Objects.equals(assembly.GetCompilerVersion(), makeConf.getLanguageToolchain().getVersion().getValue())) {
                        factory.PutProperties(assembly, getAllProperties(makeConf));
                        continue;
                    }
                }
                factory.Destroy((Assembly) pair.getValue());
                // Keys are collected and removed after the loop so the map is not changed
                // structurally while it is being iterated.
                pair.setValue(null);
                doomedKeys.add(confID);
            }
        }

        for (String doomedKey : doomedKeys) {
            this.assemblies.remove(doomedKey);
        }

        // Destroy all temporarily created assemblies and clear their map ...

        it = this.tempAssemblies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() != null) {
                factory.Destroy((Assembly) pair.getValue());
            }
        }

        this.tempAssemblies.clear();

    }

    /**
     * Re-pushes the option properties into the active configuration's assembly, creating it if it
     * does not yet exist. Does nothing while a superior provider owns the assemblies.
     */
    @SuppressWarnings("unchecked")
    private void patchAssembly() {

        if (this.assemblyProvider != null) {
            return;
        }

        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (factory == null) {
            mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }

        MakeConfigurationBook makeConfBook = this.confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            mplog.log(Level.WARNING, "Failed to get configuration book");
            return;
        }

        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();

        // Goes through getAssembly(), so an assembly missing from the cache is created here before
        // its properties are set.
        Assembly assembly = getAssembly(makeConf.getName());

        factory.PutProperties(assembly, getAllProperties(makeConf));

    }

    @SuppressWarnings("unchecked")
    private void disposeAllAssemblies() {

        // Destroy all assemblies normally created and clear the member map at the end ...

        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        if (factory == null) {
            mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
            return;
        }

        Iterator it = this.assemblies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() != null) {
                factory.Destroy((Assembly) pair.getValue());
            }
        }

        this.assemblies.clear();

        // Do the same as above for assemblies that were temporarily created ...

        it = this.tempAssemblies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() != null) {
                factory.Destroy((Assembly) pair.getValue());
            }
        }

        this.tempAssemblies.clear();

        
    }

    /**
     * Maps each PropertiesConfiguration aux object ID to its Properties. Aux objects of any other
     * type are skipped. An empty array gives an empty map.
     */
    private static Map<String, Properties> getAllProperties(MakeConfiguration conf) {

        Map<String, Properties> result = new HashMap<String, Properties>();

        ConfigurationAuxObject[] auxObjects = conf.getAuxObjects();
        for (int i = 0; i < auxObjects.length; i++) {
            if (auxObjects[i] instanceof PropertiesConfiguration) {
                result.put(auxObjects[i].getId(), ((PropertiesConfiguration) auxObjects[i]).getProperties());
            }
        }

        return result;
    }

}

/*
 * Builds, caches and tears down one Assembly per configuration name for a project, reading device,
 * header, platform tool, tool serial number, toolchain and property sets from the configuration
 * book passed to projectOpened or projectSaved. getAssembly first asks a suite-level provider,
 * found through the project's SuiteProvider, and falls back to its own cache and createAssembly
 * only when that yields nothing. Temporary assemblies live in a separate map that
 * getTemporaryAssembly fills and disposeTemporaryAssemblies empties. projectSaved rechecks cached
 * assemblies against the edited configurations and destroys mismatches, and projectClosed destroys
 * everything. Until a book is supplied, every getter returns null.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.logger.MPLABLogger;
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

public class AssemblyProviderImpl implements AssemblyProvider {
    
    /**
     * Set through setProject. createAssembly builds each working directory from it, and
     * refreshAssemblies checks whether it is a suite; while it is null, assemblies get a null
     * directory.
     */
    Project project = null;

    private ConfigurationBookProvider confBookProvider = null; // represents the top level configuration book for a project UI.
                                                               // for a standalone project, the project/configuration book
                                                               // for a chip it the active project and the active configuration
                                                               // for a suite, it is the suite file.
    private AssemblyProvider assemblyProvider = null; // in case of a sub-project, this is the suite's assembly Provider

    /**
     * Keyed by configuration name. Holds the assemblies handed out by getAssembly until
     * projectSaved finds them stale or projectClosed disposes of them.
     */
    private Map<String, Assembly> assemblies = new HashMap<String, Assembly>(); // the various Assemblies
    /**
     * Same keying, but filled only by getTemporaryAssembly, which never adds a name already
     * present in assemblies.
     */
    private Map<String, Assembly> tempAssemblies = new HashMap<String, Assembly>(); // the various temporary Assemblies

    private String projectName = "(uninitialized)"; // used for logging

    /**
     * Subdirectory under the project directory where each configuration's assembly works: the
     * project directory, then this name, then the configuration name.
     */
    public static String DEBUG_ARTIFACT_DIR = "debug";

    public void setProject(Project project) {
	this.project = project;
    }

    public void setProjectName(String projectName) {
	this.projectName = projectName;
    }

    @Override
    public Assembly getAssembly() {

	if (confBookProvider == null)
	    return null;
	MakeConfigurationBook makeConfBook = (MakeConfigurationBook) confBookProvider.getConfigurationDescriptor();
	if(makeConfBook == null) {
	    MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
	    return null;
	}

	MakeConfiguration conf = makeConfBook.getActiveConfiguration();
	return this.getAssembly(conf.getName());
	
    }

    @Override
    public Assembly getAssembly(String confID) {

	if (confBookProvider == null)
	    return null;
	
	if(assemblyProvider != null) { // if this is a controller project, the "real" assembly is created by the suite
	    Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
	    // A null answer from the suite falls through to this provider's own cache, so a
	    // sub-project still gets an assembly when the suite has none for this name.
	    if(superiorAssembly != null)
	        return superiorAssembly;
	}

	if(assemblies.containsKey(confID)) { // if desired assembly exists, return it
	    return assemblies.get(confID);
	} else { // otherwise, create it and return it

	    Assembly newAssembly = createAssembly(confID);
	    // A failed creation is not cached, so the next request for the same name retries
	    // createAssembly.
	    if (newAssembly == null)
		return null;

	    assemblies.put(confID, newAssembly);

	    return newAssembly;

	}	

    }

    /**
     * Uses the same lookup order as getAssembly, but puts a new assembly into tempAssemblies, so
     * callers can build throwaway assemblies and drop them all at once with
     * disposeTemporaryAssemblies.
     */
    public Assembly getTemporaryAssembly(String confID) {

	if (confBookProvider == null)
	    return null;
	
	if(assemblyProvider != null) { // if this is a controller project, the "real" assembly is created by the suite
	    Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
	    if(superiorAssembly != null)
	        return superiorAssembly;
	}

	if(assemblies.containsKey(confID)) { // real assembly exists, return it
	    return assemblies.get(confID);
	}

	if(tempAssemblies.containsKey(confID)) { // temp assembly exists, return it
	    return tempAssemblies.get(confID);
	} else { // otherwise, create it and return it

	    Assembly newAssembly = createAssembly(confID);
	    if (newAssembly == null)
		return null;

	    tempAssemblies.put(confID, newAssembly);

	    return newAssembly;

	}	

    }

    @Override
    public void disposeTemporaryAssemblies() {

	// Without the factory nothing is destroyed and the map is kept, so the temporary assemblies
	// stay cached.
	AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
	if (factory == null) {
	    MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
	    return;
	}

	// destroy all temporary assemblies

	for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
	    if (entry.getValue() != null)
		factory.Destroy(entry.getValue());
	}
	tempAssemblies.clear();
	
    }

    /**
     * Only resolves the superior provider, which depends on the book's base directory; assemblies
     * are built lazily on first request.
     */
    public void projectOpened(ConfigurationBookProvider confBookProvider) {
	this.confBookProvider = confBookProvider;

	assemblyProvider = findSuperiorAssemblyProvider();
    }

    public void projectSaved(ConfigurationBookProvider confBookProvider) {
	// get superior Assembly Provider
	// refresh/synch all the assemblies
	this.confBookProvider = confBookProvider;

	assemblyProvider = findSuperiorAssemblyProvider();

	// Must run after the superior provider is re-resolved, because refreshAssemblies picks its
	// strategy from whether assemblyProvider is set.
	refreshAssemblies();
    }

    public void projectClosed() {

	// With the book cleared, any getter called afterwards returns null instead of rebuilding an
	// assembly.
	this.confBookProvider = null;
	assemblyProvider = null;

	// dispose all our assemblies
	disposeAllAssemblies();

    }

    /**
     * Returns the suite's AssemblyProvider when the book's base directory belongs to a non-suite
     * project whose SuiteProvider names a non-empty suite directory that resolves to a project. A
     * suite, an unresolvable directory or a failed lookup gives null, and the caller then acts as
     * a standalone project.
     */
    private AssemblyProvider findSuperiorAssemblyProvider() {

	if (confBookProvider == null)
	    return null;
	MakeConfigurationBook makeConfBook = (MakeConfigurationBook) confBookProvider.getConfigurationDescriptor();
	if (makeConfBook == null) {
	    MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
	    return null;
	}

	FileObject projectDirFO = FileUtil.toFileObject(new File(makeConfBook.getBaseDir()));
	Project project = null;
	try {
	    // An IOException is swallowed and handled as if no project had been found.
	    project = ProjectManager.getDefault().findProject(projectDirFO);
	} catch (IOException ioe) {
	}
	if (project == null)
	    return null;
	// A suite has no superior, so it manages its own assemblies.
	if (project instanceof SuiteProject)
	    return null;

	// I'm a project, my provider is in my parent: the suite
	SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
	File suiteDir = suiteProvider.getSuiteDirectory();
	if (suiteDir != null && suiteDir.getPath().length() != 0) {

	    FileObject suiteDirFO = FileUtil.toFileObject(suiteDir);
	    Project suiteProject = null;
	    try {
		// IO and argument failures both leave suiteProject null and end in a null return.
		suiteProject = ProjectManager.getDefault().findProject(suiteDirFO);
	    } catch (IOException x) {
	    } catch (IllegalArgumentException x) {
	    }
	    if (suiteProject == null) {
		return null;
	    } else {		
		return suiteProject.getLookup().lookup(AssemblyProvider.class);
	    }
	}

	return null;
    }

    /**
     * Resolves a name to a MakeConfiguration in the current book. An unknown name, or a
     * configuration of another type, yields null, which callers treat as "no assembly".
     */
    private Assembly createAssembly(String confID) {

	if (confBookProvider == null)
	    return null;

	MakeConfigurationBook makeConfBook = (MakeConfigurationBook) confBookProvider.getConfigurationDescriptor();
	if(makeConfBook == null) {
	    MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
	    return null;
	}
	Configuration conf = makeConfBook.getConfs().getConf(confID);
	if (conf == null)
	    return null;

	if (!(conf instanceof MakeConfiguration))
	    return null;

	return createAssembly((MakeConfiguration) conf);
    }

    /**
     * Builds an assembly in a fixed order: create it for the device, set its directory, set its
     * header, switch the platform tool, load the property sets, and switch the compiler last. Any
     * exception along the way is printed and turns into null.
     */
    private Assembly createAssembly(MakeConfiguration conf) {

	try {

	    AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
	    if (factory == null) {
		MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
		return null;
	    }

	    String device = conf.getDevice().getValue();
	    String header = conf.getHeader().getValue();
	    String platformToolID = conf.getPlatformTool().getValue();
	    // Looks the tool up twice by the same ID, once for its class name and once for its flavor.
	    String platformToolClassName = PlatformToolMetaManager.getTool(platformToolID).getClassName();
	    String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolID).getFlavor();
	    String platformToolSN = conf.getPlatformToolSN().getValue();
	    String languageToolchainID = conf.getLanguageToolchain().getValue();

	    Assembly newAssembly = factory.Create(device);
	    if (newAssembly == null) {
		MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for '%s', device '%s'",
				projectName, device));
		return null;
	    }

	    String dir = null;
	    // Example: project directory /work/blink and configuration default give
	    // /work/blink/debug/default with a slash separator.
	    if (project != null)
		dir = FileUtil.toFile(project.getProjectDirectory()).getPath() + 
		      File.separator + DEBUG_ARTIFACT_DIR + File.separator + 
		      conf.getName();
	    factory.ChangeDirectory(newAssembly, dir);

	    newAssembly.SetHeader(header);

	    factory.ChangeTool(newAssembly, platformToolID, platformToolClassName, platformToolFlavor, platformToolSN);
	    factory.PutProperties(newAssembly, getAllProperties(conf));
	    
	    /*
	     * Note: the compiler is changed after the tool and properties.
	     */	   
	    factory.ChangeCompiler(newAssembly, languageToolchainID);

	    newAssembly.getLookup().lookup(StreamingDataController.class);

	    MPLABLogger.mplog.log(Level.FINEST, String.format("Created Assembly for '%s'", projectName));

	    return newAssembly;

	} catch (Exception x) {

	    Exceptions.printStackTrace(x);
	    return null;

	}

    }

    /**
     * Runs on save. A sub-project drops all of its own assemblies, because the suite serves them.
     * A suite drops everything, so each assembly is rebuilt from the saved file on the next
     * request. A standalone project keeps each cached assembly that still matches its
     * configuration, pushes fresh properties into it, and destroys the rest. Every branch that
     * finds the factory destroys the temporary assemblies.
     */
    private void refreshAssemblies() {

	if(assemblyProvider != null) {
	
	    // I'm a controller project, all my assemblies present in the superior
	    // must be destroyed.

	    disposeAllAssemblies();

	} else if (project instanceof SuiteProject) {

	    // I'm a suite, all my assemblies must be refreshed

	    disposeAllAssemblies();

	} else {

	    AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
	    if (factory == null) {
		MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
		return;
	    }

	    MakeConfigurationBook makeConfBook = (MakeConfigurationBook) confBookProvider.getConfigurationDescriptor();
	    if(makeConfBook == null) {
		MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
		return;
	    }

	    // Keys are collected and removed after the loop, because calling assemblies.remove while
	    // iterating its entry set would make the iterator throw ConcurrentModificationException.
	    List<String> doomedKeys = new ArrayList<String>();

	    for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {

		if (entry.getValue() == null)
		    continue;

		String confID = entry.getKey();

		boolean assemblyStillExists = true;

		Configuration conf = makeConfBook.getConfs().getConf(confID);
		// A configuration that was deleted or is no longer a MakeConfiguration dooms its assembly.
		if(conf != null && conf instanceof MakeConfiguration) {
		    MakeConfiguration makeConf = (MakeConfiguration) conf;

		    Assembly assembly = entry.getValue();
		    // Compares GetToolName with the configured tool ID and GetToolID with the configured
		    // serial number. Any mismatch, such as a device changed in the saved file, dooms the
		    // assembly.
		    assemblyStillExists = 
			(assembly.GetDeviceName().equals(makeConf.getDevice().getValue())
			    && assembly.GetHeaderName().equals(makeConf.getHeader().getValue())
			    && assembly.GetToolName().equals(makeConf.getPlatformTool().getValue())
			    && assembly.GetToolID().equals(makeConf.getPlatformToolSN().getValue())
			    && assembly.GetCompiler().equals(makeConf.getLanguageToolchain().getValue()));
		    if (assemblyStillExists)
			factory.PutProperties(assembly, getAllProperties(makeConf));
		} else
		    assemblyStillExists = false;

		if (assemblyStillExists)
		    continue; // new configuration is still compatible

		// clean to-be-killed assembly and log its name in doomedKeys
		factory.Destroy(entry.getValue());
		entry.setValue(null);

		doomedKeys.add(confID);
	    }

	    // only preserved assemblies will be left in assemblies 
	    for (String doomedKey : doomedKeys) {
		assemblies.remove(doomedKey);
	    }

	    for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
		if (entry.getValue() != null)
		    factory.Destroy(entry.getValue());
	    }
	    tempAssemblies.clear();

	}

    }

    /**
     * Destroys every non-null assembly in both maps and clears them. If the factory cannot be
     * found, both maps are left as they are.
     */
    private void disposeAllAssemblies() {

	AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
	if (factory == null) {
	    MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
	    return;
	}

	for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {
	    if (entry.getValue() != null)
		factory.Destroy(entry.getValue());
	}
	assemblies.clear();

	for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
	    if (entry.getValue() != null)
		factory.Destroy(entry.getValue());
	}
	tempAssemblies.clear();

    }


    /**
     * Collects the Properties of each aux object that is a PropertiesConfiguration, keyed by its
     * ID. Other aux objects are ignored, and when two share an ID the later one wins.
     */
    private static Map<String, Properties> getAllProperties(MakeConfiguration conf) {

	Map<String, Properties> result = new HashMap<String, Properties>();

	ConfigurationAuxObject[] auxObjects = conf.getAuxObjects();
	for (int i = 0; i < auxObjects.length; i++) {

	    if (!(auxObjects[i] instanceof PropertiesConfiguration))
		continue; // properties objects only

	    result.put(auxObjects[i].getId(), ((PropertiesConfiguration) auxObjects[i]).getProperties());

	}

	return result;
    }

}

/*
 * Keeps one Assembly per configuration name for a project, built lazily through the
 * AssemblyFactory found in the global Lookup from the configuration's device, header, plugin
 * board, platform tool, toolchain and property sets. The project lifecycle callbacks replace the
 * configuration book provider and look up a suite-level provider again. Then, depending on the
 * callback, they leave creation for later, reconcile cached assemblies with changed
 * configurations, push properties into the active one, or destroy everything. When a suite
 * provider is found, it is asked first and its answer wins. Owned assemblies live in two maps: the
 * regular cache, and a temporary map that callers must empty with disposeTemporaryAssemblies.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.logger.MPLABLogger;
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

/**
 * Instances of this class provide access to MPLAB X IDE Assembly objects dynamically and lazily. The Assembly is created
 * when needed for the first time, using the information gathered from the project and configuration. The Assembly
 * instances are created and retained by this class through all their lifecycle, including final disposal. This class
 * detects changes in the linked configuration and updates Assembly accordingly. When the project is closed, all linked
 * Assembly instances are destroyed.
 */
public class AssemblyProviderImpl implements AssemblyProvider {

  /**
   * Used to build the debug directory path, to fetch the suppressible message memo and to give the
   * streaming data controller its project path; when null, the factory receives a null directory.
   */
  Project project;
  /**
   * Null means no project is open, and every lookup method then returns null; projectClosed sets
   * it back to null.
   */
  private ConfigurationBookProvider confBookProvider;
  /**
   * Looked up again on every open, save and patch callback and cleared on close; while non-null,
   * its non-null answers take precedence over the local maps.
   */
  private AssemblyProvider assemblyProvider; ///< for SUITE superior assembly provider
  /**
   * Keyed by configuration name; entries are checked against their configuration on save and
   * destroyed when key fields no longer match.
   */
  private Map<String, Assembly> assemblies = new HashMap<>();
  /**
   * Emptied by disposeTemporaryAssemblies, by every save refresh of a non-suite project and on
   * close.
   */
  private Map<String, Assembly> tempAssemblies = new HashMap<>(); ///< assemblies for configurations that are not active/valid, never put in resource map
  /**
   * Only appears in log messages.
   */
  private String projectName = "(uninitialized)";
  /**
   * Inserted between the project directory and the configuration name, so project dir /work/blink
   * with configuration default gives /work/blink/debug/default; a change affects only assemblies
   * created afterwards.
   */
  public static String DEBUG_ARTIFACT_DIR = "debug";


  public void setProject(Project project) {
    this.project = project;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  /**
   * Unlike the project callbacks, this setter does not look up the suite provider again, so a
   * previously found superior provider stays in use.
   */
  public void setConfigurationBookProvider(ConfigurationBookProvider confBookProvider) {
    this.confBookProvider = confBookProvider;
  }

  /**
   * Resolves the active configuration's name and delegates to the name-based lookup; returns null
   * without logging when no provider is set, and with a warning when the book or active
   * configuration is missing.
   */
  @Override
  public Assembly getAssembly() {
    if (confBookProvider == null) {
      return null;
    }
    MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
    if (makeConfBook == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
      return null;
    }
    MakeConfiguration conf = makeConfBook.getActiveConfiguration();
    if (conf == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Failed to get active configuration");
      return null;
    }
    return getAssembly(conf.getName());
  }

  @Override
  public Assembly getAssembly(String confID) {
    if (confBookProvider == null) {
      return null;
    }
    if (assemblyProvider != null) {
      // for SUITE let superior provide assemblies
      Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
      if (superiorAssembly != null) {
        return superiorAssembly;
      }
    }
    if (assemblies.containsKey(confID)) {
      return assemblies.get(confID); // return existing
    }
    Assembly newAssembly = createAssembly(confID);
    if (newAssembly == null) {
      return null;
    }
    assemblies.put(confID, newAssembly);
    return newAssembly;
  }

  // temporary variant, for Assemblies that are not normally managed, e.g. for invalid or non-standard configurations
  // the assemblies created this way MUST be removed with disposeTemporaryAssemblies()
  public Assembly getTemporaryAssembly(String confID) {
    // Same lookup order as getAssembly plus the temporary map, but new assemblies go only into
    // tempAssemblies. A later getAssembly call for the same name does not look in tempAssemblies,
    // so it builds a separate regular assembly.
    if (confBookProvider == null) {
      return null;
    }
    if (assemblyProvider != null) {
      // for SUITE let superior provide assemblies
      Assembly superiorAssembly = assemblyProvider.getAssembly(confID);
      if (superiorAssembly != null) {
        return superiorAssembly;
      }
    }
    if (assemblies.containsKey(confID)) {
      return assemblies.get(confID); // return existing
    }
    if (tempAssemblies.containsKey(confID)) {
      return tempAssemblies.get(confID); // return existing
    }
    Assembly newAssembly = createAssembly(confID);
    if (newAssembly == null) {
      return null;
    }
    tempAssemblies.put(confID, newAssembly);
    return newAssembly;
  }

  @Override
  public void disposeTemporaryAssemblies() {
    // If the factory cannot be found, the map is left untouched, so a later call can still destroy
    // its contents.
    AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
    if (factory == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
      return;
    }
    for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
      if (entry.getValue() != null) {
        factory.Destroy(entry.getValue());
      }
    }
    tempAssemblies.clear();
  }

  /**
   * Nothing is built here; assemblies appear on the first getAssembly call.
   */
  public void projectOpened(ConfigurationBookProvider confBookProvider) {
    this.confBookProvider = confBookProvider;
    assemblyProvider = findSuperiorAssemblyProvider();
    // assemblies will be created when needed
  }

  /**
   * A save may have changed any configuration, so all cached assemblies are reconciled.
   */
  public void projectSaved(ConfigurationBookProvider confBookProvider) {
    this.confBookProvider = confBookProvider;
    assemblyProvider = findSuperiorAssemblyProvider();
    refreshAssemblies();
  }

  /**
   * Only the active configuration's property sets are pushed; the other cached assemblies are left
   * as they are.
   */
  public void projectPatched(ConfigurationBookProvider confBookProvider) {
    this.confBookProvider = confBookProvider;
    assemblyProvider = findSuperiorAssemblyProvider();
    patchAssembly();
  }

  /**
   * After this, every getter returns null until a new provider is supplied.
   */
  public void projectClosed() {
    confBookProvider = null;
    assemblyProvider = null;
    disposeAllAssemblies();
  }

  /**
   * Finds the project from the configuration book's base directory. A project that is itself a
   * SuiteProject gets null, so a suite never defers to another provider. Otherwise it asks the
   * project's SuiteProvider for the suite directory and returns that suite project's
   * AssemblyProvider. A null or empty directory, an unfound project or a swallowed exception
   * yields null.
   */
  private AssemblyProvider findSuperiorAssemblyProvider() {
    if (confBookProvider == null) {
      return null;
    }
    MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
    if (makeConfBook == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
      return null;
    }

    FileObject projectDirFO = FileUtil.toFileObject(new File(makeConfBook.getBaseDir()));
    Project project = null;
    try {
      project = ProjectManager.getDefault().findProject(projectDirFO);
    } catch (IOException ioe) {
    }
    if (project == null) {
      return null;
    }
    if (project instanceof SuiteProject) {
      return null;
    }
    SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
    File suiteDir = suiteProvider.getSuiteDirectory();
    if (suiteDir == null || suiteDir.getPath().length() == 0) {
      return null;
    }

    FileObject suiteDirFO = FileUtil.toFileObject(suiteDir);
    Project suiteProject = null;
    try {
      suiteProject = ProjectManager.getDefault().findProject(suiteDirFO);
    } catch (IOException x) {
    } catch (IllegalArgumentException x) {
    }
    if (suiteProject == null) {
      return null;
    }
    return suiteProject.getLookup().lookup(AssemblyProvider.class);

  }

  /**
   * Only configurations that exist in the book and are MakeConfiguration instances can produce an
   * assembly; anything else gives null.
   */
  private Assembly createAssembly(String confID) {
    if (confBookProvider == null) {
      return null;
    }
    MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
    if (makeConfBook == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
      return null;
    }
    Configuration conf = makeConfBook.getConfs().getConf(confID);
    if (conf == null) {
      return null;
    }
    if (!(conf instanceof MakeConfiguration)) {
      return null;
    }

    return createAssembly((MakeConfiguration) conf);
  }

  /**
   * Builds in a fixed order: create for the device, set the directory, plugin board and tool, put
   * the properties, attach the memo, set the compiler, then tell the streaming data controller
   * about the project. Any exception is printed and null is returned, which the callers treat as
   * nothing to cache.
   */
  private Assembly createAssembly(MakeConfiguration conf) {
    try {
      AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
      if (factory == null) {
        MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
        return null;
      }

      // extract data from conf
      String device = conf.getDevice().getValue();
      String header = conf.getHeader().getValue();
      String pluginboard = conf.getPluginBoard().getValue();
      String platformToolID = conf.getPlatformTool().getValue();
      // The tool's class name and flavor come from the tool metadata registry, looked up by the
      // configured tool ID.
      String platformToolClassName = PlatformToolMetaManager.getTool(platformToolID).getClassName();
      String platformToolFlavor = PlatformToolMetaManager.getTool(platformToolID).getFlavor();
      String platformToolSN = conf.getPlatformToolSN().getValue();
      String languageToolchainID = conf.getLanguageToolchain().getValue();
      String languageToolchainVersion = conf.getLanguageToolchain().getVersion().getValue();

      // create Assembly
      Assembly newAssembly;
      // An empty or null header selects the device-only factory method.
      if (header != null && !header.isEmpty()) {
        newAssembly = factory.Create(device, header);
      } else {
        newAssembly = factory.Create(device);
      }
      if (newAssembly == null) {
        MPLABLogger.mplog.log(Level.WARNING, String.format("Failed to create an Assembly for '%s', device '%s'", projectName, device));
        return null;
      }

      // set properties
      String dir = null;
      if (project != null) {
        dir = FileUtil.toFile(project.getProjectDirectory()).getPath() + File.separator + DEBUG_ARTIFACT_DIR + File.separator + conf.getName();
      }
      factory.ChangeDirectory(newAssembly, dir);
      newAssembly.SetPluginBoard(pluginboard);

      factory.ChangeTool(newAssembly, platformToolID, platformToolClassName, platformToolFlavor, platformToolSN);
      factory.PutProperties(newAssembly, getAllProperties(conf));

      SuppressibleMessageMemo projectMemo = null;
      // Only a MakeProject carries a suppressible message memo; any other project passes null to
      // the factory.
      if (project instanceof MakeProject) {
        MakeProject myProject = (MakeProject) project;
        projectMemo = myProject.getSuppressibleMessageMemo();
      } else {
        projectMemo = null;
      }
      factory.SetSuppressibleMessageMemo(newAssembly, projectMemo);
      factory.ChangeCompiler(newAssembly, languageToolchainID, languageToolchainVersion);

      // inject project info into the assembly
      StreamingDataController sdc = newAssembly.getLookup().lookup(StreamingDataController.class);
      EmbeddedMakeProjectConstants.ProjectType type;
      // Maps the stored configuration type number to a project type: 0 and 9 both become
      // USERMAKEFILE, and any number not listed, for example 7, falls back to APPLICATION.
      switch (conf.getConfigurationType().getValue()) {
        case 0:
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
        case 9:
          type = EmbeddedMakeProjectConstants.ProjectType.USERMAKEFILE;
          break;
        default:
          type = EmbeddedMakeProjectConstants.ProjectType.APPLICATION;
          break;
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
   * When a superior provider exists or this project is a suite, nothing is kept locally and
   * everything is destroyed. Otherwise each cached assembly is kept and updated, or destroyed and
   * dropped, and all temporary ones are destroyed.
   */
  private void refreshAssemblies() {
    if (assemblyProvider != null) {
      // for SUITE let superior provide assemblies
      disposeAllAssemblies();

    } else if (project instanceof SuiteProject) {
      // for SUITE generally don't maintain assemblies here
      disposeAllAssemblies();

    } else {
      AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
      if (factory == null) {
        MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
        return;
      }
      // No null check on the provider here, because projectSaved has just set it.
      MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
      if (makeConfBook == null) {
        MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
        return;
      }

      // prepare array of doomed keys, it will be used for deletion of entries from map
      List<String> doomedKeys = new ArrayList<String>();

      // patch or destroy assemblies
      for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {
        if (entry.getValue() != null) {
          // an assembly that no longer matches its configuration is disposed, a matching one gets its properties updated
          String confID = entry.getKey();
          // A configuration that was deleted or is no longer a MakeConfiguration loses its
          // assembly.
          Configuration conf = makeConfBook.getConfs().getConf(confID);
          if (conf == null || !(conf instanceof MakeConfiguration)) {
            // conf is gone
            factory.Destroy(entry.getValue());
            entry.setValue(null);
            doomedKeys.add(confID);
            continue;
          }

          MakeConfiguration makeConf = (MakeConfiguration) conf;
          Assembly assembly = entry.getValue();
          // Seven fields must still match the configuration. A mismatch, for example the device
          // switched to another part, destroys the assembly, and the next getAssembly builds a new
          // one. When only property sets changed, the assembly survives and just gets the new
          // properties.
          if (!assembly.GetDeviceName().equals(makeConf.getDevice().getValue())
                  || !assembly.GetHeaderName().equals(makeConf.getHeader().getValue())
                  || !assembly.GetPluginBoardName().equals(makeConf.getPluginBoard().getValue())
                  || !assembly.GetToolName().equals(makeConf.getPlatformTool().getValue())
                  || !assembly.GetToolID().equals(makeConf.getPlatformToolSN().getValue())
                  || !assembly.GetCompiler().equals(makeConf.getLanguageToolchain().getValue())
                  || !assembly.GetCompilerVersion().equals(makeConf.getLanguageToolchain().getVersion().getValue()))
          {
            // properties key-parameters don't match
            factory.Destroy(entry.getValue());
            entry.setValue(null);
            doomedKeys.add(confID);
            continue;
          }

          // we are good to patch this assembly up
          factory.PutProperties(assembly, getAllProperties(makeConf));
        }
      }

      // delete nulled entries (due to destruction) from resource map
      for (String doomedKey : doomedKeys) {
        assemblies.remove(doomedKey);
      }

      // Temporary assemblies are destroyed after every save whatever their state, so callers must
      // request them again.
      for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
        if (entry.getValue() != null) {
          factory.Destroy(entry.getValue());
        }
      }
      tempAssemblies.clear();
    }
  }

  /**
   * Unlike refreshAssemblies, no key fields are compared; the active configuration's assembly,
   * created here if absent, only receives the current property sets.
   */
  private void patchAssembly() {
    if (assemblyProvider != null) {
      // for SUITE let superior provide assemblies
      return;
    }
    AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
    if (factory == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
      return;
    }
    // Relies on projectPatched having just set the provider.
    MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
    if (makeConfBook == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Failed to get configuration book");
      return;
    }
    MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
    // Goes through getAssembly, so a superior provider's assembly is patched if one is returned.
    Assembly assembly = getAssembly(makeConf.getName());// creates a new one if required

    // we are good to patch this assembly up
    factory.PutProperties(assembly, getAllProperties(makeConf));
  }

  /**
   * Destroys both regular and temporary assemblies; if the factory cannot be found, nothing is
   * destroyed and both maps keep their contents.
   */
  private void disposeAllAssemblies() {
    AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
    if (factory == null) {
      MPLABLogger.mplog.log(Level.WARNING, "Lookup AssemblyFactory failed");
      return;
    }

    for (Map.Entry<String, Assembly> entry : assemblies.entrySet()) {
      if (entry.getValue() != null) {
        factory.Destroy(entry.getValue());
      }
    }
    assemblies.clear();

    for (Map.Entry<String, Assembly> entry : tempAssemblies.entrySet()) {
      if (entry.getValue() != null) {
        factory.Destroy(entry.getValue());
      }
    }
    tempAssemblies.clear();
  }

  /**
   * Collects the properties of each aux object that is a PropertiesConfiguration, keyed by its ID;
   * other aux objects are skipped, an empty array gives an empty map, and for a duplicate ID the
   * later object wins.
   */
  private static Map<String, Properties> getAllProperties(MakeConfiguration conf) {
    Map<String, Properties> result = new HashMap<>();
    ConfigurationAuxObject[] auxObjects = conf.getAuxObjects();
    for (int i = 0; i < auxObjects.length; i++) {
      if (auxObjects[i] instanceof PropertiesConfiguration) {
        result.put(auxObjects[i].getId(), ((PropertiesConfiguration) auxObjects[i]).getProperties());
      }
    }
    return result;
  }
}
